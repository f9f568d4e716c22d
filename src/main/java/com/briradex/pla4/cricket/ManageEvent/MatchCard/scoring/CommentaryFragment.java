package com.briradex.pla4.cricket.ManageEvent.MatchCard.scoring;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briradex.pla4.cricket.ManageEvent.MatchCard.manage.MatchTabsFragment;
import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.SpecialUtil.BaseFragment;
import com.briradex.pla4.cricket.SpecialUtil.FormatUtil;
import com.briradex.pla4.cricket.SpecialUtil.RequestManager;
import com.briradex.pla4.cricket.Util.ProfileImageLoader;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows ball-by-ball commentary for one innings, built from the match data held by the data
 * manager. Items are either "ball" rows or "header" rows ending an over.
 */
public class CommentaryFragment extends BaseFragment {
    /**
     * commentaryText and subcommentaryText are fields, so each buildBallItem call starts with the
     * previous ball's text. Only branches that assign them change what is stored.
     */
    String overBall, matchId, commentaryText = "", subcommentaryText = "", currentBatsmanName = "";
    private RecyclerView.Adapter commentaryAdapter;
    private RecyclerView commentaryList;
    private String inningsKey;
    JSONObject scorecardData, ballData;
    JSONArray battingPlayers, firstInningsSummary, secondInningsSummary;
    JSONObject matchData;
    /**
     * Consecutive wicket balls per bowler, keyed by b_index; it carries over from one
     * buildBallItem call to the next. A bowler's entry is cleared by any non-wicket ball from that
     * bowler, so balls by the other bowler do not break it.
     */
    private JSONObject hatTrickCounts = new JSONObject();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_commentary, container, false);
        commentaryList = (RecyclerView) view.findViewById(R.id.commentary);
        commentaryList.setHasFixedSize(true);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        commentaryList.setLayoutManager(layoutManager);
        layoutManager.setReverseLayout(true);

        Bundle b = getArguments();

        setElevation(view.findViewById(R.id.topbar));
        // Any "innings" value other than "innings1" selects the second innings. getArguments() and
        // its "innings" string must both be non-null here, since equals is called on them.
        if (b.getString("innings").equals("innings1")) {
            inningsKey = "innings1";
        } else {
            inningsKey = "innings2";
        }
        // matchData must be set before loadCommentary, because the list is built from it in
        // buildCommentaryData when the request runs.
        matchId = getDataManager().getMatchId();
        scorecardData = getDataManager().getScoreJson();
        matchData = getDataManager().getScoreJson();
        loadCommentary();

        FrameLayout backPress = (FrameLayout) view.findViewById(R.id.back);
        backPress.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                goBack();
            }
        });
        getDataManager().setCurrentFragment("Commentary");
        return view;
    }

    /**
     * Navigates on the "from" argument. "org_scoring" replaces the match container with
     * InningsFragment for the same innings, and "org_landing" replaces it with MatchTabsFragment.
     * Any other value does nothing. A missing "from" throws, since equals is called on the null
     * string.
     */
    public void goBack() {

        if (getArguments() != null) {
            if (getArguments().getString("from").equals("org_scoring")) {
                Fragment fragment = new InningsFragment();
                Bundle data = new Bundle();
                data.putString("innings", inningsKey);
                // over_index is copied only when present, so the next fragment can tell it was
                // never set instead of receiving the 0 that getInt returns for a missing key.
                if (getArguments().containsKey("over_index")) {
                    data.putInt("over_index", getArguments().getInt("over_index"));
                }
                data.putString("from_com", "yes");
                fragment.setArguments(data);
                getFragmentManager().beginTransaction().replace(R.id.match_container, fragment).commit();
            } else if (getArguments().getString("from").equals("org_landing")) {
                getFragmentManager().beginTransaction().replace(R.id.match_container, new MatchTabsFragment()).commit();
            }
        }

    }

    /**
     * Sums one over's array of ball objects into a "header" item for the list. overNumber ends as
     * the overno of the last ball. The striker, runner, bowler and score fields come only from
     * that last ball. For an empty array the counts are still put, with over "1" and all zeros,
     * but getJSONObject(-1) throws, so the item has no striker fields and no "type".
     */
    public JSONObject buildOverSummary(JSONArray summary) {

        //data to be returned for an over
        JSONObject overData = new JSONObject();
        //count parameters
        int fours = 0, sixes = 0, byes = 0, wides = 0, noBalls = 0, wickets = 0, runs = 0, overNumber = 1;
        //length of summary array(over array)
        int len = summary.length();
        // Only JSONException is caught below. A non-numeric overno, p1_runs, p2_runs or b_runs
        // throws NumberFormatException out of this method and through its caller.
        try {
            //get over number, runs, extras, boundary, wickets count, etc...
            for (int i = 0; i < len; i++) {
                //handle over number
                overNumber = Integer.parseInt(summary.getJSONObject(i).get("overno").toString());
                //handle runs, adding batsmen runs when they exceed the ball runs
                if (Integer.parseInt(summary.getJSONObject(i).get("p1_runs").toString()) <= Integer.parseInt(summary.getJSONObject(i).get("b_runs").toString())
                        && Integer.parseInt(summary.getJSONObject(i).get("p2_runs").toString()) <= Integer.parseInt(summary.getJSONObject(i).get("b_runs").toString())) {

                    // Both batsman run values are no more than b_runs, so b_runs alone is added.
                    // For example, b_runs 2, p1_runs 2, p2_runs 0 adds 2 to the over total.
                    runs = runs + Integer.parseInt(summary.getJSONObject(i).get("b_runs").toString());

                } else {

                    // A batsman run value exceeds b_runs, so all three values are summed. For
                    // example, b_runs 1, p1_runs 2, p2_runs 0 adds 3 to the over total.
                    runs = runs + Integer.parseInt(summary.getJSONObject(i).get("b_runs").toString()) + Integer.parseInt(summary.getJSONObject(i).get("p1_runs").toString()) + Integer.parseInt(summary.getJSONObject(i).get("p2_runs").toString());

                }

                //count 4's and 6's only when there is no extras type and no wicket
                if (summary.getJSONObject(i).get("extra_type").toString().equals("") && summary.getJSONObject(i).get("wicket").toString().equals("no")) {
                    // Reached only for balls with an empty extra_type and wicket "no". So a 4 off
                    // a no-ball, or a 6 on a wicket ball, is not counted as a boundary, though its
                    // runs are still added above.
                    if (Integer.parseInt(summary.getJSONObject(i).get("b_runs").toString()) == 4) {
                        fours++;
                    }
                    if (Integer.parseInt(summary.getJSONObject(i).get("b_runs").toString()) == 6) {
                        sixes++;
                    }
                }
                //handle byes and legbyes
                if (summary.getJSONObject(i).get("extra_type").toString().equals("bye") || summary.getJSONObject(i).get("extra_type").toString().equals("legbye")) {
                    // Byes and leg byes share one counter, and it counts balls, not runs. Two
                    // leg-bye balls worth 1 and 3 give byes 2, while their runs go into the runs
                    // total above.
                    byes++;
                }
                //handle wides
                if (summary.getJSONObject(i).get("extra_type").toString().equals("wide")) {
                    // Counts wide deliveries, not wide runs; a wide worth 5 still adds only 1
                    // here.
                    wides++;
                }
                //handle noballs
                if (summary.getJSONObject(i).get("extra_type").toString().equals("noball")) {
                    // Same per-ball count for no-balls: each no-ball adds 1 whatever its runs.
                    noBalls++;
                }
                //handle wickets
                if (summary.getJSONObject(i).get("wicket").toString().equals("yes")) {
                    // Only "yes" counts as a wicket. The boundary test above needs exactly "no",
                    // so any other value blocks both counts.
                    wickets++;
                }

            }

            //build over data
            //put over number
            overData.put("over", String.valueOf(overNumber));
            //put runs count
            overData.put("runs", String.valueOf(runs));
            //put 4's count
            overData.put("4s", String.valueOf(fours));
            //put 6's count
            overData.put("6s", String.valueOf(sixes));
            //put byes count
            overData.put("byes", String.valueOf(byes));
            //put wides count
            overData.put("wides", String.valueOf(wides));
            //put noballs count
            overData.put("noballs", String.valueOf(noBalls));
            //put wickets count
            overData.put("wickets", String.valueOf(wickets));
            //put striker score and other details
            //take last ball of the over
            JSONObject data = summary.getJSONObject(len - 1);
            //put striker runs in the item
            overData.put("striker_runs", data.get("p1_total_runs").toString());
            //put runner runs in the item
            overData.put("runner_runs", data.get("p2_total_runs").toString());
            //put striker balls data in the item
            overData.put("striker_balls", data.get("p1_balls").toString());
            //put runner balls data in the item
            overData.put("runner_balls", data.get("p2_balls").toString());
            //put strike position in the item
            overData.put("s_pos", data.getInt("s_pos"));
            //put striker name in the item
            overData.put("striker_name", data.getString("p1_name"));
            //put striker pic in the item
            overData.put("striker_pic", data.getString("p1_pic"));
            //put runner name in the item
            overData.put("runner_name", data.getString("p2_name"));
            //put runner pic in the item
            overData.put("runner_pic", data.getString("p2_pic"));
            //put bowler name in the item
            overData.put("b_name", data.getString("b_name"));
            //put bowler pic in the item
            overData.put("b_pic", data.getString("b_pic"));
            //put bowler score data in the item
            overData.put("b_text", "<html><b>" + data.get("bowler_overs").toString() + "-" + data.get("bowler_maiden").toString() + "-" + data.get("bowler_runs") + "-" + data.get("bowler_wickets").toString());
            //put match score data in the item
            overData.put("score_text", data.get("score").toString() + "/" + data.get("wickets").toString());
            //set type of our item
            overData.put("type", "header");


        } catch (JSONException e) {
            // The header is still returned with whatever keys were put before the exception, so
            // callers never get null.
            e.printStackTrace();
        }
        return overData;
    }

    /**
     * Shows the progress dialog, then builds the list through the request manager. Both onSuccess
     * and onError hide the dialog, so each way the request can end must pass through one of them.
     */
    private void loadCommentary() {
        showProgressDialog();
        getRequestManager().subscribeJson(new RequestManager.JsonCallback() {
            @Override
            public void onSuccess(JSONObject result) {

                try {
                    // If result has no "data" array, the exception is only logged.
                    // commentaryAdapter then keeps its earlier value, and setAdapter below
                    // receives that value.
                    commentaryAdapter = new CommentaryAdapter(result.getJSONArray("data"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                commentaryList.setAdapter(commentaryAdapter);
                hideProgressDialog();
            }

            @Override
            public void onError(String errMessage) {
                hideProgressDialog();
                showGenericError();
            }

            @Override
            public Observable<JSONObject> getObservable() {
                // The JSON is built inside call(). So buildCommentaryData, and the hat-trick state
                // changes it causes, happen only when call() runs, not when getObservable()
                // returns. inningsKey is read at that moment, not when loadCommentary was called.
                return Observable.defer(new Callable<ObservableSource<? extends JSONObject>>() {
                    @Override
                    public ObservableSource<? extends JSONObject> call() {
                        return Observable.just(buildCommentaryData(inningsKey));
                    }
                });
            }
        });
    }

    /**
     * Builds {"data": [...]} for the adapter. It holds every ball of the chosen innings in stored
     * order, over by over, with an over-summary header after the ball numbered "6". Any innings
     * other than "innings1" reads the innings2 summary.
     */
    private JSONObject buildCommentaryData(String innings) {
        JSONObject result = new JSONObject();
        JSONArray data = new JSONArray();
        try {
            //get player list of team2
            if (innings.equals("innings1")) {
                // battingPlayers must be set before the ball loops below, because buildBallItem
                // looks up the bowler id in it by b_index. It is only reassigned for "innings1" or
                // "innings2"; any other value keeps the list from an earlier build.
                battingPlayers = matchData.getJSONObject("innings1").getJSONObject("team2").getJSONArray("player_list");
            } else if (innings.equals("innings2")) {
                battingPlayers = matchData.getJSONObject("innings2").getJSONObject("team2").getJSONArray("player_list");
            }
            if (innings.equals("innings1")) {
                //get first innings full summary array
                firstInningsSummary = matchData.getJSONObject("innings1").getJSONArray("summary");
                //length of first innings summary array(over array)
                int length = firstInningsSummary.length();

                //get each over
                for (int j = 0; j < length; j++) {
                    //number of balls in this over
                    int lenOfOver = firstInningsSummary.getJSONArray(j).length();
                    //get each ball of each over
                    for (int k = 0; k < lenOfOver; k++) {
                        // The ball item is added before the header, so the "End of Over" row
                        // follows the ball numbered "6" in list order. ballno is compared as the
                        // exact string "6". buildOverSummary gets the whole over array j, not just
                        // the balls up to k, so the header counts every ball stored for that over,
                        // including any listed after ball 6. An over with no ball numbered "6",
                        // such as one still in progress, gets no header; an over holding two balls
                        // numbered "6" gets two headers.
                        if (firstInningsSummary.getJSONArray(j).getJSONObject(k).getString("ballno").equals("6")) {
                            //build each ball item and put in the array
                            data.put(buildBallItem(firstInningsSummary.getJSONArray(j).getJSONObject(k)));
                            //build over end item and put in the array
                            data.put(buildOverSummary(firstInningsSummary.getJSONArray(j)));
                        } else {
                            //build each ball item and put in the array
                            data.put(buildBallItem(firstInningsSummary.getJSONArray(j).getJSONObject(k)));
                        }
                    }
                }
            } else {
                //get second innings full summary array
                secondInningsSummary = matchData.getJSONObject("innings2").getJSONArray("summary");
                //length of second innings summary array(over array)
                int length = secondInningsSummary.length();
                //get each over
                for (int j = 0; j < length; j++) {
                    //number of balls in this over
                    int lenOfOver = secondInningsSummary.getJSONArray(j).length();
                    //get each ball of each over
                    for (int k = 0; k < lenOfOver; k++) {
                        // Same rule as the first-innings loop: one header after each ball numbered
                        // "6", summarising the whole over array j.
                        if (secondInningsSummary.getJSONArray(j).getJSONObject(k).getString("ballno").equals("6")) {
                            //build each ball item and put in the array
                            data.put(buildBallItem(secondInningsSummary.getJSONArray(j).getJSONObject(k)));
                            //build over end item and put in the array
                            data.put(buildOverSummary(secondInningsSummary.getJSONArray(j)));
                        } else {
                            //build each ball item and put in the array
                            data.put(buildBallItem(secondInningsSummary.getJSONArray(j).getJSONObject(k)));
                        }
                    }
                }
            }
            //put the final array in the overall items array
            result.put("data", data);
        } catch (JSONException e) {
            // On failure the "data" key is never put, so the result handed to onSuccess has no
            // item array and no new adapter can be built from it.
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Turns one ball object from the innings summary into a "ball" list item. The item holds an
     * over.ball label, run and wicket flags, landmarks and HTML commentary. The method also
     * advances the hat-trick state in hatTrickCounts, so balls must be
     * passed in the order they are stored. On a wicket ball it writes b_landmark back into the
     * passed object, which is the same instance held in matchData's summary array. If a
     * JSONException is thrown part way, it is logged and the item is returned with only the keys
     * put so far.
     */
    public JSONObject buildBallItem(JSONObject data) {
        // A fresh object is needed for every ball because JSONArray.put in buildCommentaryData
        // stores this reference. Reusing one instance would make every ball entry in the list the
        // same object, all showing the last ball. The ballData field only ever points at the most
        // recent item.
        ballData = new JSONObject();
        try {
            //put type of item here
            ballData.put("type", "ball");
            //put over ball here
            overBall = String.valueOf(Integer.parseInt(data.getString("overno")) - 1) + "." + data.getString("ballno");
            ballData.put("over_ball", overBall);
            //put wicket status here
            ballData.put("wicket_status", data.getString("wicket"));
            //put ball name here
            ballData.put("ball_type_run", data.getString("ballname"));
            //put number of runs here
            ballData.put("runs", data.getString("b_runs"));
            //put freehit here
            ballData.put("freehit", data.getBoolean("freehit"));
            //put extras status here
            ballData.put("extra_status", "no");
            //put landmark here
            ballData.put("b_landmark", data.getString("b_landmark"));
            // Landmarks stay strings, and "0" means none. The adapter hides the landmark row only
            // when b_landmark, p1_landmark and p2_landmark are all "0".
            ballData.put("p1_landmark", data.getString("p1_landmark"));
            ballData.put("p2_landmark", data.getString("p2_landmark"));
            //check for wicket
            if (data.getString("wicket").equals("yes")) {
                //increment this bowler's hatTrickCount if wicket falls
                int hatTrickCount = hatTrickCounts.optInt(String.valueOf(data.getInt("b_index"))) + 1;
                //if this bowler's hatTrickCount is 3, put hatTrickCount to ball landmark
                //also check if hatTrickCount is greater or equal to 3 if yes then reset to 0
                if (hatTrickCount == 3) {
                    //set hat-trick in landmark
                    data.put("b_landmark", hatTrickCount);

                } else {
                    //else clear ball landmark
                    data.put("b_landmark", 0);
                }

                // A wicket ball raises this bowler's count in hatTrickCounts. On that bowler's
                // third wicket ball in a row, b_landmark becomes 3; otherwise every wicket ball
                // gets 0. Once the count reaches 3 it restarts at 0 whether or not a
                // hat-trick was recorded, so a fourth straight wicket starts a new run of one.
                // Example: three straight wicket balls by the same bowler give counts 1, 2, 3 and
                // b_landmark 0, 0, 3, then the count is back at 0.
                if (hatTrickCount >= 3) {
                    hatTrickCount = 0;
                }
                hatTrickCounts.put(String.valueOf(data.getInt("b_index")), hatTrickCount);

                //put bowler landmark here
                ballData.put("b_landmark", data.getString("b_landmark"));
                //check for out batsman
                //check for p1_out
                if (data.getString("p1_out").equals("yes")) {
                    //case for type of wicket
                    switch (data.getString("wicket_type")) {
                        // Only p1 is described when p1_out is "yes", even if p2_out is also "yes".
                        // A wicket_type not listed here, or a wicket ball with neither p1_out nor
                        // p2_out set to "yes", leaves commentaryText and subcommentaryText
                        // unchanged. Both are fields, so they still hold the text set for the
                        // previous ball.
                        case "Bowled":
                            // getString reads the int written into b_landmark above as "0" or "3".
                            // "0" means no hat-trick, and any other value takes the default case,
                            // which adds the hat-trick sentence. The same test repeats in every
                            // wicket case below.
                            switch (data.getString("b_landmark")) {
                                case "0":
                                    //update commentary and subcommentary for Bowled wicket
                                    commentaryText = "<html><b>" + data.getString("b_name") + " to " + data.getString("p1_name") + ", " + "BOWLED</b></html>";
                                    subcommentaryText = "<html>" + data.getString("p1_name") + " (B) " + data.getString("b_name") + "<br>" + data.getString("p1_total_runs") + " (" + data.getString("p1_balls") + "b " + data.getString("p1_total_4's") + "x4 " + data.getString("p1_total_6's") + "x6)</html>";
                                    break;
                                default:
                                    //update commentary and subcommentary for Bowled wicket when Hat-Trick is done
                                    commentaryText = "<html><b>" + data.getString("b_name") + " to " + data.getString("p1_name") + ", " + "BOWLED</b><br><b>" + data.getString("b_name") + " has done a Hat-Trick!</html>";
                                    subcommentaryText = "<html>" + data.getString("p1_name") + " (B) " + data.getString("b_name") + "<br>" + data.getString("p1_total_runs") + " (" + data.getString("p1_balls") + "b " + data.getString("p1_total_4's") + "x4 " + data.getString("p1_total_6's") + "x6)</html>";
                                    break;
                            }

                            break;
                        case "LBW":
                            switch (data.getString("b_landmark")) {
                                case "0":
                                    //update commentary and subcommentary for LBW wicket
                                    commentaryText = "<html><b>" + data.getString("b_name") + " to " + data.getString("p1_name") + ", " + "LBW</b></html>";
                                    subcommentaryText = "<html>" + data.getString("p1_name") + " (B) " + data.getString("b_name") + "<br>" + data.getString("p1_total_runs") + " (" + data.getString("p1_balls") + "b " + data.getString("p1_total_4's") + "x4 " + data.getString("p1_total_6's") + "x6)</html>";
                                    break;
                                default:
                                    //update commentary and subcommentary for LBW wicket when Hat-Trick is done
                                    commentaryText = "<html><b>" + data.getString("b_name") + " to " + data.getString("p1_name") + ", " + "LBW</b><br><b>" + data.getString("b_name") + " has done a Hat-Trick!</html>";
                                    subcommentaryText = "<html>" + data.getString("p1_name") + " (B) " + data.getString("b_name") + "<br>" + data.getString("p1_total_runs") + " (" + data.getString("p1_balls") + "b " + data.getString("p1_total_4's") + "x4 " + data.getString("p1_total_6's") + "x6)</html>";
                                    break;
                            }

                            break;
                        case "Hit Wicket":
                            switch (data.getString("b_landmark")) {
                                case "0":
                                    //update commentary and subcommentary for Hit Wicket wicket
                                    commentaryText = "<html><b>" + data.getString("b_name") + " to " + data.getString("p1_name") + ", " + "HIT WICKET</b></html>";
                                    subcommentaryText = "<html>" + data.getString("p1_name") + " (B) " + data.getString("b_name") + "<br>" + data.getString("p1_total_runs") + " (" + data.getString("p1_balls") + "b " + data.getString("p1_total_4's") + "x4 " + data.getString("p1_total_6's") + "x6)</html>";
                                    break;
                                default:
                                    //update commentary and subcommentary for Hit Wicket wicket when Hat-Trick is done
                                    commentaryText = "<html><b>" + data.getString("b_name") + " to " + data.getString("p1_name") + ", " + "HIT WICKET</b><br><b>" + data.getString("b_name") + " has done a Hat-Trick!</html>";
                                    subcommentaryText = "<html>" + data.getString("p1_name") + " (B) " + data.getString("b_name") + "<br>" + data.getString("p1_total_runs") + " (" + data.getString("p1_balls") + "b " + data.getString("p1_total_4's") + "x4 " + data.getString("p1_total_6's") + "x6)</html>";
                                    break;
                            }
                            break;
                        case "runout":
                            switch (data.getString("b_landmark")) {
                                case "0":
                                    //update commentary and subcommentary for runout wicket
                                    commentaryText = "<html><b>" + data.getString("b_name") + " to " + data.getString("p1_name") + ", " + "RUN OUT</b></html>";
                                    // Run out, caught and stumped name the fielder from t_name
                                    // with (R), (C) or (St); the other wicket types name only the
                                    // bowler.
                                    subcommentaryText = "<html>" + data.getString("p1_name") + " (B) " + data.getString("b_name") + " (R) " + data.getString("t_name") + "<br>" + data.getString("p1_total_runs") + " (" + data.getString("p1_balls") + "b " + data.getString("p1_total_4's") + "x4 " + data.getString("p1_total_6's") + "x6)</html>";
                                    break;
                                default:
                                    //update commentary and subcommentary for runout wicket when Hat-Trick is done
                                    commentaryText = "<html><b>" + data.getString("b_name") + " to " + data.getString("p1_name") + ", " + "RUN OUT</b><br><b>" + data.getString("b_name") + " has done a Hat-Trick!</html>";
                                    subcommentaryText = "<html>" + data.getString("p1_name") + " (B) " + data.getString("b_name") + " (R) " + data.getString("t_name") + "<br>" + data.getString("p1_total_runs") + " (" + data.getString("p1_balls") + "b " + data.getString("p1_total_4's") + "x4 " + data.getString("p1_total_6's") + "x6)</html>";
                                    break;
                            }

                            break;
                        case "caught":
                            switch (data.getString("b_landmark")) {
                                case "0":
                                    //update commentary and subcommentary for CATCH OUT wicket
                                    commentaryText = "<html><b>" + data.getString("b_name") + " to " + data.getString("p1_name") + ", " + "CATCH OUT</b></html>";
                                    subcommentaryText = "<html>" + data.getString("p1_name") + " (B) " + data.getString("b_name") + " (C) " + data.getString("t_name") + "<br>" + data.getString("p1_total_runs") + " (" + data.getString("p1_balls") + "b " + data.getString("p1_total_4's") + "x4 " + data.getString("p1_total_6's") + "x6)</html>";
                                    break;
                                default:
                                    //update commentary and subcommentary for CATCH OUT wicket when Hat-Trick is done
                                    commentaryText = "<html><b>" + data.getString("b_name") + " to " + data.getString("p1_name") + ", " + "CATCH OUT</b><br><b>" + data.getString("b_name") + " has done a Hat-Trick!</html>";
                                    subcommentaryText = "<html>" + data.getString("p1_name") + " (B) " + data.getString("b_name") + " (C) " + data.getString("t_name") + "<br>" + data.getString("p1_total_runs") + " (" + data.getString("p1_balls") + "b " + data.getString("p1_total_4's") + "x4 " + data.getString("p1_total_6's") + "x6)</html>";
                                    break;
                            }

                            break;
                        case "stumped":
                            switch (data.getString("b_landmark")) {
                                case "0":
                                    //update commentary and subcommentary for STUMP OUT wicket
                                    commentaryText = "<html><b>" + data.getString("b_name") + " to " + data.getString("p1_name") + ", " + "STUMP OUT</b></html>";
                                    subcommentaryText = "<html>" + data.getString("p1_name") + " (B) " + data.getString("b_name") + " (St) " + data.getString("t_name") + "<br>" + data.getString("p1_total_runs") + " (" + data.getString("p1_balls") + "b " + data.getString("p1_total_4's") + "x4 " + data.getString("p1_total_6's") + "x6)</html>";
                                    break;
                                default:
                                    //update commentary and subcommentary for STUMP OUT wicket when Hat-Trick is done
                                    commentaryText = "<html><b>" + data.getString("b_name") + " to " + data.getString("p1_name") + ", " + "STUMP OUT</b><br><b>" + data.getString("b_name") + " has done a Hat-Trick!</html>";
                                    subcommentaryText = "<html>" + data.getString("p1_name") + " (B) " + data.getString("b_name") + " (St) " + data.getString("t_name") + "<br>" + data.getString("p1_total_runs") + " (" + data.getString("p1_balls") + "b " + data.getString("p1_total_4's") + "x4 " + data.getString("p1_total_6's") + "x6)</html>";
                                    break;
                            }

                            break;
                        case "Hit ball Twice":
                            switch (data.getString("b_landmark")) {
                                case "0":
                                    //update commentary and subcommentary for HIT BALL TWICE wicket
                                    commentaryText = "<html><b>" + data.getString("b_name") + " to " + data.getString("p1_name") + ", " + "HIT BALL TWICE</b></html>";
                                    subcommentaryText = "<html>" + data.getString("p1_name") + " (B) " + data.getString("b_name") + "<br>" + data.getString("p1_total_runs") + " (" + data.getString("p1_balls") + "b " + data.getString("p1_total_4's") + "x4 " + data.getString("p1_total_6's") + "x6)</html>";
                                    break;
                                default:
                                    //update commentary and subcommentary for HIT BALL TWICE wicket when Hat-Trick is done
                                    commentaryText = "<html><b>" + data.getString("b_name") + " to " + data.getString("p1_name") + ", " + "HIT BALL TWICE</b><br><b>" + data.getString("b_name") + " has done a Hat-Trick!</html>";
                                    subcommentaryText = "<html>" + data.getString("p1_name") + " (B) " + data.getString("b_name") + "<br>" + data.getString("p1_total_runs") + " (" + data.getString("p1_balls") + "b " + data.getString("p1_total_4's") + "x4 " + data.getString("p1_total_6's") + "x6)</html>";
                                    break;
                            }

                            break;
                        case "Handled Ball":
                            switch (data.getString("b_landmark")) {
                                case "0":
                                    //update commentary and subcommentary for HANDLED BALL wicket
                                    commentaryText = "<html><b>" + data.getString("b_name") + " to " + data.getString("p1_name") + ", " + "HANDLED BALL</b></html>";
                                    subcommentaryText = "<html>" + data.getString("p1_name") + " (B) " + data.getString("b_name") + "<br>" + data.getString("p1_total_runs") + " (" + data.getString("p1_balls") + "b " + data.getString("p1_total_4's") + "x4 " + data.getString("p1_total_6's") + "x6)</html>";
                                    break;
                                default:
                                    //update commentary and subcommentary for HANDLED BALL wicket when Hat-Trick is done
                                    commentaryText = "<html><b>" + data.getString("b_name") + " to " + data.getString("p1_name") + ", " + "HANDLED BALL</b><br><b>" + data.getString("b_name") + " has done a Hat-Trick!</html>";
                                    subcommentaryText = "<html>" + data.getString("p1_name") + " (B) " + data.getString("b_name") + "<br>" + data.getString("p1_total_runs") + " (" + data.getString("p1_balls") + "b " + data.getString("p1_total_4's") + "x4 " + data.getString("p1_total_6's") + "x6)</html>";
                                    break;
                            }

                            break;
                        case "Obstructing the Field":
                            switch (data.getString("b_landmark")) {
                                case "0":
                                    //update commentary and subcommentary for OBSTRUCTED THE FIELD wicket
                                    commentaryText = "<html><b>" + data.getString("b_name") + " to " + data.getString("p1_name") + ", " + "OBSTRUCTED THE FIELD</b></html>";
                                    subcommentaryText = "<html>" + data.getString("p1_name") + " (B) " + data.getString("b_name") + "<br>" + data.getString("p1_total_runs") + " (" + data.getString("p1_balls") + "b " + data.getString("p1_total_4's") + "x4 " + data.getString("p1_total_6's") + "x6)</html>";
                                    break;
                                default:
                                    //update commentary and subcommentary for OBSTRUCTED THE FIELD wicket when Hat-Trick is done
                                    commentaryText = "<html><b>" + data.getString("b_name") + " to " + data.getString("p1_name") + ", " + "OBSTRUCTED THE FIELD</b><br><b>" + data.getString("b_name") + " has done a Hat-Trick!</html>";
                                    subcommentaryText = "<html>" + data.getString("p1_name") + " (B) " + data.getString("b_name") + "<br>" + data.getString("p1_total_runs") + " (" + data.getString("p1_balls") + "b " + data.getString("p1_total_4's") + "x4 " + data.getString("p1_total_6's") + "x6)</html>";
                                    break;
                            }

                            break;
                        case "Timedout":
                            switch (data.getString("b_landmark")) {
                                case "0":
                                    //update commentary and subcommentary for TIMED OUT wicket
                                    commentaryText = "<html><b>" + data.getString("b_name") + " to " + data.getString("p1_name") + ", " + "TIMED OUT</b></html>";
                                    subcommentaryText = "<html>" + data.getString("p1_name") + " (B) " + data.getString("b_name") + "<br>" + data.getString("p1_total_runs") + " (" + data.getString("p1_balls") + "b " + data.getString("p1_total_4's") + "x4 " + data.getString("p1_total_6's") + "x6)</html>";
                                    break;
                                default:
                                    //update commentary and subcommentary for TIMED OUT wicket when Hat-Trick is done
                                    commentaryText = "<html><b>" + data.getString("b_name") + " to " + data.getString("p1_name") + ", " + "TIMED OUT</b><br><b>" + data.getString("b_name") + " has done a Hat-Trick!</html>";
                                    subcommentaryText = "<html>" + data.getString("p1_name") + " (B) " + data.getString("b_name") + "<br>" + data.getString("p1_total_runs") + " (" + data.getString("p1_balls") + "b " + data.getString("p1_total_4's") + "x4 " + data.getString("p1_total_6's") + "x6)</html>";
                                    break;
                            }
                            break;
                    }

                } else if (data.getString("p2_out").equals("yes")) {
                    //check for p2_out
                    //case for type of wicket
                    switch (data.getString("wicket_type")) {
                        // Same texts as the p1 branch, built from the p2_ keys for the batsman who
                        // is out.
                        case "Bowled":
                            switch (data.getString("b_landmark")) {
                                case "0":
                                    //update commentary and subcommentary for Bowled wicket
                                    commentaryText = "<html><b>" + data.getString("b_name") + " to " + data.getString("p2_name") + ", " + "BOWLED</b></html>";
                                    subcommentaryText = "<html>" + data.getString("p2_name") + " (B) " + data.getString("b_name") + "<br>" + data.getString("p2_total_runs") + " (" + data.getString("p2_balls") + "b " + data.getString("p2_total_4's") + "x4 " + data.getString("p2_total_6's") + "x6)</html>";
                                    break;
                                default:
                                    //update commentary and subcommentary for Bowled wicket when Hat-Trick is done
                                    commentaryText = "<html><b>" + data.getString("b_name") + " to " + data.getString("p2_name") + ", " + "BOWLED</b><br><b>" + data.getString("b_name") + " has done a Hat-Trick!</html>";
                                    subcommentaryText = "<html>" + data.getString("p2_name") + " (B) " + data.getString("b_name") + "<br>" + data.getString("p2_total_runs") + " (" + data.getString("p2_balls") + "b " + data.getString("p2_total_4's") + "x4 " + data.getString("p2_total_6's") + "x6)</html>";
                                    break;
                            }
                            break;
                        case "LBW":
                            switch (data.getString("b_landmark")) {
                                case "0":
                                    //update commentary and subcommentary for LBW wicket
                                    commentaryText = "<html><b>" + data.getString("b_name") + " to " + data.getString("p2_name") + ", " + "LBW</b></html>";
                                    subcommentaryText = "<html>" + data.getString("p2_name") + " (B) " + data.getString("b_name") + "<br>" + data.getString("p2_total_runs") + " (" + data.getString("p2_balls") + "b " + data.getString("p2_total_4's") + "x4 " + data.getString("p2_total_6's") + "x6)</html>";
                                    break;
                                default:
                                    //update commentary and subcommentary for LBW wicket when Hat-Trick is done
                                    commentaryText = "<html><b>" + data.getString("b_name") + " to " + data.getString("p2_name") + ", " + "LBW</b><br><b>" + data.getString("b_name") + " has done a Hat-Trick!</html>";
                                    subcommentaryText = "<html>" + data.getString("p2_name") + " (B) " + data.getString("b_name") + "<br>" + data.getString("p2_total_runs") + " (" + data.getString("p2_balls") + "b " + data.getString("p2_total_4's") + "x4 " + data.getString("p2_total_6's") + "x6)</html>";
                                    break;
                            }
                            break;
                        case "Hit Wicket":
                            switch (data.getString("b_landmark")) {
                                case "0":
                                    //update commentary and subcommentary for HIT WICKET wicket
                                    commentaryText = "<html><b>" + data.getString("b_name") + " to " + data.getString("p2_name") + ", " + "HIT WICKET</b></html>";
                                    subcommentaryText = "<html>" + data.getString("p2_name") + " (B) " + data.getString("b_name") + "<br>" + data.getString("p2_total_runs") + " (" + data.getString("p2_balls") + "b " + data.getString("p2_total_4's") + "x4 " + data.getString("p2_total_6's") + "x6)</html>";
                                    break;
                                default:
                                    //update commentary and subcommentary for HIT WICKET wicket when Hat-Trick is done
                                    commentaryText = "<html><b>" + data.getString("b_name") + " to " + data.getString("p2_name") + ", " + "HIT WICKET</b><br><b>" + data.getString("b_name") + " has done a Hat-Trick!</html>";
                                    subcommentaryText = "<html>" + data.getString("p2_name") + " (B) " + data.getString("b_name") + "<br>" + data.getString("p2_total_runs") + " (" + data.getString("p2_balls") + "b " + data.getString("p2_total_4's") + "x4 " + data.getString("p2_total_6's") + "x6)</html>";
                                    break;
                            }
                            break;
                        case "runout":
                            switch (data.getString("b_landmark")) {
                                case "0":
                                    //update commentary and subcommentary for runout wicket
                                    commentaryText = "<html><b>" + data.getString("b_name") + " to " + data.getString("p2_name") + ", " + "RUN OUT</b></html>";
                                    subcommentaryText = "<html>" + data.getString("p2_name") + " (B) " + data.getString("b_name") + " (R) " + data.getString("t_name") + "<br>" + data.getString("p2_total_runs") + " (" + data.getString("p2_balls") + "b " + data.getString("p2_total_4's") + "x4 " + data.getString("p2_total_6's") + "x6)</html>";
                                    break;
                                default:
                                    //update commentary and subcommentary for runout wicket when Hat-Trick is done
                                    commentaryText = "<html><b>" + data.getString("b_name") + " to " + data.getString("p2_name") + ", " + "RUN OUT</b><br><b>" + data.getString("b_name") + " has done a Hat-Trick!</html>";
                                    subcommentaryText = "<html>" + data.getString("p2_name") + " (B) " + data.getString("b_name") + " (R) " + data.getString("t_name") + "<br>" + data.getString("p2_total_runs") + " (" + data.getString("p2_balls") + "b " + data.getString("p2_total_4's") + "x4 " + data.getString("p2_total_6's") + "x6)</html>";
                                    break;
                            }
                            break;
                        case "caught":
                            switch (data.getString("b_landmark")) {
                                case "0":
                                    //update commentary and subcommentary for CATCH OUT wicket
                                    commentaryText = "<html><b>" + data.getString("b_name") + " to " + data.getString("p2_name") + ", " + "CATCH OUT</b></html>";
                                    subcommentaryText = "<html>" + data.getString("p2_name") + " (B) " + data.getString("b_name") + " (C) " + data.getString("t_name") + "<br>" + data.getString("p2_total_runs") + " (" + data.getString("p2_balls") + "b " + data.getString("p2_total_4's") + "x4 " + data.getString("p2_total_6's") + "x6)</html>";
                                    break;
                                default:
                                    //update commentary and subcommentary for CATCH OUT wicket when Hat-Trick is done
                                    commentaryText = "<html><b>" + data.getString("b_name") + " to " + data.getString("p2_name") + ", " + "CATCH OUT</b><br><b>" + data.getString("b_name") + " has done a Hat-Trick!</html>";
                                    subcommentaryText = "<html>" + data.getString("p2_name") + " (B) " + data.getString("b_name") + " (C) " + data.getString("t_name") + "<br>" + data.getString("p2_total_runs") + " (" + data.getString("p2_balls") + "b " + data.getString("p2_total_4's") + "x4 " + data.getString("p2_total_6's") + "x6)</html>";
                                    break;
                            }
                            break;
                        case "stumped":
                            switch (data.getString("b_landmark")) {
                                case "0":
                                    //update commentary and subcommentary for STUMP OUT wicket
                                    commentaryText = "<html><b>" + data.getString("b_name") + " to " + data.getString("p2_name") + ", " + "STUMP OUT</b></html>";
                                    subcommentaryText = "<html>" + data.getString("p2_name") + " (B) " + data.getString("b_name") + " (St) " + data.getString("t_name") + "<br>" + data.getString("p2_total_runs") + " (" + data.getString("p2_balls") + "b " + data.getString("p2_total_4's") + "x4 " + data.getString("p2_total_6's") + "x6)</html>";
                                    break;
                                default:
                                    //update commentary and subcommentary for STUMP OUT wicket when Hat-Trick is done
                                    commentaryText = "<html><b>" + data.getString("b_name") + " to " + data.getString("p2_name") + ", " + "STUMP OUT</b><br><b>" + data.getString("b_name") + " has done a Hat-Trick!</html>";
                                    subcommentaryText = "<html>" + data.getString("p2_name") + " (B) " + data.getString("b_name") + " (St) " + data.getString("t_name") + "<br>" + data.getString("p2_total_runs") + " (" + data.getString("p2_balls") + "b " + data.getString("p2_total_4's") + "x4 " + data.getString("p2_total_6's") + "x6)</html>";
                                    break;
                            }
                            break;
                        case "Hit ball Twice":
                            switch (data.getString("b_landmark")) {
                                case "0":
                                    //update commentary and subcommentary for HIT BALL TWICE wicket
                                    commentaryText = "<html><b>" + data.getString("b_name") + " to " + data.getString("p2_name") + ", " + "HIT BALL TWICE</b></html>";
                                    subcommentaryText = "<html>" + data.getString("p2_name") + " (B) " + data.getString("b_name") + "<br>" + data.getString("p2_total_runs") + " (" + data.getString("p2_balls") + "b " + data.getString("p2_total_4's") + "x4 " + data.getString("p2_total_6's") + "x6)</html>";
                                    break;
                                default:
                                    //update commentary and subcommentary for HIT BALL TWICE wicket when Hat-Trick is done
                                    commentaryText = "<html><b>" + data.getString("b_name") + " to " + data.getString("p2_name") + ", " + "HIT BALL TWICE</b><br><b>" + data.getString("b_name") + " has done a Hat-Trick!</html>";
                                    subcommentaryText = "<html>" + data.getString("p2_name") + " (B) " + data.getString("b_name") + "<br>" + data.getString("p2_total_runs") + " (" + data.getString("p2_balls") + "b " + data.getString("p2_total_4's") + "x4 " + data.getString("p2_total_6's") + "x6)</html>";
                                    break;
                            }
                            break;
                        case "Handled Ball":
                            switch (data.getString("b_landmark")) {
                                case "0":
                                    //update commentary and subcommentary for HANDLED BALL wicket
                                    commentaryText = "<html><b>" + data.getString("b_name") + " to " + data.getString("p2_name") + ", " + "HANDLED BALL</b></html>";
                                    subcommentaryText = "<html>" + data.getString("p2_name") + " (B) " + data.getString("b_name") + "<br>" + data.getString("p2_total_runs") + " (" + data.getString("p2_balls") + "b " + data.getString("p2_total_4's") + "x4 " + data.getString("p2_total_6's") + "x6)</html>";
                                    break;
                                default:
                                    //update commentary and subcommentary for HANDLED BALL wicket when Hat-Trick is done
                                    commentaryText = "<html><b>" + data.getString("b_name") + " to " + data.getString("p2_name") + ", " + "HANDLED BALL</b><br><b>" + data.getString("b_name") + " has done a Hat-Trick!</html>";
                                    subcommentaryText = "<html>" + data.getString("p2_name") + " (B) " + data.getString("b_name") + "<br>" + data.getString("p2_total_runs") + " (" + data.getString("p2_balls") + "b " + data.getString("p2_total_4's") + "x4 " + data.getString("p2_total_6's") + "x6)</html>";
                                    break;
                            }
                            break;
                        case "Obstructing the Field":
                            switch (data.getString("b_landmark")) {
                                case "0":
                                    //update commentary and subcommentary for OBSTRUCTED THE FIELD wicket
                                    commentaryText = "<html><b>" + data.getString("b_name") + " to " + data.getString("p2_name") + ", " + "OBSTRUCTED THE FIELD</b></html>";
                                    subcommentaryText = "<html>" + data.getString("p2_name") + " (B) " + data.getString("b_name") + "<br>" + data.getString("p2_total_runs") + " (" + data.getString("p2_balls") + "b " + data.getString("p2_total_4's") + "x4 " + data.getString("p2_total_6's") + "x6)</html>";
                                    break;
                                default:
                                    //update commentary and subcommentary for OBSTRUCTED THE FIELD wicket when Hat-Trick is done
                                    commentaryText = "<html><b>" + data.getString("b_name") + " to " + data.getString("p2_name") + ", " + "OBSTRUCTED THE FIELD</b><br><b>" + data.getString("b_name") + " has done a Hat-Trick!</html>";
                                    subcommentaryText = "<html>" + data.getString("p2_name") + " (B) " + data.getString("b_name") + "<br>" + data.getString("p2_total_runs") + " (" + data.getString("p2_balls") + "b " + data.getString("p2_total_4's") + "x4 " + data.getString("p2_total_6's") + "x6)</html>";
                                    break;
                            }
                            break;
                        case "Timedout":
                            switch (data.getString("b_landmark")) {
                                case "0":
                                    //update commentary and subcommentary for TIMED OUT wicket
                                    commentaryText = "<html><b>" + data.getString("b_name") + " to " + data.getString("p2_name") + ", " + "TIMED OUT</b></html>";
                                    subcommentaryText = "<html>" + data.getString("p2_name") + " (B) " + data.getString("b_name") + "<br>" + data.getString("p2_total_runs") + " (" + data.getString("p2_balls") + "b " + data.getString("p2_total_4's") + "x4 " + data.getString("p2_total_6's") + "x6)</html>";
                                    break;
                                default:
                                    //update commentary and subcommentary for TIMED OUT wicket when Hat-Trick is done
                                    commentaryText = "<html><b>" + data.getString("b_name") + " to " + data.getString("p2_name") + ", " + "TIMED OUT</b><br><b>" + data.getString("b_name") + " has done a Hat-Trick!</html>";
                                    subcommentaryText = "<html>" + data.getString("p2_name") + " (B) " + data.getString("b_name") + "<br>" + data.getString("p2_total_runs") + " (" + data.getString("p2_balls") + "b " + data.getString("p2_total_4's") + "x4 " + data.getString("p2_total_6's") + "x6)</html>";
                                    break;
                            }
                            break;
                    }

                }
            } else {
                //for no wicket and normal commentary
                // Any ball without a wicket breaks its bowler's hat-trick run, wides and no-balls
                // included, since they pass through here too. Unless a batsman retired, s_pos 0 puts p1_name
                // into currentBatsmanName for the texts below, and any other value puts p2_name.
                hatTrickCounts.remove(String.valueOf(data.optInt("b_index", -1)));
                //check for retired batsman
                if (data.getString("p1_out").equals("retired")) {
                    //update commentary for retired batsman
                    commentaryText = "<html><b>" + data.getString("p1_name") + " got RETIRED HURT</b></html>";
                    subcommentaryText = "<html>" + data.getString("p1_name") + " - " + data.getString("p1_total_runs") + " (" + data.getString("p1_balls") + "b " + data.getString("p1_total_4's") + "x4 " + data.getString("p1_total_6's") + "x6)</html>";
                } else if (data.getString("p2_out").equals("retired")) {
                    //update commentary for retired batsman
                    commentaryText = "<html><b>" + data.getString("p2_name") + " got RETIRED HURT</b></html>";
                    subcommentaryText = "<html>" + data.getString("p2_name") + " - " + data.getString("p2_total_runs") + " (" + data.getString("p2_balls") + "b " + data.getString("p2_total_4's") + "x4 " + data.getString("p2_total_6's") + "x6)</html>";
                }
                //check which batsman is on strike and put it in a temp name variable
                else if (data.getInt("s_pos") == 0) {
                    //if p1 on strike let temp name be p1_name
                    currentBatsmanName = data.getString("p1_name");
                } else {
                    //if p2 on strike let temp name be p2_name
                    currentBatsmanName = data.getString("p2_name");
                }

                //check for extras
                if (!data.getString("extra_type").equals("")) {
                    //put extras status here
                    ballData.put("extra_status", "yes");
                    // extra_status is "yes" for any non-empty extra_type, but only bye, legbye,
                    // wide and noball get text here. Any other value leaves commentaryText as
                    // already set. b_runs is shown as the count, so a wide with b_runs 2 reads "2
                    // WIDE(s)".
                    switch (data.getString("extra_type")) {
                        case "bye":
                            //update commentary and subcommentary for bye
                            commentaryText = "<html>" + data.getString("b_name") + " to " + currentBatsmanName + " , <b>" + data.get("b_runs").toString() + " BYES(s)</b></html>";
                            subcommentaryText = "";
                            break;
                        case "legbye":
                            //update commentary and subcommentary for legbye
                            commentaryText = "<html>" + data.getString("b_name") + " to " + currentBatsmanName + " , <b>" + data.get("b_runs").toString() + " LEG BYES(s)</b></html>";
                            subcommentaryText = "";
                            break;
                        case "wide":
                            //update commentary and subcommentary for wide
                            commentaryText = "<html>" + data.getString("b_name") + " to " + currentBatsmanName + " , <b>" + data.get("b_runs").toString() + " WIDE(s)</b></html>";
                            subcommentaryText = "";
                            break;
                        // With runstatus "yes" the text reads "NOBALL , n RUN(s)". It can add the
                        // striker's landmark, chosen by s_pos: p1_landmark for 0, p2_landmark
                        // otherwise. Any other runstatus gives "n NOBALL(s)", with n taken from
                        // b_runs.
                        case "noball":
                            //check for runs
                            if (data.getString("runstatus").equals("yes")) {
                                //if runs happens, check for landmark
                                if (data.getInt("s_pos") == 0) {

                                    // "0" means no landmark, so no second line is added. Any other
                                    // value is shown as runs reached; for example, p1_landmark
                                    // "50" adds "has scored 50 runs" under the ball text.
                                    if (data.getString("p1_landmark").equals("0")) {
                                        //update commentary and subcommentary for noball and runs
                                        commentaryText = "<html>" + data.getString("b_name") + " to " + currentBatsmanName + " , <b> NOBALL , " + data.get("b_runs").toString() + " RUN(s)</b></html>";
                                        subcommentaryText = "";
                                    } else {
                                        //update commentary and subcommentary for noball and runs and landmark
                                        commentaryText = "<html>" + data.getString("b_name") + " to " + currentBatsmanName + " , <b> NOBALL , " + data.get("b_runs").toString() + " RUN(s)</b><br><b>" + currentBatsmanName + " has scored " + data.getString("p1_landmark") + " runs</b></html>";
                                        subcommentaryText = "";

                                    }

                                } else {
                                    if (data.getString("p2_landmark").equals("0")) {
                                        //update commentary and subcommentary for noball and runs
                                        commentaryText = "<html>" + data.getString("b_name") + " to " + currentBatsmanName + " , <b> NOBALL , " + data.get("b_runs").toString() + " RUN(s)</b></html>";
                                        subcommentaryText = "";
                                    } else {
                                        //update commentary and subcommentary for noball and runs and landmark
                                        commentaryText = "<html>" + data.getString("b_name") + " to " + currentBatsmanName + " , <b> NOBALL , " + data.get("b_runs").toString() + " RUN(s)</b><br><b>" + currentBatsmanName + " has scored " + data.getString("p2_landmark") + " runs</b></html>";
                                        subcommentaryText = "";
                                    }

                                }

                            }
                            //if no run only
                            else {
                                //update commentary and subcommentary for noball without runs
                                commentaryText = "<html>" + data.getString("b_name") + " to " + currentBatsmanName + " , <b>" + data.get("b_runs").toString() + " NOBALL(s)</b></html>";
                                subcommentaryText = "";
                            }
                            break;

                    }
                }
                //for no wicket, no extras and no retirement
                else if (!data.getString("p1_out").equals("retired") && !data.getString("p2_out").equals("retired")) {
                    //put extras status here
                    ballData.put("extra_status", "no");
                    //check for landmark
                    if (data.getInt("s_pos") == 0) {
                        //if landmark build commentary accordingly
                        if (data.getString("p1_landmark").equals("0")) {
                            //update commentary and subcommentary for normal run
                            commentaryText = "<html>" + data.getString("b_name") + " to " + currentBatsmanName + " , <b>" + data.get("b_runs").toString() + " RUN(s)</b></html>";
                            // Plain ball with no extras: a landmark line is added only when the
                            // striker's landmark, picked by s_pos, is not "0". subcommentary stays
                            // empty, so the adapter hides that row.
                            subcommentaryText = "";
                        } else {
                            //update commentary and subcommentary for normal run when landmark is done
                            commentaryText = "<html>" + data.getString("b_name") + " to " + currentBatsmanName + " , <b>" + data.get("b_runs").toString() + " RUN(s)</b><br><b>" + currentBatsmanName + " has scored " + data.getString("p1_landmark") + " runs</b></html>";
                            subcommentaryText = "";
                        }

                    } else {
                        //if landmark build commentary accordingly
                        if (data.getString("p2_landmark").equals("0")) {
                            //update commentary and subcommentary for normal run
                            commentaryText = "<html>" + data.getString("b_name") + " to " + currentBatsmanName + " , <b>" + data.get("b_runs").toString() + " RUN(s)</b></html>";
                            subcommentaryText = "";
                        } else {
                            //update commentary and subcommentary for normal run when landmark is done
                            commentaryText = "<html>" + data.getString("b_name") + " to " + currentBatsmanName + " , <b>" + data.get("b_runs").toString() + " RUN(s)</b><br><b>" + currentBatsmanName + " has scored " + data.getString("p2_landmark") + " runs</b></html>";
                            subcommentaryText = "";
                        }

                    }
                }

            }
            //put commentaryText here
            ballData.put("commentary", commentaryText);
            //put subcommentaryText here
            ballData.put("subcommentary", subcommentaryText);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        //returning ball object
        return ballData;
    }

    /**
     * Adapter over the flat item array from buildCommentaryData. One row layout holds both the
     * over header and the ball layout, toggled by visibility. Rows are recycled between headers
     * and balls, so each bind must set every visibility and style it relies on.
     */
    private class CommentaryAdapter extends RecyclerView.Adapter<CommentaryAdapter.CommentaryViewHolder> {
        public String tag = "ChatAdapter";
        JSONObject currentItem;
        private JSONArray items;


        public CommentaryAdapter(JSONArray arr) {
            items = arr;
        }


        @Override
        public CommentaryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateViewHolder(parent, viewType);
        }

        public CommentaryViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.commentary_item, parent, false);
            return new CommentaryViewHolder(v);
        }

        @Override
        public void onBindViewHolder(CommentaryViewHolder holder, final int position) {
            bindHolder(holder, position);
        }

        public void bindHolder(CommentaryViewHolder holder, final int position) {
            try {
                //get current object data
                currentItem = items.getJSONObject(position);
                //true when item is an over summary
                if (currentItem.get("type").equals("header")) {
                    //show over summary layout
                    holder.ballLayout.setVisibility(View.GONE);
                    // Header rows hide the ball layout; the ball branch below does the reverse,
                    // since both share one recycled row.
                    holder.overHeaderLayout.setVisibility(View.VISIBLE);
                    //set over number
                    holder.overText.setText("End of Over : " + currentItem.get("over").toString());
                    //set run on over
                    holder.runsText.setText(currentItem.get("runs").toString());
                    //set 4's on over
                    holder.foursText.setText(currentItem.get("4s").toString());
                    //set 6's on over
                    holder.sixesText.setText(currentItem.get("6s").toString());
                    //set byes on over
                    holder.byesText.setText(currentItem.get("byes").toString() + " Bye(s)");
                    //set wides on over
                    holder.widesText.setText(currentItem.get("wides").toString() + " WD");
                    //set noballs on over
                    holder.noBallsText.setText(currentItem.get("noballs").toString() + " NB");
                    //set wicket on over
                    holder.wicketsText.setText(currentItem.get("wickets").toString());
                    //check for striker position
                    if (currentItem.get("s_pos").toString().equals("0")) {
                        //change striker and runner icon as per position
                        holder.strikerStrikeIcon.setImageResource(R.drawable.ic_batsmen);
                        // s_pos is compared by its string form because it was stored as an int.
                        // "0" gives the striker row the batsman icon, and any other value swaps
                        // the two icons.
                        holder.runnerStrikeIcon.setImageResource(R.drawable.pla4_icon_runner);
                    } else {
                        //change striker and runner icon as per position
                        holder.strikerStrikeIcon.setImageResource(R.drawable.pla4_icon_runner);
                        holder.runnerStrikeIcon.setImageResource(R.drawable.ic_batsmen);
                    }
                    //load images
                    ProfileImageLoader.loadImageWithFallback(getActivity(), holder.strikerImage, currentItem.getString("striker_pic"), R.drawable.male);
                    ProfileImageLoader.loadImageWithFallback(getActivity(), holder.runnerImage, currentItem.getString("runner_pic"), R.drawable.male);
                    ProfileImageLoader.loadImageWithFallback(getActivity(), holder.bowlerImage, currentItem.getString("b_pic"), R.drawable.male);
                    //set striker name
                    holder.strikerNameText.setText(currentItem.getString("striker_name"));
                    //set runner name
                    holder.runnerNameText.setText(currentItem.getString("runner_name"));
                    //set bowler name
                    holder.bowlerNameText.setText(currentItem.getString("b_name"));
                    //set striker score
                    holder.strikerScoreText.setText(currentItem.getString("striker_runs"));
                    //set runner score
                    holder.runnerScoreText.setText(currentItem.getString("runner_runs"));
                    //set bowler score
                    holder.bowlerScoreText.setText(FormatUtil.fromHtml(currentItem.getString("b_text")));
                    //set striker balls
                    holder.strikerBallsText.setText("(" + currentItem.getString("striker_balls") + ")");
                    //set runner balls
                    holder.runnerBallsText.setText("(" + currentItem.getString("runner_balls") + ")");
                    //set match score
                    holder.matchScoreText.setText("Score : " + currentItem.getString("score_text"));
                } else {
                    //true when data is ball runs
                    //show ball layout
                    holder.ballLayout.setVisibility(View.VISIBLE);
                    //hide over header and extra badge
                    holder.overHeaderLayout.setVisibility(View.GONE);
                    // The badge is hidden first because a recycled row may still show the previous
                    // ball's badge. The wicket, extras and free-hit checks below only ever make it
                    // visible.
                    holder.extraBadge.setVisibility(View.GONE);
                    //style the ball
                    if (Integer.parseInt(currentItem.getString("runs")) < 4 || Integer.parseInt(currentItem.getString("runs")) > 6 || currentItem.getString("runs").equals("5")) {
                        //set text color of ball type
                        holder.ballTypeText.setTextColor(ContextCompat.getColor(getActivity(), R.color.primary_text));
                        //set text background of ball type
                        holder.ballTypeText.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.scoring_balls));
                        //set line color
                        holder.lineLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.base_text));
                    }
                    // Runs of 4 or 6 get the green style. Every other value already got the
                    // default style in the test above, so exactly one of the two applies before
                    // the wicket, extras and free-hit checks override it. runs must parse as an
                    // int, or NumberFormatException escapes this bind.
                    if (currentItem.getString("runs").equals("4") || currentItem.getString("runs").equals("6")) {
                        //set text color of ball type
                        holder.ballTypeText.setTextColor(ContextCompat.getColor(getActivity(), R.color.card_background));
                        //set text background of ball type
                        holder.ballTypeText.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.scoring_green));
                        //set line color
                        holder.lineLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorAccent));
                    }

                    // Wicket styling comes after the run styling, so it overrides the green
                    // boundary colours. buildBallItem sets extra_status to "yes" only on
                    // non-wicket balls, so this block and the extras block never both run for one
                    // item.
                    if (currentItem.getString("wicket_status").equals("yes")) {
                        //show wicket badge
                        holder.extraBadge.setVisibility(View.VISIBLE);
                        //set text color of wicket badge
                        holder.extraBadge.setTextColor(ContextCompat.getColor(getActivity(), R.color.card_background));
                        //set text background of wicket badge
                        holder.extraBadge.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.red_circle));
                        //set text in wicket badge
                        holder.extraBadge.setText(currentItem.getString("ball_type_run"));
                        //set text color of ball type
                        holder.ballTypeText.setTextColor(ContextCompat.getColor(getActivity(), R.color.primary_text));
                        //set text background of ball type
                        holder.ballTypeText.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.scoring_balls));
                        //set line color
                        holder.lineLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.red));
                    }

                    // Extras use their own badge and line colour and show ball_type_run in the
                    // badge. Since this runs after the wicket check, it would win if both flags
                    // were ever set.
                    if (currentItem.getString("extra_status").equals("yes")) {
                        //show extras badge
                        holder.extraBadge.setVisibility(View.VISIBLE);
                        //set text color of extras badge
                        holder.extraBadge.setTextColor(ContextCompat.getColor(getActivity(), R.color.card_background));
                        //set text background of extras badge
                        holder.extraBadge.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.extra_c_circle));
                        //set text in extras badge
                        holder.extraBadge.setText(currentItem.getString("ball_type_run"));
                        //set line color
                        holder.lineLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.extra_c));
                        //set text color of ball type
                        holder.ballTypeText.setTextColor(ContextCompat.getColor(getActivity(), R.color.primary_text));
                        //set text background of ball type
                        holder.ballTypeText.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.scoring_balls));
                    }

                    //check for freehit
                    if (currentItem.getString("ball_type_run").equals("FH")) {
                        //show extras badge
                        holder.extraBadge.setVisibility(View.VISIBLE);
                        //set text color of extras badge
                        holder.extraBadge.setTextColor(ContextCompat.getColor(getActivity(), R.color.card_background));
                        //set text background of extras badge
                        holder.extraBadge.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.extra_c_circle));
                        //set text in extras badge
                        holder.extraBadge.setText("FH");
                        //set line color
                        holder.lineLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.extra_c));
                        //set text color of ball type
                        holder.ballTypeText.setTextColor(ContextCompat.getColor(getActivity(), R.color.primary_text));
                        //set text background of ball type
                        holder.ballTypeText.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.scoring_balls));
                    }
                    //set over ball number
                    holder.overBallText.setText(currentItem.getString("over_ball"));
                    //set ball type run
                    holder.ballTypeText.setText(currentItem.getString("runs"));
                    //set commentary
                    holder.commentaryText.setText(FormatUtil.fromHtml(currentItem.getString("commentary")));
                    //conditionally set subcommentary
                    if (currentItem.getString("subcommentary").equals("")) {
                        //hide subcommentary
                        holder.subcommentaryText.setVisibility(View.GONE);
                    } else {
                        //show subcommentary
                        holder.subcommentaryText.setVisibility(View.VISIBLE);
                        //set subcommentary
                        holder.subcommentaryText.setText(FormatUtil.fromHtml(currentItem.getString("subcommentary")));
                    }
                    //conditionally set landmark
                    if (currentItem.getString("b_landmark").equals("0") && currentItem.getString("p1_landmark").equals("0") && currentItem.getString("p2_landmark").equals("0")) {
                        //hide landmark
                        holder.landmarkText.setVisibility(View.GONE);
                    } else {
                        //show landmark
                        holder.landmarkText.setVisibility(View.VISIBLE);
                        //set landmark
                        if (!currentItem.getString("b_landmark").equals("0")) {
                            // When more than one landmark is not "0", the later checks overwrite
                            // the text. So p2_landmark wins over p1_landmark, and both win over
                            // b_landmark. For example, b_landmark "3" with p1_landmark "50" shows
                            // "50".
                            holder.landmarkText.setText(currentItem.getString("b_landmark"));
                        }
                        if (!currentItem.getString("p1_landmark").equals("0")) {
                            holder.landmarkText.setText(currentItem.getString("p1_landmark"));
                        }
                        if (!currentItem.getString("p2_landmark").equals("0")) {
                            holder.landmarkText.setText(currentItem.getString("p2_landmark"));
                        }

                    }
                }
            } catch (JSONException e) {
                // A bad item is only logged. The row keeps whatever was set before the exception,
                // which may include values from its previous binding.
                e.printStackTrace();
            }

        }

        @Override
        public int getItemCount() {
            // One row per item, over headers included.
            return items.length();
        }


        public class CommentaryViewHolder extends RecyclerView.ViewHolder {
            TextView overBallText, ballTypeText, commentaryText, subcommentaryText, landmarkText, extraBadge, overText, runsText, foursText, sixesText, byesText, widesText, noBallsText, wicketsText, matchScoreText, strikerNameText, runnerNameText, bowlerNameText, strikerScoreText, runnerScoreText, bowlerScoreText, strikerBallsText, runnerBallsText;
            LinearLayout ballLayout, overHeaderLayout;
            RelativeLayout lineLayout;
            ImageView strikerStrikeIcon, runnerStrikeIcon, bowlerStrikeIcon, strikerImage, runnerImage, bowlerImage;

            /**
             * View lookups are done once per inflated row and reused on every later bind.
             */
            public CommentaryViewHolder(View itemView) {
                super(itemView);
                overBallText = (TextView) itemView.findViewById(R.id.over_ball);
                ballTypeText = (TextView) itemView.findViewById(R.id.ball_type_run);
                ballLayout = (LinearLayout) itemView.findViewById(R.id.ball_layout);
                overHeaderLayout = (LinearLayout) itemView.findViewById(R.id.over_header);
                commentaryText = (TextView) itemView.findViewById(R.id.commentary);
                lineLayout = (RelativeLayout) itemView.findViewById(R.id.line);
                subcommentaryText = (TextView) itemView.findViewById(R.id.subcommentary);
                landmarkText = (TextView) itemView.findViewById(R.id.landmark);
                extraBadge = (TextView) itemView.findViewById(R.id.extra_one);

                overText = (TextView) itemView.findViewById(R.id.over);
                runsText = (TextView) itemView.findViewById(R.id.runs);
                foursText = (TextView) itemView.findViewById(R.id.fours);
                sixesText = (TextView) itemView.findViewById(R.id.sixes);
                byesText = (TextView) itemView.findViewById(R.id.byes);
                widesText = (TextView) itemView.findViewById(R.id.wide);
                noBallsText = (TextView) itemView.findViewById(R.id.nb);
                wicketsText = (TextView) itemView.findViewById(R.id.wickets);


                matchScoreText = (TextView) itemView.findViewById(R.id.match_score);
                strikerNameText = (TextView) itemView.findViewById(R.id.p1_name);
                runnerNameText = (TextView) itemView.findViewById(R.id.p2_name);
                bowlerNameText = (TextView) itemView.findViewById(R.id.b_name);
                strikerScoreText = (TextView) itemView.findViewById(R.id.p1_score);
                runnerScoreText = (TextView) itemView.findViewById(R.id.p2_score);
                bowlerScoreText = (TextView) itemView.findViewById(R.id.b_score);
                strikerBallsText = (TextView) itemView.findViewById(R.id.p1_balls);
                runnerBallsText = (TextView) itemView.findViewById(R.id.p2_balls);
                strikerStrikeIcon = (ImageView) itemView.findViewById(R.id.p1_strike);
                runnerStrikeIcon = (ImageView) itemView.findViewById(R.id.p2_strike);
                bowlerStrikeIcon = (ImageView) itemView.findViewById(R.id.b_strike);
                strikerImage = (ImageView) itemView.findViewById(R.id.p1_image);
                runnerImage = (ImageView) itemView.findViewById(R.id.p2_image);
                bowlerImage = (ImageView) itemView.findViewById(R.id.b_image);

            }

        }
    }

}
