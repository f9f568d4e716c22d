package com.briradex.pla4.cricket.ManageEvent.teams;

import android.app.Dialog;
import android.widget.EditText;

import com.briradex.pla4.cricket.ManageEvent.EventManagement;
import com.briradex.pla4.cricket.ManageEvent.awards.AddAwardsFragment;
import com.briradex.pla4.cricket.ManageEvent.awards.EventAwardsFragment;
import com.briradex.pla4.cricket.ManageEvent.awards.ManageAwardsFragment;
import com.briradex.pla4.cricket.ManageEvent.awards.OneStageAwardsFragment;
import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.TestSupport;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import android.support.v7.widget.RecyclerView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Awards: the organiser closes a finished match's awards (update_match_awards) and edits the event awards (update_event). */
@RunWith(RobolectricTestRunner.class)
public class AwardsTest {

    @Test
    public void completesTheAwardsOfAFinishedMatch() throws Exception {
        TeamsFixture f = new TeamsFixture().signIn().createEvent();
        JSONObject match = f.event().getJSONArray("matches").getJSONObject(0);
        JSONObject mom = new JSONObject().put("winner_spot", "Man of the match").put("alias_title", "MoM").put("winner_reward", "Cup")
                .put("player_data", new JSONObject().put("player_id", "p1").put("player_name", "Player 1"));
        TestSupport.post("match", match.put("status", "COMPLETED").put("winnerofmatch_id", "1").put("looserofmatch_id", "2")
                .put("awards", new JSONArray().put(mom)));
        f.openEvent();
        EventManagement activity = f.reopen("ManageAwards");
        TestSupport.waitUntil(() -> TeamsFixture.current(activity).getView() != null);
        TestSupport.tap(TeamsFixture.current(activity).getView().findViewById(R.id.assign_awards_m));
        TestSupport.waitUntil(() -> TeamsFixture.current(activity) instanceof OneStageAwardsFragment
                && ((RecyclerView) TeamsFixture.current(activity).getView().findViewById(R.id.list)).getChildCount() > 0);
        assertEquals("Awards", ((android.widget.TextView) TeamsFixture.current(activity).getView().findViewById(R.id.title)).getText().toString());
        TestSupport.tap(((RecyclerView) TeamsFixture.current(activity).getView().findViewById(R.id.list)).getChildAt(0));
        TestSupport.waitUntil(() -> TeamsFixture.current(activity) instanceof AddAwardsFragment);
        TestSupport.tap(TeamsFixture.current(activity).getView().findViewById(R.id.done));
        TestSupport.waitUntil(() -> "COMPLETED".equals(f.event().getJSONArray("matches").getJSONObject(0).optString("award_status")));
    }

    @Test
    public void addsAnEventAward() throws Exception {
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
        TestSupport.waitUntil(() -> TestSupport.texts(awards.getView()).contains("Safe Hands") && !TestSupport.texts(awards.getView()).contains("No awards yet"));
        TestSupport.tap(awards.getView().findViewById(R.id.complted_Event));
        TestSupport.waitUntil(() -> f.event().getJSONObject("basicdata").getJSONArray("event_awards").length() == 1);
        assertEquals("Safe Hands", f.event().getJSONObject("basicdata").getJSONArray("event_awards").getJSONObject(0).getString("alias_title"));
        TestSupport.waitUntil(() -> TeamsFixture.current(activity) instanceof ManageAwardsFragment && TeamsFixture.current(activity).getView() != null);
        TestSupport.tap(TeamsFixture.current(activity).getView().findViewById(R.id.edit_awards));
        TestSupport.waitUntil(() -> TeamsFixture.current(activity) instanceof EventAwardsFragment && TeamsFixture.current(activity).getView() != null);
        assertTrue(TeamsFixture.rows(TeamsFixture.current(activity).getView().findViewById(R.id.awards_list)).get(0).contains("Safe Hands"));
    }
}
