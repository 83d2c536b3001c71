package com.bralador.mobile.tdacommon;

/**
 * Receives scroll, overscroll and scroll-finished events from a SidewaysScrollView so that one
 * object can react to them or relay them.
 */
public interface SidewaysScrollListener {

	void onScrollChanged(SidewaysScrollView sidewaysScrollView, int x, int y, int oldx, int oldy);
	
	void onOverScroll(SidewaysScrollView sidewaysScrollView, int scrollDistance, int direction);
	
	void onScrollFinished(SidewaysScrollView sidewaysScrollView);
	
}
