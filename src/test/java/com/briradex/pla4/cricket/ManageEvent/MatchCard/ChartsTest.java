package com.briradex.pla4.cricket.ManageEvent.MatchCard;

import com.briradex.pla4.cricket.ManageEvent.MatchCard.charts.ManhattanFragment;
import com.briradex.pla4.cricket.ManageEvent.MatchCard.charts.MatchStatsFragment;
import com.briradex.pla4.cricket.ManageEvent.MatchCard.scoring.InningsFragment;
import com.briradex.pla4.cricket.R;
import com.github.mikephil.charting.charts.BarChart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.briradex.pla4.cricket.ManageEvent.MatchCard.BallScoringTest.ball;
import static com.briradex.pla4.cricket.ManageEvent.MatchCard.BallScoringTest.startScoring;
import static com.briradex.pla4.cricket.ManageEvent.MatchCard.MatchDecideTest.current;
import static com.briradex.pla4.cricket.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;

/** Charts: from the scoring screen to the stats host, the manhattan of the runs per over, and back. */
@RunWith(RobolectricTestRunner.class)
public class ChartsTest {

    @Test
    public void manhattanShowsTheRunsOfTheOver() throws Exception {
        MatchFixture f = new MatchFixture();
        final MatchCardActivity activity = startScoring(f);
        ball(activity, f, R.id.fourruns, 1);
        ball(activity, f, R.id.tworuns, 2);
        activity.findViewById(R.id.stats).performClick();
        waitUntil(() -> current(activity) instanceof MatchStatsFragment);
        activity.findViewById(R.id.manhattan).performClick();
        waitUntil(() -> current(activity) instanceof ManhattanFragment);
        BarChart chart = activity.findViewById(R.id.chart);
        assertEquals(6f, chart.getData().getYMax(), 0);

        activity.onBackPressed();
        waitUntil(() -> current(activity) instanceof MatchStatsFragment);
        activity.onBackPressed();
        waitUntil(() -> current(activity) instanceof InningsFragment);
    }
}
