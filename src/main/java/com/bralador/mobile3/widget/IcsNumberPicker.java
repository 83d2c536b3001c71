package com.bralador.mobile3.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import java.util.Locale;

/**
 * The number wheel of the app's pickers, with its own value listener that hands back this picker.
 */
public class IcsNumberPicker extends NumberPicker {

    /** Shows values below ten with a leading zero, e.g. 7 as "07". */
    public static final NumberPicker.Formatter TWO_DIGIT_FORMATTER = new NumberPicker.Formatter() {
        @Override
        public String format(int value) {
            return String.format(Locale.US, "%02d", value);
        }
    };

    /** Hears a change of the picker's value. */
    public interface OnValueChangeListener {
        void onValueChange(IcsNumberPicker picker, int oldVal, int newVal);
    }

    public IcsNumberPicker(Context context) {
        super(context);
    }

    public IcsNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnValueChangedListener(final OnValueChangeListener listener) {
        if (listener == null) {
            super.setOnValueChangedListener(null);
            return;
        }
        super.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                listener.onValueChange(IcsNumberPicker.this, oldVal, newVal);
            }
        });
    }

    /** Whether the wheel wraps from the last value to the first. */
    public void setWrapWheel(boolean wrap) {
        setWrapSelectorWheel(wrap);
    }
}
