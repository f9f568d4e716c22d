/*
 * Shows the event's "more" menu and carries out its entries: edit, cancel, share, sponsors and
 * social media. On creation it parses the stored event's teams, plan, event JSON and matches. Edit
 * and cancel first check completed_status and refuse once it is STARTED. Edit packs the event and
 * plan into a draft and hands over to CreateEventActivity, and cancel posts the event marked as
 * cancelled. Sponsors and social media swap the manage container's fragment, and back returns to
 * the tabs.
 */
package com.briradex.pla4.cricket.ManageEvent.info;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.briradex.pla4.cricket.CreateEvent.CreateEventActivity;
import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.SpecialUtil.AlertDialogHelper;
import com.briradex.pla4.cricket.SpecialUtil.BaseFragment;
import com.briradex.pla4.cricket.SpecialUtil.ExcelShareHelper;
import com.briradex.pla4.cricket.data.model.EventData;
import com.briradex.pla4.cricket.network.ApiClient.ApiCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventMoreFragment extends BaseFragment {
    /**
     * planData and eventData are read by the menu actions, and matches supplies match_length for
     * the edit draft.
     */
    JSONObject planData, eventData;
    JSONArray teams, matches;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_more, container, false);

        setElevation(v.findViewById(R.id.topbar));

        // Looked up in this fragment's child fragment manager; elevation is set only if a fragment
        // is found.
        ManageTabsFragment manageHome = (ManageTabsFragment) getChildFragmentManager().findFragmentById(R.id.manage_container);
        if(manageHome != null){
            manageHome.setTopBarElevated(true);
        }

        // This local variable hides the field, so the parsed event JSON is stored through
        // this.eventData.
        EventData eventData = getDataManager().getMatch();
        try {
            teams = new JSONArray(eventData.getTeams());
            planData = new JSONObject(eventData.getPlan());
            this.eventData = new JSONObject(eventData.getEventJson());
            matches = new JSONArray(eventData.getMatches());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        FrameLayout editBtn = (FrameLayout) v.findViewById(R.id.edit);
        editBtn.setOnClickListener(menuClickListener);

        FrameLayout shareBtn = (FrameLayout) v.findViewById(R.id.share);
        shareBtn.setOnClickListener(menuClickListener);

        FrameLayout cancelBtn = (FrameLayout) v.findViewById(R.id.cancel);
        cancelBtn.setOnClickListener(menuClickListener);

        FrameLayout sponsorsBtn = (FrameLayout) v.findViewById(R.id.sponsors);
        sponsorsBtn.setOnClickListener(menuClickListener);

        FrameLayout socialBtn = (FrameLayout) v.findViewById(R.id.social_media);
        socialBtn.setOnClickListener(menuClickListener);

        View backBtn = v.findViewById(R.id.back);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showManageHome();
            }
        });

        getDataManager().setManageScreen("EventMore");
        return v;
    }

    /**
     * share event
     */
    private void shareEvent(){
        try {
            String shareBody = "Join " + this.eventData.get("name").toString() + " which starts on " + this.eventData.getJSONObject("string_data").get("sdate").toString() + " " + this.eventData.get("link").toString();
            Intent sharingIntent = new Intent();
            sharingIntent.setAction(Intent.ACTION_SEND);
            sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
            sharingIntent.setType("text/plain");
            ExcelShareHelper shareHelper = new ExcelShareHelper(getActivity());
            shareHelper.showShareDialog(sharingIntent, "text");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * completed_status is set to "cancelled" on the given object before the connectivity check.
     * The caller passes the fragment's own eventData, so that field changes even when offline or
     * when the post fails. On success, a toast is shown and the view returns to the tabs.
     */
    public void cancelEvent(JSONObject cancelled_event){
        try {
            cancelled_event.put("completed_status", "cancelled");
            if (isConnected()){
                showProgressDialog();
                getConnectionTracker().post("cancel_event", cancelled_event, new ApiCallback() {

                    @Override
                    public void onSuccess(JSONObject result) {
                        showToast("Event has been cancelled");
                        showManageHome();
                        hideProgressDialog();
                    }

                    @Override
                    public void onError(String message) {
                        showRecheckInternetError();
                        hideProgressDialog();
                    }
                });
            }else{
                showNoInternetError();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * One listener serves all five menu buttons and dispatches on the view id.
     */
    public View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.edit:
                    try {
                        // Only the exact value STARTED blocks editing; any other status opens the
                        // confirm dialog.
                        if (eventData.getString("completed_status").equals("STARTED")){
                            getSettings().showConfirmDialog(getActivity(), "Alert", "Tournament has been started, you can't edit tournament.", "OK", false, new AlertDialogHelper.ActionCallback() {
                                @Override
                                public void onConfirm() {

                                }
                            });
                        } else {
                            getSettings().showTwoButtonDialog(getActivity(), "Edit Tournament", "Editing tournament may reset players, teams, groups and matches.\nAre you sure, do you want edit event ?", "YES", "NO", false, new AlertDialogHelper.DualActionCallback() {
                                @Override
                                public void onPositive() {
                                    try {
                                        JSONObject object = new JSONObject();
                                        // The same event and plan objects are also stored under
                                        // the sheduling_ keys below.
                                        object.put("basicdata", eventData);
                                        object.put("plangame", planData);
                                        object.put("breaks", eventData.getJSONArray("breaks"));

                                        object.put("sheduling_basicdata", eventData);
                                        object.put("sheduling_plangame", planData);

                                        object.put("from","");
                                        object.put("where","0");
                                        // The count of parsed matches, for example 12 matches
                                        // gives 12.
                                        object.put("match_length",matches.length());
                                        object.put("availability_where","");
                                        object.put("location_availability_where","");

                                        // schedulefirst is false only for un_scheduled; any other
                                        // value gives true.
                                        if (eventData.get("schedule_status").toString().equals("un_scheduled")){
                                            object.put("schedulefirst", false);
                                        }else {
                                            object.put("schedulefirst", true);
                                        }

                                        getDataManager().setCurrentDraft(object.toString());
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    // These lines are outside the try, so they run whether or not
                                    // the draft was stored. Finishing the activity removes this
                                    // screen from the back stack.
                                    Intent eventBasic = new Intent(getActivity(), CreateEventActivity.class);
                                    eventBasic.putExtra("type", "manage");
                                    eventBasic.putExtra("frag","plangame");
                                    startActivity(eventBasic);
                                    getActivity().finish();
                                }

                                @Override
                                public void onNegative() {

                                }
                            });
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    break;

                case R.id.cancel:
                    try {
                        if(eventData.getString("completed_status").equals("STARTED")){
                            getSettings().showConfirmDialog(getActivity(), "Alert", "Tournament has been started, you can't cancel tournament.", "OK", false, new AlertDialogHelper.ActionCallback() {
                                @Override
                                public void onConfirm() {

                                }
                            });
                        } else {
                            getSettings().showTwoButtonDialog(getActivity(), "Alert", "Are you sure do you want cancel this event ?", "YES", "NO", false, new AlertDialogHelper.DualActionCallback() {
                                @Override
                                public void onPositive() {
                                    // Passes the field itself, so cancelEvent's change to
                                    // completed_status stays on it.
                                    cancelEvent(eventData);
                                }

                                @Override
                                public void onNegative() {

                                }
                            });
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;

                case R.id.share:
                    shareEvent();
                    break;

                case R.id.social_media:
                    getFragmentManager().beginTransaction().replace(R.id.manage_container, new SocialMediaFragment()).commit();
                    break;

                case R.id.sponsors:
                    getFragmentManager().beginTransaction().replace(R.id.manage_container, new AddSponsorsFragment()).commit();
                    break;
            }
        }
    };


    /**
     * Swaps the manage container back to the tabs fragment.
     */
    public void showManageHome()
    {
        getFragmentManager().beginTransaction().replace(R.id.manage_container, new ManageTabsFragment()).commit();
    }
}
