/*
 * Maps one row of the Parse class Deals. The image file, text, link, title, rank, winner user and
 * device, and tap counters all pass through Parse keys; the bitmap is the one value kept only in
 * memory. Getters return Parse defaults for absent keys: null for objects and 0 for numbers.
 */
package com.app.amacode.models;

import android.graphics.Bitmap;

import com.parse.ParseClassName;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseUser;

import java.util.Date;

/**
 * Queries and saves use this name, Deals, not the Java class name.
 */
@ParseClassName("Deals")
public class Deal extends ParseObject {

    private ParseFile DealImage;
    private String DealText;
    private String DealLink;
    private String title;
    private int Rank;
    private ParseUser winnerUserId;
    private String winnerDeviceId;

    private Date lastTap;
    private int noOfTaps;
    private int counter;
    private int minutes;

    /**
     * Held only in this Java object and never put into Parse, so a saved or refetched Deal does
     * not carry it.
     */
    private Bitmap bitmap;

    public Deal() {
        //Empty Constructor. Parse.com uses this. So keeping it.
    }

    /**
     * Returns only the ParseFile reference; its bytes are fetched separately.
     */
    public ParseFile getDealImage() {
        return getParseFile("DealImage");
    }

    public void setDealImage(final ParseFile dealImage) {
        put("DealImage", dealImage);
    }

    public String getDealText() {
        return getString("DealText");
    }

    public void setDealText(final String dealText) {
        put("DealText", dealText);
    }

    public String getDealLink() {
        return getString("DealLink");
    }

    public void setDealLink(final String dealLink) {
        put("DealLink", dealLink);
    }

    public int getRank() {
        return getInt("Rank");
    }

    public void setRank(final int rank) {
        put("Rank", rank);
    }

    /**
     * Returns a pointer; unless the query included this key, the user's fields may not be fetched
     * yet.
     */
    public ParseUser getWinnerUserId() {
        return getParseUser("winnerUserId");
    }

    public void setWinnerUserId(final ParseUser winnerUserId) {
        put("winnerUserId", winnerUserId);
    }

    public String getWinnerDeviceId() {
        return getString("winnerDeviceId");
    }

    public void setWinnerDeviceId(final String winnerDeviceId) {
        put("winnerDeviceId", winnerDeviceId);
    }

    public int getCounter() {
        return getInt("counter");
    }

    public void setCounter(final int counter) {
        put("counter", counter);
    }

    /**
     * Null when lastTap was never set.
     */
    public Date getLastTap() {
        return getDate("lastTap");
    }

    public void setLastTap(final Date lastTap) {
        put("lastTap", lastTap);
    }

    public int getMinutes() {
        return getInt("minutes");
    }

    public void setMinutes(final int minutes) {
        put("minutes", minutes);
    }

    public int getNoOfTaps() {
        return getInt("noOfTaps");
    }

    public void setNoOfTaps(final int noOfTaps) {
        put("noOfTaps", noOfTaps);
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(final Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public String getTitle() {
        return getString("title");
    }

    public void setTitle(final String title) {
        put("title", title);
    }
}
