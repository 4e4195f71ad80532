// Stand-in for the Google Play in-app billing helper (IabHelper): no billing service is contacted.
// Setup succeeds, the inventory is empty, and a purchase flow asks the Store: the default store sells
// nothing, so every purchase ends in a failure result with no purchase (unpaid). Tests may install another
// Store through setStore to make purchases succeed. Listeners are called directly on the caller's (UI) thread.
package com.app.InAppHelper;

import android.app.Activity;
import android.content.Context;

public class IabHelper {

    /** Decides the outcome of a purchase flow: the Purchase made, or null when nothing is paid. */
    public interface Store {
        Purchase buy(String sku, String developerPayload);
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    private static final Store UNPAID = new Store() {
        @Override
        public Purchase buy(String sku, String developerPayload) {
            return null;
        }
    };

    private static Store store = UNPAID;

    /** Installs the store that answers purchase flows; null restores the default (unpaid) store. */
    public static void setStore(Store newStore) {
        store = newStore != null ? newStore : UNPAID;
    }

    public IabHelper(Context context, String base64PublicKey) {
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        listener.onIabSetupFinished(new IabResult(IabResult.RESPONSE_OK, "Setup successful."));
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
        listener.onQueryInventoryFinished(new IabResult(IabResult.RESPONSE_OK, "Inventory refresh successful."),
                new Inventory());
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        Purchase purchase = store.buy(sku, extraData);
        if (purchase == null) {
            listener.onIabPurchaseFinished(
                    new IabResult(IabResult.RESPONSE_USER_CANCELED, "User canceled: not paid."), null);
        } else {
            listener.onIabPurchaseFinished(new IabResult(IabResult.RESPONSE_OK, "Success"), purchase);
        }
    }

    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
        listener.onConsumeFinished(purchase, new IabResult(IabResult.RESPONSE_OK, "Successful consume of sku "
                + purchase.getSku()));
    }
}
