package com.bralador.mobile3.trade;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.bralador.mobile3.R;

/**
 * Special layout to handle the TextViews and Spinner used in our CallPutHeader
 */

public class CallPutHeader extends LinearLayout {

    public CallPutHeader(Context context) {
        super(context);
    }

    public CallPutHeader(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CallPutHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Lays out calls header, settings view and puts header left to right at full height; settings
     * takes its weight share of the width, at least its minimum, and the headers split the rest.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        float weightSum = getWeightSum();
        
        // A weight sum of zero or less means none is set on this layout, so the children's weights
        // are summed instead.
        if (weightSum <= 0) {
            weightSum = 0;
            for (int i = 0; i < this.getChildCount(); i++) {
                LinearLayout.LayoutParams p = (LayoutParams) getChildAt(i).getLayoutParams();
                weightSum += p.weight;
            }
        }

        View settings = findViewById(R.id.button_settings);
        LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) settings.getLayoutParams();
        
        // With no weight on the settings view, or no weights at all, normal LinearLayout placement
        // is used.
        if (p.weight == 0 || weightSum == 0) {
            super.onLayout(changed, l, t, r, b);
            return;
        }
        
        View calls = findViewById(R.id.calls_header);
        View puts = findViewById(R.id.puts_header);
        int width = getWidth();
        int height = getHeight();
        
        // Width 300 with settings weight 1 of sum 3 gives 100 pixels.
        int optiSetWeight = (int) (width * (p.weight / weightSum));
        
        int minimum = settings.getMinimumWidth(); 
        optiSetWeight = Math.max(minimum, optiSetWeight);
        
        // Split the width left over by the settings view evenly between the calls and puts headers
        int splitWidth = (width - optiSetWeight) / 2;

        // Give the leftover pixel of an odd split to the settings view
        if ( ((width - optiSetWeight) % 2) == 1) {
            optiSetWeight += 1;
        }

        //First get callsHeader to fill all the upper left
        int left = 0;
        int top = 0;
        
        int right = left + splitWidth;
        int bottom = top + height;
        calls.layout(left, top, right, bottom);

        //Next settings in exact middle
        left = right;
        right = left + optiSetWeight;
        bottom = top + height;
        settings.layout(left, top, right, bottom);

        //Use the rest of the space for put_header
        left = right;
        right = left + splitWidth;
        puts.layout(left, top, right, bottom);
    }
}
