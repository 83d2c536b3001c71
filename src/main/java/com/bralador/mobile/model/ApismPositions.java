/*
 * Wraps the core's positions for one account, or for all accounts when the id is null. The
 * constructor asks the core's AccountsApi once and keeps one ApismPosition per returned Position.
 * Nothing refreshes the list afterwards, so a new object is needed to see changes. The list
 * getters pick positions by core AssetType. ApismPosition takes prices from the cached quote of
 * its symbol and falls back to the core's market value and day P/L when no quote is cached.
 */
package com.bralador.mobile.model;

import com.bralador.mobile.Base;
import com.bralador.xplat.core.AssetType;
import com.bralador.xplat.core.BondInfo;
import com.bralador.xplat.core.OptionInfo;
import com.bralador.xplat.core.Position;
import com.bralador.xplat.core.PositionType;
import com.bralador.xplat.core.XplatCoreLib;

import java.util.ArrayList;
import java.util.List;

/**
 * The positions of one account (or of all accounts for a null id) as the core's AccountsApi
 * reports them, wrapped so that screens read quotes, gains and asset types the way they read the
 * older Balances.Position. The list is read once, when the object is made.
 */
public class ApismPositions
{
    private final String accountId;
    private final List<ApismPosition> positions = new ArrayList<ApismPosition>();

    public ApismPositions(String accountId)
    {
        this.accountId = accountId;
        ArrayList<Position> list = null;
        // The core or its AccountsApi may be absent; then list stays null and the object holds no
        // positions.
        if (XplatCoreLib.getXplatCore() != null && XplatCoreLib.getXplatCore().getAccountsApi() != null)
        {
            list = XplatCoreLib.getXplatCore().getAccountsApi().getPositions(accountId);
        }
        if (list != null)
        {
            for (Position p : list)
            {
                positions.add(new ApismPosition(p));
            }
        }
    }

    public int size()
    {
        return positions.size();
    }

    /**
     * Returns the internal list itself, not a copy, so changes by the caller change this object.
     */
    public List<ApismPosition> getPositionList()
    {
        return positions;
    }

    /**
     * Keeps positions whose core asset type is among the given types, in their original order; the
     * break stops a position being added twice when a type is passed twice.
     */
    private List<ApismPosition> byType(AssetType... types)
    {
        List<ApismPosition> out = new ArrayList<ApismPosition>();
        for (ApismPosition p : positions)
        {
            for (AssetType t : types)
            {
                if (p.getXplatAssetType() == t)
                {
                    out.add(p);
                    break;
                }
            }
        }
        return out;
    }

    public List<ApismPosition> getStockPositions()
    {
        // ETF, INDEX, FUTURE and FOREX count as stock here, so these positions show together with
        // equities.
        return byType(AssetType.EQUITY, AssetType.ETF, AssetType.INDEX, AssetType.FUTURE, AssetType.FOREX);
    }

    public List<ApismPosition> getOptionPositions()
    {
        return byType(AssetType.OPTION);
    }

    public List<ApismPosition> getFundPositions()
    {
        // Cash equivalents are listed with mutual funds.
        return byType(AssetType.MUTUAL_FUNDS, AssetType.CASH_EQUIVALENT);
    }

    public List<ApismPosition> getBondPositions()
    {
        return byType(AssetType.BOND);
    }

    /**
     * The positions whose symbol is the ticker given.
     */
    public List<ApismPosition> getPositionsForSameSymbol(String ticker)
    {
        List<ApismPosition> out = new ArrayList<ApismPosition>();
        for (ApismPosition p : positions)
        {
            // An exact, case-sensitive match; a null ticker matches nothing, since equals on a
            // non-null symbol returns false.
            if (p.getSymbol() != null && p.getSymbol().equals(ticker))
            {
                out.add(p);
            }
        }
        return out;
    }

    /**
     * A watchlist of the stock, option and fund symbols held, as Balances.getPositionsList makes.
     */
    public LocalWatchlist.PositionWatchlist getPositionsList(LoginSession.Account account)
    {
        LocalWatchlist.PositionWatchlist p = new LocalWatchlist.PositionWatchlist(account);
        // Bonds are not included, and each held position adds its symbol, so a symbol held in two
        // positions is passed to addSymbol twice.
        List<ApismPosition> held = new ArrayList<ApismPosition>(getStockPositions());
        held.addAll(getOptionPositions());
        held.addAll(getFundPositions());
        for (ApismPosition pos : held)
        {
            if (pos.getSymbol() != null)
            {
                p.addSymbol(pos.getSymbol());
            }
        }
        return p;
    }

    /**
     * One position of the core, with the app's quote for its symbol.
     */
    public static class ApismPosition implements Quoteable
    {
        private final Position data;

        public ApismPosition(Position data)
        {
            this.data = data;
        }

        public Position getBackingData()
        {
            return data;
        }

        public LoginSession.Account getAccount()
        {
            // Looked up through the account manager on every call rather than stored.
            return Base.getAccountManager().getAccountById(data.getAccountId());
        }

        public String getAccountId()
        {
            return data.getAccountId();
        }

        public String getSymbol()
        {
            return data.getSymbol();
        }

        public String getDescription()
        {
            return data.getSymbolDescription();
        }

        public String getCusip()
        {
            return data.getCusip();
        }

        public AssetType getXplatAssetType()
        {
            return data.getAssetType();
        }

        /**
         * The one-letter asset code that the older positions and Quote use.
         */
        public String getAssetType()
        {
            // Maps core asset types to the one-letter codes; EQUITY, ETF and every type not listed
            // fall to "E".
            switch (data.getAssetType())
            {
                case OPTION: return "O";
                case MUTUAL_FUNDS: return "F";
                case BOND: return "B";
                case INDEX: return "I";
                case CASH_EQUIVALENT: return "M";
                case FUTURE: return "U";
                case FOREX: return "R";
                default: return "E";
            }
        }

        public int getIntAssetType()
        {
            // The char code of the letter, e.g. "O" gives 79.
            return getAssetType().charAt(0);
        }

        public boolean isBond()
        {
            return data.getAssetType() == AssetType.BOND;
        }

        public boolean isFund()
        {
            return data.getAssetType() == AssetType.MUTUAL_FUNDS;
        }

        public boolean isOption()
        {
            return data.getAssetType() == AssetType.OPTION;
        }

        /**
         * Only EQUITY counts; ETF and index positions are not stocks here, though
         * getStockPositions lists them.
         */
        public boolean isStock()
        {
            return data.getAssetType() == AssetType.EQUITY;
        }

        public boolean isFuture()
        {
            return data.getAssetType() == AssetType.FUTURE;
        }

        public Quote.Stock getStockQuote()
        {
            Quote quote = getQuote();
            // Null when there is no quote or it is not a stock quote, e.g. for an option.
            return quote instanceof Quote.Stock ? (Quote.Stock) quote : null;
        }

        public boolean isLong()
        {
            return data.getPositionType() == PositionType.LONG;
        }

        public boolean isShort()
        {
            return data.getPositionType() == PositionType.SHORT;
        }

        public String getUnderlyingSymbol()
        {
            OptionInfo info = data.getOptionInfo();
            // When the core gives no option info, the position's own symbol serves as its
            // underlying.
            return info != null ? info.getUnderlyingSymbol() : data.getSymbol();
        }

        public BondInfoWrapper getBondInfo()
        {
            return new BondInfoWrapper(data.getBondInfo());
        }

        public Quote getQuote()
        {
            // Comes from the subscription manager's cached quote; a position without a symbol has
            // no quote.
            return data.getSymbol() == null ? null : Base.getSubscriptionManager().getCachedQuote(data.getSymbol());
        }

        public boolean hasQuote()
        {
            return getQuote() != null;
        }

        public Quote.Option getOptionQuote()
        {
            Quote quote = getQuote();
            return quote instanceof Quote.Option ? (Quote.Option) quote : null;
        }

        public double getQuantity()
        {
            return data.getQuantity();
        }

        public double getSettledQuantity()
        {
            return data.getSettledQuantity();
        }

        public double getAveragePrice()
        {
            return data.getAveragePrice();
        }

        public double getMaintenanceRequirement()
        {
            return data.getMaintenanceRequirement();
        }

        /**
         * Bonds are priced per 10, options per contract size (the quote's, else 100, or 10 for a
         * mini), everything else per share.
         */
        public double getMultiplier()
        {
            // Bonds return 10 before the quote is looked at, so a bond quote's multiplier is never
            // used.
            if (isBond())
            {
                return 10;
            }
            Quote quote = getQuote();
            // A quote multiplier of 0 counts as unknown and falls through to the defaults below.
            if (quote != null && quote.getMultiplier() != 0)
            {
                return quote.getMultiplier();
            }
            if (isOption())
            {
                return com.bralador.mobile.util.Util.isMiniOption(data.getSymbol()) ? 10 : 100;
            }
            return 1;
        }

        /**
         * The last price: the quote's when there is one, else the core's market value per unit.
         */
        public double getPrice()
        {
            Quote quote = getQuote();
            // Bonds skip the quote and use the bond info's last price instead.
            if (quote != null && !isBond())
            {
                return quote.getLast();
            }
            if (isBond() && data.getBondInfo() != null)
            {
                return data.getBondInfo().getLastPrice();
            }
            // Fallback price per unit: 5 option contracts with multiplier 100 and market value
            // 1500 give 1500 / 500 = 3.00; a zero quantity gives 0 instead of dividing by zero.
            double units = data.getQuantity() * getMultiplier();
            return units != 0 ? data.getMarketValue() / units : 0;
        }

        /**
         * The previous close: the quote's, else the price less today's change per unit.
         */
        public double getClose()
        {
            Quote quote = getQuote();
            if (quote != null)
            {
                return quote.getClose();
            }
            double units = data.getQuantity() * getMultiplier();
            // Yesterday's value is today's value less the day P/L: value 1500, day P/L 100 and 500
            // units give (1500 - 100) / 500 = 2.80.
            return units != 0 ? (data.getMarketValue() - data.getDayPl()) / units : 0;
        }

        public double getClosePrice()
        {
            return getClose();
        }

        public Double getTotalCost()
        {
            // Cost of the whole position in money: 10 shares at 25.00 with multiplier 1 give
            // 250.00.
            return data.getAveragePrice() * data.getQuantity() * getMultiplier();
        }

        public Double getMarketValue()
        {
            return data.getMarketValue();
        }

        public Double getGain()
        {
            // Gains and their percents are the core's figures, passed on unchanged.
            return data.getTotalPl();
        }

        public Double getGainPct()
        {
            return data.getTotalPlPercent();
        }

        public Double getDayGain()
        {
            return data.getDayPl();
        }

        public Double getDayGainPct()
        {
            return data.getDayPlPercent();
        }

        /**
         * True when the position has no cost basis to show: gifted or transferred in without a
         * cost (average price 0), or held in an account that does not show cost basis.
         */
        public boolean isCostBasisPosition()
        {
            // An average price of exactly zero is taken as no cost basis.
            if (data.getAveragePrice() == 0.0)
            {
                return true;
            }
            LoginSession.Account account = getAccount();
            // Without a known account, only the zero-price test applies.
            return account != null && !account.checkCostBasis();
        }

        @Override
        public String toString()
        {
            return "ApismPosition[" + data.getAccountId() + ":" + data.getSymbol() + " " + data.getQuantity() + "]";
        }
    }
}
