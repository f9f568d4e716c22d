package com.briradex.pla4.cricket.ManageEvent.MatchCard.scoring;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.SpecialUtil.BaseFragment;
import com.briradex.pla4.cricket.SpecialUtil.Logger;
import com.briradex.pla4.cricket.Util.ProfileImageLoader;
import com.briradex.pla4.cricket.Views.CircleImageView;
import com.briradex.pla4.cricket.data.model.InningsStore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InningsFragment extends BaseFragment {

    LinearLayout scoreContainer;
    View headerView;

    boolean isLoading = false;

    int ballCount, ballIndex, ballsPerOver, ballCount2 = 0;

    int innings1Runs = 0, innings1Wickets = 0;
    String innings1Overs = "";
    int innings2Runs = 0, innings2Wickets = 0;
    String innings2Overs = "";
    boolean isInningsEnd = false;
    boolean isMatchOver = false;
    String currentBall = "0";
    boolean bowlerChanged = false;
    private int ballIndex2 = 0;

    int strikerIndex = 0;
    int runnerIndex = 1;
    int overIndex = 0;
    int bowlerIndex;
    TextView team1Overs, team2Overs;
    TextView team1Score, team2Score;
    TextView extrasView;
    int ballsInOver, legalBalls;
    String inningsStarted;
    boolean freeHit;
    boolean autoScroll = true;
    TextView inningsLabel;
    int selectedBallIndex = -1;
    int currentOver = -1;
    int selectedRowIndex = -1;
    boolean firstBall = true;
    int ballNumber = 1;

    JSONArray innings1Summary = new JSONArray();
    JSONArray innings2Summary = new JSONArray();

    int innings1Balls = 0, innings2Balls = 0;
    LinearLayout inningsLayout;
    ScrollView scrollView;
    int strikePosition = 0;
    public JSONObject matchData2 = new JSONObject();
    String matchStatus = "";
    InningsStore matchStore;
    JSONArray battingPlayers, team2Players;
    public String currentInnings = "";
    boolean needsRefresh = false;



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

                String playerImage = team2Players.getJSONObject(bowlerIndex).get("profile_pic").toString();
                bowlerText.setText(team2Players.getJSONObject(bowlerIndex).get("name").toString());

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
            prepareView();
            Logger.logInfo("freehit2", String.valueOf(freeHit));
            if (!freeHit) {
                ballNumberText.setText(String.valueOf(ballNumber));
            } else {
                ballNumberText.setText(String.valueOf(""));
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
    public void recordBall(int strikerId, int bowlerId, int runnerId, int runsBat, int extraRuns,
                           int wicketTypeId, int fielderId, String wicketTypeName, String wicketId,
                           boolean isWicket, String wicketTypeText, boolean isLegalBall, int shotId,
                           int overNum, String shotName, String batName) {
        inningsLayout.setVisibility(View.GONE);
        String[] params = {
                String.valueOf(strikerId),
                String.valueOf(bowlerId),
                String.valueOf(runnerId),
                String.valueOf(runsBat),
                String.valueOf(extraRuns),
                String.valueOf(wicketTypeId),
                String.valueOf(fielderId),
                wicketTypeName,
                wicketId,
                String.valueOf(isWicket),
                wicketTypeText,
                String.valueOf(isLegalBall),
                String.valueOf(shotId),
                String.valueOf(overNum),
                shotName,
                batName,
                "yes"
        };
        postBallRecord(params);
    }

    public void recordBall(int strikerId, int bowlerId, int runnerId, int runsBat, int extraRuns,
                           int wicketTypeId, int fielderId, String wicketTypeName, String wicketId,
                           boolean isWicket, String wicketTypeText, boolean isLegalBall, int shotId,
                           String overNum) {
        inningsLayout.setVisibility(View.GONE);
        String[] params = {
                String.valueOf(strikerId),
                String.valueOf(bowlerId),
                String.valueOf(runnerId),
                String.valueOf(runsBat),
                String.valueOf(extraRuns),
                String.valueOf(wicketTypeId),
                String.valueOf(fielderId),
                wicketTypeName,
                wicketId,
                String.valueOf(isWicket),
                wicketTypeText,
                String.valueOf(isLegalBall),
                String.valueOf(shotId),
                overNum
        };
        postBallRecordShort(params);
    }

    public void recordBall(int strikerId, int bowlerId, int runnerId, int runsBat, int extraRuns,
                           int wicketTypeId, int fielderId, String wicketTypeName, String wicketId,
                           boolean isWicket, String wicketTypeText, boolean isLegalBall, int shotId,
                           int overNum, String shotName) {
        inningsLayout.setVisibility(View.GONE);
        String[] params = {
                String.valueOf(strikerId),
                String.valueOf(bowlerId),
                String.valueOf(runnerId),
                String.valueOf(runsBat),
                String.valueOf(extraRuns),
                String.valueOf(wicketTypeId),
                String.valueOf(fielderId),
                wicketTypeName,
                wicketId,
                String.valueOf(isWicket),
                wicketTypeText,
                String.valueOf(isLegalBall),
                String.valueOf(shotId),
                String.valueOf(overNum),
                shotName,
                "yes"
        };
        postBallRecordWithOver(params);
    }

    public void recordBall(int strikerId, int bowlerId, int runnerId, int runsBat, int extraRuns,
                           int wicketTypeId, int fielderId, String wicketTypeName, String wicketId,
                           boolean isWicket, String wicketTypeText, boolean isLegalBall, int shotId) {
        String[] params = {
                String.valueOf(strikerId),
                String.valueOf(bowlerId),
                String.valueOf(runnerId),
                String.valueOf(runsBat),
                String.valueOf(extraRuns),
                String.valueOf(wicketTypeId),
                String.valueOf(fielderId),
                wicketTypeName,
                wicketId,
                String.valueOf(isWicket),
                wicketTypeText,
                String.valueOf(isLegalBall),
                String.valueOf(shotId),
                "yes"
        };
        postBallRecordMinimal(params);
    }

    public void recordBall(int strikerId, int bowlerId, int runnerId, int runsBat, int extraRuns,
                           int wicketTypeId, int fielderId, String wicketTypeName, String wicketId,
                           boolean isWicket, String wicketTypeText, boolean isLegalBall, int shotId,
                           String overNum, int overNum1) {
        inningsLayout.setVisibility(View.GONE);
        String[] params = {
                String.valueOf(strikerId),
                String.valueOf(bowlerId),
                String.valueOf(runnerId),
                String.valueOf(runsBat),
                String.valueOf(extraRuns),
                String.valueOf(wicketTypeId),
                String.valueOf(fielderId),
                wicketTypeName,
                wicketId,
                String.valueOf(isWicket),
                wicketTypeText,
                String.valueOf(isLegalBall),
                String.valueOf(shotId),
                overNum,
                String.valueOf(overNum1),
                "yes"
        };
        postBallRecordExtra(params);
    }

    public void recordBall(int strikerId, int bowlerId, int runnerId, int runsBat, int extraRuns,
                           int wicketTypeId, int fielderId, String wicketTypeName, String wicketId,
                           boolean isWicket, String wicketTypeText, boolean isLegalBall, int shotId,
                           String shotName, int overNum, int wkts, int ballsBowled, String batName) {
        inningsLayout.setVisibility(View.GONE);
        String[] params = {
                String.valueOf(strikerId),
                String.valueOf(bowlerId),
                String.valueOf(runnerId),
                String.valueOf(runsBat),
                String.valueOf(extraRuns),
                String.valueOf(wicketTypeId),
                String.valueOf(fielderId),
                wicketTypeName,
                wicketId,
                String.valueOf(isWicket),
                wicketTypeText,
                String.valueOf(isLegalBall),
                String.valueOf(shotId),
                shotName,
                String.valueOf(overNum),
                String.valueOf(wkts),
                String.valueOf(ballsBowled),
                batName,
                "yes"
        };
        submitWicket(params);
    }

    public void recordBall(int strikerId, int bowlerId, int runnerId, int runsBat, int extraRuns,
                           int wicketTypeId, int fielderId, String wicketTypeName, String wicketId,
                           boolean isWicket, String wicketTypeText, boolean isLegalBall, int shotId,
                           String shotName, String batName, int overNum, String batName2,
                           String fielderName, String fielderName2) {
        inningsLayout.setVisibility(View.GONE);
        String[] params = {
                String.valueOf(strikerId),
                String.valueOf(bowlerId),
                String.valueOf(runnerId),
                String.valueOf(runsBat),
                String.valueOf(extraRuns),
                String.valueOf(wicketTypeId),
                String.valueOf(fielderId),
                wicketTypeName,
                wicketId,
                String.valueOf(isWicket),
                wicketTypeText,
                String.valueOf(isLegalBall),
                String.valueOf(shotId),
                shotName,
                batName,
                String.valueOf(overNum),
                batName2,
                fielderName,
                fielderName2
        };
        submitBallAlt(params);
    }

    public void recordBallNoUpdate(int strikerId, int bowlerId, int runnerId, int runsBat, int extraRuns,
                                    int wicketTypeId, int fielderId, String wicketTypeName, String wicketId,
                                    boolean isWicket, String wicketTypeText, boolean isLegalBall, String shotId,
                                    String shotName, int overNum, String fielderName, String fielderId2) {
        inningsLayout.setVisibility(View.GONE);
        String[] params = {};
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
                if (matchData2.getString("").equals(matchesArray.getJSONObject(i).getString(""))) {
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
                matchData2.getJSONObject("innings1").put("bowler_index", bowlerIndex);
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
                matchData2.getJSONObject("innings2").put("bowler_index", bowlerIndex);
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
                matchData2.getJSONObject("innings1").put("bowler_index", bowlerIndex);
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
                matchData2.getJSONObject("innings2").put("bowler_index", bowlerIndex);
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
}
