// Stand-in for Google Mobile Ads' AdListener: the callbacks InterstitialAd (stand-in) calls, empty by default.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }
}
