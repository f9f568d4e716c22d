// Stand-in for com.github.mikephil.charting.components.Legend (MPAndroidChart 3.0.3, not on Maven
// Central): the chart's legend. The app switches it off; the stand-in charts do not draw it.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
