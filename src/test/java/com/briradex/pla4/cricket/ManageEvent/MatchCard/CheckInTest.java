/*
 * Checks the time gates on the manage screen and the saving of a check-in. The manage helpers
 * store a match whose day is a local midnight and whose time is a start and end in milliseconds
 * after it. They then open the hub, tap Match and wait until MatchManageFragment is current with
 * no progress dialog showing. The first test reads the toasts for a match tomorrow and then opens
 * check-in for one starting soon. The second seeds players into the event's teams, checks in all
 * of team 1 and polls the stored line-up.
 */
package com.briradex.pla4.cricket.ManageEvent.MatchCard;

import android.app.Dialog;
import android.view.ViewGroup;

import com.briradex.pla4.cricket.ManageEvent.MatchCard.manage.MatchManageFragment;
import com.briradex.pla4.cricket.ManageEvent.MatchCard.scoring.CheckInFragment;
import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.SpecialUtil.FormatUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.Date;

import static com.briradex.pla4.cricket.ManageEvent.MatchCard.MatchDecideTest.current;
import static com.briradex.pla4.cricket.ManageEvent.MatchCard.MatchDecideTest.openHub;
import static com.briradex.pla4.cricket.TestSupport.post;
import static com.briradex.pla4.cricket.TestSupport.tap;
import static com.briradex.pla4.cricket.TestSupport.texts;
import static com.briradex.pla4.cricket.TestSupport.toast;
import static com.briradex.pla4.cricket.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The check-in screen opens from two hours before the match start; a team checked in is stored (seedteamsplayers_single). */
@RunWith(RobolectricTestRunner.class)
public class CheckInTest {

    /** The match card's manage screen for a match starting the given minutes from now. */
    static MatchCardActivity manage(MatchFixture f, int startsInMinutes) throws Exception {
        Calendar midnight = midnight(0);
        // The start is the milliseconds already gone today plus the lead time. At 09:00 with
        // startsInMinutes 100, this is 32,400,000 + 6,000,000 = 38,400,000 ms, which is 10:40.
        return manage(f, midnight, System.currentTimeMillis() - midnight.getTimeInMillis() + startsInMinutes * 60000L);
    }

    /** Local midnight the given days from today. */
    static Calendar midnight(int days) {
        Calendar midnight = Calendar.getInstance();
        // days is 0 for today and 1 for tomorrow; Calendar.add carries the date over month and
        // year ends.
        midnight.add(Calendar.DATE, days);
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        return midnight;
    }

    /** The manage screen for a match on the day (its midnight) starting start ms into it. */
    static MatchCardActivity manage(MatchFixture f, Calendar day, long start) throws Exception {
        // The end is one hour after the start, written as "start-end"; day is the Date.toString of
        // the midnight.
        f.match.put("day", new Date(day.getTimeInMillis()).toString()).put("time", start + "-" + (start + 3600000L));
        f.match = post("match", f.match).getJSONObject("data").getJSONObject("match");
        final MatchCardActivity activity = openHub(f);
        tap(activity.findViewById(R.id.match));
        // the manage screen has worked out the check-in and scoring times once its progress closes
        waitUntil(() -> current(activity) instanceof MatchManageFragment
                && (ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing()));
        return activity;
    }

    @Test
    public void checkInOpensTwoHoursBeforeTheStart() throws Exception {
        // a match at 10:00 tomorrow: check-in opens at 8:00 AM, scoring at 9:45 AM that day
        Calendar tomorrow = midnight(1);
        // 36,000,000 ms after midnight is 10:00 AM.
        MatchCardActivity early = manage(new MatchFixture(), tomorrow, 36000000L);
        String day = FormatUtil.formatDate(tomorrow.getTimeInMillis());
        tap(early.findViewById(R.id.check_in));
        assertEquals("Check in will be available at " + day + " 8:00 AM", toast());
        tap(early.findViewById(R.id.score));
        assertEquals("Scoring will be available at " + day + " 9:45 AM", toast());
        // Neither gate opens its screen early: the manage fragment is still current after both
        // taps.
        assertTrue(current(early) instanceof MatchManageFragment);

        // 100 minutes from now falls inside the two-hour window, so check-in opens.
        final MatchCardActivity open = manage(new MatchFixture(), 100);
        tap(open.findViewById(R.id.check_in));
        waitUntil(() -> current(open) instanceof CheckInFragment);
    }

    @Test
    public void selectAllAndOkStoresTheCheckedInLineUp() throws Exception {
        MatchFixture f = new MatchFixture();
        // the teams screen has put the players into the event's teams (the match line-ups are filled from them)
        JSONArray teams = post("event_match", new JSONObject().put("event_id", f.eventId).put("match_id", f.match.getString("_id")))
                .getJSONObject("data").getJSONArray("teams");
        // Every player of both line-ups is marked Waiting and tagged with its team's name before
        // the seed.
        JSONArray players = new JSONArray();
        for (int t = 0; t < 2; t++) {
            JSONArray list = f.match.getJSONObject("lineup" + (t + 1)).getJSONArray("player_list");
            for (int i = 0; i < list.length(); i++) {
                players.put(list.getJSONObject(i).put("check_in_status", "Waiting").put("team_name", teams.getJSONObject(t).getString("team_name")));
            }
            // The team gets the same player list as the line-up, so the teams and the players are
            // seeded from the same objects.
            teams.getJSONObject(t).put("player_list", list);
        }
        post("seedteamsplayers", new JSONObject().put("teams", teams).put("players", players));
        final MatchCardActivity activity = manage(f, 100);
        tap(activity.findViewById(R.id.check_in));
        waitUntil(() -> current(activity) instanceof CheckInFragment);
        tap(activity.findViewById(R.id.team1_lineup));
        final Dialog lineup = ShadowDialog.getLatestDialog();
        final ViewGroup rows = lineup.findViewById(R.id.teamview);
        waitUntil(() -> rows.getChildCount() > 0);
        // The first line-up row shows its number, the player name and the ROLES label.
        assertEquals("[1, Lions 1, ROLES]", texts(rows.getChildAt(0)).toString());
        tap(lineup.findViewById(R.id.back));
        tap(activity.findViewById(R.id.check_in1));
        Dialog sheet = ShadowDialog.getLatestDialog();
        tap(sheet.findViewById(R.id.select_all));
        tap(sheet.findViewById(R.id.ok));
        final String id = f.match.getString("_id");
        waitUntil(() -> {
            synchronized (f.server.store()) {
                JSONArray stored = f.server.store().matches.get(id).getJSONObject("lineup1").getJSONArray("player_list");
                // Three stored players and four pieces after splitting on "Checked In" means the
                // status appears three times, once for each player.
                return stored.length() == 3 && stored.toString().split("\"Checked In\"").length == 4;
            }
        });
        assertTrue(texts(activity.findViewById(R.id.match_container)).contains("Check in Done"));
    }
}
