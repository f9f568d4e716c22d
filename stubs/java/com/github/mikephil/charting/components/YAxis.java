// Stand-in for com.github.mikephil.charting.components.YAxis (MPAndroidChart 3.0.3, not on Maven
// Central): a vertical axis; its range leaves the set percentage of room above the highest value.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
    public enum YAxisLabelPosition {
        OUTSIDE_CHART
    }

    private float spaceTop = 10f;

    public void setPosition(YAxisLabelPosition position) {
    }

    public void setSpaceTop(float percent) {
        spaceTop = percent;
    }

    @Override
    public void calculate(float dataMin, float dataMax) {
        super.calculate(dataMin, dataMax + Math.abs(dataMax - dataMin) * spaceTop / 100f);
    }
}
