/*
 * Shows one playgroup, with a round initials icon and name in the header and its member list
 * below, and lets the user rename the group, delete it, remove selected members or open the
 * add-members screen. The group JSON comes from the data manager when the view is created, and
 * loadPlaymates posts its member ids so requestGroups can fill the list. Edits go through
 * sendUpdate, which saves the server's returned group back to the data manager. Depending on the
 * response type, sendUpdate then leaves for the group list or reloads members through
 * loadPlaymatesByIds. Checking a row switches the toolbar into a selection mode, and the clear and
 * delete buttons switch it back.
 */
package com.briradex.pla4.cricket.Profile.group.manage;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.Profile.ProfileActivity;
import com.briradex.pla4.cricket.Profile.stats.PlaymateProfileFragment;
import com.briradex.pla4.cricket.SpecialUtil.BaseFragment;
import com.briradex.pla4.cricket.SpecialUtil.RetryHelper;
import com.briradex.pla4.cricket.SpecialUtil.FormatUtil;
import com.briradex.pla4.cricket.adapter.SelectablePlayerAdapter;
import com.briradex.pla4.cricket.network.ApiClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 */
public class GroupProfileFragment extends BaseFragment {



    FrameLayout backButton;
    FrameLayout clearButton;
    FrameLayout deleteButton;
    View rootView;
    TextView nameView,title;
    ImageView iconView;
    RelativeLayout renameLayout,deleteLayout,addMoreLayout;
    private RecyclerView profileList;
    private RecyclerView.Adapter adapter;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * Starts as an empty object, so if the stored group fails to parse, later lookups such as
     * group.get("_id") throw JSONException into the existing catch blocks instead of a
     * NullPointerException.
     */
    JSONObject group=new JSONObject();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_group_profile, container, false);
        registerForContextMenu(rootView.findViewById(R.id.layout));
        try {
            // Reads the JSON string that PlaygroupsFragment stores when a group row is tapped.
            group = new JSONObject(getDataManager().getSelectedGroup());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        iconView = (ImageView) rootView.findViewById(R.id.icon);
        nameView = (TextView) rootView.findViewById(R.id.name_show);
        profileList = (RecyclerView) rootView.findViewById(R.id.groupprofile);
        // The list's own size does not depend on how many members the adapter holds.
        profileList.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getHostActivity());
        profileList.setLayoutManager(layoutManager);

        title = (TextView) rootView.findViewById(R.id.title);
        backButton = (FrameLayout)rootView.findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

               showPlaygroups();
            }
        });

        clearButton = (FrameLayout)rootView.findViewById(R.id.clear);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaves selection mode, the exact inverse of the visibility changes in
                // onCheckClick.
                backButton.setVisibility(View.VISIBLE);
                title.setVisibility(View.VISIBLE);
                clearButton.setVisibility(View.GONE);
                deleteButton.setVisibility(View.GONE);
                ((SelectablePlayerAdapter)adapter).setSelectionMode(false);
            }
        });

        deleteButton = (FrameLayout)rootView.findViewById(R.id.delete);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With nothing selected no request is built; the user only gets a toast and the
                // toolbar stays in selection mode.
                JSONArray ids = ((SelectablePlayerAdapter)adapter).getSelectedPlayers();
                if(ids.length()!=0) {
                    JSONObject deleteRequest = new JSONObject();
                    try {
                        // The "playmate" key asks the server to remove the listed ids, and a
                        // response of type "playmate" makes sendUpdate reload the member list.
                        deleteRequest.put("key", "playmate");
                        deleteRequest.put("playgroup_id", group.get("_id").toString());
                        deleteRequest.put("user_id", ((ProfileActivity) getHostActivity()).userId);
                        deleteRequest.put("ids", ids);
                        sendUpdate(deleteRequest);
                        // The toolbar is reset as soon as the request is sent, not when the server
                        // answers, so it leaves selection mode even if the request fails.
                        backButton.setVisibility(View.VISIBLE);
                title.setVisibility(View.VISIBLE);
                clearButton.setVisibility(View.GONE);
                deleteButton.setVisibility(View.GONE);
                ((SelectablePlayerAdapter)adapter).setSelectionMode(false);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                else {
                    Toast.makeText(getHostActivity(),"Select playmates",Toast.LENGTH_LONG ).show();
                }


            }
        });



        // A placeholder adapter over an empty array gives the list an adapter before the first
        // load returns; the check and item listeners below are attached to this instance.
        adapter = new SelectablePlayerAdapter(getHostActivity(),new JSONArray());
        ((SelectablePlayerAdapter)adapter).setCheckClickListener(new SelectablePlayerAdapter.CheckClickListener() {
            @Override
            public void onCheckClick(int pos, View views) {
                backButton.setVisibility(View.GONE);
                title.setVisibility(View.GONE);
                clearButton.setVisibility(View.VISIBLE);
                deleteButton.setVisibility(View.VISIBLE);
                ((SelectablePlayerAdapter)adapter).setSelectionMode(true);
            }
        });
        ((SelectablePlayerAdapter)adapter).setItemClickListener(new SelectablePlayerAdapter.SelectItemClickListener(){
            @Override
            public void onItemClick(int pos, View views) {
                try {
                    // pos indexes the playmates array filled by requestGroups; the profile id and
                    // the "GroupProfile" source are stored before PlaymateProfileFragment is
                    // opened, so that screen can read them.
                    getDataManager().setProfileId(playmates.getJSONObject(pos).get("_id").toString());
                    getDataManager().setProfileSource("GroupProfile");
                    getFragmentManager().beginTransaction().replace(R.id.profile_container, new PlaymateProfileFragment()).commit();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        renameLayout = (RelativeLayout)rootView.findViewById(R.id.rename);
        renameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The layout is inflated with no parent because the dialog supplies its own
                // container through setView.
                View alertLayout = LayoutInflater.from(getHostActivity()).inflate(R.layout.rename_group, null);

                // this is set the view from XML inside AlertDialog
                AlertDialog.Builder alert = new AlertDialog.Builder(getHostActivity());
                alert.setView(alertLayout);
                alert.setTitle("Rename Group");
                final EditText name = (EditText) alertLayout.findViewById(R.id.groupname);
                alert.setCancelable(true)
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                // An empty name is ignored without a message, but the dialog still
                                // closes.
                                if(name.length()!=0) {
                                    try {
                                        // The local group and the header are updated before the
                                        // server answers, so the new name shows at once; the
                                        // request then carries the same text under "rename".
                                        group.put("groupname", name.getText().toString());
                                        updateHeader();

                                        JSONObject request = new JSONObject();
                                        request.put("key", "rename");
                                        request.put("user_id", ((ProfileActivity) getHostActivity()).userId);
                                        request.put("playgroup_id", group.get("_id").toString());
                                        request.put("rename", name.getText().toString());
                                        sendUpdate(request);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

                AlertDialog createAlert = alert.create();
                createAlert.show();
            }
        });


        deleteLayout = (RelativeLayout)rootView.findViewById(R.id.deletelayout);
        deleteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Choosing Yes only sends the "delete" request; the switch back to the group list
                // happens in sendUpdate when the response type is "delete".
                AlertDialog.Builder alert = new AlertDialog.Builder(getHostActivity());

                alert.setTitle("Confirmation");
                alert.setIcon(R.mipmap.ic_launcher);
                alert.setMessage("Are you sure you want to delete group");

                alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        JSONObject request = new JSONObject();


                        try {
                            request.put("key", "delete");
                            request.put("user_id", ((ProfileActivity) getHostActivity()).userId);
                            request.put("playgroup_id", group.get("_id").toString());
                            sendUpdate(request);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

                AlertDialog createAlert = alert.create();
                createAlert.show();
            }
        });

        addMoreLayout = (RelativeLayout)rootView.findViewById(R.id.addmore);
        addMoreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getFragmentManager().beginTransaction().replace(R.id.profile_container,new AddPlaymatesFragment()).commit();
            }
        });

        // Starts the member fetch; the list stays on the empty placeholder until requestGroups
        // gets a response.
        loadPlaymates();
        getDataManager().setCurrentScreen("GroupProfile");
        return rootView;
    }

    /**
     * Holds the profiles from the last "groups" response, and is null until the first one arrives.
     */
    JSONArray playmates;
    public void loadPlaymates(){
        try {

            JSONObject post = new JSONObject();
            // The member ids are sent as a JSON string, not as an array: for
            // {"_id":"g1","playmates_id":["a","b"]} the post is
            // {"playgroup_id":"g1","ids":"[\"a\",\"b\"]"}. If either key is missing, nothing is
            // requested.
            post.put("playgroup_id",group.get("_id").toString());
            post.put("ids", group.getJSONArray("playmates_id").toString());


            requestGroups(post);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public void showPlaygroups(){
        getFragmentManager().beginTransaction().replace(R.id.profile_container, new PlaygroupsFragment()).commit();

    }

    /**
     * Shared by rename, group delete and member removal; when offline it shows an error and sends
     * nothing. On success the "data" value is turned into a string and parsed again, and its
     * "selected_group" replaces the stored group, so reopening this screen reads the updated
     * version.
     */
    public void sendUpdate(JSONObject request){
        if (isConnected()) {
            showProgressDialog();
            getConnectionTracker().post("update_playgroup", request, new ApiClient.ApiCallback() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    try {

                        JSONObject result = new JSONObject(jsonObject.get("data").toString());

                        getDataManager().setSelectedGroup(result.getJSONObject("selected_group").toString());
                        hideProgressDialog();
                        // "delete" goes back to the group list, while "playmate" and "add" reload
                        // members from the returned "playmates" value. Any other type only hides
                        // the progress dialog, leaving the header as it was set locally.
                        if(jsonObject.get("type").toString().equals("delete")){
                            getFragmentManager().beginTransaction().replace(R.id.profile_container, new PlaygroupsFragment()).commit();

                        }
                        else if(jsonObject.get("type").toString().equals("playmate")){

                            loadPlaymatesByIds(result.get("playmates").toString());

                        }

                        else if(jsonObject.get("type").toString().equals("add")){

                            loadPlaymatesByIds(result.get("playmates").toString());

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(String s) {

                    // A failed update leaves the screen as it is and only shows the connection
                    // error.
                    showRecheckInternetError();
                    hideProgressDialog();

                }
            });
        } else {
            showNoInternetError();
        }
    }

    /**
     * The ids string is passed on unchanged. If the group has no "_id", the post is still sent
     * with only "ids", because the exception is caught before requestGroups runs.
     */
    public void loadPlaymatesByIds(String ids){
        JSONObject post = new JSONObject();
        try {
            post.put("ids", ids);
            post.put("playgroup_id",group.get("_id").toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        requestGroups(post);
    }

    /**
     * Posts to "groups" and, on success, refreshes the header and shows data.profiles. When
     * offline, the retry helper takes main_layout and no_internet from this view. Its retry calls
     * loadPlaymates, which uses the group's stored member ids rather than the post given here.
     */
    public void requestGroups(JSONObject post) {

        if (isConnected()) {
            showProgressDialog();
            getConnectionTracker().post("groups", post, new ApiClient.ApiCallback() {
                @Override
                public void onSuccess(JSONObject jsonObject) {

                    try {
                        // Runs on every successful load, so a group name changed elsewhere appears
                        // in the header.
                        updateHeader();
                        playmates = jsonObject.getJSONObject("data").getJSONArray("profiles");
                        // Each load builds a fresh adapter over the new profiles and swaps it in,
                        // replacing the previous one.
                        adapter = new SelectablePlayerAdapter(getHostActivity(),playmates);
                        profileList.setAdapter(adapter);
                        hideProgressDialog();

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
            getRetryHelper().showErrorWithRetry(
                    rootView.findViewById(R.id.main_layout),
                    rootView.findViewById(R.id.no_internet),
                    new RetryHelper.RetryListener() {
                        @Override
                        public void onRetry() {
                            loadPlaymates();
                        }
                    });
        }
    }

    /**
     * Builds a 96 by 96 round drawable from FormatUtil.initials of "groupname", filled with
     * "colour" parsed as an int. The same name, passed through FormatUtil.capitalizeWords, goes in
     * the text view.
     */
    public void updateHeader(){
        try {
            String name = group.get("groupname").toString();

            com.amulyakhare.textdrawable.TextDrawable textDrawable = com.amulyakhare.textdrawable.TextDrawable.builder().beginConfig()
                    .width(96).height(96).endConfig()
                    .buildRound(FormatUtil.initials(name), Integer.parseInt(group.get("colour").toString()));

            iconView.setImageDrawable(textDrawable);
            nameView.setText(FormatUtil.capitalizeWords(name));
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

}
