/*
 * Maps the Parse Counter class to a single integer under the counter_value key, which reads as 0
 * when absent.
 */
package com.app.amacode.models;

import com.parse.ParseClassName;
import com.parse.ParseObject;

//This class represents Counter table.
@ParseClassName("Counter")
public class Counter extends ParseObject {
    private int counter_value;

    public int getCounter_value() {
        return getInt("counter_value");
    }

    public void setCounter_value(final int counter_value) {
        put("counter_value", counter_value);
    }
}
