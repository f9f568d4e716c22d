/*
 * Shows a tournament's stages as tabs and turns the event draft held by the data manager into a
 * create or update request. onCreateView reads the basic data, the plan game settings and the user
 * profile, then uses schedule_status and manual_schedule to pick labels and visible buttons before
 * building the stage tabs. The action button branches on the stored notes mode: "manage" and
 * "upgrade" post an update, and any other mode goes through a wallet-points confirmation into
 * submitEvent. submitEvent builds the payload lazily and posts it to the community or the plain
 * create endpoint. On success, drafts whose temp_id matches the server's are dropped from the
 * matching local list, and the activity is replaced by the event or community screen. The fields
 * basicData, planGame, userData, teams and matches are shared by all of these steps.
 */
package com.briradex.pla4.cricket.CreateEvent.schedule;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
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
import com.briradex.pla4.cricket.SpecialUtil.Logger;
import com.briradex.pla4.cricket.SpecialUtil.RequestManager;
import com.briradex.pla4.cricket.Views.CustomTextView;
import com.briradex.pla4.cricket.Wallet.WalletActivity;
import com.briradex.pla4.cricket.data.model.UserSession;
import com.briradex.pla4.cricket.network.ApiClient;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import scionoftech.json.JsonParser;
import scionoftech.json.JsonList;

public class ScheduleListFragment extends BaseFragment {

    View rootView;
    /**
     * Sent as the "matches" and "teams" entries of every create and update payload; this class
     * never adds to them, so unless other code fills them they go out as empty arrays.
     */
    JSONArray matches = new JSONArray();
    JSONArray teams = new JSONArray();
    /**
     * createMode holds the data manager's notes string, for example "manage", "upgrade",
     * "community" or "draft_community". It decides which request the action button sends.
     */
    String scheduleStatus, teamType, createMode;
    /**
     * basicData is changed in place by several methods and written back with
     * setScorecardBasicData, so the stored copy and this field stay the same object. userData is
     * the profile as parsed when the view was created.
     */
    JSONObject planGame, basicData, userData;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    RelativeLayout contentLayout;
    public boolean flagOne = false;
    public boolean flagTwo = false;
    public boolean flagThree = false;
    public boolean flagFour = false;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The content layout stays hidden until setupTabs has attached the adapter, so the tabs
        // never appear before their pages exist.
        rootView = inflater.inflate(R.layout.fragment_unshedule_match_list, container, false);
        contentLayout = (RelativeLayout) rootView.findViewById(R.id.layout);
        contentLayout.setVisibility(View.GONE);
        // Read once here and used by the action button and the label choice below; the
        // draft-button check further down reads the notes again.
        createMode = getDataManager().getScorecardNotes();
        TextView schedule = (TextView) rootView.findViewById(R.id.schedule_txt);
        try {
            // If any of these reads throws, the exception is only printed, and the fields after
            // the failing read keep their previous values (null on a fresh instance).
            basicData = getDataManager().getScorecardBasicData();
            planGame = getDataManager().getScorecardPlanGame();
            // getString throws JSONException when schedule_status is absent, which also skips the
            // teamType assignment.
            scheduleStatus = basicData.getString("schedule_status");
            teamType = "Team";

        } catch (JSONException e) {
            e.printStackTrace();
        }
        UserSession session = getDataManager().getProfile();
        try {
            // The profile is stored as a JSON string; if parsing fails, userData stays null.
            userData = new JSONObject(session.getUserJson());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
        tabLayout = (TabLayout) rootView.findViewById(R.id.tabs);
        // Using the Elevation
        setElevation(tabLayout);

        FrameLayout back = (FrameLayout) rootView.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back returns to the basic-data step in the same container instead of popping the
                // back stack.
                showCreateEventFragment();
            }
        });
        RelativeLayout schedular = (RelativeLayout) rootView.findViewById(R.id.schedule);
        schedular.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks the schedule as done, persists it, then swaps in a new instance of this
                // fragment. The new instance's onCreateView then takes the "scheduled" branch of
                // the label check when manual_schedule is "no".
                try {
                    basicData.put("schedule_status", "scheduled");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                getDataManager().setScorecardBasicData(basicData);
                getFragmentManager().beginTransaction().replace(R.id.create_container, new ScheduleListFragment()).commit();
            }
        });
        RelativeLayout inviteSkip = (RelativeLayout) rootView.findViewById(R.id.skip);
        inviteSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "manage" sends type "plangame" and "upgrade" sends type "all", with the same
                // five sections, through sendUpdateEvent. Every other mode is a new event and has
                // to pass the payment check first.
                switch (createMode) {
                    case "manage":
                        JSONObject eventJS = new JSONObject();
                        try {
                            eventJS.put("type", "plangame");
                            eventJS.put("basic_data", basicData);
                            eventJS.put("plan_game", planGame);
                            eventJS.put("teams", teams);
                            eventJS.put("matches", matches);
                            sendUpdateEvent(eventJS);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case "upgrade":
                        JSONObject eventJSStart = new JSONObject();
                        try {
                            eventJSStart.put("type", "all");
                            eventJSStart.put("basic_data", basicData);
                            eventJSStart.put("plan_game", planGame);
                            eventJSStart.put("teams", teams);
                            eventJSStart.put("matches", matches);
                            sendUpdateEvent(eventJSStart);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;

                    default:
                        confirmPayment();
                        break;
                }


            }
        });

        TextView modeOfSave = (TextView) rootView.findViewById(R.id.title);
        TextView inviteSkipTxt = (TextView) rootView.findViewById(R.id.skipto_invite);
        // Three status combinations are handled. With un_scheduled and manual_schedule "no", the
        // Schedule button shows and the skip button is hidden. With scheduled and "no", or
        // un_scheduled and "yes", the Schedule button is hidden and the skip button reads "Update
        // Changes" for manage/upgrade or "Create Tournament" otherwise. With scheduled and "yes",
        // no branch runs and the layout's own texts stay.
        try {
            if (scheduleStatus.equals("un_scheduled") && basicData.getString("manual_schedule").equals("no")) {
                // Writes back the status just read and saves basicData, so the stored draft holds
                // this exact object before any later change.
                basicData.put("schedule_status", "un_scheduled");
                getDataManager().setScorecardBasicData(basicData);
                modeOfSave.setText("UnScheduled Match List");
                schedule.setText("Schedule");
                inviteSkip.setVisibility(View.GONE);
            } else if (scheduleStatus.equals("scheduled") && basicData.getString("manual_schedule").equals("no")) {
                basicData.put("schedule_status", "scheduled");
                getDataManager().setScorecardBasicData(basicData);
                if (createMode.equals("manage") || createMode.equals("upgrade")) {
                    inviteSkipTxt.setText("Update Changes");
                } else {
                    inviteSkipTxt.setText("Create Tournament");
                }
                modeOfSave.setText("Scheduled Match List");
                schedular.setVisibility(View.GONE);
            } else if (scheduleStatus.equals("un_scheduled") && basicData.getString("manual_schedule").equals("yes")) {
                basicData.put("schedule_status", "un_scheduled");
                getDataManager().setScorecardBasicData(basicData);
                if (createMode.equals("manage") || createMode.equals("upgrade")) {
                    inviteSkipTxt.setText("Update Changes");
                } else {
                    inviteSkipTxt.setText("Create Tournament");
                }
                modeOfSave.setText("UnScheduled Match List");
                schedular.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        FrameLayout draft = (FrameLayout) rootView.findViewById(R.id.draft);
        // no drafts when managing or upgrading an existing event
        if (getDataManager().getScorecardNotes().equals("upgrade") || getDataManager().getScorecardNotes().equals("manage")) {
            draft.setVisibility(View.GONE);
        }
        draft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDraftDialog();
            }
        });

        // Records which screen is showing under the key "Manage_MatchlistTabs".
        getDataManager().setCurrentPage("Manage_MatchlistTabs");
        // Runs last, after every view it touches has been looked up.
        setupTabs();
        return rootView;
    }

    /**
     * Two-step confirmation. The first dialog states the charge, and Continue compares the
     * profile's wallet_points with charges, both parsed as integers. For example, 40 points
     * against a charge of 50 opens the save-as-draft offer, while 50 against 50 goes on to
     * submitEvent. Cancel in either dialog does nothing.
     */
    private void confirmPayment() {
        try {
            getSettings().showTwoButtonDialog(getActivity(), "Payment Alert",
                    "You will be charged " + basicData.getString("charges") + " points from your wallet, press continue to proceed",
                    "Continue", "Cancel", false, new AlertDialogHelper.DualActionCallback() {
                        @Override
                        public void onPositive() {
                            try {
                                // userData is the profile parsed in onCreateView, so the balance
                                // checked is the one stored at that moment, not one fetched now.
                                if (Integer.parseInt(userData.get("wallet_points").toString()) < Integer.parseInt(basicData.getString("charges"))) {
                                    getSettings().showTwoButtonDialog(getActivity(), "Alert", "You don't have enough points to create event." +
                                                    "Do you want to save this event as a draft?",
                                            "SAVE AS DRAFT", "CANCEL", false, new AlertDialogHelper.DualActionCallback() {
                                                @Override
                                                public void onPositive() {
                                                    // Saving the draft leads the user to the wallet
                                                    // screen and closes this activity, and both happen
                                                    // only once FeeSaver reports the save.
                                                    FeeSaver saveFee = new FeeSaver(getActivity());
                                                    saveFee.save(new FeeSaver.SaveCallback() {
                                                        @Override
                                                        public void onSaved() {
                                                            Toast.makeText(getActivity(), "Event has been saved", Toast.LENGTH_SHORT).show();
                                                            Intent walletActivity = new Intent(getActivity(), WalletActivity.class);
                                                            startActivity(walletActivity);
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

    private void submitEvent() {
        // The progress dialog stays up until one of the send methods' callbacks hides it, or until
        // onError below.
        showProgressDialog();
        // Captured as final so the deferred lambda can read it; it is the notes value when submit
        // was pressed.
        final String mode = getDataManager().getScorecardNotes();
        getRequestManager().subscribeJson(new RequestManager.JsonCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                // Only when the fragment was opened with "from" set to "manualschedule" are the
                // built matches replaced by the data manager's manual matches before sending.
                if (getArguments() != null) {
                    if (getArguments().containsKey("from")) {
                        if (getArguments().getString("from").equals("manualschedule")) {
                            try {
                                data.put("matches", getDataManager().getManualMatches());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                // Community modes add the stored community's _id as community_id and go to the
                // community endpoint; every other mode uses the plain create endpoint.
                String where = getDataManager().getScorecardNotes();
                if (where.equals("community") || where.equals("draft_community")) {
                    JSONObject communityData = getDataManager().getCommunity();
                    try {
                        data.put("community_id", communityData.get("_id").toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    sendCommunityEvent(data);
                } else {
                    sendCreateEvent(data);
                }

            }

            @Override
            public void onError(String errorMessage) {
                // A failure here only dismisses the progress dialog; no message is shown from this
                // callback.
                hideProgressDialog();
                hideProgressDialog();
            }

            @Override
            public Observable<JSONObject> getObservable() {
                // defer postpones buildEventData until the request manager subscribes, so the
                // payload reflects basicData and the profile at that point, not when the callback
                // object was made.
                return Observable.defer((Callable<ObservableSource<? extends JSONObject>>) () -> {
                    Logger.logInfo("ContentValues", "observe");
                    return Observable.just(buildEventData(mode));
                });
            }
        });
    }

    /**
     * Copies the organizer's id, name, picture, rating and gender from the profile, and the total
     * player count from planGame, into basicData. This changes the shared field, so these keys
     * stay in it afterwards. It then adds a debit transaction for the charge and assembles the
     * payload. A JSONException stops the filling and only prints: if it happens before the puts
     * into data at the end, an empty object is returned.
     */
    private JSONObject buildEventData(String mode) {
        JSONObject data = new JSONObject();
        try {
            basicData.put("organizer_id", userData.get("_id").toString());
            basicData.put("organizer_name", userData.get("name").toString());
            basicData.put("organizer_pic", userData.get("profile_pic").toString());
            basicData.put("organizer_rating", userData.get("individualrating").toString());
            basicData.put("organizer_gender", userData.get("gender").toString());
            basicData.put("totalnumofplayers", planGame.get("total_players").toString());
            // community_event is "yes" only for the two community modes, matching the endpoint
            // choice in submitEvent.
            if (mode.equals("community") || mode.equals("draft_community")) {
                basicData.put("community_event", "yes");
            } else {
                basicData.put("community_event", "no");
            }
            JSONObject eventJson = userData;
            String userId = eventJson.get("_id").toString();
            // One random UUID feeds both identifiers. With user id 42, the order id is the fixed
            // prefix plus the UUID, and the token is "<uuid>-42".
            UUID orderUUid = UUID.randomUUID();
            String orderId = "pla4." + orderUUid;
            String orderToken = orderUUid + "-" + userId;
            JSONObject transactionDetails = new JSONObject();
            transactionDetails.put("user_id", userId);
            transactionDetails.put("transaction_type", "debit");
            transactionDetails.put("points_used", basicData.getString("charges"));
            // The date is built by hand with no zero padding, and MONTH is zero based, hence the
            // +1. Day 5, MONTH 2, hour 9 and minute 7 give "5/3/<year> 9:7".
            Calendar calendar = Calendar.getInstance();
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            int month = calendar.get(Calendar.MONTH);
            int year = calendar.get(Calendar.YEAR);
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int min = calendar.get(Calendar.MINUTE);
            transactionDetails.put("transaction_date", String.valueOf(day) + "/" + String.valueOf(month + 1) + "/" + String.valueOf(year) + " " + String.valueOf(hour) + ":" + String.valueOf(min));
            transactionDetails.put("transaction_via", "sku_create_event");
            JSONObject creditedTo = new JSONObject();
            creditedTo.put("id", "pla4_cricket");
            creditedTo.put("name", "Pla4 cricket");
            creditedTo.put("profile_pic", "n/a");
            transactionDetails.put("credited_to", creditedTo);
            JSONObject purchaseDetails = new JSONObject();
            purchaseDetails.put("orderId", orderId);
            purchaseDetails.put("packageName", getActivity().getPackageName());
            purchaseDetails.put("productId", "sku_create_event");
            // purchaseTime comes from the same Calendar instance as transaction_date, so both
            // describe the same moment.
            purchaseDetails.put("purchaseTime", String.valueOf(calendar.getTimeInMillis()));
            purchaseDetails.put("purchaseState", "0");
            purchaseDetails.put("developerPayload", userId);
            purchaseDetails.put("purchaseToken", orderToken);
            transactionDetails.put("purchase_info", purchaseDetails);
            // invites is always sent as an empty array.
            JSONArray invites = new JSONArray();
            data.put("basic_data", basicData);
            data.put("plan_game", planGame);
            data.put("matches", matches);
            data.put("invites", invites);
            data.put("teams", teams);
            data.put("organizer_id", userData.get("_id").toString());
            // The key is spelled "millliseconds" as the server payload uses it here. The value is
            // the current epoch time as a string.
            data.put("millliseconds", currentTimeMillis());
            data.put("transaction_details", transactionDetails);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * On success, the returned profile replaces the stored one, which carries any wallet change.
     * The created event's basicdata supplies the temp_id used to drop the matching entry from the
     * local draft list, and the user then moves to the event's info tab.
     */
    private void sendCreateEvent(JSONObject eventData) {
        getConnectionTracker().post("create_event", eventData, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                try {
                    JSONObject eventData = data.getJSONObject("data");
                    String userData = eventData.get("profile").toString();
                    getDataManager().saveProfile(userData);
                    JSONObject eventDataOndata = eventData.getJSONObject("basicdata");
                    JSONArray localData = new JSONArray();
                    UserSession user = getDataManager().getProfile();
                    JSONArray cretaEventData = new JSONArray(user.getDraftEvents());
                    int size = cretaEventData.length();
                    // Entries are read from cretaEventData but removed from the parsed copy
                    // eventList1, and that copy is what gets stored back.
                    JsonList eventList1 = JsonParser.parse(cretaEventData.toString());
                    for (int i = 0; i < size; i++) {
                        JSONObject innerObj = cretaEventData.getJSONObject(i);
                        JSONObject basic = innerObj.getJSONObject("basicdata");
                        String tempid = basic.get("temp_id").toString();
                        String apiTemp = eventDataOndata.get("temp_id").toString();
                        if (tempid.equals(apiTemp)) {
                            eventList1.remove(i);
                        }
                    }
                    // The draft list is stored again even when no temp_id matched, in that case
                    // with the same entries.
                    localData = new JSONArray(eventList1.toString());
                    getDataManager().setDraftEvents(localData.toString());
                    hideProgressDialog();
                    // "from_create" tells the next screen it was opened right after creation; the
                    // id is the new event's server _id.
                    Intent createdSuccess = new Intent(getActivity(), EventManagement.class);
                    createdSuccess.putExtra("where", "org");
                    createdSuccess.putExtra("fromwhere", "org");
                    createdSuccess.putExtra("tab", "info");
                    createdSuccess.putExtra("from_create", "yes");
                    try {
                        createdSuccess.putExtra("id", eventDataOndata.getString("_id"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    startActivity(createdSuccess);
                    getActivity().finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String errorMessage) {
                // Any request failure shows the connectivity message, whatever the actual cause.
                showRecheckInternetError();
                hideProgressDialog();
            }
        });
    }

    /**
     * Same flow as sendCreateEvent, but it filters the community draft list and then opens the
     * community screen on its created-events page.
     */
    private void sendCommunityEvent(JSONObject eventData) {
        getConnectionTracker().post("create_event_community", eventData, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                try {
                    JSONObject eventData = data.getJSONObject("data");
                    String userData = eventData.get("profile").toString();
                    getDataManager().saveProfile(userData);
                    JSONObject eventDataOndata = eventData.getJSONObject("basicdata");
                    // The community drafts are stored separately from the profile's draft list, so
                    // a community event only clears its own draft.
                    String tempData = getDataManager().getCommunityDraftEvents();
                    JSONArray cretaEventData = new JSONArray(tempData);
                    int size = cretaEventData.length();
                    JsonList eventList1 = JsonParser.parse(cretaEventData.toString());
                    for (int i = 0; i < size; i++) {
                        JSONObject innerObj = cretaEventData.getJSONObject(i);
                        JSONObject basic = innerObj.getJSONObject("basicdata");
                        String tempid = basic.get("temp_id").toString();
                        String apiTemp = eventDataOndata.get("temp_id").toString();
                        if (tempid.equals(apiTemp)) {
                            eventList1.remove(i);
                        }
                    }
                    JSONArray localData = new JSONArray(eventList1.toString());
                    getDataManager().setCommunityDraftEvents(localData.toString());
                    hideProgressDialog();
                    Intent createdSuccess = new Intent(getActivity(), CommunityActivity.class);
                    createdSuccess.putExtra("fragment", "created_events");
                    startActivity(createdSuccess);
                    getActivity().finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String errorMessage) {
                showRecheckInternetError();
                hideProgressDialog();
            }
        });
    }

    /**
     * Used only by manage and upgrade. It shows its own progress dialog, since it does not go
     * through submitEvent, and on success opens the existing event's manage tab using basicData's
     * _id.
     */
    private void sendUpdateEvent(JSONObject eventData) {
        showProgressDialog();
        getConnectionTracker().post("update_event", eventData, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                hideProgressDialog();
                Intent createdSuccess = new Intent(getActivity(), EventManagement.class);
                createdSuccess.putExtra("where", "org");
                createdSuccess.putExtra("fromwhere", "org");
                createdSuccess.putExtra("tab", "manage");
                try {
                    createdSuccess.putExtra("id", basicData.get("_id").toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                startActivity(createdSuccess);
                getActivity().finish();
            }

            @Override
            public void onError(String errorMessage) {
                showRecheckInternetError();
                hideProgressDialog();
            }
        });
    }


    /**
     * The adapter must be attached before setupWithViewPager so the TabLayout can read the page
     * titles; the content is shown only after both.
     */
    private void setupTabs() {

        setupViewPager(viewPager);
        tabLayout.setupWithViewPager(viewPager);

        contentLayout.setVisibility(View.VISIBLE);

    }

    /**
     * Builds a custom full-width alert. Yes starts a FeeSaver save and closes the dialog at once
     * without waiting; the toast appears only when the save reports back. Unlike the payment path,
     * it neither leaves the screen nor finishes the activity.
     */
    public void showDraftDialog() {
        final Dialog dialog = new Dialog(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View convertView = inflater.inflate(R.layout.cusom_dialog, null);
        TextView title = (TextView) convertView.findViewById(R.id.title);
        TextView msg = (TextView) convertView.findViewById(R.id.dialog_msg);
        CustomTextView cancel = (CustomTextView) convertView.findViewById(R.id.cancel);
        CustomTextView yes = (CustomTextView) convertView.findViewById(R.id.yes);
        title.setText("Alert");
        msg.setText("Do you want save this event as draft!");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FeeSaver saveFee = new FeeSaver(getActivity());
                saveFee.save(new FeeSaver.SaveCallback() {
                    @Override
                    public void onSaved() {
                        Toast.makeText(getActivity(), "Event has been saved", Toast.LENGTH_SHORT).show();
                    }
                });
                dialog.cancel();
            }
        });
        // Window features must be requested before setContentView, so this order is required.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(convertView);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        // Copying the current attributes first means only width, height and gravity change; the
        // rest keep the dialog defaults.
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(lp);
        dialog.setCancelable(true);
        dialog.show();
    }

    /**
     * Setting the fields to the values just read leaves the moment unchanged, because set does not
     * touch the millisecond field. The result is therefore the current epoch milliseconds as a
     * decimal string.
     */
    public String currentTimeMillis() {
        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR);
        int month = now.get(Calendar.MONTH); // Note: zero based!
        int day = now.get(Calendar.DAY_OF_MONTH);
        int sec = now.get(Calendar.SECOND);
        int mins = now.get(Calendar.MINUTE);
        now.set(year, month, day, now.get(Calendar.HOUR_OF_DAY), mins, sec);
        return String.valueOf(now.getTimeInMillis());
    }

    public void showCreateEventFragment() {
        getFragmentManager().beginTransaction()
                .replace(R.id.create_container, new BasicDataFragment())
                .commit();
    }

    /**
     * plan_type picks the tabs: "two_stage" gives two, "three_stage" three and "four_stage" four,
     * with the fourth tab using StageThreeFragment and the third StageThreeViewFragment. Any other
     * value, or a missing key, adds no pages.
     */
    private void setupViewPager(ViewPager viewPager) {
        StagePagerAdapter adapter = new StagePagerAdapter(getChildFragmentManager());
        int stages = 1;
        try {
            String stage = basicData.get("plan_type").toString();
            switch (stage) {
                case "two_stage":
                    adapter.addFragment(new StageOneFragment(), "Stage 1");
                    adapter.addFragment(new StageTwoFragment(), "Stage 2");
                    break;
                case "three_stage":
                    adapter.addFragment(new StageOneFragment(), "Stage 1");
                    adapter.addFragment(new StageTwoFragment(), "Stage 2");
                    adapter.addFragment(new StageThreeViewFragment(), "Stage 3");
                    break;
                case "four_stage":
                    adapter.addFragment(new StageOneFragment(), "Stage 1");
                    adapter.addFragment(new StageTwoFragment(), "Stage 2");
                    adapter.addFragment(new StageThreeViewFragment(), "Stage 3");
                    adapter.addFragment(new StageThreeFragment(), "Stage 4");
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The offscreen limit is the page count minus one, so every stage page stays alive. For
        // example, four pages give a limit of 3, and zero or one page falls back to stages, which
        // is 1.
        viewPager.setAdapter(adapter);
        //early fetching tabs
        viewPager.setOffscreenPageLimit(adapter.getCount() > 1 ? adapter.getCount() - 1 : stages);
    }

    /**
     * Keeps two lists in step, one for pages and one for titles. Index i of each describes the
     * same tab, and tab order is the order of addFragment calls.
     */
    class StagePagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public StagePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        /**
         * Must be called before the adapter is set on the ViewPager, since getCount is read when
         * it is attached.
         */
        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }
}
