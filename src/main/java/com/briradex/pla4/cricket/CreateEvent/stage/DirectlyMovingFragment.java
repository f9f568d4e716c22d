/*
 * Sets how many participants skip stage one of a multi-stage tournament and which later stage they
 * join. populateFields reloads eventInfo and tournamentData from the data manager, restores the
 * input and the radio choice, and re-attaches directMovingWatcher; it runs before any save because
 * the save path reads tournamentData. The watcher rejects counts at or above the participant total
 * and, once a count is stored, asks before any edit. Saving lowers stage one's entries by the
 * directly moving count, records the target stage and opens TournamentDefineFragment, after
 * resetStages has wiped the plan when a count was already stored.
 */
package com.briradex.pla4.cricket.CreateEvent.stage;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.SpecialUtil.AlertDialogHelper;
import com.briradex.pla4.cricket.SpecialUtil.BaseFragment;

import org.json.JSONException;
import org.json.JSONObject;

public class DirectlyMovingFragment extends BaseFragment{

    TextView playersTeamView;
    RadioGroup stagesGroup;
    EditText directMovingInput;
    RadioButton twoStageButton;
    RadioButton threeStageButton;
    RadioButton fourStageButton;
    /**
     * Reassigned from the data manager on every populateFields call, including the calls made from
     * dialog callbacks.
     */
    JSONObject eventInfo,tournamentData;
    public DirectlyMovingFragment(){

    }
    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle bundle){
        eventInfo = getDataManager().getScorecardBasicData();
        View v = inflater.inflate(R.layout.fragment_directlymoving_teams,container,false);
        setElevation(v.findViewById(R.id.app_bar));
        playersTeamView = (TextView) v.findViewById(R.id.players_team);
        twoStageButton = (RadioButton) v.findViewById(R.id.two);
        threeStageButton = (RadioButton) v.findViewById(R.id.three);
        fourStageButton = (RadioButton) v.findViewById(R.id.four);
        stagesGroup = (RadioGroup) v.findViewById(R.id.stages);
        directMovingInput = (EditText) v.findViewById(R.id.direclty_moving);
        // A stored count other than "0" means the stages were already built around it, so saving
        // again first asks to reset this and the later stages; Cancel reloads the stored values
        // into the form.
        v.findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (!tournamentData.get("directly_moving_participants").toString().equals("0")) {
                        getSettings().showTwoButtonDialog(getActivity(), "Alert", "Continue to reset all inputs (entries & eliminations) for this stage and all stages subsequent", "Continue", "Cancel", false, new AlertDialogHelper.DualActionCallback() {
                            @Override
                            public void onPositive() {
                                // The reset runs first: it sets stage one's entries back to all
                                // participants, and saveDirectlyMoving then lowers them by the new
                                // count.
                                resetStages();
                                saveDirectlyMoving();
                            }

                            @Override
                            public void onNegative() {
                                populateFields();
                            }
                        });
                    } else {
                        saveDirectlyMoving();
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }
        });
        getDataManager().setCurrentPage("Directlymoving");
        // populateFields assigns tournamentData, which the save listener and the watcher both
        // read, so it runs before the user can interact.
        populateFields();
        FrameLayout mBack = (FrameLayout)v.findViewById(R.id.back);
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goBack();
            }
        });
        return v;
    }

    private void saveDirectlyMoving() {
        // Empty and "0" are both rejected, since "0" is the stored marker for no directly moving
        // participants.
        if(directMovingInput.getText().toString().equals("") || directMovingInput.getText().toString().equals("0")){
            showToast("Please enter directly moving players");
        }else{
            try{
                int a = Integer.parseInt(tournamentData.get("participants").toString());
                int b = Integer.parseInt(directMovingInput.getText().toString());
                // At least one participant has to stay in stage one, so b must be below a.
                if (b >= a) {
                    showToast("Directly moving can't be greater than or equal to participants");
                    return;
                }
                // Stage one keeps the rest: with 16 participants and 4 moving directly, stage_one
                // gets 12 entries.
                a = a-b;
                tournamentData.getJSONObject("plan").getJSONObject("stage_one").put("stage_entries",String.valueOf(a));
                tournamentData.put("directly_moving_participants", directMovingInput.getText().toString());
                tournamentData.put("directly_moving_status", "yes");
                // two_stage always targets stage_two, while three_stage and four_stage take the
                // checked radio button; with none checked, directly_moving_where keeps its earlier
                // value. Other plan types write no target.
                switch(eventInfo.get("plan_type").toString()){
                    case "two_stage":
                        tournamentData.put("directly_moving_where", "stage_two");
                        break;
                    case "three_stage":
                        if(stagesGroup.getCheckedRadioButtonId() == R.id.two){
                            tournamentData.put("directly_moving_where","stage_two");
                        }else if(stagesGroup.getCheckedRadioButtonId() == R.id.three){
                            tournamentData.put("directly_moving_where","stage_three");
                        }
                        break;
                    case "four_stage":
                        if(stagesGroup.getCheckedRadioButtonId() == R.id.two){
                            tournamentData.put("directly_moving_where","stage_two");
                        }else if(stagesGroup.getCheckedRadioButtonId() == R.id.three){
                            tournamentData.put("directly_moving_where","stage_three");
                        }else if(stagesGroup.getCheckedRadioButtonId() == R.id.four){
                            tournamentData.put("directly_moving_where", "stage_four");
                        }
                        break;
                }
                // Saved before this screen is replaced with TournamentDefineFragment, the same
                // screen goBack returns to.
                getDataManager().setScorecardPlanGame(tournamentData);
                getFragmentManager().beginTransaction().replace(R.id.create_container,new TournamentDefineFragment()).commit();
            }catch(JSONException e){
                e.printStackTrace();
            }
        }
    }

    private void populateFields(){
        try {
            eventInfo = getDataManager().getScorecardBasicData();
            tournamentData = getDataManager().getScorecardPlanGame();
            playersTeamView.setText(tournamentData.get("participants").toString());
            // The watcher is detached before setText; otherwise restoring a stored value would
            // fire it and raise the already-given dialog.
            if (!tournamentData.get("directly_moving_participants").toString().equals("0")) {
                directMovingInput.removeTextChangedListener(directMovingWatcher);
                directMovingInput.setText(tournamentData.get("directly_moving_participants").toString());
            }
            // Removing before adding keeps a single watcher attached, since this method also runs
            // again from dialog callbacks.
            directMovingInput.removeTextChangedListener(directMovingWatcher);
            directMovingInput.addTextChangedListener(directMovingWatcher);
            // two_stage shows only the stage-two button and styles it as the selected one;
            // three_stage hides the stage-four button; four_stage and other types keep the buttons
            // as laid out.
            switch (eventInfo.get("plan_type").toString()) {
                case "two_stage":
                    twoStageButton.setVisibility(View.VISIBLE);
                    threeStageButton.setVisibility(View.GONE);
                    fourStageButton.setVisibility(View.GONE);
                    twoStageButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.primary_text));
                    twoStageButton.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.temp_round));
                    break;
                case "three_stage":
                    fourStageButton.setVisibility(View.GONE);
                    threeStageButton.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.rab_temp1));

                    break;
            }
            // Restores the radio choice; an empty value, as left by resetStages, matches no case
            // and leaves the group's check unchanged.
            String where = tournamentData.get("directly_moving_where").toString();
            switch (where) {
                case "stage_two":
                    stagesGroup.check(R.id.two);
                    break;
                case "stage_three":
                    stagesGroup.check(R.id.three);
                    break;
                case "stage_four":
                    stagesGroup.check(R.id.four);
                    break;
            }
        }catch(JSONException e){
            e.printStackTrace();
        }
    }
    public void goBack(){
        getFragmentManager().beginTransaction().replace(R.id.create_container,new TournamentDefineFragment()).commit();
    }
    /**
     * Checks each edit of the directly moving count against the stored plan.
     */
    TextWatcher directMovingWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            try {
                if (editable.length() != 0) {
                    // Once a count is stored, any non-empty edit asks first: YES wipes the plan
                    // through resetStages and reloads the form, while NO reloads the form, which
                    // puts the stored value back into the input.
                    if (!tournamentData.get("directly_moving_participants").toString().equals("0")) {
                        getSettings().showTwoButtonDialog(getActivity(), "Alert", "You have already given this value, if you change it now this will remove all your settings. Do you wish to continue ?", "YES", "NO", false, new AlertDialogHelper.DualActionCallback() {
                            @Override
                            public void onPositive() {
                                resetStages();
                                populateFields();
                            }

                            @Override
                            public void onNegative() {
                                populateFields();
                            }
                        });
                    } else {
                        // With 10 participants, typing 10 or more is rejected and the field is
                        // cleared; the watcher is detached while clearing so that edit does not
                        // run this check again.
                        if (Integer.parseInt(editable.toString()) >= Integer.parseInt(tournamentData.get("participants").toString())) {
                            showToast("Directly moving can't be greater than or equal to participants");
                            directMovingInput.removeTextChangedListener(directMovingWatcher);
                            directMovingInput.setText("");
                            directMovingInput.addTextChangedListener(directMovingWatcher);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Puts the best-of stage and all four stages back to empty values and clears the
     * directly-moving fields. It also restores default points (winner 2, runner 0, tie 1), sets
     * third_place to "no", empties plan_string and saves through setAllPlanGames.
     */
    private void resetStages(){
        try{
            // The same group and nogroup objects built below are put into all four stages.
            JSONObject nogroup,group;

            /***********   GROUP     ***********/
            group = new JSONObject();
            group.put("groups","0");
            group.put("entries_per_groups","0");
            group.put("matches_per_group","0");
            group.put("rounds_per_group","0");
            group.put("byes_per_group","0");
            group.put("winners_per_group","0");
            group.put("total_matches","0");
            group.put("total_rounds","0");
            group.put("total_byes","0");

            /***********   NO GROUP     ***********/
            nogroup = new JSONObject();
            nogroup.put("no_of_matches","0");
            nogroup.put("no_of_rounds","0");
            nogroup.put("no_of_byes","0");
            // directly_moving_participants "0" and an empty directly_moving_where are the unset
            // markers that populateFields and the save paths check for.
            tournamentData.put("directly_moving_status","no");
            tournamentData.put("directly_moving_participants","0");
            tournamentData.put("directly_moving_where","");
            tournamentData.put("over_type","not_given");
            // getJSONObject throws if plan or a stage is missing; the catch then only logs,
            // setAllPlanGames is not reached, and the top-level fields above have already been
            // changed.
            JSONObject plan = tournamentData.getJSONObject("plan");
            JSONObject bestOfCase = plan.getJSONObject("stage_bestofcase");
            bestOfCase.put("stage_name","");
            bestOfCase.put("elimination_rule", "");
            // The reset leaves the best-of stage with 0 entries and winners, whereas
            // BestOfCaseStageFragment's submit writes 2 and 1.
            bestOfCase.put("stage_entries","0");
            bestOfCase.put("no_of_matches","0");
            bestOfCase.put("stage_winners","0");
            bestOfCase.put("complete_status", "no");

            /**********  STAGE ONE     **********/
            JSONObject stageOne = plan.getJSONObject("stage_one");
            stageOne.put("stage_name","Stage 1");
            stageOne.put("elimination_rule","");
            // Stage one starts with every participant; a following saveDirectlyMoving lowers this
            // by the directly moving count.
            stageOne.put("stage_entries",tournamentData.get("participants").toString());
            stageOne.put("group_status","no");
            stageOne.put("complete_status","no");
            stageOne.put("group",group);
            stageOne.put("nogroup",nogroup);
            stageOne.put("stage_winners","0");

            /**********   STAGE TWO     **********/
            JSONObject stageTwo = plan.getJSONObject("stage_two");
            stageTwo.put("stage_name","Stage 2");
            stageTwo.put("elimination_rule","");
            stageTwo.put("stage_entries","0");
            stageTwo.put("group_status","no");
            stageTwo.put("complete_status","no");
            stageTwo.put("group",group);
            stageTwo.put("nogroup",nogroup);
            stageTwo.put("stage_winners","0");

            /*********   STAGE THREE    ***********/
            JSONObject stageThree = plan.getJSONObject("stage_three");
            stageThree.put("stage_name","Stage 3");
            stageThree.put("elimination_rule","");
            stageThree.put("stage_entries","0");
            stageThree.put("group_status","no");
            stageThree.put("complete_status","no");
            stageThree.put("group",group);
            stageThree.put("nogroup",nogroup);
            stageThree.put("stage_winners","0");

            /********** STAGE FOUR ************/
            JSONObject stageFour = plan.getJSONObject("stage_four");
            stageFour.put("stage_name","Stage 4");
            stageFour.put("elimination_rule","");
            stageFour.put("stage_entries","0");
            stageFour.put("group_status","no");
            stageFour.put("complete_status","no");
            stageFour.put("group",group);
            stageFour.put("nogroup",nogroup);
            stageFour.put("stage_winners","0");

            /**********   PUT   ****************/
            plan.put("stage_bestofcase",bestOfCase);
            plan.put("stage_one",stageOne);
            plan.put("stage_two",stageTwo);
            plan.put("stage_three",stageThree);
            plan.put("stage_four",stageFour);

            JSONObject points = new JSONObject();
            points.put("winner","2");
            points.put("runner","0");
            points.put("tie","1");
            tournamentData.put("plan",plan);
            tournamentData.put("points",points);
            tournamentData.put("third_place","no");
            // plan_string is replaced with an empty JSON object, not a string.
            tournamentData.put("plan_string", new JSONObject());
            // Saved through setAllPlanGames, whereas the save paths in this class use
            // setScorecardPlanGame.
            getDataManager().setAllPlanGames(tournamentData);

        }catch(JSONException e){
            e.printStackTrace();
        }

    }
}
