/*
 * Receives a ValidateIdentityResult together with an auth cookie that may be null. The nested
 * CppProxy lets native code stand behind this Java type. It holds a native handle, forwards
 * result() to a native method, and releases the handle through destroy() or finalization.
 */
package com.bralador.xplat.core;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * Callback to pass along the result of ValidateIdentity
 */
public abstract class PasscodeCallback {
    public abstract void result(@Nonnull ValidateIdentityResult validateIdentityResult, @CheckForNull String authCookie);

    private static final class CppProxy extends PasscodeCallback
    {
        private final long nativeRef;
        /**
         * getAndSet lets only the first of destroy() or finalize() reach nativeDestroy, so the
         * handle is freed at most once even when both run or they race.
         */
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // A zero handle is rejected up front, because every later native call passes this
            // value through.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        public void destroy()
        {
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        protected void finalize() throws Throwable
        {
            destroy();
            super.finalize();
        }

        @Override
        public void result(ValidateIdentityResult validateIdentityResult, String authCookie)
        {
            native_result(this.nativeRef, validateIdentityResult, authCookie);
        }
        private native void native_result(long _nativeRef, ValidateIdentityResult validateIdentityResult, String authCookie);

        private native void nativeDestroy(long nativeRef);
    }
}
