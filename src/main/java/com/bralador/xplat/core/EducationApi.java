/*
 * Declares three education requests, each taking a callback argument, and a nested CppProxy that
 * implements them by forwarding to native methods through JNI. The proxy holds a native handle for
 * its lifetime: every forwarded call passes that handle, and destroy releases it once, whether it
 * is called directly or reached through finalize.
 */
package com.bralador.xplat.core;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * The methods exposed by this service will provide data in the context of education page,
 * including but not limited to playlists and categories
 *
 */
public abstract class EducationApi {

    public abstract void getEducationPlaylist(
            @CheckForNull CallbackEducationPlaylist callbackEducationPlaylist);

    public abstract void getVideoDisclosures(
            @CheckForNull CallbackVideoDisclosures callbackVideoDisclosures);

    /**
     * Unlike the other two requests, this one also takes a VideoPlatformType, which is marked
     * required, while the callback may still be null.
     */
    public abstract void getHowToVideoPlaylist(
            @CheckForNull CallbackEducationPlaylist callbackHowToVideoPlaylist,
            @Nonnull VideoPlatformType videoPlatformType);

    private static final class CppProxy extends EducationApi
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // Zero is rejected up front, so every later native call receives a nonzero handle.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        public void destroy()
        {
            // The atomic flip guards against a double release when destroy and finalize both run,
            // including on different threads.
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }

        protected void finalize() throws java.lang.Throwable
        {
            destroy();
            super.finalize();
        }

        @Override
        public  void getEducationPlaylist(CallbackEducationPlaylist callbackEducationPlaylist)
        {
            native_getEducationPlaylist(this.nativeRef, callbackEducationPlaylist);
        }
        private native void native_getEducationPlaylist(long _nativeRef, CallbackEducationPlaylist callbackEducationPlaylist);

        @Override
        public  void getVideoDisclosures(CallbackVideoDisclosures callbackVideoDisclosures)
        {
            native_getVideoDisclosures(this.nativeRef, callbackVideoDisclosures);
        }
        private native void native_getVideoDisclosures(long _nativeRef, CallbackVideoDisclosures callbackVideoDisclosures);

        @Override
        public  void getHowToVideoPlaylist(CallbackEducationPlaylist callbackHowToVideoPlaylist, VideoPlatformType videoPlatformType)
        {
            // Both arguments pass through unchanged and in the same order, together with the
            // handle.
            native_getHowToVideoPlaylist(this.nativeRef, callbackHowToVideoPlaylist, videoPlatformType);
        }
        private native void native_getHowToVideoPlaylist(long _nativeRef, CallbackEducationPlaylist callbackHowToVideoPlaylist, VideoPlatformType videoPlatformType);

        private native void nativeDestroy(long nativeRef);
    }

}
