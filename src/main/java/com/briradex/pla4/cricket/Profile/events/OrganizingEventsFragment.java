/*
 * Shows the events the user organizes, searchable and linked to a map view and to event
 * management. onCreateView sets up the list, search controls and navigation buttons, then calls
 * loadEvents. loadEvents GETs "get_organizing_events/" with the hosting ProfileActivity's userId,
 * stores and logs the "organizedevents" array, and installs an EventListAdapter. The shared
 * adapter field links the search watcher, which filters it, and the item listener, which reads its
 * events. Picking an event that is not cancelled opens EventManagement and finishes the host
 * activity.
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
import com.briradex.pla4.cricket.SpecialUtil.Logger;
import com.briradex.pla4.cricket.adapters.EventListAdapter;
import com.briradex.pla4.cricket.network.ApiClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrganizingEventsFragment extends BaseFragment {
    RecyclerView eventsList;
    LinearLayout emptyMessage;
    FloatingActionButton mapButton;
    /**
     * Remains null until a successful response, and the search watcher checks for that before
     * filtering.
     */
    private RecyclerView.Adapter adapter = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_organizing_events, container, false);
        setElevation(view.findViewById(R.id.topbar));
        emptyMessage = (LinearLayout) view.findViewById(R.id.msg);
        eventsList = (RecyclerView) view.findViewById(R.id.events);
        eventsList.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        eventsList.setLayoutManager(linearLayoutManager);

        final EditText searchInput = (EditText) view.findViewById(R.id.search);
        final FrameLayout searchClear = (FrameLayout) view.findViewById(R.id.search_clear);
        RelativeLayout toolbar = (RelativeLayout) view.findViewById(R.id.toolbar);
        final LinearLayout cardSearch = (LinearLayout) view.findViewById(R.id.card_search);
        // The search card is hidden at first; the search icon and the search back arrow swap it
        // with the toolbar.
        cardSearch.setVisibility(View.GONE);
        FrameLayout back_search = (FrameLayout) view.findViewById(R.id.search_back);
        back_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cardSearch.setVisibility(View.GONE);
                toolbar.setVisibility(View.VISIBLE);
                // Dismisses only the keyboard; the search text and the current filter remain.
                hideKeyboard();
            }
        });
        searchClear.setVisibility(View.GONE);
        searchClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The empty text reaches onTextChanged, which hides the clear button and filters
                // with an empty string.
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
                // Posting defers the keyboard request until after requestFocus has been processed.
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
                // The clear button is shown for any text and hidden when the field is empty.
                if (charSequence.length() != 0)
                    searchClear.setVisibility(View.VISIBLE);
                else
                    searchClear.setVisibility(View.GONE);
                // Typing before the events have loaded has no effect on the list, because adapter
                // is still null.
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
                // "org" is the "from" value for this list when the map view replaces it in
                // profile_container.
                bundle.putString("from", "org");
                fragment.setArguments(bundle);
                getFragmentManager().beginTransaction().replace(R.id.profile_container, fragment).commit();
            }
        });
        // Marks "OrganizingEvents" as the current screen in the data manager.
        getDataManager().setCurrentScreen("OrganizingEvents");
        FrameLayout back = (FrameLayout) view.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showProfile();
            }
        });

        // Runs after all listeners are attached, so the callback's adapter is the one the search
        // acts on.
        loadEvents();
        return view;
    }


    public void showProfile() {
        // Back replaces this screen with EventsFragment in the same container; no back stack entry
        // is used.
        getFragmentManager().beginTransaction().replace(R.id.profile_container, new EventsFragment()).commit();
    }

    @Override
    public void onDestroyView() {
        // The keyboard is hidden before super.onDestroyView, while getActivity still returns the
        // host.
        hideKeyboard();
        super.onDestroyView();
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        // Hiding through the decor view's token closes the keyboard for any focused view.
        imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);
    }

    public void loadEvents() {

        // With no connection, no request is sent: an error is shown and SportCenterFragment
        // replaces this screen.
        if (isConnected()) {
            showProgressDialog();

            // The hosting activity must be a ProfileActivity, because its userId field is what the
            // GET sends.
            getConnectionTracker().get("get_organizing_events/", ((ProfileActivity) getActivity()).userId, new ApiClient.ApiCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    try {
                        // getJSONObject throws JSONException when "data" or "organizedevents" is
                        // missing; the catch then logs it and hides the dialog without touching
                        // the list.
                        getDataManager().setEventsList(response.getJSONObject("data").getJSONArray("organizedevents").toString());
                        // Writes the full array to the log under the "events" tag, using Logger
                        // from SpecialUtil.
                        Logger.logInfo("events", response.optJSONObject("data").getJSONArray("organizedevents").toString());


                        // No events means the message is shown, the list and the map button are
                        // hidden, and an empty adapter keeps adapter non-null.
                        if (response.optJSONObject("data").getJSONArray("organizedevents").length() == 0) {
                            emptyMessage.setVisibility(View.VISIBLE);
                            eventsList.setVisibility(View.GONE);
                            mapButton.setVisibility(View.GONE);
                            adapter = new EventListAdapter(getActivity(), new JSONArray());
                            eventsList.setAdapter(adapter);

                        } else {
                            emptyMessage.setVisibility(View.GONE);
                            // Otherwise the adapter is built over the same "organizedevents" array
                            // that was stored above.
                            adapter = new EventListAdapter(getActivity(), response.optJSONObject("data").getJSONArray("organizedevents"));
                            eventsList.setAdapter(adapter);
                        }
                        ((EventListAdapter) adapter).setOnItemClickListener(new EventListAdapter.OnItemClickListener() {
                            @Override
                            public void onItemClick(int position, View v) {
                                try {
                                    // The cancelled check and the id below both read the adapter's
                                    // (filtered) events array at the same position.
                                    String completed = ((EventListAdapter) adapter).events.getJSONObject(position).get("completed_status").toString();
                                    // "cancelled" only produces a toast; any other status starts
                                    // event management on the info tab.
                                    if (!completed.equals("cancelled")) {
                                        Intent i = new Intent(getActivity(), EventManagement.class);
                                        i.putExtra("where", "org");

                                        i.putExtra("fromwhere", "org");

                                        i.putExtra("tab", "info");

                                        try {
                                            // A missing "_id" is caught here alone, so the
                                            // activity still starts, without an "id" extra.
                                            i.putExtra("id", ((EventListAdapter) adapter).events.getJSONObject(position).get("_id").toString());
                                        } catch (JSONException e1) {
                                            e1.printStackTrace();
                                        }
                                        startActivity(i);
                                        // The hosting activity is finished right after startActivity(i).
                                        getActivity().finish();
                                    } else {
                                        Toast.makeText(getActivity(), "This event is cancelled", Toast.LENGTH_SHORT).show();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        // The progress dialog shown before the request is closed on success, on a
                        // parse error and on a network error.
                        hideProgressDialog();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        hideProgressDialog();
                    }
                }

                @Override
                public void onError(String error) {
                      // Network failures show the recheck message and leave any current list
                      // untouched.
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
