/*
 * Searches public events by name and city, lists the results, and lets the user open any event
 * that is not cancelled. Typing in the name field copies the city field and the typed text into a
 * shared request object and posts it through searchEvents. Each post takes a new sequence number,
 * and only the newest reply fills the adapter. Clearing the name bumps the sequence, which
 * discards replies still in flight, and swaps in an empty adapter. Back and onPause both hide the
 * keyboard, and back also replaces this screen with EventsFragment.
 */
package com.briradex.pla4.cricket.Profile.events;

import android.app.Activity;
import android.content.Intent;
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
import android.widget.ProgressBar;
import android.widget.Toast;

import com.briradex.pla4.cricket.ManageEvent.EventManagement;
import com.briradex.pla4.cricket.Profile.ProfileActivity;
import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.SpecialUtil.BaseFragment;
import com.briradex.pla4.cricket.adapter.EventListAdapter;
import com.briradex.pla4.cricket.network.ApiClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PublicEventsFragment extends BaseFragment {

    /**
     * Shown when the current search returns zero events and hidden otherwise.
     */
    LinearLayout messageLayout;
    RecyclerView eventsList;
    ProgressBar progressBar;
    JSONObject userData;
    /**
     * Built once in onCreateView with the user id and a timestamp, then reused. Every name
     * keystroke overwrites its city and name keys before posting, so the timestamp stays the one
     * taken when the screen was created.
     */
    JSONObject searchRequest;
    EditText citySearch;
    /**
     * Replaced with a fresh empty EventListAdapter at start and whenever the name field is
     * cleared; onSuccess writes results into whichever instance is current.
     */
    private RecyclerView.Adapter adapter = null;
    /**
     * Counter of issued searches. searchEvents takes ++searchSeq as its ticket, and a reply is
     * applied only while its ticket still equals this field; clearing the name also increments it
     * so older replies stop matching.
     */
    private int searchSeq = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v=inflater.inflate(R.layout.fragment_public_events, container, false);
        messageLayout = v.findViewById(R.id.msg);
        eventsList = v.findViewById(R.id.joined);
        eventsList.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        eventsList.setLayoutManager(layoutManager);
        progressBar = v.findViewById(R.id.dialog);
        progressBar.setVisibility(View.GONE);
        citySearch = v.findViewById(R.id.city_search);
        final EditText searchInput = v.findViewById(R.id.search);
        final FrameLayout searchClear = v.findViewById(R.id.search_clear);// to reset search text
        final FrameLayout citySearchClear = v.findViewById(R.id.city_search_clear);// to reset city text
        // The clear buttons start hidden; the text watchers show them once their field holds text.
        citySearchClear.setVisibility(View.GONE);
        citySearchClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                citySearch.setText("");
                citySearchClear.setVisibility(View.GONE);
            }
        });
        searchClear.setVisibility(View.GONE);
        searchClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchInput.setText("");
                searchClear.setVisibility(View.GONE);
            }
        });
        // This watcher is attached before the stored city is written into the field below, so a
        // non-empty saved city makes its clear button visible at start. Editing the city alone
        // does not search; the city is read only when the name changes.
        citySearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() != 0) {
                    citySearchClear.setVisibility(View.VISIBLE);
                } else {
                    citySearchClear.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Prefills the city from the stored user JSON (optString gives an empty string when the
        // key is absent) and seeds the request with the user id cast from the host activity, so
        // this fragment must live inside ProfileActivity.
        try {
            userData = new JSONObject(getDataManager().getUserJson());
            citySearch.setText(userData.optString("city"));
            searchRequest = new JSONObject();
            searchRequest.put("user_id", ((ProfileActivity) getActivity()).userId);
            searchRequest.put("milliseconds", System.currentTimeMillis());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Every non-empty change, including each keystroke, sends a new request. Example:
                // typing "ab" posts name "a" as ticket 1, then "ab" as ticket 2; if ticket 1's
                // reply arrives last it is ignored.
                if (s.length() != 0) {
                    searchClear.setVisibility(View.VISIBLE);
                    try {
                        searchRequest.put("city", citySearch.getText().toString());
                        searchRequest.put("name", s);
                        searchEvents(searchRequest);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    searchClear.setVisibility(View.GONE);
                    // Bumping the counter invalidates any pending reply, so the list cannot be
                    // refilled after it has been emptied here.
                    searchSeq++;
                    progressBar.setVisibility(View.GONE);
                    showToast("Please enter Event name");
                    adapter = new EventListAdapter(getActivity(), new JSONArray());
                    eventsList.setAdapter(adapter);
                    return;
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        getDataManager().setCurrentScreen("PublicEvents");
        FrameLayout back = v.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                showProfile();
            }
        });
        // Gives the list an empty adapter before any search, so onSuccess always has an instance
        // to fill.
        adapter = new EventListAdapter(getActivity(), new JSONArray());
        eventsList.setAdapter(adapter);
        //show keyboard on page opening
        searchInput.requestFocus();
        // Posting defers the request until the view is attached, so the keyboard can appear for
        // the focused field when the screen opens.
        searchInput.post(new Runnable() {
            @Override
            public void run() {
                InputMethodManager mgr = (InputMethodManager) getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
                mgr.showSoftInput(searchInput, InputMethodManager.SHOW_IMPLICIT);
            }
        });

        return v;
    }


    /**
     * Returns to EventsFragment by replacing the content of profile_container. The transaction is
     * committed without a back-stack entry.
     */
    public void showProfile() {
        getFragmentManager().beginTransaction().replace(R.id.profile_container, new EventsFragment()).commit();
    }

    @Override
    public void onPause() {
        // Hides the keyboard whenever the screen pauses, for example when it leaves for
        // EventManagement.
        hideKeyboard();
        super.onPause();
    }

    public void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);
    }

    public void searchEvents(JSONObject searchRequest){
        progressBar.setVisibility(View.VISIBLE);
        // Pre-increment, so this call's ticket equals the counter's new value.
        final int seq = ++searchSeq;
        getConnectionTracker().post("get_public_events_search", searchRequest, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                // Drops replies from an older search or from one cancelled by clearing the name;
                // the progress bar is left for the newer search to hide.
                if (seq != searchSeq) return;
                if (adapter != null) {
                    try {
                        ((EventListAdapter) adapter).events = response.getJSONObject("data").getJSONArray("public_events");
                        adapter.notifyDataSetChanged();

                        ((EventListAdapter) adapter).setListener(new EventListAdapter.EventClickListener() {
                            @Override
                            public void onItemClick(int position, View v) {
                                try {
                                    if(!response.getJSONObject("data").getJSONArray("public_events").getJSONObject(position).get("completed_status").toString().equals("cancelled")){
                                    getDataManager().setLandingType("search");
                                    Intent i = new Intent(getActivity(), EventManagement.class);
                                    i.putExtra("where","inpub");
                                    i.putExtra("fromwhere","public");
                                    i.putExtra("tab","info");
                                    try {
                                        i.putExtra("id", ((EventListAdapter) adapter).events.getJSONObject(position).get("_id").toString());
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    startActivity(i);
                                    // Finishing the host activity means leaving EventManagement
                                    // does not return to this list.
                                    getActivity().finish();
                                }
                                    else Toast.makeText(getActivity(), "This event is cancelled", Toast.LENGTH_SHORT).show();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        // Toggles the empty-result message from the length of the array just
                        // stored.
                        if(((EventListAdapter) adapter).events.length() == 0){
                            messageLayout.setVisibility(View.VISIBLE);
                        }
                        else{
                            messageLayout.setVisibility(View.GONE);
                        }
                        progressBar.setVisibility(View.GONE);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(String error) {
                // Errors are reported through BaseFragment helpers without checking the ticket.
                showNoInternetError();
                hideProgressDialog();
            }
        });
    }
}
