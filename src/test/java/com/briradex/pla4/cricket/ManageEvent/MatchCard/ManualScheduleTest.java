package com.briradex.pla4.cricket.ManageEvent.MatchCard;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.briradex.pla4.cricket.ManageEvent.EventManagement;
import com.briradex.pla4.cricket.ManageEvent.MatchCard.manage.MatchManageFragment;
import com.briradex.pla4.cricket.ManageEvent.MatchCard.manage.MatchTabsFragment;
import com.briradex.pla4.cricket.ManageEvent.fixtures.schedule.MatchManualScheduleFragment;
import com.briradex.pla4.cricket.ManageEvent.teams.TeamsFixture;
import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static com.briradex.pla4.cricket.ManageEvent.MatchCard.MatchDecideTest.current;
import static com.briradex.pla4.cricket.TestSupport.tap;
import static com.briradex.pla4.cricket.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The organiser of a manually scheduled one-stage event gives its matches a day, a start and a ground (Match, Schedule). */
@RunWith(RobolectricTestRunner.class)
public class ManualScheduleTest {

    // Save without a ground is refused; once saved, the match list's cards show each match's day, start and ground.
    // Back leaves the screen for the match's manage screen.
    @Test
    public void schedulesMatchesShownOnTheList() throws Exception {
        TeamsFixture f = new TeamsFixture().signIn().createEvent();
        f.openEvent();
        MatchCardActivity first = pickDayAndTime(f, 2, 12, 10);
        tap(first.findViewById(R.id.save));
        assertEquals("Please pick the ground of the match", TestSupport.toast());
        save(first, 0);
        tap(first.findViewById(R.id.schedule_match)); // opened again, Back returns to the manage screen
        waitUntil(() -> current(first) instanceof MatchManualScheduleFragment);
        first.onBackPressed();
        waitUntil(() -> current(first) instanceof MatchManageFragment);
        save(pickDayAndTime(f, 5, 13, 14), 1);
        EventManagement list = f.reopen("matchlist");
        List<String> one = TestSupport.texts(card(list, 2)), two = TestSupport.texts(card(list, 5));
        assertTrue(one.toString(), one.containsAll(Arrays.asList("Mon May 12 2031", "10:30 AM", "Oval")));
        assertTrue(two.toString(), two.containsAll(Arrays.asList("Tue May 13 2031", "2:30 PM", "Deccan Ground")));
    }

    /** The match list's row at this place (groups, rounds and matches), scrolled to as a user scrolls. */
    private static View card(EventManagement list, int place) {
        RecyclerView rows = list.findViewById(R.id.content_recyclerview1);
        waitUntil(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() > place);
        rows.scrollToPosition(place);
        waitUntil(() -> rows.findViewHolderForAdapterPosition(place) != null);
        return rows.findViewHolderForAdapterPosition(place).itemView;
    }

    /** From the match list, the match card's Match, Schedule; May (2031) the day, hour:30 the start. */
    private static MatchCardActivity pickDayAndTime(TeamsFixture f, int place, int day, int hour) throws Exception {
        EventManagement list = f.reopen("matchlist");
        tap(card(list, place));
        MatchCardActivity activity = Robolectric.buildActivity(MatchCardActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        waitUntil(() -> current(activity) instanceof MatchTabsFragment);
        tap(activity.findViewById(R.id.match));
        waitUntil(() -> current(activity) instanceof MatchManageFragment);
        tap(activity.findViewById(R.id.schedule_match));
        waitUntil(() -> current(activity) instanceof MatchManualScheduleFragment && current(activity).getView() != null);
        tap(activity.findViewById(R.id.day_layout));
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(2031, 4, day);
        tap(date.getButton(BUTTON_POSITIVE));
        tap(activity.findViewById(R.id.time_layout));
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(hour, 30);
        tap(time.getButton(BUTTON_POSITIVE));
        return activity;
    }

    /** Picks the event's ground at this place and saves: back on the match's manage screen. */
    private static void save(MatchCardActivity activity, int ground) throws Exception {
        tap(activity.findViewById(R.id.ground_layout));
        AlertDialog grounds = (AlertDialog) ShadowDialog.getLatestDialog();
        android.widget.ListView items = grounds.getListView();
        waitUntil(() -> items.getChildCount() > ground && items.getChildAt(ground).isShown());
        items.performItemClick(items.getChildAt(ground), ground, ground); // the list's answer to a tap on its row
        tap(activity.findViewById(R.id.save));
        waitUntil(() -> current(activity) instanceof MatchManageFragment);
    }
}
