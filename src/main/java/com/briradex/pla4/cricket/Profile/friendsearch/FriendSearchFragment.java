/*
 * Lets the user find other players by name within a city and send them playmate requests.
 * onCreateView reads the stored profile, the playmate data and the user's own city, then runs a
 * first search with an empty name. After that, each change to the name box sends a new search,
 * reading the city box at that moment. searchUsers keeps only the reply to the newest request,
 * stores it in searchResults and calls refreshResults, which rebuilds the sent, received and
 * blocked id lists through loadRelationships before setting a fresh FriendAdapter. Sending a
 * request from a row goes through updateRelationship, which replaces playmateRequests from the
 * server reply and refreshes the list again.
 */
package com.briradex.pla4.cricket.Profile.friendsearch;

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
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.briradex.pla4.cricket.Profile.ProfileActivity;
import com.briradex.pla4.cricket.Profile.stats.PlaymateProfileFragment;
import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.SpecialUtil.BaseFragment;
import com.briradex.pla4.cricket.SpecialUtil.FormatUtil;
import com.briradex.pla4.cricket.SpecialUtil.RequestManager;
import com.briradex.pla4.cricket.Util.ProfileImageLoader;
import com.briradex.pla4.cricket.Views.CircleImageView;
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

public class FriendSearchFragment extends BaseFragment {

    /**
     * Rows shown in the list: the data array of the latest accepted search reply, or an empty
     * array after the name box is cleared.
     */
    JSONArray searchResults;
    /**
     * Identity token for the newest search; the reply callbacks compare against it by reference to
     * discard answers to earlier searches.
     */
    JSONObject latestSearch;
    JSONArray requestsSent, requestsReceived;
    /**
     * Ids of users with a sent request, a received request or a block; loadRelationships replaces
     * each with a new list instead of clearing it.
     */
    List sentRequestIds, receivedRequestIds, blockedIds;
    /**
     * Holds the requests_sent and requests_received arrays; loaded in onCreateView and replaced
     * after each successful request or cancel reply.
     */
    JSONObject playmateRequests = new JSONObject();
    /**
     * Set from ProfileActivity near the end of onCreateView; the text watchers and row handlers
     * read it when they fire, not when they are created.
     */
    String userId;
    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter = null;
    private RecyclerView.LayoutManager layoutManager;
    EditText cityInput;
    ProgressBar progressBar;
    JSONObject userProfile = new JSONObject();
    JSONArray friends = new JSONArray();


    public FriendSearchFragment() {
        // Both start as empty arrays so requestsSent and requestsReceived are non-null even when
        // the profile JSON in onCreateView fails to parse.
        requestsSent = new JSONArray();
        requestsReceived = new JSONArray();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_search_friend, container, false);


        setElevation(rootView.findViewById(R.id.topbar));

        UserSession session = getDataManager().getProfile();
        try {
            userProfile = new JSONObject(session.getUserJson());
            searchResults = new JSONArray();
            JSONObject playmateProfile = new JSONObject(getDataManager().getPlaymateData());
            friends = new JSONArray(getDataManager().getPlaymates());


            // If the playmate data has no playmate_requests, this throws and playmateRequests
            // keeps its empty initial object, so loadRelationships later falls back to the
            // constructor's empty arrays.
            playmateRequests = playmateProfile.getJSONObject("playmate_requests");
            requestsSent = playmateRequests.getJSONArray("requests_sent");


        } catch (JSONException e) {
            e.printStackTrace();
        }

        final EditText searchText = (EditText) rootView.findViewById(R.id.search);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.list_item);

        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        progressBar = (ProgressBar) rootView.findViewById(R.id.progressbar);
        cityInput = (EditText) rootView.findViewById(R.id.city_search);
        // Created here so the empty-name branch can build an adapter before any search has
        // returned.
        sentRequestIds = new ArrayList();
        blockedIds = new ArrayList();

        final FrameLayout searchClear = (FrameLayout) rootView.findViewById(R.id.search_clear);
        final FrameLayout cityClear = (FrameLayout) rootView.findViewById(R.id.city_search_clear);

        // Both clear buttons stay hidden until their watcher sees text.
        searchClear.setVisibility(View.GONE);
        searchClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the name also fires the name watcher with an empty string, which resets
                // the results and shows the prompt toast.
                searchText.setText("");
                searchClear.setVisibility(View.GONE);
            }
        });

        cityClear.setVisibility(View.GONE);
        cityClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the city only hides its button; no search runs until the name box
                // changes again.
                cityInput.setText("");
                cityClear.setVisibility(View.GONE);
            }
        });

        cityInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // City edits only toggle the clear button; they never start a search by
                // themselves.
                if (s.length() != 0) {
                    cityClear.setVisibility(View.VISIBLE);

                } else {
                    cityClear.setVisibility(View.GONE);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every change with text builds a new request object and sends it, so several
                // searches can be in flight at once; searchUsers keeps only the newest.
                if (s.length() != 0) {
                    searchClear.setVisibility(View.VISIBLE);
                    JSONObject obj = new JSONObject();
                    try {
                        obj.put("user_id", userId);
                        obj.put("name", s.toString());
                        // The city is sent with all whitespace removed and lowercased, e.g. "New
                        // Delhi" becomes "newdelhi", the same form the initial search uses for the
                        // profile city.
                        obj.put("city", cityInput.getText().toString().replaceAll("\\s", "").toLowerCase());
                        searchUsers(obj);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    searchClear.setVisibility(View.GONE);
                    showToast("Please enter Name");
                    // Setting latestSearch to null makes any reply still pending fail the identity
                    // check in searchUsers, so an old result cannot refill the emptied list.
                    latestSearch = null;
                    searchResults = new JSONArray();
                    progressBar.setVisibility(View.GONE);
                    adapter = new FriendAdapter(getActivity(), new JSONArray(), sentRequestIds, blockedIds);
                    recyclerView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The cast throws ClassCastException if the host activity is not a ProfileActivity.
        userId = ((ProfileActivity) getActivity()).userId;
        getDataManager().setCurrentScreen("SearchFriend");
        final JSONObject obj = new JSONObject();
        try {
            // Initial search with an empty name and the profile city; if the profile has no city,
            // getString throws and no initial search is sent.
            final String playmateCity = userProfile.getString("city").replaceAll("\\s", "").toLowerCase();

            // Filling the city box fires only the city watcher, which shows its clear button; the
            // name watcher is not triggered, so the search below is the only one sent here.
            cityInput.setText(FormatUtil.capitalizeWords(playmateCity));
            obj.put("user_id", userId);
            obj.put("name", "");
            obj.put("city", playmateCity);
            searchUsers(obj);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        FrameLayout back = (FrameLayout) rootView.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openProfile();
            }
        });



        return rootView;
    }

    public void openProfile() {
        // Swaps in the landing fragment without adding a back stack entry.
        getFragmentManager().beginTransaction().replace(R.id.profile_container, new PlaymateLandingFragment()).commit();

    }

    /**
     * Records the request as latest before posting, so the callbacks can tell whether a newer
     * search started in the meantime. When offline, the request is still recorded but not sent,
     * and only the no-internet error is shown.
     */
    public void searchUsers(final JSONObject searchRequest) {
        latestSearch = searchRequest;
        if (isConnected()) {
            progressBar.setVisibility(View.VISIBLE);
            getConnectionTracker().post("users", searchRequest, new ApiClient.ApiCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    // A reply to an earlier search, or to one cancelled by clearing the name,
                    // returns here without touching the list or the progress bar.
                    if (searchRequest != latestSearch) {
                        return;
                    }
                    try {
                        searchResults = response.getJSONArray("data");
                        // refreshResults rebuilds the relationship lists before it makes the
                        // adapter, so the new rows show current request state.
                        refreshResults();
                        progressBar.setVisibility(View.GONE);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(String message) {
                    if (searchRequest != latestSearch) {
                        return;
                    }
                    showRecheckInternetError();
                    progressBar.setVisibility(View.GONE);
                }
            });
        } else {
            showNoInternetError();
        }
    }

    // Rebuilds the sent, received and blocked id lists used to mark each search result.
    public JSONObject loadRelationships() {
        // If either array is missing, the exception is printed and that field keeps its previous
        // array, which starts empty from the constructor.
        try {
            requestsSent = playmateRequests.getJSONArray("requests_sent");
            requestsReceived = playmateRequests.getJSONArray("requests_received");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // New list objects on every call, so an adapter built earlier keeps the lists it was
        // given; this is why refreshResults makes a fresh adapter after this runs.
        sentRequestIds = new ArrayList();
        receivedRequestIds = new ArrayList();
        blockedIds = new ArrayList();
        if (requestsSent.length() != 0) {
            for (int i = 0; i < requestsSent.length(); i++) {
                try {
                    // Example: requests_sent [{"_id":"a1"},{"_id":"b2"}] yields ["a1","b2"]; ids
                    // are stored as strings so the adapter's contains check matches the row's _id
                    // string.
                    sentRequestIds.add(requestsSent.getJSONObject(i).get("_id").toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            sentRequestIds = new ArrayList();

        }
        if (requestsReceived.length() != 0) {
            for (int i = 0; i < requestsReceived.length(); i++) {
                try {
                    receivedRequestIds.add(requestsReceived.getJSONObject(i).get("_id").toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            receivedRequestIds = new ArrayList();

        }

        try {
            // Blocked users come from the profile's blockedlist and are keyed by block_id rather
            // than _id; without a blockedlist the exception is printed and the list stays empty.
            JSONArray blockedArray = userProfile.getJSONArray("blockedlist");
            if (blockedArray.length() != 0) {
                for (int i = 0; i < blockedArray.length(); i++) {
                    blockedIds.add(userProfile.getJSONArray("blockedlist").getJSONObject(i).get("block_id").toString());
                }

            } else {
                blockedIds = new ArrayList();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The returned object carries no data; it only gives the observable a value to emit, which
        // lets onSuccess run.
        return new JSONObject();
    }


    public void refreshResults() {
        // Observable.defer makes loadRelationships run when the subscription starts rather than
        // when the observable is built, and the adapter is only made in onSuccess, after that
        // rebuild.
        getRequestManager().subscribeJson(new RequestManager.JsonCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                // Uses searchResults as it is when this callback runs, together with the lists
                // just rebuilt.
                adapter = new FriendAdapter(getActivity(), searchResults, sentRequestIds, blockedIds);
                recyclerView.setAdapter(adapter);
            }

            @Override
            public void onError(String message) {
                showGenericError();
            }

            @Override
            public Observable<JSONObject> getObservable() {
                return Observable.defer(new Callable<ObservableSource<? extends JSONObject>>() {
                    @Override
                    public ObservableSource<? extends JSONObject> call() throws Exception {
                        return Observable.just(loadRelationships());
                    }
                });
            }
        });
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Hides the soft keyboard through the decor view's window token, so it does not stay open
        // once this view is torn down.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);
    }


    /**
     * Shows the progress dialog while the relationship change is posted; every path through the
     * callbacks hides it again.
     */
    public void updateRelationship(JSONObject rel) {
        if (isConnected()) {
            showProgressDialog();
            getConnectionTracker().post("update_relationship", rel, new ApiClient.ApiCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    try {
                        // Only request and cancel replies update the local request lists, and only
                        // request shows a toast; any other type leaves the list as it was.
                        if (response.get("type").toString().equals("request") || response.get("type").toString().equals("cancel")) {
                            if (response.get("type").toString().equals("request")) {
                                Toast.makeText(getActivity(), "Playmates request sent", Toast.LENGTH_LONG).show();
                            }
                            // When the returned requests_sent contains the friend, the refresh
                            // turns that row's invite button into Request sent.
                            playmateRequests = response.getJSONObject("data").getJSONObject("playmate_requests");
                            refreshResults();
                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Placed outside the try so the dialog closes even when the reply lacks a
                    // field.
                    hideProgressDialog();
                }

                @Override
                public void onError(String message) {
                    showRecheckInternetError();
                    hideProgressDialog();
                }
            });
        } else {
            showNoInternetError();
        }
    }


    /**
     * Binds each search result to a row. The sent and blocked lists are fixed when it is
     * constructed, while receivedRequestIds and userId are read from the fragment at bind time.
     */
    class FriendAdapter extends RecyclerView.Adapter<FriendAdapter.FriendViewHolder> {
        private JSONArray items, data;
        private Context context;
        List sentIds, blockedIds;
        String location;

        FriendAdapter(Context context, JSONArray data, List sentIds, List blockedIds) {
            super();
            // items and data refer to the same array; rows are read from items.
            this.items = data;
            this.data = data;
            this.context = context;
            this.sentIds = sentIds;
            this.blockedIds = blockedIds;
        }

        @Override
        public FriendViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.finandrequest, viewGroup, false);

            return new FriendViewHolder(v);
        }

        @Override
        public void onBindViewHolder(FriendViewHolder viewHolder, final int position) {
            try {
                ProfileImageLoader.loadCircleImage(context, viewHolder.avatar, items.getJSONObject(position).getString("profile_pic"), (items.getJSONObject(position).getString("gender")));

                viewHolder.nameText.setText(items.getJSONObject(position).get("name").toString());
                // Overwritten on every bind with "city, country", each part passed through
                // capitalizeWords.
                location = FormatUtil.capitalizeWords(items.getJSONObject(position).get("city").toString()) + ", " + FormatUtil.capitalizeWords(items.getJSONObject(position).get("country").toString());
                viewHolder.taglineText.setText(location);
                // Status order: blocked, then sent, then received, then the user's own row, which
                // gets neither button nor status; only rows matching none of these get the invite
                // button. Each branch sets both views because holders are recycled.
                if (blockedIds.contains(items.getJSONObject(position).get("_id").toString())) {
                    viewHolder.inviteButton.setVisibility(View.GONE);
                    viewHolder.statusText.setVisibility(View.VISIBLE);
                    viewHolder.statusText.setText("Blocked");

                } else if (sentIds.contains(items.getJSONObject(position).get("_id").toString())) {
                    viewHolder.inviteButton.setVisibility(View.GONE);
                    viewHolder.statusText.setVisibility(View.VISIBLE);
                    viewHolder.statusText.setText("Request sent");
                } else if (receivedRequestIds.contains(items.getJSONObject(position).get("_id").toString())) {
                    viewHolder.inviteButton.setVisibility(View.GONE);
                    viewHolder.statusText.setVisibility(View.VISIBLE);
                    viewHolder.statusText.setText("Request Received");
                } else if (items.getJSONObject(position).get("_id").toString().equals(userId)) {
                    viewHolder.inviteButton.setVisibility(View.GONE);
                    viewHolder.statusText.setVisibility(View.GONE);
                } else {
                    viewHolder.inviteButton.setVisibility(View.VISIBLE);
                    viewHolder.statusText.setVisibility(View.GONE);
                }

                // The handler uses the position captured at bind time and reads the item at that
                // index when clicked.
                viewHolder.inviteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        JSONObject rel = new JSONObject();
                        try {
                            rel.put("user_id", userId);
                            rel.put("friend_id", items.getJSONObject(position).get("_id").toString());
                            // Builds {user_id, friend_id, relationship: "request"}; the list
                            // refreshes only after the server reply arrives in updateRelationship.
                            rel.put("relationship", "request");
                            updateRelationship(rel);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                });

                viewHolder.avatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            ProfileImageLoader imgLoad = new ProfileImageLoader();
                            imgLoad.showProfileDialog(context, items.getJSONObject(position).get("profile_pic").toString(), items.getJSONObject(position).get("gender").toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Stores the selected user's id and the source SearchFriend in the
                            // data manager before swapping in the profile fragment, with no back
                            // stack entry.
                            getDataManager().setProfileId(items.getJSONObject(position).get("_id").toString());
                            getDataManager().setProfileSource("SearchFriend");
                            FriendSearchFragment.this.getFragmentManager().beginTransaction().replace(R.id.profile_container, new PlaymateProfileFragment()).commit();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        @Override
        public int getItemCount() {
            // Matches the results array length, so an empty array shows no rows and
            // onBindViewHolder is never called.
            return items.length();
        }

        class FriendViewHolder extends RecyclerView.ViewHolder {

            /**
             * Field initializers run after super(v) has set itemView, so these lookups search the
             * inflated row.
             */
            CircleImageView avatar = (CircleImageView) itemView.findViewById(R.id.profile_image);
            TextView nameText = (TextView) itemView.findViewById(R.id.player_invite_name);
            Button inviteButton = (Button) itemView.findViewById(R.id.request);
            TextView statusText = (TextView) itemView.findViewById(R.id.sent);
            TextView taglineText = (TextView) itemView.findViewById(R.id.tag_line);

            FriendViewHolder(View v) {
                super(v);
            }


        }

    }
}
