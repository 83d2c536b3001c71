package com.bralador.mobile3.app;

import android.os.Bundle;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.bralador.mobile.util.Result;

/**
 * Provides a useful fragment structure that properly handles requests to the loader
 * manager as well as properly restoring the argument bundle when necessary. In
 * conjunction with the {@code BaseContentFragment}, this provides an entire content
 * fragment that can simply implement callback methods. The loader is identified by
 * the {@code LoaderId} returned from {@link #getLoaderId()}.
 *
 * @param <D> The type of data for your Loader object.
 */
public abstract class LoadableContentFragment<D> extends BaseContentFragment implements LoaderManager.LoaderCallbacks<D> {

    private static final String LOADER_ARGS = "loaderArgs";
    private Bundle mLoaderArgs;
    private boolean mContentEmpty = true;
    /**
     * True after a restore, so the content is shown without animation.
     */
    private boolean mHadPreviousState = false;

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
     * Starts loading the data by calling {@code initLoader()}.
     */
    public void startLoading() {
        // Resets any earlier error message before the load starts.
        setEmptyText(getDefaultEmptyText());
        initLoader(mLoaderArgs);
    }

    /**
     * This will call {@code initLoader} on the fragment's {@code LoaderManager}.
     *
     * @return The {@code Loader} instance.
     */
    @SuppressWarnings("unchecked")
    public Loader<D> initLoader() {
        // The loader id is the LoaderId ordinal. If a loader with this id already exists,
        // initLoader reuses it and ignores mLoaderArgs.
        return getLoaderManager().initLoader(getLoaderId().ordinal(), mLoaderArgs, this);
    }

    /**
     * This will call {@code restartLoader} on the fragment's {@code LoaderManager}.
     *
     * @return The {@code Loader} instance.
     */
    @SuppressWarnings("unchecked")
    public Loader<D> restartLoader() {
        // Discards any existing loader with this id and creates one from the current mLoaderArgs.
        return getLoaderManager().restartLoader(getLoaderId().ordinal(), mLoaderArgs, this);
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
    public void destoryLoader() {
        getLoaderManager().destroyLoader(getLoaderId().ordinal());
    }

    /**
     * Returns the loader associated with this loader id.
     */
    public Loader<D> getLoader() {
    	return getLoaderManager().getLoader(getLoaderId().ordinal());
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

    @SuppressWarnings({ "unchecked", "rawtypes" })
    @Override
    public void onLoadFinished(Loader<D> loader, D data) {
        // On error, the message becomes the empty text and updateContentData is not called, so the
        // previous content stays in place.
        if (data instanceof Result) {
            Result result = (Result)data;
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
            // A null result still reaches updateContentData, which must accept null.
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
     * This will update the content with the new data, for example
     * {@code mListAdapter.setData(data); }
     *
     * @param data The loaded data associated with this loader.
     */
    public abstract void updateContentData(D data);

    @Override
    public void onLoaderReset(Loader<D> loader) {
        // Only marks the content empty. The displayed content is not cleared here.
        mContentEmpty = true;
    }

    @Override
    public boolean isContentEmpty() {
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
}
