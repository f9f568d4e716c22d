/*
 * Lets an organizer choose, for each match of an event that has not started, which additional
 * organizer acts as its scorer. onCreateView reads the event, plan and match list from the data
 * manager. loadOrganizers then fetches the event's additional organizers and hands off to
 * loadSchedule, which sorts the matches by match number in buildSchedule and shows them through
 * MatchAdapter. Tapping a match sets selectedMatch and opens a bottom sheet that lists organizers
 * through OrganizerAdapter; choosing one goes through a confirm dialog that writes scorer fields
 * into the shared matches array. The sheet's OK button posts that match to the server and, on
 * success, saves the whole list locally. The fields matches, organizers, selectedMatch, matchIds
 * and organizerIds are shared by all of these steps and by the adapters.
 */
package com.briradex.pla4.cricket.ManageEvent.referee;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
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
import com.briradex.pla4.cricket.Views.BottomSheetDialog;
import com.briradex.pla4.cricket.Views.CircleImageView;
import com.briradex.pla4.cricket.network.ApiClient;
import com.briradex.pla4.cricket.data.model.EventData;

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

public class AssignScorerFragment extends BaseFragment {


    /**
     * Main list of match cards. Its adapter is replaced each time the schedule loads and each time
     * a scorer assignment succeeds.
     */
    private RecyclerView organizersList;
    /**
     * Match objects that the adapters and dialogs read and change in place. Once loadSchedule
     * succeeds it holds the list sorted by matchwisenum, so indexes into it line up with matchIds.
     */
    JSONArray matches;
    JSONObject eventInfo;
    OrganizerAdapter organizerAdapter;
    /**
     * Holds the strings "0" to "9". A minute value found here has one digit and gets a leading
     * zero when a time is formatted.
     */
    List digits;
    JSONObject plan;
    JSONObject profile;
    JSONArray matchesCopy = new JSONArray();
    private BottomSheetDialog bottomSheet;
    JSONArray organizers = new JSONArray();
    /**
     * Index into matches of the match whose scorer is being chosen. It stays -1 until a match row
     * is tapped, and the organizer sheet, OrganizerAdapter and the confirm dialog all read it, so
     * they must only open after a tap has set it.
     */
    int selectedMatch = -1;
    int matchCount = 0;
    int groupCount = 0;
    /**
     * Match ids in sorted order, filled by buildSchedule. A tapped row's id is looked up here so
     * that selectedMatch is the match's position in the full list even while the visible list is
     * filtered.
     */
    List<String> matchIds = new ArrayList<>();
    /**
     * Organizer ids in the same order as organizers, filled by buildSchedule. It maps a row of the
     * possibly filtered organizer list back to its index in the full organizers array.
     */
    List<String> organizerIds = new ArrayList<>();

    boolean scorerPending = false;
    boolean scheduled = false;
    private MatchCounter scorerDialog = null;
    private List<MatchCounter> scorerDialogs = new ArrayList<>();
    /**
     * Holds only the most recent match dialog, and that is the one onDestroy disposes.
     */
    private MatchSelectDialog matchDialog = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Reuses the organizer-list layout under a new title; its search bar is wired below to
        // filter matches instead.
        View view = inflater.inflate(R.layout.fragment_view_additional_orgnaizers, container, false);
        LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.topbar);
        setElevation(linearLayout);
        TextView heading = (TextView) view.findViewById(R.id.title);

        heading.setText("Assign Matches to Scorer");

        //Extract Recycler View from view by id
        organizersList = (RecyclerView) view.findViewById(R.id.group_details);

        //Set layout manager into RecyclerView
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        organizersList.setLayoutManager(manager);
        // Starts as an empty object, so profile is never null when getArguments() is null or its "profile"
        // string fails to parse.
        profile = new JSONObject();

        if (getArguments() != null) {
            try {
                profile = new JSONObject(getArguments().getString("profile"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        matches = new JSONArray();

        EventData eventData = getDataManager().getMatch();

        // The four parses run in order, and one that throws skips the rest. In that case matches
        // stays the empty array set above, and eventInfo and plan keep their earlier values.
        try {
            matchesCopy = new JSONArray(eventData.getMatches());
            eventInfo = new JSONObject(eventData.getEventJson());
            plan = new JSONObject(eventData.getPlan());
            matches = new JSONArray(eventData.getMatches());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            // scheduled becomes true only for the exact string "scheduled". A missing key throws
            // JSONException, which is caught and leaves the flag false.
            if (eventInfo.get("schedule_status").toString().equals("scheduled")) {
                scheduled = true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Counts the stored match list as it was at view creation, before loadSchedule replaces
        // it.
        matchCount = matches.length();

        try {
            // Reads plan.stage_one.group.groups. Because the value passes through toString before
            // parseInt, a JSON number 4 and the string "4" both give 4.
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

        final EditText search = (EditText) view.findViewById(R.id.search);
        final FrameLayout searchClear = (FrameLayout) view.findViewById(R.id.search_clear);
        final RelativeLayout toolbar = (RelativeLayout) view.findViewById(R.id.toolbar);
        final LinearLayout cardSearch = (LinearLayout) view.findViewById(R.id.card_search);
        // The search card starts hidden. The search icon swaps it in for the toolbar, and the back
        // arrow swaps the toolbar back in and hides the keyboard.
        cardSearch.setVisibility(View.GONE);
        FrameLayout searchBack = (FrameLayout) view.findViewById(R.id.search_back);
        searchBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cardSearch.setVisibility(View.GONE);
                toolbar.setVisibility(View.VISIBLE);
                hideKeyboard();
            }
        });
        // The clear button stays hidden until the field holds text; pressing it empties the field,
        // and that in turn refilters to the full list.
        searchClear.setVisibility(View.GONE);
        searchClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search.setText("");
                searchClear.setVisibility(View.GONE);
            }
        });
        FrameLayout searchIcon = (FrameLayout) view.findViewById(R.id.search_icon);
        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cardSearch.setVisibility(View.VISIBLE);
                toolbar.setVisibility(View.GONE);
            }
        });
        // Each keystroke toggles the clear button and refilters matches. The null check is needed
        // because matchAdapter is only created once loadSchedule succeeds, so typing earlier only
        // changes the clear button.
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() != 0)
                    searchClear.setVisibility(View.VISIBLE);
                else
                    searchClear.setVisibility(View.GONE);
                if (matchAdapter != null)
                    matchAdapter.filter(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        FrameLayout back = (FrameLayout) view.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMatchesPage();
            }
        });
        getDataManager().setManageScreen("ScoreOrgnizer");
        // Starts the load chain: organizers first, then the schedule. The view is returned before
        // either callback runs, so the list stays empty until both finish.
        loadOrganizers();
        return view;
    }

    @Override
    public void onDestroyView() {
        // Closes the soft keyboard the search field may have opened before the view is torn down.
        hideKeyboard();
        super.onDestroyView();
    }

    /**
     * Uses the activity's decor view token, so it works whichever view holds focus. The fragment
     * must be attached, because getActivity() is dereferenced.
     */
    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);
    }

    private void loadOrganizers() {

        // When offline nothing is fetched and loadSchedule never runs, so the match list never
        // gets an adapter.
        if(isConnected()){
            showProgressDialog();
            try {
                // Sends a GET to "additionalorganizers/" with the event's _id as the second
                // argument.
                getConnectionTracker().get("additionalorganizers/", eventInfo.get("_id").toString(), new ApiClient.ApiCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        hideProgressDialog();
                        try {
                            // On a parse failure organizers keeps its previous value, which is an
                            // empty array at first. loadSchedule still runs, so the matches show
                            // while the organizer sheet lists no one.
                            organizers = response.getJSONObject("data").getJSONArray("organizers");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // loadSchedule must run after organizers is set, because buildSchedule
                        // copies the organizer ids into organizerIds.
                        loadSchedule();
                    }

                    @Override
                    public void onError(String error) {
                        hideProgressDialog();
                        showNoInternetError();
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else{
            showNoInternetError();
        }
    }


    /**
     * Hands the request manager an observable that builds the sorted schedule. On success its
     * "result" array becomes the new matches, and a fresh MatchAdapter is set on the list.
     */
    public void loadSchedule() {
        showProgressDialog();
        getRequestManager().subscribeJson(new RequestManager.JsonCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                try {
                    // Replaces the stored list with the sorted one, so every later index
                    // (selectedMatch, matchIds, the sheet title) refers to this order.
                    matches = json.getJSONArray("result");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                matchAdapter = new MatchAdapter(matches);
                organizersList.setAdapter(matchAdapter);
                hideProgressDialog();
            }

            @Override
            public void onError(String error) {
                showGenericError();
                hideProgressDialog();
            }

            @Override
            public Observable<JSONObject> getObservable() {
                // Observable.defer postpones buildSchedule until the observable is subscribed. It
                // therefore reads matches and organizers as they are at subscription, not when
                // loadSchedule is called.
                return Observable.defer(new Callable() {
                    @Override
                    public Object call() {
                        return source();
                    }

                    public ObservableSource<? extends JSONObject> source() {
                        return Observable.just(buildSchedule());
                    }
                });
            }
        });
    }

    /**
     * Returns {"result": [...]} holding every match sorted ascending by matchwisenum. As a side
     * effect it appends match ids to matchIds and organizer ids to organizerIds.
     */
    public JSONObject buildSchedule() {

        int len = matches.length();
        JsonList jList;
        // Sorts a parsed copy because entries are removed as they are picked; matches itself is
        // only read.
        jList = JsonParser.parse(matches.toString());
        JSONArray resultant = new JSONArray();
        try {
            int pos = 0;
            // Selection sort by match number
            for (int j = 0; j < len; j++) {
                // Each pass scans the remaining entries for the smallest matchwisenum, copies it
                // out and removes it. With numbers 3, 1 and 2 the passes pick 1, then 2, then 3,
                // so n passes run over a shrinking list.
                int min = 1000000000;
                for (int x = 0; x < jList.size(); x++) {
                    JsonDocument doc = jList.getDocument(x);

                    // Parses through toString, so matchwisenum may be stored as a number or as a
                    // numeric string.
                    if (min > Integer.parseInt(doc.get("matchwisenum").toString())) {
                        min = Integer.parseInt(doc.get("matchwisenum").toString());
                        pos = x;
                    }
                }
                // Converts the entry back into an org.json JSONObject, so that later getJSONObject
                // and put calls can read and change the resulting match objects.
                resultant.put(new JSONObject(jList.get(pos).toString()));
                jList.remove(pos);
            }
            // Adds one id per organizer, in the same order as organizers, so an index into
            // organizerIds is also an index into organizers.
            int size = organizers.length();
            for(int i=0;i<size;i++){

                organizerIds.add(organizers.getJSONObject(i).getString("_id"));

            }
            int resultCount = resultant.length();
            for(int i=0;i<resultCount;i++){

                // Adds ids in sorted order, so matchIds.indexOf(id) equals that match's index in
                // the returned array.
                matchIds.add(resultant.getJSONObject(i).getString("_id"));

            }

        }catch (JSONException e){
            e.printStackTrace();
        }
        JSONObject schedule = new JSONObject();
        try {
            schedule.put("result", resultant);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        return schedule;
    }


    /**
     * Target of the back arrow: replaces the manage container's content with AddOrganizerFragment.
     */
    public void openMatchesPage() {
        getFragmentManager().beginTransaction().replace(R.id.manage_container, new AddOrganizerFragment()).commit();
    }

    /**
     * Starts a new MatchCounter for one organizer id against the current matches and writes the
     * count it reports into the given TextView. A failure shows the generic error and leaves the
     * text as it was.
     */
    public void showScorerDialog(String id, final TextView view) {
        scorerDialog = new MatchCounter();
        scorerDialogs.add(scorerDialog);
        String[] ii = new String[1];
        ii[0] = id;
        // Every dialog is kept in a list so that onDestroy() can dispose each one.
        scorerDialog.load(ii, matches, new MatchCounter.CountCallback() {
            @Override
            public void onCount(int count) {
                view.setText(String.valueOf(count));
            }

            @Override
            public void onError(String error) {
                showGenericError();
            }
        });
    }

    /**
     * Passes one organizer id, the current matches and the match given as first to
     * MatchSelectDialog. The array it returns is shown in the given RecyclerView through
     * ScheduleAdapter, and errors show the generic message.
     */
    public void showMatchDialog(String id, JSONObject first, final RecyclerView view) {
        matchDialog = new MatchSelectDialog();
        String[] ii = new String[1];
        ii[0] = id;
        matchDialog.load(ii, matches, first, new MatchSelectDialog.MatchSelectCallback() {
            @Override
            public void onSuccess(JSONArray array) {
                view.setAdapter(new ScheduleAdapter(array));
            }

            @Override
            public void onError(String error) {
                showGenericError();

            }
        });

    }

    /**
     * Builds the organizer picker for matches[selectedMatch]. A new OrganizerAdapter is created on
     * every call, so its rows reflect that match's current scorer and umpires.
     */
    private void showScorerSheet() {
        bottomSheet = new BottomSheetDialog(getActivity(), R.style.Material_App_BottomSheetDialog);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.select_players, null);
        View top = view.findViewById(R.id.topbar);
        setElevation(top);
        TextView whichMatch = (TextView) view.findViewById(R.id.whichmatch);
        // Adds one to turn the zero-based index into a one-based label, so index 0 shows MATCH 1.
        // This is the position in the sorted list, which need not equal matchwisenum.
        whichMatch.setText("SELECT SCORER FOR MATCH " + (String.valueOf(selectedMatch + 1)));
        RecyclerView select = view.findViewById(R.id.select_players);
        select.setLayoutManager(new LinearLayoutManager(getActivity()));
        FrameLayout ok = view.findViewById(R.id.ok);
        LinearLayout no = view.findViewById(R.id.no_playmtes);
        // With no organizers the empty-state message replaces the OK button, so nothing can be
        // submitted.
        if (organizers.length() == 0) {
            no.setVisibility(View.VISIBLE);
            ok.setVisibility(View.GONE);
        } else {
            no.setVisibility(View.GONE);
            ok.setVisibility(View.VISIBLE);
        }
        TextView t = view.findViewById(R.id.ms);
        t.setText("You do not have any Additional Organisers.Please Invite them from Players Invites");
        organizerAdapter = new OrganizerAdapter(organizers);
        select.setAdapter(organizerAdapter);
        TextView header = view.findViewById(R.id.title);
        header.setText("Select Scorer");
        // OK sends the whole selected match object with type "scorer", including any scorer fields
        // the confirm dialog or a deselect has already written into it.
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JSONObject body = new JSONObject();
                try {
                    body.put("type", "scorer");
                    body.put("match", matches.getJSONObject(selectedMatch));
                    assignScorer(body);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        // The sheet has its own search bar, built the same way as the main one but filtering
        // organizers by name.
        final EditText search = (EditText) view.findViewById(R.id.search);
        final FrameLayout searchClear = (FrameLayout) view.findViewById(R.id.search_clear);
        final RelativeLayout toolbar = (RelativeLayout) view.findViewById(R.id.toolbar);
        final LinearLayout cardSearch = (LinearLayout) view.findViewById(R.id.card_search);
        cardSearch.setVisibility(View.GONE);
        FrameLayout searchBack = (FrameLayout) view.findViewById(R.id.search_back);
        searchBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cardSearch.setVisibility(View.GONE);
                toolbar.setVisibility(View.VISIBLE);
                hideKeyboard();
            }
        });
        searchClear.setVisibility(View.GONE);
        searchClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search.setText("");
                searchClear.setVisibility(View.GONE);
            }
        });
        FrameLayout searchIcon = (FrameLayout) view.findViewById(R.id.search_icon);
        searchIcon.setVisibility(View.VISIBLE);
        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cardSearch.setVisibility(View.VISIBLE);
                toolbar.setVisibility(View.GONE);
            }
        });
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() != 0)
                    searchClear.setVisibility(View.VISIBLE);
                else
                    searchClear.setVisibility(View.GONE);
                // organizerAdapter is assigned above before this listener can fire, so it needs no
                // null check here.
                organizerAdapter.filter(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        FrameLayout back = view.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the sheet without posting. Scorer fields already written into matches
                // stay there in memory.
                bottomSheet.cancel();
            }
        });
        bottomSheet.heightParam(-1);
        bottomSheet.contentView(view).show();
    }

    /**
     * Shows a dialog that cannot be dismissed by tapping outside, holding the schedule table for
     * organizer id. Confirm copies the organizer at index position of the full organizers array
     * into the four scorer fields of matches[selectedMatch].
     */
    public void showConfirmDialog(String id, JSONObject first, final int position) {
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.addorg_table, null);
        final RecyclerView detail = v.findViewById(R.id.group_details);
        detail.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The table's adapter is set from showMatchDialog's callback, not here.
        showMatchDialog(id, first, detail);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(v);
        builder.setCancelable(false)
                .setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        try {
                            // position comes from organizerIds.indexOf, so it indexes the full
                            // organizers array even when the sheet list is filtered.
                            matches.getJSONObject(selectedMatch).put("scorer_id", organizers.getJSONObject(position).getString("_id"));
                            matches.getJSONObject(selectedMatch).put("scorer_pic", organizers.getJSONObject(position).getString("profile_pic"));
                            matches.getJSONObject(selectedMatch).put("scorer_name", organizers.getJSONObject(position).getString("name"));
                            matches.getJSONObject(selectedMatch).put("scorer_gender", organizers.getJSONObject(position).getString("profile_gender"));
                            // Refreshes both lists. Organizer rows re-check their scorer state
                            // against the changed match, and match cards show the new scorer name
                            // because both adapters hold the same match objects.
                            organizerAdapter.notifyDataSetChanged();
                            matchAdapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Cancel leaves the match's scorer fields unchanged.
                        scorerPending = false;
                        dialog.cancel();
                    }
                });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }


    /**
     * Posts body to "match_assign". Only on success is the local match list saved, the main list
     * rebuilt and the sheet closed.
     */
    public void assignScorer(JSONObject body) {
        if(isConnected()){
            showProgressDialog();
            getConnectionTracker().post("match_assign", body, new ApiClient.ApiCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    // Saves the whole in-memory matches array, so every local scorer change made
                    // since loading is stored, not only the match in body.
                    getDataManager().saveMatches(matches.toString());
                    // A new adapter rather than a refresh, which also drops any search filter from
                    // the main list.
                    matchAdapter = new MatchAdapter(matches);
                    organizersList.setAdapter(matchAdapter);
                    bottomSheet.cancel();
                    hideProgressDialog();
                }

                @Override
                public void onError(String error) {
                    // On failure the sheet stays open and the in-memory scorer fields stay as set,
                    // so OK can be pressed again.
                    showRecheckInternetError();
                    hideProgressDialog();
                }
            });
        }else{
            showNoInternetError();
        }
    }

    /**
     * Null until loadSchedule succeeds; the main search listener and the confirm dialog both use
     * it.
     */
    private MatchAdapter matchAdapter;

    /**
     * One card per match, built from items, which is matches itself or a filtered subset that
     * holds the same objects.
     */
    class MatchAdapter extends RecyclerView.Adapter {


        private JSONArray items;


        class MatchViewHolder extends RecyclerView.ViewHolder {

            TextView matchNumText;
            TextView groupNumText;
            TextView dateText;
            TextView team2Text;
            TextView team1Text;
            CircleImageView team1Image;
            CircleImageView team2Image;
            TextView roundNumText;
            View locLine;
            View dateLine;
            RelativeLayout locationLayout;
            LinearLayout timeDate;
            TextView matchStatus;
            TextView team1Color;
            TextView team2Color;
            TextView scorerText;
            TextView locationText;
            TextView timeText;
            TextView umpire1Text;
            TextView umpire2Text;
            TextView formatText;
            CardView umpire1Card;
            CardView umpire2Card;
            CardView scorerCard;
            TextView scheduleText;
            RelativeLayout container;

            MatchViewHolder(View view) {
                super(view);
                dateText = (TextView) view.findViewById(R.id.date);
                scheduleText = (TextView) view.findViewById(R.id.schedule);
                matchNumText = (TextView) view.findViewById(R.id.match_num);
                groupNumText = (TextView) view.findViewById(R.id.group_num);
                roundNumText = (TextView) view.findViewById(R.id.round_num);
                team1Text = (TextView) view.findViewById(R.id.t1);
                team2Text = (TextView) view.findViewById(R.id.t2);
                team2Text = (TextView) view.findViewById(R.id.t2);
                team2Image = (CircleImageView) view.findViewById(R.id.t2_image);
                team1Image = (CircleImageView) view.findViewById(R.id.t1_image);
                team1Color = (TextView) view.findViewById(R.id.t1_color);
                team2Color = (TextView) view.findViewById(R.id.t2_color);
                scorerText = (TextView) view.findViewById(R.id.scorer);
                locationText = (TextView) view.findViewById(R.id.location);
                timeText = (TextView) view.findViewById(R.id.time);
                umpire1Text = (TextView) view.findViewById(R.id.umpire1);
                umpire2Text = (TextView) view.findViewById(R.id.umpire2);
                formatText = (TextView) view.findViewById(R.id.format);
                container = (RelativeLayout) view.findViewById(R.id.layout);
                locLine = view.findViewById(R.id.loc_line);
                dateLine = view.findViewById(R.id.date_line);
                locationLayout = (RelativeLayout) view.findViewById(R.id.location_layout);
                timeDate = (LinearLayout) view.findViewById(R.id.time_date);
                matchStatus = (TextView) view.findViewById(R.id.match_status);
                umpire1Card = (CardView) view.findViewById(R.id.umpire1_card);
                umpire2Card = (CardView) view.findViewById(R.id.umpire2_card);
                scorerCard = (CardView) view.findViewById(R.id.scorer_card);
            }

        }

        MatchAdapter(JSONArray items) {
            this.items = items;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bind((MatchViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return buildViewHolder(parent, viewType);
        }

        public MatchViewHolder buildViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.assign_match, parent, false);
            return new MatchViewHolder(view);
        }

        /**
         * Fills one card. A JSONException from any missing key stops the rest of the bind, so the
         * remaining views keep whatever the recycled holder showed before.
         */
        public void bind(final MatchViewHolder holder, final int position) {
            try {
                // Appends the overs value to a label, so 20 becomes "20 Overs".
                holder.formatText.setText(items.getJSONObject(position).get("overs").toString() + " Overs");

                String team1Number = items.getJSONObject(position).getString("team1num");
                String team2Number = items.getJSONObject(position).getString("team2num");

                String team1Name = items.getJSONObject(position).getString("team1name");
                String team2Name = items.getJSONObject(position).getString("team2name");

                // A match counts as finished when its status is COMPLETED or WALKOVER or contains
                // "D/L". Any other match shows LIVE once toss is anything but "not_started", and
                // UPCOMING otherwise.
                if (!(items.getJSONObject(position).getString("status").equals("COMPLETED") || items.getJSONObject(position).getString("status").equals("WALKOVER") || items.getJSONObject(position).getString("status").contains("D/L"))) {
                    if (!items.getJSONObject(position).getString("toss").equals("not_started")) {
                        holder.matchStatus.setText("LIVE");
                        holder.matchStatus.setBackgroundResource(R.drawable.live);
                    } else if (items.getJSONObject(position).getString("toss").equals("not_started")) {
                        holder.matchStatus.setText("UPCOMING");
                        holder.matchStatus.setBackgroundResource(R.drawable.upcoming);
                    }
                } else {
                    // A status containing "D/L" is shown as COMPLETED; COMPLETED and WALKOVER are
                    // shown exactly as stored.
                    if (items.getJSONObject(position).getString("status").contains("D/L")) {
                        holder.matchStatus.setText("COMPLETED");
                    } else {
                        holder.matchStatus.setText(items.getJSONObject(position).getString("status"));
                    }
                    holder.matchStatus.setBackgroundResource(R.drawable.completed);
                }

                // A team number containing "-" is shown as "LM " or "WM " plus the one to three
                // characters after the dash, instead of the team name. "LM" is used when the
                // number contains an L anywhere. For example "L-7" has '-' second from last and
                // gives "LM 7", and "W-12" has it third from last and gives "WM 12".
                if (team1Number.contains("-")) {

                    if (String.valueOf(team1Number.charAt(team1Number.length() - 2)).equals("-")) {
                        if (team1Number.contains("L"))
                            holder.team1Text.setText("LM " + team1Number.charAt(team1Number.length() - 1));
                        else
                            holder.team1Text.setText("WM " + team1Number.charAt(team1Number.length() - 1));

                    } else if (String.valueOf(team1Number.charAt(team1Number.length() - 3)).equals("-")) {
                        if (team1Number.contains("L"))
                            holder.team1Text.setText("LM " + team1Number.charAt(team1Number.length() - 2) + team1Number.charAt(team1Number.length() - 1));
                        else
                            holder.team1Text.setText("WM " + team1Number.charAt(team1Number.length() - 2) + team1Number.charAt(team1Number.length() - 1));

                    } else {
                        if (team1Number.contains("L"))
                            holder.team1Text.setText("LM " + team1Number.charAt(team1Number.length() - 3) + team1Number.charAt(team1Number.length() - 2) + team1Number.charAt(team1Number.length() - 1));
                        else
                            holder.team1Text.setText("WM " + team1Number.charAt(team1Number.length() - 3) + team1Number.charAt(team1Number.length() - 2) + team1Number.charAt(team1Number.length() - 1));

                    }
                    // The initials come from the label just set, not from team1name.
                    holder.team1Color.setText(FormatUtil.initials(holder.team1Text.getText().toString()));
                    holder.team1Color.setVisibility(View.VISIBLE);
                } else {

                    holder.team1Text.setText(team1Name);
                    holder.team1Color.setText(FormatUtil.initials(team1Name));
                    holder.team1Color.setVisibility(View.VISIBLE);
                }

                // Team 2 follows the same dash rule as team 1.
                if (team2Number.contains("-")) {
                    if (String.valueOf(team2Number.charAt(team2Number.length() - 2)).equals("-")) {
                        if (team2Number.contains("L"))
                            holder.team2Text.setText("LM " + team2Number.charAt(team2Number.length() - 1));
                        else
                            holder.team2Text.setText("WM " + team2Number.charAt(team2Number.length() - 1));

                    } else if (String.valueOf(team2Number.charAt(team2Number.length() - 3)).equals("-")) {
                        if (team2Number.contains("L"))
                            holder.team2Text.setText("LM " + team2Number.charAt(team2Number.length() - 2) + team2Number.charAt(team2Number.length() - 1));
                        else
                            holder.team2Text.setText("WM " + team2Number.charAt(team2Number.length() - 2) + team2Number.charAt(team2Number.length() - 1));

                    } else {
                        if (team2Number.contains("L"))
                            holder.team2Text.setText("LM " + team2Number.charAt(team2Number.length() - 3) + team2Number.charAt(team2Number.length() - 2) + team2Number.charAt(team2Number.length() - 1));
                        else
                            holder.team2Text.setText("WM " + team2Number.charAt(team2Number.length() - 3) + team2Number.charAt(team2Number.length() - 2) + team2Number.charAt(team2Number.length() - 1));

                    }

                    holder.team2Color.setText(FormatUtil.initials(holder.team2Text.getText().toString()));
                    holder.team2Color.setVisibility(View.VISIBLE);
                } else {

                    holder.team2Text.setText(team2Name);
                    holder.team2Color.setText(FormatUtil.initials(team2Name));
                    holder.team2Color.setVisibility(View.VISIBLE);
                }

                // Shows the raw match number, e.g. "Match-5".
                holder.matchNumText.setText("Match-" + items.getJSONObject(position).getString("matchwisenum"));

                // Empty umpire and scorer names fall back to the generic slot labels "Umpire 1",
                // "Umpire 2" and "Scorer".
                if (!items.getJSONObject(position).getString("umpire1_name").equals(""))
                    holder.umpire1Text.setText(items.getJSONObject(position).getString("umpire1_name"));
                else
                    holder.umpire1Text.setText("Umpire 1");

                if (!items.getJSONObject(position).getString("umpire2_name").equals(""))
                    holder.umpire2Text.setText(items.getJSONObject(position).getString("umpire2_name"));
                else
                    holder.umpire2Text.setText("Umpire 2");

                if (!items.getJSONObject(position).getString("scorer_name").equals(""))
                    holder.scorerText.setText(items.getJSONObject(position).getString("scorer_name"));
                else
                    holder.scorerText.setText("Scorer");

                // A non-empty "day" shows the date, time and location rows. An empty one hides
                // them, shows the schedule text and sets location to "N/A".
                if (!items.getJSONObject(position).get("day").toString().equals("")) {
                    holder.scheduleText.setVisibility(View.GONE);
                    holder.dateText.setVisibility(View.VISIBLE);

                    holder.locationText.setText(items.getJSONObject(position).getString("table_name"));
                    // Takes the first ten characters of "day", so "day" must be at least that
                    // long.
                    holder.dateText.setText(items.getJSONObject(position).getString("day").substring(0, 10));
                    holder.dateLine.setVisibility(View.VISIBLE);
                    holder.dateText.setVisibility(View.VISIBLE);
                    holder.locLine.setVisibility(View.VISIBLE);
                    holder.timeDate.setVisibility(View.VISIBLE);
                    holder.locationLayout.setVisibility(View.VISIBLE);
                    String s = items.getJSONObject(position).getString("time");
                    // "time" holds two longs joined by "-". Both parts must parse, but only the
                    // first drives the displayed time.
                    String[] time = s.split("-");
                    long fTime = Long.parseLong(time[0]);
                    long lTime = Long.parseLong(time[1]);
                    Date f = new Date();
                    f.setTime(fTime);
                    Date l = new Date();
                    l.setTime(lTime);
                    // Reads the first value as milliseconds: hours = fTime / 3,600,000 and minutes
                    // = (fTime / 60,000) % 60. For example 50,400,000 gives 14 hours and 0
                    // minutes.
                    long hours = fTime / (60 * 60 * 1000);
                    String mins = String.valueOf((fTime / (60 * 1000)) % 60);

                    String dayTime;

                    // Converts to a 12-hour clock: 14 becomes 2 PM, 12 stays 12 PM, 9 becomes 9
                    // AM, and 0 becomes 12 AM through the check below.
                    if (hours > 12) {
                        hours = hours - 12;
                        dayTime = "PM";
                    } else if (hours == 12) {
                        dayTime = "PM";
                    } else
                        dayTime = "AM";

                    if (hours == 0) {
                        hours = 12;
                        dayTime = "AM";
                    }

                    // Pads one-digit minutes, so "0" becomes "00" and "5" becomes "05" while "45"
                    // stays. The trace above gives "2:00 PM".
                    if (digits.contains(mins))
                        mins = "0" + mins;

                    holder.timeText.setText(hours + ":" + mins + " " + dayTime);
                } else {
                    holder.dateLine.setVisibility(View.GONE);
                    holder.locLine.setVisibility(View.GONE);
                    holder.timeDate.setVisibility(View.GONE);
                    holder.locationLayout.setVisibility(View.GONE);
                    holder.scheduleText.setVisibility(View.VISIBLE);
                    holder.dateText.setVisibility(View.GONE);
                    holder.locationText.setText("N/A");
                }

                // Set on every bind so that recycled cards get the same grey.
                holder.umpire1Card.setCardBackgroundColor(Color.parseColor("#dddddd"));
                holder.umpire2Card.setCardBackgroundColor(Color.parseColor("#dddddd"));

                // Only matches whose toss is still "not_started" can be edited. selectedMatch is
                // looked up from the row's id through matchIds, so it stays right while the list
                // is filtered.
                holder.container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            if (items.getJSONObject(position).getString("toss").equals("not_started")) {
                                selectedMatch = matchIds.indexOf(items.getJSONObject(position).getString("_id"));
                                showScorerSheet();
                            } else {
                                Toast.makeText(getActivity(), "You can't edit as Match has Already Started!", Toast.LENGTH_LONG).show();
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
         * Lowercases and strips all whitespace from the query and from each field before a
         * substring test. An empty query restores the full matches array.
         */
        public void filter(String charText) {
            charText = charText.toLowerCase(Locale.getDefault()).replaceAll("\\s", "");
            items = new JSONArray();
            if (charText.length() == 0) {
                items = matches;
            } else {
                for (int i = 0; i < matches.length(); i++) {
                    try {
                        JSONObject j = matches.getJSONObject(i);
                        // The match label is built as "Match\t" plus the number, which becomes
                        // e.g. "match12" after stripping. So "match 12", "Match12" and "12" all
                        // find match 12, and "12" also finds team names containing 12.
                        if (j.get("team1name").toString().toLowerCase(Locale.getDefault()).replaceAll("\\s", "").contains(charText)
                                || j.get("team2name").toString().toLowerCase(Locale.getDefault()).replaceAll("\\s", "").contains(charText)
                                || ("Match\t" + j.get("matchwisenum")).toString().toLowerCase(Locale.getDefault()).replaceAll("\\s", "").contains(charText)) {
                            items.put(j);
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
            return items.length();
        }


    }

    /**
     * Lists organizers in the sheet. Each row shows whether that organizer is the scorer or an
     * umpire of matches[selectedMatch], plus the count from showScorerDialog.
     */
    class OrganizerAdapter extends RecyclerView.Adapter {


        private JSONArray items;
        /**
         * Holds the unfiltered array passed in, which is the same object as items at construction,
         * so filter can always rebuild from it.
         */
        private JSONArray allOrganizers;


        class OrganizerViewHolder extends RecyclerView.ViewHolder {

            CircleImageView profileImage;
            TextView nameText;
            ImageView selectButton;
            TextView matchesCountText;
            TextView assignedText;

            OrganizerViewHolder(View view) {
                super(view);
                profileImage = (CircleImageView) view.findViewById(R.id.profile_image);
                nameText = (TextView) view.findViewById(R.id.player);
                selectButton = (ImageView) view.findViewById(R.id.select);
                matchesCountText = (TextView) view.findViewById(R.id.matchescount);
                assignedText = (TextView) view.findViewById(R.id.who);
            }

        }

        OrganizerAdapter(JSONArray items) {
            this.items = items;
            allOrganizers=this.items;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bind((OrganizerAdapter.OrganizerViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return buildViewHolder(parent, viewType);
        }

        public OrganizerAdapter.OrganizerViewHolder buildViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.addorg_layout, parent, false);
            return new OrganizerAdapter.OrganizerViewHolder(view);
        }

        /**
         * Requires selectedMatch to be a valid index into matches. The tag on selectButton records
         * the row's state, "alyet" when this organizer is the match's scorer and "teyla"
         * otherwise, and the click handler branches on it.
         */
        public void bind(final OrganizerAdapter.OrganizerViewHolder holder, final int position) {
            try {

                ProfileImageLoader.loadImageWithFallback(getActivity(), holder.profileImage, items.getJSONObject(position).get("profile_pic").toString(), R.drawable.male);
                holder.nameText.setText(items.getJSONObject(position).get("name").toString());
                if (items.getJSONObject(position).get("_id").toString().equals(matches.getJSONObject(selectedMatch).getString("scorer_id"))) {
                    holder.selectButton.setImageResource(R.drawable.radi_button_checked);
                    holder.assignedText.setVisibility(View.VISIBLE);
                    holder.assignedText.setText("Scorer Assigned");
                    holder.selectButton.setVisibility(View.VISIBLE);
                    holder.selectButton.setTag("alyet");
                } else {
                    holder.assignedText.setVisibility(View.GONE);
                    holder.selectButton.setVisibility(View.VISIBLE);
                    holder.selectButton.setImageResource(R.drawable.radio_button_unchecked);
                    holder.selectButton.setTag("teyla");
                }
                // The umpire checks run after the scorer check and override its label. An
                // organizer who is umpire 1 or umpire 2 of this match loses the select button, so
                // they cannot also be picked as scorer.
                if (items.getJSONObject(position).get("_id").toString().equals(matches.getJSONObject(selectedMatch).getString("umpire1_id"))) {
                    holder.assignedText.setText("Umpire 1 Assigned");
                    holder.assignedText.setVisibility(View.VISIBLE);
                    holder.selectButton.setVisibility(View.GONE);
                } else if (items.getJSONObject(position).get("_id").toString().equals(matches.getJSONObject(selectedMatch).getString("umpire2_id"))) {
                    holder.assignedText.setText("Umpire 2 Assigned");
                    holder.assignedText.setVisibility(View.VISIBLE);
                    holder.selectButton.setVisibility(View.GONE);
                }
                // Each bind starts a new count request and keeps its MatchCounter, so scrolling
                // runs it again for recycled rows.
                showScorerDialog(items.getJSONObject(position).getString("_id"), holder.matchesCountText);
                holder.selectButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // "teyla" opens the confirm dialog with this organizer's index in the
                            // full list. "alyet" clears the four scorer fields locally and resets
                            // the row. Neither reaches the server until the sheet's OK is pressed.
                            if (holder.selectButton.getTag().equals("teyla")) {
                                showConfirmDialog(items.getJSONObject(position).getString("_id"), matches.getJSONObject(selectedMatch), organizerIds.indexOf(items.getJSONObject(position).getString("_id")));
                            } else if (holder.selectButton.getTag().equals("alyet")) {
                                holder.assignedText.setVisibility(View.GONE);
                                holder.selectButton.setTag("teyla");
                                holder.selectButton.setImageResource(R.drawable.radio_button_unchecked);
                                matches.getJSONObject(selectedMatch).put("scorer_id", "");
                                matches.getJSONObject(selectedMatch).put("scorer_pic", "");
                                matches.getJSONObject(selectedMatch).put("scorer_name", "");
                                matches.getJSONObject(selectedMatch).put("scorer_gender", "");
                            }
                            // Refreshes this row's count after either change.
                            showScorerDialog(items.getJSONObject(position).getString("_id"), holder.matchesCountText);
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
         * Filters by name only, using the same lowercase and whitespace-stripping rule as the
         * match filter.
         */
        public void filter(String charText) {
            charText = charText.toLowerCase(Locale.getDefault()).replaceAll("\\s", "");
            items = new JSONArray();
            if (charText.length() == 0) {
                items = allOrganizers;
            } else {
                for (int i = 0; i < allOrganizers.length(); i++) {
                    try {
                        JSONObject j = allOrganizers.getJSONObject(i);
                        if (j.get("name").toString().toLowerCase(Locale.getDefault()).replaceAll("\\s", "").contains(charText)) {
                            items.put(j);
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
            return items.length();
        }

    }


    /**
     * Read-only table rows for the array MatchSelectDialog returns, each showing the match number,
     * date and start time.
     */
    class ScheduleAdapter extends RecyclerView.Adapter {


        private JSONArray items;


        class ScheduleViewHolder extends RecyclerView.ViewHolder {

            TextView dateText;
            TextView timeText;
            TextView matchNoText;


            ScheduleViewHolder(View view) {
                super(view);
                dateText = (TextView) view.findViewById(R.id.date);
                timeText = (TextView) view.findViewById(R.id.time);
                matchNoText = (TextView) view.findViewById(R.id.matchno);
            }

        }

        ScheduleAdapter(JSONArray items) {
            this.items = items;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bind((ScheduleAdapter.ScheduleViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return buildViewHolder(parent, viewType);
        }

        public ScheduleAdapter.ScheduleViewHolder buildViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.addorg_tableview, parent, false);
            return new ScheduleAdapter.ScheduleViewHolder(view);
        }

        public void bind(final ScheduleAdapter.ScheduleViewHolder holder, final int position) {
            try {


                // Shows the bare match number, without the "Match-" prefix used on the cards.
                holder.matchNoText.setText(items.getJSONObject(position).getString("matchwisenum"));
                String d = items.getJSONObject(position).get("day").toString();
                if (!d.equals("")) {

                    // Takes characters 8–9, then 4–6, then the last four of "day", so "day" must
                    // have at least 10 characters. The leading &nbsp; renders as a non-breaking
                    // space through Html.fromHtml.
                    String date = "&nbsp;" + d.substring(8, 10) + " " + d.substring(4, 7) + " " + d.substring(d.length() - 4, d.length());
                    holder.dateText.setText(Html.fromHtml("<html>" + date + "</html>"));
                } else
                    holder.dateText.setText("-");
                // An empty "time" shows "-". Otherwise its first part goes through the same
                // millisecond to 12-hour conversion as in MatchAdapter.
                String t = items.getJSONObject(position).getString("time");
                if (!t.equals("")) {
                    String[] times = t.split("-");
                    long f = Long.parseLong(times[0]);
                    long hours, mins;

                    String dayTime;
                    hours = (f / (60 * 60 * 1000));
                    mins = ((f / (60 * 1000)) % 60);
                    String min = String.valueOf(mins);
                    if (hours > 12) {
                        hours = hours - 12;
                        dayTime = "PM";
                    } else if (hours == 12) {
                        dayTime = "PM";
                    } else
                        dayTime = "AM";

                    if (hours == 0) {
                        hours = 12;
                        dayTime = "AM";
                    }

                    if (digits.contains(min))
                        min = "0" + min;

                    // Puts no space before AM or PM here, so 50,700,000 ms gives "2:05PM".
                    holder.timeText.setText(hours + ":" + min + dayTime);
                } else
                    holder.timeText.setText("-");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        @Override
        public int getItemCount() {
            return items.length();
        }
    }

    /**
     * Disposes every counter kept by showScorerDialog and the most recent match dialog before the
     * fragment goes.
     */
    @Override
    public void onDestroy() {
        for (MatchCounter counter : scorerDialogs)
            counter.dispose();
        if (matchDialog != null)
            matchDialog.dispose();
        super.onDestroy();
    }
}
