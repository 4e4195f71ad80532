/*
 * Shows the signed-in user's accepted friends in a grid and records how many there are on a points
 * record. When the view is created, and on each pull-to-refresh while a network is available,
 * getFriends fetches every Friends row with the current user on either side. setupData keeps the
 * accepted rows, binds them to a new grid adapter, toggles the empty-state image and passes the
 * count to saveFriendsCount. saveFriendsCount finds the points record by deviceID, which onResume
 * refreshes. The refresh spinner turns on when each query starts and off when its callback
 * returns.
 */
package com.app.amacode;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.app.amacode.adapters.FriendsGridAdapter;
import com.app.amacode.models.Friends;
import com.app.amacode.models.UsersPointsVIPCode;
import com.app.amacode.utilities.NetworkUtility;
import com.app.amacode.utilities.Utils;
import com.parse.FindCallback;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.util.ArrayList;
import java.util.List;

public class FriendsFragment extends BaseFragment implements View.OnClickListener{

    @Bind(R.id.swipe_refresh)
    SwipeRefreshLayout swipeRefreshLayout;

    @Bind(R.id.gridView)
    GridView gridView;

    @Bind(R.id.no_friends)
    ImageView noFriendsView;

    private FriendsGridAdapter adapter;
    private List<Friends> friendsList;
    private UsersPointsVIPCode currentUser;
    private String deviceID = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_friends_list, container, false);

        // Binding must happen here, before onViewCreated, because that method immediately uses
        // swipeRefreshLayout and noFriendsView, which the binder assigns from this inflated view.
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A pull-to-refresh re-runs the whole load; without a connection it only shows a toast and
        // starts no query.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (NetworkUtility.isNetworkAvailable(getActivity()))
                    getFriends();
                else
                    Toast.makeText(getActivity(), "Unable to connect to internet.", Toast.LENGTH_SHORT).show();
            }
        });

        // The empty-state image stays hidden until a successful result decides whether to show it.
        noFriendsView.setVisibility(View.GONE);

        // The first load runs only after the refresh listener is attached and the empty-state
        // image is hidden.
        getFriends();
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Refreshed on every resume from Utilities.generateDeviceId; saveFriendsCount filters
        // points records by this value, so the count is written to the record of whatever ID is
        // current when the query's callback runs.
        deviceID = Utilities.generateDeviceId(getActivity());
    }

    public void getFriends() {
        // The spinner stays on until the callback below finishes, whether the query succeeds or
        // fails.
        swipeRefreshLayout.setRefreshing(true);

        friendsList = new ArrayList<Friends>();

        // A friendship is one row with one user in "user" and the other in "friend". Two queries
        // cover both sides: for a row with user=A and friend=B, A matches the first query and B
        // matches the second.
        ParseQuery myQuery1 = new ParseQuery("Friends");
        myQuery1.whereEqualTo("user", ParseUser.getCurrentUser());

        ParseQuery myQuery2 = new ParseQuery("Friends");
        myQuery2.whereEqualTo("friend", ParseUser.getCurrentUser());

        List<ParseQuery<ParseObject>> queries = new ArrayList<ParseQuery<ParseObject>>();
        queries.add(myQuery1);
        queries.add(myQuery2);

        // Combining the two with or makes a single background request return rows that match
        // either side.
        ParseQuery<ParseObject> mainQuery = ParseQuery.or(queries);

        mainQuery.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> objects, com.parse.ParseException e) {
                if (e == null) {
                    System.out.println(ParseUser.getCurrentUser() + "====fff0====" + objects.size());
                    System.out.println(ParseUser.getCurrentUser().getObjectId() + "====fff1====" + objects.size());

                    // An empty result also shows the empty grid and stores a count of 0.
                    if (objects != null) {
                        System.out.println("====fff2====" + objects.size());
                        setupData(objects);
                    }
                } else {
                    System.out.println("====fff3====" + e.getMessage());
                    Log.d("LOGTAG", "Exception, while querying the Items List from Parse database." + e.getMessage());
                }
                // Runs after both the success and the error branch, so a failed query still stops
                // the spinner.
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Classifies rows by requestStatus. True rows are accepted friendships in either direction.
     * False rows go to requests only when the current user is the "friend" side, that is, an
     * incoming request. Example: two accepted rows and one pending row sent to the current user
     * give a two-cell grid, a hidden empty image and a saved count of 2.
     */
    private void setupData(List<ParseObject> objects) {
        List<ParseObject> approvedFriends = new ArrayList<ParseObject>();
        List<ParseObject> requests = new ArrayList<ParseObject>();
        for (int i = 0; i < objects.size(); i++) {
            if (objects.get(i).getBoolean("requestStatus")) {
                approvedFriends.add(objects.get(i));
            } else {
                if (ParseUser.getCurrentUser().equals(objects.get(i).getParseUser("friend")))
                    requests.add(objects.get(i));
            }
        }


        if (approvedFriends.size() > 0) {
            noFriendsView.setVisibility(View.GONE);
        } else {
            noFriendsView.setVisibility(View.VISIBLE);
        }

        // Each load builds a fresh adapter, replacing the previous grid contents rather than
        // appending to them.
        adapter = new FriendsGridAdapter(getActivity(), approvedFriends);
        gridView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        if (approvedFriends != null && approvedFriends.size() > 0) {
            saveFriendsCount(approvedFriends.size());
        } else {
            saveFriendsCount(0);
        }
    }

    /**
     * Puts the given count into "friendsCount" on the first points record whose androidDeviceId matches.
     * Without a connection or a matching record, nothing is written. The save result is ignored.
     */
    private void saveFriendsCount(final int friendsCount) {

        if (Utils.isConnectingToInternet(getActivity())) {
            ParseQuery<UsersPointsVIPCode> query = ParseQuery.getQuery(UsersPointsVIPCode.class);
            query.whereEqualTo("androidDeviceId", deviceID);
            query.findInBackground(new FindCallback<UsersPointsVIPCode>() {
                @Override
                public void done(List<UsersPointsVIPCode> objects, com.parse.ParseException e) {
                    if (e == null && objects != null && objects.size() > 0) {
                        // The matched record is kept in the currentUser field before the new count
                        // is put on it and saved.
                        currentUser = objects.get(0);
                        currentUser.put("friendsCount", friendsCount);
                        currentUser.saveInBackground(new SaveCallback() {
                            @Override
                            public void done(com.parse.ParseException e) {
                            }
                        });
                    }
                }
            });
        }
    }
}
