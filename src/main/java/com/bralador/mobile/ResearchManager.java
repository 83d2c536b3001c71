/*
 * Loads research data (ratings, index and sector quotes, the research overview, calendar event
 * counts and lists, and two kinds of video clip lists) through load tasks that publish each
 * outcome as an event with Base.postEvent. News headlines and stories go a different way:
 * NewsLoader sends Volley requests whose results come back through callback interfaces. Story
 * bodies are rewritten from tagged XML into styled, linked text by NewsDocumentParser, which
 * fetches inline images with ImageDownloader. The shared privilege token in ResearchApiImpl and
 * the static logout counter are read and written under the ResearchManager class lock, so a token
 * fetched while a logout happens is thrown away. onLogout only takes effect after initialize has
 * registered this object with Base.
 */
package com.bralador.mobile;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.util.Log;
import android.util.Patterns;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.Volley;
import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.collect.Lists;
import com.google.common.eventbus.Subscribe;
import com.google.gson.JsonSyntaxException;
import com.bralador.mobile.api.ApiError;
import com.bralador.mobile.api.ApiFactory;
import com.bralador.mobile.api.MarkitApi;
import com.bralador.mobile.api.impl.ResearchApiImpl;
import com.bralador.mobile.api.model.EventCountsDO;
import com.bralador.mobile.api.model.IndexPerformanceDO;
import com.bralador.mobile.api.model.NewsDocumentsDO;
import com.bralador.mobile.api.model.ResearchDO;
import com.bralador.mobile.api.model.ResearchOverviewDO;
import com.bralador.mobile.api.model.SectorPerformanceDO;
import com.bralador.mobile.api.model.ThomsonReutersVideoDO;
import com.bralador.mobile.api.model.VideoClipsDO;
import com.bralador.mobile.api.util.ReaderUtil;
import com.bralador.mobile.event.IndexQuoteEvent;
import com.bralador.mobile.event.SectorQuoteEvent;
import com.bralador.mobile.events.EventCountEvent;
import com.bralador.mobile.events.EventListEvent;
import com.bralador.mobile.events.LogoutEvent;
import com.bralador.mobile.events.RatingsEvent;
import com.bralador.mobile.events.ResearchOverviewEvent;
import com.bralador.mobile.events.ThomsonReutersVideoClipsEvent;
import com.bralador.mobile.events.VideoClipsEvent;
import com.bralador.mobile.model.AsyncTask;
import com.bralador.mobile.model.IndexQuote;
import com.bralador.mobile.model.SectorQuote;
import com.bralador.mobile.model.ThomsonReutersVideoRecording;
import com.bralador.mobile.model.VideoRecording;
import com.bralador.mobile.util.TDALog;
import com.bralador.mobile.util.Util;

import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Handles Calls to the Research API.
 */
public class ResearchManager {

    /**
     * Log tag for the load tasks. NewsLoader and NewsDocumentParser declare their own TAG, which
     * hides this one inside those classes.
     */
    private static final String TAG = "ResearchMgr";
    /**
     * Guards initialize so this object is registered with Base at most once. It is only read and
     * written inside the synchronized initialize, which holds the instance lock.
     */
    private       boolean initialized;
    /**
     * Counts logouts and is static so every instance shares it. It is changed and read only under
     * the ResearchManager class lock. loadTRVideos copies it before fetching a token and compares
     * the copy afterwards, so a logout that lands during the fetch causes the new token to be
     * discarded.
     */
    private static int logoutCount;

    /**
     * Each mapping function wraps a transfer object in the matching model constructor. The
     * functions are used with stream map, which builds an eager list, or with Guava
     * Lists.transform, which returns a lazy view that calls the function again on every element
     * access.
     */
    protected static final Function<IndexPerformanceDO.IndexQuoteDO,  IndexQuote>  i2i  = new Function<IndexPerformanceDO.IndexQuoteDO,  IndexQuote>()  {public IndexQuote apply(IndexPerformanceDO.IndexQuoteDO iqdo) {
        return new IndexQuote(iqdo);}};
    protected static final Function<SectorPerformanceDO.SectorQuoteDO, SectorQuote> s2s = new Function<SectorPerformanceDO.SectorQuoteDO, SectorQuote>() {public SectorQuote apply(SectorPerformanceDO.SectorQuoteDO sqdo) {
        return new SectorQuote(sqdo);}};
    /**
     * Three functions map the same ClipDO to three different VideoRecording types. The type of
     * each item in the combined video list therefore shows which feed it came from.
     */
    protected static final Function<VideoClipsDO.ClipDO,              VideoRecording>              v2mv        = new Function<VideoClipsDO.ClipDO,              VideoRecording>              () {public VideoRecording              apply(VideoClipsDO.ClipDO cdo   ) {
        return new VideoRecording(cdo);}};
    protected static final Function<VideoClipsDO.ClipDO,              VideoRecording.PopularVideos> v2pv = new Function<VideoClipsDO.ClipDO,              VideoRecording.PopularVideos>() {public VideoRecording.PopularVideos apply(VideoClipsDO.ClipDO cdo) {
        return new VideoRecording.PopularVideos(cdo);}};
    protected static final Function<VideoClipsDO.ClipDO,              VideoRecording.CNBCVideos> v2cnbc = new Function<VideoClipsDO.ClipDO,              VideoRecording.CNBCVideos> () {public VideoRecording.CNBCVideos apply(VideoClipsDO.ClipDO cdo) {
        return new VideoRecording.CNBCVideos(cdo);}};
    /**
     * Used by loadTRVideos through Lists.transform, so the returned list converts each element
     * when it is read, not when it is built.
     */
    protected static final Function<ThomsonReutersVideoDO, ThomsonReutersVideoRecording>   trv2trmv        = new Function<ThomsonReutersVideoDO, ThomsonReutersVideoRecording> () {public ThomsonReutersVideoRecording apply(ThomsonReutersVideoDO trvdo) {
        return new ThomsonReutersVideoRecording(trvdo);}};

    /**
     * Package-private, so only code in this package can create a manager. Registering for logout
     * events is a separate step in initialize.
     */
    ResearchManager() {

    }

    /**
     * Subscribe to the event bus to listen for logouts so we can clear the token.
     */
    synchronized void initialize() {
        // The check and the set happen under the same lock, so concurrent or repeated calls
        // subscribe only once.
        if (!initialized) {
            initialized = true;
            Base.subscribe(this);
        }
    }


    /**
     * The task keeps the symbol and reports it back in the RatingsEvent. Failure is signalled by
     * null data, not by a separate error field.
     */
    public void loadRatings(String symbol) {
        new RatingsLoadTask().exec(symbol);
    }

    /**
     * The list is copied into an array for the task's varargs. An empty list gives an empty array,
     * which doInBackground turns back into an empty list. A null list throws NullPointerException
     * here, before any task starts.
     */
    public void loadIndexPerformance(List<String> symbols) {
        new IndexPerformanceLoadTask().exec(symbols.toArray(new String[0]));
    }

    /**
     * No parameters. The result is published as a SectorQuoteEvent whether or not the call
     * succeeded.
     */
    public void loadSectorPerformance() {
        new SectorPerformanceLoadTask().exec();
    }

    /**
     * The result or the error text is published as a ResearchOverviewEvent.
     */
    public void loadResearchOverview() {
        new ResearchOverviewLoadTask().exec();
    }

    /**
     * The task keeps the date and echoes it in the EventCountEvent, so subscribers can match the
     * answer to the day they asked for.
     */
    public void loadEventCounts(Date date) {
        new EventCountsLoadTask(date).exec();
    }

    /**
     * The literal type codes 0 to 4 used by these five methods are compared with the
     * EventListEvent.TYPE_ constants in EventsLoadTask. Each literal must equal the constant for
     * its kind, or doInBackground takes no branch.
     */
    public void loadEarningEvents(Date date) {
        new EventsLoadTask<>(date, 0).exec();
    }

    public void loadDividendEvents(Date date) {
        new EventsLoadTask<>(date, 1).exec();
    }

    public void loadSplitEvents(Date date) {
        new EventsLoadTask<>(date, 2).exec();
    }

    public void loadIpoEvents(Date date) {
        new EventsLoadTask<>(date, 3).exec();
    }

    public void loadConfernceCallEvents(Date date) {
        new EventsLoadTask<>(date, 4).exec();
    }

    /**
     * The mode is passed unchanged to the playlist call and echoed in the resulting event.
     */
    public void loadThomsonReutersVideoClips(int mode) {
        new ThomsonReutersVideoClipsLoadTask(mode).exec();
    }

    /**
     * ALL has all four feed bits set, so market, wealth, popular and third-channel clips are all
     * requested, in that order.
     */
    public void loadVideoClips() {
        new VideoClipsLoadTask(VideoClipsLoadTask.ALL).exec();
    }

    /**
     * Runs when Base delivers a LogoutEvent to this registered object. Bumping the counter and
     * clearing the token in one locked block lets a video task that fetched a token before this
     * point see the changed count and drop its token.
     */
    @Subscribe
    public void onLogout(LogoutEvent event) {
        // Uses the class lock, not the instance lock, because both the counter and the token are
        // static. loadTRVideos locks the same object.
        synchronized (ResearchManager.class) {
            logoutCount++;
            ResearchApiImpl.privilegeToken = null;
        }
    }



    /**
     * Called with the story on success and with null on any Volley error. The docKey is echoed so
     * the receiver can match the answer to its request.
     */
    public interface NewsStoryLoadedCallback {
        void onNewsStoryLoaded(String tag, String docKey, NewsDocumentsDO.NewsStoryDO news);
    }

    /**
     * On success, count is the response's Matches value, or 0 with an empty list when the parsed
     * response is null. On a Volley error, news is null and count is -1, which is how a receiver
     * tells failure apart from an empty result.
     */
    public interface NewsHeadlinesLoadedCallback {
        void onNewsHeadlinesLoaded(String tag, String symbol, List<NewsDocumentsDO.NewsHeadlineDO> news, int count);
    }

    /**
     * A Volley GET request that parses the JSON body into mClass with ReaderUtil. When mIsStory is
     * set, it also converts the story body into styled text inside parseNetworkResponse, so the
     * listener receives a finished object. The cache key comes from the caller, not from the URL.
     */
    public static class NewsRequest<T> extends Request<T> {
        private final Class<T> mClass;
        private final Context mContext;
        private final Map<String, String> mHeaders;
        private final Response.Listener<T> mListener;
        private final String mCacheKey;
        /**
         * When true, the parsed result is cast to NewsStoryDO in parseBody. So mClass must be that
         * class whenever this flag is set.
         */
        private final boolean mIsStory;

        /**
         * Make a GET request and return a parsed object from JSON.
         *
         * @param url URL of the request to make
         * @param clazz Target class for JSON parsing
         * @param headers Map of request headers
         */
        public NewsRequest(Context context, String key, boolean isStory, String url, Class<T> clazz, Map<String, String> headers,
                           Response.Listener<T> listener, Response.ErrorListener errorListener) {
            // The error listener is passed to Volley, which calls it for network failures and for
            // the ParseError results returned by parseNetworkResponse.
            super(Method.GET, url, errorListener);
            mContext = context;
            mCacheKey = key;
            mIsStory = isStory;
            mClass = clazz;
            mHeaders = headers;
            mListener = listener;
        }

        /**
         * The caller's key replaces the URL as the Volley cache key. Headlines use the tag followed
         * by the request's URL, so each tag, symbol, page, days, start date, sources, category and
         * sort has its own entry. Stories use the docKey.
         */
        @Override
        public String getCacheKey() {
            return mCacheKey;
        }

        @Override
        public Map<String, String> getHeaders() throws AuthFailureError {
            // A null header map falls back to Volley's default headers, which is what both loaders
            // use since they pass null.
            return mHeaders != null ? mHeaders : super.getHeaders();
        }

        @Override
        protected void deliverResponse(T response) {
            // Not null-checked, so every request must be built with a listener. Both loaders pass
            // one that checks their own callback for null.
            mListener.onResponse(response);
        }

        @Override
        protected Response<T> parseNetworkResponse(NetworkResponse response) {
            try {
                // The charset is taken from the Content-Type header. Volley's HttpHeaderParser
                // uses ISO-8859-1 when the header names no charset.
                String json = new String(
                        response.data,
                        HttpHeaderParser.parseCharset(response.headers));
                T result = ReaderUtil.readFromJson(new StringReader(json), mClass);

                // The body conversion runs here, before delivery. Volley stores the raw response
                // bytes in its cache, so a cache hit runs this parse and the conversion again.
                if (mIsStory) {
                    parseBody((NewsDocumentsDO.NewsStoryDO)result);
                }

                // The cache entry's lifetime comes from the server's cache headers, so cached
                // headlines and stories go stale when those headers say so.
                return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
            } catch (UnsupportedEncodingException e) {
                return Response.error(new ParseError(e));
            } catch (IOException e) {
                return Response.error(new ParseError(e));
            } catch (JsonSyntaxException e) {
                return Response.error(new ParseError(e));
            }
        }

        /**
         * Stories marked not found are left as they are. Otherwise the SourceId picks the news
         * source, which decides the line-break rules and image host in the parser.
         * NewsDocumentParser.parse returns null when parsing throws, so the stored body can be
         * null.
         */
        private void parseBody(NewsDocumentsDO.NewsStoryDO result) {
            if (result.isStoryNotFound() == false) {
                MarkitApi.NewsSource src = MarkitApi.NewsSource.getFromId(result.SourceId);
                CharSequence body = NewsDocumentParser.parse(mContext, src, result.getBody().toString());
                result.updateBody(body);
            }
        }

    }



    /**
     * Owns one Volley queue per instance, created on first use. Requests are tagged by kind so all
     * pending headline or article requests can be cancelled together.
     */
    public static class NewsLoader {
        private Context mContext;
        private RequestQueue mRequestQueue;

        public static final String TAG = NewsLoader.class.getSimpleName();
        public static final String TAG_HEADLINES = "HEADLINES";
        public static final String TAG_ARTICLE = "ARTICLE";

        public NewsLoader(Context context) {
               mContext = context;
        }


        /**
         * Created on first use with the stored context. A loader that never sends a request never
         * starts a Volley queue, and cancel and clear calls then do nothing.
         */
        public RequestQueue getRequestQueue() {
            if (mRequestQueue == null) {
                mRequestQueue = Volley.newRequestQueue(mContext);
            }
            return mRequestQueue;
        }

        /**
         * A null or empty tag falls back to TAG, so those requests can be cancelled with
         * cancelPendingRequests(TAG).
         */
        public <T> void addToRequestQueue(Request <T> req, String tag) {
            req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
            getRequestQueue().add(req);
        }

        public <T> void addToRequestQueue(Request <T> req) {
            req.setTag(TAG);
            getRequestQueue().add(req);
        }

        /**
         * Volley compares request tags by identity in cancelAll(Object). Pass the same constant
         * object that was used when adding, for example TAG_HEADLINES.
         */
        public void cancelPendingRequests(Object tag) {
            if (mRequestQueue != null) {
                mRequestQueue.cancelAll(tag);
            }
        }

        /**
         * Empties Volley's cache, so the next headline or story load goes to the network even for
         * keys fetched before.
         */
        public void clearCache() {
            if (mRequestQueue != null) {
                mRequestQueue.getCache().clear();
            }
        }

        /**
         * Generates a bar delimited list of valid news symbols.
         * @param symbols The symbols to add to the list.
         * @return the bar delimited list
         */
        public static String concatSymbols(Iterable<String> symbols) {
            if (symbols != null) {
                StringBuilder sb = new StringBuilder();
                for (String s : symbols) {
                    if (!isValidNewsSymbol(s)) continue;
                    if (sb.length() > 0) {
                        sb.append('|');
                    }
                    sb.append(s);
                }

                return sb.toString();
            }

            return null;
        }

        /**
         * Generates a bar delimited list of valid news symbols.
         * @param symbols The symbols to add to the list.
         * @return the bar delimited list
         */
        public static String concatSymbols(String[] symbols) {
            if (symbols != null) {
                StringBuilder sb = new StringBuilder();
                for (String s : symbols) {
                    if (!isValidNewsSymbol(s)) continue;
                    if (sb.length() > 0) {
                        sb.append('|');
                    }
                    sb.append(s);
                }

                return sb.toString();
            }

            return null;
        }

        private static boolean isValidNewsSymbol(String symbol) {
            // A symbol is kept only if it is non-null, non-empty, does not start with '$' and
            // contains no underscore.
            return (symbol != null) && (symbol.length() != 0) && !symbol.startsWith("$") && (symbol.indexOf('_') == -1);
        }


        /**
         * Uses 5 days, the first row, the current time as start date (startDate -1) and the
         * default sources for the current login state. No category or sort is sent.
         */
        public long loadSymbolNews(final String tag, final String symbol,
                                   int rowCount,
                                   final NewsHeadlinesLoadedCallback callback) {

            return loadSymbolNews(tag, symbol, 5, rowCount, 0, -1, null, callback);
        }

        /**
         * Same defaults as the overload above, plus a category filter.
         */
        public long loadSymbolNews(final String tag, final String symbol,
                                   int rowCount,
                                   MarkitApi.NewsCategory category,
                                   final NewsHeadlinesLoadedCallback callback) {

            return loadSymbolNews(tag, symbol, 5, rowCount, 0, -1, null, category, null, callback);
        }

        /**
         * Full paging control without category or sort, which stay null and are left out of the
         * URL.
         */
        public long loadSymbolNews(final String tag, final String symbol,
                                   int days,
                                   int rowCount,
                                   int firstRow,
                                   long startDate,
                                   List<MarkitApi.NewsSource> sources,
                                   final NewsHeadlinesLoadedCallback callback) {

            return loadSymbolNews(tag, symbol, days, rowCount, firstRow, startDate, sources, null, null, callback);
        }

        /**
         * Builds the query URL, uses the tag plus that URL as the cache key, and queues a
         * NewsRequest. It returns the start date actually used, in milliseconds, even when
         * building or queueing failed.
         */
        public long loadSymbolNews(final String tag, final String symbol,
                                   int days,
                                   int rowCount,
                                   int firstRow,
                                   long startDate,
                                   List<MarkitApi.NewsSource> sources,
                                   MarkitApi.NewsCategory category,
                                   String sort,
                                   final NewsHeadlinesLoadedCallback callback) {

            // Zero or negative means now. Callers that pass the returned value back for later
            // pages keep the same fromDate, and so the same cache keys.
            if (startDate <= 0) {
                startDate = System.currentTimeMillis();
            }

            try {
                // With no explicit sources, the set comes from MarkitApi and depends on whether
                // the account is logged in.
                if (sources == null) {
                    sources = MarkitApi.getSources(Base.getAccountManager().isLoggedIn());
                }
                // Each source is mapped to its string form and joined with '|'. An empty list
                // gives an empty source parameter.
                String sourceIds = Joiner.on("|").join(Lists.transform(sources, MarkitApi.newsSourceToString::apply));

                // Path segments are appended straight after the base URL's external form, so that
                // form must end with '/' for the path to be valid.
                URL url = MarkitApi.getMarkitApi().getUrl();
                StringBuilder b = new StringBuilder(url.toExternalForm());
                b.append("News/Documents");
                b.append("?fromDate=");
                // The server takes seconds, so the milliseconds are divided by 1000 with
                // truncation. For example, 90,500 ms gives 90.
                b.append(startDate / 1000);
                b.append("&days=");
                b.append(days);
                b.append("&firstRow=");
                b.append(firstRow);
                b.append("&rowCount=");
                b.append(rowCount);
                b.append("&source=");
                b.append(sourceIds);
                // The category is left out when it is null or has no request value.
                if (category != null && category.request != null) {
                    b.append("&category=");
                    b.append(category.request);
                }

                // Empty symbols and symbols starting with '$' are left out, so the query covers
                // all symbols. Unlike isValidNewsSymbol, symbols with an underscore are still sent
                // here.
                if (symbol != null && symbol.length() > 0 && !symbol.startsWith("$")) {
                    b.append("&symbol=");
                    b.append(symbol);
                }
                if (sort != null) {
                    b.append("&sort=");
                    b.append(sort);
                }
                b.append("&user_id=");
                b.append("YOUR_USER_ID");
                b.append("&user_password=");
                b.append("YOUR_PASSWORD");

                // new StringBuilder(tag) throws NullPointerException for a null tag. The catch
                // below then logs it, no request is queued and the callback is never called.
                String cacheKey = new StringBuilder(tag).append(b).toString();
                NewsRequest<NewsDocumentsDO> req = new NewsRequest<NewsDocumentsDO>(mContext, cacheKey, false, b.toString(), NewsDocumentsDO.class, null,
                        new Response.Listener<NewsDocumentsDO>() {
                            @Override
                            public void onResponse(NewsDocumentsDO response) {
                                // A null callback means the parsed response is dropped.
                                if (callback != null) {
                                    List<NewsDocumentsDO.NewsHeadlineDO> headlines = Lists.newArrayList();
                                    int count = 0;
                                    if (response != null) {
                                        headlines = response.Documents;
                                        count = response.Matches;
                                    }
                                    callback.onNewsHeadlinesLoaded(tag, symbol, headlines, count);
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Errors are reported as a null list with count -1.
                        if (callback != null) {
                            callback.onNewsHeadlinesLoaded(tag, symbol, null, -1);
                        }
                    }
                });

                // Enables Volley's cache for this request under cacheKey. The entry lifetime
                // follows the server headers parsed in parseNetworkResponse.
                req.setShouldCache(true);
                // Queued under TAG_HEADLINES, not under the caller's tag. The caller's tag only
                // goes into the cache key and the callback.
                addToRequestQueue(req, TAG_HEADLINES);
            } catch (Exception e) {
                Log.e(TAG, e.getMessage(), e);
            }

            return startDate;
        }


        /**
         * Stories are cached under the docKey alone, so the same story requested under different
         * tags shares one cache entry. The body is converted to styled text before the callback
         * runs.
         */
        public void loadNewsStory(final String tag, final String docKey, final NewsStoryLoadedCallback callback) {
            try {
                URL url = MarkitApi.getMarkitApi().getUrl();
                StringBuilder b = new StringBuilder(url.toExternalForm());
                // The docKey goes in a query parameter after a trailing slash on the path.
                b.append("News/Document/");
                b.append("?docKey=");
                b.append(docKey);
                b.append("&user_id=");
                b.append("YOUR_USER_ID");
                b.append("&user_password=");
                b.append("YOUR_PASSWORD");

                // isStory is true, so parseNetworkResponse runs parseBody on the parsed
                // NewsStoryDO.
                NewsRequest<NewsDocumentsDO.NewsStoryDO> req = new NewsRequest<NewsDocumentsDO.NewsStoryDO>(mContext, docKey, true, b.toString(), NewsDocumentsDO.NewsStoryDO.class, null,
                        new Response.Listener<NewsDocumentsDO.NewsStoryDO>() {
                            @Override
                            public void onResponse(NewsDocumentsDO.NewsStoryDO response) {
                                if (callback != null) {
                                    callback.onNewsStoryLoaded(tag, docKey, response);
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (callback != null) {
                            callback.onNewsStoryLoaded(tag, docKey, null);
                        }
                    }
                });

                req.setShouldCache(true);
                // Queued under TAG_ARTICLE, so cancelPendingRequests(TAG_ARTICLE) cancels every
                // pending story load at once.
                addToRequestQueue(req, TAG_ARTICLE);
            } catch (Exception e) {
                Log.e(TAG, e.getMessage(), e);
            }
        }
    }



    //
    // Class used to parse the document body and turn the xml into
    // displayable html.
    //
    public static class NewsDocumentParser {

        private static final String TAG = NewsDocumentParser.class.getSimpleName();

        private static final String LINK_OPEN = "open";
        private static final String LINK_DETAILS = "quote_details";
        private static final String LINK_NEWS = "news";
        private static final String LINK_START = "<A HREF=\"";
        private static final String LINK_END = "\">";

        /**
         * An href starting with this prefix, checked in lower case, becomes an in-app quote link
         * whose symbol is the rest of the href.
         */
        private static final String ZACKS_PREFIX = "http://www.zacks.com/stock/quote/";


        /**
         * Streams the body with an XmlPullParser and writes HTML into sb. It then trims leading
         * and trailing breaks, drops empty paragraphs and converts the result with Html.fromHtml
         * and Linkify. Returns null only when an exception escapes the parsing loop; otherwise it
         * returns a possibly empty SpannableStringBuilder.
         */
        public static CharSequence parse(Context context, MarkitApi.NewsSource source, String html) {
            // sb2 is reused for each text node that contains ticker links. sb is the main output,
            // sized to the input length.
            StringBuilder sb2 = new StringBuilder(1024);
            // A sliding window over the last three events, used only for one news source: 'B' for
            // a BR start tag, ' ' for any other start tag and 'T' for text. It decides when to add
            // an extra line break.
            char[] eventCodes = new char[3];
            StringBuilder sb = new StringBuilder(html.length());
            try {
                // Bare '&' would make the XML parser fail, so every '&' is escaped first. "AT&T"
                // is read back as "AT&T". An existing "&amp;" becomes "&amp;amp;" and reads back
                // as "&amp;".
                html = html.replace("&", "&amp;");
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                XmlPullParser xpp = factory.newPullParser();
                // The DOC wrapper gives the parser a single root, so bodies with several top-level
                // elements or bare text still parse. The DOC start and end tags produce no output.
                xpp.setInput(new StringReader("<" + "DOC" + ">" + html + "</" + "DOC" + ">"));
                int eventType = xpp.getEventType();
                // The three flags are single booleans, not stacks. inInternalPage hides text until
                // its end tag. skipCloseTag stops an empty element written as self-closed from
                // also getting a closing tag. closeLink remembers that a link tag opened an <A>
                // that its end tag must close.
                boolean inInternalPage = false;
                boolean skipCloseTag = false;
                boolean closeLink = false;

                // Loops until END_DOCUMENT. A parse error in next() is treated as the end, so the
                // output built so far is kept.
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    String tagName;

                    switch (eventType) {
                        case XmlPullParser.START_TAG:
                            // Names are upper-cased, so matching ignores the input's case, and
                            // passed-through tags come out in upper case.
                            tagName = xpp.getName().toUpperCase();
                            // Container tags produce no markup
                            if ("DOC".equals(tagName)) {
                            } else if ("SECTION".equals(tagName)) {
                            } else if ("CONGADOC".equals(tagName)) {
                            } else if ("IMAGEMEDIA".equals(tagName)) {
                            } else if ("INTERNAL-PAGE".equals(tagName)) {
                                // Only text is hidden inside INTERNAL-PAGE. Tags inside it are
                                // still written.
                                inInternalPage = true;
                            } else if ("PARAGRAPH".equals(tagName)) {
                                sb.append("<P>");
                            } else if ("WSODTAGGING".equals(tagName)) {
                                // BridgeSymbol holds "country;ticker". For example, "US;IBM" opens
                                // a quote link for IBM that the end tag closes. A non-US value
                                // such as "GB;VOD" writes nothing and leaves closeLink unchanged,
                                // so the inner text stays plain.
                                String symbol = xpp.getAttributeValue(null, "BridgeSymbol");
                                if (symbol != null) {
                                    String[] values = symbol.split(";");
                                    String country = values.length > 0 ? values[0] : null;
                                    String ticker = values.length > 1 ? values[1] : null;
                                    if (!TextUtils.isEmpty(country) && country.equals("US") && !TextUtils.isEmpty(ticker)) {
                                        sb.append(makeLink(LINK_OPEN, LINK_DETAILS, "symbol=" + ticker));
                                        closeLink = true;
                                    }
                                }
                            } else if ("SYMBOL".equals(tagName)) {
                                // Writes "(", the link and the encoded ticker. The end tag writes
                                // "</A>)", so any text inside the element appears inside the link
                                // after the ticker.
                                String country = xpp.getAttributeValue(null, "COUNTRY");
                                String ticker = xpp.getAttributeValue(null, "TICKER");
                                if (!TextUtils.isEmpty(country) && country.equals("US") && !TextUtils.isEmpty(ticker)) {
                                    closeLink = true;
                                    sb.append("(").append(makeLink(LINK_OPEN, LINK_DETAILS, "symbol=" + ticker)).append(TextUtils.htmlEncode(ticker));
                                }
                            } else if ("CROSSREF".equals(tagName)) {
                                // The GUID goes in the symbol parameter of a link to the in-app
                                // news path.
                                String guid = xpp.getAttributeValue(null, "GUID");
                                if (guid != null) {
                                    closeLink = true;
                                    sb.append(makeLink(LINK_OPEN, LINK_NEWS, "symbol=" + guid));
                                }
                            } else if ("INTERNET".equals(tagName)) {
                                // Only a non-empty URL whose LOCATION is EXTERNAL, ignoring case,
                                // becomes a link. Otherwise the element's text is written without
                                // one.
                                String url = xpp.getAttributeValue(null, "URL");
                                String urlType = xpp.getAttributeValue(null, "LOCATION");
                                if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(urlType) && urlType.equalsIgnoreCase("EXTERNAL")) {
                                    closeLink = true;
                                    sb.append("<A HREF=\"").append(TextUtils.htmlEncode(url)).append("\">");
                                }
                            } else if ("A".equals(tagName)) {
                                // A null href writes no opening tag, but the closing </A> is still
                                // written by the generic END_TAG branch, because A is not in that
                                // branch's list.
                                String href = xpp.getAttributeValue(null, "href");

                                if (href == null) {
                                } else if (href.toLowerCase().startsWith(ZACKS_PREFIX)) {
                                    // The part after the prefix becomes the symbol. For example,
                                    // the prefix followed by "IBM" gives symbol=IBM.
                                    sb.append(makeLink(LINK_OPEN, LINK_DETAILS, "symbol=" + href.substring(ZACKS_PREFIX.length())));
                                } else {
                                    sb.append(LINK_START).append(TextUtils.htmlEncode(href)).append(LINK_END);
                                }
                            } else if ("IMG".equals(tagName)) {
                                String src = xpp.getAttributeValue(null, "src");
                                // The source is cut at the first double quote. For example, a
                                // value of a.png"x becomes a.png.
                                int cutPoint = src != null ? src.indexOf('"') : -1;
                                if (cutPoint != -1) {
                                    src = src.substring(0, cutPoint);
                                }
                                if (!TextUtils.isEmpty(src)) {
                                    sb.append("<IMG SRC=\"").append(TextUtils.htmlEncode(src)).append("\">");
                                }
                            } else if ("PHOTOREF".equals(tagName)) {
                                String absPath = xpp.getAttributeValue(null, "ABSOLUTEPATH");
                                if (!TextUtils.isEmpty(absPath)) {
                                    sb.append("<IMG SRC=\"").append(TextUtils.htmlEncode(absPath)).append("\">");
                                }
                            } else if ("CREDIT".equals(tagName)) {
                                sb.append("<STRONG><SMALL>");
                            } else if ("CAPTION".equals(tagName)) {
                                sb.append("<SMALL>");

                            } else {
                                // Unknown tags are passed through by name without their
                                // attributes. Empty elements are written self-closed and set
                                // skipCloseTag so their END_TAG event adds nothing.
                                sb.append('<').append(tagName);
                                if (xpp.isEmptyElementTag()) {
                                    sb.append("/>");
                                    skipCloseTag = true;
                                } else {
                                    sb.append('>');
                                }
                            }

                            // For this one source, every start tag also shifts a code into the
                            // window, after its markup has been written.
                            if (source == MarkitApi.NewsSource.DOW_JONES_NEWS) {
                                if ("BR".equals(tagName)) {
                                    shiftEvents(eventCodes, 'B');
                                } else {
                                    shiftEvents(eventCodes, ' ');
                                }
                            }
                            break;

                        case XmlPullParser.TEXT:
                            String text = xpp.getText();
                            // Text is dropped inside INTERNAL-PAGE, when empty, or when it is only
                            // whitespace.
                            if (!inInternalPage && !TextUtils.isEmpty(text) && !xpp.isWhitespace()) {
                                // Text right after text does not shift the window. When the last
                                // three events were BR, text, BR, an extra <BR/> is written first.
                                // For example, "a<BR/>b<BR/>c" becomes "a<BR/>b<BR/><BR/>c".
                                if (source == MarkitApi.NewsSource.DOW_JONES_NEWS
                                        && eventCodes[2] != 'T') {
                                    if (eventCodes[0] == 'B' && eventCodes[1] == 'T' && eventCodes[2] == 'B') {
                                        sb.append("<BR/>");
                                    }
                                    shiftEvents(eventCodes, 'T');
                                }
                                sb2.delete(0, sb2.length());
                                char[] chars = text.toCharArray();

                                // start marks how far chars have been copied into sb2, and last
                                // marks the first character after '('. State 0 is outside
                                // parentheses, 1 means only A to Z have been seen so far, and 2
                                // means ", " was seen, so the symbol ends at comma.
                                int start = 0;
                                int last = 0;
                                int comma = 0;
                                int state = 0;

                                // Turn parenthesized upper-case tickers into quote links
                                for (int i = 0; i < chars.length; ++i) {
                                    switch (state) {
                                        case 0: {
                                            if (chars[i] == '(') {
                                                last = i+1;
                                                state = 1;
                                            }
                                            break;
                                        }

                                        case 1:
                                        case 2: {
                                            if (chars[i] == ')') {
                                                // For example, "Mach (IBM) rose" links IBM and sets
                                                // start to ')', so the rest is copied later. With
                                                // "(IBM, NYSE)" the symbol ends at the comma and ",
                                                // NYSE" is left out of the output. An empty "()"
                                                // gives len 0, and nothing is linked.
                                                int end = (state == 2) ? comma : i;
                                                int len = end - last;
                                                if (len > 0) {
                                                    String symbol = String.valueOf(chars, last, len);
                                                    sb2.append(chars, start, last - start);
                                                    sb2.append(makeLink(LINK_OPEN, LINK_DETAILS, "symbol=" + symbol));
                                                    sb2.append(TextUtils.htmlEncode(symbol));
                                                    sb2.append("</A>");
                                                    start = i;
                                                }
                                                state = 0;
                                            }
                                            else if (chars[i] == ',' && i + 1 < chars.length && chars[i+1] == ' ') {
                                                comma = i;
                                                state = 2;
                                            }
                                            else if (state == 1 && (chars[i] < 'A' || chars[i] > 'Z')) {
                                                state = 0;
                                            }

                                            break;
                                        }
                                    }
                                }
                                // An empty sb2 means no ticker was linked, so the text is written
                                // whole. Otherwise the linked part is followed by the tail
                                // starting at start.
                                if (sb2.length() == 0) {
                                    sb.append(chars);
                                } else {
                                    sb.append(sb2);
                                    sb.append(chars, start, chars.length - start);
                                }
                            }
                            break;

                        case XmlPullParser.END_TAG:
                            tagName = xpp.getName().toUpperCase();
                            if ("DOC".equals(tagName)) {
                            } else if ("SECTION".equals(tagName)) {
                            } else if ("CONGADOC".equals(tagName)) {
                            } else if ("INTERNAL-PAGE".equals(tagName)) {
                                inInternalPage = false;
                            } else if ("PARAGRAPH".equals(tagName)) {
                                sb.append("</P>");
                            } else if ("WSODTAGGING".equals(tagName)) {
                                // A closing </A> is written only if the start tag opened one, and
                                // the flag is then reset for the next link tag.
                                if (closeLink) {
                                    sb.append("</A>");
                                    closeLink = false;
                                }
                            } else if ("SYMBOL".equals(tagName)) {
                                if (closeLink) {
                                    sb.append("</A>)");
                                    closeLink = false;
                                }
                            } else if ("CROSSREF".equals(tagName)) {
                                if (closeLink) {
                                    sb.append("</A>");
                                    closeLink = false;
                                }
                            } else if ("INTERNET".equals(tagName)) {
                                if (closeLink) {
                                    sb.append("</A>");
                                    closeLink = false;
                                }
                            } else if ("IMAGEMEDIA".equals(tagName) || ("IMG".equals(tagName)) || ("PHOTOREF".equals(tagName))) {
                                sb.append("<BR/>");
                            } else if ("CREDIT".equals(tagName)) {
                                sb.append("</SMALL></STRONG> - ");
                            } else if ("CAPTION".equals(tagName)) {
                                sb.append("</SMALL>");

                            } else {
                                // The closing tag is skipped once, for the empty element that set
                                // the flag, and then the flag is cleared.
                                if (!skipCloseTag) {
                                    sb.append("</").append(tagName).append('>');
                                } else {
                                    skipCloseTag = false;
                                }
                            }
                            break;
                    }
                    try {
                        // Malformed input, such as an unmatched end tag, makes next() throw. The
                        // loop then ends and the partial output is kept.
                        eventType = xpp.next();
                    } catch (XmlPullParserException e) {
                        eventType = XmlPullParser.END_DOCUMENT;
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, e.getMessage(), e);
                return null;
            }

            String html2 = sb.toString().trim();

            int index = 0;
            // The break tag is stripped repeatedly while it is at index 0. For example,
            // "<BR/><BR/>x" becomes "x". An empty string stops at once because indexOf returns -1.
            while ((index = html2.indexOf("<BR/>")) == 0) {
                html2 = html2.substring(index+5);
            }

            // The search starts 5 characters before the end, so a match there means the string
            // ends with a break. For example, "x<BR/><BR/>" becomes "x". For strings shorter than
            // 5, the index can never equal the negative position, so the loop stops.
            while ((index = html2.indexOf("<BR/>", html2.length()-5)) == html2.length()-5) {
                html2 = html2.substring(0, index);
            }

            // Empty paragraphs are removed before conversion. The image getter runs during
            // fromHtml, so images are downloaded on the calling thread, which for stories is the
            // Volley worker. The cast depends on fromHtml returning a SpannableStringBuilder.
            SpannableStringBuilder ssb = (SpannableStringBuilder)Html.fromHtml(html2.replace("<P></P>", "").trim(), new ImageDownloader(context, source), null);

            if (ssb.length() > 0) {
                // Adds link spans for bare web addresses, using "http:" as the default scheme, and
                // mailto links for email addresses.
                Linkify.addLinks(ssb, Patterns.WEB_URL, "http:");
                Linkify.addLinks(ssb, Patterns.EMAIL_ADDRESS, "mailto:");

                // Strips the newlines that fromHtml leaves after paragraphs and breaks. For
                // example, "text\n\n" becomes "text".
                while(ssb.length() > 0 && ssb.charAt(ssb.length()-1) == '\n') {
                    ssb.replace(ssb.length()-1, ssb.length(), "");
                }
            }
            return ssb;
        }

        /**
         * Slides the window left and appends the new code. For example, ['B','T','B'] with 'T'
         * becomes ['T','B','T'].
         */
        private static void shiftEvents(char[] eventCodes, char ec) {
            eventCodes[0] = eventCodes[1];
            eventCodes[1] = eventCodes[2];
            eventCodes[2] = ec;
        }


        private static String makeLink(String domain, String path, String query) {
            return new StringBuilder(LINK_START).append(Util.PROTOCOL).append("://").append(domain).append('/').append(path).append(query != null ? "?" + TextUtils.htmlEncode(query) : "").append(LINK_END).toString();
        }

        /**
         * The image getter for Html.fromHtml. Each getDrawable call downloads the bitmap
         * synchronously.
         */
        private static class ImageDownloader implements Html.ImageGetter {

            private Context mContext;
            private MarkitApi.NewsSource mNewsSource;

            public ImageDownloader(Context context, MarkitApi.NewsSource source) {
                mContext = context;
                mNewsSource = source;
            }

            @Override
            public Drawable getDrawable(String source) {
                Drawable d = null;
                if (source != null) {
                    String url = source;
                    // Relative paths get a fixed host only for one source. For other sources, a
                    // relative path is passed to the download unchanged.
                    if (!url.toLowerCase().startsWith("http://") && !url.toLowerCase().startsWith("https://")) {
                        if (mNewsSource == MarkitApi.NewsSource.CBS_MARKET_WATCH) {
                            url = "http://ei.marketwatch.com" + url;
                        }
                    }

                    // A null source or a failed download gives a null drawable.
                    Bitmap image = Util.readBitmapFromNetwork(url);
                    if (image != null) {
                        d = new BitmapDrawable(mContext.getResources(), image);
                        // Bounds are set to the image's own size, because a drawable without
                        // bounds is drawn with zero size.
                        d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                    }
                }

                return d;
            }
        }
    }


    /**
     * Loads ratings for one symbol. The symbol field carries the value from doInBackground to
     * onPostExecute for the event.
     */
    private class RatingsLoadTask extends AsyncTask<String, Void, com.bralador.mobile.util.Result<ResearchDO>> {

        private String symbol;

        @Override
        protected com.bralador.mobile.util.Result<ResearchDO> doInBackground(String... params) {
            TDALog.d(TAG, "Loading ratings");
            com.bralador.mobile.util.Result<ResearchDO> res;
            try {
                symbol = params[0];
                ApiFactory factory = ApiFactory.getInstance();
                // Any exception becomes an error result with a fixed message. onPostExecute then
                // posts the symbol with null data.
                ResearchDO researchInfo = factory.getResearchApi().getRatings(symbol);
                res = new com.bralador.mobile.util.Result(researchInfo);

            } catch (Exception e) {
                Log.e(TAG, "Error loading ratings", e);
                res = new com.bralador.mobile.util.Result(new ApiError("FAIL", "I/O exception", e));
            }

            return res;
        }

        @Override
        protected void onPostExecute(com.bralador.mobile.util.Result<ResearchDO> result) {
            TDALog.d(TAG, "Processing ratings");
            if (result.hasError()) {
                Base.postEvent(new RatingsEvent(symbol, null));
            } else {
                Base.postEvent(new RatingsEvent(symbol, result.data));
            }
        }
    }


    /**
     * Maps the index quotes eagerly into a list. An IndexQuoteEvent carrying result.data is posted
     * in both branches.
     */
    private class IndexPerformanceLoadTask extends AsyncTask<String, Void, com.bralador.mobile.util.Result<List<IndexQuote>>> {

        @Override
        protected com.bralador.mobile.util.Result<List<IndexQuote>> doInBackground(String... params) {
            TDALog.d(TAG, "Loading index performance");
            com.bralador.mobile.util.Result<List<IndexQuote>> res;
            try {
                ApiFactory factory = ApiFactory.getInstance();
                // Turns the varargs back into a list for the API call. Empty params give an empty
                // list.
                List<String> symbols = Lists.newArrayList(params);
                // A missing Quotes list throws NullPointerException, which the catch turns into an
                // error result.
                List<IndexQuote> quotes = factory.getResearchApi().getIndexPerformance(symbols).Quotes.stream()
                        .map(i2i::apply)
                        .collect(Collectors.toList());

                res = new com.bralador.mobile.util.Result<>(quotes);

            } catch (Exception e) {
                Log.e(TAG, "Error loading index performance", e);
                res = new com.bralador.mobile.util.Result<>(new ApiError("FAIL", "I/O exception", e));
            }

            return res;
        }

        @Override
        protected void onPostExecute(com.bralador.mobile.util.Result<List<IndexQuote>> result) {
            TDALog.d(TAG, "Processing index performance");
            if (result.hasError()) {
                Base.postEvent(new IndexQuoteEvent(result.data));
            } else {
                Base.postEvent(new IndexQuoteEvent(result.data));
            }
        }
    }


    /**
     * Same pattern as the index task, for sector quotes, with no input parameters.
     */
    private class SectorPerformanceLoadTask extends AsyncTask<Void, Void, com.bralador.mobile.util.Result<List<SectorQuote>>> {

        @Override
        protected com.bralador.mobile.util.Result<List<SectorQuote>> doInBackground(Void... params) {
            TDALog.d(TAG, "Loading sector performance");
            com.bralador.mobile.util.Result<List<SectorQuote>> res;
            try {
                ApiFactory factory = ApiFactory.getInstance();
                List<SectorQuote> quotes = factory.getResearchApi().getSectorPerformance().Sectors.stream()
                        .map(s2s::apply)
                        .collect(Collectors.toList());

                res = new com.bralador.mobile.util.Result<>(quotes);

            } catch (Exception e) {
                Log.e(TAG, "Error loading sector performance", e);
                res = new com.bralador.mobile.util.Result<>(new ApiError("FAIL", "I/O exception", e));
            }

            return res;
        }

        @Override
        protected void onPostExecute(com.bralador.mobile.util.Result<List<SectorQuote>> result) {
            TDALog.d(TAG, "Processing sector performance");
            if (result.hasError()) {
                Base.postEvent(new SectorQuoteEvent(result.data));
            } else {
                Base.postEvent(new SectorQuoteEvent(result.data));
            }
        }
    }


    /**
     * On failure it posts the ApiError's error field instead of data. The message comes from the
     * exception, not from fixed text.
     */
    private class ResearchOverviewLoadTask extends AsyncTask<Void, Void, com.bralador.mobile.util.Result<ResearchOverviewDO>> {

        @Override
        protected com.bralador.mobile.util.Result<ResearchOverviewDO> doInBackground(Void... params) {
            TDALog.d(TAG, "Loading calendar");
            com.bralador.mobile.util.Result<ResearchOverviewDO> res;
            try {
                ApiFactory factory = ApiFactory.getInstance();
                ResearchOverviewDO overview = factory.getResearchApi().getResearchOverview();
                res = new com.bralador.mobile.util.Result<>(overview);

            } catch (Exception e) {
                Log.e(TAG, "Error loading calendar", e);
                res = new com.bralador.mobile.util.Result<>(new ApiError("FAIL", e.getMessage(), e));
            }

            return res;
        }

        @Override
        protected void onPostExecute(com.bralador.mobile.util.Result<ResearchOverviewDO> result) {
            TDALog.d(TAG, "Processing calendar");
            if (result.hasError()) {
                Base.postEvent(new ResearchOverviewEvent(result.error.error));
            } else {
                Base.postEvent(new ResearchOverviewEvent(result.data));
            }
        }
    }


    /**
     * The date comes from the constructor and is echoed in the event. The login state at call time
     * is passed to the API.
     */
    private class EventCountsLoadTask extends AsyncTask<Void, Void, com.bralador.mobile.util.Result<List<EventCountsDO>>> {

        private final Date date;

        public EventCountsLoadTask(Date date) {
            this.date = date;
        }

        @Override
        protected com.bralador.mobile.util.Result<List<EventCountsDO>> doInBackground(Void... params) {
            TDALog.d(TAG, "Loading calendar");
            com.bralador.mobile.util.Result<List<EventCountsDO>> res;
            try {
                ApiFactory factory = ApiFactory.getInstance();
                List<EventCountsDO> events = factory.getResearchApi().getEventCountsList(date, Base.getAccountManager().isLoggedIn());
                res = new com.bralador.mobile.util.Result<>(events);

            } catch (Exception e) {
                Log.e(TAG, "Error loading calendar", e);
                res = new com.bralador.mobile.util.Result<>(new ApiError("FAIL", e.getMessage(), e));
            }

            return res;
        }

        @Override
        protected void onPostExecute(com.bralador.mobile.util.Result<List<EventCountsDO>> result) {
            TDALog.d(TAG, "Processing calendar");
            if (result.hasError()) {
                Base.postEvent(new EventCountEvent(date, result.error.error));
            } else {
                Base.postEvent(new EventCountEvent(date, result.data));
            }
        }
    }


    /**
     * Uses the type code to pick one of five calendar calls. The load methods create it with <>
     * and no target type, so T is Object there. The raw Result constructors skip the generic
     * check.
     */
    private class EventsLoadTask<T> extends AsyncTask<Void, Void, com.bralador.mobile.util.Result<List<T>>> {

        private final Date date;
        private final int type;

        public EventsLoadTask(Date date, int type) {
            this.date = date;
            this.type = type;
        }

        @Override
        protected com.bralador.mobile.util.Result<List<T>> doInBackground(Void... params) {
            TDALog.d(TAG, "Loading calendar");
            com.bralador.mobile.util.Result<List<T>> res = null;
            try {
                ApiFactory factory = ApiFactory.getInstance();
                // The login state is read once and passed to whichever call the type selects.
                boolean isLoggedIn = Base.getAccountManager().isLoggedIn();
                if (type == EventListEvent.TYPE_EARNINGS) {
                    res = new com.bralador.mobile.util.Result(factory.getResearchApi().getEarnings(date, isLoggedIn));
                } else if (type == EventListEvent.TYPE_DIVIDENDS) {
                    res = new com.bralador.mobile.util.Result(factory.getResearchApi().getDividends(date, isLoggedIn));
                } else if (type == EventListEvent.TYPE_SPLITS) {
                    res = new com.bralador.mobile.util.Result(factory.getResearchApi().getSplits(date, isLoggedIn));
                } else if (type == EventListEvent.TYPE_IPOS) {
                    res = new com.bralador.mobile.util.Result(factory.getResearchApi().getIPOs(date, isLoggedIn));
                } else if (type == EventListEvent.TYPE_CONFERENCE_CALLS) {
                    res = new com.bralador.mobile.util.Result(factory.getResearchApi().getConferenceCalls(date, isLoggedIn));
                }

            } catch (Exception e) {
                Log.e(TAG, "Error loading calendar", e);
                res = new com.bralador.mobile.util.Result(new ApiError("FAIL", e.getMessage(), e));
            }

            return res;
        }

        @Override
        protected void onPostExecute(com.bralador.mobile.util.Result<List<T>> result) {
            TDALog.d(TAG, "Processing calendar");
            if (result.hasError()) {
                Base.postEvent(new EventListEvent<T>(date, type, result.error.error));
            } else {
                Base.postEvent(new EventListEvent<T>(date, type, result.data));
            }
        }
    }


    private class VideoClipsLoadTask extends AsyncTask<Void, Void, com.bralador.mobile.util.Result<List<VideoRecording>>> {
        /**
         * Bit flags that can be combined. ALL is 1|2|4|8 = 15.
         */
        public static final int MARKET  = (1 << 0);
        public static final int WEALTH  = (1 << 1);
        public static final int POPULAR = (1 << 2);
        public static final int CNBC    = (1 << 3);
        public static final int ALL     = MARKET|WEALTH|POPULAR|CNBC;

        /**
         * The market, wealth and third-channel feeds are chosen by these query strings. The
         * popular feed uses the "popular" category with a null query. The counts are passed as
         * strings for the size parameter.
         */
        private static final String MARKET_QUERY  = "\"seriestitle:U.S. Morning Call\" or \"seriestitle:Trading at Noon\" or \"seriestitle:U.S. Day Ahead\"";
        private static final String WEALTH_QUERY  = "\"seriestitle:Wealth Strategies\"";
        private static final String CNBC_QUERY    = "\"channelid:35439\"";
        private static final String MARKET_COUNT  = "3";
        private static final String WEALTH_COUNT  = "2";
        private static final String POPULAR_COUNT = "30";
        private static final String CNBC_COUNT    = "30";

        private final int mode;

        public VideoClipsLoadTask(int mode) {
            // Values outside 1 to 15 fall back to ALL. For example, 0, -1 and 16 all load every
            // feed.
            mode = (mode <= 0 || mode > ALL) ? ALL : mode;
            this.mode = mode;
        }

        @Override
        protected com.bralador.mobile.util.Result<List<VideoRecording>> doInBackground(Void... params) {
            TDALog.d(TAG, "Loading videos");
            com.bralador.mobile.util.Result<List<VideoRecording>> res;
            try {
                List<VideoRecording> allVideos = Lists.newArrayList();
                // Feeds are loaded in a fixed order: market, wealth, popular, then the third
                // channel. That order decides the list order and which copy of a duplicate is
                // kept.
                if ((mode & MARKET) == MARKET) {
                    loadVideos(MARKET_QUERY,  null,      MARKET_COUNT,  allVideos, v2mv,   false);
                }

                if ((mode & WEALTH) == WEALTH) {
                    loadVideos(WEALTH_QUERY,  null,      WEALTH_COUNT,  allVideos, v2mv,   false);
                }

                if ((mode & POPULAR) == POPULAR) {
                    loadVideos(null,          "popular", POPULAR_COUNT, allVideos, v2pv,   true);
                }

                if ((mode & CNBC) == CNBC) {
                    loadVideos(CNBC_QUERY,    null,      CNBC_COUNT,    allVideos, v2cnbc, true);
                }

                res = new com.bralador.mobile.util.Result<>(allVideos);

            } catch (ApiError e) {
                Log.e(TAG, "Error loading videos", e);
                res = new com.bralador.mobile.util.Result<>(e);
            }

            return res;
        }

        /**
         * Maps one feed's clips lazily with Lists.transform. When unique is set, a clip is added
         * only if no equal VideoRecording is already in allVideos from any earlier feed. Market
         * and wealth clips are added without that check.
         */
        @SuppressWarnings("unchecked")
        private <T extends VideoRecording> void loadVideos(String query, String category, String size, List<VideoRecording> allVideos,
                                                           Function<VideoClipsDO.ClipDO, ? extends T> mapper, boolean unique) throws ApiError {
            // The clips are fetched through the static ResearchApiImpl method, not through
            // ApiFactory.
            List<? extends T> videos = Lists.transform(ResearchApiImpl.getMarketVideoClips(query, category, size), mapper);
            if (unique) {
                T video;
                for (Iterator<T> itr = (Iterator<T>)videos.iterator(); itr.hasNext(); ) {
                    video = itr.next();
                    if (!allVideos.contains(video)) {
                        allVideos.add(video);
                    }
                }
            } else {
                // addAll reads the whole view at once, so the mapper runs here for each clip.
                allVideos.addAll(videos);
            }
        }

        @Override
        protected void onPostExecute(com.bralador.mobile.util.Result<List<VideoRecording>> result) {
            TDALog.d(TAG, "Processing videos");
            if (result.hasError()) {
                Base.postEvent(new VideoClipsEvent(result.error.getMessage()));
            } else {
                Base.postEvent(new VideoClipsEvent(result.data));
            }
        }
    }




    private class ThomsonReutersVideoClipsLoadTask extends AsyncTask<Void, Void, com.bralador.mobile.util.Result<List<ThomsonReutersVideoRecording>>> {

        private final int mode;

        public ThomsonReutersVideoClipsLoadTask(int mode) {
            this.mode = mode;
        }

        @Override
        protected com.bralador.mobile.util.Result<List<ThomsonReutersVideoRecording>> doInBackground(Void... params) {
            com.bralador.mobile.util.Result<List<ThomsonReutersVideoRecording>> res;
            try {
                List<ThomsonReutersVideoRecording> videos = loadTRVideos();
                res = new com.bralador.mobile.util.Result<>(videos);

            } catch (ApiError e) {
                Log.e(TAG, "Error loading videos", e);
                res = new com.bralador.mobile.util.Result<>(e);
            }

            return res;
        }

        /**
         * Copies the logout count, fetches a token if none is set, drops that token if a logout
         * happened during the fetch, then loads the playlist. Returns a lazy Lists.transform view,
         * so clips are converted when the list is read.
         */
        private List<ThomsonReutersVideoRecording> loadTRVideos() throws ApiError {
            List<ThomsonReutersVideoRecording> trvideos;
            ApiFactory factory = ApiFactory.getInstance();
            List<ThomsonReutersVideoDO> playlist;
            int count;
            // The copy must be taken before the token check, so any logout after this point shows
            // up as a changed count.
            synchronized (ResearchManager.class) {
                count = logoutCount;
            }
            if (ResearchApiImpl.privilegeToken == null) {
                ResearchApiImpl.privilegeToken = factory.getResearchApi().getReutersPrivilegedToken();
                synchronized (ResearchManager.class) {
                    // For example, if the count was 3 when copied and a logout during the fetch
                    // made it 4, the new token is set back to null. The playlist is still
                    // requested afterwards.
                    if (count != logoutCount) {
                        ResearchApiImpl.privilegeToken = null;
                    }
                }
            }

            playlist = factory.getResearchApi().getThomsonReutersVideoClipsPlaylist(mode);
            // Each element read calls trv2trmv again, so reading the same index twice gives two
            // different objects.
            trvideos = Lists.transform(playlist, trv2trmv);
            return trvideos;
        }

        @Override
        protected void onPostExecute(com.bralador.mobile.util.Result<List<ThomsonReutersVideoRecording>> result) {
            // Both branches echo the mode so subscribers can tell which playlist the event belongs
            // to.
            if (result.hasError()) {
                Base.postEvent(new ThomsonReutersVideoClipsEvent(result.error.getMessage(), mode));
            } else {
                Base.postEvent(new ThomsonReutersVideoClipsEvent(result.data, mode));
            }
        }
    }


}
