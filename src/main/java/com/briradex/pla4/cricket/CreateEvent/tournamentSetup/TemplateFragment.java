/*
 * Starts tournament setup by resetting the plan info JSON and letting the user pick a plan
 * template. onCreateView stores a fresh plan with defaults each time the view is built. Each
 * template click then fills in stage_type and price, stores the plan and opens
 * ScheduleOptionFragment. The practice option goes straight to CreateMatchFragment. Back calls
 * routeNext, which chooses the activity to open from the scorecard notes and finishes the current
 * one.
 */
package com.briradex.pla4.cricket.CreateEvent.tournamentSetup;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.briradex.pla4.cricket.Community.CommunityActivity;
import com.briradex.pla4.cricket.CreateEvent.CreateMatchFragment;
import com.briradex.pla4.cricket.ManageEvent.EventManagement;
import com.briradex.pla4.cricket.Profile.ProfileActivity;
import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.SpecialUtil.BaseFragment;

import org.json.JSONException;
import org.json.JSONObject;

public class TemplateFragment extends BaseFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_template, container, false);
        setElevation(v.findViewById(R.id.app_bar));
        // A new plan is built on every onCreateView, so returning here from later screens discards
        // earlier choices. stage_type and price are filled by the template clicks below, and
        // schedule_type starts as manual until ScheduleOptionFragment changes it.
        JSONObject info = new JSONObject();
        try {
            info.put("stage_type", "");
            info.put("tournament_type", "t20");
            info.put("schedule_type", "manual");
            info.put("price", "");
            // If a put fails, setPlanInfo is skipped and the plan stored before stays in place.
            getDataManager().setPlanInfo(info);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        v.findViewById(R.id.two_pt_click).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each template click edits the plan returned by getPlanInfo, keeping the defaults
                // set above and overwriting only stage_type and price.
                JSONObject info = getDataManager().getPlanInfo();
                try {
                    info.put("stage_type", "two_pt");
                    // Prices are strings rising by 10 per template: two_pt 20, one 30, two 40,
                    // three 50, four 60. SummaryFragment adds 20 to these for auto scheduling.
                    info.put("price", "20");
                    getDataManager().setPlanInfo(info);
                    // The plan is stored before the transaction so ScheduleOptionFragment sees the
                    // new stage_type when it sets its header.
                    getFragmentManager()
                            .beginTransaction()
                            .replace(R.id.create_container, new ScheduleOptionFragment())
                            .commit();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        v.findViewById(R.id.practice).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The practice path leaves the plan info as reset above and skips the schedule and
                // summary screens.
                getFragmentManager().beginTransaction()
                        .replace(R.id.create_container, new CreateMatchFragment())
                        .commit();
            }
        });

        v.findViewById(R.id.stage_one).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JSONObject info = getDataManager().getPlanInfo();
                try {
                    info.put("stage_type", "one");
                    info.put("price", "30");
                    getDataManager().setPlanInfo(info);
                    getFragmentManager()
                            .beginTransaction()
                            .replace(R.id.create_container, new ScheduleOptionFragment())
                            .commit();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        v.findViewById(R.id.stage_two).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JSONObject info = getDataManager().getPlanInfo();
                try {
                    info.put("stage_type", "two");
                    info.put("price", "40");
                    getDataManager().setPlanInfo(info);
                    getFragmentManager()
                            .beginTransaction()
                            .replace(R.id.create_container, new ScheduleOptionFragment())
                            .commit();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        v.findViewById(R.id.stage_three).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JSONObject info = getDataManager().getPlanInfo();
                try {
                    info.put("stage_type", "three");
                    info.put("price", "50");
                    getDataManager().setPlanInfo(info);
                    getFragmentManager()
                            .beginTransaction()
                            .replace(R.id.create_container, new ScheduleOptionFragment())
                            .commit();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        v.findViewById(R.id.stage_four).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JSONObject info = getDataManager().getPlanInfo();
                try {
                    info.put("stage_type", "four");
                    // Four stages is the highest price here; with auto scheduling SummaryFragment
                    // charges 80.
                    info.put("price", "60");
                    getDataManager().setPlanInfo(info);
                    getFragmentManager()
                            .beginTransaction()
                            .replace(R.id.create_container, new ScheduleOptionFragment())
                            .commit();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        FrameLayout back = v.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                routeNext();
            }
        });

        // Records this step's page key in the data manager.
        getDataManager().setCurrentPage("Template");
        return v;
    }

    /**
     * Leaves setup according to getScorecardNotes, which must not be null. Every branch finishes the
     * hosting activity.
     */
    public void routeNext() {
        String whichPage = getDataManager().getScorecardNotes();
        // Both upgrade and manage open event management on its manage tab for the event in the
        // scorecard basic data.
        if (whichPage.equals("upgrade") || getDataManager().getScorecardNotes().equals("manage")) {
            Intent intent = new Intent(getActivity(), EventManagement.class);
            intent.putExtra("where", "org");
            intent.putExtra("fromwhere", "org");
            intent.putExtra("tab", "manage");
            JSONObject details = getDataManager().getScorecardBasicData();
            try {
                // If the basic data has no _id, the exception is only printed and the activity
                // still starts, without an id extra.
                intent.putExtra("id", details.get("_id").toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            startActivity(intent);
            // Finishing after startActivity closes the setup activity, so going back from the new
            // screen does not return here.
            getActivity().finish();
        } else if (whichPage.equals("community") || whichPage.equals("draft_community")) {
            Intent intent = new Intent(getActivity(), CommunityActivity.class);
            intent.putExtra("fragment", "created_events");
            startActivity(intent);
            getActivity().finish();
        } else {
            Intent intent = new Intent(getActivity(), ProfileActivity.class);
            intent.putExtra("fragment", "evelist");
            intent.putExtra("where_event", "create");
            startActivity(intent);
            getActivity().finish();
        }
    }
}
