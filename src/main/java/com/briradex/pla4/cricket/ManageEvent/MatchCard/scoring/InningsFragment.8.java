package com.briradex.pla4.cricket.ManageEvent.MatchCard.scoring;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.SpecialUtil.BaseFragment;

/**
 * Draws each delivery into a row of scoreContainer: column one for the batter in the first header
 * slot, column two for the other. Every method writes into the row at ballIndex2 and none of them
 * advances it, so calls made before it moves all land in the same row.
 */
public class InningsFragment extends BaseFragment {

    /**
     * Set by the dismissal recorders (catch, wicket, stumping, run out) and cleared by the next
     * updateDelivery or updateExtraDelivery. recordRetiredHurt leaves it as it is.
     */
    boolean isPending = false;
    View headerView;

    LinearLayout scoreContainer;
    boolean isLoaded = false;
    int overCount = 0;
    /**
     * These two are always swapped together with strikePosition, so they stay a pair of 0 and 1 in
     * either order.
     */
    int strikerIndex = 0;
    int runnerIndex = 1;
    boolean autoScroll = true;
    int ballCount;
    /**
     * Row index into scoreContainer. A row must already exist there: getChildAt returns null for
     * an index out of range, and every findViewById below would then throw.
     */
    private int ballIndex2 = 0;
    /**
     * 0 means the batter in column one and p1_strike is on strike; 1 means column two and
     * p2_strike. It chooses which column gets runs or an out text.
     */
    int strikePosition = 0;

    /**
     * Shows a legal or extra delivery in the current row, then changes strike when totalRuns is
     * odd. type must not be null, because switching on a null String throws. An unlisted type
     * writes nothing to the row, but the strike swap below still runs.
     */
    public void updateDelivery(int totalRuns, String type, int extra) {

        if (isPending) {
            isPending = false;
        }

        View ballView = scoreContainer.getChildAt(ballIndex2);

        TextView ballname = ballView.findViewById(R.id.ballname);
        TextView bowlerext = ballView.findViewById(R.id.bowler);
        ImageView ballicon = ballView.findViewById(R.id.ball);

        TextView bat1ball = ballView.findViewById(R.id.striker);
        TextView bat2ball = ballView.findViewById(R.id.runner);

        TextView h_bats1strike = headerView.findViewById(R.id.p1_strike);
        TextView h_bats2strike = headerView.findViewById(R.id.p2_strike);

        // The two halves are mirror images. Runs go to the column of whoever is on strike, and the
        // parity check flips strikePosition the other way.
        if (strikePosition == 0) {

            switch (type) {

                case "run": {
                    ballicon.setVisibility(View.VISIBLE);
                    bowlerext.setVisibility(View.GONE);
                    // The text is set even though bowlerext is hidden for a plain run. The "run"
                    // case also leaves ballname as it was.
                    bowlerext.setText(String.valueOf(totalRuns));
                    bat1ball.setText(String.valueOf(totalRuns));
                    bat2ball.setText("-");
                    setScoreBackgrounds(totalRuns, extra, bowlerext, bat1ball, bat2ball);
                    break;
                }
                case "wide": {
                    ballicon.setVisibility(View.GONE);
                    bowlerext.setVisibility(View.VISIBLE);
                    ballname.setText("WD");
                    bowlerext.setText(String.valueOf(extra) + "wd");
                    bat1ball.setText("-");
                    bat2ball.setText("-");
                    setScoreBackgrounds(totalRuns, extra, bowlerext, bat1ball, bat2ball);
                    break;
                }
                case "bye": {
                    ballicon.setVisibility(View.GONE);
                    bowlerext.setVisibility(View.VISIBLE);
                    ballname.setText("BY");
                    bowlerext.setText(String.valueOf(extra) + "by");
                    bat1ball.setText("-");
                    bat2ball.setText("-");
                    setScoreBackgrounds(totalRuns, extra, bowlerext, bat1ball, bat2ball);
                    break;
                }
                // A no-ball is the only extra whose totalRuns are credited to the batter column.
                // Wides, byes and leg byes show "-" in both.
                case "noball": {
                    ballicon.setVisibility(View.GONE);
                    bowlerext.setVisibility(View.VISIBLE);
                    ballname.setText("NB");
                    bowlerext.setText(String.valueOf(extra) + "nb");
                    bat1ball.setText(String.valueOf(totalRuns));
                    bat2ball.setText("-");
                    setScoreBackgrounds(totalRuns, extra, bowlerext, bat1ball, bat2ball);
                    break;
                }
                case "legbye": {
                    ballicon.setVisibility(View.GONE);
                    bowlerext.setVisibility(View.VISIBLE);
                    ballname.setText("LB");
                    bowlerext.setText(String.valueOf(extra) + "lb");
                    bat1ball.setText("-");
                    bat2ball.setText("-");
                    setScoreBackgrounds(totalRuns, extra, bowlerext, bat1ball, bat2ball);
                    break;
                }

            }
            // manage strike change on odd runs
            if (totalRuns % 2 != 0) {
                // Only totalRuns decides the swap here, whatever the type; extra is ignored. For
                // example, 3 runs flips strike, while a 2-run wide with totalRuns 0 does not. The
                // header markers must flip with it or they will show the wrong batter on strike.
                strikePosition = 1; // non strike ho gya
                int temp = strikerIndex;
                strikerIndex = runnerIndex;
                runnerIndex = temp;

                h_bats1strike.setVisibility(View.GONE);
                h_bats2strike.setVisibility(View.VISIBLE);

            }
        } else {

            // non strike pe h to
            switch (type) {

                case "run": {
                    ballicon.setVisibility(View.VISIBLE);
                    bowlerext.setVisibility(View.GONE);
                    bowlerext.setText(String.valueOf(totalRuns));
                    bat2ball.setText(String.valueOf(totalRuns));
                    bat1ball.setText("-");
                    setScoreBackgrounds(totalRuns, extra, bowlerext, bat1ball, bat2ball);
                    break;
                }
                case "wide": {
                    ballicon.setVisibility(View.GONE);
                    bowlerext.setVisibility(View.VISIBLE);
                    ballname.setText("WD");
                    bowlerext.setText(String.valueOf(extra) + "wd");
                    bat2ball.setText("-");
                    bat1ball.setText("-");
                    setScoreBackgrounds(totalRuns, extra, bowlerext, bat1ball, bat2ball);
                    break;
                }
                case "bye": {
                    ballicon.setVisibility(View.GONE);
                    bowlerext.setVisibility(View.VISIBLE);
                    ballname.setText("BY");
                    bowlerext.setText(String.valueOf(extra) + "by");
                    bat2ball.setText("-");
                    bat1ball.setText("-");
                    setScoreBackgrounds(totalRuns, extra, bowlerext, bat1ball, bat2ball);
                    break;
                }
                case "noball": {
                    ballicon.setVisibility(View.GONE);
                    bowlerext.setVisibility(View.VISIBLE);
                    ballname.setText("NB");
                    bowlerext.setText(String.valueOf(extra) + "nb");
                    bat2ball.setText(String.valueOf(totalRuns));
                    bat1ball.setText("-");
                    setScoreBackgrounds(totalRuns, extra, bowlerext, bat1ball, bat2ball);
                    break;
                }
                case "legbye": {
                    ballicon.setVisibility(View.GONE);
                    bowlerext.setVisibility(View.VISIBLE);
                    ballname.setText("LB");
                    bowlerext.setText(String.valueOf(extra) + "lb");
                    bat2ball.setText("-");
                    bat1ball.setText("-");
                    setScoreBackgrounds(totalRuns, extra, bowlerext, bat1ball, bat2ball);
                    break;
                }
            }

            // Same swap as above, sending strike back to column one.
            if (totalRuns % 2 != 0) {
                strikePosition = 0;
                int temp = strikerIndex;
                strikerIndex = runnerIndex;
                runnerIndex = temp;

                h_bats1strike.setVisibility(View.VISIBLE);
                h_bats2strike.setVisibility(View.GONE);

            }
        }
    }

    /**
     * Draws the row the same way as updateDelivery. The strike decision, though, counts extra as
     * well as totalRuns.
     */
    public void updateExtraDelivery(int totalRuns, String type, int extra) {

        if (isPending) {
            isPending = false;
        }

        View ballView = scoreContainer.getChildAt(ballIndex2);

        TextView ballname = ballView.findViewById(R.id.ballname);
        TextView bowlerext = ballView.findViewById(R.id.bowler);
        ImageView ballicon = ballView.findViewById(R.id.ball);

        TextView bat1ball = ballView.findViewById(R.id.striker);
        TextView bat2ball = ballView.findViewById(R.id.runner);

        TextView h_bats1strike = headerView.findViewById(R.id.p1_strike);
        TextView h_bats2strike = headerView.findViewById(R.id.p2_strike);

        if (strikePosition == 0) {

            switch (type) {

                case "run": {
                    ballicon.setVisibility(View.VISIBLE);
                    bowlerext.setVisibility(View.GONE);
                    bowlerext.setText(String.valueOf(totalRuns));
                    bat1ball.setText(String.valueOf(totalRuns));
                    bat2ball.setText("-");
                    setScoreBackgrounds(totalRuns, extra, bowlerext, bat1ball, bat2ball);
                    break;
                }
                case "wide": {
                    ballicon.setVisibility(View.GONE);
                    bowlerext.setVisibility(View.VISIBLE);
                    ballname.setText("WD");
                    bowlerext.setText(String.valueOf(extra) + "wd");
                    bat1ball.setText("-");
                    bat2ball.setText("-");
                    setScoreBackgrounds(totalRuns, extra, bowlerext, bat1ball, bat2ball);
                    break;
                }
                case "bye": {
                    ballicon.setVisibility(View.GONE);
                    bowlerext.setVisibility(View.VISIBLE);
                    ballname.setText("BY");
                    bowlerext.setText(String.valueOf(extra) + "by");
                    bat1ball.setText("-");
                    bat2ball.setText("-");
                    setScoreBackgrounds(totalRuns, extra, bowlerext, bat1ball, bat2ball);
                    break;
                }
                case "noball": {
                    ballicon.setVisibility(View.GONE);
                    bowlerext.setVisibility(View.VISIBLE);
                    ballname.setText("NB");
                    bowlerext.setText(String.valueOf(extra) + "nb");
                    bat1ball.setText(String.valueOf(totalRuns));
                    bat2ball.setText("-");
                    setScoreBackgrounds(totalRuns, extra, bowlerext, bat1ball, bat2ball);
                    break;
                }
                case "legbye": {
                    ballicon.setVisibility(View.GONE);
                    bowlerext.setVisibility(View.VISIBLE);
                    ballname.setText("LB");
                    bowlerext.setText(String.valueOf(extra) + "lb");
                    bat1ball.setText("-");
                    bat2ball.setText("-");
                    setScoreBackgrounds(totalRuns, extra, bowlerext, bat1ball, bat2ball);
                    break;
                }

            }

            // odd ball changes to strike
            if (type.equals("legbye") || type.equals("bye")) {

                // Byes and leg byes count every extra run toward the swap. For example, totalRuns
                // 0 with extra 3 gives 3, so strike changes.
                totalRuns = totalRuns + extra;
            } else {
                // Every other type, "run" included, counts one less. For example, a wide with
                // extra 1 gives 0+1-1 = 0 and strike stays, while extra 2 gives 1 and strike
                // changes. A no-ball with totalRuns 1 and extra 1 also gives 1.
                totalRuns = totalRuns + extra - 1;

            }
            // totalRuns was reassigned only after the row was drawn, so the row shows the caller's
            // value. Moving the adjustment above the switch would change the numbers on screen.
            if (totalRuns % 2 != 0) {
                strikePosition = 1; // non strike ho gya
                int temp = strikerIndex;
                strikerIndex = runnerIndex;
                runnerIndex = temp;

                h_bats1strike.setVisibility(View.GONE);
                h_bats2strike.setVisibility(View.VISIBLE);

            }
        } else {

            // non strike pe h to
            switch (type) {

                case "run": {
                    ballicon.setVisibility(View.VISIBLE);
                    bowlerext.setVisibility(View.GONE);
                    bowlerext.setText(String.valueOf(totalRuns));
                    bat1ball.setText("-");
                    bat2ball.setText(String.valueOf(totalRuns));
                    setScoreBackgrounds(totalRuns, extra, bowlerext, bat1ball, bat2ball);
                    break;
                }
                case "wide": {
                    ballicon.setVisibility(View.GONE);
                    bowlerext.setVisibility(View.VISIBLE);
                    ballname.setText("WD");
                    bowlerext.setText(String.valueOf(extra) + "wd");
                    bat1ball.setText("-");
                    bat2ball.setText("-");
                    setScoreBackgrounds(totalRuns, extra, bowlerext, bat1ball, bat2ball);
                    break;
                }
                case "bye": {
                    ballicon.setVisibility(View.GONE);
                    bowlerext.setVisibility(View.VISIBLE);
                    ballname.setText("BY");
                    bowlerext.setText(String.valueOf(extra) + "by");
                    bat1ball.setText("-");
                    bat2ball.setText("-");
                    setScoreBackgrounds(totalRuns, extra, bowlerext, bat1ball, bat2ball);
                    break;
                }
                case "noball": {
                    ballicon.setVisibility(View.GONE);
                    bowlerext.setVisibility(View.VISIBLE);
                    ballname.setText("NB");
                    bowlerext.setText(String.valueOf(extra) + "nb");
                    bat1ball.setText("-");
                    bat2ball.setText(String.valueOf(totalRuns));
                    setScoreBackgrounds(totalRuns, extra, bowlerext, bat1ball, bat2ball);
                    break;
                }
                case "legbye": {
                    ballicon.setVisibility(View.GONE);
                    bowlerext.setVisibility(View.VISIBLE);
                    ballname.setText("LB");
                    bowlerext.setText(String.valueOf(extra) + "lb");
                    bat1ball.setText("-");
                    bat2ball.setText("-");
                    setScoreBackgrounds(totalRuns, extra, bowlerext, bat1ball, bat2ball);
                    break;
                }
            }

            // odd ball changes to strike
            if (type.equals("legbye") || type.equals("bye")) {

                totalRuns = totalRuns + extra;
            } else {
                // Same adjustment as for column one, so both strike positions follow the same
                // parity rule.
                totalRuns = totalRuns + extra - 1;

            }

            if (totalRuns % 2 != 0) {
                strikePosition = 0;
                int temp = strikerIndex;
                strikerIndex = runnerIndex;
                runnerIndex = temp;

                h_bats1strike.setVisibility(View.VISIBLE);
                h_bats2strike.setVisibility(View.GONE);

            }
        }
    }

    // Bowler ,Catch out

    public void recordCatchOut(int runs, int extra, String text) {

        // Replaces the on-strike batter's cell with "Catch Out" plus text, and shows "0" for the
        // bowler. Strike is not changed here.
        isPending = true;
        View ballView = scoreContainer.getChildAt(ballIndex2);

        TextView ballname = ballView.findViewById(R.id.ballname);
        TextView bowlerext = ballView.findViewById(R.id.bowler);
        TextView bat1ball = ballView.findViewById(R.id.striker);
        TextView bat2ball = ballView.findViewById(R.id.runner);
        TextView bat1out = ballView.findViewById(R.id.outtext1);
        TextView bat2out = ballView.findViewById(R.id.outtext2);

        if (strikePosition == 0) {
            bowlerext.setText("0");
            bat2ball.setText("-");
            bat1ball.setVisibility(View.GONE);
            bat1out.setVisibility(View.VISIBLE);
            bat1out.setText(("Catch Out\n" + text));
            setScoreBackgrounds(runs, extra, bowlerext, bat1ball, bat2ball);
            ballname.setText("W");
            autoScroll = true;

        } else {
            bowlerext.setText("0");
            bat1ball.setText("-");
            bat2ball.setVisibility(View.GONE);
            bat2out.setVisibility(View.VISIBLE);
            bat2out.setText(("Catch Out\n" + text));
            setScoreBackgrounds(runs, extra, bowlerext, bat1ball, bat2ball);
            ballname.setText("W");
            autoScroll = true;
        }

    }

    // Batsman or bowler, Retired Hurt

    public void recordRetiredHurt(String text) {

        // "batsmen" marks the on-strike batter as retired hurt; any other text is treated as the
        // bowler retiring. text must not be null. isPending is not touched.
        View ballView = scoreContainer.getChildAt(ballIndex2);

        TextView ballname = ballView.findViewById(R.id.ballname);
        TextView bowlerext = ballView.findViewById(R.id.bowler);
        TextView bowler = ballView.findViewById(R.id.bowlertxt);
        ImageView ballicon = ballView.findViewById(R.id.ball);
        TextView bat1ball = ballView.findViewById(R.id.striker);
        TextView bat2ball = ballView.findViewById(R.id.runner);
        TextView bat1out = ballView.findViewById(R.id.outtext1);
        TextView bat2out = ballView.findViewById(R.id.outtext2);

        if (text.equals("batsmen")) {
            if (strikePosition == 0) {
                bowlerext.setText("-");
                bat2ball.setText("-");
                bat1ball.setVisibility(View.GONE);
                bat1out.setVisibility(View.VISIBLE);
                bat1out.setText(("Retired Hurt"));
                ballname.setText("-");
                autoScroll = true;

            } else {
                bowlerext.setText("-");
                bat1ball.setText("-");
                bat2ball.setVisibility(View.GONE);
                bat2out.setVisibility(View.VISIBLE);
                bat2out.setText(("Retired Hurt"));
                ballname.setText("-");
                autoScroll = true;
            }

        } else {
            // On the bowler path both batter cells show "-" and both out texts are hidden. This
            // clears what earlier calls left in this row.
            bowler.setVisibility(View.VISIBLE);
            bowler.setText("Retired Hurt");
            bowlerext.setVisibility(View.GONE);
            ballicon.setVisibility(View.GONE);
            ballicon.setVisibility(View.GONE);
            bat1ball.setText("-");
            bat2ball.setText("-");
            bat2out.setVisibility(View.GONE);
            bat1out.setVisibility(View.GONE);

            ballname.setText("-");
            autoScroll = true;
        }

    }

    // Wicket
    public void recordWicket(int extra, int runs, String text, String nature) {

        // The argument order here is (extra, runs), while recordCatchOut and recordStumpOut take
        // (runs, extra). Callers must not swap them. An empty nature shows "0" for the bowler.
        isPending = true;
        View ballView = scoreContainer.getChildAt(ballIndex2);

        TextView ballname = ballView.findViewById(R.id.ballname);
        TextView bowlerext = ballView.findViewById(R.id.bowler);
        TextView bat1ball = ballView.findViewById(R.id.striker);
        TextView bat2ball = ballView.findViewById(R.id.runner);
        ImageView ballicon = ballView.findViewById(R.id.ball);
        TextView bat1out = ballView.findViewById(R.id.outtext1);
        TextView bat2out = ballView.findViewById(R.id.outtext2);

        if (nature.equals("")) {
            bowlerext.setText("0");
        } else {
            // For any non-empty nature the ball icon is hidden and bowlerext is shown. With "run"
            // or an unlisted nature, bowlerext keeps whatever text it already had.
            bowlerext.setVisibility(View.VISIBLE);
            ballicon.setVisibility(View.GONE);
            switch (nature) {
                case "wide":
                    bowlerext.setText(String.valueOf(extra) + "wd");
                    break;
                case "noball":
                    bowlerext.setText(String.valueOf(extra) + "nb");
                    break;
                case "bye":
                    bowlerext.setText(String.valueOf(extra) + "by");
                    break;
                case "legbye":
                    bowlerext.setText(String.valueOf(extra) + "lb");
                    break;
                case "run":
                    break;
            }
        }


        if (strikePosition == 0) {
            bat2ball.setText("-");
            bat1ball.setVisibility(View.GONE);
            bat1out.setVisibility(View.VISIBLE);
            bat1out.setText((text));
            setScoreBackgrounds(runs, extra, bowlerext, bat1ball, bat2ball);
            ballname.setText("W");
            autoScroll = true;

        } else {
            bat1ball.setText("-");
            bat2ball.setVisibility(View.GONE);
            bat2out.setVisibility(View.VISIBLE);
            bat2out.setText((text));
            setScoreBackgrounds(runs, extra, bowlerext, bat1ball, bat2ball);
            ballname.setText("W");
            autoScroll = true;
        }

    }

    // Stump out
    public void recordStumpOut(int runs, int extra, String text) {

        // A non-zero extra is shown as a "wd" prefix followed by the number, for example extra 2
        // gives "wd2". This is the reverse of the other methods, where the suffix comes after the
        // number ("2wd"). A zero extra shows "-".
        isPending = true;
        View ballView = scoreContainer.getChildAt(ballIndex2);

        TextView ballname = ballView.findViewById(R.id.ballname);
        TextView bowlerext = ballView.findViewById(R.id.bowler);
        TextView bat1ball = ballView.findViewById(R.id.striker);
        TextView bat2ball = ballView.findViewById(R.id.runner);
        TextView bat1out = ballView.findViewById(R.id.outtext1);
        TextView bat2out = ballView.findViewById(R.id.outtext2);
        ImageView ballicon = ballView.findViewById(R.id.ball);

        if (strikePosition == 0) {
            bat2ball.setText("-");
            bat1ball.setVisibility(View.GONE);
            bat1out.setVisibility(View.VISIBLE);
            bat1out.setText(("Stump Out\n" + text));
            setScoreBackgrounds(runs, extra, bowlerext, bat1ball, bat2ball);
            ballname.setText("W");


            if (extra == 0) {
                bowlerext.setText("-");
            } else {
                bowlerext.setText("wd" + String.valueOf(extra));
                ballicon.setVisibility(View.GONE);
                bowlerext.setVisibility(View.VISIBLE);


            }
            autoScroll = true;

        } else {
            bat1ball.setText("-");
            bat2ball.setVisibility(View.GONE);
            bat2out.setVisibility(View.VISIBLE);
            bat2out.setText(("Stump Out\n" + text));
            setScoreBackgrounds(runs, extra, bowlerext, bat1ball, bat2ball);
            ballname.setText("W");
            if (extra == 0) {
                bowlerext.setText("-");
            } else {
                bowlerext.setText("wd" + String.valueOf(extra));
                ballicon.setVisibility(View.GONE);
                bowlerext.setVisibility(View.VISIBLE);

            }

            autoScroll = true;


        }

    }

    // Runout and other dismissals with runs credited at the given end
    public void recordRunOut(int runs, int extras, String nature, int strikeSide, int endSide, String wtype) {

        // strikeSide picks which out text carries wtype (0 gives outtext1, otherwise outtext2). It
        // is read from the argument, not from strikePosition. endSide picks where runs are shown:
        // 1 is the column-two cell, anything else the column-one cell. Both batter cells stay
        // visible.
        isPending = true;
        View ballView = scoreContainer.getChildAt(ballIndex2);

        TextView ballname = ballView.findViewById(R.id.ballname);
        TextView bowlerext = ballView.findViewById(R.id.bowler);
        ImageView ballicon = ballView.findViewById(R.id.ball);

        TextView bat1ball = ballView.findViewById(R.id.striker);
        TextView bat2ball = ballView.findViewById(R.id.runner);
        TextView bat1out = ballView.findViewById(R.id.outtext1);
        TextView bat2out = ballView.findViewById(R.id.outtext2);

        if (!nature.equals("")) {
            bowlerext.setVisibility(View.VISIBLE);
            ballicon.setVisibility(View.GONE);
            switch (nature) {
                case "wide":
                    bowlerext.setText(String.valueOf(extras) + "wd");
                    break;
                case "noball":
                    bowlerext.setText(String.valueOf(extras) + "nb");
                    break;
                case "bye":
                    bowlerext.setText(String.valueOf(extras) + "by");
                    break;
                case "legbye":
                    bowlerext.setText(String.valueOf(extras) + "lb");
                    break;
                case "run":
                    break;
            }
        } else {
            // With an empty nature the bowler cell shows "-", not the "0" used by the other
            // dismissals.
            bowlerext.setText("-");
        }

        // "Timedout" is compared exactly, including case. It overrides any extra drawn above, so
        // the bowler cell shows "-".
        if (wtype.equals("Timedout")) {
            bowlerext.setVisibility(View.VISIBLE);
            bowlerext.setText("-");
            ballicon.setVisibility(View.GONE);
        }

        if (strikeSide == 0) {
            // Resets column two first, so a stale value is never left when runs are written into
            // column one.
            bat2ball.setText("-");
            if (endSide == 1) {
                bat1ball.setText("-");
                if (!wtype.equals("Timedout")) {
                    bat2ball.setText(String.valueOf(runs));
                } else {
                    bat2ball.setText("-");
                    // For a timed out dismissal no runs are shown, and -1 is what
                    // setScoreBackgrounds receives instead of the caller's runs.
                    runs = -1;
                }

            } else {
                bat2ball.setText("-");
                if (!wtype.equals("Timedout")) {
                    bat1ball.setText(String.valueOf(runs));
                } else {
                    bat1ball.setText("-");
                    runs = -1;
                }
            }


            bat1out.setVisibility(View.VISIBLE);
            bat1out.setText((wtype));
            setScoreBackgrounds(runs, extras, bowlerext, bat1ball, bat2ball);
            ballname.setText("W");
            autoScroll = true;

        } else {
            // Resets column one first; the branch below then writes runs into one column and "-"
            // into the other.
            bat1ball.setText("-");

            if (endSide == 1) // 1 non striker end
            {
                bat1ball.setText("-");
                if (!wtype.equals("Timedout")) {
                    bat2ball.setText(String.valueOf(runs));
                } else {
                    bat2ball.setText("-");
                    runs = -1;
                }
            } else {

                bat2ball.setText("-");
                if (!wtype.equals("Timedout")) {
                    bat1ball.setText(String.valueOf(runs));
                } else {
                    bat1ball.setText("-");
                    runs = -1;
                }


            }

            bat2out.setVisibility(View.VISIBLE);
            bat2out.setText((wtype));
            setScoreBackgrounds(runs, extras, bowlerext, bat1ball, bat2ball);
            ballname.setText("W");
            autoScroll = true;


        }

    }

}
