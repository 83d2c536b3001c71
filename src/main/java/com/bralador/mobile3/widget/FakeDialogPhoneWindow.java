/*
 * Gives a layout a minimum width on pre-Honeycomb devices, taken from one of two themed values:
 * the minor one when the screen is narrower than tall, the major one otherwise. Display metrics
 * are captured at construction and refreshed on configuration change. onMeasure applies the chosen
 * value before the normal measure pass.
 */
package com.bralador.mobile3.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.bralador.mobile3.R;

public class FakeDialogPhoneWindow extends IcsLinearLayout
{
	private final DisplayMetrics mMetrics = new DisplayMetrics();
	
	private final TypedValue mMinWidthMajor = new TypedValue();
	
	private final TypedValue mMinWidthMinor = new TypedValue();
	
    public FakeDialogPhoneWindow(Context context) {
        this(context, null);
    }

    public FakeDialogPhoneWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
		final TypedArray a = context.obtainStyledAttributes(R.styleable.FakeDialogPhoneWindow);
        a.getValue(0, mMinWidthMajor);
        a.getValue(1, mMinWidthMinor);
        a.recycle();
        
        mMetrics.setTo(context.getResources().getDisplayMetrics());
    }
	
    @Override
    protected void onConfigurationChanged(Configuration newConfig)
    {
        // Refreshed before super so the next measure sees the rotated width and height.
        mMetrics.setTo(getContext().getResources().getDisplayMetrics());
        super.onConfigurationChanged(newConfig);
    }
    
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
		{
	        TypedValue tv = mMetrics.widthPixels < mMetrics.heightPixels ? mMinWidthMinor : mMinWidthMajor;
            
	        if (tv.type != TypedValue.TYPE_NULL)
	        {
	            // Dimensions convert through the display metrics, while fractions scale the screen
	            // width; e.g. 65% on a 480 px wide screen gives a 312 px minimum. A TYPE_NULL
	            // value leaves the minimum width as it was.
	            if (tv.type == TypedValue.TYPE_DIMENSION)
	                setMinimumWidth((int) tv.getDimension(mMetrics));
	            else if (tv.type == TypedValue.TYPE_FRACTION)
	                setMinimumWidth((int) tv.getFraction(mMetrics.widthPixels, mMetrics.widthPixels));
	        }
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
