/*
 * Lists the user's playgroups from the JSON cached in the data manager, with a toolbar search that
 * filters the adapter as the user types. Tapping a row stores that group as the selected group and
 * opens GroupProfileFragment, the floating button opens group creation, and back returns to the
 * playmate landing screen. After showing the cached list, it fetches the current groups from the
 * server and refills the same array in place, saving them to the cache and reapplying the current
 * search text.
 */
package com.briradex.pla4.cricket.Profile.group.manage;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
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

import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.Profile.ProfileActivity;
import com.briradex.pla4.cricket.Profile.friendsearch.PlaymateLandingFragment;
import com.briradex.pla4.cricket.SpecialUtil.BaseFragment;
import com.briradex.pla4.cricket.adapter.PlaygroupListAdapter;
import com.briradex.pla4.cricket.network.ApiClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 */
public class PlaygroupsFragment extends BaseFragment {


    /**
     * Shown only when the group array is empty, both after the cached load and after the server
     * refresh.
     */
    LinearLayout emptyView;
    private RecyclerView playgroupList;
    private RecyclerView.Adapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_playgroups, container, false);

        playgroupList = (RecyclerView) view.findViewById(R.id.playgrouplist);
        playgroupList.setHasFixedSize(true);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getHostActivity());
        playgroupList.setLayoutManager(layoutManager);


        emptyView = (LinearLayout) view.findViewById(R.id.no_playmtes);

        final EditText search = (EditText) view.findViewById(R.id.search);
        final FrameLayout clear = (FrameLayout) view.findViewById(R.id.search_clear);
        final RelativeLayout toolbar = (RelativeLayout) view.findViewById(R.id.toolbar);
        final LinearLayout cardSearch = (LinearLayout) view.findViewById(R.id.card_search);
        // The search card starts hidden; the search icon and the search back button swap it with
        // the toolbar.
        cardSearch.setVisibility(View.GONE);

        FrameLayout searchBack = (FrameLayout) view.findViewById(R.id.search_back);
        searchBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cardSearch.setVisibility(View.GONE);
                toolbar.setVisibility(View.VISIBLE);
                hideKeyboard();
            }
        });

        clear.setVisibility(View.GONE);
        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting empty text fires onTextChanged, which hides the clear button and filters
                // with "".
                search.setText("");
                clear.setVisibility(View.GONE);

            }
        });

        FrameLayout searchIcon = (FrameLayout) view.findViewById(R.id.search_icon);
        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cardSearch.setVisibility(View.VISIBLE);
                toolbar.setVisibility(View.GONE);

            }
        });
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The clear button is visible only while there is text, and every change
                // re-filters; the null check covers typing before the adapter exists.
                if(charSequence.length()!=0){
                    clear.setVisibility(View.VISIBLE);
                }
                else {
                    clear.setVisibility(View.GONE);
                }
                if (adapter != null) {
                    ((PlaygroupListAdapter) adapter).filter(charSequence.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        view.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                getFragmentManager().beginTransaction().replace(R.id.profile_container, new PlaymateLandingFragment()).commit();
            }
        });


        FloatingActionButton fab = (FloatingActionButton) view.findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                getFragmentManager().beginTransaction().replace(R.id.profile_container,new CreatePlaygroupFragment()).commit();
            }
        });
        try {


            // If the cached string fails to parse, the catch at the end skips the adapter, the
            // click listener and the server refresh, so the list stays empty.
            final JSONArray array = new JSONArray(getDataManager().getPlaygroups());
            adapter = new PlaygroupListAdapter(getHostActivity(),array,getParentFragment());
            playgroupList.setAdapter(adapter);

            if(array.length()==0){
                emptyView.setVisibility(View.VISIBLE);
            }
            else {
                emptyView.setVisibility(View.GONE);
            }
            ((PlaygroupListAdapter) adapter).setListener(new PlaygroupListAdapter.PlaygroupClickListener() {
                @Override
                public void onItemClick(int i, View view) {
                    try {
                        // GroupProfileFragment reads this stored JSON when it creates its view.
                        getDataManager().setSelectedGroup(array.getJSONObject(i).toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    getFragmentManager().beginTransaction().replace(R.id.profile_container,new GroupProfileFragment()).commit();
                }
            });
            // The stored list is refreshed only when the playmates hub loads, so after a create,
            // rename, member change or delete it is fetched again here.
            getConnectionTracker().get("playmate_requests_sent/", ((ProfileActivity) getHostActivity()).userId, new ApiClient.ApiCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    try {
                        // The server's "playgroup_details" array replaces the cache first, so the
                        // next visit starts from it.
                        JSONArray fresh = response.getJSONObject("data").getJSONArray("playgroup_details");
                        getDataManager().setPlaygroups(fresh.toString());
                        while (array.length() > 0) array.remove(0);
                        for (int i = 0; i < fresh.length(); i++) array.put(fresh.get(i));
                        ((PlaygroupListAdapter) adapter).filter(search.getText().toString());
                        emptyView.setVisibility(array.length() == 0 ? View.VISIBLE : View.GONE);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(String error) {
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }





        return view;
    }
    @Override
    public void onDestroyView() {
        // The keyboard is hidden before the view goes away, so it does not stay open over the next
        // screen.
        hideKeyboard();
        super.onDestroyView();


    }
    /**
     * Uses the activity's decor view window token, so the keyboard closes whichever view in the
     * window has focus; flag 0 requests no special hide behaviour.
     */
    public void hideKeyboard() {

        InputMethodManager inputManager = (InputMethodManager) getHostActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        View decorView = getHostActivity().getWindow()
                .getDecorView();
        inputManager.hideSoftInputFromWindow(decorView
                .getWindowToken(), 0);
    }

}
