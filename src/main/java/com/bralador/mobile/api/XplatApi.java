/*
 * Declares operations over the xplat core types: building, saving and submitting trade orders,
 * refreshAcl, and requests for history, balances, market sessions and news. It also covers option
 * strategy chains and profit-and-loss data. Methods returning void hand back nothing from the call
 * itself, so any data they fetch has to arrive some other way, such as the callback given to
 * refreshAcl.
 */
package com.bralador.mobile.api;

import com.bralador.mobile.model.LoginSession;
import com.bralador.xplat.core.AssetType;
import com.bralador.xplat.core.EquityQuote;
import com.bralador.xplat.core.MarketSessionType;
import com.bralador.xplat.core.OptionSeriesMonthInfo;
import com.bralador.xplat.core.OrderLeg;
import com.bralador.xplat.core.PlData;
import com.bralador.xplat.core.RefreshAclCallback;
import com.bralador.xplat.core.StrategyChainBuilderResponse;
import com.bralador.xplat.core.StrategyChainFilterResponse;
import com.bralador.xplat.core.StrategyType;
import com.bralador.xplat.core.TradeEditOrderRequest;
import com.bralador.xplat.core.TradeEditOrderRequestBuilderResponse;
import com.bralador.xplat.core.TradeOrderRequest;
import com.bralador.xplat.core.TradeOrderRequestBuilderResponse;
import com.bralador.xplat.core.TransactionHistoryType;

import java.util.ArrayList;
import java.util.Date;

public interface XplatApi {
	/**
	 * Returns a builder response for a new order; the next method does the same for a
	 * TradeEditOrderRequest.
	 */
	TradeOrderRequestBuilderResponse buildTradeRulesOrderRequest(
			TradeOrderRequest request);
	TradeEditOrderRequestBuilderResponse buildTradeRulesEditOrderRequest(
			TradeEditOrderRequest editRequest);
	void saveTradeRequest(TradeOrderRequest ticket);
	/**
	 * Unlike saveTradeRequest, this takes a requestId that the caller passes in along with the
	 * ticket.
	 */
	void submitTradeRequest(TradeOrderRequest ticket, long requestId);
	void refreshAcl(RefreshAclCallback callback);
	void getTransactionHistory(String tag, LoginSession.Account account,
			Date startDate, Date endDate, TransactionHistoryType type,
			boolean useMdsVersion);
	void getDashboardMarketSession(AssetType assetType,
			ArrayList<MarketSessionType> types);
	void getBalances(String tag, boolean useMdsVersion);
	StrategyChainBuilderResponse getStrategyChain(String symbol,
			StrategyType strategyType, int expirationType,
			double spread, OptionSeriesMonthInfo minExpiration, OptionSeriesMonthInfo maxExpiration);
	boolean showStrategyDates(StrategyType type);
	boolean showStrategyIntervals(StrategyType type);
	String getStrategyType(StrategyType strategyType);
	String getStrategyIcon(StrategyType strategyType);
	/**
	 * Takes the order legs, an equity quote, a price range from minPrice to maxPrice and a step
	 * interval, and returns the resulting points as a single PlData.
	 */
	PlData getProfitLossDataPoints(ArrayList<OrderLeg> legs,
			EquityQuote quote, double minPrice, double maxPrice,
			double interval);
	boolean isOptionChainInCache(String symbol);
	StrategyChainFilterResponse getStrategyFilters(String symbol,
			int equityLastSale);
	void getMarketSession(AssetType assetType);
	void getDailyMarketUpdateNews();
	void getMDSOptionChain(String symbol, int contractType, boolean forceRefresh);
	void buildTradeRules();
    boolean isCloseOrder(ArrayList<OrderLeg> legs);
}
