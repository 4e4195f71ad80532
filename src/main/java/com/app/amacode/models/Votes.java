/*
 * Read-only view of the "Votes" Parse class: with no setters, values arrive only through a fetch
 * or query, and each getter returns null when its key is missing.
 */
package com.app.amacode.models;

import com.parse.ParseClassName;
import com.parse.ParseObject;
import com.parse.ParseUser;

/**
 * user, voted_option and question_title are read from the stored object.
 */
@ParseClassName("Votes")
public class Votes extends ParseObject {

    private ParseUser user;

    private String voted_option;

    private String question_title;


    public ParseUser getUser() {
        return getParseUser("user");
    }


    public String getVoted_option() {
        return getString("voted_option");
    }


    public String getQuestion_title() {
        return getString("question_title");
    }
}
