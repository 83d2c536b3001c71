package com.bralador.mobile.model;

/**
 * The app's background task: an {@link android.os.AsyncTask} that {@link #exec} starts on the
 * shared thread pool, so that tasks of different managers run side by side instead of one after
 * another on the serial executor.
 */
public abstract class AsyncTask<Params, Progress, Result>
        extends android.os.AsyncTask<Params, Progress, Result>
{
    @SafeVarargs
    public final AsyncTask<Params, Progress, Result> exec(Params... params)
    {
        executeOnExecutor(THREAD_POOL_EXECUTOR, params);
        return this;
    }
}
