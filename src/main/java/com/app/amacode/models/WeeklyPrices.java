/*
 * Holds five prize texts, first through fifth place, plus a button label in the "WeeklyPrices"
 * Parse class. Each prize is its own string key rather than an entry in a list, so adding another
 * place needs a new key and accessor pair. Getters return null for keys that were never set.
 */
package com.app.amacode.models;

import com.parse.ParseClassName;
import com.parse.ParseObject;

@ParseClassName("WeeklyPrices")
public class WeeklyPrices extends ParseObject {

    private String winner1stPrice;
    private String winner2ndPrice;
    private String winner3rdPrice;
    private String winner4thPrice;
    private String winner5thPrice;
    private String buttonText;

    public String getWinner1stPrice() {
        return getString("winner1stPrice");
    }

    public void setWinner1stPrice(String winner1stPrice) {
        put("winner1stPrice", winner1stPrice);
    }

    public String getWinner2ndPrice() {
        return getString("winner2ndPrice");
    }

    public void setWinner2ndPrice(String winner2ndPrice) {
        put("winner2ndPrice", winner2ndPrice);
    }

    public String getWinner3rdPrice() {
        return getString("winner3rdPrice");
    }

    public void setWinner3rdPrice(String winner3rdPrice) {
        put("winner3rdPrice", winner3rdPrice);
    }

    /**
     * The button label lives in the same record as the prizes, so it is read and saved together
     * with them.
     */
    public String getButtonText() {
        return getString("buttonText");
    }

    public void setButtonText(String buttonText) {
        put("buttonText", buttonText);
    }

    public String getWinner4thPrice() {
        return getString("winner4thPrice");
    }

    public void setWinner4thPrice(String winner4thPrice) {
        put("winner4thPrice", winner4thPrice);
    }

    public String getWinner5thPrice() {
        return getString("winner5thPrice");
    }

    public void setWinner5thPrice(String winner5thPrice) {
        put("winner5thPrice", winner5thPrice);
    }
}
