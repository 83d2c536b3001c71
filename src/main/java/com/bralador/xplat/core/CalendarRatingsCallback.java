/*
 * Delivers a CalendarRatingsResponse to an observer through callback. CppProxy lets a native
 * object act as the observer. Each callback call is forwarded with the stored native handle, and
 * the handle is freed at most once by destroy, which finalize also triggers.
 */
package com.bralador.xplat.core;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nonnull;

/**
 * Interface implemented by observers of calendar ratings API queries.
 */
@SuppressWarnings("deprecation")
public abstract class CalendarRatingsCallback {

    public abstract void callback(@Nonnull CalendarRatingsResponse calendarRatingsResponse);

    private static final class CppProxy extends CalendarRatingsCallback {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef) {
            // A zero handle is rejected at construction, so every proxy that exists holds a
            // nonzero handle to forward calls with and to destroy.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        public void destroy() {
            boolean destroyed = this.destroyed.getAndSet(true);
            // getAndSet returns the previous flag, so only the first destroy, whether called
            // directly or from finalize, calls nativeDestroy.
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        protected void finalize() throws Throwable {
            destroy();
            super.finalize();
        }

        @Override
        public void callback(@Nonnull CalendarRatingsResponse calendarRatingsResponse) {
            native_callback(this.nativeRef, calendarRatingsResponse);
        }
        private native void native_callback(long _nativeRef,
            CalendarRatingsResponse calendarRatingsResponse);

        private native void nativeDestroy(long nativeRef);
    }
}
