/*
 * Sells VIP Code minutes as a consumable in-app product and adds them to this device's
 * UsersPointsVIPCode row on Parse. A tap starts the purchase flow, and the purchase listener
 * passes a matching or already-owned purchase to consumeAsync. Only a successful consume calls
 * addMinutes, which finds the row by device id, adds MINUTES_PER_PURCHASE and saves it. The
 * starting count comes from the min extra of the launching intent. The shown count changes only
 * after a successful save.
 */
package com.app.amacode;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.app.InAppHelper.IabHelper;
import com.app.InAppHelper.IabResult;
import com.app.InAppHelper.Purchase;
import com.app.amacode.models.UsersPointsVIPCode;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseQuery;
import com.parse.SaveCallback;

import java.util.List;

/**
 * Shows the VIP Code daily minutes and buys 2 more through in-app billing.
 */
public class BuyMinutesActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = "InAppBilling";
    /**
     * The only product this screen handles; a purchase of any other SKU is neither consumed nor
     * credited.
     */
    private static final String MINUTES_SKU = "com.app.amacode.minutes";
    /**
     * Request code given to launchPurchaseFlow for the billing screen's activity result.
     */
    private static final int RC_REQUEST = 10001;
    private static final int MINUTES_PER_PURCHASE = 2;

    private TextView minutesTV;
    private IabHelper iabHelper;
    private ProgressDialog progressDialog;

    //Consume the bought minutes
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);
            if (iabHelper == null) return;
            // Credits only after the consume succeeds. A failed consume adds nothing, and the
            // purchase stays owned until the already-owned branch below consumes it on a later
            // attempt.
            if (result.isSuccess())
                addMinutes();
        }
    };

    //Let us know purchase is completed or not
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);
            if (iabHelper == null) return;
            // On failure nothing is credited, unless the store reports this minutes item as
            // already owned. In that case it is consumed now, so the owed minutes are added and
            // the item can be bought again.
            if (result.isFailure()) {
                // 7: item already owned
                if (result.getResponse() == 7 && purchase != null && purchase.getSku().equals(MINUTES_SKU))
                    iabHelper.consumeAsync(purchase, mConsumeFinishedListener);
                return;
            }
            // Only the minutes SKU is consumed, and so credited through the consume listener.
            if (purchase.getSku().equals(MINUTES_SKU))
                iabHelper.consumeAsync(purchase, mConsumeFinishedListener);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_minutes);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        minutesTV = findViewById(R.id.minutes_tv);
        Button buyMinutes = findViewById(R.id.buy_minutes);
        buyMinutes.setOnClickListener(this);

        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.vip_loading));

        // Shows the count the launching screen passed as min, or 0 when the extra is absent; this
        // screen does not fetch it from Parse.
        minutesTV.setText(getString(R.string.vip_minutes_value, getIntent().getIntExtra("min", 0)));

        iabHelper = new IabHelper(this, "YOUR_BASE64_ENCODED_PUBLIC_KEY");
        // Setup runs asynchronously and its result is only logged; nothing here waits for it.
        iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                Log.d(TAG, "In app billing setup finished. " + result);
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.buy_minutes) {
            try {
                // The empty string is the developer payload; any exception from starting the flow
                // ends in the error dialog.
                iabHelper.launchPurchaseFlow(this, MINUTES_SKU, RC_REQUEST, mPurchaseFinishedListener, "");
            } catch (Exception e) {
                complain("Error launching purchase flow. Another async operation in progress.");
            }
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

    //Add the bought minutes to this device's VIP Code row
    private void addMinutes() {
        // The dialog stays up across both the query and the save, and each path through the
        // callbacks dismisses it exactly once.
        progressDialog.show();
        ParseQuery<UsersPointsVIPCode> query = ParseQuery.getQuery(UsersPointsVIPCode.class);
        // The row is matched by device id, not by the Parse user, so the minutes belong to the
        // device.
        query.whereEqualTo("androidDeviceId", Utilities.generateDeviceId(this));
        query.findInBackground(new FindCallback<UsersPointsVIPCode>() {
            @Override
            public void done(List<UsersPointsVIPCode> objects, ParseException e) {
                if (e == null && objects != null && objects.size() > 0) {
                    // If several rows share the device id, only the first one returned is updated.
                    final UsersPointsVIPCode row = objects.get(0);
                    // Read, add, write on the client: with 5 minutes stored, the row is saved with
                    // 7.
                    row.put("minutes", row.getMinutes() + MINUTES_PER_PURCHASE);
                    row.saveInBackground(new SaveCallback() {
                        @Override
                        public void done(ParseException e) {
                            progressDialog.dismiss();
                            if (e == null)
                                minutesTV.setText(getString(R.string.vip_minutes_value, row.getMinutes()));
                            else
                                complain("Could not save the minutes. " + e.getMessage());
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
