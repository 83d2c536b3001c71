/*
 * Receives the outcome of an identity validation through result. The nested CppProxy lets a native
 * object act as this callback. It forwards each result call to native_result along with its stored
 * native handle, and releases that handle through destroy, which finalize also calls.
 */
package com.bralador.xplat.core;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nonnull;

@SuppressWarnings("deprecation")
public abstract class BiometricCallback {

    public abstract void result(@Nonnull ValidateIdentityResult result);

    private static final class CppProxy extends BiometricCallback {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef) {
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        public void destroy() {
            // getAndSet lets only the first caller see false, so nativeDestroy runs at most once
            // even if destroy and finalize both run.
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        protected void finalize() throws Throwable {
            destroy();
            super.finalize();
        }

        @Override
        public void result(@Nonnull ValidateIdentityResult result) {
            native_result(this.nativeRef, result);
        }
        private native void native_result(long _nativeRef, ValidateIdentityResult result);

        private native void nativeDestroy(long nativeRef);
    }
}
