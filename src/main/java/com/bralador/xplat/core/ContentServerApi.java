/*
 * Abstract request interface for two lookups, balances definitions by numeric id and Money Market
 * rules. Neither returns a value; each hands its result to a callback object. CppProxy implements
 * both by forwarding the call, with a stored native handle, to a native method. It releases that
 * handle through destroy, either called explicitly or from finalize, and only the first such call
 * reaches nativeDestroy.
 */
package com.bralador.xplat.core;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.CheckForNull;

/**
 * The ContentServerApi is used for retrieving various settings and definitions.
 */
public abstract class ContentServerApi {
    /**
     * Requests the balances definitions.
     *
     * @param tdaDefinitionsId identifier of the requested definitions
     * @param callback receives the result
     */
    public abstract void getBalancesDefinitions(int tdaDefinitionsId, @CheckForNull BalancesDefinitionsCallback callback);

    /**
     * Requests the Money Market rules.
     *
     * @param callback receives the result
     */
    public abstract void getMoneyMarketRules(@CheckForNull MoneyMarketDefinitionsCallback callback);

    private static final class CppProxy extends ContentServerApi {
        /**
         * Opaque handle passed on every native call; the constructor rejects zero.
         */
        private final long nativeRef;
        /**
         * Records whether the native handle has already been released, so it is not released
         * twice.
         */
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef) {
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        public void destroy() {
            // getAndSet returns the previous value, so only the first of repeated or concurrent
            // calls sees false and invokes nativeDestroy.
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        protected void finalize() throws java.lang.Throwable {
            // Releases the handle when the proxy is collected without destroy having been called;
            // after an explicit destroy this is a no-op.
            destroy();
            super.finalize();
        }
        private native void nativeDestroy(long _nativeRef);

        @Override
        public void getBalancesDefinitions(int tdaDefinitionsId, BalancesDefinitionsCallback callback)
        {
            // The callback is passed through unchanged, including null, which the abstract
            // declaration permits.
            native_getBalancesDefinitions(this.nativeRef, tdaDefinitionsId, callback);
        }
        private native void native_getBalancesDefinitions(long _nativeRef, int tdaDefinitionsId, BalancesDefinitionsCallback callback);

        @Override
        public void getMoneyMarketRules(MoneyMarketDefinitionsCallback callback)
        {
            native_getMoneyMarketRules(this.nativeRef, callback);
        }
        private native void native_getMoneyMarketRules(long _nativeRef, MoneyMarketDefinitionsCallback callback);
    }
}
