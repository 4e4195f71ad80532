/*
 * Maps one row of the Parse Friends class, linking two user pointers, user and friend, with a
 * boolean request status.
 */
package com.app.amacode.models;

import com.parse.ParseClassName;
import com.parse.ParseObject;
import com.parse.ParseUser;

//This class represents Friends Table.
@ParseClassName("Friends")
public class Friends extends ParseObject {

    private ParseUser user;
    private ParseUser friend;
    private boolean requestStatus;

    public ParseUser getUser() {
        return getParseUser("user");
    }

    public ParseUser getFriend() {
        return getParseUser("friend");
    }

    /**
     * Reads false when requestStatus is absent, so an unset row and an explicit false cannot be
     * told apart.
     */
    public boolean isRequestStatus() {
        return getBoolean("requestStatus");
    }

    public void setUser(final ParseUser user) {
        put("user", user);
    }

    public void setFriend(final ParseUser friend) {
        put("friend", friend);
    }

    public void setRequestStatus(final boolean requestStatus) {
        put("requestStatus", requestStatus);
    }
}
