package com.briradex.pla4.cricket.ManageEvent.MatchCard.scoring;
import android.util.Log;
import android.widget.TextView;

import com.briradex.pla4.cricket.SpecialUtil.BaseFragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the scoring state for a match. The per-over ball summaries for each innings live both here
 * and inside matchData2 under "innings1" and "innings2", as "summary".
 */
public class InningsFragment extends BaseFragment {

    int innings1Runs = 0, innings1Wickets = 0, overIndex = 0, ballCount;
    boolean freeHit, isLoading = false;
    JSONArray  innings1Summary = new JSONArray(), innings2Summary = new JSONArray(), battingPlayers, team2Players;
    String inningsStarted;
    TextView textView;

    public JSONObject matchData2 = new JSONObject();
    JSONObject lineupData;
    public String currentInnings = "";

    /**
     * This state carries over between calls. It counts consecutive wicket balls, and bowlerId is
     * the _id of the bowler who took the last one. Both are cleared on any ball without a wicket.
     */
    int bowlerLandmarkCount = 0;
    String bowlerId = "";

    /**
     * Fills the passed object in place and returns that same object. Every figure is taken from
     * the stored p_batting and p_bowling totals plus this ball's effect. If a JSONException
     * occurs, it is only printed, and the object comes back with whatever keys were written before
     * the failure.
     */
    private JSONObject buildBallRecord(JSONObject jsonObject, int select_position, int striker_position,
                                       int runs, boolean isWicket, String wicketType, boolean isNotCrease,
                                       int extras_runs, int fielder_position, JSONArray fieldingPlayers,
                                       String extra_type, String ball_name, int ballNo, String runStatus,
                                       int position, int non_striker_position) {
        try {
            jsonObject.put("s_pos", select_position);

            // select_position 0 puts the striker in the p1 slots and the non-striker in p2. Any
            // other value swaps them, so the striker fills p2. Both branches must write the same
            // key set.
            if (select_position == 0) {
                jsonObject.put("p1_index", striker_position);
                jsonObject.put("p1_name", battingPlayers.getJSONObject(striker_position).get("name").toString());
                jsonObject.put("p1_pic", battingPlayers.getJSONObject(striker_position).get("profile_pic").toString());
                jsonObject.put("p1_id", battingPlayers.getJSONObject(striker_position).get("_id").toString());
                jsonObject.put("p1_runs", runs);
                jsonObject.put("runs",runs);
                // The stored run total from before this ball. It is compared with no_of_runs below
                // to find a milestone crossed on this ball.
                int wicket_runs = Integer.parseInt(battingPlayers.getJSONObject(striker_position).getJSONObject("p_batting").get("no_of_runs").toString());
                int no_of_runs = runs + wicket_runs;
                int p1_nos = Integer.parseInt(battingPlayers.getJSONObject(striker_position).getJSONObject("p_batting").get("no_of_4s").toString());
                int p1_nos6 = Integer.parseInt(battingPlayers.getJSONObject(striker_position).getJSONObject("p_batting").get("no_of_6s").toString());
                if (runs == 4) {
                    p1_nos = p1_nos + 1;
                } else if (runs == 6) {
                    p1_nos6 = p1_nos6 + 1;
                }
                jsonObject.put("p1_total_4's", p1_nos);
                jsonObject.put("p1_total_6's", p1_nos6);
                jsonObject.put("p1_wagon_wheel", 0);
                jsonObject.put("p1_total_runs", no_of_runs);
                int no_of_balls = Integer.parseInt(battingPlayers.getJSONObject(striker_position).getJSONObject("p_batting").get("no_of_balls").toString()) + 1;
                jsonObject.put("p1_balls", no_of_balls);

                // This records the milestone crossed by this ball. The first band in 50, 100 … 400
                // that the old total was below and the new total reaches wins. Example: 48 + 4 =
                // 52 gives p1_landmark 52, and 95 + 6 = 101 gives 101. A ball that crosses no
                // band, or any total past 400, gives 0.
                if (wicket_runs < 50 && no_of_runs >= 50) {
                    jsonObject.put("p1_landmark", no_of_runs);
                } else if (wicket_runs < 100 && no_of_runs >= 100) {
                    jsonObject.put("p1_landmark", no_of_runs);
                } else if (wicket_runs < 150 && no_of_runs >= 150) {
                    jsonObject.put("p1_landmark", no_of_runs);
                } else if (wicket_runs < 200 && no_of_runs >= 200) {
                    jsonObject.put("p1_landmark", no_of_runs);
                } else if (wicket_runs < 250 && no_of_runs >= 250) {
                    jsonObject.put("p1_landmark", no_of_runs);
                } else if (wicket_runs < 300 && no_of_runs >= 300) {
                    jsonObject.put("p1_landmark", no_of_runs);
                } else if (wicket_runs < 350 && no_of_runs >= 350) {
                    jsonObject.put("p1_landmark", no_of_runs);
                } else if (wicket_runs < 400 && no_of_runs >= 400) {
                    jsonObject.put("p1_landmark", no_of_runs);
                } else {
                    jsonObject.put("p1_landmark", 0);
                }

                // On a wicket or retirement, isNotCrease decides who is out. If it is true the
                // striker is marked "yes" or "retired". If it is false the non-striker is marked
                // instead, further down.
                if (isWicket || wicketType.equals("retired")) {
                    if (isNotCrease) {
                        if (wicketType.equals("retired")) {
                            jsonObject.put("p1_out", "retired");
                        } else {
                            jsonObject.put("p1_out", "yes");
                        }
                    } else {
                        jsonObject.put("p1_out", "no");
                    }
                } else {
                    jsonObject.put("p1_out", "no");
                }

                jsonObject.put("p2_index", non_striker_position);
                jsonObject.put("p2_name", battingPlayers.getJSONObject(non_striker_position).get("name").toString());
                jsonObject.put("p2_pic", battingPlayers.getJSONObject(non_striker_position).get("profile_pic").toString());
                jsonObject.put("p2_id", battingPlayers.getJSONObject(non_striker_position).get("_id").toString());
                jsonObject.put("p2_runs", 0);
                jsonObject.put("p2_wagon_wheel", 0);
                jsonObject.put("p2_landmark", 0);

                int runs_p2 = Integer.parseInt(battingPlayers.getJSONObject(non_striker_position).getJSONObject("p_batting").get("no_of_runs").toString());
                jsonObject.put("p2_total_runs", runs_p2);

                int p2_nos = Integer.parseInt(battingPlayers.getJSONObject(non_striker_position).getJSONObject("p_batting").get("no_of_4s").toString());
                int p2_nos6 = Integer.parseInt(battingPlayers.getJSONObject(non_striker_position).getJSONObject("p_batting").get("no_of_6s").toString());
                if (runs == 4) {
                    p2_nos = p2_nos + 1;
                } else if (runs == 6) {
                    p2_nos6 = p2_nos6 + 1;
                }
                jsonObject.put("p2_total_4's", p2_nos);
                jsonObject.put("p2_total_6's", p2_nos6);

                // The non-striker's ball count is also read as stored plus one, the same as the
                // striker's.
                int ball1 = Integer.parseInt(battingPlayers.getJSONObject(non_striker_position).getJSONObject("p_batting").get("no_of_balls").toString()) + 1;
                jsonObject.put("p2_balls", ball1);

                // This mirrors the striker's rule: the non-striker is out only when isNotCrease is
                // false. So exactly one batter is marked out or retired per dismissal.
                if (isWicket || wicketType.equals("retired")) {
                    if (isNotCrease) {
                        jsonObject.put("p2_out", "no");
                    } else {
                        if (wicketType.equals("retired")) {
                            jsonObject.put("p2_out", "retired");
                        } else {
                            jsonObject.put("p2_out", "yes");
                        }
                    }
                } else {
                    jsonObject.put("p2_out", "no");
                }

                jsonObject.put("b_name", team2Players.getJSONObject(position).get("name").toString());
                jsonObject.put("b_pic", team2Players.getJSONObject(position).get("profile_pic").toString());
                jsonObject.put("b_id", team2Players.getJSONObject(position).get("_id").toString());
                jsonObject.put("b_index", position);
                jsonObject.put("b_wagon_wheel", 0);

                // The team score adds only extras_runs to innings1Runs, and the wicket count goes
                // up by one on a wicket.
                jsonObject.put("score", innings1Runs + extras_runs);
                if (isWicket) {
                    jsonObject.put("wickets", innings1Wickets + 1);
                } else {
                    jsonObject.put("wickets", innings1Wickets);
                }

                // Byes and leg byes leave the bowler's runs unchanged. Every other extra_type,
                // including an empty one, adds extras_runs to the bowler's total.
                if (extra_type.equals("bye") || extra_type.equals("legbye")) {
                    jsonObject.put("bowler_runs", team2Players.getJSONObject(position).getJSONObject("p_bowling").getInt("no_of_runs"));
                } else {
                    jsonObject.put("bowler_runs", team2Players.getJSONObject(position).getJSONObject("p_bowling").getInt("no_of_runs") + extras_runs);

                }
                String str = team2Players.getJSONObject(position).getJSONObject("p_bowling").get("no_of_overs").toString();

                // no_of_overs must be a whole-number string. A value such as "3.2" makes parseInt
                // throw NumberFormatException, which the JSONException catch does not handle. A
                // value such as "03" is stored back as "3".
                jsonObject.put("bowler_overs", String.valueOf(Integer.parseInt(str)));
                jsonObject.put("bowler_maiden", team2Players.getJSONObject(position).getJSONObject("p_bowling").get("maiden").toString());

                // The bowler is credited with the wicket for every dismissal except these exact
                // wicketType strings. The match is case-sensitive, so a string spelled differently
                // is credited to the bowler.
                if (isWicket && !wicketType.equals("runout") && !wicketType.equals("Handled Ball") && !wicketType.equals("Obstructing the Field") && !wicketType.equals("Timedout") && !wicketType.equals("Hit ball Twice")) {
                    int wicket_count = Integer.parseInt(team2Players.getJSONObject(position).getJSONObject("p_bowling").get("no_of_wickets").toString()) + 1;
                    jsonObject.put("bowler_wickets", wicket_count);
                } else {
                    int wicket_count = Integer.parseInt(team2Players.getJSONObject(position).getJSONObject("p_bowling").get("no_of_wickets").toString());
                    jsonObject.put("bowler_wickets", wicket_count);
                }

                jsonObject.put("b_runs", extras_runs);
                if (isWicket) {
                    Log.d("bowler_landmarks--", String.valueOf(bowlerLandmarkCount));
                    bowlerLandmarkCount = bowlerLandmarkCount + 1;
                    Log.d("bowler_landmarks", String.valueOf(bowlerLandmarkCount));
                    // b_landmark is set only when the running wicket counter is exactly 3 or 5 and
                    // this bowler's _id equals bowlerId from the previous wicket. In every other
                    // case the counter is reset to zero and b_landmark is 0.
                    if ((bowlerLandmarkCount == 3 || bowlerLandmarkCount == 5) && team2Players.getJSONObject(position).get("_id").toString().equals(bowlerId)) {
                        jsonObject.put("b_landmark", bowlerLandmarkCount);
                    } else {
                        jsonObject.put("b_landmark", 0);
                        bowlerLandmarkCount = 0;
                    }

                    // This is recorded after the landmark check, so the check compares against the
                    // bowler of the previous wicket, not this one.
                    bowlerId = team2Players.getJSONObject(position).get("_id").toString();
                    jsonObject.put("wicket", "yes");
                    jsonObject.put("wicket_type", wicketType);
                    // With fielder_position -1, the t_name, t_pic and t_id keys are left out
                    // entirely rather than set to "". Only t_index is written, as -1.
                    if (fielder_position != -1) {
                        jsonObject.put("t_name", fieldingPlayers.getJSONObject(fielder_position).get("name").toString());
                        jsonObject.put("t_pic", fieldingPlayers.getJSONObject(fielder_position).get("profile_pic").toString());
                        jsonObject.put("t_id", fieldingPlayers.getJSONObject(fielder_position).get("_id").toString());
                    }
                    jsonObject.put("t_index", fielder_position);
                } else {
                    // Any ball without a wicket breaks the run of wickets. The counter and the
                    // remembered bowler are cleared, so the next wicket starts counting again.
                    bowlerLandmarkCount = 0;
                    bowlerId = "";
                    jsonObject.put("b_landmark", 0);
                    jsonObject.put("wicket", "no");
                    jsonObject.put("wicket_type", "");
                    jsonObject.put("t_name", "");
                    jsonObject.put("t_pic", "");
                    jsonObject.put("t_id", "");
                    jsonObject.put("t_index", -1);
                }
                jsonObject.put("extra_type", extra_type);
                jsonObject.put("ballname", ball_name);
                jsonObject.put("ballno", ballNo);
                // overIndex is zero-based, while overno is stored one-based. Example: overIndex 0
                // gives overno 1.
                jsonObject.put("overno", overIndex + 1);
                jsonObject.put("freehit", freeHit);
                jsonObject.put("runstatus", runStatus);

            } else {
                jsonObject.put("p2_index", striker_position);
                jsonObject.put("p2_name", battingPlayers.getJSONObject(striker_position).get("name").toString());
                jsonObject.put("p2_pic", battingPlayers.getJSONObject(striker_position).get("profile_pic").toString());
                jsonObject.put("p2_id", battingPlayers.getJSONObject(striker_position).get("_id").toString());
                jsonObject.put("p2_wagon_wheel", 0);
                jsonObject.put("p2_runs", runs);
                jsonObject.put("runs",runs);

                int wicket_runs = Integer.parseInt(battingPlayers.getJSONObject(striker_position).getJSONObject("p_batting").get("no_of_runs").toString());
                int no_of_runs = Integer.parseInt(battingPlayers.getJSONObject(striker_position).getJSONObject("p_batting").get("no_of_runs").toString()) + runs;
                jsonObject.put("p2_total_runs", no_of_runs);

                int p1_nos = Integer.parseInt(battingPlayers.getJSONObject(striker_position).getJSONObject("p_batting").get("no_of_4s").toString());
                int p1_nos6 = Integer.parseInt(battingPlayers.getJSONObject(striker_position).getJSONObject("p_batting").get("no_of_6s").toString());
                if (runs == 4) {
                    p1_nos = p1_nos + 1;
                } else if (runs == 6) {
                    p1_nos6 = p1_nos6 + 1;
                }
                jsonObject.put("p2_total_4's", p1_nos);
                jsonObject.put("p2_total_6's", p1_nos6);

                int no_of_balls = Integer.parseInt(battingPlayers.getJSONObject(striker_position).getJSONObject("p_batting").get("no_of_balls").toString()) + 1;
                jsonObject.put("p2_balls", no_of_balls);

                if (wicket_runs < 50 && no_of_runs >= 50) {
                    jsonObject.put("p2_landmark", no_of_runs);
                } else if (wicket_runs < 100 && no_of_runs >= 100) {
                    jsonObject.put("p2_landmark", no_of_runs);
                } else if (wicket_runs < 150 && no_of_runs >= 150) {
                    jsonObject.put("p2_landmark", no_of_runs);
                } else if (wicket_runs < 200 && no_of_runs >= 200) {
                    jsonObject.put("p2_landmark", no_of_runs);
                } else if (wicket_runs < 250 && no_of_runs >= 250) {
                    jsonObject.put("p2_landmark", no_of_runs);
                } else if (wicket_runs < 300 && no_of_runs >= 300) {
                    jsonObject.put("p2_landmark", no_of_runs);
                } else if (wicket_runs < 350 && no_of_runs >= 350) {
                    jsonObject.put("p2_landmark", no_of_runs);
                } else if (wicket_runs < 400 && no_of_runs >= 400) {
                    jsonObject.put("p2_landmark", no_of_runs);
                } else {
                    jsonObject.put("p2_landmark", 0);
                }

                if (isWicket || wicketType.equals("retired")) {
                    if (isNotCrease) {
                        if (wicketType.equals("retired")) {
                            jsonObject.put("p2_out", "retired");
                        } else {
                            jsonObject.put("p2_out", "yes");
                        }
                    } else {
                        jsonObject.put("p2_out", "no");
                    }
                } else {
                    jsonObject.put("p2_out", "no");
                }

                jsonObject.put("p1_index", non_striker_position);
                jsonObject.put("p1_name", battingPlayers.getJSONObject(non_striker_position).get("name").toString());
                jsonObject.put("p1_pic", battingPlayers.getJSONObject(non_striker_position).get("profile_pic").toString());
                jsonObject.put("p1_id", battingPlayers.getJSONObject(non_striker_position).get("_id").toString());
                jsonObject.put("p1_runs", 0);
                jsonObject.put("p1_wagon_wheel", 0);
                jsonObject.put("p1_landmark", 0);

                int runs_p2 = Integer.parseInt(battingPlayers.getJSONObject(non_striker_position).getJSONObject("p_batting").get("no_of_runs").toString());
                jsonObject.put("p1_total_runs", runs_p2);

                int p2_nos = Integer.parseInt(battingPlayers.getJSONObject(non_striker_position).getJSONObject("p_batting").get("no_of_4s").toString());
                int p2_nos6 = Integer.parseInt(battingPlayers.getJSONObject(non_striker_position).getJSONObject("p_batting").get("no_of_6s").toString());

                if (runs == 4) {
                    p2_nos = p2_nos + 1;
                } else if (runs == 6) {
                    p2_nos6 = p2_nos6 + 1;
                }
                jsonObject.put("p1_total_4's", p2_nos);
                jsonObject.put("p1_total_6's", p2_nos6);

                int ball1 = Integer.parseInt(battingPlayers.getJSONObject(non_striker_position).getJSONObject("p_batting").get("no_of_balls").toString()) + 1;
                jsonObject.put("p1_balls", ball1);

                if (isWicket || wicketType.equals("retired")) {
                    if (isNotCrease) {
                        jsonObject.put("p1_out", "no");
                    } else {
                        if (wicketType.equals("retired")) {
                            jsonObject.put("p1_out", "retired");
                        } else {
                            jsonObject.put("p1_out", "yes");
                        }
                    }
                } else {
                    jsonObject.put("p1_out", "no");
                }

                jsonObject.put("b_name", team2Players.getJSONObject(position).get("name").toString());
                jsonObject.put("b_pic", team2Players.getJSONObject(position).get("profile_pic").toString());
                jsonObject.put("b_id", team2Players.getJSONObject(position).get("_id").toString());
                jsonObject.put("b_index", position);
                jsonObject.put("b_wagon_wheel", 0);
                jsonObject.put("score", innings1Runs + extras_runs);
                if (isWicket) {
                    jsonObject.put("wickets", innings1Wickets + 1);
                } else {
                    jsonObject.put("wickets", innings1Wickets);
                }
                if (extra_type.equals("bye") || extra_type.equals("legbye")) {
                    jsonObject.put("bowler_runs", team2Players.getJSONObject(position).getJSONObject("p_bowling").getInt("no_of_runs"));
                } else {
                    jsonObject.put("bowler_runs", team2Players.getJSONObject(position).getJSONObject("p_bowling").getInt("no_of_runs") + extras_runs);

                }
                String str = team2Players.getJSONObject(position).getJSONObject("p_bowling").get("no_of_overs").toString();
                jsonObject.put("bowler_overs", String.valueOf(Integer.parseInt(str)));

                jsonObject.put("bowler_maiden", team2Players.getJSONObject(position).getJSONObject("p_bowling").get("maiden").toString());

                if (isWicket && !wicketType.equals("runout") && !wicketType.equals("Handled Ball") && !wicketType.equals("Obstructing the Field") && !wicketType.equals("Timedout") && !wicketType.equals("Hit ball Twice")) {
                    int wicket_count = Integer.parseInt(team2Players.getJSONObject(position).getJSONObject("p_bowling").get("no_of_wickets").toString()) + 1;
                    jsonObject.put("bowler_wickets", wicket_count);
                } else {
                    int wicket_count = Integer.parseInt(team2Players.getJSONObject(position).getJSONObject("p_bowling").get("no_of_wickets").toString());
                    jsonObject.put("bowler_wickets", wicket_count);
                }

                jsonObject.put("b_runs", extras_runs);
                if (isWicket) {
                    bowlerLandmarkCount = bowlerLandmarkCount + 1;
                    if ((bowlerLandmarkCount == 3 || bowlerLandmarkCount == 5) && team2Players.getJSONObject(position).get("_id").toString().equals(bowlerId)) {
                        jsonObject.put("b_landmark", bowlerLandmarkCount);
                    } else {
                        jsonObject.put("b_landmark", 0);
                        bowlerLandmarkCount = 0;
                    }
                    bowlerId = team2Players.getJSONObject(position).get("_id").toString();
                    jsonObject.put("wicket", "yes");
                    jsonObject.put("wicket_type", wicketType);
                    if (fielder_position != -1) {
                        jsonObject.put("t_name", fieldingPlayers.getJSONObject(fielder_position).get("name").toString());
                        jsonObject.put("t_pic", fieldingPlayers.getJSONObject(fielder_position).get("profile_pic").toString());
                        jsonObject.put("t_id", fieldingPlayers.getJSONObject(fielder_position).get("_id").toString());
                    }
                    jsonObject.put("t_index", fielder_position);
                } else {
                    bowlerLandmarkCount = 0;
                    bowlerId = "";
                    jsonObject.put("b_landmark", 0);
                    jsonObject.put("wicket", "no");
                    jsonObject.put("wicket_type", "");
                    jsonObject.put("t_name", "");
                    jsonObject.put("t_pic", "");
                    jsonObject.put("t_id", "");
                    jsonObject.put("t_index", -1);
                }

                jsonObject.put("extra_type", extra_type);
                jsonObject.put("ballname", ball_name);
                jsonObject.put("ballno", ballNo);
                jsonObject.put("overno", overIndex + 1);
                jsonObject.put("freehit", freeHit);
                jsonObject.put("runstatus", runStatus);

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Scores one delivery from string fields. It builds the ball record, files it under the
     * current over of the current innings, and hands it to applyBall and then addBallToTotals.
     */
    private void processBallUpdate(String... d) {
        JSONObject ballJson;
        try {
            // The positional layout is fixed: 0 ball number, 1 runs, 2 select_position, 3 striker,
            // 4 non-striker, 5 bowler, 6 extras, 7 extra type, 8 ball name, 9 wicket flag, 10
            // wicket type, 11 isNotCrease, 12 fielder. The numeric fields throw
            // NumberFormatException, which is not caught here, if they are not integers.
            int ballNo = Integer.parseInt(d[0]);
            int runs = Integer.parseInt(d[1]);
            int select_position = Integer.parseInt(d[2]);
            int striker_position = Integer.parseInt(d[3]);
            int non_striker_position = Integer.parseInt(d[4]);
            int position = Integer.parseInt(d[5]);
            int extras_runs = Integer.parseInt(d[6]);
            String extra_type = d[7];
            String ball_name = d[8];
            // Boolean.parseBoolean treats anything other than "true" (ignoring case) as false, so
            // a missing or garbled flag means no wicket.
            boolean isWicket = Boolean.parseBoolean(d[9]);
            String wicketType = d[10];
            boolean isNotCrease = Boolean.parseBoolean(d[11]);
            int fielder_position = Integer.parseInt(d[12]);
            // runStatus always comes from the last element, not a fixed slot. With exactly 13
            // elements it is the same string as the fielder index in d[12].
            String runStatus = d[d.length - 1]; // Last element

            JSONArray fieldingPlayers;
            // The fielding side is the lineup whose team_num matches team2 of the current innings.
            // If lineup1 does not match, lineup2 is used without checking it. Any currentInnings
            // other than "innings1" takes the innings2 mapping here.
            if (currentInnings.equals("innings1")) {
                if (lineupData.getJSONObject("lineup1").get("team_num").toString()
                        .equals(matchData2.getJSONObject("innings1").getJSONObject("team2").get("team_num").toString())) {
                    fieldingPlayers = lineupData.getJSONObject("lineup1").getJSONArray("player_list");
                } else {
                    fieldingPlayers = lineupData.getJSONObject("lineup2").getJSONArray("player_list");
                }
            } else {
                if (lineupData.getJSONObject("lineup1").get("team_num").toString()
                        .equals(matchData2.getJSONObject("innings2").getJSONObject("team2").get("team_num").toString())) {
                    fieldingPlayers = lineupData.getJSONObject("lineup1").getJSONArray("player_list");
                } else {
                    fieldingPlayers = lineupData.getJSONObject("lineup2").getJSONArray("player_list");
                }
            }

            // A record is built only for "innings1" or "innings2". Any other value of
            // currentInnings, including the initial "", makes this call do nothing beyond the
            // lookups above.
            if (currentInnings.equals("innings1")) {
                // overIndex inside the summary means the over already has balls, so this one is
                // appended to its array. Otherwise a new over array is started at overIndex.
                if (overIndex < innings1Summary.length()) {
                    JSONArray ballsArray = innings1Summary.getJSONArray(overIndex);
                    ballJson = new JSONObject();
                    ballJson = buildBallRecord(ballJson, select_position, striker_position, runs, isWicket, wicketType, isNotCrease,
                            extras_runs, fielder_position, fieldingPlayers, extra_type, ball_name,
                            ballNo, runStatus, position, non_striker_position);
                    ballsArray.put(ballJson);
                    // Writing the same array back at its own index leaves it unchanged. The whole
                    // summary is then stored on matchData2 again, so matchData2 keeps the array
                    // that was just changed.
                    innings1Summary.put(overIndex, ballsArray);
                    matchData2.getJSONObject("innings1").put("summary", innings1Summary);
                    applyBall(ballJson);
                    addBallToTotals(ballJson);
                } else {
                    // Opening a new over is also where the innings is flagged as started, both in
                    // matchData2 and in inningsStarted.
                    matchData2.getJSONObject("innings1").put("started", "yes");
                    inningsStarted = "yes";
                    JSONArray newOverBalls = new JSONArray();
                    JSONObject ball = new JSONObject();
                    ball = buildBallRecord(ball, select_position, striker_position, runs, isWicket, wicketType, isNotCrease,
                            extras_runs, fielder_position, fieldingPlayers, extra_type, ball_name,
                            ballNo, runStatus, position, non_striker_position);
                    newOverBalls.put(ball);
                    // If overIndex is more than one past the end, JSONArray.put pads the gap with
                    // nulls. A later getJSONArray on one of those slots would then throw.
                    innings1Summary.put(overIndex, newOverBalls);
                    matchData2.getJSONObject("innings1").put("summary", innings1Summary);
                    applyBall(ball);
                    addBallToTotals(ball);
                }
            } else if (currentInnings.equals("innings2")) {
                if (overIndex < innings2Summary.length()) {
                    JSONObject ball = new JSONObject();
                    JSONArray ballarray = innings2Summary.getJSONArray(overIndex);
                    ball = buildBallRecord(ball, select_position, striker_position, runs, isWicket, wicketType, isNotCrease,
                            extras_runs, fielder_position, fieldingPlayers, extra_type, ball_name,
                            ballNo, runStatus, position, non_striker_position);
                    ballarray.put(ball);
                    innings2Summary.put(overIndex, ballarray);
                    matchData2.getJSONObject("innings2").put("summary", innings2Summary);
                    applyBall(ball);
                    addBallToTotals(ball);
                } else {
                    matchData2.getJSONObject("innings2").put("started", "yes");
                    inningsStarted = "yes";
                    JSONObject ball = new JSONObject();
                    JSONArray ballarray = new JSONArray();
                    ball = buildBallRecord(ball, select_position, striker_position, runs, isWicket, wicketType, isNotCrease,
                            extras_runs, fielder_position, fieldingPlayers, extra_type, ball_name,
                            ballNo, runStatus, position, non_striker_position);
                    ballarray.put(ball);
                    innings2Summary.put(overIndex, ballarray);
                    matchData2.getJSONObject("innings2").put("summary", innings2Summary);
                    applyBall(ball);
                    addBallToTotals(ball);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }



}
