/*
 * Declares one abstract handler that receives a non-null LifecycleState and an optional
 * ErrorResponse. The nested CppProxy implements it by forwarding each call, together with its
 * stored nativeRef handle, to a native method, and releases that handle through nativeDestroy.
 */
package com.bralador.xplat.core;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/** Represents a callback that receives an authentication state change */
public abstract class LifecycleCallback
{

    /** the life cycle state has changed */
    public abstract void lifecycleStateChanged(@Nonnull LifecycleState state, @CheckForNull ErrorResponse error);

    private static final class CppProxy extends LifecycleCallback
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // A zero handle is refused at construction, so every live proxy holds a non-zero
            // reference.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        public void destroy()
        {
            // getAndSet flips the flag atomically, so nativeDestroy runs at most once, even if
            // both destroy and finalize run or two threads race.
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
        public void lifecycleStateChanged(LifecycleState state, ErrorResponse error)
        {
            native_lifecycleStateChanged(this.nativeRef, state, error);
        }

        private native void nativeDestroy(long nativeRef);
        private native void native_lifecycleStateChanged(long nativeRef, LifecycleState state, ErrorResponse error);
    }
}
