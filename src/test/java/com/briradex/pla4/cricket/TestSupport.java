package com.briradex.pla4.cricket;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.briradex.pla4.cricket.data.CricketRepository;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: the stand-in server on 127.0.0.1 and requests to it, the login rows on the device, activities started
 * with their extras, waiting for the app's background requests, screen texts.
 */
public final class TestSupport {

    private static StubServer server;

    static {
        // The app computes on RxJava's io/new-thread schedulers from JSON that the main thread also reads;
        // in tests that work runs on the subscribing (main) thread, so runs don't depend on thread timing.
        io.reactivex.plugins.RxJavaPlugins.setIoSchedulerHandler(scheduler -> io.reactivex.schedulers.Schedulers.trampoline());
        io.reactivex.plugins.RxJavaPlugins.setNewThreadSchedulerHandler(scheduler -> io.reactivex.schedulers.Schedulers.trampoline());
    }

    private TestSupport() {
    }

    /** Starts the stand-in server once per test class loader and points ServerConfig at it. */
    public static synchronized StubServer server() {
        settle(false);
        if (server == null) {
            try {
                server = StubServer.launch();
            } catch (java.io.IOException e) {
                throw new AssertionError(e);
            }
        }
        System.setProperty("pla4.server", server.url());
        return server;
    }

    /** POSTs JSON to a route of the stand-in server and returns its JSON answer. */
    public static JSONObject post(String path, JSONObject body) throws Exception {
        return new JSONObject(http(server().url() + StubServer.API + path, body.toString()));
    }

    /** The answer of the stand-in server at url: a JSON POST of body, a GET when body is null (error answers too). */
    public static String http(String url, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                b.write(buf, 0, n);
            }
            return b.toString("UTF-8");
        }
    }

    /** A user (male, 100 points) signed up through "registration"; its stored profile. */
    public static JSONObject register(String name) throws Exception {
        return post("registration", new JSONObject().put("profile", new JSONObject().put("name", name).put("gender", "male"))
                .put("transaction_details", new JSONObject().put("points_used", "100"))).getJSONObject("data").getJSONObject("profile");
    }

    /** Makes a and b playmates through the routes (a requests, b accepts). */
    public static void befriend(JSONObject a, JSONObject b) throws Exception {
        post("update_relationship", new JSONObject().put("user_id", a.getString("_id")).put("friend_id", b.getString("_id")).put("relationship", "request"));
        post("update_relationship", new JSONObject().put("user_id", b.getString("_id")).put("friend_id", a.getString("_id")).put("relationship", "accept"));
    }

    /**
     * The eight rows LoginFragment writes on the device at a sign-in with this profile (settings: its notification
     * settings; where: the role the app config keeps, "org" or "join"). Rows of an earlier sign-in are the caller's.
     */
    public static void saveLoginRows(JSONObject profile, String settings, String where) throws Exception {
        CricketRepository data = new CricketRepository();
        JSONObject o = new JSONObject();
        JSONArray a = new JSONArray();
        data.saveProfile(profile.toString(), "[]", "[]", settings);
        data.addMatch("{}", "{}", "[]", "[]", "{}", "[]", "[]", "[]", "{}");
        data.addPreference("[]");
        data.saveAppConfig("{}", "[]", "{}", "", "", where, "", "", "{}", "{}", "[]", "[]", "", "");
        data.savePlayer("CommunityLanding", "{}", "", "", "{}", "", "info", "[]", false, "[]", "[]");
        data.saveScorecard(o, o, o, o, o, o, o, o, o, o, a, a, 0, "", "", false, false, false, "", "", "", "", o, false, o, "");
        data.saveSquad("", "", "", "", "", "", "", "info", "", "", "", "", "", "{}");
        data.saveStats("", "", "{}", "[]", "[]", "", "{}", "", "", "", "", "", "");
    }

    /** The activity started (set up) with string extras given as name, value, name, value ... */
    public static <T extends Activity> T start(Class<T> type, String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        settle(true);
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        settle(true);
        return activity;
    }

    private static Object lastApplication;

    /**
     * At the first call of a test, waits until the earlier test's requests are answered and drops those answers, which
     * would land in this test's looper. Later, with run, waits as a user waits for a screen to load: until no request
     * of the app is in flight and the main looper has run what their answers posted.
     */
    private static void settle(boolean run) {
        boolean newTest = lastApplication != RuntimeEnvironment.getApplication();
        lastApplication = RuntimeEnvironment.getApplication();
        if (!newTest && !run) {
            return;
        }
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            if (!newTest) {
                shadowOf(Looper.getMainLooper()).idle();
            }
            boolean inFlight = false;
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                inFlight |= "ApiClient".equals(thread.getName()) && thread.getState() == Thread.State.RUNNABLE;
            }
            if (!inFlight && (newTest || shadowOf(Looper.getMainLooper()).isIdle())) {
                break;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        if (newTest) {
            ((org.robolectric.shadows.ShadowPausedMessageQueue) shadowOf(Looper.getMainLooper().getQueue())).reset();
            // Each test gets a new files folder; the support FileProvider keeps the roots it read in a static cache.
            try {
                java.lang.reflect.Field roots = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
                roots.setAccessible(true);
                ((java.util.Map<?, ?>) roots.get(null)).clear();
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Runs the main looper until the condition holds (the app's requests answer on other threads). A condition that
     * throws (a screen not there yet) counts as not yet holding.
     */
    public static void waitUntil(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        Exception last = null;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
            } catch (Exception e) {
                last = e;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out waiting", last);
    }

    /** Taps a view as a user would: once it is shown on screen with a size (a user waits for it), it is clicked. */
    public static void tap(View view) {
        try {
            waitUntil(() -> view.isShown() && view.getWidth() > 0 && view.getHeight() > 0);
        } catch (AssertionError e) {
            throw new AssertionError("a user can't see or tap " + view.getResources().getResourceEntryName(view.getId()));
        }
        view.performClick();
    }

    /** Every text a view tree shows, in drawing order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** The texts of the dialog on screen, or an empty list. */
    public static List<String> dialogTexts() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return new ArrayList<>();
        }
        return texts(dialog.getWindow().getDecorView());
    }

    /** The latest toast's text, or null. */
    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
