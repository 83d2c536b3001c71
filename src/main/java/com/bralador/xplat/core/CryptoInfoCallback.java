package com.bralador.xplat.core;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.CheckForNull;

/**
 * This callback is used to return the result of api request for crypto info.
 */
public abstract class CryptoInfoCallback {
    /**
     * This method will be called when the crypto info api request is completed.
     *
     * @param cryptoInfoResponse the crypto info response
     */
    public abstract void callback(@CheckForNull CryptoInfoResponse cryptoInfoResponse);

    /**
     * Wraps a native callback. callback() passes the response, which may be null, to the native
     * side through nativeRef.
     */
    private static final class CppProxy extends CryptoInfoCallback {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef) {
            // A zero handle is refused, so no native call gets one.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        public void destroy() {
            // Only the first destroy, whether explicit or from finalize, releases the native
            // object.
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        protected void finalize() throws java.lang.Throwable {
            destroy();
            super.finalize();
        }
        private native void nativeDestroy(long _nativeRef);

        @Override
        public void callback(CryptoInfoResponse cryptoInfoResponse)
        {
            native_callback(this.nativeRef, cryptoInfoResponse);
        }
        private native void native_callback(long _nativeRef, CryptoInfoResponse cryptoInfoResponse);
    }
}
