/*
 * Robolectric tests that drive a match card through completion and then read the in-memory server
 * store to check what was kept. complete() stores a finished score naming Lions the winner, opens
 * the hub, walks Match, then Complete match, checks the completion screen and skips it. Each test
 * then checks either the stored match and event or the dialog that leads the organiser on to
 * complete the event. finalAfterStageOneWalkover() builds a two-stage fixture, decides stage one
 * by walkover and points f.match at the final the server seeds. Every read of the store happens
 * under the store's lock.
 */
package com.briradex.pla4.cricket.ManageEvent.MatchCard;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.briradex.pla4.cricket.ManageEvent.EventManagement;
import com.briradex.pla4.cricket.ManageEvent.MatchCard.manage.MatchManageFragment;
import com.briradex.pla4.cricket.ManageEvent.MatchCard.manage.MatchTabsFragment;
import com.briradex.pla4.cricket.ManageEvent.MatchCard.scoring.MatchCompleteFragment;
import com.briradex.pla4.cricket.ManageEvent.info.MatchesFragment;
import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.TestSupport;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.briradex.pla4.cricket.ManageEvent.MatchCard.BallScoringTest.shown;
import static com.briradex.pla4.cricket.ManageEvent.MatchCard.MatchDecideTest.current;
import static com.briradex.pla4.cricket.ManageEvent.MatchCard.MatchDecideTest.openHub;
import static com.briradex.pla4.cricket.TestSupport.post;
import static com.briradex.pla4.cricket.TestSupport.dialogTexts;
import static com.briradex.pla4.cricket.TestSupport.tap;
import static com.briradex.pla4.cricket.TestSupport.texts;
import static com.briradex.pla4.cricket.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A scored match is completed (match_complete): the server takes its result, the event counts it; the event's last
 * match leads the organiser on to completing the event.
 */
@RunWith(RobolectricTestRunner.class)
public class MatchCompleteTest {

    /** Completes the fixture's match (Lions beat Tigers) from the manage screen. */
    static MatchCardActivity complete(MatchFixture f) throws Exception {
        // Builds a completed score and adds the result the completion screen shows: Lions (id 1)
        // beat Tigers (id 2).
        JSONObject score = f.scoreOf(20, 1, "2", 15, 3, "2", 0, "completed")
                .put("winnerofmatch_id", "1").put("winnerofmatch", "Lions").put("looserofmatch_id", "2").put("looserofmatch", "Tigers");
        // The score is stored first. The match is then posted as LIVE, and f.match is replaced by
        // the server's reply, so later reads of f.match such as its _id come from the server.
        post("score_update", score);
        f.match = post("match", f.match.put("status", "LIVE")).getJSONObject("data").getJSONObject("match");
        final MatchCardActivity activity = openHub(f);
        tap(activity.findViewById(R.id.match));
        waitUntil(() -> current(activity) instanceof MatchManageFragment);
        // The completion screen must list both teams and its COMPLETE MATCH action before it is
        // skipped.
        tap(activity.findViewById(R.id.complete_match));
        waitUntil(() -> current(activity) instanceof MatchCompleteFragment);
        assertTrue(texts(activity.findViewById(R.id.match_container)).containsAll(Arrays.asList("Lions", "Tigers", "COMPLETE MATCH")));
        // Callers wait for what follows the skip: either the hub again or the dialog asking to
        // complete the event.
        tap(activity.findViewById(R.id.skip));
        return activity;
    }

    @Test
    public void completedMatchTakesItsResult() throws Exception {
        MatchFixture f = new MatchFixture();
        // a second match of the event is still to be played
        JSONObject second = new JSONObject(f.match.toString()).put("matchwisenum", "2");
        second.remove("_id");
        post("match", second);
        final MatchCardActivity activity = complete(f);
        waitUntil(() -> current(activity) instanceof MatchTabsFragment);

        final String id = f.match.getString("_id");
        JSONObject match;
        JSONObject event;
        // Both records are copied through toString while the lock is held, so the assertions read
        // a snapshot of the store.
        synchronized (f.server.store()) {
            match = new JSONObject(f.server.store().matches.get(id).toString());
            event = new JSONObject(f.server.store().events.get(f.eventId).toString());
        }
        assertEquals("COMPLETED", match.getString("status"));
        assertEquals("1", match.getString("winnerofmatch_id"));
        // Sums the won count over the event's teams; exactly one win must be recorded, for example
        // Lions 1 plus Tigers 0 gives 1.
        int won = 0;
        for (int i = 0; i < event.getJSONArray("teams").length(); i++) {
            won += event.getJSONArray("teams").getJSONObject(i).optInt("won");
        }
        assertEquals(1, won);
    }

    @Test
    public void completingTheLastMatchLeadsToEventCompletion() throws Exception {
        MatchFixture f = new MatchFixture();
        // the event's schedule made one match; the fixture's match is the event's second and last one
        f.match = post("match", f.match.put("matchwisenum", "2")).getJSONObject("data").getJSONObject("match");
        final MatchCardActivity activity = complete(f);
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(dialogTexts().contains("All the Matches have been Completed.Please Complete Event."));
        tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        // Confirming the dialog finishes the card and starts EventManagement with wheretogo set to
        // EventComplete.
        waitUntil(activity::isFinishing);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(EventManagement.class.getName(), next.getComponent().getClassName());
        assertEquals("EventComplete", next.getStringExtra("wheretogo"));
    }

    // Two stages: Lions win stage one by walkover; the server seeds the final (match 2, the event's last), whose chase
    // Tigers win. The organiser is led on to complete the event and completes it from the manage screen: the server
    // has named the winner, which the screen shows and the event keeps.
    @Test
    public void scoredFinalCompletesTheEventWithItsWinner() throws Exception {
        MatchFixture f = finalAfterStageOneWalkover();
        final MatchCardActivity activity = ChaseTest.chase(f);
        // In the final's chase, one three-run ball is scored before the innings is finished; the
        // test then waits for the result view's button to read CONTINUE.
        ChaseTest.ball(activity, f, "innings2", R.id.threeruns, 1);
        ChaseTest.finish(activity, f);
        waitUntil(() -> shown(R.id.yes) != null && "CONTINUE".equals(((TextView) shown(R.id.yes).findViewById(R.id.yes)).getText().toString()));
        tap(shown(R.id.yes).findViewById(R.id.yes));
        waitUntil(() -> current(activity) instanceof MatchCompleteFragment);
        tap(activity.findViewById(R.id.skip));
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(dialogTexts().contains("All the Matches have been Completed.Please Complete Event."));

        // The event screen is opened on its info tab, and the Matches fragment is put in with
        // commitNow, so that the Complete event button exists at once.
        EventManagement manage = TestSupport.start(EventManagement.class, "id", f.eventId, "where", "org", "fromwhere", "org", "tab", "info");
        waitUntil(() -> manage.getSupportFragmentManager().findFragmentById(R.id.manage_container) != null);
        manage.getSupportFragmentManager().beginTransaction().replace(R.id.manage_container, new MatchesFragment()).commitNow();
        tap(manage.findViewById(R.id.complete_event));
        waitUntil(() -> manage.findViewById(R.id.team1_name) != null);
        // The event completion screen shows the server's named winner, Tigers, in its first team
        // slot.
        assertEquals("Tigers", ((TextView) manage.findViewById(R.id.team1_name)).getText().toString());
        tap(manage.findViewById(R.id.skip));
        // The store is polled until the event is marked COMPLETED, and the kept winner is then
        // checked.
        waitUntil(() -> "COMPLETED".equals(event(f).getString("completed_status")));
        assertEquals("Tigers", event(f).getString("winnerofevent_name"));
    }

    // The event's last match is given by walkover; the organiser's Complete event on the Matches tab opens the completion.
    @Test
    public void walkoverFinalLetsTheEventComplete() throws Exception {
        MatchFixture f = finalAfterStageOneWalkover();
        walkover(MatchDecideTest.decide(f));
        // After a walkover final, the closing dialog asks to continue to the event awards rather
        // than to complete the event.
        waitUntil(() -> dialogTexts().contains("All the Matches have been Completed.Please Continue To Event Awards."));
        EventManagement manage = TestSupport.start(EventManagement.class, "id", f.eventId, "where", "org", "fromwhere", "org", "tab", "info");
        waitUntil(() -> manage.findViewById(R.id.bottom_navigation) != null);
        // Here the Matches tab is reached through the bottom navigation instead of replacing the
        // fragment by hand.
        tap(manage.findViewById(R.id.bottom_navigation).findViewById(R.id.matches));
        waitUntil(() -> manage.findViewById(R.id.complete_event) != null);
        tap(manage.findViewById(R.id.complete_event));
        // The fully qualified name is needed because the imported MatchCompleteFragment is the
        // scoring one, a different class.
        waitUntil(() -> manage.getSupportFragmentManager().findFragmentById(R.id.manage_container)
                instanceof com.briradex.pla4.cricket.ManageEvent.MatchCompleteFragment);
    }

    /** Gives the match on the decide screen to Lions by walkover. */
    /** A two-stage event whose stage-one match Lions win by walkover, opened on the final the server seeds. */
    private static MatchFixture finalAfterStageOneWalkover() throws Exception {
        MatchFixture f = new MatchFixture("1", true);
        walkover(MatchDecideTest.decide(f));
        // Polls until the server's second event match (index 1) has Lions, stage one's winner, as
        // team 1.
        waitUntil(() -> "Lions".equals(f.eventMatch(1).getString("team1name")));
        f.match = f.eventMatch(1);
        return f;
    }

    /**
     * Chooses team 1 in the walkover dialog and confirms; each tap looks up the latest dialog
     * again.
     */
    private static void walkover(MatchCardActivity card) {
        tap(card.findViewById(R.id.walkover));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.team1));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.ok));
    }

    /**
     * Returns a copy of the stored event's basicdata, taken under the store's lock.
     */
    private static JSONObject event(MatchFixture f) throws Exception {
        synchronized (f.server.store()) {
            return new JSONObject(f.server.store().events.get(f.eventId).getJSONObject("basicdata").toString());
        }
    }
}
