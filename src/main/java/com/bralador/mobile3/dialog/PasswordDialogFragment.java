/*
 * Shows a message dialog whose body is the password layout, gives the password field focus once
 * the view exists, and asks for the soft keyboard on every resume.
 */
package com.bralador.mobile3.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.bralador.mobile.tdacommon.input.EditTextX;
import com.bralador.mobile3.R;
import com.bralador.mobile3.util.FormatUtils;

public class PasswordDialogFragment extends MessageDialogFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.dialog_password, null, false);

		setCustomView(v);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();

		// handle changing focus, keyboard visibility
		if (getView() != null) {
			FormatUtils.showSoftKeyboard(getView().findViewById(R.id.password));
		}
	}

	@Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The lookup is cast to EditTextX, so a password view of any other type in the layout
        // throws ClassCastException; a missing view is skipped.
        EditText password = (EditTextX)getView().findViewById(R.id.password);
        if (password != null) {
        	password.requestFocus();
        }
	}
}
