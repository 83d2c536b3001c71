/*
 * Numeric field whose left and right compound drawables act as decrement and increment buttons. A
 * touch down over either drawable steps the parsed value by stepSize within minValue and maxValue,
 * writes it back and moves the cursor to the end. Other touches go to normal text handling. The
 * text buffer is forced to be editable so the selection helpers operate on it.
 */
package com.bralador.mobile3.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Selection;
import android.text.method.ArrowKeyMovementMethod;
import android.text.method.MovementMethod;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.res.ResourcesCompat;

import com.bralador.mobile.util.Calculations;
import com.bralador.mobile.util.Format;
import com.bralador.mobile3.R;

/**
 * EditText with left and right stepper buttons.
 */
public class StepperEditText extends AppCompatEditText {
    /**
     * Amount added or removed per tap; set through setStepSize.
     */
    private double stepSize = 1;
    private double stepperValue;
    private double minValue = 0;
    /**
     * Taps stop at these bounds; typed input is not checked against them.
     */
    private double maxValue = 9999999;
    private Drawable mXDrawableLeft;
    private Drawable mXDrawableRight;
    private static final int SMALL_STEP_SIZE = 0;
    private static final int MEDIUM_STEP_SIZE = 1;
    private static final int LARGE_STEP_SIZE = 2;

    public StepperEditText(Context context) {
        this(context,null);
    }

    public StepperEditText(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.materialEditTextStyle);
    }

    public StepperEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        mXDrawableLeft  = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_chevron_down,null);
        mXDrawableRight = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_chevron_up,null);

        mXDrawableLeft.setBounds(getWidth(), 0, mXDrawableLeft.getIntrinsicWidth(), mXDrawableLeft.getIntrinsicHeight());
        mXDrawableRight.setBounds(0, 0, mXDrawableLeft.getIntrinsicWidth(), mXDrawableLeft.getIntrinsicHeight());
        // The drawables' widths count toward getCompoundPaddingLeft and getCompoundPaddingRight,
        // which onTouchEvent uses as the tap zones.
        setCompoundDrawables(mXDrawableLeft, null, mXDrawableRight, null);
        // 15 pixels between each chevron and the text.
        setCompoundDrawablePadding(15);
    }

    protected boolean getDefaultEditable() {
        return true;
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        super.setPadding(left, top, right, bottom);
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    public boolean onTouchEvent(MotionEvent ev) {
        if (isEnabled()) {
            // A down event to the right of the width minus the right compound padding is over the
            // up chevron.
            if (((ev.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) &&
                    ev.getX() > (getWidth() - getCompoundPaddingRight())) {
                incrementOrDecrement(true);
                requestFocus();
                // Returning false without calling super means the view gets no further events of
                // this gesture, so the tap does not reach text handling.
                return false;
            } else if (((ev.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) &&
                    ev.getX() < getCompoundPaddingLeft()) {
                incrementOrDecrement(false);
                requestFocus();
                return false;
            }
        }
        return super.onTouchEvent(ev);
    }

    protected MovementMethod getDefaultMovementMethod() {
        return ArrowKeyMovementMethod.getInstance();
    }

    public Editable getText() {
        return super.getText();
    }


    public void setText(CharSequence text, TextView.BufferType type) {
        // The requested type is ignored; the buffer is always EDITABLE, which getText and the
        // Selection calls rely on.
        super.setText(text, BufferType.EDITABLE);
    }

    public void setSelection(int start, int stop) {
        Selection.setSelection(getText(), start, stop);
    }

    public void setSelection(int index) {
        Selection.setSelection(getText(), index);
    }


    public void selectAll() {
        Selection.selectAll(getText());
    }

    public void extendSelection(int index) {
        Selection.extendSelection(getText(), index);
    }

    public void setStepSize(double stepSize) {
        this.stepSize = stepSize;
    }

    private void incrementOrDecrement(boolean inc)
    {
        playSoundEffect(SoundEffectConstants.CLICK);
        // -1.0 is the fallback for text that cannot be parsed, so a field holding exactly -1 is
        // also left unchanged; the click has already played.
        Double value = Format.parseDouble(getText().toString(), -1.0);
        if(value == -1.0) {
            return;
        }
        // No step past a bound: with maxValue 9999999, an increment from 9999999 returns at once.
        if (inc && (value >= maxValue)) {
            return;
        }
        if (!inc && (value <= minValue)) {
            return;
        }

        // Input type 2 is InputType.TYPE_CLASS_NUMBER with no flags; this path uses Calculations
        // and truncates the result to int for display.
        if (getInputType() == 2) {
            stepperValue = (inc) ? Calculations.getIncrementToClosest100(value,stepSize) : Calculations.getDecrementToClosest100(value,stepSize);

            setText(String.valueOf((int)stepperValue));
        } else {
            // Other input types step by stepSize with clamping and are shown through
            // Format.formatPrice.
            stepperValue = (inc) ? getIncrementValue(value) : getDecrementValue(value);

            setText(String.valueOf(Format.formatPrice(stepperValue)));
        }
        setSelection(getText().length());
    }

    public double getIncrementValue(Double currentValue){
        // Example: stepSize 1 and value 9999998.5 give min(9999999, 9999999.5) = 9999999.
        return Math.min(maxValue,currentValue + stepSize);
    }

    public double getDecrementValue(Double currentValue){
        // Example: stepSize 1 and value 0.5 give max(0, -0.5) = 0.
        return Math.max(minValue,currentValue - stepSize);
    }
}
