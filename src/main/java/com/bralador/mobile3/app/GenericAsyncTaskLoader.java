package com.bralador.mobile3.app;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

/**
 * An AsyncTaskLoader that keeps its last result: a started loader hands back the kept result at
 * once and loads again only when it has none or its content changed.
 *
 * @param <D> the type of the loaded data
 */
public abstract class GenericAsyncTaskLoader<D> extends AsyncTaskLoader<D> {

    private D mData;

    public GenericAsyncTaskLoader(Context context) {
        super(context);
    }

    @Override
    public void deliverResult(D data) {
        if (isReset()) {
            return;
        }
        mData = data;
        if (isStarted()) {
            super.deliverResult(data);
        }
    }

    @Override
    protected void onStartLoading() {
        if (mData != null) {
            deliverResult(mData);
        }
        if (takeContentChanged() || mData == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
        mData = null;
    }
}
