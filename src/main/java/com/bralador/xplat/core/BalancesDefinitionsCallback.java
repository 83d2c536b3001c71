/*
 * Declares the completion hook for a balance definitions request, whose response may be null, and
 * a private proxy that forwards that hook to a native object identified by a long handle.
 */
package com.bralador.xplat.core;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.CheckForNull;

/**
 * Represents a callback for a balance definitions request response.
 */
public abstract class BalancesDefinitionsCallback {

    /**
     * Called when a definitions request is complete.
     *
     * @param balanceDefinitionsResponse The service response.
     */
    public abstract void callback(@CheckForNull BalancesDefinitionsResponse balanceDefinitionsResponse);

    private static final class CppProxy extends BalancesDefinitionsCallback
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // A zero handle is rejected at once, so every constructed proxy holds a nonzero native
            // handle.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        public void destroy()
        {
            // getAndSet lets only the first of an explicit destroy and finalize release the native
            // object; any later call does nothing.
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        protected void finalize() throws java.lang.Throwable
        {
            destroy();
            super.finalize();
        }

        @Override
        public void callback(BalancesDefinitionsResponse balancesDefinitionsResponse)
        {
            // Passes the response, which may be null, straight to native code along with the
            // stored handle.
            native_callback(this.nativeRef, balancesDefinitionsResponse);
        }
        private native void native_callback(long _nativeRef, BalancesDefinitionsResponse balancesDefinitionsResponse);

        private native void nativeDestroy(long nativeRef);
    }
}
