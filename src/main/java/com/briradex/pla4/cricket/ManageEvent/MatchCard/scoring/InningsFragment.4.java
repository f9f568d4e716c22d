package com.briradex.pla4.cricket.ManageEvent.MatchCard.scoring;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.briradex.pla4.cricket.SpecialUtil.BaseFragment;
import com.briradex.pla4.cricket.Util.ProfileImageLoader;
import com.briradex.pla4.cricket.Views.CircleImageView;

import org.json.JSONArray;
import org.json.JSONException;

// Scoring screen for one innings: records deliveries and wickets, changes overs and bowlers.
public class InningsFragment extends BaseFragment {
    LinearLayout scoreContainer;
    JSONArray team2Players,battingPlayers;
    int bowlerIdx;
    int ballCount =1;
    boolean loading = false;
    int inningsRuns;
    int wickets;
    int ballCount2=0;
    int activeIdx =0;
    int runnerIdx=1;
    int lastBowler =-1;
    int activeOver=0;
    boolean freeHit;
    boolean scrollToBottom = true;
    TextView team1Score,team1Overs,team2Score,team2Overs,inningsLabel,extrasView;
    Bundle savedInstanceState = new Bundle();
    int team1Runs =0;
    int team1Wickets =0;
    String team1OverCount ="";
    int team2Runs =0;
    int team2Wickets =0;
    String team2OverCount ="";
    boolean inningscompleted = false;
    private int availablePage =0;
    int strikePos =0;
    int bowlingRow =-1;
    int bowlingOver =-1;
    int over=0;
    int lastOver =-1;
    JSONArray team1Balls = new JSONArray();
    JSONArray team2Balls = new JSONArray();
    int team1BallCount =0;
    int team2BallCount =0;
    public String currentInnings="";

    /**
     * Clears the free-hit flag and the current side's runs and wickets, rebuilds the player list,
     * then replays every stored ball. Any value of currentInnings other than "innings1" or
     * "innings2" skips the rebuild but still runs the replay.
     */
    private void resetInnings() {
        freeHit = false;
        if(currentInnings.equals("innings1")){
            team1Runs =0;
            team1Wickets =0;
            buildInitialPlayers();
        }else if(currentInnings.equals("innings2")){
            team2Runs =0;
            team2Wickets =0;
            buildInitialPlayers();
        }
        recalculateBowlingStats();
    }

    /**
     * Rebuilds totals by replaying the stored balls of the current innings, one over at a time.
     * Each entry in team1Balls or team2Balls is one over, held as an array of ball objects. When
     * the loop ends, lastBowler holds the bowler of the last stored over. A JSONException stops
     * the replay where it happens, so totals already added stay partly rebuilt.
     */
    private void recalculateBowlingStats() {
        try {
            ballCount2 = 0;
            if(currentInnings.equals("innings1")){
                team1Runs =0;
                team1Wickets =0;
                for(int i =0;i<team1Balls.length();i++){
                    JSONArray jsonArray = team1Balls.getJSONArray(i);
                    // Counts balls in this over whose runs go against the bowler: runs other than
                    // zero, and not a bye or leg bye.
                    ballCount2 = 0;
                    for(int k = 0;k<jsonArray.length();k++){
                        if(k ==0){
                            lastBowler = Integer.parseInt(jsonArray.getJSONObject(k).get("b_index").toString());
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
                team2Runs =0;
                team2Wickets =0;
                for(int i =0;i<team2Balls.length();i++){
                    JSONArray jsonArray = team2Balls.getJSONArray(i);
                    ballCount2 = 0;
                    for(int k = 0;k<jsonArray.length();k++){
                        if(k ==0){
                            lastBowler = Integer.parseInt(jsonArray.getJSONObject(k).get("b_index").toString());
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
        return ballCount;
    }
    public void setStatusText(String text) {
        inningsLabel.setText(text);
    }



    /**
     * Both branches step ballCount back by one, so the retirement is recorded against the previous
     * ball number. For a batsman, the true or false argument tells a striker from a non-striker. A
     * deliveryNo that matches neither batsman records nothing, but the wicket screen still
     * toggles.
     */
    public void applyRetirement(String role,int extraRun,int deliveryNo,int sel_index,String batRetireType) {
        int saveStriker = activeIdx;
        int saveNonStriker = runnerIdx;
        int saveBowler = bowlerIdx;
        int saveStrikePos = strikePos;
        if (role.equals("batsmen")) {
            ballCount--;
        }else{
            ballCount--;
        }
        int saveBallNo = ballCount;
        if(role.equals("batsmen")){
            if (deliveryNo == activeIdx) {
                recordBall(saveBallNo,0, saveStrikePos, saveStriker, saveNonStriker,
                        saveBowler, 0, "","", false, "retired",true,-1,role,extraRun,deliveryNo,sel_index,batRetireType);
            }else if (deliveryNo == runnerIdx) {
                recordBall(saveBallNo,0, saveStrikePos, saveStriker, saveNonStriker,
                        saveBowler, 0, "","", false, "retired",false,-1,role,extraRun,deliveryNo,sel_index,batRetireType);
            }
        }else{
            recordBall(saveBallNo,0, saveStrikePos, saveStriker, saveNonStriker,
                        saveBowler, 0, "", "retired", false, "",true,-1,role,extraRun,deliveryNo,sel_index,batRetireType);
        }
        toggleWicketScreen();
    }

    public void applyCaught(String objection,int batIndex,String deliveryType,int selectFielderIndex) {
        int saveStriker = activeIdx;
        int saveNonStriker = runnerIdx;
        int saveBowler = bowlerIdx;
        TextView ball_ = (TextView)scoreContainer.getChildAt(availablePage).findViewById(com.briradex.pla4.cricket.R.id.ballname);
        // The ball number is captured before the wicket screen and setCatchOut run. The ball label
        // is read only after setCatchOut.
        int saveBallNo = this.ballCount;
        toggleWicketScreen();
        setCatchOut(0,0,objection);
        // This local String shadows the int field ballCount for the rest of the method.
        String ballCount = ball_.getText().toString();
        String no_ext = "";
        recordBall(saveBallNo, 0, strikePos, saveStriker, saveNonStriker,
                        saveBowler, 0, no_ext, ballCount, true, "caught",true,batIndex,deliveryType,selectFielderIndex);

    }

    public void applyRunOut(int runCount,String whichBatsman,String climberName,String batName,int deliveryCount,
                             String runOut,int batIndex,int selectFielderName, String runoutbatsmen, int extraRun, String freeHit, String shottype) {
        int saveStriker = activeIdx;
        int saveNonStriker = runnerIdx;
        int saveBowler = bowlerIdx;
        TextView ball_ = (TextView)scoreContainer.getChildAt(availablePage).findViewById(com.briradex.pla4.cricket.R.id.ballname);
        // The ball number steps back only for a run out on a non-empty extra other than bye or leg
        // bye, such as a wide or no-ball.
        if(!runOut.equals("bye") && !runOut.equals("legbye") && !runOut.equals("")){ballCount--;}
        int saveBallNo = ballCount;
        int saveStrikePos = strikePos;
        toggleWicketScreen();
        // Free-hit handling is marked only when the striker is the one run out.
        boolean freeHitCheck = whichBatsman.equals("striker") ? true : false;
        this.freeHit = freeHit.equals("yes") ? true:false;
        recordBall(saveBallNo,selectFielderName,saveStrikePos, saveStriker, saveNonStriker,
                saveBowler, batIndex, runOut, ball_.getText().toString(), true, "runout",freeHitCheck,deliveryCount,freeHit,runoutbatsmen,extraRun,
                whichBatsman,batName,shottype);


    }

    public void applyDismissal(int runCount,String whichBatsman,String climberName,String runOut,int deliveryCount,
                                int batIndex,String selectedText, int sel_index,String freeHit,String wicketType,String runoutbatsmen) {
        int saveStriker = activeIdx;
        int saveNonStriker = runnerIdx;
        int saveBowler = bowlerIdx;
        TextView ball_ = (TextView)scoreContainer.getChildAt(availablePage).findViewById(com.briradex.pla4.cricket.R.id.ballname);
        // A bye, leg bye or no extra keeps the ball number unless the mode is Timedout. Any other
        // extra steps it back once, and Timedout steps it back again. Example: ballCount 4, runOut
        // "wide", Timedout gives 2.
        if(runOut.equals("bye") || runOut.equals("legbye") || runOut.equals("")){
            if(wicketType.equals("Timedout")){ballCount--;}
        }else{ballCount--;
            if(wicketType.equals("Timedout")){ballCount--;}
        }
        int saveBallNo = ballCount;
        int saveStrikePos = strikePos;
        toggleWicketScreen();
        boolean freeHitCheck = whichBatsman.equals("striker") ? true : false;
        this.freeHit = freeHit.equals("yes") ? true:false;
        recordBall(saveBallNo,batIndex,saveStrikePos,saveStriker, saveNonStriker,
                saveBowler, deliveryCount,runOut,ball_.getText().toString(),true, wicketType,freeHitCheck,freeHit,selectedText,sel_index,
                whichBatsman,runoutbatsmen);
    }

    public void applyExtra(String objection,int batIndex,int selectFielderIndex,String freeHit,String runoutbatsmen) {
        int saveStriker = activeIdx;
        int saveNonStriker = runnerIdx;
        int saveBowler = bowlerIdx;
        int saveStrikePos = strikePos;
        TextView ball_ = (TextView)scoreContainer.getChildAt(availablePage).findViewById(com.briradex.pla4.cricket.R.id.ballname);
        // A no-ball or wide is not a legal delivery, so it reuses the previous ball number.
        if(objection.equals("noball") || objection.equals("wide")){ballCount--;}
        int saveBallNo = ballCount;
        this.freeHit = freeHit.equals("yes") ? true:false;
        // A run out off a no-ball passes a fixed 1 in place of batIndex.
        if(runoutbatsmen.equals("yes") && objection.equals("noball")) {
            updateDeliveryWithExtras(selectFielderIndex,objection,1);
        }else{
            updateDeliveryWithExtras(selectFielderIndex,objection,batIndex);
        }
        String ballCount  = ball_.getText().toString();
        toggleOutScreen();
        recordBall(saveBallNo,selectFielderIndex,saveStrikePos, saveStriker, saveNonStriker,
                saveBowler,batIndex, objection, ballCount, false, "",true,-1,runoutbatsmen);
        }

    public void applyStumped(String whichBatsman,int runCount,int deliveryCount,String runOut,int batIndex) {
        int saveStriker = activeIdx;
        int saveNonStriker = runnerIdx;
        int saveBowler = bowlerIdx;
        int saveStrikePos = strikePos;
        TextView ball_ = (TextView)scoreContainer.getChildAt(availablePage).findViewById(com.briradex.pla4.cricket.R.id.ballname);
        // deliveryCount 1 marks a stumping off a wide. It steps the ball number back and records
        // the extra as "wide".
        if(deliveryCount ==1){ballCount--;}
        int saveBallNo = ballCount;
        setStumpOut(0,deliveryCount,whichBatsman);
        String no_ext = "";
        String ballCount  = ball_.getText().toString();
        if(deliveryCount ==0){
            recordBall(saveBallNo, 0, saveStrikePos, saveStriker, saveNonStriker,
                    saveBowler, deliveryCount, no_ext, ballCount, true, "stumped",true,runCount,batIndex,runOut);
        }else{
            recordBall(saveBallNo, 0, saveStrikePos, saveStriker, saveNonStriker,
                    saveBowler, deliveryCount, "wide", ballCount, true, "stumped",true,runCount,batIndex,runOut);
        }
        toggleWicketScreen();
    }

    public void applyBowledOut(String role,String _objection,int extraRun,int deliveryNo,String deliveryType,String freeHit,String noball) {
        int saveStriker = activeIdx;
        int saveNonStriker = runnerIdx;
        int saveBowler = bowlerIdx;
        int saveStrikePos = strikePos;
        TextView ball_ = (TextView)scoreContainer.getChildAt(availablePage).findViewById(com.briradex.pla4.cricket.R.id.ballname);
        // The ball number steps back only when noball is "no".
        if (noball.equals("no")) {
            ballCount--;
        }
        int saveBallNo = ballCount;
        this.freeHit = freeHit.equals("yes") ? true:false;
        setOut(deliveryNo,0,role,deliveryType);
        String ballCount  = ball_.getText().toString();
        toggleWicketScreen();
        recordBall(saveBallNo, 0, saveStrikePos, saveStriker, saveNonStriker,
                saveBowler, deliveryNo, deliveryType, ballCount, true, role,true,-1,extraRun,_objection,noball);
    }

    /**
     * Ends the over: swaps strike, moves to the new bowler, and starts a fresh over row. When
     * loading is set, strike is left as it is and the flag is used up, so it lasts for one over
     * change only.
     */
    public void advanceOver(int newBoler) {
        if(!loading) {
            int tmp = activeIdx;
            activeIdx = runnerIdx;
            runnerIdx = tmp;
            strikePos = 0;
        }else {
            loading = false;
        }
        // Switch bowlers
        lastBowler = bowlerIdx;
        bowlerIdx = newBoler;
        scrollToBottom = true;
        // All rows are removed before addScoreRow, so the new over's row is built in an empty
        // container.
        clearBallViews();
        // Ball numbers within an over start at 1.
        ballCount = 1;
        activeOver++;
        over = activeOver;
        bowlingOver = activeOver; // New over start karte waqt update karo
        // activeOver counts from zero, so the label shows the next whole number. Example:
        // activeOver 2 shows over 3.
        setOverText(String.valueOf(activeOver+1));
        // Prepare new over row
        addScoreRow();
        markBowlerActive();
        toggleRetiredScreen();
        if(currentInnings.equals("innings1")) {
                // The current side's ball count is reset before the labels are drawn, so only the
                // other side can still show 6 balls.
                team1BallCount = 0;
            }else{
            team2BallCount = 0;
        }
        if(currentInnings.equals("innings1")){
            team1OverCount = String.valueOf(activeOver);
        }else if(currentInnings.equals("innings2")){
            team2OverCount = String.valueOf(activeOver);
        }
        team1Score.setText(String.valueOf(team1Runs)+"/"+String.valueOf(team1Wickets));
        // Six balls show as the next whole over. Example: over count "2" with 6 balls shows
        // "(3.0)", not "(2.6)".
        if(team1BallCount ==6) {
            int currentOvers = Integer.parseInt(team1OverCount);
            team1Overs.setText("(" + String.valueOf(currentOvers+1)+ "." + String.valueOf(0) + ")");
        }else{
            team1Overs.setText("(" + team1OverCount + "." + String.valueOf(team1BallCount) + ")");
        }
        if(team2BallCount ==6) {
            int currentOvers = Integer.parseInt(team2OverCount);
            team2Overs.setText("(" + String.valueOf(currentOvers+1) + "." + String.valueOf(0) + ")");
        }else{
            team2Overs.setText("(" + team2OverCount + "." + String.valueOf(team2BallCount) + ")");
        }
        team2Score.setText(String.valueOf(team2Runs)+"/"+String.valueOf(team2Wickets));
    }

    /**
     * Same as advanceOver, except the retired screen is not toggled.
     */
    public void advanceOverWithoutReset(int newBoler) {
        if(!loading) {
            int tmp = activeIdx;
            activeIdx = runnerIdx;
            runnerIdx = tmp;
            strikePos = 0;
        }else {
            loading = false;
        }
        // Switch bowlers
        lastBowler = bowlerIdx;
        bowlerIdx = newBoler;
        scrollToBottom = true;
        clearBallViews();
        ballCount = 1;
        activeOver++;
        over = activeOver;
        bowlingOver = activeOver; // New over start karte waqt update karo
        setOverText(String.valueOf(activeOver+1));
        // Prepare new over row
        addScoreRow();
        markBowlerActive();
        if(currentInnings.equals("innings1")) {
                team1BallCount = 0;
            }else{
            team2BallCount = 0;
        }
        if(currentInnings.equals("innings1")){
            team1OverCount = String.valueOf(activeOver);
        }else if(currentInnings.equals("innings2")){
            team2OverCount = String.valueOf(activeOver);
        }
        team1Score.setText(String.valueOf(team1Runs)+"/"+String.valueOf(team1Wickets));
        if(team1BallCount ==6) {
            int currentOvers = Integer.parseInt(team1OverCount);
            team1Overs.setText("(" + String.valueOf(currentOvers+1)+ "." + String.valueOf(0) + ")");
        }else{
            team1Overs.setText("(" + team1OverCount + "." + String.valueOf(team1BallCount) + ")");
        }
        if(team2BallCount ==6) {
            int currentOvers = Integer.parseInt(team2OverCount);
            team2Overs.setText("(" + String.valueOf(currentOvers+1) + "." + String.valueOf(0) + ")");
        }else{
            team2Overs.setText("(" + team2OverCount + "." + String.valueOf(team2BallCount) + ")");
        }
        team2Score.setText(String.valueOf(team2Runs)+"/"+String.valueOf(team2Wickets));
    }

    /**
     * Moves to a new over after a wicket. Strike is never swapped here. loading is cleared only
     * when the entry at index ballCount of the current over is a wicket of one of the listed
     * types. Other types, or a JSONException, leave it as it is. The over still advances in every
     * case.
     */
    public void advanceOverOnWicket(int newBoler) {
        scrollToBottom = true;
        // Switch bowlers
        lastBowler = bowlerIdx;
        bowlerIdx = newBoler;
       if(currentInnings.equals("innings1")) {try {if(team1Balls.getJSONArray(activeOver).getJSONObject(ballCount).getString("wicket").equals("yes")) {
               int wicket_type =-1;
               String wicketType= team1Balls.getJSONArray(activeOver).getJSONObject(ballCount).getString("wicket_type");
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
                           case 0 : loading = false;
                               break;
                           case 1 : loading = false;
                               break;
                           case 2 : loading = false;
                               break;
                           case 3 : loading = false;
                               break;
                           case 4 : loading = false;
                               break;
                           case 5 : loading = false;
                               break;
                       }
               }}catch (JSONException e){
               e.printStackTrace();
           }} else if(currentInnings.equals("innings2")) {try {if(team2Balls.getJSONArray(activeOver).getJSONObject(ballCount).getString("wicket").equals("yes")) {
               int wicket_type =-1;
               String wicketType= team2Balls.getJSONArray(activeOver).getJSONObject(ballCount).getString("wicket_type");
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
                   case 0 : loading = false;
                       break;
                   case 1 : loading = false;
                       break;
                   case 2 : loading = false;
                       break;
                   case 3 : loading = false;
                       break;
                   case 4 : loading = false;
                       break;
                   case 5 : loading = false;
                       break;
               }
           }}catch (JSONException e){
               e.printStackTrace();
           }}
        // Prepare new over row
        clearBallViews();
        ballCount = 1;
        activeOver++;
        over = activeOver;
        bowlingOver = activeOver; // New over start karte waqt update karo
        setOverText(String.valueOf(activeOver+1));
        addScoreRow();
        markBowlerActive();
        toggleRetiredScreen();
        if(currentInnings.equals("innings1")) {
            team1BallCount = 0;
        }else{
            team2BallCount = 0;
        }
        if(currentInnings.equals("innings1")){
            team1OverCount = String.valueOf(activeOver);
        }else if(currentInnings.equals("innings2")){
            team2OverCount = String.valueOf(activeOver);
        }
        team1Score.setText(String.valueOf(team1Runs)+"/"+String.valueOf(team1Wickets));
        if(team1BallCount ==6) {
            int currentOvers = Integer.parseInt(team1OverCount);
            team1Overs.setText("(" + String.valueOf(currentOvers+1)+ "." + String.valueOf(0) + ")");
        }else{
            team1Overs.setText("(" + team1OverCount + "." + String.valueOf(team1BallCount) + ")");
        }
        if(team2BallCount ==6) {
            int currentOvers = Integer.parseInt(team2OverCount);
            team2Overs.setText("(" + String.valueOf(currentOvers+1) + "." + String.valueOf(0) + ")");
        }else{
            team2Overs.setText("(" + team2OverCount + "." + String.valueOf(team2BallCount) + ")");
        }
        team2Score.setText(String.valueOf(team2Runs)+"/"+String.valueOf(team2Wickets));
    }


    /**
     * For a batsman, replaces whichever current batsman matches selectedIndex. If neither matches,
     * both stay and only strikePos resets. For a bowler, only bowlerIdx changes.
     */
    public void setCurrentPlayer(int selectedIndex,int nextNumber, String role) {
        if(role.equals("batsman")) {
            if(selectedIndex == runnerIdx){
                runnerIdx = nextNumber;
            }else if(selectedIndex == activeIdx){
                activeIdx = nextNumber;
            }
            strikePos = 0;
        } else if (role.equals("bowler")) {
            bowlerIdx = nextNumber;
        }
        try {
            // Find active row & views
            int childCount = scoreContainer.getChildCount();
            // The active over row is taken as the second-last child, so at least two children must
            // exist. With fewer, getChildAt returns null. The NullPointerException that follows is
            // not caught by the JSONException handler.
            View row = scoreContainer.getChildAt(childCount - 2);
            CircleImageView bowlerImage = row.findViewById(com.briradex.pla4.cricket.R.id.pm_bowler);
            CircleImageView batsmanImage = row.findViewById(com.briradex.pla4.cricket.R.id.pm_striker);
            CircleImageView nonstrikerImage = row.findViewById(com.briradex.pla4.cricket.R.id.pm_runner);

            TextView bowlerName = row.findViewById(com.briradex.pla4.cricket.R.id.bowler_name);
            TextView batsmanName = row.findViewById(com.briradex.pla4.cricket.R.id.striker_name);
            TextView nonstrikerName = row.findViewById(com.briradex.pla4.cricket.R.id.runner_name);
            String bowlerOldImage = team2Players.getJSONObject(bowlerIdx).get("profile_pic").toString();
            bowlerName.setText(team2Players.getJSONObject(bowlerIdx).get("name").toString());
            String strikerImage = battingPlayers.getJSONObject(activeIdx).get("profile_pic").toString();
            batsmanName.setText(battingPlayers.getJSONObject(activeIdx).get("name").toString());
            String nonstrikerOldImage = battingPlayers.getJSONObject(runnerIdx).get("profile_pic").toString();
            nonstrikerName.setText(battingPlayers.getJSONObject(runnerIdx).get("name").toString());
            // A missing or failed picture falls back to the male placeholder drawable.
            ProfileImageLoader.loadImageWithFallback(requireActivity(), bowlerImage, bowlerOldImage, com.briradex.pla4.cricket.R.drawable.male);
            ProfileImageLoader.loadImageWithFallback(requireActivity(), batsmanImage, strikerImage, com.briradex.pla4.cricket.R.drawable.male);
            ProfileImageLoader.loadImageWithFallback(requireActivity(), nonstrikerImage, nonstrikerOldImage, com.briradex.pla4.cricket.R.drawable.male);
            toggleWicketScreen();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    private void clearBallViews() {
        scoreContainer.removeAllViews();
    }
}
