/*
 * Shows a date as button text and opens a date picker dialog when tapped. The spinner owns a
 * DatePickerDialogFragment created in its constructor. setDate keeps the displayed text and the
 * dialog's selected date in step, setMinDate and setMaxDate bound the dialog, and onDateSelected
 * copies the dialog's choice back. The dialog can only be shown when the view was built with a
 * BaseActivity context.
 */
package com.bralador.mobile3.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.bralador.mobile.util.TDALog;
import com.bralador.mobile3.R;
import com.bralador.mobile3.activities.BaseActivity;
import com.bralador.mobile3.dialog.DatePickerDialogFragment;
import com.bralador.mobile3.dialog.MessageDialogFragment;
import com.bralador.mobile3.util.FormatUtils;

import java.util.Date;

public class DatePickerSpinner extends AppCompatButton implements View.OnClickListener {

	private static final String TAG = DatePickerSpinner.class.getSimpleName();
	protected Date date;
	protected String dateFormatted;
	/**
	 * The unwrapped context is kept because the ContextThemeWrapper passed to super is not a
	 * BaseActivity and would fail the check in onClick.
	 */
	private Context context;
	private DatePickerDialogFragment datePickerFragment;
	private boolean dateInitialized;
	private long maxDate;
	private long minDate;

	public DatePickerSpinner(Context context, AttributeSet attrs) {
		this(context, attrs, R.style.SpinnerTheme_DropDown);
	}

	public DatePickerSpinner(Context context, AttributeSet attributeSet, int defStyleAttr) {
		super(new ContextThemeWrapper(context, R.style.SpinnerTheme_DropDown), attributeSet, 0);
		this.context = context;
		// With no tag set, the button starts on the current date.
		if (getTag() == null) {
			date = new Date();
			dateFormatted = FormatUtils.formatDate(date);
			setText(dateFormatted);
		}
		InstrumentationCallbacks.setOnClickListenerCalled(this, this);
		datePickerFragment = new DatePickerDialogFragment();
	}

	public void initDate(Date date) {
		// Only the first call applies; later calls are ignored even with a different date, unlike
		// setDate.
		if (!dateInitialized) {
			this.setDate(date);
			dateInitialized = true;
		}
	}

	public Date getDate() {
		return date;
	}

	public String getDateFormatted() {
		return dateFormatted;
	}

	@Override
	public void onClick(View view) {
		if (context instanceof BaseActivity) {
			datePickerFragment.show(((BaseActivity) context).getSupportFragmentManager(), "date_picker");
		} else {
			TDALog.w(TAG, "Fragment is compatible with BaseActivity only");
		}
	}

	public void onDateSelected(MessageDialogFragment fragment, int which) {
		if (fragment instanceof DatePickerDialogFragment) {
			// Any other fragment type is ignored; the date chosen in the dialog arrives as epoch
			// millis.
			this.setDate(new Date(((DatePickerDialogFragment) fragment).getSelectedTimeInMillis()));
		}
	}

	public void setDate(Date date) {
		// A null argument keeps the current date but still refreshes the text and the dialog; if
		// there is no current date either, nothing changes.
		if (date != null) {
			this.date = date;
		} else if (this.date == null) {
			return;
		}
		dateFormatted = FormatUtils.formatDate(this.date);
		setText(dateFormatted);
		if (datePickerFragment != null) {
			// Seeding the dialog with the shown date makes it open on that day.
			datePickerFragment.setSelectedDate(this.date.getTime());
		} else {
			//picker fragment is not initialized at this moment
			setText(null);
			if (datePickerFragment != null) {
				datePickerFragment.setSelectedDate(0);
			}
		}
	}

	public void setMaxDate(long maxDate) {
		this.maxDate = maxDate;
		if (datePickerFragment != null) {
			datePickerFragment.setMaxDate(this.maxDate);
		}
	}

	public void setMinDate(long minDate) {
		this.minDate = minDate;
		if (datePickerFragment != null) {
			datePickerFragment.setMinDate(this.minDate);
		}
	}

	public void setTargetFragment(Fragment fragment) {
		// The constructor already creates the dialog, so normally the existing one is retargeted,
		// here with request code 0.
		if (datePickerFragment == null) {
			datePickerFragment = DatePickerDialogFragment.newInstance(fragment);
		} else {
			datePickerFragment.setTargetFragment(fragment, 0);
		}
	}

	public void setTargetFragment(Fragment fragment, int requestCode) {
		if (datePickerFragment == null) {
			datePickerFragment = DatePickerDialogFragment.newInstance(fragment, requestCode);
		} else {
			datePickerFragment.setTargetFragment(fragment, requestCode);
		}
	}
}
