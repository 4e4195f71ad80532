/*
 * Maps one row of the Parse EasyCodeUserScores class: the current week's points and date, a user
 * pointer, a device id and a position, plus three lists holding earlier weeks' points, dates and
 * positions. Every accessor reads or writes its Parse key directly. Current points are an int,
 * while earlier points and positions are stored as strings.
 */
package com.app.amacode.models;

import com.parse.ParseClassName;
import com.parse.ParseObject;
import com.parse.ParseUser;

import java.util.Date;
import java.util.List;

//This class represents EasyCodeUserScores table.
@ParseClassName("EasyCodeUserScores")
public class EasyCodeUserScores extends ParseObject {

    private int currentWeekPoints;
    private Date currentWeekDate;
    private ParseUser userId;
    private String androidDeviceId;
    private String position;

    private List<String> previousWeeksPoints;
    private List<Date> previousWeeksDates;
    private List<String> previousWeeksPositions;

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
     * getList takes its element type from the caller, so the stored elements are not checked here;
     * a wrong type shows up only as a ClassCastException when an element is read. Returns null if
     * never set.
     */
    public List<Date> getPreviousWeeksDates() {
        return getList("previousWeeksDates");
    }

    public List<String> getPreviousWeeksPoints() {
        return getList("previousWeeksPoints");
    }

    public String getPosition() {
        return getString("position");
    }

    public List<String> getPreviousWeeksPositions() {
        return getList("previousWeeksPositions");
    }

    public void setCurrentWeekPoints(final int currentWeekPoints) {
        put("currentWeekPoints", currentWeekPoints);
    }

    public void setCurrentWeekDate(final Date currentWeekDate) {
        put("currentWeekDate", currentWeekDate);
    }

    public void setUserId(final ParseUser userId) {
        put("userId", userId);
    }

    public void setAndroidDeviceId(final String androidDeviceId) {
        put("androidDeviceId", androidDeviceId);
    }

    /**
     * Stores the given list under the key as a whole, replacing any list saved before.
     */
    public void setPreviousWeeksDates(final List<Date> previousWeeksDates) {
        put("previousWeeksDates", previousWeeksDates);
    }

    public void setPreviousWeeksPoints(final List<String> previousWeeksPoints) {
        put("previousWeeksPoints", previousWeeksPoints);
    }

    public void setPosition(final String position) {
        put("position", position);
    }

    public void setPreviousWeeksPositions(final List<String> previousWeeksPositions) {
        put("previousWeeksPositions", previousWeeksPositions);
    }
}
