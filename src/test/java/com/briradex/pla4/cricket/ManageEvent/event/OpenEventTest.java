/*
 * Robolectric tests that build an event through EventFixture, sign one user in, open
 * EventManagement with a pair of role strings, and poll with TestSupport.waitUntil until the
 * expected fragment or text is on screen before tapping or asserting. Outcomes are checked on the
 * server side, either by reading the server's store under its lock or by fetching invite/<eventId>
 * through the same routes the app calls. Joining costs wallet points: a player registered with 15
 * ends with 5 after one join, while a player holding only 5 is refused and shown a wallet offer.
 */
package com.briradex.pla4.cricket.ManageEvent.event;

import android.view.View;

import com.briradex.pla4.cricket.ManageEvent.EventManagement;
import com.briradex.pla4.cricket.ManageEvent.additionalmatches.JoineeInfoFragment;
import com.briradex.pla4.cricket.ManageEvent.additionalmatches.JoineeTabsFragment;
import com.briradex.pla4.cricket.ManageEvent.info.EventInfoFragment;
import com.briradex.pla4.cricket.ManageEvent.info.ManageTabsFragment;
import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.TestSupport;

import org.json.JSONObject;
import org.junit.Test;

import java.util.Arrays;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.briradex.pla4.cricket.ManageEvent.event.EventFixture.YES;
import static com.briradex.pla4.cricket.ManageEvent.event.EventFixture.press;
import static com.briradex.pla4.cricket.ManageEvent.event.EventFixture.screen;
import static com.briradex.pla4.cricket.ManageEvent.event.EventFixture.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Opening an event as organiser, invited player or public viewer, and joining it with wallet points. */
@RunWith(RobolectricTestRunner.class)
public class OpenEventTest {

    @Test
    public void organiserOpensManageTabsWithTheEventInfo() throws Exception {
        EventFixture f = new EventFixture().createEvent();
        f.signIn(f.organiser);
        EventManagement activity = f.open("org", "org");
        // The outer screen is ManageTabsFragment and the info page sits in its container, so the
        // test waits until the container holds EventInfoFragment before reading anything from it.
        TestSupport.waitUntil(() -> shown(activity, R.id.container) instanceof EventInfoFragment);
        assertTrue(screen(activity) instanceof ManageTabsFragment);
        // 4 planned teams, no players yet: 4 free slots
        assertEquals("4", activity.remainingSlots);
        // The event's title, as the fixture created it, must be among the texts of the managed
        // page.
        assertTrue(TestSupport.texts(screen(activity).getView()).contains("Spring Cup"));
    }

    @Test
    public void invitedPlayerJoinsForTenPoints() throws Exception {
        EventFixture f = new EventFixture().createEvent();
        // Registered with 15 wallet points, so one 10-point join leaves 5 (checked below).
        JSONObject player = f.register("Player One", 15);
        // Inviting through invitemore before sign-in is what makes the "invited" open below show
        // JOIN rather than REQUEST.
        TestSupport.post("invitemore", new JSONObject().put("event_id", f.eventId).put("organizer_id", f.organiser.getString("_id"))
                .put("players", new org.json.JSONArray().put(player.getString("_id"))));
        f.signIn(player);
        EventManagement activity = f.open("inpub", "invited");
        // Both conditions are needed: the joinee tabs can be shown before the join button's label
        // has been set from the loaded event.
        TestSupport.waitUntil(() -> screen(activity) instanceof JoineeTabsFragment
                && TestSupport.texts(activity.getWindow().getDecorView()).contains("JOIN"));
        JoineeInfoFragment info = (JoineeInfoFragment) shown(activity, R.id.container);
        TestSupport.tap(info.getView().findViewById(R.id.join));
        // The join asks for confirmation, and nothing is sent until YES is pressed.
        press(YES);
        // This status text appears only after the join reply has been handled, so the server
        // checks below run after the join has finished.
        TestSupport.waitUntil(() -> TestSupport.texts(info.getView())
                .contains("You are a Joinee in this Event.You haven't been accepted as a player yet"));
        // The store is shared with the server's request handling, so it is read under its own
        // monitor.
        synchronized (f.server.store()) {
            // 15 starting points minus the 10-point join gives "5"; the value is stored as a
            // string.
            assertEquals("5", f.server.store().users.get(player.getString("_id")).getString("wallet_points"));
        }
        JSONObject invites = f.get("invite/" + f.eventId).getJSONObject("data");
        // A join from an invite is recorded as exactly one accepted invite.
        assertEquals(1, invites.getJSONObject("invites").getJSONArray("acceptedinvites").length());
    }

    @Test
    public void requestingWithoutTenPointsOffersTheWallet() throws Exception {
        EventFixture f = new EventFixture().createEvent();
        // Five points are below the ten a join needs.
        f.signIn(f.register("Player Two", 5));
        // a public event seen from the public list is requested, not joined
        EventManagement activity = f.open("inpub", "public");
        TestSupport.waitUntil(() -> TestSupport.texts(activity.getWindow().getDecorView()).contains("REQUEST"));
        TestSupport.tap(shown(activity, R.id.container).getView().findViewById(R.id.join));
        press(YES);
        // Both the refusal text and the "Go to Wallet" action must be in the dialog.
        TestSupport.waitUntil(() -> TestSupport.dialogTexts().containsAll(Arrays.asList("You don't have enough points to join event", "Go to Wallet")));
        // The refused request must not reach the server, so the pending requests stay empty.
        assertEquals(0, f.get("invite/" + f.eventId).getJSONObject("data").getJSONObject("requests")
                .getJSONArray("requestspending").length());
    }
}
