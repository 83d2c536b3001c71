package com.bralador.mobile3.widget;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A TextView that shrinks its text size, between a maximum and a minimum size in pixels, until
 * the text fits the width it is given. Without a maximum the size set on the view is the maximum.
 */
public class SizeableTextView extends AppCompatTextView {

    private float mMinSize;
    private float mMaxSize;
    private boolean mMaxSizeSet;

    public SizeableTextView(Context context) {
        this(context, null);
    }

    public SizeableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMaxSize = getTextSize();
        mMinSize = mMaxSize;
    }

    /** Sets the smallest text size in pixels the text may shrink to. */
    public void setMinSize(int minSize) {
        mMinSize = minSize;
        requestLayout();
    }

    /** Sets the largest text size in pixels; the text starts at this size. */
    public void setMaxSize(int maxSize) {
        mMaxSize = maxSize;
        mMaxSizeSet = true;
        requestLayout();
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        if (!mMaxSizeSet) {
            mMaxSize = getTextSize();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int mode = MeasureSpec.getMode(widthMeasureSpec);
        if (mode != MeasureSpec.UNSPECIFIED) {
            fitText(MeasureSpec.getSize(widthMeasureSpec));
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        requestLayout();
    }

    /** Picks the largest size from max down to min at which the widest line fits the width. */
    private void fitText(int width) {
        int available = width - getCompoundPaddingLeft() - getCompoundPaddingRight();
        CharSequence text = getText();
        if (available <= 0 || text == null || text.length() == 0 || mMaxSize <= 0) {
            return;
        }
        float min = Math.min(mMinSize, mMaxSize);
        Paint paint = new Paint(getPaint());
        float size = mMaxSize;
        while (size > min && widestLine(paint, size, text.toString()) > available) {
            size -= 1f;
        }
        size = Math.max(size, min);
        if (size != getTextSize()) {
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }

    private static float widestLine(Paint paint, float size, String text) {
        paint.setTextSize(size);
        float widest = 0;
        for (String line : text.split("\n")) {
            widest = Math.max(widest, paint.measureText(line));
        }
        return widest;
    }
}
