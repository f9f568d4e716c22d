/*
 * Builds the fixtures the event-list tests need by posting JSON to the test server's routes and
 * reading back what the server stored, and launches ProfileActivity and reads the fragment it
 * shows. register gives a profile whose _id later calls pass on: event takes it as the organiser,
 * and signIn writes the device rows that make that user the signed-in one. The tests call signIn
 * before open, so the activity starts with those rows already on the device.
 */
package com.briradex.pla4.cricket.Profile.events;

import android.support.v4.app.Fragment;

import com.briradex.pla4.cricket.Profile.ProfileActivity;
import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.TestSupport;
import com.briradex.pla4.cricket.data.CricketRepository;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import static com.briradex.pla4.cricket.TestSupport.post;

/** Users and events made through the stand-in server's routes, the signed-in device store, ProfileActivity as its callers start it. */
public final class EventListSession {

    private EventListSession() {
    }

    /** A user signed up through "registration" with a credit of points. */
    public static JSONObject register(String name, int points) throws Exception {
        // The answer is read at data.profile, so org.json throws a JSONException if the route
        // answers without those keys. The points go out as a string, for example 100 becomes
        // "100".
        return post("registration", new JSONObject()
                .put("profile", new JSONObject().put("name", name).put("gender", "male").put("city", "Pune")
                        .put("country", "India").put("profile_pic", ""))
                .put("transaction_details", new JSONObject().put("transaction_type", "credit")
                        .put("points_used", String.valueOf(points)).put("transaction_via", "sku_new_registration")
                        .put("transaction_date", "1/1/2030 10:00").put("purchase_info", new JSONObject().put("orderId", "pla4.reg"))))
                .getJSONObject("data").getJSONObject("profile");
    }

    /** The device store as the login leaves it for this user (eight rows). */
    public static void signIn(JSONObject user) throws Exception {
        RuntimeEnvironment.getApplication();
        CricketRepository d = new CricketRepository();
        // saveLoginRows leaves rows of an earlier sign-in to its caller, so all eight tables are
        // cleared first whenever a profile row exists. The store then holds only this user's rows.
        if (d.countProfiles() > 0) {
            d.clearProfile(); d.clearMatches(); d.clearPreferences(); d.clearAppConfig();
            d.clearPlayer(); d.clearScorecard(); d.clearSquad(); d.clearStats();
        }
        // "{}" is the notification settings and "org" is the role kept in the app config, as
        // saveLoginRows takes them.
        TestSupport.saveLoginRows(user, "{}", "org");
    }

    /** An event made by create_event (or create_match when practice) with the given matches. */
    public static String event(JSONObject organiser, String name, String type, String status, long start, JSONArray matches,
                               boolean practice) throws Exception {
        // Every value goes out as a string, for example a start of 0 becomes "0". Every event gets
        // the same Pune location.
        JSONObject basic = new JSONObject().put("name", name).put("event_type", type).put("match_type", "t20").put("overs", "20")
                .put("completed_status", status).put("organizer_id", organiser.getString("_id")).put("start_date", String.valueOf(start))
                .put("string_data", new JSONObject().put("sdate", "12/05/2031").put("d_begins", "09:00 AM"))
                .put("locations", new JSONArray().put(new JSONObject().put("city", "Pune").put("address", "Oval, Pune")
                        .put("lat", "18.53").put("long", "73.84")));
        // An empty array gets one not-yet-scored match appended, so the caller's own array is
        // changed too.
        if (matches.length() == 0) {
            matches.put(match(1, "YET TO SCORE", ""));
        }
        // practice sets this flag and also switches the route below from create_event to
        // create_match.
        if (practice) {
            basic.put("practice_match_event", "yes");
        }
        // Returns the new event's id, read at data.basicdata._id of the answer.
        return post(practice ? "create_match" : "create_event", new JSONObject().put("organizer_id", organiser.getString("_id"))
                .put("basic_data", basic).put("plan_game", new JSONObject()).put("matches", matches))
                .getJSONObject("data").getJSONObject("basicdata").getString("_id");
    }

    /**
     * Always the same two teams, numbered 1 and 2. num is sent as matchwisenum in string form (3
     * becomes "3"), and status and day are passed through unchanged.
     */
    public static JSONObject match(int num, String status, String day) throws Exception {
        return new JSONObject().put("team1num", "1").put("team2num", "2").put("team1name", "Lions").put("team2name", "Tigers")
                .put("group", "0").put("stage", "1").put("round", "1").put("matchwisenum", String.valueOf(num)).put("status", status)
                .put("toss", "not_started").put("overs", "20").put("winnerofmatch_id", "").put("day", day).put("location", "Oval")
                .put("time", "32400000-43200000");
    }

    /**
     * TestSupport.start passes the name as the "fragment" extra and lets the app's pending
     * requests settle both before and after setup.
     */
    public static ProfileActivity open(String fragment) {
        return TestSupport.start(ProfileActivity.class, "fragment", fragment);
    }

    /**
     * Null while nothing is in profile_container. The tests use it to see which screen has
     * replaced which.
     */
    public static Fragment shown(ProfileActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.profile_container);
    }
}
