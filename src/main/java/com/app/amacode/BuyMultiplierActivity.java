/*
 * Sells VIP Code score multipliers as four consumable in-app products and records the one bought
 * on this device's UsersPointsVIPCode row. onCreate builds the product list, marks which levels
 * are owned from the mux extra, and shows them through MultiplierListAdapter. doPurchase starts a
 * purchase for a row position. A purchase of a listed SKU is consumed, and only a successful
 * consume saves that product's value and level to Parse; after the save, markPurchased redraws the
 * list. The listeners, the adapter and doPurchase all read the same multipliers list, so it must
 * be built before any purchase starts.
 */
package com.app.amacode;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.widget.ListView;

import com.app.InAppHelper.IabHelper;
import com.app.InAppHelper.IabResult;
import com.app.InAppHelper.Purchase;
import com.app.amacode.adapters.MultiplierListAdapter;
import com.app.amacode.models.MultiplierInAppDataObject;
import com.app.amacode.models.UsersPointsVIPCode;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseQuery;
import com.parse.SaveCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the VIP Code multipliers (x2 to x5) and buys the next one through in-app billing.
 */
public class BuyMultiplierActivity extends AppCompatActivity {

    private static final String TAG = "InAppBilling";
    /**
     * Base of the SKUs; each product appends its level, giving multiplier1 to multiplier4.
     */
    private static final String MULTIPLIER_SKU = "com.app.amacode.multiplier";
    private static final int RC_REQUEST = 10001;

    /**
     * Built once in onCreate and never replaced; findBySku, markPurchased and doPurchase all read
     * it.
     */
    private List<MultiplierInAppDataObject> multipliers;
    private MultiplierListAdapter adapter;
    private IabHelper iabHelper;
    private ProgressDialog progressDialog;

    //Consume the bought multiplier
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);
            if (iabHelper == null) return;
            if (result.isSuccess()) {
                // Maps the consumed purchase back to its list entry; findBySku returns null for a
                // SKU not in the list, and then nothing is saved.
                MultiplierInAppDataObject item = findBySku(purchase.getSku());
                if (item != null)
                    saveMultiplier(item);
            }
        }
    };

    //Let us know purchase is completed or not
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);
            if (iabHelper == null) return;
            // On failure nothing is saved, unless the store reports one of the listed products as
            // already owned. In that case it is consumed now, so the level is recorded and the
            // item can be bought again.
            if (result.isFailure()) {
                // 7: item already owned
                if (result.getResponse() == 7 && purchase != null && findBySku(purchase.getSku()) != null)
                    iabHelper.consumeAsync(purchase, mConsumeFinishedListener);
                return;
            }
            // Only SKUs found in the list are consumed.
            if (findBySku(purchase.getSku()) != null)
                iabHelper.consumeAsync(purchase, mConsumeFinishedListener);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_multiplier);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.vip_loading));

        multipliers = new ArrayList<>();
        // Level xNo from 1 to 4 sells multiplier value xNo + 1: level 1 is x2 with SKU ending
        // multiplier1, and level 4 is x5 with SKU ending multiplier4.
        for (int xNo = 1; xNo <= 4; xNo++) {
            int value = xNo + 1;
            multipliers.add(new MultiplierInAppDataObject(MULTIPLIER_SKU + xNo, xNo, value,
                    getString(R.string.vip_multiplier_title, value), getString(R.string.vip_multiplier_text, value)));
        }
        adapter = new MultiplierListAdapter(this, this, R.layout.multiplier_list_item, multipliers);
        ListView listView = findViewById(R.id.multiplier_list);
        listView.setAdapter(adapter);
        // mux is the level already owned, or 0 when the extra is absent; with 0 nothing is marked
        // purchased and level 1 is the next one.
        markPurchased(getIntent().getIntExtra("mux", 0));

        iabHelper = new IabHelper(this, "YOUR_BASE64_ENCODED_PUBLIC_KEY");
        iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                Log.d(TAG, "In app billing setup finished. " + result);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * position indexes multipliers, so it must be 0 to 3; the empty string is the developer
     * payload.
     */
    public void doPurchase(int position) {
        try {
            iabHelper.launchPurchaseFlow(this, multipliers.get(position).getInAppID(),
                    RC_REQUEST, mPurchaseFinishedListener, "");
        } catch (Exception e) {
            complain("Error launching purchase flow. Another async operation in progress.");
        }
    }

    /**
     * Linear search by exact SKU; returns null when no entry matches.
     */
    private MultiplierInAppDataObject findBySku(String sku) {
        for (MultiplierInAppDataObject item : multipliers) {
            if (item.getInAppID().equals(sku))
                return item;
        }
        return null;
    }

    /**
     * With mux 2, levels 1 and 2 are marked purchased, level 3 is next to buy and level 4 is
     * neither. The adapter then gets the same list back so it can redraw.
     */
    private void markPurchased(int mux) {
        for (MultiplierInAppDataObject item : multipliers) {
            item.setPurchased(item.getxNo() <= mux);
            item.setNxtPurchased(item.getxNo() == mux + 1);
        }
        adapter.setDataList(multipliers);
    }

    //Save the new multiplier on this device's VIP Code row
    private void saveMultiplier(final MultiplierInAppDataObject item) {
        progressDialog.show();
        ParseQuery<UsersPointsVIPCode> query = ParseQuery.getQuery(UsersPointsVIPCode.class);
        // The row is matched by device id, not by the Parse user, so the multiplier belongs to the
        // device.
        query.whereEqualTo("androidDeviceId", Utilities.generateDeviceId(this));
        query.findInBackground(new FindCallback<UsersPointsVIPCode>() {
            @Override
            public void done(List<UsersPointsVIPCode> objects, ParseException e) {
                if (e == null && objects != null && objects.size() > 0) {
                    UsersPointsVIPCode row = objects.get(0);
                    // multiplier gets the value, for example 3 for level 2, and multiplierPkgNo
                    // gets the level; the level is also what markPurchased takes after the save.
                    row.put("multiplier", item.getValue());
                    row.put("multiplierPkgNo", item.getxNo());
                    row.saveInBackground(new SaveCallback() {
                        @Override
                        public void done(ParseException e) {
                            progressDialog.dismiss();
                            if (e == null)
                                markPurchased(item.getxNo());
                            else
                                complain("Could not save the multiplier. " + e.getMessage());
                        }
                    });
                } else {
                    progressDialog.dismiss();
                    complain("Could not find your VIP Code points.");
                }
            }
        });
    }

    /**
     * Logs the message and shows it in a plain dialog whose single OK button only closes it.
     */
    private void complain(String message) {
        Log.e(TAG, "**** Error: " + message);
        AlertDialog.Builder bld = new AlertDialog.Builder(this);
        bld.setMessage("Error: " + message);
        bld.setNeutralButton("OK", null);
        bld.create().show();
    }
}
