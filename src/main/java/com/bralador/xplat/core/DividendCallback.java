/*
 * Declares the callback that delivers a DividendResponse, with a private CppProxy subclass that
 * forwards each call to a native object held as a long handle. The proxy releases that native
 * object through destroy. The AtomicBoolean makes the release run at most once, even when destroy
 * is called explicitly and again from finalize.
 */
package com.bralador.xplat.core;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nonnull;

public abstract class DividendCallback {
    public abstract void callback(@Nonnull DividendResponse result);

    private static final class CppProxy extends DividendCallback
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // A zero handle is refused, so callback and nativeDestroy never receive an empty
            // reference.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        public void destroy()
        {
            // getAndSet returns the previous value, so only the first caller sees false and
            // triggers nativeDestroy.
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        protected void finalize() throws Throwable
        {
            destroy();
            super.finalize();
        }

        @Override
        public void callback(DividendResponse result)
        {
            native_callback(this.nativeRef, result);
        }
        private native void nativeDestroy(long nativeRef);
        private native void native_callback(long nativeRef, DividendResponse result);
    }
}
