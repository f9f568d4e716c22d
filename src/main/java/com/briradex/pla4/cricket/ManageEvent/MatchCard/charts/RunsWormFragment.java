/*
 * Draws a runs worm: a line chart with one line per innings that plots the cumulative runs at the
 * end of each over, read from the score JSON held by the data manager. onCreateView inflates the
 * layout and turns off the description, pinch zoom and grid background. It then sums each innings'
 * per-ball "b_runs" over by over into chart entries, sets both data sets, configures the axes and
 * wires the back button. goBack replaces this fragment in the match container with
 * MatchStatsFragment, passing along the "from" and "innings" arguments this fragment received.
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

public class RunsWormFragment extends BaseFragment implements OnChartValueSelectedListener {

    /**
     * Two line colours. Each data set picks one by its index modulo the array length, so adding
     * colours changes which one each innings gets.
     */
    private int[] chartColors = {Color.parseColor("#42b05c"), Color.parseColor("#ecba16")};
    String matchKey;
    JSONObject matchData;
    JSONObject matchInfo;

    public RunsWormFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        View fragmentView = inflater.inflate(R.layout.fragment_runsworm, container, false);


        LineChart mChart = (LineChart) fragmentView.findViewById(R.id.chart);

        setElevation(fragmentView.findViewById(R.id.topbar));
        matchInfo = getDataManager().getMatchJson();
        mChart.setOnChartValueSelectedListener(this);

        // no description text
        mChart.getDescription().setEnabled(false);

        // disable pinch zoom
        mChart.setPinchZoom(false);

        // no grid background
        mChart.setDrawGridBackground(false);

        // Entry lists for the first and second innings. lines collects both data sets in innings
        // order for LineData.
        ArrayList<Entry> teamA = new ArrayList<>();
        ArrayList<Entry> teamB = new ArrayList<>();
        ArrayList<ILineDataSet> lines = new ArrayList<ILineDataSet>();

        try {
            matchKey = getDataManager().getMatchId();
            matchData = getDataManager().getScoreJson();

            // innings1.summary is an array of overs, each an array of ball objects with a "b_runs"
            // count. Any missing key throws JSONException and jumps to the catch before setData
            // runs, which leaves the chart without data.
            JSONArray inn1Summary = matchData.getJSONObject("innings1").getJSONArray("summary");

            int inn1OversPlayed = inn1Summary.length();

            // Starting each line at (0, 0) makes both worms begin at the origin before the first
            // over.
            teamA.add(new Entry(0,0));
            JSONArray overSummaryInn1 = new JSONArray();
            int over_index=0;
            int inn1_runs=0;
            // one point per over with the cumulative runs so far
            while(over_index < inn1OversPlayed) {
                overSummaryInn1 = inn1Summary.getJSONArray(over_index);
                int ballsPerOver = overSummaryInn1.length();
                for(int ball=0; ball<ballsPerOver; ball++) {
                    inn1_runs = inn1_runs + overSummaryInn1.getJSONObject(ball).getInt("b_runs");
                }
                // The pre-increment makes the x value the number of overs completed. If over 1
                // holds balls with b_runs 1, 0 and 4, this adds (1, 5); a next over of 2 and 2
                // then adds (2, 9).
                teamA.add(new Entry(++over_index, inn1_runs));
            }
            // The data set label is the team_name under innings1.team1, which becomes this line's
            // legend text.
            LineDataSet teamAData = new LineDataSet(teamA, matchData.getJSONObject("innings1").getJSONObject("team1").getString("team_name"));
            teamAData.setLineWidth(2.5f);
            teamAData.setCircleRadius(4f);

            // 1 % 2 selects the second colour for the first innings, while 2 % 2 below selects the
            // first colour for the second innings.
            int teamAColor = chartColors[1 % chartColors.length];
            teamAData.setColor(teamAColor);
            teamAData.setCircleColor(teamAColor);

            lines.add(teamAData);

            JSONArray inn2Summary = matchData.getJSONObject("innings2").getJSONArray("summary");

            int inn2OversPlayed = inn2Summary.length();

            // This repeats the innings 1 accumulation, reusing over_index after resetting it to 0.
            // inn2_runs starts from zero, so the second line does not carry over runs from the
            // first.
            teamB.add(new Entry(0,0));
            JSONArray overSummaryInn2 = new JSONArray();
            over_index=0;
            int inn2_runs=0;
            while(over_index < inn2OversPlayed) {
                overSummaryInn2 = inn2Summary.getJSONArray(over_index);
                int ballsPerOver = overSummaryInn2.length();
                for(int ball=0; ball<ballsPerOver; ball++) {
                    inn2_runs = inn2_runs + overSummaryInn2.getJSONObject(ball).getInt("b_runs");
                }
                teamB.add(new Entry(++over_index, inn2_runs));
            }
            // The label is read from the team1 object under innings2, the same key layout used for
            // innings 1.
            LineDataSet teamBData = new LineDataSet(teamB, matchData.getJSONObject("innings2").getJSONObject("team1").getString("team_name"));
            teamBData.setLineWidth(2.5f);
            teamBData.setCircleRadius(4f);

            int teamBColor = chartColors[2 % chartColors.length];
            teamBData.setColor(teamBColor);
            teamBData.setCircleColor(teamBColor);

            lines.add(teamBData);

            // Pinning the x axis at 0 keeps the (0, 0) starting points on the left edge.
            mChart.getXAxis().setAxisMinimum(0f);

            // create a data object with the datasets
            LineData data = new LineData(lines);

            // set data
            mChart.setData(data);

            XAxis xAxis = mChart.getXAxis();
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            xAxis.setDrawGridLines(false);
            xAxis.setGranularity(1f);
            xAxis.setLabelCount(7);

            // The x range ends at the longer innings' over count. For example, 20 overs against 15
            // gives a maximum of 20, and the shorter line simply stops early.
            mChart.getXAxis().setAxisMaximum(Math.max(inn1Summary.length(), inn2Summary.length()));

            YAxis leftAxis = mChart.getAxisLeft();
            // Both y axes start at 0, step by at least 5 runs and leave 15 percent headroom above
            // the highest total.
            leftAxis.setGranularity(5f);
            leftAxis.setLabelCount(8, false);
            leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
            leftAxis.setSpaceTop(15f);
            leftAxis.setAxisMinimum(0f);

            YAxis rightAxis = mChart.getAxisRight();
            rightAxis.setGranularity(5f);
            rightAxis.setDrawGridLines(false);
            rightAxis.setLabelCount(8, false);
            rightAxis.setSpaceTop(15f);
            rightAxis.setAxisMinimum(0f);

            // Animates the lines rising along the y axis over the platform's medium animation
            // duration.
            mChart.animateY(getResources().getInteger(android.R.integer.config_mediumAnimTime));

            mChart.invalidate();



        } catch (JSONException e) {
            e.printStackTrace();
        }


        FrameLayout back = (FrameLayout) fragmentView.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goBack();
            }
        });


        // Records this screen in the data manager under the name "RunsWorm".
        getDataManager().setCurrentFragment("RunsWorm");

        return fragmentView;
    }

    /**
     * Requires arguments to have been set on this fragment, because it copies "from" and "innings"
     * from them into the new MatchStatsFragment. replace swaps this fragment out of
     * match_container.
     */
    public void goBack(){
        Fragment matchStatsFragment = new MatchStatsFragment();
        Bundle args = new Bundle();
        args.putString("from",getArguments().getString("from"));
        args.putString("innings",getArguments().getString("innings"));
        matchStatsFragment.setArguments(args);
        getFragmentManager()
                .beginTransaction()
                .replace(R.id.match_container, matchStatsFragment)
                .commit();
    }

    @Override
    public void onValueSelected(Entry e, Highlight h) {

    }

    @Override
    public void onNothingSelected() {

    }
}
