/*
 * Preference that acts once its MessageDialogFragment is confirmed. It either restores its stored
 * string to the default captured at initialization or, for a key ending in '*', removes each
 * shared preference whose key starts with the part before the '*'. setValueFrom is the entry point
 * from the dialog, while setValue and clearPreference write the change and then notify dependents
 * and listeners.
 */
package com.bralador.mobile3.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.util.AttributeSet;

import androidx.fragment.app.DialogFragment;

import com.bralador.mobile3.R;
import com.bralador.mobile3.dialog.MessageDialogFragment;

import java.util.Set;

/**
 * A preference button that when clicked will reset a particular setting to its default value.<p>
 * If the key ends with '*', all preferences whose keys start with the rest of the key are cleared instead.
 */
public class ResetPreference extends DialogFragmentPreference {

    private String mValue, mDefaultValue;

    public ResetPreference(Context context) {
        this(context, null);
    }

    public ResetPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public CharSequence getSummary() {
        if (mHasLoginRequired && mLoginRequired && !mLoggedIn) {
            return getContext().getString(R.string.settings_login_required);
        } else {
            // Null and empty values both give an empty summary.
            SpannableStringBuilder ssb = new SpannableStringBuilder(mValue == null || TextUtils.isEmpty(mValue) ? "" : mValue);
            ssb.setSpan(new TextAppearanceSpan(getContext(), R.style.Body2Text_Link), 0, ssb.length(),
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            return ssb;
        }
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        String key = getKey();
        // Wildcard keys neither read nor persist a value, so mValue and mDefaultValue stay null.
        if (key.endsWith("*")) {
            //don't need to store value for this
        } else {
            // Kept so that a later reset can restore it after setValue stores other strings.
            mDefaultValue = (String) defaultValue;
            setValue(restorePersistedValue ? getPersistedString((String) defaultValue) : (String) defaultValue);
        }
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getString(index);
    }

    public void setValue(String value) {
        mValue = value;
        persistString(value);
        notifyDependencyChange(shouldDisableDependents());
        notifyChanged();
    }

    @Override
    public DialogFragment getDialogFragment() {
        MessageDialogFragment dialog = new MessageDialogFragment();
        Bundle extras = new Bundle();
        extras.putString("extraKey", getKey());
        dialog.setArguments(extras);
        dialog.setTitle(mDialogTitle);
        dialog.setMessage(mDialogMessage);
        dialog.setButton(0, R.string.dialog_ok);
        dialog.setButtonDismiss(1, R.string.dialog_cancel, true);
        return dialog;
    }

    @Override
    public void setValueFrom(DialogFragment dialog) {
        String key = getKey();
        if (key.endsWith("*")) {
            //clear all the keys
            String keyline = key.substring(0, key.length() - 1);
            Set<String> keys = getSharedPreferences().getAll().keySet();
            for (String keyToClear : keys) {
                if (keyToClear.startsWith(keyline)) {
                    clearPreference(keyToClear);
                }
            }
        } else {
            // Writes the captured default back, which also persists it.
            setValue(mDefaultValue);
        }
    }

    private void clearPreference(String key) {
        SharedPreferences.Editor edit = getEditor();
        edit.remove(key);
        try {
            // An editor class without apply throws AbstractMethodError, and the synchronous commit
            // covers that case.
            edit.apply();
        } catch (AbstractMethodError unused) {
            edit.commit();
        }
        // These notifications run once for each cleared key.
        notifyDependencyChange(shouldDisableDependents());
        notifyChanged();
    }
}
