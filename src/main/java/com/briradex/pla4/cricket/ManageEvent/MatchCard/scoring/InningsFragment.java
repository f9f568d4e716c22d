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
import android.app.Dialog;
import android.view.Gravity;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;
import com.briradex.pla4.cricket.ManageEvent.MatchCard.charts.ScoreBoardFragment;
import io.reactivex.ObservableSource;
import scionoftech.json.JsonList;
import scionoftech.json.JsonParser;
import com.briradex.pla4.cricket.Util.ProfileImageLoader;
import com.briradex.pla4.cricket.Views.CircleImageView;
import android.content.Context;
import android.util.TypedValue;
import com.briradex.pla4.cricket.SpecialUtil.Logger;
import scionoftech.json.JsonDocument;
import android.util.DisplayMetrics;
import android.util.Log;
import com.briradex.pla4.cricket.ManageEvent.MatchCard.tables.DuckworthLewisTable;
import com.briradex.pla4.cricket.network.ApiClient.ApiCallback;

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
        setElevation(rootView.findViewById(R.id.topbar));
        setElevation(rootView.findViewById(R.id.toolbar_scorebord));
        setElevation(rootView.findViewById(R.id.toolbar_extras));
        setElevation(rootView.findViewById(R.id.toolbar_wicket));
        setElevation(rootView.findViewById(R.id.toolbar_extras));
        target = (TextView) rootView.findViewById(R.id.target);
        team2WinIcon = (ImageView) rootView.findViewById(R.id.team2winner);
        team1WinIcon = (ImageView) rootView.findViewById(R.id.team1winner);
        setElevation((RelativeLayout) rootView.findViewById(R.id.topbar));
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
        inningsLabel = (TextView) rootView.findViewById(R.id.t2_name);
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
                        showToast("Commentary not Available");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
        contentLayout = (LinearLayout) rootView.findViewById(R.id.keyboard);
        lineupData = getDataManager().getMatchJson();
        eventId = getDataManager().getMatchEventId();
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
            int bowlerIdx = bowlerIndex2;
            // The label is read off the row being scored (ballIndex2, the row updateDelivery fills);
            // ballIndex counts balls in the over's summary, one behind the rows under the header.
            TextView ballView = (TextView) scoreContainer.getChildAt(ballIndex2).findViewById(R.id.ballname);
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
                    args.putInt("bowler_index", bowlerIndex2);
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
                    bundle.putInt("bowler_index", bowlerIndex2);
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

    TextView wicketNameView;
    int t2Wickets;
    int t2Balls;
    int bowlerIndex2;


    /**
     * Fills fields as a side effect and always returns an empty object. The first JSONException
     * stops the remaining reads, so later fields keep their previous values. If currentInnings is
     * neither "innings1" nor "innings2", only the totals are loaded.
     */
    private JSONObject loadMatchData() {
        // When getArguments() is null, currentInnings keeps whatever value it already had.
        if (getArguments() != null) {
            currentInnings = getArguments().getString("innings");
        }
        JSONObject result = new JSONObject();
        try {
            if (currentInnings.equals("innings1")) {
                // "innings_overs" is the over limit of the innings. updateScoreViews compares it
                // with overIndex + 1 to detect the last over.
                totalOvers = matchData2.getJSONObject("innings1").getInt("innings_overs");
                strikerIndex = matchData2.getJSONObject("innings1").getInt("striker_index");
                runnerIndex = matchData2.getJSONObject("innings1").getInt("runner_index");
                bowlerIndex2 = matchData2.getJSONObject("innings1").getInt("bowler_index");
                overIndex = matchData2.getJSONObject("innings1").getInt("over_index");
                inningsStarted = matchData2.getJSONObject("innings1").getString("started");
                strikePosition = matchData2.getJSONObject("innings1").getInt("strikepos");
                matchStatus = matchData2.getJSONObject("innings1").getString("status");
                battingPlayers = matchData2.getJSONObject("innings1").getJSONObject("team1").getJSONArray("player_list");
                team2Players = matchData2.getJSONObject("innings1").getJSONObject("team2").getJSONArray("player_list");
                bowlerLabel = matchData2.getJSONObject("innings1").getJSONObject("team1").getString("team_name");
                bowlerName = matchData2.getJSONObject("innings1").getJSONObject("team2").getString("team_name");
            } else if (currentInnings.equals("innings2")) {
                totalOvers = matchData2.getJSONObject("innings2").getInt("innings_overs");
                strikerIndex = matchData2.getJSONObject("innings2").getInt("striker_index");
                runnerIndex = matchData2.getJSONObject("innings2").getInt("runner_index");
                bowlerIndex2 = matchData2.getJSONObject("innings2").getInt("bowler_index");
                overIndex = matchData2.getJSONObject("innings2").getInt("over_index");
                strikePosition = matchData2.getJSONObject("innings2").getInt("strikepos");
                inningsStarted = matchData2.getJSONObject("innings2").getString("started");
                matchStatus = matchData2.getJSONObject("innings2").getString("status");
                battingPlayers = matchData2.getJSONObject("innings2").getJSONObject("team1").getJSONArray("player_list");
                team2Players = matchData2.getJSONObject("innings2").getJSONObject("team2").getJSONArray("player_list");
                bowlerLabel = matchData2.getJSONObject("innings2").getJSONObject("team1").getString("team_name");
                bowlerName = matchData2.getJSONObject("innings2").getJSONObject("team2").getString("team_name");
            }
            innings1Runs = matchData2.getJSONObject("innings1").getInt("score");
            innings1Wickets = matchData2.getJSONObject("innings1").getInt("wickets");
            innings1Overs = matchData2.getJSONObject("innings1").get("overs").toString();
            innings1Summary = matchData2.getJSONObject("innings1").getJSONArray("summary");
            innings2Summary = matchData2.getJSONObject("innings2").getJSONArray("summary");
            innings2Runs = matchData2.getJSONObject("innings2").getInt("score");
            innings2Wickets = matchData2.getJSONObject("innings2").getInt("wickets");
            innings2Overs = matchData2.getJSONObject("innings2").get("overs").toString();
            // The queues share the same arrays as the player lists, so a change through one is
            // seen through the other.
            battingQueue = battingPlayers;
            bowlingQueue = team2Players;
             innings1Balls = matchData2.getJSONObject("innings1").getInt("balls");
             innings2Balls = matchData2.getJSONObject("innings2").getInt("balls");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Redraws scores, overs, team names, target and winner. Then it decides between the completed
     * view, the over-completed dialog and a plain refresh of the current over. It also binds the
     * sheet and scoreboard buttons, so it expects rootView and the TextViews to be bound already.
     */
    private void updateScoreViews() {
        team1Score.setText(String.valueOf(innings1Runs) + "/" + String.valueOf(innings1Wickets));
        team2Score.setText(String.valueOf(innings2Runs) + "/" + String.valueOf(innings2Wickets));
        // Exactly six balls rolls the display to the next whole over: overs "3" with 6 balls shows
        // "(4.0)", while overs "3" with 4 balls shows "(3.4)". The parse throws
        // NumberFormatException if overs is not a plain integer.
        if(innings1Balls ==6){
            int nextplus =Integer.parseInt(innings1Overs);
            team1Overs.setText("(" + String.valueOf(nextplus+1) +"."+ String.valueOf(0) + ")");
        }else{
            team1Overs.setText("(" + (innings1Overs + "."+String.valueOf(innings1Balls))+ ")");
        }
        if(innings2Balls ==6){
            int nextplus =Integer.parseInt(innings2Overs);
            team2Overs.setText("(" + String.valueOf(nextplus+1) +"."+ String.valueOf(0) + ")");
        }else{
            team2Overs.setText("(" + (innings2Overs + "."+String.valueOf(innings2Balls))+ ")");
        }
        try {
            String team1Name = matchData2.getJSONObject("innings1").getJSONObject("team1").getString("team_name");
            team1Abbrev.setText(FormatUtil.initials(team1Name));
            team1FullName.setText(team1Name);
            // The second batting side's name comes from team1 of the innings2 block, the same key
            // that names the first side in innings1.
            String team2Name = matchData2.getJSONObject("innings2").getJSONObject("team1").getString("team_name");
            team2Abbrev.setText(FormatUtil.initials(team2Name));
            inningsLabel.setText(team2Name);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            // The target starts as the first-innings runs. In innings2 it is replaced by
            // "new_target" whenever "duck_worth" is anything other than "no".
            int target = innings1Runs;
            try {
                if (currentInnings.equals("innings2")) {
                    if (!matchData2.getJSONObject("innings2").getString("duck_worth").equals("no")) {
                        target = matchData2.getJSONObject("innings2").getInt("new_target");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Shown only once the chase has scored, is still short of the target, and the match
            // status is not COMPLETED. Example: target 150 and 120 scored shows "31 runs to win".
            // A JSONException from the status lookup lands in the outer catch and skips the
            // winner-icon check.
            if (innings2Runs > 0 && target - innings2Runs > 0 && !getDataManager().getMatchJson().getString("status").equals("COMPLETED"))
            {
                runsToWinLabel.setText(String.valueOf(target - innings2Runs + 1) + " runs to win");
                runsToWinLabel.setVisibility(View.VISIBLE);
            } else {
                runsToWinLabel.setVisibility(View.GONE);
            }
            try {
                JSONObject match1 = getDataManager().getMatchJson();
                if(match1.get("winnerofmatch_id").toString().equals(match1.get("team1num").toString())){
                    team1WinIcon.setVisibility(View.VISIBLE);
                }else if (match1.get("winnerofmatch_id").toString().equals(match1.get("team1num").toString())){
                    team2WinIcon.setVisibility(View.VISIBLE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A started innings either ends, prompts for the next over, or redraws the current over.
        // An innings not yet started begins from overIndex -1, with isLoading true only for the
        // duration of advanceOverWithoutReset.
        if (inningsStarted.equals("yes")) {
            if (currentInnings.equals("innings1")) {
                // && binds tighter than ||, so a "completed" status ends the innings regardless of
                // balls. Otherwise both must hold: overIndex is the last over and its six balls
                // are in. Example: innings_overs 20, overIndex 19, 6 balls.
                if (totalOvers == overIndex+1 && innings1Balls == 6 || matchStatus.equals("completed")) {
                    Toast.makeText(getActivity(), "Innings 1 has completed", Toast.LENGTH_LONG).show();
                    inningsLayout.setVisibility(View.GONE);
                    completedLayout.setVisibility(View.VISIBLE);
                    // isEditing is true only while showOver redraws the finished over.
                    isEditing = true;
                    showOver(overIndex);
                    isEditing = false;
                    setOverText(String.valueOf(overIndex + 1));
                } else if(innings1Balls ==6 && !isOverChanged){
                    isEditing = true;
                    final Dialog dialog = new Dialog(getActivity());
                    View dialogView = getActivity().getLayoutInflater().inflate(R.layout.overscompleted, null);
                    TextView title = (TextView) dialogView.findViewById(R.id.title);
                    TextView dialogmsg = (TextView) dialogView.findViewById(R.id.dialog_msg);
                    TextView yesBtn = (TextView) dialogView.findViewById(R.id.yes);
                    yesBtn.setText("Move to " + String.valueOf(overIndex + 2) + " Over");
                    title.setText("Overs");
                    dialogmsg.setText(String.valueOf(overIndex + 1));
                    yesBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.cancel();
                            // The next-bowler picker receives the current bowler index and the
                            // bowling side's list.
                            Fragment newBowlerFragment = new NextBowlerFragment2();
                            Bundle bundle = new Bundle();
                            bundle.putInt("matchtype", matchType);
                            bundle.putInt("bowler_index", bowlerIndex2);
                            bundle.putString("team", team2Players.toString());
                            newBowlerFragment.setArguments(bundle);
                            getFragmentManager().beginTransaction().replace(R.id.next_bowler_container, newBowlerFragment).commit();
                            // Runs after the next-bowler fragment transaction is queued.
                            toggleBowlerScreen();
                        }
                    });
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(dialogView);
                    final WindowManager.LayoutParams params =
                            new WindowManager.LayoutParams();
                    params.copyFrom(dialog.getWindow().getAttributes());
                    params.width = WindowManager.LayoutParams.MATCH_PARENT;
                    params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    params.gravity = Gravity.CENTER;
                    dialog.getWindow().setAttributes(params);
                    // The dialog cannot be dismissed by back or outside touch, so the "Move to"
                    // button is the only way out.
                    dialog.setCancelable(false);
                    dialog.show();
                    showOver(overIndex);
                    isEditing = false;
                } else {
                    resetOver();
                }

            } else if (currentInnings.equals("innings2")) {
                if (totalOvers == overIndex+1 && innings2Balls == 6 || matchStatus.equals("completed")) {
                    Toast.makeText(getActivity(), "Innings 2 has completed", Toast.LENGTH_LONG).show();
                    inningsLayout.setVisibility(View.GONE);
                    completedLayout.setVisibility(View.VISIBLE);
                    isEditing = true;
                    showOver(overIndex);
                    isEditing = false;
                    setOverText(String.valueOf(overIndex + 1));
                } else if(innings2Balls == 6 && !isOverChanged){
                    isEditing = true;
                    final Dialog dialog = new Dialog(getActivity());
                    View dialogView = getActivity().getLayoutInflater().inflate(R.layout.overscompleted, null);
                    TextView title = (TextView) dialogView.findViewById(R.id.title);
                    TextView dialogmsg = (TextView) dialogView.findViewById(R.id.dialog_msg);
                    TextView yesBtn = (TextView) dialogView.findViewById(R.id.yes);
                    yesBtn.setText("Move to " + String.valueOf(overIndex + 2) + " Over");
                    title.setText("Overs");
                    dialogmsg.setText(String.valueOf(overIndex + 1));
                    yesBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.cancel();
                            Fragment newBowlerFragment = new NextBowlerFragment2();
                            Bundle bundle = new Bundle();
                            bundle.putInt("matchtype", matchType);
                            bundle.putInt("bowler_index", bowlerIndex2);
                            bundle.putString("team", team2Players.toString());
                            newBowlerFragment.setArguments(bundle);
                            getFragmentManager().beginTransaction().replace(R.id.next_bowler_container, newBowlerFragment).commit();
                            toggleBowlerScreen();
                        }
                    });
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(dialogView);
                    final WindowManager.LayoutParams params =
                            new WindowManager.LayoutParams();
                    params.copyFrom(dialog.getWindow().getAttributes());
                    params.width = WindowManager.LayoutParams.MATCH_PARENT;
                    params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    params.gravity = Gravity.CENTER;
                    dialog.getWindow().setAttributes(params);
                    dialog.setCancelable(false);
                    dialog.show();
                    showOver(overIndex);
                    isEditing = false;
                } else {
                    resetOver();
                }
            } else {
                // A started innings with an unrecognised currentInnings redraws the over and also
                // adds a score row.
                resetOver();
                addScoreRow();
            }
        } else {
            resetOver();
            overIndex = -1;
            isLoading=true;
            advanceOverWithoutReset(bowlerIndex2);
            isLoading=false;
        }

        // Sheet views and listeners are bound again on every call, so repeated calls replace the
        // earlier listeners.
        overlayLayout = (RelativeLayout) rootView.findViewById(R.id.wicketsheet);
        overlayFrame = (FrameLayout) rootView.findViewById(R.id.wicket_back);
        overlayFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleWicketScreen();
            }
        });
        extrasSheet = (RelativeLayout) rootView.findViewById(R.id.extrassheet);
        FrameLayout extraBack = (FrameLayout) rootView.findViewById(R.id.extra_back);
        extraBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                toggleOutScreen();
            }
        });
        wicketNameView = (TextView) rootView.findViewById(R.id.Wicket_name);
        Button scoreboardButton = (Button) rootView.findViewById(R.id.scoreboard);
        scoreboardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openScoreboard();
            }
        });

        // A "completed" status hides both innings indicators; otherwise only the current innings'
        // indicator is visible.
        if(!matchStatus.equals("completed")){
            if (currentInnings.equals("innings1")) {
                innings1Indicator.setVisibility(View.VISIBLE);
                innings2Indicator.setVisibility(View.INVISIBLE);
            } else if (currentInnings.equals("innings2")) {
                innings2Indicator.setVisibility(View.VISIBLE);
                innings1Indicator.setVisibility(View.INVISIBLE);
            }
        }else{
            innings1Indicator.setVisibility(View.INVISIBLE);
            innings2Indicator.setVisibility(View.INVISIBLE);
        }

        hideProgressDialog();
    }

    /**
     * Reads the over from getArguments()'s "over_index", not from the overIndex field. The label shows it
     * one-based: index 0 displays "1".
     */
    private void resetOver() {

        showOver(getArguments().getInt("over_index"));
        setOverText(String.valueOf(getArguments().getInt("over_index") + 1));
    }

    public void setOverText(String s) {
        overLabel.setText(s);
    }

    /**
     * Builds the scoreboard bundle inside the request's source. On success it opens
     * ScoreBoardFragment only while the lookup in match_container is non-null. The progress dialog
     * is hidden on both success and error.
     */
    private void openScoreboard() {
        showProgressDialog();
        getRequestManager().subscribeJson(new RequestManager.JsonCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                hideProgressDialog();
                // The cast throws ClassCastException if match_container holds a fragment of
                // another type.
                if ((InningsFragment) getFragmentManager().findFragmentById(R.id.match_container) != null) {
                    Fragment scoreBoardFragment = new ScoreBoardFragment();
                    scoreBoardFragment.setArguments(savedState);
                    toggleSummaryScreen();
                    getFragmentManager().beginTransaction().replace(R.id.scoreboard_container, scoreBoardFragment).commit();
                }
            }

            @Override
            public void onError(String errorMessage) {
                showGenericError();
                hideProgressDialog();
            }

            @Override
            public Observable<JSONObject> getObservable() {
                return Observable.defer(new Callable() {
                    @Override
                    public Object call() {
                        return this.getSource();
                    }

                    public ObservableSource<? extends JSONObject> getSource() {
                        return Observable.just(prepareScoreboardData());
                    }
                });
            }
        });
    }

    /**
     * The fresh Bundle keeps keys from an earlier call from lingering. The returned object is
     * always empty, and the scoreboard data travels in savedState.
     */
    private JSONObject prepareScoreboardData() {
        savedState = new Bundle();
        saveState();
        return new JSONObject();
    }

    public int getStrikerIndex() {
        return strikerIndex;
    }

    public int getBowlerIndex() {
        return bowlerIndex2;
    }

    public int getPendingIndex() {
        return lastBallIndex;
    }

    public int getRunnerIndex() {
        return runnerIndex;
    }

    /**
     * ballNumber counts balls 1 to 6 within the over. Before the sixth, each ball adds a score row
     * unless the innings is over. On the sixth, the over-completed dialog appears instead, and
     * ballNumber is not reset here.
     */
    public void onBallCompleted(int ballindex) {
        if (ballNumber != 6) {
            if (!checkInningsEnd()) {
                ballNumber++;
                addScoreRow();
            }
        } else if (!checkInningsEnd()) {
            isLoading = true;
            // End of the over: striker and runner change ends
            if (strikePosition == 0) {
                // Both parity branches perform the same swap, so for strikePosition 0 or 1 the
                // pair always changes ends and strikePosition ends at 0. Any other strikePosition
                // leaves the pair untouched.
                if (ballindex % 2 == 0) {
                    strikePosition = 0;
                    int tempstri = strikerIndex;
                    strikerIndex = runnerIndex;
                    runnerIndex = tempstri;
                } else {
                    strikePosition = 0;
                    int tempstri = strikerIndex;
                    strikerIndex = runnerIndex;
                    runnerIndex = tempstri;
                }
            } else if (strikePosition == 1) {
                if (ballindex % 2 == 0) {
                    strikePosition = 0;
                    int tempstri = strikerIndex;
                    strikerIndex = runnerIndex;
                    runnerIndex = tempstri;
                } else {
                    strikePosition = 0;
                    int tempstri = strikerIndex;
                    strikerIndex = runnerIndex;
                    runnerIndex = tempstri;
                }
            }
            showOverCompletedDialog();
        }
    }

    /**
     * Writes both innings into savedState under "_inn1" and "_inn2" keys. The current innings
     * comes from the live fields, the other from matchData2. An innings that has not started gets
     * empty arrays and zero extras, so every key is always present.
     */
    public void saveState() {

        try {

            if (currentInnings.equals("innings1")) {

                // batterStats and bowlerStats are read right after each populateStats call. Each
                // innings must therefore be stored before the next call.
                populateStats(battingPlayers, team2Players,strikerIndex,runnerIndex,bowlerIndex2);
                savedState.putInt("byes_inn1", byes);
                savedState.putInt("legbyes_inn1", legByes);
                savedState.putInt("noballs_inn1", boundaryCount);
                savedState.putInt("wides_inn1", dotBalls);
                savedState.putString("team1_inn1", batterStats.toString());
                savedState.putString("team2_inn1", bowlerStats.toString());
                savedState.putString("status_inn1", matchData2.getJSONObject("innings1").getString("status"));
                if(matchData2.getJSONObject("innings2").getString("started").equals("yes")) {
                    // This second populateStats call overwrites batterStats and bowlerStats, which
                    // were already stored for the current innings above.
                    populateStats(matchData2.getJSONObject("innings2").getJSONObject("team1").getJSONArray("player_list"),
                            matchData2.getJSONObject("innings2").getJSONObject("team2").getJSONArray("player_list"),
                            matchData2.getJSONObject("innings2").getInt("striker_index"),
                            matchData2.getJSONObject("innings2").getInt("runner_index"),
                            matchData2.getJSONObject("innings2").getInt("bowler_index"));

                    savedState.putString("team1_inn2", batterStats.toString());
                    savedState.putString("team2_inn2", bowlerStats.toString());
                    savedState.putInt("byes_inn2", byes);
                    savedState.putInt("legbyes_inn2", legByes);
                    savedState.putInt("noballs_inn2", boundaryCount);
                    savedState.putInt("wides_inn2", dotBalls);
                }else{
                    savedState.putString("team1_inn2", (new JSONArray()).toString());
                    savedState.putString("team2_inn2", (new JSONArray()).toString());
                    savedState.putInt("byes_inn2", 0);
                    savedState.putInt("legbyes_inn2", 0);
                    savedState.putInt("noballs_inn2", 0);
                    savedState.putInt("wides_inn2", 0);
                }
            } else if (currentInnings.equals("innings2")) {

                populateStats(battingPlayers, team2Players,strikerIndex,runnerIndex,bowlerIndex2);
                savedState.putString("team1_inn2", batterStats.toString());
                savedState.putString("team2_inn2", bowlerStats.toString());
                savedState.putInt("byes_inn2", byes);
                savedState.putInt("legbyes_inn2", legByes);
                savedState.putInt("noballs_inn2", boundaryCount);
                savedState.putInt("wides_inn2", dotBalls);
                savedState.putString("status_inn2", matchData2.getJSONObject("innings2").getString("status"));
                if(matchData2.getJSONObject("innings1").getString("started").equals("yes")) {
                    populateStats(matchData2.getJSONObject("innings1").getJSONObject("team1").getJSONArray("player_list"),
                            matchData2.getJSONObject("innings1").getJSONObject("team2").getJSONArray("player_list"),
                            matchData2.getJSONObject("innings1").getInt("striker_index"),
                            matchData2.getJSONObject("innings1").getInt("runner_index"),
                            matchData2.getJSONObject("innings1").getInt("bowler_index"));
                    savedState.putString("team1_inn1", batterStats.toString());
                    savedState.putString("team2_inn1", bowlerStats.toString());
                    savedState.putInt("byes_inn1", byes);
                    savedState.putInt("legbyes_inn1", legByes);
                    savedState.putInt("noballs_inn1", boundaryCount);
                    savedState.putInt("wides_inn1", dotBalls);
                }else{

                    savedState.putInt("byes_inn1", 0);
                    savedState.putInt("legbyes_inn1", 0);
                    savedState.putInt("noballs_inn1", 0);
                    savedState.putInt("wides_inn1", 0);
                    savedState.putString("team1_inn1", (new JSONArray()).toString());
                    savedState.putString("team2_inn1", (new JSONArray()).toString());
                }
            }

            // Copies the totals into the fields used by the "t1" and "t2" keys below. The current
            // innings does not affect them: "t1" is always innings1 and "t2" is always innings2.
            ballsInOver = innings1Runs;
            legalBalls = innings1Balls;
            batIndex = innings2Runs;
            t2Balls = innings2Balls;
            ballsPerOver = innings1Wickets;
            t2Wickets = innings2Wickets;
            currentBall = innings2Overs;
            firstInningsId = innings1Overs;
            if (currentInnings.equals("innings1")) {

                savedState.putInt("sindex_inn1", strikerIndex);
                savedState.putInt("rindex_inn1", runnerIndex);
                savedState.putInt("bindex_inn1", bowlerIndex2);
                savedState.putString("team1name_inn1", bowlerLabel);
                savedState.putString("team2name_inn1", bowlerName);
                savedState.putString("team1_thus_inn1", battingPlayers.toString());
                savedState.putString("team2_thus_inn1", team2Players.toString());
                savedState.putInt("sindex_inn2", matchData2.getJSONObject("innings2").getInt("striker_index"));
                savedState.putInt("rindex_inn2", matchData2.getJSONObject("innings2").getInt("runner_index"));
                savedState.putInt("bindex_inn2", matchData2.getJSONObject("innings2").getInt("bowler_index"));
                savedState.putString("team1name_inn2", matchData2.getJSONObject("innings2").getJSONObject("team1").getString("team_name"));
                savedState.putString("team2name_inn2", matchData2.getJSONObject("innings2").getJSONObject("team2").getString("team_name"));
                savedState.putString("team1_thus_inn2", matchData2.getJSONObject("innings2").getJSONObject("team1").getJSONArray("player_list").toString());
                savedState.putString("team2_thus_inn2", matchData2.getJSONObject("innings2").getJSONObject("team2").getJSONArray("player_list").toString());

            } else if (currentInnings.equals("innings2")) {

                savedState.putInt("sindex_inn2", strikerIndex);
                savedState.putInt("rindex_inn2", runnerIndex);
                savedState.putInt("bindex_inn2", bowlerIndex2);
                savedState.putString("team1name_inn2", bowlerLabel);
                savedState.putString("team2name_inn2", bowlerName);
                savedState.putString("team1_thus_inn2", battingPlayers.toString());
                savedState.putString("team2_thus_inn2", team2Players.toString());
                savedState.putInt("sindex_inn1", matchData2.getJSONObject("innings1").getInt("striker_index"));
                savedState.putInt("rindex_inn1", matchData2.getJSONObject("innings1").getInt("runner_index"));
                savedState.putInt("bindex_inn1", matchData2.getJSONObject("innings1").getInt("bowler_index"));
                savedState.putString("team1name_inn1", matchData2.getJSONObject("innings1").getJSONObject("team1").getString("team_name"));
                savedState.putString("team2name_inn1", matchData2.getJSONObject("innings1").getJSONObject("team2").getString("team_name"));
                savedState.putString("team1_thus_inn1", matchData2.getJSONObject("innings1").getJSONObject("team1").getJSONArray("player_list").toString());
                savedState.putString("team2_thus_inn1", matchData2.getJSONObject("innings1").getJSONObject("team2").getJSONArray("player_list").toString());
            }

            savedState.putInt("t1score", ballsInOver);
            savedState.putInt("t1wickets", ballsPerOver);
            // Overs are stored as ints. A non-integer overs string throws NumberFormatException,
            // which this JSONException catch does not stop, and the keys after it are not written.
            savedState.putInt("t1overs", Integer.parseInt(firstInningsId));
            savedState.putInt("t1balls", legalBalls);
            savedState.putInt("t2score", batIndex);
            savedState.putInt("t2wickets", t2Wickets);
            savedState.putInt("t2overs", Integer.parseInt(currentBall));
            savedState.putInt("t2balls", t2Balls);
            savedState.putString("innings", currentInnings);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Index of the last score row kept after an undo; rows from here on are removed on the next
     * undo.
     */
    private int ballIndex2 = 0;
    boolean ballLogEnabled = true;


    /**
     * Rebuilds batterStats and bowlerStats for display. A player is listed when their innings flag
     * is "yes". The current striker, runner or bowler is also listed by index even before the flag
     * is set, so the players at the crease appear at once. The four extras counters are zeroed
     * first, so repeated calls do not accumulate. A JSONException stops the rebuild partway and
     * leaves the arrays partly filled.
     */
    public void populateStats(JSONArray allBatters, JSONArray allBowlers, int strikerIndex, int runnerIndex, int bowlerIndex) {
        try {
            dotBalls = 0;
            byes = 0;
            legByes = 0;
            boundaryCount = 0;
            batterStats = new JSONArray();
            for (int i = 0; i < allBatters.length(); i++) {
                JSONObject battingPlayersData = new JSONObject();
                // An index of -1 matches no player, so only flagged players are listed in that
                // case.
                if (allBatters.getJSONObject(i).getJSONObject("p_batting").get("innings").toString().equals("yes")
                        || strikerIndex == i || runnerIndex == i) {
                    battingPlayersData.put("innings", allBatters.getJSONObject(i).getJSONObject("p_batting").get("innings").toString());
                    battingPlayersData.put("p_pic", allBatters.getJSONObject(i).get("profile_pic").toString());
                    battingPlayersData.put("p_name", allBatters.getJSONObject(i).get("name").toString());
                    battingPlayersData.put("p_id", allBatters.getJSONObject(i).get("_id").toString());
                    battingPlayersData.put("no_of_runs", allBatters.getJSONObject(i).getJSONObject("p_batting").get("no_of_runs").toString());
                    battingPlayersData.put("no_of_balls", allBatters.getJSONObject(i).getJSONObject("p_batting").get("no_of_balls").toString());
                    battingPlayersData.put("no_of_4s", allBatters.getJSONObject(i).getJSONObject("p_batting").get("no_of_4s").toString());
                    battingPlayersData.put("no_of_6s", allBatters.getJSONObject(i).getJSONObject("p_batting").get("no_of_6s").toString());
                    battingPlayersData.put("scoreboard", allBatters.getJSONObject(i).getJSONObject("p_batting").get("scoreboard").toString());
                    batterStats.put(battingPlayersData);
                }
            }

            bowlerStats = new JSONArray();
            for (int i = 0; i < allBowlers.length(); i++) {
                JSONObject battingPlayersData = new JSONObject();
                if (allBowlers.getJSONObject(i).getJSONObject("p_bowling").get("innings").toString().equals("yes")
                        || bowlerIndex == i) {
                    battingPlayersData.put("innings", allBowlers.getJSONObject(i).getJSONObject("p_bowling").get("innings").toString());
                    battingPlayersData.put("p_pic", allBowlers.getJSONObject(i).get("profile_pic").toString());
                    battingPlayersData.put("p_name", allBowlers.getJSONObject(i).get("name").toString());
                    battingPlayersData.put("p_id", allBowlers.getJSONObject(i).get("_id").toString());
                    battingPlayersData.put("no_of_runs", allBowlers.getJSONObject(i).getJSONObject("p_bowling").get("no_of_runs").toString());
                    battingPlayersData.put("no_of_balls", allBowlers.getJSONObject(i).getJSONObject("p_bowling").get("no_of_balls").toString());
                    battingPlayersData.put("no_of_wickets", allBowlers.getJSONObject(i).getJSONObject("p_bowling").get("no_of_wickets").toString());
                    battingPlayersData.put("maiden", allBowlers.getJSONObject(i).getJSONObject("p_bowling").get("maiden").toString());
                    battingPlayersData.put("no_of_overs", allBowlers.getJSONObject(i).getJSONObject("p_bowling").get("no_of_overs").toString());
                    battingPlayersData.put("scoreboard", allBowlers.getJSONObject(i).getJSONObject("p_bowling").get("scoreboard").toString());
                    bowlerStats.put(battingPlayersData);

                    // Only listed bowlers are counted. dotBalls sums their "wides" and
                    // boundaryCount sums their "noballs", while byes and legByes sum the fields of
                    // the same names. These values must parse as integers; a NumberFormatException
                    // is not caught here.
                    dotBalls = dotBalls + Integer.parseInt(allBowlers.getJSONObject(i).getJSONObject("p_bowling").get("wides").toString());
                    boundaryCount = boundaryCount + Integer.parseInt(allBowlers.getJSONObject(i).getJSONObject("p_bowling").get("noballs").toString());
                    byes = byes + Integer.parseInt(allBowlers.getJSONObject(i).getJSONObject("p_bowling").get("byes").toString());
                    legByes = legByes + Integer.parseInt(allBowlers.getJSONObject(i).getJSONObject("p_bowling").get("legbyes").toString());
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Undo flow. The request's source runs trimInningsSummary. onSuccess then trims the score
     * rows, re-marks the striker, adds a fresh row for the next ball if the over is not complete,
     * and refreshes both scorelines.
     */
    private void fetchOverSummary() {
        showProgressDialog();
        getRequestManager().subscribeJson(new RequestManager.JsonCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                try {
                    // Rows from ballIndex2 to the end are removed, last first, so each
                    // removeViewAt index is still valid when reached.
                    for (int i = scoreContainer.getChildCount() - 1; i >= ballIndex2; i--) {
                        scoreContainer.removeViewAt(i);
                    }

                    TextView p1strike = headerView.findViewById(R.id.p1_strike);
                    TextView p2strike = headerView.findViewById(R.id.p2_strike);

                    if (strikePosition == 0) {
                        p1strike.setVisibility(View.VISIBLE);
                        p2strike.setVisibility(View.GONE);
                    } else {
                        p1strike.setVisibility(View.GONE);
                        p2strike.setVisibility(View.VISIBLE);
                    }
                    ballLocked = false;
                    isMatchOver = false;

                    // ballIndex2 now points at the last remaining row, so the next undo starts
                    // removing from that row.
                    ballIndex2 = scoreContainer.getChildCount() - 1;

                    if (inningsStarted.equals("yes")) {
                        autoScroll = false;
                        if (currentInnings.equals("innings1")) {
                            // Six counted balls means the over is complete. ballNumber restarts at
                            // 1 and no row is added. Otherwise the next ball follows the count;
                            // for example, 3 balls gives ballNumber 4 and one new row.
                            if (innings1Balls != 6) {
                                ballNumber = innings1Balls + 1;
                                addScoreRow();
                            } else if (innings1Balls == 6) {
                                ballNumber = 1;
                            }
                        } else if (currentInnings.equals("innings2")) {
                            if (innings2Balls != 6) {
                                ballNumber = innings2Balls + 1;
                                addScoreRow();
                            } else if (innings2Balls == 6) {
                                ballNumber = 1;
                            }
                        }
                    }

                    if (currentInnings.equals("innings1")) {
                        // A summary holding exactly one empty over means every delivery of this
                        // innings has been undone.
                        if (innings1Summary.length() == 1 && innings1Summary.getJSONArray(0).length() == 0) {
                            resetInnings2();
                        }
                    } else if (currentInnings.equals("innings2")) {
                        if (innings2Summary.length() == 1 && innings2Summary.getJSONArray(0).length() == 0) {
                            resetInnings2();
                        }
                    }

                    // overIndex was set to currentOver during the trim.
                    if (currentInnings.equals("innings1")) {
                        innings1Overs = String.valueOf(overIndex);
                    } else {
                        innings2Overs = String.valueOf(overIndex);
                    }

                    if (inningsLayout.getVisibility() == View.GONE) {
                        completedLayout.setVisibility(View.GONE);
                    }
                    team1Score.setText(String.valueOf(innings1Runs) + "/" + String.valueOf(innings1Wickets));
                    team2Score.setText(String.valueOf(innings2Runs) + "/" + String.valueOf(innings2Wickets));
                    // A completed over is shown as the next whole over. For example, overs "4"
                    // with 6 balls shows "(5.0)", and with 3 balls shows "(4.3)". innings1Overs
                    // must hold a number here, because its initial "" would make parseInt throw
                    // NumberFormatException, which the JSONException catch below does not handle.
                    if (innings1Balls == 6) {
                        int innings1Overs2 = Integer.parseInt(innings1Overs) + 1;
                        team1Overs.setText("(" + String.valueOf(innings1Overs2) + "." + String.valueOf(0) + ")");
                    } else {
                        team1Overs.setText("(" + innings1Overs + "." + String.valueOf(innings1Balls) + ")");
                    }

                    if (innings2Balls == 6) {
                        int innings2Overs2 = Integer.parseInt(innings2Overs) + 1;
                        team2Overs.setText("(" + String.valueOf(innings2Overs2) + "." + String.valueOf(0) + ")");
                    } else {
                        team2Overs.setText("(" + innings2Overs + "." + String.valueOf(innings2Balls) + ")");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // These run whether or not the JSON work above threw.
                hideProgressDialog();
                sendScoreUpdate();
            }

            @Override
            public void onError(String error) {
                showGenericError();
                hideProgressDialog();
            }

            @Override
            public Observable<JSONObject> getObservable() {
                // trimInningsSummary runs only when this Callable's call() is invoked, not while
                // getObservable builds the request.
                Observable<JSONObject> observable = Observable.defer(new Callable() {
                    @Override
                    public Object call() {
                        return createSource();
                    }

                    public ObservableSource<? extends JSONObject> createSource() {
                        return Observable.just(trimInningsSummary());
                    }
                });
                return observable;
            }
        });

    }

    // Rolls the current innings back by one delivery and restores the scoring state from its summary.
    private JSONObject trimInningsSummary() {
        try {
            if (currentInnings.equals("innings1")) {
                if (ballIndex > 0) {
                    if (innings1Summary.getJSONArray(currentOver).length() > ballIndex) {
                        strikePosition = innings1Summary.getJSONArray(currentOver).getJSONObject(ballIndex).getInt("s_pos");
                        if (strikePosition == 0) {
                            strikerIndex = innings1Summary.getJSONArray(currentOver).getJSONObject(ballIndex).getInt("p1_index");
                            runnerIndex = innings1Summary.getJSONArray(currentOver).getJSONObject(ballIndex).getInt("p2_index");
                        } else {
                            runnerIndex = innings1Summary.getJSONArray(currentOver).getJSONObject(ballIndex).getInt("p1_index");
                            strikerIndex = innings1Summary.getJSONArray(currentOver).getJSONObject(ballIndex).getInt("p2_index");
                        }
                        bowlerIndex2 = innings1Summary.getJSONArray(currentOver).getJSONObject(ballIndex).getInt("b_index");
                        ballNumber = innings1Summary.getJSONArray(currentOver).getJSONObject(ballIndex).getInt("ballno");
                        if (innings1Summary.getJSONArray(currentOver).getJSONObject(ballIndex).getString("extra_type").equals("noball") ||
                                innings1Summary.getJSONArray(currentOver).getJSONObject(ballIndex).getString("extra_type").equals("wide")) {
                            // Wides and no-balls do not use up a legal delivery, so the ball count
                            // equals ballno for them and ballno - 1 otherwise. For example, ballno
                            // 4 on a legal ball gives 3 balls bowled, and ballno 4 on a wide gives
                            // 4.
                            innings1Balls = ballNumber;
                        } else {
                            innings1Balls = ballNumber - 1;
                        }

                        // freeHit is read from the entry before the one being removed, so it
                        // reflects the state going into the removed delivery.
                        freeHit = innings1Summary.getJSONArray(currentOver).getJSONObject(ballIndex - 1).getBoolean("freehit");

                        // The summary goes through JsonList so entries can be removed by index,
                        // then it is rebuilt as a JSONArray. Removal runs from the end so the
                        // remaining indices stay valid.
                        JsonList list = JsonParser.parse(innings1Summary.toString());
                        for (int i = ((JsonList) list.get(currentOver)).size() - 1; i >= ballIndex; i--) {
                            ((JsonList) list.get(currentOver)).remove(i);
                        }
                        // Later overs are dropped too, so undoing inside an earlier over truncates
                        // the whole innings after that point.
                        for (int i = list.size() - 1; i > currentOver; i--) {
                            list.remove(i);
                        }
                        ballIndex = ballIndex - 1;
                        innings1Summary = new JSONArray(list.toString());

                    } else {
                        // With no entry at ballIndex, the previous entry is restored and kept (the
                        // loop below uses "> ballIndex"). Only entries after it are removed.
                        ballIndex = ballIndex - 1;

                        strikePosition = innings1Summary.getJSONArray(currentOver).getJSONObject(ballIndex).getInt("s_pos");
                        if (strikePosition == 0) {
                            strikerIndex = innings1Summary.getJSONArray(currentOver).getJSONObject(ballIndex).getInt("p1_index");
                            runnerIndex = innings1Summary.getJSONArray(currentOver).getJSONObject(ballIndex).getInt("p2_index");
                        } else {
                            runnerIndex = innings1Summary.getJSONArray(currentOver).getJSONObject(ballIndex).getInt("p1_index");
                            strikerIndex = innings1Summary.getJSONArray(currentOver).getJSONObject(ballIndex).getInt("p2_index");
                        }
                        bowlerIndex2 = innings1Summary.getJSONArray(currentOver).getJSONObject(ballIndex).getInt("b_index");
                        ballNumber = innings1Summary.getJSONArray(currentOver).getJSONObject(ballIndex).getInt("ballno");
                        if (innings1Summary.getJSONArray(currentOver).getJSONObject(ballIndex).getString("extra_type").equals("noball") ||
                                innings1Summary.getJSONArray(currentOver).getJSONObject(ballIndex).getString("extra_type").equals("wide")) {
                            innings1Balls = ballNumber;
                        } else {
                            innings1Balls = ballNumber - 1;
                        }

                        freeHit = innings1Summary.getJSONArray(currentOver).getJSONObject(ballIndex).getBoolean("freehit");

                        JsonList list = JsonParser.parse(innings1Summary.toString());
                        for (int i = ((JsonList) list.get(currentOver)).size() - 1; i > ballIndex; i--) {
                            ((JsonList) list.get(currentOver)).remove(i);
                        }
                        for (int i = list.size() - 1; i > currentOver; i--) {
                            list.remove(i);
                        }
                        innings1Summary = new JSONArray(list.toString());
                    }
                } else {
                    // At ballIndex 0 the first entry's state is restored and the over becomes
                    // empty. freeHit is left as it was. If the over is already empty, nothing in
                    // this innings changes except the matchData2 writes below.
                    if (innings1Summary.getJSONArray(currentOver).length() > 0) {
                        strikePosition = innings1Summary.getJSONArray(currentOver).getJSONObject(ballIndex).getInt("s_pos");
                        if (strikePosition == 0) {
                            strikerIndex = innings1Summary.getJSONArray(currentOver).getJSONObject(ballIndex).getInt("p1_index");
                            runnerIndex = innings1Summary.getJSONArray(currentOver).getJSONObject(ballIndex).getInt("p2_index");
                        } else {
                            runnerIndex = innings1Summary.getJSONArray(currentOver).getJSONObject(ballIndex).getInt("p1_index");
                            strikerIndex = innings1Summary.getJSONArray(currentOver).getJSONObject(ballIndex).getInt("p2_index");
                        }
                        bowlerIndex2 = innings1Summary.getJSONArray(currentOver).getJSONObject(ballIndex).getInt("b_index");
                        ballNumber = innings1Summary.getJSONArray(currentOver).getJSONObject(ballIndex).getInt("ballno");
                        if (innings1Summary.getJSONArray(currentOver).getJSONObject(ballIndex).getString("extra_type").equals("noball") ||
                                innings1Summary.getJSONArray(currentOver).getJSONObject(ballIndex).getString("extra_type").equals("wide")) {
                            innings1Balls = ballNumber;
                        } else {
                            innings1Balls = ballNumber - 1;
                        }

                        JsonList list = JsonParser.parse(innings1Summary.toString());
                        for (int i = ((JsonList) list.get(currentOver)).size() - 1; i >= ballIndex; i--) {
                            ((JsonList) list.get(currentOver)).remove(i);
                        }
                        for (int i = list.size() - 1; i > currentOver; i--) {
                            list.remove(i);
                        }
                        innings1Summary = new JSONArray(list.toString());
                    }
                }

                // matchData2 must already hold an "innings1" object. Otherwise the first put
                // throws and the remaining fields are not written.
                overIndex = currentOver;
                matchData2.getJSONObject("innings1").put("over_index", overIndex);
                matchData2.getJSONObject("innings1").put("striker_index", strikerIndex);
                matchData2.getJSONObject("innings1").put("runner_index", runnerIndex);
                matchData2.getJSONObject("innings1").put("bowler_index", bowlerIndex2);
                matchData2.getJSONObject("innings1").put("strikepos", strikePosition);
                matchData2.getJSONObject("innings1").put("balls", innings1Balls);
                matchData2.getJSONObject("innings1").put("summary", innings1Summary);

            } else if (currentInnings.equals("innings2")) {
                if (ballIndex > 0) {
                    if (innings2Summary.getJSONArray(currentOver).length() > ballIndex) {
                        strikePosition = innings2Summary.getJSONArray(currentOver).getJSONObject(ballIndex).getInt("s_pos");
                        if (strikePosition == 0) {
                            strikerIndex = innings2Summary.getJSONArray(currentOver).getJSONObject(ballIndex).getInt("p1_index");
                            runnerIndex = innings2Summary.getJSONArray(currentOver).getJSONObject(ballIndex).getInt("p2_index");
                        } else {
                            runnerIndex = innings2Summary.getJSONArray(currentOver).getJSONObject(ballIndex).getInt("p1_index");
                            strikerIndex = innings2Summary.getJSONArray(currentOver).getJSONObject(ballIndex).getInt("p2_index");
                        }
                        bowlerIndex2 = innings2Summary.getJSONArray(currentOver).getJSONObject(ballIndex).getInt("b_index");
                        ballNumber = innings2Summary.getJSONArray(currentOver).getJSONObject(ballIndex).getInt("ballno");
                        if (innings2Summary.getJSONArray(currentOver).getJSONObject(ballIndex).getString("extra_type").equals("noball") ||
                                innings2Summary.getJSONArray(currentOver).getJSONObject(ballIndex).getString("extra_type").equals("wide")) {
                            innings2Balls = ballNumber;
                        } else {
                            innings2Balls = ballNumber - 1;
                        }

                        freeHit = innings2Summary.getJSONArray(currentOver).getJSONObject(ballIndex - 1).getBoolean("freehit");

                        JsonList list = JsonParser.parse(innings2Summary.toString());
                        for (int i = ((JsonList) list.get(currentOver)).size() - 1; i >= ballIndex; i--) {
                            ((JsonList) list.get(currentOver)).remove(i);
                        }
                        for (int i = list.size() - 1; i > currentOver; i--) {
                            list.remove(i);
                        }
                        ballIndex = ballIndex - 1;
                        innings2Summary = new JSONArray(list.toString());

                    } else {
                        // In this branch ballIndex is decremented here and again before the
                        // summary is replaced.
                        ballIndex = ballIndex - 1;

                        strikePosition = innings2Summary.getJSONArray(currentOver).getJSONObject(ballIndex).getInt("s_pos");
                        if (strikePosition == 0) {
                            strikerIndex = innings2Summary.getJSONArray(currentOver).getJSONObject(ballIndex).getInt("p1_index");
                            runnerIndex = innings2Summary.getJSONArray(currentOver).getJSONObject(ballIndex).getInt("p2_index");
                        } else {
                            runnerIndex = innings2Summary.getJSONArray(currentOver).getJSONObject(ballIndex).getInt("p1_index");
                            strikerIndex = innings2Summary.getJSONArray(currentOver).getJSONObject(ballIndex).getInt("p2_index");
                        }
                        bowlerIndex2 = innings2Summary.getJSONArray(currentOver).getJSONObject(ballIndex).getInt("b_index");
                        ballNumber = innings2Summary.getJSONArray(currentOver).getJSONObject(ballIndex).getInt("ballno");
                        if (innings2Summary.getJSONArray(currentOver).getJSONObject(ballIndex).getString("extra_type").equals("noball") ||
                                innings2Summary.getJSONArray(currentOver).getJSONObject(ballIndex).getString("extra_type").equals("wide")) {
                            innings2Balls = ballNumber;
                        } else {
                            innings2Balls = ballNumber - 1;
                        }
                        freeHit = innings2Summary.getJSONArray(currentOver).getJSONObject(ballIndex).getBoolean("freehit");
                        JsonList list = JsonParser.parse(innings2Summary.toString());
                        for (int i = ((JsonList) list.get(currentOver)).size() - 1; i > ballIndex; i--) {
                            ((JsonList) list.get(currentOver)).remove(i);
                        }
                        for (int i = list.size() - 1; i > currentOver; i--) {
                            list.remove(i);
                        }
                        ballIndex = ballIndex - 1;
                        innings2Summary = new JSONArray(list.toString());
                    }
                } else {
                    if (innings2Summary.getJSONArray(currentOver).length() > 0) {
                        strikePosition = innings2Summary.getJSONArray(currentOver).getJSONObject(ballIndex).getInt("s_pos");
                        if (strikePosition == 0) {
                            strikerIndex = innings2Summary.getJSONArray(currentOver).getJSONObject(ballIndex).getInt("p1_index");
                            runnerIndex = innings2Summary.getJSONArray(currentOver).getJSONObject(ballIndex).getInt("p2_index");
                        } else {
                            runnerIndex = innings2Summary.getJSONArray(currentOver).getJSONObject(ballIndex).getInt("p1_index");
                            strikerIndex = innings2Summary.getJSONArray(currentOver).getJSONObject(ballIndex).getInt("p2_index");
                        }
                        bowlerIndex2 = innings2Summary.getJSONArray(currentOver).getJSONObject(ballIndex).getInt("b_index");
                        ballNumber = innings2Summary.getJSONArray(currentOver).getJSONObject(ballIndex).getInt("ballno");
                        if (innings2Summary.getJSONArray(currentOver).getJSONObject(ballIndex).getString("extra_type").equals("noball") ||
                                innings2Summary.getJSONArray(currentOver).getJSONObject(ballIndex).getString("extra_type").equals("wide")) {
                            innings2Balls = ballNumber;
                        } else {
                            innings2Balls = ballNumber - 1;
                        }

                        JsonList list = JsonParser.parse(innings2Summary.toString());
                        for (int i = ((JsonList) list.get(currentOver)).size() - 1; i >= ballIndex; i--) {
                            ((JsonList) list.get(currentOver)).remove(i);
                        }
                        for (int i = list.size() - 1; i > currentOver; i--) {
                            list.remove(i);
                        }
                        innings2Summary = new JSONArray(list.toString());
                    }
                }

                // Same persistence as innings1, written to matchData2's "innings2" object, which
                // must already exist.
                overIndex = currentOver;
                matchData2.getJSONObject("innings2").put("striker_index", strikerIndex);
                matchData2.getJSONObject("innings2").put("runner_index", runnerIndex);
                matchData2.getJSONObject("innings2").put("balls", innings2Balls);
                matchData2.getJSONObject("innings2").put("strikepos", strikePosition);
                matchData2.getJSONObject("innings2").put("bowler_index", bowlerIndex2);
                matchData2.getJSONObject("innings2").put("over_index", overIndex);
                matchData2.getJSONObject("innings2").put("summary", innings2Summary);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


        // This runs after the catch, so ballNumber is set to the restored ball count even when a
        // JSONException stopped the restore partway.
        if (currentInnings.equals("innings2")) {
            ballNumber = innings2Balls;
        } else if (currentInnings.equals("innings1")) {
            ballNumber = innings1Balls;
        }

        // resetInnings and saveInningsState run on every call, including after a failed restore,
        // and in this order.
        resetInnings();
        saveInningsState();

        // The returned object is always empty; this method is only run for its side effects on the
        // fields.
        return new JSONObject();
    }

    /**
     * Replaces both rosters with fresh records whose batting and bowling stats are all zero and
     * whose innings flags are "no". Each player gets both a p_batting and a p_bowling block, the
     * shape populateStats reads. The two fields are assigned only after both loops finish. A
     * missing key makes getString throw and leaves the previous rosters in place.
     */
    public void buildInitialPlayers() {
        JSONArray battingTeam = battingPlayers;
        JSONArray bowlingTeam = team2Players;   // other team players

        JSONArray battingPlayersR = new JSONArray();
        JSONArray bowlingPlayersR = new JSONArray();
        JSONObject battingPlayersData = new JSONObject();
        JSONObject bowlingPlayersData = new JSONObject();
        JSONObject batting = new JSONObject();
        JSONObject bowling = new JSONObject();
        int battingTeamSize = battingTeam.length();
        int bowlingTeamSize = bowlingTeam.length();
        try {
            for (int i = 0; i < battingTeamSize; i++) {
                battingPlayersData = new JSONObject();
                battingPlayersData.put("profile_pic", battingTeam.getJSONObject(i).getString("profile_pic"));
                battingPlayersData.put("check_in_status", battingTeam.getJSONObject(i).getString("check_in_status"));
                battingPlayersData.put("team_role", battingTeam.getJSONObject(i).getString("team_role"));
                battingPlayersData.put("player_role", battingTeam.getJSONObject(i).getString("player_role"));
                // Counters are stored as ints. populateStats reads them through toString and
                // parseInt, so they must stay numeric.
                battingPlayersData.put("catches", 0);
                battingPlayersData.put("runouts", 0);
                battingPlayersData.put("stumps", 0);
                battingPlayersData.put("_id", battingTeam.getJSONObject(i).getString("_id"));
                battingPlayersData.put("name", battingTeam.getJSONObject(i).getString("name"));
                batting = new JSONObject();
                batting.put("out", "no");
                batting.put("no_of_balls", 0);
                batting.put("innings", "no");
                batting.put("no_of_runs", 0);
                batting.put("no_of_4s", 0);
                batting.put("scoreboard", "");
                batting.put("no_of_6s", 0);
                battingPlayersData.put("p_batting", batting);
                bowling = new JSONObject();
                bowling.put("legbyes", 0);
                bowling.put("wides", 0);
                bowling.put("maiden", 0);
                bowling.put("no_of_overs", 0);
                bowling.put("no_of_balls", 0);
                bowling.put("innings", "no");
                bowling.put("byes", 0);
                bowling.put("no_of_runs", 0);
                bowling.put("no_of_wickets", 0);
                bowling.put("scoreboard", "");
                bowling.put("noballs", 0);
                battingPlayersData.put("p_bowling", bowling);
                battingPlayersR.put(battingPlayersData);
            }

            for (int i = 0; i < bowlingTeamSize; i++) {
                bowlingPlayersData = new JSONObject();
                bowlingPlayersData.put("catches", 0);
                bowlingPlayersData.put("stumps", 0);
                bowlingPlayersData.put("profile_pic", bowlingTeam.getJSONObject(i).getString("profile_pic"));
                bowlingPlayersData.put("check_in_status", bowlingTeam.getJSONObject(i).getString("check_in_status"));
                bowlingPlayersData.put("team_role", bowlingTeam.getJSONObject(i).getString("team_role"));
                bowlingPlayersData.put("player_role", bowlingTeam.getJSONObject(i).getString("player_role"));
                bowlingPlayersData.put("_id", bowlingTeam.getJSONObject(i).getString("_id"));
                bowlingPlayersData.put("name", bowlingTeam.getJSONObject(i).getString("name"));
                bowlingPlayersData.put("runouts", 0);
                bowling = new JSONObject();
                bowling.put("legbyes", 0);
                bowling.put("wides", 0);
                bowling.put("no_of_balls", 0);
                bowling.put("innings", "no");
                bowling.put("byes", 0);
                bowling.put("no_of_runs", 0);
                bowling.put("no_of_wickets", 0);
                bowling.put("no_of_overs", 0);
                bowling.put("scoreboard", "");
                bowling.put("noballs", 0);
                bowling.put("maiden", 0);
                bowlingPlayersData.put("p_bowling", bowling);
                batting = new JSONObject();
                batting.put("out", "no");
                batting.put("no_of_balls", 0);
                batting.put("innings", "no");
                batting.put("no_of_runs", 0);
                batting.put("no_of_4s", 0);
                batting.put("scoreboard", "");
                batting.put("no_of_6s", 0);
                bowlingPlayersData.put("p_batting", batting);
                bowlingPlayersR.put(bowlingPlayersData);
            }
            battingPlayers = battingPlayersR;
            team2Players = bowlingPlayersR;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    int inningsRuns;
    int wickets;
    boolean inningscompleted = false;
    int bowlingRow =-1;
    int bowlingOver =-1;
    int lastOver =-1;

    /**
     * Clears the free-hit flag and the current side's runs and wickets, rebuilds the player list,
     * then replays every stored ball. Any value of currentInnings other than "innings1" or
     * "innings2" skips the rebuild but still runs the replay.
     */
    private void resetInnings() {
        freeHit = false;
        if(currentInnings.equals("innings1")){
            innings1Runs =0;
            innings1Wickets =0;
            buildInitialPlayers();
        }else if(currentInnings.equals("innings2")){
            innings2Runs =0;
            innings2Wickets =0;
            buildInitialPlayers();
        }
        recalculateBowlingStats();
    }

    /**
     * Rebuilds totals by replaying the stored balls of the current innings, one over at a time.
     * Each entry in innings1Summary or innings2Summary is one over, held as an array of ball objects. When
     * the loop ends, currentBowlerIndex holds the bowler of the last stored over. A JSONException stops
     * the replay where it happens, so totals already added stay partly rebuilt.
     */
    private void recalculateBowlingStats() {
        try {
            ballCount2 = 0;
            if(currentInnings.equals("innings1")){
                innings1Runs =0;
                innings1Wickets =0;
                for(int i =0;i<innings1Summary.length();i++){
                    JSONArray jsonArray = innings1Summary.getJSONArray(i);
                    // Counts balls in this over whose runs go against the bowler: runs other than
                    // zero, and not a bye or leg bye.
                    ballCount2 = 0;
                    for(int k = 0;k<jsonArray.length();k++){
                        if(k ==0){
                            currentBowlerIndex = Integer.parseInt(jsonArray.getJSONObject(k).get("b_index").toString());
                        }
                        if(jsonArray.getJSONObject(k).getInt("b_runs")!=0) {
                            if(!jsonArray.getJSONObject(k).getString("extra_type").equals("legbye") && !jsonArray.getJSONObject(k).getString("extra_type").equals("bye")){
                                ballCount2++;
                            }
                        }
                        // The flag is set from each stored ball before processBall runs, so every
                        // replayed ball sees its own free-hit state.
                        freeHit = jsonArray.getJSONObject(k).getBoolean("freehit");
                        processBall(jsonArray.getJSONObject(k));
                        addBallToTotals(jsonArray.getJSONObject(k));
                    }
                    // A maiden needs exactly six entries and no runs against the bowler. An over
                    // with a wide or no-ball has more entries, so it never counts. The bowler is
                    // taken from the over's first ball.
                    if (ballCount2 == 0 && jsonArray.length() == 6) {
                        int maidenCount = team2Players.getJSONObject(Integer.parseInt(jsonArray.getJSONObject(0).get("b_index").toString())).getJSONObject("p_bowling").getInt("maiden");
                        maidenCount = maidenCount + 1;
                        team2Players.getJSONObject(Integer.parseInt(jsonArray.getJSONObject(0).get("b_index").toString())).getJSONObject("p_bowling").put("maiden", maidenCount);
                    }
                    ballCount2 = 0;
                }
            }else if(currentInnings.equals("innings2")){
                innings2Runs =0;
                innings2Wickets =0;
                for(int i =0;i<innings2Summary.length();i++){
                    JSONArray jsonArray = innings2Summary.getJSONArray(i);
                    ballCount2 = 0;
                    for(int k = 0;k<jsonArray.length();k++){
                        if(k ==0){
                            currentBowlerIndex = Integer.parseInt(jsonArray.getJSONObject(k).get("b_index").toString());
                        }
                        if(jsonArray.getJSONObject(k).getInt("b_runs")!=0) {
                            if(!jsonArray.getJSONObject(k).getString("extra_type").equals("legbye") && !jsonArray.getJSONObject(k).getString("extra_type").equals("bye")){
                                ballCount2++;
                            }
                        }
                        // The flag is set from each stored ball before processBall runs, so every
                        // replayed ball sees its own free-hit state.
                        freeHit = jsonArray.getJSONObject(k).getBoolean("freehit");
                        processBall(jsonArray.getJSONObject(k));
                        addBallToTotals(jsonArray.getJSONObject(k));
                    }
                    // Same maiden rule as the first innings, also written to team2Players.
                    if (ballCount2 == 0 && jsonArray.length() == 6) {
                        int maidenCount = team2Players.getJSONObject(Integer.parseInt(jsonArray.getJSONObject(0).get("b_index").toString())).getJSONObject("p_bowling").getInt("maiden");
                        maidenCount = maidenCount + 1;
                        team2Players.getJSONObject(Integer.parseInt(jsonArray.getJSONObject(0).get("b_index").toString())).getJSONObject("p_bowling").put("maiden", maidenCount);
                    }
                    ballCount2 = 0;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the live array, so a caller's changes reach this fragment's state.
     */
    public JSONArray getBatsmen() {
        return battingPlayers;
    }
    public JSONArray getBowlers() {
        return team2Players;
    }
    public int getBallNumber() {
        return ballNumber;
    }
    public void setStatusText(String text) {
        inningsLabel.setText(text);
    }



    /**
     * Both branches step ballNumber back by one, so the retirement is recorded against the previous
     * ball number. For a batsman, the true or false argument tells a striker from a non-striker. A
     * retiredIndex that matches neither batsman records nothing, but the wicket screen still
     * toggles.
     */
    public void applyRetirement(String role,int newPlayerIndex,int retiredIndex,int newBatsmanSlot,String endInnings) {
        int saveStriker = strikerIndex;
        int saveNonStriker = runnerIndex;
        int saveBowler = bowlerIndex2;
        int saveStrikePos = strikePosition;
        if (role.equals("batsmen")) {
            ballNumber--;
        }else{
            ballNumber--;
        }
        int saveBallNo = ballNumber;
        if(role.equals("batsmen")){
            if (retiredIndex == strikerIndex) {
                recordBall(saveBallNo,0, saveStrikePos, saveStriker, saveNonStriker,
                        saveBowler, 0, "","", false, "retired",true,-1,role,newPlayerIndex,retiredIndex,newBatsmanSlot,endInnings);
            }else if (retiredIndex == runnerIndex) {
                recordBall(saveBallNo,0, saveStrikePos, saveStriker, saveNonStriker,
                        saveBowler, 0, "","", false, "retired",false,-1,role,newPlayerIndex,retiredIndex,newBatsmanSlot,endInnings);
            }
        }else{
            recordBall(saveBallNo,0, saveStrikePos, saveStriker, saveNonStriker,
                        saveBowler, 0, "", "retired", false, "",true,-1,role,newPlayerIndex,retiredIndex,newBatsmanSlot,endInnings);
        }
        toggleWicketScreen();
    }

    public void applyCaught(String fielderName,int fielderIndex,String newBatsmanOnStrike,int newBatsmanIndex) {
        int saveStriker = strikerIndex;
        int saveNonStriker = runnerIndex;
        int saveBowler = bowlerIndex2;
        TextView ball_ = (TextView)scoreContainer.getChildAt(ballIndex2).findViewById(R.id.ballname);
        // The ball number is captured before the wicket screen and recordCatchOut run. The ball label
        // is read only after recordCatchOut.
        int saveBallNo = this.ballNumber;
        toggleWicketScreen();
        recordCatchOut(0,0,fielderName);
        // This local String shadows the int field ballNumber for the rest of the method.
        String ballNumber = ball_.getText().toString();
        String no_ext = "";
        recordBall(saveBallNo, 0, strikePosition, saveStriker, saveNonStriker,
                        saveBowler, 0, no_ext, ballNumber, true, "caught",true,fielderIndex,newBatsmanOnStrike,newBatsmanIndex);

    }

    public void applyRunOut(int outBatsmanIndex,String whichBatsman,String batsmanName,String fielderName,int fielderIndex,
                             String extraType,int totalRuns,int batsmanRuns, String newBatsmanOnStrike, int newBatsmanIndex, String freeHit, String runStatus) {
        int saveStriker = strikerIndex;
        int saveNonStriker = runnerIndex;
        int saveBowler = bowlerIndex2;
        TextView ball_ = (TextView)scoreContainer.getChildAt(ballIndex2).findViewById(R.id.ballname);
        // The ball number steps back only for a run out on a non-empty extra other than bye or leg
        // bye, such as a wide or no-ball.
        if(!extraType.equals("bye") && !extraType.equals("legbye") && !extraType.equals("")){ballNumber--;}
        int saveBallNo = ballNumber;
        int saveStrikePos = strikePosition;
        toggleWicketScreen();
        // Free-hit handling is marked only when the striker is the one run out.
        boolean freeHitCheck = whichBatsman.equals("striker");
        this.freeHit = freeHit.equals("yes");
        recordBall(saveBallNo,batsmanRuns,saveStrikePos, saveStriker, saveNonStriker,
                saveBowler, totalRuns, extraType, ball_.getText().toString(), true, "runout",freeHitCheck,fielderIndex,freeHit,newBatsmanOnStrike,newBatsmanIndex,
                whichBatsman,fielderName,runStatus);


    }

    public void applyDismissal(int outBatsmanIndex,String whichBatsman,String batsmanName,String extraType,int totalRuns,
                                int batsmanRuns,String newBatsmanOnStrike, int newBatsmanIndex,String freeHit,String wicketType,String runStatus) {
        int saveStriker = strikerIndex;
        int saveNonStriker = runnerIndex;
        int saveBowler = bowlerIndex2;
        TextView ball_ = (TextView)scoreContainer.getChildAt(ballIndex2).findViewById(R.id.ballname);
        // A bye, leg bye or no extra keeps the ball number unless the mode is Timedout. Any other
        // extra steps it back once, and Timedout steps it back again. Example: ballNumber 4, extraType
        // "wide", Timedout gives 2.
        if(extraType.equals("bye") || extraType.equals("legbye") || extraType.equals("")){
            if(wicketType.equals("Timedout")){ballNumber--;}
        }else{ballNumber--;
            if(wicketType.equals("Timedout")){ballNumber--;}
        }
        int saveBallNo = ballNumber;
        int saveStrikePos = strikePosition;
        toggleWicketScreen();
        boolean freeHitCheck = whichBatsman.equals("striker");
        this.freeHit = freeHit.equals("yes");
        recordBallNoUpdate(saveBallNo,batsmanRuns,saveStrikePos,saveStriker, saveNonStriker,
                saveBowler, totalRuns,extraType,ball_.getText().toString(),true, wicketType,freeHitCheck,freeHit,newBatsmanOnStrike,newBatsmanIndex,
                whichBatsman,runStatus);
    }

    public void applyExtra(String extraType,int totalRuns,int batsmanRuns,String freeHit,String runsToBatsman) {
        int saveStriker = strikerIndex;
        int saveNonStriker = runnerIndex;
        int saveBowler = bowlerIndex2;
        int saveStrikePos = strikePosition;
        TextView ball_ = (TextView)scoreContainer.getChildAt(ballIndex2).findViewById(R.id.ballname);
        // A no-ball or wide is not a legal delivery, so it reuses the previous ball number.
        if(extraType.equals("noball") || extraType.equals("wide")){ballNumber--;}
        int saveBallNo = ballNumber;
        this.freeHit = freeHit.equals("yes");
        // When the runs off a no-ball go to the batsman, a fixed 1 is passed in place of totalRuns.
        if(runsToBatsman.equals("yes") && extraType.equals("noball")) {
            updateExtraDelivery(batsmanRuns,extraType,1);
        }else{
            updateExtraDelivery(batsmanRuns,extraType,totalRuns);
        }
        String ballNumber  = ball_.getText().toString();
        toggleOutScreen();
        recordBall(saveBallNo,batsmanRuns,saveStrikePos, saveStriker, saveNonStriker,
                saveBowler,totalRuns, extraType, ballNumber, false, "",true,-1,runsToBatsman);
        }

    public void applyStumped(String keeperName,int keeperIndex,int wideRuns,String newBatsmanOnStrike,int newBatsmanIndex) {
        int saveStriker = strikerIndex;
        int saveNonStriker = runnerIndex;
        int saveBowler = bowlerIndex2;
        int saveStrikePos = strikePosition;
        TextView ball_ = (TextView)scoreContainer.getChildAt(ballIndex2).findViewById(R.id.ballname);
        // wideRuns 1 marks a stumping off a wide. It steps the ball number back and records
        // the extra as "wide".
        if(wideRuns ==1){ballNumber--;}
        int saveBallNo = ballNumber;
        recordStumpOut(0,wideRuns,keeperName);
        String no_ext = "";
        String ballNumber  = ball_.getText().toString();
        if(wideRuns ==0){
            recordBall(saveBallNo, 0, saveStrikePos, saveStriker, saveNonStriker,
                    saveBowler, wideRuns, no_ext, ballNumber, true, "stumped",true,keeperIndex,newBatsmanIndex,newBatsmanOnStrike);
        }else{
            recordBall(saveBallNo, 0, saveStrikePos, saveStriker, saveNonStriker,
                    saveBowler, wideRuns, "wide", ballNumber, true, "stumped",true,keeperIndex,newBatsmanIndex,newBatsmanOnStrike);
        }
        toggleWicketScreen();
    }

    public void applyBowledOut(String wicketType,String newBatsmanOnStrike,int newBatsmanIndex,int extraRuns,String extraType,String legalBall,String freeHit) {
        int saveStriker = strikerIndex;
        int saveNonStriker = runnerIndex;
        int saveBowler = bowlerIndex2;
        int saveStrikePos = strikePosition;
        TextView ball_ = (TextView)scoreContainer.getChildAt(ballIndex2).findViewById(R.id.ballname);
        // The ball number steps back only when legalBall is "no".
        if (legalBall.equals("no")) {
            ballNumber--;
        }
        int saveBallNo = ballNumber;
        this.freeHit = freeHit.equals("yes");
        recordWicket(extraRuns,0,wicketType,extraType);
        String ballNumber  = ball_.getText().toString();
        toggleWicketScreen();
        recordBall(saveBallNo, 0, saveStrikePos, saveStriker, saveNonStriker,
                saveBowler, extraRuns, extraType, ballNumber, true, wicketType,true,-1,newBatsmanIndex,newBatsmanOnStrike,legalBall);
    }

    /**
     * Ends the over: swaps strike, moves to the new bowler, and starts a fresh over row. When
     * loading is set, strike is left as it is and the flag is used up, so it lasts for one over
     * change only.
     */
    public void advanceOver(int nextBowlerIndex) {
        if(!isLoading) {
            int tmp = strikerIndex;
            strikerIndex = runnerIndex;
            runnerIndex = tmp;
            strikePosition = 0;
        }else {
            isLoading = false;
        }
        // Switch bowlers
        currentBowlerIndex = bowlerIndex2;
        bowlerIndex2 = nextBowlerIndex;
        autoScroll = true;
        // All rows are removed before addScoreRow, so the new over's row is built in an empty
        // container.
        clearBallViews();
        // Ball numbers within an over start at 1.
        ballNumber = 1;
        overIndex++;
        currentOver = overIndex;
        bowlingOver = overIndex; // New over start karte waqt update karo
        // overIndex counts from zero, so the label shows the next whole number. Example:
        // overIndex 2 shows over 3.
        setOverText(String.valueOf(overIndex+1));
        // Prepare new over row
        addScoreRow();
        markBowlerActive();
        toggleBowlerScreen();
        if(currentInnings.equals("innings1")) {
                // The current side's ball count is reset before the labels are drawn, so only the
                // other side can still show 6 balls.
                innings1Balls = 0;
            }else{
            innings2Balls = 0;
        }
        if(currentInnings.equals("innings1")){
            innings1Overs = String.valueOf(overIndex);
        }else if(currentInnings.equals("innings2")){
            innings2Overs = String.valueOf(overIndex);
        }
        team1Score.setText(String.valueOf(innings1Runs)+"/"+String.valueOf(innings1Wickets));
        // Six balls show as the next whole over. Example: over count "2" with 6 balls shows
        // "(3.0)", not "(2.6)".
        if(innings1Balls ==6) {
            int currentOvers = Integer.parseInt(innings1Overs);
            team1Overs.setText("(" + String.valueOf(currentOvers+1)+ "." + String.valueOf(0) + ")");
        }else{
            team1Overs.setText("(" + innings1Overs + "." + String.valueOf(innings1Balls) + ")");
        }
        if(innings2Balls ==6) {
            int currentOvers = Integer.parseInt(innings2Overs);
            team2Overs.setText("(" + String.valueOf(currentOvers+1) + "." + String.valueOf(0) + ")");
        }else{
            team2Overs.setText("(" + innings2Overs + "." + String.valueOf(innings2Balls) + ")");
        }
        team2Score.setText(String.valueOf(innings2Runs)+"/"+String.valueOf(innings2Wickets));
    }

    /**
     * Same as advanceOver, except the retired screen is not toggled.
     */
    public void advanceOverWithoutReset(int nextBowlerIndex) {
        if(!isLoading) {
            int tmp = strikerIndex;
            strikerIndex = runnerIndex;
            runnerIndex = tmp;
            strikePosition = 0;
        }else {
            isLoading = false;
        }
        // Switch bowlers
        currentBowlerIndex = bowlerIndex2;
        bowlerIndex2 = nextBowlerIndex;
        autoScroll = true;
        clearBallViews();
        ballNumber = 1;
        overIndex++;
        currentOver = overIndex;
        bowlingOver = overIndex; // New over start karte waqt update karo
        setOverText(String.valueOf(overIndex+1));
        // Prepare new over row
        addScoreRow();
        markBowlerActive();
        if(currentInnings.equals("innings1")) {
                innings1Balls = 0;
            }else{
            innings2Balls = 0;
        }
        if(currentInnings.equals("innings1")){
            innings1Overs = String.valueOf(overIndex);
        }else if(currentInnings.equals("innings2")){
            innings2Overs = String.valueOf(overIndex);
        }
        team1Score.setText(String.valueOf(innings1Runs)+"/"+String.valueOf(innings1Wickets));
        if(innings1Balls ==6) {
            int currentOvers = Integer.parseInt(innings1Overs);
            team1Overs.setText("(" + String.valueOf(currentOvers+1)+ "." + String.valueOf(0) + ")");
        }else{
            team1Overs.setText("(" + innings1Overs + "." + String.valueOf(innings1Balls) + ")");
        }
        if(innings2Balls ==6) {
            int currentOvers = Integer.parseInt(innings2Overs);
            team2Overs.setText("(" + String.valueOf(currentOvers+1) + "." + String.valueOf(0) + ")");
        }else{
            team2Overs.setText("(" + innings2Overs + "." + String.valueOf(innings2Balls) + ")");
        }
        team2Score.setText(String.valueOf(innings2Runs)+"/"+String.valueOf(innings2Wickets));
    }

    /**
     * Moves to a new over after a wicket. Strike is never swapped here. loading is cleared only
     * when the entry at index ballNumber of the current over is a wicket of one of the listed
     * types. Other types, or a JSONException, leave it as it is. The over still advances in every
     * case.
     */
    public void advanceOverOnWicket(int nextBowlerIndex) {
        autoScroll = true;
        // Switch bowlers
        currentBowlerIndex = bowlerIndex2;
        bowlerIndex2 = nextBowlerIndex;
       if(currentInnings.equals("innings1")) {try {if(innings1Summary.getJSONArray(overIndex).getJSONObject(ballNumber).getString("wicket").equals("yes")) {
               int wicket_type =-1;
               String wicketType= innings1Summary.getJSONArray(overIndex).getJSONObject(ballNumber).getString("wicket_type");
                       switch(wicketType) {
                           case "timedout" : wicket_type = 2;
                               break;
                           case "lbw" : wicket_type = 0;
                               break;
                           case "bowled" : wicket_type = 1;
                               break;
                           case "hitwicket" : wicket_type =3;
                               break;
                           case "hitball" : wicket_type =4;
                               break;
                           case "hitballdead" : wicket_type = 5;
                               break;
                       }
                       // Every listed type has the same effect, clearing loading. Unlisted types
                       // stay at -1 and match no case.
                       switch(wicket_type) {
                           case 0 : isLoading = false;
                               break;
                           case 1 : isLoading = false;
                               break;
                           case 2 : isLoading = false;
                               break;
                           case 3 : isLoading = false;
                               break;
                           case 4 : isLoading = false;
                               break;
                           case 5 : isLoading = false;
                               break;
                       }
               }}catch (JSONException e){
               e.printStackTrace();
           }} else if(currentInnings.equals("innings2")) {try {if(innings2Summary.getJSONArray(overIndex).getJSONObject(ballNumber).getString("wicket").equals("yes")) {
               int wicket_type =-1;
               String wicketType= innings2Summary.getJSONArray(overIndex).getJSONObject(ballNumber).getString("wicket_type");
               switch(wicketType) {
                   case "timedout" : wicket_type = 2;
                       break;
                   case "lbw" : wicket_type = 0;
                       break;
                   case "bowled" : wicket_type = 1;
                       break;
                   case "hitwicket" : wicket_type =3;
                       break;
                   case "hitball" : wicket_type =4;
                       break;
                   case "hitballdead" : wicket_type = 5;
                       break;
               }
               switch(wicket_type) {
                   case 0 : isLoading = false;
                       break;
                   case 1 : isLoading = false;
                       break;
                   case 2 : isLoading = false;
                       break;
                   case 3 : isLoading = false;
                       break;
                   case 4 : isLoading = false;
                       break;
                   case 5 : isLoading = false;
                       break;
               }
           }}catch (JSONException e){
               e.printStackTrace();
           }}
        // Prepare new over row
        clearBallViews();
        ballNumber = 1;
        overIndex++;
        currentOver = overIndex;
        bowlingOver = overIndex; // New over start karte waqt update karo
        setOverText(String.valueOf(overIndex+1));
        addScoreRow();
        markBowlerActive();
        toggleBowlerScreen();
        if(currentInnings.equals("innings1")) {
            innings1Balls = 0;
        }else{
            innings2Balls = 0;
        }
        if(currentInnings.equals("innings1")){
            innings1Overs = String.valueOf(overIndex);
        }else if(currentInnings.equals("innings2")){
            innings2Overs = String.valueOf(overIndex);
        }
        team1Score.setText(String.valueOf(innings1Runs)+"/"+String.valueOf(innings1Wickets));
        if(innings1Balls ==6) {
            int currentOvers = Integer.parseInt(innings1Overs);
            team1Overs.setText("(" + String.valueOf(currentOvers+1)+ "." + String.valueOf(0) + ")");
        }else{
            team1Overs.setText("(" + innings1Overs + "." + String.valueOf(innings1Balls) + ")");
        }
        if(innings2Balls ==6) {
            int currentOvers = Integer.parseInt(innings2Overs);
            team2Overs.setText("(" + String.valueOf(currentOvers+1) + "." + String.valueOf(0) + ")");
        }else{
            team2Overs.setText("(" + innings2Overs + "." + String.valueOf(innings2Balls) + ")");
        }
        team2Score.setText(String.valueOf(innings2Runs)+"/"+String.valueOf(innings2Wickets));
    }


    /**
     * For a batsman, replaces whichever current batsman matches selectedIndex. If neither matches,
     * both stay and only strikePosition resets. For a bowler, only bowlerIndex2 changes.
     */
    public void setCurrentPlayer(int selectedIndex,int nextNumber, String role) {
        if(role.equals("batsman")) {
            if(selectedIndex == runnerIndex){
                runnerIndex = nextNumber;
            }else if(selectedIndex == strikerIndex){
                strikerIndex = nextNumber;
            }
            strikePosition = 0;
        } else if (role.equals("bowler")) {
            bowlerIndex2 = nextNumber;
        }
        try {
            // Find active row & views
            int childCount = scoreContainer.getChildCount();
            // The active over row is taken as the second-last child, so at least two children must
            // exist. With fewer, getChildAt returns null. The NullPointerException that follows is
            // not caught by the JSONException handler.
            View row = scoreContainer.getChildAt(childCount - 2);
            CircleImageView bowlerImage = row.findViewById(R.id.pm_bowler);
            CircleImageView batsmanImage = row.findViewById(R.id.pm_striker);
            CircleImageView nonstrikerImage = row.findViewById(R.id.pm_runner);

            TextView bowlerName = row.findViewById(R.id.bowler_name);
            TextView batsmanName = row.findViewById(R.id.striker_name);
            TextView nonstrikerName = row.findViewById(R.id.runner_name);
            String bowlerOldImage = team2Players.getJSONObject(bowlerIndex2).get("profile_pic").toString();
            bowlerName.setText(team2Players.getJSONObject(bowlerIndex2).get("name").toString());
            String strikerImage = battingPlayers.getJSONObject(strikerIndex).get("profile_pic").toString();
            batsmanName.setText(battingPlayers.getJSONObject(strikerIndex).get("name").toString());
            String nonstrikerOldImage = battingPlayers.getJSONObject(runnerIndex).get("profile_pic").toString();
            nonstrikerName.setText(battingPlayers.getJSONObject(runnerIndex).get("name").toString());
            // A missing or failed picture falls back to the male placeholder drawable.
            ProfileImageLoader.loadImageWithFallback(requireActivity(), bowlerImage, bowlerOldImage, R.drawable.male);
            ProfileImageLoader.loadImageWithFallback(requireActivity(), batsmanImage, strikerImage, R.drawable.male);
            ProfileImageLoader.loadImageWithFallback(requireActivity(), nonstrikerImage, nonstrikerOldImage, R.drawable.male);
            toggleWicketScreen();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    private void clearBallViews() {
        scoreContainer.removeAllViews();
    }

    int selectedBallIndex = -1;
    int selectedRowIndex = -1;
    boolean firstBall = true;



    private void addScoreRow() {
        // The first call adds the header with the current players, then adds the first ball row
        if (autoScroll) {
            LayoutInflater headerInflater = (LayoutInflater) getActivity().getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View headerView = headerInflater.inflate(R.layout.header_scoring, null);

            CircleImageView bowlerImg = (CircleImageView) headerView.findViewById(R.id.pm_bowler);
            CircleImageView strikerImg = (CircleImageView) headerView.findViewById(R.id.pm_striker);
            CircleImageView runnerImg = (CircleImageView) headerView.findViewById(R.id.pm_runner);
            TextView bowlerText = (TextView) headerView.findViewById(R.id.bowler_name);
            TextView strikerText = (TextView) headerView.findViewById(R.id.striker_name);
            TextView runnerText = (TextView) headerView.findViewById(R.id.runner_name);
            TextView strikeIndicator1 = (TextView) headerView.findViewById(R.id.p1_strike);
            TextView strikeIndicator2 = (TextView) headerView.findViewById(R.id.p2_strike);

            try {
                if (strikePosition == 0) {
                    strikeIndicator1.setVisibility(View.VISIBLE);
                    strikeIndicator2.setVisibility(View.GONE);
                } else {
                    strikeIndicator2.setVisibility(View.VISIBLE);
                    strikeIndicator1.setVisibility(View.GONE);
                }

                String playerImage = team2Players.getJSONObject(bowlerIndex2).get("profile_pic").toString();
                bowlerText.setText(team2Players.getJSONObject(bowlerIndex2).get("name").toString());

                String player2Image = battingPlayers.getJSONObject(strikerIndex).get("profile_pic").toString();
                strikerText.setText(battingPlayers.getJSONObject(strikerIndex).get("name").toString());

                String player3Image = battingPlayers.getJSONObject(runnerIndex).get("profile_pic").toString();
                runnerText.setText(battingPlayers.getJSONObject(runnerIndex).get("name").toString());

                ProfileImageLoader.loadImageWithFallback(getActivity(), bowlerImg, playerImage, R.drawable.male);
                ProfileImageLoader.loadImageWithFallback(getActivity(), strikerImg, player2Image, R.drawable.male);
                ProfileImageLoader.loadImageWithFallback(getActivity(), runnerImg, player3Image, R.drawable.male);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            int headerHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70, getResources().getDisplayMetrics());
            ViewGroup.LayoutParams headerParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, headerHeight);
            headerView.setLayoutParams(headerParams);
            scoreContainer.addView(headerView);

            this.headerView = headerView;
            this.autoScroll = false;
            addScoreRow();

        } else {

            LayoutInflater ballInflater = (LayoutInflater) getActivity().getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View ballView = ballInflater.inflate(R.layout.score_balls, null);

            final RelativeLayout ballLayout = (RelativeLayout) ballView.findViewById(R.id.ball_layout);
            TextView ballNumberText = (TextView) ballView.findViewById(R.id.ballname);
            TextView bowlerText = (TextView) ballView.findViewById(R.id.bowler);
            TextView strikerText = (TextView) ballView.findViewById(R.id.striker);
            TextView runnerText = (TextView) ballView.findViewById(R.id.runner);

            final ImageView ballDot = (ImageView) ballView.findViewById(R.id.ball);
            ImageView wicketImg1 = (ImageView) ballView.findViewById(R.id.wicket_type_1);
            ImageView wicketImg2 = (ImageView) ballView.findViewById(R.id.wicket_type_2);
            Logger.logInfo("freehit2", String.valueOf(freeHit));
            if (!freeHit) {
                ballNumberText.setText(String.valueOf(ballNumber));
            } else {
                ballNumberText.setText("");
            }
            wicketImg1.setVisibility(View.GONE);
            wicketImg2.setVisibility(View.GONE);
            ballDot.setVisibility(View.VISIBLE);
            bowlerText.setText("-");
            bowlerText.setBackgroundResource(R.drawable.scoring_gray);
            strikerText.setText("-");
            strikerText.setBackgroundResource(R.drawable.scoring_gray);
            runnerText.setText("-");
            runnerText.setBackgroundResource(R.drawable.scoring_gray);

            int ballHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 65, getResources().getDisplayMetrics());
            ViewGroup.LayoutParams ballParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ballHeight);
            ballView.setLayoutParams(ballParams);

            int currentBallCount = 0;
            if (currentInnings.equals("innings1")) {
                if (innings1Summary.length() >= overIndex) {
                    try {
                        currentBallCount = innings1Summary.getJSONArray(overIndex).length();
                    } catch (JSONException e) {
                        // no summary for this over yet: the count stays zero
                    }
                }
            } else if (currentInnings.equals("innings2")) {
                if (innings2Summary.length() >= overIndex) {
                    try {
                        currentBallCount = innings2Summary.getJSONArray(overIndex).length();
                    } catch (JSONException e) {
                        // no summary for this over yet: the count stays zero
                    }
                }
            }

            ballIndex = currentBallCount;
            final int count = currentBallCount;

            ballLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View clickView) {
                    if (!matchStatus.equals("completed") && inningsStarted.equals("yes")) {
                        if (currentOver >= 0 && currentOver < overIndex) {

                            final Dialog confirmDialog = new Dialog(getActivity());
                            View confirmView = getActivity().getLayoutInflater().inflate(R.layout.cusom_dialog, null);

                            TextView titleView = (TextView) confirmView.findViewById(R.id.title);
                            TextView msgView = (TextView) confirmView.findViewById(R.id.dialog_msg);
                            TextView noButton = (TextView) confirmView.findViewById(R.id.cancel);
                            TextView yesButton = (TextView) confirmView.findViewById(R.id.yes);

                            titleView.setText("Alert");
                            msgView.setText("Are you sure All further score will be removed");
                            yesButton.setText("");
                            noButton.setText("cancel");

                            yesButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View yesView) {
                                    ballIndex2 = scoreContainer.indexOfChild(ballView);
                                    isMatchOver = true;
                                    ballIndex = count;
                                    if (currentOver < 0) {
                                        currentOver = overIndex;
                                    }
                                    inningsLayout.setVisibility(View.GONE);
                                    fetchOverSummary();
                                    confirmDialog.cancel();
                                }
                            });

                            noButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View noView) {
                                    confirmDialog.cancel();
                                }
                            });

                            confirmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            confirmDialog.setContentView(confirmView);
                            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                            lp.copyFrom(confirmDialog.getWindow().getAttributes());
                            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                            lp.gravity = Gravity.CENTER;
                            confirmDialog.getWindow().setAttributes(lp);
                            confirmDialog.setCancelable(false);
                            confirmDialog.show();
                        } else {
                            if (scoreContainer.indexOfChild(ballView) != scoreContainer.getChildCount() - 1) {

                                final Dialog confirmDialog = new Dialog(getActivity());
                                View confirmView = getActivity().getLayoutInflater().inflate(R.layout.cusom_dialog, null);

                                TextView titleView = (TextView) confirmView.findViewById(R.id.title);
                                TextView msgView = (TextView) confirmView.findViewById(R.id.dialog_msg);
                                TextView noButton = (TextView) confirmView.findViewById(R.id.cancel);
                                TextView yesButton = (TextView) confirmView.findViewById(R.id.yes);

                                titleView.setText("Alert");
                                msgView.setText("Are you sure All further score will be removed");
                                yesButton.setText("");
                                noButton.setText("cancel");

                                yesButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View yesView) {
                                        ballIndex2 = scoreContainer.indexOfChild(ballView);
                                        isMatchOver = true;
                                        ballIndex = count;
                                        if (currentOver < 0) {
                                            currentOver = overIndex;
                                        }
                                        inningsLayout.setVisibility(View.GONE);
                                        fetchOverSummary();
                                        confirmDialog.cancel();
                                    }
                                });

                                noButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View noView) {
                                        confirmDialog.cancel();
                                    }
                                });

                                confirmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                confirmDialog.setContentView(confirmView);
                                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                                lp.copyFrom(confirmDialog.getWindow().getAttributes());
                                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                                lp.gravity = Gravity.CENTER;
                                confirmDialog.getWindow().setAttributes(lp);
                                confirmDialog.setCancelable(false);
                                confirmDialog.show();
                            }
                        }
                    }
                }
            });

            scoreContainer.addView(ballView);
            ballIndex2 = scoreContainer.getChildCount() - 1;
        }

        scrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(View.FOCUS_DOWN);
            }
        }, 100L);
    }

    // The recordBall overloads pack the ball details into a string array for the worker that stores them
    public void recordBall(int ballNo, int batsmanRuns, int strikePosition, int strikerIndex, int runnerIndex,
                           int bowlerIndex, int totalRuns, String extraType, String ballName,
                           boolean isWicket, String wicketType, boolean strikerOut, int fielderIndex,
                           int newBatsmanIndex, String newBatsmanOnStrike, String legalBall) {
        inningsLayout.setVisibility(View.GONE);
        String[] params = {
                String.valueOf(ballNo),
                String.valueOf(batsmanRuns),
                String.valueOf(strikePosition),
                String.valueOf(strikerIndex),
                String.valueOf(runnerIndex),
                String.valueOf(bowlerIndex),
                String.valueOf(totalRuns),
                extraType,
                ballName,
                String.valueOf(isWicket),
                wicketType,
                String.valueOf(strikerOut),
                String.valueOf(fielderIndex),
                String.valueOf(newBatsmanIndex),
                newBatsmanOnStrike,
                legalBall,
                "yes"
        };
        submitBowlerChange(params);
    }

    public void recordBall(int ballNo, int batsmanRuns, int strikePosition, int strikerIndex, int runnerIndex,
                           int bowlerIndex, int totalRuns, String extraType, String ballName,
                           boolean isWicket, String wicketType, boolean strikerOut, int fielderIndex,
                           String runsToBatsman) {
        inningsLayout.setVisibility(View.GONE);
        String[] params = {
                String.valueOf(ballNo),
                String.valueOf(batsmanRuns),
                String.valueOf(strikePosition),
                String.valueOf(strikerIndex),
                String.valueOf(runnerIndex),
                String.valueOf(bowlerIndex),
                String.valueOf(totalRuns),
                extraType,
                ballName,
                String.valueOf(isWicket),
                wicketType,
                String.valueOf(strikerOut),
                String.valueOf(fielderIndex),
                runsToBatsman
        };
        submitRunOrExtra(params);
    }

    public void recordBall(int ballNo, int batsmanRuns, int strikePosition, int strikerIndex, int runnerIndex,
                           int bowlerIndex, int totalRuns, String extraType, String ballName,
                           boolean isWicket, String wicketType, boolean strikerOut, int fielderIndex,
                           int newBatsmanIndex, String newBatsmanOnStrike) {
        inningsLayout.setVisibility(View.GONE);
        String[] params = {
                String.valueOf(ballNo),
                String.valueOf(batsmanRuns),
                String.valueOf(strikePosition),
                String.valueOf(strikerIndex),
                String.valueOf(runnerIndex),
                String.valueOf(bowlerIndex),
                String.valueOf(totalRuns),
                extraType,
                ballName,
                String.valueOf(isWicket),
                wicketType,
                String.valueOf(strikerOut),
                String.valueOf(fielderIndex),
                String.valueOf(newBatsmanIndex),
                newBatsmanOnStrike,
                "yes"
        };
        submitBowlerChoice(params);
    }

    public void recordBall(int ballNo, int batsmanRuns, int strikePosition, int strikerIndex, int runnerIndex,
                           int bowlerIndex, int totalRuns, String extraType, String ballName,
                           boolean isWicket, String wicketType, boolean strikerOut, int fielderIndex) {
        String[] params = {
                String.valueOf(ballNo),
                String.valueOf(batsmanRuns),
                String.valueOf(strikePosition),
                String.valueOf(strikerIndex),
                String.valueOf(runnerIndex),
                String.valueOf(bowlerIndex),
                String.valueOf(totalRuns),
                extraType,
                ballName,
                String.valueOf(isWicket),
                wicketType,
                String.valueOf(strikerOut),
                String.valueOf(fielderIndex),
                "yes"
        };
        submitBallCompleted(params);
    }

    public void recordBall(int ballNo, int batsmanRuns, int strikePosition, int strikerIndex, int runnerIndex,
                           int bowlerIndex, int totalRuns, String extraType, String ballName,
                           boolean isWicket, String wicketType, boolean strikerOut, int fielderIndex,
                           String newBatsmanOnStrike, int newBatsmanIndex) {
        inningsLayout.setVisibility(View.GONE);
        String[] params = {
                String.valueOf(ballNo),
                String.valueOf(batsmanRuns),
                String.valueOf(strikePosition),
                String.valueOf(strikerIndex),
                String.valueOf(runnerIndex),
                String.valueOf(bowlerIndex),
                String.valueOf(totalRuns),
                extraType,
                ballName,
                String.valueOf(isWicket),
                wicketType,
                String.valueOf(strikerOut),
                String.valueOf(fielderIndex),
                newBatsmanOnStrike,
                String.valueOf(newBatsmanIndex),
                "yes"
        };
        submitWicket(params);
    }

    public void recordBall(int ballNo, int batsmanRuns, int strikePosition, int strikerIndex, int runnerIndex,
                           int bowlerIndex, int totalRuns, String extraType, String ballName,
                           boolean isWicket, String wicketType, boolean strikerOut, int fielderIndex,
                           String role, int newPlayerIndex, int retiredIndex, int newBatsmanSlot, String endInnings) {
        inningsLayout.setVisibility(View.GONE);
        String[] params = {
                String.valueOf(ballNo),
                String.valueOf(batsmanRuns),
                String.valueOf(strikePosition),
                String.valueOf(strikerIndex),
                String.valueOf(runnerIndex),
                String.valueOf(bowlerIndex),
                String.valueOf(totalRuns),
                extraType,
                ballName,
                String.valueOf(isWicket),
                wicketType,
                String.valueOf(strikerOut),
                String.valueOf(fielderIndex),
                role,
                String.valueOf(newPlayerIndex),
                String.valueOf(retiredIndex),
                String.valueOf(newBatsmanSlot),
                endInnings,
                "yes"
        };
        submitBatsmanChange(params);
    }

    public void recordBall(int ballNo, int batsmanRuns, int strikePosition, int strikerIndex, int runnerIndex,
                           int bowlerIndex, int totalRuns, String extraType, String ballName,
                           boolean isWicket, String wicketType, boolean strikerOut, int fielderIndex,
                           String freeHit, String newBatsmanOnStrike, int newBatsmanIndex, String whichBatsman,
                           String fielderName, String runStatus) {
        inningsLayout.setVisibility(View.GONE);
        String[] params = {
                String.valueOf(ballNo),
                String.valueOf(batsmanRuns),
                String.valueOf(strikePosition),
                String.valueOf(strikerIndex),
                String.valueOf(runnerIndex),
                String.valueOf(bowlerIndex),
                String.valueOf(totalRuns),
                extraType,
                ballName,
                String.valueOf(isWicket),
                wicketType,
                String.valueOf(strikerOut),
                String.valueOf(fielderIndex),
                freeHit,
                newBatsmanOnStrike,
                String.valueOf(newBatsmanIndex),
                whichBatsman,
                fielderName,
                runStatus
        };
        submitBallAlt(params);
    }

    public void recordBallNoUpdate(int ballNo, int batsmanRuns, int strikePosition, int strikerIndex, int runnerIndex,
                                    int bowlerIndex, int totalRuns, String extraType, String ballName,
                                    boolean isWicket, String wicketType, boolean strikerOut, String freeHit,
                                    String newBatsmanOnStrike, int newBatsmanIndex, String whichBatsman, String runStatus) {
        inningsLayout.setVisibility(View.GONE);
        String[] params = {String.valueOf(ballNo), String.valueOf(batsmanRuns), String.valueOf(strikePosition),
                String.valueOf(strikerIndex), String.valueOf(runnerIndex), String.valueOf(bowlerIndex),
                String.valueOf(totalRuns), extraType, ballName, String.valueOf(isWicket), wicketType,
                String.valueOf(strikerOut), "-1", freeHit, newBatsmanOnStrike, String.valueOf(newBatsmanIndex), whichBatsman, runStatus};
        submitBall(params);
    }

    public void finishBallEntry() {
        showProgressDialog();
        JSONArray matchesArray = new JSONArray();
        matchStore = getDataManager().getInningsStore();
        try {
            matchesArray = new JSONArray(matchStore.getPendingUpdatesJson());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        int matchCount = matchesArray.length();
        for (int i = 0; i < matchCount; i++) {
            try {
                if (matchData2.getString("_id").equals(matchesArray.getJSONObject(i).getString("_id"))) {
                    matchesArray.put(i, matchData2);
                    getDataManager().savePendingUpdates(matchesArray.toString());
                    inningsLayout.setVisibility(View.VISIBLE);
                    scrollView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            scrollView.fullScroll(View.FOCUS_DOWN);
                        }
                    }, 100L);
                    hideProgressDialog();
                    break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (matchesArray.length() == 0) {
            matchesArray.put(matchData2);
            getDataManager().savePendingUpdates(matchesArray.toString());
            inningsLayout.setVisibility(View.VISIBLE);
            scrollView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scrollView.fullScroll(View.FOCUS_DOWN);
                }
            }, 100L);
            hideProgressDialog();
        }
        if (isInningsEnd) {
            showTieDialog();
        } else if (bowlerChanged) {
            showInningsBreak(currentInnings + " has completed!");
        }
        if (needsRefresh) {
            needsRefresh = false;
            Fragment scoringFragment = new SetupScoreFragment();
            Bundle bundle = new Bundle();
            bundle.putString("innings", currentInnings);
            scoringFragment.setArguments(bundle);
            getFragmentManager().beginTransaction().replace(R.id.match_container, scoringFragment).commit();
        }
    }

    private void resetInnings2() {
        try {
            team1Score.setText("0/0");
            team2Score.setText("0/0");
            team1Overs.setText("(0." + String.valueOf(0) + ")");
            team2Overs.setText("(0." + String.valueOf(0) + ")");

            if (currentInnings.equals("innings1")) {
                matchData2.getJSONObject("innings1").put("over_index", overIndex);
                matchData2.getJSONObject("innings1").put("striker_index", strikerIndex);
                matchData2.getJSONObject("innings1").put("strikepos", strikePosition);
                matchData2.getJSONObject("innings1").put("runner_index", runnerIndex);
                matchData2.getJSONObject("innings1").put("bowler_index", bowlerIndex2);
                matchData2.getJSONObject("innings1").put("overs", "0");
                matchData2.getJSONObject("innings1").put("balls", innings1Balls);
                matchData2.getJSONObject("innings1").put("wickets", 0);
                matchData2.getJSONObject("innings1").put("score", 0);
                matchData2.getJSONObject("innings1").put("started", "yes");
                inningsStarted = "yes";
                matchData2.getJSONObject("innings1").getJSONObject("team1").put("player_list", battingPlayers);
                matchData2.getJSONObject("innings1").getJSONObject("team2").put("player_list", team2Players);
            } else if (currentInnings.equals("innings2")) {
                matchData2.getJSONObject("innings2").put("over_index", overIndex);
                matchData2.getJSONObject("innings2").put("striker_index", strikerIndex);
                matchData2.getJSONObject("innings2").put("strikepos", strikePosition);
                matchData2.getJSONObject("innings2").put("runner_index", runnerIndex);
                matchData2.getJSONObject("innings2").put("bowler_index", bowlerIndex2);
                matchData2.getJSONObject("innings2").put("overs", "0");
                matchData2.getJSONObject("innings2").put("balls", 0);
                matchData2.getJSONObject("innings2").put("wickets", 0);
                matchData2.getJSONObject("innings2").put("score", 0);
                matchData2.getJSONObject("innings2").put("started", "yes");
                inningsStarted = "yes";
                matchData2.getJSONObject("innings2").getJSONObject("team1").put("player_list", battingPlayers);
                matchData2.getJSONObject("innings2").getJSONObject("team2").put("player_list", team2Players);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    public void addBallToTotals(JSONObject ballData) {
        try {
            if (currentInnings.equals("innings1")) {
                if (Integer.parseInt(ballData.get("p1_runs").toString()) > Integer.parseInt(ballData.get("b_runs").toString()) || Integer.parseInt(ballData.get("p2_runs").toString()) > Integer.parseInt(ballData.get("b_runs").toString())) {
                    innings1Runs = innings1Runs + Integer.parseInt(ballData.get("b_runs").toString()) + Integer.parseInt(ballData.get("p1_runs").toString()) + Integer.parseInt(ballData.get("p2_runs").toString());
                } else {
                    innings1Runs = innings1Runs + Integer.parseInt(ballData.get("b_runs").toString());
                }
                if (ballData.get("wicket").toString().equals("yes")) {
                    innings1Wickets++;
                }
                innings1Overs = String.valueOf(overIndex);
            } else if (currentInnings.equals("innings2")) {
                if (Integer.parseInt(ballData.get("p1_runs").toString()) > Integer.parseInt(ballData.get("b_runs").toString()) || Integer.parseInt(ballData.get("p2_runs").toString()) > Integer.parseInt(ballData.get("b_runs").toString())) {
                    innings2Runs = innings2Runs + Integer.parseInt(ballData.get("b_runs").toString()) + Integer.parseInt(ballData.get("p1_runs").toString()) + Integer.parseInt(ballData.get("p2_runs").toString());
                } else {
                    innings2Runs = innings2Runs + Integer.parseInt(ballData.get("b_runs").toString());
                }
                if (ballData.get("wicket").toString().equals("yes")) {
                    innings2Wickets++;
                }
                innings2Overs = String.valueOf(overIndex);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void saveInningsState() {
        try {
            if (currentInnings.equals("innings1")) {
                matchData2.getJSONObject("innings1").put("over_index", overIndex);
                matchData2.getJSONObject("innings1").put("striker_index", strikerIndex);
                matchData2.getJSONObject("innings1").put("strikepos", strikePosition);
                matchData2.getJSONObject("innings1").put("runner_index", runnerIndex);
                matchData2.getJSONObject("innings1").put("bowler_index", bowlerIndex2);
                matchData2.getJSONObject("innings1").put("overs", innings1Overs);
                matchData2.getJSONObject("innings1").put("balls", innings1Balls);
                matchData2.getJSONObject("innings1").put("wickets", innings1Wickets);
                matchData2.getJSONObject("innings1").put("score", innings1Runs);
                matchData2.getJSONObject("innings1").put("started", "yes");
                matchData2.getJSONObject("innings1").put("summary", innings1Summary);
                inningsStarted = "yes";
                matchData2.getJSONObject("innings1").getJSONObject("team1").put("player_list", battingPlayers);
                matchData2.getJSONObject("innings1").getJSONObject("team2").put("player_list", team2Players);
            } else if (currentInnings.equals("innings2")) {
                matchData2.getJSONObject("innings2").put("over_index", overIndex);
                matchData2.getJSONObject("innings2").put("striker_index", strikerIndex);
                matchData2.getJSONObject("innings2").put("strikepos", strikePosition);
                matchData2.getJSONObject("innings2").put("runner_index", runnerIndex);
                matchData2.getJSONObject("innings2").put("bowler_index", bowlerIndex2);
                matchData2.getJSONObject("innings2").put("overs", innings2Overs);
                matchData2.getJSONObject("innings2").put("balls", innings2Balls);
                matchData2.getJSONObject("innings2").put("wickets", innings2Wickets);
                matchData2.getJSONObject("innings2").put("score", innings2Runs);
                matchData2.getJSONObject("innings2").put("summary", innings2Summary);
                matchData2.getJSONObject("innings2").put("started", "yes");
                inningsStarted = "yes";
                matchData2.getJSONObject("innings2").getJSONObject("team1").put("player_list", battingPlayers);
                matchData2.getJSONObject("innings2").getJSONObject("team2").put("player_list", team2Players);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Applies one delivery to the player totals. It must run exactly once per ball, because every
     * counter is a plain increment. No-ball and other checks read wicket_type even when wicket is
     * not "yes", so the payload must always carry it or a JSONException is thrown. Numbers are
     * read through toString() and parsed, so they may be stored as JSON numbers or as strings. A
     * non-numeric value throws NumberFormatException, which the catch below does not handle.
     * Updates are not rolled back, so a failure partway leaves the earlier changes in place.
     */
    public void applyBall(JSONObject ballData) {

        try {
            if (ballData.getString("wicket").equals("yes"))
            {
                if(ballData.getString("wicket_type").equals("caught"))
                {
                    // The catching fielder's count is updated before the bowler's wicket. If this
                    // lookup throws, the bowler's wicket and the dismissal text are both skipped.
                    if(Integer.parseInt(ballData.get("t_index").toString())<=team2Players.length()) {
                        int currentWickets = 0;
                        currentWickets = Integer.parseInt(team2Players.getJSONObject(Integer.parseInt(ballData.get("t_index").toString())).get("catches").toString());
                        currentWickets = currentWickets + 1;
                        team2Players.getJSONObject(Integer.parseInt(ballData.get("t_index").toString())).put("catches", currentWickets);
                    }
                    // A catch also counts as a wicket for the bowler at b_index.
                    int currentWickets = 0;
                    currentWickets = Integer.parseInt(team2Players.getJSONObject(Integer.parseInt(ballData.get("b_index").toString())).getJSONObject("p_bowling").get("no_of_wickets").toString());
                    currentWickets = currentWickets + 1;
                    team2Players.getJSONObject(Integer.parseInt(ballData.get("b_index").toString())).getJSONObject("p_bowling").put("no_of_wickets", currentWickets);
                    // Throughout this method, s_pos "1" selects p2_index as the batter on strike,
                    // and any other value selects p1_index.
                    if (ballData.get("s_pos").toString().equals("1")) {
                        battingPlayers.getJSONObject(Integer.parseInt(ballData.get("p2_index").toString())).getJSONObject("p_batting").put("scoreboard", "(C)" + ballData.getString("t_name") + "" + "(B)" + team2Players.getJSONObject(Integer.parseInt(ballData.get("b_index").toString())).getString("name"));
                    } else {
                        battingPlayers.getJSONObject(Integer.parseInt(ballData.get("p1_index").toString())).getJSONObject("p_batting").put("scoreboard", "(C)" + ballData.getString("t_name") + "" + "(B)" + team2Players.getJSONObject(Integer.parseInt(ballData.get("b_index").toString())).getString("name"));
                    }
                }
                else if(ballData.getString("wicket_type").equals("runout"))
                {
                    if(Integer.parseInt(ballData.get("t_index").toString())<=team2Players.length()) {
                        int currentWickets = 0;
                        currentWickets = Integer.parseInt(team2Players.getJSONObject(Integer.parseInt(ballData.get("t_index").toString())).get("runouts").toString());
                        currentWickets = currentWickets + 1;
                        team2Players.getJSONObject(Integer.parseInt(ballData.get("t_index").toString())).put("runouts", currentWickets);
                    }
                    // For a run-out, p1_out decides which batter is out, because either end can be
                    // run out. The bowler gets no wicket, and the fielder named by t_index gets
                    // the credit.
                    if (ballData.get("p1_out").toString().equals("yes"))  {
                        battingPlayers.getJSONObject(Integer.parseInt(ballData.get("p1_index").toString())).getJSONObject("p_batting").put("scoreboard", "(R)" + ballData.getString("t_name"));
                    } else {
                        battingPlayers.getJSONObject(Integer.parseInt(ballData.get("p2_index").toString())).getJSONObject("p_batting").put("scoreboard", "(R)" + ballData.getString("t_name"));
                    }
                }
                else if(ballData.getString("wicket_type").equals("Handled Ball"))
                {
                    // This dismissal is not credited to the bowler. p1_out being "yes" picks p1,
                    // and anything else picks p2.
                    if (ballData.get("p1_out").toString().equals("yes"))  {
                        battingPlayers.getJSONObject(Integer.parseInt(ballData.get("p1_index").toString())).getJSONObject("p_batting").put("scoreboard", "(W)"+"Handled Ball");
                    } else {
                        battingPlayers.getJSONObject(Integer.parseInt(ballData.get("p2_index").toString())).getJSONObject("p_batting").put("scoreboard", "(W)"+"Handled Ball");
                    }
                }
                else if(ballData.getString("wicket_type").equals("Obstructing the Field"))
                {
                    if (ballData.get("p1_out").toString().equals("yes"))  {
                        battingPlayers.getJSONObject(Integer.parseInt(ballData.get("p1_index").toString())).getJSONObject("p_batting").put("scoreboard", "(W)"+"Obstructing the Field");
                    } else {
                        battingPlayers.getJSONObject(Integer.parseInt(ballData.get("p2_index").toString())).getJSONObject("p_batting").put("scoreboard", "(W)"+"Obstructing the Field");
                    }
                }
                else if(ballData.getString("wicket_type").equals("Timedout"))
                {
                    if (ballData.get("p1_out").toString().equals("yes"))  {
                        battingPlayers.getJSONObject(Integer.parseInt(ballData.get("p1_index").toString())).getJSONObject("p_batting").put("scoreboard", "(W)"+"Timed Out");
                    } else {
                        battingPlayers.getJSONObject(Integer.parseInt(ballData.get("p2_index").toString())).getJSONObject("p_batting").put("scoreboard", "(W)"+"Timed Out");
                    }
                }
                else if(ballData.getString("wicket_type").equals("Hit ball Twice"))
                {
                    if (ballData.get("p1_out").toString().equals("yes"))  {
                        battingPlayers.getJSONObject(Integer.parseInt(ballData.get("p1_index").toString())).getJSONObject("p_batting").put("scoreboard", "(W)"+"Hit Ball Twice");
                    } else {
                        battingPlayers.getJSONObject(Integer.parseInt(ballData.get("p2_index").toString())).getJSONObject("p_batting").put("scoreboard", "(W)"+"Hit Ball Twice");
                    }
                }
                else if(ballData.getString("wicket_type").equals("stumped"))
                {
                    // A stumping credits the keeper's stumps count and the bowler's wicket, and
                    // the striker is the one dismissed.
                    if(Integer.parseInt(ballData.get("t_index").toString())<=team2Players.length()) {
                        int currentWickets = 0;
                        currentWickets = Integer.parseInt(team2Players.getJSONObject(Integer.parseInt(ballData.get("t_index").toString())).get("stumps").toString());
                        currentWickets = currentWickets + 1;
                        team2Players.getJSONObject(Integer.parseInt(ballData.get("t_index").toString())).put("stumps", currentWickets);
                    }
                    int currentWickets = 0;
                    currentWickets = Integer.parseInt(team2Players.getJSONObject(Integer.parseInt(ballData.get("b_index").toString())).getJSONObject("p_bowling").get("no_of_wickets").toString());
                    currentWickets = currentWickets + 1;
                    team2Players.getJSONObject(Integer.parseInt(ballData.get("b_index").toString())).getJSONObject("p_bowling").put("no_of_wickets", currentWickets);
                    if (ballData.get("s_pos").toString().equals("1")) {
                        battingPlayers.getJSONObject(Integer.parseInt(ballData.get("p2_index").toString())).getJSONObject("p_batting").put("scoreboard", "(St)" + ballData.getString("t_name"));
                    } else {
                        battingPlayers.getJSONObject(Integer.parseInt(ballData.get("p1_index").toString())).getJSONObject("p_batting").put("scoreboard", "(St)" + ballData.getString("t_name"));
                    }
                }
                else
                {
                    // Any wicket_type not matched above is treated as a bowler's dismissal. The
                    // bowler is credited, and the striker's scoreboard shows only the bowler's
                    // name.
                    int currentWickets = 0;
                    currentWickets = Integer.parseInt(team2Players.getJSONObject(Integer.parseInt(ballData.get("b_index").toString())).getJSONObject("p_bowling").get("no_of_wickets").toString());
                    currentWickets = currentWickets + 1;
                    team2Players.getJSONObject(Integer.parseInt(ballData.get("b_index").toString())).getJSONObject("p_bowling").put("no_of_wickets", currentWickets);
                    if (ballData.get("s_pos").toString().equals("1")) {
                        battingPlayers.getJSONObject(Integer.parseInt(ballData.get("p2_index").toString())).getJSONObject("p_batting").put("scoreboard", "(B)" + team2Players.getJSONObject(Integer.parseInt(ballData.get("b_index").toString())).getString("name"));
                    } else {
                        battingPlayers.getJSONObject(Integer.parseInt(ballData.get("p1_index").toString())).getJSONObject("p_batting").put("scoreboard", "(B)" + team2Players.getJSONObject(Integer.parseInt(ballData.get("b_index").toString())).getString("name"));
                    }
                }
            }
            // The bowler's scoreboard text is overwritten on every ball, so any text set on an
            // earlier ball does not last.
            if (ballData.get("ballname").toString().equals("retired")) {
                team2Players.getJSONObject(Integer.parseInt(ballData.get("b_index").toString())).getJSONObject("p_bowling").put("scoreboard", "(RH)" + "Retired Hurt");
            }
            else {
                team2Players.getJSONObject(Integer.parseInt(ballData.get("b_index").toString())).getJSONObject("p_bowling").put("scoreboard","");
            }

            // These run after the wicket block, so a retirement on the same ball replaces any
            // dismissal text just written for that batter.
            if (ballData.get("p1_out").toString().equals("retired")) {
                battingPlayers.getJSONObject(Integer.parseInt(ballData.get("p1_index").toString())).getJSONObject("p_batting").put("scoreboard", "(RH)" + "Retired Hurt");
            }

            if (ballData.get("p2_out").toString().equals("retired")) {
                battingPlayers.getJSONObject(Integer.parseInt(ballData.get("p2_index").toString())).getJSONObject("p_batting").put("scoreboard", "(RH)" + "Retired Hurt");
            }
            // Byes, leg-byes and plain deliveries are legal balls, so the striker's balls faced
            // goes up. Only a plain delivery (empty extra_type) credits runs to the batter. Bye
            // and leg-bye runs go to the bowler's byes and legbyes tallies below.
            if (ballData.get("extra_type").toString().equals("bye") || ballData.get("extra_type").toString().equals("legbye") || ballData.get("extra_type").toString().equals("")) {
                //Batsman Stats
                if (ballData.get("s_pos").toString().equals("1")) {
                    // A retirement or a timed-out dismissal does not count as a ball faced. The
                    // same exclusions guard the bowler's ball count further down.
                    if (!ballData.get("p2_out").toString().equals("retired") && !ballData.get("ballname").toString().equals("retired") && !ballData.getString("wicket_type").equals("Timedout")) {

                        int currentBowls = 0;
                        currentBowls = Integer.parseInt(battingPlayers.getJSONObject(Integer.parseInt(ballData.get("p2_index").toString())).getJSONObject("p_batting").get("no_of_balls").toString());
                        currentBowls = currentBowls + 1;
                        battingPlayers.getJSONObject(Integer.parseInt(ballData.get("p2_index").toString())).getJSONObject("p_batting").put("no_of_balls", currentBowls);
                    }
                    // Runs come from p2_runs here, not b_runs. The striker is credited with their
                    // own runs only, and the 4s and 6s counters key off that same value.
                    if (ballData.get("extra_type").toString().equals("")) {
                        int currentRuns = Integer.parseInt(ballData.get("p2_runs").toString());
                        currentRuns = currentRuns + Integer.parseInt(battingPlayers.getJSONObject(Integer.parseInt(ballData.get("p2_index").toString())).getJSONObject("p_batting").get("no_of_runs").toString());
                        battingPlayers.getJSONObject(Integer.parseInt(ballData.get("p2_index").toString())).getJSONObject("p_batting").put("no_of_runs", currentRuns);

                        // Only exact 4 and 6 bump the boundary counters. Other run values only add
                        // to no_of_runs.
                        switch (Integer.parseInt(ballData.get("p2_runs").toString())) {
                            case 4:
                                int current_4s = 0;
                                current_4s = Integer.parseInt(battingPlayers.getJSONObject(Integer.parseInt(ballData.get("p2_index").toString())).getJSONObject("p_batting").get("no_of_4s").toString());
                                current_4s = current_4s + 1;
                                battingPlayers.getJSONObject(Integer.parseInt(ballData.get("p2_index").toString())).getJSONObject("p_batting").put("no_of_4s", current_4s);
                                break;
                            case 6:
                                int current_6s = 0;
                                current_6s = Integer.parseInt(battingPlayers.getJSONObject(Integer.parseInt(ballData.get("p2_index").toString())).getJSONObject("p_batting").get("no_of_6s").toString());
                                current_6s = current_6s + 1;
                                battingPlayers.getJSONObject(Integer.parseInt(ballData.get("p2_index").toString())).getJSONObject("p_batting").put("no_of_6s", current_6s);
                                break;
                        }
                    }
                } else {
                    if (!ballData.get("p1_out").toString().equals("retired") && !ballData.get("ballname").toString().equals("retired") && !ballData.getString("wicket_type").equals("Timedout")) {
                        int currentBowls = 0;
                        currentBowls = Integer.parseInt(battingPlayers.getJSONObject(Integer.parseInt(ballData.get("p1_index").toString())).getJSONObject("p_batting").get("no_of_balls").toString());
                        currentBowls = currentBowls + 1;
                        battingPlayers.getJSONObject(Integer.parseInt(ballData.get("p1_index").toString())).getJSONObject("p_batting").put("no_of_balls", currentBowls);
                    }
                    if (ballData.get("extra_type").toString().equals("")) {
                        int currentRuns = Integer.parseInt(ballData.get("p1_runs").toString());
                        currentRuns = currentRuns + Integer.parseInt(battingPlayers.getJSONObject(Integer.parseInt(ballData.get("p1_index").toString())).getJSONObject("p_batting").get("no_of_runs").toString());
                        battingPlayers.getJSONObject(Integer.parseInt(ballData.get("p1_index").toString())).getJSONObject("p_batting").put("no_of_runs", currentRuns);
                        switch (Integer.parseInt(ballData.get("p1_runs").toString())) {
                            case 4:
                                int current_4s = 0;
                                current_4s = Integer.parseInt(battingPlayers.getJSONObject(Integer.parseInt(ballData.get("p1_index").toString())).getJSONObject("p_batting").get("no_of_4s").toString());
                                current_4s = current_4s + 1;
                                battingPlayers.getJSONObject(Integer.parseInt(ballData.get("p1_index").toString())).getJSONObject("p_batting").put("no_of_4s", current_4s);
                                break;
                            case 6:
                                int current_6s = 0;
                                current_6s = Integer.parseInt(battingPlayers.getJSONObject(Integer.parseInt(ballData.get("p1_index").toString())).getJSONObject("p_batting").get("no_of_6s").toString());
                                current_6s = current_6s + 1;
                                battingPlayers.getJSONObject(Integer.parseInt(ballData.get("p1_index").toString())).getJSONObject("p_batting").put("no_of_6s", current_6s);
                                break;
                        }
                    }
                }
                // Wides and no-balls never reach this branch, so the bowler's no_of_balls counts
                // legal deliveries only. The overs calculation at the end depends on that.
                if (!ballData.get("ballname").toString().equals("retired") && !ballData.get("p1_out").toString().equals("retired") && !ballData.get("p2_out").toString().equals("retired") && !ballData.getString("wicket_type").equals("Timedout")) {
                    int currentBowls = 0;
                    currentBowls = Integer.parseInt(team2Players.getJSONObject(Integer.parseInt(ballData.get("b_index").toString())).getJSONObject("p_bowling").get("no_of_balls").toString());
                    currentBowls = currentBowls + 1;
                    team2Players.getJSONObject(Integer.parseInt(ballData.get("b_index").toString())).getJSONObject("p_bowling").put("no_of_balls", currentBowls);
                }
                // Only bye and legbye match here. A plain delivery adds nothing to the bowler's
                // extras.
                switch (ballData.get("extra_type").toString()) {
                    case "bye":
                        int current_bye = 0;
                        current_bye = Integer.parseInt(team2Players.getJSONObject(Integer.parseInt(ballData.get("b_index").toString())).getJSONObject("p_bowling").get("byes").toString());
                        current_bye = current_bye + Integer.parseInt(ballData.get("b_runs").toString());
                        team2Players.getJSONObject(Integer.parseInt(ballData.get("b_index").toString())).getJSONObject("p_bowling").put("byes", current_bye);
                        break;
                    case "legbye":
                        int current_legbye = 0;
                        current_legbye = Integer.parseInt(team2Players.getJSONObject(Integer.parseInt(ballData.get("b_index").toString())).getJSONObject("p_bowling").get("legbyes").toString());
                        current_legbye = current_legbye + Integer.parseInt(ballData.get("b_runs").toString());
                        team2Players.getJSONObject(Integer.parseInt(ballData.get("b_index").toString())).getJSONObject("p_bowling").put("legbyes", current_legbye);
                        break;
                }

            } else {
                // A no-ball still counts as a ball faced by the striker, and the striker keeps any
                // runs off the bat. A wide skips this block entirely, so the batter gets no ball
                // and no runs.
                if (ballData.get("extra_type").toString().equals("noball")) {
                    //Batsman Stats
                    if (ballData.get("s_pos").toString().equals("1")) {
                        // The same exclusions as for legal balls apply: no ball faced is recorded
                        // when the batter or ball is marked retired, or when the wicket type is
                        // Timedout.
                        if (!ballData.get("p2_out").toString().equals("retired") && !ballData.get("ballname").toString().equals("retired")&& !ballData.getString("wicket_type").equals("Timedout")) {
                            int currentBowls = 0;
                            currentBowls = Integer.parseInt(battingPlayers.getJSONObject(Integer.parseInt(ballData.get("p2_index").toString())).getJSONObject("p_batting").get("no_of_balls").toString());
                            currentBowls = currentBowls + 1;
                            battingPlayers.getJSONObject(Integer.parseInt(ballData.get("p2_index").toString())).getJSONObject("p_batting").put("no_of_balls", currentBowls);
                        }
                        // The batter's runs are added even when the ball itself is not counted
                        // because of a retirement.
                        int currentRuns = Integer.parseInt(ballData.get("p2_runs").toString());
                        currentRuns = currentRuns + Integer.parseInt(battingPlayers.getJSONObject(Integer.parseInt(ballData.get("p2_index").toString())).getJSONObject("p_batting").get("no_of_runs").toString());
                        battingPlayers.getJSONObject(Integer.parseInt(ballData.get("p2_index").toString())).getJSONObject("p_batting").put("no_of_runs", currentRuns);
                        switch (Integer.parseInt(ballData.get("p2_runs").toString())) {
                            case 4:
                                int current_4s = 0;
                                current_4s = Integer.parseInt(battingPlayers.getJSONObject(Integer.parseInt(ballData.get("p2_index").toString())).getJSONObject("p_batting").get("no_of_4s").toString());
                                current_4s = current_4s + 1;
                                battingPlayers.getJSONObject(Integer.parseInt(ballData.get("p2_index").toString())).getJSONObject("p_batting").put("no_of_4s", current_4s);
                                break;
                            case 6:
                                int current_6s = 0;
                                current_6s = Integer.parseInt(battingPlayers.getJSONObject(Integer.parseInt(ballData.get("p2_index").toString())).getJSONObject("p_batting").get("no_of_6s").toString());
                                current_6s = current_6s + 1;
                                battingPlayers.getJSONObject(Integer.parseInt(ballData.get("p2_index").toString())).getJSONObject("p_batting").put("no_of_6s", current_6s);
                                break;
                        }
                    } else {
                        if (!ballData.get("p1_out").toString().equals("retired") && !ballData.get("ballname").toString().equals("retired")&& !ballData.getString("wicket_type").equals("Timedout")) {
                            int currentBowls = 0;
                            currentBowls = Integer.parseInt(battingPlayers.getJSONObject(Integer.parseInt(ballData.get("p1_index").toString())).getJSONObject("p_batting").get("no_of_balls").toString());
                            currentBowls = currentBowls + 1;
                            battingPlayers.getJSONObject(Integer.parseInt(ballData.get("p1_index").toString())).getJSONObject("p_batting").put("no_of_balls", currentBowls);
                        }
                        int currentRuns = Integer.parseInt(ballData.get("p1_runs").toString());
                        currentRuns = currentRuns + Integer.parseInt(battingPlayers.getJSONObject(Integer.parseInt(ballData.get("p1_index").toString())).getJSONObject("p_batting").get("no_of_runs").toString());
                        battingPlayers.getJSONObject(Integer.parseInt(ballData.get("p1_index").toString())).getJSONObject("p_batting").put("no_of_runs", currentRuns);
                        switch (Integer.parseInt(ballData.get("p1_runs").toString())) {
                            case 4:
                                int current_4s = 0;
                                current_4s = Integer.parseInt(battingPlayers.getJSONObject(Integer.parseInt(ballData.get("p1_index").toString())).getJSONObject("p_batting").get("no_of_4s").toString());
                                current_4s = current_4s + 1;
                                battingPlayers.getJSONObject(Integer.parseInt(ballData.get("p1_index").toString())).getJSONObject("p_batting").put("no_of_4s", current_4s);
                                break;
                            case 6:
                                int current_6s = 0;
                                current_6s = Integer.parseInt(battingPlayers.getJSONObject(Integer.parseInt(ballData.get("p1_index").toString())).getJSONObject("p_batting").get("no_of_6s").toString());
                                current_6s = current_6s + 1;
                                battingPlayers.getJSONObject(Integer.parseInt(ballData.get("p1_index").toString())).getJSONObject("p_batting").put("no_of_6s", current_6s);
                                break;
                        }
                    }
                }

                //Bowling Stats
                switch (ballData.get("extra_type").toString()) {
                    // The full b_runs is added to wides, not a flat 1 per wide.
                    case "wide":
                        int current_wides = 0;
                        current_wides = Integer.parseInt(team2Players.getJSONObject(Integer.parseInt(ballData.get("b_index").toString())).getJSONObject("p_bowling").get("wides").toString());
                        current_wides = current_wides + Integer.parseInt(ballData.get("b_runs").toString());
                        team2Players.getJSONObject(Integer.parseInt(ballData.get("b_index").toString())).getJSONObject("p_bowling").put("wides", current_wides);
                        break;
                    // With runstatus "no", the whole b_runs is added to noballs. Any other value
                    // adds exactly 1, whatever b_runs is.
                    case "noball":
                        //check if the ball is taken by batsman or added by bowler
                        if (ballData.getString("runstatus").equals("no")) {
                            int currentNoballs = 0;
                            currentNoballs = Integer.parseInt(team2Players.getJSONObject(Integer.parseInt(ballData.get("b_index").toString())).getJSONObject("p_bowling").get("noballs").toString());
                            currentNoballs = currentNoballs + Integer.parseInt(ballData.get("b_runs").toString());
                            team2Players.getJSONObject(Integer.parseInt(ballData.get("b_index").toString())).getJSONObject("p_bowling").put("noballs", currentNoballs);
                        } else {
                            int currentNoballs = 0;
                            currentNoballs = Integer.parseInt(team2Players.getJSONObject(Integer.parseInt(ballData.get("b_index").toString())).getJSONObject("p_bowling").get("noballs").toString());
                            currentNoballs = currentNoballs + 1;
                            team2Players.getJSONObject(Integer.parseInt(ballData.get("b_index").toString())).getJSONObject("p_bowling").put("noballs", currentNoballs);
                        }
                        break;
                }
            }


            // Every extra except byes and leg-byes counts against the bowler. Wide and no-ball
            // b_runs go into no_of_runs as well as into their own tallies.
            if (!ballData.get("extra_type").toString().equals("bye") && !ballData.get("extra_type").toString().equals("legbye")) {
                int currentRuns = 0;
                currentRuns = Integer.parseInt(team2Players.getJSONObject(Integer.parseInt(ballData.get("b_index").toString())).getJSONObject("p_bowling").get("no_of_runs").toString());
                currentRuns = currentRuns + Integer.parseInt(ballData.get("b_runs").toString());

                team2Players.getJSONObject(Integer.parseInt(ballData.get("b_index").toString())).getJSONObject("p_bowling").put("no_of_runs", currentRuns);
            }

            // Completed overs are derived from legal balls. For example, 12 balls with 1 over
            // stored gives 12/6 = 2 > 1, so the stored value becomes 2. At 17 balls with 2 overs
            // stored, 17/6 = 2 is not > 2, so nothing changes.
            int overCount, ballCount;
            overCount = Integer.parseInt(team2Players.getJSONObject(Integer.parseInt(ballData.get("b_index").toString())).getJSONObject("p_bowling").get("no_of_overs").toString());
            ballCount = Integer.parseInt(team2Players.getJSONObject(Integer.parseInt(ballData.get("b_index").toString())).getJSONObject("p_bowling").get("no_of_balls").toString());

            if ((ballCount / 6) > overCount)
            {
                // This moves the value up by only one step per call, which holds because
                // no_of_balls rises by at most one per ball. The value is written back as a
                // string, and the toString() read above accepts it either way.
                team2Players.getJSONObject(Integer.parseInt(ballData.get("b_index").toString())).getJSONObject("p_bowling").put("no_of_overs", "" + (overCount + 1));
            }

        } catch (JSONException e) {
            // Only JSONException is caught, and it is just logged. The method returns normally, so
            // the caller cannot tell the ball was only partly applied.
            e.printStackTrace();
        }


    }


    // Applies the result of one ball to the batting and bowling figures
    public void processBall(JSONObject json) {
        // Every field is read with get().toString() and parseInt, so counters stored as numbers or
        // as numeric strings both work, and they are written back as int. A missing key throws
        // JSONException, which is caught at the end with earlier updates left in place. A
        // non-numeric value throws NumberFormatException, which is not caught here and reaches the
        // caller.
        try {
            // If p2_out is not "yes", p1 is the batter marked out, even when neither out flag is
            // set.
            if (json.getString("wicket").equals("yes")) {
                if (json.get("p2_out").toString().equals("yes")) {
                    battingPlayers.getJSONObject(Integer.parseInt(json.get("p2_index").toString())).getJSONObject("p_batting").put("out", "yes");
                } else {
                    battingPlayers.getJSONObject(Integer.parseInt(json.get("p1_index").toString())).getJSONObject("p_batting").put("out", "yes");
                }
                // On a catch, the dismissal text goes to the striker picked by s_pos, which is
                // separate from the p2_out check used for the out flag above.
                if (json.getString("wicket_type").equals("caught")) {
                    // When t_index is larger than the list length, the fielder gets no catch
                    // credit, but the bowler's wicket below is still counted.
                    if (Integer.parseInt(json.get("t_index").toString())<=team2Players.length()) {
                        int catches_occur = 0;
                        catches_occur = Integer.parseInt(team2Players.getJSONObject(Integer.parseInt(json.get("t_index").toString())).get("catches").toString());
                        catches_occur += 1;
                        team2Players.getJSONObject(Integer.parseInt(json.get("t_index").toString())).put("catches", catches_occur);
                    }

                    int wickets = Integer.parseInt(team2Players.getJSONObject(Integer.parseInt(json.get("b_index").toString())).getJSONObject("p_bowling").get("no_of_wickets").toString());
                    wickets += 1;

                    team2Players.getJSONObject(Integer.parseInt(json.get("b_index").toString())).getJSONObject("p_bowling").put("no_of_wickets", wickets);

                    // s_pos "1" puts p2 on strike. Any other value puts p1 on strike.
                    if (json.get("s_pos").toString().equals("1")) {
                        battingPlayers.getJSONObject(Integer.parseInt(json.get("p2_index").toString())).getJSONObject("p_batting").put("scoreboard", "(C)" + json.getString("t_name") + "(B)" + team2Players.getJSONObject(Integer.parseInt(json.get("b_index").toString())).getString("name"));
                    } else {
                        battingPlayers.getJSONObject(Integer.parseInt(json.get("p1_index").toString())).getJSONObject("p_batting").put("scoreboard", "(C)" + json.getString("t_name") + "(B)" + team2Players.getJSONObject(Integer.parseInt(json.get("b_index").toString())).getString("name"));

                    }

                } else if (json.getString("wicket_type").equals("runout")) {
                    // A run out gives the fielder credit but the bowler no wicket. Here the
                    // dismissed batter is chosen by p1_out, not by s_pos.
                    if (Integer.parseInt(json.get("t_index").toString())<=team2Players.length()) {
                        int runouts = 0;
                        runouts = Integer.parseInt(team2Players.getJSONObject(Integer.parseInt(json.get("t_index").toString())).get("runouts").toString());
                        runouts += 1;
                        team2Players.getJSONObject(Integer.parseInt(json.get("t_index").toString())).put("runouts", runouts);
                    }
                    if (json.get("p1_out").toString().equals("yes")) {
                        battingPlayers.getJSONObject(Integer.parseInt(json.get("p1_index").toString())).getJSONObject("p_batting").put("scoreboard", "(R)" + json.getString("t_name"));
                    } else {
                        battingPlayers.getJSONObject(Integer.parseInt(json.get("p2_index").toString())).getJSONObject("p_batting").put("scoreboard", "(R)" + json.getString("t_name"));
                    }

                } else if (json.getString("wicket_type").equals("Handled Ball")) {
                    // These dismissal types credit neither the bowler nor a fielder. Only the
                    // batter's scoreboard text is set, and p1_out chooses which batter.
                    if (json.get("p1_out").toString().equals("yes")) {
                       battingPlayers.getJSONObject(Integer.parseInt(json.get("p1_index").toString())).getJSONObject("p_batting").put("scoreboard", "(W)Handled Ball");
                    } else {
                        battingPlayers.getJSONObject(Integer.parseInt(json.get("p2_index").toString())).getJSONObject("p_batting").put("scoreboard", "(W)Handled Ball");
                    }
                } else if (json.getString("wicket_type").equals("Obstructing the Field")) {
                    if (json.get("p1_out").toString().equals("yes")) {
                        battingPlayers.getJSONObject(Integer.parseInt(json.get("p1_index").toString())).getJSONObject("p_batting").put("scoreboard", "(W)Obstructing the Field");
                    } else {
                        battingPlayers.getJSONObject(Integer.parseInt(json.get("p2_index").toString())).getJSONObject("p_batting").put("scoreboard", "(W)Obstructing the Field");
                    }
                } else if (json.getString("wicket_type").equals("Timedout")) {
                    if (json.get("p1_out").toString().equals("yes")) {
                      battingPlayers.getJSONObject(Integer.parseInt(json.get("p1_index").toString())).getJSONObject("p_batting").put("scoreboard", "(W)Timed Out");
                    } else {
                 battingPlayers.getJSONObject(Integer.parseInt(json.get("p2_index").toString())).getJSONObject("p_batting").put("scoreboard", "(W)Timed Out");
                    }
                } else if (json.getString("wicket_type").equals("Hit ball Twice")) {
                    if (json.get("p1_out").toString().equals("yes")) {
                      battingPlayers.getJSONObject(Integer.parseInt(json.get("p1_index").toString())).getJSONObject("p_batting").put("scoreboard", "(W)Hit Ball Twice");
                    } else {
                       battingPlayers.getJSONObject(Integer.parseInt(json.get("p2_index").toString())).getJSONObject("p_batting").put("scoreboard", "(W)Hit Ball Twice");
                    }
                } else if (json.getString("wicket_type").equals("stumped")) {
                    // A stumping works like a catch: the fielder gets credit, the bowler gets a
                    // wicket, and the batter is chosen by s_pos.
                    if (Integer.parseInt(json.get("t_index").toString())<=team2Players.length()) {
                        int stumps = 0;
                        stumps = Integer.parseInt(team2Players.getJSONObject(Integer.parseInt(json.get("t_index").toString())).get("stumps").toString());
                        stumps += 1;
                        team2Players.getJSONObject(Integer.parseInt(json.get("t_index").toString())).put("stumps", stumps);
                    }

                    int wickets = Integer.parseInt(team2Players.getJSONObject(Integer.parseInt(json.get("b_index").toString())).getJSONObject("p_bowling").get("no_of_wickets").toString());
                    wickets += 1;
                     team2Players.getJSONObject(Integer.parseInt(json.get("b_index").toString())).getJSONObject("p_bowling").put("no_of_wickets",wickets);

                    if (json.get("s_pos").toString().equals("1")) {
                        battingPlayers.getJSONObject(Integer.parseInt(json.get("p2_index").toString())).getJSONObject("p_batting").put("scoreboard", "(St)" + json.getString("t_name"));
                    } else {
                        battingPlayers.getJSONObject(Integer.parseInt(json.get("p1_index").toString())).getJSONObject("p_batting").put("scoreboard", "(St)" + json.getString("t_name"));
                    }

                } else {
                    // Any other wicket type credits the bowler, and the scoreboard names only the
                    // bowler.
                    int wickets = Integer.parseInt(team2Players.getJSONObject(Integer.parseInt(json.get("b_index").toString())).getJSONObject("p_bowling").get("no_of_wickets").toString());
                    wickets += 1;
                    team2Players.getJSONObject(Integer.parseInt(json.get("b_index").toString())).getJSONObject("p_bowling").put("no_of_wickets", wickets);

                    if (json.get("s_pos").toString().equals("1")) {
                        battingPlayers.getJSONObject(Integer.parseInt(json.get("p2_index").toString())).getJSONObject("p_batting").put("scoreboard", "(B)" + team2Players.getJSONObject(Integer.parseInt(json.get("b_index").toString())).getString("name"));
                    } else {
                        battingPlayers.getJSONObject(Integer.parseInt(json.get("p1_index").toString())).getJSONObject("p_batting").put("scoreboard", "(B)" + team2Players.getJSONObject(Integer.parseInt(json.get("b_index").toString())).getString("name"));
                    }
                }

            }
            // The bowler's scoreboard text is overwritten on every ball, so the retired hurt text
            // lasts only until the next delivery.
            if (json.get("ballname").toString().equals("retired")) {
                team2Players.getJSONObject(Integer.parseInt(json.get("b_index").toString())).getJSONObject("p_bowling").put("scoreboard", "(RH)Retired Hurt");
            } else {
                team2Players.getJSONObject(Integer.parseInt(json.get("b_index").toString())).getJSONObject("p_bowling").put("scoreboard", "");
            }

            // Check for retired batsmen
            if (json.get("p1_out").toString().equals("retired")) {
                battingPlayers.getJSONObject(Integer.parseInt(json.get("p1_index").toString())).getJSONObject("p_batting").put("scoreboard", "(RH)Retired Hurt");

            }

            if (json.get("p2_out").toString().equals("retired")) {
                battingPlayers.getJSONObject(Integer.parseInt(json.get("p2_index").toString())).getJSONObject("p_batting").put("scoreboard", "(RH)Retired Hurt");

            }

            // This branch takes wides, no-balls and any other non-empty type except bye and
            // legbye. The bowler's no_of_balls is only incremented in the else branch, so these
            // deliveries never count toward an over.
            if (!(json.get("extra_type").toString().equals("bye")) && !(json.get("extra_type").toString().equals("legbye")) && !(json.get("extra_type").toString().equals(""))) {
                // On a no-ball the striker still gets the runs and any boundary. A wide gives the
                // batter nothing.
                if (json.get("extra_type").toString().equals("noball")) {
                    if (json.get("s_pos").toString().equals("1")) {
                        // Only the ball faced is skipped for a retirement or a timed out. The runs
                        // below are added either way.
                        if (!(json.get("p2_out").toString().equals("retired")) && !(json.get("ballname").toString().equals("retired")) && !(json.getString("wicket_type").equals("Timedout"))) {
                            int batsman2_balls = Integer.parseInt(battingPlayers.getJSONObject(Integer.parseInt(json.get("p2_index").toString())).getJSONObject("p_batting").get("no_of_balls").toString());
                            batsman2_balls += 1;
                            battingPlayers.getJSONObject(Integer.parseInt(json.get("p2_index").toString())).getJSONObject("p_batting").put("no_of_balls", batsman2_balls);
                        }
                        // Update the number of runs scored by the batsman
                        int batsman2_runs = Integer.parseInt(json.get("p2_runs").toString()) +
                                Integer.parseInt(battingPlayers.getJSONObject(Integer.parseInt(json.get("p2_index").toString())).getJSONObject("p_batting").get("no_of_runs").toString());

                        battingPlayers.getJSONObject(Integer.parseInt(json.get("p2_index").toString())).getJSONObject("p_batting").put("no_of_runs", batsman2_runs);

                        // Update the number of 4s or 6s scored by the batsman, if applicable
                        switch (Integer.parseInt(json.get("p2_runs").toString())) {
                            // A boundary is counted only when the run value is exactly 4 or 6. For
                            // example, 5 runs counts as neither.
                            case 4:
                                int batsman2_4 = Integer.parseInt(battingPlayers.getJSONObject(Integer.parseInt(json.get("p2_index").toString())).getJSONObject("p_batting").get("no_of_4s").toString());
                                batsman2_4 += 1;
                                battingPlayers.getJSONObject(Integer.parseInt(json.get("p2_index").toString())).getJSONObject("p_batting").put("no_of_4s", batsman2_4);
                                break;
                            case 6:
                                int batsman2_6 = Integer.parseInt(battingPlayers.getJSONObject(Integer.parseInt(json.get("p2_index").toString())).getJSONObject("p_batting").get("no_of_6s").toString());
                                batsman2_6 += 1;
                                battingPlayers.getJSONObject(Integer.parseInt(json.get("p2_index").toString())).getJSONObject("p_batting").put("no_of_6s", batsman2_6);
                                break;

                        }
                    } else {
                        if (!(json.get("p1_out").toString().equals("retired")) && !(json.get("ballname").toString().equals("retired")) && !(json.getString("wicket_type").equals("Timedout"))) {
                            // Update the number of balls faced by the batsman
                            int batsman1_balls = Integer.parseInt(battingPlayers.getJSONObject(Integer.parseInt(json.get("p1_index").toString())).getJSONObject("p_batting").get("no_of_balls").toString());
                            batsman1_balls += 1;
                            battingPlayers.getJSONObject(Integer.parseInt(json.get("p1_index").toString())).getJSONObject("p_batting").put("no_of_balls", batsman1_balls);
                        }
                        // Update the number of runs scored by the batsman
                        int batsman1_runs = Integer.parseInt(json.get("p1_runs").toString()) +
                                Integer.parseInt(battingPlayers.getJSONObject(Integer.parseInt(json.get("p1_index").toString())).getJSONObject("p_batting").get("no_of_runs").toString());
                        battingPlayers.getJSONObject(Integer.parseInt(json.get("p1_index").toString())).getJSONObject("p_batting").put("no_of_runs", batsman1_runs);

                        // Update the number of 4s or 6s scored by the batsman, if applicable
                        switch (Integer.parseInt(json.get("p1_runs").toString())) {
                            case 4:
                                int batsman1_4 = Integer.parseInt(battingPlayers.getJSONObject(Integer.parseInt(json.get("p1_index").toString())).getJSONObject("p_batting").get("no_of_4s").toString());
                                batsman1_4 += 1;
                                battingPlayers.getJSONObject(Integer.parseInt(json.get("p1_index").toString())).getJSONObject("p_batting").put("no_of_4s", batsman1_4);
                                break;
                            case 6:
                                int batsman1_6 = Integer.parseInt(battingPlayers.getJSONObject(Integer.parseInt(json.get("p1_index").toString())).getJSONObject("p_batting").get("no_of_6s").toString());
                                batsman1_6 += 1;
                                battingPlayers.getJSONObject(Integer.parseInt(json.get("p1_index").toString())).getJSONObject("p_batting").put("no_of_6s", batsman1_6);


                                break;
                        }
                    }
                }

                // A wide adds the whole b_runs to wides. For example, b_runs 3 raises wides by 3.
                switch (json.get("extra_type").toString()) {
                    case "wide": {
                        int bowler_wides = Integer.parseInt(team2Players.getJSONObject(Integer.parseInt(json.get("b_index").toString())).getJSONObject("p_bowling").get("wides").toString());
                        bowler_wides += Integer.parseInt(json.get("b_runs").toString());

                        team2Players.getJSONObject(Integer.parseInt(json.get("b_index").toString())).getJSONObject("p_bowling").put("wides", bowler_wides);

                        break;
                    }
                    case "noball":
                        // With runstatus "no", b_runs is added to noballs. Any other runstatus
                        // adds exactly 1, whatever b_runs is.
                        if (json.getString("runstatus").equals("no")) {
                            int bowler_noballs = Integer.parseInt(team2Players.getJSONObject(Integer.parseInt(json.get("b_index").toString())).getJSONObject("p_bowling").get("noballs").toString());
                            bowler_noballs += Integer.parseInt(json.get("b_runs").toString());
                            team2Players.getJSONObject(Integer.parseInt(json.get("b_index").toString())).getJSONObject("p_bowling").put("noballs", bowler_noballs);
                        } else {
                            int bowler_noballs = Integer.parseInt(team2Players.getJSONObject(Integer.parseInt(json.get("b_index").toString())).getJSONObject("p_bowling").get("noballs").toString());
                            bowler_noballs += 1;
                            team2Players.getJSONObject(Integer.parseInt(json.get("b_index").toString())).getJSONObject("p_bowling").put("noballs", bowler_noballs);
                        }
                        break;

                }

            } else {
                // Legal deliveries land here, byes and leg byes included, so the striker is
                // charged a ball faced.
                if (json.get("s_pos").toString().equals("1")) {
                    if (!(json.get("p2_out").toString().equals("retired")) && !(json.get("ballname").toString().equals("retired")) && !(json.getString("wicket_type").equals("Timedout"))) {
                        int batsman2_balls = Integer.parseInt(battingPlayers.getJSONObject(Integer.parseInt(json.get("p2_index").toString())).getJSONObject("p_batting").get("no_of_balls").toString());
                        batsman2_balls += 1;
                        battingPlayers.getJSONObject(Integer.parseInt(json.get("p2_index").toString())).getJSONObject("p_batting").put("no_of_balls", batsman2_balls);
                    }
                    // Runs go to the batter only when there is no extra, so byes and leg byes
                    // leave no_of_runs unchanged.
                    if (json.get("extra_type").toString().equals("")) {
                        // Update the number of runs scored by the batsman
                        int batsman2_runs = Integer.parseInt(json.get("p2_runs").toString()) +
                                Integer.parseInt(battingPlayers.getJSONObject(Integer.parseInt(json.get("p2_index").toString())).getJSONObject("p_batting").get("no_of_runs").toString());

                        battingPlayers.getJSONObject(Integer.parseInt(json.get("p2_index").toString())).getJSONObject("p_batting").put("no_of_runs", batsman2_runs);

                        // Update the number of 4s or 6s scored by the batsman, if applicable
                        switch (Integer.parseInt(json.get("p2_runs").toString())) {
                            case 4:
                                int batsman2_4 = Integer.parseInt(battingPlayers.getJSONObject(Integer.parseInt(json.get("p2_index").toString())).getJSONObject("p_batting").get("no_of_4s").toString());
                                batsman2_4 += 1;
                                battingPlayers.getJSONObject(Integer.parseInt(json.get("p2_index").toString())).getJSONObject("p_batting").put("no_of_4s", batsman2_4);
                                break;
                            case 6:
                                int batsman2_6 = Integer.parseInt(battingPlayers.getJSONObject(Integer.parseInt(json.get("p2_index").toString())).getJSONObject("p_batting").get("no_of_6s").toString());
                                batsman2_6 += 1;
                                battingPlayers.getJSONObject(Integer.parseInt(json.get("p2_index").toString())).getJSONObject("p_batting").put("no_of_6s", batsman2_6);
                                break;

                        }

                    }

                } else {
                    if (!(json.get("p1_out").toString().equals("retired")) && !(json.get("ballname").toString().equals("retired")) && !(json.getString("wicket_type").equals("Timedout"))) {
                        // Update the number of balls faced by the batsman
                        int batsman1_balls = Integer.parseInt(battingPlayers.getJSONObject(Integer.parseInt(json.get("p1_index").toString())).getJSONObject("p_batting").get("no_of_balls").toString());
                        batsman1_balls += 1;
                        battingPlayers.getJSONObject(Integer.parseInt(json.get("p1_index").toString())).getJSONObject("p_batting").put("no_of_balls", batsman1_balls);
                    }
                    if (json.get("extra_type").toString().equals("")) {
                        // Update the number of runs scored by the batsman
                        int batsman1_runs = Integer.parseInt(json.get("p1_runs").toString()) +
                                Integer.parseInt(battingPlayers.getJSONObject(Integer.parseInt(json.get("p1_index").toString())).getJSONObject("p_batting").get("no_of_runs").toString());
                        battingPlayers.getJSONObject(Integer.parseInt(json.get("p1_index").toString())).getJSONObject("p_batting").put("no_of_runs", batsman1_runs);

                        // Update the number of 4s or 6s scored by the batsman, if applicable
                        switch (Integer.parseInt(json.get("p1_runs").toString())) {
                            case 4:
                                int batsman1_4 = Integer.parseInt(battingPlayers.getJSONObject(Integer.parseInt(json.get("p1_index").toString())).getJSONObject("p_batting").get("no_of_4s").toString());
                                batsman1_4 += 1;
                                battingPlayers.getJSONObject(Integer.parseInt(json.get("p1_index").toString())).getJSONObject("p_batting").put("no_of_4s", batsman1_4);
                                break;
                            case 6:
                                int batsman1_6 = Integer.parseInt(battingPlayers.getJSONObject(Integer.parseInt(json.get("p1_index").toString())).getJSONObject("p_batting").get("no_of_6s").toString());
                                batsman1_6 += 1;
                                battingPlayers.getJSONObject(Integer.parseInt(json.get("p1_index").toString())).getJSONObject("p_batting").put("no_of_6s", batsman1_6);

                                break;
                        }
                    }


                }
                // The bowler's ball count rises on every legal delivery except a retirement or a
                // timed out.
                if (!(json.get("ballname").toString().equals("retired")) && !(json.get("p1_out").toString().equals("retired")) &&
                        !(json.get("p2_out").toString().equals("retired")) && !(json.getString("wicket_type").equals("Timedout"))) {
                    int bowler_balls = Integer.parseInt(team2Players.getJSONObject(Integer.parseInt(json.get("b_index").toString())).getJSONObject("p_bowling").get("no_of_balls").toString());
                    bowler_balls += 1;
                    team2Players.getJSONObject(Integer.parseInt(json.get("b_index").toString())).getJSONObject("p_bowling").put("no_of_balls", bowler_balls);
                }

                // Byes and leg byes are tallied against the bowler, but the check below keeps them
                // out of his runs conceded.
                switch (json.get("extra_type").toString()) {
                    case "bye": {
                        int bowler_byes = Integer.parseInt(team2Players.getJSONObject(Integer.parseInt(json.get("b_index").toString())).getJSONObject("p_bowling").get("byes").toString());
                        bowler_byes += Integer.parseInt(json.get("b_runs").toString());
                        team2Players.getJSONObject(Integer.parseInt(json.get("b_index").toString())).getJSONObject("p_bowling").put("byes", bowler_byes);
                        break;
                    }
                    case "legbye": {
                        int bowler_legbyes = Integer.parseInt(team2Players.getJSONObject(Integer.parseInt(json.get("b_index").toString())).getJSONObject("p_bowling").get("legbyes").toString());
                        bowler_legbyes += Integer.parseInt(json.get("b_runs").toString());
                        team2Players.getJSONObject(Integer.parseInt(json.get("b_index").toString())).getJSONObject("p_bowling").put("legbyes", bowler_legbyes);
                        break;
                    }
                }
            }
            // Runs conceded take b_runs for every delivery except byes and leg byes, wides and
            // no-balls included.
            if (!json.get("extra_type").toString().equals("bye") && !json.get("extra_type").toString().equals("legbye")) {
                int bowler_runs = Integer.parseInt(team2Players.getJSONObject(Integer.parseInt(json.get("b_index").toString())).getJSONObject("p_bowling").get("no_of_runs").toString());
                bowler_runs += Integer.parseInt(json.get("b_runs").toString());
                team2Players.getJSONObject(Integer.parseInt(json.get("b_index").toString())).getJSONObject("p_bowling").put("no_of_runs", bowler_runs);
            }

            // This is read after the increments above, so it already includes this ball.
            int bowler_balls = Integer.parseInt(team2Players.getJSONObject(Integer.parseInt(json.get("b_index").toString())).getJSONObject("p_bowling").get("no_of_balls").toString());

            // This is the end of an over, at 6, 12, 18 balls and so on. The > 0 guard keeps out a
            // bowler who has 0 legal balls, for example one who has bowled only wides so far.
            if (bowler_balls > 0 && bowler_balls % 6 == 0) {
                // The list is round-tripped through text, and team2Players becomes a new array.
                // matchData2 keeps the old array until it is put back below.
                JsonList playerList = JsonParser.parse(team2Players.toString());
                JsonDocument bowlingPlayer = playerList.getDocument(Integer.parseInt(json.get("b_index").toString()));
                JsonDocument p_bowling = bowlingPlayer.getDocument("p_bowling");

                // Flag the bowler as having bowled in this innings
                p_bowling.put("innings", "yes");
                bowlingPlayer.put("p_bowling", p_bowling);
                playerList.set(Integer.parseInt(json.get("b_index").toString()), bowlingPlayer);

                try {
                    team2Players = new JSONArray(playerList.toString());

                    // Overs are only counted for the selected bowler. For example, with 12 balls
                    // and no_of_overs 1, 12 / 6 = 2 > 1, so it becomes 2. Because the code
                    // compares instead of adding, reprocessing at 12 balls with 2 already stored
                    // does not add a third over.
                    if (currentBowlerIndex != -1 && Integer.parseInt(json.get("b_index").toString()) == currentBowlerIndex) {
                        int numOvers = team2Players.getJSONObject(Integer.parseInt(String.valueOf(json.get("b_index")))).getJSONObject("p_bowling").getInt("no_of_overs");
                        if (bowler_balls / 6 > numOvers) {
                            numOvers++;
                            team2Players.getJSONObject(Integer.parseInt(String.valueOf(json.get("b_index")))).getJSONObject("p_bowling").put("no_of_overs", numOvers);

                        }
                    }
                    // The new array has to be put back, or matchData2 would still show the figures
                    // from before this ball.
                    if (currentInnings.equals("innings1")) {
                        matchData2.getJSONObject("innings1").getJSONObject("team2").put("player_list", team2Players);

                    } else if (currentInnings.equals("innings2")) {
                        matchData2.getJSONObject("innings2").getJSONObject("team2").put("player_list", team2Players);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            } else if (bowler_balls % 6 >= 1||json.get("ballname").toString().equals("retired")){
                // Mid-over balls and retirements land here. A bowler with 0 balls who has not
                // retired reaches neither branch, so the innings flag stays unset.
                JsonList playerList = JsonParser.parse(team2Players.toString());
                JsonDocument bowlingPlayer = playerList.getDocument(Integer.parseInt(json.get("b_index").toString()));
                JsonDocument p_bowling = bowlingPlayer.getDocument("p_bowling");

                // Flag the bowler as having bowled in this innings
                p_bowling.put("innings", "yes");
                playerList.set(Integer.parseInt(json.get("b_index").toString()), bowlingPlayer);

                try {
                    team2Players = new JSONArray(playerList.toString());

                    if (currentInnings.equals("innings1")) {
                        matchData2.getJSONObject("innings1").getJSONObject("team2").put("player_list", team2Players);

                    } else if (currentInnings.equals("innings2")) {
                        matchData2.getJSONObject("innings2").getJSONObject("team2").put("player_list", team2Players);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            // markBatting runs for each batter who is out, retired or on strike. s_pos is parsed
            // as an int here, so a non-numeric value throws, while elsewhere it is compared as the
            // text "1". equals matches only when the stored out value is the String "yes" or
            // "retired".
            if (json.get("p1_out").equals("yes") || json.get("p1_out").equals("retired") || Integer.parseInt(json.get("s_pos").toString()) == 0) {
                markBatting(Integer.parseInt(json.get("p1_index").toString()));
            }
            if (json.get("p2_out").equals("yes") || json.get("p2_out").equals("retired") || Integer.parseInt(json.get("s_pos").toString()) == 1) {
                markBatting(Integer.parseInt(json.get("p2_index").toString()));
            }

        } catch (JSONException e) {
            // The exception is only logged. Figures already updated for this ball stay, and
            // nothing is rolled back.
            e.printStackTrace();
        }
    }

    boolean isLoaded = false;
    int overCount = 0;

    /**
     * Shows a legal or extra delivery in the current row, then changes strike when totalRuns is
     * odd. type must not be null, because switching on a null String throws. An unlisted type
     * writes nothing to the row, but the strike swap below still runs.
     */
    public void updateDelivery(int totalRuns, String type, int extra) {

        if (isPending) {
            isPending = false;
        }

        View ballView = scoreContainer.getChildAt(ballIndex2);

        TextView ballname = ballView.findViewById(R.id.ballname);
        TextView bowlerext = ballView.findViewById(R.id.bowler);
        ImageView ballicon = ballView.findViewById(R.id.ball);

        TextView bat1ball = ballView.findViewById(R.id.striker);
        TextView bat2ball = ballView.findViewById(R.id.runner);

        TextView h_bats1strike = headerView.findViewById(R.id.p1_strike);
        TextView h_bats2strike = headerView.findViewById(R.id.p2_strike);

        // The two halves are mirror images. Runs go to the column of whoever is on strike, and the
        // parity check flips strikePosition the other way.
        if (strikePosition == 0) {

            switch (type) {

                case "run": {
                    ballicon.setVisibility(View.VISIBLE);
                    bowlerext.setVisibility(View.GONE);
                    // The text is set even though bowlerext is hidden for a plain run. The "run"
                    // case also leaves ballname as it was.
                    bowlerext.setText(String.valueOf(totalRuns));
                    bat1ball.setText(String.valueOf(totalRuns));
                    bat2ball.setText("-");
                    setScoreBackgrounds(totalRuns, extra, bowlerext, bat1ball, bat2ball);
                    break;
                }
                case "wide": {
                    ballicon.setVisibility(View.GONE);
                    bowlerext.setVisibility(View.VISIBLE);
                    ballname.setText("WD");
                    bowlerext.setText(String.valueOf(extra) + "wd");
                    bat1ball.setText("-");
                    bat2ball.setText("-");
                    setScoreBackgrounds(totalRuns, extra, bowlerext, bat1ball, bat2ball);
                    break;
                }
                case "bye": {
                    ballicon.setVisibility(View.GONE);
                    bowlerext.setVisibility(View.VISIBLE);
                    ballname.setText("BY");
                    bowlerext.setText(String.valueOf(extra) + "by");
                    bat1ball.setText("-");
                    bat2ball.setText("-");
                    setScoreBackgrounds(totalRuns, extra, bowlerext, bat1ball, bat2ball);
                    break;
                }
                // A no-ball is the only extra whose totalRuns are credited to the batter column.
                // Wides, byes and leg byes show "-" in both.
                case "noball": {
                    ballicon.setVisibility(View.GONE);
                    bowlerext.setVisibility(View.VISIBLE);
                    ballname.setText("NB");
                    bowlerext.setText(String.valueOf(extra) + "nb");
                    bat1ball.setText(String.valueOf(totalRuns));
                    bat2ball.setText("-");
                    setScoreBackgrounds(totalRuns, extra, bowlerext, bat1ball, bat2ball);
                    break;
                }
                case "legbye": {
                    ballicon.setVisibility(View.GONE);
                    bowlerext.setVisibility(View.VISIBLE);
                    ballname.setText("LB");
                    bowlerext.setText(String.valueOf(extra) + "lb");
                    bat1ball.setText("-");
                    bat2ball.setText("-");
                    setScoreBackgrounds(totalRuns, extra, bowlerext, bat1ball, bat2ball);
                    break;
                }

            }
            // manage strike change on odd runs
            if (totalRuns % 2 != 0) {
                // Only totalRuns decides the swap here, whatever the type; extra is ignored. For
                // example, 3 runs flips strike, while a 2-run wide with totalRuns 0 does not. The
                // header markers must flip with it or they will show the wrong batter on strike.
                strikePosition = 1; // non strike ho gya
                int temp = strikerIndex;
                strikerIndex = runnerIndex;
                runnerIndex = temp;

                h_bats1strike.setVisibility(View.GONE);
                h_bats2strike.setVisibility(View.VISIBLE);

            }
        } else {

            // non strike pe h to
            switch (type) {

                case "run": {
                    ballicon.setVisibility(View.VISIBLE);
                    bowlerext.setVisibility(View.GONE);
                    bowlerext.setText(String.valueOf(totalRuns));
                    bat2ball.setText(String.valueOf(totalRuns));
                    bat1ball.setText("-");
                    setScoreBackgrounds(totalRuns, extra, bowlerext, bat1ball, bat2ball);
                    break;
                }
                case "wide": {
                    ballicon.setVisibility(View.GONE);
                    bowlerext.setVisibility(View.VISIBLE);
                    ballname.setText("WD");
                    bowlerext.setText(String.valueOf(extra) + "wd");
                    bat2ball.setText("-");
                    bat1ball.setText("-");
                    setScoreBackgrounds(totalRuns, extra, bowlerext, bat1ball, bat2ball);
                    break;
                }
                case "bye": {
                    ballicon.setVisibility(View.GONE);
                    bowlerext.setVisibility(View.VISIBLE);
                    ballname.setText("BY");
                    bowlerext.setText(String.valueOf(extra) + "by");
                    bat2ball.setText("-");
                    bat1ball.setText("-");
                    setScoreBackgrounds(totalRuns, extra, bowlerext, bat1ball, bat2ball);
                    break;
                }
                case "noball": {
                    ballicon.setVisibility(View.GONE);
                    bowlerext.setVisibility(View.VISIBLE);
                    ballname.setText("NB");
                    bowlerext.setText(String.valueOf(extra) + "nb");
                    bat2ball.setText(String.valueOf(totalRuns));
                    bat1ball.setText("-");
                    setScoreBackgrounds(totalRuns, extra, bowlerext, bat1ball, bat2ball);
                    break;
                }
                case "legbye": {
                    ballicon.setVisibility(View.GONE);
                    bowlerext.setVisibility(View.VISIBLE);
                    ballname.setText("LB");
                    bowlerext.setText(String.valueOf(extra) + "lb");
                    bat2ball.setText("-");
                    bat1ball.setText("-");
                    setScoreBackgrounds(totalRuns, extra, bowlerext, bat1ball, bat2ball);
                    break;
                }
            }

            // Same swap as above, sending strike back to column one.
            if (totalRuns % 2 != 0) {
                strikePosition = 0;
                int temp = strikerIndex;
                strikerIndex = runnerIndex;
                runnerIndex = temp;

                h_bats1strike.setVisibility(View.VISIBLE);
                h_bats2strike.setVisibility(View.GONE);

            }
        }
    }

    /**
     * Draws the row the same way as updateDelivery. The strike decision, though, counts extra as
     * well as totalRuns.
     */
    public void updateExtraDelivery(int totalRuns, String type, int extra) {

        if (isPending) {
            isPending = false;
        }

        View ballView = scoreContainer.getChildAt(ballIndex2);

        TextView ballname = ballView.findViewById(R.id.ballname);
        TextView bowlerext = ballView.findViewById(R.id.bowler);
        ImageView ballicon = ballView.findViewById(R.id.ball);

        TextView bat1ball = ballView.findViewById(R.id.striker);
        TextView bat2ball = ballView.findViewById(R.id.runner);

        TextView h_bats1strike = headerView.findViewById(R.id.p1_strike);
        TextView h_bats2strike = headerView.findViewById(R.id.p2_strike);

        if (strikePosition == 0) {

            switch (type) {

                case "run": {
                    ballicon.setVisibility(View.VISIBLE);
                    bowlerext.setVisibility(View.GONE);
                    bowlerext.setText(String.valueOf(totalRuns));
                    bat1ball.setText(String.valueOf(totalRuns));
                    bat2ball.setText("-");
                    setScoreBackgrounds(totalRuns, extra, bowlerext, bat1ball, bat2ball);
                    break;
                }
                case "wide": {
                    ballicon.setVisibility(View.GONE);
                    bowlerext.setVisibility(View.VISIBLE);
                    ballname.setText("WD");
                    bowlerext.setText(String.valueOf(extra) + "wd");
                    bat1ball.setText("-");
                    bat2ball.setText("-");
                    setScoreBackgrounds(totalRuns, extra, bowlerext, bat1ball, bat2ball);
                    break;
                }
                case "bye": {
                    ballicon.setVisibility(View.GONE);
                    bowlerext.setVisibility(View.VISIBLE);
                    ballname.setText("BY");
                    bowlerext.setText(String.valueOf(extra) + "by");
                    bat1ball.setText("-");
                    bat2ball.setText("-");
                    setScoreBackgrounds(totalRuns, extra, bowlerext, bat1ball, bat2ball);
                    break;
                }
                case "noball": {
                    ballicon.setVisibility(View.GONE);
                    bowlerext.setVisibility(View.VISIBLE);
                    ballname.setText("NB");
                    bowlerext.setText(String.valueOf(extra) + "nb");
                    bat1ball.setText(String.valueOf(totalRuns));
                    bat2ball.setText("-");
                    setScoreBackgrounds(totalRuns, extra, bowlerext, bat1ball, bat2ball);
                    break;
                }
                case "legbye": {
                    ballicon.setVisibility(View.GONE);
                    bowlerext.setVisibility(View.VISIBLE);
                    ballname.setText("LB");
                    bowlerext.setText(String.valueOf(extra) + "lb");
                    bat1ball.setText("-");
                    bat2ball.setText("-");
                    setScoreBackgrounds(totalRuns, extra, bowlerext, bat1ball, bat2ball);
                    break;
                }

            }

            // odd ball changes to strike
            if (type.equals("legbye") || type.equals("bye")) {

                // Byes and leg byes count every extra run toward the swap. For example, totalRuns
                // 0 with extra 3 gives 3, so strike changes.
                totalRuns = totalRuns + extra;
            } else {
                // Every other type, "run" included, counts one less. For example, a wide with
                // extra 1 gives 0+1-1 = 0 and strike stays, while extra 2 gives 1 and strike
                // changes. A no-ball with totalRuns 1 and extra 1 also gives 1.
                totalRuns = totalRuns + extra - 1;

            }
            // totalRuns was reassigned only after the row was drawn, so the row shows the caller's
            // value. Moving the adjustment above the switch would change the numbers on screen.
            if (totalRuns % 2 != 0) {
                strikePosition = 1; // non strike ho gya
                int temp = strikerIndex;
                strikerIndex = runnerIndex;
                runnerIndex = temp;

                h_bats1strike.setVisibility(View.GONE);
                h_bats2strike.setVisibility(View.VISIBLE);

            }
        } else {

            // non strike pe h to
            switch (type) {

                case "run": {
                    ballicon.setVisibility(View.VISIBLE);
                    bowlerext.setVisibility(View.GONE);
                    bowlerext.setText(String.valueOf(totalRuns));
                    bat1ball.setText("-");
                    bat2ball.setText(String.valueOf(totalRuns));
                    setScoreBackgrounds(totalRuns, extra, bowlerext, bat1ball, bat2ball);
                    break;
                }
                case "wide": {
                    ballicon.setVisibility(View.GONE);
                    bowlerext.setVisibility(View.VISIBLE);
                    ballname.setText("WD");
                    bowlerext.setText(String.valueOf(extra) + "wd");
                    bat1ball.setText("-");
                    bat2ball.setText("-");
                    setScoreBackgrounds(totalRuns, extra, bowlerext, bat1ball, bat2ball);
                    break;
                }
                case "bye": {
                    ballicon.setVisibility(View.GONE);
                    bowlerext.setVisibility(View.VISIBLE);
                    ballname.setText("BY");
                    bowlerext.setText(String.valueOf(extra) + "by");
                    bat1ball.setText("-");
                    bat2ball.setText("-");
                    setScoreBackgrounds(totalRuns, extra, bowlerext, bat1ball, bat2ball);
                    break;
                }
                case "noball": {
                    ballicon.setVisibility(View.GONE);
                    bowlerext.setVisibility(View.VISIBLE);
                    ballname.setText("NB");
                    bowlerext.setText(String.valueOf(extra) + "nb");
                    bat1ball.setText("-");
                    bat2ball.setText(String.valueOf(totalRuns));
                    setScoreBackgrounds(totalRuns, extra, bowlerext, bat1ball, bat2ball);
                    break;
                }
                case "legbye": {
                    ballicon.setVisibility(View.GONE);
                    bowlerext.setVisibility(View.VISIBLE);
                    ballname.setText("LB");
                    bowlerext.setText(String.valueOf(extra) + "lb");
                    bat1ball.setText("-");
                    bat2ball.setText("-");
                    setScoreBackgrounds(totalRuns, extra, bowlerext, bat1ball, bat2ball);
                    break;
                }
            }

            // odd ball changes to strike
            if (type.equals("legbye") || type.equals("bye")) {

                totalRuns = totalRuns + extra;
            } else {
                // Same adjustment as for column one, so both strike positions follow the same
                // parity rule.
                totalRuns = totalRuns + extra - 1;

            }

            if (totalRuns % 2 != 0) {
                strikePosition = 0;
                int temp = strikerIndex;
                strikerIndex = runnerIndex;
                runnerIndex = temp;

                h_bats1strike.setVisibility(View.VISIBLE);
                h_bats2strike.setVisibility(View.GONE);

            }
        }
    }

    // Bowler ,Catch out

    public void recordCatchOut(int runs, int extra, String text) {

        // Replaces the on-strike batter's cell with "Catch Out" plus text, and shows "0" for the
        // bowler. Strike is not changed here.
        isPending = true;
        View ballView = scoreContainer.getChildAt(ballIndex2);

        TextView ballname = ballView.findViewById(R.id.ballname);
        TextView bowlerext = ballView.findViewById(R.id.bowler);
        TextView bat1ball = ballView.findViewById(R.id.striker);
        TextView bat2ball = ballView.findViewById(R.id.runner);
        TextView bat1out = ballView.findViewById(R.id.outtext1);
        TextView bat2out = ballView.findViewById(R.id.outtext2);

        if (strikePosition == 0) {
            bowlerext.setText("0");
            bat2ball.setText("-");
            bat1ball.setVisibility(View.GONE);
            bat1out.setVisibility(View.VISIBLE);
            bat1out.setText(("Catch Out\n" + text));
            setScoreBackgrounds(runs, extra, bowlerext, bat1ball, bat2ball);
            ballname.setText("W");
            autoScroll = true;

        } else {
            bowlerext.setText("0");
            bat1ball.setText("-");
            bat2ball.setVisibility(View.GONE);
            bat2out.setVisibility(View.VISIBLE);
            bat2out.setText(("Catch Out\n" + text));
            setScoreBackgrounds(runs, extra, bowlerext, bat1ball, bat2ball);
            ballname.setText("W");
            autoScroll = true;
        }

    }

    // Batsman or bowler, Retired Hurt

    public void recordRetiredHurt(String text) {

        // "batsmen" marks the on-strike batter as retired hurt; any other text is treated as the
        // bowler retiring. text must not be null. isPending is not touched.
        View ballView = scoreContainer.getChildAt(ballIndex2);

        TextView ballname = ballView.findViewById(R.id.ballname);
        TextView bowlerext = ballView.findViewById(R.id.bowler);
        TextView bowler = ballView.findViewById(R.id.bowlertxt);
        ImageView ballicon = ballView.findViewById(R.id.ball);
        TextView bat1ball = ballView.findViewById(R.id.striker);
        TextView bat2ball = ballView.findViewById(R.id.runner);
        TextView bat1out = ballView.findViewById(R.id.outtext1);
        TextView bat2out = ballView.findViewById(R.id.outtext2);

        if (text.equals("batsmen")) {
            if (strikePosition == 0) {
                bowlerext.setText("-");
                bat2ball.setText("-");
                bat1ball.setVisibility(View.GONE);
                bat1out.setVisibility(View.VISIBLE);
                bat1out.setText(("Retired Hurt"));
                ballname.setText("-");
                autoScroll = true;

            } else {
                bowlerext.setText("-");
                bat1ball.setText("-");
                bat2ball.setVisibility(View.GONE);
                bat2out.setVisibility(View.VISIBLE);
                bat2out.setText(("Retired Hurt"));
                ballname.setText("-");
                autoScroll = true;
            }

        } else {
            // On the bowler path both batter cells show "-" and both out texts are hidden. This
            // clears what earlier calls left in this row.
            bowler.setVisibility(View.VISIBLE);
            bowler.setText("Retired Hurt");
            bowlerext.setVisibility(View.GONE);
            ballicon.setVisibility(View.GONE);
            ballicon.setVisibility(View.GONE);
            bat1ball.setText("-");
            bat2ball.setText("-");
            bat2out.setVisibility(View.GONE);
            bat1out.setVisibility(View.GONE);

            ballname.setText("-");
            autoScroll = true;
        }

    }

    // Wicket
    public void recordWicket(int extra, int runs, String text, String nature) {

        // The argument order here is (extra, runs), while recordCatchOut and recordStumpOut take
        // (runs, extra). Callers must not swap them. An empty nature shows "0" for the bowler.
        isPending = true;
        View ballView = scoreContainer.getChildAt(ballIndex2);

        TextView ballname = ballView.findViewById(R.id.ballname);
        TextView bowlerext = ballView.findViewById(R.id.bowler);
        TextView bat1ball = ballView.findViewById(R.id.striker);
        TextView bat2ball = ballView.findViewById(R.id.runner);
        ImageView ballicon = ballView.findViewById(R.id.ball);
        TextView bat1out = ballView.findViewById(R.id.outtext1);
        TextView bat2out = ballView.findViewById(R.id.outtext2);

        if (nature.equals("")) {
            bowlerext.setText("0");
        } else {
            // For any non-empty nature the ball icon is hidden and bowlerext is shown. With "run"
            // or an unlisted nature, bowlerext keeps whatever text it already had.
            bowlerext.setVisibility(View.VISIBLE);
            ballicon.setVisibility(View.GONE);
            switch (nature) {
                case "wide":
                    bowlerext.setText(String.valueOf(extra) + "wd");
                    break;
                case "noball":
                    bowlerext.setText(String.valueOf(extra) + "nb");
                    break;
                case "bye":
                    bowlerext.setText(String.valueOf(extra) + "by");
                    break;
                case "legbye":
                    bowlerext.setText(String.valueOf(extra) + "lb");
                    break;
                case "run":
                    break;
            }
        }


        if (strikePosition == 0) {
            bat2ball.setText("-");
            bat1ball.setVisibility(View.GONE);
            bat1out.setVisibility(View.VISIBLE);
            bat1out.setText((text));
            setScoreBackgrounds(runs, extra, bowlerext, bat1ball, bat2ball);
            ballname.setText("W");
            autoScroll = true;

        } else {
            bat1ball.setText("-");
            bat2ball.setVisibility(View.GONE);
            bat2out.setVisibility(View.VISIBLE);
            bat2out.setText((text));
            setScoreBackgrounds(runs, extra, bowlerext, bat1ball, bat2ball);
            ballname.setText("W");
            autoScroll = true;
        }

    }

    // Stump out
    public void recordStumpOut(int runs, int extra, String text) {

        // A non-zero extra is shown as a "wd" prefix followed by the number, for example extra 2
        // gives "wd2". This is the reverse of the other methods, where the suffix comes after the
        // number ("2wd"). A zero extra shows "-".
        isPending = true;
        View ballView = scoreContainer.getChildAt(ballIndex2);

        TextView ballname = ballView.findViewById(R.id.ballname);
        TextView bowlerext = ballView.findViewById(R.id.bowler);
        TextView bat1ball = ballView.findViewById(R.id.striker);
        TextView bat2ball = ballView.findViewById(R.id.runner);
        TextView bat1out = ballView.findViewById(R.id.outtext1);
        TextView bat2out = ballView.findViewById(R.id.outtext2);
        ImageView ballicon = ballView.findViewById(R.id.ball);

        if (strikePosition == 0) {
            bat2ball.setText("-");
            bat1ball.setVisibility(View.GONE);
            bat1out.setVisibility(View.VISIBLE);
            bat1out.setText(("Stump Out\n" + text));
            setScoreBackgrounds(runs, extra, bowlerext, bat1ball, bat2ball);
            ballname.setText("W");


            if (extra == 0) {
                bowlerext.setText("-");
            } else {
                bowlerext.setText("wd" + String.valueOf(extra));
                ballicon.setVisibility(View.GONE);
                bowlerext.setVisibility(View.VISIBLE);


            }
            autoScroll = true;

        } else {
            bat1ball.setText("-");
            bat2ball.setVisibility(View.GONE);
            bat2out.setVisibility(View.VISIBLE);
            bat2out.setText(("Stump Out\n" + text));
            setScoreBackgrounds(runs, extra, bowlerext, bat1ball, bat2ball);
            ballname.setText("W");
            if (extra == 0) {
                bowlerext.setText("-");
            } else {
                bowlerext.setText("wd" + String.valueOf(extra));
                ballicon.setVisibility(View.GONE);
                bowlerext.setVisibility(View.VISIBLE);

            }

            autoScroll = true;


        }

    }

    // Runout and other dismissals with runs credited at the given end
    public void recordRunOut(int runs, int extras, String nature, int strikeSide, int endSide, String wtype) {

        // strikeSide picks which out text carries wtype (0 gives outtext1, otherwise outtext2). It
        // is read from the argument, not from strikePosition. endSide picks where runs are shown:
        // 1 is the column-two cell, anything else the column-one cell. Both batter cells stay
        // visible.
        isPending = true;
        View ballView = scoreContainer.getChildAt(ballIndex2);

        TextView ballname = ballView.findViewById(R.id.ballname);
        TextView bowlerext = ballView.findViewById(R.id.bowler);
        ImageView ballicon = ballView.findViewById(R.id.ball);

        TextView bat1ball = ballView.findViewById(R.id.striker);
        TextView bat2ball = ballView.findViewById(R.id.runner);
        TextView bat1out = ballView.findViewById(R.id.outtext1);
        TextView bat2out = ballView.findViewById(R.id.outtext2);

        if (!nature.equals("")) {
            bowlerext.setVisibility(View.VISIBLE);
            ballicon.setVisibility(View.GONE);
            switch (nature) {
                case "wide":
                    bowlerext.setText(String.valueOf(extras) + "wd");
                    break;
                case "noball":
                    bowlerext.setText(String.valueOf(extras) + "nb");
                    break;
                case "bye":
                    bowlerext.setText(String.valueOf(extras) + "by");
                    break;
                case "legbye":
                    bowlerext.setText(String.valueOf(extras) + "lb");
                    break;
                case "run":
                    break;
            }
        } else {
            // With an empty nature the bowler cell shows "-", not the "0" used by the other
            // dismissals.
            bowlerext.setText("-");
        }

        // "Timedout" is compared exactly, including case. It overrides any extra drawn above, so
        // the bowler cell shows "-".
        if (wtype.equals("Timedout")) {
            bowlerext.setVisibility(View.VISIBLE);
            bowlerext.setText("-");
            ballicon.setVisibility(View.GONE);
        }

        if (strikeSide == 0) {
            // Resets column two first, so a stale value is never left when runs are written into
            // column one.
            bat2ball.setText("-");
            if (endSide == 1) {
                bat1ball.setText("-");
                if (!wtype.equals("Timedout")) {
                    bat2ball.setText(String.valueOf(runs));
                } else {
                    bat2ball.setText("-");
                    // For a timed out dismissal no runs are shown, and -1 is what
                    // setScoreBackgrounds receives instead of the caller's runs.
                    runs = -1;
                }

            } else {
                bat2ball.setText("-");
                if (!wtype.equals("Timedout")) {
                    bat1ball.setText(String.valueOf(runs));
                } else {
                    bat1ball.setText("-");
                    runs = -1;
                }
            }


            bat1out.setVisibility(View.VISIBLE);
            bat1out.setText((wtype));
            setScoreBackgrounds(runs, extras, bowlerext, bat1ball, bat2ball);
            ballname.setText("W");
            autoScroll = true;

        } else {
            // Resets column one first; the branch below then writes runs into one column and "-"
            // into the other.
            bat1ball.setText("-");

            if (endSide == 1) // 1 non striker end
            {
                bat1ball.setText("-");
                if (!wtype.equals("Timedout")) {
                    bat2ball.setText(String.valueOf(runs));
                } else {
                    bat2ball.setText("-");
                    runs = -1;
                }
            } else {

                bat2ball.setText("-");
                if (!wtype.equals("Timedout")) {
                    bat1ball.setText(String.valueOf(runs));
                } else {
                    bat1ball.setText("-");
                    runs = -1;
                }


            }

            bat2out.setVisibility(View.VISIBLE);
            bat2out.setText((wtype));
            setScoreBackgrounds(runs, extras, bowlerext, bat1ball, bat2ball);
            ballname.setText("W");
            autoScroll = true;


        }

    }

    boolean dataLoaded = false;
    String resultText = "";
    String statusText = "";

    /**
     * Decides whether openNextScreen opens WicketFragment or only closes the overlay.
     */
    public void setWicketMode(boolean flag){
        isPaused = flag;

    }

    /**
     * The flags are checked in a fixed order, so only the first one set gets handled. If none is
     * set, the view hands over to SetupScoreFragment for the current innings.
     */
    public void openNextScreen(){
        if(isBowlerChanged){
            // isPaused, set by setWicketMode, decides between opening WicketFragment and closing
            // the overlay. The free-hit state is passed as the string "yes" or "no".
            if(isPaused){
                Fragment fr = new WicketFragment();
                Bundle b = new Bundle();
                b.putString("team2",team2Players.toString());
                b.putInt("striker_index",strikerIndex);
                b.putInt("runner_index",runnerIndex);
                b.putInt("bowler_index",bowlerIndex2);
                if(freeHit){
                    b.putString("freehit","yes");
                }else{
                    b.putString("freehit","no");
                }

                fr.setArguments(b);
                getFragmentManager().beginTransaction().replace(R.id.wicketcontainer,fr).commit();
            }else{
                toggleWicketScreen();
            }
        }else if(isBatterChanged){
            toggleOutScreen();
        }else if(isOverChanged){

        }
        else if(completedFlag){
            toggleSummaryScreen();
        }else{
            needsRefresh = true;
            inningsLayout.setVisibility(View.GONE);
            needsRefresh = false;

            Fragment f = new SetupScoreFragment();
            Bundle b = new Bundle();
            b.putString("innings",currentInnings);
            f.setArguments(b);
            getFragmentManager().beginTransaction().replace(R.id.match_container, f).commit();
        }
    }

    /**
     * Each toggle uses its flag as the record of whether its overlay is showing. Calling it twice
     * restores the scoring view, so the flag must only be changed through the toggle.
     */
    public void toggleWicketScreen(){
        if(!isBowlerChanged){
            scrollView.setVisibility(View.GONE);
            contentLayout.setVisibility(View.GONE);
            rootView.findViewById(R.id.topbar).setVisibility(View.GONE);
            overlayLayout.setVisibility(View.VISIBLE);
            isBowlerChanged = true;
        }else{
            contentLayout.setVisibility(View.VISIBLE);
            scrollView.setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.topbar).setVisibility(View.VISIBLE);
            overlayLayout.setVisibility(View.GONE);
            isBowlerChanged = false;
        }
    }

    public void toggleOutScreen(){
        if(!isBatterChanged){
            scrollView.setVisibility(View.GONE);
            contentLayout.setVisibility(View.GONE);
            rootView.findViewById(R.id.topbar).setVisibility(View.GONE);
            extrasSheet.setVisibility(View.VISIBLE);
            isBatterChanged = true;
        }else{
            scrollView.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.topbar).setVisibility(View.VISIBLE);
            extrasSheet.setVisibility(View.GONE);
            isBatterChanged = false;
        }
    }

    public void toggleBowlerScreen(){
        if(!isOverChanged){
            scrollView.setVisibility(View.GONE);
            contentLayout.setVisibility(View.GONE);
            rootView.findViewById(R.id.topbar).setVisibility(View.GONE);
            nextBowlerLayout.setVisibility(View.VISIBLE);
            isOverChanged = true;
        }else{
            scrollView.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.topbar).setVisibility(View.VISIBLE);
            nextBowlerLayout.setVisibility(View.GONE);
            isOverChanged = false;
        }
    }
    public void showRunOut(int wicketRuns,int runoutType,String outPlayerType,String outPlayer,int nextOut,int runnerPos){
        isPending = true;


        // 1. Get the score row


        View row = scoreContainer.getChildAt(ballIndex2);


        // 2. Look up all views
        TextView sno = row.findViewById(R.id.ballname);
        TextView nor = row.findViewById(R.id.bowler);
        ImageView barDiv = row.findViewById(R.id.ball);
        TextView batsman = row.findViewById(R.id.striker);
        TextView batsman2 = row.findViewById(R.id.runner);
        TextView wtype1 = row.findViewById(R.id.outtext1);
        TextView wtype2 = row.findViewById(R.id.outtext2);

        // Update NOR text
        if(!outPlayerType.equals("")){
            nor.setVisibility(View.VISIBLE);
            barDiv.setVisibility(View.GONE);
            switch(outPlayerType){
                case "noball":
                    nor.setText(runoutType+"nb");

                    break;
                case "run":
                    break;
                case "wide":
                    nor.setText(runoutType+"wd");break;
                case "bye":
                    nor.setText(runoutType+"by");break;
                case "legbye":
                    nor.setText(runoutType+"lb");break;

            }

        }else{
            nor.setText("-");

        }

        // Out player
        if(nextOut==0){
            batsman2.setText("-");
            // With runnerPos 1 the runs go in the runner column and the striker column shows "-".
            // Any other value puts them in the striker column.
            if(runnerPos == 1){
                batsman.setText("-");
                batsman2.setText(String.valueOf(wicketRuns));
            }else{
                batsman2.setText("-");
                batsman.setText(String.valueOf(wicketRuns));

            }
            wtype1.setVisibility(View.VISIBLE);
            wtype1.setText("Run Out\n"+outPlayer);
            setScoreBackgrounds(wicketRuns,runoutType,nor,batsman,batsman2);
            sno.setText("W");
            autoScroll = true;



        }else{
            batsman.setText("-");

            if(runnerPos == 1){
                batsman.setText("-");
                batsman2.setText(String.valueOf(wicketRuns));
            }else{
                batsman2.setText("-");
                batsman.setText(String.valueOf(wicketRuns));

            }

            wtype2.setVisibility(View.VISIBLE);
            wtype2.setText("Run Out\n"+outPlayer);
            setScoreBackgrounds(wicketRuns,runoutType,nor,batsman,batsman2);
            sno.setText("W");
            autoScroll = true;
        }

    }


    /**
     * Call this only after the row texts are set: each batsman cell is coloured by whether its
     * current text is "-". Negative runs turn both batsman cells gray whatever their text.
     */
    public void setScoreBackgrounds(int runs,int runNum,TextView nor,TextView batsman,TextView batsman2){
        // Ball background
        if(runNum > 0 || runs > 0){
            nor.setBackground(requireActivity().getResources().getDrawable(R.drawable.scoring_green));
        }else{
            nor.setBackground(requireActivity().getResources().getDrawable(R.drawable.scoring_gray));
        }

// Batsman backgrounds
        if(runs >= 0){

            if(batsman.getText().toString().equals("-")){
                batsman.setBackground(requireActivity().getResources().getDrawable(R.drawable.scoring_gray));
            }else{
                batsman.setBackground(requireActivity().getResources().getDrawable(R.drawable.scoring_green));
            }
            if(batsman2.getText().toString().equals("-")){
                batsman2.setBackground(requireActivity().getResources().getDrawable(R.drawable.scoring_gray));
            }else{
                batsman2.setBackground(requireActivity().getResources().getDrawable(R.drawable.scoring_green));
            }

        }else{
            batsman.setBackground(requireActivity().getResources().getDrawable(R.drawable.scoring_gray));
            batsman2.setBackground(requireActivity().getResources().getDrawable(R.drawable.scoring_gray));
        }

    }
    public void toggleSummaryScreen(){
        if(!completedFlag){
            rootView.findViewById(R.id.topbar).setVisibility(View.GONE);
            scrollView.setVisibility(View.GONE);
            contentLayout.setVisibility(View.GONE);
            scoreboardLayout.setVisibility(View.VISIBLE);
            completedFlag = true;
        }else{
            rootView.findViewById(R.id.topbar).setVisibility(View.VISIBLE);
            scrollView.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.VISIBLE);
            scoreboardLayout.setVisibility(View.GONE);
            completedFlag = false;
        }

    }


    public void markBatting(int player){
        // The entry is rebuilt and then removed and re-added at the same index, so the list order
        // is kept.
        JsonList playerList = JsonParser.parse(battingPlayers.toString());
        JsonDocument battingPlayer = playerList.getDocument(player);
        JsonDocument p_batting = battingPlayer.getDocument("p_batting");
        p_batting.put("innings","yes");
        battingPlayer.put("p_batting",p_batting);
        playerList.remove(player);
        playerList.add(player,battingPlayer);

        try{
            battingPlayers = new JSONArray(playerList.toString());

            // Only "innings1" and "innings2" write back into matchData2; any other value changes
            // battingPlayers alone. A JSON error is printed and ignored, and battingPlayers may
            // already have been replaced by then.
            if(currentInnings.equals("innings1")){
                matchData2.getJSONObject("innings1").getJSONObject("team1").put("player_list",battingPlayers);
            }else if(currentInnings.equals("innings2")){

                matchData2.getJSONObject("innings2").getJSONObject("team1").put("player_list",battingPlayers);
            }
        }catch (JSONException e){
            e.printStackTrace();
        }


    }

    /**
     * Works like markBatting but sets "out" to "yes" in p_batting.
     */
    public void markOut(int player){
        JsonList playerList = JsonParser.parse(battingPlayers.toString());
        JsonDocument battingPlayer = playerList.getDocument(player);
        JsonDocument p_batting = battingPlayer.getDocument("p_batting");
        p_batting.put("out","yes");
        battingPlayer.put("p_batting",p_batting);
        playerList.remove(player);
        playerList.add(player,battingPlayer);
        try{
            battingPlayers = new JSONArray(playerList.toString());

            if(currentInnings.equals("innings1")){
                matchData2.getJSONObject("innings1").getJSONObject("team1").put("player_list",battingPlayers);
            }else if(currentInnings.equals("innings2")){

                matchData2.getJSONObject("innings2").getJSONObject("team1").put("player_list",battingPlayers);
            }
        }catch (JSONException e){
            e.printStackTrace();
        }


    }




    public void showOver(int overNumber) {

    scoreContainer.removeAllViews();
    currentOver = overNumber;
    activeOver = overNumber;
    // Entry stays locked unless the branch below unlocks it for the live over.
    ballLocked = true;

    if (currentInnings.equals("innings1")) {
        // An over with no recorded summary can only be opened if it is the live over. Only then is
        // ball entry unlocked and a fresh row added. Any later over shows the completed layout and
        // a toast.
        if(innings1Summary.length()<=overNumber){
            if(overNumber==overIndex) {
                autoScroll = true;
                ballLocked = false;
                try {
                    if (innings1Summary.length() > overNumber && innings1Summary.getJSONArray(overNumber).length() != 0) {


                        loadOver(overNumber);
                    } else {

                        addScoreRow();
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }

                inningsLayout.setVisibility(View.VISIBLE);
                // The scroll is posted with a 100 ms delay so the new row is laid out before
                // scrolling to the bottom.
                scrollView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                    }
                }, 100);
                completedLayout.setVisibility(View.GONE);
            }else{
                inningsLayout.setVisibility(View.GONE);
                completedLayout.setVisibility(View.VISIBLE);
                showToast("This over is not yet started");
            }
        }else {
            inningsLayout.setVisibility(View.GONE);
            completedLayout.setVisibility(View.VISIBLE);
            loadOver(overNumber);
        }

    } else if (currentInnings.equals("innings2")) {
        if (innings2Summary.length() <= overNumber) {
            if (overNumber == overIndex) {
                autoScroll = true;
                ballLocked = false;
                try {
                    if (innings2Summary.length() > overNumber && innings2Summary.getJSONArray(overNumber).length() != 0) {


                        loadOver(overNumber);
                    } else {

                        addScoreRow();
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }

                inningsLayout.setVisibility(View.VISIBLE);
                scrollView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                    }
                }, 100);
                completedLayout.setVisibility(View.GONE);
            }else{
                inningsLayout.setVisibility(View.GONE);
                completedLayout.setVisibility(View.VISIBLE);
                showToast("This over is not yet started");

            }


        } else {
            inningsLayout.setVisibility(View.GONE);
            completedLayout.setVisibility(View.VISIBLE);
            loadOver(overNumber);
        }

    }


}
private void loadOver(int overNumber){
    try {

        if (currentInnings.equals("innings1")) {
             // The innings is passed on as 0 or 1. If overNumber is past the summary, getJSONArray
             // throws and nothing further is shown for this over.
             loadBalls(innings1Summary.getJSONArray(overNumber),0);
        } else if (currentInnings.equals("innings2")) {
              loadBalls(innings2Summary.getJSONArray(overNumber),1);

        }

        // Rows for new entry are added only for the live over of a started innings that isn't
        // completed. inningsStarted must be non-null here.
        if(inningsStarted.equals("yes")&& overIndex == overNumber && !matchStatus.equals("completed")) {
            if (currentInnings.equals("innings1")) {
                inningsLayout.setVisibility(View.VISIBLE);
                scrollView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.fullScroll(ScrollView.FOCUS_DOWN);


                    }
                }, 100);
                completedLayout.setVisibility(View.GONE);
                if (isEditing) {
                    // A count of 6 means the over is finished. For example, 3 balls bowled gives
                    // ballNumber 4.
                    if (innings1Balls != 6) {
                        ballNumber = innings1Balls + 1;
                        // loadBalls sets ballLogEnabled whenever the over has at least one ball,
                        // so this usually forces autoScroll on.
                        if (ballLogEnabled) {
                            autoScroll = true;
                        } else if (innings1Summary.getJSONArray(overNumber).length() == 0) {  // 1st ball of every over
                            autoScroll = true;
                        } else {
                            autoScroll = false;
                        }

                        addScoreRow();
                    } else if (innings1Balls == 6) { // after completing every over
                        ballNumber = 1;
                        autoScroll = true;
                        addScoreRow();
                    }


                } else {
                    if (innings1Balls != 6) {
                        ballNumber = innings1Balls + 1;
                        if (ballLogEnabled) {
                            autoScroll = true;
                        } else if (innings1Summary.getJSONArray(overNumber).length() == 0) {  // 1st ball of every over
                            autoScroll = true;
                        } else {
                            autoScroll = false;
                        }

                        addScoreRow();
                    }

                }



            } else if (currentInnings.equals("innings2")) {
                inningsLayout.setVisibility(View.VISIBLE);
                scrollView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.fullScroll(ScrollView.FOCUS_DOWN);


                    }
                }, 100);
                completedLayout.setVisibility(View.GONE);
                if (isEditing) {
                    if (innings2Balls != 6) {
                        ballNumber = innings2Balls + 1;
                        if (ballLogEnabled) {
                            autoScroll = true;
                        } else if (innings2Summary.getJSONArray(overNumber).length() == 0) {  // 1st ball of every over
                            autoScroll = true;
                        } else {
                            autoScroll = false;
                        }

                        addScoreRow();
                    } else if (innings2Balls == 6) { // after completing every over
                        ballNumber = 1;
                        autoScroll = true;
                        addScoreRow();
                    }


                } else {
                    if (innings2Balls != 6) {
                        ballNumber = innings2Balls + 1;
                        if (ballLogEnabled) {
                            autoScroll = true;
                        } else if (innings2Summary.getJSONArray(overNumber).length() == 0) {  // 1st ball of every over
                            autoScroll = true;
                        } else {
                            autoScroll = false;
                        }

                        addScoreRow();
                    }

                }
            }
        }
    
    }catch (JSONException ex){ex.printStackTrace();}

}
private void loadBalls(JSONArray balls,int innings){
    try {
        for (int i = 0; i < balls.length(); i++) {
            JSONObject ball = balls.getJSONObject(i);

            // The flag is set only when the over holds a ball, so an empty over leaves it
            // unchanged.
            if(i == 0){
                ballLogEnabled = true;
            }
            renderBall(ball,innings,i);

        }
    } catch (JSONException e) {
        e.printStackTrace();
    }

}


    int currentIndex;
    int selectedIndex;
    /**
     * This is the latest header row. Each ball row updates the strike markers on this header in
     * place.
     */
    View headerRow;
    /**
     * p1i always indexes the batter on strike in battingPlayers, and p2i the other batter,
     * whichever slot s_pos names.
     */
    int p1i=-1;
    int p2i=-1;
    int b_index=-1;
    /**
     * A value of 0 means the p1 slot is on strike and 1 means the p2 slot is. It is recomputed for
     * every ball in renderBall.
     */
    int si=-1;
    /**
     * When true, the next renderBall call first adds a header row. It is set back to true after a
     * wicket or a retirement, so the next ball starts under a fresh header.
     */
    boolean needsHeader = true;
    boolean wicketLoop = false;
    /**
     * This counts consecutive wicket balls and drops back to 0 on any ball without a wicket.
     */
    int wicketCount=0;
    String bowlerId="";


    /**
     * Adds one ball to scoreContainer, adding a header row first when needsHeader is set. pos is the
     * ball's position as given by the caller. It is stored in ballIndex and captured by the tap
     * handler.
     */
    private void renderBall(JSONObject data,int over, int pos){
        try{
            freeHit = data.getBoolean("freehit");
            // If a key is missing, the rest of this block is skipped, and si, p1i and p2i keep
            // their values from the previous ball.
            si = data.getInt("s_pos");
            if (si==0) {
                p1i = data.getInt("p1_index");
                p2i = data.getInt("p2_index");
            } else {
                p2i = data.getInt("p1_index");
                p1i = data.getInt("p2_index");
            }
            // odd runs on a legal ball change the strike
            if(!data.get("wicket").equals("yes")) {
                int batterRuns = 0;
                if (si==0)
                    batterRuns = data.getInt("p1_runs");
                else
                    batterRuns = data.getInt("p2_runs");
                if (si==0) {
                    if (batterRuns % 2 != 0) {
                        si = 1;
                    }
                } else {
                    if (batterRuns % 2 != 0) {
                        si = 0;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The header branch calls renderBall again with needsHeader cleared. That second call takes the
        // else branch, so the recursion is exactly one level deep and each header is followed by
        // the ball that caused it.
        if(needsHeader){
            // header row with bowler, striker and runner, then the ball itself
            LayoutInflater inflater = (LayoutInflater)
                    getActivity().getApplicationContext()
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflating with a null parent discards the layout's root params. A fixed height is
            // therefore set before addView.
            View newView = inflater.inflate(R.layout.header_scoring, null);
            final CircleImageView pmbowler = (CircleImageView) newView.findViewById(R.id.pm_bowler);
            final CircleImageView pmstriker = (CircleImageView) newView.findViewById(R.id.pm_striker);
            final CircleImageView pmrunner = (CircleImageView) newView.findViewById(R.id.pm_runner);
            final TextView p1_strike = (TextView) newView.findViewById(R.id.p1_strike);
            final TextView p2_strike=(TextView) newView.findViewById(R.id.p2_strike);
            TextView bowlerobj = (TextView) newView.findViewById(R.id.bowler_name);
            TextView strikerobj = (TextView) newView.findViewById(R.id.striker_name);
            TextView runnerobj = (TextView) newView.findViewById(R.id.runner_name);

            try {
                if (si == 0) {
                    p1_strike.setVisibility(View.VISIBLE);
                    p2_strike.setVisibility(View.GONE);
                } else {
                    p1_strike.setVisibility(View.GONE);
                    p2_strike.setVisibility(View.VISIBLE);
                }
                String profilePictureUrl = "";
                String strikerUrl = "";
                String runnerUrl = "";

                // Any index outside team2Players or battingPlayers raises JSONException here. The
                // header is still added, with the names and images that were set before the
                // failure.
                b_index = data.getInt("b_index");
                profilePictureUrl = team2Players.getJSONObject(b_index).get("profile_pic").toString();
                bowlerobj.setText(team2Players.getJSONObject(b_index).get("name").toString());
                strikerUrl = battingPlayers.getJSONObject(p1i).get("profile_pic").toString();
                strikerobj.setText(battingPlayers.getJSONObject(p1i).get("name").toString());
                runnerUrl = battingPlayers.getJSONObject(p2i).get("profile_pic").toString();
                runnerobj.setText(battingPlayers.getJSONObject(p2i).get("name").toString());

                ProfileImageLoader.loadImageWithFallback(getActivity(), pmbowler, profilePictureUrl, R.drawable.male);
                ProfileImageLoader.loadImageWithFallback(getActivity(), pmstriker, strikerUrl, R.drawable.male);
                ProfileImageLoader.loadImageWithFallback(getActivity(), pmrunner, runnerUrl, R.drawable.male);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            // 70dp becomes about 210px at a display density of 3.0.
            float dip = 70f;
            DisplayMetrics r = getResources().getDisplayMetrics();
            float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, r);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    (int) px
            );
            newView.setLayoutParams(params);
            scoreContainer.addView(newView);
            headerRow = newView;
            needsHeader = false;
            renderBall(data,over,pos);
        }else{
            LayoutInflater inflater = (LayoutInflater)
                    getActivity().getApplicationContext()
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View newView = inflater.inflate(R.layout.score_balls, null);
            wicketLoop = false;
            final TextView ballname = (TextView) newView.findViewById(R.id.ballname);
            final TextView bowler = (TextView) newView.findViewById(R.id.bowler);
            final TextView striker = (TextView) newView.findViewById(R.id.striker);
            final TextView runner = (TextView) newView.findViewById(R.id.runner);
            final TextView outText1 = (TextView) newView.findViewById(R.id.outtext1);
            final TextView outText2 = (TextView) newView.findViewById(R.id.outtext2);
            final TextView retired = (TextView) newView.findViewById(R.id.bowlertxt);
            // These markers belong to the current header, not to this ball row. Without a header
            // in place, headerRow would be null here.
            final TextView p1_strike = (TextView) headerRow.findViewById(R.id.p1_strike);
            final TextView p2_strike = (TextView) headerRow.findViewById(R.id.p2_strike);
            final ImageView image = (ImageView) newView.findViewById(R.id.ball);
            if (si == 0) {
                p1_strike.setVisibility(View.VISIBLE);
                p2_strike.setVisibility(View.GONE);
            } else {
                p1_strike.setVisibility(View.GONE);
                p2_strike.setVisibility(View.VISIBLE);
            }
            if(freeHit){
                ballname.setText("FH");
            }

            try {
                // bowlerId holds the _id of the bowler of the latest wicket ball. It is kept only
                // while wickets fall on consecutive balls.
                if(data.get("wicket").equals("yes")){
                    needsHeader = true;
                    wicketLoop = true;
                    wicketCount++;
                    bowlerId = team2Players.getJSONObject(data.getInt("b_index")).get("_id").toString();
                    Log.d("bowler_landmarks",String.valueOf(wicketCount));
                    // On the sixth wicket ball in a row the count reaches 6 and exceeds 5. The
                    // counter then returns to 0 and bowlerId is cleared. Counts 1 to 5 keep
                    // bowlerId set.
                    if(wicketCount > 5){
                        wicketCount = 0;
                        bowlerId = "";
                    }
                }else{
                    wicketCount = 0;
                    bowlerId = "";
                    wicketLoop=false;
                }
                String p1 = data.get("p1_runs").toString();
                String p2 = data.get("p2_runs").toString();
                String ball_name = data.getString("ballname");
                String b_r = data.get("b_runs").toString();
                // The p1 and p2 branches each fill only their own run and out text. The ball label
                // "W" is set later, from the wicket flag, regardless of which batter is out.
                if (data.get("p1_out").equals("yes")) {
                    ballname.setText("W");
                    String wicketType = data.get("wicket_type").toString();

                    // Wicket type names are matched case-sensitively: "caught", "stumped" and
                    // "runout" are lower case, while the others are capitalised. An unmatched type
                    // leaves only the "W" label.
                    switch (wicketType) {
                        case "Bowled":
                        case "LBW":
                        case "Hit Wicket":
                        case "Hit ball Twice":
                        case "Timedout": {
                            if (!data.get("p1_runs").toString().equals("0")) {
                                striker.setVisibility(View.VISIBLE);
                                striker.setText(data.get("p1_runs").toString());
                            }else{
                                striker.setVisibility(View.GONE);
                            }
                            outText1.setVisibility(View.VISIBLE);
                            outText1.setGravity(Gravity.CENTER);
                            outText1.setText(data.get("wicket_type").toString());

                            break;
                        }
                        case "caught": {
                            striker.setVisibility(View.GONE);
                            outText1.setVisibility(View.VISIBLE);
                            outText1.setGravity(Gravity.CENTER);
                            // The fielder name appears only when t_index is anything other than
                            // the string "-1". An integer -1 does not equal the string, so it
                            // still shows the name.
                            if(!data.get("t_index").equals("-1")){
                                outText1.setText("Catch Out"+"\n"+data.get("t_name").toString());
                            }
                            break;
                        }
                        case "stumped": {
                            striker.setVisibility(View.GONE);
                            outText1.setVisibility(View.VISIBLE);
                            outText1.setGravity(Gravity.CENTER);
                            if(!data.get("t_index").equals("-1")){
                                outText1.setText("Stump Out"+"\n"+data.get("t_name").toString());
                            }
                            break;
                        }
                        case "runout": {
                            if (!data.get("p1_runs").toString().equals("0")) {
                                striker.setVisibility(View.VISIBLE);
                                striker.setText(data.get("p1_runs").toString());
                            }else{
                                striker.setVisibility(View.GONE);
                            }
                            outText1.setVisibility(View.VISIBLE);
                            outText1.setGravity(Gravity.CENTER);
                            if(!data.get("t_index").equals("-1")){
                                outText1.setText("Run Out"+"\n"+data.get("t_name").toString());
                            }
                            break;
                        }
                        case "Handled Ball": {
                            if (!data.get("p1_runs").toString().equals("0")) {
                                striker.setVisibility(View.VISIBLE);
                                striker.setText(data.get("p1_runs").toString());
                            }else{
                                striker.setVisibility(View.GONE);
                            }
                            outText1.setVisibility(View.VISIBLE);
                            outText1.setGravity(Gravity.CENTER);
                            outText1.setText("Handled Ball");
                            break;
                        }
                        case "Obstructing the Field": {
                            if (!data.get("p1_runs").toString().equals("0")) {
                                striker.setVisibility(View.VISIBLE);
                                striker.setText(data.get("p1_runs").toString());
                            }else{
                                striker.setVisibility(View.GONE);
                            }
                            outText1.setVisibility(View.VISIBLE);
                            outText1.setGravity(Gravity.CENTER);
                            outText1.setText("Obstructing the Field");
                            break;
                        }
                    }
                }else if(data.get("p1_out").equals("retired")){
                    bowler.setVisibility(View.VISIBLE);
                    image.setVisibility(View.GONE);
                    bowler.setText("-");
                    runner.setText("-");
                    striker.setVisibility(View.GONE);
                    outText1.setVisibility(View.VISIBLE);
                    outText1.setText("Retired Hurt");
                    ballname.setText("-");
                    needsHeader=true;
                }else if(data.getInt("s_pos") == 0){
                    // Batter runs are shown only for a legal ball or a no-ball. Wides, byes and
                    // leg-byes show "-", because those runs are not the batter's.
                    if(!p1.equals("") && (data.getString("extra_type").equals("") || (data.getString("extra_type").equals("noball")))){
                        if(data.get("wicket_type").toString().equals("Timedout")){
                            striker.setText("-");
                        }else{
                            striker.setText(p1);
                        }
                    }else striker.setText("-");
                }else{
                    striker.setText("-");
                }

                if (data.get("p2_out").equals("yes")) {
                    ballname.setText("W");
                    String wicketType = data.get("wicket_type").toString();

                    switch (wicketType) {
                        case "Bowled": {
                            if (!data.get("p2_runs").toString().equals("0")) {
                                runner.setVisibility(View.VISIBLE);
                                runner.setText(data.get("p2_runs").toString());
                            }else{
                                runner.setVisibility(View.GONE);
                            }
                            outText2.setVisibility(View.VISIBLE);
                            outText2.setGravity(Gravity.CENTER);
                            outText2.setText(data.get("wicket_type").toString());

                            break;
                        }
                        case "caught": {
                            runner.setVisibility(View.GONE);
                            outText2.setVisibility(View.VISIBLE);
                            outText2.setGravity(Gravity.CENTER);
                            if(!data.get("t_index").equals("-1")){
                                outText2.setText("Catch Out"+"\n"+data.get("t_name").toString());
                            }
                            break;
                        }
                        case "stumped": {
                            runner.setVisibility(View.GONE);
                            outText2.setVisibility(View.VISIBLE);
                            outText2.setGravity(Gravity.CENTER);
                            if(!data.get("t_index").equals("-1")){
                                outText2.setText("Stump Out"+"\n"+data.get("t_name").toString());
                            }
                            break;
                        }
                        case "runout": {
                            if (!data.get("p2_runs").toString().equals("0")) {
                                runner.setVisibility(View.VISIBLE);
                                runner.setText(data.get("p2_runs").toString());
                            }else{
                                runner.setVisibility(View.GONE);
                            }
                            outText2.setVisibility(View.VISIBLE);
                            outText2.setGravity(Gravity.CENTER);
                            if(!data.get("t_index").equals("-1")){
                                outText2.setText("Run Out"+"\n"+data.get("t_name").toString());
                            }
                            break;
                        }
                        case "Handled Ball": {
                            if (!data.get("p2_runs").toString().equals("0")) {
                                runner.setVisibility(View.VISIBLE);
                                runner.setText(data.get("p2_runs").toString());
                            }else{
                                runner.setVisibility(View.GONE);
                            }
                            outText2.setVisibility(View.VISIBLE);
                            outText2.setGravity(Gravity.CENTER);
                            outText2.setText("Handled Ball");
                            break;
                        }
                        case "Obstructing the Field": {
                            if (!data.get("p2_runs").toString().equals("0")) {
                                runner.setVisibility(View.VISIBLE);
                                runner.setText(data.get("p2_runs").toString());
                            }else{
                                runner.setVisibility(View.GONE);
                            }
                            outText2.setVisibility(View.VISIBLE);
                            outText2.setGravity(Gravity.CENTER);
                            outText2.setText("Obstructing the Field");
                            break;
                        }
                        case "LBW":
                        case "Hit Wicket":
                        case "Hit ball Twice":
                        case "Timedout": {
                            if (!data.get("p2_runs").toString().equals("0")) {
                                runner.setVisibility(View.VISIBLE);
                                runner.setText(data.get("p2_runs").toString());
                            }else{
                                runner.setVisibility(View.GONE);
                            }
                            outText2.setVisibility(View.VISIBLE);
                            outText2.setGravity(Gravity.CENTER);
                            outText2.setText(data.get("wicket_type").toString());

                            break;
                        }
                    }
                }else if(data.get("p2_out").equals("retired")){
                    bowler.setVisibility(View.VISIBLE);
                    image.setVisibility(View.GONE);
                    bowler.setText("-");
                    striker.setText("-");
                    runner.setVisibility(View.GONE);
                    outText2.setVisibility(View.VISIBLE);
                    outText2.setText("Retired Hurt");
                    ballname.setText("-");
                    needsHeader=true;
                }else{
                    if(data.getInt("s_pos") == 1){
                        if(!p2.equals("") && (data.getString("extra_type").equals("") || (data.getString("extra_type").equals("noball")))){
                            if(data.get("wicket_type").toString().equals("Timedout")){
                                runner.setText("-");
                            }else{
                                runner.setText(p2);
                            }
                        }else runner.setText("-");
                    }else{
                        runner.setText("-");
                    }
                    // The ball name is set here only when the p2 batter is neither out nor
                    // retired. The wicket check below then overrides it with "W".
                    ballname.setText(ball_name);
                }
                if (data.get("wicket").equals("yes")) {
                    ballname.setText("W");
                }

                // With no extra, the bowler column shows plain runs and the ball image stays
                // visible. Any extra hides the image and shows a suffixed label instead.
                if(data.getString("extra_type").equals("")) {
                    bowler.setText(b_r);
                }
                else{
                    image.setVisibility(View.GONE);
                    bowler.setVisibility(View.VISIBLE);
                    // An extra_type that matches none of these cases hides the image but leaves
                    // the bowler text unset.
                    switch(data.getString("extra_type")){
                        case "wide":
                            // For example, a b_runs value of 1 shows "1wd".
                            bowler.setText(data.get("b_runs").toString()+"wd");
                            break;
                        case "noball":
                            // When runstatus is "yes" the label is always "nb1". Otherwise it is
                            // the runs plus "nb", for example "2nb".
                            if(data.get("runstatus").toString().equals("yes")){
                                bowler.setText("nb1");
                            }else{
                                bowler.setText(b_r+"nb");
                            }

                            break;
                        case "legbye":
                            bowler.setText(b_r+"lb");
                            break;
                        case "bye":
                            bowler.setText(b_r+"by");
                            break;
                    }
                }
                // The retirement blocks run after the extras switch so that their dashes and
                // "Retired Hurt" replace any extras label set above.
                if(data.getString("ballname").equals("retired")){
                    needsHeader = true;
                    retired.setVisibility(View.VISIBLE);
                    retired.setText("Retired Hurt");
                    bowler.setVisibility(View.GONE);
                    ballname.setText("-");
                    image.setVisibility(View.GONE);
                }
                if(data.get("p1_out").equals("retired")){
                    bowler.setVisibility(View.VISIBLE);
                    image.setVisibility(View.GONE);
                    bowler.setText("-");
                    runner.setText("-");
                    striker.setVisibility(View.GONE);
                    outText1.setVisibility(View.VISIBLE);
                    outText1.setText("Retired Hurt");
                    ballname.setText("-");
                    needsHeader=true;
                    if(data.getString("ballname").equals("retired")){
                        retired.setVisibility(View.VISIBLE);
                        retired.setText("Retired Hurt");
                        bowler.setVisibility(View.GONE);
                        ballname.setText("-");
                        image.setVisibility(View.GONE);
                    }
                }
                if(data.get("p2_out").equals("retired")){
                    bowler.setVisibility(View.VISIBLE);
                    image.setVisibility(View.GONE);
                    bowler.setText("-");
                    striker.setText("-");
                    runner.setVisibility(View.GONE);
                    outText2.setVisibility(View.VISIBLE);
                    outText2.setText("Retired Hurt");
                    ballname.setText("-");
                    needsHeader=true;
                    if(data.getString("ballname").equals("retired")){
                        retired.setVisibility(View.VISIBLE);
                        retired.setText("Retired Hurt");
                        bowler.setVisibility(View.GONE);
                        ballname.setText("-");
                        image.setVisibility(View.GONE);
                    }
                }

                // p1, p2 and b_r must be numeric strings. A NumberFormatException is not caught by
                // the JSONException handler below. The striker and runner views swap argument
                // positions according to si.
                if (si==0) setScoreBackgrounds(Integer.parseInt(p1), Integer.parseInt(b_r),bowler, striker,runner);
                else setScoreBackgrounds(Integer.parseInt(p2), Integer.parseInt(b_r),bowler, runner,striker);


                float dip = 65f;
                DisplayMetrics r = getResources().getDisplayMetrics();
                float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, r);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        (int) px
                );

                // The tap handler captures this row, so its position is looked up only when the
                // tap happens.
                final View view = newView;
                view.setLayoutParams(params);
                RelativeLayout ball_layout = (RelativeLayout) view.findViewById(R.id.ball_layout);

                // tapping an earlier ball offers to remove all score after it
                ball_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Taps do nothing once matchStatus is "completed" or while inningsStarted is
                        // not "yes".
                        if(!matchStatus.equals("completed") && inningsStarted.equals("yes"))
                            if(currentOver>=0 && currentOver<overIndex ){
                                final Dialog dialog = new Dialog(getActivity());
                                View alertLayout = getActivity().getLayoutInflater().inflate(R.layout.cusom_dialog, null);

                                TextView title = (TextView) alertLayout.findViewById(R.id.title);
                                TextView dialog_msg = (TextView) alertLayout.findViewById(R.id.dialog_msg);
                                TextView cancel = (TextView) alertLayout.findViewById(R.id.cancel);
                                TextView yes = (TextView) alertLayout.findViewById(R.id.yes);
                                title.setText("Alert");
                                dialog_msg.setText("Are you sure All further score will be removed");
                                yes.setText("Ok");
                                cancel.setText("cancel");

                                yes.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Header rows are also children of scoreContainer, so this
                                        // index counts them. For example, with a header at 0, six
                                        // balls at 1 to 6 and the next header at 7, the first ball
                                        // of that over is at 8.
                                        ballIndex2 = scoreContainer.indexOfChild(view);
                                        ballIndex = pos;
                                        // In this branch currentOver is already at least 0, so
                                        // this assignment never fires here.
                                        if(currentOver<0) currentOver = overIndex;
                                        inningsLayout.setVisibility(View.GONE);
                                        dialog.cancel();
                                        fetchOverSummary();
                                    }});
                                cancel.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.cancel();
                                    }});


                                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                dialog.setContentView(alertLayout);
                                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                                lp.copyFrom(dialog.getWindow().getAttributes());
                                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                                lp.gravity = Gravity.CENTER;
                                dialog.getWindow().setAttributes(lp);
                                // Back and outside taps are disabled, so only Ok or cancel closes
                                // the dialog.
                                dialog.setCancelable(false);
                                dialog.show();
                            }else{
                                // Tapping the last row in the container shows no dialog, since
                                // there is no later score to remove.
                                int count = scoreContainer.indexOfChild(view);
                                if(count!=scoreContainer.getChildCount()-1){

                                    final Dialog dialog = new Dialog(getActivity());
                                    View alertLayout = getActivity().getLayoutInflater().inflate(R.layout.cusom_dialog, null);

                                    TextView title = (TextView) alertLayout.findViewById(R.id.title);
                                    TextView dialog_msg = (TextView) alertLayout.findViewById(R.id.dialog_msg);
                                    TextView cancel = (TextView) alertLayout.findViewById(R.id.cancel);
                                    TextView yes = (TextView) alertLayout.findViewById(R.id.yes);
                                    title.setText("Alert");
                                    dialog_msg.setText("Are you sure All further score will be removed");
                                    yes.setText("Ok");
                                    cancel.setText("cancel");

                                    yes.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            ballIndex2 = scoreContainer.indexOfChild(view);
                                            ballIndex = pos;
                                            if(currentOver<0) currentOver = overIndex;
                                            inningsLayout.setVisibility(View.GONE);
                                            dialog.cancel();
                                            fetchOverSummary();
                                        }});
                                    cancel.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dialog.cancel();
                                        }});


                                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                    dialog.setContentView(alertLayout);
                                    WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                                    lp.copyFrom(dialog.getWindow().getAttributes());
                                    lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                                    lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                                    lp.gravity = Gravity.CENTER;
                                    dialog.getWindow().setAttributes(lp);
                                    dialog.setCancelable(false);
                                    dialog.show();

                                }
                            }

                        }
                });
                // The row is added only after every field has been read. A JSONException above
                // drops the row and leaves ballIndex and ballIndex2 unchanged.
                scoreContainer.addView(view);
                ballIndex = pos;
                // This points at the row just added. For example, a header plus three balls gives
                // 3.
                ballIndex2 = scoreContainer.getChildCount()-1;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * args is positional: [1] ball runs, [2] passed on as strikeRate, [6] extra runs, [7] extra
     * type, [10] wicket type, [13] legal-ball flag, [14] runner-position flag, [15] batsman id
     * placed at the crease, [16] "striker" or not. The last element is the no-ball flag. Indexes
     * 1, 2, 6 and 15 must parse as integers, or parseInt throws inside onSuccess after the request
     * has already succeeded.
     */
    private void submitBall(final String[] args) {
        showProgressDialog();
        getRequestManager().subscribeJson(new RequestManager.JsonCallback() {
            @Override
            public Observable<JSONObject> getObservable() {
                return Observable.defer(new Callable() {
                    @Override
                    public Object call() {
                        return createObservable();
                    }

                    public ObservableSource<? extends JSONObject> createObservable() {
                        return Observable.just(buildBallRequestAlt(args));
                    }
                });
            }

            @Override
            public void onSuccess(JSONObject value) {

                // Works only from args; the response value is never read.
                int ballruns = Integer.parseInt(args[1]);
                int extrasRuns = Integer.parseInt(args[6]);
                String extraType = args[7];
                String legalball = args[13];
                int batsman_id = Integer.parseInt(args[15]);
                String runnerPosition = args[14];
                String batsmanNumber = args[16];
                String wicketType = args[10];
                int strikeRate = Integer.parseInt(args[2]);
                String noBall = args[args.length - 1];



                updateScoreDisplay();

                // Only a legal ball sets freeHit. Within each half, the two extra-type branches
                // below run the same steps.
                if (legalball.equals("yes")) {

                    freeHit = true;

                    if (extraType.equals("bye") || extraType.equals("legbye") || extraType.equals("")) {

                        // Balls 1 to 5 advance ballNumber only when checkEndAfterWicket is false. On ball
                        // 6 the count is left as is and the over is closed.
                        if (ballNumber != 6) {
                            if (!checkEndAfterWicket(batsman_id)) {
                                ballNumber = ballNumber + 1;
                                if (noBall.equals("yes") && extraType.equals("noball")) {
                                    applyBallResultWithExtra(batsmanNumber, batsman_id, ballruns, 1, extraType, strikeRate, runnerPosition, wicketType);
                                } else {
                                    applyBallResultWithExtra(batsmanNumber, batsman_id, ballruns, extrasRuns, extraType, strikeRate, runnerPosition, wicketType);
                                }

                            }
                        } else {
                            // The sixth ball is gated on checkEndAfterBall instead.
                            // applyBallResultWithExtra then also needs checkEndAfterWicket to be false
                            // before it records anything.
                            if (!checkEndAfterBall(batsman_id)) {

                                if (noBall.equals("yes") && extraType.equals("noball")) {
                                    applyBallResultWithExtra(batsmanNumber, batsman_id, ballruns, 1, extraType, strikeRate, runnerPosition, wicketType);
                                } else {
                                    applyBallResultWithExtra(batsmanNumber, batsman_id, ballruns, extrasRuns, extraType, strikeRate, runnerPosition, wicketType);
                                }
                                isLoading = true;

                                // completeOver runs inside this call, so the maiden and overs
                                // figures are final before the next bowler is chosen.
                                showOverCompletedDialog();
                            }
                        }
                    } else {
                        if (ballNumber != 6) {
                            if (!checkEndAfterWicket(batsman_id)) {
                                ballNumber = ballNumber + 1;
                                // A no-ball flagged by the last argument is charged exactly 1
                                // extra, whatever args[6] holds.
                                if (noBall.equals("yes") && extraType.equals("noball")) {
                                    applyBallResultWithExtra(batsmanNumber, batsman_id, ballruns, 1, extraType, strikeRate, runnerPosition, wicketType);
                                } else {
                                    applyBallResultWithExtra(batsmanNumber, batsman_id, ballruns, extrasRuns, extraType, strikeRate, runnerPosition, wicketType);
                                }
                            }
                        } else {
                            if (!checkEndAfterBall(batsman_id)) {
                                if (noBall.equals("yes") && extraType.equals("noball")) {
                                    applyBallResultWithExtra(batsmanNumber, batsman_id, ballruns, 1, extraType, strikeRate, runnerPosition, wicketType);
                                } else {
                                    applyBallResultWithExtra(batsmanNumber, batsman_id, ballruns, extrasRuns, extraType, strikeRate, runnerPosition, wicketType);
                                }
                                isLoading = true;

                                showOverCompletedDialog();
                            }
                        }
                    }
                } else {
                    if (extraType.equals("bye") || extraType.equals("legbye") || extraType.equals("")) {
                        if (ballNumber != 6) {
                            if (!checkEndAfterWicket(batsman_id)) {
                                ballNumber = ballNumber + 1;
                                if (noBall.equals("yes") && extraType.equals("noball")) {
                                    applyBallResultWithExtra(batsmanNumber, batsman_id, ballruns, 1, extraType, strikeRate, runnerPosition, wicketType);
                                } else {
                                    applyBallResultWithExtra(batsmanNumber, batsman_id, ballruns, extrasRuns, extraType, strikeRate, runnerPosition, wicketType);
                                }
                            }
                        } else {
                            if (!checkEndAfterBall(batsman_id)) {
                                if (noBall.equals("yes") && extraType.equals("noball")) {
                                    applyBallResultWithExtra(batsmanNumber, batsman_id, ballruns, 1, extraType, strikeRate, runnerPosition, wicketType);
                                } else {
                                    applyBallResultWithExtra(batsmanNumber, batsman_id, ballruns, extrasRuns, extraType, strikeRate, runnerPosition, wicketType);
                                }
                                isLoading = true;

                                showOverCompletedDialog();
                            }
                        }
                    } else {
                        if (ballNumber != 6) {
                            if (!checkEndAfterWicket(batsman_id)) {
                                ballNumber = ballNumber + 1;
                                if (noBall.equals("yes") && extraType.equals("noball")) {
                                    applyBallResultWithExtra(batsmanNumber, batsman_id, ballruns, 1, extraType, strikeRate, runnerPosition, wicketType);
                                } else {
                                    applyBallResultWithExtra(batsmanNumber, batsman_id, ballruns, extrasRuns, extraType, strikeRate, runnerPosition, wicketType);
                                }
                            }
                        } else {
                            if (!checkEndAfterBall(batsman_id)) {
                                if (noBall.equals("yes") && extraType.equals("noball")) {
                                    applyBallResultWithExtra(batsmanNumber, batsman_id, ballruns, 1, extraType, strikeRate, runnerPosition, wicketType);
                                } else {
                                    applyBallResultWithExtra(batsmanNumber, batsman_id, ballruns, extrasRuns, extraType, strikeRate, runnerPosition, wicketType);
                                }
                                isLoading = true;

                                showOverCompletedDialog();
                            }
                        }
                    }
                }

                // Runs after every successful response, including balls skipped by the out checks
                // above.
                saveInningsState();
                hideProgressDialog();
                sendScoreUpdate();
            }

            @Override
            public void onError(String error) {
                // Nothing in this handler touches ballNumber, the batsman indexes or the
                // summaries.
                showGenericError();
                hideProgressDialog();
            }
        });
    }

    /**
     * Same flow as submitBall, but it also reads a wicket value from args[17], so args needs at
     * least 19 elements with the no-ball flag last. Results are recorded through applyBallResult
     * and showRunOut.
     */
    private void submitBallAlt(final String[] args) {
        showProgressDialog();
        getRequestManager().subscribeJson(new RequestManager.JsonCallback() {
            @Override
            public Observable<JSONObject> getObservable() {
                return Observable.defer(new Callable() {
                    @Override
                    public Object call() {
                        return createObservable();
                    }

                    public ObservableSource<? extends JSONObject> createObservable() {
                        return Observable.just(buildBallRequest(args));
                    }
                });
            }

            @Override
            public void onSuccess(JSONObject value) {

                int ballruns = Integer.parseInt(args[1]);
                int extrasRuns = Integer.parseInt(args[6]);
                String extraType = args[7];
                String legalball = args[13];
                int batsman_id = Integer.parseInt(args[15]);
                // args[17] must exist here, unlike in submitBall.
                String wicket = args[17];
                String runnerPosition = args[14];
                String batsmanNumber = args[16];
                int strikeRate = Integer.parseInt(args[2]);
                String noBall = args[args.length - 1];


                updateScoreDisplay();

                if (legalball.equals("yes")) {

                    freeHit = true;

                    if (extraType.equals("bye") || extraType.equals("legbye") || extraType.equals("")) {

                        if (ballNumber != 6) {
                            if (!checkEndAfterWicket(batsman_id)) {
                                ballNumber = ballNumber + 1;
                                if (noBall.equals("yes") && extraType.equals("noball")) {
                                    applyBallResult(batsmanNumber, batsman_id, ballruns, 1, extraType, wicket, strikeRate, runnerPosition);
                                } else {
                                    applyBallResult(batsmanNumber, batsman_id, ballruns, extrasRuns, extraType, wicket, strikeRate, runnerPosition);
                                }

                            }
                        } else {
                            if (!checkEndAfterBall(batsman_id)) {

                                if (noBall.equals("yes") && extraType.equals("noball")) {
                                    applyBallResult(batsmanNumber, batsman_id, ballruns, 1, extraType, wicket, strikeRate, runnerPosition);
                                } else {
                                    applyBallResult(batsmanNumber, batsman_id, ballruns, extrasRuns, extraType, wicket, strikeRate, runnerPosition);
                                }
                                isLoading = true;

                                showOverCompletedDialog();
                            }
                        }
                    } else {
                        if (ballNumber != 6) {
                            if (!checkEndAfterWicket(batsman_id)) {
                                ballNumber = ballNumber + 1;
                                if (noBall.equals("yes") && extraType.equals("noball")) {
                                    applyBallResult(batsmanNumber, batsman_id, ballruns, 1, extraType, wicket, strikeRate, runnerPosition);
                                } else {
                                    applyBallResult(batsmanNumber, batsman_id, ballruns, extrasRuns, extraType, wicket, strikeRate, runnerPosition);
                                }
                            }
                        } else {
                            if (!checkEndAfterBall(batsman_id)) {
                                if (noBall.equals("yes") && extraType.equals("noball")) {
                                    applyBallResult(batsmanNumber, batsman_id, ballruns, 1, extraType, wicket, strikeRate, runnerPosition);
                                } else {
                                    applyBallResult(batsmanNumber, batsman_id, ballruns, extrasRuns, extraType, wicket, strikeRate, runnerPosition);
                                }
                                isLoading = true;

                                showOverCompletedDialog();
                            }
                        }
                    }
                } else {
                    if (extraType.equals("bye") || extraType.equals("legbye") || extraType.equals("")) {
                        if (ballNumber != 6) {
                            if (!checkEndAfterWicket(batsman_id)) {
                                ballNumber = ballNumber + 1;
                                if (noBall.equals("yes") && extraType.equals("noball")) {
                                    applyBallResult(batsmanNumber, batsman_id, ballruns, 1, extraType, wicket, strikeRate, runnerPosition);
                                } else {
                                    applyBallResult(batsmanNumber, batsman_id, ballruns, extrasRuns, extraType, wicket, strikeRate, runnerPosition);
                                }
                            }
                        } else {
                            if (!checkEndAfterBall(batsman_id)) {
                                if (noBall.equals("yes") && extraType.equals("noball")) {
                                    applyBallResult(batsmanNumber, batsman_id, ballruns, 1, extraType, wicket, strikeRate, runnerPosition);
                                } else {
                                    applyBallResult(batsmanNumber, batsman_id, ballruns, extrasRuns, extraType, wicket, strikeRate, runnerPosition);
                                }
                                isLoading = true;

                                showOverCompletedDialog();
                            }
                        }
                    } else {
                        if (ballNumber != 6) {
                            if (!checkEndAfterWicket(batsman_id)) {
                                ballNumber = ballNumber + 1;
                                if (noBall.equals("yes") && extraType.equals("noball")) {
                                    applyBallResult(batsmanNumber, batsman_id, ballruns, 1, extraType, wicket, strikeRate, runnerPosition);
                                } else {
                                    applyBallResult(batsmanNumber, batsman_id, ballruns, extrasRuns, extraType, wicket, strikeRate, runnerPosition);
                                }
                            }
                        } else {
                            if (!checkEndAfterBall(batsman_id)) {
                                if (noBall.equals("yes") && extraType.equals("noball")) {
                                    applyBallResult(batsmanNumber, batsman_id, ballruns, 1, extraType, wicket, strikeRate, runnerPosition);
                                } else {
                                    applyBallResult(batsmanNumber, batsman_id, ballruns, extrasRuns, extraType, wicket, strikeRate, runnerPosition);
                                }
                                isLoading = true;

                                showOverCompletedDialog();
                            }
                        }
                    }
                }


                saveInningsState();
                hideProgressDialog();
                sendScoreUpdate();
            }

            @Override
            public void onError(String error) {
                showGenericError();
                hideProgressDialog();
            }
        });
    }

    /**
     * Always returns an empty object; the ball data goes through processBallUpdate as a side
     * effect.
     */
    private JSONObject buildBallRequest(String[] args) {
        processBallUpdate(args);
        return new JSONObject();
    }

    private JSONObject buildBallRequestAlt(String[] args) {
        processBallUpdate(args);
        return new JSONObject();
    }

    /**
     * Records a run-out result and puts batsman_id in the dismissed batsman's place. While
     * strikePosition is 0, the end passed to showRunOut is 0 for the striker and 1 for the
     * non-striker; otherwise the two are reversed. Nothing is recorded when
     * checkEndAfterWicket(batsman_id) is true.
     */
    private void applyBallResult(String batsmanNumber, int batsman_id, int ballruns, int extrasRuns,
                                 String extraType, String wicket, int strikeRate, String runnerPosition) {
        if (!checkEndAfterWicket(batsman_id)) {

            if (strikePosition == 0) {
                if (batsmanNumber.equals("striker")) {
                    // For a striker dismissal, "yes" puts the new batsman on strike. Otherwise the
                    // non-striker takes strike and the new batsman goes to the other end.
                    if (runnerPosition.equals("yes")) {

                        showRunOut(ballruns, extrasRuns, extraType, wicket, 0, strikeRate);

                        strikerIndex = batsman_id;
                        strikePosition = 0;

                    } else {
                        showRunOut(ballruns, extrasRuns, extraType, wicket, 0, strikeRate);

                        strikerIndex = runnerIndex;
                        runnerIndex = batsman_id;
                        strikePosition = 0;

                    }
                } else {
                    // For a non-striker dismissal, "yes" puts the new batsman on strike and moves
                    // the striker across. Otherwise the new batsman simply replaces the
                    // non-striker.
                    if (runnerPosition.equals("yes")) {

                        showRunOut(ballruns, extrasRuns, extraType, wicket, 1, strikeRate);

                        runnerIndex = strikerIndex;
                        strikerIndex = batsman_id;

                        strikePosition = 0;
                    } else {

                        showRunOut(ballruns, extrasRuns, extraType, wicket, 1, strikeRate);

                        runnerIndex = batsman_id;
                        strikePosition = 0;
                    }
                }
            } else {
                if (batsmanNumber.equals("striker")) {
                    if (runnerPosition.equals("yes")) {

                        showRunOut(ballruns, extrasRuns, extraType, wicket, 1, strikeRate);

                        strikerIndex = batsman_id;
                        strikePosition = 0;

                    } else {

                        showRunOut(ballruns, extrasRuns, extraType, wicket, 1, strikeRate);

                        strikerIndex = runnerIndex;
                        runnerIndex = batsman_id;
                        strikePosition = 0;
                    }
                } else {
                    if (runnerPosition.equals("yes")) {

                        showRunOut(ballruns, extrasRuns, extraType, wicket, 0, strikeRate);

                        runnerIndex = strikerIndex;
                        strikerIndex = batsman_id;

                        strikePosition = 0;
                    } else {

                        showRunOut(ballruns, extrasRuns, extraType, wicket, 0, strikeRate);

                        runnerIndex = batsman_id;
                        strikePosition = 0;
                    }
                }
            }

            // Added only after both indexes are updated, so the row reflects the new pair at the
            // crease.
            addScoreRow();

        }
    }

    /**
     * Same structure as applyBallResult, but recorded through setWicket with the wicket type. Each
     * branch picks its own end argument and swap, so check them one by one before merging the two
     * methods. Every branch resets strikePosition to 0.
     */
    private void applyBallResultWithExtra(String batsmanNumber, int batsman_id, int ballruns, int extrasRuns,
                                          String extraType, int strikeRate, String runnerPosition, String wicketType) {
        if (!checkEndAfterWicket(batsman_id)) {

            if (strikePosition == 0) {
                if (batsmanNumber.equals("striker")) {
                    if (runnerPosition.equals("yes")) {

                        recordRunOut(ballruns, extrasRuns, extraType, 0, strikeRate, wicketType);

                        strikerIndex = batsman_id;
                        strikePosition = 0;

                    } else {


                        recordRunOut(ballruns, extrasRuns, extraType, 0, strikeRate, wicketType);
                        strikerIndex = runnerIndex;
                        runnerIndex = batsman_id;
                        strikePosition = 0;

                    }
                } else {
                    if (runnerPosition.equals("yes")) {

                        recordRunOut(ballruns, extrasRuns, extraType, 1, strikeRate, wicketType);

                        runnerIndex = strikerIndex;
                        strikerIndex = batsman_id;

                        strikePosition = 0;
                    } else {

                        recordRunOut(ballruns, extrasRuns, extraType, 0, strikeRate, wicketType);

                        strikerIndex = runnerIndex;
                        runnerIndex = batsman_id;
                        strikePosition = 0;
                    }
                }
            } else {
                if (batsmanNumber.equals("striker")) {
                    if (runnerPosition.equals("yes")) {

                        recordRunOut(ballruns, extrasRuns, extraType, 1, strikeRate, wicketType);

                        strikerIndex = batsman_id;
                        strikePosition = 0;

                    } else {

                        recordRunOut(ballruns, extrasRuns, extraType, 1, strikeRate, wicketType);

                        strikerIndex = runnerIndex;
                        runnerIndex = batsman_id;
                        strikePosition = 0;
                    }
                } else {
                    if (runnerPosition.equals("yes")) {

                        recordRunOut(ballruns, extrasRuns, extraType, 0, strikeRate, wicketType);

                        runnerIndex = strikerIndex;
                        strikerIndex = batsman_id;

                        strikePosition = 0;
                    } else {

                        recordRunOut(ballruns, extrasRuns, extraType, 0, strikeRate, wicketType);

                        strikerIndex = runnerIndex;
                        runnerIndex = batsman_id;
                        strikePosition = 0;
                    }
                }
            }

            addScoreRow();

        }
    }

    /**
     * Sets p_bowling.innings to "yes" for the bowler at bowlerIndex2. The entry is edited in a
     * parsed copy and re-inserted at the same index, so player order is kept. team2Players is then
     * rebuilt from that copy.
     */
    public void markBowlerActive() {
        JsonList playerList = JsonParser.parse(team2Players.toString());
        JsonDocument bowlingPlayer = playerList.getDocument(bowlerIndex2);
        bowlingPlayer.getDocument("p_bowling").put("innings", "yes");
        playerList.remove(bowlerIndex2);
        playerList.add(bowlerIndex2, bowlingPlayer);
        try {

            // A JSONException here is only printed. team2Players may already be replaced while
            // matchData2 still holds the earlier list.
            team2Players = new JSONArray(playerList.toString());
            if (currentInnings.equals("innings1")) {
                matchData2.getJSONObject("innings1").getJSONObject("team2").put("player_list", team2Players);
            } else if (currentInnings.equals("innings2")) {
                matchData2.getJSONObject("innings2").getJSONObject("team2").put("player_list", team2Players);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Closes the over. It marks the bowler active and counts run-conceding deliveries. It credits
     * a maiden and stamps bowler_overs on the over's last summary entry. For the current bowler,
     * it raises no_of_overs once no_of_balls covers another full over. The summary array at
     * overIndex must exist for the current innings, or the JSONException is printed and the rest
     * is skipped.
     */
    public void completeOver() {
        JsonList playerList = JsonParser.parse(team2Players.toString());
        JsonDocument bowlingPlayer = playerList.getDocument(bowlerIndex2);


        JsonDocument p_bowling = bowlingPlayer.getDocument("p_bowling");
        p_bowling.put("innings", "yes");
        bowlingPlayer.put("p_bowling", p_bowling);

        playerList.remove(bowlerIndex2);
        playerList.add(bowlerIndex2, bowlingPlayer);
        try {

            team2Players = new JSONArray(playerList.toString());
            ballCount2 = 0;

            // Count the deliveries of this over that conceded runs, byes and leg byes excluded
            if (currentInnings.equals("innings1")) {

                JSONArray currentOverArray = innings1Summary.getJSONArray(overIndex);
                int numBalls = currentOverArray.length();
                for (int i = 0; i < numBalls; i++) {


                    // Example: an over of two single leg byes and four dots gives a count of 0, so
                    // it can still be a maiden.
                    if (currentOverArray.getJSONObject(i).getInt("b_runs") != 0 && !currentOverArray.getJSONObject(i).getString("extra_type").equals("legbye")
                            && !currentOverArray.getJSONObject(i).getString("extra_type").equals("bye")) {
                        ballCount2 = ballCount2 + 1;
                    }
                }
            } else if (currentInnings.equals("innings2")) {

                JSONArray currentOverArray = innings2Summary.getJSONArray(overIndex);
                int numBalls = currentOverArray.length();
                for (int i = 0; i < numBalls; i++) {


                    if (currentOverArray.getJSONObject(i).getInt("b_runs") != 0 && !currentOverArray.getJSONObject(i).getString("extra_type").equals("legbye")
                            && !currentOverArray.getJSONObject(i).getString("extra_type").equals("bye")) {
                        ballCount2 = ballCount2 + 1;
                    }
                }
            }


            if (currentInnings.equals("innings1")) {
                int numOfBalls = innings1Summary.getJSONArray(overIndex).length();
                // A maiden needs no run-conceding entry and at least six entries in the over; a
                // shorter over never counts.
                if (ballCount2 == 0 && numOfBalls >= 6) {
                    int numOfMaidens = team2Players.getJSONObject(bowlerIndex2).getJSONObject("p_bowling").getInt("maiden") + 1;
                    team2Players.getJSONObject(bowlerIndex2).getJSONObject("p_bowling").put("maiden", numOfMaidens);


                    // The bowler's new maiden total is also copied onto the over's last entry.
                    innings1Summary.getJSONArray(overIndex).getJSONObject(numOfBalls - 1).put("bowler_maiden", numOfMaidens);


                }
                int value = Integer.parseInt(team2Players.getJSONObject(bowlerIndex2).getJSONObject("p_bowling").get("no_of_overs").toString());

                // Stamped before the check below, so it holds no_of_overs as it was before any
                // raise.
                innings1Summary.getJSONArray(overIndex).getJSONObject(numOfBalls - 1).put("bowler_overs", value);


                if (!(currentBowlerIndex == -1)) {
                    if (bowlerIndex2 == currentBowlerIndex) {
                        int overs = team2Players.getJSONObject(bowlerIndex2).getJSONObject("p_bowling").getInt("no_of_overs");
                        int bowledBalls = team2Players.getJSONObject(bowlerIndex2).getJSONObject("p_bowling").getInt("no_of_balls");
                        // Example: no_of_balls 18 and no_of_overs 2 give 18 / 6 = 3 > 2, so
                        // no_of_overs becomes 3. Integer division drops a partial over: 17 balls
                        // give 2 and no raise. The count rises by at most one per call.
                        int fullOvers = bowledBalls / 6;
                        if (fullOvers > overs) {
                            overs = overs + 1;
                            team2Players.getJSONObject(bowlerIndex2).getJSONObject("p_bowling").put("no_of_overs", overs);

                        }
                    }
                }
            } else if (currentInnings.equals("innings2")) {
                int numOfBalls = innings2Summary.getJSONArray(overIndex).length();
                if (ballCount2 == 0 && numOfBalls >= 6) {
                    int numOfMaidens = team2Players.getJSONObject(bowlerIndex2).getJSONObject("p_bowling").getInt("maiden") + 1;
                    team2Players.getJSONObject(bowlerIndex2).getJSONObject("p_bowling").put("maiden", numOfMaidens);


                    innings2Summary.getJSONArray(overIndex).getJSONObject(numOfBalls - 1).put("bowler_maiden", numOfMaidens);

                }

                int value = Integer.parseInt(team2Players.getJSONObject(bowlerIndex2).getJSONObject("p_bowling").get("no_of_overs").toString());

                innings2Summary.getJSONArray(overIndex).getJSONObject(numOfBalls - 1).put("bowler_overs", value);


                if (!(currentBowlerIndex == -1)) {
                    if (bowlerIndex2 == currentBowlerIndex) {
                        int overs = team2Players.getJSONObject(bowlerIndex2).getJSONObject("p_bowling").getInt("no_of_overs");
                        int bowledBalls = team2Players.getJSONObject(bowlerIndex2).getJSONObject("p_bowling").getInt("no_of_balls");
                        int fullOvers = bowledBalls / 6;
                        if (fullOvers > overs) {
                            overs = overs + 1;
                            team2Players.getJSONObject(bowlerIndex2).getJSONObject("p_bowling").put("no_of_overs", overs);

                            // The raised count goes to entry index 5, the sixth. If the over holds
                            // more entries, the last one keeps the value stamped above.
                            innings2Summary.getJSONArray(overIndex).getJSONObject(6 - 1).put("bowler_overs", overs);

                        }
                    }
                }
            }
            ballCount2 = 0;


            // Player list and summary are both written back here. markBowlerActive writes only the
            // player list.
            if (currentInnings.equals("innings1")) {
                matchData2.getJSONObject("innings1").getJSONObject("team2").put("player_list", team2Players);
                matchData2.getJSONObject("innings1").put("summary", innings1Summary);


            } else if (currentInnings.equals("innings2")) {
                matchData2.getJSONObject("innings2").getJSONObject("team2").put("player_list", team2Players);
                matchData2.getJSONObject("innings2").put("summary", innings2Summary);

            }

        } catch (JSONException ex) {
            ex.printStackTrace();
        }


    }

    /**
     * completeOver must run first. team2Players is handed to NextBowlerFragment below and must
     * already carry this over's figures.
     */
    private void showOverCompletedDialog() {

        completeOver();
        Dialog dialog = new Dialog(getActivity());
        View dialogLayout = getActivity().getLayoutInflater().inflate(R.layout.overscompleted, null);
        TextView title = (TextView) dialogLayout.findViewById(R.id.title);
        TextView dialogMsg = (TextView) dialogLayout.findViewById(R.id.dialog_msg);
        TextView yes = (TextView) dialogLayout.findViewById(R.id.yes);
        // overIndex is zero-based, so the next over is overIndex + 2 and the finished one
        // overIndex + 1.
        yes.setText("Move to " + String.valueOf(overIndex + 2) + " Over");

        title.setText("Overs");
        dialogMsg.setText(String.valueOf(overIndex + 1));

        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is not cancelable, so this button is its only way out.
                dialog.cancel();

                Fragment nextBowlerFragment = new NextBowlerFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("matchtype", matchType);
                // The next-bowler screen gets the current bowler's index and a string snapshot of
                // team2Players; later edits here do not reach it.
                bundle.putInt("bowler_index", bowlerIndex2);
                bundle.putString("team", team2Players.toString());
                nextBowlerFragment.setArguments(bundle);

                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.replace(R.id.next_bowler_container, nextBowlerFragment);
                ft.commit();


                toggleBowlerScreen();

            }
        });

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(dialogLayout);

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(layoutParams);
        // Back presses and outside taps are ignored, so the scorer must move on to the next over.
        dialog.setCancelable(false);
        dialog.show();




    }

    /**
     * Handles a dismissal. Here args[14] is the batsman id placed at the crease and args[13]
     * decides who takes strike; in submitBall, [14] is the runner flag instead. args[14] must
     * parse as an integer.
     */
    private void submitWicket(final String[] args) {
        showProgressDialog();
        getRequestManager().subscribeJson(new RequestManager.JsonCallback() {
            @Override
            public Observable<JSONObject> getObservable() {
                return Observable.defer(new Callable() {
                    @Override
                    public Object call() {
                        return createObservable();
                    }

                    public ObservableSource<? extends JSONObject> createObservable() {
                        return Observable.just(buildWicketRequest(args));
                    }
                });
            }

            @Override
            public void onSuccess(JSONObject value) {

                int batsman_id = Integer.parseInt(args[14]);
                String legalball = args[13];

                updateScoreDisplay();

                // Balls 1 to 5 advance ballNumber only when checkEndAfterWicket is false. The sixth is
                // gated on checkEndAfterBall and closes the over.
                if (ballNumber != 6) {
                    if (!checkEndAfterWicket(batsman_id)) {
                        ballNumber = ballNumber + 1;
                        // "yes" puts the new batsman on strike. Otherwise the non-striker takes
                        // strike and the new batsman goes to the non-striker's end.
                        if (legalball.equals("yes")) {

                            strikerIndex = batsman_id;
                            strikePosition = 0;

                        } else {

                            strikerIndex = runnerIndex;
                            runnerIndex = batsman_id;
                            strikePosition = 0;

                        }

                        // Only balls 1 to 5 add a score row here; the sixth goes straight to the
                        // over-completed dialog.
                        addScoreRow();
                    }
                } else {
                    if (!checkEndAfterBall(batsman_id)) {
                        if (legalball.equals("yes")) {

                            strikerIndex = batsman_id;
                            strikePosition = 0;

                        } else {

                            strikerIndex = runnerIndex;
                            runnerIndex = batsman_id;
                            strikePosition = 0;

                        }
                        isLoading = true;

                        showOverCompletedDialog();
                    }
                }


                // Runs after every successful response, whichever branch above was taken.
                saveInningsState();
                hideProgressDialog();
                sendScoreUpdate();
            }

            @Override
            public void onError(String error) {
                showGenericError();
                hideProgressDialog();
            }
        });
    }

    /**
     * Always returns an empty object; processBallUpdate receives the wicket args as a side effect.
     */
    private JSONObject buildWicketRequest(String[] args) {
        processBallUpdate(args);
        return new JSONObject();
    }

    TextView textView;

    /**
     * This state carries over between calls. It counts consecutive wicket balls, and bowlerId is
     * the _id of the bowler who took the last one. Both are cleared on any ball without a wicket.
     */
    int bowlerLandmarkCount = 0;

    /**
     * Fills the passed object in place and returns that same object. Every figure is taken from
     * the stored p_batting and p_bowling totals plus this ball's effect. If a JSONException
     * occurs, it is only printed, and the object comes back with whatever keys were written before
     * the failure.
     */
    private JSONObject buildBallRecord(JSONObject jsonObject, int select_position, int striker_position,
                                       int runs, boolean isWicket, String wicketType, boolean isNotCrease,
                                       int extras_runs, int fielder_position, JSONArray fieldingPlayers,
                                       String extra_type, String ball_name, int ballNo, String runStatus,
                                       int position, int non_striker_position) {
        try {
            jsonObject.put("s_pos", select_position);

            // select_position 0 puts the striker in the p1 slots and the non-striker in p2. Any
            // other value swaps them, so the striker fills p2. Both branches must write the same
            // key set.
            if (select_position == 0) {
                jsonObject.put("p1_index", striker_position);
                jsonObject.put("p1_name", battingPlayers.getJSONObject(striker_position).get("name").toString());
                jsonObject.put("p1_pic", battingPlayers.getJSONObject(striker_position).get("profile_pic").toString());
                jsonObject.put("p1_id", battingPlayers.getJSONObject(striker_position).get("_id").toString());
                jsonObject.put("p1_runs", runs);
                jsonObject.put("runs",runs);
                // The stored run total from before this ball. It is compared with no_of_runs below
                // to find a milestone crossed on this ball.
                int wicket_runs = Integer.parseInt(battingPlayers.getJSONObject(striker_position).getJSONObject("p_batting").get("no_of_runs").toString());
                int no_of_runs = runs + wicket_runs;
                int p1_nos = Integer.parseInt(battingPlayers.getJSONObject(striker_position).getJSONObject("p_batting").get("no_of_4s").toString());
                int p1_nos6 = Integer.parseInt(battingPlayers.getJSONObject(striker_position).getJSONObject("p_batting").get("no_of_6s").toString());
                if (runs == 4) {
                    p1_nos = p1_nos + 1;
                } else if (runs == 6) {
                    p1_nos6 = p1_nos6 + 1;
                }
                jsonObject.put("p1_total_4's", p1_nos);
                jsonObject.put("p1_total_6's", p1_nos6);
                jsonObject.put("p1_wagon_wheel", 0);
                jsonObject.put("p1_total_runs", no_of_runs);
                int no_of_balls = Integer.parseInt(battingPlayers.getJSONObject(striker_position).getJSONObject("p_batting").get("no_of_balls").toString()) + 1;
                jsonObject.put("p1_balls", no_of_balls);

                // This records the milestone crossed by this ball. The first band in 50, 100 … 400
                // that the old total was below and the new total reaches wins. Example: 48 + 4 =
                // 52 gives p1_landmark 52, and 95 + 6 = 101 gives 101. A ball that crosses no
                // band, or any total past 400, gives 0.
                if (wicket_runs < 50 && no_of_runs >= 50) {
                    jsonObject.put("p1_landmark", no_of_runs);
                } else if (wicket_runs < 100 && no_of_runs >= 100) {
                    jsonObject.put("p1_landmark", no_of_runs);
                } else if (wicket_runs < 150 && no_of_runs >= 150) {
                    jsonObject.put("p1_landmark", no_of_runs);
                } else if (wicket_runs < 200 && no_of_runs >= 200) {
                    jsonObject.put("p1_landmark", no_of_runs);
                } else if (wicket_runs < 250 && no_of_runs >= 250) {
                    jsonObject.put("p1_landmark", no_of_runs);
                } else if (wicket_runs < 300 && no_of_runs >= 300) {
                    jsonObject.put("p1_landmark", no_of_runs);
                } else if (wicket_runs < 350 && no_of_runs >= 350) {
                    jsonObject.put("p1_landmark", no_of_runs);
                } else if (wicket_runs < 400 && no_of_runs >= 400) {
                    jsonObject.put("p1_landmark", no_of_runs);
                } else {
                    jsonObject.put("p1_landmark", 0);
                }

                // On a wicket or retirement, isNotCrease decides who is out. If it is true the
                // striker is marked "yes" or "retired". If it is false the non-striker is marked
                // instead, further down.
                if (isWicket || wicketType.equals("retired")) {
                    if (isNotCrease) {
                        if (wicketType.equals("retired")) {
                            jsonObject.put("p1_out", "retired");
                        } else {
                            jsonObject.put("p1_out", "yes");
                        }
                    } else {
                        jsonObject.put("p1_out", "no");
                    }
                } else {
                    jsonObject.put("p1_out", "no");
                }

                jsonObject.put("p2_index", non_striker_position);
                jsonObject.put("p2_name", battingPlayers.getJSONObject(non_striker_position).get("name").toString());
                jsonObject.put("p2_pic", battingPlayers.getJSONObject(non_striker_position).get("profile_pic").toString());
                jsonObject.put("p2_id", battingPlayers.getJSONObject(non_striker_position).get("_id").toString());
                jsonObject.put("p2_runs", 0);
                jsonObject.put("p2_wagon_wheel", 0);
                jsonObject.put("p2_landmark", 0);

                int runs_p2 = Integer.parseInt(battingPlayers.getJSONObject(non_striker_position).getJSONObject("p_batting").get("no_of_runs").toString());
                jsonObject.put("p2_total_runs", runs_p2);

                int p2_nos = Integer.parseInt(battingPlayers.getJSONObject(non_striker_position).getJSONObject("p_batting").get("no_of_4s").toString());
                int p2_nos6 = Integer.parseInt(battingPlayers.getJSONObject(non_striker_position).getJSONObject("p_batting").get("no_of_6s").toString());
                if (runs == 4) {
                    p2_nos = p2_nos + 1;
                } else if (runs == 6) {
                    p2_nos6 = p2_nos6 + 1;
                }
                jsonObject.put("p2_total_4's", p2_nos);
                jsonObject.put("p2_total_6's", p2_nos6);

                // The non-striker's ball count is also read as stored plus one, the same as the
                // striker's.
                int ball1 = Integer.parseInt(battingPlayers.getJSONObject(non_striker_position).getJSONObject("p_batting").get("no_of_balls").toString()) + 1;
                jsonObject.put("p2_balls", ball1);

                // This mirrors the striker's rule: the non-striker is out only when isNotCrease is
                // false. So exactly one batter is marked out or retired per dismissal.
                if (isWicket || wicketType.equals("retired")) {
                    if (isNotCrease) {
                        jsonObject.put("p2_out", "no");
                    } else {
                        if (wicketType.equals("retired")) {
                            jsonObject.put("p2_out", "retired");
                        } else {
                            jsonObject.put("p2_out", "yes");
                        }
                    }
                } else {
                    jsonObject.put("p2_out", "no");
                }

                jsonObject.put("b_name", team2Players.getJSONObject(position).get("name").toString());
                jsonObject.put("b_pic", team2Players.getJSONObject(position).get("profile_pic").toString());
                jsonObject.put("b_id", team2Players.getJSONObject(position).get("_id").toString());
                jsonObject.put("b_index", position);
                jsonObject.put("b_wagon_wheel", 0);

                // The team score adds only extras_runs to innings1Runs, and the wicket count goes
                // up by one on a wicket.
                jsonObject.put("score", innings1Runs + extras_runs);
                if (isWicket) {
                    jsonObject.put("wickets", innings1Wickets + 1);
                } else {
                    jsonObject.put("wickets", innings1Wickets);
                }

                // Byes and leg byes leave the bowler's runs unchanged. Every other extra_type,
                // including an empty one, adds extras_runs to the bowler's total.
                if (extra_type.equals("bye") || extra_type.equals("legbye")) {
                    jsonObject.put("bowler_runs", team2Players.getJSONObject(position).getJSONObject("p_bowling").getInt("no_of_runs"));
                } else {
                    jsonObject.put("bowler_runs", team2Players.getJSONObject(position).getJSONObject("p_bowling").getInt("no_of_runs") + extras_runs);

                }
                String str = team2Players.getJSONObject(position).getJSONObject("p_bowling").get("no_of_overs").toString();

                // no_of_overs must be a whole-number string. A value such as "3.2" makes parseInt
                // throw NumberFormatException, which the JSONException catch does not handle. A
                // value such as "03" is stored back as "3".
                jsonObject.put("bowler_overs", String.valueOf(Integer.parseInt(str)));
                jsonObject.put("bowler_maiden", team2Players.getJSONObject(position).getJSONObject("p_bowling").get("maiden").toString());

                // The bowler is credited with the wicket for every dismissal except these exact
                // wicketType strings. The match is case-sensitive, so a string spelled differently
                // is credited to the bowler.
                if (isWicket && !wicketType.equals("runout") && !wicketType.equals("Handled Ball") && !wicketType.equals("Obstructing the Field") && !wicketType.equals("Timedout") && !wicketType.equals("Hit ball Twice")) {
                    int wicket_count = Integer.parseInt(team2Players.getJSONObject(position).getJSONObject("p_bowling").get("no_of_wickets").toString()) + 1;
                    jsonObject.put("bowler_wickets", wicket_count);
                } else {
                    int wicket_count = Integer.parseInt(team2Players.getJSONObject(position).getJSONObject("p_bowling").get("no_of_wickets").toString());
                    jsonObject.put("bowler_wickets", wicket_count);
                }

                jsonObject.put("b_runs", extras_runs);
                if (isWicket) {
                    Log.d("bowler_landmarks--", String.valueOf(bowlerLandmarkCount));
                    bowlerLandmarkCount = bowlerLandmarkCount + 1;
                    Log.d("bowler_landmarks", String.valueOf(bowlerLandmarkCount));
                    // b_landmark is set only when the running wicket counter is exactly 3 or 5 and
                    // this bowler's _id equals bowlerId from the previous wicket. In every other
                    // case the counter is reset to zero and b_landmark is 0.
                    if ((bowlerLandmarkCount == 3 || bowlerLandmarkCount == 5) && team2Players.getJSONObject(position).get("_id").toString().equals(bowlerId)) {
                        jsonObject.put("b_landmark", bowlerLandmarkCount);
                    } else {
                        jsonObject.put("b_landmark", 0);
                        bowlerLandmarkCount = 0;
                    }

                    // This is recorded after the landmark check, so the check compares against the
                    // bowler of the previous wicket, not this one.
                    bowlerId = team2Players.getJSONObject(position).get("_id").toString();
                    jsonObject.put("wicket", "yes");
                    jsonObject.put("wicket_type", wicketType);
                    // With fielder_position -1, the t_name, t_pic and t_id keys are left out
                    // entirely rather than set to "". Only t_index is written, as -1.
                    if (fielder_position != -1) {
                        jsonObject.put("t_name", fieldingPlayers.getJSONObject(fielder_position).get("name").toString());
                        jsonObject.put("t_pic", fieldingPlayers.getJSONObject(fielder_position).get("profile_pic").toString());
                        jsonObject.put("t_id", fieldingPlayers.getJSONObject(fielder_position).get("_id").toString());
                    }
                    jsonObject.put("t_index", fielder_position);
                } else {
                    // Any ball without a wicket breaks the run of wickets. The counter and the
                    // remembered bowler are cleared, so the next wicket starts counting again.
                    bowlerLandmarkCount = 0;
                    bowlerId = "";
                    jsonObject.put("b_landmark", 0);
                    jsonObject.put("wicket", "no");
                    jsonObject.put("wicket_type", "");
                    jsonObject.put("t_name", "");
                    jsonObject.put("t_pic", "");
                    jsonObject.put("t_id", "");
                    jsonObject.put("t_index", -1);
                }
                jsonObject.put("extra_type", extra_type);
                jsonObject.put("ballname", ball_name);
                jsonObject.put("ballno", ballNo);
                // overIndex is zero-based, while overno is stored one-based. Example: overIndex 0
                // gives overno 1.
                jsonObject.put("overno", overIndex + 1);
                jsonObject.put("freehit", freeHit);
                jsonObject.put("runstatus", runStatus);

            } else {
                jsonObject.put("p2_index", striker_position);
                jsonObject.put("p2_name", battingPlayers.getJSONObject(striker_position).get("name").toString());
                jsonObject.put("p2_pic", battingPlayers.getJSONObject(striker_position).get("profile_pic").toString());
                jsonObject.put("p2_id", battingPlayers.getJSONObject(striker_position).get("_id").toString());
                jsonObject.put("p2_wagon_wheel", 0);
                jsonObject.put("p2_runs", runs);
                jsonObject.put("runs",runs);

                int wicket_runs = Integer.parseInt(battingPlayers.getJSONObject(striker_position).getJSONObject("p_batting").get("no_of_runs").toString());
                int no_of_runs = Integer.parseInt(battingPlayers.getJSONObject(striker_position).getJSONObject("p_batting").get("no_of_runs").toString()) + runs;
                jsonObject.put("p2_total_runs", no_of_runs);

                int p1_nos = Integer.parseInt(battingPlayers.getJSONObject(striker_position).getJSONObject("p_batting").get("no_of_4s").toString());
                int p1_nos6 = Integer.parseInt(battingPlayers.getJSONObject(striker_position).getJSONObject("p_batting").get("no_of_6s").toString());
                if (runs == 4) {
                    p1_nos = p1_nos + 1;
                } else if (runs == 6) {
                    p1_nos6 = p1_nos6 + 1;
                }
                jsonObject.put("p2_total_4's", p1_nos);
                jsonObject.put("p2_total_6's", p1_nos6);

                int no_of_balls = Integer.parseInt(battingPlayers.getJSONObject(striker_position).getJSONObject("p_batting").get("no_of_balls").toString()) + 1;
                jsonObject.put("p2_balls", no_of_balls);

                if (wicket_runs < 50 && no_of_runs >= 50) {
                    jsonObject.put("p2_landmark", no_of_runs);
                } else if (wicket_runs < 100 && no_of_runs >= 100) {
                    jsonObject.put("p2_landmark", no_of_runs);
                } else if (wicket_runs < 150 && no_of_runs >= 150) {
                    jsonObject.put("p2_landmark", no_of_runs);
                } else if (wicket_runs < 200 && no_of_runs >= 200) {
                    jsonObject.put("p2_landmark", no_of_runs);
                } else if (wicket_runs < 250 && no_of_runs >= 250) {
                    jsonObject.put("p2_landmark", no_of_runs);
                } else if (wicket_runs < 300 && no_of_runs >= 300) {
                    jsonObject.put("p2_landmark", no_of_runs);
                } else if (wicket_runs < 350 && no_of_runs >= 350) {
                    jsonObject.put("p2_landmark", no_of_runs);
                } else if (wicket_runs < 400 && no_of_runs >= 400) {
                    jsonObject.put("p2_landmark", no_of_runs);
                } else {
                    jsonObject.put("p2_landmark", 0);
                }

                if (isWicket || wicketType.equals("retired")) {
                    if (isNotCrease) {
                        if (wicketType.equals("retired")) {
                            jsonObject.put("p2_out", "retired");
                        } else {
                            jsonObject.put("p2_out", "yes");
                        }
                    } else {
                        jsonObject.put("p2_out", "no");
                    }
                } else {
                    jsonObject.put("p2_out", "no");
                }

                jsonObject.put("p1_index", non_striker_position);
                jsonObject.put("p1_name", battingPlayers.getJSONObject(non_striker_position).get("name").toString());
                jsonObject.put("p1_pic", battingPlayers.getJSONObject(non_striker_position).get("profile_pic").toString());
                jsonObject.put("p1_id", battingPlayers.getJSONObject(non_striker_position).get("_id").toString());
                jsonObject.put("p1_runs", 0);
                jsonObject.put("p1_wagon_wheel", 0);
                jsonObject.put("p1_landmark", 0);

                int runs_p2 = Integer.parseInt(battingPlayers.getJSONObject(non_striker_position).getJSONObject("p_batting").get("no_of_runs").toString());
                jsonObject.put("p1_total_runs", runs_p2);

                int p2_nos = Integer.parseInt(battingPlayers.getJSONObject(non_striker_position).getJSONObject("p_batting").get("no_of_4s").toString());
                int p2_nos6 = Integer.parseInt(battingPlayers.getJSONObject(non_striker_position).getJSONObject("p_batting").get("no_of_6s").toString());

                if (runs == 4) {
                    p2_nos = p2_nos + 1;
                } else if (runs == 6) {
                    p2_nos6 = p2_nos6 + 1;
                }
                jsonObject.put("p1_total_4's", p2_nos);
                jsonObject.put("p1_total_6's", p2_nos6);

                int ball1 = Integer.parseInt(battingPlayers.getJSONObject(non_striker_position).getJSONObject("p_batting").get("no_of_balls").toString()) + 1;
                jsonObject.put("p1_balls", ball1);

                if (isWicket || wicketType.equals("retired")) {
                    if (isNotCrease) {
                        jsonObject.put("p1_out", "no");
                    } else {
                        if (wicketType.equals("retired")) {
                            jsonObject.put("p1_out", "retired");
                        } else {
                            jsonObject.put("p1_out", "yes");
                        }
                    }
                } else {
                    jsonObject.put("p1_out", "no");
                }

                jsonObject.put("b_name", team2Players.getJSONObject(position).get("name").toString());
                jsonObject.put("b_pic", team2Players.getJSONObject(position).get("profile_pic").toString());
                jsonObject.put("b_id", team2Players.getJSONObject(position).get("_id").toString());
                jsonObject.put("b_index", position);
                jsonObject.put("b_wagon_wheel", 0);
                jsonObject.put("score", innings1Runs + extras_runs);
                if (isWicket) {
                    jsonObject.put("wickets", innings1Wickets + 1);
                } else {
                    jsonObject.put("wickets", innings1Wickets);
                }
                if (extra_type.equals("bye") || extra_type.equals("legbye")) {
                    jsonObject.put("bowler_runs", team2Players.getJSONObject(position).getJSONObject("p_bowling").getInt("no_of_runs"));
                } else {
                    jsonObject.put("bowler_runs", team2Players.getJSONObject(position).getJSONObject("p_bowling").getInt("no_of_runs") + extras_runs);

                }
                String str = team2Players.getJSONObject(position).getJSONObject("p_bowling").get("no_of_overs").toString();
                jsonObject.put("bowler_overs", String.valueOf(Integer.parseInt(str)));

                jsonObject.put("bowler_maiden", team2Players.getJSONObject(position).getJSONObject("p_bowling").get("maiden").toString());

                if (isWicket && !wicketType.equals("runout") && !wicketType.equals("Handled Ball") && !wicketType.equals("Obstructing the Field") && !wicketType.equals("Timedout") && !wicketType.equals("Hit ball Twice")) {
                    int wicket_count = Integer.parseInt(team2Players.getJSONObject(position).getJSONObject("p_bowling").get("no_of_wickets").toString()) + 1;
                    jsonObject.put("bowler_wickets", wicket_count);
                } else {
                    int wicket_count = Integer.parseInt(team2Players.getJSONObject(position).getJSONObject("p_bowling").get("no_of_wickets").toString());
                    jsonObject.put("bowler_wickets", wicket_count);
                }

                jsonObject.put("b_runs", extras_runs);
                if (isWicket) {
                    bowlerLandmarkCount = bowlerLandmarkCount + 1;
                    if ((bowlerLandmarkCount == 3 || bowlerLandmarkCount == 5) && team2Players.getJSONObject(position).get("_id").toString().equals(bowlerId)) {
                        jsonObject.put("b_landmark", bowlerLandmarkCount);
                    } else {
                        jsonObject.put("b_landmark", 0);
                        bowlerLandmarkCount = 0;
                    }
                    bowlerId = team2Players.getJSONObject(position).get("_id").toString();
                    jsonObject.put("wicket", "yes");
                    jsonObject.put("wicket_type", wicketType);
                    if (fielder_position != -1) {
                        jsonObject.put("t_name", fieldingPlayers.getJSONObject(fielder_position).get("name").toString());
                        jsonObject.put("t_pic", fieldingPlayers.getJSONObject(fielder_position).get("profile_pic").toString());
                        jsonObject.put("t_id", fieldingPlayers.getJSONObject(fielder_position).get("_id").toString());
                    }
                    jsonObject.put("t_index", fielder_position);
                } else {
                    bowlerLandmarkCount = 0;
                    bowlerId = "";
                    jsonObject.put("b_landmark", 0);
                    jsonObject.put("wicket", "no");
                    jsonObject.put("wicket_type", "");
                    jsonObject.put("t_name", "");
                    jsonObject.put("t_pic", "");
                    jsonObject.put("t_id", "");
                    jsonObject.put("t_index", -1);
                }

                jsonObject.put("extra_type", extra_type);
                jsonObject.put("ballname", ball_name);
                jsonObject.put("ballno", ballNo);
                jsonObject.put("overno", overIndex + 1);
                jsonObject.put("freehit", freeHit);
                jsonObject.put("runstatus", runStatus);

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Scores one delivery from string fields. It builds the ball record, files it under the
     * current over of the current innings, and hands it to applyBall and then addBallToTotals.
     */
    private void processBallUpdate(String... d) {
        JSONObject ballJson;
        try {
            // The positional layout is fixed: 0 ball number, 1 runs, 2 select_position, 3 striker,
            // 4 non-striker, 5 bowler, 6 extras, 7 extra type, 8 ball name, 9 wicket flag, 10
            // wicket type, 11 isNotCrease, 12 fielder. The numeric fields throw
            // NumberFormatException, which is not caught here, if they are not integers.
            int ballNo = Integer.parseInt(d[0]);
            int runs = Integer.parseInt(d[1]);
            int select_position = Integer.parseInt(d[2]);
            int striker_position = Integer.parseInt(d[3]);
            int non_striker_position = Integer.parseInt(d[4]);
            int position = Integer.parseInt(d[5]);
            int extras_runs = Integer.parseInt(d[6]);
            String extra_type = d[7];
            String ball_name = d[8];
            // Boolean.parseBoolean treats anything other than "true" (ignoring case) as false, so
            // a missing or garbled flag means no wicket.
            boolean isWicket = Boolean.parseBoolean(d[9]);
            String wicketType = d[10];
            boolean isNotCrease = Boolean.parseBoolean(d[11]);
            int fielder_position = Integer.parseInt(d[12]);
            // runStatus always comes from the last element, not a fixed slot. With exactly 13
            // elements it is the same string as the fielder index in d[12].
            String runStatus = d[d.length - 1]; // Last element

            JSONArray fieldingPlayers;
            // The fielding side is the lineup whose team_num matches team2 of the current innings.
            // If lineup1 does not match, lineup2 is used without checking it. Any currentInnings
            // other than "innings1" takes the innings2 mapping here.
            if (currentInnings.equals("innings1")) {
                if (lineupData.getJSONObject("lineup1").get("team_num").toString()
                        .equals(matchData2.getJSONObject("innings1").getJSONObject("team2").get("team_num").toString())) {
                    fieldingPlayers = lineupData.getJSONObject("lineup1").getJSONArray("player_list");
                } else {
                    fieldingPlayers = lineupData.getJSONObject("lineup2").getJSONArray("player_list");
                }
            } else {
                if (lineupData.getJSONObject("lineup1").get("team_num").toString()
                        .equals(matchData2.getJSONObject("innings2").getJSONObject("team2").get("team_num").toString())) {
                    fieldingPlayers = lineupData.getJSONObject("lineup1").getJSONArray("player_list");
                } else {
                    fieldingPlayers = lineupData.getJSONObject("lineup2").getJSONArray("player_list");
                }
            }

            // A record is built only for "innings1" or "innings2". Any other value of
            // currentInnings, including the initial "", makes this call do nothing beyond the
            // lookups above.
            if (currentInnings.equals("innings1")) {
                // overIndex inside the summary means the over already has balls, so this one is
                // appended to its array. Otherwise a new over array is started at overIndex.
                if (overIndex < innings1Summary.length()) {
                    JSONArray ballsArray = innings1Summary.getJSONArray(overIndex);
                    ballJson = new JSONObject();
                    ballJson = buildBallRecord(ballJson, select_position, striker_position, runs, isWicket, wicketType, isNotCrease,
                            extras_runs, fielder_position, fieldingPlayers, extra_type, ball_name,
                            ballNo, runStatus, position, non_striker_position);
                    ballsArray.put(ballJson);
                    // Writing the same array back at its own index leaves it unchanged. The whole
                    // summary is then stored on matchData2 again, so matchData2 keeps the array
                    // that was just changed.
                    innings1Summary.put(overIndex, ballsArray);
                    matchData2.getJSONObject("innings1").put("summary", innings1Summary);
                    applyBall(ballJson);
                    addBallToTotals(ballJson);
                } else {
                    // Opening a new over is also where the innings is flagged as started, both in
                    // matchData2 and in inningsStarted.
                    matchData2.getJSONObject("innings1").put("started", "yes");
                    inningsStarted = "yes";
                    JSONArray newOverBalls = new JSONArray();
                    JSONObject ball = new JSONObject();
                    ball = buildBallRecord(ball, select_position, striker_position, runs, isWicket, wicketType, isNotCrease,
                            extras_runs, fielder_position, fieldingPlayers, extra_type, ball_name,
                            ballNo, runStatus, position, non_striker_position);
                    newOverBalls.put(ball);
                    // If overIndex is more than one past the end, JSONArray.put pads the gap with
                    // nulls. A later getJSONArray on one of those slots would then throw.
                    innings1Summary.put(overIndex, newOverBalls);
                    matchData2.getJSONObject("innings1").put("summary", innings1Summary);
                    applyBall(ball);
                    addBallToTotals(ball);
                }
            } else if (currentInnings.equals("innings2")) {
                if (overIndex < innings2Summary.length()) {
                    JSONObject ball = new JSONObject();
                    JSONArray ballarray = innings2Summary.getJSONArray(overIndex);
                    ball = buildBallRecord(ball, select_position, striker_position, runs, isWicket, wicketType, isNotCrease,
                            extras_runs, fielder_position, fieldingPlayers, extra_type, ball_name,
                            ballNo, runStatus, position, non_striker_position);
                    ballarray.put(ball);
                    innings2Summary.put(overIndex, ballarray);
                    matchData2.getJSONObject("innings2").put("summary", innings2Summary);
                    applyBall(ball);
                    addBallToTotals(ball);
                } else {
                    matchData2.getJSONObject("innings2").put("started", "yes");
                    inningsStarted = "yes";
                    JSONObject ball = new JSONObject();
                    JSONArray ballarray = new JSONArray();
                    ball = buildBallRecord(ball, select_position, striker_position, runs, isWicket, wicketType, isNotCrease,
                            extras_runs, fielder_position, fieldingPlayers, extra_type, ball_name,
                            ballNo, runStatus, position, non_striker_position);
                    ballarray.put(ball);
                    innings2Summary.put(overIndex, ballarray);
                    matchData2.getJSONObject("innings2").put("summary", innings2Summary);
                    applyBall(ball);
                    addBallToTotals(ball);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Overs in the innings. overIndex is zero-based against this value, so with 20 overs the final
     * over is overIndex 19.
     */
    int totalOvers = 0;

    private void submitBatsmanChange(final String[] params) {
        showProgressDialog();
        getRequestManager().subscribeJson(new RequestManager.JsonCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                // params[13] to params[17] hold the layout type, incoming striker index, runner
                // index, slot to fill (0 striker, 1 runner) and batsman state. A non-numeric value
                // in 14 to 16 throws here.
                String typeofLayout = params[13];
                int tmpStriker = Integer.parseInt(params[14]);
                int tmpRunner = Integer.parseInt(params[15]);
                int newBatsmanIndex = Integer.parseInt(params[16]);
                String batsmanState = params[17];

                updateScoreDisplay();
                if (typeofLayout.equals("batsmen")) {
                    // The "no" state is the replacement path: the chosen batsman fills a slot and
                    // play moves on to the next ball.
                    if (batsmanState.equals("no")) {
                        recordRetiredHurt(typeofLayout);
                        if (newBatsmanIndex == 0) {
                            // This swap must happen before strikerIndex is overwritten. Otherwise
                            // the old striker's index is lost instead of moving into the runner
                            // slot.
                            if (tmpRunner == runnerIndex) {
                                runnerIndex = strikerIndex;
                            }
                            strikerIndex = tmpStriker;
                            strikePosition = 0;
                        } else if (newBatsmanIndex == 1) {
                            // This mirrors the slot-0 case: the old runner's index moves to the
                            // striker slot before runnerIndex is replaced.
                            if (tmpRunner == strikerIndex) {
                                strikerIndex = runnerIndex;
                            }
                            runnerIndex = tmpStriker;
                            strikePosition = 0;
                        }
                        ballNumber++;
                        addScoreRow();
                    } else {
                        // Any other state ends the innings here without a dialog. The target is
                        // innings1Runs, unless innings2's duck_worth is anything but "no", in
                        // which case new_target replaces it.
                        int runs1 = innings1Runs;
                        try {
                            if (currentInnings.equals("innings2")) {

                                if (!matchData2.getJSONObject("innings2").getString("duck_worth").equals("no")) {
                                    runs1 = matchData2.getJSONObject("innings2").getInt("new_target");
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // The chasing side must exceed the target, not equal it. With a target of
                        // 150, a score of 151 wins and 150 is a tie.
                        if (currentInnings.equals("innings2") && innings2Runs > runs1) {
                            bowlerChanged = true;
                            try {
                                matchData2.getJSONObject("innings2").put("status", "completed");
                                matchData2.put("winnerofmatch", matchData2.getJSONObject("innings2").getJSONObject("team1").getString("team_name"));
                                matchData2.put("winnerofmatch_id", matchData2.getJSONObject("innings2").getJSONObject("team1").getInt("team_num"));
                                matchData2.put("looserofmatch", matchData2.getJSONObject("innings1").getJSONObject("team1").getString("team_name"));
                                matchData2.put("looserofmatch_id", matchData2.getJSONObject("innings1").getJSONObject("team1").getInt("team_num"));
                                sendScoreUpdate();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else if (currentInnings.equals("innings2") && runs1 == innings2Runs) {
                            isInningsEnd = true;
                            try {
                                matchData2.getJSONObject("innings2").put("status", "completed");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else if (currentInnings.equals("innings2") && innings2Runs < runs1) {

                            try {
                                bowlerChanged = true;
                                matchData2.getJSONObject("innings2").put("status", "completed");
                                matchData2.put("winnerofmatch", matchData2.getJSONObject("innings1").getJSONObject("team1").getString("team_name"));
                                matchData2.put("winnerofmatch_id", matchData2.getJSONObject("innings1").getJSONObject("team1").getInt("team_num"));

                                matchData2.put("looserofmatch", matchData2.getJSONObject("innings2").getJSONObject("team1").getString("team_name"));
                                matchData2.put("looserofmatch_id", matchData2.getJSONObject("innings2").getJSONObject("team1").getInt("team_num"));
                                sendScoreUpdate();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        } else if (currentInnings.equals("innings1")) {
                            try {
                                bowlerChanged = true;
                                if (currentInnings.equals("innings1")) {
                                    matchData2.getJSONObject("innings1").put("status", "completed");
                                } else if (currentInnings.equals("innings2")) {

                                    matchData2.getJSONObject("innings2").put("status", "completed");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            sendScoreUpdate();
                        }
                    }
                } else {
                    // On the bowler layout, params[14] is reused as the new bowler's index.
                    strikePosition = 0;
                    autoScroll = true;
                    recordRetiredHurt(typeofLayout);
                    bowlerIndex2 = tmpStriker;
                    ballNumber++;
                    addScoreRow();
                }
                // This runs on every path, including after the innings was closed above, so the
                // saved state and the sent update carry the final flags.
                saveInningsState();
                hideProgressDialog();
                sendScoreUpdate();
            }

            @Override
            public void onError(String message) {
                showGenericError();
                hideProgressDialog();
            }

            @Override
            public Observable<JSONObject> getObservable() {
                // The request body is built inside this Callable, so processBallUpdate(params)
                // runs only when call() is invoked, not when submitBatsmanChange is entered. The
                // object it yields is always an empty JSONObject, and onSuccess never reads the
                // response.
                return Observable.defer(new Callable<ObservableSource<? extends JSONObject>>() {
                    @Override
                    public ObservableSource<? extends JSONObject> call() {
                        return Observable.just(buildBatsmanRequest(params));
                    }
                });
            }
        });
    }

    private JSONObject buildBatsmanRequest(String[] params) {
        processBallUpdate(params);
        return new JSONObject();
    }

    private void submitBowlerChange(final String[] params) {
        showProgressDialog();
        getRequestManager().subscribeJson(new RequestManager.JsonCallback() {
            @Override
            public void onSuccess(JSONObject response) {

                // params[13] is the incoming batsman's index. A value of -1 makes the end checks
                // close the innings whatever the over.
                int ballCount = Integer.parseInt(params[13]);
                updateScoreDisplay();
                String lastScores = params[14];
                String statusofBowlerChange = params[15];
                // Off the sixth ball, a wicket ends the innings only through a chase win or a
                // ballCount of -1. On the sixth ball, the final-over rule applies as well.
                if (ballNumber != 6) {
                    if (!checkEndAfterWicket(ballCount)) {
                        ballNumber++;
                        // "yes" puts the new batsman on strike. Otherwise the runner takes strike
                        // and the new batsman becomes the runner.
                        if (lastScores.equals("yes")) {
                            strikePosition = 0;
                            strikerIndex = ballCount;
                        } else {
                            strikePosition = 0;
                            strikerIndex = runnerIndex;
                            runnerIndex = ballCount;
                        }
                        addScoreRow();
                    }
                } else {
                    {
                        if (!checkEndAfterBall(ballCount)) {
                            ballNumber++;
                            if (lastScores.equals("yes")) {
                                strikePosition = 0;
                                strikerIndex = ballCount;
                            } else {
                                strikePosition = 0;
                                strikerIndex = runnerIndex;
                                runnerIndex = ballCount;
                            }
                            // The flag is cleared here, while submitBowlerChoice sets it before
                            // the same dialog.
                            isBowlerChanged = false;
                            showOverCompletedDialog();
                        }

                    }
                }

                saveInningsState();
                hideProgressDialog();
                sendScoreUpdate();
            }

            @Override
            public void onError(String message) {
                showGenericError();
                hideProgressDialog();
            }

            @Override
            public Observable<JSONObject> getObservable() {
                // Same deferral as the batsman request: processBallUpdate runs inside call(), and
                // the body is an empty JSONObject.
                return Observable.defer(new Callable<ObservableSource<? extends JSONObject>>() {
                    @Override
                    public ObservableSource<? extends JSONObject> call() {
                        return Observable.just(buildBowlerRequest(params));
                    }
                });
            }
        });
    }

    private JSONObject buildBowlerRequest(String[] params) {
        processBallUpdate(params);
        return new JSONObject();
    }

    private void submitBowlerChoice(final String[] params) {
        showProgressDialog();
        getRequestManager().subscribeJson(new RequestManager.JsonCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                // params[6] selects the action. Both 0 and 1 run the same handling; any other
                // value skips it but still saves and sends the state.
                int actionType = Integer.parseInt(params[6]);

                int ballCount = Integer.parseInt(params[13]);
                String lastScores = params[14];
                updateScoreDisplay();
                if (actionType == 0) {
                    if (ballNumber != 6) {
                        if (!checkEndAfterWicket(ballCount)) {
                            ballNumber++;
                            if (lastScores.equals("yes")) {
                                strikerIndex = ballCount;
                                strikePosition = 0;
                            } else {
                                strikerIndex = runnerIndex;
                                runnerIndex = ballCount;
                                strikePosition = 0;
                            }
                            addScoreRow();
                        }
                    } else {
                        {
                            // ballNumber is not advanced on this path, so it stays 6 while the
                            // over-completed dialog is shown.
                            if (!checkEndAfterBall(ballCount)) {
                                if (lastScores.equals("yes")) {
                                    strikerIndex = ballCount;
                                    strikePosition = 0;
                                } else {
                                    strikerIndex = runnerIndex;
                                    runnerIndex = ballCount;
                                    strikePosition = 0;
                                }
                                isBowlerChanged = true;
                                showOverCompletedDialog();
                            }
                        }
                    }
                } else if (actionType == 1) {
                    if (ballNumber != 6) {
                        if (!checkEndAfterWicket(ballCount)) {
                            ballNumber++;
                            if (lastScores.equals("yes")) {
                                strikerIndex = ballCount;
                                strikePosition = 0;
                            } else {
                                strikerIndex = runnerIndex;
                                runnerIndex = ballCount;
                                strikePosition = 0;
                            }
                            addScoreRow();
                        }
                    } else {
                        {
                            if (!checkEndAfterBall(ballCount)) {
                                if (lastScores.equals("yes")) {
                                    strikerIndex = ballCount;
                                    strikePosition = 0;
                                } else {
                                    strikerIndex = runnerIndex;
                                    runnerIndex = ballCount;
                                    strikePosition = 0;
                                }
                                isBowlerChanged = true;
                                showOverCompletedDialog();
                            }
                        }
                    }
                }

                saveInningsState();
                hideProgressDialog();
                sendScoreUpdate();

            }

            @Override
            public void onError(String message) {
                showGenericError();
                hideProgressDialog();
            }

            @Override
            public Observable<JSONObject> getObservable() {
                // Same deferral: processBallUpdate runs inside call(), and the body is an empty
                // JSONObject.
                return Observable.defer(new Callable<ObservableSource<? extends JSONObject>>() {
                    @Override
                    public ObservableSource<? extends JSONObject> call() {
                        return Observable.just(buildBowlerChoiceRequest(params));
                    }
                });
            }
        });
    }

    private JSONObject buildBowlerChoiceRequest(String[] params) {
        processBallUpdate(params);
        return new JSONObject();
    }


    /**
     * This is called at the start of each success handler, before ballNumber is advanced, so the
     * ball just recorded is counted. Only the current innings' ball counter is refreshed; the
     * other innings keeps its last value.
     */
    private void updateScoreDisplay() {
        if (currentInnings.equals("innings1")) {
            innings1Balls = ballNumber;
        } else if (currentInnings.equals("innings2")) {
            innings2Balls = ballNumber;
        }
        team1Score.setText(String.valueOf(innings1Runs) + "/" + String.valueOf(innings1Wickets));
        team2Score.setText(String.valueOf(innings2Runs) + "/" + String.valueOf(innings2Wickets));

        // A full over shows as the next whole over. With overs "4" and 6 balls it reads (5.0);
        // with 3 balls it reads (4.3). innings1Overs must hold a whole number by the sixth ball,
        // or parseInt throws.
        if (innings1Balls == 6) {
            int score = Integer.parseInt(innings1Overs) + 1;
            team1Overs.setText("(" + String.valueOf(score) + "." + String.valueOf(0) + ")");
        } else {
            team1Overs.setText("(" + innings1Overs + "." + String.valueOf(innings1Balls) + ")");
        }
        if (innings2Balls == 6) {
            int score = Integer.parseInt(innings2Overs) + 1;
            team2Overs.setText("(" + String.valueOf(score) + "." + String.valueOf(0) + ")");
        } else {
            team2Overs.setText("(" + innings2Overs + "." + String.valueOf(innings2Balls) + ")");
        }


        // A JSONException here leaves the target at innings1Runs.
        int runs = innings1Runs;
        try {
            if (currentInnings.equals("innings2")) {

                if (!matchData2.getJSONObject("innings2").getString("duck_worth").equals("no")) {
                    runs = matchData2.getJSONObject("innings2").getInt("new_target");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            // The label shows only once the chase has scored, while it is still short of the
            // target, and before the match status is COMPLETED. With a target of 150 and 120
            // scored it reads "31 runs to win". At exactly 150 the label is hidden.
            if (innings2Runs > 0 && runs - innings2Runs > 0 && !getDataManager().getMatchJson().getString("status").equals("COMPLETED")) {
                runsToWinLabel.setText(String.valueOf(runs - innings2Runs + 1) + " runs to win");
                runsToWinLabel.setVisibility(View.VISIBLE);
            } else {
                runsToWinLabel.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void submitRunOrExtra(final String[] params) {
        showProgressDialog();
        getRequestManager().subscribeJson(new RequestManager.JsonCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                // bye and legbye follow the same steps as every other type, so the ball counts
                // toward the over.
                String extraType = params[7];
                updateScoreDisplay();
                if (extraType.equals("bye") || extraType.equals("legbye")) {
                    // On the sixth ball, the over-completed dialog replaces the increment, so
                    // ballNumber stays 6.
                    if (ballNumber != 6) {
                        if (!checkInningsEnd()) {
                            ballNumber++;
                            addScoreRow();
                        }
                    } else {
                        {
                            if (!checkInningsEnd()) {
                                showOverCompletedDialog();
                            }
                        }
                    }
                } else if (ballNumber != 6) {
                    if (!checkInningsEnd()) {

                        ballNumber++;
                        addScoreRow();
                    }
                } else {
                    {
                        if (!checkInningsEnd()) {
                            showOverCompletedDialog();
                        }
                    }
                }

                saveInningsState();
                hideProgressDialog();
                sendScoreUpdate();
            }

            @Override
            public void onError(String message) {
                showGenericError();
                hideProgressDialog();
            }

            @Override
            public Observable<JSONObject> getObservable() {
                // Same deferral: processBallUpdate runs inside call(), and the body is an empty
                // JSONObject.
                return Observable.defer(new Callable<ObservableSource<? extends JSONObject>>() {
                    @Override
                    public ObservableSource<? extends JSONObject> call() {
                        return Observable.just(buildRunOrExtraRequest(params));
                    }
                });
            }
        });
    }

    private JSONObject buildRunOrExtraRequest(String[] params) {
        processBallUpdate(params);
        return new JSONObject();
    }


    /**
     * This runs after a scoring ball. The bowler is closed out through completeOver only on the
     * last ball of the final over; otherwise the bowler is just marked active. Both batsmen are
     * refreshed either way.
     */
    private boolean checkInningsEnd() {

        // Last ball of the final over
        if (ballNumber == 6 && overIndex == totalOvers - 1) {

            completeOver();
            markBatting(strikerIndex);
            markBatting(runnerIndex);

        } else {

            markBowlerActive();
            markBatting(strikerIndex);
            markBatting(runnerIndex);
        }

        int runs = innings1Runs;

        try {

            if (currentInnings.equals("innings2") &&
                    !matchData2.getJSONObject("innings2")
                            .getString("duck_worth").equals("no")) {

                runs = matchData2.getJSONObject("innings2").getInt("new_target");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // ================= CHASE WIN =================
        if (currentInnings.equals("innings2") && innings2Runs > runs) {

            try {

                showMatchEndDialog(
                        matchData2.getJSONObject("innings2").getJSONObject("team1").getInt("team_num"),
                        matchData2.getJSONObject("innings1").getJSONObject("team1").getInt("team_num"),
                        matchData2.getJSONObject("innings2").getJSONObject("team1").getString("team_name"),
                        matchData2.getJSONObject("innings1").getJSONObject("team1").getString("team_name")
                );

                return true;

            } catch (JSONException e) {
                // Returning false lets the caller carry on as if the innings were still open.
                e.printStackTrace();
                return false;
            }

        }

        // ================= TIE =================
        else if (currentInnings.equals("innings2")
                && runs == innings2Runs
                && overIndex == totalOvers - 1
                && ballNumber == 6) {

            showCompletionDialog("showtie");
            return true;

        }

        // ================= DEFEAT =================
        else if (currentInnings.equals("innings2")
                && innings2Runs < runs
                && overIndex == totalOvers - 1
                && ballNumber == 6) {

            try {

                showMatchEndDialog(
                        matchData2.getJSONObject("innings1").getJSONObject("team1").getInt("team_num"),
                        matchData2.getJSONObject("innings2").getJSONObject("team1").getInt("team_num"),
                        matchData2.getJSONObject("innings1").getJSONObject("team1").getString("team_name"),
                        matchData2.getJSONObject("innings2").getJSONObject("team1").getString("team_name")
                );

                return true;

            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }

        }

        // ================= INNINGS COMPLETED =================
        else if (overIndex == totalOvers - 1 && ballNumber == 6) {

            showCompletionDialog("showinnings");
            return true;

        }

        return false;
    }

    /**
     * There is no over check here: apart from a chase win, only a ballcount of -1 ends the
     * innings. A JSONException in the win branch falls through and returns false.
     */
    private boolean checkEndAfterWicket(int ballcount) {

        markBowlerActive();
        markBatting(strikerIndex);
        markBatting(runnerIndex);

        int runs = innings1Runs;

        try {
            if (currentInnings.equals("innings2") &&
                    !matchData2.getJSONObject("innings2")
                            .getString("duck_worth").equals("no")) {

                runs = matchData2.getJSONObject("innings2")
                        .getInt("new_target");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // ---------- CHASING TEAM WINS ----------
        if (currentInnings.equals("innings2") && innings2Runs > runs) {

            try {
                showMatchEndDialog(
                        matchData2.getJSONObject("innings2").getJSONObject("team1").getInt("team_num"),
                        matchData2.getJSONObject("innings1").getJSONObject("team1").getInt("team_num"),
                        matchData2.getJSONObject("innings2").getJSONObject("team1").getString("team_name"),
                        matchData2.getJSONObject("innings1").getJSONObject("team1").getString("team_name")
                );
                return true;
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        // ---------- TIE ----------
        else if (currentInnings.equals("innings2")
                && runs == innings2Runs
                && ballcount == -1) {

            showCompletionDialog("showtie");
            return true;

        }

        // ---------- DEFENDING TEAM WINS ----------
        else if (currentInnings.equals("innings2")
                && innings2Runs < runs
                && ballcount == -1) {

            try {
                showMatchEndDialog(
                        matchData2.getJSONObject("innings1").getJSONObject("team1").getInt("team_num"),
                        matchData2.getJSONObject("innings2").getJSONObject("team1").getInt("team_num"),
                        matchData2.getJSONObject("innings1").getJSONObject("team1").getString("team_name"),
                        matchData2.getJSONObject("innings2").getJSONObject("team1").getString("team_name")
                );
                return true;
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        // ---------- INNINGS COMPLETED ----------
        else if (ballcount == -1) {

            showCompletionDialog("showinnings");
            return true;

        }

        return false;
    }


    /**
     * An over is closed through completeOver on the sixth ball when it is either the final over or
     * ballCount is -1. In every other case the bowler is only marked active.
     */
    private boolean checkEndAfterBall(int ballCount) {

        // Last ball of the over, and either the final over or an index of -1
        if (ballNumber == 6 && (overIndex == totalOvers - 1 || ballCount == -1)) {

            completeOver();
            markBatting(strikerIndex);
            markBatting(runnerIndex);

        } else {

            markBowlerActive();
            markBatting(strikerIndex);
            markBatting(runnerIndex);
        }

        int runs = innings1Runs;

        try {

            if (currentInnings.equals("innings2") &&
                    !matchData2.getJSONObject("innings2")
                            .getString("duck_worth").equals("no")) {

                runs = matchData2.getJSONObject("innings2")
                        .getInt("new_target");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // ================= CHASE WIN =================
        if (currentInnings.equals("innings2") && innings2Runs > runs) {

            try {

                showMatchEndDialog(
                        matchData2.getJSONObject("innings2").getJSONObject("team1").getInt("team_num"),
                        matchData2.getJSONObject("innings1").getJSONObject("team1").getInt("team_num"),
                        matchData2.getJSONObject("innings2").getJSONObject("team1").getString("team_name"),
                        matchData2.getJSONObject("innings1").getJSONObject("team1").getString("team_name")
                );

                return true;

            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }

        }

        // ================= TIE =================
        else if (currentInnings.equals("innings2")
                && runs == innings2Runs
                && ((ballNumber == 6 && overIndex == totalOvers - 1) || ballCount == -1)) {

            showCompletionDialog("showtie");
            return true;

        }

        // ================= DEFEAT =================
        else if (currentInnings.equals("innings2")
                && innings2Runs < runs
                && ((ballNumber == 6 && overIndex == totalOvers - 1) || ballCount == -1)) {

            try {

                showMatchEndDialog(
                        matchData2.getJSONObject("innings1").getJSONObject("team1").getInt("team_num"),
                        matchData2.getJSONObject("innings2").getJSONObject("team1").getInt("team_num"),
                        matchData2.getJSONObject("innings1").getJSONObject("team1").getString("team_name"),
                        matchData2.getJSONObject("innings2").getJSONObject("team1").getString("team_name")
                );

                return true;

            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }

        }

        // ================= INNINGS COMPLETED =================
        else if ((ballNumber == 6 && overIndex == totalOvers - 1) || ballCount == -1) {

            showCompletionDialog("showinnings");
            return true;

        }

        return false;
    }


    private void submitBallCompleted(final String[] params) {
        showProgressDialog();
        getRequestManager().subscribeJson(new RequestManager.JsonCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                updateScoreDisplay();
                // params[1] must be an integer string, or this throws before the state is saved.
                onBallCompleted(Integer.parseInt(params[1]));
                saveInningsState();
                hideProgressDialog();
                sendScoreUpdate();
            }

            @Override
            public void onError(String message) {
                showGenericError();
                hideProgressDialog();
            }

            @Override
            public Observable<JSONObject> getObservable() {
                // Same deferral: processBallUpdate runs inside call(), and the body is an empty
                // JSONObject.
                return Observable.defer(new Callable<ObservableSource<? extends JSONObject>>() {
                    @Override
                    public ObservableSource<? extends JSONObject> call() {
                        return Observable.just(buildBallCompletedRequest(params));
                    }
                });
            }
        });
    }

    private JSONObject buildBallCompletedRequest(String[] params) {
        processBallUpdate(params);
        return new JSONObject();
    }


    int inningsState;
    int nonStrikerIndex;
    int fielderIndex;
    JSONArray ballHistory2 = new JSONArray();
    int wicketIndex = -1;

    private void showCompletionDialog(final String type) {
        final Dialog dialog = new Dialog(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.iniingscompleted, null);
        TextView dialog_msg = dialogView.findViewById(R.id.dialog_msg);
        TextView confirm = dialogView.findViewById(R.id.yes);
        TextView title = dialogView.findViewById(R.id.title);
        TextView delete = dialogView.findViewById(R.id.delete);
        delete.setVisibility(View.VISIBLE);
        dialog_msg.setText("Choose Delete ball to remove last ball or click confirm Innings.");
        title.setText("Innings Complete");

        confirm.setText("CONFIRM INNINGS");

        LinearLayout innings1l = dialogView.findViewById(R.id.innings2l);
        innings1l.setVisibility(View.GONE);

        confirm.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // "showtie" marks the innings end. Every other type flags a batter change, which
                // is what lets showInningsBreak open its dialog.
                if(type.equals("showtie")){
                    isInningsEnd = true;
                } else {
                    bowlerChanged = true;
                }

                dialog.cancel();
                try {
                    // Check which innings just completed
                    if (currentInnings.equals("innings1")) {
                        String inningsbreak =  matchData2.getJSONObject("innings1").getString("duck_worth");

                        // Any value other than "no" triggers a revised target. A missing
                        // duck_worth key throws, which skips the "completed" status, but
                        // sendScoreUpdate below still runs.
                        if (!inningsbreak.equals("no")) {

                            int newTarget =  calculateTarget(innings1Runs, innings1Balls,innings1Wickets, 0);

                            matchData2.getJSONObject("innings2").put("new_target", newTarget);

                            // Innings 2 gets the overs of innings 1
                            matchData2.getJSONObject("innings2").put("innings_overs",
                                    matchData2.getJSONObject("innings1").getInt("innings_overs"));
                        }

                        // Mark Innings 1 complete
                        matchData2.getJSONObject("innings1").put("status", "completed");

                    } else if (currentInnings.equals("innings2")) {
                        // Innings 2 complete, match finished
                        matchData2.getJSONObject("innings2").put("status", "completed");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // This sits outside the try, so the score is sent even when the JSON updates above
                // failed.
                sendScoreUpdate(); // Update match state

            }
        });

        delete.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // === DELETE LAST BALL ===
                getDataManager().saveMatchJson(lineupData);
                int lastValidIndex = 0; // Default to 0
                isInningsEnd = false;
                bowlerChanged = false;
                dialog.cancel();

                // 1. Check over validity
                if (currentInnings.equals("innings1")) {
                    // When the summary holds exactly overIndex overs, getJSONArray throws, and
                    // lastValidIndex stays 0. An over with no balls yields -1.
                    if (innings1Summary.length() >= overIndex) {
                        try {
                            JSONArray currentOvers = innings1Summary.getJSONArray(overIndex);
                            lastValidIndex = currentOvers.length() - 1;
                        } catch (JSONException e) {
                            // index stays 0
                        }
                    }
                } else if (currentInnings.equals("innings2")) {
                    if (innings2Summary.length() >= overIndex) {
                        try {
                            JSONArray currentOvers = innings2Summary.getJSONArray(overIndex);
                            lastValidIndex = currentOvers.length() - 1;
                        } catch (JSONException e) {
                            // index stays 0
                        }
                    }
                }

                // 2. Update local variables
                ballIndex2 = scoreContainer.getChildCount() - 1; // UI index (0-based)
                isLoading = true;
                lastBallIndex = lastValidIndex;              // JSON index
                // currentOver starts at -1, so it is taken from overIndex only the first time.
                // After that the earlier over is kept.
                if (currentOver < 0) {
                    currentOver = overIndex;                   // OverIndex ko reuse karein
                }
                inningsLayout.setVisibility(View.GONE);
                fetchOverSummary();

            }
        });

        // requestWindowFeature has to come before setContentView, because the platform throws if
        // it is called after content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(dialogView);

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // Copying the current attributes first keeps the window's other defaults, so only the size
        // and gravity change.
        params.copyFrom(dialog.getWindow().getAttributes());
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;

        dialog.getWindow().setAttributes(params);
        // Back and outside taps are disabled, so the user must pick either confirm or delete.
        dialog.setCancelable(false);
        dialog.show();
    }
    /**
     * Builds the revised target for innings 2 from innings 1's runs and wickets. The only shown
     * caller passes 0 for secondInningsValue.
     */
    private Integer calculateTarget(int firstInningsScore,int
            firstInningsBalls, int firstInningsWickets, int
                                            secondInningsValue) {

        // Revised target from the resource percentage table
        DuckworthLewisTable table = new DuckworthLewisTable();
        List<Double> av = table.getValues();

        int over=0;
        // innings1Overs must already hold a whole-number string here, because parseInt throws
        // NumberFormatException on the "" default. This value is the overs subtracted in the index
        // for number2.
        int overs = Integer.parseInt(innings1Overs);
        try {
            // If innings_overs is missing, the exception is only logged, and over stays 0. That
            // makes the index for number3 negative.
            over = matchData2.getJSONObject("innings1").getInt("innings_overs");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Each table lookup must fall inside the list from DuckworthLewisTable.getValues(), or
        // get() throws IndexOutOfBoundsException. With over = 20, overs = 20, three wickets and
        // secondInningsValue = 0, the indexes used are 22, 20 and 3.
        double number = av.get((over-1) + firstInningsWickets);
        double number3 = av.get(over-secondInningsValue);
        double number2 = av.get((over-secondInningsValue)-overs  + firstInningsWickets);
        double res = (number) - (number2);
        // The (int) cast truncates before the first-innings runs are added. If number3 - res is
        // 10, ans is 23.5, and a score of 150 gives a target of 173.
        double ans = 235.0 * ((number3-res)/100);
        int firstRuns;

        firstRuns = firstInningsScore;

        return (int) ans + firstRuns;
        }

    private void showMatchEndDialog(int winnerId, int loserId, String winnerTeam, String loserTeam) {
        final Dialog dialog = new Dialog(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.iniingscompleted, null);
        TextView dialog_msg = dialogView.findViewById(R.id.dialog_msg);
        TextView confirm = dialogView.findViewById(R.id.yes);
        TextView title = dialogView.findViewById(R.id.title);
        TextView delete = dialogView.findViewById(R.id.delete);
        delete.setVisibility(View.VISIBLE);
        dialog_msg.setText("Choose Delete ball to remove last ball or click confirm Innings.");
        title.setText("Innings Complete");

        confirm.setText("CONFIRM INNINGS");

        LinearLayout innings1l = dialogView.findViewById(R.id.innings2l);
        innings1l.setVisibility(View.GONE);

        confirm.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                try {
                    bowlerChanged = true;

                    // The dialog is closed before the JSON writes, so it is gone even if they
                    // fail.
                    dialog.cancel();

                        // Innings 2 complete, match finished
                        matchData2.getJSONObject("innings2").put("status", "completed");

                    // Winner and loser are written only after innings 2 is marked completed. A
                    // JSONException before this point also skips sendScoreUpdate, since that call
                    // is inside the same try.
                    matchData2.put("winnerofmatch",winnerTeam);
                    matchData2.put("winnerofmatch_id",winnerId);
                    matchData2.put("looserofmatch",loserTeam);
                    matchData2.put("looserofmatch_id",loserId);

                    sendScoreUpdate(); // Update match state
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });

        delete.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // === DELETE LAST BALL ===
                getDataManager().saveMatchJson(lineupData);
                int lastValidIndex = 0; // Default to 0
                bowlerChanged = false;
                isInningsEnd = false;
                dialog.cancel();

                // 1. Check over validity
                if (currentInnings.equals("innings1")) {
                    if (innings1Summary.length() >= overIndex) {
                        try {
                            JSONArray currentOvers = innings1Summary.getJSONArray(overIndex);
                            lastValidIndex = currentOvers.length() - 1;
                        } catch (JSONException e) {
                            // index stays 0
                        }
                    }
                } else if (currentInnings.equals("innings2")) {
                    if (innings2Summary.length() >= overIndex) {
                        try {
                            JSONArray currentOvers = innings2Summary.getJSONArray(overIndex);
                            lastValidIndex = currentOvers.length() - 1;
                        } catch (JSONException e) {
                            // index stays 0
                        }
                    }
                }

                // 2. Update local variables
                ballIndex2 = scoreContainer.getChildCount() - 1; // UI index (0-based)
                isLoading = true;
                lastBallIndex = lastValidIndex;              // JSON index
                if (currentOver < 0) {
                    currentOver = overIndex;                   // OverIndex ko reuse karein
                }
                inningsLayout.setVisibility(View.GONE);
                fetchOverSummary();

            }
        });

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(dialogView);

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(dialog.getWindow().getAttributes());
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;

        dialog.getWindow().setAttributes(params);
        dialog.setCancelable(false);
        dialog.show();
    }

    public void showInningsBreak(String inningsbreak) {
        // The flag is cleared straight away, so repeated calls show the break dialog only once for
        // each confirmation that set it.
        if(bowlerChanged){
            bowlerChanged = false;
        final Dialog dialog = new Dialog(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.iniingscompleted, null);

        TextView dialog_msg = dialogView.findViewById(R.id.dialog_msg);
        TextView confirm = dialogView.findViewById(R.id.yes);
        TextView title = dialogView.findViewById(R.id.title);

        dialog_msg.setText(inningsbreak);
        if(currentInnings.equals("innings1")) {
            title.setText("Innings Complete");
            confirm.setText("GO TO INNINGS 2");
            } else {
                title.setText("Innings Complete");
                confirm.setText("CONTINUE");            }

        LinearLayout innings1l = dialogView.findViewById(R.id.innings2l);
        innings1l.setVisibility(View.GONE);

        confirm.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {

                    getDataManager().saveMatchJson(lineupData);
                    bowlerChanged = false;
                    dialog.cancel();
                    if(currentInnings.equals("innings1")){

                try {
                    JSONObject payload = new JSONObject();
                    payload.put("event_id", eventId);
                    // lineupData must hold matchwisenum and _id. If either is missing, the
                    // exception stops both the notification and the move to TossCardFragment.
                    payload.put("match_num", lineupData.get("matchwisenum").toString());
                    payload.put("innings","one");
                    payload.put("_id", lineupData.getString("_id"));
                    sendInningsNotify(payload);
                    // This runs right after the send call without waiting for its response.
                    getFragmentManager().beginTransaction().replace(R.id.match_container,new TossCardFragment()).commit();

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else if(currentInnings.equals("innings2")){
                getFragmentManager().beginTransaction().replace(R.id.match_container,new MatchCompleteFragment()).commit();

            }}

                });

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            dialog.setContentView(dialogView);

            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            params.copyFrom(dialog.getWindow().getAttributes());
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.CENTER;

            dialog.getWindow().setAttributes(params);
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    public void sendInningsNotify(JSONObject payload) {
        // When offline, nothing is sent and nothing is queued for later.
        if(isConnected()) {

            getConnectionTracker().post("send_innings_notify", payload, new ApiCallback() {
                @Override
                public void onError(String response) {

                    // A plain-string response is treated as a failure. A JSON response is ignored.
                    showRecheckInternetError();
                }

                @Override
                public void onSuccess(JSONObject response) {

                }
            });
        }

    }
    public void showTieDialog() {
        isInningsEnd = false;
        overlay = new BottomSheetDialog(getActivity(), R.style.Material_App_BottomSheetDialog);
        View sheet = LayoutInflater.from(getActivity()).inflate(R.layout.tie_screen, null);

        final TextView team1Name = sheet.findViewById(R.id.team1_name);
        final TextView team1_icon = sheet.findViewById(R.id.team1_icon);
        final TextView score1 = sheet.findViewById(R.id.score);
        final TextView Overs1 = sheet.findViewById(R.id.overs);
        final TextView runrate1 = sheet.findViewById(R.id.runrate);
        final TextView runrate2 = sheet.findViewById(R.id.runrate1);
       final ImageView win1 = sheet.findViewById(R.id.win1);
        try {
            team1Name.setText(matchData2.getJSONObject("innings1").getJSONObject("team1").getString("team_name"));
            team1_icon.setText("T"+matchData2.getJSONObject("innings1").getJSONObject("team1").getString("team_num"));
            score1.setText(matchData2.getJSONObject("innings1").get("score").toString() + "/" + matchData2.getJSONObject("innings1").get("wickets").toString());
            Overs1.setText(matchData2.getJSONObject("innings1").get("overs").toString() + "." + matchData2.getJSONObject("innings1").get("balls").toString() + " Overs");
            String overs2 = matchData2.getJSONObject("innings2").get("overs").toString();
            String overs = matchData2.getJSONObject("innings1").get("overs").toString();

            double score = Double.parseDouble(matchData2.getJSONObject("innings2").get("score").toString());
            double balls2 = Double.parseDouble(matchData2.getJSONObject("innings2").get("balls").toString());
            double score2 = Double.parseDouble(matchData2.getJSONObject("innings1").get("score").toString());
            double balls = Double.parseDouble(matchData2.getJSONObject("innings1").get("balls").toString());
            double b,b1;
            // Six recorded balls count as a full extra over, so 19 overs and 6 balls become 20. In
            // that case "overs" must be an integer string, because parseInt throws
            // NumberFormatException, which the JSONException catch does not handle.
            if(balls==6.0){
                b =Integer.parseInt(overs)+1;
            }else{
                // Otherwise the balls become a fraction of an over. For 19 overs and 3 balls, b is
                // 19.5, and 150 runs give a rate of 7.69.
                b = Double.parseDouble(overs) + (balls / 6);
            }
            if(balls2==6.0){
                b1 =Integer.parseInt(overs2)+1;
            }else{
                b1 = Double.parseDouble(overs2) + (balls2 / 6);
            }
            // With zero overs bowled, the run-rate text is left as inflated rather than divided by
            // zero.
            if (b != 0) {

                runrate1.setText(String.format("%.2f", (score2 / b)));
            }
            if (b1 != 0) {

                runrate2.setText(String.format("%.2f", (score / b1)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        win1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    win1.setImageResource(R.drawable.pla4_icon_cricket_winner_cup);

                        // Picking the first card makes innings 1's team1 the winner and innings
                        // 2's team1 the loser. win2 does the reverse.
                        matchData2.put("winnerofmatch",matchData2.getJSONObject("innings1").getJSONObject("team1").getString("team_name"));
                        matchData2.put("winnerofmatch_id",matchData2.getJSONObject("innings1").getJSONObject("team1").getInt("team_num"));
                        matchData2.put("looserofmatch",matchData2.getJSONObject("innings2").getJSONObject("team1").getString("team_name"));
                        matchData2.put("looserofmatch_id",matchData2.getJSONObject("innings2").getJSONObject("team1").getInt("team_num"));

                    sendScoreUpdate();

                    overlay.cancel();

                // bowlerChanged is set only if every JSON read and write above succeeded.
                bowlerChanged = true;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        final TextView team2Name = sheet.findViewById(R.id.team2_name);
        final TextView team2_icon = sheet.findViewById(R.id.team2_icon);
        final TextView score2 = sheet.findViewById(R.id.score1);
        final TextView Overs2 = sheet.findViewById(R.id.overs1);
       final ImageView win2 = sheet.findViewById(R.id.win2);
        try {
            team2Name.setText(matchData2.getJSONObject("innings2").getJSONObject("team1").getString("team_name"));
            team2_icon.setText("T"+matchData2.getJSONObject("innings2").getJSONObject("team1").getString("team_num"));
            score2.setText(matchData2.getJSONObject("innings2").get("score").toString() + "/" + matchData2.getJSONObject("innings2").get("wickets").toString());
            Overs2.setText("(" + matchData2.getJSONObject("innings2").get("overs").toString() + "." + matchData2.getJSONObject("innings2").get("balls").toString() + ")");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        win2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    win2.setImageResource(R.drawable.pla4_icon_cricket_winner_cup);

                        matchData2.put("winnerofmatch",matchData2.getJSONObject("innings2").getJSONObject("team1").getString("team_name"));
                        matchData2.put("winnerofmatch_id",matchData2.getJSONObject("innings2").getJSONObject("team1").getInt("team_num"));
                        matchData2.put("looserofmatch",matchData2.getJSONObject("innings1").getJSONObject("team1").getString("team_name"));
                        matchData2.put("looserofmatch_id",matchData2.getJSONObject("innings1").getJSONObject("team1").getInt("team_num"));
                        sendScoreUpdate();

                    overlay.cancel();

                bowlerChanged = true;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        overlay.heightParam(ViewGroup.LayoutParams.WRAP_CONTENT);
        // The sheet cannot be dismissed, so only a winner choice closes it.
        overlay.setCancelable(false);
        overlay.contentView(sheet);
        overlay.show();

    }
    String previousBall = "0";
    int ballIndex3 = 0;

    private void restoreBallHistory() {

        matchStore = getDataManager().getInningsStore();
        try {
            // If parsing fails, ballHistory2 keeps its earlier contents, which start as an empty
            // array.
            ballHistory2 = new JSONArray(matchStore.getPendingUpdatesJson());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        int totalBalls = ballHistory2.length();

        // With no stored balls, the match data is fetched here. When also offline, the branch
        // below fetches it a second time.
        if (totalBalls == 0) {
            fetchMatchData();

        }
        if (isConnected() && isConnectionStrong()) {
            isLiveScoring = true;
            showProgressDialog();

            // Stored balls are resent one at a time in their saved order. This happens only on a
            // strong connection.
            for (int i = 0; i < totalBalls; i++) {

                try {

                    sendSingleScoreUpdate(ballHistory2.getJSONObject(i));

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            // Offline: fall back to the stored match data
            isLiveScoring = false;
            setOnlineStatus(false);
            fetchMatchData();
        }
    }

}
