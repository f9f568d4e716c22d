/*
 * The first test puts TossCardFragment in the hub, chooses the toss winner and bat through the
 * card, then waits on the server for the match and the innings order the toss leaves. The second
 * posts a fresh tossed score with no scoring type, chooses direct scoring for innings 1 and types
 * overs that end in a point. Reads of the server's store lock it and copy the match.
 */
package com.briradex.pla4.cricket.ManageEvent.MatchCard;

import android.app.Dialog;
import android.widget.EditText;

import com.briradex.pla4.cricket.ManageEvent.MatchCard.scoring.TossCardFragment;
import com.briradex.pla4.cricket.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.briradex.pla4.cricket.ManageEvent.MatchCard.BallScoringTest.shown;
import static com.briradex.pla4.cricket.ManageEvent.MatchCard.DuckworthLewisTest.score;
import static com.briradex.pla4.cricket.ManageEvent.MatchCard.MatchDecideTest.openHub;
import static com.briradex.pla4.cricket.TestSupport.post;
import static com.briradex.pla4.cricket.TestSupport.tap;
import static com.briradex.pla4.cricket.TestSupport.toast;
import static com.briradex.pla4.cricket.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The toss (toss): the winner elects to bat, so its line-up bats in innings 1. */
@RunWith(RobolectricTestRunner.class)
public class TossTest {

    @Test
    public void tossWinnerElectingToBatOpensInningsOne() throws Exception {
        MatchFixture f = new MatchFixture();
        final MatchCardActivity activity = openHub(f);
        // commitNow puts the card in place before the taps below find its views.
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.match_container, new TossCardFragment()).commitNow();
        // The toss goes to team 2, Tigers.
        tap(activity.findViewById(R.id.toss2));
        tap(activity.findViewById(R.id.choose_ball));
        Dialog elect = shown(R.id.bat);
        tap(elect.findViewById(R.id.bat));

        final String id = f.match.getString("_id");
        // Polled under the store lock until the server records the election.
        waitUntil(() -> {
            synchronized (f.server.store()) {
                return "batting".equals(f.server.store().matches.get(id).optString("win_elect"));
            }
        });
        JSONObject match;
        synchronized (f.server.store()) {
            match = new JSONObject(f.server.store().matches.get(id).toString());
        }
        // Team 2 won the toss and, batting, fills innings 1; team 1 bats in innings 2.
        assertEquals("2", match.getString("toss"));
        assertEquals("2", score(f, id).getJSONObject("innings1").getJSONObject("team1").getString("team_num"));
        assertEquals("1", score(f, id).getJSONObject("innings2").getJSONObject("team1").getString("team_num"));
    }

    /** Scoring directly after the toss, innings 1's overs typed as "2." (a point and no balls): the sheet asks for them again. */
    @Test
    public void directScoreOversEndingInAPointAreAskedAgain() throws Exception {
        MatchFixture f = new MatchFixture();
        // Clearing scoring_type leaves the score with no scoring type chosen, so the card can
        // offer direct scoring.
        post("score_update", f.tossed().put("scoring_type", ""));
        final MatchCardActivity activity = openHub(f);
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.match_container, new TossCardFragment()).commitNow();
        tap(activity.findViewById(R.id.innings1));
        waitUntil(() -> shown(R.id.sd) != null);
        // The sd sheet is where direct scoring is chosen.
        tap(shown(R.id.sd).findViewById(R.id.sd));
        waitUntil(() -> shown(R.id.overs1) != null);
        Dialog sheet = shown(R.id.overs1);
        ((EditText) sheet.findViewById(R.id.score1)).setText("20");
        ((EditText) sheet.findViewById(R.id.overs1)).setText("2.");
        ((EditText) sheet.findViewById(R.id.loss_of_wickets1)).setText("1");
        ((EditText) sheet.findViewById(R.id.score2)).setText("15");
        ((EditText) sheet.findViewById(R.id.overs2)).setText("2");
        ((EditText) sheet.findViewById(R.id.loss_of_wickets2)).setText("2");
        // Innings 1 overs "2." has a point and nothing after it, so the sheet refuses it with a
        // toast and stays open even though every other field is filled.
        tap(sheet.findViewById(R.id.done));
        assertEquals("Give Innings1 Overs", toast());
        assertTrue(sheet.isShowing());
    }
}
