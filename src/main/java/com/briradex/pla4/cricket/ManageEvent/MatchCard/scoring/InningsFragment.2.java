package com.briradex.pla4.cricket.ManageEvent.MatchCard.scoring;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.ManageEvent.MatchCard.charts.ScoreBoardFragment;
import com.briradex.pla4.cricket.SpecialUtil.BaseFragment;
import com.briradex.pla4.cricket.SpecialUtil.FormatUtil;
import com.briradex.pla4.cricket.SpecialUtil.RequestManager;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Scoring screen for one innings of a two-innings match. All state is read from matchData2 under
 * the keys "innings1" and "innings2". currentInnings picks which block feeds the live fields
 * (striker, runner, bowler, over, team lists). Both blocks always feed the totals.
 */
public class InningsFragment extends BaseFragment {
    ImageView team2WinIcon,team1WinIcon;
    View rootView;
    boolean isLoading = false;
    int ballCount2 = 0;
    int strikerIndex = 0;
    int runnerIndex = 1;
    int ballCount;
    String bowlerName;
    RelativeLayout extrasSheet,completedLayout,overlayLayout;
    FrameLayout overlayFrame;
    RelativeLayout nextBowlerLayout;
    int currentBowlerIndex = -1;
    int overIndex = 0;
    /**
     * Bundle handed to ScoreBoardFragment. prepareScoreboardData replaces it with a new instance
     * before each fill.
     */
    Bundle savedState = new Bundle();
    TextView team1Overs, team2Overs,overLabel, team1Score, team2Score,wicketNameView,team1Abbrev,team2Abbrev,inningsLabel
            ,team1FullName,runsToWinLabel;
    int innings1Runs = 0;
    int innings1Wickets = 0;
    String innings1Overs = "";
    int innings2Runs = 0;
    int innings2Wickets = 0;
    String innings2Overs = "";
    int ballsInOver;
    int batIndex;
    int ballsPerOver;
    int t2Wickets;
    boolean ballLocked = false;
    String firstInningsId = "0";
    int legalBalls;
    int t2Balls;
    String currentBall = "0";
    int bowlerIndex2;
    boolean bowlerChanged = false;
    int strikePosition = 0;
    boolean isOverChanged = false;
    boolean completedFlag = false;
    int lastBallIndex = -1;
    int ballNumber = 1;
    JSONArray innings1Summary = new JSONArray();
    JSONArray innings2Summary = new JSONArray();
    int dotBalls = 0;
    int boundaryCount = 0;
    int byes = 0;
    int legByes = 0,innings1Balls = 0,innings2Balls = 0;
    int extrasTotal = 0;
    /**
     * Must hold both "innings1" and "innings2" objects before loadMatchData or updateScoreViews
     * runs. Their totals and summaries are read whichever innings is current.
     */
    public JSONObject matchData2 = new JSONObject();
    String bowlerLabel;
    String matchStatus = "";
    JSONArray batterStats;
    JSONArray bowlerStats;
    public String currentInnings = "";
    JSONArray bowlingQueue;
    JSONArray battingQueue;
    LinearLayout scoreContainer,inningsLayout;
    TextView innings1Indicator, innings2Indicator;
    String inningsStarted;
    JSONArray battingPlayers;
    JSONArray team2Players;
    boolean isEditing = false;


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
                extrasTotal = matchData2.getJSONObject("innings1").getInt("innings_overs");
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
                extrasTotal = matchData2.getJSONObject("innings2").getInt("innings_overs");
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
                if (extrasTotal == overIndex+1 && innings1Balls == 6 || matchStatus.equals("completed")) {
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
                            toggleRetiredScreen();
                        }
                    });
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(dialogView);
                    final android.view.WindowManager.LayoutParams params =
                            new android.view.WindowManager.LayoutParams();
                    params.copyFrom(dialog.getWindow().getAttributes());
                    params.width = android.view.WindowManager.LayoutParams.MATCH_PARENT;
                    params.height = android.view.WindowManager.LayoutParams.WRAP_CONTENT;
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
                if (extrasTotal == overIndex+1 && innings2Balls == 6 || matchStatus.equals("completed")) {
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
                            toggleRetiredScreen();
                        }
                    });
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(dialogView);
                    final android.view.WindowManager.LayoutParams params =
                            new android.view.WindowManager.LayoutParams();
                    params.copyFrom(dialog.getWindow().getAttributes());
                    params.width = android.view.WindowManager.LayoutParams.MATCH_PARENT;
                    params.height = android.view.WindowManager.LayoutParams.WRAP_CONTENT;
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
        FrameLayout ov1 = (FrameLayout) rootView.findViewById(R.id.extra_back);
        ov1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                toggleOutScreen();
            }
        });
        wicketNameView = (TextView) rootView.findViewById(R.id.Wicket_name);
        Button SB = (Button) rootView.findViewById(R.id.scoreboard);
        SB.setOnClickListener(new View.OnClickListener() {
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
            if (!isInningsOver()) {
                ballNumber++;
                addScoreRow();
            }
        } else if (!isInningsOver()) {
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


    int matchType = 0;
}
