/*
 * Records a run-out dismissal on a cricket scoring screen. The user marks which batsman was out,
 * picks a fielder from a bottom-sheet list and may tap a run count, and the fragment then checks
 * whether the batting side is all out. Fragment arguments supply the extra type, both team arrays,
 * the striker, runner and bowler indices and the free-hit flag. Click listeners and dialogs write
 * shared fields such as batsmanType, fielderIndex, runs, extraRuns, freeHit and runStatus, and the
 * order of the user's choices decides what is sent on. On Done, validateOutcome either reports
 * straight to the InningsFragment in match_container or, after optional confirmation dialogs,
 * replaces wicketcontainer with a NextBatsmanFragment that carries the collected values.
 */
package com.briradex.pla4.cricket.ManageEvent.MatchCard.runout;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.ManageEvent.MatchCard.scoring.InningsFragment;
import com.briradex.pla4.cricket.ManageEvent.MatchCard.scoring.NextBatsmanFragment;
import com.briradex.pla4.cricket.SpecialUtil.BaseFragment;
import com.briradex.pla4.cricket.SpecialUtil.RequestManager;
import com.briradex.pla4.cricket.Util.ProfileImageLoader;
import com.briradex.pla4.cricket.Views.BottomSheetDialog;
import com.briradex.pla4.cricket.Views.CircleImageView;
import com.briradex.pla4.cricket.data.model.EventData;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the selection state of one run-out entry as plain fields, because the tile listener, the
 * batsman tiles, the fielder picker and the dialog callbacks all read and write the same values
 * rather than passing them as parameters.
 */
public class RunOutFragment extends BaseFragment {
    TextView strikerName, runnerName, bowlerName, runsView, totalView;
    RelativeLayout strikerLayout, runnerLayout;
    CircleImageView batsmanPic, bowlerPic, runnerPic;
    /**
     * strikerIndex and runnerIndex default to 0 and 1 until the arguments are read.
     * batsmanPosition is set only when a batsman tile is tapped, and playersPerTeam is filled in
     * by validateOutcome just before the all-out check uses it.
     */
    int strikerIndex = 0, runnerIndex = 1, batsmanPosition, bowlerIndex, playersPerTeam;
    /**
     * batsmanType stays "" until a batsman tile is tapped, and the Done handler refuses to
     * continue while it is empty. freeHit and runStatus hold "yes" or "no" and go unchanged into
     * both outgoing paths.
     */
    String batsmanName, batsmanType = "", fielderName = "", extraType = "", freeHit = "no", runStatus = "yes";
    /**
     * extraRuns is the total for the ball as shown in totalView, extras included; runs is the part
     * credited to the batsman as shown in runsView. fielderIndex of -1 means no fielder is chosen,
     * and both Done buttons test for that value.
     */
    int extraRuns = 0, runs = 0, fielderIndex = -1;
    JSONArray team1, team2;
    /**
     * Kept as a field so the picker's Done and back listeners can cancel the sheet that
     * showFielderPicker built.
     */
    private BottomSheetDialog bottomSheet;
    /**
     * All six run tiles share this listener. A tile's tag is "dark" when selected and "light"
     * otherwise, and every case first sets the other five tags to "light", so at most one tile is
     * selected. Tapping the selected tile clears it and restores the base total; tapping any other
     * tile selects it and sets both counts. For tile n the counts are: noball gives total n+1 and
     * runs n, wide gives total n+1 and runs 0, any other non-empty type gives total n and runs 0,
     * and no extra gives total n and runs n.
     */
    private View.OnClickListener runButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.onerun:
                    sixRunsLayout.setTag("light");
                    twoRunsLayout.setTag("light");
                    threeRunsLayout.setTag("light");
                    fourRunsLayout.setTag("light");
                    fiveRunsLayout.setTag("light");
                    // For the one-run tile only, a second tap is ignored when the extra is a bye
                    // or leg bye. With those types the tile stays selected and the counts stay as
                    // they are, so it cannot be cleared by tapping it again.
                    if (oneRunLayout.getTag().equals("dark")) {
                        if (!extraType.equals("legbye") && !extraType.equals("bye")) {
                            oneRunLayout.setTag("light");
                            // Base total when no tile is selected: 0 with no extra, otherwise 1
                            // for any non-empty type, "regular" included. Runs always drop back to
                            // 0.
                            if (extraType.equals("")) {
                                extraRuns = 0;
                            } else {
                                extraRuns = 1;
                            }
                            runs = 0;
                            totalView.setText(String.valueOf(extraRuns));
                            runsView.setText(String.valueOf(runs));
                            oneRunLayout.setBackgroundResource(R.drawable.left_top_light);
                        }
                    } else {
                        // Example for one run: with extraType "noball" the total is 2 and runs 1;
                        // with "wide" it is 2 and 0; with "bye" it is 1 and 0; with no extra it is
                        // 1 and 1.
                        if (!extraType.equals("")) {
                            if (extraType.equals("noball")) {
                                extraRuns = 2;
                                runs = 1;
                                totalView.setText(String.valueOf(extraRuns));
                                runsView.setText(String.valueOf(runs));

                            } else if (extraType.equals("wide")) {
                                extraRuns = 2;
                                runs = 0;
                                totalView.setText(String.valueOf(extraRuns));
                                runsView.setText(String.valueOf(runs));
                            } else {
                                extraRuns = 1;
                                runs = 0;
                                totalView.setText(String.valueOf(extraRuns));
                                runsView.setText(String.valueOf(runs));
                            }
                        } else {
                            extraRuns = 1;
                            runs = 1;
                            totalView.setText(String.valueOf(extraRuns));
                            runsView.setText(String.valueOf(runs));
                        }
                        oneRunLayout.setTag("dark");
                        oneRunLayout.setBackgroundResource(R.drawable.border_noyop_dark);
                    }
                    // Each tile has its own shaped light drawable that depends on where it sits in
                    // the grid, so the other five are repainted with their own shapes. The tapped
                    // tile was already painted inside the branch above.
                    twoRunsLayout.setBackgroundResource(R.drawable.left_top_light);
                    threeRunsLayout.setBackgroundResource(R.drawable.left_right_top_light);
                    fourRunsLayout.setBackgroundResource(R.drawable.bottom_left_top_light);
                    fiveRunsLayout.setBackgroundResource(R.drawable.bottom_left_top_light);
                    sixRunsLayout.setBackgroundResource(R.drawable.rectangle);
                    break;
                case R.id.tworuns:
                    oneRunLayout.setTag("light");
                    sixRunsLayout.setTag("light");
                    threeRunsLayout.setTag("light");
                    fourRunsLayout.setTag("light");
                    fiveRunsLayout.setTag("light");
                    // Same toggle as the one-run tile, but without the bye and leg-bye guard, so a
                    // second tap always clears the two-run selection.
                    if (twoRunsLayout.getTag().equals("dark")) {

                        twoRunsLayout.setTag("light");
                        if (extraType.equals("")) {
                            extraRuns = 0;
                        } else {
                            extraRuns = 1;
                        }
                        runs = 0;
                        totalView.setText(String.valueOf(extraRuns));
                        runsView.setText(String.valueOf(runs));
                        twoRunsLayout.setBackgroundResource(R.drawable.left_top_light);
                    } else {
                        if (!extraType.equals("")) {
                            if (extraType.equals("noball")) {
                                // Two runs off a no-ball: 2 go to the batsman and the no-ball adds
                                // 1, giving a total of 3.
                                extraRuns = 3;
                                runs = 2;
                                totalView.setText(String.valueOf(extraRuns));
                                runsView.setText(String.valueOf(runs));

                            } else if (extraType.equals("wide")) {
                                extraRuns = 3;
                                runs = 0;
                                totalView.setText(String.valueOf(extraRuns));
                                runsView.setText(String.valueOf(runs));
                            } else {
                                // For a bye, leg bye or any other non-empty type other than noball
                                // and wide, all the runs go to the total and none to the batsman:
                                // here total 2, runs 0.
                                extraRuns = 2;
                                runs = 0;
                                totalView.setText(String.valueOf(extraRuns));
                                runsView.setText(String.valueOf(runs));
                            }
                        } else {
                            extraRuns = 2;
                            runs = 2;
                            totalView.setText(String.valueOf(extraRuns));
                            runsView.setText(String.valueOf(runs));
                        }
                        twoRunsLayout.setTag("dark");
                        twoRunsLayout.setBackgroundResource(R.drawable.border_noyop_dark);
                    }
                    oneRunLayout.setBackgroundResource(R.drawable.left_top_light);
                    threeRunsLayout.setBackgroundResource(R.drawable.left_right_top_light);
                    fourRunsLayout.setBackgroundResource(R.drawable.bottom_left_top_light);
                    fiveRunsLayout.setBackgroundResource(R.drawable.bottom_left_top_light);
                    sixRunsLayout.setBackgroundResource(R.drawable.rectangle);
                    break;
                case R.id.threeruns:
                    oneRunLayout.setTag("light");
                    twoRunsLayout.setTag("light");
                    sixRunsLayout.setTag("light");
                    fourRunsLayout.setTag("light");
                    fiveRunsLayout.setTag("light");
                    // Three-run tile: a no-ball gives 4 and 3, a wide gives 4 and 0, a bye-type
                    // extra gives 3 and 0, and a plain ball gives 3 and 3.
                    if (threeRunsLayout.getTag().equals("dark")) {

                        threeRunsLayout.setTag("light");
                        if (extraType.equals("")) {
                            extraRuns = 0;
                        } else {
                            extraRuns = 1;
                        }
                        runs = 0;
                        totalView.setText(String.valueOf(extraRuns));
                        runsView.setText(String.valueOf(runs));
                        threeRunsLayout.setBackgroundResource(R.drawable.left_right_top_light);
                    } else {
                        if (!extraType.equals("")) {
                            if (extraType.equals("noball")) {
                                extraRuns = 4;
                                runs = 3;
                                totalView.setText(String.valueOf(extraRuns));
                                runsView.setText(String.valueOf(runs));

                            } else if (extraType.equals("wide")) {
                                extraRuns = 4;
                                runs = 0;
                                totalView.setText(String.valueOf(extraRuns));
                                runsView.setText(String.valueOf(runs));
                            } else {
                                extraRuns = 3;
                                runs = 0;
                                totalView.setText(String.valueOf(extraRuns));
                                runsView.setText(String.valueOf(runs));
                            }
                        } else {
                            extraRuns = 3;
                            runs = 3;
                            totalView.setText(String.valueOf(extraRuns));
                            runsView.setText(String.valueOf(runs));
                        }
                        threeRunsLayout.setTag("dark");
                        threeRunsLayout.setBackgroundResource(R.drawable.border_noyop_dark);
                    }
                    oneRunLayout.setBackgroundResource(R.drawable.left_top_light);
                    twoRunsLayout.setBackgroundResource(R.drawable.left_top_light);
                    fourRunsLayout.setBackgroundResource(R.drawable.bottom_left_top_light);
                    fiveRunsLayout.setBackgroundResource(R.drawable.bottom_left_top_light);
                    sixRunsLayout.setBackgroundResource(R.drawable.rectangle);
                    break;
                case R.id.fourruns:
                    oneRunLayout.setTag("light");
                    twoRunsLayout.setTag("light");
                    threeRunsLayout.setTag("light");
                    sixRunsLayout.setTag("light");
                    fiveRunsLayout.setTag("light");
                    // The four-run tile repaints itself before updating the counts. The order does
                    // not matter here, because the background and the counts are independent.
                    if (fourRunsLayout.getTag().equals("dark")) {

                        fourRunsLayout.setTag("light");
                        fourRunsLayout.setBackgroundResource(R.drawable.bottom_left_top_light);
                        if (extraType.equals("")) {
                            extraRuns = 0;
                        } else {
                            extraRuns = 1;
                        }
                        runs = 0;
                        totalView.setText(String.valueOf(extraRuns));
                        runsView.setText(String.valueOf(runs));
                    } else {
                        if (!extraType.equals("")) {
                            if (extraType.equals("noball")) {
                                // Four off a no-ball: runs 4, total 5. A wide with four taken
                                // gives total 5 and runs 0.
                                extraRuns = 5;
                                runs = 4;
                                totalView.setText(String.valueOf(extraRuns));
                                runsView.setText(String.valueOf(runs));

                            } else if (extraType.equals("wide")) {
                                extraRuns = 5;
                                runs = 0;
                                totalView.setText(String.valueOf(extraRuns));
                                runsView.setText(String.valueOf(runs));
                            } else {
                                extraRuns = 4;
                                runs = 0;
                                totalView.setText(String.valueOf(extraRuns));
                                runsView.setText(String.valueOf(runs));
                            }
                        } else {
                            extraRuns = 4;
                            runs = 4;
                            totalView.setText(String.valueOf(extraRuns));
                            runsView.setText(String.valueOf(runs));
                        }
                        fourRunsLayout.setTag("dark");
                        fourRunsLayout.setBackgroundResource(R.drawable.border_noyop_dark);
                    }
                    oneRunLayout.setBackgroundResource(R.drawable.left_top_light);
                    twoRunsLayout.setBackgroundResource(R.drawable.left_top_light);
                    threeRunsLayout.setBackgroundResource(R.drawable.left_right_top_light);
                    fiveRunsLayout.setBackgroundResource(R.drawable.bottom_left_top_light);
                    sixRunsLayout.setBackgroundResource(R.drawable.rectangle);
                    break;
                case R.id.fiveruns:
                    oneRunLayout.setTag("light");
                    twoRunsLayout.setTag("light");
                    threeRunsLayout.setTag("light");
                    fourRunsLayout.setTag("light");
                    sixRunsLayout.setTag("light");
                    // Five-run tile, same rules with n = 5: no-ball 6 and 5, wide 6 and 0,
                    // bye-type 5 and 0, plain 5 and 5.
                    if (fiveRunsLayout.getTag().equals("dark")) {

                        fiveRunsLayout.setTag("light");
                        if (extraType.equals("")) {
                            extraRuns = 0;
                        } else {
                            extraRuns = 1;
                        }
                        runs = 0;
                        totalView.setText(String.valueOf(extraRuns));
                        runsView.setText(String.valueOf(runs));
                        fiveRunsLayout.setBackgroundResource(R.drawable.bottom_left_top_light);
                    } else {
                        if (!extraType.equals("")) {
                            if (extraType.equals("noball")) {
                                extraRuns = 6;
                                runs = 5;
                                totalView.setText(String.valueOf(extraRuns));
                                runsView.setText(String.valueOf(runs));

                            } else if (extraType.equals("wide")) {
                                extraRuns = 6;
                                runs = 0;
                                totalView.setText(String.valueOf(extraRuns));
                                runsView.setText(String.valueOf(runs));
                            } else {
                                extraRuns = 5;
                                runs = 0;
                                totalView.setText(String.valueOf(extraRuns));
                                runsView.setText(String.valueOf(runs));
                            }
                        } else {
                            extraRuns = 5;
                            runs = 5;
                            totalView.setText(String.valueOf(extraRuns));
                            runsView.setText(String.valueOf(runs));
                        }
                        fiveRunsLayout.setTag("dark");
                        fiveRunsLayout.setBackgroundResource(R.drawable.border_noyop_dark);
                    }
                    oneRunLayout.setBackgroundResource(R.drawable.left_top_light);
                    twoRunsLayout.setBackgroundResource(R.drawable.left_top_light);
                    threeRunsLayout.setBackgroundResource(R.drawable.left_right_top_light);
                    fourRunsLayout.setBackgroundResource(R.drawable.bottom_left_top_light);
                    sixRunsLayout.setBackgroundResource(R.drawable.rectangle);
                    break;
                case R.id.sixruns:
                    oneRunLayout.setTag("light");
                    twoRunsLayout.setTag("light");
                    threeRunsLayout.setTag("light");
                    fourRunsLayout.setTag("light");
                    fiveRunsLayout.setTag("light");
                    // Six-run tile, with n = 6. Its light drawable is the plain rectangle rather
                    // than a bordered shape, which is why both branches reset it to
                    // R.drawable.rectangle.
                    if (sixRunsLayout.getTag().equals("dark")) {

                        sixRunsLayout.setTag("light");
                        if (extraType.equals("")) {
                            extraRuns = 0;
                        } else {
                            extraRuns = 1;
                        }
                        runs = 0;
                        totalView.setText(String.valueOf(extraRuns));
                        runsView.setText(String.valueOf(runs));
                        sixRunsLayout.setBackgroundResource(R.drawable.rectangle);
                    } else {
                        if (!extraType.equals("")) {
                            if (extraType.equals("noball")) {
                                // Six off a no-ball: runs 6, plus 1 for the no-ball, total 7.
                                extraRuns = 7;
                                runs = 6;
                                totalView.setText(String.valueOf(extraRuns));
                                runsView.setText(String.valueOf(runs));

                            } else if (extraType.equals("wide")) {
                                extraRuns = 7;
                                runs = 0;
                                totalView.setText(String.valueOf(extraRuns));
                                runsView.setText(String.valueOf(runs));
                            } else {
                                extraRuns = 6;
                                runs = 0;
                                totalView.setText(String.valueOf(extraRuns));
                                runsView.setText(String.valueOf(runs));
                            }
                        } else {
                            extraRuns = 6;
                            runs = 6;
                            totalView.setText(String.valueOf(extraRuns));
                            runsView.setText(String.valueOf(runs));
                        }
                        sixRunsLayout.setTag("dark");
                        sixRunsLayout.setBackgroundResource(R.drawable.border_noyop_dark);
                    }
                    oneRunLayout.setBackgroundResource(R.drawable.left_top_light);
                    twoRunsLayout.setBackgroundResource(R.drawable.left_top_light);
                    threeRunsLayout.setBackgroundResource(R.drawable.left_right_top_light);
                    fourRunsLayout.setBackgroundResource(R.drawable.bottom_left_top_light);
                    fiveRunsLayout.setBackgroundResource(R.drawable.bottom_left_top_light);
                    break;
            }
        }
    };
    /**
     * Declared after the listener, but the listener only reads these fields when a tap arrives,
     * and by then onCreateView has assigned all six.
     */
    RelativeLayout oneRunLayout, twoRunsLayout, threeRunsLayout, fourRunsLayout, fiveRunsLayout, sixRunsLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the caught-out layout and only changes the wicket-type label, so the view ids
        // used below come from that shared layout.
        View myView = inflater.inflate(R.layout.caught_out, container, false);
        // extraType comes from the "type" argument, and every later branch compares it with "",
        // "regular", "noball", "wide", "bye" or "legbye".
        extraType = getArguments().getString("type");
        runsView = (TextView) myView.findViewById(R.id.runs);
        totalView = (TextView) myView.findViewById(R.id.total);
        TextView wicketType = (TextView) myView.findViewById(R.id.wicket_type);
        wicketType.setText("RUN OUT");
        // Starting total before any tile is touched: 0 for a plain ball, 1 for any extra type.
        // runs is still 0 at this point.
        if (extraType.equals("")) {
            extraRuns = 0;
        } else {
            extraRuns = 1;
        }
        totalView.setText(String.valueOf(extraRuns));
        runsView.setText(String.valueOf(runs));

        try {
            if (getArguments() != null) {
                // Both teams arrive as JSON text and are parsed again here. A parse failure is
                // only printed, and any field after the failing line keeps its default value.
                team1 = new JSONArray(getArguments().get("team1").toString());
                team2 = new JSONArray(getArguments().get("team2").toString());
                strikerIndex = getArguments().getInt("striker_index");
                runnerIndex = getArguments().getInt("runner_index");
                bowlerIndex = getArguments().getInt("bowler_index");
                // freeHit arrives as the "yes" or "no" string that the dialogs later test and
                // overwrite.
                freeHit = getArguments().getString("freehit");


            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LinearLayout extrasLayout = (LinearLayout) myView.findViewById(R.id.extraslayout);
        TextView extraTypeView = (TextView) myView.findViewById(R.id.extra_type);
        TextView extrasTextView = (TextView) myView.findViewById(R.id.extras_text);
        TextView secondExtraTypeView = (TextView) myView.findViewById(R.id.extra_type1);
        TextView secondExtrasTextView = (TextView) myView.findViewById(R.id.extras_text1);

        // "regular" hides the whole extras area. An empty type shows the layout but hides its four
        // labels, and any other type shows its name in both extra labels.
        if (extraType.equals("regular")) {
            extraTypeView.setVisibility(View.GONE);
            extrasTextView.setVisibility(View.GONE);
            secondExtraTypeView.setVisibility(View.GONE);
            secondExtrasTextView.setVisibility(View.GONE);
            extrasLayout.setVisibility(View.GONE);
        } else {
            extraTypeView.setText(extraType);
            secondExtraTypeView.setText(extraType);
            secondExtraTypeView.setVisibility(View.VISIBLE);
            extraTypeView.setVisibility(View.VISIBLE);
            extrasTextView.setVisibility(View.VISIBLE);
            secondExtrasTextView.setVisibility(View.VISIBLE);
            extrasLayout.setVisibility(View.VISIBLE);
            if (extraType.equals("")) {
                secondExtrasTextView.setVisibility(View.GONE);
                extrasTextView.setVisibility(View.GONE);
                secondExtraTypeView.setVisibility(View.GONE);
                extraTypeView.setVisibility(View.GONE);
            }
        }

        strikerName = (TextView) myView.findViewById(R.id.bp1_name);
        runnerName = (TextView) myView.findViewById(R.id.bp2_name);
        bowlerName = (TextView) myView.findViewById(R.id.bowler_name);
        runnerLayout = (RelativeLayout) myView.findViewById(R.id.p2);
        strikerLayout = (RelativeLayout) myView.findViewById(R.id.p1);
        // The runner tile is shown because either batsman can be picked as the one run out.
        runnerLayout.setVisibility(View.VISIBLE);

        batsmanPic = (CircleImageView) myView.findViewById(R.id.bp1_pic);
        runnerPic = (CircleImageView) myView.findViewById(R.id.bp2_pic);
        bowlerPic = (CircleImageView) myView.findViewById(R.id.bowler_pic);
        // Reads the label before the names are filled in below, so it holds the layout's text
        // until a batsman tile is tapped and overwrites it.
        batsmanName = strikerName.getText().toString();

        try {
            // Both batsmen are looked up in team1 at the striker and runner indices, so team1 must
            // be the batting side's array.
            strikerName.setText(team1.getJSONObject(strikerIndex).get("name").toString());
            runnerName.setText(team1.getJSONObject(runnerIndex).get("name").toString());
            ProfileImageLoader.loadImageWithFallback(getActivity(), batsmanPic, team1.getJSONObject(strikerIndex).get("profile_pic").toString(), R.drawable.male);
            ProfileImageLoader.loadImageWithFallback(getActivity(), runnerPic, team1.getJSONObject(runnerIndex).get("profile_pic").toString(), R.drawable.male);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Display density converts dp to pixels: at density 2.0, 40dp becomes 80 px.
        float dpToPx = getActivity().getApplicationContext().getResources().getDisplayMetrics().density;

        RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams((int) (40 * dpToPx), RelativeLayout.LayoutParams.WRAP_CONTENT);


        // Tapping the striker tile records the striker's name, index and type "striker" for the
        // outgoing report, highlights this tile and clears the runner tile's highlight.
        strikerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                batsmanName = strikerName.getText().toString();
                batsmanPosition = strikerIndex;
                batsmanType = "striker";
                strikerLayout.setBackgroundResource(R.drawable.line_selector);
                runnerLayout.setBackground(null);
            }
        });
        // Mirror of the striker tile: records the runner's name and index with type "runner". The
        // last tile tapped decides who is out.
        runnerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                batsmanName = runnerName.getText().toString();
                batsmanPosition = runnerIndex;
                batsmanType = "runner";
                runnerLayout.setBackgroundResource(R.drawable.line_selector);
                strikerLayout.setBackground(null);

            }
        });

        // Although named for the bowler, this button opens the fielder picker, and the chosen
        // fielder's name and picture are written into bowlerName and bowlerPic.
        Button selectBowler = (Button) myView.findViewById(R.id.select_bowler);
        selectBowler.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFielderPicker();
            }
        });
        oneRunLayout = (RelativeLayout) myView.findViewById(R.id.onerun);
        oneRunLayout.setOnClickListener(runButtonListener);
        twoRunsLayout = (RelativeLayout) myView.findViewById(R.id.tworuns);
        twoRunsLayout.setOnClickListener(runButtonListener);
        threeRunsLayout = (RelativeLayout) myView.findViewById(R.id.threeruns);
        threeRunsLayout.setOnClickListener(runButtonListener);
        fourRunsLayout = (RelativeLayout) myView.findViewById(R.id.fourruns);
        fourRunsLayout.setOnClickListener(runButtonListener);
        fiveRunsLayout = (RelativeLayout) myView.findViewById(R.id.fiveruns);
        fiveRunsLayout.setOnClickListener(runButtonListener);
        sixRunsLayout = (RelativeLayout) myView.findViewById(R.id.sixruns);
        sixRunsLayout.setOnClickListener(runButtonListener);
        // Every tile needs a tag before the first tap, because the listener calls getTag().equals
        // on the tapped tile.
        sixRunsLayout.setTag("light");
        oneRunLayout.setTag("light");
        twoRunsLayout.setTag("light");
        threeRunsLayout.setTag("light");
        fourRunsLayout.setTag("light");
        fiveRunsLayout.setTag("light");

        // For any non-empty extra type, the one-run selection runs once here so the screen opens
        // with one run selected. That gives a no-ball 2 and 1, a wide 2 and 0, and any other type
        // 1 and 0. The tags were just set to "light", so the deselect branch below is not taken at
        // this point.
        if (!extraType.equals("")) {
            sixRunsLayout.setTag("light");
            twoRunsLayout.setTag("light");
            threeRunsLayout.setTag("light");
            fourRunsLayout.setTag("light");
            fiveRunsLayout.setTag("light");
            if (oneRunLayout.getTag().equals("dark")) {
                oneRunLayout.setTag("light");
                if (extraType.equals("")) {
                    extraRuns = 0;
                } else {
                    extraRuns = 1;
                }
                runs = 0;
                totalView.setText(String.valueOf(extraRuns));
                runsView.setText(String.valueOf(runs));
                oneRunLayout.setBackgroundResource(R.drawable.left_top_light);
            } else {
                // Inside the outer non-empty test this condition always holds, so the plain-ball
                // branch at the end is not reached here.
                if (!extraType.equals("")) {
                    if (extraType.equals("noball")) {
                        extraRuns = 2;
                        runs = 1;
                        totalView.setText(String.valueOf(extraRuns));
                        runsView.setText(String.valueOf(runs));

                    } else if (extraType.equals("wide")) {
                        extraRuns = 2;
                        runs = 0;
                        totalView.setText(String.valueOf(extraRuns));
                        runsView.setText(String.valueOf(runs));
                    } else {
                        extraRuns = 1;
                        runs = 0;
                        totalView.setText(String.valueOf(extraRuns));
                        runsView.setText(String.valueOf(runs));
                    }
                } else {
                    extraRuns = 1;
                    runs = 1;
                    totalView.setText(String.valueOf(extraRuns));
                    runsView.setText(String.valueOf(runs));
                }


                oneRunLayout.setTag("dark");
                oneRunLayout.setBackgroundResource(R.drawable.border_noyop_dark);
            }

            // Only the other five tiles are repainted; the one-run tile was painted dark just
            // above.
            twoRunsLayout.setBackgroundResource(R.drawable.left_top_light);
            threeRunsLayout.setBackgroundResource(R.drawable.left_right_top_light);
            fourRunsLayout.setBackgroundResource(R.drawable.bottom_left_top_light);
            fiveRunsLayout.setBackgroundResource(R.drawable.bottom_left_top_light);
            sixRunsLayout.setBackgroundResource(R.drawable.rectangle);
        }

        // Done needs both a batsman and a fielder. A run count is optional, since no tile selected
        // means 0 runs to the batsman.
        Button done = (Button) myView.findViewById(R.id.done);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fielderIndex != -1 && !batsmanType.equals("")) {
                    validateOutcome();
                } else {
                    Toast.makeText(getActivity(), "Select batsman and fielder", Toast.LENGTH_LONG).show();
                }
            }
        });

        return myView;
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            InningsFragment in = (InningsFragment) getFragmentManager().findFragmentById(R.id.match_container);
            if (in != null) {
                in.setStatusText("Run out");
            }
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes every collected value to InningsFragment.applyRunOut in the order that method takes
     * them. If match_container holds no fragment, nothing is reported. validateOutcome calls this
     * with extraRuns as totalRuns and the original "type" argument as the event.
     */
    public void reportRunOut(String isNewBowler, int bowlerPosition, int totalRuns, String event) {
        try {
            InningsFragment in = (InningsFragment) getFragmentManager().findFragmentById(R.id.match_container);
            if (in != null) {
                in.applyRunOut(batsmanPosition,
                        batsmanType,
                        batsmanName,
                        fielderName,
                        fielderIndex,
                        event,
                        totalRuns,
                        runs,
                        isNewBowler,
                        bowlerPosition,
                        freeHit,
                        runStatus);
            }
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    /**
     * Packs the run-out state into a Bundle for NextBatsmanFragment and swaps it into
     * wicketcontainer. The key spellings, such as "batmanposition" and "extrtype", have to stay as
     * they are because the receiving fragment reads them by name. runs and runStatus are sent as
     * the dialogs last left them.
     */
    private void openWicketFragment() {
        Fragment wicketFragment = new NextBatsmanFragment();
        Bundle information = new Bundle();
        information.putString("type", "runout");
        information.putInt("batmanposition", batsmanPosition);
        information.putInt("striker_index", strikerIndex);
        information.putInt("runner_index", runnerIndex);
        information.putString("batmantype", batsmanType);
        information.putString("batmanname", batsmanName);
        information.putString("fieldername", fielderName);
        information.putInt("fielderposition", fielderIndex);
        // Reads the extra type again from the arguments instead of the extraType field; both were
        // loaded from the same key.
        information.putString("extrtype", getArguments().getString("type"));
        information.putInt("extra", extraRuns);
        information.putInt("runs", runs);
        information.putString("dialog", "yes");
        information.putString("freehit", freeHit);
        information.putString("run_status", runStatus);
        wicketFragment.setArguments(information);
        getFragmentManager().beginTransaction().replace(R.id.wicketcontainer, wicketFragment).commit();
    }

    /**
     * First reads players_per_team from the match plan JSON; if that parse fails, playersPerTeam
     * keeps its earlier value, 0 on first use. It then shows a progress dialog and runs the
     * all-out check through the request manager, and the callbacks hide the dialog on both success
     * and error.
     */
    private void validateOutcome() {
        try {
            EventData event = getDataManager().getMatch();
            JSONObject ground = new JSONObject(event.getPlan());
            playersPerTeam = Integer.parseInt(ground.get("players_per_team").toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        showProgressDialog();
        getRequestManager().subscribeJson(new RequestManager.JsonCallback() {
            @Override
            public Observable<JSONObject> getObservable() {
                // defer postpones checkAllOut until subscription, so the batsmen are counted when
                // the request manager subscribes and not when the callback object is built.
                return Observable.defer(new Callable<ObservableSource<? extends JSONObject>>() {
                    @Override
                    public ObservableSource<? extends JSONObject> call() throws Exception {
                        return Observable.just(checkAllOut());
                    }
                });
            }

            @Override
            public void onSuccess(JSONObject outcome) {
                try {
                    // The "result" flag comes from the JSON object that checkAllOut builds.
                    boolean allOut = outcome.getBoolean("result");
                    // When the side is all out there is no next batsman to pick, so the run out is
                    // reported at once with "no" and -1 for the bowler arguments.
                    if (allOut) {
                        reportRunOut("no", -1, extraRuns, getArguments().getString("type"));
                    } else {
                        // A wide during a free hit asks whether the free hit carries over, and a
                        // wide otherwise goes straight to batsman selection. A no-ball asks
                        // whether the next ball is a free hit, and any other ball clears freeHit
                        // before moving on.
                        if (extraType.equals("wide")) {
                            if (freeHit.equals("yes")) {
                                askFreeHitAgain();
                            } else {
                                openWicketFragment();
                            }
                        } else if (extraType.equals("noball")) {
                            askFreeHit();
                        } else {
                            freeHit = "no";
                            openWicketFragment();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs after every branch, including after a JSONException, so the progress dialog
                // is always hidden. The dialogs opened above stay up on their own.
                hideProgressDialog();
            }

            @Override
            public void onError(String error) {
                showGenericError();
                hideProgressDialog();
            }
        });
    }


    /**
     * Counts the batsmen whose p_batting.out is "yes", starting from 1, and reports all out when
     * the count equals playersPerTeam - 1. With 11 per team and 9 already out, the count reaches
     * 10, which equals 10, so the result is true. With no innings fragment the array stays empty
     * and the count stays at 1.
     */
    private JSONObject checkAllOut() {
        boolean allOut = false;
        try {
            try {
                JSONArray batsmen = new JSONArray();
                InningsFragment in = (InningsFragment) getFragmentManager().findFragmentById(R.id.match_container);
                if (in != null) {
                    batsmen = in.getBatsmen();
                }
                int count = 1;
                for (int i = 0; i < batsmen.length(); i++) {
                    // Logs each batsman's batting record before its out flag is tested.
                    getLogger().logInfo("array", batsmen.getJSONObject(i).getJSONObject("p_batting").toString());
                    if (batsmen.getJSONObject(i).getJSONObject("p_batting").get("out").toString().equals("yes")) {
                        count += 1;
                    }
                }
                if (count == playersPerTeam - 1) {
                    allOut = true;
                }
            } catch (ClassCastException e) {
                e.printStackTrace();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Always returns an object with a "result" key, false when any step above failed, so
        // onSuccess can read it without a missing-key error.
        JSONObject outcome = new JSONObject();
        try {
            outcome.put("result", allOut);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return outcome;

    }

    /**
     * Asked after a no-ball run out. The dialog cannot be dismissed, so one of the buttons always
     * runs. Both buttons set freeHit. If the batsman has runs, the user must then say where they
     * go; with no runs, runStatus becomes "no" and batsman selection opens directly.
     */
    public void askFreeHit() {
        AlertDialog.Builder freeHitAlertDialogBuilder = new AlertDialog.Builder(getActivity());
        freeHitAlertDialogBuilder.setTitle("Confirmation");
        freeHitAlertDialogBuilder.setMessage("will next ball be a free hit?");
        freeHitAlertDialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                freeHit = "yes";
                arg0.cancel();
                if (runs != 0) {
                    askRunsDestination();
                } else {
                    runStatus = "no";
                    openWicketFragment();
                }

            }
        });
        freeHitAlertDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                freeHit = "no";
                arg0.cancel();
                if (runs != 0) {
                    askRunsDestination();
                } else {
                    runStatus = "no";
                    openWicketFragment();
                }
            }
        });
        AlertDialog alertDialog = freeHitAlertDialogBuilder.create();
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    /**
     * Choosing Batsman keeps runs and sets runStatus to "yes". Choosing Extras sets runs to 0 and
     * runStatus to "no" but leaves extraRuns, the shown total, as it was. Unlike the other two
     * dialogs this one is left cancelable.
     */
    public void askRunsDestination() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Confirmation");
        builder.setMessage("will runs go to batsman or extras?");
        builder.setPositiveButton("Batsman", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                runStatus = "yes";
                arg0.cancel();
                openWicketFragment();

            }
        });
        builder.setNegativeButton("Extras", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                runs = 0;
                runStatus = "no";
                arg0.cancel();
                openWicketFragment();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Asked when a wide is bowled while a free hit is in force. The answer only sets freeHit, and
     * either way batsman selection opens next. The dialog cannot be dismissed.
     */
    public void askFreeHitAgain() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Confirmation");
        builder.setMessage("its wide do you want free hit again?");
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                freeHit = "yes";
                arg0.cancel();
                openWicketFragment();
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                freeHit = "no";
                arg0.cancel();
                openWicketFragment();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    /**
     * Builds the fielder list in a full-height bottom sheet. team starts as the team2 argument and
     * is then replaced by the lineup1 or lineup2 player_list, whichever team_num matches the
     * bowling team (team2) of the current innings in the innings fragment's matchData2. For any
     * innings other than innings1, innings2's team2 is used.
     */
    public void showFielderPicker() {
        bottomSheet = new BottomSheetDialog(getActivity(), R.style.Material_App_BottomSheetDialog);
        View body = LayoutInflater.from(getActivity()).inflate(R.layout.batsmen, null);
        ListView players = (ListView) body.findViewById(R.id.select_players);
        JSONArray team = new JSONArray();

        try {
            InningsFragment match = (InningsFragment) getFragmentManager().findFragmentById(R.id.match_container);
            // This parsed argument is what the list shows if the lookup below throws before
            // reassigning team.
            team = new JSONArray(getArguments().get("team2").toString());
            JSONObject event = getDataManager().getMatchJson();

            if (match != null && match.currentInnings.equals("innings1")) {
                if (event.getJSONObject("lineup1").get("team_num").toString().equals(match.matchData2.getJSONObject("innings1").getJSONObject("team2").get("team_num").toString())) {
                    JSONObject teamDetails = event.getJSONObject("lineup1");
                    team = teamDetails.getJSONArray("player_list");
                } else {
                    JSONObject teamDetails = event.getJSONObject("lineup2");
                    team = teamDetails.getJSONArray("player_list");
                }
            } else {
                if (event.getJSONObject("lineup1").get("team_num").toString().equals(match.matchData2.getJSONObject("innings2").getJSONObject("team2").get("team_num").toString())) {
                    JSONObject teamDetails = event.getJSONObject("lineup1");
                    team = teamDetails.getJSONArray("player_list");
                } else {
                    JSONObject teamDetails = event.getJSONObject("lineup2");
                    team = teamDetails.getJSONArray("player_list");
                }
            }
        } catch (ClassCastException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // team may be reassigned above, so the adapter and the final copy used by the Done
        // listener are taken only after the lookup, and both show the same array.
        PlayerAdapter bowlerAdapter = new PlayerAdapter(getActivity(), team);
        final JSONArray finalTeam = team;
        players.setAdapter(bowlerAdapter);

        TextView title = (TextView) body.findViewById(R.id.title);
        title.setText("Select Fielder");
        Button done = (Button) body.findViewById(R.id.done);
        // fielderIndex is a field of the fragment, so a choice made on an earlier opening survives
        // and is shown checked when the picker opens again.
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (fielderIndex != -1) {
                        // fielderIndex is a row position in the adapter, which shows this same
                        // array, so it indexes finalTeam directly.
                        bowlerName.setText(finalTeam.getJSONObject(fielderIndex).getString("name"));
                        ProfileImageLoader.loadImageWithFallback(getActivity(), bowlerPic, finalTeam.getJSONObject(fielderIndex).getString("profile_pic"), R.drawable.male);
                        bottomSheet.cancel();
                    } else {
                        Toast.makeText(getActivity(), "Select Fielder", Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        // Closes the sheet and keeps the current fielderIndex and fielderName, so leaving this way
        // does not undo a row that was already checked.
        FrameLayout back = (FrameLayout) body.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheet.cancel();
            }
        });
        bottomSheet.heightParam(ViewGroup.LayoutParams.MATCH_PARENT);
        bottomSheet.contentView(body).show();
    }

    /**
     * Shows one row per player in the array. The selected row is not stored in the adapter but in
     * the fragment's fielderIndex and fielderName, which the fragment's Done handlers read.
     */
    public class PlayerAdapter extends BaseAdapter {
        Context context;
        LayoutInflater inflater;
        private JSONArray players;

        PlayerAdapter(Context context, JSONArray team) {
            this.context = context;
            inflater = LayoutInflater.from(this.context);
            players = team;
        }

        @Override
        public int getCount() {
            return players.length();
        }

        /**
         * Rows are bound straight from players by position, so getItem and getItemId return
         * constants.
         */
        @Override
        public Object getItem(int i) {
            return 0;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view;
            final ViewHolder viewHolder;
            // A new row inflates the layout once and caches its child views in a ViewHolder on the
            // row's tag. A recycled row reuses those cached views instead of calling findViewById
            // again.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                // we have to build a new View
                view = inflater.inflate(R.layout.checkin_layout, null);

                // set tag for this view to view holder
                view.setTag(viewHolder);

                // set views for new view
                viewHolder.profileImage = (CircleImageView) view.findViewById(R.id.profile_image);
                viewHolder.playerName = (TextView) view.findViewById(R.id.player);
                viewHolder.selectIcon = (ImageView) view.findViewById(R.id.select);
                viewHolder.teamRoleIcon = (ImageView) view.findViewById(R.id.team_role);
                viewHolder.playerRoleIcon = (ImageView) view.findViewById(R.id.player_role);
            } else {
                view = convertView;
                // recycle view holder by casting the tag of the view
                viewHolder = (ViewHolder) view.getTag();
            }

            try {
                ProfileImageLoader.loadImageWithFallback(getActivity(), viewHolder.profileImage, players.getJSONObject(position).getString("profile_pic"), R.drawable.male);
                // all view holders can be set with new content
                viewHolder.playerName.setText(players.getJSONObject(position).get("name").toString());
                // An empty team_role hides the icon. A non-empty value that no case matches leaves
                // the icon visible with whatever image it last had.
                if (!players.getJSONObject(position).getString("team_role").equals("")) {
                    viewHolder.teamRoleIcon.setVisibility(View.VISIBLE);
                    switch (players.getJSONObject(position).get("team_role").toString()) {
                        case "captain":
                            viewHolder.teamRoleIcon.setImageResource(R.drawable.ic_captain);
                            break;
                        case "vice_captain":
                            viewHolder.teamRoleIcon.setImageResource(R.drawable.ic_vice_captain);
                            break;
                        case "substitute":
                            viewHolder.teamRoleIcon.setImageResource(R.drawable.substitute);
                            break;
                    }
                } else {
                    viewHolder.teamRoleIcon.setVisibility(View.GONE);
                }
                // Player roles are matched exactly and case-sensitively, for example
                // "wicket_Keeper" and "all_Rounder"; an empty value hides the icon.
                if (!players.getJSONObject(position).getString("player_role").equals("")) {
                    viewHolder.playerRoleIcon.setVisibility(View.VISIBLE);
                    switch (players.getJSONObject(position).get("player_role").toString()) {
                        case "wicket_Keeper":
                            viewHolder.playerRoleIcon.setImageResource(R.drawable.ic_wicket_keeper);
                            break;
                        case "bowler":
                            viewHolder.playerRoleIcon.setImageResource(R.drawable.icon_cricket_ball);
                            break;
                        case "batsman":
                            viewHolder.playerRoleIcon.setImageResource(R.drawable.ic_batsmen);
                            break;
                        case "all_Rounder":
                            viewHolder.playerRoleIcon.setImageResource(R.drawable.ic_all_rounder);
                            break;
                    }
                } else {
                    viewHolder.playerRoleIcon.setVisibility(View.GONE);
                }

                // the icon's tag holds its checked state
                if (fielderIndex == position) {
                    viewHolder.selectIcon.setTag("nismat");
                    viewHolder.selectIcon.setImageResource(R.drawable.radi_button_checked);
                } else {
                    viewHolder.selectIcon.setTag("tamsin");
                    viewHolder.selectIcon.setImageResource(R.drawable.radio_button_unchecked);
                }

                // Tapping an unchecked icon makes this row the fielder, and notifyDataSetChanged
                // rebinds every row so the previously checked one clears. Tapping the checked icon
                // sets fielderIndex to -1 and leaves fielderName as it was, and the picker's Done
                // then asks for a fielder again.
                viewHolder.selectIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (viewHolder.selectIcon.getTag().equals("tamsin")) {
                            viewHolder.selectIcon.setTag("nismat");
                            viewHolder.selectIcon.setImageResource(R.drawable.radi_button_checked);
                            try {
                                fielderName = players.getJSONObject(position).get("name").toString();
                                fielderIndex = position;
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            notifyDataSetChanged();
                        } else if (viewHolder.selectIcon.getTag().equals("nismat")) {
                            viewHolder.selectIcon.setTag("tamsin");
                            viewHolder.selectIcon.setImageResource(R.drawable.radio_button_unchecked);
                            fielderIndex = -1;
                        }
                    }
                });

            } catch (JSONException e) {
                e.printStackTrace();
            }
            // return the view
            return view;
        }

        /**
         * Caches the five child views of one row so a recycled row can be bound without looking
         * them up again.
         */
        public class ViewHolder {

            CircleImageView profileImage;
            TextView playerName;
            ImageView selectIcon, teamRoleIcon, playerRoleIcon;
        }

    }

}
