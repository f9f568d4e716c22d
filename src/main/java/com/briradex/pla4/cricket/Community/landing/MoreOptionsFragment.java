/*
 * Shows a community's extra-options menu and swaps the shared community container to the screen
 * each row picks. Four rows switch straight away. The invite row reads the current community's id
 * from the data manager, asks the server for its invite status, stores that status and only then
 * opens the invite screen, with a progress dialog covering the wait.
 */
package com.briradex.pla4.cricket.Community.landing;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.briradex.pla4.cricket.Community.edit.CommunitySponsorsFragment;
import com.briradex.pla4.cricket.Community.edit.CommunityUpdateFragment;
import com.briradex.pla4.cricket.Community.edit.ManageMembersFragment;
import com.briradex.pla4.cricket.Community.edit.SocialMediaFragment;
import com.briradex.pla4.cricket.Community.invite.ManageInviteFragment;
import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.SpecialUtil.BaseFragment;
import com.briradex.pla4.cricket.network.ApiClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every option row passes a new fragment with R.id.community_container to getFragmentManager().beginTransaction().replace(...).commit(). Only
 * the invite row first needs a server round trip, through sendInvite.
 */
public class MoreOptionsFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_more_options, container, false);

        view.findViewById(R.id.update).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // replace drops whatever fragment now holds the container, and since nothing calls
                // addToBackStack, this transaction is not recorded on the back stack.
                getFragmentManager().beginTransaction().replace(R.id.community_container, new CommunityUpdateFragment()).commit();
            }
        });

        view.findViewById(R.id.manage_mem).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().beginTransaction().replace(R.id.community_container, new ManageMembersFragment()).commit();
            }
        });

        view.findViewById(R.id.invite).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the community object lacks "_id", get throws JSONException, which is only
                // printed, so no request is sent and the screen stays as it is.
                JSONObject object = getDataManager().getCommunity();
                try {
                    sendInvite(object.get("_id").toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        view.findViewById(R.id.sponsors).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().beginTransaction().replace(R.id.community_container, new CommunitySponsorsFragment()).commit();
            }
        });

        view.findViewById(R.id.social_media).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().beginTransaction().replace(R.id.community_container, new SocialMediaFragment()).commit();
            }
        });

        return view;
    }

    /**
     * Without a connection only the no-internet error shows, and no dialog opens and no request is
     * made. Otherwise the dialog stays up until the callback answers.
     */
    public void sendInvite(String id) {
        if (isConnected()) {
            showProgressDialog();
            getConnectionTracker().get("community_invite/", id, new ApiClient.ApiCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    try {
                        // The "data" object is saved in the data manager before the invite screen
                        // is created, so it is already stored when that screen starts.
                        getDataManager().setInviteStatus(response.getJSONObject("data"));
                        hideProgressDialog();
                        Fragment fragment = new ManageInviteFragment();
                        Bundle bundle = new Bundle();
                        // Tags the invite screen's arguments with "from" = "options", marking this
                        // menu as its origin.
                        bundle.putString("from", "options");
                        fragment.setArguments(bundle);
                        getFragmentManager().beginTransaction().replace(R.id.community_container, fragment).commit();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(String error_message) {
                    // On a failed request the menu stays open with a recheck-internet error, and
                    // nothing is stored.
                    showRecheckInternetError();
                    hideProgressDialog();
                }
            });
        } else {
            showNoInternetError();
        }
    }


}
