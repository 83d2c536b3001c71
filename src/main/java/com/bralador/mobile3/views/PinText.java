/*
 * Provides a four-digit PIN entry that draws one background box per position, with a bullet in
 * each box that holds a digit, in place of the usual text. The constructor moves the view's
 * background into a field so it can be drawn once per box. It also forces numeric password input
 * and caps the length at BOX_COUNT. onSizeChanged sizes the first box from the view width, and
 * onDraw repeats that box across the row.
 */
package com.bralador.mobile3.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Selection;
import android.text.TextPaint;
import android.text.method.MovementMethod;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import androidx.appcompat.widget.AppCompatTextView;

import com.bralador.mobile3.R;

/**
 * An editable text field for a PIN that renders each character as a mask character
 * in its own box.
 */
public class PinText extends AppCompatTextView implements View.OnTouchListener {
    public static final int BOX_COUNT = 4;

    private final char[] mMaskChar = {'\u2022'};

    private final Rect mPinBox = new Rect();
    private final Rect mTempRect1 = new Rect();
    private final Rect mTempRect2 = new Rect();

    private TextPaint mTextPaint = new TextPaint();
    private final int mBoxMargin;

    private Drawable mBackgroundDrawable;

    public PinText(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.pinTextStyle);
    }

    public PinText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mBoxMargin = context.getResources().getDimensionPixelSize(R.dimen.padding_primary_right);

        // The original background is kept for onDraw and removed from the view; otherwise it would
        // also paint behind the whole row.
        mBackgroundDrawable = getBackground();
        setBackgroundDrawable(null);

        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        // Capping the length at BOX_COUNT means onDraw never has more digits than boxes.
        setFilters(new InputFilter[] {new InputFilter.LengthFilter(BOX_COUNT)});
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
            // On release, the caret moves to the end and focus is requested, so typing always
            // appends. The cast holds because getDefaultEditable makes the text an Editable.
            Selection.setSelection((Editable)getText(), getText().length());
            requestFocus();
        }

        // Consume all touch events (i.e. do not move the cursor around the field)
        return true;
    }

    @Override
    protected boolean getDefaultEditable() {
        return true;
    }

    @Override
    protected MovementMethod getDefaultMovementMethod() {
        // With no movement method, keys and touches cannot move the caret inside the field.
        return null;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        mPinBox.set(0, 0, w, h);
        // The box width is the view width minus four margins, split four ways. A 400 px view with
        // a 20 px margin gives 80 px boxes spaced 100 px apart, at x 0, 100, 200 and 300.
        mPinBox.right = mPinBox.left + (w - (mBoxMargin * 4))/4;

        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final int count = getText().length();
        final int boxSpacing = mPinBox.width() + mBoxMargin;

        mTextPaint.set(getPaint());
        mTextPaint.setColor(getTextColors().getDefaultColor());
        mTextPaint.setTextAlign(Paint.Align.CENTER);

        mTempRect1.set(mPinBox);
        mTextPaint.getTextBounds(mMaskChar, 0, 1, mTempRect2);
        // Centres the bullet's bounds inside the first box; both rectangles then move right
        // together by the box spacing on each pass.
        Gravity.apply(Gravity.CENTER, mTempRect2.width(), mTempRect2.height(), mTempRect1, mTempRect2);

        canvas.save();

        for (int i=0; i<BOX_COUNT; i++) {
            if (mBackgroundDrawable != null) {
                mBackgroundDrawable.setBounds(mTempRect1);
                mBackgroundDrawable.draw(canvas);
            }

            // Only the first count boxes get a bullet: with two digits entered, all four
            // backgrounds are drawn but only two bullets.
            if (i < count) {
                canvas.save();
                // Clipping to the box keeps a large glyph from spilling into its neighbour, and
                // the restore drops the clip before the next box.
                canvas.clipRect(mTempRect1);
                canvas.drawText(mMaskChar, 0, 1, mTempRect2.centerX(), mTempRect2.bottom + mTextPaint.descent(), mTextPaint);
                canvas.restore();
            }

            mTempRect1.offset(boxSpacing, 0);
            mTempRect2.offset(boxSpacing, 0);
        }

        canvas.restore();
    }
}
