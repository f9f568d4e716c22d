/*
 * Shows a match's awards from the data manager's match JSON in a RecyclerView, or an empty-state
 * message when there are none. onCreateView binds the views, records this screen as the current
 * join fragment, parses event and score data into fields, and then calls loadAwards, which builds
 * an AwardsAdapter over the "awards" array. For the Winner and Runner spots, the adapter looks up
 * the team name in the shared matchInfo, so matchInfo must be set before loadAwards runs. The back
 * control swaps this fragment for JMatchManageFragment.
 */
package com.briradex.pla4.cricket.ManageEvent.scoreboard;

import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.SpecialUtil.BaseFragment;
import com.briradex.pla4.cricket.SpecialUtil.FormatUtil;
import com.briradex.pla4.cricket.data.model.EventData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JAwardsFragment extends BaseFragment {

    RecyclerView awardsList;
    CardView awardsCard;
    TextView emptyMessage;
    /**
     * Match JSON from the data manager, read both by loadAwards and by the adapter when it
     * resolves team names.
     */
    JSONObject matchInfo;
    /**
     * Stays null if the match JSON has no "awards" array, and loadAwards treats that the same as
     * an empty list.
     */
    JSONArray awards;
    String eventTitle;
    JSONObject tossData;
    JSONObject battingData = new JSONObject();
    JSONObject bowlingData = new JSONObject();
    JSONArray bowlers = new JSONArray();
    JSONArray batters = new JSONArray();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_awards2, container, false);
        setElevation((RelativeLayout) view.findViewById(R.id.topbar));
        // Records in the shared data manager which join screen is showing.
        getDataManager().setCurrentJoinFragment("JAwards");

        awardsList = (RecyclerView) view.findViewById(R.id.awards_list);
        // Row changes never resize the list itself, so the RecyclerView can skip re-measuring when
        // items update.
        awardsList.setHasFixedSize(true);
        awardsList.setLayoutManager(new LinearLayoutManager(getActivity()));

        awardsCard = (CardView) view.findViewById(R.id.aw);
        emptyMessage = (TextView) view.findViewById(R.id.msg);

        EventData event = getDataManager().getMatch();
        tossData = new JSONObject();
        // All parses share one try, so a malformed event JSON skips the later assignments and
        // leaves those fields at their initial empty values.
        try {
            tossData = new JSONObject(event.getEventJson());
            battingData = new JSONObject(event.getEventJson());
            batters = new JSONArray(event.getPlayers());
            bowlers = new JSONArray(event.getPlayers());
            bowlingData = getDataManager().getScoreJson();

        } catch (JSONException e) {
            e.printStackTrace();
        }

        eventTitle = getDataManager().getEventTitle();
        // Must be assigned before loadAwards below, which reads it and passes its array to the
        // adapter.
        matchInfo = getDataManager().getMatchJson();

        loadAwards();


        Button done = (Button) view.findViewById(R.id.done);
        // This screen only displays awards, so the done action is hidden.
        done.setVisibility(View.GONE);

        FrameLayout back = (FrameLayout) view.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                navigateBack();
            }
        });
        return view;
    }

    private void loadAwards() {

        try {

            // getJSONArray throws when the key is missing or is not an array; the exception is
            // logged and awards keeps its previous value.
            awards = matchInfo.getJSONArray("awards");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A null or zero-length list hides the card and shows the empty message, so no adapter is
        // set.
        if (awards != null && awards.length() != 0) {

            AwardsAdapter adapter = new AwardsAdapter(awards);
            awardsList.setAdapter(adapter);
        } else {
            awardsCard.setVisibility(View.GONE);
            emptyMessage.setVisibility(View.VISIBLE);
        }

    }


    /**
     * Replaces this fragment in match_container with a new JMatchManageFragment.
     */
    public void navigateBack() {
        getFragmentManager().beginTransaction().replace(R.id.match_container, new JMatchManageFragment()).commit();
    }

    /**
     * Binds one row per element of the given awards array, which it holds by reference.
     */
    class AwardsAdapter extends RecyclerView.Adapter<AwardsAdapter.AwardViewHolder> {
        private JSONArray items;

        AwardsAdapter(JSONArray awards) {
            this.items = awards;
        }

        @Override
        public AwardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new AwardsAdapter.AwardViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.awards_layout, parent, false));
        }

        @Override
        public void onBindViewHolder(AwardViewHolder holder, int position) {

            try {
                // The raw award fields are written first; Winner and Runner rows later overwrite
                // teamName with the resolved team name.
                holder.spotTitle.setText(items.getJSONObject(position).get("winner_spot").toString());
                holder.aliasTitle.setText(items.getJSONObject(position).get("alias_title").toString());
                holder.teamName.setText(items.getJSONObject(position).get("winner_name").toString());

                // An empty reward string is shown as "--".
                if (items.getJSONObject(position).get("winner_reward").toString().equals("")) {
                    holder.rewardText.setText("--");

                } else {
                    holder.rewardText.setText(items.getJSONObject(position).get("winner_reward").toString());
                }


                // A non-empty winner_name shows the name row, and every spot branch below also
                // makes it visible.
                if  (! items.getJSONObject(position).get("winner_name").toString().equals("")) {
                    holder.nameLayout.setVisibility(View.VISIBLE);
                }
                // This adapter never handles selection, so the row's select button is always
                // hidden.
                holder.selectButton.setVisibility(View.GONE);


                String team = "";
                // The winning team is found by matching winnerofmatch_id against team1num and
                // team2num. For example, winnerofmatch_id "7" with team2num "7" picks team2name;
                // if neither matches, team stays empty and "--" is shown with no badge.
                if (items.getJSONObject(position).get("winner_spot").toString().equals("Winner")) {
                    holder.nameLayout.setVisibility(View.VISIBLE);
                    if (matchInfo.get("winnerofmatch_id").toString().equals(matchInfo.getString("team1num"))) {
                        team = matchInfo.getString("team1name");
                    } else if (matchInfo.get("winnerofmatch_id").toString().equals(matchInfo.getString("team2num"))) {
                        team = matchInfo.getString("team2name");
                    }
                    if (!team.equals("")) {
                        holder.teamName.setText(team);
                        // The badge shows the team's initials on a green circle, while Runner rows
                        // use a yellow one.
                        holder.teamColorBadge.setText(FormatUtil.initials(team));
                        holder.teamColorBadge.setBackgroundResource(R.drawable.green_circle);
                        holder.teamColorBadge.setVisibility(View.VISIBLE);
                    } else {
                        holder.teamName.setText("--");
                        holder.teamColorBadge.setVisibility(View.GONE);
                    }

                } else if (items.getJSONObject(position).get("winner_spot").toString().equals("Runner")) {
                    holder.nameLayout.setVisibility(View.VISIBLE);
                    if (matchInfo.get("looserofmatch_id").toString().equals(matchInfo.getString("team1num"))) {
                        team = matchInfo.getString("team1name");
                    } else if (matchInfo.get("looserofmatch_id").toString().equals(matchInfo.getString("team2num"))) {
                        team = matchInfo.getString("team2name");
                    }
                    if (!team.equals("")) {
                        holder.teamName.setText(team);
                        holder.teamColorBadge.setText(FormatUtil.initials(team));
                        holder.teamColorBadge.setBackgroundResource(R.drawable.yellow_circle);
                        holder.teamColorBadge.setVisibility(View.VISIBLE);
                    } else {
                        holder.teamName.setText("--");
                        holder.teamColorBadge.setVisibility(View.GONE);
                    }
                } else {
                    // Any other spot is a player award: the name comes from the nested player_data
                    // object, and an empty name shows "NOT ASSIGNED".
                    holder.teamColorBadge.setVisibility(View.GONE);

                    if (!items.getJSONObject(position).getJSONObject("player_data").get("player_name").toString().equals("")) {
                        holder.nameLayout.setVisibility(View.VISIBLE);
                        holder.teamName.setText(items.getJSONObject(position).getJSONObject("player_data").get("player_name").toString());
                    } else {
                        holder.nameLayout.setVisibility(View.VISIBLE);
                        holder.teamName.setText("NOT ASSIGNED");
                    }

                }
            } catch (JSONException e) {
                // A missing key anywhere above stops binding this row after logging, leaving
                // whatever the holder already showed.
                e.printStackTrace();
            }
        }

        /**
         * Looks up the row's subviews once per inflated row, so binding does not repeat the
         * findViewById calls.
         */
        class AwardViewHolder extends RecyclerView.ViewHolder {

            TextView spotTitle, aliasTitle, rewardText, teamName;
            Button selectButton;
            LinearLayout nameLayout;
            TextView teamColorBadge;

            AwardViewHolder(View itemView) {
                super(itemView);

                spotTitle = (TextView) itemView.findViewById(R.id.winner_title);
                teamName = (TextView) itemView.findViewById(R.id.team1_name);
                rewardText = (TextView) itemView.findViewById(R.id.reward);
                aliasTitle = (TextView) itemView.findViewById(R.id.alias_title);
                selectButton = (Button) itemView.findViewById(R.id.select);
                nameLayout = (LinearLayout) itemView.findViewById(R.id.name_layout);
                teamColorBadge = (TextView) itemView.findViewById(R.id.t1_color);
            }
        }

        @Override
        public int getItemCount() {

            return items.length();

        }

    }



}
