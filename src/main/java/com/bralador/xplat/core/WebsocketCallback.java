/*
 * A Websocket receives one of these in open and reports the connection's events through its three
 * methods. When the callback is a CppProxy, each event is forwarded with the stored native
 * reference to the matching native method. That reference is freed once, on destroy or on
 * finalization.
 */
package com.bralador.xplat.core;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * Receives the events of a Websocket: opened, a text message, closed (with the reason, or null).
 * CppProxy lets a native object implement this callback.
 */
public abstract class WebsocketCallback {
    public abstract void onOpen();

    public abstract void onReceiveText(@Nonnull String message);

    public abstract void onClose(@CheckForNull String error);

    private static final class CppProxy extends WebsocketCallback
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // A zero reference is refused, so the native methods never receive it.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        public void destroy()
        {
            // getAndSet lets only the first of destroy or finalize free the native object, even
            // across threads.
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }

        protected void finalize() throws Throwable
        {
            destroy();
            super.finalize();
        }

        @Override
        public void onOpen()
        {
            native_onOpen(this.nativeRef);
        }

        @Override
        public void onReceiveText(String message)
        {
            native_onReceiveText(this.nativeRef, message);
        }

        @Override
        public void onClose(String error)
        {
            // A null error is handed to native_onClose as it is.
            native_onClose(this.nativeRef, error);
        }

        private native void nativeDestroy(long nativeRef);
        private native void native_onOpen(long _nativeRef);
        private native void native_onReceiveText(long _nativeRef, String message);
        private native void native_onClose(long _nativeRef, String error);
    }
}
