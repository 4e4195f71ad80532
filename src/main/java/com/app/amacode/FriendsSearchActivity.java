/*
 * Lists every other user with their friendship state toward the signed-in user and filters that
 * list by username as the search action's text changes. Loading is a chain of callbacks.
 * fetchAllUsers resets state and pages through users sorted by fullName through getAllObjects.
 * getFriends then fetches the Friends rows involving the current user, and setupData, or the
 * no-rows branch, builds the entries and binds a new adapter. sortedUsers keeps the full
 * unfiltered list, which the search filters and collapsing the search restores.
 */
package com.app.amacode;

import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.app.amacode.adapters.SearchFriendAdapter;
import com.app.amacode.models.Friends;
import com.app.amacode.models.SearchUserObject;
import com.app.amacode.utilities.NetworkUtility;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.parse.FindCallback;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.List;

public class FriendsSearchActivity extends AppCompatActivity implements SearchView.OnQueryTextListener {

    @Bind(R.id.adView)
    AdView adView;

    @Bind(R.id.swipe_refresh)
    SwipeRefreshLayout swipeRefreshLayout;

    @Bind(R.id.list)
    ListView listView;

    private SearchFriendAdapter adapter;
    private List<SearchUserObject> sortedUsers;
    private List<Friends> friendsList;
     private List<ParseUser> users;
    private int skip = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friends_search);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Bound after setContentView so the views exist; adView and swipeRefreshLayout are used
        // right after.
        ButterKnife.bind(this);

        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh restarts the whole chain from the first page of users; offline it only
                // shows a toast.
                if (NetworkUtility.isNetworkAvailable(FriendsSearchActivity.this))
                    fetchAllUsers();
                else
                    Toast.makeText(FriendsSearchActivity.this, "Unable to connect to internet.", Toast.LENGTH_SHORT).show();
            }
        });

        fetchAllUsers();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case R.id.action_search: {
                // The text listener and the collapse handler are attached when the search item is
                // selected, so text typed into the view is filtered only from then on.
                SearchView searchView = (SearchView) MenuItemCompat.getActionView(item);
                searchView.setOnQueryTextListener(this);

                MenuItemCompat.setOnActionExpandListener(item, new MenuItemCompat.OnActionExpandListener() {
                    @Override
                    public boolean onMenuItemActionExpand(MenuItem item) {
                        return true;
                    }

                    @Override
                    public boolean onMenuItemActionCollapse(MenuItem item) {
                        // Collapsing the search shows the full sortedUsers list again, undoing any
                        // filter.
                        if (adapter != null)
                            adapter.setFilter(sortedUsers);
                        return true;
                    }
                });

                break;
            }


            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Every keystroke filters against sortedUsers, which always holds the full list, so
        // deleting characters widens the result again. Until the list has loaded there is
        // nothing to filter.
        if (adapter == null)
            return true;
        final List<SearchUserObject> filteredModelList = filter(sortedUsers, newText);
        adapter.setFilter(filteredModelList);
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit to the SearchView's default handling; filtering has
        // already happened on each text change.
        return false;
    }

    /**
     * Case-insensitive substring match on the username, keeping the input order. Example: query
     * "An" becomes "an", so "Dana" and "ANNA" stay and "bob" is dropped; an empty query keeps
     * every user.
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
     * Single-request load of all other users. On success with at least one user it stores them in
     * users and chains to getFriends, whose callback stops the spinner.
     */
    private void getUsers() {
        swipeRefreshLayout.setRefreshing(true);

        ParseQuery<ParseUser> query = ParseQuery.getQuery(ParseUser.class);
        query.whereNotEqualTo("objectId", ParseUser.getCurrentUser().getObjectId());
        query.findInBackground(new FindCallback<ParseUser>() {
            @Override
            public void done(List<ParseUser> objects, com.parse.ParseException e) {
                if (e == null) {
                    if (objects != null && objects.size() > 0) {
                        users = objects;
                        getFriends();
                    }
                } else {
                    System.out.println("====fff3====" + e.getMessage());
                    Log.d("LOGTAG", "Exception, while querying the Items List from Parse database." + e.getMessage());
                }
            }
        });
    }

    /**
     * Precondition: users must already hold the loaded users, because both result branches read it
     * in the callback. The query is the same either-side OR used for friendships elsewhere.
     */
    private void getFriends() {

        friendsList = new ArrayList<Friends>();

        ParseQuery myQuery1 = new ParseQuery("Friends");
        myQuery1.whereEqualTo("user", ParseUser.getCurrentUser());

        ParseQuery myQuery2 = new ParseQuery("Friends");
        myQuery2.whereEqualTo("friend", ParseUser.getCurrentUser());

        List<ParseQuery<ParseObject>> queries = new ArrayList<ParseQuery<ParseObject>>();
        queries.add(myQuery1);
        queries.add(myQuery2);

        ParseQuery<ParseObject> mainQuery = ParseQuery.or(queries);

        mainQuery.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> objects, com.parse.ParseException e) {
                if (e == null) {

                    // With no Friends rows at all, every user gets an entry with both flags false.
                    if (objects != null && objects.size() > 0) {

                        System.out.println("====fff2====" + objects.size());

                        setupData(objects);

                    } else {

                        // A fresh list replaces sortedUsers so later searches and collapses use
                        // the new data.
                        sortedUsers = new ArrayList<SearchUserObject>();

                        for (int i = 0; i < users.size(); i++) {
                            SearchUserObject obj = new SearchUserObject();
                            obj.setUser(users.get(i));
                            obj.setRequestSent(false);
                            obj.setGotRequest(false);
                            sortedUsers.add(obj);
                        }

                        adapter = new SearchFriendAdapter(FriendsSearchActivity.this, sortedUsers);
                        listView.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    System.out.println("====fff3====" + e.getMessage());
                    Log.d("LOGTAG", "Exception, while querying the Items List from Parse database." + e.getMessage());
                }
                // Ends the loading chain started by fetchAllUsers, on success or error.
                swipeRefreshLayout.setRefreshing(false);
            }
        });

    }

    /**
     * Precondition: rows is non-empty and each row has both "user" and "friend" set, since
     * getObjectId is called on both. For each user it scans the rows for one naming them. Example:
     * users B, C, D with rows (user=B, friend=me, pending), (user=me, friend=C, pending) and
     * (user=me, friend=D, accepted) give B as a received request and C as a sent request. D is
     * left out.
     */
    private void setupData(List<ParseObject> objects) {
        sortedUsers = new ArrayList<SearchUserObject>();

        for (int i = 0; i < users.size(); i++) {
            boolean isFound = false;
            for (int j = 0; j < objects.size(); j++) {
                System.out.println(users.get(i).getObjectId() + "====uuu1===" + objects.get(j).getParseUser("user").getObjectId());
                System.out.println(users.get(i).getObjectId() + "====uuu2===" + objects.get(j).getParseUser("friend").getObjectId());
                // Here the listed user sent the row, so a pending row addressed to the current
                // user is an incoming request.
                if (users.get(i).getObjectId().equalsIgnoreCase(objects.get(j).getParseUser("user").getObjectId())) {
                    if (!objects.get(j).getBoolean("requestStatus") &&
                            ParseUser.getCurrentUser().getObjectId().equalsIgnoreCase(objects.get(j).getParseUser("friend").getObjectId())) {
                        SearchUserObject obj = new SearchUserObject();
                        obj.setUser(users.get(i));
                        obj.setRequestSent(false);
                        obj.setGotRequest(true);

                        sortedUsers.add(obj);
                        System.out.println("==1===");
                        isFound = true;
                        break;
                    } else {
                        // A non-pending match marks the user as found without adding them. The
                        // scan goes on, so a later pending row can still add them; otherwise they
                        // are omitted.
                        isFound = true;
                    }

                } else if (users.get(i).getObjectId().equalsIgnoreCase(objects.get(j).getParseUser("friend").getObjectId())) {
                    // Here the listed user is the receiver, so a pending row from the current user
                    // is a request already sent.
                    if (!objects.get(j).getBoolean("requestStatus") &&
                            ParseUser.getCurrentUser().getObjectId().equalsIgnoreCase(objects.get(j).getParseUser("user").getObjectId())) {
                        SearchUserObject obj = new SearchUserObject();
                        obj.setUser(users.get(i));
                        obj.setGotRequest(false);
                        obj.setRequestSent(true);

                        sortedUsers.add(obj);
                        System.out.println("==2===");
                        isFound = true;
                        break;
                    } else {
                        isFound = true;
                    }
                }

            }

            // Users with no row involving them get a plain entry with both flags false.
            if (!isFound) {
                SearchUserObject obj = new SearchUserObject();
                obj.setUser(users.get(i));
                obj.setRequestSent(false);
                obj.setGotRequest(false);

                sortedUsers.add(obj);
            }

        }

        // Replacing the adapter resets any filter that the search had applied.
        adapter = new SearchFriendAdapter(FriendsSearchActivity.this, sortedUsers);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * Starts a load with skip at 0 and a new users list. getAllObjects captures that new list's
     * identity, so callbacks from an earlier load can tell they are stale.
     */
    private void fetchAllUsers () {
        swipeRefreshLayout.setRefreshing(true);
        skip = 0;

        users = new ArrayList<ParseUser>();
        ParseQuery<ParseUser> query = ParseQuery.getQuery(ParseUser.class);
        query.whereNotEqualTo("objectId", ParseUser.getCurrentUser().getObjectId());
        query.orderByAscending("fullName");
        // Page size must equal the limit in getAllObjects, since a page of exactly this size is
        // what triggers the next fetch.
        query.setLimit(1000);
        query.findInBackground(getAllObjects());
    }

    /**
     * Builds the callback for one page, tied to the users list current when it was created.
     * Example with 2,350 other users: pages of 1,000, 1,000 and 350 arrive at skip 0, 1,000 and
     * 2,000. The last page is short, so getFriends runs; with exactly 2,000 users a third, empty
     * page ends the paging.
     */
    private FindCallback getAllObjects() {
        final List<ParseUser> fetchUsers = users;
        return new FindCallback<ParseUser>() {
            @Override
            public void done(List<ParseUser> objects, com.parse.ParseException e) {
                // A refresh in the meantime replaces users, so this page belongs to an abandoned
                // load and is dropped instead of mixing into the new list.
                if (fetchUsers != users)
                    return;
                if (e == null) {
                    users.addAll(objects);

                    int limit = 1000;

                    // A full page means more users may remain, so fetch the next page
                    if (objects.size() == limit) {
                        // Keeps the spinner showing across pages until getFriends' callback stops
                        // it.
                        swipeRefreshLayout.setRefreshing(true);
                        skip = skip + limit;
                        ParseQuery<ParseUser> query = ParseQuery.getQuery(ParseUser.class);
                        query.setSkip(skip);
                        // Repeats the first query's filter and ordering so the skip offsets line
                        // up with the same sorted sequence.
                        query.whereNotEqualTo("objectId", ParseUser.getCurrentUser().getObjectId());
                        query.orderByAscending("fullName");
                        query.setLimit(limit);
                        query.findInBackground(getAllObjects());
                    } else {
                        getFriends();
                    }
                } else {
                    // A failed page stops the chain. The spinner turns off, the error message
                    // shows, and users loaded so far are not displayed.
                    swipeRefreshLayout.setRefreshing(false);
                    Toast.makeText(FriendsSearchActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        };
    }
}
