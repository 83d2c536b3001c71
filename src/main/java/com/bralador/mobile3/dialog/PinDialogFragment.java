/*
 * Shows a message dialog whose body is the PIN layout, gives the PIN field focus once the view
 * exists, shows the soft keyboard on every resume, and exposes the entered text.
 */
package com.bralador.mobile3.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bralador.mobile3.R;
import com.bralador.mobile3.util.FormatUtils;

public class PinDialogFragment extends MessageDialogFragment {

	/**
	 * Returns the PIN field's current text, or null when the view is not yet created or has no PIN
	 * field, so callers must handle null.
	 */
	public String getPinText() {
		if (getView() != null) {
			TextView pin = (TextView)getView().findViewById(R.id.pin);
			if (pin != null) {
				return pin.getText().toString();
			}
		}
		return null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.dialog_pin, null, false);

		setCustomView(v);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();

		// handle changing focus, keyboard visibility
		if (getView() != null) {
			FormatUtils.showSoftKeyboard(getView().findViewById(R.id.pin));
		}
	}

	@Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
		TextView pin = (TextView)getView().findViewById(R.id.pin);
    	if (pin != null) {
        	pin.requestFocus();
        }
	}
}
