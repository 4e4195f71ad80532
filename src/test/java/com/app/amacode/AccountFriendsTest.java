/*
 * Robolectric tests that drive the real login, friends, requests and search screens against a
 * Parse backend, seeding rows with TestSupport's master-key helpers and reading them back the same
 * way. Each test gets a unique tag from the nanosecond clock that prefixes usernames, emails and
 * the device id, so rows from different tests don't collide. Asynchronous results are awaited with
 * idleUntil on a condition. Server-side effects are checked through _PushStatus rows or by
 * scanning the server log file. tearDown resets shared state and destroys any FriendsActivity that
 * friendsScreen built.
 */
package com.app.amacode;

import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.amacode.models.SearchUserObject;
import com.parse.GcmAnswer;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import static com.app.amacode.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountFriendsTest {

    /**
     * The error text the screens set on an empty required field.
     */
    private static final String FILL = "This field must be filled!";
    private final String tag = "f" + System.nanoTime();
    private ParseUser me;
    /**
     * Kept so tearDown can destroy the activity that friendsScreen built.
     */
    private ActivityController<FriendsActivity> friends;

    @Before
    public void setUp() {
        // The device id becomes the tag, matching the androidDeviceId that meWithVipRow stores, so
        // the screens update that row.
        setDeviceId(tag);
    }

    @After
    public void tearDown() {
        reset();
        if (friends != null) friends.destroy();
    }

    @Test
    public void signsUpThenLogsIn() throws Exception {
        String email = tag + "@test.example";
        // Sign-up uses the email as the username, so the new row is fetched by username to check
        // its email and fullName.
        LoginSignUpActivity a = login(email, "secret", "Jay Doe", R.id.signup_btn);
        idleUntil(a::isFinishing);
        JSONObject u = masterQuery("_User", new JSONObject().put("username", email)).getJSONObject(0);
        assertEquals(email + " Jay Doe", u.getString("email") + " " + u.getString("fullName"));
        // Logging out first makes the login path, rather than the session left from sign-up, set
        // the current user.
        ParseUser.logOut();
        LoginSignUpActivity b = login(email, "secret", "", R.id.login_btn);
        idleUntil(b::isFinishing);
        assertEquals(u.getString("objectId"), ParseUser.getCurrentUser().getObjectId());
    }

    @Test
    public void installationFollowsTheLastLoginAndGetsItsPushes() throws Exception {
        GcmAnswer.register(tag);
        LoginSignUpActivity a = login(tag + "@test.example", "secret", "Jay", R.id.signup_btn);
        // Waits until the installation found by the tag token points at the new user, not just
        // until the screen closes.
        idleUntil(() -> a.isFinishing() && ParseUser.getCurrentUser().getObjectId().equals(installationUser()));
        ParseUser.logOut();
        String ann = user("Ann", false);
        LoginSignUpActivity b = login(tag + "ann@test.example", "secret", "", R.id.login_btn);
        // A second login on the same device must move that installation over to Ann.
        idleUntil(() -> b.isFinishing() && ann.equals(installationUser()));
        Map<String, Object> params = new HashMap<>();
        params.put("someKey", ann);
        params.put("data", "hi " + tag);
        ParseCloud.callFunction("pushAndroid", params);
        // pushAndroid targets the user id in someKey; the check needs exactly one push sent to
        // Ann's installation, with the data as its alert.
        idleUntil(() -> pushStatus(ann).optInt("numSent") == 1);
        assertEquals("{\"alert\":\"hi " + tag + "\"}", pushStatus(ann).getString("payload"));
    }

    @Test
    public void refusesEmptyFieldsAndWrongPassword() throws Exception {
        // An empty field sets FILL as the EditText error; a wrong password instead shows the
        // server's message as a toast, leaves the activity open and logs nobody in.
        LoginSignUpActivity a = login("", "secret", "", R.id.login_btn);
        assertEquals(FILL, ((EditText) a.findViewById(R.id.email_et)).getError());
        a = login(tag + "@test.example", "", "", R.id.signup_btn);
        assertEquals(FILL, ((EditText) a.findViewById(R.id.password_et)).getError());
        user("Ann", false);
        a = login(tag + "ann@test.example", "wrong", "", R.id.login_btn);
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Invalid username/password.", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        assertNull(ParseUser.getCurrentUser());
    }

    @Test
    public void friendsTabShowsAcceptedRowsFromEitherSide() throws Exception {
        // Bob's accepted row names me as user, nameless's names me as friend, and Dan's two rows
        // are pending, so only Bob and nameless should appear.
        String vip = meWithVipRow(5);
        String bob = user("Bob", true), nameless = user("", true), dan = user("Dan", false);
        friends(me.getObjectId(), bob, true);
        friends(nameless, me.getObjectId(), true);
        friends(dan, me.getObjectId(), false);
        friends(me.getObjectId(), dan, false);
        FriendsActivity a = friendsScreen();
        AdapterView<?> grid = tab(a, FriendsFragment.class).findViewById(R.id.gridView);
        idleUntil(() -> grid.getAdapter() != null);
        Set<String> shown = new HashSet<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View cell = row(grid, i);
            ImageView pic = cell.findViewById(R.id.pic);
            // Each cell must finish loading its profile picture, a bitmap of width 1, before its
            // text is read.
            idleUntil(() -> ((BitmapDrawable) pic.getDrawable()).getBitmap().getWidth() == 1);
            shown.add(text(cell, R.id.name) + " " + text(cell, R.id.email));
        }
        // A user with an empty fullName is listed under the part of the email before "@": the
        // nameless user's username is tag + "@test.example", so its cell reads the tag.
        assertEquals(Set.of("Bob " + tag + "bob@test.example", tag + " " + tag + "@test.example"), shown);
        // The friends screen also writes the accepted-friend count, 2, into this device's VIP row,
        // replacing the seeded 5.
        idleUntil(() -> vipFriendsCount(vip) == 2);
    }

    @Test
    public void noFriendsShowsEmptyImageAndSavesZero() throws Exception {
        String vip = meWithVipRow(3);
        FriendsActivity a = friendsScreen();
        View empty = tab(a, FriendsFragment.class).findViewById(R.id.no_friends);
        // With no friendship rows the empty image appears and the seeded count 3 is overwritten
        // with 0.
        idleUntil(() -> empty.getVisibility() == View.VISIBLE && vipFriendsCount(vip) == 0);
    }

    @Test
    public void reusedCellShowsItsOwnFriendsPicture() throws Exception {
        meWithVipRow(0);
        friends(me.getObjectId(), user("Bob", true), true);
        friends(me.getObjectId(), user("Cy", false), true);
        AdapterView<?> grid = tab(friendsScreen(), FriendsFragment.class).findViewById(R.id.gridView);
        idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
        int bob = text(row(grid, 0), R.id.name).equals("Bob") ? 0 : 1;
        // Bob's cell is reused for Cy, who has no picture; once Bob's download ends the cell must
        // still show the default male_demo, not Bob's image.
        View cell = grid.getAdapter().getView(bob, null, grid);
        grid.getAdapter().getView(1 - bob, cell, grid);
        assertEquals(R.drawable.male_demo, pictureAfterDownloads(cell));
    }

    @Test
    public void failedApprovalKeepsTheRequest() throws Exception {
        meWithVipRow(0);
        String request = friends(user("Bob", false), me.getObjectId(), false);
        AdapterView<?> list = tab(friendsScreen(), RequestsFragment.class).findViewById(R.id.list);
        assertEquals("Bob APPROVE\nREQUEST", onlyRow(list));
        View cell = row(list, 0);
        // Friends updates are refused while the block is open, so the approve click's save fails.
        try (AutoCloseable refused = deny("Friends", "update")) {
            cell.findViewById(R.id.add_btn).performClick();
            idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        }
        // After the failed save the request stays listed, its button label stays visible and
        // requestStatus stays false on the server.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, cell.findViewById(R.id.btn_txt).getVisibility());
        assertFalse(accepted(request));
    }

    @Test
    public void approvesReceivedRequest() throws Exception {
        String vip = meWithVipRow(0);
        String bob = user("Bob", false), carol = user("Carol", false), dan = user("Dan", false);
        String request = friends(bob, me.getObjectId(), false);
        friends(me.getObjectId(), carol, false);
        friends(dan, me.getObjectId(), true);
        // Bob gets an installation so the approval push has exactly one target.
        masterSave("_Installation", new JSONObject().put("user", pointer("_User", bob)).put("deviceType", "android")
                .put("deviceToken", tag).put("installationId", UUID.randomUUID().toString()));
        FriendsRequestsActivity r = Robolectric.buildActivity(FriendsRequestsActivity.class).setup().get();
        assertEquals("Bob APPROVE\nREQUEST", onlyRow(r.findViewById(R.id.list)));
        FriendsActivity a = friendsScreen();
        AdapterView<?> list = tab(a, RequestsFragment.class).findViewById(R.id.list);
        assertEquals("Bob APPROVE\nREQUEST", onlyRow(list));
        AdapterView<?> grid = tab(a, FriendsFragment.class).findViewById(R.id.gridView);
        idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);
        row(list, 0).findViewById(R.id.add_btn).performClick();
        TextView none = tab(a, RequestsFragment.class).findViewById(R.id.tv);
        // Approving moves Bob from requests to friends: the requests list empties, the grid grows
        // from 1 (Dan) to 2, and the empty-state text appears.
        idleUntil(() -> list.getAdapter().getCount() == 0 && grid.getAdapter().getCount() == 2 && none.getVisibility() == View.VISIBLE);
        // The separate FriendsRequestsActivity loaded its list earlier and only sees the change
        // after a pull to refresh.
        pull(r.findViewById(R.id.swipe_refresh));
        idleUntil(() -> r.<AdapterView<?>>findViewById(R.id.list).getAdapter().getCount() == 0);
        assertEquals("No friend requests", none.getText().toString());
        assertTrue(masterQuery("Friends", new JSONObject().put("objectId", request)).getJSONObject(0).getBoolean("requestStatus"));
        // The push text uses the part of my username before "@", followed by the count of targeted
        // installations.
        awaitLog("push: " + me.getUsername().split("@")[0] + " has approved your friend request. -> 1 installations");
        idleUntil(() -> vipFriendsCount(vip) == 2);
    }

    @Test
    public void searchTabMarksRequestStatesAndAddsFriend() throws Exception {
        signUpMe();
        String x = user("Xena", false), y = user("Yan", false), z = user("Zoe", false);
        friends(me.getObjectId(), y, false);
        friends(z, me.getObjectId(), false);
        FriendsActivity a = friendsScreen();
        View search = tab(a, SearchFragmentNew.class);
        EditText field = search.findViewById(R.id.search_et);
        // Searching with an empty field only sets the error and fetches nothing.
        search.findViewById(R.id.search_btn).performClick();
        assertEquals(FILL, field.getError());
        field.setText(tag);
        search.findViewById(R.id.search_btn).performClick();
        // Clicked twice in a row; the list must still end with three rows, not duplicates.
        search.findViewById(R.id.search_btn).performClick();
        AdapterView<?> list = search.findViewById(R.id.list);
        idleUntil(() -> list.getAdapter() != null && !((SwipeRefreshLayout) search.findViewById(R.id.swipe_refresh)).isRefreshing());
        settle();
        // The tag matches exactly Xena, Yan and Zoe here.
        assertEquals(3, list.getAdapter().getCount());
        Map<String, View> rows = new HashMap<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View v = row(list, i);
            rows.put(text(v, R.id.name), v);
        }
        assertEquals(Map.of("Xena", "ADD\nFRIEND", "Yan", "REQUEST\nSENT", "Zoe", "APPROVE\nREQUEST"),
                Map.of("Xena", text(rows.get("Xena"), R.id.btn_txt), "Yan", text(rows.get("Yan"), R.id.btn_txt),
                        "Zoe", text(rows.get("Zoe"), R.id.btn_txt)));
        rows.get("Xena").findViewById(R.id.add_btn).performClick();
        idleUntil(() -> text(rows.get("Xena"), R.id.btn_txt).equals("REQUEST\nSENT"));
        JSONArray sent = masterQuery("Friends", new JSONObject().put("user", pointer("_User", me.getObjectId()))
                .put("friend", pointer("_User", x)));
        // The new request is stored as pending, from me to Xena.
        assertFalse(sent.getJSONObject(0).getBoolean("requestStatus"));
    }

    /** Also: typing in or closing the search of a list that did not load. */
    @Test
    public void failedSearchStopsTheSpinner() throws Exception {
        signUpMe();
        try (AutoCloseable refused = deny("_User", "find")) {
            // With user finds refused, both search screens must still stop their refresh spinner.
            View search = tab(friendsScreen(), SearchFragmentNew.class);
            ((EditText) search.findViewById(R.id.search_et)).setText(tag);
            search.findViewById(R.id.search_btn).performClick();
            SwipeRefreshLayout tabSpinner = search.findViewById(R.id.swipe_refresh);
            idleUntil(() -> !tabSpinner.isRefreshing());
            FriendsSearchActivity a = Robolectric.buildActivity(FriendsSearchActivity.class).setup().get();
            SwipeRefreshLayout spinner = a.findViewById(R.id.swipe_refresh);
            idleUntil(() -> !spinner.isRefreshing());
            MenuItem item = ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search);
            // Opening, typing into and closing the search menu on a list that never loaded must
            // not throw.
            a.onOptionsItemSelected(item);
            item.expandActionView();
            ((SearchView) item.getActionView()).setQuery("x", false);
            item.collapseActionView();
        }
    }

    /** Also: a reused cell shows its own user's picture; approving a request while the list is filtered. */
    @Test
    public void friendsSearchActivityFiltersIgnoringCase() throws Exception {
        signUpMe();
        user("Ann", true);
        user("Ben", false);
        String request = friends(user("Zed", false), me.getObjectId(), false);
        FriendsSearchActivity a = Robolectric.buildActivity(FriendsSearchActivity.class).setup().get();
        AdapterView<?> list = a.findViewById(R.id.list);
        idleUntil(() -> list.getAdapter() != null);
        Map<String, Integer> at = new HashMap<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            at.put(((SearchUserObject) list.getAdapter().getItem(i)).getUser().getUsername(), i);
        // Ann's cell, which has a picture, is reused for Ben, who has none; after the downloads it
        // must show male_demo.
        View cell = list.getAdapter().getView(at.get(tag + "ann@test.example"), null, list);
        list.getAdapter().getView(at.get(tag + "ben@test.example"), cell, list);
        assertEquals(R.drawable.male_demo, pictureAfterDownloads(cell));
        // Approving Zed starts here and finishes later, while the filter below is active.
        row(list, at.get(tag + "zed@test.example")).findViewById(R.id.add_btn).performClick();
        Set<String> all = new HashSet<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            all.add(((SearchUserObject) list.getAdapter().getItem(i)).getUser().getUsername());
        assertTrue(all.containsAll(Set.of(tag + "ann@test.example", tag + "ben@test.example")));
        // The list holds other users but never the signed-in user.
        assertFalse(all.contains(me.getUsername()));
        MenuItem item = ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search);
        a.onOptionsItemSelected(item);
        ((SearchView) item.getActionView()).setQuery(tag.toUpperCase() + "AN", false);
        assertEquals("Ann", text(row(list, 0), R.id.name));
        assertEquals(1, list.getAdapter().getCount());
        idleUntil(() -> accepted(request));
        // After the approval completes and the main looper drains, the filtered list must still
        // show only Ann.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("Ann", text(row(list, 0), R.id.name));
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void cloudFunctions() throws Exception {
        String date = ParseCloud.callFunction("getServerDate", new HashMap<String, Object>());
        // Whole days between the server date and now, truncated toward zero; the check allows a
        // gap of one day, as around midnight or across time zones.
        long days = (new SimpleDateFormat("yyyy-MM-dd").parse(date).getTime() - System.currentTimeMillis()) / 86400000L;
        assertTrue(date, date.matches("\\d{4}-\\d{2}-\\d{2}") && Math.abs(days) <= 1);
        String bob = user("Bob", false);
        masterSave("_Installation", new JSONObject().put("user", pointer("_User", bob)).put("deviceType", "android")
                .put("deviceToken", tag).put("installationId", UUID.randomUUID().toString()));
        Map<String, Object> params = new HashMap<>();
        params.put("someKey", bob);
        params.put("data", "hello " + tag);
        assertNotNull(ParseCloud.callFunction("pushAndroid", params));
        // The server logs one line per push, giving its data and the number of installations
        // targeted.
        awaitLog("push: hello " + tag + " -> 1 installations");
    }

    /**
     * Builds a fresh LoginSignUpActivity, fills all three fields and clicks the given button,
     * returning at once without waiting for the request.
     */
    private LoginSignUpActivity login(String email, String password, String name, int button) {
        LoginSignUpActivity a = Robolectric.buildActivity(LoginSignUpActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.email_et)).setText(email);
        ((EditText) a.findViewById(R.id.password_et)).setText(password);
        ((EditText) a.findViewById(R.id.full_name_et)).setText(name);
        a.findViewById(button).performClick();
        return a;
    }

    private FriendsActivity friendsScreen() {
        friends = Robolectric.buildActivity(FriendsActivity.class).setup();
        return friends.get();
    }

    private void signUpMe() throws Exception {
        me = signUp("Me");
    }

    private String meWithVipRow(int friendsCount) throws Exception {
        signUpMe();
        // The VIP row is keyed by the tag, which setUp made this device's id, so the friends
        // screen updates this row.
        return masterSave("UsersPointsVIPCode", new JSONObject().put("androidDeviceId", tag).put("friendsCount", friendsCount));
    }

    private String user(String name, boolean picture) throws Exception {
        JSONObject u = new JSONObject().put("username", tag + name.toLowerCase() + "@test.example")
                .put("password", "secret").put("fullName", name);
        if (picture) u.put("profileImage", uploadPicture());
        return masterSave("_User", u);
    }

    /**
     * The row points from user to friend, and accepted sets requestStatus; returns the new row's
     * objectId.
     */
    private static String friends(String user, String friend, boolean accepted) throws Exception {
        return masterSave("Friends", new JSONObject().put("user", pointer("_User", user))
                .put("friend", pointer("_User", friend)).put("requestStatus", accepted));
    }

    /** The user of this device's installation, found by the token that the push service gave it. */
    private String installationUser() {
        try {
            JSONArray rows = masterQuery("_Installation", new JSONObject().put("deviceToken", tag));
            // No row, or a row without a user, gives null, so idleUntil keeps waiting instead of
            // failing.
            JSONObject user = rows.length() == 0 ? null : rows.getJSONObject(0).optJSONObject("user");
            return user == null ? null : user.getString("objectId");
        } catch (Exception e) {
            // Checked exceptions are wrapped in RuntimeException so these helpers can run inside
            // idleUntil lambdas.
            throw new RuntimeException(e);
        }
    }

    private static JSONObject pushStatus(String user) {
        try {
            // Matches the push whose stored query text contains the user's id.
            JSONArray rows = masterQuery("_PushStatus", new JSONObject().put("query", new JSONObject().put("$regex", user)));
            // An empty object while no push is recorded, so optInt("numSent") reads 0 during the
            // wait.
            return rows.length() == 0 ? new JSONObject() : rows.getJSONObject(0);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static int vipFriendsCount(String vip) {
        try {
            return masterQuery("UsersPointsVIPCode", new JSONObject().put("objectId", vip)).getJSONObject(0).getInt("friendsCount");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static View tab(FriendsActivity a, Class<? extends Fragment> c) {
        // Finds the tab by fragment class among the activity's fragments and fails with the class
        // name if no such tab was added.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) if (c.isInstance(f)) return f.getView();
        throw new AssertionError(c.getSimpleName());
    }

    private static String onlyRow(AdapterView<?> list) {
        idleUntil(() -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getCount());
        View v = row(list, 0);
        return text(v, R.id.name) + " " + text(v, R.id.btn_txt);
    }

    private static boolean accepted(String request) {
        try {
            return masterQuery("Friends", new JSONObject().put("objectId", request)).getJSONObject(0).getBoolean("requestStatus");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Pulls the list down, as a user does to refresh it. */
    private static void pull(SwipeRefreshLayout s) throws Exception {
        // SwipeRefreshLayout has no public way to fire its listener, so the private mListener
        // field is read by reflection and called directly.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(s)).onRefresh();
    }

    /** The picture a cell shows once the downloads that it started have ended. */
    private static int pictureAfterDownloads(View cell) {
        settle();
        // The drawable's source resource id shows which picture the cell ended on.
        return shadowOf(((ImageView) cell.findViewById(R.id.pic)).getDrawable()).getCreatedFromResId();
    }

    private static View row(AdapterView<?> list, int i) {
        // Passing a null convertView makes the adapter build and bind a fresh cell on each call.
        return list.getAdapter().getView(i, null, list);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static void awaitLog(String line) {
        idleUntil(() -> {
            try {
                // Rereads the whole log on each check and succeeds once any part of it contains
                // the text.
                return new String(Files.readAllBytes(Paths.get("/tmp/amacode-parse-server.log")), "UTF-8").contains(line);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }
}
