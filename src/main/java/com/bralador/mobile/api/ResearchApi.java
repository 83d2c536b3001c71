/*
 * Declares the research and news calls a client makes against the data service: two token
 * requests, symbol lookup and ratings, a news listing and a single story fetch, dated calendar
 * feeds, per-symbol overviews and events, market and portfolio performance, and video playlists.
 * Every one of these calls can throw ApiError. Its constants fix three integer type codes, a user
 * id string, and the endings that match rating-related field tags, grouped by field.
 */
package com.bralador.mobile.api;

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
import com.bralador.mobile.api.model.SectorPerformanceDO;
import com.bralador.mobile.api.model.ThomsonReutersVideoDO;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public interface ResearchApi {

    // Reuters Types
    int REUTERS_MARKET = 0;
    int REUTERS_POPULAR = 1;
    int REUTERS_CNBC = 2;

    /**
     * Interface fields are implicitly public static final, so this one value is shared by every
     * implementation.
     */
    String USER_ID = "markitapi";

    String getReutersPrivilegedToken() throws ApiError;

    String getReutersAuthToken() throws ApiError;

    MarkitLookupDO lookupSymbol(String pattern) throws ApiError;

    ResearchDO getRatings(String symbol) throws ApiError;

    /**
     * Each list holds one field's tag endings in the order stock form, ETF form, bare form.
     */
    public static final List<String> REPORT_SUFFIXES = Arrays.asList("StockReportURL", "ETFReportURL", "ReportURL");
    public static final List<String> RATING_SUFFIXES = Arrays.asList("StockRating", "ETFRating", "Rating");
    public static final List<String> PDFURL_SUFFIXES = Arrays.asList("StockPDFURL", "ETFPDFURL", "PDFURL");
    public static final List<String> DATE_SUFFIXES = Arrays.asList("StockRatingDate", "ETFRatingDate", "RatingDate");
    /**
     * Scale has a single form with no stock or ETF variant, which makes the combined list 13
     * entries long.
     */
    public static final List<String> SCALE_SUFFIXES = Collections.singletonList("Scale");
    /**
     * All of the above, each field's longest form before its shorter ones, so the first suffix
     * that ends a tag is the right one.
     */
    public static final List<String> SUFFIXES = ImmutableList.copyOf(Iterables.concat(REPORT_SUFFIXES, RATING_SUFFIXES, PDFURL_SUFFIXES, DATE_SUFFIXES, SCALE_SUFFIXES));

    /**
     * Takes MarkitApi's enums directly; the category may be one of the user categories, whose
     * request is null, and the sources list may be either the public or the private list.
     */
    NewsDocumentsDO getNewsDocuments(boolean privateDevice, List<String> symbols, List<MarkitApi.NewsSource> sources, MarkitApi.NewsCategory category, int pageNumber, int updateTime, int nbrDocs, long startDate, String market) throws ApiError;
    /**
     * Fetches one story by its document id, returning the nested story type instead of a whole
     * document set.
     */
    NewsDocumentsDO.NewsStoryDO getNewsDocument(String documentId) throws ApiError;

    /**
     * All five calendar calls share one shape, a date and an owner flag, and each returns a list
     * of its own calendar item type.
     */
    List<CalendarDividendsDO> getDividends(Date calDate, boolean owner) throws ApiError;
    List<CalendarEarningsDO> getEarnings(Date calDate, boolean owner) throws ApiError;
    List<CalendarSplitsDO> getSplits(Date calDate, boolean owner) throws ApiError;
    List<CalendarIPOsDO> getIPOs(Date calDate, boolean owner) throws ApiError;
    List<CalendarConfCallsDO> getConferenceCalls(Date calDate, boolean owner) throws ApiError;

    EquityOverviewDO getEquityOverview(String symbol) throws ApiError;
    ETFCorrelationsDO getETFCorrelations(String symbol) throws ApiError;
    FundOverviewDO getFundOverview(String symbol) throws ApiError;
    EventsDO getEvents(String symbol, Date startDate, Date endDate, boolean owner) throws ApiError;

    /**
     * Same inputs as the next call, but this one returns a single counts object where the next
     * returns a list of them.
     */
    EventCountsDO getEventCounts(Date date, boolean owner) throws ApiError;
    List<EventCountsDO> getEventCountsList(Date date, boolean owner) throws ApiError;

    ResearchOverviewDO getResearchOverview() throws ApiError;
    SectorPerformanceDO getSectorPerformance() throws ApiError;
    IndexPerformanceDO getIndexPerformance(List<String> symbols) throws ApiError;
    PortfolioPerformanceDO getPortfolioPerformance(String portfolioId) throws ApiError;

    /**
     * The playlist is chosen by its integer id.
     */
    List<ThomsonReutersVideoDO> getThomsonReutersVideoClipsPlaylist(int playlistId) throws ApiError;

}
