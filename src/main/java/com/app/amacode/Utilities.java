/*
 * Two static helpers: the device's Settings.Secure ANDROID_ID, which other screens use as a
 * per-device key, and a network check that delegates to NetworkUtility.
 */
package com.app.amacode;

import android.content.Context;
import android.provider.Settings;

import com.app.amacode.utilities.NetworkUtility;

/**
 * Device id and network checks used by the activities.
 */
public class Utilities {

    public static String generateDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    public static boolean isNetworkAvailable(Context context) {
        return NetworkUtility.isNetworkAvailable(context);
    }
}
