/*
 * Lets the user pick the opening batsmen and opening bowler for one innings, then hands the match
 * over to the innings scoring screen. onCreateView reads which innings to use, loads the match and
 * score JSON from the data manager, wires the buttons and fills the screen through refresh and
 * updateScoreboard. The batting and bowling buttons open bottom sheets whose OK handlers write the
 * picks straight into the innings1 or innings2 subtree of scoreObject. The score button posts
 * match and score to the toss endpoint, and all three outcomes (success, error, offline) save the
 * JSON locally and swap in InningsFragment.
 */
package com.briradex.pla4.cricket.ManageEvent.MatchCard.scoring;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.SpecialUtil.BaseFragment;
import com.briradex.pla4.cricket.SpecialUtil.FormatUtil;
import com.briradex.pla4.cricket.Util.ProfileImageLoader;
import com.briradex.pla4.cricket.Views.BottomSheetDialog;
import com.briradex.pla4.cricket.Views.CircleImageView;
import com.briradex.pla4.cricket.Views.DynamicListviewLineUp;
import com.briradex.pla4.cricket.data.model.EventData;
import com.briradex.pla4.cricket.network.ApiClient;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SetupScoreFragment extends BaseFragment {
    View rootView;
    RelativeLayout openingBallLayout;
    LinearLayout openingBatLayout;
    JSONObject matchData;
    Button scoreButton;
    EventData matchStore;
    /**
     * Score document with innings1 and innings2 subtrees; the dialogs change it in place, and a
     * successful submitToss replaces it with the copy the server returns.
     */
    JSONObject scoreObject = new JSONObject();
    /**
     * Match JSON sent with the score on submit and saved again before moving on; the server's copy
     * replaces it on success.
     */
    JSONObject matchObject;
    TextView team1Name, team2Name, team1Icon, team2Icon, bowlerName, oversText, batsman1Name, batsman2Name;
    CircleImageView profileImage1, profileImage2, bowlerImage;
    /**
     * Chooses which subtree every read and write uses: 1 means innings1, any other value means
     * innings2.
     */
    int inningsNumber = 1;
    /**
     * Position of the checked bowler in the bowling list, or -1 when none is checked; set and
     * cleared by BowlerAdapter's radio image and checked by the bowler sheet's OK handler.
     */
    int bowlerIndex = -1;
    /**
     * Works with bowlerIndex so that a row is drawn checked only when its position matches and a
     * pick is active.
     */
    boolean bowlerSelected = false;
    /**
     * One object reused for every pick: each check overwrites its _id, profile_pic and name. OK
     * stores this same instance under opening_bowler, so the stored entry holds the fields of the
     * most recent check.
     */
    JSONObject openingBowler = new JSONObject();
    Button battingButton, bowlingButton;
    String matchId;
    DynamicListviewLineUp lineupList;
    /**
     * Shared by both dialogs, so the back and OK handlers always cancel the sheet that was opened
     * most recently.
     */
    private BottomSheetDialog bottomSheet;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_setup_score, container, false);
        RelativeLayout view = (RelativeLayout) rootView.findViewById(R.id.topbar);
        setElevation(view);
        // Records this screen as the current one in the data manager.
        getDataManager().setCurrentFragment("SetupScore");
        if (getArguments() != null) {
            // With no arguments the field keeps its default of 1. Otherwise only the exact text
            // innings1 selects the first innings, and anything else selects the second.
            if (getArguments().get("innings").toString().equals("innings1"))
                inningsNumber = 1;
            else
                inningsNumber = 2;
        }

        openingBatLayout = (LinearLayout) rootView.findViewById(R.id.opening_bat_inn1);
        openingBallLayout = (RelativeLayout) rootView.findViewById(R.id.opening_ball_inn1);
        team1Icon = (TextView) rootView.findViewById(R.id.team1_icon_inn1);
        team1Name = (TextView) rootView.findViewById(R.id.team1_name_inn1);
        batsman1Name = (TextView) rootView.findViewById(R.id.team1_bat_inn1);
        batsman2Name = (TextView) rootView.findViewById(R.id.team2_bat_inn1);
        team2Name = (TextView) rootView.findViewById(R.id.team2_name_inn1);
        team2Icon = (TextView) rootView.findViewById(R.id.team2_icon_inn1);
        bowlerName = (TextView) rootView.findViewById(R.id.team1_ball_inn1);
        oversText = (TextView) rootView.findViewById(R.id.overs_text);
        battingButton = (Button) rootView.findViewById(R.id.batting_inn1);
        bowlingButton = (Button) rootView.findViewById(R.id.bowling_inn1);
        profileImage1 = (CircleImageView) rootView.findViewById(R.id.profile_image1_inn1);
        profileImage2 = (CircleImageView) rootView.findViewById(R.id.profile_image2_inn1);
        bowlerImage = (CircleImageView) rootView.findViewById(R.id.profile_image3_inn1);

        matchObject = getDataManager().getMatchJson();
        matchId = getDataManager().getMatchId();
        matchStore = getDataManager().getMatch();
        // If the event JSON fails to parse, the next line is skipped and scoreObject stays the
        // empty object from its initializer. In that case updateScoreboard fails on its first
        // lookup and leaves the screen unfilled.
        try {
            matchData = new JSONObject(matchStore.getEventJson());
            scoreObject = getDataManager().getScoreJson();

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Opens the batsman sheet with team1's list for the current innings, because team1 is the
        // batting side in both subtrees. Once the innings' started flag reads yes, the openers are
        // locked and only a toast is shown.
        battingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (inningsNumber == 1) {
                        if (!scoreObject.getJSONObject("innings1").get("started").toString().equals("yes"))
                            showBatsmenDialog(scoreObject.getJSONObject("innings1").getJSONObject("team1").getJSONArray("player_list"));
                        else showToast("you can't edit Innings already started");
                    } else {
                        if (!scoreObject.getJSONObject("innings2").get("started").toString().equals("yes"))
                            showBatsmenDialog(scoreObject.getJSONObject("innings2").getJSONObject("team1").getJSONArray("player_list"));
                        else showToast("you can't edit Innings already started");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });

        // Same lock as the batting button, but this one lists team2, the fielding side, for the
        // opening bowler.
        bowlingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (inningsNumber == 1) {
                        if (!scoreObject.getJSONObject("innings1").get("started").toString().equals("yes"))
                            showBowlerDialog(scoreObject.getJSONObject("innings1").getJSONObject("team2").getJSONArray("player_list"));
                        else showToast("you can't edit Innings already started");
                    } else {
                        if (!scoreObject.getJSONObject("innings2").get("started").toString().equals("yes"))
                            showBowlerDialog(scoreObject.getJSONObject("innings2").getJSONObject("team2").getJSONArray("player_list"));
                        else showToast("you can't edit Innings already started");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });

        scoreButton = (Button) rootView.findViewById(R.id.score);
        scoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both layouts become visible only after an opener pick is confirmed or restored,
                // so this is the check that both sides are chosen.
                if (openingBatLayout.getVisibility() == View.VISIBLE && openingBallLayout.getVisibility() == View.VISIBLE) {
                    try {
                        // Only the ballbyball scoring type submits; with any other type the click
                        // does nothing.
                        if (scoreObject.get("scoring_type").equals("ballbyball")) {
                            try {
                                // The payload carries the whole match and score documents; the
                                // what field is sent as an empty string.
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("match", matchObject);
                                jsonObject.put("score", scoreObject);
                                jsonObject.put("what", "");
                                submitToss(jsonObject);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    showToast("select opening batsmen and bowler");
                }

            }
        });
        // Must run after scoreButton is assigned, because updateScoreboard may change its label to
        // VIEW.
        refresh();

        FrameLayout backBtn = (FrameLayout) rootView.findViewById(R.id.back);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goBack();
            }
        });

        return rootView;
    }

    /**
     * Fills the screen from scoreObject for the current innings: team names and initials,
     * scoring-type controls, the score button label, any saved openers and the overs bowled. One
     * try wraps all of it, so the first missing key or short player list stops every later step.
     */
    private void updateScoreboard() {
        try {
            if (inningsNumber == 1) {
                team1Name.setText(FormatUtil.capitalizeWords(scoreObject.getJSONObject("innings1").getJSONObject("team1").getString("team_name")));
                team2Name.setText(FormatUtil.capitalizeWords(scoreObject.getJSONObject("innings1").getJSONObject("team2").getString("team_name")));
                team1Icon.setText(FormatUtil.initials(scoreObject.getJSONObject("innings1").getJSONObject("team1").getString("team_name")));
                team2Icon.setText(FormatUtil.initials(scoreObject.getJSONObject("innings1").getJSONObject("team2").getString("team_name")));
            } else {
                team1Name.setText(FormatUtil.capitalizeWords(scoreObject.getJSONObject("innings2").getJSONObject("team1").getString("team_name")));
                team2Name.setText(FormatUtil.capitalizeWords(scoreObject.getJSONObject("innings2").getJSONObject("team2").getString("team_name")));
                team1Icon.setText(FormatUtil.initials(scoreObject.getJSONObject("innings2").getJSONObject("team1").getString("team_name")));
                team2Icon.setText(FormatUtil.initials(scoreObject.getJSONObject("innings2").getJSONObject("team2").getString("team_name")));
            }

            // These views are looked up on each call instead of being kept as fields.
            LinearLayout CheckBallLayout = (LinearLayout) rootView.findViewById(R.id.bbb);
            LinearLayout CheckLayout = (LinearLayout) rootView.findViewById(R.id.hide_scoretype);
            ImageView scoreImage = (ImageView) rootView.findViewById(R.id.scoredirectly);
            TextView text = (TextView) rootView.findViewById(R.id.type_text);
            try {
                // ballbyball only shows the scoring-type row. scoredirectly also hides the type
                // chooser and shows the direct-score image and label. Any other type hides the
                // row.
                if (scoreObject.getString("scoring_type").equals("ballbyball")) {
                    CheckBallLayout.setVisibility(View.VISIBLE);
                } else if (scoreObject.getString("scoring_type").equals("scoredirectly")) {

                    CheckBallLayout.setVisibility(View.VISIBLE);
                    CheckLayout.setVisibility(View.GONE);
                    scoreImage.setVisibility(View.VISIBLE);
                    text.setText("SCORE DIRECTLY");

                } else {
                    CheckBallLayout.setVisibility(View.GONE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The completed check is skipped when the score document has no keys at all.
            if (scoreObject.length() != 0) {
                if (inningsNumber == 1) {
                    if (scoreObject.getJSONObject("innings1").getString("status").equals("completed")) {

                        scoreButton.setText("VIEW");
                    }
                } else if (inningsNumber == 2) {
                    if (scoreObject.getJSONObject("innings2").getString("status").equals("completed")) {
                        scoreButton.setText("VIEW");
                    }
                }

            }
            if (inningsNumber == 1) {
                // Seeds the data manager's lineup with the batting list, so the stored order
                // matches the list even before the batsman sheet is opened.
                getDataManager().setLineupPlayers(scoreObject.getJSONObject("innings1").getJSONObject("team1")
                        .getJSONArray("player_list"));
                // A yes flag means the batting list is already ordered with the openers first:
                // entry 0 is the striker and entry 1 the runner. A list with fewer than two
                // players throws here, which skips the bowler and overs steps.
                if (scoreObject.getJSONObject("innings1").get("opening_batsman").toString().equals("yes")) {
                    batsman1Name.setText(scoreObject.getJSONObject("innings1")
                            .getJSONObject("team1").getJSONArray("player_list").getJSONObject(0).getString("name"));
                    batsman2Name.setText(scoreObject.getJSONObject("innings1")
                            .getJSONObject("team1").getJSONArray("player_list").getJSONObject(1).getString("name"));
                    ProfileImageLoader.loadImageWithFallback(getActivity(), profileImage1, scoreObject.getJSONObject("innings1")
                            .getJSONObject("team1").getJSONArray("player_list").getJSONObject(0).getString("profile_pic"), R.drawable.male);
                    ProfileImageLoader.loadImageWithFallback(getActivity(), profileImage2, scoreObject.getJSONObject("innings1")
                            .getJSONObject("team1").getJSONArray("player_list").getJSONObject(1).getString("profile_pic"), R.drawable.male);
                    openingBatLayout.setVisibility(View.VISIBLE);
                }

                // An empty bowler name means no opening bowler has been saved; opening_bowler must
                // still exist as an object, or the lookup throws.
                if (scoreObject.getJSONObject("innings1").getJSONObject("opening_bowler").getString("name").length() != 0) {
                    ProfileImageLoader.loadImageWithFallback(getActivity(), bowlerImage, scoreObject.getJSONObject("innings1").
                            getJSONObject("opening_bowler").getString("profile_pic"), R.drawable.male);
                    bowlerName.setText(scoreObject.getJSONObject("innings1").
                            getJSONObject("opening_bowler").getString("name"));
                    openingBallLayout.setVisibility(View.VISIBLE);
                }

                // overs and balls are stored separately. A full six-ball over is shown as the next
                // whole over, so overs 3 and balls 6 show 4.0, while overs 3 and balls 2 show 3.2.
                String over1 = (scoreObject.getJSONObject("innings1").get("overs")).toString();
                // balls must hold an integer value or text; anything else makes parseInt throw
                // NumberFormatException, which this try does not catch.
                int bal1 = Integer.parseInt((scoreObject.getJSONObject("innings1").get("balls")).toString());
                if (bal1 == 6) {
                    over1 = String.valueOf(Integer.parseInt(over1) + 1);
                    over1 = over1 + "." + String.valueOf(0);
                    String num2 = "<html>" + over1 + "</html>";
                    oversText.setText(FormatUtil.fromHtml(num2));
                } else {
                    String num2 = "<html>" + over1 + "." + String.valueOf(bal1) + "</html>";
                    oversText.setText(FormatUtil.fromHtml(num2));
                }
            } else {
                // Mirror of the first-innings branch, reading the innings2 subtree with the same
                // opener and overs rules.
                getDataManager().setLineupPlayers(scoreObject.getJSONObject("innings2").getJSONObject("team1")
                        .getJSONArray("player_list"));
                if (scoreObject.getJSONObject("innings2").get("opening_batsman").toString().equals("yes")) {
                    batsman1Name.setText(scoreObject.getJSONObject("innings2")
                            .getJSONObject("team1").getJSONArray("player_list").getJSONObject(0).getString("name"));
                    batsman2Name.setText(scoreObject.getJSONObject("innings2")
                            .getJSONObject("team1").getJSONArray("player_list").getJSONObject(1).getString("name"));
                    ProfileImageLoader.loadImageWithFallback(getActivity(), profileImage1, scoreObject.getJSONObject("innings2")
                            .getJSONObject("team1").getJSONArray("player_list").getJSONObject(0).getString("profile_pic"), R.drawable.male);
                    ProfileImageLoader.loadImageWithFallback(getActivity(), profileImage2, scoreObject.getJSONObject("innings2")
                            .getJSONObject("team1").getJSONArray("player_list").getJSONObject(1).getString("profile_pic"), R.drawable.male);
                    openingBatLayout.setVisibility(View.VISIBLE);
                }
                if (scoreObject.getJSONObject("innings2").getJSONObject("opening_bowler").getString("name").length() != 0) {
                    ProfileImageLoader.loadImageWithFallback(getActivity(), bowlerImage, scoreObject.getJSONObject("innings2").
                            getJSONObject("opening_bowler").getString("profile_pic"), R.drawable.male);
                    bowlerName.setText(scoreObject.getJSONObject("innings2").
                            getJSONObject("opening_bowler").getString("name"));
                    openingBallLayout.setVisibility(View.VISIBLE);
                }

                String over1 = (scoreObject.getJSONObject("innings2").get("overs")).toString();
                int bal1 = Integer.parseInt((scoreObject.getJSONObject("innings2").get("balls")).toString());
                // Same rollover as innings 1: overs 0 and balls 6 show 1.0.
                if (bal1 == 6) {
                    over1 = String.valueOf(Integer.parseInt(over1) + 1);
                    over1 = over1 + "." + String.valueOf(0);
                    String num2 = "<html>" + over1 + "</html>";
                    oversText.setText(FormatUtil.fromHtml(num2));
                } else {
                    String num2 = "<html>" + over1 + "." + String.valueOf(bal1) + "</html>";
                    oversText.setText(FormatUtil.fromHtml(num2));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns to the toss card by replacing this fragment in the match container.
     */
    public void goBack() {
        getFragmentManager().beginTransaction().replace(R.id.match_container, new TossCardFragment()).commit();
    }

    /**
     * Shows the batting list in a full-height bottom sheet where the user puts the openers at the
     * top. On OK, whatever order the data manager then holds is written back into the innings.
     */
    public void showBatsmenDialog(JSONArray batsmenList) {

        bottomSheet = new BottomSheetDialog(
                getActivity(),
                R.style.Material_App_BottomSheetDialog
        );

        View contentView = LayoutInflater.from(
                getActivity()).inflate(R.layout.lineup_setupscore, null
        );

        View view = contentView.findViewById(R.id.topbar);

        setElevation(view);
        TextView txt = (TextView) contentView.findViewById(R.id.title);
        txt.setText("Opening Batsmen");

        lineupList = (DynamicListviewLineUp) contentView.findViewById(R.id.teamview);
        BatsmanAdapter batsmenAdapter = new BatsmanAdapter(getActivity(), batsmenList);
        // Resets the data manager's lineup to the list being shown, so OK reads this dialog's
        // order rather than an earlier one.
        getDataManager().setLineupPlayers(batsmenList);
        lineupList.setPlayerList(batsmenList);
        lineupList.setAdapter(batsmenAdapter);
        // Single choice mode is set on the list, but the openers come from list order, not from a
        // checked row.
        lineupList.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);

        FrameLayout backBtn = (FrameLayout) contentView.findViewById(R.id.back);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bottomSheet.cancel();
            }
        });

        // The height is set before the content is attached and the sheet is shown.
        this.bottomSheet
                .heightParam(ViewGroup.LayoutParams.MATCH_PARENT);
        this.bottomSheet
                .contentView(contentView)
                .show();

        // This listener is attached after show(), which still takes effect because the button can
        // only be clicked later.
        FrameLayout okBtn = (FrameLayout) contentView.findViewById(R.id.ok);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // the lineup as reordered in the list decides the openers
                JSONArray battingOptions = getDataManager().getLineupPlayers();
                try {
                    if (inningsNumber == 1) {
                        // Stores the new order as the team's player list, so updateScoreboard and
                        // the scoring screen treat entries 0 and 1 as the openers.
                        scoreObject.getJSONObject("innings1").getJSONObject("team1").put("player_list", battingOptions);
                        scoreObject.getJSONObject("innings1").put("opening_batsman", "yes");
                        // Striker and runner point at the first two positions of the list that was
                        // just stored.
                        scoreObject.getJSONObject("innings1").put("striker_index", 0);
                        scoreObject.getJSONObject("innings1").put("runner_index", 1);
                    } else {
                        scoreObject.getJSONObject("innings2").getJSONObject("team1").put("player_list", battingOptions);
                        scoreObject.getJSONObject("innings2").put("opening_batsman", "yes");
                        scoreObject.getJSONObject("innings2").put("striker_index", 0);
                        scoreObject.getJSONObject("innings2").put("runner_index", 1);

                    }
                    // An empty lineup makes this throw, so the sheet closes without the batting
                    // layout being shown.
                    batsman1Name.setText(battingOptions.getJSONObject(0).getString("name"));
                    // With only one batsman, the second name, image and the run label are hidden
                    // instead of read, because position 1 does not exist.
                    if (battingOptions.length() > 1) {
                        batsman2Name.setText(battingOptions.getJSONObject(1).getString("name"));
                        ProfileImageLoader.loadImageWithFallback(getActivity(), profileImage2, battingOptions.getJSONObject(1).getString("profile_pic"), R.drawable.male);
                    } else {
                        batsman2Name.setVisibility(View.GONE);
                        profileImage2.setVisibility(View.GONE);

                        TextView costText = (TextView) rootView.findViewById(R.id.run);
                        costText.setVisibility(View.GONE);
                    }
                    ProfileImageLoader.loadImageWithFallback(getActivity(), profileImage1, battingOptions.getJSONObject(0).getString("profile_pic"), R.drawable.male);

                    openingBatLayout.setVisibility(View.VISIBLE);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs after the try as well as after a JSON failure, so the sheet always closes
                // on OK.
                bottomSheet.cancel();
            }
        });
    }

    /**
     * Shows the fielding side in a full-height bottom sheet with one radio per player. The pick is
     * made through the adapter's fields and confirmed by OK.
     */
    public void showBowlerDialog(JSONArray bowlers) {

        bottomSheet = new BottomSheetDialog(
                getActivity(),
                R.style.Material_App_BottomSheetDialog
        );

        View contentView = LayoutInflater.from(
                getActivity()).inflate(R.layout.opening_bowler, null
        );

        View view = contentView.findViewById(R.id.topbar);
        TextView txtt = ((TextView) contentView.findViewById(R.id.title));
        txtt.setText("Opening Bowler");
        setElevation(view);


        // A plain ListView is used here because the bowling order is not edited, only one player
        // is chosen.
        ListView bowlerList = (ListView) contentView.findViewById(R.id.player_list);
        BowlerAdapter bowlerAdapter = new BowlerAdapter(getActivity(), bowlers);
        bowlerList.setAdapter(bowlerAdapter);
        FrameLayout backBtn = (FrameLayout) contentView.findViewById(R.id.back);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bottomSheet.cancel();
            }
        });

        FrameLayout okBtn = (FrameLayout) contentView.findViewById(R.id.ok);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Without a checked bowler the sheet stays open and a toast asks for one.
                    // bowlerIndex is a fragment field, so a pick from an earlier opening of this
                    // sheet still counts.
                    if (bowlerIndex != -1) {
                        if (inningsNumber == 1) {
                            // bowler_index records the position in this team2 list, and
                            // opening_bowler receives the shared openingBowler object filled by
                            // the adapter.
                            scoreObject.getJSONObject("innings1").put("bowler_index", bowlerIndex);
                            scoreObject.getJSONObject("innings1").put("opening_bowler", openingBowler);
                            // The header reads name and image from the list by index; these are
                            // the same values the adapter copied into openingBowler.
                            ProfileImageLoader.loadImageWithFallback(getActivity(), bowlerImage, bowlers.getJSONObject(bowlerIndex).getString("profile_pic"), R.drawable.male);
                            bowlerName.setText(bowlers.getJSONObject(bowlerIndex).getString("name"));
                        } else {
                            scoreObject.getJSONObject("innings2").put("bowler_index", bowlerIndex);
                            scoreObject.getJSONObject("innings2").put("opening_bowler", openingBowler);
                            ProfileImageLoader.loadImageWithFallback(getActivity(), bowlerImage, bowlers.getJSONObject(bowlerIndex).getString("profile_pic"), R.drawable.male);
                            bowlerName.setText(bowlers.getJSONObject(bowlerIndex).getString("name"));
                        }
                        openingBallLayout.setVisibility(View.VISIBLE);
                        bottomSheet.cancel();
                    } else {
                        Toast.makeText(getActivity(), "Please select opening bowler", Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        this.bottomSheet
                .heightParam(ViewGroup.LayoutParams.MATCH_PARENT);
        this.bottomSheet
                .contentView(contentView)
                .show();
    }

    /**
     * Sends the chosen setup to the toss endpoint when a connection exists, then opens
     * InningsFragment with the same innings argument. Every route saves score and match JSON
     * first, so the next screen can load them from the data manager.
     */
    public void submitToss(final JSONObject jsonObject) {
        if (isConnected()) {

            showProgressDialog();
            // The progress dialog stays up until one of the callbacks hides it.
            getConnectionTracker().post("toss", jsonObject, new ApiClient.ApiCallback() {

                @Override
                public void onSuccess(JSONObject result) {
                    hideProgressDialog();

                    try {
                        // The response's data.match and data.scores replace the local documents,
                        // so the saved copies are the server's versions.
                        matchObject = result.getJSONObject("data").getJSONObject("match");
                        scoreObject = result.getJSONObject("data").getJSONObject("scores");
                        getDataManager().saveScoreJson(scoreObject);
                        getDataManager().saveMatchJson(matchObject);
                        InningsFragment direction = new InningsFragment();
                        Bundle args = new Bundle();
                        if (getArguments() != null) {
                            args.putString("innings", getArguments().getString("innings"));
                        }
                        // Only the success route adds from=setup; the error and offline routes
                        // pass just the innings argument.
                        args.putString("from", "setup");
                        direction.setArguments(args);

                        getFragmentManager().beginTransaction().replace(R.id.match_container, direction).commit();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onError(String error) {
                    // fall back to scoring on the device when the request fails
                    getDataManager().saveScoreJson(scoreObject);
                    // The local copies are saved unchanged, including the opener picks made on
                    // this screen.
                    getDataManager().saveMatchJson(matchObject);
                    InningsFragment direction = new InningsFragment();
                    Bundle args = new Bundle();
                    if (getArguments() != null) {
                        args.putString("innings", getArguments().getString("innings"));
                    }
                    direction.setArguments(args);

                    getFragmentManager().beginTransaction().replace(R.id.match_container, direction).commit();
                    // Here the progress dialog is hidden after the transaction is committed, not
                    // before it as on success.
                    hideProgressDialog();
                }
            });
        } else {
            // Offline path: same local save and navigation as the error callback, with no request
            // and no progress dialog.
            getDataManager().saveScoreJson(scoreObject);
            getDataManager().saveMatchJson(matchObject);
            InningsFragment direction = new InningsFragment();
            Bundle args = new Bundle();
            if (getArguments() != null) {
                args.putString("innings", getArguments().getString("innings"));
            }
            direction.setArguments(args);

            getFragmentManager().beginTransaction().replace(R.id.match_container, direction).commit();
        }

    }

    /**
     * The only caller of updateScoreboard in this class, used once while the view is created.
     */
    private void refresh() {
        updateScoreboard();
    }

    /**
     * Draws each fielding player with profile image, name, role icons and a radio image. The
     * selection lives in the fragment's bowlerIndex, bowlerSelected and openingBowler, not in the
     * adapter.
     */
    public class BowlerAdapter extends BaseAdapter {

        LayoutInflater inflater;

        JSONArray players;


        public BowlerAdapter(Context context, JSONArray batsmen) {
            this.players = batsmen;
            inflater = LayoutInflater.from(context);
        }

        /**
         * Caches a row's child views so recycled rows skip the lookups.
         */
        class BowlerHolder {


            CircleImageView profile;
            TextView name;
            ImageView checkbox, captain_vice, player_role;
        }

        /**
         * Reuses convertView when it is given and rebinds every view from the player at this
         * position. Each field is set on both branches because the row may have shown another
         * player before.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            final BowlerHolder holder;
            if (convertView == null) {
                holder = new BowlerHolder();
                convertView = inflater.inflate(R.layout.checkin_layout, null);
                convertView.setTag(holder);
                holder.profile = (CircleImageView) convertView.findViewById(R.id.profile_image);
                holder.name = (TextView) convertView.findViewById(R.id.player);
                holder.captain_vice = (ImageView) convertView.findViewById(R.id.team_role);
                holder.player_role = (ImageView) convertView.findViewById(R.id.player_role);

                holder.checkbox = (ImageView) convertView.findViewById(R.id.select);


            } else {
                holder = (BowlerHolder) convertView.getTag();
            }

            try {
                ProfileImageLoader.loadImageWithFallback(getActivity(), holder.profile, players.getJSONObject(position).getString("profile_pic"), R.drawable.male);
                holder.name.setText((players.getJSONObject(position).get("name")).toString());

                // An empty team_role hides the icon. A value other than the three cases leaves it
                // visible with whatever image the reused row or the layout already had. A missing
                // key throws and skips the rest of the binding.
                if (!(players.getJSONObject(position).getString("team_role").equals(""))) {
                    holder.captain_vice.setVisibility(View.VISIBLE);
                    switch ((players.getJSONObject(position).get("team_role")).toString()) {
                        case "captain":
                            holder.captain_vice.setImageResource(R.drawable.ic_captain);
                            break;
                        case "vice_captain":
                            holder.captain_vice.setImageResource(R.drawable.ic_vice_captain);
                            break;
                        case "substitute":
                            holder.captain_vice.setImageResource(R.drawable.substitute);
                            break;
                    }
                } else {
                    holder.captain_vice.setVisibility(View.GONE);
                }
                // Role strings are matched exactly and case-sensitively, so all_Rounder and
                // wicket_Keeper must be spelled that way in the data.
                if (!(players.getJSONObject(position).getString("player_role").equals(""))) {
                    holder.player_role.setVisibility(View.VISIBLE);
                    switch ((players.getJSONObject(position).get("player_role")).toString()) {
                        case "batsman":
                            holder.player_role.setImageResource(R.drawable.ic_batsmen);
                            break;
                        case "bowler":
                            holder.player_role.setImageResource(R.drawable.icon_cricket_ball);
                            break;
                        case "all_Rounder":
                            holder.player_role.setImageResource(R.drawable.ic_all_rounder);
                            break;
                        case "wicket_Keeper":
                            holder.player_role.setImageResource(R.drawable.ic_wicket_keeper);
                            break;
                    }
                } else {
                    holder.player_role.setVisibility(View.GONE);
                }

                // the tag on the radio image marks whether it is checked
                if (bowlerIndex == position && bowlerSelected) {
                    holder.checkbox.setImageResource(R.drawable.radi_button_checked);
                    holder.checkbox.setTag("radio_on");
                } else {
                    holder.checkbox.setImageResource(R.drawable.radio_button_unchecked);
                    holder.checkbox.setTag("radio_off");
                }

                // The click handler captures this row's holder and position; it is replaced every
                // time the row is bound again.
                holder.checkbox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // Checking copies the player's _id, profile_pic and name into
                            // openingBowler and records the position. notifyDataSetChanged then
                            // redraws every row, which turns off a previously checked one.
                            if (holder.checkbox.getTag().equals("radio_off")) {
                                bowlerSelected = true;
                                holder.checkbox.setImageResource(R.drawable.radi_button_checked);
                                holder.checkbox.setTag("radio_on");

                                openingBowler.put("_id", players.getJSONObject(position).getString("_id"));
                                openingBowler.put("profile_pic", players.getJSONObject(position).getString("profile_pic"));
                                openingBowler.put("name", players.getJSONObject(position).getString("name"));

                                bowlerIndex = position;
                                notifyDataSetChanged();
                            } else if (holder.checkbox.getTag().equals("radio_on")) {
                                holder.checkbox.setImageResource(R.drawable.radio_button_unchecked);
                                holder.checkbox.setTag("radio_off");
                                bowlerIndex = -1;
                                bowlerSelected = false;

                                if (inningsNumber == 1) {
                                    scoreObject.getJSONObject("innings1").put("bowler_index", 0);
                                    scoreObject.getJSONObject("innings1").put("opening_bowler", new JSONObject());
                                } else {
                                    scoreObject.getJSONObject("innings2").put("bowler_index", 0);
                                    scoreObject.getJSONObject("innings2").put("opening_bowler", new JSONObject());
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }


            return convertView;
        }

        @Override
        public int getCount() {
            // One row per entry in the list given to the constructor.
            return players.length();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

    }

    /**
     * Draws the batting lineup rows without any selection control; the order itself is managed by
     * the list view and the data manager.
     */
    public class BatsmanAdapter extends BaseAdapter {
        /**
         * Maps each player's JSON text to its starting position. Players whose text is identical
         * share one key, and the last position wins.
         */
        HashMap<String, Integer> indexByJson = new HashMap<String, Integer>();

        final int selectedIndex = -1;

        Activity activity;
        LayoutInflater inflater;
        private JSONArray players;

        /**
         * Builds the index map once from the starting list; a row that is not an object is logged
         * and left out.
         */
        BatsmanAdapter(Activity activity, JSONArray batsmen) {
            super();
            this.activity = activity;
            this.inflater = LayoutInflater.from(activity);
            this.players = batsmen;
            for (int i = 0; i < batsmen.length(); i++) {
                try {
                    indexByJson.put(batsmen.getJSONObject(i).toString(), i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }


        }

        /**
         * Caches a lineup row's child views for reuse.
         */
        class BatsmanHolder {


            CircleImageView profile;
            TextView name;
            ImageView captain_vice, player_role;
        }

        @Override
        public int getCount() {
            return players.length();
        }

        @Override
        public Object getItem(int i) {

            return 0;
        }

        /**
         * Gives each row the hash code of its player object, or -1 for a position outside the
         * map's size. With 11 distinct players the map has 11 keys, so i = 11 returns -1. If two
         * players serialise identically, the map is smaller and the top position also returns -1.
         */
        @Override
        public long getItemId(int i) {

            if (i < 0 || (i >= indexByJson.size())) {
                return -1;
            }

            // Create JSONObject for i-th elemnt of jsonArray
            JSONObject mJsonObject = null;
            try {
                mJsonObject = players.getJSONObject(i);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return mJsonObject.hashCode();
        }

        /**
         * Same binding as the bowler rows, with the same role-icon rules, but inflated from the
         * lineup row layout and without a radio image.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            final BatsmanHolder holder;
            if (convertView == null) {
                holder = new BatsmanHolder();
                convertView = inflater.inflate(R.layout.batsmen_lineup, null);
                convertView.setTag(holder);
                holder.profile = (CircleImageView) convertView.findViewById(R.id.profile_image);
                holder.name = (TextView) convertView.findViewById(R.id.player);
                holder.captain_vice = (ImageView) convertView.findViewById(R.id.team_role);
                holder.player_role = (ImageView) convertView.findViewById(R.id.player_role);
            } else {
                holder = (BatsmanHolder) convertView.getTag();
            }

            try {
                ProfileImageLoader.loadImageWithFallback(getActivity(), holder.profile, players.getJSONObject(position).getString("profile_pic"), R.drawable.male);
                holder.name.setText((players.getJSONObject(position).get("name")).toString());
                // An empty team_role hides the captain icon; an unmatched value keeps the icon
                // visible with its previous image.
                if (!(players.getJSONObject(position).getString("team_role").equals(""))) {
                    holder.captain_vice.setVisibility(View.VISIBLE);
                    switch ((players.getJSONObject(position).get("team_role")).toString()) {
                        case "captain":
                            holder.captain_vice.setImageResource(R.drawable.ic_captain);
                            break;
                        case "vice_captain":
                            holder.captain_vice.setImageResource(R.drawable.ic_vice_captain);
                            break;
                        case "substitute":
                            holder.captain_vice.setImageResource(R.drawable.substitute);
                            break;
                    }
                } else {
                    holder.captain_vice.setVisibility(View.GONE);
                }
                // Role names are compared exactly as stored, so a different case falls through the
                // switch and keeps the previous image.
                if (!(players.getJSONObject(position).getString("player_role").equals(""))) {
                    holder.player_role.setVisibility(View.VISIBLE);
                    switch ((players.getJSONObject(position).get("player_role")).toString()) {
                        case "batsman":
                            holder.player_role.setImageResource(R.drawable.ic_batsmen);
                            break;
                        case "bowler":
                            holder.player_role.setImageResource(R.drawable.icon_cricket_ball);
                            break;
                        case "all_Rounder":
                            holder.player_role.setImageResource(R.drawable.ic_all_rounder);
                            break;
                        case "wicket_Keeper":
                            holder.player_role.setImageResource(R.drawable.ic_wicket_keeper);
                            break;
                    }
                } else {
                    holder.player_role.setVisibility(View.GONE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }


            return convertView;
        }

    }
}
