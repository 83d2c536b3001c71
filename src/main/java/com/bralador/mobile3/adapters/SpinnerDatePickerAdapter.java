/*
 * Gives a spinner exactly one item: its collapsed view is a plain TextView and its dropdown is a
 * single IcsDatePicker created with the adapter. The item value is the picker's formatted date,
 * and getDate exposes the chosen Date.
 */
package com.bralador.mobile3.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.bralador.mobile3.widget.IcsDatePicker;

import java.util.Date;

public class SpinnerDatePickerAdapter extends BaseAdapter implements SpinnerAdapter {
	
	private Context mContext;
	private IcsDatePicker mDatePicker;
	public SpinnerDatePickerAdapter(Context context) {
		mContext = context;
		mDatePicker = new IcsDatePicker(context);
	}
	
	public Date getDate() {
		return mDatePicker.getDate();
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		// The same picker instance is returned for every call, and convertView is ignored, so the
		// picker keeps its state between openings.
		return mDatePicker;
	}

	@Override
	public int getCount() {
		return 1;
	}

	@Override
	public String getItem(int position) {
		return mDatePicker.getDateFormatted();
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses convertView when given. This code sets no text on the new TextView.
		return (convertView == null) ? new TextView(mContext) : convertView;
	}	
}
