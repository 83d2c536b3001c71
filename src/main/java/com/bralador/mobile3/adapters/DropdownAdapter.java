package com.bralador.mobile3.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bralador.mobile3.R;
import com.bralador.mobile3.util.SpinnerHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Base for spinners. The collapsed view comes from SpinnerHelper with the prompt, and drop-down
 * rows show the plain strings in mValues. Subclasses fill mValues in update().
 */
public abstract class DropdownAdapter extends BaseAdapter {

    /**
     * the layout inflater
     */
    protected LayoutInflater mInflater;

    /**
     * The list of values to display
     */
    protected List<String> mValues = new ArrayList<String>();

    private SpinnerHelper mSpinnerHelper;

    /**
     * Prompt resource ID.
     */
    protected int mPromptResId;

    /**
     * new dropdown adapter
     *
     * @param inflater   inflater
     * @param promptResId prompt text
     */
    public DropdownAdapter(final LayoutInflater inflater, final int promptResId) {
        mInflater = inflater;
        mPromptResId = promptResId;
        // The order matters. mPromptResId must be set before getPromptText() is read for
        // SpinnerHelper. update() runs from this constructor, before any subclass field
        // initializers have run.
        mSpinnerHelper = new SpinnerHelper(getPromptText());
        update();
    }

    /**
     * Constructor.
     *
     * @param inflater layout inflater
     */
    public DropdownAdapter(final LayoutInflater inflater) {
        // 0 is passed as the prompt resource id.
        this(inflater, 0);
    }

    /**
     *
     * @return the prompt text resource ID, used to display the spinner collapsed view.
     */
    public int getPromptText() {
        return mPromptResId;
    }

    /**
     * @param code code associated with an item
     * @return index for the given code
     */
    public int getItemIndex(final String code) {
        // Matches with equals and returns the first match, or -1 when the code is not in the list.
        return mValues.indexOf(code);
    }

    @Override
    public View getView(int position, View recycledView, ViewGroup parent) {
        return mSpinnerHelper.getSpinnerView(position, recycledView, parent, getItem(position));
    }

    @Override
    public View getDropDownView(final int position, View recycledView, final ViewGroup parent) {

        // we can reuse a view, otherwise we'll have to inflate a new one
        View view = recycledView;
        if (view == null) {
            final int resId = R.layout.dialog_item_select;
            view = mInflater.inflate(resId, parent, false);
        }

        // set the data into the item view
        TextView label = (TextView) view;
        label.setText(getItem(position));
        return view;
    }

    /**
     * @return the value for the given view position.
     */
    @Override
    public String getItem(int position) {
        return mValues.get(position);
    }

    @Override
    public int getCount() {
        return mValues.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Update the adapter. Override this to set the adapter data and call notifyDataSetChanged.
     */
    public abstract void update();
}
