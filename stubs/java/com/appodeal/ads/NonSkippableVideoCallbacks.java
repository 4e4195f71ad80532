// Stand-in for Appodeal's non-skippable video callbacks interface; the Appodeal stand-in never calls it.
package com.appodeal.ads;

public interface NonSkippableVideoCallbacks {

    void onNonSkippableVideoLoaded();

    void onNonSkippableVideoFailedToLoad();

    void onNonSkippableVideoShown();

    void onNonSkippableVideoFinished();

    void onNonSkippableVideoClosed(boolean isFinished);
}
