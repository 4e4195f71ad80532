/*
 * Searches the other Parse users whose username contains the typed text, tags each one with its
 * friend-request state and lists them. Swipe-to-refresh or the search button calls fetchAllUsers,
 * whose paged results collect in the shared users field through getAllObjects callbacks. The last
 * page calls getFriends, which loads the Friends rows touching the current user and builds
 * sortedUsers and a new SearchFriendAdapter. That build happens in setupData, or in getFriends
 * itself when there are no rows. onQueryTextChange and setAdapterFilter then narrow or restore
 * that adapter.
 */
package com.app.amacode;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.app.amacode.adapters.SearchFriendAdapter;
import com.app.amacode.models.Friends;
import com.app.amacode.models.SearchUserObject;
import com.app.amacode.utilities.NetworkUtility;
import com.app.amacode.utilities.Utils;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.List;

public class SearchFragmentNew extends BaseFragment implements View.OnClickListener {

    /**
     * Stays null until onCreateView binds the layout.
     */
    @Bind(R.id.list)
    ListView listView;
    @Bind(R.id.swipe_refresh)
    SwipeRefreshLayout swipeRefreshLayout;
    @Bind(R.id.search_et)
    EditText searchET;
    @Bind(R.id.search_btn)
    TextView searchBtn;
    @Bind(R.id.tv)
    TextView noTV;

    /**
     * Recreated over the new sortedUsers after each completed search, and null until the first
     * one, so the filter methods need a search to have finished.
     */
    private SearchFriendAdapter adapter;
    private List<Friends> friendsList;
    /**
     * Holds one entry per kept user with its request flags, in users order; the adapter shows it
     * and filter searches it.
     */
    private List<SearchUserObject> sortedUsers;
    /**
     * Holds the matches gathered across all pages of the current search. fetchAllUsers gives it a
     * new list each time, and that reference tells getAllObjects callbacks whether their search is
     * still current.
     */
    private List<ParseUser> users;
    /**
     * Offset of the next page: it is 0 at each search start and goes up by 1000 per full page.
     */
    private int skip = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Binding here means the fields are set before onViewCreated attaches listeners to them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_list_new, container, false);
        ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Without a network no fetch starts and nothing else would stop the spinner the
                // gesture turned on, so it is stopped here.
                if (NetworkUtility.isNetworkAvailable(getActivity())) {
                    fetchAllUsers();
                } else {
                    swipeRefreshLayout.setRefreshing(false);
                    Toast.makeText(getActivity(), "Unable to connect to internet.", Toast.LENGTH_SHORT).show();
                }

            }
        });

        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.hideSoftKeyboard(v, getActivity());
                fetchAllUsers();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Keeps, in input order, the models whose username contains the query ignoring case. For
     * example, the query "Ann" keeps "joanna" and "ANNE" but drops "anton".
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
     * Shows only the sortedUsers entries matching newText and reports the event as handled. Both
     * sortedUsers and adapter must come from a finished search, or this throws.
     */
    public boolean onQueryTextChange(String newText) {
        final List<SearchUserObject> filteredModelList = filter(sortedUsers, newText);
        adapter.setFilter(filteredModelList);
        return true;
    }

    /**
     * Puts the full, unfiltered sortedUsers back into the adapter.
     */
    public void setAdapterFilter() {
        adapter.setFilter(sortedUsers);
    }

    private void getUsers() {
        swipeRefreshLayout.setRefreshing(true);
        ParseQuery<ParseUser> query = ParseQuery.getQuery(ParseUser.class);
        query.whereNotEqualTo("objectId", ParseUser.getCurrentUser().getObjectId());

        query.findInBackground(new FindCallback<ParseUser>() {
            public void done(List<ParseUser> objects, ParseException e) {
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
     * Loads every Friends row where the current user is on either the "user" or the "friend" side
     * in one or-query. It then rebuilds the list from users as the page chain left it.
     */
    private void getFriends() {
        friendsList = new ArrayList<>();
        ParseQuery<ParseObject> myQuery1 = new ParseQuery("Friends");
        myQuery1.whereEqualTo("user", ParseUser.getCurrentUser());

        ParseQuery<ParseObject> myQuery2 = new ParseQuery("Friends");
        myQuery2.whereEqualTo("friend", ParseUser.getCurrentUser());

        List<ParseQuery<ParseObject>> queries = new ArrayList<>();
        queries.add(myQuery1);
        queries.add(myQuery2);

        ParseQuery<ParseObject> mainQuery = ParseQuery.or(queries);
        mainQuery.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> objects, ParseException e) {
                if (e == null) {
                    if (objects != null && objects.size() > 0) {
                        System.out.println("====fff2====" + objects.size());
                        setupData(objects);
                    } else {
                        // With no rows, every found user is listed with both request flags false.
                        sortedUsers = new ArrayList<>();
                        for (int i = 0; i < users.size(); i++) {
                            SearchUserObject obj = new SearchUserObject();
                            obj.setUser(users.get(i));
                            obj.setRequestSent(false);
                            obj.setGotRequest(false);

                            sortedUsers.add(obj);
                        }
                        // The no-results text shows only when nothing is listed, for example after
                        // a search that matched nobody.
                        if (sortedUsers.size() == 0) {
                            noTV.setVisibility(View.VISIBLE);
                        } else {
                            noTV.setVisibility(View.GONE);
                        }

                        // A new adapter replaces the old one, so any filter applied earlier is
                        // dropped.
                        adapter = new SearchFriendAdapter(getActivity(), sortedUsers);
                        listView.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                    }

                } else {
                    System.out.println("====fff3====" + e.getMessage());
                    Log.d("LOGTAG", "Exception, while querying the Items List from Parse database." + e.getMessage());
                }
                // Runs after success, an empty result and an error alike, ending the spinner for
                // the whole search; on error the previous list stays.
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * For each user, scans the rows until one decides its state. A pending row (requestStatus
     * false) sent by that user to the current user sets gotRequest; one sent the other way sets
     * requestSent. A matching row that does not qualify marks the user found without adding it.
     * With users A, B, C and rows {A→me, false} and {me→B, true}: A gets gotRequest, B is dropped,
     * C gets no flags.
     */
    private void setupData(List<ParseObject> objects) {
        sortedUsers = new ArrayList<>();
        for (int i = 0; i < users.size(); i++) {
            boolean isFound = false;

            for (int j = 0; j < objects.size(); j++) {
                System.out.println(users.get(i).getObjectId() + "====uuu1===" + objects.get(j).getParseUser("user").getObjectId());
                System.out.println(users.get(i).getObjectId() + "====uuu2===" + objects.get(j).getParseUser("friend").getObjectId());
                if (users.get(i).getObjectId().equalsIgnoreCase(objects.get(j).getParseUser("user").getObjectId())) {
                    isFound = true;

                    if (!objects.get(j).getBoolean("requestStatus")) {
                        if (ParseUser.getCurrentUser().getObjectId().equalsIgnoreCase(objects.get(j).getParseUser("friend").getObjectId())) {
                            SearchUserObject obj = new SearchUserObject();
                            obj.setUser(users.get(i));
                            obj.setRequestSent(false);
                            obj.setGotRequest(true);
                            sortedUsers.add(obj);
                            System.out.println("==1===");
                            break;
                        }
                    }

                } else if (users.get(i).getObjectId().equalsIgnoreCase(objects.get(j).getParseUser("friend").getObjectId())) {
                    isFound = true;

                    if (!objects.get(j).getBoolean("requestStatus")) {
                        if (ParseUser.getCurrentUser().getObjectId().equalsIgnoreCase(objects.get(j).getParseUser("user").getObjectId())) {
                            SearchUserObject obj = new SearchUserObject();
                            obj.setUser(users.get(i));
                            obj.setGotRequest(false);
                            obj.setRequestSent(true);
                            sortedUsers.add(obj);
                            System.out.println("==2===");
                            break;
                        }
                    }
                }
            }
            if (!isFound) {
                SearchUserObject obj = new SearchUserObject();
                obj.setUser(users.get(i));
                obj.setRequestSent(false);
                obj.setGotRequest(false);
                sortedUsers.add(obj);
            }
        }

        // Also empty when every found user was dropped above.
        if (sortedUsers.size() == 0) {
            noTV.setVisibility(View.VISIBLE);
        } else {
            noTV.setVisibility(View.GONE);
        }

        adapter = new SearchFriendAdapter(getActivity(), sortedUsers);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * Starts a new search for the typed text. The fresh users list makes callbacks from an earlier
     * search ignore their results, and skip restarts from 0.
     */
    private void fetchAllUsers() {
        if (searchET.getText().toString().length() > 0) {
            swipeRefreshLayout.setRefreshing(true);
            skip = 0;
            users = new ArrayList<>();
            ParseQuery<ParseUser> query = ParseQuery.getQuery(ParseUser.class);
            query.whereNotEqualTo("objectId", ParseUser.getCurrentUser().getObjectId());
            query.whereContains("username", searchET.getText().toString());
            // Must equal the limit that getAllObjects checks, or a full first page would not be
            // recognised and paging would stop after it.
            query.setLimit(1000);
            query.findInBackground(getAllObjects());
        } else {
            // With empty text no query runs, so the spinner is stopped and the field shows an
            // error.
            swipeRefreshLayout.setRefreshing(false);
            searchET.setError("This field must be filled!");
        }
    }

    /**
     * Pages through the matches 1000 at a time, accumulating into users. For example, 2345 matches
     * arrive as 1000, 1000 and 345 at skip 0, 1000 and 2000. The short last page then triggers
     * getFriends. A count that is an exact multiple of 1000 costs one extra request that returns
     * an empty page. On error the chain stops without calling getFriends and says why.
     */
    private FindCallback getAllObjects() {
        // Each page request creates a new callback here, which captures whatever list users holds
        // at that moment.
        final List<ParseUser> searchUsers = users;
        return new FindCallback<ParseUser>() {

            @Override
            public void done(List<ParseUser> objects, ParseException e) {
                if (searchUsers != users) {
                    // A newer search has started; its own callbacks fill the list.
                    return;
                }
                if (e == null) {
                    users.addAll(objects);

                    int limit = 1000;

                    // a full page means more matching users may follow
                    if (objects.size() == limit) {
                        swipeRefreshLayout.setRefreshing(true);
                        skip = skip + limit;
                        ParseQuery<ParseUser> query = ParseQuery.getQuery(ParseUser.class);
                        query.whereNotEqualTo("objectId", ParseUser.getCurrentUser().getObjectId());
                        query.whereContains("username", searchET.getText().toString());
                        query.setLimit(limit);
                        query.setSkip(skip);
                        query.findInBackground(getAllObjects());
                    } else {
                        // A short page, including an empty one, ends paging; getFriends then
                        // builds the list from everything gathered.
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
