/*
 * Draws a line chart of the cumulative run rate, in runs per over, for both innings of the current
 * match. onCreateView reads the score JSON and walks each innings' "summary" array of overs,
 * keeping a running total of ball runs. After each over it plots that total divided by the overs
 * bowled so far, and every line starts at the origin. Both lines share an x-axis that ends at the
 * longer innings' over count. The back control calls goBack, and the chart selection callbacks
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
import android.widget.TextView;

import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.SpecialUtil.BaseFragment;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RunRateFragment extends BaseFragment implements OnChartValueSelectedListener {
    String matchKey;
    JSONObject matchData;
    JSONObject matchInfo;
    /**
     * Colours are picked by index modulo the array length, so any index maps to one of these two
     * entries.
     */
    private int[] lineColors = new int[] {
            Color.parseColor("#42b05c"),
            Color.parseColor("#ecba16")
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Uses the fragment_runsworm layout; its title view is set to "Run Rate" below.
        View view = inflater.inflate(R.layout.fragment_runsworm, container, false);

        LineChart chart = (LineChart) view.findViewById(R.id.chart);
        TextView title = (TextView) view.findViewById(R.id.title);
        title.setText("Run Rate");
        this.matchInfo = getDataManager().getMatchJson();
        setElevation(view.findViewById(R.id.topbar));
        chart.setOnChartValueSelectedListener(this);
        chart.getDescription().setEnabled(false);
        chart.setPinchZoom(false);
        chart.setDrawGridBackground(false);
        ArrayList<Entry> yVals1 = new ArrayList<Entry>();
        ArrayList<Entry> yVals2 = new ArrayList<Entry>();
        ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();

        LineDataSet setComp1,setComp2;

        // A JSONException from a missing innings, summary or team key skips the remaining chart
        // setup. The back button and the current-fragment record below still run.
        try {
            this.matchKey = getDataManager().getMatchId();
            this.matchData = getDataManager().getScoreJson();

            JSONArray overSummary1 = this.matchData.getJSONObject("innings1").getJSONArray("summary");
            int overCount1 = overSummary1.length();
            JSONArray overBalls = new JSONArray();
            int overNumber = 0;
            // total is not reset between overs, so each point is the average so far rather than
            // the runs of that over.
            int total=0;
            // Each line starts at (0, 0). Inside the loop overNumber is at least 1, so the division
            // never divides by zero.
            yVals1.add(new Entry(0f, 0f));
            // running total divided by overs bowled so far
            for(int i =0 ; i< overCount1 ; i++){
                overBalls = overSummary1.getJSONArray(i);
                for(int j = 0;j<overBalls.length();j++){
                    total+=overBalls.getJSONObject(j).getInt("b_runs");
                }
                overNumber++;
                // For example, overs of 7, 4 and 10 runs give totals 7, 11 and 21, plotted as 7, 5.5
                // and 7.
                yVals1.add(new Entry((float) overNumber, (float) total/overNumber));
            }
            // Legend label is the "team_name" of innings1's team1 object.
            setComp1 = new LineDataSet(yVals1, this.matchData.getJSONObject("innings1").getJSONObject("team1").getString("team_name"));
            setComp1.setLineWidth(2.5f);
            setComp1.setCircleRadius(4f);

            // 1 % 2 = 1 picks "#ecba16" for the first innings; the second innings below gets 2 % 2
            // = 0, which is "#42b05c".
            int color1 = this.lineColors[1 % this.lineColors.length];
            setComp1.setColor(color1);
            setComp1.setCircleColor(color1);
            dataSets.add(setComp1);

            JSONArray overSummary2= this.matchData.getJSONObject("innings2").getJSONArray("summary");
            int overCount2 = overSummary2.length();
            // The running total and over counter restart, so the second innings is averaged on its
            // own. An empty summary leaves only the (0, 0) point.
            total=0;
            overNumber = 0;
            yVals2.add(new Entry(0f, 0f));
            overBalls = new JSONArray();
            for(int i = 0 ; i< overCount2 ; i++){
                overBalls = overSummary2.getJSONArray(i);
                for(int j = 0;j<overBalls.length();j++){
                    total+=overBalls.getJSONObject(j).getInt("b_runs");
                }
                overNumber++;
                yVals2.add(new Entry((float) overNumber, (float) total/overNumber));
            }
            setComp2 = new LineDataSet(yVals2, this.matchData.getJSONObject("innings2").getJSONObject("team1").getString("team_name"));
            setComp2.setLineWidth(2.5f);
            setComp2.setCircleRadius(4f);
            int color2 = this.lineColors[2 % this.lineColors.length];
            setComp2.setColor(color2);
            setComp2.setCircleColor(color2);
            dataSets.add(setComp2);

            chart.getXAxis().setAxisMinimum(0f);
            LineData chartData = new LineData(dataSets);

            chart.setData(chartData);

            XAxis xAxis = chart.getXAxis();
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            xAxis.setDrawGridLines(false);
            xAxis.setGranularity(1f);
            xAxis.setLabelCount(7);
            // Applied after setData. For example, innings of 20 and 18 overs end the axis at 20.
            chart.getXAxis().setAxisMaximum(Math.max(overSummary1.length(),overSummary2.length()));

            YAxis leftAxis = chart.getAxisLeft();
            // Both value axes step by at least 5 runs per over, show up to 8 labels, leave 15
            // percent headroom above the highest point and start at 0.
            leftAxis.setGranularity(5f);
            leftAxis.setLabelCount(8, false);
            leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
            leftAxis.setSpaceTop(15f);
            leftAxis.setAxisMinimum(0f);

            YAxis rightAxis = chart.getAxisRight();
            rightAxis.setGranularity(5f);
            rightAxis.setDrawGridLines(false);
            rightAxis.setLabelCount(8, false);
            rightAxis.setSpaceTop(15f);
            rightAxis.setAxisMinimum(0f);

            // Lines grow upward over the platform's medium animation duration, and invalidate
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

        getDataManager().setCurrentFragment("RunRate");
        return view;
    }

    @Override
    public void onValueSelected(Entry e, Highlight h) {

    }

    @Override
    public void onNothingSelected() {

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
}
