package com.briradex.pla4.cricket.ManageEvent.MatchCard.scoring;

import android.app.Dialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.ManageEvent.MatchCard.tables.DuckworthLewisTable;
import com.briradex.pla4.cricket.SpecialUtil.BaseFragment;
import com.briradex.pla4.cricket.Views.BottomSheetDialog;
import com.briradex.pla4.cricket.data.model.InningsStore;
import com.briradex.pla4.cricket.network.ApiClient.ApiCallback;

public class InningsFragment extends BaseFragment {

    int inningsState;
    int strikerIndex;
    int nonStrikerIndex;
    int bowlerIndex;
    int fielderIndex;
    int lastBallIndex;

    LinearLayout scoreContainer;
    TextView team1Overs;

    TextView extrasView;

    /**
     * Each entry is one over's array of balls, indexed by overIndex. The length of an entry is the
     * number of balls recorded in that over.
     */
    JSONArray innings1Summary = new JSONArray();
    JSONArray innings2Summary = new JSONArray();
    private int ballIndex2 = 0;
    boolean bowlerChanged = false;
    /**
     * This stays "" until an innings is set, and then no innings1 or innings2 branch runs.
     */
    public String currentInnings = "";

    InningsStore matchStore;
    JSONArray ballHistory2 = new JSONArray();
    boolean isLiveScoring = false;
    boolean isBowlerChanged;
    boolean isLoading = false;
    /**
     * -1 means no over has been chosen yet. The delete handlers rely on this to decide whether to
     * take overIndex.
     */
    int currentOver = -1;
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
                    isBatterChanged = true;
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
                isBatterChanged = false;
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

        int targetRuns = (int) ans + firstRuns;
        return targetRuns;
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
                    isBatterChanged = true;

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
                isBatterChanged = false;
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
        if(isBatterChanged){
            isBatterChanged = false;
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
                    isBatterChanged = false;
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
    private BottomSheetDialog overlay;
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
                b = Double.parseDouble(overs) + (Double.parseDouble(String.valueOf(balls)) / 6);
            }
            if(balls2==6.0){
                b1 =Integer.parseInt(overs2)+1;
            }else{
                b1 = Double.parseDouble(overs2) + (Double.parseDouble(String.valueOf(balls2)) / 6);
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

                // isBatterChanged is set only if every JSON read and write above succeeded.
                isBatterChanged = true;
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

                isBatterChanged = true;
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
    JSONObject lineupData;
    LinearLayout inningsLayout;

    public JSONObject matchData2 = new JSONObject();
    String eventId = "";

   boolean isBatterChanged = false;

    int ballIndex = 0;
    int overIndex = 0; // default over 0

    boolean isInningsEnd = false, isMatchOver = false;

    boolean freeHit = false;
    String currentBall = "0";
    String previousBall = "0";
    int ballIndex3 = 0;
    int innings1Runs = 0;
    int innings1Wickets = 0;
    int innings1Balls = 0;
    String innings1Overs = "";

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
