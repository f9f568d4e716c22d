/*
 * Robolectric tests of push messages handled by FcmMessageHandler, of the chat screen, and of
 * reminders sent to ReminderBroadcastReceiver. push builds the service with an intent carrying
 * "from" and the message JSON, then runs one start command. posted reads every notification from
 * the shadow NotificationManager. tapped and openRow recover the intent a notification or a
 * notifications-list row would start, and the tests pass it to buildActivity to check the screen
 * it opens. Each test signs in before pushing, and because signIn clears stored messages,
 * countMessages starts from zero.
 */
package com.briradex.pla4.cricket.Profile;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.briradex.pla4.cricket.Handlers.ReminderBroadcastReceiver;
import com.briradex.pla4.cricket.ManageEvent.EventManagement;
import com.briradex.pla4.cricket.ManageEvent.MatchCard.MatchCardActivity;
import com.briradex.pla4.cricket.ManageEvent.MatchCard.manage.MatchTabsFragment;
import com.briradex.pla4.cricket.ManageEvent.event.EventFixture;
import com.briradex.pla4.cricket.Notifications.FcmMessageHandler;
import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.TestSupport;
import com.briradex.pla4.cricket.Profile.stats.PlaymateProfileFragment;
import com.briradex.pla4.cricket.data.CricketRepository;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs: push messages (FcmMessageHandler started as Firebase starts it), chat, reminders. */
@RunWith(RobolectricTestRunner.class)
public class PushMessagesTest {

    /**
     * Notifications accumulate within a test, so counts are cumulative. A size that stays at 1
     * after a second push means the second push posted nothing.
     */
    private static List<Notification> posted() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications();
    }

    /**
     * An explicit intent for the service class carries "from" and the message serialized as a
     * string in "message".
     */
    private static Intent pushed(JSONObject message) {
        return new Intent(RuntimeEnvironment.getApplication(), FcmMessageHandler.class)
                .putExtra("from", "server").putExtra("message", message.toString());
    }

    private static void push(JSONObject message) {
        // create() then startCommand(0, 1) runs onCreate and one onStartCommand with start id 1.
        // Each call builds a new service instance.
        Robolectric.buildService(FcmMessageHandler.class, pushed(message)).create().startCommand(0, 1);
    }

    private static JSONObject message(String type, Object data) throws Exception {
        // The message shape used here: "type" selects the handling, "msg" holds HTML-bold text,
        // and "data" is either a string id or a JSONObject, depending on the type.
        return new JSONObject().put("type", type).put("msg", "<b>Ravi</b> " + type).put("from", "Ravi").put("pic", "").put("data", data);
    }

    @Test
    public void playmateRequestIsStoredAndItsNotificationOpensTheProfile() throws Exception {
        TestSupport.server();
        JSONObject me = ProfileSession.register("Asha Rao", "Pune", "9800000031");
        JSONObject mate = ProfileSession.register("Ravi Kumar", "Pune", "9800000032");
        ProfileSession.signIn(me);
        // A playmate request carries the requester's server id as its data.
        push(message("playmate_request", mate.getString("_id")));
        assertEquals(1, new CricketRepository().countMessages());
        assertEquals(1, posted().size());
        // getSavedIntent unwraps the PendingIntent, giving the intent a tap on the notification
        // would fire.
        Intent target = shadowOf(posted().get(0).contentIntent).getSavedIntent();
        assertEquals(ProfileActivity.class.getName(), target.getComponent().getClassName());
        ProfileActivity activity = Robolectric.buildActivity(ProfileActivity.class, target).setup().get();
        // The profile screen is only done once the requester's name has been fetched, so the name
        // is polled for too.
        TestSupport.waitUntil(() -> ProfileSession.shown(activity) instanceof PlaymateProfileFragment
                && "Ravi Kumar".equals(((android.widget.TextView) activity.findViewById(R.id.name_show)).getText().toString()));
    }

    @Test
    public void eventUpdateRoutesToTheEventAndUnknownTypesAndReferralAreHandled() throws Exception {
        TestSupport.server();
        ProfileSession.signIn(ProfileSession.register("Asha Rao", "Pune", "9800000033"));
        push(message("event_update", "ev1"));
        Intent target = shadowOf(posted().get(0).contentIntent).getSavedIntent();
        // An event_update routes to EventManagement with "where" set to "org" and the pushed data
        // as "id".
        assertEquals("com.briradex.pla4.cricket.ManageEvent.EventManagement", target.getComponent().getClassName());
        assertEquals("org", target.getStringExtra("where"));
        assertEquals("ev1", target.getStringExtra("id"));
        // An unknown type posts nothing and stores nothing: both counts stay at 1.
        push(message("something_new", "x"));
        assertEquals(1, posted().size());
        assertEquals(1, new CricketRepository().countMessages());
        push(message("referral", ""));
        Intent referral = null;
        // Finds the referral notification among all posted so far by its "fragment" extra. If
        // several match, the last one wins.
        for (Notification n : posted()) {
            Intent saved = shadowOf(n.contentIntent).getSavedIntent();
            referral = "referral".equals(saved.getStringExtra("fragment")) ? saved : referral;
        }
        ProfileActivity activity = Robolectric.buildActivity(ProfileActivity.class, referral).setup().get();
        assertTrue(ProfileSession.shown(activity) instanceof ReferralFragment);
    }

    @Test
    public void chatIsSentAndIncomingMessagesShowLiveButBlockedSendersAreIgnored() throws Exception {
        TestSupport.server();
        JSONObject me = ProfileSession.register("Asha Rao", "Pune", "9800000034");
        JSONObject mate = ProfileSession.register("Ravi Kumar", "Pune", "9800000035");
        JSONObject blocked = ProfileSession.register("Sam Blocked", "Pune", "9800000036");
        // The block entry is put on the profile before signIn, so the stored profile carries it.
        me.put("blockedlist", new JSONArray().put(new JSONObject().put("block_id", blocked.getString("_id"))));
        ProfileSession.signIn(me);
        ProfileActivity activity = ProfileSession.open("chat", mate.getString("_id"));
        TestSupport.waitUntil(() -> activity.findViewById(R.id.name) != null
                && "Ravi Kumar".equals(((android.widget.TextView) activity.findViewById(R.id.name)).getText().toString()));
        ((EditText) activity.findViewById(R.id.message)).setText("Nets at six?");
        TestSupport.tap(activity.findViewById(R.id.send));
        // The cleared input field marks the send as finished. Only after that is the last message
        // on the server read.
        TestSupport.waitUntil(() -> ((EditText) activity.findViewById(R.id.message)).getText().length() == 0);
        synchronized (TestSupport.server().store()) {
            JSONObject sent = TestSupport.server().store().messages.get(TestSupport.server().store().messages.size() - 1);
            assertEquals("Nets at six?", sent.getString("message"));
            // The server's newest message must be the text just typed, addressed to the mate
            // through friend_id.
            assertEquals(mate.getString("_id"), sent.getString("friend_id"));
        }
        ((EditText) activity.findViewById(R.id.message)).setText("Bring pads");
        TestSupport.tap(activity.findViewById(R.id.send));
        TestSupport.waitUntil(() -> ((EditText) activity.findViewById(R.id.message)).getText().length() == 0);
        // After two sends to the same mate, exactly one friend row links the two users, so
        // repeated sends do not add duplicates.
        assertEquals(1, new CricketRepository().countFriends(me.getString("_id"), mate.getString("_id")));
        JSONObject chat = new JSONObject().put("message", "Yes, see you").put("user_id", mate.getString("_id"))
                .put("friend_id", me.getString("_id")).put("milliseconds", System.currentTimeMillis());
        // The sender id is set both inside the chat payload and at the top level of the message.
        push(message("chat", chat).put("user_id", mate.getString("_id")));
        RecyclerView chats = (RecyclerView) activity.findViewById(R.id.chats);
        // Three items: the two sent messages plus the pushed one, which appears while the chat is
        // open.
        TestSupport.waitUntil(() -> chats.getAdapter().getItemCount() == 3);
        // A chat arriving for the open conversation posts no notification.
        assertEquals(0, posted().size());
        JSONObject spam = new JSONObject().put("message", "hi").put("user_id", blocked.getString("_id"))
                .put("friend_id", me.getString("_id")).put("milliseconds", System.currentTimeMillis());
        push(message("chat", spam).put("user_id", blocked.getString("_id")));
        TestSupport.waitUntil(() -> true);
        // The blocked sender's chat posts nothing and adds no item, so the count stays at 3.
        assertEquals(0, posted().size());
        assertEquals(3, chats.getAdapter().getItemCount());
    }

    // Notifications turned off in the settings stay off for the next message the running service handles.
    @Test
    public void notificationsTurnedOffStayOffForTheRunningService() throws Exception {
        TestSupport.server();
        ProfileSession.signIn(ProfileSession.register("Asha Rao", "Pune", "9800000039"));
        // The ServiceController is kept so that the second message goes to this same running
        // service instance.
        ServiceController<FcmMessageHandler> service = Robolectric.buildService(FcmMessageHandler.class,
                pushed(message("event_update", "ev1"))).create().startCommand(0, 1);
        assertEquals(1, posted().size());
        ProfileActivity activity = ProfileSession.open("notifications", null);
        TestSupport.tap(activity.findViewById(R.id.settings_icon));
        TestSupport.waitUntil(() -> activity.findViewById(R.id.notiication_on_off) != null);
        // Toggles the notification switch on the settings screen that the settings icon opens.
        TestSupport.tap(activity.findViewById(R.id.notiication_on_off));
        // withIntent plus startCommand with start id 2 delivers a second message to the
        // already-created service.
        service.withIntent(pushed(message("event_update", "ev2"))).startCommand(0, 2);
        assertEquals(1, posted().size());
        // With notifications off, the second message is still stored (2 rows) but not posted
        // (still 1 notification).
        assertEquals(2, new CricketRepository().countMessages());
    }

    // A chat brought back from the background (home, then back to the app) shows an incoming message once.
    @Test
    public void chatBackFromTheBackgroundShowsAnIncomingMessageOnce() throws Exception {
        TestSupport.server();
        JSONObject me = ProfileSession.register("Asha Rao", "Pune", "9800000037");
        JSONObject mate = ProfileSession.register("Ravi Kumar", "Pune", "9800000038");
        ProfileSession.signIn(me);
        // The ActivityController is kept so the test can drive the activity through its lifecycle.
        ActivityController<ProfileActivity> screen = Robolectric.buildActivity(ProfileActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                ProfileActivity.class).putExtra("fragment", "chat").putExtra("friendid", mate.getString("_id"))).setup();
        TestSupport.waitUntil(() -> "Ravi Kumar".equals(((android.widget.TextView) screen.get().findViewById(R.id.name)).getText().toString()));
        // Pause, stop, restart, start and resume act out leaving the app and coming back.
        screen.pause().stop().restart().start().resume();
        JSONObject chat = new JSONObject().put("message", "Nets at six").put("user_id", mate.getString("_id"))
                .put("friend_id", me.getString("_id")).put("milliseconds", System.currentTimeMillis());
        push(message("chat", chat).put("user_id", mate.getString("_id")));
        RecyclerView chats = (RecyclerView) screen.get().findViewById(R.id.chats);
        TestSupport.waitUntil(() -> chats.getAdapter().getItemCount() > 0);
        // The check is for exactly one item, not merely more than zero, so a message shown twice
        // after the restart fails the test.
        assertEquals(1, chats.getAdapter().getItemCount());
    }

    // Each reminder's notification opens its event or match; so do their rows in the notifications list.
    @Test
    public void remindersShowTheirNotificationsAndTheirRowsOpenTheirEventOrMatch() throws Exception {
        EventFixture f = new EventFixture().createEvent();
        ProfileSession.signIn(f.organiser);
        String ev = f.eventId, m;
        synchronized (TestSupport.server().store()) {
            // The id of the event's first match is read under the store's lock.
            m = TestSupport.server().store().events.get(ev).getJSONArray("matches").getJSONObject(0).getString("_id");
        }
        remind(new JSONObject().put("type", "event").put("msg", "Event starts soon").put("data", ev));
        assertEquals(1, posted().size());
        // Reminder notifications are expected to carry the title "Pla4".
        assertEquals("Pla4", shadowOf(posted().get(0)).getContentTitle().toString());
        assertEquals(1, new CricketRepository().countMessages());
        EventManagement event = Robolectric.buildActivity(EventManagement.class, tapped("Event starts soon")).setup().get();
        // Opening the event notification's intent must load the fixture's event.
        TestSupport.waitUntil(() -> TestSupport.texts(event.findViewById(R.id.manage_container)).contains("Spring Cup"));
        remind(new JSONObject().put("type", "match").put("msg", "Match starts soon").put("match", m)
                .put("data", new JSONObject().put("_id", m).put("event_id", ev)));
        MatchCardActivity card = Robolectric.buildActivity(MatchCardActivity.class, tapped("Match starts soon")).setup().get();
        // the organiser gets her own match hub
        TestSupport.waitUntil(() -> card.getSupportFragmentManager().findFragmentById(R.id.match_container) instanceof MatchTabsFragment);

        // Both reminders were stored, so the notifications list holds the two rows that openRow
        // waits for.
        Intent row = openRow("Event starts soon");
        assertEquals("com.briradex.pla4.cricket.ManageEvent.EventManagement", row.getComponent().getClassName());
        assertEquals(ev, row.getStringExtra("id"));
        row = openRow("Match starts soon");
        assertEquals("com.briradex.pla4.cricket.ManageEvent.MatchCard.MatchCardActivity", row.getComponent().getClassName());
        // match_id and event_id are joined into one string so a single assertion checks both.
        assertEquals(m + " " + ev, row.getStringExtra("match_id") + " " + row.getStringExtra("event_id"));
    }

    /** The intent of the notification that shows the text (a tap on it starts this). */
    private static Intent tapped(String text) {
        // Returns the first notification whose content text equals the given text. If none
        // matches, it throws AssertionError so the test fails and names the missing text.
        for (Notification n : posted()) {
            if (text.equals(shadowOf(n).getContentText().toString())) {
                return shadowOf(n.contentIntent).getSavedIntent();
            }
        }
        throw new AssertionError("no notification " + text);
    }

    /** A reminder delivered to the receiver as the manifest registers it (an explicit broadcast). */
    private static void remind(JSONObject reminder) throws Exception {
        Bundle extras = new Bundle();
        // The reminder is stamped with "from" and passed as a string in the "data" extra.
        extras.putString("data", reminder.put("from", "Pla4").toString());
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(RuntimeEnvironment.getApplication(), ReminderBroadcastReceiver.class).putExtras(extras));
        // Idling the main looper delivers the broadcast before remind returns, so the caller can
        // read posted() at once.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the notifications list's row that shows the text; returns the screen it starts. */
    private static Intent openRow(String text) {
        // Opens a new notifications screen on each call. It waits for exactly two rows, which is
        // why the loop below runs twice.
        ProfileActivity activity = ProfileSession.open("notifications", null);
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.notifications);
        TestSupport.waitUntil(() -> list.getChildCount() == 2);
        for (int i = 0; i < 2; i++) {
            if (TestSupport.texts(list.getChildAt(i)).contains(text)) {
                // Taps the row's actionlayout, the view that starts the target screen.
                TestSupport.tap(list.getChildAt(i).findViewById(R.id.actionlayout));
            }
        }
        // Returns the intent the tap started. It is null if no row showed the text.
        return shadowOf(activity).getNextStartedActivity();
    }
}
