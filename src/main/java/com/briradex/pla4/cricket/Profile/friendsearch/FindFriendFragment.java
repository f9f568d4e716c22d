/*
 * Shows a searchable list of the user's friends from cached playmate data and labels each row by
 * its relationship to the user. A row's button sends a playmate request. loadFriends runs
 * buildLists through the request manager to turn the cached sent and received requests, the
 * profile's blocked list and the playmates list into id lists. It then builds a FriendsAdapter
 * over the friends array with the current search applied. A request posts to update_relationship,
 * and a request or cancel reply replaces playmateRequests and reruns loadFriends so the row labels
 * refresh.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.Profile.ProfileActivity;
import com.briradex.pla4.cricket.Profile.stats.PlaymateProfileFragment;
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
import java.util.Locale;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FindFriendFragment extends BaseFragment {
    private RecyclerView playmatesList;
    private RecyclerView.Adapter adapter = null;
    private RecyclerView.LayoutManager layoutManager;
    LinearLayout noPlaymatesView;

    JSONArray requestsSent = new JSONArray();
    JSONArray receivedRequests = new JSONArray();
    /**
     * These lists hold string _id values. buildLists replaces them rather than clearing them, and
     * an adapter keeps the list objects it was built with.
     */
    List sentRequestIds;
    List receivedRequestIds;
    List blockedIds;
    List friendIds;
    /**
     * Holds requests_sent and requests_received. It is set from the cache at start and from each
     * request reply.
     */
    JSONObject playmateRequests = new JSONObject();
    String searchQuery = "";
    JSONObject userData = new JSONObject();
    /**
     * allPlaymates supplies the ids treated as existing playmates and decides the empty-state
     * view, while myFriends is the array the list shows.
     */
    JSONArray allPlaymates = new JSONArray();
    JSONArray myFriends = new JSONArray();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_find_friend, container, false);
        setElevation(view.findViewById(R.id.topbar));
        JSONObject allData;
        try {

            // If parsing fails, the field defaults remain, meaning empty arrays for friends and
            // playmates and an empty playmateRequests.
            allData = new JSONObject(getDataManager().getPlaymateData());
            myFriends = allData.getJSONArray("friends");
            allPlaymates = new JSONArray(getDataManager().getPlaymates());
            playmateRequests = allData.getJSONObject("playmate_requests");
            requestsSent = playmateRequests.getJSONArray("requests_sent");
        } catch (JSONException e){
            e.printStackTrace();
        }

        playmatesList = view.findViewById(R.id.playmateslist);
        playmatesList.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getActivity());
        playmatesList.setLayoutManager(layoutManager);

        // Starts with empty lists so these fields are not null before buildLists first runs.
        sentRequestIds = new ArrayList();
        blockedIds = new ArrayList();
        friendIds = new ArrayList();


        UserSession session = getDataManager().getProfile();
        try {
            // userData is read only for its blockedlist, in buildLists.
            userData = new JSONObject(session.getUserJson());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final RelativeLayout toolbar = view.findViewById(R.id.toolbar);
        final LinearLayout cardSearch = view.findViewById(R.id.card_search);
        // The search card starts hidden. The search icon swaps it in place of the toolbar, and
        // search back swaps them back and hides the keyboard.
        cardSearch.setVisibility(View.GONE);
        final EditText searchEdit = view.findViewById(R.id.search);
        final FrameLayout clearButton = view.findViewById(R.id.search_clear);
        FrameLayout searchBackButton = view.findViewById(R.id.search_back);
        searchBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cardSearch.setVisibility(View.GONE);
                toolbar.setVisibility(View.VISIBLE);
                hideKeyboard();
            }
        });
        clearButton.setVisibility(View.GONE);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting empty text fires onTextChanged, which hides the clear button and resets
                // the filter to show every row.
                searchEdit.setText("");
                clearButton.setVisibility(View.GONE);
            }
        });
        FrameLayout searchIcon = view.findViewById(R.id.search_icon);
        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cardSearch.setVisibility(View.VISIBLE);
                toolbar.setVisibility(View.GONE);
            }
        });
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                if (charSequence.length() != 0) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.GONE);
                }
                // adapter is assigned only in loadFriends' success callback, which applies the
                // query kept here; until then there is nothing to filter.
                searchQuery = charSequence.toString();
                if (adapter != null) {
                    ((FriendsAdapter) adapter).filter(searchQuery);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        FrameLayout backButton = view.findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToProfile();
            }
        });

        getDataManager().setCurrentScreen("FindFriend");
        noPlaymatesView = view.findViewById(R.id.no_playmtes);
        loadFriends();

        return view;
    }
    public void goToProfile() {
        PlaymateLandingFragment fragment = new PlaymateLandingFragment();
        getFragmentManager().beginTransaction()
                .replace(R.id.profile_container, fragment)
                .commit();
    }
    public void loadFriends() {
        getRequestManager().subscribeJson(new RequestManager.JsonCallback() {
            @Override
            public void onSuccess(JSONObject responseBody) {
                // buildLists has already run when this fires, so the adapter receives the freshly
                // built id lists. The stored query is reapplied so a reload keeps the current
                // search.
                adapter = new FriendsAdapter(getActivity(), myFriends, sentRequestIds, blockedIds, friendIds);
                ((FriendsAdapter) adapter).filter(searchQuery);
                playmatesList.setAdapter(adapter);

                // The empty view follows allPlaymates, whatever the friends array holds.
                if (allPlaymates.length() == 0) {
                    noPlaymatesView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(String error) {
                showToast("Something went wrong");
            }

            @Override
            public Observable<JSONObject> getObservable() {
                // defer postpones buildLists until subscription, so each loadFriends call rebuilds
                // the lists from the playmateRequests current at that moment.
                return Observable.defer(new Callable<ObservableSource<? extends JSONObject>>() {
                    @Override
                    public ObservableSource<? extends JSONObject> call() {
                        return Observable.just(buildLists());
                    }
                });
            }
        });
    }
    // Fills the id lists as a side effect; the returned object carries no data
    public JSONObject buildLists() {

        try {
            // Rereads both request arrays so a playmateRequests replaced by sendPlaymateRequest
            // takes effect. If a key is missing, the earlier array stays in use.
            requestsSent = playmateRequests.getJSONArray("requests_sent");
            receivedRequests = playmateRequests.getJSONArray("requests_received");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        sentRequestIds = new ArrayList();
        receivedRequestIds = new ArrayList();
        blockedIds = new ArrayList();
        friendIds = new ArrayList();

        // For the sent, received and playmate arrays, an empty array gives an empty list, and an
        // entry whose _id cannot be read is skipped on its own.
        int sentLength = requestsSent.length();

        if (sentLength != 0) {
            for (int i = 0; i < sentLength; i = i + 1) {
                try {
                    sentRequestIds.add(requestsSent.getJSONObject(i).get("_id").toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            sentRequestIds = new ArrayList();
        }

        int receivedLength = receivedRequests.length();
        if (receivedLength != 0) {
            for (int i = 0; i < receivedLength; i = i + 1) {
                try {
                    receivedRequestIds.add(receivedRequests.getJSONObject(i).get("_id").toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            receivedRequestIds = new ArrayList();
        }

        try {
            // One try wraps the whole blocked loop, so an unreadable entry ends it early with the
            // ids gathered so far kept. A missing blockedlist leaves the list empty.
            int blockedLength = userData.getJSONArray("blockedlist").length();
            if (blockedLength != 0) {
                for (int i = 0; i < blockedLength; i = i + 1 ) {
                    blockedIds.add(userData.getJSONArray("blockedlist").getJSONObject(i).get("block_id").toString());
                }
            } else {
                blockedIds = new ArrayList();
            }
        } catch (JSONException e){
            e.printStackTrace();
        }

        int allPlaymatesLength = allPlaymates.length();
        if (allPlaymatesLength != 0) {
            for (int i = 0; i < allPlaymatesLength; i = i + 1) {
                try {
                    // friendIds collects ids from allPlaymates, which the adapter treats as
                    // existing playmates.
                    friendIds.add(allPlaymates.getJSONObject(i).get("_id").toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            friendIds = new ArrayList();
        }
        JSONObject data = new JSONObject();
        return data;
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Hides the keyboard as the view is torn down, so it does not stay open over the next
        // screen.
        hideKeyboard();
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);
    }
    /**
     * filteredFriends and allFriends start as the same array. filter builds a new array for a
     * query and points back at allFriends for an empty one.
     */
    class FriendsAdapter extends RecyclerView.Adapter<FriendsAdapter.FriendViewHolder> {

        private Context context;
        private JSONArray allFriends;
        private JSONArray filteredFriends;
        List sentIds;
        List blockedIds;
        List friendIds;

        class FriendViewHolder extends RecyclerView.ViewHolder {

            CircleImageView profileImage = itemView.findViewById(R.id.profile_image);
            TextView nameText = itemView.findViewById(R.id.player_invite_name);
            Button requestButton = itemView.findViewById(R.id.request);
            TextView statusText = itemView.findViewById(R.id.sent);
            TextView taglineText = itemView.findViewById(R.id.tag_line);

            FriendViewHolder(View v) {
                super(v);
            }
        }

        /**
         * Shared across binds, and each bind overwrites it before use.
         */
        String location;

        FriendsAdapter(Context context, JSONArray playmates, List sentIds, List blockedlist, List friendIds) {
            this.filteredFriends = playmates;
            this.allFriends = playmates;
            this.context = context;
            this.sentIds = sentIds;
            this.blockedIds = blockedlist;
            this.friendIds = friendIds;
        }
        @Override
        public FriendViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.finandrequest, parent, false);
            return new FriendViewHolder(v);
        }

        @Override
        public void onBindViewHolder(final FriendViewHolder holder, final int position) {
            try {
                ProfileImageLoader.loadCircleImage(context, holder.profileImage, filteredFriends.getJSONObject(position).getString("profile_pic").toString(),
                        filteredFriends.getJSONObject(position).getString("gender").toString());
                holder.nameText.setText(filteredFriends.getJSONObject(position).get("name").toString());
                // Builds "City, Country" with each word capitalised by FormatUtil.
                location = FormatUtil.capitalizeWords(filteredFriends.getJSONObject(position).get("city").toString()) +  ", "
                        + FormatUtil.capitalizeWords(filteredFriends.getJSONObject(position).get("country").toString());
                holder.taglineText.setText(location);

                // Labels are checked in this order and the first match wins, so an id that is both
                // blocked and sent a request shows "Blocked". The request button appears only when
                // the id is in none of the sets and is not the user's own id.
                if (blockedIds.contains(filteredFriends.getJSONObject(position).get("_id").toString())) {
                    holder.requestButton.setVisibility(View.GONE);
                    holder.statusText.setVisibility(View.VISIBLE);
                    holder.statusText.setText("Blocked");
                } else if (sentIds.contains(filteredFriends.getJSONObject(position).get("_id").toString())) {
                    holder.requestButton.setVisibility(View.GONE);
                    holder.statusText.setVisibility(View.VISIBLE);
                    holder.statusText.setText("Request sent");
                }
                else if (receivedRequestIds.contains(filteredFriends.getJSONObject(position).get("_id").toString())) {
                    holder.requestButton.setVisibility(View.GONE);
                    holder.statusText.setVisibility(View.VISIBLE);
                    holder.statusText.setText("Request Received");
                }
                else if (friendIds.contains(filteredFriends.getJSONObject(position).get("_id").toString())) {
                    holder.requestButton.setVisibility(View.GONE);
                    holder.statusText.setVisibility(View.GONE);
                } else if (filteredFriends.getJSONObject(position).get("_id").toString().equals(((ProfileActivity) context).userId)) {
                    holder.requestButton.setVisibility(View.GONE);
                    holder.statusText.setVisibility(View.GONE);
                } else {
                    holder.requestButton.setVisibility(View.VISIBLE);
                    holder.statusText.setVisibility(View.GONE);
                }

                // The click listeners capture the bind position and read filteredFriends at click
                // time.
                holder.requestButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        JSONObject body = new JSONObject();
                        String userId = ((ProfileActivity) getActivity()).userId;
                        try {
                            // user_id is the signed-in user and friend_id the row's playmate, and
                            // relationship "request" asks the server to send a request.
                            body.put("user_id", userId);
                            body.put("friend_id", filteredFriends.getJSONObject(position).get("_id").toString());
                            body.put("relationship", "request");
                            sendPlaymateRequest(body);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
                holder.profileImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            ProfileImageLoader profileImageLoader = new ProfileImageLoader();
                            profileImageLoader.showProfileDialog(context, filteredFriends.getJSONObject(position).get("profile_pic").toString(),
                                    filteredFriends.getJSONObject(position).get("gender").toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // Stores the chosen id and the source screen for
                            // PlaymateProfileFragment to read after the replace.
                            getDataManager().setProfileId(filteredFriends.getJSONObject(position).get("_id").toString());
                            getDataManager().setProfileSource("FindFriend");
                            PlaymateProfileFragment fragment = new PlaymateProfileFragment();
                            getFragmentManager().beginTransaction()
                                    .replace(R.id.profile_container,fragment)
                                    .commit();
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
            return filteredFriends.length();
        }

        public void filter(String search) {
            // Names and the query have all whitespace removed before matching, so "ra j" matches
            // "Ra J".
            search = search.toLowerCase(Locale.getDefault()).replaceAll("\\s","");

            filteredFriends = new JSONArray();
            // A query made only of whitespace also becomes empty here and shows every row.
            if (search.length() == 0) {
                filteredFriends = allFriends;
            } else {
                for (int i = 0; i < allFriends.length(); i++) {
                    try {
                        JSONObject playmate = allFriends.getJSONObject(i);

                        if (playmate.get("name").toString().toLowerCase(Locale.getDefault())
                                .replaceAll("\\s","").contains(search)) {
                            filteredFriends.put(playmate);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            // Redraws the whole list, since any number of rows may appear or vanish.
            notifyDataSetChanged();
        }
    }
    public void sendPlaymateRequest(final JSONObject body) {
        if (isConnected()) {
            // The dialog is shown only when connected, and both callbacks close it.
            showProgressDialog();
            getConnectionTracker().post("update_relationship", body, new ApiClient.ApiCallback() {
                @Override
                public void onSuccess(JSONObject responseBody) {
                    try {
                        // Only request and cancel replies refresh the lists, and any other type
                        // just closes the dialog. Only a request shows the toast.
                        if (responseBody.get("type").toString().equals("request") || responseBody.get("type").toString().equals("cancel")) {
                            if (responseBody.get("type").toString().equals("request")) {
                                Toast.makeText(getActivity(), "Playmates request sent", Toast.LENGTH_LONG).show();
                            }
                            // Replacing playmateRequests before loadFriends lets buildLists read
                            // the new sent and received arrays.
                            playmateRequests = responseBody.getJSONObject("data").getJSONObject("playmate_requests");
                            loadFriends();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    hideProgressDialog();
                }

                @Override
                public void onError(String error) {
                    showRecheckInternetError();
                    hideProgressDialog();
                }
            });
        } else {
            showNoInternetError();
        }
    }
}
