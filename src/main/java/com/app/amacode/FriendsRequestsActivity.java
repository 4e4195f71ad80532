/*
 * Lists the friend requests other users have sent to the signed-in user that are still pending.
 * onCreate sets the layout, shows an up arrow on the toolbar, binds the views, requests a banner
 * ad and wires pull-to-refresh, then loads. getFriendRequests queries pending Friends rows
 * addressed to the current user. It wraps each sender in a SearchUserObject flagged as a received
 * request and shows the result through a new SearchFriendAdapter.
 */
package com.app.amacode;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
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
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.List;

public class FriendsRequestsActivity extends AppCompatActivity {

    @Bind(R.id.adView)
    AdView adView;

    @Bind(R.id.swipe_refresh)
    SwipeRefreshLayout swipeRefreshLayout;

    @Bind(R.id.list)
    ListView listView;

    private SearchFriendAdapter adapter;
    private List<SearchUserObject> sortedUsers;
    private List<Friends> friendsList;
    private List<Friends> users;
    private int skip = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friends_requests);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Must follow setContentView because the binder looks the views up in the activity's
        // content; adView is used on the next lines.
        ButterKnife.bind(this);

        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Without a connection the refresh only shows a toast; no query is sent.
                if (NetworkUtility.isNetworkAvailable(FriendsRequestsActivity.this))
                    getFriendRequests();
                else
                    Toast.makeText(FriendsRequestsActivity.this, "Unable to connect to internet.", Toast.LENGTH_SHORT).show();
            }
        });

        getFriendRequests();
    }

    private void getFriendRequests() {
        swipeRefreshLayout.setRefreshing(true);

        // Example: when B asks A, the row has user=B, friend=A and requestStatus false. This
        // query, run for A, returns it, and B appears in the list.
        ParseQuery<Friends> query = ParseQuery.getQuery(Friends.class);
        query.whereEqualTo("friend", ParseUser.getCurrentUser());
        query.whereEqualTo("requestStatus", false);
        query.findInBackground(new FindCallback<Friends>() {
            @Override
            public void done(List<Friends> objects, com.parse.ParseException e) {
                if (e == null) {
                    // With no pending requests the list is emptied.
                    if (objects != null) {

                        System.out.println("====fff2====" + objects.size());

                        sortedUsers = new ArrayList<SearchUserObject>();
                        for (int i = 0; i < objects.size(); i++) {
                            SearchUserObject obj = new SearchUserObject();

                            // The sender is the row's "user" side. The flags mark the entry as a
                            // request received, not sent, which is the only case this query
                            // returns.
                            obj.setUser(objects.get(i).getParseUser("user"));
                            obj.setRequestSent(false);
                            obj.setGotRequest(true);

                            sortedUsers.add(obj);
                        }

                        // A new adapter replaces the list on every load, so accepted or removed
                        // requests drop out after a refresh.
                        adapter = new SearchFriendAdapter(FriendsRequestsActivity.this, sortedUsers);
                        listView.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Log.d("LOGTAG", "Exception, while querying the Items List from Parse database." + e.getMessage());
                }
                // Reached on success and on error alike, so the spinner always stops.
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }
}
