/*
 * Checks that the community stats tab works out batting and bowling figures per member from
 * matches sent to score_update. One member gets two scored matches and another gets none. The
 * admin then opens the Stats tab, and the test reads each table's rows by the child fragment's
 * tag. Figures are found by their offset from the member's name in the list's text order.
 */
package com.briradex.pla4.cricket.Community;

import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.briradex.pla4.cricket.Community.stats.CommunityStatsFragment;
import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.TestSupport;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;

/** Job: the stats tab builds batting (average, strike rate) and bowling (economy) tables from the members' scored matches. */
@RunWith(RobolectricTestRunner.class)
public class CommunityStatsTest {

    /**
     * Looks up the batting or bowling page by the tag the stats fragment reports. It lays out that
     * page's list at a fixed size and returns every text in row order.
     */
    private static List<String> rows(CommunityStatsFragment stats, String tag) {
        Fragment page = stats.getChildFragmentManager().findFragmentByTag(tag);
        RecyclerView list = page.getView().findViewById(R.id.events);
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        return TestSupport.texts(list);
    }

    @Test
    public void battingAndBowlingFiguresAreWorkedOutPerMember() throws Exception {
        TestSupport.server();
        JSONObject admin = CommunitySession.register("Stats Admin", "Latur");
        JSONObject batter = CommunitySession.register("Good Batter", "Latur");
        JSONObject fresh = CommunitySession.register("New Player", "Latur");
        // Each array holds batting runs, batting balls, bowling runs and bowling balls. Across
        // both matches that is 45 runs from 30 balls with two dismissals, and 30 runs conceded in
        // 24 balls.
        for (int[] match : new int[][]{{20, 10, 30, 24}, {25, 20, 0, 0}}) { // the scorer's phone sends two scores
            JSONObject player = new JSONObject().put("_id", batter.getString("_id"))
                    .put("p_batting", new JSONObject().put("innings", "yes").put("no_of_runs", match[0]).put("no_of_balls", match[1]).put("out", "yes"))
                    .put("p_bowling", new JSONObject().put("innings", match[3] > 0 ? "yes" : "no").put("no_of_runs", match[2]).put("no_of_balls", match[3]));
            // The same side is sent as innings 1 and innings 2. The expected figures are ratios,
            // so they come out the same whether one copy or both are counted.
            JSONObject side = new JSONObject().put("team_num", "1").put("player_list", new JSONArray().put(player));
            // The match id is built from the batting runs, so the two score updates use different
            // matches.
            TestSupport.post("score_update", new JSONObject().put("match_id", "m" + match[0]).put("event_id", "")
                    .put("innings1", new JSONObject().put("team1", side)).put("innings2", new JSONObject().put("team2", side)));
        }
        // The fresh player is a member with no scored matches, which covers the zero row.
        String id = CommunitySession.community(admin, "Latur Lions", "private", 10L, batter, fresh).getString("_id");
        for (JSONObject member : new JSONObject[]{batter, fresh}) {
            CommunitySession.join(member, id);
        }
        CommunitySession.signIn(admin);
        CommunityActivity activity = TestSupport.start(CommunityActivity.class, "fragment", "community_profile", "type", "notifications", "id", id);
        TestSupport.waitUntil(() -> activity.findViewById(R.id.bottom_navigation) != null);
        ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.stats);
        // The tab fills its lists asynchronously, so the wait lasts until the batter's name
        // appears in the batting rows.
        TestSupport.waitUntil(() -> CommunitySession.shown(activity) instanceof CommunityStatsFragment
                && rows((CommunityStatsFragment) CommunitySession.shown(activity), ((CommunityStatsFragment) CommunitySession.shown(activity)).getBattingTag()).contains("Good Batter"));
        CommunityStatsFragment stats = (CommunityStatsFragment) CommunitySession.shown(activity);

        List<String> batting = rows(stats, stats.getBattingTag());
        // Four texts past the name is the average: 45 runs over 2 outs is 22.50.
        assertEquals("22.50", batting.get(batting.indexOf("Good Batter") + 4));
        // Five texts past the name is the strike rate: 45 runs over 30 balls times 100 is 150.00.
        assertEquals("150.00", batting.get(batting.indexOf("Good Batter") + 5));
        // With no innings the average shows 0.00 instead of failing on a division by zero.
        assertEquals("0.00", batting.get(batting.indexOf("New Player") + 4));
        List<String> bowling = rows(stats, stats.getBowlingTag());
        // Economy is six texts past the name: 24 balls are 4 overs, and 30 runs over 4 overs is
        // 7.50.
        assertEquals(bowling.toString(), "7.50", bowling.get(bowling.indexOf("Good Batter") + 6));
    }
}
