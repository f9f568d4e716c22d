// Stand-in for com.github.mikephil.charting.charts.HorizontalBarChart (MPAndroidChart 3.0.3, not on
// Maven Central): a BarChart whose x axis runs down the left side, so the bars grow to the right.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

public class HorizontalBarChart extends BarChart {
    public HorizontalBarChart(Context context) {
        super(context);
    }

    public HorizontalBarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean isHorizontal() {
        return true;
    }
}
