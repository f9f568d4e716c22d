/*
 * Builds the awards management screen for one event. It parses the event JSON and match list held
 * by the data manager, counts matches by status, shows the two counts and decides which assign,
 * edit and view buttons appear for the event row and the match row. The counting runs through
 * RequestManager.subscribeJson with a deferred observable: computeCounts writes the shared count
 * and flag fields, and onSuccess ignores its payload and reads those fields instead. Every button
 * shares one click listener that replaces manage_container with an award fragment, passing a
 * "what" argument of manage, edit or view.
 */
package com.briradex.pla4.cricket.ManageEvent.awards;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import io.reactivex.Observable;

import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.SpecialUtil.BaseFragment;
import com.briradex.pla4.cricket.SpecialUtil.RequestManager;
import com.briradex.pla4.cricket.data.model.EventData;
import com.briradex.pla4.cricket.ManageEvent.additionalmatches.JoineeTabsFragment;
import com.briradex.pla4.cricket.ManageEvent.info.MatchesFragment;

/**
 * Screen state lives in fields so that the request callback and the click listener, which run
 * later, can read what onCreateView parsed and what computeCounts derived.
 */
public class ManageAwardsFragment extends BaseFragment {

    View rootView;
    Button assignAwardsButton;
    Button editAwardsButton;
    Button viewAwardsButton;
    Button assignAwardsMButton;
    Button editAwardsMButton;
    Button viewAwardsMButton;
    /**
     * Parsed event JSON. It stays as the empty object made in onCreateView when parsing fails;
     * every getString on it then throws JSONException, and the callers' catch blocks take over.
     */
    JSONObject event;
    /**
     * Starts empty, so computeCounts loops zero times if parsing fails. The event is parsed first
     * in the same try, so a bad event JSON also leaves this empty.
     */
    JSONArray matches = new JSONArray();
    /**
     * Event mode from the data manager. Only the value "org" unlocks the organizer buttons and the
     * organizer back target.
     */
    String userRole = "";
    /**
     * True when computeCounts finds no not-awarded match, which includes an empty match list (0 ==
     * 0).
     */
    boolean allAwarded = false;
    /**
     * Set only when the event's completed_status is exactly STARTED; nothing in this class sets it
     * back to false.
     */
    boolean hasStarted = false;
    /**
     * Tallies written by computeCounts: COMPLETED or WALKOVER match statuses go to awardedCount,
     * and every other status goes to notAwardedCount. They are only ever incremented here.
     */
    int awardedCount = 0;
    int notAwardedCount = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_manage_awards, container, false);

        setElevation(rootView.findViewById(R.id.topbar));

        assignAwardsButton = (Button) rootView.findViewById(R.id.assign_awards);
        assignAwardsButton.setOnClickListener(buttonClickListener);
        editAwardsButton = (Button) rootView.findViewById(R.id.edit_awards);
        editAwardsButton.setOnClickListener(buttonClickListener);
        viewAwardsButton = (Button) rootView.findViewById(R.id.view_awards);
        viewAwardsButton.setOnClickListener(buttonClickListener);
        assignAwardsMButton = (Button) rootView.findViewById(R.id.assign_awards_m);
        assignAwardsMButton.setOnClickListener(buttonClickListener);
        editAwardsMButton = (Button) rootView.findViewById(R.id.edit_awards_m);
        editAwardsMButton.setOnClickListener(buttonClickListener);
        viewAwardsMButton = (Button) rootView.findViewById(R.id.view_awards_m);
        viewAwardsMButton.setOnClickListener(buttonClickListener);
        userRole = getDataManager().getEventMode();
        EventData eventData = getDataManager().getMatch();
        // Assigning an empty object first keeps event non-null if the parse below throws.
        event = new JSONObject();
        try {
            event = new JSONObject(eventData.getEventJson());
            matches = new JSONArray(eventData.getMatches());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Must run after event and matches are set, because computeCounts reads both.
        loadAwardData();

        // Handle Back via Arrow
        FrameLayout back = (FrameLayout) rootView.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                goBack();
            }
        });

        // Records this screen under both the manage and the joinee screen keys of the data
        // manager.
        getDataManager().setManageScreen("manageawards");
        getDataManager().setJoineeScreen("JManageAwards");

        return rootView;
    }

    /**
     * Shows the progress dialog, then hands RequestManager a callback whose observable runs
     * computeCounts. Whichever of onSuccess or onError fires hides the dialog again.
     */
    private void loadAwardData() {
        showProgressDialog();

        RequestManager.JsonCallback callback = new RequestManager.JsonCallback() {
            @Override
            public void onSuccess(JSONObject obj) {

                try {
                    // The displayed numbers come from the fields computeCounts filled, not from
                    // obj, which is always an empty object.
                    TextView awardedCountText = (TextView) rootView.findViewById(R.id.awarded_count);
                    TextView notawardedCountText = (TextView) rootView.findViewById(R.id.notawarded_count);
                    awardedCountText.setText(String.valueOf(awardedCount));
                    notawardedCountText.setText(String.valueOf(notAwardedCount));
                    // Any role other than org sees only the two view buttons.
                    if (!userRole.equals("org")) {
                        viewAwardsButton.setVisibility(View.VISIBLE);
                        viewAwardsMButton.setVisibility(View.VISIBLE);
                        editAwardsButton.setVisibility(View.GONE);
                        editAwardsMButton.setVisibility(View.GONE);
                        assignAwardsButton.setVisibility(View.GONE);
                        assignAwardsMButton.setVisibility(View.GONE);
                    } else {
                        // Event row for org: a COMPLETED event shows view; otherwise allAwarded
                        // shows assign and not allAwarded shows edit. A missing completed_status
                        // throws here, skips the remaining visibility updates and still reaches
                        // hideProgressDialog below.
                        if (event.getString("completed_status").equals("COMPLETED")) {
                            viewAwardsButton.setVisibility(View.VISIBLE);
                            editAwardsButton.setVisibility(View.GONE);
                            assignAwardsButton.setVisibility(View.GONE);
                        } else {
                            viewAwardsButton.setVisibility(View.GONE);
                            if (allAwarded) {
                                assignAwardsButton.setVisibility(View.VISIBLE);
                                editAwardsButton.setVisibility(View.GONE);
                            } else {
                                editAwardsButton.setVisibility(View.VISIBLE);
                                assignAwardsButton.setVisibility(View.GONE);
                            }
                        }
                        // Match row for org, independent of completed_status: allAwarded shows
                        // view, otherwise a STARTED event shows assign, otherwise edit. Example:
                        // statuses COMPLETED, COMPLETED, LIVE with the event STARTED give counts 2
                        // and 1, allAwarded false and hasStarted true, so the event row shows edit
                        // and the match row shows assign.
                        if (allAwarded) {
                            viewAwardsMButton.setVisibility(View.VISIBLE);
                            editAwardsMButton.setVisibility(View.GONE);
                            assignAwardsMButton.setVisibility(View.GONE);
                        } else {
                            if (hasStarted) {
                                viewAwardsMButton.setVisibility(View.GONE);
                                editAwardsMButton.setVisibility(View.GONE);
                                assignAwardsMButton.setVisibility(View.VISIBLE);
                            } else {
                                viewAwardsMButton.setVisibility(View.GONE);
                                editAwardsMButton.setVisibility(View.VISIBLE);
                                assignAwardsMButton.setVisibility(View.GONE);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                hideProgressDialog();
            }

            @Override
            public void onError(String errorMessage) {
                showGenericError();
                hideProgressDialog();
            }

            @Override
            public Observable<JSONObject> getObservable() {
                // defer makes computeCounts run when RequestManager subscribes, not while the
                // callback is being built.
                return Observable.defer(new Callable() {
                    @Override
                    public Object call() {
                        return Observable.just(computeCounts());
                    }
                });
            }

        };

        // Counts are computed off the local match list
        getRequestManager().subscribeJson(callback);
    }

    /**
     * Walks the match list once, classifying each status, then derives hasStarted and allAwarded.
     * A match without a status key throws, which ends counting at that match and leaves both flags
     * unchanged. It returns an empty object only because Observable.just needs a non-null item.
     */
    private JSONObject computeCounts(){
        try {
            int matchCount = matches.length();
            for (int i=0; i<matchCount; i++) {
                if (matches.getJSONObject(i).getString("status").equals("COMPLETED") || matches.getJSONObject(i).getString("status").equals("WALKOVER")) {
                    awardedCount++;
                } else {
                    notAwardedCount++;
                }
            }
            if (event.getString("completed_status").equals("STARTED")) {
                hasStarted = true;
            }
            allAwarded = (notAwardedCount == 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new JSONObject();
    }

    /**
     * Org users return to MatchesFragment and every other role returns to JoineeTabsFragment; the
     * replace removes this fragment from manage_container.
     */
    public void goBack() {
        if( userRole.equals("org")) {
            getFragmentManager().beginTransaction().replace(R.id.manage_container, new MatchesFragment()).commit();
        } else {
            getFragmentManager().beginTransaction().replace(R.id.manage_container, new JoineeTabsFragment()).commit();
        }
    }

    // Click events
    public View.OnClickListener buttonClickListener = new View.OnClickListener() {
        // Event-row buttons all open EventAwardsFragment and differ only in "what". Match-row
        // assign and view open OneStageAwardsFragment for plan_type one_stage or bestofcase_stage
        // and AwardsListFragment otherwise, while match-row edit opens AddAwardsFragment. Unknown
        // ids do nothing.
        public void onClick(View v) {
            Fragment analyticsFragment = null;
            Bundle bundle = new Bundle();
            switch (v.getId()) {
                case R.id.assign_awards:
                    bundle.putString("what","manage");
                    analyticsFragment = new EventAwardsFragment();
                    analyticsFragment.setArguments(bundle);
                    getFragmentManager().beginTransaction().replace(R.id.manage_container, analyticsFragment).commit();
                    break;
                case R.id.assign_awards_m:
                    bundle.putString("what","manage");
                    try {
                        // get throws JSONException when plan_type is absent. The catch falls back
                        // to AwardsListFragment, so setArguments never runs on null.
                        if (event.get("plan_type").toString().equals("one_stage") || event.get("plan_type").toString().equals("bestofcase_stage")) {
                            analyticsFragment = new OneStageAwardsFragment();
                        } else {
                            analyticsFragment = new AwardsListFragment();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        analyticsFragment = new AwardsListFragment();
                    }
                    analyticsFragment.setArguments(bundle);
                    getFragmentManager().beginTransaction().replace(R.id.manage_container, analyticsFragment).commit();
                    break;
                case R.id.edit_awards:
                    bundle.putString("what","edit");
                    analyticsFragment = new EventAwardsFragment();
                    analyticsFragment.setArguments(bundle);
                    getFragmentManager().beginTransaction().replace(R.id.manage_container, analyticsFragment).commit();
                    break;
                case R.id.edit_awards_m:
                    bundle.putString("what","edit");
                    analyticsFragment = new AddAwardsFragment();
                    analyticsFragment.setArguments(bundle);
                    getFragmentManager().beginTransaction().replace(R.id.manage_container, analyticsFragment).commit();
                    break;
                case R.id.view_awards:
                    bundle.putString("what","view");
                    analyticsFragment = new EventAwardsFragment();
                    analyticsFragment.setArguments(bundle);
                    getFragmentManager().beginTransaction().replace(R.id.manage_container, analyticsFragment).commit();
                    break;
                case R.id.view_awards_m:
                    bundle.putString("what","view");
                    try {
                        if (event.get("plan_type").toString().equals("one_stage") || event.get("plan_type").toString().equals("bestofcase_stage")) {
                            analyticsFragment = new OneStageAwardsFragment();
                        } else {
                            analyticsFragment = new AwardsListFragment();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        analyticsFragment = new AwardsListFragment();
                    }
                    analyticsFragment.setArguments(bundle);
                    getFragmentManager().beginTransaction().replace(R.id.manage_container, analyticsFragment).commit();
                    break;
                default:
                    break;
            }
        }
    };

}
