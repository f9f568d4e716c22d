/*
 * Shows a searchable list of communities of one kind (created, joined, invited or public) and
 * opens the one the user taps. onCreateView wires the search bar and buttons, takes the kind from
 * the fragment arguments or the data manager, and calls requestCommunities, which posts to
 * get_communities. The reply's communities array goes to loadCommunities, which sorts it newest
 * first through sortByCreatedOn and installs a CommunityAdapter. Typing in the search box narrows
 * that adapter by name, and tapping a row stores the community and calls openCommunity, which
 * fetches its members, records whether the current user is an additional admin and swaps in the
 * next screen. Every screen change shown here replaces the content of community_container.
 */
package com.briradex.pla4.cricket.Community;

import android.app.Activity;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.Community.landing.CommunityProfileFragment;
import com.briradex.pla4.cricket.Community.landing.CommunityTabsFragment;
import com.briradex.pla4.cricket.SpecialUtil.BaseFragment;
import com.briradex.pla4.cricket.SpecialUtil.RequestManager;
import com.briradex.pla4.cricket.Util.ProfileImageLoader;
import com.briradex.pla4.cricket.data.model.UserSession;
import com.briradex.pla4.cricket.network.ApiClient;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import java.util.Locale;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import scionoftech.json.JsonDocument;
import scionoftech.json.JsonList;
import scionoftech.json.JsonParser;

@SuppressWarnings("ALL")
public class CommunityListFragment extends BaseFragment {
    /**
     * Holds the empty-list message; it is made visible when the reply has no communities or its
     * communities array can't be read.
     */
    LinearLayout messageLayout;
    TextView messageText, titleText;
    /**
     * Stays null until the first reply is loaded, so the search watcher checks it and typing
     * before then filters nothing.
     */
    private RecyclerView.Adapter adapter = null;
    RecyclerView communityList;
    /**
     * The community kind; it picks the title, the empty message and whether the add button shows,
     * and is also sent as "type" in the request.
     */
    String type;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_community_list, container, false);

        setElevation(view.findViewById(R.id.topbar));

        getDataManager().setBackScreen("Communitylist");

        messageLayout = (LinearLayout)view.findViewById(R.id.msg);
        messageText = (TextView) view.findViewById(R.id.message);
        titleText = (TextView) view.findViewById(R.id.title);

        communityList = (RecyclerView) view.findViewById(R.id.communities);

        // The adapter's changes don't alter the RecyclerView's own size, so it can skip a full
        // relayout when the filtered list changes.
        communityList.setHasFixedSize(true);

        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        communityList.setLayoutManager(llm);

        final EditText searchEdit = (EditText)view.findViewById(R.id.search);
        final FrameLayout clearLayout = (FrameLayout)view.findViewById(R.id.search_clear);
        final RelativeLayout searchIconLayout = (RelativeLayout)view.findViewById(R.id.toolbar);
        final LinearLayout searchLayout = (LinearLayout)view.findViewById(R.id.card_search);
        // The search card and the toolbar swap visibility: the search icon shows the card and
        // hides the toolbar, and the back arrow does the reverse, so only one is visible at a
        // time.
        searchLayout.setVisibility(View.GONE);
        FrameLayout backFrameLayout = (FrameLayout)view.findViewById(R.id.search_back);
        backFrameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchLayout.setVisibility(View.GONE);
                searchIconLayout.setVisibility(View.VISIBLE);
                hideKeyboard();
            }
        });

        // Starts hidden; onTextChanged shows it only while the search box holds text.
        clearLayout.setVisibility(View.GONE);
        clearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchEdit.setText("");
                clearLayout.setVisibility(View.GONE);
            }
        });
        FrameLayout searchFrameLayout = (FrameLayout)view.findViewById(R.id.search_icon);
        searchFrameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchLayout.setVisibility(View.VISIBLE);
                searchIconLayout.setVisibility(View.GONE);
            }
        });
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(s.length()!=0){
                    clearLayout.setVisibility(View.VISIBLE);
                }else{
                    clearLayout.setVisibility(View.GONE);
                }

                // Filtering runs on every keystroke, including when the text is cleared, which
                // restores the full list.
                if(adapter != null)
                    ((CommunityAdapter)adapter).filter(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        FloatingActionButton fab = (FloatingActionButton)view.findViewById(R.id.add);
        // Hidden by default; the switch below makes it visible only for the "created" kind.
        fab.setVisibility(View.GONE);

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Seeds the data manager with a blank community so the create screen starts from
                // empty fields.
                getDataManager().setCommunity(buildNewCommunityJson());


                getFragmentManager().
                        beginTransaction().
                        replace(R.id.community_container, new CreateCommunityFragment()).
                        commit();
            }
        });

        // A "type" argument is saved in the data manager; with no arguments the last saved type is
        // reused, so coming back to this screen shows the same kind.
        if (getArguments() != null) {
            getDataManager().setCommunityType(getArguments().getString("type"));
        }
        type = getDataManager().getCommunityType();

        // Any value other than the four cases keeps the layout's default title and message and
        // leaves the add button hidden.
        switch (type) {
            case "created":
                fab.setVisibility(View.VISIBLE);
                titleText.setText("Created Communities");
                messageText.setText("you do not have any Created Communities");
                break;
            case "joined":
                titleText.setText("Joined Communities");
                messageText.setText("you do not have any Joined Communities");
                break;
            case "invited":
                titleText.setText("Invited Communities");
                messageText.setText("you do not have any Invited Communities");
                break;
            case "public":
                titleText.setText("Public Communities");
                messageText.setText("you do not have any Public Communities");
                break;
            default:
                break;
        }

        FrameLayout backLayout = (FrameLayout)view.findViewById(R.id.back);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goBack();
            }
        });

        JSONObject requestJson = new JSONObject();
        try {
            UserSession obj = getDataManager().getProfile();
            JSONObject userJson = new JSONObject(obj.getUserJson());
            requestJson.put("user_id", getDataManager().getCurrentUserId());
            requestJson.put("type", type);
            // If the stored user has no "city", the catch below leaves "city" unset.
            // The request then goes out with only "user_id" and "type".
            requestJson.put("city", userJson.get("city").toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Starts the load; the progress dialog shown there is closed by the reply handlers.
        requestCommunities(requestJson);

        return view;
    }

    /**
     * Builds the template for a new community: type "private", registered_as "association", rating
     * "0", empty arrays for locations, additional admins and sponsors, base site addresses as
     * social links, and empty strings elsewhere. A JSONException stops filling, and the object is
     * returned with whatever keys were set before it.
     */
    private JSONObject buildNewCommunityJson() {
        JSONObject temp = new JSONObject();
        JSONObject sm;
        try {
            temp.put("name","");
            temp.put("description", "");
            temp.put("pic","");
            temp.put("rating","0");
            temp.put("type","private");
            temp.put("registered_as","association");
            temp.put("locations", new JSONArray());
            temp.put("email","");
            temp.put("phone_number","");
            temp.put("created_on","");
            temp.put("admin_id","");
            temp.put("admin_pic","");
            temp.put("admin_gender","");
            temp.put("admin_name","");
            temp.put("additional_admins", new JSONArray());
            temp.put("invite_link","");
            temp.put("link", "");
            sm = new JSONObject();
            sm.put("facebook","https://www.facebook.com/");
            sm.put("twitter","https://twitter.com/");
            sm.put("youtube","https://www.youtube.com/user/");
            sm.put("instagram","https://www.instagram.com/");
            temp.put("social_media",sm);
            temp.put("sponsors", new JSONArray());
            temp.put("events_played","");
            temp.put("events_won","");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return temp;
    }

    /**
     * Returns to the community landing screen by replacing this fragment.
     */
    public void goBack(){
        getFragmentManager().
                beginTransaction().
                replace(R.id.community_container, new CommunityLandingFragment()).
                commit();
    }

    /**
     * Sorting happens inside a deferred observable, so sortByCreatedOn runs when RequestManager
     * subscribes rather than when this method is called; its {"data": [...]} result is what
     * onSuccess unwraps.
     */
    public void loadCommunities(final JSONArray array) {

        getRequestManager().subscribeJson(new RequestManager.JsonCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {
                    JSONArray data = jsonObject.getJSONArray("data");
                    // A non-empty list hides the message and shows the rows; an empty one shows
                    // the message, hides the list and still installs an empty adapter so later
                    // search calls have an adapter to filter.
                    if(data.length()!=0){
                        messageLayout.setVisibility(View.GONE);
                        adapter = new CommunityAdapter(data);
                        communityList.setAdapter(adapter);
                    }else{
                        messageLayout.setVisibility(View.VISIBLE);
                        communityList.setVisibility(View.GONE);
                        adapter = new CommunityAdapter(new JSONArray());
                        communityList.setAdapter(adapter);
                    }
                    // Closes the progress dialog opened in requestCommunities.
                    hideProgressDialog();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String message) {

            }

            @Override
            public Observable<JSONObject> getObservable() {
                return Observable.defer(new Callable<ObservableSource<? extends JSONObject>>() {
                    @Override
                    public ObservableSource<? extends JSONObject> call() {
                        return Observable.just(sortByCreatedOn(array));
                    }
                });
            }
        });

    }

    /**
     * Selection sort over a JsonList copy of the input, so the caller's array is left as it is;
     * each pass scans all remaining entries, giving n² comparisons for n entries, and the sorted
     * entries are returned under the key "data".
     */
    public JSONObject sortByCreatedOn(JSONArray array){
        // Each pass moves the remaining entry with the latest "created_on" into the result, so it ends up newest first
        int largestPosition = 0;
        long largest = 0,currentTime;
        int totalLength = array.length();
        JsonList lst = JsonParser.parse(array.toString());
        JSONArray sortedArray = new JSONArray();
        try {
            for(int j=0;j<totalLength;j++) {

                for (int i = 0; i < lst.size(); i++) {
                    JsonDocument jsonObject = lst.getDocument(i);
                    currentTime = Long.parseLong(jsonObject.get("created_on").toString());
                    // Using <= gives ties to the later entry: for created_on values [5, 9, 9, 2],
                    // pass one takes index 2, pass two the other 9, then 5, then 2, producing 9,
                    // 9, 5, 2.
                    if (largest <= currentTime) {
                        largest = Long.parseLong(jsonObject.get("created_on").toString());
                        largestPosition = i;
                    }
                }

                if (largestPosition != -1){
                    sortedArray.put(new JSONObject(lst.get(largestPosition).toString()));
                    // Removing the chosen entry shrinks lst, so the next pass scans only what is
                    // left.
                    lst.remove(largestPosition);
                }

                // Reset so a pass that finds no entry at or above zero adds nothing; largest
                // restarts at 0 for the same comparison.
                largestPosition = -1;
                largest=0;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONObject temp = new JSONObject();
        try {
            temp.put("data",sortedArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return temp;
    }

    @Override
    public void onDestroyView() {
        // Hides the soft keyboard before the view is torn down so it doesn't stay open over the
        // next screen.
        hideKeyboard();
        super.onDestroyView();
    }

    public void hideKeyboard(){
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        // The decor view's window token covers the whole window, so this works whichever field has
        // focus.
        View view = getActivity().getWindow().getDecorView();
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public void requestCommunities(final JSONObject requestObject) {
        // Without a connection, shows the error and goes back to the landing screen instead of
        // sending the request.
        if (!isConnected()) {
            showNoInternetError();
            getFragmentManager().
                    beginTransaction().
                    replace(R.id.community_container, new CommunityLandingFragment()).
                    commit();
            return;
        }
        showProgressDialog();
        getConnectionTracker().post("get_communities", requestObject, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(JSONObject obj) {
                try {
                    // Expects the reply shaped as {"data": {"communities": [...]}}; if the array
                    // can't be read, the empty message is shown and the dialog closed.
                    loadCommunities(obj.optJSONObject("data").getJSONArray("communities"));
                } catch (JSONException e) {
                    e.printStackTrace();
                    messageLayout.setVisibility(View.VISIBLE);
                    hideProgressDialog();
                }
            }

            @Override
            public void onError(String errorMessage) {
                // On a failed request the dialog is closed and the list stays as it was, with
                // adapter left unchanged.
                showRecheckInternetError();
                hideProgressDialog();
            }
        });
    }

    /**
     * Loads a community's members before opening it; the community itself was already stored in
     * the data manager by the row click.
     */
    public void openCommunity(final JSONObject community) {
        if (!isConnected()) {
            showNoInternetError();
            return;
        }
        showProgressDialog();
        try {
            // Members are requested by the community's "_id" under the community_members/ path.
            getConnectionTracker().get("community_members/", community.get("_id").toString(), new ApiClient.ApiCallback() {
                @Override
                public void onSuccess(JSONObject obj) {
                    try {
                        getDataManager().setCommunityMembers(obj.getJSONObject("data").getJSONArray("members").toString());

                        UserSession session = getDataManager().getProfile();
                        JSONObject userJson = new JSONObject(session.getUserJson());

                        // Compares the current user's "_id" with each "admin_id" in the
                        // community's additional_admins and stops at the first match; for example,
                        // a user whose id matches the second entry is flagged without checking the
                        // rest.
                        boolean isAdditionalAdmin = false;
                        JSONArray additionalAdminsJsonArray = community.getJSONArray("additional_admins");
                        int len = additionalAdminsJsonArray.length();
                        for (int i=0;i<len;i++){
                            if (additionalAdminsJsonArray.getJSONObject(i).get("admin_id").toString().equals(userJson.get("_id").toString())){
                                isAdditionalAdmin = true;
                                break;
                            }
                        }
                        getDataManager().setAdditionalAdmin(isAdditionalAdmin);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Runs even if parsing above failed, so the dialog always closes after a
                    // successful reply and navigation still happens with whatever was stored.
                    hideProgressDialog();
                    // Reads the kind from the data manager rather than the type field: public and
                    // invited communities open the profile screen, all other kinds the tabbed
                    // screen.
                    if (getDataManager().getCommunityType().equals("public") || getDataManager().getCommunityType().equals("invited")) {
                        getFragmentManager().
                                beginTransaction().
                                replace(R.id.community_container, new CommunityProfileFragment()).
                                commit();
                        return;
                    }
                    getFragmentManager().
                            beginTransaction().
                            replace(R.id.community_container, new CommunityTabsFragment()).
                            commit();
                }

                @Override
                public void onError(String errorMessage) {
                    // On failure the dialog closes and the user stays on the list.
                    showRecheckInternetError();
                    hideProgressDialog();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows one row per community with name, picture and description, and keeps the full list
     * aside so search can narrow and restore it.
     */
    private class CommunityAdapter extends RecyclerView.Adapter {
        private JSONArray communities;
        /**
         * The full list from the reply; communities is the currently shown subset. The constructor
         * points both at the same array, and filter assigns a fresh array to communities instead
         * of changing it, so the full list stays intact.
         */
        private JSONArray allCommunities;

        class CommunityViewHolder extends RecyclerView.ViewHolder {

            ImageView thumbnail;
            TextView nameView, descriptionView;

            CommunityViewHolder(View itemView) {
                super(itemView);
                thumbnail = (ImageView) itemView.findViewById(R.id.image);
                nameView= (TextView) itemView.findViewById(R.id.name);
                descriptionView= (TextView) itemView.findViewById(R.id.description);
            }
        }

        CommunityAdapter(JSONArray communities) {
            this.communities = communities;
            this.allCommunities = this.communities;
        }

        public CommunityAdapter.CommunityViewHolder createCommunityViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.community_item, parent, false);
            return new CommunityAdapter.CommunityViewHolder(v);
        }

        public void bindCommunity(CommunityAdapter.CommunityViewHolder holder, final int position) {
            try {
                holder.nameView.setText(communities.getJSONObject(position).get("name").toString());
                // Loads the community picture into the thumbnail, with the community icon drawable
                // as the fallback.
                ProfileImageLoader.loadImageWithFallback(getActivity(), holder.thumbnail, communities.getJSONObject(position).get("pic").toString(), R.drawable.pla4_icon_community2);
                holder.descriptionView.setText(communities.getJSONObject(position).get("description").toString());

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {

                            // The position is fixed when the row is bound and indexes the current,
                            // possibly filtered, communities; the community is stored before
                            // openCommunity so later screens can read it.
                            getDataManager().setCommunity(communities.getJSONObject(position));
                            openCommunity(communities.getJSONObject(position));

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
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createCommunityViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindCommunity((CommunityViewHolder) holder, position);
        }

        @Override
        public int getItemCount() {
            // Counts the filtered list, so the row count follows the search text.
            return communities.length();
        }

        /**
         * Rebuilds the shown list from the full list by case-insensitive name match in the default
         * locale; an empty query restores the full list.
         */
        public void filter(String charText) {
            charText = charText.toLowerCase(Locale.getDefault());
            communities = new JSONArray();
            if (charText.length() == 0) {
                communities = allCommunities;
            }
            else
            {
                for (int i = 0; i < allCommunities.length(); i++) {
                    try {
                        JSONObject wp = allCommunities.getJSONObject(i);
                        // Whitespace is removed from both sides: the query "red hawks" becomes
                        // "redhawks" and matches the name "Red Hawks XI", which becomes
                        // "redhawksxi".
                        if (wp.get("name").toString().toLowerCase(Locale.getDefault()).replaceAll("\\s","")
                                .contains(charText.replaceAll("\\s",""))) {
                            communities.put(wp);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Rebinds every row, so row click handlers pick up positions in the new list.
            notifyDataSetChanged();
        }
    }
}
