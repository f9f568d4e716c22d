/*
 * Shows four community counts (created, joined, invited, open). Tapping a tile stores the matching
 * type in the data manager and opens CommunityListFragment. When its view is created, it stores
 * "CommunityLanding" as the back screen, so the host activity's back press calls onBackClicked. It
 * then posts the session user's _id and city to load the counts into the four labels.
 */
package com.briradex.pla4.cricket.Community;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briradex.pla4.cricket.Profile.ProfileActivity;
import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.SpecialUtil.BaseFragment;
import com.briradex.pla4.cricket.network.ApiClient;
import com.briradex.pla4.cricket.data.model.UserSession;

import org.json.JSONException;
import org.json.JSONObject;

public class CommunityLandingFragment extends BaseFragment {
    /**
     * Assigned in onCreateView before loadCounts is called, so the success callback always finds
     * them set.
     */
    TextView createdCount;
    TextView joinedCount;
    TextView invitedCount;
    TextView openCount;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_community_landing2, container, false);

        View appBar=v.findViewById(R.id.app_bar);
        setElevation(appBar);


        createdCount=(TextView)v.findViewById(R.id.organizingevents);
        joinedCount=(TextView)v.findViewById(R.id.joineeevents);
        invitedCount=(TextView)v.findViewById(R.id.invited);
        openCount=(TextView)v.findViewById(R.id.open);


        RelativeLayout createdComm=(RelativeLayout)v.findViewById(R.id.created_com);
        createdComm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The type is stored before the list fragment is committed, so it is already in
                // the data manager when the list opens.
                getDataManager().setCommunityType("created");


                    getFragmentManager().beginTransaction().replace(R.id.community_container, new CommunityListFragment()).commit();

            }
        });
        RelativeLayout joinedComm=(RelativeLayout)v.findViewById(R.id.joined_com);
        joinedComm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getDataManager().setCommunityType("joined");
                getFragmentManager().beginTransaction().replace(R.id.community_container, new CommunityListFragment()).commit();
            }
        });
        RelativeLayout invitedComm=(RelativeLayout)v.findViewById(R.id.invited_com);
        invitedComm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getDataManager().setCommunityType("invited");
                getFragmentManager().beginTransaction().replace(R.id.community_container, new CommunityListFragment()).commit();
            }
        });

        RelativeLayout openComm=(RelativeLayout)v.findViewById(R.id.open_com);
        openComm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getDataManager().setCommunityType("public");
                getFragmentManager().beginTransaction().replace(R.id.community_container, new CommunityListFragment()).commit();
            }
        });
        FrameLayout back=(FrameLayout)v.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackClicked();
            }
        });
        // The host activity reads this key in onBackPressed and routes back to onBackClicked.
        getDataManager().setBackScreen("CommunityLanding");
        UserSession session = getDataManager().getProfile();
        JSONObject currUser;
        try {
            // The user JSON must have both _id and city. If either is missing, a JSONException
            // skips loadCounts and the labels keep their layout text.
            currUser = new JSONObject(session.getUserJson());
            JSONObject jsonObject=new JSONObject();
            jsonObject.put("user_id",currUser.get("_id").toString());
            jsonObject.put("city",currUser.get("city").toString());
            loadCounts(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return v;
    }

    /**
     * Opens ProfileActivity on its "sportcenter" screen and finishes the host activity, so back
     * does not return to the community screens.
     */
    public void onBackClicked(){
        Intent intent=new Intent(getActivity(), ProfileActivity.class);
        intent.putExtra("fragment","sportcenter");
        startActivity(intent);
        getActivity().finish();
    }

    /**
     * Offline, it shows the no-internet error and sends nothing. Online, it shows a progress
     * dialog until the request succeeds or fails.
     */
    public void loadCounts(JSONObject jsonObject) {
        if (this.isConnected()) {

            String url = "community_landing";
            showProgressDialog();
            this.getConnectionTracker().post(url, jsonObject, new ApiClient.ApiCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    try {
                        // Each count gets " Communities" appended, so created_communities 3 shows
                        // "3 Communities". If a key is missing, labels set before it stay filled
                        // and later ones are not.
                        createdCount.setText(response.getJSONObject("data").get("created_communities").toString()+" Communities");
                        joinedCount.setText(response.getJSONObject("data").get("joined_communities").toString()+" Communities");
                        invitedCount.setText(response.getJSONObject("data").get("invited_communities").toString()+" Communities");
                        openCount.setText(response.getJSONObject("data").get("open_communities").toString()+" Communities");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Called after the catch, so the dialog closes even when a count key is
                    // missing.
                    hideProgressDialog();
                }

                @Override
                public void onError(String error) {
                    // On error the labels keep whatever they showed before.
                    showGenericError();
                    hideProgressDialog();
                }
            });
        } else {
            showNoInternetError();
        }


    }

}
