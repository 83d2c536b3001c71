/*
 * Callback that receives an EventCountResponse; CppProxy forwards each call to a native object
 * identified by nativeRef and releases that object at most once, through destroy or finalization.
 */
package com.bralador.xplat.core;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nonnull;

public abstract class EventCountCallback {

    public abstract void callback(final @Nonnull EventCountResponse response);

    private static final class CppProxy extends EventCountCallback
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // Zero is rejected, so every proxy refers to some native object.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        public void destroy()
        {
            // getAndSet lets only the first of repeated or concurrent calls, including the one
            // from finalize, reach nativeDestroy.
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }

        protected void finalize() throws Throwable
        {
            destroy();
            super.finalize();
        }

        @Override
        public void callback(EventCountResponse response)
        {
            native_callback(this.nativeRef, response);
        }

        private native void nativeDestroy(long nativeRef);
        private native void native_callback(long _nativeRef, EventCountResponse response);
    }
}
