/*
 * Maps one row of the Parse BreakTimeSubscription class, holding a subscription count, a device
 * id, a date and a user pointer. Each accessor goes straight to the Parse key of the same name, so
 * the Java fields are never set.
 */
package com.app.amacode.models;

import com.parse.ParseClassName;
import com.parse.ParseObject;
import com.parse.ParseUser;

import java.util.Date;

//This class represents BreakTimeSubscription table.
@ParseClassName("BreakTimeSubscription")
public class BreakTimeSubscription extends ParseObject {

    private int noOfSubscriptions;
    private String deviceId;
    private Date subscriptionDate;
    private ParseUser userId;

    /**
     * Parse returns 0 when the key is absent, so an unsaved count and a count of zero look the
     * same.
     */
    public int getNoOfSubscriptions() {
        return getInt("noOfSubscriptions");
    }

    public void setNoOfSubscriptions(final int noOfSubscriptions) {
        put("noOfSubscriptions", noOfSubscriptions);
    }

    public String getDeviceId() {
        return getString("deviceId");
    }

    public void setDeviceId(final String deviceId) {
        put("deviceId", deviceId);
    }

    public ParseUser getUserId() {
        return getParseUser("userId");
    }

    public void setUserId(final ParseUser userId) {
        put("userId", userId);
    }

    public Date getSubscriptionDate() {
        return getDate("subscriptionDate");
    }

    public void setSubscriptionDate(final Date subscriptionDate) {
        put("subscriptionDate", subscriptionDate);
    }
}
