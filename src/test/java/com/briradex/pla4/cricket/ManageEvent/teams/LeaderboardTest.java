/*
 * Checks the one-stage leaderboard's order and the event-complete screen. Both tests start from
 * played(), which posts two results before any screen opens: Team 2 and Team 3 win.
 */
package com.briradex.pla4.cricket.ManageEvent.teams;

import com.briradex.pla4.cricket.ManageEvent.EventManagement;
import com.briradex.pla4.cricket.ManageEvent.MatchCompleteFragment;
import com.briradex.pla4.cricket.ManageEvent.info.MatchesFragment;
import com.briradex.pla4.cricket.ManageEvent.leaderboard.OneStageLeaderBoardFragment;
import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.TestSupport;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** The leaderboard (stats/) ranked by points + bye points, and completing the event (event_complete). */
@RunWith(RobolectricTestRunner.class)
public class LeaderboardTest {

    /** Team 2 beats Team 1, Team 3 beats Team 4. */
    private static TeamsFixture played() throws Exception {
        TeamsFixture f = new TeamsFixture().signIn().createEvent();
        JSONArray matches = f.event().getJSONArray("matches");
        // Each match object comes from the event, is marked COMPLETED with winner and loser ids,
        // and is posted back whole to the match endpoint.
        TestSupport.post("match", matches.getJSONObject(0).put("status", "COMPLETED").put("winnerofmatch_id", "2").put("looserofmatch_id", "1"));
        TestSupport.post("match", matches.getJSONObject(1).put("status", "COMPLETED").put("winnerofmatch_id", "3").put("looserofmatch_id", "4"));
        return f;
    }

    // Highest points first; equal points put the later team first (Team 3 before Team 2, Team 4 before Team 1).
    @Test
    public void ranksTeamsByPoints() throws Exception {
        TeamsFixture f = played();
        EventManagement activity = f.openEvent();
        MatchesFragment matches = TeamsFixture.show(activity, new MatchesFragment());
        TestSupport.tap(matches.getView().findViewById(R.id.leader_bord));
        // The list fills in after the fragment appears. Waiting for all four rows keeps the order
        // check from reading a partial list.
        TestSupport.waitUntil(() -> TeamsFixture.current(activity) instanceof OneStageLeaderBoardFragment
                && TeamsFixture.rows(TeamsFixture.current(activity).getView().findViewById(R.id.leader_board_main)).size() == 4);
        List<List<String>> rows = TeamsFixture.rows(TeamsFixture.current(activity).getView().findViewById(R.id.leader_board_main));
        List<String> order = new ArrayList<>();
        for (List<String> row : rows) {
            // A row's first text is its team name.
            order.add(row.get(0));
        }
        assertEquals(rows.toString(), "[Team 3, Team 2, Team 4, Team 1]", order.toString());
    }

    // Completing the event stores it as COMPLETED with the last match's winner and runner-up.
    @Test
    public void completesTheEvent() throws Exception {
        TeamsFixture f = played();
        f.openEvent();
        // The activity reopens straight onto the EventComplete screen. The current fragment is
        // cast with no wait, so that screen must already be showing.
        EventManagement activity = f.reopen("EventComplete");
        MatchCompleteFragment complete = (MatchCompleteFragment) TeamsFixture.current(activity);
        assertFalse(TestSupport.texts(complete.getView()).contains("Reward")); // no award is filled for an event
        // Skip completes the event without any award. The stored event is polled until
        // completed_status reads COMPLETED.
        TestSupport.tap(complete.getView().findViewById(R.id.skip));
        TestSupport.waitUntil(() -> "COMPLETED".equals(f.event().getJSONObject("basicdata").getString("completed_status")));
        JSONObject basic = f.event().getJSONObject("basicdata");
        // The last posted result is Team 3 over Team 4, so Team 3 is the winner by name and Team 4
        // the runner-up by its id, 4.
        assertEquals("Team 3", basic.getString("winnerofevent_name"));
        assertEquals("4", basic.getString("looserofevent"));
    }
}
