/*
 * Drives the tournament-plan step of event creation. It reads the event data and a plan JSON
 * object from the data manager, then fills the team-size inputs, the direct-move controls, up to
 * four stage cards and the points fields from that plan. It writes the edited values back before
 * moving on to another screen. populateForm is the one place that maps the plan onto the views,
 * and it runs again after resetPlanToDefaults whenever a change to the team count or to the
 * direct-move choice makes the stages already set up invalid. A stage card shows "?" as its winner
 * count when the plan holds "0", and navigateToStage and validatePlanStages read that "?" to block
 * later stages and the continue step until earlier stages are done. Text watchers keep the
 * per-team and overall player totals in step as the three count fields are edited.
 */
package com.briradex.pla4.cricket.CreateEvent.stage;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.text.Editable;
import android.text.TextWatcher;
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
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.briradex.pla4.cricket.CreateEvent.BasicDataFragment;
import com.briradex.pla4.cricket.CreateEvent.BasicGameFragment;
import com.briradex.pla4.cricket.CreateEvent.CreateEventActivity;
import com.briradex.pla4.cricket.CreateEvent.EventTypeTiles;
import com.briradex.pla4.cricket.CreateEvent.FeeSaver;
import com.briradex.pla4.cricket.CreateEvent.SummaryDialog;
import com.briradex.pla4.cricket.ManageEvent.EventManagement;
import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.SpecialUtil.AlertDialogHelper;
import com.briradex.pla4.cricket.SpecialUtil.BaseFragment;
import com.briradex.pla4.cricket.SpecialUtil.FormatUtil;
import com.briradex.pla4.cricket.Views.CustomTextView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds view references and the two JSON objects that all handlers share. onCreateView must run
 * first, because it loads eventJson and, through populateForm, planJson, which every listener and
 * watcher below reads without checking for null.
 */
public class TournamentDefineFragment extends BaseFragment {

    /**
     * Event-level data from the data manager. Its "plan_type" value (one_stage to four_stage, or
     * bestofcase_stage) chooses the header, which stage cards are visible, the stage-four
     * prerequisites and which checks run before continuing. goBack also reads its "_id".
     */
    JSONObject eventJson;

    /**
     * The plan being edited, loaded in populateForm. Every value is kept as a string, and "0" or
     * "" marks a value not yet set. saveAndContinue and navigateToStage copy form values into it
     * and hand it back with setScorecardPlanGame. resetPlanToDefaults rewrites it in place.
     */
    JSONObject planJson;

    CardView stage1Card, stage2Card, stage3Card, stage4Card;

    CardView directMovingCard;

    EditText participants, playersPerTeamEdit, substitutesPerTeamEdit;

    TextView totalPlayersPerTeamText, totalPlayersText;

    View createTabs;

    RadioGroup directMoveRadio, thirdPlaceRadio;

    /**
     * seededStageText and seededPlayersText show "?" when no direct-move target stage or team
     * count is set. The continue button and the "s1" route compare seededStageText with "?" while
     * the yes option is checked, and participantsWatcher compares seededPlayersText with "?" to
     * decide whether a count change needs a reset.
     */
    TextView directMoveButtonText, seededPlayersText, seededStageText, directMovingWhereText;

    EditText winnerPointsEdit, runnerPointsEdit, tiePointsEdit;

    //Third stage

    TextView stage3Name, rule3Text, stage3Entries, stage3Winners, stage3Groups, stage3Matches, stage3Matches1;
    LinearLayout stage3ExtraMatchLayout, stage3MatchLayout, stage3GroupLayout;
    TextView stage3InputText;

    //Fourth stage

    TextView stage4Name, rule4Text, stage4Entries, stage4Winners, stage4Groups, stage4Matches, stage4Matches1, stage4InputText;
    LinearLayout stage4MatchLayout, stage4GroupLayout, stage4ExtraMatchLayout;

    LinearLayout directMovingLayout, directMovingInfoLayout, stage2ExtraMatchLayout;

    ImageView stageIcon;

    TextView stageTitle;

    RelativeLayout tournamentTypeLayout, seededPlayerClick;

    TextView stage1Name;

    TextView rule1Text;

    TextView stage1Entries;

    TextView stage1Winners;

    TextView stage1Groups;

    TextView stage1Matches;

    TextView stage1Matches1;

    TextView stage1InputText;

    LinearLayout stage1MatchLayout;

    LinearLayout stage1GroupLayout;

    LinearLayout stage1ExtraMatchLayout;

    /**
     * Like stage1Winners, the winners views of stages two to four hold either a number or "?", and
     * that text decides whether later stages can be opened and whether the continue step passes.
     */
    TextView stage2Name, rule2Text, stage2Entries, stage2Winners, stage2Groups, stage2Matches, stage2Matches1, stage2InputText;
    LinearLayout stage2MatchLayout, stage2GroupLayout;

    @Override

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // eventJson is loaded before the view is inflated and before populateForm runs, because
        // populateForm passes it to the tile binding and switches on its plan_type.
        eventJson = getDataManager().getScorecardBasicData();

        // The layout must contain every id looked up below. populateForm writes into most of these
        // views without null checks, so a missing view would fail there.
        View v = inflater.inflate(R.layout.fragment_tournament_landing_teams, container, false);

        participants = (EditText) v.findViewById(R.id.participants);

        playersPerTeamEdit = (EditText) v.findViewById(R.id.players_per_team);

        substitutesPerTeamEdit = (EditText) v.findViewById(R.id.substitutes_per_team);

        totalPlayersPerTeamText = (TextView) v.findViewById(R.id.total_players_per_team);

        totalPlayersText = (TextView) v.findViewById(R.id.total_players);

        setElevation(v.findViewById(R.id.topbar));

        createTabs = v.findViewById(R.id.create_tabs);

        directMoveButtonText = (TextView) v.findViewById(R.id.d_click_txt);

        directMoveRadio = (RadioGroup) v.findViewById(R.id.seeded_teams);

        thirdPlaceRadio = (RadioGroup) v.findViewById(R.id.third_place_btn);

        directMovingLayout = (LinearLayout) v.findViewById(R.id.direclty_moving_layout);

        seededPlayersText = (TextView) v.findViewById(R.id.seeded_players);

        seededStageText = (TextView) v.findViewById(R.id.seeded_stage);

        seededPlayerClick = (RelativeLayout) v.findViewById(R.id.seeded_player_click);

        directMovingInfoLayout = (LinearLayout) v.findViewById(R.id.directly_moving_txt);

        directMovingWhereText = (TextView) v.findViewById(R.id.directly_moving_where_txt);

        directMovingCard = (CardView) v.findViewById(R.id.directly_moving_layout);

        winnerPointsEdit = (EditText) v.findViewById(R.id.winner_points);

        runnerPointsEdit = (EditText) v.findViewById(R.id.runner_points);

        tiePointsEdit = (EditText) v.findViewById(R.id.tie_points);

        stage1Card = (CardView) v.findViewById(R.id.stage1);

        stage2Card = (CardView) v.findViewById(R.id.stage2);

        stage3Card = (CardView) v.findViewById(R.id.stage3);

        stage4Card = (CardView) v.findViewById(R.id.stage4);

        stage1Name = (TextView) v.findViewById(R.id.stage1_name);

        rule1Text = (TextView) v.findViewById(R.id.rule1);

        stage1Entries = (TextView) v.findViewById(R.id.stage1_enreies);

        stage1Winners = (TextView) v.findViewById(R.id.stage1_winners);

        stage1Groups = (TextView) v.findViewById(R.id.stage1_groups);

        stage1Matches = (TextView) v.findViewById(R.id.stage1_matches);

        stage1Matches1 = (TextView) v.findViewById(R.id.stage1_matches1);

        stage1MatchLayout = (LinearLayout) v.findViewById(R.id.stage1_match_layout);

        stage1ExtraMatchLayout = (LinearLayout) v.findViewById(R.id.stage1_extra_match);

        stage1GroupLayout = (LinearLayout) v.findViewById(R.id.stage1_group_layout);

        stage1InputText = (TextView) v.findViewById(R.id.stage1_input_txt);

        stage2Name = (TextView) v.findViewById(R.id.stage2_name);

        rule2Text = (TextView) v.findViewById(R.id.rule2);

        stage2Entries = (TextView) v.findViewById(R.id.stage2_enreies);

        stage2Winners = (TextView) v.findViewById(R.id.stage2_winners);

        stage2Groups = (TextView) v.findViewById(R.id.stage2_groups);

        stage2Matches = (TextView) v.findViewById(R.id.stage2_matches);

        stage2Matches1 = (TextView) v.findViewById(R.id.stage2_matches1);

        stage2MatchLayout = (LinearLayout) v.findViewById(R.id.stage2_match_layout);

        stage2ExtraMatchLayout = (LinearLayout) v.findViewById(R.id.stage2_extra_match);

        stage2GroupLayout = (LinearLayout) v.findViewById(R.id.stage2_group_layout);

        stage2InputText = (TextView) v.findViewById(R.id.stage2_input_txt);

        //Third stage

        stage3Name = (TextView) v.findViewById(R.id.stage3_name);

        rule3Text = (TextView) v.findViewById(R.id.rule3);

        stage3Entries = (TextView) v.findViewById(R.id.stage3_enreies);

        stage3Winners = (TextView) v.findViewById(R.id.stage3_winners);

        stage3Groups = (TextView) v.findViewById(R.id.stage3_groups);

        stage3Matches = (TextView) v.findViewById(R.id.stage3_matches);

        stage3Matches1 = (TextView) v.findViewById(R.id.stage3_matches1);

        stage3ExtraMatchLayout = (LinearLayout) v.findViewById(R.id.stage3_extra_match);

        stage3MatchLayout = (LinearLayout) v.findViewById(R.id.stage3_match_layout);

        stage3GroupLayout = (LinearLayout) v.findViewById(R.id.stage3_group_layout);

        stage3InputText = (TextView) v.findViewById(R.id.stage3_input_txt);

        //Fourth stage

        stage4Name = (TextView) v.findViewById(R.id.stage4_name);

        rule4Text = (TextView) v.findViewById(R.id.rule4);

        stage4Entries = (TextView) v.findViewById(R.id.stage4_enreies);

        stage4Winners = (TextView) v.findViewById(R.id.stage4_winners);

        stage4Groups = (TextView) v.findViewById(R.id.stage4_groups);

        stage4Matches = (TextView) v.findViewById(R.id.stage4_matches);

        stage4Matches1 = (TextView) v.findViewById(R.id.stage4_matches1);

        stage4ExtraMatchLayout = (LinearLayout) v.findViewById(R.id.stage4_extra_match);

        stage4MatchLayout = (LinearLayout) v.findViewById(R.id.stage4_match_layout);

        stage4GroupLayout = (LinearLayout) v.findViewById(R.id.stage4_group_layout);

        stage4InputText = (TextView) v.findViewById(R.id.stage4_input_txt);

//        Stage Header

        stageIcon = (ImageView) v.findViewById(R.id.stage_icon);

        stageTitle = (TextView) v.findViewById(R.id.stage_title);

        tournamentTypeLayout = (RelativeLayout) v.findViewById(R.id.show_tournament_type);

//        Show Details

        v.findViewById(R.id.seeded_player_click).setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View v) {


                // The team count must be non-empty and parse above 2. For example, "3" goes on to
                // navigateToStage("dm") and "2" shows the alert. The same guard repeats on each
                // stage card below, so the team count gates every way into a sub-screen from here.
                if (!participants.getText().toString().equals("") && Integer.parseInt(participants.getText().toString()) > 2) {

                    navigateToStage("dm");
                } else {

                    getSettings().showAlert(getActivity(), "Teams must be greater than 2");

                }

            }

        });

        // Each stage card routes through navigateToStage with a code from "s1" to "s4". That
        // method saves the form first and then decides whether the earlier stages allow the jump.
        v.findViewById(R.id.stage1_click).setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View v) {

                if (!participants.getText().toString().equals("") && Integer.parseInt(participants.getText().toString()) > 2) {

                    navigateToStage("s1");
                } else {

                    getSettings().showAlert(getActivity(), "Teams must be greater than 2");

                }

            }

        });

        v.findViewById(R.id.stage2_click).setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View v) {

                if (!participants.getText().toString().equals("") && Integer.parseInt(participants.getText().toString()) > 2) {

                    navigateToStage("s2");
                } else {

                    getSettings().showAlert(getActivity(), "Teams must be greater than 2");

                }

            }

        });

        v.findViewById(R.id.stage3_click).setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View v) {

                if (!participants.getText().toString().equals("") && Integer.parseInt(participants.getText().toString()) > 2) {

                    navigateToStage("s3");
                } else {

                    getSettings().showAlert(getActivity(), "Teams must be greater than 2");

                }

            }

        });

        v.findViewById(R.id.stage4_click).setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View v) {

                if (!participants.getText().toString().equals("") && Integer.parseInt(participants.getText().toString()) > 2) {

                    navigateToStage("s4");
                } else {

                    getSettings().showAlert(getActivity(), "Teams must be greater than 2");

                }

            }

        });

        v.findViewById(R.id.continue_next).setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View v) {

                // Three checks run in order. isBelowMinimum rejects a blank field and counts up to
                // 2, including zero-padded forms. Next, if yes is checked for direct moving but no
                // target stage is chosen (the seeded stage text is still "?"), a dialog asks for
                // it; its confirm callback is empty, so the dialog only informs. Only when
                // validatePlanStages returns true does saveAndContinue store the plan and move on.
                if (isBelowMinimum(participants)) {

                    showToast("Teams's value Should be above 2");

                } else if (directMoveRadio.getCheckedRadioButtonId() == R.id.yes && seededStageText.getText().toString().equals("?")) {

                    getSettings().showConfirmDialog(getActivity(), "Alert", "There are directly moving teams, please enter directly moving teams and stage where they are moving.", "OK", false, new AlertDialogHelper.ActionCallback() {

                        @Override

                        public void onConfirm() {


                        }

                    });

                } else if (validatePlanStages()) {

                    saveAndContinue();

                }
            }

        });

        FrameLayout back = (FrameLayout) v.findViewById(R.id.back);

        back.setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View v) {

                // Back goes through goBack, which either leaves for event management or returns to
                // the basic game step, depending on the data manager's notes and step.
                goBack();
            }

        });

        FrameLayout draftLayout = (FrameLayout) v.findViewById(R.id.draft);

        // The draft button is hidden when the notes value is "upgrade" or "manage". For any other
        // value it stays visible and opens showSaveDraftDialog.
        if (getDataManager().getScorecardNotes().equals("upgrade") || getDataManager().getScorecardNotes().equals("manage")) {
            draftLayout.setVisibility(View.GONE);
        }

        draftLayout.setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View v) {

                showSaveDraftDialog();
            }

        });

        // populateForm runs after all views are looked up, because it writes into the stage,
        // direct-move and points views and attaches the text watchers and the radio listener.
        populateForm();

        // Records "TournamentDefine" in the data manager as the current page.
        getDataManager().setCurrentPage("TournamentDefine");

        return v;

    }

    /**
     * Builds a confirmation dialog with no title from the cusom_dialog layout, asking whether to
     * save the event as a draft. Yes starts a FeeSaver save and closes the dialog right after the
     * call, without waiting for onSaved; the "Event has been saved" toast comes from that callback
     * whenever it runs. Cancel only closes the dialog.
     */
    public void showSaveDraftDialog() {

        final Dialog dialog = new Dialog(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();

        View v = inflater.inflate(R.layout.cusom_dialog, null);

        TextView titleText = (TextView) v.findViewById(R.id.title);

        TextView msg = (TextView) v.findViewById(R.id.dialog_msg);

        CustomTextView cancel = (CustomTextView) v.findViewById(R.id.cancel);

        CustomTextView yes = (CustomTextView) v.findViewById(R.id.yes);

        titleText.setText("Alert");

        msg.setText("Do you want save this event as draft!");

        cancel.setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View v) {

                dialog.cancel();

            }

        });

        yes.setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View v) {

                // The saver is built with the activity alone, so what it saves comes from outside
                // this fragment. The form values are not copied into planJson on this path first.
                FeeSaver saver = new FeeSaver(getActivity());

                saver.save(new FeeSaver.SaveCallback() {

                    @Override

                    public void onSaved() {

                        Toast.makeText(getActivity(), "Event has been saved", Toast.LENGTH_SHORT).show();

                    }

                });

                dialog.cancel();

            }

        });


        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(v);

        // The parameters are copied from the window's current attributes and then changed to full
        // width, content height and centered. Because setCancelable(false) is set below, back
        // presses and outside taps do not close the dialog, leaving only its two buttons.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();

        params.copyFrom(dialog.getWindow().getAttributes());

        params.width = WindowManager.LayoutParams.MATCH_PARENT;

        params.height = WindowManager.LayoutParams.WRAP_CONTENT;

        params.gravity = Gravity.CENTER;

        dialog.getWindow().setAttributes(params);

        dialog.setCancelable(false);

        dialog.show();

    }

    /**
     * Final save path, reached from the continue button once validatePlanStages passes.
     * Participants and players must be non-empty and not exactly "0". Substitutes only has to be
     * non-empty, so "0" substitutes is accepted. The values go into planJson as the raw strings
     * from the fields, e.g. participants "8", players "11", substitutes "4", with the total "120"
     * taken from the computed total view.
     */
    private void saveAndContinue() {

        try {

            if (participants.getText().toString().length() != 0 && !participants.getText().toString().equals("0")) {

                if (playersPerTeamEdit.getText().toString().length() != 0 && !playersPerTeamEdit.getText().toString().equals("0")) {

                    if (substitutesPerTeamEdit.getText().toString().length() == 0) {

                        showToast("Please Enter Substitutes");

                    } else {

                        planJson.put("participants", participants.getText().toString());

                        planJson.put("players_per_team", playersPerTeamEdit.getText().toString());

                        planJson.put("substitutes_per_team", substitutesPerTeamEdit.getText().toString());

                        planJson.put("total_players", totalPlayersText.getText().toString());

                        // Only this path records the third-place choice. navigateToStage leaves
                        // "third_place" as it was.
                        if (thirdPlaceRadio.getCheckedRadioButtonId() == R.id.third_yes) {

                            planJson.put("third_place", "yes");
                        } else {

                            planJson.put("third_place", "no");
                        }

                        // The points object is updated in place. An empty points field keeps the
                        // stored value instead of clearing it, so an emptied tie field still saves
                        // the "1" that resetPlanToDefaults put there.
                        JSONObject pointsJson = planJson.getJSONObject("points");

                        if (!winnerPointsEdit.getText().toString().equals("")) {

                            pointsJson.put("winner", winnerPointsEdit.getText().toString());
                        }

                        if (!runnerPointsEdit.getText().toString().equals("")) {

                            pointsJson.put("runner", runnerPointsEdit.getText().toString());
                        }

                        if (!tiePointsEdit.getText().toString().equals("")) {

                            pointsJson.put("tie", tiePointsEdit.getText().toString());
                        }

                        planJson.put("points", pointsJson);

                        // The plan is handed to the data manager before the fragment swap, so the
                        // next screen can read the updated values.
                        getDataManager().setScorecardPlanGame(planJson);

                        getFragmentManager().beginTransaction().replace(R.id.create_container, new BasicDataFragment()).commit();
                    }
                } else {

                    showToast("Please Enter Players");

                }

            } else {

                showToast("Please Enter Teams");

            }

        } catch (JSONException e) {
            e.printStackTrace();

        }

    }

    /**
     * Saves the same team counts and points as saveAndContinue (without the third-place choice),
     * sets stage one's entry count and stores the plan. It then opens the requested sub-screen:
     * "dm" opens the direct-moving screen, and "s1" to "s4" set the current stage key and open
     * StageDetailsFragment. A later stage opens only when the earlier stage cards show a winner
     * count other than "?". Because the save happens before the checks, a blocked jump still
     * persists the form.
     */
    private void navigateToStage(String stage) {

        try {

            if (participants.getText().toString().length() != 0 && !participants.getText().toString().equals("0")) {

                if (playersPerTeamEdit.getText().toString().length() != 0 && !playersPerTeamEdit.getText().toString().equals("0")) {

                    if (substitutesPerTeamEdit.getText().toString().length() == 0) {

                        showToast("Please Enter Substitutes");

                    } else {

                        planJson.put("participants", participants.getText().toString());

                        planJson.put("players_per_team", playersPerTeamEdit.getText().toString());

                        planJson.put("substitutes_per_team", substitutesPerTeamEdit.getText().toString());

                        planJson.put("total_players", totalPlayersText.getText().toString());

                        JSONObject pointsJson = planJson.getJSONObject("points");

                        if (!winnerPointsEdit.getText().toString().equals("")) {

                            pointsJson.put("winner", winnerPointsEdit.getText().toString());
                        }

                        if (!runnerPointsEdit.getText().toString().equals("")) {

                            pointsJson.put("runner", runnerPointsEdit.getText().toString());
                        }

                        if (!tiePointsEdit.getText().toString().equals("")) {

                            pointsJson.put("tie", tiePointsEdit.getText().toString());
                        }

                        planJson.put("points", pointsJson);

                        // With direct moving set to "yes", stage one receives only the teams that
                        // are not moved directly. For example, 10 participants with 2 moving
                        // directly gives stage_entries "8". Otherwise stage one takes the full
                        // count from the field. This runs for every target code, including "dm".
                        if (planJson.get("directly_moving_status").toString().equals("yes")) {

                            int entries = Integer.parseInt(planJson.get("participants").toString()) - Integer.parseInt(planJson.get("directly_moving_participants").toString());

                            planJson.getJSONObject("plan").getJSONObject("stage_one").put("stage_entries", String.valueOf(entries));

                        } else {

                            planJson.getJSONObject("plan").getJSONObject("stage_one").put("stage_entries", participants.getText().toString());

                        }

                        getDataManager().setScorecardPlanGame(planJson);

                        switch (stage) {

                            // The direct-moving screen opens with no stage-completion check, so
                            // seeded teams can be entered before any stage is defined.
                            case "dm":

                                getFragmentManager().beginTransaction().replace(R.id.create_container, new DirectlyMovingFragment()).commit();

                                break;
                            case "s1":

                                // Stage one is blocked while direct moving is yes but no target
                                // stage is set, which is the same check the continue button makes.
                                // The dialog's confirm callback does nothing.
                                if (directMoveRadio.getCheckedRadioButtonId() == R.id.yes && seededStageText.getText().toString().equals("?")) {

                                    getSettings().showConfirmDialog(getActivity(), "Alert", "There are directly moving players, please enter directly moving players and stage where they are moving.", "OK", false, new AlertDialogHelper.ActionCallback() {

                                        @Override

                                        public void onConfirm() {


                                        }

                                    });

                                } else {

                                    // The current stage key tells the shared StageDetailsFragment
                                    // which plan entry to edit. The same fragment class serves all
                                    // four stages.
                                    getDataManager().setCurrentStage("stage_one");

                                    getFragmentManager().beginTransaction().replace(R.id.create_container, new StageDetailsFragment()).commit();
                                }

                                break;
                            // Stage two needs a winner count on stage one, and stage three needs
                            // counts on stages one and two. A toast names the first stage that is
                            // not yet complete, using the name shown on its card.
                            case "s2":

                                if (stage1Winners.getText().toString().equals("?")) {

                                    showToast("Please Complete " + stage1Name.getText().toString());

                                } else {

                                    getDataManager().setCurrentStage("stage_two");

                                    getFragmentManager().beginTransaction().replace(R.id.create_container, new StageDetailsFragment()).commit();
                                }

                                break;
                            case "s3":

                                if (stage1Winners.getText().toString().equals("?")) {

                                    showToast("Please Complete " + stage1Name.getText().toString());

                                } else if (stage2Winners.getText().toString().equals("?")) {

                                    showToast("Please Complete " + stage2Name.getText().toString());
                                } else {

                                    getDataManager().setCurrentStage("stage_three");

                                    getFragmentManager().beginTransaction().replace(R.id.create_container, new StageDetailsFragment()).commit();
                                }

                                break;
                            case "s4":

                                // Stage four's prerequisites depend on the event's plan_type:
                                // one_stage opens it directly, two_stage needs stage one,
                                // three_stage needs stages one and two, and four_stage needs
                                // stages one to three. Any other plan type matches no case, so
                                // nothing opens. A failure to read plan_type is only logged.
                                try {
                                    String event = eventJson.get("plan_type").toString();
                                    switch (event) {

                                        case "one_stage":

                                            getDataManager().setCurrentStage("stage_four");

                                            getFragmentManager().beginTransaction().replace(R.id.create_container, new StageDetailsFragment()).commit();
                                            break;
                                        case "two_stage":

                                            if (stage1Winners.getText().toString().equals("?")) {

                                                showToast("Please Complete " + stage1Name.getText().toString());

                                            } else {

                                                getDataManager().setCurrentStage("stage_four");

                                                getFragmentManager().beginTransaction().replace(R.id.create_container, new StageDetailsFragment()).commit();
                                            }

                                            break;
                                        case "three_stage":

                                            if (stage1Winners.getText().toString().equals("?")) {

                                                showToast("Please Complete " + stage1Name.getText().toString());

                                            } else if (stage2Winners.getText().toString().equals("?")) {

                                                showToast("Please Complete " + stage2Name.getText().toString());
                                            } else {

                                                getDataManager().setCurrentStage("stage_four");

                                                getFragmentManager().beginTransaction().replace(R.id.create_container, new StageDetailsFragment()).commit();
                                            }

                                            break;
                                        case "four_stage":

                                            if (stage1Winners.getText().toString().equals("?")) {

                                                showToast("Please Complete " + stage1Name.getText().toString());

                                            } else if (stage2Winners.getText().toString().equals("?")) {

                                                showToast("Please Complete " + stage2Name.getText().toString());
                                            } else if (stage3Winners.getText().toString().equals("?")) {

                                                showToast("Please Complete " + stage3Name.getText().toString());
                                            } else {

                                                getDataManager().setCurrentStage("stage_four");

                                                getFragmentManager().beginTransaction().replace(R.id.create_container, new StageDetailsFragment()).commit();
                                            }

                                            break;
                                    }

                                } catch (JSONException e) {

                                    e.printStackTrace();
                                }

                                break;
                        }
                    }
                } else {

                    showToast("Please Enter Players");

                }

            } else {

                showToast("Please Enter Teams");

            }

        } catch (JSONException e) {
            e.printStackTrace();

        }

    }

    /**
     * Rebuilds the screen from the data manager's current plan. It is called from onCreateView and
     * again from the reset callbacks, so it must work on a screen that already holds values and
     * listeners. Every JSON read goes through a single try, so the first missing key stops the
     * rest of the form from loading, and the exception is only logged.
     */
    private void populateForm() {

        try {

            planJson = getDataManager().getScorecardPlanGame();

            ((CreateEventActivity) getActivity()).setMaxProgress(0);

            // Binds the step tiles at the top, with "plan_event" marking this step and eventJson
            // supplying the event's data.
            EventTypeTiles.bindTiles(getActivity(), getFragmentManager(), "plan_event", createTabs, getDataManager(), eventJson);

            // The tap handler reads the planJson field when it runs, so the summary shows the plan
            // as it stands at tap time, including any reset done since.
            tournamentTypeLayout.findViewById(R.id.show_tournament_type).setOnClickListener(new View.OnClickListener() {

                @Override

                public void onClick(View v) {

                    SummaryDialog.show(getActivity(), eventJson, planJson);

                }

            });

            // Sets the header icon and title from plan_type. one_stage also hides the
            // direct-moving card, because the direct-move targets offered below are stages two to
            // four. An unknown type leaves the header as inflated.
            switch (eventJson.getString("plan_type")) {

                case "bestofcase_stage":

                    stageIcon.setImageResource(R.drawable.standard);
                    stageTitle.setText("TWO TEAM TOURNAMENT");

                    break;

                case "one_stage":

                    stageIcon.setImageResource(R.drawable.stage_1);
                    stageTitle.setText("ONE STAGE TOURNAMENT");
                    directMovingCard.setVisibility(View.GONE);

                    break;

                case "two_stage":

                    stageIcon.setImageResource(R.drawable.stage_2);
                    stageTitle.setText("TWO STAGE TOURNAMENT");
                    break;

                case "three_stage":

                    stageIcon.setImageResource(R.drawable.stage_3);
                    stageTitle.setText("THREE STAGE TOURNAMENT");
                    break;

                case "four_stage":

                    stageIcon.setImageResource(R.drawable.stage_4);
                    stageTitle.setText("FOUR STAGE TOURNAMENT");
                    break;
            }

            // "0" for counts and "" for substitutes mean not set, so those values leave the field
            // as it was instead of writing a placeholder number.
            if (!planJson.get("participants").toString().equals("0")) {

                participants.setText(planJson.get("participants").toString());
            }

            if (!planJson.get("players_per_team").toString().equals("0")) {

                playersPerTeamEdit.setText(planJson.get("players_per_team").toString());
            }

            if (!planJson.get("substitutes_per_team").toString().equals("")) {

                substitutesPerTeamEdit.setText(planJson.get("substitutes_per_team").toString());
            }

            // The per-team total is shown only when both counts are non-zero. For example, 11
            // players and 3 substitutes give "14". With "0" substitutes this step is skipped, and
            // the view keeps its old text until a watcher updates it.
            if (!planJson.get("players_per_team").toString().equals("0") && !planJson.get("substitutes_per_team").toString().equals("0")) {

                int playersPerTeam = Integer.parseInt(planJson.get("players_per_team").toString());

                int substitutesPerTeam = Integer.parseInt(planJson.get("substitutes_per_team").toString());

                totalPlayersPerTeamText.setText(String.valueOf(playersPerTeam + substitutesPerTeam));
            }

            if (!planJson.get("total_players").toString().equals("0")) {

                totalPlayersText.setText(planJson.get("total_players").toString());
            }

            // Removing each watcher before adding it keeps one instance per field when
            // populateForm reruns after a reset. On the first call, the setText calls above run
            // before any watcher is attached, so loading saved values does not set off the
            // watchers' dialogs.
            participants.removeTextChangedListener(participantsWatcher);

            playersPerTeamEdit.removeTextChangedListener(playersWatcher);

            substitutesPerTeamEdit.removeTextChangedListener(substitutesWatcher);

            participants.addTextChangedListener(participantsWatcher);

            playersPerTeamEdit.addTextChangedListener(playersWatcher);

            substitutesPerTeamEdit.addTextChangedListener(substitutesWatcher);

            // The radio listener is detached before the group is checked from code, so that
            // loading the saved choice does not run directMoveListener and its reset dialogs. It
            // is attached again once both branches are done.
            if (planJson.get("directly_moving_status").toString().equals("yes")) {

                directMoveRadio.setOnCheckedChangeListener(null);

                directMoveRadio.check(R.id.yes);

                directMovingLayout.setVisibility(View.VISIBLE);

                // A stored count of "0" shows "?", which participantsWatcher treats as meaning no
                // teams are seeded.
                if (!planJson.get("directly_moving_participants").toString().equals("0")) {

                    seededPlayersText.setText(planJson.get("directly_moving_participants").toString());

                } else {

                    seededPlayersText.setText("?");

                }

                if (!planJson.get("directly_moving_where").toString().equals("")) {

                    directMovingInfoLayout.setVisibility(View.VISIBLE);

                    // The message names the target stage and the stage whose winners join it. For
                    // example, 4 seeded teams with target "stage_two" and stage names "Stage 2"
                    // and "Stage 1" produce "4 participants will play in Stage 2 along with Stage
                    // 1 winners". The short S2 to S4 label is what the continue and "s1" checks
                    // compare with "?".
                    switch (planJson.get("directly_moving_where").toString()) {

                        case "stage_two":

                            seededStageText.setText("S2");

                            String stage_two_name = planJson.getJSONObject("plan").getJSONObject("stage_two").get("stage_name").toString();

                            String stage_one_name = planJson.getJSONObject("plan").getJSONObject("stage_one").get("stage_name").toString();

                            String stage_one = "<font color=\"#E72A02\">" + seededPlayersText.getText().toString() + " participants</font> will play in <b> " + stage_two_name + "</b> along with <b>" + stage_one_name + "</b> winners";

                            directMovingWhereText.setText(FormatUtil.fromHtml("<html>" + stage_one + "</html>"));

                            break;

                        case "stage_three":

                            seededStageText.setText("S3");

                            String stage_three_name = planJson.getJSONObject("plan").getJSONObject("stage_three").get("stage_name").toString();

                            stage_two_name = planJson.getJSONObject("plan").getJSONObject("stage_two").get("stage_name").toString();

                            stage_one = "<font color=\"#E72A02\">" + seededPlayersText.getText().toString() + " participants</font> will play in <b>" + stage_three_name + "</b> along with <b>" + stage_two_name + "</b> winners";

                            directMovingWhereText.setText(FormatUtil.fromHtml("<html>" + stage_one + "</html>"));

                            break;

                        case "stage_four":

                            seededStageText.setText("S4");

                            String stage_four_name = planJson.getJSONObject("plan").getJSONObject("stage_four").get("stage_name").toString();

                            stage_three_name = planJson.getJSONObject("plan").getJSONObject("stage_three").get("stage_name").toString();

                            stage_one = "<font color=\"#E72A02\">" + seededPlayersText.getText().toString() + " participants</font>" + " will play in <b>" + stage_four_name + "</b> along with <b>" + stage_three_name + "</b> winners";

                            directMovingWhereText.setText(FormatUtil.fromHtml("<html>" + stage_one + "</html>"));

                            break;
                    }

                } else {

                    // A yes status with no target stage shows "?" and hides the explanation. The
                    // continue button then refuses to proceed until a stage is chosen.
                    seededStageText.setText("?");

                    directMovingInfoLayout.setVisibility(View.GONE);

                }

                // The button caption tells the user whether direct-move data already exists
                // ("Edit") or still has to be entered ("Input").
                directMoveButtonText.setText("Edit directly move");

            } else {

                directMoveRadio.setOnCheckedChangeListener(null);

                directMoveRadio.check(R.id.no);

                seededStageText.setText("?");

                seededPlayersText.setText("?");

                directMovingInfoLayout.setVisibility(View.GONE);

                directMovingLayout.setVisibility(View.GONE);

                directMoveButtonText.setText("Input directly move");

            }


            directMoveRadio.setOnCheckedChangeListener(directMoveListener);

            // Shows one to four stage cards to match the plan type. bestofcase_stage matches no
            // case, so the cards keep whatever visibility they already had.
            String plan_type = eventJson.get("plan_type").toString();

            switch (plan_type) {

                case "one_stage":

                    stage1Card.setVisibility(View.VISIBLE);

                    stage2Card.setVisibility(View.GONE);

                    stage3Card.setVisibility(View.GONE);

                    stage4Card.setVisibility(View.GONE);

                    break;

                case "two_stage":

                    stage1Card.setVisibility(View.VISIBLE);

                    stage2Card.setVisibility(View.VISIBLE);

                    stage3Card.setVisibility(View.GONE);

                    stage4Card.setVisibility(View.GONE);

                    break;

                case "three_stage":

                    stage1Card.setVisibility(View.VISIBLE);

                    stage2Card.setVisibility(View.VISIBLE);

                    stage3Card.setVisibility(View.VISIBLE);

                    stage4Card.setVisibility(View.GONE);

                    break;

                case "four_stage":

                    stage1Card.setVisibility(View.VISIBLE);

                    stage2Card.setVisibility(View.VISIBLE);

                    stage3Card.setVisibility(View.VISIBLE);

                    stage4Card.setVisibility(View.VISIBLE);

                    break;
            }

//          Stage One

            if (!planJson.getJSONObject("plan").getJSONObject("stage_one").get("stage_name").toString().equals("")) {

                stage1Name.setText(planJson.getJSONObject("plan").getJSONObject("stage_one").get("stage_name").toString());

            }

            // The three known rule strings map to a display suffix and switch the button to "Edit
            // Stage". Any other non-empty value matches no case and leaves both views unchanged.
            // An empty rule hides the suffix and shows "Input Stage".
            if (!planJson.getJSONObject("plan").getJSONObject("stage_one").get("elimination_rule").toString().equals("")) {

                String rule = planJson.getJSONObject("plan").getJSONObject("stage_one").get("elimination_rule").toString();

                switch (rule) {

                    case "single elimination":

                        rule1Text.setText(" - Single Elimination");
                        stage1InputText.setText("Edit Stage");

                        break;

                    case "double elimination":

                        rule1Text.setText(" - Double Elimination");
                        stage1InputText.setText("Edit Stage");

                        break;
                    case "round robin":

                        rule1Text.setText(" - Round Robin");
                        stage1InputText.setText("Edit Stage");

                        break;
                }

            } else {

                rule1Text.setVisibility(View.GONE);
                stage1InputText.setText("Input Stage");

            }

            // An entry count of "0" is shown as "?". navigateToStage writes a real entry count
            // into stage one each time it runs, so this view fills in once any stage or
            // direct-move screen has been opened.
            if (!planJson.getJSONObject("plan").getJSONObject("stage_one").get("stage_entries").toString().equals("0")) {

                stage1Entries.setText(planJson.getJSONObject("plan").getJSONObject("stage_one").get("stage_entries").toString());

            } else {

                stage1Entries.setText("?");

            }

            // A winner count of "0" becomes "?", the mark for an incomplete stage that
            // navigateToStage and validatePlanStages test. A stage therefore counts as done once
            // its details screen has stored a non-zero winner count.
            if (!planJson.getJSONObject("plan").getJSONObject("stage_one").get("stage_winners").toString().equals("0")) {

                stage1Winners.setText(planJson.getJSONObject("plan").getJSONObject("stage_one").get("stage_winners").toString());

            } else {

                stage1Winners.setText("?");

            }

            // A grouped stage shows its group count and total matches and hides the extra match
            // row. An ungrouped stage with a non-zero no_of_matches shows that count in the extra
            // row instead. With zero matches the whole match row is hidden. Both match views
            // always get the same value.
            if (planJson.getJSONObject("plan").getJSONObject("stage_one").get("group_status").toString().equals("yes")) {

                stage1MatchLayout.setVisibility(View.VISIBLE);

                stage1GroupLayout.setVisibility(View.VISIBLE);

                stage1ExtraMatchLayout.setVisibility(View.GONE);

                stage1Groups.setText(planJson.getJSONObject("plan").getJSONObject("stage_one").getJSONObject("group").get("groups").toString());

                stage1Matches.setText(planJson.getJSONObject("plan").getJSONObject("stage_one").getJSONObject("group").get("total_matches").toString());

                stage1Matches1.setText(planJson.getJSONObject("plan").getJSONObject("stage_one").getJSONObject("group").get("total_matches").toString());

            } else {

                if (!planJson.getJSONObject("plan").getJSONObject("stage_one").getJSONObject("nogroup").get("no_of_matches").toString().equals("0")) {

                    stage1MatchLayout.setVisibility(View.VISIBLE);

                    stage1GroupLayout.setVisibility(View.GONE);

                    stage1ExtraMatchLayout.setVisibility(View.VISIBLE);

                    stage1Matches.setText(planJson.getJSONObject("plan").getJSONObject("stage_one").getJSONObject("nogroup").get("no_of_matches").toString());

                    stage1Matches1.setText(planJson.getJSONObject("plan").getJSONObject("stage_one").getJSONObject("nogroup").get("no_of_matches").toString());

                } else {

                    stage1MatchLayout.setVisibility(View.GONE);

                }

            }

//          Stage Two

            if (!planJson.getJSONObject("plan").getJSONObject("stage_two").get("stage_name").toString().equals("")) {

                stage2Name.setText(planJson.getJSONObject("plan").getJSONObject("stage_two").get("stage_name").toString());

            }

            if (!planJson.getJSONObject("plan").getJSONObject("stage_two").get("elimination_rule").toString().equals("")) {

                String rule = planJson.getJSONObject("plan").getJSONObject("stage_two").get("elimination_rule").toString();

                switch (rule) {

                    case "single elimination":

                        rule2Text.setText(" - Single Elimination");
                        stage2InputText.setText("Edit Stage");

                        break;
                    case "double elimination":

                        rule2Text.setText(" - Double Elimination");
                        stage2InputText.setText("Edit Stage");

                        break;

                    case "round robin":

                        rule2Text.setText(" - Round Robin");
                        stage2InputText.setText("Edit Stage");

                        break;
                }

            } else {

                rule2Text.setVisibility(View.GONE);

                stage2InputText.setText("Input Stage");

            }

            if (!planJson.getJSONObject("plan").getJSONObject("stage_two").get("stage_entries").toString().equals("0")) {

                stage2Entries.setText(planJson.getJSONObject("plan").getJSONObject("stage_two").get("stage_entries").toString());

            } else {

                stage2Entries.setText("?");

            }

            if (!planJson.getJSONObject("plan").getJSONObject("stage_two").get("stage_winners").toString().equals("0")) {

                stage2Winners.setText(planJson.getJSONObject("plan").getJSONObject("stage_two").get("stage_winners").toString());

            } else {

                stage2Winners.setText("?");
            }

            if (planJson.getJSONObject("plan").getJSONObject("stage_two").get("group_status").toString().equals("yes")) {

                stage2MatchLayout.setVisibility(View.VISIBLE);

                stage2GroupLayout.setVisibility(View.VISIBLE);

                stage2ExtraMatchLayout.setVisibility(View.GONE);

                stage2Groups.setText(planJson.getJSONObject("plan").getJSONObject("stage_two").getJSONObject("group").get("groups").toString());

                stage2Matches.setText(planJson.getJSONObject("plan").getJSONObject("stage_two").getJSONObject("group").get("total_matches").toString());

                stage2Matches1.setText(planJson.getJSONObject("plan").getJSONObject("stage_two").getJSONObject("group").get("total_matches").toString());

            } else {

                if (!planJson.getJSONObject("plan").getJSONObject("stage_two").getJSONObject("nogroup").get("no_of_matches").toString().equals("0")) {

                    stage2MatchLayout.setVisibility(View.VISIBLE);

                    stage2GroupLayout.setVisibility(View.GONE);

                    stage2ExtraMatchLayout.setVisibility(View.VISIBLE);

                    stage2Matches.setText(planJson.getJSONObject("plan").getJSONObject("stage_two").getJSONObject("nogroup").get("no_of_matches").toString());

                    stage2Matches1.setText(planJson.getJSONObject("plan").getJSONObject("stage_two").getJSONObject("nogroup").get("no_of_matches").toString());

                } else {

                    stage2MatchLayout.setVisibility(View.GONE);

                }

            }

//          Stage Three

            if (!planJson.getJSONObject("plan").getJSONObject("stage_three").get("stage_name").toString().equals("")) {

                stage3Name.setText(planJson.getJSONObject("plan").getJSONObject("stage_three").get("stage_name").toString());

            }

            if (!planJson.getJSONObject("plan").getJSONObject("stage_three").get("elimination_rule").toString().equals("")) {

                String rule = planJson.getJSONObject("plan").getJSONObject("stage_three").get("elimination_rule").toString();

                switch (rule) {

                    case "single elimination":

                        rule3Text.setText(" - Single Elimination");
                        stage3InputText.setText("Edit Stage");

                        break;
                    case "double elimination":

                        rule3Text.setText(" - Double Elimination");
                        stage3InputText.setText("Edit Stage");

                        break;

                    case "round robin":

                        rule3Text.setText(" - Round Robin");
                        stage3InputText.setText("Edit Stage");

                        break;
                }

            } else {

                rule3Text.setVisibility(View.GONE);

                stage3InputText.setText("Input Stage");
            }

            if (!planJson.getJSONObject("plan").getJSONObject("stage_three").get("stage_entries").toString().equals("0")) {

                stage3Entries.setText(planJson.getJSONObject("plan").getJSONObject("stage_three").get("stage_entries").toString());

            } else {

                stage3Entries.setText("?");
            }

            if (!planJson.getJSONObject("plan").getJSONObject("stage_three").get("stage_winners").toString().equals("0")) {

                stage3Winners.setText(planJson.getJSONObject("plan").getJSONObject("stage_three").get("stage_winners").toString());

            } else {

                stage3Winners.setText("?");

            }

            if (planJson.getJSONObject("plan").getJSONObject("stage_three").get("group_status").toString().equals("yes")) {

                stage3MatchLayout.setVisibility(View.VISIBLE);

                stage3GroupLayout.setVisibility(View.VISIBLE);

                stage3ExtraMatchLayout.setVisibility(View.GONE);

                stage3Groups.setText(planJson.getJSONObject("plan").getJSONObject("stage_three").getJSONObject("group").get("groups").toString());

                stage3Matches.setText(planJson.getJSONObject("plan").getJSONObject("stage_three").getJSONObject("group").get("total_matches").toString());

                stage3Matches1.setText(planJson.getJSONObject("plan").getJSONObject("stage_three").getJSONObject("group").get("total_matches").toString());

            } else {

                if (!planJson.getJSONObject("plan").getJSONObject("stage_three").getJSONObject("nogroup").get("no_of_matches").toString().equals("0")) {

                    stage3MatchLayout.setVisibility(View.VISIBLE);

                    stage3GroupLayout.setVisibility(View.GONE);

                    stage3ExtraMatchLayout.setVisibility(View.VISIBLE);

                    stage3Matches.setText(planJson.getJSONObject("plan").getJSONObject("stage_three").getJSONObject("nogroup").get("no_of_matches").toString());

                    stage3Matches1.setText(planJson.getJSONObject("plan").getJSONObject("stage_three").getJSONObject("nogroup").get("no_of_matches").toString());

                } else {

                    stage3MatchLayout.setVisibility(View.GONE);

                }

            }

//          Stage Four

            if (!planJson.getJSONObject("plan").getJSONObject("stage_four").get("stage_name").toString().equals("")) {

                stage4Name.setText(planJson.getJSONObject("plan").getJSONObject("stage_four").get("stage_name").toString());

            }

            if (!planJson.getJSONObject("plan").getJSONObject("stage_four").get("elimination_rule").toString().equals("")) {

                String rule = planJson.getJSONObject("plan").getJSONObject("stage_four").get("elimination_rule").toString();

                switch (rule) {

                    case "single elimination":

                        rule4Text.setText(" - Single Elimination");

                        stage4InputText.setText("Edit Stage");

                        break;

                    case "double elimination":

                        rule4Text.setText(" - Double Elimination");

                        stage4InputText.setText("Edit Stage");

                        break;
                    case "round robin":

                        rule4Text.setText(" - Round Robin");

                        stage4InputText.setText("Edit Stage");

                        break;
                }

            } else {

                rule4Text.setVisibility(View.GONE);

                stage4InputText.setText("Input Stage");
            }

            if (!planJson.getJSONObject("plan").getJSONObject("stage_four").get("stage_entries").toString().equals("0")) {

                stage4Entries.setText(planJson.getJSONObject("plan").getJSONObject("stage_four").get("stage_entries").toString());

            } else {

                stage4Entries.setText("?");
            }

            if (!planJson.getJSONObject("plan").getJSONObject("stage_four").get("stage_winners").toString().equals("0")) {

                stage4Winners.setText(planJson.getJSONObject("plan").getJSONObject("stage_four").get("stage_winners").toString());

            } else {

                stage4Winners.setText("?");
            }

            if (planJson.getJSONObject("plan").getJSONObject("stage_four").get("group_status").toString().equals("yes")) {

                stage4MatchLayout.setVisibility(View.VISIBLE);

                stage4GroupLayout.setVisibility(View.VISIBLE);

                stage4ExtraMatchLayout.setVisibility(View.GONE);

                stage4Groups.setText(planJson.getJSONObject("plan").getJSONObject("stage_four").getJSONObject("group").get("groups").toString());

                stage4Matches.setText(planJson.getJSONObject("plan").getJSONObject("stage_four").getJSONObject("group").get("total_matches").toString());

                stage4Matches1.setText(planJson.getJSONObject("plan").getJSONObject("stage_four").getJSONObject("group").get("total_matches").toString());

            } else {

                if (!planJson.getJSONObject("plan").getJSONObject("stage_four").getJSONObject("nogroup").get("no_of_matches").toString().equals("0")) {

                    stage4MatchLayout.setVisibility(View.VISIBLE);

                    stage4GroupLayout.setVisibility(View.GONE);

                    stage4ExtraMatchLayout.setVisibility(View.VISIBLE);

                    stage4Matches.setText(planJson.getJSONObject("plan").getJSONObject("stage_four").getJSONObject("nogroup").get("no_of_matches").toString());

                    stage4Matches1.setText(planJson.getJSONObject("plan").getJSONObject("stage_four").getJSONObject("nogroup").get("no_of_matches").toString());

                } else {

                    stage4MatchLayout.setVisibility(View.GONE);

                }

            }

            // Any stored value other than "yes", including a missing choice after a reset, selects
            // the "no" button.
            if (planJson.get("third_place").toString().equals("yes")) {

                thirdPlaceRadio.check(R.id.third_yes);

            } else {

                thirdPlaceRadio.check(R.id.third_no);

            }

            // The points fields are overwritten on every run, so after a reset they show the
            // defaults 2, 0 and 1.
            JSONObject pointsJson = planJson.getJSONObject("points");

            winnerPointsEdit.setText(pointsJson.get("winner").toString());

            runnerPointsEdit.setText(pointsJson.get("runner").toString());

            tiePointsEdit.setText(pointsJson.get("tie").toString());

        } catch (JSONException e) {

            e.printStackTrace();
        }
    }

    /**
     * Compares exact strings, not numbers. The values "", "0", "00", "1", "01", "2" and "02" count
     * as too few teams. "3" passes, and so does any string not in the list, such as "002".
     */
    private boolean isBelowMinimum(EditText editText) {

        if (editText.getText().toString().equals("") || editText.getText().toString().equals("0") || editText.getText().toString().equals("00") || editText.getText().toString().equals("1") || editText.getText().toString().equals("01") ||

                editText.getText().toString().equals("2") || editText.getText().toString().equals("02")) {

            return true;

        } else {

            return false;

        }

    }

    /**
     * Recomputes the totals when the substitutes field changes. With 11 players and 4 substitutes
     * the per-team total becomes 15, and with 8 teams the overall total becomes 120. If the
     * players field is empty, it asks for players first and leaves the totals as they were.
     * Clearing the substitutes field sets both totals to "0".
     */
    private TextWatcher substitutesWatcher = new TextWatcher() {

        @Override

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override

        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override

        public void afterTextChanged(Editable s) {

            if (s.toString().length() != 0) {

                if (playersPerTeamEdit.length() != 0) {

                    int substitutes = Integer.parseInt(s.toString());

                    int players = Integer.parseInt(playersPerTeamEdit.getText().toString());

                    int totalPlayers = substitutes + players;

                    totalPlayersPerTeamText.setText(String.valueOf(totalPlayers));

                    if (participants.length() != 0) {

                        int total = totalPlayers * Integer.parseInt(participants.getText().toString());

                        totalPlayersText.setText(String.valueOf(total));
                    }

                } else {

                    getSettings().showConfirmDialog(getActivity(), "Alert", "Please enter players before substitutes", "OK", false, new AlertDialogHelper.ActionCallback() {

                        @Override

                        public void onConfirm() {


                        }

                    });

                }

            } else {

                totalPlayersPerTeamText.setText("0");

                totalPlayersText.setText("0");

            }

        }
    };

    /**
     * Recomputes the totals when the players field changes, the same way substitutesWatcher does.
     * A value below 2 only shows a dialog and leaves the totals unchanged. Otherwise the totals
     * are recomputed only when substitutes is filled in, and the team count is multiplied in only
     * when it is present. Clearing the field sets both totals to "0".
     */
    private TextWatcher playersWatcher = new TextWatcher() {

        @Override

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override

        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override

        public void afterTextChanged(Editable s) {

            if (s.toString().length() != 0) {

                int players = Integer.parseInt(s.toString());

                if (players < 2) {

                    getSettings().showConfirmDialog(getActivity(), "Alert", "Players should be minimum 2", "OK", false, new AlertDialogHelper.ActionCallback() {

                        @Override

                        public void onConfirm() {


                        }

                    });

                } else {

                    if (substitutesPerTeamEdit.length() != 0) {

                        int substitutes = Integer.parseInt(substitutesPerTeamEdit.getText().toString());

                        int totalPlayers = substitutes + players;

                        totalPlayersPerTeamText.setText(String.valueOf(totalPlayers));

                        if (participants.length() != 0) {

                            int total = totalPlayers * Integer.parseInt(participants.getText().toString());

                            totalPlayersText.setText(String.valueOf(total));
                        }

                    }
                }

            } else {

                totalPlayersPerTeamText.setText("0");

                totalPlayersText.setText("0");

            }


        }
    };

    /**
     * Reacts to edits of the team count and ignores an empty field and "0". While no teams are
     * seeded and stage one has no winners, it only recomputes the overall total and copies the
     * count into stage one's entry view. Otherwise the stages were already shaped around the old
     * count, so it asks before resetting. YES resets the plan and repopulates the form; NO checks
     * the "no" direct-move option.
     */
    private TextWatcher participantsWatcher = new TextWatcher() {

        @Override

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override

        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override

        public void afterTextChanged(Editable s) {

            try {

                if (s.toString().length() != 0 && !s.toString().equals("0")) {

                    // A seeded count of "?" together with a stage-one winner count of "0" means
                    // nothing depends on the team count yet, so it can change freely.
                    if (seededPlayersText.getText().toString().equals("?") && planJson.getJSONObject("plan").getJSONObject("stage_one").get("stage_winners").toString().equals("0")) {

                        if (playersPerTeamEdit.getText().toString().length() != 0 && substitutesPerTeamEdit.getText().toString().length() != 0) {

                            // The two per-team counts are added and then multiplied by the team
                            // count, so their order does not affect the result. For example, 11
                            // and 4 with 8 teams gives 120.
                            int subPerTeam = Integer.parseInt(playersPerTeamEdit.getText().toString());

                            int playerPerTeam = Integer.parseInt(substitutesPerTeamEdit.getText().toString());

                            int participants = Integer.parseInt(s.toString());

                            int total = subPerTeam + playerPerTeam;

                            total = total * participants;

                            totalPlayersText.setText(String.valueOf(total));

                        }

                        // Only the entry view changes here. The stored stage_entries is updated
                        // later by navigateToStage.
                        stage1Entries.setText(s.toString());

                    } else {

                        getSettings().showTwoButtonDialog(getActivity(), "Alert", "Changing no of participants will reset all stage entries and elimination rules. Do you wish to continue ?", "YES", "NO", false, new AlertDialogHelper.DualActionCallback() {

                            @Override

                            public void onPositive() {

                                resetPlanToDefaults();

                                // Because the reset set participants to "0", populateForm skips
                                // writing the team count, so the field keeps the user's new value
                                // over a reset plan.
                                populateForm();
                            }

                            @Override

                            public void onNegative() {

                                // directMoveListener is still attached at this point, so if this
                                // call changes the selection, that listener's "no" branch runs as
                                // well.
                                directMoveRadio.check(R.id.no);
                            }

                        });

                    }

                }

            } catch (JSONException e) {

                e.printStackTrace();

            }

        }

    };

    /**
     * Handles the direct-move yes/no choice. Choosing yes only reveals the input layout while
     * stage one has no winners. Once stage one is set up, switching either way offers to reset the
     * whole plan, because seeded teams change how many teams enter stage one. Each callback that
     * checks the group from code detaches this listener first, so the call does not re-enter here.
     */
    private RadioGroup.OnCheckedChangeListener directMoveListener = new RadioGroup.OnCheckedChangeListener() {

        @Override

        public void onCheckedChanged(RadioGroup group, int checkedId) {

            if (checkedId == R.id.yes) {

                try {

                    if (planJson.getJSONObject("plan").getJSONObject("stage_one").get("stage_winners").toString().equals("0")) {

                        directMovingLayout.setVisibility(View.VISIBLE);

                    } else {

                        getSettings().showTwoButtonDialog(getActivity(), "Alert", "Changing directing moving participants" +
                                "\u2002will reset all stage entries and elimination rules. Do you wish to continue ?", "YES", "NO", false, new AlertDialogHelper.DualActionCallback() {

                            @Override

                            public void onPositive() {

                                // After the reset, populateForm sees status "no" and checks "no".
                                // The lines that follow put the screen back into a yes state with
                                // empty seeded values, so the user can enter them next.
                                resetPlanToDefaults();

                                populateForm();

                                seededStageText.setText("?");

                                seededPlayersText.setText("?");

                                directMovingInfoLayout.setVisibility(View.GONE);

                                directMovingLayout.setVisibility(View.VISIBLE);

                                directMoveRadio.setOnCheckedChangeListener(null);

                                directMoveRadio.check(R.id.yes);

                                directMoveRadio.setOnCheckedChangeListener(directMoveListener);

                            }

                            @Override

                            public void onNegative() {

                                // Declining puts the selection back to "no" with the listener
                                // detached, leaving the plan untouched.
                                directMoveRadio.setOnCheckedChangeListener(null);

                                directMoveRadio.check(R.id.no);

                                directMoveRadio.setOnCheckedChangeListener(directMoveListener);

                            }

                        });

                    }

                } catch (JSONException e) {

                    e.printStackTrace();
                }

            } else {

                try {

                    // Switching to no asks for confirmation when seeded teams were entered or
                    // stage one already has winners. Otherwise it just hides the input layout, and
                    // the plan's stored direct-move status is not changed here.
                    if (!planJson.get("directly_moving_participants").toString().equals("0") || !planJson.getJSONObject("plan").getJSONObject("stage_one").get("stage_winners").toString().equals("0")) {

                        getSettings().showTwoButtonDialog(getActivity(), "Alert", "Changing directing moving participants" +
                                "\u2002will reset all stage entries and elimination rules. Do you wish to continue ?", "YES", "NO", false, new AlertDialogHelper.DualActionCallback() {

                            @Override

                            public void onPositive() {

                                resetPlanToDefaults();

                                populateForm();

                                seededStageText.setText("?");

                                seededPlayersText.setText("?");

                                directMovingInfoLayout.setVisibility(View.GONE);

                                directMovingLayout.setVisibility(View.GONE);

                            }

                            @Override

                            public void onNegative() {

                                directMoveRadio.setOnCheckedChangeListener(null);

                                // Declining restores "yes" with the listener detached, so the
                                // "yes" branch with its own dialog does not run.
                                directMoveRadio.check(R.id.yes);

                                directMoveRadio.setOnCheckedChangeListener(directMoveListener);

                            }

                        });

                    } else {

                        directMovingLayout.setVisibility(View.GONE);

                    }

                } catch (JSONException e) {

                    e.printStackTrace();

                }

            }

        }

    };

    /**
     * Checks stage completion by plan type and stops at the first stage whose winner view shows
     * "?", naming it in a toast. Only plan types outside the four staged ones, such as
     * bestofcase_stage, reach the points rules. If reading plan_type throws, the exception is
     * logged and the method falls through to return true.
     */
    private boolean validatePlanStages() {

        try {

            String plan_type = eventJson.get("plan_type").toString();

            if (plan_type.equals("one_stage")) {

                if (stage1Winners.getText().toString().equals("?")) {

                    showToast("Please Complete " + stage1Name.getText().toString());

                    return false;
                }

            } else if (plan_type.equals("two_stage")) {

                if (stage1Winners.getText().toString().equals("?")) {

                    showToast("Please Complete " + stage1Name.getText().toString());

                    return false;
                }

                if (stage2Winners.getText().toString().equals("?")) {

                    showToast("Please Complete " + stage2Name.getText().toString());

                    return false;
                }

            } else if (plan_type.equals("three_stage")) {

                if (stage1Winners.getText().toString().equals("?")) {

                    showToast("Please Complete " + stage1Name.getText().toString());

                    return false;
                }

                if (stage2Winners.getText().toString().equals("?")) {

                    showToast("Please Complete " + stage2Name.getText().toString());

                    return false;
                }

                if (stage3Winners.getText().toString().equals("?")) {

                    showToast("Please Complete " + stage3Name.getText().toString());

                    return false;
                }

            } else if (plan_type.equals("four_stage")) {

                if (stage1Winners.getText().toString().equals("?")) {

                    showToast("Please Complete " + stage1Name.getText().toString());

                    return false;
                }

                if (stage2Winners.getText().toString().equals("?")) {

                    showToast("Please Complete " + stage2Name.getText().toString());

                    return false;
                }

                if (stage3Winners.getText().toString().equals("?")) {

                    showToast("Please Complete " + stage3Name.getText().toString());

                    return false;
                }

                if (stage4Winners.getText().toString().equals("?")) {

                    showToast("Please Complete " + stage4Name.getText().toString());

                    return false;
                }

            } else {

                // The points rules apply in order: all three fields are filled, winner and runner
                // differ as text, tie is not "0", and tie lies between runner and winner. The
                // defaults 2, 0 and 1 pass, since 2 < 1 and 0 > 1 are both false. Winner 3, runner
                // 1, tie 0 fails on the zero tie. Winner 2, runner 1, tie 3 fails the range check
                // because 2 < 3. Because equality is tested on text, "02" and "2" count as
                // different.
                if (winnerPointsEdit.getText().toString().equals("") || runnerPointsEdit.getText().toString().equals("") || tiePointsEdit.getText().toString().equals("")) {

                    getSettings().showAlert(getActivity(), "Winner Points or Runner Points or Tie Points cannot be empty");

                    return false;

                } else {

                    if (winnerPointsEdit.getText().toString().equals(runnerPointsEdit.getText().toString())) {

                        getSettings().showAlert(getActivity(), "Winner Points or Runner Points cannot be equal");

                        return false;

                    } else if (tiePointsEdit.getText().toString().equals("0")) {

                        getSettings().showAlert(getActivity(), "Tie Points cannot be zero");

                        return false;

                    } else if (Integer.parseInt(winnerPointsEdit.getText().toString()) < Integer.parseInt(tiePointsEdit.getText().toString()) || Integer.parseInt(runnerPointsEdit.getText().toString()) > Integer.parseInt(tiePointsEdit.getText().toString())) {

                        getSettings().showAlert(getActivity(), "Tie Points should be between Winner Points and Runner Points ");

                        return false;

                    }

                }

            }

        } catch (JSONException e) {

            e.printStackTrace();

        }

        return true;
    }

    /**
     * In manage mode at the "planevent" step, leaves the creation flow: it starts EventManagement
     * with the event's _id and "org"/"manage" extras, then finishes this activity. In every other
     * case it swaps BasicGameFragment into the container. If _id cannot be read, the intent starts
     * without it.
     */
    public void goBack() {

        if (getDataManager().getScorecardNotes().equals("manage")) {

            if (getDataManager().getEventStep().equals("planevent")) {

                Intent i = new Intent(getActivity(), EventManagement.class);

                i.putExtra("where", "org");

                i.putExtra("tab", "manage");

                i.putExtra("fromwhere", "org");

                try {
                    i.putExtra("id", eventJson.get("_id").toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                startActivity(i);

                getActivity().finish();

            } else {

                getFragmentManager().beginTransaction().replace(R.id.create_container, new BasicGameFragment()).commit();

            }
        } else {

            getFragmentManager().beginTransaction().replace(R.id.create_container, new BasicGameFragment()).commit();

        }

    }

    /**
     * Returns the plan to a blank state. Team counts become "0" and direct moving is off. Each
     * numbered stage gets the name "Stage N", no rule, "0" entries and winners, and no grouping.
     * Points become 2/0/1, third place becomes "no" and plan_string becomes empty. The stage
     * objects are edited in place and then put back under the same keys. Callers rerun
     * populateForm afterwards to show the result.
     */
    private void resetPlanToDefaults() {

        try {

            // The same group and nogroup objects are stored under each of the four numbered
            // stages, so until a stage's object is replaced, those stages share them.
            JSONObject groupsJson = new JSONObject();

            groupsJson.put("groups", "0");

            groupsJson.put("entries_per_groups", "0");

            groupsJson.put("matches_per_group", "0");

            groupsJson.put("rounds_per_group", "0");

            groupsJson.put("byes_per_group", "0");

            groupsJson.put("winners_per_group", "0");

            groupsJson.put("total_matches", "0");

            groupsJson.put("total_rounds", "0");

            groupsJson.put("total_byes", "0");

            JSONObject noGroupsJson = new JSONObject();

            noGroupsJson.put("no_of_matches", "0");

            noGroupsJson.put("no_of_rounds", "0");

            noGroupsJson.put("no_of_byes", "0");

            planJson.put("participants", "0");

            planJson.put("substitutes_per_team", "0");

            planJson.put("players_per_team", "0");

            planJson.put("total_players", "0");

            planJson.put("rank_teams", "yes");

            planJson.put("directly_moving_status", "no");

            planJson.put("directly_moving_participants", "0");

            planJson.put("directly_moving_where", "");

            planJson.put("over_type", "not_given");

            JSONObject plan = planJson.getJSONObject("plan");

            // The bestofcase stage is reset with a flat no_of_matches and an empty name, and it
            // gets no group or nogroup objects here.
            JSONObject stage_two = plan.getJSONObject("stage_bestofcase");

            stage_two.put("stage_name", "");

            stage_two.put("elimination_rule", "");

            stage_two.put("stage_entries", "0");

            stage_two.put("no_of_matches", "0");

            stage_two.put("stage_winners", "0");

            stage_two.put("complete_status", "no");

            JSONObject stage_one = plan.getJSONObject("stage_one");

            stage_one.put("stage_name", "Stage 1");

            stage_one.put("elimination_rule", "");

            stage_one.put("stage_entries", "0");

            stage_one.put("group_status", "no");

            stage_one.put("complete_status", "no");

            stage_one.put("group", groupsJson);

            stage_one.put("nogroup", noGroupsJson);

            stage_one.put("stage_winners", "0");

            JSONObject stageJson = plan.getJSONObject("stage_two");

            stageJson.put("stage_name", "Stage 2");

            stageJson.put("elimination_rule", "");

            stageJson.put("stage_entries", "0");

            stageJson.put("group_status", "no");

            stageJson.put("complete_status", "no");

            stageJson.put("group", groupsJson);

            stageJson.put("nogroup", noGroupsJson);

            stageJson.put("stage_winners", "0");

            JSONObject stageThreeJson = plan.getJSONObject("stage_three");

            stageThreeJson.put("stage_name", "Stage 3");

            stageThreeJson.put("elimination_rule", "");

            stageThreeJson.put("stage_entries", "0");

            stageThreeJson.put("group_status", "no");

            stageThreeJson.put("complete_status", "no");

            stageThreeJson.put("group", groupsJson);

            stageThreeJson.put("nogroup", noGroupsJson);

            stageThreeJson.put("stage_winners", "0");

            JSONObject stageFourJson = plan.getJSONObject("stage_four");

            stageFourJson.put("stage_name", "Stage 4");

            stageFourJson.put("elimination_rule", "");

            stageFourJson.put("stage_entries", "0");

            stageFourJson.put("group_status", "no");

            stageFourJson.put("complete_status", "no");

            stageFourJson.put("group", groupsJson);

            stageFourJson.put("nogroup", noGroupsJson);

            stageFourJson.put("stage_winners", "0");

            plan.put("stage_bestofcase", stage_two);

            plan.put("stage_one", stage_one);

            plan.put("stage_two", stageJson);

            plan.put("stage_three", stageThreeJson);

            plan.put("stage_four", stageFourJson);

            // These defaults meet the points rules in validatePlanStages, so a two-team plan can
            // continue without editing the points.
            JSONObject pointsJson = new JSONObject();

            pointsJson.put("winner", "2");

            pointsJson.put("runner", "0");

            pointsJson.put("tie", "1");

            planJson.put("plan", plan);

            planJson.put("points", pointsJson);

            planJson.put("third_place", "no");

            planJson.put("plan_string", new JSONObject());

            // The whole reset plan is passed to the data manager through setAllPlanGames before
            // the caller repopulates the form.
            getDataManager().setAllPlanGames(planJson);

        } catch (JSONException e) {

            e.printStackTrace();

        }

    }

}
