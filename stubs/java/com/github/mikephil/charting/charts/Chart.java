// Stand-in for com.github.mikephil.charting.charts.Chart (MPAndroidChart 3.0.3, not on Maven
// Central): base of the chart views. The stand-in charts hold their data and draw it plainly (bars,
// lines, slices and value labels); they do not animate, zoom, highlight or react to touch.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.text.DecimalFormat;

public abstract class Chart<T extends ChartData<? extends IDataSet<? extends Entry>>> extends View {
    protected T mData;
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final ViewPortHandler viewPortHandler = new ViewPortHandler();
    private final DecimalFormat defaultFormat = new DecimalFormat("###,###,##0.#");
    private final float[] extraOffsets = new float[4];

    public Chart(Context context) {
        super(context);
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(T data) {
        mData = data;
        invalidate();
    }

    public T getData() {
        return mData;
    }

    public void notifyDataSetChanged() {
        invalidate();
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    /** Room in dp left around the drawing. */
    public void setExtraOffsets(float left, float top, float right, float bottom) {
        extraOffsets[0] = left;
        extraOffsets[1] = top;
        extraOffsets[2] = right;
        extraOffsets[3] = bottom;
        invalidate();
    }

    /**
     * The listener is dropped and no selection is ever reported, whereas the library calls it when
     * a value is tapped.
     */
    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
    }

    public void setDragDecelerationFrictionCoef(float coefficient) {
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
    }

    /**
     * Ignored here; the library marks the given values as highlighted.
     */
    public void highlightValues(Highlight[] highlights) {
    }

    /** Drawn at once: the stand-in does not animate. */
    public void animateY(int durationMillis) {
        invalidate();
    }

    /** Drawn at once: the stand-in does not animate. */
    public void animateY(int durationMillis, Easing.EasingOption easing) {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float pad = dp(8);
        RectF area = new RectF(pad + dp(extraOffsets[0]), pad + dp(extraOffsets[1]),
                getWidth() - pad - dp(extraOffsets[2]), getHeight() - pad - dp(extraOffsets[3]));
        if (mData == null || mData.getEntryCount() == 0) {
            paint.setColor(Color.rgb(247, 189, 51));
            paint.setTextSize(dp(12));
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText("No chart data available.", area.centerX(), area.centerY(), paint);
            return;
        }
        // Unlike the library, neither the legend nor the description text is drawn; only the
        // subclass's data appears.
        drawData(canvas, area);
    }

    protected abstract void drawData(Canvas canvas, RectF area);

    /** Draws the label of value (of entry, in data set dataSetIndex) centred at x above baseline y. */
    protected void drawValue(Canvas canvas, IDataSet<?> set, int dataSetIndex, float value, Entry entry, float x, float y) {
        IValueFormatter formatter = set.getValueFormatter();
        String text = formatter != null ? formatter.getFormattedValue(value, entry, dataSetIndex, viewPortHandler)
                : defaultFormat.format(value);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(set.getValueTextColor());
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, set.getValueTextSize(),
                getResources().getDisplayMetrics()));
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(text, x, y, paint);
    }

    protected float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }
}
