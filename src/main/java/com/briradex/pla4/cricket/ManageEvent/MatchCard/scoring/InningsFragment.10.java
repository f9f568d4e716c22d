package com.briradex.pla4.cricket.ManageEvent.MatchCard.scoring;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.SpecialUtil.BaseFragment;
import com.briradex.pla4.cricket.Util.ProfileImageLoader;
import com.briradex.pla4.cricket.Views.CircleImageView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Renders an innings as ball-by-ball rows in scoreContainer. Each run of balls is preceded by a
 * header row that shows the bowler, the striker and the runner.
 */
public class InningsFragment extends BaseFragment {

    int currentIndex;
    int selectedIndex;
    JSONArray battingPlayers;
    JSONArray team2_players;
    /**
     * This is the latest header row. Each ball row updates the strike markers on this header in
     * place.
     */
    View ball;
    String inningStatus;
    int ballIndex;
    LinearLayout scoreContainer;
    LinearLayout scroll;
    boolean freeHit;
    boolean isLoading=false;
    int overIndex=0;
    private int ballIndex2=0;
    /**
     * p1i always indexes the batter on strike in battingPlayers, and p2i the other batter,
     * whichever slot s_pos names.
     */
    int p1i=-1;
    int p2i=-1;
    int b_index=-1;
    /**
     * A value of -1 means no over has been chosen yet. The click handlers set it to overIndex only
     * while it is still negative.
     */
    int streamerOver=-1;
    /**
     * A value of 0 means the p1 slot is on strike and 1 means the p2 slot is. It is recomputed for
     * every ball in renderBall.
     */
    int si=-1;
    /**
     * When true, the next renderBall call first adds a header row. It is set back to true after a
     * wicket or a retirement, so the next ball starts under a fresh header.
     */
    boolean Ball = true;
    String CompleteINN="";
    boolean wicketLoop = false;
    /**
     * This counts consecutive wicket balls and drops back to 0 on any ball without a wicket.
     */
    int wicketCount=0;
    String bowlerId="";


    /**
     * Adds one ball to scoreContainer, adding a header row first when Ball is set. pos is the
     * ball's position as given by the caller. It is stored in ballIndex and captured by the tap
     * handler.
     */
    private void renderBall(JSONObject data,int over, int pos){
        try{
            freeHit = data.getBoolean("freehit");
            // If a key is missing, the rest of this block is skipped, and si, p1i and p2i keep
            // their values from the previous ball.
            si = data.getInt("s_pos");
            if (si==0) {
                p1i = data.getInt("p1_index");
                p2i = data.getInt("p2_index");
            } else {
                p2i = data.getInt("p1_index");
                p1i = data.getInt("p2_index");
            }
            // odd runs on a legal ball change the strike
            if(!data.get("wicket").equals("yes")) {
                int z = 0;
                if (si==0)
                    z = data.getInt("p1_runs");
                else
                    z = data.getInt("p2_runs");
                if (si==0) {
                    if (z % 2 != 0) {
                        si = 1;
                    }
                } else {
                    if (z % 2 != 0) {
                        si = 0;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The header branch calls renderBall again with Ball cleared. That second call takes the
        // else branch, so the recursion is exactly one level deep and each header is followed by
        // the ball that caused it.
        if(Ball){
            // header row with bowler, striker and runner, then the ball itself
            LayoutInflater inflater = (LayoutInflater)
                    getActivity().getApplicationContext()
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflating with a null parent discards the layout's root params. A fixed height is
            // therefore set before addView.
            View newView = inflater.inflate(R.layout.header_scoring, null);
            final CircleImageView pmbowler = (CircleImageView) newView.findViewById(R.id.pm_bowler);
            final CircleImageView pmstriker = (CircleImageView) newView.findViewById(R.id.pm_striker);
            final CircleImageView pmrunner = (CircleImageView) newView.findViewById(R.id.pm_runner);
            final TextView p1_strike = (TextView) newView.findViewById(R.id.p1_strike);
            final TextView p2_strike=(TextView) newView.findViewById(R.id.p2_strike);
            TextView bowlerobj = (TextView) newView.findViewById(R.id.bowler_name);
            TextView strikerobj = (TextView) newView.findViewById(R.id.striker_name);
            TextView runnerobj = (TextView) newView.findViewById(R.id.runner_name);

            try {
                if (si == 0) {
                    p1_strike.setVisibility(View.VISIBLE);
                    p2_strike.setVisibility(View.GONE);
                } else {
                    p1_strike.setVisibility(View.GONE);
                    p2_strike.setVisibility(View.VISIBLE);
                }
                String profilePictureUrl = "";
                String strikerUrl = "";
                String runnerUrl = "";

                // Any index outside team2_players or battingPlayers raises JSONException here. The
                // header is still added, with the names and images that were set before the
                // failure.
                b_index = data.getInt("b_index");
                profilePictureUrl = team2_players.getJSONObject(b_index).get("profile_pic").toString();
                bowlerobj.setText(team2_players.getJSONObject(b_index).get("name").toString());
                strikerUrl = battingPlayers.getJSONObject(p1i).get("profile_pic").toString();
                strikerobj.setText(battingPlayers.getJSONObject(p1i).get("name").toString());
                runnerUrl = battingPlayers.getJSONObject(p2i).get("profile_pic").toString();
                runnerobj.setText(battingPlayers.getJSONObject(p2i).get("name").toString());

                ProfileImageLoader.loadImageWithFallback(getActivity(), pmbowler, profilePictureUrl, R.drawable.male);
                ProfileImageLoader.loadImageWithFallback(getActivity(), pmstriker, strikerUrl, R.drawable.male);
                ProfileImageLoader.loadImageWithFallback(getActivity(), pmrunner, runnerUrl, R.drawable.male);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            // 70dp becomes about 210px at a display density of 3.0.
            float dip = 70f;
            DisplayMetrics r = getResources().getDisplayMetrics();
            float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, r);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    (int) px
            );
            newView.setLayoutParams(params);
            scoreContainer.addView(newView);
            ball = newView;
            Ball = false;
            renderBall(data,over,pos);
        }else{
            LayoutInflater inflater = (LayoutInflater)
                    getActivity().getApplicationContext()
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View newView = inflater.inflate(R.layout.score_balls, null);
            wicketLoop = false;
            final TextView ballname = (TextView) newView.findViewById(R.id.ballname);
            final TextView bowler = (TextView) newView.findViewById(R.id.bowler);
            final TextView striker = (TextView) newView.findViewById(R.id.striker);
            final TextView runner = (TextView) newView.findViewById(R.id.runner);
            final TextView outText1 = (TextView) newView.findViewById(R.id.outtext1);
            final TextView outText2 = (TextView) newView.findViewById(R.id.outtext2);
            final TextView retired = (TextView) newView.findViewById(R.id.bowlertxt);
            // These markers belong to the current header, not to this ball row. Without a header
            // in place, ball would be null here.
            final TextView p1_strike = (TextView) ball.findViewById(R.id.p1_strike);
            final TextView p2_strike = (TextView) ball.findViewById(R.id.p2_strike);
            final ImageView image = (ImageView) newView.findViewById(R.id.ball);
            if (si == 0) {
                p1_strike.setVisibility(View.VISIBLE);
                p2_strike.setVisibility(View.GONE);
            } else {
                p1_strike.setVisibility(View.GONE);
                p2_strike.setVisibility(View.VISIBLE);
            }
            if(freeHit){
                ballname.setText(String.valueOf("FH"));
            }

            try {
                // bowlerId holds the _id of the bowler of the latest wicket ball. It is kept only
                // while wickets fall on consecutive balls.
                if(data.get("wicket").equals("yes")){
                    Ball = true;
                    wicketLoop = true;
                    wicketCount++;
                    bowlerId = team2_players.getJSONObject(data.getInt("b_index")).get("_id").toString();
                    Log.d("bowler_landmarks",String.valueOf(wicketCount));
                    // On the sixth wicket ball in a row the count reaches 6 and exceeds 5. The
                    // counter then returns to 0 and bowlerId is cleared. Counts 1 to 5 keep
                    // bowlerId set.
                    if(wicketCount > 5){
                        wicketCount = 0;
                        bowlerId = "";
                    }
                }else{
                    wicketCount = 0;
                    bowlerId = "";
                    wicketLoop=false;
                }
                String p1 = data.get("p1_runs").toString();
                String p2 = data.get("p2_runs").toString();
                String ball_name = data.getString("ballname");
                String b_r = data.get("b_runs").toString();
                // The p1 and p2 branches each fill only their own run and out text. The ball label
                // "W" is set later, from the wicket flag, regardless of which batter is out.
                if (data.get("p1_out").equals("yes")) {
                    ballname.setText("W");
                    String simg1 = data.get("wicket_type").toString();

                    // Wicket type names are matched case-sensitively: "caught", "stumped" and
                    // "runout" are lower case, while the others are capitalised. An unmatched type
                    // leaves only the "W" label.
                    switch (simg1) {
                        case "Bowled":
                        case "LBW":
                        case "Hit Wicket":
                        case "Hit ball Twice":
                        case "Timedout": {
                            if (!data.get("p1_runs").toString().equals("0")) {
                                striker.setVisibility(View.VISIBLE);
                                striker.setText(data.get("p1_runs").toString());
                            }else{
                                striker.setVisibility(View.GONE);
                            }
                            outText1.setVisibility(View.VISIBLE);
                            outText1.setGravity(Gravity.CENTER);
                            outText1.setText(data.get("wicket_type").toString());

                            break;
                        }
                        case "caught": {
                            striker.setVisibility(View.GONE);
                            outText1.setVisibility(View.VISIBLE);
                            outText1.setGravity(Gravity.CENTER);
                            // The fielder name appears only when t_index is anything other than
                            // the string "-1". An integer -1 does not equal the string, so it
                            // still shows the name.
                            if(!data.get("t_index").equals("-1")){
                                outText1.setText("Catch Out"+"\n"+data.get("t_name").toString());
                            }
                            break;
                        }
                        case "stumped": {
                            striker.setVisibility(View.GONE);
                            outText1.setVisibility(View.VISIBLE);
                            outText1.setGravity(Gravity.CENTER);
                            if(!data.get("t_index").equals("-1")){
                                outText1.setText("Stump Out"+"\n"+data.get("t_name").toString());
                            }
                            break;
                        }
                        case "runout": {
                            if (!data.get("p1_runs").toString().equals("0")) {
                                striker.setVisibility(View.VISIBLE);
                                striker.setText(data.get("p1_runs").toString());
                            }else{
                                striker.setVisibility(View.GONE);
                            }
                            outText1.setVisibility(View.VISIBLE);
                            outText1.setGravity(Gravity.CENTER);
                            if(!data.get("t_index").equals("-1")){
                                outText1.setText("Run Out"+"\n"+data.get("t_name").toString());
                            }
                            break;
                        }
                        case "Handled Ball": {
                            if (!data.get("p1_runs").toString().equals("0")) {
                                striker.setVisibility(View.VISIBLE);
                                striker.setText(data.get("p1_runs").toString());
                            }else{
                                striker.setVisibility(View.GONE);
                            }
                            outText1.setVisibility(View.VISIBLE);
                            outText1.setGravity(Gravity.CENTER);
                            outText1.setText("Handled Ball");
                            break;
                        }
                        case "Obstructing the Field": {
                            if (!data.get("p1_runs").toString().equals("0")) {
                                striker.setVisibility(View.VISIBLE);
                                striker.setText(data.get("p1_runs").toString());
                            }else{
                                striker.setVisibility(View.GONE);
                            }
                            outText1.setVisibility(View.VISIBLE);
                            outText1.setGravity(Gravity.CENTER);
                            outText1.setText("Obstructing the Field");
                            break;
                        }
                    }
                }else if(data.get("p1_out").equals("retired")){
                    bowler.setVisibility(View.VISIBLE);
                    image.setVisibility(View.GONE);
                    bowler.setText("-");
                    runner.setText("-");
                    striker.setVisibility(View.GONE);
                    outText1.setVisibility(View.VISIBLE);
                    outText1.setText("Retired Hurt");
                    ballname.setText("-");
                    Ball=true;
                }else if(data.getInt("s_pos") == 0){
                    // Batter runs are shown only for a legal ball or a no-ball. Wides, byes and
                    // leg-byes show "-", because those runs are not the batter's.
                    if(!p1.equals("") && (data.getString("extra_type").equals("") || (data.getString("extra_type").equals("noball")))){
                        if(data.get("wicket_type").toString().equals("Timedout")){
                            striker.setText("-");
                        }else{
                            striker.setText(p1);
                        }
                    }else striker.setText("-");
                }else{
                    striker.setText("-");
                }

                if (data.get("p2_out").equals("yes")) {
                    ballname.setText("W");
                    String simg1 = data.get("wicket_type").toString();

                    switch (simg1) {
                        case "Bowled": {
                            if (!data.get("p2_runs").toString().equals("0")) {
                                runner.setVisibility(View.VISIBLE);
                                runner.setText(data.get("p2_runs").toString());
                            }else{
                                runner.setVisibility(View.GONE);
                            }
                            outText2.setVisibility(View.VISIBLE);
                            outText2.setGravity(Gravity.CENTER);
                            outText2.setText(data.get("wicket_type").toString());

                            break;
                        }
                        case "caught": {
                            runner.setVisibility(View.GONE);
                            outText2.setVisibility(View.VISIBLE);
                            outText2.setGravity(Gravity.CENTER);
                            if(!data.get("t_index").equals("-1")){
                                outText2.setText("Catch Out"+"\n"+data.get("t_name").toString());
                            }
                            break;
                        }
                        case "stumped": {
                            runner.setVisibility(View.GONE);
                            outText2.setVisibility(View.VISIBLE);
                            outText2.setGravity(Gravity.CENTER);
                            if(!data.get("t_index").equals("-1")){
                                outText2.setText("Stump Out"+"\n"+data.get("t_name").toString());
                            }
                            break;
                        }
                        case "runout": {
                            if (!data.get("p2_runs").toString().equals("0")) {
                                runner.setVisibility(View.VISIBLE);
                                runner.setText(data.get("p2_runs").toString());
                            }else{
                                runner.setVisibility(View.GONE);
                            }
                            outText2.setVisibility(View.VISIBLE);
                            outText2.setGravity(Gravity.CENTER);
                            if(!data.get("t_index").equals("-1")){
                                outText2.setText("Run Out"+"\n"+data.get("t_name").toString());
                            }
                            break;
                        }
                        case "Handled Ball": {
                            if (!data.get("p2_runs").toString().equals("0")) {
                                runner.setVisibility(View.VISIBLE);
                                runner.setText(data.get("p2_runs").toString());
                            }else{
                                runner.setVisibility(View.GONE);
                            }
                            outText2.setVisibility(View.VISIBLE);
                            outText2.setGravity(Gravity.CENTER);
                            outText2.setText("Handled Ball");
                            break;
                        }
                        case "Obstructing the Field": {
                            if (!data.get("p2_runs").toString().equals("0")) {
                                runner.setVisibility(View.VISIBLE);
                                runner.setText(data.get("p2_runs").toString());
                            }else{
                                runner.setVisibility(View.GONE);
                            }
                            outText2.setVisibility(View.VISIBLE);
                            outText2.setGravity(Gravity.CENTER);
                            outText2.setText("Obstructing the Field");
                            break;
                        }
                        case "LBW":
                        case "Hit Wicket":
                        case "Hit ball Twice":
                        case "Timedout": {
                            if (!data.get("p2_runs").toString().equals("0")) {
                                runner.setVisibility(View.VISIBLE);
                                runner.setText(data.get("p2_runs").toString());
                            }else{
                                runner.setVisibility(View.GONE);
                            }
                            outText2.setVisibility(View.VISIBLE);
                            outText2.setGravity(Gravity.CENTER);
                            outText2.setText(data.get("wicket_type").toString());

                            break;
                        }
                    }
                }else if(data.get("p2_out").equals("retired")){
                    bowler.setVisibility(View.VISIBLE);
                    image.setVisibility(View.GONE);
                    bowler.setText("-");
                    striker.setText("-");
                    runner.setVisibility(View.GONE);
                    outText2.setVisibility(View.VISIBLE);
                    outText2.setText("Retired Hurt");
                    ballname.setText("-");
                    Ball=true;
                }else{
                    if(data.getInt("s_pos") == 1){
                        if(!p2.equals("") && (data.getString("extra_type").equals("") || (data.getString("extra_type").equals("noball")))){
                            if(data.get("wicket_type").toString().equals("Timedout")){
                                runner.setText("-");
                            }else{
                                runner.setText(p2);
                            }
                        }else runner.setText("-");
                    }else{
                        runner.setText("-");
                    }
                    // The ball name is set here only when the p2 batter is neither out nor
                    // retired. The wicket check below then overrides it with "W".
                    ballname.setText(ball_name);
                }
                if (data.get("wicket").equals("yes")) {
                    ballname.setText("W");
                }

                // With no extra, the bowler column shows plain runs and the ball image stays
                // visible. Any extra hides the image and shows a suffixed label instead.
                if(data.getString("extra_type").equals("")) {
                    bowler.setText(b_r);
                }
                else{
                    image.setVisibility(View.GONE);
                    bowler.setVisibility(View.VISIBLE);
                    // An extra_type that matches none of these cases hides the image but leaves
                    // the bowler text unset.
                    switch(data.getString("extra_type")){
                        case "wide":
                            // For example, a b_runs value of 1 shows "1wd".
                            bowler.setText(data.get("b_runs").toString()+"wd");
                            break;
                        case "noball":
                            // When runstatus is "yes" the label is always "nb1". Otherwise it is
                            // the runs plus "nb", for example "2nb".
                            if(data.get("runstatus").toString().equals("yes")){
                                bowler.setText("nb1");
                            }else{
                                bowler.setText(b_r+"nb");
                            }

                            break;
                        case "legbye":
                            bowler.setText(b_r+"lb");
                            break;
                        case "bye":
                            bowler.setText(b_r+"by");
                            break;
                    }
                }
                // The retirement blocks run after the extras switch so that their dashes and
                // "Retired Hurt" replace any extras label set above.
                if(data.getString("ballname").equals("retired")){
                    Ball = true;
                    retired.setVisibility(View.VISIBLE);
                    retired.setText("Retired Hurt");
                    bowler.setVisibility(View.GONE);
                    ballname.setText("-");
                    image.setVisibility(View.GONE);
                }
                if(data.get("p1_out").equals("retired")){
                    bowler.setVisibility(View.VISIBLE);
                    image.setVisibility(View.GONE);
                    bowler.setText("-");
                    runner.setText("-");
                    striker.setVisibility(View.GONE);
                    outText1.setVisibility(View.VISIBLE);
                    outText1.setText("Retired Hurt");
                    ballname.setText("-");
                    Ball=true;
                    if(data.getString("ballname").equals("retired")){
                        retired.setVisibility(View.VISIBLE);
                        retired.setText("Retired Hurt");
                        bowler.setVisibility(View.GONE);
                        ballname.setText("-");
                        image.setVisibility(View.GONE);
                    }
                }
                if(data.get("p2_out").equals("retired")){
                    bowler.setVisibility(View.VISIBLE);
                    image.setVisibility(View.GONE);
                    bowler.setText("-");
                    striker.setText("-");
                    runner.setVisibility(View.GONE);
                    outText2.setVisibility(View.VISIBLE);
                    outText2.setText("Retired Hurt");
                    ballname.setText("-");
                    Ball=true;
                    if(data.getString("ballname").equals("retired")){
                        retired.setVisibility(View.VISIBLE);
                        retired.setText("Retired Hurt");
                        bowler.setVisibility(View.GONE);
                        ballname.setText("-");
                        image.setVisibility(View.GONE);
                    }
                }

                // p1, p2 and b_r must be numeric strings. A NumberFormatException is not caught by
                // the JSONException handler below. The striker and runner views swap argument
                // positions according to si.
                if (si==0) setScoreBackgrounds(Integer.parseInt(p1), Integer.parseInt(b_r),bowler, striker,runner);
                else setScoreBackgrounds(Integer.parseInt(p2), Integer.parseInt(b_r),bowler, runner,striker);


                float dip = 65f;
                DisplayMetrics r = getResources().getDisplayMetrics();
                float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, r);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        (int) px
                );

                // The tap handler captures this row, so its position is looked up only when the
                // tap happens.
                final View view = newView;
                view.setLayoutParams(params);
                RelativeLayout ball_layout = (RelativeLayout) view.findViewById(R.id.ball_layout);

                // tapping an earlier ball offers to remove all score after it
                ball_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Taps do nothing once CompleteINN is "completed" or while inningStatus is
                        // not "yes".
                        if(!CompleteINN.equals("completed") && inningStatus.equals("yes"))
                            if(streamerOver>=0 && streamerOver<overIndex ){
                                final Dialog dialog = new Dialog(getActivity());
                                View alertLayout = getActivity().getLayoutInflater().inflate(R.layout.cusom_dialog, null);

                                TextView title = (TextView) alertLayout.findViewById(R.id.title);
                                TextView dialog_msg = (TextView) alertLayout.findViewById(R.id.dialog_msg);
                                TextView cancel = (TextView) alertLayout.findViewById(R.id.cancel);
                                TextView yes = (TextView) alertLayout.findViewById(R.id.yes);
                                title.setText("Alert");
                                dialog_msg.setText("Are you sure All further score will be removed");
                                yes.setText("Ok");
                                cancel.setText("cancel");

                                yes.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Header rows are also children of scoreContainer, so this
                                        // index counts them. For example, with a header at 0, six
                                        // balls at 1 to 6 and the next header at 7, the first ball
                                        // of that over is at 8.
                                        ballIndex2 = scoreContainer.indexOfChild(view);
                                        ballIndex = pos;
                                        // In this branch streamerOver is already at least 0, so
                                        // this assignment never fires here.
                                        if(streamerOver<0) streamerOver = overIndex;
                                        scroll.setVisibility(View.GONE);
                                        dialog.cancel();
                                        fetchOverSummary();
                                    }});
                                cancel.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.cancel();
                                    }});


                                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                dialog.setContentView(alertLayout);
                                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                                lp.copyFrom(dialog.getWindow().getAttributes());
                                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                                lp.gravity = Gravity.CENTER;
                                dialog.getWindow().setAttributes(lp);
                                // Back and outside taps are disabled, so only Ok or cancel closes
                                // the dialog.
                                dialog.setCancelable(false);
                                dialog.show();
                            }else{
                                // Tapping the last row in the container shows no dialog, since
                                // there is no later score to remove.
                                int count = scoreContainer.indexOfChild(view);
                                if(count!=scoreContainer.getChildCount()-1){

                                    final Dialog dialog = new Dialog(getActivity());
                                    View alertLayout = getActivity().getLayoutInflater().inflate(R.layout.cusom_dialog, null);

                                    TextView title = (TextView) alertLayout.findViewById(R.id.title);
                                    TextView dialog_msg = (TextView) alertLayout.findViewById(R.id.dialog_msg);
                                    TextView cancel = (TextView) alertLayout.findViewById(R.id.cancel);
                                    TextView yes = (TextView) alertLayout.findViewById(R.id.yes);
                                    title.setText("Alert");
                                    dialog_msg.setText("Are you sure All further score will be removed");
                                    yes.setText("Ok");
                                    cancel.setText("cancel");

                                    yes.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            ballIndex2 = scoreContainer.indexOfChild(view);
                                            ballIndex = pos;
                                            if(streamerOver<0) streamerOver = overIndex;
                                            scroll.setVisibility(View.GONE);
                                            dialog.cancel();
                                            fetchOverSummary();
                                        }});
                                    cancel.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dialog.cancel();
                                        }});


                                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                    dialog.setContentView(alertLayout);
                                    WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                                    lp.copyFrom(dialog.getWindow().getAttributes());
                                    lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                                    lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                                    lp.gravity = Gravity.CENTER;
                                    dialog.getWindow().setAttributes(lp);
                                    dialog.setCancelable(false);
                                    dialog.show();

                                }
                            }

                        }
                });
                // The row is added only after every field has been read. A JSONException above
                // drops the row and leaves ballIndex and ballIndex2 unchanged.
                scoreContainer.addView(view);
                ballIndex = pos;
                // This points at the row just added. For example, a header plus three balls gives
                // 3.
                ballIndex2 = scoreContainer.getChildCount()-1;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

}
