// Stand-in for com.github.mikephil.charting.components.Description (MPAndroidChart 3.0.3, not on
// Maven Central): the chart's description text. The app switches it off; the stand-in charts do not
// draw it.
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
