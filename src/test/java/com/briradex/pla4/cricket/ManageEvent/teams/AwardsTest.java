/*
 * Robolectric tests that drive the organiser's awards screens through TeamsFixture and check the
 * stored event after each save. Each test first saves match results through TestSupport.post.
 * openEvent loads the event, and reopen("ManageAwards") then starts EventManagement on the awards
 * management screen, whose buttons lead to match awards or event awards. The event-award test
 * saves twice: once to add an award and once to assign it a player. Before the assignment it marks
 * every match completed and reopens the event, so the repository holds the finished matches.
 */
package com.briradex.pla4.cricket.ManageEvent.teams;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.briradex.pla4.cricket.ManageEvent.EventManagement;
import com.briradex.pla4.cricket.ManageEvent.awards.AddAwardsFragment;
import com.briradex.pla4.cricket.ManageEvent.awards.EventAwardsFragment;
import com.briradex.pla4.cricket.ManageEvent.awards.ManageAwardsFragment;
import com.briradex.pla4.cricket.ManageEvent.awards.OneStageAwardsFragment;
import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.TestSupport;
import com.briradex.pla4.cricket.data.CricketRepository;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import android.support.v7.widget.RecyclerView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Awards: the organiser closes a finished match's awards (update_match_awards), edits the event awards and assigns them (update_event). */
@RunWith(RobolectricTestRunner.class)
public class AwardsTest {

    /**
     * A match saved as completed with a Man of the match award must end with award_status
     * COMPLETED once the organiser confirms its awards.
     */
    @Test
    public void completesTheAwardsOfAFinishedMatch() throws Exception {
        TeamsFixture f = new TeamsFixture().signIn().createEvent();
        JSONObject match = f.event().getJSONArray("matches").getJSONObject(0);
        JSONObject mom = new JSONObject().put("winner_spot", "Man of the match").put("alias_title", "MoM").put("winner_reward", "Cup")
                .put("player_data", new JSONObject().put("player_id", "p1").put("player_name", "Player 1"));
        TestSupport.post("match", match.put("status", "COMPLETED").put("winnerofmatch_id", "1").put("looserofmatch_id", "2")
                .put("awards", new JSONArray().put(mom)));
        // The event is opened once so that its data is loaded before the awards screen is started
        // through reopen.
        f.openEvent();
        EventManagement activity = f.reopen("ManageAwards");
        TestSupport.waitUntil(() -> TeamsFixture.current(activity).getView() != null);
        TestSupport.tap(TeamsFixture.current(activity).getView().findViewById(R.id.assign_awards_m));
        // The row count is checked so that the tap below has a laid-out first row to hit.
        TestSupport.waitUntil(() -> TeamsFixture.current(activity) instanceof OneStageAwardsFragment
                && ((RecyclerView) TeamsFixture.current(activity).getView().findViewById(R.id.list)).getChildCount() > 0);
        assertEquals("Awards", ((android.widget.TextView) TeamsFixture.current(activity).getView().findViewById(R.id.title)).getText().toString());
        // The first row is the completed match, and tapping it opens that match's awards for
        // confirming.
        TestSupport.tap(((RecyclerView) TeamsFixture.current(activity).getView().findViewById(R.id.list)).getChildAt(0));
        TestSupport.waitUntil(() -> TeamsFixture.current(activity) instanceof AddAwardsFragment);
        TestSupport.tap(TeamsFixture.current(activity).getView().findViewById(R.id.done));
        // optString returns "" while award_status is still absent, so the wait keeps polling
        // without throwing.
        TestSupport.waitUntil(() -> "COMPLETED".equals(f.event().getJSONArray("matches").getJSONObject(0).optString("award_status")));
    }

    /**
     * An award added on the event awards screen must be saved into basicdata's event_awards. Once
     * every match is over, it must be assignable to a player.
     */
    @Test
    public void addsAnEventAwardThenAssignsIt() throws Exception {
        TeamsFixture f = new TeamsFixture().signIn().createEvent();
        f.openEvent();
        EventManagement activity = f.reopen("ManageAwards");
        TestSupport.waitUntil(() -> TeamsFixture.current(activity).getView() != null);
        TestSupport.tap(TeamsFixture.current(activity).getView().findViewById(R.id.edit_awards));
        TestSupport.waitUntil(() -> TeamsFixture.current(activity) instanceof EventAwardsFragment);
        EventAwardsFragment awards = (EventAwardsFragment) TeamsFixture.current(activity);
        TestSupport.tap(awards.getView().findViewById(R.id.fab_e));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.award)).setText("Best Fielding");
        ((EditText) dialog.findViewById(R.id.alias_title)).setText("Safe Hands");
        ((EditText) dialog.findViewById(R.id.rewards)).setText("Trophy");
        TestSupport.tap(dialog.findViewById(R.id.done));
        // The award must be listed and the empty message gone before the list is saved.
        TestSupport.waitUntil(() -> TestSupport.texts(awards.getView()).contains("Safe Hands") && !TestSupport.texts(awards.getView()).contains("No awards yet"));
        TestSupport.tap(awards.getView().findViewById(R.id.complted_Event));
        TestSupport.waitUntil(() -> f.event().getJSONObject("basicdata").getJSONArray("event_awards").length() == 1);
        assertEquals("Safe Hands", f.event().getJSONObject("basicdata").getJSONArray("event_awards").getJSONObject(0).getString("alias_title"));
        // Saving returns to the management screen, and the award list is then opened again to
        // check it reloads from the saved event.
        TestSupport.waitUntil(() -> TeamsFixture.current(activity) instanceof ManageAwardsFragment && TeamsFixture.current(activity).getView() != null);
        TestSupport.tap(TeamsFixture.current(activity).getView().findViewById(R.id.edit_awards));
        TestSupport.waitUntil(() -> TeamsFixture.current(activity) instanceof EventAwardsFragment && TeamsFixture.current(activity).getView() != null);
        assertTrue(TeamsFixture.rows(TeamsFixture.current(activity).getView().findViewById(R.id.awards_list)).get(0).contains("Safe Hands"));
        // every match over, the event is opened again (its matches loaded) and the added award is assigned a player
        JSONArray matches = f.event().getJSONArray("matches");
        for (int i = 0; i < matches.length(); i++) {
            // Each match is saved as completed with team 1 the winner.
            TestSupport.post("match", matches.getJSONObject(i).put("status", "COMPLETED").put("winnerofmatch_id", "1").put("looserofmatch_id", "2"));
        }
        f.reopen("");
        // The wait lasts until no match in the repository still reads "YET TO SCORE". Only then is
        // the assign screen opened.
        TestSupport.waitUntil(() -> !new CricketRepository().getMatch().getMatches().contains("YET TO SCORE"));
        EventManagement assign = f.reopen("ManageAwards");
        TestSupport.waitUntil(() -> TeamsFixture.current(assign).getView() != null);
        TestSupport.tap(TeamsFixture.current(assign).getView().findViewById(R.id.assign_awards));
        // Exactly one row is expected, the award added above.
        TestSupport.waitUntil(() -> TeamsFixture.current(assign) instanceof EventAwardsFragment
                && ((RecyclerView) TeamsFixture.current(assign).getView().findViewById(R.id.awards_list)).getChildCount() == 1);
        View winners = TeamsFixture.current(assign).getView();
        TestSupport.tap(((RecyclerView) winners.findViewById(R.id.awards_list)).getChildAt(0).findViewById(R.id.select));
        Dialog picker = ShadowDialog.getLatestDialog();
        ListView players = picker.findViewById(R.id.player_list);
        TestSupport.waitUntil(() -> players.getChildCount() > 0);
        // The first player in the picker is ticked, and OK closes the picker before the list is
        // saved.
        TestSupport.tap(players.getChildAt(0).findViewById(R.id.select));
        TestSupport.tap(picker.findViewById(R.id.ok));
        TestSupport.tap(winners.findViewById(R.id.complted_Event));
        TestSupport.waitUntil(() -> TeamsFixture.current(assign) instanceof ManageAwardsFragment);
        // The saved award must carry the picked player's name in its player_data.
        assertEquals("Player 1", f.event().getJSONObject("basicdata").getJSONArray("event_awards").getJSONObject(0)
                .getJSONObject("player_data").getString("player_name"));
    }
}
