/*
 * Builds the stage three leaderboard for the current event and shows it in a RecyclerView.
 * onCreateView parses the event's teams, plan and event JSON from the data manager into fields,
 * reads entry counts from the plan, then calls loadStats. loadStats gives RequestManager a
 * deferred Observable whose single value comes from buildResult. buildResult keeps only teams with
 * a positive team_seed_three, orders them by seed, and passes them to rankTeams, which orders them
 * by stage three points plus bye points. The nested adapter binds one row per ranked team and uses
 * the plan and event fields set in onCreateView to choose each row's icon.
 */
package com.briradex.pla4.cricket.ManageEvent.leaderboard;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.SpecialUtil.BaseFragment;
import com.briradex.pla4.cricket.SpecialUtil.FormatUtil;
import com.briradex.pla4.cricket.SpecialUtil.RequestManager;
import com.briradex.pla4.cricket.Views.CircleImageView;
import com.briradex.pla4.cricket.data.model.EventData;

import scionoftech.json.JsonDocument;
import scionoftech.json.JsonList;
import scionoftech.json.JsonParser;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StageThreeStatsFragment extends BaseFragment {

    /**
     * stageFourEntries stays 0 unless plan_type is four_stage; in that case the adapter marks that
     * many top rows with the qualifying arrow.
     */
    int stageFourEntries = 0, stageThreeEntries = 0;
    JSONObject planJson, eventJson;
    /**
     * teamsArray starts as an empty array, so buildResult has an array to iterate even before
     * parsing succeeds; resultArray holds the latest ranking built by buildResult.
     */
    JSONArray resultArray, teamsArray = new JSONArray();
    /**
     * True only when plan_type is three_stage; it switches the row icon from qualifying arrows to
     * winner and runner-up cups.
     */
    boolean threeStageEvent = false;
    LinearLayout mainLayout, emptyLayout;
    private RecyclerView leaderBoard;
    private RecyclerView.LayoutManager mLayoutManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_qualifying_stage_stats, container, false);
        leaderBoard = (RecyclerView) v.findViewById(R.id.leader_board_qualifying);
        mLayoutManager = new LinearLayoutManager(getActivity());
        leaderBoard.setLayoutManager(mLayoutManager);
        mainLayout = (LinearLayout) v.findViewById(R.id.main_layout);
        emptyLayout = (LinearLayout) v.findViewById(R.id.no_playmtes);
        EventData data = getDataManager().getMatch();
        ((TextView) v.findViewById(R.id.previous_stage)).setText("Stage Two is not yet finished");
        // All three JSON strings must parse; if any fails, the view is returned without loading
        // stats and without changing mainLayout's visibility.
        try {
            teamsArray = new JSONArray(data.getTeams());
            planJson = new JSONObject(data.getPlan());
            eventJson = new JSONObject(data.getEventJson());
        } catch (JSONException e) {
            e.printStackTrace();
            return v;
        }
        try {
            // stage_four is looked up only for four_stage plans, so for other plan types that
            // lookup is never made.
            if (eventJson.getString("plan_type").equals("four_stage")) {
                stageFourEntries = Integer.parseInt(planJson.getJSONObject("plan").getJSONObject("stage_four").get("stage_entries").toString());
            }
            // stage_three is read for every plan type; a missing key throws JSONException, which
            // skips showing mainLayout and calling loadStats.
            stageThreeEntries = Integer.parseInt(planJson.getJSONObject("plan").getJSONObject("stage_three").get("stage_entries").toString());
            if (eventJson.getString("plan_type").equals("three_stage"))
                threeStageEvent = true;
            mainLayout.setVisibility(View.VISIBLE);
            // loadStats runs only after every field that buildResult and the adapter read has been
            // set.
            loadStats();

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return v;
    }

    private void loadStats() {
        // The progress dialog shown here is hidden in both onSuccess and onError.
        showProgressDialog();
        getRequestManager().subscribeJson(new RequestManager.JsonCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                hideProgressDialog();
                try {
                    // An empty result shows the empty-state layout instead of attaching an
                    // adapter.
                    if (jsonObject.getJSONArray("result").length() != 0) {
                        leaderBoard.setAdapter(new LeaderBoardAdapter(jsonObject.getJSONArray("result")));
                    } else {
                        emptyLayout.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String errorMessage) {
                showGenericError();
                hideProgressDialog();
            }

            @Override
            public Observable<JSONObject> getObservable() {
                // defer delays buildResult until subscription, so the ranking is computed when
                // RequestManager subscribes, not when getObservable is called.
                return Observable.defer(new Callable() {
                    @Override
                    public Object call() {
                        return buildSource();
                    }

                    public ObservableSource<? extends JSONObject> buildSource() {
                        return Observable.just(buildResult());
                    }
                });
            }
        });
    }

    // Collects the teams seeded into stage three, highest seed first.
    private JSONObject buildResult() {
        // Repeated-scan selection: each outer pass finds the remaining team with the largest
        // positive team_seed_three, appends it to myTeams and removes it from set, so seeds come
        // out in descending order. Because the comparison is <=, a tie goes to the later team in
        // set. A team with a seed of 0 or less is never picked; once no candidate remains,
        // selected stays -1 and the pass adds nothing. Example: seeds 2, 0, 5 give myTeams in the
        // order 5, 2.
        JSONArray sourceTeams = new JSONArray(), myTeams = new JSONArray();
        try {
            sourceTeams = teamsArray;
            myTeams = new JSONArray();
            int selected = -1;
            JsonList set = JsonParser.parse(sourceTeams.toString());
            int seed = 0;
            for (int x = 0; x < sourceTeams.length(); x++) {
                seed = 0;
                selected = -1;
                for (int y = 0; y < set.size(); y++) {
                    JsonDocument document = set.getDocument(y);
                    if (Integer.parseInt(document.get("team_seed_three").toString()) > 0) {
                        if (seed <= Integer.parseInt(document.get("team_seed_three").toString())) {
                            seed = Integer.parseInt(document.get("team_seed_three").toString());
                            selected = y;
                        }
                    }
                }
                if (selected > -1) {
                    // The chosen document is copied back into a JSONObject through its string
                    // form, so myTeams holds org.json objects for rankTeams.
                    myTeams.put(new JSONObject(set.getDocument(selected).toString()));
                    set.remove(selected);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // If the seeding loop threw partway through, rankTeams still receives whatever teams had
        // been appended by then.
        resultArray = rankTeams(myTeams);
        JSONObject obj = new JSONObject();
        try {
            obj.put("result", resultArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    // Sorts teams by stage three points plus bye points, highest first.
    private JSONArray rankTeams(JSONArray array) {
        // Repeated-scan selection on stage_three_points + bye_points_three. Each pass keeps the
        // highest total left in set, with a tie going to the later document because of <=. It maps
        // that document back to its index in the original array through teamCodes, appends that
        // original object, and removes the document from set. Example: totals 3, 7, 7 rank as the
        // third team, then the second, then the first.
        JSONArray resultArray = new JSONArray();
        int pos = 0, arraySize;
        arraySize = array.length();
        int scores = 0, temPos = 0;
        // teamCodes keeps one _id per original index; entries are blanked rather than removed, so
        // indexOf keeps returning indexes into array while set shrinks.
        List<String> teamCodes = new ArrayList<>();
        JsonList set = JsonParser.parse(array.toString());
        for (int y = 0; y < arraySize; y++) {
            teamCodes.add(set.getDocument(y).get("_id").toString());
        }
        for (int y3 = 0; y3 < arraySize; y3++) {
            for (int y2 = 0; y2 < set.size(); y2++) {
                JsonDocument document = set.getDocument(y2);
                if (scores <= (Integer.parseInt(document.get("stage_three_points").toString()) + Integer.parseInt(document.get("bye_points_three").toString()))) {
                    scores = (Integer.parseInt(document.get("stage_three_points").toString()) + Integer.parseInt(document.get("bye_points_three").toString()));
                    temPos = teamCodes.indexOf(document.get("_id").toString());
                    pos = y2;
                }
            }
            // pos is 0 before the first pass and is reset to -1 after each pass, so a pass that
            // matches no document appends nothing.
            if (pos != -1) {
                try {
                    resultArray.put(array.getJSONObject(temPos));
                    set.remove(pos);
                    teamCodes.set(temPos, "");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            scores = 0;
            pos = -1;
        }
        return resultArray;
    }

    /**
     * Binds the ranked array as given, so a row's position equals its rank; the icon rules in
     * bindRow rely on this.
     */
    class LeaderBoardAdapter extends RecyclerView.Adapter {

        JSONArray items;

        LeaderBoardAdapter(JSONArray items) {
            this.items = items;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createRowHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindRow((LeaderBoardViewHolder) holder, position);
        }

        public LeaderBoardAdapter.LeaderBoardViewHolder createRowHolder(ViewGroup viewGroup, int rowType) {
            return new LeaderBoardViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.l_board, viewGroup, false));
        }

        public void bindRow(LeaderBoardAdapter.LeaderBoardViewHolder holder, int position) {
            try {
                holder.teamNameView.setText(FormatUtil.capitalizeWords(items.getJSONObject(position).getString("team_name")));
                // A group_num_three of "0" hides the group label; any other value shows it as
                // "(Group n)", with &nbsp; keeping the word and number together.
                if (items.getJSONObject(position).get("group_num_three").toString().equals("0")) {
                    holder.groupView.setVisibility(View.GONE);
                } else {
                    holder.groupView.setVisibility(View.VISIBLE);
                    holder.groupView.setText(Html.fromHtml("<html>(Group&nbsp;" + items.getJSONObject(position).get("group_num_three").toString() + ")</html>"));
                }
                // Three-stage events show a cup only when completed_status is COMPLETED, by
                // matching the row's team_num against winnerofevent and then looserofevent; rows
                // matching neither get no icon.
                if (threeStageEvent) {
                    if (eventJson.getString("completed_status").equals("COMPLETED")) {
                        if (eventJson.get("winnerofevent").toString().equals(items.getJSONObject(position).get("team_num").toString())) {
                            holder.cupIcon.setVisibility(View.VISIBLE);
                            holder.cupIcon.setImageResource(R.drawable.pla4_icon_winner_cup);
                        } else if (eventJson.get("looserofevent").toString().equals(items.getJSONObject(position).get("team_num").toString())) {
                            holder.cupIcon.setVisibility(View.VISIBLE);
                            holder.cupIcon.setImageResource(R.drawable.pla4_icon_tournment_runner);
                        } else {
                            holder.cupIcon.setVisibility(View.GONE);
                        }
                    } else {
                        holder.cupIcon.setVisibility(View.GONE);
                    }
                } else {
                    // Other events mark the first stageFourEntries rows as qualifying; for
                    // example, 4 entries mark rows 0 to 3. When stageFourEntries is 0, no row is
                    // marked.
                    if (stageFourEntries > position) {
                        holder.cupIcon.setVisibility(View.VISIBLE);
                        holder.cupIcon.setImageResource(R.drawable.qualifying_main_arrow);
                    } else {
                        holder.cupIcon.setVisibility(View.GONE);
                    }
                }
                // Stage three rows read the stage_three-prefixed match, win, loss and point
                // fields.
                holder.matchesView.setText(items.getJSONObject(position).get("stage_three_matches").toString());
                holder.wonView.setText(items.getJSONObject(position).get("stage_three_won").toString());
                holder.lostView.setText(items.getJSONObject(position).get("stage_three_lost").toString());
                holder.pointsView.setText(items.getJSONObject(position).get("stage_three_points").toString());
                // The round 50 by 50 icon shows FormatUtil.initials of the team name on a fixed
                // grey background.
                com.amulyakhare.textdrawable.TextDrawable miniIcon = com.amulyakhare.textdrawable.TextDrawable.builder().beginConfig().width(50).height(50).endConfig().buildRound(FormatUtil.initials(items.getJSONObject(position).get("team_name").toString()), Color.parseColor("#727272"));
                holder.teamIcon.setImageDrawable(miniIcon);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            return items.length();
        }

        /**
         * Looks up each row's views once when the row is inflated, so bindRow only sets values.
         */
        class LeaderBoardViewHolder extends RecyclerView.ViewHolder {

            ImageView cupIcon;
            CircleImageView teamIcon;
            TextView teamNameView, matchesView, groupView, wonView, lostView, pointsView;

            LeaderBoardViewHolder(View v) {
                super(v);
                cupIcon = (ImageView) v.findViewById(R.id.cup);
                teamIcon = (CircleImageView) v.findViewById(R.id.icon);
                teamNameView = (TextView) v.findViewById(R.id.team_name);
                matchesView = (TextView) v.findViewById(R.id.matches_played);
                groupView = (TextView) v.findViewById(R.id.group_name);
                wonView = (TextView) v.findViewById(R.id.won);
                lostView = (TextView) v.findViewById(R.id.lost);
                pointsView = (TextView) v.findViewById(R.id.points);
            }
        }
    }
}
