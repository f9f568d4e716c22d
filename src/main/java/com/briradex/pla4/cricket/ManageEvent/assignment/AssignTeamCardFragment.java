/*
 * Shows an assignment summary for the current event: how many teams are fully or partly filled,
 * and how many players are assigned or left over. onCreateView parses the event, settings, players
 * and teams from the data manager and derives the per-team size. loadSummary then runs
 * computeSummary through RequestManager and shows the results in onSuccess. The counts pass from
 * computeSummary to showSummary through instance fields, so showSummary must run after
 * computeSummary. The assign button opens AssignPlayersFragment only when the settings give a
 * non-zero participant count.
 */
package com.briradex.pla4.cricket.ManageEvent.assignment;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briradex.pla4.cricket.ManageEvent.info.InviteOptionsFragment;
import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.SpecialUtil.BaseFragment;
import com.briradex.pla4.cricket.SpecialUtil.RequestManager;
import com.briradex.pla4.cricket.data.model.EventData;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AssignTeamCardFragment extends BaseFragment {

    JSONArray teams;
    /**
     * computeSummary fills these counters and showSummary reads them; they start at zero in each
     * new fragment.
     */
    int teamCount, participantCount, teamSize, fullyAssignedTeams = 0, unassignedTeams = 0;
    int assignedPlayerCount = 0, totalPlayers = 0, playersUnassigned;
    JSONObject eventStatus,eventSettings;
    /**
     * allPlayers and playerList are separate parses of the same players string.
     */
    JSONArray allPlayers;
    JSONArray playerList;
    View rootView;

    @Override
    public View onCreateView(LayoutInflater inf,
                             ViewGroup container,
                             Bundle savedInstanceState) {


        rootView = inf.inflate(R.layout.fragment_assign_teamscard, container, false);
        setElevation((RelativeLayout) rootView.findViewById(R.id.topbar));

        EventData eventData = getDataManager().getMatch();

        try {
            eventStatus = new JSONObject(eventData.getEventJson());
            playerList =new JSONArray(eventData.getPlayers());
            eventSettings = new JSONObject(eventData.getPlan());
            teams = new JSONArray(eventData.getTeams());
            allPlayers = new JSONArray(eventData.getPlayers());
            // participants comes from the plan settings and decides whether the assign button
            // opens the assignment screen.
            participantCount = Integer.parseInt(eventSettings.get("participants").toString());
            String subsPerTeam = eventSettings.get("substitutes_per_team").toString();
            // Team size includes substitutes, e.g. 11 + 2 = 13; an empty substitutes_per_team
            // counts as 0.
            teamSize = Integer.parseInt(eventSettings.get("players_per_team").toString()) + (subsPerTeam.equals("") ? 0 : Integer.parseInt(subsPerTeam));
        }catch (JSONException e){
            e.printStackTrace();
            showGenericError();
            // Keeps teams non-null so that teams.length() below still works when parsing fails.
            if (teams == null) {
                teams = new JSONArray();
            }
        }

        Button assign = (Button)rootView.findViewById(R.id.assign);
        assign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With zero participants planned, a toast asks for planning instead of opening the
                // assignment screen.
                if(participantCount != 0){

                    getFragmentManager().beginTransaction().replace(R.id.manage_container, new AssignPlayersFragment()).commit();

                }else{
                    showToast("Please plan the event first");
                }

            }
        });




        // Set before loadSummary because computeSummary and showSummary both read teamCount.
        teamCount = teams.length();
        loadSummary();

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            rootView.findViewById(R.id.topbar).setElevation(3);
        }

        final FrameLayout back = (FrameLayout) rootView.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        // Records this screen under the key assignteamcard in the data manager.
        getDataManager().setManageScreen("assignteamcard");

        return rootView;
    }

    private void loadSummary() {
        showProgressDialog();
        getRequestManager().subscribeJson(new RequestManager.JsonCallback() {
            @Override
            public Observable<JSONObject> getObservable() {
                return Observable.defer(new Callable<ObservableSource<? extends JSONObject>>() {
                    @Override
                    public ObservableSource<? extends JSONObject> call() {
                        return Observable.just(computeSummary());
                    }
                });
            }
            @Override
            public void onSuccess(JSONObject data) {
                showSummary();
                hideProgressDialog();
            }

            @Override
            public void onError(String error) {
                showGenericError();
                hideProgressDialog();
            }
        });
    }

    /**
     * Classifies each team by its player_list length: a length equal to teamSize counts as full; 1
     * to teamSize - 1 counts as not assigned, with its players added; 0 counts as not assigned.
     * For example, size 13 with lists of 13, 5 and 0 gives 1 full team, 2 not assigned and 18
     * assigned players; with 30 players, 12 are unassigned. A list longer than teamSize falls into
     * neither group.
     */
    private JSONObject computeSummary() {
        try {
            // Local copy of the field, read once before the loop.
            int teamSize;
            if (teamCount != 0) {

                teamSize = AssignTeamCardFragment.this.teamSize;
                for (int i = 0; i < teamCount; i++) {
                    int playerCount = teams.getJSONObject(i).getJSONArray("player_list").length();
                    if (playerCount == teamSize) {
                        fullyAssignedTeams++;
                        assignedPlayerCount += playerCount;
                    } else if (playerCount < teamSize && playerCount > 0) {
                        unassignedTeams++;
                        assignedPlayerCount += playerCount;
                    } else if (playerCount == 0)
                        unassignedTeams++;
                }
                totalPlayers = allPlayers.length();
                playersUnassigned = totalPlayers - assignedPlayerCount;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The emitted object is empty; the results stay in the fields.
        return new JSONObject();
    }


    private void showSummary() {
        TextView participatingTeams = (TextView) rootView.findViewById(R.id.participating_teams);
        TextView teamsFullyAssigned = (TextView) rootView.findViewById(R.id.teams_fully_assigned);
        TextView totalTeams = (TextView) rootView.findViewById(R.id.total_teams);
        TextView teamsNotAssigned = (TextView) rootView.findViewById(R.id.teams_not_assigned);
        TextView totalPlayersConfirmed = (TextView) rootView.findViewById(R.id.total_players_confirmed);
        TextView totalPlayersConfirmed1 = (TextView) rootView.findViewById(R.id.total_players_confirmed1);
        TextView playersAssigned = (TextView) rootView.findViewById(R.id.players_assigned);
        TextView playersNotAssigned = (TextView) rootView.findViewById(R.id.players_not_assigned);

        // With no teams, computeSummary set nothing, so totalPlayers is still 0 and the
        // not-assigned team count falls back to the planned participants.
        if (teamCount != 0) {
            participatingTeams.setText(String.valueOf(teamCount));
            totalTeams.setText(String.valueOf(teamCount));
            teamsFullyAssigned.setText(String.valueOf(fullyAssignedTeams));
            teamsNotAssigned.setText(String.valueOf(unassignedTeams));
            totalPlayersConfirmed.setText(String.valueOf(totalPlayers));
            totalPlayersConfirmed1.setText(String.valueOf(totalPlayers));
            playersAssigned.setText(String.valueOf(assignedPlayerCount));
            playersNotAssigned.setText(String.valueOf(playersUnassigned));

        } else {
            participatingTeams.setText(String.valueOf(teamCount));
            teamsFullyAssigned.setText(String.valueOf(0));
            teamsNotAssigned.setText(String.valueOf(participantCount));
            totalPlayersConfirmed.setText(String.valueOf(totalPlayers));
            totalPlayersConfirmed1.setText(String.valueOf(totalPlayers));
            playersAssigned.setText(String.valueOf(0));
            playersNotAssigned.setText(String.valueOf(0));
        }
    }


    public void goBack() {

        // Back returns to the invite options screen.
        getFragmentManager().beginTransaction().replace(R.id.manage_container, new InviteOptionsFragment()).commit();

    }
}
