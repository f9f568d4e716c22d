/*
 * Shows one row per community member with bowling figures: name, matches, innings, runs conceded,
 * balls, wickets, and an economy rate computed while each row is bound. Its lifecycle matches the
 * batting page: onCreateView reports the fragment's tag to the parent CommunityStatsFragment, and
 * the parent later calls updateStats with the array from buildBowlingData. Each call installs a
 * new BowlingAdapter and switches between the list and the message layout depending on whether the
 * array is empty. Rows read the p_bowling object's innings, no_of_runs, no_of_balls and
 * no_of_wickets fields.
 */
package com.briradex.pla4.cricket.Community.stats;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.SpecialUtil.BaseFragment;
import com.briradex.pla4.cricket.Util.ProfileImageLoader;

import org.json.JSONArray;
import org.json.JSONException;

public class BowlingFragment extends BaseFragment {

    /**
     * Visible only when the last updateStats call had no members, and the RecyclerView is hidden
     * then.
     */
    LinearLayout messageLayout;
    RecyclerView eventList;
    private RecyclerView.Adapter adapter = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_bowling, container, false);

        messageLayout = (LinearLayout) fragmentView.findViewById(R.id.msg);

        eventList = (RecyclerView) fragmentView.findViewById(R.id.events);
        eventList.setHasFixedSize(true);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        eventList.setLayoutManager(layoutManager);

        // Let the parent stats screen find this page later by its tag
        CommunityStatsFragment parent = (CommunityStatsFragment) getParentFragment();
        // The parent looks this page up under this tag in its child fragment manager, so the tag
        // must be set before the parent's network callback tries to fill in the stats.
        parent.setBowlingTag(getTag());

        return fragmentView;
    }

    /**
     * Expects every element to hold profile_pic, name, matches and a p_bowling object, as
     * buildBowlingData produces.
     */
    public void updateStats(JSONArray data){

        if (data.length() != 0) {
            messageLayout.setVisibility(View.GONE);
            eventList.setVisibility(View.VISIBLE);
            adapter = new BowlingFragment.BowlingAdapter(data);
            eventList.setAdapter(adapter);
        } else {
            messageLayout.setVisibility(View.VISIBLE);
            eventList.setVisibility(View.GONE);
            // Setting an adapter over an empty array clears any rows left from an earlier update.
            adapter = new BowlingFragment.BowlingAdapter(new JSONArray());
            eventList.setAdapter(adapter);
        }

    }

    private class BowlingAdapter extends RecyclerView.Adapter<BowlingFragment.BowlingAdapter.BowlingViewHolder> {

        class BowlingViewHolder extends RecyclerView.ViewHolder
        {
            ImageView profileImage;
            TextView nameText;
            TextView matchesText;
            TextView inningsText;
            TextView runsText;
            TextView wicketsText;
            TextView ballsText;
            TextView economyText;

            BowlingViewHolder(View itemView)
            {
                super(itemView);
                profileImage = (ImageView) itemView.findViewById(R.id.profile_image);
                nameText = (TextView) itemView.findViewById(R.id.name);
                matchesText = (TextView) itemView.findViewById(R.id.matches);
                inningsText = (TextView) itemView.findViewById(R.id.innings);
                runsText = (TextView) itemView.findViewById(R.id.runs);
                // Wickets and balls are written into the views with the ids average and strikrate,
                // which the bowler row layout provides alongside econ.
                wicketsText = (TextView) itemView.findViewById(R.id.average);
                ballsText = (TextView) itemView.findViewById(R.id.strikrate);
                economyText = (TextView) itemView.findViewById(R.id.econ);
            }
        }
        private JSONArray data;
        BowlingAdapter(JSONArray bdata){
            data = bdata;
        }

        @Override
        public BowlingFragment.BowlingAdapter.BowlingViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            return createHolder(viewGroup,viewType);
        }

        @Override
        public void onBindViewHolder(BowlingFragment.BowlingAdapter.BowlingViewHolder holder, int position) {
            bindItem(holder,position);
        }
        public BowlingFragment.BowlingAdapter.BowlingViewHolder createHolder(ViewGroup viewGroup, int viewType) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.community_stat_item_bowler, viewGroup, false);
            return new BowlingFragment.BowlingAdapter.BowlingViewHolder(view);
        }

        /**
         * Reads every value afresh from data for the given position. A missing key raises
         * JSONException and ends the binding early, so later views in a recycled row keep their
         * old text.
         */
        public void bindItem(BowlingFragment.BowlingAdapter.BowlingViewHolder bowlingViewHolder, int position) {
            try {
                ProfileImageLoader.loadImageWithFallback(
                        BowlingFragment.this.getActivity(),
                        bowlingViewHolder.profileImage,
                        data.getJSONObject(position).getString("profile_pic"),
                        R.drawable.male
                );
                bowlingViewHolder.nameText.setText(data.getJSONObject(position).getString("name"));
                bowlingViewHolder.matchesText.setText(String.valueOf(data.getJSONObject(position).get("matches")));
                bowlingViewHolder.inningsText.setText(String.valueOf(data.getJSONObject(position).getJSONObject("p_bowling").get("innings")));
                bowlingViewHolder.runsText.setText(String.valueOf(data.getJSONObject(position).getJSONObject("p_bowling").get("no_of_runs")));
                bowlingViewHolder.ballsText.setText(String.valueOf(data.getJSONObject(position).getJSONObject("p_bowling").get("no_of_balls")));
                bowlingViewHolder.wicketsText.setText(String.valueOf(data.getJSONObject(position).getJSONObject("p_bowling").get("no_of_wickets")));
                // Balls are turned into overs as a plain fraction, not in the overs.balls
                // notation: 27 balls becomes 4.5 overs.
                double nOver = Double.parseDouble(String.valueOf(data.getJSONObject(position).getJSONObject("p_bowling").get("no_of_balls")));
                nOver = nOver/6;
                double runs = Double.parseDouble(String.valueOf(data.getJSONObject(position).getJSONObject("p_bowling").get("no_of_runs")));
                double econ = 0;
                // Economy is runs per over: 36 runs off 27 balls gives 36/4.5 = 8.00. With no
                // balls bowled, the division is skipped and 0.00 is shown.
                if(nOver != 0){
                    econ = runs/nOver;
                }
                bowlingViewHolder.economyText.setText(String.format("%.2f",econ));
            } catch(JSONException e){
                e.printStackTrace();
                // Besides printing the stack trace, the exception is reported to Crashlytics.
                Crashlytics.logException(e);
            }
        }

        @Override
        public int getItemCount() {
            // The row count is the array length, so the empty array passed when there are no
            // members gives no rows.
            return data.length();
        }

    }
}
