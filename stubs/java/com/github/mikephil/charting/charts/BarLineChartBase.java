// Stand-in for com.github.mikephil.charting.charts.BarLineChartBase (MPAndroidChart 3.0.3, not on
// Maven Central): base of the bar and line charts: an x axis, a left and a right y axis (the left
// one scales the data) and the x labels below the drawing. Zoom and grid background are not drawn.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.text.DecimalFormat;

public abstract class BarLineChartBase<T extends ChartData<? extends IDataSet<? extends Entry>>> extends Chart<T> {
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final DecimalFormat labelFormat = new DecimalFormat("###,###,##0.#");

    public BarLineChartBase(Context context) {
        super(context);
    }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public void setPinchZoom(boolean enabled) {
    }

    public void setDrawGridBackground(boolean enabled) {
    }

    /** The x range the data needs; bar charts widen it by half a bar on each side. */
    protected float[] xRange() {
        return new float[]{mData.getXMin(), mData.getXMax()};
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mData != null && mData.getEntryCount() > 0) {
            float[] range = xRange();
            xAxis.calculate(range[0], range[1]);
            axisLeft.calculate(Math.min(0f, mData.getYMin()), mData.getYMax());
        }
        super.onDraw(canvas);
    }

    /** Draws the x labels below area (one per granularity step) and leaves area above them. */
    protected RectF drawXLabels(Canvas canvas, RectF area, boolean vertical) {
        float labelRoom = dp(16);
        RectF plot = vertical ? new RectF(area.left + dp(48), area.top, area.right, area.bottom)
                : new RectF(area.left, area.top, area.right, area.bottom - labelRoom);
        if (!xAxis.isEnabled()) {
            return plot;
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.DKGRAY);
        paint.setTextSize(dp(10));
        IAxisValueFormatter formatter = xAxis.getValueFormatter();
        float step = Math.max(xAxis.getGranularity(), 1f);
        // + 0f turns a -0 start into 0, so the first label does not read "-0"
        for (float x = (float) Math.ceil(xAxis.getAxisMinimum()) + 0f; x <= xAxis.getAxisMaximum(); x += step) {
            String text = formatter != null ? formatter.getFormattedValue(x, xAxis) : labelFormat.format(x);
            if (vertical) {
                paint.setTextAlign(Paint.Align.RIGHT);
                canvas.drawText(text, plot.left - dp(4), mapX(x, plot, true) + dp(4), paint);
            } else {
                paint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(text, mapX(x, plot, false), area.bottom - dp(4), paint);
            }
        }
        return plot;
    }

    /** Where x lies: a pixel column, or (vertical x axis) a pixel row. */
    protected float mapX(float x, RectF plot, boolean vertical) {
        float share = (x - xAxis.getAxisMinimum()) / (xAxis.getAxisMaximum() - xAxis.getAxisMinimum());
        return vertical ? plot.top + share * plot.height() : plot.left + share * plot.width();
    }

    /** Where y lies: a pixel row, or (vertical x axis) a pixel column. */
    protected float mapY(float y, RectF plot, boolean vertical) {
        float share = (y - axisLeft.getAxisMinimum()) / (axisLeft.getAxisMaximum() - axisLeft.getAxisMinimum());
        return vertical ? plot.left + share * plot.width() : plot.bottom - share * plot.height();
    }
}
