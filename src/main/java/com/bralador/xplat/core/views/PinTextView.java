/*
 * Draws a PIN entry field as a row of equal boxes, one per expected digit, and paints a bullet in
 * each filled box instead of the typed text. The constructor takes the box count from the view's
 * length filter, moves the view background onto the boxes, and installs a watcher that reports
 * each text change to an optional PinLengthListener. onSizeChanged computes the first box and
 * onDraw steps it across the width, so boxes are only sensible once a size pass has run.
 */
package com.bralador.xplat.core.views;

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
import android.text.TextWatcher;
import android.text.method.MovementMethod;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.bralador.xplat.core.R;

public class PinTextView extends EditText implements View.OnTouchListener {
    /**
     * Single bullet glyph drawn in every filled box, kept as a one-element array for the char[]
     * overloads of getTextBounds and drawText.
     */
    private final char[] mMaskChar = new char[] {'\u2022'};

    private final int mBoxMargin;

    private final Rect mPinBox = new Rect();
    private final Rect mCurrentBox = new Rect();
    private final Rect mDotBounds = new Rect();

    private TextPaint mTextPaint = new TextPaint();
    private int pinLength = 4;

    private Drawable mBackgroundDrawable;
    private PinLengthListener pinLengthListener;

    public PinTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        mBoxMargin = context.getResources().getDimensionPixelSize(R.dimen.xplat_pin_box_margin);
        // The box count is the max of the last LengthFilter among the view's filters, or stays at
        // the default if there is none.
        int maxLength = getMaxLengthForTextView(this);
        if (maxLength > 0) {
            pinLength = maxLength;
        }

        // Keep the background to draw it behind each pin box instead of behind the whole view
        mBackgroundDrawable = getBackground();
        // Clearing it stops the view painting it behind the whole field; if there was no
        // background, onDraw draws no box shapes at all.
        setBackgroundDrawable(null);

        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // noop
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // noop
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Reports the current text length, not the box count, and flags completion only
                // when the length equals the box count exactly: with 4 boxes, typing the fourth
                // digit yields (4, true).
                if (pinLengthListener != null) {
                    int length = getPinLength();
                    int textLength = getText().length();
                    pinLengthListener.onPinLengthChange(textLength, textLength == length);
                }
            }
        });

        setInputType(InputType.TYPE_CLASS_NUMBER |
                InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        // Keeps the fullscreen extract editor from covering the custom-drawn boxes when the
        // keyboard opens in landscape.
        setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    public PinTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public void setPinLengthListener(PinLengthListener listener) {
        pinLengthListener = listener;
    }

    public int getPinLength() {
        return pinLength;
    }

    public String getPin() {
        // Leading and trailing whitespace is trimmed before the digits are returned.
        return getText().toString().trim();
    }

    @Override
    protected boolean getDefaultEditable() {
        return true;
    }

    @Override
    protected MovementMethod getDefaultMovementMethod() {
        return null;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction() & MotionEvent.ACTION_MASK;

        // On finger release the caret is forced to the end and focus is requested, so digits are
        // always appended; returning true consumes every touch event.
        if(action == MotionEvent.ACTION_UP) {
            Selection.setSelection(getText(), getText().length());
            requestFocus();
        }

        return true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        mPinBox.set(0, 0, w, h);

        // Reserves one margin after every box, including the last: width 400, margin 8 and 4 boxes
        // give (400 - 32) / 4 = 92 px boxes stepped 100 px apart, and integer division leaves any
        // remainder at the right.
        mPinBox.right = mPinBox.left + ((w - mBoxMargin * pinLength) / pinLength);
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Only boxes and dots are painted here; the superclass draw is not called, so the typed
        // digits and the cursor never appear.
        int textLength = getText().length();
        int advance = mPinBox.width() + mBoxMargin;

        mTextPaint.set(getPaint());
        mTextPaint.setColor(getTextColors().getDefaultColor());
        mTextPaint.setTextAlign(Paint.Align.CENTER);

        mCurrentBox.set(mPinBox);

        mTextPaint.getTextBounds(mMaskChar, 0, 1, mDotBounds);
        // Centres the bullet's measured bounds inside the first box; the loop then shifts these
        // bounds together with the box, so every dot sits at the same spot in its box.
        Gravity.apply(Gravity.CENTER, mDotBounds.width(), mDotBounds.height(), mCurrentBox, mDotBounds);

        canvas.save();

        for (int i = 0; i < pinLength; ++i) {
            if (mBackgroundDrawable != null) {
                mBackgroundDrawable.setBounds(mCurrentBox);
                mBackgroundDrawable.draw(canvas);
            }

            // Only the first textLength boxes get a dot, so characters beyond the box count are
            // not shown; the clip keeps a large glyph inside its own box.
            if (i < textLength) {
                canvas.save();
                canvas.clipRect(mCurrentBox);
                canvas.drawText(mMaskChar, 0, 1, mDotBounds.centerX(),
                        mDotBounds.bottom + mTextPaint.descent(), mTextPaint);
                canvas.restore();
            }

            mCurrentBox.offset(advance, 0);
            mDotBounds.offset(advance, 0);
        }

        canvas.restore();
    }

    private int getMaxLengthForTextView(TextView textView) {
        InputFilter[] inputFilters = textView.getFilters();
        int maxLength = -1;

        for (InputFilter filter : inputFilters) {
            if (filter instanceof InputFilter.LengthFilter) {
                maxLength = ((InputFilter.LengthFilter)filter).getMax();
            }
        }

        return maxLength;
    }

    /**
     * pinLength receives the current text length; complete is true only when that equals
     * getPinLength().
     */
    public interface PinLengthListener {
        public void onPinLengthChange(int pinLength, boolean complete);
    }
}
