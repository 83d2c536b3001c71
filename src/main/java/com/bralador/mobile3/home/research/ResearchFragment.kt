/*
 * A research overview screen shows a news headline, pre-market and post-market index tabs, two
 * sector movers, a one-day index chart and footer shortcut buttons. It acts as a passive view:
 * click listeners forward to ResearchFragmentPresenter, which calls back into the populate, show,
 * hide and update methods here. Data loading goes through an OverviewLoaderHelper created in
 * initLoader and restarted when the page becomes visible while resumed. The active tab index is
 * written to the saved state and put back into the presenter when the view is re-created. Every
 * callback looks views up through requireView(), so the presenter may only call back while the
 * fragment's view exists.
 */
package com.bralador.mobile3.home.research

import android.content.Intent
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.loader.app.LoaderManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ms.square.android.expandabletextview.ExpandableTextView
import com.bralador.mobile.api.MarkitApi
import com.bralador.mobile.api.model.ResearchOverviewDO
import com.bralador.mobile.model.Quote
import com.bralador.mobile.tdachart.ui.DayFinancialChartView
import com.bralador.mobile.tdacommon.analytics.Tracker
import com.bralador.mobile.tdacommon.analytics.VendorType
import com.bralador.mobile.tdacommon.analytics.events.Tag
import com.bralador.mobile.tdacommon.analytics.events.ViewState
import com.bralador.mobile3.R
import com.bralador.mobile3.activities.CalendarLandingActivity
import com.bralador.mobile3.activities.NewsActivity
import com.bralador.mobile3.activities.NewsTabActivity
import com.bralador.mobile3.activities.ResearchActivity
import com.bralador.mobile3.base.NewBaseContentFragment
import com.bralador.mobile3.calendar.CalendarEventDelegate
import com.bralador.mobile3.calendar.CalendarEventsCountView
import com.bralador.mobile3.presenter.ResearchFragmentContract
import com.bralador.mobile3.presenter.ResearchFragmentPresenter
import com.bralador.mobile3.util.ColorUtils
import java.util.Calendar

class ResearchFragment : NewBaseContentFragment<ResearchFragmentPresenter>(), ResearchFragmentContract.View, ExpandableTextView.OnExpandStateChangeListener {
    /**
     * Assigned only in initLoader. setUserVisibleHint calls restart() on it, so a
     * visible-and-resumed hint that arrives before initLoader would throw
     * UninitializedPropertyAccessException.
     */
    private lateinit var loaderHelper: OverviewLoaderHelper

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_research, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Most listeners use presenter?. so a tap before the presenter is set does nothing rather
        // than crash.
        view.findViewById<ConstraintLayout>(R.id.fragment_new_research_news_container).setOnClickListener {
            presenter?.onNewsClicked()
        }

        // Pre-market tab taps pass only the enum; the presenter decides the new state and reports
        // it back through showPreMarketTabs.
        view.findViewById<TextView>(R.id.fragment_new_research_tab_previous).setOnClickListener {
            presenter?.onPreMarketIndexTabClicked(ResearchFragmentContract.PreMarketTab.PREVIOUS_CLOSE)
        }
        view.findViewById<TextView>(R.id.fragment_new_research_tab_index_futures).setOnClickListener {
            presenter?.onPreMarketIndexTabClicked(ResearchFragmentContract.PreMarketTab.INDEX_FUTURES)
        }
        view.findViewById<TextView>(R.id.fragment_new_research_tab_global_markets).setOnClickListener {
            presenter?.onPreMarketIndexTabClicked(ResearchFragmentContract.PreMarketTab.GLOBAL_MARKETS)
        }

        // Post-market tabs follow the same pattern and are answered through showPostMarketTabs.
        view.findViewById<LinearLayout>(R.id.fragment_new_research_tab_dow_jones).setOnClickListener {
            presenter?.onPostMarketIndexTabClicked(ResearchFragmentContract.PostMarketTab.DOW_JONES)
        }
        view.findViewById<LinearLayout>(R.id.fragment_new_research_tab_sp500).setOnClickListener {
            presenter?.onPostMarketIndexTabClicked(ResearchFragmentContract.PostMarketTab.SP500)
        }
        view.findViewById<LinearLayout>(R.id.fragment_new_research_tab_nasdaq).setOnClickListener {
            presenter?.onPostMarketIndexTabClicked(ResearchFragmentContract.PostMarketTab.NASDAQ)
        }

        // Only the layout manager is set here; the adapter is attached later, each time
        // showPreMarketData runs.
        view.findViewById<RecyclerView>(R.id.fragment_new_research_pre_market_list).apply {
            layoutManager = LinearLayoutManager(this@ResearchFragment.context)
        }

        // The fragment listens for expand changes so onExpandStateChanged can switch the separate
        // more/less label. The click listener hands taps on the whole view to the widget's own
        // onClick.
        view.findViewById<ExpandableTextView>(R.id.fragment_new_research_post_market_data_news).setOnExpandStateChangeListener(this)
        view.findViewById<ExpandableTextView>(R.id.fragment_new_research_post_market_data_news).setOnClickListener {
            view.findViewById<ExpandableTextView>(R.id.fragment_new_research_post_market_data_news).onClick(it)
        }

        // The chart's parent must be a LinearLayout or the cast throws. With the companion
        // constants the time axis starts at hour 9 and shows 7 hours, with hours only and odd
        // hours included.
        view.findViewById<DayFinancialChartView>(R.id.security_chart_container).apply {
            oneDayChartLayout = view.findViewById<DayFinancialChartView>(R.id.security_chart_container).parent as LinearLayout
            mEmptyText = view.findViewById(R.id.fragment_new_research_post_market_data_chart_empty_text)
            numHoursToDisplay = NUMBER_OF_HOURS_TO_DISPLAY
            setHourChartStartsAt(STARTING_HOUR_OF_THE_DAY)
            setShouldDisplayEvenHoursOnly(false)
            setShouldDisplayMinutes(false)
        }

        view.findViewById<LinearLayout>(R.id.fragment_new_research_sectors_container).setOnClickListener {
            presenter!!.onSectorsClicked()
        }

        // These tag strings must match the branches in openFooterButtonScreen; a tag with no
        // branch launches a bare Intent there.
        view.findViewById<Button>(R.id.fragment_new_research_news_button)
                .setOnClickListener { presenter?.onFooterButtonClicked("news_link") }
        view.findViewById<Button>(R.id.fragment_new_research_indices_button)
                .setOnClickListener { presenter?.onFooterButtonClicked("indices_link") }
        view.findViewById<Button>(R.id.fragment_new_research_calendar_button)
                .setOnClickListener { presenter?.onFooterButtonClicked("calendar_link") }
        view.findViewById<Button>(R.id.fragment_new_research_movers_button)
                .setOnClickListener { presenter?.onFooterButtonClicked("movers_link") }
        view.findViewById<Button>(R.id.fragment_new_research_sectors_button)
                .setOnClickListener { presenter?.onFooterButtonClicked("sectors_link") }

        // The tab index is restored only on re-creation, and only if a presenter already exists at
        // this point.
        if (savedInstanceState != null) {
            presenter?.activeTabIndex = savedInstanceState.getInt(ACTIVE_TAB)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Falls back to 0 if the presenter's index is unavailable.
        if (presenter != null) {
            outState.putInt(ACTIVE_TAB, presenter?.activeTabIndex ?: 0)
        }
    }

    override fun onPause() {
        super.onPause()
        // The chart is paused before its symbol is cleared, so it does not keep the last index
        // while the fragment is off screen.
        requireView().findViewById<DayFinancialChartView>(R.id.security_chart_container).onPause()
        requireView().findViewById<DayFinancialChartView>(R.id.security_chart_container).clearSymbol()
    }

    override fun onResume() {
        super.onResume()
        requireView().findViewById<DayFinancialChartView>(R.id.security_chart_container).onResume()
        requireView().findViewById<CalendarEventsCountView>(R.id.calendar_event_counts_view).onResume()

        invalidateOptionsMenu()
    }

    override fun initLoader() {
        // Uses presenter!!, so initPresenter must have set the presenter before this runs.
        loaderHelper = OverviewLoaderHelper(requireContext(), LoaderManager.getInstance(this), this.presenter!!)
        loaderHelper.init()
    }

    override fun isResumed2() = isResumed

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // The loader restarts only when the page is both visible and resumed, so pages hidden in a
        // pager do not reload.
        if (isVisibleToUser && isResumed) {
            loaderHelper.restart()
        }
    }

    override fun getEmptyText() = getString(R.string.research_empty)

    override fun getLoadingText() = getString(R.string.research_loading)

    /**
     * No custom error or loading UI is drawn; the texts for those states come from getEmptyText
     * and getLoadingText.
     */
    override fun displayErrorState() {

    }

    override fun displayLoadingState() {
    }

    /**
     * With no presenter the content counts as empty.
     */
    override fun isContentEmpty() = presenter?.isContentEmpty ?: true

    override fun updateViewLoginState(state: Boolean) {
    }

    override fun updateViewMessageCount() {
    }

    override fun initPresenter() {
        setPresenter(ResearchFragmentPresenter())
    }

    override fun onUnload() {

    }

    override fun populateNewsSection(headerText: String?, timestamp: String?, title: String?) {
        requireView().findViewById<TextView>(R.id.fragment_new_research_news_header).text = headerText
        requireView().findViewById<TextView>(R.id.fragment_new_research_news_timestamp).text = timestamp
        requireView().findViewById<TextView>(R.id.fragment_new_research_news_title).text = title
    }

    /**
     * Each row is read at its tab's tabIndex, so tabData needs an entry for every PostMarketTab
     * index. A list shorter than the largest tabIndex + 1 throws IndexOutOfBoundsException.
     * isActivated marks gains so state-list styling can tell them from losses.
     */
    override fun populatePostMarketTabData(tabData: List<ResearchFragmentContract.PostMarketTabData>) {
        requireView().findViewById<TextView>(R.id.fragment_new_research_tab_total_dow_jones).text = tabData[ResearchFragmentContract.PostMarketTab.DOW_JONES.tabIndex].lastValue
        requireView().findViewById<TextView>(R.id.fragment_new_research_tab_gainloss_dow_jones).text = tabData[ResearchFragmentContract.PostMarketTab.DOW_JONES.tabIndex].change
        requireView().findViewById<TextView>(R.id.fragment_new_research_tab_gainloss_dow_jones).isActivated = tabData[ResearchFragmentContract.PostMarketTab.DOW_JONES.tabIndex].isPositive

        requireView().findViewById<TextView>(R.id.fragment_new_research_tab_total_sp500).text = tabData[ResearchFragmentContract.PostMarketTab.SP500.tabIndex].lastValue
        requireView().findViewById<TextView>(R.id.fragment_new_research_tab_gainloss_sp500).text = tabData[ResearchFragmentContract.PostMarketTab.SP500.tabIndex].change
        requireView().findViewById<TextView>(R.id.fragment_new_research_tab_gainloss_sp500).isActivated = tabData[ResearchFragmentContract.PostMarketTab.SP500.tabIndex].isPositive

        requireView().findViewById<TextView>(R.id.fragment_new_research_tab_total_nasdaq).text = tabData[ResearchFragmentContract.PostMarketTab.NASDAQ.tabIndex].lastValue
        requireView().findViewById<TextView>(R.id.fragment_new_research_tab_gainloss_nasdaq).text = tabData[ResearchFragmentContract.PostMarketTab.NASDAQ.tabIndex].change
        requireView().findViewById<TextView>(R.id.fragment_new_research_tab_gainloss_nasdaq).isActivated = tabData[ResearchFragmentContract.PostMarketTab.NASDAQ.tabIndex].isPositive
    }

    override fun openFooterButtonScreen(tag: String) {
        // Movers, sectors and indices open ResearchActivity with page 3, 4 and 1 respectively. The
        // calendar branch first sets CalendarEventDelegate's shared selected date to the current
        // time, so the calendar opens on now. Any other tag falls through to an empty Intent.
        val intent: Intent = when (tag) {
            "news_link" -> {
                NewsTabActivity.createIntent(requireContext())
            }
            "movers_link" -> {
                ResearchActivity.createIntent(requireContext(), 3)
            }
            "sectors_link" -> {
                ResearchActivity.createIntent(requireContext(), 4)
            }
            "indices_link" -> {
                ResearchActivity.createIntent(requireContext(), 1)
            }
            "calendar_link" -> {
                val cal = Calendar.getInstance()
                CalendarEventDelegate.selectedDate = cal.time
                CalendarLandingActivity.createIntent(requireContext())
            }
            else -> {
                Intent()
            }
        }
        startActivity(intent)
    }

    override fun openNewsArticle(newsSource: MarkitApi.NewsSource?, displaySource: String?, docKey: String?) {
        // Launches from the fragment's context with the source, display source and document key
        // passed through unchanged.
        requireContext().startActivity(NewsActivity.createNewsStoryIntent(context, newsSource, displaySource, docKey))
    }

    override fun reportAnalyticsTag(tag: String, isPageView: Boolean) {
        // Every call sends a Tag event; a page view also sends a ViewState to all vendor types.
        Tracker.track(Tag(4, tag))
        if (isPageView) Tracker.track(ViewState(tag, VendorType.ALL))
    }

    override fun updateContentVisibility(isVisible: Boolean) {
        setContentShown(isVisible)
    }

    override fun updateContentVisibilityWithNoAnimation(isVisible: Boolean) {
        setContentShownNoAnimation(isVisible)
    }

    /**
     * The tab strip and its list are hidden together, so no list can show without its tabs.
     */
    override fun hidePreMarketTabs() {
        requireView().findViewById<LinearLayout>(R.id.fragment_new_research_pre_market_tabs_container).visibility = View.GONE
        requireView().findViewById<RecyclerView>(R.id.fragment_new_research_pre_market_list).visibility = View.GONE
    }

    override fun hidePostMarketTabs() {
        requireView().findViewById<LinearLayout>(R.id.fragment_new_research_post_market_tabs_container).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.fragment_new_research_post_market_data_container).visibility = View.GONE
    }

    override fun showPreMarketData(quotes: List<ResearchOverviewDO.ResearchQuoteDO>) {
        // A new adapter replaces the old one on every call, so the list shows exactly the quotes
        // passed in.
        requireView().findViewById<RecyclerView>(R.id.fragment_new_research_pre_market_list).adapter = PreMarketDataAdapter(quotes)
    }

    /**
     * Exactly the tab whose tabIndex equals activeTabIndex is selected. For example, if
     * activeTabIndex is INDEX_FUTURES.tabIndex, only the futures tab is selected and the other two
     * are cleared.
     */
    override fun showPreMarketTabs(activeTabIndex: Int) {
        requireView().findViewById<LinearLayout>(R.id.fragment_new_research_pre_market_tabs_container).visibility = View.VISIBLE
        requireView().findViewById<RecyclerView>(R.id.fragment_new_research_pre_market_list).visibility = View.VISIBLE

        requireView().findViewById<TextView>(R.id.fragment_new_research_tab_previous).isSelected = activeTabIndex == ResearchFragmentContract.PreMarketTab.PREVIOUS_CLOSE.tabIndex
        requireView().findViewById<TextView>(R.id.fragment_new_research_tab_index_futures).isSelected = activeTabIndex == ResearchFragmentContract.PreMarketTab.INDEX_FUTURES.tabIndex
        requireView().findViewById<TextView>(R.id.fragment_new_research_tab_global_markets).isSelected = activeTabIndex == ResearchFragmentContract.PreMarketTab.GLOBAL_MARKETS.tabIndex
    }

    /**
     * Layout params are reset to match-parent width and wrap-content height before setting the
     * text, so the widget measures the new text from scratch.
     */
    override fun populatePostMarketNews(newsText: String?) {
        requireView().findViewById<ExpandableTextView>(R.id.fragment_new_research_post_market_data_news).layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        requireView().findViewById<ExpandableTextView>(R.id.fragment_new_research_post_market_data_news).text = newsText

        // Posted so it runs after layout, once the widget has decided whether its expand_collapse
        // button is needed. That button's visibility is then copied to the external "more" label,
        // so a short text whose button is hidden also hides the label. The ?. allows a layout that
        // has no label.
        requireView().findViewById<ExpandableTextView>(R.id.fragment_new_research_post_market_data_news).post {
            requireView().findViewById<TextView>(R.id.fragment_new_research_post_market_data_news_more)?.visibility = requireView().findViewById<ImageButton>(R.id.expand_collapse).visibility
        }
    }

    /**
     * Shows both the post-market tab strip and its data block, then selects only the tab that
     * matches activeTabIndex, the same way as showPreMarketTabs.
     */
    override fun showPostMarketTabs(activeTabIndex: Int) {
        requireView().findViewById<LinearLayout>(R.id.fragment_new_research_post_market_tabs_container).visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.fragment_new_research_post_market_data_container).visibility = View.VISIBLE

        requireView().findViewById<LinearLayout>(R.id.fragment_new_research_tab_dow_jones).isSelected = activeTabIndex == ResearchFragmentContract.PostMarketTab.DOW_JONES.tabIndex
        requireView().findViewById<LinearLayout>(R.id.fragment_new_research_tab_sp500).isSelected = activeTabIndex == ResearchFragmentContract.PostMarketTab.SP500.tabIndex
        requireView().findViewById<LinearLayout>(R.id.fragment_new_research_tab_nasdaq).isSelected = activeTabIndex == ResearchFragmentContract.PostMarketTab.NASDAQ.tabIndex
    }

    /**
     * The logic is inverted: the active tab's underline is hidden and the others are shown. For
     * example, activeTabIndex 1 leaves underlines 1 and 3 visible and hides underline 2. An index
     * outside 0..2 leaves all three visible.
     */
    override fun updateTabUnderlines(activeTabIndex: Int) {
        requireView().findViewById<View>(R.id.fragment_new_research_tab_1_underline).visibility = if (activeTabIndex == 0) View.INVISIBLE else View.VISIBLE
        requireView().findViewById<View>(R.id.fragment_new_research_tab_2_underline).visibility = if (activeTabIndex == 1) View.INVISIBLE else View.VISIBLE
        requireView().findViewById<View>(R.id.fragment_new_research_tab_3_underline).visibility = if (activeTabIndex == 2) View.INVISIBLE else View.VISIBLE
    }

    override fun onExpandStateChanged(textView: TextView?, isExpanded: Boolean) {
        // Keeps the external label in step with the widget: "less" while expanded, "more" while
        // collapsed.
        requireView().findViewById<TextView>(R.id.fragment_new_research_post_market_data_news_more).text = if (isExpanded) getString(R.string.action_less) else getString(R.string.action_more)
    }

    /**
     * Each sector's colour resource is chosen by ColorUtils from its percentChange and resolved
     * with no theme.
     */
    override fun populateSectorsData(sector1: ResearchFragmentContract.SectorData, sector2: ResearchFragmentContract.SectorData) {
        val sector1Color = resources.getColor(ColorUtils.getTextChangeColor(sector1.percentChange), null)
        val sector2Color = resources.getColor(ColorUtils.getTextChangeColor(sector2.percentChange), null)

        requireView().findViewById<TextView>(R.id.fragment_new_research_sector1_title).text = sector1.title
        requireView().findViewById<TextView>(R.id.fragment_new_research_sector1_percent).text = sector1.percentChangeText
        requireView().findViewById<TextView>(R.id.fragment_new_research_sector1_percent).setTextColor(sector1Color)
        requireView().findViewById<TextView>(R.id.fragment_new_research_sector1_percent).isActivated = sector1.isPositive
        // compoundDrawables[2] is the end (right) drawable. SRC_IN tints it to the sector colour,
        // and ?. skips it when no drawable is set. The underline background below gets the same
        // tint, so text, arrow and underline share one colour.
        requireView().findViewById<TextView>(R.id.fragment_new_research_sector1_percent).compoundDrawables[2]?.colorFilter = PorterDuffColorFilter(sector1Color, PorterDuff.Mode.SRC_IN)
        requireView().findViewById<View>(R.id.fragment_new_research_sector1_underline).background.colorFilter = PorterDuffColorFilter(sector1Color, PorterDuff.Mode.SRC_IN)

        requireView().findViewById<TextView>(R.id.fragment_new_research_sector2_title).text = sector2.title
        requireView().findViewById<TextView>(R.id.fragment_new_research_sector2_percent).text = sector2.percentChangeText
        requireView().findViewById<TextView>(R.id.fragment_new_research_sector2_percent).setTextColor(sector2Color)
        requireView().findViewById<TextView>(R.id.fragment_new_research_sector2_percent).isActivated = sector2.isPositive
        requireView().findViewById<TextView>(R.id.fragment_new_research_sector2_percent).compoundDrawables[2]?.colorFilter = PorterDuffColorFilter(sector2Color, PorterDuff.Mode.SRC_IN)
        requireView().findViewById<View>(R.id.fragment_new_research_sector2_underline).background.colorFilter = PorterDuffColorFilter(sector2Color, PorterDuff.Mode.SRC_IN)
    }

    /**
     * High and low arrive preformatted and are shown as given.
     */
    override fun updateTabChartHighLow(high: String, low: String) {
        requireView().findViewById<TextView>(R.id.fragment_new_research_post_market_data_chart_high).text = high
        requireView().findViewById<TextView>(R.id.fragment_new_research_post_market_data_chart_low).text = low
    }

    override fun updateTabChartStreaming(quote: Quote) {
        // Each streamed quote adds one point to the chart using its last price, close, volume and
        // trade timestamp.
        requireView().findViewById<DayFinancialChartView>(R.id.security_chart_container).addStreaming(quote.symbol.symbol, quote.last,
                quote.close, quote.volume, quote.tradeTimestamp)
    }

    /**
     * The chart reloads only when the symbol changes: it pauses, drops cached data, sets the new
     * symbol and resumes. Repeated calls with the current symbol do nothing, so data already on
     * the chart is kept.
     */
    override fun updateTabChartSymbol(symbol: String) {
        if (requireView().findViewById<DayFinancialChartView>(R.id.security_chart_container).currentSymbol != symbol) {
            requireView().findViewById<DayFinancialChartView>(R.id.security_chart_container).onPause()
            requireView().findViewById<DayFinancialChartView>(R.id.security_chart_container).clearCache()
            requireView().findViewById<DayFinancialChartView>(R.id.security_chart_container).setSymbol(symbol, false)
            requireView().findViewById<DayFinancialChartView>(R.id.security_chart_container).onResume()
        }
    }

    companion object {
        const val STARTING_HOUR_OF_THE_DAY = 9
        const val NUMBER_OF_HOURS_TO_DISPLAY = 7
        /**
         * Bundle key under which onSaveInstanceState stores the presenter's active tab index.
         */
        private const val ACTIVE_TAB = "ACTIVE_TAB"
    }
}
