/*
 * Shows a community's member list with a search box, per-member menus for removing a member or
 * changing admin status, and links to the invite, create-member and profile screens. The community
 * object and the members list (kept as a JSON string) are read from getDataManager. The adminIds
 * list is kept in step with the community's additional_admins array. Admin changes edit the
 * community object in place and then post the whole object through updateCommunity. A removal
 * posts to the server, and the list is rebuilt from the members array in the reply. Every screen
 * change swaps the fragment in community_container.
 */
package com.briradex.pla4.cricket.Community.edit;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briradex.pla4.cricket.Community.invite.ManageInviteFragment;
import com.briradex.pla4.cricket.Community.landing.CommunityTabsFragment;
import com.briradex.pla4.cricket.Profile.stats.PlaymateProfileFragment;
import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.SpecialUtil.AlertDialogHelper;
import com.briradex.pla4.cricket.SpecialUtil.BaseFragment;
import com.briradex.pla4.cricket.Util.ProfileImageLoader;
import com.briradex.pla4.cricket.Views.CircleImageView;
import com.briradex.pla4.cricket.network.ApiClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ManageMembersFragment extends BaseFragment  {

    RecyclerView membersList;
    LinearLayout emptyMessageLayout;
    /**
     * Holds the admin_id of each entry in the community's additional_admins, in the same order.
     * The code depends on that matching order, because "Remove as admin" uses one index for both
     * lists.
     */
    List<String> adminIds=new ArrayList<>();
    /**
     * Taken from getDataManager at view creation. Admin edits change this same object, and
     * updateCommunity posts it whole.
     */
    JSONObject community;
    /**
     * Stays null when the community has no members. The search watcher and removeMember check for
     * that before using it.
     */
    RecyclerView.Adapter adapter;

    public ManageMembersFragment() { }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every later findViewById call resolves against this inflated layout, and it is the view
        // that gets returned.
        View rootView = inflater.inflate(R.layout.fragment_accepted_members, container, false);

        setElevation(rootView.findViewById(R.id.topbar));
        // All the setup below sits inside one try. A JSONException, for example when
        // "additional_admins" is missing or the members string does not parse, ends setup early
        // and returns the view as inflated.
        community=getDataManager().getCommunity();
        try {
            // The array is looked up again on each pass. Each admin_id is appended in array order,
            // which keeps index i of adminIds matched to index i of additional_admins.
            for (int i = 0; i < community.getJSONArray("additional_admins").length(); i++) {
                adminIds.add(community.getJSONArray("additional_admins").getJSONObject(i).getString("admin_id"));
            }

            final EditText searchEdit = (EditText) rootView.findViewById(R.id.search);
            final FrameLayout clearButton = (FrameLayout) rootView.findViewById(R.id.search_clear);
            final RelativeLayout toolbar = (RelativeLayout) rootView.findViewById(R.id.toolbar);
            final LinearLayout cardSearch = (LinearLayout) rootView.findViewById(R.id.card_search);

            // The search card starts hidden, so the toolbar is what shows first. The search icon
            // and the search back button swap the two.
            cardSearch.setVisibility(View.GONE);

            FrameLayout backSearch = (FrameLayout) rootView.findViewById(R.id.search_back);
            // Closing search hides the card and the keyboard but leaves the typed text in place,
            // so the list stays filtered.
            backSearch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cardSearch.setVisibility(View.GONE);
                    toolbar.setVisibility(View.VISIBLE);
                    hideKeyboard();
                }
            });

            clearButton.setVisibility(View.GONE);
            clearButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Setting empty text fires onTextChanged. That hides the clear button and
                    // calls filter(""), which puts back the full list.
                    searchEdit.setText("");
                    clearButton.setVisibility(View.GONE);
                }
            });

            FrameLayout searchButton = (FrameLayout) rootView.findViewById(R.id.search_icon);
            // Opens the search card in place of the toolbar and gives the search field focus so
            // typing can start at once.
            searchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cardSearch.setVisibility(View.VISIBLE);
                    toolbar.setVisibility(View.GONE);

                    searchEdit.requestFocus();
                    // Posting defers the keyboard request until the UI thread has handled the
                    // focus change, instead of asking for it in the middle of this click.
                    searchEdit.post(new Runnable() {
                        @Override
                        public void run() {
                            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.showSoftInput(searchEdit, InputMethodManager.SHOW_IMPLICIT);
                        }
                    });
                }
            });

            // The list is filtered again on every text change, with the full current text as the
            // query.
            searchEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (s.length() != 0) {
                        clearButton.setVisibility(View.VISIBLE);
                    } else {
                        clearButton.setVisibility(View.GONE);
                    }
                    // The adapter is null when the members list was empty, so there is nothing to
                    // filter.
                    if (adapter != null) {
                        ((MembersAdapter) adapter).filter(s.toString());
                    }
                }

                @Override
                public void afterTextChanged(Editable s) { }
            });

            emptyMessageLayout = (LinearLayout) rootView.findViewById(R.id.msg);
            // Hidden at first. It is shown only once the members array turns out to be empty, here
            // or after a removal.
            emptyMessageLayout.setVisibility(View.GONE);

            membersList = (RecyclerView) rootView.findViewById(R.id.team_details);
            final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            membersList.setLayoutManager(layoutManager);

            // Offers two ways to add people. The chosen row is matched by its label text, so the
            // labels in items and the strings compared below must stay the same.
            rootView.findViewById(R.id.add_dummy).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    final CharSequence[] items = new CharSequence[]{"Invite People", "Create Members"};
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle("Add Members");
                    builder.setItems(items, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int item) {
                            if (items[item].equals("Create Members")) {
                                Fragment addFrag = new CreateMemberProfileFragment();
                                Bundle args = new Bundle();
                                args.putString("from","manage_members");
                                addFrag.setArguments(args);
                                // The create-member screen replaces this fragment in
                                // community_container. The "from" argument tells it that it was
                                // opened from this screen.
                                getFragmentManager().beginTransaction().replace(R.id.community_container, addFrag).commit();
                            } else if (items[item].equals("Invite People")) {
                                // Reads the community again from the data manager instead of the
                                // field. Only its "_id" is needed to ask for invite data.
                                JSONObject community = getDataManager().getCommunity();
                                try {
                                    String communityId = community.get("_id").toString();
                                    inviteMember(communityId);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                    builder.show();
                }
            });

            FrameLayout backButton= (FrameLayout) rootView.findViewById(R.id.back);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goBack();
                }
            });

            // Members are stored as a JSON string and parsed here. An empty array shows the empty
            // message and leaves adapter null.
            JSONArray members = new JSONArray(getDataManager().getCommunityMembers());
            if (members.length() != 0) {
                adapter = new MembersAdapter(members);
                membersList.setAdapter(adapter);
            } else {
                emptyMessageLayout.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        // Records this screen's tag with the data manager, as a later screen may read it to know
        // where to go back to.
        getDataManager().setBackScreen("ManageMembers");
        return rootView;
    }

    /**
     * Binds member JSON objects (name, profile_pic, profile_gender, profile_id) to rows. It keeps
     * the full array alongside the subset that currently matches the search.
     */
    class MembersAdapter extends RecyclerView.Adapter<MembersAdapter.MemberHolder> {
        private JSONArray filteredMembers;
        private JSONArray allMembers;
        /**
         * Both fields start as the same array. filter() points filteredMembers at a new array
         * instead of changing this one, so allMembers always keeps every member.
         */
        MembersAdapter(JSONArray members) {
            filteredMembers = members;
            allMembers = filteredMembers;
        }

        @Override
        public MemberHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MemberHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.joinee_selected_show, parent, false));
        }

        @Override
        public void onBindViewHolder(final MemberHolder holder, final int position) {
            try {
                // Picture and gender are passed to the loader together.
                ProfileImageLoader.loadCircleImage(getActivity(),holder.profileImage,filteredMembers.getJSONObject(position).getString("profile_pic"),filteredMembers.getJSONObject(position).getString("profile_gender"));
                // This row layout has a city field, but it is always hidden on this screen.
                holder.cityText.setVisibility(View.GONE);
                final String name = filteredMembers.getJSONObject(position).get("name").toString();
                holder.nameText.setText(name);

                // The menu depends on whether the member's profile_id is in adminIds. Admins get
                // "Remove as admin" and everyone else gets "Add as admin". Both menus offer
                // removal from the community.
                holder.optionsButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            if (adminIds.indexOf(filteredMembers.getJSONObject(position).getString("profile_id")) > -1) {


                                final CharSequence[] items = new CharSequence[]{"Remove from Community", "Remove as admin"};
                                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                builder.setTitle(filteredMembers.getJSONObject(position).getString("name"));
                                builder.setItems(items, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int item) {
                                        // The case is chosen by the tapped label, so each case
                                        // string must match its entry in items exactly.
                                        switch (items[item].toString()) {
                                            case "Remove from Community":
                                                dialog.dismiss();
                                                try {
                                                    // The member is removed only after the
                                                    // confirmation's positive button. Cancel does
                                                    // nothing.
                                                    getSettings().showTwoButtonDialog(getActivity(),
                                                            "Remove Member",
                                                            "Are you sure, do you want to remove " + filteredMembers.getJSONObject(position).get("name").toString(),
                                                            "Ok", "Cancel",
                                                            false, new AlertDialogHelper.DualActionCallback() {
                                                                @Override
                                                                public void onPositive() {
                                                                    // The request body names the community and the user
                                                                    // by the keys "community_id" and "user_id". A
                                                                    // JSONException while building it is only printed,
                                                                    // and the post is still sent.
                                                                    JSONObject user = new JSONObject();
                                                                    try {
                                                                        user.put("community_id", community.get("_id").toString());
                                                                        user.put("user_id", filteredMembers.getJSONObject(position).get("profile_id").toString());
                                                                    } catch (JSONException e) {
                                                                        e.printStackTrace();
                                                                    }
                                                                    removeMember(user);

                                                                }
                                                                @Override
                                                                public void onNegative() { }
                                                            });
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                                break;
                                            case "Remove as admin":
                                                dialog.dismiss();
                                                try {
                                                    // The index found in adminIds is reused on
                                                    // additional_admins, which only works because both
                                                    // lists are kept in the same order. For example,
                                                    // with adminIds ["a","b","c"], removing "b" gives
                                                    // index 1, which drops the second admin object and
                                                    // then "b" itself.
                                                    int adminIndex = adminIds.indexOf(filteredMembers.getJSONObject(position).getString("profile_id"));
                                                    community.getJSONArray("additional_admins").remove(adminIndex);
                                                    adminIds.remove(adminIndex);
                                                    showToast(filteredMembers.getJSONObject(position).get("name").toString() + " is removed as an admin");
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                                // Runs after the local change, or after a
                                                // JSONException is printed, and sends the whole
                                                // edited community to the server.
                                                updateCommunity();
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                });
                                builder.show();
                            } else {

                                final CharSequence[] items = new CharSequence[]{"Remove from Community", "Add as admin"};
                                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                builder.setTitle(filteredMembers.getJSONObject(position).getString("name"));
                                builder.setItems(items, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int item) {
                                        switch (items[item].toString()) {
                                            case "Remove from Community":
                                                dialog.dismiss();
                                                try {
                                                    getSettings().showTwoButtonDialog(getActivity(),
                                                            "Remove Member",
                                                            "Are you sure, do you want to remove " + filteredMembers.getJSONObject(position).get("name").toString(),
                                                            "Ok", "Cancel",
                                                            false, new AlertDialogHelper.DualActionCallback() {
                                                                @Override
                                                                public void onPositive() {
                                                                    JSONObject user = new JSONObject();
                                                                    try {
                                                                        user.put("community_id", community.get("_id").toString());
                                                                        user.put("user_id", filteredMembers.getJSONObject(position).get("profile_id").toString());
                                                                    } catch (JSONException e) {
                                                                        e.printStackTrace();
                                                                    }
                                                                    removeMember(user);

                                                                }
                                                                @Override
                                                                public void onNegative() { }
                                                            });
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                                break;
                                            case "Add as admin":
                                                dialog.dismiss();
                                                // The new admin entry uses the same field set as
                                                // additional_admins entries: admin_id (the key the
                                                // onCreateView loop reads), picture, name and
                                                // gender.
                                                JSONObject admin = new JSONObject();
                                                try {
                                                    admin.put("admin_id", filteredMembers.getJSONObject(position).getString("profile_id"));
                                                    admin.put("admin_pic", filteredMembers.getJSONObject(position).getString("profile_pic"));
                                                    admin.put("admin_name", filteredMembers.getJSONObject(position).getString("name"));
                                                    admin.put("admin_gender", filteredMembers.getJSONObject(position).getString("profile_gender"));
                                                    // The object goes on the end of additional_admins
                                                    // and its id on the end of adminIds, so the two
                                                    // lists stay matched by index.
                                                    community.getJSONArray("additional_admins").put(admin);
                                                    adminIds.add(filteredMembers.getJSONObject(position).getString("profile_id"));
                                                    showToast(filteredMembers.getJSONObject(position).get("name").toString() + " is added as an admin");
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                                updateCommunity();
                                                break;
                                        }
                                    }
                                });
                                builder.show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

                // Tapping the row opens the member's profile.
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                // The selected profile id and "ManageMembers" as the source are
                                // stored in the data manager. The profile fragment gets no
                                // arguments.
                                String userId = filteredMembers.getJSONObject(position).get("profile_id").toString();
                                getDataManager().setProfileId(userId);
                                getDataManager().setProfileSource("ManageMembers");
                                PlaymateProfileFragment prof = new PlaymateProfileFragment();
                                getFragmentManager().beginTransaction().replace(R.id.community_container, prof).commit();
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
            // Counts only the current search matches, so the list shows just the filtered rows.
            return filteredMembers.length();
        }

        void filter(String text) {
            // Case is folded with the device locale on both sides. The query is lowercased here
            // and each name inside the loop.
            text = text.toLowerCase(Locale.getDefault());


            // Matches are collected into a new array, so allMembers is never changed.
            filteredMembers = new JSONArray();
            if (text.length() == 0) {
                // An empty query points back at the original array, which shows every member.
                filteredMembers = allMembers;
            } else {
                for (int i = 0; i < allMembers.length(); i++) {
                    try {
                        JSONObject thisMember = allMembers.getJSONObject(i);
                        // Whitespace is stripped from the name and the query before matching. For
                        // example, "John Smith" becomes "johnsmith", so the query "hnsm" matches it.
                        if (thisMember.get("name").toString().toLowerCase(Locale.getDefault()).replaceAll("\\s", "").contains(text.replaceAll("\\s", ""))) {
                            filteredMembers.put(thisMember);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

            }
            // Every row is bound again, because the set of visible members can change in any way.
            notifyDataSetChanged();
        }

        /**
         * Looks up the row's views once, when the row is created, so binding does not search the
         * layout again.
         */
        class MemberHolder extends RecyclerView.ViewHolder  {
            CircleImageView profileImage;
            TextView nameText,cityText;
            FrameLayout optionsButton;
            MemberHolder(final View itemView) {
                super(itemView);
                profileImage = (CircleImageView) itemView.findViewById(R.id.profile_image);
                nameText = (TextView) itemView.findViewById(R.id.player_invite_name);
                cityText = (TextView) itemView.findViewById(R.id.city);
                optionsButton = (FrameLayout) itemView.findViewById(R.id.options);
            }
        }
    }

    /**
     * Asks the server for the community's invite data and stores the "data" object as the invite
     * status. It then opens the invite screen with "from" set to "manage_members". With no
     * connection, only the no-internet error is shown.
     */
    public void inviteMember(String communityId) {
        if(isConnected()) {
            showProgressDialog();
            ApiClient.ApiCallback callback = new ApiClient.ApiCallback() {
                @Override
                public void onSuccess(JSONObject result) {
                    try {
                        JSONObject data = result.getJSONObject("data");
                        getDataManager().setInviteStatus(data);
                        hideProgressDialog();
                        Fragment addFrag = new ManageInviteFragment();
                        Bundle args = new Bundle();
                        args.putString("from", "manage_members");
                        addFrag.setArguments(args);
                        getFragmentManager().beginTransaction().replace(R.id.community_container, addFrag).commit();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                @Override
                public void onError(String error) {
                    showRecheckInternetError();
                    hideProgressDialog();
                }
            };
            // A GET to "community_invite/" with the community id. The callback runs when the reply
            // arrives, by which time this fragment may have been replaced.
            getConnectionTracker().get("community_invite/", communityId, callback);
        } else {
            showNoInternetError();
        }
    }

    /**
     * Posts the {community_id, user_id} body built in the confirmation dialog. The reply's
     * data.members array becomes the new stored members string and the list contents.
     */
    private void removeMember(JSONObject user) {
        if (isConnected()) {
            showProgressDialog();
            ApiClient.ApiCallback callback = new ApiClient.ApiCallback() {
                @Override
                public void onSuccess(JSONObject result) {
                    try {
                        JSONArray membersArray = result.getJSONObject("data").getJSONArray("members");
                        // Stored as a string, the same form onCreateView parses from getCommunityMembers.
                        getDataManager().setCommunityMembers(membersArray.toString());
                        // A non-empty reply gets a new adapter over the returned array. A fresh
                        // adapter starts unfiltered, whatever text is in the search box.
                        if (result.getJSONObject("data").getJSONArray("members").length() != 0) {
                            adapter = new MembersAdapter(result.getJSONObject("data").getJSONArray("members"));
                            membersList.setAdapter(adapter);
                        } else {
                            // With no members left, the adapter is dropped and only the empty
                            // message is shown.
                            adapter = null;
                            membersList.setAdapter(null);
                            emptyMessageLayout.setVisibility(View.VISIBLE);
                        }
                        // The progress dialog is hidden only after the list is rebuilt. If a
                        // JSONException is thrown, neither the toast nor the hide call is reached.
                        showToast("Removed Successfully");
                        hideProgressDialog();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                @Override
                public void onError(String error) {
                    // A failed request leaves the list and the stored members as they were.
                    showRecheckInternetError();
                    hideProgressDialog();
                }
            };
            getConnectionTracker().post("remove_member_community", user, callback);
        } else {
            showNoInternetError();
       }
    }
    /**
     * Posts the whole community object, with the admin change already applied, to
     * "update_community". On success the server's community replaces the one held by the data
     * manager. The field here keeps pointing at the locally edited object.
     */
    private void updateCommunity() {
        if (isConnected()) {
            showProgressDialog();
            ApiClient.ApiCallback callback = new ApiClient.ApiCallback() {
                @Override
                public void onSuccess(JSONObject result) {

                    try {
                        getDataManager().setCommunity(result.getJSONObject("data").getJSONObject("community"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    hideProgressDialog();
                }
                @Override
                public void onError(String error) {
                    // On error the local community object and adminIds keep the change already
                    // made, and only a generic error is shown.
                    showGenericError();
                    hideProgressDialog();
                }
            };
            getConnectionTracker().post("update_community", community, callback);
        } else {
            showNoInternetError();
        }
    }

    @Override
    public void onDestroyView() {
        hideKeyboard();
        super.onDestroyView();
    }
    /**
     * The window token comes from the activity's decor view, so the keyboard closes no matter
     * which view inside the window has focus.
     */
    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = getActivity().getWindow().getDecorView();
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Replaces this screen with a new community tabs fragment. No back-stack entry is added here,
     * so going back is done by this replace rather than by popping.
     */
    public void goBack() {
        getFragmentManager().beginTransaction().replace(R.id.community_container, new CommunityTabsFragment()).commit();
    }

}
