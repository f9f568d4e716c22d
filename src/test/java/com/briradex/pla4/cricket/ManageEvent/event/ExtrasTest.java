/*
 * Robolectric tests that drive EventManagement through its organiser, joined-player, scorer and
 * umpire screens, and check both what the screens show and what the fixture's server stores. Each
 * test builds an event with EventFixture and seeds extra data with TestSupport.post. It then signs
 * a user in, opens the activity, and taps views, waiting with TestSupport.waitUntil until the
 * expected fragment and its view exist before touching them. Helpers open the organiser info
 * screen or the joined player's My Matches list, or restart the activity with a "wheretogo" extra,
 * and match builds match JSON for events created with explicit days. The locale test changes the
 * JVM default locale and restores it in a finally block.
 */
package com.briradex.pla4.cricket.ManageEvent.event;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.briradex.pla4.cricket.ManageEvent.EventManagement;
import com.briradex.pla4.cricket.ManageEvent.additionalmatches.AdditionalMatchesFragment;
import com.briradex.pla4.cricket.ManageEvent.additionalmatches.EventCommentsFragment;
import com.briradex.pla4.cricket.ManageEvent.additionalmatches.EventHomeFragment;
import com.briradex.pla4.cricket.ManageEvent.additionalmatches.JoineeInfoFragment;
import com.briradex.pla4.cricket.ManageEvent.additionalmatches.JoineeTabsFragment;
import com.briradex.pla4.cricket.ManageEvent.fragments.CommentsFragment;
import com.briradex.pla4.cricket.ManageEvent.fragments.FeeFragment;
import com.briradex.pla4.cricket.ManageEvent.info.AddSponsorsFragment;
import com.briradex.pla4.cricket.ManageEvent.info.EventInfoFragment;
import com.briradex.pla4.cricket.ManageEvent.info.EventMoreFragment;
import com.briradex.pla4.cricket.ManageEvent.info.MatchesFragment;
import com.briradex.pla4.cricket.ManageEvent.info.ManageTabsFragment;
import com.briradex.pla4.cricket.ManageEvent.info.SocialMediaFragment;
import com.briradex.pla4.cricket.ManageEvent.kit.GearKitFragment;
import com.briradex.pla4.cricket.ManageEvent.kit.KitTabsFragment;
import com.briradex.pla4.cricket.ManageEvent.fragments.ManageScoresFragment;
import com.briradex.pla4.cricket.ManageEvent.organizer.OrgMatchListFragment;
import com.briradex.pla4.cricket.ManageEvent.organizer.RefereeMatchesFragment;
import com.briradex.pla4.cricket.ManageEvent.organizer.ScorerMatchesFragment;
import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.TestSupport;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.briradex.pla4.cricket.ManageEvent.event.EventFixture.screen;
import static com.briradex.pla4.cricket.ManageEvent.event.EventFixture.shown;
import static com.briradex.pla4.cricket.ManageEvent.event.InviteTest.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Fees, social links, the event's rating, the kit view, and the screens EventManagement reopens with "wheretogo". */
@RunWith(RobolectricTestRunner.class)
public class ExtrasTest {

    /**
     * Opens the event in org mode and returns only once the container holds an EventInfoFragment
     * whose view is inflated, so callers can look up views in it straight away.
     */
    private static EventManagement openOrganiser(EventFixture f) {
        EventManagement activity = f.open("org", "org");
        TestSupport.waitUntil(() -> shown(activity, R.id.container) instanceof EventInfoFragment
                && shown(activity, R.id.container).getView() != null);
        return activity;
    }

    /** The joined player's event, Matches, My Matches tapped. */
    private static EventManagement openMyMatches(EventFixture f) {
        // Needs a signed-in user who has joined a team. The waits between taps matter because each
        // tap swaps fragments, and the next findViewById must run on the new fragment's view.
        EventManagement activity = f.open("join", "join");
        TestSupport.waitUntil(() -> screen(activity) instanceof JoineeTabsFragment && screen(activity).getView() != null);
        // The matches item in the joinee's bottom navigation puts an EventHomeFragment in the
        // container, and its my_matches control then opens the player's own list.
        TestSupport.tap(screen(activity).getView().findViewById(R.id.bottom_navigation).findViewById(R.id.matches));
        TestSupport.waitUntil(() -> shown(activity, R.id.container) instanceof EventHomeFragment && shown(activity, R.id.container).getView() != null);
        TestSupport.tap(shown(activity, R.id.container).getView().findViewById(R.id.my_matches));
        return activity;
    }

    /** The match card sends the user back with "wheretogo" once the event is on the device. */
    private static EventManagement reopen(EventFixture f, String where, String whereToGo) {
        // Starts a fresh EventManagement rather than navigating to the screen. It passes the same
        // value as both "where" and "fromwhere" and fixes "tab" to "manage". In the tests below,
        // whereToGo "score" lands on ManageScoresFragment, and "ScorerList" or "UmpireList" land
        // on OrgMatchListFragment.
        return TestSupport.start(EventManagement.class, "id", f.eventId, "where", where, "fromwhere", where, "tab", "manage",
                "wheretogo", whereToGo);
    }

    @Test
    public void organiserMarksAPlayersFeePaid() throws Exception {
        EventFixture f = new EventFixture().createEvent();
        // One player whose fee_status starts as not_paid, so the single row in the fee list is his
        // and the final assertion can read index 0.
        TestSupport.post("update_players", new JSONObject().put("event_id", f.eventId).put("players", new JSONArray()
                .put(new JSONObject().put("_id", "p1").put("name", "Player 1").put("profile_pic", "").put("fee_status", "not_paid"))));
        // a paid event: its info tab shows the fee row that opens the fee list
        TestSupport.post("update_basic_data", f.event().getJSONObject("basicdata").put("fee", new JSONObject().put("status", "yes")
                .put("currency", "INR").put("amount", "200").put("per", "event").put("terms_and_conditions", "")));
        f.signIn(f.organiser);
        EventManagement activity = openOrganiser(f);
        // amount_layout is the fee row, and tapping it replaces the screen with FeeFragment. The
        // wait also requires exactly one laid-out row before that row's paid control is tapped.
        TestSupport.tap(shown(activity, R.id.container).getView().findViewById(R.id.amount_layout));
        TestSupport.waitUntil(() -> screen(activity) instanceof FeeFragment
                && ((RecyclerView) screen(activity).getView().findViewById(R.id.player_list)).getChildCount() == 1);
        TestSupport.tap(((RecyclerView) screen(activity).getView().findViewById(R.id.player_list)).getChildAt(0).findViewById(R.id.paid));
        TestSupport.tap(screen(activity).getView().findViewById(R.id.confirm));
        // Confirm returns to ManageTabsFragment; waiting for that screen makes sure the update was
        // sent before the server copy is read.
        TestSupport.waitUntil(() -> screen(activity) instanceof ManageTabsFragment);
        assertEquals("paid", f.event().getJSONArray("players").getJSONObject(0).getString("fee_status"));
    }

    @Test
    public void organiserSavesSocialLinks() throws Exception {
        EventFixture f = new EventFixture().createEvent();
        f.signIn(f.organiser);
        EventManagement activity = openOrganiser(f);
        ((BottomNavigationView) screen(activity).getView().findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.more);
        // Selecting the more item on the bottom navigation swaps in EventMoreFragment, and its
        // social_media control opens the links editor.
        TestSupport.waitUntil(() -> screen(activity) instanceof EventMoreFragment);
        TestSupport.tap(screen(activity).getView().findViewById(R.id.social_media));
        TestSupport.waitUntil(() -> screen(activity) instanceof SocialMediaFragment && screen(activity).getView() != null);
        ((EditText) screen(activity).getView().findViewById(R.id.facebook)).setText("https://fb.example/cup");
        // Save sends the links and goes back to EventMoreFragment. The server's
        // basicdata.social_media.facebook must then hold exactly the text typed.
        TestSupport.tap(screen(activity).getView().findViewById(R.id.save));
        TestSupport.waitUntil(() -> screen(activity) instanceof EventMoreFragment);
        assertEquals("https://fb.example/cup", f.event().getJSONObject("basicdata").getJSONObject("social_media").getString("facebook"));
    }

    @Test
    public void organiserAddsASponsor() throws Exception {
        EventFixture f = new EventFixture().createEvent();
        f.signIn(f.organiser);
        EventManagement activity = openOrganiser(f);
        ((BottomNavigationView) screen(activity).getView().findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.more);
        TestSupport.waitUntil(() -> screen(activity) instanceof EventMoreFragment);
        TestSupport.tap(screen(activity).getView().findViewById(R.id.sponsors));
        TestSupport.waitUntil(() -> screen(activity) instanceof AddSponsorsFragment && screen(activity).getView() != null);
        // add opens a dialog, read back as the latest dialog Robolectric recorded. Its name field
        // and save button sit inside the dialog, not in the fragment.
        TestSupport.tap(screen(activity).getView().findViewById(R.id.add));
        android.app.Dialog sheet = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((EditText) sheet.findViewById(R.id.name)).setText("Bat Co");
        TestSupport.tap(sheet.findViewById(R.id.save));
        // The server's sponsors array grows from empty to one entry, and the typed name comes back
        // under sponsor_name.
        TestSupport.waitUntil(() -> f.event().getJSONObject("basicdata").getJSONArray("sponsors").length() == 1);
        assertEquals("Bat Co", f.event().getJSONObject("basicdata").getJSONArray("sponsors").getJSONObject(0).getString("sponsor_name"));
    }

    @Test
    public void commentsOpenOnTheEventsThread() throws Exception {
        EventFixture f = new EventFixture().createEvent();
        f.signIn(f.organiser);
        EventManagement activity = openOrganiser(f);
        // comment sits on the organiser's tab screen. CommentsFragment loads its thread into a
        // WebView with loadDataWithBaseURL, so the check is that the loaded markup carries the
        // event id.
        TestSupport.tap(screen(activity).getView().findViewById(R.id.comment));
        TestSupport.waitUntil(() -> screen(activity) instanceof CommentsFragment && screen(activity).getView() != null);
        android.webkit.WebView web = screen(activity).getView().findViewById(R.id.commentsView);
        assertTrue(org.robolectric.Shadows.shadowOf(web).getLastLoadDataWithBaseURL().data.contains(f.eventId));
    }

    @Test
    public void joinedPlayerRatesTheEvent() throws Exception {
        EventFixture f = new EventFixture().createEvent();
        // Signs in the user returned by joinTeam, so the event opens in join mode with
        // JoineeInfoFragment in the container.
        f.signIn(f.joinTeam("Joiner One", 0));
        EventManagement activity = f.open("join", "join");
        TestSupport.waitUntil(() -> shown(activity, R.id.container) instanceof JoineeInfoFragment && shown(activity, R.id.container).getView() != null);
        TestSupport.tap(shown(activity, R.id.container).getView().findViewById(R.id.rate_comment));
        TestSupport.waitUntil(() -> screen(activity) instanceof EventCommentsFragment && screen(activity).getView() != null);
        android.view.View comments = screen(activity).getView();
        // Tapping the rating row opens an AlertDialog. Pressing its positive button with no stars
        // set must only show a toast.
        TestSupport.tap(comments.findViewById(R.id.event_rating_layout));
        TestSupport.tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        TestSupport.waitUntil(() -> "Please give rating".equals(TestSupport.toast()));
        TestSupport.tap(comments.findViewById(R.id.event_rating_layout));
        AlertDialog rate = (AlertDialog) ShadowDialog.getLatestDialog();
        ((RatingBar) rate.findViewById(R.id.event_rating)).setRating(4f);
        // With four stars set, the positive button posts the rating. The server stores it as "4.0"
        // while rating_text shows "4", and the wait checks both before the bar itself is read.
        TestSupport.tap(rate.getButton(DialogInterface.BUTTON_POSITIVE));
        TestSupport.waitUntil(() -> "4.0".equals(f.event().getJSONObject("basicdata").getString("event_rating"))
                && "4".contentEquals(((TextView) comments.findViewById(R.id.rating_text)).getText()));
        assertEquals(4f, ((RatingBar) comments.findViewById(R.id.event_rating)).getRating(), 0f);
    }

    @Test
    public void organiserSeesTheGearKit() throws Exception {
        EventFixture f = new EventFixture();
        f.createEvent();
        // One gear_kit entry with lower-case "helmet"; the kit page is expected to show it as
        // "Helmet".
        JSONObject basic = f.event().getJSONObject("basicdata").put("gear_kit", new JSONArray()
                .put(new JSONObject().put("gear", "helmet").put("mandatory", "yes").put("provided", "free")));
        TestSupport.post("update_basic_data", basic);
        f.signIn(f.organiser);
        EventManagement activity = openOrganiser(f);
        // gamekit on the info screen opens KitTabsFragment. page then looks for its
        // GearKitFragment child with a view, and the entry's text must appear.
        TestSupport.tap(shown(activity, R.id.container).getView().findViewById(R.id.gamekit));
        TestSupport.waitUntil(() -> screen(activity) instanceof KitTabsFragment && page(screen(activity), GearKitFragment.class) != null
                && TestSupport.texts(screen(activity).getView()).contains("Helmet"));
    }

    @Test
    public void scorerSeesTheMatchesHeScores() throws Exception {
        EventFixture f = new EventFixture().createEvent();
        // A new user, registered only to be assigned as scorer of match index 2. That match is
        // then given a day, a time and the location "Oval".
        JSONObject scorer = f.register("Scorer Three", 20);
        JSONObject match = f.event().getJSONArray("matches").getJSONObject(2);
        TestSupport.post("match_assign", new JSONObject().put("type", "scorer").put("match", match.put("scorer_id", scorer.getString("_id"))));
        // The time is a start-end range in milliseconds after midnight. 36000000 is 10 hours, so
        // the card should show 10:00 beside the date and the location.
        TestSupport.post("match", match.put("day", "Wed May 12 00:00:00 GMT 2031").put("time", "36000000-46800000").put("location", "Oval"));
        f.signIn(scorer);
        EventManagement first = f.open("join", "join");
        // The first open loads the event, and remainingSlots reaching its loaded value marks that
        // point. Only then is the activity restarted with "ScorerList".
        TestSupport.waitUntil(() -> first.remainingSlots.equals("4"));
        EventManagement activity = reopen(f, "join", "ScorerList");
        TestSupport.waitUntil(() -> screen(activity) instanceof OrgMatchListFragment
                && page(screen(activity), ScorerMatchesFragment.class) != null
                && TestSupport.texts(page(screen(activity), ScorerMatchesFragment.class).getView()).containsAll(java.util.Arrays.asList("Team 3", "Wed May 12", "10:00", "Oval")));
        // Reopening for the scorer list must leave the stored event mode as "join".
        assertEquals("join", new com.briradex.pla4.cricket.data.CricketRepository().getEventMode());
    }

    /**
     * Builds a scheduled, unplayed match. matchnum and matchwisenum both take num, both team names
     * are "Team " plus the team number, and overs is 20. The time 37800000-48600000 runs from
     * 10:30 to 13:30 in milliseconds after midnight.
     */
    private static JSONObject match(int num, String day, String t1, String t2) throws Exception {
        return new JSONObject().put("matchnum", String.valueOf(num)).put("matchwisenum", String.valueOf(num)).put("stage", "1")
                .put("group", "0").put("round", "1").put("team1num", t1).put("team2num", t2).put("team1name", "Team " + t1)
                .put("team2name", "Team " + t2).put("status", "YET TO SCORE").put("toss", "not_started").put("day", day)
                .put("time", "37800000-48600000").put("location", "Oval").put("winnerofmatch_id", "").put("overs", "20");
    }

    @Test
    public void scoresCalendarListsTheFirstDaysMatches() throws Exception {
        String day1 = "Wed May 12 00:00:00 GMT 2031", day2 = "Thu May 13 00:00:00 GMT 2031";
        // Matches are given out of order (2, 1, then 3 on day two), so the list must filter by day
        // and order by match number. Day one holds matches 1 and 2.
        EventFixture f = new EventFixture().createEvent(
                new JSONArray().put(new JSONObject().put("date", day1)).put(new JSONObject().put("date", day2)),
                new JSONArray().put(match(2, day1, "3", "4")).put(match(1, day1, "1", "2")).put(match(3, day2, "1", "3")));
        f.signIn(f.organiser);
        // The organiser screen is opened once and its result ignored. It loads the event before
        // reopen jumps straight to the Scores screen with "score".
        openOrganiser(f);
        EventManagement activity = reopen(f, "org", "score");
        TestSupport.waitUntil(() -> screen(activity) instanceof ManageScoresFragment
                && ((RecyclerView) screen(activity).getView().findViewById(R.id.matchlist)).getAdapter() != null);
        // The calendar opens on the first event day, shown formatted as 12 May 2031.
        assertTrue(((TextView) screen(activity).getView().findViewById(R.id.date)).getText().toString().contains("12 May 2031"));
        // day one's two matches, by match number
        assertEquals(2, ((RecyclerView) screen(activity).getView().findViewById(R.id.matchlist)).getAdapter().getItemCount());
        assertTrue(TestSupport.texts(screen(activity).getView()).contains("Match-1"));
    }

    // an event not scheduled yet has no days: its Scores screen opens on no matches
    @Test
    public void scoresOfAnUnscheduledEventOpen() throws Exception {
        EventFixture f = new EventFixture().createEvent();
        f.signIn(f.organiser);
        EventManagement activity = openOrganiser(f);
        TestSupport.tap(screen(activity).getView().findViewById(R.id.bottom_navigation).findViewById(R.id.matches));
        TestSupport.waitUntil(() -> screen(activity) instanceof MatchesFragment && screen(activity).getView() != null);
        // scores inside MatchesFragment leads to ManageScoresFragment. With no days it must still
        // open and show the empty-date message.
        TestSupport.tap(screen(activity).getView().findViewById(R.id.scores));
        TestSupport.waitUntil(() -> screen(activity) instanceof ManageScoresFragment && screen(activity).getView() != null);
        assertTrue(TestSupport.texts(screen(activity).getView()).contains("No matches for you on this date"));
    }

    // on a French phone a timed match still waits until every team has its players
    @Test
    public void scoresCheckTheTeamsOnAFrenchPhone() throws Exception {
        // The default locale is saved so the finally block can put it back; otherwise French
        // formatting would carry over to later tests run in the same JVM.
        java.util.Locale before = java.util.Locale.getDefault();
        java.util.Locale.setDefault(java.util.Locale.FRANCE);
        try {
            String day = "Wed May 12 00:00:00 GMT 2031";
            EventFixture f = new EventFixture().createEvent(new JSONArray().put(new JSONObject().put("date", day)),
                    new JSONArray().put(match(1, day, "1", "2")));
            f.signIn(f.organiser);
            openOrganiser(f);
            EventManagement activity = reopen(f, "org", "score");
            TestSupport.waitUntil(() -> screen(activity) instanceof ManageScoresFragment
                    && ((RecyclerView) screen(activity).getView().findViewById(R.id.matchlist)).getChildCount() == 1);
            // Taps the only match card. Its teams have no players, so the screen must refuse with
            // a toast asking for 2 players per team.
            TestSupport.tap(((RecyclerView) screen(activity).getView().findViewById(R.id.matchlist)).getChildAt(0));
            TestSupport.waitUntil(() -> "Please assign 2 Players to all the Teams to proceed".equals(TestSupport.toast()));
        } finally {
            java.util.Locale.setDefault(before);
        }
    }

    @Test
    public void umpireSeesTheMatchesHeUmpires() throws Exception {
        EventFixture f = new EventFixture().createEvent();
        JSONObject umpire = f.register("Umpire One", 20);
        // Match index 1 gets the new user as first umpire. Unlike the scorer test, no day or time
        // is posted.
        JSONObject match = f.event().getJSONArray("matches").getJSONObject(1);
        TestSupport.post("match_assign", new JSONObject().put("type", "umpire").put("match", match.put("umpire1_id", umpire.getString("_id"))));
        f.signIn(umpire);
        EventManagement opened = f.open("join", "join");
        TestSupport.waitUntil(() -> opened.remainingSlots.equals("4"));
        // UmpireList shows the umpire's matches on the RefereeMatchesFragment page of
        // OrgMatchListFragment.
        EventManagement activity = reopen(f, "join", "UmpireList");
        TestSupport.waitUntil(() -> screen(activity) instanceof OrgMatchListFragment
                && page(screen(activity), RefereeMatchesFragment.class) != null
                && TestSupport.texts(page(screen(activity), RefereeMatchesFragment.class).getView()).contains("Team 3"));
    }

    // The umpire's first match starts in an hour: its card opens two hours before the start, so it opens now.
    @Test
    public void umpireOpensHisMatchTwoHoursBeforeItsStart() throws Exception {
        EventFixture f = new EventFixture().createEvent();
        JSONObject umpire = f.register("Umpire Two", 20);
        // midnight is the start of today in UTC: subtracting the remainder modulo a day drops the
        // time of day. At 09:00 UTC, now % 86400000 is 32400000.
        long now = System.currentTimeMillis(), midnight = now - now % 86400000L;
        java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("EEE MMM dd HH:mm:ss z yyyy", java.util.Locale.US);
        // The day string is formatted in GMT with a US locale, so it names the same day as
        // midnight and has the same shape as the other posted day strings.
        format.setTimeZone(java.util.TimeZone.getTimeZone("GMT"));
        // start is one hour after the current time of day, in milliseconds after midnight, and the
        // match lasts three hours (10800000). At 09:00 UTC start is 36000000, so the posted time
        // is 36000000-46800000.
        long start = now - midnight + 3600000L;
        JSONObject match = f.event().getJSONArray("matches").getJSONObject(0).put("umpire1_id", umpire.getString("_id"));
        TestSupport.post("match_assign", new JSONObject().put("type", "umpire").put("match", match));
        TestSupport.post("match", match.put("day", format.format(new java.util.Date(midnight))).put("time", start + "-" + (start + 10800000L)));
        f.signIn(umpire);
        EventManagement opened = f.open("join", "join");
        TestSupport.waitUntil(() -> opened.remainingSlots.equals("4"));
        EventManagement activity = reopen(f, "join", "UmpireList");
        TestSupport.waitUntil(() -> screen(activity) instanceof OrgMatchListFragment && page(screen(activity), RefereeMatchesFragment.class) != null
                && ((RecyclerView) page(screen(activity), RefereeMatchesFragment.class).getView().findViewById(R.id.list)).getChildCount() == 1);
        TestSupport.tap(((RecyclerView) page(screen(activity), RefereeMatchesFragment.class).getView().findViewById(R.id.list)).getChildAt(0));
        // Either outcome ends the wait: a toast means the card refused to open, and finishing
        // means it moved on. The next lines require the second outcome.
        TestSupport.waitUntil(() -> activity.isFinishing() || TestSupport.toast() != null);
        assertEquals(null, TestSupport.toast());
        // The intent the activity started must target MatchCardActivity.
        assertEquals(com.briradex.pla4.cricket.ManageEvent.MatchCard.MatchCardActivity.class.getName(),
                org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void joinedPlayerSeesHisOwnMatchesAndTheirCounts() throws Exception {
        String day = "Wed May 12 00:00:00 GMT 2031";
        EventFixture f = new EventFixture().createEvent(new JSONArray().put(new JSONObject().put("date", day)),
                new JSONArray().put(match(1, day, "1", "2")).put(match(2, day, "3", "4")).put(match(3, day, "1", "3")));
        f.signIn(f.joinTeam("Joiner One", 0)); // Team 1 plays two of the three matches
        EventManagement activity = openMyMatches(f);
        // matches_not_started counts the player's unplayed matches. Team 1 appears in matches 1
        // and 3, giving "2", and the list then lays out those two cards.
        TestSupport.waitUntil(() -> screen(activity) instanceof AdditionalMatchesFragment
                && ((TextView) screen(activity).getView().findViewById(R.id.matches_not_started)).getText().toString().equals("2"));
        // each match card shows its overs and teams
        RecyclerView list = screen(activity).getView().findViewById(R.id.matchlist);
        TestSupport.waitUntil(() -> list.getChildCount() == 2);
        java.util.List<String> row = TestSupport.texts(list.getChildAt(0));
        // The match helper sets 20 overs, which the card shows as "20 Overs". The row text is
        // passed as the failure message.
        assertTrue(row.toString(), row.contains("20 Overs") && row.contains("Team 1"));
    }

    // A joined player taps his match that has not started: he is told the start shown on its card (10:30).
    @Test
    public void joinedPlayerIsToldWhenHisMatchStarts() throws Exception {
        String day = "Wed May 12 00:00:00 GMT 2031";
        // Only match 1 involves Team 1, so exactly one card is expected.
        EventFixture f = new EventFixture().createEvent(new JSONArray().put(new JSONObject().put("date", day)),
                new JSONArray().put(match(1, day, "1", "2")).put(match(2, day, "3", "4")));
        f.signIn(f.joinTeam("Joiner One", 0));
        EventManagement activity = openMyMatches(f);
        TestSupport.waitUntil(() -> screen(activity) instanceof AdditionalMatchesFragment
                && ((RecyclerView) screen(activity).getView().findViewById(R.id.matchlist)).getChildCount() == 1);
        View card = ((RecyclerView) screen(activity).getView().findViewById(R.id.matchlist)).getChildAt(0);
        // 37800000 ms after midnight is 10:30, which the card shows in 12-hour form.
        assertTrue(TestSupport.texts(card).toString(), TestSupport.texts(card).contains("10:30 AM"));
        TestSupport.tap(card);
        // The day is in 2031, so the match has not started. Tapping the card gives a toast that
        // starts with "Match starts on" and ends with the card's time.
        TestSupport.waitUntil(() -> TestSupport.toast() != null && TestSupport.toast().startsWith("Match starts on"));
        assertTrue(TestSupport.toast(), TestSupport.toast().endsWith(" 10:30 AM"));
    }
}
