/*
 * Lists the stage-4 matches from the EventData held by getDataManager() in ascending match-number
 * order, and lets the user open the award screen for finished matches. onCreateView parses the
 * event's matches JSON into the matches field and calls loadMatches. loadMatches gives
 * RequestManager a deferred observable that filters and sorts that field through
 * sortMatchesByNumber. On success, the callback replaces the field with the sorted "result" array
 * and attaches a MatchAdapter. For each row, the adapter derives the status badge, the winner
 * icons and the team labels from the match's string fields. Tapping a completed row replaces the
 * parent fragment's container with AddAwardsFragment.
 */
package com.briradex.pla4.cricket.ManageEvent.awards;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.SpecialUtil.BaseFragment;
import com.briradex.pla4.cricket.SpecialUtil.FormatUtil;
import com.briradex.pla4.cricket.SpecialUtil.RequestManager;
import com.briradex.pla4.cricket.data.model.EventData;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import scionoftech.json.JsonDocument;
import scionoftech.json.JsonList;
import scionoftech.json.JsonParser;

/**
 * Uses BaseFragment for getDataManager, getRequestManager, the progress dialog and
 * showGenericError.
 */
public class AwardsListFragment2 extends BaseFragment {
    RecyclerView matchList;
    /**
     * Holds the event's parsed match list until loadMatches succeeds, and then the sorted stage-4
     * "result" array. sortMatchesByNumber reads this field, so it must be set before the
     * observable is subscribed.
     */
    JSONArray matches;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_qualifying_awads_list, parent, false);

        matchList = view.findViewById(R.id.list);
        matchList.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        matchList.setLayoutManager(layoutManager);

        EventData event = getDataManager().getMatch();

        // A JSONException is only printed, and matches keeps its previous value, which is null the
        // first time the view is created.
        try {
            matches = new JSONArray(event.getMatches());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Must come after the parse, because the deferred source sorts whatever matches holds at
        // subscription time.
        loadMatches();
        return view;
    }

    public void loadMatches() {

        // Both callbacks hide this dialog, so it stays up until the request ends, whether it
        // succeeds or fails.
        showProgressDialog();

        getRequestManager().subscribeJson(new RequestManager.JsonCallback() {
            @Override
            public void onSuccess(JSONObject response) {

                try {
                    // Replaces the full list with the sorted stage-4 list. If "result" is missing,
                    // the exception is printed and matches keeps the full list, which the adapter
                    // then shows. This happens when sortMatchesByNumber caught a JSONException and
                    // returned an empty object.
                    matches = response.getJSONArray("result");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Each success builds a new adapter that keeps a reference to this array, so a
                // later reassignment of the field does not reach it.
                matchList.setAdapter(new MatchAdapter(matches));
                hideProgressDialog();
            }

            @Override
            public void onError(String response) {

                showGenericError();
                hideProgressDialog();
            }

            @Override
            public Observable<JSONObject> getObservable() {

                // defer runs sortMatchesByNumber only when the observable is subscribed, once per
                // subscription, rather than when getObservable is called.
                return Observable.defer(new Callable() {
                    @Override
                    public Object call() {
                        return createSource();
                    }

                    public ObservableSource<? extends JSONObject> createSource() { return Observable.just(sortMatchesByNumber());}
                });
            }
        });


    }

    // Keeps the stage 4 matches and orders them by ascending match number
    public JSONObject sortMatchesByNumber(){

        // Returned even after a JSONException, in which case it has no "result" key.
        JSONObject resultObject = new JSONObject();
        int jlength = matches.length();

        try {
            JSONArray currentMatches = new JSONArray();

            for(int stageNum =0;stageNum<jlength;stageNum++){
                // A row without a "stage" key throws JSONException here, which aborts the whole
                // sort and leaves the result empty.
                if(matches.getJSONObject(stageNum).getString("stage").equals("4"))
                    currentMatches.put(matches.getJSONObject(stageNum));
            }

            // Copied into a JsonList so that picked entries can be removed as the sort proceeds.
            // currentMatches itself stays unchanged and only supplies the pass count.
            JsonList remaining = JsonParser.parse(currentMatches.toString());

            JSONArray finalResult = new JSONArray();
            int length = currentMatches.length();

            // Not reset between passes; each pass overwrites it whenever it finds a value below
            // min.
            int postion = 0;

            // This is a selection sort. Each pass scans the remaining list for the smallest
            // matchwisenum, appends it and removes it, so there is one pass per kept match. For
            // example, 3, 1, 2 becomes 1, then 2, then 3.
            for(int i=0;i<length;i++) {
                // Starts above any expected matchwisenum. Each matchwisenum must parse as an int,
                // or Integer.parseInt throws NumberFormatException, which the JSONException catch
                // below does not handle.
                int min = 1000000000;

                for (int j = 0; j < remaining.size(); j++) {
                    JsonDocument values = remaining.getDocument(j);

                    // The strict comparison keeps the first of several equal numbers, so ties stay
                    // in input order. For example, 2, 1a, 1b yields 1a, 1b, 2.
                    if (min > Integer.parseInt(values.get("matchwisenum").toString())) {
                        min = Integer.parseInt(values.get("matchwisenum").toString());
                        postion = j;
                    }
                }
                // Round-trips through the string form to turn the JsonList entry back into an
                // org.json JSONObject.
                finalResult.put(new JSONObject(remaining.get(postion).toString()));
                remaining.remove(postion);
            }
            resultObject.put("result",finalResult);
            return resultObject;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return resultObject;

    }



    class MatchAdapter extends RecyclerView.Adapter<MatchAdapter.MatchViewHolder> {

        /**
         * Scratch fields that each bind overwrites; they only carry values within a single
         * onBindViewHolder call.
         */
        String team1Num, team2Num, team1Name, team2Name;
        /**
         * Shadows the fragment's matches, so binding, getItemCount and the click listener all use
         * the array passed to the constructor.
         */
        private JSONArray matches;

        MatchAdapter(JSONArray matches) {
            this.matches = matches;
        }

        @Override
        public MatchViewHolder onCreateViewHolder(ViewGroup parent, int i) {
            return new MatchViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.awarding_layout, parent, false));
        }

        /**
         * The visibility of winText, both winner icons and both team color views is set on every
         * path, because a recycled holder would otherwise keep the previous row's state.
         */
        @Override
        public void onBindViewHolder(MatchViewHolder holder, final int position) {

            try {
                // A missing key throws JSONException, which skips the rest of this bind and leaves
                // the later views showing whatever the recycled holder last held.
                holder.matchNum.setText("Match-" + matches.getJSONObject(position).get("matchwisenum").toString());
                team1Num = matches.getJSONObject(position).getString("team1num");
                team2Num = matches.getJSONObject(position).getString("team2num");
                team1Name = matches.getJSONObject(position).getString("team1name");
                team2Name = matches.getJSONObject(position).getString("team2name");

                // A COMPLETED award status hides winText, a WALKOVER one shows "(Walkover)". Any
                // other award status shows "(Not Awarded)".
                if(matches.getJSONObject(position).getString("award_status").equals("COMPLETED") || matches.getJSONObject(position).getString("award_status").equals("WALKOVER")){
                    holder.winText.setVisibility(View.GONE);
                    if(matches.getJSONObject(position).getString("award_status").equals("WALKOVER")){
                        holder.winText.setText("(Walkover)");
                        holder.winText.setVisibility(View.VISIBLE);
                    }
                }
                else{
                    holder.winText.setText("(Not Awarded)");
                    holder.winText.setVisibility(View.VISIBLE);
                }

                // A status containing "D/L" counts as completed and shows the plain "COMPLETED"
                // label, while COMPLETED and WALKOVER are shown as they are.
                if(matches.getJSONObject(position).getString("status").equals("COMPLETED") || matches.getJSONObject(position).getString("status").equals("WALKOVER") || matches.getJSONObject(position).getString("status").contains("D/L")) {
                    if(matches.getJSONObject(position).getString("status").contains("D/L")){
                        holder.statusText.setText("COMPLETED");
                    }
                    else {
                        holder.statusText.setText(matches.getJSONObject(position).getString("status"));
                    }
                    holder.statusText.setBackgroundResource(R.drawable.completed);
                }
                else if(!matches.getJSONObject(position).getString("toss").equals("not_started")){
                    holder.statusText.setText("LIVE");
                    holder.statusText.setBackgroundResource(R.drawable.live);
                }
                else if(matches.getJSONObject(position).getString("toss").equals("not_started")){
                    holder.statusText.setText("UPCOMING");
                    holder.statusText.setBackgroundResource(R.drawable.upcoming);
                }

                // An empty winnerofmatch_id hides both icons. Any non-empty id that does not equal
                // team1num is treated as a team 2 win, with no comparison against team2num.
                if(!matches.getJSONObject(position).getString("winnerofmatch_id").equals("")){
                    if(matches.getJSONObject(position).getString("winnerofmatch_id").equals(matches.getJSONObject(position).getString("team1num"))){
                        holder.winner1Icon.setVisibility(View.VISIBLE);
                        holder.winner2Icon.setVisibility(View.GONE);
                        // On a walkover both icons show: the walkover icon on the winner's side
                        // and the loser cup on the other side.
                        if(matches.getJSONObject(position).getString("status").equals("WALKOVER")) {
                            holder.winner1Icon.setImageResource(R.drawable.walkover);
                            holder.winner2Icon.setVisibility(View.VISIBLE);
                            holder.winner2Icon.setImageResource(R.drawable.pla4_icon_loser_cup);
                        }
                        else{
                            holder.winner1Icon.setImageResource(R.drawable.pla4_icon_cricket_winner_cup);
                            holder.winner2Icon.setVisibility(View.GONE);
                        }
                    } else {
                        holder.winner1Icon.setVisibility(View.GONE);
                        holder.winner2Icon.setVisibility(View.VISIBLE);
                        if(matches.getJSONObject(position).getString("status").equals("WALKOVER")) {
                            holder.winner2Icon.setImageResource(R.drawable.walkover);
                            holder.winner1Icon.setVisibility(View.VISIBLE);
                            holder.winner1Icon.setImageResource(R.drawable.pla4_icon_loser_cup);
                        }
                        else{
                            holder.winner2Icon.setImageResource(R.drawable.pla4_icon_cricket_winner_cup);
                            holder.winner1Icon.setVisibility(View.GONE);
                        }
                    }

                }
                else{
                    holder.winner1Icon.setVisibility(View.GONE);
                    holder.winner2Icon.setVisibility(View.GONE);
                }

                // A team number with a dash refers to an earlier match; show its trailing digits
                if (team1Num.contains("-")) {
                    String l = "-";
                    // The dash's position decides how many trailing characters form the number:
                    // one, two, or the last three if neither the second-last nor the third-last
                    // character is a dash. Any "L" anywhere in the string selects the LM prefix,
                    // otherwise WM. For example, "L-12" has '-' third from last and gives "LM 12",
                    // while "W-5" gives "WM 5".
                    if (String.valueOf(team1Num.charAt(team1Num.length() - 2)).equals(l)) {
                        if (team1Num.contains("L")) {
                            holder.team1Label.setText("LM " + team1Num.charAt(team1Num.length() - 1));
                        } else {
                            holder.team1Label.setText("WM " + team1Num.charAt(team1Num.length() - 1));
                        }

                    } else if (String.valueOf(team1Num.charAt(team1Num.length() - 3)).equals(l)) {
                        if (team1Num.contains("L")) {
                            holder.team1Label.setText("LM " + team1Num.charAt(team1Num.length() - 2) + team1Num.charAt(team1Num.length() - 1));
                        } else {
                            holder.team1Label.setText("WM " + team1Num.charAt(team1Num.length() - 2) + team1Num.charAt(team1Num.length() - 1));
                        }

                    } else {
                        if (team1Num.contains("L")) {
                            holder.team1Label.setText("LM " + team1Num.charAt(team1Num.length() - 3) + team1Num.charAt(team1Num.length() - 2) + team1Num.charAt(team1Num.length() - 1));
                        } else {
                            holder.team1Label.setText("WM " + team1Num.charAt(team1Num.length() - 3) + team1Num.charAt(team1Num.length() - 2) + team1Num.charAt(team1Num.length() - 1));
                        }

                    }
                    // The initials view is shown only for rows that display the team name.
                    holder.team1Color.setVisibility(View.GONE);
                } else {
                    holder.team1Label.setText(team1Name);
                    holder.team1Color.setText(FormatUtil.initials(team1Name));
                    holder.team1Color.setVisibility(View.VISIBLE);
                }

                // Same decoding as for team1Num, applied to the second team.
                if (team2Num.contains("-")) {
                    String l = "-";
                    if (String.valueOf(team2Num.charAt(team2Num.length() - 2)).equals(l)) {
                        if (team2Num.contains("L")) {
                            holder.team2Label.setText("LM " + team2Num.charAt(team2Num.length() - 1));
                        } else {
                            holder.team2Label.setText("WM " + team2Num.charAt(team2Num.length() - 1));
                        }

                    } else if (String.valueOf(team2Num.charAt(team2Num.length() - 3)).equals(l)) {
                        if (team2Num.contains("L")) {
                            holder.team2Label.setText("LM " + team2Num.charAt(team2Num.length() - 2) + team2Num.charAt(team2Num.length() - 1));
                        } else {
                            holder.team2Label.setText("WM " + team2Num.charAt(team2Num.length() - 2) + team2Num.charAt(team2Num.length() - 1));
                        }

                    } else {
                        if (team2Num.contains("L")) {
                            holder.team2Label.setText("LM " + team2Num.charAt(team2Num.length() - 3) + team2Num.charAt(team2Num.length() - 2) + team2Num.charAt(team2Num.length() - 1));
                        } else {
                            holder.team2Label.setText("WM " + team2Num.charAt(team2Num.length() - 3) + team2Num.charAt(team2Num.length() - 2) + team2Num.charAt(team2Num.length() - 1));
                        }

                    }
                    holder.team2Color.setVisibility(View.GONE);
                } else {
                    holder.team2Label.setText(team2Name);
                    holder.team2Color.setText(FormatUtil.initials(team2Name));
                    holder.team2Color.setVisibility(View.VISIBLE);
                }

                // The listener captures the position at bind time and reads that entry from the
                // adapter's array when tapped.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // Order matters: a walkover is reported first, and COMPLETED with an
                            // empty winner id is reported as no result before the award screen can
                            // open.
                            if (matches.getJSONObject(position).getString("status").equals("WALKOVER")) {
                                Toast.makeText(getActivity(), "This Match is a walkover", Toast.LENGTH_SHORT).show();
                            }
                            else if(matches.getJSONObject(position).getString("status").equals("COMPLETED") && matches.getJSONObject(position).getString("winnerofmatch_id").equals("")){
                                Toast.makeText(getActivity(), "This Match is a No Result", Toast.LENGTH_SHORT).show();
                            }
                            else if (matches.getJSONObject(position).getString("status").equals("COMPLETED") || matches.getJSONObject(position).getString("status").contains("D/L")) {
                                // Reached by COMPLETED matches that have a winner id, and by any
                                // status containing "D/L", even when the winner id is empty.
                                Fragment matchScoreboard = new AddAwardsFragment();
                                Bundle b = new Bundle();
                                try {
                                    b.putString("match", matches.getJSONObject(position).toString());
                                    b.putInt("position", position);
                                    // The cast requires this fragment's parent to be an
                                    // AwardsListFragment; any other parent throws
                                    // ClassCastException.
                                    b.putString("what", ((AwardsListFragment) getParentFragment()).category);
                                    b.putString("back", "tabs");
                                    b.putString("tabs", "0");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                matchScoreboard.setArguments(b);
                                // Uses the parent's fragment manager, so the parent's
                                // manage_container is swapped out. No back-stack entry is added
                                // here.
                                getParentFragment().getFragmentManager().beginTransaction().replace(R.id.manage_container, matchScoreboard).commit();
                            }
                            else {
                                // The event modes join, public and invted get the organizer
                                // message; any other mode is told to complete the match.
                                String status = getDataManager().getEventMode();
                                if (status.equals("join") || status.equals("public") || status.equals("invted")){
                                    Toast.makeText(getActivity(), "This Match is not yet completed by Organizer", Toast.LENGTH_SHORT).show();
                                }else {
                                    Toast.makeText(getActivity(), "Please Complete The Match", Toast.LENGTH_SHORT).show();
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
        }

        @Override
        public int getItemCount() {
            // matches must be non-null, since the constructor does not check it.
            return matches.length();
        }

        class MatchViewHolder extends RecyclerView.ViewHolder {

            TextView matchNum, roundNum, groupNum, statusText, team1Label, team1Color, team2Label, team2Color;
            ImageView winner1Icon, winner2Icon;
            TextView winText;

            /**
             * Looks up each view once per holder, so binding a row does not search the layout
             * again.
             */
            MatchViewHolder(View itemView) {
                super(itemView);
                matchNum = itemView.findViewById(R.id.match_num);
                roundNum = itemView.findViewById(R.id.round_num);
                groupNum = itemView.findViewById(R.id.group_num);
                winner1Icon = itemView.findViewById(R.id.winner1);
                statusText = itemView.findViewById(R.id.match_status);
                team1Color = itemView.findViewById(R.id.t1_color);
                team1Label = itemView.findViewById(R.id.t1);
                team2Label = itemView.findViewById(R.id.t2);
                team2Color = itemView.findViewById(R.id.t2_color);
                winner2Icon = itemView.findViewById(R.id.winner2);
                winText = itemView.findViewById(R.id.win_txt);
            }
        }
    }
}
