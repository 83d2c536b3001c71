/*
 * Stands in for the XplatApi by answering each call with fixed mock data or doing nothing, with no
 * server request. Most methods are empty or return null, false or a constant.
 * buildTradeRulesOrderRequest hands back a response built around the given order.
 * getMDSOptionChain builds a whole option chain and posts it as an OptionChainXplatEvent through
 * Base.postEvent rather than returning it. To build the chain, moveToNextExpiration steps one
 * shared Eastern-time calendar through expiry dates, getFakeExpiration turns each date into a
 * series, and getFakePairs makes the call and put quotes for each strike.
 */
package com.bralador.mobile.test.api;

import com.google.common.collect.Lists;
import com.bralador.mobile.Base;
import com.bralador.mobile.api.XplatApi;
import com.bralador.mobile.events.OptionChainXplatEvent;
import com.bralador.mobile.model.LoginSession;
import com.bralador.mobile.model.TradeRequest;
import com.bralador.mobile.util.Format;
import com.bralador.xplat.core.AssetSubType;
import com.bralador.xplat.core.AssetType;
import com.bralador.xplat.core.BinaryOptionChainResponse;
import com.bralador.xplat.core.DeliveryType;
import com.bralador.xplat.core.EquityQuote;
import com.bralador.xplat.core.LevelTwoType;
import com.bralador.xplat.core.MarketSessionType;
import com.bralador.xplat.core.OptionChain;
import com.bralador.xplat.core.OptionPairs;
import com.bralador.xplat.core.OptionQuote;
import com.bralador.xplat.core.OptionSeriesMonthInfo;
import com.bralador.xplat.core.OptionSeriesMonths;
import com.bralador.xplat.core.OrderLeg;
import com.bralador.xplat.core.PlData;
import com.bralador.xplat.core.PutCallIndicator;
import com.bralador.xplat.core.Quote;
import com.bralador.xplat.core.RefreshAclCallback;
import com.bralador.xplat.core.SettlementType;
import com.bralador.xplat.core.StrategyChainBuilderResponse;
import com.bralador.xplat.core.StrategyChainFilterResponse;
import com.bralador.xplat.core.StrategyType;
import com.bralador.xplat.core.TradeEditOrderRequest;
import com.bralador.xplat.core.TradeEditOrderRequestBuilderResponse;
import com.bralador.xplat.core.TradeOrderFieldOptions;
import com.bralador.xplat.core.TradeOrderRequest;
import com.bralador.xplat.core.TradeOrderRequestBuilderResponse;
import com.bralador.xplat.core.TradeOrderResponse;
import com.bralador.xplat.core.TradeTicketVisibilityFields;
import com.bralador.xplat.core.TransactionHistoryType;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;

/**
 * This class emulates mobile-api.
 * It implements mobile-api interface methods and returns the mock data, instead of making
 * actual request to the server.
 */

public class MockXplatApiImpl extends AbsMockApi implements XplatApi {
    /**
     * Formats expiry dates for selection codes and option descriptions; the US locale keeps month
     * abbreviations the same whatever the device locale is.
     */
    public static SimpleDateFormat sdf = new SimpleDateFormat("MMM dd yyyy", Locale.US);
    /**
     * Compact two-digit month, day and year format that goes inside the fake option symbols built
     * in getFakePairs.
     */
    public static SimpleDateFormat sdf2 = new SimpleDateFormat("MMddyy", Locale.US);
    TradeRequest mockRequest;

    public MockXplatApiImpl() {
        super("");
    }

    @Override
    protected void reset() {

    }

    /*====================  All Trade Ticket Methods are Mocked ====================*/
    @Override
    public void buildTradeRules() {

    }

    /**
     * Wraps the given request in a response with zero amounts, the current date, a true flag,
     * every visibility field false and an empty field-option list; because it calls
     * tradeOrderRequest.getRealtimeSnapquote(), a null request throws NullPointerException.
     */
    @Override


    public TradeOrderRequestBuilderResponse buildTradeRulesOrderRequest(TradeOrderRequest tradeOrderRequest) {
        System.out.println("Inside MockXplatApiImple");

        // All seventeen visibility flags are false.
        TradeTicketVisibilityFields visibilityFields = new TradeTicketVisibilityFields(
                false,false,false,false,false,
                false,false,false,false,false,
                false,false,false,false,false,
                false,false);

        ArrayList<TradeOrderFieldOptions> tradeOrderFieldOptions = Lists.newArrayList();


        return new TradeOrderRequestBuilderResponse(null,
                (new TradeOrderResponse(tradeOrderRequest, 0.0 ,
                        0.0,0.0, 0.0,
                        new Date(), null, true,
                        0.0,0 , 0.0,
                        visibilityFields, tradeOrderFieldOptions, null,
                        tradeOrderRequest.getRealtimeSnapquote())));
    }

    /**
     * Callers always get null here and must handle having no edit-order response.
     */
    @Override
    public TradeEditOrderRequestBuilderResponse buildTradeRulesEditOrderRequest(TradeEditOrderRequest tradeEditOrderRequest) {
        return null;
    }

    @Override
    public void submitTradeRequest(TradeOrderRequest order, long requestId) {

    }

    @Override
    public void saveTradeRequest(TradeOrderRequest order) {

    }

    /**
     * The chain is not returned: callers receive it only as an OptionChainXplatEvent. It holds
     * seven series over five expiry dates, with a mini series on the first and last dates and a
     * regular series on each date, and quickSpan sets the strike count of each series.
     */
    @Override
    public void getMDSOptionChain(String symbolString, int quickSpan, boolean quickOptionChainList) {
        // Fixed underlying quote with bid 100.43, ask 100.44 and mid 100.435; the description is
        // the symbol followed by ", Inc.".
        Quote equity = new Quote(
                100.430000,
                15,
                "",
                100.440000,
                13,
                "",
                100.435000,
                0.000000,
                0.000000,
                new Date(),
                1.550000,
                -1.450000,
                0.000000,
                0,
                "",
                new Date(),
                1418,
                0.000000,
                0.000000,
                0.000000,
                0.000000,
                "",
                AssetType.EQUITY,
                AssetSubType.NONE,
                true,
                symbolString + ", Inc.",
                symbolString,
                "4564564",
                false,
                true,
                100.00,
                1.5,
                new Date(),
                LevelTwoType.OPTION,
                true,
                "");

        ArrayList<OptionSeriesMonths> expirations = new ArrayList<>();
        //Finding Nearest future Month and Year
        Calendar futureCalendar = GregorianCalendar.getInstance();

        // The zone is set before any stepping, so the day-of-week and day-of-month checks in
        // moveToNextExpiration read Eastern dates.
        futureCalendar.setTimeZone(Format.EST);
        moveToNextExpiration(futureCalendar);

        // The regular and mini series share one date because getFakeExpiration only reads the
        // calendar and never moves it.
        expirations.add(getFakeExpiration(symbolString, futureCalendar, false, quickSpan));
        expirations.add(getFakeExpiration(symbolString, futureCalendar, true, quickSpan));

        moveToNextExpiration(futureCalendar);
        expirations.add(getFakeExpiration(symbolString, futureCalendar, false, quickSpan));

        moveToNextExpiration(futureCalendar);
        expirations.add(getFakeExpiration(symbolString, futureCalendar, false, quickSpan));

        moveToNextExpiration(futureCalendar);
        expirations.add(getFakeExpiration(symbolString, futureCalendar, false, quickSpan));

        moveToNextExpiration(futureCalendar);
        expirations.add(getFakeExpiration(symbolString, futureCalendar, false, quickSpan));

        // Without a further move, this mini series uses the same date as the regular series just
        // added.
        expirations.add(getFakeExpiration(symbolString, futureCalendar, true, quickSpan));

        OptionChain optionChain = new OptionChain(symbolString, new EquityQuote(
                equity,0,0), expirations, new Date());


        // Delivery is asynchronous, so screens must subscribe to OptionChainXplatEvent to see the
        // chain.
        Base.postEvent(new OptionChainXplatEvent(
                new BinaryOptionChainResponse(null, optionChain)));
    }


    /**
     * Moves the calendar forward to the next expiry and keeps the time of day. A Saturday on day
     * 16 to 22 is kept; any other week ends on the Friday before its Saturday. Example: from
     * Friday the 9th it goes to Saturday 10, Sunday 11, then Saturday 17, which is in range and
     * stays. The next call goes from Saturday 17 to Sunday 18, then Saturday 24, which is out of
     * range, so it ends on Friday 23.
     */
    public static void moveToNextExpiration(Calendar calendar) {
        //make nearest option month saturday
        if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY) {
            calendar.add(Calendar.DAY_OF_MONTH, 1); // add one more day to get Saturday
        }
        if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {
            calendar.add(Calendar.DAY_OF_MONTH, 1); // step past the current Saturday
        }
        while (calendar.get(Calendar.DAY_OF_WEEK)!= Calendar.SATURDAY) {
            calendar.add(Calendar.DAY_OF_MONTH, 1); // add one more day to get the next Saturday
        }
        if (calendar.get(Calendar.DAY_OF_MONTH) < 16 || calendar.get(Calendar.DAY_OF_MONTH) > 22) { //Check third saturday
            // Stepping back one day makes an ordinary week expire on Friday, and the next call's
            // Friday check still finds the right Saturday.
            calendar.add(Calendar.DAY_OF_MONTH, -1);
        }
    }

    /**
     * Builds one expiry series for the calendar's current date. When mini is true the series uses
     * contract size 10 and a "(Mini)" tag; otherwise it uses contract size 100.
     */
    private OptionSeriesMonths getFakeExpiration(String symbolString,
                                                 Calendar calendar,
                                                 boolean mini,
                                                 int strikeCount) {

        int tempStrikeCount = strikeCount;

        // A strikeCount of zero or less falls back to a default of 10 strikes for a mini series
        // and 100 for a regular one.
        if(strikeCount <= 0) {
            tempStrikeCount = mini ? 10 : 100;
        }

        long contractSize = mini ? 10 : 100;

        // Whole days until expiry, rounded down by integer division, plus one. For example, an
        // expiry 36 hours away gives 1 + 1 = 2, so the code shows "(2 Days)".
        long dte = ((calendar.getTimeInMillis() - System.currentTimeMillis()) / (1000 * 60 * 60 * 24)) + 1;
        // For example, the date text followed by " (2 Days) 100", with " (Mini)" added below for
        // mini series.
        String selectionCode = sdf.format(calendar.getTime()) + " (" + dte + " Days) " + contractSize;

        if(mini) {
            selectionCode += " (Mini)";
        }

        DeliveryType deliveryType = DeliveryType.REGULAR;
        ArrayList<OptionPairs> psPairs = new ArrayList<>();
        // Strikes start at 10 and rise by 1, so 100 strikes cover 10 through 109.
        double startingPrice = 10;
        double increment = 1;

        // The loop index is passed on so that each strike's call ask differs.
        for (int x = 0; x < tempStrikeCount; x++) {
            OptionPairs pair = getFakePairs(symbolString, calendar, dte, startingPrice, x);
            psPairs.add(pair);
            startingPrice+=increment;
        }

        return new OptionSeriesMonths(
                calendar.getTime(),
                dte,
                contractSize,
                contractSize,
                selectionCode,
                true,
                false,
                deliveryType,
                SettlementType.NONE,
                "",
                0.000,
                0.000,
                false,
                new HashMap<>(),
                psPairs);
    }

    /**
     * Makes a call and put pair for one strike. Descriptions use the readable date and formatted
     * strike; symbols join the underlying, an underscore, the compact date, C or P, and the
     * Format.STRIKE text of the strike.
     */
    private OptionPairs getFakePairs(String symbolString, Calendar calendar, long dte,
                                     double startingPrice,
                                     int index) {
        String callDescription = symbolString + " " + sdf.format(calendar.getTime()) + " " + Format.formatNumber(startingPrice) + " Call";
        String putDescription = symbolString + " " + sdf.format(calendar.getTime()) + " " + Format.formatNumber(startingPrice) + " Put";
        String callSymbolString = symbolString + "_" + sdf2.format(calendar.getTime()) + "C" + Format.STRIKE.format(startingPrice);
        String putSymbolString = symbolString + "_" + sdf2.format(calendar.getTime()) + "P" + Format.STRIKE.format(startingPrice);
        // The call bid stays 1.43 while the ask is 1.44 plus the index, so index 0 gives 1.44 and
        // index 5 gives 6.44; the mid field stays 1.435 whatever the ask.
        Quote callQuote = new Quote(
                (1.43000),
                13,
                "",
                (1.44000 + index),
                15,
                "",
                1.435,
                -1.45,
                0.0000,
                new Date(),
                1.55,
                0.000,
                0,
                0,
                "",
                new Date(),
                1418,
                0.0000,
                0.0000,
                0.0000,
                0.0000,
                "",
                AssetType.OPTION,
                AssetSubType.NONE,
                true,
                callDescription,
                callSymbolString,
                "4564564",
                false,
                true,
                0,
                -1.45,
                new Date(),
                LevelTwoType.NASDAQ,
                true,
                ""
        );

        // Every strike gets the same put prices: bid 0.70, ask 0.71 and mid 0.705.
        Quote putQuote = new Quote(

                0.700,
                198,
                "",
                (.71),
                3,
                "",
                0.705,
                0,
                0.0000,
                new Date(),
                0.7,
                -1.45,
                0,
                3,
                "",
                new Date(),
                1418,
                0.0000,
                0.0000,
                0.0000,
                0.0000,
                "",
                AssetType.OPTION,
                AssetSubType.NONE,
                true,
                putDescription,
                putSymbolString,
                "4564564",
                false,
                true,
                0,
                0,
                new Date(),
                LevelTwoType.NASDAQ,
                true,
                ""
        );

        // The strike comes from startingPrice and the greeks are constants, so every call in the
        // chain has the same greeks.
        OptionQuote calls = new OptionQuote(callQuote, startingPrice, 1297,
                (calendar.getTime()), symbolString,
                PutCallIndicator.CALL,
                .613, .147, -.116, .038, .890, .006,
                0.26325, 100,
                .700, dte, true, true, "", DeliveryType.NONE, SettlementType.NONE);

        OptionQuote puts = new OptionQuote(putQuote, startingPrice, 7613,
                (calendar.getTime()), symbolString,
                PutCallIndicator.PUT,
                -.386, .149, -.118, .038, -.004, .890, 0.25822,
                100, .700, dte, false, true, "",
                DeliveryType.NONE, SettlementType.NONE);

        // The pair is keyed by the same strike used in both quotes.
        return new OptionPairs(startingPrice, calls, puts);
    }

    /**
     * The market session, news and transaction history methods below do nothing, so no events
     * follow from them.
     */
    @Override
    public void getDashboardMarketSession(AssetType assetType, ArrayList<MarketSessionType> marketSessionTypes) {

    }

    @Override
    public void getMarketSession(AssetType assetType) {

    }

    @Override
    public void getDailyMarketUpdateNews() {

    }

    @Override
    public void getTransactionHistory( String accountId ,
                                       LoginSession.Account acnt_type,
                                       Date fromDate ,
                                       Date toDate,
                                       TransactionHistoryType history_int,
                                       boolean isRestReq) {

    }

    /**
     * Strategy data is not mocked, so callers get null filters and chains.
     */
    @Override
    public StrategyChainFilterResponse getStrategyFilters(String symbol, int days) {
        return null;
    }

    @Override
    public StrategyChainBuilderResponse getStrategyChain(
            String symbolString,
            StrategyType strategyType,
            int underBy,
            double targetPrice,
            OptionSeriesMonthInfo firstMonth,
            OptionSeriesMonthInfo secondMonth){
        return null;
    }
    @Override
    public boolean showStrategyIntervals(StrategyType strategyType){
        return false;
    }

    @Override
    public boolean showStrategyDates(StrategyType strategyType) {
        return false;
    }

    /**
     * Returns the same label for every strategy type.
     */
    @Override
    public String getStrategyType(StrategyType strategyType) {
        return "Test Strategy";
    }

    @Override
    public String getStrategyIcon(StrategyType strategyType) {
        return null;
    }

    /**
     * Profit and loss data is not mocked, so callers always get null.
     */
    @Override
    public PlData getProfitLossDataPoints(ArrayList <OrderLeg> orderLegs,
                                          EquityQuote underlyingQuote,
                                          double strikeIntervalMultiplier,
                                          double partitionSize,
                                          double marketMoveMax
    ) {
        return null;
    }

    @Override
    public boolean isCloseOrder(ArrayList <OrderLeg> orderLegs){
        return false;
    }

    @Override
    public void refreshAcl(RefreshAclCallback refreshAclCallback) {

    }

    /**
     * Always reports no cached chain, whatever symbol is asked for.
     */
    @Override
    public boolean isOptionChainInCache(String symbol) {
        return false;
    }

    /**
     * Balance requests are ignored, so no balance data follows.
     */
    @Override
    public void getBalances(String account, boolean btnExercise) {

    }
}
