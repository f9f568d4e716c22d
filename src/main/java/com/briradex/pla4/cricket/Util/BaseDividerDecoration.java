package com.briradex.pla4.cricket.Util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Base of the RecyclerView dividers: a subclass says where the divider of a child goes
 * ({@link #getDividerBounds}); this class
 * draws it with the drawable or paint the builder chose; the room each child's divider takes comes
 * from the subclass's getItemOffsets(Rect, int, RecyclerView). Without a choice the theme's
 * android:listDivider is drawn, or a 1 px grey line when the theme has none.
 */
public abstract class BaseDividerDecoration extends RecyclerView.ItemDecoration {

    protected enum DividerType {
        DRAWABLE, PAINT
    }

    protected DividerType dividerType;
    protected PaintProvider paintProvider;
    protected SizeProvider sizeProvider;
    protected DrawableProvider drawableProvider;

    protected BaseDividerDecoration(Builder builder) {
        paintProvider = builder.paintProvider;
        sizeProvider = builder.sizeProvider;
        drawableProvider = builder.drawableProvider;
        dividerType = paintProvider != null ? DividerType.PAINT : DividerType.DRAWABLE;
    }

    protected abstract Rect getDividerBounds(int position, RecyclerView parent, View child);

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION) {
                continue;
            }
            Rect bounds = getDividerBounds(position, parent, child);
            if (dividerType == DividerType.DRAWABLE) {
                Drawable drawable = drawableProvider.dividerDrawable(position, parent);
                drawable.setBounds(bounds);
                drawable.draw(c);
            } else {
                c.drawLine(bounds.left, bounds.top, bounds.right, bounds.bottom, paintProvider.dividerPaint(position, parent));
            }
        }
    }

    public interface PaintProvider {
        Paint dividerPaint(int position, RecyclerView parent);
    }

    public interface SizeProvider {
        int dividerSize(int position, RecyclerView parent);
    }

    public interface DrawableProvider {
        Drawable dividerDrawable(int position, RecyclerView parent);
    }

    public static class Builder<T extends Builder> {
        private final Context context;
        private PaintProvider paintProvider;
        private SizeProvider sizeProvider;
        private DrawableProvider drawableProvider;

        public Builder(Context context) {
            this.context = context;
        }

        /** Falls back to the theme's list divider (or a 1 px grey line) when nothing was chosen. */
        protected void validate() {
            if (paintProvider != null || drawableProvider != null) {
                return;
            }
            TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.listDivider});
            final Drawable divider = a.getDrawable(0);
            a.recycle();
            if (divider != null && divider.getIntrinsicHeight() > 0) {
                drawableProvider = new DrawableProvider() {
                    @Override
                    public Drawable dividerDrawable(int position, RecyclerView parent) {
                        return divider;
                    }
                };
            } else {
                final Paint paint = new Paint();
                paint.setColor(Color.LTGRAY);
                paint.setStrokeWidth(1);
                paintProvider = new PaintProvider() {
                    @Override
                    public Paint dividerPaint(int position, RecyclerView parent) {
                        return paint;
                    }
                };
            }
        }
    }
}
