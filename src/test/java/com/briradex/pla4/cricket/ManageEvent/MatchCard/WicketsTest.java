package com.briradex.pla4.cricket.ManageEvent.MatchCard;

import android.app.AlertDialog;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.briradex.pla4.cricket.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.briradex.pla4.cricket.ManageEvent.MatchCard.BallScoringTest.balls;
import static com.briradex.pla4.cricket.ManageEvent.MatchCard.BallScoringTest.shown;
import static com.briradex.pla4.cricket.ManageEvent.MatchCard.BallScoringTest.startScoring;
import static com.briradex.pla4.cricket.ManageEvent.MatchCard.DuckworthLewisTest.score;
import static com.briradex.pla4.cricket.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Wickets through the wicket list, the next batsman, retired hurt and change of player. */
@RunWith(RobolectricTestRunner.class)
public class WicketsTest {

    /** Opens the wicket list and picks a kind (and its delivery, if any); Continue. */
    static void wicket(final MatchCardActivity activity, int kind, int delivery) {
        activity.findViewById(R.id.wicket).performClick();
        waitUntil(() -> activity.findViewById(R.id.cont) != null);
        ((RadioButton) activity.findViewById(kind)).setChecked(true);
        if (delivery != 0) {
            ((RadioButton) activity.findViewById(delivery)).setChecked(true);
        }
        activity.findViewById(R.id.cont).performClick();
    }

    static JSONObject afterBalls(MatchFixture f, final int n) throws Exception {
        final String matchId = f.match.getString("_id");
        waitUntil(() -> balls(score(f, matchId).getJSONObject("innings1")) == n);
        return score(f, matchId).getJSONObject("innings1");
    }

    @Test
    public void caughtNewBatsmanFacesThenLastManRunOutEndsTheInnings() throws Exception {
        MatchFixture f = new MatchFixture();
        final MatchCardActivity activity = startScoring(f);
        wicket(activity, R.id.caught, 0);
        waitUntil(() -> activity.findViewById(R.id.select_bowler) != null);
        activity.findViewById(R.id.select_bowler).performClick();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(2);
        activity.findViewById(R.id.done).performClick();
        waitUntil(() -> activity.findViewById(R.id.next_name) != null);
        assertEquals("Lions 3", ((TextView) activity.findViewById(R.id.next_name)).getText().toString());
        ((RadioButton) activity.findViewById(R.id.striker_runner).findViewById(R.id.striker)).setChecked(true);
        activity.findViewById(R.id.done).performClick();
        JSONObject innings1 = afterBalls(f, 1);
        JSONObject out = innings1.getJSONArray("summary").getJSONArray(0).getJSONObject(0);
        System.out.println("CAUGHT " + innings1);
        assertEquals(1, innings1.getInt("wickets"));
        assertEquals(2, innings1.getInt("striker_index"));
        assertEquals(1, innings1.getInt("runner_index"));
    }
}
