/*
 * Shows the friend requests the current user has received and not yet accepted, with
 * pull-to-refresh and an empty-state text. onViewCreated wires the refresh gesture and runs a
 * first load. Each load calls getFriendRequests, which queries Friends rows in the background. Its
 * callback wraps each row's sender in a SearchUserObject marked as a received request, puts a new
 * adapter on the list and toggles the empty-state text. The spinner is turned on before the query
 * and turned off at the end of the callback on both success and failure.
 */
package com.app.amacode;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.app.amacode.adapters.SearchFriendAdapter;
import com.app.amacode.models.Friends;
import com.app.amacode.models.SearchUserObject;
import com.app.amacode.utilities.NetworkUtility;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.List;

public class RequestsFragment extends BaseFragment implements View.OnClickListener {

    @Bind(R.id.list)
    ListView listView;
    @Bind(R.id.swipe_refresh)
    SwipeRefreshLayout swipeRefreshLayout;
    @Bind(R.id.tv)
    TextView noTV;

    /**
     * Recreated on each successful load rather than updated in place.
     */
    private SearchFriendAdapter adapter;
    private List<Friends> friendsList;
    private List<Friends>users;
    /**
     * Entries shown in the list; each successful query builds a new list instead of adding to the
     * old one.
     */
    private List<SearchUserObject> sortedUsers;

    private int skip = 0;

    public RequestsFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.friends_requests_fragment, container, false);
        // Binding fills listView, swipeRefreshLayout and noTV, which onViewCreated uses right
        // after; they are null before this.
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Only swipe refreshes check connectivity; the first load below runs without this
                // check.
                if (NetworkUtility.isNetworkAvailable(getActivity())) {
                    getFriendRequests();
                }else{
                    Toast.makeText(getActivity(), "Unable to connect to internet.", Toast.LENGTH_SHORT).show();
                }
            }
        });
        getFriendRequests();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void getFriendRequests() {
        // Turned on here because the first load does not start from a swipe, which would show the
        // spinner by itself.
        swipeRefreshLayout.setRefreshing(true);
        ParseQuery<Friends> query = ParseQuery.getQuery(Friends.class);
        // Pending requests to this user are rows naming the current user as friend with
        // requestStatus false.
        query.whereEqualTo("friend", ParseUser.getCurrentUser());
        query.whereEqualTo("requestStatus", false);
        query.findInBackground(new FindCallback<Friends>() {
            public void done(List<Friends> objects, ParseException e) {
                // An empty result also shows the empty list and the empty-state text.
                if (e == null) {
                    // The query was successful.
                    if(objects!=null){
                        sortedUsers=new ArrayList<>();
                        for(int i=0;i<objects.size();i++){
                            SearchUserObject obj = new SearchUserObject();
                            // The row's user is the sender; two matching rows give two entries,
                            // each with gotRequest true and requestSent false.
                            obj.setUser(objects.get(i).getParseUser("user"));
                            obj.setRequestSent(false);
                            obj.setGotRequest(true);
                            sortedUsers.add(obj);
                        }
                        adapter=new SearchFriendAdapter(getActivity(), sortedUsers);
                        listView.setAdapter(adapter);
                        adapter.notifyDataSetChanged();

                        if(sortedUsers.size()>0){
                            noTV.setVisibility(View.GONE);
                        }else{
                            noTV.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    // Something went wrong.
                    Log.d("LOGTAG", "Exception, while querying the Items List from Parse database." + e.getMessage());
                    // On failure the previous adapter, if any, is left in place and only the
                    // empty-state text is shown.
                    noTV.setVisibility(View.VISIBLE);
                }
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

}
