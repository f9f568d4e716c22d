/*
 * The single test scores a ball while offline, checks that the update waits in the device's queue
 * and not on the server, then goes back online and reopens the card. The pending queue lives in
 * the innings store of a new CricketRepository and is read back as a JSON array.
 */
package com.briradex.pla4.cricket.ManageEvent.MatchCard;

import com.briradex.pla4.cricket.ManageEvent.MatchCard.manage.MatchTabsFragment;
import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.data.CricketRepository;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.briradex.pla4.cricket.ManageEvent.MatchCard.BallScoringTest.balls;
import static com.briradex.pla4.cricket.ManageEvent.MatchCard.BallScoringTest.startScoring;
import static com.briradex.pla4.cricket.ManageEvent.MatchCard.DuckworthLewisTest.score;
import static com.briradex.pla4.cricket.ManageEvent.MatchCard.MatchDecideTest.current;
import static com.briradex.pla4.cricket.TestSupport.tap;
import static com.briradex.pla4.cricket.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;

/** A ball scored without a connection is queued on the device and sent when the match reopens. */
@RunWith(RobolectricTestRunner.class)
public class OfflineScoringTest {

    @Test
    public void ballScoredOfflineIsSentWhenTheMatchReopens() throws Exception {
        MatchFixture f = new MatchFixture();
        MatchCardActivity activity = startScoring(f);
        // Cut off after scoring starts, so only the tapped ball is made without a network.
        MatchFixture.online(false);
        tap(activity.findViewById(R.id.fourruns));
        // Exactly one queued update, for the one four.
        waitUntil(() -> new JSONArray(new CricketRepository().getInningsStore().getPendingUpdatesJson()).length() == 1);
        final String matchId = f.match.getString("_id");
        // The server has no ball in innings 1 yet.
        assertEquals(0, balls(score(f, matchId).getJSONObject("innings1")));

        MatchFixture.online(true);
        // Reopening the card with the network back is what the test expects to send the queue:
        // innings 1 then has 4 runs and the queue is empty.
        final MatchCardActivity reopened = f.open();
        waitUntil(() -> current(reopened) instanceof MatchTabsFragment);
        assertEquals(4, score(f, matchId).getJSONObject("innings1").getInt("score"));
        assertEquals(0, new JSONArray(new CricketRepository().getInningsStore().getPendingUpdatesJson()).length());
    }
}
