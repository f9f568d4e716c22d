package com.briradex.pla4.cricket.Community;

import android.support.design.widget.BottomNavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.briradex.pla4.cricket.Community.events.InvitedEventsFragment;
import com.briradex.pla4.cricket.Community.landing.EventLandingFragment;
import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.TestSupport;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job: a member's community events: counts on the events tab, then the invited list and back to the events tab. */
@RunWith(RobolectricTestRunner.class)
public class CommunityEventsTest {

    private static String event(JSONObject organizer, String communityId, String name, String type, JSONArray invites) throws Exception {
        JSONObject basic = new JSONObject().put("name", name).put("event_type", type).put("organizer_id", organizer.getString("_id"))
                .put("charges", "0").put("string_data", new JSONObject().put("sdate", "1 Jan").put("d_begins", "10:00"));
        return CommunitySession.call("create_event_community_best", new JSONObject().put("organizer_id", organizer.getString("_id"))
                .put("basic_data", basic).put("plan_game", new JSONObject()).put("community_id", communityId).put("invites", invites))
                .getJSONObject("data").getJSONObject("basicdata").getString("_id");
    }

    @Test
    public void theEventsTabCountsJoinedAndInvitedEventsAndListsTheInvitedOnes() throws Exception {
        TestSupport.server();
        JSONObject admin = CommunitySession.register("Events Admin", "Solapur");
        JSONObject member = CommunitySession.register("Events Member", "Solapur");
        String id = CommunitySession.community(admin, "Solapur Smashers", "private", 10L, member).getString("_id");
        CommunitySession.call("update_community_relationship", new JSONObject().put("player_id", member.getString("_id"))
                .put("user_id", member.getString("_id")).put("community_id", id).put("relationship", "JOINEE"));
        String open = event(admin, id, "Open Cup", "public", new JSONArray());
        event(admin, id, "Invite Cup", "private", new JSONArray().put(member.getString("_id")));
        event(admin, id, "Closed Cup", "private", new JSONArray());
        CommunitySession.call("update_event_relationship", new JSONObject().put("relation", new JSONObject()
                .put("user_id", member.getString("_id")).put("event_id", open).put("relationship", "JOINEE")));

        CommunitySession.signIn(member);
        CommunityActivity activity = CommunitySession.open("fragment", "community_profile", "type", "notifications", "id", id);
        TestSupport.waitUntil(() -> activity.findViewById(R.id.bottom_navigation) != null);
        ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.event);
        TestSupport.waitUntil(() -> CommunitySession.shown(activity) instanceof EventLandingFragment
                && ((TextView) activity.findViewById(R.id.joineeevents)).getText().toString().equals("1 Events"));
        assertEquals("0 Events", ((TextView) activity.findViewById(R.id.organizingevents)).getText().toString());
        assertEquals("1 Events", ((TextView) activity.findViewById(R.id.invites)).getText().toString());

        activity.findViewById(R.id.invited).performClick();
        TestSupport.waitUntil(() -> CommunitySession.shown(activity) instanceof InvitedEventsFragment
                && ((RecyclerView) activity.findViewById(R.id.joined)).getAdapter() != null);
        RecyclerView list = activity.findViewById(R.id.joined);
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        assertEquals(1, list.getAdapter().getItemCount());
        assertTrue(TestSupport.texts(list).toString(), TestSupport.texts(list).toString().contains("Invite Cup"));

        activity.onBackPressed();
        TestSupport.waitUntil(() -> CommunitySession.shown(activity) instanceof EventLandingFragment);
    }
}
