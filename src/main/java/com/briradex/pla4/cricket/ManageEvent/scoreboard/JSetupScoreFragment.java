/*
 * Shows the setup screen for one innings of a cricket match before scoring starts: team names and
 * initials, the opening batsmen, the opening bowler and the overs count, all read from the match
 * JSON held by the data manager. onCreateView picks innings 1 or 2 from the "innings" argument,
 * binds the views, loads the JSON and calls refreshScoreView. onScoreUpdate swaps in a newer JSON
 * when a sync event for the same match "_id" arrives, saves it and redraws. The visibility of the
 * two opening layouts, set during refresh, is the state the score button checks before it opens
 * JScoreBoardFragment, and back returns to JTossCardFragment.
 */
package com.briradex.pla4.cricket.ManageEvent.scoreboard;

import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.SpecialUtil.BaseFragment;
import com.briradex.pla4.cricket.SpecialUtil.FormatUtil;
import com.briradex.pla4.cricket.Util.ProfileImageLoader;
import com.briradex.pla4.cricket.Views.CircleImageView;
import com.briradex.pla4.cricket.data.model.EventData;

import org.json.JSONException;
import org.json.JSONObject;

public class JSetupScoreFragment extends BaseFragment {

    View rootView;
    TextView team1Icon, team1Name, team1Bat, team1Ball, team2Icon, team2Name, team2Bat, oversText,
            battingInn1, bowlingInn1;
    LinearLayout openingBatLayout, bbbLayout;
    RelativeLayout openingBallLayout;
    CircleImageView profileImage1, profileImage2, profileImage3;
    /**
     * inningsNumber is 1 for the first innings and 2 for the second, and it picks which "innings1"
     * or "innings2" object refreshScoreView reads.
     */
    int selectedIndex = -1, inningsNumber = 1;
    /**
     * Both are loaded from getScoreJson, but only matchData is read for display and replaced by
     * onScoreUpdate.
     */
    JSONObject matchData, inningsData;
    boolean isSynced = false;
    String matchId;
    EventData setupHelper;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Every view lookup below and in refreshScoreView goes through rootView, so it must be
        // inflated first.
        rootView = inflater.inflate(R.layout.jsetupscore, container, false);

        // Setting up toolbar
        setElevation((RelativeLayout) rootView.findViewById(R.id.topbar));
        bbbLayout =(LinearLayout) rootView.findViewById(R.id.bbb);
        // With no arguments the screen stays on innings 1; with arguments, any "innings" value
        // other than "innings1" selects innings 2.
        if(getArguments() != null){
            if(getArguments().get("innings").toString().equals("innings1"))
                inningsNumber = 1;
            else
                inningsNumber = 2;
        }

        // Records this screen's name as the current join fragment in the shared data manager.
        getDataManager().setCurrentJoinFragment("JSetupScore");

        openingBatLayout = (LinearLayout) rootView.findViewById(R.id.opening_bat_inn1);
        openingBallLayout = (RelativeLayout) rootView.findViewById(R.id.opening_ball_inn1);

        team1Icon = (TextView) rootView.findViewById(R.id.team1_icon_inn1);
        team1Name = (TextView) rootView.findViewById(R.id.team1_name_inn1);
        team1Bat = (TextView) rootView.findViewById(R.id.team1_bat_inn1);
        team2Bat = (TextView) rootView.findViewById(R.id.team2_bat_inn1);
        team2Name = (TextView) rootView.findViewById(R.id.team2_name_inn1);
        team2Icon = (TextView) rootView.findViewById(R.id.team2_icon_inn1);
        team1Ball = (TextView) rootView.findViewById(R.id.team1_ball_inn1);
        oversText = (TextView) rootView.findViewById(R.id.overs_text);
        battingInn1 = (TextView) rootView.findViewById(R.id.batting_inn1);
        bowlingInn1 = (TextView) rootView.findViewById(R.id.bowling_inn1);


        profileImage1 = (CircleImageView) rootView.findViewById(R.id.profile_image1_inn1);
        profileImage2 = (CircleImageView) rootView.findViewById(R.id.profile_image2_inn1);
        profileImage3 = (CircleImageView) rootView.findViewById(R.id.profile_image3_inn1);


        // matchData must be loaded before refreshScoreView and the score button read it.
        inningsData = getDataManager().getScoreJson();
        matchId = getDataManager().getMatchId();
        setupHelper = getDataManager().getMatch();
        matchData = getDataManager().getScoreJson();

        Button scoreButton = (Button) rootView.findViewById(R.id.score);
        scoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A visible layout is the only sign here that openers were chosen, since
                // refreshScoreView makes each one visible once its data is present.
                if(openingBatLayout.getVisibility() == View.VISIBLE && openingBallLayout.getVisibility() == View.VISIBLE) {
                   try{
                       // An empty scoring_type shows a message. A non-empty value other than
                       // "ballbyball" does not lead into the branch below, so the click has no
                       // effect.
                       if(matchData.get("scoring_type").toString().equals("")){
                           showSnackbar("scoring type is yet to be decided");
                       }else{

                           if(matchData.get("scoring_type").equals("ballbyball")){
                               Fragment fragment = new JScoreBoardFragment();
                               Bundle bundle = new Bundle();
                               // The innings argument is passed on so the scoreboard opens on the
                               // same innings as this screen.
                               if(getArguments() != null) {
                                   bundle.putString("innings", getArguments().getString("innings"));
                               }
                               fragment.setArguments(bundle);
                               // Replacing the content of match_container swaps this screen for
                               // the scoreboard.
                               getFragmentManager().beginTransaction().replace(R.id.match_container, fragment).commit();
                           }

                       }
                    } catch (JSONException e) {
                       e.printStackTrace();
                   }
                }else{
                    showSnackbar("opening batsmen and bowler are yet to be decided");
                }
            }
        });
        // Runs after all views are bound and matchData is loaded, because the refresh writes to
        // those fields.
        refreshScoreView();
        FrameLayout backButton = (FrameLayout) rootView.findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        return rootView;
    }

    public void onScoreUpdate(String eventName, JSONObject data) {
        // Events with any other name are ignored.
        if (eventName.equals("score_update_sync")) {
            try {
                // Only a "success" status whose "data" has the same "_id" as the current match is
                // applied, so updates for other matches leave the screen unchanged.
                if (data.get("status").toString().equals("success")) {
                    JSONObject response = data.getJSONObject("data");
                    if (response.getString("_id").equals(matchData.getString("_id"))) {
                        matchData = response;
                        // Saving keeps later getScoreJson calls, for example from the next screen,
                        // in step with what is shown here.
                        getDataManager().saveScoreJson(matchData);
                        refreshScoreView();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    //Refresh score view
    private void refreshScoreView() {
        try {
            LinearLayout scoreType = (LinearLayout) rootView.findViewById(R.id.hide_scoretype);
            ImageView scoredirectly = (ImageView) rootView.findViewById(R.id.scoredirectly);
            TextView scoreText = (TextView) rootView.findViewById(R.id.type_text);
            try {
                // There are three cases. "ballbyball" shows the ball-by-ball layout.
                // "scoredirectly" shows it too, but hides the type chooser and shows the
                // direct-score icon and label. Any other value, including empty, hides it.
                if(matchData.getString("scoring_type").equals("ballbyball")){
                    bbbLayout.setVisibility(View.VISIBLE);
                }
                else  if(matchData.getString("scoring_type").equals("scoredirectly")){
                    bbbLayout.setVisibility(View.VISIBLE);
                    scoreType.setVisibility(View.GONE);
                    scoredirectly.setVisibility(View.VISIBLE);
                    scoreText.setText("SCORE DIRECTLY");

                }
                else{
                    bbbLayout.setVisibility(View.GONE);
                }

            } catch (JSONException je) {
                je.printStackTrace();

            }
            // The two branches differ only in the innings key they read.
            if(inningsNumber == 1) {
                team1Name.setText(FormatUtil.capitalizeWords(matchData.getJSONObject("innings1").getJSONObject("team1").getString("team_name")));
                team2Name.setText(FormatUtil.capitalizeWords(matchData.getJSONObject("innings1").getJSONObject("team2").getString("team_name")));

                team1Icon.setText(FormatUtil.initials(matchData.getJSONObject("innings1").getJSONObject("team1").getString("team_name")));
                team2Icon.setText(FormatUtil.initials(matchData.getJSONObject("innings1").getJSONObject("team2").getString("team_name")));
            }else{
                team1Name.setText(FormatUtil.capitalizeWords(matchData.getJSONObject("innings2").getJSONObject("team1").getString("team_name")));
                team2Name.setText(FormatUtil.capitalizeWords(matchData.getJSONObject("innings2").getJSONObject("team2").getString("team_name")));

                team1Icon.setText(FormatUtil.initials(matchData.getJSONObject("innings2").getJSONObject("team1").getString("team_name")));
                team2Icon.setText(FormatUtil.initials(matchData.getJSONObject("innings2").getJSONObject("team2").getString("team_name")));
            }
            if(inningsNumber == 1) {
                // The lineup stored for the data manager is team1's player_list of the chosen
                // innings.
                getDataManager().setLineupPlayers(matchData.getJSONObject("innings1").getJSONObject("team1").getJSONArray("player_list"));
                // When opening_batsman is "yes", entries 0 and 1 of team1's player_list are taken
                // as the openers, and the second one's name goes into team2Bat. The list needs at
                // least two entries. Otherwise a JSONException is raised and caught at the end of
                // the method, which skips the bowler and overs updates.
                if (matchData.getJSONObject("innings1").get("opening_batsman").toString().equals("yes")) {
                    team1Bat.setText(matchData.getJSONObject("innings1").getJSONObject("team1").getJSONArray("player_list").getJSONObject(0).getString("name"));
                    team2Bat.setText(matchData.getJSONObject("innings1").getJSONObject("team1").getJSONArray("player_list").getJSONObject(1).getString("name"));
                    ProfileImageLoader.loadImageWithFallback(getHostActivity(), profileImage1,
                            matchData.getJSONObject("innings1").getJSONObject("team1").getJSONArray("player_list").getJSONObject(0).getString("profile_pic"), R.drawable.male);
                    ProfileImageLoader.loadImageWithFallback(getHostActivity(), profileImage2,
                            matchData.getJSONObject("innings1").getJSONObject("team1").getJSONArray("player_list").getJSONObject(1).getString("profile_pic"), R.drawable.male);
                    openingBatLayout.setVisibility(View.VISIBLE);
                    battingInn1.setVisibility(View.GONE);
                } else {
                    // This only shows the prompt. It does not hide openingBatLayout, so the layout
                    // keeps whatever visibility it already had.
                    battingInn1.setVisibility(View.VISIBLE);
                }
                // An empty bowler name means no opening bowler has been chosen, so the prompt is
                // shown instead.
                if (matchData.getJSONObject("innings1").getJSONObject("opening_bowler").getString("name").length() != 0) {
                    ProfileImageLoader.loadImageWithFallback(getHostActivity(), profileImage3,
                            matchData.getJSONObject("innings1").getJSONObject("opening_bowler").getString("profile_pic"), R.drawable.male);
                    team1Ball.setText(matchData.getJSONObject("innings1").getJSONObject("opening_bowler").getString("name"));
                    openingBallLayout.setVisibility(View.VISIBLE);
                    bowlingInn1.setVisibility(View.GONE);
                } else {
                    bowlingInn1.setVisibility(View.VISIBLE);
                }

                // overs is used as text, but balls must parse as an integer.
                String overs = matchData.getJSONObject("innings1").get("overs").toString();
                int balls = Integer.parseInt(matchData.getJSONObject("innings1").get("balls").toString());

                // Six balls bowled shows as the next completed over
                if (balls == 6){
                    int over = Integer.parseInt(overs) + 1;
                    oversText.setText(FormatUtil.fromHtml("<html>" + over + "." + 0 + "</html>"));
                }else
                    oversText.setText(FormatUtil.fromHtml("<html>" + overs + "."+ balls+ "</html>"));

            }else{
                // This is the same logic for the second innings, and it writes into the same views
                // as the first.
                getDataManager().setLineupPlayers(matchData.getJSONObject("innings2").getJSONObject("team1").getJSONArray("player_list"));
                if (matchData.getJSONObject("innings2").get("opening_batsman").toString().equals("yes")) {
                    team1Bat.setText(matchData.getJSONObject("innings2").getJSONObject("team1").getJSONArray("player_list").getJSONObject(0).getString("name"));
                    team2Bat.setText(matchData.getJSONObject("innings2").getJSONObject("team1").getJSONArray("player_list").getJSONObject(1).getString("name"));
                    ProfileImageLoader.loadImageWithFallback(getHostActivity(), profileImage1,
                            matchData.getJSONObject("innings2").getJSONObject("team1").getJSONArray("player_list").getJSONObject(0).getString("profile_pic"), R.drawable.male);
                    ProfileImageLoader.loadImageWithFallback(getHostActivity(), profileImage2,
                            matchData.getJSONObject("innings2").getJSONObject("team1").getJSONArray("player_list").getJSONObject(1).getString("profile_pic"), R.drawable.male);
                    openingBatLayout.setVisibility(View.VISIBLE);
                    battingInn1.setVisibility(View.GONE);
                } else {
                    battingInn1.setVisibility(View.VISIBLE);
                }
                if (matchData.getJSONObject("innings2").getJSONObject("opening_bowler").getString("name").length() != 0) {
                    ProfileImageLoader.loadImageWithFallback(getHostActivity(), profileImage3,
                            matchData.getJSONObject("innings2").getJSONObject("opening_bowler").getString("profile_pic"), R.drawable.male);
                    team1Ball.setText(matchData.getJSONObject("innings2").getJSONObject("opening_bowler").getString("name"));
                    openingBallLayout.setVisibility(View.VISIBLE);
                    bowlingInn1.setVisibility(View.GONE);
                } else {
                    bowlingInn1.setVisibility(View.VISIBLE);
                }

                String overs = matchData.getJSONObject("innings2").get("overs").toString();
                int balls = Integer.parseInt(matchData.getJSONObject("innings2").get("balls").toString());

                // Six balls bowled shows as the next completed over
                if (balls == 6){
                    int over = Integer.parseInt(overs) + 1;
                    oversText.setText(FormatUtil.fromHtml("<html>" + over + "." + 0 + "</html>"));
                }else
                    oversText.setText(FormatUtil.fromHtml("<html>" + overs + "."+ balls+ "</html>"));

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * The toss screen replaces this one in match_container, and the shown code does not add it to
     * the back stack.
     */
    public void goBack() {
        getFragmentManager().beginTransaction().replace(R.id.match_container, new JTossCardFragment()).commit();
    }

    /**
     * The snackbar is indefinite and stays until OK is tapped. It is anchored on getView(), so it
     * needs the fragment's view to exist.
     */
    public void showSnackbar(String text) {
        final Snackbar snackbar = Snackbar.make(getView(),
                text,
                Snackbar.LENGTH_INDEFINITE);

        // Set an action on it, and a handler
        snackbar.setAction("OK", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                snackbar.dismiss();
            }
        });
        // Colours the OK action text with this fixed hex value.
        snackbar.setActionTextColor(Color.parseColor("#E98821"));
        snackbar.show();
    }


}
