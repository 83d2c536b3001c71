/*
 * Groups every position of every account by symbol, or by CUSIP for bonds, and by side. Each
 * CombinedPosition therefore holds one instrument's long or short holdings across accounts. The
 * constructor reads all positions once through ApismPositions with a null account id. It builds
 * the groups in the order their first position appears. The list getters filter groups by side and
 * core asset type. CombinedPosition sums quantity, cost, value and gains over its members, and
 * takes quote, symbol and type from its first member.
 */
package com.bralador.mobile.model;

import com.bralador.xplat.core.AssetType;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The positions of all accounts, grouped by symbol and side (long or short): one CombinedPosition
 * per group, for the combined-accounts view.
 */
public class CombinedPositions
{
    /**
     * Every position of every account, as the core reports them.
     */
    public final List<ApismPositions.ApismPosition> combinedApismPositions;

    /**
     * Groups in the order of their first position, built once in the constructor.
     */
    private final List<CombinedPosition> combined = new ArrayList<CombinedPosition>();

    public CombinedPositions()
    {
        // A null account id asks the core for the positions of all accounts.
        combinedApismPositions = new ApismPositions(null).getPositionList();
        Map<String, CombinedPosition> groups = new LinkedHashMap<String, CombinedPosition>();
        for (ApismPositions.ApismPosition p : combinedApismPositions)
        {
            // Key example: a long position in XYZ gives "XYZ:L" and a short one gives "XYZ:S"; a
            // bond keys by CUSIP. So one instrument held both long and short forms two groups.
            String key = (p.isBond() ? p.getCusip() : p.getSymbol()) + (p.isShort() ? ":S" : ":L");
            CombinedPosition group = groups.get(key);
            if (group == null)
            {
                group = new CombinedPosition();
                groups.put(key, group);
                // The map only finds an existing group; combined keeps the groups in first-seen
                // order for the lists.
                combined.add(group);
            }
            group.addPosition(p);
        }
    }

    /**
     * A null isLong keeps groups of both sides; otherwise only groups of that side pass. Then a
     * group passes when its first position's type is among those given.
     */
    private List<CombinedPosition> filter(boolean option, Boolean isLong, AssetType... types)
    {
        List<CombinedPosition> out = new ArrayList<CombinedPosition>();
        for (CombinedPosition c : combined)
        {
            if (isLong != null && c.isLong() != isLong)
            {
                continue;
            }
            for (AssetType t : types)
            {
                if (c.getXplatAssetType() == t)
                {
                    out.add(c);
                    break;
                }
            }
        }
        return out;
    }

    public List<CombinedPosition> getLongStockPositions()
    {
        return filter(false, true, AssetType.EQUITY, AssetType.ETF, AssetType.INDEX, AssetType.FUTURE, AssetType.FOREX);
    }

    public List<CombinedPosition> getShortStockPositions()
    {
        return filter(false, false, AssetType.EQUITY, AssetType.ETF, AssetType.INDEX, AssetType.FUTURE, AssetType.FOREX);
    }

    public List<CombinedPosition> getLongOptionPositions()
    {
        return filter(true, true, AssetType.OPTION);
    }

    public List<CombinedPosition> getShortOptionPositions()
    {
        return filter(true, false, AssetType.OPTION);
    }

    public List<CombinedPosition> getMutualFundPositions()
    {
        return filter(false, null, AssetType.MUTUAL_FUNDS, AssetType.CASH_EQUIVALENT);
    }

    public List<CombinedPosition> getBondPositions()
    {
        return filter(false, null, AssetType.BOND);
    }

    /**
     * The positions of every account in the symbol given, in one group.
     */
    public CombinedPosition getPositionsInAllAccountsForSameSymbol(String symbol)
    {
        CombinedPosition group = new CombinedPosition();
        for (ApismPositions.ApismPosition p : combinedApismPositions)
        {
            // Matches on symbol or CUSIP, and puts long and short positions into one group, unlike
            // the constructor's grouping.
            if (symbol != null && (symbol.equals(p.getSymbol()) || symbol.equals(p.getCusip())))
            {
                group.addPosition(p);
            }
        }
        return group;
    }

    /**
     * The stock, option and fund symbols held in any account, as a read-only watchlist.
     */
    public LocalWatchlist.PositionWatchlist getPositionsList()
    {
        LocalWatchlist.PositionWatchlist p = new LocalWatchlist.PositionWatchlist(null);
        for (ApismPositions.ApismPosition pos : combinedApismPositions)
        {
            // Bonds are left out, and the ticker check keeps each symbol once even when several
            // accounts hold it.
            if (pos.getSymbol() != null && !pos.isBond() && !java.util.Arrays.asList(p.getTickers()).contains(pos.getSymbol()))
            {
                p.addSymbol(pos.getSymbol());
            }
        }
        return p;
    }

    /**
     * Positions of one symbol and side across accounts, summed.
     */
    public static class CombinedPosition
    {
        private final ArrayList<ApismPositions.ApismPosition> positions = new ArrayList<ApismPositions.ApismPosition>();

        public void addPosition(ApismPositions.ApismPosition position)
        {
            positions.add(position);
        }

        public ArrayList<ApismPositions.ApismPosition> getPositions()
        {
            // The member list itself, not a copy.
            return positions;
        }

        public ApismPositions.ApismPosition getPosition(int i)
        {
            return positions.get(i);
        }

        public int getPositionCount()
        {
            return positions.size();
        }

        public boolean isMultiple()
        {
            // Counts positions, not accounts; getAccountCount counts distinct account ids.
            return positions.size() > 1;
        }

        public int getAccountCount()
        {
            // A list checked with contains keeps distinct ids; positions in accounts A, B, A give
            // 2.
            List<String> ids = new ArrayList<String>();
            for (ApismPositions.ApismPosition p : positions)
            {
                if (!ids.contains(p.getAccountId()))
                {
                    ids.add(p.getAccountId());
                }
            }
            return ids.size();
        }

        private ApismPositions.ApismPosition first()
        {
            // The group's shared traits come from its first position; an empty group gives null, 0
            // or NONE instead.
            return positions.isEmpty() ? null : positions.get(0);
        }

        public LoginSession.Account getAccount()
        {
            // The account of the first member only, even when the members span several accounts.
            return first() == null ? null : first().getAccount();
        }

        public String getSymbol()
        {
            return first() == null ? null : first().getSymbol();
        }

        /**
         * The symbol, or the CUSIP for a bond, that names the group on screen.
         */
        public String getSymbolIdentifier()
        {
            if (first() == null)
            {
                return null;
            }
            // Bond groups are keyed by CUSIP, so the CUSIP is also their name on screen.
            return first().isBond() ? first().getCusip() : first().getSymbol();
        }

        public String getDescription()
        {
            return first() == null ? null : first().getDescription();
        }

        public String getCusip()
        {
            return first() == null ? null : first().getCusip();
        }

        public String getAssetType()
        {
            return first() == null ? null : first().getAssetType();
        }

        public int getIntAssetType()
        {
            return first() == null ? 0 : first().getIntAssetType();
        }

        public AssetType getXplatAssetType()
        {
            // NONE for an empty group, so no list getter selects it.
            return first() == null ? AssetType.NONE : first().getXplatAssetType();
        }

        public boolean isLong()
        {
            // An empty group counts as not long.
            return first() != null && first().isLong();
        }

        public boolean isBond()
        {
            return first() != null && first().isBond();
        }

        public boolean isOption()
        {
            return first() != null && first().isOption();
        }

        public Quote getQuote()
        {
            return first() == null ? null : first().getQuote();
        }

        public boolean hasQuote()
        {
            return getQuote() != null;
        }

        public double getMultiplier()
        {
            return first() == null ? 1 : first().getMultiplier();
        }

        public double getClose()
        {
            // The first member's close stands for the whole group.
            return first() == null ? 0 : first().getClose();
        }

        public double getClosePrice()
        {
            return getClose();
        }

        public double getQuantity()
        {
            double q = 0;
            for (ApismPositions.ApismPosition p : positions)
            {
                q += p.getQuantity();
            }
            return q;
        }

        public Double getTotalCost()
        {
            double t = 0;
            for (ApismPositions.ApismPosition p : positions)
            {
                // Each member's cost already includes its multiplier.
                t += p.getTotalCost();
            }
            return t;
        }

        /**
         * Total cost over quantity and multiplier; 0 for an empty group.
         */
        public double getAveragePrice()
        {
            double qty = getQuantity();
            // Example: two lots of 100 and 50 options with costs 30000 and 20000 and multiplier
            // 100 give 50000 / 150 / 100 = 3.33 per unit.
            return qty == 0 ? 0 : (getTotalCost() / qty) / getMultiplier();
        }

        public Double getMarketValue()
        {
            // Null, not 0, for an empty group.
            if (positions.isEmpty())
            {
                return null;
            }
            double v = 0;
            for (ApismPositions.ApismPosition p : positions)
            {
                v += p.getMarketValue();
            }
            return v;
        }

        /**
         * Null when any position lacks a cost basis, since the sum would then be wrong.
         */
        public Double getGain()
        {
            if (positions.isEmpty() || isCostBasisCombinedPosition())
            {
                return null;
            }
            double g = 0;
            for (ApismPositions.ApismPosition p : positions)
            {
                g += p.getGain();
            }
            return g;
        }

        public Double getGainPct()
        {
            Double gain = getGain();
            Double cost = getTotalCost();
            // The absolute cost gives the percent the same sign as the gain: a gain of -500 on
            // cost 2000 gives -25.0. A null gain or a zero cost gives null.
            return gain != null && cost != null && cost != 0 ? (gain / Math.abs(cost)) * 100 : null;
        }

        public Double getDayGain()
        {
            if (positions.isEmpty())
            {
                return null;
            }
            double g = 0;
            for (ApismPositions.ApismPosition p : positions)
            {
                // The day gain is summed even when a cost basis is missing, unlike getGain.
                g += p.getDayGain();
            }
            return g;
        }

        /**
         * Today's gain over yesterday's value of the group.
         */
        public Double getDayGainPct()
        {
            Double dayGain = getDayGain();
            Double value = getMarketValue();
            // Yesterday's value is today's value less today's gain, and a zero base gives null.
            // Value 1100 and day gain 100 give 100 / 1000 * 100 = 10.0.
            if (dayGain == null || value == null || value - dayGain == 0)
            {
                return null;
            }
            return (dayGain / Math.abs(value - dayGain)) * 100;
        }

        /**
         * True when any position of the group has no cost basis to show.
         */
        public boolean isCostBasisCombinedPosition()
        {
            for (ApismPositions.ApismPosition p : positions)
            {
                if (p.isCostBasisPosition())
                {
                    return true;
                }
            }
            return false;
        }

        /**
         * Same answer as isCostBasisCombinedPosition, under the name ApismPosition uses.
         */
        public boolean isCostBasisPosition()
        {
            return isCostBasisCombinedPosition();
        }
    }
}
