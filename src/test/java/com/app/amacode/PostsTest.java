/*
 * Robolectric tests for the posts screen. Each test seeds Posts and PostLikes rows through
 * TestSupport's master calls, opens UploadPostsActivity, and waits on its two fragment lists:
 * section 1 is the published feed and section 2 is this device's own posts. The tests then check
 * ordering, the tier and country filters, card binding, like toggling, post statuses, the purchase
 * flow and the add-post flow. The helpers page, list, items and ids re-read the live adapter on
 * every call, so they see an adapter that the screen replaces. Every test gets a fresh device id,
 * picture, signed-up user and activity controller, and tearDown disposes of them.
 */
package com.app.amacode;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.InAppHelper.IabHelper;
import com.app.InAppHelper.Purchase;
import com.app.amacode.models.Posts;
import com.parse.ParseUser;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PostsTest {

    /**
     * Unique for each test instance, so rows saved with this userId count as this run's own posts
     * and no other.
     */
    private final String device = "posts-" + System.nanoTime();
    private JSONObject pic;
    private ParseUser me;
    private ActivityController<UploadPostsActivity> screen;

    @Before
    public void setUp() throws Exception {
        // Set before any row or screen exists, so posts whose userId equals device land in section
        // 2, as listsPublishedPostsLatestFirstAndMyPostsWithStatus shows.
        TestSupport.setDeviceId(device);
        // Clears both classes with an empty filter, so exact counts such as 14 in the filter test
        // include only this test's rows.
        for (String cls : new String[]{"Posts", "PostLikes"})
            TestSupport.masterDeleteAll(cls, new JSONObject());
        // The same picture object goes into every row that post() builds.
        pic = TestSupport.uploadPicture();
        // The signed-up user that own-post rows point at; likeCreatesPostLikesAndPushesTheOwner
        // later swaps it for a second user.
        me = TestSupport.signUp("Poster Me");
    }

    @After
    public void tearDown() {
        TestSupport.reset();
        // The controller exists only in tests that called open(), hence the null check; pause,
        // stop and destroy run in lifecycle order.
        if (screen != null) screen.pause().stop().destroy();
        // Removes any purchase store installed by paidPackagePublishesThePost, so purchases in
        // other tests do not succeed through it.
        IabHelper.setStore(null);
    }

    /**
     * Builds a Posts row and returns the string the tests use as its objectId. A null country
     * writes no country fields; otherwise the code is the first two letters upper-cased, so
     * "Chile" gives "CH", and the name must have at least two characters. A non-null owner adds a
     * _User pointer.
     */
    private String post(String dev, int pkg, boolean approved, String country, String owner) throws Exception {
        JSONObject o = new JSONObject().put("userPicture", pic).put("userId", dev).put("packageNo", pkg)
                .put("postApproved", approved);
        if (country != null) o.put("country_code", country.substring(0, 2).toUpperCase()).put("country_name", country);
        if (owner != null) o.put("user", TestSupport.pointer("_User", owner));
        return TestSupport.masterSave("Posts", o);
    }

    /**
     * Fetches the single row of a class by objectId; with no match, getJSONObject(0) throws a
     * JSONException.
     */
    private JSONObject row(String cls, String id) throws Exception {
        return TestSupport.masterQuery(cls, new JSONObject().put("objectId", id)).getJSONObject(0);
    }

    /**
     * Wraps a throwing condition so that JSON or query exceptions are rethrown unchecked inside
     * idleUntil.
     */
    private static void waitFor(java.util.concurrent.Callable<Boolean> cond) {
        TestSupport.idleUntil(() -> { try { return cond.call(); } catch (Exception e) { throw new RuntimeException(e); } });
    }

    private UploadPostsActivity open() {
        // setup() takes the activity through create, start and resume; the controller is kept in a
        // field so tearDown can destroy it.
        screen = Robolectric.buildActivity(UploadPostsActivity.class).setup();
        return screen.get();
    }

    private View page(int section) {
        // Picks the fragment by its "section_number" argument and throws AssertionError if none
        // matches, which makes a missing tab fail loudly.
        for (android.support.v4.app.Fragment f : screen.get().getSupportFragmentManager().getFragments())
            if (f.getArguments().getInt("section_number") == section) return f.getView();
        throw new AssertionError("no section " + section);
    }

    private ListView list(int section) {
        return (ListView) page(section).findViewById(R.id.recycler_view);
    }

    private List<Posts> items(int section) {
        List<Posts> out = new ArrayList<>();
        // Reads the adapter fresh for each index, so the loop follows whatever adapter the list
        // holds at that moment.
        for (int i = 0; i < list(section).getAdapter().getCount(); i++) out.add((Posts) list(section).getAdapter().getItem(i));
        return out;
    }

    private List<String> ids(int section) {
        return items(section).stream().map(Posts::getObjectId).collect(Collectors.toList());
    }

    private void loaded(int section, int n) {
        // Waits for both the spinner to stop and the list to reach exactly n rows; waiting for
        // only one could read a stale or half-filled list.
        TestSupport.idleUntil(() -> !((SwipeRefreshLayout) page(section).findViewById(R.id.swipe_refresh)).isRefreshing()
                && ids(section).size() == n);
    }

    private View card(int section, int i) {
        // Passing a null convertView makes the adapter inflate a new card, so no recycled state
        // leaks in.
        return list(section).getAdapter().getView(i, null, list(section));
    }

    private String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** WCAG contrast ratio of two colours (3 is the least for bold text). */
    private static double contrast(int a, int b) {
        // The 0.05 offset keeps the divisor above zero. Pure white against black gives (1 + 0.05)
        // / (0 + 0.05) = 21.
        double la = luminance(a), lb = luminance(b);
        return (Math.max(la, lb) + 0.05) / (Math.min(la, lb) + 0.05);
    }

    /**
     * Relative luminance of an RGB int, with alpha ignored.
     */
    private static double luminance(int color) {
        double[] weights = {0.2126, 0.7152, 0.0722};
        double l = 0;
        for (int i = 0; i < 3; i++) {
            // i = 0, 1, 2 shifts by 16, 8 and 0 to take the red, green and blue bytes; each is
            // scaled to 0..1.
            double v = (color >> (16 - 8 * i) & 0xFF) / 255.0;
            // Linearises the sRGB channel. For 0x80, v ≈ 0.502, which becomes ((0.502 + 0.055) /
            // 1.055)^2.4 ≈ 0.216; white gives 1 on every channel, and the weights sum to 1.
            l += weights[i] * (v <= 0.03928 ? v / 12.92 : Math.pow((v + 0.055) / 1.055, 2.4));
        }
        return l;
    }

    private void click(int section, int id) {
        page(section).findViewById(id).performClick();
    }

    @Test
    public void listsPublishedPostsLatestFirstAndMyPostsWithStatus() throws Exception {
        // Three approved posts by another device, but the package-0 post is left out of the feed,
        // so section 1 expects two rows with the newest first.
        String older = post("other", 2, true, "Chile", null);
        post("other", 0, true, "Chile", null);
        String newer = post("other", 4, true, "Peru", null);
        // Unapproved and saved with this device's id, so it appears only in section 2, as
        // "Approval Pending".
        String mine = post(device, 0, false, "Peru", null);
        open();
        loaded(1, 2);
        loaded(2, 1);
        assertEquals(List.of(newer, older), ids(1));
        assertEquals(mine, ids(2).get(0));
        assertEquals("Approval Pending", text(card(2, 0), R.id.post_status));
        // The user pointer is missing at save time and appears only after the screen opens, so the
        // test polls the row for it.
        waitFor(() -> row("Posts", mine).has("user"));
        assertEquals(me.getObjectId(), row("Posts", mine).getJSONObject("user").getString("objectId"));
    }

    @Test // Tier buttons, top-5 country bar and both combined
    public void tierAndCountryFiltersCombineAndTopFiveCountriesRank() throws Exception {
        // Each digit is the package number of one post in that country. "4321" gives Aland four
        // posts with packages 4, 3, 2 and 1, for 4 + 3 + 2 + 2 + 2 + 1 = 14 posts in all.
        String[][] data = {{"Aland", "4321"}, {"Brazil", "334"}, {"Cuba", "22"}, {"Denmark", "11"}, {"Egypt", "42"}, {"Fiji", "3"}};
        for (String[] c : data) for (char p : c[1].toCharArray()) post("other", p - '0', true, c[0], null);
        open();
        loaded(1, 14);
        View root = page(1);
        assertEquals("14", text(root, R.id.all_count));
        // The top five by count are Aland 4, Brazil 3, then Cuba, Denmark and Egypt with 2 each;
        // Fiji, with 1, falls outside the bar.
        assertEquals(List.of("4", "3", "2", "2", "2"), List.of(text(root, R.id.country1_no), text(root, R.id.country2_no),
                text(root, R.id.country3_no), text(root, R.id.country4_no), text(root, R.id.country5_no)));
        int[] tiers = {R.id.vip_btn, R.id.gold_btn, R.id.silver_btn, R.id.free_btn};
        // Buttons map to package 4 - t. Package 4 occurs in Aland, Brazil and Egypt, giving 3;
        // package 3 twice in Brazil, once each in Aland and Fiji, giving 4; package 2 in Aland,
        // twice in Cuba and in Egypt, giving 4; package 1 in Aland and twice in Denmark, giving 3.
        int[] sizes = {3, 4, 4, 3};
        for (int t = 0; t < 4; t++) {
            click(1, tiers[t]);
            int pkg = 4 - t;
            assertEquals(sizes[t], items(1).size());
            assertTrue(items(1).stream().allMatch(p -> p.getPackageNo() == pkg));
            View c = card(1, 0);
            TextView label = c.findViewById(R.id.pkg_name);
            // The tier label fills in later than the card view, so the test waits for text before
            // it measures contrast.
            TestSupport.idleUntil(() -> label.length() > 0);
            // Requires a contrast of at least 3 between the label colour and the card's solid
            // background colour.
            assertTrue(label.getText() + " readable on its card",
                    contrast(label.getCurrentTextColor(), ((ColorDrawable) c.getBackground()).getColor()) >= 3);
        }
        click(1, R.id.gold_btn);
        // The gold and first-country filters combine: Aland has one package-3 post.
        click(1, R.id.first_country);
        assertEquals(1, items(1).size());
        assertEquals("Aland", items(1).get(0).getCountry_name());
        // The all button clears only the tier filter, so the country filter stays on and all four
        // Aland posts show.
        click(1, R.id.all_btn);
        assertEquals(4, items(1).size());
        assertTrue(items(1).stream().allMatch(p -> p.getCountry_name().equals("Aland")));
        click(1, R.id.second_country);
        assertTrue(items(1).size() == 3 && items(1).stream().allMatch(p -> p.getCountry_name().equals("Brazil")));
        Set<String> lower = new HashSet<>();
        // The three countries tied at 2 may fill these slots in any order, so the names are
        // collected as a set.
        for (int id : new int[]{R.id.third_country, R.id.fourth_country, R.id.fifth_country}) {
            click(1, id);
            assertEquals(2, items(1).size());
            lower.add(items(1).get(0).getCountry_name());
        }
        assertEquals(Set.of("Cuba", "Denmark", "Egypt"), lower);
        // Clearing the country filter while the tier is "all" brings back every one of the 14
        // posts.
        click(1, R.id.all_countries);
        assertEquals(14, items(1).size());
    }

    @Test // A slot filled by a post without a country lists nothing; a reused card shows its own post's picture
    public void namelessCountrySlotAndReusedCards() throws Exception {
        post("other", 4, true, "Aland", null);
        post("other", 4, true, "Aland", null);
        // Saved with no picture and no country, and it fills a country slot of its own.
        TestSupport.masterSave("Posts", new JSONObject().put("userId", "other").put("packageNo", 2).put("postApproved", true));
        open();
        loaded(1, 3);
        int vip = 0, plain = 0;
        // Finds which index holds each kind of post, because the feed order of rows saved together
        // is not asserted.
        for (int i = 0; i < 3; i++) if (items(1).get(i).getPackageNo() == 4) vip = i; else plain = i;
        View reused = list(1).getAdapter().getView(vip, null, list(1));
        // Rebinds the VIP card as a convertView for the plain post, to check that the reused card
        // keeps nothing of the VIP binding.
        list(1).getAdapter().getView(plain, reused, list(1));
        TestSupport.settle();
        // The post without a picture must show the placeholder resource rather than the VIP post's
        // image.
        assertEquals(R.drawable.placeholder, shadowOf(((ImageView) reused.findViewById(R.id.user_pic)).getDrawable()).getCreatedFromResId());
        assertEquals("", text(reused, R.id.pkg_name));
        // The second slot is the country-less group, so it lists nothing, even when combined with
        // the silver tier below.
        click(1, R.id.second_country);
        assertEquals(0, items(1).size());
        click(1, R.id.silver_btn);
        assertEquals(0, items(1).size());
    }

    @Test // A failed load stops the spinners
    public void failedLoadStopsTheSpinners() throws Exception {
        // Post queries are refused only inside this block. The test passes once both spinners
        // stop, whatever the lists hold.
        try (AutoCloseable refused = TestSupport.deny("Posts", "find")) {
            open();
            TestSupport.idleUntil(() -> !((SwipeRefreshLayout) page(1).findViewById(R.id.swipe_refresh)).isRefreshing()
                    && !((SwipeRefreshLayout) page(2).findViewById(R.id.swipe_refresh)).isRefreshing());
        }
    }

    @Test // The three statuses; Buy opens PurchaseActivity, Normal hidden once a post has it
    public void myPostsShowTheirStatusAndBuyOpensPurchase() throws Exception {
        // Three own posts in creation order: unapproved package 0, approved package 0 and approved
        // package 1. Newest first, they show as Published, Buy and Pending.
        post(device, 0, false, null, me.getObjectId());
        String buy = post(device, 0, true, null, me.getObjectId());
        post(device, 1, true, null, me.getObjectId());
        UploadPostsActivity a = open();
        loaded(2, 3);
        View[] cards = {card(2, 0), card(2, 1), card(2, 2)};
        assertEquals("Published", text(cards[0], R.id.post_status));
        assertEquals("Buy A Package\nto Publish", text(cards[1], R.id.post_status));
        assertEquals("Approval Pending", text(cards[2], R.id.post_status));
        // Tapping the pending or published status must start nothing; only the buy status opens a
        // screen.
        cards[2].findViewById(R.id.post_status).performClick();
        cards[0].findViewById(R.id.post_status).performClick();
        assertNull(shadowOf(a).getNextStartedActivity());
        cards[1].findViewById(R.id.post_status).performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(PurchaseActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(buy, i.getStringExtra("objectId"));
        // basic_availed is true here because another own post already has package 1, and the
        // purchase screen hides package1_btn because of it; with no such post,
        // paidPackagePublishesThePost sees all four buttons.
        assertTrue(i.getBooleanExtra("basic_availed", false));
        PurchaseActivity p = Robolectric.buildActivity(PurchaseActivity.class, i).setup().get();
        assertEquals(View.GONE, p.findViewById(R.id.package1_btn).getVisibility());
        assertEquals(View.VISIBLE, p.findViewById(R.id.package4_btn).getVisibility());
    }

    @Test
    public void addPostCropsPictureSquareAndSavesItForApproval() throws Exception {
        UploadPostsActivity a = open();
        shadowOf(a).clickMenuItem(R.id.action_add);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(AddPostActivity.class.getName(), next.getComponent().getClassName());
        AddPostActivity add = Robolectric.buildActivity(AddPostActivity.class, next).setup().get();
        add.findViewById(R.id.choose_btn).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(add).getNextStartedActivityForResult();
        // The picker must request any image by content type.
        assertEquals(Intent.ACTION_GET_CONTENT + " image/*", pick.intent.getAction() + " " + pick.intent.getType());
        File png = new File(add.getCacheDir(), "pick.png");
        // A 40×20 image; the crop should make a square whose side is the shorter edge.
        ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "png", png);
        shadowOf(add).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        ShadowActivity.IntentForResult crop = shadowOf(add).getNextStartedActivityForResult();
        CropActivity c = Robolectric.buildActivity(CropActivity.class, crop.intent).setup().get();
        c.findViewById(R.id.crop_btn).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(c).getResultCode());
        Uri cropped = shadowOf(c).getResultIntent().getData();
        BufferedImage square = ImageIO.read(new File(cropped.getPath()));
        // 40×20 crops to 20×20.
        assertEquals(20, square.getWidth());
        assertEquals(20, square.getHeight());
        // Hands the crop result back to the add screen the same way the picker result was
        // delivered.
        shadowOf(add).receiveResult(crop.intent, Activity.RESULT_OK, shadowOf(c).getResultIntent());
        ((EditText) add.findViewById(R.id.instagram_id)).setText("insta1");
        ((EditText) add.findViewById(R.id.snapchat_id)).setText("snap1");
        add.findViewById(R.id.save_btn).performClick();
        TestSupport.idleUntil(add::isFinishing);
        JSONObject saved = TestSupport.masterQuery("Posts", new JSONObject().put("userId", device)).getJSONObject(0);
        assertEquals("insta1", saved.getString("instagramId"));
        assertEquals("snap1", saved.getString("snapchatId"));
        assertEquals(me.getObjectId(), saved.getJSONObject("user").getString("objectId"));
        // Country fields come from the default Locale, not from the picture or the user.
        assertEquals(Locale.getDefault().getCountry(), saved.getString("country_code"));
        assertEquals(Locale.getDefault().getDisplayCountry(), saved.getString("country_name"));
        // A new post starts unapproved on package 0 until it is paid for.
        assertFalse(saved.getBoolean("postApproved"));
        assertEquals(0, saved.getInt("packageNo"));
        assertTrue(saved.has("userPicture"));
        // The still-open list screen must pick up the new post in section 2.
        loaded(2, 1);
        assertEquals(saved.getString("objectId"), ids(2).get(0));
    }

    @Test
    public void likeCreatesPostLikesAndPushesTheOwner() throws Exception {
        String owner = me.getObjectId();
        // Signs up a second user who does the liking, while the post stays owned by the first.
        me = TestSupport.signUp("Liker");
        String id = post("other", 2, true, null, owner);
        open();
        loaded(1, 1);
        Object shown = list(1).getAdapter();
        card(1, 0).findViewById(R.id.like_btn).performClick();
        // The like replaces the adapter, so the test waits for a different adapter instance before
        // reading the count.
        TestSupport.idleUntil(() -> list(1).getAdapter() != shown && items(1).size() == 1);
        JSONObject likes = TestSupport.masterQuery("PostLikes", new JSONObject().put("postId", TestSupport.pointer("Posts", id))).getJSONObject(0);
        assertEquals(1, likes.getInt("noOfLikes"));
        assertEquals(me.getObjectId(), likes.getJSONArray("likeByUsers").getString(0));
        assertEquals("1", text(card(1, 0), R.id.like_count));
        // Push records are found by a regex on the owner's id; exactly one is expected, and it
        // names the liker.
        waitFor(() -> TestSupport.masterQuery("_PushStatus", new JSONObject().put("query", new JSONObject().put("$regex", owner))).length() == 1);
        assertEquals("{\"alert\":\"Liker likes your photo.\"}", TestSupport.masterQuery("_PushStatus",
                new JSONObject().put("query", new JSONObject().put("$regex", owner))).getJSONObject(0).getString("payload"));
    }

    @Test // Like again removes my like; the count never goes below 0
    public void likeTogglesAndCountStaysAtZero() throws Exception {
        // "broken" is the newer post, so it shows first. Its PostLikes row records a count of 0
        // while still listing me, to test that unliking cannot go below zero.
        String liked = post("other", 2, true, null, null);
        String broken = post("other", 3, true, null, null);
        String l1 = TestSupport.masterSave("PostLikes", new JSONObject().put("postId", TestSupport.pointer("Posts", liked))
                .put("noOfLikes", 2).put("likeByUsers", new JSONArray().put("someone").put(me.getObjectId())));
        String l2 = TestSupport.masterSave("PostLikes", new JSONObject().put("postId", TestSupport.pointer("Posts", broken))
                .put("noOfLikes", 0).put("likeByUsers", new JSONArray().put(me.getObjectId())));
        open();
        loaded(1, 2);
        assertEquals(List.of(broken, liked), ids(1));
        assertEquals("2", text(card(1, 1), R.id.like_count));
        Object shown = list(1).getAdapter();
        // Tapping the liked post removes my id and takes 2 down to 1.
        card(1, 1).findViewById(R.id.like_btn).performClick();
        TestSupport.idleUntil(() -> list(1).getAdapter() != shown && items(1).size() == 2);
        assertEquals("1", text(card(1, 1), R.id.like_count));
        assertEquals(1, row("PostLikes", l1).getInt("noOfLikes"));
        assertEquals("[\"someone\"]", row("PostLikes", l1).getJSONArray("likeByUsers").toString());
        // A second tap adds my like back, bringing the count to 2.
        card(1, 1).findViewById(R.id.like_btn).performClick();
        waitFor(() -> row("PostLikes", l1).getInt("noOfLikes") == 2);
        card(1, 0).findViewById(R.id.like_btn).performClick();
        // Unliking the broken row empties its user list, but the count stays at 0 rather than
        // going to -1.
        waitFor(() -> row("PostLikes", l2).getJSONArray("likeByUsers").length() == 0);
        assertEquals(0, row("PostLikes", l2).getInt("noOfLikes"));
    }

    @Test // Paid buy publishes the post in the first tab
    public void paidPackagePublishesThePost() throws Exception {
        String id = post(device, 0, true, null, me.getObjectId());
        UploadPostsActivity a = open();
        loaded(2, 1);
        card(2, 0).findViewById(R.id.post_status).performClick();
        PurchaseActivity p = Robolectric.buildActivity(PurchaseActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        for (int b : new int[]{R.id.package1_btn, R.id.package2_btn, R.id.package3_btn, R.id.package4_btn})
            assertEquals(View.VISIBLE, p.findViewById(b).getVisibility());
        // This store returns a purchase for any SKU and payload, so buying succeeds.
        IabHelper.setStore((sku, payload) -> new Purchase(sku, payload));
        p.findViewById(R.id.package3_btn).performClick();
        // A paid post leaves package 0 and shows in the feed, which is the proof that it was
        // published.
        TestSupport.idleUntil(() -> p.isFinishing() && ids(1).contains(id));
        assertEquals(3, row("Posts", id).getInt("packageNo"));
        assertEquals("Gold", row("Posts", id).getString("packageName"));
    }

    @Test // Unpaid leaves the post as it was
    public void unpaidPackageLeavesThePost() throws Exception {
        String id = post(device, 0, true, null, me.getObjectId());
        // Starts the purchase screen directly with basic_availed false, so no list screen is
        // needed.
        Intent i = new Intent().putExtra("basic_availed", false).putExtra("objectId", id);
        PurchaseActivity p = Robolectric.buildActivity(PurchaseActivity.class, i).setup().get();
        // No store is installed in this test, so buying fails with an error dialog, the screen
        // stays open and the row is unchanged.
        p.findViewById(R.id.package4_btn).performClick();
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("Error purchasing"));
        assertFalse(p.isFinishing());
        assertEquals(0, row("Posts", id).getInt("packageNo"));
    }

    @Test
    public void tappingPictureShowsItFullScreen() throws Exception {
        post("other", 1, true, null, null);
        UploadPostsActivity a = open();
        loaded(1, 1);
        card(1, 0).findViewById(R.id.user_pic).performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        FullScreenPreview f = Robolectric.buildActivity(FullScreenPreview.class, i).setup().get();
        ImageView full = f.findViewById(R.id.full_image);
        // The image loads after the activity starts, so the test waits for a drawable, then checks
        // the bitmap width to tell the decoded picture from an empty view.
        TestSupport.idleUntil(() -> full.getDrawable() != null);
        assertEquals(1, ((BitmapDrawable) full.getDrawable()).getBitmap().getWidth());
    }
}
