/*
 * Wraps an IcsDatePicker in a message dialog with apply and cancel buttons, and tracks the
 * selected date plus optional minimum and maximum bounds as epoch milliseconds. onCreate takes the
 * values from the arguments or from saved state. onCreateView builds the picker and pushes the
 * values into it, and after that the setters forward changes only while a picker exists. A value
 * of zero means no bound or no date and is never applied to the picker. Calling setCustomView on
 * this class throws, so the picker is installed through the superclass method.
 */
package com.bralador.mobile3.dialog;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.bralador.mobile3.R;
import com.bralador.mobile3.widget.IcsDatePicker;

import java.util.Calendar;

public class DatePickerDialogFragment extends MessageDialogFragment {

    private IcsDatePicker datePicker;

    private long minDate;
    private long maxDate;
    private long selectedDate;

    /**
     * Reads the picker's current value when the view exists and caches it in the field, so the
     * last choice is still returned after the view is gone; before any view exists it returns the
     * stored or restored value.
     */
    public long getSelectedTimeInMillis() {
        if (datePicker != null) {
            selectedDate = datePicker.getTimeInMillis();
        }
        return selectedDate;
    }

    public void setMinDate(long minDateInMillis) {
        minDate = minDateInMillis;
        if (minDate != 0 && datePicker != null) {
            datePicker.setMinDate(minDate);
        }
    }

    public void setMaxDate(long maxDateInMillis) {
        maxDate = maxDateInMillis;
        if (maxDate != 0 && datePicker != null) {
            datePicker.setMaxDate(maxDate);
        }
    }

    public void setSelectedDate(long selectedDateInMillis) {
        selectedDate = selectedDateInMillis;
        if (selectedDate != 0 && datePicker != null) {
            // Splits the instant into fields in the default time zone; MONTH is zero-based, so a
            // date on 5 March yields setDate(year, 2, 5).
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(selectedDate);
            datePicker.setDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState == null) {
            if (getArguments() != null) {
                // A missing date argument defaults to now, while missing bounds stay 0; with no
                // arguments at all every field stays 0 and the picker keeps its own initial date.
                selectedDate = getArguments().getLong("keyDate", System.currentTimeMillis());
                maxDate = getArguments().getLong("keyMaxDate", 0);
                minDate = getArguments().getLong("keyMinDate", 0);
            }
        } else {
            selectedDate = savedInstanceState.getLong("keyDate");
            maxDate = savedInstanceState.getLong("keyMaxDate");
            minDate = savedInstanceState.getLong("keyMinDate");
            // onSaveInstanceState always writes 1 under this key, so a dialog rebuilt from its own
            // saved state dismisses itself.
            if (savedInstanceState.getInt("recreating", 0) != 0) {
                dismiss();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        datePicker = new IcsDatePicker(getActivity());
        datePicker.setGravity(Gravity.CENTER);
        super.setCustomView(datePicker);

        setMessage(R.string.date_picker_prompt);
        setButton(0, R.string.dialog_apply);
        setButtonCancel(1, R.string.dialog_cancel, true);

        // The setters had no picker to apply values to before this point, so the stored values are
        // replayed now.
        setSelectedDate(selectedDate);
        setMaxDate(maxDate);
        setMinDate(minDate);

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("recreating", 1);
        // Saves from the picker once it exists, so the user's current choice and bounds are what
        // get restored. Before that, the stored fields are saved.
        outState.putLong("keyDate", getSelectedTimeInMillis());
        outState.putLong("keyMaxDate", datePicker != null ? datePicker.getMaxDate() : maxDate);
        outState.putLong("keyMinDate", datePicker != null ? datePicker.getMinDate() : minDate);
        super.onSaveInstanceState(outState);
    }

    public static DatePickerDialogFragment newInstance(Fragment targetFragment) {
        DatePickerDialogFragment pickerDialog = new DatePickerDialogFragment();
        pickerDialog.setTargetFragment(targetFragment, 0);
        return pickerDialog;
    }

    public static DatePickerDialogFragment newInstance(Fragment targetFragment, int requestCode) {
        DatePickerDialogFragment pickerDialog = new DatePickerDialogFragment();
        pickerDialog.setTargetFragment(targetFragment, requestCode);
        return pickerDialog;
    }

    @Override
    public ListDialogFragment setCustomView(View customView) {
        throw new IllegalStateException("You cannot have a list view and custom view at the same time.");
    }
}
