/*
 * Runs the screen for suspending and resuming an innings of a match card that is interrupted. It
 * loads the match and score JSON from the data manager, shows the innings in play with a suspend
 * or resume button, and lists earlier revisions. Suspend sets that innings' "duck_worth" flag to
 * "yes", writes a pause status on the match and posts both objects. Resume opens a dialog that
 * either hands over to DuckworthResumeFragment with the innings key, or closes the innings and
 * computes a target from the resource table. Closing innings 1 stores a new innings 2 target.
 * Closing innings 2 decides the winner, posts it and opens MatchCompleteFragment. All handlers
 * share and edit the same scoreJson, matchJson and cached innings objects.
 */
package com.briradex.pla4.cricket.ManageEvent.MatchCard.duckworth;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.ManageEvent.MatchCard.scoring.MatchCompleteFragment;
import com.briradex.pla4.cricket.SpecialUtil.BaseFragment;
import com.briradex.pla4.cricket.Views.ExpandableHeightRecycleview;
import com.briradex.pla4.cricket.data.model.EventData;
import com.briradex.pla4.cricket.network.ApiClient;
import com.briradex.pla4.cricket.ManageEvent.MatchCard.tables.DuckworthLewisTable;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DuckworthLouisFragment extends BaseFragment {

    TextView team1Score, team1Wickets, team1Overs, team2Score, team2Wickets, team2Overs, innings1OversLabel, innings2OversLabel;
    Button innings1SuspendButton, innings1ResumeButton, innings2SuspendButton, innings2ResumeButton, innings2CloseButton;
    ExpandableHeightRecycleview historyRecycler;
    LinearLayout innings2Layout, historyLayout;
    /**
     * Both start as empty objects and are replaced in onCreateView by the stored copies. Every
     * click handler edits these same instances and posts them, so a change made in one dialog is
     * seen by the next.
     */
    JSONObject scoreJson = new JSONObject(), matchJson = new JSONObject();
    String eventId = "", matchId = "";
    /**
     * innings*Overs are the scheduled overs from "innings_overs". innings*OversBowled are the
     * "overs" strings parsed as whole numbers. target holds the last result of calculateTarget or
     * calculateRevisedTarget, and the declare dialog's listeners read it after it is computed.
     */
    int innings1Overs = 0, innings2Overs = 0, innings1OversBowled = 0, innings2OversBowled = 0, target = 0;
    /**
     * org.json's getJSONObject returns the nested instance itself, so edits made through these
     * fields also change scoreJson's "innings1" and "innings2" entries.
     */
    JSONObject innings1Json, innings2Json;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_duckworth_louis, container, false);

        setElevation(view.findViewById(R.id.topbar));

        getDataManager().setCurrentFragment("DuckworthLouis");

        team1Score = (TextView) view.findViewById(R.id.team1score);
        team1Overs = (TextView) view.findViewById(R.id.team1overs);

        historyRecycler = (ExpandableHeightRecycleview) view.findViewById(R.id.recycle);
        historyRecycler.setHasFixedSize(true);
        historyRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));

        innings1OversLabel = (TextView) view.findViewById(R.id.overs1);
        innings2OversLabel = (TextView) view.findViewById(R.id.overs2);

        innings2Layout = (LinearLayout) view.findViewById(R.id.innings2_layout);

        team2Overs = (TextView) view.findViewById(R.id.team2overs);
        team2Score = (TextView) view.findViewById(R.id.team2score);

        team1Wickets = (TextView) view.findViewById(R.id.team1wickets);
        team2Wickets = (TextView) view.findViewById(R.id.team2wickets);

        historyLayout = (LinearLayout) view.findViewById(R.id.history);

        innings1SuspendButton = (Button) view.findViewById(R.id.innings1_suspend);
        innings1ResumeButton = (Button) view.findViewById(R.id.innings1_resume);
        innings2SuspendButton = (Button) view.findViewById(R.id.innings2_suspend);
        innings2ResumeButton = (Button) view.findViewById(R.id.innings2_resume);
        innings2CloseButton = (Button) view.findViewById(R.id.innings2_close);

        // All reads of stored JSON share one try block. A missing key skips everything after it,
        // including attaching the suspend and resume listeners, and leaves the rest of the screen
        // as the layout defines it.
        try {
            EventData eventData = getDataManager().getMatch();
            matchJson = getDataManager().getMatchJson();
            eventId = new JSONObject(eventData.getEventJson()).getString("_id");
            matchId = matchJson.getString("_id");
            scoreJson = getDataManager().getScoreJson();
            innings1Json = scoreJson.getJSONObject("innings1");

            // The history adapter is attached only when "duck_worth_history" has entries. An empty
            // array hides the whole history section.
            if (scoreJson.getJSONArray("duck_worth_history").length() > 0) {
                historyRecycler.setAdapter(new HistoryAdapter(scoreJson.getJSONArray("duck_worth_history")));
                historyRecycler.setExpanded(true);
                historyLayout.setVisibility(View.VISIBLE);
            } else {
                historyLayout.setVisibility(View.GONE);
            }

            innings1Overs = innings1Json.getInt("innings_overs");
            innings1OversLabel.setText("(Total Overs : " + String.valueOf(innings1Overs) + ")");
            innings1OversBowled = Integer.parseInt(innings1Json.getString("overs"));


            innings2Json = scoreJson.getJSONObject("innings2");

            innings2Overs = innings2Json.getInt("innings_overs");
            innings2OversLabel.setText("(Total Overs : " + String.valueOf(innings2Overs) + ")");
            innings2OversBowled = Integer.parseInt(innings2Json.getString("overs"));


            // Chooses which innings to show. If innings 1 has started and is not "completed", only
            // innings 1 appears. Otherwise, if innings 2 has started or innings 1 is completed,
            // both scores appear with innings 2's buttons. Example: innings 1 started "yes" with
            // status "completed" fails the first test and takes the second branch. If neither test
            // passes, no view state is changed here.
            if (innings1Json.getString("started").equals("yes") && !innings1Json.getString("status").equals("completed")) {
                innings2Layout.setVisibility(View.GONE);
                team1Score.setText(innings1Json.get("score").toString());
                team1Overs.setText(innings1Json.get("overs").toString());
                team1Wickets.setText(innings1Json.get("wickets").toString());

                // A "duck_worth" value of "yes" marks the innings as suspended, so only resume is
                // offered. Any other value, including "resumed", offers suspend.
                if (innings1Json.getString("duck_worth").equals("yes")) {
                    innings1SuspendButton.setVisibility(View.GONE);
                    innings1ResumeButton.setVisibility(View.VISIBLE);
                } else {
                    innings1SuspendButton.setVisibility(View.VISIBLE);
                    innings1ResumeButton.setVisibility(View.GONE);
                }

            } else if (innings2Json.getString("started").equals("yes") || innings1Json.getString("status").equals("completed")) {
                innings2Layout.setVisibility(View.VISIBLE);

                // Once play is in innings 2, innings 1 can no longer be suspended or resumed, so
                // both of its buttons are hidden.
                innings1SuspendButton.setVisibility(View.GONE);
                innings1ResumeButton.setVisibility(View.GONE);

                team2Score.setText(innings2Json.get("score").toString());
                team2Overs.setText(innings2Json.get("overs").toString());
                team2Wickets.setText(innings2Json.get("wickets").toString());

                team1Score.setText(innings1Json.get("score").toString());
                team1Overs.setText(innings1Json.get("overs").toString());
                team1Wickets.setText(innings1Json.get("wickets").toString());

                if (innings2Json.getString("duck_worth").equals("yes")) {
                    innings2SuspendButton.setVisibility(View.GONE);
                    innings2ResumeButton.setVisibility(View.VISIBLE);
                } else {
                    innings2SuspendButton.setVisibility(View.VISIBLE);
                    innings2ResumeButton.setVisibility(View.GONE);
                }

            }


            // Suspending saves the match and score locally first, then swaps the buttons, then
            // posts both objects. The local state stays suspended even if the post fails.
            innings1SuspendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        matchJson.put("status", "Innings 1 paused due to rain");
                        getDataManager().saveMatchJson(matchJson);
                        // This goes through scoreJson, but it is the same object as innings1Json,
                        // so the cached innings sees the flag too.
                        scoreJson.getJSONObject("innings1").put("duck_worth", "yes");
                        getDataManager().saveScoreJson(scoreJson);
                        innings1SuspendButton.setVisibility(View.GONE);
                        innings1ResumeButton.setVisibility(View.VISIBLE);

                        sendScoreMatchUpdate();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

            innings2SuspendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        matchJson.put("status", "Innings 2 paused due to rain");
                        getDataManager().saveMatchJson(matchJson);
                        scoreJson.getJSONObject("innings2").put("duck_worth", "yes");
                        getDataManager().saveScoreJson(scoreJson);
                        innings2SuspendButton.setVisibility(View.GONE);
                        innings2ResumeButton.setVisibility(View.VISIBLE);

                        sendScoreMatchUpdate();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

            // Resuming does not change any state directly. The dialog decides between continuing
            // play and closing the innings.
            innings1ResumeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showInnings1ResumeDialog();
                }
            });

            innings2ResumeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showInnings2ResumeDialog();
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }


        FrameLayout back = (FrameLayout) view.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                goBack();
            }
        });

        return view;
    }

    /**
     * Builds the resume-or-close dialog for innings 2. Each radio button's listener unchecks the
     * other when it becomes checked, so at most one option is active when Done is pressed.
     */
    private void showInnings2ResumeDialog() {
        final Dialog dialog = new Dialog(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.innings_resume, null);

        final RadioButton close = (RadioButton) dialogLayout.findViewById(R.id.close);
        final RadioButton resume = (RadioButton) dialogLayout.findViewById(R.id.resume);

        close.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    resume.setChecked(false);
                }
            }
        });
        resume.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    close.setChecked(false);
                }
            }
        });


        TextView done = (TextView) dialogLayout.findViewById(R.id.accept);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // With neither option checked, Done only shows a toast and the dialog stays open.
                // setCancelable(false) below stops the back key from dismissing it.
                if (resume.isChecked() || close.isChecked()) {
                    dialog.cancel();
                    if (resume.isChecked()) {
                        // Continuing play replaces this screen with DuckworthResumeFragment and
                        // passes the key "innings2", which names the innings to resume.
                        Fragment fragment = new DuckworthResumeFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("innings", "innings2");
                        fragment.setArguments(bundle);
                        getFragmentManager().beginTransaction().replace(R.id.match_container, fragment).commit();
                    } else if (close.isChecked()) {

                        // innings2OversBowled was parsed when the view was created. Example: 4
                        // overs bowled shows the toast, while 5 or more opens the declare dialog.
                        if (innings2OversBowled >= 5) {
                            showDeclareDialog();
                        } else {
                            showToast("Innings 2 should be played for at least 5 Overs to Close the Match using D/L");
                        }

                    }
                } else
                    showToast("Please select one option to proceed");

            }
        });

        // FEATURE_NO_TITLE must be requested before setContentView, otherwise the window throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(dialogLayout);
        // Keeps the dialog open until the user makes a choice through its own controls.
        dialog.setCancelable(false);

        // The window's current attributes are copied first so that only width, height and gravity
        // change, giving a full-width dialog centered on screen.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(lp);
        dialog.show();
    }

    /**
     * Same dialog as for innings 2. Resume passes "innings1", and closing completes innings 1
     * immediately without a minimum-overs check.
     */
    private void showInnings1ResumeDialog() {
        final Dialog dialog = new Dialog(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.innings_resume, null);

        final RadioButton close = (RadioButton) dialogLayout.findViewById(R.id.close);
        final RadioButton resume = (RadioButton) dialogLayout.findViewById(R.id.resume);

        close.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    resume.setChecked(false);
                }
            }
        });
        resume.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    close.setChecked(false);
                }
            }
        });


        TextView done = (TextView) dialogLayout.findViewById(R.id.accept);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (resume.isChecked() || close.isChecked()) {
                    dialog.cancel();
                    if (resume.isChecked()) {
                        Fragment fragment = new DuckworthResumeFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("innings", "innings1");
                        fragment.setArguments(bundle);
                        getFragmentManager().beginTransaction().replace(R.id.match_container, fragment).commit();
                    } else if (close.isChecked()) {

                        try {
                            // The overs left are the scheduled overs minus those bowled. Example:
                            // 50 scheduled with 30 bowled passes 20.
                            target = calculateTarget(innings1Json.getInt("score"), innings1Json.getInt("balls"), innings1Json.getInt("wickets"), innings1Overs - innings1OversBowled);

                            // Innings 2's "new_target" is stored as target - 1, one less than the
                            // value calculateTarget returns. Innings 1 is marked "resumed" and
                            // "completed", which makes the next view of this screen take the
                            // innings 2 branch.
                            innings1Json.put("innings_overs", innings1Overs);
                            scoreJson.getJSONObject("innings2").put("new_target", target - 1);
                            innings1Json.put("duck_worth", "resumed");
                            innings1Json.put("status", "completed");

                            // Puts back the same innings1Json object that scoreJson already holds.
                            // Only matchJson is saved locally here; scoreJson is saved after the
                            // server accepts it in sendScoreMatchUpdate.
                            scoreJson.put("innings1", innings1Json);
                            matchJson.put("status", "LIVE");
                            getDataManager().saveMatchJson(matchJson);

                            sendScoreMatchUpdate();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                    }
                } else
                    showToast("Please select one option to proceed");

            }
        });

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(dialogLayout);
        dialog.setCancelable(false);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(lp);
        dialog.show();
    }


    /**
     * Computes the revised target from innings 1's score and innings 2's wickets, then shows a
     * confirmation of innings 2's runs, overs and wickets with the margin. If the table lookup or
     * a JSON read throws, no dialog appears.
     */
    private void showDeclareDialog() {

        try {
            target = calculateRevisedTarget(innings1Json.getInt("score"), innings2Json.getInt("balls"), innings2Json.getInt("wickets"));
            final Dialog dialog = new Dialog(getActivity());
            LayoutInflater inflater = getActivity().getLayoutInflater();
            View dialogLayout = inflater.inflate(R.layout.innings_declare, null);

            TextView runs = (TextView) dialogLayout.findViewById(R.id.runs);
            TextView overs = (TextView) dialogLayout.findViewById(R.id.overs);
            TextView wickets = (TextView) dialogLayout.findViewById(R.id.wickets);
            TextView winText = (TextView) dialogLayout.findViewById(R.id.win_text);
            TextView winRuns = (TextView) dialogLayout.findViewById(R.id.win_runs);
            TextView cancel = (TextView) dialogLayout.findViewById(R.id.cancel);
            TextView accept = (TextView) dialogLayout.findViewById(R.id.accept);

            runs.setText(String.valueOf(innings2Json.getInt("score")));
            overs.setText(innings2Json.getString("overs"));
            wickets.setText(String.valueOf(innings2Json.getInt("wickets")));
            // The margin is the absolute gap between target and score. Example: target 180 against
            // 172 scored shows 8.
            winRuns.setText(String.valueOf(Math.abs(target - innings2Json.getInt("score"))));

            // A score equal to the target counts as a win for innings 2. Only a target strictly
            // above the score shows LOST in red.
            if (target > innings2Json.getInt("score")) {
                winText.setText("LOST");
                winText.setTextColor(ContextCompat.getColor(getActivity(), R.color.red));
            } else {
                winText.setText("WON");
                winText.setTextColor(ContextCompat.getColor(getActivity(), R.color.event));
            }

            // Cancel only dismisses the dialog. No result is written, and the user can close again
            // from the resume dialog.
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                }
            });

            accept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();

                    try {
                        // Uses the same comparison as the displayed result. Winner and loser names
                        // and numbers come from the "team1" object of the matching innings' JSON.
                        if (target > innings2Json.getInt("score")) {
                            scoreJson.put("winnerofmatch", innings1Json.getJSONObject("team1").getString("team_name"));
                            scoreJson.put("winnerofmatch_id", innings1Json.getJSONObject("team1").getInt("team_num"));
                            scoreJson.put("looserofmatch", innings2Json.getJSONObject("team1").getString("team_name"));
                            scoreJson.put("looserofmatch_id", innings2Json.getJSONObject("team1").getInt("team_num"));
                        } else {
                            scoreJson.put("winnerofmatch", innings2Json.getJSONObject("team1").getString("team_name"));
                            scoreJson.put("winnerofmatch_id", innings2Json.getJSONObject("team1").getInt("team_num"));
                            scoreJson.put("looserofmatch", innings1Json.getJSONObject("team1").getString("team_name"));
                            scoreJson.put("looserofmatch_id", innings1Json.getJSONObject("team1").getInt("team_num"));
                        }
                        // Innings 2 is marked completed before posting. sendScoreUpdate moves to
                        // MatchCompleteFragment only after the server confirms.
                        scoreJson.getJSONObject("innings2").put("status", "completed");
                        sendScoreUpdate();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                }
            });

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(dialogLayout);
            dialog.setCancelable(false);

            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(dialog.getWindow().getAttributes());
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.CENTER;
            dialog.getWindow().setAttributes(lp);
            dialog.show();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds each entry of the "duck_worth_history" array. Entries whose "overs_target" is "target"
     * show the wickets, target and overs row. Any other value shows a single "Innings Overs
     * Revised to" line instead. Every entry also shows its time and innings.
     */
    class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.HistoryViewHolder> {
        private JSONArray items;
        /**
         * Formats times such as 3:05 PM in the default locale and time zone.
         */
        SimpleDateFormat timeFormat = new SimpleDateFormat("h:mm a");
        /**
         * Holds only the date of the most recently bound row and is overwritten on each bind.
         */
        Date lastDate;

        @Override
        public int getItemCount() {
            return items.length();
        }

        @Override
        public HistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new HistoryViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.revision_item, parent, false));
        }

        HistoryAdapter(JSONArray itemList) {
            this.items = itemList;
        }

        @Override
        public void onBindViewHolder(HistoryViewHolder holder, int position) {
            try {
                // Both branches set the visibility of targetLayout and oversText, because recycled
                // holders may still carry the other row type's state.
                if (items.getJSONObject(position).getString("overs_target").equals("target")) {

                    holder.targetLayout.setVisibility(View.VISIBLE);
                    holder.oversText.setVisibility(View.GONE);

                    holder.team2WicketsText.setText(items.getJSONObject(position).get("wickets").toString());
                    holder.team2ScoreText.setText(items.getJSONObject(position).get("target").toString());
                    holder.team2OversText.setText(items.getJSONObject(position).get("overs").toString());
                } else {

                    holder.targetLayout.setVisibility(View.GONE);
                    holder.oversText.setVisibility(View.VISIBLE);

                    holder.oversText.setText("Innings Overs Revised to " + items.getJSONObject(position).get("overs").toString());
                }
                // "time" is read as epoch milliseconds, which is what the Date constructor
                // expects.
                lastDate = new Date(items.getJSONObject(position).getLong("time"));
                holder.timeText.setText(timeFormat.format(lastDate));

                holder.inningsText.setText(" - " + items.getJSONObject(position).getString("innings"));

                Log.i("asd", "asdasdasda");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Caches the row's views once, so binding does not repeat findViewById for every position.
         */
        class HistoryViewHolder extends RecyclerView.ViewHolder {
            TextView inningsText,team2WicketsText, team2ScoreText, team2OversText, oversText, timeText;
            LinearLayout targetLayout;

            HistoryViewHolder(View itemView) {
                super(itemView);
                inningsText = (TextView) itemView.findViewById(R.id.innings_text);
                targetLayout = (LinearLayout) itemView.findViewById(R.id.target);
                oversText = (TextView) itemView.findViewById(R.id.overs);
                timeText = (TextView) itemView.findViewById(R.id.time);

                team2ScoreText = (TextView) itemView.findViewById(R.id.team2score);
                team2OversText = (TextView) itemView.findViewById(R.id.team2overs);

                team2WicketsText = (TextView) itemView.findViewById(R.id.team2wickets);

            }
        }

    }

    /**
     * Replaces this screen with MatchDecideFragment in the match container. The transaction is not
     * added to the back stack.
     */
    public void goBack() {
        getFragmentManager().beginTransaction().replace(R.id.match_container, new MatchDecideFragment()).commit();
    }

    // Target for innings 2 when innings 1 is closed early, scaled from the resource table
    private Integer calculateTarget(int score, int balls, int wickets, int oversLeft) {
        // Each call builds a new table and reads values by index. An index outside the list throws
        // IndexOutOfBoundsException, which the JSONException catch in the caller does not handle.
        List<Double> g50 = new DuckworthLewisTable().getValues();
        // Each over owns ten consecutive table entries, one per wicket count, so an index is overs
        // * 10 + wickets and wickets must stay below 10. The second lookup is the entry for the
        // overs left at the close, oversLeft * 10 + wickets. Example: 50 overs, 30 bowled, 20 left
        // and 3 wickets read entries 503 and 203.
        double resource_left = g50.get((innings1Overs * 10) + wickets) - g50.get((oversLeft * 10) + wickets);

        // The subtracted term is the entry for the overs bowled with zero wickets. The bracketed
        // difference is divided by 100, scaled by 235, truncated toward zero by the int cast, then
        // added to the score plus one. Example: score 150 and a difference of 40.0 give 150 +
        // (int)(94.0) + 1 = 245.
        return score + (int) (235 * ((g50.get((innings1Overs - oversLeft) * 10) - resource_left) / 100)) + 1;
    }

    // Target for innings 2 scaled by the share of resources it could use
    private Integer calculateRevisedTarget(int score, int balls, int wickets) {
        // resource_1 is the table entry for innings 2's scheduled overs at its current wicket
        // count.
        List<Double> g50 = new DuckworthLewisTable().getValues();

        int index = (innings2Overs * 10) + wickets;
        double resource_1 = g50.get(index);
        try {
            // The overs left come from innings2Json's "innings_overs" minus the overs bowled
            // recorded at view creation. If this read fails, index keeps its first value, so
            // resource_2 is computed from the scheduled-overs entry instead.
            index = (innings2Json.getInt("innings_overs") - innings2OversBowled) * 10 + wickets;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Resources lost: those of the overs left at the stop less those left once the innings is
        // closed, which is none (entry 0 * 10 + wickets).
        double resource_2 = g50.get(index) - g50.get(wickets);

        // resource_left is the share of resources innings 2 still had, and it scales innings 1's
        // score below.
        double resource_left = resource_1 - resource_2;
        int target;

        // A zero entry would divide by zero, so the target falls back to one more than innings 1's
        // score. Example: score 200, resource_1 80.0 and resource_left 60.0 give (int)(1 + 200 *
        // 0.75) = 151.
        if (resource_1 != 0) {
            target = (int) (1 + score * (resource_left / resource_1));
        } else {
            target = score + 1;
        }
        return target;
    }


    /**
     * Shows a progress dialog, posts scoreJson and matchJson together under "score" and "match",
     * and hides the dialog in both callbacks. On success the score JSON is saved locally with the
     * "scores" array from the response. On error only a toast appears, and the in-memory edits
     * stay in place.
     */
    private void sendScoreMatchUpdate() {

        showProgressDialog();
        JSONObject postObj = new JSONObject();
        try {

            postObj.put("score", scoreJson);
            postObj.put("match", matchJson);

            getConnectionTracker().post("score_match_update", postObj, new ApiClient.ApiCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    hideProgressDialog();
                    try {

                        getDataManager().saveScoreJson(scoreJson);
                        // Stores the server's scores array as a string. If the response lacks
                        // data.scores, the JSONException is printed, after scoreJson has already
                        // been saved.
                        getDataManager().saveScores(response.getJSONObject("data").getJSONArray("scores").toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onError(String error) {
                    hideProgressDialog();
                    showToast("Could not update the match. Please try again.");
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts scoreJson directly, without a wrapper, to "score_update". On success it saves locally
     * and moves to MatchCompleteFragment. On error the screen stays here, so the user can retry
     * from the resume dialog.
     */
    private void sendScoreUpdate() {

        showProgressDialog();

        getConnectionTracker().post("score_update", scoreJson, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                hideProgressDialog();
                try {

                    getDataManager().saveScoreJson(scoreJson);
                    getDataManager().saveScores(response.getJSONObject("data").getJSONArray("scores").toString());
                    getFragmentManager().beginTransaction().replace(R.id.match_container, new MatchCompleteFragment()).commit();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(String error) {
                hideProgressDialog();
                showToast("Could not update the score. Please try again.");
            }
        });

    }
}
