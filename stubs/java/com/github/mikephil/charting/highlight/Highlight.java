// Stand-in for com.github.mikephil.charting.highlight.Highlight (MPAndroidChart 3.0.3, not on
// Maven Central): a selected value. The stand-in charts draw no highlights, so none is made.
package com.github.mikephil.charting.highlight;

public class Highlight {
}
