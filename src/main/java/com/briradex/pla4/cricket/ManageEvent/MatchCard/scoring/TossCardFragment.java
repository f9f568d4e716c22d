/*
 * Runs the toss-and-elect screen of a cricket match and the entry to scoring each innings.
 * onCreateView loads the match, event, plan and stored score JSON, wires every click handler, then
 * calls init, whose fetchScores builds a default score if none is stored and repaints through
 * updateScoreViews. Picking a toss winner edits match locally; a bat or ball pick in
 * showElectDialog fills the elects, lets adjustLineups seat the teams and posts to the "toss"
 * endpoint. The innings buttons then open ball-by-ball setup or the direct-score sheet, and the
 * shared match and score fields carry state between all steps.
 */
package com.briradex.pla4.cricket.ManageEvent.MatchCard.scoring;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.SpecialUtil.BaseFragment;
import com.briradex.pla4.cricket.SpecialUtil.FormatUtil;
import com.briradex.pla4.cricket.SpecialUtil.RequestManager;
import com.briradex.pla4.cricket.network.ApiClient;
import com.briradex.pla4.cricket.ManageEvent.MatchCard.manage.MatchManageFragment;
import com.briradex.pla4.cricket.Views.BottomSheetDialog;
import com.briradex.pla4.cricket.data.model.EventData;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import scionoftech.json.JsonDocument;
import scionoftech.json.JsonParser;

/**
 * Every click handler and network callback reads and mutates the same match and score fields, so
 * the views are repainted from those objects rather than read back. The only values taken from
 * views are the numbers typed in the direct-score sheet.
 */
public class TossCardFragment extends BaseFragment {

    /**
     * Kept after onCreateView returns because updateScoreViews looks up the score, overs and
     * run-rate text views through it each time it repaints.
     */
    View rootView;
    RelativeLayout contentLayout;
    /**
     * The elect icons live inside hideLayout1 and hideLayout2 and show, with a bat or ball image,
     * which side took which role after the elect. The toss images switch between a won and a lost
     * drawable for the two lineups.
     */
    ImageView tossImage1, tossImage2, electIcon1, electIcon2;
    /**
     * Both layouts are shown together only once win_elect and lose_elect are both non-empty, or
     * right after a bat or ball pick in showElectDialog, and are hidden again whenever the toss
     * winner changes.
     */
    RelativeLayout hideLayout1, hideLayout2;
    /**
     * Holds "elect1" when the pick was opened from chooseBatButton or editIcon1, and "elect2" when
     * opened from chooseBallButton or editIcon2. showElectDialog reads it to decide which lineup
     * the bat or ball choice belongs to, and so how win_elect and lose_elect are written. It stays
     * empty until one of those taps.
     */
    String electTarget = "";
    /**
     * Going by the code, chooseBatButton is shown when lineup1 won the toss and chooseBallButton
     * when lineup2 won; both open the same showElectDialog and differ only in the electTarget
     * value they set.
     */
    Button chooseBatButton, chooseBallButton;
    /**
     * The innings 1 row lists lineup1 then lineup2 and the innings 2 row lists lineup2 then
     * lineup1; these texts are filled in updateScoreViews and again after each elect pick.
     */
    TextView innings1Team1Icon, innings1Team1Name, innings1Team2Icon, innings1Team2Name, innings2Team1Icon, innings2Team1Name, innings2Team2Icon, innings2Team2Name;
    Button innings1Button, innings2Button;
    ImageView editIcon1, editIcon2;
    CardView inningsCard;
    /**
     * Four bat or ball markers beside the innings rows. They stay hidden until a toss winner and
     * an elect are known, then all four are made visible with images chosen from the toss winner
     * and win_elect.
     */
    ImageView batBall11, batBall12, batBall21, batBall22;
    /**
     * score holds the innings1 and innings2 objects plus scoring_type and winner data; plan
     * supplies players_per_team and substitutes_per_team; eventInfo supplies the overs cap used in
     * direct scoring; match holds toss, status, win_elect, lose_elect, lineup1 and lineup2.
     */
    JSONObject score, plan, eventInfo, match;
    JSONArray matchArray;
    String eventId = "";
    /**
     * Set to true only by createDefaultScore, at the moment it builds a new score skeleton because
     * none was stored.
     */
    boolean isNewScore = false;
    /**
     * Holds "innings1" or "innings2". It is set just before sendTossUpdateAndOpen because that
     * method's asynchronous success callback reads it to decide which innings to open, and it is
     * passed to SetupScoreFragment as the "innings" argument.
     */
    String currentInnings ="";
    /**
     * Set by a valid direct-score submission, checked after the score_update post succeeds, and
     * cleared by showMatchCompleteDialog as soon as that dialog starts building, so the completion
     * dialog appears at most once per submission.
     */
    public boolean matchJustCompleted = false;

    /**
     * Starting score as an empty object gives every score.length() check a defined "no score yet"
     * state, both before onCreateView loads data and when loading it fails.
     */
    public TossCardFragment() {
        score = new JSONObject();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_tosse_card, container, false);
        RelativeLayout tb = rootView.findViewById(R.id.topbar);
        setElevation(tb);
        getDataManager().setCurrentFragment("TosseCard");
        inningsCard = (CardView) rootView.findViewById(R.id.innings);
        // match comes from the data manager's stored match JSON, separate from the EventData read
        // below; handlers change this object in place and write it back with saveMatchJson before
        // switching fragments.
        match = getDataManager().getMatchJson();
        eventId = getDataManager().getMatchEventId();
        contentLayout = (RelativeLayout) rootView.findViewById(R.id.layout);

        RelativeLayout toss1layout = (RelativeLayout) rootView.findViewById(R.id.toss1);
        RelativeLayout toss2layout = (RelativeLayout) rootView.findViewById(R.id.toss2);
        tossImage1 = (ImageView) rootView.findViewById(R.id.tossimg1);
        tossImage2 = (ImageView) rootView.findViewById(R.id.tossimg2);
        electIcon1 = (ImageView) rootView.findViewById(R.id.elect1);
        electIcon2 = (ImageView) rootView.findViewById(R.id.elect2);
        hideLayout1 = (RelativeLayout) rootView.findViewById(R.id.hide1);
        hideLayout2 = (RelativeLayout) rootView.findViewById(R.id.hide2);
        chooseBatButton = (Button) rootView.findViewById(R.id.choose_bat);
        chooseBallButton = (Button) rootView.findViewById(R.id.choose_ball);
        TextView t1n1 = (TextView) rootView.findViewById(R.id.team1_name1);
        TextView t2n1 = (TextView) rootView.findViewById(R.id.team2_name1);
        TextView t1i1 = (TextView) rootView.findViewById(R.id.team1_icon1);
        TextView t2i1 = (TextView) rootView.findViewById(R.id.team2_icon1);
        innings1Team1Icon = (TextView) rootView.findViewById(R.id.team1_icon11);
        innings1Team1Name = (TextView) rootView.findViewById(R.id.team1_name11);
        innings1Team2Icon = (TextView) rootView.findViewById(R.id.team1_icon12);
        innings1Team2Name = (TextView) rootView.findViewById(R.id.team1_name12);
        innings2Team1Icon = (TextView) rootView.findViewById(R.id.team1_icon21);
        innings2Team1Name = (TextView) rootView.findViewById(R.id.team1_name21);
        innings2Team2Icon = (TextView) rootView.findViewById(R.id.team1_icon22);
        innings2Team2Name = (TextView) rootView.findViewById(R.id.team1_name22);
        batBall11 = (ImageView) rootView.findViewById(R.id.team11_batball);
        batBall12 = (ImageView) rootView.findViewById(R.id.team12_batball);
        batBall21 = (ImageView) rootView.findViewById(R.id.team21_batball);
        batBall22 = (ImageView) rootView.findViewById(R.id.team22_batball);
        editIcon1 = (ImageView) rootView.findViewById(R.id.edit1);
        editIcon2 = (ImageView) rootView.findViewById(R.id.edit2);
        innings1Button = (Button) rootView.findViewById(R.id.innings1);
        innings2Button = (Button) rootView.findViewById(R.id.innings2);
        EventData res = getDataManager().getMatch();
        // All four loads share one try block: if the matches, event or plan string fails to parse,
        // the remaining assignments are skipped, so score keeps the empty object from the
        // constructor and fetchScores will build a default skeleton in its place.
        try {
            matchArray = new JSONArray(res.getMatches());
            eventInfo = new JSONObject(res.getEventJson());
            plan = new JSONObject(res.getPlan());
            score = getDataManager().getScoreJson();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Starting innings 1 needs three things: a loaded score, a toss winner (toss not
        // "not_started") and a non-empty win_elect; otherwise a toast is shown. scoring_type then
        // routes the tap: empty opens the type chooser, "ballbyball" opens SetupScoreFragment,
        // "scoredirectly" opens the direct sheet for innings 1, and any other value does nothing.
        innings1Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The checks run left to right and stop at the first failure, so toss and
                    // win_elect are only read once score is known to be non-empty.
                    if(score.length()!=0 && !match.get("toss").equals("not_started") && !match.getString("win_elect").equals("")) {
                        if(score.get("scoring_type").toString().equals("")) {
                            // The chooser writes the picked type into score before posting, so the
                            // server receives scoring_type in the same request that opens scoring.
                            // setCancelable(false) below forces the user to pick one of the two
                            // types.
                            final Dialog d = new Dialog(getActivity());
                            View dialogView = getActivity().getLayoutInflater().inflate(R.layout.scoring_type, null);
                            LinearLayout ballbyball = (LinearLayout) dialogView.findViewById(R.id.bbb);
                            LinearLayout scoringd = (LinearLayout) dialogView.findViewById(R.id.sd);
                            ballbyball.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // This option closes the dialog before building the request
                                    // while the direct option closes it afterwards; both end in
                                    // sendTossUpdateAndOpen, which does the navigation once the
                                    // server answers.
                                    d.cancel();
                                    try {
                                        JSONObject object = new JSONObject();
                                        object.put("match", match);
                                        score.put("scoring_type", "ballbyball");
                                        object.put("score",score);
                                        // An empty "what" is sent here, whereas the elect post in
                                        // showElectDialog sends "toss" to the same endpoint.
                                        object.put("what","");
                                        // Set before posting because sendTossUpdateAndOpen's
                                        // success callback runs later and reads currentInnings to
                                        // pick which innings to open.
                                        currentInnings = "innings1";
                                        sendTossUpdateAndOpen(object);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            scoringd.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    try {
                                        JSONObject object = new JSONObject();
                                        object.put("match", match);
                                        score.put("scoring_type", "scoredirectly");
                                        object.put("score",score);
                                        object.put("what","");
                                        currentInnings = "innings1";
                                        sendTossUpdateAndOpen(object);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    d.cancel();
                                }
                            });
                            d.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            d.setContentView(dialogView);
                            WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
                            wlp.copyFrom(d.getWindow().getAttributes());
                            wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
                            wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                            wlp.gravity = Gravity.CENTER;
                            d.getWindow().setAttributes(wlp);
                            d.setCancelable(false);
                            d.show();
                        } else if(score.get("scoring_type").equals("ballbyball")) {
                            currentInnings = "innings1";
                            // The match is saved first so the stored copy carries the current toss
                            // and elect when the container is replaced by SetupScoreFragment.
                            getDataManager().saveMatchJson(match);
                            Fragment fragment = new SetupScoreFragment();
                            Bundle bundle = new Bundle();
                            bundle.putString("innings", currentInnings);
                            fragment.setArguments(bundle);
                            getFragmentManager().beginTransaction().replace(R.id.match_container, fragment)
                                    .commit();
                        } else if(score.get("scoring_type").equals("scoredirectly")) {
                            // Opens the direct-score sheet for innings 1; with 1 passed, its done
                            // button validates and saves both innings at once.
                            showDirectScoreDialog(1);
                        }
                    } else {
                        showToast("Complete Toss and Elect before starting score");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        // Innings 2 uses the same guard and scoring_type routing as innings 1, with one extra
        // rule: innings1 status must already be "completed", otherwise the user is told to finish
        // innings 1 first.
        innings2Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if(score.length()!=0 && !match.get("toss").equals("not_started") && !match.getString("win_elect").equals("")) {
                        // Because the outer check proved score non-empty, innings1 exists here;
                        // any status other than the exact string "completed" counts as not
                        // finished.
                        if( score.getJSONObject("innings1").get("status").toString().equals("completed")){
                            if(score.get("scoring_type").toString().equals("")) {
                                final Dialog d = new Dialog(getActivity());
                                View dialogView = getActivity().getLayoutInflater().inflate(R.layout.scoring_type, null);
                                LinearLayout ballbyball = (LinearLayout) dialogView.findViewById(R.id.bbb);
                                LinearLayout scoringd = (LinearLayout) dialogView.findViewById(R.id.sd);
                                ballbyball.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        d.cancel();
                                        try {
                                            JSONObject object = new JSONObject();
                                            object.put("match", match);
                                            // As with innings 1, the type is written into score
                                            // before the post, and currentInnings is set below so
                                            // the success callback opens innings 2.
                                            score.put("scoring_type", "ballbyball");
                                            object.put("score",score);
                                            object.put("what","");
                                            currentInnings = "innings2";
                                            sendTossUpdateAndOpen(object);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                                scoringd.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        try {
                                            JSONObject object = new JSONObject();
                                            object.put("match", match);
                                            score.put("scoring_type", "scoredirectly");
                                            object.put("score",score);
                                            object.put("what","");
                                            currentInnings = "innings2";
                                            sendTossUpdateAndOpen(object);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        d.cancel();
                                    }
                                });
                                d.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                d.setContentView(dialogView);
                                WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
                                wlp.copyFrom(d.getWindow().getAttributes());
                                wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
                                wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                                wlp.gravity = Gravity.CENTER;
                                d.getWindow().setAttributes(wlp);
                                d.show();
                            }    else if(score.get("scoring_type").equals("ballbyball")) {
                                currentInnings = "innings2";
                                getDataManager().saveMatchJson(match);
                                Fragment fragment = new SetupScoreFragment();
                                Bundle bundle = new Bundle();
                                bundle.putString("innings", currentInnings);
                                fragment.setArguments(bundle);
                                getFragmentManager().beginTransaction().replace(R.id.match_container, fragment)
                                        .commit();
                            } else if(score.get("scoring_type").equals("scoredirectly")) {
                                // Opens the direct sheet with 2; in that sheet the done checks and
                                // save only run for innings 1, so this path shows the stored
                                // figures.
                                showDirectScoreDialog(2);
                            }
                        } else {
                            showToast("Please complete Innings 1");
                        }
                    } else {
                        showToast("Complete Toss and Elect before starting score");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        // Marks lineup1 as toss winner by storing its team_num in match.toss and setting status to
        // "LIVE". Nothing is posted here; the change reaches the server only with the next elect
        // pick. Once innings1 started equals "yes", the tap only shows a toast.
        toss1layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {
                    if(!score.getJSONObject("innings1").get("started").toString().equals("yes")) {
                        match.put("toss", match.getJSONObject("lineup1").getString("team_num"));
                        match.put("status", "LIVE");
                        tossImage1.setImageResource(R.drawable.pla4_icon_toss_won);
                        tossImage2.setImageResource(R.drawable.pla4_icon_toss_lost);
                        hideLayout1.setVisibility(View.GONE);
                        hideLayout2.setVisibility(View.GONE);
                        editIcon1.setVisibility(View.VISIBLE);
                        editIcon2.setVisibility(View.GONE);
                        chooseBatButton.setVisibility(View.VISIBLE);
                        chooseBallButton.setVisibility(View.GONE);
                        // The openers chosen earlier belong to the previous toss result, so
                        // changing the toss winner clears opening_batsman and the opening bowler's
                        // name and forces them to be chosen again.
                        score.getJSONObject("innings1").put("opening_batsman", "no");
                        score.getJSONObject("innings1").getJSONObject("opening_bowler").put("name", "");
                        // Empty elects make both innings buttons refuse to start scoring and make
                        // updateScoreViews hide the elect rows until a new bat or ball pick is
                        // made.
                        match.put("win_elect","");
                        match.put("lose_elect","");
                   } else {
                    showToast("you can't edit Innings already started");

                }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        // Mirror of the lineup1 handler for lineup2: it stores lineup2's team_num as toss and
        // shows chooseBallButton and editIcon2 instead of chooseBatButton and editIcon1.
        toss2layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {
                    if(!score.getJSONObject("innings1").get("started").toString().equals("yes")) {
                        match.put("toss", match.getJSONObject("lineup2").getString("team_num"));
                        match.put("status", "LIVE");
                        tossImage2.setImageResource(R.drawable.pla4_icon_toss_won);
                        tossImage1.setImageResource(R.drawable.pla4_icon_toss_lost);
                        hideLayout1.setVisibility(View.GONE);
                        editIcon1.setVisibility(View.GONE);
                        editIcon2.setVisibility(View.VISIBLE);
                        hideLayout2.setVisibility(View.GONE);
                        chooseBatButton.setVisibility(View.GONE);
                        chooseBallButton.setVisibility(View.VISIBLE);
                        score.getJSONObject("innings1").put("opening_batsman", "no");
                        score.getJSONObject("innings1").getJSONObject("opening_bowler").put("name", "");
                        match.put("win_elect","");
                        match.put("lose_elect","");
                    } else  {
                        showToast("you can't edit Innings already started");

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        // Needs a toss winner first. It hides both choose buttons so the pick cannot be reopened
        // from them, clears the openers, sets electTarget to "elect1" and opens the bat or ball
        // dialog; the edit icon stays as the way to change the pick later.
        chooseBatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if(!score.getJSONObject("innings1").get("started").toString().equals("yes")) {
                        if (match.getString("toss").equals("not_started")) {
                            showToast("Please select the Team that won the Toss");
                        } else {
                            chooseBatButton.setVisibility(View.GONE);
                            chooseBallButton.setVisibility(View.GONE);
                            score.getJSONObject("innings1").put("opening_batsman", "no");
                            score.getJSONObject("innings1").getJSONObject("opening_bowler").put("name", "");
                            electTarget = "elect1";
                            showElectDialog();
                        }
                    } else {
                        showToast("you can't edit Innings already started");

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        // Same flow as chooseBatButton but targets "elect2", the lineup2 side; it also refuses
        // once innings 1 has started.
        chooseBallButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if(!score.getJSONObject("innings1").get("started").toString().equals("yes")) {

                        if (match.getString("toss").equals("not_started")) {
                            showToast("Please select the Team that won the Toss");
                        } else {
                            chooseBatButton.setVisibility(View.GONE);
                            chooseBallButton.setVisibility(View.GONE);
                            score.getJSONObject("innings1").put("opening_batsman", "no");
                            score.getJSONObject("innings1").getJSONObject("opening_bowler").put("name", "");
                            electTarget = "elect2";
                            showElectDialog();
                        }
                    } else {
                        showToast("you can't edit Innings already started");

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        // Reopens the elect dialog for the lineup1 side without touching the choose buttons; it is
        // the path for changing an elect already made, and it still clears the openers first.
        editIcon1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if(!score.getJSONObject("innings1").get("started").toString().equals("yes")) {

                        if (match.getString("toss").equals("not_started")) {
                            showToast("Please select the Team that won the Toss");
                        } else {
                            electTarget = "elect1";
                            score.getJSONObject("innings1").put("opening_batsman", "no");
                            score.getJSONObject("innings1").getJSONObject("opening_bowler").put("name", "");
                            showElectDialog();
                        }
                    } else  {
                        showToast("you can't edit Innings already started");

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        // Reopens the elect dialog for the lineup2 side; like editIcon1 it requires a toss winner
        // and an unstarted innings 1.
        editIcon2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if(!score.getJSONObject("innings1").get("started").toString().equals("yes")) {

                        if (match.getString("toss").equals("not_started")) {
                            showToast("Please select the Team that won the Toss");
                        } else {
                            electTarget = "elect2";
                            score.getJSONObject("innings1").put("opening_batsman", "no");
                            score.getJSONObject("innings1").getJSONObject("opening_bowler").put("name", "");
                            showElectDialog();
                        }
                    } else {
                        showToast("you can't edit Innings already started");

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        // Fills the two toss rows with the lineup team names and their initials from
        // FormatUtil.initials; a missing lineup skips the remaining lines in this block.
        try {
            t1n1.setText(match.getJSONObject("lineup1").getString("team_name"));
            t2n1.setText(match.getJSONObject("lineup2").getString("team_name"));
            t1i1.setText(FormatUtil.initials(match.getJSONObject("lineup1").getString("team_name")));
            t2i1.setText(FormatUtil.initials(match.getJSONObject("lineup2").getString("team_name")));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // init must run after every view field is bound, because fetchScores' success path calls
        // updateScoreViews, which touches those views.
        init();
        FrameLayout back = rootView.findViewById(R.id.back);
        // The back control leaves through goBack, which replaces this screen without posting any
        // unsent local toss change.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goBack();

            }
        });
        return rootView;
    }

    /**
     * Shows nothing unless matchJustCompleted is set, and clears the flag before building the
     * dialog so repeated calls show it once. CONTINUE saves match, which carries the
     * winnerofmatch_id and looserofmatch_id written during direct scoring, then replaces the
     * container with MatchCompleteFragment.
     */
    public void showMatchCompleteDialog(String message) {
        if(matchJustCompleted) {
            matchJustCompleted = false;
            final Dialog dialog = new Dialog(getActivity());
            View dialogView = getActivity().getLayoutInflater().inflate(R.layout.iniingscompleted, null);

            TextView dialogMessage = (TextView) dialogView.findViewById(R.id.dialog_msg);
            TextView yesTextView = (TextView) dialogView.findViewById(R.id.yes);
            TextView title = (TextView) dialogView.findViewById(R.id.title);
            dialogMessage.setText(message);
            title.setText("Match Complete");
            yesTextView.setText("CONTINUE");
            // The iniingscompleted layout is reused here, so its innings2l section is hidden and
            // only the message and the CONTINUE action remain.
            LinearLayout innings2Layout = (LinearLayout) dialogView.findViewById(R.id.innings2l);
            innings2Layout.setVisibility(View.GONE);
            yesTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getDataManager().saveMatchJson(match);
                    Fragment fragment = new MatchCompleteFragment();
                    getFragmentManager().beginTransaction().replace(R.id.match_container, fragment)
                            .commit();
                    matchJustCompleted =false;
                    dialog.cancel();
                }
            });
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(dialogView);
            WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
            wlp.copyFrom(dialog.getWindow().getAttributes());
            wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
            wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            wlp.gravity = Gravity.CENTER;
            dialog.getWindow().setAttributes(wlp);
            // Not cancelable, so CONTINUE is the only way out and the match is always saved before
            // leaving.
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    /**
     * Shows progress and subscribes to an observable that runs createDefaultScore. The emitted
     * object is not read; onSuccess works from the score field, which createDefaultScore has just
     * filled if it was empty, then saves it and repaints. On error a generic error is shown.
     */
    private void fetchScores() {
        showProgressDialog();

        getRequestManager().subscribeJson(new RequestManager.JsonCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                // At this point score is either the stored score loaded in onCreateView or the new
                // skeleton, and this is where a new skeleton first gets persisted.
                getDataManager().saveScoreJson(score);
                updateScoreViews();
                hideProgressDialog();
            }

            @Override
            public void onError(String error) {
                showGenericError();
                hideProgressDialog();
            }

            @Override
            public Observable<JSONObject> getObservable() {
                // Deferred so the default score is only built when subscribed
                return Observable.defer(new Callable<ObservableSource<? extends JSONObject>>() {
                    @Override
                    public ObservableSource<? extends JSONObject> call() {
                        return Observable.just(createDefaultScore());
                    }
                });
            }
        });
    }


    private void init() {
        fetchScores();

    }

    /**
     * Acts only when score is empty: it builds a full skeleton and assigns it to the score field.
     * It returns a new empty object in every case, so the result is carried by the field, not the
     * return value. With match overs "20", both innings get innings_overs 20.
     */
    private JSONObject createDefaultScore(){
        try {
            if(score.length()==0) {
                isNewScore = true;
                JSONObject scores = new JSONObject();

                // For default score, defining JSONObjects for inning details
                JSONObject emptyTeam = new JSONObject();
                emptyTeam.put("event_id", eventId);
                emptyTeam.put("team_name", "");
                emptyTeam.put("team_limit", "");
                emptyTeam.put("team_seed", 0);
                emptyTeam.put("team_num", "");
                emptyTeam.put("group_num", "");
                emptyTeam.put("player_list", new JSONArray());

                // Innings 1
                JSONObject innings1 = new JSONObject();
                innings1.put("team1", emptyTeam);
                innings1.put("team2", emptyTeam);
                innings1.put("opening_bowler", new JSONObject());
                innings1.put("opening_batsman", "no");
                innings1.put("new_target", 0);
                innings1.put("duck_worth", "no");
                innings1.put("bowler_index", 0);
                // Handlers compare against the exact strings "yes" and "completed", so "not
                // started" and "notcompleted" simply count as not started and not completed.
                innings1.put("started", "not started");
                innings1.put("status", "notcompleted");
                innings1.put("striker_index", 0);
                innings1.put("over_index", 0);
                innings1.put("strikepos", 0);
                innings1.put("score", 0);
                innings1.put("wickets", 0);
                innings1.put("balls", 0);
                // Whole overs are stored as a string and the extra balls separately in balls; the
                // direct sheet treats "0" as no overs entered and updateScoreViews joins them as
                // overs.balls.
                innings1.put("overs", "0");
                // match overs must be an integer string such as "20"; the same value caps both
                // innings.
                innings1.put("innings_overs", Integer.parseInt(match.getString("overs")));
                innings1.put("summary", new JSONArray());
                // striker_index 0 and runner_index 1 point at the first two batting positions;
                // innings 2 gets the same start values below.
                innings1.put("runner_index", 1);

                // Innings 2
                JSONObject innings2 = new JSONObject();
                innings2.put("team1", emptyTeam);
                innings2.put("team2", emptyTeam);
                innings2.put("opening_bowler", new JSONObject());
                innings2.put("opening_batsman", "no");
                innings2.put("started", "not started");
                innings2.put("bowler_index",0);
                innings2.put("innings_overs", Integer.parseInt(match.getString("overs")));
                innings2.put("striker_index", 0);
                innings2.put("runner_index", 1);
                innings2.put("over_index", 0);
                innings2.put("score", 0);
                innings2.put("balls", 0);
                innings2.put("new_target", 0);
                innings2.put("duck_worth", "no");
                innings2.put("status", "notcompleted");
                innings2.put("wickets", 0);
                innings2.put("overs", "0");
                innings2.put("strikepos",0);
                innings2.put("summary", new JSONArray());
                scores.put("match_id", match.getString("_id"));
                scores.put("event_id", eventId);
                scores.put("winnerofmatch", "");
                scores.put("duck_worth_history", new JSONArray());
                scores.put("winnerofmatch_id", "");

                scores.put("innings1", innings1);
                scores.put("innings2", innings2);
                // An empty scoring_type makes the first innings tap show the type chooser; "YET TO
                // SCORE" becomes "COMPLETED" when the direct sheet saves a result.
                scores.put("scoring_type", "");
                scores.put("scoring_status", "YET TO SCORE");
                score = scores;

            }
        } catch (JSONException e ){
            e.printStackTrace();
        }
        return new JSONObject();
    }
    /**
     * Posts the object to "score_update" when connected. On success it stores the returned
     * data.scores array as a string, saves the local score, hides progress and, if a match was
     * just completed, shows the completion dialog. On error or with no connection only an error is
     * shown and progress hidden.
     */
    public void sendScoreUpdate(JSONObject object) {
        if (isConnected()) {
            getConnectionTracker().post("score_update", object, new ApiClient.ApiCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    try {
                        // If the response lacks data.scores, only saveScores is skipped; saving
                        // the local score and the completion dialog still run because the catch
                        // closes before them.
                        String scores = response.getJSONObject("data").getJSONArray("scores").toString();
                        getDataManager().saveScores(scores);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    getDataManager().saveScoreJson(score);
                    hideProgressDialog();
                    if(matchJustCompleted) {
                        showMatchCompleteDialog("This Match is Scored Successfully!");
                    }
                }

                @Override
                public void onError(String error) {
                    showRecheckInternetError();
                    hideProgressDialog();
                }
            });
        } else {
            hideProgressDialog();
            showNoInternetError();
        }
    }
    /**
     * Opens a full-height bottom sheet with score, wickets and overs for both innings. Stored
     * non-zero values are prefilled and locked. Done checks the input, writes both innings, marks
     * the match completed, records winner and loser and posts through sendScoreUpdate. The innings
     * argument only decides whether done does anything.
     */
    public void showDirectScoreDialog(int innings) {
        final BottomSheetDialog dialog = new BottomSheetDialog(getActivity(), R.style.Material_App_BottomSheetDialog);
        View sheetView = LayoutInflater.from(getActivity()).inflate(R.layout.direclty_moving_ball, null);

        TextView team1Name = (TextView) sheetView.findViewById(R.id.team_name1);
        TextView team1Icon = (TextView) sheetView.findViewById(R.id.team1_icon);
        TextView team2Icon = (TextView) sheetView.findViewById(R.id.team2_icon);
        TextView team2Name = (TextView) sheetView.findViewById(R.id.team_name2);
        final EditText innings1overs = (EditText) sheetView.findViewById(R.id.overs1);
        final EditText innings1Wickets = (EditText) sheetView.findViewById(R.id.loss_of_wickets1);
        final EditText innings1score = (EditText) sheetView.findViewById(R.id.score1);
        final EditText innings2overs = (EditText) sheetView.findViewById(R.id.overs2);
        final EditText innings2Wickets = (EditText) sheetView.findViewById(R.id.loss_of_wickets2);
        final EditText innings2score = (EditText) sheetView.findViewById(R.id.score2);
        try {
            // players_per_team from plan caps wickets at players_per_team - 1, for example 11
            // players allows at most 10; OverinMatch from eventInfo caps the overs of each
            // innings.
            int players_per_team = Integer.parseInt(plan.get("players_per_team").toString());
            int OverinMatch = Integer.parseInt(eventInfo.get("overs").toString());
            int in1a = score.getJSONObject("innings1").getInt("score");
            int in1b = score.getJSONObject("innings1").getInt("wickets");
            String in1c = score.getJSONObject("innings1").get("overs").toString();
            int in2a = score.getJSONObject("innings2").getInt("score");
            int in2b = score.getJSONObject("innings2").getInt("wickets");
            String in2c = score.getJSONObject("innings2").get("overs").toString();
            // Only non-zero stored values are shown and locked; a stored zero leaves its field
            // empty and editable, so it must be typed before done accepts the form.
            if(in1a>0) {
                innings1score.setText(String.valueOf(in1a));
                innings1score.setEnabled(false);
            }
            if(in1b>0) {
                innings1Wickets.setText(String.valueOf(in1b));
                innings1Wickets.setEnabled(false);
            }
            // Overs are compared as the stored string; "0" is the skeleton's value and stays
            // editable, while "3" is shown and locked. Balls are not shown here.
            if(!in1c.equals("0")) {
                innings1overs.setText(in1c);
                innings1overs.setEnabled(false);
            }
            if(in2a>0) {
                innings2score.setText(String.valueOf(in2a));
                innings2score.setEnabled(false);
            }
            if(in2b>0) {
                innings2Wickets.setText(String.valueOf(in2b));
                innings2Wickets.setEnabled(false);
            }
            if(!in2c.equals("0")) {
                innings2overs.setText(in2c);
                innings2overs.setEnabled(false);
            }
            RelativeLayout done = (RelativeLayout) sheetView.findViewById(R.id.done);
            // When both innings are already completed the done button is hidden, leaving the sheet
            // read-only with only the back control.
            if(score.getJSONObject("innings1").getString("status").equals("completed")) {
                if(score.getJSONObject("innings2").getString("status").equals("completed")) {
                    done.setVisibility(View.GONE);
                }
            }
            done.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Checks run in a fixed order and the first failure shows a toast and
                        // stops: empty fields, equal scores, a trailing dot, more than 6 balls,
                        // too many total balls, too many whole overs, then too many wickets. Only
                        // when all pass are values saved.
                        if(innings == 1) {
                            if(innings1score.getText().toString().length()==0) {
                                Toast.makeText(getActivity(),"Give Innings1 Score",Toast.LENGTH_LONG).show();
                            } else if(innings1overs.getText().toString().length()==0) {
                                Toast.makeText(getActivity(),"Give Innings1 Overs",Toast.LENGTH_LONG).show();
                            } else if(innings1Wickets.getText().toString().length()==0) {
                                Toast.makeText(getActivity(),"Give Innings1 Wickets",Toast.LENGTH_LONG).show();
                            } else if(innings2score.getText().toString().length()==0) {
                                Toast.makeText(getActivity(),"Give Innings2 Score",Toast.LENGTH_LONG).show();
                            } else if(innings2overs.getText().toString().length()==0) {
                                Toast.makeText(getActivity(),"Give Innings2 Overs",Toast.LENGTH_LONG).show();
                            } else if(innings2Wickets.getText().toString().length()==0) {
                                Toast.makeText(getActivity(),"Give Innings2 Wickets",Toast.LENGTH_LONG).show();
                            } else if(Integer.parseInt(innings2score.getText().toString())==Integer.parseInt(innings1score.getText().toString())) {
                                Toast.makeText(getActivity(),"Tie is not allowed when Scoring Directly",Toast.LENGTH_LONG).show();
                            } else if(innings2overs.getText().toString().endsWith(".")) {
                                Toast.makeText(getActivity(),"Give Innings2 Overs",Toast.LENGTH_LONG).show();
                            } else if(innings1overs.getText().toString().endsWith(".")) {
                                Toast.makeText(getActivity(),"Give Innings1 Overs",Toast.LENGTH_LONG).show();
                            } else if(innings2overs.getText().toString().contains(".") && Integer.parseInt(innings2overs.getText().toString().split("\\.")[1]) > 6){
                                Toast.makeText(getActivity(),"Innings2 Overs should contain a maximum of 6 balls",Toast.LENGTH_LONG).show();
                            } else if(innings1overs.getText().toString().contains(".") && Integer.parseInt(innings1overs.getText().toString().split("\\.")[1]) > 6){
                                Toast.makeText(getActivity(),"Innings1 Overs should contain a maximum of 6 balls",Toast.LENGTH_LONG).show();
                            } else if(innings2overs.getText().toString().contains(".") && Integer.parseInt(innings2overs.getText().toString().split("\\.")[0]) * 6 + Integer.parseInt(innings2overs.getText().toString().split("\\.")[1]) > OverinMatch * 6){
                                Toast.makeText(getActivity(),"Innings2 Overs should contain a maximum of "+OverinMatch + " Overs",Toast.LENGTH_LONG).show();
                            } else if(innings1overs.getText().toString().contains(".") && Integer.parseInt(innings1overs.getText().toString().split("\\.")[0]) * 6 + Integer.parseInt(innings1overs.getText().toString().split("\\.")[1]) > OverinMatch * 6){
                                Toast.makeText(getActivity(),"Innings1 Overs should contain a maximum of "+OverinMatch + " Overs",Toast.LENGTH_LONG).show();
                            }else if(!innings1overs.getText().toString().contains(".") && Integer.parseInt(String.valueOf(innings1overs.getText().toString())) > OverinMatch){
                                Toast.makeText(getActivity(),"Innings1 Overs should contain a maximum of "+OverinMatch + " Overs",Toast.LENGTH_LONG).show();
                            }else if(!innings2overs.getText().toString().contains(".") && Integer.parseInt(String.valueOf(innings2overs.getText().toString())) > OverinMatch){
                                Toast.makeText(getActivity(),"Innings2 Overs should contain a maximum of "+OverinMatch + " Overs",Toast.LENGTH_LONG).show();
                            } else if(Integer.parseInt(innings2Wickets.getText().toString()) > players_per_team-1) {
                                Toast.makeText(getActivity(),"Maximum value allowed for Loss of Wickets in Innings2 is " +String.valueOf(players_per_team-1),Toast.LENGTH_LONG).show();
                            } else if(Integer.parseInt(innings1Wickets.getText().toString()) > players_per_team-1) {
                                Toast.makeText(getActivity(),"Maximum value allowed for Loss of Wickets in Innings1 is " +String.valueOf(players_per_team-1),Toast.LENGTH_LONG).show();
                            } else {
                                // Stores overs input split into parts: "3.4" becomes overs "3" and
                                // balls 4, while "3" becomes overs "3" and balls 0, matching how
                                // updateScoreViews reads them back.
                                score.getJSONObject("innings1").put("score",Integer.parseInt(innings1score.getText().toString()));
                                score.getJSONObject("innings1").put("wickets",Integer.parseInt(innings1Wickets.getText().toString()));
                                if(innings1overs.getText().toString().contains(".")) {
                                    score.getJSONObject("innings1").put("overs",String.valueOf(innings1overs.getText().toString().split("\\.")[0]));
                                    score.getJSONObject("innings1").put("balls",Integer.parseInt(String.valueOf(innings1overs.getText().toString().split("\\.")[1])));
                                } else {
                                    score.getJSONObject("innings1").put("overs",innings1overs.getText().toString());
                                    score.getJSONObject("innings1").put("balls",0);
                                }
                                score.getJSONObject("innings2").put("score",Integer.parseInt(innings2score.getText().toString()));
                                score.getJSONObject("innings2").put("wickets",Integer.parseInt(innings2Wickets.getText().toString()));
                                if(innings2overs.getText().toString().contains(".")) {
                                    score.getJSONObject("innings2").put("overs",String.valueOf(innings2overs.getText().toString().split("\\.")[0]));
                                    score.getJSONObject("innings2").put("balls",Integer.parseInt(String.valueOf(innings2overs.getText().toString().split("\\.")[1])));
                                } else {
                                    score.getJSONObject("innings2").put("overs",innings2overs.getText().toString());
                                    score.getJSONObject("innings2").put("balls",0);
                                }
                                // Set before posting so that sendScoreUpdate's success callback
                                // sees it and shows the completion dialog.
                                matchJustCompleted = true;
                                score.getJSONObject("innings1").put("status","completed");
                                score.getJSONObject("innings2").put("status","completed");
                                // started "yes" locks the toss and elect handlers above for this
                                // match from now on.
                                score.getJSONObject("innings1").put("started","yes");
                                score.getJSONObject("innings2").put("started","yes");
                                score.put("scoring_status","COMPLETED");
                                // The innings with the higher score wins, and its team1 slot,
                                // which adjustLineups fills with the side batting in that innings,
                                // is recorded as winner. Example: 150 against 140 makes innings1's
                                // team1 the winner and innings2's team1 the loser.
                                if(Integer.parseInt(innings1score.getText().toString()) > Integer.parseInt(innings2score.getText().toString())) {
                                    match.put("winnerofmatch_id",score.getJSONObject("innings1").getJSONObject("team1").getInt("team_num"));
                                    match.put("looserofmatch_id",score.getJSONObject("innings2").getJSONObject("team1").getInt("team_num"));
                                    score.put("winnerofmatch", score.getJSONObject("innings1").getJSONObject("team1").getString("team_name"));
                                    score.put("winnerofmatch_id", score.getJSONObject("innings1").getJSONObject("team1").getInt("team_num"));
                                    score.put("looserofmatch", score.getJSONObject("innings2").getJSONObject("team1").getString("team_name"));
                                    score.put("looserofmatch_id", score.getJSONObject("innings2").getJSONObject("team1").getInt("team_num"));
                                    // Both branches post the same score object; the winner and
                                    // loser ids written into match are stored only when CONTINUE
                                    // in the completion dialog saves match.
                                    if(match.get("team1num").toString().equals(match.get("winnerofmatch_id").toString())) {
                                        String updatedFixtureMatch[] = {String.valueOf(score.getJSONObject("innings1").getJSONObject("team1").getInt("team_num")), score.getJSONObject("innings1").getJSONObject("team1").getString("team_name"), match.getJSONObject("lineup1").toString()};
                                        sendScoreUpdate(score);
                                    } else {
                                        String updatedFixtureMatch[] = {String.valueOf(score.getJSONObject("innings1").getJSONObject("team1").getInt("team_num")), score.getJSONObject("innings1").getJSONObject("team1").getString("team_name"), match.getJSONObject("lineup2").toString()};
                                        sendScoreUpdate(score);
                                    }
                                } else if(Integer.parseInt(innings1score.getText().toString()) < Integer.parseInt(innings2score.getText().toString())) {
                                    match.put("winnerofmatch_id",score.getJSONObject("innings2").getJSONObject("team1").getInt("team_num"));
                                    match.put("looserofmatch_id",score.getJSONObject("innings1").getJSONObject("team1").getInt("team_num"));
                                    score.put("winnerofmatch", score.getJSONObject("innings2").getJSONObject("team1").getString("team_name"));
                                    score.put("winnerofmatch_id", score.getJSONObject("innings2").getJSONObject("team1").getInt("team_num"));
                                    score.put("looserofmatch", score.getJSONObject("innings1").getJSONObject("team1").getString("team_name"));
                                    score.put("looserofmatch_id", score.getJSONObject("innings1").getJSONObject("team1").getInt("team_num"));
                                    if(match.get("team1num").toString().equals(match.get("winnerofmatch_id").toString())) {
                                        String updatedFixtureMatch[] = {String.valueOf(score.getJSONObject("innings2").getJSONObject("team1").getInt("team_num")), score.getJSONObject("innings2").getJSONObject("team1").getString("team_name"), match.getJSONObject("lineup1").toString()};
                                        sendScoreUpdate(score);
                                    } else {
                                        String updatedFixtureMatch[] = {String.valueOf(score.getJSONObject("innings2").getJSONObject("team1").getInt("team_num")), score.getJSONObject("innings2").getJSONObject("team1").getString("team_name"), match.getJSONObject("lineup2").toString()};
                                        sendScoreUpdate(score);
                                    }
                                }

                                // The sheet closes only after a full valid save; a failed check
                                // leaves it open with the typed values for correction.
                                dialog.cancel();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            // The header uses team1 of each innings, the side batting in it; an empty name, as in
            // the default skeleton, leaves the layout's own text in place.
            if(innings == 1) {
                String setTeam1Name = score.getJSONObject("innings1").getJSONObject("team1").get("team_name").toString();
                String setTeam2Name = score.getJSONObject("innings2").getJSONObject("team1").get("team_name").toString();
                if(setTeam1Name.length() > 0) {
                    team1Icon.setText(FormatUtil.initials(setTeam1Name));
                    team1Name.setText(setTeam1Name);
                }
                if(setTeam2Name.length() > 0) {
                    team2Icon.setText(FormatUtil.initials(setTeam2Name));
                    team2Name.setText(setTeam2Name);
                }
            } else {
                String setTeam1Name = score.getJSONObject("innings1").getJSONObject("team1").get("team_name").toString();
                String setTeam2Name = score.getJSONObject("innings2").getJSONObject("team1").get("team_name").toString();
                if(setTeam1Name.length() > 0) {
                    team1Icon.setText(FormatUtil.initials(setTeam1Name));
                    team1Name.setText(setTeam1Name);
                }
                if(setTeam2Name.length() > 0) {
                    team2Icon.setText(FormatUtil.initials(setTeam2Name));
                    team2Name.setText(setTeam2Name);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The back control closes the sheet without saving anything typed.
        FrameLayout back = sheetView.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();

            }
        });

        // The sheet fills the screen height so both innings' fields and the done button fit.
        dialog.heightParam(ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.contentView(sheetView).show();
    }

    /**
     * Repaints the innings buttons, toss images, elect rows, bat or ball markers and both score
     * lines from the current match and score objects.
     */
    private void updateScoreViews() {
        try {
            TextView inn1score = (TextView)rootView.findViewById(R.id.team1_score);
            TextView inn1overs = (TextView)rootView.findViewById(R.id.team1_overs);
            TextView inn1rr = (TextView)rootView.findViewById(R.id.team1_rr);
            TextView inn2score = (TextView)rootView.findViewById(R.id.team1_score2);
            TextView inn2overs = (TextView)rootView.findViewById(R.id.team1_overs2);
            TextView inn2rr = (TextView)rootView.findViewById(R.id.team1_rr2);
            // score.length()==0 is tested first so the || short-circuits and innings2 is never
            // looked up in an empty score; the same holds for innings1 below.
            if(score.length()==0 || !score.getJSONObject("innings2").getString("status").equals("completed")) {
                innings2Button.setText("enter");
                innings2Button.setBackgroundResource(R.drawable.manage_button);
            } else {
                innings2Button.setText("COMPLETED");
                innings2Button.setBackgroundResource(R.drawable.green_button);
            }
            if(score.length()==0 || !score.getJSONObject("innings1").getString("status").equals("completed")) {
                innings1Button.setText("enter");
                innings1Button.setBackgroundResource(R.drawable.manage_button);
            } else {
                innings1Button.setText("COMPLETED");
                innings1Button.setBackgroundResource(R.drawable.green_button);
            }
            // With no score yet, both overs lines show 0.0, both toss images show lost and the
            // choose buttons stay hidden; the innings card's visibility is left as it is.
            if (score.length() == 0) {

                inn1overs.setText(FormatUtil.fromHtml("Overs : <html>" + String.valueOf(0) + "." + String.valueOf(0) + "" + "</html>"));
                inn2overs.setText(FormatUtil.fromHtml("Overs : <html>" + String.valueOf(0) + "." + String.valueOf(0) + "" + "</html>"));
                tossImage1.setImageResource(R.drawable.pla4_icon_toss_lost);
                tossImage2.setImageResource(R.drawable.pla4_icon_toss_lost);
                chooseBatButton.setVisibility(View.GONE);
                chooseBallButton.setVisibility(View.GONE);
            } else {
                // The toss value is matched against each lineup's team_num to choose the won
                // image, the visible choose button and edit icon; a value matching neither, such
                // as "not_started", shows both sides as lost.
                String t =match.get("toss").toString();
                inningsCard.setVisibility(View.VISIBLE);
                if (t.equals(match.getJSONObject("lineup1").getString("team_num"))) {
                    tossImage1.setImageResource(R.drawable.pla4_icon_toss_won);
                    tossImage2.setImageResource(R.drawable.pla4_icon_toss_lost);
                    chooseBatButton.setVisibility(View.VISIBLE);
                    chooseBallButton.setVisibility(View.GONE);
                    editIcon2.setVisibility(View.GONE);
                    editIcon1.setVisibility(View.VISIBLE);
                    hideLayout1.setVisibility(View.GONE);
                    hideLayout2.setVisibility(View.GONE);
                } else if (t.equals(match.getJSONObject("lineup2").getString("team_num"))) {
                    tossImage1.setImageResource(R.drawable.pla4_icon_toss_lost);
                    tossImage2.setImageResource(R.drawable.pla4_icon_toss_won);
                    chooseBatButton.setVisibility(View.GONE);
                    chooseBallButton.setVisibility(View.VISIBLE);
                    editIcon2.setVisibility(View.VISIBLE);
                    editIcon1.setVisibility(View.GONE);
                    hideLayout1.setVisibility(View.GONE);
                    hideLayout2.setVisibility(View.GONE);
                } else {
                    tossImage1.setImageResource(R.drawable.pla4_icon_toss_lost);
                    tossImage2.setImageResource(R.drawable.pla4_icon_toss_lost);
                    chooseBatButton.setVisibility(View.GONE);
                    chooseBallButton.setVisibility(View.GONE);
                }
                String lineup1Name = match.getJSONObject("lineup1").getString("team_name");
                String lineup2Name = match.getJSONObject("lineup2").getString("team_name");
                innings1Team1Icon.setText(FormatUtil.initials(lineup1Name));
                innings1Team1Name.setText(lineup1Name);
                innings1Team2Icon.setText(FormatUtil.initials(lineup2Name));
                innings1Team2Name.setText(lineup2Name);
                innings2Team1Icon.setText(FormatUtil.initials(lineup2Name));
                innings2Team1Name.setText(lineup2Name);
                innings2Team2Icon.setText(FormatUtil.initials(lineup1Name));
                innings2Team2Name.setText(lineup1Name);
                // Elect rows appear only when both elects are set, and then the choose buttons are
                // hidden because the elect is already made.
                if (match.getString("win_elect").equals("") || match.getString("lose_elect").equals("")) {
                    hideLayout1.setVisibility(View.GONE);
                    hideLayout2.setVisibility(View.GONE);
                } else {
                    hideLayout1.setVisibility(View.VISIBLE);
                    hideLayout2.setVisibility(View.VISIBLE);
                    chooseBatButton.setVisibility(View.GONE);
                    chooseBallButton.setVisibility(View.GONE);
                }
                // Markers follow the toss winner and win_elect: if lineup1 won and chose bowling,
                // batBall11 and batBall21 show a ball and the other two a bat; an empty or other
                // win_elect leaves them as they were.
                if(match.getString("toss").equals(match.getJSONObject("lineup1").getString("team_num"))) {
                    if(match.get("win_elect").toString().equals("bowling")) {
                        batBall11.setVisibility(View.VISIBLE);
                        batBall12.setVisibility(View.VISIBLE);
                        batBall21.setVisibility(View.VISIBLE);
                        batBall22.setVisibility(View.VISIBLE);
                        electIcon1.setImageResource(R.drawable.icon_cricket_ball);
                        electIcon2.setImageResource(R.drawable.ic_batsmen);
                        batBall11.setImageResource(R.drawable.icon_cricket_ball);
                        batBall12.setImageResource(R.drawable.ic_batsmen);
                        batBall21.setImageResource(R.drawable.icon_cricket_ball);
                        batBall22.setImageResource(R.drawable.ic_batsmen);
                    } else if(match.get("win_elect").toString().equals("batting")){
                        batBall11.setVisibility(View.VISIBLE);
                        batBall12.setVisibility(View.VISIBLE);
                        batBall21.setVisibility(View.VISIBLE);
                        batBall22.setVisibility(View.VISIBLE);
                        electIcon1.setImageResource(R.drawable.ic_batsmen);
                        electIcon2.setImageResource(R.drawable.icon_cricket_ball);
                        batBall11.setImageResource(R.drawable.ic_batsmen);
                        batBall12.setImageResource(R.drawable.icon_cricket_ball);
                        batBall21.setImageResource(R.drawable.ic_batsmen);
                        batBall22.setImageResource(R.drawable.icon_cricket_ball);
                    }
                } else if(match.getString("toss").equals(match.getJSONObject("lineup2").getString("team_num"))) {
                    if(match.get("win_elect").toString().equals("bowling")) {
                        batBall11.setVisibility(View.VISIBLE);
                        batBall12.setVisibility(View.VISIBLE);
                        batBall21.setVisibility(View.VISIBLE);
                        batBall22.setVisibility(View.VISIBLE);
                        electIcon1.setImageResource(R.drawable.ic_batsmen);
                        electIcon2.setImageResource(R.drawable.icon_cricket_ball);
                        batBall11.setImageResource(R.drawable.ic_batsmen);
                        batBall12.setImageResource(R.drawable.icon_cricket_ball);
                        batBall21.setImageResource(R.drawable.ic_batsmen);
                        batBall22.setImageResource(R.drawable.icon_cricket_ball);
                    } else if(match.get("win_elect").toString().equals("batting")){
                        batBall11.setVisibility(View.VISIBLE);
                        batBall12.setVisibility(View.VISIBLE);
                        batBall21.setVisibility(View.VISIBLE);
                        batBall22.setVisibility(View.VISIBLE);
                        electIcon1.setImageResource(R.drawable.icon_cricket_ball);
                        electIcon2.setImageResource(R.drawable.ic_batsmen);
                        batBall11.setImageResource(R.drawable.icon_cricket_ball);
                        batBall12.setImageResource(R.drawable.ic_batsmen);
                        batBall21.setImageResource(R.drawable.icon_cricket_ball);
                        batBall22.setImageResource(R.drawable.ic_batsmen);
                    }
                } else {
                    // Without a recognised toss winner all four markers are hidden.
                    batBall11.setVisibility(View.GONE);
                    batBall12.setVisibility(View.GONE);
                    batBall21.setVisibility(View.GONE);
                    batBall22.setVisibility(View.GONE);
                }
                String team1score = String.valueOf(score.getJSONObject("innings1").getInt("score"));
                String team1Wickets = String.valueOf(score.getJSONObject("innings1").getInt("wickets"));
                String team1Overs = String.valueOf(score.getJSONObject("innings1").get("overs").toString());
                String team2score = String.valueOf(score.getJSONObject("innings2").getInt("score"));
                String team2Wickets = String.valueOf(score.getJSONObject("innings2").getInt("wickets"));
                String team2Overs = String.valueOf(score.getJSONObject("innings2").get("overs").toString());
                int t1ballcount = score.getJSONObject("innings1").getInt("balls");
                int t2ballcount = score.getJSONObject("innings2").getInt("balls");
                inn1score.setText( team1score +"/"+team1Wickets);
                // Six balls roll into the next over for display: overs "3" with 6 balls shows 4.0,
                // while overs "3" with 4 balls shows 3.4.
                if(t1ballcount==6) {
                    inn1overs.setText(FormatUtil.fromHtml("Overs : <html>"+String.valueOf(Integer.parseInt(team1Overs)+1)+"."+String.valueOf(0)+""+"</html>"));
                } else {
                    inn1overs.setText(FormatUtil.fromHtml("Overs : <html>"+team1Overs+"."+String.valueOf(t1ballcount)+""+"</html>"));
                }
                // Run rate divides runs by overs as a decimal: overs "3" with 4 balls gives 3 +
                // 4/6 = 3.667, so 40 runs shows 10.91; 6 balls counts as 4 full overs.
                double t1rr,t2rr;
                if(t1ballcount==6) {
                    t1rr =   Integer.parseInt(team1Overs)+1;
                } else {
                    t1rr =   Double.parseDouble(team1Overs) + (Double.parseDouble(String.valueOf(t1ballcount)) / 6);
                }
                if(t2ballcount==6) {
                    t2rr =   Integer.parseInt(team2Overs)+1;
                } else {
                    t2rr =   Double.parseDouble(team2Overs) + (Double.parseDouble(String.valueOf(t2ballcount)) / 6);
                }
                // A zero denominator, meaning no balls bowled, skips the update and leaves the
                // previous run-rate text.
                if(t1rr!=0) {
                    inn1rr.setText(String.format("%.2f", (Integer.parseInt(team1score)/t1rr)));
                }
                if(t2rr!=0) {
                    inn2rr.setText(String.format("%.2f", (Integer.parseInt(team2score)/t2rr)));
                }
                inn2score.setText( team2score +"/"+team2Wickets);
                if(t2ballcount==6) {
                    inn2overs.setText(FormatUtil.fromHtml("Overs : <html>"+String.valueOf(Integer.parseInt(team2Overs)+1)+"."+String.valueOf(0)+""+"</html>"));
                } else {
                    inn2overs.setText(FormatUtil.fromHtml("Overs : <html>"+team2Overs+"."+String.valueOf(t2ballcount)+""+"</html>"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the container with a new MatchManageFragment without adding to the back stack;
     * local toss edits that were not posted stay unsent.
     */
    public void goBack() {
        getFragmentManager().beginTransaction().replace(R.id.match_container,new MatchManageFragment()).commit();

    }

    /**
     * Shows a non-cancelable bat or ball chooser. Either option updates the icons and innings
     * names, writes win_elect and lose_elect relative to the toss winner, seats the teams with
     * adjustLineups, shows the innings card and posts match and score with "what" set to "toss".
     */
    public void showElectDialog() {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature (Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.elect_to);
        RelativeLayout bat = (RelativeLayout) dialog.findViewById(R.id.bat);
        RelativeLayout ball = (RelativeLayout) dialog.findViewById(R.id.ball);
        bat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideLayout1.setVisibility(View.VISIBLE);
                hideLayout2.setVisibility(View.VISIBLE);
                // For "elect1" a bat pick means the lineup1 side bats: its elect icon and its
                // markers show the bat and the other side shows the ball.
                if(electTarget.equals("elect1")) {
                    electIcon1.setImageResource(R.drawable.ic_batsmen);
                    electIcon2.setImageResource(R.drawable.icon_cricket_ball);
                    batBall11.setVisibility(View.VISIBLE);
                    batBall12.setVisibility(View.VISIBLE);
                    batBall21.setVisibility(View.VISIBLE);
                    batBall22.setVisibility(View.VISIBLE);
                    batBall11.setImageResource(R.drawable.ic_batsmen);
                    batBall12.setImageResource(R.drawable.icon_cricket_ball);
                    batBall21.setImageResource(R.drawable.ic_batsmen);
                    batBall22.setImageResource(R.drawable.icon_cricket_ball);
                } else if(electTarget.equals("elect2")) {
                    electIcon2.setImageResource(R.drawable.ic_batsmen);
                    electIcon1.setImageResource(R.drawable.icon_cricket_ball);
                    batBall11.setVisibility(View.VISIBLE);
                    batBall12.setVisibility(View.VISIBLE);
                    batBall21.setVisibility(View.VISIBLE);
                    batBall22.setVisibility(View.VISIBLE);
                    batBall11.setImageResource(R.drawable.icon_cricket_ball);
                    batBall12.setImageResource(R.drawable.ic_batsmen);
                    batBall21.setImageResource(R.drawable.icon_cricket_ball);
                    batBall22.setImageResource(R.drawable.ic_batsmen);
                }
                try {
                    String lineup1Name = match.getJSONObject("lineup1").getString("team_name");
                    String lineup2Name = match.getJSONObject("lineup2").getString("team_name");
                    innings1Team1Icon.setText(FormatUtil.initials(lineup1Name));
                    innings1Team1Name.setText(lineup1Name);
                    innings1Team2Icon.setText(FormatUtil.initials(lineup2Name));
                    innings1Team2Name.setText(lineup2Name);
                    innings2Team1Icon.setText(FormatUtil.initials(lineup2Name));
                    innings2Team1Name.setText(lineup2Name);
                    innings2Team2Icon.setText(FormatUtil.initials(lineup1Name));
                    innings2Team2Name.setText(lineup1Name);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                        // elects are written relative to the toss winner: toss lineup2 with
                        // electTarget "elect2" and bat gives win_elect "batting"; toss lineup1
                        // with "elect2" and bat gives win_elect "bowling", because lineup2 bats. A
                        // toss matching neither lineup leaves both elects unchanged.
                        if(match.getString("toss").equals(match.getJSONObject("lineup1").getString("team_num"))) {
                            if(electTarget.equals("elect1")) {
                                match.put("win_elect","batting");
                                match.put("lose_elect","bowling");
                            } else {
                                match.put("lose_elect","batting");
                                match.put("win_elect","bowling");
                            }
                        } else if(match.getString("toss").equals(match.getJSONObject("lineup2").getString("team_num"))) {
                            if(electTarget.equals("elect2")) {
                                match.put("win_elect","batting");
                                match.put("lose_elect","bowling");
                            } else {
                                match.put("lose_elect","batting");
                                match.put("win_elect","bowling");
                            }
                        }
                    // adjustLineups runs after the elects are written because it reads win_elect
                    // to seat the teams, and the post comes after so the request carries the
                    // seated teams.
                    adjustLineups();
                    inningsCard.setVisibility(View.VISIBLE);
                    JSONObject object = new JSONObject();
                    object.put("match",match);
                    object.put("score",score);
                    object.put("what","toss");
                    sendTossUpdate(object);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
            }
        });
        ball.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideLayout1.setVisibility(View.VISIBLE);
                hideLayout2.setVisibility(View.VISIBLE);
                // Mirror of the bat option: for "elect1" a ball pick means the lineup1 side bowls
                // first, so its icons show the ball and the other side's show the bat.
                if(electTarget.equals("elect1")) {
                    electIcon1.setImageResource(R.drawable.icon_cricket_ball);
                    electIcon2.setImageResource(R.drawable.ic_batsmen);
                    batBall11.setVisibility(View.VISIBLE);
                    batBall12.setVisibility(View.VISIBLE);
                    batBall21.setVisibility(View.VISIBLE);
                    batBall22.setVisibility(View.VISIBLE);
                    batBall11.setImageResource(R.drawable.icon_cricket_ball);
                    batBall12.setImageResource(R.drawable.ic_batsmen);
                    batBall21.setImageResource(R.drawable.icon_cricket_ball);
                    batBall22.setImageResource(R.drawable.ic_batsmen);
                } else if(electTarget.equals("elect2")) {
                    electIcon2.setImageResource(R.drawable.icon_cricket_ball);
                    electIcon1.setImageResource(R.drawable.ic_batsmen);
                    batBall11.setVisibility(View.VISIBLE);
                    batBall12.setVisibility(View.VISIBLE);
                    batBall21.setVisibility(View.VISIBLE);
                    batBall22.setVisibility(View.VISIBLE);
                    batBall11.setImageResource(R.drawable.ic_batsmen);
                    batBall12.setImageResource(R.drawable.icon_cricket_ball);
                    batBall21.setImageResource(R.drawable.ic_batsmen);
                    batBall22.setImageResource(R.drawable.icon_cricket_ball);

                }
                try {
                    String lineup1Name = match.getJSONObject("lineup1").getString("team_name");
                    String lineup2Name = match.getJSONObject("lineup2").getString("team_name");
                    innings1Team1Icon.setText(FormatUtil.initials(lineup1Name));
                    innings1Team1Name.setText(lineup1Name);
                    innings1Team2Icon.setText(FormatUtil.initials(lineup2Name));
                    innings1Team2Name.setText(lineup2Name);
                    innings2Team1Icon.setText(FormatUtil.initials(lineup2Name));
                    innings2Team1Name.setText(lineup2Name);
                    innings2Team2Icon.setText(FormatUtil.initials(lineup1Name));
                    innings2Team2Name.setText(lineup1Name);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                        // Same rule as the bat option with roles swapped: toss lineup1 with
                        // "elect1" and ball gives win_elect "bowling" and lose_elect "batting".
                        if(match.getString("toss").equals(match.getJSONObject("lineup1").getString("team_num"))) {
                            if(electTarget.equals("elect1")) {
                                match.put("win_elect","bowling");
                                match.put("lose_elect","batting");
                            } else {
                                match.put("lose_elect","bowling");
                                match.put("win_elect","batting");
                            }
                        } else if(match.getString("toss").equals(match.getJSONObject("lineup2").getString("team_num"))) {
                            if(electTarget.equals("elect2")) {
                                match.put("win_elect","bowling");
                                match.put("lose_elect","batting");
                            } else {
                                match.put("lose_elect","bowling");
                                match.put("win_elect","batting");
                            }
                        }
                    adjustLineups();
                    inningsCard.setVisibility(View.VISIBLE);
                    JSONObject object = new JSONObject();
                    object.put("match",match);
                    object.put("score",score);
                    object.put("what","toss");
                    sendTossUpdate(object);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
            }
        });
        WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
        wlp.copyFrom(dialog.getWindow().getAttributes());
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        wlp.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(wlp);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Posts the elect to "toss". On success it saves the server's match and replaces score with
     * the server's scores; the match field keeps the local object. On error, or with no
     * connection, it saves the local score instead, and offline no progress dialog is shown.
     */
    public void sendTossUpdate(JSONObject object) {
        if(isConnected()) {
            showProgressDialog();
            getConnectionTracker().post("toss", object, new ApiClient.ApiCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    try {
                        getDataManager().saveMatchJson(response.getJSONObject("data").getJSONObject("match"));
                        score = response.getJSONObject("data").getJSONObject("scores");
                        getDataManager().saveScoreJson(score);
                        hideProgressDialog();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(String error) {
                    getDataManager().saveScoreJson(score);
                    hideProgressDialog();
                }
            });
        } else {
            getDataManager().saveScoreJson(score);
        }
    }
    /**
     * Posts to "toss" and, on success, replaces both match and score with the server's versions
     * before opening scoring for currentInnings. On error or with no connection it only shows an
     * error and does not navigate.
     */
    public void sendTossUpdateAndOpen(JSONObject object) {
        if(isConnected()) {
            showProgressDialog();
            getConnectionTracker().post("toss", object, new ApiClient.ApiCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    try {
                        match = response.getJSONObject("data").getJSONObject("match");
                        getDataManager().saveMatchJson(match);
                        score = response.getJSONObject("data").getJSONObject("scores");
                        getDataManager().saveScoreJson(score);

                        // Routing uses the scoring_type returned by the server; any other value
                        // opens nothing, though progress is still hidden.
                        if(score.get("scoring_type").equals("ballbyball")) {
                            getDataManager().saveMatchJson(match);
                            Fragment fragment = new SetupScoreFragment();
                            Bundle bundle = new Bundle();
                            bundle.putString("innings", currentInnings);
                            fragment.setArguments(bundle);
                            getFragmentManager().beginTransaction().replace(R.id.match_container, fragment)
                                    .commit();
                        } else if(score.get("scoring_type").equals("scoredirectly")) {
                            // currentInnings was set by the innings button before the post; an
                            // unset value opens no sheet.
                            if(currentInnings.equals("innings1")) {
                                showDirectScoreDialog(1);
                            } else if(currentInnings.equals("innings2")) {
                                showDirectScoreDialog(2);
                            }
                        }
                        hideProgressDialog();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(String error) {
                    showRecheckInternetError();
                    hideProgressDialog();
                }
            });
        } else {
            showNoInternetError();
        }
    }

    /**
     * Trims substitutes from copies of both lineups and seats them in the team1 and team2 slots of
     * each innings, with team1 always the side batting in that innings, decided by the toss winner
     * and win_elect.
     */
    public void adjustLineups() {
        try {
            int m = 0;
            // An empty substitutes_per_team means m stays 0, so the loops below remove nobody.
            String b = plan.getString("substitutes_per_team");
            if(!b.equals("")) {
                m = Integer.parseInt(b);
            }
            // Works on a parsed copy of match, so match's own lineups keep their full player lists
            // and only the copies placed into score are trimmed.
            JsonDocument m1Doc = JsonParser.parse(match.toString());
            int players_per_team = Integer.parseInt(plan.getString("players_per_team"));
            int m1Size = m1Doc.getDocument("lineup1").getArray("player_list").size();
            if(m1Size>players_per_team) {
                // Drops up to m entries from the end of the list, never going below
                // players_per_team, walking backwards so each
                // removal index stays valid after the previous one. Example: 13 players,
                // players_per_team 11 and substitutes_per_team 2 removes index 12 and then 11,
                // leaving 11. Nothing is removed when the list is no larger than players_per_team.
                for(int i=0;i<m && m1Size-i>players_per_team;i++) {
                    m1Doc.getDocument("lineup1").getArray("player_list").remove(m1Size-1-i);
                }
            }
            // Same trimming as for lineup1, removing up to m trailing players while the list stays
            // above players_per_team.
            int m2Size = m1Doc.getDocument("lineup2").getArray("player_list").size();
            if(m2Size>players_per_team) {
                for(int i=0;i<m && m2Size-i>players_per_team;i++) {
                    m1Doc.getDocument("lineup2").getArray("player_list").remove(m2Size-1-i);
                }
            }
            // The trimmed lineups are turned back into org.json objects so they can be put into
            // the score's innings objects.
            JSONObject m1 = new JSONObject(m1Doc.getDocument("lineup1").toString());
            JSONObject m2 = new JSONObject(m1Doc.getDocument("lineup2").toString());
            // Example: toss lineup1 with win_elect "bowling" puts lineup2 as innings1 team1 and
            // lineup1 as team2, and reverses them for innings 2. An empty win_elect or a toss
            // matching neither lineup leaves the slots unchanged.
            if(match.getString("toss").equals(match.getJSONObject("lineup1").getString("team_num"))) {
                if(match.getString("win_elect").equals("batting")) {
                    score.getJSONObject("innings1").put("team1",m1);
                    score.getJSONObject("innings1").put("team2",m2);
                    score.getJSONObject("innings2").put("team1",m2);
                    score.getJSONObject("innings2").put("team2",m1);
                } else if(match.getString("win_elect").equals("bowling")) {
                    score.getJSONObject("innings1").put("team2",m1);
                    score.getJSONObject("innings1").put("team1",m2);
                    score.getJSONObject("innings2").put("team2",m2);
                    score.getJSONObject("innings2").put("team1",m1);
                }
            } else if(match.getString("toss").equals(match.getJSONObject("lineup2").getString("team_num"))) {
                if(match.getString("win_elect").equals("batting")) {
                    score.getJSONObject("innings1").put("team1",m2);
                    score.getJSONObject("innings1").put("team2",m1);
                    score.getJSONObject("innings2").put("team2",m2);
                    score.getJSONObject("innings2").put("team1",m1);
                } else if(match.getString("win_elect").equals("bowling")) {
                    score.getJSONObject("innings1").put("team2",m2);
                    score.getJSONObject("innings1").put("team1",m1);
                    score.getJSONObject("innings2").put("team2",m1);
                    score.getJSONObject("innings2").put("team1",m2);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
