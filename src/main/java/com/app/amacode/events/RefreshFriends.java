package com.app.amacode.events;

/**
 * Event Bus message to provide mechanism for refreshing friends list
 */
public class RefreshFriends {


    /**
     * Carries no data; posting the event itself is the signal.
     */
    public RefreshFriends() {
        //Empty Constructor
    }
}
