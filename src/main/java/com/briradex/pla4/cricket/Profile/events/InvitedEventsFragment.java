/*
 * Shows the user's invited events as a searchable list loaded from the server. onCreateView wires
 * the toolbar, search card, map button and back button, then calls loadEvents. loadEvents posts
 * the user id and the current time to "get_invited_events/", stores the raw array in the data
 * manager and installs an EventListAdapter. The adapter field is shared: the search watcher
 * filters it and the item listener reads its events array, so both only act after a successful
 * response. Tapping an event that is not cancelled opens EventManagement and finishes the hosting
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
import com.briradex.pla4.cricket.Profile.SportCenterFragment;
import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.SpecialUtil.BaseFragment;
import com.briradex.pla4.cricket.adapters.EventListAdapter;
import com.briradex.pla4.cricket.network.ApiClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InvitedEventsFragment extends BaseFragment {

    /**
     * Hidden, together with mapButton, when the server returns no invited events.
     */
    RecyclerView eventsList;
    LinearLayout emptyMessage;
    FloatingActionButton mapButton;
    /**
     * Stays null until the first successful response; the search watcher checks for null, so
     * typing before then filters nothing.
     */
    private RecyclerView.Adapter adapter = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_invited_events, container, false);
        setElevation(view.findViewById(R.id.topbar));
        emptyMessage = (LinearLayout) view.findViewById(R.id.msg);
        eventsList = (RecyclerView) view.findViewById(R.id.joined);
        eventsList.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        eventsList.setLayoutManager(linearLayoutManager);

        final EditText searchInput = (EditText) view.findViewById(R.id.search);
        final FrameLayout searchClear = (FrameLayout) view.findViewById(R.id.search_clear);
        RelativeLayout toolbar = (RelativeLayout) view.findViewById(R.id.toolbar);
        final LinearLayout cardSearch = (LinearLayout) view.findViewById(R.id.card_search);
        // The search card starts hidden; the search icon swaps it in for the toolbar and the back
        // arrow swaps them back.
        cardSearch.setVisibility(View.GONE);
        FrameLayout back_search = (FrameLayout) view.findViewById(R.id.search_back);
        back_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cardSearch.setVisibility(View.GONE);
                toolbar.setVisibility(View.VISIBLE);
                // Closing the search card keeps the typed text and the current filter; only the
                // keyboard is dismissed.
                hideKeyboard();
            }
        });
        searchClear.setVisibility(View.GONE);
        searchClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting empty text fires onTextChanged with length 0, which hides the clear
                // button again and calls filter with an empty string.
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
                // Showing the keyboard is posted to the input's queue so it runs after
                // requestFocus has taken effect.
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
                // The clear button follows the text: any character shows it, and an empty field
                // hides it.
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
                // The map screen replaces this one in profile_container, and "from" is set to
                // "invite" for this list.
                bundle.putString("from", "invite");
                fragment.setArguments(bundle);
                getFragmentManager().beginTransaction().replace(R.id.profile_container, fragment).commit();
            }
        });
        getDataManager().setCurrentScreen("InvitedEvents");


        FrameLayout back = (FrameLayout) view.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showProfile();
            }
        });

        // Loading starts only after every listener is attached, so the adapter created in the
        // callback is the one the watcher filters.
        loadEvents();
        return view;
    }


    public void showProfile() {
        // Back replaces this screen with EventsFragment in the same container; no transaction in
        // this class adds to a back stack.
        getFragmentManager().beginTransaction().replace(R.id.profile_container, new EventsFragment()).commit();
    }

    @Override
    public void onDestroyView() {
        // The keyboard is hidden before super.onDestroyView, while getActivity still returns the
        // host, so it does not stay open after the screen is replaced.
        hideKeyboard();
        super.onDestroyView();
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        // Uses the decor view's window token, so the keyboard closes whichever view holds focus.
        imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);
    }


    public void loadEvents() {

        // Without a connection nothing is requested: an error is shown and SportCenterFragment
        // replaces this screen.
        if (isConnected()) {
            showProgressDialog();

            JSONObject jsonObject = new JSONObject();

            try {
                jsonObject.put("user_id", getDataManager().getAppConfigUserId());
                // The time in milliseconds is sent with the user id in the POST body. A
                // JSONException here is only logged, and the request is still sent.
                jsonObject.put("milliseconds", System.currentTimeMillis());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            getConnectionTracker().post("get_invited_events/", jsonObject, new ApiClient.ApiCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    try {
                        // getJSONObject throws JSONException when "data" or "invited_events" is
                        // missing; the catch below then logs it and hides the dialog, leaving any
                        // earlier adapter in place. The later optJSONObject calls read the object
                        // this line has already shown to be present.
                        getDataManager().setEventsList(response.getJSONObject("data").getJSONArray("invited_events").toString());


                        // With zero events the empty message replaces the list and the map button
                        // is hidden. An empty adapter is still installed, so adapter is non-null
                        // for search and for the click listener.
                        if (response.optJSONObject("data").getJSONArray("invited_events").length() == 0) {
                            emptyMessage.setVisibility(View.VISIBLE);
                            eventsList.setVisibility(View.GONE);
                            mapButton.setVisibility(View.GONE);
                            adapter = new EventListAdapter(getActivity(), new JSONArray());
                            eventsList.setAdapter(adapter);

                        } else {
                            emptyMessage.setVisibility(View.GONE);
                            // Otherwise the list gets an adapter over the same invited_events
                            // array that was saved above.
                            adapter = new EventListAdapter(getActivity(), response.optJSONObject("data").getJSONArray("invited_events"));
                            eventsList.setAdapter(adapter);
                        }

                        ((EventListAdapter) adapter).setOnItemClickListener(new EventListAdapter.OnItemClickListener() {
                            @Override
                            public void onItemClick(int position, View v) {
                                try {
                                    // The cancelled check and the id below both read the adapter's
                                    // own (filtered) events array at that position.
                                    String completed = ((EventListAdapter) adapter).events.getJSONObject(position).get("completed_status").toString();
                                    // A "cancelled" status only shows a toast; any other value
                                    // opens event management. A missing "completed_status" goes to
                                    // the outer catch, so nothing opens.
                                    if (!completed.equals("cancelled")) {
                                        Intent i = new Intent(getActivity(), EventManagement.class);
                                        i.putExtra("where", "inpub");

                                        i.putExtra("fromwhere", "invited");

                                        i.putExtra("tab", "info");

                                        try {
                                            // A missing "_id" is caught here on its own, so the
                                            // activity still starts, just without an "id" extra.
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
                        // The progress dialog is closed on success, on a parse error and in
                        // onError, so each response path clears it.
                        hideProgressDialog();

                    } catch (JSONException e) {
                        e.printStackTrace();
                        hideProgressDialog();
                    }
                }

                @Override
                public void onError(String error) {
                    // A failed request shows the recheck message and leaves any list already shown
                    // unchanged.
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
