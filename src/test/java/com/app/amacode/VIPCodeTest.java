/*
 * Drives the VIP code screen and its buy and history screens under Robolectric against the Parse
 * server. It checks both the views and this device's row in UsersPointsVIPCode, read back with the
 * master key. Each test sets the current week with week(), may seed rows with myRow and other,
 * then opens the screen through open(), which waits until the row has loaded. Purchases pay
 * nothing until pay() installs a paying store; tearDown puts the unpaid store back because it is
 * static. Every test uses a new device id, so rows left on the shared server by earlier tests are
 * never read as this device's.
 */
package com.app.amacode;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.app.InAppHelper.IabHelper;
import com.app.InAppHelper.Purchase;
import com.app.amacode.utilities.SharedPrefers;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static com.app.amacode.TestSupport.idleUntil;
import static com.app.amacode.TestSupport.masterSave;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VIPCodeTest {

    /**
     * One points row per device, found by androidDeviceId.
     */
    private static final String ROWS = "UsersPointsVIPCode";
    private String dev;
    /**
     * Epoch ms of the current week's start as last set by week(); rows seeded by myRow and other
     * carry it as currentWeekDate.
     */
    private long weekMs;
    /**
     * SKUs the store installed by pay() was asked for, in click order; unpaid clicks never reach
     * it.
     */
    private final List<String> asked = new ArrayList<>();

    @Before
    public void setUp() {
        dev = "vip-" + System.nanoTime();
        TestSupport.setDeviceId(dev);
    }

    @After
    public void tearDown() {
        // The store lives in a static field, so null restores the unpaid default before the next
        // test.
        IabHelper.setStore(null);
        TestSupport.reset();
    }

    /** A new device gets its row; a tap adds multiplier points, saves them and starts the timer. */
    @Test
    public void newDeviceTapAddsPointsAndStartsTimer() throws Exception {
        // A week that began one day ago holds any row created now, so no history rollover happens.
        week(1);
        VIPCodeActivity a = open().get();
        // With multiplier 1 and no mini hearts or friends, the gain per tap is 1 + 0 + 0 = +1.
        assertEquals("+1", text(a, R.id.mux_tv));
        assertEquals("2 min", text(a, R.id.min_tv));
        JSONObject r = mine();
        assertEquals(0, r.getInt("currentWeekPoints"));
        assertEquals(2, r.getInt("minutes"));
        assertEquals(1, r.getInt("multiplier"));
        // The new row takes the server week's start to the millisecond, so week() must have saved
        // it before the screen opened.
        assertEquals(Instant.ofEpochMilli(weekMs), Instant.parse(r.getJSONObject("currentWeekDate").getString("iso")));
        tap(a);
        assertEquals("1", points(a));
        idleUntil(() -> mine().optInt("currentWeekPoints") == 1);
        // The first counting tap also starts TimerService, which spends the row's daily minutes.
        assertEquals(TimerService.class.getName(), shadowOf(a).getNextStartedService().getComponent().getClassName());
    }

    /** Each tap adds multiplier + miniHeartCounts/10 + friendsCount/10. */
    @Test
    public void tapAddsMultiplierAndTenthsOfMiniHeartsAndFriends() throws Exception {
        week(1);
        // A seeded row replaces the defaults a new device would get.
        myRow(new JSONObject().put("currentWeekPoints", 10).put("minutes", 3).put("multiplier", 3)
                .put("miniHeartCounts", 25).put("friendsCount", 19));
        VIPCodeActivity a = open().get();
        // Integer tenths drop the remainder: 3 + 25/10 + 19/10 = 3 + 2 + 1 = 6, so one tap takes
        // 10 points to 16.
        assertEquals("+6", text(a, R.id.mux_tv));
        assertEquals("3 min", text(a, R.id.min_tv));
        tap(a);
        assertEquals("16", points(a));
        idleUntil(() -> mine().optInt("currentWeekPoints") == 16);
    }

    /** The timer counts the daily minutes down (once, also when started again), then taps add nothing until the server date changes. */
    @Test
    public void timerEndsTapsUntilNextServerDay() throws Exception {
        week(1);
        // One minute gives a 60 s daily allowance for the timer to count down.
        myRow(new JSONObject().put("currentWeekPoints", 0).put("minutes", 1).put("multiplier", 1));
        ActivityController<VIPCodeActivity> c = open();
        VIPCodeActivity a = c.get();
        tap(a);
        Intent svc = shadowOf(a).getNextStartedService();
        // Robolectric runs no started service by itself, so the recorded intent is run by hand
        // with startId 1.
        ServiceController<TimerService> timer = Robolectric.buildService(TimerService.class, svc).create().startCommand(0, 1);
        advance(20);
        assertEquals("Time Left: 00:40", text(a, R.id.timer_tv));
        // A second start must not add a second countdown: had it, the next 10 s would count twice
        // and timerConsumed would reach 40000 ms, past the bound below.
        timer.startCommand(0, 2);
        advance(10);
        // timerConsumed is kept in ms in preferences; the tolerance of 2000 accepts 30000 to 34000
        // after 30 s advanced.
        assertEquals(32000, SharedPrefers.getInteger(a, "timerConsumed", 0), 2000);
        tap(a);
        assertEquals("2", points(a));
        // While the timer runs, a tap adds points without starting the service again.
        assertNull(shadowOf(a).getNextStartedService());
        advance(41);
        // Another 41 s makes 71 s in all, beyond the 60 s allowance.
        assertEquals("You have availed your daily life limit.", text(a, R.id.timer_tv));
        tap(a);
        assertEquals("2", points(a));
        // With the allowance spent, the heart is dimmed to alpha 0.4 and taps leave the points at
        // 2.
        assertEquals(0.4f, a.findViewById(R.id.heart).getAlpha(), 0.01);
        idleUntil(() -> mine().optInt("currentWeekPoints") == 2);
        c.pause().stop().destroy();

        // A new screen instance finds the spent allowance in storage and opens dimmed too.
        a = open().get();
        assertEquals(0.4f, a.findViewById(R.id.heart).getAlpha(), 0.01);
        tap(a);
        assertEquals("2", points(a));
        a.finish();

        // An old dateSaved no longer matches the server's date, so the next screen treats the day
        // as new, restores the heart and starts the timer again.
        SharedPrefers.saveString(RuntimeEnvironment.getApplication(), "dateSaved", "2000-01-01");
        a = open().get();
        assertEquals(1f, a.findViewById(R.id.heart).getAlpha(), 0.01);
        tap(a);
        assertEquals("3", points(a));
        assertEquals(TimerService.class.getName(), shadowOf(a).getNextStartedService().getComponent().getClassName());
    }

    /** Top five with names, pictures and points (week over 5 days old), my rank and prizes. */
    @Test
    public void topFiveRankAndPrizes() throws Exception {
        // At eight days old, the week shows points and ranks in the top five.
        week(8);
        // Clearing every prize row leaves only the one saved below for the screen to show.
        TestSupport.masterDeleteAll("WeeklyPrices", new JSONObject());
        JSONObject prizes = new JSONObject();
        String[] ranks = {"1st", "2nd", "3rd", "4th", "5th"};
        for (String k : ranks) prizes.put("winner" + k + "Price", "Prize " + k);
        masterSave("WeeklyPrices", prizes);
        other("Ann Lee", true, 50);
        // A name that is an e-mail is shown only up to the @, as bob.
        other("bob@mail.example", false, 40);
        other("Cy", false, 20);
        // A missing fullName shows as ---, while the uploaded picture still replaces the
        // placeholder.
        other(null, true, 10);
        myRow(new JSONObject().put("currentWeekPoints", 30).put("minutes", 2).put("multiplier", 1)
                .put("userId", TestSupport.pointer("_User", TestSupport.signUp("Me").getObjectId())));
        VIPCodeActivity a = open().get();
        // Me has 30 points, behind 50 and 40 and ahead of 20 and 10, so this device ranks 3rd once
        // the query answers.
        idleUntil(() -> text(a, R.id.my_rank_tv).equals("3rd"));
        assertEquals("Ann Lee\n(50)", text(a, R.id.user_1_name));
        assertEquals("bob\n(40)", text(a, R.id.user_2_name));
        assertEquals("Me\n(30)", text(a, R.id.user_3_name));
        assertEquals("Cy\n(20)", text(a, R.id.user_4_name));
        assertEquals("---\n(10)", text(a, R.id.user_5_name));
        ImageView first = a.findViewById(R.id.user_1_pic), fifth = a.findViewById(R.id.user_5_pic);
        // User 2 has no picture, so its drawable's resource id is the placeholder the others start
        // with.
        int demo = shadowOf(a.<ImageView>findViewById(R.id.user_2_pic).getDrawable()).getCreatedFromResId();
        // Users 1 and 5 have pictures, so the wait ends when both placeholders are replaced by
        // downloaded images.
        idleUntil(() -> shadowOf(first.getDrawable()).getCreatedFromResId() != demo
                && shadowOf(fifth.getDrawable()).getCreatedFromResId() != demo);
        int[] wins = {R.id.win_1, R.id.win_2, R.id.win_3, R.id.win_4, R.id.win_5};
        idleUntil(() -> text(a, R.id.win_5).length() > 0);
        for (int i = 0; i < 5; i++) assertEquals("Prize " + ranks[i], text(a, wins[i]));
    }

    /** In the week's first days the top five shows names without points. */
    @Test
    public void topFiveHidesPointsEarlyInWeek() throws Exception {
        // Two days into the week, the top five shows names without points and the rank stays
        // empty.
        week(2);
        other("Ann", false, 5);
        VIPCodeActivity a = open().get();
        idleUntil(() -> text(a, R.id.user_1_name).length() > 0);
        assertEquals("Ann", text(a, R.id.user_1_name));
        assertEquals("", text(a, R.id.my_rank_tv));
    }

    /** Logged out, the multiplier and minutes buttons ask for a login. */
    @Test
    public void buyButtonsAskLoginWhenLoggedOut() throws Exception {
        week(1);
        VIPCodeActivity a = open().get();
        assertEquals(LoginSignUpActivity.class.getName(), next(a, R.id.mux_btn).getComponent().getClassName());
        assertEquals(LoginSignUpActivity.class.getName(), next(a, R.id.life_btn).getComponent().getClassName());
    }

    /** Logged in, the buttons wait for this device's row. */
    @Test
    public void buyButtonsWaitForTheRow() throws Exception {
        week(1);
        TestSupport.signUp("Early");
        // Built without open(), so this device's row has not loaded yet when the buttons are
        // clicked.
        VIPCodeActivity a = Robolectric.buildActivity(VIPCodeActivity.class).setup().get();
        // A click before the row loads starts nothing, so next returns null.
        assertNull(next(a, R.id.mux_btn));
        assertNull(next(a, R.id.life_btn));
    }

    /** Logged in, the next multiplier bought is saved on this device's row and shown. */
    @Test
    public void buyMultiplier() throws Exception {
        week(1);
        TestSupport.signUp("Buyer");
        ActivityController<VIPCodeActivity> c = open();
        Intent i = next(c.get(), R.id.mux_btn);
        // mux carries the packages bought so far, 0 for a new row; the buy below makes
        // multiplierPkgNo 1 with multiplier 2.
        assertEquals(0, i.getIntExtra("mux", -1));
        BuyMultiplierActivity b = Robolectric.buildActivity(BuyMultiplierActivity.class, i).setup().get();
        // Payment is switched on after the buy screen opened, so the store is consulted at
        // purchase time.
        pay();
        item(b, 0).performClick();
        idleUntil(() -> mine().optInt("multiplierPkgNo") == 1);
        assertEquals(2, mine().getInt("multiplier"));
        // A bought package hides its status icon (GONE).
        idleUntil(() -> item(b, 0).findViewById(R.id.status).getVisibility() == View.GONE);
        // After pause and resume, the VIP screen shows the new multiplier.
        c.pause().resume();
        idleUntil(() -> text(c.get(), R.id.mux_tv).equals("+2"));
    }

    /** Bought multipliers are marked, only the next is buyable, and an unpaid purchase changes nothing. */
    @Test
    public void onlyNextMultiplierIsBuyableAndUnpaidChangesNothing() throws Exception {
        week(1);
        TestSupport.signUp("Buyer");
        // Packages 1 and 2 are bought (multiplierPkgNo 2, multiplier 3), so item 2, the third
        // package, is next.
        myRow(new JSONObject().put("currentWeekPoints", 0).put("minutes", 2).put("multiplier", 3).put("multiplierPkgNo", 2));
        VIPCodeActivity a = open().get();
        assertEquals("+3", text(a, R.id.mux_tv));
        BuyMultiplierActivity b = Robolectric.buildActivity(BuyMultiplierActivity.class, next(a, R.id.mux_btn)).setup().get();
        // Item 1 is bought and hides its status; item 2 shows the buy icon and item 3 a lock.
        assertEquals(View.GONE, item(b, 1).findViewById(R.id.status).getVisibility());
        assertEquals(R.drawable.buy_icon, icon(b, 2));
        assertEquals(R.drawable.ic_lock, icon(b, 3));
        // An unpaid click leaves both the icon and the row's multiplierPkgNo as they were.
        item(b, 2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.buy_icon, icon(b, 2));
        assertEquals(2, mine().getInt("multiplierPkgNo"));
        pay();
        item(b, 0).performClick();
        // Clicks on a bought item and on a locked one must not reach the store, as the empty asked
        // list proves.
        item(b, 3).performClick();
        assertTrue(asked.isEmpty());
        item(b, 2).performClick();
        // Item 2 asks for the SKU ending in 3, one above the item's index.
        assertEquals(List.of("com.app.amacode.multiplier3"), asked);
        idleUntil(() -> mine().optInt("multiplierPkgNo") == 3);
        // The row gains package 3 and multiplier 4, and item 3 unlocks to the buy icon.
        assertEquals(4, mine().getInt("multiplier"));
        idleUntil(() -> icon(b, 3) == R.drawable.buy_icon);
    }

    /** Unpaid minutes change nothing; paid ones are added to this device's row and shown. */
    @Test
    public void buyMinutes() throws Exception {
        week(1);
        TestSupport.signUp("Buyer");
        ActivityController<VIPCodeActivity> c = open();
        Intent i = next(c.get(), R.id.life_btn);
        BuyMinutesActivity b = Robolectric.buildActivity(BuyMinutesActivity.class, i).setup().get();
        assertEquals("2 min", text(b, R.id.minutes_tv));
        // Unpaid: the screen and the row both stay at 2 minutes.
        b.findViewById(R.id.buy_minutes).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2 min", text(b, R.id.minutes_tv));
        assertEquals(2, mine().getInt("minutes"));
        pay();
        b.findViewById(R.id.buy_minutes).performClick();
        // A paid buy adds 2 minutes: 2 + 2 = 4, on screen and on the row.
        idleUntil(() -> text(b, R.id.minutes_tv).equals("4 min"));
        assertEquals(4, mine().getInt("minutes"));
        c.pause().resume();
        idleUntil(() -> text(c.get(), R.id.min_tv).equals("4 min"));
    }

    /** A new week moves the old one into history, which lists every week in order with its own score, rank and date. */
    @Test
    public void historyListsPastWeeks() throws Exception {
        week(9);
        // Week starts two weeks before, one week before and at the current week, oldest first, as
        // history should list them.
        long[] weeks = {weekMs - 14 * 86400000L, weekMs - 7 * 86400000L, weekMs};
        myRow(new JSONObject().put("currentWeekPoints", 7).put("minutes", 2).put("multiplier", 1).put("position", "2nd")
                .put("previousWeeksPoints", new JSONArray().put("7").put("7"))
                .put("previousWeeksPositions", new JSONArray().put(JSONObject.NULL).put("1st"))
                .put("previousWeeksDates", new JSONArray().put(date(weeks[0])).put(date(weeks[1]))));
        // weeks[2] keeps the nine-day-old date; a new current week makes the row's week stale, so
        // opening the screen moves it into history and resets the points to 0.
        week(1);
        VIPCodeActivity a = open().get();
        assertEquals("0", points(a));
        // History grows from 2 to 3 entries once the rollover is saved on the server.
        idleUntil(() -> mine().optJSONArray("previousWeeksDates").length() == 3);
        Intent i = next(a, R.id.history_btn);
        assertFalse(i.getBooleanExtra("isEasy", true));
        RanksHistoryActivity h = Robolectric.buildActivity(RanksHistoryActivity.class, i).setup().get();
        idleUntil(() -> item(h, 0) != null);
        // A null position shows as ---, and the stale week's 2nd becomes the last entry.
        String[] ranks = {"---", "1st", "2nd"};
        assertEquals(3, ((ListView) h.findViewById(R.id.history_list)).getAdapter().getCount());
        for (int w = 0; w < 3; w++) {
            Calendar day = Calendar.getInstance();
            day.setTimeInMillis(weeks[w]);
            // Each entry is labelled with the calendar day before its stored week start, in the
            // default time zone.
            day.add(Calendar.DATE, -1);
            assertEquals(new SimpleDateFormat("EE MMM d, yyyy").format(day.getTime()) + " 7 " + ranks[w],
                    text(item(h, w), R.id.date) + " " + text(item(h, w), R.id.score) + " " + text(item(h, w), R.id.rank));
        }
    }

    private void week(int daysAgo) throws Exception {
        // Removes every row still marked current, so the one saved below is the only such row.
        TestSupport.masterDeleteAll("VIPCodeWeeklyWinner", new JSONObject().put("isCurrentWeek", true));
        // Subtracting up to 996 ms of nanoTime makes one test's week date unlikely to equal an
        // earlier one's; daysAgo 8 moves it back 691,200,000 ms plus that offset.
        weekMs = System.currentTimeMillis() - daysAgo * 86400000L - System.nanoTime() % 997;
        masterSave("VIPCodeWeeklyWinner", new JSONObject().put("isCurrentWeek", true).put("currentWeekDate", date(weekMs)));
    }

    private static JSONObject date(long ms) throws Exception {
        // Parse's REST Date value, with Instant's ISO-8601 UTC text.
        return new JSONObject().put("__type", "Date").put("iso", Instant.ofEpochMilli(ms).toString());
    }

    private void myRow(JSONObject f) throws Exception {
        // Adds this device's id and the current week date to f itself, so the screen takes the row
        // as this week's and does not roll it over.
        masterSave(ROWS, f.put("androidDeviceId", dev).put("currentWeekDate", date(weekMs)));
    }

    private void other(String fullName, boolean picture, int points) throws Exception {
        // nanoTime keeps usernames unique, since users from earlier tests stay on the server.
        JSONObject u = new JSONObject().put("username", "o" + System.nanoTime() + "@test.example").put("password", "x");
        if (fullName != null) u.put("fullName", fullName);
        if (picture) u.put("profileImage", TestSupport.uploadPicture());
        masterSave(ROWS, new JSONObject().put("androidDeviceId", "other-" + System.nanoTime())
                .put("currentWeekDate", date(weekMs)).put("currentWeekPoints", points)
                .put("userId", TestSupport.pointer("_User", masterSave("_User", u))));
    }

    private JSONObject mine() {
        // Throws unchecked so it can run inside idleUntil's lambdas; with no row yet,
        // getJSONObject(0) fails at once rather than being retried.
        try {
            return TestSupport.masterQuery(ROWS, new JSONObject().put("androidDeviceId", dev)).getJSONObject(0);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private void pay() {
        // Every purchase succeeds and records its SKU.
        IabHelper.setStore((sku, payload) -> {
            asked.add(sku);
            return new Purchase(sku, payload);
        });
    }

    private static ActivityController<VIPCodeActivity> open() {
        ActivityController<VIPCodeActivity> c = Robolectric.buildActivity(VIPCodeActivity.class).setup();
        // mux_tv gets its text once the row has loaded; only then do the buy buttons respond.
        idleUntil(() -> text(c.get(), R.id.mux_tv).length() > 0);
        return c;
    }

    private static void tap(Activity a) {
        a.findViewById(R.id.heart).performClick();
    }

    private static void advance(int seconds) {
        // Moves Robolectric's clock and runs the tasks due, without waiting in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static Intent next(Activity a, int button) {
        a.findViewById(button).performClick();
        // Null when the click started no activity.
        return shadowOf(a).getNextStartedActivity();
    }

    private static String points(Activity a) {
        // Robolectric's ViewAnimator shadow keeps mWhichChild at 0, so each setText lands in getNextView()
        return ((TextView) a.<TextSwitcher>findViewById(R.id.points_tv).getNextView()).getText().toString();
    }

    private static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static View item(Activity a, int i) {
        // Runs pending main-thread work so the list reflects its adapter before a child is read.
        shadowOf(Looper.getMainLooper()).idle();
        ListView lv = a.findViewById(a instanceof BuyMultiplierActivity ? R.id.multiplier_list : R.id.history_list);
        // Null while the list has no child at i, which the history test waits out.
        return lv.getChildAt(i);
    }

    private static int icon(Activity a, int i) {
        // Resource id the status drawable was loaded from, which tells the buy icon from the lock.
        return shadowOf(((ImageView) item(a, i).findViewById(R.id.status)).getDrawable()).getCreatedFromResId();
    }
}
