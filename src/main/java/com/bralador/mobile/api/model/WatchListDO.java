package com.bralador.mobile.api.model;

import com.bralador.mobile.api.binding.Bind;

import java.util.ArrayList;
import java.util.List;

/**
 * One server watchlist: its id, name and symbols (GetWatchlists, CreateWatchlist, EditWatchlist).
 */
@Bind("watchlist")
public class WatchListDO
{
    public String name;
    public long id;
    @Bind("symbol-list")
    public List<SymbolDO> symbolList = new ArrayList<SymbolDO>();

    /**
     * One symbol of a watchlist, with the position details the user may keep on it (price,
     * quantity, open date as month-day-year, commission).
     */
    @Bind("watched-symbol")
    public static class SymbolDO
    {
        public SecurityDO security;
        public Double quantity;
        @Bind("average-price")
        public Double averagePrice;
        public Double commission;
        @Bind("open-date")
        public String openDate;

        @Override
        public String toString()
        {
            return "SymbolDO[" + security + "]";
        }
    }
}
