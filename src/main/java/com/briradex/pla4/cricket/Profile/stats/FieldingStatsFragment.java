/*
 * Shows a player's fielding record (catches, stumpings, run-outs) as one row per match format,
 * read from the performance JSON held by the parent PlaymateProfileFragment. onCreateView takes
 * the first element of "formats", collects its "custom", "test", "t20" and "odi" objects in that
 * order when present, and shows the no-stats view instead when "formats" is empty. FieldingAdapter
 * then writes each object's values into a row as text, with nothing derived.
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

public class FieldingStatsFragment extends BaseFragment {
    public FieldingStatsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragView = inflater.inflate(R.layout.fragment_cstatfielding, container, false);
        ExpandableHeightRecycleview recList = (ExpandableHeightRecycleview) fragView.findViewById(R.id.fieldinglist);

        recList.setHasFixedSize(true);
        recList.setLayoutManager(new LinearLayoutManager(requireActivity()));
        recList.addItemDecoration(
                new DividerDecoration.Builder(requireActivity())
                        .setConstantMargins(30, 30)
                        .build());
        try {
            // A parent of another type throws ClassCastException and a null performance throws
            // NullPointerException, neither caught here; a missing "formats" key throws
            // JSONException, leaving the list without an adapter.
            JSONObject performance = ((PlaymateProfileFragment) getParentFragment()).performance;
            JSONArray data = new JSONArray();

            // Collect the stats of each match format present in the first entry
            if (performance.getJSONArray("formats").length() != 0) {
                // optJSONObject yields null for an absent or non-object key, so each format adds a
                // row only when present.
                if(performance.getJSONArray("formats").getJSONObject(0).optJSONObject("custom") != null)
                data.put(performance.getJSONArray("formats").getJSONObject(0).getJSONObject("custom"));
                if(performance.getJSONArray("formats").getJSONObject(0).optJSONObject("test") != null)
                data.put(performance.getJSONArray("formats").getJSONObject(0).getJSONObject("test"));
                if(performance.getJSONArray("formats").getJSONObject(0).optJSONObject("t20") != null)
                data.put(performance.getJSONArray("formats").getJSONObject(0).getJSONObject("t20"));
                if(performance.getJSONArray("formats").getJSONObject(0).optJSONObject("odi") != null)
                data.put(performance.getJSONArray("formats").getJSONObject(0).getJSONObject("odi"));
                // If the first entry holds none of the four keys, the stats view is still shown,
                // with an empty list.
                fragView.findViewById(R.id.no_stats).setVisibility(View.GONE);
                fragView.findViewById(R.id.stats).setVisibility(View.VISIBLE);
            }
            else
            {
                fragView.findViewById(R.id.no_stats).setVisibility(View.VISIBLE);
                fragView.findViewById(R.id.stats).setVisibility(View.GONE);
            }
            // The adapter is set even when data is empty, giving zero rows.
            FieldingAdapter adapt = new FieldingAdapter(data);
            recList.setAdapter(adapt);
            recList.setExpanded(true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return fragView;
    }
    /**
     * Each adapter position i binds data.getJSONObject(i), one match format per row.
     */
    public class FieldingAdapter extends RecyclerView.Adapter<FieldingAdapter.FieldingViewHolder>{
        private JSONArray data;
        FieldingAdapter(JSONArray data){this.data=data;}
        @Override
        public FieldingAdapter.FieldingViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View v = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.fielding_stat, viewGroup, false);
            return new FieldingViewHolder(v);
        }

        @Override
        public void onBindViewHolder(FieldingViewHolder holder, int i) {
            try {
                // Every value goes through get, so a missing key throws JSONException and the
                // catch skips the remaining fields of that row; numbers are shown in their string
                // form, e.g. 3 as "3".
                holder.matchType.setText(data.getJSONObject(i).get("match_type").toString());
                holder.catches.setText(String.valueOf(data.getJSONObject(i).get("catches")));
                holder.stumps.setText(String.valueOf(data.getJSONObject(i).get("stumps").toString()));
                holder.runouts.setText(String.valueOf(data.getJSONObject(i).get("runouts").toString()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            // Equals the number of formats found, from 0 to 4.
            return data.length();
        }

        /**
         * Holds the four TextViews found once per inflated row for reuse on each bind.
         */
        class FieldingViewHolder extends RecyclerView.ViewHolder {
            TextView matchType, catches, stumps, runouts;

            FieldingViewHolder(View v) {
                super(v);
                matchType = (TextView) v.findViewById(R.id.b_type);
                catches = (TextView) v.findViewById(R.id.catches);
                stumps = (TextView) v.findViewById(R.id.stumps);
                runouts = (TextView) v.findViewById(R.id.runouts);
            }
        }
    }
}
