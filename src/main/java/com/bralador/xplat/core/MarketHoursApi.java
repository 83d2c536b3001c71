package com.bralador.xplat.core;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * Abstract market-hours service. The CppProxy subclass forwards every call to a native object.
 */
public abstract class MarketHoursApi
{

    /**
     * Requests the current market session for a given asset type.
     * @param assetType AssetType
     * @param callback Callback receiving the result
     */
    public abstract void getMarketSession(@Nonnull AssetType assetType, @CheckForNull CallbackMarketHours callback);

    /**
     * Requests the market session for a given asset type among the given session types.
     * @param assetType AssetType
     * @param markets List containing MarketSessionType objects
     * @param callback Callback receiving the result
     */
    public abstract void getSession(@Nonnull AssetType assetType, @Nonnull ArrayList<MarketSessionType> markets, @CheckForNull CallbackMarketHours callback);

    /**
     * Proxy over a native instance. The handle must be non-zero and is released exactly once.
     */
    private static final class CppProxy extends MarketHoursApi
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        public void destroy()
        {
            // The atomic flag prevents a double native release when destroy() and finalize() both
            // run.
            if (!this.destroyed.getAndSet(true))
                nativeDestroy(this.nativeRef);
        }

        @Override
        protected void finalize() throws Throwable
        {
            destroy();
            super.finalize();
        }

        @Override
        public void getMarketSession(AssetType assetType, CallbackMarketHours callback)
        {
            // The callback may be null, as the annotation allows, and is passed to native code
            // unchanged.
            native_getMarketSession(this.nativeRef, assetType, callback);
        }

        @Override
        public void getSession(AssetType assetType, ArrayList<MarketSessionType> markets, CallbackMarketHours callback)
        {
            // Passes the caller's list directly to native code. Per the method comment, it limits
            // which MarketSessionType values are considered.
            native_getSession(this.nativeRef, assetType, markets, callback);
        }

        private native void nativeDestroy(long nativeRef);
        private native void native_getMarketSession(long nativeRef, AssetType assetType, CallbackMarketHours callback);
        private native void native_getSession(long nativeRef, AssetType assetType, ArrayList<MarketSessionType> markets, CallbackMarketHours callback);
    }
}
