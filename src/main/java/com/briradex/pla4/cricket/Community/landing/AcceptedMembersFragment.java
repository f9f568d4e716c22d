/*
 * Shows the community's members, parsed from the data manager's stored JSON array, in a list with
 * an in-place search bar, and tapping a member opens that member's profile. The toolbar and the
 * search card take turns being visible: the search icon shows the card and raises the keyboard,
 * and the card's back arrow restores the toolbar and hides the keyboard. Each edit to the search
 * text toggles the clear button and passes the text to the adapter's filter. Every screen change
 * replaces the fragment in the community container.
 */
package com.briradex.pla4.cricket.Community.landing;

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

import com.briradex.pla4.cricket.Profile.stats.PlaymateProfileFragment;
import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.SpecialUtil.BaseFragment;
import com.briradex.pla4.cricket.adapter.PlaymateStatusAdapter;

import org.json.JSONArray;
import org.json.JSONException;

public class AcceptedMembersFragment extends BaseFragment {

    RecyclerView membersList;
    LinearLayout emptyView;
    /**
     * Stays null when the member array is empty or fails to parse, so the text watcher checks it
     * before filtering.
     */
    RecyclerView.Adapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_accepted_members, container, false);

        setElevation(v.findViewById(R.id.topbar));
        final EditText searchEdit = (EditText) v.findViewById(R.id.search);
        final FrameLayout searchClear = (FrameLayout) v.findViewById(R.id.search_clear);
        final RelativeLayout toolbar = (RelativeLayout) v.findViewById(R.id.toolbar);
        final LinearLayout searchCard = (LinearLayout) v.findViewById(R.id.card_search);
        // The search card starts hidden, so only the toolbar shows until the search icon is
        // tapped.
        searchCard.setVisibility(View.GONE);

        ((FrameLayout) v.findViewById(R.id.search_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchCard.setVisibility(View.GONE);
                toolbar.setVisibility(View.VISIBLE);
                // Closing the card does not clear the search text, so any filter already applied
                // stays in effect.
                hideKeyboard();
            }
        });

        searchClear.setVisibility(View.GONE);

        searchClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text fires onTextChanged with length 0, which also hides the clear
                // button and filters with an empty string.
                searchEdit.setText("");
                searchClear.setVisibility(View.GONE);
            }
        });

        ((FrameLayout) v.findViewById(R.id.search_icon)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchCard.setVisibility(View.VISIBLE);
                toolbar.setVisibility(View.GONE);
                searchEdit.requestFocus();
                // Posting defers showSoftInput until the view has handled the visibility change
                // and focus request queued just above.
                searchEdit.post(new Runnable() {
                    @Override
                    public void run() {
                        InputMethodManager imm = (InputMethodManager) AcceptedMembersFragment.this.getActivity()
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(searchEdit, InputMethodManager.SHOW_IMPLICIT);
                    }
                });

            }
        });

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // For example, typing "a" shows the clear button, and deleting back to an empty
                // field hides it again.
                if (charSequence.length() != 0) {
                    searchClear.setVisibility(View.VISIBLE);
                } else {
                    searchClear.setVisibility(View.GONE);
                }
                // no adapter exists when the member list is empty
                if (adapter != null) {
                    ((PlaymateStatusAdapter) adapter).filter(charSequence.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        emptyView = (LinearLayout) v.findViewById(R.id.msg);
        // The empty message stays hidden unless the parsed member array turns out to have length
        // 0.
        emptyView.setVisibility(View.GONE);
        // Only ManageMembersFragment, which shares this layout, adds members.
        v.findViewById(R.id.add_dummy).setVisibility(View.GONE);

        membersList = (RecyclerView) v.findViewById(R.id.team_details);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        membersList.setLayoutManager(layoutManager);
        // The back listener is set before parsing, so the back button still works if the member
        // JSON throws.
        try {
            ((FrameLayout) v.findViewById(R.id.back)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    backToTabs();
                }
            });

            // If this parse throws, neither the adapter nor the empty message is shown, and the
            // list stays blank.
            JSONArray membersArray = new JSONArray(getDataManager().getCommunityMembers());

            if (membersArray.length() != 0) {
                adapter = new PlaymateStatusAdapter(getActivity(), membersArray);
                membersList.setAdapter(adapter);
                ((PlaymateStatusAdapter) adapter).setListener(new PlaymateStatusAdapter.PlaymateStatusClickListener() {
                    @Override
                    public void onItemClick(int position, View v) {
                        try {
                            // The id is read from the adapter's players array, not from
                            // membersArray, so position is looked up in whatever array the adapter
                            // currently holds.
                            getDataManager().setProfileId((((PlaymateStatusAdapter) adapter).players.getJSONObject(position).get("profile_id")).toString());
                            getDataManager().setProfileSource("AcceptedMembers");
                            getFragmentManager().beginTransaction().replace(R.id.community_container, new PlaymateProfileFragment()).commit();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                emptyView.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Recorded on every creation, after the view is built, whether or not parsing succeeded.
        getDataManager().setBackScreen("AcceptedMembers");
        return v;
    }

    @Override
    public void onDestroyView() {
        // Hides the keyboard before the view is torn down, so it does not stay open over the next
        // screen.
        hideKeyboard();
        super.onDestroyView();
    }

    public void hideKeyboard() {
        // Uses the decor view's window token, so the keyboard is hidden whichever view in the
        // window holds focus.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);
    }

    public void backToTabs() {
        getFragmentManager().beginTransaction().replace(R.id.community_container, new CommunityTabsFragment()).commit();
    }
}
