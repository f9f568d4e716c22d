/*
 * Provides one shared, lazily created Drawable that paints nothing and reports itself as
 * transparent, for any place that needs a Drawable but should show nothing.
 */
package com.briradex.pla4.cricket.Views;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

public class TransparentDrawable extends Drawable {
    //DCL pattern instance
    private static TransparentDrawable instance;

    //returns the singleton instance, creating if necessary
    public static TransparentDrawable getInstance() {
        // The unlocked check skips synchronization once the instance exists, and the second check
        // inside the lock keeps two racing threads from both creating one.
        if (instance == null) {
            synchronized (TransparentDrawable.class) {
                if (instance == null) {
                    instance = new TransparentDrawable();
                }
            }
        }
        return instance;
    }

    @Override
    public void draw(Canvas canvas) {
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSPARENT;
    }
}
