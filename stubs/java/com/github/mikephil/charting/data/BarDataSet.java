// Stand-in for com.github.mikephil.charting.data.BarDataSet (MPAndroidChart 3.0.3, not on Maven
// Central): the bars of one series.
package com.github.mikephil.charting.data;

import java.util.List;

public class BarDataSet extends DataSet<BarEntry> {
    public BarDataSet(List<BarEntry> values, String label) {
        super(values, label);
    }
}
