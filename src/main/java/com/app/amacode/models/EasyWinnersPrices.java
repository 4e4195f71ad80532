/*
 * Maps the Parse EasyWinnersPrices class, pairing an integer winner position with a price kept as
 * a string.
 */
package com.app.amacode.models;

import com.parse.ParseClassName;
import com.parse.ParseObject;

//This class represents EasyWinnersPrices table: the price for each winner position
@ParseClassName("EasyWinnersPrices")
public class EasyWinnersPrices extends ParseObject {
    private int winnerPosition;
    private String winningPrice;

    public int getWinnerPosition() {
        return getInt("winnerPosition");
    }

    public void setWinnerPosition(final int winnerPosition) {
        put("winnerPosition", winnerPosition);
    }

    /**
     * Returned as stored text, so any number in it must be parsed by the caller; null if unset.
     */
    public String getWinningPrice() {
        return getString("winningPrice");
    }

    public void setWinningPrice(final String winningPrice) {
        put("winningPrice", winningPrice);
    }
}
