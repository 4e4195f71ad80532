/*
 * Maps the Parse GiftCode class: a code text, two further code strings, an integer heart limit and
 * an image file. All accessors go straight to Parse keys.
 */
package com.app.amacode.models;

import com.parse.ParseClassName;
import com.parse.ParseFile;
import com.parse.ParseObject;

//This class represents GiftCodes table
@ParseClassName("GiftCode")
public class GiftCode extends ParseObject {
    private String code_text;
    private String amazonComCodes;
    private String amazonDeCodes;

    private int easyCodeHeartLimit;

    private ParseFile GiftCodeImage;

    public GiftCode() {

    }

    /**
     * Returns only the file reference; its content is loaded separately.
     */
    public ParseFile getGiftCodeImage() {
        return getParseFile("GiftCodeImage");
    }

    public void setGiftCodeImage(final ParseFile GiftCodeImage) {
        put("GiftCodeImage", GiftCodeImage);
    }


    public String getCode_text() {
        return getString("code_text");
    }

    public void setCode_text(final String code_text) {
        put("code_text", code_text);
    }

    /**
     * Each of the two code fields holds a single string; null when unset.
     */
    public String getAmazonComCodes() {
        return getString("amazonComCodes");
    }

    public void setAmazonComCodes(final String amazonComCodes) {
        put("amazonComCodes", amazonComCodes);
    }

    public String getAmazonDeCodes() {
        return getString("amazonDeCodes");
    }

    public void setAmazonDeCodes(final String amazonDeCodes) {
        put("amazonDeCodes", amazonDeCodes);
    }

    /**
     * Reads 0 when easyCodeHeartLimit is absent.
     */
    public int getEasyCodeHeartLimit() {
        return getInt("easyCodeHeartLimit");
    }

    public void setEasyCodeHeartLimit(final int easyCodeHeartLimit) {
        put("easyCodeHeartLimit", easyCodeHeartLimit);
    }
}
