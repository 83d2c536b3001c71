package com.bralador.xplat.core;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Receives the data of a streaming subscription (Level 1, Level 2, actives). The app implements
 * none of its methods, so it declares none.
 */
public abstract class CallbackStreamerData {

    private static final class CppProxy extends CallbackStreamerData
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

        private native void nativeDestroy(long nativeRef);
    }
}
