/*
 * Receives a RefreshAclResponse when a RefreshAcl request finishes. The nested CppProxy implements
 * the callback by forwarding each call, together with its stored native handle, to a native
 * method.
 */
package com.bralador.xplat.core;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nonnull;

/** This callback will be called when RefreshAcl request is completed.*/
public abstract class RefreshAclCallback {

    /** This method will be called when RefreshAcl request processed.*/
    public abstract void callback(
            /**RefreshAcl response data.*/
            @Nonnull RefreshAclResponse refreshAclResponse);

//--------------------------------------------------------------------------------------------------
// C++ PROXY
//--------------------------------------------------------------------------------------------------

    private static final class CppProxy extends RefreshAclCallback
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // A zero handle is refused at construction, so every later native call gets a nonzero
            // handle.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long _nativeRef);
        public void destroy()
        {
            // getAndSet makes destroy idempotent across threads: only the first caller sees false
            // and calls nativeDestroy. An explicit destroy followed by finalize therefore releases
            // the handle once.
            boolean wasDestroyed = destroyed.getAndSet(true);
            if (!wasDestroyed) nativeDestroy(this.nativeRef);
        }
        @Override
        protected void finalize() throws Throwable
        {
            destroy();
            super.finalize();
        }

        @Override
        public void callback(RefreshAclResponse refreshAclResponse)
        {
            native_callback(this.nativeRef, refreshAclResponse);
        }
        private native void native_callback(long _nativeRef, RefreshAclResponse refreshAclResponse);
    }
}
