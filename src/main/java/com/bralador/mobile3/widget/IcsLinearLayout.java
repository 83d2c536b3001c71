package com.bralador.mobile3.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The LinearLayout the activities build for LinearLayout tags of their layouts, so code can tell
 * such containers apart (and switch their dividers off).
 */
public class IcsLinearLayout extends LinearLayout {

    public IcsLinearLayout(Context context) {
        super(context);
    }

    public IcsLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @return true for the layout tag names that are built as IcsLinearLayout
     */
    public static boolean createViewOverride(String name) {
        return "LinearLayout".equals(name) || "IcsLinearLayout".equals(name);
    }
}
