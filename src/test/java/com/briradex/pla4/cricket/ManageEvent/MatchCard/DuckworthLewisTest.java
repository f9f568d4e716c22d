/*
 * Runs the Duckworth-Lewis screens and compares their figures with targets worked out in the tests
 * from the same resource table. The table is a flat list indexed by overs × 10 + wickets, so
 * p.get(152) is 15 overs with 2 down. suspendChase puts the D/L fragment into the hub, suspends
 * innings 2, waits for the server's duck_worth flag and taps resume, leaving the resume-or-close
 * dialog to the test. score returns a copy of the stored score for a match, and other test classes
 * share it.
 */
package com.briradex.pla4.cricket.ManageEvent.MatchCard;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.briradex.pla4.cricket.ManageEvent.MatchCard.duckworth.DuckworthLouisFragment;
import com.briradex.pla4.cricket.ManageEvent.MatchCard.duckworth.DuckworthResumeFragment;
import com.briradex.pla4.cricket.ManageEvent.MatchCard.manage.MatchManageFragment;
import com.briradex.pla4.cricket.ManageEvent.MatchCard.tables.DuckworthLewisTable;
import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.TestSupport;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static com.briradex.pla4.cricket.ManageEvent.MatchCard.MatchDecideTest.current;
import static com.briradex.pla4.cricket.ManageEvent.MatchCard.MatchDecideTest.openHub;
import static com.briradex.pla4.cricket.TestSupport.tap;
import static com.briradex.pla4.cricket.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;

/** Duckworth-Lewis: the chase is suspended, resumed with overs lost, and gets a revised target. */
@RunWith(RobolectricTestRunner.class)
public class DuckworthLewisTest {

    @Test
    public void suspendedChaseResumesWithTheRevisedTarget() throws Exception {
        MatchFixture f = new MatchFixture("20");
        f.score(150, 4, "20", 60, 2, "10", 0);
        final MatchCardActivity activity = suspendChase(f);
        final String matchId = f.match.getString("_id");
        Dialog dialog = ShadowDialog.getLatestDialog();
        tap(dialog.findViewById(R.id.resume));
        tap(dialog.findViewById(R.id.accept));
        waitUntil(() -> current(activity) instanceof DuckworthResumeFragment);

        ((EditText) activity.findViewById(R.id.lost_overs)).setText("5");
        tap(activity.findViewById(R.id.apply));
        tap(activity.findViewById(R.id.accept));
        waitUntil(() -> current(activity) instanceof MatchManageFragment);

        // 10 overs were left with 2 down; 5 of them are lost. The 150 to chase is scaled by the
        // resources the chase keeps out of those of its revised 15 overs.
        List<Double> p = new DuckworthLewisTable().getValues();
        double full = p.get(15 * 10 + 2);
        // The resources kept are those of the revised 15-over chase less the 5 overs lost out of
        // the 10 left. The cast truncates after the 1 is added, and the stored new_target is one
        // below that figure.
        int revised = (int) (1 + 150 * ((full - (p.get(10 * 10 + 2) - p.get(5 * 10 + 2))) / full));
        JSONObject innings2 = score(f, matchId).getJSONObject("innings2");
        assertEquals(revised - 1, innings2.getInt("new_target"));
        assertEquals(15, innings2.getInt("innings_overs"));
        assertEquals("resumed", innings2.getString("duck_worth"));
    }

    @Test
    public void chaseClosedAfterRainIsJudgedOnTheOversItLost() throws Exception {
        MatchFixture f = new MatchFixture("20");
        f.score(150, 4, "20", 60, 2, "10", 0);
        final MatchCardActivity activity = suspendChase(f);
        Dialog dialog = ShadowDialog.getLatestDialog();
        tap(dialog.findViewById(R.id.close));
        tap(dialog.findViewById(R.id.accept));

        // The 10 overs left with 2 down are lost: the 150 to chase is scaled by the resources kept.
        List<Double> p = new DuckworthLewisTable().getValues();
        // Index 202 is 20 overs with 2 down and 102 is 10 overs with 2 down, so the share kept is
        // (P202 − P102) / P202.
        int target = (int) (1 + 150 * ((p.get(202) - p.get(102)) / p.get(202)));
        Dialog declare = ShadowDialog.getLatestDialog();
        // The declare dialog shows the margin from the 60 scored; the chase is lost when the
        // target is above 60.
        assertEquals(String.valueOf(Math.abs(target - 60)), ((TextView) declare.findViewById(R.id.win_runs)).getText().toString());
        assertEquals(target > 60 ? "LOST" : "WON", ((TextView) declare.findViewById(R.id.win_text)).getText().toString());
    }

    @Test
    public void chaseResumedWithMoreOversLostThanLeftClosesWithATarget() throws Exception {
        MatchFixture f = new MatchFixture("20");
        f.score(150, 4, "20", 60, 2, "12", 0);
        final MatchCardActivity activity = suspendChase(f);
        Dialog dialog = ShadowDialog.getLatestDialog();
        tap(dialog.findViewById(R.id.resume));
        tap(dialog.findViewById(R.id.accept));
        waitUntil(() -> current(activity) instanceof DuckworthResumeFragment);

        // 10 of the 20 overs lost after 12 were bowled: the scorer closes innings 2.
        ((EditText) activity.findViewById(R.id.lost_overs)).setText("10");
        tap(activity.findViewById(R.id.apply));
        // Losing more overs than are left asks for confirmation, and its positive button closes
        // innings 2.
        tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        List<Double> p = new DuckworthLewisTable().getValues();
        // Index 102 is 10 overs with 2 down and 82 is 8 overs with 2 down.
        int target = (int) (1 + 150 * ((p.get(102) - p.get(82)) / p.get(102)));
        // The declare dialog is built after the confirmation, so the latest dialog is polled until
        // it holds win_runs.
        waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.win_runs) != null);
        Dialog declare = ShadowDialog.getLatestDialog();
        assertEquals(String.valueOf(Math.abs(target - 60)), ((TextView) declare.findViewById(R.id.win_runs)).getText().toString());
    }

    /** Innings 1 closed early (guards the DuckworthLouisFragment mend): the overs it lost count for the chase. */
    @Test
    public void firstInningsClosedEarlyGivesTheChaseItsRevisedTarget() throws Exception {
        MatchFixture f = new MatchFixture("20");
        JSONObject s = f.scoreOf(100, 3, "12", 0, 0, "0", 0, "notcompleted");
        // Innings 1 is marked not completed and innings 2 not started, so the suspend and resume
        // act on the first innings.
        s.getJSONObject("innings1").put("status", "notcompleted");
        s.getJSONObject("innings2").put("started", "not started");
        TestSupport.post("score_update", s);
        final MatchCardActivity activity = openHub(f);
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.match_container, new DuckworthLouisFragment()).commitNow();

        tap(activity.findViewById(R.id.innings1_suspend));
        final String matchId = f.match.getString("_id");
        waitUntil(() -> score(f, matchId).getJSONObject("innings1").getString("duck_worth").equals("yes"));
        tap(activity.findViewById(R.id.innings1_resume));
        Dialog dialog = ShadowDialog.getLatestDialog();
        tap(dialog.findViewById(R.id.close));
        tap(dialog.findViewById(R.id.accept));
        waitUntil(() -> score(f, matchId).getJSONObject("innings1").getString("status").equals("completed"));

        // 12 of 20 overs bowled with 3 down: the 8 overs left are the resources innings 1 lost.
        List<Double> p = new DuckworthLewisTable().getValues();
        int target = 100 + (int) (235 * ((p.get(12 * 10) - (p.get(20 * 10 + 3) - p.get(8 * 10 + 3))) / 100)) + 1;
        // The stored new_target is one below the target worked out here.
        assertEquals(target - 1, score(f, matchId).getJSONObject("innings2").getInt("new_target"));
    }

    @Test
    public void resourceTableFallsWithOversAndWickets() {
        List<Double> p = new DuckworthLewisTable().getValues();
        // 50 overs with none down is the full 100.0; 20 overs with none down is 56.6.
        assertEquals(100.0, p.get(500), 0);
        assertEquals(56.6, p.get(200), 0);
        for (int overs = 1; overs <= 50; overs++) {
            for (int wickets = 0; wickets < 10; wickets++) {
                double left = p.get(overs * 10 + wickets);
                // For each wicket count, adding an over must not lower resources; for each over
                // count, losing another wicket must not raise them.
                if (left < p.get((overs - 1) * 10 + wickets) || (wickets > 0 && left > p.get(overs * 10 + wickets - 1))) {
                    throw new AssertionError("resources rise at " + overs + " overs, " + wickets + " wickets");
                }
            }
        }
    }

    /** Opens the D/L screen on the hub, suspends the chase and taps its resume: the resume-or-close dialog shows. */
    private static MatchCardActivity suspendChase(MatchFixture f) throws Exception {
        final MatchCardActivity activity = openHub(f);
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.match_container, new DuckworthLouisFragment()).commitNow();
        tap(activity.findViewById(R.id.innings2_suspend));
        final String matchId = f.match.getString("_id");
        // Resume is tapped only after the server holds the suspension flag.
        waitUntil(() -> score(f, matchId).getJSONObject("innings2").getString("duck_worth").equals("yes"));
        tap(activity.findViewById(R.id.innings2_resume));
        return activity;
    }

    static JSONObject score(MatchFixture f, String matchId) throws Exception {
        synchronized (f.server.store()) {
            // Scores are matched by their match_id field instead of by key. The match is copied
            // through its JSON text while the lock is held, so callers can read the copy outside
            // the lock.
            for (JSONObject s : f.server.store().collection("scores").values()) {
                if (s.optString("match_id").equals(matchId)) {
                    return new JSONObject(s.toString());
                }
            }
        }
        // Reached only when no score in the store has this match_id.
        throw new AssertionError("no score");
    }
}
