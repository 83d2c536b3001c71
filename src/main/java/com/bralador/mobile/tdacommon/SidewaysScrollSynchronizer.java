/*
 * Keeps the horizontal scroll offset of a group of SidewaysScrollView instances in step. Each
 * added view gets an internal delegate listener. When any view scrolls, the delegate records the
 * offset, scrolls the other views to match, and then passes the event to an optional outside
 * listener. The last known offset, held in scrollX, is applied to views added later.
 */
package com.bralador.mobile.tdacommon;

import com.google.common.collect.Lists;

import java.util.List;

public class SidewaysScrollSynchronizer {
	
	private List<SidewaysScrollView> views = Lists.newArrayList();
	private int scrollX = 0;
	private SidewaysScrollListener scrollViewListener;
	
	/**
	 * Installed on every registered view; it passes overscroll and finish events on unchanged and
	 * adds syncing to scroll changes.
	 */
	private SidewaysScrollListener sidewaysScrollListenerDelegate = new SidewaysScrollListener() {
		
		@Override
		public void onScrollChanged(SidewaysScrollView sidewaysScrollView, int x, int y, int oldx, int oldy) {
			sync(sidewaysScrollView, x, y);
			if (scrollViewListener != null) {
				scrollViewListener.onScrollChanged(sidewaysScrollView, x, y, oldx, oldy);
			}
		}
		
		@Override
		public void onOverScroll(SidewaysScrollView sidewaysScrollView, int scrollDistance, int direction) {
			if (scrollViewListener != null) {
				scrollViewListener.onOverScroll(sidewaysScrollView, scrollDistance, direction);
			}
		}
		
		@Override
		public void onScrollFinished(SidewaysScrollView sidewaysScrollView) {
			if (scrollViewListener != null) {
				scrollViewListener.onScrollFinished(sidewaysScrollView);
			}
		}
	};
	
	public synchronized void addView(final SidewaysScrollView view) {
		if (view != null) {
			// The first view sets the shared offset; later views take on the group's offset
			// instead.
			if (views.isEmpty()) {
				scrollX = view.getScrollX();
			}
			
			view.setScrollViewListener(sidewaysScrollListenerDelegate);
			views.add(view);
			
			// Posted so the offset is applied later from the view's queue; scrollX is read when
			// the task runs, so the latest shared value is used.
			view.post(new Runnable() {
				@Override
				public void run() {
					view.setScrollX(scrollX);
				}
			});
		}
	}
	
	public synchronized void addView(final SidewaysScrollView.SidewaysScrollViewHolder view) {
		if (view != null) {
			for(SidewaysScrollView v: view.getScrollableViews()) {
				addView(v);
			}
		}
	}
	
	public synchronized void removeView(SidewaysScrollView view) {
		if (view != null) {
			// Detaching the delegate stops the removed view from driving the others.
			view.setScrollViewListener(null);
			views.remove(view);
		}
	}
	
	public synchronized void removeView(SidewaysScrollView.SidewaysScrollViewHolder view) {
		if (view != null) {
			for(SidewaysScrollView v: view.getScrollableViews()) {
				removeView(v);
			}
		}
	}
	
	public int getScrollX() {
		return scrollX;
	}
	
	public void setScrollX(int scrollX) {
		scrollTo(scrollX);
	}
	
	public void setScrollViewListener(SidewaysScrollListener listener) {
		this.scrollViewListener = listener;
	}
	
	public void scrollTo(int x) {
		scrollX = x;
		// A null source makes sync scroll every registered view; the outside listener then sees a
		// null view, with y and the old values all 0.
		sidewaysScrollListenerDelegate.onScrollChanged(null, x, 0, 0, 0);
	}
	
	private void sync(SidewaysScrollView sidewaysScrollView, int x, int y) {
		scrollX = x;
		for(SidewaysScrollView v: views) {
			// The view that reported the scroll is already at x, so it is skipped.
			if (v != sidewaysScrollView) {
				v.scrollTo(x, y);
			}
		}
	}

}
