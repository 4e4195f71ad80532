/*
 * Maps the Parse class Votes: a question title, three option texts a, b and c, and one vote count
 * per option. Every accessor uses the Parse key of the same name.
 */
package com.app.amacode.models;

import com.parse.ParseClassName;
import com.parse.ParseObject;

//This class represents the Votes table
@ParseClassName("Votes")
public class PollQuestion extends ParseObject {

    private String question_title;
    private String option_a;
    private String option_b;
    private String option_c;
    private int vote_count_option_a;
    private int vote_count_option_b;
    private int vote_count_option_c;

    /**
     * Null when the title was never set.
     */
    public String getQuestion_title() {
        return getString("question_title");
    }

    public void setQuestion_title(final String question_title) {
        put("question_title", question_title);
    }

    public String getOption_a() {
        return getString("option_a");
    }

    public void setOption_a(final String option_a) {
        put("option_a", option_a);
    }

    public String getOption_b() {
        return getString("option_b");
    }

    public void setOption_b(final String option_b) {
        put("option_b", option_b);
    }

    public String getOption_c() {
        return getString("option_c");
    }

    public void setOption_c(final String option_c) {
        put("option_c", option_c);
    }

    /**
     * Reads 0 when vote_count_option_a is absent, and the counts for b and c do the same.
     */
    public int getVote_count_option_a() {
        return getInt("vote_count_option_a");
    }

    /**
     * Replaces the stored count with the given value rather than adding to it, so a caller that
     * reads, adds one and saves stores whatever total it computed.
     */
    public void setVote_count_option_a(final int vote_count_option_a) {
        put("vote_count_option_a", vote_count_option_a);
    }

    public int getVote_count_option_b() {
        return getInt("vote_count_option_b");
    }

    public void setVote_count_option_b(final int vote_count_option_b) {
        put("vote_count_option_b", vote_count_option_b);
    }

    public int getVote_count_option_c() {
        return getInt("vote_count_option_c");
    }

    public void setVote_count_option_c(final int vote_count_option_c) {
        put("vote_count_option_c", vote_count_option_c);
    }
}
