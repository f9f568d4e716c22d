/*
 * Drives the innings scoring pad end to end against the fixture's server. startScoring marks the
 * toss done and calls openPad, which puts the innings 1 set-up screen into the hub and taps Score
 * until the InningsFragment shows its ball name. ball taps one pad button, blocks until the
 * server's innings 1 summary holds the expected number of balls, then returns a fresh copy of
 * innings 1. shown and nextBowler deal with the dialogs the pad raises at an over's end. Other
 * test classes import these helpers statically, so their signatures are shared.
 */
package com.briradex.pla4.cricket.ManageEvent.MatchCard;

import com.briradex.pla4.cricket.ManageEvent.MatchCard.scoring.InningsFragment;
import com.briradex.pla4.cricket.ManageEvent.MatchCard.scoring.SetupScoreFragment;
import com.briradex.pla4.cricket.R;

import android.app.Dialog;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.briradex.pla4.cricket.ManageEvent.MatchCard.DuckworthLewisTest.score;
import static com.briradex.pla4.cricket.ManageEvent.MatchCard.MatchDecideTest.current;
import static com.briradex.pla4.cricket.ManageEvent.MatchCard.MatchDecideTest.openHub;
import static com.briradex.pla4.cricket.TestSupport.tap;
import static com.briradex.pla4.cricket.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Set up scoring (openers and bowler) and score balls (score_update). */
@RunWith(RobolectricTestRunner.class)
public class BallScoringTest {

    /** The toss is done; the scorer sets up innings 1 (openers, bowler) and starts scoring. */
    static MatchCardActivity startScoring(MatchFixture f) throws Exception {
        // The toss must be recorded before the set-up screen is opened; openPad on its own is also
        // used to reopen the pad partway through an innings.
        f.tossed();
        return openPad(f);
    }

    /** The scorer opens innings 1's set-up screen and taps Score: the pad opens on the stored score. */
    static MatchCardActivity openPad(MatchFixture f) throws Exception {
        final MatchCardActivity activity = openHub(f);
        SetupScoreFragment setup = new SetupScoreFragment();
        Bundle args = new Bundle();
        args.putString("innings", "innings1");
        setup.setArguments(args);
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.match_container, setup).commitNow();
        tap(activity.findViewById(R.id.score));
        // Both conditions are waited on: the pad fragment must be current and its ballname view
        // present before any button is looked up.
        waitUntil(() -> current(activity) instanceof InningsFragment && activity.findViewById(R.id.ballname) != null);
        return activity;
    }

    /** Taps a pad button and waits until the server holds the ball (balls recorded in innings 1). */
    static JSONObject ball(MatchCardActivity activity, MatchFixture f, int button, final int ballsAfter) throws Exception {
        // The next button is tapped only once the pad shows it again.
        waitUntil(() -> activity.findViewById(button).isShown());
        tap(activity.findViewById(button));
        final String matchId = f.match.getString("_id");
        // ballsAfter is the running total across all overs, not a count within one over; the first
        // ball of over two is 7. Waiting on the count instead of the score also works for dot
        // balls, which leave the score unchanged.
        waitUntil(() -> balls(score(f, matchId).getJSONObject("innings1")) == ballsAfter);
        return score(f, matchId).getJSONObject("innings1");
    }

    /**
     * Sums the lengths of the per-over arrays in summary, so every stored row counts, wides
     * included. One wide plus one dot gives 2, as wideAddsARunAndIsBowledAgain expects.
     */
    static int balls(JSONObject innings) throws Exception {
        int n = 0;
        for (int i = 0; i < innings.getJSONArray("summary").length(); i++) {
            n += innings.getJSONArray("summary").getJSONArray(i).length();
        }
        return n;
    }

    /** The shown dialog holding the given view. */
    static Dialog shown(int id) {
        // Goes through every dialog shown so far and keeps the last one that is still showing and
        // contains the view. It returns null when none matches, and callers that chain
        // findViewById on the result assume the dialog is up.
        Dialog found = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(id) != null) {
                found = d;
            }
        }
        return found;
    }

    /** At the over's end: moves to the next over and picks the new bowler (index in the bowling side). */
    static void nextBowler(final MatchCardActivity activity, int bowler) {
        // The over-end dialog's yes button moves to the next over; the bowler list appears only
        // after this tap.
        tap(shown(R.id.yes).findViewById(R.id.yes));
        waitUntil(() -> activity.findViewById(R.id.player_list) != null);
        ListView bowlers = activity.findViewById(R.id.player_list);
        // Robolectric does not lay out ListView rows by itself; populateItems creates the child
        // views so that getChildAt can reach a row's select button.
        shadowOf(bowlers).populateItems();
        // bowler is the row index within the bowling side's list; the tests pass 1, so the new
        // over's bowler differs from the first bowler at index 0.
        tap(bowlers.getChildAt(bowler).findViewById(R.id.select));
        tap(activity.findViewById(R.id.ok));
    }

    @Test
    public void singleScoredChangesStrike() throws Exception {
        MatchFixture f = new MatchFixture();
        MatchCardActivity activity = startScoring(f);
        // After a single the strike changes: striker_index goes from 0 to 1 and runner_index from
        // 1 to 0.
        JSONObject innings1 = ball(activity, f, R.id.onerun, 1);
        assertEquals(1, innings1.getInt("score"));
        assertEquals(1, innings1.getInt("striker_index"));
        assertEquals(0, innings1.getInt("runner_index"));
    }

    @Test
    public void sixDotBallsAreAMaidenOverAndTheNewOverHasTheNewBowler() throws Exception {
        MatchFixture f = new MatchFixture();
        final MatchCardActivity activity = startScoring(f);
        for (int i = 1; i <= 6; i++) {
            ball(activity, f, R.id.dotball, i);
        }
        // Six legal dot balls end over one, so the dialog offers the move to over 2.
        assertEquals("Move to 2 Over", ((TextView) shown(R.id.yes).findViewById(R.id.yes)).getText().toString());
        nextBowler(activity, 1);

        JSONObject innings1 = ball(activity, f, R.id.dotball, 7);
        JSONObject firstBowler = innings1.getJSONObject("team2").getJSONArray("player_list").getJSONObject(0);
        assertEquals(1, firstBowler.getJSONObject("p_bowling").getInt("maiden"));
        // summary is indexed by over, so summary[1][0] is the first ball of the second over,
        // bowled by bowler 1 as chosen above.
        assertEquals(1, innings1.getJSONArray("summary").getJSONArray(1).getJSONObject(0).getInt("b_index"));
        // the over's balls are named by their own rows: 1, 2, ... (not the header's, nor the previous ball's)
        assertEquals("1", innings1.getJSONArray("summary").getJSONArray(1).getJSONObject(0).getString("ballname"));
        assertEquals("2", innings1.getJSONArray("summary").getJSONArray(0).getJSONObject(1).getString("ballname"));
        // ends changed at the over's end: the first opener's partner faces the new over
        assertEquals(1, innings1.getJSONArray("summary").getJSONArray(1).getJSONObject(0).getInt("p1_index"));
    }

    @Test
    public void overEndedBeforeThePadReopenedLetsTheNextBowlerBeChosen() throws Exception {
        MatchFixture f = new MatchFixture();
        MatchCardActivity activity = startScoring(f);
        for (int i = 1; i <= 6; i++) {
            ball(activity, f, R.id.dotball, i);
        }
        // Reopening the pad after the over is complete must still bring up the over-end dialog
        // that nextBowler taps.
        activity = openPad(f);
        nextBowler(activity, 1);
        JSONObject innings1 = ball(activity, f, R.id.dotball, 7);
        assertEquals(1, innings1.getJSONArray("summary").getJSONArray(1).getJSONObject(0).getInt("b_index"));
    }

    @Test
    public void earlierBallTappedOnThePadReopenedFromTheHubRemovesTheBallsFromIt() throws Exception {
        MatchFixture f = new MatchFixture();
        MatchCardActivity activity = startScoring(f);
        ball(activity, f, R.id.fourruns, 1);
        ball(activity, f, R.id.tworuns, 2);
        ball(activity, f, R.id.fourruns, 3);
        ball(activity, f, R.id.dotball, 4);
        activity = openPad(f);
        // rows: the over's header, the four stored balls, the next ball's row; the third ball is tapped
        tap(((ViewGroup) activity.findViewById(R.id.header_scoring)).getChildAt(3).findViewById(R.id.ball_layout));
        Dialog confirm = shown(R.id.dialog_msg);
        assertEquals("Are you sure All further score will be removed", ((TextView) confirm.findViewById(R.id.dialog_msg)).getText().toString());
        tap(confirm.findViewById(R.id.yes));
        final String matchId = f.match.getString("_id");
        // Confirming on the third stored ball removes it and every ball after it, leaving the four
        // and the two: 2 balls and 6 runs.
        waitUntil(() -> balls(score(f, matchId).getJSONObject("innings1")) == 2);
        assertEquals(6, score(f, matchId).getJSONObject("innings1").getInt("score"));
    }

    @Test
    public void wideAddsARunAndIsBowledAgain() throws Exception {
        MatchFixture f = new MatchFixture();
        final MatchCardActivity activity = startScoring(f);
        // The wide goes through the extras sheet instead of a pad button, so its stored count is
        // waited on here instead of through ball.
        tap(activity.findViewById(R.id.extras));
        waitUntil(() -> activity.findViewById(R.id.wide_run) != null);
        tap(activity.findViewById(R.id.wide_run));
        tap(activity.findViewById(R.id.done));
        final String matchId = f.match.getString("_id");
        waitUntil(() -> balls(score(f, matchId).getJSONObject("innings1")) == 1);
        // The wide counts as a stored row, so the dot that follows is row 2 overall.
        JSONObject innings1 = ball(activity, f, R.id.dotball, 2);
        JSONObject wide = innings1.getJSONArray("summary").getJSONArray(0).getJSONObject(0);
        JSONObject next = innings1.getJSONArray("summary").getJSONArray(0).getJSONObject(1);
        assertEquals("wide", wide.getString("extra_type"));
        // The wide's single extra run is the whole score, because the dot adds nothing.
        assertEquals(1, innings1.getInt("score"));
        // the wide keeps the number of the ball before it; the next ball is still the over's first
        assertEquals(0, wide.getInt("ballno"));
        assertEquals(1, next.getInt("ballno"));
    }

    @Test
    public void inningsEndsAfterTheLastOver() throws Exception {
        MatchFixture f = new MatchFixture();
        final MatchCardActivity activity = startScoring(f);
        for (int i = 1; i <= 6; i++) {
            ball(activity, f, R.id.onerun, i);
        }
        // Six singles end over one; twelve singles in all bring up the innings-end dialog, and the
        // confirmed innings holds 12 runs.
        nextBowler(activity, 1);
        for (int i = 7; i <= 12; i++) {
            ball(activity, f, R.id.onerun, i);
        }
        Dialog end = shown(R.id.delete);
        // The innings-end dialog is found by its delete view; its yes button reads CONFIRM
        // INNINGS.
        assertEquals("CONFIRM INNINGS", ((TextView) end.findViewById(R.id.yes)).getText().toString());
        tap(end.findViewById(R.id.yes));
        final String matchId = f.match.getString("_id");
        waitUntil(() -> score(f, matchId).getJSONObject("innings1").getString("status").equals("completed"));
        assertEquals(12, score(f, matchId).getJSONObject("innings1").getInt("score"));
    }

    @Test
    public void bowledBatsmanIsReplacedByTheNextOne() throws Exception {
        MatchFixture f = new MatchFixture();
        final MatchCardActivity activity = startScoring(f);
        tap(activity.findViewById(R.id.wicket));
        waitUntil(() -> activity.findViewById(R.id.bowled) != null);
        tap(activity.findViewById(R.id.bowled));
        tap(activity.findViewById(R.id.cont));
        waitUntil(() -> activity.findViewById(R.id.next_name) != null);
        // With the openers at indexes 0 and 1, the next batter offered is the third player, Lions
        // 3, who becomes striker at index 2.
        assertEquals("Lions 3", ((TextView) activity.findViewById(R.id.next_name)).getText().toString());
        tap(activity.findViewById(R.id.done));

        final String matchId = f.match.getString("_id");
        waitUntil(() -> balls(score(f, matchId).getJSONObject("innings1")) == 1);
        JSONObject innings1 = score(f, matchId).getJSONObject("innings1");
        JSONObject out = innings1.getJSONArray("summary").getJSONArray(0).getJSONObject(0);
        assertEquals("yes", out.getString("wicket"));
        assertEquals(1, innings1.getInt("wickets"));
        assertEquals(2, innings1.getInt("striker_index"));
    }
}
