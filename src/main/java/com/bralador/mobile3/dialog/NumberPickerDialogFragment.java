/*
 * Shows a number picker inside the message dialog by inflating it as the dialog's custom view.
 * Minimum, maximum and current value live in fields, so they can be set before the dialog exists,
 * and are pushed to the picker once it is built. All three are saved to and restored from the
 * instance-state bundle under keys derived from TAG.
 */
package com.bralador.mobile3.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.bralador.mobile3.R;
import com.bralador.mobile3.widget.IcsNumberPicker;

public class NumberPickerDialogFragment extends MessageDialogFragment {
    public static final String TAG = NumberPickerDialogFragment.class.getSimpleName();
    private IcsNumberPicker mPicker;
    private int mMinValue;
    private int mMaxValue;
    private int mValue = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            mMinValue = savedInstanceState.getInt(TAG + "_min");
            mMaxValue = savedInstanceState.getInt(TAG + "_max");
            // The picker is not built yet at this point, so this only stores the value until
            // onCreateDialog applies it.
            setValue(savedInstanceState.getInt(TAG));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // getValue reads the live picker first, so the value the user scrolled to is saved, not
        // just the last one set.
        outState.putInt(TAG, getValue());
        outState.putInt(TAG + "_min", mMinValue);
        outState.putInt(TAG + "_max", mMaxValue);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = getLayoutInflater(savedInstanceState);
        View view = inflater.inflate(R.layout.dialog_numberpicker, null);
        mPicker = (IcsNumberPicker) view.findViewById(android.R.id.edit);
        // This must come before super.onCreateDialog, because its apply pass is what adds the
        // custom view into the dialog layout.
        super.setCustomView(view);
        applyChanges();
        return super.onCreateDialog(savedInstanceState);
    }

    /**
     * Every setter calls this, so they work in any order. While there is no picker, the values
     * just wait in the fields.
     */
    private void applyChanges() {
        if (mPicker != null) {
            mPicker.setMinValue(mMinValue);
            mPicker.setMaxValue(mMaxValue);
            mPicker.setValue(mValue);
            mPicker.requestFocus();
        }
    }

    public IcsNumberPicker getIcsNumberPicker() {
        return mPicker;
    }

    public void setMinValue(int minValue) {
        mMinValue = minValue;
        applyChanges();
    }

    public void setMaxValue(int maxValue) {
        mMaxValue = maxValue;
        applyChanges();
    }

    public void setValue(int value) {
        mValue = value;
        applyChanges();
    }

    public int getValue() {
        if (mPicker != null) {
            // The value is cached so it is still returned after the picker is gone.
            mValue = mPicker.getValue();
        }
        return mValue;
    }
}
