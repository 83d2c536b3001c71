/*
 * Declares a callback that receives a non-null network call response, plus a private proxy
 * subclass that forwards each call to native code with a nonzero handle. The proxy calls
 * nativeDestroy for that handle at most once, through destroy or finalization.
 */
package com.bralador.xplat.core;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nonnull;

public abstract class NetworkCallCallback {
    public abstract void handleResponse(@Nonnull NetworkCallResponse response);

    private static final class CppProxy extends NetworkCallCallback
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        /**
         * A zero handle is rejected, so every live proxy carries a usable nonzero value.
         */
        private CppProxy(long nativeRef)
        {
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        /**
         * Only the first caller sees false from getAndSet and passes the handle to nativeDestroy;
         * later calls do nothing.
         */
        public void destroy() {
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        protected void finalize() throws java.lang.Throwable {
            destroy();
            super.finalize();
        }

        @Override
        public void handleResponse(NetworkCallResponse response)
        {
            // The response is passed to native code together with this proxy's handle.
            native_handleResponse(this.nativeRef, response);
        }
        private native void nativeDestroy(long nativeRef);
        private native void native_handleResponse(long nativeRef, NetworkCallResponse response);
    }
}
