/*
 * Builds, through the test server's routes, an organiser, an event of two three-player teams
 * (Lions as team 1, Tigers as team 2) and one match of them, then starts the match card the way
 * the event screens do. The constructor first marks the device online, registers the organiser and
 * stores the login rows, then posts create_event and either posts the match or takes the event's
 * first match from the server. The match field always holds the server's copy and is replaced by
 * tossed() and by tests, so it must be current before open() passes it as extras. score, scoreOf
 * and tossed build score documents on top of that match for tests to post or change.
 */
package com.briradex.pla4.cricket.ManageEvent.MatchCard;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.briradex.pla4.cricket.TestSupport;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubserver.StubServer;

import static com.briradex.pla4.cricket.TestSupport.post;
import static org.robolectric.Shadows.shadowOf;

/**
 * A match made through the stand-in server's routes: the organiser (registration), a one-stage event of two 3-player
 * teams (create_event with the teams), one match (2 overs unless given) of them (match); or (staged) a two-stage event
 * of them whose stage-one match the server made is the match; the device signed in (the eight login rows). The match
 * card is started as the event screens start it.
 */
final class MatchFixture {

    /**
     * The server keeps its store in memory; every read of the store here and in the tests locks on
     * it and copies the JSON before use.
     */
    final StubServer server = TestSupport.server();
    JSONObject user;
    String eventId;
    JSONObject match;
    /**
     * Kept as text for the JSON fields, but innings() parses it with Integer.parseInt, so a value
     * that is not a whole number throws NumberFormatException as soon as a score is built.
     */
    final String overs;

    MatchFixture() throws Exception {
        this("2");
    }

    MatchFixture(String overs) throws Exception {
        this(overs, false);
    }

    MatchFixture(String overs, boolean staged) throws Exception {
        this.overs = overs;
        // Turned on before any set-up; OfflineScoringTest later turns it off with the same static
        // method.
        online(true);
        user = TestSupport.register("Org One");
        TestSupport.saveLoginRows(user, "{}", "org");

        // One stage with no groups, one round and no byes, two entries and two winners; the same
        // object is put into all four stage slots of the plan below.
        JSONObject stage = new JSONObject().put("stage_name", "League").put("group_status", "no").put("stage_entries", "2")
                .put("elimination_rule", "round robin").put("stage_winners", "2").put("no_of_overs", overs).put("total_byes", "0")
                .put("group", new JSONObject().put("groups", "0").put("entries_per_groups", "0").put("rounds_per_group", "0")
                        .put("byes_per_group", "0"))
                .put("nogroup", new JSONObject().put("no_of_rounds", "1").put("no_of_byes", "0"));
        // Two participants of three players and no substitutes give six players in all; the plan
        // type is the only field that depends on staged.
        JSONObject plan = new JSONObject().put("plan_type", staged ? "two_stage" : "one_stage").put("participants", "2").put("total_players", "6")
                .put("players_per_team", "3").put("substitutes_per_team", "0").put("directly_moving_status", "no")
                .put("directly_moving_participants", "0").put("rank_teams", "yes")
                .put("plan", new JSONObject().put("stage_one", stage).put("stage_two", stage).put("stage_three", stage)
                        .put("stage_four", stage));
        // Three match awards (Winner, Runner, Man of the match), each built by award() with an
        // empty player name, and no event awards.
        JSONObject basic = new JSONObject().put("name", "Spring Cup").put("plan_type", staged ? "two_stage" : "one_stage").put("match_type", "T2")
                .put("organizer_id", user.getString("_id")).put("completed_status", "NOT STARTED").put("event_type", "public")
                .put("overs", "2").put("start_date", System.currentTimeMillis()).put("practice_match_event", "no")
                .put("match_awards", new JSONArray().put(award("Winner")).put(award("Runner")).put(award("Man of the match")))
                .put("event_awards", new JSONArray());
        // The teams sent here are the same two line-ups the match carries below; the event's id is
        // read back from data.basicdata._id of the reply.
        eventId = post("create_event", new JSONObject().put("organizer_id", user.getString("_id")).put("basic_data", basic)
                .put("plan_game", plan).put("teams", new JSONArray().put(lineup("1", "Lions", "L")).put(lineup("2", "Tigers", "T"))))
                .getJSONObject("data").getJSONObject("basicdata").getString("_id");

        // Every field the match route is given, with the match not yet scored and the toss not
        // started; each line-up is a fresh object from lineup(), so the two teams share no player
        // objects.
        match = new JSONObject().put("event_id", eventId).put("matchwisenum", "1").put("round", "1").put("group", "0")
                .put("overs", overs).put("team1name", "Lions").put("team2name", "Tigers").put("team1num", "1").put("team2num", "2")
                .put("status", "YET TO SCORE").put("toss", "not_started").put("win_elect", "").put("lose_elect", "")
                .put("winnerofmatch_id", "").put("looserofmatch_id", "").put("day", "").put("time", "").put("location", "")
                .put("umpire1_pic", "").put("umpire1_name", "").put("umpire2_pic", "").put("umpire2_name", "")
                .put("scorer_pic", "").put("scorer_name", "").put("start_date", System.currentTimeMillis())
                .put("awards", new JSONArray()).put("award_status", "")
                .put("lineup1", lineup("1", "Lions", "L")).put("lineup2", lineup("2", "Tigers", "T"));
        // For a staged event this request is never posted: the match is the server's first event
        // match, the stage-one match it made itself. Otherwise the server's returned copy replaces
        // the request, which is how the match gains its _id.
        match = staged ? eventMatch(0) : post("match", match).getJSONObject("data").getJSONObject("match");
    }

    /** The event's match at this place, as the server keeps it. */
    JSONObject eventMatch(int i) throws Exception {
        // The copy through toString() is made under the lock, so later changes by a test never
        // reach the store. eventMatch(1) is the second match, which MatchHubTest opens as the
        // final.
        synchronized (server.store()) {
            return new JSONObject(server.store().events.get(eventId).getJSONArray("matches").getJSONObject(i).toString());
        }
    }

    /**
     * Each award has the same text for its spot and its alias, a cup as reward and no winner yet.
     */
    private static JSONObject award(String spot) throws Exception {
        return new JSONObject().put("winner_spot", spot).put("alias_title", spot).put("winner_reward", "Cup")
                .put("player_data", new JSONObject().put("player_name", ""));
    }

    /**
     * Players get ids made of the prefix and 1 to 3 and names made of the team name and the same
     * number; lineup("1", "Lions", "L") gives L1, L2, L3 named Lions 1 to Lions 3, all checked in
     * and with every batting and bowling count at zero.
     */
    private static JSONObject lineup(String num, String name, String prefix) throws Exception {
        JSONArray players = new JSONArray();
        for (int i = 1; i <= 3; i++) {
            players.put(new JSONObject().put("_id", prefix + i).put("name", name + " " + i).put("profile_pic", "")
                    .put("check_in_status", "Checked In").put("team_role", "").put("player_role", "")
                    .put("catches", 0).put("stumps", 0).put("runouts", 0)
                    .put("p_batting", new JSONObject().put("innings", "no").put("out", "no").put("no_of_runs", 0)
                            .put("no_of_balls", 0).put("no_of_4s", 0).put("no_of_6s", 0).put("scoreboard", "")
                            .put("wagon_wheel", new JSONArray()))
                    .put("p_bowling", new JSONObject().put("innings", "no").put("no_of_balls", 0).put("no_of_overs", 0)
                            .put("maiden", 0).put("no_of_runs", 0).put("no_of_wickets", 0).put("wides", 0).put("noballs", 0)
                            .put("byes", 0).put("legbyes", 0).put("scoreboard", "").put("wagon_wheel", new JSONArray())));
        }
        return new JSONObject().put("team_num", num).put("team_name", name).put("event_id", "").put("player_list", players);
    }

    /** The score the match has when both innings are under way (innings 1 closed). */
    JSONObject score(int runs1, int wickets1, String overs1, int runs2, int wickets2, String overs2, int balls2) throws Exception {
        // Posts the scoreOf document with innings 2 not completed and returns the server's
        // data.score, so a test sees the score as the server stored it.
        return post("score_update", scoreOf(runs1, wickets1, overs1, runs2, wickets2, overs2, balls2, "notcompleted"))
                .getJSONObject("data").getJSONObject("score");
    }

    /**
     * Built without posting so a test can change it first, as MatchHubTest does when it swaps the
     * batting sides.
     */
    JSONObject scoreOf(int runs1, int wickets1, String overs1, int runs2, int wickets2, String overs2, int balls2, String status2)
            throws Exception {
        // Innings 1 is team 1 batting against team 2 and is always completed with no balls
        // counted; innings 2 reverses the sides and takes its balls and status from the arguments.
        JSONObject inn1 = innings("1", "2", runs1, wickets1, overs1, 0, "completed");
        JSONObject inn2 = innings("2", "1", runs2, wickets2, overs2, balls2, status2).put("started", "yes");
        return new JSONObject().put("match_id", match.getString("_id")).put("event_id", eventId)
                .put("innings1", inn1).put("innings2", inn2).put("scoring_type", "ballbyball").put("scoring_status", "LIVE")
                .put("winnerofmatch", "").put("winnerofmatch_id", "").put("duck_worth_history", new JSONArray());
    }

    /**
     * The player lists are empty, the striker and runner are indexes 0 and 1 and the bowler index
     * 0; innings_overs is the match's overs as a number, for example 2 for the default "2".
     */
    private JSONObject innings(String bat, String bowl, int runs, int wickets, String bowled, int balls, String status) throws Exception {
        return new JSONObject().put("team1", new JSONObject().put("team_num", bat).put("player_list", new JSONArray()))
                .put("team2", new JSONObject().put("team_num", bowl).put("player_list", new JSONArray()))
                .put("score", runs).put("wickets", wickets).put("overs", bowled).put("balls", balls).put("innings_overs", Integer.parseInt(overs))
                .put("status", status).put("started", "yes").put("duck_worth", "no").put("new_target", 0)
                .put("summary", new JSONArray()).put("striker_index", 0).put("runner_index", 1).put("bowler_index", 0)
                .put("over_index", 0).put("strikepos", 0);
    }

    /**
     * The score as the toss and the set-up screens leave it for ball-by-ball scoring: Lions bat
     * first, their first two players open, Tigers 1 bowls; nothing scored yet.
     */
    JSONObject tossed() throws Exception {
        // Innings 1 has Lions (team 1) batting against Tigers and innings 2 the reverse, both with
        // the full line-ups of the match.
        JSONObject inn1 = fresh(match.getJSONObject("lineup1"), match.getJSONObject("lineup2"));
        JSONObject inn2 = fresh(match.getJSONObject("lineup2"), match.getJSONObject("lineup1"));
        JSONObject score = new JSONObject().put("match_id", match.getString("_id")).put("event_id", eventId)
                .put("innings1", inn1).put("innings2", inn2).put("scoring_type", "ballbyball").put("scoring_status", "YET TO SCORE")
                .put("winnerofmatch", "").put("winnerofmatch_id", "").put("duck_worth_history", new JSONArray());
        // Team 1 wins the toss and elects to bat, which agrees with innings 1 having Lions
        // batting.
        match.put("toss", "1").put("win_elect", "batting").put("lose_elect", "bowling");
        // The toss route takes the changed match and the fresh score together; its reply holds the
        // server's match and scores.
        JSONObject data = post("toss", new JSONObject().put("match", match).put("score", score).put("what", "toss")).getJSONObject("data");
        // Replaced so that a later open() passes the tossed match to the card.
        match = data.getJSONObject("match");
        // Tests may change this score and post it with score_update before opening the pad, as
        // RetiredHurtTest does.
        return data.getJSONObject("scores");
    }

    /**
     * Each team is copied through toString(), so the innings never share objects with the match's
     * line-ups or with each other. The innings is not started and still needs openers, and the
     * opening bowler is the first bowling player (Tigers 1 for innings 1).
     */
    private JSONObject fresh(JSONObject batting, JSONObject bowling) throws Exception {
        return innings(batting.getString("team_num"), bowling.getString("team_num"), 0, 0, "0", 0, "notcompleted")
                .put("team1", new JSONObject(batting.toString())).put("team2", new JSONObject(bowling.toString()))
                .put("started", "not started").put("opening_batsman", "yes")
                .put("opening_bowler", bowling.getJSONArray("player_list").getJSONObject(0));
    }

    /** The organiser opens the match card (extras as the fixtures lists pass them). */
    MatchCardActivity open() throws Exception {
        // Extras are given as name and value pairs; both fromwhere and where are "org", the
        // organiser's view, and wheretogo is empty.
        return TestSupport.start(MatchCardActivity.class, "event_id", eventId, "match_id", match.getString("_id"),
                "match", match.toString(), "fromwhere", "org", "where", "org", "wheretogo", "");
    }

    /** The device on Wi-Fi (a strong connection) or without a network. */
    static void online(boolean on) {
        // The shadow of the app's ConnectivityManager decides what the app sees: a connected Wi-Fi
        // network when on, and no active network (null) when off.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }
}
