/*
 * Converts trade orders in both directions between the mobile client's TradeRequest model and the
 * xplat core order types. The response path reads a TradeOrderResponse and builds a TradeRequest:
 * legs come from convertTradeLegClient, and the allowed values for each field come from
 * getOptions. The request path stamps the currently selected account onto a TradeRequest and
 * builds a TradeOrderRequest. Its legs come from convertOrderLegXplat, which combines
 * convertXQuote, convertOptionQuoteXplat and convertXUnderlyingQuote. Action and asset types are
 * translated through the bimaps in TradeRequest: forward for the client and inverted for xplat.
 */
package com.bralador.mobile;

import com.google.common.base.Predicate;
import com.google.common.base.Strings;
import com.google.common.collect.BiMap;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.bralador.mobile.api.ApiFactory;
import com.bralador.mobile.api.model.QuoteDO;
import com.bralador.mobile.model.Symbol;
import com.bralador.mobile.model.TradeRequest;
import com.bralador.xplat.core.AssetType;
import com.bralador.xplat.core.DeliveryType;
import com.bralador.xplat.core.EquityQuote;
import com.bralador.xplat.core.OptionQuote;
import com.bralador.xplat.core.OrderAction;
import com.bralador.xplat.core.OrderLeg;
import com.bralador.xplat.core.OrderType;
import com.bralador.xplat.core.PutCallIndicator;
import com.bralador.xplat.core.Quote;
import com.bralador.xplat.core.SettlementType;
import com.bralador.xplat.core.TradeOrderFieldOptions;
import com.bralador.xplat.core.TradeOrderFieldType;
import com.bralador.xplat.core.TradeOrderRequest;
import com.bralador.xplat.core.TradeOrderResponse;
import com.bralador.xplat.core.TradeTicketVisibilityFields;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.annotation.Nullable;

public class XplatTradeConverter {

    /**
     * Guava's inverse is a view of TradeRequest.actionTypeMap, so it maps the client's action
     * strings back to OrderAction and follows any change to the forward map; a string not in the
     * map yields null.
     */
    public static BiMap<String,OrderAction> reverseActionType = TradeRequest.actionTypeMap.inverse();
    /**
     * Inverse view of TradeRequest.assetTypeMap, used per leg to turn the client asset string into
     * an AssetType, or null when the string is not a key.
     */
    BiMap<String, AssetType> reverseAssetType = TradeRequest.assetTypeMap.inverse();
    private AccountManager mAccountManager;

    public XplatTradeConverter() {

        // The manager is captured once here; the selected account itself is read on each call to
        // convertTradeRequestToXplatRequest.
        mAccountManager = Base.getAccountManager();
    }

    public TradeRequest convertXplatToTradeRequestClient(TradeOrderResponse orderResponse, boolean isRealTimeSnapQuote) {
        // Delegates with 0 as the selected order id.
        return convertXplatToTradeRequestClient(orderResponse, 0, isRealTimeSnapQuote);
    }

    /**
     * The strategy type and icon are both looked up from the response's raw strategy type through
     * the xplat API. The caller's snap-quote flag and the response's own realtime flag are passed
     * on side by side, while convertTradeLegClient decides per leg from the response flag alone.
     */
    public TradeRequest convertXplatToTradeRequestClient(TradeOrderResponse orderResponse, long selectedOrderId, boolean isRealTimeSnapQuote) {
        TradeOrderRequest tradeRequest = orderResponse.getTradeOrderRequest();
        TradeTicketVisibilityFields visibility = orderResponse.getVisibility();
        List<TradeOrderFieldOptions> orderFieldOptions = orderResponse.getOrderFieldOptions();

        String strategyType = ApiFactory.getInstance().getXplatApi().getStrategyType(orderResponse.getStrategyType());
        String strategyIcon = ApiFactory.getInstance().getXplatApi().getStrategyIcon(orderResponse.getStrategyType());
        return new TradeRequest(orderResponse.getTradeOrderRequest().getAccountId(),
                0,
                selectedOrderId,
                0,
                tradeRequest.getOrderType(), getOptions(orderFieldOptions, TradeOrderFieldType.ORDER_TYPE), tradeRequest.getTifType(),
                getOptions(orderFieldOptions, TradeOrderFieldType.TIF_TYPE), tradeRequest.getInstructionType(),
                getOptions(orderFieldOptions, TradeOrderFieldType.INSTRUCTION_TYPE), visibility.getShowInstructionType(),
                visibility.getEnableInstructionType(), tradeRequest.getRoutingType(), getOptions(orderFieldOptions, TradeOrderFieldType.ROUTING_TYPE),
                visibility.getShowRoutingType(), visibility.getEnableRoutingType(), tradeRequest.getPrice(), tradeRequest.getActivationPrice(),
                tradeRequest.getTStopDollar(), tradeRequest.getTStopPercent(),
                orderResponse.getNetBid(), orderResponse.getNetAsk(), orderResponse.getNetMid(),
                tradeRequest.getGtdDate(), orderResponse.getMaxGtd(),
                visibility.getShowGTDDate(), visibility.getShowLimitPrice(), visibility.getShowActivationPrice(),
                visibility.getShowStopParam(), convertTradeLegClient(orderResponse), orderResponse.getEstimatedTotal(),
                orderResponse.getErrorMessage(), tradeRequest.getLockPrice(), strategyType, strategyIcon, visibility.getShowNetMidPrice(),
                orderResponse.getPriceIncrementValue(), orderResponse.getStopParamIncrementValue(), isRealTimeSnapQuote,
                orderResponse.getRealtimeSnapquote());
    }

    public TradeOrderRequest convertTradeRequestToXplatRequest(TradeRequest tradeRequest)
    {
        // Overwrites the caller's account id with the currently selected account before building,
        // so the passed TradeRequest is changed as a side effect and any id it carried is ignored.
        tradeRequest.setAccountId(mAccountManager.getSelectedAccount().getId());
        return new TradeOrderRequest(tradeRequest.isLockPrice(), tradeRequest.getAccountId(),
                mAccountManager.getAccountType(), tradeRequest.getPrice(), tradeRequest.getActivationPrice(),
                tradeRequest.getTStopDollar(), tradeRequest.getTStopPercent(), tradeRequest.getOrderType(),
                tradeRequest.getTifType(), tradeRequest.getInstructionType(), tradeRequest.getRoutingType(),
                tradeRequest.getGtdDate(), convertOrderLegXplat(tradeRequest), tradeRequest.isRealtimeSnapQuote);
    }

    /**
     * Builds one OrderLeg per client leg, in leg order; an empty leg list yields an empty list.
     */
    public ArrayList<OrderLeg> convertOrderLegXplat(TradeRequest tradeRequest)
    {
        ArrayList<OrderLeg> arrayList = Lists.newArrayList();
        // The option quote is cleared on each iteration, so a non-option leg carries no option quote
        OptionQuote oQt = null;
        for(TradeRequest.TradeLeg leg : tradeRequest.getLegs())
        {
            // Reset at the top of each pass so an equity leg cannot inherit the option quote built
            // for an earlier option leg.
            oQt = null;
            //Loop over the legs and create a new object based on the legs
            Quote qt = convertXQuote(leg, tradeRequest.isRealtimeSnapQuote);
            String symbol;
            if(Strings.isNullOrEmpty(leg.getActionType()))
            {
                // The default is written back into the caller's leg, so the reverse action lookup
                // below gets a non-empty key and the leg keeps "Buy" afterwards.
                leg.setActionType("Buy");
            }
            if(leg.isOption() && leg.getSymbol() != null)
            {
                oQt = convertOptionQuoteXplat(leg, qt, tradeRequest.isRealtimeSnapQuote);
                // For an option leg, the order's symbol is the underlying taken from the option
                // quote, and the leg's ticker is passed separately below.
                symbol = oQt.getUnderlyingSymbol();

            } else {
                symbol = leg.getTicker();
            }

            // An equity quote is built for every leg, option or not. Its inner quote is null when
            // the leg has no symbol or no quote, or an option leg's underlying has no quote.
            EquityQuote eQt = new EquityQuote(convertXUnderlyingQuote(leg, tradeRequest.isRealtimeSnapQuote), 0, 0);

            // Quantity, ticker and both reverse lookups come straight from the client leg; the
            // order type is always NONE and the trailing value is 0.
            OrderLeg l = new OrderLeg(symbol, leg.getTicker(), reverseActionType.get(leg.getActionType()), leg.getQuantity(),reverseAssetType.get(leg.getAssetType()), OrderType.NONE, eQt, oQt, 0);
                arrayList.add(l);
        }
        return arrayList;
    }

    private ArrayList<TradeRequest.TradeLeg> convertTradeLegClient(TradeOrderResponse orderResponse)
    {
        ArrayList<TradeRequest.TradeLeg> tlegs = Lists.newArrayList();
        // The response's legs are read by index because the index also selects the field type and
        // the edit flag for legs one and two.
        for(int i = 0; i < orderResponse.getTradeOrderRequest().getOrderLegs().size(); i++)
        {
            TradeRequest.TradeLeg leg = null;
            TradeOrderFieldType type = getTradeOrderFieldType(i);
            boolean canEdit = getTradeOrderEnableAction(orderResponse.getVisibility(), i);
            OrderLeg l = orderResponse.getTradeOrderRequest().getOrderLegs().get(i);
            // Equity and option legs are built the same way; only option legs also get an option
            // description. Quotes are attached only when the response is a realtime snap quote.
            if(l.getAssetType() == AssetType.EQUITY)
            {
                // Quantity is cast from the xplat value to int, dropping any fraction, for example
                // 10.0 becomes 10.
                leg = new TradeRequest.TradeLeg(l.getSymbol(), convertAssetType(l), convertActionType(l), (int) l.getQuantity(),
                        getOptions(orderResponse.getOrderFieldOptions(), type), canEdit);
                if(orderResponse.getRealtimeSnapquote()) {
                    leg.setQuote(convertXplatEquityQuote(l.getEquityQuote()));
                }
            } else if(l.getAssetType() == AssetType.OPTION) {
                leg = new TradeRequest.TradeLeg(l.getSymbol(), convertAssetType(l), convertActionType(l), (int)l.getQuantity(),
                        getOptions(orderResponse.getOrderFieldOptions(), type), canEdit);
                leg.setOptionDescription(l.getOptionQuote().getOptionDescription());
                if(orderResponse.getRealtimeSnapquote()) {
                    leg.setQuote(convertXplatOptionQuote(l.getOptionQuote()));
                }
            }
            if(!Strings.isNullOrEmpty(l.getSymbol())) {
                // A non-empty symbol string is turned into a client Symbol; an empty or null one
                // leaves the leg without one.
                leg.setSymbol(Symbol.createSymbol(l.getSymbol()));
            }
            tlegs.add(leg);
        }
        return tlegs;
    }

    private com.bralador.mobile.model.Quote convertXplatOptionQuote(OptionQuote optionQuote) {
        // Wraps the option quote in a QuoteDO and builds the client's realtime snap quote from it.
        return com.bralador.mobile.model.Quote.makeRealTimeSnapQuoteQuote(new QuoteDO(optionQuote));
    }

    private com.bralador.mobile.model.Quote convertXplatEquityQuote(EquityQuote equityQuote) {
        // A leg without an equity quote gets a null quote rather than a wrapped empty one.
        if(equityQuote == null) {
            return null;
        }
        return com.bralador.mobile.model.Quote.makeRealTimeSnapQuoteQuote(new QuoteDO(equityQuote));
    }

    private String convertActionType(OrderLeg orderLeg)
    {
        // Forward map lookup; an action not in the map gives null.
        return TradeRequest.actionTypeMap.get(orderLeg.getActionType());
    }

    private String convertAssetType(OrderLeg orderLeg)
    {
        // Forward map lookup; an asset type not in the map gives null.
        return TradeRequest.assetTypeMap.get(orderLeg.getAssetType());
    }



    private ArrayList<String> getOptions(List<TradeOrderFieldOptions> opts, TradeOrderFieldType t)
    {
        // The first lookup uses a null default to test for a match, and the second returns the
        // first entry of that type. For example, if an ORDER_TYPE entry exists its options list is
        // returned; if none exists the result is a one-element list holding the empty string,
        // never an empty list.
        if(Iterables.find(opts, pred(t), null) != null)
        {
            return  Iterables.find(opts, pred(t)).getOptions();
        }
        return Lists.newArrayList("");
    }

    private OptionQuote convertOptionQuoteXplat(TradeRequest.TradeLeg leg, Quote qt, boolean isRealTimeSnapQuote)
    {
        // Uses the same quote choice as convertXQuote: the symbol's quote, replaced by the leg's
        // own quote when snap quotes are on and the leg has one. So when this method gets past its
        // null checks, qt is non-null.
        com.bralador.mobile.model.Quote lQuote = null;
        if(leg.getSymbol() == null)
        {
            return null;
        }
        lQuote = leg.getSymbol().getQuote();
        if(isRealTimeSnapQuote && leg.getQuote() != null) {
            lQuote = leg.getQuote();
        }
        if(lQuote == null)
        {
            return null;
        }

        // The option fields come from the quote chosen above when it is an option quote, and
        // otherwise from the symbol's quote, which must then be an option quote.
        com.bralador.mobile.model.Quote.Option optionQuote = lQuote instanceof com.bralador.mobile.model.Quote.Option
                ? (com.bralador.mobile.model.Quote.Option) lQuote
                : (com.bralador.mobile.model.Quote.Option)leg.getSymbol().getQuote();
        // Only "P", in either case, gives PUT; any other value, such as "C", gives CALL.
        PutCallIndicator indicator = optionQuote.getPutOrCall().equalsIgnoreCase("P") ? PutCallIndicator.PUT : PutCallIndicator.CALL;
        // Implied volatility is divided by 100, so 25 becomes 0.25, and the multiplier is cast to
        // long, so 100.0 becomes 100. Delivery and settlement types are always NONE.
        return new OptionQuote(qt, optionQuote.getStrikePrice(), optionQuote.getOpenInterest(), optionQuote.getOptionExpirationDate(),
                optionQuote.getUnderlyingSymbol(), indicator,
                optionQuote.getDelta(),
                optionQuote.getGamma(),
                optionQuote.getTheta(),
                optionQuote.getVega(),
                optionQuote.getRho(),
                optionQuote.getImpliedVolatility()/100D,
                optionQuote.getTheoreticalValue(),
                (long)optionQuote.getMultiplier(),
                optionQuote.getTimeValueIndex(),
                optionQuote.getDaysToExpiration(), false, false, leg.getOptionDescription(), DeliveryType.NONE, SettlementType.NONE);
    }

    /**
     * Only the first two leg indexes have their own action-type field; index 2 or higher returns
     * null.
     */
    private TradeOrderFieldType getTradeOrderFieldType(int i)
    {
        if(i == 0) {
            return TradeOrderFieldType.LEG1_ACTION_TYPE;
        } else if(i == 1) {
            return TradeOrderFieldType.LEG2_ACTION_TYPE;
        }

        return null;
    }

    /**
     * Legs past the second are never editable; the first two follow the ticket's per-leg enable
     * flags.
     */
    private boolean getTradeOrderEnableAction(TradeTicketVisibilityFields ticketVisibility, int i) {
        if(i == 0) {
            return ticketVisibility.getEnableLeg1ActionType();
        } else if(i == 1) {
            return ticketVisibility.getEnableLeg2ActionType();
        }

        return false;
    }

    private Quote convertXQuote(TradeRequest.TradeLeg leg, boolean isRealTimeQuote)
    {
        // With a null symbol or no quote the result is null, and the caller passes that null on
        // into the option or equity quote.
        com.bralador.mobile.model.Quote q = null;
        AssetType at;
        if(leg.getSymbol() == null)
        {
            return null;
        }
        q = leg.getSymbol().getQuote();
        if(isRealTimeQuote && leg.getQuote() != null) {
            q = leg.getQuote();
        }
        if(q == null)
        {
            return null;
        }
        // TYPE_STOCK maps to EQUITY, and every other type maps to OPTION.
        if(q.getQuoteType() == com.bralador.mobile.model.Quote.TYPE_STOCK)
        {
            at = AssetType.EQUITY;
        }
        else
        {
            at = AssetType.OPTION;
        }

        // Quote and trade times are turned into Dates from long values, and a null exchange name
        // becomes the empty string. Every other field is copied as is, beside fixed flags and a
        // trailing empty string.
        return new Quote(q.getBid(),
                q.getBidSize(),
                q.getBidId(),
                q.getAsk(),
                q.getAskSize(),
                q.getAskId(),
                q.getMark(),
                q.getMarkChange(),
                q.getMarkChangePct(),
                new Date(q.getQuoteDate()),
                q.getLast(),
                q.getChange(),
                q.getChangePercent(),
                q.getLastTradeSize(),
                q.getLastId(),
                new Date(q.getTradeDate()),
                q.getVolume(),
                q.getOpen(),
                q.getHigh(),
                q.getLow(),
                q.getClose(),
                q.getExchangeName() == null ? "" : q.getExchangeName(),
                at,
                q.getAssetSubType(),
                q.isRealtime(),
                q.getActualDescription(),
                q.getTicker(),
                q.getCusip(), false, true,
                q.getRegularMarketLastPrice(),
                q.getRegularMarketNetChange(),
                new Date(q.getRegularMarketTradeTimeStamp()),
                q.getLevel2Type(), true, "");
    }

    /**
     * This reads the same source quote as convertXQuote. For an option leg it then takes the quote
     * of that quote's underlying symbol, as isAllSymbolsSetOnLegs reads it.
     */
    private Quote convertXUnderlyingQuote(TradeRequest.TradeLeg leg, boolean isRealTimeQuote)
    {
        // Picks the source quote the same way as convertXQuote, then swaps it for the underlying's
        // quote on option legs.
        com.bralador.mobile.model.Quote q = null;
        AssetType at;
        if(leg.getSymbol() == null)
        {
            return null;
        }
        q = leg.getSymbol().getQuote();
        if(isRealTimeQuote && leg.getQuote() != null) {
            q = leg.getQuote();
        }
        if(q != null && leg.isOption()) {
            // The underlying's quote is reached by creating a Symbol from the underlying name. An
            // option quote with no underlying ends as null, so the leg's EquityQuote wraps no
            // quote; an equity leg keeps its own quote.
            q = q.getUnderlyingSymbol() != null ? Symbol.createSymbol(q.getUnderlyingSymbol()).getQuote() : null;
        }
        if(q == null)
        {
            return null;
        }
        // Same TYPE_STOCK rule as in convertXQuote, applied here to the underlying's quote on
        // option legs.
        if(q.getQuoteType() == com.bralador.mobile.model.Quote.TYPE_STOCK)
        {
            at = AssetType.EQUITY;
        }
        else
        {
            at = AssetType.OPTION;
        }

        // The field mapping matches convertXQuote, so both sides of a leg carry quotes of the same
        // shape.
        return new Quote(q.getBid(),
                q.getBidSize(),
                q.getBidId(),
                q.getAsk(),
                q.getAskSize(),
                q.getAskId(),
                q.getMark(),
                q.getMarkChange(),
                q.getMarkChangePct(),
                new Date(q.getQuoteDate()),
                q.getLast(),
                q.getChange(),
                q.getChangePercent(),
                q.getLastTradeSize(),
                q.getLastId(),
                new Date(q.getTradeDate()),
                q.getVolume(),
                q.getOpen(),
                q.getHigh(),
                q.getLow(),
                q.getClose(),
                q.getExchangeName() == null ? "" : q.getExchangeName(),
                at,
                q.getAssetSubType(),
                q.isRealtime(),
                q.getActualDescription(),
                q.getTicker(),
                q.getCusip(), false, true,
                q.getRegularMarketLastPrice(),
                q.getRegularMarketNetChange(),
                new Date(q.getRegularMarketTradeTimeStamp()),
                q.getLevel2Type(), true, "");
    }

    /**
     * Matches option entries by enum identity with the given field type; getOptions calls it twice
     * for each search.
     */
    private Predicate<TradeOrderFieldOptions> pred(final TradeOrderFieldType t)
    {
        return new Predicate<TradeOrderFieldOptions>()
        {
            @Override
            public boolean apply(@Nullable TradeOrderFieldOptions opts)
            {
                return opts.getType() == t;
            }
        };
    }
}
