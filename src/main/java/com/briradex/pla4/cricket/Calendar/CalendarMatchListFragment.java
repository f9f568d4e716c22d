/*
 * Lists the matches of one calendar day and opens a match card when a row is tapped, but only if
 * no earlier match that day is still unscored or live. onCreateView reads the fragment arguments
 * and hands the JSON match array and the epoch-millisecond date to showMatchesForDay. That method
 * filters the array into dayMatches and binds it to MatchListAdapter. A row tap calls
 * checkAndOpenMatch, which runs checkEarlierMatches against the same dayMatches through the
 * RequestManager. When nothing blocks, it starts MatchCardActivity and finishes the host activity.
 */
package com.briradex.pla4.cricket.Calendar;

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

import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.ManageEvent.MatchCard.MatchCardActivity;
import com.briradex.pla4.cricket.SpecialUtil.BaseFragment;
import com.briradex.pla4.cricket.SpecialUtil.FormatUtil;
import com.briradex.pla4.cricket.SpecialUtil.RequestManager;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CalendarMatchListFragment extends BaseFragment {
    private RecyclerView matchListView;
    int matchCount = 0;
    int dayMatchIndex = 0;
    private RecyclerView.LayoutManager layoutManager;
    MatchListAdapter adapter;
    /**
     * Strings "0" to "9", filled in onCreateView; bindMatch checks the minute text against them to
     * find one-digit values that need a leading zero.
     */
    List singleDigits;
    TextView titleView;
    int selectedPosition = 0;
    String eventId;
    String whereFrom;
    /**
     * The matches of the selected day, rebuilt on each showMatchesForDay call. checkEarlierMatches
     * scans this array, so it must still hold the shown day when a row is tapped.
     */
    JSONArray dayMatches = new JSONArray();
    TextView emptyView;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sortedmatchlist, container, false);
        setElevation(view.findViewById(R.id.topbar));
        matchListView = (RecyclerView)view.findViewById(R.id.matchlist);
        matchListView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getContext());
        matchListView.setLayoutManager(layoutManager);
        emptyView = (TextView)view.findViewById(R.id.txt);
        singleDigits = new ArrayList();
        singleDigits.add("0");
        singleDigits.add("1");
        singleDigits.add("2");
        singleDigits.add("3");
        singleDigits.add("4");
        singleDigits.add("5");
        singleDigits.add("6");
        singleDigits.add("7");
        singleDigits.add("8");
        singleDigits.add("9");
        titleView = (TextView)view.findViewById(R.id.title);
        // The fragment must be created with an arguments Bundle. event_id and where are only kept
        // here and later copied into the match card intent.
        eventId = getArguments().getString("event_id");
        whereFrom = getArguments().getString("where");
        // "matches" must be JSON array text and "date" an epoch-millisecond string; if the array
        // fails to parse, the error is only logged and the title and list stay as the layout left
        // them.
        try {
            showMatchesForDay(new JSONArray(getArguments().getString("matches")),getArguments().getString("date"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        getDataManager().setCurrentScreen("CalMatchlist");
        FrameLayout back = (FrameLayout)view.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        return view;
    }
    /**
     * Closes this screen by asking the host to hide its container rather than popping a back stack
     * entry, so the host activity must be a CalendarActivity.
     */
    public void goBack()
    {
        ((CalendarActivity)getActivity()).setContainerVisible(false);
    }
    /**
     * Rebuilds dayMatches from scratch and either shows the filtered list or the empty text; the
     * JSON and empty handling are below.
     */
    public void showMatchesForDay(JSONArray matches,String time)
    {
        dayMatchIndex = 0;
        matchCount = 0;
        dayMatches = new JSONArray();
        // Truncates the time to local midnight in the default time zone, because the comparison
        // below needs an exact string match against Date.toString of that midnight.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(Long.parseLong(time));
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long chosenTime = calendar.getTimeInMillis();
        String chosenDate = new Date(chosenTime).toString();
        // Date.toString has the form "EEE MMM dd HH:mm:ss zzz yyyy", so characters 8–9 are the day
        // of month, 4–6 the month abbreviation and the last four the year; the title becomes a
        // non-breaking space followed by "dd MMM yyyy".
        titleView.setText("Matches on "+FormatUtil.fromHtml("<html>&nbsp;"+chosenDate.substring(8,10)+" "+chosenDate.substring(4,7)+" "+chosenDate.substring(chosenDate.length()-4,chosenDate.length())+"</html>"));
        for (int i = 0 ; i < matches.length() ; i++)
        {
            try {
                // Match entries must store "day" in that same Date.toString form; an entry without
                // "day" only logs its exception, and the loop goes on with the rest.
                if (matches.getJSONObject(i).getString("day").equals(chosenDate))
                    dayMatches.put(matches.getJSONObject(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // With no matches the list is hidden and the empty text shown; the previous adapter stays
        // attached but is not visible.
        if (dayMatches.length() != 0) {
            adapter = new MatchListAdapter(dayMatches);
            matchListView.setAdapter(adapter);
            matchListView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
        else
        {
            matchListView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Renders one row per JSON object in the array it was built with, which is the dayMatches
     * array of the showMatchesForDay call that created it.
     */
    class MatchListAdapter extends RecyclerView.Adapter<MatchListAdapter.MatchViewHolder> {

        private JSONArray matches;

        MatchListAdapter(JSONArray matches) {
            super();
            this.matches = matches;
        }

        @Override
        public MatchViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // The view type is ignored; every row uses the same match layout.
            return inflateHolder(viewGroup,i);
        }

        @Override
        public void onBindViewHolder(MatchViewHolder holder, int i) {
            bindMatch(holder,i);
        }

        @Override
        public int getItemCount() {
            return matches.length();
        }

        class MatchViewHolder extends RecyclerView.ViewHolder
        {

            TextView team1Label, team2Label, groupNum, roundNum, matchNum, team1Color, team2Color,
            matchStatus, dateText, locationText, timeText,
            scheduleText,formatText;
            ImageView winner1Icon, winner2Icon;
            /**
             * These initializers run right after super(itemView) returns, so itemView is already
             * set when they look up the line and layout views.
             */
            View locationLine = itemView.findViewById(R.id.loc_line), dateLine = itemView.findViewById(R.id.date_line);
            LinearLayout timeDateLayout = (LinearLayout)itemView.findViewById(R.id.time_date);
            RelativeLayout locationLayout = (RelativeLayout)itemView.findViewById(R.id.location_layout);
            MatchViewHolder(View itemView) {
                super(itemView);
                team1Label = (TextView) itemView.findViewById(R.id.t1);
                team2Label = (TextView) itemView.findViewById(R.id.t2);
                groupNum = (TextView) itemView.findViewById(R.id.group_num);
                roundNum = (TextView) itemView.findViewById(R.id.round_num);
                matchNum = (TextView) itemView.findViewById(R.id.match_num);
                team1Color = (TextView) itemView.findViewById(R.id.t1_color);
                team2Color = (TextView) itemView.findViewById(R.id.t2_color);
                matchStatus = (TextView) itemView.findViewById(R.id.match_status);
                dateText = (TextView) itemView.findViewById(R.id.date);
                locationText = (TextView) itemView.findViewById(R.id.location);
                timeText = (TextView) itemView.findViewById(R.id.time);
                scheduleText = (TextView) itemView.findViewById(R.id.schedule);
                formatText = (TextView)itemView.findViewById(R.id.format);
                winner1Icon = (ImageView)itemView.findViewById(R.id.winner1);
                winner2Icon = (ImageView)itemView.findViewById(R.id.winner2);
            }
        }
        public MatchViewHolder inflateHolder(ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.match_list_match_manage, viewGroup, false);
            return new MatchViewHolder(view);
        }
        /**
         * Every key read here must exist. A missing key throws JSONException, which is caught at
         * the end, so later fields of a recycled row keep whatever the previous match set.
         */
        public void bindMatch(MatchViewHolder holder , int position)
        {
            try {
                String team1Name, team2Name;
                String team1Number = matches.getJSONObject(position).getString("team1num");
                String team2Number = matches.getJSONObject(position).getString("team2num");
                String fullTeam1Name = matches.getJSONObject(position).getString("team1name");
                String fullTeam2Name = matches.getJSONObject(position).getString("team2name");
                // Group "0" hides the group label. Otherwise stage "1" gives the "(Q)" prefix and
                // any other stage gives "(M)"; the round label below follows the same rule.
                if (!matches.getJSONObject(position).getString("group").equals("0")) {
                    holder.groupNum.setVisibility(View.VISIBLE);
                    if (matches.getJSONObject(position).getString("stage").equals("1"))
                        holder.groupNum.setText("(Q) Group-" + matches.getJSONObject(position).getString("group"));
                    else
                        holder.groupNum.setText("(M) Group-" + matches.getJSONObject(position).getString("group"));
                }
                else
                {
                    holder.groupNum.setVisibility(View.GONE);
                }
                if (matches.getJSONObject(position).getString("stage").equals("1"))
                    holder.roundNum.setText("(Q) Round-" + matches.getJSONObject(position).getString("round"));
                else
                    holder.roundNum.setText("(M) Round-" + matches.getJSONObject(position).getString("round"));
                holder.matchNum.setText("Match-" + matches.getJSONObject(position).getString("matchwisenum"));
                String status = matches.getJSONObject(position).getString("status");
                // The checks run in order. COMPLETED or WALKOVER shows the status itself;
                // otherwise any toss value other than "not_started" shows LIVE; "not_started"
                // shows UPCOMING.
                if (status.equals("COMPLETED") || status.equals(("WALKOVER"))) {
                    holder.matchStatus.setText(status);
                    holder.matchStatus.setBackgroundResource(R.drawable.completed);
                } else if (!matches.getJSONObject(position).getString("toss").equals("not_started")) {
                    holder.matchStatus.setText("LIVE");
                    holder.matchStatus.setBackgroundResource(R.drawable.upcoming);
                } else if (matches.getJSONObject(position).getString("toss").equals("not_started")) {
                    holder.matchStatus.setText("UPCOMING");
                    holder.matchStatus.setBackgroundResource(R.drawable.live);
                }
                // The winner id is matched against both team numbers. A walkover winner gets the
                // walkover icon and any other winner the cup. With no match, both icons are hidden
                // explicitly, since the holder may be recycled from a row that showed one.
                if (matches.getJSONObject(position).getString("winnerofmatch_id").equals(team1Number)) {
                    holder.winner1Icon.setVisibility(View.VISIBLE);
                    if (status.equals("WALKOVER"))
                        holder.winner1Icon.setImageResource(R.drawable.walkover);
                    else
                        holder.winner1Icon.setImageResource(R.drawable.pla4_icon_winner_cup);
                    holder.winner2Icon.setVisibility(View.GONE);
                } else if (matches.getJSONObject(position).getString("winnerofmatch_id").equals(team2Number)) {
                    holder.winner2Icon.setVisibility(View.VISIBLE);
                    if (status.equals("WALKOVER"))
                        holder.winner2Icon.setImageResource(R.drawable.walkover);
                    else
                        holder.winner2Icon.setImageResource(R.drawable.pla4_icon_winner_cup);
                    holder.winner1Icon.setVisibility(View.GONE);
                } else {
                    holder.winner1Icon.setVisibility(View.GONE);
                    holder.winner2Icon.setVisibility(View.GONE);
                }
                // Team numbers containing "-" are placeholders for the winner of an earlier match
                if (team1Number.contains("-")) {
                    // The label keeps up to three characters after the hyphen: "x-7" gives "WM 7",
                    // "x-12" gives "WM 12". If the hyphen is not in the last four characters, the
                    // last three are used, so "x-123" gives "WM 123".
                    if (String.valueOf(team1Number.charAt(team1Number.length() - 2)).equals("-")) {
                        team1Name = "WM " + team1Number.charAt(team1Number.length() - 1);
                    } else if (String.valueOf(team1Number.charAt(team1Number.length() - 3)).equals("-")) {
                        team1Name = "WM " + team1Number.charAt(team1Number.length() - 2) + team1Number.charAt(team1Number.length() - 1);
                    } else {
                        team1Name = "WM " + team1Number.charAt(team1Number.length() - 3) + team1Number.charAt(team1Number.length() - 2) + team1Number.charAt(team1Number.length() - 1);
                    }
                    holder.team1Label.setText(team1Name);
                    holder.team1Color.setVisibility(View.GONE);
                } else {
                    team1Name = fullTeam1Name;
                    holder.team1Label.setText(team1Name);
                    // Real teams get an initials badge; placeholder teams hide it.
                    holder.team1Color.setText(FormatUtil.initials(team1Name));
                    holder.team1Color.setVisibility(View.VISIBLE);
                }
                // Same placeholder handling as team 1.
                if (team2Number.contains("-")) {
                    if (String.valueOf(team2Number.charAt(team2Number.length() - 2)).equals("-")) {
                        team2Name = "WM " + team2Number.charAt(team2Number.length() - 1);
                    } else if (String.valueOf(team2Number.charAt(team2Number.length() - 3)).equals("-")) {
                        team2Name = "WM " + team2Number.charAt(team2Number.length() - 2) + team2Number.charAt(team2Number.length() - 1);
                    } else {
                        team2Name = "WM " + team2Number.charAt(team2Number.length() - 3) + team2Number.charAt(team2Number.length() - 2) + team2Number.charAt(team2Number.length() - 1);
                    }
                    holder.team2Label.setText(team2Name);
                    holder.team2Color.setVisibility(View.GONE);
                } else {
                    team2Name = fullTeam2Name;
                    holder.team2Label.setText(team2Name);
                    holder.team2Color.setText(FormatUtil.initials(team2Name));
                    holder.team2Color.setVisibility(View.VISIBLE);
                }
                // An empty "day" marks an unscheduled match. The date, time and location parts are
                // hidden, the schedule text is shown and the location reads "N/A".
                if (!matches.getJSONObject(position).getString("day").equals("")) {
                    holder.scheduleText.setVisibility(View.GONE);
                    holder.dateLine.setVisibility(View.VISIBLE);
                    holder.locationLine.setVisibility(View.VISIBLE);
                    holder.timeDateLayout.setVisibility(View.VISIBLE);
                    holder.locationLayout.setVisibility(View.VISIBLE);
                    holder.dateText.setVisibility(View.VISIBLE);
                    holder.locationText.setText(matches.getJSONObject(position).getString("location"));
                    // The first ten characters of the Date.toString form are "EEE MMM dd", e.g.
                    // weekday, month abbreviation and day of month.
                    holder.dateText.setText(matches.getJSONObject(position).getString("day").substring(0, 10));
                    // "time" must hold two millisecond values joined by "-"; only the start value
                    // feeds the displayed time.
                    String[] interval = matches.getJSONObject(position).getString("time").split("-");
                    Date date1 = new Date();
                    Date date2 = new Date();
                    long startTime = Long.parseLong(interval[0]), endTime = Long.parseLong(interval[1]);
                    String startMeridiem;
                    date1.setTime(startTime);
                    date2.setTime(endTime);
                    // Start time is stored in milliseconds; shown on a 12-hour clock
                    long startHour = startTime / (60 * 60 * 1000);
                    long startMinute = (startTime / (60 * 1000)) % 60;
                    String startMin = String.valueOf(startMinute);
                    // Hours 13–23 lose 12 and become PM, hour 12 stays as PM, and lower hours are
                    // AM. Hour 0 is then changed to 12 AM, so 0 ms shows "12:00 AM".
                    if (startHour > 12) {
                        startMeridiem = "PM";
                        startHour = startHour - 12;
                    } else if (startHour == 12)
                        startMeridiem = "PM";
                    else
                        startMeridiem = "AM";
                    if (startHour == 0) {
                        startHour = 12;
                        startMeridiem = "AM";
                    }
                    // Pads single-digit minutes, so 5 becomes "05".
                    if (singleDigits.contains(startMin)) {
                        startMin = "0" + startMin;
                    }
                    holder.timeText.setText(startHour + ":" + startMin + " " + startMeridiem);
                } else {
                    holder.dateLine.setVisibility(View.GONE);
                    holder.locationLine.setVisibility(View.GONE);
                    holder.timeDateLayout.setVisibility(View.GONE);
                    holder.locationLayout.setVisibility(View.GONE);
                    holder.scheduleText.setVisibility(View.VISIBLE);
                    holder.dateText.setVisibility(View.GONE);
                    holder.locationText.setText("N/A");
                }
                // The position is captured when the row is bound.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Reads the tapped match from the adapter's own array, not from
                            // dayMatches.
                            checkAndOpenMatch(matches.getJSONObject(position));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Shows a progress dialog and hands RequestManager a callback. The dialog is hidden on both
     * the success and the error path.
     */
    private void checkAndOpenMatch(final JSONObject match)
    {
        showProgressDialog();
        getRequestManager().subscribeJson(new RequestManager.JsonCallback() {
            @Override
            public void onSuccess(JSONObject object) {
                try {
                    // Index 0 of "result" is the blocked flag from checkEarlierMatches. When it is
                    // false, the card opens; when it is true, only a toast is shown.
                    if (!object.getJSONArray("result").getBoolean(0)) {
                        Intent matchCardIntent = new Intent(getContext(), MatchCardActivity.class);
                        String matchInformation = null;
                        try {
                            // Index 1 is the tapped match object, sent as JSON text together with
                            // the stored event id and origin.
                            matchInformation = object.getJSONArray("result").getJSONObject(1).toString();
                            matchCardIntent.putExtra("event_id", eventId);
                            matchCardIntent.putExtra("match", matchInformation);
                            matchCardIntent.putExtra("wheretogo", "");
                            matchCardIntent.putExtra("fromwhere", "calendar");
                            matchCardIntent.putExtra("where",whereFrom);
                            startActivity(matchCardIntent);
                            // The host activity is finished right after the match card is started.
                            getActivity().finish();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else
                        Toast.makeText(getActivity(), "Organizer is yet to score all matches before this match", Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                hideProgressDialog();
            }

            @Override
            public void onError(String error) {
                // On error, shows the generic message and hides the dialog.
                showGenericError();
                hideProgressDialog();
            }

            @Override
            public Observable<JSONObject> getObservable() {
                // Observable.defer delays checkEarlierMatches until the observable is subscribed,
                // instead of running it when getObservable is called.
                return Observable.defer(new Callable<ObservableSource<? extends JSONObject>>() {
                    @Override
                    public ObservableSource<? extends JSONObject> call() throws Exception {
                        return Observable.just(checkEarlierMatches(match));
                    }
                });
            }
        });
    }
    // Returns {"result": [blocked, match]}, where blocked is true if a lower-numbered match of the day is still unscored or live
    private JSONObject checkEarlierMatches(JSONObject match)
    {
        JSONArray innerResult = new JSONArray();
        boolean shouldShowBlocker = false;
        try {
            int count = dayMatches.length();
            // For example, if match 5 is tapped and match 3 of the day has status "LIVE" or "YET
            // TO SCORE", the flag becomes true. Matches 6 and up are never checked, and the loop
            // stops at the first blocking match.
            int selectedMatchNumber = Integer.parseInt(match.getString("matchwisenum"));
            for (int i = 0; i<count; i++) {
                if (Integer.parseInt(dayMatches.getJSONObject(i).get("matchwisenum").toString()) < selectedMatchNumber) {
                    if (dayMatches.getJSONObject(i).getString("status").equals("YET TO SCORE") || dayMatches.getJSONObject(i).getString("status").equals("LIVE"))
                    {
                        shouldShowBlocker = true;
                        break;
                    }
                }
            }
        } catch (JSONException e) {
            // A JSON error midway leaves the flag at its value so far, which is false unless a
            // blocking match was already found.
            e.printStackTrace();
        }
        // The order is fixed: the flag must be at index 0 and the match at index 1, because
        // onSuccess reads them by position.
        innerResult.put(shouldShowBlocker);
        innerResult.put(match);
        JSONObject object = new JSONObject();
        try {
            object.put("result",innerResult);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }
}
