// Stand-in for com.github.mikephil.charting.components.XAxis (MPAndroidChart 3.0.3, not on Maven
// Central): the horizontal axis; the stand-in charts draw its labels below the data.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {
    public enum XAxisPosition {
        BOTTOM
    }

    public void setPosition(XAxisPosition position) {
    }
}
