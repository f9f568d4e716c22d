/*
 * Shows a read-only map of an event's tournament plan, with one card per stage, and opens a
 * stage's bracket screen when that card's bracket area is tapped. onCreateView parses the event
 * and plan JSON strings from the data manager into eventJson and planJson, looks up every view,
 * wires the click listeners, and only then calls populatePlan, which writes into those views.
 * populatePlan reads plan_type from eventJson to choose how many stage cards to show, and calls
 * the matching bindStage methods to fill each card from planJson. A tap on a bracket area goes
 * through stageClickListener to openStageFragment, which packs the stage's numbers into a Bundle
 * and swaps in an elimination or round robin screen. The back button swaps in the manage or joinee
 * screen instead.
 */
package com.briradex.pla4.cricket.ManageEvent.bracket.tournament;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briradex.pla4.cricket.ManageEvent.additionalmatches.JoineeTabsFragment;
import com.briradex.pla4.cricket.ManageEvent.info.MatchesFragment;
import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.SpecialUtil.BaseFragment;
import com.briradex.pla4.cricket.SpecialUtil.FormatUtil;
import com.briradex.pla4.cricket.data.model.EventData;

import org.json.JSONException;
import org.json.JSONObject;

public class PlanMapFragment extends BaseFragment{

    /**
     * Both are set once in onCreateView. eventJson is read only for plan_type. planJson holds
     * everything else: participants, the directly-moving settings, and the plan object with its
     * stage_one to stage_four entries.
     */
    JSONObject eventJson,planJson;

    /**
     * These are the header views above the stage cards. directlyMovingLayout is shown only when
     * planJson's directly_moving_status is "yes".
     */
    TextView participantsText;
    LinearLayout directlyMovingLayout;
    TextView directlyMovingWhereText;

    //STAGE ONE VIEWS
    CardView stage1Layout;
    TextView stage1Name;
    TextView stage1Entries;
    TextView stage1Winners;
    TextView stage1Rule;
    TextView stage1Matches;

    /**
     * Shown only when the stage's group_status is "yes". It carries the number of groups.
     */
    LinearLayout stage1GroupView;
    TextView stage1GroupsElimin;

    /**
     * This is the opposite of the group views: it is visible only when group_status is not "yes",
     * and it holds the rounds and byes read from the stage's nogroup object.
     */
    RelativeLayout stage1RoundsByesLayout;
    TextView stage1Rounds;
    TextView stage1Byes;

    /**
     * Holds per-group figures from the stage's group object: entries, matches, rounds and byes per
     * group. It is shown together with stage1GroupView.
     */
    LinearLayout stage1GroupLayoutPerMatch;
    TextView stage1PtInGroup;
    TextView stage1MatchesInGroup;
    TextView stage1RoundsPerGroup;
    TextView stage1ByesPerGroup;

    /**
     * This tappable area carries the R.id.stage1_brackets id, which stageClickListener switches on
     * to pick stage_one.
     */
    RelativeLayout stage1Brackets;

    //STAGE TWO VIEWS
    LinearLayout stage2DirectlyMovingView;
    /**
     * Stages two to four also have a directly-moving box. It is shown only when the plan sends the
     * directly-moving participants into that stage.
     */
    TextView stage2PlayersTeam;
    TextView stage2Dm1;

    CardView stage2Layout;
    TextView stage2Name;
    TextView stage2Entries;
    TextView stage2Winners;
    TextView stage2Rule;
    TextView stage2Matches;

    LinearLayout stage2GroupView;
    TextView stage2GroupsElimin;

    RelativeLayout stage2RoundsByesLayout;
    TextView stage2Rounds;
    TextView stage2Byes;

    LinearLayout stage2GroupLayoutPerMatch;
    TextView stage2PtInGroup;
    TextView stage2MatchesInGroup;
    TextView stage2RoundsPerGroup;
    TextView stage2ByesPerGroup;

    RelativeLayout stage2Brackets;

    //STAGE THREE VIEWS
    LinearLayout stage3DirectlyMovingView;
    TextView stage3PlayersTeam;
    TextView stage3Dm1;

    CardView stage3Layout;
    TextView stage3Name;
    TextView stage3Entries;
    TextView stage3Winners;
    TextView stage3Rule;
    TextView stage3Matches;

    LinearLayout stage3GroupView;
    TextView stage3GroupsElimin;

    RelativeLayout stage3RoundsByesLayout;
    TextView stage3Rounds;
    TextView stage3Byes;

    LinearLayout stage3GroupLayoutPerMatch;
    TextView stage3PtInGroup;
    TextView stage3MatchesInGroup;
    TextView stage3RoundsPerGroup;
    TextView stage3ByesPerGroup;

    RelativeLayout stage3Brackets;



    //STAGE FOUR VIEWS
    LinearLayout stage4DirectlyMovingView;
    TextView stage4PlayersTeam;
    TextView stage4Dm1;

    CardView stage4Layout;
    TextView stage4Name;
    TextView stage4Entries;
    TextView stage4Winners;
    TextView stage4Rule;
    TextView stage4Matches;

    LinearLayout stage4GroupView;
    TextView stage4GroupsElimin;

    RelativeLayout stage4RoundsByesLayout;
    TextView stage4Rounds;
    TextView stage4Byes;

    LinearLayout stage4GroupLayoutPerMatch;
    TextView stage4PtInGroup;
    TextView stage4MatchesInGroup;
    TextView stage4RoundsPerGroup;
    TextView stage4ByesPerGroup;

    RelativeLayout stage4Brackets;

    /**
     * One listener is shared by all four bracket areas. The view id picks the stage key and the
     * stage index string passed on to openStageFragment.
     */
    private View.OnClickListener stageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A JSONException from a missing key is only printed, so the tap then does nothing.
            // The initial empty tempObj is always replaced before it is read.
            try {
                JSONObject tempObj = new JSONObject();
                switch (v.getId()){
                    // The stage's group object must exist and have a groups value even when the
                    // stage is not grouped, because groups is read before openStageFragment looks
                    // at group_status. The value is read as a string and parsed, so for example
                    // "2" becomes 2.
                    case R.id.stage1_brackets:
                        tempObj=planJson.getJSONObject("plan").getJSONObject("stage_one");
                        String groups=tempObj.getJSONObject("group").getString("groups");
                        // The first argument is the plan key, used to look the stage up again. The
                        // second is the one-based index that the bracket screen receives as
                        // "stage".
                        openStageFragment("stage_one","1",Integer.parseInt(groups),tempObj.getString("elimination_rule"));
                        break;
                    case R.id.stage2_brackets:
                        tempObj=planJson.getJSONObject("plan").getJSONObject("stage_two");
                        String groups2=tempObj.getJSONObject("group").getString("groups");
                        openStageFragment("stage_two","2",Integer.parseInt(groups2),tempObj.getString("elimination_rule"));
                        break;
                    case R.id.stage3_brackets:
                        tempObj=planJson.getJSONObject("plan").getJSONObject("stage_three");
                        String groups3=tempObj.getJSONObject("group").getString("groups");
                        openStageFragment("stage_three","3",Integer.parseInt(groups3),tempObj.getString("elimination_rule"));
                        break;
                    case R.id.stage4_brackets:
                        tempObj=planJson.getJSONObject("plan").getJSONObject("stage_four");
                        String groups4=tempObj.getJSONObject("group").getString("groups");
                        openStageFragment("stage_four","4",Integer.parseInt(groups4),tempObj.getString("elimination_rule"));
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Builds the screen in a fixed order: parse JSON, look up views, attach listeners, record the
     * current screen name, then populate. Populating earlier would write into fields that are not
     * yet assigned.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.plan_map, null);

        // The event and plan arrive as JSON strings on the EventData from the data manager and are
        // parsed here into JSONObjects.
        EventData eventJsonData=getDataManager().getMatch();

        // If either string fails to parse, the exception is only printed and the matching field is
        // not assigned from this call.
        try {
            eventJson=new JSONObject(eventJsonData.getEventJson());
            planJson=new JSONObject(eventJsonData.getPlan());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Passes the top bar to setElevation from BaseFragment.
        setElevation(view.findViewById(R.id.topbar));

        // Every view below is looked up from the freshly inflated layout, so all of these fields
        // point into this fragment's current view tree.
        participantsText=(TextView) view.findViewById(R.id.participants);
        directlyMovingLayout=(LinearLayout) view.findViewById(R.id.directly_moving_txt);
        directlyMovingWhereText=(TextView) view.findViewById(R.id.directly_moving_where_txt);

        stage1Layout=(CardView) view.findViewById(R.id.stage1_layout);
        stage1Name=(TextView) view.findViewById(R.id.stage1_name);
        stage1Entries=(TextView) view.findViewById(R.id.stage1_entries);
        stage1Winners=(TextView) view.findViewById(R.id.stage1_winners);
        stage1Rule=(TextView) view.findViewById(R.id.stage1_rule);
        stage1Matches=(TextView) view.findViewById(R.id.stage1_matches);
        stage1GroupView=(LinearLayout) view.findViewById(R.id.stage1_group_view);
        stage1GroupsElimin=(TextView) view.findViewById(R.id.stage1_groups_elimin);
        stage1RoundsByesLayout=(RelativeLayout) view.findViewById(R.id.stage1_rounds_byes_layout);
        stage1Rounds=(TextView) view.findViewById(R.id.stage1_rounds);
        stage1Byes=(TextView) view.findViewById(R.id.stage1_byes);
        stage1GroupLayoutPerMatch=(LinearLayout) view.findViewById(R.id.stage1_group_layout_per_match);
        stage1PtInGroup=(TextView) view.findViewById(R.id.stage1_pt_in_group);
        stage1MatchesInGroup=(TextView) view.findViewById(R.id.stage1_matches_in_group);
        stage1RoundsPerGroup=(TextView) view.findViewById(R.id.stage1_rounds_per_group);
        stage1ByesPerGroup=(TextView) view.findViewById(R.id.stage1_byes_per_group);
        stage1Brackets=(RelativeLayout) view.findViewById(R.id.stage1_brackets);
        // Each stage's bracket area gets the same shared listener. Only its id tells the listener
        // which stage was tapped.
        stage1Brackets.setOnClickListener(stageClickListener);

        // The layout id spelled "direclty" is the one that findViewById uses for this view.
        stage2DirectlyMovingView=(LinearLayout) view.findViewById(R.id.stage2_direclty_moving_view);
        stage2PlayersTeam=(TextView) view.findViewById(R.id.stage2_players_team);
        stage2Dm1=(TextView) view.findViewById(R.id.stage2_dm1);
        stage2Layout=(CardView) view.findViewById(R.id.stage2_layout);
        stage2Name=(TextView) view.findViewById(R.id.stage2_name);
        stage2Entries=(TextView) view.findViewById(R.id.stage2_entries);
        stage2Winners=(TextView) view.findViewById(R.id.stage2_winners);
        stage2Rule=(TextView) view.findViewById(R.id.stage2_rule);
        stage2Matches=(TextView) view.findViewById(R.id.stage2_matches);
        stage2GroupView=(LinearLayout) view.findViewById(R.id.stage2_group_view);
        stage2GroupsElimin=(TextView) view.findViewById(R.id.stage2_groups_elimin);
        stage2RoundsByesLayout=(RelativeLayout) view.findViewById(R.id.stage2_rounds_byes_layout);
        stage2Rounds=(TextView) view.findViewById(R.id.stage2_rounds);
        stage2Byes=(TextView) view.findViewById(R.id.stage2_byes);
        stage2GroupLayoutPerMatch=(LinearLayout) view.findViewById(R.id.stage2_group_layout_per_match);
        stage2PtInGroup=(TextView) view.findViewById(R.id.stage2_pt_in_group);
        stage2MatchesInGroup=(TextView) view.findViewById(R.id.stage2_matches_in_group);
        stage2RoundsPerGroup=(TextView) view.findViewById(R.id.stage2_rounds_per_group);
        stage2ByesPerGroup=(TextView) view.findViewById(R.id.stage2_byes_per_group);
        stage2Brackets=(RelativeLayout) view.findViewById(R.id.stage2_brackets);
        stage2Brackets.setOnClickListener(stageClickListener);

        stage3DirectlyMovingView=(LinearLayout) view.findViewById(R.id.stage3_direclty_moving_view);
        stage3PlayersTeam=(TextView) view.findViewById(R.id.stage3_players_team);
        stage3Dm1=(TextView) view.findViewById(R.id.stage3_dm1);
        stage3Layout=(CardView) view.findViewById(R.id.stage3_layout);
        stage3Name=(TextView) view.findViewById(R.id.stage3_name);
        stage3Entries=(TextView) view.findViewById(R.id.stage3_entries);
        stage3Winners=(TextView) view.findViewById(R.id.stage3_winners);
        stage3Rule=(TextView) view.findViewById(R.id.stage3_rule);
        stage3Matches=(TextView) view.findViewById(R.id.stage3_matches);
        stage3GroupView=(LinearLayout) view.findViewById(R.id.stage3_group_view);
        stage3GroupsElimin=(TextView) view.findViewById(R.id.stage3_groups_elimin);
        stage3RoundsByesLayout=(RelativeLayout) view.findViewById(R.id.stage3_rounds_byes_layout);
        stage3Rounds=(TextView) view.findViewById(R.id.stage3_rounds);
        stage3Byes=(TextView) view.findViewById(R.id.stage3_byes);
        stage3GroupLayoutPerMatch=(LinearLayout) view.findViewById(R.id.stage3_group_layout_per_match);
        stage3PtInGroup=(TextView) view.findViewById(R.id.stage3_pt_in_group);
        stage3MatchesInGroup=(TextView) view.findViewById(R.id.stage3_matches_in_group);
        stage3RoundsPerGroup=(TextView) view.findViewById(R.id.stage3_rounds_per_group);
        stage3ByesPerGroup=(TextView) view.findViewById(R.id.stage3_byes_per_group);
        stage3Brackets=(RelativeLayout) view.findViewById(R.id.stage3_brackets);
        stage3Brackets.setOnClickListener(stageClickListener);

        stage4DirectlyMovingView=(LinearLayout) view.findViewById(R.id.stage4_direclty_moving_view);
        stage4PlayersTeam=(TextView) view.findViewById(R.id.stage4_players_team);
        stage4Dm1=(TextView) view.findViewById(R.id.stage4_dm1);
        stage4Layout=(CardView) view.findViewById(R.id.stage4_layout);
        stage4Name=(TextView) view.findViewById(R.id.stage4_name);
        stage4Entries=(TextView) view.findViewById(R.id.stage4_entries);
        stage4Winners=(TextView) view.findViewById(R.id.stage4_winners);
        stage4Rule=(TextView) view.findViewById(R.id.stage4_rule);
        stage4Matches=(TextView) view.findViewById(R.id.stage4_matches);
        stage4GroupView=(LinearLayout) view.findViewById(R.id.stage4_group_view);
        stage4GroupsElimin=(TextView) view.findViewById(R.id.stage4_groups_elimin);
        stage4RoundsByesLayout=(RelativeLayout) view.findViewById(R.id.stage4_rounds_byes_layout);
        stage4Rounds=(TextView) view.findViewById(R.id.stage4_rounds);
        stage4Byes=(TextView) view.findViewById(R.id.stage4_byes);
        stage4GroupLayoutPerMatch=(LinearLayout) view.findViewById(R.id.stage4_group_layout_per_match);
        stage4PtInGroup=(TextView) view.findViewById(R.id.stage4_pt_in_group);
        stage4MatchesInGroup=(TextView) view.findViewById(R.id.stage4_matches_in_group);
        stage4RoundsPerGroup=(TextView) view.findViewById(R.id.stage4_rounds_per_group);
        stage4ByesPerGroup=(TextView) view.findViewById(R.id.stage4_byes_per_group);
        stage4Brackets=(RelativeLayout) view.findViewById(R.id.stage4_brackets);
        stage4Brackets.setOnClickListener(stageClickListener);

        // The back control returns to the manage or joinee screen by replacing this fragment
        // rather than popping the back stack.
        FrameLayout backLayout=(FrameLayout) view.findViewById(R.id.back);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openManageScreen();
            }
        });

        // Both screen markers are set to "planmap" before the plan is drawn. The same string is
        // also passed to the bracket screens as their "frag" argument.
        getDataManager().setManageScreen("planmap");
        getDataManager().setJoineeScreen("planmap");

        // This must stay after all the findViewById calls, because populatePlan and the bindStage
        // methods write straight into these fields.
        populatePlan();

        return view;
    }


    /**
     * Picks the screen to return to from the data manager's event mode. When the mode equals "org"
     * it shows MatchesFragment; any other mode shows JoineeTabsFragment. Both replace the content
     * of manage_container.
     */
    public void openManageScreen(){
        if(getDataManager().getEventMode().equals("org")) {
            getFragmentManager().beginTransaction().replace(R.id.manage_container, new MatchesFragment()).commit();
        } else{
            getFragmentManager().beginTransaction().replace(R.id.manage_container, new JoineeTabsFragment()).commit();
        }
    }

    // Opens the bracket screen of a stage; round robin stages get their own fragment
    private void openStageFragment(String stageNo,String stageIndex,int group,String elimination_rule){

        try {
            // The dialog is hidden again before the transaction, and also in the catch block, so
            // it is never left showing after a JSONException.
            showProgressDialog();

            Fragment fragment;
            Bundle args=new Bundle();

            // A non-grouped stage takes its entry count and rounds from the stage itself and its
            // nogroup object. For example, stage_entries "8" and no_of_rounds 3 give n = 8 and
            // rounds = 3. Here stage_entries is turned into a string and parsed, so a non-numeric
            // value throws NumberFormatException, which is not caught here.
            if (planJson.getJSONObject("plan").getJSONObject(stageNo).get("group_status").equals("no")) {
                int rounds = planJson.getJSONObject("plan").getJSONObject(stageNo).getJSONObject("nogroup").getInt("no_of_rounds");
                args.putInt("rounds", rounds);
                args.putInt("n", Integer.parseInt(planJson.getJSONObject("plan").getJSONObject(stageNo).get("stage_entries").toString()));
            } else {
                // A grouped stage passes per-group figures instead. With entries_per_groups 4 and
                // rounds_per_group 3, the bracket screen gets n = 4 and rounds = 3, describing a
                // single group.
                int rounds = planJson.getJSONObject("plan").getJSONObject(stageNo).getJSONObject("group").getInt("rounds_per_group");
                args.putInt("n", planJson.getJSONObject("plan").getJSONObject(stageNo).getJSONObject("group").getInt("entries_per_groups"));
                args.putInt("rounds", rounds);
            }
            // w is the plan-wide directly-moving count, parsed from its string form. It is passed
            // for every stage, whichever stage actually receives those participants.
            args.putInt("w", Integer.parseInt(planJson.get("directly_moving_participants").toString()));
            args.putString("elimination",elimination_rule);
            args.putString("frag","planmap");
            args.putString("stage",stageIndex);
            args.putString("stage_name",stageNo);
            // The group count parsed in the click listener travels under the key "data".
            // stage_name carries the plan key, for example "stage_two", and stage carries its
            // index, for example "2".
            args.putInt("data",group);

            hideProgressDialog();
            // The screen is chosen by reading elimination_rule from the plan again, not from the
            // elimination_rule parameter, which is only passed on as an argument. "single
            // elimination" and "double elimination" both open SingleEliminationFragment; any other
            // value, including "round robin", opens RoundRobinFragment.
            if(planJson.getJSONObject("plan").getJSONObject(stageNo).get("elimination_rule").equals("single elimination")
                    ||planJson.getJSONObject("plan").getJSONObject(stageNo).get("elimination_rule").equals("double elimination")){
                fragment=new SingleEliminationFragment();
                fragment.setArguments(args);
                getFragmentManager().beginTransaction().replace(R.id.manage_container, fragment).commit();
            } else{
                fragment=new RoundRobinFragment();
                fragment.setArguments(args);
                getFragmentManager().beginTransaction().replace(R.id.manage_container,fragment).commit();
            }
        } catch (JSONException e) {
            hideProgressDialog();
            e.printStackTrace();
        }

    }

    /**
     * Fills the header and chooses which stage cards are shown. A missing key stops the rest of
     * this method, because one try block covers everything. The bindStage methods catch their own
     * errors, though, so a fault inside one stage's binding does not stop the stages after it.
     */
    private void populatePlan(){

        try {
            // The participants value is shown as its string form, so both a JSON number and a JSON
            // string work.
            participantsText.setText(planJson.get("participants").toString());
            // The directly-moving box appears only for "yes"; any other value hides it. The text
            // then names the target stage and the stage just before it.
            if(planJson.get("directly_moving_status").toString().equals("yes")){

                directlyMovingLayout.setVisibility(View.VISIBLE);

                // Only stage_two, stage_three and stage_four have a sentence. Any other value
                // leaves the layout visible with directlyMovingWhereText unchanged.
                switch(planJson.get("directly_moving_where").toString()){
                    case "stage_two":
                        // The sentence is built as HTML: the count sits in a coloured font tag and
                        // the stage names are in bold. For example, count "4" with stage names
                        // "Semis" and "League" reads "4 participants will play in Semis along with
                        // League winners".
                        String dm1="<font color=\"#E72A02\">"+planJson.get("directly_moving_participants").toString()+" participants</font> will play in <b> "+
                                planJson.getJSONObject("plan").getJSONObject("stage_two").get("stage_name").toString()+"</b> along with <b>"+
                                planJson.getJSONObject("plan").getJSONObject("stage_one").get("stage_name").toString()+ "</b> winners";
                        directlyMovingWhereText.setText(FormatUtil.fromHtml("<html>" + dm1 +"</html>"));
                        break;
                    case "stage_three":
                        String dm2="<font color=\"#E72A02\">"+planJson.get("directly_moving_participants").toString()+" participants</font> will play in <b>"+
                                planJson.getJSONObject("plan").getJSONObject("stage_three").get("stage_name").toString()+"</b> along with <b>"+
                                planJson.getJSONObject("plan").getJSONObject("stage_two").get("stage_name").toString() +"</b> winners";
                        directlyMovingWhereText.setText(FormatUtil.fromHtml("<html>" + dm2 +"</html>"));
                        break;
                    case "stage_four":
                        String dm3="<font color=\"#E72A02\">"+planJson.get("directly_moving_participants").toString() +" participants</font>"+" will play in <b>"+
                                planJson.getJSONObject("plan").getJSONObject("stage_four").get("stage_name").toString()+"</b> along with <b>"+
                                planJson.getJSONObject("plan").getJSONObject("stage_three").get("stage_name").toString() +"</b> winners";
                        directlyMovingWhereText.setText(FormatUtil.fromHtml("<html>" +dm3+"</html>"));
                        break;
                }
            } else directlyMovingLayout.setVisibility(View.GONE);

            // plan_type sets how many cards are visible, always counting from stage one. Only the
            // visible stages are bound, so a one_stage plan never reads stage_two to stage_four
            // and may leave them out of the JSON. An unknown plan_type changes no visibility and
            // binds nothing.
            switch(eventJson.get("plan_type").toString()){
               case "one_stage":
                   stage1Layout.setVisibility(View.VISIBLE);
                   stage2Layout.setVisibility(View.GONE);
                   stage3Layout.setVisibility(View.GONE);
                   stage4Layout.setVisibility(View.GONE);
                   bindStageOne(planJson.getJSONObject("plan").getJSONObject("stage_one"));
                   break;
               case "two_stage":
                   stage1Layout.setVisibility(View.VISIBLE);
                   stage2Layout.setVisibility(View.VISIBLE);
                   stage3Layout.setVisibility(View.GONE);
                   stage4Layout.setVisibility(View.GONE);
                   bindStageOne(planJson.getJSONObject("plan").getJSONObject("stage_one"));
                   bindStageTwo(planJson.getJSONObject("plan").getJSONObject("stage_two"));
                   break;
               case "three_stage":
                   stage1Layout.setVisibility(View.VISIBLE);
                   stage2Layout.setVisibility(View.VISIBLE);
                   stage3Layout.setVisibility(View.VISIBLE);
                   stage4Layout.setVisibility(View.GONE);
                   bindStageOne(planJson.getJSONObject("plan").getJSONObject("stage_one"));
                   bindStageTwo(planJson.getJSONObject("plan").getJSONObject("stage_two"));
                   bindStageThree(planJson.getJSONObject("plan").getJSONObject("stage_three"));
                   break;
               // In a four-stage plan every card is shown and all four plan entries must be
               // present. If one bind fails, its card is left partly filled.
               case "four_stage":
                   stage1Layout.setVisibility(View.VISIBLE);
                   stage2Layout.setVisibility(View.VISIBLE);
                   stage3Layout.setVisibility(View.VISIBLE);
                   stage4Layout.setVisibility(View.VISIBLE);
                   bindStageOne(planJson.getJSONObject("plan").getJSONObject("stage_one"));
                   bindStageTwo(planJson.getJSONObject("plan").getJSONObject("stage_two"));
                   bindStageThree(planJson.getJSONObject("plan").getJSONObject("stage_three"));
                   bindStageFour(planJson.getJSONObject("plan").getJSONObject("stage_four"));
                   break;
            }

        }catch(JSONException e){e.printStackTrace();}

    }

    /**
     * Fills stage one's card from its plan object. group_status "yes" shows the group count and
     * per-group row and hides rounds and byes; any other value does the reverse and reads the
     * nogroup object. Stage one has no directly-moving box, because the directly-moving sentence
     * only targets stages two to four.
     */
    private void bindStageOne(JSONObject jsonObject){
        try{
            stage1Name.setText(jsonObject.get("stage_name").toString());
            // Only the exact string "yes" counts as grouped. "Yes" or a boolean true would take
            // the nogroup branch and fail if nogroup is missing.
            if(jsonObject.get("group_status").toString().equals("yes")){
                stage1GroupView.setVisibility(View.VISIBLE);
                stage1RoundsByesLayout.setVisibility(View.GONE);
                stage1GroupLayoutPerMatch.setVisibility(View.VISIBLE);

                // When the value is not "0" it is shown as-is; when it is "0" the literal "0" is
                // written. Either way the view ends up showing the stage's entry count.
                if(!jsonObject.get("stage_entries").toString().equals("0")){
                    stage1Entries.setText(jsonObject.get("stage_entries").toString());
                }else stage1Entries.setText("0");

                if(!jsonObject.get("stage_winners").toString().equals("0")){
                    stage1Winners.setText(jsonObject.get("stage_winners").toString());
                }else stage1Winners.setText("0");

                // In the grouped branch all six figures come from the group object, and each must
                // be present. The first missing key stops the rest, including the rule label.
                stage1Matches.setText(jsonObject.getJSONObject("group").get("total_matches").toString());
                stage1GroupsElimin.setText(jsonObject.getJSONObject("group").get("groups").toString());
                stage1PtInGroup.setText(jsonObject.getJSONObject("group").get("entries_per_groups").toString());
                stage1MatchesInGroup.setText(jsonObject.getJSONObject("group").get("matches_per_group").toString());
                stage1RoundsPerGroup.setText(jsonObject.getJSONObject("group").get("rounds_per_group").toString());
                stage1ByesPerGroup.setText(jsonObject.getJSONObject("group").get("byes_per_group").toString());

                // The three known rule strings map to title-case labels. Any other rule value
                // leaves stage1Rule with whatever text it had before.
                if(jsonObject.get("elimination_rule").toString().equals("single elimination")){
                    stage1Rule.setText("Single Elimination");
                } else if(jsonObject.get("elimination_rule").toString().equals("round robin")){
                    stage1Rule.setText("Round Robin");
                } else if(jsonObject.get("elimination_rule").toString().equals("double elimination")){
                    stage1Rule.setText("Double Elimination");
                }

            } else {

                // This reads the same stage_one values through planJson instead of the passed
                // object. populatePlan always passes planJson's stage_one, so both lead to the
                // same entry.
                if(!jsonObject.get("stage_entries").toString().equals("0")){
                    stage1Entries.setText(planJson.getJSONObject("plan").getJSONObject("stage_one").get("stage_entries").toString());
                }else stage1Entries.setText("0");

                if(!jsonObject.get("stage_winners").toString().equals("0")){
                    stage1Winners.setText(planJson.getJSONObject("plan").getJSONObject("stage_one").get("stage_winners").toString());
                } else stage1Winners.setText("0");
                // Visibility is set only after entries and winners, so if one of those keys is
                // missing, the grouped or non-grouped views keep their layout defaults.
                stage1GroupView.setVisibility(View.GONE);
                stage1RoundsByesLayout.setVisibility(View.VISIBLE);
                stage1GroupLayoutPerMatch.setVisibility(View.GONE);

                // In the non-grouped branch, matches, rounds and byes all come from the stage's
                // nogroup object.
                stage1Matches.setText(jsonObject.getJSONObject("nogroup").get("no_of_matches").toString());
                stage1Rounds.setText(jsonObject.getJSONObject("nogroup").get("no_of_rounds").toString());
                stage1Byes.setText(jsonObject.getJSONObject("nogroup").get("no_of_byes").toString());

                if(jsonObject.get("elimination_rule").toString().equals("single elimination")){
                    stage1Rule.setText("Single Elimination");
                } else if(jsonObject.get("elimination_rule").toString().equals("round robin")){
                    stage1Rule.setText("Round Robin");
                } else if(jsonObject.get("elimination_rule").toString().equals("double elimination")){
                    stage1Rule.setText("Double Elimination");
                }
            }
        } catch(JSONException e){e.printStackTrace();}
    }

    /**
     * Fills stage two's card in the same way as stage one, and adds a directly-moving box when the
     * plan sends participants straight into stage two.
     */
    private void bindStageTwo(JSONObject jsonObject){
        try{
            stage2Name.setText(jsonObject.get("stage_name").toString());

            // Both conditions must hold: the feature is "yes" and the target is exactly
            // "stage_two". Otherwise the box is hidden, so re-binding with a different target
            // clears it.
            if(planJson.get("directly_moving_status").toString().equals("yes")
                    && planJson.get("directly_moving_where").toString().equals("stage_two")){
                stage2DirectlyMovingView.setVisibility(View.VISIBLE);
                // The box pairs this stage's stage_winners value with the directly-moving count
                // from the plan root.
                stage2PlayersTeam.setText(jsonObject.get("stage_winners").toString());
                stage2Dm1.setText(planJson.get("directly_moving_participants").toString());
            } else stage2DirectlyMovingView.setVisibility(View.GONE);

            // This uses the same grouped and non-grouped switch as stage one. Here entries and
            // winners are read through planJson's stage_two, which is the object populatePlan
            // passes in.
            if(jsonObject.get("group_status").toString().equals("yes")){
                stage2GroupView.setVisibility(View.VISIBLE);
                stage2RoundsByesLayout.setVisibility(View.GONE);
                stage2GroupLayoutPerMatch.setVisibility(View.VISIBLE);

                // Stage two's grouped branch sets visibility before reading any values, unlike
                // stage one's non-grouped branch.
                if(!jsonObject.get("stage_entries").toString().equals("0")){
                    stage2Entries.setText(planJson.getJSONObject("plan").getJSONObject("stage_two").get("stage_entries").toString());
                }else stage2Entries.setText("0");

                if(!jsonObject.get("stage_winners").toString().equals("0")){
                    stage2Winners.setText(planJson.getJSONObject("plan").getJSONObject("stage_two").get("stage_winners").toString());
                } else stage2Winners.setText("0");

                stage2Matches.setText(jsonObject.getJSONObject("group").get("total_matches").toString());
                stage2GroupsElimin.setText(jsonObject.getJSONObject("group").get("groups").toString());
                stage2PtInGroup.setText(jsonObject.getJSONObject("group").get("entries_per_groups").toString());
                stage2MatchesInGroup.setText(jsonObject.getJSONObject("group").get("matches_per_group").toString());
                stage2RoundsPerGroup.setText(jsonObject.getJSONObject("group").get("rounds_per_group").toString());
                stage2ByesPerGroup.setText(jsonObject.getJSONObject("group").get("byes_per_group").toString());

                if(jsonObject.get("elimination_rule").toString().equals("single elimination")){
                    stage2Rule.setText("Single Elimination");
                } else if(jsonObject.get("elimination_rule").toString().equals("round robin")){
                    stage2Rule.setText("Round Robin");
                } else if(jsonObject.get("elimination_rule").toString().equals("double elimination")){
                    stage2Rule.setText("Double Elimination");
                }

            } else {

                stage2GroupView.setVisibility(View.GONE);
                stage2RoundsByesLayout.setVisibility(View.VISIBLE);
                stage2GroupLayoutPerMatch.setVisibility(View.GONE);

                if(!jsonObject.get("stage_entries").toString().equals("0")){
                    stage2Entries.setText(planJson.getJSONObject("plan").getJSONObject("stage_two").get("stage_entries").toString());
                }else stage2Entries.setText("0");

                if(!jsonObject.get("stage_winners").toString().equals("0")){
                    stage2Winners.setText(planJson.getJSONObject("plan").getJSONObject("stage_two").get("stage_winners").toString());
                } else stage2Winners.setText("0");
                stage2Matches.setText(jsonObject.getJSONObject("nogroup").get("no_of_matches").toString());
                stage2Rounds.setText(jsonObject.getJSONObject("nogroup").get("no_of_rounds").toString());
                stage2Byes.setText(jsonObject.getJSONObject("nogroup").get("no_of_byes").toString());

                if(jsonObject.get("elimination_rule").toString().equals("single elimination")){
                    stage2Rule.setText("Single Elimination");
                } else if(jsonObject.get("elimination_rule").toString().equals("round robin")){
                    stage2Rule.setText("Round Robin");
                } else if(jsonObject.get("elimination_rule").toString().equals("double elimination")){
                    stage2Rule.setText("Double Elimination");
                }
            }
        } catch(JSONException e){e.printStackTrace();}
    }

    /**
     * Fills stage three's card. The directly-moving box appears only when the target is
     * "stage_three"; the group and nogroup handling and the rule labels match the other stages.
     */
    private void bindStageThree(JSONObject jsonObject){
        try{
            stage3Name.setText(jsonObject.get("stage_name").toString());
            // As with stage two, anything other than "yes" together with "stage_three" hides the
            // box.
            if(planJson.get("directly_moving_status").toString().equals("yes")
                    && planJson.get("directly_moving_where").toString().equals("stage_three")){
                stage3DirectlyMovingView.setVisibility(View.VISIBLE);
                stage3PlayersTeam.setText(jsonObject.get("stage_winners").toString());
                stage3Dm1.setText(planJson.get("directly_moving_participants").toString());
            } else stage3DirectlyMovingView.setVisibility(View.GONE);

            if(jsonObject.get("group_status").toString().equals("yes")){
                stage3GroupView.setVisibility(View.VISIBLE);
                stage3RoundsByesLayout.setVisibility(View.GONE);
                stage3GroupLayoutPerMatch.setVisibility(View.VISIBLE);

                if(!jsonObject.get("stage_entries").toString().equals("0")){
                    stage3Entries.setText(planJson.getJSONObject("plan").getJSONObject("stage_three").get("stage_entries").toString());
                }else stage3Entries.setText("0");

                if(!jsonObject.get("stage_winners").toString().equals("0")){
                    stage3Winners.setText(planJson.getJSONObject("plan").getJSONObject("stage_three").get("stage_winners").toString());
                } else stage3Winners.setText("0");
                // These two visibility calls repeat the values already set at the top of the
                // grouped branch, so they change nothing on screen.
                stage3RoundsByesLayout.setVisibility(View.GONE);
                stage3GroupLayoutPerMatch.setVisibility(View.VISIBLE);
                stage3Matches.setText(jsonObject.getJSONObject("group").get("total_matches").toString());
                stage3GroupsElimin.setText(jsonObject.getJSONObject("group").get("groups").toString());
                stage3PtInGroup.setText(jsonObject.getJSONObject("group").get("entries_per_groups").toString());
                stage3MatchesInGroup.setText(jsonObject.getJSONObject("group").get("matches_per_group").toString());
                stage3RoundsPerGroup.setText(jsonObject.getJSONObject("group").get("rounds_per_group").toString());
                stage3ByesPerGroup.setText(jsonObject.getJSONObject("group").get("byes_per_group").toString());

                if(jsonObject.get("elimination_rule").toString().equals("single elimination")){
                    stage3Rule.setText("Single Elimination");
                } else if(jsonObject.get("elimination_rule").toString().equals("round robin")){
                    stage3Rule.setText("Round Robin");
                } else if(jsonObject.get("elimination_rule").toString().equals("double elimination")){
                    stage3Rule.setText("Double Elimination");
                }


            } else{
                // In the non-grouped branch, entries and winners come from the passed object
                // itself, which is planJson's stage_three when called from populatePlan.
                stage3GroupView.setVisibility(View.GONE);
                stage3RoundsByesLayout.setVisibility(View.VISIBLE);
                stage3GroupLayoutPerMatch.setVisibility(View.GONE);
                if(!jsonObject.get("stage_entries").toString().equals("0")){
                    stage3Entries.setText(jsonObject.get("stage_entries").toString());
                }else stage3Entries.setText("0");

                if(!jsonObject.get("stage_winners").toString().equals("0")){
                    stage3Winners.setText(jsonObject.get("stage_winners").toString());
                }else stage3Winners.setText("0");
                stage3Matches.setText(jsonObject.getJSONObject("nogroup").get("no_of_matches").toString());
                stage3Rounds.setText(jsonObject.getJSONObject("nogroup").get("no_of_rounds").toString());
                stage3Byes.setText(jsonObject.getJSONObject("nogroup").get("no_of_byes").toString());

                if(jsonObject.get("elimination_rule").toString().equals("single elimination")){
                    stage3Rule.setText("Single Elimination");
                } else if(jsonObject.get("elimination_rule").toString().equals("round robin")){
                    stage3Rule.setText("Round Robin");
                } else if(jsonObject.get("elimination_rule").toString().equals("double elimination")){
                    stage3Rule.setText("Double Elimination");
                }

            }

        } catch(JSONException e){e.printStackTrace();}

    }

    /**
     * Fills stage four's card. A box for participants entering directly at stage four is shown
     * only when the target is "stage_four"; otherwise the fields follow the same layout rules as
     * the other stages.
     */
    private void bindStageFour(JSONObject jsonObject){
        try{
            stage4Name.setText(jsonObject.get("stage_name").toString());
            // Only one stage can show the directly-moving box, because directly_moving_where holds
            // a single stage key.
            if(planJson.get("directly_moving_status").toString().equals("yes")
                    && planJson.get("directly_moving_where").toString().equals("stage_four")){
                stage4DirectlyMovingView.setVisibility(View.VISIBLE);
                stage4PlayersTeam.setText(jsonObject.get("stage_winners").toString());
                stage4Dm1.setText(planJson.get("directly_moving_participants").toString());
            } else stage4DirectlyMovingView.setVisibility(View.GONE);

            // Grouped stage four reads entries from the passed object and winners through
            // planJson's stage_four. From populatePlan these are the same entry.
            if(jsonObject.get("group_status").toString().equals("yes")){
                stage4GroupView.setVisibility(View.VISIBLE);
                stage4RoundsByesLayout.setVisibility(View.GONE);
                stage4GroupLayoutPerMatch.setVisibility(View.VISIBLE);

                if(!jsonObject.get("stage_entries").toString().equals("0")){
                    stage4Entries.setText(jsonObject.get("stage_entries").toString());
                }else stage4Entries.setText("0");

                if(!jsonObject.get("stage_winners").toString().equals("0")){
                    stage4Winners.setText(planJson.getJSONObject("plan").getJSONObject("stage_four").get("stage_winners").toString());
                } else stage4Winners.setText("0");
                stage4RoundsByesLayout.setVisibility(View.GONE);
                stage4GroupLayoutPerMatch.setVisibility(View.VISIBLE);
                stage4Matches.setText(jsonObject.getJSONObject("group").get("total_matches").toString());
                stage4GroupsElimin.setText(jsonObject.getJSONObject("group").get("groups").toString());
                stage4PtInGroup.setText(jsonObject.getJSONObject("group").get("entries_per_groups").toString());
                stage4MatchesInGroup.setText(jsonObject.getJSONObject("group").get("matches_per_group").toString());
                stage4RoundsPerGroup.setText(jsonObject.getJSONObject("group").get("rounds_per_group").toString());
                stage4ByesPerGroup.setText(jsonObject.getJSONObject("group").get("byes_per_group").toString());

                if(jsonObject.get("elimination_rule").toString().equals("single elimination")){
                    stage4Rule.setText("Single Elimination");
                } else if(jsonObject.get("elimination_rule").toString().equals("round robin")){
                    stage4Rule.setText("Round Robin");
                } else if(jsonObject.get("elimination_rule").toString().equals("double elimination")){
                    stage4Rule.setText("Double Elimination");
                }


            } else{
                // Non-grouped stage four shows rounds and byes from nogroup and hides both group
                // views.
                stage4GroupView.setVisibility(View.GONE);
                stage4RoundsByesLayout.setVisibility(View.VISIBLE);
                stage4GroupLayoutPerMatch.setVisibility(View.GONE);
                if(!jsonObject.get("stage_entries").toString().equals("0")){
                    stage4Entries.setText(jsonObject.get("stage_entries").toString());
                }else stage4Entries.setText("0");

                if(!jsonObject.get("stage_winners").toString().equals("0")){
                    stage4Winners.setText(jsonObject.get("stage_winners").toString());
                } else stage4Winners.setText("0");
                stage4Matches.setText(jsonObject.getJSONObject("nogroup").get("no_of_matches").toString());
                stage4Rounds.setText(jsonObject.getJSONObject("nogroup").get("no_of_rounds").toString());
                stage4Byes.setText(jsonObject.getJSONObject("nogroup").get("no_of_byes").toString());

                // Here too, an unrecognised rule string leaves the label's earlier text in place.
                if(jsonObject.get("elimination_rule").toString().equals("single elimination")){
                    stage4Rule.setText("Single Elimination");
                } else if(jsonObject.get("elimination_rule").toString().equals("round robin")){
                    stage4Rule.setText("Round Robin");
                } else if(jsonObject.get("elimination_rule").toString().equals("double elimination")){
                    stage4Rule.setText("Double Elimination");
                }

            }

        } catch(JSONException e){e.printStackTrace();}
    }

}
