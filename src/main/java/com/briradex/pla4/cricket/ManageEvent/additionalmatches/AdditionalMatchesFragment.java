/*
 * Lists a user's matches in an event, shows how many are completed, live or upcoming, and decides
 * whether a tapped match may open in MatchCardActivity. onCreateView reads the event plan, the
 * match list and the event teams from the data manager as JSON, binds the matches to
 * MatchListAdapter, and starts loadMatchCounts to fill the three counters through the request
 * manager. A row tap calls openMatch, which runs checkMatchAvailability for that match and reads
 * its four-slot result array by index to show a toast or launch the scorecard. The fragment, the
 * adapter and both checks all read the same matches array, while teams feeds only the team-size
 * check.
 */
package com.briradex.pla4.cricket.ManageEvent.additionalmatches;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.briradex.pla4.cricket.ManageEvent.EventManagement;
import com.briradex.pla4.cricket.ManageEvent.MatchCard.MatchCardActivity;
import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.SpecialUtil.BaseFragment;
import com.briradex.pla4.cricket.SpecialUtil.FormatUtil;
import com.briradex.pla4.cricket.SpecialUtil.RequestManager;
import com.briradex.pla4.cricket.Util.ProfileImageLoader;
import com.briradex.pla4.cricket.Views.CircleImageView;
import com.briradex.pla4.cricket.data.model.EventData;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdditionalMatchesFragment extends BaseFragment {

    /**
     * Kept so the count callback can look up its three text views after onCreateView has returned.
     */
    View rootView;
    private RecyclerView matchList;
    private RecyclerView.LayoutManager layoutManager;
    MatchListAdapter matchAdapter;
    TextView emptyText;
    JSONArray days = new JSONArray();
    /**
     * Rows from getMyMatches. The adapter holds this same array, and the status counts and the
     * availability checks scan it.
     */
    JSONArray matches = new JSONArray();
    /**
     * Every team of the event, not only the teams of one match. checkMatchAvailability needs each
     * entry to have a player_list array.
     */
    JSONArray teams = new JSONArray();
    int matchTotal;
    JSONObject schedule = new JSONObject();
    JSONObject eventDetails = new JSONObject();
    JSONArray eventMatches = new JSONArray();
    /**
     * Loop bound for countMatchStatuses. It is set in onCreateView before loadMatchCounts runs.
     */
    int matchCount = 0;
    String eventKey = "";

    /**
     * Holds the single-digit minute strings; onBindViewHolder puts a leading zero in front of any
     * minute found here.
     */
    List digits;
    /**
     * countMatchStatuses adds to these counters from their starting zero, and the success callback
     * of loadMatchCounts shows them.
     */
    int completedCount = 0;
    int liveCount = 0;
    int upcomingCount = 0;

    public AdditionalMatchesFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.additionalmatches, container, false);

        setElevation(rootView.findViewById(R.id.topbar));

        matchList = (RecyclerView) rootView.findViewById(R.id.matchlist);
        matchList.setHasFixedSize(true);
        // Lays out the match rows as a single vertical list.
        layoutManager = new LinearLayoutManager(getActivity());
        matchList.setLayoutManager(layoutManager);

        emptyText = (TextView) rootView.findViewById(R.id.txt);

        // The host activity must be EventManagement, or this cast throws a ClassCastException.
        eventKey = ((EventManagement)getActivity()).organizerId;

        // Filled on each view creation, so the list is rebuilt whenever the view is recreated.
        digits = new ArrayList<>();
        digits.add("0");
        digits.add("1");
        digits.add("2");
        digits.add("3");
        digits.add("4");
        digits.add("5");
        digits.add("6");
        digits.add("7");
        digits.add("8");
        digits.add("9");


        EventData event = getDataManager().getMatch();

        // All five parses share one try block. If one fails, the fields after it keep their empty
        // defaults. For example, a bad plan string leaves matches empty, so the empty message is
        // shown.
        try {
            eventDetails = new JSONObject(event.getPlan());
            schedule = new JSONObject(event.getPlan());
            matches = new JSONArray(getDataManager().getMyMatches());
            teams = new JSONArray(event.getTeams());
            eventMatches = new JSONArray(event.getMatches());
        } catch(JSONException e) {
            e.printStackTrace();
        }

        matchTotal = matches.length();

        try {
            // If the plan has no "days" key, days stays the empty array it was initialised with.
            days = schedule.getJSONArray("days");
        } catch(JSONException e) {
            e.printStackTrace();
        }

        // Must be set before loadMatchCounts, because countMatchStatuses loops up to this value.
        matchCount = matches.length();

        // No adapter is attached when the list is empty. The text view takes the list's place
        // instead.
        if(matches.length() == 0) {
            matchList.setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);
            emptyText.setText("You are not part of any match yet");
        } else {
            matchAdapter = new MatchListAdapter(matches);
            matchList.setAdapter(matchAdapter);
            matchList.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.GONE);
        }

        loadMatchCounts();

        FrameLayout backButton = (FrameLayout) rootView.findViewById(R.id.back);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        // Records the same value that openMatch later passes to MatchCardActivity as "wheretogo".
        getDataManager().setWhereToGo("JScorematches");

        return rootView;
    }

    /**
     * Counts match statuses through the request manager. The success callback ignores the returned
     * object and reads the counter fields that countMatchStatuses filled.
     */
    private void loadMatchCounts() {
        getRequestManager().subscribeJson(new RequestManager.JsonCallback() {
            @Override
            public Observable<JSONObject> getObservable() {
                // defer delays countMatchStatuses until subscription, so the counting runs when
                // the request manager subscribes, not when the observable is built.
                return Observable.defer(new Callable<ObservableSource<? extends JSONObject>>() {
                    public ObservableSource<? extends JSONObject> observeCounts() {
                        return Observable.just(countMatchStatuses());
                    }

                    @Override
                    public ObservableSource<? extends JSONObject> call() throws Exception {
                        return observeCounts();
                    }
                });
            }

            // Shows the three counters as plain numbers. For example, two completed rows and one
            // walkover give "3" in the completed box.
            @Override
            public void onSuccess(JSONObject result) {
                ((TextView)rootView.findViewById(R.id.matches_completed)).setText(String.valueOf(completedCount));
                ((TextView)rootView.findViewById(R.id.matches_live)).setText(String.valueOf(liveCount));
                ((TextView)rootView.findViewById(R.id.matches_not_started)).setText(String.valueOf(upcomingCount));

                hideProgressDialog();
            }

            @Override
            public void onError(String errorMessage) {
                // Shows a generic error and hides the progress dialog, leaving the counters as
                // they are.
                showGenericError();
                hideProgressDialog();
            }
        });
    }

    /**
     * Puts each row into one bucket by its "status" text. COMPLETED and WALKOVER both count as
     * completed. For example, COMPLETED, WALKOVER, LIVE and YET TO SCORE give completed 2, live 1
     * and upcoming 1. Any other status is counted nowhere.
     */
    private JSONObject countMatchStatuses() {
        for(int i = 0; i < matchCount; i++) {
            try {
                // A row without "status" throws JSONException. That row is skipped and the loop
                // goes on with the next.
                String status = matches.getJSONObject(i).get("status").toString();

                // The counts use only "status", while the list badges pick LIVE or UPCOMING from
                // "toss", so a match can be counted one way and badged another.
                switch(status) {
                    case "COMPLETED": {
                        completedCount++;
                        break;
                    }
                    case "WALKOVER": {
                        completedCount++;
                        break;
                    }
                    case "YET TO SCORE": {
                        upcomingCount++;
                        break;
                    }
                    case "LIVE": {
                        liveCount++;
                        break;
                    }
                }
            } catch(JSONException e) {
                e.printStackTrace();
            }
        }

        // The empty object only signals completion. The results live in the counter fields.
        return new JSONObject();
    }

    /**
     * Replaces the content of manage_container without adding a back-stack entry.
     */
    public void goBack() {
        getFragmentManager().beginTransaction().replace(R.id.manage_container, new JoineeTabsFragment()).commit();
    }


    /**
     * Binds each match object to one row, reading every value as a string by key. It holds the
     * same array the fragment passed in.
     */
    class MatchListAdapter extends RecyclerView.Adapter<AdditionalMatchesFragment.MatchListAdapter.MatchViewHolder> {

        private JSONArray matches;

        /**
         * Looks up the row's views once per inflated layout, so binding does not search the view
         * tree again.
         */
        class MatchViewHolder extends RecyclerView.ViewHolder {
            TextView matchNum, roundNum, groupNum, date, time, location, team1Name, team2Name, team1Color, team2Color, matchStatus, scheduleText, format;
            LinearLayout timeDateLayout;
            RelativeLayout locationLayout, draftLayout;
            View locationLine, dateLine;
            CircleImageView team1Image, team2Image;
            ImageView team1WinnerIcon, team2WinnerIcon;

            MatchViewHolder(View v) {
                super(v);

                timeDateLayout = (LinearLayout) v.findViewById(R.id.time_date);

                locationLine = v.findViewById(R.id.loc_line);
                dateLine = v.findViewById(R.id.date_line);

                locationLayout = (RelativeLayout) v.findViewById(R.id.location_layout);

                team1Name = (TextView) v.findViewById(R.id.t1);
                team2Name = (TextView) v.findViewById(R.id.t2);
                groupNum = (TextView) v.findViewById(R.id.group_num);
                roundNum = (TextView) v.findViewById(R.id.round_num);
                matchNum = (TextView) v.findViewById(R.id.match_num);

                team1Color = (TextView) v.findViewById(R.id.t1_color);

                draftLayout = (RelativeLayout) v.findViewById(R.id.draftlayout);

                team2Color = (TextView) v.findViewById(R.id.t2_color);
                matchStatus = (TextView) v.findViewById(R.id.match_status);

                date = (TextView) v.findViewById(R.id.date);
                location = (TextView) v.findViewById(R.id.location);
                time = (TextView) v.findViewById(R.id.time);

                scheduleText = (TextView) v.findViewById(R.id.schedule);

                format = (TextView) v.findViewById(R.id.format);

                team2WinnerIcon = (ImageView)v.findViewById(R.id.winner2);
                team1WinnerIcon = (ImageView)v.findViewById(R.id.winner1);

                team1Image = (CircleImageView) v.findViewById(R.id.t1_image);
                team2Image = (CircleImageView) v.findViewById(R.id.t2_image);
            }
        }

        MatchListAdapter(JSONArray matches) {
            this.matches = matches;
        }

        @Override
        public AdditionalMatchesFragment.MatchListAdapter.MatchViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView attaches the row itself.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.match_list_match_manage, parent, false);

            return new AdditionalMatchesFragment.MatchListAdapter.MatchViewHolder(v);
        }

        @Override
        public int getItemCount() {
            return matches.length();
        }

        /**
         * Fills one row. A missing key throws JSONException, which ends binding for that row at
         * that point, so later fields keep whatever a recycled holder showed before.
         */
        @Override
        public void onBindViewHolder(AdditionalMatchesFragment.MatchListAdapter.MatchViewHolder holder, final int position) {
            try {
                String team1Num = matches.getJSONObject(position).getString("team1num");
                String team2Num = matches.getJSONObject(position).getString("team2num");

                String team1 = matches.getJSONObject(position).getString("team1name");
                String team2 = matches.getJSONObject(position).getString("team2name");

                // A group of "0" or "" leaves the group out of the label. For example, stage "2"
                // and round "3" give "(Stage-2,Round-3)", and with group "1" they give
                // "(Stage-2,Group-1,Round-3)". Only stages "1" to "4" set a label.
                if(matches.getJSONObject(position).getString("group").equals("0") || matches.getJSONObject(position).getString("group").equals("")) {
                    switch (matches.getJSONObject(position).getString("stage")) {
                        case "1": {
                            holder.roundNum.setText("(Stage-1,Round-" + matches.getJSONObject(position).getString("round") + ")");
                            break;
                        }
                        case "2": {
                            holder.roundNum.setText("(Stage-2,Round-" + matches.getJSONObject(position).getString("round") + ")");
                            break;
                        }
                        case "3": {
                            holder.roundNum.setText("(Stage-3,Round-" + matches.getJSONObject(position).getString("round") + ")");
                            break;
                        }
                        case "4": {
                            holder.roundNum.setText("(Stage-4,Round-" + matches.getJSONObject(position).getString("round") + ")");
                            break;
                        }
                    }
                } else {
                    switch (matches.getJSONObject(position).getString("stage")) {
                        case "1": {
                            holder.roundNum.setText("(Stage-1,Group-" + matches.getJSONObject(position).getString("group") + ",Round-" + matches.getJSONObject(position).getString("round") + ")");
                            break;
                        }
                        case "2": {
                            holder.roundNum.setText("(Stage-2,Group-" + matches.getJSONObject(position).getString("group") + ",Round-" + matches.getJSONObject(position).getString("round") + ")");
                            break;
                        }
                        case "3": {
                            holder.roundNum.setText("(Stage-3,Group-" + matches.getJSONObject(position).getString("group") + ",Round-" + matches.getJSONObject(position).getString("round") + ")");
                            break;
                        }
                        case "4": {
                            holder.roundNum.setText("(Stage-4,Group-" + matches.getJSONObject(position).getString("group") + ",Round-" + matches.getJSONObject(position).getString("round") + ")");
                            break;
                        }
                    }
                }

                holder.matchNum.setText("Match " + matches.getJSONObject(position).getString("matchwisenum"));

                String x = matches.getJSONObject(position).getString("status");

                // COMPLETED and WALKOVER are shown as they are. Otherwise the badge depends on
                // "toss": any value other than "not_started" shows LIVE, and "not_started" shows
                // UPCOMING.
                if(x.equals("COMPLETED") || x.equals("WALKOVER")) {
                    holder.matchStatus.setText(x);
                    holder.matchStatus.setBackgroundResource(R.drawable.completed);
                } else if (!matches.getJSONObject(position).getString("toss").equals("not_started")) {
                    holder.matchStatus.setText("LIVE");
                    holder.matchStatus.setBackgroundResource(R.drawable.live);
                } else if (matches.getJSONObject(position).getString("toss").equals("not_started")) {
                    holder.matchStatus.setText("UPCOMING");
                    holder.matchStatus.setBackgroundResource(R.drawable.upcoming);
                }

                // For example, overs "20" shows "20 Overs".
                holder.format.setText(matches.getJSONObject(position).getString("overs") + " Overs");

                // The winner id is compared with each team number, and the cup or walkover icon
                // goes beside the matching side. If neither side matches, both icons are hidden.
                if(matches.getJSONObject(position).getString("winnerofmatch_id").equals(team1Num)) {
                    holder.team1WinnerIcon.setVisibility(View.VISIBLE);
                    if(x.equals("WALKOVER")) {
                        holder.team1WinnerIcon.setImageResource(R.drawable.walkover);
                    } else {
                        holder.team1WinnerIcon.setImageResource(R.drawable.pla4_icon_winner_cup);
                    }
                    holder.team2WinnerIcon.setVisibility(View.GONE);
                } else if(matches.getJSONObject(position).getString("winnerofmatch_id").equals(team2Num)) {
                    holder.team2WinnerIcon.setVisibility(View.VISIBLE);
                    if(x.equals("WALKOVER")) {
                        holder.team2WinnerIcon.setImageResource(R.drawable.walkover);
                    } else {
                        holder.team2WinnerIcon.setImageResource(R.drawable.pla4_icon_winner_cup);
                    }
                    holder.team1WinnerIcon.setVisibility(View.GONE);
                } else {
                    holder.team2WinnerIcon.setVisibility(View.GONE);
                    holder.team1WinnerIcon.setVisibility(View.GONE);
                }

                // A team number with a dash becomes an "LM" or "WM" label made from the characters
                // after the dash. "LM" is used if "L" appears anywhere in the string. For example,
                // "W-7" gives "WM 7".
                if(team1Num.contains("-")) {
                    if(String.valueOf(team1Num.charAt(team1Num.length()-2)).equals("-")) {
                        if(team1Num.contains("L")) {
                            holder.team1Name.setText("LM " + team1Num.charAt(team1Num.length()-1));
                        } else {
                            holder.team1Name.setText("WM " + team1Num.charAt(team1Num.length()-1));
                        }
                    } else if(String.valueOf(team1Num.charAt(team1Num.length()-3)).equals("-")) {
                        // Two characters after the dash. For example, "L-12" gives "LM 12",
                        // because the third-to-last character is the dash.
                        if(team1Num.contains("L")) {
                            holder.team1Name.setText("LM " + team1Num.charAt(team1Num.length() - 2) + team1Num.charAt(team1Num.length() - 1));
                        } else {
                            holder.team1Name.setText("WM " + team1Num.charAt(team1Num.length() - 2) + team1Num.charAt(team1Num.length() - 1));
                        }
                    } else {
                        // Neither earlier check found the dash, so the last three characters are
                        // taken. If the string is shorter than three characters, the index is out
                        // of range.
                        if(team1Num.contains("L")) {
                            holder.team1Name.setText("LM " + team1Num.charAt(team1Num.length() - 3) + team1Num.charAt(team1Num.length() - 2) + team1Num.charAt(team1Num.length() - 1));
                        } else {
                            holder.team1Name.setText("WM " + team1Num.charAt(team1Num.length() - 3) + team1Num.charAt(team1Num.length() - 2) + team1Num.charAt(team1Num.length() - 1));
                        }
                    }
                    // Hides the initials for a placeholder. The p1_id check below runs later and
                    // can show them again.
                    holder.team1Color.setVisibility(View.GONE);
                } else {
                    holder.team1Name.setText(team1);
                    holder.team1Color.setText(FormatUtil.initials(team1));
                    holder.team1Color.setVisibility(View.VISIBLE);
                }

                // Same placeholder rule as team 1, applied to team2Num.
                if(team2Num.contains("-")) {
                    if(String.valueOf(team2Num.charAt(team2Num.length()-2)).equals("-")) {
                        if(team2Num.contains("L")) {
                            holder.team2Name.setText("LM " + team2Num.charAt(team2Num.length()-1));
                        } else {
                            holder.team2Name.setText("WM " + team2Num.charAt(team2Num.length()-1));
                        }
                    } else if(String.valueOf(team2Num.charAt(team2Num.length()-3)).equals("-")) {
                        if(team2Num.contains("L")) {
                            holder.team2Name.setText("LM " + team2Num.charAt(team2Num.length() - 2) + team2Num.charAt(team2Num.length() - 1));
                        } else {
                            holder.team2Name.setText("WM " + team2Num.charAt(team2Num.length() - 2) + team2Num.charAt(team2Num.length() - 1));
                        }
                    } else {
                        if(team2Num.contains("L")) {
                            holder.team2Name.setText("LM " + team2Num.charAt(team2Num.length() - 3) + team2Num.charAt(team2Num.length() - 2) + team2Num.charAt(team2Num.length()-1));
                        } else {
                            holder.team2Name.setText("WM " + team2Num.charAt(team2Num.length() - 3) + team2Num.charAt(team2Num.length() - 2) + team2Num.charAt(team2Num.length()-1));
                        }
                    }
                    holder.team2Color.setVisibility(View.GONE);
                } else {
                    holder.team2Name.setText(team2);
                    holder.team2Color.setText(FormatUtil.initials(team2));
                    holder.team2Color.setVisibility(View.VISIBLE);
                }

                // Runs after the team-name block, so its visibility for team1Color wins. An empty
                // p1_id shows the initials, and any other value shows the profile image instead.
                if(matches.getJSONObject(position).getString("p1_id").equals("")) {
                    holder.team1Color.setVisibility(View.VISIBLE);
                    holder.team1Image.setVisibility(View.GONE);
                } else {
                    holder.team1Color.setVisibility(View.GONE);
                    ProfileImageLoader.loadCircleImage(AdditionalMatchesFragment.this.getActivity(), holder.team1Image, matches.getJSONObject(position).getString("p1_pic"), matches.getJSONObject(position).getString("p1_gender"));
                    holder.team1Image.setVisibility(View.VISIBLE);
                }

                // Same rule as team 1, for the second player's id and image.
                if(matches.getJSONObject(position).getString("p2_id").equals("")) {
                    holder.team2Color.setVisibility(View.VISIBLE);
                    holder.team2Image.setVisibility(View.GONE);
                } else {
                    holder.team2Color.setVisibility(View.GONE);
                    ProfileImageLoader.loadCircleImage(AdditionalMatchesFragment.this.getActivity(), holder.team2Image, matches.getJSONObject(position).getString("p2_pic"), matches.getJSONObject(position).getString("p2_gender"));
                    holder.team2Image.setVisibility(View.VISIBLE);
                }

                // To show location, date and time
                if(!matches.getJSONObject(position).getString("day").equals("")) {
                    // A non-empty "day" shows the location, date and time rows and hides the
                    // schedule text. The else branch does the reverse.
                    holder.scheduleText.setVisibility(View.GONE);
                    holder.dateLine.setVisibility(View.VISIBLE);
                    holder.locationLine.setVisibility(View.VISIBLE);
                    holder.timeDateLayout.setVisibility(View.VISIBLE);
                    holder.locationLayout.setVisibility(View.VISIBLE);
                    holder.date.setVisibility(View.VISIBLE);
                    holder.location.setText(matches.getJSONObject(position).getString("location"));
                    // When "day" follows the pattern parsed in checkMatchAvailability, the first
                    // ten characters are its EEE MMM dd part. "day" must have at least ten
                    // characters here.
                    holder.date.setText(matches.getJSONObject(position).getString("day").substring(0,10));

                    // "time" must hold two numbers joined by "-". Without the dash, times[1] is
                    // out of range.
                    String[] times =  matches.getJSONObject(position).getString("time").split("-");
                    long end = Long.parseLong(times[1]);
                    long start = Long.parseLong(times[0]);

                    Date startTime = new Date();
                    startTime.setTime(start);
                    Date endTime = new Date();
                    endTime.setTime(end);

                    // The start is read as milliseconds since midnight. For example, 48,600,000
                    // gives hours 13 and minutes (48,600,000 / 60,000) % 60 = 30.
                    long hours = start / (60 * 60 * 1000);
                    String minutes = String.valueOf((start / (1000 * 60)) % 60);

                    String amPmFinal = "AM";

                    // Converts to 12-hour form. 13 becomes 1 PM, 12 stays 12 PM, and below 12
                    // stays AM. This turns the example into "1:30 PM".
                    if(hours > 12) {
                        hours -= 12;
                        amPmFinal = "PM";
                    } else if(hours == 12) {
                        amPmFinal = "PM";
                    }

                    // Hour 0 is midnight and is shown as 12 AM.
                    if(hours == 0) {
                        hours = 12;
                        amPmFinal = "AM";
                    }

                    // Pads single-digit minutes. For example, minute "5" becomes "05", so
                    // 36,300,000 shows "10:05 AM".
                    if(digits.contains(minutes)) {
                        minutes = "0" + minutes;
                    }

                    holder.time.setText(hours+":"+minutes+" "+amPmFinal);
                } else {
                    holder.dateLine.setVisibility(View.GONE);
                    holder.locationLine.setVisibility(View.GONE);
                    holder.timeDateLayout.setVisibility(View.GONE);
                    holder.locationLayout.setVisibility(View.GONE);
                    holder.scheduleText.setVisibility(View.VISIBLE);
                    holder.date.setVisibility(View.GONE);
                }

                // The listener keeps the position from bind time and reads that row from the array
                // when the row is tapped.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            openMatch(matches.getJSONObject(position));
                        } catch(JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch(JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows a progress dialog, runs checkMatchAvailability through the request manager, and then
     * acts on the result array. Both callbacks hide the dialog again.
     */
    private void openMatch(final JSONObject match) {
        showProgressDialog();

        getRequestManager().subscribeJson(new RequestManager.JsonCallback() {
            @Override
            public Observable<JSONObject> getObservable() {
                // defer runs the availability check only when the request manager subscribes.
                return Observable.defer(new Callable<ObservableSource<? extends JSONObject>>() {
                    public ObservableSource<? extends JSONObject> observeAvailability() {
                        return Observable.just(checkMatchAvailability(match));
                    }

                    @Override
                    public ObservableSource<? extends JSONObject> call() throws Exception {
                        return observeAvailability();
                    }
                });
            }

            @Override
            public void onSuccess(JSONObject result) {
                try {
                    String where = getDataManager().getFromWhere();

                    // Only the "org" and "join" entry modes may open a match. Any other value gets
                    // the membership toast.
                    if(where.equals("org") || where.equals("join")) {
                        // Index 3 is notStartedYet. A false value means the match's start time has
                        // passed, or the match has no time set.
                        if(!result.getJSONArray("result").getBoolean(3)) {
                            // Index 0 is an earlier pending match and index 2 is a team with fewer
                            // than two players. Either one blocks opening with a toast.
                            if(result.getJSONArray("result").getBoolean(0) || result.getJSONArray("result").getBoolean(2)) {
                                Toast.makeText(getActivity(), "Organizer is yet to score all matches before this match", Toast.LENGTH_SHORT).show();
                            } else {
                                // All checks passed. The scorecard gets the event id, the tapped
                                // match as JSON text and the caller's navigation values.
                                Intent matchscore = new Intent(getActivity(), MatchCardActivity.class);

                                String eventID = getDataManager().getEventId();
                                // Index 1 is the match object that checkMatchAvailability put into
                                // the result, so this is the tapped row.
                                String matchToPass = result.getJSONArray("result").getJSONObject(1).toString();

                                matchscore.putExtra("event_id", eventID);
                                matchscore.putExtra("match", matchToPass);
                                matchscore.putExtra("wheretogo", "JScorematches");

                                where = getDataManager().getFromWhere();

                                matchscore.putExtra("fromwhere", where);
                                matchscore.putExtra("where", getDataManager().getEventMode());

                                startActivity(matchscore);
                                // The current activity closes, so going back from the scorecard
                                // does not return to this list.
                                getActivity().finish();
                            }
                        } else {
                            // The same pattern that checkMatchAvailability uses to read "day", in
                            // English so that day and month names parse.
                            String date = "EEE MMM dd HH:mm:ss z yyyy";
                            SimpleDateFormat cinput = new SimpleDateFormat(date, Locale.ENGLISH);

                            // Takes the start offset from the "start-end" time string. The day's
                            // midnight is added further down. For example, a start of 36,000,000
                            // (10:00) is shown as 10:00 AM. If parsing "day" fails, total stays a
                            // bare offset, so the shown date falls near the epoch.
                            long total = Long.parseLong(result.getJSONArray("result").getJSONObject(1).getString("time").split("-")[0]);

                            String timeToDisplay = FormatUtil.formatTime12(total);

                            try {
                                // A day string that does not parse is caught, and the code goes on
                                // with the bare offset.
                                long dayTime = cinput.parse(result.getJSONArray("result").getJSONObject(1).getString("day")).getTime();
                                total += dayTime;
                            } catch(ParseException e) {
                                e.printStackTrace();
                            }

                            String finalDate;

                            Calendar instance = Calendar.getInstance();
                            // Calendar uses the device's default time zone to split total into
                            // date fields.
                            instance.setTimeInMillis(total);

                            int year = instance.get(Calendar.YEAR);
                            // Calendar.MONTH counts from zero, so one is added to get the usual
                            // month number.
                            int month = instance.get(Calendar.MONTH) + 1;
                            int day = instance.get(Calendar.DATE);

                            // Day/month/year with no zero padding. For example, day 5 of month 1
                            // comes out as "5/1/" followed by the year.
                            finalDate = String.valueOf(day) + "/" + String.valueOf(month) + "/" + String.valueOf(year);
                            Toast.makeText(getActivity(), "Match starts on " + finalDate + " " + timeToDisplay, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        // Shown when the entry mode is neither "org" nor "join", whatever the
                        // result holds.
                        Toast.makeText(getActivity(),"You need to be a part of this Event to View Matches", Toast.LENGTH_SHORT).show();
                    }
                } catch(JSONException e) {
                    e.printStackTrace();
                }

                hideProgressDialog();
            }

            @Override
            public void onError(String errorMessage) {
                showGenericError();

                hideProgressDialog();
            }
        });
    }

    /**
     * Reads a group number, with an empty group meaning 0. For example, "2" gives 2. Any other
     * non-numeric text throws NumberFormatException.
     */
    private int parseGroup(String group) {
        return group.equals("") ? 0 : Integer.parseInt(group);
    }

    /**
     * Decides whether a match may open and returns {"result": [earlierMatchPending, match,
     * teamIncomplete, notStartedYet]}. A match with a time is checked by clock; a match without
     * one is checked by round order within its stage and group. All flags start false, and a
     * JSONException keeps whatever flags had already been set.
     */
    private JSONObject checkMatchAvailability(JSONObject match) {
        JSONArray booleans = new JSONArray();

        boolean earlierMatchPending = false;
        boolean teamIncomplete = false;
        boolean notStartedYet = false;

        try {
            // Scans the whole list every time, so the check costs one pass over every match.
            int totalMatches = matches.length();

            // parseInt needs numeric values here. A group of "" is read as 0, the same "no group"
            // that onBindViewHolder treats it as.
            int num = Integer.parseInt(match.get("matchwisenum").toString());

            // Stage, round and group are read only by the round-order branch for matches with no
            // time, but they must parse for every match.
            int stage = Integer.parseInt(match.get("stage").toString());
            int round = Integer.parseInt(match.get("round").toString());
            int group = parseGroup(match.get("group").toString());

            // An empty "time" means the match is not scheduled, so the round-order branch below
            // decides instead.
            if(!match.getString("time").equals("")) {
                // Start offset in milliseconds from the part before the dash. The match's day is
                // added below to get an absolute time.
                long time = (Long.parseLong(match.getString("time").split("-")[0]));

                String date = "EEE MMM dd HH:mm:ss z yyyy";
                SimpleDateFormat cinput = new SimpleDateFormat(date, Locale.ENGLISH);

                try {
                    // Parses the day to its midnight in epoch milliseconds. For example, an offset
                    // of 36,000,000 then points to 10:00 on that day.
                    long dayTime = cinput.parse(match.getString("day")).getTime();
                    time += dayTime;

                    // A start in the future sets only notStartedYet. The pending-match and team
                    // checks are skipped, so their flags stay false.
                    if(time > System.currentTimeMillis()) {
                        // Current time < Match time
                        notStartedYet = true;
                    } else {
                        boolean available = true;

                        // A lower-numbered match that is still YET TO SCORE or LIVE blocks this
                        // one, unless this match's start falls inside that match's start..end
                        // window. Entries with an empty time are skipped, and every other entry
                        // needs a numeric "start-end" time and a parsable "day" here.
                        for(int i = 0; i < totalMatches; i++) {
                            // Unscheduled matches cannot be compared by time, so they never block
                            // a scheduled one.
                            if(matches.getJSONObject(i).get("time").toString().equals("")) continue;
                            long timeStart = (Long.parseLong(matches.getJSONObject(i).get("time").toString().split("-")[0]));
                            // The day string is parsed twice per entry, once for the start and
                            // once for the end.
                            timeStart += cinput.parse(matches.getJSONObject(i).getString("day")).getTime();

                            long timeEnd = (Long.parseLong(matches.getJSONObject(i).get("time").toString().split("-")[1]));
                            timeEnd += cinput.parse(matches.getJSONObject(i).getString("day")).getTime();

                            // For example, match 3 is LIVE from 10:00 to 12:00. Match 5 starting
                            // at 11:00 is inside that window and passes. Match 5 starting at 13:00
                            // is blocked.
                            if(Integer.parseInt(matches.getJSONObject(i).get("matchwisenum").toString()) < num && (time < timeStart || time > timeEnd) && (matches.getJSONObject(i).getString("status").equals("YET TO SCORE") || matches.getJSONObject(i).getString("status").equals("LIVE"))) {
                                available = false;
                                break;
                            }
                        }

                        earlierMatchPending = !available;

                        int teamsSize = teams.length();

                        boolean teamSizes = true;

                        // Checks every team in the event, not only the two in this match. One team
                        // with fewer than two players marks teamIncomplete.
                        for(int i = 0; i < teamsSize; i++) {
                            int playersInTeam = teams.getJSONObject(i).getJSONArray("player_list").length();

                            if(playersInTeam < 2) {
                                teamSizes = false;
                                break;
                            }
                        }
                        teamIncomplete = !teamSizes;
                    }
                } catch(ParseException e) {
                    e.printStackTrace();
                    // A day that fails to parse, whether this match's or another's in the loop,
                    // clears both flags. notStartedYet stays false too, so openMatch lets the
                    // match open.
                    earlierMatchPending = false;
                    teamIncomplete = false;
                }
            } else {
                // Unscheduled match: it is blocked while any match of the same stage and group in
                // a lower round is still YET TO SCORE or LIVE. For example, a round 2 match waits
                // for round 1.
                boolean available = true;
                for(int i = 0; i < totalMatches; i++) {
                    // Earlier round of the same stage and group still unscored
                    if(Integer.parseInt(matches.getJSONObject(i).get("stage").toString()) == stage
                            && parseGroup(matches.getJSONObject(i).get("group").toString()) == group
                            && Integer.parseInt(matches.getJSONObject(i).get("round").toString()) < round
                            && (matches.getJSONObject(i).getString("status").equals("YET TO SCORE") || matches.getJSONObject(i).getString("status").equals("LIVE"))) {
                        available = false;
                        break;
                    }
                }
                // After this flag, the team-size rule below is the same one the scheduled branch
                // uses.
                earlierMatchPending = !available;

                int teamsSize = teams.length();

                boolean teamSizes = true;

                for(int i = 0; i < teamsSize; i++) {
                    int playersInTeam = teams.getJSONObject(i).getJSONArray("player_list").length();

                    if(playersInTeam < 2) {
                        teamSizes = false;
                        break;
                    }
                }
                teamIncomplete = !teamSizes;
            }
        } catch(JSONException e) {
            e.printStackTrace();
        }

        // This slot order is a contract: openMatch reads index 0, 1, 2 and 3 by position.
        booleans.put(earlierMatchPending);
        booleans.put(match);
        booleans.put(teamIncomplete);
        booleans.put(notStartedYet);

        JSONObject jo = new JSONObject();
        try {
            // The array is wrapped under "result", which is the key openMatch reads.
            jo.put("result", booleans);
        } catch(JSONException e) {
            e.printStackTrace();
        }
        return jo;
    }
}
