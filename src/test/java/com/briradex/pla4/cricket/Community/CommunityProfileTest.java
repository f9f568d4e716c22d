/*
 * Drives a community's profile and its tabs against a fresh server: asking to join a public
 * community, ignoring an invitation, an admin changing a member's role and removing them, and
 * opening members from the lists. Each test registers users and creates the community through
 * CommunitySession, then signs in the acting user. It opens CommunityActivity either from the
 * landing or directly on a community's profile through the notifications extras. Server state is
 * then checked through the same routes the app uses.
 */
package com.briradex.pla4.cricket.Community;

import android.content.DialogInterface;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.briradex.pla4.cricket.Community.edit.ManageMembersFragment;
import com.briradex.pla4.cricket.Community.landing.AcceptedMembersFragment;
import com.briradex.pla4.cricket.Community.landing.CommunityProfileFragment;
import com.briradex.pla4.cricket.Community.landing.MoreOptionsFragment;
import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.TestSupport;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job: community profile and tabs: request to join a public community; the admin promotes and removes members. */
@RunWith(RobolectricTestRunner.class)
public class CommunityProfileTest {

    /**
     * Measures the list at an exact 1000 by 2000 and lays it out, so the RecyclerView binds its
     * rows. Without this, getChildAt and findViewById on the list would find no rows.
     */
    private static RecyclerView laidOut(CommunityActivity activity, int id) {
        RecyclerView list = activity.findViewById(id);
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        return list;
    }

    /** The admin signed in, on the community's Manage members screen (More, Manage members). */
    private static CommunityActivity manageMembers(JSONObject admin, String id) throws Exception {
        CommunitySession.signIn(admin);
        // The "type" = "notifications" extras together with an id open the profile of that
        // community directly, skipping the landing and the lists.
        CommunityActivity activity = TestSupport.start(CommunityActivity.class, "fragment", "community_profile", "type", "notifications", "id", id);
        TestSupport.waitUntil(() -> activity.findViewById(R.id.bottom_navigation) != null);
        ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.more);
        // The More tab's content is built after the bottom navigation selection, so the button is
        // awaited rather than looked up straight away.
        TestSupport.waitUntil(() -> activity.findViewById(R.id.manage_mem) != null);
        TestSupport.tap(activity.findViewById(R.id.manage_mem));
        TestSupport.waitUntil(() -> CommunitySession.shown(activity) instanceof ManageMembersFragment);
        return activity;
    }

    @Test
    public void aPublicCommunityFromTheListIsRequestedAndThenShowsTheRequestRow() throws Exception {
        TestSupport.server();
        JSONObject admin = CommunitySession.register("Public Admin", "Karad");
        JSONObject me = CommunitySession.register("Asker", "Karad");
        // A public community made by another user in the same city, so the asker sees it under
        // open communities with a request action rather than join.
        JSONObject community = CommunitySession.community(admin, "Karad Kings", "public", 10L);
        CommunitySession.signIn(me);
        CommunityActivity activity = TestSupport.start(CommunityActivity.class, "fragment", "landing");
        TestSupport.tap(activity.findViewById(R.id.open_com));
        TestSupport.waitUntil(() -> activity.findViewById(R.id.communities) != null
                && ((RecyclerView) activity.findViewById(R.id.communities)).getAdapter() != null);
        // The laid-out list's first row is tapped; that row is the admin's public community.
        TestSupport.tap(laidOut(activity, R.id.communities).getChildAt(0));
        TestSupport.waitUntil(() -> CommunitySession.shown(activity) instanceof CommunityProfileFragment
                && activity.findViewById(R.id.join_action).getVisibility() == View.VISIBLE);
        assertTrue(TestSupport.texts(activity.findViewById(R.id.join_action)).contains("REQUEST"));

        TestSupport.tap(activity.findViewById(R.id.join));
        TestSupport.waitUntil(() -> activity.findViewById(R.id.requestcond).getVisibility() == View.VISIBLE);
        // The pending request is checked on the server, not only on screen: the asker's id must
        // head requestspending.
        JSONObject requests = CommunitySession.get("community_invite/" + community.getString("_id")).getJSONObject("data").getJSONObject("requests");
        assertEquals(me.getString("_id"), requests.getJSONArray("requestspending").getJSONObject(0).getString("_id"));
    }

    /** An invitation ignored from the community's profile leaves the community for the list. */
    @Test
    public void anIgnoredInvitationStepsBackToTheCommunityList() throws Exception {
        TestSupport.server();
        JSONObject admin = CommunitySession.register("Inviting Admin", "Karad");
        JSONObject me = CommunitySession.register("Invited Player", "Karad");
        // Passing the asker as an invitee makes this a private invitation, so the profile shows
        // the join action with an ignore button.
        String id = CommunitySession.community(admin, "Karad Kestrels", "private", 10L, me).getString("_id");
        CommunitySession.signIn(me);
        CommunityActivity activity = TestSupport.start(CommunityActivity.class, "fragment", "community_profile", "type", "notifications", "id", id);
        TestSupport.waitUntil(() -> CommunitySession.shown(activity) instanceof CommunityProfileFragment
                && activity.findViewById(R.id.join_action).getVisibility() == View.VISIBLE);

        TestSupport.tap(activity.findViewById(R.id.ignore));
        TestSupport.waitUntil(() -> CommunitySession.shown(activity) instanceof CommunityListFragment);
    }

    @Test
    public void theAdminPromotesDemotesAndRemovesAMember() throws Exception {
        // The same options menu is opened three times on the single member row. Item 1 first
        // promotes the member and then demotes them. Item 0 removes the member after a
        // confirmation.
        TestSupport.server();
        JSONObject admin = CommunitySession.register("Members Admin", "Kolhapur");
        JSONObject member = CommunitySession.register("Member One", "Kolhapur");
        JSONObject community = CommunitySession.community(admin, "Kolhapur XI", "private", 10L, member);
        String id = community.getString("_id");
        // The member accepts the invitation first; only then does their row appear on the Manage
        // members screen.
        CommunitySession.join(member, id);
        CommunityActivity activity = manageMembers(admin, id);

        TestSupport.tap(laidOut(activity, R.id.team_details).findViewById(R.id.options));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        // Role changes are verified by polling the "communtiy_deeplink" route (spelled as the
        // server expects) until additional_admins holds the member's id.
        TestSupport.waitUntil(() -> TestSupport.post("communtiy_deeplink", new JSONObject().put("event_id", id).put("friend_id", ""))
                .getJSONObject("data").getJSONObject("community").getJSONArray("additional_admins").toString().contains(member.getString("_id")));

        TestSupport.tap(laidOut(activity, R.id.team_details).findViewById(R.id.options));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        // Choosing the same item a second time reverses it: the wait is for the id to leave
        // additional_admins, and the toast names the member.
        TestSupport.waitUntil(() -> !TestSupport.post("communtiy_deeplink", new JSONObject().put("event_id", id).put("friend_id", ""))
                .getJSONObject("data").getJSONObject("community").getJSONArray("additional_admins").toString().contains(member.getString("_id")));
        assertEquals(member.getString("name") + " is removed as an admin", TestSupport.toast());

        TestSupport.tap(laidOut(activity, R.id.team_details).findViewById(R.id.options));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        // Item 0 only asks for confirmation; nothing is removed until the dialog's positive button
        // is tapped.
        TestSupport.tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        TestSupport.waitUntil(() -> "Removed Successfully".equals(TestSupport.toast()));
        // After removal the members array is empty, so the admin is not listed among the members
        // here.
        assertEquals(0, CommunitySession.get("community_members/" + id).getJSONObject("data").getJSONArray("members").length());
    }

    /** Job: the members list (view all): each row binds whole, so tapping a member's picture opens it large. */
    @Test
    public void aMembersPictureOpensFromTheMembersList() throws Exception {
        TestSupport.server();
        JSONObject admin = CommunitySession.register("List Admin", "Sangli");
        JSONObject member = CommunitySession.register("Member Two", "Sangli");
        String id = CommunitySession.community(admin, "Sangli Stars", "private", 10L, member).getString("_id");
        // Joining is what puts the member on the accepted members list that view all opens.
        CommunitySession.join(member, id);
        CommunitySession.signIn(admin);
        CommunityActivity activity = TestSupport.start(CommunityActivity.class, "fragment", "community_profile", "type", "notifications", "id", id);
        TestSupport.waitUntil(() -> activity.findViewById(R.id.view_all) != null);
        TestSupport.tap(activity.findViewById(R.id.view_all));
        TestSupport.waitUntil(() -> CommunitySession.shown(activity) instanceof AcceptedMembersFragment);
        RecyclerView list = laidOut(activity, R.id.team_details);
        assertTrue(TestSupport.texts(list).contains("Member Two"));
        // findViewById on the list returns the first profile picture in it, which is the member's
        // row.
        TestSupport.tap(list.findViewById(R.id.profile_image));
        // A large view shows as a dialog holding the pic view, read from Robolectric's latest
        // shown dialog.
        assertTrue(ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(R.id.pic) != null);
    }

    @Test
    public void oneTapOnAManagedMemberOpensTheirProfile() throws Exception {
        TestSupport.server();
        JSONObject admin = CommunitySession.register("Tap Admin", "Wardha");
        JSONObject member = CommunitySession.register("Tap Member", "Wardha");
        String id = CommunitySession.community(admin, "Wardha Warriors", "private", 10L, member).getString("_id");
        CommunitySession.join(member, id);
        CommunityActivity activity = manageMembers(admin, id);
        // A tap on the row itself, not on its options button, opens the member's profile.
        TestSupport.tap(laidOut(activity, R.id.team_details).getChildAt(0));
        TestSupport.waitUntil(() -> CommunitySession.shown(activity) instanceof com.briradex.pla4.cricket.Profile.stats.PlaymateProfileFragment);
    }
}
