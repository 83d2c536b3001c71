/*
 * Holds the from and to calendars of a date range and configures one picker per end when its
 * button is tapped. The calendars are seeded from the pickers' dates only while still null.
 * setRetainInstance keeps the fragment, and with it the calendars, across activity recreation. The
 * to picker is bounded below by the from picker's time, and the from picker above by the current
 * time.
 */
package com.bralador.mobile3.widget;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.bralador.mobile3.R;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Fragment with "from" and "to" buttons for picking a date range.
 */
public class DateRangePicker extends Fragment implements View.OnClickListener {

	private Button fromButton;
	private String fromText;
	private Button toButton;
	private String toText;

	private Calendar fromCalendar;
	private Calendar toCalendar;

	private IcsDatePicker fromPicker;
	private IcsDatePicker toPicker;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The fragment manager adds the returned view to the container, so its old content is
		// removed first to avoid stacking layouts.
		if (container != null) {
			container.removeAllViews();
		}
		View view = inflater.inflate(R.layout.widget_date_range_picker, container, false);

		fromButton = (Button) view.findViewById(R.id.date_picker_from);
		toButton = (Button) view.findViewById(R.id.date_picker_to);

		//set default dates if any
		if (fromText != null) {
			fromButton.setText(fromText);
		}
		if (toText != null) {
			toButton.setText(toText);
		}
		InstrumentationCallbacks.setOnClickListenerCalled(fromButton, this);
		InstrumentationCallbacks.setOnClickListenerCalled(toButton, this);

		// New pickers are built on every onCreateView call, while the calendars below carry over
		// from earlier calls.
		fromPicker = new IcsDatePicker(getActivity().getBaseContext());
		fromPicker.setGravity(Gravity.CENTER);
		toPicker = new IcsDatePicker(getActivity().getBaseContext());
		toPicker.setGravity(Gravity.CENTER);


		if (toCalendar == null) {
			toCalendar = Calendar.getInstance();
			toCalendar.setTime(toPicker.getDate());
		}
		if (fromCalendar == null) {
			fromCalendar = Calendar.getInstance();
			fromCalendar.setTime(fromPicker.getDate());
		}
		new ArrayList<Button>();

		setRetainInstance(true);
		return view;
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.date_picker_from:
				// The bound is reset on each tap, so the latest allowed from date is the moment
				// the button was pressed.
				fromPicker.setMaxDate(Calendar.getInstance().getTimeInMillis());
				// Calendar.MONTH is zero-based and is passed as read; Calendar.DATE is the day of
				// the month.
				fromPicker.setDate(fromCalendar.get(Calendar.YEAR), fromCalendar.get(Calendar.MONTH), fromCalendar.get(Calendar.DATE));
				break;
			case R.id.date_picker_to:
				// Bounding the to picker by the from picker's time keeps the range from ending
				// before it starts.
				toPicker.setMinDate(fromPicker.getTimeInMillis());
				toPicker.setDate(toCalendar.get(Calendar.YEAR), toCalendar.get(Calendar.MONTH), toCalendar.get(Calendar.DATE));
				break;
		}
	}
}
