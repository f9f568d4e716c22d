/*
 * Tests the notifications list and its settings screen through ProfileActivity opened with the
 * "notifications" fragment name. Each test signs a user in, writes messages straight into the
 * local CricketRepository with store(), then opens the list and checks its rows. The first test
 * covers row order, bold unread text, and what a tap does. The second covers the delete-all
 * confirmation and the master switch that turns every setting off. The third checks how a time
 * just after midnight is printed.
 */
package com.briradex.pla4.cricket.Profile;

import android.content.DialogInterface;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.widget.Switch;
import android.widget.TextView;

import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.TestSupport;
import com.briradex.pla4.cricket.Profile.settings.NotificationSettingsFragment;
import com.briradex.pla4.cricket.Profile.stats.PlaymateProfileFragment;
import com.briradex.pla4.cricket.data.CricketRepository;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Jobs: the notifications list (ProfileActivity fragment=notifications, as the event screens open it) and its settings. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    /**
     * Saves one message as a JSON string with a fixed sender, an empty picture and the time in
     * epoch milliseconds written as a string. The status ("viewed" or "not_viewed") is passed to
     * addMessage separately, not inside the JSON.
     */
    private static void store(String type, String msg, Object data, long time, String status) throws Exception {
        new CricketRepository().addMessage(new JSONObject().put("type", type).put("msg", msg).put("from", "Pla4")
                .put("data", data).put("pic", "").put("time", String.valueOf(time)).toString(), status);
    }

    @Test
    public void listShowsNewestFirstUnreadInBoldAndTapOpensTheProfile() throws Exception {
        TestSupport.server();
        JSONObject me = ProfileSession.register("Asha Rao", "Pune", "9800000021");
        JSONObject mate = ProfileSession.register("Ravi Kumar", "Pune", "9800000022");
        ProfileSession.signIn(me);
        // Both messages are timed against the same clock reading, so their order never depends on
        // how long the test runs.
        long now = System.currentTimeMillis();
        // 3600000L * 30 is 108,000,000 ms, so this viewed invite is 30 hours old. The playmate
        // request on the next line is 60,000 ms (one minute) old and unread, so it must sort first
        // and be bold.
        store("event_invite", "You are invited", "e1", now - 3600000L * 30, "viewed");
        store("playmate_request", "Ravi wants to play", mate.getString("_id"), now - 60000L, "not_viewed");
        ProfileActivity activity = ProfileSession.open("notifications", null);
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.notifications);
        TestSupport.waitUntil(() -> list.getChildCount() == 2);
        // Child index need not match screen position, so the row whose top edge is higher is taken
        // as the first one shown.
        TextView top = list.getChildAt(0).getTop() < list.getChildAt(1).getTop()
                ? (TextView) list.getChildAt(0).findViewById(R.id.message) : (TextView) list.getChildAt(1).findViewById(R.id.message);
        assertEquals("Ravi wants to play", top.getText().toString());
        assertEquals(Typeface.BOLD, top.getTypeface().getStyle());
        // Taps the row at adapter position 1. The test then expects the playmate profile to open,
        // the message at index 1 of getMessages to become "viewed", and the repository's profile
        // id to be the requester's id.
        TestSupport.tap(list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.actionlayout));
        TestSupport.waitUntil(() -> ProfileSession.shown(activity) instanceof PlaymateProfileFragment);
        assertEquals("viewed", new CricketRepository().getMessages().get(1).getStatus());
        assertEquals(mate.getString("_id"), new CricketRepository().getProfileId());
    }

    @Test
    public void deleteAllEmptiesTheListAndSettingsMasterSwitchTurnsAllOff() throws Exception {
        TestSupport.server();
        ProfileSession.signIn(ProfileSession.register("Asha Rao", "Pune", "9800000023"));
        store("event_update", "Venue changed", "e2", System.currentTimeMillis(), "not_viewed");
        ProfileActivity activity = ProfileSession.open("notifications", null);
        TestSupport.tap(activity.findViewById(R.id.delete_icon));
        // Delete-all only goes ahead after the positive button of the confirmation dialog is
        // pressed.
        TestSupport.tap(((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        TestSupport.waitUntil(() -> new CricketRepository().countMessages() == 0);

        TestSupport.tap(activity.findViewById(R.id.settings_icon));
        TestSupport.waitUntil(() -> ProfileSession.shown(activity) instanceof NotificationSettingsFragment);
        Switch master = (Switch) activity.findViewById(R.id.notiication_on_off);
        // The master switch starts checked for a newly registered user.
        assertTrue(master.isChecked());
        TestSupport.tap(master);
        // Turning the master switch off disables the tone switch and saves all three keys (status,
        // tone, light) as "off" in one JSON string.
        assertTrue(!((Switch) activity.findViewById(R.id.tone_on_off)).isEnabled());
        JSONObject saved = new JSONObject(new CricketRepository().getProfile().getNotificationSettings());
        assertEquals("off", saved.getString("status"));
        assertEquals("off", saved.getString("tone"));
        assertEquals("off", saved.getString("light"));
    }

    // Five past midnight is shown as 12:05 AM, not 0:05 AM.
    @Test
    public void aNotificationJustAfterMidnightShowsTwelveOClock() throws Exception {
        ProfileSession.signIn(ProfileSession.register("Asha Rao", "Pune", "9800000024"));
        java.util.Calendar when = java.util.Calendar.getInstance();
        // Hour 0, minute 5 in local time. Milliseconds keep their value from the current clock,
        // which does not matter because the row shows minutes only. The expected text puts the day
        // before the month.
        when.set(2020, java.util.Calendar.MARCH, 1, 0, 5, 0);
        store("event_update", "Venue changed", "e3", when.getTimeInMillis(), "viewed");
        ProfileActivity activity = ProfileSession.open("notifications", null);
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.notifications);
        TestSupport.waitUntil(() -> list.getChildCount() == 1);
        assertEquals("1/3/2020 12:05 AM", ((TextView) list.getChildAt(0).findViewById(R.id.time)).getText().toString());
    }
}
