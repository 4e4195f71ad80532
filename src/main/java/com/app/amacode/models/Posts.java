/*
 * Maps a record of the "Posts" Parse class onto typed accessors: each getter reads a named key
 * from the object's stored data with getString, getInt, getBoolean, getList, getParseFile or
 * getParseUser, and each setter writes that same key with put, so a change reaches the server only
 * when the object is later saved. Key strings must match the stored column names exactly. The
 * declared Java fields are not read by these key-based accessors, except count and postLikes,
 * which live only on this instance.
 */
package com.app.amacode.models;

import com.parse.ParseClassName;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseUser;

import java.util.List;

@ParseClassName("Posts")
public class Posts extends ParseObject {

    private ParseFile userPicture;
    private ParseFile countryImage;
    private String userId;
    private String instagramId;
    private String snapchatId;
    private String packageName;
    private boolean postApproved;
    private int packageNo;
    private String country_code;
    private String country_name;
    private int count;
    private ParseUser user;
    private List<String> likedByUsers;
    private int likesCount;
    private PostLikes postLikes;

    public ParseFile getUserPicture() {
        return getParseFile("userPicture");
    }

    public void setUserPicture(ParseFile userPicture) {
        put("userPicture", userPicture);
    }

    public ParseFile getCountryImage() {
        return getParseFile("countryImage");
    }

    public void setCountryImage(ParseFile countryImage) {
        put("countryImage", countryImage);
    }

    public String getUserId() {
        return getString("userId");
    }

    public void setUserId(String userId) {
        put("userId", userId);
    }

    public String getInstagramId() {
        return getString("instagramId");
    }

    public void setInstagramId(String instagramId) {
        put("instagramId", instagramId);
    }

    public String getSnapchatId() {
        return getString("snapchatId");
    }

    public void setSnapchatId(String snapchatId) {
        put("snapchatId", snapchatId);
    }

    public String getPackageName() {
        return getString("packageName");
    }

    public void setPackageName(String packageName) {
        put("packageName", packageName);
    }

    public boolean isPostApproved() {
        return getBoolean("postApproved");
    }

    public void setPostApproved(boolean postApproved) {
        put("postApproved", postApproved);
    }

    public int getPackageNo() {
        return getInt("packageNo");
    }

    public void setPackageNo(int packageNo) {
        put("packageNo", packageNo);
    }

    public String getCountry_code() {
        return getString("country_code");
    }

    public void setCountry_code(String country_code) {
        put("country_code", country_code);
    }

    public String getCountry_name() {
        return getString("country_name");
    }

    public void setCountry_name(String country_name) {
        put("country_name", country_name);
    }

    /**
     * Reads and writes the plain Java field rather than a key, so the value is not part of the
     * object's stored data: saving does not send it, and an instance returned by a query starts at
     * 0.
     */
    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public ParseUser getUser() {
        return getParseUser("user");
    }

    public void setUser(ParseUser user) {
        put("user", user);
    }

    /**
     * Returns null when the key has never been set, so callers must check before iterating.
     */
    public List<String> getLikedByUsers() {
        return getList("likedByUsers");
    }

    public void setLikedByUsers(List<String> likedByUsers) {
        put("likedByUsers", likedByUsers);
    }

    /**
     * likesCount and likedByUsers are separate keys, and nothing here keeps the count equal to the
     * list's size, so a caller changing one must change the other.
     */
    public int getLikesCount() {
        return getInt("likesCount");
    }

    public void setLikesCount(int likesCount) {
        put("likesCount", likesCount);
    }

    /**
     * Like count, this is held only on this instance; a fetched post returns null here until
     * setPostLikes is called.
     */
    public PostLikes getPostLikes() {
        return postLikes;
    }

    public void setPostLikes(PostLikes postLikes) {
        this.postLikes = postLikes;
    }
}
