package com.bralador.mobile.util;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

/**
 * This utility class can be used to force a view to set its width/height based on a set
 * height/width to keep the same aspect ratio.
 */
public class AspectRatioResizer implements ViewTreeObserver.OnGlobalLayoutListener {

	/** Constant to set the dimension to be modified as the horizontal (width)*/
	public static final int ADJUST_HORIZONTAL = 0;
	/** Constant to set the dimension to be modified as the vertical (height)*/
	public static final int ADJUST_VERTICAL = 1;
	/** This is the view we are working on */
	private View view;
	/** A ratio between the width and height (w/h) of the view.<br>
	 * This is NOT the aspect ratio since it does use height to multiply the width! */
	private float ratio = 100.0f;
	/** Sets the dimension to be modified*/
	private int direction = ADJUST_VERTICAL;
	/** Callback to fire when the layout has been created and aspect ratio set. */
	private AspectRatioCallback callback;
	
	/**
	 * This is the callback executer for when the view has been properly resized and set its
	 * proper dimensions (Views can't be changed until AFTER the view is rendered/created).<br>
	 * You usually want to call {@link View#invalidate()} or {@link View#requestLayout()} after
	 * changing the dimensions to get the view to refresh and draw.
	 */
	public static interface AspectRatioCallback {
		public void onAspectResize(View view);
	}
	/**
	 * This is the basic constructor that takes the view and the parameters to create the proper
	 * ratio that will work.
	 * @param view - Stores this view and adds the necessary listener
	 * @param ratio - The ratio desired by the overall width and height of the view</br> 
	 * 		<em>NOTE:</em> THIS IS NOT THE ASPECT RATIO PER SE!!!<br> This ratio will be 
	 * 		multiplied by the height/width (direction constant most decide which!)
	 * @param direction - which way to constrain the view.<br>If you want the height for your 
	 * 		dimension, use {@link AspectRatioResizer#ADJUST_HORIZONTAL} or if you want you 
	 * 		width, use {@link AspectRatioResizer#ADJUST_VERTICAL}
	 * @param callback - Will fire off once the view is finalized, sized, and InFlation is done
	 */
	public AspectRatioResizer(View view, float ratio, int direction, AspectRatioCallback 
			callback){
		// The listener is registered right away. The resize happens on the next global layout
		// pass, once the view has real dimensions.
		this.view = view;
		this.ratio = ratio;
		this.direction = direction;
		this.callback = callback;
		
		// setup the listener for the view to fire back when it is ready
		(view).getViewTreeObserver().addOnGlobalLayoutListener(this);
	}
	/**
	 * With ADJUST_VERTICAL and ratio 0.5, a width of 400 sets the height to 200. The cast
	 * truncates toward zero.
	 */
	@Override
	public void onGlobalLayout() {
        // The view must already have layout params, which normally means it has been added to a
        // parent.
        ViewGroup.LayoutParams params = (view).getLayoutParams();
        // horizontal or width would be based on the height
        if (direction == ADJUST_HORIZONTAL) {
        	params.width = (int) (view.getHeight() * ratio);
        // vertical or height would be based on the width
        } else {
        	params.height = (int) (view.getWidth() * ratio);
        }
        
        // set the new parameters
        view.setLayoutParams(params);
        
        // remove the listener if the method exists
        try {
            // The listener must be removed. Otherwise setLayoutParams triggers another layout and
            // resizes again in a loop. Where this method does not exist, the call throws and the
            // older name is used instead.
            view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        } catch (Throwable tBroad) {
            view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        }
        
        // Fires once, after the new size is set and the listener is removed.
        if(callback != null){
        	callback.onAspectResize(view);
        }
	}

}
