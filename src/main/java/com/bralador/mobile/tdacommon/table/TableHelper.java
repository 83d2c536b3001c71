/*
 * Gives press feedback by running a view's TransitionDrawable background from touch events passed
 * in by a caller. On down, the transition starts after 100 ms; a cancel, or a move past the touch
 * slop, resets it. On up, it reverses once 300 ms have passed since down, or it flashes for 200 ms
 * if the delayed start is still pending. All state is static and shared by every view, and the
 * method returns false so events are never consumed.
 */
package com.bralador.mobile.tdacommon.table;

import android.graphics.drawable.TransitionDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public class TableHelper {

	/**
	 * Holds the single pending delayed update; a new request cancels it.
	 */
	private static Runnable runner;
	private static float downX;
	private static float downY;
	
	 /**
	  * Fetched from ViewConfiguration on the first move.
	  */
	 private static int slop = -1;
	
	public static boolean handleInterceptTouchEvent(final View view, MotionEvent motionEvent) {
		int action = motionEvent.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			downX = motionEvent.getX();
			downY = motionEvent.getY();
			updateBackground(view, true, 1, 100);
		} else if (action == MotionEvent.ACTION_CANCEL) {
			resetBackground(view);
		} else if (action == MotionEvent.ACTION_MOVE) {
			if (slop == -1) slop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
			
			float diffX = Math.abs(downX - motionEvent.getX());
			float diffY = Math.abs(downY - motionEvent.getY());
			if (diffX >= slop || diffY >= slop) {
				resetBackground(view);
			}
		} else if (action == MotionEvent.ACTION_UP) {
			// Up at 120 ms: the start already ran, so the reverse is queued 180 ms later. Up at 50
			// ms: the pending start is cancelled, the transition shows at once, and it reverses
			// after 200 ms. At 300 ms or more the delay is not positive, so it reverses at once.
			long diff = motionEvent.getEventTime() - motionEvent.getDownTime();
			
			if (runner == null)
				updateBackground(view, false, 1, 300-diff);
			else {
				updateBackground(view, true, 1, 0);
				updateBackground(view, false, 1, 200);
			}
		}
		return false;
	}
	
	public static void resetBackground(View view) {
		// Duration 0 snaps back with resetTransition and also drops any pending update.
		updateBackground(view, false, 0, 0);
	}
	
	/**
	 * Each call first cancels the pending runnable, so only the latest request runs. A positive
	 * delay reposts this method with delay 0, and backgrounds that are not TransitionDrawables are
	 * left alone.
	 */
	private static void updateBackground(final View view, final boolean show, final int duration, long delay) {
		if (runner != null) {
			view.removeCallbacks(runner);
			runner = null;
		}
		
		if (delay > 0) {
			runner = new Runnable() {
				@Override
				public void run() {
					runner = null;
					updateBackground(view, show, duration, 0);
				}
			};
			view.postDelayed(runner, delay);
		} else if (view.getBackground() instanceof TransitionDrawable) {
			TransitionDrawable drawable = (TransitionDrawable) view.getBackground();
			if (show) {
				drawable.startTransition(duration);
			} else {
				if (duration > 0) {
					drawable.reverseTransition(duration);
				} else {
					drawable.resetTransition();
				}
			}
		}
	}
}
