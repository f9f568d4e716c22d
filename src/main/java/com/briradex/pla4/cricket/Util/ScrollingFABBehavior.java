package com.briradex.pla4.cricket.Util;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.util.AttributeSet;
import android.view.View;

public class ScrollingFABBehavior extends CoordinatorLayout.Behavior<FloatingActionButton> {
    /**
     * AppBarLayout travel, in the same units as getY, that maps to one full FAB height plus bottom
     * margin.
     */
    private int maxOffset = 56;

    public ScrollingFABBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, FloatingActionButton child, View dependency) {
        return dependency instanceof AppBarLayout;
    }

    //Since we're listening for changes to the AppBarLayout,
    // we can then check the AppBarLayout's Y position
    // & move the FAB down out of view at the same speed:
    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, FloatingActionButton child, View dependency) {
        if (dependency instanceof AppBarLayout) {
            CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) child.getLayoutParams();
            int margin = (lp.bottomMargin);
            // Example: with a height of 56, a margin of 16 and the bar at y = -28, the FAB moves
            // down by 72 × 28/56 = 36. The offset is not clamped.
            float fabY = -(child.getHeight() + margin) * (dependency.getY() / maxOffset);
            child.setTranslationY(fabY);
        }
        // Always reports that the child changed.
        return true;
    }
}
