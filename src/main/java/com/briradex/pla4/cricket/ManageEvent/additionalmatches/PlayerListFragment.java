/*
 * Shows a searchable list of player rows for an event, in one of three modes chosen by the
 * fragment arguments. The modes are the players of one team picked by team_position, the first
 * player of each team in a numbered group, or every player of the event. Event data comes from the
 * data manager as JSON strings. The group mode filters and sorts the teams inside a deferred
 * observable run through the request manager, and only fills the list in its success callback. The
 * search box narrows the adapter's rows by name, tapping a non-dummy player opens a profile
 * screen, and back returns to the screen that matches the same arguments.
 */
package com.briradex.pla4.cricket.ManageEvent.additionalmatches;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briradex.pla4.cricket.Profile.stats.PlaymateProfileFragment;
import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.SpecialUtil.BaseFragment;
import com.briradex.pla4.cricket.SpecialUtil.FormatUtil;
import com.briradex.pla4.cricket.SpecialUtil.RequestManager;
import com.briradex.pla4.cricket.Util.ProfileImageLoader;
import com.briradex.pla4.cricket.Views.CircleImageView;
import com.briradex.pla4.cricket.data.model.EventData;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import java.util.Locale;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlayerListFragment extends BaseFragment {

    private RecyclerView playerList;
    private RecyclerView.LayoutManager layoutManager;
    private PlayerAdapter adapter;
    /**
     * Parsed from the event's team and player JSON strings in onCreateView; in group mode
     * buildPlayerOrder later replaces teams with the group's teams and players with one player per
     * team.
     */
    JSONArray teams,players;
    int teamPosition;
    /**
     * Stays 0 unless the group_number argument is present; buildPlayerOrder compares each team's
     * group_num against it.
     */
    int groupNumber = 0;
    LinearLayout emptyView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_jplayers, container, false);
        final RelativeLayout topbar = (RelativeLayout) v.findViewById(R.id.topbar);

        setElevation(topbar);

        emptyView = (LinearLayout)v.findViewById(R.id.msg);
        emptyView.setVisibility(View.GONE);

        playerList = (RecyclerView)v.findViewById(R.id.team_details);
        layoutManager = new LinearLayoutManager(getActivity());
        playerList.setLayoutManager(layoutManager);

        // team_position is checked first, so when both it and group_number are passed, as the team
        // grid does, the single-team branch runs and group_number is used only by navigateBack.
        if(getArguments() != null && getArguments().containsKey("team_position")){
            try {
                EventData data = getDataManager().getMatch();
                try {
                    teams = new JSONArray(data.getTeams());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The argument is stored as a string, so it is read generically and parsed; a
                // value of "2" selects the third object in the teams array.
                teamPosition = Integer.parseInt(getArguments().get("team_position").toString());
                // An out-of-range position or a missing player_list jumps to the outer catch, so
                // no adapter is set and the title is left unchanged.
                players = teams.getJSONObject(teamPosition).getJSONArray("player_list");

                // The adapter is only created for a non-empty list; otherwise adapter stays null
                // and the search listener skips filtering.
                if (players.length() != 0) {
                    adapter = new PlayerAdapter(players);
                    playerList.setAdapter(adapter);
                }
                else emptyView.setVisibility(View.VISIBLE);

                TextView title = (TextView) v.findViewById(R.id.title);
                try {
                    title.setText(teams.getJSONObject(teamPosition).get("team_name").toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } catch (JSONException e){
                e.printStackTrace();
            }
        }else if(getArguments() != null && getArguments().containsKey("group_number")){
            EventData data = getDataManager().getMatch();
            groupNumber = Integer.parseInt(getArguments().getString("group_number"));
            // Pre-set to an empty array so players is not null if the parse below throws.
            players = new JSONArray();
            try {
                players = new JSONArray(data.getPlayers());
                teams = new JSONArray(data.getTeams());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            ((TextView)v.findViewById(R.id.title)).setText("Group " + groupNumber);

            // Nothing is shown yet: loadPlayers replaces players with the group's first players
            // and sets the adapter when it finishes.
            loadPlayers();

        }else {
            // No recognised argument: every player of the event is listed as parsed, with no team
            // or group filtering.
            EventData data = getDataManager().getMatch();
            players = new JSONArray();
            try {
                players = new JSONArray(data.getPlayers());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (players.length() != 0) {
                adapter = new PlayerAdapter(players);
                playerList.setAdapter(adapter);
            }
            else emptyView.setVisibility(View.VISIBLE);
        }

        final EditText searchText = (EditText) v.findViewById(R.id.search);
        final FrameLayout clear = (FrameLayout) v.findViewById(R.id.search_clear);
        final LinearLayout cardSearch = (LinearLayout) v.findViewById(R.id.card_search);
        // The search card starts hidden; the search icon swaps it in for the top bar and the
        // search back arrow swaps them back.
        cardSearch.setVisibility(View.GONE);
        FrameLayout back = (FrameLayout) v.findViewById(R.id.search_back);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cardSearch.setVisibility(View.GONE);
                topbar.setVisibility(View.VISIBLE);
                hideKeyboard();
            }
        });

        clear.setVisibility(View.GONE);

        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text fires onTextChanged with an empty string, which hides the
                // clear button and resets the adapter to its full list.
                searchText.setText("");
                clear.setVisibility(View.GONE);
            }
        });

        FrameLayout searchIcon = (FrameLayout) v.findViewById(R.id.search_icon);
        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cardSearch.setVisibility(View.VISIBLE);
                topbar.setVisibility(View.GONE);
            }
        });

        searchText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
                // When user changed the Text
                if(cs.length() != 0){
                    clear.setVisibility(View.VISIBLE);
                }else {
                    clear.setVisibility(View.GONE);
                }
                // adapter is null when the list was empty or, in group mode, before loadPlayers
                // has finished, so typing then changes nothing.
                if (adapter != null) {
                    adapter.filter(cs.toString());
                }
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                          int arg3) {


            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });

        FrameLayout toolbarBack = (FrameLayout) v.findViewById(R.id.back);
        toolbarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                navigateBack();
            }
        });

        // Records the current manage screen as "Jplayers", the same name set as the profile source
        // when a player row opens a profile.
        getDataManager().setManageScreen("Jplayers");

        return v;
    }

    /**
     * Shows a progress dialog, then hands the request manager an observable that runs
     * buildPlayerOrder; onSuccess or onError closes the dialog.
     */
    private void loadPlayers(){
        showProgressDialog();

        getRequestManager().subscribeJson(new RequestManager.JsonCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                // The emitted JSONObject is not read; players at this point is the array
                // buildPlayerOrder stored in the field.
                if (players.length() != 0) {
                    adapter = new PlayerAdapter(players);
                    playerList.setAdapter(adapter);
                }
                else  emptyView.setVisibility(View.VISIBLE);
                hideProgressDialog();
            }

            @Override
            public void onError(String error) {
                showGenericError();
                hideProgressDialog();
            }

            @Override
            public Observable<JSONObject> getObservable() {
                // defer postpones buildPlayerOrder until subscription, and an exception thrown
                // inside call is delivered to the subscriber as an error instead of escaping
                // getObservable.
                return Observable.defer(new Callable<ObservableSource<? extends JSONObject>>() {
                    @Override
                    public ObservableSource<? extends JSONObject> call() throws Exception {
                        JSONObject data = buildPlayerOrder();
                        return Observable.just(data);
                    }
                });
            }
        });
    }

    // Orders the group's teams by team_num and keeps the first player of each team.
    private JSONObject buildPlayerOrder() {
        // Returned empty; the results travel through the teams and players fields instead.
        JSONObject data = new JSONObject();
        int num = teams.length();

        // Any non-null arguments apply the group filter; this method is reached only from the
        // group_number branch, so groupNumber holds the selected group.
        if(getArguments() != null ){
            JSONArray groupTeams = new JSONArray();
            for(int i = 0; i < num; i++){
                try {
                    // A team with no group_num key throws a JSONException and is left out of the
                    // group.
                    if(Integer.parseInt(teams.getJSONObject(i).get("group_num").toString()) == groupNumber){
                        groupTeams.put(teams.getJSONObject(i));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            teams = groupTeams;
        }
        num = teams.length();

        scionoftech.json.JsonList list= scionoftech.json.JsonParser.parse(teams.toString());
        JSONArray playerList = new JSONArray();
        JSONArray sortedTeams = new JSONArray();

        // min holds the smallest team_num found in the current pass and pos its index in list;
        // each pass starts min again at 400.
        int siz = 0 , min = 400 , pos = 0;

        try {
            // Selection sort: each pass scans what is left of list for the lowest team_num, copies
            // that team into sortedTeams and removes it, so team_num values 3, 1, 2 come out as 1,
            // 2, 3 after three passes.
            while (siz < num) {
                for (int i = 0; i < list.size(); i++) {
                    scionoftech.json.JsonDocument document = list.getDocument(i);
                    if (min > Integer.parseInt(document.get("team_num").toString())) {
                        min = Integer.parseInt(document.get("team_num").toString());
                        pos = i;
                    }
                }
                sortedTeams.put(new JSONObject(list.get(pos).toString()));
                list.remove(pos);
                min = 400;
                siz++;
            }

            siz = sortedTeams.length();

            for(int i = 0; i < siz; i++){
                // An empty or missing player_list throws here, which skips only that team.
                try {
                    // Only index 0 of each player_list is taken, so the result holds at most one
                    // player per team, in team_num order.
                    playerList.put(sortedTeams.getJSONObject(i).getJSONArray("player_list").getJSONObject(0));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Replaces the field that onSuccess reads when it builds the adapter.
        players = playerList;

        return data;
    }

    /**
     * Binds player JSON objects to rows; players is the array currently shown, and originalPlayers
     * is the array given to the constructor, which filter always searches.
     */
    class PlayerAdapter extends RecyclerView.Adapter<PlayerAdapter.PlayerViewHolder> {

        private JSONArray players,originalPlayers;

        PlayerAdapter(JSONArray players){
            this.players = players;
            // Both fields start as the same array; filter assigns a new array to players, so
            // originalPlayers keeps the full list for later searches.
            this.originalPlayers = this.players;
        }

        @Override
        public PlayerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new PlayerViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_players,parent,false));
        }

        @Override
        public void onBindViewHolder(PlayerViewHolder holder, final int position) {

            try {
                // Rows flagged dummy load their picture through the dummy loader; dummy,
                // profile_pic and profile_gender must all be present, or the catch skips the rest
                // of this row's binding.
                if(! players.getJSONObject(position).getBoolean("dummy"))
                    ProfileImageLoader.loadCircleImage(getActivity(),holder.profileImage,players.getJSONObject(position).getString("profile_pic"),players.getJSONObject(position).getString("profile_gender"));
                else ProfileImageLoader.loadDummyCircleImage(getActivity(),holder.profileImage,players.getJSONObject(position).getString("profile_pic"),players.getJSONObject(position).getString("profile_gender"));

                String role = players.getJSONObject(position).getString("team_role");
                // An empty team_role hides the icon; a non-empty value not matched below leaves it
                // visible with the image it already held.
                if (!role.equals("")) {
                    holder.teamRoleIcon.setVisibility(View.VISIBLE);
                    switch (players.getJSONObject(position).get("team_role").toString()) {
                        case "captain":
                            holder.teamRoleIcon.setImageResource(R.drawable.ic_captain);
                            break;
                        case "vice_captain":
                            holder.teamRoleIcon.setImageResource(R.drawable.ic_vice_captain);
                            break;
                        case "substitute":
                            holder.teamRoleIcon.setImageResource(R.drawable.substitute);
                            break;
                    }
                } else {
                    holder.teamRoleIcon.setVisibility(View.GONE);
                }

                role = players.getJSONObject(position).getString("player_role");
                // Same pattern as team_role: the values are matched case-sensitively, so
                // "all_Rounder" and "wicket_Keeper" must arrive with those exact capitals.
                if (!role.equals("")) {
                    holder.playerRoleIcon.setVisibility(View.VISIBLE);
                    switch (players.getJSONObject(position).get("player_role").toString()) {
                        case "batsman":
                            holder.playerRoleIcon.setImageResource(R.drawable.ic_batsmen);
                            break;
                        case "bowler":
                            holder.playerRoleIcon.setImageResource(R.drawable.icon_cricket_ball);
                            break;
                        case "all_Rounder":
                            holder.playerRoleIcon.setImageResource(R.drawable.ic_all_rounder);
                            break;
                        case "wicket_Keeper":
                            holder.playerRoleIcon.setImageResource(R.drawable.ic_wicket_keeper);
                            break;
                    }
                } else {
                    holder.playerRoleIcon.setVisibility(View.GONE);
                }

                holder.nameView.setText(FormatUtil.capitalizeWords(players.getJSONObject(position).get("name").toString()));

                // The listener reads the bound position from whichever players array is shown when
                // the row is tapped, and does nothing for dummy players.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            if(!players.getJSONObject(position).getBoolean("dummy")){
                                // The profile id and source are stored on the shared data manager
                                // before the profile fragment replaces this one in the manage
                                // container.
                                getDataManager().setProfileId(players.getJSONObject(position).getString("_id"));
                                getDataManager().setProfileSource("Jplayers");
                                getFragmentManager().beginTransaction().replace(R.id.manage_container, new PlaymateProfileFragment()).commit();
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
            return players.length();
        }

        public void filter(String txtq) {
            // Both the query and each name are lower-cased in the default locale and stripped of
            // all whitespace, so the query "jo hn" becomes "john" and matches "John Smith" as
            // "johnsmith".
            String txt = txtq.toLowerCase(Locale.getDefault()).replaceAll("\\s","");
            JSONArray tmp = new JSONArray();
            if (txt.length() == 0) {
                // An empty query, including one made only of spaces, restores the full original
                // array.
                tmp = originalPlayers;
            } else {
                for(int i = 0; i < originalPlayers.length(); i++) {
                    try {
                        JSONObject obj = originalPlayers.getJSONObject(i);
                        if ((obj.get("name").toString()).toLowerCase(Locale.getDefault()).replaceAll("\\s","").contains(txt)) {
                            tmp.put(obj);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            players = tmp;
            // Redraws every row against the new players array and its new length.
            this.notifyDataSetChanged();
        }

        class PlayerViewHolder extends RecyclerView.ViewHolder {

            ImageView teamRoleIcon,playerRoleIcon;
            CircleImageView profileImage;
            TextView nameView;

            PlayerViewHolder(View v) {
                super(v);
                this.profileImage = (CircleImageView) v.findViewById(R.id.profile_image);
                this.nameView = (TextView) v.findViewById(R.id.player_name);
                this.teamRoleIcon = (ImageView) v.findViewById(R.id.team_role);
                this.playerRoleIcon = (ImageView) v.findViewById(R.id.player_role);
            }
        }
    }

    public void hideKeyboard(){
        // Hides the soft keyboard using the window token of the activity's decor view.
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(),0);
    }

    public void navigateBack() {
        // Mirrors the argument modes of onCreateView: a team view goes back to the team grid,
        // carrying group_number when one was passed, a group view goes to the groups screen, and
        // the all-players view goes to the joinee tabs.
        if(getArguments() != null && getArguments().containsKey("team_position")){
            if(getArguments().containsKey("group_number") && getArguments().getString("group_number") != null) {
                Fragment fragment = new TeamListFragment();
                Bundle bundle = new Bundle();
                bundle.putString("group_number", getArguments().getString("group_number"));
                fragment.setArguments(bundle);
                getFragmentManager().beginTransaction().replace(R.id.manage_container, fragment).commit();
            }else{
                getFragmentManager().beginTransaction().replace(R.id.manage_container, new TeamListFragment()).commit();
            }

        }else if(getArguments() != null && getArguments().containsKey("group_number")){
            getFragmentManager().beginTransaction().replace(R.id.manage_container, new GroupsFragment()).commit();
        }else {
            getFragmentManager().beginTransaction().replace(R.id.manage_container, new JoineeTabsFragment()).commit();
        }
    }
}
