/*
 * Declares a callback receiving a SplitsResponse, plus a private proxy that forwards each call
 * through JNI to a native object identified by a long handle; destroy and finalize both release
 * that handle, at most once.
 */
package com.bralador.xplat.core;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nonnull;

/** Callback for getting splits data */
public abstract class SplitsCallback {
    public abstract void callback(@Nonnull SplitsResponse splits);

    private static final class CppProxy extends SplitsCallback
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // A zero handle names no native object, so the proxy refuses it up front.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        public void destroy()
        {
            // getAndSet lets only the first caller run nativeDestroy.
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        protected void finalize() throws Throwable
        {
            destroy();
            super.finalize();
        }

        @Override
        public void callback(SplitsResponse splits)
        {
            native_callback(this.nativeRef, splits);
        }
        private native void native_callback(long _nativeRef, SplitsResponse splits);

        private native void nativeDestroy(long nativeRef);
    }
}
