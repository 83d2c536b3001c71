/*
 * Abstract receiver for symbol results, with a nested proxy that passes handleResult and its
 * SymbolResult to a native object through a stored handle. The proxy rejects a zero handle. An
 * atomic flag shared by destroy and finalize releases the native object at most once.
 */
package com.bralador.xplat.core;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nonnull;

/**
 * Symbol callback.
 */
public abstract class SymbolCallback {
    /** Handles the symbol result. */
    public abstract void handleResult(@Nonnull SymbolResult symbolResult);

    private static final class CppProxy extends SymbolCallback
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long nativeRef);
        public void destroy()
        {
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        protected void finalize() throws java.lang.Throwable
        {
            destroy();
            super.finalize();
        }

        @Override
        public void handleResult(SymbolResult symbolResult)
        {
            // The result object is passed through as is, with no null check despite the @Nonnull
            // contract on the base method.
            native_handleResult(this.nativeRef, symbolResult);
        }
        private native void native_handleResult(long _nativeRef, SymbolResult symbolResult);
    }
}
