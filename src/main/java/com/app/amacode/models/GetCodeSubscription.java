/*
 * Maps one row of the Parse GetCodeSubscription class: a user pointer, a subscription flag and
 * count, a subscription date, a date under free_code_viewd_on, and a device id. Each accessor uses
 * the Parse key spelled as in its method name, so the key names must stay as written.
 */
package com.app.amacode.models;

import com.parse.ParseClassName;
import com.parse.ParseObject;
import com.parse.ParseUser;

import java.util.Date;

//This class represents GetCodeSubscription table.
@ParseClassName("GetCodeSubscription")
public class GetCodeSubscription extends ParseObject {

    private ParseUser user;
    private boolean has_subscription;
    private int no_of_subscriptions;
    private Date subscription_date;
    private Date free_code_viewd_on;
    private String android_device_id;

    public GetCodeSubscription() {

    }

    public ParseUser getUser() {
        return getParseUser("user");
    }

    public void setUser(final ParseUser user) {
        put("user", user);
    }

    /**
     * Reads false when has_subscription is absent.
     */
    public boolean isHas_subscription() {
        return getBoolean("has_subscription");
    }

    public void setHas_subscription(final boolean has_subscription) {
        put("has_subscription", has_subscription);
    }

    /**
     * Null when no subscription date has been stored, so callers that compare dates must check for
     * it.
     */
    public Date getSubscription_date() {
        return getDate("subscription_date");
    }

    public void setSubscription_date(final Date subscription_date) {
        put("subscription_date", subscription_date);
    }

    /**
     * Null until set.
     */
    public Date getFree_code_viewd_on() {
        return getDate("free_code_viewd_on");
    }

    public void setFree_code_viewd_on(final Date free_code_viewd_on) {
        put("free_code_viewd_on", free_code_viewd_on);
    }


    public String getAndroid_device_id() {
        return getString("android_device_id");
    }

    public void setAndroid_device_id(final String android_device_id) {
        put("android_device_id", android_device_id);
    }

    /**
     * Reads 0 when no_of_subscriptions is absent.
     */
    public int getNo_of_subscriptions() {
        return getInt("no_of_subscriptions");
    }

    public void setNo_of_subscriptions(final int no_of_subscriptions) {
        put("no_of_subscriptions", no_of_subscriptions);
    }
}
