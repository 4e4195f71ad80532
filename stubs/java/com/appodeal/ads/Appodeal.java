// Stand-in for the Appodeal SDK's static entry points: no ads are cached or shown; every call does nothing
// and show() returns false. No callback is needed for the app's flow to go on (callers continue after show()).
package com.appodeal.ads;

import android.app.Activity;

public class Appodeal {

    public static final int BANNER = 4;
    public static final int BANNER_VIEW = 64;
    public static final int NON_SKIPPABLE_VIDEO = 128;

    private Appodeal() {
    }

    public static void initialize(Activity activity, String appKey, int adTypes) {
    }

    public static void disableLocationPermissionCheck() {
    }

    public static void confirm(int adTypes) {
    }

    public static void setTesting(boolean testing) {
    }

    public static void setBannerViewId(int bannerViewId) {
    }

    public static void setNonSkippableVideoCallbacks(NonSkippableVideoCallbacks callbacks) {
    }

    public static void cache(Activity activity, int adTypes) {
    }

    public static boolean show(Activity activity, int adTypes) {
        return false;
    }

    public static void hide(Activity activity, int adTypes) {
    }

    public static void onResume(Activity activity, int adTypes) {
    }
}
