/*
 * Checks that the awards screen of a finished match writes its awards back to the fake server. The
 * test posts a completed match carrying two awards and opens the match card hub. It swaps in the
 * awards fragment, taps Done, then polls the server store until the match's award_status reads
 * COMPLETED before it reads the stored awards. Each read of the store holds the store's monitor,
 * so it does not overlap the server thread's writes.
 */
package com.briradex.pla4.cricket.ManageEvent.MatchCard;

import com.briradex.pla4.cricket.ManageEvent.MatchCard.scoring.AwardsFragment;
import com.briradex.pla4.cricket.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.briradex.pla4.cricket.ManageEvent.MatchCard.MatchDecideTest.openHub;
import static com.briradex.pla4.cricket.TestSupport.post;
import static com.briradex.pla4.cricket.TestSupport.tap;
import static com.briradex.pla4.cricket.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;

/** Match awards of a completed match are saved (update_match_awards). */
@RunWith(RobolectricTestRunner.class)
public class AwardsTest {

    @Test
    public void awardsOfACompletedMatchAreSaved() throws Exception {
        MatchFixture f = new MatchFixture();
        // This award names a player and is put second, after a Winner award whose player name is
        // empty. The final assertion therefore reads index 1 and expects this player's name to
        // come back intact.
        JSONObject mom = new JSONObject().put("winner_spot", "Man of the match").put("alias_title", "Man of the match")
                .put("winner_reward", "Cup").put("player_data", new JSONObject().put("player_name", "Lions 1").put("player_id", "L1"));
        JSONArray awards = new JSONArray().put(new JSONObject().put("winner_spot", "Winner").put("alias_title", "Winner")
                .put("winner_reward", "Cup").put("player_data", new JSONObject().put("player_name", ""))).put(mom);
        f.match.put("status", "COMPLETED").put("winnerofmatch_id", "1").put("looserofmatch_id", "2").put("awards", awards);
        // The server's reply replaces the fixture's match, so later steps use the stored copy,
        // including the _id it was given.
        f.match = post("match", f.match).getJSONObject("data").getJSONObject("match");
        final MatchCardActivity activity = openHub(f);
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.match_container, new AwardsFragment()).commitNow();
        tap(activity.findViewById(R.id.done));

        final String id = f.match.getString("_id");
        // Saving runs asynchronously, so the award_status flag is polled instead of being read
        // once after the tap.
        waitUntil(() -> {
            synchronized (f.server.store()) {
                return "COMPLETED".equals(f.server.store().matches.get(id).optString("award_status"));
            }
        });
        synchronized (f.server.store()) {
            JSONObject saved = f.server.store().matches.get(id).getJSONArray("awards").getJSONObject(1);
            assertEquals("Lions 1", saved.getJSONObject("player_data").getString("player_name"));
        }
    }
}
