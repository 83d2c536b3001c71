/*
 * Requests Markets Research Overview data for one MarketSessionType and delivers it through a
 * CallbackResearchOverview. The nested CppProxy forwards the request, with its stored native
 * handle, to a native method. destroy and finalize both go through one atomic flag, so
 * nativeDestroy runs at most once.
 */
package com.bralador.xplat.core;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/** Queries Overviews Data Stores */
public abstract class ResearchOverviewApi {
    /**
     * Get Markets Research Overview data for a specified session
     */
    public abstract void getResearchOverview(
            /**REQUIRED: desired market session with which to determine overview data*/
            @Nonnull MarketSessionType sessionType,
            /**REQUIRED: callback*/
            @CheckForNull CallbackResearchOverview callback);

//--------------------------------------------------------------------------------------------------
// C++ PROXY
//--------------------------------------------------------------------------------------------------

    private static final class CppProxy extends ResearchOverviewApi
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // A zero handle is rejected so that every native call made through this proxy carries
            // a nonzero handle.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long _nativeRef);
        public void destroy()
        {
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
        public void getResearchOverview(MarketSessionType sessionType, CallbackResearchOverview callback)
        {
            native_getResearchOverview(this.nativeRef, sessionType, callback);
        }
        private native void native_getResearchOverview(long _nativeRef, MarketSessionType sessionType, CallbackResearchOverview callback);
    }
}
