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
         * Read by index in VerticalLabelView: 0 text, 1 textColor, 2 textSize (android:text,
         * android:textColor, android:textSize in layouts).
         */
        public static final int[] VerticalLabelView = {
                android.R.attr.text, android.R.attr.textColor, android.R.attr.textSize
        };
    }
}
