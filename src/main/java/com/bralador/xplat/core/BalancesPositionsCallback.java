/*
 * Declares the hook invoked with a built balances and positions response, and a private proxy that
 * forwards it to a native object held by a long handle.
 */
package com.bralador.xplat.core;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nonnull;

/**
 * Represents a callback for a balances and positions request.
 */
public abstract class BalancesPositionsCallback {

    /**
     * Called when a balance model view is built.
     * @param accountPayloadResponse The account payload response.
     */
    public abstract void callback(@Nonnull BalancesPositionsResponse accountPayloadResponse);

    private static final class CppProxy extends BalancesPositionsCallback
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // Construction fails on a zero handle, so the proxy never calls native code with a
            // zero reference.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        public void destroy()
        {
            // The atomic flag makes the release happen once even when destroy and finalize both
            // run, possibly on different threads.
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        protected void finalize() throws java.lang.Throwable
        {
            destroy();
            super.finalize();
        }

        @Override
        public void callback(BalancesPositionsResponse accountPayloadResponse)
        {
            native_callback(this.nativeRef, accountPayloadResponse);
        }
        private native void native_callback(long _nativeRef, BalancesPositionsResponse accountPayloadResponse);

        private native void nativeDestroy(long nativeRef);
    }
}
