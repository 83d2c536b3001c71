/*
 * Abstract Java side of a clickstream tracking service whose calls are carried out in native code.
 * Callers set a domain id and an ad id, either of which may be null, and send ClickstreamMessage
 * events with an optional completion callback. The nested CppProxy holds a native handle and
 * forwards each call to a matching native method, passing the handle along.
 */
package com.bralador.xplat.core;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

public abstract class ClickstreamApi {
    public abstract void setCdDomainId(
            @CheckForNull
            String cdDomainId);

    public abstract void setAdId(
            @CheckForNull
            String adId);

    public abstract void track(
            @Nonnull
            ClickstreamMessage message,
            @CheckForNull
            CallbackClickstreamTrack callback);

    /**
     * Wraps a non-zero native handle. destroy frees it at most once, even if called again or from
     * finalize, because the AtomicBoolean swap lets only the first caller reach nativeDestroy.
     */
    private static final class CppProxy
            extends ClickstreamApi {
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
        public void setCdDomainId(final String cdDomainId) {
            this.native_setCdDomainId(this.nativeRef, cdDomainId);
        }

        private native void native_setCdDomainId(long nativeRef, String cdDomainId);

        @Override
        public void setAdId(final String adId) {
            this.native_setAdId(this.nativeRef, adId);
        }

        private native void native_setAdId(long nativeRef, String adId);

        @Override
        public void track(final ClickstreamMessage message, final CallbackClickstreamTrack callback) {
            this.native_track(this.nativeRef, message, callback);
        }

        private native void native_track(long nativeRef, ClickstreamMessage message, CallbackClickstreamTrack callback);

        private native void nativeDestroy(long nativeRef);
    }
}
