/*
 * Shows the players-side checklist for an event: invite, finalize, assign players to teams, assign
 * to groups and seed. On creation it parses the cached players, teams, plan, event JSON and
 * matches. It hides the group and seeding rows when the plan doesn't need them and wires each row
 * to replace the parent's manage container with the matching screen. It then fetches invite data,
 * saves it and calls updateStatus. updateStatus combines player counts, accepted invites, the
 * event's started state and the parent InviteOptionsFragment's stage flags into icons and a status
 * message. It must be hosted as a child of InviteOptionsFragment.
 */
package com.briradex.pla4.cricket.ManageEvent.info;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.SpecialUtil.BaseFragment;
import com.briradex.pla4.cricket.network.ApiClient.ApiCallback;
import com.briradex.pla4.cricket.data.model.EventData;
import com.briradex.pla4.cricket.data.model.UserSession;
import com.briradex.pla4.cricket.ManageEvent.assignment.AssignTeamCardFragment;
import com.briradex.pla4.cricket.ManageEvent.assignteams.AssignGroupCardFragment;
import com.briradex.pla4.cricket.ManageEvent.seeding.StageSeedingFragment;
import com.briradex.pla4.cricket.ManageEvent.invite.InviteTabsFragment;
import com.briradex.pla4.cricket.ManageEvent.invite.JoineeFragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ManageFragment extends BaseFragment{
    ImageView inviteIcon;
    ImageView finalizeIcon;
    ImageView seedIcon;
    ImageView assignTeamIcon;
    ImageView assignGroupIcon;
    ImageView alertIcon;
    TextView statusText;

    String eventId = "";
    JSONArray players = new JSONArray();
    JSONArray teams = new JSONArray();
    /**
     * Plan object holding "participants", "total_players" and a "plan" object with stage_one to
     * stage_three entries, each carrying "group_status".
     */
    JSONObject planData;
    /**
     * Event JSON supplying "plan_type" and "completed_status".
     */
    JSONObject planInfo = new JSONObject();
    JSONArray matches = new JSONArray();
    int participantCount;
    JSONObject eventSettings;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_manage, container, false);

        inviteIcon = (ImageView)view.findViewById(R.id.invite_icon);
        finalizeIcon = (ImageView)view.findViewById(R.id.finalize_icon);
        seedIcon = (ImageView)view.findViewById(R.id.seed_icon);
        assignTeamIcon = (ImageView)view.findViewById(R.id.assign_team_icon);
        assignGroupIcon = (ImageView)view.findViewById(R.id.assign_group_icon);
        alertIcon = (ImageView)view.findViewById(R.id.alert);

        statusText = (TextView)view.findViewById(R.id.status);

        EventData eventData = this.getDataManager().getMatch();

        // A JSONException anywhere in this block is printed and skips every step after the failing
        // line. Those steps include later click listeners and the invite fetch, so the view is
        // returned only partly wired.
        try {
            players = new JSONArray(eventData.getPlayers());
            teams = new JSONArray(eventData.getTeams());
            planData = new JSONObject(eventData.getPlan());
            planInfo = new JSONObject(eventData.getEventJson());
            matches = new JSONArray(eventData.getMatches());

            // Goes through toString so a number and a numeric string parse the same way.
            participantCount = Integer.parseInt(planData.get("participants").toString());
            eventId = getDataManager().getEventId();

            eventSettings =  new JSONObject();
            UserSession userSession = getDataManager().getProfile();
            eventSettings = new JSONObject(userSession.getNotificationSettings());

            final RelativeLayout assign_groups = (RelativeLayout) view.findViewById(R.id.assign_groups);
            // Shows the group row if any of the three stages has group_status "yes". The || stops
            // at the first "yes", so a missing later stage throws only when the earlier stages are
            // not "yes".
            if(planData.getJSONObject("plan").getJSONObject("stage_one").get("group_status").toString().equals("yes")||
                    planData.getJSONObject("plan").getJSONObject("stage_two").get("group_status").toString().equals("yes")||
                    planData.getJSONObject("plan").getJSONObject("stage_three").get("group_status").toString().equals("yes")){
                view.findViewById(R.id.assign_groups_layout).setVisibility(View.VISIBLE);
            }else{
                view.findViewById(R.id.assign_groups_layout).setVisibility(View.GONE );
            }





            RelativeLayout invites = (RelativeLayout) view.findViewById(R.id.invites);
            RelativeLayout final_list = (RelativeLayout) view.findViewById(R.id.final_list);

            invites.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Both invite rows first fetch and save the invite data. The tab string then
                    // picks the screen: "invites" opens InviteTabsFragment, anything else opens
                    // JoineeFragment.
                    sendInvite(getDataManager().getEventId(),"invites");
                }
            });

            final_list.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    sendInvite(getDataManager().getEventId(),"finallist");
                }
            });


            final RelativeLayout assign_players = (RelativeLayout)view.findViewById(R.id.assign_players);

            view.findViewById(R.id.assign_players_layout).setVisibility(View.VISIBLE);
            assign_players.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The parent's manager holds manage_container, so this replaces the whole
                    // tabbed screen, not just this tab.
                    getParentFragment().getFragmentManager().beginTransaction().replace(R.id.manage_container, new AssignTeamCardFragment()).commit();
                }
            });

            assign_groups.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Blocks group assignment for one_stage and bestofcase_stage plans, or
                        // when stage one has no groups, even if a later stage does. Otherwise the
                        // player count must equal total_players: with total_players 8 and 6
                        // players, the toast asks to assign players first.
                        if(planInfo.getString("plan_type").equals("one_stage")||planInfo.getString("plan_type").equals("bestofcase_stage") || !planData.getJSONObject("plan").getJSONObject("stage_one").get("group_status").toString().equals("yes")){
                            Toast.makeText(getHostActivity(),"There are no groups in this event",Toast.LENGTH_LONG).show();
                        }else if(players.length()==Integer.parseInt(planData.get("total_players").toString())) {
                            // The group screen opens for stage_one only after the stage is
                            // recorded in the data manager.
                            getDataManager().setStage("stage_one");
                            getParentFragment().getFragmentManager().beginTransaction().replace(R.id.manage_container, new AssignGroupCardFragment()).commit();
                        }else{
                            Toast.makeText(getHostActivity(),"Please Assign players to Event first",Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            });

            RelativeLayout seed_teams = (RelativeLayout)view.findViewById(R.id.seed_teams);

            // Only the row's visibility changes for bestofcase_stage plans; the click listener
            // below is still set on seed_teams.
            if(planInfo.get("plan_type").toString().equals("bestofcase_stage"))
                view.findViewById(R.id.seed_teams_layout).setVisibility(View.GONE);

            seed_teams.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getParentFragment().getFragmentManager().beginTransaction().replace(R.id.manage_container, new StageSeedingFragment()).commit();
                }
            });



            // Status must wait for this fetch because updateStatus reads the saved invite data's
            // "accepted" array.
            inviteAndUpdateStatus(getDataManager().getEventId());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return view;
    }

    /**
     * Later steps overwrite the message and icons set by earlier ones, so the order decides the
     * result. Example: 8 of 8 players and a STARTED event gives green seed and group ticks and the
     * started message. If stage_two is also true, warnings and the STAGE TWO message replace them,
     * and the alert icon is not ticked.
     */
    private void updateStatus(){
        try {
            // The fragment returned by getParentFragment() must be an InviteOptionsFragment, or the cast throws
            // ClassCastException.
            JSONObject playersStatus = ((InviteOptionsFragment) getParentFragment()).playersStatus;
            if(players.length()==Integer.parseInt(planData.get("total_players").toString())) {
                finalizeIcon.setImageResource(R.drawable.tick_green);
                statusText.setText("Change the default seeding of players or change the default assignment of players to groups");
                seedIcon.setImageResource(R.drawable.warning);
                assignGroupIcon.setImageResource(R.drawable.warning);
            }else{
                statusText.setText("Finalize Accepted people as players into this event");
                finalizeIcon.setImageResource(R.drawable.warning);
                // Reached only when players are not finalized. Example: total_players 8 with 9
                // accepted ticks the invite icon but keeps the finalize message. With 5 accepted,
                // the message switches to asking for invites.
                if(getDataManager().getInviteData().getJSONArray("accepted").length()>=Integer.parseInt(planData.get("total_players").toString())) {
                    inviteIcon.setImageResource(R.drawable.tick_green);
                }else{
                    statusText.setText("Invite people to join in this event");
                    inviteIcon.setImageResource(R.drawable.warning);
                }
            }
            // The alert turns green only when the event has started and no later stage needs setup
            boolean isLiveHidden = false;

            if(planInfo.getString("completed_status").equals("STARTED")){
                assignGroupIcon.setImageResource(R.drawable.tick_green);
                seedIcon.setImageResource(R.drawable.tick_green);
                statusText.setText("As the event started,no changes can be made in manage event now.");
                isLiveHidden = true;
            }

            // getBoolean throws when a stage key is absent. The catch then stops the remaining
            // stage checks and the alert update.
            if(playersStatus.getBoolean("stage_two")){
                statusText.setText(Html.fromHtml("Change the default seeding of players or change the default assignment of players to groups for <b>STAGE TWO</b>"));
                seedIcon.setImageResource(R.drawable.warning);
                assignGroupIcon.setImageResource(R.drawable.warning);
                isLiveHidden = false;
            }

            if(playersStatus.getBoolean("stage_three")){
                statusText.setText(Html.fromHtml("Change the default seeding of players or change the default assignment of players to groups for <b>STAGE THREE</b>"));
                seedIcon.setImageResource(R.drawable.warning);
                assignGroupIcon.setImageResource(R.drawable.warning);
                isLiveHidden = false;
            }

            if(playersStatus.getBoolean("stage_four")){
                statusText.setText(Html.fromHtml("Change the default seeding of players or change the default assignment of players to groups for <b>STAGE FOUR</b>"));
                seedIcon.setImageResource(R.drawable.warning);
                assignGroupIcon.setImageResource(R.drawable.warning);
                isLiveHidden = false;
            }



            if(isLiveHidden){
                alertIcon.setImageResource(R.drawable.tick_green);
            }


        }catch (JSONException e){
            e.printStackTrace();
        }

    }


     /**
      * The navigation runs even if saving fails, because the catch covers only the save. On a
      * network error the progress dialog is hidden and nothing opens.
      */
     public void sendInvite(String eventId, final String tab){
        if (isConnected()) {
            this.showProgressDialog();
            this.getConnectionTracker().get("invite/", eventId, new ApiCallback() {
                @Override
                public void onSuccess(JSONObject response) {

                    hideProgressDialog();
                    try {
                        getDataManager().saveInviteData(response.getJSONObject("data"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if(tab.equals("invites"))
                    getParentFragment().getFragmentManager().beginTransaction().replace(R.id.manage_container, new InviteTabsFragment()).commit();
                    else
                        getParentFragment().getFragmentManager().beginTransaction().replace(R.id.manage_container, new JoineeFragment()).commit();

                }

                @Override
                public void onError(String error) {
                    showGenericError();
                    hideProgressDialog();
                }
            });

        } else {
            this.showNoInternetError();
        }
    }

    /**
     * On error updateStatus is never called, so the icons and message keep whatever the layout
     * set.
     */
    public void inviteAndUpdateStatus(String eventId){
        if (isConnected()) {
            this.showProgressDialog();
            this.getConnectionTracker().get("invite/", eventId, new ApiCallback() {
                @Override
                public void onSuccess(JSONObject response) {

                    hideProgressDialog();
                    try {
                        getDataManager().saveInviteData(response.getJSONObject("data"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    updateStatus();


                }

                @Override
                public void onError(String error) {
                    showGenericError();
                    hideProgressDialog();
                }
            });

        } else {
            this.showNoInternetError();
        }
    }
}
