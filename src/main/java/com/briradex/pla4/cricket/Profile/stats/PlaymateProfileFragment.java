/*
 * Shows a user's cricket profile, which may be another user's or the signed-in user's own. The
 * profile carries ratings, age, playing style, playmate count, social links and a tab pager of
 * stats, and the viewer can rate, request, accept, cancel, remove, block, unblock, share or chat.
 * onCreateView binds the views, reads the signed-in user from the session and calls loadProfile,
 * whose reply fetchProfile stores in shared fields before calling populateViews. populateViews
 * rebuilds the tabs and calls updateButtonVisibility, which runs computeRelationship through the
 * request manager and switches the action layouts from the resulting flags. Relationship changes
 * go through updateRelationship, whose reply updates the same fields and calls populateViews
 * again.
 */
package com.briradex.pla4.cricket.Profile.stats;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.Profile.ChatFragment;
import com.briradex.pla4.cricket.Profile.AppLandingFragment;
import com.briradex.pla4.cricket.Profile.NotificationsFragment;
import com.briradex.pla4.cricket.Profile.ProfileActivity;
import com.briradex.pla4.cricket.Profile.friendsearch.EditProfileFragment;
import com.briradex.pla4.cricket.Profile.friendsearch.FindFriendFragment;
import com.briradex.pla4.cricket.Profile.friendsearch.FriendSearchFragment;
import com.briradex.pla4.cricket.Profile.friendsearch.PlaymateLandingFragment;
import com.briradex.pla4.cricket.Profile.group.manage.GroupProfileFragment;
import com.briradex.pla4.cricket.ManageEvent.organizer.AdditionalOrganizerFragment;
import com.briradex.pla4.cricket.ManageEvent.assignment.TeamDetailFragment;
import com.briradex.pla4.cricket.ManageEvent.additionalmatches.PlayerListFragment;
import com.briradex.pla4.cricket.ManageEvent.additionalmatches.JoineeTabsFragment;
import com.briradex.pla4.cricket.ManageEvent.info.ManageTabsFragment;
import com.briradex.pla4.cricket.Community.landing.AcceptedMembersFragment;
import com.briradex.pla4.cricket.Community.landing.CommunityTabsFragment;
import com.briradex.pla4.cricket.Community.edit.ManageMembersFragment;
import com.briradex.pla4.cricket.SpecialUtil.BaseFragment;
import com.briradex.pla4.cricket.SpecialUtil.ExcelShareHelper;
import com.briradex.pla4.cricket.SpecialUtil.FormatUtil;
import com.briradex.pla4.cricket.SpecialUtil.Logger;
import com.briradex.pla4.cricket.SpecialUtil.RequestManager.JsonCallback;
import com.briradex.pla4.cricket.SpecialUtil.RetryHelper.RetryListener;
import com.briradex.pla4.cricket.Util.ProfileImageLoader;
import com.briradex.pla4.cricket.Views.BottomSheetDialog;
import com.briradex.pla4.cricket.Views.CircleImageView;
import com.briradex.pla4.cricket.LoginRegistration.CountryDataLoader;
import com.briradex.pla4.cricket.adapter.PlaymateInviteAdapter;
import com.briradex.pla4.cricket.network.ApiClient.ApiCallback;
import com.briradex.pla4.cricket.data.model.UserSession;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * State lives in instance fields shared by every callback. friend, user, playmates and
 * playmateRequests are replaced by network replies. The four boolean flags are recomputed from
 * those fields before any action layout is switched, so a layout always reflects the last reply
 * that reached populateViews.
 */
public class PlaymateProfileFragment extends BaseFragment {

    /**
     * Kept so that fetchProfile, the retry helper and populateViews can look up views by id after
     * onCreateView has returned.
     */
    View rootView;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    CircleImageView profileImage;
    TextView joineeRatingText, organiserRatingText, nameText, locationText, ageText, playingStyleText, noOfPlaymatesText, titleText;
    /**
     * These flags are written only by computeRelationship. updateButtonVisibility,
     * showOptionsMenu, the add button and the menu handlers read them to decide what to show or
     * whether to post a request.
     */
    boolean isPlaymate = false, isBlocked = false, isRequestSent = false;
    /**
     * friend and socialMedia start as empty objects, so before fetchProfile replaces them any
     * click that reads _id or a link key gets a JSONException, which the listeners catch and
     * print. user is parsed from the session in onCreateView. performance and playmateRequests are
     * set only by network replies.
     */
    JSONObject friend = new JSONObject(), user, performance, socialMedia = new JSONObject(), playmateRequests;
    /**
     * requestsSent and requestsReceived are split out of playmateRequests in populateViews, and
     * computeRelationship searches them by _id. playmates comes from the profile, accept and
     * remove replies.
     */
    JSONArray playmates, requestsSent, requestsReceived, createdEvents, joinedEvents;
    /**
     * The counts are kept as the reply's text, so fetchProfile checks noOfPlaymates against the
     * string "0" to choose N/A.
     */
    String noOfPlaymates, noOfOrganizedEvents, noOfJoineeEvents;
    Button addFriendButton, acceptButton, cancelButton;
    LinearLayout menuLayout;
    FrameLayout optionsLayout, whiteLayout, chatLayout, editLayout;
    RelativeLayout addLayout, actionLayout, requestSentLayout;

    /**
     * The four menus differ only in the first label (request or remove) and the second (block or
     * unblock), and showOptionsMenu picks one from isBlocked and addLayout's visibility. The
     * handlers switch on these label strings, so a changed label needs its matching case changed
     * too.
     */
    final CharSequence[] playmateMenuItems = {"Remove from Playmates", "Block", "Share Profile"};
    final CharSequence[] playmateUnblockMenuItems = {"Remove from Playmates", "Un Block", "Share Profile"};
    final CharSequence[] nonPlaymateMenuItems = {"Send Playmate Request", "Block", "Share Profile"};
    final CharSequence[] nonPlaymateUnblockMenuItems = {"Send Playmate Request", "Un Block", "Share Profile"};

    /**
     * Set by computeRelationship when friend's _id appears in requests_received. In
     * updateButtonVisibility it ranks below isPlaymate and above isRequestSent.
     */
    boolean isRequestReceived = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_profile, container, false);
        organiserRatingText = (TextView) rootView.findViewById(R.id.org_rating_text);
        joineeRatingText = (TextView) rootView.findViewById(R.id.joinee_rating_text);
        setElevation(rootView.findViewById(R.id.tabs));

        ageText = (TextView) rootView.findViewById(R.id.age);
        playingStyleText = (TextView) rootView.findViewById(R.id.playing_style);
        titleText = (TextView) rootView.findViewById(R.id.title);
        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
        tabLayout = (TabLayout) rootView.findViewById(R.id.tabs);
        addFriendButton = (Button) rootView.findViewById(R.id.add_frnd);
        whiteLayout = (FrameLayout) rootView.findViewById(R.id.white_layout);
        // The white cover is shown here. It is hidden only at the end of updateButtonVisibility's
        // success callback, after the action layouts have been set from the relationship flags.
        whiteLayout.setVisibility(View.VISIBLE);
        chatLayout = (FrameLayout) rootView.findViewById(R.id.chat);
        editLayout = (FrameLayout) rootView.findViewById(R.id.edit);
        menuLayout = (LinearLayout) rootView.findViewById(R.id.menu_layout);
        addLayout = (RelativeLayout) rootView.findViewById(R.id.add_layout);
        requestSentLayout = (RelativeLayout) rootView.findViewById(R.id.request_sent_layout);
        profileImage = (CircleImageView) rootView.findViewById(R.id.profile_image);
        nameText = (TextView) rootView.findViewById(R.id.name_show);
        locationText = (TextView) rootView.findViewById(R.id.location);
        noOfPlaymatesText = (TextView) rootView.findViewById(R.id.noofplaymates);
        optionsLayout = (FrameLayout) rootView.findViewById(R.id.options);
        actionLayout = (RelativeLayout) rootView.findViewById(R.id.actionlayout);
        acceptButton = (Button) rootView.findViewById(R.id.accept);
        // Accepting posts relationship accept with both ids. The accept branch of
        // updateRelationship then replaces playmates and playmateRequests and redraws the screen.
        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("relationship", "accept");
                    jsonObject.put("user_id", user.get("_id").toString());
                    jsonObject.put("friend_id", friend.get("_id").toString());
                    updateRelationship(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
        cancelButton = (Button) rootView.findViewById(R.id.cancel);
        // Cancel posts relationship cancel. The reply's cancel branch replaces playmateRequests
        // and redraws, without the toast that a request reply shows.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("relationship", "cancel");
                    jsonObject.put("user_id", user.get("_id").toString());
                    jsonObject.put("friend_id", friend.get("_id").toString());
                    updateRelationship(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        // The menu is chosen at tap time, so it reflects the flags and addLayout visibility left
        // by the most recent updateButtonVisibility run.
        optionsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showOptionsMenu();
            }
        });

        // landingScreen is set on the activity before the edit screen replaces this fragment in
        // profile_container. updateButtonVisibility makes the edit layout visible only when friend
        // and user share an _id.
        editLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((ProfileActivity) getActivity()).landingScreen = "profile";
                getFragmentManager().beginTransaction().replace(R.id.profile_container, new EditProfileFragment()).commit();
            }
        });

        ((FrameLayout)rootView.findViewById(R.id.back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        // The playmates sheet and both rating dialogs below open only when the shown profile's _id
        // differs from the signed-in user's. On one's own profile these taps do nothing.
        rootView.findViewById(R.id.playmates_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if(!friend.get("_id").toString().equals(user.getString("_id")))
                    loadPlaymates();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        // The type organiser is carried through the dialog to submitRating, which uses it both in
        // the request body and to pick organiserRatingText for the new value.
        rootView.findViewById(R.id.org_rating).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if(!friend.get("_id").toString().equals(user.getString("_id")))
                    showRatingDialog("organiser");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        // Any type other than organiser counts as player. The dialog title and the text view
        // updated after submitting both take the player branch.
        rootView.findViewById(R.id.player_rating).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if(!friend.get("_id").toString().equals(user.getString("_id")))
                    showRatingDialog("player");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        // Each social button opens its stored link with ACTION_VIEW. An empty string shows a toast
        // instead. A missing key throws JSONException and is only printed, as happens before the
        // profile loads while socialMedia is still empty.
        rootView.findViewById(R.id.facebook_link).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if(!socialMedia.get("facebook").toString().equals(""))
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(socialMedia.get("facebook").toString())));
                    else
                        showToast("No link available");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        rootView.findViewById(R.id.twitter_link).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if(!socialMedia.get("twitter").toString().equals(""))
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(socialMedia.get("twitter").toString())));
                    else
                        showToast("No link available");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        // This button reads the instagram entry of socialMedia and follows the same empty-string
        // and missing-key rules as the two above.
        rootView.findViewById(R.id.you_tube_link).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                if(!socialMedia.get("instagram").toString().equals(""))
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(socialMedia.get("instagram").toString())));
                else
                    showToast("No link available");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        // user must be parsed before loadProfile, which reads user's _id into the request body. A
        // parse failure here is only printed.
        UserSession userSession = getDataManager().getProfile();
        try {
            user = new JSONObject(userSession.getUserJson());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        loadProfile();
        // The data manager records PlaymateProfile as the current, manage and back screen.
        getDataManager().setCurrentScreen("PlaymateProfile");
        getDataManager().setCurrentScreen("PlaymateProfile");
        getDataManager().setManageScreen("PlaymateProfile");
        getDataManager().setBackScreen("PlaymateProfile");
        return rootView;
    }

    /**
     * Fetches the playmates of the shown profile by its _id and lists them in a bottom sheet. When
     * offline it shows the no-internet error and sends nothing.
     */
    private void loadPlaymates(){
        if(isConnected()) {
            showProgressDialog();
            try {
                // The id is passed with the playmates/ path. A JSONException here comes from
                // friend having no _id yet, and then no request is made.
                getConnectionTracker().get("playmates/", friend.get("_id").toString(), new ApiCallback() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        hideProgressDialog();
                        try {
                            // Only data.playmates is read. A reply without it is printed and no
                            // sheet opens, although the progress dialog has already been hidden on
                            // the line above.
                            showPlaymatesSheet(result.getJSONObject("data").getJSONArray("playmates"));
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
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        else
            showNoInternetError();
    }

    /**
     * Builds a full-height bottom sheet whose RecyclerView is fed straight from the reply array by
     * PlaymateInviteAdapter. The sheet's back button closes it.
     */
    private void showPlaymatesSheet(JSONArray playmates) {
        final BottomSheetDialog mBottomSheetDialog = new BottomSheetDialog(getActivity(), R.style.Material_App_BottomSheetDialog);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.simple_recyckleview_layout, null);
        setElevation(view.findViewById(R.id.topbar));
        TextView textTitle = (TextView) view.findViewById(R.id.title);
        try {
            // The title is the profile name with each word capitalized by FormatUtil plus "'s
            // Playmates". A friend without a name leaves the layout's default title.
            textTitle.setText(FormatUtil.capitalizeWords(friend.get("name").toString()) + "'s Playmates");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycleview);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        PlaymateInviteAdapter playmateInviteAdapter = new PlaymateInviteAdapter(getActivity(), playmates);
        recyclerView.setAdapter(playmateInviteAdapter);
        view.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBottomSheetDialog.cancel();
            }
        });
        playmateInviteAdapter.setListener(new PlaymateInviteAdapter.PlaymateInviteClickListener() {
            @Override
            public void onItemClick(int position, View v) {

            }
        });
        // The height is set before contentView().show(), so the sheet opens at full height.
        mBottomSheetDialog.heightParam(ViewGroup.LayoutParams.MATCH_PARENT);
        mBottomSheetDialog.contentView(view).show();
    }

    /**
     * Shows a dialog with the rate_player RatingBar. type decides the title and is passed on to
     * submitRating.
     */
    public void showRatingDialog(String type){
        View promptsView = LayoutInflater.from(getActivity()).inflate(R.layout.rate_player, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

        alertDialogBuilder.setView(promptsView);
        if(type.equals("organiser"))
            alertDialogBuilder.setTitle("Rate for Organising");
        else
            alertDialogBuilder.setTitle("Rate for Playing");

        // Declared final so the OK listener can read the chosen rating when the user confirms.
        final RatingBar ratingBar = (RatingBar) promptsView.findViewById(R.id.rating);

        alertDialogBuilder
                .setCancelable(true)
                .setPositiveButton("Ok",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                try {
                                    JSONObject body = new JSONObject();
                                    body.put("user_id", friend.getString("_id"));
                                    // The body's user_id is the shown profile's _id, not the
                                    // signed-in user's. The rating is sent as text, so 3.5 stars
                                    // goes as "3.5".
                                    body.put("rating", String.valueOf(ratingBar.getRating()));
                                    body.put("type", type);
                                    submitRating(type, body);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        })
                .setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // Cancel closes the dialog without posting anything.
                                dialog.cancel();
                            }
                        });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();
    }

    /**
     * Posts rating_user and shows the returned data.rating in the matching text view using the
     * pattern #.#, so 3.46 shows as 3.5 and 4.0 shows as 4. The progress dialog is hidden after
     * the try, so it also closes when the reply lacks data.rating.
     */
    public void submitRating(final String type, JSONObject body){
        showProgressDialog();
        getConnectionTracker().post("rating_user", body, new ApiCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                try {
                    DecimalFormat df = new DecimalFormat("#.#");
                    if(type.equals("organiser"))
                        organiserRatingText.setText(df.format(Float.parseFloat(result.getJSONObject("data").get("rating").toString())));
                    else
                        joineeRatingText.setText(df.format(Float.parseFloat(result.getJSONObject("data").get("rating").toString())));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                hideProgressDialog();
            }

            @Override
            public void onError(String error) {
                showRecheckInternetError();
                hideProgressDialog();
            }
        });
    }

    /**
     * Shares a line naming the profile, with friend's link on the next line, as text/plain through
     * ExcelShareHelper.showShareDialog. A friend without a name or link throws JSONException, and
     * nothing is shared.
     */
    private void shareProfile() {
        try {
            String playmateinvite = " Check out " + friend.getString("name") + "'s profile on Pla4";
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_TEXT, playmateinvite + "\n" + friend.getString("link"));
            shareIntent.setType("text/plain");
            new ExcelShareHelper(getActivity()).showShareDialog(shareIntent, "text");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The body pairs the profile id stored in the data manager (as friend_id) with the signed-in
     * user's _id. The retry path in fetchProfile re-enters here, so the body is rebuilt on each
     * attempt.
     */
    public void loadProfile() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("friend_id", getDataManager().getProfileId());
            jsonObject.put("user_id", user.getString("_id"));
            fetchProfile(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts a relationship change and applies the reply according to its type field. block and
     * unblock replace both user and friend, request and cancel replace playmateRequests, accept
     * replaces playmates and playmateRequests, and remove replaces playmates. Each branch calls
     * populateViews, which recomputes the flags and layouts. When offline nothing is sent.
     */
    public void updateRelationship(final JSONObject object) {
        if (isConnected()) {
            showProgressDialog();
            getConnectionTracker().post("update_relationship", object, new ApiCallback() {
                @Override
                public void onSuccess(JSONObject result) {
                    try {
                        // The branch follows the type in the reply, not the relationship value in
                        // the posted object.
                        if (result.get("type").toString().equals("block") || result.get("type").toString().equals("unblock")) {
                            // data is re-parsed from its string into a new object holding user and
                            // friend. This local name hides the method's parameter.
                            JSONObject object = new JSONObject(result.get("data").toString());
                            user = object.getJSONObject("user");
                            friend = object.getJSONObject("friend");
                            // user is also saved through saveProfile, so its new blockedlist is
                            // not held only in this fragment.
                            getDataManager().saveProfile(user.toString());
                            populateViews();
                        } else {
                            // Every type other than block and unblock logs here and is then
                            // handled by the separate checks below. A given type matches at most
                            // one of them.
                            Logger.logInfo("outsidebllock", "yes");
                        }
                        if(result.get("type").toString().equals("request") || result.get("type").toString().equals("cancel")){
                            if(result.get("type").toString().equals("request"))
                                showToast("Playmates request sent");
                            // playmateRequests must be replaced before populateViews, which splits
                            // it into requestsSent and requestsReceived for computeRelationship.
                            playmateRequests = result.getJSONObject("data").getJSONObject("playmate_requests");
                            populateViews();
                        }
                        if(result.get("type").toString().equals("accept")){
                            // Accept updates both playmates and playmateRequests, so
                            // computeRelationship reads the playmate list and the pending requests
                            // from the same reply.
                            playmates = result.getJSONObject("data").getJSONArray("playmates");
                            playmateRequests = result.getJSONObject("data").getJSONObject("playmate_requests");
                            populateViews();
                        }
                        // Remove updates only playmates. playmateRequests keeps its previous value
                        // for the redraw.
                        if(result.get("type").toString().equals("remove")){
                            playmates = result.getJSONObject("data").getJSONArray("playmates");
                            populateViews();
                        }
                        hideProgressDialog();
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
        } else
            showNoInternetError();
    }

    /**
     * Returns to the screen named by getProfileSource, replacing the container for that screen's
     * section: profile, manage or community. A name with no case does nothing.
     */
    public void goBack() {
        switch (getDataManager().getProfileSource()) {
            // Each case from AppLanding to GroupProfile puts a new instance with no arguments into
            // profile_container.
            case "AppLanding":
                getFragmentManager().beginTransaction().replace(R.id.profile_container, new AppLandingFragment()).commit();
                break;
            case "Playmates":
                getFragmentManager().beginTransaction().replace(R.id.profile_container, new PlaymatesFragment()).commit();
                break;
            case "PlaymateLanding":
                getFragmentManager().beginTransaction().replace(R.id.profile_container, new PlaymateLandingFragment()).commit();
                break;
            case "Notifications":
                getFragmentManager().beginTransaction().replace(R.id.profile_container, new NotificationsFragment()).commit();
                break;
            case "SearchFriend":
                getFragmentManager().beginTransaction().replace(R.id.profile_container, new FriendSearchFragment()).commit();
                break;
            case "FindFriend":
                getFragmentManager().beginTransaction().replace(R.id.profile_container, new FindFriendFragment()).commit();
                break;
            case "GroupProfile":
                getFragmentManager().beginTransaction().replace(R.id.profile_container, new GroupProfileFragment()).commit();
                break;
            case "ViewTeam":
                // AdditionalOrganizerFragment is used only when getArguments() has frag equal to
                // additional_org. In every other case, including a null getArguments(), TeamDetailFragment is
                // used. team_position and team_obj are copied across when present.
                Fragment mFragment;
                if (getArguments() == null || (!getArguments().containsKey("frag")) ||(!getArguments().getString("frag").equals("additional_org")))
                    mFragment = new TeamDetailFragment();
                else
                    mFragment = new AdditionalOrganizerFragment();

                Bundle args = new Bundle();
                if (getArguments() != null) {
                    if (getArguments().containsKey("team_position"))
                        args.putString("team_position", getArguments().getString("team_position"));
                    if (getArguments().containsKey("team_obj"))
                        args.putString("team_obj", getArguments().getString("team_obj"));
                }
                mFragment.setArguments(args);
                getFragmentManager().beginTransaction().replace(R.id.manage_container, mFragment).commit();
                break;
            // Only team_position is copied to PlayerListFragment. team_obj and frag are not passed
            // on this path.
            case "Jplayers":
                Fragment playersFragment = new PlayerListFragment();
                Bundle playersArgs = new Bundle();
                if (getArguments() != null) {
                    if (getArguments().containsKey("team_position"))
                        playersArgs.putString("team_position", getArguments().getString("team_position"));
                }
                playersFragment.setArguments(playersArgs);
                getFragmentManager().beginTransaction().replace(R.id.manage_container, playersFragment).commit();
                break;
            // An event mode of org returns to ManageTabsFragment, and any other mode returns to
            // JoineeTabsFragment. Both go into manage_container.
            case "JAdditionalOrganizer":
                if (getDataManager().getEventMode().equals("org"))
                    getFragmentManager().beginTransaction().replace(R.id.manage_container, new ManageTabsFragment()).commit();
                else
                    getFragmentManager().beginTransaction().replace(R.id.manage_container, new JoineeTabsFragment()).commit();
                break;
            // The community cases replace community_container, again with new instances that carry
            // no arguments.
            case "AcceptedMembers":
                getFragmentManager().beginTransaction().replace(R.id.community_container, new AcceptedMembersFragment()).commit();
                break;
            case "CommunityProfile":
                getFragmentManager().beginTransaction().replace(R.id.community_container, new CommunityTabsFragment()).commit();
                break;
            case "ManageMembers":
                getFragmentManager().beginTransaction().replace(R.id.community_container,new ManageMembersFragment()).commit();
                break;

        }
    }

    /**
     * Posts profile and, on success, copies data.profile, its social_media, data.performance and
     * three counts into the fields. It then fills the ratings, age, style and count before calling
     * populateViews. When offline it shows the no_internet view over main_layout with a retry.
     */
    public void fetchProfile(JSONObject jsonObject) {
        if (isConnected()) {
            showProgressDialog();
            getConnectionTracker().post("profile", jsonObject, new ApiCallback() {
                @Override
                public void onSuccess(JSONObject result) {
                    try {
                        friend = result.getJSONObject("data").getJSONObject("profile");
                        socialMedia = friend.getJSONObject("social_media");
                        performance = result.getJSONObject("data").getJSONObject("performance");
                        // Counts are read with get().toString(), so a numeric JSON value such as
                        // 12 is stored as "12".
                        noOfPlaymates = result.getJSONObject("data").get("noof_playmates").toString();
                        noOfOrganizedEvents = result.getJSONObject("data").get("noof_organizedevents").toString();
                        noOfJoineeEvents = result.getJSONObject("data").get("noof_joineeevents").toString();
                        DecimalFormat df = new DecimalFormat("#.#");
                        // A rating of exactly "0" shows N/A, and any other is parsed and shown
                        // with #.#, for example "4.27" as 4.3 and "3" as 3. The test compares
                        // text, so "0.0" is not matched and shows as 0.
                        if(!friend.get("organizerrating").toString().equals("0"))
                            organiserRatingText.setText(df.format(Float.parseFloat(friend.get("organizerrating").toString())));
                        else
                            organiserRatingText.setText("N/A");
                        if(!friend.get("individualrating").toString().equals("0"))
                            joineeRatingText.setText(df.format(Float.parseFloat(friend.get("individualrating").toString())));
                        else
                            joineeRatingText.setText("N/A");


                        // The whole age and style row is hidden only when dob, batting_style and
                        // bowling_style are all empty. Otherwise the age and the style are each
                        // shown or hidden on their own below.
                        if ((friend.getString("dob").equals("")) && (performance.getString("batting_style").equals("")) && (performance.getString("bowling_style").equals(""))) {
                            rootView.findViewById(R.id.age_style_layout).setVisibility(View.GONE);
                        } else {
                            if (!friend.getString("dob").equals("")) {
                                // Only the last /-separated part of dob is read, as the year, and
                                // day and month are not used. One is always subtracted, so a birth
                                // year 25 below the current year shows "24 Yrs". A dob without a /
                                // is parsed whole as the year.
                                String[] parts = friend.getString("dob").split("/");
                                int year = Calendar.getInstance().get(Calendar.YEAR);
                                int age = year - Integer.parseInt(parts[parts.length - 1]) - 1;
                                ageText.setText(String.valueOf(age) + " Yrs");
                            } else {
                                ageText.setVisibility(View.GONE);
                                rootView.findViewById(R.id.dot).setVisibility(View.GONE);
                            }
                            // With both styles the text is "batting , bowling", and with one it is
                            // that one alone. With neither, the style text, its icon and the dot
                            // are hidden.
                            if (!performance.getString("batting_style").equals("")) {
                                if (!performance.getString("bowling_style").equals("")) {
                                    playingStyleText.setText(performance.getString("batting_style") + " , " + performance.getString("bowling_style"));
                                } else
                                    playingStyleText.setText(performance.getString("batting_style"));
                            } else if (!performance.getString("bowling_style").equals("")) {
                                playingStyleText.setText(performance.getString("bowling_style"));
                            } else {
                                playingStyleText.setText("N/A");
                                playingStyleText.setVisibility(View.GONE);
                                rootView.findViewById(R.id.dot).setVisibility(View.GONE);
                                rootView.findViewById(R.id.playing_style_icon).setVisibility(View.GONE);
                            }
                        }
                        // These two fields are what populateViews and computeRelationship read
                        // next to rebuild the header and the flags.
                        playmates = result.getJSONObject("data").getJSONArray("playmates");
                        playmateRequests = result.getJSONObject("data").getJSONObject("playmate_requests");
                        // A count of "0" shows N/A. Any other count goes through
                        // FormatUtil.abbreviateCount.
                        if (noOfPlaymates.equals("0"))
                            noOfPlaymatesText.setText("N/A");
                        else
                            noOfPlaymatesText.setText(FormatUtil.abbreviateCount(noOfPlaymates));
                        createdEvents = result.getJSONObject("data").getJSONArray("created_events");
                        joinedEvents = result.getJSONObject("data").getJSONArray("joined_events");

                        // Bundles the profile, the performance (under the key sports) and the
                        // communities, and saves them in the data manager before populateViews
                        // creates the tab fragments. A missing communities array is printed, and
                        // the object is saved with profile and sports only.
                        JSONObject profile = new JSONObject();
                        try {
                            profile.put("profile", friend);
                            profile.put("sports", performance);
                            profile.put("communities", result.getJSONObject("data").getJSONArray("communities"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        getDataManager().savePlaymateProfile(profile);

                        populateViews();
                        hideProgressDialog();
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
            // The retry helper swaps main_layout for no_internet. onRetry calls loadProfile, which
            // rebuilds the body and comes back here.
            getRetryHelper().showErrorWithRetry(rootView.findViewById(R.id.main_layout), rootView.findViewById(R.id.no_internet), new RetryListener() {
                @Override
                public void onRetry() {
                    loadProfile();
                }
            });
        }
    }

    /**
     * Draws the header from friend and playmateRequests, rebinds the add and chat buttons,
     * rebuilds the tab pager and then recomputes the layouts. It runs after fetchProfile and after
     * every handled updateRelationship reply. Any exception skips the remaining steps, so a
     * failure before updateButtonVisibility leaves the white cover in place.
     */
    public void populateViews() {
        try {
            requestsSent = new JSONArray();
            // These arrays must be set here, before updateButtonVisibility, because
            // computeRelationship searches them rather than playmateRequests.
            requestsSent = playmateRequests.getJSONArray("requests_sent");
            requestsReceived = playmateRequests.getJSONArray("requests_received");
            CountryDataLoader countryDataLoader = new CountryDataLoader();
            // profile_pic and gender are both required keys. If either is missing, an exception
            // skips everything after this line.
            ProfileImageLoader.loadCircleImage(getActivity(), profileImage, friend.get("profile_pic").toString(), friend.get("gender").toString());
            nameText.setText(friend.get("name").toString());
            String city = friend.get("city").toString();
            String country = friend.get("country").toString();

            // The location is shown as "City, Country", with each word capitalized by FormatUtil.
            locationText.setText(FormatUtil.capitalizeWords(city) + ", " + FormatUtil.capitalizeWords(country));
            // The add button is rebound on each redraw. It posts a request only when the profile
            // is neither a playmate nor already requested, and otherwise shows the already-sent
            // toast, which also happens for an existing playmate.
            addFriendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!isPlaymate && !isRequestSent) {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("user_id", user.get("_id").toString());
                            jsonObject.put("friend_id", friend.get("_id").toString());
                            jsonObject.put("relationship", "request");
                            updateRelationship(jsonObject);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Toast.makeText(getActivity(), "Playmates request already sent", Toast.LENGTH_LONG).show();
                    }
                }
            });

            chatLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Fragment frag = new ChatFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("from", "playmate_profile");
                    // friend is passed to the chat as a JSON string under playmate_profile. "from"
                    // defaults to playmate_profile and is replaced by any "from" value in getArguments().
                    bundle.putString("playmate_profile", friend.toString());
                    if(getArguments() != null && getArguments().containsKey("from"))
                        bundle.putString("from", getArguments().getString("from"));
                    frag.setArguments(bundle);
                    getFragmentManager().beginTransaction().replace(R.id.profile_container, frag).commit();
                }
            });

            // Every call builds a new adapter and new tab fragments, and the pager returns to the
            // first tab.
            setupViewPager(viewPager);
            tabLayout.setupWithViewPager(viewPager);
            viewPager.setCurrentItem(0);
            // Runs last because it reads friend and the request arrays set above.
            updateButtonVisibility();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The Overview tab is added only when friend and user have different _ids. That gives six tabs
     * for another user and five on one's own profile, where Batting becomes index 0. The tabs use
     * the child fragment manager, which is tied to this fragment.
     */
    private void setupViewPager(ViewPager viewPager) {
        TabPagerAdapter tabPagerAdapter = new TabPagerAdapter(getChildFragmentManager());
        try {
            if(!friend.get("_id").toString().equals(user.getString("_id")) )
                tabPagerAdapter.addFragment(new ProfileOverviewFragment(), "Overview");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        tabPagerAdapter.addFragment(new BattingFragment(), "Batting");
        tabPagerAdapter.addFragment(new BowlingFragment(), "Bowling");
        tabPagerAdapter.addFragment(new FieldingStatsFragment(), "Fielding");
        tabPagerAdapter.addFragment(new CaptaincyStatsFragment(), "Captaincy");
        tabPagerAdapter.addFragment(new AwardsFragment(), "Awards");
        viewPager.setAdapter(tabPagerAdapter);
    }

    private void showOptionsMenu() {
        AlertDialog.Builder optionsMenu = new AlertDialog.Builder(getActivity());

        // Unblocked profiles get a menu with Block, and blocked ones get the same menu with Un
        // Block in its place.
        if (!isBlocked) {
            // A visible addLayout, as left by the last updateButtonVisibility run, selects the
            // request menu. Any other state selects the remove-from-playmates menu.
            if (addLayout.getVisibility() == View.VISIBLE) {
                optionsMenu.setItems(nonPlaymateMenuItems, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        // The tapped index is mapped back to its label, and the switch matches on
                        // that text.
                        switch (nonPlaymateMenuItems[item].toString()) {
                            case "Send Playmate Request":
                                dialog.dismiss();
                                // The same guard as the add button applies: a playmate or an
                                // already-sent request gets the toast instead of a post.
                                if (!isPlaymate && !isRequestSent) {
                                    JSONObject jsonObject = new JSONObject();
                                    try {
                                        jsonObject.put("user_id", user.get("_id").toString());
                                        jsonObject.put("friend_id", friend.get("_id").toString());
                                        jsonObject.put("relationship", "request");
                                        updateRelationship(jsonObject);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    Toast.makeText(getActivity(), "Playmates request already sent", Toast.LENGTH_LONG).show();
                                }
                                break;
                            case "Share Profile":
                                shareProfile();
                                dialog.dismiss();
                                break;
                            // Block first asks for confirmation. Yes posts relationship block, and
                            // the reply replaces user and friend and saves user through
                            // saveProfile.
                            case "Block":
                                dialog.dismiss();
                                AlertDialog.Builder removePlaymateDialog = new AlertDialog.Builder(getActivity());
                                removePlaymateDialog.setTitle("Confirmation");
                                removePlaymateDialog.setIcon(R.mipmap.ic_launcher);
                                try {
                                    // The name is wrapped in bold HTML and rendered by
                                    // FormatUtil.fromHtml for the confirmation message.
                                    removePlaymateDialog.setMessage(FormatUtil.fromHtml("<html>Are you sure you want to block<b> " + friend.get("name").toString() + "</b></html>"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                removePlaymateDialog.setPositiveButton("Yes",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int id) {
                                                JSONObject jsonObject = new JSONObject();
                                                try {
                                                    jsonObject.put("user_id", user.get("_id").toString());
                                                    jsonObject.put("friend_id", friend.get("_id").toString());
                                                    jsonObject.put("relationship", "block");
                                                    updateRelationship(jsonObject);
                                                    dialog.cancel();
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }

                                            }
                                        })
                                        .setNegativeButton("No",
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        dialog.cancel();
                                                    }
                                                });
                                AlertDialog removeDialog = removePlaymateDialog.create();
                                // show it
                                removeDialog.show();
                                break;
                        }

                    }
                });
                optionsMenu.show();
            } else {
                // The playmate menu offers removal instead of a request. Remove asks for
                // confirmation, and Yes posts relationship remove, whose reply replaces playmates.
                optionsMenu.setItems(playmateMenuItems, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        switch (playmateMenuItems[item].toString()) {
                            case "Remove from Playmates":
                                dialog.dismiss();
                                AlertDialog.Builder removePlaymateDialog = new AlertDialog.Builder(getActivity());
                                removePlaymateDialog.setTitle("Confirmation");
                                removePlaymateDialog.setIcon(R.mipmap.ic_launcher);
                                try {
                                    removePlaymateDialog.setMessage(FormatUtil.fromHtml("<html>Are you sure you want to remove<b> " + friend.get("name").toString() + "</b> as Playmates</html>"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                removePlaymateDialog.setPositiveButton("Yes",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int id) {
                                                JSONObject jsonObject = new JSONObject();
                                                try {
                                                    jsonObject.put("user_id", user.get("_id").toString());
                                                    jsonObject.put("friend_id", friend.get("_id").toString());
                                                    jsonObject.put("relationship", "remove");
                                                    updateRelationship(jsonObject);
                                                    dialog.cancel();
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }

                                            }
                                        })
                                        .setNegativeButton("No",
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        dialog.cancel();
                                                    }
                                                });
                                AlertDialog removeDialog = removePlaymateDialog.create();
                                // show it
                                removeDialog.show();
                                break;
                            // Block here uses the same confirmation and posts relationship block,
                            // just as in the non-playmate menu.
                            case "Block":
                                dialog.dismiss();
                                AlertDialog.Builder removeDialogBuilder = new AlertDialog.Builder(getActivity());
                                removeDialogBuilder.setTitle("Confirmation");
                                removeDialogBuilder.setIcon(R.mipmap.ic_launcher);
                                try {
                                    removeDialogBuilder.setMessage(FormatUtil.fromHtml("<html>Are you sure you want to block<b> " + friend.get("name").toString() + "</b></html>"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                removeDialogBuilder.setPositiveButton("Yes",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int id) {
                                                JSONObject jsonObject = new JSONObject();
                                                try {
                                                    jsonObject.put("user_id", user.get("_id").toString());
                                                    jsonObject.put("friend_id", friend.get("_id").toString());
                                                    jsonObject.put("relationship", "block");
                                                    updateRelationship(jsonObject);
                                                    dialog.cancel();
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }

                                            }
                                        })
                                        .setNegativeButton("No",
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        dialog.cancel();
                                                    }
                                                });
                                AlertDialog blockDialog = removeDialogBuilder.create();
                                // show it
                                blockDialog.show();
                                break;
                            case "Share Profile":
                                shareProfile();
                                dialog.dismiss();
                                break;
                        }
                    }
                });
                optionsMenu.show();
            }
        } else {
            if (addLayout.getVisibility() == View.VISIBLE) {
                // In the blocked, non-playmate menu, Send Playmate Request behaves as in the
                // unblocked menu, and Un Block posts relationship unblock after confirmation.
                optionsMenu.setItems(nonPlaymateUnblockMenuItems, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        switch (nonPlaymateUnblockMenuItems[item].toString()) {
                            case "Send Playmate Request":
                                dialog.dismiss();
                                if (!isPlaymate && !isRequestSent) {
                                    JSONObject jsonObject = new JSONObject();
                                    try {
                                        jsonObject.put("user_id", user.get("_id").toString());
                                        jsonObject.put("friend_id", friend.get("_id").toString());
                                        jsonObject.put("relationship", "request");
                                        updateRelationship(jsonObject);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    Toast.makeText(getActivity(), "Playmates request already sent", Toast.LENGTH_LONG).show();
                                }
                                break;
                            case "Share Profile":
                                shareProfile();
                                dialog.dismiss();
                                break;
                            // The unblock reply takes the block/unblock branch of
                            // updateRelationship, which replaces user and friend, saves user and
                            // redraws.
                            case "Un Block":
                                dialog.dismiss();
                                AlertDialog.Builder removePlaymateDialog = new AlertDialog.Builder(getActivity());
                                removePlaymateDialog.setTitle("Confirmation");
                                removePlaymateDialog.setIcon(R.mipmap.ic_launcher);
                                try {
                                    removePlaymateDialog.setMessage(FormatUtil.fromHtml("<html>Are you sure you want to Un block<b> " + friend.get("name").toString() + "</b></html>"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                removePlaymateDialog.setPositiveButton("Yes",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int id) {
                                                JSONObject jsonObject = new JSONObject();
                                                try {
                                                    jsonObject.put("user_id", user.get("_id").toString());
                                                    jsonObject.put("friend_id", friend.get("_id").toString());
                                                    jsonObject.put("relationship", "unblock");
                                                    updateRelationship(jsonObject);
                                                    dialog.cancel();
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }

                                            }
                                        })
                                        .setNegativeButton("No",
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        dialog.cancel();
                                                    }
                                                });
                                AlertDialog removeDialog = removePlaymateDialog.create();

                                // show it
                                removeDialog.show();
                                break;
                        }
                    }
                });
                optionsMenu.show();
            } else {
                // The blocked playmate menu combines Remove from Playmates with Un Block, each
                // behind its own Yes/No confirmation.
                optionsMenu.setItems(playmateUnblockMenuItems, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        switch (playmateUnblockMenuItems[item].toString()) {
                            case "Remove from Playmates":
                                dialog.dismiss();
                                AlertDialog.Builder removePlaymateDialog = new AlertDialog.Builder(getActivity());
                                removePlaymateDialog.setTitle("Confirmation");
                                removePlaymateDialog.setIcon(R.mipmap.ic_launcher);

                                try {
                                    removePlaymateDialog.setMessage(FormatUtil.fromHtml("<html>Are you sure you want to remove<b> " + friend.get("name").toString() + "</b> as Playmates</html>"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                removePlaymateDialog.setPositiveButton("Yes",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int id) {
                                                JSONObject jsonObject = new JSONObject();
                                                try {
                                                    jsonObject.put("user_id", user.get("_id").toString());
                                                    jsonObject.put("friend_id", friend.get("_id").toString());
                                                    jsonObject.put("relationship", "remove");
                                                    updateRelationship(jsonObject);
                                                    dialog.cancel();
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }

                                            }
                                        })
                                        .setNegativeButton("No",
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        dialog.cancel();
                                                    }
                                                });
                                AlertDialog removeDialog = removePlaymateDialog.create();
                                // show it
                                removeDialog.show();
                                break;
                            case "Un Block":
                                dialog.dismiss();
                                AlertDialog.Builder removeDialogBuilder = new AlertDialog.Builder(getActivity());
                                removeDialogBuilder.setTitle("Confirmation");
                                removeDialogBuilder.setIcon(R.mipmap.ic_launcher);
                                try {
                                    removeDialogBuilder.setMessage(FormatUtil.fromHtml("<html>Are you sure you want to Un block<b> " + friend.get("name").toString() + "</b></html>"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                removeDialogBuilder.setPositiveButton("Yes",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int id) {
                                                JSONObject jsonObject = new JSONObject();
                                                try {
                                                    jsonObject.put("user_id", user.get("_id").toString());
                                                    jsonObject.put("friend_id", friend.get("_id").toString());
                                                    jsonObject.put("relationship", "unblock");
                                                    updateRelationship(jsonObject);
                                                    dialog.cancel();
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }

                                            }
                                        })
                                        .setNegativeButton("No",
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        dialog.cancel();
                                                    }
                                                });
                                AlertDialog unblockDialog = removeDialogBuilder.create();
                                // show it
                                unblockDialog.show();
                                break;
                            case "Share Profile":
                                shareProfile();
                                dialog.dismiss();
                                break;
                        }
                    }
                });
                optionsMenu.show();
            }
        }
    }

    /**
     * Runs computeRelationship through the request manager and, in the success callback, shows the
     * action layout that fits the flags. Because the observable is deferred, the flags are
     * computed when it is subscribed, from the fields populateViews has just set.
     */
    public void updateButtonVisibility() {
        getRequestManager().subscribeJson(new JsonCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    // On one's own profile only the edit layout is shown and the title becomes My
                    // Profile. The chat layout is not changed in this branch.
                    if(friend.get("_id").toString().equals(user.getString("_id"))){
                        menuLayout.setVisibility(View.GONE);
                        addLayout.setVisibility(View.GONE);
                        actionLayout.setVisibility(View.GONE);
                        requestSentLayout.setVisibility(View.GONE);
                        editLayout.setVisibility(View.VISIBLE);
                        titleText.setText("My Profile");
                    }
                    else {
                    editLayout.setVisibility(View.GONE);
                // For an unblocked profile the order is fixed: playmate shows the menu layout, a
                // received request shows the action layout, a sent request shows the request-sent
                // layout, and otherwise the add layout is shown. Chat is visible in all four
                // cases.
                if (!isBlocked) {
                    if (isPlaymate) {
                        actionLayout.setVisibility(View.GONE);
                        addLayout.setVisibility(View.GONE);
                        requestSentLayout.setVisibility(View.GONE);
                        menuLayout.setVisibility(View.VISIBLE);
                    }
                    else if (isRequestReceived) {
                        actionLayout.setVisibility(View.VISIBLE);
                        addLayout.setVisibility(View.GONE);
                        requestSentLayout.setVisibility(View.GONE);
                        menuLayout.setVisibility(View.GONE);
                    }

                    else if (isRequestSent) {
                        actionLayout.setVisibility(View.GONE);
                        addLayout.setVisibility(View.GONE);
                        requestSentLayout.setVisibility(View.VISIBLE);
                        menuLayout.setVisibility(View.GONE);
                    } else {
                        actionLayout.setVisibility(View.GONE);
                        addLayout.setVisibility(View.VISIBLE);
                        requestSentLayout.setVisibility(View.GONE);
                        menuLayout.setVisibility(View.GONE);
                    }
                    chatLayout.setVisibility(View.VISIBLE);
                } else {
                    // For a blocked profile the add, request-sent, chat and action layouts are
                    // hidden. menuLayout keeps whatever visibility it had before, and editLayout
                    // was hidden above.
                    addLayout.setVisibility(View.GONE);
                    requestSentLayout.setVisibility(View.GONE);
                    chatLayout.setVisibility(View.GONE);
                    actionLayout.setVisibility(View.GONE);
                }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // When the profile was opened from ViewTeam, JAdditionalOrganizer or Jplayers, the
                // four action layouts are hidden after the relationship choice, overriding it.
                // Chat and edit are left as set above.
                String screen = getDataManager().getProfileSource();
                if (screen.equals("ViewTeam") || screen.equals("JAdditionalOrganizer") || screen.equals("Jplayers")) {
                    actionLayout.setVisibility(View.GONE);
                    addLayout.setVisibility(View.GONE);
                    menuLayout.setVisibility(View.GONE);
                    requestSentLayout.setVisibility(View.GONE);
                }
                // Hiding the cover last reveals the final layouts. This also runs when the
                // relationship check above threw and was printed.
                whiteLayout.setVisibility(View.GONE);

            }

            @Override
            public Observable<JSONObject> getObservable() {
                // defer calls computeRelationship only at subscription, not when getObservable is
                // called, so it sees the fields as populateViews left them.
                return Observable.defer(new Callable() {
                    @Override
                    public Object call() {
                        return buildSource();
                    }

                    public ObservableSource<? extends JSONObject> buildSource() {
                        // Observable.just emits one empty object. onSuccess ignores it and reads
                        // the flags instead.
                        return Observable.just(computeRelationship());
                    }
                });
            }

            @Override
            public void onError(String throwable) {

            }
        });
    }

    // Sets the playmate, blocked and request flags for the shown profile
    public JSONObject computeRelationship() {
        // Each loop stops at the first _id match and otherwise leaves its flag false. For example,
        // playmates [A, B] with friend B ends true, and [A] ends false. An empty list takes the
        // else branch and gives false.
        try {
            int noofplaymates = playmates.length();

            if (noofplaymates != 0) {
                for (int k = 0; k < noofplaymates; k++) {
                    if (friend.get("_id").toString().equals(playmates.getJSONObject(k).get("_id").toString())) {
                        isPlaymate = true;
                        break;
                    } else {
                        isPlaymate = false;
                        continue;
                    }

                }
            } else {
                isPlaymate = false;
            }
            // Both users must have a blockedlist array. A missing one throws before isBlocked is
            // reset, and the request flags below then keep their previous values.
            int blockeduserno = user.getJSONArray("blockedlist").length();
            int blockedfriendno = friend.getJSONArray("blockedlist").length();
            isBlocked = false;
            // The first check looks for friend's _id among the block_id entries of the signed-in
            // user's blockedlist.
            if (blockeduserno != 0) {
                for (int k = 0; k < blockeduserno; k++) {
                    if (friend.get("_id").toString().equals(user.getJSONArray("blockedlist").getJSONObject(k).get("block_id").toString())) {
                        isBlocked = true;
                        break;
                    } else {
                        isBlocked = false;
                        continue;
                    }

                }
            }
            // The second check runs only when the first found nothing, so a match in either
            // direction sets isBlocked. For example, an empty user list and a friend list holding
            // the user's _id gives true. The else-if resets to false only when the user's list is
            // empty, where it is already false.
            if (!isBlocked && blockedfriendno != 0) {
                for (int k = 0; k < blockedfriendno; k++) {
                    if (user.get("_id").toString().equals(friend.getJSONArray("blockedlist").getJSONObject(k).get("block_id").toString())) {
                        isBlocked = true;
                        break;
                    } else {
                        isBlocked = false;
                        continue;
                    }

                }
            } else if (blockeduserno == 0) {
                isBlocked = false;
            }
            // requests_sent entries are matched to friend's _id by their own _id field, and the
            // flag ends true only on a match.
            int noofrequestsent = requestsSent.length();
            if (noofrequestsent != 0) {
                for (int k = 0; k < noofrequestsent; k++) {
                    if (requestsSent.getJSONObject(k).get("_id").toString().equals(friend.get("_id").toString())) {
                        isRequestSent = true;
                        break;
                    } else {
                        isRequestSent = false;
                        continue;
                    }

                }
            } else {
                isRequestSent = false;
            }
            // requests_received entries are matched the same way. A true result puts the accept
            // and cancel action layout first in line after playmate status.
            int noofrequestreceived = requestsReceived.length();
            if (noofrequestreceived != 0) {
                for (int k = 0; k < noofrequestreceived; k++) {
                    if (requestsReceived.getJSONObject(k).get("_id").toString().equals(friend.get("_id").toString())) {
                        isRequestReceived = true;
                        break;
                    } else {
                        isRequestReceived = false;
                        continue;
                    }

                }
            } else {
                isRequestReceived = false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // An empty object is returned because Observable.just does not accept null. Its content is
        // never read.
        return new JSONObject();
    }

    /**
     * Pager adapter over two parallel lists. addFragment appends a fragment and its title
     * together, so index n in both lists belongs to the same tab. setupViewPager adds every tab
     * before calling setAdapter.
     */
    class TabPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public TabPagerAdapter(android.support.v4.app.FragmentManager supportFragmentManager) {
            super(supportFragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the stored instance for the position. FragmentPagerAdapter asks for it when
            // it has no fragment attached for that position yet.
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // TabLayout.setupWithViewPager reads the tab labels from here, using the same index as
            // getItem.
            return titles.get(position);
        }
    }

}
