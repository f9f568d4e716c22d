/*
 * Lists the events of the current community that the get_organized_community_events request
 * returns for the current user. The list is filtered from a search field, and tapping an event
 * opens EventManagement with the "org" extras. onCreateView wires the search card, clear button,
 * floating button and back button, records the back screen, and then calls loadOrganizedEvents.
 * That method's callback stores the EventListAdapter in the adapter field, which the watcher and
 * click listener depend on. Other screens are swapped into R.id.community_container, and
 * CommunityTabsFragment is shown when there is no connection.
 */
package com.briradex.pla4.cricket.Community.events;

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

import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.ManageEvent.EventManagement;
import com.briradex.pla4.cricket.Community.landing.CommunityTabsFragment;
import com.briradex.pla4.cricket.Community.landing.EventLandingFragment;
import com.briradex.pla4.cricket.SpecialUtil.BaseFragment;
import com.briradex.pla4.cricket.adapters.EventListAdapter;
import com.briradex.pla4.cricket.network.ApiClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrganizingEventsFragment extends BaseFragment {

    /**
     * These are fields so the callback of loadOrganizedEvents can change them after the view has
     * been returned.
     */
    RecyclerView recyclerView;
    LinearLayout emptyMessage;
    FloatingActionButton fab;

    public OrganizingEventsFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_organizing_events, container, false);
        setElevation(rootView.findViewById(R.id.topbar));

        emptyMessage = (LinearLayout) rootView.findViewById(R.id.msg);
        // This layout's list uses the id events, unlike the other event screens.
        recyclerView = (RecyclerView) rootView.findViewById(R.id.events);
        recyclerView.setHasFixedSize(true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        final EditText searchField = (EditText) rootView.findViewById(R.id.search);
        final FrameLayout clearButton = (FrameLayout) rootView.findViewById(R.id.search_clear);
        final RelativeLayout toolbar = (RelativeLayout) rootView.findViewById(R.id.toolbar);
        final LinearLayout cardSearch = (LinearLayout) rootView.findViewById(R.id.card_search);
        // The search card starts hidden; the search icon swaps it with the toolbar.
        cardSearch.setVisibility(View.GONE);

        // Back from search shows the toolbar and hides the keyboard; the search text and current
        // filter are kept.
        rootView.findViewById(R.id.search_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cardSearch.setVisibility(View.GONE);
                toolbar.setVisibility(View.VISIBLE);
                hideKeyboard();
            }
        });

        // Visible only while the search field contains text.
        clearButton.setVisibility(View.GONE);

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empty text fires onTextChanged with length 0, so the button is hidden and
                // filter("") runs there already.
                searchField.setText("");
                clearButton.setVisibility(View.GONE);
            }
        });

        rootView.findViewById(R.id.search_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cardSearch.setVisibility(View.VISIBLE);
                toolbar.setVisibility(View.GONE);
                searchField.requestFocus();
                // The keyboard call is posted so it runs after the focus request and visibility
                // change are processed.
                searchField.post(new Runnable() {
                    @Override
                    public void run() {
                        InputMethodManager keyboard = (InputMethodManager)
                                getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        keyboard.showSoftInput(searchField, 1);
                    }
                });
            }
        });


        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence c, int i1, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence c, int i1, int i2, int i3) {

                // For "cup", length 3 shows the clear button and filter("cup") runs; once cleared,
                // the button hides and filter("") runs.
                if(c.length()!=0)
                    clearButton.setVisibility(View.VISIBLE);
                else
                    clearButton.setVisibility(View.GONE);

                // The adapter is only set once the event list has loaded
                if(adapter != null)
                    ((EventListAdapter)adapter).filter(c.toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Replaces this screen with EventsListFragment, passing "from" = "org".
        fab = (FloatingActionButton) rootView.findViewById(R.id.map);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Fragment fragment = new EventsListFragment();
                Bundle args = new Bundle();
                args.putString("from", "org");
                fragment.setArguments(args);
                getFragmentManager().beginTransaction().replace(R.id.community_container, fragment).commit();
            }
        });

        // Recorded before loading, on each view creation.
        getDataManager().setBackScreen("OrganizingEventsCom");

        rootView.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openCommunity();
            }
        });

        // Each new view triggers a fresh request.
        loadOrganizedEvents();

        return rootView;
    }

    @Override
    public void onDestroyView()
    {
        // The keyboard is hidden before the inherited onDestroyView() runs.
        hideKeyboard();
        super.onDestroyView();
    }

    /**
     * The decor view's window token closes the keyboard no matter which view holds focus.
     */
    public void hideKeyboard()
    {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        View v = getActivity().getWindow().getDecorView();
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /**
     * Puts EventLandingFragment into the shared container.
     */
    public void openCommunity()
    {
        getFragmentManager().beginTransaction().replace(R.id.community_container, new EventLandingFragment()).commit();
    }

    /**
     * Null until a response is parsed; from then on always an EventListAdapter.
     */
    private RecyclerView.Adapter adapter = null;
    /**
     * Builds the ids first and posts them only when connected. The list is filled from
     * data.events, and the progress dialog is dismissed on success, on a parse failure and on
     * error.
     */
    public void loadOrganizedEvents()
    {
        // The parameters are built even when offline. If "_id" is missing, the exception is logged
        // and the request carries neither key.
        JSONObject community = getDataManager().getCommunity();

        JSONObject params = new JSONObject();
        try {
            params.put ( "community_id", community.get("_id").toString() );
            params.put ( "user_id", getDataManager().getCurrentUserId() );
        }

        catch (JSONException e) {
            e.printStackTrace();
        }

        if(isConnected())
        {
            showProgressDialog();
            getConnectionTracker ().post ( "get_organized_community_events", params, new ApiClient.ApiCallback() {
                @Override
                public void onSuccess(final JSONObject response) {

                    try {
                        // The array is saved as a string before it is checked, so an empty result
                        // is saved too.
                        getDataManager().setEventsList(response.getJSONObject("data").getJSONArray("events").toString());
                        // With two events, the message hides and both are listed; with none, the
                        // message shows and the list and floating button are hidden.
                        if(response.optJSONObject("data").getJSONArray("events").length() !=0) {
                            emptyMessage.setVisibility(View.GONE);
                            adapter = new EventListAdapter(getActivity(), response.optJSONObject("data").getJSONArray("events"));
                            recyclerView.setAdapter(adapter);
                        }

                        else
                        {
                            emptyMessage.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                            fab.setVisibility(View.GONE);
                            // The empty adapter keeps the field non-null for filtering and for the
                            // click listener that follows.
                            adapter = new EventListAdapter(getActivity(), new JSONArray());
                            recyclerView.setAdapter(adapter);
                        }

                        ((EventListAdapter)adapter).setOnItemClickListener(new EventListAdapter.OnItemClickListener() {
                            // Set in both branches; it can only fire when the list has items.
                            @Override
                            public void onItemClick(int position, View v) {
                                try {
                                    // A tap reads completed_status and the id from the adapter's
                                    // events, with the same position for both. Tapping a
                                    // "cancelled" event does nothing.
                                    if(!((EventListAdapter) adapter).events.getJSONObject(position).get("completed_status").toString().equals("cancelled")) {
                                        // Extras passed are where "org", fromwhere "org", tab
                                        // "info" and the event id.
                                        Intent n = new Intent(getActivity(), EventManagement.class);
                                        n.putExtra("where", "org");
                                        n.putExtra("fromwhere", "org");
                                        n.putExtra("tab", "info");
                                        try {
                                            // If "_id" is missing, this is only logged and the
                                            // screen still opens without an id.
                                            n.putExtra("id", ((EventListAdapter) adapter).events.getJSONObject(position).get("_id").toString());
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        // Finishing the host activity right after launching
                                        // removes it from the back stack.
                                        startActivity(n);
                                        getActivity().finish();
                                    }
                                } catch (JSONException e) {
                                    // An event lacking completed_status opens nothing.
                                    e.printStackTrace();
                                }
                            }
                        });


                        // The dialog is closed only after the adapter and click listener are in
                        // place.
                        hideProgressDialog();
                    } catch (JSONException e) {
                        // Missing data or events keeps the previous adapter; only the dialog is
                        // dismissed.
                        e.printStackTrace();
                        hideProgressDialog();
                    }
                }

                @Override
                public void onError( String message) {

                    // A failed request leaves the list unchanged.
                    showRecheckInternetError();
                    hideProgressDialog();

                }
            } );
        }

        else
        {
            // No request or progress dialog here; the parameters built above go unused.
            showNoInternetError();
            // With no connection, the no-internet error is shown and CommunityTabsFragment is
            // placed in R.id.community_container.
            getFragmentManager().beginTransaction().replace(R.id.community_container, new CommunityTabsFragment()).commit();
        }
    }

}
