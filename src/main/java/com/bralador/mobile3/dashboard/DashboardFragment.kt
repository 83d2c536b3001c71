/*
 * Builds the logged-in dashboard out of child fragments, each added under a string tag and found
 * again by that tag. When logged in, onCreate reads the visible module list from AccountSettings
 * and adds the top mandatory modules, then the visible modules, then the bottom mandatory modules,
 * in that order. onResume reads the settings again and rebuilds every module when they were
 * customized or no children exist. Scroll events from the NestedScrollView go to the indices
 * child, which condenses or expands, and to the balances child, which clears its cross hair. Both
 * are reached through listener fields set when those children are created or found.
 */
package com.bralador.mobile3.dashboard

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import com.bralador.mobile.Base
import com.bralador.mobile.tdacommon.analytics.Tracker
import com.bralador.mobile.tdacommon.analytics.VendorType
import com.bralador.mobile.tdacommon.analytics.events.Action
import com.bralador.mobile.tdacommon.analytics.events.KeyedTrackingEvent
import com.bralador.mobile.tdacommon.analytics.events.ViewState
import com.bralador.mobile.tdacommon.analytics.vendor.Clickstream
import com.bralador.mobile3.R
import com.bralador.mobile3.accounts.CustomPositionsFragment
import com.bralador.mobile3.base.NewBaseContentFragment
import com.bralador.mobile3.customColumns.AnalyticsColumnMap
import com.bralador.mobile3.presenter.dashboard.BalancesFragmentContract
import com.bralador.mobile3.presenter.dashboard.DashboardFragmentContract
import com.bralador.mobile3.presenter.dashboard.DashboardFragmentPresenter
import com.bralador.mobile3.presenter.dashboard.IndicesFragmentContract
import com.bralador.mobile3.presenter.dashboard.MessagesContract
import com.bralador.mobile3.settings.AccountSettings
import com.bralador.xplat.core.ClickstreamTrackingEvents

/**
 * A fragment that displays the user's dashboard (default landing page)
 * that includes indices, balances, positions, position news,
 * market news and daily market update
 */
class DashboardFragment : NewBaseContentFragment<DashboardFragmentPresenter>(), DashboardFragmentContract.View, NestedScrollView.OnScrollChangeListener {
    /**
     * Each tag serves as a child fragment manager tag and as an entry in the saved "dashboard"
     * settings string, and the when branches below match on it.
     */
    companion object {
        const val FRAGMENT_TAG_POSITIONS_NEWS = "position_news"
        const val FRAGMENT_TAG_MARKET_NEWS = "market_news"
        const val FRAGMENT_TAG_DMU = "daily_market_update"
        const val FRAGMENT_TAG_CUSTOM_POSITIONS = "dashboard_position"
        const val FRAGMENT_TAG_MESSAGES = "messages"
        const val FRAGMENT_TAG_POSITIONS = "positions"
        const val FRAGMENT_TAG_BALANCES = "balances"
        const val FRAGMENT_TAG_INDICES = "indices"
        const val FRAGMENT_TAG_ACCOUNT_PICKER = "account_picker"
        const val FRAGMENT_TAG_CONTACT_US = "contact_us"
        const val FRAGMENT_TAG_CUSTOMIZE_MODULES = "customize_modules"
        const val ANALYTICS_TAG_MIN = "min"
        const val ANALYTICS_TAG_MAX = "max"
        const val ANALYTICS_TAG_MINIMIZE = "minimize module"
        const val ANALYTICS_TAG_MAXIMIZE = "maximize module"
        const val ANALYTICS_TAG_DEEPLINK = "deeplink"
        /**
         * Default value of the saved setting, the set that removeAllModules clears and the set
         * getHiddenModules starts from. Modules are added in list order, so this is also the
         * default display order.
         */
        private val defaultModules = listOf(FRAGMENT_TAG_BALANCES, FRAGMENT_TAG_POSITIONS, FRAGMENT_TAG_POSITIONS_NEWS, FRAGMENT_TAG_MARKET_NEWS, FRAGMENT_TAG_DMU)
        /**
         * Added whatever the settings say: the top group before the visible modules and the bottom
         * group after them.
         */
        private val mandatoryModulesTop = listOf(FRAGMENT_TAG_INDICES, FRAGMENT_TAG_ACCOUNT_PICKER, FRAGMENT_TAG_MESSAGES)
        private val mandatoryModulesBottom = listOf(FRAGMENT_TAG_CONTACT_US, FRAGMENT_TAG_CUSTOMIZE_MODULES)
    }

    /**
     * Null until the indices child is created or found by tag, and showIndicesState calls are
     * skipped while it is null.
     */
    private var scrollListener: IndicesFragmentContract.ScrollListener? = null
    /**
     * Cleared in removeAllModules and set again when addVisibleModules creates a balances child.
     */
    private var balancesScrollListener: BalancesFragmentContract.ScrollListener? = null
    /**
     * Parsed from the settings string and replaced only when that string is non-empty, so an empty
     * setting keeps the previous list.
     */
    private var visibleModulesList: MutableList<String> = mutableListOf()
    private var hiddenModulesList: MutableList<String> = mutableListOf()
    private var visibleModules: String = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_dashboard, container, false)
    }
    /**
     * Children restored by the fragment manager after recreation keep their tags, but this
     * instance's listener fields start out null, so they are bound again here by tag.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val accountManager = Base.getAccountManager()
        // Without a login the app bar and scroll view are hidden and only the login message shows.
        updateViewLoginState(accountManager.isLoggedIn)

        if (childFragmentManager.findFragmentByTag(FRAGMENT_TAG_INDICES) != null) {
            if (scrollListener == null) {
                // Hard cast, so the indices tag must always hold an IndicesFragment.
                scrollListener = childFragmentManager.findFragmentByTag(FRAGMENT_TAG_INDICES) as IndicesFragment
            }
        }
        if (balancesScrollListener == null) {
            // Safe cast: the balances module is optional and may be absent.
            balancesScrollListener = childFragmentManager.findFragmentByTag(FRAGMENT_TAG_BALANCES) as? DashboardBalancesFragment
        }
        // Scrolling reaches onScrollChange only once this fragment is registered as the listener
        // here.
        requireView().findViewById<NestedScrollView>(R.id.scroll_view).setOnScrollChangeListener(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val accountManager = Base.getAccountManager()
        // Modules and the personalization event are created only for a logged-in user and are
        // skipped otherwise.
        if (accountManager.isLoggedIn) {
            getVisibleModulesFromSettings()
            addAllDashboardModules()
            sendAnalyticsTagWithEvent(visibleModules)
        }
    }

    override fun onResume() {
        super.onResume()
        getVisibleModulesFromSettings()
        val accountManager = Base.getAccountManager()
        // Rebuild only when logged in and either the settings screen flagged a change or no child
        // fragments exist. Show and hide events are sent first, using the freshly read list.
        if(accountManager.isLoggedIn && (AccountSettings.modulesCustomized || childFragmentManager.getFragments().size == 0)) {
            Tracker.track(Action("general:customize module:" + visibleModules + ":show", VendorType.ANALYTICS))
            Tracker.track(Action("general:customize module:" + getHiddenModules() + ":hide", VendorType.ANALYTICS))
            removeAllModules()
            addAllDashboardModules()
        }
        // Cleared on every resume, even when no rebuild happened, so a flagged change triggers a
        // rebuild only on the first resume after it is set.
        AccountSettings.modulesCustomized = false
        Tracker.track(ViewState("android:mobile dashboard", VendorType.ANALYTICS))
        Tracker.track(ViewState("android:phone:general:dashboard", VendorType.LOCALYTICS))
        this.invalidateOptionsMenu()
    }

    override fun displayLoadingState() {
    }

    override fun setExpandCollapseState(isExpanded: Boolean) {
    }

    /**
     * Default modules minus the visible ones. For visible [balances, positions] it returns
     * "position_news, market_news, daily_market_update". Tags outside defaultModules never appear,
     * and the hiddenModulesList field is overwritten on each call.
     */
    private fun getHiddenModules() : String {
        hiddenModulesList = defaultModules.toMutableList()
        hiddenModulesList.removeAll(visibleModulesList.toHashSet())
        return TextUtils.join(", ", hiddenModulesList)
    }

    private fun getVisibleModulesFromSettings() {
        // The default is "balances, positions, position_news, market_news, daily_market_update".
        val defaultSettings = TextUtils.join(", ", DashboardFragment.defaultModules)
        visibleModules = AccountSettings.getColumns("dashboard", defaultSettings)

        if(visibleModules.isNotEmpty()) {
            // Splits on "," and trims each part, so ", " separators parse to clean tags. For
            // example, "balances, market_news" becomes [balances, market_news].
            visibleModulesList = visibleModules.split(",").map { it.trim() }.toMutableList()
        }
    }

    /**
     * add All Dashboard modules
     */
    override fun addAllDashboardModules() {
        // commitNow adds each fragment to its container in call order, so this order decides the
        // vertical layout.
        addMandatoryModules(mandatoryModulesTop)
        addVisibleModules()
        addMandatoryModules(mandatoryModulesBottom)
    }

    /**
     * A tag that already has a fragment is skipped, so repeated calls add no duplicates. Any tag
     * not listed falls back to a ContactUsFragment.
     */
    private fun addMandatoryModules(modules:List<String>?) {
        modules?.forEach {
            if (childFragmentManager.findFragmentByTag(it) == null) {
                var fragmentTobeAdded:Fragment = when(it) {
                    FRAGMENT_TAG_INDICES -> {
                        val containingFragment = IndicesFragment()
                        scrollListener = containingFragment
                        containingFragment
                    }
                    FRAGMENT_TAG_ACCOUNT_PICKER -> AccountPickerFragment()
                    FRAGMENT_TAG_MESSAGES -> MessagesFragment.createFixedAccountInstance(MessagesContract.Source.Dashboard)
                    FRAGMENT_TAG_CUSTOMIZE_MODULES -> CustomizeModulesFragment()
                    FRAGMENT_TAG_CONTACT_US -> ContactUsFragment()
                    else -> ContactUsFragment()
                }
                //Use separate containers for indices section and module section
                if(fragmentTobeAdded is IndicesFragment) {
                    // commitNow runs synchronously, so a later findFragmentByTag for the same tag
                    // sees this fragment at once.
                    childFragmentManager.beginTransaction()
                            .add( R.id.indices, fragmentTobeAdded, it).commitNow()
                } else {
                    childFragmentManager.beginTransaction()
                            .add(R.id.module_section, fragmentTobeAdded, it).commitNow()
                }
            }
        }
    }

    private fun addVisibleModules() {
        // Each newly added module appends its column tag plus ",". If only balances is added, the
        // result is the prefix, the balances tag and ",". Modules already present add nothing.
        var analyticsTag:String = "android:phone:general:dash:modules:"
        var fragmentTag:String
        visibleModulesList.forEach {
            if (childFragmentManager.findFragmentByTag(it) == null) {
                fragmentTag = it
                // A tag from the settings with no branch of its own becomes a ContactUsFragment,
                // added under that same tag.
                var fragmentTobeAdded:NewBaseContentFragment<*> = when(it) {
                    FRAGMENT_TAG_POSITIONS -> {
                        analyticsTag += AnalyticsColumnMap.getDashBoardPositionTag()+","
                        DashboardPositionsFragment()
                    }
                    FRAGMENT_TAG_BALANCES -> {
                        analyticsTag += AnalyticsColumnMap.getDashBoardBalanceTag()+","
                        DashboardBalancesFragment().also { balancesScrollListener=it }
                    }
                    FRAGMENT_TAG_MARKET_NEWS -> {
                        analyticsTag += AnalyticsColumnMap.getDashBoardMarketNewsTag()+","
                        MarketNewsFragment()
                    }
                    FRAGMENT_TAG_POSITIONS_NEWS -> {
                        analyticsTag += AnalyticsColumnMap.getDashBoardPositionNewsTag()+","
                        PositionNewsFragment()
                    }
                    FRAGMENT_TAG_DMU -> {
                        analyticsTag += AnalyticsColumnMap.getDashBoardDailyMarketTag()+","
                        DailyMarketUpdateFragment()
                    }
                    else -> ContactUsFragment()
                }
                childFragmentManager.beginTransaction()
                        .add(R.id.module_section, fragmentTobeAdded, fragmentTag).commitNow()
            }
        }
        // Sent even when nothing was added, in which case only the bare prefix goes out.
        sendAnalyticsTag(analyticsTag)
    }

    /**
     * Removes by tag only the tags in the three lists and the custom positions tag, one committed
     * transaction each. scrollListener is left set.
     */
    override fun removeAllModules() {
        for(it in mandatoryModulesTop) {
            val fragment = childFragmentManager.findFragmentByTag(it)
            if(fragment != null) {
                childFragmentManager.beginTransaction().remove(fragment).commitNow()
            }
        }
        for(it in defaultModules) {
            val fragment = childFragmentManager.findFragmentByTag(it)
            if(fragment != null) {
                childFragmentManager.beginTransaction().remove(fragment).commitNow()
            }
        }
        // Removed only when the tag holds one of these two types.
        val fragment = childFragmentManager.findFragmentByTag(FRAGMENT_TAG_CUSTOM_POSITIONS)
        if(fragment != null && (fragment is CustomPositionsFragment || fragment is ZeroPositionsFragment)) {
            childFragmentManager.beginTransaction().remove(fragment).commitNow()
        }
        for(it in mandatoryModulesBottom) {
            val fragment = childFragmentManager.findFragmentByTag(it)
            if(fragment != null) {
                childFragmentManager.beginTransaction().remove(fragment).commitNow()
            }
        }
        // Stops cross hair clears from reaching the removed balances fragment until
        // addVisibleModules sets a new one.
        balancesScrollListener = null
    }

    override fun isContentEmpty(): Boolean {
        return false
    }

    override fun displayErrorState() {
    }

    override fun updateViewLoginState(state: Boolean) {
        // The login state decides which views show: the app bar and scroll view for a logged-in
        // user, the login message otherwise.
        requireView().findViewById<CoordinatorLayout>(R.id.app_bar).visibility = if (state) View.VISIBLE else View.GONE
        requireView().findViewById<NestedScrollView>(R.id.scroll_view).visibility = if (state) View.VISIBLE else View.GONE
        requireView().findViewById<TextView>(R.id.login_message).visibility = if (state) View.GONE else View.VISIBLE
    }

    override fun updateViewMessageCount() {
    }

    override fun initPresenter() {
        presenter = DashboardFragmentPresenter()
    }

    override fun getEmptyText(): String {
        return getString(R.string.empty)
    }

    override fun onUnload() {
    }

    override fun getLoadingText(): String {
        return getString(R.string.loading_dashboard)
    }

    override fun sendAnalyticsTag(tag:String) {
        // Wrapped in a KeyedTrackingEvent keyed by the tag string, so each distinct module
        // combination is tracked at most once per app restart.
        Tracker.trackOncePerAppRestart(KeyedTrackingEvent(tag, ViewState(tag, VendorType.CLICKSTREAM)))
    }

    override fun sendAnalyticsTagWithEvent(tag:String) {
        // Clickstream and the Omniture action get the same "visible/hidden" text, and
        // getHiddenModules is computed again for each.
        Tracker.track(Clickstream.event(ClickstreamTrackingEvents.PERSONALIZATION, "personalization:mobile dash:visible: "+ tag + ":hidden: "+getHiddenModules()))
        Tracker.track(Action("personalization:mobile dash:visible: "+ tag + ":hidden: "+getHiddenModules(), VendorType.OMNITURE))
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        val accountManager = Base.getAccountManager()
        // Only a true hint is passed on, and only when logged in and resumed. A false hint reaches
        // neither news child.
        if(accountManager.isLoggedIn && isVisibleToUser && isResumed) {
            childFragmentManager.findFragmentByTag(FRAGMENT_TAG_MARKET_NEWS)?.setUserVisibleHint(isVisibleToUser)
            childFragmentManager.findFragmentByTag(FRAGMENT_TAG_POSITIONS_NEWS)?.setUserVisibleHint(isVisibleToUser)
            clearChartChrossHair()
        }
    }

    //condenses or expands the indices section depending on scroll direction and position
    override fun onScrollChange(v: NestedScrollView, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
        // A positive difference means the content moved down. With threshold H, scrolling down
        // past H condenses the indices and scrolling up below H expands them. Moving down while
        // still under H, or up while still over H, leaves the state unchanged.
        var isScrolledDown = (scrollY - oldScrollY) > 0
        if(isScrolledDown && scrollY > IndicesFragmentContract.indicesCondensedHeight) {
            scrollListener?.showIndicesState(IndicesFragmentContract.IndicesState.CONDENSED)
        } else if(!isScrolledDown && scrollY < IndicesFragmentContract.indicesCondensedHeight) {
            scrollListener?.showIndicesState(IndicesFragmentContract.IndicesState.EXPANDED)
        }
        // Every scroll event, whatever its direction, clears the balances cross hair.
        clearChartChrossHair()
    }

    private fun clearChartChrossHair() {
        // Does nothing while no balances module is bound.
        balancesScrollListener?.clearCrossHair()
    }

}
