/*
 * Shows a message dialog whose custom view is a single text field, keeping the text in mValue
 * while no field exists. setValue stores the text and pushes it into the field once onCreateView
 * has built it. getValue reads the field back when there is one. The value survives recreation
 * through the saved-state bundle under the TAG key.
 */
package com.bralador.mobile3.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.bralador.mobile3.R;

public class EditDialogFragment extends MessageDialogFragment {
    public static final String TAG = EditDialogFragment.class.getSimpleName();

    private EditText mEditText;
    /**
     * Holds the text while no view exists, and the last value read from the field; starts empty.
     */
    private String mValue = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            // At this point no view exists yet, so the restored text is only stored until
            // onCreateView applies it.
            setValue(savedInstanceState.getString(TAG));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(TAG, getValue());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = getLayoutInflater(savedInstanceState).inflate(R.layout.dialog_edit, null);
        mEditText = (EditText) view.findViewById(android.R.id.edit);
        super.setCustomView(view);
        applyChanges();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    private void applyChanges() {
        if (mEditText != null) {
            mEditText.setText(mValue);
            // Places the cursor after the last character, for example at 3 for "abc", so typing
            // appends to the text.
            mEditText.setSelection(mValue.length());
            mEditText.requestFocus();
        }
    }

    public EditText getEditText() {
        return mEditText;
    }

    public void setValue(String value) {
        mValue = value;
        applyChanges();
    }

    public String getValue() {
        if (mEditText != null)
            mValue = mEditText.getText().toString();

        return mValue;
    }

}
