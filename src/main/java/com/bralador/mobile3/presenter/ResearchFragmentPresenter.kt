/*
 * Presents the research overview screen: it fetches the market session, keeps the research data
 * handed to onDataLoadFinished, and renders news, index tabs and sector highs and lows into the
 * view. attachView subscribes the presenter to the subscription manager's event bus and requests
 * the session. The answer comes back through onMarketSession, which records the session, redraws
 * and subscribes streaming symbols for either futures or indices. Streamed quotes reach
 * onQuoteUpdate, which writes a rebuilt quote into the stored Quotes lists and redraws the tabs.
 * researchData, activeTabIndex and activeMarketSession are shared by all these paths.
 */
package com.bralador.mobile3.presenter

import com.google.common.eventbus.Subscribe
import com.bralador.mobile.Base
import com.bralador.mobile.SubscriptionManager
import com.bralador.mobile.api.MarkitApi
import com.bralador.mobile.api.impl.XplatApiImpl
import com.bralador.mobile.api.model.ResearchOverviewDO
import com.bralador.mobile.events.MarketSessionResponseEvent
import com.bralador.mobile.events.QuoteUpdateEvent
import com.bralador.mobile.model.Quote
import com.bralador.mobile.util.Format
import com.bralador.mobile3.base.BasePresenter
import com.bralador.mobile3.base.Contract
import com.bralador.mobile3.presenter.dashboard.IndicesFragmentContract
import com.bralador.xplat.core.AssetType
import com.bralador.xplat.core.MarketSessionType
import java.util.Date

/**
 * The subscription manager defaults to the one from Base and can be passed in instead; every
 * subscribe, symbol add and symbol remove in this class goes through it.
 */
class ResearchFragmentPresenter(
    val subscriptionManager: SubscriptionManager = Base.getSubscriptionManager()
) : BasePresenter<ResearchFragmentContract.View>(), ResearchFragmentContract.Presenter {

    /**
     * Null until onDataLoadFinished gets non-null data, and every render path checks it. Its
     * Quotes lists are edited in place by quote updates and by the pre-market tab formatting.
     */
    var researchData: ResearchOverviewDO? = null
    /**
     * One value indexes both PreMarketTab.values() and PostMarketTab.values(), so it must stay
     * within the range of whichever enum is in use, or those array lookups throw.
     */
    var activeTabIndex = 0

    companion object {
        /**
         * Used when the session response carries no session; because isPreMarket only checks for
         * FUTURES, this default selects the post-market layout.
         */
        val DEFAULT_MARKET_SESSION = MarketSessionType.REGULAR_MARKET
        val sessionTypes = arrayListOf(
            MarketSessionType.REGULAR_MARKET,
            MarketSessionType.FUTURES,
            MarketSessionType.CLOSE_MARKET
        )

        // Analytics
        const val ANALYTICS_TAG_BASE = "android:phone:research:overview:"
        const val ANALYTICS_TAG_NEWS_BUTTON = "news_link"
        const val ANALYTICS_TAG_CALENDAR_BUTTON = "calendar_link"
        const val ANALYTICS_TAG_SPLITS_BUTTON = "splits_link"
        const val ANALYTICS_TAG_DIVIDENDS_BUTTON = "dividends_link"
        const val ANALYTICS_TAG_EARNINGS_BUTTON = "earnings_link"
        const val ANALYTICS_TAG_IPOS_BUTTON = "IPOs_link"
        const val ANALYTICS_TAG_INDICES_BUTTON = "indices_link"
        const val ANALYTICS_TAG_SECTORS_BUTTON = "sectors_link"
        const val ANALYTICS_TAG_MOVERS_BUTTON = "movers_link"
    }

    /**
     * Only FUTURES counts as pre-market; REGULAR_MARKET, CLOSE_MARKET or any other value shows the
     * post-market tabs.
     */
    var activeMarketSession: MarketSessionType = DEFAULT_MARKET_SESSION

    /**
     * The loader is shown and the presenter registered for events before the session request is
     * made, so onMarketSession can receive the response.
     */
    override fun attachView(view: Contract.View) {
        super.attachView(view)
        this.view?.initLoader()
        subscriptionManager.subscribe(this)
        XplatApiImpl().getDashboardMarketSession(AssetType.EQUITY, sessionTypes)
    }

    /**
     * Removes both the futures and the indices streaming symbols whatever the current session is,
     * then stops receiving events.
     */
    override fun dropView() {
        super.dropView()
        unsubscribeSymbols()
        subscriptionManager.unsubscribe(this)
    }

    /**
     * Does nothing while researchData is null. It renders the news header, then the tabs for the
     * current session, then the sector cards; a missing "High" or "Low" entry is replaced by a
     * default ResearchSectorDO instead of being skipped.
     */
    private fun populateUI() {
        researchData?.let { data ->
            val newsSource = data.News.Source
            val date = getFormattedDate(data.News.getDocumentDate())
            populateNewsSection(newsSource, date, data.News.Headline)

            val tabData = generateTabData(data)
            handleTabs(
                isPreMarket(),
                tabData
            )

            view?.let { view ->
                val highData = data.Sectors["High"] ?: ResearchOverviewDO.ResearchSectorDO()
                val lowData = data.Sectors["Low"] ?: ResearchOverviewDO.ResearchSectorDO()
                val sections = generateSectorData(highData)
                val sections1 = generateSectorData(lowData)
                view.populateSectorsData(sections, sections1)

            }
        }
    }

    private fun populateNewsSection(headerText: String, timestamp: String, title: String) {
        view?.populateNewsSection(headerText, timestamp, title)
    }

    /**
     * The card gets both the formatted change percent and the raw value, plus whether the change
     * is positive.
     */
    private fun generateSectorData(sectorDO: ResearchOverviewDO.ResearchSectorDO): ResearchFragmentContract.SectorData {
        return ResearchFragmentContract.SectorData(
            sectorDO.Name,
            Format.formatChangePct(sectorDO.ChangePct, true),
            sectorDO.ChangePct,
            UtilHelper.isChangePositive(sectorDO.ChangePct)
        )
    }

    /**
     * True until the first non-null data arrives; a later null passed to onDataLoadFinished does
     * not clear the stored data.
     */
    override fun isContentEmpty(): Boolean = researchData == null

    /**
     * The tag is appended to ANALYTICS_TAG_BASE, so ANALYTICS_TAG_NEWS_BUTTON is reported as
     * "android:phone:research:overview:news_link". The same tag then chooses the screen to open.
     */
    override fun onFooterButtonClicked(tag: String) {
        view?.reportAnalyticsTag(ANALYTICS_TAG_BASE + tag, true)
        view?.openFooterButtonScreen(tag)
    }

    /**
     * When no news source matches the id, the raw Source text is shown and a null source is passed
     * on to the view.
     */
    override fun onNewsClicked() {
        researchData?.let { data ->
            val newsSource = MarkitApi.NewsSource.getFromId(data.News.SourceId)
            val sourceDisplay = if (newsSource != null) newsSource.display else data.News.Source
            val news = data.News.DocumentKey
            handleNewsClicked(newsSource, sourceDisplay, news)
        }
    }

    /**
     * The tab position is its order in values(). Tapping the tab that is already selected returns
     * early, so nothing is redrawn.
     */
    override fun onPostMarketIndexTabClicked(tab: ResearchFragmentContract.PostMarketTab) {
        val newTabIndex = ResearchFragmentContract.PostMarketTab.values().indexOf(tab)
        if (newTabIndex == activeTabIndex) {
            return
        }

        // INDICES is read at the tab's position, so its order has to match PostMarketTab's order.
        val index = ResearchFragmentContract.INDICES[newTabIndex]
        val latestQuote = subscriptionManager.getCachedQuote(ResearchOverviewDO.SYMBOL_LOOKUP[index.Symbol])

        // Set before the view calls so that getActivePostMarketTabNews reads the summary of the
        // newly chosen tab.
        activeTabIndex = newTabIndex
        view?.let { view ->
            view.showPostMarketTabs(newTabIndex)
            view.populatePostMarketNews(getActivePostMarketTabNews())
            view.updateTabUnderlines(newTabIndex)

            // If the user selects a tab and the quote has not been updated yet then we should clear the UI until the first quote comes in.
            if (latestQuote != null) {
                updateChart(latestQuote)
            } else {
                view.updateTabChartHighLow("", "")
            }
        }
    }

    /**
     * There is no early return here, so a repeat tap redraws the same tab. activeTabIndex must be
     * set before getActivePreMarketTabQuotes, which uses it to pick the list.
     */
    override fun onPreMarketIndexTabClicked(tab: ResearchFragmentContract.PreMarketTab) {
        val newTabIndex = ResearchFragmentContract.PreMarketTab.values().indexOf(tab)

        view?.updateTabUnderlines(newTabIndex)
        view?.showPreMarketTabs(newTabIndex)

        activeTabIndex = newTabIndex

        val quotes = getActivePreMarketTabQuotes()
        view?.showPreMarketData(quotes)
    }

    override fun onSectorsClicked() {
        view?.reportAnalyticsTag(ANALYTICS_TAG_BASE + ANALYTICS_TAG_SECTORS_BUTTON, true)
        view?.openFooterButtonScreen(ANALYTICS_TAG_SECTORS_BUTTON)
    }

    fun handleNewsClicked(newsSource: MarkitApi.NewsSource?, displaySource: String, documentKey: String) {
        view?.openNewsArticle(newsSource, displaySource, documentKey)
    }

    /**
     * A null argument keeps the data stored before, but the content is still made visible;
     * isResumed2 decides whether that change is animated.
     */
    fun onDataLoadFinished(data: ResearchOverviewDO?) {
        data?.let { researchData = it ; populateUI() }

        view?.let {
            if (it.isResumed2) {
                it.updateContentVisibility(true)
            } else {
                it.updateContentVisibilityWithNoAnimation(true)
            }
        }

    }

    fun getFormattedDate(date: Date): String = Format.DF_DATETIME_AMPM_ET_NEWS.format(date)

    /**
     * In the pre-market branch postMarketTabData is not used and the quotes come from
     * getActivePreMarketTabQuotes instead. Both branches finish by moving the underline to
     * activeTabIndex.
     */
    fun handleTabs(
        isPreMarket: Boolean,
        postMarketTabData: List<ResearchFragmentContract.PostMarketTabData>
    ) {

        if (isPreMarket) {
            view?.hidePostMarketTabs()
            view?.showPreMarketTabs(activeTabIndex)

            val data = getActivePreMarketTabQuotes()
            view?.showPreMarketData(data)

        } else {
            view?.hidePreMarketTabs()
            view?.showPostMarketTabs(activeTabIndex)
            view?.populatePostMarketTabData(postMarketTabData)
            view?.populatePostMarketNews(getActivePostMarketTabNews())
        }

        view?.updateTabUnderlines(activeTabIndex)
    }

    /**
     * Always returns three entries, in the order Dow, S&P 500, Nasdaq. Each is matched by its raw
     * symbol or its symbolToSymbol form, so an entry matches whichever form it holds; an index
     * with no match becomes an entry built from null values.
     */
    private fun generateTabData(researchData: ResearchOverviewDO): List<ResearchFragmentContract.PostMarketTabData> {
        val indices = researchData.Quotes["Indices"]

        val dow = indices?.firstOrNull {
            it.Symbol == ResearchOverviewDO.DJIA.Symbol
                ||it.Symbol == ResearchOverviewDO.symbolToSymbol(ResearchOverviewDO.DJIA.Symbol)
        }

        val sp500 = indices?.firstOrNull {
            it.Symbol == ResearchOverviewDO.SP500.Symbol
                ||it.Symbol == ResearchOverviewDO.symbolToSymbol(ResearchOverviewDO.SP500.Symbol)
        }

        val nasdaq = indices?.firstOrNull {
            it.Symbol == ResearchOverviewDO.NASDAQ.Symbol
                ||it.Symbol == ResearchOverviewDO.symbolToSymbol(ResearchOverviewDO.NASDAQ.Symbol)
        }

        return listOf(
            createPostMarketTabData(dow),
            createPostMarketTabData(sp500),
            createPostMarketTabData(nasdaq)
        )
    }

    private fun createPostMarketTabData(quoteDO: ResearchOverviewDO.ResearchQuoteDO?): ResearchFragmentContract.PostMarketTabData {
        val value = Format.formatNumber(quoteDO?.Last)
        val combinedValue = UtilHelper.combineAndFormatChange(quoteDO?.Last, quoteDO?.Change, quoteDO?.ChangePct)
        // With a null quote the formatters receive nulls and the change counts as 0.0 for the
        // positive check.
        val positive = UtilHelper.isChangePositive(quoteDO?.ChangePct ?: 0.0)
        return ResearchFragmentContract.PostMarketTabData(value, combinedValue, positive)
    }

    fun isPreMarket(): Boolean = activeMarketSession == MarketSessionType.FUTURES

    /**
     * The returned list is the one stored in researchData, and its entries are changed in place
     * before it is returned, so the new names and image ids persist.
     */
    private fun getActivePreMarketTabQuotes(): List<ResearchOverviewDO.ResearchQuoteDO> {
        val activePreMarket = ResearchFragmentContract.PreMarketTab.values()[activeTabIndex]

        return when (activePreMarket) {
            ResearchFragmentContract.PreMarketTab.PREVIOUS_CLOSE -> {
                // When data exists, removeAll deletes Hang Seng entries from the stored Indices
                // list itself, so they are also gone the next time generateTabData reads it.
                val index = researchData?.Quotes?.get("Indices") ?: mutableListOf()
                index.removeAll { it.Name.equals("HANG SENG INDEX", true) }
                // Symbols are matched by case-insensitive contains, checked Dow, then Nasdaq, then
                // S&P 500; the first match wins and unmatched entries keep their own Name.
                index.forEach {
                    val format = when {
                        it.Symbol.contains(ResearchFragmentContract.PreMarketPreviousClose.DOW_JONES.symbolKey, true) -> {
                            ResearchFragmentContract.PreMarketPreviousClose.DOW_JONES.displayText
                        }
                        it.Symbol.contains(ResearchFragmentContract.PreMarketPreviousClose.NASDAQ.symbolKey, true) -> {
                            ResearchFragmentContract.PreMarketPreviousClose.NASDAQ.displayText
                        }
                        it.Symbol.contains(ResearchFragmentContract.PreMarketPreviousClose.SP500.symbolKey, true) -> {
                            ResearchFragmentContract.PreMarketPreviousClose.SP500.displayText
                        }
                        else -> {
                            it.Name
                        }
                    }
                    it.Name = format
                }
                index
            }
            // Futures names are rewritten the same way, matching each enum's key instead of
            // symbolKey.
            ResearchFragmentContract.PreMarketTab.INDEX_FUTURES -> {
                val futures = researchData?.Quotes?.get("Futures") ?: emptyList()

                futures.forEach { it ->
                    val format = when {
                        it.Symbol.contains(ResearchFragmentContract.PreMarketFuture.DOW_JONES.key, true) -> {
                            ResearchFragmentContract.PreMarketFuture.DOW_JONES.displayText
                        }
                        it.Symbol.contains(ResearchFragmentContract.PreMarketFuture.NASDAQ.key, true) -> {
                            ResearchFragmentContract.PreMarketFuture.NASDAQ.displayText
                        }
                        it.Symbol.contains(ResearchFragmentContract.PreMarketFuture.SP500.key, true) -> {
                            ResearchFragmentContract.PreMarketFuture.SP500.displayText
                        }
                        else -> {
                            it.Name
                        }
                    }
                    it.Name = format
                }
                futures
            }
            // Flag image ids are set by exact symbol match for China, France and the UK; any other
            // symbol gets 0.
            ResearchFragmentContract.PreMarketTab.GLOBAL_MARKETS -> {
                val global = researchData?.Quotes?.get("Global") ?: emptyList()

                global.forEach {
                    val imageResourceId = when {
                        it.Symbol == ResearchFragmentContract.GlobalMarket.CHINA.symbol -> {
                            ResearchFragmentContract.GlobalMarket.CHINA.imageId
                        }
                        it.Symbol == ResearchFragmentContract.GlobalMarket.FRANCE.symbol -> {
                            ResearchFragmentContract.GlobalMarket.FRANCE.imageId
                        }
                        it.Symbol == ResearchFragmentContract.GlobalMarket.UK.symbol -> {
                            ResearchFragmentContract.GlobalMarket.UK.imageId
                        }
                        else -> {
                            0
                        }
                    }
                    it.imageId = imageResourceId
                }
                global
            }
        }
    }

    private fun getActivePostMarketTabNews(): String {
        val postMarketTab = ResearchFragmentContract.PostMarketTab.values()[activeTabIndex]
        // An empty string is returned when there is no data or no summary under the tab's key.
        return researchData?.Summary?.get(postMarketTab.summaryKey) ?: ""
    }

    @Subscribe
    fun onMarketSession(event: MarketSessionResponseEvent) {
        val response = event.response
        // A null response or one with an error is ignored, leaving the session and the streaming
        // subscriptions as they were.
        if (null != response && null == response.error) {
            val session = response.marketSession?.session ?: DEFAULT_MARKET_SESSION
            handleMarketStateUpdate(session)
            view?.initLoader()
        }
    }

    /**
     * Stores the session, redraws with it, then changes streaming symbols. Entering pre-market
     * adds the futures symbols without removing the indices; any other session first calls
     * unsubscribeSymbols and then adds every index in its symbolToSymbol form. getStreamingData
     * runs last, after the symbol set has changed.
     */
    private fun handleMarketStateUpdate(sessionType: MarketSessionType) {
        activeMarketSession = sessionType

        populateUI()

        if (isPreMarket()) {
            IndicesFragmentContract.FUTURES.values().forEach {
                subscriptionManager.addLevel1(this, it.symbol)
            }
        } else {
            unsubscribeSymbols()
            ResearchFragmentContract.INDICES.forEach {
                subscriptionManager.addLevel1(this, ResearchOverviewDO.symbolToSymbol(it.Symbol))
            }
        }

        subscriptionManager.getStreamingData()
    }

    /**
     * Removes every PreMarketFuture key and every converted index symbol, whether or not each one
     * was added, then calls getStreamingData.
     */
    private fun unsubscribeSymbols() {
        ResearchFragmentContract.PreMarketFuture.values().forEach {
            subscriptionManager.removeLevel1(this, it.key)
        }

        ResearchFragmentContract.INDICES.forEach {
            subscriptionManager.removeLevel1(this, ResearchOverviewDO.symbolToSymbol(it.Symbol))
        }

        subscriptionManager.getStreamingData()
    }

    @Subscribe
    fun onQuoteUpdate(event: QuoteUpdateEvent) {
        // Quotes are matched against futures while pre-market and against indices otherwise; a
        // ticker found in neither list is ignored.
        if (isPreMarket()) {
            val future = ResearchFragmentContract.FUTURES.firstOrNull {
                it.Symbol == event.quote.ticker
            }
            future?.let {
                val symbol = ResearchOverviewDO.symbolToSymbol(event.quote.ticker)
                // tabIndex is the position of the matching entry in the stored Futures list. It is
                // null when no data, no Futures list or no matching entry exists, and then the stored list is
                // left unchanged.
                val tabIndex = researchData?.Quotes?.get("Futures")?.firstOrNull {
                    it.Symbol.contains(symbol)
                }.let {
                    researchData?.Quotes?.get("Futures")?.indexOf(it)?.takeIf { i -> i >= 0 }
                }
                handleFutureTabQuoteUpdate(event.quote, tabIndex)
            }
        } else {
            // Indices are matched by their converted symbol, the same form that
            // handleMarketStateUpdate subscribes with.
            val index = ResearchFragmentContract.INDICES.firstOrNull { ResearchOverviewDO.symbolToSymbol(it.Symbol) == event.quote.ticker }
            index?.let {
                val symbol = ResearchOverviewDO.symbolToSymbol(it.Symbol)
                // A stored entry may hold either the raw or the converted symbol, so both forms
                // are checked.
                val tabIndex = researchData?.Quotes?.get("Indices")?.firstOrNull {
                    it.Symbol == index.Symbol
                    || it.Symbol == symbol
                }.let {
                    researchData?.Quotes?.get("Indices")?.indexOf(it)?.takeIf { i -> i >= 0 }
                }
                handleTabQuoteUpdate(index, event.quote, tabIndex, activeTabIndex)
            }
        }
    }

    /**
     * Replaces the stored Indices entry at quoteIndex with one built from the streamed quote, then
     * rebuilds all three post-market tabs. The activeTabIndex parameter shadows the field. With
     * activeTabIndex 1, a quote for INDICES[0] refreshes the tab values but leaves the chart
     * alone.
     */
    fun handleTabQuoteUpdate(index: ResearchOverviewDO.IndexDO, quote: Quote, quoteIndex: Int?, activeTabIndex: Int) {
        val quoteDO = ResearchOverviewDO.ResearchQuoteDO().apply {
            Change = quote.change
            ChangePct = quote.changePercent
            Last = quote.last
            Name = quote.exchangeName
            // Symbol is taken from quote.symbol.symbol, so generateTabData finds this entry again
            // only if that form equals the raw or the converted index symbol.
            Symbol = quote.symbol.symbol
        }

        quoteIndex?.let {
            researchData?.Quotes?.get("Indices")?.set(it, quoteDO)
        }

        // From onQuoteUpdate this path is reached only outside pre-market, so isPreMarket() is
        // false here.
        researchData?.let {
            handleTabs(isPreMarket(), generateTabData(it))
        }

        // only update UI if the event received is for the active tab
        val eventTabIndex = ResearchFragmentContract.INDICES.indexOf(index)
        if (eventTabIndex == activeTabIndex) {
            updateChart(quote)
        }
    }

    /**
     * A null quoteIndex skips the store and only refreshes the view. Re-reading the active list
     * reapplies display names to the new entry, whose Name starts as the exchange name, when the
     * futures tab is active.
     */
    fun handleFutureTabQuoteUpdate(quote: Quote, quoteIndex: Int?) {
        val quoteDO = ResearchOverviewDO.ResearchQuoteDO().apply {
            Change = quote.change
            ChangePct = quote.changePercent
            Last = quote.last
            Name = quote.exchangeName
            Symbol = quote.ticker
        }

        quoteIndex?.let {
            researchData?.Quotes?.get("Futures")?.set(it, quoteDO)
        }

        val data = getActivePreMarketTabQuotes()
        view?.showPreMarketData(data)
    }

    /**
     * Points the chart at the quote's ticker, streams the quote into it, and shows the quote's
     * high and low.
     */
    fun updateChart(quote: Quote) {
        view?.let {
            it.updateTabChartSymbol(quote.ticker)
            it.updateTabChartStreaming(quote)
            it.updateTabChartHighLow(Format.formatNumberBasedOnNum(quote.high), Format.formatNumberBasedOnNum(quote.low))
        }
    }
}
