// Stand-in for com.github.mikephil.charting.charts.LineChart (MPAndroidChart 3.0.3, not on Maven
// Central): each data set as a line in its colour with a circle at every value.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

public class LineChart extends BarLineChartBase<LineData> {
    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void drawData(Canvas canvas, RectF area) {
        RectF plot = drawXLabels(canvas, area, false);
        for (int s = 0; s < mData.getDataSetCount(); s++) {
            ILineDataSet set = mData.getDataSetByIndex(s);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(dp(set.getLineWidth()));
            paint.setColor(set.getColor(0));
            for (int i = 1; i < set.getEntryCount(); i++) {
                Entry from = set.getEntryForIndex(i - 1);
                Entry to = set.getEntryForIndex(i);
                canvas.drawLine(mapX(from.getX(), plot, false), mapY(from.getY(), plot, false),
                        mapX(to.getX(), plot, false), mapY(to.getY(), plot, false), paint);
            }
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry entry = set.getEntryForIndex(i);
                float x = mapX(entry.getX(), plot, false);
                float y = mapY(entry.getY(), plot, false);
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(set.getCircleColor(i));
                // Circles are drawn solid here; by default the library cuts a hole of the
                // circle-hole colour into each circle.
                canvas.drawCircle(x, y, dp(set.getCircleRadius()), paint);
                drawValue(canvas, set, s, entry.getY(), entry, x, y - dp(set.getCircleRadius() + 2));
            }
        }
    }
}
