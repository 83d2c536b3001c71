/*
 * Defines a one-method callback that receives a RatingResponse, plus a nested proxy that forwards
 * each call to a native function along with its stored native handle. The proxy releases the
 * native object at most once, through destroy or through finalization, using an atomic flag.
 */
package com.bralador.xplat.core;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nonnull;

public abstract class RatingCallback {
    public abstract void callback(@Nonnull RatingResponse response);

    private static final class CppProxy extends RatingCallback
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
            // getAndSet lets only the first caller see false, so nativeDestroy runs once even if
            // destroy and finalization both happen.
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        @Override
        protected void finalize() throws Throwable
        {
            destroy();
            super.finalize();
        }

        @Override
        public void callback(RatingResponse response)
        {
            // Passes the response straight through with the handle; the proxy itself does not
            // inspect it.
            native_callback(this.nativeRef, response);
        }
        private native void native_callback(long nativeRef, RatingResponse response);
    }
}
