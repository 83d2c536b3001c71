package com.bralador.mobile3.app;

import android.os.Bundle;
import android.widget.ExpandableListAdapter;
import android.widget.ListAdapter;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.bralador.mobile.util.Result;

/**
 * Provides a useful fragment structure that properly handles requests to the loader
 * manager as well as properly restoring the argument bundle when necessary. In
 * conjunction with the {@code BaseListContentFragment}, this provides an entire list content
 * fragment that can simply implement callback methods. The loader is identified by
 * the {@code LoaderId} returned from {@link #getLoaderId()}.
 * 
 * @param <D> The type of data for your Loader object.
 */
@SuppressWarnings("UnusedDeclaration")
public abstract class LoadableListFragment<D> extends BaseListContentFragment implements LoaderManager.LoaderCallbacks<D> {

    private static final String LOADER_ARGS = "loaderArgs";
    private Bundle mLoaderArgs;
    private boolean mContentEmpty = true;
    private boolean mHadPreviousState = false; // used to determine if we have a previous bundle
    /**
     * Receives loaded data. It is set through setListAdapter when the adapter implements
     * LoadableListAdapter, or through setLoadableListAdapter.
     */
    private LoadableListAdapter<D> mLoadableAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // on a fresh start the loader arguments are the fragment arguments,
        // otherwise they are restored from the saved state
        if (savedInstanceState == null) {
            mLoaderArgs = getArguments();
        } else {
            // The saved bundle wins over the fragment arguments, because setLoaderArguments may
            // have replaced them before the save.
            mLoaderArgs = savedInstanceState.getBundle(LOADER_ARGS);
        }
        mHadPreviousState = savedInstanceState != null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the current loader arguments, not the original fragment arguments.
        outState.putBundle(LOADER_ARGS, mLoaderArgs);
    }

    /**
     * This will start loading your content and setup the empty text.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        startLoading();
    }

    /**
     * Sets up the empty text and restarts the loader with the current loader arguments.
     *
     * @param savedInstanceState The {@code Bundle} passed from {@code onActivityCreated()}
     * @param restart Not used; the loader is always restarted.
     */
    public void onActivityCreated(Bundle savedInstanceState, boolean restart) {
        super.onActivityCreated(savedInstanceState);
        setEmptyText(getDefaultEmptyText());
        // Unlike startLoading, this drops any existing loader, so the data is always reloaded with
        // mLoaderArgs.
        restartLoader(mLoaderArgs);
    }

    /**
     * Starts loading the data by calling {@code initLoader()}.
     */
    public void startLoading() {
        // Resets any earlier error message before the load starts.
        setEmptyText(getDefaultEmptyText());
        initLoader(mLoaderArgs);
    }

    /**
     * This will call {@code initLoader} on this fragment's {@code LoaderManager}.
     *
     * @return The {@code Loader} instance.
     */
    public Loader<D> initLoader() {
        // The loader manager is scoped to this fragment. The id is the LoaderId ordinal. An
        // existing loader is reused and new arguments are ignored.
        return LoaderManager.getInstance(this).initLoader(getLoaderId().ordinal(), mLoaderArgs, LoadableListFragment.this);
    }

    /**
     * This will call {@code restartLoader} on this fragment's {@code LoaderManager}.
     *
     * @return The {@code Loader} instance.
     */
    public Loader<D> restartLoader() {
        // Replaces any existing loader with this id using the current mLoaderArgs.
        return LoaderManager.getInstance(this).restartLoader(getLoaderId().ordinal(), mLoaderArgs, LoadableListFragment.this);
    }

    /**
     * Sets the loader arguments and calls {@code initLoader()}.
     *
     * @param args The arguments to be passed to the loader.
     *
     * @return The {@code Loader} instance.
     */
    public Loader<D> initLoader(Bundle args) {
        setLoaderArguments(args);
        return initLoader();
    }

    /**
     * Sets the loader arguments and calls {@code restartLoader()}.
     * 
     * @param args The arguments to be passed to the loader.
     * 
     * @return The {@code Loader} instance.
     */
    public Loader<D> restartLoader(Bundle args) {
        setLoaderArguments(args);
        return restartLoader();
    }

    /**
     * Destroys the loader associated with this loader id.
     */
    public void destroyLoader() {
    	LoaderManager.getInstance(this).destroyLoader(getLoaderId().ordinal());
    }
    
    /**
     * Returns the loader associated with this loader id.
     */
    public Loader<D> getLoader() {
  		return LoaderManager.getInstance(this).getLoader(getLoaderId().ordinal());
    }

    /**
     * This will update the loader argument bundle given with your own bundle.
     *
     * @param args The new argument bundle.
     */
    public void setLoaderArguments(Bundle args) {
        mLoaderArgs = args;
    }

    /**
     * @return the {@code Bundle} used to register this {@code Loader}.
     */
    public Bundle getLoaderArguments() {
        return mLoaderArgs;
    }

    /**
     * Calls {@code createLoader(args)}.
     */
    @Override
    public Loader<D> onCreateLoader(int id, Bundle args) {
        return createLoader(args);
    }

    @SuppressWarnings({ "rawtypes", "unchecked" })
    @Override
    public void onLoadFinished(Loader<D> loader, D data) {
        if (data instanceof Result) {
            Result result = (Result) data;
            // On error, the message becomes the empty text and the adapter is not updated, so the
            // previous rows stay.
            if (result.hasError()) {
                setEmptyText(result.error.getMessage());
                mContentEmpty = true;
            } else {
                setEmptyText(getDefaultEmptyText());
                // data passed the instanceof test, so it is non-null here and this always sets
                // false.
                mContentEmpty = data == null;
                updateContentData(data);
            }
        } else {
            mContentEmpty = data == null;
            updateContentData(data);
        }

        // Content is shown in every case, including errors, so the empty text becomes visible.
        if (mHadPreviousState) {
            setContentShownNoAnimation(true);
        } else {
            setContentShown(true);
        }
    }

    /**
     * This will update the list adapter with the new data example
     * {@code mListAdapter.setData(data); }
     *
     * @param data The loaded data associated with this loader.
     */
    public void updateContentData(D data) {
        // Without a loadable adapter the loaded data is dropped.
        if (mLoadableAdapter != null) {
            mLoadableAdapter.setData(data);
        }
    }

    @Override
    public void onLoaderReset(Loader<D> loader) {
        if (mLoadableAdapter != null) {
            // The reset data must no longer be referenced, so the adapter is emptied.
            mLoadableAdapter.clearData();
        }
        mContentEmpty = true;
    }

    @Override
    public void setListAdapter(ListAdapter adapter) {
        // A plain adapter leaves mLoadableAdapter unchanged, so an earlier loadable adapter keeps
        // receiving data. Passing null clears it.
        if (adapter == null || adapter instanceof LoadableListAdapter) {
            // Unchecked cast. A mismatched data type surfaces only later, in setData.
            mLoadableAdapter = (LoadableListAdapter<D>) adapter;
        }
        super.setListAdapter(adapter);
    }
    
    /**
     * Sets only the data receiver. The list view's adapter is not changed.
     */
    public void setLoadableListAdapter(LoadableListAdapter<D> adapter) {
    	mLoadableAdapter = adapter;
    }

    @Override
    public boolean isContentEmpty() {
        // The adapter's own emptiness takes precedence. The flag is used only when there is no
        // adapter, or it implements neither interface.
        if (mLoadableAdapter != null) {
            if (mLoadableAdapter instanceof ListAdapter) {
                return ((ListAdapter) mLoadableAdapter).isEmpty();
            } else if (mLoadableAdapter instanceof ExpandableListAdapter) {
                return ((ExpandableListAdapter) mLoadableAdapter).isEmpty();
            }
        }
        return mContentEmpty;
    }

    /**
     * Creates the Loader instance.
     */
    public abstract Loader<D> createLoader(Bundle args);

    /**
     * @return A simple loader identifier. The value is used to manage the loader manager
     * transactions accordingly.
     */
    public abstract LoaderId getLoaderId();

    /**
     * @return the default empty text.
     */
    public abstract String getDefaultEmptyText();

    /**
     * Provides a simple interface for setting data on a loadable adapter, since the
     * generic ListAdapter has no way to update the adapter's contents.
     *
     * @param <T> An object of some type to be set in place of the data stored internally.
     */
    public static interface LoadableListAdapter<T> {

        public void setData(T data);

        public void clearData();

    }
}
