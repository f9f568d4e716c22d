/*
 * Robolectric tests for the organiser's invite screens, reached through the players tab and its
 * invites row, plus two static helpers (ExtrasTest imports page). Each test seeds playmates, a
 * group or a join request on the fixture's server with TestSupport.post. It then opens
 * InviteTabsFragment through openInviteTabs and drives either its child pages or the playmate
 * picker dialog. page finds a loaded child fragment inside a tabbed host, and ticks reads the
 * picker's checkbox states; both see only what is attached at the moment, so tests wait on them.
 * Results are checked on screen and, where a server change is expected, in the fixture's invite/
 * record for the event.
 */
package com.briradex.pla4.cricket.ManageEvent.event;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.briradex.pla4.cricket.ManageEvent.EventManagement;
import com.briradex.pla4.cricket.ManageEvent.info.InviteOptionsFragment;
import com.briradex.pla4.cricket.ManageEvent.info.ManageFragment;
import com.briradex.pla4.cricket.ManageEvent.info.ManageTabsFragment;
import com.briradex.pla4.cricket.ManageEvent.invite.InviteFragment2;
import com.briradex.pla4.cricket.ManageEvent.invite.InviteTabsFragment;
import com.briradex.pla4.cricket.ManageEvent.invite.RequestsStatusFragment;
import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.TestSupport;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static com.briradex.pla4.cricket.ManageEvent.event.EventFixture.installMessenger;
import static com.briradex.pla4.cricket.ManageEvent.event.EventFixture.pickShareTarget;
import static com.briradex.pla4.cricket.ManageEvent.event.EventFixture.screen;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Inviting playmates and sending invite links from the Invitations tab, and accepting a join request on the Requests tab. */
@RunWith(RobolectricTestRunner.class)
public class InviteTest {

    /**
     * Scans only the host's direct child fragments and returns the first of the given type whose
     * view exists, or null. Callers use it inside waitUntil, where null just means the page isn't
     * ready yet.
     */
    static <T extends Fragment> T page(Fragment host, Class<T> type) {
        for (Fragment f : host.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.getView() != null) {
                return type.cast(f);
            }
        }
        return null;
    }

    /** Organiser: players tab, then the checklist's "invites" row (invite/ loads, InviteTabsFragment opens). */
    static EventManagement openInviteTabs(EventFixture f) {
        EventManagement activity = f.open("org", "org");
        // The org open lands on ManageTabsFragment. Selecting players swaps in
        // InviteOptionsFragment, whose ManageFragment page holds the invites row.
        TestSupport.waitUntil(() -> screen(activity) instanceof ManageTabsFragment && screen(activity).getView() != null);
        ((BottomNavigationView) screen(activity).getView().findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.players);
        TestSupport.waitUntil(() -> screen(activity) instanceof InviteOptionsFragment && page(screen(activity), ManageFragment.class) != null);
        TestSupport.tap(page(screen(activity), ManageFragment.class).getView().findViewById(R.id.invites));
        // Waiting for InviteFragment2 with a view means the Invitations page is ready for its
        // pla4, others, google and facebook buttons.
        TestSupport.waitUntil(() -> screen(activity) instanceof InviteTabsFragment && page(screen(activity), InviteFragment2.class) != null);
        return activity;
    }

    @Test
    public void organiserInvitesAPlaymate() throws Exception {
        EventFixture f = new EventFixture().createEvent();
        JSONObject mate = f.register("Mate One", 0);
        // Posting an accepted relationship makes the registered user one of the organiser's
        // playmates, so he appears in the picker.
        TestSupport.post("update_relationship", new JSONObject().put("user_id", f.organiser.getString("_id"))
                .put("friend_id", mate.getString("_id")).put("relationship", "accept"));
        f.signIn(f.organiser);
        EventManagement activity = openInviteTabs(f);
        // pla4 opens the playmate picker as a dialog. Its rows load after the dialog appears, so
        // the wait is on the dialog's texts.
        TestSupport.tap(page(screen(activity), InviteFragment2.class).getView().findViewById(R.id.pla4));
        TestSupport.waitUntil(() -> TestSupport.dialogTexts().contains("Mate One"));
        Dialog sheet = ShadowDialog.getLatestDialog();
        TestSupport.tap(sheet.findViewById(R.id.select_all));
        TestSupport.waitUntil(() -> true);
        TestSupport.tap(sheet.findViewById(R.id.ok));
        // The server's pendinginvites list must hold exactly one entry, and the Invitations page
        // then counts it as "Sent [1]".
        TestSupport.waitUntil(() -> f.get("invite/" + f.eventId).getJSONObject("data").getJSONObject("invites")
                .getJSONArray("pendinginvites").length() == 1);
        TestSupport.waitUntil(() -> TestSupport.texts(screen(activity).getView()).contains("Sent [1]"));
    }

    /** The ticks the invite sheet draws, row by row. */
    static List<Boolean> ticks(Dialog sheet) {
        // RecyclerView children are only the rows currently laid out, so the list length is the
        // number of rows drawn, not the adapter's item count.
        RecyclerView rows = sheet.findViewById(R.id.rvplaymates);
        List<Boolean> out = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            out.add(((CheckBox) rows.getChildAt(i).findViewById(R.id.playmate_select)).isChecked());
        }
        return out;
    }

    @Test
    public void organiserInvitesOnlyThePlaymateHeTicked() throws Exception {
        EventFixture f = new EventFixture().createEvent();
        List<String> ids = new ArrayList<>();
        // Three playmates are registered; the second also goes into the group "Nets" below, so the
        // groups tab has something to select.
        for (String name : new String[] {"Irfan Ali", "Janaki Rao", "Kabir Das"}) {
            ids.add(f.register(name, 0).getString("_id"));
            TestSupport.post("update_relationship", new JSONObject().put("user_id", f.organiser.getString("_id"))
                    .put("friend_id", ids.get(ids.size() - 1)).put("relationship", "accept"));
        }
        TestSupport.post("create_playgroup", new JSONObject().put("user_id", f.organiser.getString("_id"))
                .put("groupname", "Nets").put("playmates_id", new JSONArray().put(ids.get(1))));
        f.signIn(f.organiser);
        EventManagement activity = openInviteTabs(f);
        TestSupport.tap(page(screen(activity), InviteFragment2.class).getView().findViewById(R.id.pla4));
        TestSupport.waitUntil(() -> TestSupport.dialogTexts().contains("Kabir Das"));
        Dialog sheet = ShadowDialog.getLatestDialog();
        // select_all is pressed on the groups tab, then the view goes back to playmates. None of
        // the three rows may be ticked there.
        TestSupport.tap(sheet.findViewById(R.id.groups_layout));
        TestSupport.tap(sheet.findViewById(R.id.select_all));
        TestSupport.tap(sheet.findViewById(R.id.playmate_layout));
        TestSupport.waitUntil(() -> ticks(sheet).size() == 3);
        assertEquals(asList(false, false, false), ticks(sheet));

        // clearloc empties the search field first. Typing "jan" then filters the list down to one
        // row, which is ticked on its own.
        TestSupport.tap(sheet.findViewById(R.id.clearloc));
        ((EditText) sheet.findViewById(R.id.edit_text_search)).setText("jan");
        TestSupport.waitUntil(() -> ticks(sheet).size() == 1);
        TestSupport.tap(((RecyclerView) sheet.findViewById(R.id.rvplaymates)).getChildAt(0).findViewById(R.id.playmate_select));
        TestSupport.tap(sheet.findViewById(R.id.ok));
        TestSupport.waitUntil(() -> TestSupport.texts(screen(activity).getView()).contains("Janaki Rao"));
        assertTrue(TestSupport.texts(screen(activity).getView()).contains("Sent [1]"));

        // Reopening the picker lists two rows, since the invited playmate is no longer offered,
        // and neither row is ticked.
        TestSupport.tap(page(screen(activity), InviteFragment2.class).getView().findViewById(R.id.pla4));
        TestSupport.waitUntil(() -> TestSupport.dialogTexts().contains("Kabir Das") && ticks(ShadowDialog.getLatestDialog()).size() == 2);
        assertEquals(asList(false, false), ticks(ShadowDialog.getLatestDialog()));
    }

    @Test
    public void selectAllTickedAndUntickedAfterATabSwitchLeavesNobodyTicked() throws Exception {
        EventFixture f = new EventFixture().createEvent();
        for (String name : new String[] {"Lata Iyer", "Mohan Lal"}) {
            TestSupport.post("update_relationship", new JSONObject().put("user_id", f.organiser.getString("_id"))
                    .put("friend_id", f.register(name, 0).getString("_id")).put("relationship", "accept"));
        }
        f.signIn(f.organiser);
        EventManagement activity = openInviteTabs(f);
        TestSupport.tap(page(screen(activity), InviteFragment2.class).getView().findViewById(R.id.pla4));
        TestSupport.waitUntil(() -> TestSupport.dialogTexts().contains("Mohan Lal"));
        Dialog sheet = ShadowDialog.getLatestDialog();
        // Switches to groups and back, then presses select_all twice; the second press must undo
        // the first, leaving both rows unticked.
        TestSupport.tap(sheet.findViewById(R.id.groups_layout));
        TestSupport.tap(sheet.findViewById(R.id.playmate_layout));
        TestSupport.tap(sheet.findViewById(R.id.select_all));
        TestSupport.tap(sheet.findViewById(R.id.select_all));
        TestSupport.waitUntil(() -> ticks(sheet).size() == 2);
        assertEquals(asList(false, false), ticks(sheet));
    }

    @Test
    public void organiserAcceptsAJoinRequest() throws Exception {
        EventFixture f = new EventFixture().createEvent();
        JSONObject player = f.register("Asker One", 20);
        // A REQUESTED relation with the player as both player and user stands for a player asking
        // to join. It should show on the Requests page as one received request.
        TestSupport.post("update_event_relationship", new JSONObject().put("relation", new JSONObject()
                .put("player_id", player.getString("_id")).put("user_id", player.getString("_id"))
                .put("event_id", f.eventId).put("relationship", "REQUESTED"))
                .put("transaction_details", new JSONObject().put("points_used", "10")));
        f.signIn(f.organiser);
        EventManagement activity = openInviteTabs(f);
        TestSupport.waitUntil(() -> page(screen(activity), RequestsStatusFragment.class) != null
                && TestSupport.texts(page(screen(activity), RequestsStatusFragment.class).getView()).contains("Asker One"));
        View requests = page(screen(activity), RequestsStatusFragment.class).getView();
        assertTrue(TestSupport.texts(requests).contains("Received [1]"));
        // Accepting must change the page to show "Accepted [1]" and the row's Accepted status, and
        // the server's accepted list must hold one entry.
        TestSupport.tap(requests.findViewById(R.id.accept));
        TestSupport.waitUntil(() -> TestSupport.texts(requests).containsAll(java.util.Arrays.asList("Accepted [1]", "Accepted")));
        assertEquals(1, f.get("invite/" + f.eventId).getJSONObject("data").getJSONArray("accepted").length());
    }

    @Test
    public void organiserSendsTheInviteLinkByShareGoogleAndFacebook() throws Exception {
        EventFixture f = new EventFixture().createEvent();
        f.signIn(f.organiser);
        // The messenger install and the GET_ACCOUNTS grant are both in place before openInviteTabs
        // creates the screen.
        installMessenger();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        EventManagement activity = openInviteTabs(f);
        View invitations = page(screen(activity), InviteFragment2.class).getView();
        // Every invite link checked below ends in the event id and the organiser's id joined by a
        // slash.
        String path = f.eventId + "/" + f.organiser.getString("_id");

        // others opens a share chooser that pickShareTarget answers. The share intent's text is
        // the invite sentence, a newline, then the link. Each getNextStartedActivity call consumes
        // one recorded intent, so the three checks must stay in this order.
        TestSupport.tap(invitations.findViewById(R.id.others));
        pickShareTarget();
        assertEquals("Org One has invited you to join the Event Spring Cup which starts on 12/05/2031 in Pune\n"
                + "https://sportsapp.example/event_invite/" + path, shadowOf(activity).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));

        TestSupport.tap(invitations.findViewById(R.id.google));
        // google is started for a result, so its intent comes from the for-result queue; only the
        // link on the last line is checked.
        Intent google = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertTrue(google.getStringExtra(Intent.EXTRA_TEXT).endsWith("\nhttps://eventhub.example/event_invite/" + path));

        // facebook starts an intent whose text is an app link carrying the invite path in its
        // query, followed on the next line by an image link.
        TestSupport.tap(invitations.findViewById(R.id.facebook));
        assertEquals("https://fb.me/YOUR_FB_APP_LINK_ID?query=event_invite/" + path + "\nhttps://www.eventhub.example/logo.png",
                shadowOf(activity).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
    }
}
