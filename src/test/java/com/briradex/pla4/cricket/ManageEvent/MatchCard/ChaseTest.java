/*
 * Plays a one-over chase from the toss to the result. chase scores innings 1 at 2 runs, confirms
 * the innings and waits for the break and for the server to mark innings 1 completed, then opens
 * innings 2's pad from the toss card. Each test scores innings 2 with this class's own ball
 * helper. finish confirms the innings-complete dialog if it is up and waits until innings 2 is
 * completed, and the assertions read the winner and loser ids from the stored score.
 */
package com.briradex.pla4.cricket.ManageEvent.MatchCard;

import android.app.Dialog;
import android.widget.TextView;

import com.briradex.pla4.cricket.ManageEvent.MatchCard.scoring.InningsFragment;
import com.briradex.pla4.cricket.ManageEvent.MatchCard.scoring.MatchCompleteFragment;
import com.briradex.pla4.cricket.ManageEvent.MatchCard.scoring.TossCardFragment;
import com.briradex.pla4.cricket.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.briradex.pla4.cricket.ManageEvent.MatchCard.BallScoringTest.balls;
import static com.briradex.pla4.cricket.ManageEvent.MatchCard.BallScoringTest.shown;
import static com.briradex.pla4.cricket.ManageEvent.MatchCard.BallScoringTest.startScoring;
import static com.briradex.pla4.cricket.ManageEvent.MatchCard.DuckworthLewisTest.score;
import static com.briradex.pla4.cricket.ManageEvent.MatchCard.MatchDecideTest.current;
import static com.briradex.pla4.cricket.TestSupport.tap;
import static com.briradex.pla4.cricket.TestSupport.texts;
import static com.briradex.pla4.cricket.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;

/**
 * A one-over match: Lions make 2 in innings 1, the innings break leads to innings 2, and Tigers' chase is won
 * (more than 2), lost (less) or tied (2) after the last ball.
 */
@RunWith(RobolectricTestRunner.class)
public class ChaseTest {

    /** Plays innings 1 (two singles, four dots), confirms it, goes through the break and opens innings 2. */
    static MatchCardActivity chase(MatchFixture f) throws Exception {
        final MatchCardActivity activity = startScoring(f);
        int[] pad = {R.id.onerun, R.id.onerun, R.id.dotball, R.id.dotball, R.id.dotball, R.id.dotball};
        for (int i = 0; i < 6; i++) {
            // Innings 1 is two singles and four dots: 2 runs off six balls, the total Tigers must
            // pass.
            ball(activity, f, "innings1", pad[i], i + 1);
        }
        // The sixth ball ends the single over, so the innings-complete dialog is up and its yes
        // confirms innings 1.
        tap(shown(R.id.delete).findViewById(R.id.yes));
        waitUntil(() -> shown(R.id.yes) != null && "GO TO INNINGS 2".equals(((TextView) shown(R.id.yes).findViewById(R.id.yes)).getText().toString()));
        // a weak connection shows the break before the pending score is synced: wait for it as for the balls
        waitUntil(() -> "completed".equals(score(f, f.match.getString("_id")).getJSONObject("innings1").getString("status")));
        tap(shown(R.id.yes).findViewById(R.id.yes));
        waitUntil(() -> current(activity) instanceof TossCardFragment);
        // The toss card is waited on until it shows innings 1's totals, 1.0 overs at a run rate of
        // 2.00, before innings 2 is opened.
        waitUntil(() -> texts(activity.findViewById(R.id.match_container)).toString().contains("Overs : 1.0, RR, 2.00"));
        tap(activity.findViewById(R.id.innings2));
        waitUntil(() -> activity.findViewById(R.id.score) != null);
        tap(activity.findViewById(R.id.score));
        waitUntil(() -> current(activity) instanceof InningsFragment && activity.findViewById(R.id.ballname) != null);
        return activity;
    }

    /**
     * Unlike BallScoringTest.ball, it takes the innings key and returns nothing, so the same wait
     * works for innings 2.
     */
    static void ball(MatchCardActivity activity, MatchFixture f, final String innings, int button, final int ballsAfter) throws Exception {
        waitUntil(() -> activity.findViewById(button).isShown());
        tap(activity.findViewById(button));
        final String matchId = f.match.getString("_id");
        waitUntil(() -> balls(score(f, matchId).getJSONObject(innings)) == ballsAfter);
    }

    /** The innings-complete dialog after the chase's deciding ball is confirmed; the match complete screen follows. */
    static JSONObject finish(final MatchCardActivity activity, MatchFixture f) throws Exception {
        final String matchId = f.match.getString("_id");
        // The dialog may not be up, so it is tapped only when shown finds it; in either case the
        // wait below needs innings 2 completed on the server.
        if (shown(R.id.delete) != null) {
            tap(shown(R.id.delete).findViewById(R.id.yes));
        }
        waitUntil(() -> score(f, matchId).getJSONObject("innings2").getString("status").equals("completed"));
        return score(f, matchId);
    }

    @Test
    public void chaseWonWhenTheTargetIsPassed() throws Exception {
        MatchFixture f = new MatchFixture("1");
        final MatchCardActivity activity = chase(f);
        // A three passes the 2-run total on the first ball, so team 2 wins and team 1 loses.
        ball(activity, f, "innings2", R.id.threeruns, 1);
        JSONObject score = finish(activity, f);
        assertEquals(2, score.getInt("winnerofmatch_id"));
        assertEquals(1, score.getInt("looserofmatch_id"));
        waitUntil(() -> shown(R.id.yes) != null && "CONTINUE".equals(((TextView) shown(R.id.yes).findViewById(R.id.yes)).getText().toString()));
        tap(shown(R.id.yes).findViewById(R.id.yes));
        waitUntil(() -> current(activity) instanceof MatchCompleteFragment);
    }

    @Test
    public void chaseLostWhenTheOversRunOutShort() throws Exception {
        MatchFixture f = new MatchFixture("1");
        final MatchCardActivity activity = chase(f);
        for (int i = 1; i <= 6; i++) {
            // One run off six balls leaves Tigers one run short of the 2 they needed, so team 1
            // wins.
            ball(activity, f, "innings2", i == 1 ? R.id.onerun : R.id.dotball, i);
        }
        JSONObject score = finish(activity, f);
        assertEquals(1, score.getInt("winnerofmatch_id"));
        assertEquals(2, score.getInt("looserofmatch_id"));
    }

    @Test
    public void chaseTiedWhenTheScoresAreLevel() throws Exception {
        MatchFixture f = new MatchFixture("1");
        final MatchCardActivity activity = chase(f);
        for (int i = 1; i <= 6; i++) {
            // Two singles bring the scores level at 2. The stored score then has no winner id, and
            // optString reads the missing key as "".
            ball(activity, f, "innings2", i <= 2 ? R.id.onerun : R.id.dotball, i);
        }
        JSONObject score = finish(activity, f);
        assertEquals("", score.optString("winnerofmatch_id"));
        // the tie sheet offers both teams
        waitUntil(() -> shown(R.id.win1) != null && shown(R.id.win2) != null);
    }
}
