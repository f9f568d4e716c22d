/*
 * Shows a ranked leaderboard of the current event's teams and can share it as a spreadsheet.
 * onCreateView parses the event JSON and team list from the data manager. loadLeaderBoard then
 * gives the request manager an observable that builds the result locally by sorting teamResults on
 * stage-specific points. On success the sorted array is kept in rankedTeams and shown through
 * LeaderBoardAdapter, or an empty-state view appears. Sharing reads rankedTeams, so it does
 * nothing until a non-empty leaderboard has loaded, and it may first go through a
 * storage-permission request.
 */
package com.briradex.pla4.cricket.ManageEvent.leaderboard;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.ManageEvent.info.MatchesFragment;
import com.briradex.pla4.cricket.ManageEvent.additionalmatches.JoineeTabsFragment;
import com.briradex.pla4.cricket.SpecialUtil.BaseFragment;
import com.briradex.pla4.cricket.SpecialUtil.ExcelShareHelper;
import com.briradex.pla4.cricket.SpecialUtil.FormatUtil;
import com.briradex.pla4.cricket.SpecialUtil.RequestManager;
import com.briradex.pla4.cricket.Views.CircleImageView;
import com.briradex.pla4.cricket.data.model.EventData;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import scionoftech.json.JsonDocument;
import scionoftech.json.JsonList;
import scionoftech.json.JsonParser;

public class OneStageLeaderBoardFragment extends BaseFragment {
    private RecyclerView rankList;
    String tournamentName;
    String shareMessage;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * Starts empty so that, if parsing fails, the sort sees zero teams.
     */
    JSONArray teamResults = new JSONArray();
    /**
     * Null until loadLeaderBoard succeeds; both share paths check it before use.
     */
    JSONArray rankedTeams;
    JSONObject tournament;
    JSONObject eventInfo;
    LinearLayout noPlayersView;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view= inflater.inflate(R.layout.fragment_one_stage_lborad, container, false);
        setElevation(view.findViewById(R.id.topbar));
        noPlayersView=view.findViewById(R.id.no_playmtes);
        EventData data = getDataManager().getMatch();
        try
        {
            // eventInfo and tournament are parsed from the same event JSON, and tournament is the
            // one read later for name, link, plan_type and completion fields. If the event JSON
            // fails to parse, both stay null and teamResults keeps its empty value.
            eventInfo=new JSONObject(data.getEventJson());
            tournament=new JSONObject(data.getEventJson());
            teamResults=new JSONArray(data.getTeams());
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        rankList=(RecyclerView)view.findViewById(R.id.leader_board_main);
        layoutManager=new LinearLayoutManager(getActivity());
        rankList.setLayoutManager(layoutManager);
        // Runs after the layout manager is attached, because the success callback sets the adapter
        // on rankList.
        loadLeaderBoard();

        try
        {
            // If name or link is missing, the exception skips both assignments and leaves
            // shareMessage and tournamentName null.
            shareMessage = "Check Leader board of " + tournament.get("name").toString() + " Tournament in Pla4 Snooker " + tournament.get("link").toString();
            tournamentName=tournament.get("name").toString();
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        ((FrameLayout)view.findViewById(R.id.share)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareResults();
            }
        });

        ((FrameLayout)view.findViewById(R.id.back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openManageScreen();
            }
        });
        if (getDataManager().getEventMode().equals("org")) {
            getDataManager().setManageScreen("leaderbord");
        } else {
            getDataManager().setJoineeScreen("jleaderbord");
        }
        return view;
    }

    public void shareResults() {

        // Only the read permission is tested, but read and write are both requested. Request code
        // 1 ties the answer to onRequestPermissionsResult. The share runs only in the else branch,
        // so on first use it waits for that callback.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, }, 1);
        } else {

            if (rankedTeams != null && rankedTeams.length() != 0) {
                try {
                    ExcelShareHelper shareHelper = new ExcelShareHelper(getActivity());
                    shareHelper.shareLeaderBoardSheet(rankedTeams, "2", tournament.getString("plan_type"), tournamentName, shareMessage);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1:
                // Shares only when exactly two results return and both are granted, matching the
                // two permissions asked for; otherwise a toast asks the user to grant them.
                if (grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    if (rankedTeams != null && rankedTeams.length() != 0) {
                        try {
                            ExcelShareHelper shareHelper = new ExcelShareHelper(getActivity());
                            shareHelper.shareLeaderBoardSheet(rankedTeams, "2", tournament.getString("plan_type"), tournamentName, shareMessage);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    Toast.makeText(getActivity(), "Please grant permission", Toast.LENGTH_LONG).show();
                }
            default:
                break;
        }
    }

    public void openManageScreen(){
        if (getDataManager().getEventMode().equals("org")) {
            getFragmentManager().beginTransaction().replace(R.id.manage_container, new MatchesFragment()).commit();
        } else {
            getFragmentManager().beginTransaction().replace(R.id.manage_container, new JoineeTabsFragment()).commit();
        }
    }
    private void loadLeaderBoard(){
        // The dialog is hidden on both the success path and the error path.
        showProgressDialog();
        getRequestManager().subscribeJson(new RequestManager.JsonCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    hideProgressDialog();
                    // An empty result leaves rankList without an adapter and shows noPlayersView.
                    // rankedTeams becomes an empty array, so sharing stays a no-op.
                    if (response.getJSONArray("result").length() != 0) {
                        rankedTeams = response.getJSONArray("result");
                        rankList.setAdapter(new LeaderBoardAdapter(rankedTeams));
                    } else {
                        rankedTeams = new JSONArray();
                        noPlayersView.setVisibility(View.VISIBLE);
                    }

                } catch (JSONException e) {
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
                // defer postpones buildResultJson until subscription, so the sort uses teamResults
                // as it is then, not as it was when getObservable was called.
                return Observable.defer(new Callable<ObservableSource<? extends JSONObject>>() {
                    @Override
                    public ObservableSource<? extends JSONObject> call() {
                        return Observable.just(buildResultJson());
                    }
                });
            }
        });
    }
    private JSONObject buildResultJson()
    {
        JSONObject response = new JSONObject();
        try {
            // If this put fails, the response lacks "result", so the getJSONArray call in
            // onSuccess throws and is caught after the dialog was already hidden.
            response.put("result",sortTeamsByPoints(teamResults));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return response;
    }
    /**
     * Renders one row per object in the given array, in array order, so the ranking comes entirely
     * from the array passed in.
     */
    class LeaderBoardAdapter extends RecyclerView.Adapter{
        JSONArray teams;
        LeaderBoardAdapter(JSONArray teams)
        {
            this.teams=teams;
        }
        @Override
        public TeamViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            return  new TeamViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.l_board,parent,false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindTeamRow((TeamViewHolder)holder,position);
        }
        public void bindTeamRow(TeamViewHolder holder,int position)
        {
            try {
                // Builds a 50 by 50 round badge of the team name's initials in the secondary text
                // colour to use as the team icon.
                com.amulyakhare.textdrawable.TextDrawable dr=com.amulyakhare.textdrawable.TextDrawable.builder().beginConfig().width(50).height(50).endConfig().buildRound(FormatUtil.initials(teams.getJSONObject(position).get("team_name").toString()), ContextCompat.getColor(getActivity(), R.color.secondary_text));
                holder.teamIcon.setImageDrawable(dr);
                holder.teamName.setText(FormatUtil.capitalizeWords(teams.getJSONObject(position).getString("team_name")));
                // The cup is set on every branch because recycled rows would otherwise keep a
                // previous team's icon. Only completed events show it: a match between
                // winnerofevent and the row's team_num gives the winner cup, and a match with
                // looserofevent gives the runner icon. Both comparisons are done on string forms.
                if(tournament.getString("completed_status").equals("COMPLETED"))
                {
                    if(tournament.get("winnerofevent").toString().equals(teams.getJSONObject(position).get("team_num").toString()))
                    {
                        holder.winnerCup.setVisibility(View.VISIBLE);
                        holder.winnerCup.setImageResource(R.drawable.pla4_icon_winner_cup);
                    }
                    else if(tournament.get("looserofevent").toString().equals(teams.getJSONObject(position).get("team_num").toString()))
                    {
                        holder.winnerCup.setVisibility(View.VISIBLE);
                        holder.winnerCup.setImageResource(R.drawable.pla4_icon_tournment_runner);
                    }
                    else
                    {
                        holder.winnerCup.setVisibility(View.GONE);
                    }
                }
                else
                {
                    holder.winnerCup.setVisibility(View.GONE);
                }
                holder.matchesPlayed.setText(teams.getJSONObject(position).get("matches").toString());
                holder.won.setText(teams.getJSONObject(position).get("won").toString());
                holder.lost.setText(teams.getJSONObject(position).get("lost").toString());
                holder.points.setText(teams.getJSONObject(position).get("points").toString());
                // group_num "0" hides the label; any other value shows "(Group N)", with a
                // non-breaking space keeping the word and number together.
                if(teams.getJSONObject(position).get("group_num").toString().equals("0"))
                {
                    holder.groupName.setVisibility(View.GONE);
                }
                else
                {
                    holder.groupName.setVisibility(View.VISIBLE);
                    holder.groupName.setText(Html.fromHtml("<html>(Group&nbsp;"+teams.getJSONObject(position).get("group_num").toString()+")</html>"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        @Override
        public int getItemCount() {
            return teams.length();
        }
        /**
         * Looks up the row's views once per inflated row, so binding does no lookups.
         */
        class TeamViewHolder extends RecyclerView.ViewHolder{
            CircleImageView teamIcon;
            TextView teamName;
            TextView matchesPlayed;
            TextView won;
            TextView lost;
            TextView points;
            TextView groupName;
            ImageView winnerCup;
            TeamViewHolder(View itemView) {
                super(itemView);
                teamIcon=(CircleImageView)itemView.findViewById(R.id.icon);
                winnerCup=(ImageView)itemView.findViewById(R.id.cup);
                teamName=(TextView)itemView.findViewById(R.id.team_name);
                matchesPlayed=(TextView)itemView.findViewById(R.id.matches_played);
                groupName=(TextView)itemView.findViewById(R.id.group_name);
                won=(TextView)itemView.findViewById(R.id.won);
                lost=(TextView)itemView.findViewById(R.id.lost);
                points=(TextView)itemView.findViewById(R.id.points);
            }
        }
    }

    // Repeatedly takes the remaining team with the most stage points plus bye points, highest first
    private JSONArray sortTeamsByPoints(JSONArray teamsArray)
    {
        JSONArray sortedTeams=new JSONArray();
        String points="";
        String byePoints="";
        int teamsCount=teamsArray.length();
        JsonDocument teamDoc;
        List<String> playedTeams=new ArrayList<>();
        try
        {
            // Picks which point and bye fields to rank by from plan_type. Any plan other than the
            // three stage plans uses "points" and "bye_points". If plan_type is missing, the
            // exception leaves both keys as empty strings.
            if(tournament.getString("plan_type").equals("two_stage"))
            {
                points="stage_two_points";
                byePoints="bye_points_two";
            }
            else if(tournament.getString("plan_type").equals("three_stage"))
            {
                points="stage_three_points";
                byePoints="bye_points_three";
            }
            else if(tournament.getString("plan_type").equals("four_stage"))
            {
                points="stage_four_points";
                byePoints="bye_points_four";
            }
            else
            {
                points="points";
                byePoints="bye_points";
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        // teams is a working copy that shrinks as teams are placed, while teamsArray keeps the
        // original order. playedTeams holds each team's _id at its original index, so indexOf maps
        // a pick in the shrinking list back to its position x in teamsArray.
        JsonList teams=JsonParser.parse(teamsArray.toString());
        for(int i=0;i<teamsCount;i++)
        {
            teamDoc=teams.getDocument(i);
            playedTeams.add(teamDoc.get("_id").toString());
        }
        int highestpoints=0;
        int placed=0;
        int x=0;
        int index=0;
        // Each pass places at most one team, and placed grows every pass, so the loop runs exactly
        // teamsCount passes.
        while (placed<teamsCount)
        {

            for(int i=0;i<teams.size();i++)
            {
                teamDoc=teams.getDocument(i);
                // The threshold restarts at 0 and the test is <=, so ties go to the team scanned
                // last. Example: with A 4+0, B 6+1 and C 7+0 remaining, A sets 4, B sets 7, and C
                // ties at 7 and wins, so C is placed before B. Both fields must parse as int.
                if(highestpoints<=Integer.parseInt(teamDoc.get(points).toString())+Integer.parseInt(teamDoc.get(byePoints).toString()))
                {
                    highestpoints=Integer.parseInt(teamDoc.get(points).toString())+Integer.parseInt(teamDoc.get(byePoints).toString());
                    index =i;
                    x=playedTeams.indexOf(teamDoc.get("_id").toString());

                }
            }
            // After each pass index is reset to -1, so a later pass in which every remaining total
            // is below 0 places nothing.
            if(index != -1)
            {
                try {
                    sortedTeams.put(teamsArray.getJSONObject(x));
                    teams.remove(index);
                    // The id is blanked rather than removed, so playedTeams stays aligned with
                    // teamsArray, and a later team sharing the same _id resolves to its own
                    // unplaced entry.
                    playedTeams.set(x,"");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            placed++;
            index=-1;
            highestpoints=0;
        }
        return sortedTeams;
    }
}
