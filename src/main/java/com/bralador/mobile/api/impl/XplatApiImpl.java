/*
 * Adapts the app's trading, quote, market-hours, account, calendar and research calls onto the
 * sub-APIs of the core library returned by XplatCoreLib.getXplatCore(). Methods that return a
 * value call the library and hand its result straight back on the caller's thread. Asynchronous
 * methods pass an anonymous callback that wraps the library's response in a matching event type
 * and posts it through Base.postEvent, so screens receive results by listening for that event
 * rather than through a return value. The class keeps no fields; each call reads the core afresh
 * and assumes it is loaded, since no method here checks it for null.
 */
package com.bralador.mobile.api.impl;

import com.bralador.mobile.Base;
import com.bralador.mobile.CoreSettings;
import com.bralador.mobile.api.XplatApi;
import com.bralador.mobile.event.OrderSaveEvent;
import com.bralador.mobile.event.OrderSubmitEvent;
import com.bralador.mobile.events.BalanceHistoryResponseEvent;
import com.bralador.mobile.events.CalendarConferencesResponseEvent;
import com.bralador.mobile.events.CalendarCountForNextQuarterEvent;
import com.bralador.mobile.events.CalendarDividendsResponseEvent;
import com.bralador.mobile.events.CalendarEarningsResponseEvent;
import com.bralador.mobile.events.CalendarEconomicsResponseEvent;
import com.bralador.mobile.events.CalendarEventCountForAllSymbolsResponseEvent;
import com.bralador.mobile.events.CalendarEventCountForDateResponseEvent;
import com.bralador.mobile.events.CalendarEventCountResponseEvent;
import com.bralador.mobile.events.CalendarIposResponseEvent;
import com.bralador.mobile.events.CalendarPositionForNextQuarterEvent;
import com.bralador.mobile.events.CalendarRatingsResponseEvent;
import com.bralador.mobile.events.CalendarSplitsResponseEvent;
import com.bralador.mobile.events.DailyMarketUpdateEvent;
import com.bralador.mobile.events.MarketHoursResponseEvent;
import com.bralador.mobile.events.MarketSessionResponseEvent;
import com.bralador.mobile.events.OptionChainXplatEvent;
import com.bralador.mobile.events.TodaysCalendarCountEvent;
import com.bralador.mobile.events.TodaysCalendarCountForAllSymbolsEvent;
import com.bralador.mobile.events.TransactionHistoryResponseEvent;
import com.bralador.mobile.model.LoginSession;
import com.bralador.mobile.util.Util;
import com.bralador.xplat.core.AssetType;
import com.bralador.xplat.core.BalanceHistoryCallback;
import com.bralador.xplat.core.BalanceHistoryRange;
import com.bralador.xplat.core.BalanceHistoryResponse;
import com.bralador.xplat.core.BinaryOptionChainResponse;
import com.bralador.xplat.core.CalendarRatingsCallback;
import com.bralador.xplat.core.CalendarRatingsResponse;
import com.bralador.xplat.core.CallbackBinaryOptionChain;
import com.bralador.xplat.core.CallbackMarketHours;
import com.bralador.xplat.core.CallbackSaveTradeRequest;
import com.bralador.xplat.core.CallbackSubmitTradeRequest;
import com.bralador.xplat.core.ConferenceCallback;
import com.bralador.xplat.core.ConferenceCondition;
import com.bralador.xplat.core.ConferenceResponse;
import com.bralador.xplat.core.DailyMarketUpdateCallback;
import com.bralador.xplat.core.DailyMarketUpdateResponse;
import com.bralador.xplat.core.DividendCallback;
import com.bralador.xplat.core.DividendResponse;
import com.bralador.xplat.core.DividendSortFields;
import com.bralador.xplat.core.DividendsConditions;
import com.bralador.xplat.core.EarningsCallback;
import com.bralador.xplat.core.EarningsConditions;
import com.bralador.xplat.core.EarningsResponse;
import com.bralador.xplat.core.EarningsSortFields;
import com.bralador.xplat.core.EconomicsCallback;
import com.bralador.xplat.core.EconomicsResponse;
import com.bralador.xplat.core.EconomicsSortFields;
import com.bralador.xplat.core.EquityQuote;
import com.bralador.xplat.core.EventCountCallback;
import com.bralador.xplat.core.EventCountResponse;
import com.bralador.xplat.core.IposCallback;
import com.bralador.xplat.core.IposResponse;
import com.bralador.xplat.core.IposSortFields;
import com.bralador.xplat.core.MarketHoursResponse;
import com.bralador.xplat.core.MarketSession;
import com.bralador.xplat.core.MarketSessionType;
import com.bralador.xplat.core.OptionSeriesMonthInfo;
import com.bralador.xplat.core.OrderLeg;
import com.bralador.xplat.core.PlData;
import com.bralador.xplat.core.RatingsConditions;
import com.bralador.xplat.core.RatingsSortFields;
import com.bralador.xplat.core.RefreshAclCallback;
import com.bralador.xplat.core.SaveTradeResponse;
import com.bralador.xplat.core.SortOrder;
import com.bralador.xplat.core.SplitsCallback;
import com.bralador.xplat.core.SplitsResponse;
import com.bralador.xplat.core.SplitsSortFields;
import com.bralador.xplat.core.StrategyChainBuilderResponse;
import com.bralador.xplat.core.StrategyChainFilterResponse;
import com.bralador.xplat.core.StrategyType;
import com.bralador.xplat.core.SubmitTradeResponse;
import com.bralador.xplat.core.TradeEditOrderRequest;
import com.bralador.xplat.core.TradeEditOrderRequestBuilderResponse;
import com.bralador.xplat.core.TradeOrderRequest;
import com.bralador.xplat.core.TradeOrderRequestBuilderResponse;
import com.bralador.xplat.core.TransactionHistoryCallback;
import com.bralador.xplat.core.TransactionHistoryRequest;
import com.bralador.xplat.core.TransactionHistoryResponse;
import com.bralador.xplat.core.TransactionHistoryType;
import com.bralador.xplat.core.XplatCoreLib;

import java.util.ArrayList;
import java.util.Date;

import javax.annotation.Nonnull;

public class XplatApiImpl implements XplatApi {

    /**
     * The body is empty, so calling this has no effect; order rules are applied per request
     * through buildTradeRulesOrderRequest and buildTradeRulesEditOrderRequest, which return the
     * library's builder responses.
     */
    @Override
    public void buildTradeRules() {} //Do nothing when using Xplat Lib for trade

    /**
     * Fetches the option chain for a symbol asynchronously and delivers it as an
     * OptionChainXplatEvent.
     */
    @Override
    public void getMDSOptionChain(String symbol, int numberOfDaysAway, boolean clearCache) {
        // Clearing runs before the fetch is issued, so when clearCache is true the request cannot
        // be answered from chains cached by earlier calls; isOptionChainInCache reports on that
        // same cache.
        if(clearCache) {
            XplatCoreLib.getXplatCore().getQuoteApi().clearOptionChainCache();
        }
        XplatCoreLib.getXplatCore().getQuoteApi().mdsOptionChain(symbol, numberOfDaysAway, new CallbackBinaryOptionChain() {

            @Override
            public void callback(@Nonnull BinaryOptionChainResponse response) {
                // The whole response is posted, including any error it carries, so listeners must
                // inspect it themselves.
                Base.postEvent(new OptionChainXplatEvent(response));
            }
        });
    }

    /**
     * Synchronous: the library builds the strategy chain and its response is returned unchanged,
     * with the arguments passed through in the same order they are received.
     */
    @Override
    public StrategyChainBuilderResponse getStrategyChain(String symbol
            , StrategyType strategyType
            , int chainOffsetNumber
            , double strikePrice
            , OptionSeriesMonthInfo frontMonthInfo
            , OptionSeriesMonthInfo backMonthInfo) {
        return XplatCoreLib.getXplatCore().getTradingApi().getStrategyForSymbol(symbol
                , strategyType
                , chainOffsetNumber
                , strikePrice
                , frontMonthInfo
                , backMonthInfo);
    }

    /**
     * Returns the library's filter choices for the symbol over the given number of days, with no
     * event posted.
     */
    @Override
    public StrategyChainFilterResponse getStrategyFilters(String symbol, int numberOfDays) {
        return XplatCoreLib.getXplatCore().getTradingApi().getStrategyChainFiltersForSymbol(symbol, numberOfDays);
    }

    /**
     * The two show* methods ask the library whether a strategy type offers interval or date
     * choices; they return its answer directly.
     */
    @Override
    public boolean showStrategyIntervals(StrategyType strategyType) {
        return XplatCoreLib.getXplatCore().getTradingApi().getShowStrategyIntervals(strategyType);
    }

    @Override
    public boolean showStrategyDates(StrategyType strategyType) {
        return XplatCoreLib.getXplatCore().getTradingApi().getShowStrategyDates(strategyType);
    }

    /**
     * Lets the library decide from the legs whether the order closes a position.
     */
    @Override
    public boolean isCloseOrder(ArrayList<OrderLeg> orderLegs) {
        return XplatCoreLib.getXplatCore().getTradingApi().isCloseOrder(orderLegs);
    }

    @Override
    public boolean isOptionChainInCache(String optionSymbol) {
        return XplatCoreLib.getXplatCore().getQuoteApi().isOptionChainInCache(optionSymbol);
    }

    /**
     * Synchronous counterparts of the rule-building step for new orders and edited orders; the
     * builder responses come back to the caller as is.
     */
    @Override
    public TradeOrderRequestBuilderResponse buildTradeRulesOrderRequest(TradeOrderRequest request) {
        return XplatCoreLib.getXplatCore().getTradingApi().buildTradeRulesOrderRequest(request);
    }

    @Override
    public TradeEditOrderRequestBuilderResponse buildTradeRulesEditOrderRequest(TradeEditOrderRequest request) {
        return XplatCoreLib.getXplatCore().getTradingApi().buildTradeRulesEditOrderRequest(request);
    }

    /**
     * Despite the name, the result is the library's display label for the strategy, not a type
     * value.
     */
    @Override
    public String getStrategyType(StrategyType strategyType) {
        return XplatCoreLib.getXplatCore().getTradingApi().getStrategyLabel(strategyType);
    }

    /**
     * Returns the library's icon string for the strategy type.
     */
    @Override
    public String getStrategyIcon(StrategyType strategyType) {
        return XplatCoreLib.getXplatCore().getTradingApi().getStrategyIcon(strategyType);
    }

    /**
     * Submits the order for the numeric account id; the outcome arrives later as an
     * OrderSubmitEvent.
     */
    @Override
    public void submitTradeRequest(TradeOrderRequest orderData, long accountId) {

        XplatCoreLib.getXplatCore().getTradingApi().submitTradeRequest(orderData, accountId, new CallbackSubmitTradeRequest() {

            @Override
            public void callback(@Nonnull SubmitTradeResponse response) {
                // The error text is null whenever the response has no error object, so a null
                // message is how listeners recognise a clean submit.
                String errorString = response.getError() == null ? null : response.getError().getError();
                // The order id is taken from the response on both success and failure, and the
                // third event argument is always null here.
                Base.postEvent(new OrderSubmitEvent(response.getOrderId(), errorString, null));
            }
        });
    }

    @Override
    public void saveTradeRequest(TradeOrderRequest tradeOrderRequest) {

        XplatCoreLib.getXplatCore().getTradingApi().saveTradeRequest(tradeOrderRequest, new CallbackSaveTradeRequest() {

            // Success is decided solely by the saved flag, not by whether an error object is
            // present.
            @Override
            public void callback(@Nonnull SaveTradeResponse response) {
                if (response.getOrderSaved()) {
                    Base.postEvent(OrderSaveEvent.success());
                }
                else {
                    // On failure the message may still be null when the response carries no error
                    // object, so OrderSaveEvent.fail can receive null.
                    String errorString = response.getError() == null ? null : response.getError().getError();
                    Base.postEvent(OrderSaveEvent.fail(errorString));
                }
            }

        });
    }

    /**
     * Synchronous: returns the library's profit and loss points for the legs, quote and strike
     * bounds exactly as given.
     */
    @Override
    public PlData getProfitLossDataPoints(ArrayList<OrderLeg> orderLegs, EquityQuote quote, double lowStrike, double highStrike, double optionStrike) {
        return XplatCoreLib.getXplatCore().getTradingApi().getProfitLossDataPoints(orderLegs, quote, lowStrike, highStrike, optionStrike);
    }

    /**
     * Always asks the library, bypassing the test override in getMarketSession; the answer is
     * posted as a MarketHoursResponseEvent.
     */
    private void getMarketSessionFromApi(AssetType assetType) {
        XplatCoreLib.getXplatCore().getMarketHoursApi().getMarketSession(assetType, new CallbackMarketHours() {

            @Override
            public void callback(@Nonnull MarketHoursResponse response) {
                Base.postEvent(new MarketHoursResponseEvent(response));
            }
        });
    }

    /**
     * The locally built event is used only when all three hold: a test build, the override setting
     * switched on, and an equity or ETF asset type. For example, an option asset type in a test
     * build with the override on still goes to the library. The synthesized response is posted
     * before this method returns, while the library path posts later from its callback.
     */
    @Override
    public void getMarketSession(AssetType assetType) {
        // TODO: This override applied right here is hokey, consider overriding at a more centralized point
        if (Util.TEST_BUILD && CoreSettings.isMarketSessionOverride() && (assetType == AssetType.EQUITY || assetType == AssetType.ETF)) {
            // Fudge it
            Base.postEvent(new MarketHoursResponseEvent(new MarketHoursResponse(null, new MarketSession(CoreSettings.getMarketSession(), 0))));
        }
        else {
            // Reached for every non-test build and for any case where the override conditions
            // fail.
            getMarketSessionFromApi(assetType);
        }
    }

    /**
     * The asset type argument is not forwarded; the library always receives EQUITY together with
     * the caller's list of session types.
     */
    @Override
    public void getDashboardMarketSession(AssetType assetType, ArrayList<MarketSessionType> marketSessions) {
        // Xplat API is funky and the asset type is ignored it would seem...
        XplatCoreLib.getXplatCore().getMarketHoursApi().getSession(AssetType.EQUITY, marketSessions, new CallbackMarketHours() {

            @Override
            public void callback(@Nonnull MarketHoursResponse response) {
                // Posts a MarketSessionResponseEvent rather than a MarketHoursResponseEvent, so
                // dashboard listeners and getMarketSession listeners receive separate event types.
                Base.postEvent(new MarketSessionResponseEvent(response));
            }

        });
    }

    @Override
    public void getBalances(String accountId, boolean dayTrades) {
        // A null callback is passed, so this class posts no event for the refresh; whatever result
        // the library produces is not routed through here.
        XplatCoreLib.getXplatCore().getAccountsApi().refreshAccount(accountId, dayTrades, null);
    }

    /**
     * Fetches balance history for the account over the given range and posts it as a
     * BalanceHistoryResponseEvent.
     */
    public void getBalanceHistory(String accountId, BalanceHistoryRange range) {
        XplatCoreLib.getXplatCore().getAccountsApi().getBalanceHistory(accountId, range, new BalanceHistoryCallback() {

            @Override
            public void callback(@Nonnull BalanceHistoryResponse response) {
                Base.postEvent(new BalanceHistoryResponseEvent(response));
            }
        });
    }

    public void getEarningsData(String symbol, Date fromDate, Date toDate, EarningsSortFields sortBy, EarningsConditions condition, SortOrder sortOrder) {
        // The library call takes sortOrder before condition, the reverse of this method's
        // parameter order; keep that swap if either signature changes.
        XplatCoreLib.getXplatCore().getCalendarEventsApi().getEarnings(symbol, fromDate, toDate, sortBy, sortOrder, condition, new EarningsCallback() {

            @Override
            public void callback(@Nonnull EarningsResponse response) {
                Base.postEvent(new CalendarEarningsResponseEvent(response));
            }
        });
    }

    /**
     * As with earnings, condition and sortOrder are swapped when forwarded to the library.
     */
    public void getDividendsData(String symbol, Date fromDate, Date toDate, DividendSortFields sortBy, DividendsConditions condition, SortOrder sortOrder) {
        XplatCoreLib.getXplatCore().getCalendarEventsApi().getDividends(symbol, fromDate, toDate, sortBy, sortOrder, condition, new DividendCallback() {

            @Override
            public void callback(@Nonnull DividendResponse response) {
                Base.postEvent(new CalendarDividendsResponseEvent(response));
            }
        });
    }

    /**
     * Also swaps condition and sortOrder when forwarding; the result is posted as a
     * CalendarRatingsResponseEvent.
     */
    public void getRatingsData(String symbol, Date fromDate, Date toDate, RatingsSortFields sortBy, RatingsConditions condition, SortOrder sortOrder) {
        XplatCoreLib.getXplatCore().getCalendarEventsApi().getRatings(symbol, fromDate, toDate, sortBy, sortOrder, condition, new CalendarRatingsCallback() {
            @Override
            public void callback(@Nonnull CalendarRatingsResponse response) {
                Base.postEvent(new CalendarRatingsResponseEvent(response));
            }
        });
    }

    /**
     * Splits, IPOs and economics take no condition argument; only symbol, dates, sort field and
     * order are forwarded.
     */
    public void getSplitsData(String symbol, Date fromDate, Date toDate, SplitsSortFields sortBy, SortOrder sortOrder) {
        XplatCoreLib.getXplatCore().getCalendarEventsApi().getSplits(symbol, fromDate, toDate, sortBy, sortOrder, new SplitsCallback() {
            @Override
            public void callback(@Nonnull SplitsResponse response) {
                Base.postEvent(new CalendarSplitsResponseEvent(response));
            }
        });
    }

    /**
     * Posts the IPO response as a CalendarIposResponseEvent.
     */
    public void getIposData(String symbol, Date fromDate, Date toDate, IposSortFields sortBy, SortOrder sortOrder) {
        XplatCoreLib.getXplatCore().getCalendarEventsApi().getIpos(symbol, fromDate, toDate, sortBy, sortOrder, new IposCallback() {
            @Override
            public void callback(@Nonnull IposResponse response) {
                Base.postEvent(new CalendarIposResponseEvent(response));
            }
        });
    }

    /**
     * Posts the economics response as a CalendarEconomicsResponseEvent.
     */
    public void getEconomicsData(String symbol, Date fromDate, Date toDate, EconomicsSortFields sortBy, SortOrder sortOrder) {
        XplatCoreLib.getXplatCore().getCalendarEventsApi().getEconomics(symbol, fromDate, toDate, sortBy, sortOrder, new EconomicsCallback() {
            @Override
            public void callback(@Nonnull EconomicsResponse response) {
                Base.postEvent(new CalendarEconomicsResponseEvent(response));
            }
        });
    }

    /**
     * Conferences take a condition but no sort field or order.
     */
    public void getConferencesData(String symbol, Date fromDate, Date toDate, ConferenceCondition condition) {
        XplatCoreLib.getXplatCore().getCalendarEventsApi().getConference(symbol, fromDate, toDate, condition, new ConferenceCallback() {
            @Override
            public void callback(@Nonnull ConferenceResponse response) {
                Base.postEvent(new CalendarConferencesResponseEvent(response));
            }
        });
    }

    /**
     * This method and the next make the identical library call; they differ only in the event
     * posted, so a general upcoming-events screen and a positions screen each get their own result
     * without picking up the other's.
     */
    public void getEventsCountForNextQuarter(String symbols, String forDate) {
        XplatCoreLib.getXplatCore().getCalendarEventsApi().getUpcomingEventCounts(symbols, forDate, new EventCountCallback() {
            @Override
            public void callback(@Nonnull EventCountResponse response) {
                Base.postEvent(new CalendarCountForNextQuarterEvent(response));
            }
        });
    }

    /**
     * Results are posted as CalendarPositionForNextQuarterEvent.
     */
    public void getPositionsEventsCountForNextQuarter(String symbols, String forDate) {
        XplatCoreLib.getXplatCore().getCalendarEventsApi().getUpcomingEventCounts(symbols, forDate, new EventCountCallback() {
            @Override
            public void callback(@Nonnull EventCountResponse response) {
                Base.postEvent(new CalendarPositionForNextQuarterEvent(response));
            }
        });
    }

    /**
     * The same date is used for both range bounds, so the count covers one day; for example,
     * passing a given Monday asks for counts from that Monday to that Monday.
     */
    public void getEventsCountForSelectedDate(String symbols, Date forDate) {
        XplatCoreLib.getXplatCore().getCalendarEventsApi().getEventCounts(symbols, forDate, forDate, new EventCountCallback() {
            @Override
            public void callback(@Nonnull EventCountResponse response) {
                Base.postEvent(new CalendarEventCountForDateResponseEvent(response));
            }
        });
    }

    /**
     * Unlike the single-date variant, the caller chooses both ends of the range.
     */
    public void getEventsCount(String symbols, Date fromDate, Date toDate) {
        XplatCoreLib.getXplatCore().getCalendarEventsApi().getEventCounts(symbols, fromDate, toDate, new EventCountCallback() {
            @Override
            public void callback(@Nonnull EventCountResponse response) {
                Base.postEvent(new CalendarEventCountResponseEvent(response));
            }
        });
    }

    /**
     * Dates here are strings, unlike the Date-based count methods above.
     */
    public void getTodaysEventsCount(String symbols, String currentDate) {
        XplatCoreLib.getXplatCore().getCalendarEventsApi().getTodaysEventCounts(symbols, currentDate, new EventCountCallback() {
            @Override
            public void callback(@Nonnull EventCountResponse response) {
                Base.postEvent(new TodaysCalendarCountEvent(response));
            }
        });
    }

    /**
     * Passes null in place of a symbol list and one date for both bounds, giving a single-day
     * count posted as CalendarEventCountForAllSymbolsResponseEvent.
     */
    public void getEventsCountForAllSymbols(Date forDate) {
        XplatCoreLib.getXplatCore().getCalendarEventsApi().getEventCounts(null, forDate, forDate, new EventCountCallback() {
            @Override
            public void callback(@Nonnull EventCountResponse response) {
                Base.postEvent(new CalendarEventCountForAllSymbolsResponseEvent(response));
            }
        });
    }

    /**
     * Here the date string goes in the first argument position and null in the second, and the
     * result is posted as TodaysCalendarCountForAllSymbolsEvent.
     */
    public void getTodaysEventsCountForAllSymbols(String currentDate){
        XplatCoreLib.getXplatCore().getCalendarEventsApi().getTodaysEventCounts(currentDate, null, new EventCountCallback() {
            @Override
            public void callback(@Nonnull EventCountResponse response) {
                Base.postEvent(new TodaysCalendarCountForAllSymbolsEvent(response));
            }
        });
    }

    @Override
    public void getTransactionHistory(String token, LoginSession.Account selectedAccount, Date fromDate, Date toDate, TransactionHistoryType type, boolean allAccounts) {
        // The request is built from the selected account's id, so selectedAccount must not be
        // null; the token argument is not passed to the library.
        TransactionHistoryRequest request = new TransactionHistoryRequest(selectedAccount.getId(), fromDate, toDate, type, allAccounts);

        XplatCoreLib.getXplatCore().getAccountsApi().getHistory(request, new TransactionHistoryCallback() {

            // This callback interface names its method result rather than callback.
            @Override
            public void result(@Nonnull TransactionHistoryResponse response) {
                Base.postEvent(new TransactionHistoryResponseEvent(response));
            }
        });
    }

    @Override
    public void getDailyMarketUpdateNews() {
        XplatCoreLib.getXplatCore().getResearchApi().getDailyMarketUpdate(new DailyMarketUpdateCallback() {
            @Override
            public void callback(@Nonnull DailyMarketUpdateResponse response) {

                // A response with an error object becomes an event carrying only the error text,
                // so listeners get either a message or a full response, never both.
                if(response.getError() != null) {
                    // server error
                    String errMessage = response.getError().getError();
                    Base.postEvent(new DailyMarketUpdateEvent(errMessage));
                }
                else {
                    Base.postEvent(new DailyMarketUpdateEvent(response));
                }

            }
        });
    }

    /**
     * The caller's callback is handed straight to the library, and this class posts no event of
     * its own for the ACL refresh.
     */
    @Override
    public void refreshAcl(RefreshAclCallback aclCallback) {
        XplatCoreLib.getXplatCore().getAccountsApi().refreshAcl(aclCallback);
    }
}
