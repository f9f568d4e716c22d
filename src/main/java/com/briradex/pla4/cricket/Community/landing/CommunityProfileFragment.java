/*
 * Shows one community's profile screen, built from the community JSON that the data manager holds:
 * rating, name, type badge, picture, a description with a full-text dialog, admins, the user's
 * playmates, sponsors and social links. onCreateView wires every control inside one try block, so
 * a missing key stops the rest of the setup while the view is still returned. The join and ignore
 * buttons post a relationship record through updateRelationship. On success that either steps back
 * through goBack or runs loadCommunities again. loadCommunities fetches the ids of the communities
 * the user has joined or requested and passes them to updateJoinButton, which picks the visible
 * action row from the stored community type.
 */
package com.briradex.pla4.cricket.Community.landing;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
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
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briradex.pla4.cricket.Community.CommunityListFragment;
import com.briradex.pla4.cricket.Community.invite.ManageInviteFragment;
import com.briradex.pla4.cricket.Profile.ProfileActivity;
import com.briradex.pla4.cricket.Profile.stats.PlaymateProfileFragment;
import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.SpecialUtil.BaseFragment;
import com.briradex.pla4.cricket.SpecialUtil.ExcelShareHelper;
import com.briradex.pla4.cricket.SpecialUtil.FormatUtil;
import com.briradex.pla4.cricket.Util.ProfileImageLoader;
import com.briradex.pla4.cricket.Views.CircleImageView;
import com.briradex.pla4.cricket.data.model.UserSession;
import com.briradex.pla4.cricket.network.ApiClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommunityProfileFragment extends BaseFragment {
    /**
     * Last choice made by the join or ignore handler. It is written just before the post and read
     * by updateRelationship's success callback to pick between goBack and a reload.
     */
    String relationship = "";
    /**
     * joinAction is hidden as soon as join or ignore is tapped and shown again when the post fails
     * or the device is offline. requestAction is shown only while a request is pending.
     */
    LinearLayout noPlayersLayout, joinAction, requestAction;
    ImageView communityImage;
    /**
     * Assigned once in onCreateView. shareCommunity, the description dialog, the click handlers
     * and updateJoinButton all read it, so they depend on onCreateView having run first.
     */
    JSONObject community;
    /**
     * actionText holds "JOIN" or "REQUEST", written by updateJoinButton. The join handler reads it
     * back to decide which relationship to send.
     */
    TextView description, actionText;

    public CommunityProfileFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_community_profile, container, false);
        description = (TextView) view.findViewById(R.id.community_description);
        communityImage = (ImageView) view.findViewById(R.id.community_img);
        actionText = (TextView) view.findViewById(R.id.temp1);
        joinAction = (LinearLayout) view.findViewById(R.id.join_action);
        requestAction = (LinearLayout) view.findViewById(R.id.requestcond);
        TextView title = (TextView) view.findViewById(R.id.title);
        ImageView badge = (ImageView) view.findViewById(R.id.badge);
        RatingBar ratingBar = (RatingBar) view.findViewById(R.id.rating);


        try {

            community = getDataManager().getCommunity();
            // The rating is converted to a string and then parsed, so a JSON 4 becomes "4" and
            // then 4.0f. A non-numeric string throws NumberFormatException, which is not a
            // JSONException and so is not handled by the catch below.
            ratingBar.setRating(Float.parseFloat(community.get("rating").toString()));
            title.setText(FormatUtil.capitalizeWords(community.get("name").toString()));
            // Only these three type strings set a badge. Any other value leaves whatever image the
            // layout gives the badge view.
            switch (community.get("type").toString()) {

                case "public":
                    badge.setImageResource(R.drawable.pla4_icon_event_public);
                    break;
                case "private":
                    badge.setImageResource(R.drawable.pla4_icon_event_private);
                    break;
                case "friends":
                    badge.setImageResource(R.drawable.pla4_icon_invite_friends);
                    break;
            }
            FrameLayout share = (FrameLayout) view.findViewById(R.id.share);

            share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareCommunity();
                }
            });

            // The drawable passed last is the fallback argument for the loader, used in place of
            // the community picture.
            ProfileImageLoader.loadImageWithFallback(getActivity(), communityImage, community.get("pic").toString(), R.drawable.defualit_evet_pic);

            TextView more = (TextView) view.findViewById(R.id.more);

            final String getdesc = community.get("description").toString();

            //settingText
            description.setText(getdesc);

            // Longer descriptions are cut to two lines with an ellipsis and the "more" link is
            // shown. For example, 80 characters is cut and shows "more", while exactly 50
            // characters is shown in full with "more" gone.
            if (getdesc.length() > 50) {

                description.setMaxLines(2);
                description.setEllipsize(TextUtils.TruncateAt.END);
                more.setVisibility(View.VISIBLE);

            } else {

                more.setVisibility(View.GONE);
            }


            more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A new dialog is built on every tap. It reads the description from the
                    // community object again rather than from the TextView, so the full text is
                    // shown even when the on-screen copy is ellipsized.
                    final Dialog dialog = new Dialog(getActivity());
                    LayoutInflater inflater = getActivity().getLayoutInflater();

                    //Get the view
                    View dialogView = inflater.inflate(R.layout.description, null);

                    TextView desc = (TextView) dialogView.findViewById(R.id.description_full);
                    try {
                        desc.setText(community.get("description").toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    FrameLayout close = (FrameLayout) dialogView.findViewById(R.id.close_icon);
                    close.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.cancel();
                        }
                    });

                    // Android requires window features to be requested before content is set, so
                    // this call must stay ahead of setContentView.
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

                    dialog.setContentView(dialogView);

                    // A non-cancelable dialog ignores the back key and outside touches, so the
                    // close icon's cancel() is the only way to dismiss it.
                    dialog.setCancelable(false);
                    WindowManager.LayoutParams lWindowParams = new WindowManager.LayoutParams();
                    // The dialog's current attributes are copied first, so only width, height and
                    // gravity change: full screen width, height fitted to the content, centred.
                    lWindowParams.copyFrom(dialog.getWindow().getAttributes());
                    lWindowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                    lWindowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    lWindowParams.gravity = Gravity.CENTER;
                    dialog.getWindow().setAttributes(lWindowParams);
                    dialog.setCancelable(false);
                    dialog.show();
                }
            });
            final UserSession userSession = getDataManager().getProfile();
            // The signed-in user's id is used for both player_id and user_id in the relationship
            // record.
            final JSONObject user = new JSONObject(userSession.getUserJson());

            // One record is shared by the join and ignore handlers. Each tap puts the same five
            // keys again, overwriting the previous tap's values before posting.
            final JSONObject relation = new JSONObject();
            LinearLayout join = (LinearLayout) view.findViewById(R.id.join);
            LinearLayout ignore = (LinearLayout) view.findViewById(R.id.ignore);


            join.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        relation.put("player_id", user.get("_id").toString());
                        relation.put("user_id", user.get("_id").toString());
                        relation.put("community_id", community.get("_id").toString());
                        // The label was set by updateJoinButton. "REQUEST" appears for public
                        // communities, so they get a pending request, while other types join
                        // directly.
                        if (actionText.getText().equals("REQUEST")) {
                            relation.put("relationship", "REQUESTED");
                            relationship = "REQUESTED";
                        } else {
                            relation.put("relationship", "JOINEE");
                            relationship = "JOINEE";
                        }
                        relation.put("milliseconds", System.currentTimeMillis());
                        // The row is hidden before the network call so it cannot be tapped twice.
                        // updateRelationship shows it again if the post fails.
                        joinAction.setVisibility(View.GONE);
                        updateRelationship(relation);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                }
            });
            ignore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        relation.put("player_id", user.get("_id").toString());
                        relation.put("user_id", user.get("_id").toString());
                        relation.put("community_id", community.get("_id").toString());
                        relation.put("relationship", "IGNORED");
                        relationship = "IGNORED";
                        relation.put("milliseconds", System.currentTimeMillis());
                        // Ignoring sends the same record with IGNORED. On success,
                        // updateRelationship then leaves the screen through goBack.
                        joinAction.setVisibility(View.GONE);
                        updateRelationship(relation);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                }
            });

            RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.admins);
            recyclerView.setHasFixedSize(true);
            // All three lists scroll horizontally. setHasFixedSize tells RecyclerView that adapter
            // changes do not alter its own size.
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
            recyclerView.setLayoutManager(linearLayoutManager);

            // Admins come from the community's additional_admins array. A missing array throws and
            // skips every step below, including loadCommunities.
            recyclerView.setAdapter(new AdminsAdapter(community.getJSONArray("additional_admins")));

            RecyclerView memberRecycler = (RecyclerView) view.findViewById(R.id.members);
            memberRecycler.setHasFixedSize(true);
            LinearLayoutManager linearLayoutManager2 = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
            memberRecycler.setLayoutManager(linearLayoutManager2);

            // The members row is filled from the data manager's playmates string, parsed as a JSON
            // array, not from the community object. With no playmates the adapter is never set and
            // only the placeholder shows.
            JSONArray playmates = new JSONArray(getDataManager().getPlaymates());
            noPlayersLayout = (LinearLayout) view.findViewById(R.id.no_playmtes);
            if (playmates.length() != 0) {
                memberRecycler.setAdapter(new MembersAdapter(playmates));
                noPlayersLayout.setVisibility(View.GONE);
            } else {
                noPlayersLayout.setVisibility(View.VISIBLE);
            }

            RecyclerView sponsorsRecycler = (RecyclerView) view.findViewById(R.id.sponsors);
            sponsorsRecycler.setHasFixedSize(true);
            LinearLayoutManager linearLayoutManager3 = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
            sponsorsRecycler.setLayoutManager(linearLayoutManager3);
            // The snap helper settles the sponsors list on one item per swipe. It works with the
            // near-screen-wide item width set in SponsorsAdapter.
            PagerSnapHelper snapHelper = new PagerSnapHelper();
            snapHelper.attachToRecyclerView(sponsorsRecycler);

            JSONArray sponsors = community.getJSONArray("sponsors");
            // With no sponsors, the whole sponsors section is hidden rather than left as an empty
            // list.
            if (sponsors.length() != 0)
                sponsorsRecycler.setAdapter(new SponsorsAdapter(sponsors));
            else
                view.findViewById(R.id.sponsors_layout).setVisibility(View.GONE);

            View viewall = view.findViewById(R.id.view_all);

            viewall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Like the other navigation here, this replaces whatever is in
                    // community_container and adds nothing to the back stack.
                    getFragmentManager().beginTransaction().replace(R.id.community_container, new AcceptedMembersFragment()).commit();
                }
            });

            // If social_media is absent, the exception skips the remaining setup, including the
            // invite row, the back button and loadCommunities.
            final JSONObject socialMedia = community.getJSONObject("social_media");

            View fLink = view.findViewById(R.id.facebook_link);
            View tLink = view.findViewById(R.id.twitter_link);
            View ytLink = view.findViewById(R.id.you_tube_link);
            View insLink = view.findViewById(R.id.instagram_link);

            fLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // An empty URL string shows a toast instead of starting a view intent. A
                        // missing platform key throws JSONException, which is only logged, so the
                        // tap does nothing.
                        if (!socialMedia.get("facebook").toString().equals("")) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(socialMedia.get("facebook").toString()));
                            startActivity(intent);
                        } else
                            showToast("No link available");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

            tLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        if (!socialMedia.get("twitter").toString().equals("")) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(socialMedia.get("twitter").toString()));
                            startActivity(intent);
                        } else
                            showToast("No link available");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

            ytLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        if (!socialMedia.get("youtube").toString().equals("")) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(socialMedia.get("youtube").toString()));
                            startActivity(intent);
                        } else
                            showToast("No link available");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

            insLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        if (!socialMedia.get("instagram").toString().equals("")) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(socialMedia.get("instagram").toString()));
                            startActivity(intent);
                        } else
                            showToast("No link available");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

            RelativeLayout inviteLayout = (RelativeLayout) view.findViewById(R.id.invite);

            // The invite row appears only when the stored community type is "created". Its
            // listener is still attached while it is hidden.
            if (!getDataManager().getCommunityType().equals("created")) {
                inviteLayout.setVisibility(View.GONE);
            }

            inviteLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The id is read again from the data manager at tap time rather than from the
                    // community field.
                    JSONObject jsonObject = getDataManager().getCommunity();
                    try {
                        sendInvite(jsonObject.get("_id").toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

            View back = view.findViewById(R.id.back);

            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    goBack();
                }
            });

            // Runs last, after all views are found, because its callback sets the visibility of
            // joinAction and requestAction and the text of actionText.
            loadCommunities();

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The back screen is recorded even when the JSON setup above failed.
        getDataManager().setBackScreen("CommunityProfileOpen");
        return view;
    }

    /**
     * Returns to the notifications screen of ProfileActivity when the hosting activity was started
     * with a "from" extra. That replaces the current activity, which is finished. Otherwise the
     * community list replaces this fragment in community_container.
     */
    public void goBack() {

        if (getActivity().getIntent().getExtras().containsKey("from")) {
            Intent intent = new Intent(getActivity(), ProfileActivity.class);
            intent.putExtra("fragment", "notifications");
            startActivity(intent);
            getActivity().finish();
        } else {

            getFragmentManager().beginTransaction().replace(R.id.community_container, new CommunityListFragment()).commit();
        }
    }

    /**
     * Builds plain-text share content of the form "Join <name>", a newline, then the community
     * link, and hands the intent to ExcelShareHelper to show its share dialog. A missing name or
     * link key logs the exception and shares nothing.
     */
    private void shareCommunity() {
        try {
            String link = "Join " + community.get("name").toString() + "\n" + community.get("link").toString();
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_TEXT, link);
            shareIntent.setType("text/plain");
            ExcelShareHelper excelShareHelper = new ExcelShareHelper(getActivity());
            excelShareHelper.showShareDialog(shareIntent, "text");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Offline, it shows the no-internet error and sends nothing. Online, it requests
     * community_invite/ for the given id, stores the response's data object through
     * setInviteStatus, then closes the progress dialog and replaces this screen with
     * ManageInviteFragment.
     */
    public void sendInvite(String community_id) {
        if (isConnected()) {
            showProgressDialog();
            getConnectionTracker().get("community_invite/", community_id, new ApiClient.ApiCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    try {
                        getDataManager().setInviteStatus(response.getJSONObject("data"));
                        hideProgressDialog();
                        getFragmentManager().beginTransaction().replace(R.id.community_container, new ManageInviteFragment()).commit();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(String error) {
                    // On failure the user stays on this screen with the progress dialog closed.
                    showRecheckInternetError();
                    hideProgressDialog();
                }
            });
        } else {
            showNoInternetError();
        }
    }

    /**
     * Posts the relationship record to update_community_relationship. The progress dialog is shown
     * for the call and closed in both callbacks.
     */
    private void updateRelationship(final JSONObject relation) {
        if (isConnected()) {
            showProgressDialog();
            getConnectionTracker().post("update_community_relationship", relation, new ApiClient.ApiCallback() {
                @Override
                public void onSuccess(JSONObject response) {

                    // After IGNORED, the screen steps back as its back button does. JOINEE and
                    // REQUESTED reload the joined and requested lists instead, to refresh the
                    // action rows.
                    if (relationship.equals("IGNORED")) {

                        goBack();

                    } else
                        loadCommunities();
                    // The dialog is closed after loadCommunities has already started its own
                    // fetch.
                    hideProgressDialog();
                }

                @Override
                public void onError(String error) {
                    showRecheckInternetError();
                    hideProgressDialog();
                    // The row hidden by the join or ignore tap comes back, so the user can retry
                    // after a failed post.
                    joinAction.setVisibility(View.VISIBLE);
                }
            });
        } else {
            showNoInternetError();
            // Offline, nothing is sent and the hidden row is restored at once.
            joinAction.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fetches the joined and requested community lists for the current user id. The progress
     * dialog opened here is closed by updateJoinButton on success, or by onError on failure.
     */
    public void loadCommunities() {
        if (isConnected()) {
            showProgressDialog();
            getConnectionTracker().get("get_joined_requested_communities/", getDataManager().getCurrentUserId(), new ApiClient.ApiCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    try {
                        // Both id arrays are re-parsed into JsonList objects, which
                        // updateJoinButton queries with contains(). A missing data object or array
                        // is only logged, so the action rows keep their current state.
                        scionoftech.json.JsonList joined = scionoftech.json.JsonParser.parse(response.getJSONObject("data").getJSONArray("joined_communities").toString());
                        scionoftech.json.JsonList requested = scionoftech.json.JsonParser.parse(response.getJSONObject("data").getJSONArray("requested_communities").toString());

                        updateJoinButton(joined, requested);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(String error) {
                    showRecheckInternetError();
                    hideProgressDialog();
                }
            });
        } else {
            showNoInternetError();
        }
    }

    /**
     * Chooses between the two action rows from the stored community type and the community id. For
     * "public", a pending request shows requestAction. Membership hides both rows. Otherwise the
     * join row is shown labelled REQUEST. "joined" and "invited" share one rule: hide both rows if
     * the id is already joined, otherwise show the join row labelled JOIN. "created" always hides
     * both rows. Any other type changes nothing but still closes the dialog.
     */
    private void updateJoinButton(scionoftech.json.JsonList joined, scionoftech.json.JsonList requested) {
        try {

            switch (getDataManager().getCommunityType()) {
                case "created":
                    joinAction.setVisibility(View.GONE);
                    requestAction.setVisibility(View.GONE);
                    break;
                case "public":
                    // For public communities the requested list is checked before the joined list,
                    // so an id found in both shows the pending-request row.
                    if (requested.contains(community.getString("_id"))) {
                        requestAction.setVisibility(View.VISIBLE);
                        joinAction.setVisibility(View.GONE);
                    } else if (joined.contains(community.getString("_id"))) {
                        joinAction.setVisibility(View.GONE);
                        requestAction.setVisibility(View.GONE);
                    } else {
                        actionText.setText("REQUEST");
                        joinAction.setVisibility(View.VISIBLE);
                        requestAction.setVisibility(View.GONE);
                    }
                    break;
                case "joined":
                    if (joined.contains(community.getString("_id"))) {
                        joinAction.setVisibility(View.GONE);
                        requestAction.setVisibility(View.GONE);
                    } else {
                        actionText.setText("JOIN");
                        joinAction.setVisibility(View.VISIBLE);
                        requestAction.setVisibility(View.GONE);
                    }
                    break;
                case "invited":
                    if (joined.contains(community.getString("_id"))) {
                        joinAction.setVisibility(View.GONE);
                        requestAction.setVisibility(View.GONE);
                    } else {
                        actionText.setText("JOIN");
                        joinAction.setVisibility(View.VISIBLE);
                        requestAction.setVisibility(View.GONE);
                    }
                    break;
            }
            // This closes the dialog that loadCommunities opened. It is skipped if a JSONException
            // is thrown above.
            hideProgressDialog();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    /**
     * Shows the community's extra admins in a horizontal list. Each item takes its picture, gender
     * and name from the admin_ keys. A tap stores that admin's id and the CommunityProfile source,
     * then opens PlaymateProfileFragment in community_container.
     */
    class AdminsAdapter extends RecyclerView.Adapter {

        private JSONArray admins;

        AdminsAdapter(JSONArray admins) {
            this.admins = admins;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
            // Every item uses the same layout, so the view type passed in is ignored.
            return createAdminHolder(parent, i);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder recyclerViewHolder, final int position) {
            final AdminViewHolder holder = (AdminViewHolder) recyclerViewHolder;
            try {
                // Each field is read with getJSONObject(position). If the item lacks a key, the
                // exception is logged, the rest of the binding is skipped, and the holder keeps
                // whatever it showed before being recycled.
                ProfileImageLoader.loadCircleImage(getActivity(), holder.profileImage, admins.getJSONObject(position).getString("admin_pic"), admins.getJSONObject(position).getString("admin_gender"));
                holder.nameText.setText(admins.getJSONObject(position).get("admin_name").toString());


                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // The position is captured as final at bind time, so the tap uses the
                            // entry bound to this holder.
                            getDataManager().setProfileId(admins.getJSONObject(position).get("admin_id").toString());
                            getDataManager().setProfileSource("CommunityProfile");
                            getFragmentManager().beginTransaction().replace(R.id.community_container, new PlaymateProfileFragment()).commit();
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
            return admins.length();
        }

        public AdminViewHolder createAdminHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.horizontal_list_profiles, parent, false);
            return new AdminViewHolder(v);
        }

        class AdminViewHolder extends RecyclerView.ViewHolder {
            CircleImageView profileImage;
            TextView nameText;

            AdminViewHolder(View itemView) {
                super(itemView);
                profileImage = (CircleImageView) this.itemView.findViewById(R.id.profile_image);
                nameText = (TextView) this.itemView.findViewById(R.id.player_invite_name);
            }
        }
    }


    /**
     * Shows the user's playmates with the same item layout and click flow as AdminsAdapter. It
     * uses the profile_pic, profile_gender, name and profile_id keys instead of the admin ones.
     */
    class MembersAdapter extends RecyclerView.Adapter {

        private JSONArray members;

        MembersAdapter(JSONArray members) {
            this.members = members;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
            return createMemberHolder(parent, i);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder recyclerViewHolder, final int position) {
            final MemberViewHolder holder = (MemberViewHolder) recyclerViewHolder;
            try {
                ProfileImageLoader.loadCircleImage(getActivity(), holder.profileImage, members.getJSONObject(position).getString("profile_pic"), members.getJSONObject(position).getString("profile_gender"));
                holder.nameText.setText(members.getJSONObject(position).get("name").toString());


                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // The stored profile id is the one PlaymateProfileFragment is opened
                            // with. The source tag is the same CommunityProfile value the admins
                            // list sets.
                            getDataManager().setProfileId(members.getJSONObject(position).get("profile_id").toString());
                            getDataManager().setProfileSource("CommunityProfile");
                            getFragmentManager().beginTransaction().replace(R.id.community_container, new PlaymateProfileFragment()).commit();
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
            // Never zero in practice, since onCreateView only attaches this adapter when the
            // playmates array is non-empty.
            return members.length();
        }

        public MemberViewHolder createMemberHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.horizontal_list_profiles, parent, false);
            return new MemberViewHolder(v);
        }

        class MemberViewHolder extends RecyclerView.ViewHolder {
            CircleImageView profileImage;
            TextView nameText;

            MemberViewHolder(View itemView) {
                super(itemView);
                profileImage = (CircleImageView) this.itemView.findViewById(R.id.profile_image);
                nameText = (TextView) this.itemView.findViewById(R.id.player_invite_name);
            }
        }
    }


    /**
     * Shows sponsor cards that are each almost as wide as the screen, so together with the snap
     * helper one sponsor fills each page.
     */
    class SponsorsAdapter extends RecyclerView.Adapter {

        private JSONArray sponsors;
        ViewGroup.LayoutParams layoutParams;
        int itemWidth;

        SponsorsAdapter(JSONArray sponsors) {
            this.sponsors = sponsors;
            // The width is measured once when the adapter is built, in pixels from the default
            // display. A 1080-pixel-wide screen gives items 1040 pixels wide. A later rotation
            // does not update it.
            Display d = getActivity().getWindowManager().getDefaultDisplay();
            Point p = new Point();
            d.getSize(p);
            itemWidth = p.x - 40;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
            return createSponsorHolder(parent, i);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder recyclerViewHolder, int position) {
            bindSponsor((SponsorViewHolder) recyclerViewHolder, position);
        }

        @Override
        public int getItemCount() {
            return sponsors.length();
        }

        public SponsorViewHolder createSponsorHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.sponsors_list, parent, false);
            return new SponsorViewHolder(v);
        }

        public void bindSponsor(SponsorViewHolder recyclerViewHolder, int position) {
            final SponsorViewHolder holder = recyclerViewHolder;
            try {

                // Recycled views keep their old params, so the width is set again on every bind.
                // The shared layoutParams field only holds the params between these two lines.
                layoutParams = holder.itemView.getLayoutParams();
                layoutParams.width = itemWidth;

                holder.itemView.setLayoutParams(layoutParams);


                // Each sponsor card shows the sponsor's picture, with a default event image as the
                // fallback argument, and the sponsor's name capitalized word by word. A missing
                // key is only logged.
                ProfileImageLoader.loadImageWithFallback(getActivity(), holder.sponsorPic, sponsors.getJSONObject(position).getString("sponsor_pic"), R.drawable.eventimg);
                holder.sponsorName.setText(FormatUtil.capitalizeWords(sponsors.getJSONObject(position).get("sponsor_name").toString()));
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        class SponsorViewHolder extends RecyclerView.ViewHolder {
            ImageView sponsorPic;
            TextView sponsorName;

            SponsorViewHolder(View itemView) {
                super(itemView);
                sponsorPic = (ImageView) this.itemView.findViewById(R.id.sponsors_pic);
                sponsorName = (TextView) this.itemView.findViewById(R.id.sponsors_name);
            }
        }
    }


}
