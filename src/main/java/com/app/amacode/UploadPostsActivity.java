/*
 * Shows posts stored on a Parse backend in two swipeable tabs: one with every post whose package
 * number is not 0, and one with the posts whose userId is this device's Android ID. Each tab is a
 * PlaceholderFragment whose section number, 1 or 2, picks its queries and layout. The fragment
 * reads results 1000 at a time through chained callbacks, then rebuilds its list adapter wrapped
 * in a MoPub native ad adapter. For the all-posts tab, likes are loaded after the posts and
 * attached to them, and the five countries with the most posts become filter rows. Package and
 * country filters work in memory on the lists already fetched, and a swipe or a RefreshPosts event
 * reloads the tab.
 */
package com.app.amacode;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.app.amacode.adapters.ListViewAdapter;
import com.app.amacode.events.RefreshPosts;
import com.app.amacode.models.PostLikes;
import com.app.amacode.models.Posts;
import com.app.amacode.utilities.NetworkUtility;
import com.appodeal.ads.Appodeal;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.mopub.nativeads.MoPubAdAdapter;
import com.mopub.nativeads.MoPubNativeAdPositioning;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.RequestParameters;
import com.mopub.nativeads.ViewBinder;
import com.parse.FindCallback;
import com.parse.GetDataCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Hosts the toolbar, the two-page ViewPager with its tabs, and the action-bar items that open
 * AddPostActivity.
 */
public class UploadPostsActivity extends AppCompatActivity {

    /**
     * The {@link android.support.v4.view.PagerAdapter} that will provide
     * fragments for each of the sections. We use a
     * {@link FragmentPagerAdapter} derivative, which will keep every
     * loaded fragment in memory. If this becomes too memory intensive, it
     * may be best to switch to a
     * {@link android.support.v4.app.FragmentStatePagerAdapter}.
     */
    private SectionsPagerAdapter mSectionsPagerAdapter;

    /**
     * The {@link ViewPager} that will host the section contents.
     */
    private ViewPager mViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_posts);

        // setSupportActionBar must run before getSupportActionBar below, which returns the bar
        // this call installs.
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Show the Up button in the action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Create the adapter that will return a fragment for each of the two
        // primary sections of the activity.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        // Set up the ViewPager with the sections adapter.
        mViewPager = findViewById(R.id.container);
        mViewPager.setAdapter(mSectionsPagerAdapter);

        // The "tag" extra is read only after setAdapter, because setCurrentItem needs pages to
        // move to; an extra of 1 opens "My Posts" directly, and without the extra the pager stays
        // on page 0.
        if (getIntent().hasExtra("tag")) {
            int place = getIntent().getExtras().getInt("tag");
            System.out.println("==tt===" + place);
            mViewPager.setCurrentItem(place);
        }
        // setupWithViewPager builds one tab per page of the adapter and labels each tab with
        // getPageTitle.
        TabLayout tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(mViewPager);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_add_post, menu);
        // Returning true makes the inflated menu visible in the action bar.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        boolean rtn = false;

        // Both add items open AddPostActivity with no extras. Any other item, including the Up
        // button, goes to the superclass, and its result is what this method returns.
        if (id == R.id.action_add) {
            Intent intent = new Intent(UploadPostsActivity.this, AddPostActivity.class);
            startActivity(intent);
            rtn = true;
        } else if (id == R.id.action_add_1) {
            Intent intent = new Intent(UploadPostsActivity.this, AddPostActivity.class);
            startActivity(intent);
            rtn = true;
        } else {
            rtn = super.onOptionsItemSelected(item);
        }
        return rtn;
    }

    /**
     * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
     * one of the sections/tabs/pages.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Position 0 becomes section 1 and position 1 becomes section 2; the fragment switches its
         * queries, layout and filters on that number.
         */
        @Override
        public Fragment getItem(int position) {
            // getItem is called to instantiate the fragment for the given page.

            return PlaceholderFragment.newInstance(position + 1);
        }

        /**
         * This count has to match the two titles in getPageTitle and the two section numbers that
         * PlaceholderFragment handles.
         */
        @Override
        public int getCount() {
            // Show 2 total pages.
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Stays null for any position outside 0 and 1, which getCount keeps the pager from
            // asking for.
            String value = null;
            switch (position) {
                case 0:
                    value = "Top Users & Supporters";
                    break;
                case 1:
                    value = "My Posts";
                    break;
            }
            return value;
        }
    }

    /**
     * A fragment listing either all posts or the posts of this device.
     */
    public static class PlaceholderFragment extends Fragment implements View.OnClickListener {
        /**
         * The fragment argument representing the section number for a
         * fragment.
         */
        private static final String ARG_SECTION_NUMBER = "section_number";
        /**
         * Ad unit passed to every loadAds call on the MoPub adapter, both in onResume and after
         * each list rebuild.
         */
        private static final String MY_AD_UNIT_ID = "YOUR_MOPUB_AD_UNIT_ID";

        /**
         * Clickable rows for "all countries" and the five ranked countries; onClick maps each row
         * to a countryFilter value.
         */
        private LinearLayout firstCountryLayout, secCountryLayout, thirdCountryLayout, forthCountryLayout,
                fifthCountryLayout, allCountryLayout;
        private LinearLayout countryLayout;
        /**
         * Names of the five most-posted countries, set by calculateCountryRanks and copied into
         * countryFilter when their row is clicked. They start empty, and a slot that ranking does
         * not reach keeps its earlier value.
         */
        private String firstCountry = "", secondCountry = "", thirdCountry = "", fourthCountry = "", fifthCountry = "";
        /**
         * Package filter buttons; onClick maps them to the filter values "all", "vip", "gold",
         * "silver" and "free".
         */
        private TextView allBtn, vipBtn, goldBtn, silverBtn, normalBtn;
        /**
         * Post counts shown beside each ranked country, with cAllNo showing the total number of
         * fetched posts.
         */
        private TextView c1No, c2No, c3No, c4No, c5No, cAllNo;
        /**
         * Marker views, one per package button and one per country row. resetViews or
         * resetCountriesViews hides a whole group, and the caller then shows the selected marker.
         */
        private View allView, vipView, goldView, silverView, normalView, allCView, c1View, c2View, c3View, c4View, c5View;
        private ImageView c1Img, c2Img, c3Img, c4Img, c5Img;
        private ListView postsRecyclerView;
        private TextView noPostsTxt;
        private SwipeRefreshLayout swipeRefreshLayout;
        /**
         * allPostsList backs section 1 and myPostsList backs section 2. Each is replaced by a new
         * list before a reload, and the fetch callbacks compare against it to drop pages from an
         * older load. updateUserPosts collects this device's posts for linking to the user.
         */
        private List<Posts> allPostsList, myPostsList, updateUserPosts;
        /**
         * Likes loaded after every page of posts, then matched to posts by object id.
         */
        private List<PostLikes> allLikes;
        private ListViewAdapter adapter;
        private Snackbar bar;
        /**
         * This device's ANDROID_ID, matched against the posts' userId field in the my-posts
         * queries and the user-linking queries.
         */
        private String deviceId;
        /**
         * One paging offset shared by the chains that load posts and likes, which run one after
         * the other. Each chain resets it to 0 and adds 1000 per full page, so three pages are read
         * at offsets 0, 1000 and 2000. The chain that links this device's posts to the user runs
         * beside them, so it keeps its own offset in userPostsSkip.
         */
        private int skip = 0;
        private int userPostsSkip = 0;
        /**
         * Passed as the last ListViewAdapter argument: MY for the my-posts list and ALL for the
         * all-posts list.
         */
        private int MY = 1;
        private int ALL = 2;
        /**
         * Package filter applied by showFilteredList; a swipe refresh and the "all" button set it
         * back to "all".
         */
        private String filter = "all";
        /**
         * Either "all" or the name of one ranked country slot; showFilteredList reads it only for
         * section 1.
         */
        private String countryFilter = "all";
        private AdView mAdView;
        /**
         * Wraps the current ListViewAdapter. Every rebuild destroys it, creates a new one over a
         * fresh list adapter and attaches that to the ListView.
         */
        private MoPubAdAdapter mAdAdapter;
        /**
         * Built in onResume and reused by each loadAds call made after a list rebuild.
         */
        RequestParameters myRequestParameters;
        /**
         * Created once in onCreateView and shared by every MoPubAdAdapter built afterwards.
         */
        MoPubNativeAdPositioning.MoPubServerPositioning adPositioning;
        MoPubStaticNativeAdRenderer adRenderer;

        public PlaceholderFragment() {
            // Registering here means the fragment receives RefreshPosts events from construction
            // until onDestroy unregisters it. EventBus's default thread mode runs refreshData on
            // the thread that posts the event.
            EventBus.getDefault().register(this);
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // Unregistering matches the register call in the constructor, so the bus stops
            // delivering events to a destroyed fragment.
            EventBus.getDefault().unregister(this);
            // Each rebuild of the list destroys the adapter it replaces, so only the one held now
            // is left.
            mAdAdapter.destroy();
        }

        @Override
        public void onResume() {
            super.onResume();
            if (mAdView != null) {
                mAdView.resume();
            }
            // Tells Appodeal the banner's host has resumed, next to the AdMob banner's own resume.
            Appodeal.onResume(getActivity(), Appodeal.BANNER);

            // Request parameters are rebuilt on each resume. mAdAdapter exists here because
            // onCreateView, which the fragment lifecycle runs before onResume, creates it in
            // initAllPostsRecyclerView or initMyPostsRecyclerView.
            myRequestParameters = new RequestParameters.Builder()
                    .build();

            mAdAdapter.loadAds(MY_AD_UNIT_ID, myRequestParameters);
        }

        @Override
        public void onPause() {
            if (mAdView != null) {
                // Pausing the banner before super.onPause stops ad work while the fragment is
                // hidden; onResume restarts it.
                mAdView.pause();
            }
            super.onPause();
        }


        /**
         * Returns a new instance of this fragment for the given section
         * number.
         */
        public static PlaceholderFragment newInstance(int sectionNumber) {
            // Passing the section number through arguments rather than a constructor parameter
            // lets the framework recreate the fragment with its empty constructor and still know
            // its section.
            PlaceholderFragment fragment = new PlaceholderFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        public String generateDeviceId(Context context) {
            // Returns the Settings.Secure ANDROID_ID string for this device, which serves as the
            // fragment's owner key for posts.
            return Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_posts, container, false);
            mAdView = rootView.findViewById(R.id.adView);

            // Loads the AdMob banner at the top of the page once per view creation.
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
            // deviceId has to be set before updateUserIdInMyPosts and the initial fetch below,
            // because their queries match userId against it.
            deviceId = generateDeviceId(getContext());
            // Maps the fields of each native ad onto views in native_ad_layout; the renderer built
            // from it draws every ad the MoPub adapter inserts.
            final ViewBinder viewBinder = new ViewBinder.Builder(R.layout.native_ad_layout)
                    .mainImageId(R.id.native_ad_main_image)
                    .iconImageId(R.id.native_ad_icon_image)
                    .titleId(R.id.native_ad_title)
                    .textId(R.id.native_ad_text)
                    .privacyInformationIconImageId(R.id.native_ad_privacy_information_icon_image)
                    .build();

            // With server positioning, the MoPub server decides where in the list the ads go.
            adPositioning = MoPubNativeAdPositioning.serverPositioning();
            adRenderer = new MoPubStaticNativeAdRenderer(viewBinder);
            swipeRefreshLayout = rootView.findViewById(R.id.swipe_refresh);
            postsRecyclerView = rootView.findViewById(R.id.recycler_view);
            noPostsTxt = rootView.findViewById(R.id.no_posts_txt);
            allBtn = rootView.findViewById(R.id.all_btn);
            vipBtn = rootView.findViewById(R.id.vip_btn);
            goldBtn = rootView.findViewById(R.id.gold_btn);
            silverBtn = rootView.findViewById(R.id.silver_btn);
            normalBtn = rootView.findViewById(R.id.free_btn);
            allView = rootView.findViewById(R.id.all_view);
            vipView = rootView.findViewById(R.id.vip_view);
            goldView = rootView.findViewById(R.id.gold_view);
            silverView = rootView.findViewById(R.id.silver_view);
            normalView = rootView.findViewById(R.id.normal_view);
            allCView = rootView.findViewById(R.id.all_c_view);
            c1View = rootView.findViewById(R.id.c1_view);
            c2View = rootView.findViewById(R.id.c2_view);
            c3View = rootView.findViewById(R.id.c3_view);
            c4View = rootView.findViewById(R.id.c4_view);
            c5View = rootView.findViewById(R.id.c5_view);
            countryLayout = rootView.findViewById(R.id.country_layout);
            allCountryLayout = rootView.findViewById(R.id.all_countries);
            firstCountryLayout = rootView.findViewById(R.id.first_country);
            secCountryLayout = rootView.findViewById(R.id.second_country);
            thirdCountryLayout = rootView.findViewById(R.id.third_country);
            forthCountryLayout = rootView.findViewById(R.id.fourth_country);
            fifthCountryLayout = rootView.findViewById(R.id.fifth_country);
            c1Img = rootView.findViewById(R.id.country1_img);
            c2Img = rootView.findViewById(R.id.country2_img);
            c3Img = rootView.findViewById(R.id.country3_img);
            c4Img = rootView.findViewById(R.id.country4_img);
            c5Img = rootView.findViewById(R.id.country5_img);
            c1No = rootView.findViewById(R.id.country1_no);
            c2No = rootView.findViewById(R.id.country2_no);
            c3No = rootView.findViewById(R.id.country3_no);
            c4No = rootView.findViewById(R.id.country4_no);
            c5No = rootView.findViewById(R.id.country5_no);
            cAllNo = rootView.findViewById(R.id.all_count);
            // Runs for both sections, so each created fragment starts its own pass that links this
            // device's posts to the current user.
            updateUserIdInMyPosts();

            // The view starts with the "all" package marker and the "all countries" marker shown,
            // matching the starting values of filter and countryFilter.
            resetViews();
            allView.setVisibility(View.VISIBLE);
            resetCountriesViews();
            allCView.setVisibility(View.VISIBLE);

            // Every button and country row routes to onClick, which tells them apart by view id.
            allBtn.setOnClickListener(this);
            vipBtn.setOnClickListener(this);
            goldBtn.setOnClickListener(this);
            silverBtn.setOnClickListener(this);
            normalBtn.setOnClickListener(this);

            allCountryLayout.setOnClickListener(this);
            firstCountryLayout.setOnClickListener(this);
            secCountryLayout.setOnClickListener(this);
            thirdCountryLayout.setOnClickListener(this);
            forthCountryLayout.setOnClickListener(this);
            fifthCountryLayout.setOnClickListener(this);

            swipeRefreshLayout.setOnRefreshListener(
                    new SwipeRefreshLayout.OnRefreshListener() {
                        @Override
                        public void onRefresh() {
                            // A refresh runs only when a network is available; otherwise a
                            // snackbar is shown and no query starts.
                            if (NetworkUtility.isNetworkAvailable(getActivity())) {

                                switch (getArguments().getInt(ARG_SECTION_NUMBER)) {

                                    // Both filters return to "all" so the reloaded list matches
                                    // the reset markers. The list is replaced before
                                    // fetchAllPosts, so the new fetch captures the new list, and
                                    // callbacks from an older load see a different list and stop.
                                    case 1: {
                                        filter = "all";
                                        countryFilter = "all";
                                        allPostsList = new ArrayList<Posts>();
                                        fetchAllPosts();
                                        resetViews();
                                        resetCountriesViews();
                                        allCView.setVisibility(View.VISIBLE);
                                        allView.setVisibility(View.VISIBLE);
                                    }
                                    break;
                                    // Same reset for the my-posts tab. Country markers are reset
                                    // too, although this tab hides the country row.
                                    case 2: {
                                        filter = "all";
                                        countryFilter = "all";
                                        myPostsList = new ArrayList<Posts>();
                                        fetchMyPosts();
                                        resetViews();
                                        allView.setVisibility(View.VISIBLE);
                                        resetCountriesViews();
                                        allCView.setVisibility(View.VISIBLE);
                                    }
                                    break;
                                }
                            } else {
                                Snackbar.make(getView(), "Unable to connect to internet.", Snackbar.LENGTH_LONG)
                                        .setAction("Action", null).show();
                            }
                        }
                    }
            );
            // The first load depends on the section. Section 2 hides the country row because
            // country ranking is computed only from all posts.
            switch (getArguments().getInt(ARG_SECTION_NUMBER)) {

                case 1:
                    initAllPostsRecyclerView();
                    break;
                case 2:
                    countryLayout.setVisibility(View.GONE);
                    initMyPostsRecyclerView();
                    break;
            }
            return rootView;
        }

        /**
         * Ranks countries by how many fetched posts name them and fills up to five country slots.
         * It must run after allPostsList holds every page, because the counts cover the whole list
         * and not the filtered view.
         */
        private void calculateCountryRanks() {
            cAllNo.setText("" + allPostsList.size());
            List<Posts> rankedCountries = new ArrayList<Posts>();

            // For each post, counts the posts that share its country code and name, ignoring case.
            // A post missing either field keeps a count of 0. Every pair is compared, so 500 posts
            // mean 250,000 comparisons.
            for (int i = 0; i < allPostsList.size(); i++) {
                int count = 0;
                for (int j = 0; j < allPostsList.size(); j++) {
                    if (allPostsList.get(i).getCountry_name() != null
                            && allPostsList.get(i).getCountry_code() != null
                            && !rankedCountries.contains(allPostsList.get(i))) {
                        if (allPostsList.get(i).getCountry_code().equalsIgnoreCase(allPostsList.get(j).getCountry_code())
                                && allPostsList.get(i).getCountry_name().equalsIgnoreCase(allPostsList.get(j).getCountry_name())) {
                            count++;
                        }
                    }
                }
                // The count is stored on the post itself, so after this loop each post in
                // allPostsList carries its country's total.
                allPostsList.get(i).setCount(count);
                rankedCountries.add(allPostsList.get(i));
            }
            System.out.println("==size==" + rankedCountries.size());
            // Sort by post count, highest first
            Collections.sort(rankedCountries, new Comparator<Posts>() {

                @Override
                public int compare(Posts s1, Posts s2) {
                    // Widening to Long and comparing count2 to count1 gives a descending order.
                    Long count1 = (long) s1.getCount();
                    Long count2 = (long) s2.getCount();
                    return count2.compareTo(count1);
                }
            });
            // Walks the sorted list and keeps only the first post of each name-and-code pair, so
            // each country appears once at its highest position. A post with no name or code never
            // matches, so each such post is kept with count 0, and the sort has already placed it
            // after every country. Example: posts US, FR, US and one with no country get counts 2,
            // 1, 2 and 0. The sort gives US, US, FR, none, and this loop keeps US(2), FR(1),
            // none(0).
            final List<Posts> finalRankedCountries = new ArrayList<Posts>();
            for (int i = 0; i < rankedCountries.size(); i++) {
                boolean isFound = false;

                for (int j = 0; j < finalRankedCountries.size(); j++) {
                    if (rankedCountries.get(i).getCountry_name() != null
                            && rankedCountries.get(i).getCountry_code() != null) {
                        if (rankedCountries.get(i).getCountry_name().equalsIgnoreCase(finalRankedCountries.get(j).getCountry_name())
                                && rankedCountries.get(i).getCountry_code().equalsIgnoreCase(finalRankedCountries.get(j).getCountry_code())) {
                            isFound = true;
                            break;
                        }

                    }
                }
                if (!isFound) {
                    finalRankedCountries.add(rankedCountries.get(i));
                }
            }

            for (int i = 0; i < finalRankedCountries.size(); i++) {
                System.out.println(finalRankedCountries.get(i).getCountry_code() + "====" +
                        finalRankedCountries.get(i).getCountry_name() + "====" +
                        finalRankedCountries.get(i).getCount());
            }
            // Slots are filled in rank order, and the method returns at the first slot with no
            // entry. With three entries, slots four and five keep their earlier text, images and
            // names. In the example above, slot 3 gets the post with no country, showing 0 and a
            // null name.
            if (finalRankedCountries.size() < 1) {
                return;
            }
            ParseFile c1File = finalRankedCountries.get(0).getCountryImage();
            if (c1File != null) {
                // The flag image downloads in the background. On success the bytes are decoded and
                // set on the slot's image view; on error the view keeps whatever it showed before.
                c1File.getDataInBackground(new GetDataCallback() {
                    @Override
                    public void done(byte[] data, ParseException e) {
                        if (e == null) {
                            Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
                            c1Img.setImageBitmap(bmp);
                        }
                    }
                });
            }
            c1No.setText("" + finalRankedCountries.get(0).getCount());
            // This name is what the first country row copies into countryFilter when clicked.
            firstCountry = finalRankedCountries.get(0).getCountry_name();
            if (finalRankedCountries.size() < 2) {
                return;
            }
            // Slots two to five repeat the slot-one steps for the next entry in the ranked list.
            ParseFile c2File = finalRankedCountries.get(1).getCountryImage();
            if (c2File != null) {
                c2File.getDataInBackground(new GetDataCallback() {
                    @Override
                    public void done(byte[] data, ParseException e) {
                        if (e == null) {
                            Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
                            c2Img.setImageBitmap(bmp);
                        }
                    }
                });
            }
            c2No.setText("" + finalRankedCountries.get(1).getCount());
            secondCountry = finalRankedCountries.get(1).getCountry_name();
            if (finalRankedCountries.size() < 3) {
                return;
            }
            ParseFile c3File = finalRankedCountries.get(2).getCountryImage();
            if (c3File != null) {
                c3File.getDataInBackground(new GetDataCallback() {
                    @Override
                    public void done(byte[] data, ParseException e) {
                        if (e == null) {
                            Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
                            c3Img.setImageBitmap(bmp);
                        }
                    }
                });
            }
            c3No.setText("" + finalRankedCountries.get(2).getCount());
            thirdCountry = finalRankedCountries.get(2).getCountry_name();
            if (finalRankedCountries.size() < 4) {
                return;
            }
            ParseFile c4File = finalRankedCountries.get(3).getCountryImage();

            if (c4File != null) {
                c4File.getDataInBackground(new GetDataCallback() {
                    @Override
                    public void done(byte[] data, ParseException e) {
                        if (e == null) {
                            Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
                            c4Img.setImageBitmap(bmp);
                        }
                    }
                });
            }
            c4No.setText("" + finalRankedCountries.get(3).getCount());
            fourthCountry = finalRankedCountries.get(3).getCountry_name();
            if (finalRankedCountries.size() < 5) {
                return;
            }
            ParseFile c5File = finalRankedCountries.get(4).getCountryImage();

            if (c5File != null) {
                c5File.getDataInBackground(new GetDataCallback() {
                    @Override
                    public void done(byte[] data, ParseException e) {
                        if (e == null) {
                            Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
                            c5Img.setImageBitmap(bmp);
                        }
                    }
                });
            }
            c5No.setText("" + finalRankedCountries.get(4).getCount());
            fifthCountry = finalRankedCountries.get(4).getCountry_name();
        }

        @Subscribe
        public void refreshData(RefreshPosts refresh) {
            // Reloads only this fragment's own section. The filter fields and markers are left as
            // they are, while the list rebuilt at the end of the fetch holds every fetched post.
            switch (getArguments().getInt(ARG_SECTION_NUMBER)) {
                case 1:
                    allPostsList = new ArrayList<Posts>();
                    fetchAllPosts();
                    break;
                case 2:
                    myPostsList = new ArrayList<Posts>();
                    fetchMyPosts();
                    break;
            }
        }

        /**
         * Attaches an empty list wrapped in the ad adapter, so the ListView has an adapter before
         * the first page arrives. The fetch then adds to this same list object and rebuilds the
         * adapters over it.
         */
        private void initMyPostsRecyclerView() {
            myPostsList = new ArrayList<Posts>();
            adapter = new ListViewAdapter(getActivity(), R.layout.post_card, myPostsList, MY);
            mAdAdapter = new MoPubAdAdapter(getActivity(), adapter, adPositioning);
            mAdAdapter.registerAdRenderer(adRenderer);
            postsRecyclerView.setAdapter(mAdAdapter);
            fetchMyPosts();
        }

        /**
         * Same setup for the all-posts list, whose load continues into likes and country ranking.
         */
        private void initAllPostsRecyclerView() {
            allPostsList = new ArrayList<Posts>();
            adapter = new ListViewAdapter(getActivity(), R.layout.post_card, allPostsList, ALL);
            mAdAdapter = new MoPubAdAdapter(getActivity(), adapter, adPositioning);
            mAdAdapter.registerAdRenderer(adRenderer);
            postsRecyclerView.setAdapter(mAdAdapter);
            fetchAllPosts();
        }

        private void updateUserIdInMyPosts() {
            // Starts a chain separate from the post loads, with its own offset and collection
            // list, so both can run at once without sharing paging state.
            userPostsSkip = 0;
            updateUserPosts = new ArrayList<Posts>();
            ParseQuery<Posts> parseQuery = ParseQuery.getQuery(Posts.class);
            parseQuery.setLimit(1000);
            parseQuery.whereEqualTo("userId", deviceId);
            parseQuery.orderByDescending("createdAt");
            // Matches posts whose userId is this device's ID, newest first, 1000 per page.
            parseQuery.findInBackground(getAllAndUpdateUserIdInMyObjects());
        }

        // Pages through this device's posts and links those without a user to the current user
        private FindCallback getAllAndUpdateUserIdInMyObjects() {
            return new FindCallback<Posts>() {
                @Override
                public void done(List<Posts> objects, ParseException e) {
                    if (e == null) {
                        for (Posts posts :
                                objects) {
                        }
                        // Each page is added before the size check, so the final list holds every
                        // page in query order.
                        updateUserPosts.addAll(objects);
                        int limit = 1000;
                        // A full page means more may follow, so the next page is requested at the
                        // next offset. If the device has exactly 1000 posts, a second query at
                        // offset 1000 returns nothing and leads to the linking step.
                        if (objects.size() == limit) {
                            userPostsSkip = userPostsSkip + limit;
                            ParseQuery<Posts> query = ParseQuery.getQuery(Posts.class);
                            query.setSkip(userPostsSkip);
                            query.setLimit(limit);
                            query.whereEqualTo("userId", deviceId);
                            query.orderByDescending("createdAt");
                            query.findInBackground(getAllAndUpdateUserIdInMyObjects());
                        } else {
                            System.out.println("==size user=" + updateUserPosts.size());
                            // Only posts with no user pointer are given the current user. Each
                            // post is saved on its own and the outcome is only printed, so a
                            // failed save leaves that post unlinked until a later pass.
                            for (int i = 0; i < updateUserPosts.size(); i++) {
                                if (updateUserPosts.get(i).getUser() == null) {
                                    updateUserPosts.get(i).put("user", ParseUser.getCurrentUser());
                                    updateUserPosts.get(i).saveInBackground(new SaveCallback() {
                                        @Override
                                        public void done(ParseException e) {
                                            if (e == null) {
                                                System.out.println("==user saving===");
                                            } else {
                                                System.out.println("==user saving error===" + e.getMessage());
                                            }
                                        }
                                    });
                                }
                            }
                        }
                    }
                }
            };
        }

        private void fetchMyPosts() {
            // Shows the spinner and restarts paging at offset 0. myPostsList must already be the
            // list this load should fill, because getAllMyObjects captures it.
            swipeRefreshLayout.setRefreshing(true);
            skip = 0;
            ParseQuery<Posts> parseQuery = ParseQuery.getQuery(Posts.class);
            parseQuery.setLimit(1000);
            parseQuery.whereEqualTo("userId", deviceId);
            parseQuery.orderByDescending("createdAt");
            parseQuery.findInBackground(getAllMyObjects());
        }

        private FindCallback getAllMyObjects() {
            // Captures the list that was current when this page was requested.
            final List<Posts> fetchList = myPostsList;
            return new FindCallback<Posts>() {
                @Override
                public void done(List<Posts> objects, ParseException e) {
                    // A refresh or event that replaced myPostsList after this query started makes
                    // this callback stop, so its page never reaches the newer list and its chain
                    // ends here.
                    if (fetchList != myPostsList) {
                        return;
                    }
                    if (e == null) {
                        for (Posts item :
                                objects) {
                            // Pinning keeps a copy of each post in the Parse local datastore; the
                            // empty callback ignores the outcome.
                            item.pinInBackground(new SaveCallback() {
                                @Override
                                public void done(ParseException e) {

                                }
                            });
                        }
                        myPostsList.addAll(objects);
                        int limit = 1000;
                        // A full page of 1000 continues the chain. Any shorter page, including an
                        // empty one, ends it.
                        if (objects.size() == limit) {
                            swipeRefreshLayout.setRefreshing(true);
                            skip = skip + limit;
                            ParseQuery<Posts> query = ParseQuery.getQuery(Posts.class);
                            query.setSkip(skip);
                            query.setLimit(limit);
                            query.whereEqualTo("userId", deviceId);
                            query.orderByDescending("createdAt");
                            query.findInBackground(getAllMyObjects());
                        } else {
                            // The destroyed adapter is the one attached to the ListView. The new
                            // one wraps a fresh ListViewAdapter over the complete list and
                            // requests ads again.
                            adapter = new ListViewAdapter(getActivity(), R.layout.post_card, myPostsList, MY);
                            mAdAdapter.destroy();
                            mAdAdapter = new MoPubAdAdapter(getActivity(), adapter, adPositioning);
                            mAdAdapter.registerAdRenderer(adRenderer);
                            postsRecyclerView.setAdapter(mAdAdapter);
                            mAdAdapter.loadAds(MY_AD_UNIT_ID, myRequestParameters);
                            // The "no posts" text is shown only when the finished load returned
                            // nothing.
                            if (myPostsList.size() > 0) {
                                noPostsTxt.setVisibility(View.GONE);
                            } else {
                                noPostsTxt.setVisibility(View.VISIBLE);
                            }
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    } else {
                        // A query error stops the spinner and shows the Parse message. The pages
                        // already added stay in myPostsList, but no adapter rebuild happens for
                        // them.
                        swipeRefreshLayout.setRefreshing(false);
                        Snackbar.make(swipeRefreshLayout, e.getMessage(), Snackbar.LENGTH_LONG).show();
                    }
                }
            };
        }


        private void fetchAllPosts() {
            // Starts the all-posts chain at offset 0 with the spinner on; allPostsList must
            // already be the list to fill.
            swipeRefreshLayout.setRefreshing(true);
            skip = 0;
            ParseQuery<Posts> parseQuery = ParseQuery.getQuery(Posts.class);
            parseQuery.setLimit(1000);
            // Posts whose packageNo is 0 are excluded, and the most recently updated posts come
            // first.
            parseQuery.whereNotEqualTo("packageNo", 0);
            parseQuery.orderByDescending("updatedAt");
            parseQuery.findInBackground(getAllObjects());
        }

        private FindCallback getAllObjects() {
            // Captures the list current at request time, so a replaced allPostsList makes later
            // pages of this chain stop.
            final List<Posts> fetchList = allPostsList;
            return new FindCallback<Posts>() {
                @Override
                public void done(List<Posts> objects, ParseException e) {
                    if (fetchList != allPostsList) {
                        return;
                    }
                    if (e == null) {
                        for (Posts item :
                                objects) {
                            item.pinInBackground(new SaveCallback() {
                                @Override
                                public void done(ParseException e) {

                                }
                            });
                        }
                        // Each page is pinned locally and appended before deciding whether to read
                        // the next page.
                        allPostsList.addAll(objects);
                        int limit = 1000;
                        if (objects.size() == limit) {
                            swipeRefreshLayout.setRefreshing(true);
                            skip = skip + limit;
                            ParseQuery<Posts> query = ParseQuery.getQuery(Posts.class);
                            query.setSkip(skip);
                            query.setLimit(limit);
                            query.whereNotEqualTo("packageNo", 0);
                            query.orderByDescending("updatedAt");
                            query.findInBackground(getAllObjects());
                        } else {
                            // Likes load only after every page of posts is in, because matching
                            // them needs the full post list.
                            fetchAllPostLikes();
                        }
                    } else {
                        swipeRefreshLayout.setRefreshing(false);
                        Snackbar.make(swipeRefreshLayout, e.getMessage(), Snackbar.LENGTH_LONG).show();
                    }
                }
            };
        }

        private void fetchAllPostLikes() {
            // A new likes list is made on each run, so likes from an earlier load are never
            // matched again. Reusing skip works because the post chain has already ended when this
            // runs.
            allLikes = new ArrayList<PostLikes>();
            swipeRefreshLayout.setRefreshing(true);
            skip = 0;
            ParseQuery<PostLikes> parseQuery = ParseQuery.getQuery(PostLikes.class);
            parseQuery.setLimit(1000);
            // Reads every like with no condition, 1000 per page, in the same chained way as the
            // posts.
            parseQuery.findInBackground(getAllLikesObjects());
        }

        private FindCallback getAllLikesObjects() {
            return new FindCallback<PostLikes>() {
                @Override
                public void done(List<PostLikes> objects, ParseException e) {
                    if (e == null) {
                        allLikes.addAll(objects);
                        int limit = 1000;
                        if (objects.size() == limit) {
                            swipeRefreshLayout.setRefreshing(true);
                            skip = skip + limit;
                            ParseQuery<PostLikes> query = ParseQuery.getQuery(PostLikes.class);
                            query.setSkip(skip);
                            query.setLimit(limit);
                            query.findInBackground(getAllLikesObjects());
                        } else {
                            // Each like is compared with every post by object id, ignoring case. A
                            // post matched by several likes gets setPostLikes once per like, in
                            // allLikes order.
                            if (allLikes != null && allLikes.size() > 0) {
                                for (int i = 0; i < allLikes.size(); i++) {
                                    for (int j = 0; j < allPostsList.size(); j++) {
                                        if (allLikes.get(i).getPostId().getObjectId().equalsIgnoreCase(allPostsList.get(j).getObjectId())) {
                                            allPostsList.get(j).setPostLikes(allLikes.get(i));
                                        }
                                    }
                                }
                            }
                            // Rebuilds the list from the unfiltered allPostsList, so any package
                            // or country filter chosen before the reload is not applied to it.
                            adapter = new ListViewAdapter(getActivity(), R.layout.post_card, allPostsList, ALL);
                            mAdAdapter.destroy();
                            mAdAdapter = new MoPubAdAdapter(getActivity(), adapter, adPositioning);
                            mAdAdapter.registerAdRenderer(adRenderer);
                            postsRecyclerView.setAdapter(mAdAdapter);
                            mAdAdapter.loadAds(MY_AD_UNIT_ID, myRequestParameters);
                            if (allPostsList.size() > 0) {
                                noPostsTxt.setVisibility(View.GONE);
                            } else {
                                noPostsTxt.setVisibility(View.VISIBLE);
                            }
                            swipeRefreshLayout.setRefreshing(false);
                            // Ranking runs last, after the list is shown, and uses counts across
                            // all fetched posts.
                            calculateCountryRanks();
                        }
                    } else {
                        // A likes query error stops the spinner and shows the Parse message; the
                        // post list and country ranks are then left unbuilt for this load.
                        swipeRefreshLayout.setRefreshing(false);
                        Snackbar.make(swipeRefreshLayout, e.getMessage(), Snackbar.LENGTH_LONG).show();
                    }
                }
            };
        }

        @Override
        public void onClick(View v) {
            // Each package button sets filter and each country row sets countryFilter.
            // showFilteredList then rebuilds from the fetched list, and the chosen marker is
            // shown. The other filter keeps its value, so both apply together.
            switch (v.getId()) {
                case R.id.all_btn:
                    filter = "all";
                    showFilteredList();
                    resetViews();
                    allView.setVisibility(View.VISIBLE);
                    break;
                case R.id.vip_btn:
                    filter = "vip";
                    showFilteredList();
                    resetViews();
                    vipView.setVisibility(View.VISIBLE);
                    break;
                case R.id.gold_btn:
                    filter = "gold";
                    showFilteredList();
                    resetViews();
                    goldView.setVisibility(View.VISIBLE);
                    break;
                case R.id.silver_btn:
                    filter = "silver";
                    showFilteredList();
                    resetViews();
                    silverView.setVisibility(View.VISIBLE);
                    break;
                case R.id.free_btn:
                    filter = "free";
                    showFilteredList();
                    resetViews();
                    normalView.setVisibility(View.VISIBLE);
                    break;
                case R.id.all_countries:
                    countryFilter = "all";
                    showFilteredList();
                    resetCountriesViews();
                    allCView.setVisibility(View.VISIBLE);
                    break;
                case R.id.first_country:
                    // Copies the slot's name at click time. Before ranking has run, this is the
                    // empty starting value.
                    countryFilter = firstCountry;
                    showFilteredList();
                    resetCountriesViews();
                    c1View.setVisibility(View.VISIBLE);
                    break;
                case R.id.second_country:
                    countryFilter = secondCountry;
                    showFilteredList();
                    resetCountriesViews();
                    c2View.setVisibility(View.VISIBLE);
                    break;
                case R.id.third_country:
                    countryFilter = thirdCountry;
                    showFilteredList();
                    resetCountriesViews();
                    c3View.setVisibility(View.VISIBLE);
                    break;
                case R.id.fourth_country:
                    countryFilter = fourthCountry;
                    showFilteredList();
                    resetCountriesViews();
                    c4View.setVisibility(View.VISIBLE);
                    break;
                case R.id.fifth_country:
                    countryFilter = fifthCountry;
                    showFilteredList();
                    resetCountriesViews();
                    c5View.setVisibility(View.VISIBLE);
                    break;
            }
        }

        private void resetViews() {
            // INVISIBLE rather than GONE keeps each marker's space, so the button row does not
            // shift when the selection changes.
            allView.setVisibility(View.INVISIBLE);
            vipView.setVisibility(View.INVISIBLE);
            goldView.setVisibility(View.INVISIBLE);
            silverView.setVisibility(View.INVISIBLE);
            normalView.setVisibility(View.INVISIBLE);
        }

        private void resetCountriesViews() {
            // Hides every country marker; the caller then shows the selected one.
            allCView.setVisibility(View.INVISIBLE);
            c1View.setVisibility(View.INVISIBLE);
            c2View.setVisibility(View.INVISIBLE);
            c3View.setVisibility(View.INVISIBLE);
            c4View.setVisibility(View.INVISIBLE);
            c5View.setVisibility(View.INVISIBLE);
        }

        private void showFilteredList() {
            // Builds a new list from the posts already fetched, without querying again. Section 1
            // applies the package filter and then the country filter, while section 2 applies only
            // the package filter.
            switch (getArguments().getInt(ARG_SECTION_NUMBER)) {

                case 1:
                    List<Posts> filterList = new ArrayList<Posts>();
                    for (int i = 0; i < allPostsList.size(); i++) {
                        // "vip", "gold", "silver" and "free" select packageNo 4, 3, 2 and 1; any
                        // other filter value selects no post.
                        if (filter.equalsIgnoreCase("all")) {
                            filterList.add(allPostsList.get(i));
                        } else if (filter.equalsIgnoreCase("vip")) {
                            if (allPostsList.get(i).getPackageNo() == 4) {
                                filterList.add(allPostsList.get(i));
                            }
                        } else if (filter.equalsIgnoreCase("gold")) {
                            if (allPostsList.get(i).getPackageNo() == 3) {
                                filterList.add(allPostsList.get(i));
                            }
                        } else if (filter.equalsIgnoreCase("silver")) {
                            if (allPostsList.get(i).getPackageNo() == 2) {
                                filterList.add(allPostsList.get(i));
                            }
                        } else if (filter.equalsIgnoreCase("free")) {
                            if (allPostsList.get(i).getPackageNo() == 1) {
                                filterList.add(allPostsList.get(i));
                            }
                        }
                    }
                    List<Posts> moreFilterList = new ArrayList<Posts>();
                    if (countryFilter == null) {
                        // A slot filled by a post without a country name matches no post.
                        countryFilter = "";
                    }
                    for (int i = 0; i < filterList.size(); i++) {
                        // countryFilter is checked against the slot names in order one to five,
                        // and the first equal name decides. The post's own name must then equal
                        // that slot name, ignoring case, so a post without a name is never kept.
                        // If countryFilter equals no slot name, for example after a reload
                        // re-ranked the slots, the list comes out empty. Example: "gold" with
                        // "France" keeps posts of packageNo 3 named France in any case.
                        if (countryFilter.equalsIgnoreCase("all")) {
                            moreFilterList.add(filterList.get(i));
                        } else if (countryFilter.equalsIgnoreCase(firstCountry)) {
                            if (filterList.get(i).getCountry_name() != null) {
                                if (filterList.get(i).getCountry_name().equalsIgnoreCase(firstCountry)) {
                                    moreFilterList.add(filterList.get(i));
                                }
                            }
                        } else if (countryFilter.equalsIgnoreCase(secondCountry)) {
                            if (filterList.get(i).getCountry_name() != null) {
                                if (filterList.get(i).getCountry_name().equalsIgnoreCase(secondCountry)) {
                                    moreFilterList.add(filterList.get(i));
                                }
                            }
                        } else if (countryFilter.equalsIgnoreCase(thirdCountry)) {
                            if (filterList.get(i).getCountry_name() != null) {
                                if (filterList.get(i).getCountry_name().equalsIgnoreCase(thirdCountry)) {
                                    moreFilterList.add(filterList.get(i));
                                }
                            }
                        } else if (countryFilter.equalsIgnoreCase(fourthCountry)) {
                            if (filterList.get(i).getCountry_name() != null) {
                                if (filterList.get(i).getCountry_name().equalsIgnoreCase(fourthCountry)) {
                                    moreFilterList.add(filterList.get(i));
                                }
                            }
                        } else if (countryFilter.equalsIgnoreCase(fifthCountry)) {
                            if (filterList.get(i).getCountry_name() != null) {
                                if (filterList.get(i).getCountry_name().equalsIgnoreCase(fifthCountry)) {
                                    moreFilterList.add(filterList.get(i));
                                }
                            }
                        }
                    }
                    // The filtered list gets its own adapter pair. The old ad adapter is destroyed
                    // first, and ads are requested again for the new one.
                    adapter = new ListViewAdapter(getActivity(), R.layout.post_card, moreFilterList, ALL);
                    mAdAdapter.destroy();
                    mAdAdapter = new MoPubAdAdapter(getActivity(), adapter, adPositioning);
                    mAdAdapter.registerAdRenderer(adRenderer);
                    postsRecyclerView.setAdapter(mAdAdapter);
                    mAdAdapter.loadAds(MY_AD_UNIT_ID, myRequestParameters);
                    break;
                case 2:
                    // The my-posts tab filters by package only, with the same number mapping as
                    // section 1.
                    List<Posts> filterListMy = new ArrayList<Posts>();
                    for (int i = 0; i < myPostsList.size(); i++) {
                        if (filter.equalsIgnoreCase("all")) {
                            filterListMy.add(myPostsList.get(i));
                        } else if (filter.equalsIgnoreCase("vip")) {
                            if (myPostsList.get(i).getPackageNo() == 4) {
                                filterListMy.add(myPostsList.get(i));
                            }
                        } else if (filter.equalsIgnoreCase("gold")) {
                            if (myPostsList.get(i).getPackageNo() == 3) {
                                filterListMy.add(myPostsList.get(i));
                            }
                        } else if (filter.equalsIgnoreCase("silver")) {
                            if (myPostsList.get(i).getPackageNo() == 2) {
                                filterListMy.add(myPostsList.get(i));
                            }
                        } else if (filter.equalsIgnoreCase("free")) {
                            if (myPostsList.get(i).getPackageNo() == 1) {
                                filterListMy.add(myPostsList.get(i));
                            }
                        }
                    }
                    // Rebuilt with MY as the last argument, so the filtered view keeps the
                    // my-posts form of the list.
                    adapter = new ListViewAdapter(getActivity(), R.layout.post_card, filterListMy, MY);
                    mAdAdapter.destroy();
                    mAdAdapter = new MoPubAdAdapter(getActivity(), adapter, adPositioning);
                    mAdAdapter.registerAdRenderer(adRenderer);
                    postsRecyclerView.setAdapter(mAdAdapter);
                    mAdAdapter.loadAds(MY_AD_UNIT_ID, myRequestParameters);
                    break;
            }
        }
    }

}
