/*
 * Declares a callback that receives a money-market definitions response, which may be null, plus a
 * private proxy subclass that forwards each call to native code along with a nonzero handle. The
 * proxy calls nativeDestroy for that handle at most once, whether it is reached through destroy or
 * through finalization.
 */
package com.bralador.xplat.core;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.CheckForNull;

public abstract class MoneyMarketDefinitionsCallback {
    public abstract void callback(@CheckForNull MoneyMarketDefinitionsResponse response);

    private static final class CppProxy extends MoneyMarketDefinitionsCallback
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        /**
         * A zero handle is rejected here, so every proxy that exists holds a nonzero value for its
         * native calls.
         */
        private CppProxy(long nativeRef)
        {
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        /**
         * getAndSet lets only the first call see false and pass the handle to nativeDestroy; later
         * calls do nothing.
         */
        public void destroy() {
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        protected void finalize() throws java.lang.Throwable {
            destroy();
            super.finalize();
        }

        /**
         * Passes the response, null included, to native code together with this proxy's handle.
         */
        @Override
        public void callback(MoneyMarketDefinitionsResponse response)
        {
            native_callback(this.nativeRef, response);
        }
        private native void nativeDestroy(long nativeRef);
        private native void native_callback(long nativeRef, MoneyMarketDefinitionsResponse response);
    }
}
