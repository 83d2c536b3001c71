/*
 * Declares two asynchronous queries, rating changes for a ticker symbol and the daily market
 * update, and each reports through a callback instead of a return value. The nested CppProxy
 * implements both by passing its native handle and the arguments straight to native methods. It
 * also owns the release of that handle, through destroy or finalize.
 */
package com.bralador.xplat.core;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/** Queries Data Stores */
public abstract class ResearchApi {
    /**
     * Returns the ratings changes.
     */
    public abstract void getRatings(
            /**REQUIRED: ticker symbol of the stock*/
            @Nonnull String symbol,
            /**REQUIRED: callback*/
            @CheckForNull RatingCallback callback);

    /**
     * Returns the daily market update.
     */
    public abstract void getDailyMarketUpdate(
            /**REQUIRED: callback*/
            @CheckForNull DailyMarketUpdateCallback callback);

//--------------------------------------------------------------------------------------------------
// C++ PROXY
//--------------------------------------------------------------------------------------------------

    private static final class CppProxy extends ResearchApi
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // Refusing zero here keeps a zero handle from ever reaching the native methods below.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long _nativeRef);
        public void destroy()
        {
            // Only the first of destroy and finalize, from any thread, gets false back and calls
            // nativeDestroy, so the handle is released at most once.
            boolean wasDestroyed = destroyed.getAndSet(true);
            if (!wasDestroyed) nativeDestroy(this.nativeRef);
        }
        @Override
        protected void finalize() throws Throwable
        {
            destroy();
            super.finalize();
        }

        @Override
        public void getRatings(String symbol, RatingCallback callback)
        {
            native_getRatings(this.nativeRef, symbol, callback);
        }
        private native void native_getRatings(long _nativeRef, String symbol, RatingCallback callback);

        @Override
        public void getDailyMarketUpdate(DailyMarketUpdateCallback callback)
        {
            native_getDailyMarketUpdate(this.nativeRef, callback);
        }
        private native void native_getDailyMarketUpdate(long _nativeRef, DailyMarketUpdateCallback callback);
    }
}
