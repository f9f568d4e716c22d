/*
 * Shows one cricket match's summary screen: the header, both teams' scores and overs, run rates, a
 * chase target line, the status with a winner marker, the schedule and the officials. It also
 * routes to the match management, stats, comments and innings commentary screens. onCreateView
 * reads the match, event, match list and score JSON from the data manager and binds every view,
 * then calls loadData. loadData computes previousIncomplete from the match list and then calls
 * renderMatch to fill the views. matchInfo, eventInfo, matchList and scoreJson are shared by the
 * rendering, the click handlers and onSocketEvent, which swaps in a newer score for the same match
 * and renders again. The commentary dialog reads previousIncomplete, which stays false until
 * loadData's payload step has run.
 */
package com.briradex.pla4.cricket.ManageEvent.scoreboard;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.ManageEvent.EventManagement;
import com.briradex.pla4.cricket.Profile.ProfileActivity;
import com.briradex.pla4.cricket.SpecialUtil.BaseFragment;
import com.briradex.pla4.cricket.SpecialUtil.ExcelShareHelper;
import com.briradex.pla4.cricket.SpecialUtil.FormatUtil;
import com.briradex.pla4.cricket.SpecialUtil.RequestManager;
import com.briradex.pla4.cricket.Util.ProfileImageLoader;
import com.briradex.pla4.cricket.Views.CircleImageView;
import com.briradex.pla4.cricket.data.model.EventData;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JMatchTabsFragment extends BaseFragment {

    // ---- Storage ----
    private JSONObject matchInfo;
    /**
     * onCreateView parses eventInfo and matchList from strings held by dataStore. If parsing
     * fails, the exception is only printed and the field stays null. eventInfo supplies start_date
     * for the commentary gate and practice_match_event for hiding the schedule section.
     */
    private JSONObject eventInfo;
    /**
     * Score document for this match; an empty object (length 0) means no score exists yet. Each
     * read of innings1 or innings2 is guarded either by that length check or by values that can
     * only be nonzero when the object is filled. onSocketEvent replaces the whole object.
     */
    private JSONObject scoreJson;
    /**
     * All matches of the event, each read for matchwisenum, status, time and day. Only
     * hasEarlierMatchesPending scans it.
     */
    private JSONArray matchList;
    private EventData dataStore;

    // ---- Match header views ----
    private TextView matchNum;
    private TextView groupText;
    private TextView roundText;
    private TextView oversText;
    private TextView team1Name;
    private TextView team2Name;
    private TextView team1Icon;
    private TextView team2Icon;
    private TextView matchStatus;
    private LinearLayout groupLayout;
    ImageView team1Dot;
    ImageView team2Dot;
    private ImageView winnerIcon1;
    private ImageView winnerIcon2;

    // ---- Score section views ----
    private TextView score1;
    private TextView overs1;
    private TextView runRate1;
    private TextView score2;
    private TextView overs2;
    private TextView runRate2;

    // ---- Showoff (target info) ----
    private RelativeLayout showoffLayout;
    private TextView remainingScore;

    // ---- Schedule ----
    private RelativeLayout scheduleLayout;
    private TextView dateTime;
    private LinearLayout locationLayout;
    private TextView location;
    private LinearLayout topText;

    // ---- Officials ----
    private CircleImageView umpire1Image;
    private CircleImageView umpire2Image;
    private CircleImageView scorerImage;
    private TextView umpire1Name;
    private TextView umpire2Name;
    private TextView scorerName;

    // ---- Scroll ----
    private TextView scrollText;

    // ---- Sync state ----
    boolean previousIncomplete = false;

    /**
     * Switches which fragment fills R.id.match_container. The info item keeps this screen, and
     * match and stats replace it.
     */
    BottomNavigationView bottomNavigation;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        View v = inflater.inflate(R.layout.fragment_jmatch_tabs, container, false);

        bottomNavigation = v.findViewById(R.id.bottom_navigation);

        // The listener returns true for every item, so the tapped item is always marked selected,
        // even one that no case below handles.
        bottomNavigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {

                switch (item.getItemId()) {
                    // Info is this screen's own tab, so nothing is replaced.
                    case R.id.info:
                        break;
                    case R.id.match:
                        // Replaces this screen with the match management fragment in the shared
                        // container. No back-stack entry is added, so the transaction leaves no
                        // record to pop back to.
                        getFragmentManager().beginTransaction().replace(R.id.match_container, new JMatchManageFragment()).commit();

                        break;
                    case R.id.stats:
                        // The stats fragment gets a from argument of join_landing, the same value
                        // this screen passes to the commentary fragment.
                        Fragment statsFragment = new com.briradex.pla4.cricket.ManageEvent.MatchCard.charts.MatchStatsFragment();
                        Bundle args = new Bundle();
                        args.putString("from", "join_landing");
                        statsFragment.setArguments(args);
                        getFragmentManager().beginTransaction()
                                .replace(R.id.match_container, statsFragment)
                                .commit();

                        break;
                }
                return true;
            }
        });

        // Starts with info marked as selected, matching the content this fragment shows.
        bottomNavigation.setSelectedItemId(R.id.info);

        // Topbar
        setElevation(v.findViewById(R.id.topbar));

        // Storage
        matchInfo = getDataManager().getMatchJson();
        // matchInfo and scoreJson come from the data manager as JSON objects, while the event and
        // match list arrive as strings inside EventData and are parsed here. All four must be set
        // before loadData runs, because both the payload step and renderMatch read them.
        dataStore = getDataManager().getMatch();
        try {
            eventInfo = new JSONObject(dataStore.getEventJson());
            matchList = new JSONArray(dataStore.getMatches());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Read after the others. renderMatch and the commentary dialog test its length before
        // reading any innings object.
        scoreJson = getDataManager().getScoreJson();

        // ---- Views ----

        // Match header
        matchNum = v.findViewById(R.id.match_num);
        groupText = v.findViewById(R.id.group);
        roundText = v.findViewById(R.id.round);
        oversText = v.findViewById(R.id.overs);

        // img and img1 are the winner markers next to each team. renderMatch makes one of them
        // visible for a completed, walkover or winner-bearing match.
        winnerIcon1 = v.findViewById(R.id.img);
        winnerIcon2 = v.findViewById(R.id.img1);
        team1Dot = v.findViewById(R.id.team1_dot);
        team2Dot = v.findViewById(R.id.team2_dot);
        groupLayout = v.findViewById(R.id.group_layout);
        team1Name = v.findViewById(R.id.team_name1);
        team2Name = v.findViewById(R.id.team_name2);
        matchStatus = v.findViewById(R.id.match_status);
        // The showoff layout holds the "runs needed" line. renderMatch shows it only while the
        // second innings is being chased.
        showoffLayout = v.findViewById(R.id.showoff);
        remainingScore = v.findViewById(R.id.remaining_score);

        // Schedule
        scheduleLayout = v.findViewById(R.id.schedule_layout);
        team1Icon = v.findViewById(R.id.team1_icon);
        score1 = v.findViewById(R.id.score1);
        overs1 = v.findViewById(R.id.overs1);
        runRate1 = v.findViewById(R.id.runrate1);
        team2Icon = v.findViewById(R.id.team2_icon);
        score2 = v.findViewById(R.id.score2);
        overs2 = v.findViewById(R.id.overs2);
        runRate2 = v.findViewById(R.id.runrate2);

        dateTime = v.findViewById(R.id.date_time);
        location = v.findViewById(R.id.location);
        topText = v.findViewById(R.id.top_text);
        locationLayout = v.findViewById(R.id.location_layout);

        // Officials
        umpire1Image = v.findViewById(R.id.umpiree1_image);
        umpire2Image = v.findViewById(R.id.umpiree2_image);
        scorerImage = v.findViewById(R.id.scorer_image);

        umpire1Name = v.findViewById(R.id.umpire1_name);
        umpire2Name = v.findViewById(R.id.umpire2_name);
        scorerName = v.findViewById(R.id.scorer_name);

        // Scroll
        scrollText = v.findViewById(R.id.scroll_txt);

        // Event wiring
        v.findViewById(R.id.comments).setOnClickListener(view -> {
            // Opens the comments screen in place of this one inside match_container.
            getFragmentManager().beginTransaction()
                    .replace(R.id.match_container, new JCommentsFragment())
                    .commit();
        });

        // Builds a message from the match number and a link carrying the match's _id, then hands
        // an ACTION_SEND text/plain intent to ExcelShareHelper's share dialog. If matchwisenum or
        // _id is missing, a JSONException is thrown and printed, and no dialog appears.
        v.findViewById(R.id.share_match).setOnClickListener(view -> {
            try {
                String link = "Check out Match " + matchInfo.getString("matchwisenum") + " Score at https://www.scoreapp.example/snooker_login/frames_view.html?id=" +
                        matchInfo.get("_id").toString();


                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_TEXT, link);
                shareIntent.setType("text/plain");

                new ExcelShareHelper(requireActivity()).showShareDialog(shareIntent, "text");

            } catch (JSONException e) {
                e.printStackTrace();
            }
        });

        // Innings picker. Each choice checks the same gates in order: the event start_date must
        // pass FormatUtil.isAfterCutoff, then no team number may contain a hyphen and no earlier
        // match may be pending. Next, the score must be ball-by-ball, and finally the chosen
        // innings must have started. The first gate that fails decides which toast appears.
        v.findViewById(R.id.commentary).setOnClickListener(view -> {

            final CharSequence[] items = {"Innings 1", "Innings 2"};
            AlertDialog.Builder mBuilder = new AlertDialog.Builder(requireActivity());
            mBuilder.setTitle("Select Overs");
            mBuilder.setItems(items, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    // Dispatch is on the item's text, so the case labels must match the items
                    // array exactly. The two branches differ only in the innings key they check
                    // and pass on.
                    switch (items[which].toString()) {

                        case "Innings 1":
                            try {
                                // start_date is stored as a long written as text and converted
                                // before the cutoff check. A failing check shows "Commentary not
                                // Available" whatever the score state.
                                if (FormatUtil.isAfterCutoff(Long.parseLong(eventInfo.get("start_date").toString()))) {
                                    // A hyphen in either team number blocks commentary the same
                                    // way pending earlier matches do. previousIncomplete is set by
                                    // loadData's deferred payload step, so it reads false until
                                    // that has run.
                                    if (matchInfo.get("team2num").toString().contains("-") ||
                                            matchInfo.get("team1num").toString().contains("-") || previousIncomplete) {
                                        // Only the "org" role is told to complete previous matches
                                        // itself. Every other role value is told the organizer
                                        // must do it.
                                        String SelectionType = getDataManager().getUserRole();
                                        switch (SelectionType) {
                                            case "org":
                                                Toast.makeText(requireActivity(), "Previous matches need to be completed before proceeding to this match", Toast.LENGTH_LONG).show();
                                                break;
                                            default:
                                                Toast.makeText(requireActivity(), "Previous matches need to be completed by organizer", Toast.LENGTH_LONG).show();
                                                break;
                                        }
                                    } else {
                                        // The length check runs first, so an empty scoreJson never
                                        // reaches get("scoring_type"), which would throw on a
                                        // missing key. A filled score with a scoring_type other
                                        // than the two known values falls through to the "not yet
                                        // started" toast.
                                        if (scoreJson.length() != 0 && scoreJson.get("scoring_type").equals("ballbyball")) {
                                            Fragment fragment = new JCommentaryFragment();
                                            Bundle b = new Bundle();
                                            // Commentary opens only when innings1's started flag
                                            // is exactly "yes". JCommentaryFragment then receives
                                            // from=join_landing and innings=innings1 as arguments.
                                            if (scoreJson.getJSONObject("innings1").get("started").toString().equals("yes")) {
                                                b.putString("from", "join_landing");
                                                b.putString("innings", "innings1");
                                                fragment.setArguments(b);
                                                getFragmentManager().beginTransaction().replace(R.id.match_container, fragment).commit();
                                            } else {
                                                showToast("Innings 1 not yet Started");
                                            }
                                        } else if (scoreJson.length() != 0 && scoreJson.get("scoring_type").equals("scoredirectly")) {
                                            Toast.makeText(requireActivity(), "This match was scored directly", Toast.LENGTH_SHORT).show();
                                        } else {
                                            Toast.makeText(requireActivity(), "Match is not yet started", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                } else {
                                    showToast("Commentary not Available");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;
                        case "Innings 2":
                            try {
                                // Same gate sequence as Innings 1, repeated in full. Only the
                                // innings key checked and passed on differs.
                                if (FormatUtil.isAfterCutoff(Long.parseLong(eventInfo.get("start_date").toString()))) {
                                    if (matchInfo.get("team2num").toString().contains("-") ||
                                            matchInfo.get("team1num").toString().contains("-") || previousIncomplete) {
                                        String SelectionType = getDataManager().getUserRole();
                                        switch (SelectionType) {
                                            case "org":
                                                Toast.makeText(requireActivity(), "Previous matches need to be completed before proceeding to this match", Toast.LENGTH_LONG).show();
                                                break;
                                            default:
                                                Toast.makeText(requireActivity(), "Previous matches need to be completed by organizer", Toast.LENGTH_LONG).show();
                                                break;
                                        }
                                    } else {
                                        if (scoreJson.length() != 0 && scoreJson.get("scoring_type").equals("ballbyball")) {
                                            Fragment fragment = new JCommentaryFragment();
                                            Bundle b = new Bundle();
                                            // innings2's own started flag decides here. Innings 2
                                            // commentary can therefore be refused while innings 1
                                            // commentary is already available.
                                            if (scoreJson.getJSONObject("innings2").get("started").toString().equals("yes")) {
                                                b.putString("from", "join_landing");
                                                b.putString("innings", "innings2");
                                                fragment.setArguments(b);
                                                getFragmentManager().beginTransaction().replace(R.id.match_container, fragment).commit();
                                            } else {
                                                showToast("Innings 2 not yet Started");
                                            }
                                        } else if (scoreJson.length() != 0 && scoreJson.get("scoring_type").equals("scoredirectly")) {
                                            Toast.makeText(requireActivity(), "This match was scored directly", Toast.LENGTH_SHORT).show();
                                        } else {
                                            Toast.makeText(requireActivity(), "Match is not yet started", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                } else {
                                    showToast("Commentary not Available");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;
                    }
                }
            });
            // The dialog dismisses on a choice, and each branch above either navigates or shows a
            // single toast.
            mBuilder.show();
        });

        // Delegates to goBack, which starts the previous screen's activity and finishes this one.
        v.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goBack();
            }
        });

        // Initial data load
        loadData();

        // Records "JMatchTabs" as the current join fragment in the data manager, after the load
        // has been subscribed.
        getDataManager().setCurrentJoinFragment("JMatchTabs");
        return v;
    }

    /**
     * Socket event handler; a successful score_update_sync for this match refreshes scoreJson.
     */
    public void onSocketEvent(String event, JSONObject jsonObject) {
        // Handles only score_update_sync events whose status is "success" and whose data._id
        // equals the shown score's _id; updates for other matches are ignored. An empty scoreJson
        // has no _id, so getString throws, the exception is printed and the update is dropped.
        if (event.equals("score_update_sync")) {
            try {
                if (jsonObject.get("status").toString().equals("success")) {
                    JSONObject data = jsonObject.getJSONObject("data");
                    if (data.getString("_id").equals(scoreJson.getString("_id"))) {
                        // The incoming data replaces the whole score object and is saved through
                        // the data manager. renderMatch then redraws every section, while
                        // matchInfo stays unchanged.
                        scoreJson = data;
                        getDataManager().saveScoreJson(scoreJson);
                        renderMatch();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    // =========================================================================
    // DATA LOADING
    // =========================================================================

    private void loadData() {
        // hideProgressDialog runs on both outcomes, so the spinner never stays up after a result.
        showProgressDialog();
        // subscribeJson receives an object that supplies both the observable and the result
        // handlers. On error only the connection message is shown and renderMatch is not called,
        // so the views keep their layout defaults.
        getRequestManager().subscribeJson(new RequestManager.JsonCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                // The emitted object is empty and ignored. renderMatch takes everything it shows
                // from the fields, not from the result.
                hideProgressDialog();
                renderMatch();
            }

            @Override
            public void onError(String error) {
                showRecheckInternetError();
                hideProgressDialog();
            }

            @Override
            public Observable<JSONObject> getObservable() {
                // Observable.defer delays prepareSyncPayload until subscription.
                // previousIncomplete is therefore computed when the request runs, not when this
                // callback object is built.
                return Observable.defer(new Callable<ObservableSource<? extends JSONObject>>() {
                    @Override
                    public ObservableSource<? extends JSONObject> call() {
                        return Observable.just(prepareSyncPayload());
                    }
                });
            }
        });
    }

    private JSONObject prepareSyncPayload() {
        // The side effect is what matters here: it sets the flag the commentary dialog checks. The
        // returned empty object only gives the observable something to emit.
        previousIncomplete = hasEarlierMatchesPending();
        return new JSONObject();
    }

    // True when an earlier-numbered match is still yet to score or live; for a scheduled match,
    // only earlier matches whose time slot doesn't contain this match's start count.
    private boolean hasEarlierMatchesPending() {
        // Any JSONException from a missing key aborts the scan and the method returns false. A
        // false result therefore means either no pending earlier match or an incomplete scan.
        try {
            int totalMatches = matchList.length();
            // Match numbers are compared as integers, so match 10 correctly counts as later than
            // match 9. A text comparison would order them the other way.
            int currentNum = Integer.parseInt(matchInfo.getString("matchwisenum"));

            // An empty time marks this match as unscheduled. The else branch then counts every
            // earlier-numbered pending match, with no time-slot test.
            if (!matchInfo.getString("time").equals("")) {
                // time holds "start-end", and each part is added to the day's Date.getTime() epoch
                // milliseconds. The parts are therefore millisecond offsets within that day.
                long matchStart = Long.parseLong(matchInfo.getString("time").split("-")[0]);
                // The pattern matches the text form produced by Date.toString. Locale.US lets the
                // English day and month names parse on a device with any language.
                SimpleDateFormat sdf = new SimpleDateFormat("EEE MMM dd HH:mm:ss z yyyy", Locale.US);
                Date matchDate;
                // If a day string fails to parse, a ParseException ends the loop at that entry, is
                // printed, and the method falls through to return false.
                try {
                    matchDate = sdf.parse(matchInfo.getString("day"));
                    matchStart = matchStart + matchDate.getTime();

                    // In this branch, list entries with an empty time are skipped, so an
                    // unscheduled earlier match never blocks a scheduled one. The current match is
                    // excluded because its number is not less than currentNum.
                    for (int j = 0; j < totalMatches; j++) {
                        if (!matchList.getJSONObject(j).getString("time").equals("")) {
                            long otherStart = Long.parseLong(matchList.getJSONObject(j).get("time").toString().split("-")[0]);
                            otherStart += sdf.parse(matchList.getJSONObject(j).getString("day")).getTime();

                            long otherEnd = Long.parseLong(matchList.getJSONObject(j).get("time").toString().split("-")[1]);
                            otherEnd += sdf.parse(matchList.getJSONObject(j).getString("day")).getTime();

                            // Worked case: this is match 5, starting at day plus 36,000,000 ms.
                            // Match 3 on the same day with slot 32,400,000-39,600,000 contains
                            // that start, so it is ignored even when LIVE. Match 2 with slot
                            // 0-3,600,000 and status LIVE returns true. A start equal to either
                            // slot edge counts as inside.
                            if (Integer.parseInt(matchList.getJSONObject(j).get("matchwisenum").toString()) < currentNum &&
                                    (matchStart < otherStart || matchStart > otherEnd)) {
                                // Only "YET TO SCORE" and "LIVE" count as pending; COMPLETED,
                                // WALKOVER and any other status never block. The first pending
                                // match found returns at once.
                                if (matchList.getJSONObject(j).getString("status").equals("YET TO SCORE") ||
                                        matchList.getJSONObject(j).getString("status").equals("LIVE"))
                                    return true;
                            }
                        }
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            } else {
                // Unscheduled case: the first earlier-numbered match whose status is YET TO SCORE
                // or LIVE makes the result true, whether or not that match has a time.
                for (int j = 0; j < totalMatches; j++) {
                    if (Integer.parseInt(matchList.getJSONObject(j).get("matchwisenum").toString()) < currentNum &&
                            (matchList.getJSONObject(j).getString("status").equals("YET TO SCORE") ||
                                    matchList.getJSONObject(j).getString("status").equals("LIVE"))) {
                        return true;
                    }
                }
            }
        } catch (JSONException e) {
            // Reached for any missing key in matchInfo or in a list entry. Nothing is reported to
            // the user, and the commentary gate then treats earlier matches as complete.
            e.printStackTrace();
        }
        // Default result when no pending earlier match was found or the scan stopped early.
        return false;
    }

    // =========================================================================
    // UI RENDERING
    // =========================================================================

    private void renderMatch() {
        // Everything runs in one try block. A JSONException at any step skips every later section
        // of the render, and those views keep whatever they showed before.
        try {
            // ---- Team dot indicators (show which team is batting) ----
            String innings1Status = scoreJson.length() != 0 ? scoreJson.getJSONObject("innings1").getString("status") : "";
            // With no score, both statuses are empty strings, so every "completed" comparison
            // below is simply false.
            String innings2Status = scoreJson.length() != 0 ? scoreJson.getJSONObject("innings2").getString("status") : "";

            // Before any score (match not started) or when both innings are done, both dots are
            // hidden. Otherwise the dot marks the batting side. INVISIBLE keeps the other dot's
            // space so the layout doesn't shift.
            if (scoreJson.length() == 0 || innings1Status.equals("completed") && innings2Status.equals("completed")) {
                // GONE here hides the dots completely, while the else branch uses INVISIBLE for
                // the non-batting side.
                team1Dot.setVisibility(View.GONE);
                team2Dot.setVisibility(View.GONE);
            } else {
                // team 1 bats first unless team 2 is known to (before the toss no team bats yet)
                boolean team1BattedFirst = !scoreJson.getJSONObject("innings1").getJSONObject("team1").get("team_num").toString().equals(matchInfo.getString("team2num"));
                // Once innings 1 is completed, the dot moves to the side batting second. For
                // example, if team 1 batted first, team2Dot becomes VISIBLE and team1Dot
                // INVISIBLE.
                if (innings1Status.equals("completed")) {
                    team2Dot.setVisibility(team1BattedFirst ? View.VISIBLE : View.INVISIBLE);
                    team1Dot.setVisibility(team1BattedFirst ? View.INVISIBLE : View.VISIBLE);
                } else {
                    team1Dot.setVisibility(team1BattedFirst ? View.VISIBLE : View.INVISIBLE);
                    team2Dot.setVisibility(team1BattedFirst ? View.INVISIBLE : View.VISIBLE);
                }
            }

            // ---- Match header (number, round, group, overs) ----
            matchNum.setText("Match " + matchInfo.getString("matchwisenum"));
            roundText.setText("Round " + matchInfo.getString("round"));
            // A group value of "0" means the match has no group, so the whole group row is hidden
            // instead of showing "Group 0".
            if (!matchInfo.getString("group").equals("0")) {
                groupText.setText("Group " + matchInfo.getString("group"));
            } else {
                groupLayout.setVisibility(View.GONE);
            }
            // Shows the scheduled innings length from matchInfo, such as "20 Overs", independent
            // of the score's innings_overs.
            oversText.setText(matchInfo.getString("overs") + " Overs");

            // ---- Team names (placeholder mapping for unassigned teams) ----
            String team1num = matchInfo.get("team1name").toString();
            // The display name and the name tested for a hyphen both come from team1name. The
            // team1num and team2num keys used elsewhere are separate fields.
            String team1FullName = matchInfo.get("team1name").toString();
            String team2num = matchInfo.get("team2name").toString();
            String team2FullName = matchInfo.get("team2name").toString();

            // A hyphenated name is shown as "WM" plus trailing characters chosen by the hyphen's
            // position. "W-7" has its hyphen second from last and gives "WM 7"; "W-12" has it
            // third from last and gives "WM 12". Any other hyphen position takes the last three
            // characters, so "W-123" gives "WM 123".
            if (team1FullName.contains("-")) {
                if (String.valueOf(team1FullName.charAt(team1FullName.length() - 2)).equals("-")) {
                    team1Name.setText("WM " + team1FullName.charAt(team1FullName.length() - 1));
                } else if (String.valueOf(team1FullName.charAt(team1FullName.length() - 3)).equals("-")) {
                    team1Name.setText("WM " + team1FullName.charAt(team1FullName.length() - 2) + team1FullName.charAt(team1FullName.length() - 1));
                } else {
                    team1Name.setText("WM " + team1FullName.charAt(team1FullName.length() - 3) + team1FullName.charAt(team1FullName.length() - 2)
                            + team1FullName.charAt(team1FullName.length() - 1));
                }
                // The icon's initials come from the rebuilt "WM" label, and the icon is made
                // visible here. In the plain-name branch the icon keeps its layout visibility.
                team1Icon.setText(FormatUtil.initials(team1Name.getText().toString()));
                team1Icon.setVisibility(View.VISIBLE);
            } else {
                team1Name.setText(team1num);
                team1Icon.setText(FormatUtil.initials(team1num));
            }

            // Same hyphen rule for team 2, using the same last-two and last-three character
            // checks.
            if (team2FullName.contains("-")) {
                if (String.valueOf(team2FullName.charAt(team2FullName.length() - 2)).equals("-")) {
                    team2Name.setText("WM " + team2FullName.charAt(team2FullName.length() - 1));
                } else if (String.valueOf(team2FullName.charAt(team2FullName.length() - 3)).equals("-")) {
                    team2Name.setText("WM " + team2FullName.charAt(team2FullName.length() - 2) + team2FullName.charAt(team2FullName.length() - 1));
                } else {
                    team2Name.setText("WM " + team2FullName.charAt(team2FullName.length() - 3) + team2FullName.charAt(team2FullName.length() - 2)
                            + team2FullName.charAt(team2FullName.length() - 1));
                }
                team2Icon.setText(FormatUtil.initials(team2Name.getText().toString()));
                team2Icon.setVisibility(View.VISIBLE);
            } else {
                team2Name.setText(team2num);
                team2Icon.setText(FormatUtil.initials(team2num));
            }

            // ---- Score data from scoreJson ----
            int score1Int;
            int wickets1Int;
            String overs1Str;
            int score2Int;
            int wickets2Int;
            String overs2Str;
            int balls1Int;
            int balls2Int;
            int targetScore;
            // These start as a zero chase with team 1 batting first. With no score the target,
            // chase and rate calculations below all work out to zero.
            int firstRuns = 0, chaseRuns = 0, chaseBalls = 0;
            String chaseOvers = "0";
            boolean team1BattedFirst = true;
            // totalBalls is a double, so ballsLeft and the required rate below use floating-point
            // arithmetic.
            double totalBalls;

            // Team 1's row takes innings1 when innings1's batting team_num equals team1num, and
            // innings2 otherwise.
            if (scoreJson.length() != 0) {
                // Determine which innings belongs to team 1
                if (scoreJson.getJSONObject("innings1").getJSONObject("team1").get("team_num").toString().equals(matchInfo.getString("team1num"))) {
                    // In both branches firstRuns is innings1's score and chaseRuns is innings2's
                    // score. Only the assignment to team rows is swapped.
                    score1Int = scoreJson.getJSONObject("innings1").getInt("score");
                    wickets1Int = scoreJson.getJSONObject("innings1").getInt("wickets");
                    overs1Str = scoreJson.getJSONObject("innings1").get("overs").toString();
                    score2Int = scoreJson.getJSONObject("innings2").getInt("score");
                    wickets2Int = scoreJson.getJSONObject("innings2").getInt("wickets");
                    overs2Str = scoreJson.getJSONObject("innings2").get("overs").toString();
                    balls1Int = scoreJson.getJSONObject("innings1").getInt("balls");
                    balls2Int = scoreJson.getJSONObject("innings2").getInt("balls");
                    firstRuns = score1Int;
                    chaseRuns = score2Int;
                    chaseOvers = overs2Str;
                    chaseBalls = balls2Int;
                } else {
                    // Swapped branch: team 1's row shows innings2 and team 2's row shows innings1.
                    // The chase values are then team 1's own.
                    score1Int = scoreJson.getJSONObject("innings2").getInt("score");
                    wickets1Int = scoreJson.getJSONObject("innings2").getInt("wickets");
                    overs1Str = scoreJson.getJSONObject("innings2").get("overs").toString();
                    score2Int = scoreJson.getJSONObject("innings1").getInt("score");
                    wickets2Int = scoreJson.getJSONObject("innings1").getInt("wickets");
                    overs2Str = scoreJson.getJSONObject("innings1").get("overs").toString();
                    balls1Int = scoreJson.getJSONObject("innings2").getInt("balls");
                    balls2Int = scoreJson.getJSONObject("innings1").getInt("balls");
                    firstRuns = score2Int;
                    // Uses the same test as the batting dots above, so the rate rows and the dots
                    // agree on which team batted first.
                    team1BattedFirst = !scoreJson.getJSONObject("innings1").getJSONObject("team1").get("team_num").toString().equals(matchInfo.getString("team2num"));
                    chaseRuns = score1Int;
                    chaseOvers = overs1Str;
                    chaseBalls = balls1Int;
                }

                // Target (considers DLS adjustment)
                try {
                    // new_target is used only once innings 2 has started and duck_worth is
                    // anything other than "no". If a key is missing, the target falls back to
                    // the first innings' score rather than aborting the render.
                    if (scoreJson.getJSONObject("innings2").getString("started").equals("yes") &&
                            !scoreJson.getJSONObject("innings2").getString("duck_worth").equals("no")) {
                        // new_target is used as stored. The runs-needed figure below still adds 1
                        // to it, exactly as it does to firstRuns.
                        targetScore = scoreJson.getJSONObject("innings2").getInt("new_target");
                    } else {
                        targetScore = firstRuns;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    targetScore = firstRuns;
                }

                // innings_overs times six gives the chase's total balls, for example 20 overs to
                // 120. It sits outside the inner try, so a missing key ends the whole render.
                totalBalls = scoreJson.getJSONObject("innings2").getInt("innings_overs") * 6;
            } else {
                // No score data
                score1Int = 0;
                // With all values zero, ballsLeft is 0, the required rate stays 0.0, and both rate
                // rows hide because their overs are zero.
                wickets1Int = 0;
                overs1Str = "0";
                score2Int = 0;
                wickets2Int = 0;
                overs2Str = "0";
                balls1Int = 0;
                balls2Int = 0;
                targetScore = 0;
                totalBalls = 0;
            }

            // ---- Score display ----
            score1.setText(String.valueOf(score1Int) + "/" + String.valueOf(wickets1Int));
            // Scores display as runs/wickets, for example 145 runs and 6 wickets as "145/6".
            score2.setText(String.valueOf(score2Int) + "/" + String.valueOf(wickets2Int));

            // Six balls means the over is finished but overs has not moved on, so the display
            // rolls over. Overs "4" with 6 balls shows "(5.0 Overs)"; with 3 balls it shows "(4.3
            // Overs)". On this path overs1Str must be a whole number.
            if (balls1Int == 6) {
                int nextOver = Integer.parseInt(overs1Str) + 1;
                overs1.setText("(" + String.valueOf(nextOver) + "." + String.valueOf(0) + " Overs)");
            } else {
                overs1.setText("(" + overs1Str + "." + String.valueOf(balls1Int) + " Overs)");
            }

            // Same roll-over for team 2's row, so a finished over never shows as ".6".
            if (balls2Int == 6) {
                int nextOver = Integer.parseInt(overs2Str) + 1;
                overs2.setText("(" + String.valueOf(nextOver) + "." + String.valueOf(0) + " Overs)");
            } else {
                overs2.setText("(" + overs2Str + "." + String.valueOf(balls2Int) + " Overs)");
            }

            // ---- Target / Showoff section ----
            double ballsLeft = totalBalls - (Double.parseDouble(chaseOvers) * 6.0 + Double.parseDouble(String.valueOf(chaseBalls)));

            // The target line appears only during the chase; a walkover is as finished as a completed
            // match (its score has both innings completed). The length check keeps an empty
            // scoreJson from reaching the innings lookup.
            if (!matchInfo.getString("status").equals("COMPLETED") && !matchInfo.getString("status").equals("WALKOVER") && scoreJson.length() != 0 &&
                    scoreJson.getJSONObject("innings1").getString("status").equals("completed")) {
                // Example: 20-over chase, target 150, chase at 100 runs after 10 overs 3 balls.
                // ballsLeft = 120 - (60 + 3) = 57.0, giving "51 runs needed in 57.0 balls"; the
                // balls print with a decimal because ballsLeft is a double.
                remainingScore.setText(String.valueOf(targetScore - chaseRuns + 1) + " runs needed in " + String.valueOf(ballsLeft) + " balls");
                showoffLayout.setVisibility(View.VISIBLE);
            } else {
                // Hidden before innings 1 completes, after the match is completed or walked over,
                // and when there is no score.
                showoffLayout.setVisibility(View.GONE);
            }

            // ---- Run rates ----
            double reqRunRate = 0.0;
            // The guard keeps the required rate at 0.0 when no balls are left. Continuing the
            // example, 51 / 57.0 * 6 ≈ 5.37 runs per over.
            if (ballsLeft != 0)
                reqRunRate = (targetScore - chaseRuns + 1) / ballsLeft * 6.0;

            // Decimal overs used for the rate division: 4 overs 3 balls becomes 4.5, and 6 balls
            // rounds up to the next whole over.
            double overs1Decimal;
            double overs2Decimal;
            if (balls1Int == 6) {
                overs1Decimal = Integer.parseInt(overs1Str) + 1;
            } else {
                overs1Decimal = Double.parseDouble(overs1Str) + Double.parseDouble(String.valueOf(balls1Int)) / 6.0;
            }
            if (balls2Int == 6) {
                overs2Decimal = Integer.parseInt(overs2Str) + 1;
            } else {
                overs2Decimal = Double.parseDouble(overs2Str) + Double.parseDouble(String.valueOf(balls2Int)) / 6.0;
            }

            // The first innings' rate goes on the row of the team that batted first, the chase's
            // on the other row.
            TextView firstRate = team1BattedFirst ? runRate1 : runRate2;
            TextView chaseRate = team1BattedFirst ? runRate2 : runRate1;
            // The overs divisor follows the same side as the text view. The first-innings rate
            // divides innings1's runs by the overs of the team that batted first.
            double firstDecimal = team1BattedFirst ? overs1Decimal : overs2Decimal;
            double chaseDecimal = team1BattedFirst ? overs2Decimal : overs1Decimal;

            // Zero overs (no ball bowled, or no score at all) hide the row and keep the rate from
            // dividing by zero. Every value is zero when scoreJson is empty, so the innings1
            // lookup inside is only reached with a filled score.
            if (firstDecimal != 0.0) {
                // Example: 80 runs in 10.5 overs (10 overs 3 balls) gives 7.619, shown as
                // "CRR:7.62". String.format uses the device's default locale, so the decimal
                // separator can differ.
                double currentRunRate = firstRuns / firstDecimal;
                // The first innings' rate shows only while the match is under way and innings 1
                // isn't completed.
                if (!matchInfo.getString("status").equals("YET TO SCORE") && !matchInfo.getString("status").equals("COMPLETED") &&
                        !scoreJson.getJSONObject("innings1").getString("status").equals("completed")) {
                    firstRate.setText("CRR:" + String.format("%.2f", currentRunRate));
                    firstRate.setVisibility(View.VISIBLE);
                } else {
                    firstRate.setVisibility(View.GONE);
                }
            } else {
                firstRate.setVisibility(View.GONE);
            }

            // The chase row follows the same zero-overs rule, using the overs of the team batting
            // second.
            if (chaseDecimal != 0.0) {
                // Example: 100 runs in 10.5 overs with the 5.37 requirement from above gives
                // "CRR:9.52 REQ:5.37".
                double currentRunRate = chaseRuns / chaseDecimal;
                // The chase's rate and the required rate show only during the chase: innings 1
                // completed, match not COMPLETED.
                if (!matchInfo.getString("status").equals("COMPLETED") && scoreJson.length() != 0 &&
                        scoreJson.getJSONObject("innings1").getString("status").equals("completed")) {
                    chaseRate.setText("CRR:" + String.format("%.2f", currentRunRate) + " REQ:" + String.format("%.2f", reqRunRate));
                    chaseRate.setVisibility(View.VISIBLE);
                } else {
                    chaseRate.setVisibility(View.GONE);
                }
            } else {
                chaseRate.setVisibility(View.GONE);
            }

            // ---- Match status ----
            switch (matchInfo.getString("status")) {
                case "LIVE":
                    matchStatus.setText("LIVE");
                    matchStatus.setTextColor(ContextCompat.getColor(requireActivity(), R.color.event));
                    break;
                // For a completed match a cup marks the side whose number equals winnerofmatch_id.
                // Any other non-empty id marks team 2, and an empty id shows no cup.
                case "COMPLETED":
                    matchStatus.setText("COMPLETED");
                    matchStatus.setTextColor(ContextCompat.getColor(requireActivity(), R.color.colorAccent));
                    if (!matchInfo.getString("winnerofmatch_id").equals("")) {
                        if (matchInfo.getString("winnerofmatch_id").equals(matchInfo.getString("team1num"))) {
                            winnerIcon1.setVisibility(View.VISIBLE);
                            winnerIcon1.setImageResource(R.drawable.pla4_icon_winner_cup);
                        } else {
                            winnerIcon2.setImageResource(R.drawable.pla4_icon_winner_cup);
                            winnerIcon2.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                // For a walkover the walkover icon goes to team 1 only when winnerofmatch_id
                // equals team1num. Every other value, including an empty one, marks team 2.
                case "WALKOVER":
                    matchStatus.setText("WALKOVER");
                    matchStatus.setTextColor(ContextCompat.getColor(requireActivity(), R.color.red));
                    if (matchInfo.getString("winnerofmatch_id").equals(matchInfo.getString("team1num"))) {
                        winnerIcon1.setVisibility(View.VISIBLE);
                        winnerIcon1.setImageResource(R.drawable.walkover);
                    } else {
                        winnerIcon2.setImageResource(R.drawable.walkover);
                        winnerIcon2.setVisibility(View.VISIBLE);
                    }
                    break;
                // Every status besides LIVE, COMPLETED and WALKOVER is shown as "YET TO SCORE" in
                // yellow. A non-empty winner id still places a cup.
                default:
                    matchStatus.setText("YET TO SCORE");
                    matchStatus.setTextColor(ContextCompat.getColor(requireActivity(), R.color.yellow));
                    if (!matchInfo.getString("winnerofmatch_id").equals("")) {
                        if (matchInfo.getString("winnerofmatch_id").equals(matchInfo.getString("team1num"))) {
                            winnerIcon1.setVisibility(View.VISIBLE);
                            winnerIcon1.setImageResource(R.drawable.pla4_icon_winner_cup);
                        } else {
                            winnerIcon2.setImageResource(R.drawable.pla4_icon_winner_cup);
                            winnerIcon2.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
            }

            // ---- Schedule / date-time and location ----
            if (!matchInfo.getString("day").equals("")) {
                // The shown date is the first ten characters of day plus its last four (the year).
                // When time is non-empty, the start part is appended in 12-hour form via
                // FormatUtil.formatTime12.
                String time = matchInfo.getString("time");
                String[] time1 = time.split("-");
                String day = matchInfo.getString("day");
                // The first 10 characters are "EEE MMM dd", the last four the year.
                String fightTime = matchInfo.getString("day").substring(0, 10) + " " + day.substring(day.length() - 4, day.length())
                        + (time.equals("") ? "" : ", " + FormatUtil.formatTime12(Long.parseLong(time1[0])));
                dateTime.setText(fightTime);
                location.setText(matchInfo.getString("location"));
            } else {
                // No day means unscheduled: the location row is hidden and the date line reads
                // "(Un Scheduled)" in red.
                locationLayout.setVisibility(View.GONE);
                dateTime.setText("(Un Scheduled)");
                dateTime.setTextColor(ContextCompat.getColor(requireActivity(), R.color.red));
            }

            // Hide schedule layout for practice match events
            if (eventInfo.get("practice_match_event").toString().equals("yes")) {
                // View.findViewById returns the view itself when its own id matches.
                // topText.findViewById(R.id.top_text) therefore hides topText.
                scheduleLayout.setVisibility(View.GONE);
                topText.findViewById(R.id.top_text).setVisibility(View.GONE);
            }

            // ---- Officials ----
            if (!matchInfo.get("umpire1_pic").toString().equals(""))
                ProfileImageLoader.loadImageWithFallback(requireActivity(),umpire1Image,matchInfo.get("umpire1_pic").toString(),R.drawable.male);
            // The picture and the name are checked separately. An empty picture skips loading, and
            // an empty name shows "Un-assigned" and hides the image even if a picture was loaded.
            if (!matchInfo.get("umpire1_name").toString().equals(""))
                umpire1Name.setText(matchInfo.get("umpire1_name").toString());
            else {
                umpire1Name.setText("Un-assigned");
                umpire1Image.setVisibility(View.GONE);
            }

            // Same rule for the second umpire. A non-empty picture loads with the male drawable as
            // fallback.
            if (!matchInfo.get("umpire2_pic").toString().equals(""))
                ProfileImageLoader.loadImageWithFallback(requireActivity(),umpire2Image,matchInfo.get("umpire2_pic").toString(),R.drawable.male);
            if (!matchInfo.get("umpire2_name").toString().equals(""))
                umpire2Name.setText(matchInfo.get("umpire2_name").toString());
            else {
                umpire2Name.setText("Un-assigned");
                umpire2Image.setVisibility(View.GONE);
            }

            // Same rule for the scorer's picture and name.
            if (!matchInfo.get("scorer_pic").toString().equals(""))
                ProfileImageLoader.loadImageWithFallback(requireActivity(),scorerImage,matchInfo.get("scorer_pic").toString(),R.drawable.male);
            if (!matchInfo.get("scorer_name").toString().equals(""))
                scorerName.setText(matchInfo.get("scorer_name").toString());
            else {
                scorerName.setText("Un-assigned");
                scorerImage.setVisibility(View.GONE);
            }

            // ---- Scroll text ----
            scrollText.setText("* Find out your Events, Matches and Scores at www.scoreapp.example ");
            // A TextView set to marquee ellipsizing only scrolls while it is selected, so the view
            // is marked selected after its text is set.
            scrollText.setSelected(true);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // =========================================================================
    // NAVIGATION
    // =========================================================================

    public void goBack() {
        // Chooses the return target from the user-role value. "calendar" and "notifications"
        // reopen ProfileActivity on that fragment, and any other value reopens EventManagement on
        // its manage tab. Every branch finishes the current activity after starting the next one.
        Intent intent;
        switch (getDataManager().getUserRole()) {
            case "calendar":
                intent = new Intent(requireActivity(), ProfileActivity.class);
                intent.putExtra("fragment", "calendar");
                startActivity(intent);
                requireActivity().finish();
                break;
            case "notifications":
                intent = new Intent(requireActivity(), ProfileActivity.class);
                intent.putExtra("fragment", "notifications");
                startActivity(intent);
                requireActivity().finish();
                break;
            default:
                intent = new Intent(requireActivity(), EventManagement.class);
                // EventManagement gets where-to-go, where and the event id from the data manager.
                // fromwhere repeats the same role value that chose this branch.
                intent.putExtra("wheretogo", getDataManager().getMatchWhereToGo());
                intent.putExtra("where", getDataManager().getWhere());
                intent.putExtra("fromwhere", getDataManager().getUserRole());
                intent.putExtra("id", getDataManager().getMatchEventId());
                intent.putExtra("tab", "manage");
                startActivity(intent);
                requireActivity().finish();
                break;
        }
    }

}
