/*
 * Reopens an event's activity on the matchlist screen and checks the stage-one match list and its
 * three status counters. The other test classes also read the counters through text, which returns
 * null until the fragment has a view, so waits can poll it.
 */
package com.briradex.pla4.cricket.ManageEvent.teams;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.briradex.pla4.cricket.ManageEvent.EventManagement;
import com.briradex.pla4.cricket.ManageEvent.fixtures.StageOneMatchListFragment;
import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.TestSupport;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Fixtures of a stage: the match list EventManagement opens for "matchlist", with its status counts. */
@RunWith(RobolectricTestRunner.class)
public class MatchListTest {

    @Test
    public void listsTheStageMatchesByGroup() throws Exception {
        TeamsFixture f = new TeamsFixture().signIn().createEvent();
        f.openEvent();
        EventManagement activity = f.reopen("matchlist");
        StageOneMatchListFragment list = (StageOneMatchListFragment) TeamsFixture.current(activity);
        // The not-started counter reaching 2 means both of the event's matches have loaded.
        TestSupport.waitUntil(() -> "2".equals(text(list, R.id.matches_not_started)));
        RecyclerView rows = list.getView().findViewById(R.id.content_recyclerview1);
        assertTrue(rows.getAdapter().getItemCount() >= 2);
        assertTrue(TestSupport.texts(rows).toString(), TestSupport.texts(rows).contains("Group 1"));
    }

    // COMPLETED and WALKOVER count as completed, LIVE as live, YET TO SCORE as not started.
    @Test
    public void countsMatchesByStatus() throws Exception {
        TeamsFixture f = new TeamsFixture().signIn().createEvent();
        JSONArray matches = f.event().getJSONArray("matches");
        // Each match is posted as a copy of its JSON with only the status changed: WALKOVER for
        // the first match, LIVE for the second.
        TestSupport.post("match", new JSONObject(matches.getJSONObject(0).toString()).put("status", "WALKOVER"));
        TestSupport.post("match", new JSONObject(matches.getJSONObject(1).toString()).put("status", "LIVE"));
        f.openEvent();
        StageOneMatchListFragment list = (StageOneMatchListFragment) TeamsFixture.current(f.reopen("matchlist"));
        // Only the live counter is waited on, and the other two are read at once. That gives 1
        // completed (WALKOVER), 1 live and 0 not started.
        TestSupport.waitUntil(() -> "1".equals(text(list, R.id.matches_live)));
        assertEquals("1", text(list, R.id.matches_completed));
        assertEquals("0", text(list, R.id.matches_not_started));
    }

    static String text(android.support.v4.app.Fragment f, int id) {
        // Returns null while the fragment has no view, so callers can poll before the layout
        // exists. Otherwise it returns the text of the TextView with the given id.
        return f.getView() == null ? null : ((TextView) f.getView().findViewById(id)).getText().toString();
    }
}
