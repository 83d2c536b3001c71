/*
 * A text preference whose value lives in mValue and is written to storage on every set. The
 * summary shows the value, or a "not set" string, in a link text style, unless login is required
 * and the user is logged out. Its dialog is an edit fragment filled with the current value and the
 * preference key. The text entered there comes back through setValueFrom, which stores it and
 * notifies dependents and listeners.
 */
package com.bralador.mobile3.settings;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.util.AttributeSet;

import androidx.fragment.app.DialogFragment;

import com.bralador.mobile3.R;
import com.bralador.mobile3.dialog.EditDialogFragment;

public class EditTextPreference extends DialogFragmentPreference {

    private String mValue;

    public EditTextPreference(Context context) {
        this(context, null);
    }

    public EditTextPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Overridden in order to add the functionality of displaying a string
     * letting the user know they need to be logged in to modify the setting.
     */
    @Override
    public CharSequence getSummary() {

        if (mHasLoginRequired && mLoginRequired) {
            if (!mLoggedIn) {
                return (getContext().getString(R.string.settings_login_required));
            }
        }

        // Both null and empty values show the "not set" text.
        String summary = TextUtils.isEmpty(mValue) ? getContext().getString(R.string.settings_not_set) : mValue;
        SpannableStringBuilder stringBuilderSummary = new SpannableStringBuilder(summary);
        // The span covers the whole summary, so either text is drawn in the link style.
        stringBuilderSummary.setSpan(new TextAppearanceSpan(getContext(), R.style.Body2Text_Link), 0, stringBuilderSummary.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return stringBuilderSummary;
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        // When there is no stored value to restore, the default is used directly, and setValue
        // still writes it to storage.
        setValue(restorePersistedValue ? getPersistedString((String) defaultValue) : (String) defaultValue);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        // The XML default is read as a string to match the value type.
        return a.getString(index);
    }

    public void setValue(String value) {
        mValue = value;
        // Stores the value on every call, including the initial setup from onSetInitialValue.
        persistString(value);
        // Dependent preferences are updated on each value change.
        notifyDependencyChange(shouldDisableDependents());
        notifyChanged();
    }

    @Override
    public DialogFragment getDialogFragment() {
        EditDialogFragment fragment = new EditDialogFragment();
        Bundle args = new Bundle();
        // The preference key is stored in the fragment's arguments under "extraKey".
        args.putString("extraKey", getKey());
        fragment.setArguments(args);

        fragment.setTitle(mDialogTitle);
        fragment.setMessage(mDialogMessage);

        // Button 0 is OK; button 1 is Cancel, which dismisses the dialog.
        fragment.setButton(0, R.string.dialog_ok);
        fragment.setButtonDismiss(1, R.string.dialog_cancel, true);

        fragment.setValue(mValue);
        return fragment;
    }

    @Override
    public void setValueFrom(DialogFragment fragment) {
        // The fragment must be an EditDialogFragment, or the cast throws ClassCastException.
        setValue(((EditDialogFragment) fragment).getValue());
    }
}
