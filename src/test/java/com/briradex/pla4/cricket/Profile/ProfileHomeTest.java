/*
 * Robolectric tests of the home screen that ProfileActivity shows when started with fragment
 * "sportcenter". Each test registers users through the server routes and writes the signed-in
 * local store with ProfileSession.signIn. It then starts the activity and polls with
 * TestSupport.waitUntil until the screen has loaded before asserting. The server's event store is
 * shared: the first test empties it so the public-events card has nothing to list, and the second
 * fills it with its own events.
 */
package com.briradex.pla4.cricket.Profile;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.briradex.pla4.cricket.ManageEvent.EventManagement;
import com.briradex.pla4.cricket.Profile.events.EventListSession;
import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.TestSupport;
import com.briradex.pla4.cricket.data.CricketRepository;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job: home / sport centre, as the splash opens it (ProfileActivity, fragment=sportcenter). */
@RunWith(RobolectricTestRunner.class)
public class ProfileHomeTest {

    @Test
    public void homeShowsWelcomeSlidesAndTheRedDotForUnseenNotifications() throws Exception {
        stubserver.Store store = TestSupport.server().store();
        // The server store is read and changed under its own monitor throughout these tests, so
        // emptying its events takes the same lock.
        synchronized (store) {
            store.events.clear(); // a server with no public events yet
        }
        // Sign-in comes before the message rows because signIn calls clearMessages, which would
        // wipe rows added earlier.
        ProfileSession.signIn(ProfileSession.register("Asha Rao", "Pune", "9800000001"));
        // Two invites, one marked "viewed" and one "not_viewed". With an unseen row among them,
        // the red dot is expected to be visible.
        new CricketRepository().addMessage(new JSONObject().put("type", "event_invite").put("msg", "Old invite").put("time", "0").toString(), "viewed");
        new CricketRepository().addMessage(new JSONObject().put("type", "event_invite").put("msg", "Invite").put("time", "1").toString(), "not_viewed");
        ProfileActivity activity = ProfileSession.open("sportcenter", null);
        // The slider is polled for rather than checked at once, because the home screen fills in
        // after it starts.
        TestSupport.waitUntil(() -> activity.findViewById(R.id.slider) != null
                && activity.findViewById(R.id.slider).getVisibility() == View.VISIBLE);
        assertTrue(ProfileSession.shown(activity) instanceof AppLandingFragment);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.red_dot).getVisibility());
        // With no public events, the public-events layout stays GONE while the slider shows. The
        // next test checks the reverse.
        assertEquals(View.GONE, activity.findViewById(R.id.pub_layout).getVisibility());
    }

    @Test
    public void publicEventsCardListsOpenPublicEventsAndARowOpensTheEvent() throws Exception {
        JSONObject me = ProfileSession.register("Asha Rao", "Pune", "9800000002");
        // Three events are made. Only this public NOT_STARTED one may appear, and its id is kept
        // to match the "id" extra of the started intent. The COMPLETED public event and the
        // private one must be filtered out.
        String open = EventListSession.event(me, "Monsoon Cup", "public", "NOT_STARTED", 1L, new org.json.JSONArray(), false);
        EventListSession.event(me, "Closed Cup", "public", "COMPLETED", 1L, new org.json.JSONArray(), false);
        EventListSession.event(me, "Friends Cup", "private", "NOT_STARTED", 1L, new org.json.JSONArray(), false);
        ProfileSession.signIn(me);
        ProfileActivity activity = ProfileSession.open("sportcenter", null);
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.public_events);
        // Waits for both the layout to show and at least one row to be bound, so the loop below
        // has children to read.
        TestSupport.waitUntil(() -> activity.findViewById(R.id.pub_layout).getVisibility() == View.VISIBLE && list.getChildCount() > 0);
        assertEquals(View.GONE, activity.findViewById(R.id.slider).getVisibility());
        View row = null;
        List<String> names = new ArrayList<>();
        // Gathers the texts of every bound row into names and keeps the row that shows "Monsoon
        // Cup". If several rows match, the last one wins.
        for (int i = 0; i < list.getChildCount(); i++) {
            List<String> texts = TestSupport.texts(list.getChildAt(i));
            names.addAll(texts);
            row = texts.contains("Monsoon Cup") ? list.getChildAt(i) : row;
        }
        // names.toString() is the failure message, so a failed run shows everything the list
        // displayed.
        assertTrue(names.toString(), row != null && !names.contains("Closed Cup") && !names.contains("Friends Cup"));
        // A NOT_STARTED event is expected to carry the "UPCOMING" label on its row.
        assertTrue(TestSupport.texts(row).contains("UPCOMING"));
        TestSupport.tap(row);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(EventManagement.class.getName(), started.getComponent().getClassName());
        assertEquals(open, started.getStringExtra("id"));
        // A row opened from the home card starts EventManagement with "where" set to "inpub", and
        // the home activity finishes.
        assertEquals("inpub", started.getStringExtra("where"));
        assertTrue(activity.isFinishing());
    }

    // Home sits in the landing's own fragment manager: the bell opens the notifications and leaves no home behind.
    @Test
    public void bellOpensTheNotificationsAndLeavesNoHomeScreenBehind() throws Exception {
        ProfileSession.signIn(ProfileSession.register("Asha Rao", "Pune", "9800000003"));
        ProfileActivity activity = ProfileSession.open("sportcenter", null);
        TestSupport.tap(activity.findViewById(R.id.notification));
        // The fragment swap is polled for; the check that no SportCenterFragment remains runs only
        // once notifications are shown.
        TestSupport.waitUntil(() -> ProfileSession.shown(activity) instanceof NotificationsFragment);
        assertTrue(activity.getSupportFragmentManager().getFragments().stream().noneMatch(f -> f instanceof SportCenterFragment));
    }
}
