/*
 * Tests the profile screen two ways: the user's own profile, opened from the drawer, and another
 * player's profile, opened with ProfileSession.open("profile", id). The user's own profile has
 * five stat tabs. Another player's profile has a sixth tab at index 0, "Overview", which charts
 * their events and lists their playmates. Each test builds its setup on the test server through
 * register, befriend and post, then signs in and waits for the views before checking them. Other
 * checks cover sending a request, rating and blocking, hiding actions from a player who has
 * blocked the user, and filling each stat tab from one scored match.
 */
package com.briradex.pla4.cricket.Profile;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.TestSupport;
import com.briradex.pla4.cricket.Profile.events.EventListSession;
import com.briradex.pla4.cricket.Profile.stats.PlaymateProfileFragment;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieDataSet;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Jobs: own profile (drawer "profile") and another player's profile (opened as push messages open it). */
@RunWith(RobolectricTestRunner.class)
public class PlaymateProfileTest {

    /**
     * Looks a view up by id and casts it to TextView.
     */
    private static TextView text(ProfileActivity a, int id) {
        return (TextView) a.findViewById(id);
    }

    @Test
    public void ownProfileShowsHeaderAndFiveStatTabs() throws Exception {
        TestSupport.server();
        JSONObject me = ProfileSession.register("Asha Rao", "Pune", "9800000011");
        ProfileSession.signIn(me);
        ProfileActivity activity = ProfileSession.open("sportcenter", null);
        NavigationView drawer = (NavigationView) activity.findViewById(R.id.nav_view);
        activity.onNavigationItemSelected(drawer.getMenu().findItem(R.id.profile));
        // Checks the title view for null first, because the profile fragment loads after the
        // drawer item is selected.
        TestSupport.waitUntil(() -> activity.findViewById(R.id.title) != null && "My Profile".equals(text(activity, R.id.title).getText().toString()));
        assertEquals("Asha Rao", text(activity, R.id.name_show).getText().toString());
        // The location is the registered city with ", India" appended.
        assertEquals("Pune, India", text(activity, R.id.location).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.edit).getVisibility());
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tabs);
        assertEquals(5, tabs.getTabCount());
        assertEquals("Batting", tabs.getTabAt(0).getText().toString());
        assertEquals("Awards", tabs.getTabAt(4).getText().toString());
    }

    @Test
    public void anotherPlayerCanBeRequestedRatedAndBlocked() throws Exception {
        TestSupport.server();
        JSONObject me = ProfileSession.register("Asha Rao", "Pune", "9800000012");
        JSONObject mate = ProfileSession.register("Ravi Kumar", "Pune", "9800000013");
        ProfileSession.signIn(me);
        // Opening a profile by another player's id shows the add_layout request action, not the
        // edit button of the user's own profile.
        ProfileActivity activity = ProfileSession.open("profile", mate.getString("_id"));
        TestSupport.waitUntil(() -> activity.findViewById(R.id.add_layout) != null && activity.findViewById(R.id.add_layout).getVisibility() == View.VISIBLE);
        assertEquals("Ravi Kumar", text(activity, R.id.name_show).getText().toString());
        // Six tabs here against five on the user's own profile: the extra one is Overview at index
        // 0.
        assertEquals(6, ((TabLayout) activity.findViewById(R.id.tabs)).getTabCount());

        TestSupport.tap(activity.findViewById(R.id.add_frnd));
        TestSupport.waitUntil(() -> activity.findViewById(R.id.request_sent_layout).getVisibility() == View.VISIBLE);
        assertEquals("Playmates request sent", TestSupport.toast());

        TestSupport.tap(activity.findViewById(R.id.player_rating));
        AlertDialog rate = (AlertDialog) ShadowDialog.getLatestDialog();
        ((RatingBar) rate.findViewById(R.id.rating)).setRating(4f);
        TestSupport.tap(rate.getButton(DialogInterface.BUTTON_POSITIVE));
        TestSupport.waitUntil(() -> "4".equals(text(activity, R.id.joinee_rating_text).getText().toString()));

        TestSupport.tap(activity.findViewById(R.id.options));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        TestSupport.tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        TestSupport.waitUntil(() -> activity.findViewById(R.id.chat).getVisibility() == View.GONE);
        PlaymateProfileFragment shown = (PlaymateProfileFragment) ProfileSession.shown(activity);
        synchronized (TestSupport.server().store()) {
            assertEquals(mate.getString("_id"), TestSupport.server().store().users.get(me.getString("_id"))
                    .getJSONArray("blockedlist").getJSONObject(0).getString("block_id"));
        }
        // Blocking leaves the same fragment on screen; it does not close the profile.
        assertTrue(shown.isAdded());
    }

    /** A player who blocked me offers no chat or request, though I have blocked someone else. */
    @Test
    public void aPlayerWhoBlockedMeOffersNoChatOrRequest() throws Exception {
        TestSupport.server();
        JSONObject me = ProfileSession.register("Asha Rao", "Pune", "9800000019");
        JSONObject mate = ProfileSession.register("Ravi Kumar", "Pune", "9800000020");
        JSONObject other = ProfileSession.register("Neha Joshi", "Pune", "9800000021");
        // The other player blocks the signed-in user, so this relationship belongs to the other
        // player's record.
        TestSupport.post("update_relationship", new JSONObject().put("user_id", mate.getString("_id"))
                .put("friend_id", me.getString("_id")).put("relationship", "block"));
        // The signed-in user blocks a third player, and me is replaced with the updated user from
        // the response. The signed-in copy therefore already holds a blockedlist that does not
        // include the player being viewed.
        me = TestSupport.post("update_relationship", new JSONObject().put("user_id", me.getString("_id"))
                .put("friend_id", other.getString("_id")).put("relationship", "block")).getJSONObject("data").getJSONObject("user");
        ProfileSession.signIn(me);
        ProfileActivity activity = ProfileSession.open("profile", mate.getString("_id"));
        // The wait ends when white_layout is gone, so the checks run only after the profile has
        // loaded.
        TestSupport.waitUntil(() -> activity.findViewById(R.id.white_layout) != null && activity.findViewById(R.id.white_layout).getVisibility() == View.GONE);
        assertEquals("Ravi Kumar", text(activity, R.id.name_show).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.chat).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.add_layout).getVisibility());
    }

    @Test
    public void overviewChartsTheirEventsAndTheirPlaymatesOpenInASheet() throws Exception {
        TestSupport.server();
        JSONObject me = ProfileSession.register("Asha Rao", "Pune", "9800000014");
        JSONObject mate = ProfileSession.register("Ravi Kumar", "Pune", "9800000015");
        JSONObject neha = ProfileSession.register("Neha Joshi", "Pune", "9800000016");
        TestSupport.befriend(mate, neha);
        // The player creates two events, one not started and one completed, and the next calls
        // make them a JOINEE of a third player's event. That gives 2 created and 1 joined.
        EventListSession.event(mate, "Ravi Cup", "public", "NOT_STARTED", 1L, new JSONArray(), false);
        EventListSession.event(mate, "Ravi Shield", "public", "COMPLETED", 1L, new JSONArray(), false);
        String joined = EventListSession.event(neha, "Neha Trophy", "public", "NOT_STARTED", 1L, new JSONArray(), false);
        TestSupport.post("update_event_relationship", new JSONObject().put("relation", new JSONObject()
                .put("user_id", mate.getString("_id")).put("event_id", joined).put("relationship", "JOINEE")));
        ProfileSession.signIn(me);
        ProfileActivity activity = ProfileSession.open("profile", mate.getString("_id"));
        TestSupport.waitUntil(() -> activity.findViewById(R.id.events_chart) != null
                && ((PieChart) activity.findViewById(R.id.events_chart)).getData() != null);
        assertEquals("Overview", ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(0).getText().toString());
        PieDataSet slices = ((PieChart) activity.findViewById(R.id.events_chart)).getData().getDataSetByIndex(0);
        // Slice 0 holds the 2 created events and slice 1 holds the 1 joined event. Both are
        // compared with zero tolerance.
        assertEquals(2f, slices.getEntryForIndex(0).getValue(), 0f);
        assertEquals(1f, slices.getEntryForIndex(1).getValue(), 0f);
        assertEquals(2, ((RecyclerView) activity.findViewById(R.id.created_events)).getAdapter().getItemCount());
        assertTrue(TestSupport.texts(((RecyclerView) activity.findViewById(R.id.joined_events)).getChildAt(0)).contains("Neha Trophy"));

        TestSupport.tap(activity.findViewById(R.id.playmates_layout));
        // Playmates open in a dialog with its own RecyclerView. The wait covers both the view
        // appearing and its single row, the third player befriended above.
        TestSupport.waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.recycleview) != null
                && ((RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.recycleview)).getChildCount() == 1);
        RecyclerView theirs = (RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.recycleview);
        assertEquals("Ravi Kumar's Playmates", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title)).getText().toString());
        assertTrue(TestSupport.texts(theirs.getChildAt(0)).contains("Neha Joshi"));
    }
    @Test
    public void statTabsAndAwardsComeFromTheirScoredMatch() throws Exception {
        TestSupport.server();
        JSONObject me = ProfileSession.register("Asha Rao", "Pune", "9800000017");
        JSONObject mate = ProfileSession.register("Ravi Kumar", "Pune", "9800000018");
        JSONObject basic = new JSONObject().put("name", "Ravi Cup").put("match_type", "t20").put("organizer_id", me.getString("_id"));
        JSONObject plan = new JSONObject().put("participants", "2").put("plan", new JSONObject());
        // The event id is read from data.basicdata._id in the create_event response. The match id
        // is then read from the stored event.
        String eventId = TestSupport.post("create_event", new JSONObject().put("organizer_id", me.getString("_id")).put("basic_data", basic)
                .put("plan_game", plan).put("matches", new JSONArray().put(new JSONObject().put("team1num", "1").put("team2num", "2"))))
                .getJSONObject("data").getJSONObject("basicdata").getString("_id");
        // Copies the stored match through toString, so changing it below does not touch the
        // server's stored object.
        JSONObject match = new JSONObject(TestSupport.server().store().events.get(eventId).getJSONArray("matches").getJSONObject(0).toString());
        // The scorer's phone: Ravi, Team 1's captain, made 62 not out off 40 and took 3 for 18 in 4 overs and 2 catches; Team 1 won.
        JSONObject ravi = new JSONObject().put("_id", mate.getString("_id")).put("team_role", "captain").put("catches", 2)
                .put("p_batting", new JSONObject().put("innings", "yes").put("no_of_runs", 62).put("no_of_balls", 40).put("out", "no"))
                .put("p_bowling", new JSONObject().put("innings", "yes").put("no_of_runs", 18).put("no_of_balls", 24).put("no_of_wickets", 3)
                        .put("noballs", 0).put("wides", 1).put("byes", 0).put("legbyes", 0));
        JSONObject team1 = new JSONObject().put("team_num", "1").put("player_list", new JSONArray().put(ravi));
        JSONObject score = new JSONObject().put("match_id", match.getString("_id")).put("event_id", eventId).put("winnerofmatch_id", "1")
                .put("looserofmatch_id", "2").put("innings1", new JSONObject().put("team1", team1)).put("innings2", new JSONObject().put("team2", team1));
        // match_complete returns the updated match_object, and that object, with awards added, is
        // what update_match_awards receives.
        match = TestSupport.post("match_complete", new JSONObject().put("score", score).put("match_object", match))
                .getJSONObject("data").getJSONObject("match_object");
        TestSupport.post("update_match_awards", new JSONObject().put("match", match.put("awards", new JSONArray().put(new JSONObject()
                .put("winner_spot", "Man of the match").put("alias_title", "MoM").put("winner_reward", "Cup")
                .put("player_data", new JSONObject().put("player_id", mate.getString("_id")).put("player_name", "Ravi Kumar"))))));
        ProfileSession.signIn(me);
        ProfileActivity activity = ProfileSession.open("profile", mate.getString("_id"));
        TestSupport.waitUntil(() -> activity.findViewById(R.id.viewpager) != null && ((ViewPager) activity.findViewById(R.id.viewpager)).getAdapter() != null);
        // Expected strings per stat tab, in order. Tab 1 shows 62 runs off 40 balls, strike rate
        // 62 / 40 × 100 = 155.00. Tab 2 shows the figures 3/18, where 24 balls are 4 overs, so the
        // economy is 18 / 4 = 4.50. Tab 3 shows the 2 catches. Tab 5 shows the award's spot,
        // reward and alias. Each page only has to contain these strings; their place on the page
        // is not checked.
        String[][] shown = {{"t20", "62", "155.00"}, {"3/18", "4.50", "1"}, {"2"}, {"1", "100"}, {"Man of the match", "Cup", "MoM"}};
        // Tabs 1 to 5 follow the Overview tab, so shown[tab - 1] pairs each tab with its row of
        // expected strings.
        for (int tab = 1; tab <= 5; tab++) {
            ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(tab);
            // Selecting the page first lets the pager attach it. Its fragment is then taken from
            // the adapter at the same index.
            Fragment page = ((FragmentPagerAdapter) ((ViewPager) activity.findViewById(R.id.viewpager)).getAdapter()).getItem(tab);
            List<String> expected = Arrays.asList(shown[tab - 1]);
            // The page is measured, laid out and read again on every poll, so rows that fill in
            // late are still seen.
            TestSupport.waitUntil(() -> page.getView() != null && TestSupport.texts(laidOut(page.getView())).containsAll(expected));
        }
    }

    /** The tab's view measured and laid out on a phone-sized page (the pager sits in the profile's scrolling view). */
    private static View laidOut(View page) {
        // measure must run before layout. Both use the same 1000 × 2000 box, so the bounds match
        // the measured size.
        page.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        page.layout(0, 0, 1000, 2000);
        return page;
    }
}
