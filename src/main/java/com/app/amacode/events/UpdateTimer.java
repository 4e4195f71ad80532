package com.app.amacode.events;

/**
 * Event Bus message carrying the remaining VIP Code time to show
 */
public class UpdateTimer {

    private String time;

    public UpdateTimer(String time) {
        this.time = time;
    }

    public String getTime() {
        return time;
    }
}
