/*
 * Tests extras scored through the match card's stacked extras screens and the questions that
 * follow them, checking the stored first innings after each ball. extra() opens a fresh extras
 * screen, picks a button and taps Done; answer() checks each question's text and answers it;
 * afterBalls() returns innings1 once the given count of balls is stored. The first test scores a
 * no-ball, a refused bowled wicket, a leg-bye and a bye in turn, so each check builds on the
 * totals before it.
 */
package com.briradex.pla4.cricket.ManageEvent.MatchCard;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.briradex.pla4.cricket.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.briradex.pla4.cricket.ManageEvent.MatchCard.BallScoringTest.startScoring;
import static com.briradex.pla4.cricket.ManageEvent.MatchCard.WicketsTest.afterBalls;
import static com.briradex.pla4.cricket.TestSupport.tap;
import static com.briradex.pla4.cricket.TestSupport.toast;
import static com.briradex.pla4.cricket.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Extras: a no-ball (not a legal ball, runs to the batsman, free hit next), a leg-bye and a bye (legal, runs not the batsman's). */
@RunWith(RobolectricTestRunner.class)
public class MatchExtrasTest {

    /** Opens the extras screen and picks an extra; each opening adds a new screen on top of the earlier ones. */
    static void extra(final MatchCardActivity activity, int button) {
        // The child count before the tap locates the new screen: it is added at index before,
        // above any earlier screens.
        final ViewGroup screens = activity.findViewById(R.id.extra_container);
        final int before = screens.getChildCount();
        waitUntil(() -> activity.findViewById(R.id.extras).isShown());
        tap(activity.findViewById(R.id.extras));
        waitUntil(() -> screens.getChildCount() == before + 1);
        View top = screens.getChildAt(before);
        tap(top.findViewById(button));
        tap(top.findViewById(R.id.done));
    }

    /** Answers the question shown last; the answer's handler runs before the next question is looked for. */
    static void answer(String question, int which) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Checking the message makes the test fail if the questions come in another order.
        assertEquals(question, shadowOf(dialog).getMessage().toString());
        tap(dialog.getButton(which));
        // Idling the main looper runs the answer's handler, so the next question or the stored
        // ball exists before the caller looks for it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void noBallGivesAFreeHitAndLegByeRunsAreNotTheBatsmans() throws Exception {
        MatchFixture f = new MatchFixture();
        final MatchCardActivity activity = startScoring(f);
        extra(activity, R.id.noball_onerun);
        answer("will next ball be a free hit?", DialogInterface.BUTTON_POSITIVE);
        answer("will runs go to batsman or extras?", DialogInterface.BUTTON_POSITIVE);
        JSONObject innings1 = afterBalls(f, 1);
        // summary[0][0] is the first over's first delivery.
        JSONObject noBall = innings1.getJSONArray("summary").getJSONArray(0).getJSONObject(0);
        assertEquals("noball", noBall.getString("extra_type"));
        // A score of 2 with 1 run to the batsman leaves 1 for the no-ball itself.
        assertEquals(2, innings1.getInt("score"));
        // Ball number 0 means the no-ball did not count as a legal ball.
        assertEquals(0, noBall.getInt("ballno"));
        assertEquals(1, innings1.getJSONObject("team1").getJSONArray("player_list").getJSONObject(0)
                .getJSONObject("p_batting").getInt("no_of_runs"));

        // on the free hit the striker cannot be bowled
        tap(activity.findViewById(R.id.wicket));
        // Waits for the wicket screen; Back then leaves it without recording a wicket.
        waitUntil(() -> activity.findViewById(R.id.cont) != null);
        tap(activity.findViewById(R.id.bowled));
        assertEquals("Bowled is not possible in Freehit", toast());
        assertFalse(((RadioButton) activity.findViewById(R.id.bowled)).isChecked());
        activity.onBackPressed();

        extra(activity, R.id.legbye_onerun);
        innings1 = afterBalls(f, 2);
        JSONObject legBye = innings1.getJSONArray("summary").getJSONArray(0).getJSONObject(1);
        assertEquals("legbye", legBye.getString("extra_type"));
        // The leg-bye is the first legal ball, number 1; the score goes 2 + 1 = 3, and the
        // batsman's runs stay at 1.
        assertEquals(1, legBye.getInt("ballno"));
        assertEquals(3, innings1.getInt("score"));
        assertEquals(1, innings1.getJSONObject("team1").getJSONArray("player_list").getJSONObject(0)
                .getJSONObject("p_batting").getInt("no_of_runs"));
        assertEquals(0, innings1.getInt("striker_index")); // one leg-bye run: the ends changed

        extra(activity, R.id.bye_tworun);
        innings1 = afterBalls(f, 3);
        assertEquals("bye", innings1.getJSONArray("summary").getJSONArray(0).getJSONObject(2).getString("extra_type"));
        // The two byes take the score from 3 to 5, and with an even number of runs the striker
        // index stays 0.
        assertEquals(5, innings1.getInt("score"));
        assertEquals(0, innings1.getInt("striker_index"));
        JSONObject bowling = innings1.getJSONObject("team2").getJSONArray("player_list").getJSONObject(0).getJSONObject("p_bowling");
        // The bowler's figures record the byes (2) and the leg-bye (1) separately.
        assertEquals(2, bowling.getInt("byes"));
        assertEquals(1, bowling.getInt("legbyes"));
    }

    /** A no-ball with runs picked, then the plain no-ball picked instead: no runs off it reach anyone. */
    @Test
    public void noBallRunsPickedThenChangedToNoneAddNothing() throws Exception {
        MatchFixture f = new MatchFixture();
        final MatchCardActivity activity = startScoring(f);
        final ViewGroup screens = activity.findViewById(R.id.extra_container);
        waitUntil(() -> activity.findViewById(R.id.extras).isShown());
        tap(activity.findViewById(R.id.extras));
        // The extras screen is opened by hand here so that two run buttons can be tapped on the
        // same screen.
        waitUntil(() -> screens.getChildCount() == 1);
        View top = screens.getChildAt(0);
        // The plain no-ball, tapped after the two-run one, replaces it.
        tap(top.findViewById(R.id.noball_tworun));
        tap(top.findViewById(R.id.noball_run));
        tap(top.findViewById(R.id.done));
        // Only the free-hit question is answered; no runs-to-batsman question is expected, and the
        // score of 1 is the no-ball alone.
        answer("will next ball be a free hit?", DialogInterface.BUTTON_NEGATIVE);
        JSONObject innings1 = afterBalls(f, 1);
        assertEquals(1, innings1.getInt("score"));
        assertEquals(0, innings1.getJSONObject("team1").getJSONArray("player_list").getJSONObject(0)
                .getJSONObject("p_batting").getInt("no_of_runs"));
    }
}
