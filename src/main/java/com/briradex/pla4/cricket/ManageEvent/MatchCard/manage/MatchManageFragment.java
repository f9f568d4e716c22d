/*
 * Shows the management screen for one cricket match and decides which follow-up screen each button
 * may open. When the view is built, the match, scorecard, event plan, lineups and other matches
 * are loaded from the data manager, and refreshMatch runs prepareMatchData. That step sets three
 * gating flags and may rewrite the lineups inside matchInfo; if it changed anything, saveMatch
 * posts the match and stores what comes back. The click listener then reads those flags, matchInfo
 * and scorecard to either show a role-specific toast or swap in another fragment in
 * match_container. Until refreshMatch has run, all three flags keep their false defaults.
 */
package com.briradex.pla4.cricket.ManageEvent.MatchCard.manage;

import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.ManageEvent.MatchCard.duckworth.MatchDecideFragment;
import com.briradex.pla4.cricket.ManageEvent.MatchCard.scoring.AwardsFragment;
import com.briradex.pla4.cricket.ManageEvent.MatchCard.scoring.CheckInFragment;
import com.briradex.pla4.cricket.ManageEvent.MatchCard.scoring.MatchCompleteFragment;
import com.briradex.pla4.cricket.ManageEvent.MatchCard.scoring.TossCardFragment;
import com.briradex.pla4.cricket.ManageEvent.fixtures.schedule.MatchManualScheduleFragment;
import com.briradex.pla4.cricket.SpecialUtil.BaseFragment;
import com.briradex.pla4.cricket.SpecialUtil.FormatUtil;
import com.briradex.pla4.cricket.SpecialUtil.RequestManager;
import com.briradex.pla4.cricket.data.model.EventData;
import com.briradex.pla4.cricket.network.ApiClient;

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

/**
 * Every navigation goes through replace on R.id.match_container, so this screen and the screens it
 * opens take turns in one container.
 */
public class MatchManageFragment extends BaseFragment {

    /**
     * Both objects come from the data manager when the view is built; prepareMatchData edits
     * matchInfo in place, and the click handlers read the edited copy.
     */
    JSONObject matchInfo, scorecard;
    /**
     * otherMatches holds every match of the event, scanned for unfinished earlier matches; lineups
     * holds each team's roster, keyed by team_num.
     */
    JSONArray otherMatches, lineups;
    /**
     * The event plan. players_per_team plus substitutes_per_team is the lineup size every check
     * below compares against.
     */
    JSONObject matchSettings;
    /**
     * Only the visibility of these two cards is changed, based on the match status in
     * onCreateView.
     */
    CardView completeLayout, scheduleLayout;
    /**
     * Dispatches by view id. A JSONException in any branch is only printed, so the tap then shows
     * nothing and opens no screen.
     */
    private View.OnClickListener buttonClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                // Completing is allowed only once the scorecard names a winner. A scorecard
                // without winnerofmatch_id throws and shows nothing.
                case R.id.complete_match:
                    //check complete match
                    try {
                        if(!scorecard.get("winnerofmatch_id").toString().equals(""))
                            getFragmentManager().beginTransaction().replace(R.id.match_container,new MatchCompleteFragment()).commit();
                        else
                            showToast("Please complete all the Frames in the match to complete");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.decide_match:
                    //check complete match
                    try {
                        // An empty scorecard skips the innings lookup through short-circuit
                        // evaluation and opens the decide screen. A non-empty scorecard lacking
                        // innings1 or innings2 throws instead.
                        if(scorecard.length()!=0 && scorecard.getJSONObject("innings1").getString("status").equals("completed")
                                && scorecard.getJSONObject("innings2").getString("status").equals("completed"))
                        {
                            showToast("Both Innings have been completed");
                        }
                        else
                            getFragmentManager().beginTransaction().replace(R.id.match_container, new MatchDecideFragment()).commit();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.schedule_match:
                    //check complete match

                    try {
                        // Same gate as decide_match: rescheduling is refused only when both
                        // innings are completed.
                        if(scorecard.length()!=0 && scorecard.getJSONObject("innings1").getString("status").equals("completed")
                                && scorecard.getJSONObject("innings2").getString("status").equals("completed"))
                            showToast("Both Innings have been completed");
                        else
                            getFragmentManager().beginTransaction().replace(R.id.match_container, new MatchManualScheduleFragment()).commit();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                // Check-in passes four gates in order: no earlier match still open, both lineups
                // non-empty, both lineups at full size, and the check-in time reached.
                case R.id.check_in:

                    try {
                        // A team number containing a hyphen blocks the tap in the same way as an
                        // earlier unfinished match found by prepareMatchData.
                        if(matchInfo.get("team2num").toString().contains("-") || matchInfo.get("team1num").toString().contains("-")
                                || previousIncomplete) //check for previous incomplete matches and decided match
                        {
                            String user_type= getDataManager().getUserRole();
                            // Organizers ("org") are told to finish the earlier matches
                            // themselves; every other role is told to wait for the organizer.
                            switch (user_type) {
                                case "org":
                                    Toast.makeText(getHostActivity(), "Previous matches need to be completed before proceeding to this match", Toast.LENGTH_LONG).show();
                                    break;
                                default:
                                    Toast.makeText(getHostActivity(), "Previous matches need to be completed by organizer", Toast.LENGTH_LONG).show();
                                    break;
                            }
                        }

                        else if(matchInfo.getJSONObject("lineup1").getJSONArray("player_list").length()==0
                                || matchInfo.getJSONObject("lineup2").getJSONArray("player_list").length()==0 )
                        {
                            String user_type= getDataManager().getUserRole();
                            switch (user_type) {
                                case "org":
                                    Toast.makeText(getHostActivity(), "Assign players to " + matchInfo.getString("team1name") + " and " + matchInfo.getString("team2name") + " before proceeding", Toast.LENGTH_LONG).show();
                                    break;
                                default:
                                    Toast.makeText(getHostActivity(), "Organizer is yet to assign players to these Teams", Toast.LENGTH_LONG).show();
                                    break;
                            }
                        }

                        else if((matchInfo.getJSONObject("lineup1").getJSONArray("player_list").length()<(Integer.parseInt(matchSettings.getString("players_per_team"))+Integer.parseInt(matchSettings.getString("substitutes_per_team"))))
                                || (matchInfo.getJSONObject("lineup2").getJSONArray("player_list").length()<(Integer.parseInt(matchSettings.getString("players_per_team"))+Integer.parseInt(matchSettings.getString("substitutes_per_team"))) ))
                        {
                            // Example: players_per_team "11" and substitutes_per_team "4" need 15
                            // players; a lineup of 14 lands here. Both strings must parse as
                            // integers, or parseInt throws NumberFormatException, which this try
                            // does not catch.
                            String user_type= getDataManager().getUserRole();
                            switch (user_type) {
                                case "org":
                                    // The required count is computed again from the plan, so with
                                    // 11 and 4 the organizer is asked for 15 players per team.
                                    Toast.makeText(getHostActivity(), "Insufficient players in the Teams.Assign " +String.valueOf(Integer.parseInt(matchSettings.getString("players_per_team"))+Integer.parseInt(matchSettings.getString("substitutes_per_team")))
                                            +" players in to each of " + matchInfo.getString("team1name") + " and " + matchInfo.getString("team2name") + " before proceeding", Toast.LENGTH_LONG).show();
                                    break;
                                default:
                                    Toast.makeText(getHostActivity(), "Organizer is yet to assign players to these Teams", Toast.LENGTH_LONG).show();
                                    break;
                            }
                        }
                        else{

                            // checkInAvailable is true while the opening time is still ahead, so
                            // true means "wait" and the toast gives the time. False opens
                            // CheckInFragment. It is only set true when time is non-empty, so the
                            // inner check always passes.
                            if(checkInAvailable) {
                                if(!matchInfo.getString("time").equals(""))
                                {
                                    // Example: a start offset of 36,000,000 ms minus 7,200,000
                                    // gives 28,800,000, so the toast shows 8:00 AM on that day.
                                    SimpleDateFormat date_obj = new SimpleDateFormat("EEE MMM dd HH:mm:ss z yyyy", Locale.US);



                                    // check-in opens two hours before the match starts
                                    long check_in_open =Long.parseLong(matchInfo.getString("time").split("-")[0])-7200*1000;
                                    // formatTime12 takes the time since midnight: the offset, before the day is added
                                    String check_in_time = FormatUtil.formatTime12(check_in_open);
                                    // The parsed day is added after the clock string has been
                                    // formatted, so the clock reflects only the offset within the
                                    // day.
                                    try {
                                        Date date=date_obj.parse(matchInfo.getString("day"));
                                        check_in_open+=date.getTime();
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }
                                    // The date part comes from the full timestamp (day plus
                                    // offset) and the clock part from the offset alone.
                                    String check_in_open_string= FormatUtil.formatDate(check_in_open)+" "+check_in_time;
                                    Toast.makeText(getHostActivity(),"Check in will be available at "+check_in_open_string, Toast.LENGTH_LONG).show();
                                }

                            }
                            else
                                getFragmentManager().beginTransaction().replace(R.id.match_container,new CheckInFragment()).commit();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                // Scoring is refused while the status mentions an innings, is then held to the
                // same earlier-match gate as check-in, and finally waits for the scoring time
                // before checking that players have checked in.
                case R.id.score:
                try {
                    if(matchInfo.getString("status").contains("Innings"))
                        showToast("Please resume Innings to continue Scoring");
                    else if(matchInfo.get("team2num").toString().contains("-") || matchInfo.get("team1num").toString().contains("-")
                            || previousIncomplete) //check for previous incomplete matches
                    {
                        String user_type= getDataManager().getUserRole();

                        switch (user_type) {
                            case "org":
                                Toast.makeText(getHostActivity(), "Previous matches need to be completed before proceeding to this match", Toast.LENGTH_LONG).show();
                                break;
                            default:
                                Toast.makeText(getHostActivity(), "Previous matches need to be completed by organizer", Toast.LENGTH_LONG).show();
                                break;
                        }
                    }
                    else{
                        // scoringAvailable is true while the scoring time is still ahead.
                        // prepareMatchData also sets it true when time is empty and a team name
                        // contains a tab; in that case the empty-time branch below goes straight
                        // to the check-in count.
                        if(scoringAvailable) {
                            if(!matchInfo.getString("time").equals("")) {
                                // Example: a start offset of 36,000,000 ms minus 900,000 gives
                                // 35,100,000, so the toast shows 9:45 AM on that day.
                                SimpleDateFormat date_obj = new SimpleDateFormat("EEE MMM dd HH:mm:ss z yyyy", Locale.US);

                                // scoring opens 15 minutes before the match starts
                                long match_start_time = Long.parseLong(matchInfo.getString("time").split("-")[0]) - 15 * 60 * 1000;
                                // Formatted before the day is added, for the same reason as the
                                // check-in clock above.
                                String match_start_clock = FormatUtil.formatTime12(match_start_time);
                                try {
                                    Date date = date_obj.parse(matchInfo.getString("day"));
                                    match_start_time += date.getTime();
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }

                                // Date from the full timestamp, clock from the offset alone, as in
                                // the check-in toast.
                                String match_start_time_string = FormatUtil.formatDate(match_start_time) + " " + match_start_clock;
                                Toast.makeText(getHostActivity(), "Scoring will be available at " + match_start_time_string, Toast.LENGTH_LONG).show();
                            }
                            else
                                checkPlayersCheckedIn(getDataManager().getTeam1Lineup(),getDataManager().getTeam2Lineup());
                        }
                        else {
                            // With the scoring time reached, the toss screen opens only after
                            // every player in both stored lineups is counted as checked in.
                            checkPlayersCheckedIn(getDataManager().getTeam1Lineup(),getDataManager().getTeam2Lineup());
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                    break;
                // Awards need no open earlier match, a non-empty scorecard, a status other than
                // WALKOVER, a scoring_status other than NO RESULT, and both innings completed,
                // checked in that order.
                case R.id.awards:
                    try {
                        if(matchInfo.get("team2num").toString().contains("-") || matchInfo.get("team1num").toString().contains("-")
                                || previousIncomplete) //check for previous incomplete matches
                        {
                            String user_type= getDataManager().getUserRole();
                            switch (user_type) {
                                case "org":
                                    Toast.makeText(getHostActivity(), "Previous matches need to be completed before proceeding to this match", Toast.LENGTH_LONG).show();
                                    break;
                                default:
                                    Toast.makeText(getHostActivity(), "Previous matches need to be completed by organizer", Toast.LENGTH_LONG).show();
                                    break;
                            }
                        }
                        else{


                            // An empty scorecard means no innings were recorded, so it gets the
                            // same "complete innings" message as unfinished innings.
                            if(scorecard.length() !=0 )
                            {
                                if(matchInfo.getString("status").equals("WALKOVER"))
                                {
                                    String user_type= getDataManager().getUserRole();
                                    switch (user_type) {
                                        case "org":
                                            showToast("You can't assign Awards in Walkover");
                                            break;
                                        default:
                                            Toast.makeText(getHostActivity(), "This match is a Walkover", Toast.LENGTH_LONG).show();
                                            break;
                                    }
                                }

                                else if(scorecard.getString("scoring_status").equals("NO RESULT"))
                                {
                                    String user_type= getDataManager().getUserRole();
                                    switch (user_type) {
                                        case "org":
                                            showToast("You can't assign Awards in No Result Match");
                                            break;
                                        default:
                                            Toast.makeText(getHostActivity(), "This match is a No Result Match", Toast.LENGTH_LONG).show();
                                            break;
                                    }
                                }
                                else if(scorecard.getJSONObject("innings1").getString("status").equals("completed")
                                        && scorecard.getJSONObject("innings2").getString("status").equals("completed"))
                                {
                                    // Reached only when both innings report "completed"; any other
                                    // status string falls to the message below.
                                    getFragmentManager().beginTransaction().replace(R.id.match_container,new AwardsFragment()).commit();

                                }
                                else
                                {
                                    // Innings exist but at least one is not completed.
                                    String user_type= getDataManager().getUserRole();
                                    switch (user_type) {
                                        case "org":
                                            showToast("Please Complete Innings");
                                            break;
                                        default:
                                            Toast.makeText(getHostActivity(), "Innings is not yet completed", Toast.LENGTH_LONG).show();
                                            break;
                                    }

                                }

                            }
                            else
                            {
                                // Same messages as unfinished innings, for a scorecard that has no
                                // data at all.
                                String user_type= getDataManager().getUserRole();
                                switch (user_type) {
                                    case "org":
                                        showToast("Please Complete Innings");
                                        break;
                                    default:
                                        Toast.makeText(getHostActivity(), "Innings is not yet completed", Toast.LENGTH_LONG).show();
                                        break;
                                }
                            }

                        }



                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;

            }
        }
    };
    /**
     * Set by prepareMatchData when a lower-numbered match outside this match's time window is
     * still YET TO SCORE or LIVE. Once set true it is never reset here.
     */
    boolean previousIncomplete=false;
    /**
     * Both flags are true while their opening time is still in the future: check-in opens two
     * hours before the start, scoring fifteen minutes before it.
     */
    boolean checkInAvailable =false, scoringAvailable =false;



    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        // The layout must contain every id looked up below; the click listener relies on
        // match_container existing in the host.
        View view = inflater.inflate(R.layout.fragment_match_manage, container, false);
        setElevation(view.findViewById(R.id.topbar));

        // Both JSON objects must be loaded before refreshMatch, because prepareMatchData and the
        // click handlers read these fields without null checks.
        matchInfo = getDataManager().getMatchJson();
        scorecard = getDataManager().getScoreJson();

        try {
            EventData eventData = getDataManager().getMatch();
            // Matches, plan and players arrive as JSON strings in EventData and are parsed into
            // fresh objects here.
            otherMatches = new JSONArray(eventData.getMatches());
            matchSettings = new JSONObject(eventData.getPlan());
            // An empty substitutes_per_team counts as 0, as the check-in screen counts it.
            if (matchSettings.optString("substitutes_per_team").equals(""))
                matchSettings.put("substitutes_per_team", "0");
            // The team rosters used by prepareMatchData to replace lineups that are too short.
            lineups = new JSONArray(eventData.getPlayers());

            completeLayout = (CardView) view.findViewById(R.id.match_complete_layout);
            scheduleLayout = (CardView) view.findViewById(R.id.schedule_match_layout);

            // All six action buttons share one listener that dispatches on view id.
            view.findViewById(R.id.check_in).setOnClickListener(buttonClickListener);
            view.findViewById(R.id.score).setOnClickListener(buttonClickListener);
            view.findViewById(R.id.awards).setOnClickListener(buttonClickListener);
            view.findViewById(R.id.decide_match).setOnClickListener(buttonClickListener);
            view.findViewById(R.id.schedule_match).setOnClickListener(buttonClickListener);
            view.findViewById(R.id.complete_match).setOnClickListener(buttonClickListener);
            view.findViewById(R.id.back).setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    goBack();
                }
            });

            // Finished matches (COMPLETED or WALKOVER) hide both cards. A LIVE match shows only
            // the complete card; any other status shows only the schedule card.
            switch (matchInfo.getString("status")) {
                case "COMPLETED":
                case "WALKOVER":
                    completeLayout.setVisibility(View.GONE);
                    scheduleLayout.setVisibility(View.GONE);
                    break;
                case "LIVE":
                    completeLayout.setVisibility(View.VISIBLE);
                    scheduleLayout.setVisibility(View.GONE);
                    break;
                default:
                    completeLayout.setVisibility(View.GONE);
                    scheduleLayout.setVisibility(View.VISIBLE);
                    break;

            }

            // Runs after the views and listeners are set, so a tap made before the refresh
            // finishes reads the default false flags.
            refreshMatch();

            // Records this screen as current in the data manager, for code that checks which
            // screen is showing.
            getDataManager().setCurrentFragment("MatchManage");


        } catch (JSONException e) {
            e.printStackTrace();
        }

        return view;
    }

    /**
     * Runs prepareMatchData through the request manager behind a progress dialog, then saves the
     * match only if that step reports a change.
     */
    private void refreshMatch(){
        showProgressDialog();
        getRequestManager().subscribeJson(new RequestManager.JsonCallback() {

            @Override
            public void onSuccess(JSONObject jsonObject) {

                try {
                    hideProgressDialog();

                    // matchInfo is the same object prepareMatchData edited, so the rewritten
                    // lineups are what gets posted.
                    if(jsonObject.getBoolean("result"))
                        saveMatch(matchInfo);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(String result) {
                // The dialog is hidden on both success and error, so it cannot stay on screen
                // after either outcome.
                showGenericError();
                hideProgressDialog();

            }

            @Override
            public Observable<JSONObject> getObservable() {
                // defer postpones prepareMatchData until subscription, so it runs when the request
                // manager subscribes, not when this observable is built.
                return Observable.defer(new Callable<ObservableSource<? extends JSONObject>>() {
                    @Override
                    public ObservableSource<? extends JSONObject> call() {

                        return Observable.just(prepareMatchData());
                    }
                });
            }
        });
    }

    /**
     * Sets the three gating flags from the match times, fills short lineups from the event
     * rosters, and gives full-size lineups without statistics a zeroed record per player. It
     * returns {"result": true} when it changed matchInfo.
     */
    private JSONObject prepareMatchData(){

        // result tells whether the match has to be saved
        boolean result =false;

        try {

            int noOfMatches =otherMatches.length();
            // matchwisenum orders matches within the event; only matches with a smaller number
            // count as earlier in the scan below.
            int matchwisenum= Integer.parseInt(matchInfo.getString("matchwisenum"));

            // time holds "start-end" offsets in milliseconds within the day. Without it no flag is
            // changed, apart from the tab case below.
            if(!matchInfo.getString("time").equals("")) {
                long match_time=Long.parseLong(matchInfo.getString("time").split("-")[0]);
                String match_date = matchInfo.getString("day");
                // The pattern is the layout Date.toString() produces, parsed with English day
                // and month names. A day that fails to parse skips the scan and leaves both time
                // flags unchanged.
                SimpleDateFormat date_obj=new SimpleDateFormat("EEE MMM dd HH:mm:ss z yyyy", Locale.US);
                try {
                    // A parse failure of this day, or of any other match's day inside the loop,
                    // jumps to the catch below. It skips the rest of the scan and both
                    // availability flags.
                    Date date=date_obj.parse(match_date);
                    match_time+=date.getTime();     // time of match
                    // Stops at the first blocking match, so previousIncomplete only records that
                    // one exists, not how many.
                    for (int i=0;i<noOfMatches;i++)
                    {
                        // Matches without a time cannot be placed in time and are ignored, even if
                        // they are unfinished.
                        if(otherMatches.getJSONObject(i).get("time").equals(""))
                            continue;
                        //start time of other matches
                        long otherMatchTime=Long.parseLong(otherMatches.getJSONObject(i).get("time").toString().split("-")[0])+date_obj.parse(otherMatches.getJSONObject(i).getString("day")).getTime();
                        // Absolute end of the other match: the second part of its time string plus
                        // its parsed day.
                        long otherMatchEndTime=Long.parseLong(otherMatches.getJSONObject(i).get("time").toString().split("-")[1])+date_obj.parse(otherMatches.getJSONObject(i).getString("day")).getTime();
                        // Example: this match is number 5 at 10:00. Match 3 running 09:00–11:00
                        // and still LIVE is skipped, because 10:00 falls inside its window. Match
                        // 3 running 07:00–09:00 and LIVE makes previousIncomplete true.
                        if(Integer.parseInt(otherMatches.getJSONObject(i).get("matchwisenum").toString())<matchwisenum)
                            if((match_time<otherMatchTime ||match_time> otherMatchEndTime))
                            {
                                // Only these two statuses block; any other status, such as
                                // COMPLETED or WALKOVER, lets the scan continue.
                                if(otherMatches.getJSONObject(i).getString("status").equals("YET TO SCORE")
                                        || otherMatches.getJSONObject(i).getString("status").equals("LIVE"))
                                {
                                    previousIncomplete=true;
                                    break;
                                }
                            }
                    }

                    // match_time already includes the day, so this compares an absolute instant
                    // with the current clock. Example: a start of 10:00 stays true until 08:00
                    // that day.
                    checkInAvailable=(match_time-2*60*60*1000)>System.currentTimeMillis();
                    // Rebuilds the same absolute start from the raw offset and the parsed day,
                    // then subtracts fifteen minutes instead of two hours.
                    scoringAvailable=(Long.parseLong(matchInfo.getString("time").split("-")[0])+date.getTime()-15*60*1000)>System.currentTimeMillis();
                } catch (ParseException e) {
                    e.printStackTrace();
                }


            }
            else if (matchInfo.getString("team1name").contains("\t") || matchInfo.getString("team2name").contains("\t"))
                scoringAvailable=true;




            // If either lineup is short, both lineups are replaced by any roster whose team_num
            // matches. result becomes true even when no roster matches.
            if((matchInfo.getJSONObject("lineup1").getJSONArray("player_list").length()<(Integer.parseInt(matchSettings.getString("players_per_team"))+Integer.parseInt(matchSettings.getString("substitutes_per_team"))))
                    || (matchInfo.getJSONObject("lineup2").getJSONArray("player_list").length()<(Integer.parseInt(matchSettings.getString("players_per_team"))+Integer.parseInt(matchSettings.getString("substitutes_per_team"))) ))
            {
                // lineups get replaced from the event data
                result=true;
                // Rosters matching neither team number are skipped. A later roster with the same
                // number overwrites an earlier one.
                int noOfTeams = lineups.length();

                for (int i=0; i<noOfTeams;i++)
                    if(lineups.getJSONObject(i).get("team_num").toString().equals(matchInfo.get("team1num").toString()))
                        matchInfo.put("lineup1",lineups.getJSONObject(i));
                    else if (lineups.getJSONObject(i).get("team_num").toString().equals(matchInfo.get("team2num").toString()))
                        matchInfo.put("lineup2",lineups.getJSONObject(i));
            }

            // Example: with 11 + 4, a lineup of exactly 15 whose first player has no p_batting
            // triggers a rebuild of both lineups. Only the first player is checked. A required
            // size of 0 with an empty list throws here.
            if((matchInfo.getJSONObject("lineup1").getJSONArray("player_list").length()==(Integer.parseInt(matchSettings.getString("players_per_team"))+Integer.parseInt(matchSettings.getString("substitutes_per_team")))
                    && !matchInfo.getJSONObject("lineup1").getJSONArray("player_list").getJSONObject(0).has("p_batting"))
                    || (matchInfo.getJSONObject("lineup2").getJSONArray("player_list").length()==(Integer.parseInt(matchSettings.getString("players_per_team"))+Integer.parseInt(matchSettings.getString("substitutes_per_team")))
                    && !matchInfo.getJSONObject("lineup2").getJSONArray("player_list").getJSONObject(0).has("p_batting"))){
                // players get fresh batting and bowling records
                result=true;
                JSONArray lineup1PlayerList = new JSONArray();
                JSONArray lineup2PlayerList = new JSONArray();

                // Both lists start empty, so a missing lineup leaves that side with zero players
                // instead of stopping the rebuild.
                try {
                    lineup1PlayerList =   matchInfo.getJSONObject("lineup1").getJSONArray("player_list");
                    lineup2PlayerList =   matchInfo.getJSONObject("lineup2").getJSONArray("player_list");
                } catch (JSONException e) {
                    e.printStackTrace();
                }





                // New arrays are built instead of editing players in place, so the old lists stay
                // unchanged until both loops finish.
                JSONArray newLineup1 = new JSONArray() ;
                JSONArray newLineup2 = new JSONArray() ;

                JSONObject tempTeam1 = new JSONObject();
                JSONObject tempTeam2 = new JSONObject();
                int lineup1player_list_length =lineup1PlayerList.length();
                int lineup2player_list_length =lineup2PlayerList.length();

                JSONObject tempPlayer = new JSONObject();
                JSONObject tempObj = new JSONObject();
                JSONObject tempObj2= new JSONObject();
                // Both lists are put into matchInfo only after both loops succeed. If any player
                // lacks one of the copied string fields, getString throws and neither lineup
                // changes.
                try {
                    for(int j = 0 ; j <lineup1player_list_length ; j++)
                    {

                        tempPlayer =new JSONObject();
                        // Each new player keeps only these identity and status fields from the old
                        // entry; anything else on the old player is dropped.
                        tempPlayer.put("profile_pic",lineup1PlayerList.getJSONObject(j).getString("profile_pic"));
                        tempPlayer.put("check_in_status",lineup1PlayerList.getJSONObject(j).getString("check_in_status"));
                        tempPlayer.put("team_role",lineup1PlayerList.getJSONObject(j).getString("team_role"));
                        tempPlayer.put("player_role",lineup1PlayerList.getJSONObject(j).getString("player_role"));
                        // Fielding counts start at zero.
                        tempPlayer.put("catches",0);
                        tempPlayer.put("runouts",0);
                        tempPlayer.put("stumps",0);
                        tempPlayer.put("_id",lineup1PlayerList.getJSONObject(j).getString("_id"));
                        tempPlayer.put("name",lineup1PlayerList.getJSONObject(j).getString("name"));

                        // Zeroed batting record: not out, no runs, no balls, no boundaries, empty
                        // scoreboard.
                        tempObj =new JSONObject();
                        tempObj.put("out","no");
                        tempObj.put("no_of_balls",0);
                        tempObj.put("innings","no");
                        tempObj.put("no_of_runs",0);
                        tempObj.put("no_of_4s",0);
                        tempObj.put("scoreboard","");
                        tempObj.put("no_of_6s",0);
                        tempPlayer.put("p_batting",tempObj);

                        // Zeroed bowling record covering overs, balls, runs, wickets, maidens and
                        // each kind of extra.
                        tempObj2     =new JSONObject();
                        tempObj2.put("legbyes",0);
                        tempObj2.put("wides",0);
                        tempObj2.put("maiden",0);
                        tempObj2.put("no_of_overs",0);
                        tempObj2.put("no_of_balls",0);
                        tempObj2.put("innings","no");
                        tempObj2.put("byes",0);
                        tempObj2.put("scoreboard","");
                        tempObj2.put("no_of_runs",0);
                        tempObj2.put("no_of_wickets",0);
                        tempObj2.put("noballs",0);
                        tempPlayer.put("p_bowling",tempObj2);


                        // Players are added in their original order, so list positions are the
                        // same before and after.
                        newLineup1.put(tempPlayer);


                    }

                    // Same rebuild for the second lineup, with the fields in a different order;
                    // JSONObject key order carries no meaning.
                    for(int k = 0 ; k <lineup2player_list_length ; k++)
                    {
                        tempPlayer =new JSONObject();
                        //loop for lineup2
                        tempPlayer.put("catches",0);
                        tempPlayer.put("stumps",0);
                        tempPlayer.put("profile_pic",lineup2PlayerList.getJSONObject(k).getString("profile_pic"));
                        tempPlayer.put("check_in_status",lineup2PlayerList.getJSONObject(k).getString("check_in_status"));
                        tempPlayer.put("team_role",lineup2PlayerList.getJSONObject(k).getString("team_role"));
                        tempPlayer.put("player_role",lineup2PlayerList.getJSONObject(k).getString("player_role"));
                        tempPlayer.put("_id",lineup2PlayerList.getJSONObject(k).getString("_id"));
                        tempPlayer.put("name",lineup2PlayerList.getJSONObject(k).getString("name"));
                        tempPlayer.put("runouts",0);

                        tempObj2=new JSONObject();
                        tempObj2.put("legbyes",0);
                        tempObj2.put("wides",0);
                        tempObj2.put("no_of_balls",0);
                        tempObj2.put("innings","no");
                        tempObj2.put("byes",0);
                        tempObj2.put("no_of_runs",0);
                        tempObj2.put("no_of_wickets",0);
                        tempObj2.put("no_of_overs",0);
                        tempObj2.put("noballs",0);
                        tempObj2.put("scoreboard","");
                        tempObj2.put("maiden",0);
                        tempPlayer.put("p_bowling",tempObj2);


                        tempObj =new JSONObject();
                        tempObj.put("out","no");
                        tempObj.put("no_of_balls",0);
                        tempObj.put("innings","no");
                        tempObj.put("no_of_runs",0);
                        tempObj.put("no_of_4s",0);
                        tempObj.put("scoreboard","");
                        tempObj.put("no_of_6s",0);
                        tempPlayer.put("p_batting",tempObj);


                        //loop ends
                        newLineup2.put(tempPlayer);



                    }


                    //lineup1 & lineup2 filling
                    matchInfo.getJSONObject("lineup1").put("player_list",newLineup1);
                    matchInfo.getJSONObject("lineup2").put("player_list",newLineup2);

                }
                catch (JSONException e)
                {


                    // A failure here leaves both lineups unchanged, but result stays true, so the
                    // unchanged match is still saved.
                    e.printStackTrace();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }



        // Wrapped in a JSONObject so it fits the request manager's JSON callback, which reads the
        // "result" key.
        JSONObject object=new JSONObject();
        try {
            object.put("result",result);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return object;
    }

    /**
     * Posts the given match and, on success, updates the event data and then stores the posted
     * match locally. The order means the local match is saved only after the event data has been
     * updated.
     */
    public void saveMatch(final JSONObject match)
    {
        // Offline, nothing is posted, no progress dialog is shown, and matchInfo keeps its
        // in-memory changes only.
        if(isConnected())
        {
            showProgressDialog();
            // The "match" endpoint receives the match object as it stands when post is called.
            getConnectionTracker().post("match", match, new ApiClient.ApiCallback() {
                @Override
                public void onSuccess(JSONObject result) {
                    try {
                        // The data the server returns replaces the event data, stored as
                        // MatchCardActivity stores the event it loads; the posted match, with the
                        // lineups prepareMatchData gave it, stays the device's match.
                        JSONObject data = result.getJSONObject("data");
                        getDataManager().updateMatch(data.get("basicdata").toString(), data.get("plangame").toString(), data.get("players").toString(),
                                data.get("teams").toString(), null, data.get("matches").toString(), null, null, null);
                        getDataManager().saveMatchJson(match);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Reached even when reading the response throws, so the dialog never stays on
                    // screen after a successful call.
                    hideProgressDialog();

                }

                @Override
                public void onError(String errorMsg) {
                    // A failed post leaves the local match copy unchanged.
                    showRecheckInternetError();
                    hideProgressDialog();
                }
            });
        }
        else
        {
            // The lineup changes made by prepareMatchData stay only in memory until a later save
            // succeeds.
            showNoInternetError();

        }
    }

    /**
     * Counts checked-in players through the request manager behind a progress dialog and opens the
     * toss screen only if every player in both lineups is checked in.
     */
    private void checkPlayersCheckedIn(final JSONArray lineup1PlayerList, final JSONArray lineup2PlayerList){
        showProgressDialog();
        getRequestManager().subscribeJson(new RequestManager.JsonCallback() {

            @Override
            public void onSuccess(JSONObject jsonObject) {

                try {
                    // result is true only when every player in both lineups has the exact status
                    // "Checked In".
                    if(jsonObject.getBoolean("result")){
                        // Reaching the toss screen means all timing and check-in gates have
                        // passed.
                        getFragmentManager().beginTransaction().replace(R.id.match_container,new TossCardFragment()).commit();
                    }
                    else{
                        // Organizers are told to check players in; other roles are told to wait
                        // for the organizer.
                        String user_type= getDataManager().getUserRole();
                        switch (user_type) {
                            case "org":
                                showToast("Please check-in all the players to score");
                                break;
                            default:
                                Toast.makeText(getHostActivity(), "Players are not yet checked-in by organizer", Toast.LENGTH_LONG).show();
                                break;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Hidden after the JSON handling, so a JSONException above still removes the
                // dialog.
                hideProgressDialog();

            }

            @Override
            public void onError(String result) {
                showGenericError();
                hideProgressDialog();

            }

            @Override
            public Observable<JSONObject> getObservable() {
                // Deferred like refreshMatch, so the count runs only when the request manager
                // subscribes.
                return Observable.defer(new Callable<ObservableSource<? extends JSONObject>>() {
                    @Override
                    public ObservableSource<? extends JSONObject> call() {

                        // The lineups are captured as final parameters when the click happens, so
                        // later changes to the stored lineups do not affect this count.
                        return Observable.just(countCheckedInPlayers(lineup1PlayerList,lineup2PlayerList));
                    }
                });
            }
        });

    }

    /**
     * Returns {"result": true} only when both lineups are non-empty and every player has
     * check_in_status "Checked In".
     */
    private JSONObject countCheckedInPlayers(JSONArray lineup1PlayerList, JSONArray lineup2PlayerList){
        int checkedInCount=0;
        boolean result=false;

        // Example: lineups of 15 and 15 with 29 checked in give 29 != 30, so result stays false.
        int p1= lineup1PlayerList.length();
        int p2 = lineup2PlayerList.length();

        // both lineups need players before anyone counts as checked in
        if(p1!=0 && p2!=0) {
            try {
                // The comparison is exact and case-sensitive; "checked in" or any other spelling
                // is not counted.
                for(int i=0; i<p1; i++){
                    if(lineup1PlayerList.getJSONObject(i).getString("check_in_status").equals("Checked In"))
                        checkedInCount++;
                }

                for(int i=0; i<p2; i++){
                    if(lineup2PlayerList.getJSONObject(i).getString("check_in_status").equals("Checked In"))
                        checkedInCount++;
                }

                // A player without check_in_status throws before this line, so result stays false.
                result= (checkedInCount==p1+p2);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Wrapped for the request manager's JSON callback, which reads the "result" key.
        JSONObject object=new JSONObject();
        try {
            object.put("result",result);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return object;

    }

    public void goBack(){
        // Returning means replacing this fragment in the same container with the match tabs
        // screen; nothing from this screen is kept.
        getFragmentManager().beginTransaction().replace(R.id.match_container,new MatchTabsFragment()).commit();
    }

}
