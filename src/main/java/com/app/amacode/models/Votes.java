package com.app.amacode.models;

import com.parse.ParseClassName;
import com.parse.ParseObject;
import com.parse.ParseUser;

/**
 * Only user is read from the stored object. voted_option and question_title come from the instance
 * fields.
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
        return voted_option;
    }


    public String getQuestion_title() {
        return question_title;
    }
}
