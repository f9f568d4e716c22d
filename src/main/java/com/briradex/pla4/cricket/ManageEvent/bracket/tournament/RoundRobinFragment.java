/*
 * Shows a round-robin stage. It reads team, round, winner and group counts and the stage name from
 * its arguments. With no groups it hands over at once to BracketsFragment. With groups it fills
 * the bracket view with one card per group, and tapping a card swaps the whole container for
 * BracketsFragment set up for that group. The winners label on each card comes from the event plan
 * JSON held by the data manager.
 */
package com.briradex.pla4.cricket.ManageEvent.bracket.tournament;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.SpecialUtil.BaseFragment;
import com.briradex.pla4.cricket.data.model.EventData;

import org.json.JSONException;
import org.json.JSONObject;

public class RoundRobinFragment extends BaseFragment {
    View rootView, groupsView, rowView, layoutView;
    LinearLayout bracketGroup, bracketView;
    LinearLayout roundHorizontal, roundInside, roundOutside;
    int selectedGroup, groupCount, matchesPerRound, teamCount, winnersPerGroup, viewMode = 1, roundCount;
    String stageName;

    public RoundRobinFragment() {
        // Required empty public constructor
    }
    JSONObject bracketJson,planJson;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The fragment must be created with an arguments bundle; a missing int key such as "n" or
        // "rounds" reads as 0.
        teamCount = getArguments().getInt("n");
        roundCount = getArguments().getInt("rounds");
        rootView = inflater.inflate(R.layout.roundrobin, null);
        // Records "roundrobin" as the current manage and joinee screen on the shared data manager.
        getDataManager().setManageScreen("roundrobin");
        getDataManager().setJoineeScreen("roundrobin");
        RelativeLayout layout=(RelativeLayout)rootView.findViewById(R.id.topbar);
        setElevation(layout);
        showProgressDialog();
        EventData eventData=getDataManager().getMatch();
        // Both objects are parsed from the same plan string. If it is not valid JSON, the stack
        // trace is printed and both fields stay null.
        try {
            bracketJson= new JSONObject(eventData.getPlan());
            planJson=new JSONObject(eventData.getPlan());
        } catch (JSONException e) {
            e.printStackTrace();
        }


        groupsView = inflater.inflate(R.layout.roundrobin_groups, null);
        bracketGroup = (LinearLayout) groupsView.findViewById(R.id.bracketgroup);
        roundOutside = (LinearLayout) groupsView.findViewById(R.id.round_outside);
        bracketView = (LinearLayout) rootView.findViewById(R.id.bracket_view);
        winnersPerGroup = getArguments().getInt("w");
        // Each round holds floor(teamCount / 2) matches, because with an odd count one team has no
        // opponent. For example, 6 teams gives 3 and 7 teams also gives 3.
        if (teamCount % 2 == 0)
            matchesPerRound = teamCount / 2;
        else
            matchesPerRound = (teamCount - 1) / 2;
        groupCount = getArguments().getInt("data");
        stageName = getArguments().getString("stage_name");
        // A group count of 0 means the stage is not split into groups. Control passes straight to
        // BracketsFragment with "gr" 0, "h" 0 and an empty "frag2".
        if (groupCount == 0) {
            layoutView = inflater.inflate(R.layout.roundrobin_layout, null);
            roundHorizontal = (LinearLayout) layoutView.findViewById(R.id.round_horizontal);
            groupsView = inflater.inflate(R.layout.roundrobin_groups, null);
            rowView = inflater.inflate(R.layout.roundrobin_row, null);
            roundInside = (LinearLayout) rowView.findViewById(R.id.round_inside);
            roundOutside = (LinearLayout) groupsView.findViewById(R.id.round_outside);
            bracketGroup = (LinearLayout) groupsView.findViewById(R.id.bracketgroup);
            bracketGroup.setVisibility(View.GONE);
            viewMode = 1;
            Fragment bracketFragment = new BracketsFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("nr", teamCount);
            bundle.putString("stage", getArguments().getString("stage"));
            bundle.putInt("w", winnersPerGroup);
            bundle.putInt("gr", 0);
            bundle.putInt("rounds", roundCount);
            bundle.putInt("data1", groupCount);
            bundle.putString("stage_name", stageName);
            bundle.putString("frag2", "");
            bundle.putInt("h", 0);
            bracketFragment.setArguments(bundle);
            // The dialog is hidden before the replace, because this fragment's view is swapped out
            // right after.
            hideProgressDialog();
            getFragmentManager().beginTransaction().replace(R.id.manage_container, bracketFragment).commit();
        } else {
            // Each card shows the same team, round and match counts, since every group is built
            // from the same argument values.
            for (int i = 0; i < groupCount; i++) {
                groupsView = inflater.inflate(R.layout.roundrobin_groups, null);
                bracketGroup = (LinearLayout) groupsView.findViewById(R.id.bracketgroup);
                roundOutside = (LinearLayout) groupsView.findViewById(R.id.round_outside);
                TextView teams = (TextView) groupsView.findViewById(R.id.teams);
                TextView rounds = (TextView) groupsView.findViewById(R.id.rounds);
                final TextView matches = (TextView) groupsView.findViewById(R.id.matches);
                teams.setText(teamCount + " Teams");
                rounds.setText(roundCount + " Rounds");
                // A full round robin plays every pair once, which is n(n-1)/2 matches; 6 teams
                // gives 15.
                matches.setText((String.valueOf((teamCount * (teamCount - 1)) / 2) + " Matches"));
                bracketView = (LinearLayout) rootView.findViewById(R.id.bracket_view);
                TextView group = (TextView) groupsView.findViewById(R.id.grouptext);
                final TextView winner = (TextView) groupsView.findViewById(R.id.winner);
                // The final copies of i let the click listener below use the index of the card it
                // belongs to.
                final int x = i;
                // Group labels are 1-based, so the first card reads "Group 1".
                matchesPerRound = (i + 1);
                bracketGroup.setVisibility(View.VISIBLE);
                group.setText("Group " + matchesPerRound);
                try {
                    // The winners count is looked up at plan → stageName → group →
                    // winners_per_group and padded with spaces on both sides. If a key is missing,
                    // the label keeps its layout text.
                    winner.setText("          "+planJson.getJSONObject("plan").getJSONObject(stageName).getJSONObject("group").get("winners_per_group")+" Winner(s)                 ");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                bracketView.addView(groupsView);
                roundOutside.setVisibility(View.GONE);
                final int finalI = i;
                groupsView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tap clears the card list, then replaces the container with
                        // BracketsFragment for this group. "gr" is the 1-based group number (x+1)
                        // and "h" is the 0-based index, so the third card sends gr 3 and h 2.
                        // "frag2" is "groups" here, while the ungrouped path sends "".
                        bracketView.removeAllViews();
                        layoutView = inflater.inflate(R.layout.roundrobin_layout, null);
                        roundHorizontal = (LinearLayout) layoutView.findViewById(R.id.round_horizontal);

                        groupsView = inflater.inflate(R.layout.roundrobin_groups, null);
                        rowView = inflater.inflate(R.layout.roundrobin_row, null);
                        roundInside = (LinearLayout) rowView.findViewById(R.id.round_inside);
                        roundOutside = (LinearLayout) groupsView.findViewById(R.id.round_outside);
                        bracketGroup = (LinearLayout) groupsView.findViewById(R.id.bracketgroup);
                        selectedGroup = finalI;
                        if (teamCount % 2 == 0)
                            matchesPerRound = teamCount / 2;
                        else
                            matchesPerRound = (teamCount - 1) / 2;
                        viewMode = 2;
                        bracketGroup.setVisibility(View.GONE);
                        Fragment bracketFragment = new BracketsFragment();
                        Bundle bundle = new Bundle();
                        bundle.putInt("nr", teamCount);
                        bundle.putInt("w", winnersPerGroup);
                        bundle.putInt("gr", x+1);
                        bundle.putInt("rounds", roundCount);
                        bundle.putString("stage", getArguments().getString("stage"));
                        bundle.putString("stage_name", stageName);
                        bundle.putString("frag2", "groups");
                        bundle.putInt("data1", groupCount);
                        bundle.putInt("h", selectedGroup);
                        bracketFragment.setArguments(bundle);
                        getFragmentManager().beginTransaction().replace(R.id.manage_container, bracketFragment).commit();
                    }
                });
            }
            // The dialog shown earlier is hidden only after every card has been added.
            hideProgressDialog();
        }


        FrameLayout back=(FrameLayout)rootView.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        return rootView;
    }
    /**
     * Back always returns to PlanMapFragment, whichever group was opened.
     */
    public void goBack() {
        getFragmentManager().beginTransaction().replace(R.id.manage_container,new PlanMapFragment()).commit();
    }
}
