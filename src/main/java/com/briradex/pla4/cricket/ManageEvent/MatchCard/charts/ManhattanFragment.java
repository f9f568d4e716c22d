/*
 * Builds a Manhattan bar chart of the runs scored in each over, for both innings of the current
 * match. onCreateView reads the score JSON from the data manager and sums the ball runs of every
 * over in each innings' "summary" array. It plots the two innings as side-by-side bar groups, one
 * group per over. The back control calls goBack, which swaps in a MatchStatsFragment carrying the
 * "from" and "innings" arguments this fragment received. onValueSelected and onNothingSelected
 * have empty bodies.
 */
package com.briradex.pla4.cricket.ManageEvent.MatchCard.charts;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.SpecialUtil.BaseFragment;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ManhattanFragment extends BaseFragment implements OnChartValueSelectedListener {

    String matchKey;
    /**
     * Score JSON read in onCreateView. Each innings object must hold a "summary" array and a
     * "team1" object with "team_name", or a JSONException ends the chart setup.
     */
    JSONObject matchData;
    JSONObject matchInfo;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_manhattan, container, false);

        BarChart chart = (BarChart) view.findViewById(R.id.chart);
        this.matchInfo = getDataManager().getMatchJson();
        setElevation(view.findViewById(R.id.topbar));
        chart.setOnChartValueSelectedListener(this);
        chart.getDescription().setEnabled(false);
        chart.setPinchZoom(false);
        chart.setDrawBarShadow(false);
        chart.setDrawGridBackground(false);
        ArrayList<BarEntry> yVals1 = new ArrayList<BarEntry>();
        ArrayList<BarEntry> yVals2 = new ArrayList<BarEntry>();
        // A JSONException from any missing key skips the rest of the chart setup. The back button
        // and the current-fragment record below still run, so the screen opens with an empty
        // chart.
        try {
            this.matchKey = getDataManager().getMatchId();
            this.matchData = getDataManager().getScoreJson();
            // Each element of "summary" is one over: an array of ball objects whose "b_runs"
            // values are summed. An over with no balls gives a bar of height 0.
            JSONArray overSummary1 = this.matchData.getJSONObject("innings1").getJSONArray("summary");
            int overCount1 = overSummary1.length();
            JSONArray overBalls = new JSONArray();
            int overNumber = 0;
            // one bar per over, holding the runs scored in that over
            for(int i =0 ; i< overCount1 ; i++){
                int total = 0;
                overBalls = overSummary1.getJSONArray(i);
                for(int j = 0;j<overBalls.length();j++){
                    total+=overBalls.getJSONObject(j).getInt("b_runs");
                }
                overNumber++;
                // x values count from 1, so the over at array index i sits at x = i + 1. For
                // example, balls of 1, 4 and 0 runs in the first over give the entry (1, 5).
                yVals1.add(new BarEntry((float) overNumber, total));
            }

            // The second innings repeats the same summation into yVals2, with overNumber restarted
            // at 0 so both innings share the same over numbers.
            JSONArray overSummary2 = this.matchData.getJSONObject("innings2").getJSONArray("summary");
            int overCount2 = overSummary2.length();
            overBalls = new JSONArray();

            overNumber=0;
            for(int i =0 ; i< overCount2 ; i++){
                int total = 0;
                overBalls = overSummary2.getJSONArray(i);
                for(int j = 0;j<overBalls.length();j++){
                    total+=overBalls.getJSONObject(j).getInt("b_runs");
                }
                overNumber++;
                yVals2.add(new BarEntry((float) overNumber, total));
            }
            BarDataSet set1, set2;
            // getData stays null until setData is called, so a freshly inflated chart takes the
            // else branch. The first branch only swaps the entry lists of the two existing sets
            // and tells the chart to recompute.
            if (chart.getData() != null &&
                    chart.getData().getDataSetCount() > 0) {
                set1 = (BarDataSet)chart.getData().getDataSetByIndex(0);
                set2 = (BarDataSet)chart.getData().getDataSetByIndex(1);
                set1.setValues(yVals1);
                set2.setValues(yVals2);
                chart.getData().notifyDataChanged();
                chart.notifyDataSetChanged();
            } else {
                // Each set's legend label is the "team_name" of that innings' team1 object.
                set1 = new BarDataSet(yVals1, this.matchData.getJSONObject("innings1").getJSONObject("team1").getString("team_name"));
                set1.setColor(Color.rgb(104, 241, 175));
                set2 = new BarDataSet(yVals2, this.matchData.getJSONObject("innings2").getJSONObject("team1").getString("team_name"));
                set2.setColor(Color.rgb(164, 228, 251));
                BarData data = new BarData(set1, set2);
                data.setValueFormatter(new ManhattanValueFormatter());
                chart.setData(data);
            }
            // These colours are applied after either branch, so they are the ones shown, not the
            // rgb colours set in the else branch.
            set1.setColor(Color.parseColor("#42b05c"));
            set2.setColor(Color.parseColor("#ecba16"));
            chart.getXAxis().setAxisMinimum(0f);
            chart.getBarData().setBarWidth(0.48f);

            XAxis xAxis = chart.getXAxis();
            // The axis ends at the longer innings' over count; for example, 20 and 17 overs give a
            // maximum of 20.
            xAxis.setAxisMaximum(Math.max(overSummary1.length(),overSummary2.length()));
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            xAxis.setDrawGridLines(false);
            xAxis.setGranularity(1f);
            YAxis leftAxis = chart.getAxisLeft();
            leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
            leftAxis.setAxisMinimum(0f);

            YAxis rightAxis = chart.getAxisRight();
            rightAxis.setDrawGridLines(false);
            rightAxis.setAxisMinimum(0f);

            // Lays the two sets side by side from x = 0, with 0.01 group space and no bar space.
            // Each group therefore spans (0.48 + 0) × 2 + 0.01 = 0.97 x units. The bar width must
            // be set before this call, because groupBars uses it to compute the group width.
            chart.groupBars(0f, 0.01f, 0f);
            // Bars grow upward over the platform's medium animation duration, and invalidate
            // forces the redraw.
            chart.animateY(getResources().getInteger(android.R.integer.config_mediumAnimTime));
            chart.invalidate();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        FrameLayout back = (FrameLayout) view.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        getDataManager().setCurrentFragment("Manhattan");
        return view;
    }

    /**
     * Opens a MatchStatsFragment in R.id.match_container. The "from" and "innings" strings
     * obtained through getArguments() are passed along in its bundle.
     */
    public void goBack(){
        Fragment fragment;
        fragment = new MatchStatsFragment();
        Bundle bundle = new Bundle();
        bundle.putString("from", getArguments().getString("from"));
        bundle.putString("innings",getArguments().getString("innings"));
        fragment.setArguments(bundle);
        android.support.v4.app.FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.match_container, fragment);
        transaction.commit();
    }

    @Override
    public void onValueSelected(Entry e, Highlight h) {

    }

    @Override
    public void onNothingSelected() {

    }

    /**
     * Labels each bar with its value to two decimals with grouping commas; for example, 12 becomes
     * "12.00" and 1234 becomes "1,234.00". Zero and negative values get an empty label, so overs
     * with no runs show no text.
     */
    private class ManhattanValueFormatter implements IValueFormatter {

        private DecimalFormat formatter;

        public ManhattanValueFormatter() {
            this.formatter = new DecimalFormat("###,###,##0.00");
        }

        @Override
        public String getFormattedValue(float value, Entry
                entry, int dataSetIndex, ViewPortHandler viewPortHandler) {

            if (value > 0.0f)
                return this.formatter.format(value);
            return "";
        }
    }
}
