/*
 * FloatingActionButton behavior that hides the button on downward scrolls and shows it again on
 * upward ones, reacting to nested scrolls from any RecyclerView sibling in the CoordinatorLayout.
 */
package com.briradex.pla4.cricket.Util;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

public class ScrollingFabRecycleView extends FloatingActionButton.Behavior {
    public ScrollingFabRecycleView(Context context, AttributeSet attrs) {
        super();
    }

    public boolean isRecyclerView(CoordinatorLayout parent, FloatingActionButton child, View dependency) {
        return dependency instanceof RecyclerView;
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, FloatingActionButton child, View dependency) {
        return isRecyclerView(parent, child, dependency);
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child, View directTargetChild, View target, int nestedScrollAxes) {
        // Accepting every nested scroll, on any axis, means all scroll deltas are delivered to
        // onNestedScroll.
        return true;
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
        // Only consumed movement counts. A positive dy hides a visible button, and the hidden
        // callback marks it INVISIBLE, so the next negative dy finds it not VISIBLE and shows it
        // again.
        if (dyConsumed > 0 && child.getVisibility() == View.VISIBLE) {
            child.hide(new FloatingActionButton.OnVisibilityChangedListener() {
                @Override
                public void onHidden(FloatingActionButton fab) {
                    fab.setVisibility(View.INVISIBLE);
                }
            });
        } else if (dyConsumed < 0 && child.getVisibility() != View.VISIBLE) {
            child.show();
        }
    }

}
