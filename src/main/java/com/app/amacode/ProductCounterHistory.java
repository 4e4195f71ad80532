/*
 * Builds the screen in onCreate, reads the deal id from the launching intent and at once runs one
 * Parse query for the UsersDealsClicks rows whose DealId pointer matches that id. The query's
 * result list goes straight into ProductCounterRecordAdapter on the list view. A progress dialog
 * covers the wait and is dismissed in the callback on both success and failure. Without a
 * connection no query is made, a toast is shown and the list stays empty.
 */
package com.app.amacode;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.Toast;

import com.app.amacode.adapters.ProductCounterRecordAdapter;
import com.app.amacode.models.Deal;
import com.app.amacode.models.UsersDealsClicks;
import com.app.amacode.utilities.NetworkUtility;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.List;

/**
 * A deal's tap record: the users who tapped the deal given in the extra "deal" (a Deals objectId),
 * most taps first.
 */
public class ProductCounterHistory extends AppCompatActivity {

    private ListView listView;
    /**
     * Not cancelable, so the user can't dismiss it mid-query; only the query callback closes it.
     */
    private ProgressDialog progressDialog;
    private String dealId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_counter_history);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        listView = findViewById(R.id.list);

        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("loading...");

        // The activity must be started with an extras bundle, because getExtras() returning null
        // would throw here; a missing "deal" key leaves dealId null for the query.
        dealId = getIntent().getExtras().getString("deal");

        getTapRecord();
    }

    private void getTapRecord() {
        if (NetworkUtility.isNetworkAvailable(this)) {
            progressDialog.show();
            ParseQuery<UsersDealsClicks> query = ParseQuery.getQuery(UsersDealsClicks.class);
            // DealId is a pointer column, so the id is wrapped in an unfetched Deal object instead
            // of being compared as a plain string.
            query.whereEqualTo("DealId", ParseObject.createWithoutData(Deal.class, dealId));
            // Fetches each row's UserId user object in the same request, so the adapter can read
            // user fields without a further query.
            query.include("UserId");
            // Rows are ordered by noOfTaps before they reach the adapter, which receives them in
            // that order.
            query.addDescendingOrder("noOfTaps");
            query.findInBackground(new FindCallback<UsersDealsClicks>() {
                @Override
                public void done(List<UsersDealsClicks> list, ParseException e) {
                    // Dismissed before the error check, so the dialog never stays up after a
                    // failed query.
                    progressDialog.dismiss();
                    if (e == null) {
                        listView.setAdapter(new ProductCounterRecordAdapter(ProductCounterHistory.this,
                                R.layout.counter_hsitory_items, list));
                    } else {
                        Toast.makeText(ProductCounterHistory.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else {
            Toast.makeText(this, "Unable to connect to internet.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
