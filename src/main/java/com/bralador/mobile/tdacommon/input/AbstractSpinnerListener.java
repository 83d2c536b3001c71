/*
 * Base for spinner selection listeners with both callbacks empty, so a subclass overrides only the
 * one it needs.
 */
package com.bralador.mobile.tdacommon.input;

import android.view.View;
import android.widget.AdapterView;

public abstract class AbstractSpinnerListener implements AdapterView.OnItemSelectedListener {

	@Override
	public void onItemSelected(AdapterView<?> spinner, View selectedView, int position,
			long id) {
		// Default does nothing.
	}

	@Override
	public void onNothingSelected(AdapterView<?> spinner) {
		// Default does nothing.
		
	}

}
