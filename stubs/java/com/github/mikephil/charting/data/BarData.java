// Stand-in for com.github.mikephil.charting.data.BarData (MPAndroidChart 3.0.3, not on Maven
// Central): the series of a bar chart and the width of their bars (in x units).
package com.github.mikephil.charting.data;

public class BarData extends ChartData<BarDataSet> {
    private float barWidth = 0.85f;

    public BarData(BarDataSet... dataSets) {
        super(dataSets);
    }

    public void setBarWidth(float barWidth) {
        this.barWidth = barWidth;
    }

    public float getBarWidth() {
        return barWidth;
    }
}
