/*
 * Shows the final list of players for the event being managed and lets the organizer add accepted
 * invitees, add or remove themself, remove players and assign roles. onCreateView parses the plan,
 * event, players, teams and matches JSON held by the data manager into fields, and loadPlayers
 * then works out which accepted invitees are not yet players before drawing the list.
 * refreshPlayers and reloadPlayers set the "playing" switch from whether the organizer or the
 * signed-in profile is among the players. Edits are posted by organizePlayer, removePlayer,
 * updatePlayers and submitTeamPlayers; on success each replaces the players field with the
 * server's array, saves it through the data manager and redraws. The players, playerIds,
 * newPlayerIds and pendingJoinees fields are mutable state shared by these callbacks, the
 * pending-invitee bottom sheet and both adapters.
 */
package com.briradex.pla4.cricket.ManageEvent.invite;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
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

import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.ManageEvent.EventManagement;
import com.briradex.pla4.cricket.ManageEvent.info.InviteOptionsFragment;
import com.briradex.pla4.cricket.SpecialUtil.BaseFragment;
import com.briradex.pla4.cricket.SpecialUtil.FormatUtil;
import com.briradex.pla4.cricket.SpecialUtil.RequestManager;
import com.briradex.pla4.cricket.Util.ProfileImageLoader;
import com.briradex.pla4.cricket.Views.BottomSheetDialog;
import com.briradex.pla4.cricket.Views.CircleImageView;
import com.briradex.pla4.cricket.Views.ExpandableHeightRecycleview;
import com.briradex.pla4.cricket.data.model.EventData;
import com.briradex.pla4.cricket.data.model.UserSession;
import com.briradex.pla4.cricket.network.ApiClient;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import scionoftech.json.JsonList;
import scionoftech.json.JsonParser;

/**
 * Fragment shown inside EventManagement: it casts the host activity to that class to read
 * organizerId, and it swaps itself out of R.id.manage_container when navigating to other screens.
 */
public class JoineeFragment extends BaseFragment {

    /**
     * Source of the stored JSON strings (plan, event, players, teams, matches) parsed in
     * onCreateView.
     */
    EventData eventRepo;
    /**
     * Current final players, one JSONObject each, with keys such as _id, name, city, profile_pic,
     * team_role, player_role and team_num. Server responses replace it, and the pending dialog's
     * checkboxes append to it or remove from it in place.
     */
    JSONArray players;
    /**
     * Starts empty, so it is not null if the stored teams string fails to parse.
     */
    JSONArray teams = new JSONArray();

    /**
     * Kept in a field so code can detach it, call setChecked, and reattach it; a setChecked call
     * with the listener attached would send an add or remove request.
     */
    CompoundButton.OnCheckedChangeListener playingListener;
    SwitchCompat playingSwitch;
    /**
     * Holds the Add button; it is hidden once the first match's toss has started.
     */
    LinearLayout addLayout;

    // widgets for the view
    private ExpandableHeightRecycleview joineeList;
    LinearLayout emptyMessage;
    TextView countText;
    String teamLabel;
    TextView noJoineeText;
    /**
     * Declared as a plain adapter; updatePlayers casts it back to PlayerAdapter to call
     * setPlayers.
     */
    private RecyclerView.Adapter playerAdapter;
    private RecyclerView.LayoutManager layoutManager; // layout manager


    //for pending invites
    JSONArray pendingJoinees = new JSONArray();
    /**
     * Adapter of the pending-invitee bottom sheet; the search box filters through it.
     */
    JoineeAdapter joineeAdapter;
    private BottomSheetDialog playersDialog, roleDialog;
    ProgressBar progressBar;
    /**
     * plan supplies total_players and substitutes_per_team; event supplies community_event,
     * match_type, organizer_id, completed_status and _id.
     */
    JSONObject plan, event;
    JSONArray matches = new JSONArray();
    TextView playersCountText;
    /**
     * Set by computePendingJoinees from the invite data's "accepted" array; isSelectedPlayer reads
     * it later to rebuild pendingJoinees.
     */
    JSONArray acceptedPlayers;
    /**
     * Stays null until the pending dialog has been opened once; reloadPlayers checks for null
     * before updating it.
     */
    RecyclerView joineeRecycler = null;
    /**
     * True when the match with matchwisenum 1 has a toss value other than "not_started".
     */
    Boolean tossStarted = false;
    /**
     * Filled only from organizePlayer's response and read by isSelectedJoinee.
     */
    JSONArray acceptedList = new JSONArray();
    boolean communityEvent = false;
    /**
     * Becomes "profile_id" in onCreateView when the event is a community event.
     */
    String idKey = "_id";


    /**
     * Rebuilt from acceptedList on every isSelectedJoinee call.
     */
    List<String> acceptedIds = new ArrayList<>(); // local maintainance of list of accepted players
    /**
     * Roles picked in the open role dialog, keyed "team_role" and "player_role".
     */
    HashMap<String, String> selectedRoles = new HashMap<>();
    /**
     * Ids ticked in the current pending dialog and not yet submitted. The dismiss listener uses
     * them to take those joinees back out of players.
     */
    JsonList newPlayerIds = new JsonList();
    /**
     * Must stay index-aligned with players: code finds an id's index here and removes the entry at
     * that same index from players. computePendingJoinees and isSelectedPlayer rebuild it from
     * players in order.
     */
    JsonList playerIds = new JsonList();


    /**
     * Builds the screen, parses the stored event state into fields, wires the Add button, the
     * playing switch and Back, then calls loadPlayers to fill the list.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_accepeted_status, container, false);

        setElevation(view.findViewById(R.id.toolbar));
        joineeList = (ExpandableHeightRecycleview) view.findViewById(R.id.joinees);
        // The list's size does not depend on its content; its height comes from setExpanded in the
        // load and refresh methods.
        joineeList.setHasFixedSize(true);
        progressBar= (ProgressBar) view.findViewById(R.id.bar);
        // Stays visible until loadPlayers' success callback hides it.
        progressBar.setVisibility(View.VISIBLE);
        layoutManager = new LinearLayoutManager(getActivity());
        joineeList.setLayoutManager(layoutManager);

        eventRepo = getDataManager().getMatch();

        // The parses run in order inside one try, so a JSONException stops at the first bad string
        // and every later field keeps its initial value.
        try {
            plan = new JSONObject(eventRepo.getPlan());
            event = new JSONObject(eventRepo.getEventJson());
            players = new JSONArray(eventRepo.getPlayers());
            teams = new JSONArray(eventRepo.getTeams());
            // Only the exact string "yes" counts as a community event; getString throws when the
            // key is missing, which ends this block.
            communityEvent = event.getString("community_event").equals("yes");
            if(communityEvent){
                idKey = "profile_id";
            }

            matches = new JSONArray(eventRepo.getMatches());
            teamLabel="Team";

            // Searches for the match whose matchwisenum is 1 and keeps the first one found. For
            // matches numbered 2, 1, 3 the loop stops at index 1.
            try {
                JSONObject currentMatch = new JSONObject();
                for ( int i = 0; i < matches.length(); i++)
                {
                    JSONObject matchJO = matches.getJSONObject(i);
                    if ( matchJO.getInt("matchwisenum") == 1 )
                    {
                        currentMatch = matches.getJSONObject(i);
                        break;
                    }
                }
                // The length check covers the case where no match is numbered 1: currentMatch is
                // then empty and getString("toss") would throw. A toss of "not_started" keeps Add
                // visible; any other value hides it.
                if (currentMatch.length()!=0 && !currentMatch.getString("toss").equals("not_started")){
                    tossStarted = true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    Button addButton = (Button) view.findViewById(R.id.add);
    addLayout = (LinearLayout) view.findViewById(R.id.xc);
    // The toss flag is final for this view, so Add stays hidden until the fragment is recreated.
    if (tossStarted){
        addLayout.setVisibility(View.GONE);
    }
    addButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The click handler compares these labels as text, so a label changed here must also
            // change in the comparisons below.
            final CharSequence[] options = {"Add from Accepted Players","Add Dummy Players"};
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("Add Players");
            builder.setItems(options, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (options[which].equals("Add from Accepted Players")) {
                        showAcceptedPlayers();
                    }
                    else if (options[which].equals("Add Dummy Players")) {
                        // DummyPlayersFragment receives "from" set to "final" in its arguments.
                        Fragment dummyFrag = new DummyPlayersFragment();
                        Bundle data = new Bundle();
                        data.putString("from","final");
                        dummyFrag.setArguments(data);
                        // Replaces this fragment in the shared container; the transaction is not
                        // added to the back stack.
                        getFragmentManager().beginTransaction().replace(R.id.manage_container, dummyFrag).commit();
                    }
                }

            });
            builder.show();
        }
    });
    // Read once here and captured by the switch listener below.
    String organizerId = ((EventManagement) getActivity()).organizerId;

    playingSwitch = (SwitchCompat) view.findViewById(R.id.playing_not);
     // Checking the switch asks the server to add the organizer as a player, and unchecking asks
     // it to remove them. Both requests go through organizePlayer, whose result resets the switch
     // through refreshPlayers.
     playingListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            try {
                if (isChecked) {
                    // Only equality is tested, as strings. With total_players 11 and 11 players
                    // the add is refused and the switch flips back; with 10 players the organizer
                    // is added.
                    if (!plan.get("total_players").toString().equals(String.valueOf(players.length())) ) {
                        // The organizer's player entry is built from the signed-in profile JSON,
                        // with the activity's organizerId as _id; getString throws if any of these
                        // profile keys is missing.
                        UserSession userSession = getDataManager().getProfile();
                        JSONObject profileJson = new JSONObject(userSession.getUserJson());
                        JSONObject orgo = new JSONObject();
                        orgo.put("_id",organizerId);
                        orgo.put("profile_pic",profileJson.getString("profile_pic"));
                        orgo.put("profile_gender",profileJson.getString("gender"));
                        orgo.put("dummy",false);
                        orgo.put("name",profileJson.getString("name"));
                        orgo.put("city",profileJson.getString("city"));
                        orgo.put("individualrating",profileJson.getString("individualrating"));
                        // New entries get fixed defaults: team 0, position -1, empty role and team
                        // names, check-in "Waiting" and fee "not_paid".
                        orgo.put("team_num", 0);
                        orgo.put("team_pos", -1);
                        orgo.put("team_name","");
                        orgo.put("player_role","");
                        orgo.put("check_in_status","Waiting");
                        orgo.put("team_role","");
                        orgo.put("fee_status","not_paid");
                        orgo.put("country", profileJson.getString("country"));

                        // The request carries a copy of players with the organizer appended;
                        // onSuccess replaces players with the server's list.
                        JSONArray requestPlayers = new JSONArray(players.toString());
                        requestPlayers.put(orgo);
                        //Add Organizer as a player
                        JSONObject addPlayerObj = new JSONObject();
                        // The server receives the full list including the organizer, not just the
                        // new entry.
                        addPlayerObj.put("players",requestPlayers);
                        addPlayerObj.put("new_players",new JSONArray());
                        addPlayerObj.put("event_id",getDataManager().getEventId());
                        // The add request carries team_num 0; the remove request below has no
                        // team_num.
                        addPlayerObj.put("team_num",0);
                        addPlayerObj.put("match_type",event.getString("match_type"));
                        addPlayerObj.put("organizer_id",event.getString("organizer_id"));
                        addPlayerObj.put("type","add");
                        organizePlayer(addPlayerObj);
                    }else {
                        // Detaching the listener keeps setChecked(false) from running the
                        // unchecked branch and sending a remove request.
                        playingSwitch.setOnCheckedChangeListener(null);
                        playingSwitch.setChecked(false);
                        // this is the anonymous listener itself, which is the same object as
                        // playingListener.
                        playingSwitch.setOnCheckedChangeListener(this);
                        Toast.makeText(getActivity(),"Sufficient players have already been chosen",Toast.LENGTH_LONG).show();
                    }
                }else {
                    // The unchecked branch copies players, finds the organizer by _id and drops
                    // that entry by index, so the copy's order must match players.
                    JsonList remainingPlayers = new JsonList();
                    remainingPlayers = JsonParser.parse(players.toString());
                    int numOfPlayers = players.length();
                    JSONObject orgoObject = new JSONObject();
                    // orgoObject records the organizer's team_num, with 0 when the organizer is
                    // not found.
                    orgoObject.put("team_num",0);
                    for (int i = 0; i< numOfPlayers; i++){
                        // getString("_id") throws for an entry without an _id, and the catch below
                        // then ends the whole handler.
                        if (players.getJSONObject(i).getString("_id").equals(organizerId)){
                            orgoObject.put("team_num", players.getJSONObject(i).get("team_num"));
                            // Removing by index i relies on remainingPlayers keeping the same
                            // order as players.
                            remainingPlayers.remove(i);
                            break;
                        }
                    }
                    // If the organizer was not found, the request carries every player unchanged.
                    JSONArray requestPlayers = new JSONArray(remainingPlayers);
                    //Remove Organizer as a player
                    JSONObject removePlayerObj = new JSONObject();
                    removePlayerObj.put("event_id",getDataManager().getEventId());
                    removePlayerObj.put("players",requestPlayers);
                    removePlayerObj.put("new_players",new JSONArray());
                    removePlayerObj.put("match_type",event.getString("match_type"));
                    removePlayerObj.put("organizer_id",event.getString("organizer_id"));
                    // The server tells the add and remove requests apart by this "type" value.
                    removePlayerObj.put("type","remove");
                    organizePlayer(removePlayerObj);

                }
            }catch (JSONException e){
                e.printStackTrace();
            }
        }
    };

    // The toolbar back button goes to the invite options screen instead of popping the back stack.
    FrameLayout backButton = (FrameLayout) view.findViewById(R.id.back);
    backButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            goBack();
        }

    });

        emptyMessage = (LinearLayout) view.findViewById(R.id.msg);
        countText = (TextView) view.findViewById(R.id.joinees_count);
        // Shows the count parsed in the try above; loadPlayers and refreshPlayers update it later.
        String count= String.valueOf(players.length());
        countText.setText(count);
        TextView totalNeeded = (TextView) view.findViewById(R.id.needed);

        try {
            // The required total comes straight from the plan's total_players value, shown as
            // text.
            totalNeeded.setText(plan.get("total_players").toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Records which management screen is showing through the data manager.
        getDataManager().setManageScreen("FinaListPlayers");
        // Runs last, after every view and listener it uses has been set.
        loadPlayers();

        return view;
    }

    /**
     * Posts to "player_organizer" when a connection is available. Success and failure both end in
     * refreshPlayers, which hides the progress dialog opened here and resets the switch to match
     * the players list. So when a request fails, the switch the user toggled returns to its
     * previous state.
     */
    public void organizePlayer(final JSONObject obj){
        if (isConnected()) {
            showProgressDialog();
            getConnectionTracker().post("player_organizer", obj, new ApiClient.ApiCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    try {
                        // The response holds data.players, data.teams and data.accepted; a missing
                        // key throws, and the rest of this block, including refreshPlayers, is
                        // then skipped.
                        players = response.getJSONObject("data").getJSONArray("players");
                        teams = response.getJSONObject("data").getJSONArray("teams");
                        getDataManager().setMatchTeams(teams.toString());

                        acceptedList = response.getJSONObject("data").getJSONArray("accepted");
                        // The "accepted" array in the saved invite data is replaced, so later
                        // calls to computePendingJoinees work from the server's list. This local
                        // obj hides the method's parameter.
                        JSONObject obj = getDataManager().getInviteData();
                        obj.put("accepted",acceptedList);
                        getDataManager().saveInviteData(obj);


                        getDataManager().savePlayers(players.toString());
                        // refreshPlayers is also what hides the progress dialog opened above.
                        refreshPlayers();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onError(String errorMessage) {
                    // refreshPlayers runs with players unchanged, so the switch flips back to
                    // match it.
                    showRecheckInternetError();
                    hideProgressDialog();
                    refreshPlayers();
                }
            });
        } else {
            // No request is made; refreshPlayers still runs to undo the user's switch toggle.
            showNoInternetError();
            refreshPlayers();
        }
    }

    /**
     * Decides, through isSelectedJoinee, whether the activity's organizerId is a player or in
     * acceptedList. It then sets the switch with its listener detached and redraws the count and
     * list from the players field.
     */
    private void refreshPlayers(){
        String organizerId = ((EventManagement) getActivity()).organizerId;
        getRequestManager().subscribeJson(new RequestManager.JsonCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                String count= String.valueOf(players.length());
                countText.setText(count);
                try {
                    // The observable's object holds the result under "data".
                    if (response.getBoolean("data")){
                        // The listener is detached so setChecked sends no request, then reattached
                        // so later user toggles still send one.
                        playingSwitch.setOnCheckedChangeListener(null);
                        playingSwitch.setChecked(true);
                        playingSwitch.setOnCheckedChangeListener(playingListener);
                    }else {
                        playingSwitch.setOnCheckedChangeListener(null);
                        playingSwitch.setChecked(false);
                        playingSwitch.setOnCheckedChangeListener(playingListener);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // A new adapter is built on each refresh; an empty list gets an adapter over an
                // empty array and shows the empty message instead.
                if(players.length()!=0){
                    playerAdapter= new PlayerAdapter(players);
                    joineeList.setAdapter(playerAdapter);
                    joineeList.setExpanded(true);
                    emptyMessage.setVisibility(View.GONE);
                }else{
                    playerAdapter= new PlayerAdapter(new JSONArray());
                    joineeList.setAdapter(playerAdapter);
                    joineeList.setExpanded(true);
                    emptyMessage.setVisibility(View.VISIBLE);
                }
                // This closes the progress dialog opened by organizePlayer or loadPlayers.
                hideProgressDialog();
            }

            @Override
            public void onError(String errorMessage) {
                showGenericError();
                hideProgressDialog();
            }

            @Override
            public Observable<JSONObject> getObservable() {
                // defer makes isSelectedJoinee run when the request manager subscribes, so it
                // reads players and acceptedList as they are at that moment.
                return Observable.defer(new Callable() {
                    @Override
                    public ObservableSource<JSONObject> call() {
                        return Observable.just(isSelectedJoinee(organizerId));
                    }
                });
            }
        });
    }

    /**
     * Returns {"data": true} when mJid is an _id in acceptedList or in players. For example, with
     * acceptedList empty and the organizer present in players the result is true. It also rebuilds
     * acceptedIds.
     */
    private JSONObject isSelectedJoinee(String mJid){
        acceptedIds = new ArrayList<>();
        JSONObject object = new JSONObject();
        boolean playerSelected = false;
        try {
            int numOfAccepted = acceptedList.length();
            if (numOfAccepted!=0){
                for ( int k = 0; k < numOfAccepted; k++)
                {
                    // Each entry has its own try, so one entry without an _id is skipped and the
                    // rest are still read.
                    try {
                        acceptedIds.add(acceptedList.getJSONObject(k).getString("_id"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            // acceptedList is checked first; players are scanned only when the id is not found
            // there.
            if (acceptedIds.contains(mJid)){
                playerSelected = true;
            }else {
                int numOfPlayers = players.length();
                for (int i= 0; i<numOfPlayers; i++){
                    try {
                        if (players.getJSONObject(i).getString("_id").equals(mJid)){
                            playerSelected = true;
                            break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Wrapped under "data" because refreshPlayers reads that key.
            object.put("data",playerSelected);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * Replaces this screen with the invite options screen in the shared container.
     */
    public void goBack(){
        getFragmentManager().beginTransaction().replace(R.id.manage_container, new InviteOptionsFragment()).commit();

    }

    /**
     * Hides the list and recomputes pendingJoinees and playerIds from the saved invite data. It
     * then redraws the list, attaches the switch listener unless the event has started, and calls
     * refreshPlayers to set the switch and count.
     */
    private void loadPlayers() {
        showProgressDialog();
        joineeList.setVisibility(View.GONE);

        // The invite data is read now and captured for the deferred computation.
        final JSONObject eventJsonRepo = getDataManager().getInviteData();

        getRequestManager().subscribeJson(new RequestManager.JsonCallback() {
                                              @Override
                                              public void onSuccess(JSONObject response) {
                if(players.length()!=0){
                    playerAdapter= new PlayerAdapter(players);
                    joineeList.setAdapter(playerAdapter);
                    joineeList.setExpanded(true);
                    emptyMessage.setVisibility(View.GONE);
                }else{
                    playerAdapter= new PlayerAdapter(new JSONArray());
                    joineeList.setAdapter(playerAdapter);
                    joineeList.setExpanded(true);
                    emptyMessage.setVisibility(View.VISIBLE);
                }
                try {
                    // An event with completed_status "STARTED" gets a disabled switch.
                    // refreshPlayers reattaches playingListener in either case, but a disabled
                    // switch cannot be toggled by the user.
                    if (!event.getString("completed_status").equals("STARTED")){
                        playingSwitch.setOnCheckedChangeListener(playingListener);
                    }else {
                        playingSwitch.setEnabled(false);                                                          }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The list was hidden at the start of loadPlayers and becomes visible again here.
                joineeList.setVisibility(View.VISIBLE);

                // refreshPlayers redraws the list again and then closes its own progress dialog.
                refreshPlayers();


                hideProgressDialog();
                // The progress bar shown in onCreateView is hidden only here.
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onError(String errorMessage) {
            }

            @Override
            public Observable<JSONObject> getObservable() {
                return Observable.defer(new Callable() {
                    @Override
                    public ObservableSource<JSONObject> call() {
                        // The returned object is empty; the real output is the pendingJoinees,
                        // playerIds and acceptedPlayers fields set as side effects.
                        return Observable.just(computePendingJoinees(eventJsonRepo));
                    }
                });
            }
        });
    }

    /**
     * Recomputes pendingJoinees from the latest invite data, then opens the pending dialog. If
     * matches exist and the event has started, it shows a toast instead.
     */
    private void showAcceptedPlayers(){
        showProgressDialog();
        final JSONObject eventJsonRepo = getDataManager().getInviteData();

        getRequestManager().subscribeJson(new RequestManager.JsonCallback() {
                                              @Override
                                              public void onSuccess(JSONObject response) {
                try {
                    // With no matches at all the dialog opens whatever the completed_status is.
                    if(matches.length() >0){
                        if (!event.getString("completed_status").equals("STARTED")){
                            showPendingDialog();
                        }else {
                            Toast.makeText(getActivity(),"You can't edit as Event has Already Started!",Toast.LENGTH_LONG).show();
                        }
                    }else {
                        showPendingDialog();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Hidden on both branches, including when only the toast is shown.
                hideProgressDialog();
            }

            @Override
            public void onError(String errorMessage) {
            }

            @Override
            public Observable<JSONObject> getObservable() {
                return Observable.defer(new Callable() {
                    @Override
                    public ObservableSource<JSONObject> call() {
                        return Observable.just(computePendingJoinees(eventJsonRepo));
                    }
                });
            }
        });
    }

    /**
     * Rebuilds playerIds from players in order and sets pendingJoinees to the accepted invitees
     * whose _id is not among them. Example: players a, b and accepted a, c, d give pending c, d.
     * It always returns an empty object.
     */
    private JSONObject computePendingJoinees(JSONObject eventJsonRepo){
        int numOfPlayers = players.length();
        // Rebuilt in the same order as players so that indexes found in one apply to the other.
        playerIds = new JsonList();
        for (int j = 0; j<numOfPlayers;j++){
            try {
                playerIds.add(players.getJSONObject(j).get("_id").toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        try {
            // getJSONArray throws when the invite data has no "accepted" key; pendingJoinees then
            // keeps its previous value.
            acceptedPlayers = eventJsonRepo.getJSONArray("accepted");
            int acceptedPlayersCount = acceptedPlayers.length();
            // A fresh array, so joinees left over from an earlier run do not remain.
            pendingJoinees = new JSONArray();
            for ( int i = 0; i < acceptedPlayersCount; i++) {
                if (!playerIds.contains(acceptedPlayers.getJSONObject(i).getString("_id"))){
                    pendingJoinees.put(acceptedPlayers.getJSONObject(i));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new JSONObject();
    }


    /**
     * Draws one card per entry of the array it was given and offers role and removal actions on
     * each card. Its players field hides the fragment's field of the same name.
     */
    class PlayerAdapter extends RecyclerView.Adapter<com.briradex.pla4.cricket.ManageEvent.invite.JoineeFragment.PlayerAdapter.PlayerHolder> {
        /**
         * When built from the fragment's players, this is the same array object, so edits made
         * through either name are seen by both.
         */
        private JSONArray players;

        PlayerAdapter(JSONArray players) {
            this.players = players;
        }

        @Override
        public PlayerHolder onCreateViewHolder(ViewGroup parent,
                              int viewType) {
            return createHolder(parent, viewType);
        }

        /**
         * Each card is inflated from R.layout.add_practice_item.
         */
        public PlayerHolder createHolder(ViewGroup parent, int viewType) {
            return new PlayerHolder(
                    LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.add_practice_item, parent, false));
        }

        @Override
        public void onBindViewHolder(PlayerHolder holder,
                                     int position) {
            bindPlayer(holder, position);
        }

        /**
         * Reads the entry at position for the avatar, capitalised name, city and two role icons. A
         * JSONException from a missing key stops the binding of that card at that point.
         */
        public void bindPlayer(com.briradex.pla4.cricket.ManageEvent.invite.JoineeFragment.PlayerAdapter.PlayerHolder holder, final int position) {
            try {


                // R.drawable.male is the fallback image passed to the loader.
                ProfileImageLoader.loadImageWithFallback(getActivity(), holder.avatar,
                        players.getJSONObject(position).getString("profile_pic"), R.drawable.male);
                holder.nameText.setText(FormatUtil.capitalizeWords(players.getJSONObject(position).get("name").toString()));
                holder.cityText.setText(players.getJSONObject(position).get("city").toString());
                // An empty team_role hides the icon; captain, vice_captain and substitute each get
                // their own drawable.
                if (!players.getJSONObject(position).getString("team_role").equals("")) {
                    holder.teamRoleIcon.setVisibility(View.VISIBLE);
                    switch (players.getJSONObject(position).get("team_role").toString()) {
                        case "captain":
                            holder.teamRoleIcon.setImageResource(R.drawable.ic_captain);
                            break;
                        case "vice_captain":
                            holder.teamRoleIcon.setImageResource(R.drawable.ic_vice_captain);
                            break;
                        case "substitute":
                            holder.teamRoleIcon.setImageResource(R.drawable.substitute);
                            break;
                    }
                } else {
                    holder.teamRoleIcon.setVisibility(View.GONE);
                }

                // The case spellings "wicket_Keeper" and "all_Rounder" must match the strings that
                // showRoleDialog stores.
                if (!players.getJSONObject(position).getString("player_role").equals("")) {
                    holder.playerRoleIcon.setVisibility(View.VISIBLE);
                    switch (players.getJSONObject(position).get("player_role").toString()) {
                        case "wicket_Keeper":
                            holder.playerRoleIcon.setImageResource(R.drawable.ic_wicket_keeper);
                            break;
                        case "batsman":
                            holder.playerRoleIcon.setImageResource(R.drawable.ic_batsmen);
                            break;
                        case "bowler":
                            holder.playerRoleIcon.setImageResource(R.drawable.icon_cricket_ball);
                            break;
                        case "all_Rounder":
                            holder.playerRoleIcon.setImageResource(R.drawable.ic_all_rounder);
                            break;
                    }
                } else {
                    holder.playerRoleIcon.setVisibility(View.GONE);
                }

                // The role area is the tap target. Once the event's completed_status is "STARTED"
                // it shows a toast instead of the menu.
                holder.rolesLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            if (!event.getString("completed_status").equals("STARTED")) {
                                // As with the Add menu, the choices are compared by their label
                                // text.
                                final CharSequence[] options = {"Assign Role", "Remove Player", "Cancel"};
                                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                builder.setItems(options, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        switch (options[which].toString()) {
                                            case "Assign Role":
                                                dialog.dismiss();
                                                try {
                                                    // presentRoles is a raw list of strings that
                                                    // showRoleDialog searches with contains and
                                                    // Collections.frequency.
                                                    List presentRoles = new ArrayList();
                                                    HashMap<String, String> currentRoles = new HashMap<>();
                                                    // currentRoles seeds the dialog so the player's
                                                    // existing roles start highlighted.
                                                    currentRoles.put("team_role", players.getJSONObject(position).getString("team_role"));
                                                    currentRoles.put("player_role", players.getJSONObject(position).getString("player_role"));

                                                    // presentRoles holds both role kinds of every
                                                    // other player. showRoleDialog uses it to refuse a
                                                    // second captain or vice captain and to count
                                                    // substitutes.
                                                    int playersLength = players.length();
                                                    for (int i= 0;i< playersLength;i++){
                                                        // Skipping the tapped player lets it keep or
                                                        // reselect its own captain or vice captain role.
                                                        if (i == position) {
                                                            continue;
                                                        }
                                                        presentRoles.add(players.getJSONObject(i).getString("team_role"));
                                                        presentRoles.add(players.getJSONObject(i).getString("player_role"));
                                                    }

                                                    showRoleDialog(position, currentRoles,presentRoles);
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }

                                                break;

                                            case "Remove Player":
                                                // Passes this adapter's array and the tapped index;
                                                // the server removes the entry.
                                                removePlayer(position, players);
                                                break;

                                            case "Cancel":
                                                dialog.dismiss();
                                                break;
                                        }
                                    }
                                });

                                builder.show();
                            } else {
                                Toast.makeText(getActivity(), "You can't edit as Event has Already Started!", Toast.LENGTH_LONG).show();
                            }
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
         * Counts the adapter's own array, which may be an empty array passed in by the empty-list
         * branches.
         */
        @Override
        public int getItemCount() {
            return players.length();
        }

        /**
         * Replaces the array and redraws every card.
         */
        public void setPlayers(JSONArray players) {
            this.players = players;
            notifyDataSetChanged();
        }

        /**
         * View references for one player card, looked up once when the holder is created.
         */
        class PlayerHolder extends RecyclerView.ViewHolder {
            // each card has name and avatar views.
            CircleImageView avatar;
            TextView nameText, cityText;
            ImageView teamRoleIcon, playerRoleIcon;
            RelativeLayout rolesLayout;

            PlayerHolder(View view) {
                super(view);
                avatar = (CircleImageView) view.
                        findViewById(R.id.profile_image);
                nameText = (TextView) view.
                        findViewById(R.id.player_name);
                cityText = (TextView) view.
                        findViewById(R.id.city);
                teamRoleIcon = (ImageView) view.
                        findViewById(R.id.team_role);
                playerRoleIcon = (ImageView) view.
                        findViewById(R.id.player_role);
                rolesLayout = (RelativeLayout) view.
                        findViewById(R.id.roles);
            }
        }
    }
    /**
     * Posts the tapped index, the whole array and the event's _id to "remove_players". On success
     * it takes the new players and teams, saves both, clears newPlayerIds and calls reloadPlayers;
     * on failure it shows an error.
     */
    private void removePlayer(final int pos,final JSONArray arr){
        showProgressDialog();
        JSONObject data = new JSONObject();
        // If the event has no _id the catch skips event_id, and the request is still sent.
        try {
            data.put("pos",pos);
            data.put("arr",arr);
            data.put("event_id",event.getString("_id"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        getConnectionTracker().post("remove_players", data, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    players = response.getJSONObject("data").getJSONArray("players");
                    // Cleared so that a later dialog dismissal does not try to undo joinees that
                    // are no longer in the list.
                    newPlayerIds = new JsonList();
                    teams = response.getJSONObject("data").getJSONArray("teams");
                    // Logs the teams returned by the server under the tag "teams".
                    Log.d("teams",teams.toString());
                    getDataManager().savePlayers(players.toString());
                    getDataManager().setMatchTeams(teams.toString());
                    // reloadPlayers opens its own progress dialog and closes it in its success
                    // callback.
                    reloadPlayers();


                } catch (JSONException e){
                    e.printStackTrace();
                }

                hideProgressDialog();


            }

            @Override
            public void onError(String errorMessage) {
                showGenericError();
                hideProgressDialog();

            }
        });
    }

    /**
     * Like refreshPlayers, but the switch follows whether the signed-in profile id is in players.
     * It also rebuilds playerIds and pendingJoinees, so a removed player reappears among the
     * pending invitees.
     */
    private void reloadPlayers(){
        showProgressDialog();
        // The data manager's profile id is used here, whereas refreshPlayers uses the activity's
        // organizerId.
        final String selectedPlayerId = getDataManager().getProfileId();

        getRequestManager().subscribeJson(new RequestManager.JsonCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                // The pending list is updated only when the dialog has been opened at least once,
                // since joineeRecycler starts null.
                if (pendingJoinees.length()!=0){
                    if (joineeRecycler!=null){
                        joineeRecycler.setAdapter(new JoineeAdapter(pendingJoinees));
                        noJoineeText.setVisibility(View.GONE);
                    }
                } else{
                    if (joineeRecycler!=null){
                        noJoineeText.setVisibility(View.VISIBLE);
                    }
                }

                // Count and list are redrawn from the players array returned by remove_players.
                String count= String.valueOf(players.length());
                countText.setText(count);
                if(players.length()!=0){
                    joineeList.setAdapter(new PlayerAdapter(players));
                    joineeList.setExpanded(true);
                    emptyMessage.setVisibility(View.GONE);
                }else{
                    joineeList.setAdapter(new PlayerAdapter(new JSONArray()));
                    joineeList.setExpanded(true);
                    emptyMessage.setVisibility(View.VISIBLE);
                }


                try {
                    // isSelectedPlayer stores its result under "bool", not the "data" key used by
                    // refreshPlayers.
                    if (response.getBoolean("bool")){
                        playingSwitch.setOnCheckedChangeListener(null);
                        playingSwitch.setChecked(true);
                        playingSwitch.setOnCheckedChangeListener(playingListener);
                    }else {
                        playingSwitch.setOnCheckedChangeListener(null);
                        playingSwitch.setChecked(false);
                        playingSwitch.setOnCheckedChangeListener(playingListener);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Closes the dialog opened at the start of reloadPlayers.
                hideProgressDialog();
            }
            @Override
            public void onError(String errorMessage) {
            }
            @Override
            public Observable<JSONObject> getObservable() {
                return Observable.defer(new Callable() {
                    @Override
                    public ObservableSource<JSONObject> call() {
                        return Observable.just(isSelectedPlayer(selectedPlayerId));
                    }
                });
            }
        });
    }

    /**
     * Bottom sheet listing accepted invitees who are not yet players. Ticking one appends it to
     * players and playerIds at once and records its id in newPlayerIds. Done sends the enlarged
     * list to the server; a dismissal that still has ids in newPlayerIds takes them back out of
     * players.
     */
    private void showPendingDialog(){
        // Starts each dialog session with no ticked joinees.
        newPlayerIds = new JsonList();
        playersDialog = new BottomSheetDialog(getActivity(), R.style.Material_App_BottomSheetDialog);
        // For each ticked id, its index in playerIds is removed from both lists. Example: players
        // a, b; ticking c gives players a, b, c and newPlayerIds c; dismissing finds c at index 2
        // and players returns to a, b.
        playersDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                for (Object id : newPlayerIds) {
                    int s = playerIds.indexOf(id);
                    if (s>-1){
                        playerIds.remove(s);
                        players.remove(s);
                    }
                }
                newPlayerIds = new JsonList();
            }
        });
        // Inflated without a parent, because the view becomes the bottom sheet's content below.
        View albumArtView = LayoutInflater.from(getActivity()).inflate(R.layout.joinee_show, null);
        setElevation(albumArtView.findViewById(R.id.topbar));

        // Stored in a field so reloadPlayers can refresh this list after a removal.
        joineeRecycler = (RecyclerView) albumArtView.findViewById(R.id.list);
        joineeRecycler.setHasFixedSize(true);
        LinearLayout select = (LinearLayout) albumArtView.findViewById(R.id.selectlayout);
        LinearLayoutManager pendingLayoutManager = new LinearLayoutManager(getActivity());
        joineeRecycler.setLayoutManager(pendingLayoutManager);

        playersCountText = (TextView) albumArtView.findViewById(R.id.players_count);
        playersCountText.setVisibility(View.GONE);
        noJoineeText = (TextView) albumArtView.findViewById(R.id.msg);

        // The select-all row and the list are shown only when there is at least one pending
        // invitee; otherwise the empty message shows.
        if (pendingJoinees.length()!=0){
            select.setVisibility(View.VISIBLE);
            joineeAdapter = new JoineeAdapter(pendingJoinees);
            joineeRecycler.setAdapter(joineeAdapter);
            noJoineeText.setVisibility(View.GONE);
        } else{
            joineeAdapter = new JoineeAdapter(new JSONArray());
            joineeRecycler.setAdapter(joineeAdapter);
            select.setVisibility(View.GONE);
            noJoineeText.setVisibility(View.VISIBLE);
        }

        final CheckBox selectAll = (CheckBox) albumArtView.findViewById(R.id.select_all);
        selectAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                try {
                    // total_players is parsed as an int and is the cap on the players list.
                    int count = Integer.parseInt(plan.get("total_players").toString());
                    int pendingJoineesLength = pendingJoinees.length();
                    // Pending joinees are added in list order until players reaches the cap.
                    // Example: cap 11, 9 players and 4 pending add the first 2. With 11 players
                    // already the loop never runs, max stays false and the box unchecks itself.
                    if (isChecked){
                        boolean max = false;
                        int j= 0;

                        // add pending joinees until the required number of players is reached
                        while (count>players.length() && j < pendingJoineesLength) {
                            // Joinees already ticked individually are skipped but still count
                            // toward j.
                            if (!newPlayerIds.contains(pendingJoinees.getJSONObject(j).get("_id").toString())){
                                newPlayerIds.add(pendingJoinees.getJSONObject(j).get("_id").toString());
                                playerIds.add(pendingJoinees.getJSONObject(j).get("_id").toString());
                                players.put(pendingJoinees.getJSONObject(j));
                            }
                            j++;
                            // max is true whenever the loop body ran, even if every joinee was
                            // already ticked.
                            max = true;
                        }

                        if (!max){
                            Toast.makeText(getActivity(),"Sufficient players have already been chosen",Toast.LENGTH_LONG).show();
                            selectAll.setOnCheckedChangeListener(null);
                            selectAll.setChecked(false);
                            selectAll.setOnCheckedChangeListener(this);
                        }else{
                            // A new adapter makes every checkbox rebind from newPlayerIds; it is
                            // built over the full pending list, so any search filter is dropped.
                            joineeAdapter = new JoineeAdapter(pendingJoinees);
                            joineeRecycler.setAdapter(joineeAdapter);
                        }
                    }else {
                        // Unchecking removes every pending joinee from newPlayerIds and from
                        // players, including joinees that were ticked one by one.
                        for ( int i = 0; i < pendingJoineesLength; i++) {

                            if (newPlayerIds.contains(pendingJoinees.getJSONObject(i).get("_id").toString())){
                                newPlayerIds.remove(pendingJoinees.getJSONObject(i).get("_id").toString());
                            }

                            if (playerIds.contains(pendingJoinees.getJSONObject(i).get("_id").toString())){
                                // The index is taken before the id is removed from playerIds, so
                                // players.remove(k) removes the matching entry.
                                int k = playerIds.indexOf(pendingJoinees.getJSONObject(i).get("_id").toString());
                                playerIds.remove(pendingJoinees.getJSONObject(i).get("_id").toString());

                                players.remove(k);
                            }
                        }
                        joineeAdapter = new JoineeAdapter(pendingJoinees);
                        joineeRecycler.setAdapter(joineeAdapter);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });



        // Unchecking select-all first runs the branch above, which takes the added joinees out of
        // players before the sheet closes.
        FrameLayout backButton = (FrameLayout) albumArtView.findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectAll.setChecked(false);
                playersDialog.cancel();
            }

        });

        FrameLayout done = (FrameLayout) albumArtView.findViewById(R.id.done);

        // Done is hidden when there is nothing to add.
        if (pendingJoinees.length()==0){
            done.setVisibility(View.GONE);
        }

        // The players array sent already contains the ticked joinees; new_players lists just their
        // ids.
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String eventId = getDataManager().getEventId();

                    JSONObject playersPoint = new JSONObject();
                    playersPoint.put("event_id", eventId);
                    playersPoint.put("players", players);
                    playersPoint.put("new_players", new JSONArray(newPlayerIds));
                    // Cleared before the sheet closes so that a later dismiss finds nothing to
                    // undo.
                    newPlayerIds = new JsonList();

                    submitTeamPlayers(playersPoint);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                playersDialog.cancel();
            }

        });

        // The search box filters the pending list by name.
        final EditText searchText = (EditText) albumArtView.findViewById(R.id.search);
        final FrameLayout clearButton = (FrameLayout) albumArtView.findViewById(R.id.search_clear);

        final RelativeLayout toolbarNormal = (RelativeLayout) albumArtView.findViewById(R.id.toolbar);
        final LinearLayout searchToolbar = (LinearLayout) albumArtView.findViewById(R.id.card_search);
        // The search bar starts hidden; the search icon swaps it in for the normal toolbar and its
        // back button swaps it out again.
        searchToolbar.setVisibility(View.GONE);
        FrameLayout back = (FrameLayout) albumArtView.findViewById(R.id.search_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchToolbar.setVisibility(View.GONE);
                toolbarNormal.setVisibility(View.VISIBLE);
                // hideKeyboard closes the soft keyboard opened for the search box.
                hideKeyboard();
            }
        });

        clearButton.setVisibility(View.GONE);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text fires onTextChanged, which restores the full list.
                searchText.setText("");
                clearButton.setVisibility(View.GONE);
            }
        });


        FrameLayout searchIcon = (FrameLayout) albumArtView.findViewById(R.id.search_icon);
        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchToolbar.setVisibility(View.VISIBLE);
                toolbarNormal.setVisibility(View.GONE);
            }
        });


        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

                if (s.length() != 0)
                    clearButton.setVisibility(View.VISIBLE);
                else
                    clearButton.setVisibility(View.GONE);
                // The filter runs on each text change using the whole current text.
                joineeAdapter.filterJoinees(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }
        });
        // The sheet is given full height.
        playersDialog.heightParam(ViewGroup.LayoutParams.MATCH_PARENT);
        playersDialog.contentView(albumArtView).show();
    }

    /**
     * Uses the activity window's decor view token, so it works whichever view has focus.
     */
    public void hideKeyboard() {

        InputMethodManager inputManager = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(getActivity().getWindow()
                .getDecorView().getWindowToken(), 0);

    }

    /**
     * Rebuilds playerIds from players and reports under "bool" whether mJid is one of their _ids;
     * acceptedList is not consulted. It also recomputes pendingJoinees from the acceptedPlayers
     * saved by the last computePendingJoinees.
     */
    private JSONObject isSelectedPlayer(String mJid){
        boolean playerSelected = false;
        try {
            playerIds = new JsonList();
            int numOfPlayers = players.length();
            for (int i= 0; i<numOfPlayers; i++){
                try {
                    playerIds.add(players.getJSONObject(i).get("_id").toString());
                    // No break here: every entry must still be added to playerIds after a match is
                    // found.
                    if (players.getJSONObject(i).getString("_id").equals(mJid)){
                        playerSelected = true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Example: accepted a, b, c and players a after b was removed give pending b, c.
            int acceptedPlayersCount = acceptedPlayers.length();
            pendingJoinees= new JSONArray();
            for ( int i = 0; i < acceptedPlayersCount; i++) {
                if (!playerIds.contains(acceptedPlayers.getJSONObject(i).getString("_id"))){
                    pendingJoinees.put(acceptedPlayers.getJSONObject(i));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONObject obj = new JSONObject();
        try {
            // Stored under "bool" because reloadPlayers reads that key.
            obj.put("bool",playerSelected);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * Lists pending invitees with a checkbox each and supports filtering by name.
     */
    class JoineeAdapter extends RecyclerView.Adapter<com.briradex.pla4.cricket.ManageEvent.invite.JoineeFragment.JoineeAdapter.JoineeHolder>  {
        private JSONArray shownJoinees; // a filtered subset of allJoinees
        private JSONArray allJoinees; // the full unfiltered list
        /**
         * Both fields start as the same array. Filtering swaps in new arrays for shownJoinees, and
         * allJoinees is never modified here.
         */
        JoineeAdapter (JSONArray joinees) {
            this.shownJoinees = joinees;
            this.allJoinees = this.shownJoinees;
        }
        @Override
        public JoineeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        public JoineeHolder createHolder(ViewGroup parent, int viewType) {
            return new JoineeHolder(
                    LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.joinee_select, parent, false));
        }
        @Override
        public void onBindViewHolder(JoineeHolder holder, int position) {
            bindJoinee(holder, position);
        }

        /**
         * position is an index into shownJoinees, so with a filter active it still resolves to the
         * joinee shown on that row.
         */
        public void bindJoinee(final com.briradex.pla4.cricket.ManageEvent.invite.JoineeFragment.JoineeAdapter.JoineeHolder holder, final int position) {
            try {
                // A new listener is built on every bind, capturing this holder and position.
                final CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked){
                            try {
                                // A joinee can be added only while players is under the cap: with
                                // total_players 11, a list of 10 allows one more and a list of 11
                                // refuses.
                                if ((Integer.parseInt(plan.get("total_players").toString())> players.length())){
                                    // The duplicate check keeps a joinee from being appended twice
                                    // if its box is ticked again.
                                    if (!newPlayerIds.contains(shownJoinees.getJSONObject(position).get("_id").toString())){
                                        newPlayerIds.add(shownJoinees.getJSONObject(position).get("_id").toString());
                                        // players and playerIds are both appended to, which keeps
                                        // their indexes aligned.
                                        players.put(shownJoinees.getJSONObject(position));
                                        playerIds.add(shownJoinees.getJSONObject(position).get("_id").toString());

                                    }
                                }else {
                                    // The box is unchecked with its listener detached, so the
                                    // unchecked branch does not run and remove anything.
                                    holder.selectBox.setOnCheckedChangeListener(null);
                                    holder.selectBox.setChecked(false);
                                    holder.selectBox.setOnCheckedChangeListener(this);
                                    Toast.makeText(getActivity(),"Sufficient players have already been chosen",Toast.LENGTH_LONG).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }else {
                            try {
                                // Unchecking drops the id from newPlayerIds and removes the entry
                                // at the matching playerIds index from players.
                                if (newPlayerIds.size()!=0){
                                    int k = newPlayerIds.indexOf(shownJoinees.getJSONObject(position).get("_id").toString());
                                    if (k>-1){
                                        newPlayerIds.remove(k);
                                    }
                                }

                                if (playerIds.size()!=0){
                                    int s = playerIds.indexOf(shownJoinees.getJSONObject(position).get("_id").toString());
                                    if (s>-1){
                                        playerIds.remove(s);
                                        players.remove(s);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                };

                // Avatar loads with the same male fallback image as the player cards.
                ProfileImageLoader.loadImageWithFallback(getActivity(), holder.avatar,
                        shownJoinees.getJSONObject(position).getString("profile_pic"), R.drawable.male);
                holder.nameText.setText(shownJoinees.getJSONObject(position).get("name").toString());
                // An empty city hides the city line.
                if (!shownJoinees.getJSONObject(position).getString("city").equals("")){
                    holder.cityText.setVisibility(View.VISIBLE);
                    holder.cityText.setText(shownJoinees.getJSONObject(position).getString("city"));
                }else {
                    holder.cityText.setVisibility(View.GONE);
                }


                // The checkbox state comes from newPlayerIds, with the listener detached. A reused
                // view's old listener would otherwise fire and add or remove players.
                if (newPlayerIds.indexOf(shownJoinees.getJSONObject(position).get("_id").toString())!= -1){
                    holder.selectBox.setOnCheckedChangeListener(null);
                    holder.selectBox.setChecked(true);
                    holder.selectBox.setOnCheckedChangeListener(listener);
                }else{
                    holder.selectBox.setOnCheckedChangeListener(null);
                    holder.selectBox.setChecked(false);
                    holder.selectBox.setOnCheckedChangeListener(listener);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        @Override
        public int getItemCount() {
            // Counts the filtered array, so the list shrinks while a search is active.
            return shownJoinees.length();
        }

        /**
         * Names and the query are lowercased in the default locale and stripped of whitespace
         * before matching, so "m ku" matches "Ram Kumar". An empty query restores the full list.
         */
        public void filterJoinees(String searchString) {
            searchString = searchString.toLowerCase(Locale.getDefault()).replaceAll("\\s","");
            shownJoinees = new JSONArray();
            if (searchString.length() == 0) {
                shownJoinees = allJoinees;
            } else {
                for (int i=0; i<allJoinees.length(); i++){
                    try {
                        JSONObject friendsObj = allJoinees.getJSONObject(i);
                        String friendName = friendsObj.get("name").toString().toLowerCase(Locale.getDefault()).replaceAll("\\s","");
                        if (friendName.contains(searchString)){
                            shownJoinees.put(friendsObj);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            // then refresh
            notifyDataSetChanged();
        }

        /**
         * View references for one pending-invitee row.
         */
        class JoineeHolder extends RecyclerView.ViewHolder {
            CircleImageView avatar;
            TextView nameText,cityText;
            CheckBox selectBox;
            JoineeHolder(View view) {
                super(view);
                avatar = (CircleImageView) view.
                        findViewById(R.id.profile_image);
                nameText = (TextView) view.
                        findViewById(R.id.player_name);
                selectBox = (CheckBox) view.
                        findViewById(R.id.add_frnd);
                cityText = (TextView) view.
                        findViewById(R.id.city);
            }
        }
    }

    /**
     * selectedRoles is a field shared by every opening of this dialog. It is emptied and seeded
     * with the player's current roles on each opening, so saving without changes keeps them. It holds at most one player role and one team role; clicking the chosen card clears
     * it, and clicking another card of the same kind shows a toast.
     */
    public void showRoleDialog(final int pos,HashMap<String,String> currentRoles,List presentRoles){
        // Reset so roles picked in an earlier opening do not carry over.
        selectedRoles = new HashMap<>();
        roleDialog = new BottomSheetDialog(getActivity(), R.style.Material_App_BottomSheetDialog);
        View albumArtView = LayoutInflater.from(getActivity()).inflate(R.layout.roles_item, null);

        final CardView batsmanCard = (CardView) albumArtView.findViewById(R.id.batsman);
        final CardView bowlerCard = (CardView) albumArtView.findViewById(R.id.bowler);
        final CardView allRounderCard = (CardView) albumArtView.findViewById(R.id.all_rounder);
        final CardView captainCard = (CardView) albumArtView.findViewById(R.id.captain);
        final CardView viceCaptainCard = (CardView) albumArtView.findViewById(R.id.vice_captain);
      final   CardView substituteCard = (CardView) albumArtView.findViewById(R.id.substitute);

        // Save writes the chosen roles into players at pos in place, with a missing role becoming
        // an empty string. It then posts the whole players array through updatePlayers.
        FrameLayout save = (FrameLayout) albumArtView.findViewById(R.id.save);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (selectedRoles.containsKey("team_role")){
                        players.getJSONObject(pos).put("team_role",selectedRoles.get("team_role"));
                    }else {
                        players.getJSONObject(pos).put("team_role","");
                    }

                    if (selectedRoles.containsKey("player_role")){
                        players.getJSONObject(pos).put("player_role",selectedRoles.get("player_role"));
                    }else {
                        players.getJSONObject(pos).put("player_role","");
                    }
                    JSONObject eve = new JSONObject();
                    // event._id identifies the event; the request body carries the full edited
                    // array.
                    eve.put("event_id",event.get("_id").toString());
                    eve.put("players",players);

                    updatePlayers(eve);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Cleared again after saving, as the back button also does.
                selectedRoles = new HashMap<>();
                roleDialog.cancel();
            }
        });

        final CardView wicketKeeperCard = (CardView) albumArtView.findViewById(R.id.wicket_keeper);
        // Seeding: the player's current player_role and team_role each match at most one card,
        // which is put into selectedRoles and highlighted with R.color.line.
        if (currentRoles.get("player_role").equals("wicket_Keeper")){
            selectedRoles.put("player_role","wicket_Keeper");
            wicketKeeperCard.setBackgroundColor(ContextCompat.getColor(getActivity(),R.color.line));
        }

        if (currentRoles.get("player_role").equals("batsman")){
            selectedRoles.put("player_role","batsman");
            batsmanCard.setBackgroundColor(ContextCompat.getColor(getActivity(),R.color.line));
        }
        if (currentRoles.get("player_role").equals("bowler")){
            selectedRoles.put("player_role","bowler");
            bowlerCard.setBackgroundColor(ContextCompat.getColor(getActivity(),R.color.line));
        }
        if (currentRoles.get("player_role").equals("all_Rounder")){
            selectedRoles.put("player_role","all_Rounder");
            allRounderCard.setBackgroundColor(ContextCompat.getColor(getActivity(),R.color.line));
        }
        // get returns the stored value, which bindPlayer's currentRoles always set, so equals is
        // called on the player's own string.
        if (currentRoles.get("team_role").equals("captain")){
            selectedRoles.put("team_role","captain");
            captainCard.setBackgroundColor(ContextCompat.getColor(getActivity(),R.color.line));
        }
        if (currentRoles.get("team_role").equals("vice_captain")){
            selectedRoles.put("team_role","vice_captain");
            viceCaptainCard.setBackgroundColor(ContextCompat.getColor(getActivity(),R.color.line));
        }
        if (currentRoles.get("team_role").equals("substitute")){
            selectedRoles.put("team_role","substitute");
            substituteCard.setBackgroundColor(ContextCompat.getColor(getActivity(),R.color.line));
        }


        // Each player-role card has three cases: no role chosen selects it, its own role chosen
        // clears it back to R.color.card_background, and another role chosen shows a toast.
        wicketKeeperCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!selectedRoles.containsKey("player_role")){
                    selectedRoles.put("player_role","wicket_Keeper");
                    wicketKeeperCard.setBackgroundColor(ContextCompat.getColor(getActivity(),R.color.line));
                }else if (selectedRoles.get("player_role").equals("wicket_Keeper")){
                    selectedRoles.remove("player_role");
                    wicketKeeperCard.setBackgroundColor(ContextCompat.getColor(getActivity(),R.color.card_background));
                }
                else {
                    showToast("Only one Player role can be selected");
                }
            }
        });

        batsmanCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!selectedRoles.containsKey("player_role")){
                    selectedRoles.put("player_role","batsman");
                    batsmanCard.setBackgroundColor(ContextCompat.getColor(getActivity(),R.color.line));
                }else if (selectedRoles.get("player_role").equals("batsman")){
                    selectedRoles.remove("player_role");
                    batsmanCard.setBackgroundColor(ContextCompat.getColor(getActivity(),R.color.card_background));
                }
                else {
                    showToast("Only one Player role can be selected");
                }
            }
        });

        bowlerCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!selectedRoles.containsKey("player_role")){
                    selectedRoles.put("player_role","bowler");
                    bowlerCard.setBackgroundColor(ContextCompat.getColor(getActivity(),R.color.line));
                }else if (selectedRoles.get("player_role").equals("bowler")){
                    selectedRoles.remove("player_role");
                    bowlerCard.setBackgroundColor(ContextCompat.getColor(getActivity(),R.color.card_background));

                }else {
                    showToast("Only one Player role can be selected");
                }
            }
        });

        allRounderCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!selectedRoles.containsKey("player_role")){
                    selectedRoles.put("player_role","all_Rounder");
                    allRounderCard.setBackgroundColor(ContextCompat.getColor(getActivity(),R.color.line));
                }else if (selectedRoles.get("player_role").equals("all_Rounder")){
                    selectedRoles.remove("player_role");
                    allRounderCard.setBackgroundColor(ContextCompat.getColor(getActivity(),R.color.card_background));
                }else {
                    showToast("Only one Player role can be selected");
                }
            }
        });

        // A captain can be picked only if no other player's roles include "captain".
        captainCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!selectedRoles.containsKey("team_role")){
                    if (!presentRoles.contains("captain")){
                        selectedRoles.put("team_role","captain");
                        captainCard.setBackgroundColor(ContextCompat.getColor(getActivity(),R.color.line));
                    }else {
                        showToast("A captain has already been selected");
                    }
                }else if (selectedRoles.get("team_role").equals("captain")){
                    selectedRoles.remove("team_role");
                    captainCard.setBackgroundColor(ContextCompat.getColor(getActivity(),R.color.card_background));
                }else {
                    showToast("Only one Team role can be selected");
                }
            }
        });

        // The vice captain check works the same way against the other players' roles.
        viceCaptainCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!selectedRoles.containsKey("team_role")){
                    if (!presentRoles.contains("vice_captain")){
                        selectedRoles.put("team_role","vice_captain");
                        viceCaptainCard.setBackgroundColor(ContextCompat.getColor(getActivity(),R.color.line));
                    }else {
                        showToast("A vice captain has already been selected");
                    }
                }else if (selectedRoles.get("team_role").equals("vice_captain")){
                    selectedRoles.remove("team_role");
                    viceCaptainCard.setBackgroundColor(ContextCompat.getColor(getActivity(),R.color.card_background));
                }else {
                    showToast("Only one Team role can be selected");
                }
            }
        });

        substituteCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!selectedRoles.containsKey("team_role")){
                    try {
                        int sub_count = 0;
                        // An empty substitutes_per_team leaves the limit at 0, so no substitute
                        // can be picked. Example: a limit of 2 with two other substitutes gives
                        // frequency 2, which is not below 2, so the toast is shown.
                        if(!plan.get("substitutes_per_team").toString().equals("")) {
                            sub_count = Integer.parseInt(plan.get("substitutes_per_team").toString());
                        }
                        if (Collections.frequency(presentRoles, "substitute")<sub_count){
                            selectedRoles.put("team_role","substitute");
                            substituteCard.setBackgroundColor(ContextCompat.getColor(getActivity(),R.color.line));
                        }else {
                            showToast("Sufficient substitutes have been chosen");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else if (selectedRoles.get("team_role").equals("substitute")){
                    selectedRoles.remove("team_role");
                    substituteCard.setBackgroundColor(ContextCompat.getColor(getActivity(),R.color.card_background));

                }
                else {
                    showToast("Only one Team role can be selected");
                }
            }
        });


        // Back discards the picks without changing players.
        FrameLayout backButton = (FrameLayout) albumArtView.findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedRoles = new HashMap<>();
                roleDialog.cancel();
            }

        });
        // The role sheet wraps its content rather than filling the screen.
        roleDialog.heightParam(ViewGroup.LayoutParams.WRAP_CONTENT);
        roleDialog.contentView(albumArtView).show();
    }


    /**
     * Posts the edited players to "update_players". On success it takes the server's players,
     * saves them and redraws the count and list; offline it only shows an error, so the in-place
     * role edits stay in players unsent.
     */
    public void updatePlayers(final JSONObject object){
        if (isConnected()) {
            showProgressDialog();

            getConnectionTracker().post("update_players", object, new ApiClient.ApiCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    try {

                        players = response.getJSONObject("data").getJSONArray("players");
                        getDataManager().savePlayers(players.toString());

                        ((PlayerAdapter) playerAdapter).setPlayers(players);
                        // The count is redrawn from the array returned by the server.
                        String count= String.valueOf(players.length());
                        countText.setText(count);
                        // A non-empty result also gets a new adapter; an empty one only shows the
                        // message.
                        if(players.length()!=0){
                            joineeList.setAdapter(new PlayerAdapter(players));
                            joineeList.setExpanded(true);
                            emptyMessage.setVisibility(View.GONE);
                        }else{
                            emptyMessage.setVisibility(View.VISIBLE);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    hideProgressDialog();
                }

                @Override
                public void onError(String errorMessage) {
                    // The progress dialog closes and players keeps the role edits made before the
                    // request.
                    showRecheckInternetError();
                    hideProgressDialog();
                }
            });
        } else {
            showNoInternetError();
        }
    }

    /**
     * Posts the players list with its newly ticked joinees to "teamsplayers". On success it reads
     * the nested data.players.players array, saves it and calls loadPlayers, which recomputes the
     * pending invitees and redraws.
     */
    public void submitTeamPlayers(JSONObject object){
        if (isConnected()) {
            showProgressDialog();

            getConnectionTracker().post("teamsplayers", object, new ApiClient.ApiCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    try {
                        // The players array is nested one level deeper here than in the other
                        // responses.
                        players = response.getJSONObject("data").getJSONObject("players").getJSONArray("players");
                        getDataManager().savePlayers(response.getJSONObject("data").getJSONObject("players").getJSONArray("players").toString());
                        // loadPlayers opens its own progress dialog, and its callbacks close it.
                        loadPlayers();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    hideProgressDialog();
                }

                @Override
                public void onError(String errorMessage) {
                    showRecheckInternetError();
                    hideProgressDialog();
                }
            });
        } else {
            // Offline, nothing is sent, and newPlayerIds was already cleared before this call.
            showNoInternetError();
        }
    }

}
