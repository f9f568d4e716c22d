/*
 * Each test builds a MatchFixture, puts a score or schedule on the server with a post, opens the
 * match card and waits until match_container holds a MatchTabsFragment that shows an expected
 * text. texts() gathers the strings shown under a view, so the checks look for exact strings among
 * them.
 */
package com.briradex.pla4.cricket.ManageEvent.MatchCard;

import android.view.View;

import com.briradex.pla4.cricket.ManageEvent.MatchCard.manage.MatchTabsFragment;
import com.briradex.pla4.cricket.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

import static com.briradex.pla4.cricket.TestSupport.post;
import static com.briradex.pla4.cricket.TestSupport.texts;
import static com.briradex.pla4.cricket.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The scorer opens a match: the match hub with the chase (target, runs and balls needed) and its schedule. */
@RunWith(RobolectricTestRunner.class)
public class MatchHubTest {

    @Test
    public void scorerOpensTheMatchHubWithTheChase() throws Exception {
        // Default fixture: two overs, Lions batting first as team 1.
        MatchFixture f = new MatchFixture();
        // Innings 1 ends 20 for 1 in 2 overs and innings 2 is 9 for 0 after 1 over. The target is
        // 21, so 21 - 9 = 12 runs are needed, and 12 - 6 = 6 balls are left of the two overs.
        f.score(20, 1, "2", 9, 0, "1", 0);
        final MatchCardActivity activity = f.open();
        waitUntil(() -> activity.getSupportFragmentManager().findFragmentById(R.id.match_container) instanceof MatchTabsFragment
                && texts(activity.findViewById(R.id.match_container)).contains("12 runs needed in 6.0 balls"));
        // The hub also names the teams; Lions is checked as the first-listed side.
        assertTrue(texts(activity.findViewById(R.id.match_container)).contains("Lions"));
    }

    // Tigers, listed second, batted first (20 in 2 overs); Lions chase with 9 off 1 over: the chase is Lions'.
    @Test
    public void chaseOfTheTeamListedFirstWhenItBattedSecond() throws Exception {
        MatchFixture f = new MatchFixture();
        JSONObject score = f.scoreOf(20, 1, "2", 9, 0, "1", 0, "notcompleted");
        // Swapping the team numbers in both innings makes team 2 bat first while the totals stay
        // the same.
        score.getJSONObject("innings1").getJSONObject("team1").put("team_num", "2");
        score.getJSONObject("innings1").getJSONObject("team2").put("team_num", "1");
        score.getJSONObject("innings2").getJSONObject("team1").put("team_num", "1");
        score.getJSONObject("innings2").getJSONObject("team2").put("team_num", "2");
        post("score_update", score);
        final MatchCardActivity activity = f.open();
        waitUntil(() -> activity.getSupportFragmentManager().findFragmentById(R.id.match_container) instanceof MatchTabsFragment
                && texts(activity.findViewById(R.id.match_container)).contains("12 runs needed in 6.0 balls"));
        // The marker for the first-listed team must be shown, since that team is the one batting
        // in innings 2.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.team1_dot).getVisibility());
        // 9 runs in 1 over gives a rate of 9.00; 12 runs in the 1 over left needs 12.00.
        assertTrue(texts(activity.findViewById(R.id.match_container)).contains("CRR:9.00 REQ:12.00"));
    }

    // Two stages: before stage one is over, the final's sides are named after the places of stage one they wait for.
    @Test
    public void finalNotYetSeededShowsWhereItsSidesComeFrom() throws Exception {
        // A one-over, two-stage event; the server makes the matches of both stages.
        MatchFixture f = new MatchFixture("1", true);
        // The event's second match replaces the stage-one match before the card is opened, so the
        // card shows it.
        f.match = f.eventMatch(1);
        final MatchCardActivity activity = f.open();
        waitUntil(() -> activity.getSupportFragmentManager().findFragmentById(R.id.match_container) instanceof MatchTabsFragment
                && texts(activity.findViewById(R.id.match_container)).contains("Stage 1 Rank 2"));
        // The final is numbered Match 2 and its sides are named by the ranks of stage one.
        assertTrue(texts(activity.findViewById(R.id.match_container)).containsAll(java.util.Arrays.asList("Match 2", "Stage 1 Rank 1")));
    }

    @Test
    public void scheduledMatchShowsItsDayAndYear() throws Exception {
        MatchFixture f = new MatchFixture();
        // the schedule stores the day as Date.toString() text (the event's days), the start as an offset into it
        final String day = new Date().toString();
        // The match is posted again with a day and a time, and the server's reply becomes the
        // match that open() passes.
        f.match = post("match", f.match.put("day", day).put("time", "36000000-39600000")).getJSONObject("data").getJSONObject("match");
        final MatchCardActivity activity = f.open();
        // Date.toString() gives the weekday, month and day in its first 10 characters and the year
        // in its last 4, so the expected text is those two parts, then a comma. The time after the
        // comma is not checked.
        final String shown = day.substring(0, 10) + " " + day.substring(day.length() - 4) + ", ";
        waitUntil(() -> activity.getSupportFragmentManager().findFragmentById(R.id.match_container) instanceof MatchTabsFragment
                && texts(activity.findViewById(R.id.match_container)).stream().anyMatch(t -> t.startsWith(shown)));
    }
}
