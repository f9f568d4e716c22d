/*
 * Shows an event's matches in a searchable list and lets the organizer pick up to two referees for
 * a match that has not started, choosing from the event's additional organizers. On creation the
 * event, plan and cached matches are read from the data manager. loadOrganizers then fetches the
 * organizers and, only if that succeeds, calls loadMatches, which runs sortMatches through the
 * request manager and puts MatchAdapter over the sorted array. Tapping an upcoming match opens a
 * bottom sheet with RefereeAdapter, whose rows edit the umpire fields of that match in the shared
 * matches array; each pick goes through a confirmation dialog showing the person's schedule. The
 * sheet's OK button posts the match, and on success the array is cached and the list rebuilt.
 */
package com.briradex.pla4.cricket.ManageEvent.referee;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Html;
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
import android.widget.Toast;

import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.SpecialUtil.BaseFragment;
import com.briradex.pla4.cricket.SpecialUtil.FormatUtil;
import com.briradex.pla4.cricket.SpecialUtil.RequestManager;
import com.briradex.pla4.cricket.Util.ProfileImageLoader;
import com.briradex.pla4.cricket.Views.CircleImageView;
import com.briradex.pla4.cricket.Views.BottomSheetDialog;
import com.briradex.pla4.cricket.data.model.EventData;
import com.briradex.pla4.cricket.network.ApiClient;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import scionoftech.json.JsonDocument;
import scionoftech.json.JsonList;
import scionoftech.json.JsonParser;

/**
 * matches is the one array that every adapter, dialog and the upload read and write. The parallel
 * id lists and the umpire flags let a position in a filtered list be traced back to an entry in
 * matches or organizers.
 */
public class RefereeAssignFragment extends BaseFragment {
    JSONObject event, plan;
    private RecyclerView matchList;
    private MatchAdapter matchAdapter;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * Index into matches, not into the filtered list, of the match whose referees are being
     * edited. It stays -1 until a match row is tapped, and the picker, the referee rows and
     * confirmAssign all read it.
     */
    int selectedMatchIndex = -1;
    private BottomSheetDialog selectionSheet;
    JSONObject profile;
    JSONArray matches;
    JSONArray organizers = new JSONArray();
    RefereeAdapter refereeAdapter;
    JSONArray teams = new JSONArray();
    int matchCount = 0, groupCount = 0;
    /**
     * Set while referee rows are bound: a row whose id equals the selected match's umpire1_id or
     * umpire2_id raises the matching flag. The picker clears both before binding, so they reflect
     * the rows bound so far, and the tap handler uses them to choose which slot a new pick fills.
     */
    boolean umpire1Assigned = false, umpire2Assigned = false, scorerAssigned = false;
    /**
     * Holds the strings "0" to "9". A minutes value found here has one digit and gets a leading
     * zero, so 5 shows as "05".
     */
    List digits;
    /**
     * Filled by sortMatches in the order of the sorted matches, so indexOf on a match id gives its
     * index in matches. organizerIds does the same for organizers, which lets a row in a filtered
     * referee list be traced back to its entry in organizers.
     */
    List<String> matchIds = new ArrayList<>();
    List<String> organizerIds = new ArrayList<>();


    /**
     * Inflates the screen, reads the profile argument and the cached event, and wires the search
     * bar and back button. It then starts the organizer request; the match list fills in later,
     * when that request chain completes.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_view_additional_orgnaizers, container, false);
        setElevation((LinearLayout) root.findViewById(R.id.topbar));

        TextView title = (TextView) root.findViewById(R.id.title);
        title.setText("Assign Matches to Referee");

        matchList = (RecyclerView) root.findViewById(R.id.group_details);
        layoutManager = new LinearLayoutManager(getHostActivity());
        matchList.setLayoutManager(layoutManager);
        // profile starts empty and is replaced only when a "profile" argument is present; if that
        // argument fails to parse, it stays empty.
        profile = new JSONObject();
        if (getArguments() != null) {
            try {
                profile = new JSONObject(getArguments().get("profile").toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        matches = new JSONArray();
        // The event, plan, teams and matches are parsed from the stored EventData in a fixed
        // order. If one string fails to parse, the assignments after it are skipped: teams and
        // matches keep their empty arrays, and event and plan stay unset.
        EventData eventData = getDataManager().getMatch();
        try {
            teams = new JSONArray(eventData.getTeams());
            event = new JSONObject(eventData.getEventJson());
            plan = new JSONObject(eventData.getPlan());
            matches = new JSONArray(eventData.getMatches());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // groupCount is read as an integer from plan.stage_one.group.groups and stays 0 if that
        // path is missing.
        matchCount = matches.length();
        try {
            groupCount = Integer.parseInt(plan.getJSONObject("plan").getJSONObject("stage_one").getJSONObject("group").get("groups").toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }


        digits = new ArrayList();
        digits.add("0");
        digits.add("1");
        digits.add("2");
        digits.add("3");
        digits.add("4");
        digits.add("5");
        digits.add("6");
        digits.add("7");
        digits.add("8");
        digits.add("9");

        // The search icon swaps the toolbar for the search card, and the back arrow swaps them
        // back and hides the keyboard. The clear button is shown only while the field holds text.
        final EditText searchField = (EditText) root.findViewById(R.id.search);
        final FrameLayout searchClear = (FrameLayout) root.findViewById(R.id.search_clear);
        final RelativeLayout toolbar = (RelativeLayout) root.findViewById(R.id.toolbar);
        final LinearLayout searchCard = (LinearLayout) root.findViewById(R.id.card_search);
        searchCard.setVisibility(View.GONE);
        FrameLayout searchBack = (FrameLayout) root.findViewById(R.id.search_back);
        searchBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchCard.setVisibility(View.GONE);
                toolbar.setVisibility(View.VISIBLE);
                hideKeyboard();
            }
        });
        searchClear.setVisibility(View.GONE);
        searchClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchField.setText("");
                searchClear.setVisibility(View.GONE);
            }
        });
        FrameLayout search = (FrameLayout) root.findViewById(R.id.search_icon);
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchCard.setVisibility(View.VISIBLE);
                toolbar.setVisibility(View.GONE);
            }
        });
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() != 0) {
                    searchClear.setVisibility(View.VISIBLE);
                } else {
                    searchClear.setVisibility(View.GONE);
                }
                // Typing before the matches have loaded does nothing, because the adapter is
                // created only once loading finishes.
                if (matchAdapter != null) {
                    matchAdapter.filterMatches(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        FrameLayout back = (FrameLayout) root.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        // Records this screen's name with the data manager before the organizers are requested.
        getDataManager().setManageScreen("umpireoragnizer");
        // Organizers are fetched before the matches because sortMatches, which runs after them,
        // builds organizerIds from the organizers array.
        loadOrganizers();

        return root;
    }

    /**
     * Requests the event's additional organizers by the event's _id. On success the array under
     * data.organizers replaces organizers and loadMatches starts. On a request error the
     * no-internet error is shown and loadMatches is never reached, so the match list stays empty;
     * when offline, nothing is sent.
     */
    private void loadOrganizers() {
        if (isConnected()) {
            showProgressDialog();
            try {
                getConnectionTracker().get("additionalorganizers/", event.get("_id").toString(), new ApiClient.ApiCallback() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        RefereeAssignFragment.this.hideProgressDialog();
                        RefereeAssignFragment.this.hideProgressDialog();
                        try {
                            // If the response lacks data.organizers, organizers keeps its previous
                            // value (initially an empty array) and the matches still load.
                            organizers = result.getJSONObject("data").getJSONArray("organizers");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        loadMatches();

                    }

                    @Override
                    public void onError(String message) {
                        RefereeAssignFragment.this.hideProgressDialog();
                        RefereeAssignFragment.this.showNoInternetError();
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
     * Runs sortMatches and shows the result. Observable.defer delays the sort until the request
     * manager subscribes, so it reads matches and organizers as they are at that moment. The
     * sorted array under "result" replaces matches, after which the order of matches, matchIds and
     * the adapter rows all agree.
     */
    public void loadMatches() {
        showProgressDialog();
        getRequestManager().subscribeJson( new RequestManager.JsonCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                try {
                    // The sorted array holds new objects parsed from text, so any JSONObject taken
                    // from the old matches array no longer belongs to it.
                    matches = result.getJSONArray("result");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                matchAdapter = new MatchAdapter(matches);
                matchList.setAdapter(matchAdapter);
                hideProgressDialog();

            }

            @Override
            public void onError(String message) {
                // On failure a generic error appears and no adapter is set, so the search box has
                // no effect.
                showGenericError();
                hideProgressDialog();
            }

            @Override
            public Observable<JSONObject> getObservable() {
                return Observable.defer(new Callable() {
                    @Override
                    public Object call() {
                        return source();
                    }
                    public ObservableSource<? extends JSONObject> source() {
                        return Observable.just(sortMatches());
                    }
                });
            }
        });
    }

    // Orders the matches by match number and collects organizer and match ids
    public JSONObject sortMatches() {
        // count sets the number of passes. Each pass removes one element from the parsed copy, so
        // after count passes the copy is empty.
        int count = matches.length();
        JsonList sortMatches = JsonParser.parse(matches.toString());
        JSONArray matchList = new JSONArray();
        JsonDocument d;
        // A selection sort on matchwisenum: each pass scans the remaining copy for the smallest
        // number, appends that match and removes it, then resets home to its large start value.
        // For numbers 3, 1, 2 the first pass picks 1 at index 1, leaving 3, 2; the second pass
        // picks 2 and the third picks 3, giving 1, 2, 3. Ties keep the earlier match, since only a
        // strictly smaller value replaces the minimum.
        int home = 1000000000;
        int min = 0;
        try {
            for (int i = 0; i < count; i++) {
                for (int j = 0; j < sortMatches.size(); j++) {
                    d = sortMatches.getDocument(j);
                    if (home > Integer.parseInt(d.get("matchwisenum").toString())) {
                        home = Integer.parseInt(d.get("matchwisenum").toString());
                        min = j;
                    }
                }
                // Each chosen document is converted back to an org.json object through its text,
                // so the result holds new objects rather than the parser's documents.
                matchList.put(new JSONObject(sortMatches.get(min).toString()));
                sortMatches.remove(min);
                home =  1000000000;
            }
            // Ids are appended to the existing lists, in the order of organizers and of the sorted
            // matches.
            int organizerCount = organizers.length();
            for(int i = 0;i<organizerCount;i++){
                organizerIds.add(organizers.getJSONObject(i).getString("_id"));
            }
            int c = matchList.length();
            for(int i=0;i<c;i++){
                matchIds.add(matchList.getJSONObject(i).getString("_id"));
            }
        }catch(JSONException e){
            e.printStackTrace();
        }
        JSONObject matchDetails = new JSONObject();
        try {
            matchDetails.put("result",matchList);
        }catch(JSONException e){
            e.printStackTrace();
        }
        return matchDetails;
    }


    /**
     * Leaves this screen by placing an AddOrganizerFragment in manage_container; the transaction
     * is committed without adding it to the back stack.
     */
    public void goBack() {
        AddOrganizerFragment accountFragment = new AddOrganizerFragment();
        getFragmentManager().beginTransaction().replace(R.id.manage_container, accountFragment).commit();
    }

    /**
     * Builds the referee picker for the match at selectedMatchIndex. Both umpire flags are cleared
     * before a new RefereeAdapter binds its rows, so they are rebuilt from the match's current
     * umpire ids. With no organizers, only the empty message shows and the OK button is hidden.
     */
    private void showRefereePicker() {
        selectionSheet = new BottomSheetDialog(getHostActivity(), R.style.Material_App_BottomSheetDialog);
        View sheetView = LayoutInflater.from(getHostActivity()).inflate(R.layout.select_players, null);
        setElevation(sheetView.findViewById(R.id.topbar));
        TextView p = (TextView) sheetView.findViewById(R.id.whichmatch);
        // The number shown is selectedMatchIndex plus one, the match's place in the sorted
        // matches: index 0 shows MATCH 1.
        p.setText("SELECT UMPIRE FOR MATCH " + (selectedMatchIndex + 1));
        RecyclerView playerList = (RecyclerView) sheetView.findViewById(R.id.select_players);
        playerList.setLayoutManager(new LinearLayoutManager(getHostActivity()));
        umpire1Assigned = false;
        umpire2Assigned = false;
        TextView ms = (TextView) sheetView.findViewById(R.id.ms);
        ms.setText("You do not have any Additional Organisers.Please Invite them from Players Invites");
        // The adapter receives organizers itself, so its unfiltered list is that same array.
        refereeAdapter = new RefereeAdapter(organizers);
        playerList.setAdapter(refereeAdapter);
        FrameLayout ok = (FrameLayout) sheetView.findViewById(R.id.ok);
        LinearLayout noPlayers = (LinearLayout) sheetView.findViewById(R.id.no_playmtes);
        if (organizers.length() == 0) {
            noPlayers.setVisibility(View.VISIBLE);
            ok.setVisibility(View.GONE);
        } else {
            noPlayers.setVisibility(View.GONE);
            ok.setVisibility(View.VISIBLE);
        }
        TextView title = (TextView) sheetView.findViewById(R.id.title);
        title.setText("Select Referee");
        // OK sends the match as it now stands in matches, with type "umpire" and including every
        // umpire change made in this sheet. assignMatch closes the sheet only if the post
        // succeeds.
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                JSONObject input = new JSONObject();
                try {
                    input.put("type", "umpire");
                    input.put("match", matches.getJSONObject(selectedMatchIndex));
                    assignMatch(input);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        // These are the same search controls as on the main screen, but they filter the referee
        // list by name through refereeAdapter.
        final EditText searchField = (EditText) sheetView.findViewById(R.id.search);
        final FrameLayout searchClear = (FrameLayout) sheetView.findViewById(R.id.search_clear);
        final RelativeLayout toolbar = (RelativeLayout) sheetView.findViewById(R.id.toolbar);
        final LinearLayout searchCard = (LinearLayout) sheetView.findViewById(R.id.card_search);
        searchCard.setVisibility(View.GONE);
        FrameLayout searchBack = (FrameLayout) sheetView.findViewById(R.id.search_back);
        searchBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchCard.setVisibility(View.GONE);
                toolbar.setVisibility(View.VISIBLE);
                hideKeyboard();
            }
        });
        searchClear.setVisibility(View.GONE);
        searchClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchField.setText("");
                searchClear.setVisibility(View.GONE);
            }
        });
        FrameLayout search = (FrameLayout) sheetView.findViewById(R.id.search_icon);
        search.setVisibility(View.VISIBLE);
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchCard.setVisibility(View.VISIBLE);
                toolbar.setVisibility(View.GONE);
            }
        });
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() != 0) {
                    searchClear.setVisibility(View.VISIBLE);
                } else {
                    searchClear.setVisibility(View.GONE);
                }
                refereeAdapter.filterReferees(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // The back arrow cancels the sheet without posting, and umpire changes already written
        // into matches stay there.
        FrameLayout back = (FrameLayout) sheetView.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectionSheet.cancel();
            }
        });
        selectionSheet.heightParam(-1);
        selectionSheet.contentView(sheetView).show();
    }


    /**
     * Shows the matches in filteredMatches, which starts as the array passed in and is replaced by
     * filterMatches. Row positions refer to the filtered list, so the click handler maps a row
     * back to matches through matchIds.
     */
    class MatchAdapter extends RecyclerView.Adapter<MatchAdapter.MatchViewHolder> {
        private JSONArray filteredMatches;

        MatchAdapter(JSONArray groups) {
            this.filteredMatches = groups;
        }

        @Override
        public MatchViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MatchViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.assign_match, parent, false));
        }

        @Override
        public void onBindViewHolder(final MatchViewHolder holder, final int position) {
            {
                try {
                    // The match object is fetched again for each field. A missing key throws
                    // JSONException, which skips the rest of this binding and leaves that part of
                    // the recycled row unchanged.
                    holder.formatText.setText(filteredMatches.getJSONObject(position).get("overs").toString() + " Overs");
                    String team1 = filteredMatches.getJSONObject(position).getString("team1num");
                    String team2 = filteredMatches.getJSONObject(position).getString("team2num");
                    String t1 = filteredMatches.getJSONObject(position).getString("team1name");
                    String t2 = filteredMatches.getJSONObject(position).getString("team2name");
                    // COMPLETED, WALKOVER, and any status containing D/L get the completed badge,
                    // with D/L statuses shown as COMPLETED. Any other status gets LIVE when the
                    // toss is not not_started, and UPCOMING when it is.
                    if (filteredMatches.getJSONObject(position).getString("status").equals("COMPLETED") ||
                            filteredMatches.getJSONObject(position).getString("status").equals("WALKOVER") ||
                            filteredMatches.getJSONObject(position).getString("status").contains("D/L")) {
                        if (filteredMatches.getJSONObject(position).getString("status").contains("D/L")) {
                            holder.matchStatus.setText("COMPLETED");
                        } else {
                            holder.matchStatus.setText(filteredMatches.getJSONObject(position).getString("status"));
                        }
                        holder.matchStatus.setBackgroundResource(R.drawable.completed);

                    } else {
                        if (!(filteredMatches.getJSONObject(position).getString("toss").equals("not_started"))) {
                            holder.matchStatus.setText("LIVE");
                            holder.matchStatus.setBackgroundResource(R.drawable.live);

                        } else if (filteredMatches.getJSONObject(position).getString("toss").equals("not_started")) {
                            holder.matchStatus.setText("UPCOMING");
                            holder.matchStatus.setBackgroundResource(R.drawable.upcoming);
                        }

                    }
                    // A team number containing a dash is shown as a label built from its last
                    // characters. A dash second from the end takes one trailing character, a dash
                    // third from the end takes two, and otherwise the last three are taken. A
                    // value containing L anywhere gets "LM " in front and any other value gets "WM
                    // ", so "L-7" gives "LM 7" and "W-12" gives "WM 12". Without a dash, the team
                    // name is shown.
                    if (team1.contains("-")) {
                        if (String.valueOf(team1.charAt(team1.length() - 2)).equals("-")) {
                            if (team1.contains("L")) {
                                holder.team1Text.setText("LM " + team1.charAt(team1.length() - 1));
                            } else {
                                holder.team1Text.setText("WM " + team1.charAt(team1.length() - 1));
                            }
                        } else if (String.valueOf(team1.charAt(team1.length() - 3)).equals("-")) {
                            if (team1.contains("L")) {
                                holder.team1Text.setText("LM " + team1.charAt(team1.length() - 2) + team1.charAt(team1.length() - 1));
                            } else {
                                holder.team1Text.setText("WM " + team1.charAt(team1.length() - 2) + team1.charAt(team1.length() - 1));
                            }
                        } else {
                            if (team1.contains("L")) {
                                holder.team1Text.setText("LM " + team1.charAt(team1.length() - 3) + team1.charAt(team1.length() - 2) + team1.charAt(team1.length() - 1));
                            } else {
                                holder.team1Text.setText("WM " + team1.charAt(team1.length() - 3) + team1.charAt(team1.length() - 2) + team1.charAt(team1.length() - 1));
                            }
                        }
                        // The badge initials come from the label just displayed, so a dash value
                        // uses text like "LM 7" rather than a team name.
                        holder.team1ColorText.setText(FormatUtil.initials(holder.team1Text.getText().toString()));
                        holder.team1ColorText.setVisibility(View.VISIBLE);
                    } else {
                        holder.team1Text.setText(t1);
                        holder.team1ColorText.setText(FormatUtil.initials(t1));
                        holder.team1ColorText.setVisibility(View.VISIBLE);
                    }
                    // Team 2 follows the same rules as team 1.
                    if (team2.contains("-")) {
                        if (String.valueOf(team2.charAt(team2.length() - 2)).equals("-")) {
                            if (team2.contains("L")) {
                                holder.team2Text.setText("LM " + team2.charAt(team2.length() - 1));
                            } else {
                                holder.team2Text.setText("WM " + team2.charAt(team2.length() - 1));
                            }
                        } else if (String.valueOf(team2.charAt(team2.length() - 3)).equals("-")) {
                            if (team2.contains("L")) {
                                holder.team2Text.setText("LM " + team2.charAt(team2.length() - 2) + team2.charAt(team2.length() - 1));
                            } else {
                                holder.team2Text.setText("WM " + team2.charAt(team2.length() - 2) + team2.charAt(team2.length() - 1));
                            }
                        } else {
                            if (team2.contains("L")) {
                                holder.team2Text.setText("LM " + team2.charAt(team2.length() - 3) + team2.charAt(team2.length() - 2) + team2.charAt(team2.length() - 1));
                            } else {
                                holder.team2Text.setText("WM " + team2.charAt(team2.length() - 3) + team2.charAt(team2.length() - 2) + team2.charAt(team2.length() - 1));
                            }
                        }
                        holder.team2ColorText.setText(FormatUtil.initials(holder.team2Text.getText().toString()));
                        holder.team2ColorText.setVisibility(View.VISIBLE);
                    } else {
                        holder.team2Text.setText(t2);
                        holder.team2ColorText.setText(FormatUtil.initials(t2));
                        holder.team2ColorText.setVisibility(View.VISIBLE);
                    }
                    // Shows "Match-" and the matchwisenum, e.g. "Match-7". filterMatches compares
                    // queries against a separately built label, not this text.
                    holder.matchNumText.setText("Match-" + filteredMatches.getJSONObject(position).getString("matchwisenum"));


                    // An empty name falls back to the slot label: Referee 1, Referee 2 or Scorer.
                    if (!(filteredMatches.getJSONObject(position).getString("umpire1_name").equals(""))) {
                        holder.umpire1Text.setText(filteredMatches.getJSONObject(position).getString("umpire1_name"));
                    } else
                        holder.umpire1Text.setText("Referee 1");
                    if (!(filteredMatches.getJSONObject(position).getString("umpire2_name").equals(""))) {
                        holder.umpire2Text.setText(filteredMatches.getJSONObject(position).getString("umpire2_name"));
                    } else {
                        holder.umpire2Text.setText("Referee 2");
                    }
                    if (!(filteredMatches.getJSONObject(position).getString("scorer_name").equals(""))) {
                        holder.scorerText.setText(filteredMatches.getJSONObject(position).getString("scorer_name"));
                    } else {
                        holder.scorerText.setText("Scorer");
                    }
                    // A non-empty day marks the match as scheduled: the date, the location from
                    // table_name and the start time are shown. Otherwise the schedule placeholder
                    // and "N/A" are shown instead.
                    if (!(filteredMatches.getJSONObject(position).get("day").toString().equals(""))) {
                        holder.scheduleText.setVisibility(View.GONE);
                        holder.dateText.setVisibility(View.VISIBLE);

                        holder.locationText.setText(filteredMatches.getJSONObject(position).getString("table_name"));
                        // The first ten characters of the day string are shown as the date.
                        holder.dateText.setText(filteredMatches.getJSONObject(position).getString("day").substring(0, 10));
                        holder.dateLine.setVisibility(View.VISIBLE);
                        holder.dateText.setVisibility(View.VISIBLE);
                        holder.locationLine.setVisibility(View.VISIBLE);
                        holder.timeDateLayout.setVisibility(View.VISIBLE);
                        holder.locationLayout.setVisibility(View.VISIBLE);
                        // time holds two millisecond numbers joined by "-", start then end; only
                        // the start is displayed.
                        String timer = filteredMatches.getJSONObject(position).getString("time");
                        String[] split = timer.split("-");
                        long startTime = Long.parseLong(split[0]);
                        long endTime = Long.parseLong(split[1]);
                        Date startDate = new Date();
                        startDate.setTime(startTime);
                        Date endDate = new Date();
                        endDate.setTime(endTime);
                        String minutes = "";
                        String amPm;
                        // The hour is the count of whole hours in startTime, with no wrap at 24,
                        // so the value is read as time since midnight. At 52,200,000 ms the hour
                        // is 14, shown as 2 PM; the minutes are 870 % 60 = 30, giving "2:30 PM".
                        // An hour of 12 stays 12 PM, and 0 becomes 12 AM.
                        long hi = (startTime / (60 * 60 * 1000));
                        if (hi > 12) {
                            hi -= 12;
                            amPm = "PM";
                        } else if (hi == 12) {
                            amPm = "PM";
                        } else {
                            amPm = "AM";
                        }
                        if (hi == 0) {
                            hi = 12;
                            amPm = "AM";
                        }
                        long mi = ((startTime / (60 * 1000)) % 60);
                        minutes = String.valueOf(mi);
                        // A single-digit minute value gets a leading zero: 5 becomes "05" and 0
                        // becomes "00".
                        if (digits.contains(minutes)) {
                            minutes = "0" + minutes;
                        }
                        holder.timeText.setText(hi + ":" + minutes + " " + amPm);
                    } else {
                        holder.dateLine.setVisibility(View.GONE);
                        holder.locationLine.setVisibility(View.GONE);
                        holder.timeDateLayout.setVisibility(View.GONE);
                        holder.locationLayout.setVisibility(View.GONE);
                        holder.scheduleText.setVisibility(View.VISIBLE);
                        holder.dateText.setVisibility(View.GONE);
                        holder.locationText.setText("N/A");
                    }
                    // The scorer card always gets a gray background; nothing in this screen writes
                    // scorer fields.
                    holder.scorerCard.setCardBackgroundColor(Color.parseColor("#dddddd"));
                    // The listener captures the bound position and re-reads that position from
                    // filteredMatches when tapped. Only matches whose toss is still not_started
                    // open the picker; any other match shows a toast instead.
                    holder.layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                if (filteredMatches.getJSONObject(position).getString("toss").equals("not_started")) {
                                    // The match's _id is looked up in matchIds, whose order
                                    // matches matches after loading, so the result is the match's
                                    // index in matches. An id not in the list gives -1.
                                    selectedMatchIndex = matchIds.indexOf(filteredMatches.getJSONObject(position).getString("_id"));
                                    showRefereePicker();
                                } else {
                                    Toast.makeText(getHostActivity(), "You can't edit as Match has Already Started!", Toast.LENGTH_LONG).show();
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
        }

        /**
         * The query is lower-cased in the default locale and stripped of all whitespace, then
         * checked as a substring of each team name and of "Match" plus the match number,
         * normalized the same way. So "match 7", "MATCH7" and "7" all find match 7, and "7" also
         * finds 17. An empty query makes matches itself the list again, and each change rebuilds
         * the whole list and notifies the adapter.
         */
        public void filterMatches(String query) {
            query = query.toLowerCase(Locale.getDefault()).replaceAll("\\s", "");
            filteredMatches = new JSONArray();
            if (query.length() == 0) {
                filteredMatches = matches;
            } else {
                for (int i = 0; i < matches.length(); i++) {
                    try {
                        JSONObject match = matches.getJSONObject(i);
                        if (match.get("team1name").toString().toLowerCase(Locale.getDefault()).replaceAll("\\s", "").contains(query)
                                || match.get("team2name").toString().toLowerCase(Locale.getDefault()).replaceAll("\\s", "").contains(query)
                                || ("Match\t" + match.get("matchwisenum")).toLowerCase(Locale.getDefault()).replaceAll("\\s", "").contains(query)) {
                            filteredMatches.put(match);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return filteredMatches.length();
        }

        class MatchViewHolder extends RecyclerView.ViewHolder {
            View locationLine;
            View dateLine;
            RelativeLayout locationLayout;
            CardView umpire1Card;
            CardView umpire2Card;
            CardView scorerCard;
            CircleImageView team2Image;
            CircleImageView team1Image;
            LinearLayout timeDateLayout;
            TextView matchStatus;
            TextView dateText;
            TextView scheduleText;
            TextView matchNumText;
            TextView groupNumText;
            TextView roundNumText;
            TextView team1Text;
            TextView team2Text;
            TextView team1ColorText;
            TextView team2ColorText;
            TextView scorerText;
            TextView locationText;
            TextView timeText;
            TextView umpire1Text;
            TextView umpire2Text;
            TextView formatText;
            RelativeLayout layout;

            MatchViewHolder(View itemView) {
                super(itemView);
                locationLine = itemView.findViewById(R.id.loc_line);
                dateLine = itemView.findViewById(R.id.date_line);
                locationLayout = (RelativeLayout) itemView.findViewById(R.id.location_layout);
                umpire1Card = (CardView) itemView.findViewById(R.id.umpire1_card);
                umpire2Card = (CardView) itemView.findViewById(R.id.umpire2_card);
                scorerCard = (CardView) itemView.findViewById(R.id.scorer_card);
                team2Image = (CircleImageView) itemView.findViewById(R.id.t2_image);
                team1Image = (CircleImageView) itemView.findViewById(R.id.t1_image);
                timeDateLayout = (LinearLayout) itemView.findViewById(R.id.time_date);
                matchStatus = (TextView) itemView.findViewById(R.id.match_status);
                dateText = (TextView) itemView.findViewById(R.id.date);
                scheduleText = (TextView) itemView.findViewById(R.id.schedule);
                matchNumText = (TextView) itemView.findViewById(R.id.match_num);
                groupNumText = (TextView) itemView.findViewById(R.id.group_num);
                roundNumText = (TextView) itemView.findViewById(R.id.round_num);
                team1Text = (TextView) itemView.findViewById(R.id.t1);
                team2Text = (TextView) itemView.findViewById(R.id.t2);
                team2Text = (TextView) itemView.findViewById(R.id.t2);
                team1ColorText = (TextView) itemView.findViewById(R.id.t1_color);
                team2ColorText = (TextView) itemView.findViewById(R.id.t2_color);
                scorerText = (TextView) itemView.findViewById(R.id.scorer);
                locationText = (TextView) itemView.findViewById(R.id.location);
                timeText = (TextView) itemView.findViewById(R.id.time);
                umpire1Text = (TextView) itemView.findViewById(R.id.umpire1);
                umpire2Text = (TextView) itemView.findViewById(R.id.umpire2);
                formatText = (TextView) itemView.findViewById(R.id.format);
                layout = (RelativeLayout) itemView.findViewById(R.id.layout);
            }
        }

    }

    /**
     * Starts a ScheduleLoader for one user over the cached matches and the given match, and fills
     * table with a ScheduleAdapter on success. On error the table stays empty, and each call
     * replaces the scheduleLoader field.
     */
    public void loadSchedule(String userId,JSONObject match,RecyclerView table) {
        scheduleLoader = new ScheduleLoader();
        String[] userids = {userId};
        scheduleLoader.load(userids, matches, match, new ScheduleLoader.ScheduleCallback() {
            @Override
            public void onSuccess(JSONArray schedule) {
                table.setAdapter(new ScheduleAdapter(schedule));

            }

            @Override
            public void onError(String message) {
            }
        });
    }

    /**
     * Asks the user to confirm putting organizer userId in a referee slot of the selected match,
     * loading that person's schedule into the dialog. type picks the slot, "umpire1" or "umpire2".
     * index is the person's position in organizers, used to copy their id, picture and name. The
     * dialog cannot be dismissed by tapping outside it.
     */
    public void confirmAssign(String userId, JSONObject match, String type, int index) {
        View sheetView = LayoutInflater.from(getHostActivity()).inflate(R.layout.addorg_table, null);
        RecyclerView table = (RecyclerView) sheetView.findViewById(R.id.group_details);
        table.setLayoutManager(new LinearLayoutManager(getHostActivity()));
        loadSchedule(userId,match,table);
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getHostActivity());
        builder.setView(sheetView);

        builder.setCancelable(false)
                .setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // Confirm writes only into matches; nothing is sent until the sheet's
                            // OK button. Both flags are then cleared and both adapters notified,
                            // so rebinding the referee rows raises the flags again from the
                            // updated ids. An index of -1 makes getJSONObject throw, so nothing is
                            // written.
                            if (type.equals("umpire1")) {
                                matches.getJSONObject(selectedMatchIndex).put("umpire1_id", organizers.getJSONObject(index).getString("_id"));
                                matches.getJSONObject(selectedMatchIndex).put("umpire1_pic", organizers.getJSONObject(index).getString("profile_pic"));
                                matches.getJSONObject(selectedMatchIndex).put("umpire1_name", organizers.getJSONObject(index).getString("name"));
                            } else if (type.equals("umpire2")) {
                                matches.getJSONObject(selectedMatchIndex).put("umpire2_id", organizers.getJSONObject(index).getString("_id"));
                                matches.getJSONObject(selectedMatchIndex).put("umpire2_pic", organizers.getJSONObject(index).getString("profile_pic"));
                                matches.getJSONObject(selectedMatchIndex).put("umpire2_name", organizers.getJSONObject(index).getString("name"));
                            }
                            umpire2Assigned = false;
                            umpire1Assigned = false;
                            refereeAdapter.notifyDataSetChanged();
                            matchAdapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        builder.create().show();
    }

    /**
     * Rows are recycled, so any counter already tagged on countView is disposed and dropped first.
     * Otherwise an older counter could later write another person's count into the reused view.
     * Each new counter is kept in matchCounters so onDestroy can dispose it.
     */
    public void loadMatchCount(String userId, TextView countView) {
        if (countView.getTag() instanceof MatchCounter) {
            ((MatchCounter) countView.getTag()).dispose();
            matchCounters.remove(countView.getTag());
        }
        matchCounter = new MatchCounter();
        countView.setTag(matchCounter);
        matchCounters.add(matchCounter);
        String[] userids = {userId};
        matchCounter.load(userids, matches, new MatchCounter.CountCallback() {
            @Override
            public void onCount(int count) {
                countView.setText(String.valueOf(count));
            }

            @Override
            public void onError(String message) {
            }
        });
    }

    /**
     * Fills the schedule table in the confirm dialog with a match number, date and start time for
     * each entry.
     */
    class ScheduleAdapter extends RecyclerView.Adapter<ScheduleAdapter.ScheduleViewHolder> {
        private JSONArray scheduleRows;

        ScheduleAdapter(JSONArray scheduleRows) {

            this.scheduleRows = scheduleRows;
        }

        @Override
        public ScheduleAdapter.ScheduleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ScheduleAdapter.ScheduleViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.addorg_tableview, parent, false));
        }

        @Override
        public void onBindViewHolder(final ScheduleAdapter.ScheduleViewHolder holder, final int position) {
            try {
                holder.matchNoText.setText(scheduleRows.getJSONObject(position).getString("matchwisenum"));
                String date = scheduleRows.getJSONObject(position).get("day").toString();
                if (!(date.equals(""))) {
                    // The date is cut at fixed positions: characters 8–9, 4–6 and the last four
                    // are joined with spaces in that order. Html.fromHtml turns the leading &nbsp;
                    // into a non-breaking space.
                    CharSequence dateStr = Html.fromHtml("<html>&nbsp;" + date.substring(8, 10) + " " + date.substring(4, 7) + " " + date.substring((date.length()) - 4, date.length()) + "</html>");
                    holder.dateText.setText(dateStr);
                } else {
                    holder.dateText.setText("-");
                }


                String time = scheduleRows.getJSONObject(position).getString("time");
                if (!(time.equals(""))) {
                    String str[] = time.split("-");
                    long startTime = Long.parseLong(str[0]);
                    // Uses the same hour and minute arithmetic as the match rows but puts no space
                    // before AM or PM, e.g. "2:30PM".
                    long hi = (startTime / (60 * 60 * 1000));
                    String amPm;
                    String minutes;
                    if (hi > 12) {
                        hi -= 12;
                        amPm = "PM";
                    } else if (hi == 12) {
                        amPm = "PM";
                    } else {
                        amPm = "AM";
                    }
                    if (hi == 0) {
                        hi = 12;
                        amPm = "AM";
                    }
                    long mi = ((startTime / (60 * 1000)) % 60);
                    minutes = String.valueOf(mi);
                    if (digits.contains(minutes)) {
                        minutes = "0" + minutes;
                    }

                    holder.timeText.setText(hi + ":" + minutes + amPm);
                } else {
                    holder.timeText.setText("-");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }


        @Override
        public int getItemCount() {
            return scheduleRows.length();
        }

        class ScheduleViewHolder extends RecyclerView.ViewHolder {
            TextView dateText, timeText, matchNoText;

            ScheduleViewHolder(View itemView) {
                super(itemView);
                dateText = (TextView) itemView.findViewById(R.id.date);
                timeText = (TextView) itemView.findViewById(R.id.time);
                matchNoText = (TextView) itemView.findViewById(R.id.matchno);
            }

        }

    }

    /**
     * Lists organizers as referee candidates for the match at selectedMatchIndex. allReferees
     * keeps the full array passed in, which is organizers itself, and filteredReferees is what
     * gets bound. Positions refer to the filtered list, so assignments find people in organizers
     * through organizerIds.
     */
    class RefereeAdapter extends RecyclerView.Adapter<RefereeAdapter.RefereeViewHolder> {
        private JSONArray filteredReferees;
        private JSONArray allReferees;

        RefereeAdapter(JSONArray referees) {
            this.filteredReferees = referees;
            allReferees = filteredReferees;
        }

        @Override
        public RefereeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RefereeViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.addorg_layout, parent, false));
        }

        @Override
        public void onBindViewHolder(final RefereeViewHolder holder, final int position) {
            try {
                // Each row's state comes from the selected match. An id equal to umpire1_id or
                // umpire2_id is shown checked with its slot, raises the matching flag and is
                // tagged "alerim"; anyone else is unchecked and tagged "mirela". The tap handler
                // reads this tag to decide between assigning and removing.
                ProfileImageLoader.loadImageWithFallback(getHostActivity(), holder.profileImage, filteredReferees.getJSONObject(position).get("profile_pic").toString(), R.drawable.male);
                holder.playerName.setText(filteredReferees.getJSONObject(position).get("name").toString());
                if (filteredReferees.getJSONObject(position).get("_id").toString().equals(matches.getJSONObject(selectedMatchIndex).getString("umpire1_id"))) {
                    holder.selectIcon.setImageResource(R.drawable.radi_button_checked);
                    holder.refereeStatus.setText("(Referee 1 Assigned)");
                    umpire1Assigned = true;
                    holder.refereeStatus.setVisibility(View.VISIBLE);
                    holder.selectIcon.setVisibility(View.VISIBLE);
                    holder.selectIcon.setTag("alerim");
                } else if (filteredReferees.getJSONObject(position).get("_id").toString().equals(matches.getJSONObject(selectedMatchIndex).getString("umpire2_id"))) {
                    holder.selectIcon.setImageResource(R.drawable.radi_button_checked);
                    holder.refereeStatus.setText("(Referee 2 Assigned)");
                    umpire2Assigned = true;
                    holder.refereeStatus.setVisibility(View.VISIBLE);
                    holder.selectIcon.setVisibility(View.VISIBLE);
                    holder.selectIcon.setTag("alerim");
                }     else {
                    holder.selectIcon.setImageResource(R.drawable.radio_button_unchecked);
                    holder.selectIcon.setTag("mirela");
                    holder.selectIcon.setVisibility(View.VISIBLE);
                    holder.refereeStatus.setVisibility(View.GONE);
                }
                // The match's scorer cannot be picked: the selector is hidden and the status text
                // says so, replacing any referee text set above.
                if(filteredReferees.getJSONObject(position).get("_id").toString().equals(matches.getJSONObject(selectedMatchIndex).getString("scorer_id"))){
                    holder.selectIcon.setVisibility(View.GONE);
                    holder.refereeStatus.setVisibility(View.VISIBLE);
                    holder.refereeStatus.setText("(Scorer Assigned)");
                }
                // Each bound row loads its own count through a separate MatchCounter.
                loadMatchCount(filteredReferees.getJSONObject(position).getString("_id"), holder.matchesCount);
                holder.selectIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Tapping an unchecked person opens confirmAssign for the slot the
                            // flags point to: umpire1 if it is free, and umpire2 if only umpire1
                            // is taken. When both are taken, umpire1 is used again, replacing
                            // referee 1. The index passed is the person's place in organizers, not
                            // in the filtered list.
                            if (holder.selectIcon.getTag().equals("mirela")) {

                                if (!umpire1Assigned && !umpire2Assigned) {
                                    confirmAssign(filteredReferees.getJSONObject(position).getString("_id"), matches.getJSONObject(selectedMatchIndex), "umpire1", organizerIds.indexOf(filteredReferees.getJSONObject(position).getString("_id")));

                                } else if (!umpire1Assigned && umpire2Assigned) {
                                    confirmAssign(filteredReferees.getJSONObject(position).getString("_id"), matches.getJSONObject(selectedMatchIndex), "umpire1", organizerIds.indexOf(filteredReferees.getJSONObject(position).getString("_id")));

                                } else if (umpire1Assigned && !umpire2Assigned) {
                                    confirmAssign(filteredReferees.getJSONObject(position).getString("_id"), matches.getJSONObject(selectedMatchIndex), "umpire2", organizerIds.indexOf(filteredReferees.getJSONObject(position).getString("_id")));
                                } else if (umpire1Assigned && umpire2Assigned) {
                                    confirmAssign(filteredReferees.getJSONObject(position).getString("_id"), matches.getJSONObject(selectedMatchIndex), "umpire1", organizerIds.indexOf(filteredReferees.getJSONObject(position).getString("_id")));

                                }
                                loadMatchCount(filteredReferees.getJSONObject(position).getString("_id"), holder.matchesCount);
                            } else if (holder.selectIcon.getTag().equals("alerim")) {
                                if (!umpire1Assigned && umpire2Assigned) {
                                    umpire2Assigned = false;
                                    holder.refereeStatus.setVisibility(View.GONE);
                                    holder.selectIcon.setTag("mirela");
                                    holder.selectIcon.setImageResource(R.drawable.radio_button_unchecked);
                                    matches.getJSONObject(selectedMatchIndex).put("umpire2_id", "");
                                    matches.getJSONObject(selectedMatchIndex).put("umpire2_pic", "");
                                    matches.getJSONObject(selectedMatchIndex).put("umpire2_name", "");

                                } else if (umpire1Assigned && !umpire2Assigned) {
                                    umpire1Assigned = false;
                                    holder.refereeStatus.setVisibility(View.GONE);
                                    holder.selectIcon.setTag("mirela");
                                    holder.selectIcon.setImageResource(R.drawable.radio_button_unchecked);
                                    matches.getJSONObject(selectedMatchIndex).put("umpire1_id", "");
                                    matches.getJSONObject(selectedMatchIndex).put("umpire1_pic", "");
                                    matches.getJSONObject(selectedMatchIndex).put("umpire1_name", "");
                                } else if (umpire1Assigned && umpire2Assigned) {
                                    if (holder.refereeStatus.getText().toString().equals("(Referee 2 Assigned)")) {
                                        umpire2Assigned = false;
                                        holder.refereeStatus.setVisibility(View.GONE);
                                        holder.selectIcon.setTag("mirela");
                                        holder.selectIcon.setImageResource(R.drawable.radio_button_unchecked);
                                        matches.getJSONObject(selectedMatchIndex).put("umpire2_id", "");
                                        matches.getJSONObject(selectedMatchIndex).put("umpire2_pic", "");
                                        matches.getJSONObject(selectedMatchIndex).put("umpire2_name", "");
                                    } else {
                                        umpire1Assigned = false;
                                        holder.refereeStatus.setVisibility(View.GONE);
                                        holder.selectIcon.setTag("mirela");
                                        holder.selectIcon.setImageResource(R.drawable.radio_button_unchecked);
                                        matches.getJSONObject(selectedMatchIndex).put("umpire1_id", "");
                                        matches.getJSONObject(selectedMatchIndex).put("umpire1_pic", "");
                                        matches.getJSONObject(selectedMatchIndex).put("umpire1_name", "");
                                    }
                                }
                                loadMatchCount(filteredReferees.getJSONObject(position).getString("_id"), holder.matchesCount);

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

        @Override
        public int getItemCount() {
            return filteredReferees.length();
        }

        /**
         * Filters by name using the same lower-casing and whitespace removal as the match search,
         * so "ab c" finds "Abc". An empty query restores the full list.
         */
        public void filterReferees(String name) {
            name = name.toLowerCase(Locale.getDefault()).replaceAll("\\s", "");
            filteredReferees = new JSONArray();
            if (name.length() == 0) {
                filteredReferees = allReferees;
            } else {
                for (int i = 0; i < allReferees.length(); i++) {
                    try {
                        JSONObject c = allReferees.getJSONObject(i);
                        String name1 = c.get("name").toString();
                        name1 = name1.toLowerCase(Locale.getDefault()).replaceAll("\\s", "");
                        if (name1.contains(name)) {
                            filteredReferees.put(c);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            notifyDataSetChanged();
        }

        class RefereeViewHolder extends RecyclerView.ViewHolder {
            CircleImageView profileImage;
            TextView playerName, refereeStatus, matchesCount;
            ImageView selectIcon;

            RefereeViewHolder(View itemView) {
                super(itemView);
                profileImage = (CircleImageView) itemView.findViewById(R.id.profile_image);
                playerName = (TextView) itemView.findViewById(R.id.player);
                matchesCount = (TextView) itemView.findViewById(R.id.matchescount);
                refereeStatus = (TextView) itemView.findViewById(R.id.who);
                selectIcon = (ImageView) itemView.findViewById(R.id.select);
            }
        }

    }

    /**
     * Kept so onDestroy can dispose work still running. scheduleLoader is the newest schedule load
     * and matchCounter the newest count. matchCounters holds every count started and not yet
     * replaced on its view.
     */
    private ScheduleLoader scheduleLoader=null;
    private MatchCounter matchCounter=null;
    private List<MatchCounter> matchCounters = new ArrayList<>();
    /**
     * Hides the keyboard as the view is torn down, in case a search field still has focus.
     */
    @Override
    public void onDestroyView() {
        hideKeyboard();
        super.onDestroyView();
    }

    /**
     * Hides the soft keyboard using the host window's decor view token, so it works whichever view
     * holds focus.
     */
    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getHostActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getHostActivity().getWindow().getDecorView().getWindowToken(), 0);
    }

    /**
     * Posts the match assignment to match_assign. On success the whole matches array is cached
     * through the data manager and the match list is rebuilt over it, showing all matches even if
     * a query is still typed; then the sheet closes. On failure the sheet stays open with the
     * local edits still in matches, and when offline nothing is posted.
     */
    public void assignMatch(JSONObject matchObj) {
        if (isConnected()) {
            showProgressDialog();
            getConnectionTracker().post("match_assign", matchObj, new ApiClient.ApiCallback() {
                @Override
                public void onSuccess(JSONObject result) {
                    getDataManager().saveMatches(matches.toString());
                    matchAdapter = new MatchAdapter(matches);
                    matchList.setAdapter(matchAdapter);
                    selectionSheet.cancel();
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
    @Override
    public void onDestroy() {
        // Every counter still held and the most recent loader are cancelled, before the base
        // call.
        for (MatchCounter counter : matchCounters)
            counter.dispose();
        matchCounters.clear();
        if(scheduleLoader!=null)
            scheduleLoader.dispose();
        super.onDestroy();
    }
}
