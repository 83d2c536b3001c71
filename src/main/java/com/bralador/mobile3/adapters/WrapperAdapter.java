/*
 * Passes each ListAdapter call on to a wrapped adapter and forwards that adapter's change and
 * invalidation events to whoever observes this one. A subclass can change single calls and keep
 * the rest as they are.
 */
package com.bralador.mobile3.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.SpinnerAdapter;
import android.widget.WrapperListAdapter;

/**
 * A list adapter that hands every call to the adapter it wraps, so subclasses override only what
 * they change. Changes of the wrapped adapter are passed on to this adapter's observers.
 */
public class WrapperAdapter extends BaseAdapter implements WrapperListAdapter {

    /**
     * It may be null. In that case getCount gives 0, isEmpty and areAllItemsEnabled give true,
     * hasStableIds gives false, and getViewTypeCount gives 1. The position-based calls do not
     * check for null.
     */
    private final ListAdapter mDelegate;

    public WrapperAdapter(ListAdapter delegate) {
        mDelegate = delegate;
        if (mDelegate != null) {
            // This observer is registered once, here, and is how changes of the wrapped adapter
            // trigger notifyDataSetChanged or notifyDataSetInvalidated on this adapter.
            mDelegate.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetInvalidated();
                }
            });
        }
    }

    /** @return the wrapped adapter */
    public ListAdapter getDelgateAdapter() {
        return mDelegate;
    }

    @Override
    public ListAdapter getWrappedAdapter() {
        return mDelegate;
    }

    @Override
    public int getCount() {
        return mDelegate != null ? mDelegate.getCount() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mDelegate.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return mDelegate.getItemId(position);
    }

    @Override
    public boolean hasStableIds() {
        return mDelegate != null && mDelegate.hasStableIds();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return mDelegate.getView(position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // A spinner adapter gives its own drop-down row. Any other adapter gives its normal row,
        // so the drop-down looks like the list.
        if (mDelegate instanceof SpinnerAdapter) {
            return ((SpinnerAdapter) mDelegate).getDropDownView(position, convertView, parent);
        }
        return mDelegate.getView(position, convertView, parent);
    }

    @Override
    public int getItemViewType(int position) {
        return mDelegate.getItemViewType(position);
    }

    @Override
    public int getViewTypeCount() {
        // The value is 1, not 0, with no delegate, because list views require at least one view
        // type.
        return mDelegate != null ? mDelegate.getViewTypeCount() : 1;
    }

    @Override
    public boolean isEmpty() {
        // A missing delegate counts as empty, and in areAllItemsEnabled as all enabled, matching
        // the count of 0.
        return mDelegate == null || mDelegate.isEmpty();
    }

    @Override
    public boolean areAllItemsEnabled() {
        return mDelegate == null || mDelegate.areAllItemsEnabled();
    }

    @Override
    public boolean isEnabled(int position) {
        return mDelegate.isEnabled(position);
    }
}
