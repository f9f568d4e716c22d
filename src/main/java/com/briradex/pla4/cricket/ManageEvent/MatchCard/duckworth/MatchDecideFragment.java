/*
 * Gives the organiser four ways to settle or change a match outside normal ball-by-ball scoring:
 * award a walkover, record a no-result, change the overs, or open the Duckworth-Lewis screen.
 * onCreateView loads the match, score and event JSON from the data manager and shows or hides each
 * option based on that data. It then starts refreshMatchStatus, which sets previousPending from
 * the earlier fixtures. The walkover and no-result taps set the shared fields winnerSide and
 * noResult. Both then go through saveWalkover, buildWalkoverPayload (which rewrites score and
 * match in place) and sendWalkover, which posts "walkover" and moves on. An overs change posts
 * either the score or the match, depending on whether a score exists yet.
 */
package com.briradex.pla4.cricket.ManageEvent.MatchCard.duckworth;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.ManageEvent.EventManagement;
import com.briradex.pla4.cricket.ManageEvent.MatchCard.manage.MatchManageFragment;
import com.briradex.pla4.cricket.ManageEvent.MatchCard.manage.MatchTabsFragment;
import com.briradex.pla4.cricket.SpecialUtil.AlertDialogHelper;
import com.briradex.pla4.cricket.SpecialUtil.BaseFragment;
import com.briradex.pla4.cricket.SpecialUtil.RequestManager;
import com.briradex.pla4.cricket.network.ApiClient;
import com.briradex.pla4.cricket.data.model.EventData;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MatchDecideFragment extends BaseFragment {
    /**
     * Working copies filled in onCreateView. An empty score object (length 0) means no scoring
     * record exists yet, and several branches test score.length() for that. sendWalkover replaces
     * match with the server's copy.
     */
    JSONObject event, match, score,plan;
    /**
     * Set to true only by the no-result tile and to false by the walkover, overs and
     * Duckworth-Lewis taps. buildWalkoverPayload reads it to choose between the WALKOVER and NO
     * RESULT outcomes.
     */
    boolean noResult = false;
    JSONArray matches, teams;
    /**
     * Holds "", "team1" or "team2". It is cleared whenever a walkover or no-result dialog opens
     * and set by the team tiles. buildWalkoverPayload writes winner and loser fields only for the
     * two team values.
     */
    String winnerSide = "";
    /**
     * Only checkEarlierMatches sets this, always to true, so it stays false until
     * refreshMatchStatus has run that check. showWalkoverDialog reads it to block a walkover.
     */
    boolean previousPending = false;
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_match_decide, container, false);
        // Both objects come from the data manager; the click handlers below change them in place
        // before posting.
        match = getDataManager().getMatchJson();
        score = getDataManager().getScoreJson();
        try {
            // The local EventData shadows the field, so the field is assigned through this.event.
            // A JSONException stops this block at the failing parse, and every field after that
            // point stays null.
            EventData event = getDataManager().getMatch();
            matches = new JSONArray(event.getMatches());
            teams = new JSONArray(event.getTeams());
            plan = new JSONObject(event.getPlan());
            this.event = new JSONObject(event.getEventJson());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        setElevation(view.findViewById(R.id.app_bar));

        RelativeLayout walkover = (RelativeLayout) view.findViewById(R.id.walkover);
        walkover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears any earlier no-result choice, so buildWalkoverPayload takes the WALKOVER
                // branch.
                noResult=false;
               showWalkoverDialog();
            }
        });
        RelativeLayout noResultAdd = (RelativeLayout) view.findViewById(R.id.no_result);
        try {
            // The no-result tile is hidden only for "singleelimination" and shown for any other
            // method. If the key is missing, the catch leaves the layout's default visibility.
            if(match.getString("eliminationmethod").equals("singleelimination")){
                noResultAdd.setVisibility(View.GONE);
            }else{
                noResultAdd.setVisibility(View.VISIBLE);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        noResultAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With winnerSide empty, buildWalkoverPayload writes no winner or loser, and
                // noResult steers it to the NO RESULT outcome.
                winnerSide = "";
                noResult = true;
                final Dialog dialog = new Dialog(getActivity());
                LayoutInflater inflater = getActivity().getLayoutInflater();
                View dialogView = inflater.inflate(R.layout.no_result, null);
                TextView t1_icon = (TextView) dialogView.findViewById(R.id.t1_icon);
                TextView t2_icon = (TextView) dialogView.findViewById(R.id.t2_icon);
                TextView t1_name = (TextView) dialogView.findViewById(R.id.t1_name);
                TextView t2_name = (TextView) dialogView.findViewById(R.id.t2_name);
                try {
                    String match_name1 = match.get("team1name").toString();
                    // The icon text is the name's first and last character, for example "Tigers"
                    // gives "Ts" and "A" gives "AA". An empty name throws
                    // StringIndexOutOfBoundsException, which this catch does not cover.
                    String shortname = "" + match_name1.charAt(0) + match_name1.charAt(match_name1.length() - 1);
                    t1_name.setText(match_name1);
                    t1_icon.setText(shortname);
                    String match_name2 = match.get("team2name").toString();
                    String shortname2 = "" + match_name2.charAt(0) + match_name2.charAt(match_name2.length() - 1);
                    t2_name.setText(match_name2);
                    t2_icon.setText(shortname2);
                } catch (JSONException e) {
                    e.printStackTrace();
                }


                TextView confirm = dialogView.findViewById(R.id.confirm);
                confirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Confirming saves straight away. Unlike the walkover path, this path runs
                        // neither the previousPending check nor the innings-started check of
                        // showWalkoverDialog.
                        dialog.cancel();
                        saveWalkover();
                    }
                });

                TextView cancel = dialogView.findViewById(R.id.cancel);
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.cancel();
                    }
                });
                // Android requires the feature request before setContentView. The copied
                // attributes are then widened to full width and centred. setCancelable(false)
                // means only the confirm or cancel button closes the dialog.
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(dialogView);
                WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
                layoutParams.copyFrom(dialog.getWindow().getAttributes());
                layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
                layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                layoutParams.gravity = Gravity.CENTER;
                dialog.getWindow().setAttributes(layoutParams);
                dialog.setCancelable(false);
                dialog.show();

            }
        });
        RelativeLayout changeOvers = (RelativeLayout) view.findViewById(R.id.change_overs);
        changeOvers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                noResult = false;
                final Dialog dialog = new Dialog(getActivity());
                LayoutInflater inflater = getActivity().getLayoutInflater();
                View dialogView = inflater.inflate(R.layout.change_overs, null);
                // The typed overs go to one of two places, depending on whether a score record
                // exists.
                final EditText editText = dialogView.findViewById(R.id.innings1_lost_overs);

                TextView confirm = dialogView.findViewById(R.id.confirm);
                confirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // An empty field keeps the dialog open and only shows a toast. Anything
                        // typed is passed on as entered.
                        if(editText.getText().toString().length() == 0){
                            showToast("Please give Overs");
                        }else {
                            dialog.cancel();
                            // With a score record, the new overs go into innings_overs of both
                            // innings as an int (for example "20" becomes 20), and the score is
                            // posted. Without one, the match's "overs" string is replaced and the
                            // match is posted.
                            if (score.length() != 0) {
                                try {
                                    score.getJSONObject("innings1").put("innings_overs", Integer.parseInt(editText.getText().toString()));
                                    score.getJSONObject("innings2").put("innings_overs", Integer.parseInt(editText.getText().toString()));
                                    sendScoreUpdate();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                try {
                                    match.put("overs", editText.getText().toString());

                                    sendMatchUpdate();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                });

                TextView cancel = dialogView.findViewById(R.id.cancel);
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.cancel();
                    }
                });
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(dialogView);
                WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
                layoutParams.copyFrom(dialog.getWindow().getAttributes());
                layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
                layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                layoutParams.gravity = Gravity.CENTER;
                dialog.getWindow().setAttributes(layoutParams);
                dialog.setCancelable(false);
                dialog.show();

            }
        });
        RelativeLayout dl = (RelativeLayout) view.findViewById(R.id.dl);
        try {
            // The Duckworth-Lewis tile appears only when the match has at least 5 overs: "4" hides
            // it and "5" shows it.
            if(Integer.parseInt(match.getString("overs")) >= 5){
                dl.setVisibility(View.VISIBLE);
            }else{
                dl.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        dl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            try {
                    noResult=false;
                // score.length() is tested first, so an empty score never reaches getJSONObject.
                // Duckworth-Lewis opens only after the first innings is marked "yes"; otherwise a
                // toast explains why.
                if(score.length() > 0 && score.getJSONObject("innings1").getString("started").equals("yes")){
                    getFragmentManager().beginTransaction().replace(R.id.match_container, new DuckworthLouisFragment()).commit();
                }else{
                    showToast("Match Not yet Started");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            }
        });


        try {
            // Once the first innings has started, the walkover and overs options disappear. The
            // no-result and Duckworth-Lewis tiles keep the visibility set above.
            if (score.length() != 0) {
                if (score.getJSONObject("innings1").getString("started").equals("yes")) {
                    walkover.setVisibility(View.GONE);
                    changeOvers.setVisibility(View.GONE);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        FrameLayout back = (FrameLayout) view.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goBack();
            }
        });

        // Starts the earlier-match scan that sets previousPending before any walkover tap is
        // checked.
        refreshMatchStatus();
        getDataManager().setCurrentFragment("MatchDecide");

        return view;
    }

    /**
     * Runs checkEarlierMatches through the request manager, with a progress dialog while it runs.
     * defer delays the scan until subscription rather than running it when getObservable is
     * called. The emitted object is ignored; the only result is the previousPending side effect.
     */
    private void refreshMatchStatus() {
        showProgressDialog();
        getRequestManager().subscribeJson(new RequestManager.JsonCallback() {
            @Override
            public void onSuccess(JSONObject data) {

                hideProgressDialog();
            }

            @Override
            public void onError(String error) {
                showGenericError();
                hideProgressDialog();
            }

            @Override
            public Observable<JSONObject> getObservable() {
                return Observable.defer(new Callable<ObservableSource<? extends JSONObject>>() {
                    @Override
                    public ObservableSource<? extends JSONObject> call() {
                        return Observable.just(checkEarlierMatches());
                    }
                });
            }
        });
    }

    /**
     * Decides whether an earlier fixture is still open. In both modes, an earlier fixture is one
     * with a lower matchwisenum, and it counts as open if its status is "YET TO SCORE" or "LIVE".
     * The scan stops at the first such fixture.
     */
    private JSONObject checkEarlierMatches() {
        try {
            int totalMatches = matches.length();
            int matchWiseNum = Integer.parseInt(match.getString("matchwisenum"));

            // Without a time, every earlier fixture is checked, whatever its schedule.
            if (match.getString("time").equals("")) {
                for (int i = 0; i < totalMatches; i++) {
                    if (Integer.parseInt(matches.getJSONObject(i).get("matchwisenum").toString()) < matchWiseNum) {
                        if (matches.getJSONObject(i).getString("status").equals("YET TO SCORE") || matches.getJSONObject(i).getString("status").equals("LIVE")) {
                            previousPending = true;
                            break;
                        }
                    }
                }
            } else {
                String time = match.getString("time");
                // The start offset is the number before "-" in the "start-end" time. It is added
                // to the parsed day's milliseconds to get this match's start.
                long timeStart = Long.parseLong(time.split("-")[0]);
                // The pattern is the one Date.toString() produces, with English weekday and
                // month names.
                SimpleDateFormat sdf = new SimpleDateFormat("EEE MMM dd HH:mm:ss z yyyy", Locale.US);
                try {
                    long matchTimeStart = timeStart + sdf.parse(match.getString("day")).getTime();
                    for (int i = 0; i < totalMatches; i++) {
                        // Matches with an empty time are skipped; every other match needs a
                        // "start-end" time and a parsable day. A ParseException ends the whole
                        // scan with previousPending unchanged.
                        if (matches.getJSONObject(i).get("time").toString().equals("")) continue;
                        // Each timed fixture's window is its own start and end offsets added to
                        // its parsed day.
                        long completiontimestart = Long.parseLong(matches.getJSONObject(i).get("time").toString().split("-")[0]) + sdf.parse(matches.getJSONObject(i).getString("day")).getTime();
                        long completiontimeend = Long.parseLong(matches.getJSONObject(i).get("time").toString().split("-")[1]) + sdf.parse(matches.getJSONObject(i).getString("day")).getTime();
                        if (Integer.parseInt(matches.getJSONObject(i).get("matchwisenum").toString()) < matchWiseNum) {
                            // An earlier fixture is ignored when this match starts inside its
                            // window. For example, with a window of day+1000 to day+5000 and this
                            // start at day+3000, the fixture is skipped even if LIVE. A start at
                            // day+6000 would count it.
                            if ((matchTimeStart < completiontimestart) || (matchTimeStart > completiontimeend)) {
                                if (matches.getJSONObject(i).getString("status").equals("YET TO SCORE") || matches.getJSONObject(i).getString("status").equals("LIVE")) {
                                    previousPending = true;
                                    break;
                                }
                            }
                        }
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Always returns an empty object, because the caller needs something to emit.
        return new JSONObject();
    }
    /**
     * Opens the winner picker only when the fixture is allowed to be settled. Either team number
     * containing a hyphen, or a pending earlier match, blocks it, with wording that depends on
     * whether the user role is "org".
     */
    private void showWalkoverDialog() {
        try {
            if (match.get("team2num").toString().contains("-") || match.get("team1num").toString().contains("-") || previousPending) {
                String where = getDataManager().getUserRole();
                switch (where) {
                    case "org":
                        Toast.makeText(getActivity(), "Previous matches need to be completed before proceeding to this match", Toast.LENGTH_LONG).show();
                        break;
                    default:
                        Toast.makeText(getActivity(), "Previous matches need to be completed by organizer", Toast.LENGTH_LONG).show();
                        break;
                }
            } else if (score.length() == 0 || (score.length() != 0 && score.getJSONObject("innings1").getString("started").equals(""))) {
                winnerSide = "";
                final Dialog dialog = new Dialog(getActivity());
                LayoutInflater inflater = getActivity().getLayoutInflater();
                View view = inflater.inflate(R.layout.walkover, null);
                final RelativeLayout team1 = (RelativeLayout) view.findViewById(R.id.team1);
                final RelativeLayout team2 = (RelativeLayout) view.findViewById(R.id.team2);
                TextView t1_icon = (TextView) view.findViewById(R.id.t1_icon);
                TextView t2_icon = (TextView) view.findViewById(R.id.t2_icon);
                TextView t1_name = (TextView) view.findViewById(R.id.t1_name);
                TextView t2_name = (TextView) view.findViewById(R.id.t2_name);
                final ImageView walk1 = view.findViewById(R.id.walkover1);
                final ImageView walk2 = view.findViewById(R.id.walkover2);
                try {
                    String match_name1 = match.get("team1name").toString();
                    // Same first-and-last-character icon as the no-result dialog, for example
                    // "Lions" gives "Ls".
                    String shortname = "" + match_name1.charAt(0) + match_name1.charAt(match_name1.length() - 1);
                    t1_name.setText(match_name1);
                    t1_icon.setText(shortname);
                    String match_name2 = match.get("team2name").toString();
                    String shortname2 = "" + match_name2.charAt(0) + match_name2.charAt(match_name2.length() - 1);
                    t2_name.setText(match_name2);
                    t2_icon.setText(shortname2);
                } catch (JSONException e) {
                    e.printStackTrace();
                }


                TextView ok = view.findViewById(R.id.ok);
                ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A tile must be tapped in this dialog before the walkover is saved.
                        if (winnerSide.equals("")) {
                            showToast("Please select the winner");
                            return;
                        }
                        dialog.cancel();
                        saveWalkover();
                    }
                });

                TextView cancel = view.findViewById(R.id.cancel);
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.cancel();
                    }
                });

                // Each tile records its side in winnerSide and highlights itself while
                // un-highlighting the other. Tapping the other tile later switches the choice.
                team1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        winnerSide = "team1";
                        team1.setBackgroundResource(R.drawable.rectangle_accent);
                        team2.setBackgroundResource(R.drawable.rectangle_solid_curves);
                        walk1.setVisibility(View.VISIBLE);
                        walk2.setVisibility(View.GONE);
                    }
                });

                team2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        winnerSide = "team2";
                        team2.setBackgroundResource(R.drawable.rectangle_accent);
                        team1.setBackgroundResource(R.drawable.rectangle_solid_curves);
                        walk2.setVisibility(View.VISIBLE);
                        walk1.setVisibility(View.GONE);
                    }
                });
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(view);
                WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
                layoutParams.copyFrom(dialog.getWindow().getAttributes());
                layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
                layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                layoutParams.gravity = Gravity.CENTER;
                dialog.getWindow().setAttributes(layoutParams);
                dialog.setCancelable(false);
                dialog.show();

            } else {
                Toast.makeText(getActivity(), "Match has already started!", Toast.LENGTH_LONG).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * buildWalkoverPayload runs first and rewrites score and match in place. onSuccess then saves
     * that score and sends both through sendWalkover(matchData). The empty object it emits is not
     * used.
     */
    private void saveWalkover() {
        showProgressDialog();
        getRequestManager().subscribeJson(new RequestManager.JsonCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                // The rewritten score is stored locally before the network post. The progress
                // dialog shown by saveWalkover stays up until sendWalkover's callbacks hide it.
                getDataManager().saveScoreJson(score);
                JSONObject matchData = new JSONObject();
                try {
                    // The walkover post carries the whole score and match objects together under
                    // these two keys.
                    matchData.put("score", score);
                    matchData.put("match_object", match);
                    sendWalkover(matchData);
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }

            @Override
            public void onError(String error) {
                showGenericError();
                hideProgressDialog();
            }

            @Override
            public Observable<JSONObject> getObservable() {
                return Observable.defer(new Callable<ObservableSource<? extends JSONObject>>() {
                    @Override
                    public ObservableSource<? extends JSONObject> call() {
                        return Observable.just(buildWalkoverPayload());
                    }
                });
            }
        });
    }

    /**
     * Adds the outcome to score and match in place. For example, with winnerSide "team2", team1num
     * "7" and team2num "9", score gets winnerofmatch_id "9" and looserofmatch_id "7". On a
     * walkover, match copies those ids. On a no-result, match gets status COMPLETED with no winner
     * ids. The returned request object is never filled.
     */
    private JSONObject buildWalkoverPayload() {
        JSONObject request = new JSONObject();
        try {
            if (winnerSide.equals("team1")) {
                score.put("winnerofmatch_id", match.get("team1num").toString());
                score.put("winnerofmatch", match.get("team1name").toString());
                score.put("looserofmatch_id", match.get("team2num").toString());
                score.put("looserofmatch", match.get("team2name").toString());
            } else if (winnerSide.equals("team2")) {
                score.put("winnerofmatch_id", match.get("team2num").toString());
                score.put("winnerofmatch", match.get("team2name").toString());
                score.put("looserofmatch_id", match.get("team1num").toString());
                score.put("looserofmatch", match.get("team1name").toString());
            }
            score.put("event_id", event.getString("_id"));
            if(!noResult) {
                match.put("status", "WALKOVER");
                match.put("award_status", "COMPLETED");
                score.put("scoring_status", "WALKOVER");
                // This read needs the winner keys in score, which a walkover always has because
                // its OK button demands a chosen side.
                match.put("winnerofmatch_id", score.getString("winnerofmatch_id"));
                match.put("looserofmatch_id", score.getString("looserofmatch_id"));
            }else{
                match.put("status", "COMPLETED");
                score.put("scoring_status", "NO RESULT");
                match.put("award_status", "COMPLETED");
            }



            // One placeholder team instance is put into both team slots of both innings, so all
            // four slots refer to the same object.
            JSONObject dummyTeam = new JSONObject();
            dummyTeam.put("event_id", event.getString("_id"));
            dummyTeam.put("team_name", "");
            dummyTeam.put("team_limit", "");
            dummyTeam.put("team_seed", 0);
            dummyTeam.put("team_num", "");
            dummyTeam.put("group_num", "");
            dummyTeam.put("player_list", new JSONArray());

            // Unless the first innings has started, both innings are stored as started and
            // completed with zero score. Once this score is
            // saved, the screen hides walkover and overs change on the next load, and
            // Duckworth-Lewis sees a started innings.
            JSONObject innings1obj = new JSONObject();
            innings1obj.put("team1", dummyTeam);
            innings1obj.put("team2", dummyTeam);
            innings1obj.put("opening_bowler", new JSONObject());
            innings1obj.put("opening_batsman", "no");
            innings1obj.put("bowler_index", 0);
            innings1obj.put("started", "yes");
            innings1obj.put("status", "completed");
            innings1obj.put("striker_index", 0);
            innings1obj.put("over_index", 0);
            innings1obj.put("strikepos", 0);
            innings1obj.put("score", 0);
            innings1obj.put("wickets", 0);
            innings1obj.put("balls", 0);
            innings1obj.put("overs", "0");
            innings1obj.put("summary", new JSONArray());
            innings1obj.put("runner_index", 1);
            // The keys of TossCardFragment's default score that the match hub reads as well.
            innings1obj.put("new_target", 0);
            innings1obj.put("duck_worth", "no");
            // The innings length is parsed from the match's "overs" string, for example "20" gives
            // 20.
            innings1obj.put("innings_overs", Integer.parseInt(match.getString("overs")));
            JSONObject innings2obj = new JSONObject();
            innings2obj.put("team1", dummyTeam);
            innings2obj.put("team2", dummyTeam);
            innings2obj.put("opening_bowler", new JSONObject());
            innings2obj.put("opening_batsman", "no");
            innings2obj.put("started", "yes");
            innings2obj.put("bowler_index", 0);
            innings2obj.put("striker_index", 0);
            innings2obj.put("runner_index", 1);
            innings2obj.put("over_index", 0);
            innings2obj.put("score", 0);
            innings2obj.put("balls", 0);
            innings2obj.put("status", "completed");
            innings2obj.put("wickets", 0);
            innings2obj.put("overs", "0");
            innings2obj.put("strikepos", 0);
            innings2obj.put("summary", new JSONArray());
            innings2obj.put("new_target", 0);
            innings2obj.put("duck_worth", "no");
            innings2obj.put("innings_overs", Integer.parseInt(match.getString("overs")));

            // Ties the score record to this match and event before it is sent.
            score.put("match_id", match.getString("_id"));
            score.put("event_id", event.getString("_id"));
            if (score.optJSONObject("innings1") == null || !score.getJSONObject("innings1").optString("started").equals("yes")) {
                score.put("innings1", innings1obj);
                score.put("innings2", innings2obj);
            }
            // Clears the scoring type on every walkover or no-result save.
            score.put("scoring_type", "");

        } catch (JSONException e) {

            e.printStackTrace();
        }
        return request;
    }

    /**
     * Posts the whole score to "score_update". On success it stores the returned data.scores array
     * and the local score, then returns to MatchManageFragment. If the response is missing those
     * keys, the catch leaves the user on this screen with the progress dialog already hidden.
     */
    private void sendScoreUpdate() {
        showProgressDialog();
        getConnectionTracker().post("score_update", score, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                hideProgressDialog();
                try {
                    getDataManager().saveScores(response.getJSONObject("data").getJSONArray("scores").toString());
                    getDataManager().saveScoreJson(score);
                    getFragmentManager().beginTransaction().replace(R.id.match_container, new MatchManageFragment()).commit();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                showGenericError();
                hideProgressDialog();
            }
        });
    }

    /**
     * Posts the match to "match" and, on success, saves the local match and returns to
     * MatchManageFragment without reading the response body.
     */
    private void sendMatchUpdate() {
        showProgressDialog();
        getConnectionTracker().post("match", match, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                hideProgressDialog();
                getDataManager().saveMatchJson(match);
                getFragmentManager().beginTransaction().replace(R.id.match_container, new MatchManageFragment()).commit();
            }

            @Override
            public void onError(String error) {
                showGenericError();
                hideProgressDialog();
            }
        });
    }

    /**
     * Sends the walkover or no-result, or shows the no-internet error without posting. On success
     * it stores the returned teams and basicdata, and replaces the match field with the server's
     * match_object. It then sends the user either to event awards or to the match tabs.
     */
    public void sendWalkover(final JSONObject matchData) {

        if (isConnected()) {
            getConnectionTracker().post("walkover", matchData, new ApiClient.ApiCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    try {
                        JSONObject basicData = response.getJSONObject("data").getJSONObject("basicdata");
                        getDataManager().setMatchTeams(response.getJSONObject("data").getJSONArray("teams").toString());
                        getDataManager().saveBasicData(basicData.toString());

                        hideProgressDialog();
                        match = response.getJSONObject("data").getJSONObject("match_object");
                        getDataManager().saveMatchJson(response.getJSONObject("data").getJSONObject("match_object"));

                        // The last fixture is detected by comparing strings. With 6 matches,
                        // matchwisenum "6" opens the awards prompt, while "5" goes back to
                        // MatchTabsFragment.
                        if (match.getString("matchwisenum").equals(String.valueOf(matches.length()))) {
                            getSettings().showConfirmDialog(getActivity(), "Alert", "All the Matches have been Completed.Please Continue To Event Awards.", "GO TO EVENT AWARDS", false, new AlertDialogHelper.ActionCallback() {
                                @Override
                                public void onConfirm() {
                                    // Opens EventManagement on its awards tab, passing the user
                                    // role and event id, and closes the current activity.
                                    Intent intent = new Intent(getActivity(), EventManagement.class);
                                    intent.putExtra("wheretogo", "ManageAwards");
                                    intent.putExtra("where", getDataManager().getUserRole());
                                    intent.putExtra("fromwhere", getDataManager().getUserRole());
                                    intent.putExtra("id", getDataManager().getMatchEventId());
                                    intent.putExtra("tab", "manage");
                                    startActivity(intent);
                                    getActivity().finish();
                                }
                            });

                        } else {
                            getFragmentManager().beginTransaction().replace(R.id.match_container, new MatchTabsFragment()).commit();
                        }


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
            hideProgressDialog();
        }
    }
    /**
     * Returns to the match hub without saving anything changed on this screen.
     */
    public void goBack() {
        getFragmentManager().beginTransaction().replace(R.id.match_container, new MatchManageFragment()).commit();
    }
}
