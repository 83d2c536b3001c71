/*
 * Declares a one-method callback taking a flag for whether startup tutorial screens should appear,
 * plus a private proxy that forwards that call over JNI to a native object named by a long handle,
 * releasing the handle once.
 */
package com.bralador.xplat.core;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 Call back to show the onboarding workflow (startup tutorial screens)
*/
public abstract class ShowOnboardingCallback {
    /**
     @param shouldShow true to show the onboarding workflow
    */
    public abstract void showOnboarding(boolean shouldShow);

    private static final class CppProxy extends ShowOnboardingCallback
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
            // getAndSet makes the release happen once even if destroy and finalize both run or
            // race.
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        protected void finalize() throws Throwable
        {
            destroy();
            super.finalize();
        }

        @Override
        public void showOnboarding(boolean shouldShow)
        {
            native_showOnboarding(this.nativeRef, shouldShow);
        }
        private native void native_showOnboarding(long _nativeRef, boolean shouldShow);

        private native void nativeDestroy(long nativeRef);
    }
}
