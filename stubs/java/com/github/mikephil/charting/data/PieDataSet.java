// Stand-in for com.github.mikephil.charting.data.PieDataSet (MPAndroidChart 3.0.3, not on Maven
// Central): the slices of a pie chart, coloured in turn by the set's colours. Icons, the gap
// between slices and the selection shift are taken but not drawn.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.utils.MPPointF;

import java.util.List;

public class PieDataSet extends DataSet<PieEntry> {
    public PieDataSet(List<PieEntry> values, String label) {
        super(values, label);
    }

    public void setDrawIcons(boolean enabled) {
    }

    public void setSliceSpace(float spaceDp) {
    }

    public void setIconsOffset(MPPointF offset) {
    }

    public void setSelectionShift(float shift) {
    }
}
