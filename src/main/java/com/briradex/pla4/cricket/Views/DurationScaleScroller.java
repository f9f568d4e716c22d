/*
 * Stretches or shortens every scroll started through startScroll by a settable factor before
 * handing it to Scroller; at the default 1.0, durations pass through unchanged.
 */
package com.briradex.pla4.cricket.Views;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public class DurationScaleScroller extends Scroller {
    private double durationScale = 1.0;

    public DurationScaleScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    public void setDurationScale(double durationScale) {
        this.durationScale = durationScale;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // The product is truncated toward zero, so 333 ms at a factor of 1.5 becomes 499.
        super.startScroll(startX, startY, dx, dy, (int) (duration * durationScale));
    }
}
