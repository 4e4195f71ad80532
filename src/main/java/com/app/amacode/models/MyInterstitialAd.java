/*
 * Maps the Parse MyInterstitialAd class to an image file, a link string and a showAd flag.
 */
package com.app.amacode.models;

import com.parse.ParseClassName;
import com.parse.ParseFile;
import com.parse.ParseObject;

//This class represents MyInterstitialAd table
@ParseClassName("MyInterstitialAd")
public class MyInterstitialAd extends ParseObject {

    private ParseFile adImage;
    private String adLink;
    private boolean showAd;

    /**
     * Returns only the file reference; the image bytes are loaded separately.
     */
    public ParseFile getAdImage() {
        return getParseFile("adImage");
    }

    public void setAdImage(final ParseFile adImage) {
        put("adImage", adImage);
    }

    public String getAdLink() {
        return getString("adLink");
    }

    public void setAdLink(final String adLink) {
        put("adLink", adLink);
    }

    /**
     * Reads false when showAd is absent, the same as a stored false.
     */
    public boolean isShowAd() {
        return getBoolean("showAd");
    }

    public void setShowAd(final boolean showAd) {
        put("showAd", showAd);
    }
}
