package com.app.amacode;

import android.os.Looper;
import android.provider.Settings;

import com.parse.ParseTestReset;
import com.parse.ParseUser;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Helpers shared by the tests: device id, waiting for Parse callbacks, users, and rows written or
 * read with the master key through the server's REST API.
 */
public final class TestSupport {

    public static final String SERVER = "http://localhost:1337/parse/";

    /** Gives the device an ANDROID_ID, as a real device has one. */
    public static void setDeviceId(String id) {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, id);
    }

    /** Runs the main looper until cond holds; fails the test after about 20 s. */
    public static void idleUntil(BooleanSupplier cond) {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) return;
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("condition not met within 20 s");
    }

    /** Signs up a new user (a unique e-mail as username and e-mail) through the SDK; it becomes the current user. */
    public static ParseUser signUp(String fullName) throws Exception {
        ParseUser user = new ParseUser();
        user.setUsername("u" + System.nanoTime() + "@test.example");
        user.setEmail(user.getUsername());
        user.setPassword("secret");
        user.put("fullName", fullName);
        user.signUp();
        return user;
    }

    /** Creates a row of className with the master key and returns its objectId. */
    public static String masterSave(String className, JSONObject fields) throws Exception {
        return master("POST", "classes/" + className, fields.toString(), "application/json").getString("objectId");
    }

    /** Rows of className matching where (Parse REST query JSON), with the master key. */
    public static JSONArray masterQuery(String className, JSONObject where) throws Exception {
        return master("GET", "classes/" + className + "?where="
                + URLEncoder.encode(where.toString(), "UTF-8"), null, null).getJSONArray("results");
    }

    /** Deletes every row of className matching where, with the master key. */
    public static void masterDeleteAll(String className, JSONObject where) throws Exception {
        for (JSONArray rows; (rows = masterQuery(className, where)).length() > 0; )
            for (int i = 0; i < rows.length(); i++)
                master("DELETE", "classes/" + className + "/" + rows.getJSONObject(i).getString("objectId"), null, null);
    }

    /** Uploads a small PNG and returns the File value to put in a row's field. */
    public static JSONObject uploadPicture() throws Exception {
        byte[] png = java.util.Base64.getDecoder().decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==");
        JSONObject file = master("POST", "files/picture.png", png, "image/png");
        return new JSONObject().put("__type", "File").put("name", file.getString("name")).put("url", file.getString("url"));
    }

    /**
     * The server refuses action (find, update, ...) on className, as it refuses a request that fails, until the
     * returned handle is closed.
     */
    public static AutoCloseable deny(String className, String action) throws Exception {
        JSONObject open = master("GET", "schemas/" + className, null, null).getJSONObject("classLevelPermissions");
        JSONObject denied = new JSONObject(open.toString()).put(action, new JSONObject());
        master("PUT", "schemas/" + className, new JSONObject().put("classLevelPermissions", denied), "application/json");
        return () -> master("PUT", "schemas/" + className, new JSONObject().put("classLevelPermissions", open), "application/json");
    }

    public static JSONObject pointer(String className, String objectId) throws Exception {
        return new JSONObject().put("__type", "Pointer").put("className", className).put("objectId", objectId);
    }

    /** Runs the main looper for about 1 s, so that requests and downloads still under way call back. */
    public static void settle() {
        int[] rounds = {0};
        idleUntil(() -> ++rounds[0] > 10);
    }

    /**
     * For @After, before the screens are destroyed: lets the callbacks of requests still under way (a heart tap's save,
     * say) land while Parse and the screens are up, then lets the next test initialize Parse again.
     */
    public static void reset() {
        int[] rounds = {0};
        try {
            idleUntil(() -> ++rounds[0] > 3); // about 300 ms
        } finally {
            ParseTestReset.reset();
        }
    }

    private static JSONObject master(String method, String path, Object body, String type) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(SERVER + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("X-Parse-Application-Id", "amacode");
        c.setRequestProperty("X-Parse-Master-Key", "amacode-master-key");
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", type);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body instanceof byte[] ? (byte[]) body : body.toString().getBytes("UTF-8"));
            }
        }
        int code = c.getResponseCode();
        try (InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream()) {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            in.transferTo(buf);
            String text = buf.toString("UTF-8");
            if (code >= 400) throw new IllegalStateException(method + " " + path + ": " + code + " " + text);
            return new JSONObject(text);
        }
    }
}
