/*
 * Defines the callback that receives an access-token result, plus a private proxy that forwards
 * each result call to a native object identified by a long handle. The proxy frees that native
 * object at most once, either through an explicit destroy call or when the garbage collector
 * finalizes the proxy.
 */
package com.bralador.xplat.core;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

public abstract class AccessTokenCallback {

    public abstract void result(@Nonnull Result result, @CheckForNull String accessToken, long expiry,
            @CheckForNull String error);

    private static final class CppProxy extends AccessTokenCallback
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
            // getAndSet lets only the first caller see false, so nativeDestroy runs once even when
            // destroy and finalize both run.
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) this.nativeDestroy(this.nativeRef);
        }
        protected void finalize() throws Throwable
        {
            destroy();
            super.finalize();
        }

        @Override
        public void result(Result result, String accessToken, long expiry, String error)
        {
            native_result(this.nativeRef, result, accessToken, expiry, error);
        }


        private native void nativeDestroy(long nativeRef);
        private native void native_result(long _nativeRef, Result result, String accessToken, long expiry, String error);
    }
}
