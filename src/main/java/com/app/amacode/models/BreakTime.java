/*
 * Maps the Parse BreakTime class. The accessors read and write the breakTimeSeconds key, not the
 * Java field, and a missing value reads as 0.
 */
package com.app.amacode.models;

import com.parse.ParseClassName;
import com.parse.ParseObject;

@ParseClassName("BreakTime")
public class BreakTime extends ParseObject {
    private int breakTimeSeconds;

    public int getBreakTimeSeconds() {
        return getInt("breakTimeSeconds");
    }

    public void setBreakTimeSeconds(final int breakTimeSeconds) {
        put("breakTimeSeconds", breakTimeSeconds);
    }
}
