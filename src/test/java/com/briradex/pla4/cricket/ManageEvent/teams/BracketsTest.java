package com.briradex.pla4.cricket.ManageEvent.teams;

import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;

import com.briradex.pla4.cricket.ManageEvent.EventManagement;
import com.briradex.pla4.cricket.ManageEvent.bracket.tournament.BracketsFragment;
import com.briradex.pla4.cricket.ManageEvent.bracket.tournament.BracketsWebFragment;
import com.briradex.pla4.cricket.ManageEvent.bracket.tournament.RoundRobinFragment;
import com.briradex.pla4.cricket.ManageEvent.info.MatchesFragment;
import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.TestSupport;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Brackets: the plan map (from the matches tab), a round-robin group's table and the bracket page from the server. */
@RunWith(RobolectricTestRunner.class)
public class BracketsTest {

    private static EventManagement openPlanMap(TeamsFixture f) {
        EventManagement activity = f.openEvent();
        MatchesFragment matches = TeamsFixture.show(activity, new MatchesFragment());
        TestSupport.tap(matches.getView().findViewById(R.id.planmap));
        TestSupport.waitUntil(() -> activity.findViewById(R.id.stage1_brackets) != null);
        TestSupport.tap(activity.findViewById(R.id.stage1_brackets));
        return activity;
    }

    // Round robin: stage card -> the group list -> group 1's rounds from manage_brackets_robin.
    @Test
    public void showsARoundRobinGroupTable() throws Exception {
        TeamsFixture f = new TeamsFixture().signIn().createEvent();
        EventManagement activity = openPlanMap(f);
        TestSupport.waitUntil(() -> TeamsFixture.current(activity) instanceof RoundRobinFragment);
        ViewGroup groups = TeamsFixture.current(activity).getView().findViewById(R.id.bracket_view);
        TestSupport.tap(groups.getChildAt(0));
        TestSupport.waitUntil(() -> TeamsFixture.current(activity) instanceof BracketsFragment
                && ((GridView) TeamsFixture.current(activity).getView().findViewById(R.id.gridview)).getAdapter() != null);
        GridView grid = TeamsFixture.current(activity).getView().findViewById(R.id.gridview);
        String row = TestSupport.texts(grid.getAdapter().getView(0, null, grid)).toString();
        assertTrue(row, row.contains("Team 1") && row.contains("Team 2") && !row.contains("Team 3"));
    }

    // Single elimination: the web view loads /cricket/brackets/<stage>/<group>/<event>/<rule>, a page of the stage's draw.
    @Test
    public void loadsTheBracketPage() throws Exception {
        TeamsFixture f = new TeamsFixture().signIn().createEvent();
        JSONObject event = f.event();
        JSONObject plan = event.getJSONObject("plangame");
        plan.getJSONObject("plan").getJSONObject("stage_one").put("elimination_rule", "single elimination").put("group_status", "no")
                .put("nogroup", new JSONObject().put("no_of_rounds", "2").put("no_of_byes", "0"));
        plan.getJSONObject("plan").getJSONObject("stage_one").getJSONObject("group").put("groups", "0");
        TestSupport.post("update_event", new JSONObject().put("type", "plangame").put("plan_game", plan)
                .put("basic_data", event.getJSONObject("basicdata")));
        EventManagement activity = openPlanMap(f);
        TestSupport.waitUntil(() -> TeamsFixture.current(activity) instanceof BracketsWebFragment);
        WebView web = TeamsFixture.current(activity).getView().findViewById(R.id.webView);
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.endsWith("/cricket/brackets/1/0/" + f.eventId + "/single elimination"));
        String page = TestSupport.http(url.replace(" ", "%20"), null);
        assertTrue(page, page.contains("Team 1 vs Team 4") && page.contains("Spring Cup"));
    }
}
