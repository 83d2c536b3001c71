/*
 * Declares two callbacks, eulaAccepted and eulaCanceled, plus a CppProxy subclass that forwards
 * both to native methods along with a stored native handle.
 */
package com.bralador.xplat.core;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class EulaCallback {
    public abstract void eulaAccepted();

    public abstract void eulaCanceled();

    private static final class CppProxy extends EulaCallback
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        /**
         * A zero handle is rejected here, so every forwarded call and the destroy call receive a
         * nonzero native reference.
         */
        private CppProxy(long nativeRef)
        {
            if (nativeRef == 0)
                throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long nativeRef);
        public void destroy()
        {
            // getAndSet lets only the first of destroy or finalize reach nativeDestroy, so the
            // native object is released at most once.
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed)
                nativeDestroy(this.nativeRef);
        }
        @Override
        protected void finalize() throws java.lang.Throwable
        {
            destroy();
            super.finalize();
        }

        @Override
        public void eulaAccepted()
        {
            native_eulaAccepted(this.nativeRef);
        }
        private native void native_eulaAccepted(long _nativeRef);

        @Override
        public void eulaCanceled()
        {
            native_eulaCanceled(this.nativeRef);
        }
        private native void native_eulaCanceled(long _nativeRef);
    }
}
