/*
 * Defines the callback that receives an IposResponse when an asynchronous request finishes.
 * CppProxy is an implementation that forwards each callback to native code through a stored native
 * reference. The proxy releases that reference at most once, from an explicit destroy call or from
 * finalization, whichever comes first.
 */
package com.bralador.xplat.core;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nonnull;

public abstract class IposCallback {
    /**
     * Callback for async request
     *
     * @param response the response
     */
    public abstract void callback(@Nonnull IposResponse response);

    private static final class CppProxy extends IposCallback
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // A zero reference is rejected here, so every proxy that gets built holds a nonzero
            // handle.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        public void destroy()
        {
            // getAndSet makes destroy idempotent across threads: only the first caller sees false
            // and releases the native object, and later calls, including the one from finalize, do
            // nothing.
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }

        protected void finalize() throws java.lang.Throwable
        {
            destroy();
            super.finalize();
        }

        @Override
        public void callback(IposResponse response)
        {
            native_callback(this.nativeRef, response);
        }

        private native void nativeDestroy(long nativeRef);
        private native void native_callback(long _nativeRef, IposResponse response);
    }
}
