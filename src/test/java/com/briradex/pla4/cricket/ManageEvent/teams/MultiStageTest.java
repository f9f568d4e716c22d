/*
 * Covers events with two stages, and one plan of single elimination in groups. It goes through the
 * match-list tabs, the leaderboard tabs, the cumulative ranking and the plan map's group cards.
 * Each test shapes the event through the fixture, posts results, then opens screens and waits for
 * their adapters before reading rows. The page for a second tab is taken from the pager's adapter
 * with instantiateItem after the current item is switched. firsts reduces each leaderboard row to
 * its first team name.
 */
package com.briradex.pla4.cricket.ManageEvent.teams;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.briradex.pla4.cricket.ManageEvent.EventManagement;
import com.briradex.pla4.cricket.ManageEvent.bracket.tournament.BracketsWebFragment;
import com.briradex.pla4.cricket.ManageEvent.bracket.tournament.SingleEliminationFragment;
import com.briradex.pla4.cricket.ManageEvent.fixtures.MatchListTabsFragment;
import com.briradex.pla4.cricket.ManageEvent.info.MatchesFragment;
import com.briradex.pla4.cricket.ManageEvent.leaderboard.CumulativeStageFragment;
import com.briradex.pla4.cricket.ManageEvent.leaderboard.LeaderBoardTabsFragment;
import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.TestSupport;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Events of more than one stage: the match tabs, the leaderboard tabs, the cumulative ranking, and brackets by group. */
@RunWith(RobolectricTestRunner.class)
public class MultiStageTest {

    // Two stages: one tab a stage, each listing its own matches; the counts and the search sheet cover both stages.
    @Test
    public void listsTheMatchesOfEachStage() throws Exception {
        TeamsFixture f = new TeamsFixture().signIn().createEvent().twoStages();
        f.openEvent();
        EventManagement activity = f.reopen("matchlist");
        MatchListTabsFragment tabs = (MatchListTabsFragment) TeamsFixture.current(activity);
        // With two stages, the not-started counter covers three matches: two in stage one and the
        // stage-two match.
        TestSupport.waitUntil(() -> "3".equals(MatchListTest.text(tabs, R.id.matches_not_started)));
        ViewPager pager = tabs.getView().findViewById(R.id.viewpager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("Stage 2", pager.getAdapter().getPageTitle(1).toString());
        // Switching to tab 1 before instantiateItem gets that tab's fragment. Its view may not
        // exist yet, hence the wait on its view and adapter.
        pager.setCurrentItem(1);
        Fragment stageTwo = (Fragment) pager.getAdapter().instantiateItem(pager, 1);
        TestSupport.waitUntil(() -> stageTwo.getView() != null
                && ((RecyclerView) stageTwo.getView().findViewById(R.id.matches)).getAdapter() != null);
        String shown = TestSupport.texts(stageTwo.getView()).toString();
        // Stage two's page must not show stage one's group heading.
        assertTrue(shown, !shown.contains("Group 1"));
        TestSupport.tap(tabs.getView().findViewById(R.id.search_icon));
        TestSupport.waitUntil(() -> FixturesTest.searchSheet() != null);
        // The search sheet spans both stages: two matches from stage one plus one from stage two.
        List<List<String>> rows = TeamsFixture.rows(FixturesTest.searchSheet().findViewById(R.id.list));
        assertEquals(rows.toString(), 3, rows.size());
    }

    // Stage one: Team 2 and Team 3 win; the server seeds stage two with them and names its match; Team 2 wins it. The
    // Stage 2 tab lists only the seeded teams; the ranking adds the points of every stage (Team 2: 4, Team 3: 2; ties
    // put the later team first).
    @Test
    public void ranksEachStageAndAllStages() throws Exception {
        TeamsFixture f = new TeamsFixture().signIn().createEvent().twoStages();
        JSONArray matches = f.event().getJSONArray("matches");
        TestSupport.post("match", matches.getJSONObject(0).put("status", "COMPLETED").put("winnerofmatch_id", "2").put("looserofmatch_id", "1"));
        TestSupport.post("match", matches.getJSONObject(1).put("status", "COMPLETED").put("winnerofmatch_id", "3").put("looserofmatch_id", "4"));
        f.openEvent();
        // After the stage-one results and a reopen, the match at index 2 is stage two's. Its team
        // names are read back from the server.
        JSONObject last = f.event().getJSONArray("matches").getJSONObject(2);
        assertEquals("Team 2 v Team 3", last.getString("team1name") + " v " + last.getString("team2name"));
        // Team 2 wins again, giving 2 + 2 = 4 points over both stages against Team 3's 2 + 0 = 2.
        TestSupport.post("match", last.put("status", "COMPLETED").put("winnerofmatch_id", "2").put("looserofmatch_id", "3"));
        // The event is opened again so the screens read the stage-two result.
        EventManagement activity = f.openEvent();

        TestSupport.tap(TeamsFixture.show(activity, new MatchesFragment()).getView().findViewById(R.id.leader_bord));
        TestSupport.waitUntil(() -> TeamsFixture.current(activity) instanceof LeaderBoardTabsFragment);
        ViewPager pager = TeamsFixture.current(activity).getView().findViewById(R.id.viewpager);
        assertEquals("Stage 2", pager.getAdapter().getPageTitle(1).toString());
        pager.setCurrentItem(1);
        Fragment stageTwo = (Fragment) pager.getAdapter().instantiateItem(pager, 1);
        TestSupport.waitUntil(() -> stageTwo.getView() != null
                && ((RecyclerView) stageTwo.getView().findViewById(R.id.leader_board_qualifying)).getAdapter() != null);
        // Only the two seeded teams appear, in points order: Team 2 (2) before Team 3 (0).
        assertEquals("[Team 2, Team 3]", firsts(stageTwo.getView().findViewById(R.id.leader_board_qualifying)).toString());

        // The matches tab is shown again because the ranking button is on it, not on the
        // leaderboard tabs now current.
        TestSupport.tap(TeamsFixture.show(activity, new MatchesFragment()).getView().findViewById(R.id.ranking));
        TestSupport.waitUntil(() -> TeamsFixture.current(activity) instanceof CumulativeStageFragment
                && ((RecyclerView) TeamsFixture.current(activity).getView().findViewById(R.id.leader_board_main)).getAdapter() != null);
        // Cumulative points are Team 2 4, Team 3 2, Team 4 0 and Team 1 0. The zero tie puts Team
        // 4 before Team 1.
        assertEquals("[Team 2, Team 3, Team 4, Team 1]",
                firsts(TeamsFixture.current(activity).getView().findViewById(R.id.leader_board_main)).toString());
    }

    // Single elimination in groups: the stage lists its groups; a group opens its own bracket page.
    @Test
    public void opensTheBracketOfAGroup() throws Exception {
        TeamsFixture f = new TeamsFixture().signIn().createEvent();
        JSONObject event = f.event();
        JSONObject plan = event.getJSONObject("plangame");
        // The groups stay, but their rule becomes single elimination with one winner per group.
        // replan is handed the basic data with that plan.
        plan.getJSONObject("plan").getJSONObject("stage_one").put("elimination_rule", "single elimination")
                .getJSONObject("group").put("winners_per_group", "1");
        f.replan(event.getJSONObject("basicdata"), plan);
        EventManagement activity = f.openEvent();
        TestSupport.tap(TeamsFixture.show(activity, new MatchesFragment()).getView().findViewById(R.id.planmap));
        TestSupport.waitUntil(() -> activity.findViewById(R.id.stage1_brackets) != null);
        TestSupport.tap(activity.findViewById(R.id.stage1_brackets));
        TestSupport.waitUntil(() -> TeamsFixture.current(activity) instanceof SingleEliminationFragment);
        ViewGroup groups = TeamsFixture.current(activity).getView().findViewById(R.id.bracket_view);
        // There are two group cards, one for each group of the created event.
        assertEquals(2, groups.getChildCount());
        // Child 1 is the second group, so the URL's group segment is 2, while the no-group plan in
        // BracketsTest gives 0.
        TestSupport.tap(groups.getChildAt(1));
        TestSupport.waitUntil(() -> TeamsFixture.current(activity) instanceof BracketsWebFragment);
        String url = shadowOf((WebView) TeamsFixture.current(activity).getView().findViewById(R.id.webView)).getLastLoadedUrl();
        assertTrue(url, url.endsWith("/cricket/brackets/1/2/" + f.eventId + "/single elimination"));
        // The raw space is encoded before fetching. The page holds only group 2's match, Team 3 vs
        // Team 4, and no Team 1.
        String page = TestSupport.http(url.replace(" ", "%20"), null);
        assertTrue(page, page.contains("Group 2") && page.contains("Team 3 vs Team 4") && !page.contains("Team 1"));
    }

    /**
     * Only the first text starting with "Team " in each row is kept, so other texts in the row,
     * such as points, are skipped. A row with no such text adds no name.
     */
    private static List<String> firsts(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (List<String> row : TeamsFixture.rows(list)) {
            for (String text : row) {
                if (text.startsWith("Team ")) {
                    names.add(text);
                    break;
                }
            }
        }
        return names;
    }
}
