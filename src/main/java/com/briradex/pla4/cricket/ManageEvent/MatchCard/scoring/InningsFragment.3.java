package com.briradex.pla4.cricket.ManageEvent.MatchCard.scoring;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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

import scionoftech.json.JsonList;
import scionoftech.json.JsonParser;

/**
 * Scoring screen state for two innings. Each innings summary is an array of overs, and each over
 * is an array of delivery entries. Each entry carries s_pos, p1_index, p2_index, b_index, ballno,
 * extra_type and freehit. Undo reads the scoring state back from these entries.
 */
public class InningsFragment extends BaseFragment {

    /* ---------- Views / State ---------- */
    View headerView;
    LinearLayout scoreContainer;
    RelativeLayout completedLayout;
    LinearLayout inningsLayout;

    TextView inningsLabel;
    TextView team1Overs, team1Score;
    TextView team2Overs, team2Score;

    boolean isLoading = false;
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
    boolean ballLocked = false;
    boolean isMatchOver = false;
    String currentBall = "0";
    boolean bowlerChanged = false;
    /**
     * Index of the last score row kept after an undo; rows from here on are removed on the next
     * undo.
     */
    private int ballIndex2 = 0;


    /* ---------- Match Data ---------- */
    JSONArray battingPlayers;
    JSONArray team2Players;
    public JSONObject matchData2 = new JSONObject();
    public String currentInnings = "";

    /* ---------- Score Tracking ---------- */
    int strikePosition = 0;
    boolean isBowlerChanged = false;
    boolean freeHit;
    int batterOutIndex = -1;
    int nextBatterIndex = -1;
    JSONArray batterStats;
    JSONArray bowlerStats;

    int bowlerIndex = -1;
    int currentOver = -1;
    /**
     * Position of the current delivery within the over at currentOver in the active innings
     * summary.
     */
    int ballIndex;
    int lastBallIndex = -1;
    boolean ballLogEnabled = true;
    String inningsStarted;
    int ballNumber = 1;
    JSONArray innings1Summary = new JSONArray();
    JSONArray innings2Summary = new JSONArray();

    int dotBalls = 0, boundaryCount = 0, bowlerIndex2, byes = 0, legByes = 0;

    int innings1Balls = 0;
    int innings2Balls = 0;
    int ballCount;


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
            public Observable<JSONObject> createRequest() {
                // trimInningsSummary runs only when this Callable's call() is invoked, not while
                // createRequest builds the request.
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
                        for (int i = list.getArray(currentOver).size() - 1; i >= ballIndex; i--) {
                            list.getArray(currentOver).remove(i);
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
                        for (int i = list.getArray(currentOver).size() - 1; i > ballIndex; i--) {
                            list.getArray(currentOver).remove(i);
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
                        for (int i = list.getArray(currentOver).size() - 1; i >= ballIndex; i--) {
                            list.getArray(currentOver).remove(i);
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
                        for (int i = list.getArray(currentOver).size() - 1; i >= ballIndex; i--) {
                            list.getArray(currentOver).remove(i);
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
                        for (int i = list.getArray(currentOver).size() - 1; i > ballIndex; i--) {
                            list.getArray(currentOver).remove(i);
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
                        for (int i = list.getArray(currentOver).size() - 1; i >= ballIndex; i--) {
                            list.getArray(currentOver).remove(i);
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

}
