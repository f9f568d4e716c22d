// Stand-in for com.github.mikephil.charting.utils.ViewPortHandler (MPAndroidChart 3.0.3, not on
// Maven Central): the chart's drawing area, handed to value formatters. The stand-in charts neither
// zoom nor scroll, so it carries nothing the formatters read.
package com.github.mikephil.charting.utils;

public class ViewPortHandler {
}
