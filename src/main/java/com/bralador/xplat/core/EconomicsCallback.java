/*
 * Declares the receiver of an EconomicsResponse; the nested CppProxy lets a native object act as
 * that receiver by holding its handle and forwarding each callback call to a JNI method.
 */
package com.bralador.xplat.core;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nonnull;

/**
 * Receives an economics response.
 */
public abstract class EconomicsCallback {

    public abstract void callback(
            @Nonnull EconomicsResponse economicsResponse);

    private static final class CppProxy extends EconomicsCallback
    {
        /**
         * Handle of the native object; the constructor rejects zero, and every native call passes
         * it back.
         */
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        public void destroy()
        {
            // getAndSet makes nativeDestroy run at most once, even when destroy is called directly
            // and again from finalize.
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }

        protected void finalize() throws java.lang.Throwable
        {
            destroy();
            super.finalize();
        }

        @Override
        public  void callback(EconomicsResponse economicsResponse)
        {
            native_callback(this.nativeRef, economicsResponse);
        }
        private native void native_callback(long _nativeRef, EconomicsResponse economicsResponse);

        private native void nativeDestroy(long nativeRef);
    }

}
