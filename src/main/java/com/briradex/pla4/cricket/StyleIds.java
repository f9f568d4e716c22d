package com.briradex.pla4.cricket;

/**
 * Attribute arrays read with obtainStyledAttributes, built from framework attribute ids.
 */
public final class StyleIds {

    public static final class Styleable {
        /** Public part of the framework's AlertDialog styleable (LoadingDialog only obtains and recycles it). */
        public static final int[] AlertDialog = {
                android.R.attr.fullDark, android.R.attr.topDark, android.R.attr.centerDark,
                android.R.attr.bottomDark, android.R.attr.fullBright, android.R.attr.topBright,
                android.R.attr.centerBright, android.R.attr.bottomBright, android.R.attr.bottomMedium,
                android.R.attr.centerMedium, android.R.attr.layout
        };
    }

    public static final class StyleableAttrs {
        /**
         * Read by index in VerticalLabelView: 0 textSize, 1 textColor, 2 text (android:textSize,
         * android:textColor, android:text in layouts); ids in ascending order, as the resolver needs.
         */
        public static final int[] VerticalLabelView = {
                android.R.attr.textSize, android.R.attr.textColor, android.R.attr.text
        };
    }
}
