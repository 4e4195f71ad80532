/*
 * Wraps a row of the Parse Bonus class. Points and day go through Parse keys, while the locked and
 * availed flags exist only in this Java object.
 */
package com.app.amacode.models;

import com.parse.ParseClassName;
import com.parse.ParseObject;

//This class represents Bonus table
@ParseClassName("Bonus")
public class Bonus extends ParseObject {

    private String points;
    private String day;

    /**
     * Plain field, not a Parse key, so it is never saved. It reads back as true on any object
     * Parse builds with the empty constructor, and isAvailed reads back as false.
     */
    private boolean isLocked = true;
    private boolean isAvailed = false;

    public Bonus() {
        //Empty Constructor. Parse.com uses this. So keeping it.
    }

    public Bonus(final String points, final String day, final boolean isLocked) {
        put("points", points);
        put("day", day);
        this.isLocked = isLocked;
    }

    public String getPoints() {
        return getString("points");
    }

    public void setPoints(final String points) {
        put("points", points);
    }

    public String getDay() {
        return getString("day");
    }

    public void setDay(final String day) {
        put("day", day);
    }

    public boolean isLocked() {
        return isLocked;
    }

    public void setLocked(final boolean locked) {
        isLocked = locked;
    }

    public boolean isAvailed() {
        return isAvailed;
    }

    public void setAvailed(final boolean availed) {
        isAvailed = availed;
    }
}
