// Stand-in for the in-app billing helper's Inventory: always empty, as nothing is owned.
package com.app.InAppHelper;

public class Inventory {

    Inventory() {
    }

    public Purchase getPurchase(String sku) {
        return null;
    }
}
