/*
 * Declares an abstract threading service covering main-thread checks, dispatch to the main thread,
 * delayed runs, named thread creation and sleep. Its one concrete subclass forwards every call to
 * a native method. Callers hold a PlatformThreads reference, and the private CppProxy passes its
 * long handle as the first argument of each native call. That handle is in use from construction
 * until destroy releases it.
 */
package com.bralador.xplat.core;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

public abstract class PlatformThreads
{
    /**
     * Returns a boxed Boolean marked CheckForNull, so callers must handle null as well as true and
     * false before unboxing.
     */
    @CheckForNull
    public abstract Boolean isMainThread();

    public abstract void runOnMainThread(@CheckForNull ThreadFunc f);

    public abstract void runDelayed(@Nonnull String id, @CheckForNull ThreadFunc f, long delay);

    public abstract void createThread(@Nonnull String id, @CheckForNull ThreadFunc f);

    public abstract void sleep(long amount);

    private static final class CppProxy extends PlatformThreads
    {
        /**
         * Set once by destroy, so the native release runs at most once even when destroy is called
         * repeatedly or races with finalize.
         */
        private final AtomicBoolean destroyed = new AtomicBoolean(false);
        private final long nativeRef;
        private CppProxy(long nativeRef)
        {
            // A zero handle is refused up front, so every later native call receives a nonzero
            // reference.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        public void destroy()
        {
            // getAndSet swaps in true and returns the old value atomically, so only the first
            // caller sees false and reaches nativeDestroy.
            if (!this.destroyed.getAndSet(true))
                this.nativeDestroy(this.nativeRef);
        }
        @Override
        protected void finalize() throws Throwable 
        {
            // Releasing here covers proxies dropped without an explicit destroy call; after an
            // earlier destroy the flag makes this a no-op.
            destroy();
            super.finalize();
        }

        @Override
        public void createThread(String id, ThreadFunc f)
        {
            this.native_createThread(this.nativeRef, id, f);
        }
        @Override
        public void runDelayed(String id, ThreadFunc f, long delay)
        {
            this.native_runDelayed(this.nativeRef, id, f, delay);
        }
        @Override
        public void runOnMainThread(ThreadFunc f)
        {
            this.native_runOnMainThread(this.nativeRef, f);
        }
        @Override
        public Boolean isMainThread()
        {
            return this.native_isMainThread(this.nativeRef);
        }
        @Override
        public void sleep(long amount)
        {
            this.native_sleep(this.nativeRef, amount);
        }
        private native void nativeDestroy(long nativeRef);
        private native void native_createThread(long _nativeRef, String id, ThreadFunc f);
        private native void native_runDelayed(long _nativeRef, String id, ThreadFunc f, long delay);
        private native void native_runOnMainThread(long _nativeRef, ThreadFunc f);
        private native Boolean native_isMainThread(long _nativeRef);
        private native void native_sleep(long _nativeRef, long amount);
    }
}
