package com.briradex.pla4.cricket.ManageEvent.event;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;

import com.briradex.pla4.cricket.ManageEvent.EventManagement;
import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.TestSupport;
import com.briradex.pla4.cricket.data.CricketRepository;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

import static com.briradex.pla4.cricket.TestSupport.post;
import static org.robolectric.Shadows.shadowOf;

/**
 * Data made through the stand-in server's routes: users (registration, with their wallet points), a
 * one-stage event of 4 teams and 8 players (create_event), and the eight sign-in rows the login screen
 * writes on the device. Screens start as the program starts them: EventManagement with the extras of
 * the event lists.
 */
public final class EventFixture {

    final StubServer server = TestSupport.server();
    public JSONObject organiser;
    public String eventId;

    JSONObject register(String name, int points) throws Exception {
        return post("registration", new JSONObject()
                .put("profile", new JSONObject().put("name", name).put("gender", "male").put("city", "pune")
                        .put("country", "india").put("profile_pic", "").put("individualrating", "0"))
                .put("transaction_details", new JSONObject().put("points_used", String.valueOf(points))))
                .getJSONObject("data").getJSONObject("profile");
    }

    /** A user who joined the event on his phone. */
    JSONObject join(String name) throws Exception {
        JSONObject joiner = register(name, 0);
        post("update_event_relationship", new JSONObject().put("relation", new JSONObject()
                .put("user_id", joiner.getString("_id")).put("event_id", eventId).put("relationship", "JOINEE")));
        return joiner;
    }

    /** A user who joined the event on his phone and whom the organiser put in the team at this place. */
    JSONObject joinTeam(String name, int team) throws Exception {
        JSONObject joiner = join(name);
        post("seedteamplayer", new JSONObject().put("team", event().getJSONArray("teams").getJSONObject(team)
                .put("player_list", new JSONArray().put(joiner))));
        return joiner;
    }

    /** The device signs in as this user: the eight login rows, as LoginFragment writes them. */
    void signIn(JSONObject user) throws Exception {
        RuntimeEnvironment.getApplication();
        CricketRepository data = new CricketRepository();
        if (data.countProfiles() > 0) { // another user signed in earlier in this sandbox: log out first
            data.clearProfile(); data.clearMatches(); data.clearPreferences(); data.clearAppConfig();
            data.clearPlayer(); data.clearScorecard(); data.clearSquad(); data.clearStats();
        }
        TestSupport.saveLoginRows(user, "{}", "org");
    }

    /** The organiser creates a public one-stage event for 4 teams of 2 players (8 players). */
    public EventFixture createEvent() throws Exception {
        return createEvent(new JSONArray(), new JSONArray());
    }

    /** The same event with its days and the matches its schedule made (none: the server's fixtures). */
    EventFixture createEvent(JSONArray days, JSONArray matches) throws Exception {
        organiser = register("Org One", 100);
        long start = System.currentTimeMillis() + 5L * 24 * 3600 * 1000;
        JSONObject stage = new JSONObject().put("stage_name", "League").put("group_status", "no").put("no_of_overs", "20")
                .put("stage_entries", "4").put("elimination_rule", "round robin").put("stage_winners", "2").put("total_byes", "0")
                .put("group", new JSONObject().put("groups", "0").put("entries_per_groups", "0").put("rounds_per_group", "0")
                        .put("byes_per_group", "0"))
                .put("nogroup", new JSONObject().put("no_of_rounds", "1").put("no_of_byes", "0"));
        JSONObject plan = new JSONObject().put("plan_type", "one_stage").put("participants", "4").put("total_players", "8")
                .put("players_per_team", "2").put("substitutes_per_team", "0")
                .put("plan", new JSONObject().put("stage_one", stage).put("stage_two", stage).put("stage_three", stage))
                .put("days", days);
        JSONObject basic = new JSONObject().put("name", "Spring Cup").put("link", "http://pla4.example/e")
                .put("plan_type", "one_stage").put("match_type", "T20").put("overs", "20").put("event_type", "public")
                .put("schedule_status", "un_scheduled").put("manual_schedule", "no").put("community_event", "no").put("practice_match_event", "no").put("completed_status", "NOT STARTED").put("event_rating", "0")
                .put("organizer_id", organiser.getString("_id")).put("organizer_name", "Org One").put("organizer_pic", "")
                .put("organizer_gender", "male").put("organizer_rating", "4").put("event_pic", "").put("description", "")
                .put("age", "all").put("participants", "male").put("total_players", "8")
                .put("start_date", String.valueOf(start)).put("end_date", String.valueOf(start + 86400000L))
                .put("start_time", String.valueOf(start)).put("end_time", String.valueOf(start + 4 * 3600000L))
                .put("string_data", new JSONObject().put("sdate", "12/05/2031").put("totaldays", "2")
                        .put("d_begins", "09:00 AM").put("last_date_entries", ""))
                .put("fee", new JSONObject().put("status", "no").put("currency", "INR").put("amount", "0").put("per", "event")
                        .put("terms_and_conditions", ""))
                .put("sponsors", new JSONArray()).put("social_media", new JSONObject().put("facebook", "").put("twitter", "")
                        .put("youtube", ""))
                .put("locations", new JSONArray().put(new JSONObject().put("city", "Pune").put("name", "Oval")))
                .put("gear_kit", new JSONArray()).put("wear_kit", new JSONArray());
        eventId = post("create_event", new JSONObject().put("organizer_id", organiser.getString("_id"))
                .put("basic_data", basic).put("plan_game", plan).put("matches", matches)).getJSONObject("data").getJSONObject("basicdata").getString("_id");
        return this;
    }

    /** EventManagement as the event lists open it: where (org / join / inpub), fromwhere and tab "info". */
    EventManagement open(String where, String fromWhere) {
        return TestSupport.start(EventManagement.class, "id", eventId, "where", where, "fromwhere", fromWhere, "tab", "info");
    }

    static Fragment shown(EventManagement activity, int container) {
        return activity.getSupportFragmentManager().findFragmentById(container);
    }

    static Fragment screen(EventManagement activity) {
        return shown(activity, R.id.manage_container);
    }

    /** Presses a button of the alert on screen (DialogInterface.BUTTON_POSITIVE / NEGATIVE). */
    static void press(int which) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TestSupport.tap(((AlertDialog) dialog).getButton(which));
        shadowOf(Looper.getMainLooper()).idle(); // the alert posts its button's listener
    }

    static final int YES = DialogInterface.BUTTON_POSITIVE;

    static final ComponentName MESSENGER = new ComponentName("com.example.messenger", "com.example.messenger.Send");

    /** A messaging app that takes plain-text shares is installed. */
    static void installMessenger() throws Exception {
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addCategory(Intent.CATEGORY_DEFAULT);
        send.addDataType("text/plain");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(MESSENGER);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(MESSENGER, send);
    }

    /** Picks the first app of the app's share dialog on screen. */
    static void pickShareTarget() {
        TestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        RecyclerView targets = ShadowDialog.getLatestDialog().findViewById(R.id.list);
        targets.measure(0, 0);
        targets.layout(0, 0, 480, 800);
        TestSupport.tap(targets.getChildAt(0));
    }

    JSONObject event() throws Exception {
        synchronized (server.store()) {
            return new JSONObject(server.store().events.get(eventId).toString());
        }
    }

    JSONObject get(String path) throws Exception {
        return new JSONObject(TestSupport.http(server.url() + "/cricket/api/" + path, null));
    }
}
