// Stand-in for the in-app billing helper's Purchase: the SKU bought and the developer payload sent with it.
// Only a test's IabHelper.Store makes one.
package com.app.InAppHelper;

public class Purchase {

    private final String sku;
    private final String developerPayload;

    public Purchase(String sku, String developerPayload) {
        this.sku = sku;
        this.developerPayload = developerPayload;
    }

    public String getSku() {
        return sku;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }
}
