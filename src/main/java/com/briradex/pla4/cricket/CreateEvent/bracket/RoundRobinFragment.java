/*
 * Lists the round-robin groups of a stage and hands over to BracketsFragment for one group's
 * fixtures. The "data" argument is the group count. Zero skips the list and opens BracketsFragment
 * at once as a single ungrouped bracket. A positive count adds one card per group showing team,
 * round, match and winner counts. Tapping a card opens BracketsFragment in "groups" mode with that
 * group's index, which lets its back button return here, while back from this screen goes to stage
 * details.
 */
package com.briradex.pla4.cricket.CreateEvent.bracket;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briradex.pla4.cricket.CreateEvent.stage.StageDetailsFragment;
import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.SpecialUtil.BaseFragment;

import org.json.JSONException;
import org.json.JSONObject;

public class RoundRobinFragment extends BaseFragment {
    /**
     * phase is 1 for the ungrouped case and 2 once a card is tapped; groupIndex holds the index of
     * the last tapped card.
     */
    int teamCount, rounds, dataType, spacing, groupNumber, phase = 1, groupIndex;
    String stageName;
    JSONObject basicData, planData;
    LinearLayout bracketView, bracketGroup, roundOutside, roundHorizontal, roundInside;
    View rootView, roundLayout, groupView, rowView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        teamCount = getArguments().getInt("n");
        rounds = getArguments().getInt("rounds");

        rootView = inflater.inflate(R.layout.roundrobin, null);

        getDataManager().setCurrentPage("RoundRobin");

        basicData = getDataManager().getScorecardBasicData();
        planData = getDataManager().getScorecardPlanGame();

        groupView = inflater.inflate(R.layout.roundrobin_groups, null);
        bracketGroup = (LinearLayout) groupView.findViewById(R.id.bracketgroup);
        roundOutside = (LinearLayout) groupView.findViewById(R.id.round_outside);

        bracketView = (LinearLayout) rootView.findViewById(R.id.bracket_view);

        // Passed through unchanged to BracketsFragment, where it shifts the team numbering of the
        // points table.
        spacing = getArguments().getInt("w");

        // Starts as half the team count rounded down, e.g. 7 teams give 3; the card loop
        // overwrites it with the group number.
        if (teamCount % 2 == 0) {
            groupNumber = teamCount / 2;
        } else {
            groupNumber = (teamCount - 1) / 2;
        }

        dataType = getArguments().getInt("data");
        stageName = getArguments().getString("stage_name");

        // A group count of zero means no card list at all.
        if (dataType == 0) {
            roundLayout = inflater.inflate(R.layout.roundrobin_layout, null);
            roundHorizontal = (LinearLayout) roundLayout.findViewById(R.id.round_horizontal);

            groupView = inflater.inflate(R.layout.roundrobin_groups, null);
            rowView = inflater.inflate(R.layout.roundrobin_row, null);
            roundInside = (LinearLayout) rowView.findViewById(R.id.round_inside);
            roundOutside = (LinearLayout) groupView.findViewById(R.id.round_outside);
            bracketGroup = (LinearLayout) groupView.findViewById(R.id.bracketgroup);

            bracketGroup.setVisibility(View.GONE);
            phase = 1;

            // Replaces this screen straight away with group 0, index 0 and an empty mode, so that
            // screen's back button goes to stage details and its team numbering starts at 1 plus
            // spacing.
            Fragment selectedFragment = new BracketsFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("nr", teamCount);
            bundle.putString("stage", getArguments().getString("stage"));
            bundle.putInt("w", spacing);
            bundle.putInt("gr", 0);
            bundle.putInt("rounds", rounds);
            bundle.putInt("data1", dataType);
            bundle.putString("stage_name", stageName);
            bundle.putString("frag2", "");
            bundle.putInt("h", 0);

            selectedFragment.setArguments(bundle);

            getFragmentManager().beginTransaction().replace(R.id.create_container, selectedFragment).commit();
        } else {
            // Each card needs its own freshly inflated view because a view can be attached only
            // once.
            for (int i = 0; i < dataType; i++) {

                groupView = inflater.inflate(R.layout.roundrobin_groups, null);
                bracketGroup = (LinearLayout) groupView.findViewById(R.id.bracketgroup);
                roundOutside = (LinearLayout) groupView.findViewById(R.id.round_outside);

                TextView teamsText = (TextView) groupView.findViewById(R.id.teams);
                TextView roundsText = (TextView) groupView.findViewById(R.id.rounds);
                teamsText.setText(teamCount + " Teams");
                roundsText.setText(rounds + " Rounds");

                TextView matchesText = (TextView) groupView.findViewById(R.id.matches);
                // Round-robin match count n(n-1)/2: 6 teams give 15 matches and 5 give 10; every
                // card shows the same figures since all come from the same arguments.
                matchesText.setText(String.valueOf((teamCount * (teamCount - 1)) / 2) + " Matches");
                bracketView = (LinearLayout) rootView.findViewById(R.id.bracket_view);
                final TextView groupText = (TextView) groupView.findViewById(R.id.grouptext);

                final TextView winners = (TextView) groupView.findViewById(R.id.winner);
                // A final copy per pass gives each click listener its own index, while the
                // groupNumber field is overwritten on every pass.
                final int groupPosition = i;
                groupNumber = i + 1;

                bracketGroup.setVisibility(View.VISIBLE);
                groupText.setText("Group " + groupNumber);
                try {
                    // Reads plan, then the entry named by stageName, then group, then
                    // winners_per_group from the plan data; if any key is missing the exception is
                    // printed and the label keeps its layout text.
                    winners.setText("          " + planData.getJSONObject("plan").getJSONObject(stageName).getJSONObject
                            ("group").get("winners_per_group") + " Winner(s)                 ");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                bracketView.addView(groupView);
                // Round details stay hidden in the list; only the group summary shows.
                roundOutside.setVisibility(View.GONE);

                groupView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        bracketView.removeAllViews();

                        roundLayout = inflater.inflate(R.layout.roundrobin_layout, null);
                        roundHorizontal = (LinearLayout) roundLayout.findViewById(R.id.round_horizontal);
                        groupView = inflater.inflate(R.layout.roundrobin_groups, null);
                        rowView = inflater.inflate(R.layout.roundrobin_row, null);
                        roundInside = (LinearLayout) rowView.findViewById(R.id.round_inside);
                        roundOutside = (LinearLayout) groupView.findViewById(R.id.round_outside);
                        bracketGroup = (LinearLayout) groupView.findViewById(R.id.bracketgroup);
                        groupIndex = groupPosition;

                        if (teamCount % 2 == 0) {
                            groupNumber = teamCount / 2;
                        } else {
                            groupNumber = (teamCount - 1) / 2;
                        }
                        // Marks that a specific group card was opened rather than the ungrouped
                        // path.
                        phase = 2;
                        bracketGroup.setVisibility(View.GONE);

                        Fragment selectedFragment = new BracketsFragment();
                        Bundle bundle = new Bundle();
                        bundle.putInt("nr", teamCount);

                        bundle.putInt("w", spacing);
                        // "gr" is the 1-based group number sent to the server and "h" the 0-based
                        // index used for numbering: the second card with 4 teams and spacing 0
                        // sends gr 2 and h 1, so its points table lists Team 5 to Team 8.
                        bundle.putInt("gr", groupPosition + 1);
                        bundle.putInt("rounds", rounds);
                        bundle.putString("stage", getArguments().getString("stage"));
                        bundle.putString("stage_name", stageName);
                        bundle.putString("frag2", "groups");
                        bundle.putInt("data1", dataType);
                        bundle.putInt("h", groupIndex);

                        selectedFragment.setArguments(bundle);

                        getFragmentManager().beginTransaction().replace(R.id.create_container, selectedFragment).commit();
                    }
                });
            }

        }

        ((FrameLayout) rootView.findViewById(R.id.back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        return rootView;
    }

    /**
     * Always returns to stage details, whichever path built this screen.
     */
    public void goBack() {
        {
            getFragmentManager().beginTransaction().replace(R.id.create_container, new StageDetailsFragment()).commit();
        }
    }
}
