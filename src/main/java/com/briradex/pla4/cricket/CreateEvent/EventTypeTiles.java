/*
 * Draws the four-step progress strip of the create-event flow (basic game, plan event, basic data,
 * schedule) on a given view and wires its taps. The current step gets a green tick and the only
 * visible label, other steps are greyed according to the activity's max progress, and each tap
 * swaps the matching fragment into create_container. The context must be a CreateEventActivity,
 * because both the icon switch and every tap cast it to read getMaxProgress. When the repository's
 * scorecard notes are "manage", taps are also gated by the stored event step. eventJson must hold
 * "plan_type" and "event_type"; a missing key stops the setup after the icons are set.
 */
package com.briradex.pla4.cricket.CreateEvent;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briradex.pla4.cricket.CreateEvent.stage.TournamentDefineFragment;
import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.SpecialUtil.AlertDialogHelper;
import com.briradex.pla4.cricket.data.CricketRepository;

import org.json.JSONException;
import org.json.JSONObject;

public class EventTypeTiles {
    /**
     * currentPosition is compared with "basic_game", "plan_event", "basic_data" and "schedule";
     * any other value sets no icons but still wires the taps. planType is read once here, so later
     * edits to eventJson do not reach the listeners.
     */
    public static void bindTiles(final Context context, final FragmentManager fragmentManager, String currentPosition, View view, final CricketRepository repository, JSONObject eventJson) {
        try {
            final AlertDialogHelper alertHelper = new AlertDialogHelper();

            ImageView basic_game_img = (ImageView) view.findViewById(R.id.basic_game_img);
            ImageView plan_event_img = (ImageView) view.findViewById(R.id.plan_event_img);
            ImageView basic_data_img = (ImageView) view.findViewById(R.id.basic_data_img);
            ImageView schedule_img = (ImageView) view.findViewById(R.id.schedule_img);

            TextView basic_game_txt = (TextView) view.findViewById(R.id.basic_game_txt);
            // Every label starts hidden so that the switch below can reveal just the current
            // step's label.
            basic_game_txt.setVisibility(View.INVISIBLE);
            TextView plan_event_txt = (TextView) view.findViewById(R.id.plan_event_txt);
            plan_event_txt.setVisibility(View.INVISIBLE);
            TextView basic_data_txt = (TextView) view.findViewById(R.id.basic_data_txt);
            basic_data_txt.setVisibility(View.INVISIBLE);
            TextView schedule_txt = (TextView) view.findViewById(R.id.schedule_txt);
            schedule_txt.setVisibility(View.INVISIBLE);

            // Icons that a case does not set keep whatever the layout or an earlier bind gave
            // them. For example, "basic_game" with max progress 0 ticks basic game and greys only
            // plan event, leaving basic data and schedule untouched.
            switch (currentPosition) {
                case "basic_game":
                    basic_game_img.setImageResource(R.drawable.ic_green_tick);
                    // Progress values outside 0 to 3 match no case, so only the tick is applied.
                    switch (((CreateEventActivity) context).getMaxProgress()) {

                        case 0:
                            plan_event_img.setImageResource(R.drawable.pla4_icon_gray);
                            break;
                        case 1:
                            plan_event_img.setImageResource(R.drawable.pla4_icon_gray);
                            basic_data_img.setImageResource(R.drawable.pla4_icon_gray);
                            break;
                        case 2:
                            plan_event_img.setImageResource(R.drawable.pla4_icon_gray);
                            basic_data_img.setImageResource(R.drawable.pla4_icon_gray);
                            schedule_img.setImageResource(R.drawable.pla4_icon_gray);
                            break;
                        // Progress 3 greys the same three icons as progress 2.
                        case 3:
                            plan_event_img.setImageResource(R.drawable.pla4_icon_gray);
                            basic_data_img.setImageResource(R.drawable.pla4_icon_gray);
                            schedule_img.setImageResource(R.drawable.pla4_icon_gray);
                            break;
                    }
                    basic_game_txt.setVisibility(View.VISIBLE);
                    break;

                case "plan_event":
                    plan_event_img.setImageResource(R.drawable.ic_green_tick);
                    switch (((CreateEventActivity) context).getMaxProgress()) {
                        // Progress 0 and 1 both grey only the basic game icon, because plan event
                        // carries the tick.
                        case 0:
                        case 1:
                            basic_game_img.setImageResource(R.drawable.pla4_icon_gray);
                            break;
                        case 2:
                            basic_game_img.setImageResource(R.drawable.pla4_icon_gray);
                            basic_data_img.setImageResource(R.drawable.pla4_icon_gray);
                            break;
                        case 3:
                            basic_game_img.setImageResource(R.drawable.pla4_icon_gray);
                            basic_data_img.setImageResource(R.drawable.pla4_icon_gray);
                            schedule_img.setImageResource(R.drawable.pla4_icon_gray);
                            break;
                    }
                    plan_event_txt.setVisibility(View.VISIBLE);
                    break;

                case "basic_data":
                    basic_data_img.setImageResource(R.drawable.ic_green_tick);
                    switch (((CreateEventActivity) context).getMaxProgress()) {

                        // Progress 0 to 2 grey the two earlier steps; only progress 3 also greys
                        // schedule.
                        case 0:
                        case 1:
                        case 2:
                            basic_game_img.setImageResource(R.drawable.pla4_icon_gray);
                            plan_event_img.setImageResource(R.drawable.pla4_icon_gray);
                            break;
                        case 3:
                            basic_game_img.setImageResource(R.drawable.pla4_icon_gray);
                            plan_event_img.setImageResource(R.drawable.pla4_icon_gray);
                            schedule_img.setImageResource(R.drawable.pla4_icon_gray);
                            break;
                    }
                    basic_data_txt.setVisibility(View.VISIBLE);
                    break;

                case "schedule":
                    // The schedule step greys all three earlier icons whatever the max progress
                    // is.
                    basic_game_img.setImageResource(R.drawable.pla4_icon_gray);
                    plan_event_img.setImageResource(R.drawable.pla4_icon_gray);
                    basic_data_img.setImageResource(R.drawable.pla4_icon_gray);
                    schedule_img.setImageResource(R.drawable.ic_green_tick);
                    schedule_txt.setVisibility(View.VISIBLE);
                    break;
            }

            // Read before any listener is attached, so a missing "plan_type" skips all click
            // wiring below.
            final String planType = eventJson.get("plan_type").toString();
            RelativeLayout basicGame = (RelativeLayout) view.findViewById(R.id.basic_game);
            basicGame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each tile needs a minimum max progress: basic game at least 0, plan event at
                    // least 1, basic data at least 2. Below that, a dialog asks the user to fill
                    // all details, and its confirm does nothing.
                    if (((CreateEventActivity) context).getMaxProgress() >= 0) {
                        // In "manage" mode the tap navigates only while the event step is none of
                        // "plan_event", "basicdata" or "schedule"; otherwise it does nothing and
                        // shows no message.
                        if (repository.getScorecardNotes().equals("manage")) {
                            if (!repository.getEventStep().equals("plan_event")) {
                                if (!repository.getEventStep().equals("basicdata")) {
                                    if (!repository.getEventStep().equals("schedule")) {
                                        fragmentManager.beginTransaction().replace(R.id.create_container, new BasicGameFragment()).commit();
                                    }
                                }
                            }
                        } else {
                            fragmentManager.beginTransaction().replace(R.id.create_container, new BasicGameFragment()).commit();
                        }

                    } else {
                        alertHelper.showConfirmDialog(context, "Alert", "Please  fill all details and click next", "OK", false, new AlertDialogHelper.ActionCallback() {
                            @Override
                            public void onConfirm() {
                            }
                        });
                    }
                }
            });
            RelativeLayout planEvent = (RelativeLayout) view.findViewById(R.id.plan_event);
            // The tile is hidden for "bestofcase_stage" event types, but its listener is still
            // attached below.
            if (eventJson.get("event_type").toString().equals("bestofcase_stage")) {
                planEvent.setVisibility(View.GONE);
            }
            planEvent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (((CreateEventActivity) context).getMaxProgress() >= 1) {
                        if (repository.getScorecardNotes().equals("manage")) {
                            // In "manage" mode, a "basicdata" or "schedule" step blocks this tap
                            // without any message.
                            if (!repository.getEventStep().equals("basicdata")) {
                                if (!repository.getEventStep().equals("schedule")) {
                                    // A "bestofcase_stage" plan type sends this tile to
                                    // BasicGameFragment; every other plan type opens
                                    // TournamentDefineFragment.
                                    if (planType.equals("bestofcase_stage")) {
                                        fragmentManager.beginTransaction().replace(R.id.create_container, new BasicGameFragment()).commit();
                                    } else {
                                        fragmentManager.beginTransaction().replace(R.id.create_container, new TournamentDefineFragment()).commit();
                                    }
                                }
                            }
                        } else {
                            if (planType.equals("bestofcase_stage")) {
                                fragmentManager.beginTransaction().replace(R.id.create_container, new BasicGameFragment()).commit();
                            } else {
                                fragmentManager.beginTransaction().replace(R.id.create_container, new TournamentDefineFragment()).commit();
                            }
                        }
                    } else {
                        alertHelper.showConfirmDialog(context, "Alert", "Please  fill all details and click next", "OK", false, new AlertDialogHelper.ActionCallback() {
                            @Override
                            public void onConfirm() {
                            }
                        });
                    }
                }
            });

            RelativeLayout basicData = (RelativeLayout) view.findViewById(R.id.basic_data);
            basicData.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (((CreateEventActivity) context).getMaxProgress() >= 2) {
                        if (repository.getScorecardNotes().equals("manage")) {
                            // In "manage" mode only the "schedule" step blocks the basic data
                            // tile.
                            if (!repository.getEventStep().equals("schedule")) {
                                fragmentManager.beginTransaction().replace(R.id.create_container, new BasicDataFragment()).commit();
                            }
                        } else {
                            fragmentManager.beginTransaction().replace(R.id.create_container, new BasicDataFragment()).commit();
                        }
                    } else {
                        alertHelper.showConfirmDialog(context, "Alert", "Please  fill all details and click next", "OK", false, new AlertDialogHelper.ActionCallback() {
                            @Override
                            public void onConfirm() {
                            }
                        });
                    }
                }
            });
            RelativeLayout schedule = (RelativeLayout) view.findViewById(R.id.schedule);
            // The schedule tile is hidden and gets no listener, so the icon and label set for it
            // above are never seen.
            schedule.setVisibility(View.GONE);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
