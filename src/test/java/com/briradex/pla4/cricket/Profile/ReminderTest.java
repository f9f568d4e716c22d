/*
 * Robolectric tests of ReminderBroadcastReceiver against the server's event and match state. An
 * after_event reminder is shown and kept only once the event's match has gone live. A match
 * reminder's row opens MatchCardActivity, which shows the match once the SocketService it requests
 * is run by hand. remind stamps "from" on the reminder and sends an explicit broadcast. match
 * copies the first match out of the server store, so edits to the copy leave the server untouched
 * until they are posted.
 */
package com.briradex.pla4.cricket.Profile;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.briradex.pla4.cricket.Handlers.ReminderBroadcastReceiver;
import com.briradex.pla4.cricket.ManageEvent.MatchCard.MatchCardActivity;
import com.briradex.pla4.cricket.ManageEvent.scoreboard.JMatchTabsFragment;
import com.briradex.pla4.cricket.Profile.events.EventListSession;
import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.SpecialUtil.SocketService;
import com.briradex.pla4.cricket.TestSupport;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Jobs: reminders (ReminderBroadcastReceiver, sent a broadcast as the manifest registers it) against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ReminderTest {

    /**
     * Notifications accumulate within a test, so sizes count everything posted so far.
     */
    private static List<Notification> posted() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications();
    }

    private static void remind(JSONObject reminder) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Unlike the other reminder helper, the "data" string goes straight into putExtra rather
        // than into a Bundle.
        app.sendBroadcast(new Intent(app, ReminderBroadcastReceiver.class).putExtra("data", reminder.put("from", "Pla4").toString()));
        TestSupport.waitUntil(() -> true);
    }

    /** The rows of the signed-in user's notifications list (opened, its requests answered). */
    private static RecyclerView notifications(ProfileActivity activity) {
        return (RecyclerView) activity.findViewById(R.id.notifications);
    }

    /** The event's one match (Lions v Tigers, not yet scored), as the server keeps it. */
    private static JSONObject match(String eventId) throws Exception {
        synchronized (TestSupport.server().store()) {
            // The toString and re-parse round trip copies the match, so a later put changes only
            // the copy.
            return new JSONObject(TestSupport.server().store().events.get(eventId).getJSONArray("matches").getJSONObject(0).toString());
        }
    }

    /** Job: an after_event reminder is shown and kept (in the notifications list) once its event has started, not before. */
    @Test
    public void afterEventReminderIsShownAndKeptOnlyOnceTheEventHasStarted() throws Exception {
        TestSupport.server();
        JSONObject me = ProfileSession.register("Asha Rao", "Pune", "9800000061");
        ProfileSession.signIn(me);
        String eventId = EventListSession.event(me, "Spring Cup", "public", "NOT STARTED", 0, new JSONArray(), false);
        JSONObject reminder = new JSONObject().put("type", "after_event").put("msg", "How was Spring Cup?")
                .put("data", new JSONObject().put("_id", eventId));
        // Before the event starts, the reminder leaves no row in the list and posts no
        // notification.
        remind(reminder);
        assertEquals(0, notifications(ProfileSession.open("notifications", null)).getChildCount());
        assertEquals(0, posted().size());
        // the scorer's device tosses the event's match (TossCardFragment: the match goes LIVE)
        JSONObject match = match(eventId).put("toss", "1").put("status", "LIVE");
        // The "toss" route receives the match marked LIVE along with a score naming the match and
        // event.
        TestSupport.post("toss", new JSONObject().put("match", match).put("score", new JSONObject().put("match_id", match.getString("_id"))
                .put("event_id", eventId)));
        // The same reminder object is sent again; "from" is only overwritten with the same value.
        remind(reminder);
        TestSupport.waitUntil(() -> posted().size() == 1);
        ProfileActivity activity = ProfileSession.open("notifications", null);
        TestSupport.waitUntil(() -> notifications(activity).getChildCount() == 1);
        // Both the notification's intent and the row's tap carry the event id as "id".
        assertEquals(eventId, shadowOf(posted().get(0).contentIntent).getSavedIntent().getStringExtra("id")); // its tap opens the event
        TestSupport.tap(notifications(activity).getChildAt(0).findViewById(R.id.actionlayout));
        assertEquals(eventId, shadowOf(activity).getNextStartedActivity().getStringExtra("id"));
    }

    /** Job: a joined player taps a match reminder's row: the card, opened with match_id, shows the match not yet scored. */
    @Test
    public void matchReminderRowOpensTheMatchNotYetScored() throws Exception {
        TestSupport.server();
        JSONObject org = ProfileSession.register("Org One", "Pune", "9800000062");
        // The event's organiser is registered but not signed in. The signed-in user is a second
        // account who views the match.
        ProfileSession.signIn(ProfileSession.register("Ravi Kumar", "Pune", "9800000063"));
        String eventId = EventListSession.event(org, "Spring Cup", "public", "NOT STARTED", 0, new JSONArray(), false);
        String matchId = match(eventId).getString("_id");
        remind(new JSONObject().put("type", "match").put("msg", "Match starts soon").put("match", matchId)
                .put("data", new JSONObject().put("_id", matchId).put("event_id", eventId)));
        ProfileActivity activity = ProfileSession.open("notifications", null);
        TestSupport.waitUntil(() -> notifications(activity).getChildCount() == 1);
        TestSupport.tap(notifications(activity).getChildAt(0).findViewById(R.id.actionlayout));
        // The card is built from the intent that the row tap started.
        MatchCardActivity card = Robolectric.buildActivity(MatchCardActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        TestSupport.waitUntil(() -> shadowOf((Application) RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
        // The card starts SocketService; the test builds that service from the recorded intent and
        // runs one start command.
        Robolectric.buildService(SocketService.class, shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedService())
                .create().startCommand(0, 1); // the viewer's card shows once its socket connects
        // The viewer sees JMatchTabsFragment, and it must show the match title and both team
        // names.
        TestSupport.waitUntil(() -> card.getSupportFragmentManager().findFragmentById(R.id.match_container) instanceof JMatchTabsFragment
                && TestSupport.texts(card.findViewById(R.id.match_container)).containsAll(Arrays.asList("Match 1", "Lions", "Tigers")));
    }
}
