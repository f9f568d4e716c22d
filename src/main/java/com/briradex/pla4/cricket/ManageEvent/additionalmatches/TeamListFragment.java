/*
 * Shows an event's teams in a grid, either all of them or, when arguments are present, only those
 * in the chosen group. The teams are parsed from the data manager's event on creation and filtered
 * inside a deferred observable that the request manager subscribes to. They are bound to the grid
 * in the success callback. Tapping a team opens PlayerListFragment for that team's grid position,
 * passing the group number along when arguments exist, and back returns to the groups screen or
 * the joinee tabs according to the same test.
 */
package com.briradex.pla4.cricket.ManageEvent.additionalmatches;

import android.content.Context;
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

import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.SpecialUtil.BaseFragment;
import com.briradex.pla4.cricket.SpecialUtil.FormatUtil;
import com.briradex.pla4.cricket.SpecialUtil.RequestManager;
import com.briradex.pla4.cricket.data.model.EventData;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeamListFragment extends BaseFragment {

    private GridView teamGrid;
    private TeamAdapter teamAdapter;
    JSONArray teams;
    TextView emptyMessage;
    /**
     * Parsed from group_number whenever arguments exist; buildTeamOrder keeps only teams whose
     * group_num equals it.
     */
    int groupNumber = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_jteams, container, false);

        emptyMessage = (TextView)v.findViewById(R.id.msg);
        emptyMessage.setVisibility(View.GONE);

        RelativeLayout topbar = (RelativeLayout) v.findViewById(R.id.topbar);

        setElevation(topbar);

        teamGrid = (GridView) v.findViewById(R.id.teams);

        EventData data = getDataManager().getMatch();
        // Pre-set to an empty array so teams is not null if the parse below throws.
        teams = new JSONArray();
        try {
            teams = new JSONArray(data.getTeams());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Any non-null arguments mean group mode, so they must carry group_number for the parse to
        // succeed.
        if(getArguments() != null ){
            groupNumber = Integer.parseInt(getArguments().get("group_number").toString());
            ((TextView)v.findViewById(R.id.title)).setText("Group "+getArguments().get("group_number").toString());
        }

        // The grid is filled only when loadTeams finishes, after buildTeamOrder has narrowed teams
        // to the group.
        loadTeams();

        FrameLayout back = (FrameLayout) v.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                navigateBack();
            }
        });

        // Records the current joinee screen as "Jteams".
        getDataManager().setJoineeScreen("Jteams");

        return v;
    }

    /**
     * Shows a progress dialog, then hands the request manager a deferred observable that runs
     * buildTeamOrder; onSuccess or onError closes the dialog.
     */
    private void loadTeams(){
        showProgressDialog();

        getRequestManager().subscribeJson(new RequestManager.JsonCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                // teams here is the group-filtered array; an empty group shows the message and
                // leaves the grid without an adapter.
                if(teams.length() != 0){
                    emptyMessage.setVisibility(View.GONE);
                    teamGrid.setVisibility(View.VISIBLE);
                    teamAdapter = new TeamAdapter(getActivity(), teams);
                    teamGrid.setAdapter(teamAdapter);
                }else{
                    emptyMessage.setVisibility(View.VISIBLE);
                }
                hideProgressDialog();
            }

            @Override
            public void onError(String error) {
                showGenericError();
                hideProgressDialog();
            }

            @Override
            public Observable<JSONObject> getObservable() {
                return Observable.defer(new Callable<ObservableSource<? extends JSONObject>>() {
                    @Override
                    public ObservableSource<? extends JSONObject> call() throws Exception {
                        JSONObject data = buildTeamOrder();
                        return Observable.just(data);
                    }
                });
            }
        });
    }

    // Keeps only the selected group's teams; the team_num ordering built below is not stored.
    private JSONObject buildTeamOrder() {

        JSONObject data = new JSONObject();
        int num = teams.length();

        // Same group filter as in PlayerListFragment: a team without group_num is dropped, and
        // teams is replaced with the matches.
        if(getArguments() != null ){
            JSONArray groupTeams = new JSONArray();
            for(int i = 0; i < num; i++){
                try {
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
        JSONArray teamList = new JSONArray();

        int siz = 0 , min = 400, pos = 0;

        try {
            // Each pass moves the remaining team with the lowest team_num into teamList; for
            // team_num values 2, 5, 1 the passes pick 1, then 2, then 5.
            while(siz < num){
                for(int i = 0; i < list.size(); i++){
                    scionoftech.json.JsonDocument document = list.getDocument(i);
                    if(min > Integer.parseInt(document.get("team_num").toString())){
                        min =  Integer.parseInt(document.get("team_num").toString());
                        pos = i;
                    }
                }
                teamList.put(new JSONObject(list.get(pos).toString()));
                list.remove(pos);
                min = 400;
                siz++;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Returned empty; onSuccess reads the teams field, not this object.
        return data;
    }

    public class TeamAdapter extends BaseAdapter {

        LayoutInflater inflater;
        JSONArray teams;

        /**
         * Background circles cycled by position, so cells 0, 1, 2, 3 get green, yellow, purple,
         * then green again.
         */
        int[] colors = new int[]{
                R.drawable.green_circle,
                R.drawable.yellow_circle,
                R.drawable.purplr_circle
        };
        int colorIndex;

        public TeamAdapter(Context context, JSONArray teams) {
            this.teams = teams;
            inflater = LayoutInflater.from(context);
        }

        public int getCount() {
            return teams.length();
        }

        /**
         * getItem and getItemId return placeholders; the grid gets its data only through getView.
         */
        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        public View getView(final int position, View view, ViewGroup parent) {

            TeamViewHolder viewHolder = null;
            // A view is inflated only when none is recycled; the holder stored as its tag spares
            // repeated findViewById lookups when a cell is reused.
            if (view == null) {
                viewHolder = new TeamViewHolder();
                view = inflater.inflate(R.layout.fragment_team_layout, null);
                view.setTag(viewHolder);
                viewHolder.teamNameView = (TextView) view.findViewById(R.id.team_name);
                viewHolder.iconView = (TextView) view.findViewById(R.id.icon);
                viewHolder.playerCountView = (TextView) view.findViewById(R.id.player_in_team);
            } else {
                viewHolder = (TeamViewHolder) view.getTag();
            }
            try {
                viewHolder.teamNameView.setText(teams.getJSONObject(position).get("team_name").toString());
                colorIndex = position % colors.length;
                viewHolder.iconView.setText(FormatUtil.initials(teams.getJSONObject(position).getString("team_name")));
                viewHolder.iconView.setBackgroundResource(colors[colorIndex]);
                // Shows how many entries the team's player_list has; a team without that key
                // throws, and the click listener below is then not set for this cell.
                viewHolder.playerCountView.setText(String.valueOf(teams.getJSONObject(position).getJSONArray("player_list").length()));

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Fragment fragment = new PlayerListFragment();
                        Bundle bundle = new Bundle();
                        // The position is the index in this adapter's teams array, sent as a
                        // string because PlayerListFragment parses it back from its arguments.
                        bundle.putString("team_position", String.valueOf(position));
                        if(getArguments() != null)
                            bundle.putString("group_number", String.valueOf(groupNumber));
                        fragment.setArguments(bundle);
                        getFragmentManager().beginTransaction().replace(R.id.manage_container, fragment).commit();
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return view;
        }

        public class TeamViewHolder {
            TextView teamNameView;
            TextView iconView;
            TextView playerCountView;
        }

    }

    public void navigateBack() {
        // Non-null arguments mean the grid was opened for a group, so back returns to the groups
        // screen; otherwise it returns to the joinee tabs.
        if(getArguments() != null)
            getFragmentManager().beginTransaction().replace(R.id.manage_container, new GroupsFragment()).commit();
        else
            getFragmentManager().beginTransaction().replace(R.id.manage_container, new JoineeTabsFragment()).commit();
    }
}
