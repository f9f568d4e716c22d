// Stand-in for com.github.mikephil.charting.data.BarEntry (MPAndroidChart 3.0.3, not on Maven
// Central): one bar (x, height) of a bar chart.
package com.github.mikephil.charting.data;

public class BarEntry extends Entry {
    public BarEntry(float x, float y) {
        super(x, y);
    }
}
