/*
 * Runs Robolectric tests of a community's event screens against the test server. Each test seeds
 * users, a community and events through server posts, signs a user in, opens CommunityActivity
 * with intent extras and moves between fragments by tapping views and pressing back. Locally saved
 * drafts are written straight through CricketRepository, and the last test reads them back the
 * same way to see which one a deletion removed. Each step waits with TestSupport.waitUntil on the
 * fragment shown and on filled adapters, since the screens load from the server asynchronously.
 * Lists are measured and laid out by hand before their rows are read.
 */
package com.briradex.pla4.cricket.Community;

import android.content.Intent;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.briradex.pla4.cricket.Community.events.DraftsFragment;
import com.briradex.pla4.cricket.Community.events.EventsListFragment;
import com.briradex.pla4.cricket.Community.events.InvitedEventsFragment;
import com.briradex.pla4.cricket.Community.events.JoinedEventsFragment;
import com.briradex.pla4.cricket.Community.landing.EventLandingFragment;
import com.briradex.pla4.cricket.CreateEvent.CreateEventActivity;
import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.TestSupport;
import com.briradex.pla4.cricket.data.CricketRepository;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.util.Arrays;
import java.util.List;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job: community events: counts on the events tab, the invited list, joined events on the map, drafts, practice matches. */
@RunWith(RobolectricTestRunner.class)
public class CommunityEventsTest {

    /**
     * Creates an event in the community through create_event_community_best with charges "0" and
     * one Solapur location, and returns the new event's id read from data.basicdata._id of the
     * answer; invites holds the user ids invited to it.
     */
    private static String event(JSONObject organizer, String communityId, String name, String type, JSONArray invites) throws Exception {
        JSONObject basic = new JSONObject().put("name", name).put("event_type", type).put("organizer_id", organizer.getString("_id"))
                .put("charges", "0").put("string_data", new JSONObject().put("sdate", "1 Jan").put("d_begins", "10:00"))
                .put("locations", new JSONArray().put(new JSONObject().put("city", "Solapur").put("lat", "17.66").put("long", "75.9").put("address", "Park")));
        return TestSupport.post("create_event_community_best", new JSONObject().put("organizer_id", organizer.getString("_id"))
                .put("basic_data", basic).put("plan_game", new JSONObject()).put("community_id", communityId).put("invites", invites))
                .getJSONObject("data").getJSONObject("basicdata").getString("_id");
    }

    @Test
    public void theEventsTabCountsJoinedAndInvitedEventsAndListsTheInvitedOnes() throws Exception {
        TestSupport.server();
        JSONObject admin = CommunitySession.register("Events Admin", "Solapur");
        JSONObject member = CommunitySession.register("Events Member", "Solapur");
        String id = CommunitySession.community(admin, "Solapur Smashers", "private", 10L, member).getString("_id");
        CommunitySession.join(member, id);
        // Three events from the member's view: Open Cup is public and joined below, Invite Cup is
        // private with the member invited, and Closed Cup is private with no invites, so it should
        // appear in no count.
        String open = event(admin, id, "Open Cup", "public", new JSONArray());
        event(admin, id, "Invite Cup", "private", new JSONArray().put(member.getString("_id")));
        event(admin, id, "Closed Cup", "private", new JSONArray());
        TestSupport.post("update_event_relationship", new JSONObject().put("relation", new JSONObject()
                .put("user_id", member.getString("_id")).put("event_id", open).put("relationship", "JOINEE")));

        CommunitySession.signIn(member);
        // A community draft as the create-event screens save it.
        new CricketRepository().setCommunityDraftEvents(new JSONArray().put(new JSONObject().put("match_type", "t20")
                .put("basicdata", new JSONObject().put("name", "draft cup").put("event_type", "public").put("temp_id", "123456"))).toString());
        // The extras ask for the community_profile fragment of community id, whose bottom
        // navigation then leads to the events tab.
        CommunityActivity activity = TestSupport.start(CommunityActivity.class, "fragment", "community_profile", "type", "notifications", "id", id);
        TestSupport.waitUntil(() -> activity.findViewById(R.id.bottom_navigation) != null);
        ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.event);
        // The wait includes the joined count because counts arrive from the server after the
        // fragment appears; the other counts are read only once this one reads "1 Events".
        TestSupport.waitUntil(() -> CommunitySession.shown(activity) instanceof EventLandingFragment
                && ((TextView) activity.findViewById(R.id.joineeevents)).getText().toString().equals("1 Events"));
        // Expected for the member: organizing 0, invited 1 (Invite Cup only, not Closed Cup),
        // drafts 1 from the draft saved above.
        assertEquals("0 Events", ((TextView) activity.findViewById(R.id.organizingevents)).getText().toString());
        assertEquals("1 Events", ((TextView) activity.findViewById(R.id.invites)).getText().toString());
        assertEquals("1", ((TextView) activity.findViewById(R.id.drafts_count)).getText().toString());

        TestSupport.tap(activity.findViewById(R.id.invited));
        TestSupport.waitUntil(() -> CommunitySession.shown(activity) instanceof InvitedEventsFragment
                && ((RecyclerView) activity.findViewById(R.id.joined)).getAdapter() != null);
        RecyclerView list = activity.findViewById(R.id.joined);
        // Laid out by hand so the RecyclerView creates row views for TestSupport.texts to read.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        // Exactly one invited event; the private event without the member among its invites is
        // left out.
        assertEquals(1, list.getAdapter().getItemCount());
        assertTrue(TestSupport.texts(list).toString(), TestSupport.texts(list).toString().contains("Invite Cup"));

        activity.onBackPressed();
        TestSupport.waitUntil(() -> CommunitySession.shown(activity) instanceof EventLandingFragment);

        // Joined events on the map: a pin per event, a tap shows the event's sheet; back returns to the list.
        TestSupport.tap(activity.findViewById(R.id.joined));
        // R.id.joined is tapped as the landing entry and read in the list fragments as their
        // RecyclerView, so each lookup finds the view of the fragment shown at that moment.
        TestSupport.waitUntil(() -> CommunitySession.shown(activity) instanceof JoinedEventsFragment
                && ((RecyclerView) activity.findViewById(R.id.joined)).getAdapter() != null);
        TestSupport.tap(activity.findViewById(R.id.map));
        TestSupport.waitUntil(() -> CommunitySession.shown(activity) instanceof EventsListFragment
                && CommunitySession.shown(activity).getChildFragmentManager().findFragmentById(R.id.mainl) != null);
        // getMapAsync reports the map through a callback, so a one-slot array carries it out of
        // the lambda for the wait below.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) CommunitySession.shown(activity).getChildFragmentManager().findFragmentById(R.id.mainl)).getMapAsync(m -> map[0] = m);
        // Only Open Cup is joined, so exactly one marker is expected.
        TestSupport.waitUntil(() -> map[0] != null && map[0].getMarkers().size() == 1);
        map[0].performMarkerClick(map[0].getMarkers().get(0));
        TestSupport.waitUntil(() -> TestSupport.dialogTexts().contains("Open Cup"));
        ShadowDialog.getLatestDialog().dismiss();
        activity.onBackPressed();
        TestSupport.waitUntil(() -> CommunitySession.shown(activity) instanceof JoinedEventsFragment);

        // The drafts list opens a draft in the create-event screens as a community draft.
        activity.onBackPressed();
        TestSupport.waitUntil(() -> CommunitySession.shown(activity) instanceof EventLandingFragment);
        TestSupport.tap(activity.findViewById(R.id.drafts));
        TestSupport.waitUntil(() -> CommunitySession.shown(activity) instanceof DraftsFragment
                && ((RecyclerView) activity.findViewById(R.id.joined)).getAdapter() != null);
        RecyclerView drafts = activity.findViewById(R.id.joined);
        drafts.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        drafts.layout(0, 0, 1000, 2000);
        // The draft was saved as "draft cup"; the row shows its name with the first letter
        // capitalized.
        assertTrue(TestSupport.texts(drafts).contains("Draft cup"));
        TestSupport.tap(activity.findViewById(R.id.search_icon));
        ((EditText) activity.findViewById(R.id.search)).setText("draft c");
        // The search filters the adapter, so "draft c" still leaves the one draft.
        assertEquals(1, drafts.getAdapter().getItemCount());
        TestSupport.tap(drafts.getChildAt(0));
        // getNextStartedActivity returns the intent Robolectric recorded for the tap; the activity
        // itself is not started.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CreateEventActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("draft_community", next.getStringExtra("type"));
    }

    @Test
    public void practiceMatchesOfTheUsersCommunitiesAreListedWithTheirState() throws Exception {
        TestSupport.server();
        JSONObject admin = CommunitySession.register("Practice Admin", "Jalna");
        String id = CommunitySession.community(admin, "Jalna Juniors", "private", 10L).getString("_id");
        // One not-started match of 8 overs between Reds and Blues; the list is expected to show
        // its state as UPCOMING and its overs as "8 Overs".
        JSONObject match = new JSONObject().put("team1num", "1").put("team2num", "2").put("team1name", "Reds").put("team2name", "Blues")
                .put("group", "0").put("stage", "1").put("round", "1").put("status", "not_started").put("toss", "not_started")
                .put("overs", "8").put("winnerofmatch_id", "").put("matchwisenum", "1");
        TestSupport.post("create_match_community", new JSONObject().put("organizer_id", admin.getString("_id"))
                .put("basic_data", new JSONObject().put("name", "Nets").put("organizer_id", admin.getString("_id"))
                        .put("practice_match_event", "yes").put("charges", "0"))
                .put("plan_game", new JSONObject()).put("community_id", id).put("matches", new JSONArray().put(match)));
        CommunitySession.signIn(admin);
        new CricketRepository().setCurrentUserId(admin.getString("_id")); // as the user's earlier visit to the hub left it
        // Opens the practice matches fragment directly; the wait requires exactly one adapter
        // item, the match created above.
        CommunityActivity activity = TestSupport.start(CommunityActivity.class, "fragment", "practice_matches");
        TestSupport.waitUntil(() -> activity.findViewById(R.id.joined) != null
                && ((RecyclerView) activity.findViewById(R.id.joined)).getAdapter() != null
                && ((RecyclerView) activity.findViewById(R.id.joined)).getAdapter().getItemCount() == 1);
        RecyclerView list = activity.findViewById(R.id.joined);
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        List<String> texts = TestSupport.texts(list);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Reds", "Blues", "UPCOMING", "8 Overs")));
        // The practice match event is not among the admin's organized community events, so the
        // server answers with zero events.
        assertEquals(0, TestSupport.post("get_organized_community_events", new JSONObject().put("community_id", id)
                .put("user_id", admin.getString("_id"))).getJSONObject("data").getJSONArray("events").length());
    }

    @Test
    public void aDraftFoundByASearchIsTheOneDeleted() throws Exception {
        TestSupport.server();
        JSONObject admin = CommunitySession.register("Drafts Admin", "Latur");
        String id = CommunitySession.community(admin, "Latur Lions", "private", 10L).getString("_id");
        CommunitySession.signIn(admin);
        JSONArray saved = new JSONArray();
        // Two drafts; unfiltered, "alpha cup" is first and "beta cup" second.
        for (String name : new String[]{"alpha cup", "beta cup"}) {
            saved.put(new JSONObject().put("match_type", "t20").put("basicdata", new JSONObject().put("name", name).put("event_type", "public")));
        }
        new CricketRepository().setCommunityDraftEvents(saved.toString());
        CommunityActivity activity = TestSupport.start(CommunityActivity.class, "fragment", "community_profile", "type", "notifications", "id", id);
        TestSupport.waitUntil(() -> activity.findViewById(R.id.bottom_navigation) != null);
        ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.event);
        TestSupport.waitUntil(() -> CommunitySession.shown(activity) instanceof EventLandingFragment);
        TestSupport.tap(activity.findViewById(R.id.drafts));
        TestSupport.waitUntil(() -> CommunitySession.shown(activity) instanceof DraftsFragment
                && ((RecyclerView) activity.findViewById(R.id.joined)).getAdapter() != null);
        TestSupport.tap(activity.findViewById(R.id.search_icon));
        ((EditText) activity.findViewById(R.id.search)).setText("beta");
        // After filtering by "beta", row 0 holds beta cup, which is index 1 of the stored list.
        RecyclerView drafts = activity.findViewById(R.id.joined);
        drafts.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        drafts.layout(0, 0, 1000, 2000);
        assertEquals("Beta cup", ((TextView) drafts.getChildAt(0).findViewById(R.id.event_name)).getText().toString());
        // A long click opens an AlertDialog of actions; item 1 is clicked, and the test expects it
        // to delete the pressed draft.
        drafts.getChildAt(0).performLongClick();
        android.widget.ListView items = ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        items.performItemClick(items.getChildAt(1), 1, 1);
        // Only alpha cup must remain; a deletion by the filtered row position 0 would remove alpha
        // cup instead.
        JSONArray left = new JSONArray(new CricketRepository().getCommunityDraftEvents());
        assertEquals(1, left.length());
        assertEquals("alpha cup", left.getJSONObject(0).getJSONObject("basicdata").getString("name"));
    }
}
