/*
 * Builds the landing screen for one community from JSON held by the data manager: picture,
 * description, admins, members, sponsors, social links and an invite entry. A join, request or
 * ignore tap stores the chosen value in the relationship field and posts a relationship record
 * through updateRelationship. When that post succeeds, the screen either goes back through a
 * CommunityTabsFragment (for IGNORED) or reloads relations. loadCommunityRelations fetches the
 * user's joined and requested communities, and updateJoinButtons uses them with the community type
 * to decide what the join bar shows. Taps that open another screen replace the fragment in
 * R.id.community_container.
 */
package com.briradex.pla4.cricket.Community.landing;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.PagerSnapHelper;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briradex.pla4.cricket.Community.invite.ManageInviteFragment;
import com.briradex.pla4.cricket.Profile.stats.PlaymateProfileFragment;
import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.SpecialUtil.BaseFragment;
import com.briradex.pla4.cricket.SpecialUtil.FormatUtil;
import com.briradex.pla4.cricket.Util.ProfileImageLoader;
import com.briradex.pla4.cricket.Views.CircleImageView;
import com.briradex.pla4.cricket.network.ApiClient;
import com.briradex.pla4.cricket.data.model.UserSession;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import scionoftech.json.JsonList;
import scionoftech.json.JsonParser;

/**
 * Every network call here shows the progress dialog first and hides it from its callback. After a
 * successful relations fetch, the hide comes from updateJoinButtons, not from the callback itself.
 */
public class CommunityLandingFragment extends BaseFragment {

    LinearLayout noPlayersLayout;
    LinearLayout requestCondLayout;
    /**
     * The join/ignore bar. It is hidden as soon as a choice is tapped so the choice cannot be sent
     * twice, and updateRelationship shows it again when the post fails or there is no connection.
     */
    LinearLayout joinAction;
    /**
     * updateJoinButtons sets this label to REQUEST or JOIN, and the join handler compares it with
     * REQUEST to choose between REQUESTED and JOINEE.
     */
    TextView joinButtonText;
    TextView description;
    ImageView communityImage;
    /**
     * Read once from the data manager in onCreateView. The adapters and click handlers later read
     * its _id, description and other keys from this cached object.
     */
    JSONObject community;
    /**
     * Holds the value chosen by the last tap: REQUESTED, JOINEE or IGNORED. It starts empty. It
     * must be assigned before updateRelationship posts, because the success callback reads it to
     * decide between going back and reloading.
     */
    String relationship = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_community_landing, container, false);

        description = (TextView) view.findViewById(R.id.community_description);
        communityImage = (ImageView) view.findViewById(R.id.community_img);
        joinButtonText = (TextView) view.findViewById(R.id.temp1);
        joinAction = (LinearLayout) view.findViewById(R.id.join_action);
        requestCondLayout = (LinearLayout) view.findViewById(R.id.requestcond);

        // A JSONException from any missing key stops the rest of this setup, including the final
        // loadCommunityRelations call. The partly wired view is still returned.
        try {
            community = getDataManager().getCommunity();
            // The drawable is shown when the pic value cannot be loaded.
            ProfileImageLoader.loadImageWithFallback(getActivity(), communityImage,
                    community.get("pic").toString(), R.drawable.defualit_evet_pic);
            final TextView moreLabel = (TextView) view.findViewById(R.id.more);
            final String des = community.get("description").toString();
            description.setText(des);
            // The cut-off is 50 characters. A 51-character description is clipped to two
            // ellipsized lines and the more label appears. A 50-character one is shown in full
            // with the label gone.
            if (des.length() > 50) {
                description.setMaxLines(2);
                description.setEllipsize(TextUtils.TruncateAt.END);
                moreLabel.setVisibility(View.VISIBLE);
            } else {
                moreLabel.setVisibility(View.GONE);
            }
            moreLabel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A new dialog is built on each tap and shows the full description read again
                    // from the cached community object.
                    final Dialog dialog = new Dialog(getActivity());
                    View dialogView = getActivity().getLayoutInflater().inflate(R.layout.description, null);
                    final TextView description = (TextView) dialogView.findViewById(R.id.description_full);
                    try {
                        description.setText(community.get("description").toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    FrameLayout frameLayout = (FrameLayout) dialogView.findViewById(R.id.close_icon);
                    frameLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.cancel();
                        }
                    });
                    // Android requires window features to be requested before content is set, so
                    // this call must stay ahead of setContentView.
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(dialogView);
                    // Because the dialog is not cancelable, back presses and outside touches do
                    // not close it; only the close icon does. The second identical call further
                    // down has no further effect.
                    dialog.setCancelable(false);
                    // The dialog's current window attributes are copied first so that only width,
                    // height and gravity change: full width, content height, centred.
                    WindowManager.LayoutParams params = new WindowManager.LayoutParams();
                    params.copyFrom(dialog.getWindow().getAttributes());
                    params.width = WindowManager.LayoutParams.MATCH_PARENT;
                    params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    params.gravity = Gravity.CENTER;
                    dialog.getWindow().setAttributes(params);
                    dialog.setCancelable(false);
                    dialog.show();
                }
            });

            /* Join Action Handling */
                UserSession session = getDataManager().getProfile();
                // The session's user JSON is parsed once here, and its _id is sent as both
                // player_id and user_id.
                final JSONObject userJson = new JSONObject(session.getUserJson());
                // One object is shared by the join and ignore handlers. Each tap overwrites every
                // key it sets, so the posted object always reflects the latest tap.
                final JSONObject relationshipJson = new JSONObject();

                LinearLayout join = (LinearLayout) view.findViewById(R.id.join);
                LinearLayout ignore = (LinearLayout) view.findViewById(R.id.ignore);

                join.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            relationshipJson.put("player_id", userJson.get("_id").toString());
                            relationshipJson.put("user_id", userJson.get("_id").toString());
                            relationshipJson.put("community_id", community.get("_id").toString());
                            // The label was set by updateJoinButtons. REQUEST appears only for a
                            // public community that the user has neither joined nor requested, and
                            // that case sends REQUESTED; any other label sends JOINEE.
                            if (joinButtonText.getText().equals("REQUEST")) {
                                relationshipJson.put("relationship", "REQUESTED");
                                relationship = "REQUESTED";
                            } else {
                                relationshipJson.put("relationship", "JOINEE");
                                relationship = "JOINEE";
                            }
                            // The tap time in epoch milliseconds goes out with the record.
                            relationshipJson.put("milliseconds", System.currentTimeMillis());
                            // The bar is hidden before posting, and updateRelationship restores it
                            // if the post cannot complete.
                            joinAction.setVisibility(View.GONE);
                            updateRelationship(relationshipJson);
                        } catch (JSONException je) {
                            je.printStackTrace();
                        }
                    }
                });
                ignore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            relationshipJson.put("player_id", userJson.get("_id").toString());
                            relationshipJson.put("user_id", userJson.get("_id").toString());
                            relationshipJson.put("community_id", community.get("_id").toString());
                            // An ignore skips the label check. On success, updateRelationship
                            // navigates back instead of reloading relations.
                            relationshipJson.put("relationship", "IGNORED");
                            relationship = "IGNORED";
                            relationshipJson.put("milliseconds", System.currentTimeMillis());
                            joinAction.setVisibility(View.GONE);
                            updateRelationship(relationshipJson);
                        } catch (JSONException je) {
                            je.printStackTrace();
                        }
                    }
                });
            /* Join Action finished */

            RecyclerView admins = (RecyclerView) view.findViewById(R.id.admins);
            admins.setHasFixedSize(true);
            admins.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
            // additional_admins must be present, or the exception skips everything below. An empty
            // array still gets an adapter and simply shows no items.
            AdminAdapter adminAdapter = new AdminAdapter(community.getJSONArray("additional_admins"));
            admins.setAdapter(adminAdapter);

            RecyclerView members = (RecyclerView) view.findViewById(R.id.members);
            members.setHasFixedSize(true);
            members.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
            // The stored member list is parsed into a JSONArray here.
            JSONArray memberArray = new JSONArray(getDataManager().getCommunityMembers());
            noPlayersLayout = (LinearLayout) view.findViewById(R.id.no_playmtes);
            // With no members, no adapter is attached and only the empty-state layout is shown.
            if (memberArray.length() != 0) {
                MemberAdapter memberAdapter = new MemberAdapter(memberArray);
                members.setAdapter(memberAdapter);
                noPlayersLayout.setVisibility(View.GONE);
            } else {
                noPlayersLayout.setVisibility(View.VISIBLE);
            }

            RecyclerView sponsors = (RecyclerView) view.findViewById(R.id.sponsors);
            sponsors.setHasFixedSize(true);
            sponsors.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
            // Snapping settles the list on one sponsor card per swipe. This pairs with
            // SponsorAdapter sizing each card close to the screen width.
            new PagerSnapHelper().attachToRecyclerView(sponsors);
            // An empty sponsors array hides the whole sponsors section instead of showing an empty
            // list.
            JSONArray sponsorsArray = community.getJSONArray("sponsors");
            if (sponsorsArray.length() != 0) {
                SponsorAdapter sponsorAdapter = new SponsorAdapter(sponsorsArray);
                sponsors.setAdapter(sponsorAdapter);
            } else {
                view.findViewById(R.id.sponsors_layout).setVisibility(View.GONE);
            }

            // View all opens the accepted members screen in the same container.
            view.findViewById(R.id.view_all).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getFragmentManager().beginTransaction().replace(R.id.community_container,
                            new AcceptedMembersFragment()).commit();
                }
            });

            /** Social Media Handling **/
                final JSONObject socialMedia = community.getJSONObject("social_media");
                view.findViewById(R.id.facebook_link).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // An empty link shows a toast. A missing key is caught and printed,
                            // and the tap then does nothing. Any other value is parsed as a URI
                            // and opened with ACTION_VIEW.
                            if (!socialMedia.get("facebook").toString().equals(""))
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(socialMedia.get("facebook").toString())));
                            else
                                showToast("No link available");
                        } catch (JSONException je) {
                            je.printStackTrace();
                        }
                    }
                });
                view.findViewById(R.id.twitter_link).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            if (!socialMedia.get("twitter").toString().equals(""))
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(socialMedia.get("twitter").toString())));
                            else
                                showToast("No link available");
                        } catch (JSONException je) {
                            je.printStackTrace();
                        }
                    }
                });
                view.findViewById(R.id.you_tube_link).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            if (!socialMedia.get("youtube").toString().equals(""))
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(socialMedia.get("youtube").toString())));
                            else
                                showToast("No link available");
                        } catch (JSONException je) {
                            je.printStackTrace();
                        }
                    }
                });
                view.findViewById(R.id.instagram_link).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            if (!socialMedia.get("instagram").toString().equals(""))
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(socialMedia.get("instagram").toString())));
                            else
                                showToast("No link available");
                        } catch (JSONException je) {
                            je.printStackTrace();
                        }
                    }
                });
            /** Social Media Handling finished **/

            /** Send Invites **/
            RelativeLayout invite = (RelativeLayout) view.findViewById(R.id.invite);
            // The invite entry is only visible when the community type is created. The listener is
            // attached either way.
            if (!getDataManager().getCommunityType().equals("created"))
                invite.setVisibility(View.GONE);
            invite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The community is read again from the data manager at tap time rather than
                    // from the cached field.
                    JSONObject community = getDataManager().getCommunity();
                    try {
                        sendInvite(community.get("_id").toString());
                    } catch (JSONException je) {
                        je.printStackTrace();
                    }
                }
            });
            // Called last, once every view it touches has been bound, because updateJoinButtons
            // changes the join bar, the requested note and the label.
            loadCommunityRelations();
        } catch (JSONException je) {
            je.printStackTrace();
        }


        return view;
    }

    /**
     * Fetches the invite status for the given community id. On success, it stores the status in
     * the data manager and then opens ManageInviteFragment. Without a connection, only the
     * no-internet error is shown.
     */
    public void sendInvite(String communityId) {
        if (isConnected()) {
            showProgressDialog();
            getConnectionTracker().get("community_invite/", communityId, new ApiClient.ApiCallback() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    try {
                        // The status is stored before the fragment is created, so it is already in
                        // the data manager when the replace happens.
                        getDataManager().setInviteStatus(jsonObject.getJSONObject("data"));
                        hideProgressDialog();
                        Fragment fragment = new ManageInviteFragment();
                        Bundle bundle = new Bundle();
                        // The from argument tells ManageInviteFragment that it was opened from
                        // this landing screen.
                        bundle.putString("from", "landing");
                        fragment.setArguments(bundle);
                        getFragmentManager().beginTransaction().replace(R.id.community_container, fragment).commit();
                    } catch (JSONException je) {
                        je.printStackTrace();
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
        }
    }

    /**
     * Lists the community's additional admins horizontally. Each item shows the admin picture
     * (with gender passed to the loader), the admin name, and a tap that opens the admin's
     * profile.
     */
    class AdminAdapter extends RecyclerView.Adapter<AdminAdapter.AdminHolder> {
        private JSONArray admins;

        AdminAdapter(JSONArray admins) {
            this.admins = admins;
        }

        @Override
        public AdminHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return new AdminHolder(LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.horizontal_list_profiles, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(AdminHolder adminHolder, final int position) {
            try {
                // Each entry needs admin_pic, admin_gender, admin_name and admin_id. If a key is
                // missing, binding stops at that point and leaves the row partly filled.
                ProfileImageLoader.loadCircleImage(getActivity(), adminHolder.picture,
                        admins.getJSONObject(position).getString("admin_pic"),
                        admins.getJSONObject(position).getString("admin_gender"));
                adminHolder.name.setText(admins.getJSONObject(position).get("admin_name").toString());
                adminHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // The profile id and the CommunityProfile source are stored before the
                            // transaction runs, so both are set by the time
                            // PlaymateProfileFragment is created.
                            getDataManager().setProfileId(admins.getJSONObject(position).get("admin_id").toString());
                            getDataManager().setProfileSource("CommunityProfile");
                            getFragmentManager().beginTransaction().replace(R.id.community_container,
                                    new PlaymateProfileFragment()).commit();
                        } catch (JSONException je) {
                            je.printStackTrace();
                        }
                    }
                });
            } catch (JSONException je) {
                je.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            return admins.length();
        }

        class AdminHolder extends RecyclerView.ViewHolder {
            CircleImageView picture;
            TextView name;

            AdminHolder(View itemView) {
                super(itemView);
                picture = (CircleImageView) this.itemView.findViewById(R.id.profile_image);
                name = (TextView) this.itemView.findViewById(R.id.player_invite_name);
            }
        }
    }

    /**
     * Works like AdminAdapter but reads profile_pic, profile_gender, name and profile_id from each
     * member entry, and opens the same profile screen on tap.
     */
    class MemberAdapter extends RecyclerView.Adapter<MemberAdapter.MemberHolder> {
        private JSONArray members;

        MemberAdapter(JSONArray members) {
            this.members = members;
        }

        @Override
        public MemberHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return new MemberHolder(LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.horizontal_list_profiles, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(MemberHolder memberHolder, final int position) {
            try {
                ProfileImageLoader.loadCircleImage(getActivity(), memberHolder.picture,
                        members.getJSONObject(position).getString("profile_pic"),
                        members.getJSONObject(position).getString("profile_gender"));
                memberHolder.name.setText(members.getJSONObject(position).get("name").toString());
                memberHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            getDataManager().setProfileId(members.getJSONObject(position).get("profile_id").toString());
                            getDataManager().setProfileSource("CommunityProfile");
                            getFragmentManager().beginTransaction().replace(R.id.community_container,
                                    new PlaymateProfileFragment()).commit();
                        } catch (JSONException je) {
                            je.printStackTrace();
                        }
                    }
                });
            } catch (JSONException je) {
                je.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            return members.length();
        }

        class MemberHolder extends RecyclerView.ViewHolder {
            CircleImageView picture;
            TextView name;

            MemberHolder(View itemView) {
                super(itemView);
                picture = (CircleImageView) this.itemView.findViewById(R.id.profile_image);
                name = (TextView) this.itemView.findViewById(R.id.player_invite_name);
            }
        }
    }

    /**
     * Lists sponsors as wide cards with a picture and a capitalized name. The width is worked out
     * once in the constructor from the display size.
     */
    class SponsorAdapter extends RecyclerView.Adapter<SponsorAdapter.SponsorHolder> {
        private JSONArray sponsors;
        int itemWidth;
        ViewGroup.LayoutParams itemParams;

        SponsorAdapter(JSONArray sponsors) {
            this.sponsors = sponsors;
            Display display = getActivity().getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            // Display sizes are in pixels, so the card leaves 40 pixels. For example, a
            // 1080-pixel-wide display gives 1040-pixel cards.
            int width = size.x;
            // each sponsor card spans nearly the whole screen width
            itemWidth = width - 40;
        }

        @Override
        public SponsorHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return new SponsorHolder(LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.sponsors_list, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(SponsorHolder sponsorHolder, final int position) {
            try {
                // Each bound item gets the precomputed width, which replaces the width from the
                // inflated layout. The field only holds the last params it touched.
                itemParams = sponsorHolder.itemView.getLayoutParams();
                itemParams.width = itemWidth;
                sponsorHolder.itemView.setLayoutParams(itemParams);
                // The sponsor picture falls back to the event image drawable.
                ProfileImageLoader.loadImageWithFallback(getActivity(), sponsorHolder.picture,
                        sponsors.getJSONObject(position).getString("sponsor_pic"), R.drawable.eventimg);
                // The sponsor name is shown with each word capitalized by FormatUtil.
                sponsorHolder.name.setText(FormatUtil.capitalizeWords(sponsors.getJSONObject(position).get("sponsor_name").toString()));
            } catch (JSONException je) {
                je.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            return sponsors.length();
        }

        class SponsorHolder extends RecyclerView.ViewHolder {
            ImageView picture;
            TextView name;

            SponsorHolder(View itemView) {
                super(itemView);
                picture = (ImageView) this.itemView.findViewById(R.id.sponsors_pic);
                name = (TextView) this.itemView.findViewById(R.id.sponsors_name);
            }
        }
    }

    /**
     * Posts the join, request or ignore relationship. On success, IGNORED hands back to the
     * CommunityTabsFragment in R.id.community_container if one is present; otherwise relations are reloaded
     * so the join bar reflects the new state.
     */
    private void updateRelationship(JSONObject jsonObject) {
        // Without a connection nothing is posted, and the join bar comes back so the user can try
        // again.
        if (isConnected()) {
            showProgressDialog();
            // The shared relationship object is posted as the request body.
            getConnectionTracker().post("update_community_relationship", jsonObject, new ApiClient.ApiCallback() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    if (relationship.equals("IGNORED")) {
                        // Without the tabs around this screen nothing is navigated and only the
                        // progress dialog is hidden.
                        Fragment fn = getActivity().getSupportFragmentManager().findFragmentById(R.id.community_container);
                        if (fn instanceof CommunityTabsFragment) {
                            ((CommunityTabsFragment) fn).handleBack();
                        }
                    } else {
                        // For REQUESTED or JOINEE, relations are fetched again. That request shows
                        // its own progress dialog and hides it when updateJoinButtons has run.
                        loadCommunityRelations();
                    }
                    hideProgressDialog();
                }

                @Override
                public void onError(String s) {
                    showRecheckInternetError();
                    // The join bar reappears after a failed post so the choice can be made again.
                    joinAction.setVisibility(View.VISIBLE);
                    hideProgressDialog();
                }
            });
        } else {
            showNoInternetError();
            joinAction.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Fetches the current user's joined and requested communities and passes both lists to
     * updateJoinButtons. On error, or with no connection, the join bar and the requested note keep
     * whatever visibility they already had.
     */
    public void loadCommunityRelations() {
        if (isConnected()) {
            showProgressDialog();
            // The current user id is appended to the endpoint path.
            getConnectionTracker().get("get_joined_requested_communities/", getDataManager().getCurrentUserId(), new ApiClient.ApiCallback() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    try {
                        // Both arrays must exist under data. If either is missing, the exception
                        // skips updateJoinButtons, and with it the hide of the progress dialog.
                        JsonList joined = JsonParser.parse(jsonObject.getJSONObject("data").getJSONArray("joined_communities").toString());
                        JsonList requested = JsonParser.parse(jsonObject.getJSONObject("data").getJSONArray("requested_communities").toString());
                        // The progress dialog shown above is hidden at the end of
                        // updateJoinButtons, not here.
                        updateJoinButtons(joined, requested);
                    } catch (JSONException je) {
                        je.printStackTrace();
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
        }
    }
    // Shows the join/request bar or the "requested" note depending on how the community was reached
    private void updateJoinButtons(JsonList joined, JsonList requested) {
        try {
            // This local shadows the relationship field and holds the community type. The field
            // keeps the last tapped value.
            String relationship = getDataManager().getCommunityType();
            switch (relationship) {
                // For a public community, a pending request shows the requested note and hides the
                // bar. Membership hides both. Otherwise the bar offers REQUEST, so the next join
                // tap sends REQUESTED.
                case "public":
                    if (requested.contains(community.getString("_id"))) {
                        requestCondLayout.setVisibility(View.VISIBLE);
                        joinAction.setVisibility(View.GONE);
                    } else if (joined.contains(community.getString("_id"))) {
                        joinAction.setVisibility(View.GONE);
                        requestCondLayout.setVisibility(View.GONE);
                    } else {
                        joinButtonText.setText("REQUEST");
                        joinAction.setVisibility(View.VISIBLE);
                        requestCondLayout.setVisibility(View.GONE);
                    }
                    break;
                // Invited and joined communities behave the same way: a member sees no bar, and
                // anyone else is offered JOIN, which sends JOINEE.
                case "invited":
                    if (joined.contains(community.getString("_id"))) {
                        joinAction.setVisibility(View.GONE);
                        requestCondLayout.setVisibility(View.GONE);
                    } else {
                        joinButtonText.setText("JOIN");
                        joinAction.setVisibility(View.VISIBLE);
                        requestCondLayout.setVisibility(View.GONE);
                    }
                    break;
                case "joined":
                    if (joined.contains(community.getString("_id"))) {
                        joinAction.setVisibility(View.GONE);
                        requestCondLayout.setVisibility(View.GONE);
                    } else {
                        joinButtonText.setText("JOIN");
                        joinAction.setVisibility(View.VISIBLE);
                        requestCondLayout.setVisibility(View.GONE);
                    }
                    break;
                // The creator never sees the join bar or the requested note. The invite entry,
                // shown only for this type, covers that screen's action instead.
                case "created":
                    joinAction.setVisibility(View.GONE);
                    requestCondLayout.setVisibility(View.GONE);
                    break;
            }
            // A type outside the four cases changes no views, but the progress dialog is still
            // hidden here.
            hideProgressDialog();
        } catch (JSONException que) {
            que.printStackTrace();
        }
    }
}
