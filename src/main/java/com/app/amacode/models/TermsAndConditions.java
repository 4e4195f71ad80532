/*
 * Wraps the "TermsAndConditions" Parse class, reading and writing its text under the "termsText"
 * key; the getter returns null if that key is absent.
 */
package com.app.amacode.models;

import com.parse.ParseClassName;
import com.parse.ParseObject;

@ParseClassName("TermsAndConditions")
public class TermsAndConditions extends ParseObject {

    private String termsText;

    public String getTermsText() {
        return getString("termsText");
    }

    public void setTermsText(String termsText) {
        put("termsText", termsText);
    }
}
