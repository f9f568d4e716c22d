/*
 * Shows the stage plan of one tournament, with up to four stages, and lets the organiser inspect
 * or reseed each stage. onCreateView parses the event, team and plan JSON held by the data manager
 * into the fields event, teams and details, fills each stage card, and hides the cards past the
 * plan_type. Each link goes through seedingClickListener to a show or load method, which hands a
 * deferred computation to the request manager. The computation ranks copies of teams by a seed or
 * points key and leaves its output in selectedTeams or in a "result" array. The onSuccess
 * callbacks then read that output and show a toast, a bottom sheet or the SeedTeamsFragment
 * screen.
 */
package com.briradex.pla4.cricket.ManageEvent.seeding;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.ManageEvent.info.InviteOptionsFragment;
import com.briradex.pla4.cricket.SpecialUtil.BaseFragment;
import com.briradex.pla4.cricket.SpecialUtil.FormatUtil;
import com.briradex.pla4.cricket.SpecialUtil.RequestManager;
import com.briradex.pla4.cricket.Views.BottomSheetDialog;
import com.briradex.pla4.cricket.Views.CircleImageView;
import com.briradex.pla4.cricket.data.model.EventData;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import scionoftech.json.JsonDocument;
import scionoftech.json.JsonList;
import scionoftech.json.JsonParser;

public class StageSeedingFragment extends BaseFragment {

    FrameLayout backLayout;

    /**
     * Labels for the name, entries, byes and winners of the four stage cards. Also holds the
     * "view" and "change" links, whose ids seedingClickListener switches on.
     */
    TextView stage3ByesView,stage3FinalTeamsView,stage3ViewByesView,stage3WinnersView,stage3ViewWinnersView,stage3ChangeTeamsView,stage4ByesView,stage4FinalTeamsView,stage4ViewByesView,stage4WinnersView,stage4ViewWinnersView,stage4ViewWinnersAltView,stage1NameView, stage1EntriesView, stage1FinalTeamsView, stage1ByesView, stage1ViewByesView, stage1WinnersView, stage1ViewWinnersView, stage2NameView, stage2EntriesView, stage2FinalTeamsView, stage2ByesView, stage2ViewByesView, stage2WinnersView, stage2ViewWinnersView, stage2ChangeTeamsView, stage3NameView, stage3EntriesView,stage4NameView,stage4EntriesView, participatingView, participatingButton, winnersButton;

    CardView stage1Card, stage2Card, stage3Card, stage4Card;
    /**
     * Set to "Teams" inside the second try of onCreateView, after the stage names and plan_type
     * have been read. It feeds the screen title and the "didn't opt for Ranking" toasts.
     */
    String participantLabel;


    LinearLayout stage1ByesLayout,stage2ByesLayout,stage3ByesLayout,stage4ByesLayout;


    TextView stageTitleView;

    ImageView stageIconView;

    /**
     * Both are parsed once in onCreateView. details carries the "plan" object with stage_one to
     * stage_four, plus participants, rank_teams, directly_moving_status and
     * directly_moving_participants. event carries plan_type, completed_status, winnerofevent and
     * looserofevent.
     */
    JSONObject event, details;
    /**
     * teams is the list every ranking method starts from. Those methods parse copies of it or only
     * read from it, so its order is the same on every click. rankedTeams is parsed from the same
     * string.
     */
    JSONArray teams,rankedTeams= new JSONArray();

    /**
     * Shared output slot. getTopSeeds, loadSortedTeams and getByeResults write their ranked lists
     * here, and the leaderboard callbacks store their "result" array here. Each onSuccess tests it
     * for emptiness, so a click normally replaces whatever the previous click left.
     */
    JSONArray selectedTeams= new JSONArray();

    /**
     * TeamsWithGroupsAdapter and LeaderboardAdapter read this to decide whether rows show a group
     * label. Nothing in this class assigns it, so it stays 0 and those labels stay hidden.
     */
    int groupLevel=0;

    /**
     * Builds the screen: it binds every card view, points the clickable ones at
     * seedingClickListener, parses the stored event data and fills the cards. All view lookups and
     * listener setup run before any JSON is read. So every link is wired even when a later lookup
     * throws and the rest of its try block is skipped.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_single_stage_seeding, container, false);

        RelativeLayout appbar = (RelativeLayout) v.findViewById(R.id.app_bar);
        setElevation(appbar);

        stageIconView = (ImageView) v.findViewById(R.id.stage_icon);
        stageTitleView = (TextView) v.findViewById(R.id.stage_title);

        stage1Card = (CardView) v.findViewById(R.id.s1_layout);
        stage2Card = (CardView) v.findViewById(R.id.s2_layout);
        stage3Card = (CardView) v.findViewById(R.id.s3_layout);
        stage4Card = (CardView) v.findViewById(R.id.s4_layout);

        stage1ByesLayout = (LinearLayout) v.findViewById(R.id.s1_byes_layout);
        stage2ByesLayout = (LinearLayout) v.findViewById(R.id.s2_byes_layout);
        stage3ByesLayout = (LinearLayout) v.findViewById(R.id.s3_byes_layout);
        stage4ByesLayout = (LinearLayout) v.findViewById(R.id.s4_byes_layout);


        participatingView = (TextView) v.findViewById(R.id.participating);
        participatingButton = (TextView) v.findViewById(R.id.view_participating);
        winnersButton = (TextView) v.findViewById(R.id.view_winners);


        // The two header links share seedingClickListener with the stage links; the listener
        // dispatches on the view id.
        winnersButton.setOnClickListener(seedingClickListener);
        participatingButton.setOnClickListener(seedingClickListener);




        stage1NameView = (TextView) v.findViewById(R.id.stage_1_name);
        stage1EntriesView = (TextView) v.findViewById(R.id.s1_entries);
        stage1FinalTeamsView = (TextView) v.findViewById(R.id.s1_view_final_teams);
        stage1FinalTeamsView.setOnClickListener(seedingClickListener);
        stage1ByesView = (TextView) v.findViewById(R.id.s1_byes);
        stage1ViewByesView = (TextView) v.findViewById(R.id.s1_view_byes);
        stage1ViewByesView.setOnClickListener(seedingClickListener);
        stage1WinnersView = (TextView) v.findViewById(R.id.s1_group_level_winners);
        stage1ViewWinnersView = (TextView) v.findViewById(R.id.s1_view_group_winners);

        stage1ViewWinnersView.setOnClickListener(seedingClickListener);


        stage2NameView = (TextView) v.findViewById(R.id.stage_2_name);
        stage2EntriesView = (TextView) v.findViewById(R.id.s2_entries);
        stage2FinalTeamsView = (TextView) v.findViewById(R.id.s2_view_final_teams);
        stage2FinalTeamsView.setOnClickListener(seedingClickListener);
        stage2ByesView = (TextView) v.findViewById(R.id.s2_byes);
        stage2ViewByesView = (TextView) v.findViewById(R.id.s2_view_byes);
        stage2ViewByesView.setOnClickListener(seedingClickListener);
        stage2WinnersView = (TextView) v.findViewById(R.id.s2_group_level_winners);
        stage2ViewWinnersView = (TextView) v.findViewById(R.id.s2_view_group_winners);
        stage2ViewWinnersView.setOnClickListener(seedingClickListener);



        stage3NameView = (TextView) v.findViewById(R.id.stage_3_name);
        stage3EntriesView = (TextView) v.findViewById(R.id.s3_entries);
        stage3FinalTeamsView = (TextView) v.findViewById(R.id.s3_view_final_teams);
        stage3FinalTeamsView.setOnClickListener(seedingClickListener);
        stage3ByesView = (TextView) v.findViewById(R.id.s3_byes);
        stage3ViewByesView = (TextView) v.findViewById(R.id.s3_view_byes);
        stage3ViewByesView.setOnClickListener(seedingClickListener);
        stage3WinnersView = (TextView) v.findViewById(R.id.s3_group_level_winners);
        stage3ViewWinnersView = (TextView) v.findViewById(R.id.s3_view_group_winners);
        stage3ViewWinnersView.setOnClickListener(seedingClickListener);

        stage4NameView = (TextView) v.findViewById(R.id.stage_4_name);
        stage4EntriesView = (TextView) v.findViewById(R.id.s4_entries);
        stage4FinalTeamsView = (TextView) v.findViewById(R.id.s4_view_final_teams);
        stage4FinalTeamsView.setOnClickListener(seedingClickListener);
        stage4ByesView = (TextView) v.findViewById(R.id.s4_byes);
        stage4ViewByesView = (TextView) v.findViewById(R.id.s4_view_byes);
        stage4ViewByesView.setOnClickListener(seedingClickListener);
        stage4WinnersView = (TextView) v.findViewById(R.id.s4_group_level_winners);
        stage4ViewWinnersView = (TextView) v.findViewById(R.id.s4_view_group_winners);
        stage4ViewWinnersView.setOnClickListener(seedingClickListener);
        // Bound to s4_change_final_teams, which seedingClickListener routes to openSeedingList
        // with team_seed_four.
        stage4ViewWinnersAltView = (TextView) v.findViewById(R.id.s4_change_final_teams);
        stage4ViewWinnersAltView.setOnClickListener(seedingClickListener);


        // Only stages two to four have change links. Stage one's seeding is opened from
        // participatingButton, whose id is view_participating.
        stage3ChangeTeamsView = (TextView) v.findViewById(R.id.s3_change_final_teams);
        stage3ChangeTeamsView.setOnClickListener(seedingClickListener);
        stage2ChangeTeamsView = (TextView) v.findViewById(R.id.s2_change_final_teams);
        stage2ChangeTeamsView.setOnClickListener(seedingClickListener);

        backLayout = (FrameLayout) v.findViewById(R.id.back);


        // EventData supplies three JSON strings: the event itself, the team list and the plan. The
        // team list is parsed twice, into teams and rankedTeams, and the plan becomes details.
        EventData eventData = getDataManager().getMatch();

        // A JSONException here is only printed. Any field not yet assigned keeps its earlier
        // value, which is null for event, teams and details.
        try {
            event = new JSONObject(eventData.getEventJson());
            teams = new JSONArray(eventData.getTeams());
            rankedTeams = new JSONArray(eventData.getTeams());
            details = new JSONObject(eventData.getPlan());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            // All four stage objects are read whatever the plan_type, so the plan must carry
            // stage_one to stage_four. If one is missing the lookup throws, and the catch then
            // skips every label and count set below.
            stage1NameView.setText(details.getJSONObject("plan").getJSONObject("stage_one").get("stage_name").toString());
            stage2NameView.setText(details.getJSONObject("plan").getJSONObject("stage_two").get("stage_name").toString());
            stage3NameView.setText(details.getJSONObject("plan").getJSONObject("stage_three").get("stage_name").toString());
            stage4NameView.setText(details.getJSONObject("plan").getJSONObject("stage_four").get("stage_name").toString());


            // plan_type picks the header icon and title and hides the cards of unused stages; for
            // example, "two_stage" hides cards three and four. A value outside the four known
            // strings leaves every card visible and the title as the layout set it.
            if (event.getString("plan_type").equals("one_stage")) {
                stageIconView.setImageResource(R.drawable.stage_1);
                stageTitleView.setText("ONE STAGE TOURNAMENT");
                stage2Card.setVisibility(View.GONE);
                stage3Card.setVisibility(View.GONE);
                stage4Card.setVisibility(View.GONE);
            } else if (event.getString("plan_type").equals("two_stage")) {
                stageIconView.setImageResource(R.drawable.stage_2);
                stageTitleView.setText("TWO STAGE TOURNAMENT");
                stage3Card.setVisibility(View.GONE);
                stage4Card.setVisibility(View.GONE);

            } else if (event.getString("plan_type").equals("three_stage")) {
                stageIconView.setImageResource(R.drawable.stage_3);
                stageTitleView.setText("THREE STAGE TOURNAMENT");
                stage4Card.setVisibility(View.GONE);
            } else if (event.getString("plan_type").equals("four_stage")) {
                stageIconView.setImageResource(R.drawable.stage_4);
                stageTitleView.setText("FOUR STAGE TOURNAMENT");
            }



            // participants is read through toString and then parsed, so it may be stored either as
            // a JSON number or as decimal text. Only this total count is shown, in
            // participatingView.
            int participants = Integer.parseInt(details.get("participants").toString());
            participantLabel = "Teams";

            participatingView.setText(String.valueOf(participants));

            // A stage whose group_status is "yes" shows group.total_byes, the byes summed over its
            // groups; any other value shows nogroup.no_of_byes. The same choice repeats for each
            // stage, and showByes reads the matching fields when the byes link is tapped.
            JSONObject stageone = details.getJSONObject("plan").getJSONObject("stage_one");
            if(stageone.getString("group_status").equals("yes")){
                stage1ByesView.setText(stageone.getJSONObject("group").getString("total_byes"));
            }
            else{
                stage1ByesView.setText(stageone.getJSONObject("nogroup").getString("no_of_byes"));
            }
            // stage_winners and stage_entries are shown as stored text, without parsing.
            stage1WinnersView.setText(stageone.getString("stage_winners"));
            stage1EntriesView.setText(String.valueOf(stageone.getString("stage_entries")));


            JSONObject stagetwo = details.getJSONObject("plan").getJSONObject("stage_two");
            stage2EntriesView.setText(String.valueOf(stagetwo.getString("stage_entries")));
            if(stagetwo.getString("group_status").equals("yes")){
                stage2ByesView.setText(stagetwo.getJSONObject("group").getString("total_byes"));
            }
            else{
                stage2ByesView.setText(stagetwo.getJSONObject("nogroup").getString("no_of_byes"));
            }
            stage2WinnersView.setText(stagetwo.getString("stage_winners"));


            JSONObject stagethree = details.getJSONObject("plan").getJSONObject("stage_three");
            stage3EntriesView.setText(String.valueOf(stagethree.getString("stage_entries")));
            if(stagethree.getString("group_status").equals("yes")){
                stage3ByesView.setText(stagethree.getJSONObject("group").getString("total_byes"));
            }
            else{
                stage3ByesView.setText(stagethree.getJSONObject("nogroup").getString("no_of_byes"));
            }
            stage3WinnersView.setText(stagethree.getString("stage_winners"));

            JSONObject stagefour = details.getJSONObject("plan").getJSONObject("stage_four");
            stage4EntriesView.setText(String.valueOf(stagefour.getString("stage_entries")));
            if(stagefour.getString("group_status").equals("yes")){
                stage4ByesView.setText(stagefour.getJSONObject("group").getString("total_byes"));
            }
            else{
                stage4ByesView.setText(stagefour.getJSONObject("nogroup").getString("no_of_byes"));
            }
            stage4WinnersView.setText(stagefour.getString("stage_winners"));



            // These calls attach the same listener object that the bindings above already set, so
            // each link still has a single handler.
            stage1ViewByesView.setOnClickListener(seedingClickListener);
            stage1FinalTeamsView.setOnClickListener(seedingClickListener);
            stage1ViewWinnersView.setOnClickListener(seedingClickListener);

            stage2ViewByesView.setOnClickListener(seedingClickListener);
            stage2FinalTeamsView.setOnClickListener(seedingClickListener);
            stage2ViewWinnersView.setOnClickListener(seedingClickListener);

            stage3ViewByesView.setOnClickListener(seedingClickListener);
            stage3FinalTeamsView.setOnClickListener(seedingClickListener);
            stage3ViewWinnersView.setOnClickListener(seedingClickListener);

            stage4ViewByesView.setOnClickListener(seedingClickListener);
            stage4FinalTeamsView.setOnClickListener(seedingClickListener);
            stage4ViewWinnersView.setOnClickListener(seedingClickListener);

            participatingButton.setOnClickListener(seedingClickListener);



        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Back returns to the invite options screen through showManageFragment.
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showManageFragment();

            }
        });

        // Records "singleranking" as the current manage screen in the data manager before the view
        // is returned.
        getDataManager().setManageScreen("singleranking");
        TextView title= (TextView) v.findViewById(R.id.design_title);
        // Uses participantLabel, which the second try block sets to "Teams" once the stage name
        // and plan_type lookups have passed.
        title.setText("Rank "+participantLabel);



        return v;
    }

    /**
     * Replaces this fragment with a new InviteOptionsFragment in manage_container. The transaction
     * makes no addToBackStack call.
     */
    public void showManageFragment() {

        getFragmentManager().beginTransaction().replace(R.id.manage_container, new InviteOptionsFragment()).commit();
    }



    /**
     * Returns one group's teams ordered by seedtype, highest seed value first. Every seedtype
     * starts from all teams. For stage one,
     * directly moving teams are left out before grouping.
     */
    public JSONArray getGroupTeams(int groupNum,String seedtype){
        // Holds the teams of the requested group in list order; groupRankedTeans below holds the
        // same teams reordered by seed.
        JSONArray groupTeams = new JSONArray();
        JSONArray groupRankedTeans=new JSONArray();


        int teamsParticipating;
        JsonList jsonList = new JsonList();

        try {
            if(seedtype.equals("team_seed_one")) {
                try {
                    // directly moving teams skip stage one: bring the top seeds to the front and drop them
                    if (details.getString("directly_moving_status").equals("yes")) {
                        // Parsed from toString, so the count may be a JSON number or decimal text.
                        int directly_moving_teams = Integer.parseInt(details.get("directly_moving_participants").toString());

                        // Works on a parsed copy, so the swaps and removals below never touch the
                        // teams field.
                        jsonList = JsonParser.parse(teams.toString());

                        int last = teams.length();
                        int low = teams.length();

                        // Slot i swaps places with the team seeded low, for low = n, n-1 and so
                        // on. Example: with 8 teams and 2 moving directly, slots 0 and 1 receive
                        // seeds 8 and 7. The loop stops when low reaches 6, and the two removals
                        // below take those slots off the front.
                        for (int i = 0; i < last; i++) {

                            for (int j = 0; j < last; j++) {

                                // Every document whose seed equals low is swapped into slot i.
                                // When two teams share that seed, both swaps happen and the later
                                // one ends up in slot i.
                                if (jsonList.getDocument(j).getInt("team_seed_one") == low) {
                                    String front = jsonList.getDocument(i).toString();
                                    jsonList.set(i, JsonParser.parse(jsonList.getDocument(j).toString()));
                                    jsonList.set(j, JsonParser.parse(front));
                                }
                            }
                            low--;
                            if (low == last - directly_moving_teams) {
                                break;
                            }
                        }

                        for(int i=0; i<directly_moving_teams; i++) {
                            jsonList.remove(0);
                        }

                    } else {
                        jsonList = JsonParser.parse(teams.toString());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            else {
                jsonList = JsonParser.parse(teams.toString());
            }
            // Turns the JsonList back into a JSONArray so the grouping and ordering below can use
            // org.json accessors. teamsParticipating is the count after any directly-moving
            // removal.
            JSONArray teamArray = new JSONArray(jsonList.toString());
            teamsParticipating = teamArray.length();

         for(int i=0; i<teamsParticipating;i++){
            // Compared as text, so the stage's group_num field (group_num_two for team_seed_two
            // and so on) must read the same as the decimal groupNum, e.g. "2".
            if(teamArray.getJSONObject(i).getString(seedtype.equals("team_seed_one") ? "group_num" : seedtype.replace("team_seed", "group_num")).equals(String.valueOf(groupNum))){
                groupTeams.put(teamArray.getJSONObject(i));
            }
         }
            int l = groupTeams.length();

            // Ranks by descending seed: low runs from the team count left after removal down to 1,
            // and each group member with that seed is appended. Example: 8 teams with 2 moving
            // directly leave 6, so low goes 6, 5, …, 1, and a group holding seeds 5, 2 and 4 comes
            // out as 5, 4, 2. Seeds of 0, or above that count, are never matched and drop out.
            int low = teamsParticipating;
            for (int i = 0; i < teamsParticipating; i++) {

                for (int m = 0; m < l; m++) {
                    if (groupTeams.getJSONObject(m).getInt(seedtype) == low) {
                        groupRankedTeans.put(groupTeams.getJSONObject(m));
                    }
                }
                low--;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return groupRankedTeans;
    }

    /**
     * A single handler for every link on the screen, chosen by view id. Each case reads its stage
     * object from details, turns the needed counts into ints, and calls showByes, showEntries,
     * loadWinnersBoard, loadLeaderboard or openSeedingList.
     */
    public View.OnClickListener seedingClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A JSONException from a missing key ends the click with a printed stack trace, and
            // nothing is shown.
            try {
                switch (v.getId()) {
                    case R.id.s1_view_byes:
                        JSONObject stageone = details.getJSONObject("plan").getJSONObject("stage_one");
                        if(stageone.getString("group_status").equals("yes")){
                            // With groups, the per-group bye count is passed, and showByes takes
                            // that many top seeds from each group. Without groups, passing 0
                            // groups tells showByes to take no_of_byes from one flat ranking.
                            int groups = Integer.parseInt(stageone.getJSONObject("group").getString("groups"));
                            int byes = Integer.parseInt(stageone.getJSONObject("group").getString("byes_per_group"));
                            showByes("team_seed_one", groups, byes, "stage_one", "Stage One");
                        }
                        else{
                           int byes = Integer.parseInt(stageone.getJSONObject("nogroup").getString("no_of_byes"));
                           showByes("team_seed_one", 0, byes, "stage_one", "Stage One");
                        }
                        break;


                    case R.id.s1_view_final_teams:
                        JSONObject stageone2 = details.getJSONObject("plan").getJSONObject("stage_one");
                        // This local holds stage_entries, not a group count; showEntries uses it
                        // as the number of top seeds to list. The groups argument is read from the
                        // group object even when group_status is not "yes", so that object must
                        // exist or the lookup throws.
                        int groups = Integer.parseInt(stageone2.getString("stage_entries"));
                        showEntries("Stage One", "team_seed_one", groups,"stage_one",Integer.parseInt(stageone2.getJSONObject("group").getString("groups")));
                        break;

                    case R.id.s1_view_group_winners:
                        JSONObject stageoneWinners = details.getJSONObject("plan").getJSONObject("stage_one");
                        int qualified = Integer.parseInt(stageoneWinners.getString("stage_entries"));
                        // The stage one keys (group_num, matches, won, lost, points and
                        // bye_points) name the fields the board ranks and displays. The cases for
                        // stages two to four pass the same set with their own stage prefix or
                        // suffix.
                        loadWinnersBoard("team_seed_one", qualified, "group_num", "matches", "won", "lost", "points","stage_one","Stage One","bye_points");
                        break;


                    case R.id.view_winners:
                        JSONObject finalwiners = details.getJSONObject("plan").getJSONObject("stage_one");
                        // Overall standings. An empty stagename gives the "Tournament Standings"
                        // title, and empty no-data text means the sheet opens even when no team
                        // qualifies. The stage one entries count is passed as qualified.
                        loadLeaderboard("team_seed_one", Integer.parseInt(finalwiners.getString("stage_entries")), "group_num", "matches", "won", "lost", "points","","");
                        break;



                        // Seeding changes are refused when completed_status is "STARTED" or when
                        // rank_teams is "no"; otherwise the seeding list for team_seed_two opens.
                        // "Stage One" is the stage named in the toast if the list comes back
                        // empty. This case has its own try, so a failed lookup prints and falls
                        // through to break.
                        case R.id.s2_change_final_teams:
                        try {
                            if(event.getString("completed_status").equals("STARTED")){
                                Toast.makeText(getActivity(),"You can't edit as Event has Already Started!",Toast.LENGTH_LONG).show();
                            }
                            else{
                                if(details.getString("rank_teams").equals("no")){
                                    Toast.makeText(getActivity(),"You didn't opt for Ranking "+participantLabel+".You have to edit the Event to do so.",Toast.LENGTH_LONG).show();
                                }
                                else{
                                    openSeedingList("team_seed_two","Stage One");
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;

                    case R.id.s2_view_byes:
                        JSONObject stagetwo = details.getJSONObject("plan").getJSONObject("stage_two");
                        if(stagetwo.getString("group_status").equals("yes")){
                            int groups2 = Integer.parseInt(stagetwo.getJSONObject("group").getString("groups"));
                            int byes2 = Integer.parseInt(stagetwo.getJSONObject("group").getString("byes_per_group"));
                            // Stage two and later stages pass the previous stage's name as the
                            // text, so an empty result reads, for example, "Stage One is yet to be
                            // finished".
                            showByes("team_seed_two", groups2, byes2, "stage_two", "Stage One");
                        }
                        else{
                            int byes2 = Integer.parseInt(stagetwo.getJSONObject("nogroup").getString("no_of_byes"));
                            showByes("team_seed_two", 0, byes2, "stage_two", "Stage One");
                        }
                        break;

                    case R.id.s2_view_final_teams:
                        JSONObject stagetwo2 = details.getJSONObject("plan").getJSONObject("stage_two");
                        showEntries("Stage One", "team_seed_two", Integer.parseInt(stagetwo2.getString("stage_entries")),"stage_two",Integer.parseInt(stagetwo2.getJSONObject("group").getString("groups")));
                        break;

                    case R.id.s2_view_group_winners:
                        JSONObject stagetwoWinners = details.getJSONObject("plan").getJSONObject("stage_two");
                        int qualified2 = Integer.parseInt(stagetwoWinners.getString("stage_entries"));
                        loadWinnersBoard("team_seed_two", qualified2, "group_num_two", "stage_two_matches", "stage_two_won", "stage_two_lost", "stage_two_points","stage_two","Stage One","bye_points_two");
                        break;



                    // Same guards as the stage two change link, here for team_seed_three, with
                    // "Stage Two" as the name shown for an empty list.
                    case R.id.s3_change_final_teams:
                        try {
                            if(event.getString("completed_status").equals("STARTED")){
                                Toast.makeText(getActivity(),"You can't edit as Event has Already Started!",Toast.LENGTH_LONG).show();
                            }
                            else{
                                if(details.getString("rank_teams").equals("no")){
                                    Toast.makeText(getActivity(),"You didn't opt for Ranking "+participantLabel+".You have to edit the Event to do so.",Toast.LENGTH_LONG).show();
                                }
                                else{
                                    openSeedingList("team_seed_three","Stage Two");
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;

                    case R.id.s3_view_byes:
                        JSONObject stagethree = details.getJSONObject("plan").getJSONObject("stage_three");
                        if(stagethree.getString("group_status").equals("yes")){
                            int groups3 = Integer.parseInt(stagethree.getJSONObject("group").getString("groups"));
                            int byes3 = Integer.parseInt(stagethree.getJSONObject("group").getString("byes_per_group"));
                            showByes("team_seed_three", groups3, byes3, "stage_three", "Stage Two");
                        }
                        else{
                            int byes3 = Integer.parseInt(stagethree.getJSONObject("nogroup").getString("no_of_byes"));
                            showByes("team_seed_three", 0, byes3, "stage_three", "Stage Two");
                        }
                        break;

                    case R.id.s3_view_final_teams:
                        JSONObject stagethree2 = details.getJSONObject("plan").getJSONObject("stage_three");
                        showEntries("Stage Two", "team_seed_three", Integer.parseInt(stagethree2.getString("stage_entries")),"stage_three",Integer.parseInt(stagethree2.getJSONObject("group").getString("groups")));
                        break;

                    case R.id.s3_view_group_winners:
                        JSONObject stagethreeWinners = details.getJSONObject("plan").getJSONObject("stage_three");
                        int qualified3 = Integer.parseInt(stagethreeWinners.getString("stage_entries"));
                        loadWinnersBoard("team_seed_three", qualified3, "group_num_three", "stage_three_matches", "stage_three_won", "stage_three_lost", "stage_three_points","stage_three","Stage Two","bye_points_three");
                        break;


                    // Same guards again, for team_seed_four, with "Stage Three" as the name shown
                    // for an empty list.
                    case R.id.s4_change_final_teams:
                        try {
                            if(event.getString("completed_status").equals("STARTED")){
                                Toast.makeText(getActivity(),"You can't edit as Event has Already Started!",Toast.LENGTH_LONG).show();
                            }
                            else{
                                if(details.getString("rank_teams").equals("no")){
                                    Toast.makeText(getActivity(),"You didn't opt for Ranking "+participantLabel+".You have to edit the Event to do so.",Toast.LENGTH_LONG).show();
                                }
                                else{
                                    openSeedingList("team_seed_four","Stage Three");
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;

                    case R.id.s4_view_byes:
                        JSONObject stagefour = details.getJSONObject("plan").getJSONObject("stage_four");

                        // Stage four byes read only the nogroup object and pass 0 groups. They
                        // always come from one flat ranking, whatever group_status says.
                        int byes2 = Integer.parseInt(stagefour.getJSONObject("nogroup").getString("no_of_byes"));
                        showByes("team_seed_four", 0, byes2, "stage_four", "Stage Three");

                        break;

                    case R.id.s4_view_final_teams:
                        JSONObject stagefour2 = details.getJSONObject("plan").getJSONObject("stage_four");

                            // As for the other stages, the groups argument needs a stage_four
                            // group object.
                            showEntries("Stage Three", "team_seed_four", Integer.parseInt(stagefour2.getString("stage_entries")),"stage_four",Integer.parseInt(stagefour2.getJSONObject("group").getString("groups")));

                        break;

                    case R.id.s4_view_group_winners:
                        JSONObject stagefourWinners = details.getJSONObject("plan").getJSONObject("stage_four");
                        int qualified4 = Integer.parseInt(stagefourWinners.getString("stage_entries"));
                        loadWinnersBoard("team_seed_four", qualified4, "group_num_four", "stage_four_matches", "stage_four_won", "stage_four_lost", "stage_four_points","stage_four","Stage Three","bye_points_four");
                        break;


                    // Stage one seeding uses the same guards. The title passed is "team_seed_one",
                    // which is the text an empty-list toast would show.
                    case R.id.view_participating:
                        try {
                            if(event.getString("completed_status").equals("STARTED")){
                                Toast.makeText(getActivity(),"You can't edit as Event has Already Started!",Toast.LENGTH_LONG).show();

                            }
                            else{
                                if(details.getString("rank_teams").equals("no")){
                                    Toast.makeText(getActivity(),"You didn't opt for Ranking "+participantLabel+".You have to edit the Event to do so.",Toast.LENGTH_LONG).show();
                                }
                                else{
                                    openSeedingList("team_seed_one","team_seed_one");
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };


    /**
     * Ranks every team by seedType through loadSortedTeams, then opens SeedTeamsFragment with that
     * ranking. loadSortedTeams returns an empty object and leaves the list in selectedTeams, so
     * onSuccess ignores its argument and tests the field. An empty ranking shows "<title> is yet
     * to be finished" instead of opening the screen.
     */
    private void openSeedingList(String seedType,String title) {
        showProgressDialog();

        getRequestManager().subscribeJson(new RequestManager.JsonCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                hideProgressDialog();

                if(selectedTeams.length()==0){
                    showToast(title+" is yet to be finished");
                }
                else {
                    Bundle arg = new Bundle();
                    // The ranked list travels as JSON text under "teams", with the seed key under
                    // "team_seed". SeedTeamsFragment then replaces this fragment in
                    // manage_container.
                    arg.putString("teams", selectedTeams.toString());
                    arg.putString("team_seed",seedType);
                    SeedTeamsFragment frag = new SeedTeamsFragment();
                    frag.setArguments(arg);
                    getFragmentManager().beginTransaction().replace(R.id.manage_container, frag).commit();
                }
            }


            @Override
            public void onError(String s) {
                // The progress dialog opened at the start is closed on both the success and the
                // error path.
                showGenericError();
                hideProgressDialog();
            }

            @Override
            public Observable<JSONObject> getObservable() {
                // defer runs loadSortedTeams only when the request manager subscribes, not while
                // this callback object is built, so the ranking is computed for each subscription.
                return Observable.defer(new Callable<ObservableSource<? extends JSONObject>>() {
                    @Override
                    public ObservableSource<? extends JSONObject> call() {
                        return Observable.just(loadSortedTeams(seedType));
                    }
                });
            }
        });
    }


    /**
     * Orders all teams by descending seedType, with no directly-moving removal and no cut-off. The
     * list goes to selectedTeams and the returned object stays empty. Example: seeds 2, 3, 1 give
     * low = 3, 2, 1 and the order seed 3, seed 2, seed 1. A seed of 0, or one above the team
     * count, never matches and is left out.
     */
    private JSONObject loadSortedTeams(String seedType) {
        JSONArray result = new JSONArray();
        JSONObject finalres = new JSONObject();

        try {
            // An empty team list skips the loops and leaves selectedTeams empty. openSeedingList
            // turns that into its "yet to be finished" toast.
            if(teams.length()!=0){
                int last = teams.length();
                int low = teams.length();

                for (int i = 0; i < last; i++) {

                    for (int k = 0; k < last; k++) {

                        if (teams.getJSONObject(k).getInt(seedType) == low) {
                           result.put( teams.getJSONObject(k));
                        }
                    }
                    low--;
                }
            }

           // Reached only when the loops finish. A seed that is not an int throws first and leaves
           // selectedTeams holding the previous click's list.
           selectedTeams = result;


        } catch (JSONException e) {
            e.printStackTrace();
        }



        return finalres;
    }





    /**
     * Computes the bye list through getByeResults and shows it in a sheet. getByeResults returns
     * the byes under "result" and also sets selectedTeams, which onSuccess tests first. An empty
     * list with byes of 0 gives "No byes in this stage"; an empty list otherwise gives "<text> is
     * yet to be finished". groups above 0 selects the grouped row adapter.
     */
    private void showByes(String seedType,int groups, int byes ,String stagename,String text) {

        showProgressDialog();

        getRequestManager().subscribeJson(new RequestManager.JsonCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {

                try {
                    hideProgressDialog();


                    if (selectedTeams.length() == 0) {
                        if (byes == 0) {
                            Toast.makeText(getActivity(), "No byes in this stage", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getActivity(), text+" is yet to be finished", Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        // The sheet lists the "result" array, not selectedTeams. In the flat case,
                        // selectedTeams holds the whole ranking while "result" holds only its
                        // first byes entries.
                        showTeamsSheet(jsonObject.getJSONArray("result"), "Byes",stagename,groups>0?true:false);
                    }
                }
                catch (JSONException j){
                    j.printStackTrace();
                }


            }


            @Override
            public void onError(String s) {
                showGenericError();
                hideProgressDialog();
            }

            @Override
            public Observable<JSONObject> getObservable() {
                return Observable.defer(new Callable<ObservableSource<? extends JSONObject>>() {
                    @Override
                    public ObservableSource<? extends JSONObject> call() {

                        // Deferred like the other loaders, so getByeResults runs at subscription
                        // time.
                        return Observable.just(getByeResults(seedType,groups,byes));
                    }
                });


            }
        });

    }




    //--------------------------------------------Byes----------------------------------------------------------------------

    private JSONObject getByeResults(String seedType,int groups, int byes ) {


        // Builds the bye list in one of two ways. With groups, each group from 1 to groups is
        // ranked by getGroupTeams and its first byes teams are added. For example, 2 groups with 1
        // bye each give the top seed of group 1, then the top seed of group 2; a group smaller
        // than byes gives all it has. Without groups, all teams are ranked in one list and the
        // first byes are taken. Either way the list is returned under "result".
        JSONArray result = new JSONArray();
        int teamsParticipating=0;

        if(groups!=0){

                for(int i=1;i<=groups;i++) {
                    JSONArray groupRanking = getGroupTeams(i,seedType);
                    int group = groupRanking.length();
                    for (int j = 0; j < byes && j<group; j++) {
                        try {
                            result.put(groupRanking.getJSONObject(j));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }



                }





            // In the grouped case selectedTeams becomes the bye list itself. So showByes sees it
            // empty exactly when no group yielded a bye.
            selectedTeams = result;
        }
        else{
            JSONArray sortedArray = new JSONArray();

            JsonList teamList = new JsonList();
            // For stage one, directly moving teams are dropped before ranking, using the same
            // swap-and-remove steps as getGroupTeams.
            if(seedType.equals("team_seed_one")) {

                try {
                    if (details.getString("directly_moving_status").equals("yes")) {
                        int directly_moving_teams = Integer.parseInt(details.get("directly_moving_participants").toString());

                         teamList = JsonParser.parse(teams.toString());

                        int last = teams.length();
                        int low = teams.length();

                        for (int i = 0; i < last; i++) {

                            for (int k = 0; k < last; k++) {

                                if (teamList.getDocument(k).getInt("team_seed_one") == low) {
                                    String front = teamList.getDocument(i).toString();
                                    teamList.set(i, JsonParser.parse(teamList.getDocument(k).toString()));
                                    teamList.set(k, JsonParser.parse(front));
                                }
                            }
                            low--;
                            if (low == last - directly_moving_teams) {
                                break;
                            }
                        }
                        for(int i=0; i<directly_moving_teams; i++) {
                            teamList.remove(0);
                        }
                    }
                    else{
                        teamList=JsonParser.parse(teams.toString());
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            else{

               teamList=JsonParser.parse(teams.toString());
            }


            // Count after any removal. low starts here, so the ranking covers only seeds 1 to
            // teamsParticipating.
            teamsParticipating=teamList.size();

            if (teamsParticipating != 0) {
                int l1 = teamsParticipating;
                int low = teamsParticipating;

                for (int i = 0; i < l1; i++) {

                    for (int k = 0; k < l1; k++) {

                        if (teamList.getDocument(k).getInt(seedType) == low) {

                            try {
                                // Each match is copied into a new JSONObject built from its text,
                                // so the ranking holds new objects rather than the ones in teams.
                                sortedArray.put(new JSONObject(teamList.getDocument(k).toString()));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    low--;
                }

            }
            // Both branches refresh selectedTeams, and showByes tests that field for emptiness.
            selectedTeams = sortedArray;



            // Takes the first byes teams of the ranking. An index past its end throws inside
            // getJSONObject and is caught per item, so the list stops at the ranking's length. The
            // step is skipped when the ranking is empty, leaving result empty.
            if(selectedTeams.length()!=0){
            for(int i=0;i<byes;i++) {
                try {
                    result.put(selectedTeams.getJSONObject(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }}


        }

        // Both branches return their list under "result", the key showByes reads.
        JSONObject finalres = new JSONObject();
        try {

            finalres.put("result", result);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return finalres;
    }






    //----------------------------------------------------TOP SEEDS-----------------------------------------------------------



    private void showEntries(String stage,String seedType,int entries ,String stagename,int groups) {

        // Ranks teams by seedType through getTopSeeds and shows the first entries of that ranking.
        // onSuccess ignores its argument because getTopSeeds leaves the list in selectedTeams. An
        // empty list gives "<stage> is yet to be finished"; groups above 0 selects the grouped row
        // adapter.
        showProgressDialog();

        getRequestManager().subscribeJson(new RequestManager.JsonCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {


                    hideProgressDialog();


                if (selectedTeams.length() == 0) {
                    Toast.makeText(getActivity(), stage+" is yet to be finished", Toast.LENGTH_SHORT).show();

                } else {
                    showTeamsSheet(selectedTeams, "Entries",stagename,groups>0?true:false);
                }


            }


            @Override
            public void onError(String s) {
                showGenericError();
                hideProgressDialog();
            }

            @Override
            public Observable<JSONObject> getObservable() {
                return Observable.defer(new Callable<ObservableSource<? extends JSONObject>>() {
                    @Override
                    public ObservableSource<? extends JSONObject> call() {

                        // Deferred, so getTopSeeds runs when the request manager subscribes.
                        return Observable.just(getTopSeeds(seedType,entries));
                    }
                });


            }
        });

    }




    /**
     * Ranks teams by descending seedType, first dropping directly moving teams for stage one, and
     * keeps the first entries. Example: 6 ranked teams with entries 4 give seeds 6, 5, 4 and 3, in
     * that order. The list is stored in selectedTeams, and the returned object is empty.
     */
    private JSONObject getTopSeeds(String seedType,int entries) {


        int teamsParticipating=0;
        int low;

        JsonList jsonList = new JsonList();
        JSONArray sortedArray = new JSONArray();

        if(seedType.equals("team_seed_one")) {

            try {
                if (details.getString("directly_moving_status").equals("yes")) {
                    int directly_moving_teams = Integer.parseInt(details.get("directly_moving_participants").toString());

                    jsonList = JsonParser.parse(teams.toString());

                    int last = teams.length();
                    low = teams.length();

                    for (int i = 0; i < last; i++) {

                        for (int k = 0; k < last; k++) {

                            if (jsonList.getDocument(k).getInt("team_seed_one") == low) {
                                String front = jsonList.getDocument(i).toString();
                                jsonList.set(i, JsonParser.parse(jsonList.getDocument(k).toString()));
                                jsonList.set(k, JsonParser.parse(front));
                            }
                        }
                        low--;
                        if (low == last - directly_moving_teams) {
                            break;
                        }
                    }
                    for(int i=0; i<directly_moving_teams; i++) {
                        jsonList.remove(0);
                    }
                }
                else{
                    jsonList=JsonParser.parse(teams.toString());
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        else{

            jsonList=JsonParser.parse(teams.toString());
        }



       // Size after any removal; the ranking below matches seeds from this count down to 1.
       teamsParticipating=jsonList.size();


        if (teamsParticipating != 0) {
            int l1 = teamsParticipating;
             low = teamsParticipating;

            for (int i = 0; i < l1; i++) {

                for (int k = 0; k < l1; k++) {

                    if (jsonList.getDocument(k).getInt(seedType) == low) {

                        try {
                            sortedArray.put(new JSONObject(jsonList.getDocument(k).toString()));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                low--;
            }

        }


            JSONArray sortedEntries = new JSONArray();
            if(sortedArray.length()!=0){
                // As in getByeResults, indexes past the ranking's end throw and are caught per
                // item, so the list can hold fewer than entries teams.
                for(int i=0;i<entries;i++) {
                    try {
                        sortedEntries.put(sortedArray.getJSONObject(i));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }


            // Assigned whether or not anything was ranked, so an empty ranking also replaces the
            // previous click's list.
            selectedTeams = sortedEntries;


        JSONObject finalres = new JSONObject();


        return finalres;
    }




    /**
     * Opens a full-height bottom sheet listing teams, titled from stagename and title; for
     * example, "stage_two" with "Byes" gives "Stage Two Byes". check selects
     * TeamsWithGroupsAdapter, otherwise OnlyTeamAdapter is used. The teams parameter hides the
     * field of the same name, so the adapters receive exactly the list passed in.
     */
    public void showTeamsSheet(JSONArray teams, String title, String stagename, boolean check) {

        final BottomSheetDialog dialog = new BottomSheetDialog(getActivity(), R.style.Material_App_BottomSheetDialog);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.simple_recyckleview_layout, null);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycleview);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        LinearLayout noText= (LinearLayout) view.findViewById(R.id.no_playmtes);

        // When the list is empty, the empty-state panel is made visible with the byes message,
        // whatever title the sheet carries.
        if (teams.length() == 0) {
            noText.setVisibility(View.VISIBLE);
            TextView ms= (TextView) view.findViewById(R.id.ms);
            ms.setText("There are no byes in this stage");
        }

        if(check) {
            recyclerView.setAdapter(new TeamsWithGroupsAdapter(teams));
        }
        else{
            recyclerView.setAdapter(new OnlyTeamAdapter(teams));
        }

        TextView titleView= (TextView)view.findViewById(R.id.title);
        // A stagename outside the four cases leaves the title as the layout set it.
        switch (stagename){
            case "stage_one":
                titleView.setText("Stage One "+title);
                break;

            case "stage_two":
                titleView.setText("Stage Two "+title);
                break;

            case "stage_three":
                titleView.setText("Stage Three "+title);
                break;

            case "stage_four":
                titleView.setText("Stage Four "+title);
                break;
        }




        FrameLayout back= (FrameLayout) view.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });


        // MATCH_PARENT makes the sheet full height before it is shown.
        dialog.heightParam(ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.contentView(view).show();


    }



    /**
     * Works like showTeamsSheet, but rows come from LeaderboardAdapter, which reads each statistic
     * under the key names given here, so one layout serves every stage's fields. An empty or
     * unknown stagename gives the title "Tournament Standings".
     */
    public void showLeaderboard(JSONArray teams,String groupname,String matches,String won,String lost,String points,String stagename){


        final BottomSheetDialog dialog = new BottomSheetDialog(getActivity(), R.style.Material_App_BottomSheetDialog);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.leader_board_sheet, null);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycleview);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        recyclerView.setAdapter(new LeaderboardAdapter(teams,groupname,matches,won,lost,points,stagename));



        TextView titleView= (TextView)view.findViewById(R.id.title);
        switch (stagename){
            case "stage_one":
                titleView.setText("Stage One Winners");
                break;

            case "stage_two":
                titleView.setText("Stage Two Winners");
                break;

            case "stage_three":
                titleView.setText("Stage Three Winners");
                break;

            case "stage_four":
                titleView.setText("Stage Four Winners");
                break;


            default:
                titleView.setText("Tournament Standings");

        }



        FrameLayout back= (FrameLayout) view.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });


        dialog.heightParam(ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.contentView(view).show();
    }




    /**
     * Runs getWinnersByPoints through the request manager and shows its "result" array as a
     * leaderboard; the array is also stored in selectedTeams. The "yet to be finished" toast
     * appears only when the list is empty and text_showed_no_data is not empty. view_winners
     * passes "", so it always gets a sheet.
     */
    private void loadLeaderboard(String seedType,int qualified,String groupname,String matches,String won,String lost,String points,String stagename,String text_showed_no_data) {
        showProgressDialog();

        getRequestManager().subscribeJson(new RequestManager.JsonCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                hideProgressDialog();
                try {
                    // If "result" is missing, the catch leaves selectedTeams as the previous click
                    // left it.
                    selectedTeams=jsonObject.getJSONArray("result");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if(selectedTeams.length()==0 && !text_showed_no_data.equals("")){
                    Toast.makeText(getActivity(), text_showed_no_data+" is yet to be finished", Toast.LENGTH_SHORT).show();
                }
                else {
                    showLeaderboard(selectedTeams, groupname, matches, won, lost, points, stagename);
                }


            }

            @Override
            public void onError(String s) {
                showGenericError();
                hideProgressDialog();
            }

            @Override
            public Observable<JSONObject> getObservable() {
                return Observable.defer(new Callable<ObservableSource<? extends JSONObject>>() {
                    @Override
                    public ObservableSource<? extends JSONObject> call() {
                        // Deferred, so the ranking runs at subscription time.
                        return Observable.just(getWinnersByPoints(seedType,qualified,points));
                    }
                });
            }
        });


    }






    /**
     * Selection-sorts all teams by their total over the four stages' points and bye points. Each
     * pass scans the remaining list for the highest total whose seedType is not "0" and moves that
     * team to the result. Because the test is first <= total, the later team wins a tie: totals A
     * 5, B 9, C 9 come out as C, B, A.
     */
    private JSONObject getWinnersByPoints(String seedType, int qualified ,String points) {
        JSONArray result= new JSONArray();

        int teamsParticipating = teams.length();
        // Maps each team's original index to its _id. Removed teams are blanked rather than
        // deleted, so indexOf keeps returning indexes into teams while sortedTeamsList shrinks.
        List<String> sortedTeamsID = new ArrayList<>();
        JsonList sortedTeamsList = JsonParser.parse(teams.toString());

        for(int i=0; i<teamsParticipating;i++ ){
            sortedTeamsID.add(sortedTeamsList.getDocument(i).get("_id").toString());
        }

        JsonList entityTeam;
        int ref=0,first,ii=0;
        for(int i=0; i<teamsParticipating;i++) {
            entityTeam = sortedTeamsList;
            // first starts at 0 on each pass, so a team with a negative total is never picked.
            first=0;
            for (int j = 0; j < entityTeam.size(); j++) {
                JsonDocument team = entityTeam.getDocument(j);

                // Every team needs all eight point fields, as integer text or as numbers; each is
                // read through toString and parsed.
                int byepoints= Integer.parseInt(team.get("bye_points").toString()) + Integer.parseInt(team.get("bye_points_two").toString()) + Integer.parseInt(team.get("bye_points_three").toString()) + Integer.parseInt(team.get("bye_points_four").toString());

                int total =  Integer.parseInt(team.get("points").toString())+ Integer.parseInt(team.get("stage_two_points").toString()) + Integer.parseInt(team.get("stage_three_points").toString()) + Integer.parseInt(team.get("stage_four_points").toString()) + byepoints;


                // A team whose seedType reads "0" is passed over in every pass and never reaches
                // the result.
                if(first<= total && !team.get(seedType).toString().equals("0")) {
                    ref=j;
                    ii=sortedTeamsID.indexOf(team.get("_id").toString());
                    first=total;
                }
            }

            if(ref!=-1) {
                try {
                    // The result takes the team from the teams field by its original index ii,
                    // while ref removes it from the shrinking working list.
                    result.put(teams.getJSONObject(ii));
                    sortedTeamsList.remove(ref);
                    sortedTeamsID.set(ii,"");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            // Reset before each later pass, so a later pass that finds no eligible team adds
            // nothing.
            ref=-1;


        }

        JSONObject finalres = new JSONObject();
        try {
            finalres.put("result",result);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return finalres;

    }








    /**
     * Same flow as loadLeaderboard, but ranks with getRankedResult on one stage's points and
     * bye-points keys and keeps the first qualified teams.
     */
    private void loadWinnersBoard(String seedType,int qualified,String groupname,String matches,String won,String lost,String points,String stagename,String text_showed_no_data,String byepointstype) {
        showProgressDialog();

        getRequestManager().subscribeJson(new RequestManager.JsonCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                hideProgressDialog();
                try {
                    selectedTeams=jsonObject.getJSONArray("result");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The stage cases pass the previous stage's name, so an empty board shows, for
                // example, "Stage One is yet to be finished" instead of opening.
                if(selectedTeams.length()==0 && !text_showed_no_data.equals("")){
                    Toast.makeText(getActivity(), text_showed_no_data+" is yet to be finished", Toast.LENGTH_SHORT).show();
                }
                else {
                    showLeaderboard(selectedTeams, groupname, matches, won, lost, points, stagename);
                }


            }

            @Override
            public void onError(String s) {
                showGenericError();
                hideProgressDialog();
            }

            @Override
            public Observable<JSONObject> getObservable() {
                return Observable.defer(new Callable<ObservableSource<? extends JSONObject>>() {
                    @Override
                    public ObservableSource<? extends JSONObject> call() {
                        return Observable.just(getRankedResult(seedType,qualified,points,byepointstype));
                    }
                });
            }
        });


    }






    /**
     * Ranks a single stage. For stage one, directly moving teams are dropped first. Then each pass
     * picks the remaining team with the highest points plus byepointstype whose seedType is not
     * "0". Finally the first qualified teams are kept. Example with qualified 2: D 4+2, E 7+0 and
     * F 6+0 give E first, then F over D because the later of two equal totals wins, so the result
     * is E, F.
     */
    private JSONObject getRankedResult(String seedType,int qualified,String points,String byepointstype) {
        JSONArray result= new JSONArray();

        List<String> sortedTeamsID = new ArrayList<>();
        JsonList sortedTeamsList =new JsonList();

        if(seedType.equals("team_seed_one")) {
            try {
                if (details.getString("directly_moving_status").equals("yes")) {
                    int directly_moving_teams = Integer.parseInt(details.get("directly_moving_participants").toString());

                    sortedTeamsList = JsonParser.parse(teams.toString());

                    int last = teams.length();
                    int low = teams.length();

                    for (int i = 0; i < last; i++) {

                        for (int k = 0; k < last; k++) {

                            if (sortedTeamsList.getDocument(k).getInt("team_seed_one") == low) {
                                String front = sortedTeamsList.getDocument(i).toString();
                                sortedTeamsList.set(i, JsonParser.parse(sortedTeamsList.getDocument(k).toString()));
                                sortedTeamsList.set(k, JsonParser.parse(front));
                            }
                        }
                        low--;
                        if (low == last - directly_moving_teams) {
                            break;
                        }
                    }

                    for(int i=0; i<directly_moving_teams; i++) {
                        sortedTeamsList.remove(0);
                    }

                } else {
                    sortedTeamsList = JsonParser.parse(teams.toString());
                }

            }
            catch (JSONException e){
                e.printStackTrace();
            }
        }
        else {
            sortedTeamsList = JsonParser.parse(teams.toString());
        }

        JSONArray sortedteams = new JSONArray();
        try {
            // Round-trips through a JSONArray so that sortedteams and sortedTeamsList hold the
            // same order. ii indexes the array and ref indexes the list.
            sortedteams = new JSONArray(sortedTeamsList.toString());
            sortedTeamsList =  JsonParser.parse(sortedteams.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            // If the round-trip throws, sortedteams stays empty, so teamsParticipating is 0 and no
            // loop touches the null list.
            sortedTeamsList = null;
        }

        int teamsParticipating = sortedteams.length();
        for(int i=0; i<teamsParticipating;i++ ){
            // Same id map as in getWinnersByPoints: blanking an entry keeps every other team's
            // index into sortedteams valid.
            sortedTeamsID.add(sortedTeamsList.getDocument(i).get("_id").toString());
        }

        JsonList entityTeam;
        int ref,first,ii=0;
        for(int i=0; i<teamsParticipating;i++) {
            entityTeam = sortedTeamsList;
            first=0;
            // Reset on each pass, so a pass with no eligible team adds nothing and removes
            // nothing.
            ref=-1;
            for (int j = 0; j < entityTeam.size(); j++) {
                JsonDocument team = entityTeam.getDocument(j);



                // The stage's points and its bye points must be integer fields present on every
                // remaining team.
                int total = Integer.parseInt(team.get(points).toString()) + Integer.parseInt(team.get(byepointstype).toString());


                if(first<= total && !team.get(seedType).toString().equals("0")) {
                    ref=j;
                    ii=sortedTeamsID.indexOf(team.get("_id").toString());
                    first=Integer.parseInt(team.get(points).toString()) + Integer.parseInt(team.get(byepointstype).toString());
                }
            }

            if(ref!=-1) {
                try {
                    result.put(sortedteams.getJSONObject(ii));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                sortedTeamsList.remove(ref);
                sortedTeamsID.set(ii,"");
            }


        }

        JSONArray sortedEntries = new JSONArray();
        if(result.length()!=0){
            // Indexes past the ranking throw inside getJSONObject and are caught per item, so a
            // board can hold fewer than qualified teams.
            for(int i=0;i<qualified;i++) {
                try {
                    sortedEntries.put(result.getJSONObject(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }



        JSONObject finalres = new JSONObject();
        try {
            finalres.put("result",sortedEntries);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return finalres;

    }




    /**
     * Rows for seed lists: a position number starting at 1, the team name, the city and an
     * initials icon. The group label reads group_num for every stage and shows only when
     * groupLevel is not 0.
     */
    class TeamsWithGroupsAdapter extends RecyclerView.Adapter<TeamsWithGroupsAdapter.GroupTeamHolder> {

        private JSONArray teams;

        TeamsWithGroupsAdapter(JSONArray teams) {
            this.teams = teams;
        }

        @Override
        public TeamsWithGroupsAdapter.GroupTeamHolder onCreateViewHolder(ViewGroup group, int item) {
            return new TeamsWithGroupsAdapter.GroupTeamHolder(LayoutInflater.from(group.getContext()).inflate(R.layout.teams_with_groups, group, false));
        }

        @Override
        public void onBindViewHolder(TeamsWithGroupsAdapter.GroupTeamHolder row, int position) {
            try{
                String teamName=teams.getJSONObject(position).get("team_name").toString();
                row.groupNameView.setText(teamName);
                // player_city must be present. An empty string hides the city line, and visibility
                // is set in both branches so a recycled row drops its earlier state.
                if(teams.getJSONObject(position).getString("player_city").equals("")){
                    row.cityView.setVisibility(View.GONE);
                }
                else{
                    row.cityView.setVisibility(View.VISIBLE);
                    row.cityView.setText(teams.getJSONObject(position).getString("player_city"));
                }

                row.numberView.setText(String.valueOf(position+1));


                // Every icon uses the same colour; only the initials from FormatUtil.initials
                // differ.
                int color = Color.parseColor("#727272");
                com.amulyakhare.textdrawable.TextDrawable myDrawable = com.amulyakhare.textdrawable.TextDrawable.builder().beginConfig().width(50).height(50).endConfig().buildRound(FormatUtil.initials(teams.getJSONObject(position).get("team_name").toString()), color);
                row.iconView.setImageDrawable(myDrawable);

                if(groupLevel!=0) {

                    row.groupNumView.setText("Group "+teams.getJSONObject(position).get("group_num").toString());
                }
                else{
                    row.groupNumView.setVisibility(View.GONE);
                }

            }
            catch(JSONException e){
                // A missing key leaves the row partly bound, with the fields set before the
                // failure already updated.
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            return teams.length();
        }

        class GroupTeamHolder extends RecyclerView.ViewHolder {
            CircleImageView iconView;
            TextView  groupNameView, cityView,groupNumView, numberView;


            GroupTeamHolder(View row) {
                super(row);

                iconView = (CircleImageView) row.findViewById(R.id.icon);
                groupNameView = (TextView) row.findViewById(R.id.group_name);
                cityView = (TextView) row.findViewById(R.id.city);
                groupNumView = (TextView) row.findViewById(R.id.group_num);
                numberView = (TextView) row.findViewById(R.id.no);


            }
        }
    }




    /**
     * Same rows as TeamsWithGroupsAdapter but without a group label, inflated from only_team.
     */
    class OnlyTeamAdapter extends RecyclerView.Adapter<OnlyTeamAdapter.OnlyTeamHolder> {

        private JSONArray teams;

        OnlyTeamAdapter(JSONArray teams) {
            this.teams = teams;
        }

        @Override
        public OnlyTeamAdapter.OnlyTeamHolder onCreateViewHolder(ViewGroup group, int item) {
            return new OnlyTeamAdapter.OnlyTeamHolder(LayoutInflater.from(group.getContext()).inflate(R.layout.only_team, group, false));
        }

        @Override
        public void onBindViewHolder(OnlyTeamAdapter.OnlyTeamHolder row, int position) {
            try{
                row.teamNameView.setText(teams.getJSONObject(position).get("team_name").toString());
                row.numberView.setText(String.valueOf(position+1));
                if(teams.getJSONObject(position).getString("player_city").equals("")){
                    row.cityView.setVisibility(View.GONE);
                }
                else{
                    row.cityView.setVisibility(View.VISIBLE);
                    row.cityView.setText(teams.getJSONObject(position).getString("player_city"));
                }

                int color = Color.parseColor("#727272");
                com.amulyakhare.textdrawable.TextDrawable myDrawable = com.amulyakhare.textdrawable.TextDrawable.builder().beginConfig().width(50).height(50).endConfig().buildRound(FormatUtil.initials(teams.getJSONObject(position).get("team_name").toString()), color);
                row.iconView.setImageDrawable(myDrawable);
            }
            catch(JSONException e){
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            return teams.length();
        }

        class OnlyTeamHolder extends RecyclerView.ViewHolder {
            CircleImageView iconView;
            TextView teamNameView, cityView, numberView;


            OnlyTeamHolder(View row) {
                super(row);

                numberView = (TextView) row.findViewById(R.id.no);
                iconView = (CircleImageView) row.findViewById(R.id.icon);
                cityView = (TextView) row.findViewById(R.id.city);
                teamNameView = (TextView) row.findViewById(R.id.team);
            }
        }
    }




    /**
     * Rows of a standings board. The String fields name the JSON keys to read, so the same adapter
     * serves the stage boards and the overall board.
     */
    class LeaderboardAdapter extends RecyclerView.Adapter<LeaderboardAdapter.LeaderboardHolder> {

        JSONArray teams;
        /**
         * groupname holds the key of the group number, and stage keeps the stagename passed in.
         */
        String groupname="",matches="",won="",lost="",points="",stage="";

        @Override
        public LeaderboardAdapter.LeaderboardHolder onCreateViewHolder(ViewGroup group, int item) {
            return new LeaderboardHolder(LayoutInflater.from(group.getContext()).inflate(R.layout.l_board, group, false));
        }

        @Override
        public void onBindViewHolder(LeaderboardHolder row, int position) {
            try{

                String teamName=teams.getJSONObject(position).getString("team_name");
                row.teamNameView.setText(FormatUtil.capitalizeWords(teamName));

                // With groupLevel at 0 the group name line is hidden.
                if(groupLevel==0){
                    row.groupNameView.setVisibility(View.GONE);
                }
                else{
                    // The &nbsp; keeps "Group" and its number together on one line.
                    row.groupNameView.setText(Html.fromHtml("<html>(Group&nbsp;" +teams.getJSONObject(position).get(groupname).toString()+")</html>"));
                }

                // Cup icons only appear once the event is COMPLETED with a plan_type ending in "_stage". Winner
                // and runner-up are found by comparing team_num as text with winnerofevent and
                // looserofevent.
                if(event.getString("completed_status").equals("COMPLETED") && event.getString("plan_type").endsWith("_stage")) {
                   if (event.get("winnerofevent").toString().equals(teams.getJSONObject(position).get("team_num").toString())) {
                       row.cupView.setVisibility(View.VISIBLE);
                       row.cupView.setImageDrawable(row.winnerCup);
                   } else if (event.get("looserofevent").toString().equals(teams.getJSONObject(position).get("team_num").toString())) {
                       row.cupView.setVisibility(View.VISIBLE);
                       row.cupView.setImageResource(R.drawable.pla4_icon_tournment_runner);
                   } else {
                       row.cupView.setVisibility(View.GONE);
                   }
               }
                else{
                    row.cupView.setVisibility(View.GONE);
                }

                // Statistics are read under the key names passed in, for example stage_two_matches
                // on the stage two board. A missing key throws and ends binding for that row.
                row.matchesView.setText(teams.getJSONObject(position).get(matches).toString());
                row.wonView.setText(teams.getJSONObject(position).get(won).toString());
                row.lostView.setText(teams.getJSONObject(position).get(lost).toString());
                row.pointsView.setText(teams.getJSONObject(position).get(points).toString());


                int color = Color.parseColor("#727272");
                com.amulyakhare.textdrawable.TextDrawable myDrawable = com.amulyakhare.textdrawable.TextDrawable.builder().beginConfig().width(50).height(50).endConfig().buildRound(FormatUtil.initials(teams.getJSONObject(position).get("team_name").toString()), color);
                row.iconView.setImageDrawable(myDrawable);

            }
            catch(JSONException e){
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            return teams.length();
        }

        class LeaderboardHolder extends RecyclerView.ViewHolder {
            CircleImageView iconView;
            ImageView cupView;
            Drawable winnerCup;
            TextView teamNameView, matchesView, groupNameView, wonView, lostView,pointsView;


            LeaderboardHolder(View row) {
                super(row);

                iconView = (CircleImageView) row.findViewById(R.id.icon);
                cupView = (ImageView) row.findViewById(R.id.cup);
                // Captures the layout's own cup image when the holder is created. The runner-up
                // branch replaces the drawable, so the winner branch puts this one back on a
                // recycled row.
                winnerCup = cupView.getDrawable();
                teamNameView = (TextView) row.findViewById(R.id.team_name);
                matchesView = (TextView) row.findViewById(R.id.matches_played);
                groupNameView = (TextView) row.findViewById(R.id.group_name);
                wonView = (TextView) row.findViewById(R.id.won);
                lostView = (TextView) row.findViewById(R.id.lost);
                pointsView = (TextView) row.findViewById(R.id.points);
            }
        }


        /**
         * The winnername argument is stored as groupname, the key for the group label.
         */
        LeaderboardAdapter(JSONArray teams,String winnername,String matchesname,String wonname,String lostname,String pointsname,String stagename) {
            this.teams = teams;
            this.groupname=winnername;
            this.matches=matchesname;
            this.won=wonname;
            this.lost=lostname;
            this.points=pointsname;
            this.stage=stagename;
        }

    }



}
