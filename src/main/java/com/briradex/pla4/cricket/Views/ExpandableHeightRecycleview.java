/*
 * Lets the RecyclerView report the full height of its content once setExpanded(true) is called, by
 * changing only the height spec passed to RecyclerView's own measuring.
 */
package com.briradex.pla4.cricket.Views;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * RecyclerView that, once expanded, measures to the full height of its rows (for use inside a
 * ScrollView).
 */
public class ExpandableHeightRecycleview extends RecyclerView {

    private boolean expanded;

    public ExpandableHeightRecycleview(Context context) {
        super(context);
    }

    public ExpandableHeightRecycleview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpandableHeightRecycleview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        if (expanded) {
            // An AT_MOST spec with a huge limit lets the view size itself to its content. The
            // value is shifted right by 2 because MeasureSpec keeps its mode in the top two bits.
            super.onMeasure(widthSpec, View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST));
        } else {
            super.onMeasure(widthSpec, heightSpec);
        }
    }
}
