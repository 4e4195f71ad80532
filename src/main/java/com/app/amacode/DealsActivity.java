/*
 * Shows Parse deals as swipeable cards in a ViewPager with a circle indicator under a banner ad.
 * Each onResume resets the list and queries Deal objects by ascending Rank in pages of 1000,
 * chaining another query whenever a page comes back full. After the last page, LongOperation
 * starts image downloads, refreshes the pager and shows or hides the empty-state text.
 * CustomAdapter reads dealList directly, and tapping a card opens DealDetailViewActivity with that
 * deal's object id.
 */
package com.app.amacode;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.app.amacode.adapters.DealsListAdapter;
import com.app.amacode.models.Deal;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.parse.FindCallback;
import com.parse.GetDataCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseQuery;
import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.PageIndicator;

import java.util.ArrayList;
import java.util.List;

public class DealsActivity extends AppCompatActivity
        implements AdapterView.OnItemClickListener, ViewPager.OnPageChangeListener {

    /**
     * Package-private because DealsActivity$$ViewBinder writes this field and noDealsText directly
     * during ButterKnife.bind.
     */
    @Bind(R.id.adView)
    AdView adView;
    /**
     * Replaced by a new list on every fetch, and getAllObjects compares list identity to drop
     * callbacks from an older fetch; the adapter treats null as zero pages.
     */
    private List<Deal> dealList;
    private DealsListAdapter adapter;
    @Bind(R.id.no_deals_txt)
    TextView noDealsText;

    private ProgressDialog progressBar;

    /**
     * Offset of the next page, reset to 0 per fetch and raised by 1000 after each full page.
     */
    private int skip = 0;

    private String deviceID = "";

    private int page = 0;

    private ViewPager pager;
    private PageIndicator indicator;

    private CustomAdapter customAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deals);

        ButterKnife.bind(this);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        progressBar = new ProgressDialog(this);
        progressBar.setMessage("Loading...");
        progressBar.setCancelable(false);

        deviceID = Utilities.generateDeviceId(DealsActivity.this);

        pager = findViewById(R.id.pager);
        customAdapter = new CustomAdapter();
        pager.setAdapter(customAdapter);
        // Keeps up to four pages on each side alive; onPostExecute later raises this to the deal
        // count.
        pager.setOffscreenPageLimit(4);
        pager.addOnPageChangeListener(this);
        pager.setCurrentItem(0);

        indicator = findViewById(R.id.indicator);

        // setViewPager needs the pager to already have its adapter, so this must follow
        // setAdapter.
        indicator.setViewPager(pager);
    }

    /**
     * The three page-change callbacks are required by the interface and do nothing.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }


    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground, so the list is rebuilt from scratch each time.
        fetchAllDeals();
    }

    @Override
    protected void onDestroy() {
        // Dismissing here stops the dialog from outliving its activity's window.
        progressBar.dismiss();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (customAdapter != null) {
            // Because getItemPosition returns POSITION_NONE, this rebuilds every page view.
            customAdapter.notifyDataSetChanged();
        }
    }

    private void fetchAllDeals() {
        progressBar.show();
        skip = 0;
        // A fresh list plus this notify empties the pager at once and makes callbacks from any
        // earlier fetch stale.
        dealList = new ArrayList<>();
        customAdapter.notifyDataSetChanged();
        ParseQuery<Deal> parseQuery = ParseQuery.getQuery(Deal.class);
        parseQuery.setLimit(1000);
        parseQuery.orderByAscending("Rank");
        parseQuery.findInBackground(getAllObjects());
    }

    private FindCallback getAllObjects() {
        // Each callback remembers the list it fills; the chained callback is created while
        // dealList is unchanged, so it shares the same list and the chain continues.
        final List<Deal> fetchList = dealList;
        return new FindCallback<Deal>() {
            @Override
            public void done(List<Deal> objects, ParseException e) {
                if (fetchList != dealList) {
                    return;
                }
                if (e == null) {
                    for (Deal deal : objects) {
                    }
                    dealList.addAll(objects);
                    // Must match the page size set in fetchAllDeals, or the full-page test
                    // misjudges whether more results remain.
                    int limit = 1000;
                    // A full page means there may be more results; fetch the next page
                    if (objects.size() == limit) {
                        progressBar.show();
                        // With 2500 deals: pages of 1000, 1000 and 500 at skips 0, 1000 and 2000;
                        // the short third page goes to the else branch.
                        skip = skip + limit;
                        ParseQuery<Deal> query = ParseQuery.getQuery(Deal.class);
                        query.setSkip(skip);
                        query.orderByAscending("Rank");
                        query.setLimit(limit);
                        query.findInBackground(getAllObjects());
                    } else {
                        // Runs only once, after the final short page.
                        new LongOperation().execute();
                    }
                } else {
                    // On error the pages already added stay in dealList, and LongOperation is not
                    // started.
                    progressBar.dismiss();
                    Toast.makeText(DealsActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        };
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        Intent intent = new Intent(DealsActivity.this, DealDetailViewActivity.class);
        // Position indexes dealList directly, so it must match the list order.
        intent.putExtra("deal", dealList.get(position).getObjectId());
        startActivity(intent);
    }

    private void startWebView(String url) {

        if (!url.startsWith("http://") && !url.startsWith("https://"))
            url = "http://" + url;

        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(browserIntent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow acts as back; everything else goes to the superclass.
        boolean handled = true;

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    /**
     * doInBackground runs on a worker thread; onPostExecute runs on the UI thread.
     */
    private class LongOperation extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            // The loop only starts downloads. Their callbacks run later, so onPostExecute can run
            // before any bitmap is set. Each callback captures its own deal in finalDeal.
            for (int i = 0; i < dealList.size(); i++) {
                final Deal finalDeal = dealList.get(i);
                ParseFile dFile = finalDeal.getDealImage();
                if (dFile != null) {
                    dFile.getDataInBackground(new GetDataCallback() {
                        @Override
                        public void done(byte[] data, com.parse.ParseException e) {
                            if (e == null) {
                                Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
                                // Scales to exactly 300x300 whatever the aspect ratio, with
                                // filtering off, and stores the result on the deal.
                                finalDeal.setBitmap(Bitmap.createScaledBitmap(bmp, 300, 300, false));
                            } else {
                                // A failed download leaves the deal with no bitmap.
                                finalDeal.setBitmap(null);
                            }
                        }
                    });
                }
            }
            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {

            // Rebuilds all pages from the now complete dealList.
            customAdapter.notifyDataSetChanged();
            if (dealList.size() > 0) {
                noDealsText.setVisibility(View.GONE);
                // Keeps every page alive, e.g. 12 deals keeps 12 on each side.
                pager.setOffscreenPageLimit(dealList.size());
            } else
                noDealsText.setVisibility(View.VISIBLE);

            // Dismissed even if image callbacks are still pending.
            progressBar.dismiss();
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }

    /**
     * Page views are created from dealList on demand and rebuilt entirely on each data change.
     */
    public class CustomAdapter extends PagerAdapter {

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Not attached here; it is added to the container once wired up.
            View v = LayoutInflater.from(container.getContext()).inflate(R.layout.deal_card_items_new, container, false);
            CardView cardView = v.findViewById(R.id.card_view);
            ImageView dealImage = v.findViewById(R.id.deal_image);
            TextView counterText = v.findViewById(R.id.counter_value);
            TextView title = v.findViewById(R.id.title);

            final Deal finalDeal;

            // With no deals the card keeps the layout's default text and a blank Deal, so
            // finalDeal is never null.
            Deal deal = new Deal();
            if (dealList != null && dealList.size() > 0) {
                deal = dealList.get(position);
                // Concatenating with "" turns a null title or counter into the text "null".
                title.setText("" + deal.getTitle());
                counterText.setText("" + deal.getCounter());
                ParseFile dFile = deal.getDealImage();
                if (dFile != null) {
                    // Glide loads from the file's URL at 300x300; this is separate from the bitmap
                    // LongOperation stores on the deal.
                    Glide.with(container.getContext())
                            .load(dFile.getUrl())
                            .override(300, 300)
                            .into(dealImage);
                }
            }
            finalDeal = deal;

            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (finalDeal != null) {
                        Intent intent = new Intent(DealsActivity.this, DealDetailViewActivity.class);
                        intent.putExtra("deal", finalDeal.getObjectId());
                        startActivity(intent);
                    }
                }
            });
            container.addView(v);
            return v;
        }

        @Override
        public int getCount() {
            // The page count follows dealList and is 0 before the first fetch.
            return dealList != null ? dealList.size() : 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is its own root view, as returned by instantiateItem.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager discard and recreate every page on each
            // notifyDataSetChanged, so changed list contents always appear.
            return POSITION_NONE;
        }
    }
}
