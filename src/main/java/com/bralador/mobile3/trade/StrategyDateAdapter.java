/*
 * Feeds a list of option expiration series to a spinner-style view. The closed view shows the
 * series description plus a days-to-expiration line, while each drop-down entry shows only the
 * description. The constructor goes through update, which swaps in the list and refreshes the
 * view.
 */
package com.bralador.mobile3.trade;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bralador.mobile.tdacommon.ViewHolder;
import com.bralador.mobile3.R;
import com.bralador.xplat.core.OptionSeriesMonthInfo;

import java.util.ArrayList;
import java.util.List;

/*
 * This is a custom adapter that uses a viewholder to display
 * data on two lines one for date of expiration other for days to expiration.
 */
public class StrategyDateAdapter
        extends BaseAdapter {

    /**
     * Held by reference, not copied, so later changes to the caller's list appear after the next
     * refresh.
     */
    protected List<OptionSeriesMonthInfo> mValues = new ArrayList<OptionSeriesMonthInfo>();
    protected ViewHolder adapterHolder;

    public StrategyDateAdapter(final List<OptionSeriesMonthInfo> values) {
        super();
        this.mValues = values;
        update(values);
    }

    /**
     * Updates a adapter view given a List of OptionSeriesMonthInfo.
     * @param values The List of OptionSeriesMonthInfo.
     */
    public void update(final List<OptionSeriesMonthInfo> values) {
        mValues = values;
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        return createView(position, convertView, parent, false);
    }

    @Override
    public View getDropDownView(final int position, final View convertView, final ViewGroup parent) {
        return createView(position, convertView, parent, true);
    }

    /**
     * Reuses the recycled view when one is given and otherwise inflates the drop-down or the
     * closed layout; a reused view is expected to come from the same mode.
     */
    private View createView(final int position, View v, final ViewGroup parent, final boolean isDropDownItem) {
        final Context ctx = parent.getContext();
        if (v == null) {
            final int layoutId = (isDropDownItem)? R.layout.dialog_item_select
                    : R.layout.item_strategy_date;
            v = LayoutInflater.from(ctx).inflate(layoutId, parent, false);
        }

        final OptionSeriesMonthInfo data = getItem(position);
        // The drop-down layout's root view itself is used as the TextView.
        if (isDropDownItem) {
            ((TextView) v).setText(data.getOptionSeriesDescription());
        } else {
            adapterHolder = ViewHolder.resolveViewHolder(v, R.id.date, R.id.expiration);
            adapterHolder.setTextViewText(R.id.date, data.getOptionSeriesDescription());
            // The days_to_expire string serves as a format, with the series' day count as its
            // argument.
            adapterHolder.setTextViewText(R.id.expiration, ctx.getString(R.string.days_to_expire, data.getDaysToExpiration()));
        }

        return v;
    }

    @Override
    public OptionSeriesMonthInfo getItem(final int position) {
        return mValues.get(position);
    }

    @Override
    public int getCount() {
        return mValues.size();
    }

    @Override
    public long getItemId(final int position) {
        // Rows have no ids of their own, so the position serves as the id.
        return position;
    }
}
