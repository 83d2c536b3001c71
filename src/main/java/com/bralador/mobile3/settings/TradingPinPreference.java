/*
 * Stores a trading PIN as a persisted string preference and shows only whether one is set, never
 * the PIN itself. Both the initial value (onSetInitialValue) and a value entered in the dialog
 * (setValueFrom) go through setPin, which persists the string and then notifies dependents and
 * listeners. getDialogFragment builds the dialog, and its title and message switch between the set
 * and unset wording depending on whether a PIN is currently present.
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
import com.bralador.mobile3.dialog.PasswordDialogFragment;
import com.bralador.mobile3.dialog.PinDialogFragment;

public class TradingPinPreference extends DialogFragmentPreference {
    /**
     * Null until onSetInitialValue or setPin runs; null and empty are both treated as "not set" by
     * getSummary and getDialogFragment.
     */
    private String pin = null;

    public TradingPinPreference(Context context) {
        this(context, null);
    }

    public TradingPinPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getString(index);
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        // When restoring, the XML default is only the fallback for getPersistedString; otherwise
        // the default becomes the PIN and setPin persists it immediately.
        setPin(restoreValue ? getPersistedString((String) defaultValue) : (String) defaultValue);
    }

    public void setPin(String pin) {
        this.pin = pin;

        persistString(pin);
        // Dependents are notified after the new value is persisted, and notifyChanged then
        // refreshes this preference's displayed summary.
        notifyDependencyChange(shouldDisableDependents());
        notifyChanged();
    }

    @Override
    public CharSequence getSummary() {
        // The login-required text takes precedence over the set/not set text whenever all three
        // login flags call for it.
        if (this.mHasLoginRequired && this.mLoginRequired && !this.mLoggedIn) {
            return getContext().getString(R.string.settings_login_required);
        }

        String text = TextUtils.isEmpty(this.pin) ? getContext().getString(R.string.settings_not_set) : getContext().getString(R.string.settings_set);

        final SpannableStringBuilder span = new SpannableStringBuilder(text);
        // The span runs from 0 to the full text length, so the whole summary gets the blue 14 text
        // appearance.
        span.setSpan(new TextAppearanceSpan(getContext(), R.style.TextAppearance_App_14_Blue), 0, span.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return span;
    }

    @Override
    public DialogFragment getDialogFragment() {
        final PasswordDialogFragment passwordDialogFragment = new PasswordDialogFragment();

        final Bundle args = new Bundle();
        // The dialog receives this preference's key under the "extraKey" argument.
        args.putString("extraKey", getKey());
        passwordDialogFragment.setArguments(args);

        passwordDialogFragment.setTitle(pin != null && !TextUtils.isEmpty(pin) ? R.string.settings_trade_pin_title_unset : R.string.settings_trade_pin_title_set);
        passwordDialogFragment.setMessage(pin != null && !TextUtils.isEmpty(pin) ? R.string.settings_trade_pin_unset : R.string.settings_trade_pin_set);
        passwordDialogFragment.setButton(0, R.string.dialog_ok);
        passwordDialogFragment.setButtonCancel(1, R.string.dialog_cancel, true);
        return passwordDialogFragment;
    }

    @Override
    public void setValueFrom(DialogFragment dialog) {
        // The entered text goes through setPin, so it is persisted and listeners are notified
        // exactly as with the initial value.
        setPin(((PinDialogFragment) dialog).getPinText());
    }
}
