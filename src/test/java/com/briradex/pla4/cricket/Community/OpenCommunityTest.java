/*
 * Robolectric tests that start CommunityActivity with the extras a notification uses. They check
 * which screen appears and what community type CricketRepository records for each viewer role and
 * privacy setting. Each test registers users and a community on the test server, signs in one
 * viewer, and opens the community through fromNotification.
 */
package com.briradex.pla4.cricket.Community;

import com.briradex.pla4.cricket.Community.landing.AcceptedMembersFragment;
import com.briradex.pla4.cricket.Community.landing.CommunityProfileFragment;
import com.briradex.pla4.cricket.Community.landing.CommunityTabsFragment;
import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.TestSupport;
import com.briradex.pla4.cricket.data.CricketRepository;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job: open a community by role from a notification (communtiy_deeplink), as NotificationsFragment starts it. */
@RunWith(RobolectricTestRunner.class)
public class OpenCommunityTest {

    /**
     * Passes the community's "_id" as the id extra; getString throws JSONException if that key is
     * missing.
     */
    private static CommunityActivity fromNotification(JSONObject community) throws Exception {
        return TestSupport.start(CommunityActivity.class, "fragment", "community_profile", "type", "notifications", "id", community.getString("_id"));
    }

    /**
     * One private community seen from three roles in turn: the invited guest, the same guest after
     * joining, then the admin. Each role starts a fresh activity and overwrites the stored
     * community type.
     */
    @Test
    public void invitedSeesTheProfileThenJoinedAndAdminSeeTheTabs() throws Exception {
        TestSupport.server();
        JSONObject admin = CommunitySession.register("Role Admin", "Sangli");
        JSONObject guest = CommunitySession.register("Role Guest", "Sangli");
        // The guest is passed when the community is created, and the invited state checked below
        // relies on that.
        JSONObject community = CommunitySession.community(admin, "Sangli Stars", "private", 10L, guest);

        CommunitySession.signIn(guest);
        CommunityActivity invited = fromNotification(community);
        TestSupport.waitUntil(() -> CommunitySession.shown(invited) instanceof CommunityProfileFragment);
        assertEquals("invited", new CricketRepository().getCommunityType());
        assertFalse(new CricketRepository().isAdditionalAdmin());

        CommunitySession.join(guest, community.getString("_id"));
        CommunityActivity joined = fromNotification(community);
        TestSupport.waitUntil(() -> CommunitySession.shown(joined) instanceof CommunityTabsFragment);
        assertEquals("joined", new CricketRepository().getCommunityType());
        assertTrue(new CricketRepository().getCommunityMembers().contains(guest.getString("_id")));
        // Members get three bottom tabs; the accepted-members screen must then lack the "ADD DUMMY
        // PLAYER" entry.
        assertEquals("[Info, Events, Stats]", TestSupport.texts(joined.findViewById(R.id.bottom_navigation)).toString());
        TestSupport.tap(joined.findViewById(R.id.view_all));
        TestSupport.waitUntil(() -> CommunitySession.shown(joined) instanceof AcceptedMembersFragment);
        assertFalse(TestSupport.texts(joined.findViewById(R.id.community_container)).contains("ADD DUMMY PLAYER"));

        CommunitySession.signIn(admin);
        CommunityActivity own = fromNotification(community);
        TestSupport.waitUntil(() -> CommunitySession.shown(own) instanceof CommunityTabsFragment);
        // The creator is recorded as "created" and as an additional admin, unlike the guest.
        assertEquals("created", new CricketRepository().getCommunityType());
        assertTrue(new CricketRepository().isAdditionalAdmin());
    }

    @Test
    public void aStrangerSeesAPublicCommunityAsPublic() throws Exception {
        TestSupport.server();
        JSONObject admin = CommunitySession.register("Open Admin", "Wai");
        JSONObject stranger = CommunitySession.register("Stranger", "Wai");
        // A public community with no invitees; a viewer who is not a member still gets the
        // profile, typed "public".
        JSONObject community = CommunitySession.community(admin, "Wai Open", "public", 10L);
        CommunitySession.signIn(stranger);
        CommunityActivity activity = fromNotification(community);
        TestSupport.waitUntil(() -> CommunitySession.shown(activity) instanceof CommunityProfileFragment);
        assertEquals("public", new CricketRepository().getCommunityType());
    }

    @Test
    public void aStrangerIsNotShownAPrivateCommunity() throws Exception {
        TestSupport.server();
        JSONObject admin = CommunitySession.register("Closed Admin", "Wai");
        JSONObject stranger = CommunitySession.register("Outsider", "Wai");
        JSONObject community = CommunitySession.community(admin, "Wai Closed", "private", 10L);
        CommunitySession.signIn(stranger);
        CommunityActivity activity = fromNotification(community);
        // For a private community, a viewer who is not a member gets the generic error toast, and
        // no fragment is ever shown.
        TestSupport.waitUntil(() -> "Something went wrong try again later".equals(TestSupport.toast()));
        assertEquals(null, CommunitySession.shown(activity));
    }
}
