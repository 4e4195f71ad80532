/*
 * Hosts three tab fragments in a ViewPager and reloads two of them when a RefreshFriends event is
 * posted on EventBus. The fragments are created once in onCreate and kept in fields. The pager
 * adapter hands out these same instances, and the event handler calls their load methods directly.
 * Registration with EventBus happens in onCreate and is undone in onDestroy, which bounds when
 * refreshData can run.
 */
package com.app.amacode;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.app.amacode.events.RefreshFriends;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Friends screen: tabs for my friends, the requests I received and the user search.
 */
public class FriendsActivity extends AppCompatActivity {

    private FriendsFragment friendsFragment;
    private RequestsFragment requestsFragment;
    private SearchFragmentNew searchFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friends);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        friendsFragment = new FriendsFragment();
        friendsFragment.title = getString(R.string.tab_friends);
        requestsFragment = new RequestsFragment();
        requestsFragment.title = getString(R.string.tab_requests);
        searchFragment = new SearchFragmentNew();
        searchFragment.title = getString(R.string.tab_search);

        ViewPager viewPager = findViewById(R.id.container);
        // Keeps two pages on either side alive, so with three tabs every fragment stays created
        // whichever tab is shown.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(new FriendsPagerAdapter(getSupportFragmentManager()));

        TabLayout tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);

        // Registered last, after the fragments exist, since refreshData calls into them.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void refreshData(RefreshFriends refresh) {
        friendsFragment.getFriends();
        requestsFragment.getFriendRequests();
    }

    private class FriendsPagerAdapter extends FragmentPagerAdapter {

        FriendsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return friendsFragment;
                case 1:
                    return requestsFragment;
                default:
                    return searchFragment;
            }
        }

        @Override
        public int getCount() {
            // Must match the cases in getItem: position 0 is friends, 1 is requests, and any other
            // position is search.
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Casts to BaseFragment to read title, so every page fragment must extend it; the
            // titles were set in onCreate.
            return ((BaseFragment) getItem(position)).title;
        }
    }
}
