/*
 * Holds the fixed vocabulary for a news and market data service: news source and news category
 * enums that carry a service request string and a display label, the public and private source and
 * category lists built from them, and a market session clock that runs on New York time. It also
 * picks the service endpoint, switching to a test alternate when allowed, and relative image paths
 * are resolved against that endpoint. Both enums parcel by ordinal, and the label lookup map is
 * filled on its first call.
 */
package com.bralador.mobile.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.common.collect.Lists;
import com.bralador.mobile.CoreSettings;
import com.bralador.mobile.util.Util;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.function.Function;

@SuppressWarnings("JavadocReference")
public class MarkitApi {
    public static final String SORT_POPULARITY = "popularity";
    /**
     * One zone drives both the session clock in getMarketState and the two date formatters, so all
     * of them reckon the current day in New York rather than in the device's zone.
     */
    private static final TimeZone TZ = TimeZone.getTimeZone("America/New_York");
    /**
     * Compact eight-digit year, month and day form with no separators; the formatter below writes
     * the same fields with dashes.
     */
    private static final SimpleDateFormat sdf1 = new SimpleDateFormat("yyyyMMdd", Locale.US);
    private static final SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    static {
        // Set once in the static block before any method can run, so neither formatter ever
        // formats with the default zone.
        sdf1.setTimeZone(TZ);
        sdf2.setTimeZone(TZ);
    }

    /**
     * Private/Public Market News Sources
     */
    public enum NewsSource implements Parcelable {
        BEZINGA_LATEST("BENZINGA", "BenzingaLatest", "Benzinga Professional"),
        BRIEFING_STOCK("BRIEFING", "BriefingStockNews", "Briefing.com"),
        BUSINESS_WIRE("BIZ", "BusinessWire", "Business Wire"),
        DOW_JONES_NEWS("DJNF", "DowJonesNews", "Dow Jones"),
        DOW_JONES_TOP("DJTN", "DowJonesTopNews", "Dow Jones Editor's Picks"),
        PRIME_NEWS_WIRE("PMZ", "PrimeNewswire", "GlobeNewswire"),
        CBS_MARKET_WATCH("CBSMW", "CBSMarketWatch", "MarketWatch"),
        MARKET_WIRE("INW", "MarketWire", "Marketwire"),
        PR_NEWS_WIRE("PRN", "PRNewswire", "PR NewsWire"),
        STD_POORS("STDPOOR", "StdPoors", "CFRA Capital IQ"),
        TR_ONE("TRONE", "ThomsonReutersOne", "Thomson Reuters"),
        ZACKS_RSS("ZACKS", "ZacksRSS", "Zacks");

        public final String id;    // Markit Identifier
        public final String request; // Markit Request Parameter
        public final String display; // TD Display Name

        NewsSource(String id, String request, String display) {
            this.id = id;
            this.request = request;
            this.display = display;
        }

        /**
         * Get NewsSource by Identifier (Markit ID - i.e. "BIZ" for Business Wire).
         */
        public static NewsSource getFromId(String id) {
            // A null id skips the scan and, like an id that matches no constant, yields null;
            // matching is exact and case-sensitive on id only, not on request or display.
            if (id != null) {
                for (NewsSource source: values()) {
                    if (source.id.equals(id)) {
                        return source;
                    }
                }
            }
            return null;
        }

        /**
         * Convenience method to get the display values from a list of Sources.
         */
        public static List<String> toDisplayList(List<NewsSource> sources) {
            // Output keeps the input order and length, one label per source; a null list throws
            // NullPointerException in the for-each.
            List<String> d = Lists.newArrayList();
            for (NewsSource source: sources) {
                d.add(source.display);
            }
            return d;
        }

        /**
         * Converts a list of NewsSource to a list of Markit IDs (i.e. "BIZ" for Business Wire).
         */
        public static List<String> toIdList(List<NewsSource> sources) {
            // Same shape as toDisplayList but emits each source's short id field instead of its
            // label.
            List<String> r = Lists.newArrayList();
            for (NewsSource source: sources) {
                r.add(source.id);
            }
            return r;
        }

        /**
         * Returning display makes string concatenation and default rendering show the label
         * instead of the constant name.
         */
        @Override public String toString() {
            return this.display;
        }

        @Override public int describeContents() {
            return 0;
        }

        @Override public void writeToParcel(Parcel parcel, int i) {
            // Only the ordinal is written and createFromParcel indexes values() with it, so writer
            // and reader must share the same constant order; an int outside 0 to 11 throws
            // ArrayIndexOutOfBoundsException.
            parcel.writeInt(ordinal());
        }

        public static final Parcelable.Creator<NewsSource> CREATOR = new Creator<NewsSource>() {
            @Override public NewsSource createFromParcel(Parcel parcel) {
                return values()[parcel.readInt()];
            }

            @Override public NewsSource[] newArray(int size) {
                return new NewsSource[size];
            }
        };
    }

    /**
     * Standard Categories for News
     */
    public enum NewsCategory implements Parcelable {
        /**
         * The only category with a linked source, and one of five with a null request, the others
         * being the four user categories, so code that needs a request string must handle null.
         */
        DOW_JONES_TOP("DOW_JONES_TOP", null, "Dow Jones Editor's Picks", NewsSource.DOW_JONES_TOP),
        MARKET_PULSE("MARKET_PULSE", "MarketPulse", "Market Pulse"),
        POSITIONS("POSITIONS", null, "My Positions News"),
        SERVER_WATCH_LISTS("WATCH_LISTS", null, "My Watch List News"),
        LATEST_NEWS("LATEST_NEWS", null, "Latest News"),
        LOCAL_WATCH_LISTS("LOCAL_WATCH_LISTS", null, "Local Watch Lists"),
        STOCKS_TO_WATCH("STOCKS_TO_WATCH", "StocksToWatch", "Stocks to Watch"),
        UPGRADE_DOWNGRADE("UPGRADE_DOWNGRADE", "UpgradeDowngrade", "Upgrade/Downgrade"),
        DIVIDENDS_EARNINGS("DIVIDENDS_EARNINGS", "DividendsAndEarnings", "Dividends & Earnings"),
        CORPORATE_NEWS("CORPORATE_NEWS", "CorporateNews", "Corporate News"),
        ECONOMY("ECONOMY", "Economy", "Economy"),
        INTERNATIONAL("INTERNATIONAL", "International", "International"),
        COMMODITIES("COMMODITIES", "Commodities", "Commodities"),
        PERSONAL_FINANCE("PERSONAL_FINANCE", "PersonalFinance", "Personal Finance");

        public final String id; // TD ID
        public final String request; // Markit Request Parameter
        public final String display; // TD Display Name
        public final NewsSource source; // Associated NewsSource

        /**
         * The three-argument form leaves source null; every constant except DOW_JONES_TOP is built
         * through it.
         */
        NewsCategory(String id, String request, String display) {
            this(id, request, display, null);
        }

        NewsCategory(String id, String request, String display, NewsSource source) {
            this.id = id;
            this.request = request;
            this.display = display;
            this.source = source;
        }

        /**
         * Get NewsCategory by Identifier (TD ID - i.e. "STOCKS_TO_WATCH").
         */
        public static NewsCategory getFromId(String id) {
            // Null or unmatched ids return null; the scan compares the id field, not name(), and
            // the two differ only for SERVER_WATCH_LISTS, whose id is WATCH_LISTS.
            if (id != null) {
                for (NewsCategory category: values()) {
                    if (category.id.equals(id)) {
                        return category;
                    }
                }
            }
            return null;
        }

        /**
         * For example ECONOMY renders as Economy and DIVIDENDS_EARNINGS as Dividends & Earnings.
         */
        @Override public String toString() {
            return this.display;
        }

        @Override public int describeContents() {
            return 0;
        }

        @Override public void writeToParcel(Parcel parcel, int i) {
            // Parcels by ordinal like NewsSource, so the order of these 14 constants is part of
            // the parcel format.
            parcel.writeInt(ordinal());
        }

        public static final Parcelable.Creator<NewsCategory> CREATOR = new Creator<NewsCategory>() {
            @Override public NewsCategory createFromParcel(Parcel parcel) {
                return values()[parcel.readInt()];
            }

            @Override public NewsCategory[] newArray(int size) {
                return new NewsCategory[size];
            }
        };
    }

    /**
     * Lists of Markit News Sources
     */
    private static final List<NewsSource> PUBLIC_SOURCES = Collections.unmodifiableList(Lists.newArrayList(
            NewsSource.BEZINGA_LATEST,
            NewsSource.BRIEFING_STOCK,
            NewsSource.BUSINESS_WIRE,
            NewsSource.DOW_JONES_NEWS,
            NewsSource.PRIME_NEWS_WIRE,
            NewsSource.CBS_MARKET_WATCH,
            NewsSource.MARKET_WIRE,
            NewsSource.PR_NEWS_WIRE,
            NewsSource.STD_POORS,
            NewsSource.TR_ONE,
            NewsSource.ZACKS_RSS));

    /**
     * Same order as the public list minus BEZINGA_LATEST and DOW_JONES_NEWS; DOW_JONES_TOP sits in
     * neither list and appears only as the source of NewsCategory.DOW_JONES_TOP.
     */
    private static final List<NewsSource> PRIVATE_SOURCES = Collections.unmodifiableList(Lists.newArrayList(
            NewsSource.BRIEFING_STOCK,
            NewsSource.BUSINESS_WIRE,
            NewsSource.PRIME_NEWS_WIRE,
            NewsSource.CBS_MARKET_WATCH,
            NewsSource.MARKET_WIRE,
            NewsSource.PR_NEWS_WIRE,
            NewsSource.STD_POORS,
            NewsSource.TR_ONE,
            NewsSource.ZACKS_RSS));

    /**
     * Gets the list of News Sources for Public/Private Watchlists.
     */
    public static List<NewsSource> getSources(boolean pub) {
        // Returns the shared unmodifiable list itself, so a caller that adds or removes gets
        // UnsupportedOperationException and must copy first.
        return (pub ? PUBLIC_SOURCES : PRIVATE_SOURCES);
    }

    /**
     * Lists of Markit News Categories
     */
    private static final List<NewsCategory> STANDARD_CATEGORIES = Collections.unmodifiableList(Lists.newArrayList(
            NewsCategory.STOCKS_TO_WATCH,
            NewsCategory.UPGRADE_DOWNGRADE,
            NewsCategory.DIVIDENDS_EARNINGS,
            NewsCategory.CORPORATE_NEWS,
            NewsCategory.ECONOMY,
            NewsCategory.INTERNATIONAL,
            NewsCategory.COMMODITIES,
            NewsCategory.PERSONAL_FINANCE));

    private static final List<NewsCategory> PUBLIC_USER_CATEGORIES = Collections.unmodifiableList(Lists.newArrayList(
            NewsCategory.POSITIONS,
            NewsCategory.SERVER_WATCH_LISTS,
            NewsCategory.LATEST_NEWS));

    private static final List<NewsCategory> PRIVATE_USER_CATEGORIES = Collections.unmodifiableList(Lists.newArrayList(
            NewsCategory.LOCAL_WATCH_LISTS));

    public static List<NewsCategory> getUserCategories(boolean pub) {
        // Public mode offers positions, server watch lists and latest news; private mode offers
        // only local watch lists, and every one of these has a null request.
        return (pub ? PUBLIC_USER_CATEGORIES : PRIVATE_USER_CATEGORIES);
    }

    public static List<NewsCategory> getCategories() {
        // The standard categories are the same in both modes, and each has a non-null request.
        return STANDARD_CATEGORIES;
    }

    /**
     * Conversion function
     */
    public static final Function<NewsSource, String> newsSourceToString =
            (NewsSource src) -> src.request;

    /**
     * Cache from request string to display label, built on the first getNewsSourceLabel call and
     * not changed afterwards.
     */
    private static HashMap<String, String> newsSourceMap;

    /**
     * Get display name for news source.
     */
    public static String getNewsSourceLabel(String ns) {
        // Init?
        if (newsSourceMap == null) {
            // Keys are request strings, not ids, so a source's request parameter finds its label
            // while its short id finds nothing.
            newsSourceMap = new HashMap<>();
            for (NewsSource ns2: NewsSource.values()) {
                newsSourceMap.put(ns2.request, ns2.display);
            }
        }

        // Return new value or empty if not found.
        String value;
        // Unknown keys and a null key both give null from the map and fall back to an empty
        // string, so callers never receive null.
        return ((value = newsSourceMap.get(ns)) == null ? "" : value);
    }


    /**
     * Markit Market States
     */
    public enum MarketState {
        PRE("pre"),
        MARKET("market"),
        POST("post");

        public final String value; // Markit Value
        MarketState(String value) {
            this.value = value;
        }
    }

    public static MarketState getMarketState() {
        // Times are evaluated in New York time (America/New_York).
        Calendar zulu = Calendar.getInstance(TZ);
        // Are we in a weekend?
        int day = zulu.get(Calendar.DAY_OF_WEEK);
        // Saturday and Sunday are POST all day with no PRE window, because the weekday check runs
        // before any time check.
        if (day == Calendar.SUNDAY || day == Calendar.SATURDAY) {
            return MarketState.POST;
        }

        // It's a week day, so let's see if it's pre-open, post-open, or during open.
        Date now = zulu.getTime();
        // 3:00 AM
        zulu.set(Calendar.HOUR_OF_DAY, 3);
        // Every boundary reuses the same Calendar, so the New York date is kept and only hour and
        // minute change; each getTime must be read before the next set.
        zulu.set(Calendar.MINUTE, 0);
        Date preOpen = zulu.getTime();
        // 9:29 AM
        zulu.set(Calendar.HOUR_OF_DAY, 9);
        zulu.set(Calendar.MINUTE, 29);
        Date groundFloor = zulu.getTime();
        // 4:30 PM
        zulu.set(Calendar.HOUR_OF_DAY, 16);
        zulu.set(Calendar.MINUTE, 30);
        Date close = zulu.getTime();

        // Both windows exclude their end points: PRE lies after 3:00 and before 9:29, MARKET after
        // 9:29 and before 16:30, and anything else is POST, so a weekday at 10:15 gives MARKET
        // while 2:00 or 18:00 gives POST.
        if (now.after(preOpen) && now.before(groundFloor)) return MarketState.PRE;
        if (now.after(groundFloor) && now.before(close)) return MarketState.MARKET;
        return MarketState.POST;
    }

    // Mock/test API handling (basically forcing)
    public static com.bralador.mobile.api.Api getMarkitApi() {
        com.bralador.mobile.api.Api markit = com.bralador.mobile.api.Api.MARKIT();
        // The alternate is used only when all three hold: a test build,
        // CoreSettings.isDebugTestMod() returning true, and an alternate configured; otherwise the
        // standard endpoint is returned.
        if (Util.TEST_BUILD && CoreSettings.isDebugTestMod() && markit.getAlt() != null) {
            markit = markit.getAlt();
        }
        return markit;
    }

    public static com.bralador.mobile.api.Api getMarkitLookupApi() {
        // Same selection rule as getMarkitApi, applied to the lookup endpoint.
        com.bralador.mobile.api.Api markitLookup = com.bralador.mobile.api.Api.MARKIT_LOOKUP();
        if (Util.TEST_BUILD && CoreSettings.isDebugTestMod() && markitLookup.getAlt() != null) {
            markitLookup = markitLookup.getAlt();
        }
        return markitLookup;
    }

    // Resolves relative Markit image urls against the Markit API url
    public static String getImageUrl(String imageUrl) {
        String result = null;
        if (imageUrl != null) {
            try {
                // Resolution follows java.net.URL context rules against the current endpoint, test
                // alternate included: a full URL is kept as is, a path starting with a slash
                // replaces the base path, and a bare name replaces only the last path segment.
                result = new URL(getMarkitApi().getUrl(), imageUrl).toExternalForm();
            }
            catch (MalformedURLException e) {
                // The exception goes to Util.devNull and result stays null, the same outcome as a
                // null input, so callers must check for null.
                Util.devNull(e);
            }
        }
        return result;
    }
}
