/*
 * Shows the join requests received for the current event, with counts per state and accept or
 * ignore actions on each pending row. updateCounts reads the pending, accepted and ignored arrays
 * from the data manager's invite data and writes the three colored count labels. It then calls
 * loadRequests, which merges those arrays through buildCombinedData into one list tagged with a
 * status and shows it with a RequestsAdapter. Accepting or ignoring a row posts the new
 * relationship through updateRelationship, and on success the EventManagement activity reloads the
 * invite. A bottom-sheet search dialog builds its own RequestsAdapter over the merged array and
 * filters it by name as the user types.
 */
package com.briradex.pla4.cricket.ManageEvent.invite;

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

import com.briradex.pla4.cricket.ManageEvent.EventManagement;
import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.SpecialUtil.BaseFragment;
import com.briradex.pla4.cricket.SpecialUtil.FormatUtil;
import com.briradex.pla4.cricket.SpecialUtil.RequestManager;
import com.briradex.pla4.cricket.Util.ProfileImageLoader;
import com.briradex.pla4.cricket.Views.CircleImageView;
import com.briradex.pla4.cricket.Views.BottomSheetDialog;
import com.briradex.pla4.cricket.network.ApiClient;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import java.util.Locale;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Must be a child of InviteTabsFragment inside an EventManagement activity, because onCreateView
 * and updateRelationship cast to those types without checks.
 */
public class RequestsStatusFragment extends BaseFragment {

    RecyclerView requestsList;
    LinearLayout createdMsg;
    /**
     * Starts as an empty array, so the search dialog has a list to show even before loadRequests
     * succeeds. Each successful load replaces it with the merged array.
     */
    JSONArray requestsData = new JSONArray();
    String eventId;
    JSONObject user;
    TextView receivedText, acceptedText, rejectedText;
    /**
     * Filled by updateCounts and read later by buildCombinedData when the deferred observable is
     * subscribed. Their objects gain a status key during that merge.
     */
    JSONArray acceptedRequests, pendingRequests, ignoredRequests;
    /**
     * Holds whichever RequestsAdapter was created last, either by loadRequests for the main list
     * or by showSearchDialog for the sheet. The search watcher filters whatever this field holds
     * at typing time.
     */
    RecyclerView.Adapter adapter;
    ProgressBar progressBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        View rootView = inflater.inflate(R.layout.fragment_requests_status, container, false);
        user = getDataManager().getUserProfile();
        eventId = getDataManager().getEventId();
        progressBar = rootView.findViewById(R.id.progress_bar);
        progressBar.setVisibility(View.GONE);

        createdMsg = rootView.findViewById(R.id.created_msg);
        requestsList = rootView.findViewById(R.id.requests);
        requestsList.setHasFixedSize(true);
        LinearLayoutManager lman = new LinearLayoutManager(getActivity());
        requestsList.setLayoutManager(lman);

        receivedText = rootView.findViewById(R.id.received);
        acceptedText = rootView.findViewById(R.id.accepted);
        rejectedText = rootView.findViewById(R.id.rejected);

        rootView.findViewById(R.id.search_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSearchDialog();
            }
        });

        // The result of getParentFragment() must be an InviteTabsFragment, or this cast throws ClassCastException.
        InviteTabsFragment inviteTabsFragment = (InviteTabsFragment) getParentFragment();
        // Registers the tag the framework gave this fragment with the parent InviteTabsFragment.
        inviteTabsFragment.setRequestsTag(getTag());

        // Runs only after every view is bound, because updateCounts writes the labels and
        // loadRequests touches the progress bar, the message view and the list.
        updateCounts();

        return rootView;
    }

    private void showSearchDialog() {

        final BottomSheetDialog sheetDialog = new BottomSheetDialog(getContext());

        View sheetView = LayoutInflater.from(getActivity()).inflate(R.layout.search_layout, null);

        setElevation(sheetView.findViewById(R.id.card_search));

        RecyclerView list = sheetView.findViewById(R.id.list);
        list.setHasFixedSize(true);
        LinearLayoutManager lman = new LinearLayoutManager(getActivity());
        list.setLayoutManager(lman);
        // The sheet gets its own adapter over the current requestsData, so filtering there leaves
        // the main list's rows unchanged. This also overwrites the shared adapter field.
        adapter = new RequestsAdapter(requestsData);
        list.setAdapter(adapter);

        final EditText search = sheetView.findViewById(R.id.search);
        search.setHint("Type name here");
        final FrameLayout clearButton = sheetView.findViewById(R.id.search_clear);
        clearButton.setVisibility(View.GONE);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                search.setText("");
                clearButton.setVisibility(View.GONE);
            }
        });

        sheetView.findViewById(R.id.search_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sheetDialog.cancel();
            }
        });

        // Each keystroke toggles the clear button and refilters. Pressing the clear button sets
        // empty text, which fires this watcher again and restores the full list.
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                String text = s.toString();
                if (text.length() != 0) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.GONE);
                }

                ((RequestsAdapter) adapter).filter(text);

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // The sheet is full height and made non-cancelable. The search_back handler calls cancel()
        // directly to close it.
        sheetDialog.heightParam(ViewGroup.LayoutParams.MATCH_PARENT);
        sheetDialog.setCancelable(false);
        sheetDialog.contentView(sheetView).show();
    }

    /**
     * Public so it can run again after the invite data changes. Each call rereads the three
     * arrays, rewrites the labels and reloads the list. If the requests key or any of its arrays
     * is missing, the JSONException is only printed: the labels keep their old text and no load
     * starts.
     */
    public void updateCounts() {

        JSONObject ev = null;
        try {
            ev = getDataManager().getInviteData();

            acceptedRequests = ev.getJSONObject("requests").getJSONArray("requestsaccepted");
            pendingRequests = ev.getJSONObject("requests").getJSONArray("requestspending");
            ignoredRequests = ev.getJSONObject("requests").getJSONArray("requestsignored");

            // Received counts every request whatever its state, so it is the sum of all three
            // arrays. For example, 2 pending, 1 accepted and 3 ignored give Received [6], Accepted
            // [1] and Rejected [3].
            String Received = "<html>Received [<font color=\"#f07822\">" + String.valueOf(pendingRequests.length() + ignoredRequests.length() + acceptedRequests.length()) + "</font>]</html>";

            String Accepted = "<html>Accepted [<font color=\"#3bae8a\">" + String.valueOf(acceptedRequests.length()) + "</font>]</html>";

            String Rejected = "<html>Rejected [<font color=\"#E72A02\">" + String.valueOf(ignoredRequests.length()) + "</font>]</html>";

            receivedText.setText(FormatUtil.fromHtml(Received));
            acceptedText.setText(FormatUtil.fromHtml(Accepted));
            rejectedText.setText(FormatUtil.fromHtml(Rejected));

            loadRequests();

        } catch (JSONException e1) {
            e1.printStackTrace();
        }


    }

    /**
     * Shows the spinner and hands the request manager a deferred observable whose single value is
     * the merged array. onSuccess and onError then set what is visible.
     */
    private void loadRequests() {
        progressBar.setVisibility(View.VISIBLE);
        getRequestManager().subscribeJson(new RequestManager.JsonCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                try {
                    requestsData = data.getJSONArray("data");
                    // An empty result shows created_msg instead of the list. Any earlier adapter
                    // stays attached to the hidden list.
                    if (data.getJSONArray("data").length() == 0) {
                        createdMsg.setVisibility(View.VISIBLE);
                        requestsList.setVisibility(View.GONE);
                    } else {

                        requestsList.setVisibility(View.VISIBLE);
                        createdMsg.setVisibility(View.GONE);

                        // Every non-empty load builds a fresh adapter instead of updating the old
                        // one. Any filter applied in the main list is therefore dropped.
                        adapter = new RequestsAdapter(requestsData);
                        requestsList.setAdapter(adapter);
                    }
                    progressBar.setVisibility(View.GONE);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String message) {
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public Observable<JSONObject> getObservable() {
                // defer delays buildCombinedData until subscription time, so the merge reads the
                // request arrays as they are then, not when getObservable is called.
                return Observable.defer(new Callable() {

                    @Override
                    public Object call() {
                        return load();
                    }

                    public ObservableSource<? extends JSONObject> load() {
                        return Observable.just(buildCombinedData());
                    }
                });
            }
        });
    }

    /**
     * Merges the arrays in the order pending, accepted, ignored, and puts on each object the
     * status string that onBindViewHolder switches on. For example, two pending and one accepted
     * give data = [Pending, Pending, Accepted]. The status goes onto the invite data's own
     * objects, which the combined array then references. A JSONException stops the merge with only
     * the entries added so far, and an object with a data key is still returned.
     */
    private JSONObject buildCombinedData() {

        JSONArray combinedJson = new JSONArray();

        try {

            int lengthAcceptedRequests = acceptedRequests.length();
            int lengthPendingRequests = pendingRequests.length();
            int lengthIgnoredRequests = ignoredRequests.length();

            for (int i = 0; i < lengthPendingRequests; i++) {
                pendingRequests.getJSONObject(i).put("status", "Pending");
                combinedJson.put(pendingRequests.getJSONObject(i));

            }

            for (int i = 0; i < lengthAcceptedRequests; i++) {
                acceptedRequests.getJSONObject(i).put("status", "Accepted");
                combinedJson.put(acceptedRequests.getJSONObject(i));

            }

            for (int i = 0; i < lengthIgnoredRequests; i++) {
                ignoredRequests.getJSONObject(i).put("status", "Ignored");
                combinedJson.put(ignoredRequests.getJSONObject(i));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("data", combinedJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObj;
    }

    /**
     * Sends one decision built from dataObj, but only while connected; offline it just shows an
     * error and sends nothing. On success the EventManagement activity reloads the invite for the
     * stored event id. On failure a recheck-internet error is shown and the progress dialog is
     * hidden.
     */
    public void updateRelationship(JSONObject dataObj) {

        if (isConnected()) {

            showProgressDialog();
            ApiClient apiClient = getConnectionTracker();
            apiClient.post("update_event_relationship_organizer", dataObj, new ApiClient.ApiCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    hideProgressDialog();
                    ((EventManagement) getActivity()).loadInvite(getDataManager().getEventId());
                }

                @Override
                public void onError(String errorMsg) {
                    showRecheckInternetError();
                    hideProgressDialog();
                }
            });
        } else {//offline
            showNoInternetError();
        }
    }

    /**
     * Binds merged request rows. allRequests keeps the full array, and displayedRequests holds the
     * shown subset, which filter replaces.
     */
    class RequestsAdapter extends RecyclerView.Adapter<RequestsAdapter.RequestViewHolder> {

        private JSONArray displayedRequests;
        JSONArray allRequests;
        /**
         * Shared by all rows. It is overwritten on every bind and read right after it is set.
         */
        String location;

        RequestsAdapter(JSONArray requestsData) {

            displayedRequests = requestsData;
            // Both fields start as the same array instance, so the unfiltered view shares its
            // objects with requestsData.
            this.allRequests = displayedRequests;
        }

        @Override
        public RequestViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            return new RequestViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.requests_status, parent, false));
        }

        @Override
        public void onBindViewHolder(final RequestViewHolder holder, final int position) {

            try {

                ProfileImageLoader.loadCircleImage(getActivity(), holder.profileImage, displayedRequests.getJSONObject(position).getString("profile_pic"), displayedRequests.getJSONObject(position).getString("gender"));
                // Builds "City, Country" with each part capitalized. A missing city or country key
                // throws JSONException, which skips the rest of this row's binding, including its
                // click handlers.
                location = FormatUtil.capitalizeWords(displayedRequests.getJSONObject(position).get("city").toString()) + ", " + FormatUtil.capitalizeWords(displayedRequests.getJSONObject(position).get("country").toString());
                holder.tagLineText.setText(location);
                holder.nameText.setText(displayedRequests.getJSONObject(position).get("name").toString());


                // Each case sets both statusText and pendingActions because holders are recycled.
                // A status other than these three leaves whatever an earlier row set.
                switch (displayedRequests.getJSONObject(position).get("status").toString()) {
                    case "Pending":
                        holder.statusText.setVisibility(View.GONE);
                        holder.pendingActions.setVisibility(View.VISIBLE);
                        break;

                    case "Accepted":
                        holder.statusText.setText("Accepted");
                        holder.statusText.setVisibility(View.VISIBLE);
                        holder.statusText.setTextColor(Color.parseColor("#66BB6A"));
                        holder.pendingActions.setVisibility(View.GONE);
                        break;

                    case "Ignored":
                        holder.statusText.setText("Ignored");
                        holder.statusText.setVisibility(View.VISIBLE);
                        holder.statusText.setTextColor(Color.parseColor("#ef5350"));
                        holder.pendingActions.setVisibility(View.GONE);
                        break;
                }

                // The row index is read with getLayoutPosition when the button is clicked, not
                // captured from position. It therefore points into displayedRequests as filtered
                // at the moment of the click.
                holder.acceptButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {

                            JSONObject dataObj = new JSONObject();

                            // player_id is the requester's _id, and user_id is the _id of the
                            // profile read in onCreateView.
                            dataObj.put("player_id", displayedRequests.getJSONObject(holder.getLayoutPosition()).getString("_id"));
                            dataObj.put("user_id", user.get("_id").toString());
                            dataObj.put("event_id", eventId);

                            // JOINEE accepts the request. The cancel button below sends IGNORED
                            // and otherwise builds the same fields.
                            dataObj.put("relationship", "JOINEE");
                            dataObj.put("milliseconds", System.currentTimeMillis());


                            updateRelationship(dataObj);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });

                holder.cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {

                            JSONObject dataObj = new JSONObject();

                            dataObj.put("player_id", displayedRequests.getJSONObject(holder.getLayoutPosition()).getString("_id"));
                            dataObj.put("user_id", user.get("_id").toString());
                            dataObj.put("event_id", eventId);

                            dataObj.put("relationship", "IGNORED");
                            dataObj.put("milliseconds", System.currentTimeMillis());

                            updateRelationship(dataObj);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * An empty query shows allRequests again. Otherwise a row matches when its lower-cased
         * name, with all whitespace removed, contains the lower-cased query, also with all
         * whitespace removed; "john sm" matches
         * "John Smith". Matched rows are the same JSONObject instances, not copies.
         */
        public void filter(String text) {
            // The query is normalized the same way as the names below, so spacing differences on
            // either side don't block a match.
            String charText = text.toLowerCase(Locale.getDefault()).replaceAll("\\s", "");
            displayedRequests = new JSONArray();
            if (charText.length() == 0) {
                displayedRequests = allRequests;
            } else {
                for (int i = 0; i < allRequests.length(); i++) {
                    try {
                        JSONObject task = allRequests.getJSONObject(i);
                        String t = task.get("name").toString().toLowerCase(Locale.getDefault());
                        t = t.replaceAll("\\s", "");
                        if (t.contains(charText)) {
                            displayedRequests.put(task);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
            // Rebinds every row, so click handlers and positions follow the new displayedRequests.
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return displayedRequests.length();
        }

        class RequestViewHolder extends RecyclerView.ViewHolder {

            CircleImageView profileImage;
            TextView nameText, statusText, tagLineText;
            LinearLayout pendingActions;
            RelativeLayout acceptButton, cancelButton;

            RequestViewHolder(View v) {
                super(v);

                profileImage = v.findViewById(R.id.profile_image);
                nameText = v.findViewById(R.id.player_invite_name);
                tagLineText = v.findViewById(R.id.tag_line);
                statusText = v.findViewById(R.id.status);
                // makeitgone holds the accept and cancel controls and is shown only for rows whose
                // status is Pending.
                pendingActions = v.findViewById(R.id.makeitgone);
                acceptButton = v.findViewById(R.id.accept);
                cancelButton = v.findViewById(R.id.cancel);
            }
        }

    }
}
