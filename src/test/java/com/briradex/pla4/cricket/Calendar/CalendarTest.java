/*
 * Runs Robolectric UI tests of the calendar against the test server. Each test seeds users and an
 * event dated today, signs a user in, and calls openEvent to tap today's cell, pick the event from
 * the dialog and wait for its match list. card then turns the intent recorded by the tapped match
 * row into a running MatchCardActivity, so the test can check which match fragment it shows.
 * CalendarActivity.eventdates is static, so openEvent clears it first on every run.
 */
package com.briradex.pla4.cricket.Calendar;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.briradex.pla4.cricket.ManageEvent.MatchCard.MatchCardActivity;
import com.briradex.pla4.cricket.ManageEvent.MatchCard.manage.MatchTabsFragment;
import com.briradex.pla4.cricket.ManageEvent.scoreboard.JMatchTabsFragment;
import com.briradex.pla4.cricket.Profile.events.EventListSession;
import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.SpecialUtil.SocketService;
import com.briradex.pla4.cricket.TestSupport;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job: calendar of matches (days with events, an event's matches, a match blocked by an earlier unscored one, a joined player's match). */
@RunWith(RobolectricTestRunner.class)
public class CalendarTest {

    /**
     * Depth-first search for the first TextView whose whole text equals number, so "7" matches a
     * cell reading "7" but not "17"; returns null when no view matches.
     */
    private static View day(View view, String number) {
        if (view instanceof TextView && number.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = day(((ViewGroup) view).getChildAt(i), number);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Measures and lays out the list at a fixed 1080x1920 so the RecyclerView creates its row
     * views; before a layout pass getChildCount and getChildAt see no rows.
     */
    private static RecyclerView laidOut(RecyclerView rv) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        return rv;
    }

    /**
     * Today's date at 00:00:00.000 in the default time zone, so the event's start and the tapped
     * day number come from the same instant.
     */
    private static Calendar midnight() {
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        return midnight;
    }

    /** The calendar as the signed-in user opens it: today tapped, the day's event (named) tapped, its match list (n rows). */
    private static CalendarActivity openEvent(Calendar midnight, String name, int n) {
        CalendarActivity.eventdates.clear(); // the static list an earlier test's calendar left
        CalendarActivity activity = Robolectric.buildActivity(CalendarActivity.class).setup().get();
        String today = String.valueOf(midnight.get(Calendar.DAY_OF_MONTH));
        // The calendar fills eventdates from the server asynchronously; a tap before it is filled
        // would reach a day with no known events.
        TestSupport.waitUntil(() -> CalendarActivity.eventdates != null && !CalendarActivity.eventdates.isEmpty());
        TestSupport.tap(day(activity.findViewById(R.id.calendar_view), today));
        // Tapping a day opens a dialog listing that day's events; its RecyclerView is laid out by
        // hand before its rows are read.
        RecyclerView events = ShadowDialog.getLatestDialog().findViewById(R.id.events);
        laidOut(events);
        assertTrue(TestSupport.texts(events).toString(), TestSupport.texts(events).contains(name));
        // Each test seeds a single event for today, so the first row is the named event just
        // asserted.
        TestSupport.tap(events.getChildAt(0));
        TestSupport.waitUntil(() -> activity.findViewById(R.id.matchlist) != null
                && laidOut(activity.findViewById(R.id.matchlist)).getChildCount() == n);
        return activity;
    }

    /** The match card the tapped match row started. */
    private static MatchCardActivity card(CalendarActivity activity) {
        // Robolectric only records a started activity; peek waits without consuming the intent,
        // and getNextStartedActivity below takes it to build the card.
        TestSupport.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertTrue(activity.isFinishing());
        return Robolectric.buildActivity(MatchCardActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
    }

    @Test
    public void aDayWithAnEventListsItsMatchesAndALaterMatchWaitsForTheEarlierScore() throws Exception {
        TestSupport.server();
        Calendar midnight = midnight();
        String day = new Date(midnight.getTimeInMillis()).toString();
        JSONObject me = EventListSession.register("Cal", 0);
        EventListSession.event(me, "Day Cup", "public", "NOT STARTED", midnight.getTimeInMillis(), new JSONArray()
                .put(EventListSession.match(1, "YET TO SCORE", day)).put(EventListSession.match(2, "YET TO SCORE", day)), false);
        EventListSession.signIn(me);
        CalendarActivity activity = openEvent(midnight, "Day Cup", 2);
        RecyclerView matches = activity.findViewById(R.id.matchlist);
        // Row 1 is match 2, so with match 1 still YET TO SCORE the tap only shows the toast, while
        // row 0 then opens the card; me both creates the event and signs in, and the card is
        // expected to show MatchTabsFragment from the manage package.
        TestSupport.tap(matches.getChildAt(1));
        TestSupport.waitUntil(() -> "Organizer is yet to score all matches before this match".equals(TestSupport.toast()));
        TestSupport.tap(matches.getChildAt(0));
        MatchCardActivity card = card(activity);
        TestSupport.waitUntil(() -> card.getSupportFragmentManager().findFragmentById(R.id.match_container) instanceof MatchTabsFragment);
    }

    /** Job: a joined player opens a match with no toss yet from the calendar: the viewer's match hub shows its number and teams. */
    @Test
    public void aJoinedPlayerOpensAMatchNotYetTossed() throws Exception {
        TestSupport.server();
        Calendar midnight = midnight();
        JSONObject org = EventListSession.register("Cal Org", 0);
        JSONObject me = EventListSession.register("Cal Player", 0);
        String id = EventListSession.event(org, "Join Cup", "public", "NOT STARTED", midnight.getTimeInMillis(), new JSONArray()
                .put(EventListSession.match(1, "YET TO SCORE", new Date(midnight.getTimeInMillis()).toString())), false);
        // The JOINEE relationship makes me a joined player of org's event, so the card is expected
        // to open the viewer's JMatchTabsFragment instead.
        TestSupport.post("update_event_relationship", new JSONObject().put("relation", new JSONObject()
                .put("user_id", me.getString("_id")).put("event_id", id).put("relationship", "JOINEE")));
        EventListSession.signIn(me);
        CalendarActivity activity = openEvent(midnight, "Join Cup", 1);
        TestSupport.tap(((RecyclerView) activity.findViewById(R.id.matchlist)).getChildAt(0));
        MatchCardActivity card = card(activity);
        // the viewer's tabs open once the live-score socket (the service the card starts) connects
        TestSupport.waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
        // Robolectric does not run started services by itself; the test builds SocketService from
        // the recorded intent and calls onStartCommand with flags 0 and start id 1.
        Robolectric.buildService(SocketService.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 1);
        TestSupport.waitUntil(() -> card.getSupportFragmentManager().findFragmentById(R.id.match_container) instanceof JMatchTabsFragment
                && TestSupport.texts(card.findViewById(R.id.match_container)).containsAll(Arrays.asList("Match 1", "Lions", "Tigers")));
    }
}
