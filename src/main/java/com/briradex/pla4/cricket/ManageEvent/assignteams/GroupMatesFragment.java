/*
 * Lets the user view and change which teams belong to one numbered group for the current stage. It
 * works on the team array from the data manager, where each team object holds its group number
 * under a key chosen by stage. onCreateView reads the stage, group number, plan and event, then
 * loadGroupTeams scans the teams to fill selectedTeams, selectedIds and assignedIds and shows this
 * group through GroupAdapter. The bottom-sheet picker (TeamSelectAdapter) and GroupAdapter's
 * remove option both edit the team objects and the shared id lists directly, after which the group
 * list is rebuilt or refreshed. Each scan runs as a deferred Observable through the request
 * manager behind a progress dialog, and returns an empty JSONObject that no handler reads. The OK
 * button gives the edited teams back to the data manager and returns to AssignTeamsFragment.
 */
package com.briradex.pla4.cricket.ManageEvent.assignteams;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.SpecialUtil.BaseFragment;
import com.briradex.pla4.cricket.SpecialUtil.FormatUtil;
import com.briradex.pla4.cricket.SpecialUtil.RequestManager;
import com.briradex.pla4.cricket.Views.BottomSheetDialog;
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

import scionoftech.json.JsonList;
import scionoftech.json.JsonParser;

public class GroupMatesFragment extends BaseFragment {
    private RecyclerView.Adapter groupAdapter;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * Array the current GroupAdapter displays; GroupAdapter's constructor sets it, and
     * unassignTeam replaces it after a removal.
     */
    private JSONArray groupTeams;
    /**
     * Team objects in this group. collectGroupTeams appends to it, buildGroupTeams rebuilds it
     * from teams, unassignTeam replaces it with a copy minus one entry, and picker clicks append
     * to it.
     */
    JSONArray selectedTeams = new JSONArray();
    TextView neededView;
    /**
     * Team ids received as the "new_teams" argument; picker checkbox clicks add and remove ids
     * here, and the OK button passes the list on to AssignTeamsFragment.
     */
    JsonList newTeams = new JsonList();
    /**
     * Length of teams taken once in onCreateView; the loops in collectGroupTeams and unassignTeam
     * run up to it.
     */
    int teamCount;
    JSONArray teams;
    int groupNumber = 0;
    /**
     * Capacity of a group from the stage plan. It stays 0 if the plan lacks the value, and then
     * every selection is refused with a toast because needed is never above 0.
     */
    int entriesPerGroup = 0;
    JSONObject planJson = new JSONObject();
    JSONObject eventJson = new JSONObject();
    TextView groupNameView;
    JSONArray eventTeams;
    LinearLayout noPlayersView;
    private RecyclerView groupList;
    String stage = "";
    String groupKey = "";
    String groupLabel;
    private BottomSheetDialog teamSelectDialog;

    /**
     * _id strings of the teams in this group.
     */
    List selectedIds = new ArrayList<>();
    /**
     * _id strings of every team with a nonzero group number for this stage, this group's teams
     * included; an id here but not in selectedIds belongs to another group.
     */
    List assignedIds = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_view_groupmates, container, false);
        setElevation((RelativeLayout) view.findViewById(R.id.topbar));
        noPlayersView = (LinearLayout) view.findViewById(R.id.no_playmtes) ;
        groupNameView = (TextView) view.findViewById(R.id.group_name);
        groupList = (RecyclerView) view.findViewById(R.id.group_details);
        layoutManager = new LinearLayoutManager(getHostActivity());
        groupList.setLayoutManager(layoutManager);
        stage = getDataManager().getStage();

        if (getArguments() != null) {
            // The value goes through toString, so it is read the same whether it was stored as
            // text or as a number; a non-numeric value throws NumberFormatException, which is not
            // caught here.
            groupNumber = Integer.parseInt(getArguments().get("group_number").toString());
        }
        groupNameView.setText("Group " + groupNumber);
        EventData eventData = getDataManager().getMatch();

        // If one of these parses fails, the error is shown but setup goes on; the fields after the
        // failing step keep their initial values.
        try {
            teams = getDataManager().getTeamData();
            groupLabel = "Teams";
            planJson = new JSONObject(eventData.getPlan());
            eventJson = new JSONObject(eventData.getEventJson());
            eventTeams = new JSONArray(eventData.getTeams());
        } catch (JSONException e) {
            e.printStackTrace();
            showGenericError();
        }


        newTeams = JsonParser.parse(getArguments().getString("new_teams"));
        teamCount = teams.length();

        // Each stage stores the team's group number under its own key
        switch (stage) {
            case "stage_one":
                groupKey = "group_num";
                break;
            case "stage_two":
                groupKey = "group_num_two";
                break;
            case "stage_three":
                groupKey = "group_num_three";
                break;
        }

        Button addteam = (Button) view.findViewById(R.id.add_teams);
        addteam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // If completed_status is missing, getString throws, the exception is only
                    // printed and the picker does not open.
                    if(eventJson.getString("completed_status").equals("STARTED")){
                        Toast.makeText(getHostActivity(),"You can't edit as Event has Already Started!", Toast.LENGTH_LONG).show();
                    }else{
                        showTeamSelector();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        FrameLayout ok = (FrameLayout) view.findViewById(R.id.ok);
        try {
            // Hidden once the event has started, so edits cannot be saved; if completed_status is
            // missing, the exception is printed and the button stays visible.
            if(eventJson.getString("completed_status").equals("STARTED")){
                ok.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Fragment fragment = new AssignTeamsFragment();
                    Bundle args = new Bundle();
                    // The JsonList is turned back into JSON array text; if that parse throws, the
                    // handler stops before setTeamData and no navigation happens.
                    args.putString("new_teams", new JSONArray(newTeams.toString()).toString());
                    // The edited group numbers are written back here. The back button calls
                    // showManageScreen, which passes the original "new_teams" and does not call
                    // setTeamData.
                    getDataManager().setTeamData(teams);
                    fragment.setArguments(args);
                    getFragmentManager().beginTransaction().replace(R.id.manage_container, fragment).commit();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });


        TextView count = (TextView) view.findViewById(R.id.count);
        neededView = (TextView) view.findViewById(R.id.needed);
        try {
            // Reads plan.plan.<stage>.group.entries_per_groups, so stage_two reads
            // plan.plan.stage_two.group.entries_per_groups; any missing level leaves
            // entriesPerGroup at 0.
            entriesPerGroup = Integer.parseInt(planJson.getJSONObject("plan").getJSONObject(stage).getJSONObject("group").get("entries_per_groups").toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        count.setText(String.valueOf(entriesPerGroup));
        // Runs after entriesPerGroup and neededView are set, because its success handler writes
        // entriesPerGroup minus selectedIds.size() into neededView.
        loadGroupTeams();

        FrameLayout back = (FrameLayout) view.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showManageScreen();

            }
        });

        getDataManager().setManageScreen("viewgroups");
        return view;
    }

    /**
     * Returns to AssignTeamsFragment with the "new_teams" argument exactly as this fragment
     * received it, so ids added to or removed from newTeams here are not passed on.
     */
    public void showManageScreen(){
        Fragment fragment = new AssignTeamsFragment();
        Bundle args = new Bundle();
        args.putString("new_teams", getArguments().getString("new_teams"));
        fragment.setArguments(args);
        getFragmentManager().beginTransaction().replace(R.id.manage_container, fragment).commit();
    }

    /**
     * Opens a bottom sheet listing every team in teams. Clicks in that list change the team
     * objects and the id lists at once, so closing with back does not undo them; only OK rebuilds
     * this group's list from teams through loadSelectedTeams.
     */
    private void showTeamSelector() {
        teamSelectDialog = new BottomSheetDialog(getHostActivity(), R.style.Material_App_BottomSheetDialog);
        View btnSheet = LayoutInflater.from(getHostActivity()).inflate(R.layout.select_players, null);
        TextView whichmatch= (TextView) btnSheet.findViewById(R.id.whichmatch);
        TextView titleview= (TextView) btnSheet.findViewById(R.id.title);
        whichmatch.setText("Click to Select Unassigned "+groupLabel+" to this Group\n& Deselect "+groupLabel+" Assigned to other Groups");
        titleview.setText("Add " + groupLabel + " To Group " + groupNumber);
        RecyclerView selectList = (RecyclerView) btnSheet.findViewById(R.id.select_players);
        selectList.setLayoutManager(new LinearLayoutManager(getHostActivity()));
        // The adapter gets the fragment's own teams array, so its rows and its group-number edits
        // act on the same objects that buildGroupTeams scans.
        selectList.setAdapter(new TeamSelectAdapter(teams));
        FrameLayout ok = (FrameLayout) btnSheet.findViewById(R.id.ok);
        ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                loadSelectedTeams();
                teamSelectDialog.cancel();
            }
        });

        FrameLayout back = (FrameLayout) btnSheet.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                teamSelectDialog.cancel();
            }
        });

        teamSelectDialog.heightParam(-1);
        teamSelectDialog.contentView(btnSheet).show();
    }

    /**
     * Rebuilds selectedTeams from the group numbers stored in teams and swaps in a new
     * GroupAdapter over it; the needed count is left as the picker last set it.
     */
    public void loadSelectedTeams() {
        showProgressDialog();
        getRequestManager().subscribeJson(new RequestManager.JsonCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                groupAdapter = new GroupAdapter(selectedTeams);
                groupList.setAdapter(groupAdapter);
                // the empty-group message shown at the start goes once the group lists teams
                noPlayersView.setVisibility(selectedTeams.length() == 0 ? View.VISIBLE : View.GONE);
                hideProgressDialog();
            }

            @Override
            public void onError(String error) {
                showGenericError();
                hideProgressDialog();
            }

            @Override
            public Observable<JSONObject> getObservable() {
                // defer makes buildGroupTeams run when the request manager subscribes, not when
                // getObservable is called.
                return Observable.defer(new Callable() {
                    @Override
                    public Object call() {
                        return createSource();
                    }

                    public ObservableSource<? extends JSONObject> createSource() {
                        return Observable.just(buildGroupTeams());
                    }
                });
            }
        });
    }

    /**
     * Starts from a fresh array, so teams that picker clicks appended to the old selectedTeams do
     * not appear twice. The stored value is compared as text: with groupNumber 3, a value "3"
     * matches. A team lacking groupKey throws and is skipped. The returned object is empty; the
     * result is the new selectedTeams.
     */
    public JSONObject buildGroupTeams() {
        int total = teams.length();
        selectedTeams = new JSONArray();
        for (int i = 0; i < total; i++) {
            try {
                if (teams.getJSONObject(i).get(groupKey).toString().equals(String.valueOf(groupNumber))) {
                    selectedTeams.put(teams.getJSONObject(i));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return new JSONObject();

    }

    /**
     * Picker rows, one per team, each with a colored initials badge and either a checkbox or a
     * badge naming the other group that holds the team.
     */
    class TeamSelectAdapter extends RecyclerView.Adapter {

        private JSONArray teams;
        int colorIndex;
        int[] circleDrawables = {R.drawable.green_circle, R.drawable.yellow_circle, R.drawable.purplr_circle};

        TeamSelectAdapter(JSONArray teams) {
            super();
            this.teams = teams;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                          int viewType) {
            return createTeamHolder(parent, viewType);
        }


        public TeamSelectHolder createTeamHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.team_select, parent, false);
            return new TeamSelectHolder(itemView);
        }


        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindTeamHolder((TeamSelectHolder) holder, position);
        }

        public void bindTeamHolder(TeamSelectHolder holder, int position) {
            try {
                holder.nameView.setText(teams.getJSONObject(position).get("team_name").toString());
                if(!teams.getJSONObject(position).getString("player_city").equals("")){
                    holder.cityView.setVisibility(View.VISIBLE);
                    holder.cityView.setText(teams.getJSONObject(position).getString("player_city"));
                }else{
                    holder.cityView.setVisibility(View.GONE);
                }
                // Colors cycle through the three circle drawables by position: position 4 gives 4
                // % 3 = 1, the yellow circle.
                colorIndex = position % circleDrawables.length;

                String teamName = teams.getJSONObject(position).getString("team_name");
                holder.groupNumView.setText(FormatUtil.initials(teamName));
                holder.groupNumView.setBackgroundResource(circleDrawables[colorIndex]);
                // The check view's tag tracks whether the team is selected for this group
                String checkedInfo = "checked";
                // Three states come from the id lists. An id in assignedIds only means another
                // group holds the team, so the badge shows "G" plus its number (for example "G2")
                // and the checkbox is hidden. An id in both lists is in this group and checked. An
                // id in neither is unassigned and unchecked. An id in selectedIds but not
                // assignedIds matches no branch and keeps the views from the holder's last
                // binding.
                if ((assignedIds.indexOf(teams.getJSONObject(position).get("_id").toString()) != -1)
                        && (selectedIds.indexOf(teams.getJSONObject(position).get("_id").toString()) == -1)) {
                    holder.groupBadge.setVisibility(View.VISIBLE);
                    checkedInfo = "G" + teams.getJSONObject(position).get(groupKey).toString();
                    holder.groupBadge.setVisibility(View.VISIBLE);
                    holder.groupBadge.setText(checkedInfo);
                    holder.groupBadge.setBackgroundResource(circleDrawables[colorIndex]);
                    holder.checkView.setVisibility(View.GONE);
                } else if ((assignedIds.indexOf(teams.getJSONObject(position).get("_id").toString()) != -1)
                        && (selectedIds.indexOf(teams.getJSONObject(position).get("_id").toString()) != -1)) {
                    holder.checkView.setImageResource(R.drawable.pla4_icon_checkbox_checked);
                    checkedInfo = "checked";
                    holder.checkView.setTag(checkedInfo);
                    holder.groupBadge.setVisibility(View.GONE);
                    holder.checkView.setVisibility(View.VISIBLE);
                } else if ((assignedIds.indexOf(teams.getJSONObject(position).get("_id").toString()) == -1)
                        && (selectedIds.indexOf(teams.getJSONObject(position).get("_id").toString()) == -1)) {
                    holder.checkView.setImageResource(R.drawable.pla4_icon_checkbox);
                    checkedInfo = "unchecked";
                    holder.checkView.setTag(checkedInfo);
                    holder.groupBadge.setVisibility(View.GONE);
                    holder.checkView.setVisibility(View.VISIBLE);

                }

                // Listeners capture position at bind time; notifyItemChanged rebinds the row
                // afterwards so it shows the new state.
                holder.checkView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            if (holder.checkView.getTag().equals("unchecked")) {
                                // needed counts free places before this team: with entriesPerGroup
                                // 4 and one team selected it is 3, and the view then shows 2.
                                int needed = entriesPerGroup - selectedIds.size();
                                if (needed > 0) {
                                    // the count left once this team is added
                                    neededView.setText(String.valueOf(needed - 1));
                                    // buildGroupTeams later matches on this group number, written
                                    // as text into the shared team object; the object appended to
                                    // selectedTeams is that same object.
                                    GroupMatesFragment.this.teams.getJSONObject(position).put(groupKey, String.valueOf(groupNumber));
                                    holder.checkView.setImageResource(R.drawable.pla4_icon_checkbox_checked);
                                    holder.checkView.setTag("checked");
                                    holder.groupBadge.setVisibility(View.GONE);
                                    selectedTeams.put(GroupMatesFragment.this.teams.getJSONObject(position));
                                    selectedIds.add(teams.getJSONObject(position).get("_id").toString());
                                    if (assignedIds.indexOf(teams.getJSONObject(position).get("_id").toString()) == -1) {
                                        assignedIds.add(teams.getJSONObject(position).get("_id").toString());
                                    }
                                    newTeams.add(teams.getJSONObject(position).get("_id").toString());
                                    notifyItemChanged(position);
                                } else {
                                    Toast.makeText(getHostActivity(), "You have already selected enough " + groupLabel, Toast.LENGTH_SHORT).show();
                                }
                            } else if (holder.checkView.getTag().equals("checked")) {
                                if (selectedIds.indexOf(teams.getJSONObject(position).get("_id").toString()) != -1) {
                                    int indexs = selectedIds.indexOf(teams.getJSONObject(position).get("_id").toString());
                                    selectedIds.remove(indexs);
                                }
                                if (assignedIds.indexOf(teams.getJSONObject(position).get("_id").toString()) != -1) {
                                    int indexs = assignedIds.indexOf(teams.getJSONObject(position).get("_id").toString());
                                    assignedIds.remove(indexs);
                                }
                                GroupMatesFragment.this.teams.getJSONObject(position).put(groupKey, "0");
                                holder.checkView.setImageResource(R.drawable.pla4_icon_checkbox);
                                holder.checkView.setTag("unchecked");
                                holder.groupBadge.setVisibility(View.GONE);
                                // Recomputed from the list size after removal: with 4 places and 2
                                // selected before unchecking, it shows 3.
                                neededView.setText(String.valueOf(entriesPerGroup - selectedIds.size()));
                                // Only one occurrence of the id is removed from newTeams.
                                int removeitem = newTeams.indexOf(teams.getJSONObject(position).get("_id").toString());
                                if (removeitem != -1) {
                                    newTeams.remove(newTeams.indexOf(teams.getJSONObject(position).get("_id").toString()));
                                }
                                notifyItemChanged(position);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

                // Tapping a team's other-group badge moves it into this group under the same
                // capacity check as the checkbox; assignedIds already holds its id, and unlike the
                // checkbox path the id is not added to newTeams.
                holder.groupBadge.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            int needed = entriesPerGroup - selectedIds.size();
                            if (needed > 0) {
                                neededView.setText(String.valueOf(needed - 1));
                                GroupMatesFragment.this.teams.getJSONObject(position).put(groupKey, String.valueOf(groupNumber));
                                holder.checkView.setImageResource(R.drawable.pla4_icon_checkbox_checked);
                                holder.checkView.setTag("checked");
                                holder.groupBadge.setVisibility(View.GONE);
                                selectedTeams.put(GroupMatesFragment.this.teams.getJSONObject(position));
                                selectedIds.add(teams.getJSONObject(position).get("_id").toString());
                                if (assignedIds.indexOf(teams.getJSONObject(position).get("_id").toString()) == -1) {
                                    assignedIds.add(teams.getJSONObject(position).get("_id").toString());
                                }
                                notifyItemChanged(position);
                            } else {
                                Toast.makeText(getHostActivity(), "You have already selected enough " + groupLabel, Toast.LENGTH_SHORT).show();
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
            return teams.length();
        }

        class TeamSelectHolder extends RecyclerView.ViewHolder {
            TextView groupBadge;
            TextView cityView;
            TextView nameView;
            TextView groupNumView;
            ImageView checkView;

            TeamSelectHolder(View itemView) {
                super(itemView);
                groupBadge = (TextView) itemView.findViewById(R.id.icon);
                cityView = (TextView) itemView.findViewById(R.id.city);
                nameView = (TextView) itemView.findViewById(R.id.group_name);
                checkView = (ImageView) itemView.findViewById(R.id.select);
                groupNumView = (TextView) itemView.findViewById(R.id.group_num);

            }

        }
    }

    /**
     * Takes a one-element array holding the tapped row's position; after unassignTeam runs, it
     * shows the freed count and refreshes the current groupAdapter, which reads the replaced
     * groupTeams.
     */
    private void removeFromGroup(final int[] indexes) {
        showProgressDialog();
        getRequestManager().subscribeJson(new RequestManager.JsonCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                int needed = entriesPerGroup - selectedIds.size();
                neededView.setText(String.valueOf(needed));
                groupAdapter.notifyDataSetChanged();
                hideProgressDialog();
            }

            @Override
            public void onError(String error) {
                showGenericError();
                hideProgressDialog();
            }

            @Override
            public Observable<JSONObject> getObservable() {
                return Observable.defer(new Callable() {
                    @Override
                    public Object call() {
                        return createSource();
                    }

                    public ObservableSource<? extends JSONObject> createSource() {
                        return Observable.just(unassignTeam(indexes));
                    }
                });
            }
        });
    }

    /**
     * Finds the first team in teams whose team_num matches the removed row, sets its group number
     * to "0", then removes the row from a copy of selectedTeams. GroupAdapter's constructor points
     * groupTeams at the array it is given, which is selectedTeams in both callers, so pos indexes
     * the same list in both.
     */
    private JSONObject unassignTeam(int[] indexes) {
        int pos = indexes[0];
        for (int i = 0; i < teamCount; i++) {
            try {
                if (teams.getJSONObject(i).get("team_num").toString().equals(groupTeams.getJSONObject(pos).get("team_num").toString())) {
                    teams.getJSONObject(i).put(groupKey, "0");
                    break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        JsonList gTeams = JsonParser.parse(selectedTeams.toString());
        gTeams.remove(pos);
        // The id lookups read groupTeams before it is replaced at the end of this block; doing
        // them afterwards would pick up the next team, which shifts into pos.
        try {
            if (selectedIds.indexOf(groupTeams.getJSONObject(pos).get("_id").toString()) != -1) {
                int SIndex = selectedIds.indexOf(groupTeams.getJSONObject(pos).get("_id").toString());
                selectedIds.remove(SIndex);
            }
            if (assignedIds.indexOf(groupTeams.getJSONObject(pos).get("_id").toString()) != -1) {
                int AIndex = assignedIds.indexOf(groupTeams.getJSONObject(pos).get("_id").toString());
                assignedIds.remove(AIndex);
            }
            selectedTeams = new JSONArray(gTeams.toString());
            // Reassigning groupTeams is what makes notifyDataSetChanged in removeFromGroup show
            // the shorter list.
            groupTeams = selectedTeams;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new JSONObject();
    }

    /**
     * First fill of the group list. If this group has no teams, the empty-group view is shown and
     * no adapter is set, so groupAdapter stays null until loadSelectedTeams creates one.
     */
    private void loadGroupTeams() {
        showProgressDialog();
        getRequestManager().subscribeJson(new RequestManager.JsonCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                if(selectedTeams.length() != 0){
                    groupAdapter = new GroupAdapter(selectedTeams);
                    groupList.setAdapter(groupAdapter);
                }else{
                    noPlayersView.setVisibility(View.VISIBLE);
                }
                // With 4 entries per group and 3 teams found, the view shows 1.
                int needed = entriesPerGroup - selectedIds.size();
                neededView.setText(String.valueOf(needed));
                hideProgressDialog();
            }

            @Override
            public void onError(String error) {
                showGenericError();
                hideProgressDialog();
            }

            @Override
            public Observable<JSONObject> getObservable() {
                return Observable.defer(new Callable() {
                    @Override
                    public Object call() {
                        return createSource();
                    }

                    public ObservableSource<? extends JSONObject> createSource() {
                        return Observable.just(collectGroupTeams());
                    }
                });
            }
        });
    }

    /**
     * Appends to selectedTeams and both id lists without clearing them first; its only caller is
     * loadGroupTeams, run from onCreateView. The value is parsed as an integer here, unlike the
     * text comparison in buildGroupTeams, and a non-numeric value throws NumberFormatException,
     * which the JSONException catch does not handle. With groupNumber 2 and values "2", "0", "1",
     * the first team goes into selectedTeams, selectedIds and assignedIds, and the third into
     * assignedIds only.
     */
    private JSONObject collectGroupTeams() {

        for (int i = 0; i < teamCount; i++) {
            try {
                if (Integer.parseInt(teams.getJSONObject(i).get(groupKey).toString()) == groupNumber) {
                    selectedTeams.put(teams.getJSONObject(i));
                    selectedIds.add(teams.getJSONObject(i).get("_id").toString());
                }
                if (!teams.getJSONObject(i).get(groupKey).toString().equals("0")) {
                    assignedIds.add(teams.getJSONObject(i).get("_id").toString());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return new JSONObject();
    }

    /**
     * Rows for this group's teams, each with a remove option. It reads the outer groupTeams field
     * rather than a field of its own, so replacing that field changes what it shows.
     */
    class GroupAdapter extends RecyclerView.Adapter {
        int colorIndex;
        int[] circleDrawables = {R.drawable.green_circle, R.drawable.yellow_circle, R.drawable.purplr_circle};


        GroupAdapter(JSONArray teams) {
            super();
            groupTeams = teams;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                          int viewType) {
            return createGroupHolder(parent, viewType);
        }


        public GroupHolder createGroupHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.playgroup, parent, false);
            return new GroupHolder(itemView);
        }


        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindGroupHolder((GroupHolder) holder, position);
        }

        public void bindGroupHolder(GroupHolder holder, int position) {
            try {
                holder.nameView.setText(groupTeams.getJSONObject(position).get("team_name").toString());
                colorIndex = position % circleDrawables.length;
                String teamName = groupTeams.getJSONObject(position).get("team_name").toString();
                if(!groupTeams.getJSONObject(position).getString("player_city").equals("")){
                    holder.tagLineView.setVisibility(View.VISIBLE);
                    holder.tagLineView.setText(groupTeams.getJSONObject(position).getString("player_city"));
                }else{
                    holder.tagLineView.setVisibility(View.GONE);
                }

                holder.badgeView.setText(FormatUtil.initials(teamName));
                holder.badgeView.setBackgroundResource(circleDrawables[colorIndex]);

                // The chosen option is matched by its label text, so the labels in options and the
                // case strings must stay identical.
                holder.deleteView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final CharSequence[] options = {"Remove from group", "Cancel"};

                        AlertDialog.Builder builder = new AlertDialog.Builder(getHostActivity());
                        builder.setItems(options, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int item) {
                                String opt = options[item].toString();
                                switch (opt) {

                                    case "Remove from group":
                                        // position is the row's bind-time position;
                                        // notifyDataSetChanged after each removal rebinds all
                                        // rows, so later taps use updated positions.
                                        int indexes[] = {position};
                                        removeFromGroup(indexes);
                                        break;
                                    case "Cancel":
                                        dialog.dismiss();
                                        break;
                                }
                            }
                        });
                        builder.show();
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        @Override
        public int getItemCount() {
            return groupTeams.length();
        }

        class GroupHolder extends RecyclerView.ViewHolder {
            TextView badgeView;
            TextView nameView;
            CircleImageView profileImage;
            RelativeLayout deleteView;
            TextView tagLineView;

            GroupHolder(View itemView) {
                super(itemView);
                badgeView = (TextView) itemView.findViewById(R.id.icon);
                nameView = (TextView) itemView.findViewById(R.id.group_name);
                deleteView = (RelativeLayout) itemView.findViewById(R.id.delete);
                tagLineView = (TextView) itemView.findViewById(R.id.tag_line);
                profileImage = (CircleImageView) itemView.findViewById(R.id.profile_image);
            }

        }
    }
}
