/*
 * Fetches research ratings, news, market calendars, quote overviews, symbol lookups and video
 * playlists from remote services, and turns each response into a model object. Each call builds a
 * parameter map with Connection.map(), picks an Api endpoint, and reads the reply through
 * ReaderUtil as JSON. The ratings call reads XML through the nested pull parser, and the market
 * video search reads XML through XmlMarshaller. The Reuters video calls depend on an order of
 * calls: getReutersPrivilegedToken first fetches a widget session token, then derives and stores
 * the privilege token in a static field, and the playlist call later reads that field. Dates and
 * the pre-market, market and post-market state are worked out in New York time, whatever zone the
 * device is in.
 */
package com.bralador.mobile.api.impl;

import android.util.Log;

import com.google.common.base.Charsets;
import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.google.common.hash.HashCode;
import com.google.common.hash.Hashing;
import com.bralador.mobile.Base;
import com.bralador.mobile.CoreSettings;
import com.bralador.mobile.api.Api;
import com.bralador.mobile.api.ApiError;
import com.bralador.mobile.api.MarkitApi;
import com.bralador.mobile.api.R;
import com.bralador.mobile.api.ResearchApi;
import com.bralador.mobile.api.binding.XmlMarshaller;
import com.bralador.mobile.api.model.CalendarConfCallsDO;
import com.bralador.mobile.api.model.CalendarDividendsDO;
import com.bralador.mobile.api.model.CalendarEarningsDO;
import com.bralador.mobile.api.model.CalendarIPOsDO;
import com.bralador.mobile.api.model.CalendarSplitsDO;
import com.bralador.mobile.api.model.ETFCorrelationsDO;
import com.bralador.mobile.api.model.EquityOverviewDO;
import com.bralador.mobile.api.model.EventCountsDO;
import com.bralador.mobile.api.model.EventsDO;
import com.bralador.mobile.api.model.FundOverviewDO;
import com.bralador.mobile.api.model.IndexPerformanceDO;
import com.bralador.mobile.api.model.MarkitLookupDO;
import com.bralador.mobile.api.model.NewsDocumentsDO;
import com.bralador.mobile.api.model.PortfolioPerformanceDO;
import com.bralador.mobile.api.model.ResearchDO;
import com.bralador.mobile.api.model.ResearchOverviewDO;
import com.bralador.mobile.api.model.ReutersAuthDO;
import com.bralador.mobile.api.model.ReutersPrivilegeTokenDO;
import com.bralador.mobile.api.model.SectorPerformanceDO;
import com.bralador.mobile.api.model.ThomsonReutersVideoDO;
import com.bralador.mobile.api.model.VideoClipsDO;
import com.bralador.mobile.api.util.Connection;
import com.bralador.mobile.api.util.Method;
import com.bralador.mobile.api.util.ReaderUtil;
import com.bralador.mobile.util.TDALog;
import com.bralador.mobile.util.Util;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ResearchApiImpl implements ResearchApi {

    /**
     * Sent only by the popular playlist request, as the value of its
     * filter:startDateGreaterThanOrEqual parameter.
     */
    public static final String SEVEN_DAYS = "-604800";
    /**
     * Shared by both date formatters and by every Calendar in this class, so dates sent to the
     * server and market hours are judged in New York time.
     */
    private static final TimeZone TZ = TimeZone.getTimeZone("America/New_York");
    /**
     * SimpleDateFormat keeps mutable state and is not thread-safe, so each formatter is used only
     * inside a synchronized block on itself. sdf1 gives eight digits with no separators, and sdf2
     * gives the same fields split by hyphens.
     */
    private static final SimpleDateFormat sdf1 = new SimpleDateFormat("yyyyMMdd", Locale.US);
    private static final SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    public static final String TAG = "Research";
    /**
     * Set by getReutersAuthToken on each successful call. It is static, so all instances share the
     * last session token.
     */
    public static String KALTURA_KS;
    /**
     * Written by getReutersPrivilegedToken and read as the ks parameter of every playlist request.
     * The playlist call resets it to null on failure, so it holds a value only between a
     * successful token fetch and the next failed playlist request.
     */
    public static String privilegeToken;
    private static final String REUTERS_API_PATH = "api_v3/index.php";
    private static final String REUTERS_POPULAR_PLAYLIST_ID = "1_i75q28fi";
    private static final String REUTERS_CNBC_PLAYLIST_ID = "1_557ecy4e";
    private static final String REUTERS_MARKET_PLAYLIST_ID = "1_6atks42r";

    static {
        // Runs once when the class loads, before any formatter is used.
        sdf1.setTimeZone(TZ);
        sdf2.setTimeZone(TZ);
    }

    /**
     * Locks on the formatter so that two threads formatting at once cannot corrupt its internal
     * calendar.
     */
    private static String formatYY_MM_DD(Date date) {
        synchronized (sdf2) {
            return sdf2.format(date);
        }
    }

    private static String formatYYMMDD(Date date) {
        synchronized (sdf1) {
            return sdf1.format(date);
        }
    }

    /**
     * Posts to rating.asp with pdf=1 and parses the XML reply into a ResearchDO. The result is
     * null if parsing throws.
     */
    @Override
    public ResearchDO getRatings(String symbol) throws ApiError {
        Api api = Api.RESEARCH();

        Map<String, String> p = Connection.map();
        p.put("symbol", symbol);
        p.put("pdf", "1");

        // The alternate endpoint is chosen only when all three conditions hold. In that case
        // user_id is left out, and every other path sends user_id=markitapi.
        if (Util.TEST_BUILD && CoreSettings.isDebugTestMod() && api.getAlt() != null) {
            api = api.getAlt();
        } else {
            p.put("user_id", "markitapi");
        }
        Reader reader = ReaderUtil.requestReader(api, Method.POST, "rating.asp", p);
        // The parser closes the reader itself, in both test and release builds.
        return ResearchXMLParser.parse(reader);
    }

    /**
     * Read from Android resources when the class initializes, so Base.getContext() must already
     * return a context by then. lookupSymbol uses it to truncate queries.
     */
    private static final int SYMBOL_SEARCH_MAX_LENGTH = Base.getContext().getResources().getInteger(R.integer.symbol_search_max_length);

    /**
     * Searches on-demand clips through the REUTERS endpoint's XML search service. A debug key and
     * the alternate endpoint are used only in test builds with the Reuters debug toggle on.
     * per_page is always sent, while q and order are sent only when they are non-empty.
     */
    public static List<VideoClipsDO.ClipDO> getMarketVideoClips(String searchTerm, String order, String perPage) throws ApiError {
        Map p = Connection.map();

        Api api = Api.REUTERS();
        String key;
        if (Util.TEST_BUILD && CoreSettings.isDebugTestReuters() && api.getAlt() != null) {
            // Use the debug key
            api = api.getAlt();
            key = "YOUR_DEBUG_API_TOKEN";
        } else {
            // Use the production key
            key = "YOUR_API_TOKEN";
        }

        p.put("api_token", key);
        p.put("type_filter", "ondemand");
        p.put("access_mode", "https");
        p.put("per_page", perPage);
        // Strings.isNullOrEmpty treats null and "" alike, so passing either one leaves the
        // parameter out of the request.
        if (!Strings.isNullOrEmpty(searchTerm)) {
            p.put("q", searchTerm);
        }
        if (!Strings.isNullOrEmpty(order)) {
            p.put("order", order);
        }

        Reader reader = ReaderUtil.requestReader(api, Method.POST, "services/search.xml", p);
        VideoClipsDO.EnvelopeDO envelope = XmlMarshaller.unmarshal(VideoClipsDO.EnvelopeDO.class, reader);
        // checkForVideoError throws before data.clips is read, so a non-success status never
        // reaches the caller as a list.
        return checkForVideoError(envelope).data.clips;
    }

    /**
     * Succeeds only when result.status equals "success" in any letter case, and returns the same
     * envelope it was given. Otherwise it throws an ApiError with the status as both arguments.
     * The generic type is cast to VideoClipsDO.EnvelopeDO at run time, so passing any other type
     * throws ClassCastException.
     */
    static <T> T checkForVideoError(T envelope) throws ApiError {
        VideoClipsDO.EnvelopeDO videoEnvelope = (VideoClipsDO.EnvelopeDO) envelope;
        if (!"success".equalsIgnoreCase(videoEnvelope.result.status)) {
            throw new ApiError(videoEnvelope.result.status,videoEnvelope.result.status);
        }
        return envelope;
    }

    /**
     * Starts a widget session on REUTERS_NEW and returns its ks value. It also stores that value
     * in KALTURA_KS. Any failure, whether from the network, the JSON reading or an empty ks, ends
     * as a single ApiError("Unavailable", "Unavailable").
     */
    @Override
    public String getReutersAuthToken() throws ApiError {
        String token = null;
        Map p = Connection.map();

        Api api = Api.REUTERS_NEW();
        if (Util.TEST_BUILD && CoreSettings.isDebugTestReuters() && api.getAlt() != null) {
            // Use the debug endpoint
            api = api.getAlt();
        }

        p.put("service", "session");
        p.put("action", "startWidgetSession");
        p.put("widgetId", "YOUR_WIDGET_ID");
        p.put("format", "1");

        try {
            ReutersAuthDO rado = ReaderUtil.readFromJson(api, Method.POST, REUTERS_API_PATH, p, ReutersAuthDO.class);
            // A blank ks counts as a failure. The ApiError thrown here is caught just below and
            // replaced by an identical one.
            if (Strings.isNullOrEmpty(rado.ks)) {
                throw new ApiError("Unavailable", "Unavailable");
            }

            KALTURA_KS = rado.ks;
            token = KALTURA_KS;
        } catch (Exception e) {
            // The cause is dropped here. Only the fixed message is logged and rethrown.
            TDALog.e(TAG, "Unable to get Auth Token");
            throw new ApiError("Unavailable", "Unavailable");
        }

        return token;
    }

    /**
     * Two requests run in order. The first fetches the session token, and the second exchanges
     * that token plus its hash for a privilege token, which is stored in the static
     * privilegeToken. Every exception, including a failure inside getReutersAuthToken, is turned
     * into ApiError("Unavailable", "Unavailable").
     */
    @Override
    public String getReutersPrivilegedToken() throws ApiError {
        String token = null;
        try {
            // get the public token first to use for generating the privilege token
            String publicToken = getReutersAuthToken();

            // now generate the token hash we will send with the request
            String privilegeHash = publicToken + "YOUR_TOKEN_HASH_SECRET";
            // Guava's HashCode.toString renders the SHA-1 digest as 40 lowercase hex characters,
            // and that string is sent as tokenHash.
            HashCode hashCode = Hashing.sha1().hashString(privilegeHash, Charsets.UTF_8);
            String hashedToken = hashCode.toString();

            Map p = Connection.map();

            Api api = Api.REUTERS_NEW();
            if (Util.TEST_BUILD && CoreSettings.isDebugTestReuters() && api.getAlt() != null) {
                // Use the debug endpoint
                api = api.getAlt();
            }

            p.put("service", "appToken");
            p.put("action", "startSession");
            p.put("ks", publicToken);
            p.put("id", "YOUR_APP_TOKEN_ID");
            p.put("tokenHash", hashedToken);
            p.put("format", "1");


            ReutersPrivilegeTokenDO rado = ReaderUtil.readFromJson(api, Method.POST, REUTERS_API_PATH, p, ReutersPrivilegeTokenDO.class);
            // The field is assigned before the emptiness check. So when the server sends back a
            // blank ks, privilegeToken keeps that blank value even though the method throws.
            privilegeToken = rado.ks;
            token = privilegeToken;

            if (Strings.isNullOrEmpty(privilegeToken)) {
                throw new ApiError("Unavailable", "Unavailable");
            }

        } catch (Exception e) {
            TDALog.e(TAG, "Unable to get privilege token");
            throw new ApiError("Unavailable", "Unavailable");
        }

        return token;
    }

    /**
     * Page size for the next playlist request. It is set by the category switch and then read when
     * the pager parameters are built.
     */
    private int count;

    /**
     * Runs a Kaltura playlist on REUTERS_NEW, using the privilege token stored by
     * getReutersPrivilegedToken, and returns the JSON array as a fixed-size list.
     */
    @Override
    public List<ThomsonReutersVideoDO> getThomsonReutersVideoClipsPlaylist(int videoCategory) throws ApiError {

        Map p = Connection.map();
        
        String playlistId = null;

        Api api = Api.REUTERS_NEW();
        if (Util.TEST_BUILD && CoreSettings.isDebugTestReuters() && api.getAlt() != null) {
            // Use the debug endpoint
            api = api.getAlt();
        }

        // 0 = market, 1 = popular, 2 = CNBC
        switch(videoCategory) {
            // Market (0) asks for 10 entries, and CNBC (2) and popular (1) ask for 30. Only
            // popular adds a media-entry filter with a start-date bound.
            case 0:
                count = 10;
                playlistId = REUTERS_MARKET_PLAYLIST_ID;
                break;
            case 2:
                count = 30;
                playlistId = REUTERS_CNBC_PLAYLIST_ID;
                break;
            case 1:
                count = 30;
                // These filter keys go into the same flat map as the other parameters. The colon
                // in each key marks a nested filter field for the server.
                p.put("filter:object", "KalturaMediaEntryFilterForPlaylist");
                p.put("filter:startDateGreaterThanOrEqual", SEVEN_DAYS);
                playlistId = REUTERS_POPULAR_PLAYLIST_ID;
                break;
        }

        p.put("service", "playlist");
        p.put("action", "execute");
        p.put("id", playlistId);
        // If no privilege token has been fetched yet, or a failure has cleared it, the value put
        // here is null.
        p.put("ks", privilegeToken);
        p.put("format", "1");
        p.put("responseProfile[systemName]", "INSIDER_CAAS_SLIM");
        p.put("pager:objectType", "KalturaFilterPager");
        // The int is boxed and then turned to text. For market this gives "10".
        p.put("pager:pageSize", ((Integer)count).toString());

        try {
            ThomsonReutersVideoDO[] videoClips = ReaderUtil.readFromJson(api, Method.POST, REUTERS_API_PATH, p, ThomsonReutersVideoDO[].class);
            return Arrays.asList(videoClips);
        } catch (Exception e) {
            e.printStackTrace();
            // Clearing the token means the next playlist call has no valid ks until
            // getReutersPrivilegedToken runs again. The exception is wrapped with its message and
            // kept as the cause.
            privilegeToken = null;
            throw new ApiError(e.getMessage(), "Unavailable: " + e.getMessage(),e);
        }

    }

    /**
     * Sends the current market state's value as type, so the same call asks for different data
     * depending on the New York clock at the moment of the request.
     */
    @Override
    public ResearchOverviewDO getResearchOverview() throws ApiError {
        Map p = Connection.map();
        MarkitApi.MarketState state = getMarketState();
        p.put("type", state.value);
        return ReaderUtil.readFromJson(MarkitApi.getMarkitApi(), Method.POST, "Quote/ResearchOverview", p, ResearchOverviewDO.class);
    }


    /**
     * Builds a News/Documents query. The sources are joined with "|", days, firstRow and rowCount
     * are always sent, and fromDate, symbol, category and sort are added only when they are
     * present.
     */
    @Override
    public NewsDocumentsDO getNewsDocuments(boolean isPublic, List<String> symbols, List<MarkitApi.NewsSource> sources, MarkitApi.NewsCategory category, int firstRow, int rowCount, int days, long date, String sort) throws ApiError {

        Map p = Connection.map();

        // A null sources list falls back to the default list chosen by isPublic. An empty,
        // non-null list is used as given, which produces an empty source string.
        List<MarkitApi.NewsSource> srcs = (sources == null) ? getSources(isPublic) : sources;
        p.put("source", Joiner.on("|").join(srcs.stream().map(newsSourceToString).collect(Collectors.toList())));

        // A date of 0 means no start date, and then the server gets only the day count.
        if (date != 0) {
            p.put("fromDate", Long.toString(date));
        }
        // now that we've checked for the date we need to make sure the days are set
        p.put("days", Integer.toString(days));

        p.put("firstRow", Integer.toString(firstRow));
        p.put("rowCount", Integer.toString(rowCount));

        // Only the first symbol is checked. For ["AAPL", "MSFT"] the request sends "AAPL|MSFT",
        // while any list starting with a symbol that contains "$" sends no symbol filter at all.
        if (symbols != null && symbols.size() > 0 && !symbols.get(0).contains("$")) {
            p.put("symbol", Joiner.on("|").join(symbols));
        }

        if (category != null && category.request != null) {
            p.put("category", category.request);
        }

        if (sort != null) {
            p.put("sort", sort);
        }

        try {
            return ReaderUtil.readFromJson(MarkitApi.getMarkitApi(), Method.POST, "News/Documents", p, NewsDocumentsDO.class);
        } catch (IllegalArgumentException ex) {
            if (Util.TEST_BUILD) {
                Log.e(TAG, "unable to request news", ex);
            }
            // Only an IllegalArgumentException becomes an empty result. ApiError and other runtime
            // exceptions still reach the caller.
            return new NewsDocumentsDO();
        }
    }

    /**
     * true returns the 11-entry public list, and false returns the 9-entry private list. The
     * private list is the public one without BEZINGA_LATEST and DOW_JONES_NEWS.
     */
    public List<MarkitApi.NewsSource> getSources(boolean important) {
        return important ? PUBLIC_SOURCES : PRIVATE_SOURCES;
    }

    // Doesn't include user-specific categories, which may or may not already be included.
    public static List<MarkitApi.NewsCategory> getCategories() {
        return STANDARD_CATEGORIES;
    }

    /**
     * true gives positions, server watch lists and latest news, and false gives only local watch
     * lists.
     */
    public static List<MarkitApi.NewsCategory> getUserCategories(boolean important) {
        return important ? PUBLIC_USER_CATEGORIES : PRIVATE_USER_CATEGORIES;
    }

    /**
     * These are filled once in the static block below. Each is wrapped unmodifiable, so callers
     * share one instance and any add or remove throws UnsupportedOperationException.
     */
    private static final List<MarkitApi.NewsSource> PUBLIC_SOURCES;
    private static final List<MarkitApi.NewsSource> PRIVATE_SOURCES;
    private static final List<MarkitApi.NewsCategory> STANDARD_CATEGORIES;
    private static final List<MarkitApi.NewsCategory> PUBLIC_USER_CATEGORIES;
    private static final List<MarkitApi.NewsCategory> PRIVATE_USER_CATEGORIES;

    static {

        // The order here is the order in which sources are joined into the source parameter of a
        // news request.
        PUBLIC_SOURCES = Collections.unmodifiableList(Lists.newArrayList(
                MarkitApi.NewsSource.BEZINGA_LATEST,
                MarkitApi.NewsSource.BRIEFING_STOCK,
                MarkitApi.NewsSource.BUSINESS_WIRE,
                MarkitApi.NewsSource.DOW_JONES_NEWS,
                MarkitApi.NewsSource.PRIME_NEWS_WIRE,
                MarkitApi.NewsSource.CBS_MARKET_WATCH,
                MarkitApi.NewsSource.MARKET_WIRE,
                MarkitApi.NewsSource.PR_NEWS_WIRE,
                MarkitApi.NewsSource.STD_POORS,
                MarkitApi.NewsSource.TR_ONE,
                MarkitApi.NewsSource.ZACKS_RSS
        ));

        PRIVATE_SOURCES = Collections.unmodifiableList(Lists.newArrayList(
                MarkitApi.NewsSource.BRIEFING_STOCK,
                MarkitApi.NewsSource.BUSINESS_WIRE,
                MarkitApi.NewsSource.PRIME_NEWS_WIRE,
                MarkitApi.NewsSource.CBS_MARKET_WATCH,
                MarkitApi.NewsSource.MARKET_WIRE,
                MarkitApi.NewsSource.PR_NEWS_WIRE,
                MarkitApi.NewsSource.STD_POORS,
                MarkitApi.NewsSource.TR_ONE,
                MarkitApi.NewsSource.ZACKS_RSS
        ));

        STANDARD_CATEGORIES = Collections.unmodifiableList(Lists.newArrayList(
                MarkitApi.NewsCategory.STOCKS_TO_WATCH,
                MarkitApi.NewsCategory.UPGRADE_DOWNGRADE,
                MarkitApi.NewsCategory.DIVIDENDS_EARNINGS,
                MarkitApi.NewsCategory.CORPORATE_NEWS,
                MarkitApi.NewsCategory.ECONOMY,
                MarkitApi.NewsCategory.INTERNATIONAL,
                MarkitApi.NewsCategory.COMMODITIES,
                MarkitApi.NewsCategory.PERSONAL_FINANCE
        ));

        // These categories depend on the user's own data, which is why getCategories leaves them
        // out.
        PUBLIC_USER_CATEGORIES = Collections.unmodifiableList(Lists.newArrayList(
                MarkitApi.NewsCategory.POSITIONS,
                MarkitApi.NewsCategory.SERVER_WATCH_LISTS,
                MarkitApi.NewsCategory.LATEST_NEWS
        ));

        PRIVATE_USER_CATEGORIES = Collections.unmodifiableList(Lists.newArrayList(
                MarkitApi.NewsCategory.LOCAL_WATCH_LISTS
        ));
    }

    /**
     * Built lazily on the first getNewsSourceLabel call, and then reused for the life of the
     * process.
     */
    private static HashMap<String, String> newsSourceMap = null;

    /**
     * Maps a source's request id back to its display label.
     */
    public static String getNewsSourceLabel(String id) {

        if (newsSourceMap == null) {
            newsSourceMap = new HashMap<>();
            for (MarkitApi.NewsSource source : MarkitApi.NewsSource.values()) {
                // If two NewsSource constants shared the same request id, the one later in
                // values() would overwrite the earlier label.
                newsSourceMap.put(source.request, source.display);
            }
        }

        String value = newsSourceMap.get(id);

        // An unknown or null id gives an empty string, never null.
        return value == null ? "" : value;

    }



    /**
     * Extracts the request id that the news query sends for each source. getNewsDocuments maps
     * every selected source through this before joining them.
     */
    public static final Function<MarkitApi.NewsSource, String> newsSourceToString = source -> source.request;


    /**
     * Fetches a single story by its document key.
     */
    @Override
    public NewsDocumentsDO.NewsStoryDO getNewsDocument(String document) throws ApiError {

        Map p = Connection.map();
        // A null key fails here with NullPointerException, before any network call.
        if (document == null) {
            throw new NullPointerException();
        }
        p.put("docKey", document);
        return ReaderUtil.readFromJson(MarkitApi.getMarkitApi(), Method.POST, "News/Document/", p, NewsDocumentsDO.NewsStoryDO.class);
    }

    /**
     * The three Preconditions checks throw NullPointerException with the given message before the
     * request is sent. Both dates are formatted as yyyy-MM-dd in New York time.
     */
    @Override
    public EventsDO getEvents(String symbol, Date startDate, Date endDate, boolean important) throws ApiError {
        Map p = Connection.map();
        Preconditions.checkNotNull(symbol, "markit events: symbol is null");
        Preconditions.checkNotNull(startDate, "markit events: start is null");
        Preconditions.checkNotNull(endDate, "markit events: end is null");
        p.put("symbol", symbol);
        p.put("startDate", formatYY_MM_DD(startDate));
        p.put("endDate", formatYY_MM_DD(endDate));
        // Every calendar call encodes the flag as "1" or "0" under the isprivate key.
        p.put("isprivate", important ? "1" : "0");
        return ReaderUtil.readFromJson(MarkitApi.getMarkitApi(), Method.POST, "Calendar/Events/", p, EventsDO.class);
    }

    @Override
    public EventCountsDO getEventCounts(Date date, boolean important) throws ApiError {
        Map p = Connection.map();
        Preconditions.checkNotNull(date, "markit event counts: today is null");
        // The counts endpoints use the yyyyMMdd format with no separators. The other calendar
        // calls use yyyy-MM-dd.
        p.put("date", formatYYMMDD(date));
        p.put("isprivate", important ? "1" : "0");
        // This calendar holds the requested date. Only its day of month is used, to pick the
        // entry from the response.
        Calendar c = Calendar.getInstance();
        c.setTimeZone(TZ);
        c.setTime(date);
        int dayOfMonth = c.get(Calendar.DAY_OF_MONTH);

        EventCountsDO.EnvelopeDO response = ReaderUtil.readFromJson(MarkitApi.getMarkitApi(), Method.POST, "Calendar/Counts/", p, EventCountsDO.EnvelopeDO.class);
        // The index comes from the requested date's day of month in New York. On
        // the 15th it reads element 14. If the list has fewer entries than that day number, get()
        // throws IndexOutOfBoundsException.
        EventCountsDO result = response.Events.get(dayOfMonth - 1); // day of month is 1-based
        return result;
    }

    /**
     * Same request as getEventCounts, but returns the whole Events list without picking out a day.
     */
    @Override
    public List<EventCountsDO> getEventCountsList(Date date, boolean important) throws ApiError {
        Map p = Connection.map();
        Preconditions.checkNotNull(date, "markit event counts: today is null");
        p.put("date", formatYYMMDD(date));
        p.put("isprivate", important ? "1" : "0");

        EventCountsDO.EnvelopeDO response = ReaderUtil.readFromJson(MarkitApi.getMarkitApi(), Method.POST, "Calendar/Counts/", p, EventCountsDO.EnvelopeDO.class);
        return response.Events;
    }

    /**
     * Dividends, earnings, splits, IPOs and conference calls all follow one pattern: check the
     * date for null, send it as yyyy-MM-dd with isprivate, and return the envelope's Events list.
     */
    @Override
    public List<CalendarDividendsDO> getDividends(Date date, boolean important) throws ApiError {
        Map p = Connection.map();
        Preconditions.checkNotNull(date, "markit dividends: day is null");
        p.put("date", formatYY_MM_DD(date));
        p.put("isprivate", important ? "1" : "0");
        CalendarDividendsDO.EnvelopeDO response = ReaderUtil.readFromJson(MarkitApi.getMarkitApi(), Method.POST, "Calendar/Dividends/", p, CalendarDividendsDO.EnvelopeDO.class);
        return response.Events;
    }

    @Override
    public List<CalendarEarningsDO> getEarnings(Date date, boolean important) throws ApiError {
        Map p = Connection.map();
        Preconditions.checkNotNull(date, "markit earnings: day is null");
        p.put("date", formatYY_MM_DD(date));
        p.put("isprivate", important ? "1" : "0");
        CalendarEarningsDO.EnvelopeDO response = ReaderUtil.readFromJson(MarkitApi.getMarkitApi(), Method.POST, "Calendar/Earnings/", p, CalendarEarningsDO.EnvelopeDO.class);
        return response.Events;
    }

    @Override
    public List<CalendarSplitsDO> getSplits(Date date, boolean important) throws ApiError {
        Map p = Connection.map();
        Preconditions.checkNotNull(date, "markit splits: day is null");
        p.put("date", formatYY_MM_DD(date));
        p.put("isprivate", important ? "1" : "0");
        CalendarSplitsDO.EnvelopeDO response = ReaderUtil.readFromJson(MarkitApi.getMarkitApi(), Method.POST, "Calendar/Splits/", p, CalendarSplitsDO.EnvelopeDO.class);
        return response.Events;
    }

    @Override
    public List<CalendarIPOsDO> getIPOs(Date date, boolean important) throws ApiError {
        Map p = Connection.map();
        Preconditions.checkNotNull(date, "markit ipos: day is null");
        p.put("date", formatYY_MM_DD(date));
        p.put("isprivate", important ? "1" : "0");
        CalendarIPOsDO.EnvelopeDO response = ReaderUtil.readFromJson(MarkitApi.getMarkitApi(), Method.POST, "Calendar/IPOs/", p, CalendarIPOsDO.EnvelopeDO.class);
        return response.Events;
    }

    @Override
    public List<CalendarConfCallsDO> getConferenceCalls(Date date, boolean important) throws ApiError {
        Map p = Connection.map();
        Preconditions.checkNotNull(date, "markit ipos: day is null");
        p.put("date", formatYY_MM_DD(date));
        p.put("isprivate", important ? "1" : "0");
        CalendarConfCallsDO.EnvelopeDO response = ReaderUtil.readFromJson(MarkitApi.getMarkitApi(), Method.POST, "Calendar/ConferenceCalls/", p, CalendarConfCallsDO.EnvelopeDO.class);
        return response.Events;
    }

    /**
     * The symbols are joined with "|", so ["A", "B"] is sent as "A|B". Joiner throws
     * NullPointerException for a null list or a null element.
     */
    @Override
    public IndexPerformanceDO getIndexPerformance(List<String> symbols) throws ApiError {
        Map p = Connection.map();
        p.put("symbols", Joiner.on("|").join(symbols));
        return ReaderUtil.readFromJson(MarkitApi.getMarkitApi(), Method.POST, "Quote/IndexPerformance/", p, IndexPerformanceDO.class);
    }

    @Override
    public SectorPerformanceDO getSectorPerformance() throws ApiError {
        Map p = Connection.map();
        p.put("full", "true");
        return ReaderUtil.readFromJson(MarkitApi.getMarkitApi(), Method.POST, "Quote/SectorPerformance", p, SectorPerformanceDO.class);
    }

    @Override
    public PortfolioPerformanceDO getPortfolioPerformance(String symbol) throws ApiError {
        Map p = Connection.map();
        p.put("symbol", symbol);
        return ReaderUtil.readFromJson(MarkitApi.getMarkitApi(), Method.POST, "Quote/PortfolioPerformance", p, PortfolioPerformanceDO.class);
    }

    /**
     * The JSON is wrapped in an envelope, and only its Overview member is returned.
     */
    @Override
    public EquityOverviewDO getEquityOverview(String symbol) throws ApiError {
        Map p = Connection.map();
        p.put("symbol", symbol);
        EquityOverviewDO.EnvelopeDO result = ReaderUtil.readFromJson(MarkitApi.getMarkitApi(), Method.POST, "Quote/EquityOverview", p, EquityOverviewDO.EnvelopeDO.class);
        return result.Overview;
    }

    @Override
    public FundOverviewDO getFundOverview(String symbol) throws ApiError {
        Map p = Connection.map();
        p.put("symbols", symbol);
        p.put("showreturns", "true");
        FundOverviewDO.EnvelopeDO result = ReaderUtil.readFromJson(MarkitApi.getMarkitApi(), Method.POST, "Quote/FundOverview", p, FundOverviewDO.EnvelopeDO.class);
        List<FundOverviewDO> results = result.Results;
        // An empty Results list gives null rather than an exception. Only the first fund is
        // returned, even though the parameter is named symbols.
        return results.size() > 0 ? results.get(0) : null;
    }

    @Override
    public ETFCorrelationsDO getETFCorrelations(String symbol) throws ApiError {
        Map p = Connection.map();
        p.put("symbols", symbol);
        return ReaderUtil.readFromJson(MarkitApi.getMarkitApi(), Method.POST, "Quote/ETFCorrelation", p, ETFCorrelationsDO.class);
    }

    /**
     * Uses the separate lookup endpoint. The query is truncated first, and each result's s field
     * is then URL-decoded in place before the result is returned.
     */
    @Override
    public MarkitLookupDO lookupSymbol(String symbol) throws ApiError {
        Map p = Connection.map();

        // If the resource value were 5, "ABCDEFG" would be sent as "ABCDE". A null symbol skips
        // this check and is put into the map as-is.
        if (symbol != null && symbol.length() > SYMBOL_SEARCH_MAX_LENGTH) {
            symbol = symbol.substring(0, SYMBOL_SEARCH_MAX_LENGTH);
        }

        p.put("q", symbol);
        MarkitLookupDO result = ReaderUtil.readFromJson(MarkitApi.getMarkitLookupApi(), Method.POST, "Lookup.asp", p, MarkitLookupDO.class);
        // The loop changes the objects held inside the returned result, so callers receive decoded
        // values.
        for (MarkitLookupDO.ResultDO rdo : result.Results) {
            rdo.s = ReaderUtil.urlDecode(rdo.s);
        }
        return result;
    }

    /**
     * Classifies the current New York time: weekends are always POST, and on weekdays the time is
     * compared with three boundaries set on the same calendar day.
     */
    public static MarkitApi.MarketState getMarketState() {
        Calendar c = Calendar.getInstance(TZ);
        int day = c.get(Calendar.DAY_OF_WEEK);
        if (day == Calendar.SATURDAY || day == Calendar.SUNDAY) {
            return MarkitApi.MarketState.POST;
        }
        // getTime returns a new Date, so later set calls on c do not change now, and now keeps its
        // real seconds and milliseconds.
        Date now = c.getTime(); // should be the time in est
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);

        // These instants are built on the same New York calendar day as now, with seconds and
        // milliseconds set to zero. PRE covers 03:00 to 09:30, MARKET covers 09:30 to 16:30, and anything
        // else is POST.
        c.set(Calendar.HOUR_OF_DAY, 3);
        c.set(Calendar.MINUTE, 0);
        Date pre = c.getTime();

        c.set(Calendar.HOUR_OF_DAY, 9);
        c.set(Calendar.MINUTE, 30);
        Date open = c.getTime();

        c.set(Calendar.HOUR_OF_DAY, 16);
        c.set(Calendar.MINUTE, 30);
        Date close = c.getTime();

        // The comparisons are strict. At 12:00 on a weekday the result is MARKET, at 06:00 it is
        // PRE, and an instant exactly at 03:00:00.000 or 09:30:00.000 falls through to POST.
        if (now.after(pre) && now.before(open)) {
            return MarkitApi.MarketState.PRE;
        } else if (now.after(open) && now.before(close)) {
            return MarkitApi.MarketState.MARKET;
        }
        return MarkitApi.MarketState.POST;
    }

    /**
     * Turns the rating XML into a ResearchDO. Symbol and SymbolType are read directly, and every
     * other tag is grouped into a RatingDO by splitting a known suffix off its name.
     */
    public static class ResearchXMLParser {

        public static ResearchDO parse(Reader inputReader) {

            Reader reader = inputReader;

            ResearchDO envelope = new ResearchDO();
            // In test builds the whole body is copied into memory, so it can be logged and then
            // parsed from a StringReader. The network reader is closed at that point, and in every
            // build the later finally closes whichever reader is then in use.
            if (Util.TEST_BUILD) {
                StringWriter builder = new StringWriter();
                try {
                    char[] buf = new char[8192];
                    int count;
                    while ((count = reader.read(buf, 0, 8192)) != -1) {
                        builder.write(buf, 0, count);
                    }
                } catch (IOException ex) {
                    // A read failure here escapes as IllegalStateException. It is not turned into
                    // a null result, because the catch below does not cover this block.
                    throw new IllegalStateException(ex);
                } finally {
                    try {
                        reader.close();
                    } catch (IOException ex) {
                        Util.devNull(ex);
                    }
                }
                String body = builder.toString();
                TDALog.v(TAG, String.format("Unmarshalling: %s => %s", "ratings", body));
                reader = new StringReader(body);
            }

            try {

                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                XmlPullParser parser = factory.newPullParser();
                parser.setInput(reader);

                // A pull loop. Each START_TAG is handled, everything else is skipped, and
                // parser.next() moves on until END_DOCUMENT.
                int eventType = parser.getEventType();
                while (eventType != XmlPullParser.END_DOCUMENT) {

                    switch (eventType) {
                        case XmlPullParser.START_TAG:

                            String name = parser.getName();

                            // getText moves the parser past this element's text, so the end of
                            // Symbol has been read before the suffix check below runs.
                            if ("Symbol".equals(name)) {
                                envelope.symbol = ResearchApiImpl.getText(parser);
                            }
                            if ("SymbolType".equals(name)) {
                                envelope.symbolType = ResearchApiImpl.getText(parser);
                            }

                            // The first entry of SUFFIXES that the tag name ends with wins, so the
                            // order in which SUFFIXES is filled decides any overlap. A name
                            // matching no suffix is ignored.
                            String endsWith = SUFFIXES.stream().filter(suffix -> name.endsWith(suffix)).findFirst().orElseGet(() -> null);

                            if (endsWith != null) {

                                // With a suffix S, a tag named FooS gives the type Foo. All tags
                                // that share the prefix Foo update the same RatingDO.
                                String type = name.substring(0, name.length() - endsWith.length());
                                ResearchDO.RatingDO ro = envelope.getRating(type);
                                if (type.contains("MarketEdge")) {
                                    // for market edges, we need to flag that we don't want to display the rating itself
                                    ro.shouldDisplayAsWebPage = true;
                                }
                                String text = ResearchApiImpl.getText(parser);

                                // Only a non-empty rating sets hasData. Dates, URLs and scales
                                // alone do not keep a rating in the result.
                                if (RATING_SUFFIXES.contains(endsWith)) {
                                    if (!Strings.isNullOrEmpty(text)){
                                        ro.rating = text;
                                        ro.hasData = true;
                                        ro.symbolName = envelope.symbol;
                                        if (endsWith.contains("ETF")) {
                                            // we need to know on the detail UI to populate
                                            ro.isETF = true;
                                        }
                                    }
                                }else if (ResearchApiImpl.DATE_SUFFIXES.contains(endsWith)) {
                                    if (!Strings.isNullOrEmpty(text)){
                                        ro.ratingDate = text;
                                    }
                                }else if (ResearchApiImpl.REPORT_SUFFIXES.contains(endsWith)) {
                                    if (!Strings.isNullOrEmpty(text)){
                                        ro.reportUrl = text;
                                    }
                                }else if (ResearchApiImpl.PDFURL_SUFFIXES.contains(endsWith)) {
                                    if (!Strings.isNullOrEmpty(text)){
                                        ro.pdfUrl = text;
                                    }
                                }else if (ResearchApiImpl.SCALE_SUFFIXES.contains(endsWith)) {
                                    if (!Strings.isNullOrEmpty(text)) {
                                        // The scale text is split on commas and each part is
                                        // trimmed, so "Buy, Hold ,Sell" becomes ["Buy", "Hold",
                                        // "Sell"].
                                        String[] scales = text.split(",");
                                        for (int i = 0;i < scales.length;i++) {
                                            scales[i] = scales[i].trim();
                                        }
                                        ro.scale = scales;
                                    }
                                }
                            }
                            break;
                        default:
                            break;
                    }
                    eventType = parser.next();
                }

            // after we complete collecting the data, it's best to clean up the
            // cases where we've created a rating but aren't going to populate it
            for ( ResearchDO.RatingDO rating : Lists.newArrayList(envelope.ratings.values()) ) {
             // The loop runs over a copy of the values, which allows entries to be removed from
             // ratings during iteration without a ConcurrentModificationException.
             if ( ! rating.hasData ) {
                    envelope.ratings.remove(rating.name);
                }
            }

            } catch (Exception e) {
                // Any parse or I/O failure throws away the partly filled envelope, so callers of
                // parse must handle a null result.
                envelope = null;
            } finally {
                try {
                    // Closing again is harmless in test builds, where the reader is a
                    // StringReader, and it releases the network stream in release builds.
                    reader.close();
                } catch (IOException e) {
                    Util.devNull(e);
                }
            }
            return envelope;
        }
    }

    /**
     * Filled once by the static block below with every suffix the rating parser recognises.
     */
    static final List<String> SUFFIXES = Lists.newArrayList();

    static {
        // Report suffixes are added first, then rating, PDF URL, date and scale. The parser's
        // findFirst follows this order when a tag name ends with more than one suffix.
        SUFFIXES.addAll(REPORT_SUFFIXES);
        SUFFIXES.addAll(RATING_SUFFIXES);
        SUFFIXES.addAll(PDFURL_SUFFIXES);
        SUFFIXES.addAll(DATE_SUFFIXES);
        SUFFIXES.addAll(SCALE_SUFFIXES);
    }

    /**
     * Collects the text events that directly follow the current start tag. An empty element gives
     * "". On return, the parser sits on the first event that is not text, usually the matching
     * END_TAG.
     */
    public static String getText(XmlPullParser parser) throws XmlPullParserException, IOException {
        StringBuilder builder = new StringBuilder();
        int next = parser.next();
        while (next == XmlPullParser.TEXT) {
            builder.append(parser.getText());
            next = parser.next();
        }
        return builder.toString();
    }


}
