/*
 * Builds the stage two leaderboard and shows it in a RecyclerView. onCreateView parses the event's
 * teams, plan and event JSON, reads the stage two entry count and the directly moving count from
 * the plan, then calls loadStats. loadStats gives RequestManager a deferred Observable whose
 * single value comes from buildResult. buildResult can reorder teams by team_seed_one and drop the
 * directly moving ones before rankTeams orders them by points plus bye points. The adapter binds
 * one row per ranked team and marks qualifying rows using the two counts read in onCreateView.
 */
package com.briradex.pla4.cricket.ManageEvent.leaderboard;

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

public class StageTwoStatsFragment extends BaseFragment {

    /**
     * directMovingCount is subtracted from stageTwoEntries in the adapter to get the number of
     * rows that show the qualifying arrow.
     */
    int stageTwoEntries = 0, directMovingCount;
    JSONObject planJson, eventJson;
    JSONArray resultArray, teamsArray = new JSONArray();
    LinearLayout mainLayout;
    private RecyclerView leaderBoard;
    private RecyclerView.LayoutManager mLayoutManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_qualifying_stage_stats, container, false);
        leaderBoard = (RecyclerView) v.findViewById(R.id.leader_board_qualifying);
        mLayoutManager = new LinearLayoutManager(getActivity());
        leaderBoard.setLayoutManager(mLayoutManager);
        mainLayout = (LinearLayout) v.findViewById(R.id.main_layout);
        EventData data = getDataManager().getMatch();
        // A parse failure is only logged. The null check below stops loading only when planJson
        // was never set, so a failure at eventJson alone does not stop loading.
        try {
            teamsArray = new JSONArray(data.getTeams());
            planJson = new JSONObject(data.getPlan());
            eventJson = new JSONObject(data.getEventJson());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (planJson == null) {
            return v;
        }
        try {
            stageTwoEntries = Integer.parseInt(planJson.getJSONObject("plan").getJSONObject("stage_two").get("stage_entries").toString());
            // directly_moving_participants is read with getString even when directly_moving_status
            // is not yes, so the key must be present; a missing key stops before mainLayout is
            // shown.
            directMovingCount = Integer.parseInt(planJson.getString("directly_moving_participants"));
            mainLayout.setVisibility(View.VISIBLE);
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
                    // There is no empty check here: an empty result attaches an adapter with zero
                    // rows.
                    leaderBoard.setAdapter(new LeaderBoardAdapter(jsonObject.getJSONArray("result")));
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
                // defer delays buildResult until subscription, so the list is rebuilt from the
                // current fields at that point.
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

    // Orders teams by stage one seed (highest first) and drops the directly moving ones when enabled.
    private JSONObject buildResult() {
        // x starts as an empty list, so if the plan lookup throws before x is filled, rankTeams
        // receives an empty array.
        JsonList x = new JsonList();
        try {
            int rMax, rCur, domin;
            // When directly moving is on, slot y is filled with the team whose team_seed_one
            // equals teamsArray.length() - y, which puts the highest seed first. A slot with no
            // matching seed keeps the team that was parsed at that index. Example: four teams
            // seeded 1 to 4 with domin 1 become seeds 4, 3, 2, 1, and then seed 4 is dropped.
            if (planJson.getString("directly_moving_status").equals("yes")) {
                domin = Integer.parseInt(planJson.get("directly_moving_participants").toString());
                x = JsonParser.parse(teamsArray.toString());
                rCur = rMax = teamsArray.length();
                for (int y = 0; y < rMax; y++) {
                    for (int y1 = 0; y1 < rMax; y1++) {
                        if (teamsArray.getJSONObject(y1).getInt("team_seed_one") == rCur) {
                            x.set(y, JsonParser.parse(teamsArray.getJSONObject(y1).toString()));
                        }
                    }
                    rCur--;
                }
                // Each pass removes the current first entry, which drops the top domin seeds;
                // domin must not exceed the number of teams.
                for (int y2 = 0; y2 < domin; y2++) {
                    x.remove(0);
                }
            } else {
                // Without directly moving teams, every team goes to rankTeams in its stored order.
                x = JsonParser.parse(teamsArray.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            // x is turned back into a JSONArray through its string form, because rankTeams works
            // on org.json arrays.
            resultArray = rankTeams(new JSONArray(x.toString()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONObject obj = new JSONObject();
        try {
            obj.put("result", resultArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    // Sorts teams by points plus bye points, highest first.
    private JSONArray rankTeams(JSONArray array) {
        // Each pass picks the remaining document with the highest points + bye_points, with a tie
        // going to the later document because of <=. teamCodes maps it back to the original array
        // index, that original object is appended, and its code is blanked so indexes stay valid
        // as set shrinks. Example: totals 5, 2, 5 rank as the third team, the first, then the
        // second.
        JSONArray resultArray = new JSONArray();
        int pos = 0, arraySize;
        arraySize = array.length();
        int scores = 0, temPos = 0;
        List<String> teamCodes = new ArrayList<>();
        JsonList set = JsonParser.parse(array.toString());
        for (int y = 0; y < arraySize; y++) {
            teamCodes.add(set.getDocument(y).get("_id").toString());
        }
        for (int y3 = 0; y3 < arraySize; y3++) {
            for (int y2 = 0; y2 < set.size(); y2++) {
                JsonDocument document = set.getDocument(y2);
                if (scores <= (Integer.parseInt(document.get("points").toString()) + Integer.parseInt(document.get("bye_points").toString()))) {
                    scores = (Integer.parseInt(document.get("points").toString()) + Integer.parseInt(document.get("bye_points").toString()));
                    temPos = teamCodes.indexOf(document.get("_id").toString());
                    pos = y2;
                }
            }
            // pos is reset to -1 after each pass, so a pass that matches nothing appends nothing.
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

        public LeaderBoardViewHolder createRowHolder(ViewGroup parent, int viewType) {
            return new LeaderBoardViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.l_board, parent, false));
        }

        public void bindRow(LeaderBoardViewHolder holder, int position) {
            try {
                // The initials icon is colored with the secondary_text resource; getResources
                // needs the fragment attached when rows are bound.
                com.amulyakhare.textdrawable.TextDrawable miniIcon = com.amulyakhare.textdrawable.TextDrawable.builder().beginConfig().width(50).height(50).endConfig().buildRound(FormatUtil.initials(items.getJSONObject(position).get("team_name").toString()), getResources().getColor(R.color.secondary_text));
                holder.teamIcon.setImageDrawable(miniIcon);
                holder.teamNameView.setText(FormatUtil.capitalizeWords(items.getJSONObject(position).getString("team_name")));
                // A group_num of "0" hides the group label; any other value shows it as "(Group
                // n)".
                if (items.getJSONObject(position).get("group_num").toString().equals("0")) {
                    holder.groupView.setVisibility(View.GONE);
                } else {
                    holder.groupView.setVisibility(View.VISIBLE);
                    // &nbsp; keeps "Group" and its number on one line.
                    holder.groupView.setText(Html.fromHtml("<html>(Group&nbsp;" + items.getJSONObject(position).get("group_num").toString() + ")</html>"));
                }
                // Directly moving teams were removed from the list, so only stageTwoEntries -
                // directMovingCount rows qualify from it; for example, 8 entries with 2 directly
                // moving mark rows 0 to 5.
                if ((stageTwoEntries - directMovingCount) > position) {
                    holder.cupIcon.setVisibility(View.VISIBLE);
                    holder.cupIcon.setImageResource(R.drawable.qualifying_main_arrow);
                } else {
                    holder.cupIcon.setVisibility(View.GONE);
                }
                // Stage two rows read the unprefixed matches, won, lost and points fields.
                holder.matchesView.setText(items.getJSONObject(position).get("matches").toString());
                holder.wonView.setText(items.getJSONObject(position).get("won").toString());
                holder.lostView.setText(items.getJSONObject(position).get("lost").toString());
                holder.pointsView.setText(items.getJSONObject(position).get("points").toString());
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
