// Stand-in for com.github.mikephil.charting.listener.OnChartValueSelectedListener (MPAndroidChart
// 3.0.3, not on Maven Central): told when a value of a chart is selected or unselected.
package com.github.mikephil.charting.listener;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

public interface OnChartValueSelectedListener {
    void onValueSelected(Entry e, Highlight h);

    void onNothingSelected();
}
