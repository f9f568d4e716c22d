/*
 * Robolectric tests for the organiser's final players list and for dummy players, each ending with
 * a check of the players array the server holds for the event. openFinalList goes from the managed
 * tabs through the players tab to JoineeFragment. acceptedPlayers and pick drive the AlertDialog
 * menus that the list's buttons open, choosing items by position. Dummy players are added through
 * InviteFragment2's page, reached with InviteTest.openInviteTabs. The last test fills the list on
 * the server first and expects a toast instead of the add sheet.
 */
package com.briradex.pla4.cricket.ManageEvent.event;

import android.app.Dialog;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ListView;

import com.briradex.pla4.cricket.ManageEvent.EventManagement;
import com.briradex.pla4.cricket.ManageEvent.info.InviteOptionsFragment;
import com.briradex.pla4.cricket.ManageEvent.info.ManageFragment;
import com.briradex.pla4.cricket.ManageEvent.info.ManageTabsFragment;
import com.briradex.pla4.cricket.ManageEvent.invite.DummyPlayersFragment;
import com.briradex.pla4.cricket.ManageEvent.invite.InviteFragment2;
import com.briradex.pla4.cricket.ManageEvent.invite.JoineeFragment;
import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.TestSupport;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.briradex.pla4.cricket.ManageEvent.event.EventFixture.screen;
import static com.briradex.pla4.cricket.ManageEvent.event.InviteTest.openInviteTabs;
import static com.briradex.pla4.cricket.ManageEvent.event.InviteTest.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The final players list: the organiser plays himself, dummy players, and the full-list limit. */
@RunWith(RobolectricTestRunner.class)
public class PlayersTest {

    /** Organiser: players tab, then the checklist's "final list" row (JoineeFragment opens). */
    private static EventManagement openFinalList(EventFixture f) {
        // The same entry as the organiser in the other tests: role "org" opened as "org".
        EventManagement activity = f.open("org", "org");
        TestSupport.waitUntil(() -> screen(activity) instanceof ManageTabsFragment && screen(activity).getView() != null);
        ((BottomNavigationView) screen(activity).getView().findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.players);
        TestSupport.waitUntil(() -> screen(activity) instanceof InviteOptionsFragment && page(screen(activity), ManageFragment.class) != null);
        // ManageFragment's "final list" row replaces the tabs with JoineeFragment.
        TestSupport.tap(page(screen(activity), ManageFragment.class).getView().findViewById(R.id.final_list));
        TestSupport.waitUntil(() -> screen(activity) instanceof JoineeFragment && screen(activity).getView() != null);
        return activity;
    }

    /** The final list's add button, "Add from Accepted Players", and the sheet once it lists this joinee. */
    private static Dialog acceptedPlayers(EventManagement activity, String name) {
        TestSupport.tap(screen(activity).getView().findViewById(R.id.add));
        // Item 0 of the add menu is "Add from Accepted Players".
        pick(0);
        // The sheet fills from the server, so it is returned only once it lists the joinee.
        TestSupport.waitUntil(() -> TestSupport.dialogTexts().contains(name));
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void organiserAddsHimselfToTheFinalList() throws Exception {
        EventFixture f = new EventFixture().createEvent();
        f.signIn(f.organiser);
        EventManagement activity = openFinalList(f);
        TestSupport.waitUntil(() -> true);
        // playing_not toggles the organiser himself onto the final list, which is sent to the
        // server at once.
        TestSupport.tap(screen(activity).getView().findViewById(R.id.playing_not));
        // Exactly one player should be stored, and that player is the organiser.
        TestSupport.waitUntil(() -> f.event().getJSONArray("players").length() == 1);
        assertEquals(f.organiser.getString("_id"), f.event().getJSONArray("players").getJSONObject(0).getString("_id"));
        // The page also redraws and shows the organiser's name.
        TestSupport.waitUntil(() -> TestSupport.texts(screen(activity).getView()).contains("Org One"));
    }

    @Test
    public void organiserAddsAnAcceptedPlayerAndGivesHimARole() throws Exception {
        EventFixture f = new EventFixture().createEvent();
        f.join("Joiner One"); // he joins on his phone
        f.signIn(f.organiser);
        EventManagement activity = openFinalList(f);
        Dialog sheet = acceptedPlayers(activity, "Joiner One");
        // Select all ticks the one listed joinee, and done adds him to the final list.
        TestSupport.tap(sheet.findViewById(R.id.select_all));
        TestSupport.tap(sheet.findViewById(R.id.done));
        TestSupport.waitUntil(() -> TestSupport.texts(screen(activity).getView()).contains("Joiner One"));
        // The roles button opens a menu; its first item leads to the role dialog.
        TestSupport.tap(screen(activity).getView().findViewById(R.id.roles));
        pick(0); // Assign Role
        TestSupport.tap(ShadowDialog.getLatestDialog().findViewById(R.id.captain));
        TestSupport.tap(ShadowDialog.getLatestDialog().findViewById(R.id.save));
        // The role is stored in lowercase as "captain" on the first, and only, player.
        TestSupport.waitUntil(() -> "captain".equals(f.event().getJSONArray("players").getJSONObject(0).getString("team_role")));
    }

    @Test
    public void aJoineeTickedAndLeftWithBackIsNotSentWithTheOrganiser() throws Exception {
        EventFixture f = new EventFixture().createEvent();
        f.join("Joiner Two"); // he joins on his phone
        f.signIn(f.organiser);
        EventManagement activity = openFinalList(f);
        Dialog sheet = acceptedPlayers(activity, "Joiner Two");
        // Ticks the single row, then leaves with back instead of done.
        TestSupport.tap(((RecyclerView) sheet.findViewById(R.id.list)).getChildAt(0).findViewById(R.id.add_frnd));
        TestSupport.tap(sheet.findViewById(R.id.back));
        // The sheet must have closed before the organiser's own toggle is tapped.
        TestSupport.waitUntil(() -> !sheet.isShowing());
        TestSupport.tap(screen(activity).getView().findViewById(R.id.playing_not));
        // Waits for any stored player, then requires exactly one: only the organiser was sent, not
        // the joinee ticked earlier.
        TestSupport.waitUntil(() -> f.event().getJSONArray("players").length() > 0);
        assertEquals(1, f.event().getJSONArray("players").length());
    }

    /**
     * Chooses a menu item by index in the newest AlertDialog: it builds that row's view from the
     * adapter and clicks it, using the index as both position and id.
     */
    private static void pick(int item) {
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        items.performItemClick(items.getAdapter().getView(item, null, items), item, item);
        TestSupport.waitUntil(() -> true);
    }

    private static DummyPlayersFragment openDummyPlayers(EventFixture f) {
        EventManagement activity = openInviteTabs(f);
        // The dummy_players row on the InviteFragment2 page opens DummyPlayersFragment.
        TestSupport.tap(page(screen(activity), InviteFragment2.class).getView().findViewById(R.id.dummy_players));
        TestSupport.waitUntil(() -> screen(activity) instanceof DummyPlayersFragment && screen(activity).getView() != null);
        return (DummyPlayersFragment) screen(activity);
    }

    @Test
    public void organiserAddsADummyPlayer() throws Exception {
        EventFixture f = new EventFixture().createEvent();
        f.signIn(f.organiser);
        DummyPlayersFragment dummies = openDummyPlayers(f);
        TestSupport.tap(dummies.getView().findViewById(R.id.add));
        Dialog sheet = ShadowDialog.getLatestDialog();
        ((EditText) sheet.findViewById(R.id.name)).setText("Guest Bat");
        // The sheet's own add button sends the typed name as a new player.
        TestSupport.tap(sheet.findViewById(R.id.add));
        TestSupport.waitUntil(() -> f.event().getJSONArray("players").length() == 1);
        JSONObject player = f.event().getJSONArray("players").getJSONObject(0);
        assertEquals("Guest Bat", player.getString("name"));
        // A player added this way is flagged dummy on the server.
        assertTrue(player.getBoolean("dummy"));
    }

    @Test
    public void noDummyPlayerOnceTheListIsFull() throws Exception {
        EventFixture f = new EventFixture().createEvent();
        // Eight non-dummy players are written straight to the server, so the final list already
        // holds enough players.
        JSONArray players = new JSONArray();
        for (int i = 1; i <= 8; i++) {
            players.put(new JSONObject().put("_id", "p" + i).put("name", "Player " + i).put("dummy", false));
        }
        TestSupport.post("update_players", new JSONObject().put("event_id", f.eventId).put("players", players));
        f.signIn(f.organiser);
        TestSupport.tap(openDummyPlayers(f).getView().findViewById(R.id.add));
        // With the list full, the add button only shows this toast and opens no sheet.
        assertEquals("Sufficient players have already been chosen", TestSupport.toast());
    }
}
