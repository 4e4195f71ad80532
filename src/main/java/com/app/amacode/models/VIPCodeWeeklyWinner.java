/*
 * Represents one week's winner in the "VIPCodeWeeklyWinner" Parse class: the week's date, the
 * winning points, the winner's ParseUser and device id, and a flag marking the current week.
 * Accessors read and put keys in the stored data, and the flag's key is "isCurrentWeek" even
 * though its setter is named setCurrentWeek.
 */
package com.app.amacode.models;

import com.parse.ParseClassName;
import com.parse.ParseObject;
import com.parse.ParseUser;

import java.util.Date;

@ParseClassName("VIPCodeWeeklyWinner")
public class VIPCodeWeeklyWinner extends ParseObject {

    private Date currentWeekDate;
    private int winnerPoints;
    private ParseUser winnerUserId;
    private String winnerDeviceId;
    private boolean isCurrentWeek;

    public Date getCurrentWeekDate() {
        return getDate("currentWeekDate");
    }

    public int getWinnerPoints() {
        return getInt("winnerPoints");
    }

    public ParseUser getWinnerUserId() {
        return getParseUser("winnerUserId");
    }

    public String getWinnerDeviceId() {
        return getString("winnerDeviceId");
    }

    /**
     * Returns false when the key is absent, so a record that was never flagged reads as not
     * current.
     */
    public boolean isCurrentWeek() {
        return getBoolean("isCurrentWeek");
    }

    public void setCurrentWeekDate(Date currentWeekDate) {
        put("currentWeekDate", currentWeekDate);
    }

    public void setWinnerPoints(int winnerPoints) {
        put("winnerPoints", winnerPoints);
    }

    public void setWinnerUserId(ParseUser winnerUserId) {
        put("winnerUserId", winnerUserId);
    }

    public void setWinnerDeviceId(String winnerDeviceId) {
        put("winnerDeviceId", winnerDeviceId);
    }

    public void setCurrentWeek(boolean currentWeek) {
        put("isCurrentWeek", currentWeek);
    }
}
