/*
 * Declares a one-method callback that receives a transaction history response, plus a private
 * proxy that forwards each result call to a native object identified by a long handle. The proxy
 * releases that native object at most once, through destroy or finalization.
 */
package com.bralador.xplat.core;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nonnull;

public abstract class TransactionHistoryCallback {
    public abstract void result(@Nonnull TransactionHistoryResponse result);
    /**
     * Wraps a native handle that must be nonzero; the constructor rejects zero.
     */
    private static final class CppProxy extends TransactionHistoryCallback {
        private final AtomicBoolean destroyed = new AtomicBoolean(false);
        private final long nativeRef;
        private CppProxy(long nativeRef) {
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        public void destroy() {
            // getAndSet lets only the first call from destroy or finalize release the native
            // object, even when both run or threads race.
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        protected void finalize() throws Throwable {
            destroy();
            super.finalize();
        }
        @Override
        public void result(@Nonnull TransactionHistoryResponse result)
        {
            native_result(this.nativeRef, result);
        }
        private native void native_result(long _nativeRef, TransactionHistoryResponse result);
        private native void nativeDestroy(long nativeRef);
    }
}
