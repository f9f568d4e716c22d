/*
 * Builds the organisers tab with three rows: invites, final organiser list and adding organisers.
 * The two invite rows fetch and save invite data, then replace the parent's manage container with
 * InviteTabsFragment or OrganizersFragment. The add-organiser row checks the count of cached
 * matches taken when the view was built. With more than one match it opens AddOrganizerFragment at
 * once; otherwise it posts a refresh request, saves the returned matches and then opens that
 * screen.
 */
package com.briradex.pla4.cricket.ManageEvent.info;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.SpecialUtil.BaseFragment;
import com.briradex.pla4.cricket.network.ApiClient.ApiCallback;
import com.briradex.pla4.cricket.data.model.EventData;
import com.briradex.pla4.cricket.ManageEvent.invite.InviteTabsFragment;
import com.briradex.pla4.cricket.ManageEvent.invite.OrganizersFragment;
import com.briradex.pla4.cricket.ManageEvent.referee.AddOrganizerFragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrganiserFragment extends BaseFragment {
    String eventId = "";


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_organiser, container, false);

        RelativeLayout invites = (RelativeLayout) view.findViewById(R.id.invites_org);
        RelativeLayout final_list = (RelativeLayout) view.findViewById(R.id.final_list_org);
        RelativeLayout additional_org = (RelativeLayout) view.findViewById(R.id.additional_org);
        eventId = getDataManager().getEventId();
        invites.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                sendInvite(getDataManager().getEventId(),"invites");
            }
        });

        final_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                sendInvite(getDataManager().getEventId(),"finallist");
            }
        });


        JSONArray matches=new JSONArray();
        EventData eventData = this.getDataManager().getMatch();

        try {
            matches = new JSONArray(eventData.getMatches());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Counted once when the view is built. If the cached matches fail to parse, the array
        // stays empty and count is 0, which sends the click down the refresh path. A refresh does
        // not change this value in the current view.
        final int count = matches.length();

        additional_org.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With fewer than two stored matches, refresh them before opening the screen
                if(count>1)
                    getParentFragment().getFragmentManager().beginTransaction().replace(R.id.manage_container, new AddOrganizerFragment()).commit();
                else
                    refreshMatches();
            }
        });

        return view;
    }

    private void refreshMatches() {
        if (isConnected()) {
            this.showProgressDialog();
            // The body names the refresh type, the organizer's profile id and the event id. A
            // failed put is printed and the request is still sent with whatever keys were added.
            JSONObject data = new JSONObject();
            try {
                data.put("type", "matches");
                data.put("profile_id", this.getDataManager().getOrganizerId());
                data.put("event_id", this.getDataManager().getEventId());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            this.getConnectionTracker().post("matches_refresh", data, new ApiCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    try {
                        // Only the "matches" array under "data" is kept, stored as a JSON string.
                        // If either key is missing, the dialog is hidden, a generic error is shown
                        // and nothing opens.
                        String matches = response.getJSONObject("data").getJSONArray("matches").toString();
                        getDataManager().saveMatches(matches);
                        hideProgressDialog();
                        getParentFragment().getFragmentManager().beginTransaction().replace(R.id.manage_container, new AddOrganizerFragment()).commit();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        hideProgressDialog();
                        showGenericError();
                    }
                }

                @Override
                public void onError(String error) {
                    hideProgressDialog();
                    showGenericError();
                }
            });
        } else {
            this.showNoInternetError();

        }
    }

    /**
     * Same flow as the players tab, except that any tab value other than "invites" opens
     * OrganizersFragment instead of a players list.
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
                        getParentFragment().getFragmentManager().beginTransaction().replace(R.id.manage_container, new OrganizersFragment()).commit();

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
