package com.bralador.mobile.tdacommon;

/**
 * An Activatable item is any thing that can be "activated" by some outside force.
 */
public interface Activatable {

	/**
	 * Invoked by whatever owns the item at the moment it becomes active.
	 */
	public void onActivate();

}
