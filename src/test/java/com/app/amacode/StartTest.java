/*
 * Checks where the home screen leads under Robolectric. Each test takes a new device id, builds
 * MainActivity and reads the screens it starts from its shadow. The shadow records started intents
 * in order and hands back one for each getNextStartedActivity call. The first test follows the
 * first-run tutorial to Done and then opens home again. The second drains that tutorial intent,
 * then checks every button before and after a user signs up.
 */
package com.app.amacode;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @After
    public void tearDown() {
        TestSupport.reset();
    }

    /** The tutorial opens on the first run only; Done closes it. */
    @Test
    public void tutorialShowsOnFirstRunOnly() {
        // A nanoTime id keeps this run from sharing a device id with any earlier test.
        TestSupport.setDeviceId("start-" + System.nanoTime());
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent tutorial = shadowOf(home).getNextStartedActivity();
        assertEquals(TutorialActivity.class.getName(), tutorial.getComponent().getClassName());

        // Building the tutorial from the captured intent gives it whatever extras home put there.
        TutorialActivity tut = Robolectric.buildActivity(TutorialActivity.class, tutorial).setup().get();
        tut.findViewById(R.id.done_btn).performClick();
        assertTrue(tut.isFinishing());

        // A second home screen in the same test must start nothing now that the tutorial was seen.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    /** Each home button opens its area; Deals, Posts and Friends ask for a login first. */
    @Test
    public void homeButtonsOpenTheirScreens() throws Exception {
        TestSupport.setDeviceId("start-" + System.nanoTime());
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Consumes the first-run tutorial intent; left in place, the first assertOpens would read
        // it instead of the Deals button's target.
        shadowOf(home).getNextStartedActivity();
        assertEquals("Deals", ((Button) home.findViewById(R.id.deals_btn)).getText().toString());

        assertOpens(home, R.id.deals_btn, LoginSignUpActivity.class);
        assertOpens(home, R.id.posts_btn, LoginSignUpActivity.class);
        assertOpens(home, R.id.friends_btn, LoginSignUpActivity.class);
        assertOpens(home, R.id.easy_code_btn, EasyCodesActivity.class);
        assertOpens(home, R.id.vip_code_btn, VIPCodeActivity.class);
        assertOpens(home, R.id.login_btn, LoginSignUpActivity.class);

        // The user becomes current without rebuilding home, so the same buttons now lead past the
        // login.
        TestSupport.signUp("Home User");
        assertOpens(home, R.id.deals_btn, DealsActivity.class);
        assertOpens(home, R.id.posts_btn, UploadPostsActivity.class);
        assertOpens(home, R.id.friends_btn, FriendsActivity.class);
    }

    /**
     * Each call consumes the one intent its click recorded; a click that starts nothing gives null
     * here and the test fails on getComponent.
     */
    private static void assertOpens(Activity home, int button, Class<?> screen) {
        home.findViewById(button).performClick();
        assertEquals(screen.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
