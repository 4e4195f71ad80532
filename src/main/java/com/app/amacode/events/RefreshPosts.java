package com.app.amacode.events;

/**
 * Event Bus message to provide mechanism for refreshing posts list
 */
public class RefreshPosts {


    /**
     * Carries no data; posting the event itself is the signal.
     */
    public RefreshPosts() {
        //Empty Constructor
    }
}
