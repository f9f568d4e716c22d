/*
 * Lets an organizer invite people to the current event and shows where earlier invites stand. On
 * creation it reads the event and user profile from the data manager, counts accepted, pending and
 * ignored invites, and lists them with a status tag. Invitations go out several ways: an in-app
 * sheet of playmates and playgroups (or community members), phone contacts matched on the server,
 * and Google, Facebook or plain-text share intents. The sheet's adapters record choices in the
 * fragment's parallel check arrays. collectSelectedIds turns those checks into ids, using
 * invitedIds to avoid repeats, and postInvites sends them and asks the activity to reload invites.
 */
package com.briradex.pla4.cricket.ManageEvent.invite;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.briradex.pla4.cricket.ManageEvent.EventManagement;
import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.SpecialUtil.BaseFragment;
import com.briradex.pla4.cricket.SpecialUtil.ExcelShareHelper;
import com.briradex.pla4.cricket.SpecialUtil.FormatUtil;
import com.briradex.pla4.cricket.SpecialUtil.Logger;
import com.briradex.pla4.cricket.SpecialUtil.RequestManager;
import com.briradex.pla4.cricket.Util.ProfileImageLoader;
import com.briradex.pla4.cricket.Views.BottomSheetDialog;
import com.briradex.pla4.cricket.Views.CircleImageView;
import com.briradex.pla4.cricket.Views.ExpandableHeightRecycleview;
import com.briradex.pla4.cricket.data.model.EventData;
import com.briradex.pla4.cricket.data.model.UserSession;
import com.briradex.pla4.cricket.network.ApiClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InviteFragment2 extends BaseFragment implements
                                                    com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener {
    ExpandableHeightRecycleview inviteList;
    TextView messageView;
    JoineeAdapter joineeAdapter;
    /**
     * Ids ticked in the contacts dialog. showJoineeDialog starts a new list each time,
     * JoineeAdapter rows and the dialog's select-all box edit it, and the done button posts it.
     */
    scionoftech.json.JsonList selectedIds;
    UserSession userProfile;

    /**
     * Invite arrays read from the data manager by updateCounts. combineInvites writes a status
     * into each entry in place, so these entries keep that tag afterwards.
     */
    JSONArray acceptedInvites;
    JSONArray pendingInvites;
    JSONArray ignoredInvites;
    /**
     * Points at whichever InviteStatusAdapter was built last: the main list's after loadInvites,
     * or the search dialog's once showSearchDialog runs. The search filter calls go through this
     * field.
     */
    RecyclerView.Adapter inviteAdapter;
    TextView sentView;
    TextView acceptedView;
    TextView rejectedView;
    /**
     * Select-all box of the open invite sheet. Its click handler is replaced whenever a tab is
     * chosen, and PlaymateAdapter rows untick it when a single row is cleared.
     */
    CheckBox selectAllBox;
    RecyclerView playmateList;
    RecyclerView.Adapter playmateAdapter;
    LinearLayout createdMsgLayout;
    ProgressBar progressBar;
    /**
     * Event JSON parsed in onCreateView. Every invite and share path reads the event's _id,
     * organizer and name fields from here.
     */
    JSONObject event;
    /**
     * Rows listed on the sheet's playmates tab: playmates, or community members for community
     * events, replaced on each load.
     */
    public JSONArray playmates=new JSONArray();
    public JSONArray selectedPlayers = new JSONArray();
    /**
     * One string slot per entry of playmates, at the same index. "true" means selected, while ""
     * and "false" both mean not selected, because collectSelectedIds counts only "true".
     */
    public JSONArray playmateChecks = new JSONArray();
    public JSONArray pendingGroups = new JSONArray();
    public JSONArray playgroups = new JSONArray();
    /**
     * Parallel to playgroups in the same way playmateChecks is to playmates. On submit, a group
     * whose slot is "true" adds all of its members' ids.
     */
    public JSONArray groupChecks = new JSONArray();
    JSONObject profile=new JSONObject();
    /**
     * Ids already sent from this fragment instance. Ids of a post that fails are removed again,
     * so collectSelectedIds never sends an id twice and a retry still sends them.
     */
    ArrayList<String> invitedIds = new ArrayList<>();
    /**
     * Select-all flag handed to each new PlaymateAdapter. While it is true, every row of that
     * adapter binds as checked.
     */
    boolean selectAll = false;
    /**
     * Which list the invite sheet shows: 1 for playmates, 2 for playgroups. showInviteSheet sets
     * it back to 1 each time the sheet opens.
     */
    int listMode = 1;
    /**
     * Request code for the GET_ACCOUNTS permission. onRequestPermissionsResult matches on it to go
     * on with the Google invite.
     */
    int accountsRequestCode = 9;
    /**
     * Request code for the Google invite activity. onActivityResult compares against it before
     * reading invitation ids.
     */
    private final int pendingRequestCode = 0;
    private com.google.android.gms.common.api.GoogleApiClient apiClient=null;
    public String logTag = "InviteFragment";
    /**
     * Key of the id field read from each playmate object when selections are collected.
     */
    String idKey="_id";
    /**
     * Ids that collectSelectedIds skips among playgroup members. Playmates picked directly are not
     * checked against it.
     */
    List<String> excludedIds=new ArrayList<>();

    /**
     * Combined invite rows, with status tags, from the last loadInvites; the search dialog lists
     * the same array. getPhoneContacts uses a local of the same name for phone numbers.
     */
    JSONArray contacts =new JSONArray();
    /**
     * Whether the invite sheet's search field is open; the search icon toggles it. Because it is a
     * field, its value carries over to the next sheet.
     */
    boolean searchVisible=false;
    /**
     * Contacts dialog, kept so that postInvites can close it once invites are posted.
     */
    private BottomSheetDialog joineeDialog=null;
    scionoftech.json.JsonList tempSelection=new scionoftech.json.JsonList();
    RecyclerView joineeList=null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_invites_status, container, false);
        View searchButton;
        LinearLayout pla4,fb,google,contactsBtn,other;
        progressBar=root.findViewById(R.id.progress_bar);
        // The bar starts hidden; loadInvites shows it and its callbacks hide it again.
        progressBar.setVisibility(View.GONE);
        createdMsgLayout=root.findViewById(R.id.created_msg);
        inviteList =root.findViewById(R.id.invites);
        inviteList.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        inviteList.setLayoutManager(mLayoutManager);

        // Event and profile come from the data manager. If a parse throws, the rest of the view is
        // still built, with event or profile not filled in.
        EventData eventData=getDataManager().getMatch();
        try {
            event=new JSONObject(eventData.getEventJson());
            userProfile=getDataManager().getProfile();
            // profile supplies profile_id for loadPlaymatesAndGroups and phone_number for
            // getPhoneContacts.
            profile=new JSONObject(userProfile.getUserJson());
            TextView searchPlaymates=root.findViewById(R.id.search_playmates);
            String community_event=event.getString("community_event");
            // Community events show members instead of playmates, so the label changes. The pla4
            // button below makes the same check to choose its loader.
            if(community_event.equals("yes")){
                searchPlaymates.setText("Members");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        pla4=root.findViewById(R.id.pla4);
        fb=root.findViewById(R.id.facebook);
        google=root.findViewById(R.id.google);
        other=root.findViewById(R.id.others);
        contactsBtn=root.findViewById(R.id.contacts);
        // Reads community_event on each click. "yes" runs loadCommunityMembers and any other value
        // runs loadPlaymatesAndGroups.
        pla4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            String eventType;
                            eventType=event.getString("community_event");
                            if(eventType.equals("yes")){
                                loadCommunityMembers();
                            }
                            else{
                                loadPlaymatesAndGroups();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
        );
        fb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareFacebook();
            }
        });
        google.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestGoogleInvite();
            }
        });
        contactsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestContactsPermission();
            }
        });
        other.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareInvite();
            }
        });
        searchButton=root.findViewById(R.id.search_layout);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSearchDialog();
            }
        });
        View dummyPlayers=root.findViewById(R.id.dummy_players);
        dummyPlayers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dummy players open in place of this screen, in the parent's manage_container.
                // The from argument tells that fragment it was opened from invites.
                Fragment fragment =new DummyPlayersFragment();
                Bundle b=new Bundle();
                b.putString("from","invites");
                fragment.setArguments(b);
                getParentFragment()
                        .getFragmentManager()
                        .beginTransaction()
                        .replace(R.id.manage_container, fragment)
                        .commit();
            }
        });
        sentView=root.findViewById(R.id.sent);
        acceptedView=root.findViewById(R.id.accepted);
        rejectedView=root.findViewById(R.id.rejected);
        ((InviteTabsFragment)getParentFragment()).setInvitationsTag(getTag());
        // Needs the three count views found just above. It also starts loadInvites, so the list
        // reloads every time the view is created.
        updateCounts();
        return root;
    }

    /**
     * Reads the invite data cached in the data manager and writes colored counts into the three
     * header views. Sent is the sum of all three lists: with 2 accepted, 3 pending and 1 ignored
     * it shows Sent [6], Accepted [2] and Rejected [1]. If a key is missing, the exception is
     * thrown before loadInvites is reached, so the list is not refreshed in that case.
     */
    public void updateCounts(){
        JSONObject ac=null;
        try{
            ac=getDataManager().getInviteData();
            acceptedInvites=ac.getJSONObject("invites").getJSONArray("acceptedinvites");
            pendingInvites=ac.getJSONObject("invites").getJSONArray("pendinginvites");
            ignoredInvites= ac.getJSONObject("invites").getJSONArray("ignoredinvites");
            String sentText="<html>Sent ["+
                    "<font color=\"#f07822\">"+
                    String.valueOf(pendingInvites.length()+ignoredInvites.length()+acceptedInvites.length())
                    +"</font>]</html>";
            String acceptedText="<html>Accepted ["+
                    "<font color=\"#3bae8a\">"+
                    String.valueOf(acceptedInvites.length())
                    +"</font>]</html>";
            String rejectedText="<html>Rejected ["+
                    "<font color=\"#E72A02\">"+
                    String.valueOf(ignoredInvites.length())
                    +"</font>]</html>";
            sentView.setText(FormatUtil.fromHtml(sentText));
            acceptedView.setText(FormatUtil.fromHtml(acceptedText));
            rejectedView.setText(FormatUtil.fromHtml(rejectedText));
            /*
            * Create Text with colored counts
            * Format the text
            * */
            loadInvites();
        }
        catch (JSONException e){
            e.printStackTrace();
        }
    }
    /**
     * Builds the combined list through RequestManager and switches between the empty message and
     * the list. Observable.defer makes combineInvites run only when RequestManager subscribes, not
     * when the observable is created.
     */
    private void loadInvites(){
        progressBar.setVisibility(View.VISIBLE);
        getRequestManager().subscribeJson(
                new RequestManager.JsonCallback() {
                    @Override
                    public void onSuccess(JSONObject data) {
                        try {
                            // The combined rows are kept in contacts so that showSearchDialog can
                            // list the same data.
                            contacts= data.getJSONArray("data");
                            if(data.getJSONArray("data").length()==0){
                                createdMsgLayout.setVisibility(View.VISIBLE);
                                inviteList.setVisibility(View.GONE);
                            }
                            else {
                                inviteList.setVisibility(View.VISIBLE);
                                createdMsgLayout.setVisibility(View.GONE);
                                // A new adapter is made on each load, so a filter typed earlier
                                // does not carry over to the main list.
                                inviteAdapter =new InviteStatusAdapter(contacts);
                                inviteList.setAdapter(inviteAdapter);
                                inviteList.setExpanded(true);
                            }
                            progressBar.setVisibility(View.GONE);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(String error) {
                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public Observable<JSONObject> getObservable() {
                        return Observable.defer(
                                new Callable() {
                                    @Override
                                    public Object call(){
                                        return createSource();
                                    }

                                    public ObservableSource<? extends JSONObject> createSource(){
                                        return Observable.just(combineInvites());
                                    }
                                }
                        );
                    }
                }
        );
    }
    /**
     * Flattens the three invite arrays into {"data": [...]} in the order accepted, pending,
     * ignored, writing Accepted, Pending or Ignored into each object's status. The objects are the
     * same instances held in the fields, so the tags stay on them. updateCounts must have set the
     * three arrays first. If an entry is not an object, the remaining entries are dropped and the
     * rows gathered so far are still returned.
     */
    private JSONObject combineInvites(){
        JSONArray combinedData=new JSONArray();
        JSONObject combinedInvites=new JSONObject();
        int acceptedInviteCount,pendingInviteCount,ignoredInviteCount;
        try {
            acceptedInviteCount=acceptedInvites.length();
            pendingInviteCount=pendingInvites.length();
            ignoredInviteCount=ignoredInvites.length();
            for(int i=0;i<acceptedInviteCount;i++){
                acceptedInvites.getJSONObject(i).put("status","Accepted");
                combinedData.put(acceptedInvites.getJSONObject(i));
            }
            for(int i=0;i<pendingInviteCount;i++){
                pendingInvites.getJSONObject(i).put("status","Pending");
                combinedData.put(pendingInvites.getJSONObject(i));
            }
            for(int i=0;i<ignoredInviteCount;i++){
                ignoredInvites.getJSONObject(i).put("status","Ignored");
                combinedData.put(ignoredInvites.getJSONObject(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        combinedInvites=new JSONObject();
        try {
            combinedInvites.put("data",combinedData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return combinedInvites;
    }



    /**
     * Opens a bottom sheet that lists the same invite rows and filters them by name as the user
     * types. It assigns its new adapter to inviteAdapter, so later filter calls reach this
     * dialog's list and not the main one. Cancelable is off, so the search_back button is what
     * closes it.
     */
    private void showSearchDialog(){
        RecyclerView contactsList;
        final BottomSheetDialog searchDialog=new BottomSheetDialog(getContext());
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.search_layout, null);
        setElevation(view.findViewById(R.id.card_search));
        contactsList=view.findViewById(R.id.list);
        contactsList.setHasFixedSize(true);
        contactsList.setLayoutManager(new LinearLayoutManager(getActivity()));
        inviteAdapter =new InviteStatusAdapter(contacts);
        contactsList.setAdapter(inviteAdapter);
        final EditText searchInput=view.findViewById(R.id.search);
        searchInput.setHint("Type name here");
        final FrameLayout clearButton=view.findViewById(R.id.search_clear);
        clearButton.setVisibility(View.GONE);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchInput.setText("");
                clearButton.setVisibility(View.GONE);
            }
        });
        View back = view.findViewById(R.id.search_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchDialog.cancel();
            }
        });
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button shows only while there is text. Every change refilters from the
                // full list, so deleting characters widens the result again.
                if(s.length()!=0){
                    clearButton.setVisibility(View.VISIBLE);
                }
                else{
                    clearButton.setVisibility(View.GONE);
                }
                ((InviteStatusAdapter)inviteAdapter).filterInvites(s.toString());
            }
            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        searchDialog.heightParam(-1);
        searchDialog.setCancelable(false);
        searchDialog.contentView(view).show();
    }

    /**
     * For community events: fetches the event's members with a GET keyed by the event id and opens
     * the invite sheet on them. An empty result shows a toast instead of the sheet. When offline,
     * only the no-internet error shows and no request is made.
     */
    public void loadCommunityMembers() {
        String eventId,memberApi;
        if (isConnected()) {
            showProgressDialog();
            try {
                eventId=event.getString("_id");
                // The endpoint name and the event id are passed separately, and
                // getConnectionTracker combines them into the GET path.
                memberApi="get_community_members_event_sorted/";
                getConnectionTracker().get(memberApi, eventId,
                        new ApiClient.ApiCallback() {
                            @Override
                            public void onSuccess(JSONObject result) {
                                try {
                                    // Members land in playmates, and playmateChecks starts anew with
                                    // one unset slot per member for the rows to use.
                                    playmates = result.getJSONObject("data").getJSONArray("members");
                                    playmateChecks = new JSONArray();
                                    int playmateCount = playmates.length();
                                    for (int i = 0; i < playmateCount; i++) {
                                        playmateChecks.put("");
                                    }
                                    hideProgressDialog();
                                    if (playmates.length() == 0) {
                                        showToast("No Playmates left to be Invited");
                                    } else {
                                        showInviteSheet();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onError(String error) {
                                showRecheckInternetError();
                                hideProgressDialog();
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
     * Posts the user's profile id and the event id and receives both playmates and playgroups.
     * Both check arrays are rebuilt with one "" slot per entry, so earlier selections are dropped.
     * The sheet opens only when there is at least one playmate; playgroups alone do not open it.
     */
    public void loadPlaymatesAndGroups() {
        if (isConnected()) {
            showProgressDialog();
            try {
                JSONObject data = new JSONObject();
                data.put("profile_id", profile.getString("_id"));
                data.put("event_id", event.getString("_id"));
                getConnectionTracker().post("playmates_and_groups_events_sorted", data,
                        new ApiClient.ApiCallback() {
                            @Override
                            public void onSuccess(JSONObject result) {
                                try {
                                    playmates = result.getJSONObject("data").getJSONArray("playmates");
                                    playgroups = result.getJSONObject("data").getJSONArray("playgroup_details");
                                    playmateChecks = new JSONArray();
                                    groupChecks = new JSONArray();
                                    int playmateCount = playmates.length();
                                    for (int i = 0; i < playmateCount; i++) {
                                        playmateChecks.put("");
                                    }
                                    int groupCount = playgroups.length();
                                    for (int i = 0; i < groupCount; i++) {
                                        groupChecks.put("");
                                    }
                                    hideProgressDialog();
                                    if (playmates.length() == 0) {
                                        showToast("No Playmates left to be Invited");
                                    } else {
                                        showInviteSheet();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }

                            @Override
                            public void onError(String error) {
                                showRecheckInternetError();
                                hideProgressDialog();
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
     * Builds the invite bottom sheet over the playmates and playgroups already loaded. Selection
     * never lives in the views: every adapter reads and writes playmateChecks or groupChecks, so
     * adapters can be rebuilt freely on tab switches, select-all and search. Switching tabs does
     * not clear the other tab's checks, and submit reads both arrays whichever tab is showing.
     */
    private void showInviteSheet() {
        LinearLayoutManager layoutManager;
        final BottomSheetDialog inviteSheet = new BottomSheetDialog(getContext());
        final View view = LayoutInflater.from(getActivity()).inflate(R.layout.event_invite, null);
        // These resets make each new sheet start on the playmates tab with select-all off, however
        // the previous sheet was left.
        selectAll = false;
        listMode = 1;
        final TextView title = view.findViewById(R.id.bottom_sheet);
        final EditText searchText = view.findViewById(R.id.edit_text_search);
        final ImageView clearButton = view.findViewById(R.id.clearloc);
        ViewCompat.setElevation((LinearLayout) view.findViewById(R.id.qq), 5);
        selectAllBox = view.findViewById(R.id.select_all);
        FrameLayout inviteButton = view.findViewById(R.id.ok);
        // Submit starts collecting and posting, then closes the sheet at once; the request carries
        // on behind the progress dialog.
        inviteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitInvites(inviteSheet);
                inviteSheet.cancel();
            }
        });
        title.setText("Invite Playmates");
        layoutManager = new LinearLayoutManager(getContext());
        playmateList = view.findViewById(R.id.rvplaymates);
        playmateList.setLayoutManager(layoutManager);
        playmateList.setHasFixedSize(true);
        // The first adapter reads playmateChecks as the load just filled it, with every slot "".
        playmateAdapter = new PlaymateAdapter(playmates, selectAll,listMode);
        playmateList.setAdapter(playmateAdapter);
        final RelativeLayout playmatesTab = view.findViewById(R.id.playmates);
        final RelativeLayout playgroupsTab = view.findViewById(R.id.playgroups);
        final TextView messageView = view.findViewById(R.id.msg);
        final RelativeLayout selectall = view.findViewById(R.id.selectall_layout);
        selectAllBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectAllBox.isChecked()) {
                    // Every playmate slot is written "true" up front, and
                    // collectSelectedIds reads only those stored marks.
                    fillChecks(playmateChecks, playmates.length(), "true");
                    selectAll = true;
                    playmateAdapter = new PlaymateAdapter(playmates, selectAll,listMode);
                    playmateList.setAdapter(playmateAdapter);
                } else {
                    // Unticking writes "" into every playmate slot, which also clears rows that
                    // were ticked one by one.
                    int count = playmates.length();
                    for (int i = 0; i < count; i++) {
                        try {
                            playmateChecks.put(i,"");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    selectAll = false;
                    playmateAdapter = new PlaymateAdapter(playmates,selectAll,listMode);
                    playmateList.setAdapter(playmateAdapter);
                }
            }
        });
        FrameLayout back = view.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Drops the collected lists. playmateChecks and groupChecks keep their values
                // until the next load empties them.
                selectedPlayers = new JSONArray();
                pendingGroups=new JSONArray();
                inviteSheet.cancel();
            }
        });
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The icon toggles the search field. Closing it clears the text and rebuilds the
                // adapter for the current tab, which drops any filter.
                if (!searchVisible) {
                    searchVisible = true;
                    searchText.setVisibility(View.VISIBLE);
                    clearButton.setImageResource(R.mipmap.ic_clear_black_24dp);
                    title.setVisibility(View.GONE);
                    searchText.requestFocus();
                } else {
                    searchVisible = false;
                    clearButton.setImageResource(R.mipmap.ic_search_black_24dp);
                    searchText.setText("");
                    if (listMode == 1) {
                        playmateAdapter = new PlaymateAdapter(playmates, selectAll,listMode);
                        playmateList.setAdapter(playmateAdapter);
                    } else {
                        playmateAdapter = new PlaymateAdapter(playgroups, selectAll,listMode);
                        playmateList.setAdapter(playmateAdapter);
                    }
                    searchText.setVisibility(View.GONE);
                    title.setVisibility(View.VISIBLE);
                }
            }
        });
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Typing filters the current adapter. An empty field rebuilds the adapter for
                // listMode so the full list comes back.
                if (s.length() != 0) {
                    ((PlaymateAdapter)playmateAdapter).filterPlaymates(s.toString());
                } else {
                    if (listMode == 1) {
                        playmateAdapter = new PlaymateAdapter(playmates, selectAll,listMode);
                        playmateList.setAdapter(playmateAdapter);
                    } else {
                        playmateAdapter = new PlaymateAdapter(playgroups, selectAll,listMode);
                        playmateList.setAdapter(playmateAdapter);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // The empty message and the select-all row depend on playmates only, since the sheet
        // always opens on the playmates tab.
        if (playmates.length() == 0) {
            messageView.setVisibility(View.VISIBLE);
            selectall.setVisibility(View.GONE);
        } else {
            messageView.setVisibility(View.GONE);
            selectall.setVisibility(View.VISIBLE);
        }
        RelativeLayout loadPlaymates = view.findViewById(R.id.playmate_layout);
        loadPlaymates.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View tab) {
                // Choosing the playmates tab resets selectAll and the box but not the stored
                // checks, so rows ticked earlier still show as ticked.
                selectAll = false;
                listMode = 1;
                messageView.setVisibility(View.GONE);
                title.setText("Invite Playmates");
                playmatesTab.setBackgroundResource(R.color.colorAccent);
                playgroupsTab.setBackgroundResource(R.color.colorPrimary);
                playmateList.setLayoutManager(layoutManager);
                playmateList.setHasFixedSize(true);
                playmateAdapter = new PlaymateAdapter(playmates, selectAll,listMode);
                playmateList.setAdapter(playmateAdapter);
                final TextView messageView = view.findViewById(R.id.msg);
                final RelativeLayout selectall = view.findViewById(R.id.selectall_layout);
                if (playmates.length() == 0) {
                    messageView.setVisibility(View.VISIBLE);
                    selectall.setVisibility(View.GONE);
                } else {
                    messageView.setVisibility(View.GONE);
                    selectall.setVisibility(View.VISIBLE);
                }

                    selectAllBox.setChecked(false);
                    // The select-all handler is replaced so that it writes playmateChecks;
                    // otherwise a handler set on the groups tab would keep writing groupChecks.
                    selectAllBox.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (selectAllBox.isChecked()) {
                                fillChecks(playmateChecks, playmates.length(), "true");
                                selectAll = true;
                                playmateAdapter = new PlaymateAdapter(playmates, selectAll,listMode);
                                playmateList.setAdapter(playmateAdapter);
                            } else {
                                fillChecks(playmateChecks, playmates.length(), "");
                                selectAll = false;
                                playmateAdapter = new PlaymateAdapter(playmates, selectAll,listMode);
                                playmateList.setAdapter(playmateAdapter);
                            }
                        }
                    });
                }

        });
        RelativeLayout loadPlaygroups = view.findViewById(R.id.groups_layout);
        loadPlaygroups.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View tab) {
                playmatesTab.setBackgroundResource(R.color.colorPrimary);
                playgroupsTab.setBackgroundResource(R.color.colorAccent);
                selectAll = false;
                // listMode 2 makes the rebuilt adapter, and any later search rebuild, use
                // playgroups.
                listMode = 2;
                messageView.setVisibility(View.GONE);
                TextView title = view.findViewById(R.id.bottom_sheet);
                title.setText("Invite PlayGroups");
                LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
                playmateList.setLayoutManager(layoutManager);
                playmateList.setHasFixedSize(true);
                playmateAdapter = new PlaymateAdapter(playgroups, selectAll,listMode);
                playmateList.setAdapter(playmateAdapter);
                final TextView messageView = view.findViewById(R.id.msg);
                final RelativeLayout selectall = view.findViewById(R.id.selectall_layout);
                if (playgroups.length() == 0) {
                    messageView.setVisibility(View.VISIBLE);
                    selectall.setVisibility(View.GONE);
                } else {
                    messageView.setVisibility(View.GONE);
                    selectall.setVisibility(View.VISIBLE);
                }
                    selectAllBox.setChecked(false);
                    // Select-all on this tab fills groupChecks only. playmateChecks stay as they
                    // are, so picks on both tabs are sent together.
                    selectAllBox.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (selectAllBox.isChecked()) {
                                fillChecks(groupChecks, playgroups.length(), "true");
                                selectAll = true;
                                playmateAdapter = new PlaymateAdapter(playgroups, selectAll,listMode);
                                playmateList.setAdapter(playmateAdapter);
                            } else {
                                fillChecks(groupChecks, playgroups.length(), "");
                                selectAll = false;
                                playmateAdapter = new PlaymateAdapter(playgroups, selectAll,listMode);
                                playmateList.setAdapter(playmateAdapter);
                            }
                        }
                    });

            }
        });
        inviteSheet.heightParam(-1);
        inviteSheet.setCancelable(false);
        inviteSheet.contentView(view).show();
    }
    /**
     * Runs collectSelectedIds through RequestManager and then posts the result. The deferred
     * source fills selectedPlayers as a side effect and emits an empty object, so onSuccess has to
     * read selectedPlayers after that emission, as it does. The payload holds players, the
     * EventManagement activity's organizerId and the event id.
     */
    private void submitInvites(final BottomSheetDialog dialog) {
        showProgressDialog();
        getRequestManager().subscribeJson(
                new RequestManager.JsonCallback() {
                    @Override
                    public void onSuccess(JSONObject data) {
                        try {
                            // dialog may be null; the check lets a caller pass none.
                            if(dialog!=null){
                                dialog.cancel();
                            }
                            JSONObject inviteData=new JSONObject();
                            inviteData.put("players",selectedPlayers);
                            inviteData.put("organizer_id",((EventManagement)getActivity()).organizerId);
                            inviteData.put("event_id",getDataManager().getEventId());
                            postInvites(inviteData);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(String error) {
                        showGenericError();
                        hideProgressDialog();
                    }

                    @Override
                    public Observable<JSONObject> getObservable() {
                        return Observable.defer(
                                new Callable() {
                                    @Override
                                    public Object call(){
                                        return createSource();
                                    }

                                    public ObservableSource<? extends JSONObject> createSource(){
                                        return Observable.just(collectSelectedIds());
                                    }
                                }
                        );
                    }
                }
        );
    }
    /**
     * Turns the stored checks into selectedPlayers. The first pass takes each playmate whose slot
     * is "true". The second adds every member id of each ticked playgroup, skipping ids in
     * invitedIds or excludedIds. Each added id also goes into invitedIds, which removes duplicates
     * across both passes. Example: playmates A, B, C with checks ["true","","true"] and C already
     * invited gives [A]; a ticked group with members [A, D] then adds only D, giving [A, D]. The
     * returned object is empty; the result is left in the field.
     */
    private JSONObject collectSelectedIds(){
        String memberId;
        selectedPlayers=new JSONArray();
        int count=playmateChecks.length();
        for (int i = 0; i < count; i++) {
            try {
                if (playmateChecks.getString(i).equals("true")) {
                    memberId=playmates.getJSONObject(i).get(idKey).toString();
                    // invitedIds loses ids only when their post fails. An id sent in an earlier
                    // submission from this fragment instance is skipped here, so it is never sent twice.
                    if(invitedIds.contains(memberId))continue;
                    invitedIds.add(memberId);
                    selectedPlayers.put(playmates.getJSONObject(i).get(idKey).toString());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // groupChecks stays empty until loadPlaymatesAndGroups fills it; while it is empty, this
        // pass adds nothing.
        count=groupChecks.length();
        pendingGroups=new JSONArray();
        for (int i = 0; i < count; i++) {
            try {
                if (groupChecks.getString(i).equals("true")) {
                    JSONArray groupMembers=playgroups.getJSONObject(i).getJSONArray("playmates_id");
                    int groupCount=groupMembers.length();
                    for(int j=0;j<groupCount;j++) {
                        if(invitedIds.contains(groupMembers.get(j).toString()))continue;
                        if(excludedIds.contains(groupMembers.get(j).toString()))continue;
                        selectedPlayers.put(groupMembers.get(j).toString());
                        invitedIds.add(groupMembers.get(j).toString());
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return new JSONObject();
    }
    /**
     * Writes value into slots 0 to count-1 of a check array. Callers pass the length of the
     * matching list, so every entry of that list gets the value.
     */
    private void fillChecks(JSONArray checks, int count, String value) {
        for (int i = 0; i < count; i++) {
            try {
                checks.put(i, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Undoes collectSelectedIds for a failed post by removing each id in the payload's players
     * from invitedIds. A payload without players leaves invitedIds unchanged, because optJSONArray
     * yields null and the loop does not run.
     */
    private void releaseInvited(JSONObject sentIds) {
        JSONArray players = sentIds.optJSONArray("players");
        for (int i = 0; players != null && i < players.length(); i++) {
            invitedIds.remove(players.optString(i));
        }
    }
    /**
     * Posts the invite payload to invitemore. On success it closes the contacts dialog if it is
     * open, hides progress and asks EventManagement to reload invites for the event. On error, or
     * when offline, the ids are released so that a retry can send them.
     */
    private void postInvites(JSONObject selectedIds){
        if(isConnected()){
            // Held in a final local so the error callback can release the same payload.
            final JSONObject sentIds=selectedIds;
            showProgressDialog();
            getConnectionTracker().post("invitemore", selectedIds,
                    new ApiClient.ApiCallback() {
                        @Override
                        public void onSuccess(JSONObject result) {
                            if(joineeDialog!=null&&joineeDialog.isShowing()){
                                joineeDialog.cancel();
                            }
                            hideProgressDialog();
                            ((EventManagement)getActivity()).loadInvite(getDataManager().getEventId());
                        }

                        @Override
                        public void onError(String error) {
                            releaseInvited(sentIds);
                            showRecheckInternetError();
                            hideProgressDialog();
                        }
                    });
        }
        else{
            releaseInvited(selectedIds);
            hideProgressDialog();
            showNoInternetError();
        }

    }
    /**
     * Builds a text message from organizer_name, name, string_data.sdate and the first location's
     * city, adds invite_link on a new line, and hands a plain-text ACTION_SEND intent to
     * ExcelShareHelper. A missing key or an empty locations array throws, and then nothing is
     * shared.
     */
    private void shareInvite(){
        String message = "";
        try {
            message=event.getString("organizer_name")+
                    " has invited you to join the Event "+event.get("name").toString()+
                    " which starts on "+event.getJSONObject("string_data").get("sdate").toString()+
                    " in "+
                    event.getJSONArray("locations").getJSONObject(0).getString("city");
            Intent intent=new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_TEXT,message+"\n"+event.getString("invite_link"));
            intent.setType("text/plain");
            new ExcelShareHelper(getActivity()).showShareDialog(intent,"text");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        if(apiClient!=null&&apiClient.isConnected()){apiClient.disconnect();}
        super.onStop();
    }
    /**
     * Google invites need GET_ACCOUNTS. Without it, the permission is requested with
     * accountsRequestCode and onRequestPermissionsResult goes on to sendGoogleInvite; with it, the
     * invite is sent right away.
     */
    public void requestGoogleInvite(){
        String[] permission ={Manifest.permission.GET_ACCOUNTS};
        if(android.support.v4.app.ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.GET_ACCOUNTS)
                != PackageManager.PERMISSION_GRANTED){
            requestPermissions(permission,accountsRequestCode);
        }
        else{
            sendGoogleInvite();
        }

    }
    /**
     * Builds an AppInviteInvitation intent. Its HTML email shows the event picture, or a default
     * logo when event_pic is empty, beside the same message shareInvite uses, and its deep link
     * carries the event id and organizer id as path segments. The result returns to
     * onActivityResult under pendingRequestCode.
     */
    public void sendGoogleInvite(){
        String message="";
        String thumbnail="";
        try {
            message=event.getString("organizer_name")+
                    " has invited you to join the Event "+event.get("name").toString()+
                    " which starts on "+event.getJSONObject("string_data").get("sdate").toString()+
                    " in "+
                    event.getJSONArray("locations").getJSONObject(0).getString("city");
            thumbnail=event.getString("event_pic").equals("")?"https://www.eventhub.example/logo.png":event.getString("event_pic");
            Intent intent = new com.google.android.gms.appinvite.AppInviteInvitation.IntentBuilder(getString(R.string.invitation_title))
                    .setMessage(getString(R.string.invitation_message))
                    .setEmailSubject("Invitation from "+event.getString("organizer_name")+"to Join " + getString(R.string.app_name))
                    .setEmailHtmlContent("<p><img src=\""+thumbnail+"\" width=\"100\" height=\"100\"></img>\n<span>"+message+"</span></p><br><p>%%APPINVITE_LINK_PLACEHOLDER%%</p>")
                    .setDeepLink(Uri.parse("https://eventhub.example/event_invite/"+event.getString("_id")+"/"+event.getString("organizer_id")))
                    .build();
            startActivityForResult(intent, pendingRequestCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
    /**
     * Opens Facebook's app invite dialog with an app link whose query holds event_invite, the
     * event id and the organizer id, and with the event picture or the default logo as preview.
     * When AppInviteDialog.canShow() is false, nothing happens and no message is shown.
     */
    public void shareFacebook(){
        String eventId="";
        String organizerId;
        String thumbnail="";
        try {
            thumbnail=event.getString("event_pic").equals("")?"https://www.eventhub.example/logo.png":event.getString("event_pic");
            eventId=event.getString("_id");
            organizerId=event.getString("organizer_id");
            String link="https://fb.me/YOUR_FB_APP_LINK_ID?query=event_invite/"+eventId+"/"+organizerId;
            if(com.facebook.share.widget.AppInviteDialog.canShow()) {
                com.facebook.share.model.AppInviteContent content = new com.facebook.share.model.AppInviteContent.Builder()
                        .setApplinkUrl(link)
                        .setPreviewImageUrl(thumbnail)
                        .build();
                com.facebook.share.widget.AppInviteDialog.show(getActivity(), content);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Routes permission results by request code. accountsRequestCode goes on to sendGoogleInvite,
     * and code 2, as set in requestContactsPermission, goes on to loadContacts. Either one needs
     * exactly one result, and it must be granted; anything else shows a toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == accountsRequestCode) {
            if (grantResults.length == 1
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                sendGoogleInvite();
            } else {
                Toast.makeText(getActivity(),"we can't get friends with Google ",Toast.LENGTH_LONG).show();
            }
        } else if(requestCode==2){
            if (grantResults.length == 1
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                loadContacts();
            } else {
                Toast.makeText(getActivity(),"This app won't function without your location",Toast.LENGTH_LONG).show();
            }
        }
    }
    /**
     * Only RESULT_OK from the Google invite activity is handled; the sent invitation ids are
     * logged and not stored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == pendingRequestCode) {
            if (resultCode == getActivity().RESULT_OK) {
                // Get the invitation IDs of all sent messages
                String[] ids = com.google.android.gms.appinvite.AppInviteInvitation.getInvitationIds(resultCode, data);
                for (String id : ids) {
                    Logger.logInfo(logTag, "onActivityResult: sent invitation " + id);
                }
            }
        }
    }
    /**
     * Required by OnConnectionFailedListener; connection failures are ignored here.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }
    /**
     * Checks READ_CONTACTS. If it is missing, the permission is requested with code 2, which
     * onRequestPermissionsResult has to match; otherwise contacts are read straight away.
     */
    public void requestContactsPermission(){
        if(android.support.v4.app.ActivityCompat.checkSelfPermission(getActivity(),Manifest.permission.READ_CONTACTS)
                != PackageManager.PERMISSION_GRANTED){
            String[] permissions={Manifest.permission.READ_CONTACTS};
            requestPermissions(permissions,2);
        }
        else{
            loadContacts();
        }
    }

    /**
     * Reads phone numbers through RequestManager, with getPhoneContacts deferred until
     * subscription, then wraps them as {"id": event id, "type": "event", "contacts": [...]} for
     * matchContacts. The progress dialog shown here is hidden by onError or by matchContacts'
     * callbacks.
     */
    public void loadContacts() {
        showProgressDialog();
        getRequestManager().subscribeJson(
                new RequestManager.JsonCallback() {
                    @Override
                    public void onSuccess(JSONObject data) {
                        try {

                            JSONObject contactData=new JSONObject();
                            contactData.put("id", getDataManager().getEventId());
                            contactData.put("type", "event");
                            contactData.put("contacts",data.getJSONArray("data"));
                            matchContacts(contactData);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                    }

                    @Override
                    public void onError(String error) {
                        showGenericError();
                        hideProgressDialog();
                    }

                    @Override
                    public Observable<JSONObject> getObservable() {
                        return Observable.defer(
                                new Callable() {
                                    @Override
                                    public Object call(){
                                        return createSource();
                                    }

                                    public ObservableSource<? extends JSONObject> createSource(){
                                        return Observable.just(getPhoneContacts());
                                    }
                                }
                        );
                    }
                }
        );

    }

    /**
     * Collects one normalized number per phone row in the device contacts, leaving out rows
     * containing '*' and any number equal to the profile's phone_number. Numbers containing + are
     * parsed with libphonenumber and reduced to the national number, dropping the country code;
     * all others keep only their digits. Duplicates are kept. Returns {"data": [...]}.
     */
    public JSONObject getPhoneContacts(){
        JSONArray contacts=new JSONArray();
        String phoneNumber,myPhone = null,ph;
        JSONObject contactData;
        try {
            myPhone=profile.get("phone_number").toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Queries every phone row of every contact with no projection or filter, so a contact with
        // several numbers adds several entries.
        Cursor phones = getActivity().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,null,null, null);
        if(phones.getCount()!=0) {
            if (phones.moveToFirst()) {
                do {
                    // "data1" is the column that ContactsContract's Phone.NUMBER names, so this
                    // reads the number as it is stored.
                    ph=phones.getString(phones.getColumnIndex("data1"));
                    try {
                        // Inside a do-while, continue jumps to the moveToNext condition, so
                        // skipped rows still advance the cursor.
                        if(ph.contains("*"))continue;
                        if(ph.contains("+")){
                            PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
                            // An empty default region is accepted because the number carries a +
                            // prefix: "+1 212 555 0100" yields the national number 2125550100.
                            Phonenumber.PhoneNumber phoneNumberProto = phoneUtil.parse(ph, "");
                            phoneNumber=String.valueOf(phoneNumberProto.getNationalNumber());
                        }
                        else{
                            phoneNumber=normalizePhone(ph);
                        }
                        // myPhone stays null if the profile lacks phone_number, and then no number
                        // is excluded.
                        if(!phoneNumber.equals(myPhone)){
                            contacts.put(phoneNumber);
                        }
                    } catch (NumberParseException e) {
                        System.err.println("NumberParseException was thrown: " + e.toString());
                    }
                } while (phones.moveToNext());
            }
        }
        phones.close();
        contactData=new JSONObject();
        try {
            contactData.put("data",contacts);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return contactData;
    }
    /**
     * Strips every character that is not a letter, digit or underscore, then every non-digit, so
     * only digits remain: "(212) 555-0100" becomes "2125550100".
     */
    private String normalizePhone(String phoneNumberString) {

        String PHONE_NUMBER_PATTERN = "[^\\w]";
        phoneNumberString=phoneNumberString.replaceAll(PHONE_NUMBER_PATTERN, "");
        String PHONE_NUMBER_DIGITS_ONLY = "[^0-9]";
        return phoneNumberString.replaceAll(PHONE_NUMBER_DIGITS_ONLY,"");

    }

    /**
     * Posts the wrapped numbers to get_contacts. A non-empty data.playmates opens the contacts
     * dialog on it, and an empty one shows a toast. When offline, the no-internet error shows and
     * no request is made.
     */
    public void matchContacts(JSONObject contactData) {
        if(isConnected()){
            getConnectionTracker().post("get_contacts", contactData,
                    new ApiClient.ApiCallback() {
                        @Override
                        public void onSuccess(JSONObject result) {
                            hideProgressDialog();
                            try {
                                if(result.getJSONObject("data").getJSONArray("playmates").length()!=0 ){
                                    showJoineeDialog(result.getJSONObject("data").getJSONArray("playmates"));
                                }
                                else{
                                    showToast("No Playmates Available");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(String error) {
                            showGenericError();
                            hideProgressDialog();
                        }
                    });
        }
        else{
            showNoInternetError();
        }
    }
    /**
     * Shows the matched contacts with checkboxes and posts the ticked ids. postInvites closes this
     * dialog only after a successful post, so a failed post leaves it open with the selection
     * intact. These ids go straight to postInvites without passing through invitedIds.
     */
    private void showJoineeDialog(final JSONArray joinees){
        CheckBox selectAllBox;
        tempSelection =new scionoftech.json.JsonList();
        joineeDialog =new BottomSheetDialog(getActivity(), R.style.Material_App_BottomSheetDialog);
        LayoutInflater inflater=LayoutInflater.from(getActivity());
        final LinearLayout searchCard;
        final EditText searchText;
        final RelativeLayout
                toolbar;
        View view =inflater.inflate(R.layout.joinee_show,null);
        setElevation(view.findViewById(R.id.topbar));
        // Each dialog starts with no ids selected.
        selectedIds=new scionoftech.json.JsonList();
        joineeList=view.findViewById(R.id.list);
        final LinearLayout selectLayout=view.findViewById(R.id.selectlayout);
        joineeList.setHasFixedSize(true);
        final FrameLayout searchClear;
        LinearLayoutManager layoutManager=new LinearLayoutManager(getActivity());
        joineeList.setLayoutManager(layoutManager);
        TextView countView=view.findViewById(R.id.players_count);
        countView.setVisibility(View.GONE);
        messageView=view.findViewById(R.id.msg);
        if(joinees.length()!=0){
            selectLayout.setVisibility(View.VISIBLE);
            joineeAdapter =new JoineeAdapter(joinees);
            joineeList.setAdapter(joineeAdapter);
            messageView.setVisibility(View.GONE);
        }
        else{
            selectLayout.setVisibility(View.GONE);
            messageView.setVisibility(View.VISIBLE);
        }
        TextView title=view.findViewById(R.id.title);
        title.setText("Playmates from Contacts");
        selectAllBox=view.findViewById(R.id.select_all);
        // Ticking adds every joinee id not yet present, and unticking empties the whole selection,
        // including rows ticked one by one. The adapter is rebuilt over the full list in both
        // cases, so rows rebind from selectedIds and any filter is dropped.
        selectAllBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                try {
                    int joineesCount =joinees.length();
                    if(b){
                        for(int i = 0; i< joineesCount; i++){
                            if (selectedIds.indexOf(joinees.getJSONObject(i).getString("_id")) == -1)
                                selectedIds.add(joinees.getJSONObject(i).getString("_id"));
                        }
                        joineeAdapter =new JoineeAdapter(joinees);
                        joineeList.setAdapter(joineeAdapter);
                    }
                    else{
                        selectedIds=new scionoftech.json.JsonList();
                        joineeAdapter =new JoineeAdapter(joinees);
                        joineeList.setAdapter(joineeAdapter);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        FrameLayout back=view.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back discards the selection and closes the dialog without posting.
                selectedIds=new scionoftech.json.JsonList();
                joineeDialog.cancel();
            }
        });
        FrameLayout done=view.findViewById(R.id.done);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    JSONObject inviteData=new JSONObject();
                    // The JsonList is turned into a JSONArray by parsing its string form.
                    inviteData.put("players",new JSONArray(selectedIds.toString()));
                    inviteData.put("organizer_id",((EventManagement)getActivity()).organizerId);
                    inviteData.put("event_id",getDataManager().getEventId());
                    postInvites(inviteData);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        searchText=view.findViewById(R.id.search);
        searchClear =view.findViewById(R.id.search_clear);
        toolbar=view.findViewById(R.id.toolbar);
        searchCard =view.findViewById(R.id.card_search);
        searchCard.setVisibility(View.GONE);
        FrameLayout searchBack=view.findViewById(R.id.search_back);
        searchBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing search hides the card and the keyboard but keeps the typed filter
                // applied.
                searchCard.setVisibility(View.GONE);
                toolbar.setVisibility(View.VISIBLE);
                hideKeyboard();
            }
        });
        searchClear.setVisibility(View.GONE);
        searchClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchText.setText("");
                searchClear.setVisibility(View.GONE);
            }
        });
        FrameLayout search=view.findViewById(R.id.search_icon);
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchCard.setVisibility(View.VISIBLE);
                toolbar.setVisibility(View.GONE);
            }
        });
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(s.length()!=0){
                    searchClear.setVisibility(View.VISIBLE);
                }
                else{
                    searchClear.setVisibility(View.GONE);
                }
                // Filtering changes only the adapter's visible items; selectedIds keeps the ticks
                // of rows the filter hides.
                joineeAdapter.filterJoinees(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        joineeDialog.heightParam(-1);
        joineeDialog.contentView(view).show();
    }
    /**
     * Hides the soft keyboard using the activity window's token, so it works whichever view has
     * focus.
     */
    public void hideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        View v = getActivity().getWindow().getDecorView();
        inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }
    /**
     * Lists contact matches. Ticks are read from and written to the fragment's selectedIds by id
     * rather than kept per row, so they survive filtering and adapter rebuilds.
     */
    class JoineeAdapter extends RecyclerView.Adapter<JoineeAdapter.JoineeViewHolder>{
        class JoineeViewHolder extends RecyclerView.ViewHolder {
            CircleImageView avatar;
            TextView nameView;
            CheckBox selectBox;
            JoineeViewHolder(View itemView) {
                super(itemView);
                avatar=itemView.findViewById(R.id.profile_image);
                nameView=itemView.findViewById(R.id.player_name);
                selectBox=itemView.findViewById(R.id.add_frnd);
            }
        }
        private JSONArray items;
        private JSONArray allItems;
        /**
         * items and allItems start as the same array; filtering replaces items and leaves allItems
         * as the full list.
         */
        JoineeAdapter(JSONArray items){
            this.items=items;
            allItems=this.items;
        }
        @Override
        public JoineeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateHolder(parent,viewType);
        }

        @Override
        public void onBindViewHolder(JoineeViewHolder holder, int position) {
            bindJoinee(holder,position);
        }
        public JoineeViewHolder inflateHolder(ViewGroup parent, int viewType){
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.joinee_select, parent, false);
            return new JoineeViewHolder(v);
        }
        public void bindJoinee(JoineeViewHolder holder, final int position){
            try {
                // The listener captures position at bind time and looks up the id in items, the
                // current list, which may be filtered.
                CompoundButton.OnCheckedChangeListener checkboxListener=
                        new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                                try {
                                    if(b){
                                        selectedIds.add(items.getJSONObject(position).get("_id").toString());
                                    }
                                    else{
                                        selectedIds.remove(selectedIds.indexOf(items.getJSONObject(position).get("_id").toString()));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        };
                ProfileImageLoader.loadImageWithFallback(getActivity(),holder.avatar,items.getJSONObject(position).getString("profile_pic"),R.drawable.male);
                holder.nameView.setText(items.getJSONObject(position).get("name").toString());
                // The listener is detached while setChecked runs; otherwise restoring a recycled
                // row's box would fire the previous listener and add or remove an id on its own.
                if(selectedIds.indexOf(items.getJSONObject(position).get("_id").toString())!=-1){
                    holder.selectBox.setOnCheckedChangeListener(null);
                    holder.selectBox.setChecked(true);
                    holder.selectBox.setOnCheckedChangeListener(checkboxListener);
                }
                else{
                    holder.selectBox.setOnCheckedChangeListener(null);
                    holder.selectBox.setChecked(false);
                    holder.selectBox.setOnCheckedChangeListener(checkboxListener);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        @Override
        public int getItemCount() {
            return items.length();
        }

        /**
         * Lower-cases the query and removes its whitespace, then keeps entries whose name, treated
         * the same way, contains it: "a B" becomes "ab" and matches "Cab Driver". An empty query
         * restores the full list.
         */
        public void filterJoinees(String text) {
            text = text.toLowerCase(Locale.getDefault()).replaceAll("\\s","");
            items=new JSONArray();
            if (text.length() == 0) {
                items=allItems;
            } else {
                int size=allItems.length();
                for (int i=0;i<size;i++) {
                    try {
                        JSONObject item=allItems.getJSONObject(i);
                        if (item.get("name").toString().toLowerCase(Locale.getDefault()).replaceAll("\\s","").contains(text)) {
                            items.put(item);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            notifyDataSetChanged();
        }
    }
    /**
     * Shared by both tabs: mode 1 lists playmates and mode 2 lists playgroups. Check state lives
     * in the fragment's playmateChecks or groupChecks by the item's index in allItems, not in the
     * adapter, so new adapters can be swapped in at any time.
     */
    public class PlaymateAdapter extends RecyclerView.Adapter<PlaymateAdapter.PlaymateViewHolder> {
        public class PlaymateViewHolder extends RecyclerView.ViewHolder {
            public TextView nameView;
            public TextView iconView;
            public CheckBox selectBox;
            CircleImageView avatar;
            public PlaymateViewHolder(View itemView) {
                super(itemView);
                avatar=itemView.findViewById(R.id.profile_image);
                nameView=itemView.findViewById(R.id.player_name);
                iconView=itemView.findViewById(R.id.icon);
                selectBox=itemView.findViewById(R.id.playmate_select);
            }
        }
        private JSONArray items;
        /**
         * The adapter's own select-all flag, fixed when the adapter is built. The row click
         * handler clears it together with the fragment's flag.
         */
        boolean selectAll;
        int mode;
        JSONArray allItems;

        PlaymateAdapter(JSONArray items, boolean selectAll,int mode) {
            this.selectAll=selectAll;
            this.mode=mode;
            this.items = items;
            allItems=this.items;
        }

        /**
         * Same name filter as filterJoinees. In mode 2 it also reads name, and an entry without a
         * name throws, is caught and is left out.
         */
        public void filterPlaymates(String text) {
            text = text.toLowerCase(Locale.getDefault()).replaceAll("\\s","");
            items=new JSONArray();
            if (text.length() == 0) {
                items=allItems;
            } else {
                int size=allItems.length();
                for (int i=0;i<size;i++) {
                    try {
                        JSONObject item=allItems.getJSONObject(i);
                        if (item.get("name").toString().toLowerCase(Locale.getDefault()).replaceAll("\\s","").contains(text)) {
                            items.put(item);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            notifyDataSetChanged();
        }

        @Override
        public PlaymateViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateHolder(parent,viewType);
        }

        public PlaymateViewHolder inflateHolder(ViewGroup parent,int viewType){
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.event_playmate, parent, false);
            return new PlaymateViewHolder(v);
        }
        @Override
        public void onBindViewHolder(PlaymateViewHolder holder, final int position) {
            bindPlaymate(holder,position);
        }
        /**
         * Finds the row's index in allItems by reference, so a filtered row still reads and writes
         * its own check slot: with allItems [A, B, C] and a filter leaving [C], position 0 maps to
         * index 2. The scan relies on items holding only objects taken from allItems, as
         * filterPlaymates keeps.
         */
        public void bindPlaymate(PlaymateViewHolder holder, final int position) {
            String text=null;
            int found=0;
            while(allItems.opt(found)!=items.opt(position))found++;
            final int index=found;

            try {
                // Mode 1 shows the name and photo. Mode 2 shows groupname and puts its first
                // non-space character in the icon view instead of a photo; a groupname " Red Fox"
                // shows "R".
                if(mode==1){
                    text = items.getJSONObject(position).get("name").toString();
                    holder.iconView.setVisibility(View.GONE);
                    ProfileImageLoader.loadImageWithFallback(getActivity(),holder.avatar,items.getJSONObject(position).getString("profile_pic"),R.drawable.male);
                }
                else if(mode==2){
                    text = items.getJSONObject(position).get("groupname").toString();
                    String initial = items.getJSONObject(position).getString("groupname").replaceAll("\\s+", "");
                    holder.iconView.setText(initial.substring(0, 1));
                    holder.avatar.setVisibility(View.GONE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            holder.nameView.setText(text);
            try {
                // Decides the box state and writes it back. A select-all adapter checks every row
                // and stores "true"; otherwise a stored "true" is shown as checked, and any other
                // row is shown clear and stored as "false". Binding therefore changes the check
                // arrays, not only the views.
                if((selectAll||(!selectAll&&playmateChecks.length()>index&&playmateChecks.getString(index).equals("true")))&&mode==1){
                    holder.selectBox.setChecked(true);
                    playmateChecks.put(index,"true");
                }
                else if((selectAll||(!selectAll&&groupChecks.length()>index&&groupChecks.getString(index).equals("true")))&&mode==2){
                    holder.selectBox.setChecked(true);
                    groupChecks.put(index,"true");
                }
                else {
                    holder.selectBox.setChecked(false);
                    try {
                        if(mode==1){
                            playmateChecks.put(index,"false");
                        }
                        else if(mode==2){
                           groupChecks.put(index,"false");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // A click listener is used, so the setChecked calls made while binding do not trigger
            // it.
            holder.selectBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CheckBox c = (CheckBox) view;
                    if (c.isChecked()) {
                        try {
                            if(mode==1){
                                playmateChecks.put(index,"true");
                            }
                            else if(mode==2){
                                groupChecks.put(index,"true");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if (!c.isChecked()) {
                        // Clearing one row unticks the sheet's select-all box. That box also uses
                        // a click listener, so this setChecked does not run its handler and the
                        // other rows keep their "true" marks.
                        selectAllBox.setChecked(false);
                        // Both the adapter's flag and the fragment's are cleared, so a later
                        // rebind or a rebuilt adapter does not check every row again.
                        selectAll = false;
                        InviteFragment2.this.selectAll = false;
                        try {
                            if(mode==1){
                                playmateChecks.put(index,"false");
                            }
                            else if(mode==2){
                                groupChecks.put(index,"false");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.length();
        }
    }
    /**
     * Shows one invite per row with avatar, name, city and country, and a colored status taken
     * from the tag combineInvites wrote.
     */
    class InviteStatusAdapter extends RecyclerView.Adapter<InviteStatusAdapter.InviteStatusViewHolder>{
        class InviteStatusViewHolder extends RecyclerView.ViewHolder {
            CircleImageView avatar;
            TextView nameView;
            TextView tagLineView;
            TextView statusView;

            InviteStatusViewHolder(View itemView) {
                super(itemView);
                avatar=itemView.findViewById(R.id.profile_image);
                nameView=itemView.findViewById(R.id.player_invite_name);
                tagLineView=itemView.findViewById(R.id.tag_line);
                statusView=itemView.findViewById(R.id.status);
            }
        }
        private JSONArray items;
        private JSONArray allItems;
        String location;
        InviteStatusAdapter(JSONArray items){
            this.items=items;
            allItems=this.items;
        }
        @Override
        public InviteStatusViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateHolder(parent,viewType);
        }

        @Override
        public void onBindViewHolder(InviteStatusViewHolder holder, int position) {
            bindInvite(holder,position);
        }
        public InviteStatusViewHolder inflateHolder(ViewGroup parent, int viewType){
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.invite_status, parent, false);
            return new InviteStatusViewHolder(v);
        }
        public void bindInvite(InviteStatusViewHolder holder, int position){
            try {

                ProfileImageLoader.loadCircleImage(getActivity(),holder.avatar,items.getJSONObject(position).getString("profile_pic"),
                        items.getJSONObject(position).getString("gender"));
                // The location reads "City, Country" with each word capitalized by FormatUtil. A
                // missing city or country throws and leaves the name and status of that row
                // unbound.
                location=FormatUtil.capitalizeWords(items.getJSONObject(position).get("city").toString())+", " +
                        FormatUtil.capitalizeWords(items.getJSONObject(position).get("country").toString());
                holder.tagLineView.setText(location);
                holder.nameView.setText(items.getJSONObject(position).get("name").toString());
                // Only the three tags written by combineInvites are matched; any other value
                // leaves the status view as it was.
                switch (items.getJSONObject(position).get("status").toString()){
                    case "Accepted":
                        holder.statusView.setText("Accepted");
                        holder.statusView.setTextColor(Color.parseColor("#66BB6A"));
                        break;
                    case "Pending":
                        holder.statusView.setText("Pending");
                        holder.statusView.setTextColor(Color.parseColor("#42A5F5"));
                        break;
                    case "Ignored":
                        holder.statusView.setText("Ignored");
                        holder.statusView.setTextColor(Color.parseColor("#ef5350"));
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        @Override
        public int getItemCount() {
            return items.length();
        }

        /**
         * Same whitespace-free, lower-case contains match on name as the other adapters. The main
         * list and the search dialog each hold their own adapter, so only the adapter this is
         * called on changes.
         */
        public void filterInvites(String text) {
            text = text.toLowerCase(Locale.getDefault()).replaceAll("\\s","");
            items=new JSONArray();
            if (text.length() == 0) {
                items=allItems;
            } else {
                int size=allItems.length();
                for (int i=0;i<size;i++) {
                    try {
                        JSONObject item=allItems.getJSONObject(i);
                        if (item.get("name").toString().toLowerCase(Locale.getDefault()).replaceAll("\\s","").contains(text)) {
                            items.put(item);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            notifyDataSetChanged();
        }
    }
}
