/*
 * Holds one quote as flat public fields, filled either by binding the Quote answer through the
 * @Bind names or by one of three constructors that copy a core snap quote. Each constructor first
 * runs setBase for the fields every quote shares, then copies the data of its own kind.
 * setAssetType turns the core's enum into the one-letter code, setExpiration splits an option's
 * expiration into year, month and day, and toPutCall reduces the put/call indicator to "P", "C" or
 * null. Epoch-millisecond stamps are kept whole and also split into a day number and seconds into
 * that day.
 */
package com.bralador.mobile.api.model;

import com.bralador.mobile.api.binding.Bind;
import com.bralador.xplat.core.AssetSubType;
import com.bralador.xplat.core.AssetType;
import com.bralador.xplat.core.EquityQuote;
import com.bralador.xplat.core.EquityQuoteData;
import com.bralador.xplat.core.LevelTwoType;
import com.bralador.xplat.core.MutualFundQuoteData;
import com.bralador.xplat.core.OptionQuote;
import com.bralador.xplat.core.OptionQuoteData;
import com.bralador.xplat.core.PutCallIndicator;
import com.bralador.xplat.core.QuoteVariant;

import java.util.Calendar;
import java.util.Date;

/**
 * One quote: from the Quote XML call, from the core's snap quotes (QuoteVariant, EquityQuote,
 * OptionQuote), and kept current by the streamer. assetType is the one-letter code that Quote
 * switches on (E, F, O, I, B, ...); dates are days since the epoch and times seconds into the day.
 */
@Bind("quote")
public class QuoteDO
{
    public String error;
    public String symbol;
    public String description;
    public String cusip;
    @Bind("asset-type")
    public String assetType = "E";
    /**
     * Stays NONE unless setAssetType gets a non-null type; the one-letter code is kept in step
     * only for the types its switch names.
     */
    public AssetType assetTypeEnum = AssetType.NONE;
    public AssetSubType assetSubTypeEnum = AssetSubType.NONE;
    @Bind("underlying-symbol")
    public String underlyingSymbol;
    @Bind("real-time")
    public boolean realTime;
    public double bid;
    public double ask;
    @Bind("bid-size")
    public long bidSize;
    @Bind("ask-size")
    public long askSize;
    @Bind("bid-id")
    public String bidId;
    @Bind("ask-id")
    public String askId;
    @Bind("last-id")
    public String lastId;
    public double last;
    public double nav;
    @Bind("last-trade-size")
    public int lastTradeSize;
    public double mark;
    @Bind("mark-change")
    public double markChange;
    @Bind("mark-change-percent")
    public double markChangePercent;
    public double open;
    public double high;
    public double low;
    public double close;
    public long volume;
    public double change;
    @Bind("change-percent")
    public String changePercent;
    public String exchange;
    /**
     * setBase fills this and level2Type with the same core value.
     */
    public LevelTwoType levelTwoType;
    public LevelTwoType level2Type;
    public boolean marginable;
    @Bind("year-high")
    public double yearHigh;
    @Bind("year-low")
    public double yearLow;
    /**
     * Left at 1 for quotes without option data; both option paths overwrite it with the core's
     * multiplier.
     */
    public double multiplier = 1;
    /**
     * quotedate and quotetime are derived from quotets, and tradedate and tradetime from tradets;
     * all four stay 0 when the core gives no date.
     */
    public int quotedate;
    public int quotetime;
    public int tradedate;
    public int tradetime;
    public long quotets;
    public long tradets;
    @Bind("regular-market-last")
    public double regularMarketLastPrice;
    @Bind("regular-market-change")
    public double regularMarketNetChange;
    /**
     * Kept in epoch milliseconds and not split into day and time.
     */
    public long regularMarketTradeTime;
    public double volatility;
    @Bind("pe-ratio")
    public double peRatio;
    @Bind("dividend-amount")
    public double dividendAmount;
    @Bind("dividend-yield")
    public double dividendYield;
    @Bind("dividend-date")
    public String dividendDate;
    public int dividendFreq;
    public double dividendPerShare;
    public String dividendNextPayDate;
    public boolean isLeveragedFund;

    // options
    @Bind("strike-price")
    public double strikePrice;
    @Bind("open-interest")
    public double openInterest;
    /**
     * These three are filled together by setExpiration; the month runs from 1 to 12.
     */
    public int expirationMonth;
    public int expirationDay;
    public int expirationYear;
    public Date expirationDate;
    public int daysToExpiration;
    @Bind("underlying-price")
    public double underlyingPrice;
    @Bind("put-call")
    public String putCall;
    public double delta;
    public double gamma;
    public double theta;
    public double vega;
    public double rho;
    @Bind("implied-volatility")
    public double impliedVolatility;
    public double timeValueIndex;
    public double theoreticalValue;

    /**
     * Leaves every field at its default: code "E", both enums NONE, multiplier 1.
     */
    public QuoteDO()
    {
    }

    /**
     * A snap quote of the core: the base quote plus the data of its kind.
     */
    public QuoteDO(QuoteVariant variant)
    {
        // The base part is optional here; without it only symbol, description, realTime, the asset
        // type and the kind's data are set.
        if (variant.getBaseData() != null)
        {
            setBase(variant.getBaseData());
        }
        // Set after setBase, so the variant's own symbol, description and real-time flag win over
        // the base's.
        symbol = variant.getSymbol();
        description = variant.getSymbolDescription();
        realTime = variant.getRealTime();
        // A NONE type resets assetTypeEnum to NONE but keeps the code setBase chose; a null type
        // changes neither.
        setAssetType(variant.getAssetType(), variant.getAssetSubType());

        // Each kind's data is copied only when the variant carries it.
        EquityQuoteData equity = variant.getEquityData();
        if (equity != null)
        {
            yearHigh = equity.getYearHigh();
            yearLow = equity.getYearLow();
            peRatio = equity.getPeRatio();
            dividendAmount = equity.getDividendAmount();
            dividendYield = equity.getDividendYield();
            dividendDate = equity.getDividendDate();
            dividendFreq = equity.getDividendFrequency();
            dividendPerShare = equity.getDividendPerShare();
            dividendNextPayDate = equity.getDividendPayDate();
            isLeveragedFund = equity.getIsLeveragedFund();
        }
        OptionQuoteData option = variant.getOptionData();
        if (option != null)
        {
            strikePrice = option.getStrikePrice();
            openInterest = option.getOpenInterest();
            setExpiration(option.getExpirationDate());
            daysToExpiration = option.getDaysToExpiration();
            underlyingSymbol = option.getUnderlyingSymbol();
            underlyingPrice = option.getUnderlyingPrice();
            // Null when the indicator is neither PUT nor CALL.
            putCall = toPutCall(option.getPutCallIndicator());
            delta = option.getDelta();
            gamma = option.getGamma();
            theta = option.getTheta();
            vega = option.getVega();
            rho = option.getRho();
            impliedVolatility = option.getImpliedVolatility();
            theoreticalValue = option.getTheoriticalValue();
            timeValueIndex = option.getTimeValueIndex();
            multiplier = option.getMultiplier();
        }
        MutualFundQuoteData fund = variant.getMutualFundData();
        if (fund != null)
        {
            nav = fund.getNav();
        }
    }

    /**
     * The quote must carry base data, as setBase reads it without a null check; only the year
     * range is added on top.
     */
    public QuoteDO(EquityQuote equityQuote)
    {
        setBase(equityQuote.getBase());
        yearHigh = equityQuote.getYearHigh();
        yearLow = equityQuote.getYearLow();
    }

    public QuoteDO(OptionQuote optionQuote)
    {
        setBase(optionQuote.getBase());
        // Forced after setBase, so the code is "O" whatever the base reported, while assetTypeEnum
        // keeps the base's value.
        assetType = "O";
        strikePrice = optionQuote.getStrikePrice();
        openInterest = optionQuote.getOpenInterest();
        setExpiration(optionQuote.getExpirationDate());
        // Narrowed to int, dropping any fraction of a day.
        daysToExpiration = (int) optionQuote.getDaysToExpiration();
        underlyingSymbol = optionQuote.getUnderlyingSymbol();
        putCall = toPutCall(optionQuote.getPutCallIndicator());
        delta = optionQuote.getDelta();
        gamma = optionQuote.getGamma();
        theta = optionQuote.getTheta();
        vega = optionQuote.getVega();
        rho = optionQuote.getRho();
        impliedVolatility = optionQuote.getImpliedVolatility();
        theoreticalValue = optionQuote.getTheoriticalValue();
        timeValueIndex = optionQuote.getTimeValueIndex();
        multiplier = optionQuote.getMultiplier();
        // Replaced only by a non-empty option description; otherwise the base's symbol description
        // stays.
        if (optionQuote.getOptionDescription() != null && !optionQuote.getOptionDescription().isEmpty())
        {
            description = optionQuote.getOptionDescription();
        }
    }

    /**
     * A symbol the server did not know comes back with an error and no asset type.
     */
    public boolean isSymbolInvalid()
    {
        // setBase makes error non-empty ("Invalid symbol") when the core marks the quote invalid,
        // which makes this true.
        return (error != null && !error.isEmpty()) || assetType == null || assetType.isEmpty();
    }

    private void setBase(com.bralador.xplat.core.Quote base)
    {
        symbol = base.getSymbol();
        description = base.getSymbolDescription();
        cusip = base.getCusip();
        bid = base.getBid();
        bidSize = base.getBidSize();
        bidId = base.getBidId();
        ask = base.getAsk();
        askSize = base.getAskSize();
        askId = base.getAskId();
        mark = base.getMark();
        markChange = base.getMarkChange();
        markChangePercent = base.getMarkChangePercent();
        last = base.getLast();
        change = base.getLastChange();
        // Narrowed to int.
        lastTradeSize = (int) base.getLastSize();
        lastId = base.getLastId();
        volume = base.getVolume();
        open = base.getOpen();
        high = base.getHigh();
        low = base.getLow();
        close = base.getClose();
        exchange = base.getExchangeName();
        realTime = base.getRealTime();
        marginable = base.getMarginable();
        regularMarketLastPrice = base.getRegularMarketLast();
        regularMarketNetChange = base.getRegularMarketLastChange();
        levelTwoType = base.getLevelTwoType();
        level2Type = base.getLevelTwoType();
        // The error is only set here, never cleared, so a later valid base does not undo it.
        if (!base.getIsValid())
        {
            error = "Invalid symbol";
        }
        if (base.getQuoteDate() != null)
        {
            quotets = base.getQuoteDate().getTime();
            // Day number and seconds in UTC, from plain arithmetic on the epoch value; e.g.
            // quotets 90,061,000 gives quotedate 90,061,000 / 86,400,000 = 1 and quotetime
            // 3,661,000 / 1000 = 3661, i.e. 01:01:01 of day 1.
            quotedate = (int) (quotets / 86400000L);
            quotetime = (int) ((quotets % 86400000L) / 1000L);
        }
        if (base.getLastTradeDate() != null)
        {
            tradets = base.getLastTradeDate().getTime();
            tradedate = (int) (tradets / 86400000L);
            tradetime = (int) ((tradets % 86400000L) / 1000L);
        }
        if (base.getRegularMarketLastTradeDate() != null)
        {
            regularMarketTradeTime = base.getRegularMarketLastTradeDate().getTime();
        }
        // Run last so the code and enums come from the base's asset type.
        setAssetType(base.getAssetType(), base.getAssetSubType());
    }

    /**
     * Maps the core's asset type to the one-letter code; futures are told apart by their "/"
     * symbol, so they keep the equity code.
     */
    private void setAssetType(AssetType type, AssetSubType subType)
    {
        // A null type leaves both assetType and assetTypeEnum as they were.
        if (type != null)
        {
            assetTypeEnum = type;
            switch (type)
            {
                case OPTION: assetType = "O"; break;
                case MUTUAL_FUNDS: assetType = "F"; break;
                case INDEX: assetType = "I"; break;
                case BOND: assetType = "B"; break;
                case CASH_EQUIVALENT: assetType = "M"; break;
                case FOREX: assetType = "X"; break;
                // NONE keeps whatever code was already set, the field default "E" included.
                case NONE: break;
                // Every core type not listed above maps to "E".
                default: assetType = "E"; break;
            }
        }
        // A null subtype leaves assetSubTypeEnum as it was.
        if (subType != null)
        {
            assetSubTypeEnum = subType;
        }
    }

    private void setExpiration(Date date)
    {
        expirationDate = date;
        if (date != null)
        {
            // Calendar.getInstance uses the default time zone, so these parts are the local date,
            // unlike the UTC split of quotedate and tradedate.
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            expirationYear = cal.get(Calendar.YEAR);
            // Calendar.MONTH counts from 0, so March gives 2 and is stored as 3.
            expirationMonth = cal.get(Calendar.MONTH) + 1;
            expirationDay = cal.get(Calendar.DAY_OF_MONTH);
        }
    }

    private static String toPutCall(PutCallIndicator indicator)
    {
        if (indicator == PutCallIndicator.PUT) return "P";
        if (indicator == PutCallIndicator.CALL) return "C";
        return null;
    }
}
