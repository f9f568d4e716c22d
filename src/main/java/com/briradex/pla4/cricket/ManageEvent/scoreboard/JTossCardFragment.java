/*
 * Shows the toss result and two innings summary cards for one match, drawing on two JSON objects
 * from getDataManager(): the toss snapshot (tossInfo) and the score document (matchData).
 * onCreateView binds every view and fills the header badges. It also wires the two innings
 * buttons, which either open JSetupScoreFragment for ball-by-ball scoring or show a read-only
 * bottom sheet for directly entered scores, depending on matchData's scoring_type. It ends by
 * calling updateScoreboard, which needs those views already bound. onScoreUpdate swaps in a newer
 * matchData pushed for the same match, saves it through the data manager and redraws the cards.
 */
package com.briradex.pla4.cricket.ManageEvent.scoreboard;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.SpecialUtil.BaseFragment;
import com.briradex.pla4.cricket.SpecialUtil.FormatUtil;
import com.briradex.pla4.cricket.Views.BottomSheetDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each handler here catches only JSONException and prints it, so a missing key stops the current
 * fill or click partway through, leaving earlier view changes in place.
 */
public class JTossCardFragment extends BaseFragment {

    String eventId = "";
    View rootView;
    /**
     * Toss snapshot read once in onCreateView, with keys toss, win_elect, lineup1 and lineup2;
     * onScoreUpdate never refreshes it, so toss and elect icons always reflect the state at view
     * creation.
     */
    JSONObject tossInfo;
    RelativeLayout mainLayout;
    CardView inningsCard;
    ImageView electIcon1,electIcon2;
    ImageView edit1Icon,edit2Icon;
    RelativeLayout hide1Layout,hide2Layout;
    TextView team1Initials1,team1Name1,team2Initials1,team2Name1;
    ImageView batBallIcon11,batBallIcon12,batBallIcon21,batBallIcon22;
    TextView team1Initials2,team1Name2,team2Initials2,team2Name2;
    /**
     * An empty object (length 0) acts throughout as the "no score yet" marker: the buttons then
     * show a toast and updateScoreboard only sets the button labels.
     */
    JSONObject matchData = new JSONObject();
    Button innings1Button,innings2Button;
    /**
     * Holds the innings key, "innings1" or "innings2", that is passed to JSetupScoreFragment under
     * the "innings" argument.
     */
    String currentInnings = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.jtoseecard, container, false);
        // setElevation comes from BaseFragment and is applied to the top bar.
        setElevation((RelativeLayout) rootView.findViewById(R.id.topbar));

        //MANAGE ACTIVITY CALL
        getDataManager().setCurrentJoinFragment("JTosseCard");
        // The innings card is made visible only by updateScoreboard, once matchData has content.
        inningsCard = (CardView) rootView.findViewById(R.id.innings);

        edit1Icon = (ImageView) rootView.findViewById(R.id.edit1);
        edit2Icon = (ImageView) rootView.findViewById(R.id.edit2);


        // Both edit icons start hidden, and nothing in this class shows them again.
        edit1Icon.setVisibility(View.GONE);
        edit2Icon.setVisibility(View.GONE);

        // The toss snapshot is read before updateScoreboard runs, because that method reads toss,
        // win_elect and lineup1 from it.
        tossInfo = getDataManager().getMatchJson();
        eventId = getDataManager().getMatchEventId();
        mainLayout = (RelativeLayout) rootView.findViewById(R.id.layout);
        electIcon1 = (ImageView) rootView.findViewById(R.id.elect1);
        electIcon2 = (ImageView) rootView.findViewById(R.id.elect2);
        hide1Layout = (RelativeLayout) rootView.findViewById(R.id.hide1);
        hide2Layout = (RelativeLayout) rootView.findViewById(R.id.hide2);

        TextView team1_name = (TextView) rootView.findViewById(R.id.team1_name1);
        TextView team2_name = (TextView) rootView.findViewById(R.id.team2_name1);
        TextView team1_icon = (TextView) rootView.findViewById(R.id.team1_icon1);
        TextView team2_icon = (TextView) rootView.findViewById(R.id.team2_icon1);

        team1Initials1 = (TextView) rootView.findViewById(R.id.team1_icon11);
        team1Name1 = (TextView) rootView.findViewById(R.id.team1_name11);

        team2Initials1 = (TextView) rootView.findViewById(R.id.team1_icon12);
        team2Name1 = (TextView) rootView.findViewById(R.id.team1_name12);

        team1Initials2 = (TextView) rootView.findViewById(R.id.team1_icon21);
        team1Name2 = (TextView) rootView.findViewById(R.id.team1_name21);

        team2Initials2 = (TextView) rootView.findViewById(R.id.team1_icon22);
        team2Name2 = (TextView) rootView.findViewById(R.id.team1_name22);

        batBallIcon11 = (ImageView) rootView.findViewById(R.id.team11_batball);
        batBallIcon12 = (ImageView) rootView.findViewById(R.id.team12_batball);

        batBallIcon21 = (ImageView) rootView.findViewById(R.id.team21_batball);
        batBallIcon22 = (ImageView) rootView.findViewById(R.id.team22_batball);

        innings1Button = (Button) rootView.findViewById(R.id.innings1);
        innings2Button = (Button) rootView.findViewById(R.id.innings2);

        // Assigned after the views are bound; the click listeners read this field when tapped, not
        // when created, so a later replacement by onScoreUpdate is what they see.
        matchData = getDataManager().getScoreJson();


        innings1Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Both guards must pass: matchData must have content and toss must not be "not
                    // started"; a missing toss key throws, is caught below, and the tap does
                    // nothing visible.
                    if (matchData.length() != 0 && !tossInfo.get("toss").equals("not started")) {

                        // An empty scoring_type shows a toast; a value other than "ballbyball" or
                        // "scoredirectly" falls through every branch and the tap does nothing.
                        if (matchData.get("scoring_type").toString().equals(""))
                        {
                            showToast("Scoring Type is yet to be Decided");
                        }
                        else if (matchData.get("scoring_type").equals("ballbyball")) {
                            currentInnings = "innings1";
                            Fragment fragment = new JSetupScoreFragment();
                            Bundle bundle = new Bundle();
                            bundle.putString("innings", currentInnings);
                            fragment.setArguments(bundle);
                            // Swaps the scoring setup into match_container; no back-stack entry is
                            // added, so returning goes through explicit navigation such as
                            // openMatchScreen.
                            getFragmentManager().beginTransaction().
                                    replace(R.id.match_container, fragment).
                                    commit();
                        } else if (matchData.get("scoring_type").equals("scoredirectly")) {
                            // Direct scoring opens a view-only sheet with innings1's figures
                            // instead of navigating away.
                            showDirectScoringDialog(1);
                        }
                    } else {
                        showToast("Toss is yet to be Decided");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        // Same flow as the first button, differing only in the innings key "innings2" and passing
        // 2 to the direct-scoring sheet.
        innings2Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (matchData.length() != 0 && !tossInfo.get("toss").equals("not started")) {
                        if (matchData.get("scoring_type").toString().equals(""))
                        {
                            showToast("Scoring Type is yet to be Decided");
                        }
                        else if (matchData.get("scoring_type").equals("ballbyball")) {
                            currentInnings = "innings2";
                            Fragment fragment = new JSetupScoreFragment();
                            Bundle bundle = new Bundle();
                            bundle.putString("innings", currentInnings);
                            fragment.setArguments(bundle);
                            getFragmentManager().beginTransaction().
                                    replace(R.id.match_container, fragment).
                                    commit();

                        } else if (matchData.get("scoring_type").equals("scoredirectly")) {
                            showDirectScoringDialog(2);
                        }
                    } else {
                        showToast("Toss is yet to be Decided");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        try {

            // Header names come from the toss snapshot's lineups, while the innings cards further
            // down take names from matchData.
            team1_name.setText(tossInfo.getJSONObject("lineup1").getString("team_name"));
            team2_name.setText(tossInfo.getJSONObject("lineup2").getString("team_name"));
            String team1Name, team2Name, team_icon_name;
            team1Name = tossInfo.getJSONObject("lineup1").getString("team_name");
            // The badge joins the first and last characters, so "Lions" gives "Ls" and a
            // one-letter name "X" gives "XX".
            team_icon_name = "" + team1Name.charAt(0) + team1Name.charAt(team1Name.length() - 1) + "";
            team1_icon.setText("" + team_icon_name + "");
            team2Name = tossInfo.getJSONObject("lineup2").getString("team_name");
            team_icon_name = "" + team2Name.charAt(0) + team2Name.charAt(team2Name.length() - 1) + "";
            team2_icon.setText("" + team_icon_name + "");

        } catch (JSONException e) {
            e.printStackTrace();
        }


        // Runs after the listeners and header are set up, because it reads the button and card
        // fields bound above.
        updateScoreboard();


        FrameLayout backLayout = (FrameLayout) rootView.findViewById(R.id.back);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back tap replaces this screen with the match management fragment.
                openMatchScreen();
            }
        });

        return rootView;
    }

    /**
     * Called with a socket-style event name and payload; only "score_update_sync" events are
     * handled and all others are ignored.
     */
    public void onScoreUpdate(final String ev,final JSONObject event)
    {
        if(ev.equals("score_update_sync"))
        {
            try
            {
                // Only payloads whose status reads "success" are applied.
                if(event.get("status").toString().equals("success"))
                {
                    JSONObject matchDataPrivate = event.getJSONObject("data");
                    // Applies the update only when its _id matches the current document's; if
                    // matchData is still empty, getString("_id") throws, and the update is dropped
                    // by the catch below.
                    if(matchDataPrivate.getString("_id").equals(matchData.getString("_id")))
                    {
                        matchData = matchDataPrivate;
                        // Saved before redrawing so that the stored score JSON and the screen show
                        // the same document.
                        getDataManager().saveScoreJson(matchData);
                        updateScoreboard();
                    }
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds a bottom sheet that shows one innings' figures without letting them be edited: all
     * six inputs are disabled and the done button is hidden. innings 1 selects the innings1 team
     * names, and any other value selects innings2's.
     */
    public void showDirectScoringDialog(final int innings) {

        final BottomSheetDialog mBottomSheetDialog = new BottomSheetDialog(getActivity(), R.style.Material_App_BottomSheetDialog);
        View sheetView = LayoutInflater.from(getActivity()).inflate(R.layout.direclty_moving_ball, null);
        TextView team_name1 = (TextView) sheetView.findViewById(R.id.team_name1);
        TextView team1_icon = (TextView) sheetView.findViewById(R.id.team1_icon);
        TextView team2_icon = (TextView) sheetView.findViewById(R.id.team2_icon);
        TextView team_name2 = (TextView) sheetView.findViewById(R.id.team_name2);

        EditText overs1 = (EditText) sheetView.findViewById(R.id.overs1);
        EditText loss_of_wickets1 = (EditText) sheetView.findViewById(R.id.loss_of_wickets1);
        EditText score1 = (EditText) sheetView.findViewById(R.id.score1);
        EditText overs2 = (EditText) sheetView.findViewById(R.id.overs2);
        EditText loss_of_wickets2 = (EditText) sheetView.findViewById(R.id.loss_of_wickets2);
        EditText score2 = (EditText) sheetView.findViewById(R.id.score2);

        // Defaults that stay in place if reading JSON fails, with fields left as inflated.
        int score1Int = 0, wickets1Int = 0, score2Int = 0, wickets2Int = 0;
        String overs1Str = "", overs2Str = "";
        try {
            score1Int = matchData.getJSONObject("innings1").getInt("score");
            wickets1Int = matchData.getJSONObject("innings1").getInt("wickets");
            overs1Str = matchData.getJSONObject("innings1").get("overs").toString();
            score2Int = matchData.getJSONObject("innings2").getInt("score");
            wickets2Int = matchData.getJSONObject("innings2").getInt("wickets");
            overs2Str = matchData.getJSONObject("innings2").get("overs").toString();

            // Zero values stay blank instead of showing "0": with score 0, wickets 0 and overs
            // "0", all three fields for that innings remain empty.
            if (score1Int > 0) {
                score1.setText(String.valueOf(score1Int));
            }
            if (wickets1Int > 0) {
                loss_of_wickets1.setText(String.valueOf(wickets1Int));
            }
            // overs is compared as text, so a stored numeric 0 becomes "0" and is hidden, while
            // "0.0" would still be shown.
            if (!overs1Str.equals("0")) {
                overs1.setText(overs1Str);
            }
            // Disabled after filling so the sheet stays view-only; the second innings' fields get
            // the same treatment below.
            score1.setEnabled(false);
            loss_of_wickets1.setEnabled(false);
            overs1.setEnabled(false);

            if (score2Int > 0) {
                score2.setText(String.valueOf(score2Int));
            }
            if (!overs2Str.equals("0")) {
                overs2.setText(overs2Str);
            }
            overs2.setEnabled(false);
            score2.setEnabled(false);
            loss_of_wickets2.setEnabled(false);
            if (wickets2Int > 0) {
                loss_of_wickets2.setText(String.valueOf(wickets2Int));
            }

            RelativeLayout donebutton = (RelativeLayout) sheetView.findViewById(R.id.done);
            // Hiding done removes the only submit control, so the back frame is the way out.
            donebutton.setVisibility(View.GONE);

            if (innings == 1) {
                String team1 = matchData.getJSONObject("innings1").getJSONObject("team1").get("team_name").toString();
                String team2 = matchData.getJSONObject("innings1").getJSONObject("team2").get("team_name").toString();

                // A team's badge and name are set only when its name is non-empty; the badge is
                // "T" plus team_num, so team_num 2 shows "T2".
                if (team1.length() > 0) {
                    team1_icon.setText("T" + matchData.getJSONObject("innings1").getJSONObject("team1").get("team_num").toString());
                    team_name1.setText(team1);
                }
                if (team2.length() > 0) {
                    team2_icon.setText("T" + matchData.getJSONObject("innings1").getJSONObject("team2").get("team_num").toString());
                    team_name2.setText(team2);
                }

            } else {
                String team1 = matchData.getJSONObject("innings2").getJSONObject("team1").get("team_name").toString();
                String team2 = matchData.getJSONObject("innings2").getJSONObject("team2").get("team_name").toString();

                if (team1.length() > 0) {
                    team1_icon.setText("T" + matchData.getJSONObject("innings2").getJSONObject("team1").get("team_num").toString());
                    team_name1.setText(team1);
                }
                if (team2.length() > 0) {
                    team2_icon.setText("T" + matchData.getJSONObject("innings2").getJSONObject("team2").get("team_num").toString());
                    team_name2.setText(team2);
                }

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Wired outside the try block, so the sheet can still be closed and is still shown even
        // when JSON reading above stopped early.
        FrameLayout backLayout = (FrameLayout) sheetView.findViewById(R.id.back);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mBottomSheetDialog.cancel();
            }
        });

        // Full-height sheet; contentView must be set before show so the inflated layout is
        // displayed.
        mBottomSheetDialog.heightParam(ViewGroup.LayoutParams.MATCH_PARENT);
        mBottomSheetDialog.contentView(sheetView).show();
    }

    /**
     * Redraws both innings cards from matchData and the toss snapshot. It is safe to call
     * repeatedly, since each call overwrites the same views, and it is called once from
     * onCreateView and again after each accepted update.
     */
    private void updateScoreboard() {

        try {
            // These views are looked up on every call instead of being cached in fields, so they
            // must exist in rootView whenever this runs.
            ImageView tossImg1 = (ImageView) rootView.findViewById(R.id.tossimg1);
            ImageView tossImg2 = (ImageView) rootView.findViewById(R.id.tossimg2);
            RelativeLayout choose_bat = (RelativeLayout) rootView.findViewById(R.id.choose_bat);
            RelativeLayout choose_ball = (RelativeLayout) rootView.findViewById(R.id.choose_ball);

            TextView score1Tv = (TextView) rootView.findViewById(R.id.team1_score);
            TextView over1Tv = (TextView) rootView.findViewById(R.id.team1_overs);
            TextView rr1Tv = (TextView) rootView.findViewById(R.id.team1_rr);

            TextView score2Tv = (TextView) rootView.findViewById(R.id.team1_score2);
            TextView over2Tv = (TextView) rootView.findViewById(R.id.team1_overs2);
            TextView rr2Tv = (TextView) rootView.findViewById(R.id.team1_rr2);

            // A "completed" status turns the button green with the label "COMPLETED"; any other
            // status, or an empty matchData, resets it to "view" with the manage style, so a
            // redraw can also revert it.
            if(matchData.length()!= 0 && matchData.getJSONObject("innings1").getString("status").equals("completed"))
            {
                innings1Button.setText("COMPLETED");
                innings1Button.setBackgroundResource(R.drawable.green_button);
            }
            else
            {
                innings1Button.setText("view");
                innings1Button.setBackgroundResource(R.drawable.manage_button);
            }
            if(matchData.length()!= 0 && matchData.getJSONObject("innings2").getString("status").equals("completed"))
            {
                innings2Button.setText("COMPLETED");
                innings2Button.setBackgroundResource(R.drawable.green_button);
            }
            else
            {
                innings2Button.setText("view");
                innings2Button.setBackgroundResource(R.drawable.manage_button);
            }
            // Everything below needs score data; with empty matchData the card keeps its layout
            // default and only the button labels above change.
            if (matchData.length() != 0) {
                String winToss = tossInfo.get("toss").toString();
                inningsCard.setVisibility(View.VISIBLE);

                // Compares the toss winner with lineup1's team_num: a match marks team one's toss
                // image, and any other value marks team two's, so a toss value that matches
                // neither still lands on team two.
                if (winToss.equals(tossInfo.getJSONObject("lineup1").getString("team_num"))) {
                    tossImg1.setImageResource(R.drawable.pla4_icon_toss_won);
                } else {
                    tossImg2.setImageResource(R.drawable.pla4_icon_toss_won);
                }

                String team1, team2, team_icon_name;

                team1 = matchData.getJSONObject("innings1").getJSONObject("team1").get("team_name").toString();
                team2 = matchData.getJSONObject("innings1").getJSONObject("team2").get("team_name").toString();
                // The same first-and-last-character badge is used here; an empty name gives an
                // empty badge.
                team_icon_name = team1.length() > 0 ? "" + team1.charAt(0) + team1.charAt(team1.length() - 1) + "" : "";
                // The same badge rule gives "Tigers" → "Ts".
                team1Initials1.setText(team_icon_name + "");

                team_icon_name = team2.length() > 0 ? "" + team2.charAt(0) + team2.charAt(team2.length() - 1) + "" : "";
                team2Initials1.setText(team_icon_name + "");

                team1Name1.setText(team1);
                team2Name1.setText(team2);

                hide1Layout.setVisibility(View.VISIBLE);
                hide2Layout.setVisibility(View.VISIBLE);
                // Once scores exist, the bat/ball choice rows give way to the result rows.
                choose_bat.setVisibility(View.GONE);
                choose_ball.setVisibility(View.GONE);

                // win_elect "bowling" puts the ball icon on the first elect slot and the bat on
                // the second; any other value, including a missing-but-present non-"bowling"
                // string, reverses them.
                if (tossInfo.get("win_elect").toString().equals("bowling")) {
                    electIcon1.setImageResource(R.drawable.icon_cricket_ball);
                    electIcon2.setImageResource(R.drawable.ic_batsmen);
                    // The four per-innings bat/ball markers are made visible here, since they
                    // start hidden in the layout.
                    batBallIcon11.setVisibility(View.VISIBLE);
                    batBallIcon12.setVisibility(View.VISIBLE);
                    batBallIcon21.setVisibility(View.VISIBLE);
                    batBallIcon22.setVisibility(View.VISIBLE);
                    batBallIcon11.setImageResource(R.drawable.icon_cricket_ball);
                    batBallIcon12.setImageResource(R.drawable.ic_batsmen);
                    batBallIcon21.setImageResource(R.drawable.ic_batsmen);
                    batBallIcon22.setImageResource(R.drawable.icon_cricket_ball);
                } else {
                    electIcon1.setImageResource(R.drawable.ic_batsmen);
                    electIcon2.setImageResource(R.drawable.icon_cricket_ball);
                    batBallIcon11.setVisibility(View.VISIBLE);
                    batBallIcon12.setVisibility(View.VISIBLE);
                    batBallIcon21.setVisibility(View.VISIBLE);
                    batBallIcon22.setVisibility(View.VISIBLE);
                    batBallIcon11.setImageResource(R.drawable.icon_cricket_ball);
                    batBallIcon12.setImageResource(R.drawable.ic_batsmen);
                    batBallIcon21.setImageResource(R.drawable.ic_batsmen);
                    batBallIcon22.setImageResource(R.drawable.icon_cricket_ball);
                }

                team1 = matchData.getJSONObject("innings2").getJSONObject("team1").get("team_name").toString();
                team2 = matchData.getJSONObject("innings2").getJSONObject("team2").get("team_name").toString();
                // Second-innings badges come from FormatUtil.initials instead of the
                // first-and-last-character rule used for the first innings.
                team_icon_name = FormatUtil.initials(team1);
                team1Initials2.setText("" + team_icon_name + "");
                team_icon_name = FormatUtil.initials(team2);
                team2Initials2.setText("" + team_icon_name + "");

                team1Name2.setText(team1);
                team2Name2.setText(team2);

                String scoreVal1,scoreVal2,lostWickets1,lostWickets2,overNumber1,overNumber2;
                scoreVal1 = String.valueOf(matchData.getJSONObject("innings1").getInt("score"));
                lostWickets1 = String.valueOf(matchData.getJSONObject("innings1").getInt("wickets"));
                // overs is the count of completed overs and balls the deliveries in the current
                // over; the two are joined for display and for the run rate below.
                overNumber1 = matchData.getJSONObject("innings1").get("overs").toString();
                scoreVal2 = String.valueOf(matchData.getJSONObject("innings2").getInt("score"));
                lostWickets2 = String.valueOf(matchData.getJSONObject("innings2").getInt("wickets"));
                overNumber2 = String.valueOf(matchData.getJSONObject("innings2").get("overs").toString());
                int balls1,balls2;
                double overs1,overs2,rr1=0,rr2 =0;
                balls1 = matchData.getJSONObject("innings1").getInt("balls");
                balls2 = matchData.getJSONObject("innings2").getInt("balls");

                // Shown as runs/wickets, for example score 142 and wickets 6 give "142/6".
                score1Tv.setText(scoreVal1 + "/" + lostWickets1);

                // Six balls means the over is full, so it is shown as the next whole over: overs
                // "4" with balls 6 displays "5.0", while balls 3 displays "4.3".
                if(balls1 == 6)
                {
                    over1Tv.setText(FormatUtil.fromHtml("Overs : <html>" + String.valueOf(Integer.parseInt(overNumber1) + 1) + "." + String.valueOf(0) + "</html>"));
                }
                else
                {
                    over1Tv.setText(FormatUtil.fromHtml("Overs : <html>" + overNumber1 + "." + String.valueOf(balls1) + "</html>"));
                }

                // Converts to decimal overs for the run rate: overs 4 with balls 3 gives 4 + 3/6 =
                // 4.5, and balls 6 gives 5.0; the balls-6 path uses Integer.parseInt, so overs
                // must then be whole-number text.
                if(balls1 == 6)
                {
                    overs1 = Integer.parseInt(overNumber1) + 1;
                }
                else
                {
                    overs1 = Double.parseDouble(overNumber1) + (Double.parseDouble(String.valueOf(balls1)) / 6.0);
                }

                if(balls2 == 6)
                {
                    overs2 =  Integer.parseInt(overNumber2) + 1;
                }else{
                    overs2 = Double.parseDouble(overNumber2) + (Double.parseDouble(String.valueOf(balls2))/6.0);
                }

                // A zero over count (overs "0", balls 0) skips the division, and the run-rate text
                // keeps its previous value; for example, score 27 over 4.5 overs gives "6.00".
                if (overs1 != 0) {
                    rr1 = (Integer.parseInt(scoreVal1) / overs1);
                    rr1Tv.setText(String.format("%.2f", rr1));
                }
                if (overs2 != 0) {
                    rr2 = (Integer.parseInt(scoreVal2) / overs2);
                    rr2Tv.setText(String.format("%.2f", rr2));
                }

                score2Tv.setText(scoreVal2 + "/" + lostWickets2);

                // The second innings uses the same full-over rollover as the first, so overs "9"
                // with balls 6 displays "10.0".
                if(balls2 == 6)
                {
                    over2Tv.setText(FormatUtil.fromHtml("Overs : <html>" + String.valueOf(Integer.parseInt(overNumber2) + 1) + "." + String.valueOf(0) + "</html>"));
                }
                else
                {
                    over2Tv.setText(FormatUtil.fromHtml("Overs : <html>" + overNumber2 + "." + String.valueOf(balls2) + "</html>"));
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces match_container with JMatchManageFragment without a back-stack entry; it is called
     * from the back frame and is public, so other code can also use it to leave this screen.
     */
    public void openMatchScreen() {
        Fragment fragment = new JMatchManageFragment();
        getFragmentManager().beginTransaction().
                replace(R.id.match_container, fragment).
                commit();
    }
}
