package com.bralador.mobile3.util;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

/**
 * Resizes a view to keep an aspect ratio once the view has been laid out.
 */
public class AspectRatioResizer implements ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * The view is held until the first global layout after construction, when the listener removes
     * itself.
     */
    private View view;
    private float ratio = 100f;
    private AspectRatioCallback callback;

    private int direction = ADJUST_VERTICAL;

    public static final int ADJUST_HORIZONTAL = 0;
    public static final int ADJUST_VERTICAL = 1;

    /**
     * Interface for resize callback
     */
    public interface AspectRatioCallback {
        public void onAspectResize(View resizedView);
    }

    /**
     * Constructor for resizer
     * 
     * @param targetView Target for resizing
     * @param aspectRatio Multiplier applied to the other dimension to get the adjusted one
     * @param direction Adjust the Width/Height from ADJUST_HORIZONTAL/ADJUST_VERTICAL
     * @param cb Callback for completion
     */
    public AspectRatioResizer(View targetView, float aspectRatio, int direction, AspectRatioCallback cb) {
        view = targetView;
        ratio = aspectRatio;
        this.direction = direction;
        callback = cb;
        // The resize waits for this callback because getWidth() and getHeight() are 0 before the
        // view is laid out.
        view.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    public void onGlobalLayout() {
        ViewGroup.LayoutParams params = view.getLayoutParams();

        if (direction == ADJUST_HORIZONTAL) {
            // The cast truncates. For example, a height of 200 with a ratio of 1.5 gives a width
            // of 300, and 1.33 gives 266.
            params.width = (int) (view.getHeight() * ratio);
        } else {
            params.height = (int) (view.getWidth() * ratio);
        }

        view.setLayoutParams(params);

        try {
            // setLayoutParams requests another layout, so the listener must be removed here or it
            // would resize again on every pass.
            view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        } catch (Throwable t) { // fall back to the deprecated removal method
            view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        }

        // The callback is optional and runs once, after the new params are set.
        if (callback != null) {
            callback.onAspectResize(view);
        }
    }
}
