/*
 * Extends HorizontalScrollView to pass every scroll change to at most one registered listener,
 * along with this view and the new and old offsets. The listener is called after the parent has
 * handled the change.
 */
package com.bralador.mobile.tdachart.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class ChartScrollView extends HorizontalScrollView {
    public interface ScrollViewListener {
        void onScrollChanged(ChartScrollView scrollView, int x, int y, int oldx, int oldy);
    }
    private ScrollViewListener scrollViewListener;

    public ChartScrollView(Context context) {
        super(context);
    }

    public ChartScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChartScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        super.onScrollChanged(x, y, oldx, oldy);
        if (null != scrollViewListener) scrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
    }
}
