/*
 * Maps one row of the Parse MiniHeartUserClicks class: a user pointer, a device id, a tap time and
 * a tap count, each stored under its Parse key.
 */
package com.app.amacode.models;

import com.parse.ParseClassName;
import com.parse.ParseObject;
import com.parse.ParseUser;

import java.util.Date;

//This class represents MiniHeartUserClicks table. Stores the details of user taps
@ParseClassName("MiniHeartUserClicks")
public class MiniHeartUserClicks extends ParseObject {
    private ParseUser userId;
    private String deviceId;
    private Date tapTime;
    private int noOfTaps;

    public MiniHeartUserClicks() {
        //Do nothing
    }

    public void setUserId(final ParseUser userId) {
        put("userId", userId);
    }

    public void setDeviceId(final String deviceId) {
        put("deviceId", deviceId);
    }

    /**
     * Stores the given Date as is; the caller chooses the time it holds.
     */
    public void setTapTime(final Date tapTime) {
        put("tapTime", tapTime);
    }

    public ParseUser getUserId() {
        return getParseUser("userId");
    }

    public String getDeviceId() {
        return getString("deviceId");
    }

    /**
     * Null when tapTime was never set.
     */
    public Date getTapTime() {
        return getDate("tapTime");
    }

    /**
     * Reads 0 when noOfTaps is absent.
     */
    public int getNoOfTaps() {
        return getInt("noOfTaps");
    }

    public void setNoOfTaps(final int noOfTaps) {
        put("noOfTaps", noOfTaps);
    }
}
