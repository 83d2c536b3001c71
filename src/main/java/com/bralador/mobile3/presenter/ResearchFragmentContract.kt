package com.bralador.mobile3.presenter

import com.bralador.mobile.api.MarkitApi
import com.bralador.mobile.api.model.ResearchOverviewDO
import com.bralador.mobile.model.Quote
import com.bralador.mobile3.R
import com.bralador.mobile3.base.Contract

/**
 * Contract between the research overview screen (home.research.ResearchFragment) and
 * ResearchFragmentPresenter: the pre-market tabs (previous close, index futures, global markets),
 * the post-market index tabs (Dow Jones, S&P 500, Nasdaq) and the sector and news sections.
 */
interface ResearchFragmentContract {

    interface View : Contract.View {
        fun initLoader()

        fun isResumed2(): Boolean

        fun updateContentVisibility(isVisible: Boolean)

        fun updateContentVisibilityWithNoAnimation(isVisible: Boolean)

        fun populateNewsSection(headerText: String?, timestamp: String?, title: String?)

        fun populatePostMarketTabData(tabData: List<PostMarketTabData>)

        fun populatePostMarketNews(newsText: String?)

        fun populateSectorsData(sector1: SectorData, sector2: SectorData)

        fun openFooterButtonScreen(tag: String)

        fun openNewsArticle(newsSource: MarkitApi.NewsSource?, displaySource: String?, docKey: String?)

        fun reportAnalyticsTag(tag: String, isPageView: Boolean)

        fun hidePreMarketTabs()

        fun hidePostMarketTabs()

        fun showPreMarketTabs(activeTabIndex: Int)

        fun showPostMarketTabs(activeTabIndex: Int)

        fun showPreMarketData(quotes: List<ResearchOverviewDO.ResearchQuoteDO>)

        fun updateTabUnderlines(activeTabIndex: Int)

        fun updateTabChartHighLow(high: String, low: String)

        fun updateTabChartStreaming(quote: Quote)

        fun updateTabChartSymbol(symbol: String)
    }

    interface Presenter : Contract.Presenter<Contract.View> {
        fun isContentEmpty(): Boolean

        fun onFooterButtonClicked(tag: String)

        fun onNewsClicked()

        fun onPostMarketIndexTabClicked(tab: PostMarketTab)

        fun onPreMarketIndexTabClicked(tab: PreMarketTab)

        fun onSectorsClicked()
    }

    enum class PreMarketTab(val tabIndex: Int) {
        PREVIOUS_CLOSE(0),
        INDEX_FUTURES(1),
        GLOBAL_MARKETS(2)
    }

    /**
     * summaryKey is the key of the tab's text in ResearchOverviewDO.Summary.
     */
    enum class PostMarketTab(val tabIndex: Int, val summaryKey: String) {
        DOW_JONES(0, "DJIA"),
        SP500(1, "SPX"),
        NASDAQ(2, "NASDAQ")
    }

    /**
     * symbolKey is looked for (ignoring case) in the symbol of each previous-close index.
     */
    enum class PreMarketPreviousClose(val symbolKey: String, val displayText: String) {
        DOW_JONES("DJI", "Dow Jones"),
        NASDAQ("COMP", "Nasdaq"),
        SP500("SPX", "S&P 500")
    }

    /**
     * key is the streamed futures symbol.
     */
    enum class PreMarketFuture(val key: String, val displayText: String) {
        DOW_JONES("/YM", "Dow Futures"),
        NASDAQ("/NQ", "Nasdaq Futures"),
        SP500("/ES", "S&P 500 Futures")
    }

    /**
     * imageId is the flag drawn beside the market's row.
     */
    enum class GlobalMarket(val symbol: String, val imageId: Int) {
        CHINA("SHCOMP", R.drawable.flag_china),
        FRANCE("CAC", R.drawable.flag_france),
        UK("FTSE", R.drawable.flag_uk)
    }

    class SectorData(val title: String?, val percentChangeText: String?, val percentChange: Double, val isPositive: Boolean)

    class PostMarketTabData(val lastValue: String?, val change: String?, val isPositive: Boolean)

    companion object {
        /**
         * The post-market tabs, INDICES and the summaries are all read by the same position.
         */
        val INDICES: List<ResearchOverviewDO.IndexDO> = listOf(
            ResearchOverviewDO.DJIA,
            ResearchOverviewDO.SP500,
            ResearchOverviewDO.NASDAQ
        )

        /**
         * The futures streamed while the market session is FUTURES, matched against the quote ticker.
         */
        val FUTURES: List<ResearchOverviewDO.IndexDO> = listOf(
            ResearchOverviewDO.IndexDO(PreMarketFuture.DOW_JONES.displayText, PreMarketFuture.DOW_JONES.key),
            ResearchOverviewDO.IndexDO(PreMarketFuture.NASDAQ.displayText, PreMarketFuture.NASDAQ.key),
            ResearchOverviewDO.IndexDO(PreMarketFuture.SP500.displayText, PreMarketFuture.SP500.key)
        )
    }
}
