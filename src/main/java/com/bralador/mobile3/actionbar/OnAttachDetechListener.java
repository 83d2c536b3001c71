/*
 * Receives notice when a view attaches to or detaches from a window.
 */
package com.bralador.mobile3.actionbar;

import android.view.View;

public interface OnAttachDetechListener {
    void onViewAttachedToWindow(View v);
    void onViewDetachedFromWindow(View v);
}
