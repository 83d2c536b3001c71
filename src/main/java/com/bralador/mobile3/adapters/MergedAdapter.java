package com.bralador.mobile3.adapters;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.SpinnerAdapter;

import java.util.ArrayList;

/**
 * Merge any {@link android.widget.Adapter} implementations into a group of AdapterViews that are
 * presented in sequence.
 */
public class MergedAdapter implements ListAdapter, SpinnerAdapter {

    /**
     * Stores a set of methods that an adapter uses to asynchronously
     * inform subscribers that its content has changed.
     */
    private final DataSetObservable mDataSetObservable = new DataSetObservable();

    //
    // adapater observer
    //
    private final ArrayList<ListAdapter> mAdapters = new ArrayList<ListAdapter>();
    /**
     * Parallel to mAdapters with the same index. Every add, remove and clear must change both
     * lists together.
     */
    private final ArrayList<Boolean> mEnabled = new ArrayList<Boolean>();
    /**
     * Passes each child's change and invalidation events on to this adapter's observers.
     */
    private final DataSetObserver mObserver = new DataSetObserver() {

        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            notifyDataSetInvalidated();
        }
    };

    /**
     * Adapter and an associated position
     * Can be used when the actual adapter and position of an item needs to be determined
     */
    private class AdapterAndPosition {
        public final ListAdapter adapter;
        public final int position;

       public AdapterAndPosition(final ListAdapter adapter, final int position) {
            this.adapter = adapter;
            this.position = position;
        }
    }

    //
    // merged adapter
    //

    /**
     * Adds a ListAdapter to the MergedAdapter
     * @param adapter The ListAdapter to add to the MergedAdapter
     * @param enabled Whether to the adapter is enabled or not
     */
    public void addAdapter(final ListAdapter adapter, final boolean enabled) {
        // ArrayList.add always returns true, so the flag is always appended at the matching index.
        if (mAdapters.add(adapter)) {
            mEnabled.add(enabled);
            adapter.registerDataSetObserver(mObserver);
        }
    }

    /**
     * Removes a ListAdapter from the MergedAdapter
     * @param adapter The ListAdapter to remove
     */
    public void removeAdapter(final ListAdapter adapter) {
        // indexOf uses equals and finds the first occurrence only.
        int index = mAdapters.indexOf(adapter);
        if (index > -1) {
            mAdapters.remove(index);
            mEnabled.remove(index);
            adapter.unregisterDataSetObserver(mObserver);
        }
    }

    /**
     * Clears the Adapters in the MergedAdapter
     */
    public void clearAdapters() {
        for (ListAdapter adapter : mAdapters) {
            adapter.unregisterDataSetObserver(mObserver);
        }
        mAdapters.clear();
        mEnabled.clear();
    }

    /**
     * Enable or disable an Adapter
     * @param adapter The Adapter to enable or disable
     * @param enable Whether or not to enable the Adapter
     * @throws IndexOutOfBoundsException
     */
    public void setAdapterEnabled(final ListAdapter adapter, final boolean enable) {
        int index = mAdapters.indexOf(adapter);
        // An unknown adapter is an error here, not a no-op.
        if (index == -1) {
            throw new IndexOutOfBoundsException("Cannot find adapter");
        }

        mEnabled.set(index, enable);
        // Enabling or disabling changes the total count and shifts the positions of later rows.
        notifyDataSetChanged();
    }

    /**
     * Gets the enabled status of a ListAdapter
     * @param adapter The ListAdapter whose status to check
     * @return The enabled status of the ListAdapter
     * @throws IndexOutOfBoundsException
     */
    public boolean getAdapterEnabled(final ListAdapter adapter) {
        int index = mAdapters.indexOf(adapter);
        if (index == -1) {
            throw new IndexOutOfBoundsException("Cannot find adapter");
        }

        return mEnabled.get(index);
    }

    /**
     * @return An int representing the count of the ListAdapters in the MergedAdapter
     */
    public int getAdapterCount() {
        return mAdapters.size();
    }

    /**
     * Retrieves the enabled Adapter that holds the item at a specified position in the MergedAdapter
     * @param position The position of the item in the MergedAdapter
     * @return The ListAdapter holding the item, or null if there is none
     */
    public ListAdapter getAdapter(int position) {
        // Walks the enabled children only. For example, with 3 and 5 rows, position 4 falls in the
        // second child. Returns null past the end.
        int index = 0;

        for (ListAdapter adapter : mAdapters) {
            if (mEnabled.get(index)) {
                int count = adapter.getCount();

                if (position < count) {
                    return adapter;
                }

                position -= count;
            }

            index++;
        }

        return null;
    }

    /**
     * Retrieves an Adapter in the specified position between 0 and the count of ListAdapters in
     * the MergedAdapter
     * @param index The position of the Adapter to retrieve
     * @return The Adapter residing in the specified position
     */
    public ListAdapter getAdapterByIndex(final int index) {
        if (index >= 0 && index < getAdapterCount()) {
            return mAdapters.get(index);
        } else {
            return null;
        }
    }

    /**
     * Retrieves an instance of the AdapterAndPosition class, using the position of an item in the
     * MergedAdapter as a reference
     * @param position The position of the item in the MergedAdapter
     * @return An AdapterAndPosition object representing the position of an adapter and an item in
     * the adapter
     */
    public AdapterAndPosition resolvePosition(final int position) {
        // Converts a merged position into a child and its local position, skipping disabled
        // children. For example, A enabled (3 rows), B disabled and C enabled (5 rows) map
        // position 4 to C at local 1. Returns null when the position is at or past the enabled
        // total.
        int index = 0;
        int p = position;

        for (ListAdapter adapter : mAdapters) {
            if (mEnabled.get(index)) {
                int count = adapter.getCount();

                if (p < count) {
                    return new AdapterAndPosition(adapter, p);
                }

                p -= count;
            }

            index++;
        }

        return null;
    }

    //
    // data set observable
    //

    /**
     * Register an observer that is called when changes happen to the data used by this adapter.
     * @param observer the object that gets notified when the data set changes.
     */
    @Override
    public void registerDataSetObserver(final DataSetObserver observer) {
        mDataSetObservable.registerObserver(observer);
    }

    /**
     * Unregister an observer that has previously been registered with this
     * adapter via {@link #registerDataSetObserver}.
     *
     * @param observer the object to unregister.
     */
    @Override
    public void unregisterDataSetObserver(final DataSetObserver observer) {
        mDataSetObservable.unregisterObserver(observer);
    }

    /**
     * Notifies the attached observers that the underlying data has been changed
     * and any View reflecting the data set should refresh itself.
     */
    public void notifyDataSetChanged() {
        // Child changes arrive here through mObserver, as do direct calls.
        mDataSetObservable.notifyChanged();
    }

    /**
     * Notifies the attached observers that the underlying data is no longer valid
     * or available. Once invoked this adapter is no longer valid and should
     * not report further data set changes.
     */
    private void notifyDataSetInvalidated() {
        mDataSetObservable.notifyInvalidated();
    }

    //
    // spinner adapter
    //

    /**
     * Creates a custom view follow instructions in supplemental views
     * @param position The index specifying the row
     * @param view An old view already used to display the row in the table
     * @param parent The parent for this view
     * @return A View represeenting the specified row position
     */
    @Override
    public View getDropDownView(final int position, final View view, final ViewGroup parent) {
        AdapterAndPosition adapterAndPosition = resolvePosition(position);
        View v = null;

        if (adapterAndPosition != null) {
            // A child that is not a SpinnerAdapter fails only when a drop-down row of its own is
            // requested. Positions past the end yield null.
            if (adapterAndPosition.adapter instanceof SpinnerAdapter) {
                SpinnerAdapter adapter = ((SpinnerAdapter) adapterAndPosition.adapter);
                v = adapter.getDropDownView(adapterAndPosition.position, view, parent);
            } else {
                throw new IllegalArgumentException("Merged adapter does not provide getDropDownView()");
            }
        }

        return v;
    }

    //
    // list adapter
    //

    /**
     * Indicates whether all the items in the data set can be enabled.
     * @return A boolean indicating whether or not all the items in the data set can be enabled
     */
    @Override
    public boolean areAllItemsEnabled() {
        int index = 0;

        for (ListAdapter adapter : mAdapters) {
            // Disabled children show no rows, so they are ignored.
            if (mEnabled.get(index) && !adapter.areAllItemsEnabled()) {
                return false;
            }

            index++;
        }

        return true;
    }

    /**
     * Returns whether a desired ListItem is enabled
     * @param position The index specifying the row
     * @return A boolean indicating whether a desired row is enabled
     */
    @Override
    public boolean isEnabled(final int position) {
        AdapterAndPosition adapterAndPosition = resolvePosition(position);
        // Positions past the end report disabled.
        return adapterAndPosition != null && adapterAndPosition.adapter.isEnabled(adapterAndPosition.position);
    }

    /**
     * Creates a custom view follow instructions in supplemental views
     * @param position The position of the View to populate
     * @param view An old view already used to display the row in the table
     * @param parent The parent for this view
     * @return A View represeenting the specified row position
     */
    @Override
    public View getView(final int position, final View view, final ViewGroup parent) {
        AdapterAndPosition adapterAndPosition = resolvePosition(position);
        View v = null;

        if (adapterAndPosition != null) {
            v = adapterAndPosition.adapter.getView(adapterAndPosition.position, view, parent);
        }

        return v;
    }

    /**
     * Retrieves the data value associated with a specific position in the ListView
     * @param position The index specifying the row
     * @return An Object representing the data at the row index
     */
    @Override
    public Object getItem(final int position) {
        AdapterAndPosition adapterAndPosition = resolvePosition(position);
        Object item = null;

        if (adapterAndPosition != null) {
            item = adapterAndPosition.adapter.getItem(adapterAndPosition.position);
        }

        return item;
    }

    /**
     * Get the ID for the item at the specified ListView position
     * @param position The index specifying the row
     * @return The identifier of the row
     */
    @Override
    public long getItemId(final int position) {
        AdapterAndPosition adapterAndPosition = resolvePosition(position);
        // 0 is returned for positions past the end.
        long id = 0;

        if (adapterAndPosition != null) {
            id = adapterAndPosition.adapter.getItemId(adapterAndPosition.position);
        }

        return id;
    }

    /**
     * Indicates whether item ids are stable across changes to the underlying data
     * @return A boolean indicating whether all enabled adapters have stable ids
     */
    @Override
    public boolean hasStableIds() {
        int index = 0;

        for (ListAdapter adapter : mAdapters) {
            // Disabled children show no rows, so their ids do not count.
            if (mEnabled.get(index) && !adapter.hasStableIds()) {
                return false;
            }

            index++;
        }

        return true;
    }

    /**
     * Gets the type of view at a specified row
     * @param position The index specifying the row
     * @return An int representing the type of view at a given row
     */
    @Override
    public int getItemViewType(int position) {
        // Each child's types are offset by the type counts of all earlier children, disabled ones
        // included, so a child's types stay put when others are toggled. For example, with type
        // counts 2, 1 and 3, type 1 of the third child becomes 2 + 1 + 1 = 4.
        int typeOffset = 0;
        int index = 0;

        for (ListAdapter adapter : mAdapters) {
            // disabled adapters hold no rows but still own their view type range
            if (mEnabled.get(index)) {
                int count = adapter.getCount();

                if (position < count) {
                    return typeOffset + adapter.getItemViewType(position);
                }

                position -= count;
            }

            typeOffset += adapter.getViewTypeCount();
            index++;
        }

        // -1 past the end is AdapterView.ITEM_VIEW_TYPE_IGNORE.
        return -1;
    }

    /**
     * Indicates the number of View Types represented in the ListView
     * @return The number of View Types represented in the ListView
     */
    @Override
    public int getViewTypeCount() {
        int count = 0;

        for (ListAdapter adapter : mAdapters) {
            count += adapter.getViewTypeCount();
        }

        // Disabled children are counted too, matching the offsets in getItemViewType. A ListView
        // rejects a view type count below 1, so an empty merge still reports 1.
        return Math.max(count, 1);
    }

    /**
     * Retrieves the number of items in the MergedAdapater
     * @return The number of items in the MergedAdapter
     */
    @Override
    public int getCount() {
        // Only enabled children contribute rows.
        int count = 0;
        int index = 0;

        for (ListAdapter adapter : mAdapters) {
            if (mEnabled.get(index)) {
                count += adapter.getCount();
            }

            index++;
        }

        return count;
    }

    @Override
    public boolean isEmpty() {
        int index = 0;

        for (ListAdapter adapter : mAdapters) {
            // True with no children, or when every enabled child is empty.
            if (mEnabled.get(index) && !adapter.isEmpty()) {
                return false;
            }

            index++;
        }

        return true;
    }
}
