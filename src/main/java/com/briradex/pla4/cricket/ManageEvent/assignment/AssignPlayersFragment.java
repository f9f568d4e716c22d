/*
 * Lets an organiser see the event's teams in a grid and fill them with randomly shuffled players.
 * onCreateView parses the stored event, settings, players and teams from the data manager.
 * loadTeams then orders the teams by team_num and binds them to TeamsAdapter. Unless
 * completed_status is STARTED, the auto-assign button runs shufflePlayersIntoTeams, which writes
 * the assignment into the shared teams and players arrays. autoAssign then posts those arrays to
 * seedteamsplayers, stores the server's teams and players in the data manager and reloads the
 * grid. Tapping a team opens TeamDetailFragment for that team.
 */
package com.briradex.pla4.cricket.ManageEvent.assignment;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.SpecialUtil.BaseFragment;
import com.briradex.pla4.cricket.SpecialUtil.FormatUtil;
import com.briradex.pla4.cricket.SpecialUtil.RequestManager;
import com.briradex.pla4.cricket.data.model.EventData;
import com.briradex.pla4.cricket.network.ApiClient;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AssignPlayersFragment extends BaseFragment {

    GridView teamsGrid;

    /**
     * teams holds team objects with team_num, team_name and player_list; players holds player
     * objects keyed by _id, which the shuffle tags with their team. onCreateView replaces both
     * before they are used.
     */
    JSONArray teams,players = new JSONArray();
    String teamLabel;
    /**
     * eventSettings supplies total_players, players_per_team and substitutes_per_team; eventStatus
     * supplies completed_status.
     */
    JSONObject eventSettings,eventStatus;
    JSONArray playerData = new JSONArray();
    /**
     * Working list of player ids for one shuffle, rebuilt at the start of every
     * shufflePlayersIntoTeams call.
     */
    List playerIds = new ArrayList();

    @Override
    public View onCreateView(LayoutInflater inf,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inf.inflate(R.layout.fragment_assign_players_to_teams, container, false);
        setElevation((RelativeLayout) v.findViewById(R.id.topbar));

        teamsGrid = (GridView) v.findViewById(R.id.teams);
        final TextView autoAssignButton = (TextView) v.findViewById(R.id.auto_assign);
        final TextView manualAssignButton = (TextView) v.findViewById(R.id.manual_assign);

        manualAssignButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                try {
                    // Once the event has STARTED, this handler does nothing but show the toast.
                    if (eventStatus.getString("completed_status").equals("STARTED")) {
                        Toast.makeText(getHostActivity(), "You can't edit as Event has Already Started!", Toast.LENGTH_LONG).show();
                    } else {
                        autoAssignButton.setBackgroundResource(R.drawable.manage_button);
                        // Only the green highlight moves to this button; this handler assigns no
                        // players.
                        manualAssignButton.setBackgroundResource(R.drawable.green_button);

                        // getColor(int, Theme) exists only from API 23 (M), so older versions use
                        // the single-argument form.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            autoAssignButton.setTextColor(getResources().getColor(R.color.card_background, null));
                            manualAssignButton.setTextColor(getResources().getColor(R.color.card_background, null));
                        } else {
                            autoAssignButton.setTextColor(getResources().getColor(R.color.card_background));
                            manualAssignButton.setTextColor(getResources().getColor(R.color.card_background));
                        }

                    }
                }
                catch(JSONException e){e.printStackTrace();}
            }
        });

        autoAssignButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                try {
                    if (eventStatus.getString("completed_status").equals("STARTED")) {
                        Toast.makeText(getHostActivity(), "You can't edit as Event has Already Started!", Toast.LENGTH_LONG).show();
                    } else {
                    manualAssignButton.setBackgroundResource(R.drawable.manage_button);
                    autoAssignButton.setBackgroundResource(R.drawable.green_button);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        autoAssignButton.setTextColor(getResources().getColor(R.color.card_background, null));
                        manualAssignButton.setTextColor(getResources().getColor(R.color.card_background, null));
                    } else {
                        autoAssignButton.setTextColor(getResources().getColor(R.color.card_background));
                        manualAssignButton.setTextColor(getResources().getColor(R.color.card_background));
                    }

                    // Reached only after the STARTED check passes, so a started event is never
                    // reshuffled from here.
                    autoAssign();}
                }catch (JSONException e){e.printStackTrace();}

            }
        });



        EventData eventData = getDataManager().getMatch();

        // The parses below run in order, so if one throws, every later field keeps these empty
        // defaults and loadTeams still gets an array.
        teams = new JSONArray();
        players = new JSONArray();
        eventStatus = new JSONObject();
        try {
            eventSettings = new JSONObject(eventData.getPlan());
            eventStatus = new JSONObject(eventData.getEventJson());
            players = new JSONArray(eventData.getPlayers());
            teams = new JSONArray(eventData.getTeams());
            // A second, separate parse of the same players string, so the shuffle's changes to
            // players do not show up in playerData.
            playerData =new JSONArray(eventData.getPlayers());


            teamLabel = "Team";
        }
        catch(JSONException e) { e.printStackTrace();}
        // loadTeams' success and error callbacks both hide this dialog.
        showProgressDialog();
        loadTeams(teams);

        final FrameLayout back = (FrameLayout) v.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        // Records this screen under the key assignptot in the data manager.
        getDataManager().setManageScreen("assignptot");

        return v;
    }

    /**
     * onSuccess ignores the emitted object and sends the mutated teams and players fields instead.
     * The progress dialog stays open through seedTeamsAndPlayers until the later loadTeams hides
     * it, or an error path here or there closes it.
     */
    private void autoAssign(){
        showProgressDialog();
        getRequestManager().subscribeJson(new RequestManager.JsonCallback() {
            @Override
            public Observable<JSONObject> getObservable() {
                return Observable.defer(new Callable<ObservableSource<? extends JSONObject>>() {
                    @Override
                    public ObservableSource<? extends JSONObject> call() {
                        // Deferred so the shuffle runs when the observable is subscribed, not when
                        // it is built.
                        return Observable.just(shufflePlayersIntoTeams());
                    }
                });
            }
            @Override
            public void onSuccess(JSONObject data) {
                try {
                    // Same threshold as in shufflePlayersIntoTeams: below total_players nothing
                    // was assigned, so nothing is sent, and the in-memory player lists are left
                    // as they were.
                    if(players.length() < Integer.parseInt(eventSettings.get("total_players").toString())) {
                        showToast("There are no enough players");
                        hideProgressDialog();
                    }
                    else
                    {
                        // The same players array goes under both players and new_players; the what
                        // key names the server action.
                        JSONObject requestData = new JSONObject();
                        requestData.put("teams", teams);
                        requestData.put("players", players);
                        requestData.put("new_players", players);
                        requestData.put("what", "assign_players");
                        seedTeamsAndPlayers(requestData, teamsGrid);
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
        });
    }

    // Fills the teams in place with randomly shuffled players; the returned result array stays empty.
    private JSONObject shufflePlayersIntoTeams() {
        JSONArray teamsShuffled = new JSONArray();

        try {
            playerIds = new ArrayList();

            final int teamCount = teams.length();
            // Computed once so that the clearing loop and the assignment block below apply the
            // same threshold.
            final boolean enoughPlayers = players.length() >= Integer.parseInt(eventSettings.get("total_players").toString());
            for (int i = 0; enoughPlayers && i < teamCount; i++) {
                // Clearing every list first makes a repeated auto-assign replace the previous
                // assignment instead of appending to it. This is skipped when the player count
                // check below fails.
                teams.getJSONObject(i).put("player_list",new JSONArray());
            }
            // Team size counts substitutes, e.g. 11 players_per_team + 2 substitutes_per_team =
            // 13. An empty substitutes_per_team counts as 0.
            String subsPerTeam = eventSettings.get("substitutes_per_team").toString();
            final int totalPlayersPerTeam =
                    Integer.parseInt(eventSettings.get("players_per_team").toString()) + (subsPerTeam.equals("") ? 0 : Integer.parseInt(subsPerTeam));

            if(players.length() >= Integer.parseInt(eventSettings.get("total_players").toString())) {
                int playerCount = players.length();
                for (int i = 0; i < playerCount; i++) {
                    // The ids are copied out so the shuffle reorders them without changing the
                    // order of the players array.
                    playerIds.add(players.getJSONObject(i).getString("_id"));
                }

                Collections.shuffle(playerIds, new Random());
                // Each team takes the first totalPlayersPerTeam ids still left in the shuffled list.
                for (int j = 0; j * totalPlayersPerTeam <= (teamCount - 1) * totalPlayersPerTeam; j++) {
                    // With a positive team size, the outer condition reduces to j <= teamCount -
                    // 1, giving one pass per team. Indices run downward so that removing index i
                    // never shifts an index still to be read in this pass. For example, with 13
                    // per team, ids 12..0 go to team 0 and are removed, which leaves the next 13
                    // at the front for team 1.
                    for (int i = totalPlayersPerTeam - 1; i >= 0; i--) {
                        for (int k = 0; k < playerCount; k++) {
                            // A linear search maps the shuffled id back to its player object; the
                            // break stops at the first player with that id.
                            if (players.getJSONObject(k).getString("_id").equals(playerIds.get(i))) {
                                // team_pos is the team's index in teams, while team_num and
                                // team_name are copied from the team object.
                                players.getJSONObject(k).put("team_pos", j);
                                players.getJSONObject(k).put("team_num", teams.getJSONObject(j).getString("team_num"));
                                players.getJSONObject(k).put("team_name", teams.getJSONObject(j).getString("team_name"));
                                // The player object itself is put into player_list, so the teams
                                // and players arrays hold the same object.
                                teams.getJSONObject(j).getJSONArray("player_list").put(players.getJSONObject(k));
                                playerIds.remove(i);
                                break;
                            }
                        }

                    }
                }
            }
        }
        catch (JSONException e) {e.printStackTrace();}

        // Only the empty result array is emitted; callers read teams and players directly.
        JSONObject response = new JSONObject();
        try {response.put("result", teamsShuffled);} catch (JSONException e) {e.printStackTrace();}
        return response;
    }

    /**
     * The teams parameter shadows the field, so orderTeams reads the array passed in while
     * onSuccess writes the field.
     */
    private void loadTeams(final JSONArray teams) {

        getRequestManager().subscribeJson(new RequestManager.JsonCallback() {
            @Override
            public Observable<JSONObject> getObservable() {
                return Observable.defer(new Callable<ObservableSource<? extends JSONObject>>() {
                    @Override
                    public ObservableSource<? extends JSONObject> call() {
                        return Observable.just(orderTeams(teams));
                    }
                });
            }
            @Override
            public void onSuccess(JSONObject data) {
                try {
                    // The ordered array replaces the field, so the adapter and any later shuffle
                    // use that order.
                    AssignPlayersFragment.this.teams = data.getJSONArray("result");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                teamsGrid.setAdapter(new TeamsAdapter(getHostActivity(), AssignPlayersFragment.this.teams));
                hideProgressDialog();
            }

            @Override
            public void onError(String error) {
                showGenericError();
                hideProgressDialog();
            }
        });
    }

    // Orders the teams by team_num, counting up from 1.
    private JSONObject orderTeams(JSONArray teams) {
        JSONArray teamsOrdered = new JSONArray();

        try {
            final int teamCount = teams.length();

            int k = 1;

            // Each outer pass rescans every team and appends each match for the next expected
            // number in scan order. For example, team_num values 3, 1, 2 give 1 then 2 in pass one
            // and 3 in pass two, for a result of 1, 2, 3.
            for (int j = 0; j < teamCount; j++) {
                for (int i = 0; i < teamCount; i++) {
                    if (teams.getJSONObject(i).getInt("team_num") == k){
                        teamsOrdered.put(teams.getJSONObject(i));
                        k++;
                    }
                }
            }
        }
        catch (JSONException e) {e.printStackTrace();}

        JSONObject result = new JSONObject();
        try {result.put("result", teamsOrdered);} catch (JSONException e) {e.printStackTrace();}
        return result;
    }


    public void goBack() {
        // Back returns to the assignment summary card.
        getFragmentManager().beginTransaction().replace(R.id.manage_container, new AssignTeamCardFragment()).commit();
    }

    /**
     * Checks connectivity before posting; without a connection it shows an error and closes the
     * progress dialog that autoAssign opened.
     */
    public void seedTeamsAndPlayers(JSONObject jsonObject, final GridView teamsGrid){
        if (isConnected()) {
            getConnectionTracker().post("seedteamsplayers", jsonObject, new ApiClient.ApiCallback() {

                @Override
                public void onSuccess(JSONObject j) {
                    try {
                        // The server's teams and its data.players.players list replace the stored
                        // copies, so screens reading the data manager see the new assignment.
                        getDataManager().setMatchTeams(j.getJSONObject("data").getJSONArray("teams").toString());
                        getDataManager().savePlayers(j.getJSONObject("data").getJSONObject("players").getJSONArray("players").toString());

                        teams = j.getJSONObject("data").getJSONArray("teams");
                        // Rebuilds the grid from the server's teams; loadTeams then hides the
                        // progress dialog.
                        loadTeams(teams);
                    }
                    catch (JSONException e){
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(String str) {
                    // After a failed post the shuffled assignment exists only in this fragment's
                    // arrays and is not stored in the data manager.
                    showRecheckInternetError();
                    hideProgressDialog();
                }
            });
        }
        else{
            showNoInternetError();
            hideProgressDialog();
        }
    }

    /**
     * Binds one grid cell per team, showing its name, an initials badge and its player count.
     */
    public class TeamsAdapter extends BaseAdapter {
        JSONArray teams;
        LayoutInflater inflater;

        /**
         * Badge backgrounds, chosen by position modulo 3.
         */
        int circleDrawables[] = { R.drawable.green_circle, R.drawable.yellow_circle, R.drawable.purplr_circle};
        int colorIndex;

        public TeamsAdapter(Context context, JSONArray teams) {
            super();
            this.teams = teams;
            inflater = LayoutInflater.from(context);
        }


        @Override
        public int getCount() {
            return teams.length();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        public class ViewHolder {
            TextView teamName,icon,playerCount;
        }


        @Override
        public View getView(final int position, View v, final ViewGroup parent){

            ViewHolder holder = null;

            // A recycled view carries its ViewHolder in its tag, so the id lookups happen only
            // when a cell is first inflated.
            if(v == null)
            {
                holder=new ViewHolder();
                v=inflater.inflate(R.layout.fragment_team_layout, null);
                v.setTag(holder);

                holder.teamName = (TextView) v.findViewById(R.id.team_name);
                holder.icon = (TextView) v.findViewById(R.id.icon);
                holder.playerCount = (TextView) v.findViewById(R.id.player_in_team);

            }
            else
                holder=(ViewHolder)v.getTag();

            try {
                holder.teamName.setText(FormatUtil.capitalizeWords(this.teams.getJSONObject(position).get("team_name").toString()));

                // For example, position 4 gives index 1, the yellow circle.
                colorIndex = position % 3;
                String team_name = this.teams.getJSONObject(position).getString("team_name").toString();

                holder.icon.setText(FormatUtil.initials(team_name));
                holder.icon.setBackgroundResource(circleDrawables[colorIndex]);

                // Shows the number of entries in the team's player_list.
                holder.playerCount.setText(String.valueOf(this.teams.getJSONObject(position).getJSONArray("player_list").length()));

                // Set on every bind, so a recycled view opens the team at its current position.
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Fragment fr_loader = new TeamDetailFragment();
                        Bundle bundle = new Bundle();
                        // TeamDetailFragment receives the position as a string plus the team
                        // object serialised to JSON text.
                        bundle.putString("team_position", String.valueOf(position));
                        try {
                            bundle.putString("team_obj", teams.getJSONObject(position).toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        fr_loader.setArguments(bundle);
                        getFragmentManager().beginTransaction().replace(R.id.manage_container,  fr_loader).commit();
                    }
                });
            }
            catch(JSONException e) { e.printStackTrace();}
            return v;
        }

    }
}
