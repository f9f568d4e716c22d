/*
 * Runs the create-event flow inside one activity, whose layout has a single container,
 * create_container, that each step fragment replaces. onCreate parses the user session, calls
 * updateScorecard and stores default breaks in the data manager. It then reads the scorecard
 * notes: draft, draft_community and upgrade restore a saved plan and open BasicGameFragment,
 * manage restores it and opens the screen named by the event step, and any other value builds new
 * event and plan records and opens TemplateFragment. The data manager from getDataManager holds
 * the state shared across these steps, so the defaults are stored before the first fragment is
 * committed. onBackPressed sends Back to the fragment in the container, chosen by the current page
 * name; with an empty page name it starts an activity chosen by the notes and finishes this one.
 */
package com.briradex.pla4.cricket.CreateEvent;

import android.content.Intent;
import android.os.Bundle;

import com.briradex.pla4.cricket.Community.CommunityActivity;
import com.briradex.pla4.cricket.CreateEvent.gearkit.GameKitFragment;
import com.briradex.pla4.cricket.CreateEvent.location.LocationListFragment;
import com.briradex.pla4.cricket.CreateEvent.location.StoredLocationListFragment;
import com.briradex.pla4.cricket.CreateEvent.tournamentSetup.TemplateFragment;
import com.briradex.pla4.cricket.CreateEvent.stage.BestOfCaseStageFragment;
import com.briradex.pla4.cricket.CreateEvent.stage.TournamentDefineFragment;
import com.briradex.pla4.cricket.CreateEvent.stage.StageDetailsFragment;
import com.briradex.pla4.cricket.CreateEvent.stage.DirectlyMovingFragment;
import com.briradex.pla4.cricket.CreateEvent.tournamentSetup.ScheduleOptionFragment;
import com.briradex.pla4.cricket.CreateEvent.tournamentSetup.SummaryFragment;
import com.briradex.pla4.cricket.CreateEvent.schedule.ScheduleListFragment;
import com.briradex.pla4.cricket.CreateEvent.schedule.BestOfCaseFragment;
import com.briradex.pla4.cricket.CreateEvent.bracket.BracketsFragment;
import com.briradex.pla4.cricket.CreateEvent.bracket.RoundRobinFragment;
import com.briradex.pla4.cricket.CreateEvent.bracket.SingleEliminationFragment;
import com.briradex.pla4.cricket.CreateEvent.bracket.BracketsWebViewFragment;
import com.briradex.pla4.cricket.CreateEvent.location.MapLocationFragment;
import com.briradex.pla4.cricket.CreateEvent.location.LocationProfileFragment;
import com.briradex.pla4.cricket.ManageEvent.EventManagement;
import com.briradex.pla4.cricket.Profile.ProfileActivity;
import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.SpecialUtil.BaseActivity;
import com.briradex.pla4.cricket.data.model.UserSession;

import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that owns the event-creation screens; eventId, eventJson, maxProgress and pendingState
 * are public, so code outside the class can read and write them directly.
 */
public class CreateEventActivity extends BaseActivity {
    /**
     * Set from the "_id" key of the session JSON in onCreate; stays null when that JSON cannot be
     * parsed or has no "_id" key.
     */
    public String eventId;
    /**
     * Holds an empty object from the constructor until onCreate replaces it with the parsed
     * session JSON, so it is not null even when parsing fails.
     */
    public JSONObject eventJson;

    /**
     * Highest progress value recorded so far; -1 means none yet, so the first setMaxProgress call
     * with 0 or more stores its value.
     */
    public int maxProgress = -1;

    public String pendingState = "";

    public int getMaxProgress()
    {
        return maxProgress;
    }

    // Only ever raises the stored progress
    public void setMaxProgress(int val)
    {
        // Example: with maxProgress at 3, setMaxProgress(5) stores 5, and a later
        // setMaxProgress(2) leaves it at 5; an equal value changes nothing because the test is
        // strict.
        if(getMaxProgress() < val) {
            this.maxProgress = val;
        }
    }

    /**
     * Gives eventJson an empty object before onCreate runs, so the failure path there still hands
     * updateScorecard a non-null object.
     */
    public CreateEventActivity() {
        eventJson = new JSONObject();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout supplies create_container, which every fragment transaction in onCreate and
        // onBackPressed targets, so it must be set before those transactions run.
        setContentView(R.layout.activity_create_event);

        // The starting intent must carry extras with "type" and "frag". The extras are read
        // without a null check when updateScorecard is called.
        Bundle extras = getIntent().getExtras();
        // The profile held by the data manager supplies the session JSON string that becomes
        // eventJson.
        UserSession userSession = getDataManager().getProfile();
        // If the session JSON fails to parse, eventJson keeps the empty object set in the
        // constructor and eventId stays null. Both are passed on to updateScorecard as they are.
        try {
            eventJson = new JSONObject(userSession.getSessionJson());
            // get throws JSONException when "_id" is missing, which leaves eventJson set to the
            // parsed session but eventId still null.
            eventId = eventJson.get("_id").toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // One empty object fills every JSONObject slot of updateScorecard and one empty array fills
        // both array slots, so those slots start out as the same instances.
        JSONObject jsonObject = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        getDataManager().updateScorecard(jsonObject, jsonObject, jsonObject, jsonObject, jsonObject, jsonObject,
                jsonObject, jsonObject, jsonObject, jsonObject, jsonArray, jsonArray,
                0, "", "", false,
                false, false, eventId, "", extras.getString("type"),
                extras.getString("frag"), eventJson, false,
                jsonObject, "");

        // Runs before the switch, so getBreaks already holds the five default entries when
        // populateEventDefaults copies them into the event record; the draft branch then
        // overwrites them with the saved breaks, while the manage branch keeps these defaults.
        populateBreakDefaults();

        try {
            // The branch follows the mode string from getScorecardNotes; a JSONException from any
            // getter below jumps to the catch at the end, skipping the remaining setters and the
            // fragment commit, so the container stays empty.
            switch (getDataManager().getScorecardNotes()) {
                case "draft":
                case "draft_community":
                case "upgrade":
                    // The saved plan must be a JSON object with basicdata, plangame,
                    // sheduling_basicdata, sheduling_plangame, breaks, match_length,
                    // availability_where, location_availability_where and schedulefirst; the
                    // setters run in order, so a missing key stops partway with the earlier
                    // setters already applied.
                    JSONObject jsondraft = new JSONObject(getDataManager().getSavedPlan());
                    // The restored basicdata becomes the scorecard basic data, which onBackPressed
                    // later reads for its _id when leaving in upgrade mode.
                    getDataManager().setScorecardBasicData(jsondraft.getJSONObject("basicdata"));
                    getDataManager().setScorecardPlanGame(jsondraft.getJSONObject("plangame"));
                    getDataManager().setSchedulingBasicData(jsondraft.getJSONObject("sheduling_basicdata"));
                    getDataManager().setSchedulingPlanGame(jsondraft.getJSONObject("sheduling_plangame"));
                    // plangame is read a second time; org.json returns the same child object both
                    // times, so the scorecard plan and the saved plan game start out as one
                    // instance.
                    getDataManager().setSavedPlanGame(jsondraft.getJSONObject("plangame"));
                    getDataManager().setBreaks(jsondraft.getJSONArray("breaks"));
                    // The value is turned to text before parseInt, so match_length may be stored
                    // either as a number or as a numeric string; for example 120 and "120" both
                    // give 120.
                    getDataManager().setMatchLength(Integer.parseInt(jsondraft.get("match_length").toString()));
                    getDataManager().setAvailabilityWhere(jsondraft.get("availability_where").toString());
                    getDataManager().setLocationAvailabilityWhere(jsondraft.get("location_availability_where").toString());
                    // org.json getBoolean accepts a boolean or the strings "true" and "false", and
                    // throws JSONException for anything else.
                    getDataManager().setScheduleFirst(jsondraft.getBoolean("schedulefirst"));

                    // In this branch the flow resumes at BasicGameFragment whatever step the draft
                    // had reached.
                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.create_container, new BasicGameFragment())
                            .commit();
                    break;
                case "manage":
                    // Same restore as the draft branch except for breaks: the saved plan's breaks
                    // key is not read here, so getBreaks keeps the defaults from
                    // populateBreakDefaults.
                    jsondraft = new JSONObject(getDataManager().getSavedPlan());
                    getDataManager().setScorecardBasicData(jsondraft.getJSONObject("basicdata"));
                    getDataManager().setScorecardPlanGame(jsondraft.getJSONObject("plangame"));
                    getDataManager().setSchedulingBasicData(jsondraft.getJSONObject("sheduling_basicdata"));
                    getDataManager().setSchedulingPlanGame(jsondraft.getJSONObject("sheduling_plangame"));
                    getDataManager().setSavedPlanGame(jsondraft.getJSONObject("plangame"));
                    getDataManager().setMatchLength(Integer.parseInt(jsondraft.get("match_length").toString()));
                    getDataManager().setAvailabilityWhere(jsondraft.get("availability_where").toString());
                    getDataManager().setLocationAvailabilityWhere(jsondraft.get("location_availability_where").toString());
                    getDataManager().setScheduleFirst(jsondraft.getBoolean("schedulefirst"));

                    // The event step picks the screen; for a step other than plangame, basicdata
                    // or planevent no fragment is committed and the container stays empty.
                    switch (getDataManager().getEventStep()) {
                        case "plangame":
                            getSupportFragmentManager().beginTransaction()
                                    .replace(R.id.create_container, new BasicGameFragment())
                                    .commit();
                            break;
                        case "basicdata":
                            getSupportFragmentManager().beginTransaction()
                                    .replace(R.id.create_container, new BasicDataFragment())
                                    .commit();
                            break;
                        case "planevent":
                            // Reads plan_type from the basic data restored above;
                            // "bestofcase_stage", which is also the default in
                            // populateEventDefaults, opens BestOfCaseStageFragment, and any other
                            // value opens TournamentDefineFragment.
                            if (getDataManager().getScorecardBasicData().get("plan_type").toString().equals("bestofcase_stage")) {
                                getSupportFragmentManager().beginTransaction()
                                        .replace(R.id.create_container,
                                                new BestOfCaseStageFragment())
                                        .commit();
                            } else {
                                getSupportFragmentManager().beginTransaction()
                                        .replace(R.id.create_container,
                                                new TournamentDefineFragment())
                                        .commit();
                            }
                            break;
                    }
                    break;
                default:
                    // A new event: populateEventDefaults runs after populateBreakDefaults so the
                    // record takes the default breaks, then populatePlanDefaults stores the plan
                    // before TemplateFragment is committed.
                    populateEventDefaults();
                    populatePlanDefaults();
                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.create_container, new TemplateFragment())
                            .commit();
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a fresh event record and hands it to setScorecardBasicData. Most values are strings, even
     * counts and times; alarm_number is the int -1. If any put throws, setScorecardBasicData is skipped and
     * nothing is stored.
     */
    public void populateEventDefaults() {
        JSONObject jsonObject = new JSONObject();
        try {
            // randomDigits(6) gives a six-digit string between 100000 and 999998, traced in
            // randomDigits.
            jsonObject.put("temp_id", randomDigits(6));
            jsonObject.put("event_pic", "");
            jsonObject.put("event_type", "");
            jsonObject.put("plan_type", "bestofcase_stage");
            jsonObject.put("event_rating", "0");
            jsonObject.put("sport", "cricket");
            jsonObject.put("completed_status", "not completed");
            jsonObject.put("name", "");
            jsonObject.put("description", "");
            jsonObject.put("no_of_reds", "15");
            jsonObject.put("locations", new JSONArray());
            jsonObject.put("participants", "male");
            jsonObject.put("age", "all");

            JSONObject fee = new JSONObject();
            fee.put("status", "no");
            fee.put("country", "");
            fee.put("currency", "");
            fee.put("amount", "");
            fee.put("per", "");
            fee.put("terms_and_conditions", "");

            jsonObject.put("fee", fee);

            // Stores the array that getBreaks returns at this moment, so setBreaks must already
            // have run; in onCreate populateBreakDefaults does this.
            jsonObject.put("breaks", getDataManager().getBreaks());
            // Dates and times start as the string "0", so a numeric parse of them gives 0 rather
            // than an exception.
            jsonObject.put("start_date", "0");
            jsonObject.put("new_start_date", "0");
            jsonObject.put("end_date", "0");
            jsonObject.put("start_time", "0");
            jsonObject.put("end_time", "0");
            jsonObject.put("last_date", "0");

            // Every value in string_data starts as empty text or "0", except match_duration, which
            // starts as "00h:00m" while the top-level match_duration is "0".
            JSONObject stringData = new JSONObject();
            stringData.put("sdate", "");
            stringData.put("new_sdate", "");
            stringData.put("edate", "");
            stringData.put("totaldays", "0");
            stringData.put("location_count", "0");
            stringData.put("event_day_type", "");
            stringData.put("event_ground_type", "");
            stringData.put("holidays", "0");
            stringData.put("activedays", "");
            stringData.put("d_begins", "");
            stringData.put("d_ends", "");
            stringData.put("totaltime", "");
            stringData.put("breaks_count", "0");
            stringData.put("last_date_entries", "");
            stringData.put("over_txt", "");
            stringData.put("duration_summary", "");
            stringData.put("match_duration", "00h:00m");
            stringData.put("seekbar_progress", "0");
            jsonObject.put("string_data", stringData);

            jsonObject.put("schedule_status", "");
            jsonObject.put("manual_schedule", "no");
            jsonObject.put("match_type", "t20");
            jsonObject.put("overs", "20");
            jsonObject.put("match_duration","0");
            jsonObject.put("gear_kit", new JSONArray());
            jsonObject.put("wear_kit", new JSONArray());
            jsonObject.put("location_availability", "");
            jsonObject.put("alarm_number", -1);
            jsonObject.put("time_availability", "");

            // Two award entries in a fixed order: Winner with alias "Gold Cup" first, Runner with
            // "Silver Cup" second.
            JSONArray jsonArray = new JSONArray();
            JSONObject object = new JSONObject();
            object.put("winner_spot", "Winner");
            object.put("alias_title", "Gold Cup");
            object.put("winner_reward", "");
            object.put("winner_name", "");
            JSONObject playerObject = new JSONObject();
            playerObject.put("player_id", "");
            playerObject.put("player_name", "");
            object.put("player_data", playerObject);
            jsonArray.put(object);
            object = new JSONObject();
            object.put("winner_spot", "Runner");
            object.put("alias_title", "Silver Cup");
            object.put("winner_reward", "");
            object.put("winner_name", "");
            // The Runner entry reuses the Winner's playerObject instance, so an in-memory change
            // to one entry's player_data also shows in the other.
            object.put("player_data", playerObject);
            jsonArray.put(object);
            // The same array goes under both match_awards and event_awards, so until the record is
            // serialized and parsed again, a change made through one key shows through the other.
            jsonObject.put("match_awards", jsonArray);
            jsonObject.put("event_awards", jsonArray);
            jsonObject.put("organizer_id", "");
            jsonObject.put("organizer_name", "");
            jsonObject.put("organizer_pic", "");
            jsonObject.put("organizer_rating", "");
            jsonObject.put("sponsors", new JSONArray());

            JSONObject socialmedia = new JSONObject();
            socialmedia.put("facebook", "https://www.facebook.com/");
            socialmedia.put("twitter", "https://twitter.com/");
            socialmedia.put("youtube", "https://www.youtube.com/user/");
            jsonObject.put("social_media", socialmedia);

            // community_event is "yes" for the community and draft_community notes and "no" for
            // any other value.
            switch (getDataManager().getScorecardNotes()) {
                case "community":
                case "draft_community":
                    jsonObject.put("community_event", "yes");
                    break;
                default:
                    jsonObject.put("community_event", "no");
            }

            jsonObject.put("practice_match_event", "no");
            jsonObject.put("charges", "10");

            getDataManager().setScorecardBasicData(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the default tournament plan and hands it to setScorecardPlanGame. All counts start as the
     * string "0". If any put throws, nothing is stored.
     */
    public void populatePlanDefaults() {
        JSONObject planObject = new JSONObject();
        try {
            // Counts for a grouped stage; this one object is put into all four numbered stages
            // below.
            JSONObject group = new JSONObject();
            group.put("groups", "0");
            group.put("entries_per_groups", "0");
            group.put("matches_per_group", "0");
            group.put("rounds_per_group", "0");
            group.put("byes_per_group", "0");
            group.put("winners_per_group", "0");
            group.put("total_matches", "0");
            group.put("total_rounds", "0");
            group.put("total_byes", "0");

            // Counts for a stage without groups, likewise put into all four numbered stages.
            JSONObject nogroup = new JSONObject();
            nogroup.put("no_of_matches", "0");
            nogroup.put("no_of_rounds", "0");
            nogroup.put("no_of_byes", "0");

            // participants, players_per_team and total_players start as "0" while
            // substitutes_per_team starts empty, so a numeric parse of substitutes_per_team throws
            // NumberFormatException until a value is set.
            planObject.put("participants", "0");
            planObject.put("substitutes_per_team", "");
            planObject.put("players_per_team", "0");
            planObject.put("total_players", "0");
            planObject.put("rank_teams", "yes");
            planObject.put("directly_moving_status", "no");
            planObject.put("directly_moving_participants", "0");
            planObject.put("directly_moving_where", "");
            planObject.put("over_type", "not_given");

            // The plan holds five stages, keyed stage_bestofcase and stage_one to stage_four; only
            // the four numbered ones carry group_status, group and nogroup, and only
            // stage_bestofcase carries no_of_matches.
            JSONObject stagesObject = new JSONObject();
            JSONObject childObject = new JSONObject();
            childObject.put("stage_name", "");
            childObject.put("elimination_rule", "");
            childObject.put("stage_entries", "0");
            childObject.put("stage_winners", "0");
            childObject.put("no_of_matches", "0");
            childObject.put("no_of_overs", "");
            childObject.put("overs_status", "not_given");
            childObject.put("complete_status", "no");

            stagesObject.put("stage_bestofcase", childObject);

            childObject = new JSONObject();
            childObject.put("stage_name", "Stage 1");
            childObject.put("elimination_rule", "");
            childObject.put("stage_entries", "0");
            childObject.put("group_status", "no");
            childObject.put("no_of_overs", "");
            childObject.put("overs_status", "not_given");
            childObject.put("complete_status", "no");
            // Because group and nogroup are the same instances in each numbered stage, editing one
            // stage's group object in memory changes all four until the plan is serialized and
            // parsed again.
            childObject.put("group", group);
            childObject.put("nogroup", nogroup);
            childObject.put("stage_winners", "0");
            stagesObject.put("stage_one", childObject);
            childObject = new JSONObject();
            childObject.put("stage_name", "Stage 2");
            childObject.put("elimination_rule", "");
            childObject.put("stage_entries", "0");
            childObject.put("group_status", "no");
            childObject.put("no_of_overs", "");
            childObject.put("overs_status", "not_given");
            childObject.put("complete_status", "no");
            childObject.put("group", group);
            childObject.put("nogroup", nogroup);
            childObject.put("stage_winners", "0");
            stagesObject.put("stage_two", childObject);
            childObject = new JSONObject();
            childObject.put("stage_name", "Stage 3");
            childObject.put("elimination_rule", "");
            childObject.put("stage_entries", "0");
            childObject.put("group_status", "no");
            childObject.put("no_of_overs", "");
            childObject.put("overs_status", "not_given");
            childObject.put("complete_status", "no");
            childObject.put("group", group);
            childObject.put("nogroup", nogroup);
            childObject.put("stage_winners", "0");
            stagesObject.put("stage_three", childObject);

            childObject = new JSONObject();
            childObject.put("stage_name", "Stage 4");
            childObject.put("elimination_rule", "");
            childObject.put("stage_entries", "0");
            childObject.put("group_status", "no");
            childObject.put("no_of_overs", "");
            childObject.put("overs_status", "not_given");
            childObject.put("complete_status", "no");
            childObject.put("group", group);
            childObject.put("nogroup", nogroup);
            childObject.put("stage_winners", "0");
            stagesObject.put("stage_four", childObject);

            // Default points per result: "2" for a winner, "1" for a tie and "0" for a runner, all
            // stored as strings.
            JSONObject points = new JSONObject();
            points.put("winner", "2");
            points.put("runner", "0");
            points.put("tie", "1");

            planObject.put("plan", stagesObject);
            planObject.put("points", points);
            planObject.put("third_place", "no");

            // days starts as an empty array and plan_string as an empty object.
            planObject.put("days", new JSONArray());
            planObject.put("plan_string", new JSONObject());

            getDataManager().setScorecardPlanGame(planObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds five break entries in a fixed order and stores them with setBreaks; onCreate calls it
     * before populateEventDefaults reads getBreaks. Every entry has the same keys, with break kept
     * as a string and start_time and end_time as "0". If a put throws, setBreaks is skipped and
     * the data manager keeps whatever breaks it held.
     */
    public void populateBreakDefaults() {
        JSONArray breaksArray = new JSONArray();
        try {
            JSONObject jsonObject = new JSONObject();
            // The first two entries, types bwm and bbm, store break as "900000" with break_txt
            // "00h:15m"; bwm is flagged inside and bbm outside.
            jsonObject.put("break", String.valueOf(900000));
            jsonObject.put("start_time", "0");
            jsonObject.put("end_time", "0");
            jsonObject.put("startbreak_txt", "");
            jsonObject.put("endbreak_txt", "");
            jsonObject.put("type", "bwm");
            jsonObject.put("flag", "inside");
            jsonObject.put("seekbar_progress", "1");
            jsonObject.put("break_txt", "00h:15m");
            jsonObject.put("name", "Refreshment");
            breaksArray.put(jsonObject);

            jsonObject = new JSONObject();
            jsonObject.put("break", String.valueOf(900000));
            jsonObject.put("start_time", "0");
            jsonObject.put("end_time", "0");
            jsonObject.put("startbreak_txt", "");
            jsonObject.put("endbreak_txt", "");
            jsonObject.put("type", "bbm");
            jsonObject.put("flag", "outside");
            jsonObject.put("seekbar_progress", "1");
            jsonObject.put("break_txt", "00h:15m");
            jsonObject.put("name", "Break between match");
            breaksArray.put(jsonObject);

            jsonObject = new JSONObject();
            // The last three entries, types bbrs, bbrf and bbrl, store break as "1" with break_txt
            // "1" and are all flagged outside; bbrs and bbrf share the name "Break between round".
            jsonObject.put("break", String.valueOf(1));
            jsonObject.put("start_time", "0");
            jsonObject.put("end_time", "0");
            jsonObject.put("startbreak_txt", "");
            jsonObject.put("endbreak_txt", "");
            jsonObject.put("type", "bbrs");
            jsonObject.put("flag", "outside");
            jsonObject.put("seekbar_progress", "1");
            jsonObject.put("break_txt", "1");
            jsonObject.put("name", "Break between round");
            breaksArray.put(jsonObject);

            jsonObject = new JSONObject();
            jsonObject.put("break", String.valueOf(1));
            jsonObject.put("start_time", "0");
            jsonObject.put("end_time", "0");
            jsonObject.put("startbreak_txt", "");
            jsonObject.put("endbreak_txt", "");
            jsonObject.put("type", "bbrf");
            jsonObject.put("flag", "outside");
            jsonObject.put("seekbar_progress", "1");
            jsonObject.put("break_txt", "1");
            jsonObject.put("name", "Break between round");
            breaksArray.put(jsonObject);

            jsonObject = new JSONObject();
            jsonObject.put("break", String.valueOf(1));
            jsonObject.put("start_time", "0");
            jsonObject.put("end_time", "0");
            jsonObject.put("startbreak_txt", "");
            jsonObject.put("endbreak_txt", "");
            jsonObject.put("type", "bbrl");
            jsonObject.put("flag", "outside");
            jsonObject.put("seekbar_progress", "1");
            jsonObject.put("break_txt", "1");
            jsonObject.put("name", "Break between rule");
            breaksArray.put(jsonObject);

            getDataManager().setBreaks(breaksArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // Random number with the given count of digits, "0" for a length below 1
    String randomDigits(int length) {
        int rand = 0;
        // The else branch draws nextInt over 9·10^(length−1) − 1 values and adds 10^(length−1).
        // For length 6 that is nextInt(899999) + 100000, giving 100000 to 999998; for length 1 it
        // is nextInt(8) + 1, giving 1 to 8.
        if(length < 1) rand = 0;
        else rand = new Random().nextInt((9 * ((int) Math.pow(10, (length - 1)))) - 1) +
                ((int) Math.pow(10, (length - 1)));
        return String.valueOf(rand);
    }

    /**
     * Handles Back by the page name from getCurrentPage, not by the fragment back stack: each
     * known name casts the fragment in create_container to the matching type and calls that
     * fragment's own back method. super.onBackPressed is never called, so an unknown page name
     * makes Back do nothing, and the activity finishes here only through the empty-name case.
     */
    @Override
    public void onBackPressed() {
        try {
            TemplateFragment templateFragment;
            BestOfCaseStageFragment bestOfCaseStageFragment;
            ScheduleOptionFragment scheduleOptionFragment;
            SummaryFragment summaryFragment;
            BasicDataFragment basicDataFragment;
            ScheduleListFragment scheduleListFragment;
            BestOfCaseFragment bestOfCaseFragment;
            BracketsFragment bracketsFragment;
            StageDetailsFragment stageDetailsFragment;
            TournamentDefineFragment tournamentDefineFragment;
            DirectlyMovingFragment directlyMovingFragment;
            RoundRobinFragment roundRobinFragment;
            SingleEliminationFragment singleEliminationFragment;
            BracketsWebViewFragment bracketsWebViewFragment;
            BasicGameFragment basicGameFragment;
            MapLocationFragment mapLocationFragment;
            LocationProfileFragment locationProfileFragment;
            LocationListFragment locationListFragment;
            StoredLocationListFragment storedLocationListFragment;
            CreateMatchFragment createMatchFragment;

            // Read up front; only the empty-page case uses it to choose which activity to start.
            String entryMode = getDataManager().getScorecardNotes();
            // Each case string must match the stored page name exactly, character for character; a
            // name that differs in any character matches no case and Back is ignored.
            switch (getDataManager().getCurrentPage()) {
                case "Template":
                    try {
                        // Pattern used by most cases: when the container holds another fragment
                        // type, the cast throws ClassCastException, which is printed and Back is
                        // ignored; when the container is empty, the null check skips the call.
                        templateFragment = (TemplateFragment) getSupportFragmentManager().
                                findFragmentById(R.id.create_container);
                        if(templateFragment!=null)
                        templateFragment.routeNext();
                    } catch (ClassCastException e) {
                        e.printStackTrace();
                    }
                    break;
                case "BasicGame":
                    try {
                        basicGameFragment = (BasicGameFragment) getSupportFragmentManager().
                                findFragmentById(R.id.create_container);
                        if(basicGameFragment!=null)
                        basicGameFragment.navigateBack();
                    } catch (ClassCastException e) {
                        e.printStackTrace();
                    }
                    break;
                case "CreateMatch":
                    try {
                        createMatchFragment = (CreateMatchFragment) getSupportFragmentManager().
                                findFragmentById(R.id.create_container);
                        if(createMatchFragment!=null)
                        createMatchFragment.openEventTypes();
                    } catch (ClassCastException e) {
                        e.printStackTrace();
                    }
                    break;
                case "BasicData":
                    try {
                        basicDataFragment = (BasicDataFragment) getSupportFragmentManager().
                                findFragmentById(R.id.create_container);
                        if(basicDataFragment!=null)
                        basicDataFragment.goBack();
                    } catch (ClassCastException e) {
                        e.printStackTrace();
                    }
                    break;
                case "LocationProfile":
                    try {
                        locationProfileFragment = (LocationProfileFragment) getSupportFragmentManager().
                                findFragmentById(R.id.create_container);
                        if(locationProfileFragment!=null)
                        locationProfileFragment.returnToPrevious();
                    } catch (ClassCastException e) {
                        e.printStackTrace();
                    }
                    break;
                case "MapFragment":
                    try {
                        mapLocationFragment = (MapLocationFragment) getSupportFragmentManager().
                                findFragmentById(R.id.create_container);
                        if(mapLocationFragment!=null)
                        mapLocationFragment.goBack();
                    } catch (ClassCastException e) {
                        e.printStackTrace();
                    }
                    break;
                case "BracketsWebView":
                    try {
                        bracketsWebViewFragment = (BracketsWebViewFragment) getSupportFragmentManager().
                                findFragmentById(R.id.create_container);
                        if(bracketsWebViewFragment!=null)
                        bracketsWebViewFragment.goBack();
                    } catch (ClassCastException e) {
                        e.printStackTrace();
                    }
                    break;
                case "SingleElimination":
                    try {
                        singleEliminationFragment = (SingleEliminationFragment) getSupportFragmentManager().
                                findFragmentById(R.id.create_container);
                        if(singleEliminationFragment!=null)
                        singleEliminationFragment.navigateBack();
                    } catch (ClassCastException e) {
                        e.printStackTrace();
                    }
                    break;
                case "RoundRobin":
                    try {
                        roundRobinFragment = (RoundRobinFragment) getSupportFragmentManager().
                                findFragmentById(R.id.create_container);
                        if(roundRobinFragment!=null)
                        roundRobinFragment.goBack();
                    } catch (ClassCastException e) {
                        e.printStackTrace();
                    }
                    break;
                case "Directlymoving":
                    try {
                        directlyMovingFragment = (DirectlyMovingFragment) getSupportFragmentManager().
                                findFragmentById(R.id.create_container);
                        if(directlyMovingFragment!=null)
                        directlyMovingFragment.goBack();
                    } catch (ClassCastException e) {
                        e.printStackTrace();
                    }
                    break;
                case "TournamentDefine":
                    try {
                        tournamentDefineFragment = (TournamentDefineFragment) getSupportFragmentManager().
                                findFragmentById(R.id.create_container);
                        if(tournamentDefineFragment!=null)
                        tournamentDefineFragment.goBack();
                    } catch (ClassCastException e) {
                        e.printStackTrace();
                    }
                    break;
                case "StageDetails":
                    try {
                        stageDetailsFragment = (StageDetailsFragment) getSupportFragmentManager().
                                findFragmentById(R.id.create_container);
                        if(stageDetailsFragment!=null)
                        stageDetailsFragment.openOverview();
                    } catch (ClassCastException e) {
                        e.printStackTrace();
                    }
                    break;
                case "Brackets":
                    try {
                        bracketsFragment = (BracketsFragment) getSupportFragmentManager().
                                findFragmentById(R.id.create_container);
                        if(bracketsFragment!=null)
                        bracketsFragment.goBack();
                    } catch (ClassCastException e) {
                        e.printStackTrace();
                    }
                    break;
                case "BestofCaseMatches":
                    try {
                        bestOfCaseFragment = (BestOfCaseFragment) getSupportFragmentManager().
                                findFragmentById(R.id.create_container);
                        if(bestOfCaseFragment!=null)
                        bestOfCaseFragment.goBack();
                    } catch (ClassCastException e) {
                        e.printStackTrace();
                    }
                    break;
                case "Manage_MatchlistTabs":
                    try {
                        scheduleListFragment = (ScheduleListFragment) getSupportFragmentManager().
                                findFragmentById(R.id.create_container);
                        if(scheduleListFragment!=null)
                        scheduleListFragment.showCreateEventFragment();
                    } catch (ClassCastException e) {
                        e.printStackTrace();
                    }
                    break;
                case "ShowRecentLocations":
                    try {
                        storedLocationListFragment = (StoredLocationListFragment) getSupportFragmentManager().
                                findFragmentById(R.id.create_container);
                        if(storedLocationListFragment!=null)
                        storedLocationListFragment.returnToCreateEvent();
                    } catch (ClassCastException e) {
                        e.printStackTrace();
                    }
                    break;
                case "ShowAddedLocations":
                    try {
                        locationListFragment = (LocationListFragment) getSupportFragmentManager().
                                findFragmentById(R.id.create_container);
                        if(locationListFragment!=null)
                        locationListFragment.returnToCreateEvent();
                    } catch (ClassCastException e) {
                        e.printStackTrace();
                    }
                    break;
                case "SchduleType":
                    try {
                        scheduleOptionFragment = (ScheduleOptionFragment) getSupportFragmentManager().
                                findFragmentById(R.id.create_container);
                        if(scheduleOptionFragment!=null)
                        scheduleOptionFragment.goBack();
                    } catch (ClassCastException e) {
                        e.printStackTrace();
                    }
                    break;
                case "BestOfCaseStage":
                    try {
                        bestOfCaseStageFragment = (BestOfCaseStageFragment) getSupportFragmentManager().
                                findFragmentById(R.id.create_container);
                        if(bestOfCaseStageFragment!=null)
                        bestOfCaseStageFragment.goBack();
                    } catch (ClassCastException e) {
                        e.printStackTrace();
                    }
                    break;
                case "Summery":
                    try {
                        summaryFragment = (SummaryFragment) getSupportFragmentManager().
                                findFragmentById(R.id.create_container);
                        if(summaryFragment!=null)
                        summaryFragment.goBack();
                    } catch (ClassCastException e) {
                        e.printStackTrace();
                    }
                    break;
                // GameKit and EventFee have no catch of their own, so a ClassCastException from
                // their cast is handled by the outer catch at the end of the method.
                case "GameKit":
                    ((GameKitFragment) getSupportFragmentManager().findFragmentById(R.id.create_container)).backToCreateEvent();
                    break;
                case "EventFee":
                    ((EventFeeFragment) getSupportFragmentManager().findFragmentById(R.id.create_container)).goBack();
                    break;
                case "Awards":
                    // Awards calls no fragment method; Back puts a new BasicDataFragment straight
                    // into the container.
                    getSupportFragmentManager().beginTransaction().replace(R.id.create_container, new BasicDataFragment()).commit();
                    break;
                case "":
                    // No page left to go back to: leave to the screen the flow came from
                    switch (entryMode) {
                        case "manage":
                        case "upgrade":
                            // Manage and upgrade sessions go to EventManagement on its manage tab,
                            // passing the event's _id from the basic data as "id".
                            Intent intent = new Intent(CreateEventActivity.this, EventManagement.class);
                            intent.putExtra("where", "org");
                            intent.putExtra("fromwhere", "org");
                            intent.putExtra("tab", "manage");
                            try {
                                // If the basic data has no _id, the exception is printed and the
                                // intent is still started, without an id extra.
                                intent.putExtra("id",
                                        getDataManager().getScorecardBasicData().get("_id").toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            startActivity(intent);
                            finish();
                            break;
                        case "community":
                        case "draft_community":
                            // Community modes go to CommunityActivity with its created_events
                            // fragment.
                            intent = new Intent(CreateEventActivity.this, CommunityActivity.class);
                            intent.putExtra("fragment", "created_events");
                            startActivity(intent);
                            finish();
                            break;
                        default:
                            // Any other mode, including a new event, goes to ProfileActivity with
                            // fragment evelist and where_event create; every exit starts the next
                            // activity before finishing this one.
                            intent = new Intent(CreateEventActivity.this, ProfileActivity.class);
                            intent.putExtra("fragment", "evelist");
                            intent.putExtra("where_event", "create");
                            startActivity(intent);
                            finish();
                    }
                    break;
            }
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }
}
