/*
 * Lists, inside the event management screen, the matches in which the host activity's organizer id
 * is either umpire, sorted by match number. Tapping a card runs a status check, and then either
 * opens the match card screen or shows a toast with the reason it cannot open. onCreateView parses
 * the event's JSON from the data manager into fields, and then fetchMatches filters them through
 * the request manager's observable. On success it fills the RecyclerView or shows the empty
 * message. openMatch runs checkMatchStatus against the full match and team player arrays and picks
 * one outcome from its four-slot result. The JSON fields must be filled before fetchMatches runs,
 * because both filtering and checking read them.
 */
package com.briradex.pla4.cricket.ManageEvent.organizer;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.ManageEvent.EventManagement;
import com.briradex.pla4.cricket.ManageEvent.MatchCard.MatchCardActivity;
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

public class RefereeMatchesFragment extends BaseFragment {
    /**
     * Holds the strings "0" to "9", so a minutes value of a single digit can be found and padded;
     * for example "5" becomes "05".
     */
    List digits;
    RecyclerView matchList;
    LinearLayout emptyMessage;
    RefereeMatchesFragment.MatchAdapter adapter;
    /**
     * Every match of the event. The filter builds the list from it, and checkMatchStatus scans all
     * of it.
     */
    JSONArray matches;
    /**
     * Each entry's "player_list" is counted in checkMatchStatus. It starts as an empty array, so a
     * failed parse leaves the team check with nothing to flag.
     */
    JSONArray teamPlayers = new JSONArray();
    /**
     * Appended to by filterRefereeMatches and then replaced by its sorted copy. The adapter is
     * built on the array that results.
     */
    JSONArray refereeMatches = new JSONArray();
    JSONArray otherMatches = new JSONArray();
    JSONObject scheduleObject;
    JSONObject summaryObject;
    /**
     * Taken from the host activity's organizerId and compared with each match's umpire1_id and
     * umpire2_id.
     */
    String refereeId;

    /**
     * Builds the list screen, loads the event JSON into the fields, and then starts the filtering
     * request, so the list is only filled when that request succeeds.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.additional_org_layout, container, false);
        setElevation(view.findViewById(R.id.topbar));
        // The top bar gets its elevation and is then hidden, so this fragment shows no bar of its
        // own.
        view.findViewById(R.id.topbar).setVisibility(View.GONE);
        digits = new ArrayList();
        // The cast requires the fragment to be hosted by EventManagement; any other host throws a
        // ClassCastException here.
        refereeId = ((EventManagement) getActivity()).organizerId;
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
        TextView textView = (TextView) view.findViewById(R.id.title);
        matchList = (RecyclerView) view.findViewById(R.id.list);
        matchList.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        matchList.setLayoutManager(linearLayoutManager);
        // The title and the empty-state icon and text set here belong to the shared layout; the
        // empty state is shown only when no match is assigned to this referee.
        textView.setText("Referee Matches");
        ((ImageView) view.findViewById(R.id.info_icon)).setImageResource(R.drawable.pla4_icon_umpire);
        ((TextView) view.findViewById(R.id.info_txt)).setText("You have not been assigned as an Referee to any of the Matches");
        // The data manager's EventData holds the event as raw JSON strings, which are parsed
        // below.
        EventData eventManagementData = getDataManager().getMatch();
        // The parses run in order, and a JSONException stops at the first bad string. Fields after
        // it keep their initial values: null for the plain objects, and an empty array for
        // teamPlayers and otherMatches.
        try {
            this.matches = new JSONArray(eventManagementData.getMatches());
            this.scheduleObject = new JSONObject(eventManagementData.getPlan());
            this.otherMatches = new JSONArray(eventManagementData.getMatches());
            this.summaryObject = new JSONObject(eventManagementData.getCompletedData());
            this.teamPlayers = new JSONArray(eventManagementData.getPlayers());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        emptyMessage = (LinearLayout) view.findViewById(R.id.msg);
        // This must come after the fields above are set, because the filter reads matches and
        // refereeId.
        fetchMatches();
        return view;
    }

    /**
     * Shows a progress dialog and subscribes to an observable that filters and sorts
     * refereeMatches. The JSON it emits is empty and unused; onSuccess reads the refreshed field
     * instead.
     */
    private void fetchMatches() {
        showProgressDialog();
        getRequestManager().subscribeJson(new RequestManager.JsonCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                // An empty filtered array shows the empty message; otherwise a new adapter is
                // attached to the list.
                if (RefereeMatchesFragment.this.refereeMatches.length() != 0) {
                    RefereeMatchesFragment.this.adapter = new RefereeMatchesFragment.MatchAdapter(refereeMatches);
                    RefereeMatchesFragment.this.matchList.setAdapter(RefereeMatchesFragment.this.adapter);
                    RefereeMatchesFragment.this.matchList.setVisibility(View.VISIBLE);
                    RefereeMatchesFragment.this.emptyMessage.setVisibility(View.GONE);
                } else {
                    RefereeMatchesFragment.this.matchList.setVisibility(View.GONE);
                    RefereeMatchesFragment.this.emptyMessage.setVisibility(View.VISIBLE);
                }
                // The progress dialog is hidden on both the filled and the empty path.
                hideProgressDialog();
            }

            @Override
            public void onError(String s) {
                // On a failed request the generic error is shown and the list is left as it was.
                showGenericError();
                hideProgressDialog();
            }

            @Override
            public Observable<JSONObject> getObservable() {
                // defer delays building the source until subscription, so the filtering runs when
                // the request manager subscribes and not when the observable is created.
                return Observable.defer(new Callable() {
                    @Override
                    public Object call() {
                        return buildSource();
                    }

                    public ObservableSource<? extends JSONObject> buildSource() {
                        // Observable.just takes a value already computed, so
                        // prepareFilteredMatches runs here, inside the deferred callable.
                        return Observable.just(RefereeMatchesFragment.this.prepareFilteredMatches());
                    }
                });
            }
        });
    }

    /**
     * Runs the filter for its effect on refereeMatches and returns an empty object, only to fit
     * the JSON observable type.
     */
    private JSONObject prepareFilteredMatches() {
        filterRefereeMatches();
        return new JSONObject();
    }

    /**
     * Appends to refereeMatches each match in which refereeId equals umpire1_id or umpire2_id, and
     * then sorts the result. A missing umpire key throws a JSONException, which stops the scan and
     * skips the sort, so the array keeps the matches found so far in their original order.
     */
    public void filterRefereeMatches() {
        int i;
        int length = this.matches.length();
        int i2 = 0;
        try {
            // i and i2 move together: each pass reads index i2, then sets i2 to i + 1, and the
            // loop head copies it to i. This walks every index from 0 to length - 1 once.
            for (i = i2; i < length; i = i2) {
                if (this.matches.getJSONObject(i2).getString("umpire1_id").equals(this.refereeId) || this.matches.getJSONObject(i2).getString("umpire2_id").equals(this.refereeId)) {
                    this.refereeMatches.put(this.matches.getJSONObject(i2));
                }
                i2 = i + 1;
            }
            // The field is replaced by a new array, so any adapter built before this line still
            // refers to the unsorted one.
            this.refereeMatches = sortByMatchNumber(this.refereeMatches);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // Selection sort by ascending "matchwisenum"
    public JSONArray sortByMatchNumber(JSONArray unsorted) {
        // One pass runs for each input item, and each pass moves a single item from list to
        // sortedMatches.
        int length = unsorted.length();
        // The array is parsed again from its text, so items can be removed from list as they are
        // placed without touching the input.
        scionoftech.json.JsonList list = scionoftech.json.JsonParser.parse(unsorted.toString());
        JSONArray sortedMatches = new JSONArray();
        // minIndex is not reset between passes. A pass in which no number is below the sentinel
        // keeps the index found by the previous pass.
        int minIndex = 0;
        int sortedCount = 0;
        while (true) {
            // The sentinel is reset on each pass, so any number below it counts as the first
            // minimum.
            int minNumber = 1000000000;
            int x = 0;
            if (sortedCount < length) {
                try {
                    while (true) {
                        int nextMinIndex = minIndex;
                        if (x >= list.size()) {
                            break;
                        }
                        scionoftech.json.JsonDocument item = list.getDocument(x);
                        // The strict comparison keeps the first of equal numbers, so matches with
                        // equal numbers stay in input order. A value that is not numeric throws a
                        // NumberFormatException, which the JSONException catch does not handle.
                        if (minNumber > Integer.parseInt(item.get("matchwisenum").toString())) {
                            minNumber = Integer.parseInt(item.get("matchwisenum").toString());
                            // Worked example: numbers 3, 1, 2. Pass one picks index 1 (value 1)
                            // and removes it. Pass two sees 3, 2 and picks index 1 (value 2). Pass
                            // three picks the 3. Output: 1, 2, 3.
                            nextMinIndex = x;
                        }
                        x++;
                        minIndex = nextMinIndex;
                    }
                    // The chosen item is turned back into a JSONObject through its text. A
                    // JSONException returns only the items sorted so far and drops the rest.
                    sortedMatches.put(new JSONObject(list.get(minIndex).toString()));
                    list.remove(minIndex);
                    sortedCount++;
                } catch (JSONException e) {
                    e.printStackTrace();
                    return sortedMatches;
                }
            } else {
                return sortedMatches;
            }
        }
    }

    /**
     * Binds one card per entry of the JSONArray it is given, reading fields straight from that
     * array on each bind.
     */
    class MatchAdapter extends RecyclerView.Adapter<MatchAdapter.MatchViewHolder> {
        /**
         * Shadows the fragment's full matches field, so inside the adapter "matches" means the
         * array passed to the constructor.
         */
        private JSONArray matches;

        public MatchAdapter(JSONArray matches) {
            this.matches = matches;
        }

        @Override
        public void onBindViewHolder(MatchViewHolder matchViewHolder, int position) {
            bindMatch(matchViewHolder, position);
        }

        @Override
        public MatchViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            return new MatchViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.match_list_match_manage, viewGroup, false));
        }

        /**
         * Reads the i-th match's keys on each bind. A missing key throws a JSONException, which
         * stops the bind at that point, so views not yet set keep whatever a recycled holder last
         * showed.
         */
        public void bindMatch(MatchViewHolder matchViewHolder, final int i) {
            try {
                String team1Num = this.matches.getJSONObject(i).getString("team1num");
                String team2Num = this.matches.getJSONObject(i).getString("team2num");
                String team1Name = this.matches.getJSONObject(i).getString("team1name");
                String team2Name = this.matches.getJSONObject(i).getString("team2name");
                // A group of "0" or "" means no group, so the label shows only stage and round.
                // For example, stage "2" and round "3" give "(Stage-2,Round-3)", and group "1"
                // adds ",Group-1". A stage outside 1 to 4 leaves the label unchanged.
                if (this.matches.getJSONObject(i).getString("group").equals("0") || this.matches.getJSONObject(i).getString("group").equals("")) {
                    switch (this.matches.getJSONObject(i).getString("stage")) {
                        case "1":
                            matchViewHolder.roundNumText.setText("(Stage-1,Round-" + this.matches.getJSONObject(i).getString("round") + ")");
                            break;
                        case "2":
                            matchViewHolder.roundNumText.setText("(Stage-2,Round-" + this.matches.getJSONObject(i).getString("round") + ")");
                            break;
                        case "3":
                            matchViewHolder.roundNumText.setText("(Stage-3,Round-" + this.matches.getJSONObject(i).getString("round") + ")");
                            break;
                        case "4":
                            matchViewHolder.roundNumText.setText("(Stage-4,Round-" + this.matches.getJSONObject(i).getString("round") + ")");
                            break;
                    }
                } else {
                    switch (this.matches.getJSONObject(i).getString("stage")) {
                        case "1":
                            matchViewHolder.roundNumText.setText("(Stage-1,Group-" + this.matches.getJSONObject(i).getString("group") + ",Round-" + this.matches.getJSONObject(i).getString("round") + ")");
                            break;
                        case "2":
                            matchViewHolder.roundNumText.setText("(Stage-2,Group-" + this.matches.getJSONObject(i).getString("group") + ",Round-" + this.matches.getJSONObject(i).getString("round") + ")");
                            break;
                        case "3":
                            matchViewHolder.roundNumText.setText("(Stage-3,Group-" + this.matches.getJSONObject(i).getString("group") + ",Round-" + this.matches.getJSONObject(i).getString("round") + ")");
                            break;
                        case "4":
                            matchViewHolder.roundNumText.setText("(Stage-4,Group-" + this.matches.getJSONObject(i).getString("group") + ",Round-" + this.matches.getJSONObject(i).getString("round") + ")");
                            break;
                    }
                }
                // For example, a matchwisenum of "7" gives the text "Match 7)".
                matchViewHolder.matchNumText.setText("Match " + this.matches.getJSONObject(i).getString("matchwisenum") + ")");
                String status = this.matches.getJSONObject(i).getString("status");
                // COMPLETED and WALKOVER are shown as they are. Any other status is LIVE when the
                // toss is no longer "not_started", and UPCOMING otherwise.
                if (status.equals("COMPLETED") || status.equals("WALKOVER")) {
                    matchViewHolder.matchStatusText.setText(status);
                    matchViewHolder.matchStatusText.setBackgroundResource(R.drawable.completed);
                } else {
                    if (!this.matches.getJSONObject(i).getString("toss").equals("not_started")) {
                        matchViewHolder.matchStatusText.setText("LIVE");
                        matchViewHolder.matchStatusText.setBackgroundResource(R.drawable.live);
                    } else if (this.matches.getJSONObject(i).getString("toss").equals("not_started")) {
                        matchViewHolder.matchStatusText.setText("UPCOMING");
                        matchViewHolder.matchStatusText.setBackgroundResource(R.drawable.upcoming);
                    }
                }
                // A team number containing '-' refers to another match. The one to three
                // characters after the last '-' are shown, prefixed with "LM" if the number
                // contains an 'L' anywhere and with "WM" otherwise. For example, one ending in
                // "-12" that contains an 'L' shows "LM 12", and one ending in "-5" with no 'L'
                // shows "WM 5".
                if (team1Num.contains("-")) {
                    if (String.valueOf(team1Num.charAt(team1Num.length() - 2)).equals("-")) {
                        if (team1Num.contains("L")) {
                            matchViewHolder.team1Text.setText("LM " + team1Num.charAt(team1Num.length() - 1));
                        } else {
                            matchViewHolder.team1Text.setText("WM " + team1Num.charAt(team1Num.length() - 1));
                        }
                    } else if (String.valueOf(team1Num.charAt(team1Num.length() - 3)).equals("-")) {
                        if (team1Num.contains("L")) {
                            matchViewHolder.team1Text.setText("LM " + team1Num.charAt(team1Num.length() - 2) + team1Num.charAt(team1Num.length() - 1));
                        } else {
                            matchViewHolder.team1Text.setText("WM " + team1Num.charAt(team1Num.length() - 2) + team1Num.charAt(team1Num.length() - 1));
                        }
                    } else if (team1Num.contains("L")) {
                        matchViewHolder.team1Text.setText("LM " + team1Num.charAt(team1Num.length() - 3) + team1Num.charAt(team1Num.length() - 2) + team1Num.charAt(team1Num.length() - 1));
                    } else {
                        matchViewHolder.team1Text.setText("WM " + team1Num.charAt(team1Num.length() - 3) + team1Num.charAt(team1Num.length() - 2) + team1Num.charAt(team1Num.length() - 1));
                    }
                    // The hidden initials here may be shown again below, because the p1_id check
                    // decides the final visibility of the initials.
                    matchViewHolder.team1ColorText.setVisibility(View.GONE);
                } else {
                    // A real team shows its name, and the initials box shows the text
                    // FormatUtil.initials builds from that name.
                    matchViewHolder.team1Text.setText(team1Name);
                    matchViewHolder.team1ColorText.setText(FormatUtil.initials(team1Name));
                    matchViewHolder.team1ColorText.setVisibility(View.VISIBLE);
                }
                // Same decoding as for team 1, applied to team2num.
                if (team2Num.contains("-")) {
                    if (String.valueOf(team2Num.charAt(team2Num.length() - 2)).equals("-")) {
                        if (team2Num.contains("L")) {
                            matchViewHolder.team2Text.setText("LM " + team2Num.charAt(team2Num.length() - 1));
                        } else {
                            matchViewHolder.team2Text.setText("WM " + team2Num.charAt(team2Num.length() - 1));
                        }
                    } else if (String.valueOf(team2Num.charAt(team2Num.length() - 3)).equals("-")) {
                        if (team2Num.contains("L")) {
                            matchViewHolder.team2Text.setText("LM " + team2Num.charAt(team2Num.length() - 2) + team2Num.charAt(team2Num.length() - 1));
                        } else {
                            matchViewHolder.team2Text.setText("WM " + team2Num.charAt(team2Num.length() - 2) + team2Num.charAt(team2Num.length() - 1));
                        }
                    } else if (team2Num.contains("L")) {
                        matchViewHolder.team2Text.setText("LM " + team2Num.charAt(team2Num.length() - 3) + team2Num.charAt(team2Num.length() - 2) + team2Num.charAt(team2Num.length() - 1));
                    } else {
                        matchViewHolder.team2Text.setText("WM " + team2Num.charAt(team2Num.length() - 3) + team2Num.charAt(team2Num.length() - 2) + team2Num.charAt(team2Num.length() - 1));
                    }
                    matchViewHolder.team2ColorText.setVisibility(View.GONE);
                } else {
                    matchViewHolder.team2Text.setText(team2Name);
                    matchViewHolder.team2ColorText.setText(FormatUtil.initials(team2Name));
                    matchViewHolder.team2ColorText.setVisibility(View.VISIBLE);
                }
                // This runs after the team name block and overrides it. An empty p1_id shows the
                // initials box and hides the picture; otherwise the picture is loaded from p1_pic
                // and p1_gender, and the initials are hidden.
                if (this.matches.getJSONObject(i).getString("p1_id").equals("")) {
                    matchViewHolder.team1ColorText.setVisibility(View.VISIBLE);
                    matchViewHolder.team1Image.setVisibility(View.GONE);
                } else {
                    matchViewHolder.team1ColorText.setVisibility(View.GONE);
                    ProfileImageLoader.loadCircleImage(RefereeMatchesFragment.this.getActivity(), matchViewHolder.team1Image, this.matches.getJSONObject(i).getString("p1_pic"), this.matches.getJSONObject(i).getString("p1_gender"));
                    matchViewHolder.team1Image.setVisibility(View.VISIBLE);
                }
                // Same rule for the second side, using p2_id, p2_pic and p2_gender.
                if (this.matches.getJSONObject(i).getString("p2_id").equals("")) {
                    matchViewHolder.team2ColorText.setVisibility(View.VISIBLE);
                    matchViewHolder.team2Image.setVisibility(View.GONE);
                } else {
                    matchViewHolder.team2ColorText.setVisibility(View.GONE);
                    ProfileImageLoader.loadCircleImage(RefereeMatchesFragment.this.getActivity(), matchViewHolder.team2Image, this.matches.getJSONObject(i).getString("p2_pic"), this.matches.getJSONObject(i).getString("p2_gender"));
                    matchViewHolder.team2Image.setVisibility(View.VISIBLE);
                }
                // winnerofmatch_id is compared with the raw team numbers, not the names. The
                // winner's side shows a walkover icon for WALKOVER and a cup otherwise. When it
                // matches neither side, both icons are hidden.
                if (this.matches.getJSONObject(i).getString("winnerofmatch_id").equals(team1Num)) {
                    matchViewHolder.winner1Image.setVisibility(View.VISIBLE);
                    if (status.equals("WALKOVER")) {
                        matchViewHolder.winner1Image.setImageResource(R.drawable.walkover);
                    } else {
                        matchViewHolder.winner1Image.setImageResource(R.drawable.pla4_icon_winner_cup);
                    }
                    matchViewHolder.winner2Image.setVisibility(View.GONE);
                } else if (this.matches.getJSONObject(i).getString("winnerofmatch_id").equals(team2Num)) {
                    matchViewHolder.winner2Image.setVisibility(View.VISIBLE);
                    if (status.equals("WALKOVER")) {
                        matchViewHolder.winner2Image.setImageResource(R.drawable.walkover);
                    } else {
                        matchViewHolder.winner2Image.setImageResource(R.drawable.pla4_icon_winner_cup);
                    }
                    matchViewHolder.winner1Image.setVisibility(View.GONE);
                } else {
                    matchViewHolder.winner1Image.setVisibility(View.GONE);
                    matchViewHolder.winner2Image.setVisibility(View.GONE);
                }
                // A non-empty day means the match is scheduled. The date shown is the first 10
                // characters of day, so a shorter day throws a StringIndexOutOfBoundsException,
                // which this catch does not handle.
                if (!this.matches.getJSONObject(i).getString("day").equals("")) {
                    matchViewHolder.scheduleText.setVisibility(View.GONE);
                    matchViewHolder.locationText.setText(this.matches.getJSONObject(i).getString("location"));
                    matchViewHolder.dateText.setText(this.matches.getJSONObject(i).getString("day").substring(0, 10));
                    String time = this.matches.getJSONObject(i).getString("time");
                    matchViewHolder.dateLine.setVisibility(View.VISIBLE);
                    matchViewHolder.dateText.setVisibility(View.VISIBLE);
                    matchViewHolder.locationLine.setVisibility(View.VISIBLE);
                    matchViewHolder.timeDateLayout.setVisibility(View.VISIBLE);
                    matchViewHolder.locationLayout.setVisibility(View.VISIBLE);
                    // "time" holds the start and end offsets in milliseconds, separated by '-',
                    // or is empty for a match without a time slot
                    if (time.equals("")) {
                        matchViewHolder.timeText.setText("");
                    } else {
                    // The time must contain a '-', or split[1] throws an
                    // ArrayIndexOutOfBoundsException.
                    String[] split = time.split("-");
                    long endTime = Long.parseLong(split[1]);
                    long startTime = Long.parseLong(split[0]);
                    Date date = new Date();
                    date.setTime(startTime);
                    Date date2 = new Date();
                    date2.setTime(endTime);
                    formatDuration(date, date2);
                    // The hour comes from the start offset alone, on a 12-hour clock with no AM or
                    // PM. For example, 50400000 ms gives 14 hours and 0 minutes, shown as "2:00".
                    // An offset of 45000000 gives "12:30", and 0 gives "12:00".
                    long hours = startTime / 3600000;
                    String minutes = String.valueOf((startTime / 60000) % 60);
                    if (hours > 12) {
                        hours -= 12;
                    }
                    if (hours == 0) {
                        hours = 12;
                    }
                    if (RefereeMatchesFragment.this.digits.contains(minutes)) {
                        minutes = "0" + minutes;
                    }
                    matchViewHolder.timeText.setText(hours + ":" + minutes);
                    }
                } else {
                    // An unscheduled match hides the date, time and location rows, shows the
                    // schedule text, and sets the location to "N/A".
                    matchViewHolder.dateLine.setVisibility(View.GONE);
                    matchViewHolder.locationLine.setVisibility(View.GONE);
                    matchViewHolder.timeDateLayout.setVisibility(View.GONE);
                    matchViewHolder.locationLayout.setVisibility(View.GONE);
                    matchViewHolder.scheduleText.setVisibility(View.VISIBLE);
                    matchViewHolder.dateText.setVisibility(View.GONE);
                    matchViewHolder.locationText.setText("N/A");
                }
                // The listener captures the position given at bind time and opens that entry of
                // the adapter's array.
                matchViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            RefereeMatchesFragment.this.openMatch(MatchAdapter.this.matches.getJSONObject(i));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            // The count follows the array given to the constructor, so a later replacement of the
            // fragment's field does not change it.
            return this.matches.length();
        }

        /**
         * Looks up each row's views once when the row is inflated, so bindMatch only sets their
         * values.
         */
        class MatchViewHolder extends RecyclerView.ViewHolder {
            LinearLayout timeDateLayout;
            View locationLine;
            View dateLine;
            RelativeLayout locationLayout;
            TextView team1Text;
            TextView team2Text;
            TextView groupNumText;
            TextView roundNumText;
            TextView matchNumText;
            TextView team1ColorText;
            TextView team2ColorText;
            TextView matchStatusText;
            TextView dateText;
            TextView locationText;
            TextView timeText;
            TextView scheduleText;
            ImageView winner2Image;
            ImageView winner1Image;
            CircleImageView team2Image;
            CircleImageView team1Image;

            MatchViewHolder(View view) {
                super(view);
                this.timeDateLayout = (LinearLayout) view.findViewById(R.id.time_date);
                this.locationLine = view.findViewById(R.id.loc_line);
                this.dateLine = view.findViewById(R.id.date_line);
                this.locationLayout = (RelativeLayout) view.findViewById(R.id.location_layout);
                this.team1Text = (TextView) view.findViewById(R.id.t1);
                this.team2Text = (TextView) view.findViewById(R.id.t2);
                this.groupNumText = (TextView) view.findViewById(R.id.group_num);
                this.roundNumText = (TextView) view.findViewById(R.id.round_num);
                this.matchNumText = (TextView) view.findViewById(R.id.match_num);
                this.team1ColorText = (TextView) view.findViewById(R.id.t1_color);
                this.team2ColorText = (TextView) view.findViewById(R.id.t2_color);
                this.matchStatusText = (TextView) view.findViewById(R.id.match_status);
                this.dateText = (TextView) view.findViewById(R.id.date);
                this.locationText = (TextView) view.findViewById(R.id.location);
                this.timeText = (TextView) view.findViewById(R.id.time);
                this.scheduleText = (TextView) view.findViewById(R.id.schedule);
                this.winner2Image = (ImageView) view.findViewById(R.id.winner2);
                this.winner1Image = (ImageView) view.findViewById(R.id.winner1);
                this.team2Image = (CircleImageView) view.findViewById(R.id.t2_image);
                this.team1Image = (CircleImageView) view.findViewById(R.id.t1_image);
            }
        }
    }

    /**
     * Shows a progress dialog and runs checkMatchStatus for the tapped match through the request
     * manager. It then reads the result slots: a match that has not started yet shows the time its
     * card opens. An incomplete team or an earlier pending match shows a reason. Otherwise the
     * match card screen opens.
     */
    private void openMatch(final JSONObject match) {
        showProgressDialog();
        getRequestManager().subscribeJson(new RequestManager.JsonCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {
                    // Slot 3 (not started) is checked first. Slot 2 (team incomplete) wins over
                    // slot 0 (earlier match pending) when both are true.
                    if (jsonObject.getJSONArray("result").getBoolean(3)) {
                        String amPm;
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEE MMM dd HH:mm:ss z yyyy", Locale.US);
                        // The card opens two hours before the start offset, the same window
                        // checkMatchStatus uses. For example, an offset of 54000000 (15:00)
                        // becomes 46800000, which is 13 hours and 0 minutes and shows as "1:00
                        // PM".
                        long startTime = Long.parseLong(jsonObject.getJSONArray("result").getJSONObject(1).getString("time").split("-")[0]) - 7200000;
                        long hours = startTime / 3600000;
                        String minutes = String.valueOf((startTime / 60000) % 60);
                        // Hours above 12 lose 12 and get PM, hours below 12 get AM, and exactly 12
                        // gets PM.
                        if (hours > 12) {
                            hours -= 12;
                            amPm = "PM";
                        } else if (hours < 12) {
                            amPm = "AM";
                        } else if (hours == 12) {
                            amPm = "PM";
                        } else {
                            amPm = "";
                        }
                        // Hour 0 is shown as 12 AM.
                        if (hours == 0) {
                            amPm = "AM";
                            hours = 12;
                        }
                        if (RefereeMatchesFragment.this.digits.contains(minutes)) {
                            minutes = "0" + minutes;
                        }
                        String timeLabel = hours + ":" + minutes + " " + amPm;
                        try {
                            // day must match the pattern "EEE MMM dd HH:mm:ss z yyyy" in the US
                            // locale. On a ParseException, startTime stays a bare offset, and the
                            // date in the toast falls close to the epoch.
                            startTime += simpleDateFormat.parse(jsonObject.getJSONArray("result").getJSONObject(1).getString("day")).getTime();
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        // The Calendar uses the device's default time zone and locale, so the date
                        // shown follows the device settings.
                        Calendar instance = Calendar.getInstance();
                        instance.setTimeInMillis(startTime);
                        // MONTH is zero-based, hence the +1, and the toast shows d/M/yyyy.
                        int year = instance.get(Calendar.YEAR);
                        int month = instance.get(Calendar.MONTH) + 1;
                        int day = instance.get(Calendar.DAY_OF_MONTH);
                        Toast.makeText(RefereeMatchesFragment.this.getActivity(), "Match Card will be at " + String.valueOf(day) + "/" + String.valueOf(month) + "/" + String.valueOf(year) + " " + timeLabel, Toast.LENGTH_LONG).show();
                    } else if (jsonObject.getJSONArray("result").getBoolean(0) || jsonObject.getJSONArray("result").getBoolean(2)) {
                        if (jsonObject.getJSONArray("result").getBoolean(2)) {
                            Toast.makeText(RefereeMatchesFragment.this.getActivity(), "Organizer is yet to assign Players to all the Teams to proceed", Toast.LENGTH_SHORT).show();
                        } else {
                            // The message depends on getFromWhere: "join" and "org" get their own
                            // text, and any other value gets the text about joining the event.
                            switch (RefereeMatchesFragment.this.getDataManager().getFromWhere()) {
                                case "join":
                                    Toast.makeText(RefereeMatchesFragment.this.getActivity(), "Organizer is yet to score all matches before this match", Toast.LENGTH_SHORT).show();
                                    break;
                                case "org":
                                    Toast.makeText(RefereeMatchesFragment.this.getActivity(), "Please complete all matches before this match", Toast.LENGTH_SHORT).show();
                                    break;
                                default:
                                    Toast.makeText(RefereeMatchesFragment.this.getActivity(), "You need to be a part of this Event to View Matches", Toast.LENGTH_SHORT).show();
                                    break;
                            }
                        }
                    } else {
                        // The match JSON passed on comes from slot 1 of the result. The host
                        // activity is then finished, so going back does not return to this list.
                        Intent intent = new Intent(RefereeMatchesFragment.this.getActivity(), MatchCardActivity.class);
                        String eventId = RefereeMatchesFragment.this.getDataManager().getEventId();
                        String matchJson = jsonObject.getJSONArray("result").getJSONObject(1).toString();
                        intent.putExtra("event_id", eventId);
                        intent.putExtra("match", matchJson);
                        intent.putExtra("wheretogo", "ScorerList");
                        intent.putExtra("fromwhere", RefereeMatchesFragment.this.getDataManager().getFromWhere());
                        intent.putExtra("where", "org");
                        RefereeMatchesFragment.this.startActivity(intent);
                        RefereeMatchesFragment.this.getActivity().finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Reached after every success path, including a JSONException, so the dialog is
                // always hidden there.
                hideProgressDialog();
            }

            @Override
            public void onError(String s) {
                showGenericError();
                hideProgressDialog();
            }

            @Override
            public Observable<JSONObject> getObservable() {
                // As in fetchMatches, the check runs when the request manager subscribes and reads
                // the fields as they are at that moment.
                return Observable.defer(new Callable() {
                    @Override
                    public Object call() {
                        return buildSource();
                    }

                    public ObservableSource<? extends JSONObject> buildSource() {
                        return Observable.just(RefereeMatchesFragment.this.checkMatchStatus(match));
                    }
                });
            }
        });
    }

    // An empty group is the same "no group" as "0", as the list shows it.
    private int parseGroup(String group) {
        // For example, "" gives 0 and "2" gives 2. Any text that is not numeric throws a
        // NumberFormatException, which the callers' JSONException catches do not handle.
        return group.equals("") ? 0 : Integer.parseInt(group);
    }

    // Result array: [earlier match still pending, match, a team has fewer than two players, match not started yet]
    private JSONObject checkMatchStatus(JSONObject match) {
        // The flags start false. An exception partway through returns whatever flags were set
        // before it.
        boolean earlierMatchPending = false;
        boolean teamIncomplete = false;
        boolean beforeStartTime = false;
        JSONArray resultArray = new JSONArray();
        try {
            int length = this.matches.length();
            // stage, round and group come from the tapped match and are compared with every match
            // of the event below.
            int matchNumber = Integer.parseInt(match.get("matchwisenum").toString());
            int stage = Integer.parseInt(match.get("stage").toString());
            int round = Integer.parseInt(match.get("round").toString());
            int group = parseGroup(match.get("group").toString());
            // The team check runs unless the start is more than two hours away or the day fails to
            // parse.
            boolean checkTeams = true;
            // For a match without a time, an earlier match is pending when one in the same stage
            // and group has a lower round and its status is YET TO SCORE or LIVE. For example,
            // tapping stage 1, group 0, round 2 is blocked by a LIVE stage 1 round 1 match whose
            // group is "", because "" and "0" both parse to 0.
            if (match.getString("time").equals("")) {
                for (int i = 0; i < length; i++) {
                    if (Integer.parseInt(this.matches.getJSONObject(i).get("stage").toString()) == stage && parseGroup(this.matches.getJSONObject(i).get("group").toString()) == group && Integer.parseInt(this.matches.getJSONObject(i).get("round").toString()) < round && (this.matches.getJSONObject(i).getString("status").equals("YET TO SCORE") || this.matches.getJSONObject(i).getString("status").equals("LIVE"))) {
                        earlierMatchPending = true;
                        break;
                    }
                }
            } else {
                // For a timed match, the absolute start is the start offset plus the parsed day.
                long startOffset = Long.parseLong(match.getString("time").split("-")[0]);
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEE MMM dd HH:mm:ss z yyyy", Locale.US);
                try {
                    long startTime = startOffset + simpleDateFormat.parse(match.getString("day")).getTime();
                    // A start more than two hours away sets only beforeStartTime and skips the
                    // team check, so teamIncomplete stays false in that case.
                    if (startTime - 7200000 > System.currentTimeMillis()) {
                        beforeStartTime = true;
                        checkTeams = false;
                    } else {
                        for (int i = 0; i < length; i++) {
                            // Every match in the event is parsed here, not only the referee's.
                            // Matches with an empty "time" are skipped; every other one needs a
                            // "time" containing a '-' and a "day" in the pattern above.
                            if (this.matches.getJSONObject(i).get("time").toString().equals("")) {
                                continue;
                            }
                            long otherStart = Long.parseLong(this.matches.getJSONObject(i).get("time").toString().split("-")[0]) + simpleDateFormat.parse(this.matches.getJSONObject(i).getString("day")).getTime();
                            long otherEnd = Long.parseLong(this.matches.getJSONObject(i).get("time").toString().split("-")[1]) + simpleDateFormat.parse(this.matches.getJSONObject(i).getString("day")).getTime();
                            // An earlier-numbered match that is still YET TO SCORE or LIVE blocks
                            // only when the tapped start falls outside its start to end window.
                            // For example, an earlier LIVE match from 10:00 to 11:00 does not
                            // block a start at 10:30, but does block one at 11:30.
                            if (Integer.parseInt(this.matches.getJSONObject(i).get("matchwisenum").toString()) < matchNumber && ((startTime < otherStart || startTime > otherEnd) && (this.matches.getJSONObject(i).getString("status").equals("YET TO SCORE") || this.matches.getJSONObject(i).getString("status").equals("LIVE")))) {
                                earlierMatchPending = true;
                                break;
                            }
                        }
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                    checkTeams = false;
                }
            }
            // Any team whose player_list has fewer than two entries sets teamIncomplete, and the
            // scan stops at the first such team.
            if (checkTeams) {
                int teamCount = this.teamPlayers.length();
                for (int i = 0; i < teamCount; i++) {
                    if (this.teamPlayers.getJSONObject(i).getJSONArray("player_list").length() < 2) {
                        teamIncomplete = true;
                        break;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // openMatch reads these slots by position, so the order of the four puts must not change.
        // The match is included even when an exception cut the checks short.
        resultArray.put(earlierMatchPending);
        resultArray.put(match);
        resultArray.put(teamIncomplete);
        resultArray.put(beforeStartTime);
        JSONObject result = new JSONObject();
        try {
            // The array goes under the "result" key, the only key openMatch reads.
            result.put("result", resultArray);
        } catch (JSONException e3) {
            e3.printStackTrace();
        }
        return result;
    }

    /**
     * Splits the gap between the two dates into hours and minutes after an "<html>" prefix. For
     * example, a gap of 5400000 ms gives "<html>1:30", and one of 7200000 gives "<html>2", because
     * zero minutes are dropped. Minutes are not padded, so 65 minutes gives "<html>1:5".
     */
    public String formatDuration(Date startDate, Date endDate) {
        long time = endDate.getTime() - startDate.getTime();
        long hours = time / 3600000;
        long minutes = (time / 60000) % 60;
        if (minutes == 0) {
            return "<html>" + String.valueOf(hours);
        }
        return "<html>" + String.valueOf(hours) + ":" + String.valueOf(minutes);
    }
}
