/*
 * Lists every user except the current one, each with the current user's pending friend-request
 * state, and filters that list by username. fetchAllUsers pages through users sorted by fullName,
 * 1000 at a time, into users. After a short page, getFriends fetches every Friends row where the
 * current user is on either side. It then builds sortedUsers, directly or through setupData, and
 * installs a new adapter. filter and onQueryTextChange narrow sortedUsers, so they need a finished
 * load. The spinner turns on at the start and off when getFriends' query or a failed page returns.
 */
package com.app.amacode;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.app.amacode.adapters.SearchFriendAdapter;
import com.app.amacode.models.Friends;
import com.app.amacode.models.SearchUserObject;
import com.app.amacode.utilities.NetworkUtility;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.List;

public class SearchFragment extends BaseFragment implements View.OnClickListener {

    @Bind(R.id.list)
    ListView listView;
    @Bind(R.id.swipe_refresh)
    SwipeRefreshLayout swipeRefreshLayout;

    private SearchFriendAdapter adapter;
    private List<Friends> friendsList;
    /**
     * Collects every page of users across callbacks; fetchAllUsers empties it before the first
     * page.
     */
    private List<ParseUser>users;
    /**
     * Source list for the adapter and for filtering; each load replaces it whole.
     */
    private List<SearchUserObject> sortedUsers;

    /**
     * Offset of the next page; grows by 1000 per full page and is reset to 0 by fetchAllUsers.
     */
    private int skip = 0;

    public SearchFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_list, container, false);
        // Binding fills listView and swipeRefreshLayout before onViewCreated uses them.
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (NetworkUtility.isNetworkAvailable(getActivity())) {
                    fetchAllUsers();
                }else{
                    Toast.makeText(getActivity(), "Unable to connect to internet.", Toast.LENGTH_SHORT).show();
                }
            }
        });
        fetchAllUsers();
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

    /**
     * Returns a new list of the models whose username contains query, ignoring case, and leaves
     * the input unchanged. Example: query "An" keeps "Dana" and "andy" but drops "Bob"; an empty
     * query keeps every model.
     */
    private List<SearchUserObject> filter(List<SearchUserObject> models, String query) {
        query = query.toLowerCase();

        final List<SearchUserObject> filteredModelList = new ArrayList<>();
        for (SearchUserObject model : models) {
            final String text = model.getUser().getUsername().toLowerCase();
            if (text.contains(query)) {
                filteredModelList.add(model);
            }
        }
        return filteredModelList;
    }

    /**
     * Sends the matching subset to the existing adapter instead of replacing it, and always
     * returns true. It reads sortedUsers and adapter, so a load must have finished first.
     */
    public boolean onQueryTextChange(String newText) {
        final List<SearchUserObject> filteredModelList = filter(sortedUsers, newText);
        adapter.setFilter(filteredModelList);
        return true;
    }

    /**
     * Puts the whole sortedUsers list back into the adapter, undoing any earlier filter.
     */
    public void setAdapterFilter() {
        adapter.setFilter(sortedUsers);
    }

    /**
     * Single-query user load with no skip or ordering. It stores the result in users and then
     * calls getFriends. An empty or failed result does not reach getFriends.
     */
    private void getUsers() {
        swipeRefreshLayout.setRefreshing(true);
        ParseQuery<ParseUser> query = ParseQuery.getQuery(ParseUser.class);
        query.whereNotEqualTo("objectId", ParseUser.getCurrentUser().getObjectId());
        query.findInBackground(new FindCallback<ParseUser>() {
            public void done(List<ParseUser> objects, ParseException e) {
                if (e == null) {
                    // The query was successful.
                    if(objects!=null && objects.size()>0){
                        users = objects;
                        getFriends();
                    }
                } else {
                    // Something went wrong.
                    System.out.println("====fff3====" +e.getMessage());
                    Log.d("LOGTAG", "Exception, while querying the Items List from Parse database." + e.getMessage());
                }
            }
        });
    }

    /**
     * Fetches all Friends rows where the current user is the user or the friend. With rows
     * present, setupData matches them against users. With none, every user is listed with both
     * request flags false. It reads users, so a user load must have filled it first.
     */
    private void getFriends(){
        friendsList= new ArrayList<>();
        ParseQuery myQuery1 = new ParseQuery<>("Friends");
        myQuery1.whereEqualTo("user", ParseUser.getCurrentUser());

        ParseQuery myQuery2 = new ParseQuery<>("Friends");
        myQuery2.whereEqualTo("friend", ParseUser.getCurrentUser());

        List<ParseQuery<ParseObject>> queries = new ArrayList<>();
        queries.add(myQuery1);
        queries.add(myQuery2);

        // The or query returns rows matching either query, so requests in both directions arrive
        // in one result.
        ParseQuery<ParseObject> mainQuery = ParseQuery.or(queries);
        mainQuery.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> objects, ParseException e) {
                if (e == null) {
                    // The query was successful.
                    if(objects!=null && objects.size()>0){
                        System.out.println("====fff2====" +objects.size());
                        setupData(objects);
                    }else{
                        sortedUsers=new ArrayList<>();
                        for(int i=0;i<users.size();i++){
                            SearchUserObject obj = new SearchUserObject();
                            obj.setUser(users.get(i));
                            obj.setRequestSent(false);
                            obj.setGotRequest(false);
                            sortedUsers.add(obj);
                        }
                        adapter=new SearchFriendAdapter(getActivity(), sortedUsers);
                        listView.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    // Something went wrong.
                    System.out.println("====fff3====" +e.getMessage());
                    Log.d("LOGTAG", "Exception, while querying the Items List from Parse database." + e.getMessage());
                }
                // Runs for both success and failure, so this is where every load that reaches
                // getFriends stops the spinner.
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * For each user, scans the Friends rows for one naming that user on either side. Example: a
     * pending row with user=X and friend=current gives X gotRequest true, and a pending row with
     * user=current and friend=X gives X requestSent true. A matching row that is not pending in
     * that direction only marks X found. X is then left out unless a later row matches as pending.
     * Users named in no row are added with both flags false.
     */
    private void setupData(List<ParseObject>objects){
        sortedUsers= new ArrayList<>();
        for(int i=0;i<users.size();i++) {
            boolean isFound = false;
            for (int j = 0; j < objects.size(); j++) {
                System.out.println(users.get(i).getObjectId() + "====uuu1===" + objects.get(j).getParseUser("user").getObjectId());
                System.out.println(users.get(i).getObjectId() + "====uuu2===" + objects.get(j).getParseUser("friend").getObjectId());
                if (users.get(i).getObjectId().equalsIgnoreCase(objects.get(j).getParseUser("user").getObjectId())) {
                    if(objects.get(j).getBoolean("requestStatus")==false && ParseUser.getCurrentUser().getObjectId().equalsIgnoreCase(objects.get(j).getParseUser("friend").getObjectId())) {
                        SearchUserObject obj = new SearchUserObject();
                        obj.setUser(users.get(i));
                        obj.setRequestSent(false);
                        obj.setGotRequest(true);
                        sortedUsers.add(obj);
                        System.out.println("==1===");
                        isFound = true;
                        // Stops at the first pending match, so each user is added at most once.
                        break;
                    }else{
                        isFound=true;
                    }
                }else if(users.get(i).getObjectId().equalsIgnoreCase(objects.get(j).getParseUser("friend").getObjectId())){
                    if(objects.get(j).getBoolean("requestStatus")==false && ParseUser.getCurrentUser().getObjectId().equalsIgnoreCase(objects.get(j).getParseUser("user").getObjectId())){
                        SearchUserObject obj = new SearchUserObject();
                        obj.setUser(users.get(i));
                        obj.setGotRequest(false);
                        obj.setRequestSent(true);
                        sortedUsers.add(obj);
                        System.out.println("==2===");
                        isFound=true;
                        break;
                    }else{
                        isFound=true;
                    }
                }
            }
            if(!isFound){
                SearchUserObject obj = new SearchUserObject();
                obj.setUser(users.get(i));
                obj.setRequestSent(false);
                obj.setGotRequest(false);
                sortedUsers.add(obj);
            }
        }
        adapter=new SearchFriendAdapter(getActivity(), sortedUsers);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * Starts a full reload: resets skip and users, then requests the first page of up to 1000
     * other users sorted by fullName. Callbacks from getAllObjects fetch any further pages.
     */
    private void fetchAllUsers(){
        swipeRefreshLayout.setRefreshing(true);
        skip=0;
        users= new ArrayList<>();
        ParseQuery<ParseUser> query = ParseQuery.getQuery(ParseUser.class);
        query.whereNotEqualTo("objectId", ParseUser.getCurrentUser().getObjectId());
        query.orderByAscending("fullName");
        // Must equal the limit in getAllObjects, which treats a page of exactly this size as full.
        query.setLimit(1000);
        query.findInBackground(getAllObjects());
    }

    // Pages through all users; a full page means more may follow.
    private FindCallback getAllObjects(){
        // Each page gets a fresh callback from getAllObjects, so the chain runs until a page comes
        // back short. Example: 2,350 users give pages of 1000, 1000 and 350, and the third calls
        // getFriends. Exactly 1000 users cost one extra query that returns zero rows before
        // getFriends runs.
        return new FindCallback<ParseUser>() {
            public void done(List<ParseUser> objects, ParseException e) {
                // A failed page stops paging without calling getFriends, so the list is not
                // rebuilt; the spinner stops and the error is shown.
                if (e == null) {
                    users.addAll(objects);
                    int limit=1000;
                    if(objects.size()==limit){
                        swipeRefreshLayout.setRefreshing(true);
                        // skip counts the users already fetched, so the next page starts after
                        // them.
                        skip=skip+limit;
                        ParseQuery<ParseUser> query = ParseQuery.getQuery(ParseUser.class);
                        query.setSkip(skip);
                        // The filter and ordering repeat the first query so the skip offsets line
                        // up across pages.
                        query.whereNotEqualTo("objectId", ParseUser.getCurrentUser().getObjectId());
                        query.orderByAscending("fullName");
                        query.setLimit(limit);
                        query.findInBackground(getAllObjects());
                    }else{
                        // users now holds every page; getFriends clears the spinner when its own
                        // query returns.
                        getFriends();
                    }
                } else {
                    swipeRefreshLayout.setRefreshing(false);
                    Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        };
    }
}
