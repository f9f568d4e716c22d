/*
 * Serves as the menu screen for one match, with buttons that open check-in, scoring (through the
 * toss screen) and awards inside R.id.match_container. Each button first checks data-manager state
 * before it opens the next screen. The match and score JSON are read once in onCreateView and kept
 * in fields for the awards handler. The score path shows a progress dialog, computes the check-in
 * result inside a deferred observable given to RequestManager, and then chooses the toss screen or
 * a toast in onSuccess. Back and goBack both return to the match tabs screen.
 */
package com.briradex.pla4.cricket.ManageEvent.scoreboard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.SpecialUtil.BaseFragment;
import com.briradex.pla4.cricket.SpecialUtil.RequestManager;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JMatchManageFragment extends BaseFragment{

    /**
     * Filled from the data manager in onCreateView. The awards click handler reads these fields
     * rather than fetching the JSON again.
     */
    JSONObject matchInfo, scoreInfo;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_jmatch_manage, container, false);

        setElevation(view.findViewById(R.id.topbar));

        matchInfo = getDataManager().getMatchJson();
        scoreInfo = getDataManager().getScoreJson();
        TextView title = (TextView) view.findViewById(R.id.title);

        try {
            // getString throws JSONException when "matchwisenum" is absent; the exception is only
            // printed, so the title keeps its layout text.
            title.setText("Match " + matchInfo.getString("matchwisenum"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        view.findViewById(R.id.players).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both lineups must contain at least one entry. If either is empty, the user sees
                // a toast and the check-in screen is not opened.
                if (getDataManager().getTeam1Lineup().length() == 0 || getDataManager().getTeam2Lineup().length() == 0) {
                    showToast("Players not yet assigned to Teams by Organizer");
                    return;
                }

                getFragmentManager().beginTransaction()
                        .replace(R.id.match_container, new JCheckInFragment())
                        .commit();
            }
        });

        view.findViewById(R.id.score).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (getDataManager().getTeam1Lineup().length() == 0 || getDataManager().getTeam2Lineup().length() == 0) {
                    showToast("Players not yet assigned to Teams by Organizer");
                    return;
                }

                // The same empty-lineup guard has already run, so checkAllCheckedIn never sees an
                // empty array from this path.
                checkInAndProceed(getDataManager().getTeam1Lineup(), getDataManager().getTeam2Lineup());
            }
        });

        view.findViewById(R.id.awards).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Checks run in this order: empty score JSON, then a WALKOVER match status,
                    // then NO RESULT scoring, then both innings. Only the last check can open the
                    // awards screen, and a missing key lands in the catch with no toast.
                    if (scoreInfo.length() == 0) {
                        Toast.makeText(getActivity(), "Innings is not yet completed", Toast.LENGTH_LONG).show();
                    } else {
                        if (matchInfo.getString("status").equals("WALKOVER")) {
                            Toast.makeText(getActivity(), "This match is a Walkover", Toast.LENGTH_LONG).show();
                        } else {
                            if (scoreInfo.getString("scoring_status").equals("NO RESULT"))
                                Toast.makeText(getActivity(), "This match is a No Result Match", Toast.LENGTH_LONG).show();
                            else {
                                // Both innings objects must report "completed". For example,
                                // innings1 "completed" with innings2 in any other status gives the
                                // "not yet completed" toast.
                                if (scoreInfo.getJSONObject("innings1").getString("status").equals("completed") && scoreInfo.getJSONObject("innings2").getString("status").equals("completed")) {
                                    getFragmentManager().beginTransaction()
                                            .replace(R.id.match_container,
                                                    new JAwardsFragment())
                                            .commit();
                                } else {
                                    Toast.makeText(getActivity(), "Innings is not yet completed", Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        view.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        getDataManager().setCurrentJoinFragment("JMatchManage");
        return view;
    }

    private void checkInAndProceed(final JSONArray team1Players, final JSONArray team2Players) {
        // The dialog is hidden inside onSuccess, after the result has been acted on.
        showProgressDialog();

        getRequestManager().subscribeJson(new RequestManager.JsonCallback() {
            @Override
            public Observable<JSONObject> getObservable() {
                // defer postpones checkAllCheckedIn until the observable is subscribed, rather
                // than running it when getObservable is called.
                return Observable.defer(new Callable<ObservableSource<? extends JSONObject>>() {
                    @Override
                    public ObservableSource<? extends JSONObject> call() throws Exception {
                        return Observable.just(checkAllCheckedIn(team1Players, team2Players));
                    }
                });
            }

            @Override
            public void onSuccess(JSONObject object) {
                try {
                    // "result" is the flag built by checkAllCheckedIn. True opens the toss screen;
                    // false shows the toast.
                    if (object.getBoolean("result")) {
                        getFragmentManager().beginTransaction()
                                .replace(R.id.match_container, new JTossCardFragment())
                                .commit();
                    } else {
                        showToast("Players still have to be Checked-in by the Organizer");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                hideProgressDialog();
            }

            @Override
            public void onError(String e) {

            }
        });
    }

    // Builds {"result": true} only when both teams have players and every one of them is checked in
    private JSONObject checkAllCheckedIn(JSONArray team1Players, JSONArray team2Players) {
        // c counts "Checked In" players across both teams and is compared with the combined size.
        // For example, 11 and 11 players with 21 checked in gives false. A JSONException in either
        // loop leaves the flag false, because it is set only after both loops finish.
        boolean allCheckIn = false;
        try {
            int a = team1Players.length();
            int t = team2Players.length();
            int c = 0;
            if (a == 0 || t == 0) {
                allCheckIn = false;
            } else {
                for (int i = 0; i < a; i++) {
                    if (team1Players.getJSONObject(i).getString("check_in_status").equals("Checked In")) {
                        c++;
                    }
                }
                for (int i = 0; i < t; i++) {
                    if (team2Players.getJSONObject(i).getString("check_in_status").equals("Checked In")) {
                        c++;
                    }
                }
                if (c == a + t) {
                    allCheckIn = true;
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONObject object = new JSONObject();
        try {
            object.put("result", allCheckIn);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return object;

    }

    /**
     * Swaps the container back to the match tabs screen without touching the back stack.
     */
    public void goBack() {
        getFragmentManager().beginTransaction()
                .replace(R.id.match_container, new JMatchTabsFragment())
                .commit();
    }
}
