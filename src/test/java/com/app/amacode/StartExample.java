/*
 * Launches the home screen under Robolectric with a fixed device id and runs the main looper once
 * so that its posted work lands. It then prints the text of every TextView that is shown and names
 * the screen that home started next, if any.
 */
package com.app.amacode;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/**
 * Start example (not part of the suite): launches the app's home screen against the local Parse
 * server and prints what it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @After
    public void tearDown() {
        TestSupport.reset();
    }

    @Test
    public void start() {
        TestSupport.setDeviceId("start-example-device");
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The condition holds on the first check, so this idles the main looper exactly once.
        TestSupport.idleUntil(() -> true);
        print(home.getWindow().getDecorView());
        Intent next = shadowOf(home).getNextStartedActivity();
        if (next != null) System.out.println("Opens next: " + next.getComponent().getClassName());
    }

    /**
     * Depth-first walk of the view tree; isShown skips views hidden themselves or through an
     * ancestor.
     */
    private static void print(View v) {
        if (v instanceof TextView && v.isShown())
            System.out.println("Home screen: " + ((TextView) v).getText());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i));
    }
}
