/*
 * Shows the stage-one match list while an event is being created or edited, and sends the finished
 * event to the server. onCreateView reads the profile, basic data and plan from the data manager,
 * asks the "unschedule" endpoint for rounds of matches, and shows them as a round-header tree in a
 * RecyclerView. The schedule_status and manual_schedule values in basicData decide the title and
 * which buttons show. The skip button either posts an update (manage/upgrade) or starts the paid
 * flow: payment alert, wallet check, payload build, then create_event or create_event_community.
 * On success it opens the next screen and finishes the activity. The basicData, planGame and
 * organizer fields are shared by every step and are changed in place before being sent.
 */
package com.briradex.pla4.cricket.CreateEvent.schedule;

import android.app.Dialog;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.Community.CommunityActivity;
import com.briradex.pla4.cricket.CreateEvent.BasicDataFragment;
import com.briradex.pla4.cricket.CreateEvent.CreateEventActivity;
import com.briradex.pla4.cricket.CreateEvent.FeeSaver;
import com.briradex.pla4.cricket.ManageEvent.EventManagement;
import com.briradex.pla4.cricket.SpecialUtil.AlertDialogHelper;
import com.briradex.pla4.cricket.SpecialUtil.BaseFragment;
import com.briradex.pla4.cricket.SpecialUtil.Logger;
import com.briradex.pla4.cricket.SpecialUtil.RequestManager;
import com.briradex.pla4.cricket.Util.JsonTreeNode;
import com.briradex.pla4.cricket.Views.CustomTextView;
import com.briradex.pla4.cricket.Wallet.WalletActivity;
import com.briradex.pla4.cricket.match.MatchAdapter;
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

public class OneStageMatchListFragment extends BaseFragment {
    /**
     * Inflated layout. It is kept so that later steps can find views in it.
     */
    View rootView = null;
    RecyclerView matchList;
    String teamLabel;
    /**
     * basicData and planGame come from the data manager and are changed in place (status,
     * organizer fields) before being saved or posted. organizer is the parsed profile JSON and
     * supplies the ids and the wallet balance.
     */
    JSONObject basicData, planGame, organizer;
    MatchAdapter matchAdapter;
    /**
     * Starts empty and is read from basicData.schedule_status. It picks which branch of the title
     * and button setup runs.
     */
    String scheduleStatus = "";
    /**
     * matches holds the server's array of rounds and stays unset until the unschedule call
     * succeeds. teams starts empty, and nothing in this class adds to it before it is sent.
     */
    JSONArray matches, teams;
    /**
     * The ten digit strings "0" to "9". They are passed unchanged as the first MatchAdapter
     * argument.
     */
    List digits;
    RelativeLayout rootLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_one_stage_match_list, container, false);
        setElevation(rootView.findViewById(R.id.app_bar));
        final TextView scheduleText = rootView.findViewById(R.id.schedule_txt);
        matchList = rootView.findViewById(R.id.content_recyclerview1);
        final LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        matchList.setLayoutManager(mLayoutManager);

        teams = new JSONArray();
        // The organizer profile is parsed here from the stored user JSON. If parsing fails, the
        // exception is only printed and organizer stays unset.
        UserSession u = getDataManager().getProfile();
        try {
            organizer = new JSONObject(u.getUserJson());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        basicData = getDataManager().getScorecardBasicData();
        planGame = getDataManager().getScorecardPlanGame();

        try {
            teamLabel = "Team";
            // The later branching compares scheduleStatus with equals. Its "" default stops a null
            // check from being needed if this key is missing.
            scheduleStatus = basicData.getString("schedule_status");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        rootLayout = rootView.findViewById(R.id.layout);

        // source must be set before the branching below and before the skip listener reads it.
        // Values used in this class include "manage", "upgrade", "community" and
        // "draft_community".
        source = getDataManager().getScorecardNotes();

        // Starts the network load at once. The list fills in later through refreshMatches when the
        // response arrives.
        fetchUnscheduledMatches();

        FrameLayout back = rootView.findViewById(R.id.back);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goBack();
            }
        });

        final RelativeLayout scheduleButton = rootView.findViewById(R.id.schedule);

        final TextView titleText = rootView.findViewById(R.id.title);
        final TextView skipToInvite = rootView.findViewById(R.id.skipto_invite);

        RelativeLayout skip = rootView.findViewById(R.id.skip);

        try {
            // There are three handled combinations. Unscheduled + auto shows only Schedule.
            // Scheduled + auto and unscheduled + manual hide Schedule and relabel the skip button.
            // Scheduled + manual matches none of them and keeps the layout defaults. Each branch
            // writes back the status it just read and persists basicData.
            if(scheduleStatus.equals("un_scheduled") && basicData.getString("manual_schedule").equals("no")){
                basicData.put("schedule_status", "un_scheduled");
                getDataManager().setScorecardBasicData(basicData);
                titleText.setText("UnScheduled Match List");
                scheduleText.setText("Schedule");
                skip.setVisibility(View.GONE);
            } else if(scheduleStatus.equals("scheduled") && basicData.getString("manual_schedule").equals("no")){
                basicData.put("schedule_status", "scheduled");
                getDataManager().setScorecardBasicData(basicData);
                // In manage or upgrade mode the skip button saves edits to an existing event.
                // Otherwise it creates a new one.
                if(source.equals("manage") || source.equals("upgrade")){
                    skipToInvite.setText("Update Changes");
                } else {
                    skipToInvite.setText("Create Event");
                }
                titleText.setText("Scheduled Match List");
                scheduleButton.setVisibility(View.GONE);
            } else if(scheduleStatus.equals("un_scheduled") && basicData.getString("manual_schedule").equals("yes")){
                basicData.put("schedule_status", "un_scheduled");
                getDataManager().setScorecardBasicData(basicData);
                if(source.equals("manage") || source.equals("upgrade")){
                    skipToInvite.setText("Update Changes");
                } else {
                    skipToInvite.setText("Create Event");
                }
                titleText.setText("UnScheduled Match List");
                scheduleButton.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        scheduleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Marking the data as scheduled and persisting it before replacing this
                    // fragment with a fresh copy makes the new onCreateView take the "scheduled"
                    // branch. For example, an un_scheduled auto event reloads titled "Scheduled
                    // Match List" with the Schedule button hidden.
                    basicData.put("schedule_status", "scheduled");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                getDataManager().setScorecardBasicData(basicData);
                // replace without addToBackStack, so back does not return to the unscheduled view.
                getFragmentManager().beginTransaction().replace(R.id.create_container, new OneStageMatchListFragment()).commit();
            }
        });

        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dispatch on the mode read at creation. "manage" sends type "plangame" and
                // "upgrade" sends type "all", each with the current basicData and planGame. Any
                // other mode, including community modes, goes through the paid creation flow.
                switch (source){
                    case "manage" : {
                        JSONObject updateData = new JSONObject();
                        try {
                            updateData.put("type", "plangame");
                            updateData.put("basic_data", basicData);
                            updateData.put("plan_game", planGame);
                            updateEvent(updateData);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                    case "upgrade" : {
                        JSONObject updateData = new JSONObject();
                        try {
                            updateData.put("type", "all");
                            updateData.put("basic_data", basicData);
                            updateData.put("plan_game", planGame);
                            updateEvent(updateData);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                    default : {
                        showPaymentAlert();
                    }
                    break;
                }
            }
        });


        digits = new ArrayList<>();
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


        FrameLayout save = rootView.findViewById(R.id.draft);

        // Drafts are only offered while creating. In manage and upgrade modes the draft button is
        // hidden.
        if(getDataManager().getScorecardNotes().equals("upgrade") || getDataManager().getScorecardNotes().equals("manage")){
            save.setVisibility(View.GONE);
        }

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSaveDraftDialog();
            }
        });

        // Records the current page as "BasicData" before the view is returned.
        getDataManager().setCurrentPage("BasicData");
        return rootView;
    }

    String source;

    /**
     * First confirmation of the paid flow. The message shows basicData.charges, and Continue
     * compares it with the organizer's wallet_points.
     */
    private void showPaymentAlert(){
        try {
            getSettings().showTwoButtonDialog(getActivity(), "Payment Alert", "You will be charged " + basicData.getString("charges") + " points from your wallet, press continue to proceed", "Continue", "Cancel", false, new AlertDialogHelper.DualActionCallback() {
                @Override
                public void onPositive() {
                    try {
                        // Both values are stored as strings and compared as ints. With wallet 40
                        // and charges 50, 40 < 50, so the user is offered a draft save instead of
                        // submission. With wallet 50 and charges 50, submitEvent runs.
                        if (Integer.parseInt(organizer.get("wallet_points").toString()) < Integer.parseInt(basicData.getString("charges"))) {
                            getSettings().showTwoButtonDialog(getActivity(), "Alert", "You don't have enough points to create event.Do you want to save this event as a draft?", "SAVE AS DRAFT", "CANCEL", false, new AlertDialogHelper.DualActionCallback() {
                                @Override
                                public void onPositive() {
                                    // After the draft is saved, the user is sent to the wallet
                                    // screen and this activity is finished, so the create flow
                                    // ends there.
                                    new FeeSaver(getActivity()).save(new FeeSaver.SaveCallback() {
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
     * Shows progress, then builds the payload lazily inside the request manager's observable and
     * routes the result to the community or normal create call. Progress is hidden only by those
     * calls' callbacks or by onError here.
     */
    private void submitEvent() {
        showProgressDialog();
        // The mode is captured once so that buildEventPayload sees the value current when submit
        // started.
        final String source = getDataManager().getScorecardNotes();
        getRequestManager().subscribeJson(new RequestManager.JsonCallback() {
            @Override
            public void onSuccess(JSONObject result) {
               if (getArguments() != null) {
                   // When the fragment was opened with from=manualschedule, the stored manual
                   // matches replace the server-generated matches in the payload.
                   if (getArguments().containsKey("from") && getArguments().getString("from").equals("manualschedule")) {
                           try {
                               result.put("matches", getDataManager().getManualMatches());
                           } catch (JSONException e) {
                               e.printStackTrace();
                           }
                       }
                }
                String source = getDataManager().getScorecardNotes();
                // Community events need the community's _id attached and use a separate endpoint
                // and success screen.
                if (source.equals("community") || source.equals("draft_community")) {
                    JSONObject communityData = getDataManager().getCommunity();
                    try {
                        result.put("community_id", communityData.get("_id").toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    createCommunityEvent(result);
                } else {
                    createEvent(result);
                }
            }

            @Override
            public void onError(String error) {
                showGenericError();
                hideProgressDialog();
            }

            @Override
            public Observable<JSONObject> getObservable() {
                // defer delays buildEventPayload until subscription, so the payload reflects the
                // field state at that moment and not when getObservable is called.
                return Observable.defer(new Callable<ObservableSource<? extends JSONObject>>() {
                    @Override
                    public ObservableSource<? extends JSONObject> call() {
                        Logger.logInfo("ContentValues", "observe");
                        return Observable.just(buildEventPayload(source));
                    }
                });
            }
        });
    }

    /**
     * Adds organizer and player-count fields to basicData, attaches a debit transaction record for
     * the event charge, and wraps everything in one object. If any key is missing, the exception
     * is printed and the partly filled object is still returned.
     */
    private JSONObject buildEventPayload(String source) {
        JSONObject result = new JSONObject();
        try {
            basicData.put("organizer_id", organizer.get("_id").toString());
            basicData.put("organizer_name", organizer.get("name").toString());
            basicData.put("organizer_pic", organizer.get("profile_pic").toString());
            basicData.put("organizer_rating", organizer.get("individualrating").toString());
            basicData.put("organizer_gender", organizer.get("gender").toString());
            basicData.put("totalnumofplayers", planGame.get("total_players").toString());

            // The community_event flag mirrors the same source test used to pick the endpoint in
            // submitEvent.
            if (source.equals("community") || source.equals("draft_community")) {
                basicData.put("community_event", "yes");
            } else {
                basicData.put("community_event", "no");
            }

            String organizer_id = organizer.get("_id").toString();

            // One random UUID feeds both ids. For an organizer id X and UUID U, orderId is
            // "pla4.U" and purchaseToken is "U-X".
            UUID random = UUID.randomUUID();
            String orderId = "pla4." + random;
            String purchaseToken = random + "-" + organizer_id;

            JSONObject transactionData = new JSONObject();
            transactionData.put("user_id", organizer_id);
            transactionData.put("transaction_type", "debit");
            transactionData.put("points_used", basicData.getString("charges"));
            Calendar c = Calendar.getInstance();

            int date = c.get(Calendar.DAY_OF_MONTH);
            int month = c.get(Calendar.MONTH);
            int year = c.get(Calendar.YEAR);
            int hour = c.get(Calendar.HOUR_OF_DAY);
            int min = c.get(Calendar.MINUTE);
            // Calendar.MONTH is zero-based, hence month + 1. Fields are not zero-padded: day 5,
            // month index 2, hour 9, minute 7 give "5/3/<year> 9:7".
            String transactionDate = String.valueOf(date) + "/" + String.valueOf(month + 1) + "/" + String.valueOf(year) + " " + String.valueOf(hour) + ":" + String.valueOf(min);
            transactionData.put("transaction_date", transactionDate);
            transactionData.put("transaction_via", "sku_create_event");


            JSONObject creditedTo = new JSONObject();
            creditedTo.put("id", "pla4_cricket");
            creditedTo.put("name", "Pla4 cricket");
            creditedTo.put("profile_pic", "n/a");

            transactionData.put("credited_to", creditedTo);


            // A purchase record in the shape of an in-app purchase. It uses this app's package
            // name, the "sku_create_event" product id, the current time and the organizer id as
            // payload, and is nested under transaction_details.
            JSONObject purchaseData = new JSONObject();
            purchaseData.put("orderId", orderId);
            purchaseData.put("packageName", getActivity().getPackageName());

            purchaseData.put("productId", "sku_create_event");
            purchaseData.put("purchaseTime", String.valueOf(c.getTimeInMillis()));
            purchaseData.put("purchaseState", "0");
            purchaseData.put("developerPayload", organizer_id);
            purchaseData.put("purchaseToken", purchaseToken);

            transactionData.put("purchase_info", purchaseData);


            JSONArray inviteGroup = new JSONArray();
            result.put("basic_data", basicData);
            result.put("plan_game", planGame);
            result.put("matches", matches);
            // The invites array is always sent empty from this screen.
            result.put("invites", inviteGroup);
            result.put("teams", teams);
            result.put("organizer_id", organizer.get("_id").toString());
            // The key is sent spelled "millliseconds", and the receiver reads that exact key.
            result.put("millliseconds", currentTimeMillisString());
            result.put("transaction_details", transactionData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Posts the payload to create_event. On success it stores the returned profile, drops the
     * local draft whose temp_id matches the created event, and opens the new event's info tab.
     */
    private void createEvent(JSONObject data) {
        getConnectionTracker().post("create_event", data, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                try {
                    JSONObject responseData = result.getJSONObject("data");
                    String profile = responseData.get("profile").toString();
                    getDataManager().saveProfile(profile);
                    // This local basicData is the server's copy and hides the field of the same
                    // name. Its temp_id and _id come from the response.
                    JSONObject basicData = responseData.getJSONObject("basicdata");
                    JSONArray created_events = new JSONArray();

                    UserSession u = getDataManager().getProfile();
                    created_events = new JSONArray(u.getDraftEvents());

                    int l = created_events.length();
                    JsonList listdata = JsonParser.parse(created_events.toString());
                    // Each stored draft's basicdata.temp_id is compared with the created event's.
                    // A match is removed from the parsed list, which is then written back as the
                    // new draft list.
                    for (int i = 0; i < l; i++) {
                        JSONObject draftBasicData = created_events.getJSONObject(i).getJSONObject("basicdata");
                        if (draftBasicData.get("temp_id").toString().equals(basicData.get("temp_id").toString())) {
                            listdata.remove(i);
                        }
                    }

                    JSONArray finalUpdatedArray = new JSONArray(listdata.toString());

                    getDataManager().setDraftEvents(finalUpdatedArray.toString());

                    hideProgressDialog();

                    Intent intent = new Intent(getActivity(), EventManagement.class);
                    intent.putExtra("where", "org");
                    intent.putExtra("fromwhere", "org");
                    intent.putExtra("tab", "info");
                    intent.putExtra("from_create", "yes");
                    // A missing _id is only printed. EventManagement still starts, without an id
                    // extra.
                    try {
                        intent.putExtra("id", basicData.getString("_id"));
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
     * Community version of createEvent. It cleans up the community draft list instead of the
     * personal one and lands on the community screen's created_events fragment.
     */
    private void createCommunityEvent(JSONObject data) {
        getConnectionTracker().post("create_event_community", data, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                try {
                    JSONObject responseData = result.getJSONObject("data");
                    String profile = responseData.get("profile").toString();
                    getDataManager().saveProfile(profile);
                    JSONObject basicData = responseData.getJSONObject("basicdata");
                    JSONArray created_events = new JSONArray(getDataManager().getCommunityDraftEvents());

                    int l = created_events.length();
                    JsonList listdata = JsonParser.parse(created_events.toString());
                    for (int i = 0; i < l; i++) {
                        JSONObject draftBasicData = created_events.getJSONObject(i).getJSONObject("basicdata");
                        if (draftBasicData.get("temp_id").toString().equals(basicData.get("temp_id").toString())) {
                            listdata.remove(i);
                        }
                    }

                    JSONArray finalUpdatedArray = new JSONArray(listdata.toString());

                    getDataManager().setCommunityDraftEvents(finalUpdatedArray.toString());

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
     * Used by manage and upgrade modes. The server response body is ignored, and success reopens
     * the event's manage tab using the _id already in the field basicData.
     */
    private void updateEvent(JSONObject data) {
        showProgressDialog();
        getConnectionTracker().post("update_event", data, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(JSONObject result) {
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
     * Asks the server for stage-one rounds. The plan's group settings become the groups/rounds
     * values, and the full plan and basic data are sent along.
     */
    private void fetchUnscheduledMatches() {
        showProgressDialog();
        try {
            JSONObject data = new JSONObject();
            data.put("stage", "1");
            int no_of_groups = 0, rounds;
            // With groups, both counts come from stage_one.group; for example, 2 groups of 3
            // rounds send groups=2, rounds=3. Without groups, groups stays 0 and rounds comes from
            // nogroup.no_of_rounds; for example, 4 rounds send groups=0, rounds=4.
            if(planGame.getJSONObject("plan").getJSONObject("stage_one").get("group_status").toString().equals("yes")){
                no_of_groups = Integer.parseInt(planGame.getJSONObject("plan").getJSONObject("stage_one").getJSONObject("group").get("groups").toString());
                rounds = Integer.parseInt(planGame.getJSONObject("plan").getJSONObject("stage_one").getJSONObject("group").get("rounds_per_group").toString());
            } else {
                rounds = Integer.parseInt(planGame.getJSONObject("plan").getJSONObject("stage_one").getJSONObject("nogroup").get("no_of_rounds").toString());
            }
            data.put("groups", no_of_groups);
            data.put("rounds", rounds);
            data.put("plangame", planGame);
            data.put("basicdata", basicData);

            getConnectionTracker().post("unschedule", data, new ApiClient.ApiCallback() {
                @Override
                public void onSuccess(JSONObject result) {
                    try {
                        // The response's data array is stored as the rounds array. Each element
                        // must itself be an array of match objects, because buildRoundItems reads
                        // it that way.
                        matches = result.getJSONArray("data");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    refreshMatches();
                    hideProgressDialog();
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
    }


    /**
     * A custom confirm dialog for saving a draft without paying. Yes starts the FeeSaver save and
     * closes the dialog at once. The toast appears only when the save calls back.
     */
    public void showSaveDraftDialog(){
        final Dialog dialog = new Dialog(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.cusom_dialog, null);

        TextView titleTx = view.findViewById(R.id.title);
        TextView dialogMsg = view.findViewById(R.id.dialog_msg);
        CustomTextView cancel = view.findViewById(R.id.cancel);
        CustomTextView yes = view.findViewById(R.id.yes);
        titleTx.setText("Alert");
        dialogMsg.setText("Do you want save this event as draft!");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new FeeSaver(getActivity()).save(new FeeSaver.SaveCallback() {
                    @Override
                    public void onSaved() {
                        Toast.makeText(getActivity(), "Event has been saved", Toast.LENGTH_SHORT).show();
                    }
                });
                dialog.cancel();
            }
        });


        // The title feature has to be removed before setContentView, or the window keeps the
        // default title bar.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);

        // Copies the window attributes, then widens them to full width with centred content height
        // so the custom layout is not shrunk.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(layoutParams);

        // Not cancelable, so back or an outside tap does nothing. Only the two buttons close the
        // dialog.
        dialog.setCancelable(false);
        dialog.show();
    }

    public String currentTimeMillisString() {
        //Getting the UTC time in milliseconds from Calendar
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int date = c.get(Calendar.DAY_OF_MONTH);
        int second = c.get(Calendar.SECOND);
        int minute = c.get(Calendar.MINUTE);
        int hour = c.get(Calendar.HOUR_OF_DAY);

        // The six-argument set leaves the MILLISECOND field as it was. The returned value is the
        // epoch milliseconds of the moment getInstance ran, as a decimal string.
        c.set(year, month, date, hour, minute, second);
        return String.valueOf(c.getTimeInMillis());
    }

    /**
     * Entry point after the match data changes. It rebuilds the whole list from the matches field.
     */
    public void refreshMatches() {
        showRounds(matches);
    }

    /**
     * Builds the tree list through the request manager and then installs a fresh MatchAdapter each
     * time. Progress is hidden on both outcomes.
     */
    public void showRounds(final JSONArray rounds) {
        getRequestManager().subscribeList(new RequestManager.ListCallback() {
            @Override
            public void onSuccess(List<JsonTreeNode> data) {
                matchAdapter = new MatchAdapter(digits, basicData, planGame, getActivity(), false, getFragmentManager(), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tapped view is mapped back to its adapter position, and the adapter
                        // toggles that row, for example to expand or collapse a round header.
                        int position = matchList.getChildAdapterPosition(v);
                        matchAdapter.toggle(position);
                    }
                });
                matchList.setAdapter(matchAdapter);
                matchAdapter.setItems(data);
                hideProgressDialog();
            }

            @Override
            public void onError(String error) {
                showGenericError();
                hideProgressDialog();
            }

            @Override
            public Observable<List<JsonTreeNode>> getObservable() {
                return Observable.defer(new Callable<ObservableSource<? extends List<JsonTreeNode>>>() {
                    @Override
                    public ObservableSource<? extends List<JsonTreeNode>> call() {

                        // defer runs buildRoundItems only at subscription, using the rounds array
                        // captured by this call.
                        return Observable.just(buildRoundItems(rounds));
                    }
                });
            }
        });
    }

    // Flattens the rounds into a list: one header node per round, followed by its matches as children
    private List<JsonTreeNode> buildRoundItems(JSONArray rounds) {
        // For rounds [[m1, m2], [m3]] the list is Round 1, m1, m2, Round 2, m3. That is five
        // nodes, with m1 and m2 as children of Round 1 and m3 as a child of Round 2.
        List<JsonTreeNode> nodes = new ArrayList<>();
        try {
            int l = rounds.length();
            for (int i = 0; i < l; i++) {
                JSONObject temp = new JSONObject();
                temp.put("name", "Round " + (i + 1));
                nodes.add(new JsonTreeNode(temp));
                // The header's position is stored before its matches are appended, so each new
                // match can be attached to it.
                int index = nodes.size() - 1;
                int cl = rounds.getJSONArray(i).length();

                for (int j = 0; j < cl; j++) {
                    nodes.add(new JsonTreeNode(rounds.getJSONArray(i).getJSONObject(j)));
                    nodes.get(index).addChild(nodes.get(nodes.size() - 1));
                }
            }
        } catch (JSONException e) {
            // On a malformed round, the nodes built so far are still returned and shown.
            e.printStackTrace();
        }
        return nodes;
    }

   public void goBack(){
       // Returns to the basic-data step by replacing this fragment in the same container. Nothing
       // is added to the back stack, and nothing is saved here.
       getFragmentManager().beginTransaction().replace(R.id.create_container, new BasicDataFragment()).commit();
   }
}
