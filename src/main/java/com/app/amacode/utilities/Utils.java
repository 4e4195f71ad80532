/*
 * Static helpers: a network check that delegates to NetworkUtility, the display width in pixels,
 * and hiding the soft keyboard.
 */
package com.app.amacode.utilities;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Small helpers for network state, screen size and the soft keyboard.
 */
public class Utils {

    public static boolean isConnectingToInternet(Context context) {
        return NetworkUtility.isNetworkAvailable(context);
    }

    public static int getScreenWidth(Activity activity) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // Uses the default display's current metrics, so the width follows the present
        // orientation.
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.widthPixels;
    }

    public static void hideSoftKeyboard(View view, Activity activity) {
        InputMethodManager inputMethodManager =
                (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The view's window token picks which window's keyboard to close; flag 0 adds no extra
        // conditions.
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
