/*
 * Shows quote details for one security in a tab pager whose tabs depend on the quote type. init
 * reads the symbol from the intent and shows a placeholder tab set. onResume subscribes to level-1
 * streaming and arms a 10-second watcher. The first QuoteUpdateEvent for the symbol stops the
 * watcher, records the asset type and rebuilds the tabs through initWithQuote. Later updates are
 * passed on to listeners that fragments register through addQuoteListener: the main quote goes as
 * the first argument and the underlying's quote as the second. onNewIntent resets this state so
 * the same instance can show another symbol.
 */
package com.bralador.mobile3.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayoutMediator
import com.google.common.eventbus.Subscribe
import com.bralador.mobile.Base
import com.bralador.mobile.event.QuoteNotFoundEvent
import com.bralador.mobile.events.QuoteUpdateEvent
import com.bralador.mobile.model.Quote
import com.bralador.mobile.model.Symbol
import com.bralador.mobile.model.TradeRequest
import com.bralador.mobile.remoteConfig.MyFirebaseRemoteConfig
import com.bralador.mobile.tdacommon.analytics.Tracker
import com.bralador.mobile.tdacommon.analytics.VendorType
import com.bralador.mobile.tdacommon.analytics.events.Action
import com.bralador.mobile.tdacommon.analytics.events.Tag
import com.bralador.mobile.tdacommon.analytics.events.ViewState
import com.bralador.mobile.util.MessageBus
import com.bralador.mobile.util.TDALog
import com.bralador.mobile.util.UIState
import com.bralador.mobile3.R
import com.bralador.mobile3.adapters.TabInfo
import com.bralador.mobile3.adapters.ViewPager2TabAdapter
import com.bralador.mobile3.app.QuoteSubscriber
import com.bralador.mobile3.presenter.MutualFundTradeRequestUtil
import com.bralador.mobile3.research.NewsListFragment
import com.bralador.mobile3.research.NewsListLoader
import com.bralador.mobile3.security.ChartFragment
import com.bralador.mobile3.security.ETFsFragment
import com.bralador.mobile3.security.LevelIIFragment
import com.bralador.mobile3.security.OverviewFragment
import com.bralador.mobile3.security.PortfolioFragment
import com.bralador.mobile3.security.RatingsFragment
import com.bralador.mobile3.security.quotedetails.QuoteDetailsFragment
import com.bralador.mobile3.trade.OptionPickerFragment
import com.bralador.mobile3.util.ToastHelper
import com.bralador.mobile3.util.Utils

/**
 * Security details screen.
 *
 * The symbol is taken from the "details" data param of the intent, or else from the symbol extra.
 */
class SecurityDetailActivity : BaseActivity(), NewsListFragment.OnNewsHeadline, OverviewFragment.onSubscribeQuote, QuoteDetailsFragment.onSubscribeQuote,
    RatingsFragment.OnRatingsHtmlLink {

    /**
     * Shared by the pager adapter and the tab mediator; populateTabs replaces its contents in
     * place rather than swapping the list.
     */
    private val tabList = ArrayList<TabInfo>()
    /**
     * Tab index to restore, read from "extraTab" in onCreate; it is applied only in initWithQuote,
     * after the real tabs exist, and is reset to 0 by onNewIntent.
     */
    private var currentItem: Int = 0
    /**
     * Fragments registered through addQuoteListener; each receives every main-symbol update and
     * each underlying update that already has its lookup data.
     */
    private val quoteListeners = ArrayList<QuoteSubscriber.QuoteListener>()
    /**
     * Latest quote for mSymbol; null until the first matching update arrives.
     */
    private var quote: Quote? = null
    private var mSymbol: String? = null
    /**
     * Set from the "extraData" extra, or taken from an option quote's underlying symbol on its
     * first update.
     */
    private var mUnderlying: String? = null
    /**
     * Holds the quote type set in initWithQuote; it selects the tabs, the price-alert visibility
     * and the trade path.
     */
    private var mAssetType: Int = 0
    private var mErrorView: TextView? = null
    /**
     * Set true by the first matching quote and read by noDataWatcher to choose between the error
     * view and the pager.
     */
    private var gotStreamer: Boolean = false
    /**
     * Becomes true once initWithQuote has run, so later quote updates do not rebuild the tabs and
     * onResume does not re-arm the watcher.
     */
    private var initialized: Boolean = false

    /**
     * Posted 10 seconds after onResume. If no quote arrived by then, it shows the streaming error
     * and hides the pager. stopNoDataWatcher also runs it directly once gotStreamer is true, which
     * reveals the pager.
     */
    private val noDataWatcher = Runnable {
        if (!gotStreamer) {
            if (mErrorView != null) {
                mErrorView!!.setText(R.string.quote_detail_error_streaming)
            }
            setUIState(UIState.ERROR)
        } else {
            setUIState(UIState.NORMAL)
        }
    }
    /**
     * Passed through unchanged to the trade screen from the trade action.
     */
    private var expandedNode: BooleanArray? = null

    private lateinit var tabsAdapter: ViewPager2TabAdapter
    private var tabLayoutMediator: TabLayoutMediator? = null

    /**
     * Logs a view event for each tab the pager selects.
     */
    private val pageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            super.onPageSelected(position)
            handleTabSelected(position)
        }
    }

    /**
     * createIntent(context, symbol) uses SINGLE_TOP, so a running instance can receive a new
     * symbol here. Clearing initialized and the quote state makes the next update rebuild the tabs
     * as on first launch.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        initialized = false
        currentItem = 0
        mUnderlying = null
        quote = null
        mAssetType = 0
        init()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Restores the tab saved by onSaveInstanceState, defaulting to the first tab.
        currentItem = savedInstanceState?.getInt("extraTab") ?: 0

        setContentView(R.layout.activity_quote_details)
        getAppActionBar().setDisplayShadow(true)
        getAppActionBar().addDisplayFlags(1)
        init()
    }

    override fun onCreateActionMenu(menu: Menu, inflater: MenuInflater): Boolean {
        // Uses the cached quote, so until one is cached no trade item is inflated at all.
        val quote = Base.getSubscriptionManager().getCachedQuote(mSymbol)

        if (Base.getEntitlementsManager().canUsePriceAlerts()) {
            inflater.inflate(R.menu.action_alert_top, menu)
        }

        // Trade is offered for every type except TYPE_INDEX and TYPE_FUND. TYPE_FUND gets it only
        // when remote config enables mutual funds.
        if (quote != null &&
            (quote.getQuoteType() == Quote.TYPE_FUND && MyFirebaseRemoteConfig.showMutualFund() ||
                    quote.getQuoteType() != Quote.TYPE_INDEX && quote.getQuoteType() != Quote.TYPE_FUND)) {
            inflater.inflate(R.menu.action_trade, menu)
        }
        inflater.inflate(R.menu.action_login_top, menu)
        inflater.inflate(R.menu.action_search, menu)
        inflater.inflate(R.menu.action_add, menu)
        if (Base.getEntitlementsManager().canUsePriceAlerts()) {
            inflater.inflate(R.menu.action_alert_add, menu)
        }

        super.onCreateActionMenu(menu, inflater)

        inflater.inflate(R.menu.action_more, menu)
        inflater.inflate(R.menu.menu_overflow, menu)

        return true
    }

    /**
     * Price alerts show only for a logged-in, entitled user, one of four quote types, and a symbol
     * not starting with "/". For example, a symbol such as "/ES" stays hidden even when its type
     * is stock.
     */
    override fun onPrepareActionMenu(menu: Menu): Boolean {
        val accountManager = Base.getAccountManager()
        var showPriceAlertAction = false
        if (accountManager.isLoggedIn() &&
            Base.getEntitlementsManager().canUsePriceAlerts()) {
            showPriceAlertAction = (
                    mAssetType == Quote.TYPE_STOCK
                            || mAssetType == Quote.TYPE_ETF
                            || mAssetType == Quote.TYPE_INDEX
                            || mAssetType == Quote.TYPE_OPTION)
                    .and(!mSymbol!!.startsWith("/"))
        }
        setMenuItemVisibility(menu, R.id.action_alert_add, showPriceAlertAction)
        return super.onPrepareActionMenu(menu)
    }

    /**
     * The "details" data param wins, and it is copied into the "extraSymbol" extra so later reads
     * of the intent see the same symbol. Without either source, the activity finishes.
     */
    private fun init() {
        mSymbol = Utils.getDataParam(intent, "details")

        expandedNode = intent.getBooleanArrayExtra("expandedNodes")

        mErrorView = findViewById(R.id.quote_error)
        if (mSymbol != null) {
            intent.putExtra("extraSymbol", mSymbol)
        } else {
            if (!intent.hasExtra("extraSymbol")) {
                TDALog.e(TAG, "SecurityDetailActivity.onCreate() invalid parameter")
                finish()
                return
            }
            mSymbol = intent.getStringExtra("extraSymbol")
            if (intent.hasExtra("extraData")) {
                mUnderlying = intent.getStringExtra("extraData")
            }
        }

        // Falls back to an empty title when the symbol cannot be parsed.
        title = (Symbol.createSymbol(mSymbol)?.displayTicker ?: "")

        // Swiping is disabled, so pages change only through the tab layout or setSelectedTab.
        findViewById<ViewPager2>(R.id.activity_quote_details_viewpager)?.setUserInputEnabled(false)
        // Unregistering first keeps repeated init calls from onNewIntent from adding the callback
        // twice and logging each tab change twice.
        findViewById<ViewPager2>(R.id.activity_quote_details_viewpager)?.unregisterOnPageChangeCallback(pageChangeCallback)
        findViewById<ViewPager2>(R.id.activity_quote_details_viewpager)?.registerOnPageChangeCallback(pageChangeCallback)
        // Until a quote arrives, tabs are built with type 0 and an empty bundle; initWithQuote
        // replaces them.
        populateTabs(generateTabs(0, Bundle(), ""))

        // A null class falls to the default "overview" suffix.
        logAnalyticsForView(null)
    }

    /**
     * Each call builds a new adapter and mediator. The old mediator is detached first so it stops
     * driving the shared tab layout before the adapter changes.
     */
    private fun populateTabs(tabs: List<TabInfo>) {
        tabLayoutMediator?.detach()
        tabList.clear()
        tabList.addAll(tabs)

        tabsAdapter =  ViewPager2TabAdapter(this, tabList)
        findViewById<ViewPager2>(R.id.activity_quote_details_viewpager)?.adapter = tabsAdapter

        tabLayoutMediator = TabLayoutMediator(
            getAppActionBar().getTabLayout(),
            findViewById<ViewPager2>(R.id.activity_quote_details_viewpager)
        ) { tab, position ->
            if (tabList.size > position) {
                tab.setText(tabList[position].tabTextStringId)
            }
        }.apply { attach() }


        getAppActionBar().updateTabMode()

        // Display flag 64 is added only when there is more than one tab and removed otherwise.
        if (tabList.size > 1) {
            getAppActionBar().addDisplayFlags(64)
        } else {
            getAppActionBar().removeDisplayFlags(64)
        }
    }

    /**
     * Takes the intent extras as the argument bundle for every tab, marked with "isQuoteDetails",
     * so each fragment receives the symbol extras set earlier.
     */
    @Synchronized
    private fun initWithQuote(quote: Quote) {
        initialized = true
        val extras = intent.extras
        extras!!.putBoolean("isQuoteDetails", true)
        mAssetType = quote.getQuoteType()
        populateTabs(generateTabs(mAssetType, extras, quote.getTicker()))

        // Reapplies the saved tab; this only has an effect now that the adapter holds the type's
        // full tab list.
        findViewById<ViewPager2>(R.id.activity_quote_details_viewpager)?.currentItem = currentItem
        // The menu depends on mAssetType, which is known only from this point on.
        supportInvalidateOptionsMenu()
    }

    // Quote types are the character codes used by the quote model.
    private fun generateTabs(quoteType: Int, args: Bundle, symbol: String): List<TabInfo> {
        // Most tabs share the same args bundle. The news tab instead gets its own arguments built
        // from the ticker.
        return when (quoteType) {
            Quote.TYPE_FUND -> {
                listOf(
                    TabInfo(R.string.tab_overview, QuoteDetailsFragment::class.java, args),
                    TabInfo(R.string.tab_chart, ChartFragment::class.java, args),
                    TabInfo(R.string.tab_portfolio, PortfolioFragment::class.java, args))
            }
            Quote.TYPE_INDEX -> {
                listOf(
                    TabInfo(R.string.tab_overview, QuoteDetailsFragment::class.java, args),
                    TabInfo(R.string.tab_chart, ChartFragment::class.java, args),
                    TabInfo(
                        R.string.tab_news,
                        NewsListFragment::class.java,
                        NewsListFragment.createNewsArgsForSymbol(symbol)
                    ),
                    TabInfo(R.string.tab_etfs, ETFsFragment::class.java, args),
                    TabInfo(R.string.tab_options, OptionPickerFragment::class.java, args))
            }
            Quote.TYPE_ETF -> {
                listOf(
                    TabInfo(R.string.tab_overview, QuoteDetailsFragment::class.java, args),
                    TabInfo(R.string.tab_chart, ChartFragment::class.java, args),
                    TabInfo(
                        R.string.tab_news,
                        NewsListFragment::class.java,
                        NewsListFragment.createNewsArgsForSymbol(
                            symbol
                        )
                    ),
                    TabInfo(R.string.tab_portfolio, PortfolioFragment::class.java, args),
                    TabInfo(R.string.tab_level2, LevelIIFragment::class.java, args),
                    TabInfo(R.string.tab_ratings, RatingsFragment::class.java, args),
                    TabInfo(R.string.tab_options, OptionPickerFragment::class.java, args))
            }
            Quote.TYPE_STOCK -> {
                arrayListOf(
                    TabInfo(R.string.tab_overview, QuoteDetailsFragment::class.java, args),
                    TabInfo(R.string.tab_chart, ChartFragment::class.java, args),
                    TabInfo(
                        R.string.tab_news,
                        NewsListFragment::class.java,
                        NewsListFragment.createNewsArgsForSymbol(
                            symbol
                        )
                    ),
                    TabInfo(R.string.tab_ratings, RatingsFragment::class.java, args),
                    TabInfo(R.string.tab_level2, LevelIIFragment::class.java, args),
                    TabInfo(R.string.tab_options, OptionPickerFragment::class.java, args))
            }
            Quote.TYPE_OPTION -> {
                listOf(
                    TabInfo(R.string.tab_overview, QuoteDetailsFragment::class.java, args),
                    TabInfo(R.string.tab_chart, ChartFragment::class.java, args),
                    TabInfo(R.string.tab_level2, LevelIIFragment::class.java, args))
            }
            Quote.TYPE_BOND -> {
                listOf(TabInfo(R.string.tab_overview, QuoteDetailsFragment::class.java, args))
            }
            else -> {
                // Unknown types get a single overview tab. The flag is written into the passed
                // bundle, so that overview fragment can tell it is the only tab.
                args.putBoolean(OVERVIEW_TAB_ONLY_KEY, true)
                listOf(TabInfo(R.string.tab_overview, QuoteDetailsFragment::class.java, args))
            }
        }
    }

    /**
     * Selects the first tab showing the given fragment class; it does nothing if no tab uses that
     * class.
     */
    fun setSelectedTab(type: Class<*>) {
        var index = tabList.indexOfFirst { it.clazz == type }
        if (index != -1) {
            findViewById<ViewPager2>(R.id.activity_quote_details_viewpager)?.setCurrentItem(index)
        }
    }

    override fun onResume() {
        super.onResume()
        val subscriptionManager = Base.getSubscriptionManager()
        subscriptionManager.subscribe(this)

        subscriptionManager.addLevel1Immediately(this, mSymbol)
        if (mUnderlying != null) {
            subscriptionManager.addLevel1Immediately(this, mUnderlying)
        }
        startNoDataWatcher()

        subscriptionManager.getStreamingData()
    }

    /**
     * Mirrors onResume. Removing the pending watcher keeps it from firing while paused.
     */
    override fun onPause() {
        super.onPause()
        MessageBus.getHandler().removeCallbacks(noDataWatcher)
        val subscriptionManager = Base.getSubscriptionManager()
        subscriptionManager.unsubscribe(this)

        subscriptionManager.removeLevel1Immediately(this, mSymbol)
        if (mUnderlying != null) {
            subscriptionManager.removeLevel1Immediately(this, mUnderlying)
        }

        subscriptionManager.getStreamingData()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saves the visible page under the same key onCreate reads back.
        outState.putInt("extraTab", findViewById<ViewPager2>(R.id.activity_quote_details_viewpager)?.currentItem ?: 0)
    }

    override fun onActionItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_add -> {
                startActivity(WatchlistActivity.createSelectIntent(getBaseContext(), mSymbol))
                return true // do not call super.onActionItemSelected()
            }

            R.id.action_trade_top -> {
                val accountManager = Base.getAccountManager()
                if (accountManager.isLoggedIn()) {
                    // Remote config is checked again here because it may change after the menu was
                    // built. When it is off, the menu is invalidated so onCreateActionMenu
                    // rebuilds it without the trade item.
                    if (mAssetType == Quote.TYPE_FUND) {
                        if (MyFirebaseRemoteConfig.showMutualFund()) {
                            Tracker.track(Tag(4, "android:phone:quote:details:mutualfunds_trade"))
                            Tracker.track(Action("android:phone:quote:details:mutualfunds_trade", VendorType.ANALYTICS))
                            Tracker.track(ViewState("android:phone:quote:details:mutualfunds_trade", VendorType.LOCALYTICS))
                            startActivity(TradeActivity.createMutualFundTradeIntent(this,
                                MutualFundTradeRequestUtil.createBuyTradeRequest(mSymbol!!)))
                        } else {
                            ToastHelper.showToastLong(this, R.string.mutual_funds_trading_unavailable)
                            invalidateOptionsMenu()
                        }
                    } else {
                        // Non-fund assets open the standard trade screen and carry expandedNodes
                        // along.
                        val tradeRequest = TradeRequest(mSymbol)
                        startActivity(TradeActivity.createIntent(this, tradeRequest).putExtra("expandedNodes", expandedNode));
                    }
                    return true // do not call super.onActionItemSelected()
                }
                // Reached only when logged out; the item is still consumed.
                ToastHelper.showToastLong(this, R.string.security_trade_login)
                return true // do not call super.onActionItemSelected()
            }
            R.id.action_alert_add -> {
                startActivity(AlertActivity.newCreateIntent(getBaseContext(), mSymbol, mAssetType))
                Tracker.track(Action("quote details:menu:bottom nav:add alert", VendorType.ANALYTICS))
                return true
            }
        }
        return super.onActionItemSelected(item)
    }

    override fun onNewsHeadlineClick(params: NewsListLoader.NewsListParams, position: Int) {
        startActivity(NewsActivity.createNewsPagerIntent(this, params, position))
    }

    /**
     * Only arms before the first quote; after initialization, resuming does not show the streaming
     * error again.
     */
    private fun startNoDataWatcher() {
        if (!initialized) {
            gotStreamer = false
            MessageBus.getHandler().postDelayed(noDataWatcher, 10000)
        }
    }

    /**
     * Runs the watcher at once instead of waiting; callers have just set gotStreamer, so this
     * shows the pager.
     */
    private fun stopNoDataWatcher() {
        MessageBus.getHandler().removeCallbacks(noDataWatcher)

        // Apply the UI state for the current streaming status right away.
        noDataWatcher.run()
    }

    /**
     * NORMAL shows only the pager and ERROR only the error view; any other state hides both.
     */
    private fun setUIState(state: UIState) {
        findViewById<ViewPager2>(R.id.activity_quote_details_viewpager)?.visibility = if (state == UIState.NORMAL) View.VISIBLE else View.GONE
        if (mErrorView != null) {
            mErrorView!!.visibility = if (state == UIState.ERROR) View.VISIBLE else View.GONE
        }
    }

    @Subscribe
    fun onQuoteUpdate(event: QuoteUpdateEvent) {
        val quote = event.getQuote()
        if (quote != null) {
            val isQuoteSymbol = quote.getTicker() == mSymbol
            val isUnderlying = mUnderlying != null && quote.getTicker() == mUnderlying
            if (isQuoteSymbol) {
                this.quote = quote

                // Details are requested on each update until the quote reports a lookup.
                if (!this.quote!!.hasMarkitLookup()) {
                    Base.getSubscriptionManager().loadQuoteDetails(quote)
                }
                gotStreamer = true
                if (!initialized) {
                    stopNoDataWatcher()
                    // Written before initWithQuote, which reads the intent extras for the tab
                    // arguments.
                    intent.putExtra("extraSymbol", this.quote!!.getTicker())
                    initWithQuote(this.quote!!)

                    // Also subscribe to the underlying symbol
                    if (mUnderlying == null && this.quote!!.getQuoteType() == Quote.TYPE_OPTION) {
                        mUnderlying = this.quote!!.getUnderlyingSymbol()
                        intent.putExtra("extraData", mUnderlying)
                        Base.getSubscriptionManager().addLevel1Immediately(this, mUnderlying)
                    }
                }
                if (this.quote != null) {
                    for (listener in quoteListeners) {
                        listener.onQuote(this.quote, null)
                    }
                }
            } else if (isUnderlying) {
                // An underlying quote without lookup data triggers a detail load, and listeners
                // are not notified for that event.
                if (!quote.hasMarkitLookup()) {
                    Base.getSubscriptionManager().loadQuoteDetails(quote)
                } else {
                    for (listener in quoteListeners) {
                        listener.onQuote(null, quote)
                    }
                }
            }
        }
    }

    @Subscribe
    fun onQuoteNotFound(event: QuoteNotFoundEvent) {
        if (event.symbol == mSymbol) {
            for (listener in quoteListeners) {
                listener.onQuoteNotFound(event.error.message)
            }
        }
    }

    /**
     * Pushes the current quote right away, possibly null, so a fragment added after the first
     * update still gets data.
     */
    override fun addQuoteListener(l: QuoteSubscriber.QuoteListener) {
        quoteListeners.add(l)
        l.onQuote(quote, null)
    }

    override fun removeQuoteListener(l: QuoteSubscriber.QuoteListener) {
        quoteListeners.remove(l)
    }

    /**
     * NO_HISTORY keeps the web view off the back stack once the user leaves it.
     */
    override fun onHtmlLinkClicked(url: String) {
        val intent = Intent(this, WebViewActivity::class.java)
        intent.putExtra("extraKey", url)
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
        startActivity(intent)
    }

    private fun handleTabSelected(tabIndex: Int) {
        // Guards against a callback for a page index from a tab list that has since shrunk.
        if (!tabList.isEmpty() && tabList.size > tabIndex) {
            logAnalyticsForView(tabList[tabIndex].clazz)
        }
    }

    /**
     * Maps the tab's fragment class to an event suffix; null or unknown classes keep "overview".
     * For example, LevelIIFragment yields "android:phone:quote details:menu:tabs:levelii".
     */
    private fun logAnalyticsForView(fragmentClass: Class<out Fragment>?) {
        var tabEventSuffix = "overview"

        when {
            (fragmentClass == QuoteDetailsFragment::class.java) -> {
                tabEventSuffix = "overview"
            }
            (fragmentClass == ChartFragment::class.java) -> {
                tabEventSuffix = "chart"
            }
            (fragmentClass == NewsListFragment::class.java) -> {
                tabEventSuffix = "news"
            }
            (fragmentClass == ETFsFragment::class.java) -> {
                tabEventSuffix = "etfs"
            }
            (fragmentClass == OptionPickerFragment::class.java) -> {
                tabEventSuffix = "options"
            }
            (fragmentClass == RatingsFragment::class.java) -> {
                tabEventSuffix = "ratings"
            }
            (fragmentClass == LevelIIFragment::class.java) -> {
                tabEventSuffix = "levelii"
            }
            (fragmentClass == PortfolioFragment::class.java) -> {
                tabEventSuffix = "portfolio"
            }
        }

        Tracker.track(ViewState("android:phone:quote details:menu:tabs:$tabEventSuffix", VendorType.ALL))
    }

    companion object {
        val TAG = SecurityDetailActivity::class.java.simpleName

        private const val OVERVIEW_TAB_ONLY: Int = 0
        /**
         * Bundle key that generateTabs sets for quote types without a dedicated tab set.
         */
        const val OVERVIEW_TAB_ONLY_KEY: String = "OVERVIEW_TAB_ONLY_KEY"

        /**
         * SINGLE_TOP lets an existing instance take the new symbol through onNewIntent instead of
         * stacking another screen.
         */
        fun createIntent(context: Context, symbol: String?): Intent {
            return Intent(context, SecurityDetailActivity::class.java)
                    .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                    .putExtra("extraSymbol", symbol)
        }

        /**
         * Carries expandedNodes, which init reads and the trade action forwards. Unlike the other
         * factory, it adds no SINGLE_TOP flag.
         */
        fun createIntent(context: Context, symbol: String, expandedNodes: BooleanArray) : Intent {
            return Intent(context, SecurityDetailActivity::class.java)
                .putExtra("extraSymbol", symbol)
                .putExtra("expandedNodes", expandedNodes)
        }
    }
}
