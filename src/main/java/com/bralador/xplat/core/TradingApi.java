package com.bralador.xplat.core;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * Service to retrieve information about trading, such as rules and stock option chains.
 * To present stock option strategies, use {@link #getStrategyForSymbol}
 */
public abstract class TradingApi {

    /**
     * Returns: Strategy type from {@link OrderLeg} array.
     */
    public abstract @Nonnull StrategyType getStrategyType(@Nonnull ArrayList<OrderLeg> legs);

    /**
     * Returns: Strategy label from {@link StrategyType}.
     */
    public abstract @Nonnull String getStrategyLabel(@Nonnull StrategyType strategyType);

    /**
     * Returns: Strategy icon from {@link StrategyType}.
     */
    public abstract @Nonnull String getStrategyIcon(@Nonnull StrategyType strategyType);

    /**
     * Returns: True if the strategy shows date options; otherwise, false.
     */
    public abstract boolean getShowStrategyDates(@Nonnull StrategyType strategyType);

    /**
     * Returns: True if the strategy shows intervals; otherwise, false.
     */
    public abstract boolean getShowStrategyIntervals(@Nonnull StrategyType strategyType);

    /**
     * Gets the action type of the label.
     * @return Action type for the given label.
     */
    public abstract @Nonnull OrderAction getActionTypeForLabel(@Nonnull String label);

    /**
     * Gets the label of a given action type.
     * @return Label for the given action type.
     */
    public abstract @Nonnull String getLabelForActionType(@Nonnull OrderAction actionType);

    /**
     * Gets profit/loss data points for the given legs over a price range at regular intervals.
     * @param legs Strategy legs for which to graph metrics.
     * @param underlyingEquityQuote The underlying equity quote.
     * @param minRange The lower end of the range
     * @param maxRange The upper end of the range
     * @param interval Step between data points
     */
    public abstract @Nonnull PlData getProfitLossDataPoints(
            @Nonnull ArrayList<OrderLeg> legs,
            @Nonnull EquityQuote underlyingEquityQuote,
            double minRange, double maxRange,
            double interval);


    /**
     * Gets an option chain for the given symbol and fits it to the requested strategy.
     * @param symbol The equity symbol to look up an option chain for.
     * @param strategyType The desired strategy to use to fit the option chain of strikes
     * @param nearStrikes The count of near strikes.
     * @param underlyingPrice The latest known price of the underlying equity.
     * @param firstOptionSeriesMonthInfo The first expiry month for gathering option chain data
     * @param secondOptionSeriesMonthInfo The second expiry month for gathering option chain data
     */
    public abstract @Nonnull StrategyChainBuilderResponse getStrategyForSymbol(@Nonnull String symbol,
                                                                               @Nonnull StrategyType strategyType,
                                                                               int nearStrikes,
                                                                               double underlyingPrice,
                                                                               @CheckForNull OptionSeriesMonthInfo firstOptionSeriesMonthInfo,
                                                                               @CheckForNull OptionSeriesMonthInfo secondOptionSeriesMonthInfo);

    /**
     * Extracts option legs from a StrategyChainNode.
     * @param strategyChainNode Strategy Chain node for which order legs can be constructed.
     * @return Order Legs found on the {@link StrategyChainNode}.
     */
    public abstract @Nonnull ArrayList<OrderLeg> getOrderLegsFromStrategyNode(@Nonnull StrategyChainNode strategyChainNode);

    /**
     * Gets strategy chain constraints for a symbol.
     * @param symbol The equity symbol to look up a strategy chain response for.
     * @param nearStrikes The count of near strikes.
     * @return {@link StrategyChainFilterResponse}
     */
    public abstract @Nonnull StrategyChainFilterResponse getStrategyChainFiltersForSymbol(@Nonnull String symbol, int nearStrikes);

    /**
     * Build trade rules order request.
     * @param tradeOrderRequest {@link TradeOrderRequest}
     * @return {@link TradeOrderRequestBuilderResponse}
     */
    public abstract @Nonnull TradeOrderRequestBuilderResponse buildTradeRulesOrderRequest(
            @Nonnull TradeOrderRequest tradeOrderRequest);

    /**
     * Build trade rules edit order request.
     * @param tradeEditOrderRequest {@link TradeEditOrderRequest}
     * @return {@link TradeEditOrderRequestBuilderResponse}
     */
    public abstract @Nonnull TradeEditOrderRequestBuilderResponse buildTradeRulesEditOrderRequest(
            @Nonnull TradeEditOrderRequest tradeEditOrderRequest);

    /**
     * Finds a trade identified by the given TradeFinderQueryWrapper.
     * @param tradeFinderQueryWrapper {@link TradeFinderQueryWrapper}
     * @param callback {@link CallbackTradeFinder}
     */
    public abstract void findTrade(@Nonnull TradeFinderQueryWrapper tradeFinderQueryWrapper,
                                   @CheckForNull CallbackTradeFinder callback);

    /**
     * Saves a trade request for the given trade order request.
     * @param tradeOrderRequest {@link TradeOrderRequest}
     * @param callback {@link CallbackSaveTradeRequest}
     */
    public abstract void saveTradeRequest(@Nonnull TradeOrderRequest tradeOrderRequest,
                                          @CheckForNull CallbackSaveTradeRequest callback);

    /**
     * Submits a trade request for the given trade order request.
     * @param tradeOrderRequest {@link TradeOrderRequest}
     * @param streamerTransactionId Transaction id sent with the request.
     * @param callback {@link CallbackSubmitTradeRequest}
     */
    public abstract void submitTradeRequest(@Nonnull TradeOrderRequest tradeOrderRequest,
                                            long streamerTransactionId,
                                            @CheckForNull CallbackSubmitTradeRequest callback);

    /**
     * The method is called to determine if an order is a closing order
     * @param legs Existing order legs to be processed
     * @return Boolean indicating if the order is a closing order
     */
    public abstract boolean isCloseOrder(@Nonnull ArrayList<OrderLeg> legs);

    /**
     * The Java side of a native TradingApi object. It holds a handle and forwards each abstract
     * method to a matching native_ method, passing the handle first. The behaviour of each call,
     * including how null callbacks or null month infos are treated, is decided by the native
     * implementation.
     */
    private static final class CppProxy extends TradingApi
    {
        /**
         * An opaque handle that is never zero once constructed. It is never changed, not even by
         * destroy().
         */
        private final long nativeRef;
        /**
         * Ensures the native release runs at most once, however many times destroy() is reached.
         */
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        /**
         * Private, so no Java code outside TradingApi can construct a proxy.
         */
        private CppProxy(long nativeRef)
        {
            // A zero handle is rejected up front, so every later native call receives a nonzero
            // reference.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        /**
         * Idempotent across threads: getAndSet lets exactly one caller, explicit or the finalizer,
         * reach nativeDestroy. The forwarding methods below never consult destroyed and keep
         * passing the same handle. The proxy must therefore not be used after this returns.
         */
        public void destroy()
        {
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        private native void nativeDestroy(long _nativeRef);

        /**
         * Releases the native object at garbage collection if destroy() was not called first. If
         * destroy() was already called, this does nothing beyond super.finalize(). When, or
         * whether, the JVM runs a finalizer is not guaranteed, so an explicit destroy() is the
         * only prompt release.
         */
        protected void finalize() throws java.lang.Throwable
        {
            destroy();
            super.finalize();
        }

        public StrategyType getStrategyType(ArrayList<OrderLeg> legs)
        {
            return native_getStrategyType(this.nativeRef, legs);
        }
        private native StrategyType native_getStrategyType(long _nativeRef, ArrayList<OrderLeg> legs);

        public String getStrategyLabel(StrategyType strategyType)
        {
            return native_getStrategyLabel(this.nativeRef, strategyType);
        }
        private native String native_getStrategyLabel(long _nativeRef, StrategyType strategyType);

        public String getStrategyIcon(StrategyType strategyType)
        {
            return native_getStrategyIcon(this.nativeRef, strategyType);
        }
        private native String native_getStrategyIcon(long _nativeRef, StrategyType strategyType);

        public boolean getShowStrategyDates(StrategyType strategyType)
        {
            return native_getShowStrategyDates(this.nativeRef, strategyType);
        }
        private native boolean native_getShowStrategyDates(long _nativeRef, StrategyType strategyType);

        public boolean getShowStrategyIntervals(StrategyType strategyType)
        {
            return native_getShowStrategyIntervals(this.nativeRef, strategyType);
        }
        private native boolean native_getShowStrategyIntervals(long _nativeRef, StrategyType strategyType);

        public OrderAction getActionTypeForLabel(String label)
        {
            return native_getActionTypeForLabel(this.nativeRef, label);
        }
        private native OrderAction native_getActionTypeForLabel(long _nativeRef, String label);

        public String getLabelForActionType(OrderAction actionType)
        {
            return native_getLabelForActionType(this.nativeRef, actionType);
        }
        private native String native_getLabelForActionType(long _nativeRef, OrderAction actionType);

        /**
         * The last argument, named increment here, is the interval step of the abstract
         * declaration. minRange, maxRange and increment are forwarded unchanged, with no ordering,
         * sign or zero check on the Java side.
         */
        public PlData getProfitLossDataPoints(ArrayList<OrderLeg> legs,
                                              EquityQuote underlyingEquityQuote,
                                              double minRange,
                                              double maxRange,
                                              double increment)
        {
            return native_getProfitLossDataPoints(this.nativeRef, legs, underlyingEquityQuote, minRange, maxRange, increment);
        }
        private native PlData native_getProfitLossDataPoints(long _nativeRef, ArrayList<OrderLeg> legs,
                                                             EquityQuote underlyingEquityQuote, double minRange,
                                                             double maxRange,
                                                             double increment);

        /**
         * Either month-info argument may be null under the abstract contract, and both are
         * forwarded as given.
         */
        public StrategyChainBuilderResponse getStrategyForSymbol(String symbol, StrategyType strategyType,
                                                                 int nearStrikes,
                                                                 double underlyingPrice,
                                                                 OptionSeriesMonthInfo firstOptionSeriesMonthInfo,
                                                                 OptionSeriesMonthInfo secondOptionSeriesMonthInfo)
        {
            return native_getStrategyForSymbol(this.nativeRef, symbol, strategyType, nearStrikes, underlyingPrice, firstOptionSeriesMonthInfo, secondOptionSeriesMonthInfo);
        }
        private native StrategyChainBuilderResponse native_getStrategyForSymbol(long _nativeRef, String symbol,
                                                                                StrategyType strategyType,
                                                                                int nearStrikes,
                                                                                double underlyingPrice,
                                                                                OptionSeriesMonthInfo firstOptionSeriesMonthInfo,
                                                                                OptionSeriesMonthInfo secondOptionSeriesMonthInfo);

        public ArrayList<OrderLeg> getOrderLegsFromStrategyNode(StrategyChainNode strategyChainNode)
        {
            return native_getOrderLegsFromStrategyNode(this.nativeRef, strategyChainNode);
        }
        private native ArrayList<OrderLeg> native_getOrderLegsFromStrategyNode(long _nativeRef, StrategyChainNode strategyChainNode);

        public StrategyChainFilterResponse getStrategyChainFiltersForSymbol(String symbol, int nearStrikes)
        {
            return native_getStrategyChainFiltersForSymbol(this.nativeRef, symbol, nearStrikes);
        }
        private native StrategyChainFilterResponse native_getStrategyChainFiltersForSymbol(long _nativeRef,
                                                                                           String symbol,
                                                                                           int nearStrikes);

        public TradeOrderRequestBuilderResponse buildTradeRulesOrderRequest(TradeOrderRequest tradeOrderRequest)
        {
            return native_buildTradeRulesOrderRequest(this.nativeRef, tradeOrderRequest);
        }
        private native TradeOrderRequestBuilderResponse native_buildTradeRulesOrderRequest(long _nativeRef,
                                                                                           TradeOrderRequest tradeOrderRequest);

        public TradeEditOrderRequestBuilderResponse buildTradeRulesEditOrderRequest(TradeEditOrderRequest tradeEditOrderRequest)
        {
            return native_buildTradeRulesEditOrderRequest(this.nativeRef, tradeEditOrderRequest);
        }
        private native TradeEditOrderRequestBuilderResponse native_buildTradeRulesEditOrderRequest(long _nativeRef,
                                                                                                   TradeEditOrderRequest tradeEditOrderRequest);

        /**
         * requestId carries the streamerTransactionId of the abstract signature unchanged.
         */
        public void submitTradeRequest(TradeOrderRequest tradeOrderRequest, long requestId, CallbackSubmitTradeRequest callback)
        {
            native_submitTradeRequest(this.nativeRef, tradeOrderRequest, requestId, callback);
        }
        private native void native_submitTradeRequest(long _nativeRef, TradeOrderRequest tradeOrderRequest,
                                                       long requestId, CallbackSubmitTradeRequest callback);

        public void saveTradeRequest(TradeOrderRequest tradeOrderRequest, CallbackSaveTradeRequest callback)
        {
            native_saveTradeRequest(this.nativeRef, tradeOrderRequest, callback);
        }
        private native void native_saveTradeRequest(long _nativeRef, TradeOrderRequest tradeOrderRequest,
                                                    CallbackSaveTradeRequest callback);

        public void findTrade(TradeFinderQueryWrapper tradeFinderQueryWrapper, CallbackTradeFinder callback)
        {
            native_findTrade(this.nativeRef, tradeFinderQueryWrapper, callback);
        }
        private native void native_findTrade(long _nativeRef, TradeFinderQueryWrapper tradeFinderQueryWrapper,
                                             CallbackTradeFinder callback);

        public boolean isCloseOrder(ArrayList<OrderLeg> legs)
        {
            return native_isCloseOrder(this.nativeRef, legs);
        }
        private native boolean native_isCloseOrder(long _nativeRef, ArrayList<OrderLeg> legs);
    }
}
