/*
 * Lets the scorer record one extra delivery (a wide, no ball, bye or leg bye with 0 to 6 added
 * runs) and passes it to the innings screen. A shared click listener turns a tapped run button
 * into state held in fields: the extra type, runValue, noBallRuns and the id of the highlighted
 * button. It also reveals the Done button. Pressing Done routes by type. Byes and leg byes submit
 * at once. A wide asks about a repeated free hit only when the arguments marked one as pending. A
 * no ball asks about a free hit and, if runs were picked, who gets them. Every dialog button
 * answer ends in submitExtra, which passes the collected fields to applyExtra on the
 * InningsFragment in the match container.
 */
package com.briradex.pla4.cricket.ManageEvent.MatchCard.scoring;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.SpecialUtil.BaseFragment;

/**
 * Fields live as long as the fragment instance, so a value set by one pick or dialog answer stays
 * until something overwrites it. The click listener resets only the highlight and noBallRuns, so
 * freeHitNext and runsToBatsman carry over from earlier answers.
 */
public class ExtrasFragment extends BaseFragment {

    /**
     * Kept after onCreateView so that the click listener and resetButton can look up buttons by id
     * later, long after inflation.
     */
    View rootView;
    /**
     * extraLabel shows the name of the picked extra and runsLabel its added runs. The listener
     * rewrites both on every pick.
     */
    TextView runsLabel,extraLabel;
    // displayed run count plus one
    int runValue;
    /**
     * Runs off a no-ball as shown on the picked button, so "3 Runs Added" gives 3. Every pick
     * clears it first, only the no-ball options with runs set it, and the "Extras" answer in
     * askRunsOwner sets it back to 0.
     */
    int noBallRuns = 0;
    /**
     * extraType is null until a run button is picked. It then holds wide, noball, bye or legbye,
     * and both the Done switch and submitExtra branch on it. runsToBatsman is a yes/no string
     * passed to applyExtra; it starts as yes, and only the no-ball dialogs change it.
     */
    String extraType,runsToBatsman = "yes";
    /**
     * freeHitPending is read once from the arguments in onCreateView and decides whether Done on a
     * wide raises the repeat-free-hit question.
     */
    boolean freeHitPending = false, noBallFlag = false;
    /**
     * -1 means no button is highlighted. resetButton ignores any id not above 0, so the first pick
     * has nothing to restore.
     */
    int  selectedButtonId = -1;
    /**
     * Hidden until a run button is picked, and hidden again by resetButton whenever a previously
     * picked button is cleared.
     */
    RelativeLayout doneButton;
    /**
     * A yes/no string passed to applyExtra as the free-hit flag for the next ball. It starts at no
     * and keeps the last answer given in askFreeHit or askWideFreeHitAgain. A bye or leg bye asks
     * nothing and submits whatever value it holds at that moment.
     */
    String freeHitNext = "no";

    /**
     * Builds the picker: inflates the layout, wires every run button to one listener, reads the
     * pending free hit from the arguments and sets up the Done handler. Nothing is scored here;
     * scoring starts with a tap and ends with Done.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_extras, container, false);
        extraLabel = (TextView)rootView.findViewById(R.id.extra_txt);
        runsLabel = (TextView)rootView.findViewById(R.id.runs_txt);

        // Buttons come in four rows of seven, one row per extra type, covering 0 through 6 added
        // runs. All 28 use extraClickListener, which tells them apart by view id, so a new button
        // needs both a registration here and a matching case in the listener.
        TextView wide_runButton = (TextView)rootView.findViewById(R.id.wide_run);
        wide_runButton.setOnClickListener(extraClickListener);

        TextView wide_oneRunButton = (TextView)rootView.findViewById(R.id.wide_onerun);
        wide_oneRunButton.setOnClickListener(extraClickListener);

        TextView wide_twoRunButton = (TextView)rootView.findViewById(R.id.wide_tworun);
        wide_twoRunButton.setOnClickListener(extraClickListener);

        TextView wide_threeRunButton = (TextView)rootView.findViewById(R.id.wide_threerun);
        wide_threeRunButton.setOnClickListener(extraClickListener);

        TextView wide_fourRunButton = (TextView)rootView.findViewById(R.id.wide_fourrun);
        wide_fourRunButton.setOnClickListener(extraClickListener);

        TextView wide_fiveRunButton = (TextView)rootView.findViewById(R.id.wide_fiverun);
        wide_fiveRunButton.setOnClickListener(extraClickListener);

        TextView wide_sixRunButton = (TextView)rootView.findViewById(R.id.wide_sixrun);
        wide_sixRunButton.setOnClickListener(extraClickListener);

        // No-ball row. All of these buttons except the 0-run one set noBallRuns, which later
        // decides whether the run-owner question is asked.
        TextView noball_runbutton = (TextView)rootView.findViewById(R.id.noball_run);
        noball_runbutton.setOnClickListener(extraClickListener);

        TextView noball_oneRunButton = (TextView)rootView.findViewById(R.id.noball_onerun);
        noball_oneRunButton.setOnClickListener(extraClickListener);

        TextView noball_twoRunButton = (TextView)rootView.findViewById(R.id.noball_tworun);
        noball_twoRunButton.setOnClickListener(extraClickListener);

        TextView noball_threeRunButton = (TextView)rootView.findViewById(R.id.noball_threerun);
        noball_threeRunButton.setOnClickListener(extraClickListener);

        TextView noball_fourRunButton = (TextView)rootView.findViewById(R.id.noball_fourrun);
        noball_fourRunButton.setOnClickListener(extraClickListener);

        TextView noball_fiveRunButton = (TextView)rootView.findViewById(R.id.noball_fiverun);
        noball_fiveRunButton.setOnClickListener(extraClickListener);

        TextView noball_sixRunButton = (TextView)rootView.findViewById(R.id.noball_sixrun);
        noball_sixRunButton.setOnClickListener(extraClickListener);

        // Bye row. On submit these hand on runValue less one, that is, the runs shown on the
        // button.
        TextView bye_runbutton = (TextView)rootView.findViewById(R.id.bye_run);
        bye_runbutton.setOnClickListener(extraClickListener);

        TextView bye_oneRunButton = (TextView)rootView.findViewById(R.id.bye_onerun);
        bye_oneRunButton.setOnClickListener(extraClickListener);

        TextView bye_twoRunButton = (TextView)rootView.findViewById(R.id.bye_tworun);
        bye_twoRunButton.setOnClickListener(extraClickListener);

        TextView bye_threeRunButton = (TextView)rootView.findViewById(R.id.bye_threerun);
        bye_threeRunButton.setOnClickListener(extraClickListener);

        TextView bye_fourRunButton = (TextView)rootView.findViewById(R.id.bye_fourrun);
        bye_fourRunButton.setOnClickListener(extraClickListener);

        TextView bye_fiveButton = (TextView)rootView.findViewById(R.id.bye_fiverun);
        bye_fiveButton.setOnClickListener(extraClickListener);

        TextView bye_sixButton = (TextView)rootView.findViewById(R.id.bye_sixrun);
        bye_sixButton.setOnClickListener(extraClickListener);

        // Leg-bye row, treated by submitExtra exactly like byes.
        TextView legbye_runbutton = (TextView)rootView.findViewById(R.id.legbye_run);
        legbye_runbutton.setOnClickListener(extraClickListener);

        TextView legbye_oneRunButton = (TextView)rootView.findViewById(R.id.legbye_onerun);
        legbye_oneRunButton.setOnClickListener(extraClickListener);

        TextView legbye_twoRunButton = (TextView)rootView.findViewById(R.id.legbye_tworun);
        legbye_twoRunButton.setOnClickListener(extraClickListener);

        TextView legbye_threeRunButton = (TextView)rootView.findViewById(R.id.legbye_threerun);
        legbye_threeRunButton.setOnClickListener(extraClickListener);

        TextView legbye_fourRunButton = (TextView)rootView.findViewById(R.id.legbye_fourrun);
        legbye_fourRunButton.setOnClickListener(extraClickListener);

        TextView legbye_fiveButton = (TextView)rootView.findViewById(R.id.legbye_fiverun);
        legbye_fiveButton.setOnClickListener(extraClickListener);

        TextView legbye_sixButton = (TextView)rootView.findViewById(R.id.legbye_sixrun);
        legbye_sixButton.setOnClickListener(extraClickListener);

        // When getArguments() returns null, freeHitPending keeps its false default. Otherwise it is true only
        // when the "freehit" entry equals "yes".
        if(getArguments()!= null)
            freeHitPending = getArguments().get("freehit").equals("yes");

        // Done stays hidden until a pick, so its handler never sees a null extraType; a switch on
        // a null String would throw NullPointerException.
        doneButton = (RelativeLayout)rootView.findViewById(R.id.done);
        doneButton.setVisibility(View.GONE);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Byes and leg byes fall to the default branch and submit without any dialog,
                // using freeHitNext as it stands.
                switch(extraType) {
                    case "wide":
                        // The repeat question is asked only when a free hit was pending on entry.
                        // Otherwise the wide submits straight away with freeHitNext unchanged.
                        if (freeHitPending)
                            askWideFreeHitAgain();
                        else
                            submitExtra();
                        break;
                    case "noball":
                        // Every no ball asks about the next ball's free hit, whatever run count
                        // was picked. The run-owner question, when needed, follows from inside
                        // askFreeHit.
                        askFreeHit();
                        break;
                    default: submitExtra();
                }
            }
        });

        return rootView;
    }
    /**
     * Shared handler for all 28 run buttons. Each tap replaces the whole selection: it clears the
     * old highlight, then sets the type, runValue and, for no balls with runs, noBallRuns. It
     * rewrites both labels, highlights the tapped button and shows Done. Tapping the same button
     * twice clears it and highlights it again, ending in the same state.
     */
    private View.OnClickListener extraClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Must run before selectedButtonId is overwritten below, or the old button keeps its
            // highlight. It also hides Done, which each case then shows again.
            resetButton(selectedButtonId);
            // Cleared so that a no-ball run count from an earlier pick cannot carry into a wide,
            // bye or leg bye. Only the no-ball cases with runs set it again.
            noBallRuns = 0;
            TextView button;

            switch (v.getId()) {

                // Example: a wide with nothing run sets runValue 1 and shows 0 Runs Added.
                // submitExtra passes 1, because only byes and leg byes drop the extra unit.
                case R.id.wide_run:
                    extraType = "wide";
                    runValue = 1;
                    selectedButtonId = R.id.wide_run;
                    extraLabel.setText("Wide");
                    runsLabel.setText("0 Runs Added");
                    button = (TextView)rootView.findViewById(R.id.wide_run);
                    button.setBackgroundResource(R.drawable.extra_circle_selected);
                    // Selected style is the filled circle with card-background text; resetButton
                    // restores extra_circle and primary_text. requireActivity throws
                    // IllegalStateException if the fragment is no longer attached.
                    button.setTextColor(ContextCompat.getColor(requireActivity(), R.color.card_background));
                    doneButton.setVisibility(View.VISIBLE);
                    break;
                case R.id.wide_onerun:
                    extraType = "wide";
                    runValue = 2;
                    selectedButtonId = R.id.wide_onerun;
                    extraLabel.setText("Wide");
                    runsLabel.setText("1 Runs Added");
                    button = (TextView)rootView.findViewById(R.id.wide_onerun);
                    button.setBackgroundResource(R.drawable.extra_circle_selected);
                    button.setTextColor(ContextCompat.getColor(requireActivity(), R.color.card_background));
                    doneButton.setVisibility(View.VISIBLE);
                    break;
                case R.id.wide_tworun:
                    extraType = "wide";
                    runValue = 3;
                    selectedButtonId = R.id.wide_tworun;
                    extraLabel.setText("Wide");
                    runsLabel.setText("2 Runs Added");
                    button = (TextView)rootView.findViewById(R.id.wide_tworun);
                    button.setBackgroundResource(R.drawable.extra_circle_selected);
                    button.setTextColor(ContextCompat.getColor(requireActivity(), R.color.card_background));
                    doneButton.setVisibility(View.VISIBLE);
                    break;
                // Wide with 3 run: runValue is 4, and 4 is what applyExtra receives.
                case R.id.wide_threerun:
                    extraType = "wide";
                    runValue = 4;
                    selectedButtonId = R.id.wide_threerun;
                    extraLabel.setText("Wide");
                    runsLabel.setText("3 Runs Added");
                    button = (TextView)rootView.findViewById(R.id.wide_threerun);
                    button.setBackgroundResource(R.drawable.extra_circle_selected);
                    button.setTextColor(ContextCompat.getColor(requireActivity(), R.color.card_background));
                    doneButton.setVisibility(View.VISIBLE);
                    break;
                case R.id.wide_fourrun:
                    extraType = "wide";
                    runValue = 5;
                    selectedButtonId = R.id.wide_fourrun;
                    extraLabel.setText("Wide");
                    runsLabel.setText("4 Runs Added");
                    button = (TextView)rootView.findViewById(R.id.wide_fourrun);
                    button.setBackgroundResource(R.drawable.extra_circle_selected);
                    button.setTextColor(ContextCompat.getColor(requireActivity(), R.color.card_background));
                    doneButton.setVisibility(View.VISIBLE);
                    break;
                case R.id.wide_fiverun:
                    extraType = "wide";
                    runValue = 6;
                    selectedButtonId = R.id.wide_fiverun;
                    extraLabel.setText("Wide");
                    runsLabel.setText("5 Runs Added");
                    button = (TextView)rootView.findViewById(R.id.wide_fiverun);
                    button.setBackgroundResource(R.drawable.extra_circle_selected);
                    button.setTextColor(ContextCompat.getColor(requireActivity(), R.color.card_background));
                    doneButton.setVisibility(View.VISIBLE);
                    break;
                case R.id.wide_sixrun:
                    extraType = "wide";
                    runValue = 7;
                    selectedButtonId = R.id.wide_sixrun;
                    extraLabel.setText("Wide");
                    runsLabel.setText("6 Runs Added");
                    button = (TextView)rootView.findViewById(R.id.wide_sixrun);
                    button.setBackgroundResource(R.drawable.extra_circle_selected);
                    button.setTextColor(ContextCompat.getColor(requireActivity(), R.color.card_background));
                    doneButton.setVisibility(View.VISIBLE);
                    break;

                // noBallRuns stays 0 here. After the free-hit answer, askFreeHit therefore submits
                // at once with runsToBatsman set to no.
                case R.id.noball_run:
                    extraType = "noball";
                    runValue = 1;
                    noBallFlag = true;
                    selectedButtonId = R.id.noball_run;
                    extraLabel.setText("No ball");
                    runsLabel.setText("0 Runs Added");
                    button = (TextView)rootView.findViewById(R.id.noball_run);
                    button.setBackgroundResource(R.drawable.extra_circle_selected);
                    button.setTextColor(ContextCompat.getColor(requireActivity(), R.color.card_background));
                    doneButton.setVisibility(View.VISIBLE);
                    break;
                case R.id.noball_onerun:
                    extraType = "noball";
                    runValue = 2;
                    // noBallRuns equals the shown run count, while runValue is one higher;
                    // applyExtra receives both.
                    noBallRuns = 1;
                    noBallFlag = true;
                    selectedButtonId = R.id.noball_onerun;
                    extraLabel.setText("No ball");
                    runsLabel.setText("1 Runs Added");
                    button = (TextView)rootView.findViewById(R.id.noball_onerun);
                    button.setBackgroundResource(R.drawable.extra_circle_selected);
                    button.setTextColor(ContextCompat.getColor(requireActivity(), R.color.card_background));
                    doneButton.setVisibility(View.VISIBLE);
                    break;
                case R.id.noball_tworun:
                    extraType = "noball";
                    runValue = 3;
                    noBallRuns = 2;
                    selectedButtonId = R.id.noball_tworun;
                    extraLabel.setText("No ball");
                    runsLabel.setText("2 Runs Added");
                    button = (TextView)rootView.findViewById(R.id.noball_tworun);
                    button.setBackgroundResource(R.drawable.extra_circle_selected);
                    button.setTextColor(ContextCompat.getColor(requireActivity(), R.color.card_background));
                    doneButton.setVisibility(View.VISIBLE);
                    break;
                // Example: runValue 4 and noBallRuns 3. If the scorer answers Batsman, applyExtra
                // gets noball, 4, 3, freeHitNext, yes. If the scorer answers Extras, noBallRuns is
                // cleared first and applyExtra gets noball, 4, 0, freeHitNext, no.
                case R.id.noball_threerun:
                    extraType = "noball";
                    runValue = 4;
                    noBallRuns = 3;
                    selectedButtonId = R.id.noball_threerun;
                    extraLabel.setText("No ball");
                    runsLabel.setText("3 Runs Added");
                    button = (TextView)rootView.findViewById(R.id.noball_threerun);
                    button.setBackgroundResource(R.drawable.extra_circle_selected);
                    button.setTextColor(ContextCompat.getColor(requireActivity(), R.color.card_background));
                    doneButton.setVisibility(View.VISIBLE);
                    break;
                case R.id.noball_fourrun:
                    extraType = "noball";
                    runValue = 5;
                    noBallRuns = 4;
                    selectedButtonId = R.id.noball_fourrun;
                    extraLabel.setText("No ball");
                    runsLabel.setText("4 Runs Added");
                    button = (TextView)rootView.findViewById(R.id.noball_fourrun);
                    button.setBackgroundResource(R.drawable.extra_circle_selected);
                    button.setTextColor(ContextCompat.getColor(requireActivity(), R.color.card_background));
                    doneButton.setVisibility(View.VISIBLE);
                    break;
                case R.id.noball_fiverun:
                    extraType = "noball";
                    runValue = 6;
                    noBallRuns = 5;
                    selectedButtonId = R.id.noball_fiverun;
                    extraLabel.setText("No ball");
                    runsLabel.setText("5 Runs Added");
                    button = (TextView)rootView.findViewById(R.id.noball_fiverun);
                    button.setBackgroundResource(R.drawable.extra_circle_selected);
                    button.setTextColor(ContextCompat.getColor(requireActivity(), R.color.card_background));
                    doneButton.setVisibility(View.VISIBLE);
                    break;
                case R.id.noball_sixrun:
                    extraType = "noball";
                    runValue = 7;
                    noBallRuns = 6;
                    selectedButtonId = R.id.noball_sixrun;
                    extraLabel.setText("No ball");
                    runsLabel.setText("6 Runs Added");
                    button = (TextView)rootView.findViewById(R.id.noball_sixrun);
                    button.setBackgroundResource(R.drawable.extra_circle_selected);
                    button.setTextColor(ContextCompat.getColor(requireActivity(), R.color.card_background));
                    doneButton.setVisibility(View.VISIBLE);
                    break;

                // Bye with nothing run: runValue is 1, and submitExtra hands on 0.
                case R.id.bye_run:
                    extraType = "bye";
                    runValue = 1;
                    selectedButtonId = R.id.bye_run;
                    extraLabel.setText("Bye");
                    runsLabel.setText("0 Runs Added");
                    button = (TextView)rootView.findViewById(R.id.bye_run);
                    button.setBackgroundResource(R.drawable.extra_circle_selected);
                    button.setTextColor(ContextCompat.getColor(requireActivity(), R.color.card_background));
                    doneButton.setVisibility(View.VISIBLE);
                    break;
                case R.id.bye_onerun:
                    extraType = "bye";
                    runValue = 2;
                    selectedButtonId = R.id.bye_onerun;
                    extraLabel.setText("Bye");
                    runsLabel.setText("1 Runs Added");
                    button = (TextView)rootView.findViewById(R.id.bye_onerun);
                    button.setBackgroundResource(R.drawable.extra_circle_selected);
                    button.setTextColor(ContextCompat.getColor(requireActivity(), R.color.card_background));
                    doneButton.setVisibility(View.VISIBLE);
                    break;
                case R.id.bye_tworun:
                    extraType = "bye";
                    runValue = 3;
                    selectedButtonId = R.id.bye_tworun;
                    extraLabel.setText("Bye");
                    runsLabel.setText("2 Runs Added");
                    button = (TextView)rootView.findViewById(R.id.bye_tworun);
                    button.setBackgroundResource(R.drawable.extra_circle_selected);
                    button.setTextColor(ContextCompat.getColor(requireActivity(), R.color.card_background));
                    doneButton.setVisibility(View.VISIBLE);
                    break;
                case R.id.bye_threerun:
                    extraType = "bye";
                    runValue = 4;
                    selectedButtonId = R.id.bye_threerun;
                    extraLabel.setText("Bye");
                    runsLabel.setText("3 Runs Added");
                    button = (TextView)rootView.findViewById(R.id.bye_threerun);
                    button.setBackgroundResource(R.drawable.extra_circle_selected);
                    button.setTextColor(ContextCompat.getColor(requireActivity(), R.color.card_background));
                    doneButton.setVisibility(View.VISIBLE);
                    break;
                // Example: 4 byes set runValue 5; submitExtra subtracts one and passes 4.
                case R.id.bye_fourrun:
                    extraType = "bye";
                    runValue = 5;
                    selectedButtonId = R.id.bye_fourrun;
                    extraLabel.setText("Bye");
                    runsLabel.setText("4 Runs Added");
                    button = (TextView)rootView.findViewById(R.id.bye_fourrun);
                    button.setBackgroundResource(R.drawable.extra_circle_selected);
                    button.setTextColor(ContextCompat.getColor(requireActivity(), R.color.card_background));
                    doneButton.setVisibility(View.VISIBLE);
                    break;
                case R.id.bye_fiverun:
                    extraType = "bye";
                    runValue = 6;
                    selectedButtonId = R.id.bye_fiverun;
                    extraLabel.setText("Bye");
                    runsLabel.setText("5 Runs Added");
                    button = (TextView)rootView.findViewById(R.id.bye_fiverun);
                    button.setBackgroundResource(R.drawable.extra_circle_selected);
                    button.setTextColor(ContextCompat.getColor(requireActivity(), R.color.card_background));
                    doneButton.setVisibility(View.VISIBLE);
                    break;
                case R.id.bye_sixrun:
                    extraType = "bye";
                    runValue = 7;
                    selectedButtonId = R.id.bye_sixrun;
                    extraLabel.setText("Bye");
                    runsLabel.setText("6 Runs Added");
                    button = (TextView)rootView.findViewById(R.id.bye_sixrun);
                    button.setBackgroundResource(R.drawable.extra_circle_selected);
                    button.setTextColor(ContextCompat.getColor(requireActivity(), R.color.card_background));
                    doneButton.setVisibility(View.VISIBLE);
                    break;

                // Leg byes mirror byes: the same runValue steps and the same minus-one in
                // submitExtra.
                case R.id.legbye_run:
                    extraType = "legbye";
                    runValue = 1;
                    selectedButtonId = R.id.legbye_run;
                    extraLabel.setText("Leg Byes");
                    runsLabel.setText("0 Runs Added");
                    button = (TextView)rootView.findViewById(R.id.legbye_run);
                    button.setBackgroundResource(R.drawable.extra_circle_selected);
                    button.setTextColor(ContextCompat.getColor(requireActivity(), R.color.card_background));
                    doneButton.setVisibility(View.VISIBLE);
                    break;
                case R.id.legbye_onerun:
                    extraType = "legbye";
                    runValue = 2;
                    selectedButtonId = R.id.legbye_onerun;
                    extraLabel.setText("Leg Byes");
                    runsLabel.setText("1 Runs Added");
                    button = (TextView)rootView.findViewById(R.id.legbye_onerun);
                    button.setBackgroundResource(R.drawable.extra_circle_selected);
                    button.setTextColor(ContextCompat.getColor(requireActivity(), R.color.card_background));
                    doneButton.setVisibility(View.VISIBLE);
                    break;
                case R.id.legbye_tworun:
                    extraType = "legbye";
                    runValue = 3;
                    selectedButtonId = R.id.legbye_tworun;
                    extraLabel.setText("Leg Byes");
                    runsLabel.setText("2 Runs Added");
                    button = (TextView)rootView.findViewById(R.id.legbye_tworun);
                    button.setBackgroundResource(R.drawable.extra_circle_selected);
                    button.setTextColor(ContextCompat.getColor(requireActivity(), R.color.card_background));
                    doneButton.setVisibility(View.VISIBLE);
                    break;
                case R.id.legbye_threerun:
                    extraType = "legbye";
                    runValue = 4;
                    selectedButtonId = R.id.legbye_threerun;
                    extraLabel.setText("Leg Byes");
                    runsLabel.setText("3 Runs Added");
                    button = (TextView)rootView.findViewById(R.id.legbye_threerun);
                    button.setBackgroundResource(R.drawable.extra_circle_selected);
                    button.setTextColor(ContextCompat.getColor(requireActivity(), R.color.card_background));
                    doneButton.setVisibility(View.VISIBLE);
                    break;
                case R.id.legbye_fourrun:
                    extraType = "legbye";
                    runValue = 5;
                    selectedButtonId = R.id.legbye_fourrun;
                    extraLabel.setText("Leg Byes");
                    runsLabel.setText("4 Runs Added");
                    button = (TextView)rootView.findViewById(R.id.legbye_fourrun);
                    button.setBackgroundResource(R.drawable.extra_circle_selected);
                    button.setTextColor(ContextCompat.getColor(requireActivity(), R.color.card_background));
                    doneButton.setVisibility(View.VISIBLE);
                    break;
                case R.id.legbye_fiverun:
                    extraType = "legbye";
                    runValue = 6;
                    selectedButtonId = R.id.legbye_fiverun;
                    extraLabel.setText("Leg Byes");
                    runsLabel.setText("5 Runs Added");
                    button = (TextView)rootView.findViewById(R.id.legbye_fiverun);
                    button.setBackgroundResource(R.drawable.extra_circle_selected);
                    button.setTextColor(ContextCompat.getColor(requireActivity(), R.color.card_background));
                    doneButton.setVisibility(View.VISIBLE);
                    break;
                // Last case: 6 leg byes give runValue 7, which is submitted as 6.
                case R.id.legbye_sixrun:
                    extraType = "legbye";
                    runValue = 7;
                    selectedButtonId = R.id.legbye_sixrun;
                    extraLabel.setText("Leg Byes");
                    runsLabel.setText("6 Runs Added");
                    button = (TextView)rootView.findViewById(R.id.legbye_sixrun);
                    button.setBackgroundResource(R.drawable.extra_circle_selected);
                    button.setTextColor(ContextCompat.getColor(requireActivity(), R.color.card_background));
                    doneButton.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };

    /**
     * Reached from every Done path once all the questions have been answered. It passes the extra
     * type, the runs, noBallRuns, freeHitNext and runsToBatsman as the fields stand at that
     * moment. Each dialog callback must therefore set its field before calling this method.
     */
    private void submitExtra(){

        // The fragment in match_container must be an InningsFragment, or this cast throws
        // ClassCastException. For byes and leg byes the run argument is runValue minus one; every
        // other type passes runValue itself.
        InningsFragment inningsFragment  = (InningsFragment)getFragmentManager().findFragmentById(R.id.match_container);
        // Byes and leg byes carry no penalty run: they hand on the runs shown, not runValue.
        inningsFragment.applyExtra(extraType,extraType.equals("bye")||extraType.equals("legbye")?runValue-1:runValue,noBallRuns,freeHitNext,runsToBatsman);
    }

    /**
     * Restores the unselected look of one button and hides Done. It is public and works with any
     * button id found under rootView.
     */
    public void resetButton(int buttonId){
        TextView button;

        // Skips the -1 sentinel, so the first pick, with nothing highlighted yet, changes nothing.
        if(buttonId > 0) {
            // Done is hidden whenever a selection is cleared, so it is visible only while some
            // button is highlighted.
            doneButton.setVisibility(View.GONE);
            button = (TextView) rootView.findViewById(buttonId);
            button.setBackgroundResource(R.drawable.extra_circle);
            button.setTextColor(ContextCompat.getColor(requireActivity(), R.color.primary_text));
        }
    }

    /**
     * First no-ball question. Both answers store freeHitNext and then branch the same way on
     * noBallRuns. Runs that were picked lead to askRunsOwner; no runs lead straight to a submit.
     */
    public void askFreeHit(){

        AlertDialog.Builder builder1 = new AlertDialog.Builder(requireActivity());
        builder1.setTitle("Confirmation");
        builder1.setMessage("will next ball be a free hit?");
        // Yes marks the next ball as a free hit before anything is submitted.
        builder1.setPositiveButton("Yes",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        freeHitNext = "yes";
                        dialog.cancel();
                        // With runs on the no ball, the scorer still has to say who scored them
                        // before the submit.
                        if(noBallRuns !=0)
                            askRunsOwner();
                        else {
                            // There are no runs to give, so runsToBatsman is set to no before
                            // submitExtra reads it.
                            runsToBatsman = "no";
                            submitExtra();
                        }
                    }
                });

        // No mirrors Yes in every step except the stored freeHitNext.
        builder1.setNegativeButton("No",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        freeHitNext = "no";
                        dialog.cancel();
                        if(noBallRuns !=0)
                            askRunsOwner();
                        else {
                            runsToBatsman = "no";
                            submitExtra();
                        }
                    }
                });

        // show returns at once, and the follow-up work runs only from the button callbacks.
        // Backing out of the dialog without an answer therefore submits nothing.
        AlertDialog alert11 = builder1.create();
        alert11.show();
    }

    /**
     * Called only from askFreeHit when noBallRuns is not 0. The answer decides whether noBallRuns
     * reaches applyExtra as picked or as 0; runValue is passed unchanged either way.
     */
    public void askRunsOwner(){

        AlertDialog.Builder builder1 = new AlertDialog.Builder(requireActivity());
        builder1.setTitle("Confirmation");
        builder1.setMessage("will runs go to batsman or extras?");
        // Batsman keeps noBallRuns as picked (for example, 2 for the 2-run button) and sets
        // runsToBatsman to yes.
        builder1.setPositiveButton("Batsman",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        runsToBatsman = "yes";
                        dialog.cancel();
                        submitExtra();
                    }
                });

        // Extras zeroes noBallRuns and sets runsToBatsman to no. Both must happen before
        // submitExtra, which reads the fields at call time.
        builder1.setNegativeButton("Extras",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        noBallRuns = 0;
                        runsToBatsman = "no";
                        dialog.cancel();
                        submitExtra();
                    }
                });

        AlertDialog alert11 = builder1.create();
        alert11.show();
    }

    /**
     * Asked only for a wide while a free hit is pending. Each answer sets freeHitNext and submits.
     * runsToBatsman and noBallRuns are passed as the pick and earlier dialogs left them.
     */
    public void askWideFreeHitAgain(){

        AlertDialog.Builder builder1 = new AlertDialog.Builder(requireActivity());
        builder1.setTitle("Confirmation");
        builder1.setMessage("its wide do you want free hit again?");
        // Yes keeps the free hit for the next ball.
        builder1.setPositiveButton("Yes",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        freeHitNext = "yes";
                        dialog.cancel();
                        submitExtra();
                    }
                });

        // No ends the pending free hit.
        builder1.setNegativeButton("No",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        freeHitNext = "no";
                        dialog.cancel();
                        submitExtra();
                    }
                });

        // As in the other dialogs, the submit happens only inside the button callbacks, not after
        // show returns.
        AlertDialog alert11 = builder1.create();
        alert11.show();
    }
}
