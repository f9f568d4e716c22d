package com.briradex.pla4.cricket.ManageEvent.MatchCard;

import android.support.v7.widget.RecyclerView;

import com.briradex.pla4.cricket.ManageEvent.MatchCard.scoring.CommentaryFragment;
import com.briradex.pla4.cricket.ManageEvent.MatchCard.scoring.InningsFragment;
import com.briradex.pla4.cricket.ManageEvent.MatchCard.scoring.OverListFragment;
import com.briradex.pla4.cricket.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.briradex.pla4.cricket.ManageEvent.MatchCard.BallScoringTest.ball;
import static com.briradex.pla4.cricket.ManageEvent.MatchCard.BallScoringTest.startScoring;
import static com.briradex.pla4.cricket.ManageEvent.MatchCard.MatchDecideTest.current;
import static com.briradex.pla4.cricket.ManageEvent.MatchCard.MatchDecideTest.openHub;
import static com.briradex.pla4.cricket.TestSupport.tap;
import static com.briradex.pla4.cricket.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;

/** Over list (one row per over of the innings) and commentary from the scoring screen; comments from the hub. */
@RunWith(RobolectricTestRunner.class)
public class OversCommentaryTest {

    @Test
    public void overListCommentaryAndComments() throws Exception {
        MatchFixture f = new MatchFixture();
        final MatchCardActivity activity = startScoring(f);
        ball(activity, f, R.id.fourruns, 1);
        waitUntil(() -> activity.findViewById(R.id.changer_over).isShown());
        tap(activity.findViewById(R.id.changer_over));
        waitUntil(() -> current(activity) instanceof OverListFragment);
        RecyclerView overs = activity.findViewById(R.id.list);
        assertEquals(2, overs.getAdapter().getItemCount());
        activity.onBackPressed();
        waitUntil(() -> current(activity) instanceof InningsFragment && activity.findViewById(R.id.ballname) != null);

        tap(activity.findViewById(R.id.commentary));
        waitUntil(() -> current(activity) instanceof CommentaryFragment);

        final MatchCardActivity hub = openHub(f);
        tap(hub.findViewById(R.id.comments));
        waitUntil(() -> current(hub) instanceof CommentsFragment);
    }
}
