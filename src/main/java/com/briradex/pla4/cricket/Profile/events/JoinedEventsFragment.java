/*
 * Lists the events the user has joined, with text search, a map view and a path into event
 * management. onCreateView builds the list, search card and buttons, records the current screen
 * and then calls loadEvents. loadEvents GETs "get_joined_events/" for the userId held by the
 * hosting ProfileActivity, saves the "joinedevents" array in the data manager and installs an
 * EventListAdapter over it. The search watcher and the item click listener both work through the
 * shared adapter field. Choosing an event that is not cancelled starts EventManagement and
 * finishes the host.
 */
package com.briradex.pla4.cricket.Profile.events;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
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
import android.widget.Toast;

import com.briradex.pla4.cricket.ManageEvent.EventManagement;
import com.briradex.pla4.cricket.Profile.ProfileActivity;
import com.briradex.pla4.cricket.Profile.SportCenterFragment;
import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.SpecialUtil.BaseFragment;
import com.briradex.pla4.cricket.adapters.EventListAdapter;
import com.briradex.pla4.cricket.network.ApiClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JoinedEventsFragment extends BaseFragment {

    RecyclerView eventsList;
    LinearLayout emptyMessage;
    FloatingActionButton mapButton;
    /**
     * Null until loadEvents succeeds; the text watcher skips filtering while it is null.
     */
    private RecyclerView.Adapter adapter = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_joinedevents, container, false);
        emptyMessage = (LinearLayout) view.findViewById(R.id.msg);
        eventsList = (RecyclerView) view.findViewById(R.id.joined);
        eventsList.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        eventsList.setLayoutManager(linearLayoutManager);

        final EditText searchInput = (EditText) view.findViewById(R.id.search);
        final FrameLayout searchClear = (FrameLayout) view.findViewById(R.id.search_clear);
        RelativeLayout toolbar = (RelativeLayout) view.findViewById(R.id.toolbar);
        final LinearLayout cardSearch = (LinearLayout) view.findViewById(R.id.card_search);
        // Search starts collapsed; the icon opens the search card in place of the toolbar, and the
        // back arrow reverses that.
        cardSearch.setVisibility(View.GONE);
        FrameLayout back_search = (FrameLayout) view.findViewById(R.id.search_back);
        back_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cardSearch.setVisibility(View.GONE);
                toolbar.setVisibility(View.VISIBLE);
                // Leaving search hides only the keyboard; the query text and the applied filter
                // stay.
                hideKeyboard();
            }
        });
        searchClear.setVisibility(View.GONE);
        searchClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the text triggers onTextChanged with an empty sequence, which hides
                // this button and filters with an empty string.
                searchInput.setText("");
                searchClear.setVisibility(View.GONE);
            }
        });

        FrameLayout search = (FrameLayout) view.findViewById(R.id.search_icon);
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cardSearch.setVisibility(View.VISIBLE);
                toolbar.setVisibility(View.GONE);
                searchInput.requestFocus();
                // The soft keyboard request is posted so that it runs once the focus request has
                // been handled.
                searchInput.post(new Runnable() {
                    @Override
                    public void run() {
                        InputMethodManager imgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imgr.showSoftInput(searchInput, InputMethodManager.SHOW_IMPLICIT);
                    }
                });
            }
        });
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Any non-empty text shows the clear button; empty text hides it.
                if (charSequence.length() != 0)
                    searchClear.setVisibility(View.VISIBLE);
                else
                    searchClear.setVisibility(View.GONE);
                if (adapter != null)
                    ((EventListAdapter) adapter).filter(charSequence.toString());

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        mapButton = (FloatingActionButton) view.findViewById(R.id.map);
        mapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Fragment fragment = new EventsInMapFragment();
                Bundle bundle = new Bundle();
                // "join" is the "from" value this list passes when the map view replaces it in
                // profile_container.
                bundle.putString("from", "join");
                fragment.setArguments(bundle);
                getFragmentManager().beginTransaction().replace(R.id.profile_container, fragment).commit();
            }
        });
        // Marks "Joinedevents" as the current screen in the data manager.
        getDataManager().setCurrentScreen("Joinedevents");
        FrameLayout back = (FrameLayout) view.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showProfile();
            }
        });

        // Called last, after the search watcher and buttons are set up.
        loadEvents();
        return view;
    }


    public void showProfile() {
        // The back button swaps in EventsFragment rather than popping a back stack.
        getFragmentManager().beginTransaction().replace(R.id.profile_container, new EventsFragment()).commit();
    }

    @Override
    public void onDestroyView() {
        // Closing the keyboard comes before super.onDestroyView, while the activity is still
        // reachable through getActivity.
        hideKeyboard();
        super.onDestroyView();
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        // The decor view's token lets the keyboard close no matter which view has focus.
        imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);
    }

    public void loadEvents() {

        // Offline, no request is made: the no-internet error is shown and SportCenterFragment
        // takes over the container.
        if (isConnected()) {
            showProgressDialog();
            // The cast needs the host to be a ProfileActivity; its userId field is the id sent
            // with the GET.
            getConnectionTracker().get("get_joined_events/", ((ProfileActivity) getActivity()).userId, new ApiClient.ApiCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    try {
                        // Here "data" is read with getJSONObject, so a missing object raises
                        // JSONException, which the catch below logs before hiding the progress
                        // dialog. The raw "joinedevents" array is saved before the list is built.
                        getDataManager().setEventsList(response.getJSONObject("data").getJSONArray("joinedevents").toString());

                        // An empty array shows the message, hides the list and the map button, and
                        // still installs an empty adapter so adapter is non-null afterwards.
                        if (response.optJSONObject("data").getJSONArray("joinedevents").length() == 0) {
                            emptyMessage.setVisibility(View.VISIBLE);
                            eventsList.setVisibility(View.GONE);
                            mapButton.setVisibility(View.GONE);
                            adapter = new EventListAdapter(getActivity(), new JSONArray());
                            eventsList.setAdapter(adapter);
                        } else {
                            emptyMessage.setVisibility(View.GONE);
                            // A non-empty result gets an adapter over the same "joinedevents"
                            // array that was stored above.
                            adapter = new EventListAdapter(getActivity(), response.optJSONObject("data").getJSONArray("joinedevents"));
                            eventsList.setAdapter(adapter);

                        }



                        ((EventListAdapter) adapter).setOnItemClickListener(new EventListAdapter.OnItemClickListener() {
                            @Override
                            public void onItemClick(int position, View v) {
                                try {
                                    // The cancelled check and the id both read the adapter's
                                    // (filtered) events array at the clicked position.
                                    String completed = ((EventListAdapter) adapter).events.getJSONObject(position).get("completed_status").toString();
                                    // Events whose status is "cancelled" only raise a toast; every
                                    // other status opens event management on the info tab.
                                    if (!completed.equals("cancelled")) {
                                        Intent i = new Intent(getActivity(), EventManagement.class);
                                        i.putExtra("where", "join");
                                        i.putExtra("tab", "info");

                                        i.putExtra("fromwhere", "join");
                                        try {
                                            // A missing "_id" is only logged here, and the
                                            // activity is still started without an "id" extra.
                                            i.putExtra("id", ((EventListAdapter) adapter).events.getJSONObject(position).get("_id").toString());
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        startActivity(i);

                                        // The hosting activity is finished straight after startActivity(i).
                                        getActivity().finish();
                                    } else {
                                        Toast.makeText(getActivity(), "This event is cancelled", Toast.LENGTH_SHORT).show();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        // Each path through onSuccess and onError ends by hiding the progress
                        // dialog shown before the request.
                        hideProgressDialog();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        hideProgressDialog();
                    }
                }

                @Override
                public void onError(String error) {
                        // Request failures show the recheck message; the list keeps whatever it
                        // showed before.
                        showRecheckInternetError();

                    hideProgressDialog();
                }
            });
        } else {
            showNoInternetError();
            getFragmentManager().beginTransaction().replace(R.id.profile_container, new SportCenterFragment()).commit();

        }
    }
}
