/*
 * Robolectric tests for EasyCodesActivity (heart taps, weekly points, top list, prizes and daily
 * bonus cards), TimerActivity's break screen and purchase, and RanksHistoryActivity. setUp clears
 * the five classes these tests write to and reads the server's date into today. It then seeds a
 * heart limit of 3, two prizes and seven bonus days worth 5 points per day. Tests mark a current
 * week with week(), store score rows keyed by androidDeviceId, and open the screen with open(),
 * which waits for every spinner and the bonus list. They then compare views, turned into strings
 * by top() and cards(), with stored rows read through mine() and rows().
 */
package com.app.amacode;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.app.InAppHelper.IabHelper;
import com.app.InAppHelper.Purchase;
import com.app.amacode.utilities.SharedPrefers;
import com.parse.ParseCloud;
import com.parse.ParseUser;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.function.Function;

import static com.app.amacode.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EasyCodeTest {

    /**
     * Class holding one weekly score row per device.
     */
    private static final String S = "EasyCodeUserScores";
    private String device, today;

    @Before
    public void setUp() throws Exception {
        device = "easy-" + System.nanoTime();
        setDeviceId(device);
        for (String c : new String[]{"EasyCodeWeeklyWinners", "EasyWinnersPrices", "Bonus", "GiftCode", S})
            masterDeleteAll(c, new JSONObject());
        // Every relative date is counted back from the server's day, not the test machine's, and
        // it must parse as an ISO local date.
        today = ParseCloud.callFunction("getServerDate", new HashMap<String, Object>());
        masterSave("GiftCode", new JSONObject().put("easyCodeHeartLimit", 3));
        // Position 2 is saved before position 1; the prize list is still expected to start with
        // the $50 prize for position 1.
        masterSave("EasyWinnersPrices", new JSONObject().put("winnerPosition", 2).put("winningPrice", "$20"));
        masterSave("EasyWinnersPrices", new JSONObject().put("winnerPosition", 1).put("winningPrice", "$50"));
        // Day d is worth d * 5 points, so day 1 gives 5 and day 4 gives 20; both fields are stored
        // as strings.
        for (int d = 1; d <= 7; d++) masterSave("Bonus", new JSONObject().put("day", "" + d).put("points", "" + d * 5));
    }

    @After
    public void tearDown() {
        // Clears the billing store that paidBuyRecordsThenIncrements installs, so later tests
        // answer unpaid again.
        IabHelper.setStore(null);
        reset();
    }

    // First open makes this week's row with 0; a tap adds a point, shown and saved; top list (no points at 5 days), prizes.
    @Test
    public void heartTapAddsPoint() throws Exception {
        // This week started 5 days ago; at 5 days the top list shows places without points.
        JSONObject week = week(5);
        // Another device's 7-point row with a user, so it appears in the top list while my own
        // row, which has no user, does not.
        masterSave(S, row("other-" + device, week, 7).put("userId", user("Ann")));
        EasyCodesActivity a = open();
        assertEquals("0", points(a));
        // My row was created on open with this week's date and 0 points.
        assertEquals(week.getString("iso"), mine().getJSONObject("currentWeekDate").getString("iso"));
        a.findViewById(R.id.heart).performClick();
        assertEquals("1", points(a));
        // The point is saved asynchronously, so the stored value is polled.
        idleUntil(() -> mine().optInt("currentWeekPoints") == 1);
        assertEquals("1st Ann|", top(a));
        ListView prizes = a.findViewById(R.id.winners_prize_list);
        View p = prizes.getAdapter().getView(0, null, prizes);
        // Prize row text joins position and price, e.g. "1- " and "$50".
        assertEquals("1- $50", t(p.findViewById(R.id.position)) + t(p.findViewById(R.id.price)));
    }

    // A row of an older week is rolled over: points, date and position appended, points reset.
    @Test
    public void olderWeekRollsOver() throws Exception {
        // The current week starts today; my stored row belongs to the week 7 days earlier.
        JSONObject week = week(0), old = date(7);
        masterSave(S, row(device, old, 40).put("position", "3rd").put("previousWeeksPoints", new JSONArray().put("12"))
                .put("previousWeeksDates", new JSONArray().put(date(14))).put("previousWeeksPositions", new JSONArray().put("7th")));
        EasyCodesActivity a = open();
        assertEquals("0", points(a));
        JSONObject m = mine();
        assertEquals(0, m.getInt("currentWeekPoints"));
        assertEquals(week.getString("iso"), m.getJSONObject("currentWeekDate").getString("iso"));
        // The old week's 40 points and "3rd" are appended after the earlier entries, and index 1
        // of the dates holds the old week's date.
        assertEquals("[\"12\",\"40\"]", m.getJSONArray("previousWeeksPoints").toString());
        assertEquals("[\"7th\",\"3rd\"]", m.getJSONArray("previousWeeksPositions").toString());
        assertEquals(old.getString("iso"), m.getJSONArray("previousWeeksDates").getJSONObject(1).getString("iso"));
    }

    // Logged in, the top list holds this week's rows with a user by points, with places and points after 5 days; my rank;
    // each listed row keeps its place.
    @Test
    public void placesAndMyRank() throws Exception {
        ParseUser me = signUp("Me");
        // Six days into the week, so the top list shows points under each name.
        JSONObject week = week(6);
        masterSave(S, row("o1-" + device, week, 30).put("userId", user("Bob")));
        masterSave(S, row("o2-" + device, week, 50).put("userId", user("Ann")));
        masterSave(S, row("o3-" + device, week, 20).put("userId", user("Cid")));
        // A row with no user, excluded from the top list even though its 90 points are highest.
        masterSave(S, row("o4-" + device, week, 90));
        // A row from an older week, excluded despite 80 points.
        masterSave(S, row("o5-" + device, date(13), 80).put("userId", user("Dan")));
        EasyCodesActivity a = open();
        a.findViewById(R.id.heart).performClick();
        // My one tap gives 1 point, placing me 4th after 50, 30 and 20.
        idleUntil(() -> top(a).equals("1st Ann\n(50)|2nd Bob\n(30)|3rd Cid\n(20)|4th Me\n(1)|")
                && t(a.findViewById(R.id.my_rank_tv)).equals("4th"));
        idleUntil(() -> "4th".equals(mine().optString("position")));
        // The stored position of the 50-point row must read "1st".
        idleUntil(() -> "1st".equals(rows(S, "androidDeviceId", "o2-" + device).optJSONObject(0).optString("position")));
    }

    // Taps quicker than the server list each user once; a reused row shows its own user's picture or none.
    @Test
    public void quickTapsAndReusedRowsKeepTheTopList() throws Exception {
        signUp("Me");
        JSONObject week = week(6);
        // This user gets an uploaded profile picture; the 30-point user below gets none.
        masterSave(S, row("o1-" + device, week, 50).put("userId", pointer("_User", masterSave("_User", new JSONObject()
                .put("username", "e" + System.nanoTime()).put("password", "pw").put("fullName", "Ann").put("profileImage", uploadPicture())))));
        masterSave(S, row("o2-" + device, week, 30).put("userId", user("Bob")));
        EasyCodesActivity a = open();
        for (int i = 0; i < 2; i++) a.findViewById(R.id.heart).performClick();
        // Both taps are made before the server answers; the test then waits for a top list that
        // names me once, with 2 points.
        Thread.sleep(1000);
        idleUntil(() -> top(a).equals("1st Ann\n(50)|2nd Bob\n(30)|3rd Me\n(2)|"));
        // Lets any late callbacks run, then checks the list has not changed.
        settle();
        assertEquals("1st Ann\n(50)|2nd Bob\n(30)|3rd Me\n(2)|", top(a));
        RecyclerView list = a.findViewById(R.id.users_rank_layout);
        RecyclerView.ViewHolder h = list.getAdapter().createViewHolder(list, 0);
        // Binds one holder first to the row with a picture, then to the row without. After
        // settling, it must show the default picture, not a late-loading picture from the first
        // binding.
        list.getAdapter().bindViewHolder(h, 0);
        list.getAdapter().bindViewHolder(h, 1);
        settle();
        assertEquals(R.drawable.male_demo, shadowOf(((ImageView) h.itemView.findViewById(R.id.user_pic)).getDrawable()).getCreatedFromResId());
    }

    // Logged out, the tap that passes 100 points asks for a login.
    @Test
    public void loginPromptPast100() throws Exception {
        // 99 points: the first tap reaches 100 without a prompt; the second passes 100 and must
        // ask for a login.
        masterSave(S, row(device, week(0), 99));
        EasyCodesActivity a = open();
        assertEquals("99", points(a));
        a.findViewById(R.id.heart).performClick();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        a.findViewById(R.id.heart).performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(d).getMessage().toString().startsWith("You must login"));
        // Accepting the prompt must start the login screen.
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LoginSignUpActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    // On the first day only card 1 is open; claiming it adds its points and hides the cards.
    @Test
    public void claimFirstDayBonus() throws Exception {
        // No bonus prefs are saved, so this counts as the first day.
        week(0);
        EasyCodesActivity a = open();
        assertEquals(View.VISIBLE, a.findViewById(R.id.bonus_layout1).getVisibility());
        assertEquals("OLLLLLL", cards(a));
        item(a.findViewById(R.id.bonus_list), 0).findViewById(R.id.get_bonus_btn).performClick();
        assertEquals(View.GONE, a.findViewById(R.id.bonus_layout1).getVisibility());
        idleUntil(() -> mine().optInt("currentWeekPoints") == 5);
        // Lets 9 seconds of timers run before reading the displayed points.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertEquals("5", points(a));
        // One claim is recorded, and the claim date is the server's day.
        assertEquals(1, SharedPrefers.getInteger(a, "bonusAvailed", 0));
        assertEquals(today, SharedPrefers.getString(a, "bonusDateSaved", ""));
    }

    // Without the cards (not loaded, or the query failed) the bonus button does nothing.
    @Test
    public void bonusButtonWaitsForTheCards() throws Exception {
        week(0);
        // The refusal of find on Bonus holds only inside this block; the cards then never load.
        try (AutoCloseable refused = deny("Bonus", "find")) {
            EasyCodesActivity a = Robolectric.buildActivity(EasyCodesActivity.class).setup().get();
            // Waits only for the two spinners, because the bonus adapter is never set when the
            // query fails.
            idleUntil(() -> gone(a, R.id.main_progress) && gone(a, R.id.toppers_progress));
            a.findViewById(R.id.bonus_btn).performClick();
            assertEquals(View.GONE, a.findViewById(R.id.bonus_layout1).getVisibility());
        }
    }

    // Next day after 3 claims card 4 opens; after claiming, the same day keeps them hidden; a gap or a full week restarts.
    @Test
    public void bonusCardsFollowDayCount() throws Exception {
        week(0);
        // Last claim yesterday with 3 claimed, so cards 1 to 3 are availed and card 4 is open.
        EasyCodesActivity a = bonusOpen(1, 3);
        assertEquals("AAAOLLL", cards(a));
        // Claiming card index 3 (day 4) adds 20 points.
        item(a.findViewById(R.id.bonus_list), 3).findViewById(R.id.get_bonus_btn).performClick();
        idleUntil(() -> mine().optInt("currentWeekPoints") == 20);
        // Reopened the same day, the cards stay hidden until the bonus button is pressed.
        a = open();
        assertEquals(View.GONE, a.findViewById(R.id.bonus_layout1).getVisibility());
        a.findViewById(R.id.bonus_btn).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.bonus_layout1).getVisibility());
        assertEquals("AAAALLL", cards(a));
        // A two-day gap restarts the cards at day 1 and resets the prefs to 0 claims and today's
        // date.
        assertEquals("OLLLLLL", cards(bonusOpen(2, 3)));
        assertEquals(0, SharedPrefers.getInteger(a, "bonusAvailed", -1));
        assertEquals(today, SharedPrefers.getString(a, "bonusDateSaved", ""));
        // Seven claims ending yesterday also restart at day 1.
        assertEquals("OLLLLLL", cards(bonusOpen(1, 7)));
    }

    // The third tap (limit 3) shows the ad, then the break screen, which closes only after its 60 s.
    @Test
    public void breakTimeAfterHeartLimit() throws Exception {
        week(0);
        EasyCodesActivity a = open();
        // With the limit at 3, two taps start nothing and the third starts the break screen.
        assertNull(taps(a, 2));
        Intent i = taps(a, 1);
        assertEquals(TimerActivity.class.getName(), i.getComponent().getClassName());
        TimerActivity t = Robolectric.buildActivity(TimerActivity.class, i).setup().get();
        // At 59 seconds back does not close the screen and the close button is still invisible.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        t.onBackPressed();
        assertFalse(t.isFinishing());
        assertEquals(View.INVISIBLE, t.findViewById(R.id.close_btn).getVisibility());
        // Two more seconds take it past 60; the counter reads 0 and the close button now finishes
        // the screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("0", t(t.findViewById(R.id.counter_value)));
        t.findViewById(R.id.close_btn).performClick();
        assertTrue(t.isFinishing());
    }

    // The break comes when the saved points reach a multiple of the limit, also when the ad must load again.
    @Test
    public void breakOnMultiplesOfLimit() throws Exception {
        // Starting at 4: the tap to 5 starts nothing, and the tap to 6, a multiple of 3, starts an
        // activity.
        masterSave(S, row(device, week(0), 4));
        EasyCodesActivity a = open();
        assertNull(taps(a, 1));
        assertNotNull(taps(a, 1));
        // Taps to 7 and 8 start nothing; the tap to 9 must start the break screen again.
        assertNull(taps(a, 2));
        assertEquals(TimerActivity.class.getName(), taps(a, 1).getComponent().getClassName());
    }

    // Billing answers unpaid, so buying saves no subscription.
    @Test
    public void unpaidBuySavesNothing() throws Exception {
        // No store is installed (tearDown sets none), so billing answers unpaid.
        TimerActivity t = Robolectric.buildActivity(TimerActivity.class).setup().get();
        t.findViewById(R.id.buy_subscription).performClick();
        idleUntil(() -> true);
        assertEquals(0, subscriptions().length());
        assertEquals(t.getString(R.string.score_msg), t(t.findViewById(R.id.have_counter_text)));
    }

    // Paid, the first purchase records 1 for this device, the next raises it to 2.
    @Test
    public void paidBuyRecordsThenIncrements() throws Exception {
        // The installed store returns a purchase for whatever sku and payload are asked for.
        IabHelper.setStore((sku, payload) -> new Purchase(sku, payload));
        TimerActivity t = Robolectric.buildActivity(TimerActivity.class).setup().get();
        for (int n = 1; n <= 2; n++) {
            // Each purchase is shown as 10 more seconds: -10 after the first, -20 after the
            // second.
            String want = "You have -" + n * 10 + " seconds for the counter.";
            t.findViewById(R.id.buy_subscription).performClick();
            idleUntil(() -> t(t.findViewById(R.id.have_counter_text)).equals(want));
            // The second purchase updates the same device row rather than adding one.
            assertEquals(1, subscriptions().length());
            assertEquals(n, subscriptions().getJSONObject(0).getInt("noOfSubscriptions"));
        }
    }

    // After a roll-over, the history lists every week in order with its own rank, score and the day before its date,
    // also where two weeks have the same score or no rank.
    @Test
    public void ranksHistory() throws Exception {
        // The current week starts today, so the stored row from an older week is rolled over on
        // open.
        week(0);
        // The first old week has no position and both old weeks score 12. After the roll-over the
        // row's own week becomes the third entry, with 40 points and no position.
        masterSave(S, row(device, iso("2026-03-23"), 40).put("previousWeeksPositions", new JSONArray().put(JSONObject.NULL).put("2nd"))
                .put("previousWeeksPoints", new JSONArray().put("12").put("12"))
                .put("previousWeeksDates", new JSONArray().put(iso("2026-03-09")).put(iso("2026-03-16"))));
        EasyCodesActivity a = open();
        a.findViewById(R.id.history_btn).performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        assertTrue(i.getBooleanExtra("isEasy", false));
        RanksHistoryActivity h = Robolectric.buildActivity(RanksHistoryActivity.class, i).setup().get();
        ListView l = h.findViewById(R.id.history_list);
        idleUntil(() -> l.getAdapter() != null);
        StringBuilder rows = new StringBuilder();
        for (int r = 0; r < l.getAdapter().getCount(); r++) {
            View v = l.getAdapter().getView(r, null, l);
            rows.append(t(v.findViewById(R.id.date))).append(' ').append(t(v.findViewById(R.id.score))).append(' ')
                    .append(t(v.findViewById(R.id.rank))).append('|');
        }
        // Each shown date is the day before its stored date, a missing rank prints as "---", and
        // equal scores still keep separate rows.
        assertEquals("Sun Mar 8, 2026 12 ---|Sun Mar 15, 2026 12 2nd|Sun Mar 22, 2026 40 ---|", rows.toString());
    }

    private EasyCodesActivity open() {
        EasyCodesActivity a = Robolectric.buildActivity(EasyCodesActivity.class).setup().get();
        // Waits for all three spinners to hide and the bonus adapter to be set, so every
        // asynchronous load has finished.
        idleUntil(() -> gone(a, R.id.main_progress) && gone(a, R.id.toppers_progress) && gone(a, R.id.winner_progress)
                && ((RecyclerView) a.findViewById(R.id.bonus_list)).getAdapter() != null);
        return a;
    }

    private EasyCodesActivity bonusOpen(int daysAgo, int claimed) {
        // Writes the bonus prefs before opening, so the screen reads them on start; daysAgo counts
        // back from the server's day.
        SharedPrefers.saveString(RuntimeEnvironment.getApplication(), "bonusDateSaved", LocalDate.parse(today).minusDays(daysAgo).toString());
        SharedPrefers.saveInteger(RuntimeEnvironment.getApplication(), "bonusAvailed", claimed);
        return open();
    }

    /**
     * Taps n times, drains the main looper, then returns the next started activity, or null if
     * none was started.
     */
    private static Intent taps(EasyCodesActivity a, int n) {
        for (int i = 0; i < n; i++) a.findViewById(R.id.heart).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(a).getNextStartedActivity();
    }

    private static boolean gone(EasyCodesActivity a, int id) {
        return a.findViewById(id).getVisibility() == View.GONE;
    }

    private static String t(View v) {
        return ((TextView) v).getText().toString();
    }

    /** Robolectric's ViewAnimator shadow keeps its own child index, so setText always fills the "next" view. */
    private static String points(EasyCodesActivity a) {
        return t(((TextSwitcher) a.findViewById(R.id.points_tv)).getNextView());
    }

    /**
     * One "position name|" entry per top-list row, in adapter order.
     */
    private static String top(EasyCodesActivity a) {
        return each(a.findViewById(R.id.users_rank_layout),
                v -> t(v.findViewById(R.id.position)) + " " + t(v.findViewById(R.id.user_name)) + "|");
    }

    /** Each card: L locked, O open, A availed. */
    private static String cards(EasyCodesActivity a) {
        return each(a.findViewById(R.id.bonus_list), v -> v.findViewById(R.id.lock_layout).getVisibility() == View.VISIBLE
                ? "L" : v.findViewById(R.id.get_bonus_btn).getVisibility() == View.VISIBLE ? "O" : "A");
    }

    /**
     * Renders every adapter position through item() and joins f's results, so rows off screen
     * count too.
     */
    private static String each(View list, Function<View, String> f) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < ((RecyclerView) list).getAdapter().getItemCount(); i++) s.append(f.apply(item(list, i)));
        return s.toString();
    }

    @SuppressWarnings("unchecked")
    private static View item(View list, int i) {
        RecyclerView.Adapter ad = ((RecyclerView) list).getAdapter();
        RecyclerView.ViewHolder h = ad.createViewHolder((RecyclerView) list, 0);
        ad.bindViewHolder(h, i);
        return h.itemView;
    }

    /**
     * Saves a current-week marker dated daysAgo days before today and returns that date for
     * comparison.
     */
    private JSONObject week(int daysAgo) throws Exception {
        JSONObject d = date(daysAgo);
        masterSave("EasyCodeWeeklyWinners", new JSONObject().put("currentWeekDate", d).put("isCurrentWeek", true));
        return d;
    }

    /**
     * Noon UTC on the day daysAgo before the server's day, in the Date form the backend stores.
     */
    private JSONObject date(int daysAgo) throws Exception {
        return iso(LocalDate.parse(today).minusDays(daysAgo).toString());
    }

    private static JSONObject iso(String day) throws Exception {
        return new JSONObject().put("__type", "Date").put("iso", day + "T12:00:00.000Z");
    }

    private static JSONObject row(String dev, JSONObject date, int points) throws Exception {
        // A score row with no user; callers add userId or the past-week arrays as needed.
        return new JSONObject().put("androidDeviceId", dev).put("currentWeekDate", date).put("currentWeekPoints", points);
    }

    /**
     * Returns a pointer to a new user whose full name is name; the username is made unique with
     * nanoTime.
     */
    private static JSONObject user(String name) throws Exception {
        return pointer("_User", masterSave("_User", new JSONObject().put("username", "e" + System.nanoTime())
                .put("password", "pw").put("fullName", name)));
    }

    /**
     * Returns an empty object while this device has no row, so optInt and optString give defaults
     * inside polling lambdas.
     */
    private JSONObject mine() {
        JSONArray r = rows(S, "androidDeviceId");
        return r.length() > 0 ? r.optJSONObject(0) : new JSONObject();
    }

    private JSONArray subscriptions() {
        return rows("BreakTimeSubscription", "deviceId");
    }

    private JSONArray rows(String cls, String key) {
        return rows(cls, key, device);
    }

    /**
     * Checked exceptions are rethrown unchecked so the query can be used inside idleUntil lambdas.
     */
    private static JSONArray rows(String cls, String key, String value) {
        try {
            return masterQuery(cls, new JSONObject().put(key, value));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
