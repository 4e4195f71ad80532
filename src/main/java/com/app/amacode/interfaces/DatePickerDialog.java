/*
 * Declares one method that takes a date TextView, a Calendar, and flags allowing future and past
 * dates.
 */
package com.app.amacode.interfaces;

import android.widget.TextView;

import java.util.Calendar;

public interface DatePickerDialog {

    void datePicker(final TextView dateTv, final Calendar myCalendar, boolean isFutureDateEnabled, boolean isPastDateEnabled);
}
