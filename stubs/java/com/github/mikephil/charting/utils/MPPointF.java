// Stand-in for com.github.mikephil.charting.utils.MPPointF (MPAndroidChart 3.0.3, not on Maven
// Central): a point, used here as a pie data set's icon offset.
package com.github.mikephil.charting.utils;

public class MPPointF {
    public float x;
    public float y;

    public MPPointF(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
