package com.briradex.pla4.cricket.ManageEvent.MatchCard.scoring;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.SpecialUtil.BaseFragment;
import com.briradex.pla4.cricket.SpecialUtil.RequestManager;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import scionoftech.json.JsonDocument;
import scionoftech.json.JsonList;
import scionoftech.json.JsonParser;

/**
 * Scores one innings ball by ball. It tracks the striker and non-striker indexes, the delivery
 * number within the over and the bowling side's player list. In the methods below, results are
 * mirrored into matchData2 under the key held in currentInnings, "innings1" or "innings2". Any
 * other value leaves matchData2 untouched.
 */
public class InningsFragment extends BaseFragment {

    int ballsPerOver;
    LinearLayout scoreContainer;
    TextView inningsLabel;

    JSONArray battingPlayers, team2Players;
    int bowlerIndex2, ballIndex;
    int ballCount;
    boolean freeHit;
    TextView team1Score;
    TextView team1Overs;
    boolean isLoading = false;
    int ballCount2 = 0;

    /**
     * Batting-side indexes start at the first two entries. Every handled dismissal sets
     * strikePosition back to 0.
     */
    int strikerIndex = 0;
    int runnerIndex = 1;
    /**
     * -1 means no current bowler, and completeOver skips its overs check while it holds.
     */
    int currentBowlerIndex = -1;
    /**
     * Zero-based. After the first over (overIndex 0) the dialog shows "1" and the button reads
     * "Move to 2 Over".
     */
    int overIndex = 0;
    String innings2Overs = "";
    boolean isInningsEnd = false;
    String currentBall = "0";
    boolean bowlerChanged = false;
    int strikePosition = 0;
    boolean isBowlerChanged = false;
    TextView team2Score;
    TextView extrasView;
    int lastBallIndex = -1;
    /**
     * Delivery number within the over, starting at 1. At 6 it is not incremented; the over is
     * closed instead.
     */
    int ballNumber = 1;
    JSONArray innings1Summary = new JSONArray();
    JSONArray innings2Summary = new JSONArray();

    public JSONObject matchData2 = new JSONObject();
    public String currentInnings = "";
    int matchType = 0;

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



                resetBallState();

                // Only a legal ball sets freeHit. Within each half, the two extra-type branches
                // below run the same steps.
                if (legalball.equals("yes")) {

                    freeHit = true;

                    if (extraType.equals("bye") || extraType.equals("legbye") || extraType.equals("")) {

                        // Balls 1 to 5 advance ballNumber only when isStrikerOut is false. On ball
                        // 6 the count is left as is and the over is closed.
                        if (ballNumber != 6) {
                            if (!isStrikerOut(batsman_id)) {
                                ballNumber = ballNumber + 1;
                                if (noBall.equals("yes") && extraType.equals("noball")) {
                                    applyBallResultWithExtra(batsmanNumber, batsman_id, ballruns, 1, extraType, strikeRate, runnerPosition, wicketType);
                                } else {
                                    applyBallResultWithExtra(batsmanNumber, batsman_id, ballruns, extrasRuns, extraType, strikeRate, runnerPosition, wicketType);
                                }

                            }
                        } else {
                            // The sixth ball is gated on isRunnerOut instead.
                            // applyBallResultWithExtra then also needs isStrikerOut to be false
                            // before it records anything.
                            if (!isRunnerOut(batsman_id)) {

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
                            if (!isStrikerOut(batsman_id)) {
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
                            if (!isRunnerOut(batsman_id)) {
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
                            if (!isStrikerOut(batsman_id)) {
                                ballNumber = ballNumber + 1;
                                if (noBall.equals("yes") && extraType.equals("noball")) {
                                    applyBallResultWithExtra(batsmanNumber, batsman_id, ballruns, 1, extraType, strikeRate, runnerPosition, wicketType);
                                } else {
                                    applyBallResultWithExtra(batsmanNumber, batsman_id, ballruns, extrasRuns, extraType, strikeRate, runnerPosition, wicketType);
                                }
                            }
                        } else {
                            if (!isRunnerOut(batsman_id)) {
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
                            if (!isStrikerOut(batsman_id)) {
                                ballNumber = ballNumber + 1;
                                if (noBall.equals("yes") && extraType.equals("noball")) {
                                    applyBallResultWithExtra(batsmanNumber, batsman_id, ballruns, 1, extraType, strikeRate, runnerPosition, wicketType);
                                } else {
                                    applyBallResultWithExtra(batsmanNumber, batsman_id, ballruns, extrasRuns, extraType, strikeRate, runnerPosition, wicketType);
                                }
                            }
                        } else {
                            if (!isRunnerOut(batsman_id)) {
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


                resetBallState();

                if (legalball.equals("yes")) {

                    freeHit = true;

                    if (extraType.equals("bye") || extraType.equals("legbye") || extraType.equals("")) {

                        if (ballNumber != 6) {
                            if (!isStrikerOut(batsman_id)) {
                                ballNumber = ballNumber + 1;
                                if (noBall.equals("yes") && extraType.equals("noball")) {
                                    applyBallResult(batsmanNumber, batsman_id, ballruns, 1, extraType, wicket, strikeRate, runnerPosition);
                                } else {
                                    applyBallResult(batsmanNumber, batsman_id, ballruns, extrasRuns, extraType, wicket, strikeRate, runnerPosition);
                                }

                            }
                        } else {
                            if (!isRunnerOut(batsman_id)) {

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
                            if (!isStrikerOut(batsman_id)) {
                                ballNumber = ballNumber + 1;
                                if (noBall.equals("yes") && extraType.equals("noball")) {
                                    applyBallResult(batsmanNumber, batsman_id, ballruns, 1, extraType, wicket, strikeRate, runnerPosition);
                                } else {
                                    applyBallResult(batsmanNumber, batsman_id, ballruns, extrasRuns, extraType, wicket, strikeRate, runnerPosition);
                                }
                            }
                        } else {
                            if (!isRunnerOut(batsman_id)) {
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
                            if (!isStrikerOut(batsman_id)) {
                                ballNumber = ballNumber + 1;
                                if (noBall.equals("yes") && extraType.equals("noball")) {
                                    applyBallResult(batsmanNumber, batsman_id, ballruns, 1, extraType, wicket, strikeRate, runnerPosition);
                                } else {
                                    applyBallResult(batsmanNumber, batsman_id, ballruns, extrasRuns, extraType, wicket, strikeRate, runnerPosition);
                                }
                            }
                        } else {
                            if (!isRunnerOut(batsman_id)) {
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
                            if (!isStrikerOut(batsman_id)) {
                                ballNumber = ballNumber + 1;
                                if (noBall.equals("yes") && extraType.equals("noball")) {
                                    applyBallResult(batsmanNumber, batsman_id, ballruns, 1, extraType, wicket, strikeRate, runnerPosition);
                                } else {
                                    applyBallResult(batsmanNumber, batsman_id, ballruns, extrasRuns, extraType, wicket, strikeRate, runnerPosition);
                                }
                            }
                        } else {
                            if (!isRunnerOut(batsman_id)) {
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
     * isStrikerOut(batsman_id) is true.
     */
    private void applyBallResult(String batsmanNumber, int batsman_id, int ballruns, int extrasRuns,
                                 String extraType, String wicket, int strikeRate, String runnerPosition) {
        if (!isStrikerOut(batsman_id)) {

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
        if (!isStrikerOut(batsman_id)) {

            if (strikePosition == 0) {
                if (batsmanNumber.equals("striker")) {
                    if (runnerPosition.equals("yes")) {

                        setWicket(ballruns, extrasRuns, extraType, 0, strikeRate, wicketType);

                        strikerIndex = batsman_id;
                        strikePosition = 0;

                    } else {


                        setWicket(ballruns, extrasRuns, extraType, 0, strikeRate, wicketType);
                        strikerIndex = runnerIndex;
                        runnerIndex = batsman_id;
                        strikePosition = 0;

                    }
                } else {
                    if (runnerPosition.equals("yes")) {

                        setWicket(ballruns, extrasRuns, extraType, 1, strikeRate, wicketType);

                        runnerIndex = strikerIndex;
                        strikerIndex = batsman_id;

                        strikePosition = 0;
                    } else {

                        setWicket(ballruns, extrasRuns, extraType, 0, strikeRate, wicketType);

                        strikerIndex = runnerIndex;
                        runnerIndex = batsman_id;
                        strikePosition = 0;
                    }
                }
            } else {
                if (batsmanNumber.equals("striker")) {
                    if (runnerPosition.equals("yes")) {

                        setWicket(ballruns, extrasRuns, extraType, 1, strikeRate, wicketType);

                        strikerIndex = batsman_id;
                        strikePosition = 0;

                    } else {

                        setWicket(ballruns, extrasRuns, extraType, 1, strikeRate, wicketType);

                        strikerIndex = runnerIndex;
                        runnerIndex = batsman_id;
                        strikePosition = 0;
                    }
                } else {
                    if (runnerPosition.equals("yes")) {

                        setWicket(ballruns, extrasRuns, extraType, 0, strikeRate, wicketType);

                        runnerIndex = strikerIndex;
                        strikerIndex = batsman_id;

                        strikePosition = 0;
                    } else {

                        setWicket(ballruns, extrasRuns, extraType, 0, strikeRate, wicketType);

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
        JsonList team2Players2 = JsonParser.parse(team2Players.toString());
        JsonDocument bowler1 = team2Players2.get(bowlerIndex2);
        bowler1.get("p_bowling").put("innings", "yes");
        team2Players2.remove(bowlerIndex2);
        team2Players2.add(bowlerIndex2, bowler1);
        try {

            // A JSONException here is only printed. team2Players may already be replaced while
            // matchData2 still holds the earlier list.
            team2Players = new JSONArray(team2Players2.toString());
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
        JsonList team2Players2 = JsonParser.parse(team2Players.toString());
        JsonDocument player1 = team2Players2.get(bowlerIndex2);


        JsonDocument bowler1 = player1.get("p_bowling");
        bowler1.put("innings", "yes");
        player1.put("p_bowling", bowler1);

        team2Players2.remove(bowlerIndex2);
        team2Players2.add(bowlerIndex2, player1);
        try {

            team2Players = new JSONArray(team2Players2.toString());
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
                        int checkOver = team2Players.getJSONObject(bowlerIndex2).getJSONObject("p_bowling").getInt("no_of_balls");
                        // Example: no_of_balls 18 and no_of_overs 2 give 18 / 6 = 3 > 2, so
                        // no_of_overs becomes 3. Integer division drops a partial over: 17 balls
                        // give 2 and no raise. The count rises by at most one per call.
                        int fal1 = checkOver / 6;
                        if (fal1 > overs) {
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
                        int checkOver = team2Players.getJSONObject(bowlerIndex2).getJSONObject("p_bowling").getInt("no_of_balls");
                        int fal1 = checkOver / 6;
                        if (fal1 > overs) {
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

                android.support.v4.app.FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.replace(R.id.next_bowler_container, nextBowlerFragment);
                ft.commit();


                toggleRetiredScreen();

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

                resetBallState();

                // Balls 1 to 5 advance ballNumber only when isStrikerOut is false. The sixth is
                // gated on isRunnerOut and closes the over.
                if (ballNumber != 6) {
                    if (!isStrikerOut(batsman_id)) {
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
                    if (!isRunnerOut(batsman_id)) {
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

}
