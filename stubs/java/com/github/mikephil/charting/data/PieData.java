// Stand-in for com.github.mikephil.charting.data.PieData (MPAndroidChart 3.0.3, not on Maven
// Central): the one data set of a pie chart.
package com.github.mikephil.charting.data;

public class PieData extends ChartData<PieDataSet> {
    public PieData(PieDataSet dataSet) {
        super(dataSet);
    }
}
