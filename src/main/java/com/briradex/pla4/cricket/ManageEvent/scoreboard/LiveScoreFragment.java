/*
 * Shows a live, ball-by-ball scoreboard for one innings of a cricket match, chosen by the
 * "innings" argument and built from a score JSON held by the data manager. onCreateView reads the
 * stored match data and, when online, runs loadScore, whose deferred observable calls parseInnings
 * before refreshScoreboard draws the totals and the current over. Later pushes arrive through
 * onScoreUpdate, which hands matching documents to updateMatch to redraw the over and totals and
 * possibly raise the completion dialog. showOver, loadOver, renderBalls, renderBall and
 * appendBallRow share firstBallOfOver, needsHeader, headerView and strikeSide, so a header row
 * must be added before the ball rows that update its strike markers. A static flag carries a
 * completion notice that could not be shown to a later onResume.
 */
package com.briradex.pla4.cricket.ManageEvent.scoreboard;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.TypedValue;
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
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.briradex.pla4.cricket.ManageEvent.MatchCard.charts.MatchStatsFragment;
import com.briradex.pla4.cricket.ManageEvent.MatchCard.scoring.OverListFragment;
import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.SpecialUtil.BaseFragment;
import com.briradex.pla4.cricket.SpecialUtil.FormatUtil;
import com.briradex.pla4.cricket.SpecialUtil.RequestManager;
import com.briradex.pla4.cricket.SpecialUtil.RetryHelper;
import com.briradex.pla4.cricket.Util.ProfileImageLoader;
import com.briradex.pla4.cricket.Views.CircleImageView;
import com.briradex.pla4.cricket.data.model.EventData;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All data and network access here goes through inherited helpers such as getDataManager,
 * getRequestManager and getRetryHelper, and every screen change replaces the fragment in
 * R.id.match_container.
 */
public class LiveScoreFragment extends BaseFragment {
    View rootView, headerView;
    LinearLayout scoringContainer, listLayout;
    /**
     * overList is rebuilt by parseInnings with one {"over": n} entry per scheduled over;
     * team1Players and team2Players are copies of the player-list references set by the loaders.
     */
    JSONArray team1Players, team2Players, overList;
    TextView team1Name, team1Icon, team2Name, team2Icon, overText, updateText;
    TextView team1Overs, team2Overs, team1Score, team2Score, team1Dot, team2Dot;
    ScrollView scrollView;
    /**
     * Batters are looked up in team1PlayerList and bowlers in team2PlayerList by the row builders,
     * using the team1 and team2 objects of whichever innings inningsKey selects.
     */
    JSONArray team1PlayerList, team2PlayerList;
    JSONObject currentMatch, matchInfoJson;
    EventData matchData;
    /**
     * Compared against the exact string "yes" in refreshScoreboard and loadOver; it stays null
     * until parseInnings or loadInnings reads the innings' "started" value.
     */
    String startedFlag;
    /**
     * inningsKey picks the innings object to read; only "innings1" and "innings2" are handled, and
     * any other value leaves the innings-specific fields at their previous values.
     */
    String matchId = "", inningsKey = "", inningsStatus = "", team1Label = "", team2Label = "";
    /**
     * Player indices and the zero-based current over read from the innings object; appendBallRow
     * uses strikerIndex, runnerIndex and bowlerIndex for the header of an over with no recorded
     * balls, and the over label shows overIndex + 1.
     */
    int strikerIndex = 0, runnerIndex = 1, bowlerIndex, overIndex = 0;
    int innings1Score = 0, innings1Wickets = 0, innings2Score = 0, innings2Wickets = 0;
    /**
     * batterOneIndex, batterTwoIndex and ballBowlerIndex are rewritten for each recorded ball by
     * renderBall and are -1 before the first one; ballNumber is the number printed on the
     * placeholder row for the next ball.
     */
    int strikePos = 0, batterOneIndex = -1, batterTwoIndex = -1, ballBowlerIndex = -1, ballNumber = 1;
    /**
     * strikeSide is 0 when the p1 side is on strike and 1 otherwise, after renderBall applies the
     * odd-run swap; totalOvers is the scheduled match length read from the event's "overs" value.
     */
    int currentOver = -1, displayedOver = 0, strikeSide = -1, totalOvers = 0, pendingDelay = 100;
    /**
     * Balls bowled in the current over of each innings; the value 6 means the over is finished, so
     * the overs display rolls up to the next whole over.
     */
    int innings1Balls = 0, innings2Balls = 0;
    /**
     * firstBallOfOver tells renderBall to add a header before the next ball row, needsHeader does
     * the same for appendBallRow, and overRefreshing is true only around the showOver calls made
     * by refreshScoreboard.
     */
    boolean firstBallOfOver = true, needsHeader = true, overLoading = false, overRefreshing = false;
    JSONArray innings1Summary = new JSONArray(), innings2Summary = new JSONArray();
    JSONObject scoreJson = new JSONObject();
    /**
     * Static, so a pending completion notice is shared by every instance of this fragment in the
     * process and survives the fragment being recreated.
     */
    private static boolean completionPending;
    /**
     * Completed overs of each innings as strings; they are parsed as integers when the ball count
     * reaches 6, so they must hold whole numbers then.
     */
    String innings1Overs = "", innings2Overs = "";
    /**
     * Only one completion dialog reference is kept; showCompletionDialog overwrites it each time
     * it runs.
     */
    Dialog completionDialog = null;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        rootView = layoutInflater.inflate(R.layout.fragment_jscore, viewGroup, false);
        setElevation(rootView.findViewById(R.id.topbar));
        getDataManager().setCurrentJoinFragment("Jscore");
        // Keeps the display on while scores update; the flag is added to the activity's window and
        // this class never clears it.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        updateText = rootView.findViewById(R.id.update);
        team1Name = rootView.findViewById(R.id.t1_name);
        team1Icon = rootView.findViewById(R.id.t1_icon);
        team1Overs = rootView.findViewById(R.id.t1_overs);
        team1Score = rootView.findViewById(R.id.t1_score);
        team2Name = rootView.findViewById(R.id.t2_name);
        team2Icon = rootView.findViewById(R.id.t2_icon);
        team2Score = rootView.findViewById(R.id.t2_score);
        scoringContainer = rootView.findViewById(R.id.header_scoring);
        team2Overs = rootView.findViewById(R.id.t2_overs);
        listLayout = rootView.findViewById(R.id.layout);
        scrollView = rootView.findViewById(R.id.as);
        team1Dot = rootView.findViewById(R.id.team1_dot);
        team2Dot = rootView.findViewById(R.id.team2_dot);
        overText = rootView.findViewById(R.id.over);
        RelativeLayout relativeLayout = (RelativeLayout) rootView.findViewById(R.id.overs_click);
        // Opens the over list for the same innings, passing "join_scoring" as the origin so the
        // target screen knows where it was opened from.
        relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Fragment overListFragment = new OverListFragment();
                Bundle bundle = new Bundle();
                bundle.putString("innings", inningsKey);
                bundle.putString("from", "join_scoring");
                overListFragment.setArguments(bundle);
                getFragmentManager().beginTransaction().replace(R.id.match_container, overListFragment).commit();
            }
        });
        // The match JSON, id, event and score document are read from the data manager before any
        // parsing; scoreJson here is the document whose _id later pushes must match.
        currentMatch = getDataManager().getMatchJson();
        matchId = getDataManager().getMatchId();
        matchData = getDataManager().getMatch();
        scoreJson = getDataManager().getScoreJson();
        // Without arguments inningsKey stays "", and parseInnings and loadInnings then read only
        // the shared totals, if anything.
        if (getArguments() != null) {
            inningsKey = getArguments().getString("innings");
        }
        try {
            matchInfoJson = new JSONObject(matchData.getEventJson());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            // totalOvers sizes overList and marks the last over: in a 20-over match an innings
            // counts as complete when over_index is 19 and the ball count reaches 6.
            totalOvers = Integer.parseInt(matchInfoJson.get("overs").toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        FrameLayout back = rootView.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Goes back to the scoring home screen for the current innings.
                openScoringHome();
            }
        });

        FrameLayout stats = rootView.findViewById(R.id.stats);
        stats.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Opens match statistics with the same origin and innings arguments as the over
                // list.
                Fragment stats = new MatchStatsFragment();
                Bundle bundle = new Bundle();
                bundle.putString("from", "join_scoring");
                bundle.putString("innings", inningsKey);
                stats.setArguments(bundle);
                getFragmentManager().beginTransaction().replace(R.id.match_container, stats).commit();
            }
        });

        FrameLayout commentary = rootView.findViewById(R.id.commentary);
        commentary.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                try {
                    // Commentary opens only when start_date passes isAfterCutoff; otherwise a
                    // toast is shown.
                    if (FormatUtil.isAfterCutoff(Long.parseLong(matchInfoJson.get("start_date").toString()))) {
                        Fragment commentary = new JCommentaryFragment();
                        Bundle args = new Bundle();
                        args.putString("from", "join_scoring");
                        args.putString("innings", inningsKey);
                        commentary.setArguments(args);
                        getFragmentManager().beginTransaction().replace(R.id.match_container, commentary).commit();
                    } else {
                        showToast("Commentary not Available");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        // Loads only when connected; otherwise the retry helper shows the no_internet view over
        // main_layout and calls loadScore again when the user retries.
        if (isConnected()) {
            loadScore();
        } else {
            getRetryHelper().showErrorWithRetry(rootView.findViewById(R.id.main_layout), rootView.findViewById(R.id.no_internet), new RetryHelper.RetryListener() {
                @Override
                public void onRetry() {
                    loadScore();
                }
            });
        }
        return rootView;
    }

    /**
     * Ignores every event except "score_update_sync" and every payload whose status is not
     * "success".
     */
    public void onScoreUpdate(String event, JSONObject jsonObject) {
        if (event.equals("score_update_sync")) {
            try {
                if (jsonObject.get("status").toString().equals("success")) {
                    JSONObject data = jsonObject.getJSONObject("data");
                    matchData = getDataManager().getMatch();
                    // Only a document with the same _id as the current scoreJson is taken, so
                    // pushes for other matches leave the screen unchanged; a missing _id throws
                    // and is only logged.
                    if (data.getString("_id").equals(scoreJson.getString("_id"))) {
                        scoreJson = data;
                        getDataManager().saveScoreJson(scoreJson);
                        updateMatch(data);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onResume() {
        // Shows a completion that arrived while the app was in the background or while another
        // dialog was showing, unless that dialog is still up.
        if (completionPending && (completionDialog == null || !completionDialog.isShowing())) {
            showCompletionDialog(inningsKey + " has completed!");
        }
        super.onResume();
    }

    /**
     * Shows a progress dialog, then subscribes through the request manager; on success the
     * response is ignored and the screen is drawn from the fields that parseInnings filled.
     */
    private void loadScore() {
        showProgressDialog();
        getRequestManager().subscribeJson(new RequestManager.JsonCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                hideProgressDialog();
                refreshScoreboard();
            }

            @Override
            public void onError(String error) {
                // On failure the generic error is shown and no scoreboard drawing happens, so the
                // rows stay empty until another load or a pushed update.
                showGenericError();
                hideProgressDialog();
            }

            @Override
            public Observable<JSONObject> getObservable() {
                // defer postpones parseInnings until subscription, so the field reads happen when
                // the request manager subscribes rather than when the observable is built.
                return Observable.defer(new Callable() {
                    @Override
                    public Object call() {
                        return createSource();
                    }

                    public ObservableSource<? extends JSONObject> createSource() {
                        return Observable.just(parseInnings());
                    }
                });
            }
        });
    }

    /**
     * Copies the chosen innings' positions, player lists and team names into fields; only the
     * "innings2" branch also loads both innings' scores, wickets, overs, summaries and ball
     * counts.
     */
    private JSONObject parseInnings() {
        try {
            if (inningsKey.equals("innings1")) {
                strikerIndex = scoreJson.getJSONObject("innings1").getInt("striker_index");
                runnerIndex = scoreJson.getJSONObject("innings1").getInt("runner_index");
                bowlerIndex = scoreJson.getJSONObject("innings1").getInt("bowler_index");
                overIndex = scoreJson.getJSONObject("innings1").getInt("over_index");
                startedFlag = scoreJson.getJSONObject("innings1").getString("started");
                strikePos = scoreJson.getJSONObject("innings1").getInt("strikepos");
                inningsStatus = scoreJson.getJSONObject("innings1").getString("status");
                team1PlayerList = scoreJson.getJSONObject("innings1").getJSONObject("team1").getJSONArray("player_list");
                team2PlayerList = scoreJson.getJSONObject("innings1").getJSONObject("team2").getJSONArray("player_list");
                team1Label = scoreJson.getJSONObject("innings1").getJSONObject("team1").getString("team_name");
                team2Label = scoreJson.getJSONObject("innings1").getJSONObject("team2").getString("team_name");
            } else if (inningsKey.equals("innings2")) {
                strikerIndex = scoreJson.getJSONObject("innings2").getInt("striker_index");
                runnerIndex = scoreJson.getJSONObject("innings2").getInt("runner_index");
                bowlerIndex = scoreJson.getJSONObject("innings2").getInt("bowler_index");
                overIndex = scoreJson.getJSONObject("innings2").getInt("over_index");
                strikePos = scoreJson.getJSONObject("innings2").getInt("strikepos");
                startedFlag = scoreJson.getJSONObject("innings2").getString("started");
                inningsStatus = scoreJson.getJSONObject("innings2").getString("status");
                team1PlayerList = scoreJson.getJSONObject("innings2").getJSONObject("team1").getJSONArray("player_list");
                team2PlayerList = scoreJson.getJSONObject("innings2").getJSONObject("team2").getJSONArray("player_list");
                team1Label = scoreJson.getJSONObject("innings2").getJSONObject("team1").getString("team_name");
                team2Label = scoreJson.getJSONObject("innings2").getJSONObject("team2").getString("team_name");
                innings1Score = scoreJson.getJSONObject("innings1").getInt("score");
                innings1Wickets = scoreJson.getJSONObject("innings1").getInt("wickets");
                innings1Overs = scoreJson.getJSONObject("innings1").get("overs").toString();
                innings1Summary = scoreJson.getJSONObject("innings1").getJSONArray("summary");
                innings2Summary = scoreJson.getJSONObject("innings2").getJSONArray("summary");
                innings2Score = scoreJson.getJSONObject("innings2").getInt("score");
                innings2Wickets = scoreJson.getJSONObject("innings2").getInt("wickets");
                innings2Overs = scoreJson.getJSONObject("innings2").get("overs").toString();
                team1Players = team1PlayerList;
                team2Players = team2PlayerList;
                innings1Balls = scoreJson.getJSONObject("innings1").getInt("balls");
                innings2Balls = scoreJson.getJSONObject("innings2").getInt("balls");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // overList gets one entry per scheduled over, so totalOvers 3 gives
        // [{"over":1},{"over":2},{"over":3}]; totalOvers 0 gives an empty array.
        overList = new JSONArray();
        for (int i = 1; i <= totalOvers; i++) {
            JSONObject json = new JSONObject();
            try {
                json.put("over", i);
                overList.put(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The returned object is empty; it only gives the observable a value to emit, and
        // onSuccess does not read it.
        return new JSONObject();
    }

    /**
     * Reloads every innings field through loadInnings, writes totals, target text and team names,
     * then redraws the over currently being bowled.
     */
    private void refreshScoreboard() {
        loadInnings();
        team2Score.setText(String.valueOf(innings2Score) + "/" + String.valueOf(innings2Wickets));
        team1Score.setText(String.valueOf(innings1Score) + "/" + String.valueOf(innings1Wickets));
        // A ball count of 6 shows the next whole over: overs "3" with 6 balls reads "4.0 Overs",
        // while overs "3" with 4 balls reads "3.4 Overs".
        if (innings1Balls == 6) {
            int tempOver = Integer.parseInt(innings1Overs) + 1;
            team1Overs.setText(FormatUtil.fromHtml("<html>" + String.valueOf(tempOver) + "." + String.valueOf(0) + " Overs</html>"));
        } else {
            team1Overs.setText(FormatUtil.fromHtml("<html>" + innings1Overs + "." + String.valueOf(innings1Balls) + " Overs</html>"));
        }
        if (innings2Balls == 6) {
            int tempOver = Integer.parseInt(innings2Overs) + 1;
            team2Overs.setText(FormatUtil.fromHtml("<html>" + String.valueOf(tempOver) + "." + String.valueOf(0) + " Overs</html>"));
        } else {
            team2Overs.setText(FormatUtil.fromHtml("<html>" + innings2Overs + "." + String.valueOf(innings2Balls) + " Overs</html>"));
        }
        // The target starts as the first-innings score and is replaced by new_target only when
        // viewing innings2 and duck_worth is anything other than "no".
        int target = innings1Score;
        try {
            if (inningsKey.equals("innings2") && !scoreJson.getJSONObject("innings2").getString("duck_worth").equals("no")) {
                target = scoreJson.getJSONObject("innings2").getInt("new_target");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            // The runs-to-win line needs a second-innings score above 0, a target still above it
            // and a match status other than "COMPLETED"; with target 150 and score 120 it reads
            // "31 runs to win".
            if (innings2Score > 0 && target - innings2Score > 0 && !getDataManager().getMatchJson().getString("status").equals("COMPLETED")) {
                updateText.setText(String.valueOf(target - innings2Score + 1) + " runs to win");
                updateText.setVisibility(View.VISIBLE);
            } else {
                updateText.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The icon is the first and last character of the name: "Lions" gives "Ls", and "A" gives
        // "AA". An empty name leaves the icon blank.
        String team1Initials = team1Label.isEmpty() ? "" : "" + team1Label.charAt(0) + (team1Label.charAt(team1Label.length() - 1));
        team1Icon.setText(team1Initials);
        team1Name.setText(team1Label);
        String team2Initials = team2Label.isEmpty() ? "" : "" + team2Label.charAt(0) + (team2Label.charAt(team2Label.length() - 1));
        team2Icon.setText(team2Initials);
        team2Name.setText(team2Label);
        // Both branches redraw the same over; the completed case only adds a toast. overRefreshing
        // is set just for the showOver call so loadOver may add the next-over placeholder when the
        // ball count is 6.
        if (startedFlag.equals("yes")) {
            if (inningsKey.equals("innings1")) {
                // Complete means the last scheduled over has all 6 balls, for example over_index 4
                // with totalOvers 5, or the innings status already reads "completed".
                if ((totalOvers == (overIndex + 1) && innings1Balls == 6) || inningsStatus.equals("completed")) {
                    Toast.makeText(getActivity(), "Innings 1 has completed", Toast.LENGTH_LONG).show();
                    overRefreshing = true;
                    showOver(overIndex);
                    overRefreshing = false;
                    setOverLabel(String.valueOf(overIndex + 1));
                } else {
                    overRefreshing = true;
                    showOver(overIndex);
                    overRefreshing = false;
                    setOverLabel(String.valueOf(overIndex + 1));
                }
            } else if (inningsKey.equals("innings2")) {
                if ((totalOvers == (overIndex + 1) && innings2Balls == 6) || inningsStatus.equals("completed")) {
                    Toast.makeText(getActivity(), "Innings 2 has completed", Toast.LENGTH_LONG).show();
                    overRefreshing = true;
                    showOver(overIndex);
                    overRefreshing = false;
                    setOverLabel(String.valueOf(overIndex + 1));
                } else {
                    overRefreshing = true;
                    showOver(overIndex);
                    overRefreshing = false;
                    setOverLabel(String.valueOf(overIndex + 1));
                }
            } else {
                Toast.makeText(getActivity(), "Innings not yet started", Toast.LENGTH_LONG).show();
            }
            // The dot marks the batting side of an innings still in progress and is hidden on both
            // teams once the innings is completed.
            if (!inningsStatus.equals("completed")) {
                if (inningsKey.equals("innings1")) {
                    team1Dot.setVisibility(View.VISIBLE);
                    team2Dot.setVisibility(View.INVISIBLE);
                } else if (inningsKey.equals("innings2")) {
                    team2Dot.setVisibility(View.VISIBLE);
                    team1Dot.setVisibility(View.INVISIBLE);
                }
            } else {
                team1Dot.setVisibility(View.INVISIBLE);
                team2Dot.setVisibility(View.INVISIBLE);
            }
        } else {
            // An innings that has not started shows over 1 with a header of the opening players
            // and a placeholder for ball 1.
            overIndex = -1;
            overIndex++;
            needsHeader = true;
            ballNumber = 1;
            displayedOver = overIndex;
            currentOver = overIndex;
            setOverLabel(String.valueOf(overIndex + 1));
            appendBallRow();
        }
    }

    public void openScoringHome() {
        // Replaces this screen with the scoring home for the same innings.
        Fragment scoring = new JScoreBoardFragment();
        Bundle args = new Bundle();
        args.putString("innings", inningsKey);
        scoring.setArguments(args);
        getFragmentManager().beginTransaction().replace(R.id.match_container, scoring).commit();
    }

    public void setOverLabel(String label) {
        overText.setText(label);
    }

    /**
     * Clears the ball list and redraws over overNum: recorded balls go through loadOver, and an
     * unrecorded over gets a header and placeholder only if it is the current over.
     */
    public void showOver(int overNum) {
        scoringContainer.removeAllViews();
        currentOver = overNum;
        displayedOver = overNum;
        // overLoading is set at every entry and cleared only on the unrecorded-over path.
        overLoading = true;
        if (inningsKey.equals("innings1")) {
            // The summary holds one array per recorded over, so a length of overNum or less means
            // over overNum has no entry yet.
            if (innings1Summary.length() <= overNum) {
                // Any over other than the current one without a summary gets only a toast; the
                // list was already cleared above, so it stays empty.
                if (overNum != overIndex) {
                    showToast("This over is not yet started");
                    return;
                }
                needsHeader = true;
                overLoading = false;
                try {
                    // On this path a header with the innings' current players and a placeholder
                    // row for ballNumber are appended.
                    if (innings1Summary.length() <= overNum || innings1Summary.getJSONArray(overNum).length() == 0) {
                        appendBallRow();
                    } else {
                        loadOver(overNum);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The scroll is posted with a delay so it runs after the new rows have been laid
                // out.
                scrollView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                    }
                }, 100L);
                return;
            }
            loadOver(overNum);
            return;
        } else if (inningsKey.equals("innings2")) {
            // Same handling for the second innings, without the extra scroll post; appendBallRow
            // posts its own scroll.
            if (innings2Summary.length() <= overNum) {
                if (overNum != overIndex) {
                    showToast("This over is not yet started");
                    return;
                }
                needsHeader = true;
                overLoading = false;
                try {
                    if (innings2Summary.length() <= overNum || innings2Summary.getJSONArray(overNum).length() == 0) {
                        appendBallRow();
                    } else {
                        loadOver(overNum);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return;
            }
            loadOver(overNum);
        }
    }

    /**
     * Draws the recorded balls of over overNum for the selected innings, then, for the live over
     * of an unfinished innings, appends a placeholder for the next ball.
     */
    private void loadOver(int overNum) {
        try {
            if (inningsKey.equals("innings1")) {
                renderBalls(innings1Summary.getJSONArray(overNum), 0);
            } else if (inningsKey.equals("innings2")) {
                renderBalls(innings2Summary.getJSONArray(overNum), 1);
            }

            // Placeholders are added only while the innings is started, the shown over is the
            // current over_index and the status is not "completed".
            if (startedFlag.equals("yes") && overIndex == overNum && !inningsStatus.equals("completed")) {
                if (inningsKey.equals("innings1")) {
                    scrollView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                        }
                    }, 100);

                    // When called from refreshScoreboard, a finished over (6 balls) still gets a
                    // fresh header and a ball 1 placeholder for the next over; on live updates
                    // nothing is added in that case.
                    if (overRefreshing) {
                        if (innings1Balls != 6) {
                            // The placeholder number follows the recorded balls: with 3 balls
                            // bowled it shows 4.
                            ballNumber = innings1Balls + 1;
                            // firstBallOfOver is true here when the last rendered ball was a
                            // wicket or a retirement, so the placeholder gets a new header with
                            // the incoming batter.
                            if (firstBallOfOver) {
                                needsHeader = true;
                            } else {
                                // Otherwise a header is needed only when the over has no recorded
                                // balls and so no header was drawn yet.
                                needsHeader = (innings1Summary.getJSONArray(overNum).length() == 0);
                            }
                            appendBallRow();
                        } else if (innings1Balls == 6) {
                            ballNumber = 1;
                            needsHeader = true;
                            appendBallRow();
                        }
                    } else {
                        if (innings1Balls != 6) {
                            ballNumber = innings1Balls + 1;
                            if (firstBallOfOver) {
                                needsHeader = true;
                            } else {
                                needsHeader = (innings1Summary.getJSONArray(overNum).length() == 0);
                            }
                            appendBallRow();
                        }
                    }
                } else if (inningsKey.equals("innings2")) {
                    // Mirrors the first-innings rules using innings2Balls and innings2Summary.
                    if (overRefreshing) {
                        if (innings2Balls != 6) {
                            ballNumber = innings2Balls + 1;
                            if (firstBallOfOver) {
                                needsHeader = true;
                            } else {
                                needsHeader = (innings2Summary.getJSONArray(overNum).length() == 0);
                            }
                            appendBallRow();
                        } else if (innings2Balls == 6) {
                            ballNumber = 1;
                            needsHeader = true;
                            appendBallRow();
                        }
                    } else {
                        if (innings2Balls != 6) {
                            ballNumber = innings2Balls + 1;
                            if (firstBallOfOver) {
                                needsHeader = true;
                            } else {
                                needsHeader = (innings2Summary.getJSONArray(overNum).length() == 0);
                            }
                            appendBallRow();
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks the first ball of the over so renderBall adds a header before it, then renders each
     * ball in order; a bad entry ends the loop and is only logged.
     */
    private void renderBalls(JSONArray balls, int inningsIndex) {
        JSONObject ball;
        try {
            for (int ballIndex = 0; ballIndex < balls.length(); ballIndex++) {
                ball = balls.getJSONObject(ballIndex);
                if (ballIndex == 0) {
                    firstBallOfOver = true;
                }
                renderBall(ball, inningsIndex, ballIndex);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws one recorded ball: first it works out who was on strike, then, if needed, adds a
     * header and calls itself again to draw the ball row beneath it.
     */
    private void renderBall(JSONObject ball, int inningsIndex, int ballIndex) {
        int b_runs;
        try {
            // s_pos orders the ball's p1 and p2 indices so batterOneIndex is the batter on strike
            // before the ball and batterTwoIndex the partner.
            strikeSide = ball.getInt("s_pos");
            if (strikeSide == 0) {
                batterOneIndex = ball.getInt("p1_index");
                batterTwoIndex = ball.getInt("p2_index");
            } else {
                batterTwoIndex = ball.getInt("p1_index");
                batterOneIndex = ball.getInt("p2_index");
            }
            // An odd number of runs swaps the strike
            if (!ball.get("wicket").equals("yes")) {
                if (strikeSide == 0) {
                    b_runs = ball.getInt("p1_runs");
                } else {
                    b_runs = ball.getInt("p2_runs");
                }
                // With s_pos 1 and p2_runs 3, strikeSide becomes 0; a wicket ball skips this step,
                // so strike stays at its s_pos value.
                if (strikeSide == 0) {
                    if (b_runs % 2 != 0) {
                        strikeSide = 1;
                    }
                } else if (b_runs % 2 != 0) {
                    strikeSide = 0;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        CircleImageView bowlerImg, batterOne, batterTwo;
        TextView ballNameText, tvBowler, tvStriker, tvRunner, p1Strike, p2Strike, bowlerTxt, stkout1, stkout2;
        ImageView ballImg;

        // A header is added at the start of every over and after any wicket or retirement, showing
        // the bowler and both batters for the ball about to be drawn.
        if (firstBallOfOver) {
            View headerRow = ((LayoutInflater) getActivity().getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.header_scoring, null);
            bowlerImg = headerRow.findViewById(R.id.pm_bowler);
            batterOne = headerRow.findViewById(R.id.pm_striker);
            batterTwo = headerRow.findViewById(R.id.pm_runner);
            p1Strike = headerRow.findViewById(R.id.p1_strike);
            p2Strike = headerRow.findViewById(R.id.p2_strike);
            tvBowler = headerRow.findViewById(R.id.bowler_name);
            tvStriker = headerRow.findViewById(R.id.striker_name);
            tvRunner = headerRow.findViewById(R.id.runner_name);

            try {
                // The strike marker shows strikeSide after the swap, so it points to who faces the
                // next ball.
                if (strikeSide == 0) {
                    p1Strike.setVisibility(View.VISIBLE);
                    p2Strike.setVisibility(View.GONE);
                } else {
                    p1Strike.setVisibility(View.GONE);
                    p2Strike.setVisibility(View.VISIBLE);
                }
                // The bowler comes from the ball's b_index in team2PlayerList and the batters from
                // team1PlayerList; an index outside a list throws and leaves the header's names
                // unset.
                ballBowlerIndex = ball.getInt("b_index");
                String bowlerPic = this.team2PlayerList.getJSONObject(ballBowlerIndex).get("profile_pic").toString();
                tvBowler.setText(this.team2PlayerList.getJSONObject(ballBowlerIndex).get("name").toString());
                String batterOnePic = this.team1PlayerList.getJSONObject(batterOneIndex).get("profile_pic").toString();
                tvStriker.setText(this.team1PlayerList.getJSONObject(batterOneIndex).get("name").toString());
                String batterTwoPic = this.team1PlayerList.getJSONObject(batterTwoIndex).get("profile_pic").toString();
                tvRunner.setText(this.team1PlayerList.getJSONObject(batterTwoIndex).get("name").toString());

                ProfileImageLoader.loadImageWithFallback(getActivity(), bowlerImg, bowlerPic, R.drawable.male);
                ProfileImageLoader.loadImageWithFallback(getActivity(), batterOne, batterOnePic, R.drawable.male);
                ProfileImageLoader.loadImageWithFallback(getActivity(), batterTwo, batterTwoPic, R.drawable.male);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Header rows are 70dp tall, against 65dp for ball rows.
            int dpHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70.0f, getResources().getDisplayMetrics());
            headerRow.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpHeight));
            scoringContainer.addView(headerRow);
            headerView = headerRow;
            // Clearing the flag before the recursive call makes the second pass skip this block
            // and draw the ball row, so each ball produces at most one header.
            this.firstBallOfOver = false;
            renderBall(ball, inningsIndex, ballIndex);
            return;
        }

        // Each ball gets its own inflated row, appended below the header that headerView now
        // points to.
        View ballRow = ((LayoutInflater) getActivity().getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.score_balls, null);

        ballNameText = ballRow.findViewById(R.id.ballname);
        tvBowler = ballRow.findViewById(R.id.bowler);
        tvStriker = ballRow.findViewById(R.id.striker);
        tvRunner = ballRow.findViewById(R.id.runner);
        stkout1 = ballRow.findViewById(R.id.outtext1);
        stkout2 = ballRow.findViewById(R.id.outtext2);
        // The strike markers come from headerView, the most recent header, so every ball row
        // rewrites that header's marker and the last ball of the group decides what it shows.
        p1Strike = headerView.findViewById(R.id.p1_strike);
        p2Strike = headerView.findViewById(R.id.p2_strike);
        bowlerTxt = ballRow.findViewById(R.id.bowlertxt);
        ballImg = ballRow.findViewById(R.id.ball);

        if (strikeSide == 0) {
            p1Strike.setVisibility(View.VISIBLE);
            p2Strike.setVisibility(View.GONE);
        } else {
            p1Strike.setVisibility(View.GONE);
            p2Strike.setVisibility(View.VISIBLE);
        }

        try {
            // After a wicket the next ball in this over starts with a new header showing the
            // incoming batter.
            if (ball.get("wicket").equals("yes")) {
                this.firstBallOfOver = true;
            }

            String p1Runs = ball.get("p1_runs").toString();
            String p2Runs = ball.get("p2_runs").toString();
            String ballName = ball.getString("ballname");
            String ballRuns = ball.get("b_runs").toString();
            boolean p1Out = ball.get("p1_out").equals("yes");

            // ===== Handle Player 1 wicket =====
            if (p1Out) {
                // Dismissals in this group show the wicket type under the batter; a no-ball with
                // runs for the batter also shows those runs, for example 2 off a no-ball run out
                // still shows "2".
                switch (ball.get("wicket_type").toString()) {
                    case "Bowled":
                    case "LBW":
                    case "Hit Wicket":
                    case "Handled ball":
                    case "Hit ball Twice":
                    case "Obstructing the Field":
                    case "Timedout":
                        if (ball.getString("extra_type").equals("noball") && !ball.get("p1_runs").toString().equals("0")) {
                            tvStriker.setVisibility(View.VISIBLE);
                            tvStriker.setText(ball.get("p1_runs").toString());
                        } else {
                            tvStriker.setVisibility(View.GONE);
                        }
                        stkout1.setVisibility(View.VISIBLE);
                        stkout1.setGravity(Gravity.CENTER);
                        stkout1.setText(ball.get("wicket_type").toString());
                        break;
                    case "caught":
                        tvStriker.setVisibility(View.GONE);
                        stkout1.setVisibility(View.VISIBLE);
                        stkout1.setGravity(Gravity.CENTER);
                        // The fielder's name is added only when t_index differs from "-1";
                        // otherwise the out text keeps its layout default.
                        if (!ball.get("t_index").equals("-1")) {
                            stkout1.setText("Catch Out\n" + ball.get("t_name").toString());
                        }
                        break;
                    case "runout":
                        if (ball.getString("extra_type").equals("noball") && !ball.get("p1_runs").toString().equals("0")) {
                            tvStriker.setVisibility(View.VISIBLE);
                            tvStriker.setText(ball.get("p1_runs").toString());
                        } else {
                            tvStriker.setVisibility(View.GONE);
                        }
                        stkout1.setVisibility(View.VISIBLE);
                        stkout1.setGravity(Gravity.CENTER);
                        if (!ball.get("t_index").equals("-1")) {
                            stkout1.setText("Run Out\n" + ball.get("t_name").toString());
                        }
                        break;
                    case "stumped":
                        tvStriker.setVisibility(View.GONE);
                        stkout1.setVisibility(View.VISIBLE);
                        stkout1.setGravity(Gravity.CENTER);
                        if (!ball.get("t_index").equals("-1")) {
                            stkout1.setText("Stump Out\n" + ball.get("t_name").toString());
                        }
                        break;
                }
                ballNameText.setText("W");
            } else if (ball.get("p1_out").equals("retired")) {
                tvBowler.setText("-");
                tvRunner.setText("-");
                tvStriker.setVisibility(View.GONE);
                stkout1.setVisibility(View.VISIBLE);
                stkout1.setText("Retired Hurt");
                ballNameText.setText("-");
                this.firstBallOfOver = true;
            } else {
                // Runs are shown only for the batter who faced the ball according to s_pos, not
                // the swapped strikeSide; the other side shows "-".
                if (ball.getInt("s_pos") == 0) {
                    tvStriker.setText(p1Runs);
                } else {
                    tvStriker.setText("-");
                }
                if (ballName.equals("retired")) {
                    ballNameText.setText("-");
                    tvBowler.setText("Retired Hurt");
                } else {
                    ballNameText.setText(ballName);
                }
            }

            // ===== Handle Player 2 wicket =====
            if (ball.get("p2_out").equals("yes")) {
                // Applies the same dismissal rules to the p2 batter, writing to the runner column
                // and outtext2; a p2 wicket also sets the ball name to "W".
                switch (ball.get("wicket_type").toString()) {
                    case "Bowled":
                    case "LBW":
                    case "Hit Wicket":
                    case "Handled ball":
                    case "Hit ball Twice":
                    case "Obstructing the Field":
                    case "Timedout":
                        if (ball.getString("extra_type").equals("noball") && !ball.get("p2_runs").toString().equals("0")) {
                            tvRunner.setVisibility(View.VISIBLE);
                            tvRunner.setText(ball.get("p2_runs").toString());
                        } else {
                            tvRunner.setVisibility(View.GONE);
                        }
                        stkout2.setVisibility(View.VISIBLE);
                        stkout2.setGravity(Gravity.CENTER);
                        stkout2.setText(ball.get("wicket_type").toString());
                        break;
                    case "caught":
                        tvRunner.setVisibility(View.GONE);
                        stkout2.setVisibility(View.VISIBLE);
                        stkout2.setGravity(Gravity.CENTER);
                        if (!ball.get("t_index").equals("-1")) {
                            stkout2.setText("Catch Out\n" + ball.get("t_name").toString());
                        }
                        break;
                    case "runout":
                        if (ball.getString("extra_type").equals("noball") && !ball.get("p2_runs").toString().equals("0")) {
                            tvRunner.setVisibility(View.VISIBLE);
                            tvRunner.setText(ball.get("p2_runs").toString());
                        } else {
                            tvRunner.setVisibility(View.GONE);
                        }
                        stkout2.setVisibility(View.VISIBLE);
                        stkout2.setGravity(Gravity.CENTER);
                        if (!ball.get("t_index").equals("-1")) {
                            stkout2.setText("Run Out\n" + ball.get("t_name").toString());
                        }
                        break;
                    case "stumped":
                        tvRunner.setVisibility(View.GONE);
                        stkout2.setVisibility(View.VISIBLE);
                        stkout2.setGravity(Gravity.CENTER);
                        if (!ball.get("t_index").equals("-1")) {
                            stkout2.setText("Stump Out\n" + ball.get("t_name").toString());
                        }
                        break;
                }
                ballNameText.setText("W");
            } else if (ball.get("p2_out").equals("retired")) {
                tvBowler.setText("-");
                tvStriker.setText("-");
                tvRunner.setVisibility(View.GONE);
                stkout2.setVisibility(View.VISIBLE);
                stkout2.setText("Retired Hurt");
                ballNameText.setText("-");
                this.firstBallOfOver = true;
            } else {
                // As for p1, runs show only when p2 faced the ball; the ball name is written again
                // here, so this branch decides it when p2 was not out.
                if (ball.getInt("s_pos") == 1) {
                    tvRunner.setText(p2Runs);
                } else {
                    tvRunner.setText("-");
                }
                ballNameText.setText(ballName);
            }

            // ===== Handle extras =====
            if (ball.getString("extra_type").equals("")) {
                tvBowler.setText(ballRuns);
            } else {
                ballImg.setVisibility(View.GONE);
                tvBowler.setVisibility(View.VISIBLE);
                switch (ball.getString("extra_type")) {
                    case "wide":
                        tvBowler.setText(ballRuns + "wd");
                        break;
                    case "bye":
                        tvBowler.setText(ballRuns + "by");
                        break;
                    case "legbye":
                        tvBowler.setText(ballRuns + "lb");
                        break;
                    case "noball":
                        tvBowler.setText(ballRuns + "nb");
                        break;
                }
            }

            // A "retired" ball name overrides what the branches above wrote for the bowler column
            // and ball image.
            if (ballName.equals("retired")) {
                bowlerTxt.setText("Retired Hurt");
                tvBowler.setVisibility(View.GONE);
                ballNameText.setText("-");
                ballImg.setVisibility(View.GONE);
            }

            // ===== Highlight batter based on strike side =====
            if (strikeSide == 0) {
                // The faced batter's runs decide the colouring, and the view order is swapped for
                // strikeSide 1 so the on-strike column is passed as the batter; the runs strings
                // must be integers or parsing throws.
                highlightBatters(Integer.parseInt(p1Runs), tvBowler, tvStriker, tvRunner);
            } else {
                highlightBatters(Integer.parseInt(p2Runs), tvBowler, tvRunner, tvStriker);
            }

            // ===== Add the generated layout to scoring container =====
            int dpHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 65.0f, getResources().getDisplayMetrics());
            ballRow.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpHeight));
            scoringContainer.addView(ballRow);
            // Each added row posts its own delayed scroll to the bottom, so the list ends on the
            // newest ball.
            scrollView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                }
            }, 100);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // Adds the over header with the current players, or an empty row for the next ball
    private void appendBallRow() {
        // Adds either a header built from the innings' current players or a gray placeholder row
        // numbered ballNumber for the ball not yet bowled.
        pendingDelay = 100;
        CircleImageView bowlerImg, batterOne, batterTwo;
        TextView ballNameText, tvBowler, tvStriker, tvRunner;
        ImageView ballImg;

        if (this.needsHeader) {
            View headerRow = ((LayoutInflater) getActivity().getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.header_scoring, null);
            bowlerImg = headerRow.findViewById(R.id.pm_bowler);
            batterOne = headerRow.findViewById(R.id.pm_striker);
            batterTwo = headerRow.findViewById(R.id.pm_runner);
            tvBowler = headerRow.findViewById(R.id.bowler_name);
            tvStriker = headerRow.findViewById(R.id.striker_name);
            tvRunner = headerRow.findViewById(R.id.runner_name);
            try {
                // Unlike renderBall, the header here uses the innings-level bowler, striker and
                // runner indices, since no recorded ball names them yet.
                String bowlerPic = this.team2PlayerList.getJSONObject(this.bowlerIndex).get("profile_pic").toString();
                tvBowler.setText(this.team2PlayerList.getJSONObject(this.bowlerIndex).get("name").toString());
                String batterOnePic = this.team1PlayerList.getJSONObject(strikerIndex).get("profile_pic").toString();
                tvStriker.setText(this.team1PlayerList.getJSONObject(strikerIndex).get("name").toString());
                String batterTwoPic = this.team1PlayerList.getJSONObject(runnerIndex).get("profile_pic").toString();
                tvRunner.setText(this.team1PlayerList.getJSONObject(runnerIndex).get("name").toString());
                ProfileImageLoader.loadImageWithFallback(getActivity(), bowlerImg, bowlerPic, R.drawable.male);
                ProfileImageLoader.loadImageWithFallback(getActivity(), batterOne, batterOnePic, R.drawable.male);
                ProfileImageLoader.loadImageWithFallback(getActivity(), batterTwo, batterTwoPic, R.drawable.male);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    70, getResources().getDisplayMetrics());
            headerRow.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
            scoringContainer.addView(headerRow);
            headerView = headerRow;
            // needsHeader is cleared before recursing, so the second pass adds exactly one
            // placeholder row under the new header.
            this.needsHeader = false;
            appendBallRow();
        } else {
            View ballRow = ((LayoutInflater) getActivity().getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.score_balls, null);
            ballNameText = ballRow.findViewById(R.id.ballname);
            tvBowler = ballRow.findViewById(R.id.bowler);
            tvStriker = ballRow.findViewById(R.id.striker);
            tvRunner = ballRow.findViewById(R.id.runner);
            ballImg = ballRow.findViewById(R.id.ball);
            // The placeholder shows the expected ball number with "-" in each column on gray
            // backgrounds.
            ballNameText.setText(String.valueOf(ballNumber));
            ballImg.setVisibility(View.VISIBLE);
            tvBowler.setText("-");
            tvBowler.setBackgroundResource(R.drawable.scoring_gray);
            tvStriker.setText("-");
            tvStriker.setBackgroundResource(R.drawable.scoring_gray);
            tvRunner.setText("-");
            tvRunner.setBackgroundResource(R.drawable.scoring_gray);
            int dpHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 65.0f, getResources().getDisplayMetrics());
            ballRow.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpHeight));
            scrollView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                }
            }, 100);
            scoringContainer.addView(ballRow);
        }
    }

    /**
     * For zero or more runs, the bowler column is green and each batter column is green unless it
     * shows "-", in which case it is gray; negative runs gray both batter columns and leave the
     * bowler column unchanged.
     */
    public void highlightBatters(int runs, TextView bowlerView, TextView batterView, TextView partnerView) {
        if (runs >= 0) {
            bowlerView.setBackground(getActivity().getResources().getDrawable(R.drawable.scoring_green));
            if (batterView.getText().toString().equals("-")) {
                batterView.setBackground(getActivity().getResources().getDrawable(R.drawable.scoring_gray));
            } else {
                batterView.setBackground(getActivity().getResources().getDrawable(R.drawable.scoring_green));
            }
            if (partnerView.getText().toString().equals("-")) {
                partnerView.setBackground(getActivity().getResources().getDrawable(R.drawable.scoring_gray));
            } else {
                partnerView.setBackground(getActivity().getResources().getDrawable(R.drawable.scoring_green));
            }
        } else {
            batterView.setBackground(getActivity().getResources().getDrawable(R.drawable.scoring_gray));
            partnerView.setBackground(getActivity().getResources().getDrawable(R.drawable.scoring_gray));
        }
    }

    /**
     * Stores the pushed document and redraws from it; the over drawn depends on which innings has
     * started in the document, while the fields loaded depend on inningsKey.
     */
    public void updateMatch(JSONObject update) {
        scoreJson = update;
        getDataManager().saveScoreJson(scoreJson);

        try {
            // While the first innings has started and the second has not, innings1's over_index is
            // redrawn; in every other case innings2's is used.
            if (scoreJson.getJSONObject("innings1").get("started").toString().equals("yes") &&
                    !scoreJson.getJSONObject("innings2").getString("started").equals("yes")) {
                loadInnings();
                int i = scoreJson.getJSONObject("innings1").getInt("over_index");
                // showOver runs here with overRefreshing false, so a finished over (6 balls) gets
                // no placeholder for the next over.
                showOver(i);
                setOverLabel(String.valueOf(i + 1));
            } else {
                loadInnings();
                int i = scoreJson.getJSONObject("innings2").getInt("over_index");
                showOver(i);
                setOverLabel(String.valueOf(i + 1));
            }
            // Totals are reread from the document after the over is drawn, then the score, overs
            // and team labels are rewritten using the same rules as refreshScoreboard.
            innings2Score = scoreJson.getJSONObject("innings2").getInt("score");
            innings2Wickets = scoreJson.getJSONObject("innings2").getInt("wickets");
            innings2Overs = scoreJson.getJSONObject("innings2").get("overs").toString();
            innings1Score = scoreJson.getJSONObject("innings1").getInt("score");
            innings1Wickets = scoreJson.getJSONObject("innings1").getInt("wickets");
            innings1Overs = scoreJson.getJSONObject("innings1").get("overs").toString();
            innings1Balls = scoreJson.getJSONObject("innings1").getInt("balls");
            innings2Balls = scoreJson.getJSONObject("innings2").getInt("balls");
            team2Score.setText(String.valueOf(innings2Score) + "/" + String.valueOf(innings2Wickets));
            team1Score.setText(String.valueOf(innings1Score) + "/" + String.valueOf(innings1Wickets));
            if (innings1Balls == 6) {
                int fInnings1Overs = Integer.parseInt(innings1Overs) + 1;
                team1Overs.setText(FormatUtil.fromHtml("<html>" + String.valueOf(fInnings1Overs) + "." + String.valueOf(0) + " Overs</html>"));
            } else {
                team1Overs.setText(FormatUtil.fromHtml("<html>" + innings1Overs + "." + String.valueOf(innings1Balls) + " Overs</html>"));
            }
            if (innings2Balls == 6) {
                int fInnings2Overs = Integer.parseInt(innings2Overs) + 1;
                team2Overs.setText(FormatUtil.fromHtml("<html>" + String.valueOf(fInnings2Overs) + "." + String.valueOf(0) + " Overs</html>"));
            } else {
                team2Overs.setText(FormatUtil.fromHtml("<html>" + innings2Overs + "." + String.valueOf(innings2Balls) + " Overs</html>"));
            }
            String team1Initials = FormatUtil.initials(team1Label);
            team1Icon.setText(team1Initials);
            team1Name.setText(team1Label);

            String team2Initials = FormatUtil.initials(team2Label);
            team2Icon.setText(team2Initials);
            team2Name.setText(team2Label);

            int target = innings1Score;
            try {
                if (inningsKey.equals("innings2") && !scoreJson.getJSONObject("innings2").getString("duck_worth").equals("no")) {
                    target = scoreJson.getJSONObject("innings2").getInt("new_target");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                if (innings2Score > 0 && target - innings2Score > 0 && !getDataManager().getMatchJson().getString("status").equals("COMPLETED")) {
                    updateText.setText(String.valueOf(target - innings2Score + 1) + " runs to win");
                    updateText.setVisibility(View.VISIBLE);
                } else {
                    updateText.setVisibility(View.GONE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // A completion is announced only while scoring_status is not "COMPLETED" and either
            // innings1 is shown and completed, or innings2 is shown, completed and winnerofmatch
            // is non-empty.
            if (!scoreJson.getString("scoring_status").equals("COMPLETED") &&
                    ((inningsKey.equals("innings1") && scoreJson.getJSONObject("innings1").getString("status").equals("completed")) ||
                            (inningsKey.equals("innings2") && !scoreJson.getString("winnerofmatch").equals("") && scoreJson.getJSONObject("innings2").getString("status").equals("completed")))) {
                // The dialog opens only when the app process is in the foreground and no
                // completion dialog is currently showing; in any other case the notice is
                // deferred.
                if ((completionDialog == null && isAppInForeground(getActivity(), getActivity().getPackageName())
                        || (isAppInForeground(getActivity(), getActivity().getPackageName())
                        && completionDialog != null && !completionDialog.isShowing()))) {
                    showCompletionDialog(inningsKey + " has completed!");
                } else {
                    // The deferred notice is picked up by onResume of any instance because the
                    // flag is static.
                    completionPending = true;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancels a visible completion dialog when the screen stops; completionPending is not set
     * here, so onResume shows it again only if the flag was already true.
     */
    @Override
    public void onStop() {
        if (completionDialog != null && completionDialog.isShowing()) {
            completionDialog.cancel();
        }
        super.onStop();
    }

    /**
     * Builds a new full-width, non-cancelable dialog each call; for innings1 it offers to go on to
     * innings 2, and for innings2 it shows the winning team.
     */
    public void showCompletionDialog(String message) {
        completionDialog = new Dialog(getActivity());
        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.iniingscompleted, null);
        TextView dialogMsg = dialogView.findViewById(R.id.dialog_msg);
        TextView okButton = (TextView) dialogView.findViewById(R.id.yes);
        TextView dialogTitle = dialogView.findViewById(R.id.title);
        dialogMsg.setText(message);
        if (inningsKey.equals("innings1")) {
            dialogTitle.setText("Innings Complete");
            okButton.setText("GO TO INNINGS 2");
        } else {
            okButton.setText("OK");
        }
        try {
            LinearLayout llinnings2 = dialogView.findViewById(R.id.innings2l);
            if (inningsKey.equals("innings2")) {
                // The initials take the first and last character of winnerofmatch. An empty
                // winnerofmatch, possible on the onResume path, leaves the icon blank.
                String winnerTeam = scoreJson.getString("winnerofmatch");
                TextView team1Icon = dialogView.findViewById(R.id.t1_icon);
                TextView team1Name = dialogView.findViewById(R.id.t1_name);
                team1Icon.setText(winnerTeam.isEmpty() ? "" : String.valueOf(winnerTeam.charAt(0)) + String.valueOf(winnerTeam.charAt(winnerTeam.length() - 1)));
                team1Name.setText(winnerTeam);
            } else {
                // The innings-2 section of the layout is hidden for every key other than
                // "innings2".
                llinnings2.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The OK button is the only way to close the dialog from the user side; it clears
                // the pending flag and replaces this screen with the toss card fragment.
                completionPending = false;
                completionDialog.cancel();
                Fragment teamfrag = new JTossCardFragment();
                getFragmentManager().beginTransaction().replace(R.id.match_container, teamfrag).commit();
            }
        });
        // FEATURE_NO_TITLE must be requested before setContentView.
        completionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        completionDialog.setContentView(dialogView);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(completionDialog.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.CENTER;
        completionDialog.getWindow().setAttributes(layoutParams);
        // setCancelable(false) blocks back-press and outside-touch dismissal.
        completionDialog.setCancelable(false);
        completionDialog.show();
    }

    /**
     * Rereads every innings field from scoreJson: positions, player lists and team names for the
     * selected innings, then totals, summaries and ball counts for both innings, and sets the
     * batting dots.
     */
    public void loadInnings() {
        try {
            if (inningsKey.equals("innings1")) {
                strikerIndex = scoreJson.getJSONObject("innings1").getInt("striker_index");
                runnerIndex = scoreJson.getJSONObject("innings1").getInt("runner_index");
                bowlerIndex = scoreJson.getJSONObject("innings1").getInt("bowler_index");
                overIndex = scoreJson.getJSONObject("innings1").getInt("over_index");
                startedFlag = scoreJson.getJSONObject("innings1").getString("started");
                strikePos = scoreJson.getJSONObject("innings1").getInt("strikepos");
                inningsStatus = scoreJson.getJSONObject("innings1").getString("status");
                team1PlayerList = scoreJson.getJSONObject("innings1").getJSONObject("team1").getJSONArray("player_list");
                team2PlayerList = scoreJson.getJSONObject("innings1").getJSONObject("team2").getJSONArray("player_list");
                team1Label = scoreJson.getJSONObject("innings1").getJSONObject("team1").getString("team_name");
                team2Label = scoreJson.getJSONObject("innings1").getJSONObject("team2").getString("team_name");
            } else if (inningsKey.equals("innings2")) {
                strikerIndex = scoreJson.getJSONObject("innings2").getInt("striker_index");
                runnerIndex = scoreJson.getJSONObject("innings2").getInt("runner_index");
                bowlerIndex = scoreJson.getJSONObject("innings2").getInt("bowler_index");
                overIndex = scoreJson.getJSONObject("innings2").getInt("over_index");
                strikePos = scoreJson.getJSONObject("innings2").getInt("strikepos");
                startedFlag = scoreJson.getJSONObject("innings2").getString("started");
                inningsStatus = scoreJson.getJSONObject("innings2").getString("status");
                team1PlayerList = scoreJson.getJSONObject("innings2").getJSONObject("team1").getJSONArray("player_list");
                team2PlayerList = scoreJson.getJSONObject("innings2").getJSONObject("team2").getJSONArray("player_list");
                team1Label = scoreJson.getJSONObject("innings2").getJSONObject("team1").getString("team_name");
                team2Label = scoreJson.getJSONObject("innings2").getJSONObject("team2").getString("team_name");
            }
            // Both innings' totals and summaries are loaded whichever innings is shown, since the
            // header scores show both teams and showOver reads the selected summary.
            innings1Score = scoreJson.getJSONObject("innings1").getInt("score");
            innings1Wickets = scoreJson.getJSONObject("innings1").getInt("wickets");
            innings1Overs = scoreJson.getJSONObject("innings1").get("overs").toString();
            innings1Summary = scoreJson.getJSONObject("innings1").getJSONArray("summary");
            innings2Summary = scoreJson.getJSONObject("innings2").getJSONArray("summary");
            innings2Score = scoreJson.getJSONObject("innings2").getInt("score");
            innings2Wickets = scoreJson.getJSONObject("innings2").getInt("wickets");
            innings2Overs = scoreJson.getJSONObject("innings2").get("overs").toString();
            team1Players = team1PlayerList;
            team2Players = team2PlayerList;
            innings1Balls = scoreJson.getJSONObject("innings1").getInt("balls");
            innings2Balls = scoreJson.getJSONObject("innings2").getInt("balls");
            if (!inningsStatus.equals("completed")) {
                if (inningsKey.equals("innings1")) {
                    team1Dot.setVisibility(View.VISIBLE);
                    team2Dot.setVisibility(View.INVISIBLE);
                } else if (inningsKey.equals("innings2")) {
                    team2Dot.setVisibility(View.VISIBLE);
                    team1Dot.setVisibility(View.INVISIBLE);
                }
            } else {
                team1Dot.setVisibility(View.INVISIBLE);
                team2Dot.setVisibility(View.INVISIBLE);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports whether a running process with this package name has foreground importance;
     * updateMatch uses it to choose between showing the completion dialog and deferring it.
     */
    private boolean isAppInForeground(Context context, String packageName) {
        List<ActivityManager.RunningAppProcessInfo> appProcesses = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
        // getRunningAppProcesses may return null, which is treated as not in the foreground.
        if (appProcesses == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo next : appProcesses) {
            if (next.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && next.processName.equals(packageName)) {
                Log.e("app", packageName);
                return true;
            }
        }
        return false;
    }
}
