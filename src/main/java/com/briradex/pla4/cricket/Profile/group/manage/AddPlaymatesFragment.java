/*
 * Lists the user's playmates who are not yet in the selected group and sends the ones picked to
 * the server for adding. onCreateView loads all playmates and the group's member ids from the data
 * manager, then starts a request whose observable filters the playmates through
 * buildAvailablePlaymates. The request's success callback creates the adapter that the search box
 * filters. The picked ids arrive through setSelectedIds, and the create button posts them with
 * sendUpdate. The server's reply type decides which fragment replaces this one.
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
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.Profile.ProfileActivity;
import com.briradex.pla4.cricket.SpecialUtil.BaseFragment;
import com.briradex.pla4.cricket.SpecialUtil.Logger;
import com.briradex.pla4.cricket.SpecialUtil.RequestManager;
import com.briradex.pla4.cricket.adapter.PlayerInviteAdapter;
import com.briradex.pla4.cricket.network.ApiClient;
import com.briradex.pla4.cricket.data.model.UserSession;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddPlaymatesFragment extends BaseFragment {

    String groupId = "";
    /**
     * playmateIds holds the group's member ids, allPlaymates the user's full playmate list, and
     * selectedIds the ids that the create button sends.
     */
    JSONArray playmateIds, allPlaymates,selectedIds;
    /**
     * String form of each member id, so buildAvailablePlaymates can test membership with contains.
     */
    List<String>  memberIds = new ArrayList<String>();
    private RecyclerView playmatesList;
    private RecyclerView.Adapter adapter;
    private RecyclerView.LayoutManager layoutManager;
    JSONObject group = new JSONObject(),profile;

    public AddPlaymatesFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_add_mpgroup, container, false);
        RelativeLayout topbar = (RelativeLayout) view.findViewById(R.id.topbar);
        setElevation(topbar);

        // These start empty so the create button and the membership loop have arrays even if the
        // group JSON below fails to parse.
        playmateIds = new JSONArray();
        selectedIds = new JSONArray();

        try {
            allPlaymates = new JSONArray(getDataManager().getPlaymates());
            group = new JSONObject(getDataManager().getSelectedGroup());
            groupId = group.getString("_id");
            playmateIds = group.getJSONArray("playmates_id");
            // Each id is stored through toString, and buildAvailablePlaymates also compares
            // toString of each "_id", so both sides are in the same form.
            for (int i = 0, count = playmateIds.length(); i < count; ++i) {
                memberIds.add(playmateIds.get(i).toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }




        playmatesList = (RecyclerView) view.findViewById(R.id.playmateslist);
        playmatesList.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getActivity());
        playmatesList.setLayoutManager(layoutManager);

        UserSession user_session = getDataManager().getProfile();
        try {
            profile = new JSONObject(user_session.getUserJson());
        } catch (JSONException e) {
            e.printStackTrace();
        }


        EditText searchBar = (EditText) view.findViewById(R.id.edit_text_search);
        searchBar .addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            // Filters on every keystroke once the request callback below has set the adapter.
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if (adapter != null) {
                    ((PlayerInviteAdapter) adapter).filter(String.valueOf(s));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });




        RelativeLayout creategroup = view.findViewById(R.id.creategroup);
        creategroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(selectedIds.length() != 0 ){
                    try {
                        JSONObject body = new JSONObject();
                        // getActivity is cast to ProfileActivity, so this fragment must be hosted
                        // by that activity or the click throws ClassCastException.
                        final String userId = ((ProfileActivity) getActivity()).userId;
                        // The "add" key, together with the group id and the chosen ids, tells
                        // update_playgroup to add these playmates to the group.
                        body.put("key", "add");
                        body.put("user_id", userId);
                        body.put("playgroup_id",groupId);
                        body.put("ids",selectedIds);

                        sendUpdate(body);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                else{
                    Toast.makeText(getActivity(), "Select Playmates", Toast.LENGTH_LONG).show();
                }
            }
        });

        FrameLayout back = (FrameLayout) view.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goBack();
            }
        });


        // The progress dialog shown here stays up until the request's onSuccess or onError hides
        // it.
        getDataManager().setCurrentScreen("AddMoremates");
        /* Show Progress Dialog */
        showProgressDialog();

        /*
         * List the playmates who are not yet
         * members of the selected group
         */

        getRequestManager().subscribeJson(new RequestManager.JsonCallback() {

            /**
             * On success, show the available playmates
             * and hide the progress dialog
             * @param data
             */
            @Override
            public void onSuccess(JSONObject data) {

                // Reads the "data" array, which is the key that buildAvailablePlaymates wraps its
                // result in.
                try {


                    /*
                     * Set the adapter
                     */
                    adapter = new PlayerInviteAdapter(getActivity(), data.getJSONArray("data"),getFragmentManager());
                    playmatesList.setAdapter(adapter);

                    /* Hide Progress Dialog */
                    hideProgressDialog();

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(String errorStr) {
                showToast("Something went wrong");
                /* Hide Progress Dialog */
                hideProgressDialog();
            }

            @Override
            public Observable<JSONObject> getObservable() {
                // defer means buildAvailablePlaymates runs only when the request manager
                // subscribes, not when getObservable is called, so it sees the memberIds filled
                // above.
                return Observable.defer(new Callable<ObservableSource<? extends JSONObject>>() {
                    @Override
                    public ObservableSource<? extends JSONObject> call() {
                        return Observable.just(buildAvailablePlaymates());
                    }
                });
            }
        });


        return view;
    }

    /**
     * Posts obj to update_playgroup only when a connection is available, and otherwise shows the
     * no-internet error without a request.
     */
    public void sendUpdate(JSONObject obj){
        if(isConnected()){
            /* Show Progress Dialog */
            showProgressDialog();

            getConnectionTracker().post("update_playgroup", obj , new ApiClient.ApiCallback() {
                @Override
                public void onSuccess(JSONObject data) {

                    try {
                        JSONObject dat = data.getJSONObject("data");
                        // Stores the group returned by the server as the selected group, so
                        // screens opened next read the updated membership.
                        getDataManager().setSelectedGroup(dat.getJSONObject("selected_group").toString());

                        // The response's "type" picks the next screen. "delete" goes to the group
                        // list, "playmate" refreshes the open group profile in place, and "add"
                        // opens a new group profile.
                        if(data.get("type").toString().equals("delete")){
                            getFragmentManager().beginTransaction()
                                    .replace(R.id.profile_container, new PlaygroupsFragment())
                                    .commit();
                        }
                        else if(data.get("type").toString().equals("playmate")){
                            try {
                                // Only works when the fragment in profile_container is a
                                // GroupProfileFragment. Any other fragment there throws
                                // ClassCastException, which is logged, and the refresh is skipped.
                                GroupProfileFragment f = (GroupProfileFragment) getFragmentManager().findFragmentById(R.id.profile_container);
                                if (f != null) {
                                    f.loadPlaymatesByIds(dat.get("playmates").toString());
                                }
                            }
                            catch (ClassCastException e){
                                e.printStackTrace();
                                Logger.logInfo("kshediv", "fragment not active");
                            }

                        }
                        else if(data.get("type").toString().equals("add")){
                            getFragmentManager().beginTransaction()
                                    .replace(R.id.profile_container, new GroupProfileFragment())
                                    .commit();
                        }

                        /* Hide Progress Dialog */
                        hideProgressDialog();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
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
     * Returns {"data": [...]} holding every playmate whose "_id" is not in memberIds, in the order
     * of allPlaymates. For example, with playmates a, b, c and members [a], the result is {"data":
     * [b, c]}. If a JSONException occurs, the loop stops and only the entries already collected
     * are returned.
     */
    public JSONObject buildAvailablePlaymates(){

        JSONArray available = new JSONArray();

        try {
            for (int i = 0, count = allPlaymates.length(); i < count; ++i) {
                if (!memberIds.contains(allPlaymates.getJSONObject(i).get("_id").toString())){
                    available.put(allPlaymates.getJSONObject(i));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONObject data = new JSONObject();
        try {
            data.put("data",available);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return data;
    }


    /**
     * Returns to the group profile without sending anything.
     */
    public void goBack(){
        getFragmentManager().beginTransaction()
                .replace(R.id.profile_container, new GroupProfileFragment())
                .commit();
    }

    /**
     * Replaces the whole selection with the array given, and the create button sends that array as
     * "ids".
     */
    public void setSelectedIds(JSONArray selectedIds){
        this.selectedIds = selectedIds;
    }
}
