/*
 * Builds a new playgroup from a name and a set of playmates the user checks. The playmates list
 * comes from the data manager and is shown through a PlayerSelectionAdapter that is given the
 * selectedIds array. The adapter is rebuilt whenever the selection changes through select-all or
 * when the search is cancelled. The create button requires both a name and at least one selected
 * playmate, then posts to create_playgroup. On success, it stores the returned group and switches
 * to the playgroup list.
 */
package com.briradex.pla4.cricket.Profile.group.manage;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.SpecialUtil.BaseFragment;
import com.briradex.pla4.cricket.adapter.PlayerSelectionAdapter;
import com.briradex.pla4.cricket.network.ApiClient;
import com.briradex.pla4.cricket.data.model.UserSession;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreatePlaygroupFragment extends BaseFragment {

    private RecyclerView playmatesList;
    private RecyclerView.Adapter adapter;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * playmates is the full list shown in the rows, and selectedIds holds the "_id" strings of the
     * checked playmates.
     */
    JSONArray playmates,selectedIds;
    JSONObject user;
    /**
     * The select-all checkbox. setSelectedPlaymates changes it, so it must be assigned before that
     * method is called.
     */
    CheckBox selectAllBox;

    public CreatePlaygroupFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_addplaygroups, container, false);
        View topbar = view.findViewById(R.id.topbar);
        setElevation(topbar);


        final EditText text = (EditText)view.findViewById(R.id.gname);
        playmatesList = (RecyclerView) view.findViewById(R.id.playmateslist);
        playmatesList.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getActivity());
        playmatesList.setLayoutManager(layoutManager);

        try {
            playmates = new JSONArray(getDataManager().getPlaymates());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        UserSession user_session = getDataManager().getProfile();
        user = new JSONObject();
        selectedIds = new JSONArray();

        try {
            user = new JSONObject(user_session.getUserJson());
            // The adapter is only set if the profile JSON parses, because it is created inside the
            // same try.
            adapter = new PlayerSelectionAdapter(getActivity(),playmates,selectedIds,getFragmentManager());
            playmatesList.setAdapter(adapter);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        /*
         * set up the search bar
         */

        final RelativeLayout searchBar = (RelativeLayout) view.findViewById(R.id.linearLayout_search);
        searchBar.setVisibility(View.VISIBLE);
        final LinearLayout searchLayout = (LinearLayout) view.findViewById(R.id.search_layout);
        searchLayout.setVisibility(View.GONE);
        final EditText searchText = (EditText) view.findViewById(R.id.edit_text_search);

        ImageView searchcancel = (ImageView) view.findViewById(R.id.image_search_cancel);
        searchcancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchBar.setVisibility(View.VISIBLE);
                searchLayout.setVisibility(View.GONE);
                // Cancelling the search builds a new adapter over the full playmates list, which
                // drops any filter while keeping the current selection.
                adapter = new PlayerSelectionAdapter(getActivity(), playmates, selectedIds,getFragmentManager());
                playmatesList.setAdapter(adapter);
            }
        });

        ImageView searchButton = (ImageView) view.findViewById(R.id.image_search_back);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the search button bar and shows the search text layout, and cancel
                // reverses this.
                searchBar.setVisibility(View.GONE);
                searchLayout.setVisibility(View.VISIBLE);
            }
        });

        searchText .addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                ((PlayerSelectionAdapter) adapter).filter(String.valueOf(s));
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        selectedIds = new JSONArray();

        RelativeLayout creategroup = (RelativeLayout) view.findViewById(R.id.creategroup);
        creategroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name is checked before the selection, so an empty name shows its message
                // even when no playmate is chosen.
                if(text.getText().length() != 0 ){
                    if(selectedIds.length() != 0 ){
                        JSONObject body = new JSONObject();
                        try {
                            body.put("user_id",user.get("_id").toString());
                            body.put("groupname",text.getText().toString());
                            body.put("playmates_id",selectedIds);
                            // A random material color from ColorGenerator, stored as the decimal
                            // string of its int value.
                            body.put("colour", String.valueOf(com.amulyakhare.textdrawable.util.ColorGenerator.MATERIAL.getRandomColor()));

                            createPlaygroup(body);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                    else{
                        Toast.makeText(getActivity(), "Add playmates", Toast.LENGTH_SHORT).show();
                    }
                }
                else{
                    Toast.makeText(getActivity(), "Enter Group Name", Toast.LENGTH_SHORT).show();
                }
            }
        });

        getDataManager().setCurrentScreen("Addplaygroups");

        FrameLayout back = view.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goBack();
            }
        });

        selectAllBox = view.findViewById(R.id.all);
        selectAllBox.setOnCheckedChangeListener(selectAllListener);

        return view;
    }

    public void goBack(){
        getFragmentManager().beginTransaction()
                .replace(R.id.profile_container, new PlaygroupsFragment())
                .commit();
    }


    /**
     * Only sends when connected, and otherwise shows the no-internet error. The progress dialog is
     * hidden after both success and error.
     */
    public void createPlaygroup(JSONObject obj){
        if(isConnected()){
            /* Show Progress Dialog */
            showProgressDialog();

            getConnectionTracker().post("create_playgroup", obj , new ApiClient.ApiCallback() {
                @Override
                public void onSuccess(JSONObject data) {
                    try {
                        JSONObject dat = data.getJSONObject("data");
                        // Saves the new group from the response as the selected group before
                        // switching to the list.
                        getDataManager().setSelectedGroup(dat.getJSONObject("selected_group").toString());

                        getFragmentManager().beginTransaction()
                                .replace(R.id.profile_container, new PlaygroupsFragment())
                                .commit();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    /* Hide Progress Dialog */
                    hideProgressDialog();
                }

                @Override
                public void onError(String error) {
                showRecheckInternetError();
                    /* Hide Progress Dialog */
                    hideProgressDialog();

                }
            });
        }
        else{
           showNoInternetError();
        }

    }

    /**
     * Replaces the selection with playmatesIds. When flag is false, select-all is unchecked with
     * its listener removed. Without removing it, the listener's unchecked branch would clear the
     * selection just set and rebuild the adapter.
     */
    public void setSelectedPlaymates(JSONArray playmatesIds, boolean flag){
       selectedIds = playmatesIds;
       if(!flag){
           selectAllBox.setOnCheckedChangeListener(null);
           selectAllBox.setChecked(false);
           // The listener is put back so later user taps on select-all still take effect.
           selectAllBox.setOnCheckedChangeListener(selectAllListener);
       }
    }

    /*
     * select all playmates
     */
    public CompoundButton.OnCheckedChangeListener selectAllListener = new CompoundButton.OnCheckedChangeListener() {
        // Checking replaces the selection with every playmate id, so each id appears once.
        // For example, selected [a] with playmates a, b gives [a, b]. Unchecking
        // replaces the selection with a new empty array. Both branches rebuild the adapter so the
        // rows show the new state.
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if(isChecked){
                selectedIds = new JSONArray();
                for (int i = 0, count = playmates.length(); i < count; ++i) {
                    try {
                        selectedIds.put(
                                playmates.getJSONObject(i).get("_id").toString()
                        );
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
                adapter = new PlayerSelectionAdapter(getActivity(),playmates,selectedIds,getFragmentManager());
                playmatesList.setAdapter(adapter);
            }
            else{
                selectedIds = new JSONArray();
                adapter = new PlayerSelectionAdapter(getActivity(),playmates,selectedIds,getFragmentManager());
                playmatesList.setAdapter(adapter);
            }
        }
    };
}
