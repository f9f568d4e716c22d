/*
 * Walks an event's screens under Robolectric from the plan map into its bracket views, and checks
 * what they show against the server's data. openPlanMap opens the event, shows the matches tab,
 * and taps the plan map and then the stage-one brackets card. openGroupOne goes on from there into
 * the round-robin group list and its first group. Each test first shapes its event by posting
 * results or a new plan, and only then opens the screens.
 */
package com.briradex.pla4.cricket.ManageEvent.teams;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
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
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Brackets: the plan map (from the matches tab), a round-robin group's table and points table, and the bracket page from the server. */
@RunWith(RobolectricTestRunner.class)
public class BracketsTest {

    /**
     * Returns once the stage-one brackets card is tapped. The fragment that card opens depends on
     * the event's plan, so each caller waits for the fragment type it expects.
     */
    private static EventManagement openPlanMap(TeamsFixture f) {
        EventManagement activity = f.openEvent();
        MatchesFragment matches = TeamsFixture.show(activity, new MatchesFragment());
        TestSupport.tap(matches.getView().findViewById(R.id.planmap));
        // The plan map's cards are built after the tap, so the card is polled for. findViewById
        // gives null until it is shown.
        TestSupport.waitUntil(() -> activity.findViewById(R.id.stage1_brackets) != null);
        TestSupport.tap(activity.findViewById(R.id.stage1_brackets));
        return activity;
    }

    /** The plan map's stage card, then group 1's card: its rounds from manage_brackets_robin. */
    private static EventManagement openGroupOne(TeamsFixture f) {
        EventManagement activity = openPlanMap(f);
        TestSupport.waitUntil(() -> TeamsFixture.current(activity) instanceof RoundRobinFragment);
        TestSupport.tap(((ViewGroup) TeamsFixture.current(activity).getView().findViewById(R.id.bracket_view)).getChildAt(0));
        // Waiting for the grid's adapter as well as the fragment type means the rounds have
        // loaded, not just that the fragment was swapped in.
        TestSupport.waitUntil(() -> TeamsFixture.current(activity) instanceof BracketsFragment
                && ((GridView) TeamsFixture.current(activity).getView().findViewById(R.id.gridview)).getAdapter() != null);
        return activity;
    }

    // Round robin: stage card -> the group list -> group 1's rounds from manage_brackets_robin.
    @Test
    public void showsARoundRobinGroupTable() throws Exception {
        EventManagement activity = openGroupOne(new TeamsFixture().signIn().createEvent());
        GridView grid = TeamsFixture.current(activity).getView().findViewById(R.id.gridview);
        // Row 0 is built straight from the adapter with no recycled view. It must pair Team 1 with
        // Team 2 and must not mention Team 3.
        String row = TestSupport.texts(grid.getAdapter().getView(0, null, grid)).toString();
        assertTrue(row, row.contains("Team 1") && row.contains("Team 2") && !row.contains("Team 3"));
    }

    // POINTS TABLE: group 1's teams with their won / lost / points from the event's teams (Team 2 beat Team 1);
    // its Share sends the table as a sheet.
    @Test
    public void showsAndSharesAGroupPointsTable() throws Exception {
        TeamsFixture f = new TeamsFixture().signIn().createEvent();
        // The created event's first match is posted as completed, with winner id 2 and loser id 1,
        // before any screen opens.
        JSONObject match = f.event().getJSONArray("matches").getJSONObject(0);
        TestSupport.post("match", match.put("status", "COMPLETED").put("winnerofmatch_id", "2").put("looserofmatch_id", "1"));
        EventManagement activity = openGroupOne(f);
        TestSupport.tap(TeamsFixture.current(activity).getView().findViewById(R.id.point));
        String table = TestSupport.dialogTexts().toString();
        // Each row reads short name, name, won, lost, points. Team 1 lost its one match (0, 1, 0)
        // and Team 2 won it (1, 0, 2), so a win is worth 2 points. The closing bracket checks that
        // no third team follows.
        assertTrue(table, table.contains("T1, Team 1, 0, 1, 0, T2, Team 2, 1, 0, 2]"));
        TeamsFixture.sheetsApp(activity);
        TestSupport.tap(ShadowDialog.getLatestDialog().findViewById(R.id.share));
        // The app list opens in a newer dialog than the table. Waiting for exactly one child row
        // means tapping child 0 picks that single app.
        TestSupport.waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.list) != null
                && ((RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.list)).getChildCount() == 1);
        TestSupport.tap(((RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.list)).getChildAt(0));
        // The shared text is read from the intent carried in the started intent's EXTRA_INTENT
        // extra.
        Intent sent = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT), sent.getStringExtra(Intent.EXTRA_TEXT).contains("points table of Spring Cup"));
    }

    // Single elimination: the web view loads /cricket/brackets/<stage>/<group>/<event>/<rule>, a page of the stage's draw.
    @Test
    public void loadsTheBracketPage() throws Exception {
        TeamsFixture f = new TeamsFixture().signIn().createEvent();
        JSONObject event = f.event();
        JSONObject plan = event.getJSONObject("plangame");
        // Makes stage one a single elimination without groups: 2 rounds and no byes, which fits
        // four teams (4 to 2 to 1).
        plan.getJSONObject("plan").getJSONObject("stage_one").put("elimination_rule", "single elimination").put("group_status", "no")
                .put("nogroup", new JSONObject().put("no_of_rounds", "2").put("no_of_byes", "0"));
        plan.getJSONObject("plan").getJSONObject("stage_one").getJSONObject("group").put("groups", "0");
        // The plan is stored before openPlanMap runs, so the stage card opens the bracket web page
        // instead of the round-robin list.
        TestSupport.post("update_event", new JSONObject().put("type", "plangame").put("plan_game", plan)
                .put("basic_data", event.getJSONObject("basicdata")));
        EventManagement activity = openPlanMap(f);
        TestSupport.waitUntil(() -> TeamsFixture.current(activity) instanceof BracketsWebFragment);
        WebView web = TeamsFixture.current(activity).getView().findViewById(R.id.webView);
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.endsWith("/cricket/brackets/1/0/" + f.eventId + "/single elimination"));
        // The loaded URL keeps the rule's raw space, so the space is encoded as %20 before the
        // page is fetched directly.
        String page = TestSupport.http(url.replace(" ", "%20"), null);
        assertTrue(page, page.contains("Team 1 vs Team 4") && page.contains("Spring Cup"));
    }
}
