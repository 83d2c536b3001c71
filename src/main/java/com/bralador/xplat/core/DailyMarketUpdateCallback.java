package com.bralador.xplat.core;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nonnull;

/**
 * This callback is used to return the result of the daily market update api request.
 */
public abstract class DailyMarketUpdateCallback {
    /**
     * This method will be called when the DailyMarketUpdate api request is completed.
     *
     * @param dailyMarketUpdateResponse the DailyMarketUpdate response
     */
    public abstract void callback(@Nonnull DailyMarketUpdateResponse dailyMarketUpdateResponse);

    /**
     * Wraps a native callback. callback() forwards the response to the native object identified by
     * nativeRef.
     */
    private static final class CppProxy extends DailyMarketUpdateCallback {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef) {
            // A zero handle is rejected here, so native methods never receive it.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        public void destroy() {
            boolean destroyed = this.destroyed.getAndSet(true);
            // getAndSet ensures nativeDestroy runs only once, even if destroy is called again or
            // also runs from finalize.
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        protected void finalize() throws java.lang.Throwable {
            destroy();
            super.finalize();
        }
        private native void nativeDestroy(long _nativeRef);

        @Override
        public void callback(DailyMarketUpdateResponse dailyMarketUpdateResponse)
        {
            native_callback(this.nativeRef, dailyMarketUpdateResponse);
        }
        private native void native_callback(long _nativeRef, DailyMarketUpdateResponse dailyMarketUpdateResponse);
    }
}
