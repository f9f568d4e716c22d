/*
 * Shows a read-only summary of the chosen tournament plan and, on Start, turns it into scorecard
 * data before opening the basic game form. onCreateView keeps the plan JSON from the data manager
 * in the plan field and fills the type, schedule and charge labels from its stage_type,
 * schedule_type and price. startTournament reads that same field, so it needs onCreateView to have
 * run first, which holds because only the Start button calls it. It writes plan_type, the schedule
 * flags, charges and match_type into the scorecard basic data and resets three step-done flags. It
 * then replaces the container with BasicGameFragment; Back returns to ScheduleOptionFragment.
 */
package com.briradex.pla4.cricket.CreateEvent.tournamentSetup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.briradex.pla4.cricket.CreateEvent.BasicGameFragment;
import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.SpecialUtil.BaseFragment;

import org.json.JSONException;
import org.json.JSONObject;

public class SummaryFragment extends BaseFragment {
    /**
     * Set in onCreateView and read again by startTournament, so the summary shown and the data
     * saved come from the same plan object.
     */
    JSONObject plan;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_summery, container, false);
        setElevation(v.findViewById(R.id.app_bar));

        plan = getDataManager().getPlanInfo();
        TextView type = v.findViewById(R.id.type);
        TextView scheduleType = v.findViewById(R.id.schedule_type);
        TextView charges = v.findViewById(R.id.charges);
        ImageView stageImage = v.findViewById(R.id.stage_image);
        try {
            // The five cases differ only in label text and image, and each computes the charge the
            // same way. A stage_type outside these cases leaves all three labels and the image as
            // inflated. get throws JSONException if a key is absent, which ends the switch and
            // leaves the remaining labels unchanged.
            switch (plan.get("stage_type").toString()) {
                case "two_pt":
                    type.setText("Two Player/Team Tournament");
                    // Manual scheduling shows the price unchanged; any schedule_type other than
                    // manual is treated as auto and costs 20 more.
                    if (plan.get("schedule_type").toString().equals("manual")) {
                        scheduleType.setText("Manual Schedule");
                        charges.setText(plan.get("price").toString() + " points will be charged");
                    } else {
                        scheduleType.setText("Auto Schedule");
                        // price is a string that must parse as an integer here: price 20 with auto
                        // scheduling shows 40 points. Integer.parseInt throws
                        // NumberFormatException for a non-numeric price, and the JSONException
                        // handler below does not catch that.
                        charges.setText(String.valueOf(Integer.parseInt(plan.get("price").toString()) + 20) + " points will be charged");

                    }
                    // The two-player plan has no stage diagram, so its image view is hidden rather
                    // than given a drawable.
                    stageImage.setVisibility(View.GONE);
                    break;
                case "one":
                    type.setText("One Stage Tournament");
                    if (plan.get("schedule_type").toString().equals("manual")) {
                        scheduleType.setText("Manual Schedule");
                        charges.setText(plan.get("price").toString() + " points will be charged");
                    } else {
                        scheduleType.setText("Auto Schedule");
                        charges.setText(String.valueOf(Integer.parseInt(plan.get("price").toString()) + 20) + " points will be charged");

                    }
                    // Each stage plan gets its own summary diagram, and the image view stays
                    // visible as inflated.
                    stageImage.setImageResource(R.drawable.stage_1_sum);
                    break;
                case "two":
                    type.setText("Two Stage Tournament");
                    if (plan.get("schedule_type").toString().equals("manual")) {
                        scheduleType.setText("Manual Schedule");
                        charges.setText(plan.get("price").toString() + " points will be charged");
                    } else {
                        scheduleType.setText("Auto Schedule");
                        charges.setText(String.valueOf(Integer.parseInt(plan.get("price").toString()) + 20) + " points will be charged");

                    }
                    stageImage.setImageResource(R.drawable.stage_2_sum);
                    break;
                case "three":
                    type.setText("Three Stage Tournament");
                    if (plan.get("schedule_type").toString().equals("manual")) {
                        scheduleType.setText("Manual Schedule");
                        charges.setText(plan.get("price").toString() + " points will be charged");
                    } else {
                        scheduleType.setText("Auto Schedule");
                        charges.setText(String.valueOf(Integer.parseInt(plan.get("price").toString()) + 20) + " points will be charged");

                    }
                    stageImage.setImageResource(R.drawable.stage_3_sum);
                    break;
                case "four":
                    type.setText("Four Stage Tournament");
                    if (plan.get("schedule_type").toString().equals("manual")) {
                        scheduleType.setText("Manual Schedule");
                        charges.setText(plan.get("price").toString() + " points will be charged");
                    } else {
                        scheduleType.setText("Auto Schedule");
                        charges.setText(String.valueOf(Integer.parseInt(plan.get("price").toString()) + 20) + " points will be charged");

                    }
                    stageImage.setImageResource(R.drawable.stage_4_sum);
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Button start = v.findViewById(R.id.start);
        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startTournament();
            }
        });
        FrameLayout back = v.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        // Records this step's page key in the data manager before the view is returned.
        getDataManager().setCurrentPage("Summery");
        return v;
    }

    /**
     * Copies the plan into the scorecard data. Both JSON objects are fetched, edited and written
     * back with their setters before navigation. A JSONException at any get or put skips the
     * remaining steps, including the fragment change, so the user stays on the summary.
     */
    public void startTournament() {

        try {
            JSONObject info = getDataManager().getScorecardBasicData();
            JSONObject team = getDataManager().getScorecardPlanGame();
            // Every case writes the same keys into info and differs only in plan_type, and only
            // two_pt also changes the team object. A stage_type that matches no case stores
            // nothing but still reaches the navigation below.
            switch (plan.get("stage_type").toString()) {
                case "two_pt":
                    // Two-player plans fix both the participant and player counts at 2, stored as
                    // strings.
                    team.put("participants", "2");
                    team.put("total_players", "2");
                    info.put("plan_type", "bestofcase_stage");
                    if (plan.get("schedule_type").toString().equals("manual")) {
                        // schedule_status is un_scheduled for both choices; only manual_schedule
                        // and charges depend on the schedule type.
                        info.put("schedule_status", "un_scheduled");
                        info.put("manual_schedule", "yes");
                        info.put("charges", plan.get("price").toString());
                    } else {
                        info.put("schedule_status", "un_scheduled");
                        info.put("manual_schedule", "no");
                        // Uses the same charge rule as the summary label, so the stored value
                        // matches what was shown: price 20 with auto scheduling stores "40".
                        info.put("charges", String.valueOf(Integer.parseInt(plan.get("price").toString()) + 20));
                    }
                    // tournament_type comes from the plan reset in TemplateFragment, where it is
                    // set to t20.
                    info.put("match_type", plan.get("tournament_type").toString());
                    getDataManager().setScorecardBasicData(info);
                    getDataManager().setScorecardPlanGame(team);
                    // Resets the teams, groups and schedule step flags to false so none counts as
                    // done for the newly chosen plan.
                    getDataManager().setTeamsStepDone(false);
                    getDataManager().setGroupsStepDone(false);
                    getDataManager().setScheduleStepDone(false);

                    break;
                case "one":
                    info.put("plan_type", "one_stage");
                    if (plan.get("schedule_type").toString().equals("manual")) {
                        info.put("schedule_status", "un_scheduled");
                        info.put("manual_schedule", "yes");
                        info.put("charges", plan.get("price").toString());
                    } else {
                        info.put("schedule_status", "un_scheduled");
                        info.put("manual_schedule", "no");
                        info.put("charges", String.valueOf(Integer.parseInt(plan.get("price").toString()) + 20));
                    }
                    info.put("match_type", plan.get("tournament_type").toString());
                    getDataManager().setScorecardBasicData(info);
                    // For stage plans team is stored back without changes.
                    getDataManager().setScorecardPlanGame(team);
                    getDataManager().setTeamsStepDone(false);
                    getDataManager().setGroupsStepDone(false);
                    getDataManager().setScheduleStepDone(false);
                    break;
                case "two":
                    info.put("plan_type", "two_stage");
                    if (plan.get("schedule_type").toString().equals("manual")) {
                        info.put("schedule_status", "un_scheduled");
                        info.put("manual_schedule", "yes");
                        info.put("charges", plan.get("price").toString());
                    } else {
                        info.put("schedule_status", "un_scheduled");
                        info.put("manual_schedule", "no");
                        info.put("charges", String.valueOf(Integer.parseInt(plan.get("price").toString()) + 20));
                    }
                    info.put("match_type", plan.get("tournament_type").toString());
                    getDataManager().setScorecardBasicData(info);
                    getDataManager().setScorecardPlanGame(team);
                    getDataManager().setTeamsStepDone(false);
                    getDataManager().setGroupsStepDone(false);
                    getDataManager().setScheduleStepDone(false);
                    break;
                case "three":
                    info.put("plan_type", "three_stage");
                    if (plan.get("schedule_type").toString().equals("manual")) {
                        info.put("schedule_status", "un_scheduled");
                        info.put("manual_schedule", "yes");
                        info.put("charges", plan.get("price").toString());
                    } else {
                        info.put("schedule_status", "un_scheduled");
                        info.put("manual_schedule", "no");
                        info.put("charges", String.valueOf(Integer.parseInt(plan.get("price").toString()) + 20));
                    }
                    info.put("match_type", plan.get("tournament_type").toString());
                    getDataManager().setScorecardBasicData(info);
                    getDataManager().setScorecardPlanGame(team);
                    getDataManager().setTeamsStepDone(false);
                    getDataManager().setGroupsStepDone(false);
                    getDataManager().setScheduleStepDone(false);
                    break;
                case "four":
                    info.put("plan_type", "four_stage");
                    if (plan.get("schedule_type").toString().equals("manual")) {
                        info.put("schedule_status", "un_scheduled");
                        info.put("manual_schedule", "yes");
                        info.put("charges", plan.get("price").toString());
                    } else {
                        info.put("schedule_status", "un_scheduled");
                        info.put("manual_schedule", "no");
                        // A four-stage plan carries price 60, so auto scheduling stores "80".
                        info.put("charges", String.valueOf(Integer.parseInt(plan.get("price").toString()) + 20));
                    }
                    info.put("match_type", plan.get("tournament_type").toString());
                    getDataManager().setScorecardBasicData(info);
                    getDataManager().setScorecardPlanGame(team);
                    getDataManager().setTeamsStepDone(false);
                    getDataManager().setGroupsStepDone(false);
                    getDataManager().setScheduleStepDone(false);
                    break;

            }
            // Navigation sits inside the same try block, so it runs only after every get and put
            // above has succeeded.
            getFragmentManager()
                    .beginTransaction()
                    .replace(R.id.create_container, new BasicGameFragment())
                    .commit();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Goes back to the schedule choice. ScheduleOptionFragment rereads the stored plan info for
     * its header, so the stage and schedule_type saved so far remain in place.
     */
    public void goBack() {
        getFragmentManager()
                .beginTransaction()
                .replace(R.id.create_container, new ScheduleOptionFragment())
                .commit();
    }

}
