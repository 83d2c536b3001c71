package com.bralador.xplat.core;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.CheckForNull;

/** Interface implemented by observers of balances updates. */
@SuppressWarnings("deprecation")
public abstract class BalancesUpdateCallback {

    /**
     * @param balances If there was an error, this value will be null. Otherwise, it will hold the
     * initial snapshot of state, or the updates to state since the last notification.
     * @param error Any errors encountered for this transaction will be passed here
     */
    public abstract void balancesUpdated(@CheckForNull String balances,
        @CheckForNull ErrorResponse error);

    /**
     * Java face of a callback owned by native code; each call forwards to the native object
     * identified by nativeRef.
     */
    private static final class CppProxy extends BalancesUpdateCallback {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef) {
            // A zero handle would make every later native call act on no object, so construction
            // fails early instead.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        public void destroy() {
            // getAndSet makes the release happen once, even when destroy and finalize race or
            // repeat.
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        protected void finalize() throws Throwable {
            destroy();
            super.finalize();
        }

        @Override
        public void balancesUpdated(@CheckForNull String balances,
            @CheckForNull ErrorResponse error)
        {
            native_balancesUpdated(this.nativeRef, balances, error);
        }
        private native void native_balancesUpdated(long _nativeRef, String balances,
            ErrorResponse error);

        private native void nativeDestroy(long nativeRef);
    }
}
