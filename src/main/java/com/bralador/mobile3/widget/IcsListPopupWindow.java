package com.bralador.mobile3.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListPopupWindow;

/**
 * The drop-down list window of IcsSpinner: the platform ListPopupWindow, anchored to a view and
 * sized and offset by the caller.
 */
public class IcsListPopupWindow extends ListPopupWindow {

    public IcsListPopupWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
