/*
 * Maps the Parse MiniHeartSettings class to two integers, a tap count and a minute value, each
 * read as 0 when absent.
 */
package com.app.amacode.models;

import com.parse.ParseClassName;
import com.parse.ParseObject;

//This class represents the class used to store mini heart settings
@ParseClassName("MiniHeartSettings")
public class MiniHeartSettings extends ParseObject {
    private int noOfTaps;
    private int tapMinutes;

    public int getNoOfTaps() {
        return getInt("noOfTaps");
    }

    public void setNoOfTaps(final int noOfTaps) {
        put("noOfTaps", noOfTaps);
    }

    public int getTapMinutes() {
        return getInt("tapMinutes");
    }

    public void setTapMinutes(final int tapMinutes) {
        put("tapMinutes", tapMinutes);
    }
}
