/*
 * Shows and submits a cricket event whose plan is a fixed number of matches between two teams. On
 * creation it reads the plan, the basic data and the profile from the data manager and sets the
 * button labels from the schedule status and the mode. It then builds the teams off a
 * request-manager observable, either fresh or merged with stored teams in "manage" and "upgrade"
 * modes, and creates one match entry per planned match between the first two teams, shown through
 * MatchAdapter. The fields basicData, planGame, teams and matches are shared by the builders and
 * the submit paths, so teams and matches hold real data only after that asynchronous load
 * succeeds. The skip button either posts an update ("manage", "upgrade") or, after a wallet-points
 * check, posts a new regular or community event with a debit transaction, then drops the matching
 * draft and opens another screen.
 */
package com.briradex.pla4.cricket.CreateEvent.schedule;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.briradex.pla4.cricket.Community.CommunityActivity;
import com.briradex.pla4.cricket.CreateEvent.BasicDataFragment;
import com.briradex.pla4.cricket.CreateEvent.CreateEventActivity;
import com.briradex.pla4.cricket.CreateEvent.FeeSaver;
import com.briradex.pla4.cricket.ManageEvent.EventManagement;
import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.SpecialUtil.AlertDialogHelper;
import com.briradex.pla4.cricket.SpecialUtil.BaseFragment;
import com.briradex.pla4.cricket.SpecialUtil.FormatUtil;
import com.briradex.pla4.cricket.SpecialUtil.Logger;
import com.briradex.pla4.cricket.SpecialUtil.RequestManager;
import com.briradex.pla4.cricket.Views.CircleImageView;
import com.briradex.pla4.cricket.Views.CustomTextView;
import com.briradex.pla4.cricket.Wallet.WalletActivity;
import com.briradex.pla4.cricket.data.model.EventData;
import com.briradex.pla4.cricket.data.model.UserSession;
import com.briradex.pla4.cricket.network.ApiClient;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BestOfCaseFragment extends BaseFragment {

    private RecyclerView matchList;
    private RecyclerView.Adapter matchAdapter;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * planGame and basicData come from the data manager in onCreateView, and organizer is parsed
     * from the profile's user JSON. basicData is edited in place by several methods (schedule
     * status, organizer fields, community flag), so its current contents are what every later
     * payload sends.
     */
    JSONObject planGame, basicData, organizer;
    /**
     * Starts empty, so if reading "schedule_status" throws, none of the three label branches in
     * onCreateView matches and both buttons keep their inflated state.
     */
    String scheduleStatus = "";
    /**
     * mode is the scorecard notes value read in onCreateView. It decides which buttons show,
     * whether stored teams are merged, and whether the skip button updates or submits. teamLabel
     * is the prefix for generated team names.
     */
    String mode, teamLabel;
    /**
     * Holds the strings "0" to "9"; onBindViewHolder checks a minute string against it to decide
     * whether to zero-pad it.
     */
    List digits;
    /**
     * matches is set only when loadMatchList succeeds. teams starts as an empty array, so a
     * payload built before that load finishes carries an empty team list.
     */
    JSONArray matches, teams = new JSONArray();
    TextView skipToInviteText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bestof_case_matches, container, false);
        RelativeLayout appBar = view.findViewById(R.id.app_bar);
        setElevation(appBar);


        matchList = view.findViewById(R.id.match_list);
        matchList.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getActivity());
        matchList.setLayoutManager(layoutManager);

        // Read once per view creation; changes to basicData below are written back with
        // setScorecardBasicData so the stored copy matches the field.
        planGame = getDataManager().getScorecardPlanGame();
        basicData = getDataManager().getScorecardBasicData();
        UserSession users = getDataManager().getProfile();
        try {
            // teamLabel is assigned before the two lines that can throw, so it is set even when
            // the profile JSON or "schedule_status" cannot be read.
            teamLabel = "Team";
            organizer = new JSONObject(users.getUserJson());
            scheduleStatus = basicData.getString("schedule_status");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RelativeLayout skip = view.findViewById(R.id.skip);
        skipToInviteText = view.findViewById(R.id.skipto_invite);
        final RelativeLayout schedule = view.findViewById(R.id.schedule);
        final TextView scheduleText = view.findViewById(R.id.schedule_txt);


        // mode must be set before the label branches below and before loadMatchList, since both
        // switch on it.
        mode = getDataManager().getScorecardNotes();

        try {
            // Three cases are handled: unscheduled with automatic scheduling shows "Schedule" and
            // hides skip; scheduled with automatic scheduling, or unscheduled with manual
            // scheduling, hides "Schedule" and labels skip by mode. Any other pair, such as
            // scheduled with manual_schedule "yes", changes neither button. If "manual_schedule"
            // is missing, getString throws and no branch runs.
            if (scheduleStatus.equals("un_scheduled") && basicData.getString("manual_schedule").equals("no")) {
                basicData.put("schedule_status", "un_scheduled");
                getDataManager().setScorecardBasicData(basicData);
                scheduleText.setText("Schedule");
                skip.setVisibility(View.GONE);
            } else if (scheduleStatus.equals("scheduled") && basicData.getString("manual_schedule").equals("no")) {
                basicData.put("schedule_status", "scheduled");
                getDataManager().setScorecardBasicData(basicData);
                // Both editing modes share the "Update Changes" label; every other mode, including
                // community ones, gets "Create Event".
                if (mode.equals("manage") || mode.equals("upgrade")) {
                    skipToInviteText.setText("Update Changes");
                } else {
                    skipToInviteText.setText("Create Event");
                }
                schedule.setVisibility(View.GONE);

            } else if (scheduleStatus.equals("un_scheduled") && basicData.getString("manual_schedule").equals("yes")) {
                basicData.put("schedule_status", "un_scheduled");
                getDataManager().setScorecardBasicData(basicData);
                if (mode.equals("manage") || mode.equals("upgrade")) {
                    skipToInviteText.setText("Update Changes");
                } else {
                    skipToInviteText.setText("Create Event");
                }
                schedule.setVisibility(View.GONE);
            }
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

        // Called only after mode, basicData and planGame are set, because the deferred team build
        // and the match build read all three.
        loadMatchList();

        // Marks the event scheduled, stores it, and replaces this fragment with a new instance.
        // The new onCreateView then runs again; with manual_schedule "no" it takes the "scheduled"
        // branch, which hides this button and shows the labelled skip button.
        schedule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    basicData.put("schedule_status", "scheduled");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                getDataManager().setScorecardBasicData(basicData);
                getFragmentManager().beginTransaction().replace(R.id.create_container, new BestOfCaseFragment()).commit();
            }
        });

        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // "manage" and "upgrade" post the same four parts and differ only in "type"
                // ("plangame" or "all"). Every other mode goes through the payment check before
                // anything is created.
                switch (mode) {
                    case "manage": {
                        final JSONObject finalObj = new JSONObject();
                        try {
                            finalObj.put("type", "plangame");
                            finalObj.put("basic_data", basicData);
                            finalObj.put("plan_game", planGame);
                            finalObj.put("matches", matches);
                            finalObj.put("teams", teams);
                            updateEvent(finalObj);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                    case "upgrade": {
                        final JSONObject finalObj = new JSONObject();
                        try {
                            finalObj.put("type", "all");
                            finalObj.put("basic_data", basicData);
                            finalObj.put("plan_game", planGame);
                            finalObj.put("teams", teams);
                            finalObj.put("matches", matches);
                            updateEvent(finalObj);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                    default:
                        showPaymentAlert();
                        break;
                }
            }
        });
        FrameLayout back = view.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goBack();
            }
        });
        FrameLayout save = view.findViewById(R.id.draft);
        // The draft button is hidden in both editing modes; the check reads the notes again, which
        // gives the same value as mode.
        if (getDataManager().getScorecardNotes().equals("upgrade") || getDataManager().getScorecardNotes().equals("manage")) {
            save.setVisibility(View.GONE);
        }
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDraftDialog();
            }
        });
        // Records this screen as the current page in the data manager.
        getDataManager().setCurrentPage("BestofCaseMatches");
        return view;
    }

    /**
     * Shows the charge from basicData's "charges" and, on Continue, compares it with the
     * organizer's "wallet_points" as integers. For example, wallet 40 and charges 50 leads to a
     * second dialog offering to save a draft, while wallet 50 and charges 50 goes straight to
     * submitEvent. If "charges" is missing, the JSONException is caught and no dialog appears.
     */
    private void showPaymentAlert() {
        try {
            getSettings().showTwoButtonDialog(getActivity(), "Payment Alert", "You will be charged "
                    + basicData.getString("charges") + " points from your wallet, press continue to proceed", "Continue", "Cancel", false, new AlertDialogHelper.DualActionCallback() {
                @Override
                public void onPositive() {
                    try {
                        // Strictly less means too few points; equal points are enough to submit.
                        if (Integer.parseInt(organizer.get("wallet_points").toString()) < Integer.parseInt(basicData.getString("charges"))) {
                            getSettings().showTwoButtonDialog(getActivity(), "Alert", "You don't have enough points to create event.Do you want to save this event as a draft?", "SAVE AS DRAFT", "CANCEL", false, new AlertDialogHelper.DualActionCallback() {
                                @Override
                                public void onPositive() {
                                    // After the draft is saved, a toast confirms it, the wallet
                                    // screen opens and this activity finishes, so back navigation
                                    // does not return to this form.
                                    FeeSaver feeSaver = new FeeSaver(getActivity());
                                    feeSaver.save(new FeeSaver.SaveCallback() {
                                        @Override
                                        public void onSaved() {
                                            Toast.makeText(getActivity(), "Event has been saved", Toast.LENGTH_SHORT).show();
                                            Intent intent = new Intent(getActivity(), WalletActivity.class);
                                            startActivity(intent);
                                            getActivity().finish();
                                        }
                                    });
                                }

                                @Override
                                public void onNegative() {

                                }
                            });
                        } else {
                            submitEvent();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onNegative() {

                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * The mode is captured before the request starts and passed to buildEventData. The payload is
     * built inside Observable.defer, so buildEventData runs only when the request manager
     * subscribes, not when this method is called. In onSuccess the mode is read again to choose
     * the community or the regular endpoint, and the built payload is what gets posted.
     */
    private void submitEvent() {
        showProgressDialog();
        final String currentMode = getDataManager().getScorecardNotes();
        getRequestManager().subscribeJson(new RequestManager.JsonCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                String mode = getDataManager().getScorecardNotes();

                // For the two community modes the current community's "_id" is added to the
                // payload before posting; if that read throws, the payload is posted without it.
                if (mode.equals("community") || mode.equals("draft_community")) {
                    JSONObject communityData = getDataManager().getCommunity();
                    try {
                        response.put("community_id", communityData.get("_id").toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    postCommunityEvent(response);
                } else {
                    postCreateEvent(response);
                }
            }

            @Override
            public void onError(String error) {
                // On failure the generic error is shown and the progress dialog opened above is
                // closed.
                showGenericError();
                hideProgressDialog();
            }

            @Override
            public Observable<JSONObject> getObservable() {
                return Observable.defer(new Callable() {
                    @Override
                    public Object call() {
                        return createSource();
                    }

                    public ObservableSource<? extends JSONObject> createSource() {
                        Logger.logInfo(ContentValues.TAG, "observe");


                        return Observable.just(buildEventData(currentMode));
                    }
                });
            }
        });
    }

    /**
     * Copies the organizer's id, name, picture, rating and gender and the plan's total players
     * into the shared basicData, sets "community_event" from the mode, builds a debit transaction
     * for the charges, and wraps everything in one payload. If any read throws, the remaining puts
     * are skipped and the partly filled object is still returned.
     */
    private JSONObject buildEventData(String currentMode) {
        JSONObject finalObj = new JSONObject();

        try {
            basicData.put("organizer_id", organizer.get("_id").toString());
            basicData.put("organizer_name", organizer.get("name").toString());

            basicData.put("organizer_pic", organizer.get("profile_pic").toString());
            basicData.put("organizer_rating", organizer.get("individualrating").toString());
            basicData.put("organizer_gender", organizer.get("gender").toString());
            basicData.put("totalnumofplayers", planGame.get("total_players").toString());
            // Only "community" and "draft_community" mark the event as a community event; all
            // other modes write "no".
            if (currentMode.equals("community") || currentMode.equals("draft_community")) {
                basicData.put("community_event", "yes");
            } else {
                basicData.put("community_event", "no");
            }

            String id = organizer.get("_id").toString();

            // One random UUID feeds both identifiers: orderId prefixes it, and purchaseToken
            // appends the organizer id after a dash.
            UUID uuid = UUID.randomUUID();
            String orderId = "example." + uuid.toString();
            String purchaseToken = uuid.toString() + "-" + id;

            JSONObject transaction = new JSONObject();
            transaction.put("user_id", id);
            transaction.put("transaction_type", "debit");
            transaction.put("points_used", basicData.getString("charges"));
            Calendar calendar = Calendar.getInstance();
            int date = calendar.get(Calendar.DATE);
            int month = calendar.get(Calendar.MONTH);
            int year = calendar.get(Calendar.YEAR);
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int min = calendar.get(Calendar.MINUTE);

            // Calendar months are zero-based, hence month + 1. No field is zero-padded, so month
            // index 2, hour 14 and minute 7 produce ".../3/... 14:7".
            transaction.put("transaction_date", String.valueOf(date) + "/" + String.valueOf(month + 1) + "/" + String.valueOf(year) + " " + String.valueOf(hour) + ":" + String.valueOf(min));
            transaction.put("transaction_via", "sku_create_event");
            JSONObject cdTo = new JSONObject();
            cdTo.put("id", "example_sports");
            cdTo.put("name", "Example Sports");
            cdTo.put("profile_pic", "n/a");
            transaction.put("credited_to", cdTo);
            JSONObject info = new JSONObject();
            info.put("orderId", orderId);
            info.put("packageName", getActivity().getPackageName());
            info.put("productId", "sku_create_event");
            // Taken from the same Calendar instance as transaction_date, so both describe the same
            // moment.
            info.put("purchaseTime", String.valueOf(calendar.getTimeInMillis()));
            info.put("purchaseState", "0");
            info.put("developerPayload", id);
            info.put("purchaseToken", purchaseToken);
            transaction.put("purchase_info", info);


            // Invites are always sent as an empty array from this screen.
            JSONArray invites = new JSONArray();


            finalObj.put("basic_data", basicData);
            finalObj.put("plan_game", planGame);
            finalObj.put("matches", matches);
            finalObj.put("invites", invites);
            finalObj.put("teams", teams);
            finalObj.put("organizer_id", organizer.get("_id").toString());
            // Sent as a string of epoch milliseconds from timestampMillis.
            finalObj.put("millliseconds", timestampMillis());
            finalObj.put("transaction_details", transaction);


        } catch (JSONException e) {
            e.printStackTrace();
        }

        return finalObj;
    }

    /**
     * Reads the year, month, day, hour, minute and second of the current time and sets them back
     * on the same Calendar, then returns getTimeInMillis as a decimal string.
     */
    public String timestampMillis() {
        String time;
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);
        int sec = cal.get(Calendar.SECOND);
        int mins = cal.get(Calendar.MINUTE);
        int hours = cal.get(Calendar.HOUR_OF_DAY);
        cal.set(year, month, day, hours, mins, sec);
        time = String.valueOf(cal.getTimeInMillis());
        return time;
    }

    /**
     * Posts to "create_event_best". On success it stores the returned profile, removes every draft
     * whose basicdata "temp_id" equals the created event's "temp_id", saves the remaining drafts,
     * and opens EventManagement on the "info" tab for the new event's "_id" before finishing this
     * activity. A network error shows the connection message and closes the progress dialog.
     */
    private void postCreateEvent(JSONObject response) {
        getConnectionTracker().post("create_event_best", response, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(JSONObject object) {
                try {
                    JSONObject data = object.getJSONObject("data");
                    String profile = data.get("profile").toString();
                    getDataManager().saveProfile(profile);
                    JSONObject baseicdata = data.getJSONObject("basicdata");
                    JSONArray filter = new JSONArray();
                    UserSession users = getDataManager().getProfile();
                    // Drafts are read from the stored profile session, which saveProfile just
                    // updated from the response.
                    JSONArray draftEvents = new JSONArray(users.getDraftEvents());
                    int size = draftEvents.length();
                    // The drafts are parsed into a JsonList so entries can be removed from it,
                    // while the loop reads temp_id from the original JSONArray; the list is turned
                    // back into a JSONArray below.
                    scionoftech.json.JsonList jsonList = scionoftech.json.JsonParser.parse(draftEvents.toString());
                    // Drop the draft that has just been published
                    for (int i = 0; i < size; i++) {
                        if (draftEvents.getJSONObject(i).getJSONObject("basicdata").get("temp_id").toString().equals(baseicdata.get("temp_id").toString())) {
                            jsonList.remove(i);
                        }
                    }
                    JSONArray finalArray = new JSONArray(jsonList.toString());

                    getDataManager().setDraftEvents(finalArray.toString());
                    hideProgressDialog();
                    Intent intent = new Intent(getActivity(), EventManagement.class);
                    intent.putExtra("where", "org");
                    intent.putExtra("fromwhere", "org");
                    intent.putExtra("tab", "info");
                    // "from_create" is set only on this path; the update path opens the same
                    // screen without it.
                    intent.putExtra("from_create", "yes");
                    try {
                        intent.putExtra("id", baseicdata.getString("_id"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    startActivity(intent);
                    getActivity().finish();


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
    }

    /**
     * Same flow as postCreateEvent, but posts to "create_event_community_best", prunes the
     * community draft list instead, and opens CommunityActivity on its "created_events" fragment.
     */
    private void postCommunityEvent(JSONObject response) {

        getConnectionTracker().post("create_event_community_best", response, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(JSONObject object) {
                try {
                    JSONObject data = object.getJSONObject("data");
                    String profile = data.get("profile").toString();
                    getDataManager().saveProfile(profile);
                    JSONObject baseicdata = data.getJSONObject("basicdata");

                    // Community drafts live in their own stored list, separate from the profile's
                    // draft events.
                    JSONArray draftEvents = new JSONArray(getDataManager().getCommunityDraftEvents());
                    int size = draftEvents.length();
                    scionoftech.json.JsonList jsonList = scionoftech.json.JsonParser.parse(draftEvents.toString());
                    for (int i = 0; i < size; i++) {
                        if (draftEvents.getJSONObject(i).getJSONObject("basicdata").get("temp_id").toString().equals(baseicdata.get("temp_id").toString())) {
                            jsonList.remove(i);
                        }
                    }
                    JSONArray finalArray = new JSONArray(jsonList.toString());

                    getDataManager().setCommunityDraftEvents(finalArray.toString());
                    hideProgressDialog();
                    Intent intent = new Intent(getActivity(), CommunityActivity.class);
                    intent.putExtra("fragment", "created_events");
                    startActivity(intent);
                    getActivity().finish();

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
    }

    /**
     * Builds one empty team per planned participant. team_seed_one counts down, so with 4
     * participants team_num 1 to 4 get seeds 4, 3, 2, 1, and names are "Team", a tab, and the
     * number. event_id is the event's "_id" when basicData has one, otherwise an empty string.
     */
    private JSONArray buildDefaultTeams() {
        JSONArray finalArray = new JSONArray();
        try {
            String eventId = "";
            if (basicData.has("_id")) {
                eventId = basicData.getString("_id");
            }
            int participantNum = Integer.parseInt(planGame.get("participants").toString());
            for (int i = 0; i < participantNum; i++) {
                JSONObject team = new JSONObject();
                team.put("event_id", eventId);
                team.put("team_name", teamLabel + "\t" + (i + 1));
                // Stored as the string "2"; buildMatches later reads it with getInt, which
                // org.json converts to the number 2.
                team.put("team_limit", "2");
                team.put("player_id", "");
                team.put("player_pic", "");
                team.put("player_gender", "male");
                team.put("team_seed_one", participantNum - i);
                team.put("team_seed_three", 0);
                team.put("team_seed_two", 0);
                team.put("team_seed_four", 0);
                team.put("bye_points", 0);
                team.put("team_num", (i + 1));
                team.put("group_num", "0");
                JSONArray player_list = new JSONArray();
                team.put("player_list", player_list);
                finalArray.put(team);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return finalArray;
    }

    /**
     * Writes the result into the teams field and returns an empty JSONObject only so the
     * observable has a value to emit; loadMatchList's onSuccess then reads teams, not the emitted
     * object. Editing modes with stored teams merge them, and every other case builds defaults.
     */
    private JSONObject buildTeams(JSONArray temp) {
        JSONArray finalArray = new JSONArray();
        switch (mode) {
            case "manage":
                if (temp.length() == 0) {
                    teams = buildDefaultTeams();
                } else {
                    teams = mergeTeams(temp);
                }
                break;
            case "upgrade":
                if (temp.length() == 0) {
                    teams = buildDefaultTeams();

                } else {
                    teams = mergeTeams(temp);
                }
                break;
            default:
                teams = buildDefaultTeams();
                break;
        }
        return new JSONObject();
    }

    /**
     * Sorts the stored teams by team_num, then fills one slot per planned participant: slot i
     * copies name, player list and team_seed_one from the i-th stored team if there is one,
     * otherwise it gets the default name, an empty list and seed participants - i. With 3
     * participants and 2 stored teams, the third slot becomes "Team\t3" with seed 1; with 5 stored
     * teams and 3 participants, the last two are not carried over.
     */
    private JSONArray mergeTeams(JSONArray temp) {
        JSONArray finalArray = new JSONArray();
        try {
            temp = sortByTeamNum(temp);

            int templength = temp.length();

            String eventId = "";
            if (basicData.has("_id")) {
                eventId = basicData.getString("_id");
            }

            int participantNumUpgrade = Integer.parseInt(planGame.get("participants").toString());
            for (int i = 0; i < participantNumUpgrade; i++) {
                JSONObject team = new JSONObject();
                team.put("event_id", eventId);
                if (templength > i) {
                    team.put("team_name", temp.getJSONObject(i).getString("team_name"));
                    team.put("player_list", temp.getJSONObject(i).getJSONArray("player_list"));
                } else {
                    team.put("team_name", teamLabel + "\t" + (i + 1));
                    JSONArray player_list = new JSONArray();
                    team.put("player_list", player_list);
                }
                team.put("team_limit", "2");
                if (templength > i) {
                    // Copied with getString, so merged seeds are strings while default seeds are
                    // integers.
                    team.put("team_seed_one", temp.getJSONObject(i).getString("team_seed_one"));
                } else {
                    team.put("team_seed_one", participantNumUpgrade - i);
                }
                team.put("team_seed_three", 0);
                team.put("team_seed_two", 0);
                team.put("team_seed_four", 0);
                team.put("bye_points", 0);
                team.put("team_num", (i + 1));
                team.put("group_num", "0");

                finalArray.put(team);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return finalArray;
    }

    /**
     * In editing modes the stored event's teams are parsed first and handed to buildTeams. When
     * the deferred build has run, onSuccess reads "no_of_matches" from the plan's
     * "stage_bestofcase" entry and builds that many matches between teams 0 and 1. With fewer than
     * two teams, getJSONObject throws, the exception is caught, and no adapter is set, so the list
     * stays empty.
     */
    private void loadMatchList() {
        try {
            showProgressDialog();
            JSONArray temp = new JSONArray();
            if (mode.equals("manage") || mode.equals("upgrade")) {
                EventData eventData = getDataManager().getMatch();
                temp = new JSONArray(eventData.getTeams());

            }
            // A final copy is needed because the anonymous callback below captures it.
            final JSONArray finalTemp = temp;
            getRequestManager().subscribeJson(new RequestManager.JsonCallback() {
                @Override
                public void onSuccess(JSONObject response) {

                    try {
                        int matchCount = Integer.parseInt(planGame.getJSONObject("plan").getJSONObject("stage_bestofcase").getString("no_of_matches"));
                        // Only the first two teams take part; any further teams are kept in teams
                        // and in the payload but appear in no match.
                        matches = buildMatches(matchCount, teams.getJSONObject(0), teams.getJSONObject(1));
                        matchAdapter = new MatchAdapter(matches);
                        matchList.setAdapter(matchAdapter);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    hideProgressDialog();
                }

                @Override
                public void onError(String error) {
                    showGenericError();
                    hideProgressDialog();
                }

                @Override
                public Observable<JSONObject> getObservable() {
                    return Observable.defer(new Callable() {
                        @Override
                        public Object call() {
                            return createSource();
                        }

                        public ObservableSource<? extends JSONObject> createSource() {

                            return Observable.just(buildTeams(finalTemp));
                        }
                    });
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Posts the edited event to "update_event_best" and, on success, opens EventManagement on the
     * "manage" tab for basicData's "_id" and finishes this activity.
     */
    private void updateEvent(final JSONObject finalObj) {
        showProgressDialog();
        getConnectionTracker().post("update_event_best", finalObj, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(JSONObject object) {
                hideProgressDialog();
                Intent intent = new Intent(getActivity(), EventManagement.class);
                intent.putExtra("where", "org");
                intent.putExtra("fromwhere", "org");
                intent.putExtra("tab", "manage");
                try {
                    intent.putExtra("id", basicData.get("_id").toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                startActivity(intent);
                getActivity().finish();
            }

            @Override
            public void onError(String error) {
                showRecheckInternetError();
                hideProgressDialog();
            }
        });
    }

    /**
     * Builds a custom dialog that spans the full width; "yes" starts a draft save through FeeSaver
     * and closes the dialog right away, with a toast shown once onSaved fires.
     */
    public void showDraftDialog() {
        final Dialog dialog = new Dialog(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        final View mView = inflater.inflate(R.layout.cusom_dialog, null);
        TextView title = mView.findViewById(R.id.title);
        TextView msg = mView.findViewById(R.id.dialog_msg);
        CustomTextView cancel = mView.findViewById(R.id.cancel);
        CustomTextView yes = mView.findViewById(R.id.yes);
        title.setText("Alert");
        msg.setText("Do you want save this event as draft!");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FeeSaver feeSaver = new FeeSaver(getActivity());
                feeSaver.save(new FeeSaver.SaveCallback() {
                    @Override
                    public void onSaved() {
                        Toast.makeText(getActivity(), "Event has been saved", Toast.LENGTH_SHORT).show();
                    }
                });
                dialog.cancel();
            }
        });
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(mView);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(lp);
        dialog.setCancelable(true);
        dialog.show();
    }

    /**
     * Returns to the basic-data step by replacing this fragment in the same container.
     */
    public void goBack() {
        getFragmentManager().beginTransaction().replace(R.id.create_container, new BasicDataFragment()).commit();
    }

    /**
     * Produces matchCount identical entries between team1 and team2, numbered 1 to matchCount in
     * both "matchnum" and "matchwisenum", unscheduled, with status "YET TO SCORE" and toss
     * "not_started", so the adapter shows each as UPCOMING. With matchCount 3, only match 3 gets
     * "lastmatchofstage" and "lastmatchofrule" "yes"; matchCount 0 gives an empty array. A
     * JSONException ends the loop, and the matches built so far are returned.
     */
    public JSONArray buildMatches(int matchCount, JSONObject team1, JSONObject team2) {
        JSONArray finalArray = new JSONArray();
        int matchNum = 1;
        while (matchNum <= matchCount) {
            try {
                JSONObject match = new JSONObject();
                match.put("match_duration", basicData.get("match_duration").toString());
                match.put("overs", basicData.get("overs").toString());

                match.put("looserofmatch_id", "");
                match.put("winnerofmatch_id", "");
                match.put("lose_elect", "");
                match.put("win_elect", "");
                match.put("toss", "not_started");
                match.put("team_seed", 0);
                match.put("day", "");
                match.put("award_status", "");
                match.put("status", "YET TO SCORE");
                match.put("location", "");
                match.put("walkover_reason", "");
                match.put("time", "");
                match.put("stage", "1");
                match.put("eliminationmethod", "roundrobin");
                match.put("round", "1");
                match.put("group", "0");
                // Team numbers are the fixed strings "1" and "2"; the adapter compares
                // winnerofmatch_id against them and shows names because neither contains a dash.
                match.put("team2num", "2");
                match.put("sport", "cricket");
                match.put("state", "");
                match.put("area", "");
                match.put("city", "");
                match.put("team2name", team2.getString("team_name"));
                match.put("team1name", team1.getString("team_name"));
                match.put("team1num", "1");

                // Each lineup copies the team's player list, name and limit but gets team_seed 0
                // and empty group and event ids.
                JSONObject lineup1 = new JSONObject();
                lineup1.put("player_list", team1.getJSONArray("player_list"));
                lineup1.put("group_num", "");
                lineup1.put("team_seed", 0);
                lineup1.put("team_limit", team1.getInt("team_limit"));
                lineup1.put("team_num", 1);
                lineup1.put("team_name", team1.getString("team_name"));
                lineup1.put("event_id", "");

                JSONObject lineup2 = new JSONObject();
                lineup2.put("player_list", team2.getJSONArray("player_list"));
                lineup2.put("group_num", "");
                lineup2.put("team_seed", 0);
                lineup2.put("team_limit", team2.getInt("team_limit"));
                lineup2.put("team_num", 2);
                lineup2.put("team_name", team2.getString("team_name"));
                lineup2.put("event_id", "");

                match.put("lineup1", lineup1);
                match.put("lineup2", lineup2);

                // Two blank award slots are attached to every match.
                JSONArray awards = new JSONArray();
                JSONObject award1 = new JSONObject();

                JSONObject playerData1 = new JSONObject();
                playerData1.put("player_name", "");
                playerData1.put("player_id", "");
                award1.put("player_data", playerData1);
                award1.put("winner_spot", "");
                award1.put("winner_reward", "");
                award1.put("alias_title", "");
                award1.put("winner_name", "");


                JSONObject award2 = new JSONObject();

                JSONObject playerData2 = new JSONObject();
                playerData2.put("player_name", "");
                playerData2.put("player_id", "");
                award2.put("player_data", playerData2);
                award2.put("winner_spot", "");
                award2.put("winner_reward", "");
                award2.put("alias_title", "");
                award2.put("winner_name", "");

                awards.put(award1);
                awards.put(award2);

                match.put("awards", awards);
                match.put("team2index", "");
                match.put("team1index", "");
                match.put("bye1", "no");
                match.put("bye2", "no");
                match.put("umpire2_name", "");
                match.put("umpire2_pic", "");
                match.put("umpire2_id", "");
                match.put("umpire1_name", "");
                match.put("umpire1_pic", "");
                match.put("umpire1_id", "");
                match.put("matchnum", matchNum);
                match.put("matchwisenum", matchNum);
                match.put("scorer_name", "");
                match.put("scorer_pic", "");
                match.put("alarm_number", -1);
                match.put("tempindex", "");
                match.put("scorer_id", "");
                match.put("event_id", "");
                if (matchNum == matchCount) {
                    match.put("lastmatchofstage", "yes");
                    match.put("lastmatchofrule", "yes");
                } else {
                    match.put("lastmatchofstage", "no");
                    match.put("lastmatchofrule", "no");
                }
                match.put("eliminationmethod", "roundrobin");
                finalArray.put(match);


            } catch (JSONException e) {
                e.printStackTrace();
                break;
            }
            matchNum++;
        }
        // Entries are already in ascending match number, so sorting keeps the order and returns
        // freshly parsed copies.
        return sortByMatchNum(finalArray);
    }

    // Selection sort on "team_num"; the index of the last minimum is kept between passes
    public JSONArray sortByTeamNum(JSONArray as) {
        // Each pass scans what remains of the list for the smallest "team_num", appends a copy of
        // it and removes it from the list. With team_num values 3, 1, 2 the passes pick 1, then 2,
        // then 3. On equal values the first one found wins, because the comparison is strict.
        int numberOfElements = as.length();
        scionoftech.json.JsonList ja = scionoftech.json.JsonParser.parse(as.toString());
        JSONArray sortedJsonArray = new JSONArray();
        int minIndex = 0;
        for (int i = 0; i < numberOfElements; i++) {
            try {
                // Values of 1000000000 or more never replace this starting minimum.
                int minValue = 1000000000;
                for (int j = 0; j < ja.size(); j++) {
                    scionoftech.json.JsonDocument jo = ja.getDocument(j);
                    if (minValue > Integer.parseInt(jo.get("team_num").toString())) {
                        minValue = Integer.parseInt(jo.get("team_num").toString());
                        minIndex = j;
                    }
                }
                sortedJsonArray.put(new JSONObject(ja.get(minIndex).toString()));
                ja.remove(minIndex);
            } catch (JSONException e) {
                e.printStackTrace();
                break;
            }
        }
        return sortedJsonArray;
    }

    // Selection sort on "matchwisenum"; the index of the last minimum is kept between passes
    public JSONArray sortByMatchNum(JSONArray as) {
        // Works the same way as sortByTeamNum but orders by "matchwisenum".
        int numberOfElements = as.length();
        scionoftech.json.JsonList ja = scionoftech.json.JsonParser.parse(as.toString());
        JSONArray sortedJsonArray = new JSONArray();
        int minIndex = 0;
        for (int i = 0; i < numberOfElements; i++) {
            try {
                int minValue = 1000000000;
                for (int j = 0; j < ja.size(); j++) {
                    scionoftech.json.JsonDocument jo = ja.getDocument(j);
                    if (minValue > Integer.parseInt(jo.get("matchwisenum").toString())) {
                        minValue = Integer.parseInt(jo.get("matchwisenum").toString());
                        minIndex = j;
                    }
                }
                sortedJsonArray.put(new JSONObject(ja.get(minIndex).toString()));
                ja.remove(minIndex);
            } catch (JSONException e) {
                e.printStackTrace();
                break;
            }
        }
        return sortedJsonArray;
    }

    /**
     * Shows each match entry; the array is held by reference, so it reflects whatever the JSON
     * objects contain when a row is bound.
     */
    class MatchAdapter extends RecyclerView.Adapter<MatchAdapter.MatchViewHolder> {

        private JSONArray matches;

        MatchAdapter(JSONArray matches) {
            this.matches = matches;
        }

        @Override
        public MatchViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.match_list_match, parent, false);

            return new MatchViewHolder(view);
        }

        @Override
        public void onBindViewHolder(MatchViewHolder holder, int position) {
            try {

                holder.matchNumText.setText("Match-" + matches.getJSONObject(position).getString("matchwisenum"));
                holder.formatText.setText(matches.getJSONObject(position).getString("overs") + " Overs");
                String team1numb = matches.getJSONObject(position).getString("team1num");
                String team2numb = matches.getJSONObject(position).getString("team2num");
                String team1name = matches.getJSONObject(position).getString("team1name");
                String team2name = matches.getJSONObject(position).getString("team2name");
                String status = matches.getJSONObject(position).getString("status");
                // The edit control is hidden on every row whatever the status.
                holder.editClick.setVisibility(View.GONE);

                // COMPLETED or WALKOVER shows that status; otherwise a toss other than
                // "not_started" shows LIVE, and a toss still at "not_started" shows UPCOMING.
                if (status.equals("COMPLETED") || status.equals("WALKOVER")) {
                    holder.editClick.setVisibility(View.GONE);
                    holder.statusText.setText(status);
                    holder.statusText.setBackgroundResource(R.drawable.completed);
                } else {
                    if (!matches.getJSONObject(position).getString("toss").equals("not_started")) {
                        holder.editClick.setVisibility(View.GONE);
                        holder.statusText.setText("LIVE");
                        holder.statusText.setBackgroundResource(R.drawable.live);
                    } else {

                        if (matches.getJSONObject(position).getString("toss").equals("not_started")) {
                            holder.statusText.setText("UPCOMING");
                            holder.statusText.setBackgroundResource(R.drawable.upcoming);
                        }
                    }
                }

                // Score and overs views are always hidden on this list.
                holder.score1Text.setVisibility(View.GONE);
                holder.overs1Text.setVisibility(View.GONE);
                holder.score2Text.setVisibility(View.GONE);
                holder.overs2Text.setVisibility(View.GONE);
                holder.suspendText.setVisibility(View.GONE);

                // The winner id is matched against the team numbers; buildMatches leaves it empty,
                // so new matches show neither cup.
                if (matches.getJSONObject(position).getString("winnerofmatch_id").equals(team1numb)) {

                    holder.winner1Icon.setVisibility(View.VISIBLE);
                    if (status.equals("WALKOVER")) {
                        holder.winner1Icon.setImageResource(R.drawable.walkover);
                    } else {
                        holder.winner1Icon.setImageResource(R.drawable.pla4_icon_winner_cup);
                    }
                    holder.winner2Icon.setVisibility(View.GONE);


                } else if (matches.getJSONObject(position).getString("winnerofmatch_id").equals(team2numb)) {
                    holder.winner2Icon.setVisibility(View.VISIBLE);
                    if (status.equals("WALKOVER")) {
                        holder.winner2Icon.setImageResource(R.drawable.walkover);
                    } else {
                        holder.winner2Icon.setImageResource(R.drawable.pla4_icon_winner_cup);
                    }
                    holder.winner1Icon.setVisibility(View.GONE);

                } else {
                    holder.winner1Icon.setVisibility(View.GONE);
                    holder.winner2Icon.setVisibility(View.GONE);
                }


                // A team number with a dash is shown as "WM" plus the characters after the dash,
                // looking back up to three places: "a-7" becomes "WM 7" and "a-12" becomes "WM
                // 12"; otherwise the last three characters are used. The initials circle is then
                // taken from that label instead of the team name.
                if (team1numb.contains("-")) {
                    if (String.valueOf(team1numb.charAt(team1numb.length() - 2)).equals("-")) {
                        holder.team1Text.setText("WM " + team1numb.charAt(team1numb.length() - 1));
                    } else if (String.valueOf(team1numb.charAt(team1numb.length() - 3)).equals("-")) {
                        holder.team1Text.setText("WM " + team1numb.charAt(team1numb.length() - 2) + team1numb.charAt(team1numb.length() - 1));
                    } else {
                        holder.team1Text.setText("WM " + team1numb.charAt(team1numb.length() - 3) + team1numb.charAt(team1numb.length() - 2) + team1numb.charAt(team1numb.length() - 1));
                    }
                    holder.team1ColorText.setText(FormatUtil.initials(holder.team1Text.getText().toString()));
                    holder.team1ColorText.setVisibility(View.VISIBLE);
                } else {
                    holder.team1Text.setText(team1name);
                    holder.team1ColorText.setText(FormatUtil.initials(team1name));
                    holder.team1ColorText.setVisibility(View.VISIBLE);
                }


                // Same labelling rule as for team 1, applied to the second team.
                if (team2numb.contains("-")) {
                    if (String.valueOf(team2numb.charAt(team2numb.length() - 2)).equals("-")) {
                        holder.team2Text.setText("WM " + team2numb.charAt(team2numb.length() - 1));
                    } else if (String.valueOf(team2numb.charAt(team2numb.length() - 3)).equals("-")) {
                        holder.team2Text.setText("WM " + team2numb.charAt(team2numb.length() - 2) + team2numb.charAt(team2numb.length() - 1));
                    } else {
                        holder.team2Text.setText("WM " + team2numb.charAt(team2numb.length() - 3) + team2numb.charAt(team2numb.length() - 2) + team2numb.charAt(team2numb.length() - 1));
                    }
                    holder.team2ColorText.setText(FormatUtil.initials(holder.team2Text.getText().toString()));
                    holder.team2ColorText.setVisibility(View.VISIBLE);
                } else {
                    holder.team2Text.setText(team2name);
                    holder.team2ColorText.setText(FormatUtil.initials(team2name));
                    holder.team2ColorText.setVisibility(View.VISIBLE);
                }


                // A non-empty "day" switches the row to the scheduled layout, showing the first
                // ten characters of "day" as the date and "table_num" as the location.
                if (!matches.getJSONObject(position).getString("day").equals("")) {
                    holder.editText.setText("Edit Schedule");
                    holder.scheduleText.setVisibility(View.GONE);
                    holder.dateLine.setVisibility(View.VISIBLE);
                    holder.dateText.setVisibility(View.VISIBLE);
                    holder.locationLine.setVisibility(View.VISIBLE);
                    holder.timeDateLayout.setVisibility(View.VISIBLE);
                    holder.locationLayout.setVisibility(View.VISIBLE);
                    holder.locationText.setText(matches.getJSONObject(position).getString("table_num"));
                    holder.dateText.setText(matches.getJSONObject(position).getString("day").substring(0, 10));

                    // "time" holds two millisecond values separated by "-"
                    String time = matches.getJSONObject(position).getString("time");
                    // An empty time string leaves the time blank instead of being split.
                    if (time.equals("")) {
                        holder.timeText.setText("");
                    } else {
                    String str[] = time.split("-");

                    // Only the first part, str[0], is turned into the displayed time.
                    long date = Long.parseLong(str[1]);
                    long date2 = Long.parseLong(str[0]);
                    Date d = new Date();
                    d.setTime(date2);

                    Date d2 = new Date();
                    d2.setTime(date);

                    // The hour is the number of whole hours in the value and the minute is the
                    // leftover minutes; 47100000 ms gives hour 13 and minute 5, shown below as
                    // "1:05 PM".
                    long hr1 = date2 / 3600000;
                    long m = date2 / 60000;
                    long min1 = m % 60;
                    String min = String.valueOf(min1);

                    String time_frm;
                    // Converts to a 12-hour clock: above 12 subtracts 12 and uses PM, exactly 12
                    // stays PM, and 0 becomes 12 AM.
                    if (hr1 > 12) {
                        hr1 -= 12;
                        time_frm = "PM";
                    } else if (hr1 == 12) {
                        time_frm = "PM";
                    } else {
                        time_frm = "AM";
                    }
                    if (hr1 == 0) {
                        hr1 = 12;
                        time_frm = "AM";
                    }
                    // A single-digit minute matches one of the "0" to "9" strings and gets a
                    // leading zero, so 5 becomes "05".
                    if (digits.contains(min)) {
                        min = "0" + min;
                    }

                    holder.timeText.setText(hr1 + ":" + min + " " + time_frm);
                    }
                } else {
                    // With no "day", the date, time and location blocks are hidden and the
                    // schedule prompt is shown instead, with location set to "N/A".
                    holder.dateLine.setVisibility(View.GONE);
                    holder.locationLine.setVisibility(View.GONE);
                    holder.timeDateLayout.setVisibility(View.GONE);
                    holder.locationLayout.setVisibility(View.GONE);
                    holder.scheduleText.setVisibility(View.VISIBLE);
                    holder.dateText.setVisibility(View.GONE);
                    holder.locationText.setText("N/A");
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            // One row per match entry in the array passed to the constructor.
            return matches.length();
        }

        class MatchViewHolder extends RecyclerView.ViewHolder {
            /**
             * These fields are filled in their declarations; Java runs field initializers after
             * super(itemView), so itemView is already set when findViewById is called.
             */
            View locationLine = itemView.findViewById(R.id.loc_line), dateLine = itemView.findViewById(R.id.date_line);
            TextView suspendText = itemView.findViewById(R.id.suspend);
            RelativeLayout locationLayout = itemView.findViewById(R.id.location_layout);
            LinearLayout
                    roundLayout = itemView.findViewById(R.id.round_layout),
                    groupLayout = itemView.findViewById(R.id.group_layout),
                    matchLayout = itemView.findViewById(R.id.match_layout),
                    timeDateLayout = itemView.findViewById(R.id.time_date);
            TextView dateText = itemView.findViewById(R.id.date), scheduleText = itemView.findViewById(R.id.schedule);
            TextView matchNumText = itemView.findViewById(R.id.match_num), roundTitle = itemView.findViewById(R.id.roundtext_title), groupTitle = itemView.findViewById(R.id.grouptext_title), team1Text = itemView.findViewById(R.id.t1), team2Text = itemView.findViewById(R.id.t2);
            CircleImageView team1Image = itemView.findViewById(R.id.t1_image), team2Image = itemView.findViewById(R.id.t2_image);
            TextView team1ColorText = itemView.findViewById(R.id.t1_color), team2ColorText = itemView.findViewById(R.id.t2_color);
            ImageView winner2Icon = itemView.findViewById(R.id.winner2), winner1Icon = itemView.findViewById(R.id.winner1);
            TextView statusText = itemView.findViewById(R.id.match_status), locationText = itemView.findViewById(R.id.location), timeText = itemView.findViewById(R.id.time), formatText = itemView.findViewById(R.id.format), editText = itemView.findViewById(R.id.edit);
            LinearLayout editClick = itemView.findViewById(R.id.edit_click);
            TextView score1Text = itemView.findViewById(R.id.score_wickets1), overs1Text = itemView.findViewById(R.id.overs1), score2Text = itemView.findViewById(R.id.score_wickets2), overs2Text = itemView.findViewById(R.id.overs2);


            MatchViewHolder(View itemView) {
                super(itemView);

            }
        }
    }
}
