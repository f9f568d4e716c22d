package com.briradex.pla4.cricket.ManageEvent.MatchCard;

import com.briradex.pla4.cricket.ManageEvent.MatchCard.manage.MatchManageFragment;
import com.briradex.pla4.cricket.ManageEvent.MatchCard.manage.MatchTabsFragment;
import com.briradex.pla4.cricket.ManageEvent.MatchCard.scoring.MatchCompleteFragment;
import com.briradex.pla4.cricket.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.briradex.pla4.cricket.ManageEvent.MatchCard.MatchDecideTest.current;
import static com.briradex.pla4.cricket.ManageEvent.MatchCard.MatchDecideTest.openHub;
import static com.briradex.pla4.cricket.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;

/** A scored match is completed (match_complete): the server takes its result, the event counts it. */
@RunWith(RobolectricTestRunner.class)
public class MatchCompleteTest {

    @Test
    public void completedMatchTakesItsResult() throws Exception {
        MatchFixture f = new MatchFixture();
        JSONObject score = f.scoreOf(20, 1, "2", 15, 3, "2", 0, "completed")
                .put("winnerofmatch_id", "1").put("winnerofmatch", "Lions").put("looserofmatch_id", "2").put("looserofmatch", "Tigers");
        f.post("score_update", score);
        final MatchCardActivity activity = openHub(f);
        activity.findViewById(R.id.match).performClick();
        waitUntil(() -> current(activity) instanceof MatchManageFragment);
        activity.findViewById(R.id.complete_match).performClick();
        waitUntil(() -> current(activity) instanceof MatchCompleteFragment);
        activity.findViewById(R.id.skip).performClick();
        waitUntil(() -> current(activity) instanceof MatchTabsFragment);

        final String id = f.match.getString("_id");
        JSONObject match;
        JSONObject event;
        synchronized (f.server.store()) {
            match = new JSONObject(f.server.store().matches.get(id).toString());
            event = new JSONObject(f.server.store().events.get(f.eventId).toString());
        }
        assertEquals("COMPLETED", match.getString("status"));
        assertEquals("1", match.getString("winnerofmatch_id"));
        int won = 0;
        for (int i = 0; i < event.getJSONArray("teams").length(); i++) {
            won += event.getJSONArray("teams").getJSONObject(i).optInt("won");
        }
        assertEquals(1, won);
    }
}
