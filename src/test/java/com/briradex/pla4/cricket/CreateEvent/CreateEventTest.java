/*
 * Drives CreateEventActivity under Robolectric through its create-event screens, against a server
 * started fresh before each test. It checks what ends up in CricketRepository's scorecard rows and
 * in the server's store. signIn puts a user with 100 wallet points into both the server store and
 * the device profile. Each test then starts the activity with a type extra and moves through small
 * helpers that tap, type and wait on whatever fragment sits in create_container. Some tests walk
 * the full UI path; others write the basic-data and plan rows directly and open a later screen
 * with open(). Creating an event ends in a started activity whose extras carry the new ids, which
 * are looked up in the store under its lock.
 */
package com.briradex.pla4.cricket.CreateEvent;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.briradex.pla4.cricket.CreateEvent.bracket.BracketsWebViewFragment;
import com.briradex.pla4.cricket.CreateEvent.schedule.OneStageMatchListFragment;
import com.briradex.pla4.cricket.CreateEvent.stage.StageDetailsFragment;
import com.briradex.pla4.cricket.CreateEvent.stage.TournamentDefineFragment;
import com.briradex.pla4.cricket.CreateEvent.tournamentSetup.TemplateFragment;
import com.briradex.pla4.cricket.ManageEvent.MatchCard.MatchCardActivity;
import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.TestSupport;
import com.briradex.pla4.cricket.data.CricketRepository;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The create-event screens, started as the program starts CreateEventActivity, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class CreateEventTest {

    /**
     * Recreated in signIn before each test; its store is locked whenever this class reads or
     * writes it.
     */
    StubServer server;
    /**
     * The same JSONObject is put into the server store. Wallet changes the server makes to it can
     * therefore be asserted on this field directly.
     */
    JSONObject user;
    /**
     * Reassigned by each start() and by tests that build their own activity. The helpers always
     * act on the latest one.
     */
    CreateEventActivity activity;

    @Before
    public void signIn() throws Exception {
        server = TestSupport.server();
        // The user begins with 100 wallet points. Every charge assertion below is 100 less the
        // event's price, such as 100 - 30 = 70.
        user = new JSONObject().put("_id", server.store().newId()).put("name", "Asha").put("profile_pic", "")
                .put("individualrating", "0").put("gender", "female").put("country", "India").put("wallet_points", "100");
        synchronized (server.store()) {
            server.store().users.put(user.getString("_id"), user);
        }
        CricketRepository repo = new CricketRepository();
        // Only when no profile row exists yet are a profile and an all-empty scorecard row
        // created. Later runs reuse the existing rows.
        if (repo.countProfiles() == 0) {
            JSONObject o = new JSONObject();
            JSONArray a = new JSONArray();
            repo.saveProfile(user.toString(), "[]", "[]", "{}");
            repo.saveScorecard(o, o, o, o, o, o, o, o, o, o, a, a, 0, "", "", false, false, false, "", "", "", "", o, false, o, "");
        }
        // The profile is rewritten with this test's user and the draft list emptied.
        // draftSavedAndReopened can then expect exactly one draft.
        repo.saveProfile(user.toString());
        repo.setDraftEvents("[]");
    }

    // ------------------------------------------------------------------ helpers

    private void start(String type) {
        // The type extra selects how the activity begins: "new", "draft", "community" and "manage"
        // are used below.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateEventActivity.class).putExtra("type", type);
        activity = Robolectric.buildActivity(CreateEventActivity.class, intent).setup().get();
        // Returns only once some fragment occupies create_container, so current() is never null
        // for the first click.
        TestSupport.waitUntil(() -> current() != null);
    }

    /**
     * The fragment now in create_container, or null before the first one is added.
     */
    private Fragment current() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.create_container);
    }

    private void open(Fragment fragment) {
        // Replaces the screen directly, skipping the screens that would normally lead to it.
        // Callers write the repository rows those screens would have left before calling this.
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.create_container, fragment).commit();
        // Waits for this very instance, with its view created, so findViewById on
        // current().getView() cannot hit the previous screen.
        TestSupport.waitUntil(() -> current() == fragment && fragment.getView() != null);
    }

    private void waitFor(Class<?> screen) {
        // The class must match exactly; a subclass of the expected screen does not satisfy the
        // wait.
        TestSupport.waitUntil(() -> current() != null && current().getClass() == screen && current().getView() != null);
    }

    /** The view of the current screen's tab fragment of that class. */
    private android.view.View child(Class<?> tab) {
        // Searches the current screen's child fragments, as the tab fragments of the kit and
        // awards screens are. The first fragment of exactly that class wins.
        for (Fragment f : current().getChildFragmentManager().getFragments()) {
            if (f.getClass() == tab) {
                return f.getView();
            }
        }
        throw new AssertionError("no tab " + tab);
    }

    private void click(int id) {
        // Ids are looked up in the current screen's view only, so a view of the same id in an open
        // dialog is not hit.
        TestSupport.tap(current().getView().findViewById(id));
        // The condition is already true, so the call only has the effect waitUntil has before its
        // first check.
        TestSupport.waitUntil(() -> true);
    }

    private void type(int id, String text) {
        ((TextView) current().getView().findViewById(id)).setText(text);
    }

    private String text(int id) {
        // Any TextView subclass works here, including EditText and Button.
        return ((TextView) current().getView().findViewById(id)).getText().toString();
    }

    private static void dialogButton(int which) {
        Dialog d = ShadowDialog.getLatestDialog();
        // The screens build both support and framework AlertDialogs, so the latest dialog is cast
        // to whichever class it is before its button is fetched.
        if (d instanceof android.support.v7.app.AlertDialog) {
            TestSupport.tap(((android.support.v7.app.AlertDialog) d).getButton(which));
        } else {
            TestSupport.tap(((android.app.AlertDialog) d).getButton(which));
        }
        TestSupport.waitUntil(() -> true);
    }

    private static void dialogItem(int position) {
        ListView list = ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // A real row view from the adapter is passed, as well as the position and id, so a
        // listener that reads the clicked view gets one.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        TestSupport.waitUntil(() -> true);
    }

    /** Template tile, manual scheduling, summary, start: the BasicGame screen of a new event. */
    private void toBasicGame(int tile) {
        // No scheduling tile is tapped, so the template's default scheduling is kept;
        // autoScheduledEventCreated taps auto_schedule itself.
        start("new");
        // Then next opens the summary and start on it opens BasicGame.
        click(tile);
        click(R.id.next);
        click(R.id.start);
        waitFor(BasicGameFragment.class);
    }

    /** BasicGame filled in and continued: the tournament definition. */
    private void toTournamentDefine(int tile) {
        toBasicGame(tile);
        type(R.id.name, "Summer Cup");
        type(R.id.description, "Weekend games");
        ((SeekBar) current().getView().findViewById(R.id.time)).setProgress(10);
        click(R.id.continue_next);
        waitFor(TournamentDefineFragment.class);
    }

    private void toStageOne(int tile, String participants) {
        toTournamentDefine(tile);
        type(R.id.participants, participants);
        type(R.id.players_per_team, "11");
        type(R.id.substitutes_per_team, "2");
        // The participant and team sizes must be filled before stage one's details open.
        click(R.id.stage1_click);
        waitFor(StageDetailsFragment.class);
    }

    /** Without groups (the drawn default): stage winners, then a rule picked in the "Choose Matches" dialog. */
    private void generate(String winners, int rule) {
        // Winners of the stage are typed before create_matches. The rule is the position in the
        // Choose Matches list: 0 gives a single-elimination count and 1 a double-elimination one,
        // as bracketArithmetic and doubleEliminationInGroups trace.
        type(R.id.players_team_winners, winners);
        click(R.id.create_matches);
        dialogItem(rule);
    }

    /** A one-stage knockout of four teams, as BasicGame, TournamentDefine, StageDetails and BasicData leave it. */
    private void oneStageEvent(String charges) throws Exception {
        // The activity starts on the template screen; the rows below then replace what the stage
        // screens would have left.
        start("new");
        CricketRepository repo = new CricketRepository();
        JSONObject event = repo.getScorecardBasicData().put("name", "Summer Cup").put("plan_type", "one_stage")
                .put("charges", charges).put("manual_schedule", "yes").put("schedule_status", "un_scheduled");
        // A total of 44 players matches four teams of 11.
        JSONObject plan = repo.getScorecardPlanGame().put("participants", "4").put("total_players", "44");
        plan.getJSONObject("plan").getJSONObject("stage_one").put("elimination_rule", "single elimination")
                .put("group_status", "no").put("stage_entries", "4").put("no_of_overs", "20")
                .getJSONObject("nogroup").put("no_of_rounds", "2").put("no_of_matches", "3");
        repo.setScorecardBasicData(event);
        repo.setScorecardPlanGame(plan);
        open(new OneStageMatchListFragment());
    }

    // ------------------------------------------------------------------ jobs

    /** Job: template tile, auto scheduling, the summary with its charge; start stores the charge shown. */
    @Test
    public void templateScheduleAndSummary() throws Exception {
        // The template screen is the first one a new event shows.
        start("new");
        assertEquals(TemplateFragment.class, current().getClass());
        click(R.id.stage_one);
        // Choosing auto scheduling raises the one-stage price from the manual 30 (see
        // pricePerTemplate) to the 50 shown on the summary.
        click(R.id.auto_schedule);
        click(R.id.next);
        assertEquals("One Stage Tournament", text(R.id.type));
        assertEquals("Auto Schedule", text(R.id.schedule_type));
        assertEquals("50 points will be charged", text(R.id.charges));
        click(R.id.start);
        waitFor(BasicGameFragment.class);
        JSONObject event = new CricketRepository().getScorecardBasicData();
        assertEquals("one_stage", event.getString("plan_type"));
        // The charge shown on the summary is the one stored once start is tapped.
        assertEquals("50", event.getString("charges"));
        assertEquals("no", event.getString("manual_schedule"));
    }

    /** Job: overs preset, match duration in 15-minute steps, participants and privacy go into the event and every stage. */
    @Test
    public void basicGameSettings() throws Exception {
        toBasicGame(R.id.stage_one);
        type(R.id.name, "Summer Cup");
        type(R.id.description, "Weekend games");
        // The ten_ten preset stores 10 overs and match type t10, and its overs are copied into
        // every stage, stage four included.
        click(R.id.ten_ten);
        click(R.id.female);
        ((SeekBar) current().getView().findViewById(R.id.time)).setProgress(10);
        // Duration grows in 15-minute steps: a progress of 10 is 10 × 15 = 150 minutes, shown as
        // 2h:30m.
        assertEquals("2h:30m", text(R.id.time_show));
        click(R.id.friends_type);
        click(R.id.continue_next);
        waitFor(TournamentDefineFragment.class);
        CricketRepository repo = new CricketRepository();
        JSONObject event = repo.getScorecardBasicData();
        assertEquals("10", event.getString("overs"));
        assertEquals("t10", event.getString("match_type"));
        // 150 minutes stored in milliseconds: 150 × 60,000 = 9,000,000.
        assertEquals("9000000", event.getString("match_duration"));
        assertEquals("female", event.getString("participants"));
        assertEquals("friends", event.getString("event_type"));
        assertEquals("10", repo.getScorecardPlanGame().getJSONObject("plan").getJSONObject("stage_four").getString("no_of_overs"));
    }

    /** Job: the basic-game and plan tiles of the Define and BasicData screens open their screens (a best-of plan's is BasicGame). */
    @Test
    public void stepTilesOpenTheirScreens() throws Exception {
        toTournamentDefine(R.id.stage_one);
        // From TournamentDefine, the basic_game tile goes back to BasicGame.
        click(R.id.basic_game);
        waitFor(BasicGameFragment.class);
        // A second activity is started on the best-of template (two_pt_click). In a best-of plan
        // the plan_event tile of BasicData also opens BasicGame.
        toBasicGame(R.id.two_pt_click);
        toBasicData();
        click(R.id.plan_event);
        waitFor(BasicGameFragment.class);
        toBasicData();
        click(R.id.basic_game);
        waitFor(BasicGameFragment.class);
    }

    /** Job: start and end date picked on the BasicData screen give the day list and its counts. */
    @Test
    public void basicDataDays() throws Exception {
        // The start date is two days from today, so the picker accepts it as a future date.
        Calendar day = basicDataStartingIn(2);
        day.add(Calendar.DATE, 3);
        click(R.id.end_date);
        pickDate(day);
        // The end date three days after the start spans four calendar days inclusive: start, +1,
        // +2, +3. With no holidays all four are active days.
        TestSupport.waitUntil(() -> text(R.id.noofdays).equals("4"));
        assertEquals("Multiple Day", text(R.id.day_type));
        assertEquals("4", text(R.id.activedays));
    }

    /** Job: a day of a multiple-day event marked as a holiday counts as a holiday and not as an active day. */
    @Test
    public void basicDataHoliday() throws Exception {
        Calendar day = basicDataStartingIn(2);
        day.add(Calendar.DATE, 3);
        click(R.id.end_date);
        pickDate(day);
        TestSupport.waitUntil(() -> text(R.id.noofdays).equals("4"));
        click(R.id.holidays_layout);
        Dialog sheet = ShadowDialog.getLatestDialog();
        android.widget.GridView grid = sheet.findViewById(R.id.holidays_view);
        // Tapping the grid's second cell marks the event's second day, and the naming dialog that
        // follows needs a name before its positive button.
        TestSupport.tap(grid.getChildAt(1));
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.groupname)).setText("Festival");
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        // Closing the holiday sheet applies the holiday: 4 days less 1 holiday leaves 3 active
        // days.
        TestSupport.tap(sheet.findViewById(R.id.done));
        TestSupport.waitUntil(() -> text(R.id.noofholidays).equals("1"));
        assertEquals("3", text(R.id.activedays));
    }

    /** Job: a last date for entries after the start date is refused, and the one accepted before stays stored. */
    @Test
    public void basicDataRefusedLastDateNotStored() throws Exception {
        Calendar day = basicDataStartingIn(5);
        // The last date for entries is two days from today (5 - 3), before the start date, so it
        // is accepted.
        day.add(Calendar.DATE, -3);
        click(R.id.last_date);
        pickDate(day);
        // The accepted value is compared at midnight of that day, so the time fields are cleared
        // before reading its milliseconds.
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        long accepted = day.getTimeInMillis();
        // Five days further is seven days from today, past the start five days out, so the
        // picker's choice is refused with a dialog.
        day.add(Calendar.DATE, 5);
        click(R.id.last_date);
        pickDate(day);
        assertTrue(TestSupport.dialogTexts().toString(), TestSupport.dialogTexts().toString().contains("Last date for entries can't be greater"));
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        // Leaving by the entry fee tile saves the screen. The stored last date must still be the
        // accepted midnight value, not the refused one.
        click(R.id.entry_fee);
        waitFor(EventFeeFragment.class);
        assertEquals(accepted, new CricketRepository().getScorecardBasicData().getLong("last_date"));
    }

    /** Job: a reopened event's ball type stays when its basic data screen is saved without opening the ball dialog. */
    @Test
    public void basicDataKeepsBallType() throws Exception {
        toBasicGame(R.id.stage_one);
        CricketRepository repo = new CricketRepository();
        // The ball type is written straight into the basic data, as an event reopened with one
        // would have it.
        repo.setScorecardBasicData(repo.getScorecardBasicData().put("ball_type", "red_ball"));
        open(new BasicDataFragment());
        click(R.id.entry_fee);
        waitFor(EventFeeFragment.class);
        assertEquals("red_ball", new CricketRepository().getScorecardBasicData().getString("ball_type"));
    }

    /** Job: a ground picked on the map (reverse geocode), named, is the event's location back on the basic data screen. */
    @Test
    public void groundLocation() throws Exception {
        // Location permission is granted and a last known network location is set before the map
        // screen opens. Its reverse-geocoded address is what the profile screen later shows.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        android.location.LocationManager manager = (android.location.LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.LOCATION_SERVICE);
        android.location.Location here = new android.location.Location(android.location.LocationManager.NETWORK_PROVIDER);
        here.setLatitude(18.5308);
        here.setLongitude(73.8475);
        shadowOf(manager).setProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(android.location.LocationManager.NETWORK_PROVIDER, here);
        toBasicGame(R.id.stage_one);
        open(new BasicDataFragment());
        click(R.id.add_location);
        waitFor(com.briradex.pla4.cricket.CreateEvent.location.MapLocationFragment.class);
        // The whiteview is hidden once the map screen is ready; tapping mapclick before that would
        // not reach the location profile.
        TestSupport.waitUntil(() -> current().getView().findViewById(R.id.whiteview).getVisibility() == android.view.View.GONE);
        TestSupport.tap(current().getView().findViewById(R.id.mapclick));
        waitFor(com.briradex.pla4.cricket.CreateEvent.location.LocationProfileFragment.class);
        assertTrue(text(R.id.address), text(R.id.address).contains("Pune"));
        type(R.id.name, "Deccan Ground");
        click(R.id.save);
        waitFor(com.briradex.pla4.cricket.CreateEvent.location.MapLocationFragment.class);
        // The saved ground is counted once on the map screen and then once on BasicData as its
        // location count.
        assertEquals("1", text(R.id.count));
        TestSupport.tap(current().getView().findViewById(R.id.done));
        waitFor(BasicDataFragment.class);
        assertEquals("1", text(R.id.noofloc));
        assertEquals("Deccan Ground", new CricketRepository().getScorecardBasicData().getJSONArray("locations").getJSONObject(0).getString("name"));
    }

    /** Job: a wear added, unselected in its sheet (closed with back), then deleted from the list leaves the event's wear kit empty. */
    @Test
    public void wearDeletedAfterUnselecting() throws Exception {
        toBasicGame(R.id.stage_one);
        open(new BasicDataFragment());
        click(R.id.gamekit);
        waitFor(com.briradex.pla4.cricket.CreateEvent.gearkit.GameKitFragment.class);
        // The tab strip is the first child of the tabs layout and its second child is the wear
        // tab. Its fragment's view is then found by class.
        TestSupport.tap(((android.view.ViewGroup) ((android.view.ViewGroup) current().getView().findViewById(R.id.tabs)).getChildAt(0)).getChildAt(1));
        android.view.View wear = child(com.briradex.pla4.cricket.CreateEvent.gearkit.WearKitFragment.class);
        TestSupport.tap(wear.findViewById(R.id.add));
        Dialog sheet = ShadowDialog.getLatestDialog();
        // The first sheet selects a t-shirt and adds it, giving one row in the wear list.
        TestSupport.tap(sheet.findViewById(R.id.t_shirt));
        TestSupport.tap(sheet.findViewById(R.id.add));
        TestSupport.tap(wear.findViewById(R.id.add));
        Dialog again = ShadowDialog.getLatestDialog();
        // Reopening the sheet and tapping the t-shirt again unselects it. Closing with back leaves
        // the list at one row, which is then deleted.
        TestSupport.tap(again.findViewById(R.id.t_shirt));
        TestSupport.tap(again.findViewById(R.id.back));
        RecyclerView list = wear.findViewById(R.id.wearkit);
        TestSupport.waitUntil(() -> list.getChildCount() == 1);
        menu(list.getChildAt(0), "Delete");
        click(R.id.continue_next);
        waitFor(BasicDataFragment.class);
        // Deleting the only row leaves the event's wear_kit an empty array once continue_next
        // saves the screen.
        assertEquals(0, new CricketRepository().getScorecardBasicData().getJSONArray("wear_kit").length());
    }

    /** Job: stored grounds: after one is deleted, adding the row that was below it adds that row's ground to the event. */
    @Test
    public void storedGroundAddedAfterADelete() throws Exception {
        toBasicGame(R.id.stage_one);
        // Three stored grounds are written as the stored-locations list reads them.
        new CricketRepository().setStoredLocations(new JSONArray().put(ground("Oval")).put(ground("Deccan Ground")).put(ground("Nehru Stadium")).toString());
        open(new com.briradex.pla4.cricket.CreateEvent.location.StoredLocationListFragment());
        // Once the first ground is deleted, the remaining rows move up a position. row() finds the
        // next one by its text, not by position.
        menu(row("Oval"), "Delete");
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        menu(row("Deccan Ground"), "Add to event");
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        JSONArray locations = new CricketRepository().getScorecardBasicData().getJSONArray("locations");
        // The ground added last is at the end of the event's locations, and it must be the row's
        // own ground and not the one that used to sit at that position.
        assertEquals("Deccan Ground", locations.getJSONObject(locations.length() - 1).getString("name"));
    }

    /** Job: a stored ground updated from its profile keeps the ground type it was saved with. */
    @Test
    public void storedGroundUpdateKeepsGroundType() throws Exception {
        toBasicGame(R.id.stage_one);
        CricketRepository repo = new CricketRepository();
        // The ground is stored with a ground type that the profile screen's edit must carry
        // through.
        repo.setStoredLocations(new JSONArray().put(ground("Oval").put("groundtype", "redsoil")).toString());
        open(new com.briradex.pla4.cricket.CreateEvent.location.StoredLocationListFragment());
        menu(row("Oval"), "View");
        waitFor(com.briradex.pla4.cricket.CreateEvent.location.LocationProfileFragment.class);
        type(R.id.landmark, "Near the station");
        click(R.id.save);
        // Reads the stored list back from the profile row until the landmark edit has been saved.
        TestSupport.waitUntil(() -> new JSONArray(repo.getProfile().getStoredLocations()).getJSONObject(0).getString("landmark").equals("Near the station"));
        assertEquals("redsoil", new JSONArray(repo.getProfile().getStoredLocations()).getJSONObject(0).getString("groundtype"));
    }

    /** A ground as MapLocationFragment builds it from an address, named. */
    private static JSONObject ground(String name) throws Exception {
        // Facilities and security flags are all "no" and the coordinates are strings, matching the
        // fields of the ground record.
        JSONObject ground = new JSONObject().put("name", name).put("address", name + ", Pune").put("landmark", "").put("city", "pune")
                .put("state", "maharashtra").put("country", "India").put("pincode", "411004").put("busstation", "").put("railwaystation", "")
                .put("lat", "18.5308").put("long", "73.8475").put("groundtype", "").put("pitch", "CURED").put("practicenets", "YES");
        JSONObject facilities = new JSONObject();
        for (String f : new String[]{"gates", "seating", "foodcourt", "restroom", "locker", "shower", "dressingroom", "wheelchair"}) {
            facilities.put(f, "no");
        }
        JSONObject security = new JSONObject();
        for (String f : new String[]{"security", "cctv", "carparking", "bikeparking"}) {
            security.put(f, "no");
        }
        return ground.put("facilities", facilities).put("security", security);
    }

    /** The row of the current screen's list that shows that text. */
    private android.view.View row(String shown) {
        // Only the current screen's locations list is searched.
        RecyclerView list = current().getView().findViewById(R.id.locations);
        // A one-element array carries the found row out of the lambda, which can only capture
        // effectively final locals.
        android.view.View[] found = new android.view.View[1];
        TestSupport.waitUntil(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                // Rows that are not shown are skipped, and the first shown row containing the text
                // is returned.
                if (list.getChildAt(i).isShown() && TestSupport.texts(list.getChildAt(i)).contains(shown)) {
                    found[0] = list.getChildAt(i);
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Taps a row's more button and the item of that title in the menu it drops. */
    private static void menu(android.view.View row, String title) {
        TestSupport.tap(row.findViewById(R.id.more));
        // The popup's content view is either the item list itself or a container holding it
        // somewhere below.
        android.view.View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ListView items = (ListView) (popup instanceof ListView ? popup : firstList((android.view.ViewGroup) popup));
        // Items are matched by their toString title. A title that no item has fails the test with
        // an AssertionError.
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (items.getAdapter().getItem(i).toString().equals(title)) {
                items.performItemClick(null, i, i);
                TestSupport.waitUntil(() -> true);
                return;
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    /**
     * Depth-first search of the view tree for the first ListView, returning null when the group
     * holds none.
     */
    private static ListView firstList(android.view.ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            android.view.View v = group.getChildAt(i);
            ListView found = v instanceof ListView ? (ListView) v : v instanceof android.view.ViewGroup ? firstList((android.view.ViewGroup) v) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Back on the fee, kit and awards screens returns to the basic data screen. */
    @Test
    public void backFromFeeKitAndAwards() throws Exception {
        toBasicGame(R.id.stage_one);
        open(new BasicDataFragment());
        // Each tile opens its screen; back must return to BasicData before the next tile is
        // tapped.
        for (int tile : new int[]{R.id.entry_fee, R.id.gamekit, R.id.awards}) {
            click(tile);
            // Waits for any screen other than BasicData with a view, so back is not pressed before
            // the new screen is in place.
            TestSupport.waitUntil(() -> current().getClass() != BasicDataFragment.class && current().getView() != null);
            activity.onBackPressed();
            waitFor(BasicDataFragment.class);
        }
    }

    /** The BasicData screen of a new event with its start date picked that many days from today; that day. */
    private Calendar basicDataStartingIn(int days) {
        toBasicGame(R.id.stage_one);
        open(new BasicDataFragment());
        Calendar day = Calendar.getInstance();
        // Calendar.add rolls month and year over, so a start a few days out is valid at any point
        // in the month.
        day.add(Calendar.DATE, days);
        click(R.id.start_date);
        pickDate(day);
        return day;
    }

    private static void pickDate(Calendar day) {
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The picker is set to the day's year, month and day of month; its time fields play no
        // part.
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        TestSupport.tap(picker.getButton(DialogInterface.BUTTON_POSITIVE));
        TestSupport.waitUntil(() -> true);
    }

    /** Job: fee (currency from the user's country), a gear kit item, and the awards with their default and unique spots. */
    @Test
    public void feeKitAndAwards() throws Exception {
        toBasicGame(R.id.stage_one);
        open(new EventFeeFragment());
        // The currency label ends with the user's country, taken from the country field signIn
        // stored.
        assertTrue(text(R.id.currency).endsWith("India"));
        type(R.id.amount, "250");
        type(R.id.terms_and_conditions, "No refunds");
        // Fee per event: the stored fee reads status yes, amount 250 and per event once add saves
        // it.
        click(R.id.event);
        click(R.id.add);
        waitFor(BasicDataFragment.class);
        click(R.id.gamekit);
        waitFor(com.briradex.pla4.cricket.CreateEvent.gearkit.GameKitFragment.class);
        // The gear tab's add button opens the gear sheet, where a bat is selected and added.
        TestSupport.tap(child(com.briradex.pla4.cricket.CreateEvent.gearkit.GearKitFragment.class).findViewById(R.id.add));
        Dialog sheet = ShadowDialog.getLatestDialog();
        TestSupport.tap(sheet.findViewById(R.id.bat));
        TestSupport.tap(sheet.findViewById(R.id.add));
        click(R.id.continue_next);
        waitFor(BasicDataFragment.class);
        click(R.id.awards);
        waitFor(com.briradex.pla4.cricket.CreateEvent.awards.AwardsFragment.class);
        String shown = TestSupport.texts(child(com.briradex.pla4.cricket.CreateEvent.awards.EventAwardsFragment.class)).toString();
        // The awards screen starts with the default Gold Cup and Silver Cup spots.
        assertTrue(shown, shown.contains("Gold Cup") && shown.contains("Silver Cup"));
        // A spot that is already among the awards is refused with a toast; the dialog stays open
        // and is dismissed by hand.
        addAward("Winner");
        assertEquals("This Award is already added", TestSupport.toast());
        ShadowDialog.getLatestDialog().dismiss();
        addAward("Best Bowler");
        click(R.id.continue_next);
        waitFor(BasicDataFragment.class);
        JSONObject event = new CricketRepository().getScorecardBasicData();
        JSONObject fee = event.getJSONObject("fee");
        // The three fee fields are joined with bars, so a single assertion reports them all.
        assertEquals("yes|250|event", fee.getString("status") + "|" + fee.getString("amount") + "|" + fee.getString("per"));
        assertEquals("Bat", event.getJSONArray("gear_kit").getJSONObject(0).getString("gear"));
        // Two default awards plus the one added give 3; the refused duplicate is not counted.
        assertEquals(3, event.getJSONArray("event_awards").length());
    }

    private void addAward(String spot) {
        TestSupport.tap(child(com.briradex.pla4.cricket.CreateEvent.awards.EventAwardsFragment.class).findViewById(R.id.add));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.award)).setText(spot);
        ((EditText) dialog.findViewById(R.id.alias_title)).setText("Cup");
        ((EditText) dialog.findViewById(R.id.rewards)).setText("100");
        TestSupport.tap(dialog.findViewById(R.id.done));
        TestSupport.waitUntil(() -> true);
    }

    /** Job: stage one of a two-stage event, knockout without groups; its winners are stage two's entries; bracket page from the server. */
    @Test
    public void stagesAndBracketPreview() throws Exception {
        // Stage one of a two-stage plan with 8 teams, knockout, 2 winners.
        toStageOne(R.id.stage_two, "8");
        generate("2", 0);
        // 8 entries fill a bracket of 8, so there are 0 byes, log2(8) = 3 rounds and 8 - 1 = 7
        // matches.
        assertEquals("7", text(R.id.matches));
        assertEquals("3", text(R.id.rounds));
        assertEquals("0", text(R.id.byes));
        click(R.id.brackets);
        waitFor(BracketsWebViewFragment.class);
        WebView web = current().getView().findViewById(R.id.webView);
        TestSupport.waitUntil(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
        // The bracket page is loaded as HTML data with a base URL; the first pairing puts team 1
        // against team 8.
        assertTrue(html, html.contains("Team 1 vs Team 8") && html.contains("Round 3"));
        // Stage one's 2 winners become stage two's entries.
        assertEquals("2", new CricketRepository().getScorecardPlanGame().getJSONObject("plan").getJSONObject("stage_two").getString("stage_entries"));
    }

    /** Job: the fixtures of a one-stage event come from the server and show as a round/match tree. */
    @Test
    public void scheduleFromServer() throws Exception {
        oneStageEvent("30");
        RecyclerView list = current().getView().findViewById(R.id.content_recyclerview1);
        TestSupport.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        // A RecyclerView creates no child views until measured and laid out. The large height lets
        // every row be built so its texts can be read.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        String shown = TestSupport.texts(list).toString();
        assertTrue(shown, shown.contains("Round 1") && shown.contains("Round 2"));
    }

    /** Job: creating charges the wallet and opens the event in event management. */
    @Test
    public void createEventOpensManagement() throws Exception {
        oneStageEvent("30");
        click(R.id.skip);
        // Skip leads to the create confirmation; its positive button sends the event.
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        TestSupport.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.briradex.pla4.cricket.ManageEvent.EventManagement", next.getComponent().getClassName());
        synchronized (server.store()) {
            JSONObject event = server.store().events.get(next.getStringExtra("id"));
            assertEquals("Summer Cup", event.getJSONObject("basicdata").getString("name"));
            assertEquals(3, event.getJSONArray("matches").length());
            // The one-stage manual price of 30 is taken from the 100 points: 100 - 30 = 70.
            assertEquals("70", user.getString("wallet_points"));
        }
    }

    /** Jobs: a two-stage community event: each stage tab shows that stage's fixtures; create_event_community opens the community's events. */
    @Test
    public void twoStageCommunityEvent() throws Exception {
        String community = server.store().newId();
        // A saved player row with the community's id makes the "community" start create the event
        // for that community.
        new CricketRepository().savePlayer("", new JSONObject().put("_id", community).put("name", "Club").toString(),
                "", "", "{}", "", "info", "[]", false, "[]", "[]");
        start("community");
        String[][] stages = {{"stage_one", "4", "2", "3"}, {"stage_two", "2", "1", "1"}};
        // Stage two of this plan has 1 round and 1 match, so its tab lists 2 rows.
        assertEquals(2, stageTab("two_stage", stages, 2).getAdapter().getItemCount());
        click(R.id.skip);
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        TestSupport.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.briradex.pla4.cricket.Community.CommunityActivity", next.getComponent().getClassName());
        assertEquals("created_events", next.getStringExtra("fragment"));
        synchronized (server.store()) {
            for (JSONObject event : server.store().events.values()) {
                // Only the event carrying this community's id is checked: 3 + 1 = 4 matches from
                // its two stages.
                if (community.equals(event.optString("community_id"))) {
                    assertEquals("yes", event.getJSONObject("basicdata").getString("community_event"));
                    assertEquals(4, event.getJSONArray("matches").length());
                    return;
                }
            }
        }
        // Reached only when no stored event has this community's id.
        throw new AssertionError("no event of the community");
    }

    /** Job: a four-stage event: the Stage 4 tab lists stage four's own fixtures (1 round, 1 match), not stage three's (2 rounds, 3 matches). */
    @Test
    public void fourStageScheduleTab() throws Exception {
        start("new");
        String[][] stages = {{"stage_one", "8", "3", "7"}, {"stage_two", "4", "2", "3"}, {"stage_three", "4", "2", "3"}, {"stage_four", "2", "1", "1"}};
        // Stage four's tab shows 2 rows (1 round, 1 match). Stage three's fixtures would give 5
        // rows (2 rounds, 3 matches).
        assertEquals(2, stageTab("four_stage", stages, 4).getAdapter().getItemCount());
    }

    /** A knockout event of the given plan type (stages: name, entries, rounds, matches) on the schedule screen; the given stage tab's list once the server's fixtures are in. */
    private RecyclerView stageTab(String planType, String[][] stages, int stage) throws Exception {
        CricketRepository repo = new CricketRepository();
        // The charge stored here is what creating would take from the wallet.
        repo.setScorecardBasicData(repo.getScorecardBasicData().put("name", "League").put("plan_type", planType)
                .put("charges", "40").put("manual_schedule", "yes").put("schedule_status", "un_scheduled"));
        knockouts(stages);
        open(new com.briradex.pla4.cricket.CreateEvent.schedule.ScheduleListFragment());
        android.support.v4.view.ViewPager pager = current().getView().findViewById(R.id.viewpager);
        // Tabs are zero-based, so stage n sits at index n - 1 and must be titled Stage n.
        assertEquals("Stage " + stage, pager.getAdapter().getPageTitle(stage - 1));
        pager.setCurrentItem(stage - 1);
        // FragmentPagerAdapter.getItem returns the tab's fragment; the list is read once that
        // fragment has a view.
        Fragment tab = ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(stage - 1);
        TestSupport.waitUntil(() -> tab.getView() != null);
        RecyclerView list = tab.getView().findViewById(R.id.matches);
        // The list is returned once the server's fixtures have given the adapter rows.
        TestSupport.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        return list;
    }

    /** Taps the screen's Schedule control (its match rows hold views of the same id): the list reopens scheduled. */
    private void tapSchedule() {
        // findViewById returns the first schedule_txt in the view tree, the screen's own control
        // above the rows, and its parent is the part that takes the tap.
        TestSupport.tap((android.view.View) current().getView().findViewById(R.id.schedule_txt).getParent());
        // The title change shows the list has reopened as scheduled.
        TestSupport.waitUntil(() -> text(R.id.title).equals("Scheduled Match List"));
    }

    /** Stores the plan's knockout stages (name, entries, rounds, matches), as the stage screens leave them. */
    private static void knockouts(String[][] stages) throws Exception {
        CricketRepository repo = new CricketRepository();
        // The plan's participants are stage one's entries; the total of 88 players is set whatever
        // the stages are.
        JSONObject plan = repo.getScorecardPlanGame().put("participants", stages[0][1]).put("total_players", "88");
        for (String[] st : stages) {
            // Each stage is a single-elimination knockout without groups, 20 overs, with its
            // rounds and matches stored under nogroup.
            plan.getJSONObject("plan").getJSONObject(st[0]).put("elimination_rule", "single elimination").put("group_status", "no")
                    .put("stage_entries", st[1]).put("no_of_overs", "20").getJSONObject("nogroup").put("no_of_rounds", st[2]).put("no_of_matches", st[3]);
        }
        repo.setScorecardPlanGame(plan);
    }

    /** Job: a two-stage auto-scheduled event: Schedule gives the fixtures days and grounds, then Create Tournament creates it and charges the wallet. */
    @Test
    public void autoScheduledEventCreated() throws Exception {
        start("new");
        // The two-stage template with auto scheduling costs 40 manual plus the 20 auto scheduling
        // adds, so 60.
        click(R.id.stage_two);
        click(R.id.auto_schedule);
        click(R.id.next);
        click(R.id.start);
        waitFor(BasicGameFragment.class);
        long day = twoDaysOnAtNine();
        CricketRepository repo = new CricketRepository();
        // One day of play from nine with an eight-hour window, an end date a day later, and one
        // ground give the schedule its slots.
        repo.setScorecardBasicData(repo.getScorecardBasicData().put("name", "League").put("schedule_status", "un_scheduled")
                .put("start_date", day).put("end_date", day + 86400000L).put("start_time", day).put("end_time", day + 8 * 3600000L)
                .put("locations", new JSONArray().put(new JSONObject().put("name", "Deccan Ground"))));
        knockouts(new String[][]{{"stage_one", "4", "2", "3"}, {"stage_two", "2", "1", "1"}});
        open(new com.briradex.pla4.cricket.CreateEvent.schedule.ScheduleListFragment());
        tapSchedule();
        click(R.id.skip);
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        TestSupport.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        synchronized (server.store()) {
            JSONArray matches = server.store().events.get(shadowOf(activity).getNextStartedActivity().getStringExtra("id")).getJSONArray("matches");
            assertEquals(4, matches.length());
            for (int i = 0; i < 4; i++) {
                // Every one of the 3 + 1 matches is given a day and the only ground.
                assertTrue(matches.getJSONObject(i).toString(), !matches.getJSONObject(i).getString("day").isEmpty()
                        && matches.getJSONObject(i).getString("location").equals("Deccan Ground"));
            }
            // 100 - 60 = 40 points are left after the auto two-stage charge.
            assertEquals("40", user.getString("wallet_points"));
        }
    }

    /**
     * Job: auto scheduling: the server's fixtures take the event's working days, hour slots of the day and its ground, in
     * order (the one left over stays unscheduled); Schedule offers Create, which books no slot twice.
     */
    @Test
    public void autoScheduledFixtures() throws Exception {
        oneStageEvent("30");
        CricketRepository repo = new CricketRepository();
        Calendar nine = Calendar.getInstance();
        nine.set(Calendar.HOUR_OF_DAY, 9);
        nine.set(Calendar.MINUTE, 0);
        // One-hour matches between nine and eleven give two hour slots per working day at the
        // single ground.
        repo.setScorecardBasicData(repo.getScorecardBasicData().put("manual_schedule", "no").put("match_duration", "3600000")
                .put("start_time", nine.getTimeInMillis()).put("end_time", nine.getTimeInMillis() + 2 * 3600000L)
                .put("locations", new JSONArray().put(new JSONObject().put("name", "Deccan Ground"))));
        // Two days are listed and the second is a holiday, so only two slots exist for the three
        // matches.
        repo.setScorecardPlanGame(repo.getScorecardPlanGame().put("days", new JSONArray().put(new JSONObject().put("date", "Mon Jan 05 00:00:00 GMT 2032"))
                .put(new JSONObject().put("date", "Tue Jan 06 00:00:00 GMT 2032").put("holiday", "yes"))));
        open(new OneStageMatchListFragment());
        assertEquals("Schedule", text(R.id.schedule_txt));
        RecyclerView list = current().getView().findViewById(R.id.content_recyclerview1);
        TestSupport.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 5); // 2 rounds, 3 matches
        list.measure(android.view.View.MeasureSpec.makeMeasureSpec(1000, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(20000, android.view.View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 20000);
        // Only day and ground texts are kept: two matches take the working day's two slots at the
        // ground, and the third has no day.
        assertEquals("[Mon Jan 05, Deccan Ground, Mon Jan 05, Deccan Ground]", TestSupport.texts(list).stream()
                .filter(t -> t.startsWith("Mon") || t.startsWith("Tue") || t.equals("Deccan Ground")).collect(java.util.stream.Collectors.toList()).toString());
        tapSchedule();
        click(R.id.skip);
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        TestSupport.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        java.util.Set<String> slots = new java.util.HashSet<>();
        synchronized (server.store()) {
            JSONArray matches = server.store().events.get(shadowOf(activity).getNextStartedActivity().getStringExtra("id")).getJSONArray("matches");
            for (int i = 0; i < matches.length(); i++) {
                JSONObject m = matches.getJSONObject(i);
                // An unscheduled match has an empty day and passes. Every scheduled one must add a
                // new day, time and ground key, so a repeated slot fails.
                assertTrue(m.toString(), m.getString("day").isEmpty() || slots.add(m.getString("day") + m.getString("time") + m.getString("location")));
            }
        }
    }

    /** Job: with fewer wallet points than the charge the event is not sent. */
    @Test
    public void createRefusedWhenWalletShort() throws Exception {
        // A charge of 300 exceeds the user's 100 points.
        oneStageEvent("300");
        int before;
        synchronized (server.store()) {
            before = server.store().events.size();
        }
        click(R.id.skip);
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        // The refusal comes as a dialog, and the store's event count stays as it was before the
        // tap.
        assertTrue(TestSupport.dialogTexts().toString(), TestSupport.dialogTexts().toString().contains("enough points"));
        synchronized (server.store()) {
            assertEquals(before, server.store().events.size());
        }
    }

    /** Job: a saved draft reopens with its event. */
    @Test
    public void draftSavedAndReopened() throws Exception {
        toBasicGame(R.id.stage_one);
        CricketRepository repo = new CricketRepository();
        repo.setScorecardBasicData(repo.getScorecardBasicData().put("name", "Draft Cup"));
        // FeeSaver stores the current event as a draft; the empty callback means nothing follows
        // the save.
        new FeeSaver(activity).save(new FeeSaver.SaveCallback() {
            @Override
            public void onSaved() {
            }
        });
        // signIn emptied the draft list, so the one just saved is the only draft.
        JSONArray drafts = new JSONArray(new CricketRepository().getProfile().getDraftEvents());
        assertEquals(1, drafts.length());
        // The draft is marked as current, and starting with type "draft" reopens it on BasicGame
        // with its name.
        new CricketRepository().setCurrentDraft(drafts.getJSONObject(0).toString());
        start("draft");
        waitFor(BasicGameFragment.class);
        assertEquals("Draft Cup", text(R.id.name));
    }

    /**
     * Jobs: a best-of event (two teams): its stage, its matches built on the phone, created with create_event_best; its
     * organiser's match list shows them, and Back from a match card opened there returns to it; once scheduled, a match's
     * scorer sees it, with its day and ground, on his list.
     */
    @Test
    public void bestOfCaseCreated() throws Exception {
        toBasicGame(R.id.two_pt_click);
        toBasicData();
        openBestOfCase();
        click(R.id.skip);
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        TestSupport.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        String id = shadowOf(activity).getNextStartedActivity().getStringExtra("id");
        JSONArray matches;
        synchronized (server.store()) {
            // The matches are copied as a string while the store is locked, so the copy can be
            // changed and posted after the lock is released.
            matches = new JSONArray(server.store().events.get(id).getJSONArray("matches").toString());
        }
        // Of the three best-of matches only the last is marked lastmatchofstage.
        assertEquals("no|no|yes", matches.getJSONObject(0).getString("lastmatchofstage") + "|"
                + matches.getJSONObject(1).getString("lastmatchofstage") + "|" + matches.getJSONObject(2).getString("lastmatchofstage"));
        // the organiser makes herself the first match's scorer and schedules it (the posts of AssignScorerFragment and the
        // schedule screen), then opens her scorer list
        JSONObject first = matches.getJSONObject(0).put("scorer_id", user.getString("_id"));
        TestSupport.post("match_assign", new JSONObject().put("type", "scorer").put("match", first));
        TestSupport.post("match", first.put("day", "Wed May 12 00:00:00 GMT 2031").put("time", "36000000-46800000").put("location", "Oval"));
        TestSupport.saveLoginRows(user, "{}", "org"); // signed in as the login leaves the device (signIn wrote only the rows the create screens read)
        // The first start, with from_create, opens management as creating leaves it. The second
        // opens it as the events list does.
        TestSupport.start(com.briradex.pla4.cricket.ManageEvent.EventManagement.class, "id", id, "where", "org", "fromwhere", "org", "tab", "info",
                "from_create", "yes");
        // opened from her events list: Matches, Matches
        android.app.Activity manage = TestSupport.start(com.briradex.pla4.cricket.ManageEvent.EventManagement.class, "id", id, "where", "org",
                "fromwhere", "org", "tab", "info");
        TestSupport.tap(manage.findViewById(R.id.bottom_navigation).findViewById(R.id.matches));
        TestSupport.waitUntil(() -> manage.findViewById(R.id.leader_bord) != null);
        // The bottom navigation's matches item shows the leaderboard screen, whose own matches
        // control then opens the match list.
        TestSupport.tap(manage.findViewById(R.id.matches));
        TestSupport.tap(firstMatch(manage));
        MatchCardActivity card = Robolectric.buildActivity(MatchCardActivity.class, shadowOf(manage).getNextStartedActivity()).setup().get();
        TestSupport.waitUntil(() -> card.findViewById(R.id.match) != null);
        // Back from the match card starts EventManagement again. Building that intent's activity
        // must again show the three matches.
        card.onBackPressed();
        firstMatch(Robolectric.buildActivity(com.briradex.pla4.cricket.ManageEvent.EventManagement.class, shadowOf(card).getNextStartedActivity()).setup().get());
        android.app.Activity scorer = TestSupport.start(com.briradex.pla4.cricket.ManageEvent.EventManagement.class, "id", id, "where", "org",
                "fromwhere", "org", "tab", "info", "wheretogo", "ScorerList");
        // The scorer list shows the scheduled match with the day and ground posted above.
        TestSupport.waitUntil(() -> TestSupport.texts(scorer.findViewById(R.id.manage_container)).containsAll(java.util.Arrays.asList("Wed May 12", "Oval")));
    }

    /** The first row of the organiser's best-of match list, once its three matches are in. */
    private static android.view.View firstMatch(android.app.Activity manage) {
        // The list counts as loaded once all three best-of matches are in its adapter.
        TestSupport.waitUntil(() -> ((RecyclerView) manage.findViewById(R.id.match_list)).getAdapter().getItemCount() == 3);
        return ((RecyclerView) manage.findViewById(R.id.match_list)).getChildAt(0);
    }

    /** Job: an auto-scheduled best-of event: Schedule offers Create, and the created event's matches are dated. */
    @Test
    public void autoBestOfCaseCreated() throws Exception {
        start("new");
        click(R.id.two_pt_click);
        click(R.id.auto_schedule);
        click(R.id.next);
        click(R.id.start);
        waitFor(BasicGameFragment.class);
        toBasicData();
        long day = twoDaysOnAtNine();
        CricketRepository repo = new CricketRepository();
        repo.setScorecardBasicData(repo.getScorecardBasicData().put("start_date", day).put("end_date", day).put("start_time", day)
                .put("end_time", day + 8 * 3600000L).put("locations", new JSONArray().put(new JSONObject().put("name", "Oval"))));
        openBestOfCase();
        // Tapping the schedule control runs auto scheduling; the skip button appears once the list
        // offers Create.
        TestSupport.tap((android.view.View) current().getView().findViewById(R.id.schedule_txt).getParent());
        TestSupport.waitUntil(() -> current().getView().findViewById(R.id.skip).isShown());
        RecyclerView list = current().getView().findViewById(R.id.match_list); // the scheduled list still shows its matches
        TestSupport.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        click(R.id.skip);
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        TestSupport.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        synchronized (server.store()) {
            JSONArray matches = server.store().events.get(shadowOf(activity).getNextStartedActivity().getStringExtra("id")).getJSONArray("matches");
            for (int i = 0; i < 3; i++) {
                // All three matches fit the single day's eight-hour window, so each one gets a
                // day.
                assertTrue(matches.getJSONObject(i).toString(), !matches.getJSONObject(i).getString("day").isEmpty());
            }
        }
    }

    /** The event's day in the auto-scheduling tests: two days on, at nine. */
    private static long twoDaysOnAtNine() {
        Calendar nine = Calendar.getInstance();
        // Two days ahead with the hour set to nine; minutes and seconds keep the current clock's
        // values.
        nine.add(Calendar.DATE, 2);
        nine.set(Calendar.HOUR_OF_DAY, 9);
        return nine.getTimeInMillis();
    }

    /** BasicGame filled in and the best-of stage of 3 matches continued: the BasicData screen. */
    private void toBasicData() {
        type(R.id.name, "Derby");
        type(R.id.description, "Two teams");
        ((SeekBar) current().getView().findViewById(R.id.time)).setProgress(8);
        click(R.id.continue_next);
        waitFor(com.briradex.pla4.cricket.CreateEvent.stage.BestOfCaseStageFragment.class);
        type(R.id.players_per_team, "11");
        type(R.id.substitutes_per_team, "2");
        // A best-of plan of three matches; openBestOfCase later expects three rows.
        type(R.id.matches, "3");
        click(R.id.continue_next);
        waitFor(BasicDataFragment.class);
    }

    /** The best-of match list as BasicData's next leaves the event (un_scheduled) and opens it. */
    private void openBestOfCase() throws Exception {
        CricketRepository repo = new CricketRepository();
        // un_scheduled is the status BasicData's next leaves before the best-of list opens.
        repo.setScorecardBasicData(repo.getScorecardBasicData().put("schedule_status", "un_scheduled"));
        open(new com.briradex.pla4.cricket.CreateEvent.schedule.BestOfCaseFragment());
        RecyclerView list = current().getView().findViewById(R.id.match_list);
        TestSupport.waitUntil(() -> list.getAdapter() != null);
        assertEquals(3, list.getAdapter().getItemCount());
    }

    /** Job: an event reopened from event management is sent back with update_event and management reopens on its manage tab. */
    @Test
    public void updateEventFromManagement() throws Exception {
        oneStageEvent("30");
        click(R.id.skip);
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        TestSupport.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        String id = shadowOf(activity).getNextStartedActivity().getStringExtra("id");
        CricketRepository repo = new CricketRepository();
        // The draft record has the keys the activity reads when reopened for management, with the
        // saved event's id and a new name in its basic data.
        JSONObject saved = new JSONObject().put("basicdata", repo.getScorecardBasicData().put("_id", id).put("name", "Winter Cup"))
                .put("plangame", repo.getScorecardPlanGame()).put("sheduling_basicdata", new JSONObject()).put("sheduling_plangame", new JSONObject())
                .put("match_length", "0").put("availability_where", "").put("location_availability_where", "").put("schedulefirst", false);
        repo.setCurrentDraft(saved.toString());
        // Type manage with frag plangame reopens the event on BasicGame. The match list then
        // offers Update Changes instead of creating.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateEventActivity.class).putExtra("type", "manage").putExtra("frag", "plangame");
        activity = Robolectric.buildActivity(CreateEventActivity.class, intent).setup().get();
        waitFor(BasicGameFragment.class);
        open(new OneStageMatchListFragment());
        assertEquals("Update Changes", text(R.id.skipto_invite));
        click(R.id.skip);
        TestSupport.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // After the update, management is asked to open on its manage tab, and the server holds
        // the new name.
        assertEquals("manage", shadowOf(activity).getNextStartedActivity().getStringExtra("tab"));
        synchronized (server.store()) {
            assertEquals("Winter Cup", server.store().events.get(id).getJSONObject("basicdata").getString("name"));
        }
    }

    /** Job: a practice match of two one-player teams and the chosen overs is created with create_match and opens in the match screen, whose check-in shows each team. */
    @Test
    public void practiceMatch() throws Exception {
        // The login rows are written first, since the match screen reads rows that signIn alone
        // does not write.
        TestSupport.saveLoginRows(user, "{}", "org"); // the match screen reads all the rows the login writes
        start("new");
        practiceMatchOfRaviAndKiran();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.briradex.pla4.cricket.ManageEvent.MatchCard.MatchCardActivity", next.getComponent().getClassName());
        synchronized (server.store()) {
            JSONObject match = server.store().matches.get(next.getStringExtra("match_id"));
            assertEquals(next.getStringExtra("event_id"), match.getString("event_id"));
            assertEquals("Ravi", match.getJSONObject("lineup1").getJSONArray("player_list").getJSONObject(0).getString("name"));
            // The odi choice stores 50 overs.
            assertEquals("50", match.getString("overs"));
            assertEquals("", match.getString("day")); // no dates: not auto-scheduled
            JSONObject team = server.store().events.get(next.getStringExtra("event_id")).getJSONArray("teams").getJSONObject(0);
            // A new team has 0 points and 0 losses until a match is played.
            assertEquals("0|0", team.get("points") + "|" + team.get("lost")); // no match played yet
        }
        MatchCardActivity card = Robolectric.buildActivity(MatchCardActivity.class, next).setup().get();
        TestSupport.waitUntil(() -> card.findViewById(R.id.match) != null);
        // The match tab, then check-in, shows each team's check-in list once check_in1 exists.
        TestSupport.tap(card.findViewById(R.id.match));
        TestSupport.waitUntil(() -> card.findViewById(R.id.check_in) != null);
        TestSupport.tap(card.findViewById(R.id.check_in));
        TestSupport.waitUntil(() -> card.findViewById(R.id.check_in1) != null);
        String shown = TestSupport.texts(card.findViewById(R.id.match_container)).toString();
        assertTrue(shown, shown.contains("Team1") && shown.contains("Team2"));
    }

    /** Job: from a community the practice match is created with create_match_community for that community. */
    @Test
    public void practiceMatchInCommunity() throws Exception {
        String community = server.store().newId();
        new CricketRepository().savePlayer("", new JSONObject().put("_id", community).toString(), "", "", "{}", "", "info", "[]", false, "[]", "[]");
        start("community");
        practiceMatchOfRaviAndKiran();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.briradex.pla4.cricket.ManageEvent.MatchCard.MatchCardActivity", next.getComponent().getClassName());
        synchronized (server.store()) {
            // The created practice event belongs to the community whose id the saved player row
            // carries.
            assertEquals(community, server.store().events.get(next.getStringExtra("event_id")).getString("community_id"));
        }
    }

    /**
     * Creates a practice match of two teams of one player each, with no substitutes and one match.
     * It returns once the next activity has been started.
     */
    private void practiceMatchOfRaviAndKiran() {
        click(R.id.practice);
        waitFor(CreateMatchFragment.class);
        type(R.id.players_per_team, "1");
        type(R.id.substitutes_per_team, "0");
        type(R.id.noof_matches, "1");
        ((SeekBar) current().getView().findViewById(R.id.time)).setProgress(4);
        addPlayer(R.id.team1_players, "Ravi");
        addPlayer(R.id.team2_players, "Kiran");
        click(R.id.odi);
        click(R.id.create);
        // The create confirmation's positive button sends the match.
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        TestSupport.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
    }

    private void addPlayer(int team, String name) {
        click(team);
        Dialog sheet = ShadowDialog.getLatestDialog();
        ((EditText) sheet.findViewById(R.id.name)).setText(name);
        ((EditText) sheet.findViewById(R.id.city)).setText("Pune");
        ((EditText) sheet.findViewById(R.id.country)).setText("India");
        // The sheet stays open after add, so it is dismissed here to leave the screen free for the
        // next tap.
        TestSupport.tap(sheet.findViewById(R.id.add));
        sheet.dismiss();
    }

    // ------------------------------------------------------------------ rules

    /** Rule: the price of each template tile (manual scheduling). */
    @Test
    public void pricePerTemplate() {
        int[] tiles = {R.id.two_pt_click, R.id.stage_one, R.id.stage_two, R.id.stage_three, R.id.stage_four};
        // Manual prices rise by 10 per tile, from 20 for best-of to 60 for four stages.
        String[] prices = {"20", "30", "40", "50", "60"};
        start("new");
        for (int i = 0; i < tiles.length; i++) {
            click(tiles[i]);
            click(R.id.next);
            assertEquals(prices[i] + " points will be charged", text(R.id.charges));
            // Two backs return from the summary to the template before the next tile is tapped.
            click(R.id.back);
            click(R.id.back);
        }
    }

    /** Rule: matches, rounds and byes of 6 entries per stage type (a one-stage event, whose stage has no groups card). */
    @Test
    public void bracketArithmetic() {
        toStageOne(R.id.stage_one, "6");
        // With 6 entries the bracket rounds up to 8: single elimination has 8 - 6 = 2 byes, 3
        // rounds and 6 - 1 = 5 matches. Double elimination has 2 × 6 - 1 = 11 matches in 4 rounds.
        // Rule 2 gives 15 matches, 5 rounds and no byes.
        String[][] expected = {{"5", "3", "2"}, {"11", "4", "2"}, {"15", "5", "0"}};
        for (int rule = 0; rule < 3; rule++) {
            generate("1", rule);
            assertEquals(expected[rule][0], text(R.id.matches));
            assertEquals(expected[rule][1], text(R.id.rounds));
            assertEquals(expected[rule][2], text(R.id.byes));
        }
    }

    /** Rule: directly moving participants stay below the participants, also when a stored count is changed through the reset. */
    @Test
    public void directlyMovingChangedAboveParticipants() throws Exception {
        toTournamentDefine(R.id.stage_two);
        type(R.id.participants, "8");
        type(R.id.players_per_team, "11");
        type(R.id.substitutes_per_team, "2");
        // Answering yes to seeded teams enables the directly-moving screen.
        TestSupport.tap(current().getView().findViewById(R.id.seeded_teams).findViewById(R.id.yes));
        for (String count : new String[]{"2", "9"}) {
            click(R.id.seeded_player_click);
            waitFor(com.briradex.pla4.cricket.CreateEvent.stage.DirectlyMovingFragment.class);
            type(R.id.direclty_moving, count);
            // A count of 9 replaces the stored 2, so the reset dialog comes first. The save is
            // then refused, because 9 is not below the 8 participants.
            if (count.equals("9")) {
                dialogButton(DialogInterface.BUTTON_POSITIVE); // the stored 2 is reset
            }
            click(R.id.save);
        }
        assertEquals("Directly moving can't be greater than or equal to participants", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // The refused count leaves stage one's 8 entries unchanged.
        assertEquals("8", new CricketRepository().getScorecardPlanGame().getJSONObject("plan").getJSONObject("stage_one").getString("stage_entries"));
    }

    /** Rule: in groups, winners per group wait for the group count; a double-elimination stage plays groups x per-group matches. */
    @Test
    public void doubleEliminationInGroups() {
        toStageOne(R.id.stage_two, "8");
        TestSupport.tap(current().getView().findViewById(R.id.groups_deci).findViewById(R.id.yes));
        type(R.id.groups, "2");
        // Clearing the group count before entering winners per group gives the "enter no of
        // groups" toast.
        type(R.id.groups, "");
        type(R.id.winner_from_group, "1");
        assertEquals("Please  Enter no of groups", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        type(R.id.groups, "2");
        type(R.id.winner_from_group, "1");
        click(R.id.create_matches);
        dialogItem(1);
        // 8 entries in 2 groups of 4: double elimination plays 2 × 4 - 1 = 7 matches per group,
        // and 2 × 7 = 14 in all.
        assertEquals("7", text(R.id.matches_in_group));
        assertEquals("14", text(R.id.matches));
    }

    /** Rule: the winners of stage one plus the directly moving participants are stage two's entries. */
    @Test
    public void entriesCarriedWithDirectlyMoving() throws Exception {
        toStageOne(R.id.stage_two, "8");
        CricketRepository repo = new CricketRepository();
        // Two participants move straight into stage two, written directly into the plan.
        repo.setScorecardPlanGame(repo.getScorecardPlanGame().put("directly_moving_status", "yes")
                .put("directly_moving_participants", "2").put("directly_moving_where", "stage_two"));
        open(new StageDetailsFragment());
        generate("2", 0);
        click(R.id.save);
        // Stage two's entries: stage one's 2 winners plus the 2 directly moving, 2 + 2 = 4.
        assertEquals("4", new CricketRepository().getScorecardPlanGame().getJSONObject("plan").getJSONObject("stage_two").getString("stage_entries"));
    }

    /** Rule: the day list has one working day per calendar day from start to end, a day (86,400,000 ms) apart. */
    @Test
    public void dayList() throws Exception {
        toBasicGame(R.id.stage_one);
        BasicDataFragment screen = new BasicDataFragment();
        open(screen);
        Calendar start = Calendar.getInstance();
        start.set(2025, Calendar.JANUARY, 30, 0, 0, 0);
        Calendar end = (Calendar) start.clone();
        end.set(2025, Calendar.FEBRUARY, 2);
        // generateDays is called directly with no holidays: four calendar days across a month end,
        // counted inclusively.
        JSONArray days = screen.generateDays(start.getTime(), end.getTime(), new JSONArray());
        assertEquals(4, days.length());
        assertTrue(days.getJSONObject(3).getString("date").startsWith("Sun Feb 02"));
        // The first and last days are three days apart: 3 × 86,400,000 ms.
        assertEquals(3 * 86400000L, days.getJSONObject(3).getLong("date_milli") - days.getJSONObject(0).getLong("date_milli"));
        assertEquals("no", days.getJSONObject(2).getString("holiday"));
    }

}
