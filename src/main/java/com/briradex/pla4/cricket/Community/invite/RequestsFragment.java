/*
 * Lists the join requests a community has received, read from the invite status that the data
 * manager holds. updateCounts reads the accepted, pending and ignored arrays under "requests",
 * shows their counts, then calls loadRequests, which merges the three arrays into one
 * status-tagged "data" list through the request manager and shows it in a RecyclerView. The accept
 * and ignore buttons on a pending row post a relationship update; on success refreshInvites
 * fetches and stores the new status and calls updateCounts again, closing the loop. A search
 * bottom sheet filters its own adapter over the same list, and loadRequests keeps that adapter
 * current.
 */
package com.briradex.pla4.cricket.Community.invite;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.SpecialUtil.BaseFragment;
import com.briradex.pla4.cricket.SpecialUtil.FormatUtil;
import com.briradex.pla4.cricket.SpecialUtil.RequestManager;
import com.briradex.pla4.cricket.Util.ProfileImageLoader;
import com.briradex.pla4.cricket.Views.BottomSheetDialog;
import com.briradex.pla4.cricket.Views.CircleImageView;
import com.briradex.pla4.cricket.data.model.UserSession;
import com.briradex.pla4.cricket.network.ApiClient;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import java.util.Locale;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestsFragment extends BaseFragment {
    RecyclerView requestsList;
    ProgressBar progressBar;
    LinearLayout emptyMessageView;
    RecyclerView.Adapter adapter;
    RequestsAdapter searchAdapter;
    TextView receivedCountView;
    TextView acceptedCountView;
    TextView rejectedCountView;
    /**
     * Starts as an empty array, so a search opened before the first load shows an empty list.
     */
    JSONArray inviteList = new JSONArray();
    /**
     * These three arrays are set by updateCounts and read by buildRequestList, so the list can
     * only be built after updateCounts has run.
     */
    JSONArray acceptedRequests;
    JSONArray pendingRequests;
    JSONArray ignoredRequests;
    /**
     * Replaced in onCreateView; its "_id" is sent with every relationship update and used to fetch
     * fresh invite status.
     */
    JSONObject community = new JSONObject();
    /**
     * Stays null if the session JSON can't be parsed.
     */
    JSONObject currentUser;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_requests_status, container, false);
        community = getDataManager().getCommunity();
        UserSession userSession = getDataManager().getProfile();
        try {
            currentUser = new JSONObject(userSession.getUserJson());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        progressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar);
        progressBar.setVisibility(View.GONE);

        emptyMessageView = (LinearLayout) rootView.findViewById(R.id.created_msg);

        requestsList = (RecyclerView) rootView.findViewById(R.id.requests);
        requestsList.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        requestsList.setLayoutManager(llm);

        receivedCountView = (TextView) rootView.findViewById(R.id.received);
        acceptedCountView = (TextView) rootView.findViewById(R.id.accepted);
        rejectedCountView = (TextView) rootView.findViewById(R.id.rejected);

        rootView.findViewById(R.id.search_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSearchDialog();
            }
        });

        // The spinner stays visible until a loadRequests callback hides it.
        progressBar.setVisibility(View.VISIBLE);

        updateCounts();

        return rootView;
    }

    private void showSearchDialog() {
        final BottomSheetDialog bmDialog = new BottomSheetDialog(getContext());
        LayoutInflater bmInflater = LayoutInflater.from(getActivity());
        View bmView = bmInflater.inflate(R.layout.search_layout, null);

        setElevation(bmView.findViewById(R.id.card_search));

        RecyclerView searchRecyclerView = (RecyclerView) bmView.findViewById(R.id.list);
        searchRecyclerView.setHasFixedSize(true);
        searchRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The dialog keeps its own adapter, and the text watcher below filters that list, not the
        // main one.
        final RequestsAdapter dialogAdapter = new RequestsAdapter(inviteList);
        // Kept in a field so loadRequests can give this adapter fresh data and reapply its query;
        // it refers to the most recently opened dialog.
        searchAdapter = dialogAdapter;
        searchRecyclerView.setAdapter(dialogAdapter);

        final EditText bmEditText = (EditText) bmView.findViewById(R.id.search);
        bmEditText.setHint("Type name here");
        final FrameLayout clearButton = (FrameLayout) bmView.findViewById(R.id.search_clear);
        clearButton.setVisibility(View.GONE);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bmEditText.setText("");
                clearButton.setVisibility(View.GONE);
            }
        });
        bmView.findViewById(R.id.search_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bmDialog.cancel();
            }
        });
        bmEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The clear button is visible only while the search box holds text.
                if(charSequence.length()==0){
                    clearButton.setVisibility(View.GONE);
                } else {
                    clearButton.setVisibility(View.VISIBLE);
                }
                dialogAdapter.filter(charSequence.toString());
            }
            @Override
            public void afterTextChanged(Editable editable) { }
        });

        bmDialog.setBackgroundColor(Color.WHITE);
        // Not cancelable, so the sheet closes only through the back button's cancel call.
        bmDialog.setCancelable(false);
        bmDialog.contentView(bmView).show();

    }

    /**
     * With 2 pending, 1 ignored and 4 accepted requests, the headers read Received [7], Accepted
     * [4] and Rejected [1]. If any of the three keys is missing, the JSONException skips
     * loadRequests, so the list isn't loaded.
     */
    public void updateCounts() {
        try {
            JSONObject dataObject = getDataManager().getInviteStatus();

            acceptedRequests = dataObject.getJSONObject("requests").getJSONArray("requestsaccepted");
            pendingRequests = dataObject.getJSONObject("requests").getJSONArray("requestspending");
            ignoredRequests = dataObject.getJSONObject("requests").getJSONArray("requestsignored");

            // Each count sits in a font tag, and FormatUtil.fromHtml turns the string into styled
            // text for the TextView.
            String receivedHtml = "<html>Received [<font color=\"#f07822\">" + String.valueOf((pendingRequests.length() + ignoredRequests.length() + acceptedRequests.length())) + "</font>]</html>";
            String acceptedHtml = "<html>Accepted [<font color=\"#3bae8a\">" + String.valueOf(acceptedRequests.length()) + "</font>]</html>";
            String rejectedHtml = "<html>Rejected [<font color=\"#E72A02\">" + String.valueOf(ignoredRequests.length()) + "</font>]</html>";

            receivedCountView.setText(FormatUtil.fromHtml(receivedHtml));
            acceptedCountView.setText(FormatUtil.fromHtml(acceptedHtml));
            rejectedCountView.setText(FormatUtil.fromHtml(rejectedHtml));

            loadRequests();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void loadRequests() {
        getRequestManager().subscribeJson(new RequestManager.JsonCallback() {
            @Override
            public Observable<JSONObject> getObservable() {
                // The combined list is built only when the source is subscribed
                return Observable.defer(new Callable<ObservableSource<? extends JSONObject>>() {
                    @Override
                    public ObservableSource<? extends JSONObject> call() {
                        // The merge runs at subscription time, so it uses the arrays from the most
                        // recent updateCounts.
                        return Observable.just(buildRequestList());
                    }
                });
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {
                    // Each load replaces inviteList with a new array; the main list also gets a
                    // new adapter below rather than an updated one.
                    inviteList = jsonObject.getJSONArray("data");
                    if (searchAdapter != null) {
                        searchAdapter.allRequests = inviteList;
                        // Reapplying the saved query keeps an open search filtered; for example,
                        // after an accept the dialog still shows only the names matching "smi".
                        searchAdapter.filter(searchAdapter.query);
                    }

                    // An empty list shows the message and hides the RecyclerView; either way the
                    // spinner is hidden afterwards.
                    if(jsonObject.getJSONArray("data").length() == 0) {
                        emptyMessageView.setVisibility(View.VISIBLE);
                        requestsList.setVisibility(View.GONE);
                    } else {
                        requestsList.setVisibility(View.VISIBLE);
                        emptyMessageView.setVisibility(View.GONE);
                        adapter = new RequestsAdapter(inviteList);
                        requestsList.setAdapter(adapter);
                    }

                    progressBar.setVisibility(View.GONE);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String s) {
                progressBar.setVisibility(View.GONE);
            }
        });
    }
    /**
     * Builds the list with pending requests first, then accepted, then ignored. For example, 2
     * pending and 1 accepted give Pending at positions 0 and 1 and Accepted at 2. The "status" key
     * is written into the request objects themselves, not into copies. A JSONException midway
     * keeps the entries added so far and skips the rest.
     */
    private JSONObject buildRequestList() {
        JSONArray requests = new JSONArray();
        JSONObject requestList = new JSONObject();

        try {
            int requestsAccept = acceptedRequests.length();
            int requestsPending = pendingRequests.length();
            int requestsIgnore = ignoredRequests.length();

            for (int i = 0; i < requestsPending; i++) {
                pendingRequests.getJSONObject(i).put("status", "Pending");
                requests.put(pendingRequests.getJSONObject(i));
            }

            for (int i = 0; i < requestsAccept; i++) {
                acceptedRequests.getJSONObject(i).put("status", "Accepted");
                requests.put(acceptedRequests.getJSONObject(i));
            }

            for (int i = 0; i < requestsIgnore; i++) {
                ignoredRequests.getJSONObject(i).put("status", "Ignored");
                requests.put(ignoredRequests.getJSONObject(i));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            // The "data" key is the one onSuccess in loadRequests reads.
            requestList.put("data", requests);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return requestList;
    }
    /**
     * When online, shows the spinner and posts the update. On success refreshInvites runs, and the
     * spinner stays up until that reload finishes; on error it is hidden and the user is asked to
     * recheck the connection. When offline, nothing is sent.
     */
    public void updateRelationship(JSONObject relationshipParams) {
        if (isConnected()) {
            progressBar.setVisibility(View.VISIBLE);

            getConnectionTracker().post("update_community_relationship_organizer", relationshipParams, new ApiClient.ApiCallback() {

                @Override
                public void onSuccess(JSONObject responseObject) {
                    refreshInvites();
                }

                @Override
                public void onError(String errorMessage) {
                    showRecheckInternetError();
                    hideProgressDialog();
                    progressBar.setVisibility(View.GONE);
                }
            });
        } else {
            showNoInternetError();
        }
    }
    public void refreshInvites() {
        if (isConnected()) {
            try {
                // Fetches the invite status by community id, stores its "data" object, then has
                // updateCounts reread it. If storing fails, updateCounts still runs on the
                // previously stored status.
                getConnectionTracker().get("community_invite/", community.get("_id").toString(), new ApiClient.ApiCallback() {

                    @Override
                    public void onSuccess(JSONObject response) {
                        try {
                            getDataManager().setInviteStatus(response.getJSONObject("data"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        updateCounts();
                    }

                    @Override
                    public void onError(String errorMessage) {
                        showRecheckInternetError();
                        hideProgressDialog();
                        progressBar.setVisibility(View.GONE);
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            showNoInternetError();
        }
    }

    /**
     * allRequests is the full list and filteredList is what gets shown. Both start as the same
     * array, and filter replaces only filteredList.
     */
    class RequestsAdapter extends RecyclerView.Adapter {

        private JSONArray filteredList;
        JSONArray allRequests;
        /**
         * Overwritten on every bind, so it only ever holds the last row's text.
         */
        String tagLine;
        /**
         * Holds the normalized last query, which loadRequests passes back to filter after a
         * reload.
         */
        String query = "";

        RequestsAdapter(JSONArray data) {
            filteredList = data;
            allRequests = filteredList;
        }

        class RequestViewHolder extends RecyclerView.ViewHolder {
            CircleImageView profileImage;
            TextView nameText;
            TextView tagLineText;
            TextView statusText;
            LinearLayout pendingLayout;
            RelativeLayout acceptButton;
            RelativeLayout cancelButton;

            RequestViewHolder(View itemView) {
                super(itemView);
                profileImage = (CircleImageView) itemView.findViewById(R.id.profile_image);
                nameText = (TextView) itemView.findViewById(R.id.player_invite_name);
                tagLineText = (TextView) itemView.findViewById(R.id.tag_line);
                statusText = (TextView) itemView.findViewById(R.id.status);
                pendingLayout = (LinearLayout) itemView.findViewById(R.id.makeitgone);
                acceptButton = (RelativeLayout) itemView.findViewById(R.id.accept);
                cancelButton = (RelativeLayout) itemView.findViewById(R.id.cancel);
            }
        }

        @Override
        public int getItemCount() {
            return filteredList.length();
        }

        /**
         * The query and names are lowercased with all whitespace removed, so "ohnsm" matches
         * "John Smith".
         */
        public void filter(String charText) {
            charText = charText.toLowerCase(Locale.getDefault()).replaceAll("\\s","");
            query = charText;
            filteredList = new JSONArray();
            if (charText.length() == 0) {
                // An empty query shows the full list itself rather than a copy.
                filteredList = allRequests;
            } else {
                for (int i = 0; i < allRequests.length(); i++) {
                    try {
                        JSONObject dataObject = allRequests.getJSONObject(i);
                        // An entry without a "name" throws; the exception is caught and that entry
                        // is left out of the results.
                        if (dataObject.get("name").toString().toLowerCase(Locale.getDefault()).replaceAll("\\s","").contains(charText)) {
                            filteredList.put(dataObject);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            return inflateRow(viewGroup, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            bindRow((RequestViewHolder) viewHolder, position);
        }

        public RequestViewHolder inflateRow(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.requests_status, parent, false);
            return new RequestViewHolder(view);
        }

        public void bindRow(final RequestViewHolder holder, int position) {
            try {
                // The image loader gets both the picture and the gender for the row.
                ProfileImageLoader.loadCircleImage(getActivity(), holder.profileImage, filteredList.getJSONObject(position).getString("profile_pic"), filteredList.getJSONObject(position).getString("gender"));

                // Produces "City, Country", with each part's words capitalized by FormatUtil.
                tagLine = FormatUtil.capitalizeWords(filteredList.getJSONObject(position).get("city").toString()) + ", "
                        + FormatUtil.capitalizeWords(filteredList.getJSONObject(position).get("country").toString());

                holder.tagLineText.setText(tagLine);
                holder.nameText.setText(filteredList.getJSONObject(position).get("name").toString());
                String status = filteredList.getJSONObject(position).get("status").toString();

                // Accepted and Ignored rows show a colored label and hide the pending layout that
                // holds the buttons; Pending rows hide the label and show the buttons.
                switch (status) {
                    case "Accepted":
                        holder.statusText.setVisibility(View.VISIBLE);
                        holder.statusText.setText("Accepted");
                        holder.statusText.setTextColor(Color.parseColor("#66BB6A"));
                        holder.pendingLayout.setVisibility(View.GONE);
                        break;
                    case "Ignored":
                        holder.statusText.setVisibility(View.VISIBLE);
                        holder.statusText.setText("Ignored");
                        holder.statusText.setTextColor(Color.parseColor("#ef5350"));
                        holder.pendingLayout.setVisibility(View.GONE);
                        break;
                    case "Pending":
                        holder.statusText.setVisibility(View.GONE);
                        holder.pendingLayout.setVisibility(View.VISIBLE);
                        break;
                }

                holder.acceptButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            JSONObject relationshipParams = new JSONObject();
                            // The position is read when the button is clicked and the id comes
                            // from filteredList, so in the search dialog the id is that of the
                            // filtered row that was tapped.
                            relationshipParams.put("player_id", filteredList.getJSONObject(holder.getLayoutPosition()).getString("_id"));
                            relationshipParams.put("user_id", currentUser.get("_id").toString());
                            relationshipParams.put("community_id", community.get("_id").toString());
                            // Accept sends the relationship "JOINEE"; the cancel button below
                            // sends "IGNORED" through the same updateRelationship call.
                            relationshipParams.put("relationship", "JOINEE");
                            // The click time in epoch milliseconds goes with the request.
                            relationshipParams.put("milliseconds", System.currentTimeMillis());
                            updateRelationship(relationshipParams);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

                holder.cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            JSONObject relationshipParams = new JSONObject();
                            // The same parameters as accept, differing only in the relationship
                            // value.
                            relationshipParams.put("player_id", filteredList.getJSONObject(holder.getLayoutPosition()).getString("_id"));
                            relationshipParams.put("user_id", currentUser.get("_id").toString());
                            relationshipParams.put("community_id", community.get("_id").toString());
                            relationshipParams.put("relationship", "IGNORED");
                            relationshipParams.put("milliseconds", System.currentTimeMillis());
                            updateRelationship(relationshipParams);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }
}
