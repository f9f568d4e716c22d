package com.briradex.pla4.cricket.ManageEvent.MatchCard;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.briradex.pla4.cricket.ManageEvent.EventManagement;
import com.briradex.pla4.cricket.ManageEvent.MatchCard.duckworth.MatchDecideFragment;
import com.briradex.pla4.cricket.ManageEvent.MatchCard.manage.MatchManageFragment;
import com.briradex.pla4.cricket.ManageEvent.MatchCard.manage.MatchTabsFragment;
import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.TestSupport;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.briradex.pla4.cricket.TestSupport.tap;
import static com.briradex.pla4.cricket.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Deciding a match without scoring it: walkover, no result, change of overs. */
@RunWith(RobolectricTestRunner.class)
public class MatchDecideTest {

    static Fragment current(MatchCardActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.match_container);
    }

    /** Opens the match card and waits for the hub (the match is loaded into the device). */
    static MatchCardActivity openHub(MatchFixture f) throws Exception {
        final MatchCardActivity activity = f.open();
        waitUntil(() -> current(activity) instanceof MatchTabsFragment);
        return activity;
    }

    @Test
    public void walkoverGivesTheEventsFixtureToTheChosenTeam() throws Exception {
        MatchFixture f = new MatchFixture("2", true); // the event's own fixture, never scored, opened from the organiser's match list
        MatchCardActivity activity = decide(fromList(f));
        tap(activity.findViewById(R.id.walkover));
        Dialog dialog = ShadowDialog.getLatestDialog();
        tap(dialog.findViewById(R.id.team2));
        tap(dialog.findViewById(R.id.ok));
        final String id = f.match.getString("_id");
        waitUntil(() -> {
            synchronized (f.server.store()) {
                return "WALKOVER".equals(f.server.store().matches.get(id).optString("status"));
            }
        });
        JSONObject stored;
        synchronized (f.server.store()) {
            stored = f.server.store().matches.get(id);
        }
        assertEquals("2", stored.getString("winnerofmatch_id"));
        assertEquals("1", stored.getString("looserofmatch_id"));
        // The hub opened again binds the stored score (the default one under the walkover's): 0/0, the cup on team 2,
        // no chase.
        MatchCardActivity again = openHub(f);
        waitUntil(() -> "0/0".equals(((TextView) again.findViewById(R.id.score1)).getText().toString()));
        assertEquals(View.VISIBLE, again.findViewById(R.id.img1).getVisibility());
        assertEquals(View.GONE, again.findViewById(R.id.showoff).getVisibility());
    }

    /**
     * The organiser's match list (EventManagement reopened with "matchlist" once the event is on the device) with the
     * fixture's row tapped: the match card it starts (without match_id), once it shows its hub.
     */
    static MatchCardActivity fromList(MatchFixture f) throws Exception {
        TestSupport.start(EventManagement.class, "id", f.eventId, "where", "org", "fromwhere", "org", "tab", "info");
        EventManagement list = TestSupport.start(EventManagement.class, "id", f.eventId, "where", "org", "fromwhere", "org",
                "tab", "info", "wheretogo", "matchlist");
        waitUntil(() -> list.findViewById(R.id.matches) != null);
        RecyclerView rows = list.findViewById(R.id.matches);
        waitUntil(() -> rows.getChildCount() > 0);
        tap(rows.getChildAt(rows.getChildCount() - 1)); // the round's one match
        MatchCardActivity activity = Robolectric.buildActivity(MatchCardActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        waitUntil(() -> current(activity) instanceof MatchTabsFragment);
        return activity;
    }

    /** The decide screen of the fixture's match (once the manage screen's progress, and any post of the match, ends). */
    static MatchCardActivity decide(MatchFixture f) throws Exception {
        return decide(openHub(f));
    }

    static MatchCardActivity decide(MatchCardActivity activity) throws Exception {
        tap(activity.findViewById(R.id.match));
        waitUntil(() -> current(activity) instanceof MatchManageFragment && !ShadowDialog.getLatestDialog().isShowing());
        tap(activity.findViewById(R.id.decide_match));
        waitUntil(() -> current(activity) instanceof MatchDecideFragment);
        return activity;
    }

    /** No result, confirmed on the decide screen, once the match is stored COMPLETED; the match id. */
    private static String declareNoResult(MatchFixture f, MatchCardActivity activity) throws Exception {
        tap(activity.findViewById(R.id.no_result));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.confirm));
        final String id = f.match.getString("_id");
        waitUntil(() -> {
            synchronized (f.server.store()) {
                return "COMPLETED".equals(f.server.store().matches.get(id).optString("status"));
            }
        });
        return id;
    }

    @Test
    public void noResultCompletesTheMatchWithoutAWinner() throws Exception {
        MatchFixture f = new MatchFixture();
        final MatchCardActivity activity = decide(f);
        final String id = declareNoResult(f, activity);
        // the hub it returns to binds the score the decision built
        waitUntil(() -> current(activity) instanceof MatchTabsFragment
                && "0/0".equals(((TextView) activity.findViewById(R.id.score1)).getText().toString()));
        assertEquals("NO RESULT", DuckworthLewisTest.score(f, id).getString("scoring_status"));
        synchronized (f.server.store()) {
            assertEquals("", f.server.store().matches.get(id).getString("winnerofmatch_id"));
        }
    }

    /** No result once the match is under way keeps the innings scored so far (guards the MatchDecideFragment mend). */
    @Test
    public void noResultAfterScoringKeepsTheScoredInnings() throws Exception {
        MatchFixture f = new MatchFixture("20");
        f.score(150, 4, "20", 60, 2, "10", 0);
        final MatchCardActivity activity = decide(f);
        final String id = declareNoResult(f, activity);
        JSONObject score = DuckworthLewisTest.score(f, id);
        assertEquals("NO RESULT", score.getString("scoring_status"));
        assertEquals(150, score.getJSONObject("innings1").getInt("score"));
        assertEquals(60, score.getJSONObject("innings2").getInt("score"));
    }

    // The card reads the never-scored match's default score, so the overs go to its innings, as they do once scoring exists.
    @Test
    public void oversChangedBeforeScoringAreStoredOnTheMatchsScore() throws Exception {
        MatchFixture f = new MatchFixture();
        final MatchCardActivity activity = decide(f);
        tap(activity.findViewById(R.id.change_overs));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.innings1_lost_overs)).setText("5");
        tap(dialog.findViewById(R.id.confirm));
        waitUntil(() -> current(activity) instanceof MatchManageFragment);
        JSONObject score = DuckworthLewisTest.score(f, f.match.getString("_id"));
        assertEquals(5, score.getJSONObject("innings1").getInt("innings_overs"));
        assertEquals(5, score.getJSONObject("innings2").getInt("innings_overs"));
    }
}
