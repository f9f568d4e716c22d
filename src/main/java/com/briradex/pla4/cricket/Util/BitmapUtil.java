package com.briradex.pla4.cricket.Util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/** Renders a view that is not on screen (a map pin layout) into a bitmap for a marker icon. */
public final class BitmapUtil {

    private BitmapUtil() {
    }

    /** Measures the view at its wanted size, lays it out and draws it into a new bitmap (at least 1x1). */
    public static Bitmap getBitmapFromView(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int width = Math.max(1, view.getMeasuredWidth());
        int height = Math.max(1, view.getMeasuredHeight());
        view.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
