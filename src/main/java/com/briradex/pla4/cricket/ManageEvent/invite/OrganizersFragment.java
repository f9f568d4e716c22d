/*
 * Shows an event's organizers in an expanding list, lets the user add organizers from the event's
 * accepted invitees through a bottom sheet, and lets the user remove one through a per-row dialog.
 * onCreateView parses the cached event JSON, then loadOrganizers fetches the list, and
 * setOrganizers/refreshOrganizers build the id list, the pool of accepted joinees who are not yet
 * organizers, and the main list. Checking joinees in the sheet edits the shared organizers,
 * organizerIds and selectedIds state in place. Done or a removal posts the result through
 * saveOrganizers, whose response replaces that state and redraws both lists, and the sheet's back
 * button undoes the picks made in that session.
 */
package com.briradex.pla4.cricket.ManageEvent.invite;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.SpecialUtil.BaseFragment;
import com.briradex.pla4.cricket.SpecialUtil.RequestManager;
import com.briradex.pla4.cricket.Util.ProfileImageLoader;
import com.briradex.pla4.cricket.Views.BottomSheetDialog;
import com.briradex.pla4.cricket.Views.CircleImageView;
import com.briradex.pla4.cricket.Views.ExpandableHeightRecycleview;
import com.briradex.pla4.cricket.ManageEvent.info.InviteOptionsFragment;
import com.briradex.pla4.cricket.data.model.EventData;
import com.briradex.pla4.cricket.network.ApiClient;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import java.util.Locale;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import scionoftech.json.JsonList;
import scionoftech.json.JsonParser;

public class OrganizersFragment extends BaseFragment
{
    private View rootView;
    /**
     * organizers is the working list: while the sheet is open, checked joinees are appended to it
     * before any server call, and saveOrganizers overwrites it with the server's copy.
     * acceptedJoinees stays null until refreshOrganizers reads the invite data, and
     * showJoineeDialog checks for that.
     */
    JSONArray organizers,acceptedJoinees;
    /**
     * Ids of the entries in organizers, kept alongside it so most membership checks compare "_id"
     * strings instead of whole objects.
     */
    JsonList organizerIds = new JsonList();
    private RecyclerView.LayoutManager layoutManager;
    private RecyclerView.Adapter organizersAdapter;
    private ExpandableHeightRecycleview organizersList;
    private BottomSheetDialog bottomSheet;
    /**
     * Accepted joinees whose id is not in organizerIds; recomputed when the sheet opens and after
     * each save, and used as the sheet's list.
     */
    JSONArray availableJoinees = new JSONArray();
    EventData eventData;
    /**
     * Set by refreshOrganizers when the match with matchwisenum 1 has a toss other than
     * not_started.
     */
    Boolean matchStarted =false;
    JSONArray players= new JSONArray();
    /**
     * Parsed from the event plan; its total_players value caps how many organizers the sheet lets
     * the user reach.
     */
    JSONObject eventInfo;
    /**
     * Searched for matchwisenum 1 to decide matchStarted; a non-empty array also makes onAddClick
     * consult completed_status.
     */
    JSONArray matches= new JSONArray();
    /**
     * Holds the event's _id, used to fetch organizers, and completed_status, checked before an add
     * or a remove.
     */
    private JSONObject eventStatus = new JSONObject();
    LinearLayout emptyLayout;
    TextView joineesCount;
    /**
     * Ids checked in the current sheet session; reset when the sheet opens and after Back, and
     * sent to the server as new_organizers.
     */
    JsonList selectedIds = new JsonList();
    /**
     * Null until the sheet has been opened once; saveOrganizers uses that to decide whether to
     * refresh the sheet's list, and hideKeyboard uses it to pick a window token.
     */
    RecyclerView dialogList=null;
    TextView emptyMessage,playersCount;
    /**
     * Current sheet adapter, kept so the search box can filter it; when the sheet opens with no
     * available joinees it is not replaced and keeps its earlier value.
     */
    JoineeAdapter joineeAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){

        rootView = inflater.inflate(R.layout.addorg, container, false);
        setElevation(rootView.findViewById(R.id.toolbar));
        organizersList =  (ExpandableHeightRecycleview)rootView.findViewById(R.id.joinees);
        organizersList.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getActivity());
        organizersList.setLayoutManager(layoutManager);
        eventData = getDataManager().getMatch();

        // Parsed in this order, so a bad event JSON skips the plan, players and matches too,
        // leaving eventInfo null and the arrays empty.
        try {
            eventStatus = new JSONObject(eventData.getEventJson());
            eventInfo = new JSONObject(eventData.getPlan());
            players = new JSONArray(eventData.getPlayers());
            matches = new JSONArray(eventData.getMatches());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Button addButton = (Button)rootView.findViewById(R.id.add);
        addButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                OrganizersFragment.this.onAddClick();
            }
        });
        FrameLayout backButton = (FrameLayout)rootView.findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OrganizersFragment.this.onBackClick();
            }
        });
        // Records this screen's name with the data manager, then starts the organizer fetch, which
        // fills the list asynchronously after the view is returned.
        getDataManager().setManageScreen("FinaListOrganizers");
        loadOrganizers();
        return rootView;
    }

    /**
     * Entry point for fetched data; refreshOrganizers must run before saveOrganizers or
     * removeOrganizer, since it looks up emptyLayout and joineesCount and loads acceptedJoinees.
     */
    public void setOrganizers(JSONArray o){
        organizers = o;
        refreshOrganizers();
    }

    private void refreshOrganizers(){
        JSONObject checkMatch = new JSONObject();
        // Only the match with matchwisenum 1 matters; if none exists, checkMatch stays empty and
        // matchStarted stays false. A match missing "toss" throws and is only logged.
        try {
            int matchSize = matches.length();
            for (int i = 0; i < matchSize; i++) {
                if (matches.getJSONObject(i).getInt("matchwisenum") == 1) {
                    checkMatch = matches.getJSONObject(i);
                    break;
                }
            }
            if (checkMatch.length()!=0 && !checkMatch.getString("toss").equals("not_started")) {
                matchStarted =true;
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
        // Appends each organizer's "_id" as a string to organizerIds; an entry without "_id" is
        // logged and skipped.
        int size = organizers.length();
        for(int i=0;i<size;i++){
            try {
                organizerIds.add(organizers.getJSONObject(i).get("_id").toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The pool offered in the sheet comes from the invite data's accepted list; if that key is
        // missing, acceptedJoinees is never assigned, and showJoineeDialog later shows a generic
        // error instead of the sheet.
        try {
            acceptedJoinees = getDataManager().getInviteData().getJSONArray("accepted");
            int sizee = acceptedJoinees.length();
            for(int i=0;i<sizee;i++) {
                if (!organizerIds.contains(acceptedJoinees.getJSONObject(i))) {
                    availableJoinees.put(acceptedJoinees.getJSONObject(i));
                }
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
        emptyLayout = (LinearLayout)rootView.findViewById(R.id.msg);
        // Both branches install a fresh SelectedAdapter; only the data and the empty-message
        // visibility differ.
        if(organizers.length()!=0) {
            organizersAdapter = new SelectedAdapter(organizers);
            organizersList.setAdapter(organizersAdapter);
            organizersList.setExpanded(true);
            emptyLayout.setVisibility(View.GONE);
        }
        else{
            organizersAdapter = new SelectedAdapter(new JSONArray());
            organizersList.setAdapter(organizersAdapter);
            organizersList.setExpanded(true);
            emptyLayout.setVisibility(View.VISIBLE);
        }
        // The header count is the number of organizers, 0 for an empty list.
        joineesCount = (TextView)rootView.findViewById(R.id.joinees_count);
        String count = String.valueOf(organizers.length());
        joineesCount.setText(count);
    }
    /**
     * Adding is blocked only when the event has matches and its completed_status is STARTED; with
     * no matches the status is never read. A missing completed_status throws, and the click then
     * does nothing but log.
     */
    public void onAddClick(){
        try {
            if(matches.length() > 0) {
                if (!eventStatus.getString("completed_status").equals("STARTED")) {
                    showJoineeDialog();
                } else {
                    Toast.makeText(getActivity(), "You can't edit as Event has Already Started!", Toast.LENGTH_LONG).show();
                }
            }else {
                showJoineeDialog();
            }
        }catch(JSONException e){
            e.printStackTrace();
        }
    }
    /**
     * Swaps in InviteOptionsFragment in the manage container; the transaction is not added to the
     * back stack.
     */
    public void onBackClick(){
        getFragmentManager().beginTransaction().replace(R.id.manage_container, new InviteOptionsFragment())
                .commit();
    }

    /**
     * m is the row index and joinees the array that row was bound from. The payload is built
     * inside Observable.defer, so the local removal in buildRemovePayload happens only when
     * RequestManager subscribes, not when this method is called.
     */
    private void removeOrganizer(final int m , final JSONArray joinees){
        showProgressDialog();
        getRequestManager().subscribeJson(new RequestManager.JsonCallback() {
            @Override
            public void onSuccess(JSONObject j) {
                hideProgressDialog();
                try {
                    String eventId = getDataManager().getEventId();
                    JSONObject data = new JSONObject();
                    //update joinees view
                    if(organizers.length()!=0) {
                        organizersAdapter = new SelectedAdapter(organizers);
                        organizersList.setAdapter(organizersAdapter);
                        organizersList.setExpanded(true);
                        emptyLayout.setVisibility(View.GONE);
                    }
                    else {
                        organizersAdapter = new SelectedAdapter(new JSONArray());
                        organizersList.setAdapter(organizersAdapter);
                        organizersList.setExpanded(true);
                        emptyLayout.setVisibility(View.VISIBLE);
                    }
                    // The remove payload sends the trimmed organizers and whatever is still in
                    // selectedIds as new_organizers; "remover" is read from the "id" key, the same
                    // key buildRemovePayload writes.
                    data.put("event_id",eventId);
                    data.put("organizers",organizers);
                    data.put("type","remove");
                    data.put("remover", j.getString("id"));
                    data.put("new_organizers",new JSONArray(selectedIds));
                    saveOrganizers(data);
                }
                catch(JSONException e)
                {
                    e.printStackTrace();
                }
            }
            @Override
            public void onError(String error) {
                // On failure the local removal already made by buildRemovePayload is kept, and the
                // list is not redrawn.
                showGenericError();
                hideProgressDialog();
            }
            @Override
            public Observable<JSONObject> getObservable() {
                return Observable.defer(new Callable<ObservableSource<? extends JSONObject>>() {
                    @Override
                    public ObservableSource<? extends JSONObject> call() {
                        return observeRemoval();
                    }

                    public ObservableSource<? extends JSONObject> observeRemoval() {
                        return Observable.just(buildRemovePayload(m,joinees));

                    }
                });
            }
        });
    }
    // removes the organizer locally and returns the id of the removed one
    private JSONObject buildRemovePayload(int m , JSONArray joinees)
    {
        // Example: organizers [A,B,C] and m = 1 give payload {id: B's _id}, organizers [A,C] and
        // organizerIds of A and C; B's id also leaves selectedIds if it was picked this session.
        // Removal is by index into a parsed copy, so m must still match the row's position in
        // organizers; past the end, only the payload is built.
        JSONObject payload = new JSONObject();
        JsonList orgsList = JsonParser.parse(organizers.toString());
        try {
            payload.put("id", joinees.getJSONObject(m).getString("_id"));
            if(selectedIds.contains(joinees.getJSONObject(m).getString("_id")))
                selectedIds.remove(joinees.getJSONObject(m).getString("_id"));
            if(orgsList.size()>m)
                orgsList.remove(m);
            organizers = new JSONArray(orgsList);
            int size = organizers.length();
            // organizerIds is replaced, not patched, so it mirrors the trimmed organizers.
            organizerIds = new JsonList();
            for(int i=0;i<size;i++){
                try {
                    organizerIds.add(organizers.getJSONObject(i).get("_id").toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return payload;
    }
    /**
     * Without a connection nothing is fetched, organizers stays null and only the no-internet
     * error is shown.
     */
    private void loadOrganizers(){
        if(isConnected()) {
            showProgressDialog();
            try {
                // GETs additionalorganizers/ with the event's _id; the response's data.organizers
                // array becomes the list through setOrganizers.
                getConnectionTracker().get("additionalorganizers/", eventStatus.getString("_id"), new ApiClient.ApiCallback() {
                    @Override
                    public void onSuccess(JSONObject resp) {
                        try {
                            setOrganizers(resp.getJSONObject("data").getJSONArray("organizers"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The progress dialog is hidden after the parse attempt, whether or not
                        // the response had the expected shape.
                        hideProgressDialog();
                    }
                    @Override
                    public void onError(String msg) {
                        showGenericError();
                        hideProgressDialog();
                    }
                });
            }catch (JSONException e){
                e.printStackTrace();
            }
        }
        else{
            showNoInternetError();
        }
    }
    //send back response back to the server with new organizers
    public void saveOrganizers(JSONObject data){
        if(isConnected()) {
            showProgressDialog();
            // POSTs the payload to organizers; the response nests the new list as
            // data.organizers.organizers.
            getConnectionTracker().post("organizers", data, new ApiClient.ApiCallback() {
                @Override
                public void onSuccess(JSONObject resp) {
                    try {
                        // The server's list replaces the local one, so local edits not reflected
                        // in the response are dropped.
                        organizers = resp.getJSONObject("data").getJSONObject("organizers").getJSONArray("organizers");
                        int size = organizers.length();
                        // Rebuilt from the new list so later checks match the saved state.
                        organizerIds = new JsonList();
                        for(int i=0;i<size;i++){
                            try {
                                organizerIds.add(organizers.getJSONObject(i).get("_id").toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // This pass compares "_id" strings, so joinees just saved as organizers
                        // leave the pool. Example: accepted [A,B,C] and organizers [A] give
                        // available [B,C].
                        try {
                            int sizee = acceptedJoinees.length();
                            availableJoinees =new JSONArray();
                            for(int i=0;i<sizee;i++) {
                                if (!organizerIds.contains(acceptedJoinees.getJSONObject(i).getString("_id"))) {
                                    availableJoinees.put(acceptedJoinees.getJSONObject(i));
                                }
                            }
                        }catch (JSONException e){
                            e.printStackTrace();
                        }
                        // dialogList stays set once any sheet has been opened, even after it was
                        // cancelled, so this refreshes the last sheet's list.
                        if(availableJoinees.length()!=0) {
                            if(dialogList!=null) {
                                dialogList.setAdapter(new JoineeAdapter(availableJoinees));
                                emptyMessage.setVisibility(View.GONE);
                            }
                        }
                        else {
                            if(dialogList!=null) {
                                emptyMessage.setVisibility(View.VISIBLE);
                            }
                        }
                        String count = String.valueOf(organizers.length());
                        joineesCount.setText(count);

                        // When the list comes back empty, only the empty message is shown and the
                        // current adapter is left in place.
                        if(organizers.length()!=0) {
                            organizersList.setAdapter(new SelectedAdapter(organizers));
                            organizersList.setExpanded(true);
                            emptyLayout.setVisibility(View.GONE);
                        }
                        else {
                            emptyLayout.setVisibility(View.VISIBLE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    hideProgressDialog();
                }
                @Override
                public void onError(String msg) {
                    // A failed save keeps the local organizers and ids as they were after the
                    // picks or removal.
                    showRecheckInternetError();
                    hideProgressDialog();
                }
            });
        }
        else{
            showNoInternetError();
        }
    }

    private void showJoineeDialog(){
        // acceptedJoinees is null until refreshOrganizers has read the invite data.
        if (acceptedJoinees == null) {
            showGenericError();
            return;
        }
        try {
            // Rebuilt each time so the sheet offers exactly the accepted joinees whose id is not
            // yet in organizerIds.
            int s = acceptedJoinees.length();
            availableJoinees = new JSONArray();
            for (int i = 0; i < s; i++) {
                if (!organizerIds.contains(acceptedJoinees.getJSONObject(i).getString("_id"))) {
                    availableJoinees.put(acceptedJoinees.getJSONObject(i));
                }
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
        // A fresh session: picks start empty, and each pick both enters selectedIds and is
        // appended to organizers at once.
        selectedIds = new JsonList();
        bottomSheet = new BottomSheetDialog(getActivity(), R.style.Material_App_BottomSheetDialog);
        View sheetView = LayoutInflater.from(getActivity()).inflate(R.layout.joinee_show, null);
        setElevation(sheetView.findViewById(R.id.topbar));
        dialogList = (RecyclerView)sheetView.findViewById(R.id.list);
        dialogList.setHasFixedSize(true);
        LinearLayout selectLayout= (LinearLayout)sheetView.findViewById(R.id.selectlayout);
        LinearLayoutManager layoutMgr = new LinearLayoutManager(getActivity());
        dialogList.setLayoutManager(layoutMgr);
        playersCount = (TextView)sheetView.findViewById(R.id.players_count);
        playersCount.setVisibility(View.GONE);

        emptyMessage = (TextView) sheetView.findViewById(R.id.msg);
        // With nothing to offer, the select-all row is hidden and joineeAdapter is not replaced.
        if(availableJoinees.length()!=0){
            selectLayout.setVisibility(View.VISIBLE);
            joineeAdapter = new JoineeAdapter(availableJoinees);
            dialogList.setAdapter(joineeAdapter);
            emptyMessage.setVisibility(View.GONE);
        }
        else{
            selectLayout.setVisibility(View.GONE);
            emptyMessage.setVisibility(View.VISIBLE);
        }
        CheckBox selectAll = (CheckBox)sheetView.findViewById(R.id.select_all);
        selectAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                try {
                    // The cap comes from the plan's total_players, read as text and parsed; the
                    // loop below keeps adding while organizers is below it.
                    int n_players = Integer.parseInt(eventInfo.get("total_players").toString());
                    int s = availableJoinees.length();
                    if(isChecked){
                        int i=0;
                        boolean canAdd = false;
                        // Example: total_players 5, 3 organizers and 4 available joinees; the
                        // first two are added, organizers reaches 5 and the loop stops, leaving
                        // the other two unchecked.
                        while (n_players>organizers.length() && i<s) {
                            canAdd = true;
                            if(!selectedIds.contains(availableJoinees.getJSONObject(i).get("_id").toString())){
                                selectedIds.add(availableJoinees.getJSONObject(i).get("_id").toString());
                            }
                            if(!organizerIds.contains(availableJoinees.getJSONObject(i).get("_id").toString())) {
                                organizers.put(availableJoinees.getJSONObject(i));
                                organizerIds.add(availableJoinees.getJSONObject(i).get("_id").toString());
                            }
                            i++;
                        }
                        // canAdd stays false only when organizers was already at or above the cap;
                        // the box is unchecked with the listener detached so the revert does not
                        // run the uncheck branch.
                        if(!canAdd){
                            Toast.makeText(getActivity(),"Sufficient players have already been chosen",Toast.LENGTH_LONG).show();
                            selectAll.setOnCheckedChangeListener(null);
                            selectAll.setChecked(false);
                            selectAll.setOnCheckedChangeListener(this);
                        }
                        else{
                            // A new adapter rebinds every row, so the checkboxes follow the
                            // updated organizerIds.
                            joineeAdapter = new JoineeAdapter(availableJoinees);
                            dialogList.setAdapter(joineeAdapter);
                        }
                    }
                    else{
                        // Unchecking drops every available joinee from selectedIds, organizers and
                        // organizerIds; since the pool excludes organizers that existed when the
                        // sheet opened, only picks from this session are undone.
                        JsonList selectedOrganizers = JsonParser.parse(organizers.toString());
                        for(int i=0;i<s;i++){
                            if(selectedIds.contains(availableJoinees.getJSONObject(i).get("_id").toString())){
                                selectedIds.remove(availableJoinees.getJSONObject(i).get("_id").toString());
                            }
                            // This removal matches the parsed joinee object against the parsed
                            // organizer entries rather than by id.
                            selectedOrganizers.remove(JsonParser.parse(availableJoinees.getJSONObject(i).toString()));
                            if(organizerIds.contains(availableJoinees.getJSONObject(i).get("_id").toString())) {
                                organizerIds.remove(availableJoinees.getJSONObject(i).get("_id").toString());
                            }
                        }
                        organizers = new JSONArray(selectedOrganizers.toString());
                        joineeAdapter = new JoineeAdapter(availableJoinees);
                        dialogList.setAdapter(joineeAdapter);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        FrameLayout back = (FrameLayout)sheetView.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unchecking select-all fires its listener only if it was checked, which undoes
                // every pick in the pool; the loop then drops any remaining organizer whose id was
                // picked row by row.
                selectAll.setChecked(false);
                try {
                    JSONArray kept = new JSONArray();
                    for (int i = 0; i < organizers.length(); i++) {
                        String id = organizers.getJSONObject(i).get("_id").toString();
                        if (selectedIds.contains(id)) {
                            organizerIds.remove(id);
                        } else {
                            kept.put(organizers.getJSONObject(i));
                        }
                    }
                    organizers = kept;
                    selectedIds = new JsonList();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Cancels the sheet without any server call.
                bottomSheet.cancel();
            }

        });
        FrameLayout done = (FrameLayout)sheetView.findViewById(R.id.done);
        // With an empty pool there is nothing to submit, so Done is hidden.
        if(availableJoinees.length() ==0)done.setVisibility(View.GONE);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                try {
                    // saveOrganizers rebuilds organizerIds from the response on success, replacing
                    // what is added here.
                    int s = selectedIds.size();
                    for(int i=0;i<s;i++) {
                        organizerIds.add(selectedIds.get(i).toString());
                    }
                    String eventId = getDataManager().getEventId();
                    JSONObject data = new JSONObject();
                    data.put("event_id",eventId);
                    // The add payload carries the full new list, already including the picks, plus
                    // the picks alone as new_organizers.
                    data.put("type","add");
                    data.put("organizers",organizers);
                    data.put("new_organizers",new JSONArray(selectedIds));
                    saveOrganizers(data);
                }
                catch(JSONException e)
                {
                    e.printStackTrace();
                }
                // The sheet closes at once, before the save returns; on success the save refreshes
                // dialogList, which still refers to this sheet's list.
                bottomSheet.cancel();
            }
        });

        //for search view
        final EditText searchView = (EditText)sheetView.findViewById(R.id.search);
        FrameLayout clear =(FrameLayout)sheetView.findViewById(R.id.search_clear);
        final RelativeLayout toolBar = (RelativeLayout) sheetView.findViewById(R.id.toolbar);
        final LinearLayout cardSearch = (LinearLayout) sheetView.findViewById(R.id.card_search);
        // Search starts hidden; the search icon swaps the toolbar for the search card and the
        // search back button swaps it back.
        cardSearch.setVisibility(View.GONE);
        FrameLayout back_s = (FrameLayout) sheetView.findViewById(R.id.search_back);
        back_s.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cardSearch.setVisibility(View.GONE);
                toolBar.setVisibility(View.VISIBLE);
                // Leaving search does not clear the query, so the filtered list stays as typed.
                hideKeyboard();
            }

        });
        clear.setVisibility(View.GONE);
        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires onTextChanged with an empty string, which restores the
                // full list through filter.
                searchView.setText("");
                clear.setVisibility(View.GONE);
            }

        });
        FrameLayout search_icon = (FrameLayout)sheetView.findViewById(R.id.search_icon);
        search_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cardSearch.setVisibility(View.VISIBLE);
                toolBar.setVisibility(View.GONE);
            }
        });
        searchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button shows only while the query is non-empty.
                if (s.length() != 0) {
                    clear.setVisibility(View.VISIBLE);
                } else {
                    clear.setVisibility(View.GONE);
                }
                // joineeAdapter is null if no sheet has yet shown any joinees.
                if (joineeAdapter != null) {
                    joineeAdapter.filter(s.toString());
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        bottomSheet.heightParam(-1);
        bottomSheet.contentView(sheetView).show();
    }

    /**
     * Uses the open sheet's window token, or else the decor view's, so the keyboard is hidden
     * whichever field has focus.
     */
    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        View view = getActivity().getWindow().getDecorView();
        // dialogList's token is null once its sheet is no longer attached to a window, which
        // selects the decor view instead.
        if (dialogList != null && dialogList.getWindowToken() != null) {
            view = dialogList;
        }
        IBinder binder = view.getWindowToken();
        int flags = 0;
        // Flags 0 asks for the keyboard to be hidden however it was shown.
        imm.hideSoftInputFromWindow(binder, flags);
    }

    /**
     * Renders the organizers list; it keeps the array reference it was given, so removeOrganizer
     * receives the same array a row was bound from.
     */
    class SelectedAdapter extends RecyclerView.Adapter<SelectedAdapter.SelectedHolder> {

        private JSONArray selectedItems;

        SelectedAdapter(JSONArray selectedItems) {
            this.selectedItems = selectedItems;
        }

        @Override
        public SelectedAdapter.SelectedHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.joinee_selected_show, parent, false);

            return new SelectedAdapter.SelectedHolder(view);
        }

        @Override
        public void onBindViewHolder(SelectedAdapter.SelectedHolder holder, final int position) {

            try {
                // A row whose entry lacks "profile_pic" or "name" throws, is logged, and is left
                // partly bound.
                ProfileImageLoader.loadImageWithFallback(getActivity(), holder.profileImage, selectedItems.getJSONObject(position).getString("profile_pic"), R.drawable.male);
                holder.nameText.setText(selectedItems.getJSONObject(position).get("name").toString());

                holder.optionsButton.setOnClickListener(new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View v) {
                                                                try {
                                                                    // Checked on each tap; unlike onAddClick it does not
                                                                    // depend on the event having matches.
                                                                    if (!eventStatus.getString("completed_status").equals("STARTED")) {
                                                                        final CharSequence[] items = {"Remove Organizer", "Cancel"};
                                                                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                                                        builder.setItems(items, new DialogInterface.OnClickListener() {
                                                                            @Override
                                                                            public void onClick(DialogInterface dialog, int which) {
                                                                                // The action is chosen by the label text, so the
                                                                                // labels in items and the case strings must stay in
                                                                                // step.
                                                                                switch (items[which].toString()) {
                                                                                    case "Remove Organizer":
                                                                                        // position is the index captured when the row was
                                                                                        // bound.
                                                                                        removeOrganizer(position, selectedItems);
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
                                                        }
                );
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            return selectedItems.length();
        }

        class SelectedHolder extends RecyclerView.ViewHolder {

            CircleImageView profileImage;
            TextView nameText;
            FrameLayout optionsButton;

            SelectedHolder(View itemView) {
                super(itemView);

                profileImage = (CircleImageView) itemView.findViewById(R.id.profile_image);
                nameText = (TextView) itemView.findViewById(R.id.player_invite_name);
                optionsButton = (FrameLayout) itemView.findViewById(R.id.options);
            }
        }
    }

    /**
     * Renders the sheet's pool with a checkbox per joinee; items is the filtered view and allItems
     * the full pool, which start as the same array.
     */
    class JoineeAdapter extends RecyclerView.Adapter<JoineeAdapter.JoineeHolder> {
        private JSONArray items;
        private JSONArray allItems;

        JoineeAdapter(JSONArray items){
            this.items = items ;
            allItems = this.items;
        }

        @Override
        public JoineeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.joinee_select, parent, false);

            return new JoineeHolder(view);
        }

        @Override
        public void onBindViewHolder(JoineeHolder holder, final int position) {
            try {
                // Built per bind so it captures this row's position in the currently filtered
                // items.
                CompoundButton.OnCheckedChangeListener checkBoxListener = new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        if(isChecked) {
                            try {
                                int n_players = Integer.parseInt(eventInfo.get("total_players").toString());
                                // Checking is accepted only while organizers is under
                                // total_players; otherwise the box is reverted with the listener
                                // detached, so the revert does not run the uncheck path.
                                if(n_players>organizers.length()) {
                                    if (!selectedIds.contains(items.getJSONObject(position).get("_id").toString())) {
                                        selectedIds.add(items.getJSONObject(position).get("_id").toString());
                                    }
                                    if(!organizerIds.contains(items.getJSONObject(position).get("_id").toString())) {
                                        organizers.put(items.getJSONObject(position));
                                        organizerIds.add(items.getJSONObject(position).get("_id").toString());
                                    }
                                } else {
                                    holder.checkBox.setOnCheckedChangeListener(null);
                                    holder.checkBox.setChecked(false);
                                    holder.checkBox.setOnCheckedChangeListener(this);
                                    Toast.makeText(getActivity(), "Sufficient players have already been chosen", Toast.LENGTH_LONG).show();
                                }
                            }catch (JSONException e){
                                e.printStackTrace();
                            }

                        } else {
                            try {
                                if(selectedIds.size()!=0){
                                    // indexOf returns -1 when the joinee was not picked this
                                    // session, and then selectedIds is left alone.
                                    int index = selectedIds.indexOf(items.getJSONObject(position).get("_id").toString());
                                    if (index > -1)
                                        selectedIds.remove(index);
                                }
                                // organizers is rebuilt from a parsed copy with the joinee's
                                // parsed object removed, then organizerIds loses the id.
                                if(organizerIds.contains(items.getJSONObject(position).getString("_id"))) {
                                    JsonList selectedOrganizers = JsonParser.parse(organizers.toString());
                                    selectedOrganizers.remove(JsonParser.parse(items.getJSONObject(position).toString()));
                                    organizers = new JSONArray(selectedOrganizers.toString());
                                    organizerIds.remove(items.getJSONObject(position).getString("_id"));
                                }
                            }catch (JSONException e){
                                e.printStackTrace();
                            }

                        }
                    }
                };
                ProfileImageLoader.loadImageWithFallback(getActivity(), holder.profileImage, items.getJSONObject(position).getString("profile_pic"), R.drawable.male);
                holder.nameText.setText(items.getJSONObject(position).get("name").toString());
                // The box reflects organizerIds; the listener is detached while setting it so
                // recycled rows do not trigger adds or removals.
                if(organizerIds.indexOf(items.getJSONObject(position).get("_id").toString())!=-1) {
                    holder.checkBox.setOnCheckedChangeListener(null);
                    holder.checkBox.setChecked(true);
                    holder.checkBox.setOnCheckedChangeListener(checkBoxListener);

                }
                else{
                    holder.checkBox.setOnCheckedChangeListener(null);
                    holder.checkBox.setChecked(false);
                    holder.checkBox.setOnCheckedChangeListener(checkBoxListener);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            // Counts the filtered items, not the whole pool.
            return items.length();
        }


        // Filters the list by name
        public void filter(String charText) {
            // Names and the query are lowercased with the default locale and stripped of all
            // whitespace before matching. Example: "Ravi Kumar" becomes "ravikumar", so "ravik"
            // and "ravi k" both match it.
            charText = charText.toLowerCase(Locale.getDefault()).replaceAll("\\s", "");
            // items gets a new array so the pool itself is never trimmed; an empty query points
            // items back to allItems.
            items = new JSONArray();
            if (charText.length() == 0) {
                items = allItems;
            } else {
                for (int i = 0; i < allItems.length(); i++) {
                    try {
                        JSONObject jsonFlag = allItems.getJSONObject(i);
                        // An entry without "name" throws, is logged and left out of the results.
                        if (jsonFlag.get("name").toString().toLowerCase(Locale.getDefault()).replaceAll("\\s", "").contains(charText)) {
                            items.put(jsonFlag);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Rebinding every row also rebuilds each checkbox listener with positions in the new
            // filtered list.
            notifyDataSetChanged();
        }

        class JoineeHolder extends RecyclerView.ViewHolder{

            CircleImageView profileImage;
            TextView nameText;
            CheckBox checkBox;

            JoineeHolder(View itemView) {
                super(itemView);

                profileImage = (CircleImageView)itemView.findViewById(R.id.profile_image);
                nameText = (TextView)itemView.findViewById(R.id.player_name);
                checkBox = (CheckBox)itemView.findViewById(R.id.add_frnd);

            }
        }
    }
}
