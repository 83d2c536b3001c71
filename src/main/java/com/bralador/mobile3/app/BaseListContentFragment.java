package com.bralador.mobile3.app;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;

/**
 * Provides a simple list fragment built on {@code BaseContentFragment}. The list view
 * created by {@link #onCreateListView(Context, LayoutInflater, Bundle)} is installed
 * as the content view of the fragment.
 */
public class BaseListContentFragment extends BaseContentFragment {

    protected ListAdapter mListAdapter;
    protected ListView mListView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Delegates so that onCreateView and onCreateViewWrapped run the same list setup.
        return onInternalCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Wraps the content view with a {@code ViewGroup} inflated from the given layout.
     * The content view is added as the last child of the wrapper.
     *
     * @param layoutId The layout id to inflate. The root of the layout must be a {@code ViewGroup}.
     */
    public View onCreateViewWrapped(int layoutId, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup wrapper = (ViewGroup) inflater.inflate(layoutId, container, false);
        ViewGroup.LayoutParams lp;
        if (wrapper instanceof LinearLayout) {
            // Inside a LinearLayout, height 0 with weight 1 makes the list fill whatever space the
            // wrapper's other children leave. MATCH_PARENT would push the children after it off
            // screen.
            lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1);
        } else {
            lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        // The wrapper is the container, so the superclass view is inflated against it. The result
        // is added after the layout's own children.
        wrapper.addView(onInternalCreateView(inflater, wrapper, savedInstanceState), lp);
        return wrapper;
    }

    /**
     * Creates the {@code ListView} and installs it as the content view.
     */
    private View onInternalCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass root is created before setContentView installs the list, and it is the
        // view returned.
        View root = onSuperCreateView(inflater, container, savedInstanceState);

        mListView = onCreateListView(getActivity(), inflater, savedInstanceState);
        // Default layout params are applied only if onCreateListView supplied none.
        if (mListView.getLayoutParams() == null) {
            mListView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        setContentView(mListView);
        InstrumentationCallbacks.setOnItemClickListenerCalled(mListView, onListItemClickListener);

        // An adapter set before the view existed, or kept from a destroyed view, is attached to
        // the new list here.
        if (mListAdapter != null) {
            setListAdapter(mListAdapter);
        }
        return root;
    }

    /**
     * Inflates and returns the view.
     */
    public View onSuperCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Creates the {@code ListView} given the context and inflater passed in by the {@code Fragment}.
     *
     * @param context The context of the fragment.
     * @param inflater The inflater for the fragment.
     * @param savedInstanceState The {@code Bundle} send into {@code onCreateView()}
     */
    public ListView onCreateListView(Context context, LayoutInflater inflater, Bundle savedInstanceState) {
        return new ListView(context);
    }

    @Override
    public void onDestroyView() {
        // Only the view is dropped. mListAdapter is kept, so a recreated view gets the same
        // adapter back.
        mListView = null;
        super.onDestroyView();
    }

    /**
     * Forwards item clicks to onListItemClick, casting the parent to ListView.
     */
    private AdapterView.OnItemClickListener onListItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            BaseListContentFragment.this.onListItemClick((ListView) parent, view, position, id);
        }
    };

    /**
     * Override this method to listen to list item click events.
     */
    public void onListItemClick(ListView l, View v, int position, long id) {

    }

    /**
     * Sets the adapter of the underlying list view. If the list view has not been created yet,
     * the adapter is applied once it is.
     *
     * @param adapter The adapter to use for displaying your data.
     */
    public void setListAdapter(ListAdapter adapter) {
        mListAdapter = adapter;
        if (mListView != null) {
            mListView.setAdapter(adapter);
        }
    }

	@Override
	public boolean isContentEmpty() {
		// No adapter at all counts as empty content.
		return mListAdapter == null || mListAdapter.isEmpty();
	}

    /**
     * @return A reference to the underlying list view's adapter.
     */
    public ListAdapter getListAdapter() {
        return mListAdapter;
    }

    /**
     * @return A reference to the underlying list view.
     */
    public ListView getListView() {
        return mListView;
    }

    /**
     * This method will allow to set the selected position property of the listview.
     */
    public void setSelection(int position) {
        // Fails loudly before onCreateView or after onDestroyView rather than dropping the
        // selection silently.
        if(mListView != null) {
        	mListView.setSelection(position);
        }else{
        	throw new IllegalStateException("setSelection() called too early");
        }
    }

    /**
     * @return the selected item position of the listview.
     */
    public int getSelectedItemPosition() {
        // -1 matches AdapterView.INVALID_POSITION when there is no list view.
        return mListView == null ? -1 : mListView.getSelectedItemPosition();
    }

    /**
     * @return The currently selected item id.
     */
    public long getSelectedItemId() {
        // Long.MIN_VALUE matches AdapterView.INVALID_ROW_ID when there is no list view.
        return mListView == null ? Long.MIN_VALUE : mListView.getSelectedItemId();
    }
}
