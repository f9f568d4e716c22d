/*
 * Shows the stored playmates as a searchable list and opens a playmate's profile or the landing
 * screen. onCreateView parses the data manager's playmates JSON into a PlaymateInviteAdapter and
 * wires the search bar, the clear and back buttons, and a row-click listener. The search icon and
 * search-back button swap visibility between the toolbar and the search card, and each text change
 * refilters the adapter. Tapping a row stores the chosen id and the source tag in the data manager
 * before this fragment is replaced in profile_container.
 */
package com.briradex.pla4.cricket.Profile.stats;

import android.content.Context;
import android.os.Bundle;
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
import com.briradex.pla4.cricket.SpecialUtil.BaseFragment;
import com.briradex.pla4.cricket.Profile.friendsearch.PlaymateLandingFragment;
import com.briradex.pla4.cricket.adapter.PlaymateInviteAdapter;

import org.json.JSONArray;
import org.json.JSONException;

public class PlaymatesFragment extends BaseFragment {
    LinearLayout emptyView;
    /**
     * Declared as the base adapter type. The text watcher and the row listener cast it to
     * PlaymateInviteAdapter.
     */
    RecyclerView.Adapter  adapter;
    RecyclerView playmatesList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_playmates, container, false);
        playmatesList = (RecyclerView) view.findViewById(R.id.playmateslist);

        // Tells the RecyclerView that adapter content changes do not change its own size.
        playmatesList.setHasFixedSize(true);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        playmatesList.setLayoutManager(mLayoutManager);

        emptyView= (LinearLayout) view.findViewById(R.id.no_playmtes);

        final EditText searchEditText = (EditText) view.findViewById(R.id.search);
        final FrameLayout searchClear =(FrameLayout)view.findViewById(R.id.search_clear);
        final RelativeLayout toolbar =(RelativeLayout)view.findViewById(R.id.toolbar);
        final LinearLayout cardSearch=(LinearLayout)view.findViewById(R.id.card_search);
        // The search card starts hidden. The icon and back handlers show either the toolbar or the
        // card.
        cardSearch.setVisibility(View.GONE);

        FrameLayout searchBack=(FrameLayout)view.findViewById(R.id.search_back);
        searchBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cardSearch.setVisibility(View.GONE);
                toolbar.setVisibility(View.VISIBLE);
                // The keyboard stays up after the card is hidden unless it is dismissed here.
                hideKeyboard();
            }
        });

        // The clear button starts hidden. The text watcher shows it once the field has text.
        searchClear.setVisibility(View.GONE);
        searchClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text fires onTextChanged, which also calls filter("") when the
                // adapter exists.
                searchEditText.setText("");
                searchClear.setVisibility(View.GONE);

            }
        });

        FrameLayout searchIcon=(FrameLayout)view.findViewById(R.id.search_icon);
        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cardSearch.setVisibility(View.VISIBLE);
                toolbar.setVisibility(View.GONE);
            }
        });
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every change refilters the list. The adapter is assigned only when the playmates
                // JSON parses, so filtering is skipped while it is null.
                if(s.length() != 0)
                    searchClear.setVisibility(View.VISIBLE);
                else
                    searchClear.setVisibility(View.GONE);

                if (adapter != null)
                    ((PlaymateInviteAdapter)adapter).filter(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
        });
        view.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openProfile();
            }
        });

        try {

            // A getPlaymates() string that is not a JSON array throws JSONException. The adapter
            // then stays null and the empty view is shown.
            JSONArray playmates=new JSONArray(getDataManager().getPlaymates());

            adapter = new PlaymateInviteAdapter(getActivity(),playmates);
            playmatesList.setAdapter(adapter);

            // An empty array still gets an adapter, so typing in search still reaches filter().
            if(playmates.length()==0){
                emptyView.setVisibility(View.VISIBLE);
            }else {
                emptyView.setVisibility(View.GONE);
            }

            ((PlaymateInviteAdapter)adapter).setListener(new PlaymateInviteAdapter.PlaymateInviteClickListener() {
                @Override
                public void onItemClick(int position,View v) {
                    try {
                        // The id comes from the adapter's players array at the tapped position,
                        // not from the local playmates array. If "_id" is missing, the
                        // JSONException is logged before the transaction runs, so no navigation
                        // happens.
                        getDataManager().setProfileId(((PlaymateInviteAdapter) adapter).players.getJSONObject(position).get("_id").toString());
                        // Both values are set before the replace, so they are in place when
                        // PlaymateProfileFragment is created.
                        getDataManager().setProfileSource("Playmates");

                        // No addToBackStack call is made, so this fragment is not restored by a
                        // back press. Its onDestroyView still hides the keyboard.
                        getFragmentManager().beginTransaction().replace(R.id.profile_container, new PlaymateProfileFragment()).commit();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            emptyView.setVisibility(View.VISIBLE);
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        // Hides the keyboard before the view goes away, including when a row tap or back
        // navigation replaces this fragment.
        hideKeyboard();
        super.onDestroyView();
    }
    public void hideKeyboard() {
        // The window token comes from the activity's decor view, so this works whichever view has
        // focus. It needs the fragment attached, because getActivity() is dereferenced.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);
    }

    public void openProfile(){

        // Replaces the fragment directly with no back-stack entry, like the row-tap navigation.
        getFragmentManager().beginTransaction().replace(R.id.profile_container, new PlaymateLandingFragment()).commit();

    }
}
