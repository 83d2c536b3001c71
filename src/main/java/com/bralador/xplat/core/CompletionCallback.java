/*
 * Callback type that delivers a Result when an operation finishes. The nested CppProxy implements
 * it for objects that live in native code by forwarding complete to a native method along with its
 * stored handle. A zero handle is rejected at construction, and destroy releases the handle only
 * the first time it runs, whether it is called directly or from finalize.
 */
package com.bralador.xplat.core;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nonnull;

public abstract class CompletionCallback {
    public abstract void complete(
            @Nonnull
            Result result);

    private static final class CppProxy
            extends CompletionCallback {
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
        public void complete(final Result result) {
            this.native_complete(this.nativeRef, result);
        }

        private native void native_complete(long nativeRef, Result result);

        private native void nativeDestroy(long nativeRef);
    }
}
