/*
 * Abstract unit of work to run on a thread, with a nested proxy that forwards run to a native
 * object via a stored handle. The proxy checks the handle for zero and releases it once, through
 * destroy or finalize.
 */
package com.bralador.xplat.core;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A function to be run on a thread.
 */
public abstract class ThreadFunc {
    public abstract void run();

    private static final class CppProxy extends ThreadFunc
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long nativeRef);
        public void destroy()
        {
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        protected void finalize() throws java.lang.Throwable
        {
            destroy();
            super.finalize();
        }

        @Override
        public void run()
        {
            // Executes on whichever thread calls run; no thread is started here.
            native_run(this.nativeRef);
        }
        private native void native_run(long _nativeRef);
    }
}
