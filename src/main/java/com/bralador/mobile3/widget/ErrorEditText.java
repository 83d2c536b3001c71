/*
 * Builds a vertical field in code: an optional label, then a row holding a hidden "$" and a
 * numeric single-line entry, then a red error line. Text changes and the done key are each
 * forwarded as plain strings to at most one listener, which can be set at any time after
 * construction. setDecimalInputLimit attaches DecimalDigitsInputFilter so the entry accepts only
 * numbers of a given shape. setErrorText and setLabel hide their lines when given empty text.
 */
package com.bralador.mobile3.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralador.mobile3.R;
import com.bralador.mobile3.util.DecimalDigitsInputFilter;

/**
 * A form field: a label, the entry field (with an optional "$" before it) and an error line under
 * it that shows only while there is an error. The label is the layout's app:label or setLabel's.
 */
public class ErrorEditText extends LinearLayout {

    /** Hears each change of the entered text. */
    public interface TextChangeListener {
        void onTextChanged(String text);
    }

    /** Hears the done key with the entered text. */
    public interface EditorActionListener {
        void onEditorAction(String text);
    }

    /**
     * The label, "$" and error views start GONE and take no space until text or setShowDollarSign
     * makes them visible.
     */
    private final TextView mLabel;
    private final TextView mDollarSign;
    private final EditText mEditText;
    private final TextView mError;
    /**
     * Null until set; the text and editor callbacks check for null.
     */
    private TextChangeListener mTextChangeListener;
    private EditorActionListener mEditorActionListener;

    public ErrorEditText(Context context) {
        this(context, null);
    }

    public ErrorEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);

        mLabel = new TextView(context);
        mLabel.setVisibility(GONE);
        addView(mLabel);

        LinearLayout row = new LinearLayout(context);
        row.setOrientation(HORIZONTAL);
        mDollarSign = new TextView(context);
        mDollarSign.setText("$");
        mDollarSign.setVisibility(GONE);
        row.addView(mDollarSign);
        mEditText = new EditText(context);
        mEditText.setSingleLine(true);
        // Gives a number keyboard with a decimal point. The done action is what the editor
        // listener below reacts to.
        mEditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        mEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // Zero width with weight 1 lets the entry fill the rest of the row after the "$".
        row.addView(mEditText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        addView(row);

        mError = new TextView(context);
        mError.setTextColor(0xFFD32F2F);
        mError.setVisibility(GONE);
        addView(mError);

        // Reads app:label from the layout. A missing attribute gives null, which setLabel treats
        // as no label. The TypedArray is recycled right after.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ErrorEditText);
        setLabel(a.getString(R.styleable.ErrorEditText_label));
        a.recycle();

        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Fires after every change with the whole text, including setText calls made by
                // code.
                if (mTextChangeListener != null) {
                    mTextChangeListener.onTextChanged(s.toString());
                }
            }
        });
        mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, android.view.KeyEvent event) {
                // Only the done action with a listener set is consumed. Otherwise returning false
                // leaves the field's default handling in place.
                if (actionId == EditorInfo.IME_ACTION_DONE && mEditorActionListener != null) {
                    mEditorActionListener.onEditorAction(v.getText().toString());
                    return true;
                }
                return false;
            }
        });
    }

    public EditText getEditText() {
        return mEditText;
    }

    public String getText() {
        return mEditText.getText().toString();
    }

    public void setText(String text) {
        mEditText.setText(text);
    }

    public void setLabel(String label) {
        mLabel.setText(label);
        mLabel.setVisibility(TextUtils.isEmpty(label) ? GONE : VISIBLE);
    }

    /** Shows the error under the field; null or empty hides it. */
    public void setErrorText(String error) {
        mError.setText(error);
        mError.setVisibility(TextUtils.isEmpty(error) ? GONE : VISIBLE);
    }

    /** Limits the entry to a number with at most these digits before and after the point. */
    public void setDecimalInputLimit(int digitsBeforePoint, int digitsAfterPoint) {
        // Replaces any filters already on the field. With (5, 2), typing "." after "123" is kept
        // as "123.", and a third decimal is refused.
        mEditText.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(digitsBeforePoint, digitsAfterPoint)});
    }

    public void setShowDollarSign(boolean show) {
        mDollarSign.setVisibility(show ? VISIBLE : GONE);
    }

    public void setTextChangeListener(TextChangeListener listener) {
        mTextChangeListener = listener;
    }

    public void setEditorActionListener(EditorActionListener listener) {
        mEditorActionListener = listener;
    }

    /** Hides the soft keyboard of the entry field. */
    public void closeKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Uses the entry's window token, so it acts on the keyboard of the window holding this
            // field.
            imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
        }
    }
}
