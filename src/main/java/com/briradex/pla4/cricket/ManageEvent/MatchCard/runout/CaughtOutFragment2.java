/*
 * Scores a dismissal of the kind named by the "wickettype" argument (obstructing the field, timed
 * out, or otherwise handled the ball), on a ball that may also carry an extra named by the "type"
 * argument. onCreateView reads both teams and the striker and runner indices from the arguments
 * and shows both batsmen. The scorer picks the dismissed batsman and may toggle one run button
 * from one to six, which sets the shared runs and extraRuns fields. Done marks that batsman out on
 * the InningsFragment in match_container, then submitWicket works out through the RequestManager
 * whether the side is all out. If it is, recordBall hands the ball straight to that fragment;
 * otherwise up to two confirmation dialogs may set freeHit and runStatus before openWicketDetail
 * passes every field on to NextBatsmanFragment in wicketcontainer.
 */
package com.briradex.pla4.cricket.ManageEvent.MatchCard.runout;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.briradex.pla4.cricket.ManageEvent.MatchCard.scoring.InningsFragment;
import com.briradex.pla4.cricket.ManageEvent.MatchCard.scoring.NextBatsmanFragment;
import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.SpecialUtil.BaseFragment;
import com.briradex.pla4.cricket.SpecialUtil.RequestManager;
import com.briradex.pla4.cricket.Util.ProfileImageLoader;
import com.briradex.pla4.cricket.Views.CircleImageView;
import com.briradex.pla4.cricket.data.model.EventData;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Expects the arguments "type", "wickettype", "team1", "team2", "striker_index", "runner_index",
 * "bowler_index" and "freehit". onStart, recordBall, openWicketDetail and the submit callback read
 * "type" and "wickettype" from the Bundle again rather than from fields, so that Bundle stays
 * their source.
 */
public class CaughtOutFragment2 extends BaseFragment {
    TextView strikerName;
    TextView bowlerName;
    TextView runnerName;
    String batsmanName;
    CircleImageView strikerPic;
    CircleImageView runnerPic;
    CircleImageView bowlerPic;
    JSONArray team1;
    JSONArray team2;
    /**
     * Index into team1 of the batsman on strike. Together with runnerIndex it decides which index
     * Done passes to markOut.
     */
    int strikerIndex = 0;
    RelativeLayout runnerLayout;
    RelativeLayout strikerLayout;
    TextView runsView;
    TextView totalView;
    RelativeLayout oneRunLayout;
    RelativeLayout twoRunsLayout;
    RelativeLayout threeRunsLayout;
    RelativeLayout fourRunsLayout;
    RelativeLayout fiveRunsLayout;
    RelativeLayout sixRunsLayout;
    /**
     * Empty until a batsman is tapped, then "striker" or "runner". While it is empty, Done only
     * shows a toast.
     */
    String batsmanType = "";
    /**
     * The extra on this ball, taken from the "type" argument: "noball", "wide", "regular", another
     * value, or empty for none. Every run total below branches on it.
     */
    String extraType = "";
    /**
     * Holds the ball's total shown in totalView, not only the extras. With no extra it equals
     * runs. With any extra it is one more than the runs tapped, e.g. three runs on a wide gives 4.
     */
    int extraRuns = 0;
    /**
     * Runs credited to the batsman: the tapped count on a no ball or with no extra, and 0 for any
     * other extra. The "Extras" answer in askRunsDestination later resets it to 0.
     */
    int runs = 0;
    /**
     * A "yes" or "no" string taken from the "freehit" argument, which the free-hit dialogs and the
     * submit callback may overwrite before it is passed on.
     */
    String freeHit = "no";
    /**
     * "yes" when the runs go to the batsman and "no" when they go to extras. Only askFreeHit and
     * askRunsDestination change it, and both applyDismissal and NextBatsmanFragment receive it.
     */
    String runStatus = "yes";


    /**
     * team1 index of the tapped batsman, which the selection listeners copy from strikerIndex or
     * runnerIndex.
     */
    int batsmanPosition;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        // Reuses the caught_out layout and hides its gotout section and bowler picker, so this
        // screen offers batsman selection, the run buttons and Done.
        View rootView = inflater.inflate(R.layout.caught_out, container, false);
        // This read comes before the null check on getArguments below, so the fragment has to be
        // created with arguments.
        extraType = getArguments().getString("type");
        runsView = (TextView) rootView.findViewById(R.id.runs);
        totalView = (TextView) rootView.findViewById(R.id.total);

        LinearLayout caughtOut = (LinearLayout) rootView.findViewById(R.id.gotout);
        caughtOut.setVisibility(View.GONE);
        rootView.findViewById(R.id.select_bowler).setVisibility(View.GONE);
        TextView wicketType = (TextView) rootView.findViewById(R.id.wicket_type);
        // Any wickettype other than "obstruction" or "timedout" gets the handled-the-ball title.
        // onStart and recordBall use the same three-way split.
        if (getArguments().getString("wickettype").equals("obstruction")) {
            wicketType.setText("Obstructing the Field");
        } else if (getArguments().getString("wickettype").equals("timedout")) {
            wicketType.setText("Timedout");
        } else {
            wicketType.setText("Handled the Ball");
        }

        // The total before any run is tapped: 0 with no extra and 1 for any non-empty type,
        // including "regular".
        if (extraType.equals("")) {
            extraRuns = 0;
        } else {
            extraRuns = 1;
        }
        totalView.setText(String.valueOf(extraRuns));
        runsView.setText(String.valueOf(runs));

        try {
            // A JSONException on either team skips the rest of this block, so the index fields and
            // freeHit keep their defaults, e.g. runnerIndex 1 and freeHit "no".
            if (getArguments() != null) {

                team1 = new JSONArray(getArguments().get("team1").toString());
                team2 = new JSONArray(getArguments().get("team2").toString());
                strikerIndex = getArguments().getInt("striker_index");
                runnerIndex = getArguments().getInt("runner_index");
                bowlerIndex = getArguments().getInt("bowler_index");
                // Replaces the default "no" with the caller's flag, which decides later whether a
                // wide asks about a repeat free hit.
                freeHit = getArguments().getString("freehit");

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


        LinearLayout extraLayout = (LinearLayout) rootView.findViewById(R.id.extraslayout);

        TextView extraTypeTv = (TextView) rootView.findViewById(R.id.extra_type);
        TextView extraTv = (TextView) rootView.findViewById(R.id.extras_text);

        TextView extraTypeTv1 = (TextView) rootView.findViewById(R.id.extra_type1);
        TextView extraTv1 = (TextView) rootView.findViewById(R.id.extras_text1);

        // "regular" hides the whole extras strip. Any other non-empty type shows its name in both
        // label pairs. An empty type keeps the strip visible but hides its labels.
        if (extraType.equals("regular")) {
            extraTypeTv.setVisibility(View.GONE);
            extraTv.setVisibility(View.GONE);
            extraTypeTv1.setVisibility(View.GONE);
            extraTv1.setVisibility(View.GONE);
            extraLayout.setVisibility(View.GONE);
        } else {

            extraTypeTv.setText(extraType);
            extraTypeTv1.setText(extraType);
            extraTypeTv1.setVisibility(View.VISIBLE);
            extraTypeTv.setVisibility(View.VISIBLE);
            extraTv.setVisibility(View.VISIBLE);
            extraTv1.setVisibility(View.VISIBLE);
            extraLayout.setVisibility(View.VISIBLE);

            if (extraType.equals("")) {
                extraTv1.setVisibility(View.GONE);
                extraTv.setVisibility(View.GONE);
                extraTypeTv1.setVisibility(View.GONE);
                extraTypeTv.setVisibility(View.GONE);
            }
        }

        // A timed-out dismissal hides the extras strip whatever the type. This check has to stay
        // after the block above because it overrides that block's visibility choices.
        if (getArguments().getString("wickettype").equals("timedout")) {
            extraTypeTv.setVisibility(View.GONE);
            extraTv.setVisibility(View.GONE);
            extraTypeTv1.setVisibility(View.GONE);
            extraTv1.setVisibility(View.GONE);
            extraLayout.setVisibility(View.GONE);
        }


        strikerName = (TextView) rootView.findViewById(R.id.bp1_name);
        runnerName = (TextView) rootView.findViewById(R.id.bp2_name);

        bowlerName = (TextView) rootView.findViewById(R.id.bowler_name);
        runnerLayout = (RelativeLayout) rootView.findViewById(R.id.p2);
        strikerLayout = (RelativeLayout) rootView.findViewById(R.id.p1);

        runnerLayout.setVisibility(View.VISIBLE);

        strikerPic = (CircleImageView) rootView.findViewById(R.id.bp1_pic);
        runnerPic = (CircleImageView) rootView.findViewById(R.id.bp2_pic);

        bowlerPic = (CircleImageView) rootView.findViewById(R.id.bowler_pic);


        batsmanName = strikerName.getText().toString();

        try {
            // Names and pictures for both batsmen come from team1 only. R.drawable.male is the
            // drawable passed to the loader along with the picture URL. A JSONException here
            // leaves the rest of these views as the layout defined them.
            strikerName.setText(team1.getJSONObject(strikerIndex).get("name").toString());
            runnerName.setText(team1.getJSONObject(runnerIndex).get("name").toString());

            ProfileImageLoader.loadImageWithFallback(getHostActivity(), strikerPic, team1.getJSONObject(strikerIndex).get("profile_pic").toString(), R.drawable.male);
            ProfileImageLoader.loadImageWithFallback(getHostActivity(), runnerPic, team1.getJSONObject(runnerIndex).get("profile_pic").toString(), R.drawable.male);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Context mContext = getHostActivity().getApplicationContext();
        Resources r = mContext.getResources();
        float px = 1 * (r.getDisplayMetrics().density);


        RelativeLayout.LayoutParams lparams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lparams = new RelativeLayout.LayoutParams((int) (px * (40)), LinearLayout.LayoutParams.WRAP_CONTENT);


        // Tapping a batsman stores his team1 index, name and role. The role decides which index
        // Done passes to markOut.
        strikerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                batsmanName = strikerName.getText().toString();
                batsmanPosition = strikerIndex;
                batsmanType = "striker";
                strikerLayout.setBackgroundResource(R.drawable.line_selector);
                runnerLayout.setBackground(null);

            }
        });

        runnerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                batsmanName = runnerName.getText().toString();
                batsmanPosition = runnerIndex;
                batsmanType = "runner";
                runnerLayout.setBackgroundResource(R.drawable.line_selector);
                strikerLayout.setBackground(null);

            }
        });

        oneRunLayout = (RelativeLayout) rootView.findViewById(R.id.onerun);
        oneRunLayout.setOnClickListener(runButtonListener);


        twoRunsLayout = (RelativeLayout) rootView.findViewById(R.id.tworuns);
        twoRunsLayout.setOnClickListener(runButtonListener);

        threeRunsLayout = (RelativeLayout) rootView.findViewById(R.id.threeruns);
        threeRunsLayout.setOnClickListener(runButtonListener);

        fourRunsLayout = (RelativeLayout) rootView.findViewById(R.id.fourruns);
        fourRunsLayout.setOnClickListener(runButtonListener);

        fiveRunsLayout = (RelativeLayout) rootView.findViewById(R.id.fiveruns);
        fiveRunsLayout.setOnClickListener(runButtonListener);

        sixRunsLayout = (RelativeLayout) rootView.findViewById(R.id.sixruns);
        sixRunsLayout.setOnClickListener(runButtonListener);

        // The tags "light" and "dark" record which run button is selected. At most one is "dark"
        // at a time, and runButtonListener reads the tag to decide between selecting and clearing.
        sixRunsLayout.setTag("light");
        oneRunLayout.setTag("light");
        twoRunsLayout.setTag("light");
        threeRunsLayout.setTag("light");
        fourRunsLayout.setTag("light");
        fiveRunsLayout.setTag("light");


        // With any extra, the one-run button starts out selected. The tag was just set to "light",
        // so the else branch runs here, giving a no ball total 2 with runs 1, or a wide total 2
        // with runs 0.
        if (!extraType.equals("")) {


            sixRunsLayout.setTag("light");
            twoRunsLayout.setTag("light");
            threeRunsLayout.setTag("light");
            fourRunsLayout.setTag("light");
            fiveRunsLayout.setTag("light");


            if (oneRunLayout.getTag().equals("dark")) {
                oneRunLayout.setTag("light");

                if (extraType.equals(""))
                    extraRuns = 0;
                else
                    extraRuns = 1;

                runs = 0;

                totalView.setText(String.valueOf(extraRuns));
                runsView.setText(String.valueOf(runs));
                oneRunLayout.setBackgroundResource(R.drawable.left_top_light);
            } else {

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
                        extraRuns = 2;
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

            // These resets match what the one-run case of runButtonListener does, so the buttons
            // look the same whether one run was chosen here or by a tap.
            twoRunsLayout.setBackgroundResource(R.drawable.left_top_light);
            threeRunsLayout.setBackgroundResource(R.drawable.left_right_top_light);
            fourRunsLayout.setBackgroundResource(R.drawable.bottom_left_top_light);
            fiveRunsLayout.setBackgroundResource(R.drawable.bottom_left_top_light);
            sixRunsLayout.setBackgroundResource(R.drawable.rectangle);
        }

        // Done is the only path to markOut and submitWicket from this screen.
        Button doneBtn = (Button) rootView.findViewById(R.id.done);
        doneBtn.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View arg0) {


                // A batsman has to be tapped first; until then nothing is marked out or submitted.
                if (batsmanType.equals("")) {
                    Toast.makeText(getHostActivity(), "Select batsman", Toast.LENGTH_LONG).show();
                } else {

                    try {
                        // markOut has to run before submitWicket, because buildAllOutResult counts
                        // batsmen whose out flag is already set and compares that count with
                        // playersPerTeam - 1. If the container holds another fragment type, the
                        // ClassCastException is logged and submitWicket still runs.
                        InningsFragment innings = (InningsFragment) getFragmentManager()
                                .findFragmentById(R.id.match_container);
                        // Each branch marks out by the role's index field rather than by
                        // batsmanPosition; the selection listeners set both to the same value.
                        if (innings != null && batsmanType.equals("striker")) {
                            innings.markOut(strikerIndex);
                        }
                        if (innings != null && batsmanType.equals("runner")) {
                            innings.markOut(runnerIndex);
                        }

                    } catch (ClassCastException e) {
                        e.printStackTrace();
                    }


                    // Runs even when no InningsFragment was found, in which case buildAllOutResult
                    // sees an empty batsman list.
                    submitWicket();
                }

            }
        });


        return rootView;
    }


    @Override
    public void onStart() {
        // Each time the fragment starts, it sets the innings status line to the same title this
        // screen shows in wicket_type.
        super.onStart();
        try {
            InningsFragment innings = (InningsFragment) getFragmentManager()
                    .findFragmentById(R.id.match_container);
            if (innings != null && getArguments().getString("wickettype").equals("obstruction")) {
                innings.setStatusText("Obstructing the Field");
            } else if (innings != null && getArguments().getString("wickettype").equals("timedout")) {
                innings.setStatusText("Timedout");
            } else if (innings != null) {
                innings.setStatusText("Handled the Ball");
            }

        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    /**
     * One toggle handler serves all six run buttons. Tapping an unselected button n clears the
     * others' tags. It then sets a no ball to total n+1 and runs n, any other extra to total n+1
     * and runs 0, and a ball with no extra to total n and runs n. Tapping the selected button
     * again clears it back to the starting values. For example, a wide with four tapped shows
     * total 5 and runs 0.
     */
    private View.OnClickListener runButtonListener = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.onerun:

                    sixRunsLayout.setTag("light");
                    twoRunsLayout.setTag("light");
                    threeRunsLayout.setTag("light");
                    fourRunsLayout.setTag("light");
                    fiveRunsLayout.setTag("light");


                    // A second tap on the selected button deselects it and returns to the starting
                    // total of 0 or 1, with runs 0.
                    if (oneRunLayout.getTag().equals("dark")) {
                        oneRunLayout.setTag("light");

                        if (extraType.equals(""))
                            extraRuns = 0;
                        else
                            extraRuns = 1;

                        runs = 0;
                        totalView.setText(String.valueOf(extraRuns));
                        runsView.setText(String.valueOf(runs));
                        oneRunLayout.setBackgroundResource(R.drawable.left_top_light);
                    } else {
                        if (!extraType.equals("")) {
                            if (extraType.equals("noball")) {
                                extraRuns = 2;
                                runs = 1;
                                totalView.setText(String.valueOf(extraRuns));
                                runsView.setText(String.valueOf(runs));
                            } else {
                                extraRuns = 2;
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

                    // Each case resets the other five backgrounds so that only the tapped button
                    // can look dark. Each button has its own light drawable, and every reset has
                    // to use the same one.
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


                    // Follows the one-run pattern with n = 2: a no ball shows total 3 and runs 2,
                    // while no extra shows 2 and 2.
                    if (twoRunsLayout.getTag().equals("dark")) {
                        twoRunsLayout.setTag("light");

                        if (extraType.equals(""))
                            extraRuns = 0;
                        else
                            extraRuns = 1;

                        runs = 0;

                        totalView.setText(String.valueOf(extraRuns));
                        runsView.setText(String.valueOf(runs));
                        twoRunsLayout.setBackgroundResource(R.drawable.left_top_light);
                    } else {
                        if (!extraType.equals("")) {
                            if (extraType.equals("noball")) {
                                extraRuns = 3;
                                runs = 2;
                                totalView.setText(String.valueOf(extraRuns));
                                runsView.setText(String.valueOf(runs));
                            } else {
                                extraRuns = 3;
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


                    // With n = 3, a wide shows total 4 and runs 0, and a no ball shows 4 and 3.
                    if (threeRunsLayout.getTag().equals("dark")) {
                        threeRunsLayout.setTag("light");

                        if (extraType.equals(""))
                            extraRuns = 0;
                        else
                            extraRuns = 1;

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
                            } else {

                                extraRuns = 4;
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


                    // With n = 4, the light background is restored first, then the totals reset to
                    // 0 or 1 with runs 0.
                    if (fourRunsLayout.getTag().equals("dark")) {
                        fourRunsLayout.setTag("light");
                        fourRunsLayout.setBackgroundResource(R.drawable.bottom_left_top_light);
                        if (extraType.equals(""))
                            extraRuns = 0;
                        else
                            extraRuns = 1;

                        runs = 0;
                        totalView.setText(String.valueOf(extraRuns));
                        runsView.setText(String.valueOf(runs));
                    } else {

                        if (!extraType.equals("")) {
                            if (extraType.equals("noball")) {
                                extraRuns = 5;
                                runs = 4;
                                totalView.setText(String.valueOf(extraRuns));
                                runsView.setText(String.valueOf(runs));
                            } else {

                                extraRuns = 5;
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


                    // With n = 5, a no ball shows total 6 and runs 5.
                    if (fiveRunsLayout.getTag().equals("dark")) {
                        fiveRunsLayout.setTag("light");

                        if (extraType.equals(""))
                            extraRuns = 0;
                        else
                            extraRuns = 1;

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
                            } else {
                                extraRuns = 6;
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


                    // With n = 6, no extra gives total 6 and runs 6, and a no ball gives 7 and 6.
                    if (sixRunsLayout.getTag().equals("dark")) {
                        sixRunsLayout.setTag("light");

                        if (extraType.equals(""))
                            extraRuns = 0;
                        else
                            extraRuns = 1;

                        runs = 0;
                        totalView.setText(String.valueOf(extraRuns));
                        runsView.setText(String.valueOf(runs));
                        sixRunsLayout.setBackgroundResource(R.drawable.rectangle);
                    } else {
                        if (!extraType.equals("")) {
                            if (extraType.equals("noball")) {
                                extraRuns = 7;
                                runs = 6;
                                totalView.setText(String.valueOf(extraRuns));
                                runsView.setText(String.valueOf(runs));
                            } else {

                                extraRuns = 7;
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

                    // rectangle is the six-run button's light drawable, so this case leaves that
                    // button's background to its own branches above.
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
     * Records the ball straight on the InningsFragment. submitWicket calls it only when the side
     * is all out, passing isOut "no", position -1, extraRuns as runouts and the raw "type"
     * argument. That path never opens NextBatsmanFragment.
     */
    public void recordBall(String isOut, int position, int runouts, String type) {
        try {

            InningsFragment innings = (InningsFragment) getFragmentManager()
                    .findFragmentById(R.id.match_container);
            // The dismissal text follows the same three-way split as the title. If match_container
            // holds no InningsFragment, nothing is recorded.
            if (innings != null && getArguments().getString("wickettype").equals("obstruction")) {
                innings.applyDismissal(batsmanPosition, batsmanType, batsmanName, type, runouts, runs, isOut, position, freeHit, "Obstructing the Field", runStatus);
            } else if (innings != null && getArguments().getString("wickettype").equals("timedout")) {
                innings.applyDismissal(batsmanPosition, batsmanType, batsmanName, type, runouts, runs, isOut, position, freeHit, "Timedout", runStatus);
            } else if (innings != null) {
                // applyDismissal receives "Handled Ball" here, a different text from the "Handled
                // the Ball" title shown.
                innings.applyDismissal(batsmanPosition, batsmanType, batsmanName, type, runouts, runs, isOut, position, freeHit, "Handled Ball", runStatus);
            }

        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }


    /**
     * Hands the whole scoring state to NextBatsmanFragment, replacing whatever wicketcontainer
     * holds. The keys are spelled as they stand, e.g. "batmanposition" and "extrtype", and any
     * reader of these arguments has to use the same strings.
     */
    private void openWicketDetail() {

        Fragment fragment = new NextBatsmanFragment();
        Bundle args = new Bundle();
        args.putString("type", getArguments().getString("wickettype"));
        args.putInt("batmanposition", batsmanPosition);
        args.putInt("striker_index", strikerIndex);
        args.putInt("runner_index", runnerIndex);
        args.putString("batmantype", batsmanType);
        args.putString("batmanname", batsmanName);
        // Passes the raw "type" argument, while "type" here carries the wicket kind taken from
        // "wickettype".
        args.putString("extrtype", getArguments().getString("type"));
        // "extra" carries the ball total and "runs" the batsman's share. After an "Extras" answer
        // in askRunsDestination, runs is already 0.
        args.putInt("extra", extraRuns);
        args.putInt("runs", runs);
        // Always "yes" from this screen.
        args.putString("dialog", "yes");
        args.putString("freehit", freeHit);
        args.putString("run_status", runStatus);
        fragment.setArguments(args);
        getFragmentManager().beginTransaction().replace(R.id.wicketcontainer, fragment)
                .commit();
    }


    /**
     * Set from the match plan in submitWicket. It stays 0 until then and keeps its previous value
     * if that read throws.
     */
    int playersPerTeam;


    /**
     * Reads players_per_team before subscribing, because the deferred observable below calls
     * buildAllOutResult, which compares against it. The progress dialog shown here is hidden in
     * both onSuccess and onError.
     */
    private void submitWicket() {
        try {
            // The plan is stored as JSON text, so it is parsed again on every submit.
            EventData event = getDataManager().getMatch();
            JSONObject jsonEvent = new JSONObject(event.getPlan());
            playersPerTeam = Integer.parseInt(jsonEvent.get("players_per_team").toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }


        showProgressDialog();
        RequestManager manager = getRequestManager();
        // The callback picks the next step from the all-out result.
        manager.subscribeJson(new RequestManager.JsonCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                try {

                    // The extra decides the path when the side is not all out. A wide asks about a
                    // repeat free hit only if this ball arrived as a free hit. A no ball always
                    // asks about a free hit. Any other case clears freeHit and goes straight to
                    // the next-batsman screen.
                    if (response.getBoolean("result")) { //if result is true then all out is true
                        // All out: the ball is recorded at once and no dialog or next-batsman
                        // screen follows.
                        recordBall("no", -1, extraRuns, getArguments().getString("type"));
                    } else if (extraType.equals("wide")) {


                        if (freeHit.equals("yes")) {
                            //ask if will it be freehit

                            askWideFreeHit();
                        } else {

                            openWicketDetail();
                        }


                    } else {
                        if (extraType.equals("noball")) {
                            askFreeHit();
                        } else {
                            // Clears the incoming free-hit flag, so "no" is what reaches
                            // NextBatsmanFragment on a ball with no extra or a "regular" one.
                            freeHit = "no";
                            openWicketDetail();
                        }
                    }

                } catch (JSONException e) {

                    e.printStackTrace();
                }


                // The dialogs above are only shown, not waited on, so the progress dialog closes
                // while they wait for an answer. This line also runs after a logged JSONException.
                hideProgressDialog();

            }

            @Override
            public void onError(String result) {
                // On error nothing is recorded and no screen opens, though markOut has already run
                // from the Done handler.
                showGenericError();

                hideProgressDialog();
            }

            @Override
            public Observable<JSONObject> getObservable() {
                // defer postpones buildAllOutResult until RequestManager subscribes, so the out
                // flags are read at that moment rather than when getObservable returns.
                return Observable.defer(new Callable<ObservableSource<? extends JSONObject>>() {
                    @Override
                    public ObservableSource<? extends JSONObject> call() {
                        return buildObservable();
                    }

                    public ObservableSource<? extends JSONObject> buildObservable() {
                        return Observable.just(buildAllOutResult());
                    }

                });
            }
        });
    }


    int bowlerIndex;

    /**
     * Defaults to 1 and keeps that value if the team parsing in onCreateView throws before the
     * index is read.
     */
    int runnerIndex = 1;


    /**
     * Returns {"result": true} when the number of batsmen flagged out equals playersPerTeam - 1,
     * e.g. 10 outs with 11 players, and false otherwise. With no InningsFragment the array is
     * empty and the count is 0. If playersPerTeam is still 0, the target is -1 and the result is
     * false. A JSONException while counting leaves the result false.
     */
    private JSONObject buildAllOutResult() {
        boolean allOut = false;
        try {

            InningsFragment innings = (InningsFragment) getFragmentManager()
                    .findFragmentById(R.id.match_container);
            JSONArray array = new JSONArray();
            if (innings != null)
                array = innings.getBatsmen();

            int outcount = 0; //the dismissed batsman is already marked out
            for (int i = 0; i < array.length(); i++) {
                getLogger().logInfo("array", array.getJSONObject(i).getJSONObject("p_batting").toString());
                // Each entry needs a p_batting object with an out field, and only the string "yes"
                // counts. Each entry is also logged as it is read.
                if (array.getJSONObject(i).getJSONObject("p_batting").get("out").toString().equals("yes")) {
                    outcount += 1;
                }

            }
            if (outcount == playersPerTeam - 1)
                allOut = true;


        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONObject obj = new JSONObject();
        try {
            // The single "result" key is what onSuccess reads with getBoolean.
            obj.put("result", allOut);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * Shown after a wicket on a no ball. Either answer sets freeHit. If runs were tapped, the
     * scorer is next asked where they go. With runs 0, runStatus becomes "no" and the detail
     * screen opens directly.
     */
    public void askFreeHit() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getHostActivity());
        builder.setTitle("Confirmation");
        builder.setMessage("will next ball be a free hit?");

        builder.setPositiveButton("Yes",       new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which)  {
                freeHit = "yes";
                dialog.cancel();
                // Both buttons share this branch, so the free-hit answer does not change where the
                // runs question leads.
                if (runs != 0) {
                    askRunsDestination();
                } else {
                    runStatus = "no";
                    openWicketDetail();
                }

            }
        }).setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                freeHit = "no";
                dialog.cancel();

                if (runs != 0) {
                    askRunsDestination();
                } else {
                    runStatus = "no";
                    openWicketDetail();
                }
            }
        });

        AlertDialog alertDialog = builder.create();
        // Not cancelable, so the scorer has to pick one of the two answers and the flow always
        // continues to the detail screen.
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    /**
     * Only reached from askFreeHit when runs is not 0. "Batsman" keeps runs and sets runStatus
     * "yes". "Extras" zeroes runs and sets "no", while extraRuns keeps the full total, e.g. a no
     * ball with two tapped then sends extra 3 and runs 0.
     */
    public void askRunsDestination() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getHostActivity());
        builder.setTitle("Confirmation");
        builder.setMessage("will runs go to batsman or extras?");

        builder.setPositiveButton("Batsman", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                runStatus = "yes";
                dialog.cancel();

                openWicketDetail();


            }
        }).setNegativeButton("Extras", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Only runs is cleared; extraRuns already counts these runs in the total.
                runs = 0;
                runStatus = "no";
                dialog.cancel();
                openWicketDetail();

            }
        });

        // The dialog is not cancelable, so the scorer must choose and the detail screen always
        // opens.
        AlertDialog alertDialog = builder.create();
        alertDialog.setCancelable(false);
        alertDialog.show();
    }


    /**
     * Only reached for a wide when freeHit arrived as "yes". The answer replaces that flag, and
     * the detail screen opens either way.
     */
    public void askWideFreeHit() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getHostActivity());
        builder.setTitle("Confirmation");
        builder.setMessage("its wide do you want free hit again?");

        builder.setPositiveButton("Yes",       new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which)  {
                // Both answers call openWicketDetail straight away, with no question about where
                // the runs go, because a wide sets runs to 0 in every case.
                freeHit = "yes";
                dialog.cancel();

                openWicketDetail();

            }
        }).setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                freeHit = "no";
                dialog.cancel();

                openWicketDetail();
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

}
