/*
 * Shows bowling statistics in two lists fed by one shared JSONArray. onCreateView gathers the
 * "custom", "test", "t20" and "odi" objects from the first entry of the parent fragment's
 * "formats" array, in that order, skipping absent ones. BowlingAdapter shows the raw "p_bowling"
 * counts per format. EconomyAdapter derives economy and bowling average and sums four extras
 * fields. When "formats" is empty, the no-stats message replaces the stats container and both
 * lists have no rows.
 */
package com.briradex.pla4.cricket.Profile.stats;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.SpecialUtil.BaseFragment;
import com.briradex.pla4.cricket.Util.DividerDecoration;
import com.briradex.pla4.cricket.Views.ExpandableHeightRecycleview;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BowlingFragment extends BaseFragment {

    public BowlingFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_cstatbwoling, container, false);

        ExpandableHeightRecycleview mRecyclerView = (ExpandableHeightRecycleview) view.findViewById(R.id.bowling_list);
        // Fixed size lets the RecyclerView skip re-measuring itself when the adapter's items
        // change.
        mRecyclerView.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(requireActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        // Margins of 30 on both sides. The same decoration instance is also added to the economy
        // list below.
        DividerDecoration dividerItemDecoration = new DividerDecoration.Builder(requireActivity())
                .setConstantMargins(30, 30)
                .build();
        mRecyclerView.addItemDecoration(dividerItemDecoration);

        // Second list, for economy, average, best bowling figures, wicket hauls and extras; it is
        // configured like the first.
        ExpandableHeightRecycleview heightRecycleview = (ExpandableHeightRecycleview) view.findViewById(R.id.economyandextras);
        heightRecycleview.setHasFixedSize(true);
        LinearLayoutManager avglayoutManager = new LinearLayoutManager(requireActivity());
        heightRecycleview.setLayoutManager(avglayoutManager);
        heightRecycleview.addItemDecoration(dividerItemDecoration);
        try {
            // The cast throws ClassCastException unless getParentFragment() returns a PlaymateProfileFragment. Any
            // JSONException below skips setting both adapters and leaves the visibility as
            // inflated.
            JSONObject performance = ((PlaymateProfileFragment) getParentFragment()).performance;

            // Starts empty and stays empty when "formats" has no elements, so both adapters then
            // report zero rows.
            JSONArray bowlingData = new JSONArray();
            if(performance.getJSONArray("formats").length() != 0) {
                // Only formats[0] is consulted. A key is added only when it maps to a JSONObject,
                // so rows follow custom, test, t20, odi with absent formats skipped. For example,
                // "test" and "odi" alone give two rows, test first.
                if (performance.getJSONArray("formats").getJSONObject(0).optJSONObject("custom") != null) {
                 bowlingData.put(performance.getJSONArray("formats").getJSONObject(0).getJSONObject("custom"));
             }
                if (performance.getJSONArray("formats").getJSONObject(0).optJSONObject("test") != null) {
                    bowlingData.put(performance.getJSONArray("formats").getJSONObject(0).getJSONObject("test"));
                }
                if (performance.getJSONArray("formats").getJSONObject(0).optJSONObject("t20") != null) {
                 bowlingData.put(performance.getJSONArray("formats").getJSONObject(0).getJSONObject("t20"));
             }
             if (performance.getJSONArray("formats").getJSONObject(0).optJSONObject("odi") != null) {
                 bowlingData.put(performance.getJSONArray("formats").getJSONObject(0).getJSONObject("odi"));
             }
                // The stats container is shown even when none of the four keys matched, leaving
                // both lists empty.
                view.findViewById(R.id.no_stats).setVisibility(View.GONE);
                view.findViewById(R.id.stats).setVisibility(View.VISIBLE);
            }else{
                view.findViewById(R.id.no_stats).setVisibility(View.VISIBLE);
                view.findViewById(R.id.stats).setVisibility(View.GONE);
            }

            // Both adapters wrap the same bowlingData array, so row i in each list refers to the
            // same format.
            BowlingAdapter mAdapter = new BowlingAdapter(bowlingData);
            mRecyclerView.setAdapter(mAdapter);
            mRecyclerView.setExpanded(true);

            EconomyAdapter economyAdapter = new EconomyAdapter(bowlingData);
            heightRecycleview.setAdapter(economyAdapter);
            heightRecycleview.setExpanded(true);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return view;
    }

    public class BowlingAdapter extends RecyclerView.Adapter<BowlingAdapter.BowlingViewHolder> {
        /**
         * Read on every bind and for the item count; never reassigned after construction.
         */
        private JSONArray stats;

        BowlingAdapter(JSONArray stats) {
            this.stats = stats;
        }

        @Override
        public BowlingAdapter.BowlingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new BowlingViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.bowling_stat, parent, false));
        }

        @Override
        public void onBindViewHolder(BowlingViewHolder holder, int position) {
           try {
                // A JSONException, such as a missing "p_bowling" object, stops binding this row.
                // Earlier fields keep their new text, and later ones keep what the recycled holder
                // last showed.
                holder.bowlType.setText(stats.getJSONObject(position).get("match_type").toString());
                holder.matches.setText(String.valueOf(stats.getJSONObject(position).get("matches")));
                holder.innings.setText(String.valueOf(stats.getJSONObject(position).getJSONObject("p_bowling").get("innings")));
                // String.valueOf renders JSON numbers and strings alike as text, so no numeric
                // parsing happens in this adapter.
                holder.runs.setText(String.valueOf(stats.getJSONObject(position).getJSONObject("p_bowling").get("no_of_runs")));
                holder.balls.setText(String.valueOf(stats.getJSONObject(position).getJSONObject("p_bowling").get("no_of_balls")));
                holder.wickets.setText(String.valueOf(stats.getJSONObject(position).getJSONObject("p_bowling").get("no_of_wickets")));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            // At most four rows, one per collected format.
            return stats.length();
        }

        class BowlingViewHolder extends RecyclerView.ViewHolder {
            TextView bowlType,matches,innings,runs,balls,wickets;
            BowlingViewHolder(View view) {
                super(view);
                bowlType = (TextView) view.findViewById(R.id.b_type);
                matches = (TextView) view.findViewById(R.id.matches);
                innings = (TextView) view.findViewById(R.id.innings);
                runs = (TextView) view.findViewById(R.id.runs);
                balls = (TextView) view.findViewById(R.id.balls);
                wickets = (TextView) view.findViewById(R.id.wickets);
            }
        }
    }

    public class EconomyAdapter extends RecyclerView.Adapter<EconomyAdapter.EconomyViewHolder> {

        private JSONArray stats;

        EconomyAdapter(JSONArray stats) {
            this.stats = stats;
        }

        @Override
        public EconomyAdapter.EconomyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new EconomyViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.economyandextras, parent, false));
        }

        @Override
        public void onBindViewHolder(EconomyViewHolder holder, int position) {
            try {
                // All three values are assigned before use; econ and average each get 0 when their
                // divisor is zero.
                double average,econ,overs;
                // Non-numeric text makes parseDouble throw NumberFormatException, which the catch
                // below also handles.
                double wickets = Double.parseDouble(String.valueOf(stats.getJSONObject(position).getJSONObject("p_bowling").get("no_of_wickets")));
                double balls = Double.parseDouble(String.valueOf(stats.getJSONObject(position).getJSONObject("p_bowling").get("no_of_balls")));
                // Overs are a decimal count of balls, not cricket notation. For example, 45 balls
                // gives 7.5 rather than 7.3, which is the form the economy division needs.
                overs = balls /6;
                double runs = Double.parseDouble(String.valueOf(stats.getJSONObject(position).getJSONObject("p_bowling").get("no_of_runs")));
                // Economy is runs per over. For example, 60 runs over 7.5 overs gives 8.00, and
                // zero balls shows 0.00.
                if(overs != 0)
                    econ = (runs / overs);
                else
                    econ = 0;
                // Bowling average is runs per wicket. For example, 60 runs for 3 wickets gives
                // 20.00, and no wickets shows 0.00.
                if(wickets != 0)
                    average = (runs / wickets);
                else
                    average = 0;
                holder.bowlType.setText(stats.getJSONObject(position).get("match_type").toString());
                // "bbi" is shown as delivered, with no calculation.
                holder.bestBowlingInnings.setText(stats.getJSONObject(position).getJSONObject("p_bowling").get("bbi").toString());
                // %.2f rounds to two decimals in the device's default locale, so the separator may
                // be a comma.
                holder.average.setText(String.format("%.2f",average));
                holder.economy.setText(String.format("%.2f",econ));
                holder.fourWickets.setText(String.valueOf(stats.getJSONObject(position).getJSONObject("p_bowling").get("no_of_4ws").toString()));
                holder.fiveWickets.setText(String.valueOf(stats.getJSONObject(position).getJSONObject("p_bowling").get("no_of_5ws").toString()));
                holder.tenWickets.setText(String.valueOf(stats.getJSONObject(position).getJSONObject("p_bowling").get("no_of_10ws").toString()));
                // These four counts go through Integer.parseInt, so text such as "2.0" throws
                // NumberFormatException. The catch then leaves the extras view unchanged while the
                // fields above are already set.
                int noBall = Integer.parseInt(stats.getJSONObject(position).getJSONObject("p_bowling").get("noballs").toString());
                int legBy = Integer.parseInt(stats.getJSONObject(position).getJSONObject("p_bowling").get("legbyes").toString());
                int by = Integer.parseInt(stats.getJSONObject(position).getJSONObject("p_bowling").get("byes").toString());
                int wide = Integer.parseInt(stats.getJSONObject(position).getJSONObject("p_bowling").get("wides").toString());
                // Extras are the plain sum of the four counts. For example, 3 no-balls, 1 leg-bye,
                // 2 byes and 4 wides show 10.
                int extras = noBall + legBy + by + wide;
                holder.extras.setText(String.valueOf(extras));
            } catch (JSONException | NumberFormatException e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            // Matches the bowling list's row count, since both adapters share the array.
            return stats.length();
        }

        class EconomyViewHolder extends RecyclerView.ViewHolder {
            /**
             * Looks up the eight TextViews once per inflated row, so binding does not search the
             * view tree again.
             */
            TextView bowlType,bestBowlingInnings,average,economy,extras,fourWickets,fiveWickets,tenWickets;
            EconomyViewHolder(View view) {
                super(view);
                bowlType = (TextView) view.findViewById(R.id.b_type);
                bestBowlingInnings = (TextView) view.findViewById(R.id.bbi);
                average = (TextView) view.findViewById(R.id.avg);
                economy = (TextView) view.findViewById(R.id.econ);
                fourWickets = (TextView) view.findViewById(R.id.fourw);
                fiveWickets = (TextView) view.findViewById(R.id.fivew);
                tenWickets = (TextView) view.findViewById(R.id.tenw);
                extras = (TextView) view.findViewById(R.id.extras);
            }
        }
    }
}
