/*
 * Shows a break-time countdown screen with a banner ad, blocks leaving until the countdown ends,
 * and sells an in-app product that shortens the counter. Each resume builds a fresh billing helper
 * whose setup queries inventory. A product that is owned, just bought or reported as already owned
 * is consumed, and a successful consume calls consumeIt. consumeIt records the purchase in a Parse
 * class against the device's ANDROID_ID. The recorded purchase count times 10 is the number of
 * seconds shown as taken off the counter, and the close button and back navigation work only once
 * the countdown has finished.
 */
package com.app.amacode;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.InAppHelper.IabHelper;
import com.app.InAppHelper.IabResult;
import com.app.InAppHelper.Inventory;
import com.app.InAppHelper.Purchase;
import com.app.amacode.models.BreakTimeSubscription;
import com.app.amacode.utilities.GlobalVariables;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class TimerActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = "InAppBilling";
    // SKU for your subscription
    private static final String SUBSCRIPTION_SKU = "com.app.amacode.timedsubscription";
    private static final int RC_REQUEST = 10001; // arbitrary code, you can assign any number
    private TextView counterValue, haveCounterText;
    private LinearLayout subscriptionLayout;
    private ImageView closeBtn;
    private Button buySubscription;

    private int seconds = 60;
    private AdView mAdView;
    /**
     * Set by the countdown's onFinish; onBackPressed checks it, so back navigation is ignored
     * until then.
     */
    private boolean isTimerFinish = false;
    /**
     * Replaced by a new helper on every onResume; the listeners below call through whichever
     * instance is current.
     */
    private IabHelper iabHelper;
    private ProgressDialog progressDialog;
    /**
     * ANDROID_ID read in onCreate; it is the deviceId value that consumeIt matches and writes in
     * Parse.
     */
    private String deviceId;

    //Load Timer
    public CountDownTimer breakTimeCounter = new CountDownTimer(GlobalVariables.BREAK_TIME, 1000) {

        // Shows only the seconds within the current minute: whole seconds left minus whole minutes
        // times 60, so 75,400 ms gives 75 - 60 = 15 and the label reads 15.
        public void onTick(long millisUntilFinished) {
            counterValue.setText(
                    "" + (TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))));
        }

        public void onFinish() {
            breakTimeCounter.cancel();
            // Unlocks onBackPressed; the close button shown next also goes through onBackPressed,
            // so both ways out open only from here.
            isTimerFinish = true;

            counterValue.setText("0");
            closeBtn.setVisibility(View.VISIBLE);
        }
    };

    //When a Query for inventory finishes
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result,
                                             Inventory inventory) {

            Log.d(TAG, "Query inventory finished.");

            // Is it a failure?
            if (result.isFailure()) {
                Log.d(TAG, "Query inventory failed. " + result);
            } else {
                Log.d(TAG, "Query inventory successful.");
                // An owned subscription is consumed right away
                Purchase upgradeAccount = inventory.getPurchase(SUBSCRIPTION_SKU);
                // Only the subscription SKU is looked for; a failed query or no owned purchase
                // leaves everything unchanged.
                if (upgradeAccount != null && verifyDeveloperPayload(upgradeAccount)) {
                    Log.d(TAG, "We have Subscription. Consuming it.");
                    iabHelper.consumeAsync(inventory.getPurchase(SUBSCRIPTION_SKU), mConsumeFinishedListener);
                    return;
                }
            }
        }
    };
    //Consume the subscription
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished(Purchase purchase, IabResult result) {

            Log.d(TAG, "Consumption finished. PurchaseActivity: " + purchase + ", result: " + result);

            // If we were disposed of in the meantime, quit.
            if (iabHelper == null) return;

            // Only a successful consume records the purchase in Parse; a failed one is just
            // logged.
            if (result.isSuccess()) {
                // successfully consumed, so the subscription is recorded
                Log.d(TAG, "Consumption successful. Provisioning.");
                consumeIt();
            }
            Log.d(TAG, "End consumption flow.");
        }
    };

    //Let us know purchase is completed or not
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            Log.d(TAG, "PurchaseActivity finished: " + result + ", purchase: " + purchase);
            // if we were disposed of in the meantime, quit.
            if (iabHelper == null) return;
            if (result.isFailure()) {
                // 7: item already owned
                if (result.getResponse() == 7) {
                    // An already-owned purchase is consumed so it can be bought again, and that
                    // consume also reaches consumeIt; any other failure returns without a message
                    // to the user.
                    if (purchase != null && purchase.getSku().equalsIgnoreCase(SUBSCRIPTION_SKU)) {
                        iabHelper.consumeAsync(purchase, mConsumeFinishedListener);
                    }
                }
                return;
            }
            if (!verifyDeveloperPayload(purchase)) {
                complain("Error purchasing. Authenticity verification failed.");
            } else {
                Log.d(TAG, "PurchaseActivity successful.");
                if (purchase.getSku().equals(SUBSCRIPTION_SKU)) {
                    Log.d(TAG, "PurchaseActivity is Successful. Starting subscription consumption.");
                    // The thank-you appears before consume finishes; the count in Parse changes
                    // only later, when consume succeeds.
                    alert("Thanks! You have got -10 seconds for the counter.");
                    iabHelper.consumeAsync(purchase, mConsumeFinishedListener);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timer);
        //This is to load the Ads
        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);

        counterValue = findViewById(R.id.counter_value);
        haveCounterText = findViewById(R.id.have_counter_text);
        subscriptionLayout = findViewById(R.id.subscription_layout);
        closeBtn = findViewById(R.id.close_btn);
        buySubscription = findViewById(R.id.buy_subscription);

        deviceId = generateDeviceId(this);
        // Not cancelable, so the user can't dismiss it while consumeIt waits for the Parse query.
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Loading...");

        // Stays hidden until the countdown's onFinish shows it.
        closeBtn.setVisibility(View.INVISIBLE);
        closeBtn.setOnClickListener(this);
        buySubscription.setOnClickListener(this);
        // Started once per creation of the activity; onResume does not restart it.
        breakTimeCounter.start();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mAdView != null) {
            mAdView.destroy();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (mAdView != null) {
            mAdView.resume();
        }

        // Runs on every resume, so each return to the screen creates a new IabHelper and queries
        // inventory again.
        initializeIAB();
        //Reset the time and show the subscription time
        seconds = GlobalVariables.BREAK_TIME;
        if (GlobalVariables.BREAK_TIME_SUBSCRIPTIONS > 0) {
            // Each recorded purchase is worth 10 seconds, so a count of 3 reads You have -30
            // seconds.
            int subscriptionTime = GlobalVariables.BREAK_TIME_SUBSCRIPTIONS * 10;
            String score = "You have -" + subscriptionTime + " seconds for the counter.";
            haveCounterText.setText(score);
        } else {
            haveCounterText.setText(getResources().getString(R.string.score_msg));
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (mAdView != null) {
            mAdView.pause();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buy_subscription:
                String extraData = "";
                try {
                    // The result arrives in mPurchaseFinishedListener; an exception thrown here,
                    // such as while another async billing call is running, shows an error dialog
                    // instead.
                    iabHelper.launchPurchaseFlow(this, SUBSCRIPTION_SKU,
                            RC_REQUEST, mPurchaseFinishedListener, extraData);

                } catch (Exception e) {
                    complain("Error launching purchase flow. Another async operation in progress.");
                }
                break;
            case R.id.close_btn:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back presses, from the hardware key or the close button, are swallowed until the
        // countdown has finished.
        if (isTimerFinish) {
            super.onBackPressed();
        }
    }

    public String generateDeviceId(Context context) {
        // Settings.Secure.ANDROID_ID is what consumeIt uses as the Parse lookup key.
        return Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }


    /*
    * Developer Payload check; every purchase is accepted
    * */
    private boolean verifyDeveloperPayload(Purchase p) {
        p.getDeveloperPayload();
        return true;
    }

    /*
    * Initialize the In-App-Billing
    * */
    private void initializeIAB() {
        String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

        // Setup is asynchronous; inventory is queried only after the setup callback reports
        // success.
        iabHelper = new IabHelper(this, base64EncodedPublicKey);
        iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                Log.i(TAG, "Setup finished.");

                if (!result.isSuccess()) {
                    Log.d(TAG, "In app billing setup failed. " + result);
                } else if (result.isSuccess()) {
                    Log.d(TAG, "In app billing setup Successful. " + result);
                    // IAB is fully set up. Now, let's get an inventory of stuff we own.
                    iabHelper.queryInventoryAsync(mGotInventoryListener);
                }
            }
        });
    }

    private void complain(String message) {
        // Logs at error level, then shows the same text in a dialog prefixed with Error:.
        Log.e(TAG, "**** Consume Error: " + message);
        alert("Error: " + message);
    }

    private void alert(String message) {
        AlertDialog.Builder bld = new AlertDialog.Builder(this);
        bld.setMessage(message);
        // A null listener still lets OK close the dialog, because AlertDialog buttons dismiss it
        // by default.
        bld.setNeutralButton("OK", null);
        bld.create().show();
    }

    //Try to update the existing subscription
    private void consumeIt() {
        progressDialog.show();
        ParseQuery<BreakTimeSubscription> query = ParseQuery.getQuery(BreakTimeSubscription.class);
        // Records are keyed by device, not by user; the user pointer is stored only when someone
        // is logged in.
        query.whereEqualTo("deviceId", deviceId);
        query.findInBackground(new FindCallback<BreakTimeSubscription>() {
            @Override
            public void done(List<BreakTimeSubscription> objects, ParseException e) {
                if (e == null) {
                    if (objects != null && objects.size() > 0) {
                        //Get the existing quantity and increment it
                        for (BreakTimeSubscription item : objects) {
                            int timeSubscription = item.getNoOfSubscriptions();
                            timeSubscription = timeSubscription + 1;
                            Calendar cal = Calendar.getInstance();
                            Date currentDate = cal.getTime();
                            item.put("noOfSubscriptions", timeSubscription);
                            item.put("subscriptionDate", currentDate);
                            if (ParseUser.getCurrentUser() != null)
                                item.put("userId", ParseUser.getCurrentUser());

                            // Copied into a final local so the anonymous SaveCallback can read it;
                            // a stored 2 becomes 3 and the label reads -30 seconds.
                            final int finalTimeSubscription = timeSubscription;
                            item.saveInBackground(new SaveCallback() {
                                @Override
                                public void done(ParseException e) {
                                    if (e == null) {
                                        subscriptionLayout.setVisibility(View.VISIBLE);
                                        int subscriptionTime = finalTimeSubscription * 10;
                                        String score = "You have -" + subscriptionTime + " seconds for the counter.";
                                        haveCounterText.setText(score);
                                    }
                                }
                            });

                        }
                    } else {
                        //Add new subscription to the Database
                        Calendar cal = Calendar.getInstance();
                        // No record exists for this device yet, so one is created with a count of
                        // 1, which matches the -10 seconds text shown on success.
                        ParseObject breakTimeSubscription = ParseObject.create(BreakTimeSubscription.class);
                        if (ParseUser.getCurrentUser() != null)
                            breakTimeSubscription.put("userId", ParseUser.getCurrentUser());
                        breakTimeSubscription.put("deviceId", deviceId);
                        breakTimeSubscription.put("noOfSubscriptions", 1);
                        breakTimeSubscription.put("subscriptionDate", cal.getTime());
                        breakTimeSubscription.saveInBackground(new SaveCallback() {
                            @Override
                            public void done(ParseException e) {
                                if (e == null) {
                                    String score = "You have -10 seconds for the counter.";
                                    haveCounterText.setText(score);
                                }
                            }

                        });
                    }
                } else {
                    // Query errors go only to the log; the label and layout are left as they were.
                    Log.d("LOGTAG", "Exception, while querying the Items List from Parse database." + e.getMessage());
                }
                // Dismissed once the query returns, whichever branch ran, without waiting for the
                // background saves started above.
                progressDialog.dismiss();
            }
        });
    }
}
