/*
 * Tests start ball-by-ball scoring with BallScoringTest's helpers, open the over list and
 * commentary from the scoring screen, and open comments from a second, hub-opened card. current()
 * gives the fragment now shown, and each step waits for it before the next tap.
 */
package com.briradex.pla4.cricket.ManageEvent.MatchCard;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.briradex.pla4.cricket.ManageEvent.MatchCard.scoring.CommentaryFragment;
import com.briradex.pla4.cricket.ManageEvent.MatchCard.scoring.InningsFragment;
import com.briradex.pla4.cricket.ManageEvent.MatchCard.scoring.OverListFragment;
import com.briradex.pla4.cricket.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.briradex.pla4.cricket.ManageEvent.MatchCard.BallScoringTest.ball;
import static com.briradex.pla4.cricket.ManageEvent.MatchCard.BallScoringTest.startScoring;
import static com.briradex.pla4.cricket.ManageEvent.MatchCard.MatchDecideTest.current;
import static com.briradex.pla4.cricket.ManageEvent.MatchCard.MatchDecideTest.openHub;
import static com.briradex.pla4.cricket.ManageEvent.MatchCard.WicketsTest.afterBalls;
import static com.briradex.pla4.cricket.TestSupport.tap;
import static com.briradex.pla4.cricket.TestSupport.texts;
import static com.briradex.pla4.cricket.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Over list (one row per over of the innings) and commentary from the scoring screen; comments from the hub. */
@RunWith(RobolectricTestRunner.class)
public class OversCommentaryTest {

    @Test
    public void overListCommentaryAndComments() throws Exception {
        MatchFixture f = new MatchFixture();
        final MatchCardActivity activity = startScoring(f);
        // One four is scored first.
        ball(activity, f, R.id.fourruns, 1);
        waitUntil(() -> activity.findViewById(R.id.changer_over).isShown());
        tap(activity.findViewById(R.id.changer_over));
        waitUntil(() -> current(activity) instanceof OverListFragment);
        RecyclerView overs = activity.findViewById(R.id.list);
        // The default match has two overs, so the list has two rows.
        assertEquals(2, overs.getAdapter().getItemCount());
        activity.onBackPressed();
        // The wait includes the ball name view, so the scoring screen is fully back before
        // commentary is tapped.
        waitUntil(() -> current(activity) instanceof InningsFragment && activity.findViewById(R.id.ballname) != null);

        tap(activity.findViewById(R.id.commentary));
        waitUntil(() -> current(activity) instanceof CommentaryFragment);

        // The hub is a separate card opened for the same match; comments are opened from there.
        final MatchCardActivity hub = openHub(f);
        tap(hub.findViewById(R.id.comments));
        waitUntil(() -> current(hub) instanceof CommentsFragment);
    }

    /** The striker retires hurt before the first ball: the commentary tells of the retirement. */
    @Test
    public void retiredHurtStrikerIsInTheCommentary() throws Exception {
        MatchFixture f = new MatchFixture();
        final MatchCardActivity activity = startScoring(f);
        // Page 1 of the change screen is the retired-hurt tab.
        View retired = RetiredHurtTest.tab(activity, RetiredHurtFragment.class, 1);
        tap(retired.findViewById(R.id.select_batman));
        RetiredHurtTest.pick(2);
        tap(retired.findViewById(R.id.done));
        // Confirming this dialog makes the chosen batsman the striker.
        AlertDialog striker = (AlertDialog) ShadowDialog.getLatestDialog();
        tap(striker.getButton(DialogInterface.BUTTON_POSITIVE));
        // Running the main looper lets the dialog's click work finish before the server is polled.
        shadowOf(Looper.getMainLooper()).idle();
        // The retirement is the first record of innings 1's summary, so it counts as one.
        afterBalls(f, 1);
        waitUntil(() -> activity.findViewById(R.id.commentary).isShown());
        tap(activity.findViewById(R.id.commentary));
        // The retiring striker, Lions 1, is named in the commentary.
        waitUntil(() -> current(activity) instanceof CommentaryFragment
                && texts(activity.findViewById(R.id.match_container)).contains("Lions 1 got RETIRED HURT"));
    }
}
