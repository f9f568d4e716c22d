package com.briradex.pla4.cricket.ManageEvent.MatchCard.scoring;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.SpecialUtil.BaseFragment;
import com.briradex.pla4.cricket.SpecialUtil.FormatUtil;
import com.briradex.pla4.cricket.SpecialUtil.RequestManager;
import com.briradex.pla4.cricket.Views.BottomSheetDialog;
import com.briradex.pla4.cricket.data.model.EventData;
import com.briradex.pla4.cricket.data.model.InningsStore;
import com.briradex.pla4.cricket.network.ApiClient;
import com.briradex.pla4.cricket.ManageEvent.MatchCard.retiredhurt.RetiredTabsFragment;
import com.briradex.pla4.cricket.ManageEvent.MatchCard.charts.MatchStatsFragment;
import com.briradex.pla4.cricket.ManageEvent.MatchCard.runout.WicketFragment;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Scoring screen for one innings. Per-innings state lives in these fields, and the pad buttons
 * turn each tap into a recorded delivery. Updates go to the server only when the connection is
 * both present and strong; otherwise they are finished locally through finishBallEntry.
 */
public class InningsFragment extends BaseFragment {
    /**
     * Static, so every instance of this fragment shares it. onCreateView clears it and the onDestroy()
     * override sets it again.
     */
    private static boolean active;
    JSONArray battingPlayers, team2Players;
    JSONObject lineupData, matchData;
    View rootView;
    ScrollView scrollView;
    LinearLayout scoreContainer, layoutContainer, inningsLayout;
    FrameLayout overlayFrame;
    private BottomSheetDialog overlay;
    RelativeLayout nextBowlerLayout, completedLayout, overlayLayout, extrasSheet, scoreboardLayout, changerOverLayout;
    TextView team1FullName, team1Abbrev, team1Overs, team1Score, extrasView, team2Abbrev, team2Score,
            team2Overs, overLabel, innings2Indicator, innings1Indicator, inningsLabel, target, runsToWinLabel;
    ImageView team1WinIcon, team2WinIcon, networkStatusIcon;
    TextView networkStatusText;
    View headerView;
    boolean isLoading = false;
    EventData scoreStore;
    int ballCount2 = 0;
    LinearLayout contentLayout;
    /**
     * The striker starts at index 0 and the runner at index 1. These indices travel to the wicket
     * and extras screens together with battingPlayers.
     */
    int strikerIndex = 0, runnerIndex = 1, currentBowlerIndex = -1, team2Wickets, team2Balls, overIndex = 0,
            bowlerIndex, runsInOver;
    boolean autoScroll = true;
    InningsStore matchStore;
    Bundle savedState = new Bundle();
    int innings1Runs = 0, innings1Wickets = 0, innings2Runs = 0, innings2Wickets = 0,
            legalBalls, ballsInOver, ballCount, batIndex, ballsPerOver;
    String bowlerName, inningsStarted, innings1Overs = "", innings2Overs = "";
    boolean isInningsEnd = false, ballLocked = false, isMatchOver = false, freeHit;
    String bowlerLabel, firstInningsId = "0", lastShotType, currentBall = "0";
    boolean bowlerChanged = false;
    private int ballIndex = 0;
    int strikePosition = 0;
    boolean isBowlerChanged = false, isBatterChanged = false, isOverChanged = false, completedFlag = false;
    JSONArray batterStats, bowlerStats;
    int batterOutIndex = -1, nextBatterIndex = -1, newBowlerIndex = -1, currentOver = -1, activeOver = 0;
    int lastBallIndex = -1;
    boolean isFirstBall = true;
    int ballNumber = 1;
    JSONArray innings1Summary = new JSONArray(), innings2Summary = new JSONArray();
    int dotBalls = 0, boundaryCount = 0, byes = 0, legByes = 0, innings1Balls = 0, innings2Balls = 0, extrasTotal = 0;
    JSONArray overBalls = new JSONArray();
    public JSONObject matchData2 = new JSONObject();
    String eventId = "", matchStatus = "";
    public String currentInnings = "";
    boolean isEditing = false;
    int matchType = 0;
    JSONArray ballHistory = new JSONArray();
    boolean isPending = false;
    boolean isLiveScoring = false;
    JSONArray battingQueue, bowlingQueue;
    public boolean isPaused = false;
    boolean needsRefresh = false;
    /**
     * Filled with 50 through 500 in steps of 50 at the end of onCreateView, so it holds ten
     * entries after every inflate.
     */
    List<Integer> overMarks = new ArrayList<>();
    int markIndex = 0;
    String markLabel = "";
    JSONArray deliveryLog = new JSONArray();
    public boolean isPending() {
        return isPending;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_scoring, container, false);
        setElevation2(rootView.findViewById(R.id.topbar));
        setElevation2(rootView.findViewById(R.id.toolbar_scorebord));
        setElevation2(rootView.findViewById(R.id.toolbar_extras));
        setElevation2(rootView.findViewById(R.id.toolbar_wicket));
        setElevation2(rootView.findViewById(R.id.toolbar_extras));
        target = (TextView) rootView.findViewById(R.id.target);
        team2WinIcon = (ImageView) rootView.findViewById(R.id.team2winner);
        team1WinIcon = (ImageView) rootView.findViewById(R.id.team1winner);
        setElevation2((RelativeLayout) rootView.findViewById(R.id.topbar));
        getDataManager().setCurrentFragment("Scoring");
        // Keeps the display awake for as long as this window is visible, so the screen does not
        // sleep between deliveries.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        nextBowlerLayout = (RelativeLayout) rootView.findViewById(R.id.next_bowler);
        // Reset on every inflate and set back to true only by the onDestroy() override below.
        active = false;
        runsToWinLabel = (TextView) rootView.findViewById(R.id.update);
        networkStatusIcon = (ImageView) rootView.findViewById(R.id.network_status_img);
        networkStatusText = (TextView) rootView.findViewById(R.id.network_status);
        team1FullName = (TextView) rootView.findViewById(R.id.t1_name);
        team1Abbrev = (TextView) rootView.findViewById(R.id.t1_icon);
        team1Overs = (TextView) rootView.findViewById(R.id.t1_overs);
        team1Score = (TextView) rootView.findViewById(R.id.t1_score);
        extrasView = (TextView) rootView.findViewById(R.id.t2_name);
        team2Abbrev = (TextView) rootView.findViewById(R.id.t2_icon);
        team2Score = (TextView) rootView.findViewById(R.id.t2_score);
        scoreContainer = (LinearLayout) rootView.findViewById(R.id.header_scoring);
        team2Overs = (TextView) rootView.findViewById(R.id.t2_overs);
        layoutContainer = (LinearLayout) rootView.findViewById(R.id.layout);
        scrollView = (ScrollView) rootView.findViewById(R.id.as);
        innings1Indicator = (TextView) rootView.findViewById(R.id.team1_dot);
        innings2Indicator = (TextView) rootView.findViewById(R.id.team2_dot);
        overLabel = (TextView) rootView.findViewById(R.id.over);
        inningsLayout = (LinearLayout) rootView.findViewById(R.id.score_pad);
        completedLayout = (RelativeLayout) rootView.findViewById(R.id.overs_click_in);
        changerOverLayout = (RelativeLayout) rootView.findViewById(R.id.changer_over);
        // The outer catch covers reading "overs". The inner catch lets a match JSON that fails to
        // parse be logged separately from a missing "overs" key.
        try {

            scoreStore = getDataManager().getMatch();
            matchStore = getDataManager().getInningsStore();
            matchData2 = getDataManager().getScoreJson();
            try {
                matchData = new JSONObject(scoreStore.getEventJson());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // matchType holds the match's "overs" value, not a category code.
            matchType = matchData.getInt("overs");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Opens the retired-hurt tabs in the wicket container, then shows that screen.
        RelativeLayout btn = (RelativeLayout) rootView.findViewById(R.id.change_click);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment topList = new RetiredTabsFragment();

                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.replace(R.id.wicketcontainer, topList);
                transaction.commit();
                toggleWicketScreen();
            }
        });
        ((RelativeLayout) rootView.findViewById(R.id.dotball)).setOnClickListener(scoringClickListener);
        ((RelativeLayout) rootView.findViewById(R.id.onerun)).setOnClickListener(scoringClickListener);
        ((RelativeLayout) rootView.findViewById(R.id.tworuns)).setOnClickListener(scoringClickListener);
        ((RelativeLayout) rootView.findViewById(R.id.threeruns)).setOnClickListener(scoringClickListener);
        ((RelativeLayout) rootView.findViewById(R.id.fourruns)).setOnClickListener(scoringClickListener);
        ((RelativeLayout) rootView.findViewById(R.id.sixruns)).setOnClickListener(scoringClickListener);
        ((RelativeLayout) rootView.findViewById(R.id.extras)).setOnClickListener(scoringClickListener);
        ((RelativeLayout) rootView.findViewById(R.id.wicket)).setOnClickListener(scoringClickListener);
        scoreboardLayout = (RelativeLayout) rootView.findViewById(R.id.scorebord);
        ((RelativeLayout) rootView.findViewById(R.id.overs_click)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment fragment = new OverListFragment();
                Bundle args = new Bundle();
                args.putString("innings", currentInnings);
                args.putString("from", "org_scoring");
                fragment.setArguments(args);
                getFragmentManager().beginTransaction().replace(R.id.match_container, fragment).commit();
            }
        });
        changerOverLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Fragment fragment = new OverListFragment();
                Bundle args = new Bundle();
                args.putString("innings", currentInnings);
                args.putString("from", "org_scoring");
                fragment.setArguments(args);
                getFragmentManager().beginTransaction().replace(R.id.match_container, fragment).commit();

            }
        });
        FrameLayout score_back = (FrameLayout) rootView.findViewById(R.id.score_back);
        score_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSummaryScreen();

            }
        });
        FrameLayout btn3 = (FrameLayout) rootView.findViewById(R.id.back);
        btn3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openNextScreen();
            }
        });
        FrameLayout btn2 = (FrameLayout) rootView.findViewById(R.id.stats);
        btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment newFragment = new MatchStatsFragment();
                Bundle args = new Bundle();
                args.putString("innings", currentInnings);
                args.putInt("over_index", overIndex);
                args.putString("from", "org_scoring");
                newFragment.setArguments(args);
                getFragmentManager().beginTransaction().replace(R.id.match_container, newFragment).commit();
            }
        });
        FrameLayout btn4 = (FrameLayout) rootView.findViewById(R.id.commentary);
        btn4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // start_date is read through toString before parseLong, so it is accepted
                    // whether it is stored as a JSON number or as a numeric string. Commentary
                    // opens only when FormatUtil.isAfterCutoff accepts that value.
                    if (FormatUtil.isAfterCutoff(Long.parseLong(matchData.get("start_date").toString()))) {
                        Fragment newFragment = new CommentaryFragment();
                        Bundle args = new Bundle();
                        args.putString("innings", currentInnings);
                        args.putInt("over_index", overIndex);
                        args.putString("from", "org_scoring");
                        newFragment.setArguments(args);
                        getFragmentManager().beginTransaction().replace(R.id.match_container, newFragment).commit();
                    } else {
                        showToast2("Commentary not Available");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
        contentLayout = (LinearLayout) rootView.findViewById(R.id.keyboard);
        lineupData = getDataManager().getMatchJson();
        eventId = getDataManager().getSelectedId();
        try {
            // ballCount is the number of stored over balls. If either array fails to parse, the
            // field keeps its value from before the parse.
            overBalls = new JSONArray(scoreStore.getOverBallsJson());
            ballHistory = new JSONArray(scoreStore.getBallHistoryJson());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ballCount = overBalls.length();
        // A weak link is treated the same as no link, so scoring falls back to offline mode in
        // both cases. restoreBallHistory runs on both branches.
        if (!isConnected() || !isConnectionStrong()) {
            setOnlineStatus(false);
            if (isLiveScoring) {
                isLiveScoring = false;
                setOnlineStatus(false);
            }
            restoreBallHistory();
        } else {
            setOnlineStatus(true);
            restoreBallHistory();
            contentLayout.setVisibility(View.VISIBLE);
            // The scroll is posted with a 100 ms delay so the keypad made visible above has been
            // laid out before the view scrolls to the bottom.
            scrollView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                }
            }, 100L);
        }
        overMarks.add(50);
        overMarks.add(100);
        overMarks.add(150);
        overMarks.add(200);
        overMarks.add(250);
        overMarks.add(300);
        overMarks.add(350);
        overMarks.add(400);
        overMarks.add(450);
        overMarks.add(500);
        return rootView;
    }

    public void setOnlineStatus(boolean isOnline) {
        if (isOnline) {
            networkStatusIcon.setImageResource(R.drawable.dot_green);
            networkStatusText.setText("Online");
        } else {
            networkStatusIcon.setImageResource(R.drawable.dot_red);
            networkStatusText.setText("Offline");
        }
    }

    /**
     * Sends one queued update. On success, only the queue entry whose _id matches data.score._id
     * in the response is removed. History is reloaded and the progress dialog hidden only when the
     * queue becomes empty, so the dialog stays up while entries remain.
     */
    private void sendSingleScoreUpdate(JSONObject payload) {
        if (!isConnectionStrong() || !isConnected()) {
            if (isLiveScoring) {
                isLiveScoring = false;
                setOnlineStatus(false);
            }
            hideProgressDialog();
            fetchMatchData();
        } else {
            getConnectionTracker().post("score_update_single", payload, new ApiClient.ApiCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    try {
                        JSONArray queue = new JSONArray();
                        // The store is read again on every response, because earlier responses may
                        // already have shortened the saved queue.
                        matchStore = getDataManager().getInningsStore();
                        queue = new JSONArray(matchStore.getPendingUpdatesJson());
                        // drop the acknowledged update from the pending queue
                        int queueLength = queue.length();
                        // Only the first matching entry is removed, and the queue is saved only
                        // when a match is found. A response with an unknown _id leaves the stored
                        // queue as it was.
                        for (int i = 0; i < queueLength; i++) {
                            if (response.getJSONObject("data").getJSONObject("score").getString("_id")
                                    .equals(queue.getJSONObject(i).getString("_id"))) {
                                queue.remove(i);
                                getDataManager().savePendingUpdates(queue.toString());
                                break;
                            }
                        }
                        if (queue.length() == 0) {
                            restoreBallHistory();
                            hideProgressDialog();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(String message) {
                    // A failed send drops back to offline mode and reloads the match data instead
                    // of retrying.
                    hideProgressDialog();
                    if (isLiveScoring) {
                        isLiveScoring = false;
                        setOnlineStatus(false);
                    }
                    fetchMatchData();
                }
            });
        }
    }

    /**
     * Sends the whole score object. No connection, a weak connection and a failed request all end
     * in finishBallEntry, so a ball is completed locally on every failure path.
     */
    private void sendScoreUpdate() {
        if (!isConnected()) {
            if (isLiveScoring) {
                isLiveScoring = false;
                setOnlineStatus(false);
            }
            finishBallEntry();
        } else {
            if (!isConnectionStrong()) {
                if (isLiveScoring) {
                    isLiveScoring = false;
                    setOnlineStatus(false);
                }
                finishBallEntry();
            } else {
                showProgressDialog();
                // Saved before sending, so the latest state is stored even when the request fails.
                // It is saved again on success.
                getDataManager().saveScoreJson(matchData2);
                getConnectionTracker().post("score_update", matchData2, new ApiClient.ApiCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        hideProgressDialog();
                        getDataManager().saveScoreJson(matchData2);
                        inningsLayout.setVisibility(View.VISIBLE);
                        scrollView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                            }
                        }, 100L);
                        // An innings end takes precedence over bowlerChanged, so at most one of
                        // the two dialogs appears per response.
                        if (isInningsEnd) {
                            showTieDialog();
                        } else if (bowlerChanged) {
                            // The message is built from the raw innings key, for example "innings1
                            // has completed!".
                            showInningsBreak(currentInnings + " has completed!");

                        }
                        // Cleared before navigating so the setup screen is opened only once per
                        // flag.
                        if (needsRefresh) {
                            needsRefresh = false;
                            Fragment newFragment = new SetupScoreFragment();
                            Bundle args = new Bundle();
                            args.putString("innings", currentInnings);
                            newFragment.setArguments(args);
                            getFragmentManager().beginTransaction().replace(R.id.match_container, newFragment).commit();
                        }
                    }

                    @Override
                    public void onError(String message) {
                        hideProgressDialog();
                        if (isLiveScoring) {
                            isLiveScoring = false;
                            setOnlineStatus(false);
                        }
                        finishBallEntry();
                    }
                });
            }
        }
    }

    @Override
    public void onDestroy() {
        // active is set before the superclass call runs.
        active = true;
        super.onDestroy();
    }

    /**
     * Reloads the match and refreshes the views. The response body is ignored; matchData2 is what
     * gets saved.
     */
    private void fetchMatchData() {
        getRequestManager().subscribeJson(new RequestManager.JsonCallback() {
            @Override
            public void onSuccess(JSONObject body) {
                getDataManager().saveScoreJson(matchData2);
                updateScoreViews();
            }

            @Override
            public void onError(String message) {
                showGenericError();
                hideProgressDialog();
            }

            @Override
            public Observable<JSONObject> getObservable() {
                // defer makes loadMatchData run at subscription time instead of when the
                // observable is built.
                return Observable.defer(new Callable<Observable<JSONObject>>() {
                    @Override
                    public Observable<JSONObject> call() {
                        return Observable.just(loadMatchData());
                    }
                });
            }
        });
    }

    /**
     * Handles the scoring pad. The six run buttons record a ball at once, while wicket and extras
     * open a child screen and record nothing here.
     */
    private View.OnClickListener scoringClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The indices, ball label, ball number and strike position are captured before
            // updateDelivery runs. That way recordBall receives the values as they were at the
            // moment of the tap, even if later calls change the fields.
            int strikerIdx = strikerIndex;
            int runnerIdx = runnerIndex;
            int bowlerIdx = bowlerIndex;
            // A child must exist at ballIndex in scoreContainer, and it must contain a ballname
            // view.
            TextView ballView = (TextView) scoreContainer.getChildAt(ballIndex).findViewById(R.id.ballname);
            String ballLabel = ballView.getText().toString();
            int currentBallIndex = ballNumber;
            int reportIndex = strikePosition;
            switch (v.getId()) {
                case R.id.dotball:
                    inningsLayout.setVisibility(View.GONE);
                    lastShotType = "dotball";
                    // For plain runs the same count is passed as both the run total and the scored
                    // value; for example, a four passes 4 and 4. There is no button for five runs.
                    updateDelivery(0, "run", 0);
                    // Any ball scored from these buttons ends a free hit.
                    if (freeHit) freeHit = false;
                    // Only the keys "innings1" and "innings2" update a ball counter. Any other
                    // value of currentInnings leaves both counters unchanged.
                    if (currentInnings.equals("innings1")) {
                        innings1Balls = ballNumber;
                    } else if (currentInnings.equals("innings2")) {
                        innings2Balls = ballNumber;
                    }
                    recordBall(currentBallIndex, 0, reportIndex, strikerIdx, runnerIdx, bowlerIdx, 0, "", ballLabel, false, "", true,-1);
                    break;
                case R.id.onerun:
                    inningsLayout.setVisibility(View.GONE);
                    lastShotType = "onerun";
                    updateDelivery(1, "run", 1);
                    if (freeHit) freeHit = false;
                    if (currentInnings.equals("innings1")) {
                        innings1Balls = ballNumber;
                    } else if (currentInnings.equals("innings2")) {
                        innings2Balls = ballNumber;
                    }
                    recordBall(currentBallIndex, 1, reportIndex, strikerIdx, runnerIdx, bowlerIdx, 1, "", ballLabel, false, "", true,-1);
                    break;
                case R.id.tworuns:
                    inningsLayout.setVisibility(View.GONE);
                    lastShotType = "tworuns";
                    updateDelivery(2, "run", 2);
                    if (freeHit) freeHit = false;
                    if (currentInnings.equals("innings1")) {
                        innings1Balls = ballNumber;
                    } else if (currentInnings.equals("innings2")) {
                        innings2Balls = ballNumber;
                    }
                    recordBall(currentBallIndex, 2, reportIndex, strikerIdx, runnerIdx, bowlerIdx, 2, "", ballLabel, false, "", true,-1);
                    break;
                case R.id.threeruns:
                    inningsLayout.setVisibility(View.GONE);
                    lastShotType = "threeruns";
                    updateDelivery(3, "run", 3);
                    if (freeHit) freeHit = false;
                    if (currentInnings.equals("innings1")) {
                        innings1Balls = ballNumber;
                    } else if (currentInnings.equals("innings2")) {
                        innings2Balls = ballNumber;
                    }
                    recordBall(currentBallIndex, 3, reportIndex, strikerIdx, runnerIdx, bowlerIdx, 3, "", ballLabel, false, "", true,-1);
                    break;
                case R.id.fourruns:
                    inningsLayout.setVisibility(View.GONE);
                    lastShotType = "fourruns";
                    updateDelivery(4, "run", 4);
                    if (freeHit) freeHit = false;
                    if (currentInnings.equals("innings1")) {
                        innings1Balls = ballNumber;
                    } else if (currentInnings.equals("innings2")) {
                        innings2Balls = ballNumber;
                    }
                    recordBall(currentBallIndex, 4, reportIndex, strikerIdx, runnerIdx, bowlerIdx, 4, "", ballLabel, false, "", true,-1);

                    break;
                case R.id.sixruns:
                    inningsLayout.setVisibility(View.GONE);
                    lastShotType = "sixruns";
                    updateDelivery(6, "run", 6);
                    if (freeHit) freeHit = false;
                    if (currentInnings.equals("innings1")) {
                        innings1Balls = ballNumber;
                    } else if (currentInnings.equals("innings2")) {
                        innings2Balls = ballNumber;
                    }
                    recordBall(currentBallIndex, 6, reportIndex, strikerIdx, runnerIdx, bowlerIdx, 6, "", ballLabel, false, "", true,-1);
                    break;
                case R.id.wicket:
                    Fragment topList = new WicketFragment();
                    Bundle args = new Bundle();
                    // battingPlayers and team2Players must be loaded before this button is used,
                    // because both are serialised here.
                    args.putString("team1", battingPlayers.toString());
                    args.putString("team2", team2Players.toString());
                    args.putInt("striker_index", strikerIndex);
                    args.putInt("runner_index", runnerIndex);
                    args.putInt("bowler_index", bowlerIndex);
                    // The free-hit state is passed as the string "yes" or "no", not as a boolean.
                    if (freeHit) {
                        args.putString("freehit", "yes");
                    } else {
                        args.putString("freehit", "no");
                    }
                    topList.setArguments(args);
                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    transaction.replace(R.id.wicketcontainer, topList);
                    transaction.commit();
                    toggleWicketScreen();
                    break;

                case R.id.extras:
                    Fragment extrasFragment = new ExtrasFragment();
                    Bundle bundle = new Bundle();

                    // Takes the same arguments as the wicket screen, but is placed in
                    // extra_container and shown with toggleOutScreen.
                    bundle.putString("team1", battingPlayers.toString());
                    bundle.putString("team2", team2Players.toString());
                    bundle.putInt("striker_index", strikerIndex);
                    bundle.putInt("runner_index", runnerIndex);
                    bundle.putInt("bowler_index", bowlerIndex);
                    if (freeHit) {
                        bundle.putString("freehit", "yes");
                    } else {
                        bundle.putString("freehit", "no");
                    }

                    extrasFragment.setArguments(bundle);

                    getFragmentManager().beginTransaction()
                            .add(R.id.extra_container, extrasFragment)
                            .commit();

                    toggleOutScreen();
                    break;

            }
        }
    };

}
