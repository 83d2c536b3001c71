/*
 * Declares the quote operations as an abstract API and gives one private implementation, CppProxy,
 * which forwards every call unchanged to a native function together with a stored native handle.
 * Price history, option chains and quotes return nothing directly; their results go to the
 * callback object passed in, which the annotations allow to be null. The two strategy calculations
 * instead return a non-null node synchronously. The proxy keeps no state but the handle and a
 * destroyed flag, so any option-chain cache that clearOptionChainCache and isOptionChainInCache
 * work on lives behind that handle rather than in Java fields.
 */
package com.bralador.xplat.core;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

public abstract class QuoteApi {

    /**
     * Returns immediately with no value; the outcome is delivered through the callback, and a null
     * callback is permitted by the annotation.
     */
    public abstract void getPriceHistory(@Nonnull PriceHistoryRequest priceHistoryRequest, @CheckForNull PriceHistoryCallback callback);

    /**
     * The requestType code is passed through as a plain int with no validation in the proxy, so
     * any range check happens behind the native call.
     */
    public abstract void binaryOptionChain(@Nonnull String symbol, int requestType, @CheckForNull CallbackBinaryOptionChain callback);

    /**
     * Takes the same argument types and the same callback type as binaryOptionChain, so one
     * callback implementation can serve both kinds of chain request.
     */
    public abstract void mdsOptionChain(@Nonnull String symbol, int requestType, @CheckForNull CallbackBinaryOptionChain callback);

    /**
     * Synchronous, unlike the fetch methods: the computed node is the return value and is declared
     * never null, so callers need no null check.
     */
    @Nonnull
    public abstract StrategyChainNode calculateStrategyNodeProfitLoss(@Nonnull StrategyChainNode node, @Nonnull StrategyType strategyType);

    @Nonnull
    public abstract StrategyChainNode calculateStrategyNodeGreeks(@Nonnull StrategyChainNode node);

    /**
     * Paired with isOptionChainInCache, which reports per symbol whether a chain is currently
     * held.
     */
    public abstract void clearOptionChainCache();

    public abstract boolean isOptionChainInCache(@Nonnull String symbol);

    /**
     * The proxy names this parameter symbolIds; the list is handed to native code as the same
     * ArrayList reference.
     */
    public abstract void getSnapQuote(@Nonnull ArrayList<String> symbols, @CheckForNull CallbackQuoteVariant callback);

    public abstract void getRealtimeSnapQuote(@Nonnull ArrayList<String> symbols, @CheckForNull CallbackQuoteVariant callback);

    public abstract void getQuoteDetails(@Nonnull String symbolId, @CheckForNull CallbackQuoteVariant callback);

    /**
     * Wraps a native object identified by nativeRef, and every overridden method passes that
     * handle as the first argument to its matching native_ method.
     */
    private static final class CppProxy extends QuoteApi
    {
        private final long nativeRef;
        /**
         * Shared by destroy and finalize so that the native release runs at most once per proxy,
         * whichever path reaches it first.
         */
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // A zero handle is rejected here, so every constructed proxy holds a non-zero
            // nativeRef for its whole life.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long nativeRef);
        public void destroy()
        {
            // getAndSet atomically returns the old value and marks the proxy destroyed, so with
            // two concurrent calls, or an explicit destroy followed by finalization, only the
            // first sees false and calls nativeDestroy. Destroy only sets the flag; later method
            // calls are not blocked and still pass the same handle.
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        @Override
        protected void finalize() throws Throwable
        {
            // Releases the native object when the garbage collector finalizes a proxy that was
            // never destroyed explicitly; the flag makes this a no-op otherwise.
            destroy();
            super.finalize();
        }

        @Override
        public void getPriceHistory(PriceHistoryRequest priceHistoryRequest, PriceHistoryCallback callback)
        {
            native_getPriceHistory(this.nativeRef, priceHistoryRequest, callback);
        }
        private native void native_getPriceHistory(long nativeRef, PriceHistoryRequest priceHistoryRequest, PriceHistoryCallback callback);

        @Override
        public void binaryOptionChain(String symbol, int requestType, CallbackBinaryOptionChain callback)
        {
            native_binaryOptionChain(this.nativeRef, symbol, requestType, callback);
        }
        private native void native_binaryOptionChain(long nativeRef, String symbol, int requestType, CallbackBinaryOptionChain callback);

        @Override
        public void mdsOptionChain(String symbol, int requestType, CallbackBinaryOptionChain callback)
        {
            native_mdsOptionChain(this.nativeRef, symbol, requestType, callback);
        }
        private native void native_mdsOptionChain(long nativeRef, String symbol, int requestType, CallbackBinaryOptionChain callback);

        @Override
        public StrategyChainNode calculateStrategyNodeProfitLoss(StrategyChainNode node, StrategyType strategyType)
        {
            return native_calculateStrategyNodeProfitLoss(this.nativeRef, node, strategyType);
        }
        private native StrategyChainNode native_calculateStrategyNodeProfitLoss(long nativeRef, StrategyChainNode node, StrategyType strategyType);

        @Override
        public StrategyChainNode calculateStrategyNodeGreeks(StrategyChainNode node)
        {
            return native_calculateStrategyNodeGreeks(this.nativeRef, node);
        }
        private native StrategyChainNode native_calculateStrategyNodeGreeks(long nativeRef, StrategyChainNode node);

        @Override
        public void clearOptionChainCache()
        {
            native_clearOptionChainCache(this.nativeRef);
        }
        private native void native_clearOptionChainCache(long nativeRef);

        @Override
        public boolean isOptionChainInCache(String symbol)
        {
            return native_isOptionChainInCache(this.nativeRef, symbol);
        }
        private native boolean native_isOptionChainInCache(long nativeRef, String symbol);

        @Override
        public void getSnapQuote(ArrayList<String> symbolIds, CallbackQuoteVariant callback)
        {
            native_getSnapQuote(this.nativeRef, symbolIds, callback);
        }
        private native void native_getSnapQuote(long nativeRef, ArrayList<String> symbolIds, CallbackQuoteVariant callback);

        @Override
        public void getRealtimeSnapQuote(ArrayList<String> symbolIds, CallbackQuoteVariant callback)
        {
            native_getRealtimeSnapQuote(this.nativeRef, symbolIds, callback);
        }
        private native void native_getRealtimeSnapQuote(long nativeRef, ArrayList<String> symbolIds, CallbackQuoteVariant callback);

        @Override
        public void getQuoteDetails(String symbolId, CallbackQuoteVariant callback)
        {
            native_getQuoteDetails(this.nativeRef, symbolId, callback);
        }
        private native void native_getQuoteDetails(long nativeRef, String symbolId, CallbackQuoteVariant callback);
    }
}
