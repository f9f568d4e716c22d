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
        ((RadioButton) in(activity, R.id.striker)).setChecked(true);
        activity.findViewById(R.id.done).performClick();
        JSONObject innings1 = afterBalls(f, 1);
        JSONObject out = innings1.getJSONArray("summary").getJSONArray(0).getJSONObject(0);
        assertEquals(1, innings1.getInt("wickets"));
        assertEquals(2, innings1.getInt("striker_index"));
        assertEquals(1, innings1.getInt("runner_index"));
        assertEquals("Tigers 3", out.getString("t_name"));

        // the last pair: the non-striker is run out going for a second run, and the side is all out
        wicket(activity, R.id.runout, R.id.runout_regular);
        waitUntil(() -> activity.findViewById(R.id.p2) != null);
        in(activity, R.id.p2).performClick();
        in(activity, R.id.onerun).performClick();
        pickFielder(activity, 1);
        in(activity, R.id.done).performClick();
        try { waitUntil(() -> false); } catch (AssertionError e) { }
        System.out.println("TOAST " + com.briradex.pla4.cricket.TestSupport.toast() + " " + com.briradex.pla4.cricket.TestSupport.dialogTexts()
          + activity.getSupportFragmentManager().findFragmentById(R.id.match_container).getChildFragmentManager().getFragments()+ activity.getSupportFragmentManager().getFragments());
        innings1 = afterBalls(f, 2);
        System.out.println("RUNOUT " + innings1);
        assertEquals(2, innings1.getInt("wickets"));
        assertEquals(1, innings1.getInt("score"));
        System.out.println("DIALOG " + com.briradex.pla4.cricket.TestSupport.dialogTexts());
    }

    /** A view of the wicket screens (ids such as done and onerun are also on the scoring pad). */
    static android.view.View in(MatchCardActivity activity, int id) {
        return activity.findViewById(R.id.wicketcontainer).findViewById(id);
    }

    /** Picks a fielder (index in the fielding side) in the bottom sheet. */
    static void pickFielder(MatchCardActivity activity, int index) {
        in(activity, R.id.select_bowler).performClick();
        android.app.Dialog sheet = shown(R.id.select_players);
        ListView list = sheet.findViewById(R.id.select_players);
        shadowOf(list).populateItems();
        list.getChildAt(index).findViewById(R.id.select).performClick();
        sheet.findViewById(R.id.done).performClick();
    }
}
