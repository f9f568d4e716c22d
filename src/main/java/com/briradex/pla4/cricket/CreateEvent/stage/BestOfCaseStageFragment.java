/*
 * Collects the settings of a two-team best-of tournament: players and substitutes per team and the
 * number of matches, with live totals. onCreateView reads the basic event data and the plan-game
 * JSON from the data manager, binds the views and calls populateFields. populateFields fills the
 * inputs from the stored plan and only then attaches the two TextWatchers, which recompute the
 * per-team and overall player totals as the user types. submitDetails validates the inputs, writes
 * them and a two-entry, one-winner best-of stage back into the plan object, saves it and moves on
 * to BasicDataFragment. goBack picks the previous screen from the data manager's notes and event
 * step.
 */
package com.briradex.pla4.cricket.CreateEvent.stage;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briradex.pla4.cricket.CreateEvent.BasicDataFragment;
import com.briradex.pla4.cricket.CreateEvent.BasicGameFragment;
import com.briradex.pla4.cricket.CreateEvent.EventTypeTiles;
import com.briradex.pla4.cricket.CreateEvent.SummaryDialog;
import com.briradex.pla4.cricket.ManageEvent.EventManagement;
import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.SpecialUtil.AlertDialogHelper;
import com.briradex.pla4.cricket.SpecialUtil.BaseFragment;

import org.json.JSONException;
import org.json.JSONObject;

public class BestOfCaseStageFragment extends BaseFragment{
    TextView participantsView;
    EditText playersPerTeam;
    EditText substitutesPerTeam;
    EditText matchesInput;
    TextView stageTitle;
    ImageView stageIcon;
    TextView totalPlayersPerTeam;
    RelativeLayout tournamentTypeLayout;
    View tabsView;
    TextView totalPlayersView;
    /**
     * Both are taken from the data manager in onCreateView; tournamentData is edited in place and
     * handed back in submitDetails.
     */
    JSONObject eventInfo,tournamentData;
    public BestOfCaseStageFragment(){

    }
    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle bundle){
        View v = inflater.inflate(R.layout.fragment_best_of_case_stage, container, false);
        setElevation(v.findViewById(R.id.topbar));
        // Read before populateFields runs, because populateFields dereferences both objects
        // straight away.
        eventInfo = getDataManager().getScorecardBasicData();
        tournamentData = getDataManager().getScorecardPlanGame();
        tournamentTypeLayout = (RelativeLayout) v.findViewById(R.id.show_tournament_type);
        tabsView = v.findViewById(R.id.create_tabs);
        participantsView = (TextView) v.findViewById(R.id.participants);
        playersPerTeam = (EditText) v.findViewById(R.id.players_per_team);
        substitutesPerTeam = (EditText) v.findViewById(R.id.substitutes_per_team);
        totalPlayersPerTeam = (TextView) v.findViewById(R.id.total_players_per_team);
        totalPlayersView = (TextView) v.findViewById(R.id.total_players);
        matchesInput = (EditText) v.findViewById(R.id.matches);
        stageIcon = (ImageView) v.findViewById(R.id.stage_icon);
        stageTitle = (TextView) v.findViewById(R.id.stage_title);
        FrameLayout mBack = (FrameLayout)v.findViewById(R.id.back);
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goBack();
            }
        });
        setElevation(v.findViewById(R.id.topbar));
        populateFields();
        v.findViewById(R.id.continue_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitDetails();
            }
        });
        getDataManager().setCurrentPage("BestOfCaseStage");
        return v;
    }

    private void populateFields() {
        try {
            EventTypeTiles.bindTiles(getActivity(),getFragmentManager(),"plan_event",tabsView,getDataManager(),eventInfo);
            // tournamentTypeLayout itself carries the id show_tournament_type, so this lookup
            // resolves to the layout, and tapping it opens the summary built from eventInfo and
            // tournamentData.
            tournamentTypeLayout.findViewById(R.id.show_tournament_type).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SummaryDialog.show(getActivity(),eventInfo, tournamentData);
                }
            });
            // Picks the header icon and title from plan_type; any other value leaves the layout's
            // default icon and title.
            switch(eventInfo.getString("plan_type")){
                case "bestofcase_stage":
                    stageIcon.setImageResource(R.drawable.standard);
                    stageTitle.setText("TWO TEAM TOURNAMENT");
                    break;
                case "one_stage":
                    stageIcon.setImageResource(R.drawable.stage_1);
                    stageTitle.setText("ONE STAGE TOURNAMENT");
                    break;
                case "two_stage":
                    stageIcon.setImageResource(R.drawable.stage_2);
                    stageTitle.setText("TWO STAGE TOURNAMENT");
                    break;
                case "three_stage":
                    stageIcon.setImageResource(R.drawable.stage_3);
                    stageTitle.setText("THREE STAGE TOURNAMENT");
                    break;
                case "four_stage":
                    stageIcon.setImageResource(R.drawable.stage_4);
                    stageTitle.setText("FOUR STAGE TOURNAMENT");
                    break;
            }
            // A stored "0" means not yet entered, so the field stays empty instead of showing 0. A
            // missing key throws JSONException, which skips every later step here, including the
            // watcher registration.
            if (!tournamentData.get("participants").toString().equals("0")) {
                participantsView.setText(tournamentData.get("participants").toString());
            }
            if (!tournamentData.get("players_per_team").toString().equals("0")) {
                playersPerTeam.setText(tournamentData.get("players_per_team").toString());
            }


            // Substitutes use the empty string as the unset marker, so a stored 0 is shown; zero
            // substitutes is a value submitDetails accepts.
            if (!tournamentData.get("substitutes_per_team").toString().equals("")) {
                substitutesPerTeam.setText(tournamentData.get("substitutes_per_team").toString());
            }
            // Restores the per-team total as players plus substitutes, for example 11 players and
            // 4 substitutes show 15.
            if ((!tournamentData.get("players_per_team").toString().equals("0")) && (!tournamentData.get("substitutes_per_team").toString().equals("0"))) {
                totalPlayersPerTeam.setText(String.valueOf(Integer.parseInt(tournamentData.get("players_per_team").toString()) + Integer.parseInt(tournamentData.get("substitutes_per_team").toString())));
            }
            if (!tournamentData.get("total_players").toString().equals("0")) {
                totalPlayersView.setText(tournamentData.get("total_players").toString());
            }

            // The watchers are attached only after the fields are filled, so restoring saved text
            // does not fire them or raise their alert dialogs.
            playersPerTeam.addTextChangedListener(playersWatcher);
            substitutesPerTeam.addTextChangedListener(substitutesWatcher);
            JSONObject plan = tournamentData.getJSONObject("plan");
            JSONObject bestOfCase = plan.getJSONObject("stage_bestofcase");
            // The match count is kept in plan.stage_bestofcase, where "0" again means not set.
            if (!bestOfCase.get("no_of_matches").toString().equals("0"))
                matchesInput.setText(bestOfCase.get("no_of_matches").toString());


        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Checks the three inputs in order and stops at the first problem with a toast: players must
     * be non-empty and not "0", substitutes only non-empty so 0 is allowed, and matches non-empty
     * and not "0".
     */
    private void submitDetails() {
        try{
            if(playersPerTeam.getText().toString().length() != 0 && !playersPerTeam.getText().toString().equals("0")) {
                if(substitutesPerTeam.getText().toString().length() != 0){
                    if(matchesInput.getText().toString().length() != 0 && !matchesInput.getText().toString().equals("0")){
                        // participants and total_players are copied from the TextViews as
                        // displayed, so a total the watchers reset to "0" is stored as "0".
                        tournamentData.put("participants",participantsView.getText().toString());
                        tournamentData.put("players_per_team",playersPerTeam.getText().toString());
                        tournamentData.put("substitutes_per_team",substitutesPerTeam.getText().toString());
                        tournamentData.put("total_players", totalPlayersView.getText().toString());
                        JSONObject plan = tournamentData.getJSONObject("plan");
                        JSONObject bestOfCase = plan.getJSONObject("stage_bestofcase");

                        // The best-of stage is given two entries and one winner, and its over
                        // count is copied from the event's overs and marked as given.
                        bestOfCase.put("stage_name","");
                        bestOfCase.put("elimination_rule", "");
                        bestOfCase.put("stage_entries","2");
                        bestOfCase.put("stage_winners","1");
                        bestOfCase.put("no_of_matches",matchesInput.getText().toString());
                        bestOfCase.put("no_of_overs",eventInfo.get("overs").toString());
                        bestOfCase.put("overs_status","given");
                        bestOfCase.put("complete_status", "no");
                        plan.put("stage_bestofcase",bestOfCase);
                        // The plan is saved before this screen is replaced; the transaction is not
                        // added to the back stack.
                        getDataManager().setScorecardPlanGame(tournamentData);
                        getFragmentManager().beginTransaction().replace(R.id.create_container,new BasicDataFragment()).commit();
                    }else{
                        showToast("Please Enter matches");
                    }
                }else{
                    showToast("Please Enter Substitutes");
                }
            }else{
                showToast("Please Enter Players");
            }
        }catch(JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * When the notes say manage and the event step is planevent, leaves the creation flow for
     * EventManagement and finishes this activity; in every other case it steps back to
     * BasicGameFragment in the same container.
     */
    public void goBack(){
        if(getDataManager().getScorecardNotes().equals("manage")){
            if(getDataManager().getEventStep().equals("planevent")){
                Intent intent = new Intent(getActivity(),EventManagement.class);
                intent.putExtra("where","org");
                intent.putExtra("tab","manage");
                intent.putExtra("fromwhere","org");
                // If _id is missing, the exception is only logged and EventManagement starts
                // without an id extra.
                try {
                    intent.putExtra("id",eventInfo.get("_id").toString());
                }catch(JSONException ex){
                    ex.printStackTrace();
                }
                startActivity(intent);
                getActivity().finish();
            }else {
                getFragmentManager().beginTransaction().replace(R.id.create_container, new BasicGameFragment()).commit();
            }
        }else{
            getFragmentManager().beginTransaction().replace(R.id.create_container,new BasicGameFragment()).commit();
        }
    }

    /**
     * Recomputes the totals when substitutes change: per team is players plus substitutes, and
     * overall is participants times per team. For example 11 players and 4 substitutes give 15,
     * and 8 participants give 120.
     */
    private TextWatcher substitutesWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            int a,b,total,players;
            if(editable.toString().length()!=0){
                // Substitutes are only combined with a players value; with no players entered the
                // user is told to enter them first and the totals are left as they were.
                if(playersPerTeam.length()!=0){
                    a = Integer.parseInt(editable.toString());
                    b = Integer.parseInt(playersPerTeam.getText().toString())+a;
                    totalPlayersPerTeam.setText(String.valueOf(b));
                    if(participantsView.length()!=0){
                        total = Integer.parseInt(participantsView.getText().toString());
                        players = total*b;
                        totalPlayersView.setText(String.valueOf(players));
                    }
                }else{
                    getSettings().showConfirmDialog(getActivity(), "Alert", "Please enter players before substitutes", "OK", false, new AlertDialogHelper.ActionCallback() {
                        @Override
                        public void onConfirm() {

                        }
                    });
                }

            }else {
                // Clearing the field resets both totals to "0", which populateFields later treats
                // as not set.
                totalPlayersPerTeam.setText("0");
                totalPlayersView.setText("0");
            }
        }
    };
    /**
     * Same computation as substitutesWatcher, driven by the players field, with a minimum of 2
     * players.
     */
    private TextWatcher playersWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            int a,b,total,players;
            if(editable.toString().length()!=0){
                a = Integer.parseInt(editable.toString());
                // Below 2 only an alert is shown; the value stays in the field and the totals are
                // not recomputed.
                if(a <2){
                    getSettings().showConfirmDialog(getActivity(), "Alert", "Players should be minimum 2", "OK", false, new AlertDialogHelper.ActionCallback() {
                        @Override
                        public void onConfirm() {

                        }
                    });
                }else {
                    // With no substitutes entered yet, the totals stay unchanged until the
                    // substitutes watcher fires.
                    if (substitutesPerTeam.length() != 0) {

                        b = Integer.parseInt(substitutesPerTeam.getText().toString()) + a;
                        totalPlayersPerTeam.setText(String.valueOf(b));
                        if (participantsView.length() != 0) {
                            total = Integer.parseInt(participantsView.getText().toString());
                            players = total * b;
                            totalPlayersView.setText(String.valueOf(players));
                        }
                    }
                }
            }else {
                totalPlayersPerTeam.setText("0");
                totalPlayersView.setText("0");
            }
        }
    };
}
