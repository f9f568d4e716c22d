package com.briradex.pla4.cricket.Views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/**
 * Dialog anchored at the bottom of the screen, full width. contentView and heightParam return the
 * dialog so calls chain: {@code sheet.contentView(view).show()}.
 */
public class BottomSheetDialog extends Dialog {

    private int height = ViewGroup.LayoutParams.WRAP_CONTENT;

    public BottomSheetDialog(Context context) {
        super(context);
        init();
    }

    public BottomSheetDialog(Context context, int style) {
        super(context, style);
        init();
    }

    private void init() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setGravity(Gravity.BOTTOM);
    }

    public BottomSheetDialog contentView(View view) {
        setContentView(view);
        applyLayout();
        return this;
    }

    /** Height of the sheet: a pixel size or MATCH_PARENT (-1) / WRAP_CONTENT (-2). */
    public BottomSheetDialog heightParam(int height) {
        this.height = height;
        applyLayout();
        return this;
    }

    /** Colour behind the sheet's content. */
    public void setBackgroundColor(int color) {
        getWindow().setBackgroundDrawable(new ColorDrawable(color));
    }

    private void applyLayout() {
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, height);
    }
}
