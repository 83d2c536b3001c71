/*
 * A checkbox preference that reads three optional XML attributes: a login requirement, a
 * preference type and a margin-only flag. Login state changes enable or disable it, and
 * margin-only items also need the primary account to be a margin account. A progress indicator's
 * visibility is kept in a field and applied each time the view is bound, and notifyChanged prompts
 * that rebind. While login is required and the user is logged out, the summary is replaced by a
 * login-required message.
 */
package com.bralador.mobile3.settings;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;

import com.bralador.mobile.Base;
import com.bralador.mobile3.R;

public class CheckBoxPreference extends android.preference.CheckBoxPreference implements LoginStateListener, TypedPreference {

    public static final String TAG = CheckBoxPreference.class.getSimpleName();
    /**
     * Separates "attribute absent" from "set to false": when it is absent, login changes leave the
     * enabled state alone.
     */
    private boolean mHasLoginRequired;
    private boolean mLoginRequired;
    private boolean mLoggedIn;
    private int mPreferenceType;
    private boolean mMarginSpecific;
    private ProgressBar progressBar;
    /**
     * Remembered here so that show/hide calls made before or between bindings still take effect on
     * the next bind.
     */
    private int progressVisibility = View.GONE;

    public CheckBoxPreference(Context context, AttributeSet attrs, int defStyle,
            int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);

        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.LoginRequired);

        mHasLoginRequired = typedArray.hasValue(0);
        mLoginRequired = typedArray
                .getBoolean(0, false);

        typedArray.recycle();
        typedArray = context.obtainStyledAttributes(attrs, R.styleable.PreferenceType);
        // The type is -1 when the attribute is absent.
        mPreferenceType = typedArray.getInt(0, -1);
        typedArray.recycle();

        typedArray = context.obtainStyledAttributes(attrs, R.styleable.MarginSpecific);
        mMarginSpecific = typedArray.getBoolean(0, false);
        typedArray.recycle();
    }

    public CheckBoxPreference(Context context) {
        // Passing null attrs makes every custom attribute fall back to its default: no login rule,
        // type -1 and not margin-only.
        this(context, null);
    }

    public CheckBoxPreference(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.checkBoxPreferenceStyle);
    }

    public CheckBoxPreference(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, 0);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        // The layout may not contain the progress view, so the null check keeps binding working
        // with other layouts.
        progressBar = (ProgressBar) view.findViewById(R.id.check_box_progress);
        if (progressBar != null) {
            progressBar.setVisibility(progressVisibility);
        }
    }

    @Override
    public void onLoginStateChanged(boolean state) {
        mLoggedIn = state;
        // If no login attribute is set, nothing changes. If login is required, the preference is
        // enabled only while logged in. If the attribute is false, it is always enabled.
        if (mHasLoginRequired) {
            if (mLoginRequired) {
                setEnabled(mLoggedIn);
                // Runs after setEnabled so that the margin check can disable a logged-in
                // preference again.
                enableBasedOnMarginState();
            } else {
                setEnabled(true);
            }
        }
        notifyChanged();
    }

    private void enableBasedOnMarginState() {
        // Applies only when logged in; a logged-out preference stays disabled, and one that is not
        // margin-only is not touched.
        if (mLoggedIn && mMarginSpecific) {
            boolean margin = Base.getAccountManager().isPrimaryAccountMargin();
            setEnabled(margin);
        }
    }

    /**
     * Both show and hide call notifyChanged so that onBindView runs again and applies the new
     * visibility.
     */
    public void showProgress() {
        progressVisibility = View.VISIBLE;
        notifyChanged();
    }

    public void hideProgress() {
        progressVisibility = View.GONE;
        notifyChanged();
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

        return super.getSummary();
    }

    @Override
    public int getPreferenceType() {
        return mPreferenceType;
    }
}
