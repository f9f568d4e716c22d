package com.briradex.pla4.cricket.Views;

import android.content.Context;
import android.util.AttributeSet;

/** The second team's check-in line-up (layout lineup2); same behaviour as DynamicListviewLineUpCheckin. */
public class DynamicListviewLineUpCheckin2 extends DynamicListviewLineUpCheckin {

    public DynamicListviewLineUpCheckin2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
