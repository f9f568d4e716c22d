/*
 * Renders one line of text turned a quarter turn counter-clockwise, so it reads from bottom to
 * top. onMeasure measures the text once into textBounds and swaps its sides: the text height sets
 * the width and the text width sets the height. onDraw reuses those bounds and the ascent stored
 * during measuring to place the rotated baseline. Text, color and size can come from layout
 * attributes or from the setters.
 */
package com.briradex.pla4.cricket.Views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.briradex.pla4.cricket.StyleIds;

public class VerticalLabelView extends View {

    private TextPaint paint;
    private Rect textBounds = new Rect();
    private String text = "";
    /**
     * Paint ascent, negative above the baseline; measureHeight writes it and onDraw reads it, so
     * drawing relies on an earlier measure pass.
     */
    private int ascent;

    public VerticalLabelView(Context context) {
        super(context);
        initPaint();
    }

    public VerticalLabelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();

        // Indices 0, 1 and 2 below follow the order of the VerticalLabelView attribute array:
        // size, color, text.
        TypedArray a = context.obtainStyledAttributes(attrs, StyleIds.StyleableAttrs.VerticalLabelView);

        CharSequence s = a.getString(2);
        if (s != null)
            setText(s.toString());

        setTextColor(a.getColor(1, Color.BLACK));
        // This is zero when the attribute is absent, which keeps the 30 px default set in
        // initPaint.
        int textSize = a.getDimensionPixelOffset(0, 0);
        if (textSize > 0)
            setTextSize(textSize);

        a.recycle();
    }


    private final void initPaint() {
        paint = new TextPaint();
        paint.setAntiAlias(true);
        paint.setTextSize(30);
        // Center alignment lets onDraw place the midpoint of the text at the translated origin.
        paint.setTextAlign(Paint.Align.CENTER);
        setPadding(5, 5, 5, 5);
    }

    public void setText(String text) {
        this.text = text;
        // Text and size change the measured size, so a new layout is requested; setTextColor only
        // redraws.
        requestLayout();
        invalidate();
    }

    public void setTextSize(int size) {
        paint.setTextSize(size);
        requestLayout();
        invalidate();
    }

    public void setTextColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The bounds are refreshed here, before both measure helpers read them.
        paint.getTextBounds(text, 0, text.length(), textBounds);

        int width = measureWidth(widthMeasureSpec);
        int height = measureHeight(heightMeasureSpec);

        setMeasuredDimension(width, height);
    }

    private int measureWidth(int measureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else {
            // Measure the text
            result = textBounds.height() + getPaddingLeft() + getPaddingRight();
            if (specMode == MeasureSpec.AT_MOST) {
                // Respect AT_MOST value if that was what is called for by measureSpec
                result = Math.min(result, specSize);
            }
        }
        return result;
    }

    private int measureHeight(int measureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        ascent = (int) paint.ascent();

        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else {
            // Measure the text
            result = textBounds.width() + getPaddingTop() + getPaddingBottom();
            if (specMode == MeasureSpec.AT_MOST) {
                // Respect AT_MOST value if that was what is called for by measureSpec
                result = Math.min(result, specSize);
            }
        }
        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int x = getPaddingLeft();
        float y = x + (textBounds.width() / 2f);
        // After the -90 rotation the tops of the glyphs point left, so moving the baseline right
        // by the ascent puts them at the top padding. The y position sits half the text width
        // below the left padding, at the centre of the text that runs upward.
        canvas.translate(getPaddingTop() - ascent, y);
        canvas.rotate(-90);
        canvas.drawText(text, 0, 0, paint);
    }

}
