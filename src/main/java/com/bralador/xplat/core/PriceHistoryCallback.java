/*
 * Receives a PriceHistoryResponse through result, which subclasses implement. The nested CppProxy
 * forwards each result to a native object held as a long handle and frees that object at most
 * once.
 */
package com.bralador.xplat.core;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nonnull;

public abstract class PriceHistoryCallback {

    public abstract void result(@Nonnull PriceHistoryResponse response);

    private static final class CppProxy extends PriceHistoryCallback
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // A zero handle is rejected at construction, so every live proxy holds a nonzero
            // handle.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        public void destroy()
        {
            // getAndSet lets only the first destroy call reach nativeDestroy, whether it comes
            // from an explicit call, from finalize, or from two threads at once.
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }

        protected void finalize() throws Throwable
        {
            destroy();
            super.finalize();
        }

        @Override
        public void result(PriceHistoryResponse response)
        {
            native_result(this.nativeRef, response);
        }

        private native void nativeDestroy(long nativeRef);
        private native void native_result(long _nativeRef, PriceHistoryResponse response);
    }
}
