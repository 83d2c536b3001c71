/*
 * A base preference that does not open a dialog itself: a click hands the preference to a
 * registered listener. It reads the dialog title and message, a login requirement and a preference
 * type from XML. getDialogFragment returns null and setValueFrom does nothing here, so subclasses
 * override both to supply their dialog and take its result.
 */
package com.bralador.mobile3.settings;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.util.AttributeSet;

import androidx.fragment.app.DialogFragment;

import com.bralador.mobile3.R;

public class DialogFragmentPreference extends Preference implements LoginStateListener, TypedPreference {

    /**
     * Protected so that subclasses can use the login state in their summaries.
     */
    protected boolean mHasLoginRequired;
    protected boolean mLoginRequired;
    protected boolean mLoggedIn;
    protected int mPreferenceType;
    protected CharSequence mDialogTitle;
    protected CharSequence mDialogMessage;
    protected OnDialogPrefClick mListener;

    public DialogFragmentPreference(Context context) {
        this(context, null);
    }

    public DialogFragmentPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.DialogFragPreference);

        // Indexes 0 and 1 are the title and message attributes of the styleable, in that order.
        mDialogTitle = typedArray.getText(0);
        mDialogMessage = typedArray.getText(1);
        typedArray.recycle();

        typedArray = context.obtainStyledAttributes(attrs, R.styleable.LoginRequired);
        mHasLoginRequired = typedArray.hasValue(0);
        mLoginRequired = typedArray.getBoolean(0, false);
        typedArray.recycle();

        typedArray = context.obtainStyledAttributes(attrs, R.styleable.PreferenceType);
        // The type is -1 when the attribute is absent.
        mPreferenceType = typedArray.getInt(0, -1);
        typedArray.recycle();

        // Without a dialog title attribute, the preference's own title is used.
        if (mDialogTitle == null) {
            mDialogTitle = getTitle();
        }
    }

    @Override
    public void onLoginStateChanged(boolean state) {
        mLoggedIn = state;
        // Same rules as the checkbox preference, without any margin check: no attribute means no
        // change, required means enabled only while logged in, and false means always enabled.
        if (mHasLoginRequired) {
            if (mLoginRequired) {
                setEnabled(mLoggedIn);
            } else {
                setEnabled(true);
            }
        }
        notifyChanged();
    }

    @Override
    public int getPreferenceType() {
        return mPreferenceType;
    }

    public void setOnDialogPrefClick(OnDialogPrefClick listener) {
        mListener = listener;
    }

    @Override
    protected void onClick() {
        // With no listener registered, a click does nothing.
        if (mListener != null) {
            mListener.onClick(this);
        }
    }

    public DialogFragment getDialogFragment() {
        return null;
    }

    public void setValueFrom(DialogFragment fragment) {}

    /**
     * Registered through setOnDialogPrefClick and handed the clicked preference.
     */
    public static interface OnDialogPrefClick {
        public abstract void onClick(DialogFragmentPreference preference);
    }
}
