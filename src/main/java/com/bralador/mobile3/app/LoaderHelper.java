package com.bralador.mobile3.app;

import android.os.Bundle;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

/**
 * This is a loader helper class. It keeps the loader id, argument bundle, callbacks and
 * loader manager together so they do not need to be passed every time a transaction
 * needs to occur on the loader manager. The loader callbacks can be set in
 * {@link #setCallbacks(LoaderManager.LoaderCallbacks)} or passed to
 * {@code init(Bundle, LoaderCallbacks)} and {@code restart(Bundle, LoaderCallbacks)}.
 * The loader manager must be set before any transaction is made.
 */
@SuppressWarnings({"unused", "FieldCanBeLocal"})
public class LoaderHelper<D> implements LoaderManager.LoaderCallbacks<D> {

    private LoaderId mId;
    // Defaults to this object, whose onCreateLoader returns null. Callbacks must be supplied
    // before a loader is first created.
    private LoaderManager.LoaderCallbacks<D> mCallback = this;
    private Bundle mArgs;
    // Must be set, through the constructor or setLoaderManager, before any transaction. Otherwise
    // the call throws NullPointerException.
    private LoaderManager mManager;

    /**
     * Turns on/off logging in the {@code LoaderManager}.
     *
     * @param enabled Determines if the logging is enabled or disabled.
     */
    public static void enableDebugLogging(boolean enabled) {
    	// Static switch affecting every LoaderManager, not just this helper's.
    	LoaderManager.enableDebugLogging(enabled);
    }
    
    /**
     * Creates a new {@code LoaderHelper()}.
     *
     * @param id The loader id associated with this helper class.
     */
    public LoaderHelper(LoaderId id) {
        mId = id;
    }

    /**
     * Creates a new {@code LoaderHelper()} with a set {@code LoaderManager}.
     *
     * @param id The loader id associated with this helper class.
     * @param manager The loader manager used for the loader transactions.
     */
    public LoaderHelper(LoaderId id, LoaderManager manager) {
        this(id);
        mManager = manager;
    }

    /**
     * Calls {@code initLoader(int, Bundle, LoaderCallbacks)} on the loader manager with the
     * current arguments and callbacks.
     *
     * @return The loader associated with this id.
     */
    public Loader<D> init() {
        // If a loader with this id already exists, it is reused and mArgs is ignored.
        return mManager.initLoader(mId.ordinal(), mArgs, mCallback);
    }

    /**
     * Calls {@code init()} after setting the argument bundles.
     *
     * @param args The arguments to set.
     *
     * @return The loader associated with this id.
     */
    public Loader<D> init(Bundle args) {
        mArgs = args;
        return init();
    }

    /**
     * Calls {@code init(Bundle)} after setting the {@code LoaderCallbacks}.
     *
     * @param args The arguments to set.
     * @param callback The callback functions associated with your loader manager
     *                 transactions.
     *
     * @return The loader associated with this id.
     */
    @SuppressWarnings("unchecked")
    public Loader<D> init(Bundle args, LoaderManager.LoaderCallbacks<D> callback) {
        // The callbacks are kept for all later init and restart calls.
        mCallback = callback;
        return init(args);
    }

    /**
     * Calls {@code restartLoader(int, Bundle, LoaderCallbacks)} on the loader manager with the
     * current arguments and callbacks.
     *
     * @return The loader associated with this id.
     */
    public Loader<D> restart() {
        // Discards any existing loader with this id and creates a new one from mArgs.
        return mManager.restartLoader(mId.ordinal(), mArgs, mCallback);
    }

    /**
     * Calls {@code restart()} after setting the argument bundles.
     *
     * @param args The arguments to set.
     *
     * @return The loader associated with this id.
     */
    public Loader<D> restart(Bundle args) {
        mArgs = args;
        return restart();
    }

    /**
     * Calls {@code restart(Bundle)} after setting the {@code LoaderCallbacks}.
     *
     * @param args The arguments to set.
     * @param callback The callback functions associated with your loader manager
     *                 transactions.
     *
     * @return The loader associated with this id.
     */
    @SuppressWarnings("unchecked")
    public Loader<D> restart(Bundle args, LoaderManager.LoaderCallbacks<D> callback) {
        mCallback = callback;
        return restart(args);
    }

    public void destroy() {
        mManager.destroyLoader(mId.ordinal());
    }

    /**
     * Sets the loader manager.
     *
     * @param manager The loader manager instance.
     */
    public void setLoaderManager(LoaderManager manager) {
        mManager = manager;
    }

    /**
     * Sets the loader callbacks used by the loader manager.
     *
     * @param callback The {@code LoaderCallbacks} instance associated with
     *                 the loader transactions.
     */
    public void setCallbacks(LoaderManager.LoaderCallbacks<D> callback) {
        mCallback = callback;
    }

    @SuppressWarnings("unused")
    public Bundle getArgs() {
        return mArgs;
    }

    @SuppressWarnings("unused")
    public LoaderId getId() {
        return mId;
    }

    public boolean hasLoader() {
        // True only between a successful init or restart and destroy.
        return getLoader() != null;
    }

    @SuppressWarnings("unchecked")
    public Loader<D> getLoader() {
        return mManager.getLoader(mId.ordinal());
    }

    @Override
    public Loader<D> onCreateLoader(int i, Bundle bundle) {
        // Placeholder callbacks that create no loader and ignore results.
        return null;
    }

    @Override
    public void onLoadFinished(Loader<D> loader, D data) {}

    @Override
    public void onLoaderReset(Loader<D> loader) {}
}
