/*
 * Serves the research API from named fixture files. Each method passes a fixture name to the
 * inherited read, optionally with the "symbol_" prefix and a key or with the video type, and
 * decodes the reader with readJson or, for ratings, with the XML parser in ResearchApiImpl. Most
 * request arguments such as dates, flags and paging values are ignored, so every call of a method
 * returns the same data. Failure handling differs by method: most catch only ApiError, print it
 * and return null, while lookupSymbol, the two Reuters token methods and the video playlist
 * convert any exception into a thrown ApiError. Fetching the privileged token first fetches the
 * auth token.
 */
package com.bralador.mobile.test.api;

import java.io.Reader;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.bralador.mobile.api.ApiError;
import com.bralador.mobile.api.MarkitApi;
import com.bralador.mobile.api.ResearchApi;
import com.bralador.mobile.api.impl.ResearchApiImpl;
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
import com.bralador.mobile.util.TDALog;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class MockResearchApiImpl extends AbsMockRestApi implements ResearchApi {
    private static final String VIDEO_TYPE = "reuters_video";

    public MockResearchApiImpl() {
        super("external");
    }

    @Override
    protected void reset() {
    }

    @Override
    public ResearchDO getRatings(String symbol) throws ApiError {
        ResearchDO ratings = null;
        try {
            // Ratings are XML rather than JSON, so the reader goes to ResearchXMLParser.parse
            // instead of readJson. The caller's symbol is the key used with the "symbol_" prefix.
            Reader xml = read("MoD_Research.xml", "symbol_", symbol);
            ratings = ResearchApiImpl.ResearchXMLParser.parse(xml);
        } catch (ApiError e) {
            e.printStackTrace();
        }
        return ratings;
    }

    @Override
    public List<CalendarConfCallsDO> getConferenceCalls(Date date, boolean isToday) throws ApiError {
        // Returns null for every date and flag without reading any fixture.
        return null;
    }

    @Override
    public List<CalendarDividendsDO> getDividends(Date date, boolean isToday) throws ApiError {
        List<CalendarDividendsDO> entries = null;
        try {
            // The date and isToday arguments are ignored, and the fixture is read with no prefix
            // or key. The result is the Events list inside the decoded envelope, or null if read
            // or readJson throws ApiError.
            Reader json = read("MoD_CalendarDividends.json", null, null);
            CalendarDividendsDO.EnvelopeDO envelope = readJson(json, CalendarDividendsDO.EnvelopeDO.class);
            entries = envelope.Events;
        } catch (ApiError e) {
            e.printStackTrace();
        }
        return entries;
    }

    @Override
    public List<CalendarEarningsDO> getEarnings(Date date, boolean isToday) throws ApiError {
        List<CalendarEarningsDO> entries = null;
        try {
            // Follows the same pattern as getDividends: fixed earnings fixture, Events unwrapped
            // from the envelope, null on ApiError.
            Reader json = read("MoD_CalendarEarnings.json", null, null);
            CalendarEarningsDO.EnvelopeDO envelope = readJson(json, CalendarEarningsDO.EnvelopeDO.class);
            entries = envelope.Events;
        } catch (ApiError e) {
            e.printStackTrace();
        }
        return entries;
    }

    @Override
    public List<CalendarSplitsDO> getSplits(Date date, boolean isToday) throws ApiError {
        List<CalendarSplitsDO> entries = null;
        try {
            // Follows the same pattern as getDividends, using the splits fixture.
            Reader json = read("MoD_CalendarSplits.json", null, null);
            CalendarSplitsDO.EnvelopeDO envelope = readJson(json, CalendarSplitsDO.EnvelopeDO.class);
            entries = envelope.Events;
        } catch (ApiError e) {
            e.printStackTrace();
        }
        return entries;
    }

    @Override
    public List<CalendarIPOsDO> getIPOs(Date date, boolean isToday) throws ApiError {
        List<CalendarIPOsDO> entries = null;
        try {
            // Follows the same pattern as getDividends, using the IPO fixture.
            Reader json = read("MoD_CalendarIPOs.json", null, null);
            CalendarIPOsDO.EnvelopeDO envelope = readJson(json, CalendarIPOsDO.EnvelopeDO.class);
            entries = envelope.Events;
        } catch (ApiError e) {
            e.printStackTrace();
        }
        return entries;
    }

    @Override
    public EventsDO getEvents(String symbol, Date startDate, Date endDate, boolean important) throws ApiError {
        // Returns null for every argument, as do both event-count methods below.
        return null;
    }

    @Override
    public EventCountsDO getEventCounts(Date date, boolean important) throws ApiError {
        return null;
    }

    @Override
    public List<EventCountsDO> getEventCountsList(Date date, boolean important) throws ApiError {
        return null;
    }

    @Override
    public IndexPerformanceDO getIndexPerformance(List<String> symbols) throws ApiError {
        IndexPerformanceDO performance = null;
        try {
            // The key is always "AAPL" regardless of the symbols list, so any list, including an
            // empty one, yields the same performance data.
            Reader json = read("MoD_IndexPerformance.json", "symbol_", "AAPL");
            performance = readJson(json, IndexPerformanceDO.class);
        } catch (ApiError e) {
            e.printStackTrace();
        }
        return performance;
    }

    @Override
    public SectorPerformanceDO getSectorPerformance() throws ApiError {
        SectorPerformanceDO performance = null;
        try {
            // No prefix or key is passed, so there is one sector fixture for every call.
            Reader json = read("MoD_SectorPerformance.json", null, null);
            performance = readJson(json, SectorPerformanceDO.class);
        } catch (ApiError e) {
            e.printStackTrace();
        }
        return performance;
    }

    @Override
    public PortfolioPerformanceDO getPortfolioPerformance(String portfolioPercentile) throws ApiError {
        PortfolioPerformanceDO performance = null;
        try {
            // The percentile string is used as the key under the "symbol_" prefix, the same way a
            // ticker symbol is.
            Reader json = read("MoD_PortfolioPerformance.json", "symbol_", portfolioPercentile);
            performance = readJson(json, PortfolioPerformanceDO.class);
        } catch (ApiError e) {
            e.printStackTrace();
        }
        return performance;
    }

    @Override
    public EquityOverviewDO getEquityOverview(String symbol) throws ApiError {
        EquityOverviewDO overview = null;
        try {
            Reader json = read("MoD_EquityOverview.json", "symbol_", symbol);
            EquityOverviewDO.EnvelopeDO envelope = readJson(json, EquityOverviewDO.EnvelopeDO.class);
            // The overview is unwrapped from the envelope's Overview field.
            overview = envelope.Overview;
        } catch (ApiError e) {
            e.printStackTrace();
        }
        return overview;
    }

    @Override
    public FundOverviewDO getFundOverview(String symbol) throws ApiError {
        FundOverviewDO overview = null;
        try {
            Reader json = read("MoD_FundOverview.json", "symbol_", symbol);
            FundOverviewDO.EnvelopeDO envelope = readJson(json, FundOverviewDO.EnvelopeDO.class);
            // Takes only the first entry of Results. An empty list gives null rather than an
            // IndexOutOfBoundsException.
            overview = envelope.Results.size() > 0 ? envelope.Results.get(0) : null;
        } catch (ApiError e) {
            e.printStackTrace();
        }
        return overview;
    }

    @Override
    public ETFCorrelationsDO getETFCorrelations(String symbol) throws ApiError {
        ETFCorrelationsDO etf = null;
        try {
            Reader json = read("MoD_ETFCorrelation.json", "symbol_", symbol);
            etf = readJson(json, ETFCorrelationsDO.class);
        } catch (ApiError e) {
            e.printStackTrace();
        }
        return etf;
    }

    @Override
    public MarkitLookupDO lookupSymbol(String symbol) throws ApiError {
        MarkitLookupDO lookup = null;
        try {
            Reader json = read("MoD_Lookup.json", "symbol_", symbol);
            lookup = readJson(json, MarkitLookupDO.class);
        } catch (Exception e) {
            e.printStackTrace();
            throw new ApiError("FAIL", "bad lookup", e);
        }
        return lookup;
    }

    @Override
    public String getReutersAuthToken() throws ApiError {
        try {
            Reader json = read("Reuters_Auth_Token.json", VIDEO_TYPE, null);
            ReutersAuthDO reutersAuthDO = readJson(json, ReutersAuthDO.class);
            // The token is the ks field of the decoded fixture. Both null and empty count as
            // unavailable.
            if(Strings.isNullOrEmpty(reutersAuthDO.ks)){
                throw new ApiError("Unavailable", "Unavailable");
            }
            return reutersAuthDO.ks;
        } catch (Exception e){
            TDALog.e("Mock Research", "Unable to get Auth Token");
            throw new ApiError("Unavailable", "Unavailable");
        }
    }

    @Override
    public String getReutersPrivilegedToken() throws ApiError {
        try {
            // The auth token is fetched first and its value is discarded. If that call throws, the
            // catch below turns it into the same "Unavailable" error, so a privileged token is
            // returned only when both fixtures yield a non-empty ks.
            getReutersAuthToken();
            Reader json = read("Reuters_Privilege_Token.json", VIDEO_TYPE, null);
            ReutersPrivilegeTokenDO reutersPrivilegeTokenDO = readJson(json, ReutersPrivilegeTokenDO.class);
            if(Strings.isNullOrEmpty(reutersPrivilegeTokenDO.ks)){
                throw new ApiError("Unavailable", "Unavailable");
            }
            return reutersPrivilegeTokenDO.ks;
        } catch (Exception e){
            TDALog.e("Mock Privilege Token", "Unable to get privilege token");
            throw new ApiError("Unavailable", "Unavailable");

        }

    }

    @Override
    public ResearchOverviewDO getResearchOverview() throws ApiError {
        try {
            Reader json = read("MoD_ResearchOverview.json", null, null);
            // A decoding result is returned directly. Null is returned only when an ApiError was
            // caught.
            return readJson(json, ResearchOverviewDO.class);
        } catch (ApiError e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public NewsDocumentsDO getNewsDocuments(boolean includeRelated, List<String> symbols,
                                            List<MarkitApi.NewsSource> sources, MarkitApi.NewsCategory category,
                                            int startDoc, int numDocs, int startDaysBack, long startDate, String query) throws ApiError {

        // Remove NewsDocuments with empty headlines
        try {
            // All filter, paging and query arguments are ignored, and the same fixed news fixture
            // is read every time.
            NewsDocumentsDO documents = readJson(read("news_AAPL/MoD_NewsDocuments.json", null, null), NewsDocumentsDO.class);
            List<NewsDocumentsDO.NewsHeadlineDO> list = Lists.newArrayList();
            for (NewsDocumentsDO.NewsHeadlineDO dto : documents.Documents) {
                // Only a Headline exactly equal to "" is dropped, and the remaining entries keep
                // their order. For example, headlines "A", "", "B" leave "A" and "B".
                if (!dto.Headline.equals("")) {
                    list.add(dto);
                }
            }
            // Put this updated list into the updated response and return it
            documents.Documents = list;
            return documents;
        } catch (ApiError e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public NewsDocumentsDO.NewsStoryDO getNewsDocument(String documentId) throws ApiError {
        try {
            // The document id becomes the file name. For example, the id "123" reads
            // "news_AAPL/123.json". An unknown id surfaces as a caught ApiError and a null return.
            return readJson(read("news_AAPL/" + documentId + ".json", null, null), NewsDocumentsDO.NewsStoryDO.class);
        } catch (ApiError e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public List<ThomsonReutersVideoDO> getThomsonReutersVideoClipsPlaylist(int mode) throws ApiError {
        // The list starts empty, so a mode other than 0, 1 or 2 skips every case and returns an
        // empty list rather than null.
        List<ThomsonReutersVideoDO> videosList = Lists.newArrayList();
        ThomsonReutersVideoDO[] videos;
        // Modes 0, 1 and 2 each select one playlist fixture, read with the video type and decoded
        // as an array.
        switch (mode) {
            case 0:
                try {
                    videos = readJson(read("Reuters_Market_Video_Playlist.json", VIDEO_TYPE, null), ThomsonReutersVideoDO[].class);
                    // Arrays.asList wraps the decoded array in a fixed-size list, so callers
                    // cannot add or remove entries in the returned list.
                    videosList = Arrays.asList(videos);
                } catch (Exception e) {
                    // Any failure, whether reading or decoding, becomes ApiError("Unavailable")
                    // without its cause. The same holds for the other two modes.
                    throw new ApiError("Unavailable", "Unavailable");
                }
                break;
            case 1:
                try {
                    videos = readJson(read("Reuters_Popular_Video_Playlist.json", VIDEO_TYPE, null), ThomsonReutersVideoDO[].class);
                    videosList = Arrays.asList(videos);
                } catch (Exception e) {
                    throw new ApiError("Unavailable", "Unavailable");
                }
                break;
            case 2:
                try {
                    videos = readJson(read("Reuters_CNBC_Video_Playlist.json", VIDEO_TYPE, null), ThomsonReutersVideoDO[].class);
                    videosList = Arrays.asList(videos);
                } catch (Exception e) {
                    throw new ApiError("Unavailable", "Unavailable");
                }
                break;
        }
        return videosList;
    }
}
