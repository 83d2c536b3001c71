/*
 * Supplies a spinner with a fixed list of strings read from a string-array resource.
 * SpinnerHelper, given the text color, builds the closed spinner view; each dropdown entry is a
 * TextView inflated from dialog_item_select, or a recycled one.
 */
package com.bralador.mobile3.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bralador.mobile3.R;
import com.bralador.mobile3.util.SpinnerHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SpinnerDropdownAdapter extends BaseAdapter {
	protected LayoutInflater mInflater;
	protected List<String> mValues = new ArrayList<>();
	
	private SpinnerHelper mSpinnerHelper;
	
	public SpinnerDropdownAdapter(LayoutInflater inflater, int valuesResId, int textColor) {
		mInflater = inflater;
		// Arrays.asList wraps the resource array as a fixed-size list, so values cannot be added
		// or removed after construction.
		mValues = Arrays.asList(
			mInflater.getContext().getResources().getStringArray(valuesResId)
		);
		
		mSpinnerHelper = new SpinnerHelper(textColor);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return mSpinnerHelper.getSpinnerView(position, convertView, parent, getItem(position));
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		TextView textView;
		
		if (convertView == null) {
			textView = (TextView) mInflater.inflate(R.layout.dialog_item_select, parent, false);
		} else {
			// With a single view type, any recycled view came from the same layout and is a
			// TextView.
			textView = (TextView) convertView;
		}
		
		textView.setText(getItem(position));
		
		return textView;
	}
	
	@Override
	public int getCount() {
		return mValues.size();
	}

	@Override
	public String getItem(int position) {
		return mValues.get(position);
	}
	

	@Override
	public long getItemId(int position) {
		return position;
	}
}
