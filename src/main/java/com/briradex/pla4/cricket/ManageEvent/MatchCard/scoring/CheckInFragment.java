/*
 * Runs the pre-toss check-in screen of a match: both teams' squad sizes and check-in state,
 * ticking players in, lineup order and roles, and moving on to the toss card once all are checked
 * in. onCreateView reads the plan, teams, players and match JSON, wires the buttons and calls
 * loadLineups, which fills lineup1 and lineup2 and counts check-ins for refreshCheckInStatus. The
 * check-in sheet edits a parsed working list; its OK copies it into match, refreshCheckInButtons
 * recounts, and submitCheckIn builds the payload that loadTeamPlayers posts. Role edits from a
 * lineup row rewrite the shared match, players and teams fields.
 */
package com.briradex.pla4.cricket.ManageEvent.MatchCard.scoring;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.ManageEvent.MatchCard.manage.MatchManageFragment;
import com.briradex.pla4.cricket.SpecialUtil.BaseFragment;
import com.briradex.pla4.cricket.SpecialUtil.FormatUtil;
import com.briradex.pla4.cricket.SpecialUtil.RequestManager;
import com.briradex.pla4.cricket.Util.ProfileImageLoader;
import com.briradex.pla4.cricket.Views.BottomSheetDialog;
import com.briradex.pla4.cricket.Views.CircleImageView;
import com.briradex.pla4.cricket.Views.DynamicListviewLineUpCheckin;
import com.briradex.pla4.cricket.Views.DynamicListviewLineUpCheckin2;
import com.briradex.pla4.cricket.Views.ExpandableHeightRecycleview;
import com.briradex.pla4.cricket.network.ApiClient;
import com.briradex.pla4.cricket.data.model.EventData;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment holding the check-in state for one match. It uses inherited helpers for the data
 * manager, request manager, connection tracker, progress dialog and toasts, none of which are
 * declared here. Dialogs, adapters and the deferred request bodies read and write the fields below
 * rather than passing data in arguments, so the order in which dialogs and requests run decides
 * what each one sees.
 */
public class CheckInFragment extends BaseFragment {
    /**
     * List view inside team one's lineup sheet. It is assigned only when showTeamOneLineup
     * inflates that sheet, and refreshTeamOneLineup redraws it after a role is saved from that
     * sheet.
     */
    DynamicListviewLineUpCheckin teamOneLineup;
    /**
     * Team two's lineup list view, assigned by showTeamTwoLineup and redrawn by
     * refreshTeamTwoLineup.
     */
    DynamicListviewLineUpCheckin2 teamTwoLineup;
    /**
     * Holds the most recently opened lineup sheet for either team; the back and OK handlers cancel
     * whatever this field points to when they run.
     */
    private BottomSheetDialog lineupDialog;
    /**
     * The role picker opened from a lineup row; its save and back handlers both cancel it and
     * reset selectedRoles.
     */
    private BottomSheetDialog roleDialog;
    Team2LineupAdapter teamTwoAdapter;
    TextView team1CheckInText;
    TextView team2CheckInText;
    Button team1CheckInButton;
    Button team2CheckInButton;
    View rootView;
    EventData matchData;
    /**
     * Target count for a team's check-in: players_per_team plus substitutes_per_team. A team shows
     * "Check in Done" only when its checked-in count equals this exactly, so with a target of 15,
     * both 14 and 16 read as not done.
     */
    int playersPerTeam;
    /**
     * Holds the ten strings "0" to "9". A minute value found here is one digit long and gets a
     * leading zero, so 5 prints as "05".
     */
    List scoreDigits;
    /**
     * Working copy of the player list shown in the open check-in sheet. The row tap handlers and
     * the select-all box write check_in_status into it, and the sheet's OK copies its JSON text
     * back into the match's lineup.
     */
    scionoftech.json.JsonList selectedPlayers;
    Team1LineupAdapter teamOneAdapter;
    /**
     * Match JSON from the data manager and the central shared state. toss, status, team1num,
     * team2num, time and day are read from it, and lineup1 and lineup2 each hold a team object
     * whose player_list every sheet edits in place.
     */
    JSONObject match;
    RelativeLayout topBar;
    LinearLayout goToScoreView;
    ImageView team1StatusIcon;
    ImageView team2StatusIcon;
    /**
     * Lineup objects last taken from match by computeCheckInCounts or countCheckedIn. Their
     * team_name labels the header and the sheets, and their player_list is what
     * buildCheckInPayload sends.
     */
    JSONObject team1Lineup = new JSONObject();
    JSONObject team2Lineup = new JSONObject();
    /**
     * Player records parsed from the match data. Role saves edit entries here by _id, and the
     * whole array goes out in the payload under "players".
     */
    JSONArray players = new JSONArray();
    JSONArray playerRoster = new JSONArray();
    /**
     * Team objects parsed from the match data. team1Index and team2Index point into this array,
     * and role saves edit the player_list of the team at that index.
     */
    JSONArray teams = new JSONArray();
    /**
     * Both indexes stay -1 until computeCheckInCounts finds a team whose team_num matches team1num
     * or team2num.
     */
    int team1Index = -1;
    int team2Index = -1;
    /**
     * Match settings. players_per_team and substitutes_per_team are read as text and parsed to
     * whole numbers wherever the squad size, the top-list length or the substitute limit is
     * needed.
     */
    JSONObject plan = new JSONObject();
    /**
     * Ids of players whose roles were saved in the role sheet, kept without duplicates.
     * buildCheckInPayload sends a trimmed record for each of them under "new_players".
     */
    scionoftech.json.JsonList selectedPlayerIds = new scionoftech.json.JsonList();
    boolean previousIncomplete = false;
    boolean isScheduled = false;
    /**
     * Checked-in counts per team. computeCheckInCounts adds them up and refreshCheckInStatus
     * compares them with playersPerTeam.
     */
    int team1CheckedIn = 0;
    int team2CheckedIn = 0;
    /**
     * Names the team the open check-in sheet belongs to, "team1" or "team2". refreshCheckInButtons
     * and countCheckedIn branch on it after the sheet closes, and any other value updates neither
     * team.
     */
    String checkInTeam = "";
    RecyclerView.Adapter playerAdapter = null;
    /**
     * Ids whose check-in box was ticked in the current check-in sheet. It is emptied each time a
     * sheet opens, and only these players go into "new_players_checkin".
     */
    scionoftech.json.JsonList checkedInIds = new scionoftech.json.JsonList();
    /**
     * Array that team one's lineup adapter draws from. The adapter constructor points this field
     * at the array it is given, and role saves repoint it at the edited list.
     */
    private JSONArray teamOnePlayers;
    /**
     * Team two's counterpart of teamOnePlayers, set by Team2LineupAdapter and by role saves for
     * team two.
     */
    JSONArray teamTwoPlayers = new JSONArray();
    /**
     * Roles picked in the open role sheet, under the keys "team_role" and "player_role". A missing
     * key means that role is cleared on save, and the save and back buttons both reset this to an
     * empty map.
     */
    HashMap<String, String> selectedRoles = new HashMap<>();


    @Override
    public View onCreateView (LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {
        // Every later view lookup goes through rootView, so it is set before anything else in the
        // fragment runs.
        rootView = inflater.inflate(R.layout.fragment_check_in_card, container, false);
        setElevation(rootView.findViewById(R.id.topbar));
        // Tells the data manager that "CheckInCard" is the fragment now on screen.
        getDataManager().setCurrentFragment("CheckInCard");
        topBar = rootView.findViewById(R.id.layout);
        // Filled once here and only read by the scheduled-time message in the go-to-score handler.
        scoreDigits = new ArrayList<>();
        scoreDigits.add("0");
        scoreDigits.add("1");
        scoreDigits.add("2");
        scoreDigits.add("3");
        scoreDigits.add("4");
        scoreDigits.add("5");
        scoreDigits.add("6");
        scoreDigits.add("7");
        scoreDigits.add("8");
        scoreDigits.add("9");

        // matchData supplies the plan, teams and players as JSON text, while match is the already
        // parsed match object; both come from the data manager.
        matchData = getDataManager().getMatch();
        plan = new JSONObject();
        match = getDataManager().getMatchJson();
        // The settings are parsed on their own, so a failure there still lets the lists be read.
        // The lists are parsed in order and stop at the first failure, so the arrays after it keep
        // their empty defaults.
        try {
            plan = new JSONObject(matchData.getPlan());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            teams = new JSONArray(matchData.getTeams());
            players = new JSONArray(matchData.getPlayers());
            playerRoster = new JSONArray(matchData.getPlayers());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            // The lookups below run inside a try around plan.get, which throws JSONException when
            // a key is absent. In that case the code after the failing call is skipped, including
            // the status views and all three button listeners set in this block.
            TextView t1Players = rootView.findViewById(R.id.t1_players);
            TextView t2Players = rootView.findViewById(R.id.t2_players);
            TextView t1Substitutes = rootView.findViewById(R.id.t1_substitutes);
            TextView t2Substitutes = rootView.findViewById(R.id.t2_substitutes);
            TextView t1TotalPlayers = rootView.findViewById(R.id.t1_total_players);
            TextView t2TotalPlayers = rootView.findViewById(R.id.t2_total_players);
            t1Players.setText(plan.get("players_per_team").toString());
            t2Players.setText(plan.get("players_per_team").toString());
            t1Substitutes.setText(plan.get("substitutes_per_team").toString());
            t2Substitutes.setText(plan.get("substitutes_per_team").toString());
            // Total roster size per team is players plus substitutes, e.g. 11 + 4 = 15.
            // players_per_team must be integer text, and an empty substitutes_per_team counts as
            // 0. A NumberFormatException is not caught by this try.
            playersPerTeam = Integer.parseInt(plan.get("players_per_team").toString()) + (plan.get("substitutes_per_team").toString().equals("") ? 0 : Integer.parseInt(plan.get("substitutes_per_team").toString()));
            t1TotalPlayers.setText(String.valueOf(playersPerTeam));
            t2TotalPlayers.setText(String.valueOf(playersPerTeam));
            // These status views are kept in fields because refreshCheckInStatus and
            // refreshCheckInButtons update them later.
            team1StatusIcon = rootView.findViewById(R.id.status1);
            team2StatusIcon = rootView.findViewById(R.id.status2);
            team1CheckInText = rootView.findViewById(R.id.checkin_text1);
            team2CheckInText = rootView.findViewById(R.id.checkin_text2);
            goToScoreView = rootView.findViewById(R.id.go_to_score);


            team1CheckInButton = rootView.findViewById(R.id.check_in1);
            // Opens team one's check-in sheet only while toss is "not_started". After that the
            // button only shows a toast, so check-ins cannot change once the toss has happened.
            team1CheckInButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        if (match.getString("toss").equals("not_started")) {

                            showCheckInDialog("team1");
                        } else
                            Toast.makeText(getActivity(), "You can't edit as Match has Already Started!", Toast.LENGTH_LONG).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            });

            // Team two's button follows the same toss rule and opens the sheet with "team2".
            team2CheckInButton = rootView.findViewById(R.id.check_in2);
            team2CheckInButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        if (match.getString("toss").equals("not_started")) {
                            showCheckInDialog("team2");
                        } else
                            Toast.makeText(getActivity(), "You can't edit as Match has Already Started!", Toast.LENGTH_LONG).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            });

            // The go-to-score checks run in order: an innings in progress, then unfinished earlier
            // matches, then a scheduled start time. Only when none of them applies does it call
            // proceedToScoring.
            goToScoreView.setOnClickListener(new View.OnClickListener() {
                @SuppressLint("SimpleDateFormat")
                @Override
                public void onClick(View view) {
                    try {
                        // Any status text containing "Innings" stops here with a prompt to resume,
                        // before the other checks are read.
                        if (match.getString("status").contains("Innings")) {
                            showToast("Please resume Innings to continue Scoring");

                        } else {
                            // A team number containing "-" or the previousIncomplete flag blocks
                            // scoring. The role "org" is told to finish the earlier matches, and
                            // every other role is told that the organizer must.
                            if (match.get("team2num").toString().contains("-") || match.get("team1num").toString().contains("-") || previousIncomplete) {
                                switch (getDataManager().getUserRole()) {
                                    case "org":
                                        Toast.makeText(getActivity(), "Previous matches need to be completed before proceeding to this match", Toast.LENGTH_LONG).show();
                                        break;
                                    default:
                                        Toast.makeText(getActivity(), "Previous matches need to be completed by organizer", Toast.LENGTH_LONG).show();
                                        break;
                                }

                            } else {
                                // For a scheduled match this branch only reports when scoring
                                // opens and never proceeds. The time field is read as a
                                // millisecond count before the first "-". For example, 68400000
                                // minus 900000 is 67500000, which gives hrs 18 and min 45 and
                                // prints as "6:45 PM".
                                if (isScheduled) {
                                    SimpleDateFormat formatter = new SimpleDateFormat("EEE MMM dd HH:mm:ss z yyyy", Locale.ENGLISH);
                                    // scoring opens 15 minutes before the match time
                                    long time = Long.parseLong(match.getString("time").split("-")[0]);
                                    time -= 900000;
                                    long hrs = time / 3600000;
                                    long min = (time / 60000) % 60;
                                    String minutes = String.valueOf(min);
                                    String AmPm = "AM";
                                    // Converts the 0 to 23 hour to 12-hour form. Hours 13 to 23
                                    // lose twelve and become PM, 12 stays 12 PM, and 0 becomes 12
                                    // AM, so hrs 0 with min 5 reads "12:05 AM".
                                    if (hrs > 12) {
                                        hrs = hrs - 12;
                                        AmPm = "PM";
                                    } else if (hrs == 12) {
                                        AmPm = "PM";
                                    }
                                    if (hrs == 0) {
                                        hrs = 12;
                                        AmPm = "AM";
                                    }
                                    if (scoreDigits.contains(minutes)) {
                                        minutes = "0" + minutes;
                                    }
                                    String startingTime = String.valueOf(hrs) + ":" + minutes + " " + AmPm;

                                    try {
                                        // The day string is parsed with the Date.toString layout
                                        // and added to the time offset, so the calendar below gets
                                        // a full instant. If parsing fails, the offset alone is
                                        // used.
                                        time += formatter.parse(match.getString("day")).getTime();
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }
                                    Calendar calendar = Calendar.getInstance();
                                    calendar.setTimeInMillis(time);
                                    int year = calendar.get(Calendar.YEAR);
                                    // Calendar.MONTH counts from 0, so one is added to show
                                    // January as 1.
                                    int month = calendar.get(Calendar.MONTH) + 1;
                                    int date = calendar.get(Calendar.DATE);
                                    Toast.makeText(getActivity(), "Scoring will be available at " + String.valueOf(date) + "/" + String.valueOf(month) + "/" + String.valueOf(year) + " " + startingTime, Toast.LENGTH_LONG).show();


                                } else {
                                    // An unscheduled match passes its stored lineups to
                                    // proceedToScoring, which alone decides whether the toss card
                                    // opens.
                                    proceedToScoring(getDataManager().getTeam1Lineup(), getDataManager().getTeam2Lineup());
                                }

                            }

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Opens team one's lineup sheet with the player_list currently in match, so it reflects
        // any check-in or role edits already made.
        LinearLayout t1Lineup = rootView.findViewById(R.id.team1_lineup);
        t1Lineup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    showTeamOneLineup(match.getJSONObject("lineup1").getJSONArray("player_list"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        // Opens team two's lineup sheet the same way, from lineup2's current player_list.
        LinearLayout t2Lineup = rootView.findViewById(R.id.team2_lineup);
        t2Lineup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    showTeamTwoLineup(match.getJSONObject("lineup2").getJSONArray("player_list"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        // Back replaces this screen with the match manage screen through navigateBack.
        FrameLayout backBtn = rootView.findViewById(R.id.back);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                navigateBack();
            }
        });
        // Runs after all listeners are wired. It fills the lineups and counts, then draws the
        // check-in header.
        loadLineups();
        return rootView;
    }

    /**
     * Draws the header from team1CheckedIn and team2CheckedIn: team names and initials from the
     * lineups, an alert or tick icon per team, and the go-to-score link only when both counts
     * equal playersPerTeam. It needs team1Lineup and team2Lineup set by computeCheckInCounts; a
     * missing team_name throws and skips everything after it.
     */
    private void refreshCheckInStatus() {
        try {
            TextView team1Name = rootView.findViewById(R.id.t1_name);
            TextView team2Name = rootView.findViewById(R.id.t2_name);
            TextView team1Icon = rootView.findViewById(R.id.t1_icon);
            TextView team2Icon = rootView.findViewById(R.id.t2_icon);
            // FormatUtil.initials builds the short label shown in each team's badge.
            team1Icon.setText(FormatUtil.initials(team1Lineup.getString("team_name")));
            team2Icon.setText(FormatUtil.initials(team2Lineup.getString("team_name")));
            team1Name.setText(team1Lineup.getString("team_name"));
            team2Name.setText(team2Lineup.getString("team_name"));

            if (team1CheckedIn != playersPerTeam) {

                team1StatusIcon.setImageResource(R.drawable.pla4_icon_alert);
                team1CheckInText.setText("Check in Not Done");


            } else {

                team1CheckInText.setText("Check in Done");
                team1StatusIcon.setImageResource(R.drawable.tick_green);

            }
            if (team2CheckedIn != playersPerTeam) {

                team2CheckInText.setText("Check in Not Done");
                team2StatusIcon.setImageResource(R.drawable.pla4_icon_alert);


            } else {
                team2CheckInText.setText("Check in Done");
                team2StatusIcon.setImageResource(R.drawable.tick_green);

            }
            // With playersPerTeam 15, counts of 15 and 15 show the link, while 15 and 14 hide it.
            if (team1CheckedIn == playersPerTeam && team2CheckedIn == playersPerTeam) {
                goToScoreView.setVisibility(View.VISIBLE);
            } else {
                goToScoreView.setVisibility(View.GONE);
            }

            // When neither team has a single check-in, a dialog explains that both teams must be
            // fully checked in before the toss. Because it is not cancelable, only its button
            // closes it.
            if (team1CheckedIn == 0 && team2CheckedIn == 0) {
                final Dialog dialog = new Dialog(getActivity());
                LayoutInflater inflater = getActivity().getLayoutInflater();
                View dialog_layout = inflater.inflate(R.layout.checkin_dialog, null);
                TextView msgTextView = dialog_layout.findViewById(R.id.mesg);
                msgTextView.setText("Players in Both Teams will have to be fully \"CheckedIn\" to proceed to Toss");
                final TextView btn_ok = (TextView) dialog_layout.findViewById(R.id.yes);
                btn_ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.cancel();
                    }
                });
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(dialog_layout);
                // The window attributes are copied first so that only width, height and gravity
                // change: full width, content height and centred.
                WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
                layoutParams.copyFrom(dialog.getWindow().getAttributes());
                layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                layoutParams.gravity = Gravity.CENTER;
                dialog.getWindow().setAttributes(layoutParams);
                dialog.setCancelable(false);
                dialog.show();

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Shows the progress dialog, then hands the request manager a deferred observable that runs
     * computeCheckInCounts only when subscribed. The emitted object is empty; what matters is the
     * effect on match, team1Lineup, team2Lineup and the counters, which onSuccess then reads. Both
     * callbacks hide the progress dialog.
     */
    public void loadLineups() {
        showProgressDialog();
        getRequestManager().subscribeJson(new RequestManager.JsonCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    // Both player lists and the filled match JSON are stored in the data manager
                    // before drawing, so the lineup sheets and proceedToScoring read the same
                    // lists.
                    getDataManager().setTeam1Lineup(match.getJSONObject("lineup1").getJSONArray("player_list"));
                    getDataManager().setTeam2Lineup(match.getJSONObject("lineup2").getJSONArray("player_list"));
                    getDataManager().saveMatchJson(match);
                    refreshCheckInStatus();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                hideProgressDialog();
            }

            @Override
            public void onError(String error) {
                showGenericError();
                hideProgressDialog();
            }

            @SuppressLint("CheckResult")
            @Override
            public Observable<JSONObject> getObservable() {
                return Observable.defer((Callable<ObservableSource<? extends JSONObject>>) () -> Observable.just(computeCheckInCounts()));
            }
        });
    }
    /**
     * Makes sure lineup1 and lineup2 in match hold team objects, finds their positions in teams,
     * and counts "Checked In" entries per team. If either lineup has an empty event_id, both are
     * looked up again in teams; otherwise the existing lineups are kept and only the indexes are
     * found. A JSONException stops the rest and leaves what was done so far.
     */
    private JSONObject computeCheckInCounts() {
        int size;
        try {
            if (match.getJSONObject("lineup1").getString("event_id").equals("") || match.getJSONObject("lineup2").getString("event_id").equals("")) {
                size = teams.length();
                for (int i = 0; i < size; i++) {
                    // Teams are matched by team_num text. For example, teams [{team_num 1},
                    // {team_num 2}] with team1num 2 puts teams[1] in lineup1 and sets team1Index
                    // to 1. Because of the else-if, a team that matches team1num is never also
                    // tested against team2num.
                    if (teams.getJSONObject(i).get("team_num").toString().equals(match.get("team1num").toString())) {
                        match.put("lineup1", teams.getJSONObject(i));
                        team1Index = i;
                    } else if (teams.getJSONObject(i).get("team_num").toString().equals(match.get("team2num").toString())) {
                        match.put("lineup2", teams.getJSONObject(i));
                        team2Index = i;
                    }
                }
            } else {
                size = teams.length();
                for (int i = 0; i < size; i++) {
                    if (teams.getJSONObject(i).get("team_num").toString().equals(match.get("team1num").toString())) {
                        team1Index = i;
                    } else if (teams.getJSONObject(i).get("team_num").toString().equals(match.get("team2num").toString())) {
                        team2Index = i;
                    }
                }
            }
            team1Lineup = match.getJSONObject("lineup1");
            team2Lineup = match.getJSONObject("lineup2");
            int length = team1Lineup.getJSONArray("player_list").length();
            int length2 = team2Lineup.getJSONArray("player_list").length();
            // The counts add onto the fields, which start at zero. A player whose check_in_status
            // is anything but "Checked In", such as "Waiting", is not counted.
            for (int j = 0; j < length; j++) {
                if (team1Lineup.getJSONArray("player_list").getJSONObject(j).get("check_in_status").toString().equals("Checked In")) {
                    team1CheckedIn++;
                }

            }
            for (int k = 0; k < length2; k++) {
                if (team2Lineup.getJSONArray("player_list").getJSONObject(k).get("check_in_status").toString().equals("Checked In")) {
                    team2CheckedIn++;
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The returned object carries nothing; the results live in the fields set above.
        return new JSONObject();
    }

    public void navigateBack() {
        // Swaps the match container to a new MatchManageFragment without saving anything first.
        getFragmentManager().beginTransaction().replace(R.id.match_container, new MatchManageFragment()).commit();
    }

    /**
     * Opens the check-in sheet for "team1" or "team2". It records the team in checkInTeam, clears
     * checkedInIds, and parses the team's player_list from its JSON text into selectedPlayers.
     * Ticking rows therefore changes only that working list until OK writes it back, and back
     * discards the ticks.
     */
    public void showCheckInDialog(final String team) {
        checkInTeam = team;
        checkedInIds = new scionoftech.json.JsonList();
        final BottomSheetDialog scoreDialog = new BottomSheetDialog(getActivity(), R.style.Material_App_BottomSheetDialog);
        final View scoreView = LayoutInflater.from(getActivity()).inflate(R.layout.select_players_checkin, null);
        TextView title = scoreView.findViewById(R.id.title);
        setElevation(scoreView.findViewById(R.id.topbar));
        title.setText("Check in players");
        ExpandableHeightRecycleview selectPlayers = (ExpandableHeightRecycleview) scoreView.findViewById(R.id.select_players);
        selectPlayers.setLayoutManager(new LinearLayoutManager(getActivity()));

        TextView text = scoreView.findViewById(R.id.txt);
        FrameLayout okPlayers = (FrameLayout) scoreView.findViewById(R.id.ok);
        selectedPlayers = new scionoftech.json.JsonList();
        CheckBox selectAll = scoreView.findViewById(R.id.select_all);
        try {
            if (team.equals("team1")) {
                selectedPlayers = scionoftech.json.JsonParser.parse(match.getJSONObject("lineup1").getJSONArray("player_list").toString());
                playerAdapter = new CheckInAdapter(selectedPlayers);

                // A team with no players shows a notice and hides both OK and select-all, so
                // nothing can be written back for it.
                if (match.getJSONObject("lineup1").getJSONArray("player_list").length() == 0) {
                    text.setVisibility(View.VISIBLE);
                    text.setText("Players are not assigned to this Team yet");
                    okPlayers.setVisibility(View.GONE);
                    selectAll.setVisibility(View.GONE);
                } else {
                    text.setVisibility(View.GONE);
                }


            } else {
                selectedPlayers = scionoftech.json.JsonParser.parse(match.getJSONObject("lineup2").getJSONArray("player_list").toString());
                playerAdapter = new Team2CheckInAdapter(selectedPlayers);
                if (match.getJSONObject("lineup2").getJSONArray("player_list").length() == 0) {
                    text.setVisibility(View.VISIBLE);
                    text.setText("Players are not assigned to this Team yet");
                    okPlayers.setVisibility(View.GONE);
                    selectAll.setVisibility(View.GONE);

                } else {
                    text.setVisibility(View.GONE);
                }
            }

            selectPlayers.setAdapter(playerAdapter);
            selectPlayers.setExpanded(true);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // OK replaces the team's player_list in match with a fresh array parsed from
        // selectedPlayers. refreshCheckInButtons then recounts that team and goes on to submit the
        // check-in, and the sheet closes after both calls are made.
        okPlayers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (team.equals("team1")) {
                        match.getJSONObject("lineup1").put("player_list", new JSONArray(selectedPlayers.toString()));
                    } else {
                        match.getJSONObject("lineup2").put("player_list", new JSONArray(selectedPlayers.toString()));
                    }
                    refreshCheckInButtons();
                    scoreDialog.cancel();
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        });

        // Select-all rewrites every row's status in the working list, "Checked In" when ticked and
        // "Waiting" when cleared, and rebuilds checkedInIds from scratch. Ids are read from
        // match's player_list at the same index, which lines up because selectedPlayers was parsed
        // from that list in the same order.
        selectAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                try {
                    int length = selectedPlayers.size();
                    checkedInIds = new scionoftech.json.JsonList();
                    if (b) {
                        for (int i = 0; i < length; i++) {
                            if (team.equals("team1")) {
                                selectedPlayers.getDocument(i).put("check_in_status", "Checked In");
                                if (!checkedInIds.contains(match.getJSONObject("lineup1").getJSONArray("player_list").getJSONObject(i).getString("_id")))
                                    checkedInIds.add(match.getJSONObject("lineup1").getJSONArray("player_list").getJSONObject(i).getString("_id"));
                            } else {
                                selectedPlayers.getDocument(i).put("check_in_status", "Checked In");
                                if (!checkedInIds.contains(match.getJSONObject("lineup2").getJSONArray("player_list").getJSONObject(i).getString("_id")))
                                    checkedInIds.add(match.getJSONObject("lineup2").getJSONArray("player_list").getJSONObject(i).getString("_id"));
                            }

                        }
                        if (team.equals("team1")) {
                            playerAdapter = new CheckInAdapter(selectedPlayers);

                        } else {
                            playerAdapter = new Team2CheckInAdapter(selectedPlayers);


                        }

                    } else {
                        // checkedInIds was emptied just above, so clearing all leaves it empty
                        // whatever the rows held before.
                        for (int j = 0; j < length; j++) {
                            if (team.equals("team1")) {
                                selectedPlayers.getDocument(j).put("check_in_status", "Waiting");
                                if (checkedInIds.indexOf(match.getJSONObject("lineup1").getJSONArray("player_list").getJSONObject(j).getString("_id")) >= 0)
                                    checkedInIds.remove(checkedInIds.indexOf((match.getJSONObject("lineup1").getJSONArray("player_list").getJSONObject(j).getString("_id"))));
                            } else {
                                selectedPlayers.getDocument(j).put("check_in_status", "Waiting");
                                if (checkedInIds.indexOf(match.getJSONObject("lineup2").getJSONArray("player_list").getJSONObject(j).getString("_id")) >= 0)
                                    checkedInIds.remove(checkedInIds.indexOf(match.getJSONObject("lineup2").getJSONArray("player_list").getJSONObject(j).getString("_id")));
                            }
                        }
                        if (team.equals("team1")) {
                            playerAdapter = new CheckInAdapter(selectedPlayers);
                        } else {
                            playerAdapter = new Team2CheckInAdapter(selectedPlayers);


                        }

                    }
                    // A new adapter is set so every row rebinds and shows the new box state.
                    selectPlayers.setAdapter(playerAdapter);
                    selectPlayers.setExpanded(true);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });

        // Closes without copying selectedPlayers back, so ticks made in this sheet never reach
        // match.
        FrameLayout back_frame = scoreView.findViewById(R.id.back);
        back_frame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                scoreDialog.cancel();
            }
        });
        // The check-in sheet fills the screen height.
        scoreDialog.heightParam(ViewGroup.LayoutParams.MATCH_PARENT);
        scoreDialog.setCancelable(false);
        scoreDialog.contentView(scoreView).show();
    }

    /**
     * Checks both lineups in a deferred observable and moves to the toss card only when every
     * player in both is "Checked In". Otherwise the message depends on the role: "org" is asked to
     * check everyone in, and other roles are told the organizer has not done so yet. The progress
     * dialog is hidden after either outcome.
     */
    private void proceedToScoring(final JSONArray lineup1, final JSONArray lineup2) {
        showProgressDialog();
        getRequestManager().subscribeJson(new RequestManager.JsonCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    if (response.getBoolean("result")) {
                        getFragmentManager().beginTransaction().replace(R.id.match_container, new TossCardFragment()).commit();
                    } else {
                        switch (getDataManager().getUserRole()) {
                            case "org":
                                showToast("Please check-in all the players to score");
                                break;
                            default:
                                Toast.makeText(getActivity(), "Players are not yet checked-in by organizer", Toast.LENGTH_LONG).show();
                                break;
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                hideProgressDialog();
            }

            @Override
            public void onError(String error) {
                showGenericError();
                hideProgressDialog();
            }

            @SuppressLint("CheckResult")
            @Override
            public Observable<JSONObject> getObservable() {
                return Observable.defer((Callable<ObservableSource<? extends JSONObject>>) () -> Observable.just(areAllCheckedIn(lineup1, lineup2)));
            }
        });
    }

    /**
     * Returns {"result": true} only when both lineups are non-empty and every entry in each has
     * check_in_status "Checked In". For example, 11 and 11 players with one "Waiting" give 21
     * against 22, which is false. An entry without check_in_status throws before the flag is set,
     * which leaves false.
     */
    private JSONObject areAllCheckedIn(JSONArray lineup1, JSONArray lineup2) {
        boolean allChecked = false;
        try {
            int length = lineup1.length();
            int length2 = lineup2.length();
            // An empty lineup on either side always gives false, even when the other side is fully
            // checked in.
            if (length != 0 && length2 != 0) {
                int status = 0;
                for (int i = 0; i < length; i++) {
                    if (lineup1.getJSONObject(i).getString("check_in_status").equals("Checked In"))
                        status += 1;
                }
                for (int j = 0; j < length2; j++) {
                    if (lineup2.getJSONObject(j).getString("check_in_status").equals("Checked In"))
                        status += 1;
                }
                if (status == length + length2) {
                    allChecked = true;
                } else {
                    allChecked = false;
                }


            } else {
                allChecked = false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONObject response = new JSONObject();
        try {
            response.put("result", allChecked);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return response;
    }

    /**
     * Recounts the team in checkInTeam through countCheckedIn, whose "result" key is read here,
     * and updates only that team's icon, text and button background. The go-to-score link is
     * decided from both text labels, so the other team keeps its earlier label. It then calls
     * submitCheckIn, which hides the progress dialog when the post finishes.
     */
    private void refreshCheckInButtons() {
        showProgressDialog();
        getRequestManager().subscribeJson(new RequestManager.JsonCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                try {

                    if (checkInTeam.equals("team1")) {
                        // With playersPerTeam 15, a result of 15 turns the button green with
                        // "Check in Done", and any other count sets the alert state.
                        if (response.getInt("result") != playersPerTeam) {
                            team1StatusIcon.setImageResource(R.drawable.pla4_icon_alert);
                            team1CheckInText.setText("Check in Not Done");
                            team1CheckInButton.setBackgroundResource(R.drawable.manage_button);


                        } else {
                            team1CheckInText.setText("Check in Done");
                            team1StatusIcon.setImageResource(R.drawable.tick_green);
                            team1CheckInButton.setBackgroundResource(R.drawable.green_button);

                        }
                    } else if (checkInTeam.equals("team2")) {
                        if (response.getInt("result") != playersPerTeam) {
                            team2CheckInText.setText("Check in Not Done");
                            team2StatusIcon.setImageResource(R.drawable.pla4_icon_alert);
                            team2CheckInButton.setBackgroundResource(R.drawable.manage_button);


                        } else {
                            team2CheckInText.setText("Check in Done");
                            team2StatusIcon.setImageResource(R.drawable.tick_green);
                            team2CheckInButton.setBackgroundResource(R.drawable.green_button);

                        }
                    }
                    // The labels act as the state here: both must read exactly "Check in Done" for
                    // the link to show.
                    if (team1CheckInText.getText().toString().equals("Check in Done") && team2CheckInText.getText().toString().equals("Check in Done")) {
                        goToScoreView.setVisibility(View.VISIBLE);
                    } else {
                        goToScoreView.setVisibility(View.GONE);
                    }
                    submitCheckIn();


                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(String error) {
                showGenericError();
                hideProgressDialog();
            }

            @SuppressLint("CheckResult")
            @Override
            public Observable<JSONObject> getObservable() {
                return Observable.defer((Callable<ObservableSource<? extends JSONObject>>) () -> Observable.just(countCheckedIn()));
            }
        });
    }

    /**
     * Counts "Checked In" entries in the player_list of the team named by checkInTeam. It first
     * re-reads that lineup from match into team1Lineup or team2Lineup, so buildCheckInPayload
     * later sees the list that OK just wrote. It returns {"result": count}, and any other
     * checkInTeam gives 0.
     */
    private JSONObject countCheckedIn() {
        int result = 0;
        if (checkInTeam.equals("team1")) {
            try {
                team1Lineup = match.getJSONObject("lineup1");
                int length = team1Lineup.getJSONArray("player_list").length();
                for (int j = 0; j < length; j++) {
                    if (team1Lineup.getJSONArray("player_list").getJSONObject(j).get("check_in_status").toString().equals("Checked In")) {
                        result++;
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else if (checkInTeam.equals("team2")) {
            try {
                team2Lineup = match.getJSONObject("lineup2");
                int length = team2Lineup.getJSONArray("player_list").length();
                for (int k = 0; k < length; k++) {
                    if (team2Lineup.getJSONArray("player_list").getJSONObject(k).get("check_in_status").toString().equals("Checked In")) {
                        result++;
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        JSONObject response = new JSONObject();
        try {
            response.put("result", result);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return response;

    }

    /**
     * Builds the check-in payload inside a deferred observable and passes the object onSuccess
     * receives to loadTeamPlayers, which posts it and hides the progress dialog. On error the
     * dialog is hidden here instead. Callers show the progress dialog before calling this.
     */
    private void submitCheckIn() {
        getRequestManager().subscribeJson(new RequestManager.JsonCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                loadTeamPlayers(response);
            }

            @Override
            public void onError(String error) {
                showGenericError();
                hideProgressDialog();
            }

            @SuppressLint("CheckResult")
            @Override
            public Observable<JSONObject> getObservable() {
                return Observable.defer((Callable<ObservableSource<? extends JSONObject>>) () -> Observable.just(buildCheckInPayload()));
            }
        });
    }

    /**
     * Builds the body of the "seedteamsplayers_single" post from the current lineups. Each player
     * is rebuilt with only id, name, photo, status and roles plus zeroed fielding, batting and
     * bowling figures, and these rebuilt lists replace player_list in match. The payload then
     * holds players, teams, match, new_players, new_players_checkin and what "checkin".
     */
    private JSONObject buildCheckInPayload() {
        JSONObject checkInPayload = new JSONObject();
        JSONArray team1Players = new JSONArray();
        JSONArray team2Players = new JSONArray();
        try {
            // The lists come from team1Lineup and team2Lineup, so countCheckedIn or
            // computeCheckInCounts must have set those from match first.
            team1Players = team1Lineup.getJSONArray("player_list");
            team2Players = team2Lineup.getJSONArray("player_list");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONArray cleanTeam1 = new JSONArray();
        JSONArray cleanTeam2 = new JSONArray();
        JSONObject currPlayer = new JSONObject();
        int length = team1Players.length();
        int length2 = team2Players.length();
        JSONObject oneInn = new JSONObject();
        JSONObject twoInn = new JSONObject();


        try {
            // A player missing any of profile_pic, check_in_status, team_role, player_role, _id or
            // name throws here. The outer catch then skips everything after it, so match keeps its
            // old lists and the payload stays empty.
            for (int i = 0; i < length; i++) {
                JSONObject cleanPlayer = new JSONObject();
                cleanPlayer.put("profile_pic", team1Players.getJSONObject(i).getString("profile_pic"));
                cleanPlayer.put("check_in_status", team1Players.getJSONObject(i).getString("check_in_status"));
                cleanPlayer.put("team_role", team1Players.getJSONObject(i).getString("team_role"));
                cleanPlayer.put("player_role", team1Players.getJSONObject(i).getString("player_role"));
                cleanPlayer.put("catches", 0);
                cleanPlayer.put("runouts", 0);
                cleanPlayer.put("stumps", 0);
                cleanPlayer.put("_id", team1Players.getJSONObject(i).getString("_id"));
                cleanPlayer.put("name", team1Players.getJSONObject(i).getString("name"));
                // p_batting starts with out "no", innings "no", zero balls, runs, fours and sixes,
                // an empty scoreboard and an empty wagon_wheel array. p_bowling adds overs,
                // wickets, maidens, wides, no-balls, byes and leg byes, all zero.
                oneInn = new JSONObject();
                oneInn.put("out", "no");
                oneInn.put("no_of_balls", 0);
                oneInn.put("innings", "no");
                oneInn.put("no_of_runs", 0);
                oneInn.put("no_of_4s", 0);
                oneInn.put("scoreboard", "");
                oneInn.put("no_of_6s", 0);
                oneInn.put("wagon_wheel", new JSONArray());
                cleanPlayer.put("p_batting", oneInn);
                twoInn = new JSONObject();
                twoInn.put("legbyes", 0);
                twoInn.put("wides", 0);
                twoInn.put("maiden", 0);
                twoInn.put("no_of_overs", 0);
                twoInn.put("no_of_balls", 0);
                twoInn.put("innings", "no");
                twoInn.put("byes", 0);
                twoInn.put("scoreboard", "");
                twoInn.put("wagon_wheel", new JSONArray());
                twoInn.put("no_of_runs", 0);
                twoInn.put("no_of_wickets", 0);
                twoInn.put("noballs", 0);
                cleanPlayer.put("p_bowling", twoInn);
                cleanTeam1.put(cleanPlayer);

            }
            // Team two gets the same fields. Only the insertion order differs, which JSON objects
            // do not depend on.
            for (int i = 0; i < length2; i++) {
                JSONObject cleanPlayer = new JSONObject();
                cleanPlayer.put("catches", 0);
                cleanPlayer.put("stumps", 0);
                cleanPlayer.put("profile_pic", team2Players.getJSONObject(i).getString("profile_pic"));
                cleanPlayer.put("check_in_status", team2Players.getJSONObject(i).getString("check_in_status"));
                cleanPlayer.put("team_role", team2Players.getJSONObject(i).getString("team_role"));
                cleanPlayer.put("player_role", team2Players.getJSONObject(i).getString("player_role"));
                cleanPlayer.put("_id", team2Players.getJSONObject(i).getString("_id"));
                cleanPlayer.put("name", team2Players.getJSONObject(i).getString("name"));
                cleanPlayer.put("runouts", 0);
                oneInn = new JSONObject();
                oneInn.put("legbyes", 0);
                oneInn.put("wides", 0);
                oneInn.put("no_of_balls", 0);
                oneInn.put("innings", "no");
                oneInn.put("byes", 0);
                oneInn.put("no_of_runs", 0);
                oneInn.put("no_of_wickets", 0);
                oneInn.put("scoreboard", "");
                oneInn.put("no_of_overs", 0);
                oneInn.put("wagon_wheel", new JSONArray());
                oneInn.put("noballs", 0);
                oneInn.put("maiden", 0);
                cleanPlayer.put("p_bowling", oneInn);
                twoInn = new JSONObject();
                twoInn.put("out", "no");
                twoInn.put("no_of_balls", 0);
                twoInn.put("innings", "no");
                twoInn.put("no_of_runs", 0);
                twoInn.put("no_of_4s", 0);
                twoInn.put("scoreboard", "");
                twoInn.put("wagon_wheel", new JSONArray());
                twoInn.put("no_of_6s", 0);
                cleanPlayer.put("p_batting", twoInn);
                cleanTeam2.put(cleanPlayer);

            }


            // The rebuilt lists go into match before the payload is assembled, so the match sent
            // below already has zeroed figures.
            match.getJSONObject("lineup1").put("player_list", cleanTeam1);
            match.getJSONObject("lineup2").put("player_list", cleanTeam2);
            try {
                int playersSize = players.length();
                JSONArray new_players = new JSONArray();
                JSONArray new_players_checkin = new JSONArray();
                JSONObject newPlayer = new JSONObject();
                // new_players holds only players whose roles were saved in the role sheet. Each
                // entry has player_role, team_role, team_name and _id taken from the players
                // array.
                for (int i = 0; i < playersSize; i++) {
                    if (selectedPlayerIds.contains(players.getJSONObject(i).getString("_id"))) {
                        newPlayer = new JSONObject();
                        newPlayer.put("player_role", players.getJSONObject(i).getString("player_role"));
                        newPlayer.put("team_role", players.getJSONObject(i).getString("team_role"));
                        newPlayer.put("team_name", players.getJSONObject(i).getString("team_name"));
                        newPlayer.put("_id", players.getJSONObject(i).getString("_id"));
                        new_players.put(newPlayer);
                    }


                }
                int team1Checkin = team1Players.length();
                newPlayer = new JSONObject();
                // new_players_checkin lists players from both teams whose box was ticked in the
                // current sheet, with their status as it stands in the lineup and the lineup's
                // team_name. For example, ticking p3 in team one adds {check_in_status "Checked
                // In", team_name of team one, _id p3}.
                for (int i = 0; i < team1Checkin; i++) {
                    if (checkedInIds.contains(team1Players.getJSONObject(i).getString("_id"))) {
                        newPlayer = new JSONObject();
                        newPlayer.put("check_in_status", team1Players.getJSONObject(i).getString("check_in_status"));
                        newPlayer.put("team_name", team1Lineup.getString("team_name"));
                        newPlayer.put("_id", team1Players.getJSONObject(i).getString("_id"));
                        new_players_checkin.put(newPlayer);
                    }

                }
                int team2Checkin = team2Players.length();
                newPlayer = new JSONObject();
                for (int i = 0; i < team2Checkin; i++) {
                    if (checkedInIds.contains(team2Players.getJSONObject(i).getString("_id"))) {
                        newPlayer = new JSONObject();
                        newPlayer.put("check_in_status", team2Players.getJSONObject(i).getString("check_in_status"));
                        newPlayer.put("team_name", team2Lineup.getString("team_name"));
                        newPlayer.put("_id", team2Players.getJSONObject(i).getString("_id"));
                        new_players_checkin.put(newPlayer);
                    }

                }


                // A failure while collecting new_players or new_players_checkin stops before these
                // puts. The payload is then empty, even though match already has the rebuilt
                // lists.
                checkInPayload.put("players", players);
                checkInPayload.put("teams", teams);
                checkInPayload.put("match", match);
                checkInPayload.put("new_players", new_players);
                checkInPayload.put("new_players_checkin", new_players_checkin);
                checkInPayload.put("what", "checkin");
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return checkInPayload;
    }

    /**
     * Redraws team one's lineup sheet after a role save. The list view gets the edited list and
     * the current adapter, which now reads the same list through teamOnePlayers.
     */
    private void refreshTeamOneLineup(JSONArray lineup) {
        teamOneLineup.setLineup(lineup, "team1");
        teamOneLineup.setAdapter(teamOneAdapter);

    }

    /**
     * Redraws team two's lineup sheet the same way after a role save for team two.
     */
    private void refreshTeamTwoLineup(JSONArray lineup) {
        teamTwoLineup.setLineup(lineup, "team2");
        teamTwoLineup.setAdapter(teamTwoAdapter);

    }

    /**
     * Opens team one's lineup sheet. The list and a new adapter are set on the list view, and the
     * list is stored in the data manager, which the OK button reads back later. Before the toss,
     * rows use single choice and OK is shown. After the toss, choice and long-click are turned off
     * and the match label and OK are hidden, so the sheet is view-only.
     */
    public void showTeamOneLineup(final JSONArray lineup) {
        lineupDialog = new BottomSheetDialog(getActivity(), R.style.Material_App_BottomSheetDialog);
        final View lineupView = LayoutInflater.from(getActivity()).inflate(R.layout.lineup_layout, null);
        TextView title = lineupView.findViewById(R.id.title);
        setElevation(lineupView.findViewById(R.id.topbar));
        TextView whichmatch = lineupView.findViewById(R.id.whichmatch);
        teamOneLineup = lineupView.findViewById(R.id.teamview);
        try {
            title.setText("Line Up of " + team1Lineup.getString("team_name"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        teamOneAdapter = new Team1LineupAdapter(getActivity(), lineup);
        // Role saves and OK read the data manager's copy, so it is set before the sheet opens.
        getDataManager().setTeam1Lineup(lineup);
        try {
            if (match.getString("toss").equals("not_started")) {
                teamOneLineup.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);

            } else {
                whichmatch.setVisibility(View.GONE);
                teamOneLineup.setChoiceMode(AbsListView.CHOICE_MODE_NONE);
                teamOneLineup.setOnItemLongClickListener(null);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        teamOneLineup.setLineup(lineup, "team1");
        teamOneLineup.setAdapter(teamOneAdapter);
        FrameLayout back_frame = (FrameLayout) lineupView.findViewById(R.id.back);
        back_frame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                lineupDialog.cancel();
            }
        });
        FrameLayout okButton = (FrameLayout) lineupView.findViewById(R.id.ok);
        try {
            if (!match.getString("toss").equals("not_started")) {
                okButton.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        TextView text = lineupView.findViewById(R.id.txt);
        // An empty team shows a notice and hides OK, even before the toss.
        if (lineup.length() == 0) {
            text.setText("Players are not assigned to this Team yet");
            text.setVisibility(View.VISIBLE);
            okButton.setVisibility(View.GONE);
        } else {
            text.setVisibility(View.GONE);
        }
        // OK refuses a lineup with a substitute inside the top players_per_team rows and shows an
        // alert whose two buttons both just close it. Otherwise the data manager's list becomes
        // lineup1's player_list, the progress dialog is shown, submitCheckIn sends the list, and
        // the sheet closes.
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (hasSubstitutes(getDataManager().getTeam1Lineup())) {
                    final Dialog dialog = new Dialog(getActivity());
                    LayoutInflater inflater = getActivity().getLayoutInflater();
                    View dialog_layout = inflater.inflate(R.layout.cusom_dialog, null);
                    TextView dialog_title = (TextView) dialog_layout.findViewById(R.id.title);
                    TextView msg_text = (TextView) dialog_layout.findViewById(R.id.dialog_msg);
                    TextView btn_no = (TextView) dialog_layout.findViewById(R.id.cancel);
                    final TextView btn_yes = (TextView) dialog_layout.findViewById(R.id.yes);
                    dialog_title.setText("Alert");
                    msg_text.setText("You have substitutes in the top list.please re-assign a role to those players OR change position of those players");
                    btn_yes.setText("OK");
                    btn_no.setText("cancel");
                    btn_yes.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.cancel();
                        }
                    });
                    btn_no.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.cancel();
                        }
                    });
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(dialog_layout);
                    WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
                    layoutParams.copyFrom(dialog.getWindow().getAttributes());
                    layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                    layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    layoutParams.gravity = Gravity.CENTER;
                    dialog.getWindow().setAttributes(layoutParams);
                    dialog.setCancelable(false);
                    dialog.show();
                } else {
                    try {
                        // team1Lineup goes into match as lineup1, so buildCheckInPayload, which
                        // reads team1Lineup, and the match it sends both hold this list.
                        team1Lineup.put("player_list", getDataManager().getTeam1Lineup());
                        match.put("lineup1", team1Lineup);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    showProgressDialog();
                    submitCheckIn();
                    lineupDialog.cancel();
                }


            }
        });
        lineupDialog.heightParam(ViewGroup.LayoutParams.MATCH_PARENT);
        lineupDialog.setCancelable(false);
        lineupDialog.contentView(lineupView).show();
    }

    /**
     * Team two's version of the lineup sheet. Here the adapter is set before the choice mode,
     * setLineup runs only before the toss, and the sheet is shown before its OK button is
     * configured. The toss, empty-team and substitute rules match team one's.
     */
    public void showTeamTwoLineup(final JSONArray lineup) {
        lineupDialog = new BottomSheetDialog(getActivity(), R.style.Material_App_BottomSheetDialog);
        final View lineupView = LayoutInflater.from(getActivity()).inflate(R.layout.lineup2, null);
        teamTwoLineup = lineupView.findViewById(R.id.teamview);
        setElevation(lineupView.findViewById(R.id.topbar));
        TextView title = lineupView.findViewById(R.id.title);
        teamTwoAdapter = new Team2LineupAdapter(getActivity(), lineup);
        getDataManager().setTeam2Lineup(lineup);
        TextView whichmatch = lineupView.findViewById(R.id.whichmatch);
        teamTwoLineup.setAdapter(teamTwoAdapter);

        try {
            title.setText("Line Up of " + team2Lineup.getString("team_name"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            if (match.getString("toss").equals("not_started")) {
                teamTwoLineup.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
                teamTwoLineup.setLineup(lineup, "team2");

            } else {
                whichmatch.setVisibility(View.GONE);
                teamTwoLineup.setChoiceMode(AbsListView.CHOICE_MODE_NONE);
                teamTwoLineup.setOnItemLongClickListener(null);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        FrameLayout back_frame = (FrameLayout) lineupView.findViewById(R.id.back);
        back_frame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                lineupDialog.cancel();
            }
        });
        lineupDialog.heightParam(ViewGroup.LayoutParams.MATCH_PARENT);
        lineupDialog.setCancelable(false);
        lineupDialog.contentView(lineupView).show();
        FrameLayout okButton = (FrameLayout) lineupView.findViewById(R.id.ok);
        try {
            if (!match.getString("toss").equals("not_started")) {
                okButton.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        TextView text = lineupView.findViewById(R.id.txt);
        if (lineup.length() == 0) {
            text.setText("Players are not assigned to this Team yet");
            text.setVisibility(View.VISIBLE);
            okButton.setVisibility(View.GONE);
        } else {
            text.setVisibility(View.GONE);
        }
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (hasSubstitutes(getDataManager().getTeam2Lineup())) {
                    final Dialog dialog = new Dialog(getActivity());
                    LayoutInflater inflater = getActivity().getLayoutInflater();
                    View dialog_layout = inflater.inflate(R.layout.cusom_dialog, null);
                    TextView dialog_title = (TextView) dialog_layout.findViewById(R.id.title);
                    TextView msg_text = (TextView) dialog_layout.findViewById(R.id.dialog_msg);
                    TextView btn_no = (TextView) dialog_layout.findViewById(R.id.cancel);
                    final TextView btn_yes = (TextView) dialog_layout.findViewById(R.id.yes);
                    dialog_title.setText("Alert");
                    msg_text.setText("You have substitutes in the top list.please re-assign a role to those players OR change position of those players");
                    btn_yes.setText("OK");
                    btn_no.setText("cancel");
                    btn_yes.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.cancel();
                        }
                    });
                    btn_no.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.cancel();
                        }
                    });
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(dialog_layout);
                    WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
                    layoutParams.copyFrom(dialog.getWindow().getAttributes());
                    layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                    layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    layoutParams.gravity = Gravity.CENTER;
                    dialog.getWindow().setAttributes(layoutParams);
                    dialog.setCancelable(false);
                    dialog.show();
                } else {
                    try {
                        // Same step for team two: the data manager's list becomes lineup2 and is
                        // sent through submitCheckIn.
                        team2Lineup.put("player_list", getDataManager().getTeam2Lineup());
                        match.put("lineup2", team2Lineup);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    showProgressDialog();
                    submitCheckIn();
                    lineupDialog.cancel();
                }


            }
        });
    }

    /**
     * Reports whether any of the first players_per_team entries has team_role "substitute". With
     * players_per_team 11, a substitute at index 4 returns true, while one at index 12 is outside
     * the range checked and returns false.
     */
    private boolean hasSubstitutes(JSONArray lineup) {
        boolean hasSubstitutes = false;
        try {
            int top_list = Integer.parseInt(plan.get("players_per_team").toString());
            for (int i = 0; i < top_list; i++) {
                if (lineup.getJSONObject(i).getString("team_role").equals("substitute"))
                {hasSubstitutes = true; break;}
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return hasSubstitutes;
    }


    /**
     * Role sheet for one player. roleList is every team_role and player_role of the player's team
     * in one list, player holds the player's current roles, playerPos is the row in playerList,
     * and team_pos is the team's index in teams. Current roles are preselected, each tap adds or
     * removes a pending role in selectedRoles, and save applies both kinds of role.
     */
    public void showRoleDialog(final List roleList, HashMap<String, String> player, final String teamName, final int playerPos, final int team_pos, final JSONArray playerList) {
        roleDialog = new BottomSheetDialog(getActivity(), R.style.Material_App_BottomSheetDialog);
        final View roleView = LayoutInflater.from(getActivity()).inflate(R.layout.roles_item, null);
        CardView batsman = (CardView) roleView.findViewById(R.id.batsman);
        CardView bowler = (CardView) roleView.findViewById(R.id.bowler);
        CardView all_rounder = (CardView) roleView.findViewById(R.id.all_rounder);
        CardView captain = (CardView) roleView.findViewById(R.id.captain);
        CardView vice_captain = (CardView) roleView.findViewById(R.id.vice_captain);
        CardView substitute = (CardView) roleView.findViewById(R.id.substitute);
        FrameLayout save_frame = (FrameLayout) roleView.findViewById(R.id.save);
        save_frame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A pending team role is recorded in selectedPlayerIds, sent through saveTeamRole
                // and set on the row in playerList. The list is then pushed to the data manager,
                // match, the adapter field and the list view.
                if (selectedRoles.containsKey("team_role")) {
                    try {
                        if (!selectedPlayerIds.contains(playerList.getJSONObject(playerPos).getString("_id"))) {
                            selectedPlayerIds.add(playerList.getJSONObject(playerPos).getString("_id"));
                        }
                        String[] teamRole = new String[]{playerList.getJSONObject(playerPos).getString("_id"), selectedRoles.get("team_role"), String.valueOf(team_pos)};
                        saveTeamRole(teamRole);
                        playerList.getJSONObject(playerPos).put("team_role", selectedRoles.get("team_role"));
                        if (teamName.equals("team1")) {
                        getDataManager().setTeam1Lineup(playerList);
                        match.getJSONObject("lineup1").put("player_list",playerList);
                            teamOnePlayers = playerList;
                            refreshTeamOneLineup(playerList);
                        } else {
                            getDataManager().setTeam2Lineup(playerList);
                            match.getJSONObject("lineup2").put("player_list",playerList);
                            teamTwoPlayers = playerList;
                            refreshTeamTwoLineup(playerList);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    // With no pending team role an empty team_role is saved, so clearing the
                    // selection removes the role everywhere it is stored.
                    try {
                        if (!selectedPlayerIds.contains(playerList.getJSONObject(playerPos).getString("_id"))) {
                            selectedPlayerIds.add(playerList.getJSONObject(playerPos).getString("_id"));
                        }
                        String[] teamRole = new String[]{playerList.getJSONObject(playerPos).getString("_id"), "", String.valueOf(team_pos)};
                        saveTeamRole(teamRole);

                        playerList.getJSONObject(playerPos).put("team_role", "");
                        if (teamName.equals("team1")) {
                            getDataManager().setTeam1Lineup(playerList);
                            match.getJSONObject("lineup1").put("player_list",playerList);
                            teamOnePlayers = playerList;
                            refreshTeamOneLineup(playerList);
                        } else {
                            getDataManager().setTeam2Lineup(playerList);
                            match.getJSONObject("lineup2").put("player_list",playerList);
                            teamTwoPlayers = playerList;
                            refreshTeamTwoLineup(playerList);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
                // The player role is then saved the same way through savePlayerRole, so one save
                // issues two requests, one for each kind of role.
                if (selectedRoles.containsKey("player_role")) {
                    try {
                        if (!selectedPlayerIds.contains(playerList.getJSONObject(playerPos).getString("_id"))) {
                            selectedPlayerIds.add(playerList.getJSONObject(playerPos).getString("_id"));
                        }
                        String[] teamRole = new String[]{playerList.getJSONObject(playerPos).getString("_id"), selectedRoles.get("player_role"), String.valueOf(team_pos)};
                        savePlayerRole(teamRole);
                        playerList.getJSONObject(playerPos).put("player_role", selectedRoles.get("player_role"));
                        if (teamName.equals("team1")) {
                            getDataManager().setTeam1Lineup(playerList);
                            match.getJSONObject("lineup1").put("player_list",playerList);
                            teamOnePlayers = playerList;
                            refreshTeamOneLineup(playerList);
                        } else {
                            getDataManager().setTeam2Lineup(playerList);
                            match.getJSONObject("lineup2").put("player_list",playerList);
                            teamTwoPlayers = playerList;
                            refreshTeamTwoLineup(playerList);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    try {
                        if (!selectedPlayerIds.contains(playerList.getJSONObject(playerPos).getString("_id"))) {
                            selectedPlayerIds.add(playerList.getJSONObject(playerPos).getString("_id"));
                        }
                        String[] teamRole = new String[]{playerList.getJSONObject(playerPos).getString("_id"), "", String.valueOf(team_pos)};
                        savePlayerRole(teamRole);

                        playerList.getJSONObject(playerPos).put("player_role", "");
                        if (teamName.equals("team1")) {
                            getDataManager().setTeam1Lineup(playerList);
                            match.getJSONObject("lineup1").put("player_list",playerList);
                            teamOnePlayers = playerList;
                            refreshTeamOneLineup(playerList);
                        } else {
                            getDataManager().setTeam2Lineup(playerList);
                            match.getJSONObject("lineup2").put("player_list",playerList);
                            teamTwoPlayers = playerList;
                            refreshTeamTwoLineup(playerList);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
                // The map is replaced rather than cleared, so the next sheet starts with no
                // pending roles.
                selectedRoles = new HashMap<>();
                roleDialog.cancel();
            }
        });
        CardView wicket_keeper = (CardView) roleView.findViewById(R.id.wicket_keeper);
        // Preselects the player's current roles so that saving without a tap keeps them. Values
        // are compared exactly, so "wicket_Keeper" and "all_Rounder" need those capitals.
        if (player.get("player_role").equals("wicket_Keeper")) {
            selectedRoles.put("player_role", "wicket_Keeper");
            wicket_keeper.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.line));

        }
        if (player.get("player_role").equals("batsman")) {
            selectedRoles.put("player_role", "batsman");
            batsman.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.line));

        }
        if (player.get("player_role").equals("bowler")) {
            selectedRoles.put("player_role", "bowler");
            bowler.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.line));

        }
        if (player.get("player_role").equals("all_Rounder")) {
            selectedRoles.put("player_role", "all_Rounder");
            all_rounder.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.line));

        }
        if (player.get("team_role").equals("captain")) {
            selectedRoles.put("team_role", "captain");
            captain.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.line));

        }
        if (player.get("team_role").equals("vice_captain")) {
            selectedRoles.put("team_role", "vice_captain");
            vice_captain.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.line));

        }
        if (player.get("team_role").equals("substitute")) {
            selectedRoles.put("team_role", "substitute");
            substitute.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.line));

        }
        // Only one player role can be picked. With none pending, the tapped role is chosen;
        // tapping the chosen role or the player's original role clears it; any other tap shows a
        // toast.
        wicket_keeper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (!selectedRoles.containsKey("player_role")) {
                    selectedRoles.put("player_role", "wicket_Keeper");
                    wicket_keeper.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.line));
                } else {
                    if (player.get("player_role").equals("wicket_Keeper") || (selectedRoles.containsKey("player_role") && selectedRoles.get("player_role").equals("wicket_Keeper"))) {
                        selectedRoles.remove("player_role");
                        wicket_keeper.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.card_background));
                    } else {
                        showToast("Only one Player role can be selected");
                    }
                }

            }
        });
        // Batsman uses the same pick, clear and refuse rule as the other player roles.
        batsman.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (!selectedRoles.containsKey("player_role")) {
                    selectedRoles.put("player_role", "batsman");
                    batsman.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.line));
                } else {

                    if (player.get("player_role").equals("batsman") || (selectedRoles.containsKey("player_role") && selectedRoles.get("player_role").equals("batsman"))) {
                        selectedRoles.remove("player_role");
                        batsman.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.card_background));
                    } else {
                        showToast("Only one Player role can be selected");
                    }
                }

            }
        });
        bowler.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (!selectedRoles.containsKey("player_role")) {
                    selectedRoles.put("player_role", "bowler");
                    bowler.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.line));
                } else {
                    if (player.get("player_role").equals("bowler") || (selectedRoles.containsKey("player_role") && selectedRoles.get("player_role").equals("bowler"))) {

                        selectedRoles.remove("player_role");
                        bowler.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.card_background));
                    } else {
                        showToast("Only one Player role can be selected");
                    }
                }

            }
        });
        all_rounder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (!selectedRoles.containsKey("player_role")) {
                    selectedRoles.put("player_role", "all_Rounder");
                    all_rounder.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.line));
                } else {
                    if (player.get("player_role").equals("all_Rounder") || (selectedRoles.containsKey("player_role") && selectedRoles.get("player_role").equals("all_Rounder"))) {
                        selectedRoles.remove("player_role");
                        all_rounder.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.card_background));
                    } else {
                        showToast("Only one Player role can be selected");
                    }
                }

            }
        });
        // Captain can be chosen only if no player on the team already has it in roleList. Because
        // the player's own role is preselected, a current captain reaches the clear branch
        // instead.
        captain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (!selectedRoles.containsKey("team_role")) {
                    if (!roleList.contains("captain")) {
                        selectedRoles.put("team_role", "captain");
                        captain.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.line));
                    } else
                        showToast("A captain has already been selected");
                } else {
                    if (player.get("team_role").equals("captain") || (selectedRoles.containsKey("team_role") && selectedRoles.get("team_role").equals("captain"))) {
                        selectedRoles.remove("team_role");
                        captain.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.card_background));
                    } else {
                        showToast("Only one Team role can be selected");
                    }
                }

            }
        });
        // Vice captain follows the same one-per-team rule as captain.
        vice_captain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (!selectedRoles.containsKey("team_role")) {
                    if (!roleList.contains("vice_captain")) {
                        selectedRoles.put("team_role", "vice_captain");
                        vice_captain.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.line));
                    } else
                        showToast("A vice captain has already been selected");
                } else {
                    if (player.get("team_role").equals("vice_captain") || (selectedRoles.containsKey("team_role") && selectedRoles.get("team_role").equals("vice_captain"))) {
                        selectedRoles.remove("team_role");
                        vice_captain.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.card_background));
                    } else {
                        showToast("Only one Team role can be selected");
                    }
                }

            }
        });
        substitute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Substitutes are capped by substitutes_per_team. With "4" and four "substitute"
                // entries already in roleList, the pick is refused. An empty setting means a cap
                // of 0.
                if (!selectedRoles.containsKey("team_role")) {
                    try {
                        int sub_per_team = 0;
                        if (!plan.get("substitutes_per_team").toString().equals("")) {
                            sub_per_team = Integer.parseInt(plan.get("substitutes_per_team").toString());
                        }
                        if (Collections.frequency(roleList, "substitute") < sub_per_team) {
                            selectedRoles.put("team_role", "substitute");
                            substitute.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.line));
                        } else
                            showToast("Sufficient substitutes have been chosen");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    if (player.get("team_role").equals("substitute") || (selectedRoles.containsKey("team_role") && selectedRoles.get("team_role").equals("substitute"))) {
                        selectedRoles.remove("team_role");
                        substitute.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.card_background));
                    } else {
                        showToast("Only one Team role can be selected");
                    }
                }

            }
        });
        // Back drops the pending roles without saving.
        FrameLayout back_frame = (FrameLayout) roleView.findViewById(R.id.back);
        back_frame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedRoles = new HashMap<>();
                roleDialog.cancel();
            }
        });
        // The role sheet is only as tall as its content.
        roleDialog.heightParam(ViewGroup.LayoutParams.WRAP_CONTENT);
        roleDialog.setCancelable(false);
        roleDialog.contentView(roleView).show();
    }

    /**
     * Runs updateTeamRole in a deferred observable behind the progress dialog. The reply is not
     * used, and both callbacks hide the dialog.
     */
    private void saveTeamRole(final String[] teamRole) {
        showProgressDialog();
        getRequestManager().subscribeJson(new RequestManager.JsonCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                hideProgressDialog();
            }

            @Override
            public void onError(String error) {
                showGenericError();
                hideProgressDialog();
            }

            @SuppressLint("CheckResult")
            @Override
            public Observable<JSONObject> getObservable() {
                return Observable.defer((Callable<ObservableSource<? extends JSONObject>>) () -> Observable.just(updateTeamRole(teamRole)));
            }
        });
    }

    /**
     * teamRole holds the player id, the role, and the team index as text. It sets team_role on the
     * first players entry with that id and on the matching entry in teams[index].player_list. For
     * example, {"p7", "captain", "1"} marks p7 as captain in players and in the second team. A
     * JSONException on a players entry ends that scan early.
     */
    private JSONObject updateTeamRole(String[] teamRole) {
        JSONArray updatedList = new JSONArray();
        int playersSize = players.length();
        for (int i = 0; i < playersSize; i++) {
            try {
                if (players.getJSONObject(i).getString("_id").equals(teamRole[0])) {
                    players.getJSONObject(i).put("team_role", teamRole[1]);
                    break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                break;
            }

        }


        try {
            updatedList = teams.getJSONObject(Integer.parseInt(teamRole[2])).getJSONArray("player_list");
            int teamLength = updatedList.length();
            for (int i = 0; i < teamLength; i++) {
                if (updatedList.getJSONObject(i).getString("_id").equals(teamRole[0])) {
                    updatedList.getJSONObject(i).put("team_role", teamRole[1]);
                    break;
                }

            }
            // The edited list is put back under player_list of the same team.
            teams.getJSONObject(Integer.parseInt(teamRole[2])).put("player_list", updatedList);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        return new JSONObject();

    }

    /**
     * Works like saveTeamRole but runs updatePlayerRole.
     */
    private void savePlayerRole(final String[] playerRole) {
        showProgressDialog();
        getRequestManager().subscribeJson(new RequestManager.JsonCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                hideProgressDialog();
            }

            @Override
            public void onError(String error) {
                showGenericError();
                hideProgressDialog();
            }

            @SuppressLint("CheckResult")
            @Override
            public Observable<JSONObject> getObservable() {
                return Observable.defer((Callable<ObservableSource<? extends JSONObject>>) () -> Observable.just(updatePlayerRole(playerRole)));
            }
        });
    }

    /**
     * Works like updateTeamRole but sets player_role. For example, {"p7", "bowler", "0"} marks p7
     * as a bowler in players and in the first team's list.
     */
    private JSONObject updatePlayerRole(String[] playerRole) {
        JSONArray updatedList = new JSONArray();
        int playersSize = players.length();
        for (int i = 0; i < playersSize; i++) {
            try {
                if (players.getJSONObject(i).getString("_id").equals(playerRole[0])) {
                    players.getJSONObject(i).put("player_role", playerRole[1]);
                    break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                break;
            }

        }
        try {
            updatedList = teams.getJSONObject(Integer.parseInt(playerRole[2])).getJSONArray("player_list");
            int teamLength = updatedList.length();
            for (int i = 0; i < teamLength; i++) {
                if (updatedList.getJSONObject(i).getString("_id").equals(playerRole[0])) {
                    updatedList.getJSONObject(i).put("player_role", playerRole[1]);
                    break;
                }

            }
            teams.getJSONObject(Integer.parseInt(playerRole[2])).put("player_list", updatedList);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return new JSONObject();

    }

    /**
     * Posts the check-in payload to "seedteamsplayers_single" when connected. On success it stores
     * the reply's data.match as the match JSON, the two player lists from the local match as the
     * lineups, and the reply's teams and players as text. The progress dialog is hidden on
     * success, on error and when offline, which closes the dialog the callers of submitCheckIn
     * opened.
     */
    @SuppressLint("CheckResult")
    public void loadTeamPlayers(final JSONObject checkIn) {
        if (isConnected()) {

            getConnectionTracker().post("seedteamsplayers_single", checkIn, new ApiClient.ApiCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    try {
                        getDataManager().saveMatchJson(response.getJSONObject("data").getJSONObject("match"));
                        // The lineups come from this fragment's match, not from the reply, so the
                        // data manager holds the lists rebuilt by buildCheckInPayload.
                        getDataManager().setTeam1Lineup(match.getJSONObject("lineup1").getJSONArray("player_list"));
                        getDataManager().setTeam2Lineup(match.getJSONObject("lineup2").getJSONArray("player_list"));
                        getDataManager().setMatchTeams(response.getJSONObject("data").getJSONArray("teams").toString());
                        getDataManager().savePlayers(response.getJSONObject("data").getJSONObject("players").getJSONArray("players").toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    hideProgressDialog();

                }

                @Override
                public void onError(String error) {
                    showRecheckInternetError();
                    hideProgressDialog();

                }
            });
        }
        else {
            showNoInternetError();
            hideProgressDialog();
        }
    }


    /**
     * Adapter for team one's lineup list, drawing from the fragment field teamOnePlayers, which
     * its constructor points at the given array. The first players_per_team rows are numbered.
     * Each row shows photo, name and role icons, and before the toss its role button opens the
     * role sheet.
     */
    public class Team1LineupAdapter extends BaseAdapter {
        final int INVALID_ID = -1;
        Activity activity;
        LayoutInflater inflater;
        /**
         * Keyed by each player's JSON text. Only its size is read, as the range check in
         * getItemId.
         */
        HashMap<String, Integer> mIdMap = new HashMap<String, Integer>();
        int topListCount;

        Team1LineupAdapter(Activity activity, JSONArray data) {

            this.activity = activity;
            this.inflater = LayoutInflater.from(this.activity);
            try {
                topListCount = Integer.parseInt(plan.get("players_per_team").toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            teamOnePlayers = data;
            for (int i = 0; i < data.length(); ++i) {
                try {
                    mIdMap.put(data.getJSONObject(i).toString(), i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }


        @Override
        public int getCount() {
            return teamOnePlayers.length();
        }

        @Override
        public Object getItem(int i) {
            // Rows are read straight from teamOnePlayers by position, so getItem is not used for
            // data and returns 0.
            return 0;
        }

        @Override
        public long getItemId(int i) {
            // Positions outside the map's range give -1; any other position uses the player
            // object's hashCode as its id.
            if (i < 0 || i >= mIdMap.size()) {
                return INVALID_ID;
            }

            JSONObject eachPlayer = null;
            try {
                eachPlayer = teamOnePlayers.getJSONObject(i);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return eachPlayer.hashCode();
        }

        @Override
        public View getView(final int i, View convertView, ViewGroup viewGroup) {
            Team1LineupHolder team1LineupHolder;
            // New rows inflate the teammates layout and keep their views in a holder tag, and
            // reused rows read that holder back.
            if (convertView == null) {
                team1LineupHolder = new Team1LineupHolder();
                convertView = inflater.inflate(R.layout.teammates, null);
                convertView.setTag(team1LineupHolder);
                team1LineupHolder.profileImage = (CircleImageView) convertView.findViewById(R.id.profile_image);
                team1LineupHolder.tv = (TextView) convertView.findViewById(R.id.player_name);
                team1LineupHolder.team_role = (ImageView) convertView.findViewById(R.id.team_role);
                team1LineupHolder.player_role = (ImageView) convertView.findViewById(R.id.player_role);
                team1LineupHolder.Roles = (RelativeLayout) convertView.findViewById(R.id.roles);
                team1LineupHolder.pos = (TextView) convertView.findViewById(R.id.pos);


            } else {
                team1LineupHolder = (Team1LineupHolder) convertView.getTag();
            }
            try {
                ProfileImageLoader.loadImageWithFallback(getActivity(), team1LineupHolder.profileImage, teamOnePlayers.getJSONObject(i)
                        .getString("profile_pic"), R.drawable.male);

                team1LineupHolder.tv.setText(teamOnePlayers.getJSONObject(i).get("name").toString());
                if (!teamOnePlayers.getJSONObject(i).getString("team_role").equals("")) {
                    team1LineupHolder.team_role.setVisibility(View.VISIBLE);
                    switch (teamOnePlayers.getJSONObject(i).get("team_role").toString()) {

                        case "captain":
                            team1LineupHolder.team_role.setImageResource(R.drawable.ic_captain);
                            break;
                        case "vice_captain":
                            team1LineupHolder.team_role.setImageResource(R.drawable.ic_vice_captain);
                            break;
                        case "substitute":
                            team1LineupHolder.team_role.setImageResource(R.drawable.substitute);
                            break;
                    }
                } else {
                    team1LineupHolder.team_role.setVisibility(View.GONE);
                }
                // Rows 0 to topListCount-1 show 1 to topListCount. With 11 players per team, row
                // 10 shows "11" and row 11 shows nothing, and INVISIBLE keeps the space so the
                // names stay aligned.
                if (i < topListCount) {
                    team1LineupHolder.pos.setVisibility(View.VISIBLE);
                    team1LineupHolder.pos.setText(String.valueOf(i + 1));
                } else
                    team1LineupHolder.pos.setVisibility(View.INVISIBLE);
                if (!teamOnePlayers.getJSONObject(i).getString("player_role").equals("")) {
                    team1LineupHolder.player_role.setVisibility(View.VISIBLE);
                    switch (teamOnePlayers.getJSONObject(i).get("player_role").toString()) {

                        case "wicket_Keeper":
                            team1LineupHolder.player_role.setImageResource(R.drawable.ic_wicket_keeper);
                            break;
                        case "batsman":
                            team1LineupHolder.player_role.setImageResource(R.drawable.ic_batsmen);
                            break;
                        case "bowler":
                            team1LineupHolder.player_role.setImageResource(R.drawable.icon_cricket_ball);
                            break;
                        case "all_Rounder":
                            team1LineupHolder.player_role.setImageResource(R.drawable.ic_all_rounder);
                            break;
                    }
                } else {
                    team1LineupHolder.player_role.setVisibility(View.GONE);
                }
                // After the toss the role button is hidden, and its handler below checks the toss
                // again before opening the sheet.
                if (!match.getString("toss").equals("not_started")) {
                    team1LineupHolder.Roles.setVisibility(View.GONE);
                }
                team1LineupHolder.Roles.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            if (match.getString("toss").equals("not_started")) {

                                // roleList takes both roles of every player, so the role sheet can
                                // check whether a captain or vice captain exists and count the
                                // substitutes.
                                final List roleList = new ArrayList();
                                HashMap<String, String> player = new HashMap<>();
                                player.put("team_role", teamOnePlayers.getJSONObject(i).getString("team_role"));
                                player.put("player_role", teamOnePlayers.getJSONObject(i).getString("player_role"));
                                int length = teamOnePlayers.length();

                                for (int j = 0; j < length; j++) {
                                    try {
                                        roleList.add(teamOnePlayers.getJSONObject(j).getString("team_role"));
                                        roleList.add(teamOnePlayers.getJSONObject(j).getString("player_role"));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                // Opens the role sheet on the data manager's lineup, with this row
                                // index and team1Index as the index used to edit teams.
                                showRoleDialog(roleList, player, "team1", i, team1Index, getDataManager().getTeam1Lineup());
                            } else
                                Toast.makeText(getActivity(), "Match has already started.", Toast.LENGTH_LONG).show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });

            } catch (JSONException e) {
                e.printStackTrace();
            }

            return convertView;
        }

        public class Team1LineupHolder {
            CircleImageView profileImage;
            TextView tv;
            TextView pos;
            ImageView team_role;
            ImageView player_role;
            RelativeLayout Roles;

        }
    }

    /**
     * Team two's lineup adapter. It works like team one's but draws from teamTwoPlayers and opens
     * the role sheet with "team2" and team2Index.
     */
    public class Team2LineupAdapter extends BaseAdapter {
        final int INVALID_ID = -1;
        Activity activity;
        LayoutInflater inflater;
        HashMap<String, Integer> mIdMap = new HashMap<String, Integer>();
        int topListCount;

        Team2LineupAdapter(Activity activity, JSONArray data) {

            this.activity = activity;
            try {
                topListCount = Integer.parseInt(plan.get("players_per_team").toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            this.inflater = LayoutInflater.from(this.activity);
            teamTwoPlayers = data;
            for (int i = 0; i < data.length(); ++i) {
                try {
                    mIdMap.put(data.getJSONObject(i).toString(), i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }


        @Override
        public int getCount() {
            return teamTwoPlayers.length();
        }

        @Override
        public Object getItem(int i) {
            return 0;
        }

        @Override
        public long getItemId(int i) {
            if (i < 0 || i >= mIdMap.size()) {
                return INVALID_ID;
            }

            JSONObject eachPlayer = null;
            try {
                eachPlayer = teamTwoPlayers.getJSONObject(i);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return eachPlayer.hashCode();
        }

        @Override
        public View getView(final int i, View convertView, ViewGroup viewGroup) {
            Team2LineupHolder team2LineupHolder;
            if (convertView == null) {
                team2LineupHolder = new Team2LineupHolder();
                convertView = inflater.inflate(R.layout.teammates, null);
                convertView.setTag(team2LineupHolder);
                team2LineupHolder.profileImage = (CircleImageView) convertView.findViewById(R.id.profile_image);
                team2LineupHolder.tv = (TextView) convertView.findViewById(R.id.player_name);
                team2LineupHolder.team_role = (ImageView) convertView.findViewById(R.id.team_role);
                team2LineupHolder.player_role = (ImageView) convertView.findViewById(R.id.player_role);
                team2LineupHolder.Roles = (RelativeLayout) convertView.findViewById(R.id.roles);
                team2LineupHolder.pos = (TextView) convertView.findViewById(R.id.pos);


            } else {
                team2LineupHolder = (Team2LineupHolder) convertView.getTag();
            }
            try {
                ProfileImageLoader.loadImageWithFallback(getActivity(), team2LineupHolder.profileImage, teamTwoPlayers.getJSONObject(i)
                        .getString("profile_pic"), R.drawable.male);

                team2LineupHolder.tv.setText(teamTwoPlayers.getJSONObject(i).get("name").toString());
                if (!teamTwoPlayers.getJSONObject(i).getString("team_role").equals("")) {
                    team2LineupHolder.team_role.setVisibility(View.VISIBLE);
                    switch (teamTwoPlayers.getJSONObject(i).get("team_role").toString()) {

                        case "captain":
                            team2LineupHolder.team_role.setImageResource(R.drawable.ic_captain);
                            break;
                        case "vice_captain":
                            team2LineupHolder.team_role.setImageResource(R.drawable.ic_vice_captain);
                            break;
                        case "substitute":
                            team2LineupHolder.team_role.setImageResource(R.drawable.substitute);
                            break;
                    }
                } else
                    team2LineupHolder.team_role.setVisibility(View.GONE);
                // The top players_per_team rows are numbered from 1, and rows below them leave the
                // number blank.
                if (i < topListCount) {
                    team2LineupHolder.pos.setVisibility(View.VISIBLE);
                    team2LineupHolder.pos.setText(String.valueOf(i + 1));
                } else {
                    team2LineupHolder.pos.setVisibility(View.INVISIBLE);
                }
                if (!teamTwoPlayers.getJSONObject(i).getString("player_role").equals("")) {
                    team2LineupHolder.player_role.setVisibility(View.VISIBLE);
                    switch (teamTwoPlayers.getJSONObject(i).get("player_role").toString()) {

                        case "wicket_Keeper":
                            team2LineupHolder.player_role.setImageResource(R.drawable.ic_wicket_keeper);
                            break;
                        case "batsman":
                            team2LineupHolder.player_role.setImageResource(R.drawable.ic_batsmen);
                            break;
                        case "bowler":
                            team2LineupHolder.player_role.setImageResource(R.drawable.icon_cricket_ball);
                            break;
                        case "all_Rounder":
                            team2LineupHolder.player_role.setImageResource(R.drawable.ic_all_rounder);
                            break;
                    }
                } else {
                    team2LineupHolder.player_role.setVisibility(View.GONE);
                }
                if (!match.getString("toss").equals("not_started")) {
                    team2LineupHolder.Roles.setVisibility(View.GONE);
                }
                team2LineupHolder.Roles.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            if (match.getString("toss").equals("not_started")) {
                                final List roleList = new ArrayList();
                                HashMap<String, String> player = new HashMap<>();
                                player.put("team_role", teamTwoPlayers.getJSONObject(i).getString("team_role"));
                                player.put("player_role", teamTwoPlayers.getJSONObject(i).getString("player_role"));
                                int length = teamTwoPlayers.length();
                                for (int j = 0; j < length; j++) {
                                    try {
                                        roleList.add(teamTwoPlayers.getJSONObject(j).getString("team_role"));
                                        roleList.add(teamTwoPlayers.getJSONObject(j).getString("player_role"));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                // Opens the role sheet on the data manager's team two lineup, with
                                // this row index and team2Index.
                                showRoleDialog(roleList, player, "team2", i, team2Index, getDataManager().getTeam2Lineup());
                            } else
                                Toast.makeText(getActivity(), "Match has already started.", Toast.LENGTH_LONG).show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });

            } catch (JSONException e) {
                e.printStackTrace();
            }

            return convertView;
        }

        public class Team2LineupHolder {
            CircleImageView profileImage;
            TextView tv;
            ImageView team_role;
            ImageView player_role;
            TextView pos;
            RelativeLayout Roles;

        }
    }


    /**
     * RecyclerView adapter for team one's check-in sheet, built over selectedPlayers. Each row
     * shows photo, name, role icons and a check box. Before the toss, a tap toggles the row
     * between "Checked In" and "Waiting" and tracks its id in checkedInIds.
     */
    class CheckInAdapter extends RecyclerView.Adapter {

        private scionoftech.json.JsonList players;

        CheckInAdapter(scionoftech.json.JsonList players) {
            this.players = players;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new CheckInHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.checkin_layout, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((CheckInHolder) holder).bind(position);
        }

        @Override
        public int getItemCount() {
            return players.size();
        }

        class CheckInHolder extends RecyclerView.ViewHolder {
            CircleImageView profilePhoto;
            TextView playerName;
            ImageView selected;
            ImageView teamRole;
            ImageView playerRole;


            CheckInHolder(View view) {
                super(view);
                profilePhoto = (CircleImageView) view.findViewById(R.id.profile_image);
                playerName = (TextView) view.findViewById(R.id.player);
                selected = (ImageView) view.findViewById(R.id.select);
                teamRole = (ImageView) view.findViewById(R.id.team_role);
                playerRole = (ImageView) view.findViewById(R.id.player_role);

            }

            void bind(final int position) {
                ProfileImageLoader.loadImageWithFallback(getActivity(), profilePhoto, players.getDocument(position).get("profile_pic").toString(), R.drawable.male);
                playerName.setText(players.getDocument(position).get("name").toString());
                if (!players.getDocument(position).get("team_role").toString().equals("")) {
                    teamRole.setVisibility(View.VISIBLE);
                    switch (players.getDocument(position).get("team_role").toString()) {

                        case "captain":
                            teamRole.setImageResource(R.drawable.ic_captain);
                            break;
                        case "vice_captain":
                            teamRole.setImageResource(R.drawable.ic_vice_captain);
                            break;
                        case "substitute":
                            teamRole.setImageResource(R.drawable.substitute);
                            break;
                    }
                } else
                    teamRole.setVisibility(View.GONE);
                if (!players.getDocument(position).get("player_role").toString().equals("")) {
                    playerRole.setVisibility(View.VISIBLE);
                    switch (players.getDocument(position).get("player_role").toString()) {

                        case "wicket_Keeper":
                            playerRole.setImageResource(R.drawable.ic_wicket_keeper);
                            break;
                        case "batsman":
                            playerRole.setImageResource(R.drawable.ic_batsmen);
                            break;
                        case "bowler":
                            playerRole.setImageResource(R.drawable.icon_cricket_ball);
                            break;
                        case "all_Rounder":
                            playerRole.setImageResource(R.drawable.ic_all_rounder);
                            break;
                    }
                } else {
                    playerRole.setVisibility(View.GONE);
                }
                // the tag holds the checkbox state
                if (players.getDocument(position).get("check_in_status").toString().equals("Checked In")) {
                    selected.setImageResource(R.drawable.pla4_icon_checkbox_checked);
                    selected.setTag("losiram");
                } else {
                    selected.setImageResource(R.drawable.pla4_icon_checkbox);
                    selected.setTag("marisol");

                }
                selected.setAlpha(1.0f);
                // A tap writes into selectedPlayers, the list this adapter was built from, and
                // adds or removes the row's _id in checkedInIds without duplicates. After the toss
                // it only shows a toast.
                selected.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            if (match.getString("toss").equals("not_started")) {
                                if (selected.getTag().equals("marisol")) {
                                    selectedPlayers.getDocument(position).put("check_in_status", "Checked In");
                                    selected.setTag("losiram");
                                    selected.setImageResource(R.drawable.pla4_icon_checkbox_checked);
                                    if (!checkedInIds.contains(selectedPlayers.getDocument(position).get("_id").toString()))
                                        checkedInIds.add(selectedPlayers.getDocument(position).get("_id").toString());
                                } else if (selected.getTag().equals("losiram")) {
                                    selected.setTag("marisol");
                                    selected.setImageResource(R.drawable.pla4_icon_checkbox);
                                    selectedPlayers.getDocument(position).put("check_in_status", "Waiting");
                                    if (checkedInIds.indexOf(selectedPlayers.getDocument(position).get("_id").toString()) >= 0)
                                        checkedInIds.remove(checkedInIds.indexOf(selectedPlayers.getDocument(position).get("_id").toString()));

                                }
                            } else
                                Toast.makeText(getActivity(), "Match has already started.", Toast.LENGTH_LONG).show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });
            }
        }
    }

    /**
     * Team two's check-in adapter, with the same rows and toggling. The id it adds to checkedInIds
     * is read from lineup2's player_list in match at the same position, which lines up because the
     * working list was parsed from that list in order.
     */
    class Team2CheckInAdapter extends RecyclerView.Adapter {

        private scionoftech.json.JsonList players;

        Team2CheckInAdapter(scionoftech.json.JsonList players) {
            this.players = players;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new Team2CheckInHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.checkin_layout, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((Team2CheckInHolder) holder).bind(position);
        }

        @Override
        public int getItemCount() {
            return players.size();
        }

        class Team2CheckInHolder extends RecyclerView.ViewHolder {
            CircleImageView profilePhoto;
            TextView playerName;
            ImageView selected;
            ImageView teamRole;
            ImageView playerRole;


            Team2CheckInHolder(View view) {
                super(view);
                profilePhoto = (CircleImageView) view.findViewById(R.id.profile_image);
                playerName = (TextView) view.findViewById(R.id.player);
                selected = (ImageView) view.findViewById(R.id.select);
                teamRole = (ImageView) view.findViewById(R.id.team_role);
                playerRole = (ImageView) view.findViewById(R.id.player_role);

            }

            void bind(final int position) {
                ProfileImageLoader.loadImageWithFallback(getActivity(), profilePhoto, players.getDocument(position).get("profile_pic").toString(), R.drawable.male);
                playerName.setText(players.getDocument(position).get("name").toString());
                if (!players.getDocument(position).get("team_role").toString().equals("")) {
                    teamRole.setVisibility(View.VISIBLE);
                    switch (players.getDocument(position).get("team_role").toString()) {

                        case "captain":
                            teamRole.setImageResource(R.drawable.ic_captain);
                            break;
                        case "vice_captain":
                            teamRole.setImageResource(R.drawable.ic_vice_captain);
                            break;
                        case "substitute":
                            teamRole.setImageResource(R.drawable.substitute);
                            break;
                    }
                } else
                    teamRole.setVisibility(View.GONE);
                selected.setAlpha(1.0f);
                if (!players.getDocument(position).get("player_role").toString().equals("")) {
                    playerRole.setVisibility(View.VISIBLE);
                    switch (players.getDocument(position).get("player_role").toString()) {

                        case "wicket_Keeper":
                            playerRole.setImageResource(R.drawable.ic_wicket_keeper);
                            break;
                        case "batsman":
                            playerRole.setImageResource(R.drawable.ic_batsmen);
                            break;
                        case "bowler":
                            playerRole.setImageResource(R.drawable.icon_cricket_ball);
                            break;
                        case "all_Rounder":
                            playerRole.setImageResource(R.drawable.ic_all_rounder);
                            break;
                    }
                } else {
                    playerRole.setVisibility(View.GONE);
                }
                if (players.getDocument(position).get("check_in_status").toString().equals("Checked In")) {
                    selected.setImageResource(R.drawable.pla4_icon_checkbox_checked);
                    selected.setTag("losiram");
                } else {
                    selected.setImageResource(R.drawable.pla4_icon_checkbox);
                    selected.setTag("marisol");

                }
                // Toggles on the same two tag values as team one's rows, and the toss check comes
                // first so nothing changes after the toss.
                selected.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            if (match.getString("toss").equals("not_started")) {
                                if (selected.getTag().equals("marisol")) {
                                    selectedPlayers.getDocument(position).put("check_in_status", "Checked In");
                                    selected.setTag("losiram");
                                    selected.setImageResource(R.drawable.pla4_icon_checkbox_checked);
                                    if (!checkedInIds.contains(match.getJSONObject("lineup2").getJSONArray("player_list").getJSONObject(position).getString("_id")))
                                        checkedInIds.add(match.getJSONObject("lineup2").getJSONArray("player_list").getJSONObject(position).getString("_id"));
                                } else if (selected.getTag().equals("losiram")) {
                                    selected.setTag("marisol");
                                    selected.setImageResource(R.drawable.pla4_icon_checkbox);
                                    selectedPlayers.getDocument(position).put("check_in_status", "Waiting");
                                    if (checkedInIds.indexOf(match.getJSONObject("lineup2").getJSONArray("player_list").getJSONObject(position).getString("_id")) >= 0)
                                        checkedInIds.remove(checkedInIds.indexOf((match.getJSONObject("lineup2").getJSONArray("player_list").getJSONObject(position).getString("_id"))));

                                }
                            } else
                                Toast.makeText(getActivity(), "Match has already started.", Toast.LENGTH_LONG).show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });
            }
        }
    }


}
