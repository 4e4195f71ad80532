// Stand-in for MoPub's MoPubStaticNativeAdRenderer: takes the ViewBinder and renders nothing (no ads).
package com.mopub.nativeads;

public class MoPubStaticNativeAdRenderer {

    public MoPubStaticNativeAdRenderer(ViewBinder viewBinder) {
    }
}
