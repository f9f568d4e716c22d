/*
 * Lists the tournament's stage-one groups in a grid, numbered from 1 up to the group count stored
 * in the plan, and opens a team list when a group is tapped. onCreateView parses the stored event,
 * teams and plan JSON and builds groupNumbers as the strings "1" to "N". It hands that list to
 * GroupsAdapter, which shows each group with a rotating colour badge and the number of teams whose
 * group_num matches. When the count can't be read or is zero, the empty message is shown instead
 * of the grid.
 */
package com.briradex.pla4.cricket.ManageEvent.additionalmatches;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.SpecialUtil.BaseFragment;
import com.briradex.pla4.cricket.data.model.EventData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupsFragment extends BaseFragment {

    TextView emptyMessage;
    JSONObject eventData = new JSONObject();
    /**
     * The adapter reads teamsData for its counts; groupNumbers stays null if the plan has no
     * usable group count.
     */
    JSONArray teamsData, groupNumbers;
    private GridView groupsGrid;
    private GroupsAdapter adapter;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_jgroups, container, false);
        setElevation(view.findViewById(R.id.topbar)); // to raise the element
                                                       // to front

        emptyMessage = (TextView) view.findViewById(R.id.msg);
        emptyMessage.setVisibility(View.GONE);
        groupsGrid = (GridView) view.findViewById(R.id.groups);

        EventData eventDataManager = getDataManager().getMatch();
        teamsData = new JSONArray();
        JSONObject planData = new JSONObject();
        try {
            // All three parses share one try, so a failure in the first leaves teams and plan
            // empty; the empty planData then makes the next block fail, and the empty message
            // appears.
            eventData = new JSONObject(eventDataManager.getEventJson());
            teamsData = new JSONArray(eventDataManager.getTeams());
            planData = new JSONObject(eventDataManager.getPlan());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            // The count may be stored as a number or a string: 4 and "4" both give 4, while "4.0"
            // throws NumberFormatException, which is caught below and leaves groupNumbers null.
            int groupCount = Integer.parseInt(String.valueOf(planData.getJSONObject("plan").getJSONObject("stage_one").getJSONObject("group").get("groups")));
            groupNumbers = new JSONArray();
            for (int i = 0; i < groupCount; i++) {
                // Entries are 1-based strings, e.g. a count of 3 gives ["1","2","3"], to compare
                // against each team's group_num text.
                groupNumbers.put(String.valueOf(i + 1));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }


        // The list is null after a parse failure and empty when the count is zero or negative.
        if (groupNumbers != null && groupNumbers.length() != 0) {
            adapter = new GroupsAdapter(getActivity(), groupNumbers);
            groupsGrid.setAdapter(adapter);
        } else {
            emptyMessage.setVisibility(View.VISIBLE);
        }

        // back button .....
        FrameLayout backBtn = (FrameLayout) view.findViewById(R.id.back);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showManageFragment();
            }
        });

        getDataManager().setJoineeScreen("Jgroups");

        return view;
    }

    public void showManageFragment() {
        Fragment request = new JoineeTabsFragment();
        getFragmentManager().beginTransaction().replace(R.id.manage_container, request).commit();
    }

    public class GroupsAdapter extends BaseAdapter {
        LayoutInflater inflater;
        JSONArray groupList;
        /**
         * One field is shared by all rows, so getView resets it before counting.
         */
        int teamCount = 0;
        int[] circleColors = {R.drawable.green_circle, R.drawable.yellow_circle, R.drawable.purplr_circle};
        int colorIndex;
        public GroupsAdapter(Context context, JSONArray list) {
            this.groupList = list;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return groupList.length();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            GroupViewHolder holder;

            // Views are recycled: a new row is inflated and its holder cached in the tag,
            // otherwise the cached holder is reused.
            if (view == null) {
                holder = new GroupViewHolder();
                view = inflater.inflate(R.layout.fragment_team_layout, null);
                view.setTag(holder);
                holder.teamName = (TextView) view.findViewById(R.id.team_name);
                holder.iconText = (TextView) view.findViewById(R.id.icon);
                holder.playersInTeam = (TextView) view.findViewById(R.id.player_in_team);
                holder.iconType = (ImageView) view.findViewById(R.id.icon_type);
                } else {
                holder = (GroupViewHolder) view.getTag();
            }
            teamCount = 0;
            try {
                String groupName = String.valueOf("Group " + groupList.get(i).toString());
                holder.teamName.setText(groupName);
                // Colours cycle every three rows, so row index 3 wraps back to green.
                colorIndex = i % circleColors.length;
                // Badge text is the label's first and last character: "Group 3" gives "G3", but
                // "Group 12" gives "G2".
                String mTeamName = "" + groupName.charAt(0) + groupName.charAt(groupName.length() - 1);
                holder.iconText.setText(mTeamName);
                holder.iconText.setBackgroundResource(circleColors[colorIndex]);

                for (int j = 0; j < teamsData.length(); j++) {
                    // optString turns a numeric group_num into text, so 2 and "2" both match group
                    // "2"; a team without the field gives an empty string and matches nothing.
                    if (groupList.get(i).toString().equals(teamsData.getJSONObject(j).optString("group_num"))) {
                        teamCount++;
                    }
                }
                holder.iconType.setImageResource(R.drawable.pla4_icon_cricket_teams);
                holder.playersInTeam.setText(String.valueOf(teamCount));
                // The listener is set again on each bind, so a recycled row opens its current
                // group.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Fragment teamListFragment = new TeamListFragment();
                        Bundle bundle = new Bundle();
                        // i + 1 equals this row's entry because the list was built that way.
                        bundle.putString("group_number", String.valueOf(i + 1));
                        teamListFragment.setArguments(bundle);
                        getFragmentManager().beginTransaction().replace(R.id.manage_container, teamListFragment).commit();
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return view;
        }


        /**
         * Caches the row's child views so a recycled row skips repeated findViewById calls.
         */
        public class GroupViewHolder {
            TextView teamName;
            TextView iconText;
            TextView playersInTeam;
            ImageView iconType;
        }
    }

}
