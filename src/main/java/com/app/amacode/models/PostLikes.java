/*
 * Maps one row of the Parse PostLikes class: a pointer to a post object, a list of strings under
 * likeByUsers, and an integer like count.
 */
package com.app.amacode.models;

import com.parse.ParseClassName;
import com.parse.ParseObject;

import java.util.List;

//This class represents PostLikes table. Keeps track of the number of likes for a particular post
@ParseClassName("PostLikes")
public class PostLikes extends ParseObject {

    private ParseObject postId;
    private List<String> likeByUsers;
    private int noOfLikes;

    /**
     * Null if never set; the element type is taken from the caller and not checked.
     */
    public List<String> getLikeByUsers() {
        return getList("likeByUsers");
    }

    public ParseObject getPostId() {
        return getParseObject("postId");
    }

    public int getNoOfLikes() {
        return getInt("noOfLikes");
    }

    public void setLikeByUsers(final List<String> likeByUsers) {
        put("likeByUsers", likeByUsers);
    }

    public void setPostId(final ParseObject postId) {
        put("postId", postId);
    }

    public void setNoOfLikes(final int noOfLikes) {
        put("noOfLikes", noOfLikes);
    }
}
