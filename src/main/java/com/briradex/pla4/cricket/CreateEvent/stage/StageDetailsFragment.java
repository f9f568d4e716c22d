/*
 * Edits one stage of a tournament plan held as JSON: its name, whether entries are split into
 * groups, the group and winner counts, and the elimination rule with its computed match, round and
 * bye counts. onCreateView loads the basic data, the working plan and the saved plan, then
 * populateStage fills the views from planJson.plan for currentStage. Three TextWatchers and a
 * radio listener validate edits, and changing the grouping or group count after a rule is chosen
 * goes through resetStagePlan. storeStageInputs and saveStage write the screen back and carry
 * winners forward as the next stage's entries. Watchers and the radio listener are often detached
 * around programmatic updates so those updates skip validation and reset prompts.
 */
package com.briradex.pla4.cricket.CreateEvent.stage;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briradex.pla4.cricket.CreateEvent.bracket.RoundRobinFragment;
import com.briradex.pla4.cricket.CreateEvent.bracket.SingleEliminationFragment;
import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.SpecialUtil.AlertDialogHelper;
import com.briradex.pla4.cricket.SpecialUtil.BaseFragment;
import com.briradex.pla4.cricket.SpecialUtil.FormatUtil;

import org.json.JSONException;
import org.json.JSONObject;

import scionoftech.json.JsonDocument;
import scionoftech.json.JsonParser;

/**
 * Extends BaseFragment and uses its getDataManager, getSettings, showToast, setElevation and
 * progress-dialog calls. Each onCreateView re-reads the three JSON objects and currentStage from
 * the data manager before filling the views, so the text of the bound views and planJson together
 * hold the state being edited.
 */
public class StageDetailsFragment extends BaseFragment {

    /**
     * Bound in onCreateView. Many of these hold counts as text that later code parses with
     * Integer.parseInt, so their text is state and not only display: playersEntries and
     * playersTeamDuplicate carry the stage entries, playersPerGroup the group size, stageEntries
     * the cap for typed winners, and stageWinners the winner count that storeStageInputs and
     * saveStage write. stageWinnersInput is declared as a TextView yet takes typed winners through
     * stageWinnersWatcher, while staticWinnersView shows the total derived from the group inputs.
     */
    TextView stageName, stageWinnersText, playersEntries, playersTeam, directMovingCount, entriesDuplicate, rounds,
            stageWinnersInput, stageWinnersMarker, playersTeamDuplicate, playersPerGroup,
            staticWinnersView, byes, eliminationRule, stageWinners, stageEntries, groupsEliminated, matches, byesPerGroup,
            ptInGroup, stageEntriesText, matchesInGroup, roundsPerGroup, directlyMoving;
    /**
     * groupsInput is watched by groupsWatcher and winnersPerGroupInput by winnersWatcher. Any
     * programmatic setText on them runs the watcher unless it is detached first, which is why the
     * code removes and re-adds them around such calls.
     */
    EditText groupsInput, winnersPerGroupInput;
    /**
     * Visibility of these layouts encodes the screen mode: groupLayout, groupView,
     * groupLayoutPerMatch and staticWinnerLayout belong to the grouped mode, dynamicWinnerView to
     * typed winners, directMovingHide to the entries breakdown shown when directly moved
     * participants join this stage, and stageEntriesLayout to the plain entries text.
     * createMatchesLayout opens the elimination dialog and is hidden while the stage is locked.
     */
    LinearLayout createMatchesLayout, stageNameLayout, groupLayout, groupView,
            groupLayoutPerMatch, stageEntriesLayout, dynamicWinnerView, staticWinnerLayout, ruleLayout, directMovingHide;
    /**
     * Stage key, stage_one to stage_four, read from the data manager in onCreateView before
     * populateStage runs; it selects the object under planJson.plan that every read and write here
     * uses.
     */
    String currentStage;
    /**
     * Side output of nextPowerOfTwo: the exponent of the power of two it returned.
     * showMatchTypeDialog reads it right after calling nextPowerOfTwo, so that call must come
     * first; for example nextPowerOfTwo(6) returns 8 and leaves 3 here.
     */
    int roundCount;
    /**
     * saveLayout is hidden by setInputsEnabled(false) together with the create-matches button;
     * roundsByesLayout holds the rounds and byes shown for a stage without groups; bracketsLayout
     * opens the bracket fragment for currentStage.
     */
    RelativeLayout saveLayout, roundsByesLayout, bracketsLayout;
    /**
     * The checked id is R.id.yes for grouped entries and R.id.no otherwise. The save handler and
     * showMatchTypeDialog branch on it, and groupsDecisionListener is detached whenever code calls
     * check, so a programmatic change does not prompt a reset.
     */
    RadioGroup groupsDecision;
    /**
     * resetCard becomes visible only through setInputsEnabled(false), the locked state; groupCard
     * is hidden for a one-stage plan and when currentStage is the last stage of the plan.
     */
    CardView resetCard, groupCard;
    /**
     * tournamentJson supplies plan_type, one_stage to four_stage; planJson is the working plan
     * whose nested objects this fragment edits in place; savedPlanJson is only read, to decide
     * whether the saved stage already has a rule and may be locked.
     */
    JSONObject tournamentJson, planJson, savedPlanJson;
    /**
     * Chosen elimination rule in the plan's own spelling: empty, single elimination, double
     * elimination or round robin. populateStage loads it from the plan, the match dialog
     * overwrites it, the store and save methods write it back, and openStage passes it to the
     * bracket fragment.
     */
    String eliminationType = "";
    /**
     * Edit icon beside the stage name; hidden together with the rename listener while the stage is
     * locked.
     */
    ImageView titleEdit;

    /**
     * Rename dialog for the stage title. It changes only the stageName view; the new name reaches
     * planJson when storeStageInputs or saveStage writes stage_name. setInputsEnabled detaches and
     * reattaches this listener to lock or unlock renaming.
     */
    private View.OnClickListener stageNameClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            LayoutInflater li = LayoutInflater.from(getActivity());
            // Inflated with a null parent because the view is handed to the dialog builder, which
            // hosts it.
            View promptsView = li.inflate(R.layout.rename_group, null);

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                    getActivity());

            // set rename layout to alertdialog builder
            alertDialogBuilder.setView(promptsView);
            alertDialogBuilder.setTitle("Rename Stage");

            // Reuses the group-rename layout; replacing the hint makes the same field read as a
            // stage-name prompt.
            final EditText userInput = (EditText) promptsView.findViewById(R.id.groupname);
            userInput.setHint("Enter Stage Name");

            // set dialog buttons
            alertDialogBuilder
                    .setCancelable(true)
                    .setPositiveButton("Ok",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // use the entered text as the stage name
                                    if (userInput.length() != 0) {
                                        // Reached only for non-empty input, so pressing Ok on an
                                        // empty field keeps the current name.
                                        stageName.setText(userInput.getText().toString());
                                     }

                                }
                            })
                    .setNegativeButton("Cancel",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });

            // create alert dialog
            AlertDialog alertDialog = alertDialogBuilder.create();

            // show it
            alertDialog.show();
        }
    };

    /**
     * Dialog item labels. showMatchTypeDialog switches on these exact strings, so editing a label
     * without editing the matching case leaves that choice doing nothing.
     */
    final CharSequence[] eliminationOptions = {"Single Elimination / Knock off", "Double Elimination", "Round Robin"};

    /**
     * Fetches the three JSON objects, binds views, wires the reset, brackets, save, create-matches
     * and back handlers, then fills the screen. currentStage is read before populateStage("new",
     * "group_no") because populateStage indexes the plan with it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Fetched on every onCreateView; later handlers mutate planJson in place and then hand it
        // back through setScorecardPlanGame or setPlanGameAndSavedPlanGame.
        tournamentJson = getDataManager().getScorecardBasicData();
        planJson = getDataManager().getScorecardPlanGame();
        savedPlanJson = getDataManager().getSavedPlanGame();

        View view = inflater.inflate(R.layout.fragment_stage_details_teams, container, false);
        setElevation(view.findViewById(R.id.topbar));

        titleEdit = (ImageView) view.findViewById(R.id.title_edit);
        playersEntries = (TextView) view.findViewById(R.id.players_team_entries);
        stageWinnersInput = (TextView) view.findViewById(R.id.players_team_winners);
        playersTeam = (TextView) view.findViewById(R.id.players_team);
        directMovingCount = (TextView) view.findViewById(R.id.dm1);
        entriesDuplicate = (TextView) view.findViewById(R.id.players_team_entries_dupli);
        stageName = (TextView) view.findViewById(R.id.stage_name);
        directMovingHide = (LinearLayout) view.findViewById(R.id.dm_hide);
        directlyMoving = (TextView) view.findViewById(R.id.direclty_moving);
        groupsDecision = (RadioGroup) view.findViewById(R.id.groups_deci);
        groupLayout = (LinearLayout) view.findViewById(R.id.group_layout);
        groupView = (LinearLayout) view.findViewById(R.id.group_view);
        groupCard = (CardView) view.findViewById(R.id.group_container);
        stageEntriesText = (TextView) view.findViewById(R.id.stage_entries_txt);
        stageWinnersText = (TextView) view.findViewById(R.id.stage_winners_txt);
        stageWinnersMarker = (TextView) view.findViewById(R.id.stage_winners_marp);
        staticWinnersView = (TextView) view.findViewById(R.id.stage_winner_static);
        stageEntriesLayout = (LinearLayout) view.findViewById(R.id.stage_entries_view);

        dynamicWinnerView = (LinearLayout) view.findViewById(R.id.dynamic_winner_view);
        staticWinnerLayout = (LinearLayout) view.findViewById(R.id.static_winner_view);
        playersTeamDuplicate = (TextView) view.findViewById(R.id.players_team_duplicate1);
        groupsInput = (EditText) view.findViewById(R.id.groups);
        playersPerGroup = (TextView) view.findViewById(R.id.players_team_in_group);
        winnersPerGroupInput = (EditText) view.findViewById(R.id.winner_from_group);
        stageEntries = (TextView) view.findViewById(R.id.stage_enreies);
        stageWinners = (TextView) view.findViewById(R.id.stage_winners);
        eliminationRule = (TextView) view.findViewById(R.id.rule);
        matches = (TextView) view.findViewById(R.id.matches);
        groupsEliminated = (TextView) view.findViewById(R.id.groups_elimin);
        roundsByesLayout = (RelativeLayout) view.findViewById(R.id.rounds_byes_layout);
        rounds = (TextView) view.findViewById(R.id.rounds);
        byes = (TextView) view.findViewById(R.id.byes);
        ruleLayout = (LinearLayout) view.findViewById(R.id.rule_layout);
        groupLayoutPerMatch = (LinearLayout) view.findViewById(R.id.group_layout_per_match);
        bracketsLayout = (RelativeLayout) view.findViewById(R.id.brackets);
        ptInGroup = (TextView) view.findViewById(R.id.pt_in_group);
        matchesInGroup = (TextView) view.findViewById(R.id.matches_in_group);
        roundsPerGroup = (TextView) view.findViewById(R.id.rounds_per_group);
        byesPerGroup = (TextView) view.findViewById(R.id.byes_per_group);
        resetCard = (CardView) view.findViewById(R.id.reset_view);

        stageNameLayout = (LinearLayout) view.findViewById(R.id.stage_name_layout);
        // Renaming starts enabled; setInputsEnabled(false) removes this listener for a locked
        // stage.
        stageNameLayout.setOnClickListener(stageNameClickListener);
        // Reset button, shown only in the locked state. After confirmation it clears this stage
        // and every later one through resetStagePlan, reloads the screen, and forces the no-group
        // layout with every computed count back to 0.
        view.findViewById(R.id.reset_layout)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        getSettings().showTwoButtonDialog(getActivity(),
                                "Alert","Continue to reset all inputs (entries & eliminations) for this stage and all stages subsequent",
                                "Continue",
                                "Cancel",
                                false, new AlertDialogHelper.DualActionCallback() {
                                    @Override
                                    public void onPositive() {
                                        // resetStagePlan must run before populateStage: the reload
                                        // then reads the cleared plan with an empty rule, so
                                        // populateStage takes its unlocked path and sets
                                        // eliminationRule to N/A.
                                        resetStagePlan();
                                        // "reset" clears the winner and group inputs instead of
                                        // restoring them, and "group_no" checks the No radio,
                                        // matching the group_status no that the cleared plan
                                        // holds.
                                        populateStage("reset","group_no");
                                        groupLayout.setVisibility(View.GONE);
                                        groupLayoutPerMatch.setVisibility(View.GONE);
                                        groupView.setVisibility(View.GONE);
                                        staticWinnerLayout.setVisibility(View.GONE);
                                        dynamicWinnerView.setVisibility(View.VISIBLE);
                                        // The clear runs with the watcher detached, and the
                                        // watcher is attached again for later typing.
                                        stageWinnersInput.removeTextChangedListener(stageWinnersWatcher);
                                        stageWinnersInput.setText("");
                                        stageWinnersInput.addTextChangedListener(stageWinnersWatcher);
                                        // Every computed count goes back to 0 so the summary
                                        // matches the cleared plan; hiding ruleLayout marks that
                                        // no matches have been generated, which the save handler
                                        // checks.
                                        matches.setText("0");
                                        rounds.setText("0");
                                        byes.setText("0");
                                        groupsEliminated.setText("0");
                                        ptInGroup.setText("0");
                                        matchesInGroup.setText("0");
                                        roundsPerGroup.setText("0");
                                        byesPerGroup.setText("0");
                                        ruleLayout.setVisibility(View.GONE);
                                    }

                                    @Override
                                    public void onNegative() {

                                    }
                                });

                    }
                });

        currentStage = getDataManager().getCurrentStage();

        // Opens the bracket for this stage. The switch maps the stage key to the stage number
        // passed as "stage"; any other key does nothing.
        bracketsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                switch ( currentStage ) {
                    case "stage_one":
                        openStage("stage_one", "1");
                        break;
                    case "stage_two":
                        openStage("stage_two", "2");
                        break;
                    case "stage_three":
                        openStage("stage_three", "3");
                        break;
                    case "stage_four":
                        openStage("stage_four", "4");
                        break;
                }

            }
        });

        // Save runs tiered checks and calls saveStage only when winners are set and matches were
        // generated; a visible ruleLayout is the sign that an elimination rule was chosen or
        // loaded. A JSONException from reading plan_type is only printed.
        saveLayout = (RelativeLayout) view.findViewById(R.id.save);
        saveLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // A one-stage plan hides the group card, so only the typed winners field is
                    // checked here.
                    if (tournamentJson.get("plan_type").toString().equals("one_stage")) {
                        if (stageWinnersInput.getText().toString().equals("") || stageWinnersInput.getText().toString().equals("0")) {
                            showToast("Stage winners can't be empty or zero");
                        } else {

                            if (ruleLayout.getVisibility() == View.GONE)
                                showToast("Please generate matches");
                            else
                                saveStage();
                        }
                    } else {
                        // Grouped stage: both group inputs must be non-empty and non-zero, then
                        // the derived total in staticWinnersView must be set. With neither radio
                        // checked none of the branches runs and nothing is saved.
                        if (groupsDecision.getCheckedRadioButtonId() == R.id.yes) {

                            // validateGroupInputs shows its own toast when it returns false.
                            if (validateGroupInputs()) {
                                if (staticWinnersView.getText().toString().equals("") || staticWinnersView.getText().toString().equals("0")) {
                                    showToast("Stage winners can't be empty or zero");
                                } else {

                                    if (ruleLayout.getVisibility() == View.GONE)
                                        showToast("Please generate matches");
                                    else
                                        saveStage();
                                }
                            }

                        } else if (groupsDecision.getCheckedRadioButtonId() == R.id.no) {

                            // Ungrouped stage: typed winners are compared as text, so both an
                            // empty field and the literal 0 are refused.
                            if (stageWinnersInput.getText().toString().equals("") || stageWinnersInput.getText().toString().equals("0")) {
                                showToast("Stage winners can't be empty or zero");
                            } else {
                                if (ruleLayout.getVisibility() == View.GONE)
                                    showToast("Please generate matches");
                                else
                                    saveStage();
                            }
                        }
                    }
                } catch ( JSONException e ) {
                    e.printStackTrace();
                }
            }
        });


        // Create-matches button; showMatchTypeDialog applies its own winner check before offering
        // the choices.
        createMatchesLayout = (LinearLayout) view.findViewById(R.id.create_matches);
        createMatchesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                showMatchTypeDialog();
            }
        });



        // Back leaves without storing the on-screen inputs; what remains is only what earlier
        // handlers already gave the data manager, such as a reset.
        view.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openOverview();
            }
        });

        // "new" restores stored winners instead of clearing them; "group_no" matters only when the
        // stored group_status is not yes, where it leaves the No radio checked.
        populateStage("new", "group_no");


        getDataManager().setCurrentPage("StageDetails");

        return view;
    }

    /**
     * Opens the bracket fragment for a stage key, with s as its number. It stores the screen
     * inputs first, then builds the arguments from the plan: for an ungrouped stage n is
     * stage_entries and rounds come from nogroup, for a grouped one both are per group; w is the
     * directly moving count and data the group count.
     */
    private void openStage(String stage, String s) {
        try {
            showProgressDialog();
            Fragment fragment;
            Bundle bundle = new Bundle();
            // Must precede the reads below, which expect this stage's current inputs in planJson,
            // such as a freshly generated round count.
            storeStageInputs();
            // groups is stored as text, so it is parsed here; a stage cleared by resetStagePlan
            // stores "0", giving data 0.
            int data = Integer.parseInt(planJson.getJSONObject("plan").getJSONObject(stage)
                    .getJSONObject("group").getString("groups"));

            // group_status decides whether the bracket covers the whole stage or a single group.
            if (planJson.getJSONObject("plan").getJSONObject(stage).get("group_status").equals("no")) {
                // no_of_rounds is written as a string by storeStageInputs; org.json's getInt
                // converts a numeric string to an int.
                bundle.putInt("rounds", planJson.getJSONObject("plan").getJSONObject(stage)
                        .getJSONObject("nogroup").getInt("no_of_rounds"));
                bundle.putInt("n", Integer.parseInt(planJson.getJSONObject("plan").getJSONObject(stage)
                        .get("stage_entries").toString()));
            } else {
                int rounds = planJson.getJSONObject("plan").getJSONObject(stage)
                        .getJSONObject("group").getInt("rounds_per_group");

                // For a grouped stage the bracket is sized for one group: n is entries per group
                // and rounds the per-group rounds, e.g. 12 entries in 3 groups gives n 4.
                bundle.putInt("n", planJson.getJSONObject("plan").getJSONObject(stage)
                        .getJSONObject("group").getInt("entries_per_groups"));
                bundle.putInt("rounds", rounds);
            }

            // Passed whatever directly_moving_status holds; the bracket fragment receives it as w.
            bundle.putInt("w", Integer.parseInt(planJson.get("directly_moving_participants").toString()));
            bundle.putString("elimination", eliminationType);
            bundle.putString("frag","planmap");
            bundle.putString("stage", s);
            bundle.putString("stage_name", stage);
            bundle.putInt("data", data);
            hideProgressDialog();

            // Both elimination rules use the elimination bracket; any other rule text, including
            // an empty one or round robin, opens the round-robin fragment. Either replaces the
            // container without a back-stack entry.
            if (planJson.getJSONObject("plan").getJSONObject(stage).get("elimination_rule").equals("single elimination")
                    || planJson.getJSONObject("plan").getJSONObject(stage).get("elimination_rule").equals("double elimination")) {
                fragment = new SingleEliminationFragment();
                fragment.setArguments(bundle);
                getFragmentManager().beginTransaction().replace(R.id.create_container, fragment).commit();
            } else {
                fragment = new RoundRobinFragment();
                fragment.setArguments(bundle);
                getFragmentManager().beginTransaction().replace(R.id.create_container, fragment).commit();
            }

        } catch ( JSONException e ) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the screen's stage inputs into planJson and hands it to setScorecardPlanGame while staying
     * on screen. saveStage makes the same writes but calls setPlanGameAndSavedPlanGame and returns to the
     * overview, so a change to one must be mirrored in the other.
     */
    private void storeStageInputs() {
        try {
            JSONObject kk = planJson.getJSONObject("plan");
            JSONObject jsonObject = kk.getJSONObject(currentStage);
            jsonObject.put("elimination_rule", eliminationType);
            jsonObject.put("stage_name", stageName.getText().toString());

            // Grouped stage: per-group counts are copied from their views and the totals derived,
            // e.g. 3 groups with 2 rounds and 1 bye per group store total_rounds 6 and total_byes
            // 3.
            if (groupsDecision.getCheckedRadioButtonId() == R.id.yes) {
                jsonObject.put("group_status", "yes");
                JSONObject groupJson = jsonObject.getJSONObject("group");
                groupJson.put("groups", groupsInput.getText().toString());
                groupJson.put("entries_per_groups", playersPerGroup.getText().toString());
                groupJson.put("matches_per_group", matchesInGroup.getText().toString());
                groupJson.put("rounds_per_group", roundsPerGroup.getText().toString());
                groupJson.put("byes_per_group", byesPerGroup.getText().toString());
                groupJson.put("winners_per_group", winnersPerGroupInput.getText().toString());
                groupJson.put("total_matches", matches.getText().toString());
                // Integer.parseInt needs integers in groupsInput, roundsPerGroup and byesPerGroup;
                // an empty field throws NumberFormatException, which is not a JSONException and so
                // is not caught by this method. The two totals are stored as numbers while the
                // other fields are strings.
                groupJson.put("total_rounds", Integer.parseInt(groupsInput.getText().toString()) * Integer.parseInt(roundsPerGroup.getText().toString()));
                groupJson.put("total_byes", Integer.parseInt(groupsInput.getText().toString()) * Integer.parseInt(byesPerGroup.getText().toString()));

                jsonObject.put("group", groupJson);
                // In grouped mode stageWinners was set by winnersWatcher to groups times winners
                // per group; in the other branch it mirrors the typed winners.
                jsonObject.put("stage_winners", stageWinners.getText().toString());

            } else {
                // Ungrouped stage: only the nogroup counts are updated; the group object keeps
                // whatever it held.
                jsonObject.put("group_status", "no");
                JSONObject nogroupJson = jsonObject.getJSONObject("nogroup");
                nogroupJson.put("no_of_matches", matches.getText().toString());
                nogroupJson.put("no_of_rounds", rounds.getText().toString());
                nogroupJson.put("no_of_byes", byes.getText().toString());
                jsonObject.put("nogroup", nogroupJson);
                jsonObject.put("stage_winners", stageWinners.getText().toString());
            }

            // jsonObject is already the child of kk, so this re-put stores the same object.
            kk.put(currentStage, jsonObject);

            // winners of this stage (plus directly moved participants) become next stage entries
            switch ( currentStage ) {
                // There is no case for stage_four, so the last stage pushes its winners nowhere.
                case "stage_one":
                    // Example: stage one with 8 winners and 4 participants moving directly to
                    // stage_two sets stage_two entries to "12"; if they move to a later stage,
                    // stage_two gets just "8". The sum needs both values to parse as integers.
                    if (planJson.get("directly_moving_status").toString().equals("yes")) {
                        String entries = String.valueOf(Integer.parseInt(stageWinners.getText().toString()) + Integer.parseInt(planJson.get("directly_moving_participants").toString()));
                        if (planJson.get("directly_moving_where").toString().equals("stage_two"))
                            planJson.getJSONObject("plan").getJSONObject("stage_two").put("stage_entries", entries);
                        else
                            planJson.getJSONObject("plan").getJSONObject("stage_two").put("stage_entries", stageWinners.getText().toString());
                    } else
                        planJson.getJSONObject("plan").getJSONObject("stage_two").put("stage_entries", stageWinners.getText().toString());
                    break;
                case "stage_two":
                    if (planJson.get("directly_moving_status").toString().equals("yes")) {
                        String entries = String.valueOf(Integer.parseInt(stageWinners.getText().toString()) + Integer.parseInt(planJson.get("directly_moving_participants").toString()));
                        if (planJson.get("directly_moving_where").toString().equals("stage_three"))
                            planJson.getJSONObject("plan").getJSONObject("stage_three").put("stage_entries", entries);
                        else
                            planJson.getJSONObject("plan").getJSONObject("stage_three").put("stage_entries", stageWinners.getText().toString());
                    } else
                        planJson.getJSONObject("plan").getJSONObject("stage_three").put("stage_entries", stageWinners.getText().toString());
                    break;
                case "stage_three":
                    if (planJson.get("directly_moving_status").toString().equals("yes")) {
                        String entries = String.valueOf(Integer.parseInt(stageWinners.getText().toString()) + Integer.parseInt(planJson.get("directly_moving_participants").toString()));
                        if (planJson.get("directly_moving_where").toString().equals("stage_four"))
                            planJson.getJSONObject("plan").getJSONObject("stage_four").put("stage_entries", entries);
                        else
                            planJson.getJSONObject("plan").getJSONObject("stage_four").put("stage_entries", stageWinners.getText().toString());
                    } else
                        planJson.getJSONObject("plan").getJSONObject("stage_four").put("stage_entries", stageWinners.getText().toString());
                    break;
            }

            // Uses setScorecardPlanGame only, unlike saveStage, which calls
            // setPlanGameAndSavedPlanGame and then leaves the screen.
            getDataManager()
                    .setScorecardPlanGame(planJson);
        } catch ( JSONException e ) {
            e.printStackTrace();
        }
    }

    /**
     * Same writes as storeStageInputs, followed by setPlanGameAndSavedPlanGame and the return to the overview.
     * The save handler calls it only after the winner and matches checks pass.
     */
    private void saveStage() {
        try {
            JSONObject kk = planJson.getJSONObject("plan");
            JSONObject jsonObject = kk.getJSONObject(currentStage);
            jsonObject.put("elimination_rule", eliminationType);
            jsonObject.put("stage_name", stageName.getText().toString());

            if (groupsDecision.getCheckedRadioButtonId() == R.id.yes) {
                jsonObject.put("group_status", "yes");
                JSONObject groupJson = jsonObject.getJSONObject("group");
                groupJson.put("groups", groupsInput.getText().toString());
                groupJson.put("entries_per_groups", playersPerGroup.getText().toString());
                groupJson.put("matches_per_group", matchesInGroup.getText().toString());
                groupJson.put("rounds_per_group", roundsPerGroup.getText().toString());
                groupJson.put("byes_per_group", byesPerGroup.getText().toString());
                groupJson.put("winners_per_group", winnersPerGroupInput.getText().toString());
                groupJson.put("total_matches", matches.getText().toString());
                groupJson.put("total_rounds", Integer.parseInt(groupsInput.getText().toString()) * Integer.parseInt(roundsPerGroup.getText().toString()));
                groupJson.put("total_byes", Integer.parseInt(groupsInput.getText().toString()) * Integer.parseInt(byesPerGroup.getText().toString()));

                jsonObject.put("group", groupJson);
                jsonObject.put("stage_winners", stageWinners.getText().toString());

            } else {
                jsonObject.put("group_status", "no");
                JSONObject nogroupJson = jsonObject.getJSONObject("nogroup");
                nogroupJson.put("no_of_matches", matches.getText().toString());
                nogroupJson.put("no_of_rounds", rounds.getText().toString());
                nogroupJson.put("no_of_byes", byes.getText().toString());
                jsonObject.put("nogroup", nogroupJson);
                jsonObject.put("stage_winners", stageWinners.getText().toString());
            }

            kk.put(currentStage, jsonObject);

            // winners of this stage (plus directly moved participants) become next stage entries
            switch ( currentStage ) {
                case "stage_one":
                    if (planJson.get("directly_moving_status").toString().equals("yes")) {
                        String entries = String.valueOf(Integer.parseInt(stageWinners.getText().toString()) + Integer.parseInt(planJson.get("directly_moving_participants").toString()));
                        if (planJson.get("directly_moving_where").toString().equals("stage_two"))
                            planJson.getJSONObject("plan").getJSONObject("stage_two").put("stage_entries", entries);
                        else
                            planJson.getJSONObject("plan").getJSONObject("stage_two").put("stage_entries", stageWinners.getText().toString());
                    } else
                        planJson.getJSONObject("plan").getJSONObject("stage_two").put("stage_entries", stageWinners.getText().toString());
                    break;
                case "stage_two":
                    if (planJson.get("directly_moving_status").toString().equals("yes")) {
                        String entries = String.valueOf(Integer.parseInt(stageWinners.getText().toString()) + Integer.parseInt(planJson.get("directly_moving_participants").toString()));
                        if (planJson.get("directly_moving_where").toString().equals("stage_three"))
                            planJson.getJSONObject("plan").getJSONObject("stage_three").put("stage_entries", entries);
                        else
                            planJson.getJSONObject("plan").getJSONObject("stage_three").put("stage_entries", stageWinners.getText().toString());
                    } else
                        planJson.getJSONObject("plan").getJSONObject("stage_three").put("stage_entries", stageWinners.getText().toString());
                    break;
                case "stage_three":
                    if (planJson.get("directly_moving_status").toString().equals("yes")) {
                        String entries = String.valueOf(Integer.parseInt(stageWinners.getText().toString()) + Integer.parseInt(planJson.get("directly_moving_participants").toString()));
                        if (planJson.get("directly_moving_where").toString().equals("stage_four"))
                            planJson.getJSONObject("plan").getJSONObject("stage_four").put("stage_entries", entries);
                        else
                            planJson.getJSONObject("plan").getJSONObject("stage_four").put("stage_entries", stageWinners.getText().toString());
                    } else
                        planJson.getJSONObject("plan").getJSONObject("stage_four").put("stage_entries", stageWinners.getText().toString());
                    break;
            }

            // Runs after every write so the complete plan is handed over before openOverview
            // replaces this fragment.
            getDataManager()
                    .setPlanGameAndSavedPlanGame(planJson);
            openOverview();
        } catch ( JSONException e ) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the elimination choices once the winner count for the checked mode is set. Picking one
     * records the rule, computes matches, rounds and byes from the entry count, per group or for
     * the whole stage, writes them into the summary views and shows ruleLayout. Nothing reaches
     * the plan until storeStageInputs or saveStage runs.
     */
    private void showMatchTypeDialog() {
        // && binds tighter than ||, so this reads as (groups on and computed winners set) or
        // (groups off and typed winners set). The layout starts on No, since a one-stage plan hides
        // the groups card and never checks a radio; with neither checked the dialog would not open.
        if (groupsDecision.getCheckedRadioButtonId() == R.id.yes && !staticWinnersView.getText().toString().equals("")
                && !staticWinnersView.getText().toString().equals("0") ||
                groupsDecision.getCheckedRadioButtonId() == R.id.no && !stageWinnersInput.getText().toString().equals("")
                        && !stageWinnersInput.getText().toString().equals("0")) {

            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getActivity());
            builder.setTitle("Choose Matches");

            builder.setItems(eliminationOptions, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {
                    // Switching on the label rather than the index keeps each case tied to its
                    // text, whatever the order of eliminationOptions.
                    switch ( eliminationOptions[item].toString() ) {
                        case "Single Elimination / Knock off":
                            // Single elimination: each match knocks out one entry, so g entries
                            // need g-1 matches; byes fill up to the next power of two and rounds
                            // are its exponent. Example: g 6 gives 5 matches, 8 - 6 = 2 byes and 3
                            // rounds.
                            eliminationType = "single elimination";
                            eliminationRule.setText("Single Elimination / Knock off");
                            if (groupsDecision.getCheckedRadioButtonId() == R.id.yes) {
                                // Group size comes from playersPerGroup, which groupsWatcher
                                // derives as entries divided by groups; after a reset it reads
                                // "0", which parses to g 0.
                                int g = Integer.parseInt(playersPerGroup.getText().toString());
                                int matches1 = g - 1;
                                // nextPowerOfTwo must run before roundCount is read on the next
                                // line, since it is what sets roundCount.
                                int byes1 = nextPowerOfTwo(g) - g;
                                int rounds1 = roundCount;

                                // For g 0, Math.log gives negative infinity, so nextPowerOfTwo
                                // returns 0 and sets roundCount to Integer.MIN_VALUE while g-1 is
                                // -1; this override shows 0 for all three instead.
                                if (g == 0) {
                                    matches1 = 0;
                                    byes1 = 0;
                                    rounds1 = 0;
                                }

                                groupView.setVisibility(View.VISIBLE);
                                groupLayoutPerMatch.setVisibility(View.VISIBLE);
                                roundsByesLayout.setVisibility(View.GONE);

                                // Total matches are groups times per-group matches, e.g. 3 groups
                                // of 4 give 3 per group and 9 in all; groupsInput must hold an
                                // integer here. Stage-wide rounds and byes are zeroed since the
                                // grouped summary shows per-group values.
                                matches.setText(String.valueOf(Integer.parseInt(groupsInput.getText().toString()) * matches1));
                                rounds.setText("0");
                                byes.setText("0");
                                groupsEliminated.setText(groupsInput.getText().toString());
                                ptInGroup.setText(playersPerGroup.getText().toString());
                                matchesInGroup.setText(String.valueOf(matches1));
                                roundsPerGroup.setText(String.valueOf(rounds1));
                                byesPerGroup.setText(String.valueOf(byes1));
                            } else {
                                // Ungrouped: g is the whole stage's entry count from
                                // playersEntries, the counts go to the stage-wide views, and the
                                // per-group views are zeroed.
                                int g = Integer.parseInt(playersEntries.getText().toString());
                                int matches1 = g - 1;
                                int byes1 = nextPowerOfTwo(g) - g;
                                int rounds1 = roundCount;

                                if (g == 0) {
                                    matches1 = 0;
                                    byes1 = 0;
                                    rounds1 = 0;
                                }

                                groupView.setVisibility(View.GONE);
                                groupLayoutPerMatch.setVisibility(View.GONE);
                                roundsByesLayout.setVisibility(View.VISIBLE);

                                matches.setText(String.valueOf(matches1));
                                rounds.setText(String.valueOf(rounds1));
                                byes.setText(String.valueOf(byes1));

                                groupsEliminated.setText("0");
                                ptInGroup.setText("0");
                                matchesInGroup.setText("0");
                                roundsPerGroup.setText("0");
                                byesPerGroup.setText("0");
                            }

                            // A visible ruleLayout is what the save handler treats as matches
                            // having been generated, and eliminationRule no longer reads N/A, so
                            // later group edits prompt a reset.
                            ruleLayout.setVisibility(View.VISIBLE);

                            break;
                        case "Double Elimination":
                            // Double elimination: matches are 2(g-1)+1 and rounds one more than
                            // single elimination. Example: g 6 gives 11 matches, 4 rounds and 2
                            // byes.
                            eliminationType = "double elimination";
                            eliminationRule.setText("Double Elimination");

                            if (groupsDecision.getCheckedRadioButtonId() == R.id.yes) {
                                int g = Integer.parseInt(playersPerGroup.getText().toString());
                                int matches1 = g - 1;
                                int byes1 = nextPowerOfTwo(g) - g;
                                int rounds1 = roundCount + 1;
                                if (g == 0) {
                                    matches1 = 0;
                                    byes1 = 0;
                                    rounds1 = 0;
                                }

                                groupView.setVisibility(View.VISIBLE);
                                groupLayoutPerMatch.setVisibility(View.VISIBLE);
                                roundsByesLayout.setVisibility(View.GONE);

                                // Grouped total is groups times the per-group double-elimination
                                // count, e.g. 2 groups of 6 give 22 matches.
                                matches.setText(String.valueOf(Integer.parseInt(groupsInput.getText().toString()) * (matches1 * 2 + 1)));
                                rounds.setText("0");
                                byes.setText("0");
                                groupsEliminated.setText(groupsInput.getText().toString());
                                ptInGroup.setText(playersPerGroup.getText().toString());
                                matchesInGroup.setText(String.valueOf(matches1 * 2 + 1));
                                roundsPerGroup.setText(String.valueOf(rounds1));
                                byesPerGroup.setText(String.valueOf(byes1));
                            } else {
                                int g = Integer.parseInt(playersEntries.getText().toString());
                                int matches1 = g - 1;
                                int byes1 = nextPowerOfTwo(g) - g;
                                int rounds1 = roundCount + 1;

                                if (g == 0) {
                                    matches1 = 0;
                                    byes1 = 0;
                                    rounds1 = 0;
                                }

                                groupView.setVisibility(View.GONE);
                                groupLayoutPerMatch.setVisibility(View.GONE);
                                roundsByesLayout.setVisibility(View.VISIBLE);

                                matches.setText(String.valueOf(matches1 * 2 + 1));
                                rounds.setText(String.valueOf(rounds1));
                                byes.setText(String.valueOf(byes1));

                                groupsEliminated.setText("0");
                                ptInGroup.setText("0");
                                matchesInGroup.setText("0");
                                roundsPerGroup.setText("0");
                                byesPerGroup.setText("0");
                            }
                            ruleLayout.setVisibility(View.VISIBLE);

                            break;
                        case "Round Robin":
                            // Round robin: each pair meets once, so matches are g(g-1)/2; rounds
                            // are g-1 for an even g and g for an odd one, since one entry sits out
                            // each round then. Example: g 5 gives 10 matches in 5 rounds, g 6
                            // gives 15 in 5. Byes are always 0.
                            eliminationType = "round robin";
                            eliminationRule.setText("Round Robin");

                            if (groupsDecision.getCheckedRadioButtonId() == R.id.yes) {
                                int g = Integer.parseInt(playersPerGroup.getText().toString());
                                int rounds1 = g - 1;
                                // matches1 is computed before the odd-size adjustment below, so it
                                // always uses g-1.
                                int matches1 = g * rounds1 / 2;

                                if (g % 2 != 0)
                                    rounds1 = g;

                                if (g == 0) {
                                    matches1 = 0;
                                }

                                groupView.setVisibility(View.VISIBLE);
                                groupLayoutPerMatch.setVisibility(View.VISIBLE);
                                roundsByesLayout.setVisibility(View.GONE);

                                // Total is groups times per-group matches, e.g. 2 groups of 5 give
                                // 20.
                                matches.setText(String.valueOf(Integer.parseInt(groupsInput.getText().toString()) * matches1));
                                rounds.setText("0");
                                byes.setText("0");
                                groupsEliminated.setText(groupsInput.getText().toString());
                                ptInGroup.setText(playersPerGroup.getText().toString());
                                matchesInGroup.setText(String.valueOf(matches1));
                                roundsPerGroup.setText(String.valueOf(rounds1));
                                byesPerGroup.setText("0");
                            } else {
                                int g = Integer.parseInt(playersEntries.getText().toString());
                                int rounds1 = g - 1;
                                int matches1 = g * rounds1 / 2;

                                if (g % 2 != 0)
                                    rounds1 = g;

                                if (g == 0) {
                                    matches1 = 0;
                                }

                                groupView.setVisibility(View.GONE);
                                groupLayoutPerMatch.setVisibility(View.GONE);
                                roundsByesLayout.setVisibility(View.VISIBLE);

                                matches.setText(String.valueOf(matches1));
                                rounds.setText(String.valueOf(rounds1));
                                byes.setText("0");

                                groupsEliminated.setText("0");
                                ptInGroup.setText("0");
                                matchesInGroup.setText("0");
                                roundsPerGroup.setText("0");
                                byesPerGroup.setText("0");
                            }
                            ruleLayout.setVisibility(View.VISIBLE);

                            break;

                    }
                }
            });

            builder.show();
        } else {
            // Shown when the winner field for the checked mode is empty or 0, and also when
            // neither radio is checked.
            showToast("Stage Winners can't be zero or empty");
        }
    }

    // Smallest power of two not below val; its exponent is kept as the round count
    public int nextPowerOfTwo(int val) {
        // Takes log base 2 of val. Example: val 5 gives about 2.32, which is not whole, so
        // roundCount becomes 3 and 8 is returned. val 0 gives negative infinity, which equals its
        // own floor, so roundCount becomes Integer.MIN_VALUE and 0 is returned; callers override
        // the g 0 case.
        double result = Math.log(val) / Math.log(2.0);
        if (result == Math.floor(result)) {
            roundCount = (int) result;
            return (int) Math.pow(2.0, result);
        } else {
            // A fractional exponent is rounded up: floor plus one becomes both roundCount and the
            // exponent of the returned power.
            double floor = Math.floor(result);
            roundCount = (int) floor + 1;
            return (int) Math.pow(2.0, floor + 1.0);
        }
    }

    /**
     * Validates typed stage winners: a non-empty value must not be 0 or exceed the stage entries
     * in stageEntries, and an accepted value is copied into stageWinners, which store and save
     * write as stage_winners. A rejected value is cleared with the watcher detached so the clear
     * does not run it again. Clearing the field leaves stageWinners at its last accepted value.
     */
    TextWatcher stageWinnersWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (editable.length() != 0) {
                if (editable.toString().equals("0")) {
                    showToast("Value can't be zero");
                    stageWinnersInput.removeTextChangedListener(stageWinnersWatcher);
                    stageWinnersInput.setText("");
                    stageWinnersInput.addTextChangedListener(stageWinnersWatcher);
                } else if (Integer.parseInt(editable.toString()) > Integer.parseInt(stageEntries.getText().toString())) {
                    showToast("Value can't be grater than stage entries");
                    stageWinnersInput.removeTextChangedListener(stageWinnersWatcher);
                    stageWinnersInput.setText("");
                    stageWinnersInput.addTextChangedListener(stageWinnersWatcher);
                } else {
                    stageWinners.setText(editable.toString());
                }
            }
        }
    };

    /**
     * Fills the screen from planJson for currentStage. str "new" restores stored winners, any
     * other value clears winners and group inputs; s "group_yes" checks Yes when the stored stage
     * is not grouped, anything else checks No; a one-stage plan ignores both. A stage with a
     * stored rule is shown locked through setInputsEnabled and setWinnersEnabled; otherwise the
     * inputs unlock and eliminationRule reads N/A, the mark other handlers use for no rule chosen.
     */
    private void populateStage(String str, String s) {
        try {
            // Both group watchers are detached before any setText here; with a rule chosen,
            // groupsWatcher would otherwise open a reset prompt on each programmatic change.
            groupsInput.removeTextChangedListener(groupsWatcher);
            winnersPerGroupInput.removeTextChangedListener(winnersWatcher);

            // Loaded first so openStage and the store methods keep the stored rule unless the
            // match dialog replaces it.
            eliminationType = planJson.getJSONObject("plan").getJSONObject(currentStage).get("elimination_rule").toString();

            // One-stage plan: always the stage_one name, no groups and no direct-moving breakdown;
            // typed winners are the tournament winners.
            if (tournamentJson.get("plan_type").toString().equals("one_stage")) {
                stageName.setText(planJson.getJSONObject("plan").getJSONObject("stage_one").get("stage_name").toString());
                // Attached before the winners are restored below, so restoring a stored value runs
                // the watcher against stageEntries, which is filled first.
                stageWinnersInput.addTextChangedListener(stageWinnersWatcher);
                directMovingHide.setVisibility(View.GONE);
                stageEntriesLayout.setVisibility(View.VISIBLE);

                // The entry text depends on whether some participants skip this stage by moving
                // directly to a later one.
                if (planJson.get("directly_moving_status").toString().equals("yes")) {
                    String s1 = "<b>" + stageName.getText().toString() + "</b> Entries are <b> Participants in tournament </b> who are not directly moved to any stage.";
                    stageEntriesText.setText(FormatUtil.fromHtml("<html>" + s1 + "</html>"));
                } else {
                    stageEntriesText.setText(FormatUtil.fromHtml("<html>" + "Stage Entries are <b> Participants in tournament</b>" + "</html>"));
                }
                String s2 = "<b>" + stageName.getText().toString() + "</b> Winner(s) are Tournament Winners";
                stageWinnersText.setText(FormatUtil.fromHtml("<html>" + s2 + "</html>"));

                if (!planJson.getJSONObject("plan").getJSONObject(currentStage).get("stage_entries").toString().equals("0"))
                    playersEntries.setText(planJson.getJSONObject("plan").getJSONObject(currentStage).get("stage_entries").toString());
                else
                    playersEntries.setText("0");

                dynamicWinnerView.setVisibility(View.VISIBLE);
                groupCard.setVisibility(View.GONE);
                staticWinnerLayout.setVisibility(View.GONE);
                groupLayoutPerMatch.setVisibility(View.GONE);
                groupView.setVisibility(View.GONE);

                if (!planJson.getJSONObject("plan").getJSONObject(currentStage).get("stage_entries").toString().equals("0"))
                    stageEntries.setText(planJson.getJSONObject("plan").getJSONObject(currentStage).get("stage_entries").toString());
                else
                    stageEntries.setText("0");

                if (!planJson.getJSONObject("plan").getJSONObject(currentStage).get("stage_winners").toString().equals("0")) {
                    stageWinnersInput.setText(planJson.getJSONObject("plan").getJSONObject(currentStage).get("stage_winners").toString());
                    stageWinners.setText(planJson.getJSONObject("plan").getJSONObject(currentStage).get("stage_winners").toString());
                }
                // The reset card starts hidden here; setInputsEnabled(false) below shows it when
                // the saved plan has a rule for this stage.
                resetCard.setVisibility(View.GONE);

                // A stored rule means matches were generated: the locked summary comes from the
                // nogroup counts, since a one-stage plan never groups. An empty rule unlocks the
                // inputs and shows N/A.
                if (!planJson.getJSONObject("plan").getJSONObject(currentStage).get("elimination_rule").toString().equals("")) {
                    ruleLayout.setVisibility(View.VISIBLE);
                    // In a one-stage plan typed winners are locked as well when the saved plan has
                    // a rule.
                    setInputsEnabled(false);
                    setWinnersEnabled(false);

                    matches.setText(planJson.getJSONObject("plan").getJSONObject(currentStage).getJSONObject("nogroup").get("no_of_matches").toString());
                    rounds.setText(planJson.getJSONObject("plan").getJSONObject(currentStage).getJSONObject("nogroup").get("no_of_rounds").toString());
                    byes.setText(planJson.getJSONObject("plan").getJSONObject(currentStage).getJSONObject("nogroup").get("no_of_byes").toString());

                    switch ( planJson.getJSONObject("plan").getJSONObject(currentStage).get("elimination_rule").toString() ) {
                        case "single elimination":
                            eliminationRule.setText("Single Elimination");
                            break;
                        case "double elimination":
                            eliminationRule.setText("Double Elimination");
                            break;
                        case "round robin":
                            eliminationRule.setText("Round Robin");
                            break;
                    }
                } else {
                    setInputsEnabled(true);
                    setWinnersEnabled(true);
                    eliminationRule.setText("N/A");
                    ruleLayout.setVisibility(View.GONE);
                }

            } else {
                // Multi-stage plan: winners are restored or cleared according to str before the
                // per-stage texts are set.
                stageName.setText(planJson.getJSONObject("plan").getJSONObject(currentStage).get("stage_name").toString());
                // Restores stored winners into both the typed and the derived field with the
                // watcher detached; a stored 0 leaves both fields as they are.
                if (str.equals("new")) {
                    if (!planJson.getJSONObject("plan").getJSONObject(currentStage).get("stage_winners").toString().equals("0")) {
                        stageWinnersInput.removeTextChangedListener(stageWinnersWatcher);
                        stageWinnersInput.setText(planJson.getJSONObject("plan")
                                .getJSONObject(currentStage).get("stage_winners").toString());

                        staticWinnersView.setText(planJson.getJSONObject("plan")
                                .getJSONObject(currentStage).get("stage_winners").toString());
                    }
                } else {
                    // Reset path: winners and group inputs are cleared. groupsWatcher was detached
                    // at the top, so clearing groupsInput does not run it before it is attached
                    // again.
                    stageWinnersInput.removeTextChangedListener(stageWinnersWatcher);
                    stageWinnersInput.setText("0");
                    staticWinnersView.setText("0");
                    groupsInput.setText("");
                    groupsInput.addTextChangedListener(groupsWatcher);
                    winnersPerGroupInput.removeTextChangedListener(winnersWatcher);
                    winnersPerGroupInput.setText("");
                    winnersPerGroupInput.addTextChangedListener(winnersWatcher);
                    playersPerGroup.setText("0");
                }
                // From here on stageWinnersWatcher validates typed winners.
                stageWinnersInput.addTextChangedListener(stageWinnersWatcher);

                // Per-stage texts: where entries come from and where winners go. A stage receiving
                // directly moved participants shows a breakdown of previous-stage winners, the
                // directly moving count and the summed entries in place of the plain entries
                // layout.
                switch ( currentStage ) {
                    case "stage_one":
                        directMovingHide.setVisibility(View.GONE);
                        stageEntriesLayout.setVisibility(View.VISIBLE);
                        if (planJson.get("directly_moving_status").toString().equals("yes")) {
                            String s1 = "<b>" + stageName.getText().toString() + "</b> Entries are <b> Participants in tournament </b> who are not directly moved to any stage.";
                            stageEntriesText.setText(FormatUtil.fromHtml("<html>" + s1 + "</html>"));
                        } else {
                            stageEntriesText.setText(FormatUtil.fromHtml("<html>" + "Stage Entries are <b> Participants in tournament</b>" + "</html>"));
                        }

                        if (tournamentJson.get("plan_type").toString().equals("one_stage")) {
                            stageWinnersText.setText(FormatUtil.fromHtml("<html>" + "<b>Stage winner</b> is Tournament Winner" + "</html>"));
                            stageWinnersMarker.setText(" - Tournament Winners");
                        } else {
                            String s1 = "<b>" + stageName.getText().toString() + "</b> Winners will play in <b>"
                                    + planJson.getJSONObject("plan").getJSONObject("stage_two").get("stage_name").toString() + "</b>";
                            stageWinnersText.setText(FormatUtil.fromHtml("<html>" + s1 + "</html>"));
                            stageWinnersMarker.setText(" - Stage 2 Entries");
                        }
                        break;
                    case "stage_two":
                        // Breakdown example: stage one winners 8 plus 4 directly moved show 8, 4
                        // and the stored entries, which storeStageInputs set to 12.
                        if (planJson.get("directly_moving_status").toString().equals("yes") && planJson.get("directly_moving_where").toString().equals("stage_two")){
                            directMovingHide.setVisibility(View.VISIBLE);
                            stageEntriesLayout.setVisibility(View.GONE);

                            // playersTeam shows the previous stage's stored winners, which with
                            // directMovingCount make up the entries shown in entriesDuplicate.
                            playersTeam.setText(planJson.getJSONObject("plan").getJSONObject("stage_one").get("stage_winners").toString());
                            directMovingCount.setText(planJson.get("directly_moving_participants").toString());
                            entriesDuplicate.setText(planJson.getJSONObject("plan").getJSONObject("stage_two").get("stage_entries").toString());
                            String s1 = "<b>" + stageName.getText().toString() + "</b> Entries are <b>" + planJson.getJSONObject("plan").getJSONObject("stage_one").get("stage_name").toString()
                                    + "</b> Winners and <b>" + planJson.get("directly_moving_participants").toString() + "</b> Directly moved players";
                            stageEntriesText.setText(FormatUtil.fromHtml("<html>" + s1 + "</html>"));

                        // When plan_type ends the plan at this stage its winners are labelled
                        // tournament winners; otherwise they feed the next stage, whose name is
                        // read from the plan.
                        if (tournamentJson.get("plan_type").toString().equals("two_stage")){
                            stageWinnersText.setText(FormatUtil.fromHtml("<html>" + "<b>Stage winner</b> is Tournament Winner" + "</html>"));
                            stageWinnersMarker.setText(" - Tournament Winners");
                        } else {
                            String s2 = "<b>" + stageName.getText().toString() + "</b> Winners will play in <b>"
                                    + planJson.getJSONObject("plan").getJSONObject("stage_three").get("stage_name").toString() + "</b>";
                            stageWinnersText.setText(FormatUtil.fromHtml("<html>" + s2 + "</html>"));
                            stageWinnersMarker.setText(" - Stage 3 Entries");
                        }}else {
                            String s1 = "<b>" + stageName.getText().toString() + "</b> Entries are <b>"
                                    + planJson.getJSONObject("plan").getJSONObject("stage_one").get("stage_name").toString() + "</b> Winners";
                            stageEntriesText.setText(FormatUtil.fromHtml("<html>" + s1 + "</html>"));

                            if (tournamentJson.get("plan_type").toString().equals("two_stage")){
                                stageWinnersText.setText(FormatUtil.fromHtml("<html>" + "<b>Stage winner</b> is Tournament Winner" + "</html>"));
                                stageWinnersMarker.setText(" - Tournament Winners");
                            } else {
                                String s2 = "<b>" + stageName.getText().toString() + "</b> Winners will play in <b>"
                                        + planJson.getJSONObject("plan").getJSONObject("stage_three").get("stage_name").toString() + "</b>";
                                stageWinnersText.setText(FormatUtil.fromHtml("<html>" + s2 + "</html>"));
                                stageWinnersMarker.setText(" - Stage 3 Entries");
                            }
                            directMovingHide.setVisibility(View.GONE);
                            stageEntriesLayout.setVisibility(View.VISIBLE);
                        }

                        // A stage that ends the plan hides the group card, so the final stage
                        // offers no grouping; stage three and stage four do the same below.
                        if (tournamentJson.get("plan_type").toString().equals("two_stage"))
                            groupCard.setVisibility(View.GONE);
                        break;
                    case "stage_three":
                        if (planJson.get("directly_moving_status").toString().equals("yes") && planJson.get("directly_moving_where").toString().equals("stage_three")){
                            directMovingHide.setVisibility(View.VISIBLE);
                            stageEntriesLayout.setVisibility(View.GONE);

                            playersTeam.setText(planJson.getJSONObject("plan").getJSONObject("stage_two").get("stage_winners").toString());
                            directMovingCount.setText(planJson.get("directly_moving_participants").toString());
                            entriesDuplicate.setText(planJson.getJSONObject("plan").getJSONObject("stage_three").get("stage_entries").toString());
                            String s2 = "<b>" + stageName.getText().toString() + "</b> Entries are <b>" + planJson.getJSONObject("plan").getJSONObject("stage_two").get("stage_name").toString()
                                    + "</b> Winners and <b>" + planJson.get("directly_moving_participants").toString() + "</b> Directly moved players";
                            stageEntriesText.setText(FormatUtil.fromHtml("<html>" + s2 + "</html>"));

                            if (tournamentJson.get("plan_type").toString().equals("three_stage")){
                                stageWinnersText.setText(FormatUtil.fromHtml("<html>" + "<b>Stage winner</b> is Tournament Winner" + "</html>"));
                                stageWinnersMarker.setText(" - Tournament Winners");
                            } else {
                                String s1 = "<b>" + stageName.getText().toString() + "</b> Winners will play in <b>"
                                        + planJson.getJSONObject("plan").getJSONObject("stage_four").get("stage_name").toString() + "</b>";
                                stageWinnersText.setText(FormatUtil.fromHtml("<html>" + s1 + "</html>"));
                                stageWinnersMarker.setText(" - Stage 4 Entries");
                            }}else {
                            directMovingHide.setVisibility(View.GONE);
                            stageEntriesLayout.setVisibility(View.VISIBLE);
                            String s2 = "<b>" + stageName.getText().toString() + "</b> Entries are <b>"
                                    + planJson.getJSONObject("plan").getJSONObject("stage_two").get("stage_name").toString() + "</b> Winners";
                            stageEntriesText.setText(FormatUtil.fromHtml("<html>" + s2 + "</html>"));

                            if (tournamentJson.get("plan_type").toString().equals("three_stage")){
                                stageWinnersText.setText(FormatUtil.fromHtml("<html>" + "<b>Stage winner</b> is Tournament Winner" + "</html>"));
                                stageWinnersMarker.setText(" - Tournament Winners");
                            } else {
                                String s1 = "<b>" + stageName.getText().toString() + "</b> Winners will play in <b>"
                                        + planJson.getJSONObject("plan").getJSONObject("stage_four").get("stage_name").toString() + "</b>";
                                stageWinnersText.setText(FormatUtil.fromHtml("<html>" + s1 + "</html>"));
                                stageWinnersMarker.setText(" - Stage 4 Entries");
                            }
                        }


                        if (tournamentJson.get("plan_type").toString().equals("three_stage"))
                            groupCard.setVisibility(View.GONE);
                        break;
                    case "stage_four":
                        if (planJson.get("directly_moving_status").toString().equals("yes") && planJson.get("directly_moving_where").toString().equals("stage_four")){
                            directMovingHide.setVisibility(View.VISIBLE);
                            stageEntriesLayout.setVisibility(View.GONE);
                            playersTeam.setText(planJson.getJSONObject("plan").getJSONObject("stage_three").get("stage_winners").toString());
                            directMovingCount.setText(planJson.get("directly_moving_participants").toString());
                            entriesDuplicate.setText(planJson.getJSONObject("plan").getJSONObject("stage_four").get("stage_entries").toString());
                            String s2 = "<b>" + stageName.getText().toString() + "</b> Entries are <b>" + planJson.getJSONObject("plan").getJSONObject("stage_three").get("stage_name").toString()
                                    + "</b> Winners and <b>" + planJson.get("directly_moving_participants").toString() + "</b> Directly moved players";
                            stageEntriesText.setText(FormatUtil.fromHtml("<html>" + s2 + "</html>"));
                            String s3 = "<b>" + stageName.getText().toString() + "</b> Winner(s) are Tournament Winners";
                            stageWinnersText.setText(FormatUtil.fromHtml("<html>" + s3 + "</html>"));
                            stageWinnersMarker.setText(" - Tournament Winners");
                        }else {
                            directMovingHide.setVisibility(View.GONE);
                            stageEntriesLayout.setVisibility(View.VISIBLE);
                            String s2 = "<b>" + stageName.getText().toString() + "</b> Entries are <b>"
                                    + planJson.getJSONObject("plan").getJSONObject("stage_three").get("stage_name").toString() + "</b> Winners";
                            stageEntriesText.setText(FormatUtil.fromHtml("<html>" + s2 + "</html>"));
                            String s3 = "<b>" + stageName.getText().toString() + "</b> Winner(s) are Tournament Winners";
                            stageWinnersText.setText(FormatUtil.fromHtml("<html>" + s3 + "</html>"));
                            stageWinnersMarker.setText(" - Tournament Winners");
                        }

                        if (tournamentJson.get("plan_type").toString().equals("four_stage"))
                            groupCard.setVisibility(View.GONE);
                        break;
                }

                // Both views show stage_entries: groupsWatcher divides playersTeamDuplicate by the
                // group count and compares that count against playersEntries.
                if (!planJson.getJSONObject("plan").getJSONObject(currentStage).get("stage_entries").toString().equals("0"))
                    playersEntries.setText(planJson.getJSONObject("plan").getJSONObject(currentStage).get("stage_entries").toString());
                else
                    playersEntries.setText("0");

                if (!planJson.getJSONObject("plan").getJSONObject(currentStage).get("stage_entries").toString().equals("0"))
                    playersTeamDuplicate.setText(planJson.getJSONObject("plan").getJSONObject(currentStage).get("stage_entries").toString());
                else
                    playersTeamDuplicate.setText("0");

                // Stored grouped stage: Yes is checked with the radio listener detached so no
                // reset prompt appears, and on a fresh load the group inputs are restored while
                // their watchers are still detached from the top of this method.
                if (planJson.getJSONObject("plan").getJSONObject(currentStage).get("group_status").toString().equals("yes")) {
                    groupsDecision.setOnCheckedChangeListener(null);
                    groupsDecision.check(R.id.yes);
                    groupLayout.setVisibility(View.VISIBLE);
                    dynamicWinnerView.setVisibility(View.GONE);

                    if (!planJson.getJSONObject("plan").getJSONObject(currentStage).getJSONObject("group").get("groups").toString().equals("0"))
                        groupsInput.setText(planJson.getJSONObject("plan").getJSONObject(currentStage).getJSONObject("group").get("groups").toString());
                    else
                        groupsInput.setText("0");

                    // Attached only after the stored count is in place, so only later typing is
                    // validated.
                    groupsInput.addTextChangedListener(groupsWatcher);

                    if (!planJson.getJSONObject("plan").getJSONObject(currentStage).getJSONObject("group").get("entries_per_groups").toString().equals("0"))
                        playersPerGroup.setText(planJson.getJSONObject("plan").getJSONObject(currentStage).getJSONObject("group").get("entries_per_groups").toString());
                    else
                        playersPerGroup.setText("0");

                    if (!planJson.getJSONObject("plan").getJSONObject(currentStage).getJSONObject("group").get("winners_per_group").toString().equals("0")) {
                        winnersPerGroupInput.removeTextChangedListener(winnersWatcher);
                        winnersPerGroupInput.setText(planJson.getJSONObject("plan").getJSONObject(currentStage).getJSONObject("group").get("winners_per_group").toString());
                    } else
                        winnersPerGroupInput.setText("0");

                    winnersPerGroupInput.addTextChangedListener(winnersWatcher);


                    if (!planJson.getJSONObject("plan").getJSONObject(currentStage).get("stage_entries").toString().equals("0"))
                        stageEntries.setText(planJson.getJSONObject("plan").getJSONObject(currentStage).get("stage_entries").toString());
                    else
                        stageEntries.setText("0");

                    if (!planJson.getJSONObject("plan").getJSONObject(currentStage).get("stage_winners").toString().equals("0")) {
                        stageWinners.setText(planJson.getJSONObject("plan").getJSONObject(currentStage).get("stage_winners").toString());
                    } else
                        stageWinners.setText("0");

                    // Stored rule on a grouped stage: the inputs are locked and the per-group
                    // summary comes from the group object. setWinnersEnabled is not called because
                    // winners here are derived, not typed.
                    if (!planJson.getJSONObject("plan").getJSONObject(currentStage).get("elimination_rule").toString().equals("")) {
                        ruleLayout.setVisibility(View.VISIBLE);
                        setInputsEnabled(false);

                        roundsByesLayout.setVisibility(View.GONE);
                        groupLayoutPerMatch.setVisibility(View.VISIBLE);

                        // total_matches fills the overall matches view while rounds and byes are
                        // shown per group; the stage-wide rounds and byes layout is hidden in this
                        // mode.
                        matches.setText(planJson.getJSONObject("plan").getJSONObject(currentStage).getJSONObject("group").get("total_matches").toString());
                        groupsEliminated.setText(planJson.getJSONObject("plan").getJSONObject(currentStage).getJSONObject("group").get("groups").toString());
                        ptInGroup.setText(planJson.getJSONObject("plan").getJSONObject(currentStage).getJSONObject("group").get("entries_per_groups").toString());
                        matchesInGroup.setText(planJson.getJSONObject("plan").getJSONObject(currentStage).getJSONObject("group").get("matches_per_group").toString());
                        roundsPerGroup.setText(planJson.getJSONObject("plan").getJSONObject(currentStage).getJSONObject("group").get("rounds_per_group").toString());
                        byesPerGroup.setText(planJson.getJSONObject("plan").getJSONObject(currentStage).getJSONObject("group").get("byes_per_group").toString());

                        switch ( planJson.getJSONObject("plan").getJSONObject(currentStage).get("elimination_rule").toString() ) {
                            case "single elimination":
                                eliminationRule.setText("Single Elimination");
                                break;
                            case "double elimination":
                                eliminationRule.setText("Double Elimination");
                                break;
                            case "round robin":
                                eliminationRule.setText("Round Robin");
                                break;

                        }
                    } else {
                        setInputsEnabled(true);
                        eliminationRule.setText("N/A");
                        ruleLayout.setVisibility(View.GONE);
                    }
                } else {
                    // Ungrouped or just-reset stage. The radio listener is still detached, so
                    // checking Yes or No by s opens no prompt. The group views are hidden here
                    // even for group_yes; callers passing group_yes make them visible after this
                    // returns.
                    groupsDecision.setOnCheckedChangeListener(null);
                    if (s.equals("group_yes"))
                        groupsDecision.check(R.id.yes);
                    else
                        groupsDecision.check(R.id.no);

                    groupLayout.setVisibility(View.GONE);
                    staticWinnerLayout.setVisibility(View.GONE);
                    groupLayoutPerMatch.setVisibility(View.GONE);
                    groupView.setVisibility(View.GONE);
                    // Remove then add, so the attach already made on the reset path is not
                    // doubled.
                    groupsInput.removeTextChangedListener(groupsWatcher);
                    groupsInput.addTextChangedListener(groupsWatcher);
                    winnersPerGroupInput.removeTextChangedListener(winnersWatcher);
                    winnersPerGroupInput.addTextChangedListener(winnersWatcher);

                    if (!planJson.getJSONObject("plan").getJSONObject(currentStage).get("stage_entries").toString().equals("0"))
                        stageEntries.setText(planJson.getJSONObject("plan").getJSONObject(currentStage).get("stage_entries").toString());
                    else
                        stageEntries.setText("0");

                    if (!planJson.getJSONObject("plan").getJSONObject(currentStage).get("stage_winners").toString().equals("0")) {
                        stageWinners.setText(planJson.getJSONObject("plan").getJSONObject(currentStage).get("stage_winners").toString());
                    } else
                        stageWinners.setText("0");

                    // Stored rule on an ungrouped stage: inputs and typed winners are locked and
                    // the nogroup summary is shown.
                    if (!planJson.getJSONObject("plan").getJSONObject(currentStage).get("elimination_rule").toString().equals("")) {
                        ruleLayout.setVisibility(View.VISIBLE);
                        setInputsEnabled(false);
                        setWinnersEnabled(false);

                        matches.setText(planJson.getJSONObject("plan").getJSONObject(currentStage).getJSONObject("nogroup").get("no_of_matches").toString());
                        rounds.setText(planJson.getJSONObject("plan").getJSONObject(currentStage).getJSONObject("nogroup").get("no_of_rounds").toString());
                        byes.setText(planJson.getJSONObject("plan").getJSONObject(currentStage).getJSONObject("nogroup").get("no_of_byes").toString());

                        switch ( planJson.getJSONObject("plan").getJSONObject(currentStage).get("elimination_rule").toString() ) {
                            case "single elimination":
                                eliminationRule.setText("Single Elimination");
                                break;
                            case "double elimination":
                                eliminationRule.setText("Double Elimination");
                                break;
                            case "round robin":
                                eliminationRule.setText("Round Robin");
                                break;
                        }
                    } else {
                        setInputsEnabled(true);
                        setWinnersEnabled(true);
                        eliminationRule.setText("N/A");
                        ruleLayout.setVisibility(View.GONE);
                    }

                }

                // Reattached last so the check calls above stay silent; the one-stage branch never
                // attaches it.
                groupsDecision.setOnCheckedChangeListener(groupsDecisionListener);
            }

        } catch ( JSONException e ) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the container with the overview fragment without adding a back-stack entry.
     */
    public void openOverview(){

        getFragmentManager().beginTransaction().replace(R.id.create_container, new TournamentDefineFragment()).commit();
    }


    /**
     * Locks or unlocks the editing controls, but only when the saved plan already has a rule for
     * this stage; otherwise it just hides the reset card and leaves the controls as they are.
     * Locked means renaming off, edit icon hidden, group inputs disabled with a plain border, the
     * radio, create-matches and save hidden, and reset shown, so editing a saved stage goes
     * through the reset card.
     */
    private void setInputsEnabled(boolean isEnabled) {

        try {
            // savedPlanJson is the object fetched in onCreateView; this fragment never reassigns
            // it.
            if (!savedPlanJson.getJSONObject("plan")
                    .getJSONObject(currentStage).get("elimination_rule").toString().equals("")) {

                if (isEnabled) {
                    stageNameLayout.setOnClickListener(stageNameClickListener);
                    titleEdit.setVisibility(View.VISIBLE);
                    groupsInput.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.rectangle_border_dotted_orange));
                    groupsInput.setEnabled(true);
                    winnersPerGroupInput.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.rectangle_border_dotted_orange));
                    winnersPerGroupInput.setEnabled(true);
                    resetCard.setVisibility(View.GONE);
                    groupsDecision.setVisibility(View.VISIBLE);

                    createMatchesLayout.setVisibility(View.VISIBLE);
                    saveLayout.setVisibility(View.VISIBLE);

                } else {
                    stageNameLayout.setOnClickListener(null);
                    titleEdit.setVisibility(View.GONE);
                    groupsInput.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.rectangle_border));
                    groupsInput.setEnabled(false);
                    winnersPerGroupInput.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.rectangle_border));
                    winnersPerGroupInput.setEnabled(false);
                    resetCard.setVisibility(View.VISIBLE);
                    groupsDecision.setVisibility(View.GONE);

                    createMatchesLayout.setVisibility(View.GONE);
                    saveLayout.setVisibility(View.GONE);
                }

            } else {
                resetCard.setVisibility(View.GONE);
            }

        } catch ( JSONException e ) {
            e.printStackTrace();
        }

    }

    /**
     * Same saved-rule condition as setInputsEnabled, applied to the typed winners field; with no
     * saved rule it changes nothing.
     */
    private void setWinnersEnabled(boolean isEnabled) {

        try {
            if (!savedPlanJson.getJSONObject("plan")
                    .getJSONObject(currentStage).get("elimination_rule").toString().equals("")) {
                if (isEnabled) {
                    stageWinnersInput.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.rectangle_border_dotted_orange));
                    stageWinnersInput.setEnabled(true);
                } else {
                    stageWinnersInput.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.rectangle_border));
                    stageWinnersInput.setEnabled(false);
                }
            }
        } catch ( JSONException e ) {
            e.printStackTrace();
        }

    }

    /**
     * Handles the group Yes/No choice. Before a rule is chosen, when eliminationRule reads N/A, it
     * only swaps the grouped and typed-winner layouts. Once a rule exists, switching asks for a
     * reset: Continue clears this and later stages and reloads in the new mode, Cancel puts the
     * radio back with this listener detached so the revert does not call it again.
     */
    private RadioGroup.OnCheckedChangeListener groupsDecisionListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int i) {
            if (i == R.id.yes) {
                if (!eliminationRule.getText().toString().equals("N/A")) {
                    getSettings().showTwoButtonDialog(getActivity(),
                            "Alert",
                            "Continue to reset all inputs (entries & eliminations) for this stage and all stages subsequent",
                            "Continue",
                            "Cancel",
                            false, new AlertDialogHelper.DualActionCallback() {
                                @Override
                                public void onPositive() {
                                    // Reset first so the reload finds an unlocked stage; group_yes
                                    // makes populateStage check Yes, and since that path hides the
                                    // group views they are shown again right after.
                                    resetStagePlan();
                                    populateStage("reset","group_yes");
                                    groupLayout.setVisibility(View.VISIBLE);
                                    groupLayoutPerMatch.setVisibility(View.VISIBLE);
                                    groupView.setVisibility(View.VISIBLE);
                                    staticWinnerLayout.setVisibility(View.VISIBLE);
                                    dynamicWinnerView.setVisibility(View.GONE);
                                    // Cleared before the watcher is cycled, so groupsWatcher runs
                                    // on the empty text; eliminationRule already reads N/A after
                                    // the reload and empty text is ignored, so nothing changes.
                                    groupsInput.setText("");
                                    groupsInput.removeTextChangedListener(groupsWatcher);
                                    groupsInput.addTextChangedListener(groupsWatcher);
                                    winnersPerGroupInput.setText("");
                                    winnersPerGroupInput.removeTextChangedListener(winnersWatcher);
                                    winnersPerGroupInput.addTextChangedListener(winnersWatcher);
                                    staticWinnersView.setText("0");
                                    matches.setText("0");
                                    rounds.setText("0");
                                    byes.setText("0");
                                    groupsEliminated.setText("0");
                                    ptInGroup.setText("0");
                                    matchesInGroup.setText("0");
                                    roundsPerGroup.setText("0");
                                    byesPerGroup.setText("0");
                                    ruleLayout.setVisibility(View.GONE);
                                }

                                @Override
                                public void onNegative() {
                                    groupsDecision.setOnCheckedChangeListener(null);
                                    groupsDecision.check(R.id.no);
                                    groupsDecision.setOnCheckedChangeListener(groupsDecisionListener);
                                }
                            });
                } else {
                    // No rule yet: only the layouts swap to grouped mode with the derived winner
                    // total; no plan data changes.
                    groupLayout.setVisibility(View.VISIBLE);
                    staticWinnerLayout.setVisibility(View.VISIBLE);
                    dynamicWinnerView.setVisibility(View.GONE);
                }
            } else if (i == R.id.no) {
                // Mirror of the Yes case for No, with its own confirmation text and the
                // typed-winner layout after the reset.
                if (!eliminationRule.getText().toString().equals("N/A")) {
                    getSettings().showTwoButtonDialog(getActivity(),
                            "Alert",
                            "You have already given this option, if you change it now this will remove all your settings. Do you wish to continue ?",
                            "YES",
                            "NO",
                            false, new AlertDialogHelper.DualActionCallback() {
                                @Override
                                public void onPositive() {
                                    resetStagePlan();
                                    populateStage("reset","group_no");
                                    groupLayout.setVisibility(View.GONE);
                                    groupLayoutPerMatch.setVisibility(View.GONE);
                                    groupView.setVisibility(View.GONE);
                                    staticWinnerLayout.setVisibility(View.GONE);
                                    dynamicWinnerView.setVisibility(View.VISIBLE);
                                    stageWinnersInput.removeTextChangedListener(stageWinnersWatcher);
                                    stageWinnersInput.setText("");
                                    stageWinnersInput.addTextChangedListener(stageWinnersWatcher);
                                    matches.setText("0");
                                    rounds.setText("0");
                                    byes.setText("0");
                                    groupsEliminated.setText("0");
                                    ptInGroup.setText("0");
                                    matchesInGroup.setText("0");
                                    roundsPerGroup.setText("0");
                                    byesPerGroup.setText("0");
                                    ruleLayout.setVisibility(View.GONE);
                                }

                                @Override
                                public void onNegative() {
                                    groupsDecision.setOnCheckedChangeListener(null);
                                    groupsDecision.check(R.id.yes);
                                    groupsDecision.setOnCheckedChangeListener(groupsDecisionListener);
                                }
                            });
                } else {
                    groupLayout.setVisibility(View.GONE);
                    staticWinnerLayout.setVisibility(View.GONE);
                    dynamicWinnerView.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    // Clears the plan for the current stage and every later stage
    private void resetStagePlan() {

        try {
            // Zeroed templates for the grouped and ungrouped counts, placed into every stage that
            // gets reset.
            JSONObject group = new JSONObject();
            group.put("groups", "0");
            group.put("entries_per_groups", "0");
            group.put("matches_per_group", "0");
            group.put("rounds_per_group", "0");
            group.put("byes_per_group", "0");
            group.put("winners_per_group", "0");
            group.put("total_matches", "0");
            group.put("total_rounds", "0");
            group.put("total_byes", "0");

            JSONObject nogroup = new JSONObject();
            nogroup.put("no_of_matches", "0");
            nogroup.put("no_of_rounds", "0");
            nogroup.put("no_of_byes", "0");

            JSONObject kk = planJson.getJSONObject("plan");

            // The best-of-case entry is cleared on every reset, whatever the current stage.
            JSONObject bestOfjsonObjectCase = kk.getJSONObject("stage_bestofcase");
            bestOfjsonObjectCase.put("stage_name", "");
            bestOfjsonObjectCase.put("elimination_rule", "");
            bestOfjsonObjectCase.put("stage_entries", "0");
            bestOfjsonObjectCase.put("no_of_matches", "0");
            bestOfjsonObjectCase.put("stage_winners", "0");
            bestOfjsonObjectCase.put("complete_status", "no");

            // Each stage is edited on a copy parsed from its text through JsonParser; a copy is
            // stored only if the switch below selects its stage, so earlier stages are left as
            // they were.
            JsonDocument jsonObjectOne = JsonParser.parse(kk.getJSONObject("stage_one").toString());
            jsonObjectOne.put("stage_name", "Stage 1");
            jsonObjectOne.put("elimination_rule", "");

            // The current stage keeps its entry count; the other copies get 0, and only later
            // stages are stored, because the winners that fed them are reset to 0.
            if (!currentStage.equals("stage_one"))
                jsonObjectOne.put("stage_entries", "0");

            jsonObjectOne.put("group_status", "no");
            jsonObjectOne.put("complete_status", "no");
            // The same template objects go into all four copies; each stored stage is then a new
            // JSONObject parsed from text, so the stages in kk do not share nested objects.
            jsonObjectOne.put("group", group);
            jsonObjectOne.put("nogroup", nogroup);
            jsonObjectOne.put("stage_winners", "0");

            JsonDocument jsonObjectTwo = JsonParser.parse(kk.getJSONObject("stage_two").toString());
            jsonObjectTwo.put("stage_name", "Stage 2");
            jsonObjectTwo.put("elimination_rule", "");
            if (!currentStage.equals("stage_two"))
                jsonObjectTwo.put("stage_entries", "0");
            jsonObjectTwo.put("group_status", "no");
            jsonObjectTwo.put("complete_status", "no");
            jsonObjectTwo.put("group", group);
            jsonObjectTwo.put("nogroup", nogroup);
            jsonObjectTwo.put("stage_winners", "0");

            JsonDocument jsonObjectThree = JsonParser.parse(kk.getJSONObject("stage_three").toString());
            jsonObjectThree.put("stage_name", "Stage 3");
            jsonObjectThree.put("elimination_rule", "");
            if (!currentStage.equals("stage_three"))
                jsonObjectThree.put("stage_entries", "0");
            jsonObjectThree.put("group_status", "no");
            jsonObjectThree.put("complete_status", "no");
            jsonObjectThree.put("group", group);
            jsonObjectThree.put("nogroup", nogroup);
            jsonObjectThree.put("stage_winners", "0");

            JsonDocument jsonObjectFour = JsonParser.parse(kk.getJSONObject("stage_four").toString());
            jsonObjectFour.put("stage_name", "Stage 4");
            jsonObjectFour.put("elimination_rule", "");
            if (!currentStage.equals("stage_four"))
                jsonObjectFour.put("stage_entries", "0");
            jsonObjectFour.put("group_status", "no");
            jsonObjectFour.put("complete_status", "no");
            jsonObjectFour.put("group", group);
            jsonObjectFour.put("nogroup", nogroup);
            jsonObjectFour.put("stage_winners", "0");

            kk.put("stage_bestofcase", bestOfjsonObjectCase);

            // Stores only the current stage and those after it. Example: from stage_two, stage_one
            // keeps its rule and winners while stage_two to stage_four are reset.
            switch ( currentStage ) {
                case "stage_one":
                    kk.put("stage_one", new JSONObject(jsonObjectOne.toString()));
                    kk.put("stage_two", new JSONObject(jsonObjectTwo.toString()));
                    kk.put("stage_three", new JSONObject(jsonObjectThree.toString()));
                    kk.put("stage_four", new JSONObject(jsonObjectFour.toString()));
                    break;
                case "stage_two":
                    kk.put("stage_two", new JSONObject(jsonObjectTwo.toString()));
                    kk.put("stage_three", new JSONObject(jsonObjectThree.toString()));
                    kk.put("stage_four", new JSONObject(jsonObjectFour.toString()));
                    break;
                case "stage_three":
                    kk.put("stage_three", new JSONObject(jsonObjectThree.toString()));
                    kk.put("stage_four", new JSONObject(jsonObjectFour.toString()));
                    break;
                case "stage_four":
                    kk.put("stage_four", new JSONObject(jsonObjectFour.toString()));
                    break;
            }

            // Points and the third-place setting return to defaults on every reset, winner 2,
            // runner 0 and tie 1, and plan_string is emptied.
            JSONObject points = new JSONObject();
            points.put("winner", "2");
            points.put("runner", "0");
            points.put("tie", "1");

            planJson.put("plan", kk);
            planJson.put("points", points);
            planJson.put("third_place", "no");
            planJson.put("plan_string", new JSONObject());
            // The reset reaches the data manager through setPlanGameAndSavedPlanGame right away,
            // before the caller reloads the screen.
            getDataManager()
                    .setPlanGameAndSavedPlanGame(planJson);

        } catch ( JSONException e ) {
            e.printStackTrace();
        }

    }

    /**
     * Validates the group count. With a rule already chosen, any edit asks to reset the stage in
     * grouped mode; Cancel leaves the typed text in the field while the plan and summary stay as
     * they were. Without a rule, a non-zero count must divide the stage entries; it then sets
     * players per group and clears winners per group, whose old value may not fit the new group
     * size.
     */
    TextWatcher groupsWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (!eliminationRule.getText().toString().equals("N/A")) {
                getSettings().showTwoButtonDialog(getActivity(),
                        "Alert",
                        "Continue to reset all inputs (winners & elimination rules) for this stage and all stages subsequent",
                        "Continue",
                        "Cancel",
                        false, new AlertDialogHelper.DualActionCallback() {
                            @Override
                            public void onPositive() {
                                resetStagePlan();
                                populateStage("reset","group_yes");
                                groupLayout.setVisibility(View.VISIBLE);
                                groupLayoutPerMatch.setVisibility(View.VISIBLE);
                                groupView.setVisibility(View.VISIBLE);
                                staticWinnerLayout.setVisibility(View.VISIBLE);
                                dynamicWinnerView.setVisibility(View.GONE);
                                staticWinnersView.setText("0");
                                matches.setText("0");
                                rounds.setText("0");
                                byes.setText("0");
                                groupsEliminated.setText("0");
                                ptInGroup.setText("0");
                                matchesInGroup.setText("0");
                                roundsPerGroup.setText("0");
                                byesPerGroup.setText("0");
                                ruleLayout.setVisibility(View.GONE);

                            }

                            @Override
                            public void onNegative() {

                            }
                        });
            } else {
                if (editable.length() != 0) {
                    if (!editable.toString().equals("0")) {
                        // Example: 12 entries split into 3 groups gives 4 per group; 5 groups
                        // leaves a remainder and is refused as invalid and cleared.
                        if (Integer.parseInt(playersTeamDuplicate.getText().toString()) % Integer.parseInt(editable.toString()) == 0) {
                            // A count above the entries leaves a remainder unless the entries are
                            // 0, so with both views showing stage_entries this toast appears for 0
                            // entries, e.g. 2 groups; the typed count is not cleared in that case.
                            if (Integer.parseInt(editable.toString()) > Integer.parseInt(playersEntries.getText().toString()))
                                showToast("Group value can't be greater than players");
                            else {
                                // stageWinners and staticWinnersView keep their earlier totals
                                // until winners per group is typed again and winnersWatcher
                                // recomputes them.
                                playersPerGroup.setText(String.valueOf(Integer.parseInt(playersTeamDuplicate.getText().toString()) / Integer.parseInt(editable.toString())));

                                winnersPerGroupInput.removeTextChangedListener(winnersWatcher);
                                winnersPerGroupInput.setText("");
                                winnersPerGroupInput.addTextChangedListener(winnersWatcher);
                            }
                        } else {
                            showToast("Invalid group value");
                            groupsInput.removeTextChangedListener(groupsWatcher);
                            groupsInput.setText("");
                            groupsInput.addTextChangedListener(groupsWatcher);
                        }
                    } else {
                        // A literal 0 is refused; empty text is skipped above, so clearing the
                        // field shows no toast.
                        showToast("Value can't be empty or zero");
                        groupsInput.removeTextChangedListener(groupsWatcher);
                        groupsInput.setText("");
                        groupsInput.addTextChangedListener(groupsWatcher);
                    }
                }

            }
        }

    };

    /**
     * Checks the raw text of both group inputs in order and shows a toast for the first that is
     * empty or 0; it checks only emptiness and the literal 0.
     */
    private boolean validateGroupInputs() {
        if (groupsInput.getText().toString().equals("") || groupsInput.getText().toString().equals("0")) {
            showToast("Please  Enter no of groups");
            return false;
        } else if (winnersPerGroupInput.getText().toString().equals("") || winnersPerGroupInput.getText().toString().equals("0")) {
            showToast("Please  Enter Winners per group");
            return false;
        } else
            return true;
    }

    /**
     * Validates winners per group against playersPerGroup and, when a group count is filled in,
     * sets the stage winner total to groups times winners per group in both staticWinnersView and
     * stageWinners, e.g. 3 groups with 2 winners each give 6.
     */
    TextWatcher winnersWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (editable.length() != 0) {
                if (!editable.toString().equals("0")) {
                    // Example: with 4 players per group, 5 winners is refused and cleared. While
                    // playersPerGroup reads 0, as after a reset, every non-zero value is refused.
                    if (Integer.parseInt(editable.toString()) > Integer.parseInt(playersPerGroup.getText().toString())) {
                        showToast("Group winners can't be greater than players in group");
                        winnersPerGroupInput.removeTextChangedListener(winnersWatcher);
                        winnersPerGroupInput.setText("");
                        winnersPerGroupInput.addTextChangedListener(winnersWatcher);
                    } else if (groupsInput.getText().toString().equals("")) {
                        // The value stays in the field, but no total is computed until a group
                        // count exists.
                        showToast("Please  Enter no of groups");
                    } else {
                        staticWinnersView.setText(String.valueOf(Integer.parseInt(groupsInput.getText().toString()) *
                                Integer.parseInt(editable.toString())));

                        stageWinners.setText(String.valueOf(Integer.parseInt(groupsInput.getText().toString()) *
                                Integer.parseInt(editable.toString())));
                    }
                } else {
                    // A literal 0 is cleared with the watcher detached, so the clear does not run
                    // it again.
                    showToast("Value can't be empty or zero");
                    winnersPerGroupInput.removeTextChangedListener(winnersWatcher);
                    winnersPerGroupInput.setText("");
                    winnersPerGroupInput.addTextChangedListener(winnersWatcher);

                }
            }
        }

    };

}
