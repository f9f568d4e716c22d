/*
 * Shows how the event's entries are spread over the stage one groups, and opens team assignment
 * for that stage. onCreateView reads the group count and entries per group from the parent
 * AssignGroupCardFragment's plan, then calls loadSummary. loadSummary subscribes to a deferred
 * Observable whose only work is buildAssignment, which tallies full and open groups and assigned
 * and unassigned teams into fields. onSuccess copies those fields into the TextViews. The plan has
 * to be parsed before loadSummary, because buildAssignment reads groupCount and entriesPerGroup.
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

public class StageOneFragment extends BaseFragment {

    View rootView;
    int fullGroups=0;
    int unassignedGroups=0;
    /**
     * Counters written by buildAssignment and read by onSuccess and the click listener. totalSlots
     * is groupCount times entriesPerGroup and stays 0 until the plan parses.
     */
    int totalSlots,groupCount=0,entriesPerGroup=0,assignedTeams=0,unassignedTeams=0,teamCount=0;

    JSONObject plan,event;
    JSONArray entries,teams;
    RelativeLayout stageLayout;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_stage, container, false);

        plan=((AssignGroupCardFragment)getParentFragment()).planJson;
        // entries and teams hold the same reference to the parent's teams array, so reading either
        // gives the parent's current entries.
        entries=((AssignGroupCardFragment)getParentFragment()).teams;
        teams=((AssignGroupCardFragment)getParentFragment()).teams;


        stageLayout=rootView.findViewById(R.id.layout);
        // If any plan key is missing, the JSONException skips the rest of this block and leaves
        // totalSlots at 0, so the assign button later shows the toast.
        try {

            groupCount= Integer.parseInt(plan.getJSONObject("plan").getJSONObject("stage_one").getJSONObject("group").get("groups").toString());
            entriesPerGroup=Integer.parseInt(plan.getJSONObject("plan").getJSONObject("stage_one").getJSONObject("group").get("entries_per_groups").toString());
            // Example: 4 groups of 3 entries give 12 slots.
            totalSlots=groupCount*entriesPerGroup;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        loadSummary();

        Button assign=(Button) rootView.findViewById(R.id.assign);
        assign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only a planned stage, with non-zero groups and entries per group, may open
                // AssignTeamsFragment. The stage key and entries reach the data manager before the
                // transaction replaces manage_container.
                if (totalSlots!=0){
                    getDataManager().setStage("stage_one");
                    getDataManager().setEntries(entries);
                    getParentFragment().getFragmentManager().beginTransaction().replace(R.id.manage_container, new AssignTeamsFragment()).commit();
                }
                else
                    showToast("Please plan the event first");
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

                // The values come from the fragment's fields, not from response, because
                // buildAssignment keeps its results there and returns an empty object.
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
                // The summary views are not written on failure, and the progress dialog is hidden
                // on either path.
                showGenericError();
                hideProgressDialog();
            }

            @Override
            public Observable<JSONObject> getObservable() {
                // defer runs buildAssignment at subscription time, not when the Observable is
                // built, so the tally sees the entries as they are when the request runs.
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
     * Every counter is reset and recomputed on each call. The returned empty object only signals
     * that the tally is done.
     */
    public JSONObject buildAssignment(){
        try {
            teamCount = entries.length();
            fullGroups=0; unassignedGroups=0; assignedTeams=0; unassignedTeams=0;
            // One empty inner array per group; index i-1 holds group i.
            JSONArray groups = new JSONArray();
            for (int i = 0; i < groupCount; i++) {
                groups.put(new JSONArray());
            }
            for (int i = 1; i <= groupCount; i++) {
                for (int j = 0; j < teamCount; j++) {
                    // Each entry whose group_num equals i adds one item to group i, so an inner
                    // array's length is the number of entries in that group. A group_num of 0 or
                    // above groupCount is left out. Example: group_num values 1,1,1,2,0 with 2
                    // groups give lengths 3 and 1.
                    if (entries.getJSONObject(j).get("group_num").toString().equals(String.valueOf
                            (i))) {
                        groups.getJSONArray(i - 1).put(entries.getJSONObject(j).get("group_num").toString
                                ());
                    }
                }
            }
            // With no entries the team counters stay 0.
            if (teamCount != 0) {
                for (int i = 0; i < teamCount; i++) {
                    // Any group_num other than "0" counts as assigned, even one above groupCount.
                    // The example above gives 4 assigned teams and 1 unassigned.
                    if (!entries.getJSONObject(i).get("group_num").toString().equals("0"))
                        assignedTeams++;
                    else
                        unassignedTeams++;
                }
            }


            for (int j = 0; j < groups.length(); j++) {
                // A group at exactly entriesPerGroup is full, one below it counts as unassigned,
                // and one above it counts as neither. With 3 per group, the lengths 3 and 1 give
                // one full group and one unassigned group.
                if (groups.getJSONArray(j).length() == entriesPerGroup) {
                    fullGroups++;
                } else if (groups.getJSONArray(j).length() < entriesPerGroup) {
                    unassignedGroups++;
                } else if (groups.getJSONArray(j).length() == 0) {
                    unassignedGroups++;
                }
            }
        } catch (JSONException e) {
            // An entry without group_num ends the tally here, leaving the counters at whatever
            // they had reached.
            e.printStackTrace();
        }
        return(new JSONObject());
    }


}
