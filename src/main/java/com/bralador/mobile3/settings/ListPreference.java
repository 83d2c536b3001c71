package com.bralador.mobile3.settings;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.util.AttributeSet;

import androidx.fragment.app.DialogFragment;

import com.bralador.mobile3.R;
import com.bralador.mobile3.dialog.ListDialogFragment;

/**
 * A preference type that allows a user to choose a value from a list of values listed in
 * a dialog.
 * The chosen value is displayed in the summary.
 * <p>
 * Note that you must specify either an {@code entries} attribute or an {@code entryValues} attribute. This should
 * be an array reference.
 */
public class ListPreference extends DialogFragmentPreference {

    CharSequence[] mEntries;
    CharSequence[] mEntryValues;
    int mPositiveStringResId;
    int mNegativeStringResId;
    /**
     * -1 means nothing is selected, and the summary then shows "None".
     */
    private int mCheckedItem = -1; // Stores the index of the selected value

    /**
     * @param context The {@link Context} to associate with this preference
     * @param attrs   The {@link AttributeSet} from which to obtain the values for this preference.
     */
    public ListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ListPreference);
        // Resource id 0 means the attribute is absent, and that array stays null.
        int entriesResId = a.getResourceId(0, 0);
        int entryValuesResId = a.getResourceId(3, 0);
        mPositiveStringResId = a.getResourceId(1, 0);
        mNegativeStringResId = a.getResourceId(2, 0);
        a.recycle();
        Resources res = context.getResources();
        if (entriesResId != 0) mEntries = res.getTextArray(entriesResId);
        if (entryValuesResId != 0) mEntryValues = res.getTextArray(entryValuesResId);
    }

    @Override
    public CharSequence getSummary() {
        if (mHasLoginRequired && mLoginRequired && !mLoggedIn) {
            return getContext().getString(R.string.settings_login_required);
        } else {
            CharSequence value;
            if (mCheckedItem >= 0) {
                // Shows the display entry when entries exist, otherwise the raw value. The same
                // index is used for both, so the two arrays must have equal length.
                value = mEntries != null ? mEntries[mCheckedItem] : mEntryValues[mCheckedItem];
            } else {
                value = "None";
            }
            SpannableStringBuilder ssb = new SpannableStringBuilder(value);
            ssb.setSpan(new TextAppearanceSpan(getContext(), R.style.CaptionText_Link), 0, ssb.length(),
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            return ssb;
        }
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        // The persisted string is read with the XML default as its fallback.
        setValue(restorePersistedValue ? getPersistedString((String) defaultValue) : (String) defaultValue);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getString(index);
    }

    /**
     * Sets the value of this ListPreference as the String at the index in the list of values.
     *
     * @param index The index of the value to be set from this ListPreference
     */
    public void setValue(int index) {
        // The index refers to the values array, which is entryValues if set, else entries.
        CharSequence[] values = getValues();
        CharSequence newValue = null;
        if (index >= 0 && index < values.length) {
            newValue = values[index];
        } else {
            // An out-of-range index, such as -1 from a dialog with no choice, clears the selection
            // and persists null.
            index = -1;
        }
        // The selection index is updated before the change listener runs. A veto only skips
        // persisting and notification.
        mCheckedItem = index;
        if (!callChangeListener(newValue != null ? newValue.toString() : null)) return;
        persistString(newValue != null ? newValue.toString() : null);
        notifyDependencyChange(shouldDisableDependents());
        notifyChanged();
    }

    /**
     * Sets the value of this ListPreference and selects the matching entry, if any.
     *
     * @param value The value to be set from this ListPreference
     */
    public void setValue(String value) {
        CharSequence[] values = getValues();
        int index = -1;
        for (int i = 0, size = values.length; i < size; i++) {
            // A null or unknown value leaves the index at -1, but the string is still offered to
            // the listener and persisted as given.
            if (values[i].equals(value)) {
                index = i;
                break;
            }
        }
        mCheckedItem = index;
        if (!callChangeListener(value)) return;
        persistString(value);
        notifyDependencyChange(shouldDisableDependents());
        notifyChanged();
    }

    @Override
    public DialogFragment getDialogFragment() {
        ListDialogFragment dialog = new ListDialogFragment();
        Bundle extras = new Bundle();
        extras.putString("extraKey", getKey());
        dialog.setArguments(extras);
        dialog.setTitle(mDialogTitle);
        dialog.setMessage(mDialogMessage);
        // A resource id of 0 means no custom label was given, so OK and Cancel are used.
        dialog.setButton(0,
                mPositiveStringResId > 0 ? mPositiveStringResId : R.string.dialog_ok);
        dialog.setButtonDismiss(1,
                mNegativeStringResId > 0 ? mNegativeStringResId : R.string.dialog_cancel, true);
        if (mEntries != null) {
            dialog.setSingleItems(mEntries, mCheckedItem);
        } else {
            dialog.setSingleItems(mEntryValues, mCheckedItem);
        }
        return dialog;
    }

    @Override
    public void setValueFrom(DialogFragment dialog) {
        setValue((((ListDialogFragment) dialog).getCheckedItem()));
    }

    private CharSequence[] getValues() {
        // At least one of the two arrays must be set. Otherwise this returns null and callers fail
        // on .length.
        return mEntryValues != null ? mEntryValues : mEntries;
    }
}
