/*
 * Drives the match card's wicket flow and checks the innings1 record that the fixture's match
 * stores. Each test starts scoring from a MatchFixture and opens the wicket list through wicket().
 * It then fills in the dismissal sheet: who is out, runs, a fielder through pickFielder, and the
 * next batsman. Next it polls afterBalls until the expected number of balls is stored, and only
 * then reads summary, wickets, score and the striker and runner indexes. Sheet views are looked up
 * through in(), because the sheet reuses ids that the scoring pad also has. Tests whose second
 * wicket leaves no batsman to come in finish with endInnings.
 */
package com.briradex.pla4.cricket.ManageEvent.MatchCard;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.TestSupport;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.briradex.pla4.cricket.ManageEvent.MatchCard.BallScoringTest.balls;
import static com.briradex.pla4.cricket.ManageEvent.MatchCard.BallScoringTest.shown;
import static com.briradex.pla4.cricket.ManageEvent.MatchCard.BallScoringTest.startScoring;
import static com.briradex.pla4.cricket.ManageEvent.MatchCard.DuckworthLewisTest.score;
import static com.briradex.pla4.cricket.TestSupport.tap;
import static com.briradex.pla4.cricket.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Wickets through the wicket list, the next batsman, retired hurt and change of player. */
@RunWith(RobolectricTestRunner.class)
public class WicketsTest {

    /** Opens the wicket list and picks a kind (and its delivery, if any); Continue. */
    static void wicket(final MatchCardActivity activity, int kind, int delivery) {
        // Polls until the wicket button is shown, so the tap lands on a visible pad rather than on
        // a view that is not yet displayed.
        waitUntil(() -> activity.findViewById(R.id.wicket).isShown());
        tap(activity.findViewById(R.id.wicket));
        // Continue only exists once the wicket list is on screen, so the kind cannot be tapped
        // before this wait returns.
        waitUntil(() -> activity.findViewById(R.id.cont) != null);
        tap(activity.findViewById(kind));
        // Zero means the kind has no delivery choice (caught, lbw and timed out in these tests);
        // any other value is the id of the delivery option to tap.
        if (delivery != 0) {
            tap(activity.findViewById(delivery));
        }
        tap(activity.findViewById(R.id.cont));
    }

    /**
     * Waits on the stored score rather than on the screen, so the assertions that follow see the
     * ball after it was saved; the innings is read again once the count matches.
     */
    static JSONObject afterBalls(MatchFixture f, final int n) throws Exception {
        final String matchId = f.match.getString("_id");
        // The check is equality with n, so the caller states exactly how many balls the innings
        // should hold at that point.
        waitUntil(() -> balls(score(f, matchId).getJSONObject("innings1")) == n);
        return score(f, matchId).getJSONObject("innings1");
    }

    /** Lbw picked, then the run out kind instead: Continue asks for the run out's delivery and no lbw goes on. */
    @Test
    public void kindChangedFromLbwToRunOutAsksForItsDelivery() throws Exception {
        MatchFixture f = new MatchFixture();
        final MatchCardActivity activity = startScoring(f);
        waitUntil(() -> activity.findViewById(R.id.wicket).isShown());
        tap(activity.findViewById(R.id.wicket));
        waitUntil(() -> activity.findViewById(R.id.cont) != null);
        // Lbw is tapped first and run out second, so the selection switches kind before Continue
        // is pressed.
        tap(activity.findViewById(R.id.lbw));
        tap(activity.findViewById(R.id.runout));
        // Run out is picked but none of its deliveries is, so Continue is refused with the toast
        // below.
        tap(activity.findViewById(R.id.cont));
        assertEquals("Please select wicket type", TestSupport.toast());
        // next_name belongs to the next-batsman sheet; its absence shows that no dismissal went
        // through.
        assertNull(activity.findViewById(R.id.next_name));
    }

    @Test
    public void caughtNewBatsmanFacesThenLastManRunOutEndsTheInnings() throws Exception {
        MatchFixture f = new MatchFixture();
        final MatchCardActivity activity = startScoring(f);
        wicket(activity, R.id.caught, 0);
        waitUntil(() -> activity.findViewById(R.id.select_bowler) != null);
        tap(activity.findViewById(R.id.select_bowler));
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(2);
        tap(activity.findViewById(R.id.done));
        waitUntil(() -> activity.findViewById(R.id.next_name) != null);
        // The incoming batsman is the batting side's third player.
        assertEquals("Lions 3", ((TextView) activity.findViewById(R.id.next_name)).getText().toString());
        tap(in(activity, R.id.striker));
        tap(activity.findViewById(R.id.done));
        JSONObject innings1 = afterBalls(f, 1);
        JSONObject out = innings1.getJSONArray("summary").getJSONArray(0).getJSONObject(0);
        assertEquals(1, innings1.getInt("wickets"));
        assertEquals(2, innings1.getInt("striker_index"));
        assertEquals(1, innings1.getInt("runner_index"));
        assertEquals("Tigers 3", out.getString("t_name"));

        // the last pair: the non-striker is run out going for a second run, and the side is all out
        wicket(activity, R.id.runout, R.id.runout_regular);
        // p2 marks the non-striker as the one run out.
        waitUntil(() -> activity.findViewById(R.id.p2) != null);
        tap(in(activity, R.id.p2));
        tap(in(activity, R.id.onerun));
        pickFielder(activity, 1);
        tap(in(activity, R.id.done));
        innings1 = afterBalls(f, 2);
        JSONObject runOut = innings1.getJSONArray("summary").getJSONArray(0).getJSONObject(1);
        assertEquals("runout", runOut.getString("wicket_type"));
        assertEquals("yes", runOut.getString("p2_out"));
        assertEquals("Tigers 2", runOut.getString("t_name"));
        assertEquals(2, innings1.getInt("wickets"));
        assertEquals(1, innings1.getInt("score"));
        // After two wickets no batsman is left to come in, so the innings-complete dialog follows.
        endInnings(f);
    }

    @Test
    public void strikerRunOutAfterOneRunNewBatsmanAtTheNonStrikersEnd() throws Exception {
        MatchFixture f = new MatchFixture();
        final MatchCardActivity activity = startScoring(f);
        wicket(activity, R.id.runout, R.id.runout_regular);
        waitUntil(() -> in(activity, R.id.p1) != null);
        // p1 marks the striker as the one run out, after one run completed.
        tap(in(activity, R.id.p1));
        tap(in(activity, R.id.onerun));
        // The fielder's index counts from 0 within the fielding side.
        pickFielder(activity, 1);
        tap(in(activity, R.id.done));
        waitUntil(() -> in(activity, R.id.next_name) != null);
        assertEquals("Lions 3", ((TextView) in(activity, R.id.next_name)).getText().toString());
        tap(in(activity, R.id.runner));
        tap(in(activity, R.id.done));
        JSONObject innings1 = afterBalls(f, 1);
        JSONObject runOut = innings1.getJSONArray("summary").getJSONArray(0).getJSONObject(0);
        assertEquals("runout", runOut.getString("wicket_type"));
        assertEquals("yes", runOut.getString("p1_out"));
        assertEquals("no", runOut.getString("p2_out"));
        assertEquals(1, innings1.getInt("wickets"));
        assertEquals(1, innings1.getInt("score"));
        assertEquals(1, innings1.getInt("striker_index"));
        assertEquals(2, innings1.getInt("runner_index"));
        // The first player of team1 is the striker who was run out; his batting record is marked
        // out.
        assertEquals("yes", innings1.getJSONObject("team1").getJSONArray("player_list").getJSONObject(0)
                .getJSONObject("p_batting").getString("out"));
    }

    /** All out: the innings-complete dialog; the scorer confirms and innings 1 is closed. */
    static void endInnings(MatchFixture f) throws Exception {
        final String matchId = f.match.getString("_id");
        // The innings-complete dialog is found through the delete layout id, and its yes button
        // carries the confirm text.
        waitUntil(() -> shown(R.id.delete) != null);
        assertEquals("CONFIRM INNINGS", ((TextView) shown(R.id.delete).findViewById(R.id.yes)).getText().toString());
        tap(shown(R.id.delete).findViewById(R.id.yes));
        // Closing the innings is checked on the stored status, not on the screen.
        waitUntil(() -> score(f, matchId).getJSONObject("innings1").getString("status").equals("completed"));
    }

    @Test
    public void stumpedThenLastManObstructsTheField() throws Exception {
        MatchFixture f = new MatchFixture();
        final MatchCardActivity activity = startScoring(f);
        // A stumping needs a delivery option, and the keeper is picked as a fielder below.
        wicket(activity, R.id.Stumped, R.id.stum_regular);
        waitUntil(() -> in(activity, R.id.select_bowler) != null);
        pickFielder(activity, 2);
        tap(in(activity, R.id.done));
        waitUntil(() -> in(activity, R.id.next_name) != null);
        // Done is tapped without choosing an end, and the new batsman takes strike (striker_index
        // 2).
        tap(in(activity, R.id.done));
        JSONObject innings1 = afterBalls(f, 1);
        JSONObject stumped = innings1.getJSONArray("summary").getJSONArray(0).getJSONObject(0);
        assertEquals("stumped", stumped.getString("wicket_type"));
        assertEquals("Tigers 3", stumped.getString("t_name"));
        assertEquals(2, innings1.getInt("striker_index"));

        wicket(activity, R.id.Obstructing_field, R.id.obs_regular);
        waitUntil(() -> in(activity, R.id.p1) != null);
        // no bowler to pick: the sheet shows no placeholder name and no button that does nothing; the run tiles are drawn
        assertEquals("[Obstructing the Field, Lions 3, Lions 2, Runs, 0, Total, 0, 1, 2, 3, 4, 5, 6, Done]", TestSupport.texts((View) in(activity, R.id.wicket_type).getParent()).toString());
        tap(in(activity, R.id.p1));
        tap(in(activity, R.id.tworuns));
        tap(in(activity, R.id.done));
        innings1 = afterBalls(f, 2);
        assertEquals(2, innings1.getInt("score"));
        JSONObject obstructed = innings1.getJSONArray("summary").getJSONArray(0).getJSONObject(1);
        assertEquals("Obstructing the Field", obstructed.getString("wicket_type"));
        assertEquals(2, innings1.getInt("wickets"));
        endInnings(f);
    }

    @Test
    public void lbwThenLastManTimedOut() throws Exception {
        MatchFixture f = new MatchFixture();
        final MatchCardActivity activity = startScoring(f);
        wicket(activity, R.id.lbw, 0);
        waitUntil(() -> in(activity, R.id.next_name) != null);
        // Done is tapped with the sheet's defaults.
        tap(in(activity, R.id.done));
        JSONObject innings1 = afterBalls(f, 1);
        assertEquals("LBW", innings1.getJSONArray("summary").getJSONArray(0).getJSONObject(0).getString("wicket_type"));

        wicket(activity, R.id.timedout, 0);
        waitUntil(() -> in(activity, R.id.p2) != null);
        // Timed out has no delivery choice; p2 picks the non-striker as out.
        tap(in(activity, R.id.p2));
        tap(in(activity, R.id.done));
        innings1 = afterBalls(f, 2);
        JSONObject timedOut = innings1.getJSONArray("summary").getJSONArray(0).getJSONObject(1);
        assertEquals("Timedout", timedOut.getString("wicket_type"));
        assertEquals("yes", timedOut.getString("p2_out"));
        // a timed-out batsman faced no ball: the over still has all six balls to come
        assertEquals(1, innings1.getJSONObject("team2").getJSONArray("player_list").getJSONObject(0)
                .getJSONObject("p_bowling").getInt("no_of_balls"));
        endInnings(f);
    }

    @Test
    public void hitWicketThenLastManHandlesTheBall() throws Exception {
        MatchFixture f = new MatchFixture();
        final MatchCardActivity activity = startScoring(f);
        wicket(activity, R.id.Hit_wicket, R.id.hitw_regular);
        waitUntil(() -> in(activity, R.id.next_name) != null);
        tap(in(activity, R.id.done));
        JSONObject innings1 = afterBalls(f, 1);
        assertEquals("Hit Wicket", innings1.getJSONArray("summary").getJSONArray(0).getJSONObject(0).getString("wicket_type"));

        wicket(activity, R.id.handled_ball, R.id.handled_regular);
        waitUntil(() -> in(activity, R.id.p1) != null);
        // p1 marks the striker as the one out for handling the ball.
        tap(in(activity, R.id.p1));
        tap(in(activity, R.id.done));
        innings1 = afterBalls(f, 2);
        assertEquals("Handled Ball", innings1.getJSONArray("summary").getJSONArray(0).getJSONObject(1).getString("wicket_type"));
        assertEquals(2, innings1.getInt("wickets"));
        endInnings(f);
    }

    /** A view of the wicket screens (ids such as done and onerun are also on the scoring pad). */
    static android.view.View in(MatchCardActivity activity, int id) {
        // The search starts at the wicket container, so an id that also exists on the scoring pad
        // resolves to the wicket sheet's view.
        return activity.findViewById(R.id.wicketcontainer).findViewById(id);
    }

    /** Picks a fielder (index in the fielding side) in the bottom sheet. */
    static void pickFielder(MatchCardActivity activity, int index) {
        // The select_bowler button on the wicket sheet opens the player sheet, which is then found
        // as the dialog holding select_players.
        tap(in(activity, R.id.select_bowler));
        android.app.Dialog sheet = shown(R.id.select_players);
        ListView list = sheet.findViewById(R.id.select_players);
        // the user scrolls the row into view
        list.setSelection(index);
        // Idling the main looper lets the list lay out the rows for the new selection.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // getChildAt counts from the first visible row: index 2 with the first visible row at 1
        // gives child 1.
        tap(list.getChildAt(index - list.getFirstVisiblePosition()).findViewById(R.id.select));
        tap(sheet.findViewById(R.id.done));
    }
}
