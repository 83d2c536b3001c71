/*
 * Abstract sink for page-view reports, with a nested proxy that sends each page name to a native
 * object through a stored handle. A zero handle is rejected at construction. destroy and finalize
 * share an atomic flag, so the native object is released at most once.
 */
package com.bralador.xplat.core;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nonnull;

public abstract class TaggingCallback {
    /** Report a page view. */
    public abstract void reportPageView(@Nonnull String pageName);

    private static final class CppProxy extends TaggingCallback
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
        public void reportPageView(String pageName)
        {
            // pageName goes to native code unchanged, with no check for null or empty text.
            native_reportPageView(this.nativeRef, pageName);
        }
        private native void native_reportPageView(long _nativeRef, String pageName);
    }
}
