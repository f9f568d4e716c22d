/*
 * Robolectric tests for the organiser's players tab: making accepted joinees extra organisers,
 * assigning a scorer to a match, and the assigned and unassigned counts. acceptedJoinee prepares
 * server state directly through routes before anyone signs in. The open helpers then walk the UI
 * from ManageTabsFragment through the bottom navigation into the pages of InviteOptionsFragment.
 * Most tests check the result by polling the server (additionalorganizers, the event's matches),
 * and the last one reads the count TextViews. Each navigation step waits for the next fragment and
 * its view, because every screen fills itself after its own server reply.
 */
package com.briradex.pla4.cricket.ManageEvent.event;

import android.app.Dialog;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.briradex.pla4.cricket.ManageEvent.EventManagement;
import com.briradex.pla4.cricket.ManageEvent.info.InviteOptionsFragment;
import com.briradex.pla4.cricket.ManageEvent.info.ManageTabsFragment;
import com.briradex.pla4.cricket.ManageEvent.info.OrganiserFragment;
import com.briradex.pla4.cricket.ManageEvent.invite.OrganizersFragment;
import com.briradex.pla4.cricket.ManageEvent.referee.AddOrganizerFragment;
import com.briradex.pla4.cricket.ManageEvent.referee.AssignScorerFragment;
import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.TestSupport;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.briradex.pla4.cricket.ManageEvent.event.EventFixture.YES;
import static com.briradex.pla4.cricket.ManageEvent.event.EventFixture.press;
import static com.briradex.pla4.cricket.ManageEvent.event.EventFixture.screen;
import static com.briradex.pla4.cricket.ManageEvent.event.InviteTest.page;
import static org.junit.Assert.assertEquals;

/** Additional organisers chosen from accepted joinees, scorer assignment and the unassigned counts. */
@RunWith(RobolectricTestRunner.class)
public class OrganizersTest {

    /** An invited user who joined: an accepted joinee the organiser can pick. */
    private static JSONObject acceptedJoinee(EventFixture f, String name) throws Exception {
        // Registered with 20 points; the user is then invited and marked as a joinee without any
        // UI.
        JSONObject user = f.register(name, 20);
        TestSupport.post("invitemore", new JSONObject().put("event_id", f.eventId).put("organizer_id", f.organiser.getString("_id"))
                .put("players", new JSONArray().put(user.getString("_id"))));
        // The same id is used as both player_id and user_id, so the relation is for the user's own
        // player.
        TestSupport.post("update_event_relationship", new JSONObject().put("relation", new JSONObject()
                .put("player_id", user.getString("_id")).put("user_id", user.getString("_id"))
                .put("event_id", f.eventId).put("relationship", "JOINEE")));
        return user;
    }

    private static EventManagement openOrganisersPage(EventFixture f) {
        EventManagement activity = f.open("org", "org");
        // Waits for the view as well as the fragment, since the bottom navigation is looked up
        // inside that view.
        TestSupport.waitUntil(() -> screen(activity) instanceof ManageTabsFragment && screen(activity).getView() != null);
        ((BottomNavigationView) screen(activity).getView().findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.players);
        // page() comes from InviteTest; waiting until it finds OrganiserFragment means the pager's
        // organiser page has been created.
        TestSupport.waitUntil(() -> screen(activity) instanceof InviteOptionsFragment && page(screen(activity), OrganiserFragment.class) != null);
        return activity;
    }

    /** The organisers page's "final list" row: OrganizersFragment with its joinee list bound. */
    private static EventManagement openOrganizersList(EventFixture f) {
        EventManagement activity = openOrganisersPage(f);
        // The "final list" row on the organiser page opens OrganizersFragment in place of the
        // tabs.
        TestSupport.tap(page(screen(activity), OrganiserFragment.class).getView().findViewById(R.id.final_list_org));
        // A non-null adapter means the joinee list has been bound, which has to happen before the
        // add button can offer anyone.
        TestSupport.waitUntil(() -> screen(activity) instanceof OrganizersFragment && screen(activity).getView() != null
                && ((RecyclerView) screen(activity).getView().findViewById(R.id.joinees)).getAdapter() != null);
        return activity;
    }

    @Test
    public void organiserAddsAnAcceptedJoineeAsOrganiser() throws Exception {
        EventFixture f = new EventFixture().createEvent();
        JSONObject helper = acceptedJoinee(f, "Helper One");
        f.signIn(f.organiser);
        EventManagement activity = openOrganizersList(f);
        TestSupport.tap(screen(activity).getView().findViewById(R.id.add));
        // The add button opens a sheet, which is the newest dialog.
        Dialog sheet = ShadowDialog.getLatestDialog();
        // Select all ticks every listed joinee, here only the one accepted joinee, and done sends
        // the selection.
        TestSupport.tap(sheet.findViewById(R.id.select_all));
        TestSupport.tap(sheet.findViewById(R.id.done));
        // Polls the server until one organiser is stored, then checks that it is the helper.
        TestSupport.waitUntil(() -> f.get("additionalorganizers/" + f.eventId).getJSONObject("data")
                .getJSONArray("organizers").length() == 1);
        assertEquals(helper.getString("_id"), f.get("additionalorganizers/" + f.eventId).getJSONObject("data")
                .getJSONArray("organizers").getJSONObject(0).getString("_id"));
    }

    @Test
    public void aJoineeTickedAndLeftWithBackIsOfferedAgain() throws Exception {
        EventFixture f = new EventFixture().createEvent();
        acceptedJoinee(f, "Helper Two");
        f.signIn(f.organiser);
        EventManagement activity = openOrganizersList(f);
        TestSupport.tap(screen(activity).getView().findViewById(R.id.add));
        Dialog sheet = ShadowDialog.getLatestDialog();
        // Waits for the single joinee row before ticking it.
        TestSupport.waitUntil(() -> ((RecyclerView) sheet.findViewById(R.id.list)).getChildCount() == 1);
        TestSupport.tap(((RecyclerView) sheet.findViewById(R.id.list)).getChildAt(0).findViewById(R.id.add_frnd));
        // Back closes the sheet without sending, so the tick must not carry over.
        TestSupport.tap(sheet.findViewById(R.id.back));
        TestSupport.tap(screen(activity).getView().findViewById(R.id.add));
        // Requires a new dialog instance, so that text from the old sheet cannot satisfy the
        // check; the joinee must be offered again.
        TestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() != sheet && TestSupport.dialogTexts().contains("Helper Two"));
    }

    private static EventManagement openAssignment(EventFixture f) {
        EventManagement activity = openOrganisersPage(f);
        // The additional-organiser row opens AddOrganizerFragment, whose counts are filled from
        // the event's matches.
        TestSupport.tap(page(screen(activity), OrganiserFragment.class).getView().findViewById(R.id.additional_org));
        // A non-empty unassigned-scorer count shows that the matches have been loaded.
        TestSupport.waitUntil(() -> screen(activity) instanceof AddOrganizerFragment
                && ((TextView) screen(activity).getView().findViewById(R.id.matches_unassigned_s)).length() > 0);
        return activity;
    }

    @Test
    public void organiserAssignsAScorerToAMatch() throws Exception {
        EventFixture f = new EventFixture().createEvent();
        JSONObject scorer = acceptedJoinee(f, "Scorer One");
        // Adds the event's first accepted entry as an organiser directly on the server, which
        // gives the scorer sheet one candidate.
        TestSupport.post("organizers", new JSONObject().put("event_id", f.eventId).put("type", "add")
                .put("organizers", new JSONArray().put(f.get("invite/" + f.eventId).getJSONObject("data").getJSONArray("accepted").get(0))));
        f.signIn(f.organiser);
        EventManagement activity = openAssignment(f);
        TestSupport.tap(screen(activity).getView().findViewById(R.id.assign_scorer));
        TestSupport.waitUntil(() -> screen(activity) instanceof AssignScorerFragment
                && ((RecyclerView) screen(activity).getView().findViewById(R.id.group_details)).getChildCount() > 0);
        // Tapping the first match row's layout opens the sheet of people who can be assigned.
        TestSupport.tap(((RecyclerView) screen(activity).getView().findViewById(R.id.group_details)).getChildAt(0).findViewById(R.id.layout));
        Dialog sheet = ShadowDialog.getLatestDialog();
        TestSupport.waitUntil(() -> ((RecyclerView) sheet.findViewById(R.id.select_players)).getChildCount() == 1);
        // Selecting asks for confirmation (YES), and ok then sends the assignment.
        TestSupport.tap(((RecyclerView) sheet.findViewById(R.id.select_players)).getChildAt(0).findViewById(R.id.select));
        press(YES);
        TestSupport.tap(sheet.findViewById(R.id.ok));
        // Succeeds once any of the event's matches on the server carries the new scorer's id.
        TestSupport.waitUntil(() -> {
            JSONArray matches = f.event().getJSONArray("matches");
            for (int i = 0; i < matches.length(); i++) {
                if (scorer.getString("_id").equals(matches.getJSONObject(i).optString("scorer_id"))) {
                    return true;
                }
            }
            return false;
        });
    }

    @Test
    public void unassignedCountsFollowTheServersMatches() throws Exception {
        EventFixture f = new EventFixture().createEvent();
        JSONObject scorer = acceptedJoinee(f, "Scorer Two");
        // The first of the event's matches as the server stores it; it is changed in place by the
        // two puts below.
        JSONObject match = f.event().getJSONArray("matches").getJSONObject(0);
        // match.put mutates and returns the same object, so the umpire post below also carries
        // scorer_id and scorer_name.
        TestSupport.post("match_assign", new JSONObject().put("type", "scorer").put("match",
                match.put("scorer_id", scorer.getString("_id")).put("scorer_name", "Scorer Two")));
        // Only umpire2_id is set, which is enough for the app to count the match's umpires as
        // assigned.
        TestSupport.post("match_assign", new JSONObject().put("type", "umpire").put("match",
                match.put("umpire2_id", scorer.getString("_id"))));
        f.signIn(f.organiser);
        android.view.View page = screen(openAssignment(f)).getView();
        // 6 matches: one has a scorer, one has (only) a second umpire
        assertEquals("5", ((TextView) page.findViewById(R.id.matches_unassigned_s)).getText().toString());
        // With 6 matches and only umpire2 set on one of them: 6 − 1 = 5 without umpires and 1
        // with.
        assertEquals("5", ((TextView) page.findViewById(R.id.matches_unassigned_u)).getText().toString());
        assertEquals("1", ((TextView) page.findViewById(R.id.matches_assigned_u)).getText().toString());
    }
}
