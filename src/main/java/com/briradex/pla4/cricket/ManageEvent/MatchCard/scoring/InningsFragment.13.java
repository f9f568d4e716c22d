package com.briradex.pla4.cricket.ManageEvent.MatchCard.scoring;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briradex.pla4.cricket.SpecialUtil.BaseFragment;
import com.briradex.pla4.cricket.SpecialUtil.RequestManager;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Scoring screen for one match. currentInnings must be "innings1" or "innings2", because those
 * strings also serve as keys into matchData2. Any other value skips every innings-specific branch.
 */
public class InningsFragment extends BaseFragment {

    // Summary section
    TextView team1Score;
    TextView team1Overs;
    TextView team2Score;
    TextView team2Overs;
    TextView inningsLabel;
    TextView runsToWinLabel;

    LinearLayout scoreContainer;

    TextView extrasView;

    boolean isBowlerChanged = false;
    int strikerIndex = 0;
    int runnerIndex = 1;
    int overIndex = 0;
    boolean autoScroll = true;

    int innings1Runs = 0;
    int innings1Wickets = 0;
    String innings1Overs = "";

    int innings2Runs = 0;
    int innings2Wickets = 0;
    String innings2Overs = "";

    boolean isInningsEnd = false;
    String currentBall = "0";

    boolean bowlerChanged = false;

    int strikePosition = 0;

    boolean isLoading = false;

    JSONArray battingPlayers;
    int lastBallIndex = -1;

    /**
     * Position of the current ball within the over, from 1 to 6. Handlers compare it against 6
     * before incrementing, so 6 means the over's last ball has just been recorded.
     */
    int ballNumber = 1;

    JSONArray innings1Summary = new JSONArray();
    JSONArray innings2Summary = new JSONArray();
    int innings1Balls = 0;
    int innings2Balls = 0;
    /**
     * Overs in the innings. overIndex is zero-based against this value, so with 20 overs the final
     * over is overIndex 19.
     */
    int totalOvers = 0;
    public JSONObject matchData2 = new JSONObject();
    public String currentInnings = "";
    int legalBalls;
    int ballCount;
    int ballIndex;
    int bowlerIndex;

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
                        setRetiredHurt(typeofLayout);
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
                    setRetiredHurt(typeofLayout);
                    bowlerIndex = tmpStriker;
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

}
