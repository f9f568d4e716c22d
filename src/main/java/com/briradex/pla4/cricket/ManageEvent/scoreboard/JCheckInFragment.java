/*
 * Shows a match's check-in screen for its two teams. Player lineups are filled in, and each team's
 * count of checked-in players is compared with the required total. onCreateView parses the event
 * plan into matchSettings and the event players into lineupArray, then calls loadMatchData.
 * Through RequestManager that runs resolveLineups, which edits matchData in place and sets the
 * lineup1 and lineup2 fields. The success callback then stores the lineups and match JSON in the
 * data manager and calls populateViews, which reads those fields. Tapping a team opens a bottom
 * sheet listing its lineup, and the check-in buttons open a sheet that marks each checked-in
 * player with a tick.
 */
package com.briradex.pla4.cricket.ManageEvent.scoreboard;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.SpecialUtil.BaseFragment;
import com.briradex.pla4.cricket.SpecialUtil.FormatUtil;
import com.briradex.pla4.cricket.SpecialUtil.RequestManager;
import com.briradex.pla4.cricket.Util.ProfileImageLoader;
import com.briradex.pla4.cricket.Views.BottomSheetDialog;
import com.briradex.pla4.cricket.Views.CircleImageView;
import com.briradex.pla4.cricket.data.model.EventData;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import java.util.HashMap;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen fragment whose state lives in the JSON fields below; views are looked up from rootView on
 * demand rather than cached, apart from the status icons and check-in texts.
 */
public class JCheckInFragment extends BaseFragment {
    /**
     * Set in onCreateView before anything else; populateViews and every click handler look up
     * their views through it, so it must exist before loadMatchData delivers a result.
     */
    View rootView;

    /**
     * Holds the sheet opened most recently; each show method replaces it, and every sheet's back
     * listener cancels whichever sheet this field holds at click time.
     */
    BottomSheetDialog bottomSheet;
    ScrollView scrollView;
    ImageView status1Icon,status2Icon;
    TextView checkinText1,checkinText2;
    ListView lineup1ListView,lineup2ListView;
    /**
     * Each entry is one team's lineup carrying a team_num; resolveLineups is its only reader,
     * matching entries against the match's team1num and team2num.
     */
    JSONArray lineupArray;
    /**
     * lineup1 and lineup2 start as empty objects until resolveLineups replaces them; matchData is
     * the data manager's match object and is edited in place; matchSettings supplies
     * players_per_team, substitutes_per_team and total_player_per_team.
     */
    JSONObject lineup1 = new JSONObject(),lineup2 = new JSONObject(),matchData,matchSettings = new JSONObject();

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // Inflated with attachToRoot false because the fragment host attaches the returned view
        // itself.
        rootView = layoutInflater.inflate(R.layout.fragment_jcheckin, viewGroup, false);
        setElevation((RelativeLayout) rootView.findViewById(R.id.topbar));

        // Records this screen under the key "JCheckin" in the data manager before any loading
        // starts.
        getDataManager().setCurrentJoinFragment("JCheckin");
        scrollView = rootView.findViewById(R.id.layout);
        // The event supplies two JSON strings: the plan, which becomes matchSettings, and the
        // players, which become lineupArray.
        EventData eventData = getDataManager().getMatch();


        // Reset so that a failed plan parse leaves an empty object; populateViews then throws on
        // its first settings lookup and leaves those views unfilled.
        matchSettings = new JSONObject();

        // Kept as the same object the data manager holds, so resolveLineups' put calls change the
        // match seen by later readers even before saveMatchJson.
        matchData = getDataManager().getMatchJson();

        try {
            // Parsed before loadMatchData because populateViews reads players_per_team,
            // substitutes_per_team and total_player_per_team from it.
            matchSettings = new JSONObject(eventData.getPlan());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            // Must be parsed before loadMatchData, since resolveLineups walks this array to fill
            // in lineups.
            lineupArray = new JSONArray(eventData.getPlayers());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Starts the load only after matchSettings and lineupArray are ready; the screen's text
        // and check-in buttons are filled in from its callback.
        loadMatchData();

        LinearLayout team1Lineup = rootView.findViewById(R.id.team1_lineup);
        // The lineup is read from matchData when tapped, not when the listener is set, so a tap
        // after loading shows the lineup that resolveLineups put in.
        team1Lineup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Throws, and shows nothing, if matchData has no lineup1 object or that object
                    // has no player_list array.
                    showTeam1Lineup(matchData.getJSONObject("lineup1").getJSONArray("player_list"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        // Same as the team 1 handler but reads lineup2, so the two sheets stay tied to the
        // team1num and team2num matching done in resolveLineups.
        LinearLayout team2Lineup = rootView.findViewById(R.id.team2_lineup);
        team2Lineup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    showTeam2Lineup(matchData.getJSONObject("lineup2").getJSONArray("player_list"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });



        FrameLayout back = rootView.findViewById(R.id.back);
        // Back leaves this screen by swapping the match container's fragment; nothing here is
        // saved on the way out.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        return rootView;
    }


    private void loadMatchData() {
        // The dialog is hidden in both onSuccess and onError, so every completed load clears it.
        showProgressDialog();
        getRequestManager().subscribeJson(new RequestManager.JsonCallback(){

            @Override
            public void onSuccess(JSONObject response) {
                try {
                    // Stores the team players before saveMatchJson and populateViews. Other screens
                    // that read the data manager then see the resolved lineups.
                    getDataManager().setTeam1Lineup(matchData.getJSONObject("lineup1").getJSONArray("player_list"));
                    getDataManager().setTeam2Lineup(matchData.getJSONObject("lineup2").getJSONArray("player_list"));
                    // Saved after the two lineups are stored, so the saved match holds any lineups
                    // that resolveLineups replaced.
                    getDataManager().saveMatchJson(matchData);
                    // Runs last, after the data manager is updated, because it reads the lineup1
                    // and lineup2 fields set during resolution.
                    populateViews();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Placed outside the try so the progress dialog also closes when a lineup lookup
                // throws.
                hideProgressDialog();
            }

            @Override
            public void onError(String message) {
                // Any failure from the request manager shows the base fragment's generic error and
                // leaves the views unfilled and the check-in buttons without listeners.
                showGenericError();
                hideProgressDialog();
            }

            @Override
            public Observable<JSONObject> getObservable() {
                // defer delays resolveLineups until something subscribes, so building the
                // observable does no work; the resolution runs once for each subscription.
                return Observable.defer(new Callable<ObservableSource<? extends JSONObject>>() {
                    @Override
                    public ObservableSource<? extends JSONObject> call() {
                        return Observable.just(resolveLineups());
                    }
                });
            }

        });
    }

    // Fills in lineups without an event id from the event's lineup list, matched by team number.
    private JSONObject resolveLineups() {
        try
        {
            // Resolution runs only when at least one lineup has an empty event_id; if the key is
            // missing, getString throws and the catch below skips the lineup1 and lineup2
            // assignments as well.
            if (matchData.getJSONObject("lineup1").getString("event_id").equals("") || matchData.getJSONObject("lineup2").getString("event_id").equals("")) {
                int size = lineupArray.length();
                // Every entry is checked. An entry matching neither team number is skipped, and if
                // two entries match the same team the later one wins because put overwrites.
                for (int index = 0; index < size; ++index) {
                    // Both sides are compared as strings, so a numeric 7 and the text "7" match.
                    // For example, with team1num 7, team2num 9 and entries with team_num 9 then 7,
                    // the second entry becomes lineup1 and the first becomes lineup2.
                    if (lineupArray.getJSONObject(index).get("team_num").toString().equals(matchData.get("team1num").toString())) {
                        matchData.put("lineup1",lineupArray.getJSONObject(index));
                    } else if (lineupArray.getJSONObject(index).get("team_num").toString().equals(matchData.get("team2num").toString())) {
                        matchData.put("lineup2",lineupArray.getJSONObject(index));
                    }
                }
            }

            // Runs whether or not any entry was replaced, so the fields always reflect matchData's
            // current lineups when no exception occurred.
            lineup1 = matchData.getJSONObject("lineup1");
            lineup2 = matchData.getJSONObject("lineup2");
        }
        catch (JSONException e)    {
            e.printStackTrace();
        }
        // The caller only needs something to emit; an empty object satisfies Observable.just,
        // which rejects null.
        return new JSONObject();
    }

    /**
     * One try covers the whole method, so the first missing key stops every later update,
     * including wiring the two check-in buttons.
     */
    private void populateViews() {
        try {
            TextView t1Name = rootView.findViewById(R.id.t1_name);
            TextView t2Name = rootView.findViewById(R.id.t2_name);
            TextView t1Icon = rootView.findViewById(R.id.t1_icon);
            TextView t2Icon = rootView.findViewById(R.id.t2_icon);
            TextView t1Players = rootView.findViewById(R.id.t1_players);
            TextView t2Players = rootView.findViewById(R.id.t2_players);
            TextView t1Substitutes = rootView.findViewById(R.id.t1_substitutes);
            TextView t2Substitutes = rootView.findViewById(R.id.t2_substitutes);
            TextView t1TotalPlayers = rootView.findViewById(R.id.t1_total_players);
            TextView t2TotalPlayers = rootView.findViewById(R.id.t2_total_players);

            t1Name.setText(lineup1.getString("team_name"));
            t2Name.setText(lineup2.getString("team_name"));

            // The team icon shows text built by FormatUtil.initials from the team name rather than
            // an image.
            t1Icon.setText(FormatUtil.initials(lineup1.getString("team_name")));
            t2Icon.setText(FormatUtil.initials(lineup2.getString("team_name")));

            // Both teams show the same values because the settings come from the event plan, not
            // from either lineup; get plus toString accepts numbers and strings alike.
            t1Players.setText(matchSettings.get("players_per_team").toString());
            t2Players.setText(matchSettings.get("players_per_team").toString());

            t1Substitutes.setText(matchSettings.get("substitutes_per_team").toString());
            t2Substitutes.setText(matchSettings.get("substitutes_per_team").toString());

            t1TotalPlayers.setText(matchSettings.get("total_player_per_team").toString());
            t2TotalPlayers.setText(matchSettings.get("total_player_per_team").toString());

            status1Icon = rootView.findViewById(R.id.status1);
            status2Icon = rootView.findViewById(R.id.status2);

            checkinText1 = rootView.findViewById(R.id.checkin_text1);
            checkinText2 = rootView.findViewById(R.id.checkin_text2);

            // Counted from the lineup fields set in resolveLineups, not from the data manager's
            // stored lineups.
            int noOfCheckins1 = 0,noOfCheckins2 = 0;
            int size1 = lineup1.getJSONArray("player_list").length();
            int size2 = lineup2.getJSONArray("player_list").length();

            for(int i = 0; i < size1; i++){
                // Only the exact text "Checked In" counts; any other status, including a different
                // letter case, counts as not checked in.
                if(lineup1.getJSONArray("player_list").getJSONObject(i).get("check_in_status").toString().equals("Checked In")){
                    noOfCheckins1++;
                }
            }

            for(int i = 0; i < size2; i++){
                if(lineup2.getJSONArray("player_list").getJSONObject(i).get("check_in_status").toString().equals("Checked In")){
                    noOfCheckins2++;
                }
            }

            // The count must equal total_player_per_team exactly. With a total of "13", 13
            // checked-in players show the green tick, while 12 or 14 show the alert. A total that
            // is not an integer throws NumberFormatException, which the JSONException catch does
            // not handle.
            if(noOfCheckins1 == Integer.parseInt(matchSettings.get("total_player_per_team").toString())){
                checkinText1.setText("Check in Done");
                status1Icon.setImageResource(R.drawable.tick_green);
            }
            else{
                status1Icon.setImageResource(R.drawable.pla4_icon_alert);
                checkinText1.setText("Check in Not Done");
            }

            if(noOfCheckins2 == Integer.parseInt(matchSettings.get("total_player_per_team").toString())){
                checkinText2.setText("Check in Done");
                status2Icon.setImageResource(R.drawable.tick_green);
            }
            else{
                checkinText2.setText("Check in Not Done");
                status2Icon.setImageResource(R.drawable.pla4_icon_alert);
            }

            // The buttons get their listeners only here, so they stay inert until a load has
            // succeeded and populateViews has got this far.
            Button checkin1 = rootView.findViewById(R.id.check_in1);
            checkin1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPlayerSelection("team1");
                }
            });

            Button checkin2 = rootView.findViewById(R.id.check_in2);
            checkin2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPlayerSelection("team2");
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Replaces this fragment in the match container with the match management screen; nothing is
     * put on the back stack.
     */
    public void goBack() {
        getFragmentManager().beginTransaction().replace(R.id.match_container, new JMatchManageFragment()).commit();
    }

    /**
     * Opens a full-height, read-only sheet listing one team's players with their check-in ticks.
     * "team1" selects lineup1, and any other value selects lineup2.
     */
    public void showPlayerSelection(String team) {
        bottomSheet = new BottomSheetDialog(getActivity(), R.style.Material_App_BottomSheetDialog);
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // Inflated without a parent because the bottom sheet receives it later through
        // contentView.
        View layout = inflater.inflate(R.layout.select_players,null);
        setElevation(layout.findViewById(R.id.topbar));

        RecyclerView playersList = layout.findViewById(R.id.select_players);
        playersList.setLayoutManager(new LinearLayoutManager(getActivity()));
        RelativeLayout msg = layout.findViewById(R.id.msg);
        // The message panel in the shared select_players layout is hidden, so an empty lineup
        // shows just an empty list.
        msg.setVisibility(View.GONE);
        try {
            RecyclerView.Adapter<?> adapter;
            if(team.equals("team1")){
                // Reads from matchData when opened, so after resolution the sheet shows the
                // resolved lineup.
                adapter = new Team1PlayerAdapter(matchData.getJSONObject("lineup1").getJSONArray("player_list"));
            }
            else{
                adapter = new Team2PlayerAdapter(matchData.getJSONObject("lineup2").getJSONArray("player_list"));
            }
            playersList.setAdapter(adapter);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        TextView head = layout.findViewById(R.id.title);
        head.setText("CheckIn");

        FrameLayout ok = layout.findViewById(R.id.ok);
        // The confirm button is hidden, so this sheet only displays check-in state and offers no
        // way to change it.
        ok.setVisibility(View.GONE);
        FrameLayout back = layout.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheet.cancel();
            }
        });


        // The height is set before contentView and show, so the sheet opens at full parent height.
        bottomSheet.heightParam(ViewGroup.LayoutParams.MATCH_PARENT);
        bottomSheet.contentView(layout).show();
    }

    /**
     * Binds one team's player objects to checkin_joinee_layout rows, showing each player's photo,
     * name, role icons and check-in tick.
     */
    class Team1PlayerAdapter extends RecyclerView.Adapter<Team1PlayerAdapter.PlayerViewHolder> {
        private JSONArray players;

        /**
         * Keeps the array it is given; rows are read from it at bind time, and the count comes
         * from its current length.
         */
        Team1PlayerAdapter(JSONArray players) {
            this.players = players;
        }

        @Override
        public Team1PlayerAdapter.PlayerViewHolder onCreateViewHolder(ViewGroup viewGroup, int row) {
            LayoutInflater layoutInflater = LayoutInflater.from(viewGroup.getContext());
            // Inflated against the RecyclerView parent without attaching, as the RecyclerView
            // attaches row views itself.
            View view = layoutInflater.inflate(R.layout.checkin_joinee_layout, viewGroup, false);
            return new Team1PlayerAdapter.PlayerViewHolder(view);
        }

        @Override
        public void onBindViewHolder(PlayerViewHolder row,int position) {
            try {
                // Falls back to the male drawable when the profile picture cannot be loaded; a
                // missing profile_pic key throws and skips the rest of this row's binding.
                ProfileImageLoader.loadImageWithFallback(getActivity(), row.photo, players.getJSONObject(position).getString("profile_pic").toString(), R.drawable.male);
                row.nameText.setText(players.getJSONObject(position).get("name").toString());
                // An empty team_role hides the icon. Any non-empty value shows it, and a value
                // outside the three cases keeps whatever image the recycled row last had.
                if(!players.getJSONObject(position).getString("team_role").equals("")) {
                    row.teamRoleIcon.setVisibility(View.VISIBLE);
                    String teamRole = players.getJSONObject(position).get("team_role").toString();
                    // The string switch is case-sensitive, so only captain, vice_captain and
                    // substitute spelled exactly as below get an image.
                    switch (teamRole){
                        case "captain":
                            row.teamRoleIcon.setImageResource(R.drawable.ic_captain);
                            break;
                        case "vice_captain":
                            row.teamRoleIcon.setImageResource(R.drawable.ic_vice_captain);
                            break;
                        case "substitute":
                            row.teamRoleIcon.setImageResource(R.drawable.substitute);
                            break;
                    }
                } else{
                    row.teamRoleIcon.setVisibility(View.GONE);
                }
                // Player roles must match the mixed-case keys exactly, such as all_Rounder and
                // wicket_Keeper. An empty role hides the icon.
                if(!players.getJSONObject(position).getString("player_role").equals("")){
                    row.playerRoleIcon.setVisibility(View.VISIBLE);
                    String role = players.getJSONObject(position).get("player_role").toString();
                    switch (role){
                        case "all_Rounder":
                            row.playerRoleIcon.setImageResource(R.drawable.ic_all_rounder);
                            break;
                        case "bowler":
                            row.playerRoleIcon.setImageResource(R.drawable.icon_cricket_ball);
                            break;
                        case "batsman":
                            row.playerRoleIcon.setImageResource(R.drawable.ic_batsmen);
                            break;
                        case "wicket_Keeper":
                            row.playerRoleIcon.setImageResource(R.drawable.ic_wicket_keeper);
                            break;
                    }
                }
                else{
                    row.playerRoleIcon.setVisibility(View.GONE);
                }

                // Both branches set the tick's visibility, so a recycled row never keeps the tick
                // of the player it showed before.
                String status = players.getJSONObject(position).get("check_in_status").toString();
                if(status.equals("Checked In")){
                    row.selectIcon.setImageResource(R.drawable.tick_green);
                    row.selectIcon.setVisibility(View.VISIBLE);
                }
                else{
                    row.selectIcon.setVisibility(View.GONE);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }



        @Override
        public int getItemCount() {
            // The count comes from the array length each time it is asked for, so changes to the
            // array show after the next refresh.
            return players.length();
        }

        /**
         * Finds the row's child views once per inflated row, so binding only sets values on them.
         */
        class PlayerViewHolder extends RecyclerView.ViewHolder {
            CircleImageView photo;
            TextView nameText;
            ImageView selectIcon,teamRoleIcon,playerRoleIcon;

            PlayerViewHolder(View view) {
                super(view);

                photo = view.findViewById(R.id.profile_image);
                nameText = view.findViewById(R.id.player);
                selectIcon = view.findViewById(R.id.select);
                teamRoleIcon = view.findViewById(R.id.team_role);
                playerRoleIcon = view.findViewById(R.id.player_role);
            }
        }

    }

    /**
     * Binds team 2's player objects to the same row layout and the same role and check-in rules as
     * the team 1 adapter, reading its own players array.
     */
    class Team2PlayerAdapter extends RecyclerView.Adapter<Team2PlayerAdapter.PlayerViewHolder> {
        private JSONArray players;

        Team2PlayerAdapter(JSONArray players) {
            this.players = players;
        }

        @Override
        public Team2PlayerAdapter.PlayerViewHolder onCreateViewHolder(ViewGroup viewGroup, int row) {
            LayoutInflater layoutInflater = LayoutInflater.from(viewGroup.getContext());
            View view = layoutInflater.inflate(R.layout.checkin_joinee_layout, viewGroup, false);
            return new Team2PlayerAdapter.PlayerViewHolder(view);
        }

        @Override
        public void onBindViewHolder(PlayerViewHolder row,int position) {
            try {
                // Uses the male drawable when the photo is unavailable; a missing profile_pic key
                // throws and leaves the rest of this row as it was.
                ProfileImageLoader.loadImageWithFallback(getActivity(), row.photo, players.getJSONObject(position).getString("profile_pic").toString(), R.drawable.male);
                row.nameText.setText(players.getJSONObject(position).get("name").toString());
                // Empty team_role hides the icon; a non-empty value outside the three cases leaves
                // the icon showing its previous image.
                if(!players.getJSONObject(position).getString("team_role").equals("")) {
                    row.teamRoleIcon.setVisibility(View.VISIBLE);
                    String teamRole = players.getJSONObject(position).get("team_role").toString();
                    switch (teamRole){
                        case "captain":
                            row.teamRoleIcon.setImageResource(R.drawable.ic_captain);
                            break;
                        case "vice_captain":
                            row.teamRoleIcon.setImageResource(R.drawable.ic_vice_captain);
                            break;
                        case "substitute":
                            row.teamRoleIcon.setImageResource(R.drawable.substitute);
                            break;
                    }
                } else{
                    row.teamRoleIcon.setVisibility(View.GONE);
                }
                // Player role names are matched case-sensitively against all_Rounder, bowler,
                // batsman and wicket_Keeper.
                if(!players.getJSONObject(position).getString("player_role").equals("")){
                    row.playerRoleIcon.setVisibility(View.VISIBLE);
                    String role = players.getJSONObject(position).get("player_role").toString();
                    switch (role){
                        case "all_Rounder":
                            row.playerRoleIcon.setImageResource(R.drawable.ic_all_rounder);
                            break;
                        case "bowler":
                            row.playerRoleIcon.setImageResource(R.drawable.icon_cricket_ball);
                            break;
                        case "batsman":
                            row.playerRoleIcon.setImageResource(R.drawable.ic_batsmen);
                            break;
                        case "wicket_Keeper":
                            row.playerRoleIcon.setImageResource(R.drawable.ic_wicket_keeper);
                            break;
                    }
                }
                else{
                    row.playerRoleIcon.setVisibility(View.GONE);
                }

                // The tick shows only for the exact "Checked In" status and is hidden otherwise,
                // so reused rows always reflect the current player.
                String status = players.getJSONObject(position).get("check_in_status").toString();
                if(status.equals("Checked In")){
                    row.selectIcon.setImageResource(R.drawable.tick_green);
                    row.selectIcon.setVisibility(View.VISIBLE);
                }
                else{
                    row.selectIcon.setVisibility(View.GONE);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }



        @Override
        public int getItemCount() {
            // Reports the current length of the team 2 array on each call.
            return players.length();
        }

        /**
         * Looks up the row's child views once when the row is inflated.
         */
        class PlayerViewHolder extends RecyclerView.ViewHolder {
            CircleImageView photo;
            TextView nameText;
            ImageView selectIcon,teamRoleIcon,playerRoleIcon;

            PlayerViewHolder(View view) {
                super(view);

                photo = view.findViewById(R.id.profile_image);
                nameText = view.findViewById(R.id.player);
                selectIcon = view.findViewById(R.id.select);
                teamRoleIcon = view.findViewById(R.id.team_role);
                playerRoleIcon = view.findViewById(R.id.player_role);
            }
        }

    }

    /**
     * Opens a full-height sheet listing team 1's lineup without check-in ticks, and also stores
     * the given players as the team 1 lineup in the data manager.
     */
    public void showTeam1Lineup(JSONArray players){
        bottomSheet = new BottomSheetDialog(getActivity(), R.style.Material_App_BottomSheetDialog);
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View layout = inflater.inflate(R.layout.lineuplayout_listview,null);
        setElevation(layout.findViewById(R.id.topbar));


        lineup1ListView = layout.findViewById(R.id.teamview);
        Team1LineupAdapter adapter = new Team1LineupAdapter(getActivity(),players);
        // Storing here overwrites the team 1 lineup saved by loadMatchData with the array the
        // click handler read from matchData.
        getDataManager().setTeam1Lineup(players);
        lineup1ListView.setAdapter(adapter);


        FrameLayout back = layout.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheet.cancel();
            }
        });


        bottomSheet.heightParam(ViewGroup.LayoutParams.MATCH_PARENT);
        bottomSheet.contentView(layout).show();
    }
    /**
     * ListView adapter for team 1's lineup that reuses row views through a tag holder and shows
     * photo, name and role icons, with the tick always hidden.
     */
    public class Team1LineupAdapter extends BaseAdapter {
        Activity activity;
        /**
         * Maps each player's JSON text to its index. Identical player objects share one key, so
         * the map can hold fewer entries than the array.
         */
        HashMap<String, Integer> idMap = new HashMap<>();
        private JSONArray players;
        LayoutInflater inflater;
        /**
         * Id reported for positions outside the map's range.
         */
        final int noIdValue = -1;

        Team1LineupAdapter(Activity activity, JSONArray players) {
            this.activity = activity;
            inflater =  LayoutInflater.from(this.activity);
            this.players = players;
            // Later identical entries overwrite earlier ones. With 11 players where two are
            // identical, the map has 10 entries.
            for (int i = 0; i < players.length(); i++) {
                try {
                    idMap.put(this.players.getJSONObject(i).toString(), i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public int getCount() {
            return players.length();
        }

        @Override
        public Object getItem(int i) {
            // Returns 0 for every position; rows are built from the players array directly in
            // getView, not through this method.
            return 0;
        }

        @Override
        public long getItemId(int i) {
            // Only positions below the map size get a player-based id. In the 11-player example
            // with one duplicate, position 10 reports -1.
            if (i >= 0 && i < idMap.size()) {
                JSONObject player = null;
                try {
                    player = players.getJSONObject(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The id is the hash code of the JSONObject at that position.
                return player.hashCode();
            } else {
                return noIdValue;
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            Team1LineupAdapter.LineupViewHolder lineupViewHolder;
            View vi = convertView;
            // A new row is inflated only when the ListView offers none to reuse; otherwise the
            // holder stored in the reused row's tag gives the views without lookups.
            if (convertView == null) {
                lineupViewHolder = new Team1LineupAdapter.LineupViewHolder();
                vi = inflater.inflate(R.layout.checkin_layout,null);
                vi.setTag(lineupViewHolder);
                lineupViewHolder.photo = vi.findViewById(R.id.profile_image);
                lineupViewHolder.nameText = vi.findViewById(R.id.player);
                lineupViewHolder.teamRoleIcon = vi.findViewById(R.id.team_role);
                lineupViewHolder.playerRoleIcon = vi.findViewById(R.id.player_role);
                lineupViewHolder.selectIcon = vi.findViewById(R.id.select);
            } else {
                lineupViewHolder = (Team1LineupAdapter.LineupViewHolder) convertView.getTag();
            }
            try {

                // The tick is hidden on every bind because this list shows the lineup, not
                // check-in state.
                lineupViewHolder.selectIcon.setVisibility(View.GONE);

                ProfileImageLoader.loadImageWithFallback(getActivity(), lineupViewHolder.photo, players.getJSONObject(position).getString("profile_pic").toString(), R.drawable.male);
                lineupViewHolder.nameText.setText(players.getJSONObject(position).get("name").toString());

                // An empty team_role hides the icon. Values match case-sensitively, and an
                // unlisted value keeps the image the reused row last showed.
                if(!players.getJSONObject(position).getString("team_role").equals("")) {
                    lineupViewHolder.teamRoleIcon.setVisibility(View.VISIBLE);
                    String teamRole = players.getJSONObject(position).get("team_role").toString();
                    switch (teamRole){
                        case "captain":
                            lineupViewHolder.teamRoleIcon.setImageResource(R.drawable.ic_captain);
                            break;
                        case "vice_captain":
                            lineupViewHolder.teamRoleIcon.setImageResource(R.drawable.ic_vice_captain);
                            break;
                        case "substitute":
                            lineupViewHolder.teamRoleIcon.setImageResource(R.drawable.substitute);
                            break;
                    }
                } else{
                    lineupViewHolder.teamRoleIcon.setVisibility(View.GONE);
                }
                // Player role keys must match exactly, including the capitals in all_Rounder and
                // wicket_Keeper; an empty role hides the icon.
                if(!players.getJSONObject(position).getString("player_role").equals("")){
                    lineupViewHolder.playerRoleIcon.setVisibility(View.VISIBLE);
                    String role = players.getJSONObject(position).get("player_role").toString();
                    switch (role){
                        case "all_Rounder":
                            lineupViewHolder.playerRoleIcon.setImageResource(R.drawable.ic_all_rounder);
                            break;
                        case "bowler":
                            lineupViewHolder.playerRoleIcon.setImageResource(R.drawable.icon_cricket_ball);
                            break;
                        case "batsman":
                            lineupViewHolder.playerRoleIcon.setImageResource(R.drawable.ic_batsmen);
                            break;
                        case "wicket_Keeper":
                            lineupViewHolder.playerRoleIcon.setImageResource(R.drawable.ic_wicket_keeper);
                            break;
                    }
                } else {
                    lineupViewHolder.playerRoleIcon.setVisibility(View.GONE);
                }
            }catch (JSONException e) { e.printStackTrace(); }

            return vi;
        }

        /**
         * Plain holder stored as the row's tag so reused rows skip findViewById.
         */
        public class LineupViewHolder {
            CircleImageView photo;
            TextView nameText;
            ImageView teamRoleIcon,playerRoleIcon,selectIcon;
        }
    }

    /**
     * Opens a full-height sheet listing team 2's lineup without check-in ticks and stores the
     * given players as the team 2 lineup in the data manager.
     */
    public void showTeam2Lineup(JSONArray players){
        bottomSheet = new BottomSheetDialog(getActivity(), R.style.Material_App_BottomSheetDialog);
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View layout = inflater.inflate(R.layout.lineuplayout_listview,null);
        setElevation(layout.findViewById(R.id.topbar));


        lineup2ListView = layout.findViewById(R.id.teamview);
        Team2LineupAdapter adapter = new Team2LineupAdapter(getActivity(),players);
        // Overwrites the team 2 lineup stored by loadMatchData with the array taken from matchData
        // when the row was tapped.
        getDataManager().setTeam2Lineup(players);
        lineup2ListView.setAdapter(adapter);


        FrameLayout back = layout.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheet.cancel();
            }
        });


        bottomSheet.heightParam(ViewGroup.LayoutParams.MATCH_PARENT);
        bottomSheet.contentView(layout).show();
    }
    /**
     * Team 2 counterpart of the team 1 lineup adapter, with the same row layout, id rules and
     * role-icon rules applied to its own players array.
     */
    public class Team2LineupAdapter extends BaseAdapter {
        Activity activity;
        HashMap<String, Integer> idMap = new HashMap<>();
        private JSONArray players;
        LayoutInflater inflater;
        final int noIdValue = -1;

        public Team2LineupAdapter(Activity activity, JSONArray players) {
            this.activity = activity;
            inflater =  LayoutInflater.from(this.activity);
            this.players = players;
            // Identical player objects collapse onto one key here too, so the map size can be
            // smaller than the player count.
            for (int i = 0; i < players.length(); i++) {
                try {
                    idMap.put(this.players.getJSONObject(i).toString(), i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public int getCount() {
            return players.length();
        }

        @Override
        public Object getItem(int i) {
            // Always 0; getView reads players directly instead.
            return 0;
        }

        @Override
        public long getItemId(int i) {
            // Positions at or beyond the map size report -1 instead of a player-based id.
            if (i >= 0 && i < idMap.size()) {
                JSONObject player = null;
                try {
                    player = players.getJSONObject(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return player.hashCode();
            } else {
                return noIdValue;
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            Team2LineupAdapter.LineupViewHolder lineupViewHolder;
            View vi = convertView;
            // Inflates and tags a new row only when there is no row to reuse; a reused row gets
            // its holder back from the tag.
            if (convertView == null) {
                lineupViewHolder = new Team2LineupAdapter.LineupViewHolder();
                vi = inflater.inflate(R.layout.checkin_layout,null);
                vi.setTag(lineupViewHolder);
                lineupViewHolder.photo = vi.findViewById(R.id.profile_image);
                lineupViewHolder.nameText = vi.findViewById(R.id.player);
                lineupViewHolder.teamRoleIcon = vi.findViewById(R.id.team_role);
                lineupViewHolder.playerRoleIcon = vi.findViewById(R.id.player_role);
                lineupViewHolder.selectIcon = vi.findViewById(R.id.select);
            } else {
                lineupViewHolder = (Team2LineupAdapter.LineupViewHolder) convertView.getTag();
            }
            try {

                // The tick is hidden on every bind, so a reused row never shows a tick in the
                // lineup view.
                lineupViewHolder.selectIcon.setVisibility(View.GONE);

                ProfileImageLoader.loadImageWithFallback(getActivity(), lineupViewHolder.photo, players.getJSONObject(position).getString("profile_pic").toString(), R.drawable.male);
                lineupViewHolder.nameText.setText(players.getJSONObject(position).get("name").toString());

                // Empty team_role hides the icon; matching is case-sensitive, and unlisted values
                // keep the reused row's previous image.
                if(!players.getJSONObject(position).getString("team_role").equals("")) {
                    lineupViewHolder.teamRoleIcon.setVisibility(View.VISIBLE);
                    String teamRole = players.getJSONObject(position).get("team_role").toString();
                    switch (teamRole){
                        case "captain":
                            lineupViewHolder.teamRoleIcon.setImageResource(R.drawable.ic_captain);
                            break;
                        case "vice_captain":
                            lineupViewHolder.teamRoleIcon.setImageResource(R.drawable.ic_vice_captain);
                            break;
                        case "substitute":
                            lineupViewHolder.teamRoleIcon.setImageResource(R.drawable.substitute);
                            break;
                    }
                } else{
                    lineupViewHolder.teamRoleIcon.setVisibility(View.GONE);
                }
                // Only the exact role keys get an image; an empty role hides the icon.
                if(!players.getJSONObject(position).getString("player_role").equals("")){
                    lineupViewHolder.playerRoleIcon.setVisibility(View.VISIBLE);
                    String role = players.getJSONObject(position).get("player_role").toString();
                    switch (role){
                        case "all_Rounder":
                            lineupViewHolder.playerRoleIcon.setImageResource(R.drawable.ic_all_rounder);
                            break;
                        case "bowler":
                            lineupViewHolder.playerRoleIcon.setImageResource(R.drawable.icon_cricket_ball);
                            break;
                        case "batsman":
                            lineupViewHolder.playerRoleIcon.setImageResource(R.drawable.ic_batsmen);
                            break;
                        case "wicket_Keeper":
                            lineupViewHolder.playerRoleIcon.setImageResource(R.drawable.ic_wicket_keeper);
                            break;
                    }
                } else {
                    lineupViewHolder.playerRoleIcon.setVisibility(View.GONE);
                }
            }catch (JSONException e) { e.printStackTrace(); }

            return vi;
        }

        /**
         * Holder kept in the row's tag so binding a reused row needs no view lookups.
         */
        public class LineupViewHolder {
            CircleImageView photo;
            TextView nameText;
            ImageView teamRoleIcon,playerRoleIcon,selectIcon;
        }
    }

}
