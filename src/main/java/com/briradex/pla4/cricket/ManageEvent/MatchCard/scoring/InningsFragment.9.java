package com.briradex.pla4.cricket.ManageEvent.MatchCard.scoring;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.briradex.pla4.cricket.ManageEvent.MatchCard.runout.WicketFragment;
import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.SpecialUtil.BaseFragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InningsFragment extends BaseFragment {


    View rootView;
    LinearLayout contentLayout;
    RelativeLayout overlayLayout,completedLayout,scoreboardLayout,extrasSheet,nextBowlerLayout;
    TextView team2Score,team1Overs;
    int strikerIndex = 0,runnerIndex = 1,bowlerIndex2;
    private int ballIndex2 = 0;
    JSONArray team2Players;
    JSONArray battingPlayers;

    LinearLayout scoreContainer;
    ScrollView scrollView;
    String inningsStarted;
    int overIndex = 0;
    boolean autoScroll = true;
    boolean ballLocked = false;
    boolean isBowlerChanged = false;
    boolean isBatterChanged = false;
    boolean isOverChanged = false;
    boolean completedFlag = false;
    /**
     * -1 means no over has been shown yet.
     */
    int currentOver = -1;
    int activeOver = 0;
    int lastBallIndex = -1;
    boolean ballLogEnabled = true;
    int ballNumber = 1;
    boolean isEditing = false;
    boolean isPending = false;
    boolean needsRefresh = false;
    boolean dataLoaded = false;
    String resultText = "";
    String statusText = "";


    JSONArray innings1Summary = new JSONArray();
    JSONArray innings2Summary = new JSONArray();



    int innings1Balls = 0;
    int innings2Balls = 0;
    public JSONObject matchData2 = new JSONObject();

    String matchStatus = "";
    int innings2Runs = 0;
    int innings2Wickets = 0;
    public String currentInnings = "";

    public boolean isPaused = false;
    int ballCount,ballsPerOver;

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

    boolean freeHit;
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

    LinearLayout inningsLayout;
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
        scionoftech.json.d dd = scionoftech.json.a_2.a(battingPlayers.toString());
        scionoftech.json.e d = dd.b(player);
        scionoftech.json.e navigationd = d.b("p_batting");
        navigationd.put("innings","yes");
        d.put("p_batting",navigationd);
        dd.remove(player);
        dd.add(player,d);

        try{
            battingPlayers = new JSONArray(dd.toString());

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
        scionoftech.json.d dd = scionoftech.json.a_2.a(battingPlayers.toString());
        scionoftech.json.e d = dd.b(player);
        scionoftech.json.e navigationd = d.b("p_batting");
        navigationd.put("out","yes");
        d.put("p_batting",navigationd);
        dd.remove(player);
        dd.add(player,d);
        try{
            battingPlayers = new JSONArray(dd.toString());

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
                showToast2("This over is not yet started");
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
                showToast2("This over is not yet started");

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
}
