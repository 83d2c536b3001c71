/*
 * Receives a ConferenceResponse through callback. The nested CppProxy stands for an implementation
 * held in native code and forwards each call to native_callback along with its handle.
 */
package com.bralador.xplat.core;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nonnull;

public abstract class ConferenceCallback {
    public abstract void callback(
            @Nonnull
            ConferenceResponse response);

    /**
     * Rejects a zero handle up front. The AtomicBoolean getAndSet in destroy ensures nativeDestroy
     * runs once, even when destroy is called explicitly and then again from finalize.
     */
    private static final class CppProxy
            extends ConferenceCallback {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(final long nativeRef) {
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        public void destroy() {
            final boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) this.nativeDestroy(this.nativeRef);
        }

        @Override
        protected void finalize()
                throws Throwable {
            destroy();
            super.finalize();
        }

        @Override
        public void callback(final ConferenceResponse response) {
            this.native_callback(this.nativeRef, response);
        }

        private native void native_callback(long nativeRef, ConferenceResponse response);

        private native void nativeDestroy(long nativeRef);
    }
}
