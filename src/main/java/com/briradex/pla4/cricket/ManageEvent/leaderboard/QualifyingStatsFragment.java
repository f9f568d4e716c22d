/*
 * Shows an event's stage two leaderboard in a RecyclerView. onCreateView parses the current
 * match's teams, plan and event JSON, records the plan type and stage entry counts in fields, and
 * then calls loadQualifyingData. loadQualifyingData passes buildResultJson to the RequestManager
 * as a deferred Observable. buildResultJson keeps the teams with a positive stage two seed, in
 * seed order, and hands them to rankTeams, which reorders them by stage two points plus bye
 * points. The ranked array goes to StageAdapter, whose rows read the fields set in onCreateView to
 * choose a winner cup, a runner-up icon or a qualifying arrow.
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

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import scionoftech.json.JsonDocument;
import scionoftech.json.JsonList;
import scionoftech.json.JsonParser;

public class QualifyingStatsFragment extends BaseFragment {

    private RecyclerView.LayoutManager layoutManager;
    private RecyclerView leaderBoard;
    LinearLayout mainLayout,noPlayersLayout;
    JSONObject eventJson,planJson;
    /**
     * teams holds the raw team list read from EventData; resultArray keeps the last ranked array
     * built by buildResultJson.
     */
    JSONArray teams = new JSONArray(),resultArray;
    /**
     * stageThreeEntries stays 0 unless plan_type is three_stage or four_stage. The adapter treats
     * it as the number of top rows that qualify, so with 0 no arrow is shown.
     */
    int stageThreeEntries = 0,stageTwoEntries = 0;
    /**
     * Set only for two_stage plans; it switches the adapter from qualifying arrows to winner and
     * runner-up icons.
     */
    boolean twoStageOnly = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.fragment_qualifying_stage_stats, container, false);
        leaderBoard = (RecyclerView)view.findViewById(R.id.leader_board_qualifying);
        layoutManager = new LinearLayoutManager(getActivity());
        leaderBoard.setLayoutManager(layoutManager);
        mainLayout = (LinearLayout)view.findViewById(R.id.main_layout);
        noPlayersLayout = (LinearLayout)view.findViewById(R.id.no_playmtes);
        ((TextView)view.findViewById(R.id.previous_stage)).setText("Stage One is not yet finished");
        EventData data = getDataManager().getMatch();
        // If the teams, plan or event JSON is malformed, the bare view is returned early, so
        // mainLayout is never made visible and nothing is loaded.
        try{
            teams = new JSONArray(data.getTeams());
            planJson = new JSONObject(data.getPlan());
            eventJson = new JSONObject(data.getEventJson());
        }catch (JSONException e){
            e.printStackTrace();
            return view;
        }

        try{
            // The stage three entry count exists only in three- and four-stage plans, so it is
            // read only for those plan types.
            if(eventJson.getString("plan_type").equals("three_stage") || eventJson.getString("plan_type").equals("four_stage")){
                stageThreeEntries = Integer.parseInt(planJson.getJSONObject("plan").getJSONObject("stage_three").get("stage_entries").toString());
            }
            // stage_two is read for every plan type. If the plan lacks it, the JSONException skips
            // the lines that show mainLayout and load the data.
            stageTwoEntries = Integer.parseInt(planJson.getJSONObject("plan").getJSONObject("stage_two").get("stage_entries").toString());
            if(eventJson.getString("plan_type").equals("two_stage")) {
                twoStageOnly = true;
            }

            mainLayout.setVisibility(View.VISIBLE);
            loadQualifyingData();
        }catch (JSONException e){
            e.printStackTrace();
        }

        return  view;
    }

    private void loadQualifyingData() {
        // The progress dialog opened here is closed in both onSuccess and onError.
        showProgressDialog();
        getRequestManager().subscribeJson(new RequestManager.JsonCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                hideProgressDialog();
                try {
                    JSONArray array = result.getJSONArray("result");
                    // An empty ranking shows noPlayersLayout instead of setting an adapter, so the
                    // RecyclerView stays empty.
                    if (array.length() != 0) {
                        leaderBoard.setAdapter(new StageAdapter(result.getJSONArray("result")));
                    } else {
                        noPlayersLayout.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String message) {
                showGenericError();
                hideProgressDialog();
            }

            @Override
            public Observable<JSONObject> getObservable() {
                // Because of defer, buildResultJson runs only when the RequestManager subscribes,
                // not when getObservable is called.
                return Observable.defer(new Callable() {
                    @Override
                    public Object call() {

                        return buildObservable();
                    }

                    public ObservableSource<? extends JSONObject> buildObservable(){
                        return  Observable.just(buildResultJson());
                    }


                });
            }
        });
    }


    // Orders the seeded teams from the highest stage two seed down, then ranks them by points
    private JSONObject buildResultJson(){
        JSONArray shadow = new JSONArray();
        try {
            JSONArray allTeams = teams;
            int size = allTeams.length();
            JSONArray newArray = new JSONArray();
            newArray = new JSONArray();
            // shadow points at the same array that the loop fills, so teams placed before a
            // JSONException still reach rankTeams.
            shadow = newArray;
            JsonList teamArray = JsonParser.parse(allTeams.toString());
            // This is a selection sort. Each of the size passes finds the remaining team with the
            // highest team_seed_two, appends it, and removes it from teamArray.
            for (int i=0;i<size;i++){
                int highIndex = 0,highValue = -1;
                for(int j=0;j<teamArray.size();j++){
                    JsonDocument team = teamArray.getDocument(j);
                    if(Integer.parseInt(team.get("team_seed_two").toString()) > 0) {
                        // Because the comparison is <=, a tie goes to the later team in the list.
                        if(highValue <= Integer.parseInt(team.get("team_seed_two").toString())) {
                            highValue = Integer.parseInt(team.get("team_seed_two").toString());
                            highIndex = j;
                        }
                    }

                }
                // highValue stays -1 when no remaining team has a positive seed, so teams with a
                // seed of 0 or less are never added. For example, seeds [3, 0, 5] give the order
                // 5, 3, and the third pass adds nothing.
                if(highValue > -1) {
                    newArray.put(new JSONObject(teamArray.getDocument(highIndex).toString()));
                    teamArray.remove(highIndex);
                }
            }

        }catch (JSONException e){
            e.printStackTrace();
        }

        resultArray = rankTeams(shadow);
        JSONObject response = new JSONObject();
        try {
            response.put("result",resultArray);
        }catch (JSONException e){
            e.printStackTrace();
        }
        return  response;
    }

    // Orders teams by stage two points plus bye points, highest first
    private JSONArray rankTeams(JSONArray rankingTeams){
        JSONArray resultArray = new JSONArray();
        int teamSize = rankingTeams.length();
        JsonList myTeams;
        // teamIds runs parallel to rankingTeams, so an index into it is also an index into the
        // original JSON array.
        ArrayList<String> teamIds = new ArrayList<>();
        myTeams = JsonParser.parse(rankingTeams.toString());
        for(int i=0;i<teamSize;i++){
            teamIds.add(myTeams.getDocument(i).get("_id").toString());
        }
        int highIndex = 0,indexForId=0;
        for(int i=0;i<teamSize;i++){
            int highPoints = 0;
            for(int j=0;j<myTeams.size();j++) {
                JsonDocument each = myTeams.getDocument(j);
                // A team's score is stage_two_points plus bye_points_two, and ties go to the later
                // team. For example, totals A=4, B=6, C=6 rank as C, B, A.
                if (highPoints <= (Integer.parseInt(each.get("stage_two_points").toString()) + Integer.parseInt(each.get("bye_points_two").toString()))) {
                    highPoints = Integer.parseInt(each.get("stage_two_points").toString()) + Integer.parseInt(each.get("bye_points_two").toString());
                    highIndex = j;
                    // highIndex is a position in myTeams, which shrinks after each pass.
                    // indexForId finds the same team's position in the unshrunk rankingTeams, and
                    // that object is the one placed in the result.
                    indexForId = teamIds.indexOf(each.get("_id").toString());
                }
            }
            if(highIndex != -1){
                try {
                    resultArray.put( rankingTeams.getJSONObject(indexForId));
                    myTeams.remove(highIndex);
                    // The id is blanked rather than removed, so later indexOf results still line
                    // up with the positions in rankingTeams.
                    teamIds.set(indexForId,"");
                }catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Resetting highIndex to -1 makes the next pass add a team only if its scan finds one.
            highIndex=-1;
        }

        return resultArray;
    }
    class StageAdapter extends RecyclerView.Adapter<StageAdapter.StageViewHolder> {

        JSONArray teams;

        StageAdapter(JSONArray teams) {
            this.teams = teams;
        }

        @Override
        public StageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new StageViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.l_board, parent, false));
        }

        @Override
        public void onBindViewHolder(final StageViewHolder holder, final int position) {
            try {
                // A 50 by 50 round grey badge showing the team's initials stands in for a team
                // image.
                com.amulyakhare.textdrawable.TextDrawable drawable = com.amulyakhare.textdrawable.TextDrawable.builder().beginConfig().width(50).height(50).endConfig().buildRound(FormatUtil.initials(teams.getJSONObject(position).get("team_name").toString()), Color.parseColor("#727272"));
                holder.teamIcon.setImageDrawable(drawable);
                holder.teamName.setText(FormatUtil.capitalizeWords(teams.getJSONObject(position).getString("team_name")));
                // A group_num_two of "0" means the team has no stage two group, so the group label
                // is hidden.
                if(teams.getJSONObject(position).get("group_num_two").toString().equals("0")) {
                    holder.groupName.setVisibility(View.GONE);
                } else {
                    // The &nbsp; keeps "Group" and its number on one line.
                    holder.groupName.setVisibility(View.VISIBLE);
                    holder.groupName.setText(Html.fromHtml("<html>(Group&nbsp;" + teams.getJSONObject(position).get("group_num_two").toString() + ")</html>"));
                }
                // Every branch sets cupIcon's visibility explicitly, because recycled rows would
                // otherwise keep the icon from an earlier binding.
                if(twoStageOnly){
                    if(eventJson.getString("completed_status").equals("COMPLETED")) {
                        // winnerofevent and looserofevent are compared with team_num as strings.
                        // The icons appear only once completed_status is COMPLETED.
                        if (eventJson.get("winnerofevent").toString().equals(teams.getJSONObject(position).get("team_num").toString())) {
                            holder.cupIcon.setVisibility(View.VISIBLE);
                            holder.cupIcon.setImageResource(R.drawable.pla4_icon_winner_cup);
                        } else if (eventJson.get("looserofevent").toString().equals(teams.getJSONObject(position).get("team_num").toString())) {
                            holder.cupIcon.setVisibility(View.VISIBLE);
                            holder.cupIcon.setImageResource(R.drawable.pla4_icon_tournment_runner);
                        } else {
                            holder.cupIcon.setVisibility(View.GONE);
                        }
                    } else {
                        holder.cupIcon.setVisibility(View.GONE);
                    }

                } else {
                    // The first stageThreeEntries rows advance to stage three. With
                    // stageThreeEntries set to 4, positions 0 to 3 get the arrow and position 4
                    // does not.
                    if(stageThreeEntries > position ) {
                        holder.cupIcon.setVisibility(View.VISIBLE);
                        holder.cupIcon.setImageResource(R.drawable.qualifying_main_arrow);
                    }else {
                        holder.cupIcon.setVisibility(View.GONE);
                    }
                }

                holder.matchesPlayed.setText(teams.getJSONObject(position).get("stage_two_matches").toString());
                holder.wonCount.setText(teams.getJSONObject(position).get("stage_two_won").toString());
                holder.lostCount.setText(teams.getJSONObject(position).get("stage_two_lost").toString());
                // The points column shows stage_two_points alone, without the bye_points_two added
                // during ranking. Rows showing the same points can therefore be ordered by their
                // bye points.
                holder.pointsText.setText(teams.getJSONObject(position).get("stage_two_points").toString());


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            return teams.length();
        }

        class StageViewHolder extends RecyclerView.ViewHolder {

            CircleImageView teamIcon;
            ImageView cupIcon;
            TextView teamName,groupName,matchesPlayed,wonCount,lostCount,pointsText;

            /**
             * The holder looks up each row view once, so onBindViewHolder only fills in values.
             */
            StageViewHolder(View stage) {
                super(stage);
                cupIcon = (ImageView)stage.findViewById(R.id.cup);
                teamIcon = (CircleImageView) stage.findViewById(R.id.icon);
                teamName = (TextView) stage.findViewById(R.id.team_name);
                matchesPlayed = (TextView) stage.findViewById(R.id.matches_played);
                groupName = (TextView) stage.findViewById(R.id.group_name);
                wonCount = (TextView) stage.findViewById(R.id.won);
                lostCount = (TextView) stage.findViewById(R.id.lost);
                pointsText = (TextView) stage.findViewById(R.id.points);

            }
        }
    }

}
