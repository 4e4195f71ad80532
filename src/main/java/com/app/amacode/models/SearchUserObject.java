/*
 * Plain in-memory holder, not a Parse subclass, that pairs a ParseUser with two request flags,
 * both false until set; nothing in it is stored or saved.
 */
package com.app.amacode.models;

import com.parse.ParseUser;

public class SearchUserObject {

    private ParseUser user;
    private boolean isRequestSent = false;
    private boolean isRequestGot = false;

    public ParseUser getUser() {
        return user;
    }

    public void setUser(ParseUser user) {
        this.user = user;
    }

    public boolean isRequestSent() {
        return isRequestSent;
    }

    public void setRequestSent(boolean requestSent) {
        isRequestSent = requestSent;
    }

    /**
     * Backed by the isRequestGot field.
     */
    public boolean isGotRequest() {
        return isRequestGot;
    }

    public void setGotRequest(boolean hasRequest) {
        isRequestGot = hasRequest;
    }
}
