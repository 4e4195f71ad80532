// Stand-in for MoPub's MoPubNativeAdPositioning: serverPositioning() gives an empty positioning object.
package com.mopub.nativeads;

public class MoPubNativeAdPositioning {

    private MoPubNativeAdPositioning() {
    }

    public static MoPubServerPositioning serverPositioning() {
        return new MoPubServerPositioning();
    }

    public static class MoPubServerPositioning {

        MoPubServerPositioning() {
        }
    }
}
