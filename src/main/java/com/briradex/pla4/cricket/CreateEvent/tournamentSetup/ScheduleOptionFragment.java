/*
 * Shows the stage chosen on the template screen and lets the user pick manual or automatic
 * scheduling before moving on to the summary. onCreateView reads the plan info JSON from the data
 * manager and sets the header icon and title from its stage_type. It also wires both radio buttons
 * to one shared listener that unchecks the other. The Next click writes schedule_type into that
 * JSON object, stores it back with setPlanInfo, then swaps SummaryFragment into create_container.
 * Back swaps TemplateFragment in instead.
 */
package com.briradex.pla4.cricket.CreateEvent.tournamentSetup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.SpecialUtil.BaseFragment;

import org.json.JSONException;
import org.json.JSONObject;

public class ScheduleOptionFragment extends BaseFragment {
    /**
     * scheduleListener keeps at most one of these checked by unchecking the other in code.
     */
    RadioButton manualRadio, autoRadio;
    Button nextButton;
    ImageView stageIcon;
    TextView stageTitle;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_schedule_option, container, false);
        setElevation(v.findViewById(R.id.app_bar));
        manualRadio = v.findViewById(R.id.manual_schedule);
        manualRadio.setOnCheckedChangeListener(scheduleListener);
        autoRadio = v.findViewById(R.id.auto_schedule);
        autoRadio.setOnCheckedChangeListener(scheduleListener);

        stageIcon = v.findViewById(R.id.stage_icon);
        stageTitle = v.findViewById(R.id.stage_title);
        // stageInfo is final so the Next click handler below can modify and store this same
        // object; its stage_type is one of the five values TemplateFragment writes.
        final JSONObject stageInfo = getDataManager().getPlanInfo();
        try {
            // getString throws JSONException when stage_type is missing, and that is only printed;
            // a value matching no branch leaves the icon and title as inflated from the layout.
            if (stageInfo.getString("stage_type").equals("two_pt")) {
                stageIcon.setImageResource(R.drawable.standard);
                stageTitle.setText("TWO PLAYER/TEAM TOURNAMENT");
            } else if (stageInfo.getString("stage_type").equals("one")) {
                stageIcon.setImageResource(R.drawable.stage_1);
                stageTitle.setText("ONE STAGE TOURNAMENT");
            } else if (stageInfo.getString("stage_type").equals("two")) {
                stageIcon.setImageResource(R.drawable.stage_2);
                stageTitle.setText("TWO STAGE TOURNAMENT");
            } else if (stageInfo.getString("stage_type").equals("three")) {
                stageIcon.setImageResource(R.drawable.stage_3);
                stageTitle.setText("THREE STAGE TOURNAMENT");
            } else if (stageInfo.getString("stage_type").equals("four")) {
                stageIcon.setImageResource(R.drawable.stage_4);
                stageTitle.setText("FOUR STAGE TOURNAMENT");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        nextButton = v.findViewById(R.id.next);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    // If neither radio is checked, schedule_type keeps the value the plan already
                    // had, which TemplateFragment initialises to manual.
                    if (manualRadio.isChecked()) {
                        stageInfo.put("schedule_type", "manual");
                    } else if (autoRadio.isChecked()) {
                        stageInfo.put("schedule_type", "auto");
                    }
                    // The plan is stored before the transaction so SummaryFragment reads the
                    // updated schedule_type when it builds its view.
                    getDataManager().setPlanInfo(stageInfo);
                    getFragmentManager().beginTransaction()
                            .replace(R.id.create_container, new SummaryFragment())
                            .commit();
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }


        });
        FrameLayout back = v.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goBack();
            }
        });


        // Records this step's page key in the data manager.
        getDataManager().setCurrentPage("SchduleType");

        return v;
    }


    // Keeps the manual and auto radio buttons mutually exclusive
    private CompoundButton.OnCheckedChangeListener scheduleListener = new CompoundButton.OnCheckedChangeListener() {
        // Before calling setChecked(false) on the other button, the listener is removed from it so
        // the change made in code does not call back into this method; it is reattached right
        // after. Events with isChecked false are ignored, so clearing a button never touches its
        // partner.
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            switch (buttonView.getId()) {
                case R.id.manual_schedule:
                    if(isChecked) {
                        autoRadio.setOnCheckedChangeListener(null);
                        autoRadio.setChecked(false);
                        autoRadio.setOnCheckedChangeListener(scheduleListener);
                    }
                    break;
                case R.id.auto_schedule:
                    if(isChecked) {
                        manualRadio.setOnCheckedChangeListener(null);
                        manualRadio.setChecked(false);
                        manualRadio.setOnCheckedChangeListener(scheduleListener);
                    }
                    break;
            }

        }
    };

    /**
     * Returns to stage selection; TemplateFragment's onCreateView resets the plan info, so the
     * stage and schedule choices made so far are discarded.
     */
    public void goBack() {
        getFragmentManager()
                .beginTransaction()
                .replace(R.id.create_container, new TemplateFragment())
                .commit();
    }

}
