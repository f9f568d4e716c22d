package com.briradex.pla4.cricket.ManageEvent.MatchCard.scoring;

import com.briradex.pla4.cricket.SpecialUtil.BaseFragment;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the live innings scorecard: battingPlayers is the batting side and team2Players the
 * bowling and fielding side. Each entry is a JSONObject that applyBall edits in place.
 */
public class InningsFragment extends BaseFragment {

    /**
     * Both arrays must be set before applyBall runs. Index fields in a ball payload (p1_index,
     * p2_index, b_index, t_index) are positions in these arrays.
     */
    JSONArray battingPlayers, team2Players;
    boolean isLoading=false;

    /**
     * Applies one delivery to the player totals. It must run exactly once per ball, because every
     * counter is a plain increment. No-ball and other checks read wicket_type even when wicket is
     * not "yes", so the payload must always carry it or a JSONException is thrown. Numbers are
     * read through toString() and parsed, so they may be stored as JSON numbers or as strings. A
     * non-numeric value throws NumberFormatException, which the catch below does not handle.
     * Updates are not rolled back, so a failure partway leaves the earlier changes in place.
     */
    public void applyBall(JSONObject ballData) {

        try {
            if (ballData.getString("wicket").equals("yes"))
            {
                if(ballData.getString("wicket_type").equals("caught"))
                {
                    // The catching fielder's count is updated before the bowler's wicket. If this
                    // lookup throws, the bowler's wicket and the dismissal text are both skipped.
                    if(Integer.parseInt(ballData.get("t_index").toString())<=team2Players.length()) {
                        int currentWickets = 0;
                        currentWickets = Integer.parseInt(team2Players.getJSONObject(Integer.parseInt(ballData.get("t_index").toString())).get("catches").toString());
                        currentWickets = currentWickets + 1;
                        team2Players.getJSONObject(Integer.parseInt(ballData.get("t_index").toString())).put("catches", currentWickets);
                    }
                    // A catch also counts as a wicket for the bowler at b_index.
                    int currentWickets = 0;
                    currentWickets = Integer.parseInt(team2Players.getJSONObject(Integer.parseInt(ballData.get("b_index").toString())).getJSONObject("p_bowling").get("no_of_wickets").toString());
                    currentWickets = currentWickets + 1;
                    team2Players.getJSONObject(Integer.parseInt(ballData.get("b_index").toString())).getJSONObject("p_bowling").put("no_of_wickets", currentWickets);
                    // Throughout this method, s_pos "1" selects p2_index as the batter on strike,
                    // and any other value selects p1_index.
                    if (ballData.get("s_pos").toString().equals("1")) {
                        battingPlayers.getJSONObject(Integer.parseInt(ballData.get("p2_index").toString())).getJSONObject("p_batting").put("scoreboard", "(C)" + ballData.getString("t_name") + "" + "(B)" + team2Players.getJSONObject(Integer.parseInt(ballData.get("b_index").toString())).getString("name"));
                    } else {
                        battingPlayers.getJSONObject(Integer.parseInt(ballData.get("p1_index").toString())).getJSONObject("p_batting").put("scoreboard", "(C)" + ballData.getString("t_name") + "" + "(B)" + team2Players.getJSONObject(Integer.parseInt(ballData.get("b_index").toString())).getString("name"));
                    }
                }
                else if(ballData.getString("wicket_type").equals("runout"))
                {
                    if(Integer.parseInt(ballData.get("t_index").toString())<=team2Players.length()) {
                        int currentWickets = 0;
                        currentWickets = Integer.parseInt(team2Players.getJSONObject(Integer.parseInt(ballData.get("t_index").toString())).get("runouts").toString());
                        currentWickets = currentWickets + 1;
                        team2Players.getJSONObject(Integer.parseInt(ballData.get("t_index").toString())).put("runouts", currentWickets);
                    }
                    // For a run-out, p1_out decides which batter is out, because either end can be
                    // run out. The bowler gets no wicket, and the fielder named by t_index gets
                    // the credit.
                    if (ballData.get("p1_out").toString().equals("yes"))  {
                        battingPlayers.getJSONObject(Integer.parseInt(ballData.get("p1_index").toString())).getJSONObject("p_batting").put("scoreboard", "(R)" + ballData.getString("t_name"));
                    } else {
                        battingPlayers.getJSONObject(Integer.parseInt(ballData.get("p2_index").toString())).getJSONObject("p_batting").put("scoreboard", "(R)" + ballData.getString("t_name"));
                    }
                }
                else if(ballData.getString("wicket_type").equals("Handled Ball"))
                {
                    // This dismissal is not credited to the bowler. p1_out being "yes" picks p1,
                    // and anything else picks p2.
                    if (ballData.get("p1_out").toString().equals("yes"))  {
                        battingPlayers.getJSONObject(Integer.parseInt(ballData.get("p1_index").toString())).getJSONObject("p_batting").put("scoreboard", "(W)"+"Handled Ball");
                    } else {
                        battingPlayers.getJSONObject(Integer.parseInt(ballData.get("p2_index").toString())).getJSONObject("p_batting").put("scoreboard", "(W)"+"Handled Ball");
                    }
                }
                else if(ballData.getString("wicket_type").equals("Obstructing the Field"))
                {
                    if (ballData.get("p1_out").toString().equals("yes"))  {
                        battingPlayers.getJSONObject(Integer.parseInt(ballData.get("p1_index").toString())).getJSONObject("p_batting").put("scoreboard", "(W)"+"Obstructing the Field");
                    } else {
                        battingPlayers.getJSONObject(Integer.parseInt(ballData.get("p2_index").toString())).getJSONObject("p_batting").put("scoreboard", "(W)"+"Obstructing the Field");
                    }
                }
                else if(ballData.getString("wicket_type").equals("Timedout"))
                {
                    if (ballData.get("p1_out").toString().equals("yes"))  {
                        battingPlayers.getJSONObject(Integer.parseInt(ballData.get("p1_index").toString())).getJSONObject("p_batting").put("scoreboard", "(W)"+"Timed Out");
                    } else {
                        battingPlayers.getJSONObject(Integer.parseInt(ballData.get("p2_index").toString())).getJSONObject("p_batting").put("scoreboard", "(W)"+"Timed Out");
                    }
                }
                else if(ballData.getString("wicket_type").equals("Hit ball Twice"))
                {
                    if (ballData.get("p1_out").toString().equals("yes"))  {
                        battingPlayers.getJSONObject(Integer.parseInt(ballData.get("p1_index").toString())).getJSONObject("p_batting").put("scoreboard", "(W)"+"Hit Ball Twice");
                    } else {
                        battingPlayers.getJSONObject(Integer.parseInt(ballData.get("p2_index").toString())).getJSONObject("p_batting").put("scoreboard", "(W)"+"Hit Ball Twice");
                    }
                }
                else if(ballData.getString("wicket_type").equals("stumped"))
                {
                    // A stumping credits the keeper's stumps count and the bowler's wicket, and
                    // the striker is the one dismissed.
                    if(Integer.parseInt(ballData.get("t_index").toString())<=team2Players.length()) {
                        int currentWickets = 0;
                        currentWickets = Integer.parseInt(team2Players.getJSONObject(Integer.parseInt(ballData.get("t_index").toString())).get("stumps").toString());
                        currentWickets = currentWickets + 1;
                        team2Players.getJSONObject(Integer.parseInt(ballData.get("t_index").toString())).put("stumps", currentWickets);
                    }
                    int currentWickets = 0;
                    currentWickets = Integer.parseInt(team2Players.getJSONObject(Integer.parseInt(ballData.get("b_index").toString())).getJSONObject("p_bowling").get("no_of_wickets").toString());
                    currentWickets = currentWickets + 1;
                    team2Players.getJSONObject(Integer.parseInt(ballData.get("b_index").toString())).getJSONObject("p_bowling").put("no_of_wickets", currentWickets);
                    if (ballData.get("s_pos").toString().equals("1")) {
                        battingPlayers.getJSONObject(Integer.parseInt(ballData.get("p2_index").toString())).getJSONObject("p_batting").put("scoreboard", "(St)" + ballData.getString("t_name"));
                    } else {
                        battingPlayers.getJSONObject(Integer.parseInt(ballData.get("p1_index").toString())).getJSONObject("p_batting").put("scoreboard", "(St)" + ballData.getString("t_name"));
                    }
                }
                else
                {
                    // Any wicket_type not matched above is treated as a bowler's dismissal. The
                    // bowler is credited, and the striker's scoreboard shows only the bowler's
                    // name.
                    int currentWickets = 0;
                    currentWickets = Integer.parseInt(team2Players.getJSONObject(Integer.parseInt(ballData.get("b_index").toString())).getJSONObject("p_bowling").get("no_of_wickets").toString());
                    currentWickets = currentWickets + 1;
                    team2Players.getJSONObject(Integer.parseInt(ballData.get("b_index").toString())).getJSONObject("p_bowling").put("no_of_wickets", currentWickets);
                    if (ballData.get("s_pos").toString().equals("1")) {
                        battingPlayers.getJSONObject(Integer.parseInt(ballData.get("p2_index").toString())).getJSONObject("p_batting").put("scoreboard", "(B)" + team2Players.getJSONObject(Integer.parseInt(ballData.get("b_index").toString())).getString("name"));
                    } else {
                        battingPlayers.getJSONObject(Integer.parseInt(ballData.get("p1_index").toString())).getJSONObject("p_batting").put("scoreboard", "(B)" + team2Players.getJSONObject(Integer.parseInt(ballData.get("b_index").toString())).getString("name"));
                    }
                }
            }
            // The bowler's scoreboard text is overwritten on every ball, so any text set on an
            // earlier ball does not last.
            if (ballData.get("ballname").toString().equals("retired")) {
                team2Players.getJSONObject(Integer.parseInt(ballData.get("b_index").toString())).getJSONObject("p_bowling").put("scoreboard", "(RH)" + "Retired Hurt");
            }
            else {
                team2Players.getJSONObject(Integer.parseInt(ballData.get("b_index").toString())).getJSONObject("p_bowling").put("scoreboard","");
            }

            // These run after the wicket block, so a retirement on the same ball replaces any
            // dismissal text just written for that batter.
            if (ballData.get("p1_out").toString().equals("retired")) {
                battingPlayers.getJSONObject(Integer.parseInt(ballData.get("p1_index").toString())).getJSONObject("p_batting").put("scoreboard", "(RH)" + "Retired Hurt");
            }

            if (ballData.get("p2_out").toString().equals("retired")) {
                battingPlayers.getJSONObject(Integer.parseInt(ballData.get("p2_index").toString())).getJSONObject("p_batting").put("scoreboard", "(RH)" + "Retired Hurt");
            }
            // Byes, leg-byes and plain deliveries are legal balls, so the striker's balls faced
            // goes up. Only a plain delivery (empty extra_type) credits runs to the batter. Bye
            // and leg-bye runs go to the bowler's byes and legbyes tallies below.
            if (ballData.get("extra_type").toString().equals("bye") || ballData.get("extra_type").toString().equals("legbye") || ballData.get("extra_type").toString().equals("")) {
                //Batsman Stats
                if (ballData.get("s_pos").toString().equals("1")) {
                    // A retirement or a timed-out dismissal does not count as a ball faced. The
                    // same exclusions guard the bowler's ball count further down.
                    if (!ballData.get("p2_out").toString().equals("retired") && !ballData.get("ballname").toString().equals("retired") && !ballData.getString("wicket_type").equals("Timedout")) {

                        int currentBowls = 0;
                        currentBowls = Integer.parseInt(battingPlayers.getJSONObject(Integer.parseInt(ballData.get("p2_index").toString())).getJSONObject("p_batting").get("no_of_balls").toString());
                        currentBowls = currentBowls + 1;
                        battingPlayers.getJSONObject(Integer.parseInt(ballData.get("p2_index").toString())).getJSONObject("p_batting").put("no_of_balls", currentBowls);
                    }
                    // Runs come from p2_runs here, not b_runs. The striker is credited with their
                    // own runs only, and the 4s and 6s counters key off that same value.
                    if (ballData.get("extra_type").toString().equals("")) {
                        int currentRuns = Integer.parseInt(ballData.get("p2_runs").toString());
                        currentRuns = currentRuns + Integer.parseInt(battingPlayers.getJSONObject(Integer.parseInt(ballData.get("p2_index").toString())).getJSONObject("p_batting").get("no_of_runs").toString());
                        battingPlayers.getJSONObject(Integer.parseInt(ballData.get("p2_index").toString())).getJSONObject("p_batting").put("no_of_runs", currentRuns);

                        // Only exact 4 and 6 bump the boundary counters. Other run values only add
                        // to no_of_runs.
                        switch (Integer.parseInt(ballData.get("p2_runs").toString())) {
                            case 4:
                                int current_4s = 0;
                                current_4s = Integer.parseInt(battingPlayers.getJSONObject(Integer.parseInt(ballData.get("p2_index").toString())).getJSONObject("p_batting").get("no_of_4s").toString());
                                current_4s = current_4s + 1;
                                battingPlayers.getJSONObject(Integer.parseInt(ballData.get("p2_index").toString())).getJSONObject("p_batting").put("no_of_4s", current_4s);
                                break;
                            case 6:
                                int current_6s = 0;
                                current_6s = Integer.parseInt(battingPlayers.getJSONObject(Integer.parseInt(ballData.get("p2_index").toString())).getJSONObject("p_batting").get("no_of_6s").toString());
                                current_6s = current_6s + 1;
                                battingPlayers.getJSONObject(Integer.parseInt(ballData.get("p2_index").toString())).getJSONObject("p_batting").put("no_of_6s", current_6s);
                                break;
                        }
                    }
                } else {
                    if (!ballData.get("p1_out").toString().equals("retired") && !ballData.get("ballname").toString().equals("retired") && !ballData.getString("wicket_type").equals("Timedout")) {
                        int currentBowls = 0;
                        currentBowls = Integer.parseInt(battingPlayers.getJSONObject(Integer.parseInt(ballData.get("p1_index").toString())).getJSONObject("p_batting").get("no_of_balls").toString());
                        currentBowls = currentBowls + 1;
                        battingPlayers.getJSONObject(Integer.parseInt(ballData.get("p1_index").toString())).getJSONObject("p_batting").put("no_of_balls", currentBowls);
                    }
                    if (ballData.get("extra_type").toString().equals("")) {
                        int currentRuns = Integer.parseInt(ballData.get("p1_runs").toString());
                        currentRuns = currentRuns + Integer.parseInt(battingPlayers.getJSONObject(Integer.parseInt(ballData.get("p1_index").toString())).getJSONObject("p_batting").get("no_of_runs").toString());
                        battingPlayers.getJSONObject(Integer.parseInt(ballData.get("p1_index").toString())).getJSONObject("p_batting").put("no_of_runs", currentRuns);
                        switch (Integer.parseInt(ballData.get("p1_runs").toString())) {
                            case 4:
                                int current_4s = 0;
                                current_4s = Integer.parseInt(battingPlayers.getJSONObject(Integer.parseInt(ballData.get("p1_index").toString())).getJSONObject("p_batting").get("no_of_4s").toString());
                                current_4s = current_4s + 1;
                                battingPlayers.getJSONObject(Integer.parseInt(ballData.get("p1_index").toString())).getJSONObject("p_batting").put("no_of_4s", current_4s);
                                break;
                            case 6:
                                int current_6s = 0;
                                current_6s = Integer.parseInt(battingPlayers.getJSONObject(Integer.parseInt(ballData.get("p1_index").toString())).getJSONObject("p_batting").get("no_of_6s").toString());
                                current_6s = current_6s + 1;
                                battingPlayers.getJSONObject(Integer.parseInt(ballData.get("p1_index").toString())).getJSONObject("p_batting").put("no_of_6s", current_6s);
                                break;
                        }
                    }
                }
                // Wides and no-balls never reach this branch, so the bowler's no_of_balls counts
                // legal deliveries only. The overs calculation at the end depends on that.
                if (!ballData.get("ballname").toString().equals("retired") && !ballData.get("p1_out").toString().equals("retired") && !ballData.get("p2_out").toString().equals("retired") && !ballData.getString("wicket_type").equals("Timedout")) {
                    int currentBowls = 0;
                    currentBowls = Integer.parseInt(team2Players.getJSONObject(Integer.parseInt(ballData.get("b_index").toString())).getJSONObject("p_bowling").get("no_of_balls").toString());
                    currentBowls = currentBowls + 1;
                    team2Players.getJSONObject(Integer.parseInt(ballData.get("b_index").toString())).getJSONObject("p_bowling").put("no_of_balls", currentBowls);
                }
                // Only bye and legbye match here. A plain delivery adds nothing to the bowler's
                // extras.
                switch (ballData.get("extra_type").toString()) {
                    case "bye":
                        int current_bye = 0;
                        current_bye = Integer.parseInt(team2Players.getJSONObject(Integer.parseInt(ballData.get("b_index").toString())).getJSONObject("p_bowling").get("byes").toString());
                        current_bye = current_bye + Integer.parseInt(ballData.get("b_runs").toString());
                        team2Players.getJSONObject(Integer.parseInt(ballData.get("b_index").toString())).getJSONObject("p_bowling").put("byes", current_bye);
                        break;
                    case "legbye":
                        int current_legbye = 0;
                        current_legbye = Integer.parseInt(team2Players.getJSONObject(Integer.parseInt(ballData.get("b_index").toString())).getJSONObject("p_bowling").get("legbyes").toString());
                        current_legbye = current_legbye + Integer.parseInt(ballData.get("b_runs").toString());
                        team2Players.getJSONObject(Integer.parseInt(ballData.get("b_index").toString())).getJSONObject("p_bowling").put("legbyes", current_legbye);
                        break;
                }

            } else {
                // A no-ball still counts as a ball faced by the striker, and the striker keeps any
                // runs off the bat. A wide skips this block entirely, so the batter gets no ball
                // and no runs.
                if (ballData.get("extra_type").toString().equals("noball")) {
                    //Batsman Stats
                    if (ballData.get("s_pos").toString().equals("1")) {
                        // The same exclusions as for legal balls apply: no ball faced is recorded
                        // when the batter or ball is marked retired, or when the wicket type is
                        // Timedout.
                        if (!ballData.get("p2_out").toString().equals("retired") && !ballData.get("ballname").toString().equals("retired")&& !ballData.getString("wicket_type").equals("Timedout")) {
                            int currentBowls = 0;
                            currentBowls = Integer.parseInt(battingPlayers.getJSONObject(Integer.parseInt(ballData.get("p2_index").toString())).getJSONObject("p_batting").get("no_of_balls").toString());
                            currentBowls = currentBowls + 1;
                            battingPlayers.getJSONObject(Integer.parseInt(ballData.get("p2_index").toString())).getJSONObject("p_batting").put("no_of_balls", currentBowls);
                        }
                        // The batter's runs are added even when the ball itself is not counted
                        // because of a retirement.
                        int currentRuns = Integer.parseInt(ballData.get("p2_runs").toString());
                        currentRuns = currentRuns + Integer.parseInt(battingPlayers.getJSONObject(Integer.parseInt(ballData.get("p2_index").toString())).getJSONObject("p_batting").get("no_of_runs").toString());
                        battingPlayers.getJSONObject(Integer.parseInt(ballData.get("p2_index").toString())).getJSONObject("p_batting").put("no_of_runs", currentRuns);
                        switch (Integer.parseInt(ballData.get("p2_runs").toString())) {
                            case 4:
                                int current_4s = 0;
                                current_4s = Integer.parseInt(battingPlayers.getJSONObject(Integer.parseInt(ballData.get("p2_index").toString())).getJSONObject("p_batting").get("no_of_4s").toString());
                                current_4s = current_4s + 1;
                                battingPlayers.getJSONObject(Integer.parseInt(ballData.get("p2_index").toString())).getJSONObject("p_batting").put("no_of_4s", current_4s);
                                break;
                            case 6:
                                int current_6s = 0;
                                current_6s = Integer.parseInt(battingPlayers.getJSONObject(Integer.parseInt(ballData.get("p2_index").toString())).getJSONObject("p_batting").get("no_of_6s").toString());
                                current_6s = current_6s + 1;
                                battingPlayers.getJSONObject(Integer.parseInt(ballData.get("p2_index").toString())).getJSONObject("p_batting").put("no_of_6s", current_6s);
                                break;
                        }
                    } else {
                        if (!ballData.get("p1_out").toString().equals("retired") && !ballData.get("ballname").toString().equals("retired")&& !ballData.getString("wicket_type").equals("Timedout")) {
                            int currentBowls = 0;
                            currentBowls = Integer.parseInt(battingPlayers.getJSONObject(Integer.parseInt(ballData.get("p1_index").toString())).getJSONObject("p_batting").get("no_of_balls").toString());
                            currentBowls = currentBowls + 1;
                            battingPlayers.getJSONObject(Integer.parseInt(ballData.get("p1_index").toString())).getJSONObject("p_batting").put("no_of_balls", currentBowls);
                        }
                        int currentRuns = Integer.parseInt(ballData.get("p1_runs").toString());
                        currentRuns = currentRuns + Integer.parseInt(battingPlayers.getJSONObject(Integer.parseInt(ballData.get("p1_index").toString())).getJSONObject("p_batting").get("no_of_runs").toString());
                        battingPlayers.getJSONObject(Integer.parseInt(ballData.get("p1_index").toString())).getJSONObject("p_batting").put("no_of_runs", currentRuns);
                        switch (Integer.parseInt(ballData.get("p1_runs").toString())) {
                            case 4:
                                int current_4s = 0;
                                current_4s = Integer.parseInt(battingPlayers.getJSONObject(Integer.parseInt(ballData.get("p1_index").toString())).getJSONObject("p_batting").get("no_of_4s").toString());
                                current_4s = current_4s + 1;
                                battingPlayers.getJSONObject(Integer.parseInt(ballData.get("p1_index").toString())).getJSONObject("p_batting").put("no_of_4s", current_4s);
                                break;
                            case 6:
                                int current_6s = 0;
                                current_6s = Integer.parseInt(battingPlayers.getJSONObject(Integer.parseInt(ballData.get("p1_index").toString())).getJSONObject("p_batting").get("no_of_6s").toString());
                                current_6s = current_6s + 1;
                                battingPlayers.getJSONObject(Integer.parseInt(ballData.get("p1_index").toString())).getJSONObject("p_batting").put("no_of_6s", current_6s);
                                break;
                        }
                    }
                }

                //Bowling Stats
                switch (ballData.get("extra_type").toString()) {
                    // The full b_runs is added to wides, not a flat 1 per wide.
                    case "wide":
                        int current_wides = 0;
                        current_wides = Integer.parseInt(team2Players.getJSONObject(Integer.parseInt(ballData.get("b_index").toString())).getJSONObject("p_bowling").get("wides").toString());
                        current_wides = current_wides + Integer.parseInt(ballData.get("b_runs").toString());
                        team2Players.getJSONObject(Integer.parseInt(ballData.get("b_index").toString())).getJSONObject("p_bowling").put("wides", current_wides);
                        break;
                    // With runstatus "no", the whole b_runs is added to noballs. Any other value
                    // adds exactly 1, whatever b_runs is.
                    case "noball":
                        //check if the ball is taken by batsman or added by bowler
                        if (ballData.getString("runstatus").equals("no")) {
                            int currentNoballs = 0;
                            currentNoballs = Integer.parseInt(team2Players.getJSONObject(Integer.parseInt(ballData.get("b_index").toString())).getJSONObject("p_bowling").get("noballs").toString());
                            currentNoballs = currentNoballs + Integer.parseInt(ballData.get("b_runs").toString());
                            team2Players.getJSONObject(Integer.parseInt(ballData.get("b_index").toString())).getJSONObject("p_bowling").put("noballs", currentNoballs);
                        } else {
                            int currentNoballs = 0;
                            currentNoballs = Integer.parseInt(team2Players.getJSONObject(Integer.parseInt(ballData.get("b_index").toString())).getJSONObject("p_bowling").get("noballs").toString());
                            currentNoballs = currentNoballs + 1;
                            team2Players.getJSONObject(Integer.parseInt(ballData.get("b_index").toString())).getJSONObject("p_bowling").put("noballs", currentNoballs);
                        }
                        break;
                }
            }


            // Every extra except byes and leg-byes counts against the bowler. Wide and no-ball
            // b_runs go into no_of_runs as well as into their own tallies.
            if (!ballData.get("extra_type").toString().equals("bye") && !ballData.get("extra_type").toString().equals("legbye")) {
                int currentRuns = 0;
                currentRuns = Integer.parseInt(team2Players.getJSONObject(Integer.parseInt(ballData.get("b_index").toString())).getJSONObject("p_bowling").get("no_of_runs").toString());
                currentRuns = currentRuns + Integer.parseInt(ballData.get("b_runs").toString());

                team2Players.getJSONObject(Integer.parseInt(ballData.get("b_index").toString())).getJSONObject("p_bowling").put("no_of_runs", currentRuns);
            }

            // Completed overs are derived from legal balls. For example, 12 balls with 1 over
            // stored gives 12/6 = 2 > 1, so the stored value becomes 2. At 17 balls with 2 overs
            // stored, 17/6 = 2 is not > 2, so nothing changes.
            int overCount, ballCount;
            overCount = Integer.parseInt(team2Players.getJSONObject(Integer.parseInt(ballData.get("b_index").toString())).getJSONObject("p_bowling").get("no_of_overs").toString());
            ballCount = Integer.parseInt(team2Players.getJSONObject(Integer.parseInt(ballData.get("b_index").toString())).getJSONObject("p_bowling").get("no_of_balls").toString());

            if ((ballCount / 6) > overCount)
            {
                // This moves the value up by only one step per call, which holds because
                // no_of_balls rises by at most one per ball. The value is written back as a
                // string, and the toString() read above accepts it either way.
                team2Players.getJSONObject(Integer.parseInt(ballData.get("b_index").toString())).getJSONObject("p_bowling").put("no_of_overs", "" + (overCount + 1));
            }

        } catch (JSONException e) {
            // Only JSONException is caught, and it is just logged. The method returns normally, so
            // the caller cannot tell the ball was only partly applied.
            e.printStackTrace();
        }


    }

}
