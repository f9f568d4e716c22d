/*
 * Shows the groups of the current tournament stage as a grid and lets the organiser place teams
 * into them, either by a random shuffle or by opening one group at a time. onCreateView reads the
 * event plan, team list and event status from the data manager, picks the team field that holds
 * the group number for the stage, and starts loadGroupNumbers, whose deferred step
 * collectAssignedIds gathers already grouped teams before the grid is built. Random assignment
 * runs shuffleTeamsIntoGroups, then seedTeams posts the result to the "seedteams" endpoint and
 * reloads a fresh instance of this screen. Saving manual edits goes through saveAssignments and
 * seedTeamsAndReturn, which post the same payload shape and then return to
 * AssignGroupCardFragment. Both assign buttons refuse edits once the event status reads STARTED.
 */
package com.briradex.pla4.cricket.ManageEvent.assignteams;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.SpecialUtil.AlertDialogHelper;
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

import scionoftech.json.JsonList;

public class AssignTeamsFragment extends BaseFragment {

    GridView groupGrid;
    /**
     * Working team list; each entry is a JSON object with an "_id" and a stage-specific group
     * field, and the shuffle and seed steps mutate or replace it.
     */
    JSONArray teams;
    RelativeLayout layout;
    Button skipButton;
    String stageName = "";
    JSONArray savedTeams;
    JSONObject eventInfo;
    int entriesPerGroup;
    /**
     * groupKey names the team field that holds the group number for the current stage; it stays ""
     * when the stage name matches none of the three cases, so lookups by it throw JSONException
     * and are skipped.
     */
    String itemLabel, groupKey ="";
    /**
     * Ids consumed by shuffleTeamsIntoGroups; each id is removed as soon as its team is placed.
     */
    List shuffledIds = new ArrayList();
    /**
     * Group labels "1" to groupCount as strings; they set the grid size and the slot total in the
     * save check.
     */
    JSONArray groupNumbers;
    /**
     * Ids of teams that already hold a non-empty, non-zero group value; compared against
     * entriesPerGroup times the group count to decide whether saving is allowed.
     */
    List<String> assignedIds= new ArrayList<>();
    JSONObject eventStatus;
    int participants, groupCount;
    /**
     * Every team id gathered by the last shuffle, sent as "new_teams" in the random-assign
     * payload.
     */
    JsonList newTeams = new JsonList();
    /**
     * Scratch counter that every adapter getView call resets and reuses.
     */
    int assignedCount = 0;

    /**
     * Sets up views and parsed state, starts the async group load, and wires the back, assign and
     * save buttons; the grid itself appears only when loadGroupNumbers reports success.
     */
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {

        View rootView = layoutInflater.inflate(R.layout.fragment_assign_teams_to_groups, viewGroup, false);
        layout= rootView.findViewById(R.id.layout);
        setElevation(rootView.findViewById(R.id.topbar));

        groupGrid = rootView.findViewById(R.id.groups);

        stageName= getDataManager().getStage();

        EventData eventData = getDataManager().getMatch();
        // Parse failures are only logged, so any field after the failing line stays null or zero.
        try {
            eventInfo= new JSONObject(eventData.getPlan());
            savedTeams = new JSONArray(eventData.getTeams());
            eventStatus = new JSONObject(eventData.getEventJson());
            teams= getDataManager().getTeamData();
            TextView title= rootView.findViewById(R.id.title);
            itemLabel ="Team";
            title.setText( "Assign Teams To Group");
            // The value is read as text and then parsed, so a JSON number or a numeric string both
            // work.
            participants= Integer.parseInt(eventInfo.get("participants").toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            // The stage name picks both the team field for group numbers and the group count from
            // plan.<stage>.group.groups; an unknown stage leaves groupKey "" and groupCount 0.
            switch(stageName){
                case "stage_one":
                    groupKey="group_num";
                    groupCount= Integer.parseInt(eventInfo.getJSONObject("plan").getJSONObject("stage_one").getJSONObject("group").get("groups").toString());
                    break;
                case "stage_two":
                    groupKey="group_num_two";
                    groupCount= Integer.parseInt(eventInfo.getJSONObject("plan").getJSONObject("stage_two").getJSONObject("group").get("groups").toString());
                    break;
                case "stage_three":
                    groupKey="group_num_three";
                    groupCount= Integer.parseInt(eventInfo.getJSONObject("plan").getJSONObject("stage_three").getJSONObject("group").get("groups").toString());
                    break;
            }

        }
        catch (JSONException e) {
            e.printStackTrace();
        }

        // Only starts loading; the adapter and the save button visibility are set in its success
        // callback.
        loadGroupNumbers();
        skipButton= rootView.findViewById(R.id.skip);

        FrameLayout back= rootView.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The save button is visible only when pending new_teams exist or slots remain
                // unfilled, so leaving then asks first; CANCEL just closes the dialog and stays
                // here.
                if(skipButton.getVisibility()==View.VISIBLE)
                    getSettings().showTwoButtonDialog(getActivity(), "Alert",
                            "Do you want to skip saving changes?", "OK", "CANCEL", false, new AlertDialogHelper.DualActionCallback() {
                                @Override
                                public void onPositive() {
                                    openManageFragment();
                                }

                                @Override
                                public void onNegative() {

                                }
                            });
                else
                    openManageFragment();
            }
        });

        TextView randomAssign= rootView.findViewById(R.id.auto_assign);
        TextView individualAssign= rootView.findViewById(R.id.manual_assign);

        individualAssign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Past the STARTED check this only swaps button backgrounds; teams are placed
                    // manually by tapping a group cell in the grid.
                    if(eventStatus.getString("completed_status").equals("STARTED")){
                        Toast.makeText(getActivity(),"You can't edit as Event has Already Started!", Toast.LENGTH_LONG).show();
                    }else{
                        randomAssign.setBackgroundResource(R.drawable.manage_button);
                        individualAssign.setBackgroundResource(R.drawable.green_button);

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            randomAssign.setTextColor(getResources().getColor(R.color.card_background, null));
                            individualAssign.setTextColor(getResources().getColor(R.color.card_background, null));
                        } else {
                            randomAssign.setTextColor(getResources().getColor(R.color.card_background));
                            individualAssign.setTextColor(getResources().getColor(R.color.card_background));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        randomAssign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Same STARTED guard as the manual option; past it, the shuffle and the server
                    // post run through saveAndMoveTeams.
                    if(eventStatus.getString("completed_status").equals("STARTED")){
                        Toast.makeText(getActivity(),"You can't edit as Event has Already Started!", Toast.LENGTH_LONG).show();
                    }else{
                        individualAssign.setBackgroundResource(R.drawable.manage_button);
                        randomAssign.setBackgroundResource(R.drawable.green_button);

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            randomAssign.setTextColor(getResources().getColor(R.color.card_background, null));
                            individualAssign.setTextColor(getResources().getColor(R.color.card_background, null));
                        } else {
                            randomAssign.setTextColor(getResources().getColor(R.color.card_background));
                            individualAssign.setTextColor(getResources().getColor(R.color.card_background));
                        }
                        saveAndMoveTeams();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        try {
            // Same plan path as the group count, but read with the stage name itself rather than
            // through the switch.
            entriesPerGroup= Integer.parseInt(eventInfo.getJSONObject("plan").getJSONObject(stageName).getJSONObject("group").get("entries_per_groups").toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saving needs every slot filled: 4 groups of 3 need exactly 12 ids in
                // assignedIds; any other count only shows the dialog and nothing is sent.
                if(assignedIds.size()!=(entriesPerGroup*groupNumbers.length())) {
                    getSettings().showConfirmDialog(getActivity(), "Alert",
                            "All Groups should have "+entriesPerGroup+" Teams/Players to save the changes done by you", "OK", false, new AlertDialogHelper.ActionCallback() {
                                @Override
                                public void onConfirm() {
                                }
                            });
                }else{
                    saveAssignments();
                }
            }
        });
        // Records this screen as the current manage screen in the data manager.
        getDataManager().setManageScreen("assignteamstogroups");
        return rootView;
    }

    /**
     * Grid adapter with one cell per group label; each cell shows "Group N", its initials on a
     * coloured circle and how many teams carry that group number, and tapping it opens
     * GroupMatesFragment for that group.
     */
    public class TeamGroupAdapter extends BaseAdapter {

        JSONArray groupNumbers;
        LayoutInflater inflater;
        int colorIndex;
        int[] circleDrawables;

        public TeamGroupAdapter(Context context, JSONArray groupNumbers) {
            // Three circle backgrounds that cells cycle through by position.
            this.circleDrawables = new int[]{R.drawable.green_circle, R.drawable.yellow_circle, R.drawable.purplr_circle};
            this.groupNumbers = groupNumbers;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return groupNumbers.length();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            final GroupViewHolder holder;
            // Standard holder pattern: a new cell stores its child views in the tag, and a
            // recycled cell reads them back.
            if (view == null) {
                holder = new GroupViewHolder();
                view = inflater.inflate(R.layout.fragment_team_layout, null);
                view.setTag(holder);
                holder.typeIcon= view.findViewById(R.id.icon_type);
                holder.teamNameView = view.findViewById(R.id.team_name);
                holder.iconTextView = view.findViewById(R.id.icon);
                holder.playerCountView = view.findViewById(R.id.player_in_team);
            } else {
                holder = (GroupViewHolder) view.getTag();
            }

            // Reset for each cell because the counter is a fragment field shared by all cells.
            assignedCount=0;

            try {
                String user=String.valueOf("Group "+groupNumbers.get(i).toString());
                holder.teamNameView.setText(FormatUtil.capitalizeWords(user));
                // Position 4 gives 4 % 3 = 1, the yellow circle.
                colorIndex =i % circleDrawables.length;
                holder.iconTextView.setText(FormatUtil.initials(user));
                holder.iconTextView.setBackgroundResource(circleDrawables[colorIndex]);
                // Count the teams already placed in this group
                for(int j=0; j< teams.length(); j++){
                    // Compared as strings so numeric and text group values both match a label like
                    // "2"; a team without the group field throws, and the rest of this cell's
                    // setup is skipped.
                    if(groupNumbers.get(i).toString().equals(teams.getJSONObject(j).get(groupKey).toString())){
                        assignedCount++;
                    }
                }
                holder.typeIcon.setImageResource(R.drawable.pla4_icon_cricket_teams);
                holder.playerCountView.setText(String.valueOf(assignedCount));


                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Fragment fragment = new GroupMatesFragment();
                        Bundle bundle = new Bundle();
                        // Position plus one, matching the "1" to n labels built for groupNumbers.
                        bundle.putString("group_number",String.valueOf(i+1));
                        // Pending new_teams from this fragment's arguments are passed on, or an
                        // empty JSON array when there are none.
                        if (getArguments() != null && getArguments().containsKey("new_teams")) {
                            bundle.putString("new_teams",getArguments().getString("new_teams"));
                        }else{
                            bundle.putString("new_teams",new JSONArray().toString());
                        }

                        fragment.setArguments(bundle);
                        getFragmentManager().beginTransaction()
                                .replace(R.id.manage_container, fragment)
                                .commit();
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return view;
        }

        public class GroupViewHolder {
            TextView teamNameView, playerCountView, iconTextView;
            ImageView typeIcon;
        }
    }

    /**
     * Runs through the request manager with an empty result so the progress dialog is up while the
     * payload is built; onSuccess assembles teams, pending new_teams, type, stage name and stage
     * number, then hands off to seedTeamsAndReturn.
     */
    public void saveAssignments(){
        showProgressDialog();
        RequestManager.JsonCallback jsonCallback = new RequestManager.JsonCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                try {
                    JSONObject jsonObject= new JSONObject();
                    // new_teams arrives as a JSON string in the arguments and is parsed here, then
                    // copied again through toString below.
                    JSONArray teamsRequest= new JSONArray(getArguments().getString("new_teams"));
                    jsonObject.put("teams",teams);
                    jsonObject.put("new_teams",new JSONArray(teamsRequest.toString()));
                    jsonObject.put("type","group");
                    jsonObject.put("stage_name", stageName);
                    // Maps stage_one, stage_two and stage_three to "1", "2" and "3"; any other
                    // name sends no "stage" key.
                    switch(stageName){
                        case "stage_one":
                            jsonObject.put("stage", "1");
                            break;
                        case "stage_two":
                            jsonObject.put("stage", "2");
                            break;
                        case "stage_three":
                            jsonObject.put("stage", "3");
                            break;
                    }
                    seedTeamsAndReturn(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                // Failure hides the progress dialog opened at the start of this method.
                showGenericError();
                hideProgressDialog();
            }

            @Override
            public Observable<JSONObject> getObservable() {
                return Observable.defer(new Callable<ObservableSource<JSONObject>>() {
                    @Override
                    public ObservableSource<JSONObject> call() {
                        return Observable.just(emptyResult());
                    }
                });
            }
        };
        getRequestManager().subscribeJson(jsonCallback);
    }

    /**
     * Posts the shuffled payload when connected; on success the returned teams become the match
     * teams, teams sent straight to the next stage are dropped from the local copy, and the screen
     * is rebuilt. Offline or on a failed post, an error is shown and the progress dialog closed.
     */
    public void seedTeams(JSONObject jsonObject){
        if (isConnected()) {
            getConnectionTracker().post("seedteams", jsonObject, new ApiClient.ApiCallback() {
                @Override
                public void onSuccess(JSONObject jsonObject) {

                    try {
                        // Stores the full returned list before any trimming below.
                        getDataManager().setMatchTeams(jsonObject.getJSONObject("data").getJSONArray("teams").toString());
                        teams= jsonObject.getJSONObject("data").getJSONArray("teams");
                        // Teams moving directly to the next stage are not grouped here
                        if(eventInfo.getString("directly_moving_status").equals("yes")){
                            // Removing index 0 repeatedly drops the first N teams: with N at 2 and
                            // 10 teams returned, 8 remain. setMatchTeams above already got the
                            // full list, so only the local teams copy is trimmed.
                            int direct= Integer.parseInt(eventInfo.getString("directly_moving_participants"));
                            for(int i=0; i<direct; i++){
                                teams.remove(0);
                            }
                        }
                        // The trimmed list becomes the team data the next instance of this
                        // fragment reads in onCreateView.
                        getDataManager().setTeamData(teams);
                        hideProgressDialog();
                        // The new instance has no arguments, so its loadGroupNumbers callback
                        // hides the save button.
                        getFragmentManager().beginTransaction()
                                .replace(R.id.manage_container, new AssignTeamsFragment())
                                .commit();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(String s) {
                    showRecheckInternetError();
                    hideProgressDialog();
                }
            });
        } else {
            showNoInternetError();
            hideProgressDialog();
        }
    }

    /**
     * Builds group labels and the grid once collectAssignedIds has run, then sets the save button
     * from the pending new_teams and the filled slot count.
     */
    public void loadGroupNumbers() {
        showProgressDialog();
        RequestManager.JsonCallback jsonCallback = new RequestManager.JsonCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                // With no teams, the grid stays empty and save button visibility is left as is;
                // only the progress dialog is closed.
                if(teams.length()!=0){
                    groupNumbers= new JSONArray();
                    for(int i=0; i< groupCount; i++){
                        groupNumbers.put(String.valueOf(i+1));
                    }
                    groupGrid.setAdapter(new TeamGroupAdapter(getActivity(), groupNumbers));

                    if(getArguments()!=null && getArguments().containsKey("new_teams")) {
                        try {
                            // Hidden only when new_teams is empty and every slot is filled: 2
                            // groups of 4 with 8 assigned ids and "[]" hides it, while 7 ids or a
                            // non-empty list shows it.
                            if(new JSONArray(getArguments().getString("new_teams")).length()==0 && assignedIds.size()==(entriesPerGroup*groupNumbers.length())){
                                skipButton.setVisibility(View.GONE);
                            }else
                                skipButton.setVisibility(View.VISIBLE);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    else
                        skipButton.setVisibility(View.GONE);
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
                return Observable.defer(new Callable<ObservableSource<JSONObject>>() {
                    @Override
                    public ObservableSource<JSONObject> call() {
                        // Wrapping in defer makes collectAssignedIds run on subscription rather
                        // than when the observable is created.
                        return Observable.just(collectAssignedIds());
                    }
                });
            }
        };
        getRequestManager().subscribeJson(jsonCallback);
    }

    /**
     * Adds ids without clearing assignedIds first, so each call adds to the list; here it runs
     * once per fragment instance through loadGroupNumbers. A group value of "2" counts as
     * assigned, "0" or "" does not. The returned empty object only feeds Observable.just.
     */
    public JSONObject collectAssignedIds(){
        int rows= teams.length();
        for(int i=0; i<rows; i++){
            try {
                if(!(teams.getJSONObject(i).get(groupKey).toString().equals("0")) && !(teams.getJSONObject(i).get(groupKey).toString().equals(""))){
                    assignedIds.add(teams.getJSONObject(i).get("_id").toString());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return new JSONObject();
    }

    /**
     * Shuffles teams into groups in the deferred step, then on success stores the reshuffled
     * teams, builds the group payload with every team id as new_teams, and hands off to seedTeams.
     */
    public void saveAndMoveTeams(){
        showProgressDialog();
        RequestManager.JsonCallback jsonCallback = new RequestManager.JsonCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                try {
                    // The shuffled groups are saved locally before the server call, so the data
                    // manager holds them even if the post fails.
                    getDataManager().setMatchTeams(teams.toString());
                    JSONObject jsonObject= new JSONObject();
                    jsonObject.put("teams",teams);
                    // newTeams was refilled by shuffleTeamsIntoGroups with every team id just
                    // before this callback.
                    jsonObject.put("new_teams",new JSONArray(newTeams));
                    jsonObject.put("type","group");
                    jsonObject.put("stage_name", stageName);
                    switch(stageName){
                        case "stage_one":
                            jsonObject.put("stage", "1");
                            break;
                        case "stage_two":
                            jsonObject.put("stage", "2");
                            break;
                        case "stage_three":
                            jsonObject.put("stage", "3");
                            break;
                    }
                    seedTeams(jsonObject);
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
                return Observable.defer(new Callable<ObservableSource<JSONObject>>() {
                    @Override
                    public ObservableSource<JSONObject> call() {
                        return Observable.just(shuffleTeamsIntoGroups());
                    }
                });
            }
        };
        getRequestManager().subscribeJson(jsonCallback);
    }

    /**
     * Returns {"result": []}, a fixed payload for flows that only need the subscribe and callback
     * sequence.
     */
    public JSONObject emptyResult(){
        JSONObject jsonObject= new JSONObject();
        JSONArray jsonArray= new JSONArray();
        try {
            jsonObject.put("result",jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Shuffles all team ids and deals them out in runs of entries per group, writing the group
     * number into each team's groupKey field, then rebuilds groupNumbers. Ids left after the last
     * group keep their previous group value.
     */
    public JSONObject shuffleTeamsIntoGroups(){
        JSONArray jsonArray= new JSONArray();
        try {
            // Entries per group are read fresh from the plan here rather than taken from
            // entriesPerGroup.
            int entries=  Integer.parseInt(eventInfo.getJSONObject("plan").getJSONObject(stageName).getJSONObject("group").get("entries_per_groups").toString());
            int count= teams.length();
            // Both collections are reset on each call so repeated random assigns do not add to
            // earlier ones.
            newTeams = new JsonList();
            shuffledIds.clear();
            for(int i=0; i<count; i++){
                shuffledIds.add(teams.getJSONObject(i).getString("_id"));
                newTeams.add(teams.getJSONObject(i).get("_id").toString());
            }
            Random random= new Random();
            // A new Random each call, so the order differs from run to run.
            Collections.shuffle(shuffledIds, random);
            // Each group takes the first "entries" ids left in the shuffled list
            for(int i=1; i<=groupCount; i++) {
                // Walking k downward from entries-1 to 0 removes the first entries ids without
                // shifting the ones still to be read: with [c,a,f,b,e,d] and 3 entries, group 1
                // takes f, a, c and group 2 then takes d, e, b.
                for(int k= entries- 1; k>=0; k--) {
                    for (int j = 0; j < count; j++) { //teams
                        if (teams.getJSONObject(j).getString("_id").equals(shuffledIds.get(k))) {
                            teams.getJSONObject(j).put(groupKey, String.valueOf(i));
                            shuffledIds.remove(k);
                            break;
                        }
                    }
                }
            }
            // Labels are rebuilt the same way as in loadGroupNumbers.
            groupNumbers= new JSONArray();
            for(int i=0; i< groupCount; i++){
                groupNumbers.put(String.valueOf(i+1));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The array put here is never filled, so the result is always {"result": []}; callers rely
        // on the changes to teams and newTeams instead.
        JSONObject jsonObject= new JSONObject();
        try {
            jsonObject.put("result",jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Replaces this screen with AssignGroupCardFragment in the manage container.
     */
    public void openManageFragment() {
        getFragmentManager().beginTransaction()
                .replace(R.id.manage_container, new AssignGroupCardFragment())
                .commit();
    }

    /**
     * Posts a manual-save payload like seedTeams does, but on success only stores the returned
     * teams, with no trimming, and goes back to AssignGroupCardFragment instead of reloading this
     * screen.
     */
    public void seedTeamsAndReturn(JSONObject jsonObject){
        if (isConnected()) {
            getConnectionTracker().post("seedteams", jsonObject, new ApiClient.ApiCallback() {
                @Override
                public void onSuccess(JSONObject jsonObject) {

                    try {
                        getDataManager().setMatchTeams(jsonObject.getJSONObject("data").getJSONArray("teams").toString());
                        teams= jsonObject.getJSONObject("data").getJSONArray("teams");
                        hideProgressDialog();
                        openManageFragment();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(String s) {
                    showRecheckInternetError();
                    hideProgressDialog();
                }
            });
        } else {
            showNoInternetError();
            hideProgressDialog();
        }
    }
}
