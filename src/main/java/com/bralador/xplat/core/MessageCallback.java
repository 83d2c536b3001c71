/*
 * Declares a single abstract result handler taking a non-null MessageResult. CppProxy forwards
 * each result call, with its nativeRef, to native_result, and frees the handle through
 * nativeDestroy.
 */
package com.bralador.xplat.core;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nonnull;

public abstract class MessageCallback
{
    /**
     * @param result MessageResult
     */
    public abstract void result(@Nonnull MessageResult result);

    private static final class CppProxy extends MessageCallback
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // A zero handle is refused at construction.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        public void destroy()
        {
            // The atomic getAndSet ensures nativeDestroy runs at most once, whether destroy is
            // called directly, from finalize, or both.
            if (!this.destroyed.getAndSet(true))
                nativeDestroy(this.nativeRef);
        }

        @Override
        protected void finalize() throws Throwable
        {
            destroy();
            super.finalize();
        }

        @Override
        public void result(MessageResult result)
        {
            native_result(this.nativeRef, result);
        }

        private native void nativeDestroy(long nativeRef);
        private native void native_result(long nativeRef, MessageResult result);
    }
}
