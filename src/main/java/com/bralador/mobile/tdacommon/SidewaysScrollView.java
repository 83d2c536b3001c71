/*
 * A HorizontalScrollView that reports scroll changes, edge overscrolls and the end of a scroll to
 * one SidewaysScrollListener. Releasing a touch reports the end at once unless a fling has
 * started. A fling instead starts a poller that reads the scroll position every 40 ms and reports
 * the end once the position stops changing.
 */
package com.bralador.mobile.tdacommon;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

import androidx.core.view.MotionEventCompat;

import java.util.List;

public class SidewaysScrollView extends HorizontalScrollView {
	
	private SidewaysScrollListener scrollViewListener;
	/**
	 * True from fling() until the poller sees the position settle; it tells onTouchEvent not to
	 * report the end early.
	 */
	private boolean mIsFlinging;
	private int mPreviousPosition;
	/**
	 * Non-zero while a fling has not yet been reported as reaching an edge.
	 */
	private int flungVelocity = 0;

	public SidewaysScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public SidewaysScrollView(Context context) {
		this(context, null, 0);
	}

	public SidewaysScrollView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public void setScrollViewListener(SidewaysScrollListener scrollViewListener) {
		this.scrollViewListener = scrollViewListener;
	}
	
	private void onFlingStarted() {
		mIsFlinging = true;
	}
	
	private void onFlingStopped() {
		mIsFlinging = false;
		if(scrollViewListener != null) {
			scrollViewListener.onScrollFinished(this);
		}
	}
	
	private Runnable mScrollChecker = new Runnable() {
        @Override
        public void run() {
        	int position = getScrollX();
        	int newCheck = 40;

            // Two equal readings one poll apart mean the fling has settled; otherwise the current
            // position is stored and the check is queued again.
            if(mPreviousPosition - position == 0) {
                removeCallbacks(mScrollChecker);
                onFlingStopped();
            } else {
            	mPreviousPosition = getScrollX();
            	postDelayed(mScrollChecker, newCheck);
            }
        }
    };
	
	@Override
	public void fling(int velocityX) {
		super.fling(velocityX);
		flungVelocity = velocityX;
		
		onFlingStarted();
		// The fling is flagged before the first check is queued, so a touch release handled
		// afterwards leaves the end report to the poller.
		post(mScrollChecker);
	}
	
	@Override
	protected void onScrollChanged(int x, int y, int oldx, int oldy) {
		super.onScrollChanged(x, y, oldx, oldy);
		if (scrollViewListener != null) {
			scrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
			
			// The right edge is the child's measured width minus this view's width; for example,
			// 1500 - 500 = 1000.
			if (flungVelocity != 0 && getChildCount() > 0 
					&& (x == 0 || x == getChildAt(0).getMeasuredWidth() - getWidth())) {
				// a fling reached either edge: report it as an overscroll
				int direction = x == 0 ? Gravity.START : Gravity.END;
				
				// The fling edge is reported with a fixed distance of 200, and the velocity is
				// cleared so each fling reports at most one edge.
				scrollViewListener.onOverScroll(this, 200, direction);
				flungVelocity = 0;
			}
		}
	}
	
	@Override
	protected boolean overScrollBy(int deltaX, int deltaY, int scrollX,
			int scrollY, int scrollRangeX, int scrollRangeY,
			int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
		boolean overScrolled = 
				super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, 
						maxOverScrollX, maxOverScrollY, isTouchEvent);
		
		// Reports only at either end of the range and only for moves over 2 pixels; a negative
		// delta means toward the start, so deltaX -5 at scrollX 0 reports 5 toward START.
		if (scrollViewListener != null && (scrollX == 0 || scrollX == scrollRangeX)) {
			int scrollDistance = Math.abs(deltaX);
			if (scrollDistance > 2) {
				int direction = deltaX < 0 ? Gravity.START : Gravity.END;
				
				scrollViewListener.onOverScroll(this, scrollDistance, direction);
			}
		}
		
		return overScrolled;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// The superclass runs first so that any fling it starts on release has already set
		// mIsFlinging before the check below.
		boolean consumed = super.onTouchEvent(ev);
		
		int action = MotionEventCompat.getActionMasked(ev);
		if (action == MotionEvent.ACTION_UP && scrollViewListener != null && !mIsFlinging) {
			scrollViewListener.onScrollFinished(this);
		}
		
		return consumed;
	}
	
	/**
	 * Implemented by objects that own several scroll views, so the synchronizer can add or remove
	 * them as a group.
	 */
	public interface SidewaysScrollViewHolder {
		List<SidewaysScrollView> getScrollableViews();
		int getScrollableViewCount();
	}
}
