/*
 * Maps the Parse EasyCodeWeeklyWinners class to a week date and a flag stored under the
 * isCurrentWeek key.
 */
package com.app.amacode.models;

import com.parse.ParseClassName;
import com.parse.ParseObject;

import java.util.Date;

//This class represents EasyCodeWeeklyWinners table.
@ParseClassName("EasyCodeWeeklyWinners")
public class EasyCodeWeeklyWinners extends ParseObject {

    private Date currentWeekDate;
    private boolean isCurrentWeek;

    public Date getCurrentWeekDate() {
        return getDate("currentWeekDate");
    }

    /**
     * Reads false when the key is absent, the same as an explicit false.
     */
    public boolean isCurrentWeek() {
        return getBoolean("isCurrentWeek");
    }

    public void setCurrentWeekDate(final Date currentWeekDate) {
        put("currentWeekDate", currentWeekDate);
    }

    /**
     * Writes the isCurrentWeek key, even though the method name is shorter.
     */
    public void setCurrentWeek(final boolean currentWeek) {
        put("isCurrentWeek", currentWeek);
    }
}
