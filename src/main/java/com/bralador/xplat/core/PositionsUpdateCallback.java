/*
 * Callback receiving a nullable JSON string and a nullable ErrorResponse. Its private CppProxy
 * forwards each call, together with a native handle, to a native method.
 */
package com.bralador.xplat.core;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.CheckForNull;

public abstract class PositionsUpdateCallback
{
    public abstract void positionsUpdated(@CheckForNull String serializedJson, @CheckForNull ErrorResponse error);

    private static final class CppProxy extends PositionsUpdateCallback
    {
        private final AtomicBoolean destroyed = new AtomicBoolean(false);
        private final long nativeRef;
        /**
         * Zero handles are rejected, so every native call carries a nonzero reference.
         */
        private CppProxy(long nativeRef)
        {
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        public void destroy()
        {
            // The atomic getAndSet lets only the first call from destroy or finalize reach
            // nativeDestroy.
            if (!this.destroyed.getAndSet(true))
                this.nativeDestroy(this.nativeRef);
        }
        @Override
        protected void finalize() throws Throwable 
        {
            // Covers proxies dropped without destroy; after an explicit destroy this does nothing.
            destroy();
            super.finalize();
        }

        @Override
        public void positionsUpdated(String serializedJson, ErrorResponse error)
        {
            this.native_positionsUpdated(this.nativeRef, serializedJson, error);
        }
        private native void nativeDestroy(long nativeRef);
        private native void native_positionsUpdated(long _nativeRef, String serializedJson, ErrorResponse error);
    }
}
