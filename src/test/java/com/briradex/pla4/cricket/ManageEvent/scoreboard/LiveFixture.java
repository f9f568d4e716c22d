/*
 * Sets up a live two-over match on the server through its routes and drives it from the scorer's
 * side, while the match card runs for a signed-in viewer. The constructor creates the event, posts
 * the match with both lineups, then tosses it, keeping the server's returned match and scores.
 * open() starts MatchCardActivity and runs the SocketService it asks for. ball(), closeInnings1()
 * and finish() change the shared score (and match) objects; ball() and finish() post them and
 * replace the fields with the server's reply. The calls need this order: constructor, open, balls
 * of innings 1, closeInnings1, balls of innings 2, finish.
 */
package com.briradex.pla4.cricket.ManageEvent.scoreboard;

import android.app.Application;
import android.content.Intent;

import com.briradex.pla4.cricket.ManageEvent.MatchCard.MatchCardActivity;
import com.briradex.pla4.cricket.SpecialUtil.SocketService;
import com.briradex.pla4.cricket.TestSupport;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import stubserver.StubServer;

import static com.briradex.pla4.cricket.TestSupport.post;
import static com.briradex.pla4.cricket.TestSupport.register;
import static org.robolectric.Shadows.shadowOf;

/**
 * A live match made through the stand-in server's routes: an organiser creates a one-stage event with one 2-over match
 * of two 3-player teams (all checked in) and tosses it (Lions bat first); a joined player is signed in on this device
 * and opens the match card as the event's match list does. The test plays the scorer's device by posting
 * score_update like the scoring screens.
 */
final class LiveFixture {

    final StubServer server = TestSupport.server();
    final String eventId;
    /**
     * Replaced by the server's copy after each post, so it always carries the stored _id.
     */
    JSONObject match;
    /**
     * The whole score document; each ball changes it locally, posts it whole, and keeps the
     * server's reply.
     */
    JSONObject score;
    MatchCardActivity activity;
    /**
     * Set by open(); null until then.
     */
    ServiceController<SocketService> socket;

    LiveFixture() throws Exception {
        JSONObject org = register("Org One");
        JSONObject viewer = register("Joe Viewer");
        // Saves the viewer as the signed-in user, with "join" as the role the match card is opened
        // under.
        TestSupport.saveLoginRows(viewer, "{}", "join");

        // One league stage of two entries, one round and no byes.
        JSONObject stage = new JSONObject().put("stage_name", "League").put("group_status", "no").put("stage_entries", "2")
                .put("nogroup", new JSONObject().put("no_of_rounds", "1").put("no_of_byes", "0"));
        // Two teams of three players each, with no substitutes.
        JSONObject plan = new JSONObject().put("plan_type", "one_stage").put("participants", "2").put("players_per_team", "3").put("substitutes_per_team", "0")
                .put("plan", new JSONObject().put("stage_one", stage));
        JSONObject basic = new JSONObject().put("name", "Spring Cup").put("plan_type", "one_stage").put("match_type", "T2")
                .put("organizer_id", org.getString("_id")).put("event_type", "public").put("overs", "2")
                .put("start_date", System.currentTimeMillis()).put("match_awards", new JSONArray()).put("practice_match_event", "no");
        // The new event's id is read from data.basicdata._id of the create_event reply.
        eventId = post("create_event", new JSONObject().put("organizer_id", org.getString("_id")).put("basic_data", basic)
                .put("plan_game", plan)).getJSONObject("data").getJSONObject("basicdata").getString("_id");
        // Starts as LIVE with the toss not yet made; lineups L1–L3 play for Lions and T1–T3 for
        // Tigers.
        match = new JSONObject().put("event_id", eventId).put("matchwisenum", "1").put("round", "1").put("group", "0")
                .put("overs", "2").put("team1name", "Lions").put("team2name", "Tigers").put("team1num", "1").put("team2num", "2")
                .put("status", "LIVE").put("toss", "not started").put("win_elect", "").put("lose_elect", "")
                .put("winnerofmatch_id", "").put("looserofmatch_id", "").put("day", "").put("time", "").put("location", "Oval")
                .put("umpire1_pic", "").put("umpire1_name", "").put("umpire2_pic", "").put("umpire2_name", "")
                .put("scorer_pic", "").put("scorer_name", "Org One").put("start_date", System.currentTimeMillis())
                .put("awards", new JSONArray()).put("award_status", "")
                .put("lineup1", lineup("1", "Lions", "L")).put("lineup2", lineup("2", "Tigers", "T"));
        // The match as stored, including the _id the score and toss refer to.
        match = post("match", match).getJSONObject("data").getJSONObject("match");
        // Innings 1 has lineup1 (Lions) batting and lineup2 bowling, and innings 2 swaps them.
        JSONObject tossed = new JSONObject().put("match_id", match.getString("_id")).put("event_id", eventId)
                .put("innings1", innings(match.getJSONObject("lineup1"), match.getJSONObject("lineup2")))
                .put("innings2", innings(match.getJSONObject("lineup2"), match.getJSONObject("lineup1")))
                .put("scoring_type", "ballbyball").put("scoring_status", "LIVE").put("winnerofmatch", "")
                .put("winnerofmatch_id", "").put("duck_worth_history", new JSONArray());
        // The toss goes to team "1" (Lions), who choose to bat.
        match.put("toss", "1").put("win_elect", "batting").put("lose_elect", "bowling");
        // The toss reply carries both the updated match and the scores, and both fields take the
        // server's versions.
        JSONObject d = post("toss", new JSONObject().put("match", match).put("score", tossed)).getJSONObject("data");
        match = d.getJSONObject("match");
        score = d.getJSONObject("scores");
    }

    private static JSONObject lineup(String num, String name, String prefix) throws Exception {
        JSONArray players = new JSONArray();
        // Three players per team; the first is captain, and all are checked in with zeroed batting
        // and bowling figures.
        for (int i = 1; i <= 3; i++) {
            players.put(new JSONObject().put("_id", prefix + i).put("name", name + " " + i).put("profile_pic", "").put("gender", "male")
                    .put("check_in_status", "Checked In").put("team_role", i == 1 ? "Captain" : "").put("player_role", "Batsman")
                    .put("p_batting", new JSONObject().put("innings", "no").put("out", "no").put("no_of_runs", 0).put("no_of_balls", 0)
                            .put("no_of_4s", 0).put("no_of_6s", 0).put("scoreboard", ""))
                    .put("p_bowling", new JSONObject().put("innings", "no").put("no_of_balls", 0).put("no_of_overs", 0).put("maiden", 0)
                            .put("no_of_runs", 0).put("no_of_wickets", 0).put("wides", 0).put("noballs", 0).put("byes", 0).put("legbyes", 0)
                            .put("scoreboard", "")));
        }
        return new JSONObject().put("team_num", num).put("team_name", name).put("event_id", "E").put("player_list", players);
    }

    private static JSONObject innings(JSONObject bat, JSONObject bowl) throws Exception {
        // Copying through toString makes each innings hold its own team objects, so changing
        // innings1's players leaves innings2 and the match lineups unchanged.
        return new JSONObject().put("team1", new JSONObject(bat.toString())).put("team2", new JSONObject(bowl.toString()))
                .put("score", 0).put("wickets", 0).put("overs", "0").put("balls", 0).put("innings_overs", 2)
                .put("status", "notcompleted").put("started", "not started").put("duck_worth", "no").put("new_target", 0)
                .put("summary", new JSONArray()).put("striker_index", 0).put("runner_index", 1).put("bowler_index", 0)
                .put("over_index", 0).put("strikepos", 0);
    }

    /** The joined player opens the match card (extras as the event's match list passes them); the socket service runs. */
    MatchCardActivity open() throws Exception {
        activity = TestSupport.start(MatchCardActivity.class, "event_id", eventId, "match_id", match.getString("_id"),
                "match", match.toString(), "fromwhere", "join", "where", "join", "wheretogo", "");
        // The match card asks for the socket service; the test waits for that request to be
        // recorded.
        TestSupport.waitUntil(() -> shadowOf((Application) RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
        Intent started = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedService();
        // Robolectric does not run started services by itself, so the service is built from the
        // recorded intent and started with startId 1.
        socket = Robolectric.buildService(SocketService.class, started).create().startCommand(0, 1);
        return activity;
    }

    /** The scorer's device scores a ball of innings 1 (see {@link #ball(String, int)}). */
    JSONObject ball(int runs) throws Exception {
        return ball("innings1", runs);
    }

    /**
     * The scorer's device scores a ball of the innings (its batting side's first player on strike, the bowling side's
     * first player bowling) and uploads the score as the scoring screens do (score_update; the ball record as
     * InningsFragment builds it).
     */
    JSONObject ball(String innings, int runs) throws Exception {
        // Every ball goes into over 0 of the summary, which is created on the first ball, so
        // overno stays 1.
        JSONObject inn = score.getJSONObject(innings);
        JSONArray overs = inn.getJSONArray("summary");
        if (overs.length() == 0) {
            overs.put(new JSONArray());
        }
        JSONArray over = overs.getJSONArray(0);
        JSONObject striker = inn.getJSONObject("team1").getJSONArray("player_list").getJSONObject(0);
        JSONObject runner = inn.getJSONObject("team1").getJSONArray("player_list").getJSONObject(1);
        JSONObject bowler = inn.getJSONObject("team2").getJSONArray("player_list").getJSONObject(0);
        // Marks the striker as batting and adds the runs and the ball; a 4 also counts a four. For
        // example, balls of 4 and then 1 leave him at 5 runs from 2 balls with one four.
        JSONObject bat = striker.getJSONObject("p_batting").put("innings", "yes");
        bat.put("no_of_runs", bat.getInt("no_of_runs") + runs).put("no_of_balls", bat.getInt("no_of_balls") + 1)
                .put("no_of_4s", bat.getInt("no_of_4s") + (runs == 4 ? 1 : 0));
        // The runner is marked as batting even though he faces no ball.
        runner.getJSONObject("p_batting").put("innings", "yes");
        JSONObject bowl = bowler.getJSONObject("p_bowling").put("innings", "yes");
        bowl.put("no_of_runs", bowl.getInt("no_of_runs") + runs).put("no_of_balls", bowl.getInt("no_of_balls") + 1);
        // The innings total after this ball, written both into the ball record and into the
        // innings.
        int total = inn.getInt("score") + runs;
        // ballno is worked out before the record is appended, so the first ball gets 1 and the
        // second 2.
        over.put(new JSONObject().put("s_pos", 0).put("p1_index", 0).put("p1_name", striker.getString("name")).put("p1_pic", "")
                .put("p1_id", striker.getString("_id"))
                .put("p1_runs", runs).put("runs", runs).put("p1_total_runs", bat.getInt("no_of_runs")).put("p1_total_4's", bat.getInt("no_of_4s"))
                .put("p1_total_6's", 0).put("p1_balls", bat.getInt("no_of_balls")).put("p1_landmark", 0).put("p1_out", "no")
                .put("p2_index", 1).put("p2_name", runner.getString("name")).put("p2_pic", "").put("p2_id", runner.getString("_id")).put("p2_runs", 0)
                .put("p2_total_runs", 0).put("p2_total_4's", 0).put("p2_total_6's", 0).put("p2_balls", 0).put("p2_landmark", 0)
                .put("p2_out", "no").put("b_name", bowler.getString("name")).put("b_pic", "").put("b_id", bowler.getString("_id")).put("b_index", 0)
                .put("score", total).put("wickets", 0).put("bowler_runs", bowl.getInt("no_of_runs")).put("bowler_overs", "0")
                .put("bowler_maiden", "0").put("bowler_wickets", 0).put("b_runs", runs).put("b_landmark", 0).put("wicket", "no")
                .put("wicket_type", "").put("t_name", "").put("t_pic", "").put("t_id", "").put("t_index", -1).put("extra_type", "")
                .put("ballname", String.valueOf(runs)).put("ballno", over.length() + 1).put("overno", 1).put("freehit", false)
                .put("runstatus", "yes"));
        // balls is the length of the over after appending, which is the number of balls bowled so
        // far.
        inn.put("score", total).put("balls", over.length()).put("started", "yes").put("opening_batsman", "yes")
                .put("opening_bowler", bowler);
        // Keeping the server's reply means the next ball builds on the stored score.
        score = post("score_update", score).getJSONObject("data").getJSONObject("score");
        return score;
    }

    /** The scorer closes innings 1 (the next ball goes to innings 2). */
    void closeInnings1() throws Exception {
        // Changes only the local score; the server sees it with the next posted ball.
        score.getJSONObject("innings1").put("status", "completed");
    }

    /** The scorer completes the match, Lions winning (match_complete), and the organiser gives the match awards. */
    void finish(JSONArray awards) throws Exception {
        // Lions (team 1) are recorded as winners over team 2, and the match_complete reply's
        // match_object replaces match.
        score.getJSONObject("innings2").put("status", "completed");
        score.put("scoring_status", "COMPLETED").put("winnerofmatch", "Lions").put("winnerofmatch_id", "1").put("looserofmatch_id", "2");
        match = post("match_complete", new JSONObject().put("score", score).put("match_object", match)).getJSONObject("data").getJSONObject("match_object");
        // The awards are stored with status COMPLETED, and the reply's data becomes the match.
        match = post("update_match_awards", new JSONObject().put("match", match.put("awards", awards).put("award_status", "COMPLETED"))).getJSONObject("data");
    }
}
