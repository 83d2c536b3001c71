package com.bralador.mobile3.adapters;

import android.widget.ListAdapter;

import com.bralador.mobile3.app.LoadableListFragment;

/**
 * The EndlessAdapter extended with LoadableListAdapter<E> interface. This can only be used with
 * list adapters that implement LoadableListAdapter<E>.
 *
 * @param <E> your list adapter data container (add, addAll, etc)
 */
public class EndlessLoadableAdapter<E> extends EndlessAdapter implements LoadableListFragment.LoadableListAdapter<E> {

    /**
     * Null when the delegate does not implement LoadableListAdapter. setData and clearData then do
     * nothing.
     */
    private LoadableListFragment.LoadableListAdapter<E> mLoadableAdapter;

    /**
     * new recycled loadable adapter
     * @param delegateAdapter delegate adapter
     * @param listener listener
     */
    public EndlessLoadableAdapter(ListAdapter delegateAdapter, OnEndlessListener listener) {
        super(delegateAdapter, listener);

        if (delegateAdapter instanceof LoadableListFragment.LoadableListAdapter<?>) {
            // E cannot be checked at runtime. The delegate's data type must match E, or a
            // ClassCastException surfaces later inside the delegate.
            @SuppressWarnings("unchecked")
            LoadableListFragment.LoadableListAdapter<E> loadableAdapter =
                    (LoadableListFragment.LoadableListAdapter<E>) delegateAdapter;
            mLoadableAdapter = loadableAdapter;
        }
    }

    @Override
    public void setData(E data) {
        if (mLoadableAdapter != null) {
            mLoadableAdapter.setData(data);
        }
    }

    @Override
    public void clearData() {
        if (mLoadableAdapter != null) {
            mLoadableAdapter.clearData();
        }
    }

    @Override
    public boolean isEmpty() {
        return super.isEmpty();
    }
}
