/*
 * Shows the matches in the event management activity whose scorer_id equals the host activity's
 * organizerId, and on a tap decides whether a match card may open. onCreateView reads the event,
 * plan, matches and teams JSON from the data manager's EventData, then calls loadMatches.
 * loadMatches goes through the request manager to run filterScorerMatches, which filters the
 * matches and sorts them by matchwisenum, and then fills MatchAdapter or shows the empty message.
 * Tapping a row calls openMatchCard, whose deferred observable runs checkMatchEligibility against
 * the full matches and teamList arrays; the returned flags choose a toast or start
 * MatchCardActivity. The fields parsed in onCreateView are shared state and must be set before
 * loadMatches runs.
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

import scionoftech.json.JsonDocument;
import scionoftech.json.JsonList;
import scionoftech.json.JsonParser;

// Lists the event's matches to which the current user is assigned as scorer
public class ScorerMatchesFragment extends BaseFragment {
    RecyclerView matchList;
    MatchAdapter adapter;
    /**
     * Compared with each match's scorer_id string; copied from the host activity's organizerId in
     * onCreateView.
     */
    String scorerId ;
    JSONObject eventData,eventSettings;
    /**
     * Holds the strings "0" through "9"; a minute value whose string is in this list is a single
     * digit and gets a leading zero when a time is shown.
     */
    List digits;
    /**
     * Every match of the event, not only this scorer's; filterScorerMatches reads it to build the
     * list, and checkMatchEligibility reads it to find earlier unfinished matches.
     */
    JSONArray matches;
    /**
     * Shown in place of the list when no match belongs to this scorer.
     */
    LinearLayout  emptyMessage;

    /**
     * Starts empty and grows only through appends in filterScorerMatches, after which it is
     * replaced by its sorted copy; the adapter keeps a reference to whichever array it is given.
     */
    JSONArray scorerMatches = new JSONArray();
    /**
     * teamList feeds the player-count checks in checkMatchEligibility; both arrays start empty, so
     * they are not null if parsing in onCreateView stops before reaching them.
     */
    JSONArray teamList = new JSONArray(), matchSchedule = new JSONArray();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.additional_org_layout, container, false);
        setElevation(view.findViewById(R.id.topbar));
        // The top bar gets its elevation and is then hidden, so this fragment shows no title bar
        // of its own.
        view.findViewById(R.id.topbar).setVisibility(View.GONE);
        
        // Filled once per view; openMatchCard and bindMatch both rely on it being complete before
        // any time is formatted.
        digits = new ArrayList<>();
        // The cast requires the host activity to be EventManagement; any other host throws
        // ClassCastException here.
        scorerId = ((EventManagement)getActivity()).organizerId;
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

        TextView heading = view.findViewById(R.id.title);
        matchList = view.findViewById(R.id.list);
        // Tells the RecyclerView that its own size does not change with adapter contents, so it
        // can skip relayout of itself when items change.
        matchList.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        matchList.setLayoutManager(layoutManager);
        heading.setText("Referee Matches");

        ((ImageView)view.findViewById(R.id.info_icon)).setImageResource(R.drawable.pla4_icon_scorer);
        ((TextView)view.findViewById(R.id.info_txt)).setText("You have not been assigned as a Scorer to any of the Matches");

        // The cached event snapshot supplies every JSON string parsed below.
        EventData data = getDataManager().getMatch();

        // Parsing runs in order and stops at the first malformed string, which leaves that field
        // and every later one at its earlier value; matches has no initializer and stays null in
        // that case.
        try {
            eventData = new JSONObject(data.getEventJson());
            eventSettings = new JSONObject(data.getPlan());
            // matchSchedule and matches are parsed from the same string into two separate arrays,
            // so a change to one does not show in the other.
            matchSchedule = new JSONArray(data.getMatches());
            teamList = new JSONArray(data.getTeams());
            matches = new JSONArray(data.getMatches());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Must be assigned before loadMatches, because the success callback toggles its
        // visibility.
        emptyMessage = view.findViewById(R.id.msg);
        loadMatches();
        return view;
    }

    // Filters Out matches with scorer Id to organizer id
    public void filterScorerMatches(){
        // Walks the full match list once. A match missing scorer_id makes getString throw, which
        // ends the loop and skips the sort, leaving scorerMatches unsorted and holding only the
        // matches found so far.
        int length = matches.length();
        try {
            for(int i=0; i<length; i++){
                // String comparison on the organizer id; if scorerId is null, equals returns false
                // and no match is kept.
                if (matches.getJSONObject(i).getString("scorer_id").equals(scorerId)) {
                    scorerMatches.put(matches.getJSONObject(i));
                }
            }
            // Replaces the field with a fresh sorted array; the adapter is created later in
            // loadMatches, so it sees the sorted one.
            scorerMatches=sortByMatchNum(scorerMatches);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    // Sorts all matches according to match number
    public JSONArray sortByMatchNum(JSONArray unsortedArray){
        int length=unsortedArray.length();
        // Copied into a JsonList so that each picked entry can be removed, which shrinks the inner
        // scan on every pass.
        JsonList matchDoc = JsonParser.parse(unsortedArray.toString());
        JSONArray sortedArray = new JSONArray();
        int index=0;

        // Selection sort: each of the n passes scans the remaining entries for the smallest
        // matchwisenum, appends it and removes it, so the cost is quadratic. For matchwisenum
        // values 3, 1, 2 the passes pick 1, then 2, then 3.
        for(int i=0;i<length;i++){
            // Starting sentinel for the minimum; only values below 1000000000 can be picked in a
            // pass.
            int min=1000000000;
            try {
                for(int j=0;j<matchDoc.size();j++){
                    JsonDocument element=matchDoc.getDocument(j);
                        // Strict greater-than keeps the first of several equal numbers, so matches
                        // that share a matchwisenum stay in input order. A non-integer value makes
                        // parseInt throw NumberFormatException, which the JSONException catch does
                        // not handle.
                        if(min > Integer.parseInt(element.get("matchwisenum").toString()) ) {
                            min = Integer.parseInt(element.get("matchwisenum").toString());
                            index = j;
                        }
                }
                // Rebuilt as an org.json object from its string form, so the sorted array holds
                // new objects rather than those of the input array.
                JSONObject indexObject= new JSONObject(matchDoc.get(index).toString());
                sortedArray.put(indexObject);
                matchDoc.remove(index);
            } catch (JSONException e) {
                e.printStackTrace();
                // On a malformed entry the sort stops and returns only the entries ordered so far.
                break;
            }
        }
        return sortedArray;
    }

    /**
     * Shows the progress dialog, then has the request manager subscribe to a deferred observable
     * whose only work is filtering the stored matches; the callback then chooses between the list
     * and the empty message.
     */
    private void loadMatches() {
        showProgressDialog();
        getRequestManager().subscribeJson(new RequestManager.JsonCallback() {
            @Override
            public void onSuccess(JSONObject object) {
                // The response object is ignored; the choice rests only on scorerMatches, which
                // buildMatchesRequest has already filled by the time the observable emits.
                if (scorerMatches.length() == 0) {
                    matchList.setVisibility(View.GONE);
                    emptyMessage.setVisibility(View.VISIBLE);
                } else {
                    // Each load creates a new adapter that wraps the sorted scorerMatches array.
                    adapter = new MatchAdapter(scorerMatches);
                    matchList.setAdapter(adapter);
                    matchList.setVisibility(View.VISIBLE);
                    emptyMessage.setVisibility(View.GONE);
                }
                // The dialog is hidden in both the success and the error callback.
                hideProgressDialog();
            }

            @Override
            public void onError(String message) {
                showGenericError();
                hideProgressDialog();
            }

            @Override
            public Observable<JSONObject> getObservable() {
                // defer postpones buildMatchesRequest until subscription, so the filtering runs
                // when the request manager subscribes, not when getObservable is called.
                return Observable.defer((Callable<ObservableSource<? extends JSONObject>>) () ->
                        Observable.just(buildMatchesRequest()));
            }
        });
    }

    /**
     * Runs the filter as a side effect and emits an empty object only to fit the observable
     * callback shape.
     */
    private JSONObject buildMatchesRequest() {
       filterScorerMatches();
        return new JSONObject();
    }

    // If match is selected it checks for eligibility
    private void openMatchCard(final JSONObject match){
        // Same callback pattern as loadMatches: the check runs on subscription, and onSuccess
        // reads the flag array it returns.
        showProgressDialog();
        getRequestManager().subscribeJson(new RequestManager.JsonCallback() {
            @Override
            public void onSuccess(JSONObject object) {
                try {
                    // Index 3 is the future flag and is tested first, so a match still outside its
                    // two-hour window always gets the start-time toast.
                    if (object.getJSONArray("result").getBoolean(3)) {
                        SimpleDateFormat formatter = new SimpleDateFormat("EEE MMM dd HH:mm:ss z yyyy", Locale.US);
                        // The part of time before the dash is read as milliseconds and used both
                        // as a time of day here and as an offset added to the day below.
                        long startTime = Long.parseLong(object.getJSONArray("result").getJSONObject(1).getString("time").split("-")[0]);
                        // Shifted back two hours, the same window checkMatchEligibility uses, so
                        // the toast shows when the card becomes available. Example: a start of
                        // 36000000 ms becomes 28800000, which gives 0 minutes and 8 hours, shown
                        // as 8:00 AM.
                        startTime = startTime - 2*3600000;
                        long mins = (startTime / (1000 * 60)) % 60;
                        long hours = startTime / (1000 * 60 * 60);
                        String amPm = "";
                        // Converts 24-hour to 12-hour form: 13 to 23 become 1 to 11 PM, 12 stays
                        // 12 PM, and 0 becomes 12 AM.
                        if (hours > 12) {
                            amPm = "PM";
                            hours -= 12;
                        } else if (hours < 12)
                            amPm = "AM";
                        else if (hours == 12)
                            amPm = "PM";
                        if (hours == 0) {
                            amPm = "AM";
                            hours = 12;
                        }
                        String mins_new = String.valueOf(mins);
                        // Single-digit minutes get a leading zero, so 5 prints as 05.
                        if (digits.contains(mins_new)) {
                            mins_new = "0" + mins_new;
                        }
                        String time = hours + ":" + mins_new + " " + amPm;
                        try {
                            // Adds the parsed day to get an absolute instant for the date part; if
                            // the day does not parse, startTime keeps only the shifted time of
                            // day.
                            startTime = startTime + formatter.parse(object.getJSONArray("result").getJSONObject(1).getString("day")).getTime();
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        Calendar cal = Calendar.getInstance();
                        cal.setTimeInMillis(startTime);
                        int year = cal.get(Calendar.YEAR);
                        // Calendar months count from zero, hence the plus one; the date prints as
                        // day/month/year without zero padding, followed by the time.
                        int month = cal.get(Calendar.MONTH) + 1;
                        int date = cal.get(Calendar.DATE);
                        String date_text = String.valueOf(date) + "/" + String.valueOf(month) + "/" + String.valueOf(year) + " " + time;

                        Toast.makeText(getActivity(), "Match Card will be at " + date_text, Toast.LENGTH_LONG).show();
                    } else if (object.getJSONArray("result").getBoolean(0) || object.getJSONArray("result").getBoolean(2)) {
                        // When both flags are set, the player message wins, because only a false
                        // index 2 leads to the mode-based messages.
                        if (!object.getJSONArray("result").getBoolean(2)) {
                            // The text depends on the event mode string; modes other than join and
                            // org get the message about being part of the event.
                            switch (getDataManager().getEventMode()) {
                                case "join":
                                    Toast.makeText(getActivity(), "Organizer is yet to score all matches before this match",Toast.LENGTH_SHORT).show();
                                    break;
                                case "org":
                                    Toast.makeText(getActivity(), "Please complete all matches before this match",Toast.LENGTH_SHORT).show();
                                    break;
                                default:
                                    Toast.makeText(getActivity(), "You need to be a part of this Event to View Matches",Toast.LENGTH_SHORT).show();
                                    break;
                            }
                        } else {
                            Toast.makeText(getActivity(), "Organizer is yet to assign Players to all the Teams to proceed",Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // Neither flag is set, so the match card opens with the match JSON as
                        // returned from the check, which is the tapped row's object.
                        Intent openMatchCard = new Intent(getActivity(), MatchCardActivity.class);
                        String eventId = getDataManager().getEventId();
                        String match_text = object.getJSONArray("result").getJSONObject(1).toString();
                        openMatchCard.putExtra("event_id", eventId);
                        openMatchCard.putExtra("match", match_text);
                        openMatchCard.putExtra("wheretogo","ScorerList");
                        openMatchCard.putExtra("fromwhere", getDataManager().getEventMode());
                        openMatchCard.putExtra("where","org");
                        startActivity(openMatchCard);
                        // The host activity is finished after the card starts, so going back from
                        // the card does not return to this list.
                        getActivity().finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                hideProgressDialog();
            }

            @Override
            public void onError(String message) {
                showGenericError();
                hideProgressDialog();
            }

            @Override
            public Observable<JSONObject> getObservable() {
                return Observable.defer(new Callable<ObservableSource<? extends JSONObject>>() {
                    @Override
                    public ObservableSource<? extends JSONObject> call() {
                        // Runs the eligibility check at subscription time, using the match
                        // captured from the tapped row.
                        return Observable.just(checkMatchEligibility(match));
                    }
                });
            }
        });
    }

    // Builds the result array: [an earlier unfinished match blocks this one, the match,
    // some team has fewer than two players, the match is scheduled in the future]
    private JSONObject checkMatchEligibility(JSONObject match) {
        JSONObject result = new JSONObject();
        JSONArray data = new JSONArray();
        // teams starts true, but every path that completes resets it before counting players, so
        // it ends true only when a short team is found.
        boolean teams = true, canStart = false, futures = false;
        try {
            int jsonLength = matches.length();
            // matchwisenum is the ordering key compared with every other match below; a
            // non-integer value throws NumberFormatException, which is not caught here.
            int MatchNum = Integer.parseInt(match.get("matchwisenum").toString());
            int Stage = Integer.parseInt(match.get("stage").toString());
            int Round = Integer.parseInt(match.get("round").toString());
            // An empty group is read as 0.
            int Group = match.get("group").toString().equals("") ? 0 : Integer.parseInt(match.get("group").toString());
            // An empty time means the match has no slot yet; such a match skips the future and
            // ordering checks.
            if (!match.getString("time").equals("")) {
                // The part before the dash is the start offset in milliseconds; adding the parsed
                // day gives the absolute start used in every comparison.
                long time = Long.parseLong(match.getString("time").split("-")[0]);
                SimpleDateFormat formatter = new SimpleDateFormat("EEE MMM dd HH:mm:ss z yyyy", Locale.US);
                try {
                    long day = formatter.parse(match.getString("day")).getTime();
                    long newTime = time + day;

                    // A match that starts more than two hours from now reports only the future
                    // flag, and the ordering and team checks are skipped.
                    if (newTime - 2*3600000 > System.currentTimeMillis()) {
                        canStart = false;
                        teams = false;
                        futures = true;
                    } else {
                        // Example: an earlier match from 10:00 to 12:00 still YET TO SCORE blocks
                        // a match starting at 13:00 but not one starting at 11:00, because a start
                        // inside an earlier match's own window is allowed.
                        for (int i = 0; i < jsonLength; i++) {
                            // A match without a time slot cannot be placed in time, so it never
                            // blocks.
                            if (matches.getJSONObject(i).get("time").toString().equals("")) {
                                continue;
                            }
                            // Both window ends use the other match's own day, so the comparison is
                            // between absolute instants.
                            long matchStart = Long.parseLong(matches.getJSONObject(i).get("time").toString().split("-")[0]) + formatter.parse(matches.getJSONObject(i).getString("day")).getTime();
                            long matchEnd = Long.parseLong(matches.getJSONObject(i).get("time").toString().split("-")[1]) + formatter.parse(matches.getJSONObject(i).getString("day")).getTime();
                            int currentMatchNum = Integer.parseInt(matches.getJSONObject(i).get("matchwisenum").toString());
                            // Only matches with a lower matchwisenum can block, and only while
                            // their status is YET TO SCORE or LIVE; any other status never blocks.
                            if (currentMatchNum < MatchNum) {
                                if ((newTime < matchStart || newTime > matchEnd) && (matches.getJSONObject(i).getString("status").equals("YET TO SCORE") ||
                                        matches.getJSONObject(i).getString("status").equals("LIVE"))) {
                                    canStart = true;
                                    // The first blocking match ends the scan, so canStart stays
                                    // true once set.
                                    break;
                                }
                            } else {
                                canStart = false;
                            }
                        }
                        // Hold the match while any team has fewer than two players
                        int length = teamList.length();
                        teams = false;
                        // The count runs over every team in the event, not only the two teams in
                        // this match.
                        for (int i = 0; i < length; i++) {
                            if (teamList.getJSONObject(i).getJSONArray("player_list").length() < 2) {
                                teams = true;
                                break;
                            }
                        }
                    }
                } catch (ParseException e) {
                    // When a day fails to parse, canStart and futures are still false here,
                    // because canStart is only set right before a break that leaves the loop; with
                    // teams cleared too, openMatchCard goes on to open the card.
                    e.printStackTrace();
                    teams = false;
                }
            } else {
                //If match start time is not set
                //Check if the match has all players , if not hold
                int numPlayers = 2;
                int length = teamList.length();
                futures = false;
                canStart = false;
                teams = false;
                for (int i = 0; i < length; i++) {
                    if (teamList.getJSONObject(i).getJSONArray("player_list").length() < numPlayers) {
                        teams = true;
                        break;
                    }
                }
            }
        } catch (JSONException e) {
            // On a JSON error, teams and futures are cleared, while canStart keeps any value
            // already set.
            e.printStackTrace();
            teams = false;
            futures = false;
        }

        // The order of the puts fixes the indexes 0 to 3 that openMatchCard reads.
        data.put(canStart);
        data.put(match);
        data.put(teams);
        data.put(futures);
        try {
            result.put("result", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Splits the span between two dates into whole hours and leftover minutes after an <html>
     * prefix, leaving out the minutes when they are zero. Example: 5400000 ms gives 1 hour 30
     * minutes, so <html>1:30, and 7200000 ms gives <html>2. Minutes are not padded, so 65 minutes
     * yields <html>1:5.
     */
    public String formatDuration(Date startDate, Date endDate) {
        String duration;
        // If end comes before start, the span is negative, and Java division and remainder keep
        // that sign in both parts.
        long diff = endDate.getTime() - startDate.getTime();
        long diffHours = diff / (60 * 60 * 1000);
        long diffMinutes = diff / (60 * 1000) % 60;

        if (diffMinutes == 0) {
            duration = "<html>" + String.valueOf(diffHours);
        } else {
            duration = "<html>" + String.valueOf(diffHours) + ":" + String.valueOf(diffMinutes);
        }
        return duration;
    }

    /**
     * Binds each entry of the array it is given to one row; the array is shared with the fragment,
     * not copied.
     */
    class MatchAdapter extends RecyclerView.Adapter<MatchAdapter.MatchViewHolder> {
        /**
         * Shadows the fragment's full matches field, so inside the adapter matches means only the
         * rows passed in.
         */
        private JSONArray matches;

        MatchAdapter(JSONArray matches) {
            this.matches = matches;
        }

        /**
         * The second argument is the view type, here named position; every row uses the same
         * layout whatever its value.
         */
        @Override
        public MatchAdapter.MatchViewHolder onCreateViewHolder(ViewGroup parent, int position) {
            return inflateHolder(parent, position);
        }

        public MatchViewHolder inflateHolder(ViewGroup parent, int position) {
            return new MatchAdapter.MatchViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.match_list_match_manage, parent, false));
        }

        @Override
        public void onBindViewHolder(MatchAdapter.MatchViewHolder holder, int position) {
            bindMatch(holder, position);
        }

        /**
         * Reads every field from the row's JSON on each bind. A missing key throws JSONException,
         * which the outer catch logs, leaving the remaining views and the click listener as they
         * were.
         */
        public void bindMatch(final MatchAdapter.MatchViewHolder holder, final int position) {
            try {
                String t1_Num = matches.getJSONObject(position).getString("team1num");
                String t2_Num = matches.getJSONObject(position).getString("team2num");
                String t1_Name = matches.getJSONObject(position).getString("team1name");
                String t2_Name = matches.getJSONObject(position).getString("team2name");
                String stage;
                // Group 0 or empty means no group, so the label leaves out the group segment.
                // Example: stage 2, group 3, round 1 gives (Stage-2,Group-3,Round-1); with group 0
                // it gives (Stage-2,Round-1).
                if (matches.getJSONObject(position).getString("group").equals("0") || matches.getJSONObject(position).getString("group").equals("")) {
                    switch (matches.getJSONObject(position).getString("stage")) {
                        case "1":
                            stage = "Stage-1";
                            break;
                        case "2":
                            stage = "Stage-2";
                            break;
                        case "3":
                            stage = "Stage-3";
                            break;
                        case "4":
                            stage = "Stage-4";
                            break;
                        // Stages other than 1 to 4 map to a blank label, and the second switch
                        // then leaves roundNum untouched.
                        default:
                            stage = " ";
                            break;
                    }
                    switch (stage) {
                        case "Stage-1":
                            holder.roundNum.setText("(" + stage + ",Round-" + matches.getJSONObject(position).getString("round") + ")");
                            break;
                        case "Stage-2":
                            holder.roundNum.setText("(" + stage + ",Round-" + matches.getJSONObject(position).getString("round") + ")");
                            break;
                        case "Stage-3":
                            holder.roundNum.setText("(" + stage + ",Round-" + matches.getJSONObject(position).getString("round") + ")");
                            break;
                        case "Stage-4":
                            holder.roundNum.setText("(" + stage + ",Round-" + matches.getJSONObject(position).getString("round") + ")");
                            break;
                        default:
                            break;
                    }
                } else {
                    switch (matches.getJSONObject(position).getString("stage")) {
                        case "1":
                            stage = "Stage-1";
                            break;
                        case "2":
                            stage = "Stage-2";
                            break;
                        case "3":
                            stage = "Stage-3";
                            break;
                        case "4":
                            stage = "Stage-4";
                            break;
                        default:
                            stage = " ";
                            break;
                    }
                    switch (stage) {
                        case "Stage-1":
                            holder.roundNum.setText("(" + stage + ",Group-" + matches.getJSONObject(position).getString("group") + ","
                                    + "Round-" + matches.getJSONObject(position).getString("round") + ")");
                            break;
                        case "Stage-2":
                            holder.roundNum.setText("(" + stage + ",Group-" + matches.getJSONObject(position).getString("group") + ","
                                    + "Round-" + matches.getJSONObject(position).getString("round") + ")");
                            break;
                        case "Stage-3":
                            holder.roundNum.setText("(" + stage + ",Group-" + matches.getJSONObject(position).getString("group") + ","
                                    + "Round-" + matches.getJSONObject(position).getString("round") + ")");
                            break;
                        case "Stage-4":
                            holder.roundNum.setText("(" + stage + ",Group-" + matches.getJSONObject(position).getString("group") + ","
                                    + "Round-" + matches.getJSONObject(position).getString("round") + ")");
                            break;
                        default:
                            break;
                    }
                }
                holder.matchNum.setText("Match " + matches.getJSONObject(position).getString("matchwisenum"));
                String status = matches.getJSONObject(position).getString("status");

                // Finished matches show their stored status; any other match shows LIVE once toss
                // moves off not_started, and UPCOMING before that.
                if (status.equals("COMPLETED") || status.equals("WALKOVER")) {
                    holder.matchStatus.setText(status);
                    holder.matchStatus.setBackgroundResource(R.drawable.completed);
                } else {
                    if (!matches.getJSONObject(position).getString("toss").equals("not_started")) {
                        holder.matchStatus.setText("LIVE");
                        holder.matchStatus.setBackgroundResource(R.drawable.live);
                    } else if (matches.getJSONObject(position).getString("toss").equals("not_started")) {
                        holder.matchStatus.setText("UPCOMING");
                        holder.matchStatus.setBackgroundResource(R.drawable.upcoming);
                    }
                }

                // A team number containing a dash is shown as LM or WM plus the characters after
                // the dash: LM when the string contains L anywhere, WM otherwise.
                if (t1_Num.contains("-")) {
                    // The dash position decides how many trailing characters are kept.
                    // Second-to-last keeps one, so L-7 gives LM 7; third-to-last keeps two, so
                    // W-12 gives WM 12; otherwise the last three are kept, so W-123 gives WM 123.
                    if (String.valueOf(t1_Num.charAt(t1_Num.length() - 2)).equals("-")) {
                        if (t1_Num.contains("L")) {
                            holder.team1Name.setText("LM " + t1_Num.charAt(t1_Num.length() - 1));
                        } else
                            holder.team1Name.setText("WM " + t1_Num.charAt(t1_Num.length() - 1));
                    } else if (String.valueOf(t1_Num.charAt(t1_Num.length() - 3)).equals("-")) {
                        if (t1_Num.contains("L")) {
                            holder.team1Name.setText("LM " + t1_Num.charAt(t1_Num.length() - 2) + t1_Num.charAt(t1_Num.length() - 1));
                        } else
                            holder.team1Name.setText("WM " + t1_Num.charAt(t1_Num.length() - 2) + t1_Num.charAt(t1_Num.length() - 1));
                    } else {
                        if (t1_Num.contains("L")) {
                            holder.team1Name.setText("LM " + t1_Num.charAt(t1_Num.length() - 3) + t1_Num.charAt(t1_Num.length() - 2) + t1_Num.charAt(t1_Num.length() - 1));
                        } else
                            holder.team1Name.setText("WM " + t1_Num.charAt(t1_Num.length() - 3) + t1_Num.charAt(t1_Num.length() - 2) + t1_Num.charAt(t1_Num.length() - 1));
                    }
                    // Dash entries hide the initials view here, but the p1_id check further down
                    // sets its visibility again.
                    holder.team1Color.setVisibility(View.GONE);
                } else {
                    // Named teams show the name and the initials that FormatUtil builds from it.
                    holder.team1Name.setText(t1_Name);
                    holder.team1Color.setText(FormatUtil.initials(t1_Name));
                    holder.team1Color.setVisibility(View.VISIBLE);
                }

                // Same labelling rules as team 1, applied to team2num.
                if (t2_Num.contains("-")) {
                    if (String.valueOf(t2_Num.charAt(t2_Num.length() - 2)).equals("-")) {
                        if (t2_Num.contains("L")) {
                            holder.team2Name.setText("LM " + t2_Num.charAt(t2_Num.length() - 1));
                        } else
                            holder.team2Name.setText("WM " + t2_Num.charAt(t2_Num.length() - 1));
                    } else if (String.valueOf(t2_Num.charAt(t2_Num.length() - 3)).equals("-")) {
                        if (t2_Num.contains("L")) {
                            holder.team2Name.setText("LM " + t2_Num.charAt(t2_Num.length() - 2) + t2_Num.charAt(t2_Num.length() - 1));
                        } else
                            holder.team2Name.setText("WM " + t2_Num.charAt(t2_Num.length() - 2) + t2_Num.charAt(t2_Num.length() - 1));
                    } else {
                        if (t2_Num.contains("L")) {
                            holder.team2Name.setText("LM " + t2_Num.charAt(t2_Num.length() - 3) + t2_Num.charAt(t2_Num.length() - 2) + t2_Num.charAt(t2_Num.length() - 1));
                        } else
                            holder.team2Name.setText("WM " + t2_Num.charAt(t2_Num.length() - 3) + t2_Num.charAt(t2_Num.length() - 2) + t2_Num.charAt(t2_Num.length() - 1));
                    }
                    holder.team2Color.setVisibility(View.GONE);
                } else {
                    holder.team2Name.setText(t2_Name);
                    holder.team2Color.setText(FormatUtil.initials(t2_Name));
                    holder.team2Color.setVisibility(View.VISIBLE);
                }

                // Runs after the name logic and overrides team1Color visibility: an empty p1_id
                // shows the initials view and hides the image; otherwise the picture is loaded,
                // with the gender value passed to the loader.
                if (matches.getJSONObject(position).getString("p1_id").equals("")) {
                    holder.team1Color.setVisibility(View.VISIBLE);
                    holder.team1Image.setVisibility(View.GONE);
                } else {
                    holder.team1Color.setVisibility(View.GONE);
                    ProfileImageLoader.loadCircleImage(getActivity(),holder.team1Image, matches.getJSONObject(position).getString("p1_pic"), matches.getJSONObject(position).getString("p1_gender"));
                    holder.team1Image.setVisibility(View.VISIBLE);
                }
                // Same rule for the second side, keyed on p2_id.
                if (matches.getJSONObject(position).getString("p2_id").equals("")) {
                    holder.team2Color.setVisibility(View.VISIBLE);
                    holder.team2Image.setVisibility(View.GONE);
                } else {
                    holder.team2Color.setVisibility(View.GONE);
                    ProfileImageLoader.loadCircleImage(getActivity(),holder.team2Image, matches.getJSONObject(position).getString("p2_pic"), matches.getJSONObject(position).getString("p2_gender"));
                    holder.team2Image.setVisibility(View.VISIBLE);
                }

                // The winner id is compared with the team numbers, not the names; WALKOVER shows
                // the walkover icon in place of the cup, and a winner id matching neither side
                // hides both icons.
                if (matches.getJSONObject(position).getString("winnerofmatch_id").equals(t1_Num)) {
                    holder.winner1Icon.setVisibility(View.VISIBLE);
                    if (status.equals("WALKOVER")) {
                        holder.winner1Icon.setImageResource(R.drawable.walkover);
                    } else {
                        holder.winner1Icon.setImageResource(R.drawable.pla4_icon_winner_cup);
                    }
                    holder.winner2Icon.setVisibility(View.GONE);
                } else if (matches.getJSONObject(position).getString("winnerofmatch_id").equals(t2_Num)) {
                    holder.winner2Icon.setVisibility(View.VISIBLE);
                    if (status.equals("WALKOVER")) {
                        holder.winner2Icon.setImageResource(R.drawable.walkover);
                    } else {
                        holder.winner2Icon.setImageResource(R.drawable.pla4_icon_winner_cup);
                    }
                    holder.winner1Icon.setVisibility(View.GONE);
                } else {
                    holder.winner1Icon.setVisibility(View.GONE);
                    holder.winner2Icon.setVisibility(View.GONE);
                }

                // A non-empty day means the match is scheduled, so the location, date and time
                // views are shown and the schedule placeholder is hidden.
                if (!matches.getJSONObject(position).getString("day").equals("")) {
                    holder.scheduleText.setVisibility(View.GONE);
                    holder.locationText.setText(matches.getJSONObject(position).getString("location"));
                    // Keeps the first ten characters of day; under the EEE MMM dd HH:mm:ss z yyyy
                    // format parsed elsewhere, that is the weekday, month and day of month. A day
                    // shorter than ten characters throws StringIndexOutOfBoundsException, which is
                    // not caught.
                    holder.dateText.setText(matches.getJSONObject(position).getString("day").substring(0, 10));
                    String time = matches.getJSONObject(position).getString("time");
                    holder.dateLine.setVisibility(View.VISIBLE);
                    holder.dateText.setVisibility(View.VISIBLE);
                    holder.locationLine.setVisibility(View.VISIBLE);
                    holder.timeDateLayout.setVisibility(View.VISIBLE);
                    holder.locationLayout.setVisibility(View.VISIBLE);

                    // A match without a time slot shows no time. Otherwise time must contain a
                    // dash. Without an end part, the index 1 lookup throws
                    // ArrayIndexOutOfBoundsException, which the JSONException catch does not
                    // handle.
                    if (time.equals("")) {
                        holder.timeText.setText("");
                    } else {
                    // Both parts are parsed as milliseconds; a non-numeric part throws
                    // NumberFormatException, which the JSONException catch does not handle.
                    String matchStart = (time.split("-"))[0];
                    String matchEnd = (time.split("-"))[1];
                    long endTime = Long.parseLong(matchEnd);
                    long startTime = Long.parseLong(matchStart);
                    Date date = new Date();
                    date.setTime(startTime);
                    Date endDate = new Date();
                    endDate.setTime(endTime);
                    formatDuration(date, endDate);
                    // Same 12-hour conversion as in openMatchCard, but without the two-hour shift
                    // and with no AM or PM marker in the text. Example: 52200000 ms is 870
                    // minutes, giving 30 minutes and 14 hours, shown as 2:30.
                    long mins = (startTime / (1000 * 60)) % 60;
                    long hours = startTime / (1000 * 60 * 60);
                    String amPm = "";
                    if (hours > 12) {
                        amPm = "PM";
                        hours -= 12;
                    } else if (hours < 12) {
                        amPm = "AM";
                    } else if (hours == 12) {
                        amPm = "PM";
                    }
                    if (hours == 0) {
                        amPm = "AM";
                        hours = 12;
                    }
                    String mins_new = String.valueOf(mins);
                    if (digits.contains(mins_new)) {
                        mins_new = "0" + mins_new;
                    }
                    holder.timeText.setText(hours + ":" + mins_new);
                    }
                } else {
                    holder.dateLine.setVisibility(View.GONE);
                    holder.locationLine.setVisibility(View.GONE);
                    holder.timeDateLayout.setVisibility(View.GONE);
                    holder.locationLayout.setVisibility(View.GONE);
                    holder.scheduleText.setVisibility(View.VISIBLE);
                    holder.dateText.setVisibility(View.GONE);
                    holder.locationText.setText("N/A");
                }

                // The listener captures the position at bind time and opens this row's match
                // through the eligibility check.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            openMatchCard(matches.getJSONObject(position));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            // One row for each entry of the array passed to the constructor.
            return matches.length();
        }

        /**
         * Looks up each row view once when the row is inflated, so binding reuses the references
         * instead of searching the layout again.
         */
        class MatchViewHolder extends RecyclerView.ViewHolder {
            TextView team1Name, team2Name, groupNum, roundNum, matchNum, team1Color, team2Color, matchStatus, dateText, locationText, timeText;
            TextView scheduleText;
            ImageView winner1Icon, winner2Icon;
            CircleImageView team1Image, team2Image;
            LinearLayout timeDateLayout, groupLayout;
            RelativeLayout locationLayout;
            View locationLine, dateLine;

            MatchViewHolder(View v) {
                super(v);
                timeDateLayout = v.findViewById(R.id.time_date);
                locationLine = v.findViewById(R.id.loc_line);
                dateLine = v.findViewById(R.id.date_line);
                locationLayout = v.findViewById(R.id.location_layout);
                team1Name = v.findViewById(R.id.t1);
                team2Name = v.findViewById(R.id.t2);
                groupNum = v.findViewById(R.id.group_num);
                roundNum = v.findViewById(R.id.round_num);
                matchNum = v.findViewById(R.id.match_num);
                team1Color = v.findViewById(R.id.t1_color);
                groupLayout = v.findViewById(R.id.group_layout);
                team2Color = v.findViewById(R.id.t2_color);
                matchStatus = v.findViewById(R.id.match_status);
                dateText = v.findViewById(R.id.date);
                locationText = v.findViewById(R.id.location);
                timeText = v.findViewById(R.id.time);
                scheduleText = v.findViewById(R.id.schedule);
                winner2Icon = v.findViewById(R.id.winner2);
                winner1Icon = v.findViewById(R.id.winner1);
                team1Image = v.findViewById(R.id.t1_image);
                team2Image = v.findViewById(R.id.t2_image);
            }
        }
    }
}
