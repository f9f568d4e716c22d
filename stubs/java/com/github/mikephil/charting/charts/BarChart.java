// Stand-in for com.github.mikephil.charting.charts.BarChart (MPAndroidChart 3.0.3, not on Maven
// Central): vertical bars in each series' colour, with their values above them; after groupBars
// the series stand side by side at each x.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

public class BarChart extends BarLineChartBase<BarData> {
    private boolean grouped;
    private float barSpace;

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarData getBarData() {
        return mData;
    }

    /**
     * Ignored here, while the library draws a shadow bar behind each bar when this is enabled.
     */
    public void setDrawBarShadow(boolean enabled) {
    }

    /** Puts the series side by side at each x, barSpace (x units) apart. */
    public void groupBars(float fromX, float groupSpace, float barSpace) {
        grouped = true;
        this.barSpace = barSpace;
        invalidate();
    }

    /** True when the x axis runs down the left side (HorizontalBarChart). */
    protected boolean isHorizontal() {
        return false;
    }

    private float groupWidth() {
        int sets = grouped ? mData.getDataSetCount() : 1;
        return sets * (mData.getBarWidth() + barSpace);
    }

    @Override
    protected float[] xRange() {
        float half = groupWidth() / 2f;
        return new float[]{mData.getXMin() - half, mData.getXMax() + half};
    }

    @Override
    protected void drawData(Canvas canvas, RectF area) {
        boolean vertical = isHorizontal();
        RectF plot = drawXLabels(canvas, area, vertical);
        float barWidth = mData.getBarWidth();
        int sets = mData.getDataSetCount();
        for (int s = 0; s < sets; s++) {
            BarDataSet set = mData.getDataSetByIndex(s);
            float shift = grouped ? (s + 0.5f) * (barWidth + barSpace) - groupWidth() / 2f : 0f;
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry entry = set.getEntryForIndex(i);
                float x = entry.getX() + shift;
                float from = mapX(x - barWidth / 2f, plot, vertical);
                float to = mapX(x + barWidth / 2f, plot, vertical);
                float base = mapY(0f, plot, vertical);
                float top = mapY(entry.getY(), plot, vertical);
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(set.getColor(i));
                if (vertical) {
                    canvas.drawRect(Math.min(base, top), from, Math.max(base, top), to, paint);
                    drawValue(canvas, set, s, entry.getY(), entry, top + dp(12), (from + to) / 2f + dp(4));
                } else {
                    canvas.drawRect(from, Math.min(base, top), to, Math.max(base, top), paint);
                    drawValue(canvas, set, s, entry.getY(), entry, (from + to) / 2f, top - dp(4));
                }
            }
        }
    }
}
