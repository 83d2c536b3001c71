package com.bralador.xplat.core;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nonnull;

/**
 * Receives the result of a check deposit submission. CppProxy lets a native object implement this callback.
 */
public abstract class CallbackSubmitDeposit {

    public abstract void callback(@Nonnull CheckDepositResponse response);

    private static final class CppProxy extends CallbackSubmitDeposit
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
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }

        protected void finalize() throws Throwable
        {
            destroy();
            super.finalize();
        }

        @Override
        public void callback(CheckDepositResponse response)
        {
            native_callback(this.nativeRef, response);
        }

        private native void nativeDestroy(long nativeRef);
        private native void native_callback(long _nativeRef, CheckDepositResponse response);
    }
}
