/*
 * Declares a one-method callback that receives the outcome of an identity validation, plus a
 * private proxy that forwards result calls to a native object held by a long handle. The proxy
 * frees that native object at most once, through destroy or finalization.
 */
package com.bralador.xplat.core;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nonnull;

public abstract class ValidateIdentityCallback {
    public abstract void result(@Nonnull ValidateIdentityResult result);
    private static final class CppProxy extends ValidateIdentityCallback {
        private final AtomicBoolean destroyed = new AtomicBoolean(false);
        private final long nativeRef;
        /**
         * The constructor rejects a zero handle, so every proxy refers to a nonzero native handle.
         */
        private CppProxy(long nativeRef) {
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        public void destroy() {
            // getAndSet ensures only the first of destroy or finalize calls nativeDestroy, even if
            // both run or threads race.
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        protected void finalize() throws Throwable {
            destroy();
            super.finalize();
        }
        @Override
        public void result(@Nonnull ValidateIdentityResult result)
        {
            native_result(this.nativeRef, result);
        }
        private native void native_result(long _nativeRef, ValidateIdentityResult result);
        private native void nativeDestroy(long nativeRef);
    }
}
