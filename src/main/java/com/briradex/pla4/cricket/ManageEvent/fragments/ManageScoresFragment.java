/*
 * Shows the matches of one scheduled day of an event and lets the user open a match for scoring.
 * onCreateView parses the event's schedule, matches and teams from the data manager, sorts the
 * matches by match number and loads the first day. A bottom-sheet calendar lets the user pick
 * another day, and each calendar cell fetches its own match and location counts through an
 * EventStatsLoader. Day filtering and the pre-scoring eligibility check run inside deferred
 * observables handed to RequestManager, whose callbacks either fill the list or launch
 * MatchCardActivity. The parsed JSON fields and selectedDayIndex are shared state that the
 * adapters and callbacks read.
 */
package com.briradex.pla4.cricket.ManageEvent.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.ManageEvent.EventManagement;
import com.briradex.pla4.cricket.ManageEvent.MatchCard.MatchCardActivity;
import com.briradex.pla4.cricket.ManageEvent.info.ManageTabsFragment;
import com.briradex.pla4.cricket.SpecialUtil.BaseFragment;
import com.briradex.pla4.cricket.SpecialUtil.FormatUtil;
import com.briradex.pla4.cricket.SpecialUtil.RequestManager;
import com.briradex.pla4.cricket.Util.ProfileImageLoader;
import com.briradex.pla4.cricket.Views.BottomSheetDialog;
import com.briradex.pla4.cricket.Views.CircleImageView;
import com.briradex.pla4.cricket.data.model.EventData;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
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

public class ManageScoresFragment extends BaseFragment {

    /**
     * Header that shows the selected day; both updateDateHeader and a calendar cell click write to
     * it.
     */
    TextView dateText;
    TextView emptyText;
    /**
     * Holds the strings "0" to "9"; bindMatch checks a minute value against them to decide whether
     * to pad it with a leading zero.
     */
    List minuteDigits;
    private RecyclerView matchList;
    MatchListAdapter matchAdapter;
    /**
     * All of the event's matches, re-sorted by matchwisenum in onCreateView. filterMatchesByDay,
     * checkMatchEligibility and loadDayStats all read this sorted array. It starts as an empty
     * array, so a failed parse leaves the screen with no matches instead of a null field.
     */
    JSONArray matches = new JSONArray();
    JSONArray teams = new JSONArray();
    /**
     * The schedule's "days" array. Each entry carries a "date" string and a "holiday" flag, both
     * read by the calendar, and selectedDayIndex indexes into it.
     */
    JSONArray days = new JSONArray();
    JSONArray standings = new JSONArray();
    JSONObject schedule = new JSONObject();
    JSONObject eventInfo = new JSONObject();
    String organizerId ="";
    private BottomSheetDialog calendarDialog;
    private RecyclerView.LayoutManager matchLayoutManager;
    /**
     * Starts at 0, so the first scheduled day is shown when the screen opens. A calendar cell
     * click changes it before it calls updateDateHeader.
     */
    int selectedDayIndex =0;
    EventStatsLoader statsLoader = null;
    List<EventStatsLoader> statsLoaders = new ArrayList<EventStatsLoader>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_manage_scores, container, false);
        setElevation((RelativeLayout)view.findViewById(R.id.topbar));

        ImageView calendarIcon = (ImageView)view.findViewById(R.id.cal);
        dateText = (TextView) view.findViewById(R.id.date);

        calendarIcon.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                showCalendar();
                                            }
                                        });


        matchList = (RecyclerView)view.findViewById(R.id.matchlist);
        matchList.setHasFixedSize(true);
        matchLayoutManager = new LinearLayoutManager(getActivity());
        matchList.setLayoutManager(matchLayoutManager);
        emptyText = (TextView)view.findViewById(R.id.txt);

        // The cast requires the host activity to be EventManagement. The organizer id is copied
        // here once, when the view is created.
        organizerId = ((EventManagement)getActivity()).organizerId;


        // Single-digit minute strings used for zero-padding in bindMatch, for example "7" becomes
        // "07".
        minuteDigits = new ArrayList();
        minuteDigits.add("0");
        minuteDigits.add("1");
        minuteDigits.add("2");
        minuteDigits.add("3");
        minuteDigits.add("4");
        minuteDigits.add("5");
        minuteDigits.add("6");
        minuteDigits.add("7");
        minuteDigits.add("8");
        minuteDigits.add("9");

        emptyText.setText("No matches for you on this date");

        // All five parses share one try block, so the first one that throws stops the rest, and
        // those fields keep their empty defaults.
        EventData eventData = getDataManager().getMatch();
        try {
            schedule = new JSONObject(eventData.getPlan());
            eventInfo = new JSONObject(eventData.getEventJson());
            standings = new JSONArray(eventData.getMatches());
            matches = new JSONArray(eventData.getMatches());
            teams = new JSONArray(eventData.getTeams());


        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The sort has to run before updateDateHeader, because loadMatches and the list it builds
        // read matches in this order.
        matches = sortByMatchNum(matches);

        try{
            // If the schedule has no "days" array, days stays empty and updateDateHeader returns
            // without loading any matches.
            days = schedule.getJSONArray("days");
        }catch(JSONException e){
            e.printStackTrace();
        }

        updateDateHeader();

        final FrameLayout backIcon = (FrameLayout)view.findViewById(R.id.back);


        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });


        // Tells the data manager that the manage-scores screen is the one showing.
        getDataManager().setManageScreen("managescores");
        return view;
    }


    /**
     * Selection sort on the integer "matchwisenum" that returns a new array in ascending order.
     * The input array is not changed, because entries are removed only from a parsed copy.
     */
    public JSONArray sortByMatchNum(JSONArray array){
        int matchCount = array.length();
        int min =1000000000;
        int index =0;

        JsonList json_list = JsonParser.parse(array.toString());

        JSONArray sortedArray = new JSONArray();

        // Each outer pass appends the entry with the smallest remaining matchwisenum and removes
        // it from the copy. The strict comparison keeps the first of two equal numbers, so ties
        // keep their input order. Example: numbers 3, 1, 2 give 1 on pass one, 2 on pass two and 3
        // on pass three.
        for(int i=0;i<matchCount;i++) {
            min = 1000000000;
            try {
                for (int j = 0; j < json_list.size(); j++) {
                    JsonDocument eachJsonDoc;
                    eachJsonDoc = json_list.getDocument(j);
                    if (min > Integer.parseInt(eachJsonDoc.get("matchwisenum").toString())) {
                        min = Integer.parseInt(eachJsonDoc.get("matchwisenum").toString());
                        index = j;

                    }
                }
                sortedArray.put(new JSONObject(json_list.get(index).toString()));
                json_list.remove(index);
            }catch(JSONException e){
                e.printStackTrace();
                break;
            }
        }

        return sortedArray;
    }

    /**
     * Returns to the tabs screen by replacing this fragment in manage_container.
     */
    public void goBack(){
        Fragment f = new ManageTabsFragment();

        getFragmentManager().beginTransaction().replace(R.id.manage_container, f).commit();
    }


    /**
     * Builds a new bottom-sheet dialog on each call. It is stored in calendarDialog so that a cell
     * click in CalendarAdapter can close it.
     */
    public void showCalendar() {

        calendarDialog = new BottomSheetDialog(getActivity(),
                R.style.Material_App_BottomSheetDialog);

        View view = LayoutInflater.from(getActivity()).inflate(R.layout.schedule_calendar, null);
        GridView dialogView = (GridView) view.findViewById(R.id.gridview);
        // Each non-holiday cell of this adapter starts its own stats load when it is bound.
        dialogView.setAdapter(new CalendarAdapter(days));
        final FrameLayout backIcon = (FrameLayout)view.findViewById(R.id.back);

        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                calendarDialog.cancel();
            }
        });
        calendarDialog.heightParam(-2);
        calendarDialog.contentView(view)
                .show();
    }


    /**
     * Reads the "date" of the day at selectedDayIndex, shows it as day, month and year, and
     * reloads the match list for that day. The substrings assume the "EEE MMM dd HH:mm:ss z yyyy"
     * layout that the matches' day strings are parsed with, because filterMatchesByDay compares
     * the two for equality. Characters 8–10 are the day of month, 4–7 the month abbreviation, and
     * the last four the year.
     */
    public void updateDateHeader(){
        String matchDay= null;
        try {
            matchDay = days.getJSONObject(selectedDayIndex).get("date").toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // If days is empty or the entry has no "date", the method returns before loadMatches, so
        // the list keeps whatever it showed before.
        if (matchDay == null) {
            return;
        }
        dateText.setText(Html.fromHtml("<html>&nbsp;" + matchDay.substring(8, 10) + " " + matchDay.substring(4, 7) + " " + matchDay.substring(matchDay.length() - 4, matchDay.length()) + "</html>"));


        loadMatches(matchDay);
    }


    /**
     * Shows the progress dialog, then hands RequestManager an observable that filters matches for
     * day1. The callbacks swap the list or the empty message and hide the progress dialog.
     */
    private void loadMatches(final String day1) {
        showProgressDialog();
        getRequestManager().subscribeJson(new RequestManager.JsonCallback() {

            @Override
            public void onSuccess(JSONObject json) {
                try{
                    // A non-empty result gets a new adapter over just this day's matches. An empty
                    // one hides the list and shows the message set in onCreateView.
                    if(json.getJSONArray("result").length()!=0) {
                        matchAdapter = new MatchListAdapter(json.getJSONArray("result"));
                        matchList.setAdapter(matchAdapter);
                        matchList.setVisibility(View.VISIBLE);
                        emptyText.setVisibility(View.GONE);
                    } else{
                        matchList.setVisibility(View.GONE);
                        emptyText.setVisibility(View.VISIBLE);
                    }
                    hideProgressDialog();
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                showGenericError();
                hideProgressDialog();
            }

            @Override
            public Observable<JSONObject> getObservable() {
                // defer postpones filterMatchesByDay until the observable is subscribed. The
                // filter therefore sees matches as they are at subscription time, not as they were
                // when loadMatches was called.
                return Observable.defer(new Callable() {
                    @Override
                    public Object call() throws Exception {
                        return getSource();
                    }

                    public ObservableSource<? extends JSONObject> getSource() {
                        return Observable.just(filterMatchesByDay(day1));
                    }
                });
            }
        });

    }

    /**
     * Keeps the matches whose "day" string exactly equals the given day and wraps them under a
     * "result" key, which is the shape loadMatches' onSuccess reads. A match that throws while
     * being read is skipped and the loop goes on.
     */
    private JSONObject filterMatchesByDay(String day){
        int size = matches.length();
        JSONArray result = new JSONArray();
        for(int i=0;i<size;i++){
            try {
                if(matches.getJSONObject(i).getString("day").equals(day)){
                    result.put(matches.getJSONObject(i));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("result",result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }



    /**
     * Fills one calendar cell's match and location counts through a new EventStatsLoader. It
     * passes a one-element day array together with the full schedule days and matches.
     */
    private void loadDayStats(final TextView matchCountText, final TextView locationCountText, final ProgressBar progressBar , final String day){

        try{

            progressBar.setVisibility(View.VISIBLE);
            // The tag records which day this cell last asked for. Because GridView reuses cell
            // views, the callback compares against it before writing.
            matchCountText.setTag(day);

            // Each call replaces statsLoader and also keeps the loader in statsLoaders, so every
            // started loader can be disposed in onDestroy().
            statsLoader = new EventStatsLoader();
            statsLoaders.add(statsLoader);
            String[] days = new String[1];
            days[0] = day;

            statsLoader.loadStats(days, schedule.getJSONArray("days"), matches, new EventStatsLoader.StatsCallback() {
                @Override
                public void onSuccess(JSONObject result) {
                    // Example: a cell is bound for day A, then reused for day B before A's stats
                    // arrive. The tag is now B, so A's result is dropped, and B's own callback
                    // fills the cell.
                    if (!day.equals(matchCountText.getTag())) {
                        return;
                    }
                    try {
                        matchCountText.setText(String.valueOf(result.getInt("match_count")));
                        locationCountText.setText(String.valueOf(result.getInt("loc_count")));
                        progressBar.setVisibility(View.GONE);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(String error) {
                    // The error path hides the progress bar without checking the tag.
                    showGenericError();
                    progressBar.setVisibility(View.GONE);

                }
            });

        }catch(JSONException e){
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // statsLoaders stays empty until a non-holiday calendar cell has been bound.
        for (EventStatsLoader loader : statsLoaders) {
            loader.dispose();
        }
        super.onDestroy();
    }

    /**
     * Runs checkMatchEligibility in a deferred observable and reads the three-element "result"
     * array: index 0 means an earlier match is still pending, 1 is the match itself, and 2 means a
     * team is short of players. Either flag blocks opening the match and shows a toast. When both
     * flags are set, the team message is the one shown. The wording depends on whether the event
     * mode is "org".
     */
    private void openMatchCard(final JSONObject match){

        showProgressDialog();
        getRequestManager().subscribeJson(new RequestManager.JsonCallback() {

            @Override
            public void onSuccess(JSONObject json) {
                try{
                    if((json.getJSONArray("result").getBoolean(0))||(json.getJSONArray("result").getBoolean(2))){
                        if(json.getJSONArray("result").getBoolean(2)) {
                            switch (getDataManager().getEventMode()){
                                case "org":
                                    Toast.makeText(getActivity(), "Please assign 2 Players to all the Teams to proceed", Toast.LENGTH_SHORT).show();
                            break;
                                default:
                                    Toast.makeText(getActivity(), "Organizer is yet to assign All Players to Teams", Toast.LENGTH_SHORT).show();
                                    break;
                            }
                        }
                        else {

                            switch (getDataManager().getEventMode()) {
                                case "org":
                                    Toast.makeText(getActivity(), "Please complete all matches before this match", Toast.LENGTH_SHORT).show();
                                    break;
                                default:
                                    Toast.makeText(getActivity(), "Organizer is yet to score all matches before this match", Toast.LENGTH_SHORT).show();
                                    break;
                            }
                        }

                    } else{

                            // With no blocking flag, it launches MatchCardActivity with the event
                            // id and the match JSON, then closes EventManagement.
                            Intent intent = new Intent(getActivity(), MatchCardActivity.class);
                            intent.putExtra("event_id",getDataManager().getEventId());
                            intent.putExtra("match",json.getJSONArray("result").getJSONObject(1).toString());
                            // "where" becomes "join" only when the match has a scorer, that scorer
                            // is not the event's organizer, and the activity's organizerId equals
                            // the event's organizer_id. In every other case, "where" is the event
                            // mode.
                            if (!json.getJSONArray("result").getJSONObject(1).getString("scorer_id").equals("") &&
                                    !json.getJSONArray("result").getJSONObject(1).getString("scorer_id").equals(eventInfo.getString("organizer_id"))&&
                                    (((EventManagement) getActivity()).organizerId.equals(eventInfo.getString("organizer_id")))) {
                                intent.putExtra("fromwhere", getDataManager().getEventMode());

                                intent.putExtra("wheretogo", "score");
                                intent.putExtra("where", "join");
                                getActivity().startActivity(intent);
                                ((EventManagement) getActivity()).closeActivity();
                            }else {
                                intent.putExtra("fromwhere", getDataManager().getEventMode());
                                intent.putExtra("wheretogo", "score");
                                intent.putExtra("where", getDataManager().getEventMode());
                                getActivity().startActivity(intent);
                                ((EventManagement) getActivity()).closeActivity();

                            }
                        }

                }catch (JSONException e){
                    e.printStackTrace();
                }
                // Sits after the try block, so the progress dialog is hidden even when reading the
                // result throws.
                hideProgressDialog();
            }

            @Override
            public void onError(String error) {
                showGenericError();
                hideProgressDialog();

            }

            @Override
            public Observable<JSONObject> getObservable() {
                return Observable.defer(new Callable() {
                    @Override
                    public Object call() throws Exception {
                        return getSource();
                    }

                    public ObservableSource<? extends JSONObject> getSource() {
                        return Observable.just(checkMatchEligibility(match));
                    }
                });
            }
        });

    }

    /**
     * Returns {"result": [yet_to_score, match, team_setup_incomplete]}. Only matches with a
     * smaller matchwisenum and a status of "YET TO SCORE" or "LIVE" can set yet_to_score.
     */
    private JSONObject checkMatchEligibility(JSONObject match){
        //check if there are any earlier matches still pending
        //check if every team has at least 2 players assigned
        int matchCount = matches.length();
        JSONArray result = new JSONArray();
        boolean yet_to_score = false;
        boolean team_setup_incomplete = false;
        boolean checkTeams = true;
        try {
            int matchNum = Integer.parseInt(match.getString("matchwisenum"));
            //without a time slot every earlier match has to be scored
            if (match.getString("time").equals("")){
                for(int i=0;i<matchCount;i++){
                    if(Integer.parseInt(matches.getJSONObject(i).get("matchwisenum").toString())<matchNum){
                        if(matches.getJSONObject(i).getString("status").equals("YET TO SCORE")||matches.getJSONObject(i).getString("status").equals("LIVE")){
                            yet_to_score = true;
                            break;
                        }
                    }
                }
            }else{
                //with a time slot, earlier matches whose slot covers this match's start are ignored
                long time = Long.parseLong(match.getString("time").split("-")[0]);
                // The pattern must match the schedule's "day" strings. English day and month
                // names are expected.
                SimpleDateFormat format = new SimpleDateFormat("EEE MMM dd HH:mm:ss z yyyy", Locale.US);
                // Slot start and end are milliseconds since midnight in a "start-end" string.
                // Adding the parsed day's epoch milliseconds gives absolute times, so matches on
                // different days compare correctly.
                long matchTime = 0;
                try {
                    matchTime = time+format.parse(match.getString("day")).getTime();
                    for(int i=0;i<matchCount;i++){
                        // In this branch, earlier matches without a time slot are never counted as
                        // blocking.
                        if(matches.getJSONObject(i).get("time").toString().equals("")){
                            continue;
                        }

                        long prevMatchstartTime = Long.parseLong(matches.getJSONObject(i).get("time").toString().split("-")[0])+ format.parse(matches.getJSONObject(i).getString("day")).getTime();
                        long prevMatchendTime = Long.parseLong(matches.getJSONObject(i).get("time").toString().split("-")[1])+ format.parse(matches.getJSONObject(i).getString("day")).getTime();

                        if(Integer.parseInt(matches.getJSONObject(i).get("matchwisenum").toString())<matchNum){
                            // The range is inclusive. Example: an earlier slot of
                            // 36,000,000–43,200,000 on the same day and a start of 39,600,000 fall
                            // inside it, so that match is ignored even if it is pending. A start
                            // of 43,200,001 would have it checked.
                            if((matchTime>=prevMatchstartTime)&&(matchTime<=prevMatchendTime)){
                                continue;
                            }
                            if(matches.getJSONObject(i).getString("status").equals("YET TO SCORE")||matches.getJSONObject(i).getString("status").equals("LIVE")){
                                yet_to_score = true;
                                break;
                            }
                        }
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                    //an unparseable day skips the team check
                    checkTeams = false;
                }
            }





            // Every team in the event is checked, not only the two in this match. One team with
            // fewer than two players marks the setup as incomplete.
            if (checkTeams) {
                int teamCount = teams.length();
                for(int i=0;i<teamCount;i++){
                    if(teams.getJSONObject(i).getJSONArray("player_list").length()<2){
                        team_setup_incomplete = true;
                        break;
                    }
                }
            }


        }
        catch (JSONException e) {
            e.printStackTrace();
        }

        // openMatchCard reads these values by position, so the order must stay: flag, match, flag.
        result.put(yet_to_score);
        result.put(match);
        result.put(team_setup_incomplete);




        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("result",result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;

    }


    /**
     * RecyclerView adapter over the matches of one day, built fresh by loadMatches for each day
     * that is loaded.
     */
    class MatchListAdapter extends RecyclerView.Adapter<MatchListAdapter.MatchViewHolder> {

        /**
         * Shadows the fragment's matches field. It holds only the day-filtered array, and
         * bindMatch and the row click handlers read this one.
         */
        JSONArray matches;

        MatchListAdapter(JSONArray m){
            matches = m;
        }
        @Override
        public MatchViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            return new MatchViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.match_list_match_manage, viewGroup,false));

        }

        /**
         * Fills one row from matches[pos]. Most branches set both the text and the visibility,
         * because RecyclerView reuses rows and a row would otherwise keep the previous match's
         * state.
         */
        public void bindMatch(MatchViewHolder holder,final int pos){
            try {
                String t1 = matches.getJSONObject(pos).getString("team1num");
                String t2 = matches.getJSONObject(pos).getString("team2num");
                String t1_a = matches.getJSONObject(pos).getString("team1name");
                String t2_a = matches.getJSONObject(pos).getString("team2name");

                // A group of "0" or empty leaves the group out of the label. Only stages "1" to
                // "4" set the label at all.
                if((matches.getJSONObject(pos).getString("group").equals("0"))||(matches.getJSONObject(pos).getString("group").equals(""))){

                    switch (matches.getJSONObject(pos).getString("stage")){
                        case "1":
                            holder.roundNumText.setText("(" + "Stage-1" + "," + "Round-" + matches.getJSONObject(pos).getString("round") + ")");
                            break;
                        case "2":
                            holder.roundNumText.setText("(" + "Stage-2"  + "," + "Round-"+ matches.getJSONObject(pos).getString("round") + ")");
                            break;
                        case "3":
                            holder.roundNumText.setText("(" + "Stage-3" + "," + "Round-" + matches.getJSONObject(pos).getString("round") + ")");
                            break;
                        case "4":
                            holder.roundNumText.setText("(" + "Stage-4" + "," + "Round-" + matches.getJSONObject(pos).getString("round") + ")");
                            break;
                    }
                } else {

                    switch (matches.getJSONObject(pos).getString("stage")){
                        case "1":
                            holder.roundNumText.setText("(" + "Stage-1" + "," + "Group-" + matches.getJSONObject(pos).getString("group") + "," + "Round-"+ matches.getJSONObject(pos).getString("round") + ")");
                            break;
                        case "2":
                            holder.roundNumText.setText("(" + "Stage-2" + "," + "Group-" + matches.getJSONObject(pos).getString("group") + "," + "Round-"+ matches.getJSONObject(pos).getString("round") + ")");
                            break;
                        case "3":
                            holder.roundNumText.setText("(" + "Stage-3" + "," + "Group-" + matches.getJSONObject(pos).getString("group") + "," + "Round-"+ matches.getJSONObject(pos).getString("round") + ")");
                            break;
                        case "4":
                            holder.roundNumText.setText("(" + "Stage-4" + "," + "Group-" + matches.getJSONObject(pos).getString("group") + "," + "Round-"+ matches.getJSONObject(pos).getString("round") + ")");
                            break;
                    }
                }
                holder.matchNumText.setText("Match-" + matches.getJSONObject(pos).getString("matchwisenum"));

                String status = matches.getJSONObject(pos).getString("status");

                // COMPLETED and WALKOVER are shown as they are. Any other status shows LIVE when
                // the toss is not "not_started", and UPCOMING otherwise.
                if(status.equals("COMPLETED")||status.equals("WALKOVER")){
                    holder.matchStatusText.setText(status);
                    holder.matchStatusText.setBackgroundResource(R.drawable.completed);
                } else{
                    if(!matches.getJSONObject(pos).getString("toss").equals("not_started")){//started scoring
                        holder.matchStatusText.setText("LIVE");
                        holder.matchStatusText.setBackgroundResource(R.drawable.upcoming);
                    } else{
                        if(matches.getJSONObject(pos).getString("toss").equals("not_started")){
                            holder.matchStatusText.setText("UPCOMING");
                            holder.matchStatusText.setBackgroundResource(R.drawable.live);
                        }

                    }
                }

                // The winner id is compared with team1num first, then team2num. WALKOVER shows the
                // walkover icon and any other status shows the cup. When neither id matches, both
                // icons are hidden.
                if(matches.getJSONObject(pos).getString("winnerofmatch_id").equals(t1)){
                    holder.team1WinnerIcon.setVisibility(View.VISIBLE);
                    if(status.equals("WALKOVER")){
                        holder.team1WinnerIcon.setImageResource(R.drawable.walkover);
                    }else{
                        holder.team1WinnerIcon.setImageResource(R.drawable.pla4_icon_winner_cup);
                    }
                    holder.team2WinnerIcon.setVisibility(View.GONE);

                }else if(matches.getJSONObject(pos).getString("winnerofmatch_id").equals(t2)){
                    holder.team2WinnerIcon.setVisibility(View.VISIBLE);
                    if(status.equals("WALKOVER")){
                        holder.team2WinnerIcon.setImageResource(R.drawable.walkover);
                    }else{
                        holder.team2WinnerIcon.setImageResource(R.drawable.pla4_icon_winner_cup);
                    }
                    holder.team1WinnerIcon.setVisibility(View.GONE);

                }else{
                    holder.team1WinnerIcon.setVisibility(View.GONE);
                    holder.team2WinnerIcon.setVisibility(View.GONE);
                }

                // A team number containing "-" is a placeholder, shown as "LM" when it contains
                // "L" and as "WM" otherwise, followed by the characters after the dash. A dash at
                // length-2 or length-3 means one or two trailing characters; otherwise the last
                // three are used. Examples: "W-7" gives "WM 7" and "L-12" gives "LM 12". A real
                // team shows its name, and its color bar shows initials.
                if(t1.contains("-")){
                    if (String.valueOf(t1.charAt(t1.length() - 2)).equals("-")) {
                        if (t1.contains("L")) {
                            holder.team1Name.setText("LM " + t1.charAt(t1.length() - 1));
                        } else {
                            holder.team1Name.setText("WM " + t1.charAt(t1.length() - 1));
                        }
                    } else if (String.valueOf(t1.charAt(t1.length() - 3)).equals("-")) {
                        if (t1.contains("L")) {
                            holder.team1Name.setText("LM " + t1.charAt(t1.length() - 2) + t1.charAt(t1.length() - 1));
                        } else {
                            holder.team1Name.setText("WM " + t1.charAt(t1.length() - 2) + t1.charAt(t1.length() - 1));
                        }
                    } else {
                        if (t1.contains("L")) {
                            holder.team1Name.setText("LM " + t1.charAt(t1.length() - 3) + t1.charAt(t1.length() - 2) + t1.charAt(t1.length() - 1));
                        } else {
                            holder.team1Name.setText("WM " + t1.charAt(t1.length() - 3) + t1.charAt(t1.length() - 2) + t1.charAt(t1.length() - 1));
                        }
                    }
                    holder.team1ColorBar.setVisibility(View.GONE);
                } else{
                    holder.team1Name.setText(t1_a);
                    holder.team1ColorBar.setText(FormatUtil.initials(t1_a));
                    holder.team1ColorBar.setVisibility(View.VISIBLE);

                }


                // Same placeholder decoding as for team one, applied to team2num.
                if(t2.contains("-")){
                    if (String.valueOf(t2.charAt(t2.length() - 2)).equals("-")) {
                        if (t2.contains("L")) {
                            holder.team2Name.setText("LM " + t2.charAt(t2.length() - 1));
                        } else {
                            holder.team2Name.setText("WM " + t2.charAt(t2.length() - 1));
                        }
                    } else if (String.valueOf(t2.charAt(t2.length() - 3)).equals("-")) {
                        if (t2.contains("L")) {
                            holder.team2Name.setText("LM " + t2.charAt(t2.length() - 2) + t2.charAt(t2.length() - 1));
                        } else {
                            holder.team2Name.setText("WM " + t2.charAt(t2.length() - 2) + t2.charAt(t2.length() - 1));
                        }
                    } else {
                        if (t2.contains("L")) {
                            holder.team2Name.setText("LM " + t2.charAt(t2.length() - 3) + t2.charAt(t2.length() - 2) + t2.charAt(t2.length() - 1));
                        } else {
                            holder.team2Name.setText("WM " + t2.charAt(t2.length() - 3) + t2.charAt(t2.length() - 2) + t2.charAt(t2.length() - 1));
                        }
                    }
                    holder.team2ColorBar.setVisibility(View.GONE);
                } else{
                    holder.team2Name.setText(t2_a);
                    holder.team2ColorBar.setText(FormatUtil.initials(t2_a));
                    holder.team2ColorBar.setVisibility(View.VISIBLE);
                }

                // A non-empty p1_id shows the profile picture and hides the color bar, overriding
                // the visibility set in the team-name step above.
                if(matches.getJSONObject(pos).getString("p1_id").equals("")) {
                    holder.team1ColorBar.setVisibility(View.VISIBLE);
                    holder.team1Logo.setVisibility(View.GONE);
                } else{
                    holder.team1ColorBar.setVisibility(View.GONE);
                    ProfileImageLoader.loadCircleImage(getActivity(), holder.team1Logo, matches.getJSONObject(pos).getString("p1_pic"),
                            matches.getJSONObject(pos).getString("p1_gender"));
                    holder.team1Logo.setVisibility(View.VISIBLE);
                }
                if(matches.getJSONObject(pos).getString("p2_id").equals("")){
                    holder.team2ColorBar.setVisibility(View.VISIBLE);
                    holder.team2Logo.setVisibility(View.GONE);
                } else{
                    holder.team2ColorBar.setVisibility(View.GONE);
                    ProfileImageLoader.loadCircleImage(getActivity(), holder.team2Logo, matches.getJSONObject(pos).getString("p2_pic"),
                            matches.getJSONObject(pos).getString("p2_gender"));
                    holder.team2Logo.setVisibility(View.VISIBLE);

                }

                // Scheduled match: date and location rows are shown. substring(0, 10) keeps the
                // weekday, month and day-of-month part of the day string.
                if(!matches.getJSONObject(pos).getString("day").equals("")) {

                    holder.scheduleText.setVisibility(View.GONE);
                    holder.dateLine.setVisibility(View.VISIBLE);
                    holder.dateText.setVisibility(View.VISIBLE);
                    holder.locationLine.setVisibility(View.VISIBLE);
                    holder.timeDateLayout.setVisibility(View.VISIBLE);
                    holder.locationLayout.setVisibility(View.VISIBLE);

                    holder.locationText.setText(matches.getJSONObject(pos).getString("location"));
                    holder.dateText.setText(matches.getJSONObject(pos).getString("day").substring(0, 10));

                    String time = matches.getJSONObject(pos).getString("time");
                    // An empty time clears the text so that a reused row does not show an older
                    // time.
                    if (time.equals("")) {
                        holder.timeText.setText("");
                    } else {
                    String[] time_split = time.split("-");

                    long t_f = Long.parseLong(time_split[0]);
                    long t_t = Long.parseLong(time_split[1]);
                    String am_pm ="";
                    Date f_time=new Date();
                    f_time.setTime(t_f);

                    Date to_time =new Date();
                    to_time.setTime(t_t);


                    //start time is stored as milliseconds since midnight
                    long from_hour = t_f/(1000*60*60);

                    String from_min = String.valueOf((t_f/(1000*60))%60);

                    if(from_hour>12){
                        from_hour = from_hour - 12;
                        am_pm = "PM";
                    }else if(from_hour==12){
                        am_pm = "PM";
                    }else {
                        am_pm = "AM";
                    }

                    // Hour 0 becomes 12 AM. Example: 1,800,000 ms gives hour 0 and minute 30, so
                    // the row shows "12:30 AM".
                    if(from_hour==0){
                        from_hour =12;
                        am_pm = "AM";
                    }

                    if(minuteDigits.contains(from_min)){
                        from_min = "0" + from_min;
                    }

                    holder.timeText.setText(from_hour+":"+from_min+" "+am_pm);
                    }

                } else{
                    // Unscheduled match: the date, time and location rows are hidden, the schedule
                    // placeholder is shown, and the location reads "N/A".
                    holder.dateLine.setVisibility(View.GONE);

                    holder.locationLine.setVisibility(View.GONE);
                    holder.timeDateLayout.setVisibility(View.GONE);
                    holder.locationLayout.setVisibility(View.GONE);

                    holder.scheduleText.setVisibility(View.VISIBLE);
                    holder.dateText.setVisibility(View.GONE);

                    holder.locationText.setText("N/A");

                }

                    // The listener captures pos at bind time; rebinding the row replaces it.
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                openMatchCard(matches.getJSONObject(pos));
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
        public void onBindViewHolder(MatchViewHolder o,final int i) {
            bindMatch(o,i);
        }

        @Override
        public int getItemCount() {
            return matches.length();
        }

        class MatchViewHolder extends RecyclerView.ViewHolder {
            TextView team1Name;
            TextView team2Name;
            TextView groupNumText;
            TextView roundNumText;
            TextView matchNumText;
            TextView team1ColorBar;
            TextView team2ColorBar;
            TextView matchStatusText;
            TextView dateText;
            TextView locationText;
            TextView timeText;
            TextView scheduleText;
            TextView formatText;
            ImageView team2WinnerIcon;
            ImageView team1WinnerIcon;
            /**
             * These field initializers can use itemView because Java runs them after super(view)
             * returns in the constructor.
             */
            CircleImageView team2Logo = (CircleImageView)itemView.findViewById(R.id.t2_image);
            CircleImageView team1Logo = (CircleImageView)itemView.findViewById(R.id.t1_image);
            View locationLine = itemView.findViewById(R.id.loc_line);
            View dateLine = itemView.findViewById(R.id.date_line);
            LinearLayout timeDateLayout = (LinearLayout)itemView.findViewById(R.id.time_date);
            RelativeLayout locationLayout = (RelativeLayout)itemView.findViewById(R.id.location_layout);




            MatchViewHolder(View view){
                super(view);
                team1Name = (TextView) view.findViewById(R.id.t1);
                team2Name = (TextView) view.findViewById(R.id.t2);
                groupNumText = (TextView) view.findViewById(R.id.group_num);
                roundNumText = (TextView) view.findViewById(R.id.round_num);
                matchNumText = (TextView) view.findViewById(R.id.match_num);
                team1ColorBar = (TextView) view.findViewById(R.id.t1_color);
                team2ColorBar = (TextView) view.findViewById(R.id.t2_color);
                matchStatusText = (TextView) view.findViewById(R.id.match_status);
                dateText = (TextView) view.findViewById(R.id.date);
                locationText = (TextView) view.findViewById(R.id.location);
                timeText = (TextView) view.findViewById(R.id.time);
                scheduleText = (TextView) view.findViewById(R.id.schedule);
                formatText = (TextView) view.findViewById(R.id.format);
                team2WinnerIcon = (ImageView) view.findViewById(R.id.winner2);
                team1WinnerIcon = (ImageView) view.findViewById(R.id.winner1);


            }
        }

    }

    /**
     * GridView adapter with one cell per schedule day. Holiday cells are inert, and other cells
     * load their stats and select their day when tapped.
     */
    public class CalendarAdapter extends BaseAdapter {
        LayoutInflater inflater;
        JSONArray days;
        public CalendarAdapter(JSONArray days) {

            this.days = days;
            inflater = LayoutInflater.from(getActivity());

        }

        @Override
        public int getCount() {
            return days.length();
        }

        /**
         * getItem and getItemId return fixed values; getView reads days directly by position.
         */
        @Override
        public Object getItem(int position) {
            return null;
        }
        @Override
        public long getItemId(int position) {
            return 0;
        }
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            final CalendarDayViewHolder holder;
            // Cell views are reused through the holder stored as the view's tag.
            if (convertView == null) {
                holder = new CalendarDayViewHolder();
                convertView = inflater.inflate(R.layout.schedule_calendar_item, null);
                convertView.setTag(holder);
                holder.dateText = (TextView) convertView.findViewById(R.id.date);
                holder.monthText = (TextView) convertView.findViewById(R.id.month);
                holder.matchCountText = (TextView) convertView.findViewById(R.id.match_count);
                holder.locationCountText = (TextView) convertView.findViewById(R.id.location_count);
                holder.progressBar = (ProgressBar)convertView.findViewById(R.id.probar);
                holder.slotLayout = (RelativeLayout)convertView.findViewById(R.id.layout_slot);

            } else {
                holder = (CalendarDayViewHolder) convertView.getTag();
            }

            try {
                String date_s = days.getJSONObject(position).get("date").toString();
                // Uses the same substring positions as the header: day of month, month
                // abbreviation and year.
                holder.dateText.setText(date_s.substring(8,10));
                String month_s = date_s.substring(4, 7) + " " + date_s.substring(date_s.length() - 4, date_s.length());
                holder.monthText.setText(month_s);
                // Holiday cells hide the stats slot and load no stats. Clearing the listener
                // matters because a reused view may still carry the click handler of a non-holiday
                // day.
                if(days.getJSONObject(position).getString("holiday").equals("yes")){
                    convertView.setBackgroundResource(R.drawable.rectangle_holiday);
                    holder.slotLayout.setVisibility(View.INVISIBLE);
                    convertView.setOnClickListener(null);
                    holder.progressBar.setVisibility(View.GONE);
                }else {

                    convertView.setBackgroundResource(R.drawable.rectangle);
                    holder.slotLayout.setVisibility(View.VISIBLE);

                    // Runs on every bind of a non-holiday cell, so scrolling or rebinding starts
                    // another loader each time. All of them are kept for disposal in onDestroy.
                    loadDayStats(holder.matchCountText, holder.locationCountText, holder.progressBar, date_s);

                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The index is set first because updateDateHeader reads it.
                            selectedDayIndex = position;
                            String d ="";
                            try {
                                d = days.getJSONObject(selectedDayIndex).get("date").toString();
                                // updateDateHeader then sets the header again in its own format
                                // and reloads the list for this day.
                                dateText.setText(Html.fromHtml("<html>" + d.substring(8, 10) + " " + d.substring(4, 7) + "&nbsp;" + d.substring(d.length() - 4, d.length()) + "</html>"));

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }


                            updateDateHeader();
                            // Closes the calendar after the selection.
                            calendarDialog.cancel();

                        }
                    });



                }
            } catch (JSONException e) {
                e.printStackTrace();
            }


            return convertView;
        }

        /**
         * Per-cell view references held in the cell view's tag so getView can skip findViewById on
         * reused cells.
         */
        public class CalendarDayViewHolder {
            TextView matchCountText;
            TextView locationCountText;
            TextView dateText;
            TextView monthText;
            ProgressBar progressBar;
            RelativeLayout slotLayout;
        }
    }
}
