/*
 * Drives in-app billing through IabHelper: onCreate starts setup, a successful setup queries the
 * inventory, and a package SKU found still owned is consumed. A button tap launches the purchase
 * flow for SKU_PREFIX plus the package number. A finished purchase, or one reported as already
 * owned, is consumed the same way. Only a successful consumption writes the package to the Parse
 * post, posts RefreshPosts and closes the screen. The mapping in packageNo and the indices of
 * PACKAGE_NAMES must stay in step.
 */
package com.app.amacode;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.app.InAppHelper.IabHelper;
import com.app.InAppHelper.IabResult;
import com.app.InAppHelper.Inventory;
import com.app.InAppHelper.Purchase;
import com.app.amacode.events.RefreshPosts;
import com.app.amacode.models.Posts;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseQuery;
import com.parse.SaveCallback;

import org.greenrobot.eventbus.EventBus;

/**
 * Buys a package (1 Normal, 2 Silver, 3 Gold, 4 VIP) for an approved post given by the "objectId"
 * extra; Normal is offered only while "basic_availed" is false. A consumed purchase sets the post's
 * packageNo and packageName.
 */
public class PurchaseActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = "InAppBilling";
    private static final String SKU_PREFIX = "com.app.amacode.package";
    /**
     * Indexed by package number; slot 0 is unused so that 1 to 4 index directly, and 0 stands for
     * "not a package".
     */
    private static final String[] PACKAGE_NAMES = {"", "Normal", "Silver", "Gold", "VIP"};
    /**
     * Request code handed to launchPurchaseFlow to tag the billing result for this screen.
     */
    private static final int RC_REQUEST = 10001;

    private IabHelper iabHelper;
    private ProgressDialog progressDialog;
    private String objectId;

    //When a Query for inventory finishes
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Log.d(TAG, "Query inventory finished.");
            if (result.isFailure()) {
                Log.d(TAG, "Query inventory failed. " + result);
                return;
            }
            // An owned package is consumed right away
            for (int n = 1; n < PACKAGE_NAMES.length; n++) {
                Purchase owned = inventory.getPurchase(SKU_PREFIX + n);
                if (owned != null) {
                    iabHelper.consumeAsync(owned, mConsumeFinishedListener);
                    return;
                }
            }
        }
    };

    //Consume the package
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);
            if (iabHelper == null) return;
            if (result.isSuccess()) {
                // Turns the consumed SKU back into 1 to 4; an SKU outside the package set gives 0,
                // so nothing is saved.
                int packageNo = packageNo(purchase.getSku());
                if (packageNo > 0) {
                    savePackage(packageNo);
                }
            }
        }
    };

    //Let us know purchase is completed or not
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);
            if (iabHelper == null) return;
            if (result.isFailure()) {
                // 7: item already owned
                if (result.getResponse() == 7 && purchase != null && packageNo(purchase.getSku()) > 0) {
                    iabHelper.consumeAsync(purchase, mConsumeFinishedListener);
                } else {
                    alert("Error purchasing: " + result.getMessage());
                }
                return;
            }
            // A successful purchase of an SKU outside the package set is neither consumed nor
            // saved.
            if (packageNo(purchase.getSku()) > 0) {
                iabHelper.consumeAsync(purchase, mConsumeFinishedListener);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase);

        objectId = getIntent().getStringExtra("objectId");
        // Defaults to false, so the Normal button is shown unless the caller says it was already
        // used.
        boolean basicAvailed = getIntent().getBooleanExtra("basic_availed", false);

        Button normal = findViewById(R.id.package1_btn);
        normal.setVisibility(basicAvailed ? View.GONE : View.VISIBLE);
        normal.setOnClickListener(this);
        findViewById(R.id.package2_btn).setOnClickListener(this);
        findViewById(R.id.package3_btn).setOnClickListener(this);
        findViewById(R.id.package4_btn).setOnClickListener(this);

        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Loading...");

        initializeIAB();
    }

    @Override
    public void onClick(View v) {
        // Each button maps to its package number; for example, package3_btn gives the SKU
        // com.app.amacode.package3.
        int packageNo = 0;
        switch (v.getId()) {
            case R.id.package1_btn:
                packageNo = 1;
                break;
            case R.id.package2_btn:
                packageNo = 2;
                break;
            case R.id.package3_btn:
                packageNo = 3;
                break;
            case R.id.package4_btn:
                packageNo = 4;
                break;
        }
        try {
            // Any exception from starting the flow, such as another billing operation still
            // running, becomes an alert instead of a crash; the empty string is the developer
            // payload.
            iabHelper.launchPurchaseFlow(this, SKU_PREFIX + packageNo, RC_REQUEST, mPurchaseFinishedListener, "");
        } catch (Exception e) {
            alert("Error launching purchase flow. Another async operation in progress.");
        }
    }

    /*
    * Initialize the In-App-Billing
    * */
    private void initializeIAB() {
        String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

        iabHelper = new IabHelper(this, base64EncodedPublicKey);
        // Setup is asynchronous; the inventory query is issued only after it reports success, and
        // a failed setup is only logged.
        iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                if (!result.isSuccess()) {
                    Log.d(TAG, "In app billing setup failed. " + result);
                } else {
                    iabHelper.queryInventoryAsync(mGotInventoryListener);
                }
            }
        });
    }

    /**
     * Linear match against SKU_PREFIX plus 1 to 4: "com.app.amacode.package3" gives 3, while null
     * or any other string gives 0.
     */
    private int packageNo(String sku) {
        for (int n = 1; n < PACKAGE_NAMES.length; n++) {
            if ((SKU_PREFIX + n).equals(sku)) {
                return n;
            }
        }
        return 0;
    }

    private void alert(String message) {
        AlertDialog.Builder bld = new AlertDialog.Builder(this);
        bld.setMessage(message);
        bld.setNeutralButton("OK", null);
        bld.create().show();
    }

    //Publish the post with the bought package
    private void savePackage(final int packageNo) {
        // Shown before the fetch and dismissed in every branch of the two nested callbacks.
        progressDialog.show();
        ParseQuery<Posts> query = ParseQuery.getQuery(Posts.class);
        // Reloads the post by objectId, sets both package fields and saves it; the screen finishes
        // only after the save succeeds, so a failed fetch or save keeps the user here with an
        // error.
        query.getInBackground(objectId, new GetCallback<Posts>() {
            @Override
            public void done(Posts post, ParseException e) {
                if (e != null) {
                    progressDialog.dismiss();
                    alert("Error: " + e.getMessage());
                    return;
                }
                post.put("packageNo", packageNo);
                // packageNo is 1 to 4 here, because savePackage is called only after packageNo()
                // returned a positive value; for example, 3 stores "Gold".
                post.put("packageName", PACKAGE_NAMES[packageNo]);
                post.saveInBackground(new SaveCallback() {
                    @Override
                    public void done(ParseException e) {
                        progressDialog.dismiss();
                        if (e == null) {
                            // Tells subscribed screens to reload their posts before this activity
                            // closes.
                            EventBus.getDefault().post(new RefreshPosts());
                            finish();
                        } else {
                            alert("Error: " + e.getMessage());
                        }
                    }
                });
            }
        });
    }
}
