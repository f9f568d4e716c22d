package com.briradex.pla4.cricket.ManageEvent.teams;

import android.support.v4.app.Fragment;

import com.briradex.pla4.cricket.ManageEvent.EventManagement;
import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.TestSupport;
import com.briradex.pla4.cricket.data.CricketRepository;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

import static com.briradex.pla4.cricket.TestSupport.post;

/**
 * Data for the team screens, made through the stand-in server's routes: an organiser (registration), a
 * manually scheduled one-stage event (two grounds, 2h30 matches) of 4 teams in 2 groups of 2 with 8 players
 * (create_event, which sends no teams as the staged create flow does, and update_players), and the sign-in
 * rows the login screen writes. Screens are then started as EventManagement starts them.
 */
public final class TeamsFixture {

    final StubServer server = TestSupport.server();
    JSONObject user;
    String eventId;

    /** Registers the organiser and signs in on the device (the eight login rows, as LoginFragment writes them). */
    public TeamsFixture signIn() throws Exception {
        user = TestSupport.register("Org One");
        RuntimeEnvironment.getApplication();
        TestSupport.saveLoginRows(user, "{}", "org");
        return this;
    }

    /** A one-stage event ("round robin" in 2 groups of 2, no byes) with 4 teams and 8 players (2 a team, no substitutes). */
    public TeamsFixture createEvent() throws Exception {
        return createEvent(new JSONArray());
    }

    /** The same event with the teams its creator sends (none: the server's "Team 1".."Team 4"). */
    TeamsFixture createEvent(JSONArray teams) throws Exception {
        JSONObject stage = new JSONObject().put("stage_name", "League").put("group_status", "yes").put("stage_entries", "4")
                .put("elimination_rule", "round robin").put("stage_winners", "2").put("total_byes", "0")
                .put("group", new JSONObject().put("groups", "2").put("entries_per_groups", "2").put("rounds_per_group", "1")
                        .put("byes_per_group", "0").put("total_byes", "0"))
                .put("nogroup", new JSONObject().put("no_of_rounds", "0").put("no_of_byes", "0"));
        JSONObject later = new JSONObject(stage.toString()).put("group_status", "no");
        JSONObject plan = new JSONObject().put("plan_type", "one_stage").put("participants", "4").put("total_players", "8")
                .put("players_per_team", "2").put("substitutes_per_team", "0").put("directly_moving_status", "no")
                .put("directly_moving_participants", "0").put("rank_teams", "yes")
                .put("plan", new JSONObject().put("stage_one", stage).put("stage_two", later).put("stage_three", later)
                        .put("stage_four", later));
        JSONObject basic = new JSONObject().put("name", "Spring Cup").put("link", "http://pla4.example/e").put("plan_type", "one_stage")
                .put("match_type", "T20").put("organizer_id", user.getString("_id")).put("completed_status", "NOT STARTED")
                .put("event_type", "public").put("overs", "20").put("manual_schedule", "yes").put("match_duration", "9000000")
                .put("locations", new JSONArray().put(new JSONObject().put("name", "Oval")).put(new JSONObject().put("name", "Deccan Ground")))
                .put("match_awards", new JSONArray().put(award("Man of the match")).put(award("Best Bowler")))
                .put("event_awards", new JSONArray())
                .put("winnerofevent", "").put("winnerofevent_name", "").put("looserofevent", "").put("looserofevent_name", "");
        JSONObject body = new JSONObject().put("organizer_id", user.getString("_id")).put("basic_data", basic)
                .put("plan_game", plan).put("teams", teams);
        eventId = post("create_event", body).getJSONObject("data").getJSONObject("basicdata").getString("_id");
        JSONArray players = new JSONArray();
        for (int i = 1; i <= 8; i++) {
            players.put(new JSONObject().put("_id", "p" + i).put("name", "Player " + i).put("profile_pic", "").put("team_pos", -1).put("team_num", "")
                    .put("team_name", "").put("player_role", "").put("team_role", ""));
        }
        post("update_players", new JSONObject().put("event_id", eventId).put("players", players));
        return this;
    }

    /** Makes the event two-stage (stage two: 2 entries, round robin, no groups); update_event renews the fixtures. */
    TeamsFixture twoStages() throws Exception {
        JSONObject event = event();
        JSONObject plan = event.getJSONObject("plangame").put("plan_type", "two_stage");
        plan.getJSONObject("plan").getJSONObject("stage_two").put("stage_entries", "2");
        return replan(event.getJSONObject("basicdata").put("plan_type", "two_stage"), plan);
    }

    /** Stores a changed plan as the plan editor does (update_event, type plangame), which renews the fixtures. */
    TeamsFixture replan(JSONObject basic, JSONObject plan) throws Exception {
        post("update_event", new JSONObject().put("type", "plangame").put("plan_game", plan).put("basic_data", basic));
        return this;
    }

    private static JSONObject award(String spot) throws Exception {
        return new JSONObject().put("winner_spot", spot).put("alias_title", spot).put("winner_reward", "Cup")
                .put("player_data", new JSONObject().put("player_name", ""));
    }

    /** The organiser opens the event (as the event lists do); EventManagement loads it (event/) into the device. */
    public EventManagement openEvent() {
        EventManagement activity = TestSupport.start(EventManagement.class, "id", eventId, "where", "org", "fromwhere", "org", "tab", "info");
        TestSupport.waitUntil(() -> new CricketRepository().getMatch().getPlan().contains("stage_one"));
        return activity;
    }

    /** EventManagement started again with "wheretogo", as the match card sends the organiser back. */
    public EventManagement reopen(String whereToGo) {
        return TestSupport.start(EventManagement.class, "id", eventId, "where", "org", "fromwhere", "org", "tab", "info",
                "wheretogo", whereToGo);
    }

    /** Puts a screen into the activity's container, the transaction its opener makes. */
    static <T extends Fragment> T show(EventManagement activity, T fragment) {
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.manage_container, fragment).commitNow();
        return fragment;
    }

    /** Storage granted and a "Sheets" app on the device that opens the .xls sheets the screens share. */
    static void sheetsApp(EventManagement activity) {
        org.robolectric.Shadows.shadowOf(activity.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        android.content.pm.ResolveInfo sheets = new android.content.pm.ResolveInfo();
        sheets.activityInfo = new android.content.pm.ActivityInfo();
        sheets.activityInfo.packageName = "com.example.sheets";
        sheets.activityInfo.name = "com.example.sheets.Open";
        sheets.nonLocalizedLabel = "Sheets";
        org.robolectric.Shadows.shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new android.content.Intent(android.content.Intent.ACTION_SEND).setType("application/xls"), sheets);
    }

    static Fragment current(EventManagement activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.manage_container);
    }

    /** The texts of each row a list's adapter makes (the list need not be laid out). */
    static java.util.List<java.util.List<String>> rows(android.support.v7.widget.RecyclerView list) {
        android.support.v7.widget.RecyclerView.Adapter adapter = list.getAdapter();
        java.util.List<java.util.List<String>> rows = new java.util.ArrayList<>();
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            android.support.v7.widget.RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(list, adapter.getItemViewType(i));
            adapter.onBindViewHolder(holder, i);
            rows.add(TestSupport.texts(holder.itemView));
        }
        return rows;
    }

    JSONObject event() throws Exception {
        synchronized (server.store()) {
            return new JSONObject(server.store().events.get(eventId).toString());
        }
    }
}
