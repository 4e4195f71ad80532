/*
 * Records a tap on a deal in the "UsersDealsClicks" Parse class, linking a ParseUser, a device id
 * string and a deal ParseObject with a tap time and a tap count. Each accessor uses a capitalised
 * key such as "UserId" or "DealId" that must match the stored column exactly, and put changes only
 * the local copy until a save.
 */
package com.app.amacode.models;

import com.parse.ParseClassName;
import com.parse.ParseObject;
import com.parse.ParseUser;

import java.util.Date;

@ParseClassName("UsersDealsClicks")
public class UsersDealsClicks extends ParseObject {
    private ParseUser UserId;
    private String DeviceId;
    private ParseObject DealId;
    private Date TapTime;
    private int noOfTaps;

    public void setUserId(ParseUser userId) {
        put("UserId", userId);
    }

    public void setDeviceId(String deviceId) {
        put("DeviceId", deviceId);
    }

    public void setDealId(ParseObject dealId) {
        put("DealId", dealId);
    }

    public void setTapTime(Date tapTime) {
        put("TapTime", tapTime);
    }

    public ParseUser getUserId() {
        return getParseUser("UserId");
    }

    public String getDeviceId() {
        return getString("DeviceId");
    }

    public ParseObject getDealId() {
        return getParseObject("DealId");
    }

    public Date getTapTime() {
        return getDate("TapTime");
    }

    /**
     * Returns 0 when no count has been stored.
     */
    public int getNoOfTaps() {
        return getInt("noOfTaps");
    }

    public void setNoOfTaps(int noOfTaps) {
        put("noOfTaps", noOfTaps);
    }
}
