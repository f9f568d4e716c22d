// Stand-in for com.github.mikephil.charting.components.AxisBase (MPAndroidChart 3.0.3, not on Maven
// Central): an axis of a bar or line chart: its range (the data's, unless a minimum or maximum was
// set), the step between its labels and their formatter. Grid lines and label counts are taken
// but not drawn.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

public abstract class AxisBase extends ComponentBase {
    private float customMinimum = Float.NaN;
    private float customMaximum = Float.NaN;
    private float granularity = 1f;
    private IAxisValueFormatter valueFormatter;
    protected float mAxisMinimum;
    protected float mAxisMaximum;

    public void setDrawGridLines(boolean enabled) {
    }

    public void setGranularity(float granularity) {
        this.granularity = granularity;
    }

    public float getGranularity() {
        return granularity;
    }

    public void setLabelCount(int count) {
    }

    public void setLabelCount(int count, boolean force) {
    }

    public void setAxisMinimum(float min) {
        customMinimum = min;
    }

    public void setAxisMaximum(float max) {
        customMaximum = max;
    }

    public void setValueFormatter(IAxisValueFormatter formatter) {
        valueFormatter = formatter;
    }

    public IAxisValueFormatter getValueFormatter() {
        return valueFormatter;
    }

    /** Sets the axis range from the data's range, keeping a minimum or maximum that was set. */
    public void calculate(float dataMin, float dataMax) {
        mAxisMinimum = Float.isNaN(customMinimum) ? dataMin : customMinimum;
        mAxisMaximum = Float.isNaN(customMaximum) ? dataMax : customMaximum;
        if (mAxisMaximum <= mAxisMinimum) {
            mAxisMaximum = mAxisMinimum + 1f;
        }
    }

    public float getAxisMinimum() {
        return mAxisMinimum;
    }

    public float getAxisMaximum() {
        return mAxisMaximum;
    }
}
