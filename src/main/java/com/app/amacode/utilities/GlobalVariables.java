/*
 * Collects shared constants, namely preference keys, font asset paths, subscription status strings
 * and timer keys, alongside a few mutable static values that any code in the process can change.
 */
package com.app.amacode.utilities;

/**
 * Holds Global Variables
 */
public class GlobalVariables {

    public static final String EMAIL_ID = "parse_email";
    public static final String DEVICE_ID = "deviceId";

    // Custom fonts path
    public static final String MOTION_CONTROL_BOLD = "fonts/motion_control_bold.otf";
    public static final String FUTURE_TIME = "fonts/future_time_splitters.otf";

    // Time variables
    public static final long CURRENT_TIME_MILLISECONDS = System.currentTimeMillis();
    /**
     * CURRENT_TIME_MILLISECONDS is fixed once, when the class is first loaded, so both values
     * describe load time rather than the moment they are read; 172800000 ms is 2 × 24 × 60 × 60 ×
     * 1000, that is 48 hours earlier.
     */
    public static final long TWO_DAYS_AGO_TIME_MILLISECONDS = CURRENT_TIME_MILLISECONDS - 172800000;

    // Used to store if dialog has been displayed
    public static final String TUTORIAL_DISPLAYED = "amacode_tut_displayed";

    public static final String DONT_SHOW = "Dont";
    public static final String SHOW_CODE = "Show Code";
    public static final String NO_SUBSCRIPTION = "No Subscription";
    public static final String SUBSCRIPTION_EXPIRED = "Subscription Expired";
    public static final String SUBSCRIPTION_ENDED = "Subscription Ended";
    public static final String SUBSCRIPTION_VALID = "Subscription Valid";

    public static final String SHOW_POPUP = "show_popup";

    // Break time
    public static int BREAK_TIME = 60 * 1000;
    /**
     * BREAK_TIME is 60 × 1000 = 60000 ms, one minute; both break values, like AD_SHOWN, are
     * non-final, so a write anywhere changes them for every reader.
     */
    public static int BREAK_TIME_SUBSCRIPTIONS = 0;

    public static boolean AD_SHOWN = false;

    public static final String SAVED_DATE = "dateSaved";

    // Keys for timer
    public static final String TIMER_VALUE = "timerValue";
    public static final String TIMER_STARTED = "timerStarted";
    public static final String BONUS_AVAILED = "bonusAvailed";
    /**
     * These strings are storage keys, so changing one, spelling included, leaves values saved
     * under the old key unreadable.
     */
    public static final String TIMER_STOPPED = "timerStoppedd";
    public static final String TIME_CONSUMED = "timerConsumed";
    public static final String BONUS_SAVED_DATE = "bonusDateSaved";
    public static final String EASY_CODE_SAVED_DATE = "easyCodeDateSaved";
}
