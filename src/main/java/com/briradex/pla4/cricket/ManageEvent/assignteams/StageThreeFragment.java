/*
 * Summarises the stage three groups and opens team assignment for that stage. onCreateView reads
 * the stage three group count and size from the parent AssignGroupCardFragment's plan, then
 * loadSummary runs buildAssignment through a deferred Observable and shows its counters in
 * onSuccess. buildAssignment first builds a list of only the entries with a positive
 * team_seed_three, ordered from highest seed down. It then tallies groups and teams from that
 * list's group_num_three values. Assignment opens only after the tally finds a full group.
 */
package com.briradex.pla4.cricket.ManageEvent.assignteams;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.SpecialUtil.BaseFragment;
import com.briradex.pla4.cricket.SpecialUtil.RequestManager;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import scionoftech.json.JsonList;
import scionoftech.json.JsonParser;

public class StageThreeFragment extends BaseFragment {

    View rootView;
    int fullGroups=0;
    int unassignedGroups=0;
    /**
     * Filled in by buildAssignment; totalSlots is the product of the two plan values and stays 0
     * if the plan cannot be read.
     */
    int totalSlots,groupCount=0,entriesPerGroup=0,assignedTeams=0,unassignedTeams=0,teamCount=0;

    JSONObject plan,event;
    JSONArray entries,teams;
    RelativeLayout stageLayout;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_stage, container, false);

        plan=((AssignGroupCardFragment)getParentFragment()).planJson;
        // entries and teams both refer to the parent's teams array.
        entries=((AssignGroupCardFragment)getParentFragment()).teams;
        teams=((AssignGroupCardFragment)getParentFragment()).teams;


        stageLayout=rootView.findViewById(R.id.layout);
        // A missing stage_three key leaves groupCount, entriesPerGroup or totalSlots at their
        // defaults, and the catch lets the screen load anyway.
        try {

            groupCount= Integer.parseInt(plan.getJSONObject("plan").getJSONObject("stage_three").getJSONObject("group").get("groups").toString());
            entriesPerGroup=Integer.parseInt(plan.getJSONObject("plan").getJSONObject("stage_three").getJSONObject("group").get("entries_per_groups").toString());
            totalSlots=groupCount*entriesPerGroup;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        loadSummary();

        Button assign=(Button) rootView.findViewById(R.id.assign);
        assign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // fullGroups is 0 until buildAssignment has run and found a stage three group
                // exactly full, so a tap before the summary finishes shows the toast. The entries
                // and stage key are handed to the data manager before the parent's fragment
                // manager swaps in AssignTeamsFragment.
                if (fullGroups!=0) {

                    getDataManager().setEntries(entries);
                    getDataManager().setStage("stage_three");
                    getParentFragment().getFragmentManager().beginTransaction().replace(R.id.manage_container, new AssignTeamsFragment()).commit();
                }
                else
                    showToast("Stage Two is not yet Completed");
            }
        });

        getDataManager().setManageScreen("AssignGroupcard");
        return rootView;
    }


    public void loadSummary() {
        showProgressDialog();
        getRequestManager().subscribeJson(new RequestManager.JsonCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                TextView tv_groups = rootView.findViewById(R.id.total_groups);
                TextView tv_teams = rootView.findViewById(R.id.group_not_assigned);
                TextView tv_total_slots = rootView.findViewById(R.id.fully_assigned_groups);
                TextView tv_tot_teams = rootView.findViewById(R.id.total_groups1);
                TextView tv_team_groups = rootView.findViewById(R.id.total_teams);
                TextView tv_participating_teams = rootView.findViewById(R.id.participating_teams);
                TextView tv_assigned_slots = rootView.findViewById(R.id.teams_assigned);
                TextView tv_unassigned_slots = rootView.findViewById(R.id.teams_not_assigned);

                // onSuccess ignores response and reads the counters buildAssignment left in the
                // fields.
                tv_participating_teams.setText(String.valueOf(teamCount));
                tv_groups.setText(String.valueOf(groupCount));
                tv_tot_teams.setText(String.valueOf(groupCount));
                tv_team_groups.setText(String.valueOf(teamCount));
                tv_total_slots.setText(String.valueOf(fullGroups));
                tv_teams.setText(String.valueOf(unassignedGroups));
                tv_participating_teams.setText(String.valueOf(totalSlots));
                tv_assigned_slots.setText(String.valueOf(assignedTeams));
                tv_unassigned_slots.setText(String.valueOf(unassignedTeams));

                hideProgressDialog();
            }

            @Override
            public void onError(String errorMessage) {
                // The views are left unwritten and the dialog is still hidden.
                showGenericError();
                hideProgressDialog();
            }

            @Override
            public Observable<JSONObject> getObservable() {
                // Wrapping the call in defer makes buildAssignment run once per subscription, not
                // while the Observable is being built.
                return Observable.defer(new Callable<ObservableSource<? extends JSONObject>>() {

                    @Override
                    public ObservableSource<? extends JSONObject> call() throws Exception {
                        return Observable.just(buildAssignment());
                    }
                });
            }
        });
    }

    /**
     * Resets and recomputes every counter and returns an empty object that only marks completion.
     */
    public JSONObject buildAssignment(){
        try {
            // teamCount counts every entry, seeded or not, while the later tallies only cover
            // seeded entries.
            teamCount = entries.length();
            fullGroups=0; unassignedGroups=0; assignedTeams=0; unassignedTeams=0;
            JSONArray groups = new JSONArray();
            for (int i = 0; i < groupCount; i++) {
                groups.put(new JSONArray());
            }
            int p=-1;
            JSONArray assigned_entries=new JSONArray();
            try {
                // entries is serialised and parsed into a separate JsonList, so chosen entries can
                // be removed from j while the parent's array keeps its length.
                JsonList j=JsonParser.parse(entries.toString());
                assigned_entries=new JSONArray();
                // Move the seeded entries over one by one, highest seed first
                for(int k=0;k<entries.length();k++){
                     // p is reset on each pass, so a pass that finds no positive seed adds
                     // nothing.
                     p=-1;
                    int maxSeed=0;
                    for(int i=0;i<j.size();i++){
                        int seed=Integer.parseInt(j.getDocument(i).get("team_seed_three").toString());
                        if(seed>0) {
                            // Using <= means that between equal seeds the later position in j
                            // wins.
                            if (maxSeed <= seed) {
                                maxSeed = Integer.parseInt(j.getDocument(i).get("team_seed_three").toString());
                                p = i;
                            }
                        }
                    }
                    // Entries with a seed of 0 or below are never picked, so after the seeded ones
                    // run out the remaining passes do nothing. Example: seeds 2,0,5,2 yield the 5,
                    // then the second 2, then the first 2, and the 0 is dropped.
                    if(p>-1) {
                        // The chosen document is copied into a new JSONObject through its string
                        // form before being removed from j.
                        assigned_entries.put(new JSONObject(j.getDocument(p).toString()));
                        j.remove(p);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // length counts only the seeded entries that were moved over.
            int length = assigned_entries.length();


            for (int i = 1; i <= groupCount; i++) {
                for (int j = 0; j < length; j++) {
                    // Each seeded entry whose group_num_three equals i adds one item to inner
                    // array i-1, so each array's length is that group's entry count.
                    if (assigned_entries.getJSONObject(j).get("group_num_three").toString().equals(String.valueOf
                            (i))) {
                        groups.getJSONArray(i - 1).put(assigned_entries.getJSONObject(j).get("group_num_three")
                                .toString());
                    }
                }
            }
            if (length != 0) {
                for (int i = 0; i < length; i++) {
                    // A group_num_three of "0" or an empty string counts as unassigned; any other
                    // value counts as assigned.
                    if (!assigned_entries.getJSONObject(i).get("group_num_three").toString().equals("0") && !assigned_entries.getJSONObject(i).get("group_num_three").toString().equals(""))
                        assignedTeams++;
                    else
                        unassignedTeams++;
                }
            }

            for (int j = 0; j < groups.length(); j++) {
                // Exactly entriesPerGroup makes a group full and fewer makes it unassigned.
                // Example: sizes 4, 2 and 5 with 4 per group give one full group and one
                // unassigned group, and the group of 5 is counted in neither.
                if (groups.getJSONArray(j).length() == entriesPerGroup) {
                    fullGroups++;
                } else if (groups.getJSONArray(j).length() < entriesPerGroup) {
                    unassignedGroups++;
                } else if (groups.getJSONArray(j).length() == 0) {
                    unassignedGroups++;
                }
            }
        } catch (JSONException e) {
            // A missing team_seed_three, group_num_three or JSON key stops the work here with the
            // counters partly filled.
            e.printStackTrace();
        }
        return(new JSONObject());
    }


}
