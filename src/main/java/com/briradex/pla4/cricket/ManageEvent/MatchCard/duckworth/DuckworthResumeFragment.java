/*
 * Lets the scorer resume a suspended innings with fewer overs. Entering lost overs shortens the
 * selected innings' allotment. Apply then either shortens the innings, offers to close it, or
 * previews a revised target worked out from the DuckworthLewisTable resource list, and Accept
 * records that target. All handlers edit the shared score JSON, match JSON and team plan in place,
 * save the match JSON locally and then post through sendMatchUpdate or sendScoreUpdate. Those two
 * methods persist the score JSON and replace the match container fragment only when the server
 * call succeeds.
 */
package com.briradex.pla4.cricket.ManageEvent.MatchCard.duckworth;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.briradex.pla4.cricket.ManageEvent.MatchCard.manage.MatchManageFragment;
import com.briradex.pla4.cricket.ManageEvent.MatchCard.scoring.MatchCompleteFragment;
import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.SpecialUtil.AlertDialogHelper;
import com.briradex.pla4.cricket.SpecialUtil.BaseFragment;
import com.briradex.pla4.cricket.network.ApiClient;
import com.briradex.pla4.cricket.ManageEvent.MatchCard.tables.DuckworthLewisTable;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DuckworthResumeFragment extends BaseFragment {
    JSONObject secondInnings;
    TextView titleInnings;
    JSONObject scoreData;
    TextView currentOvers;
    TextView team1Score;
    EditText lostOvers;
    Button applyButton;
    TextView acceptView;
    LinearLayout targetLayout;
    ScrollView scrollView;
    JSONObject teamSettings;
    TextView team2Score;
    TextView team2Overs;
    /**
     * Revised overs for the selected innings. It is reset to the stored innings_overs before every
     * edit of the lost-overs field and then reduced by the typed number, so repeated edits never
     * compound.
     */
    int inningsOvers;
    TextView helpText;
    String inningsName;
    TextView team1Overs;
    TextView team1Wickets;
    TextView team2Wickets;
    TextView totalOvers;
    TextView cancelView;
    JSONObject firstInnings;
    JSONObject innings;
    /**
     * Revised target runs from the last Apply or innings close. Accept writes target - 1 as
     * new_target, so an Accept before any computation uses Java's default of 0.
     */
    int target;
    /**
     * Overs already bowled in the selected innings, parsed as a whole number from its overs value.
     */
    int oversPlayed;
    JSONObject matchInfo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dwresume, container, false);
        team1Score = (TextView) view.findViewById(R.id.team1score);
        currentOvers = (TextView) view.findViewById(R.id.current_overs);
        team1Overs = (TextView) view.findViewById(R.id.team1overs);
        team2Overs = (TextView) view.findViewById(R.id.team2overs);
        team2Wickets = (TextView) view.findViewById(R.id.team2wickets);
        team2Score = (TextView) view.findViewById(R.id.team2score);
        helpText = (TextView) view.findViewById(R.id.help);

        team1Wickets = (TextView) view.findViewById(R.id.team1wickets);
        lostOvers = (EditText) view.findViewById(R.id.lost_overs);
        targetLayout = (LinearLayout) view.findViewById(R.id.target_layout);
        titleInnings = (TextView) view.findViewById(R.id.title_innings);
        scoreData = getDataManager().getScoreJson();
        try {
            // The match plan is JSON text, and players_per_team from it feeds the wickets-in-hand
            // figure below.
            teamSettings = new JSONObject(getDataManager().getMatch().getPlan());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        scrollView = (ScrollView) view.findViewById(R.id.parent);
        matchInfo = getDataManager().getMatchJson();
        applyButton = (Button) view.findViewById(R.id.apply);
        totalOvers = (TextView) view.findViewById(R.id.total_overs);
        acceptView = (TextView) view.findViewById(R.id.accept);
        cancelView = (TextView) view.findViewById(R.id.cancel);
        try {
            // Any value other than "innings1" selects innings 2. Both innings objects are loaded
            // either way because the target methods read both.
            inningsName = getArguments().getString("innings");
            if (inningsName.equals("innings1")) {
                innings = scoreData.getJSONObject("innings1");
                titleInnings.setText("Innings 1 - Suspended");
                helpText.setText("Revised Overs shall be applied to both the Innings");
            } else {
                titleInnings.setText("Innings 2 - Suspended");
                innings = scoreData.getJSONObject("innings2");
            }
            firstInnings = scoreData.getJSONObject("innings1");
            secondInnings = scoreData.getJSONObject("innings2");
            team1Score.setText(innings.get("score").toString());
            team1Overs.setText(innings.get("overs").toString());
            team1Wickets.setText(innings.get("wickets").toString());
            inningsOvers = innings.getInt("innings_overs");
            totalOvers.setText(String.valueOf(inningsOvers));
            currentOvers.setText(String.valueOf(inningsOvers));
            // Integer.parseInt needs the overs value to be a plain whole-number string, and a
            // NumberFormatException is not caught by the JSONException handler.
            oversPlayed = Integer.parseInt(innings.getString("overs"));
            // Second innings overs still to bowl: with 50 allotted and 20 bowled it shows 30.
            team2Overs.setText(String.valueOf(scoreData.getJSONObject("innings2").getInt("innings_overs") - Integer.parseInt(scoreData.getJSONObject("innings2").get("overs").toString())));
            // Wickets in hand for the second innings: with 11 players per team and 3 down it shows
            // (11 - 1) - 3 = 7.
            team2Wickets.setText(String.valueOf((Integer.parseInt(teamSettings.get("players_per_team").toString()) - 1) - scoreData.getJSONObject("innings2").getInt("wickets")));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        lostOvers.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                try {
                    // Resetting from the stored allotment before each change keeps the subtraction
                    // in afterTextChanged relative to the original overs. With 50 allotted, typing
                    // 2 and then 20 gives 48 and then 30, not 48 - 20.
                    inningsOvers = innings.getInt("innings_overs");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    // Entries above the allotment are rejected. Clearing the field runs this
                    // watcher again with an empty value, which restores the unreduced total.
                    if (Integer.parseInt(s.toString()) > inningsOvers) {
                        showToast("A maximum of " + inningsOvers + " overs is allowed for Innings1");
                        lostOvers.setText("");
                    } else {
                        inningsOvers = inningsOvers - Integer.parseInt(s.toString());
                        totalOvers.setText(String.valueOf(inningsOvers));
                    }
                } else {
                    // An empty field hides the target panel, so a target worked out for an earlier
                    // value is no longer shown.
                    targetLayout.setVisibility(View.GONE);
                    totalOvers.setText(String.valueOf(inningsOvers));
                }
            }
        });
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the field makes the watcher restore the full allotment and hide the
                // target panel.
                lostOvers.setText("");
            }
        });
        acceptView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Accept commits what the last Apply previewed: the new allotment, the resumed
                    // flag, and a new_target one less than the target.
                    innings.put("innings_overs", inningsOvers);
                    innings.put("duck_worth", "resumed");
                    innings.put("new_target", target - 1);
                    JSONObject dwObject = new JSONObject();
                    dwObject.put("time", System.currentTimeMillis());
                    // The history entry stores what remains, as strings. For example, target 180
                    // with 120 scored, a revised allotment of 40 and 30 bowled gives target "60"
                    // and overs "10".
                    dwObject.put("target", String.valueOf((target - innings.getInt("score"))));
                    dwObject.put("overs", String.valueOf(inningsOvers - oversPlayed));
                    dwObject.put("wickets", innings.get("wickets").toString());
                    dwObject.put("overs_target", "target");
                    dwObject.put("innings", inningsName.equals("innings1") ? "Innings 1" : "Innings 2");
                    scoreData.getJSONArray("duck_worth_history").put(dwObject);
                    scoreData.put(inningsName, innings);
                    matchInfo.put("status", "LIVE");
                    // The match JSON is saved locally before the post, while the score JSON is
                    // saved only after the server accepts it.
                    getDataManager().saveMatchJson(matchInfo);
                    sendMatchUpdate();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // If the revised overs are not above the overs already bowled, nothing is left
                    // to play and the innings can only be closed. For example, 30 bowled of 50
                    // with 20 lost gives 30 >= 30.
                    if (oversPlayed >= inningsOvers) {
                        if (inningsName.equals("innings1")) {
                            getSettings().showTwoButtonDialog(getHostActivity(), "Alert", "Given Resumed Overs is greater than or equal to played overs.Do you want to close Innings 1?", "Close Innings 1", "Go Back", false, new AlertDialogHelper.DualActionCallback() {
                                @Override
                                public void onPositive() {
                                    try {
                                        // Closing innings 1 fixes the chase: the computed target
                                        // minus one becomes innings 2's new_target, and innings 1
                                        // is marked completed.
                                        target = computeFirstInningsTarget(firstInnings.getInt("score"), innings.getInt("balls"), innings.getInt("wickets"));
                                        innings.put("innings_overs", inningsOvers);
                                        scoreData.getJSONObject("innings2").put("new_target", target - 1);
                                        innings.put("duck_worth", "resumed");
                                        innings.put("status", "completed");
                                        scoreData.put("innings1", innings);
                                        matchInfo.put("status", "LIVE");
                                        getDataManager().saveMatchJson(matchInfo);
                                        sendMatchUpdate();
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onNegative() {
                                    lostOvers.setText("");
                                }
                            });
                        } else if (inningsName.equals("innings2")) {
                            getSettings().showTwoButtonDialog(getHostActivity(), "Alert", "Given Resumed Overs is greater than or equal to played overs.Do you want to close Innings 2?", "Close Innings 2", "Go Back", false, new AlertDialogHelper.DualActionCallback() {
                                @Override
                                public void onPositive() {
                                    // Closing innings 2 settles the result through the declare
                                    // dialog instead of a match update.
                                    showDeclareDialog();
                                }

                                @Override
                                public void onNegative() {
                                    lostOvers.setText("");
                                }
                            });
                        }
                    } else if (inningsName.equals("innings1") && innings.getString("status").equals("completed")) {
                        targetLayout.setVisibility(View.VISIBLE);
                        // Posting the scroll defers it until the newly visible target panel has
                        // been laid out.
                        scrollView.post(new Runnable() {
                            @Override
                            public void run() {
                                scrollView.smoothScrollTo(applyButton.getTop(), acceptView.getBottom());
                            }
                        });
                        target = computeFirstInningsTarget(firstInnings.getInt("score"), innings.getInt("balls"), innings.getInt("wickets"));
                        team2Score.setText(String.valueOf(target - innings.getInt("score")));
                        team2Overs.setText(String.valueOf(inningsOvers - oversPlayed));
                    } else if (inningsName.equals("innings2")) {
                        targetLayout.setVisibility(View.VISIBLE);
                        // Innings 2 with overs still remaining gets a preview of the revised
                        // target and of the runs and overs left; Accept saves it.
                        target = computeSecondInningsTarget(firstInnings.getInt("score"), innings.getInt("balls"), innings.getInt("wickets"));
                        team2Score.setText(String.valueOf(target - innings.getInt("score")));
                        team2Overs.setText(String.valueOf(inningsOvers - oversPlayed));
                        scrollView.post(new Runnable() {
                            @Override
                            public void run() {
                                scrollView.smoothScrollTo(applyButton.getTop(), acceptView.getBottom());
                            }
                        });
                    } else {
                        // Innings 1 still in progress only has its allotment shortened. It gets a
                        // history entry of type overs with no target or wickets, and it is saved
                        // at once.
                        innings.put("innings_overs", inningsOvers);
                        innings.put("duck_worth", "resumed");
                        JSONObject dwObject = new JSONObject();
                        dwObject.put("time", System.currentTimeMillis());
                        dwObject.put("target", "");
                        dwObject.put("overs", String.valueOf(inningsOvers));
                        dwObject.put("wickets", "");
                        dwObject.put("overs_target", "overs");
                        dwObject.put("innings", "Innings 1");
                        scoreData.getJSONArray("duck_worth_history").put(dwObject);

                        scoreData.put("innings1", innings);
                        matchInfo.put("status", "LIVE");
                        getDataManager().saveMatchJson(matchInfo);
                        sendMatchUpdate();
                        targetLayout.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        return view;
    }

    /**
     * Builds a non-cancellable, full-width dialog showing the second innings result against the
     * revised target. Only its accept button records the winner and loser and completes the
     * innings.
     */
    private void showDeclareDialog() {
        try {
            // computeResumeTarget is used here, not computeSecondInningsTarget, because it also
            // copes with a revision at or below the overs bowled.
            target = computeResumeTarget(firstInnings.getInt("score"), secondInnings.getInt("balls"), secondInnings.getInt("wickets"));
            final Dialog dialog = new Dialog(getHostActivity());
            View view = getHostActivity().getLayoutInflater().inflate(R.layout.innings_declare, null);
            TextView runsText = (TextView) view.findViewById(R.id.runs);
            TextView oversText = (TextView) view.findViewById(R.id.overs);
            TextView wicketsText = (TextView) view.findViewById(R.id.wickets);
            TextView resultText = (TextView) view.findViewById(R.id.win_text);
            TextView resultRuns = (TextView) view.findViewById(R.id.win_runs);
            TextView cancelText = (TextView) view.findViewById(R.id.cancel);
            TextView acceptText = (TextView) view.findViewById(R.id.accept);
            runsText.setText(String.valueOf(secondInnings.getInt("score")));
            oversText.setText(secondInnings.getString("overs"));
            wicketsText.setText(String.valueOf(secondInnings.getInt("wickets")));
            // The margin is shown unsigned. Target 200 against 185 scored shows 15 and LOST, while
            // a score equal to the target counts as WON.
            resultRuns.setText(String.valueOf(Math.abs(target - secondInnings.getInt("score"))));
            if (target > secondInnings.getInt("score")) {
                resultText.setText("LOST");
                resultText.setTextColor(ContextCompat.getColor(getHostActivity(), R.color.red));
            } else {
                resultText.setText("WON");
                resultText.setTextColor(ContextCompat.getColor(getHostActivity(), R.color.event));
            }
            cancelText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                }
            });
            acceptText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                    try {
                        if (target > secondInnings.getInt("score")) {
                            // A target above the second innings score means the side batting first
                            // (team1 of innings 1) wins; otherwise the chasing side wins.
                            scoreData.put("winnerofmatch", firstInnings.getJSONObject("team1").getString("team_name"));
                            scoreData.put("winnerofmatch_id", firstInnings.getJSONObject("team1").getInt("team_num"));
                            scoreData.put("looserofmatch", secondInnings.getJSONObject("team1").getString("team_name"));
                            scoreData.put("looserofmatch_id", secondInnings.getJSONObject("team1").getInt("team_num"));
                        } else {
                            scoreData.put("winnerofmatch", secondInnings.getJSONObject("team1").getString("team_name"));
                            scoreData.put("winnerofmatch_id", secondInnings.getJSONObject("team1").getInt("team_num"));
                            scoreData.put("looserofmatch", firstInnings.getJSONObject("team1").getString("team_name"));
                            scoreData.put("looserofmatch_id", firstInnings.getJSONObject("team1").getInt("team_num"));
                        }
                        scoreData.getJSONObject("innings2").put("status", "completed");
                        // The match ends on this path, so only the score JSON is posted and the
                        // match JSON is left as it was.
                        sendScoreUpdate();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(view);
            dialog.setCancelable(false);
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(dialog.getWindow().getAttributes());
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.CENTER;
            dialog.getWindow().setAttributes(lp);
            dialog.show();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the whole score JSON to score_update. On success it saves that JSON with the server's
     * data.scores array and moves to MatchCompleteFragment. On error it only hides the progress
     * dialog and shows the message, so nothing is persisted.
     */
    private void sendScoreUpdate() {
        showProgressDialog();
        getConnectionTracker().post("score_update", scoreData, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(JSONObject object) {
                hideProgressDialog();
                try {
                    getDataManager().saveScoreJson(scoreData);
                    getDataManager().saveScores(object.getJSONObject("data").getJSONArray("scores").toString());
                    getFragmentManager().beginTransaction().replace(R.id.match_container, new MatchCompleteFragment()).commit();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                hideProgressDialog();
                showToast(error);
            }
        });
    }

    // Revised target from the resource table, indexed by overs * 10 + wickets
    private Integer computeResumeTarget(int firstSc, int balls, int wickets) {
        // For innings 2 the revised allotment and overs bowled come from the fields. Otherwise
        // innings 2's stored values are used, so the result always concerns the second innings.
        // Both values stay 0 if the JSON read fails.
        int plannedOvers = 0;
        int oversPlayed = 0;
        try {
            if (inningsName.equals("innings2")) {
                plannedOvers = inningsOvers;
                oversPlayed = this.oversPlayed;
            } else {
                plannedOvers = scoreData.getJSONObject("innings2").getInt("innings_overs");
                oversPlayed = Integer.parseInt(scoreData.getJSONObject("innings2").get("overs").toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        List<Double> dTables = new DuckworthLewisTable().getValues();
        int index = plannedOvers * 10 + wickets;
        double fullResource = dTables.get(index);
        try {
            // If this read fails, index keeps the full-allotment position, so the subtraction
            // below starts from fullResource itself.
            index = (secondInnings.getInt("innings_overs") - oversPlayed) * 10 + wickets;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Full resource minus the resource lost between the originally remaining overs and the
        // revised remaining overs (none once the revision is at or below the overs bowled), both
        // at the current wickets.
        double result = fullResource - (dTables.get(index) - dTables.get(Math.max(plannedOvers - oversPlayed, 0) * 10 + wickets));

        if (fullResource != 0) {
            // Scales the first innings score by the fraction of resource left and truncates. For
            // example, score 200 with result 60.0 of fullResource 80.0 gives (int)(1 + 150.0) =
            // 151.
            return (int) (1 + firstSc * (result / fullResource));
        } else {
            // A zero resource would divide by zero, so the target falls back to one run more than
            // the first innings score.
            return firstSc + 1;
        }
    }

    /**
     * Posts the score and match JSON together to score_match_update. On success it persists the
     * score JSON and the server's scores, then returns to MatchManageFragment so play can
     * continue. On error the fragment stays open with a message.
     */
    private void sendMatchUpdate() {
        showProgressDialog();
        JSONObject data = new JSONObject();
        try {
            data.put("score", scoreData);
            data.put("match", matchInfo);
            getConnectionTracker().post("score_match_update", data, new ApiClient.ApiCallback() {
                @Override
                public void onSuccess(JSONObject object) {
                    hideProgressDialog();
                    try {
                        getDataManager().saveScoreJson(scoreData);
                        getDataManager().saveScores(object.getJSONObject("data").getJSONArray("scores").toString());
                        getFragmentManager().beginTransaction().replace(R.id.match_container, new MatchManageFragment()).commit();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(String error) {
                    hideProgressDialog();
                    showToast(error);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // Target scaled from the lost resource percentage with a fixed factor of 235
    private Integer computeFirstInningsTarget(int firstSc, int balls, int wickets) {
        // Reads the revised inningsOvers left by the watcher, so the result reflects whatever lost
        // overs were entered before Apply.
        List<Double> dTables = new DuckworthLewisTable().getValues();
        double result = dTables.get(inningsOvers * 10 + wickets);
        // Resource lost by cutting the innings from the full allotment down to the overs that
        // remain (none once the revision is at or below the overs bowled), at the current wickets.
        result = result - (dTables.get(Math.max(inningsOvers - oversPlayed, 0) * 10 + wickets));
        // The lost percentage is measured against the zero-wicket entry at the revised allotment,
        // and the cast truncates before the score is added. For example, 90.0 minus a result of
        // 10.0 gives (int)(0.80 * 235) = 188, plus 200 + 1 = 389.
        return (int) ((dTables.get(inningsOvers * 10) - result) / 100 * 235) + firstSc + 1;
    }


    /**
     * Uses the same resource scaling as computeResumeTarget but always takes its values from the
     * fields. Its only caller is Apply after checking oversPlayed < inningsOvers, so plannedOvers
     * - oversPlayed is at least 1 here.
     */
    private Integer computeSecondInningsTarget(int firstSc, int balls, int wickets) {
        List<Double> dTables = new DuckworthLewisTable().getValues();
        int plannedOvers = inningsOvers;
        int oversPlayed = this.oversPlayed;
        int index = plannedOvers * 10 + wickets;
        double fullResource = dTables.get(index);
        try {
            index = (secondInnings.getInt("innings_overs") - oversPlayed) * 10 + wickets;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Full resource minus the resource lost between innings 2's stored remaining overs and the
        // revised remaining overs, both at the current wickets.
        double result = fullResource - (dTables.get(index) - dTables.get((plannedOvers - oversPlayed) * 10 + wickets));
        if (fullResource != 0) {
            // Truncated the same way as computeResumeTarget, and a zero fullResource falls back to
            // firstSc + 1.
            return (int) (1 + firstSc * (result / fullResource));
        } else {
            return firstSc + 1;
        }
    }
}
