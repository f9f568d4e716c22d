/*
 * Computes the space and position of a divider drawn below each RecyclerView item, with the
 * drawing itself left to BaseDividerDecoration. The Builder collects a MarginProvider along with
 * the base providers, and build() validates them before it creates the decoration. For each item,
 * getItemOffsets reserves bottom space equal to the divider size, and getDividerBounds places the
 * divider in that space, inset by the parent's padding and per-position margins. The divider size
 * comes from the first of the paint, size or drawable providers that is set, checked in that
 * order.
 */
package com.briradex.pla4.cricket.Util;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class DividerDecoration extends BaseDividerDecoration {
    /**
     * Supplies left and right insets for each position. The builder defaults it to a provider that
     * returns zero on both sides.
     */
    private MarginProvider marginProvider;

    protected DividerDecoration(Builder builder) {
        super(builder);
        marginProvider = builder.marginProvider;
    }

    @Override
    protected Rect getDividerBounds(int childCount, RecyclerView parent, View child) {

        Rect bounds = new Rect(0, 0, 0, 0);

        int translationX = (int) ViewCompat.getTranslationX(child);
        int translationY = (int) ViewCompat.getTranslationY(child);
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                .getLayoutParams();

        // The horizontal extent is the parent's content width minus the margins, shifted by the
        // child's X translation so the divider moves with the item. The childCount argument is
        // passed to the provider as its position. Example: width 1080, padding 16 on each side,
        // margins 0 and translation 0 give left 16 and right 1064.
        bounds.left = parent.getPaddingLeft()
                + marginProvider.getLeftMargin(childCount, parent) + translationX;

        bounds.right = parent.getWidth() - parent.getPaddingRight()
                - marginProvider.getRightMargin(childCount, parent)
                + translationX;

        int dividerHeight = getDividerSize(childCount, parent);

        // A drawable divider fills a band as tall as its size, starting just under the child. A
        // paint divider is a zero-height line half a stroke below the child, so a stroke of 4
        // drawn there covers exactly the 4 pixels that getItemOffsets reserved.
        if (dividerType == BaseDividerDecoration.DividerType.DRAWABLE) {
            bounds.top = child.getBottom() + params.topMargin + translationY;
            bounds.bottom = bounds.top + dividerHeight;
        } else {
            // Paint-drawn dividers are centred on a zero-height line
            bounds.top = child.getBottom() + params.topMargin + (dividerHeight / 2) + translationY;
            bounds.bottom = bounds.top;
        }

        return bounds;
    }

    /**
     * Leaves top, left and right at zero and pushes the next item down by the divider size, which
     * is the gap that getDividerBounds draws into.
     */
    @Override
    public void getItemOffsets(Rect outRect, int itemPosition,
                                  RecyclerView parent) {
        outRect.set(0, 0, 0, getDividerSize(itemPosition, parent));
    }

    /**
     * Checks the providers in the fixed order paint, size, drawable and uses the first one that is
     * set. A paint gives its stroke width truncated to int, and a drawable gives its intrinsic
     * height. If none is set, this throws.
     */
    private int getDividerSize(int itemPosition, RecyclerView parent) {

        if (paintProvider != null) {
            return (int) paintProvider.dividerPaint(itemPosition, parent)
                    .getStrokeWidth();
        } else if (sizeProvider != null) {
            return sizeProvider.dividerSize(itemPosition, parent);
        } else if (drawableProvider != null) {
            return drawableProvider.dividerDrawable(itemPosition, parent)
                    .getIntrinsicHeight();
        }

        throw new RuntimeException("failed to get size");
    }

    public static class Builder extends BaseDividerDecoration.Builder<Builder> {
        /**
         * Zero margins on both sides, so the divider spans the parent's padded width unless
         * another provider is set.
         */
        private MarginProvider marginProvider = new MarginProvider() {
            @Override
            public int getLeftMargin(int position, RecyclerView parent) {
                return 0;
            }

            @Override
            public int getRightMargin(int position, RecyclerView parent) {
                return 0;
            }
        };

        public Builder(Context context) {
            super(context);
        }

        public Builder setConstantMargins(final int left, final int right) {
            return setMarginProvider(new MarginProvider() {
                @Override
                public int getLeftMargin(int position, RecyclerView parent) {
                    return left;
                }

                @Override
                public int getRightMargin(int position, RecyclerView parent) {
                    return right;
                }
            });
        }

        public Builder setMarginProvider(MarginProvider marginProvider) {
            this.marginProvider = marginProvider;
            return this;
        }

        /**
         * Runs the base builder's validate() first, so the decoration is constructed only after
         * that check returns.
         */
        public DividerDecoration build() {
            validate();
            return new DividerDecoration(this);
        }
    }

    public interface MarginProvider {
        int getLeftMargin(int position, RecyclerView parent);

        int getRightMargin(int position, RecyclerView parent);
    }
}
