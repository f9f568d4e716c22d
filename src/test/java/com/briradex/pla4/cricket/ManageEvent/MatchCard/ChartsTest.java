/*
 * Checks the charts drawn from scored balls. Each test scores through BallScoringTest's pad
 * helpers, then opens a chart from the scoring pad's scoreboard button or through the stats host.
 * It reads values straight from the MPAndroidChart data or from the scoreboard's text views. Back
 * presses walk the fragment back stack from a chart to the stats host and on to the innings pad.
 */
package com.briradex.pla4.cricket.ManageEvent.MatchCard;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.briradex.pla4.cricket.ManageEvent.MatchCard.charts.InningsOneFragment;
import com.briradex.pla4.cricket.ManageEvent.MatchCard.charts.ManhattanFragment;
import com.briradex.pla4.cricket.ManageEvent.MatchCard.charts.MatchAnalysisFragment;
import com.briradex.pla4.cricket.ManageEvent.MatchCard.charts.MatchStatsFragment;
import com.briradex.pla4.cricket.ManageEvent.MatchCard.charts.RunRateFragment;
import com.briradex.pla4.cricket.ManageEvent.MatchCard.charts.RunsWormFragment;
import com.briradex.pla4.cricket.ManageEvent.MatchCard.charts.ScoreBoardFragment;
import com.briradex.pla4.cricket.ManageEvent.MatchCard.scoring.InningsFragment;
import com.briradex.pla4.cricket.R;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.briradex.pla4.cricket.ManageEvent.MatchCard.BallScoringTest.ball;
import static com.briradex.pla4.cricket.ManageEvent.MatchCard.BallScoringTest.nextBowler;
import static com.briradex.pla4.cricket.ManageEvent.MatchCard.BallScoringTest.startScoring;
import static com.briradex.pla4.cricket.ManageEvent.MatchCard.MatchDecideTest.current;
import static com.briradex.pla4.cricket.ManageEvent.MatchCard.MatchExtrasTest.extra;
import static com.briradex.pla4.cricket.TestSupport.tap;
import static com.briradex.pla4.cricket.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;

/** Charts: the scoreboard from scoring; from the stats host the manhattan, run rate, worm and analysis, and back. */
@RunWith(RobolectricTestRunner.class)
public class ChartsTest {

    @Test
    public void manhattanShowsTheRunsOfTheOver() throws Exception {
        MatchFixture f = new MatchFixture();
        final MatchCardActivity activity = startScoring(f);
        ball(activity, f, R.id.fourruns, 1);
        ball(activity, f, R.id.tworuns, 2);
        tap(activity.findViewById(R.id.stats));
        waitUntil(() -> current(activity) instanceof MatchStatsFragment);
        tap(activity.findViewById(R.id.manhattan));
        waitUntil(() -> current(activity) instanceof ManhattanFragment);
        BarChart chart = activity.findViewById(R.id.chart);
        // A four and a two in the first over make one bar of 6, the chart's largest y value.
        assertEquals(6f, chart.getData().getYMax(), 0);

        // Two back presses are needed: one from the chart to the stats host, one from the stats
        // host to the pad.
        activity.onBackPressed();
        waitUntil(() -> current(activity) instanceof MatchStatsFragment);
        activity.onBackPressed();
        waitUntil(() -> current(activity) instanceof InningsFragment);
    }

    /** A four, a wide and a six to start the first over: 11 runs from 2 legal balls. */
    private static void fourWideSix(MatchCardActivity activity, MatchFixture f) throws Exception {
        // The wide is stored as a row too, so the six waits for a count of 3.
        ball(activity, f, R.id.fourruns, 1);
        extra(activity, R.id.wide_run);
        ball(activity, f, R.id.sixruns, 3);
    }

    private static String text(View view, int id) {
        // Formatted text may hold no-break spaces; they are turned into plain spaces so the
        // expected strings can use ordinary ones.
        return ((TextView) view.findViewById(id)).getText().toString().replace('\u00a0', ' ');
    }

    @Test
    public void scoreboardFromScoringShowsScoreOversRunRateAndExtras() throws Exception {
        MatchFixture f = new MatchFixture();
        final MatchCardActivity activity = startScoring(f);
        fourWideSix(activity, f);
        tap(activity.findViewById(R.id.scoreboard));
        // The scoreboard sits in its own container instead of match_container, so current() cannot
        // find it and the container is queried directly.
        waitUntil(() -> activity.getSupportFragmentManager().findFragmentById(R.id.scoreboard_container) instanceof ScoreBoardFragment);
        Fragment board = activity.getSupportFragmentManager().findFragmentById(R.id.scoreboard_container);
        // The innings pages are child fragments added after the board itself, so they are waited
        // on before the first page is read.
        waitUntil(() -> board.getChildFragmentManager().getFragments().size() > 0);
        assertEquals("Lions", text(board.getView(), R.id.t1_name));
        assertEquals("11/0", text(board.getView(), R.id.t1_score));
        // Only the two legal balls count toward overs, so 0.2 is shown and the wide is left out.
        assertEquals("0.2 Overs", text(board.getView(), R.id.t1_overs));
        // The run rate is runs per six balls: 11 runs from 2 legal balls gives 11 × 6 / 2 = 33.00.
        assertEquals("33.00", text(board.getView(), R.id.runrate1));
        Fragment page = board.getChildFragmentManager().getFragments().get(0);
        assertEquals(InningsOneFragment.class, page.getClass());
        assertEquals("(b 0,lb 0,wd 1,nb 0)", text(page.getView(), R.id.extras));
    }

    /** The y values of the first innings' set. */
    private static String firstInnings(Chart<?> chart) {
        // Data set 0 holds the first innings; each entry's y value is appended with a space
        // between, as in "0.0 11.0 6.5".
        IDataSet<?> set = chart.getData().getDataSetByIndex(0);
        StringBuilder ys = new StringBuilder();
        for (int i = 0; i < set.getEntryCount(); i++) {
            ys.append(i == 0 ? "" : " ").append(set.getEntryForIndex(i).getY());
        }
        return ys.toString();
    }

    private static Chart<?> openChart(final MatchCardActivity activity, int button, final Class<?> screen) {
        tap(activity.findViewById(button));
        // The chart view is read only once the expected chart screen is current, so it belongs to
        // that screen.
        waitUntil(() -> screen.isInstance(current(activity)));
        return activity.findViewById(R.id.chart);
    }

    @Test
    public void runRateWormAndAnalysisDrawTheScoredBalls() throws Exception {
        MatchFixture f = new MatchFixture();
        final MatchCardActivity activity = startScoring(f);
        fourWideSix(activity, f);
        // Four dot balls after the four, wide and six make six legal balls, ending over one on 11
        // runs.
        for (int i = 4; i <= 7; i++) {
            ball(activity, f, R.id.dotball, i);
        }
        // The new bowler is picked before over two's first ball, a two that takes the total to 13.
        nextBowler(activity, 1);
        ball(activity, f, R.id.tworuns, 8);
        tap(activity.findViewById(R.id.stats));
        waitUntil(() -> current(activity) instanceof MatchStatsFragment);

        // overs of 11 and 2 runs
        assertEquals("0.0 11.0 6.5", firstInnings(openChart(activity, R.id.runrate, RunRateFragment.class)));
        activity.onBackPressed();
        waitUntil(() -> current(activity) instanceof MatchStatsFragment);
        // The worm is cumulative: 0, then 11 after over one, then 13 after over two. The run
        // rate's 6.5 is the same 13 runs over 2 overs.
        assertEquals("0.0 11.0 13.0", firstInnings(openChart(activity, R.id.worm, RunsWormFragment.class)));
        activity.onBackPressed();
        waitUntil(() -> current(activity) instanceof MatchStatsFragment);
        // wides, no-balls, byes, leg-byes, 4s, 6s, maidens, wickets
        assertEquals("1.0 0.0 0.0 0.0 1.0 1.0 0.0 0.0", firstInnings(openChart(activity, R.id.analysis, MatchAnalysisFragment.class)));
    }
}
