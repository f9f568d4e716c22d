package com.briradex.pla4.cricket.ManageEvent.MatchCard.scoring;
import android.widget.TextView;

import com.briradex.pla4.cricket.SpecialUtil.BaseFragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import scionoftech.json.JsonDocument;
import scionoftech.json.JsonList;
import scionoftech.json.JsonParser;

/**
 * Scoring state for one innings. processBall updates battingPlayers and team2Players in place.
 * team2Players is the side whose players bowl and field, and it is indexed by b_index and t_index.
 */
public class InningsFragment extends BaseFragment {

    /**
     * This field is replaced by a newly parsed array whenever the bowler's entry is rewritten, so
     * matchData2 has to be given the new array each time.
     */
    JSONArray team2Players;

    boolean isLoading = false;
    TextView team2Score;

    public JSONObject matchData2 = new JSONObject();
    /**
     * Only "innings1" or "innings2" make processBall copy the rewritten player list into
     * matchData2. Any other value leaves matchData2 holding the previous array.
     */
    public String currentInnings = "";

    int ballCount2 = 0;


    /**
     * -1 means no bowler is selected, and no_of_overs is then never incremented.
     */
    int currentBowlerIndex = -1;  // Track the index of the current bowler


    JSONArray battingPlayers;

    // Applies the result of one ball to the batting and bowling figures
    public void processBall(JSONObject json) {
        // Every field is read with get().toString() and parseInt, so counters stored as numbers or
        // as numeric strings both work, and they are written back as int. A missing key throws
        // JSONException, which is caught at the end with earlier updates left in place. A
        // non-numeric value throws NumberFormatException, which is not caught here and reaches the
        // caller.
        try {
            // If p2_out is not "yes", p1 is the batter marked out, even when neither out flag is
            // set.
            if (json.getString("wicket").equals("yes")) {
                if (json.get("p2_out").toString().equals("yes")) {
                    battingPlayers.getJSONObject(Integer.parseInt(json.get("p2_index").toString())).getJSONObject("p_batting").put("out", "yes");
                } else {
                    battingPlayers.getJSONObject(Integer.parseInt(json.get("p1_index").toString())).getJSONObject("p_batting").put("out", "yes");
                }
                // On a catch, the dismissal text goes to the striker picked by s_pos, which is
                // separate from the p2_out check used for the out flag above.
                if (json.getString("wicket_type").equals("caught")) {
                    // When t_index is larger than the list length, the fielder gets no catch
                    // credit, but the bowler's wicket below is still counted.
                    if (Integer.parseInt(json.get("t_index").toString())<=team2Players.length()) {
                        int catches_occur = 0;
                        catches_occur = Integer.parseInt(team2Players.getJSONObject(Integer.parseInt(json.get("t_index").toString())).get("catches").toString());
                        catches_occur += 1;
                        team2Players.getJSONObject(Integer.parseInt(json.get("t_index").toString())).put("catches", catches_occur);
                    }

                    int wickets = Integer.parseInt(team2Players.getJSONObject(Integer.parseInt(json.get("b_index").toString())).getJSONObject("p_bowling").get("no_of_wickets").toString());
                    wickets += 1;

                    team2Players.getJSONObject(Integer.parseInt(json.get("b_index").toString())).getJSONObject("p_bowling").put("no_of_wickets", wickets);

                    // s_pos "1" puts p2 on strike. Any other value puts p1 on strike.
                    if (json.get("s_pos").toString().equals("1")) {
                        battingPlayers.getJSONObject(Integer.parseInt(json.get("p2_index").toString())).getJSONObject("p_batting").put("scoreboard", "(C)" + json.getString("t_name") + "(B)" + team2Players.getJSONObject(Integer.parseInt(json.get("b_index").toString())).getString("name"));
                    } else {
                        battingPlayers.getJSONObject(Integer.parseInt(json.get("p1_index").toString())).getJSONObject("p_batting").put("scoreboard", "(C)" + json.getString("t_name") + "(B)" + team2Players.getJSONObject(Integer.parseInt(json.get("b_index").toString())).getString("name"));

                    }

                } else if (json.getString("wicket_type").equals("runout")) {
                    // A run out gives the fielder credit but the bowler no wicket. Here the
                    // dismissed batter is chosen by p1_out, not by s_pos.
                    if (Integer.parseInt(json.get("t_index").toString())<=team2Players.length()) {
                        int runouts = 0;
                        runouts = Integer.parseInt(team2Players.getJSONObject(Integer.parseInt(json.get("t_index").toString())).get("runouts").toString());
                        runouts += 1;
                        team2Players.getJSONObject(Integer.parseInt(json.get("t_index").toString())).put("runouts", runouts);
                    }
                    if (json.get("p1_out").toString().equals("yes")) {
                        battingPlayers.getJSONObject(Integer.parseInt(json.get("p1_index").toString())).getJSONObject("p_batting").put("scoreboard", "(R)" + json.getString("t_name"));
                    } else {
                        battingPlayers.getJSONObject(Integer.parseInt(json.get("p2_index").toString())).getJSONObject("p_batting").put("scoreboard", "(R)" + json.getString("t_name"));
                    }

                } else if (json.getString("wicket_type").equals("Handled Ball")) {
                    // These dismissal types credit neither the bowler nor a fielder. Only the
                    // batter's scoreboard text is set, and p1_out chooses which batter.
                    if (json.get("p1_out").toString().equals("yes")) {
                       battingPlayers.getJSONObject(Integer.parseInt(json.get("p1_index").toString())).getJSONObject("p_batting").put("scoreboard", "(W)Handled Ball");
                    } else {
                        battingPlayers.getJSONObject(Integer.parseInt(json.get("p2_index").toString())).getJSONObject("p_batting").put("scoreboard", "(W)Handled Ball");
                    }
                } else if (json.getString("wicket_type").equals("Obstructing the Field")) {
                    if (json.get("p1_out").toString().equals("yes")) {
                        battingPlayers.getJSONObject(Integer.parseInt(json.get("p1_index").toString())).getJSONObject("p_batting").put("scoreboard", "(W)Obstructing the Field");
                    } else {
                        battingPlayers.getJSONObject(Integer.parseInt(json.get("p2_index").toString())).getJSONObject("p_batting").put("scoreboard", "(W)Obstructing the Field");
                    }
                } else if (json.getString("wicket_type").equals("Timedout")) {
                    if (json.get("p1_out").toString().equals("yes")) {
                      battingPlayers.getJSONObject(Integer.parseInt(json.get("p1_index").toString())).getJSONObject("p_batting").put("scoreboard", "(W)Timed Out");
                    } else {
                 battingPlayers.getJSONObject(Integer.parseInt(json.get("p2_index").toString())).getJSONObject("p_batting").put("scoreboard", "(W)Timed Out");
                    }
                } else if (json.getString("wicket_type").equals("Hit ball Twice")) {
                    if (json.get("p1_out").toString().equals("yes")) {
                      battingPlayers.getJSONObject(Integer.parseInt(json.get("p1_index").toString())).getJSONObject("p_batting").put("scoreboard", "(W)Hit Ball Twice");
                    } else {
                       battingPlayers.getJSONObject(Integer.parseInt(json.get("p2_index").toString())).getJSONObject("p_batting").put("scoreboard", "(W)Hit Ball Twice");
                    }
                } else if (json.getString("wicket_type").equals("stumped")) {
                    // A stumping works like a catch: the fielder gets credit, the bowler gets a
                    // wicket, and the batter is chosen by s_pos.
                    if (Integer.parseInt(json.get("t_index").toString())<=team2Players.length()) {
                        int stumps = 0;
                        stumps = Integer.parseInt(team2Players.getJSONObject(Integer.parseInt(json.get("t_index").toString())).get("stumps").toString());
                        stumps += 1;
                        team2Players.getJSONObject(Integer.parseInt(json.get("t_index").toString())).put("stumps", stumps);
                    }

                    int wickets = Integer.parseInt(team2Players.getJSONObject(Integer.parseInt(json.get("b_index").toString())).getJSONObject("p_bowling").get("no_of_wickets").toString());
                    wickets += 1;
                     team2Players.getJSONObject(Integer.parseInt(json.get("b_index").toString())).getJSONObject("p_bowling").put("no_of_wickets",wickets);

                    if (json.get("s_pos").toString().equals("1")) {
                        battingPlayers.getJSONObject(Integer.parseInt(json.get("p2_index").toString())).getJSONObject("p_batting").put("scoreboard", "(St)" + json.getString("t_name"));
                    } else {
                        battingPlayers.getJSONObject(Integer.parseInt(json.get("p1_index").toString())).getJSONObject("p_batting").put("scoreboard", "(St)" + json.getString("t_name"));
                    }

                } else {
                    // Any other wicket type credits the bowler, and the scoreboard names only the
                    // bowler.
                    int wickets = Integer.parseInt(team2Players.getJSONObject(Integer.parseInt(json.get("b_index").toString())).getJSONObject("p_bowling").get("no_of_wickets").toString());
                    wickets += 1;
                    team2Players.getJSONObject(Integer.parseInt(json.get("b_index").toString())).getJSONObject("p_bowling").put("no_of_wickets", wickets);

                    if (json.get("s_pos").toString().equals("1")) {
                        battingPlayers.getJSONObject(Integer.parseInt(json.get("p2_index").toString())).getJSONObject("p_batting").put("scoreboard", "(B)" + team2Players.getJSONObject(Integer.parseInt(json.get("b_index").toString())).getString("name"));
                    } else {
                        battingPlayers.getJSONObject(Integer.parseInt(json.get("p1_index").toString())).getJSONObject("p_batting").put("scoreboard", "(B)" + team2Players.getJSONObject(Integer.parseInt(json.get("b_index").toString())).getString("name"));
                    }
                }

            }
            // The bowler's scoreboard text is overwritten on every ball, so the retired hurt text
            // lasts only until the next delivery.
            if (json.get("ballname").toString().equals("retired")) {
                team2Players.getJSONObject(Integer.parseInt(json.get("b_index").toString())).getJSONObject("p_bowling").put("scoreboard", "(RH)Retired Hurt");
            } else {
                team2Players.getJSONObject(Integer.parseInt(json.get("b_index").toString())).getJSONObject("p_bowling").put("scoreboard", "");
            }

            // Check for retired batsmen
            if (json.get("p1_out").toString().equals("retired")) {
                battingPlayers.getJSONObject(Integer.parseInt(json.get("p1_index").toString())).getJSONObject("p_batting").put("scoreboard", "(RH)Retired Hurt");

            }

            if (json.get("p2_out").toString().equals("retired")) {
                battingPlayers.getJSONObject(Integer.parseInt(json.get("p2_index").toString())).getJSONObject("p_batting").put("scoreboard", "(RH)Retired Hurt");

            }

            // This branch takes wides, no-balls and any other non-empty type except bye and
            // legbye. The bowler's no_of_balls is only incremented in the else branch, so these
            // deliveries never count toward an over.
            if (!(json.get("extra_type").toString().equals("bye")) && !(json.get("extra_type").toString().equals("legbye")) && !(json.get("extra_type").toString().equals(""))) {
                // On a no-ball the striker still gets the runs and any boundary. A wide gives the
                // batter nothing.
                if (json.get("extra_type").toString().equals("noball")) {
                    if (json.get("s_pos").toString().equals("1")) {
                        // Only the ball faced is skipped for a retirement or a timed out. The runs
                        // below are added either way.
                        if (!(json.get("p2_out").toString().equals("retired")) && !(json.get("ballname").toString().equals("retired")) && !(json.getString("wicket_type").equals("Timedout"))) {
                            int batsman2_balls = Integer.parseInt(battingPlayers.getJSONObject(Integer.parseInt(json.get("p2_index").toString())).getJSONObject("p_batting").get("no_of_balls").toString());
                            batsman2_balls += 1;
                            battingPlayers.getJSONObject(Integer.parseInt(json.get("p2_index").toString())).getJSONObject("p_batting").put("no_of_balls", batsman2_balls);
                        }
                        // Update the number of runs scored by the batsman
                        int batsman2_runs = Integer.parseInt(json.get("p2_runs").toString()) +
                                Integer.parseInt(battingPlayers.getJSONObject(Integer.parseInt(json.get("p2_index").toString())).getJSONObject("p_batting").get("no_of_runs").toString());

                        battingPlayers.getJSONObject(Integer.parseInt(json.get("p2_index").toString())).getJSONObject("p_batting").put("no_of_runs", batsman2_runs);

                        // Update the number of 4s or 6s scored by the batsman, if applicable
                        switch (Integer.parseInt(json.get("p2_runs").toString())) {
                            // A boundary is counted only when the run value is exactly 4 or 6. For
                            // example, 5 runs counts as neither.
                            case 4:
                                int batsman2_4 = Integer.parseInt(battingPlayers.getJSONObject(Integer.parseInt(json.get("p2_index").toString())).getJSONObject("p_batting").get("no_of_4s").toString());
                                batsman2_4 += 1;
                                battingPlayers.getJSONObject(Integer.parseInt(json.get("p2_index").toString())).getJSONObject("p_batting").put("no_of_4s", batsman2_4);
                                break;
                            case 6:
                                int batsman2_6 = Integer.parseInt(battingPlayers.getJSONObject(Integer.parseInt(json.get("p2_index").toString())).getJSONObject("p_batting").get("no_of_6s").toString());
                                batsman2_6 += 1;
                                battingPlayers.getJSONObject(Integer.parseInt(json.get("p2_index").toString())).getJSONObject("p_batting").put("no_of_6s", batsman2_6);
                                break;

                        }
                    } else {
                        if (!(json.get("p1_out").toString().equals("retired")) && !(json.get("ballname").toString().equals("retired")) && !(json.getString("wicket_type").equals("Timedout"))) {
                            // Update the number of balls faced by the batsman
                            int batsman1_balls = Integer.parseInt(battingPlayers.getJSONObject(Integer.parseInt(json.get("p1_index").toString())).getJSONObject("p_batting").get("no_of_balls").toString());
                            batsman1_balls += 1;
                            battingPlayers.getJSONObject(Integer.parseInt(json.get("p1_index").toString())).getJSONObject("p_batting").put("no_of_balls", batsman1_balls);
                        }
                        // Update the number of runs scored by the batsman
                        int batsman1_runs = Integer.parseInt(json.get("p1_runs").toString()) +
                                Integer.parseInt(battingPlayers.getJSONObject(Integer.parseInt(json.get("p1_index").toString())).getJSONObject("p_batting").get("no_of_runs").toString());
                        battingPlayers.getJSONObject(Integer.parseInt(json.get("p1_index").toString())).getJSONObject("p_batting").put("no_of_runs", batsman1_runs);

                        // Update the number of 4s or 6s scored by the batsman, if applicable
                        switch (Integer.parseInt(json.get("p1_runs").toString())) {
                            case 4:
                                int batsman1_4 = Integer.parseInt(battingPlayers.getJSONObject(Integer.parseInt(json.get("p1_index").toString())).getJSONObject("p_batting").get("no_of_4s").toString());
                                batsman1_4 += 1;
                                battingPlayers.getJSONObject(Integer.parseInt(json.get("p1_index").toString())).getJSONObject("p_batting").put("no_of_4s", batsman1_4);
                                break;
                            case 6:
                                int batsman1_6 = Integer.parseInt(battingPlayers.getJSONObject(Integer.parseInt(json.get("p1_index").toString())).getJSONObject("p_batting").get("no_of_6s").toString());
                                batsman1_6 += 1;
                                battingPlayers.getJSONObject(Integer.parseInt(json.get("p1_index").toString())).getJSONObject("p_batting").put("no_of_6s", batsman1_6);


                                break;
                        }
                    }
                }

                // A wide adds the whole b_runs to wides. For example, b_runs 3 raises wides by 3.
                switch (json.get("extra_type").toString()) {
                    case "wide": {
                        int bowler_wides = Integer.parseInt(team2Players.getJSONObject(Integer.parseInt(json.get("b_index").toString())).getJSONObject("p_bowling").get("wides").toString());
                        bowler_wides += Integer.parseInt(json.get("b_runs").toString());

                        team2Players.getJSONObject(Integer.parseInt(json.get("b_index").toString())).getJSONObject("p_bowling").put("wides", bowler_wides);

                        break;
                    }
                    case "noball":
                        // With runstatus "no", b_runs is added to noballs. Any other runstatus
                        // adds exactly 1, whatever b_runs is.
                        if (json.getString("runstatus").equals("no")) {
                            int bowler_noballs = Integer.parseInt(team2Players.getJSONObject(Integer.parseInt(json.get("b_index").toString())).getJSONObject("p_bowling").get("noballs").toString());
                            bowler_noballs += Integer.parseInt(json.get("b_runs").toString());
                            team2Players.getJSONObject(Integer.parseInt(json.get("b_index").toString())).getJSONObject("p_bowling").put("noballs", bowler_noballs);
                        } else {
                            int bowler_noballs = Integer.parseInt(team2Players.getJSONObject(Integer.parseInt(json.get("b_index").toString())).getJSONObject("p_bowling").get("noballs").toString());
                            bowler_noballs += 1;
                            team2Players.getJSONObject(Integer.parseInt(json.get("b_index").toString())).getJSONObject("p_bowling").put("noballs", bowler_noballs);
                        }
                        break;

                }

            } else {
                // Legal deliveries land here, byes and leg byes included, so the striker is
                // charged a ball faced.
                if (json.get("s_pos").toString().equals("1")) {
                    if (!(json.get("p2_out").toString().equals("retired")) && !(json.get("ballname").toString().equals("retired")) && !(json.getString("wicket_type").equals("Timedout"))) {
                        int batsman2_balls = Integer.parseInt(battingPlayers.getJSONObject(Integer.parseInt(json.get("p2_index").toString())).getJSONObject("p_batting").get("no_of_balls").toString());
                        batsman2_balls += 1;
                        battingPlayers.getJSONObject(Integer.parseInt(json.get("p2_index").toString())).getJSONObject("p_batting").put("no_of_balls", batsman2_balls);
                    }
                    // Runs go to the batter only when there is no extra, so byes and leg byes
                    // leave no_of_runs unchanged.
                    if (json.get("extra_type").toString().equals("")) {
                        // Update the number of runs scored by the batsman
                        int batsman2_runs = Integer.parseInt(json.get("p2_runs").toString()) +
                                Integer.parseInt(battingPlayers.getJSONObject(Integer.parseInt(json.get("p2_index").toString())).getJSONObject("p_batting").get("no_of_runs").toString());

                        battingPlayers.getJSONObject(Integer.parseInt(json.get("p2_index").toString())).getJSONObject("p_batting").put("no_of_runs", batsman2_runs);

                        // Update the number of 4s or 6s scored by the batsman, if applicable
                        switch (Integer.parseInt(json.get("p2_runs").toString())) {
                            case 4:
                                int batsman2_4 = Integer.parseInt(battingPlayers.getJSONObject(Integer.parseInt(json.get("p2_index").toString())).getJSONObject("p_batting").get("no_of_4s").toString());
                                batsman2_4 += 1;
                                battingPlayers.getJSONObject(Integer.parseInt(json.get("p2_index").toString())).getJSONObject("p_batting").put("no_of_4s", batsman2_4);
                                break;
                            case 6:
                                int batsman2_6 = Integer.parseInt(battingPlayers.getJSONObject(Integer.parseInt(json.get("p2_index").toString())).getJSONObject("p_batting").get("no_of_6s").toString());
                                batsman2_6 += 1;
                                battingPlayers.getJSONObject(Integer.parseInt(json.get("p2_index").toString())).getJSONObject("p_batting").put("no_of_6s", batsman2_6);
                                break;

                        }

                    }

                } else {
                    if (!(json.get("p1_out").toString().equals("retired")) && !(json.get("ballname").toString().equals("retired")) && !(json.getString("wicket_type").equals("Timedout"))) {
                        // Update the number of balls faced by the batsman
                        int batsman1_balls = Integer.parseInt(battingPlayers.getJSONObject(Integer.parseInt(json.get("p1_index").toString())).getJSONObject("p_batting").get("no_of_balls").toString());
                        batsman1_balls += 1;
                        battingPlayers.getJSONObject(Integer.parseInt(json.get("p1_index").toString())).getJSONObject("p_batting").put("no_of_balls", batsman1_balls);
                    }
                    if (json.get("extra_type").toString().equals("")) {
                        // Update the number of runs scored by the batsman
                        int batsman1_runs = Integer.parseInt(json.get("p1_runs").toString()) +
                                Integer.parseInt(battingPlayers.getJSONObject(Integer.parseInt(json.get("p1_index").toString())).getJSONObject("p_batting").get("no_of_runs").toString());
                        battingPlayers.getJSONObject(Integer.parseInt(json.get("p1_index").toString())).getJSONObject("p_batting").put("no_of_runs", batsman1_runs);

                        // Update the number of 4s or 6s scored by the batsman, if applicable
                        switch (Integer.parseInt(json.get("p1_runs").toString())) {
                            case 4:
                                int batsman1_4 = Integer.parseInt(battingPlayers.getJSONObject(Integer.parseInt(json.get("p1_index").toString())).getJSONObject("p_batting").get("no_of_4s").toString());
                                batsman1_4 += 1;
                                battingPlayers.getJSONObject(Integer.parseInt(json.get("p1_index").toString())).getJSONObject("p_batting").put("no_of_4s", batsman1_4);
                                break;
                            case 6:
                                int batsman1_6 = Integer.parseInt(battingPlayers.getJSONObject(Integer.parseInt(json.get("p1_index").toString())).getJSONObject("p_batting").get("no_of_6s").toString());
                                batsman1_6 += 1;
                                battingPlayers.getJSONObject(Integer.parseInt(json.get("p1_index").toString())).getJSONObject("p_batting").put("no_of_6s", batsman1_6);

                                break;
                        }
                    }


                }
                // The bowler's ball count rises on every legal delivery except a retirement or a
                // timed out.
                if (!(json.get("ballname").toString().equals("retired")) && !(json.get("p1_out").toString().equals("retired")) &&
                        !(json.get("p2_out").toString().equals("retired")) && !(json.getString("wicket_type").equals("Timedout"))) {
                    int bowler_balls = Integer.parseInt(team2Players.getJSONObject(Integer.parseInt(json.get("b_index").toString())).getJSONObject("p_bowling").get("no_of_balls").toString());
                    bowler_balls += 1;
                    team2Players.getJSONObject(Integer.parseInt(json.get("b_index").toString())).getJSONObject("p_bowling").put("no_of_balls", bowler_balls);
                }

                // Byes and leg byes are tallied against the bowler, but the check below keeps them
                // out of his runs conceded.
                switch (json.get("extra_type").toString()) {
                    case "bye": {
                        int bowler_byes = Integer.parseInt(team2Players.getJSONObject(Integer.parseInt(json.get("b_index").toString())).getJSONObject("p_bowling").get("byes").toString());
                        bowler_byes += Integer.parseInt(json.get("b_runs").toString());
                        team2Players.getJSONObject(Integer.parseInt(json.get("b_index").toString())).getJSONObject("p_bowling").put("byes", bowler_byes);
                        break;
                    }
                    case "legbye": {
                        int bowler_legbyes = Integer.parseInt(team2Players.getJSONObject(Integer.parseInt(json.get("b_index").toString())).getJSONObject("p_bowling").get("legbyes").toString());
                        bowler_legbyes += Integer.parseInt(json.get("b_runs").toString());
                        team2Players.getJSONObject(Integer.parseInt(json.get("b_index").toString())).getJSONObject("p_bowling").put("legbyes", bowler_legbyes);
                        break;
                    }
                }
            }
            // Runs conceded take b_runs for every delivery except byes and leg byes, wides and
            // no-balls included.
            if (!json.get("extra_type").toString().equals("bye") && !json.get("extra_type").toString().equals("legbye")) {
                int bowler_runs = Integer.parseInt(team2Players.getJSONObject(Integer.parseInt(json.get("b_index").toString())).getJSONObject("p_bowling").get("no_of_runs").toString());
                bowler_runs += Integer.parseInt(json.get("b_runs").toString());
                team2Players.getJSONObject(Integer.parseInt(json.get("b_index").toString())).getJSONObject("p_bowling").put("no_of_runs", bowler_runs);
            }

            // This is read after the increments above, so it already includes this ball.
            int bowler_balls = Integer.parseInt(team2Players.getJSONObject(Integer.parseInt(json.get("b_index").toString())).getJSONObject("p_bowling").get("no_of_balls").toString());

            // This is the end of an over, at 6, 12, 18 balls and so on. The > 0 guard keeps out a
            // bowler who has 0 legal balls, for example one who has bowled only wides so far.
            if (bowler_balls > 0 && bowler_balls % 6 == 0) {
                // The list is round-tripped through text, and team2Players becomes a new array.
                // matchData2 keeps the old array until it is put back below.
                JsonList playerList = JsonParser.parseList(team2Players.toString());
                JsonDocument bowlingPlayer = playerList.getDocument(Integer.parseInt(json.get("b_index").toString()));
                JsonDocument p_bowling = bowlingPlayer.getDocument("p_bowling");

                // Flag the bowler as having bowled in this innings
                p_bowling.put("innings", "yes");
                bowlingPlayer.put("p_bowling", p_bowling);
                playerList.set(Integer.parseInt(json.get("b_index").toString()), bowlingPlayer);

                try {
                    team2Players = new JSONArray(playerList.toString());

                    // Overs are only counted for the selected bowler. For example, with 12 balls
                    // and no_of_overs 1, 12 / 6 = 2 > 1, so it becomes 2. Because the code
                    // compares instead of adding, reprocessing at 12 balls with 2 already stored
                    // does not add a third over.
                    if (currentBowlerIndex != -1 && Integer.parseInt(json.get("b_index").toString()) == currentBowlerIndex) {
                        int numOvers = team2Players.getJSONObject(Integer.parseInt(String.valueOf(json.get("b_index")))).getJSONObject("p_bowling").getInt("no_of_overs");
                        if (bowler_balls / 6 > numOvers) {
                            numOvers++;
                            team2Players.getJSONObject(Integer.parseInt(String.valueOf(json.get("b_index")))).getJSONObject("p_bowling").put("no_of_overs", numOvers);

                        }
                    }
                    // The new array has to be put back, or matchData2 would still show the figures
                    // from before this ball.
                    if (currentInnings.equals("innings1")) {
                        matchData2.getJSONObject("innings1").getJSONObject("team2").put("player_list", team2Players);

                    } else if (currentInnings.equals("innings2")) {
                        matchData2.getJSONObject("innings2").getJSONObject("team2").put("player_list", team2Players);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            } else if (bowler_balls % 6 >= 1||json.get("ballname").toString().equals("retired")){
                // Mid-over balls and retirements land here. A bowler with 0 balls who has not
                // retired reaches neither branch, so the innings flag stays unset.
                JsonList playerList = JsonParser.parseList(team2Players.toString());
                JsonDocument bowlingPlayer = playerList.getDocument(Integer.parseInt(json.get("b_index").toString()));
                JsonDocument p_bowling = bowlingPlayer.getDocument("p_bowling");

                // Flag the bowler as having bowled in this innings
                p_bowling.put("innings", "yes");
                playerList.set(Integer.parseInt(json.get("b_index").toString()), bowlingPlayer);

                try {
                    team2Players = new JSONArray(playerList.toString());

                    if (currentInnings.equals("innings1")) {
                        matchData2.getJSONObject("innings1").getJSONObject("team2").put("player_list", team2Players);

                    } else if (currentInnings.equals("innings2")) {
                        matchData2.getJSONObject("innings2").getJSONObject("team2").put("player_list", team2Players);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            // markBatting runs for each batter who is out, retired or on strike. s_pos is parsed
            // as an int here, so a non-numeric value throws, while elsewhere it is compared as the
            // text "1". equals matches only when the stored out value is the String "yes" or
            // "retired".
            if (json.get("p1_out").equals("yes") || json.get("p1_out").equals("retired") || Integer.parseInt(json.get("s_pos").toString()) == 0) {
                markBatting(Integer.parseInt(json.get("p1_index").toString()));
            }
            if (json.get("p2_out").equals("yes") || json.get("p2_out").equals("retired") || Integer.parseInt(json.get("s_pos").toString()) == 1) {
                markBatting(Integer.parseInt(json.get("p2_index").toString()));
            }

        } catch (JSONException e) {
            // The exception is only logged. Figures already updated for this ball stay, and
            // nothing is rolled back.
            e.printStackTrace();
        }
    }



}
