/*
 * Acts as a community's event hub: five rows open the organizing, joined, invited, drafts and
 * practice lists, and an admin-only button starts event creation. onCreateView builds a request
 * from the stored user profile JSON and the community's id, then loadEventCounts posts it to
 * "community_event_counts". On success, three labels get server counts and the drafts label gets
 * the length of the locally stored draft array, which was parsed before the request.
 */
package com.briradex.pla4.cricket.Community.landing;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.briradex.pla4.cricket.Community.events.DraftsFragment;
import com.briradex.pla4.cricket.Community.events.InvitedEventsFragment;
import com.briradex.pla4.cricket.Community.events.JoinedEventsFragment;
import com.briradex.pla4.cricket.Community.events.OrganizingEventsFragment;
import com.briradex.pla4.cricket.Community.events.PracticeMatchesFragment;
import com.briradex.pla4.cricket.CreateEvent.CreateEventActivity;
import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.SpecialUtil.BaseFragment;
import com.briradex.pla4.cricket.network.ApiClient.ApiCallback;
import com.briradex.pla4.cricket.data.model.UserSession;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventLandingFragment extends BaseFragment {

    TextView organizingEventsCount, invitedEventsCount, joinedEventsCount, draftsCount;
    /**
     * Starts empty and is replaced in onCreateView, and onSuccess reads its length for the drafts
     * label.
     */
    JSONArray draftEvents = new JSONArray();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_com_event_landing, container, false);

        setElevation(v.findViewById(R.id.topbar));
        organizingEventsCount = (TextView) v.findViewById(R.id.organizingevents);
        joinedEventsCount = (TextView) v.findViewById(R.id.joineeevents);
        invitedEventsCount = (TextView) v.findViewById(R.id.invites);
        draftsCount = (TextView) v.findViewById(R.id.drafts_count);

        v.findViewById(R.id.created).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getFragmentManager().beginTransaction().replace(R.id.community_container, new OrganizingEventsFragment()).commit();
            }
        });

        v.findViewById(R.id.joined).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getFragmentManager().beginTransaction().replace(R.id.community_container, new JoinedEventsFragment()).commit();
            }
        });

        v.findViewById(R.id.invited).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getFragmentManager().beginTransaction().replace(R.id.community_container, new InvitedEventsFragment()).commit();
            }
        });

        v.findViewById(R.id.drafts).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().beginTransaction().replace(R.id.community_container, new DraftsFragment()).commit();
            }
        });

        v.findViewById(R.id.practice_matches).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().beginTransaction().replace(R.id.community_container, new PracticeMatchesFragment()).commit();
            }
        });

        FloatingActionButton addEvent = (FloatingActionButton) v.findViewById(R.id.add);
        // For non-admins the button is hidden, although the click listener below is still
        // attached.
        if (!getDataManager().isAdditionalAdmin())
            addEvent.setVisibility(View.GONE);

        v.findViewById(R.id.add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), CreateEventActivity.class);
                intent.putExtra("type", "community");
                startActivity(intent);
                // Finishing removes this activity from the back stack, so leaving
                // CreateEventActivity does not return here.
                getActivity().finish();
            }
        });

        // Any failing lookup or parse in this block skips loadEventCounts, so the count labels
        // keep their layout text.
        try {
            UserSession userSession = getDataManager().getProfile();

            JSONObject userObj = new JSONObject(userSession.getUserJson());
            // Parsed before the community lookup and the request, so a bad drafts string also
            // stops the counts from loading.
            draftEvents = new JSONArray(getDataManager().getCommunityDraftEvents());

            JSONObject communityObj = getDataManager().getCommunity();

            JSONObject data = new JSONObject();
            data.put("user_id", userObj.get("_id").toString());
            data.put("city", userObj.get("city").toString());

            data.put("community_id", communityObj.get("_id").toString());
            data.put("milliseconds", System.currentTimeMillis());

            loadEventCounts(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ((FrameLayout) v.findViewById(R.id.back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backToTabs();
            }
        });

        getDataManager().setBackScreen("ComEventLanding");
        return v;
    }

    public void backToTabs() {
        getFragmentManager().beginTransaction().replace(R.id.community_container, new CommunityTabsFragment()).commit();
    }

    public void loadEventCounts(JSONObject data) {
        // When offline, no dialog is shown and no request is sent; only the no-internet error
        // appears.
        if (isConnected()) {
            // The progress dialog opened here is hidden in both callbacks.
            showProgressDialog();
            getConnectionTracker().post("community_event_counts", data, new ApiCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    try {
                        // For example, created_events of 3 shows "3 Events". A missing key throws
                        // and skips the remaining labels, including drafts, but the dialog is
                        // still hidden after the catch.
                        organizingEventsCount.setText(response.getJSONObject("data").get("created_events").toString() + " Events");
                        joinedEventsCount.setText(response.getJSONObject("data").get("joined_events").toString() + " Events");
                        invitedEventsCount.setText(response.getJSONObject("data").get("invited_events").toString() + " Events");
                        // Drafts show a bare number without the " Events" suffix.
                        draftsCount.setText(String.valueOf(draftEvents.length()));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    hideProgressDialog();
                }

                @Override
                public void onError(String error) {
                    // On error, every label keeps its previous text.
                    showGenericError();
                    hideProgressDialog();
                }
            });
        } else {
            showNoInternetError();
        }
    }
}
