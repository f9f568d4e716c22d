/*
 * Shows a leaderboard that totals each team's results over four stages. onCreateView parses the
 * current event's JSON from the data manager, then loadLeaderboard lets the request manager run
 * buildResultJson, which ranks the teams with sortTeams. onSuccess stores that ranked array in the
 * leaderboard field and gives it to a TeamAdapter. Sharing reads the same field, so a tap does
 * nothing until a non-empty board has loaded. When storage permission is missing, the share
 * finishes in onRequestPermissionsResult.
 */
package com.briradex.pla4.cricket.ManageEvent.leaderboard;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.SpecialUtil.BaseFragment;
import com.briradex.pla4.cricket.SpecialUtil.ExcelShareHelper;
import com.briradex.pla4.cricket.SpecialUtil.FormatUtil;
import com.briradex.pla4.cricket.SpecialUtil.RequestManager;
import com.briradex.pla4.cricket.Views.CircleImageView;
import com.briradex.pla4.cricket.ManageEvent.additionalmatches.JoineeTabsFragment;
import com.briradex.pla4.cricket.ManageEvent.info.MatchesFragment;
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

public class CumulativeStageFragment extends BaseFragment {
    private RecyclerView leaderBoardView;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * tournamentInfo is the parsed event JSON. Its name, link, plan_type, completed_status,
     * winnerofevent and looserofevent fields feed the share text, the exported sheet and the cup
     * icons.
     */
    JSONObject eventDetails, tournamentInfo;
    String shareText, tournamentName;
    LinearLayout noPlayersLayout;
    /**
     * teamList starts as an empty array, so sortTeams still gets an array when the teams string
     * never parses. leaderboard stays null until a load succeeds, and both share paths check for
     * that.
     */
    JSONArray teamList = new JSONArray(), leaderboard;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.cumulative_stage_board, container, false);

        setElevation(view.findViewById(R.id.topbar));

        noPlayersLayout = (LinearLayout) view.findViewById(R.id.no_playmtes);

        // The match held by the data manager supplies three JSON strings: the event info, the
        // teams and the plan.
        final EventData eventData = getDataManager().getMatch();

        // If the teams string fails to parse, the line after it is skipped as well, and
        // eventDetails stays null.
        try {
            tournamentInfo = new JSONObject(eventData.getEventJson());
            teamList = new JSONArray(eventData.getTeams());
            eventDetails = new JSONObject(eventData.getPlan());

        } catch (JSONException e) {
            e.printStackTrace();
        }


        leaderBoardView = (RecyclerView) view.findViewById(R.id.leader_board_main);

        layoutManager = new LinearLayoutManager(getActivity());

        leaderBoardView.setLayoutManager(layoutManager);

        // Loading starts before shareText is set. shareText is only read by the share paths, and
        // those also need a loaded board.
        loadLeaderboard();

        try {
            // The share text ends with the event's link; tournamentName goes into the shared sheet
            // as well.
            shareText = "Check Leader board of " + tournamentInfo.get("name").toString() + " Tournament in Breakline Arena " + (tournamentInfo.get("link").toString());
            tournamentName = tournamentInfo.get("name").toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        FrameLayout share = (FrameLayout) view.findViewById(R.id.share);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareLeaderboard();

            }
        });

        FrameLayout back = (FrameLayout) view.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openManageFragment();
            }
        });

        // Records this screen's name with the data manager: as the manage screen in "org" mode and
        // as the joinee screen in any other mode.
        if (getDataManager().getEventMode().equals("org")) {
            getDataManager().setManageScreen("OneStageLBoradCumulative");
        } else {
            getDataManager().setJoineeScreen("OneStageLBoradCumulative");
        }

        return view;

    }

    /**
     * Only READ_EXTERNAL_STORAGE is checked, but both storage permissions are requested under
     * request code 1, which onRequestPermissionsResult matches. When the permission is already
     * granted, the sheet is built at once, but only from a loaded, non-empty leaderboard. Before
     * the load ends, or with no teams, a tap does nothing.
     */
    public void shareLeaderboard() {

        String permissions[] = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};


        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(permissions, 1);
        } else if (leaderboard != null && leaderboard.length() != 0) {

            try {
                // plan_type is read from the event JSON. If it is missing, the JSONException is
                // logged and nothing is shared.
                new ExcelShareHelper(getActivity()).shareLeaderBoardSheet(leaderboard, "2", tournamentInfo.getString("plan_type"), tournamentName, shareText);


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shares only when exactly two results come back and both are granted. Any denial, or a
     * cancelled request that returns empty arrays, shows the toast instead. The sharing step
     * repeats shareLeaderboard's and also skips an empty board.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {


        if (requestCode == 1) {
            if (grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                if (leaderboard != null && leaderboard.length() != 0) {

                    try {
                        new ExcelShareHelper(getActivity()).shareLeaderBoardSheet(leaderboard, "2", tournamentInfo.getString("plan_type"), tournamentName, shareText);


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            } else
                Toast.makeText(getActivity(), "Please grant permission", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Back replaces whatever is in manage_container: MatchesFragment in "org" mode,
     * JoineeTabsFragment otherwise. This is the same mode test that onCreateView uses.
     */
    public void openManageFragment() {
        if (getDataManager().getEventMode().equals("org")) {
            getFragmentManager().beginTransaction().replace(R.id.manage_container, new MatchesFragment()).commit();
        } else {
            getFragmentManager().beginTransaction().replace(R.id.manage_container, new JoineeTabsFragment()).commit();
        }
    }

    /**
     * Shows the progress dialog, then hands the request manager a deferred observable. Both
     * callbacks hide the dialog again.
     */
    private void loadLeaderboard() {

        showProgressDialog();

        getRequestManager().subscribeJson(new RequestManager.JsonCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                try {
                    hideProgressDialog();

                    // The "result" key matches the one buildResultJson writes. If the key is
                    // missing, the JSONException is only logged, and the dialog is already hidden
                    // by then.
                    if (result.getJSONArray("result").length() != 0) {
                        leaderboard = result.getJSONArray("result");
                        leaderBoardView.setAdapter(new TeamAdapter(leaderboard));
                    } else {
                        // An empty array instead of null makes the share paths' length check fail,
                        // so sharing stays a no-op.
                        leaderboard = new JSONArray();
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
                // defer runs buildResultJson at each subscription rather than when the callback is
                // built. Any exception from the sort therefore reaches the observable as an error
                // instead of being thrown here.
                return Observable.defer(new Callable<ObservableSource<? extends JSONObject>>() {
                    @Override
                    public ObservableSource<? extends JSONObject> call() {
                        return Observable.just(buildResultJson());
                    }
                });
            }
        });
    }

    /**
     * Wraps the ranked teams under "result", the shape onSuccess reads. If put fails, an empty
     * object goes back, and onSuccess's lookup of "result" throws.
     */
    private JSONObject buildResultJson() {

        JSONObject result = new JSONObject();
        try {
            JSONArray sortedteams = sortTeams(teamList);
            result.put("result", sortedteams);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    // Orders the teams by their points over all four stages plus byes, highest first
    private JSONArray sortTeams(JSONArray teams) {

        JSONArray sortedteams = new JSONArray();

        int maxiNdex = 0, entryIndex = 0, maxValue = 0;
        int len = teams.length();

        // teamID maps each original position to its _id. A pick from the shrinking entries list
        // can then be traced back to the matching object in teams.
        List<String> teamID = new ArrayList<String>();

        // entries is a parsed copy that loses one team per pass; teams itself is never changed.
        JsonList entries = JsonParser.parse(teams.toString());

        for (int i = 0; i < len; i++) {
            teamID.add(entries.getDocument(i).get("_id").toString());
        }

        for (int i = 0; i < len; i++) {
            maxValue = 0;
            for (int l = 0; l < entries.size(); l++) {
                JsonDocument doc = entries.getDocument(l);

                // Each of the eight fields is read as text and parsed. Each must hold integer
                // text, or parseInt throws NumberFormatException, which the JSONException catch
                // below does not handle.
                int bye_sum = Integer.parseInt(doc.get("bye_points").toString()) + Integer.parseInt(doc.get("bye_points_two").toString()) + Integer.parseInt(doc.get("bye_points_three").toString()) + Integer.parseInt(doc.get("bye_points_four").toString());
                // Example: points 6, stage_two_points 4, stage_three_points 0 and
                // stage_four_points 0, with byes 1, 0, 0 and 1, give a total of 12.
                int allpoints_sum = Integer.parseInt(doc.get("points").toString()) + Integer.parseInt(doc.get("stage_two_points").toString()) + Integer.parseInt(doc.get("stage_three_points").toString()) + Integer.parseInt(doc.get("stage_four_points").toString()) + bye_sum;


                // Because of <=, a later entry with an equal total replaces the earlier one.
                // Totals 5, 8 and 8 for teams A, B and C come out as C, then B, then A.
                if (maxValue <= allpoints_sum) {
                    maxValue = allpoints_sum;
                    maxiNdex = teamID.indexOf(doc.get("_id").toString());
                    entryIndex = l;
                }
            }

            // entryIndex is reset to -1 after each pass. A later pass in which no remaining total
            // is at least zero therefore appends nothing.
            if (entryIndex != -1) {
                try {
                    sortedteams.put(teams.getJSONObject(maxiNdex));
                    entries.remove(entryIndex);
                    // Blanking the used id instead of removing it keeps teamID aligned with teams.
                    // It also makes indexOf find the next copy when two teams share an _id.
                    teamID.set(maxiNdex, "");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            entryIndex = -1;

        }

        return sortedteams;

    }

    class TeamAdapter extends RecyclerView.Adapter<TeamAdapter.TeamViewHolder> {

        JSONArray teams;
        /**
         * These totals are scratch values, overwritten on every bind; nothing carries over from
         * one row to the next.
         */
        int totalMatches = 0;
        double runRate = 0;
        int totalWon = 0, totalLost = 0, totalPoints = 0;

        TeamAdapter(JSONArray teams) {
            this.teams = teams;
        }

        @Override
        public TeamViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new TeamViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.cumulative_lboard, parent, false));
        }

        @Override
        public void onBindViewHolder(TeamViewHolder holder, int position) {
            try {

                // The round 50 by 50 icon shows the initials of the team name.
                com.amulyakhare.textdrawable.TextDrawable drawable = com.amulyakhare.textdrawable.TextDrawable.builder().beginConfig().width(50).height(50).endConfig().buildRound(FormatUtil.initials(teams.getJSONObject(position).get("team_name").toString()), getResources().getColor(R.color.secondary_text));
                holder.teamIcon.setImageDrawable(drawable);

                holder.teamNameText.setText(FormatUtil.capitalizeWords(teams.getJSONObject(position).getString("team_name")));

                // Every branch sets cupIcon's visibility, because recycled holders keep the last
                // row's state. A team_num equal to winnerofevent shows the cup, and one equal to
                // looserofevent shows the runner-up icon; both are compared as text.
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


                totalMatches = teams.getJSONObject(position).getInt("matches") + teams.getJSONObject(position).getInt("stage_two_matches") + teams.getJSONObject(position).getInt("stage_three_matches") + teams.getJSONObject(position).getInt("stage_four_matches");
                // The shown points are the four stage points only. The bye points that sortTeams
                // adds for ranking are left out here.
                totalPoints = teams.getJSONObject(position).getInt("points") + teams.getJSONObject(position).getInt("stage_two_points") + teams.getJSONObject(position).getInt("stage_three_points") + teams.getJSONObject(position).getInt("stage_four_points");
                totalWon = teams.getJSONObject(position).getInt("won") + teams.getJSONObject(position).getInt("stage_two_won") + teams.getJSONObject(position).getInt("stage_three_won") + teams.getJSONObject(position).getInt("stage_four_won");
                totalLost = teams.getJSONObject(position).getInt("lost") + teams.getJSONObject(position).getInt("stage_two_lost") + teams.getJSONObject(position).getInt("stage_three_lost") + teams.getJSONObject(position).getInt("stage_four_lost");
                // getDouble keeps the fraction of each stage run rate before the sum: 1.7 and 2.4
                // give 4.1.
                runRate = Double.parseDouble(String.valueOf(teams.getJSONObject(position).getDouble("runrate") + teams.getJSONObject(position).getDouble("stage_two_runrate") + teams.getJSONObject(position).getDouble("stage_three_runrate") + teams.getJSONObject(position).getDouble("stage_four_runrate")));


                // "##.00" prints exactly two decimals and drops a leading zero, so 4.1 shows as
                // 4.10 and 0.5 as .50.
                holder.frameWonText.setText(new java.text.DecimalFormat("##.00").format(runRate));
                holder.matchesText.setText(String.valueOf(totalMatches));
                holder.wonText.setText(String.valueOf(totalWon));
                holder.lostText.setText(String.valueOf(totalLost));
                holder.pointsText.setText(String.valueOf(totalPoints));

                // Cumulative rows have no group, so the label is hidden on every bind.
                holder.groupNameText.setVisibility(View.GONE);


            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        @Override
        public int getItemCount() {
            return teams.length();
        }

        class TeamViewHolder extends RecyclerView.ViewHolder {

            CircleImageView teamIcon;

            TextView teamNameText, frameWonText, matchesText, groupNameText, wonText, lostText, pointsText;

            ImageView cupIcon;

            TeamViewHolder(View view) {
                super(view);

                teamIcon = (CircleImageView) view.findViewById(R.id.icon);
                cupIcon = (ImageView) view.findViewById(R.id.cup);
                teamNameText = (TextView) view.findViewById(R.id.team_name);
                frameWonText = (TextView) view.findViewById(R.id.frames_won);
                matchesText = (TextView) view.findViewById(R.id.matches_played);

                groupNameText = (TextView) view.findViewById(R.id.group_name);

                wonText = (TextView) view.findViewById(R.id.won);
                lostText = (TextView) view.findViewById(R.id.lost);
                pointsText = (TextView) view.findViewById(R.id.points);
            }
        }
    }

}
