package com.briradex.pla4.cricket.Calendar;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.briradex.pla4.cricket.ManageEvent.MatchCard.MatchCardActivity;
import com.briradex.pla4.cricket.ManageEvent.MatchCard.manage.MatchTabsFragment;
import com.briradex.pla4.cricket.Profile.events.EventListSession;
import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.TestSupport;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job: calendar of matches (days with events, an event's matches, a match blocked by an earlier unscored one). */
@RunWith(RobolectricTestRunner.class)
public class CalendarTest {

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

    private static RecyclerView laidOut(RecyclerView rv) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        return rv;
    }

    @Test
    public void aDayWithAnEventListsItsMatchesAndALaterMatchWaitsForTheEarlierScore() throws Exception {
        TestSupport.server();
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        String day = new Date(midnight.getTimeInMillis()).toString();
        JSONObject me = EventListSession.register("Cal", 0);
        EventListSession.event(me, "Day Cup", "public", "NOT STARTED", midnight.getTimeInMillis(), new JSONArray()
                .put(EventListSession.match(1, "YET TO SCORE", day)).put(EventListSession.match(2, "YET TO SCORE", day)), false);
        EventListSession.signIn(me);
        CalendarActivity activity = Robolectric.buildActivity(CalendarActivity.class).setup().get();
        String today = String.valueOf(midnight.get(Calendar.DAY_OF_MONTH));
        TestSupport.waitUntil(() -> CalendarActivity.eventdates != null && !CalendarActivity.eventdates.isEmpty());
        TestSupport.tap(day(activity.findViewById(R.id.calendar_view), today));
        RecyclerView events = ShadowDialog.getLatestDialog().findViewById(R.id.events);
        laidOut(events);
        assertTrue(TestSupport.texts(events).toString(), TestSupport.texts(events).contains("Day Cup"));
        TestSupport.tap(events.getChildAt(0));
        TestSupport.waitUntil(() -> activity.findViewById(R.id.matchlist) != null
                && laidOut(activity.findViewById(R.id.matchlist)).getChildCount() == 2);
        RecyclerView matches = activity.findViewById(R.id.matchlist);
        TestSupport.tap(matches.getChildAt(1));
        TestSupport.waitUntil(() -> "Organizer is yet to score all matches before this match".equals(TestSupport.toast()));
        TestSupport.tap(matches.getChildAt(0));
        TestSupport.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertTrue(activity.isFinishing());
        MatchCardActivity card = Robolectric.buildActivity(MatchCardActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        TestSupport.waitUntil(() -> card.getSupportFragmentManager().findFragmentById(R.id.match_container) instanceof MatchTabsFragment);
    }
}
