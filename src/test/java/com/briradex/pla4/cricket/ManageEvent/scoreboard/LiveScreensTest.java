/*
 * Robolectric tests that open a match card as a viewer through LiveFixture and check that balls
 * posted later update the over list, the commentary and the scoreboard without reloading, that the
 * chase figures appear once innings 1 closes, and what a finished match shows on its awards,
 * scoreboards and comments screens. The tests reuse LiveScoreTest's current, tap and shown
 * helpers. tap waits until the next fragment has a view. shown idles the main looper before
 * reading texts so the lists have been laid out. Balls meant to arrive live are posted only after
 * the server reports a connected client.
 */
package com.briradex.pla4.cricket.ManageEvent.scoreboard;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;

import com.briradex.pla4.cricket.ManageEvent.MatchCard.MatchCardActivity;
import com.briradex.pla4.cricket.R;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.briradex.pla4.cricket.ManageEvent.scoreboard.LiveScoreTest.current;
import static com.briradex.pla4.cricket.ManageEvent.scoreboard.LiveScoreTest.shown;
import static com.briradex.pla4.cricket.ManageEvent.scoreboard.LiveScoreTest.tap;
import static com.briradex.pla4.cricket.TestSupport.texts;
import static com.briradex.pla4.cricket.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Live score for joined users: the over list and commentary fed live; both innings, awards and comments. */
@RunWith(RobolectricTestRunner.class)
public class LiveScreensTest {

    /** The commentary as the viewer sees it after scrolling up to the newest ball (the list runs bottom-up). */
    private static List<String> newestCommentary(MatchCardActivity a) {
        RecyclerView list = a.findViewById(R.id.commentary);
        // The adapter may still be unset while the commentary fragment loads. Returning an empty
        // list lets waitUntil keep polling instead of failing on a null adapter.
        if (list.getAdapter() == null) {
            return Collections.emptyList();
        }
        // itemCount - 1 is the last adapter position. shown then idles the looper so the scrolled
        // rows are bound before their texts are read.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        return shown(a);
    }

    /** Job: a scorer's ball reaches the viewer's over list (live score screen) and the commentary without reloading. */
    @Test
    public void scorersBallReachesTheOverListAndCommentary() throws Exception {
        LiveFixture f = new LiveFixture();
        final MatchCardActivity a = f.open();
        // Waiting for a connected client means the next ball has a socket to be pushed to, rather
        // than only reaching the stored score.
        waitUntil(() -> current(a) instanceof JMatchTabsFragment && f.server.clientCount() > 0);
        f.ball(4);
        waitUntil(() -> texts(a.findViewById(R.id.match_container)).contains("4/0"));
        tap(a, R.id.match, JMatchManageFragment.class);
        tap(a, R.id.score, JTossCardFragment.class);
        // indexOfSubList needs the three texts to be adjacent, so the rate must sit next to its
        // label. One ball for 4 runs gives 4 × 6 / 1 = 24.00.
        waitUntil(() -> Collections.indexOfSubList(shown(a), Arrays.asList("Overs : 0.1", "RR", "24.00")) >= 0);
        tap(a, R.id.innings1, JSetupScoreFragment.class);
        tap(a, R.id.score, JScoreBoardFragment.class);
        tap(a, R.id.gotoinnings, LiveScoreFragment.class);
        // The over list screen must first show the state after one ball. Otherwise the next
        // assertions could pass on a reload rather than on a live update.
        waitUntil(() -> shown(a).containsAll(Arrays.asList("4/0", "0.1 Overs", "Tigers 1", "Lions 1")));

        f.ball(1);
        // ball 2's row (ball 1, bowler 1, striker 1, runner -) and the next ball's number
        waitUntil(() -> Collections.indexOfSubList(shown(a), Arrays.asList("1", "1", "1", "-")) >= 0);
        // After the second ball, 4 + 1 = 5 runs in 0.2 overs.
        assertTrue(shown(a).containsAll(Arrays.asList("5/0", "0.2 Overs", "3")));

        tap(a, R.id.commentary, JCommentaryFragment.class);
        // Opening the commentary after ball 2 shows it from the loaded data. Ball 3 is posted only
        // afterwards, so that one must arrive live.
        waitUntil(() -> newestCommentary(a).contains("Tigers 1 to Lions 1 , 1 RUN(s)"));
        f.ball(2);
        waitUntil(() -> newestCommentary(a).containsAll(Arrays.asList("0.3", "Tigers 1 to Lions 1 , 2 RUN(s)")));
    }

    /** The chase starts while the viewer watches the scoreboard: the required rate shows. */
    @Test
    public void chaseStartsWhileTheViewerWatchesTheScoreboard() throws Exception {
        LiveFixture f = new LiveFixture();
        f.ball(4);
        final MatchCardActivity a = f.open();
        waitUntil(() -> current(a) instanceof JMatchTabsFragment && f.server.clientCount() > 0);
        tap(a, R.id.match, JMatchManageFragment.class);
        tap(a, R.id.score, JTossCardFragment.class);
        tap(a, R.id.innings1, JSetupScoreFragment.class);
        tap(a, R.id.score, JScoreBoardFragment.class);
        // Waiting for 4/0 before posting the next ball makes 6/0 a live update to an open
        // scoreboard.
        waitUntil(() -> shown(a).contains("4/0"));
        f.ball(2);
        waitUntil(() -> shown(a).contains("6/0"));
        f.closeInnings1();
        f.ball("innings2", 1);
        // 6 runs to win off the 11 balls left
        waitUntil(() -> shown(a).containsAll(Arrays.asList("1/0", "3.27")));
    }

    /** Job: the viewer's scoreboard of both innings, the match awards and the match comments. */
    @Test
    public void viewerSeesBothInningsAwardsAndComments() throws Exception {
        // Innings 1 makes 4 + 6 = 10 and innings 2 makes 1 + 2 = 3 before the match is finished
        // with two awards.
        LiveFixture f = new LiveFixture();
        f.ball(4);
        f.ball(6);
        f.closeInnings1();
        f.ball("innings2", 1);
        f.ball("innings2", 2);
        f.finish(new JSONArray()
                .put(new JSONObject().put("winner_spot", "Winner").put("alias_title", "Match winner").put("winner_name", "").put("winner_reward", "Cup"))
                .put(new JSONObject().put("winner_spot", "Best Batsman").put("alias_title", "Top scorer").put("winner_name", "")
                        .put("winner_reward", "").put("player_data", new JSONObject().put("player_name", "Lions 1"))));
        final MatchCardActivity a = f.open();
        // The tabs show the latest innings, so 3/0 rather than 10/0.
        waitUntil(() -> current(a) instanceof JMatchTabsFragment && texts(a.findViewById(R.id.match_container)).contains("3/0"));

        tap(a, R.id.match, JMatchManageFragment.class);
        tap(a, R.id.awards, JAwardsFragment.class);
        // shown is cut from "Winner" on to drop the texts above the awards list. The second award
        // has an empty reward, and it shows as "--".
        assertEquals(Arrays.asList("Winner", "Cup", "Match winner", "LS", "Lions", "Best Batsman", "--", "Top scorer", "Lions 1"),
                shown(a).subList(shown(a).indexOf("Winner"), shown(a).size()));

        tap(a, R.id.back, JMatchManageFragment.class);
        tap(a, R.id.score, JTossCardFragment.class);
        tap(a, R.id.innings2, JSetupScoreFragment.class);
        tap(a, R.id.score, JScoreBoardFragment.class);
        JScoreBoardFragment board = (JScoreBoardFragment) current(a);
        // The innings 2 tag is only set once that child fragment exists, and its view is read
        // through the tag below.
        waitUntil(() -> board.getInnings2Tag() != null && shown(a).contains("3/0"));
        // Choosing innings 2 on the toss card leaves the pager on its second page, index 1.
        assertEquals(1, ((ViewPager) a.findViewById(R.id.viewpager)).getCurrentItem());
        List<String> innings2 = texts(board.getChildFragmentManager().findFragmentByTag(board.getInnings2Tag()).getView());
        // Tigers 1: 3 runs off 2 balls, strike rate 150; Lions 1 bowled 0.2 overs for 3 (economy 9)
        assertTrue(Collections.indexOfSubList(innings2, Arrays.asList("Tigers 1", "3", "2", "0", "0", "150.00")) >= 0);
        assertTrue(Collections.indexOfSubList(innings2, Arrays.asList("Lions 1", "0.2", "0", "3", "0", "9.00")) >= 0);
        assertTrue(innings2.containsAll(Arrays.asList("(Tigers)", "(Lions)")) && !innings2.contains("Innings 2 has not started yet"));
        // The innings 1 page still holds its texts: Lions 1's strike rate is 10 runs off 2 balls ×
        // 100 = 500.00.
        assertTrue(shown(a).containsAll(Arrays.asList("10/0", "Lions 1", "500.00")));

        tap(a, R.id.back, JMatchTabsFragment.class);
        tap(a, R.id.comments, JCommentsFragment.class);
        assertTrue(shown(a).contains("Match 1"));
        WebView comments = a.findViewById(R.id.commentsView);
        // The comments WebView is checked through the last data Robolectric recorded as loaded,
        // which must carry this match's id after "cricket/".
        assertTrue(shadowOf(comments).getLastLoadDataWithBaseURL().data.contains("cricket/" + f.match.getString("_id")));
        tap(a, R.id.back, JMatchTabsFragment.class);
    }
}
