package com.bralador.mobile.api.model;

import com.google.common.collect.ImmutableMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The research tab's overview (Quote/ResearchOverview, JSON): the top story, quote lists by group
 * ("Indices", "Futures", "Global"), the day's best and worst sector ("High", "Low"), the index
 * summaries by index symbol and the calendar event counts by kind.
 */
public class ResearchOverviewDO
{
    public NewsDocumentsDO.NewsHeadlineDO News;
    public Map<String, List<ResearchQuoteDO>> Quotes = new HashMap<String, List<ResearchQuoteDO>>();
    public Map<String, ResearchSectorDO> Sectors = new HashMap<String, ResearchSectorDO>();
    public Map<String, String> Summary = new HashMap<String, String>();
    public Map<String, Integer> EventCounts = new HashMap<String, Integer>();

    /**
     * The three indices of the post-market tabs, by their research symbols.
     */
    public static final IndexDO DJIA = new IndexDO("Dow Jones", "DJIA");
    public static final IndexDO SP500 = new IndexDO("S&P 500", "SPX");
    public static final IndexDO NASDAQ = new IndexDO("Nasdaq", "NASDAQ");

    /**
     * Research symbol of an index to the app's quote symbol.
     */
    public static final Map<String, String> SYMBOL_LOOKUP = ImmutableMap.of(
            DJIA.Symbol, "$DJI",
            SP500.Symbol, "$SPX.X",
            NASDAQ.Symbol, "$COMPX");

    private static final Map<String, String> NAME_LOOKUP = ImmutableMap.of(
            DJIA.Symbol, DJIA.Name,
            SP500.Symbol, SP500.Name,
            NASDAQ.Symbol, NASDAQ.Name);

    /**
     * The app's quote symbol for a research symbol; other symbols are returned as they are.
     */
    public static String symbolToSymbol(String symbol)
    {
        String appSymbol = symbol == null ? null : SYMBOL_LOOKUP.get(symbol);
        return appSymbol != null ? appSymbol : symbol;
    }

    /**
     * The display name of an index by its research symbol; other symbols are returned as they are.
     */
    public static String symbolToName(String symbol)
    {
        String name = symbol == null ? null : NAME_LOOKUP.get(symbol);
        return name != null ? name : symbol;
    }

    /**
     * An index or future: its display name and symbol.
     */
    public static class IndexDO
    {
        public final String Name;
        public final String Symbol;

        public IndexDO(String name, String symbol)
        {
            this.Name = name;
            this.Symbol = symbol;
        }
    }

    public static class ResearchQuoteDO
    {
        public String Symbol;
        public String Name;
        public double Last;
        public double Change;
        public double ChangePct;
        /**
         * The flag drawn beside a global market; set by the screen, not sent.
         */
        public transient Integer imageId;
    }

    public static class ResearchSectorDO
    {
        public String Name;
        public double ChangePct;
    }
}
