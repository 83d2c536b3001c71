/*
 * Delivers an AuthCodeResponse through result, which CppProxy implements by forwarding to a native
 * method with its nonzero handle. The handle is released once, by destroy or finalization, guarded
 * by an atomic flag.
 */
package com.bralador.xplat.core;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nonnull;

public abstract class AuthCodeCallback {
    public abstract void result(@Nonnull AuthCodeResponse response);

    private static final class CppProxy extends AuthCodeCallback {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef) {
            if (nativeRef == 0) {
                throw new RuntimeException("nativeRef is zero");
            }
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long nativeRef);

        /**
         * getAndSet makes the release run once even if destroy is called and finalize later runs
         * too.
         */
        public void destroy() {
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) {
                nativeDestroy(this.nativeRef);
            }
        }

        @Override
        protected void finalize() throws Throwable {
            destroy();
            super.finalize();
        }

        @Override
        public void result(AuthCodeResponse response) {
            // The response goes to native as given; the nonnull annotation is not checked here.
            native_result(nativeRef, response);
        }
        private native void native_result(long _nativeRef,
                                          AuthCodeResponse response);
    }
}
