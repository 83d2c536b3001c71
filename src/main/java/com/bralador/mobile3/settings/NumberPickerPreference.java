/*
 * Preference that holds one int picked in a NumberPickerDialogFragment. The bounds come from
 * IcsNumberPicker attributes at construction. Each getDialogFragment call passes them to a new
 * dialog together with the current value. setValueFrom reads the picked number back through
 * setValue, which persists it and refreshes the summary and dependents.
 */
package com.bralador.mobile3.settings;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.util.AttributeSet;

import androidx.fragment.app.DialogFragment;

import com.bralador.mobile3.R;
import com.bralador.mobile3.dialog.NumberPickerDialogFragment;

/**
 * A selection type that allows a user to pick a number from a given range.
 */

public class NumberPickerPreference extends DialogFragmentPreference {

    private int mValue = 0;
    private int mMinValue = 0;
    private int mMaxValue = 0;

    public NumberPickerPreference(Context context) {
        this(context, null);
    }

    public NumberPickerPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.IcsNumberPicker);
        // Both bounds default to 0, which gives a range that holds only 0.
        mMinValue = a.getInt(8, 0);
        mMaxValue = a.getInt(7, 0);
        a.recycle();
    }

    @Override
    public CharSequence getSummary() {
        if (mHasLoginRequired && mLoginRequired && !mLoggedIn) {
            return getContext().getString(R.string.settings_login_required);
        } else {
            SpannableStringBuilder ssb = new SpannableStringBuilder(String.valueOf(mValue));
            ssb.setSpan(new TextAppearanceSpan(getContext(), R.style.Body2Text_Link), 0, ssb.length(),
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            return ssb;
        }
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        // A missing default becomes 0; any other default must be an Integer, as onGetDefaultValue
        // returns.
        Integer value = (Integer) (defaultValue != null ? defaultValue : 0);
        // A persisted value wins over the default; otherwise the default is shown and then
        // persisted by setValue.
        setValue(restorePersistedValue ? getPersistedInt(value) : value);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getInt(index, 0);
    }

    /**
     * Sets and persists the selected number.
     *
     * @param value the number to select
     */
    public void setValue(Integer value) {
        // The value is unboxed, so it must be non-null. It is stored without calling the change
        // listener and without checking the bounds.
        mValue = value.intValue();
        persistInt(value);
        notifyDependencyChange(shouldDisableDependents());
        notifyChanged();
    }

    @Override
    public DialogFragment getDialogFragment() {
        NumberPickerDialogFragment dialog = new NumberPickerDialogFragment();
        Bundle extras = new Bundle();
        extras.putString("extraKey", getKey());
        dialog.setArguments(extras);
        dialog.setTitle(mDialogTitle);
        dialog.setMessage(mDialogMessage);
        dialog.setButton(0, R.string.dialog_ok);
        dialog.setButtonDismiss(1, R.string.dialog_cancel, true);
        dialog.setMinValue(mMinValue);
        dialog.setMaxValue(mMaxValue);
        // The picker opens on the current value.
        dialog.setValue(mValue);
        return dialog;
    }

    @Override
    public void setValueFrom(DialogFragment dialog) {
        NumberPickerDialogFragment picker = (NumberPickerDialogFragment) dialog;
        setValue(picker.getValue());
    }
}
