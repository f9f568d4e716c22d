/*
 * Shows the stage four leaderboard. onCreateView parses the event's teams, plan and event JSON,
 * and it starts loading only when the plan gives a stage four entry count. loadStageFourBoard
 * subscribes to a deferred observable that runs buildStageFourResult. That method keeps the teams
 * with a positive team_seed_four in seed order and passes them to sortTeams, which ranks them by
 * stage four points plus byes. onSuccess then binds the ranked list to a StageFourAdapter, or
 * shows the no-players layout when the list is empty.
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

import scionoftech.json.JsonDocument;
import scionoftech.json.JsonList;
import scionoftech.json.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QualifyingStageFragment extends BaseFragment {

    /**
     * Holds every team of the event, not only those in stage four; buildStageFourResult filters
     * it.
     */
    JSONArray teams = new JSONArray();
    JSONObject eventDetails, tournamentInfo;
    private RecyclerView leaderBoardView;
    private RecyclerView.LayoutManager layoutManager;
    int stageCount = 0, stageEntries = 0;
    /**
     * Set to the ranked list each time buildStageFourResult runs.
     */
    JSONArray stageFourTeams;
    LinearLayout mainLayout,noPlayersLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_qualifying_stage_stats, container, false);

        leaderBoardView = (RecyclerView) view.findViewById(R.id.leader_board_qualifying);
        layoutManager = new LinearLayoutManager(getActivity());
        leaderBoardView.setLayoutManager(layoutManager);

        mainLayout = (LinearLayout) view.findViewById(R.id.main_layout);
        noPlayersLayout = (LinearLayout)view.findViewById(R.id.no_playmtes);

        final EventData eventData = getDataManager().getMatch();

        TextView previousStage = (TextView) view.findViewById(R.id.previous_stage);
        // This text is set on every creation and is not changed anywhere else in this class.
        previousStage.setText("Stage Three is not yet finished");

        // If any of the three strings fails to parse, the view is returned at once. No load
        // starts, and mainLayout keeps the visibility the layout gives it.
        try {
            teams = new JSONArray(eventData.getTeams());
            eventDetails = new JSONObject(eventData.getPlan());
            tournamentInfo = new JSONObject(eventData.getEventJson());
        } catch (JSONException e) {
            e.printStackTrace();
            return view;
        }

        try {
            // stage_entries is read first, so a plan without it throws before mainLayout is shown
            // or any load starts. The value must be integer text, or parseInt throws an exception
            // that this catch does not handle.
            stageEntries = Integer.parseInt(eventDetails.getJSONObject("plan").getJSONObject("stage_four").get("stage_entries").toString());
            mainLayout.setVisibility(View.VISIBLE);

            loadStageFourBoard();


        } catch (JSONException e) {
            e.printStackTrace();
        }

        return view;
    }

    private void loadStageFourBoard() {

        showProgressDialog();

        getRequestManager().subscribeJson(new RequestManager.JsonCallback() {


            @Override
            public void onSuccess(JSONObject result) {
                // The dialog is hidden before the result is read, so a missing "result" key leaves
                // no dialog, no list and no no-players layout.
                hideProgressDialog();
                try {
                     if (result.getJSONArray("result").length() != 0) {
                        leaderBoardView.setAdapter(new StageFourAdapter(result.getJSONArray("result")));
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
                // defer runs buildStageFourResult at subscription time, not when this callback is
                // built.
                return Observable.defer(new Callable<ObservableSource<? extends JSONObject>>() {
                    @Override
                    public ObservableSource<? extends JSONObject> call() {
                        return Observable.just(buildStageFourResult());
                    }
                });

            }
        });


    }

    // Picks the teams seeded into stage four, highest seed first, then ranks them by stage four points
    private JSONObject buildStageFourResult() {
        JSONArray noStageTeams = new JSONArray();
        try {
            noStageTeams = teams;

            noStageTeams = new JSONArray();

            // allteams is a parsed copy that shrinks by one team per pick; teams itself stays
            // whole.
            JsonList allteams = JsonParser.parse(teams.toString());

            // One pass per team is enough, because each pass moves at most one team.
            int expected_group_teams = teams.length();


            for (int i = 0; i < expected_group_teams; i++) {
                // maxiNdex starts at -1, so a pass that finds no positive seed adds nothing. Once
                // every seeded team has been taken, the remaining passes do nothing.
                int maxValue = 0;
                int maxiNdex = -1;

                for (int l = 0; l < allteams.size(); l++) {
                    JsonDocument doc = allteams.getDocument(l);

                    // Teams with a team_seed_four of 0 or less never make the list. Seeds 0, 3 and
                    // 1 give the seed 3 team, then the seed 1 team, and the seed 0 team is left
                    // out.
                    if (Integer.parseInt(doc.get("team_seed_four").toString()) > 0) {
                        // Because of <=, when two seeds are equal, the later one in allteams is
                        // taken first.
                        if (maxValue <= Integer.parseInt(doc.get("team_seed_four").toString())) {

                            maxValue = Integer.parseInt(doc.get("team_seed_four").toString());
                            maxiNdex = l;
                        }
                    }
                }


                if (maxiNdex > -1) {

                    // The team is rebuilt as a JSONObject from the document's text, so sortTeams
                    // and the adapter work on org.json objects.
                    JSONObject teamObj = new JSONObject(allteams.getDocument(maxiNdex).toString());
                    noStageTeams.put(teamObj);
                    allteams.remove(maxiNdex);

                }

            }


        } catch (JSONException e) {
            // A failure here ends the selection early; the teams picked so far are still ranked
            // and shown.
            e.printStackTrace();
        }


        stageFourTeams = sortTeams(noStageTeams);

        JSONObject result = new JSONObject();
        try {
            result.put("result", stageFourTeams);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    // Orders the teams by stage four points plus stage four byes, highest first
    private JSONArray sortTeams(JSONArray teams) {

        JSONArray sortedteams = new JSONArray();

        int maxiNdex = 0, entryIndex = 0, maxValue = 0;
        int len = teams.length();

        // The parameter teams hides the fragment's field, so teamID and maxiNdex refer to
        // positions in the seeded list, not in the full team list.
        List<String> teamID = new ArrayList<String>();

        JsonList entries = JsonParser.parse(teams.toString());

        for (int i = 0; i < len; i++) {
            teamID.add(entries.getDocument(i).get("_id").toString());
        }

        for (int i = 0; i < len; i++) {
            maxValue = 0;
            for (int l = 0; l < entries.size(); l++) {
                JsonDocument doc = entries.getDocument(l);

                // Both fields must hold integer text. Stage four points 4 with bye points 2 rank
                // as 6. Because of <=, the later entry wins a tie, so tied teams come out in
                // reverse of their seed order.
                if (maxValue <= Integer.parseInt(doc.get("stage_four_points").toString()) + Integer.parseInt(doc.get("bye_points_four").toString())) {

                    maxValue = Integer.parseInt(doc.get("stage_four_points").toString()) + Integer.parseInt(doc.get("bye_points_four").toString());

                    maxiNdex = teamID.indexOf(doc.get("_id").toString());
                    entryIndex = l;
                }
            }

            // entryIndex is reset to -1 after each pass, so a later pass in which no remaining
            // total is at least zero appends nothing.
            if (entryIndex != -1) {
                try {
                    sortedteams.put(teams.getJSONObject(maxiNdex));
                    entries.remove(entryIndex);
                    // Blanking the id instead of removing it keeps teamID aligned with teams, and
                    // sends indexOf to the next copy of a repeated _id.
                    teamID.set(maxiNdex, "");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            entryIndex = -1;

        }

        return sortedteams;

    }

    class StageFourAdapter extends RecyclerView.Adapter<StageFourAdapter.StageFourViewHolder> {

        /**
         * Here teams is the ranked stage four list, which hides the fragment's field of the same
         * name.
         */
        JSONArray teams;

        StageFourAdapter(JSONArray teams) {
            this.teams = teams;
        }

        @Override
        public StageFourViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new StageFourViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.l_board, parent, false));
        }

        @Override
        public void onBindViewHolder(StageFourViewHolder holder, int position) {
            try {
                holder.teamNameText.setText(FormatUtil.capitalizeWords(teams.getJSONObject(position).getString("team_name")));

                // A group_num_four of "0" hides the label. Any other value shows as "(Group N)",
                // with a non-breaking space so the word and the number stay together.
                if (teams.getJSONObject(position).get("group_num_four").toString().equals("0")) {
                    holder.groupNameText.setVisibility(View.GONE);
                } else {
                    holder.groupNameText.setVisibility(View.VISIBLE);
                    holder.groupNameText.setText(Html.fromHtml("<html>(Group&nbsp;" + teams.getJSONObject(position).get("group_num_four").toString() + ")</html>"));
                }

                // Each branch sets cupIcon's visibility, because recycled rows keep the previous
                // state. The winner and runner-up are matched on team_num as text.
                if (tournamentInfo.getString("completed_status").equals("COMPLETED")) {

                    if (tournamentInfo.get("winnerofevent").toString().equals(teams.getJSONObject(position).get("team_num").toString())) {
                        holder.cupIcon.setVisibility(View.VISIBLE);
                        holder.cupIcon.setImageResource(R.drawable.pla4_icon_winner_cup);
                    } else if (tournamentInfo.get("looserofevent").toString().equals(teams.getJSONObject(position).get("team_num").toString())) {
                        holder.cupIcon.setVisibility(View.VISIBLE);
                        holder.cupIcon.setImageResource(R.drawable.pla4_icon_tournment_runner);
                    } else
                        holder.cupIcon.setVisibility(View.GONE);


                } else {
                    holder.cupIcon.setVisibility(View.GONE);
                }

                // Values are shown as stored. The points leave out bye_points_four, which the
                // ranking adds, so a team shown with 4 points plus 2 byes sits above one shown
                // with 5 points and no byes.
                holder.matchesText.setText(teams.getJSONObject(position).get("stage_four_matches").toString());
                holder.wonText.setText(teams.getJSONObject(position).get("stage_four_won").toString());
                holder.lostText.setText(teams.getJSONObject(position).get("stage_four_lost").toString());
                holder.pointsText.setText(teams.getJSONObject(position).get("stage_four_points").toString());

                com.amulyakhare.textdrawable.TextDrawable drawable = com.amulyakhare.textdrawable.TextDrawable.builder().beginConfig().width(50).height(50).endConfig().buildRound(FormatUtil.initials(teams.getJSONObject(position).get("team_name").toString()), Color.parseColor("#727272"));
                holder.teamIcon.setImageDrawable(drawable);

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        @Override
        public int getItemCount() {
            return teams.length();
        }

        class StageFourViewHolder extends RecyclerView.ViewHolder {

            CircleImageView teamIcon;

            TextView teamNameText, matchesText, groupNameText, wonText, lostText, pointsText;

            ImageView cupIcon;

            StageFourViewHolder(View view) {
                super(view);

                cupIcon = (ImageView) view.findViewById(R.id.cup);
                teamIcon = (CircleImageView) view.findViewById(R.id.icon);
                teamNameText = (TextView) view.findViewById(R.id.team_name);
                matchesText = (TextView) view.findViewById(R.id.matches_played);
                groupNameText = (TextView) view.findViewById(R.id.group_name);

                wonText = (TextView) view.findViewById(R.id.won);
                lostText = (TextView) view.findViewById(R.id.lost);
                pointsText = (TextView) view.findViewById(R.id.points);
            }
        }
    }
}
