/*
 * Horizontal scroll view that also detects pinch gestures. It multiplies the scale events of one
 * gesture into a single factor and reports it to an OnZoomListener, and it suppresses normal
 * scrolling while a pinch is in progress. Every scroll change is forwarded to the ChartContainer,
 * so setGraphContainer must be called before any scroll or touch.
 */
package com.drabenex.stockcharts.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

public class ChartHScrollView extends HorizontalScrollView {
	private ChartContainer gc;
    private ScaleGestureDetector mScaleDetector;
    /**
     * Factor relative to the start of the current gesture; onScaleBegin resets it to 1.
     */
    private float mScaleFactor = 1.f;
    private OnZoomListener zoomListener;

    public ChartHScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleListener());
	}

    public void setRootTouchHandler(final ViewGroup rootTouch) {
        this.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // When zoomed in, stops the parent from taking the touch so horizontal drags
                // scroll the chart. Returning false still lets onTouchEvent handle the event.
                if(gc.hasZoom()) {
                    rootTouch.requestDisallowInterceptTouchEvent(true);
                }
                return false;
            }
        });
    }

    @Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		gc.setScrollOffsets(l);
		
	}
	public void setGraphContainer(ChartContainer gc) {
		this.gc = gc;
	}

    public int getScrollRange() {
        return this.computeHorizontalScrollRange();
    }

    public boolean onTouchEvent(MotionEvent ev) {
        // Let the ScaleGestureDetector inspect all events.
        mScaleDetector.onTouchEvent(ev);

        // Scrolling is skipped during a pinch. All events are consumed either way.
        if(!mScaleDetector.isInProgress()) {
            super.onTouchEvent(ev);
        }
        return true;
    }

    public void setOnZoomListener(OnZoomListener ozl) {
        this.zoomListener = ozl;
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            mScaleFactor = 1.f;
            return super.onScaleBegin(detector);
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Per-event factors multiply: 1.1 then 1.2 gives 1.32 since the gesture began.
            mScaleFactor *= detector.getScaleFactor();
            if(zoomListener != null) {
                zoomListener.onZoomChanging(mScaleFactor);
            }
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            if(zoomListener != null) {
                // ChartContainer treats a final factor of 1 or more as a zoom in.
                zoomListener.onZoomFinished(mScaleFactor);
            }
        }
    }

    /**
     * Both methods receive the cumulative factor for the current gesture, not a per-event change.
     */
    public interface OnZoomListener {
        void onZoomChanging(float zoomDiff);
        void onZoomFinished(float zoom);
    }


}
