/*
 * Shows two text items side by side. The constructor inflates a two-column layout into this
 * FrameLayout, looks up its text1 and text2 views, fills them from XML attributes when those are
 * set, and gives both the same secondary body style. Setters and getters expose the two TextViews.
 */
package com.bralador.mobile3.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bralador.mobile3.R;

/**
 * View that can be used in list views or anywhere there is a need for two,
 * possibly opposing data points of information.<br/>
 * ie:
 * 
 * <pre>
 * PEGA - PEGASYSTEMS INC        Liquidate
 * </pre>
 */
public class TwoItemView extends FrameLayout {

    private TextView tv1;
    private TextView tv2;

    public TwoItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The attributes are read by position: index 0 fills the first text and index 1 the
        // second, and the array is recycled right after both reads.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TwoItemView);

        LayoutInflater li = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        li.inflate(R.layout.item_generic_two_column, this);

        tv1 = (TextView)findViewById(android.R.id.text1);
        tv2 = (TextView)findViewById(android.R.id.text2);

        String textVal1 = a.getString(0);
        String textVal2 = a.getString(1);
        a.recycle();

        // An attribute that is not set reads as null, so the layout's own text is kept.
        if (textVal1 != null) {
            tv1.setText(textVal1);
        }

        if (textVal2 != null) {
            tv2.setText(textVal2);
        }

        // This is applied after the text is set and replaces any appearance the layout gave the
        // two views.
        tv1.setTextAppearance(R.style.Body2Text_Secondary);
        tv2.setTextAppearance(R.style.Body2Text_Secondary);
    }

    public void setText1(CharSequence cs) {
        tv1.setText(cs);
    }

    public void setText2(CharSequence cs) {
        tv2.setText(cs);
    }

    public TextView getText1() {
        return tv1;
    }

    public TextView getText2() {
        return tv2;
    }

}
