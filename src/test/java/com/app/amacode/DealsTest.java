/*
 * Robolectric tests that drive DealsActivity, DealDetailViewActivity and ProductCounterHistory
 * against a backend that the TestSupport helpers seed and read directly. setUp gives each test a
 * distinct device id and a signed-up user. Tests then store Deals and UsersDealsClicks rows with
 * masterSave, build an activity, and poll with idleUntil until its asynchronous loads land. After
 * that they compare view text and visibility with the rows read back through master and clickRow.
 * The open/opened helpers return a detail screen only once its title has been filled, so later
 * assertions never see a half-loaded screen.
 */
package com.app.amacode;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.Instant;

import static com.app.amacode.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DealsTest {

    /**
     * Unique per test through its nanoTime suffix; tapFreshDeal expects the saved click row to
     * carry exactly this id.
     */
    private String device;
    /**
     * objectId of the signed-up user; click() gives rows for this user the test's own device id
     * instead of a "dev-" one.
     */
    private String me;

    @Before
    public void setUp() throws Exception {
        device = "deals-" + System.nanoTime();
        setDeviceId(device);
        // Signing up after setDeviceId ties the logged-in user and the device id used by every
        // screen in the test.
        me = signUp("Me Tapper").getObjectId();
    }

    @After
    public void tearDown() {
        // Runs after every test, even a failed one, so no state set here leaks into the next test.
        reset();
    }

    // Cards in Rank order with title and counter; a card opens that deal's detail.
    @Test
    public void browseDealsInRankOrder() throws Exception {
        // Empties the whole Deals class so only the two deals below exist; the child count of 2
        // depends on this.
        masterDeleteAll("Deals", new JSONObject());
        // Rank 2 is saved before rank 1, so the expected card order can only come from sorting by
        // Rank, not from insertion order.
        String second = deal(2, 7, 0);
        deal(1, 9, 0);
        DealsActivity a = Robolectric.buildActivity(DealsActivity.class).setup().get();
        ViewPager pager = a.findViewById(R.id.pager);
        // Waits until the pager's offscreen limit reads 2; the test treats this as the sign that
        // its pages have been set up.
        idleUntil(() -> pager.getOffscreenPageLimit() == 2);
        // An exact 480 by 800 measure gives the pager a size, so its pages are laid out before
        // children are counted.
        pager.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        assertEquals(2, pager.getChildCount());
        // Child 0 must be the rank 1 deal, whose counter was saved as 9.
        assertEquals("Deal 1", text(pager.getChildAt(0), R.id.title));
        assertEquals("9", text(pager.getChildAt(0), R.id.counter_value));
        assertEquals("Deal 2", text(pager.getChildAt(1), R.id.title));
        assertEquals(View.GONE, a.findViewById(R.id.no_deals_txt).getVisibility());
        // Clicking the second card (rank 2) must pass that deal's objectId, not the first one's,
        // as the "deal" extra.
        pager.getChildAt(1).findViewById(R.id.card_view).performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(DealDetailViewActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(second, i.getStringExtra("deal"));
    }

    // The "no deals" text when there are none.
    @Test
    public void noDealsText() throws Exception {
        masterDeleteAll("Deals", new JSONObject());
        DealsActivity a = Robolectric.buildActivity(DealsActivity.class).setup().get();
        // The wait itself is the assertion: it only ends once the empty-list text becomes visible.
        idleUntil(() -> a.findViewById(R.id.no_deals_txt).getVisibility() == View.VISIBLE);
    }

    // Reloads while deals or their pictures still load show each deal once; a failed query closes the dialog
    // and says why.
    @Test
    public void reloadsShowEachDealOnceAndNoDialogStaysOpen() throws Exception {
        masterDeleteAll("Deals", new JSONObject());
        // Three deals with ranks 1 to 3 and counter 5; a duplicated reload would make the count
        // below exceed 3.
        for (int r = 1; r <= 3; r++) deal(r, 5, 0);
        ActivityController<DealsActivity> c = Robolectric.buildActivity(DealsActivity.class).setup();
        // Read right after setup, so this is the loading dialog shown by the first load.
        Dialog loading = ShadowDialog.getLatestDialog();
        ViewPager pager = c.get().findViewById(R.id.pager);
        idleUntil(() -> !loading.isShowing());
        // Two rounds: in the first, the screen is paused and resumed while picture callbacks are
        // still queued; in the second, only after they have run.
        for (boolean picturesLoading : new boolean[]{true, false}) {
            c.pause().resume();
            // Runs queued main-looper tasks one at a time while the dialog is open, sleeping 10 ms
            // when the queue is empty so background work can post. It stops after 2000 turns, and
            // is skipped whenever picturesLoading is false.
            for (int i = 0; picturesLoading && loading.isShowing() && i < 2000; i++) { // the pictures' callbacks wait
                if (shadowOf(Looper.getMainLooper()).isIdle()) Thread.sleep(10);
                else shadowOf(Looper.getMainLooper()).runOneTask();
            }
            // A second pause and resume starts another reload while the first may still be
            // running, which is the overlap under test.
            c.pause().resume();
            idleUntil(() -> !loading.isShowing());
            settle();
            // Exactly 3 pages after both reloads means each deal was added once.
            assertEquals(3, pager.getAdapter().getCount());
        }

        // The refusal of find on Deals is confined to this try-with-resources block, so it does
        // not reach later tests.
        try (AutoCloseable refused = deny("Deals", "find")) {
            Robolectric.buildActivity(DealsActivity.class).setup();
            Dialog failing = ShadowDialog.getLatestDialog();
            idleUntil(() -> !failing.isShowing());
            // The toast must carry the server's error text verbatim.
            assertEquals("Permission denied for action find on class Deals.", ShadowToast.getTextOfLatestToast());
        }
    }

    // A deal that is gone closes the loading dialog; a tap whose save fails gives Tap back, uncounted.
    @Test
    public void missingDealAndFailedTapGiveTheScreenBack() throws Exception {
        // "gone" matches no deal id, so the load fails; the test passes only if the loading dialog
        // still closes.
        Robolectric.buildActivity(DealDetailViewActivity.class, new Intent().putExtra("deal", "gone")).setup();
        Dialog loading = ShadowDialog.getLatestDialog();
        idleUntil(() -> !loading.isShowing());
        String d = deal(1, 5, 0);
        DealDetailViewActivity a = open(d);
        // Deletes the deal after its screen has loaded, so the tap's save fails on the server.
        masterDeleteAll("Deals", new JSONObject().put("objectId", d));
        a.findViewById(R.id.tap_btn).performClick();
        // After the failure the Tap button returns, the spinner hides, and my tap count stays at
        // 0.
        idleUntil(() -> a.findViewById(R.id.tap_btn).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, a.findViewById(R.id.progress).getVisibility());
        assertEquals("0", text(a, R.id.my_taps));
    }

    // A fresh deal shows its views; a tap lowers the counter, stores my row and starts the countdown.
    @Test
    public void tapFreshDeal() throws Exception {
        // Counter 5 and a 30-minute wait between taps.
        String d = deal(1, 5, 30);
        DealDetailViewActivity a = open(d);
        assertEquals("Deal 1", text(a, R.id.title));
        assertEquals("text 1", text(a, R.id.deal_description));
        assertEquals("5", text(a, R.id.counter_value));
        // Waits until the uploaded picture has been loaded into the image view before tapping.
        idleUntil(() -> ((ImageView) a.findViewById(R.id.deal_image)).getDrawable() != null);
        a.findViewById(R.id.tap_btn).performClick();
        idleUntil(() -> a.findViewById(R.id.timer).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, a.findViewById(R.id.tap_btn).getVisibility());
        // One tap takes the counter from 5 to 4, both on screen and, below, in the stored deal.
        assertEquals("4", text(a, R.id.counter_value));
        assertEquals("1", text(a, R.id.my_taps));
        assertTrue(text(a, R.id.timer).startsWith("Next tap in"));
        assertEquals(4, master("Deals", d).getInt("counter"));
        // The click row is written asynchronously, so the test polls for it before reading its
        // fields.
        idleUntil(() -> clickRow(d) != null);
        JSONObject row = clickRow(d);
        assertEquals(device, row.getString("DeviceId"));
        // UserId is stored as a pointer object, so its objectId is compared with the signed-up
        // user.
        assertEquals(me, row.getJSONObject("UserId").getString("objectId"));
        assertEquals(1, row.getInt("noOfTaps"));
    }

    // The record button lists the deal's users, most taps first, full name or username before '@'.
    @Test
    public void tapRecord() throws Exception {
        // Counter 0, so no tap can be made; only the record list is under test.
        String d = deal(1, 0, 0);
        click(d, user("Full Name", "few"), 2, 0);
        // With a null full name, the list must fall back to the username part before '@', which is
        // "nameless".
        click(d, user(null, "nameless"), 7, 0);
        click(d, me, 4, 0);
        DealDetailViewActivity a = open(d);
        View record = a.findViewById(R.id.record_btn);
        assertEquals(View.VISIBLE, record.getVisibility());
        record.performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(d, i.getStringExtra("deal"));
        ProductCounterHistory h = Robolectric.buildActivity(ProductCounterHistory.class, i).setup().get();
        ListView list = h.findViewById(R.id.list);
        idleUntil(() -> list.getAdapter() != null);
        // Sorted by taps from high to low: 7, 4, 2.
        String[] expected = {"nameless 7", "Me Tapper 4", "Full Name 2"};
        assertEquals(3, list.getAdapter().getCount());
        for (int k = 0; k < 3; k++) {
            // getView with no convert view builds each row afresh, so rows are checked without
            // scrolling the list.
            View row = list.getAdapter().getView(k, null, list);
            assertEquals(expected[k], text(row, R.id.user) + " " + text(row, R.id.score));
        }
    }

    // Next tap after the deal's minutes, or after one hour when minutes is 0.
    @Test
    public void nextTapTime() throws Exception {
        // Two deals: one with a 30-minute wait, and one with 0, which must fall back to 60
        // minutes.
        for (int minutes : new int[]{30, 0}) {
            String d = deal(1, 5, minutes);
            DealDetailViewActivity a = open(d);
            // Taken just before the click, so the expected time is a lower bound. For 30 minutes
            // it is before + 1,800,000 ms; for 0 minutes it is before + 3,600,000 ms.
            long before = System.currentTimeMillis();
            a.findViewById(R.id.tap_btn).performClick();
            idleUntil(() -> clickRow(d) != null);
            // TapTime is stored as a Date object whose "iso" field holds the instant.
            long tapTime = Instant.parse(clickRow(d).getJSONObject("TapTime").getString("iso")).toEpochMilli();
            long expected = before + (minutes == 0 ? 60 : minutes) * 60_000L;
            // Allows 30 seconds either way for the time between the click and the server's save.
            assertTrue(minutes + ": " + (tapTime - expected), Math.abs(tapTime - expected) < 30_000);
        }
    }

    // Opened before TapTime: countdown, which goes on after the screen is left and shown again, and gives way to
    // the button when it ends; after TapTime: button.
    @Test
    public void countdownOrButtonByTapTime() throws Exception {
        String d = deal(1, 5, 0);
        // My row holds 1 tap with TapTime one minute ahead, so the countdown must read under a
        // minute ("00:00:").
        click(d, me, 1, 1);
        ActivityController<DealDetailViewActivity> c = opened(d);
        DealDetailViewActivity a = c.get();
        assertEquals(View.VISIBLE, a.findViewById(R.id.timer).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.tap_btn).getVisibility());
        assertEquals("1", text(a, R.id.my_taps));
        assertTrue(text(a, R.id.timer).startsWith("Next tap in\n00:00:"));
        // The screen is paused and resumed before the time runs out; 70 idle seconds then take it
        // past the one-minute TapTime.
        c.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(70));
        assertEquals(View.GONE, a.findViewById(R.id.timer).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.tap_btn).getVisibility());

        String late = deal(1, 5, 0);
        // TapTime ten minutes in the past, so the screen must open straight on the Tap button.
        click(late, me, 1, -10);
        DealDetailViewActivity b = open(late);
        assertEquals(View.GONE, b.findViewById(R.id.timer).getVisibility());
        assertEquals(View.VISIBLE, b.findViewById(R.id.tap_btn).getVisibility());
    }

    // The tap that brings the counter to 0 names the user with most taps (this tap counted), me or someone else;
    // the deal then takes no more taps.
    @Test
    public void winnerOnLastTap() throws Exception {
        String other = user("Other", "other");
        // Counter 1, so my single tap is the last one.
        String lost = deal(1, 1, 0);
        click(lost, other, 3, 0);
        assertWinner(lost, other, "Someone has won this. Try others.");
        // A fresh deal with no other clicks, so my one tap makes me the winner.
        assertWinner(deal(1, 1, 0), me, "You have won this product.\nYou will get email from us to get this product.");
    }

    /**
     * Taps once on a fresh screen, waits for the winner message in the counter field, and checks
     * the stored winnerUserId. It then reopens the deal to check the message is shown again and
     * that neither screen offers a tap later.
     */
    private void assertWinner(String d, String winner, String message) throws Exception {
        DealDetailViewActivity a = open(d);
        a.findViewById(R.id.tap_btn).performClick();
        idleUntil(() -> message.equals(text(a, R.id.counter_value)));
        assertEquals(View.VISIBLE, a.findViewById(R.id.record_btn).getVisibility());
        // winnerUserId is saved asynchronously after the message appears, hence the poll.
        idleUntil(() -> master("Deals", d).has("winnerUserId"));
        assertEquals(winner, master("Deals", d).getJSONObject("winnerUserId").getString("objectId"));
        DealDetailViewActivity again = open(d);
        assertEquals(message, text(again, R.id.counter_value));
        // Past the next-tap wait (1 h), neither the winning screen nor the reopened one offers Tap or a countdown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(61));
        for (DealDetailViewActivity s : new DealDetailViewActivity[]{a, again}) {
            assertEquals(View.GONE, s.findViewById(R.id.tap_btn).getVisibility());
            assertEquals(View.GONE, s.findViewById(R.id.timer).getVisibility());
        }
        // The stored counter must end at 0.
        assertEquals(0, master("Deals", d).getInt("counter"));
    }

    private DealDetailViewActivity open(String d) {
        return opened(d).get();
    }

    /**
     * Waits until the title is non-empty and the activity is not finishing, then drains the main
     * looper so later assertions see every posted update.
     */
    private ActivityController<DealDetailViewActivity> opened(String d) {
        Intent i = new Intent().putExtra("deal", d);
        ActivityController<DealDetailViewActivity> c = Robolectric.buildActivity(DealDetailViewActivity.class, i).setup();
        idleUntil(() -> text(c.get(), R.id.title).length() > 0 && !c.get().isFinishing());
        shadowOf(Looper.getMainLooper()).idle();
        return c;
    }

    private static String text(Object root, int id) {
        // Accepts either a view or an activity as the search root; the found view must be a
        // TextView or the cast fails.
        View v = root instanceof View ? ((View) root).findViewById(id) : ((android.app.Activity) root).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    /**
     * Each deal gets title "Deal n", DealText "text n" and its own uploaded picture; the returned
     * objectId is what the screens receive as the "deal" extra.
     */
    private String deal(int rank, int counter, int minutes) throws Exception {
        return masterSave("Deals", new JSONObject().put("Rank", rank).put("title", "Deal " + rank)
                .put("DealText", "text " + rank).put("counter", counter).put("minutes", minutes)
                .put("DealImage", uploadPicture()));
    }

    private String user(String fullName, String name) throws Exception {
        // A nanoTime part keeps usernames unique across tests. A null full name is stored as JSON
        // null rather than omitted, which makes the list fall back to the username.
        return masterSave("_User", new JSONObject().put("username", name + "@" + System.nanoTime() + ".example")
                .put("password", "secret").put("fullName", fullName == null ? JSONObject.NULL : fullName));
    }

    /**
     * Stores one click row with the given tap count and a TapTime minutesAhead minutes from now; a
     * negative value puts it in the past. Only my rows get the test's device id.
     */
    private void click(String d, String user, int taps, int minutesAhead) throws Exception {
        masterSave("UsersDealsClicks", new JSONObject().put("DealId", pointer("Deals", d))
                .put("UserId", pointer("_User", user)).put("DeviceId", user.equals(me) ? device : "dev-" + user)
                .put("noOfTaps", taps).put("TapTime", new JSONObject().put("__type", "Date")
                        .put("iso", Instant.now().plusSeconds(minutesAhead * 60L).toString())));
    }

    /**
     * Returns the first click row for the deal, or null while none exists, so idleUntil can poll
     * it. Checked exceptions are rethrown unchecked so it can be called from lambdas.
     */
    private JSONObject clickRow(String d) {
        try {
            JSONArray rows = masterQuery("UsersDealsClicks", new JSONObject().put("DealId", pointer("Deals", d)));
            return rows.length() == 0 ? null : rows.getJSONObject(0);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static JSONObject master(String cls, String id) {
        try {
            // Throws if no row has this id, since getJSONObject(0) fails on an empty array.
            return masterQuery(cls, new JSONObject().put("objectId", id)).getJSONObject(0);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
