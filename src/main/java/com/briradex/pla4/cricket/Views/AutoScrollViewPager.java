/*
 * A self-rescheduling Runnable on a main-looper Handler drives the paging: startAutoScroll posts
 * it, and each run advances one page and posts itself again after interval. Reflection swaps
 * ViewPager's internal scroller for one whose duration can be scaled; the factor is applied only
 * around the auto-scroll's own setCurrentItem call.
 */
package com.briradex.pla4.cricket.Views;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.animation.Interpolator;

import java.lang.reflect.Field;

/**
 * A ViewPager that moves to the next page every interval once startAutoScroll is called, and from
 * the last page back to the first (animated only with border animation on). Auto-scrolled pages
 * slide with the scroller's duration times the duration factor.
 */
public class AutoScrollViewPager extends ViewPager {

    private long interval = 1500;
    private double autoScrollDurationFactor = 1.0;
    private boolean borderAnimation = true;
    private boolean autoScrolling;
    private DurationScaleScroller scroller;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable scrollNext = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = getAdapter();
            // Returns without reposting, so the chain ends here; only startAutoScroll begins it
            // again.
            if (!autoScrolling || adapter == null || adapter.getCount() <= 1) {
                return;
            }
            int next = getCurrentItem() + 1;
            boolean animate = true;
            if (next >= adapter.getCount()) {
                next = 0;
                animate = borderAnimation;
            }
            if (scroller != null) {
                // The scale is set just for this call and reset to 1.0 after it, so user swipes
                // keep the normal duration.
                scroller.setDurationScale(autoScrollDurationFactor);
            }
            setCurrentItem(next, animate);
            if (scroller != null) {
                scroller.setDurationScale(1.0);
            }
            handler.postDelayed(this, interval);
        }
    };

    public AutoScrollViewPager(Context context) {
        super(context);
        useScaledScroller();
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        useScaledScroller();
    }

    /** Puts a DurationScaleScroller in place of ViewPager's own scroller (field mScroller). */
    private void useScaledScroller() {
        try {
            Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
            scrollerField.setAccessible(true);
            // sInterpolator is static, hence get(null); reusing it keeps ViewPager's own easing.
            Field interpolatorField = ViewPager.class.getDeclaredField("sInterpolator");
            interpolatorField.setAccessible(true);
            scroller = new DurationScaleScroller(getContext(), (Interpolator) interpolatorField.get(null));
            scrollerField.set(this, scroller);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            // Without the fields, paging still works, but at ViewPager's normal duration.
            scroller = null;
        }
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public void setAutoScrollDurationFactor(double factor) {
        this.autoScrollDurationFactor = factor;
    }

    public void setBorderAnimation(boolean borderAnimation) {
        this.borderAnimation = borderAnimation;
    }

    public void startAutoScroll() {
        autoScrolling = true;
        // Clearing pending posts first keeps repeated calls from running two chains at once.
        handler.removeCallbacks(scrollNext);
        handler.postDelayed(scrollNext, interval);
    }

    public void stopAutoScroll() {
        autoScrolling = false;
        handler.removeCallbacks(scrollNext);
    }
}
