/*
 * Drives ProfileActivity's event screens under Robolectric against the test server. Each test
 * builds users and events through EventListSession, signs one user in, opens a screen by its
 * fragment extra and waits for its list to fill. It then taps rows and checks the Intent the
 * activity started (target class and the id, where, fromwhere and type extras), or a toast or
 * dialog instead. Search text typed into EditTexts changes the adapter's rows, so laidOut runs a
 * fresh layout before a row is tapped by position. getNextStartedActivity removes the Intent it
 * returns, so a later null means nothing new was started.
 */
package com.briradex.pla4.cricket.Profile.events;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.briradex.pla4.cricket.ManageEvent.MatchCard.MatchCardActivity;
import com.briradex.pla4.cricket.ManageEvent.MatchCard.manage.MatchTabsFragment;
import com.briradex.pla4.cricket.Profile.ProfileActivity;
import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.TestSupport;
import com.briradex.pla4.cricket.data.CricketRepository;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.briradex.pla4.cricket.Profile.events.EventListSession.event;
import static com.briradex.pla4.cricket.TestSupport.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs: events landing, organising / joined / invited lists, public search, drafts, events on a map. */
@RunWith(RobolectricTestRunner.class)
public class EventListsTest {

    private static final long DAY = 24L * 3600 * 1000;

    /**
     * Null until the screen's layout is inflated, which is why waitForRows checks it before
     * reading the adapter.
     */
    private static RecyclerView list(ProfileActivity activity, int id) {
        return activity.findViewById(id);
    }

    /** Lays the list out again (after a search changed its rows) so rows know their positions. */
    static RecyclerView laidOut(RecyclerView rv) {
        // After setText the adapter has new rows but the child views are only rebuilt on a layout
        // pass. Without one, getChildAt(0) would be a stale row or null. The exact 1080x1920 size
        // makes the pass run whatever the window's size.
        rv.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(1920, android.view.View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        return rv;
    }

    private static void waitForRows(ProfileActivity activity, int id, int rows) {
        // Waits for both the adapter count and the laid-out child count, so every row exists as a
        // view before getChildAt. This only holds for lists short enough that all rows fit on
        // screen. With rows set to 0 it waits for an empty list.
        TestSupport.waitUntil(() -> list(activity, id) != null && list(activity, id).getAdapter() != null
                && list(activity, id).getAdapter().getItemCount() == rows && list(activity, id).getChildCount() == rows);
    }

    @Test
    public void landingCountsAndListsOpenEventsWithTheirMode() throws Exception {
        TestSupport.server();
        JSONObject me = EventListSession.register("Mina", 0);
        JSONObject other = EventListSession.register("Omar", 0);
        event(me, "Mina Cup", "public", "NOT STARTED", 0, new JSONArray(), false);
        String gone = event(me, "Old Cup", "private", "cancelled", 0, new JSONArray(), false);
        String invited = event(other, "Omar Open", "public", "NOT STARTED", 0, new JSONArray(), false);
        String joined = event(other, "Omar League", "private", "NOT STARTED", 0, new JSONArray(), false);
        post("invitemore", new JSONObject().put("event_id", invited).put("players", new JSONArray().put(me.getString("_id"))));
        post("update_event_relationship", new JSONObject().put("relation", new JSONObject().put("user_id", me.getString("_id"))
                .put("event_id", joined).put("relationship", "JOINEE")));
        EventListSession.signIn(me);
        // One empty draft object is all the "1 Events" drafts count below needs.
        new CricketRepository().setDraftEvents(new JSONArray().put(new JSONObject()).toString());
        new CricketRepository().setLandingType("event_landing");
        ProfileActivity activity = EventListSession.open("evelist");
        // The organising count is 2 although Old Cup is cancelled, so cancelled events are
        // counted.
        TestSupport.waitUntil(() -> "1 Events".equals(text(activity, R.id.drafts_count)) && "2 Events".equals(text(activity, R.id.organizingevents)));
        assertEquals("1 Events", text(activity, R.id.invites));
        assertEquals("1 Events", text(activity, R.id.joineeevents));
        assertTrue(TestSupport.texts(activity.findViewById(R.id.pubilc_events)).contains("Omar Open"));

        TestSupport.tap(activity.findViewById(R.id.created));
        waitForRows(activity, R.id.events, 2);
        // Row 1 is the cancelled Old Cup: tapping it only shows a toast. Row 0 starts
        // EventManagement in the "org" role for the other event.
        TestSupport.tap(list(activity, R.id.events).getChildAt(1));
        assertEquals("This event is cancelled", TestSupport.toast());
        TestSupport.tap(list(activity, R.id.events).getChildAt(0));
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.briradex.pla4.cricket.ManageEvent.EventManagement", opened.getComponent().getClassName());
        assertEquals("org", opened.getStringExtra("where"));
        assertTrue(!gone.equals(opened.getStringExtra("id")));
        ((EditText) activity.findViewById(R.id.search)).setText("Old Cup");
        // With the search narrowed to "Old Cup" the only row is the cancelled event, so the tap
        // starts nothing.
        TestSupport.tap(laidOut(list(activity, R.id.events)).getChildAt(0));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // A second ProfileActivity. The invited list uses the joined RecyclerView id.
        ProfileActivity invites = EventListSession.open("invited");
        waitForRows(invites, R.id.joined, 1);
        ((EditText) invites.findViewById(R.id.search)).setText("zzz");
        // No wait is needed here: the count is 0 as soon as "zzz" is typed.
        assertEquals(0, list(invites, R.id.joined).getAdapter().getItemCount());
        ((EditText) invites.findViewById(R.id.search)).setText("omar");
        // Lowercase "omar" still finds "Omar Open", so the search ignores case.
        TestSupport.tap(laidOut(list(invites, R.id.joined)).getChildAt(0));
        opened = shadowOf(invites).getNextStartedActivity();
        assertEquals(invited, opened.getStringExtra("id"));
        assertEquals("inpub", opened.getStringExtra("where"));
        assertEquals("invited", opened.getStringExtra("fromwhere"));

        // Omar League, where the user was made a JOINEE, is the only row, and it opens in the
        // "join" role.
        ProfileActivity joins = EventListSession.open("join");
        waitForRows(joins, R.id.joined, 1);
        TestSupport.tap(list(joins, R.id.joined).getChildAt(0));
        assertEquals("join", shadowOf(joins).getNextStartedActivity().getStringExtra("where"));
    }

    @Test
    public void publicSearchFindsOpenPublicEventsByNameAndCity() throws Exception {
        TestSupport.server();
        JSONObject org = EventListSession.register("Pia", 0);
        String cup = event(org, "Monsoon Cup", "public", "NOT STARTED", 0, new JSONArray(), false);
        event(org, "Monsoon Secret", "private", "NOT STARTED", 0, new JSONArray(), false);
        event(org, "Monsoon Past", "public", "COMPLETED", 0, new JSONArray(), false);
        EventListSession.signIn(EventListSession.register("Ravi", 0));
        ProfileActivity activity = EventListSession.open("public");
        // Pune is the city every profile and event gets from EventListSession.
        assertEquals("Pune", ((EditText) activity.findViewById(R.id.city_search)).getText().toString());
        ((EditText) activity.findViewById(R.id.search)).setText("monsoon");
        // Only Monsoon Cup comes back: the private and the completed Monsoon events are left out.
        waitForRows(activity, R.id.joined, 1);
        TestSupport.tap(laidOut(list(activity, R.id.joined)).getChildAt(0));
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(cup, opened.getStringExtra("id"));
        assertEquals("public", opened.getStringExtra("fromwhere"));
        ((EditText) activity.findViewById(R.id.city_search)).setText("Goa");
        ((EditText) activity.findViewById(R.id.search)).setText("monsoon c");
        // "monsoon c" still matches "Monsoon Cup" by name, so the zero rows come from the city
        // box, since the event is in Pune and not Goa.
        waitForRows(activity, R.id.joined, 0);
    }

    @Test
    public void draftsAreSearchedByTheirEventNameDeletedAndOpenedInCreateEvent() throws Exception {
        TestSupport.server();
        EventListSession.signIn(EventListSession.register("Dev", 0));
        JSONArray drafts = new JSONArray();
        for (String name : new String[]{"Winter Bash", "Summer Slam"}) {
            drafts.put(new JSONObject().put("basicdata", new JSONObject().put("name", name).put("event_type", "public").put("match_type", "t20")));
        }
        new CricketRepository().setDraftEvents(drafts.toString());
        ProfileActivity activity = EventListSession.open("evelist");
        // commitNow puts EventsFragment in place synchronously, so its drafts button exists for
        // the tap.
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.profile_container, new EventsFragment()).commitNow();
        TestSupport.tap(activity.findViewById(R.id.drafts));
        waitForRows(activity, R.id.joined, 2);
        ((EditText) activity.findViewById(R.id.search)).setText("summer slam");
        // Drafts are matched by basicdata.name, here in lowercase.
        assertEquals(1, list(activity, R.id.joined).getAdapter().getItemCount());
        ((EditText) activity.findViewById(R.id.search)).setText("");
        // With the search cleared, row 0 is Winter Bash. Clicking item 1 of its long-press dialog
        // removes that draft, as the stored array then starts with Summer Slam.
        laidOut(list(activity, R.id.joined)).getChildAt(0).performLongClick();
        android.widget.ListView items = ((android.support.v7.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getListView();
        items.performItemClick(items.getChildAt(1), 1, 1);
        assertEquals("Summer Slam", new JSONArray(new CricketRepository().getProfile().getDraftEvents())
                .getJSONObject(0).getJSONObject("basicdata").getString("name"));
        // The remaining draft opens CreateEventActivity with type "draft", and its JSON is also
        // written into the profile's session JSON.
        TestSupport.tap(laidOut(list(activity, R.id.joined)).getChildAt(0));
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.briradex.pla4.cricket.CreateEvent.CreateEventActivity", opened.getComponent().getClassName());
        assertEquals("draft", opened.getStringExtra("type"));
        assertTrue(new CricketRepository().getProfile().getSessionJson().contains("Summer Slam"));
    }

    @Test
    public void practiceMatchesListOpensTheMatchCard() throws Exception {
        TestSupport.server();
        JSONObject me = EventListSession.register("Pat", 0);
        event(me, "Nets", "private", "NOT STARTED", 0, new JSONArray().put(EventListSession.match(1, "YET TO SCORE", "")), true);
        EventListSession.signIn(me);
        ProfileActivity activity = EventListSession.open("practice_matches");
        waitForRows(activity, R.id.joined, 1);
        assertTrue(TestSupport.texts(list(activity, R.id.joined)).toString(), TestSupport.texts(list(activity, R.id.joined)).contains("Lions"));
        TestSupport.tap(list(activity, R.id.joined).getChildAt(0));
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals("practice_matches", opened.getStringExtra("fromwhere"));
        assertEquals("org", opened.getStringExtra("where"));
        // Robolectric only records the started Intent, so the match card is built here from that
        // same Intent.
        MatchCardActivity card = Robolectric.buildActivity(MatchCardActivity.class, opened).setup().get();
        TestSupport.waitUntil(() -> card.getSupportFragmentManager().findFragmentById(R.id.match_container) instanceof MatchTabsFragment);
    }

    @Test
    public void mapShowsAPinPerEventAndItsCardOpensTheEvent() throws Exception {
        TestSupport.server();
        JSONObject me = EventListSession.register("Max", 0);
        String first = event(me, "Map Cup", "public", "NOT STARTED", 0, new JSONArray(), false);
        event(me, "Map Shield", "public", "NOT STARTED", 0, new JSONArray(), false);
        EventListSession.signIn(me);
        ProfileActivity activity = EventListSession.open("evelist");
        // OrganizingEventsFragment is put in place directly, and its events list carries the map
        // button.
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.profile_container, new OrganizingEventsFragment()).commitNow();
        waitForRows(activity, R.id.events, 2);
        TestSupport.tap(activity.findViewById(R.id.map));
        TestSupport.waitUntil(() -> EventListSession.shown(activity) instanceof EventsInMapFragment);
        EventMapFragment map = (EventMapFragment) EventListSession.shown(activity).getChildFragmentManager().findFragmentById(R.id.mainl);
        // One marker per organised event, so two.
        TestSupport.waitUntil(() -> map.googleMap != null && map.googleMap.getMarkers().size() == 2);
        // The first marker is the first event created.
        assertEquals("Map Cup", map.googleMap.getMarkers().get(0).getTitle());
        map.googleMap.performMarkerClick(map.googleMap.getMarkers().get(0));
        TestSupport.dialogTexts();
        // The marker's dialog card starts that event in the "org" role.
        TestSupport.tap(org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.main_layout));
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(first, opened.getStringExtra("id"));
        assertEquals("org", opened.getStringExtra("where"));
    }

    /**
     * Throws while the view is missing, which waitUntil counts as not yet holding.
     */
    private static String text(ProfileActivity activity, int id) {
        return ((android.widget.TextView) activity.findViewById(id)).getText().toString();
    }
}
