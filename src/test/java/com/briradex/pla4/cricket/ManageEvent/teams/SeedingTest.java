package com.briradex.pla4.cricket.ManageEvent.teams;

import android.app.Instrumentation;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.briradex.pla4.cricket.ManageEvent.EventManagement;
import com.briradex.pla4.cricket.ManageEvent.seeding.SeedTeamsFragment;
import com.briradex.pla4.cricket.ManageEvent.seeding.StageSeedingFragment;
import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.TestSupport;
import com.briradex.pla4.cricket.Views.DynamicListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import androidx.test.platform.app.InstrumentationRegistry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Seeding: the manual seed order (drag, seedteams type seeding) and the byes it gives each group. */
@RunWith(RobolectricTestRunner.class)
public class SeedingTest {

    // The server seeds the teams it makes n..1 (Team 1 first). Dragging the top seed one row down swaps it with the
    // second; "next" stores that order (seeds 4..1).
    @Test
    public void storesTheDraggedSeedOrder() throws Exception {
        TeamsFixture f = new TeamsFixture().signIn().createEvent();
        EventManagement activity = f.openEvent();
        StageSeedingFragment seeding = TeamsFixture.show(activity, new StageSeedingFragment());
        TestSupport.tap(seeding.getView().findViewById(R.id.view_participating));
        assertEquals("[Team 2, Team 1, Team 3, Team 4]", dragFirstDown(activity, "[Team 1, Team 2, Team 3, Team 4]"));
        TestSupport.tap(TeamsFixture.current(activity).getView().findViewById(R.id.next));
        TestSupport.waitUntil(() -> seed(f, 1) == 4);
        assertEquals(3, seed(f, 0));
        assertEquals(2, seed(f, 2));
        assertEquals(1, seed(f, 3));
    }

    // The user leaves the app (Home) right after "next": the reply still stores the order and the seeding screen
    // follows when the user comes back.
    @Test
    public void storesTheSeedOrderWhenTheAppIsLeftWhileSending() throws Exception {
        TeamsFixture f = new TeamsFixture().signIn().createEvent();
        EventManagement activity = f.openEvent();
        StageSeedingFragment seeding = TeamsFixture.show(activity, new StageSeedingFragment());
        TestSupport.tap(seeding.getView().findViewById(R.id.view_participating));
        dragFirstDown(activity, "[Team 1, Team 2, Team 3, Team 4]");
        TestSupport.tap(TeamsFixture.current(activity).getView().findViewById(R.id.next));
        Instrumentation home = InstrumentationRegistry.getInstrumentation();
        home.callActivityOnPause(activity);
        home.callActivityOnSaveInstanceState(activity, new Bundle());
        home.callActivityOnStop(activity);
        TestSupport.waitUntil(() -> seed(f, 1) == 4 && shadowOf(Looper.getMainLooper()).isIdle());
        home.callActivityOnRestart(activity);
        home.callActivityOnStart(activity);
        home.callActivityOnResume(activity);
        TestSupport.waitUntil(() -> TeamsFixture.current(activity) instanceof StageSeedingFragment);
    }

    // A stage without groups gives its byes to the highest seeds: 2 byes go to Team 1 (seed 4) and Team 2 (seed 3).
    @Test
    public void givesByesToTheTopSeeds() throws Exception {
        TeamsFixture f = new TeamsFixture().signIn().createEvent();
        JSONObject event = f.event();
        JSONObject plan = event.getJSONObject("plangame");
        plan.getJSONObject("plan").getJSONObject("stage_one").put("group_status", "no")
                .put("nogroup", new JSONObject().put("no_of_rounds", "3").put("no_of_byes", "2"));
        TestSupport.post("update_event", new JSONObject().put("plan_game", plan).put("basic_data", event.getJSONObject("basicdata")));
        EventManagement activity = f.openEvent();
        StageSeedingFragment seeding = TeamsFixture.show(activity, new StageSeedingFragment());
        TestSupport.tap(seeding.getView().findViewById(R.id.s1_view_byes));
        TestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        String sheet = TeamsFixture.rows(ShadowDialog.getLatestDialog().findViewById(R.id.recycleview)).toString();
        assertTrue(sheet, sheet.contains("Team 1") && sheet.contains("Team 2"));
        assertFalse(sheet, sheet.contains("Team 3") || sheet.contains("Team 4"));
    }

    // Stage one: Team 2 beats Team 1, Team 3 and Team 4 tie. The winners list by points: Team 2 (2), then the tied
    // Team 4 and Team 3 (1 each; ties put the later team first), Team 1 (0). The server seeds stage two with the group
    // winners (Team 2, then Team 4) and names its match with them; the event has started, so its seeding can't be
    // edited any more.
    @Test
    public void listsTheWinnersByPointsAndSeedsStageTwo() throws Exception {
        TeamsFixture f = new TeamsFixture().signIn().createEvent().twoStages();
        JSONArray matches = f.event().getJSONArray("matches");
        TestSupport.post("match", matches.getJSONObject(0).put("status", "COMPLETED").put("winnerofmatch_id", "2").put("looserofmatch_id", "1"));
        TestSupport.post("match", matches.getJSONObject(1).put("status", "COMPLETED").put("winnerofmatch_id", "").put("looserofmatch_id", ""));
        EventManagement activity = f.openEvent();
        JSONObject last = f.event().getJSONArray("matches").getJSONObject(2);
        assertEquals("Team 2 v Team 4", last.getString("team1name") + " v " + last.getString("team2name"));
        StageSeedingFragment seeding = TeamsFixture.show(activity, new StageSeedingFragment());
        TestSupport.tap(seeding.getView().findViewById(R.id.s1_view_group_winners));
        TestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        java.util.List<String> order = new java.util.ArrayList<>();
        for (java.util.List<String> row : TeamsFixture.rows(ShadowDialog.getLatestDialog().findViewById(R.id.recycleview))) {
            for (String text : row) {
                if (text.startsWith("Team ")) {
                    order.add(text);
                }
            }
        }
        assertEquals("[Team 2, Team 4, Team 3, Team 1]", order.toString());
        ShadowDialog.getLatestDialog().dismiss();
        TestSupport.tap(seeding.getView().findViewById(R.id.s2_change_final_teams));
        assertEquals("You can't edit as Event has Already Started!", TestSupport.toast());
    }

    // One team moves directly past stage one: the top seed, Team 2 after reseeding (Team 2, 1, 3, 4). Stage one's
    // entries are the other three, in seed order; none of them is lost.
    @Test
    public void directlyMovingTeamLeavesTheOthersInStageOne() throws Exception {
        TeamsFixture f = new TeamsFixture().signIn().createEvent();
        JSONObject event = f.event();
        JSONObject plan = event.getJSONObject("plangame").put("directly_moving_status", "yes").put("directly_moving_participants", "1");
        plan.getJSONObject("plan").getJSONObject("stage_one").put("stage_entries", "3");
        TestSupport.post("update_event", new JSONObject().put("plan_game", plan).put("basic_data", event.getJSONObject("basicdata")));
        JSONArray teams = event.getJSONArray("teams");
        TestSupport.post("seedteams", new JSONObject().put("type", "seeding").put("stage", "1").put("teams", new JSONArray()
                .put(teams.get(1)).put(teams.get(0)).put(teams.get(2)).put(teams.get(3))));
        EventManagement activity = f.openEvent();
        StageSeedingFragment seeding = TeamsFixture.show(activity, new StageSeedingFragment());
        TestSupport.tap(seeding.getView().findViewById(R.id.s1_view_final_teams));
        TestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        String sheet = TeamsFixture.rows(ShadowDialog.getLatestDialog().findViewById(R.id.recycleview)).toString();
        assertEquals("[[1, Team 1], [2, Team 3], [3, Team 4]]", sheet);
    }

    // A four-stage event's stage four has its own "Change teams"; before stage three ends it has nothing to seed.
    @Test
    public void stageFourChangeTeamsWaitsForStageThree() throws Exception {
        TeamsFixture f = new TeamsFixture().signIn().createEvent();
        JSONObject event = f.event();
        f.replan(event.getJSONObject("basicdata").put("plan_type", "four_stage"), event.getJSONObject("plangame").put("plan_type", "four_stage"));
        EventManagement activity = f.openEvent();
        StageSeedingFragment seeding = TeamsFixture.show(activity, new StageSeedingFragment());
        TestSupport.tap(seeding.getView().findViewById(R.id.s4_change_final_teams));
        TestSupport.waitUntil(() -> "Stage Three is yet to be finished".equals(TestSupport.toast()));
    }

    /** On the seeding list (checked to read `before`), drags the first row onto the second; the list's order after. */
    private static String dragFirstDown(EventManagement activity, String before) throws Exception {
        TestSupport.waitUntil(() -> TeamsFixture.current(activity) instanceof SeedTeamsFragment);
        DynamicListView list = TeamsFixture.current(activity).getView().findViewById(R.id.teamview);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        assertEquals(before, names(list));
        View second = list.getChildAt(1);
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        float y = second.getTop() + second.getHeight() / 2f;
        list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, y, 0));
        list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, y, 0));
        return names(list);
    }

    private static int seed(TeamsFixture f, int team) throws Exception {
        return f.event().getJSONArray("teams").getJSONObject(team).getInt("team_seed_one");
    }

    private static String names(DynamicListView list) throws Exception {
        StringBuilder out = new StringBuilder("[");
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            out.append(i > 0 ? ", " : "").append(((android.widget.TextView) row.findViewById(R.id.group_name)).getText());
        }
        return out.append("]").toString();
    }
}
