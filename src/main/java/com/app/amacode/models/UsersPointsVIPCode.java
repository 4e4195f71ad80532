/*
 * Keeps weekly points state in the "UsersPointsVIPCode" Parse class: current-week points and date,
 * a linked ParseUser and Android device id, minutes and multiplier values, a position, heart and
 * friend counts, and three lists covering earlier weeks' dates, points and positions. Every getter
 * reads a key from stored data and every setter puts the same key, so changes exist only locally
 * until the object is saved.
 */
package com.app.amacode.models;

import com.parse.ParseClassName;
import com.parse.ParseObject;
import com.parse.ParseUser;

import java.util.Date;
import java.util.List;

/**
 * Class for saving Points
 */
@ParseClassName("UsersPointsVIPCode")
public class UsersPointsVIPCode extends ParseObject {

    private int currentWeekPoints;
    private Date currentWeekDate;
    private ParseUser userId;
    private String androidDeviceId;
    private List<Date> previousWeeksDates;
    private List<String> previousWeeksPoints;
    private int minutes;
    private int multiplier;
    private String position;
    private int multiplierPkgNo;
    private List<String> previousWeeksPositions;
    private int miniHeartCounts;
    private int friendsCount;

    /**
     * getInt gives 0 for a missing key, so a new record reads as zero points rather than failing.
     */
    public int getCurrentWeekPoints() {
        return getInt("currentWeekPoints");
    }

    public Date getCurrentWeekDate() {
        return getDate("currentWeekDate");
    }

    public ParseUser getUserId() {
        return getParseUser("userId");
    }

    public String getAndroidDeviceId() {
        return getString("androidDeviceId");
    }

    /**
     * Previous-week history is kept as three separate lists; nothing here keeps their lengths or
     * order aligned, so code that adds a week must update dates, points and positions together.
     * Each of these getters returns null when its list was never set.
     */
    public List<Date> getPreviousWeeksDates() {
        return getList("previousWeeksDates");
    }

    /**
     * Points history is stored as strings while current-week points are an int, so values moved
     * into this list need converting.
     */
    public List<String> getPreviousWeeksPoints() {
        return getList("previousWeeksPoints");
    }

    public int getMinutes() {
        return getInt("minutes");
    }

    /**
     * multiplier and multiplierPkgNo are separate keys; setting one leaves the other unchanged.
     */
    public int getMultiplier() {
        return getInt("multiplier");
    }

    public void setCurrentWeekPoints(int currentWeekPoints) {
        put("currentWeekPoints", currentWeekPoints);
    }

    public void setCurrentWeekDate(Date currentWeekDate) {
        put("currentWeekDate", currentWeekDate);
    }

    public void setUserId(ParseUser userId) {
        put("userId", userId);
    }

    public void setAndroidDeviceId(String androidDeviceId) {
        put("androidDeviceId", androidDeviceId);
    }

    public void setPreviousWeeksDates(List<Date> previousWeeksDates) {
        put("previousWeeksDates", previousWeeksDates);
    }

    public void setPreviousWeeksPoints(List<String> previousWeeksPoints) {
        put("previousWeeksPoints", previousWeeksPoints);
    }

    public void setMinutes(int minutes) {
        put("minutes", minutes);
    }

    public void setMultiplier(int multiplier) {
        put("multiplier", multiplier);
    }

    public String getPosition() {
        return getString("position");
    }

    public void setPosition(String position) {
        put("position", position);
    }

    public int getMultiplierPkgNo() {
        return getInt("multiplierPkgNo");
    }

    public void setMultiplierPkgNo(int multiplierPkgNo) {
        put("multiplierPkgNo", multiplierPkgNo);
    }

    public List<String> getPreviousWeeksPositions() {
        return getList("previousWeeksPositions");
    }

    public void setPreviousWeeksPositions(List<String> previousWeeksPositions) {
        put("previousWeeksPositions", previousWeeksPositions);
    }

    public int getMiniHeartCounts() {
        return getInt("miniHeartCounts");
    }

    public void setMiniHeartCounts(int miniHeartCounts) {
        put("miniHeartCounts", miniHeartCounts);
    }

    public int getFriendsCount() {
        return getInt("friendsCount");
    }

    public void setFriendsCount(int friendsCount) {
        put("friendsCount", friendsCount);
    }
}
