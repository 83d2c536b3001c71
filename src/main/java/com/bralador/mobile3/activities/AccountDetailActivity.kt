/*
 * Shows one account's details, or all accounts combined, as swipe-disabled ViewPager2 pages
 * labelled through the action bar's TabLayout. The companion's intent builders encode the starting
 * tab and sub-tab, which onCreate reads to build tabList and pick the first page. Choosing another
 * account in the spinner does not rebind the pages: openSelf restarts the activity with the
 * current tab and document sub-tab. The selected account, the combined flag and the self-opened
 * flag live in companion fields, so every instance shares them and a restarted instance reads what
 * the previous one wrote.
 */
package com.bralador.mobile3.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.Spinner

import androidx.viewpager2.widget.ViewPager2

import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.google.common.eventbus.Subscribe
import com.bralador.mobile.AccountManager
import com.bralador.mobile.Base
import com.bralador.mobile.events.LogoutEvent
import com.bralador.mobile.model.LoginSession
import com.bralador.mobile.tdacommon.analytics.Tracker
import com.bralador.mobile.tdacommon.analytics.VendorType
import com.bralador.mobile.tdacommon.analytics.events.ViewState
import com.bralador.mobile3.R
import com.bralador.mobile3.accounts.BalancesFragment
import com.bralador.mobile3.accounts.HistoryFragment
import com.bralador.mobile3.accounts.OrdersFragment
import com.bralador.mobile3.accounts.PositionsTabsFragment
import com.bralador.mobile3.adapters.ActionBarAccountAdapter
import com.bralador.mobile3.adapters.TabInfo
import com.bralador.mobile3.adapters.ViewPager2TabAdapter
import com.bralador.mobile3.dashboard.ZeroPositionsFragment
import com.bralador.mobile3.presenter.dashboard.PositionsContract
import com.bralador.mobile3.settings.AccountSettings
import com.bralador.mobile3.statement.DocumentFragment

import java.util.Locale

class AccountDetailActivity : BaseActivity(),
    AdapterView.OnItemSelectedListener,
    DocumentFragment.OnDocumentTabListener {

    /**
     * These vars are shared by all instances. onCreate sets isCombined and isSelfOpened from the
     * intent, while onItemSelected and handleTabSelected change them in place.
     */
    companion object {
        val TAG: String = AccountDetailActivity::class.java.simpleName
        val am: AccountManager = Base.getAccountManager()
        lateinit var accounts: List<LoginSession.Account>
        var isSelfOpened = false
        var isCombined = false
        const val EXTRA_CURRENT_TAB = "extraCurrentTab"
        const val EXTRA_BALANCES_TAB = "extraBalancesTab"
        const val EXTRA_POSITIONS_TAB = "extraPositionsTab"
        const val EXTRA_ORDER_DETAILS_ID = "extraOrderDetailsId"
        const val EXTRA_DOCUMENT_TAB = "extraDocumentTab"
        const val EXTRA_IS_SELF_OPENED = "selfOpened"
        const val BALANCES_SEGMENT = "balances"
        const val POSITIONS_SEGMENT = "positions"
        const val OPEN_ORDERS_SEGMENT = "open_orders"
        const val STATEMENTS_SEGMENT = "statements"
        const val TAX_SEGMENT = "taxes"
        const val TAB_INDEX_BALANCES = 0
        const val TAB_INDEX_POSITIONS = 1
        const val TAB_INDEX_ORDERS = 2
        const val TAB_INDEX_HISTORY = 3
        const val TAB_INDEX_DOCUMENTS = 4
        const val COMBINED_ACCOUNT_INDEX = 0
        const val TYPES_POSITIONS = "types"
        const val SECTORS_POSITIONS = "sectors"
        const val ALLOCATIONS_POSITIONS = "allocations"
        const val STANDARD_POSITIONS = "standard"
        const val CUSTOM_POSITIONS = "custom"
        const val DETAILS_SEGMENT = "details"
        /**
         * Spinner position of the current choice. Position 0 is the combined entry and position n
         * is accounts[n - 1].
         */
        var selectedIndex = 0

        /**
         * Create a new intent for starting this activity.
         *
         * @return an intent
         */
        fun createIntent(context: Context, section: Int): Intent {
            return createIntent(context, section, false, false)
        }

        /**
         * When orders are not viewable, the orders tab is missing from tabList and history moves
         * up to index 2. Example: a request for TAB_INDEX_HISTORY (3) is stored as
         * TAB_INDEX_ORDERS (2). With swap set, CLEAR_TOP and NO_ANIMATION make the new instance
         * replace this one without a transition.
         */
        @JvmOverloads
        fun createIntent(context: Context, section: Int, swap: Boolean = false, isCombinedAccount: Boolean): Intent {
            return Intent(context, AccountDetailActivity::class.java)
                .putExtra("isCombined", isCombinedAccount)
                .putExtra(
                    EXTRA_CURRENT_TAB, if (section == TAB_INDEX_HISTORY &&
                        !Base.getEntitlementsManager().canViewOrders()
                    ) TAB_INDEX_ORDERS else section
                ).apply {
                    if (swap) {
                        flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or
                            Intent.FLAG_ACTIVITY_NO_ANIMATION
                    }
                }
        }

        /**
         * Uses the shared isCombined from the last instance, not a caller choice. The order id is
         * passed on to OrdersFragment through the orders bundle.
         */
        fun createIntent(context: Context, section: Int, orderId: String): Intent {
            return createIntent(context, section, false, isCombined).putExtra("extraOrderId", orderId)
        }

        /**
         * Works out where the documents tab sits in a non-combined tabList: 2 plus one for each
         * optional tab before it. Example: with orders and history both allowed the index is 4;
         * with neither it is 2.
         */
        fun createTaxDocIntent(context: Context): Intent {
            return Intent(context, AccountDetailActivity::class.java)
                .putExtra("isCombined", false)
                .putExtra(
                    EXTRA_CURRENT_TAB, TAB_INDEX_ORDERS +
                        (if (Base.getEntitlementsManager().canViewOrders()) 1 else 0) +
                        (if (Base.getEntitlementsManager().canViewHistory()) 1 else 0)
                )
                .putExtra(EXTRA_DOCUMENT_TAB, TAX_SEGMENT)
        }

        /**
         * DETAILS_SEGMENT in EXTRA_BALANCES_TAB is routed by createTabs into the balances bundle's
         * "extraTab".
         */
        fun createBalanceDetailsIntent(context: Context): Intent {
            return Intent(context, AccountDetailActivity::class.java)
                .putExtra("isCombined", false)
                .putExtra(EXTRA_CURRENT_TAB, TAB_INDEX_BALANCES)
                .putExtra(EXTRA_BALANCES_TAB, DETAILS_SEGMENT)
        }

        fun createOrderDetailsIntent(context: Context, orderId: String): Intent {
            return Intent(context, AccountDetailActivity::class.java)
                .putExtra("isCombined", false)
                .putExtra(EXTRA_CURRENT_TAB, TAB_INDEX_ORDERS)
                .putExtra(EXTRA_ORDER_DETAILS_ID, orderId)
        }
    }

    /**
     * Pager pages in display order, rebuilt by createTabs. Positions here are pager positions, so
     * they match the TAB_INDEX_* constants only when every optional tab is present.
     */
    private val tabList: ArrayList<TabInfo> = ArrayList()

    /**
     * Currently selected tab index.
     */
    var mSelectedTabIndex = 0
    private var mAccountSpinner: Spinner? = null
    private lateinit var mViewPager: ViewPager2
    private lateinit var mTabsAdapter: ViewPager2TabAdapter
    /**
     * Document sub-tab to restore after an account switch. It is set from the launch intent or
     * from onDocumentTabSelected.
     */
    private var mDocumentTabId: String? = null
    private var showCustomColumnsGear = false

    /**
     * Maps the fixed TAB_INDEX_* constants, not tabList contents, to a tracking suffix. Any index
     * outside 0..4 gives an empty suffix.
     */
    private fun getAlertCenterTag() =
        "android:phone:accounts:alert_center:" + when (mSelectedTabIndex) {
            TAB_INDEX_BALANCES -> "balances"
            TAB_INDEX_POSITIONS -> "positions"
            TAB_INDEX_ORDERS -> "orders"
            TAB_INDEX_HISTORY -> "history"
            TAB_INDEX_DOCUMENTS -> "documents"
            else -> ""
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_account_detail)
        // accounts and isCombined must be loaded before createTabs, which reads isCombined to
        // decide which tabs exist.
        accounts = am.accounts
        isCombined = intent.getBooleanExtra("isCombined", false)
        isSelfOpened = intent.getBooleanExtra(EXTRA_IS_SELF_OPENED, false)

        // With a single account the title shows its name and there is no spinner. With several
        // accounts the action bar spinner is shown instead, and its selection is handled by
        // onItemSelected.
        if (accounts.size == 1) {
            appActionBar.removeDisplayFlags(2)
            appActionBar.addDisplayFlags(69)
            this.title = accounts[0].getDisplayName()
        } else {
            appActionBar.removeDisplayFlags(6)
            appActionBar.addDisplayFlags(73)
            mAccountSpinner = appActionBar.navSpinner
            mAccountSpinner!!.onItemSelectedListener = this
            mAccountSpinner!!.adapter = ActionBarAccountAdapter(this, true)
        }
        mViewPager = findViewById(R.id.activity_account_details_viewpager)
        // Swiping is off, so pages change only through the tab layout or setCurrentItem.
        mViewPager.isUserInputEnabled = false
        createTabs()
        // If we are starting for the first time, restore the tab index (if passed in by caller)
        if (savedInstanceState == null) {
            var tabIndex = when {
                intent.hasExtra(EXTRA_CURRENT_TAB) -> intent
                    .getIntExtra(EXTRA_CURRENT_TAB, TAB_INDEX_BALANCES)
                intent.data != null -> getSelectedTab(intent.data!!.lastPathSegment!!)
                else -> TAB_INDEX_BALANCES
            }
            // Clamps indices that the current tabList cannot show. Example: a tax intent asking
            // for tab 4 while combined, with only 2 tabs, falls back to balances. A -1 from
            // getSelectedTab is caught here too.
            if (tabIndex < 0 || tabIndex >= tabList.size) {
                tabIndex = TAB_INDEX_BALANCES
            }
            mSelectedTabIndex = tabIndex
            mViewPager.setCurrentItem(tabIndex, false)
            refreshBalancesAndPositions()
        }
    }

    /** LIFECYCLE  */
    override fun onResume() {
        super.onResume()
        // Finishes when opened or returned to after logout, before any account manager state is
        // used.
        if (!am.isLoggedIn) {
            // If this activity is left behind after the app has logged out, finish this activity
            finish()
            return
        }
        setSelectedAccountSpinner()
        // Pushes this screen's combined choice back to the account manager each time the screen
        // comes to the front.
        am.setCombinedAccounts(isCombined)
    }

    /**
     * Delivered through the event bus, so an open detail screen also closes when a logout happens
     * elsewhere.
     */
    @Subscribe
    override fun onLogout(event: LogoutEvent) {
        super.onLogout(event)
        finish()
    }

    private fun setSelectedAccountSpinner() {
        if (mAccountSpinner != null) {
            // In the combined case only selectedIndex is updated and setSelection is not called.
            if (isCombined) {
                selectedIndex = COMBINED_ACCOUNT_INDEX
            } else {
                // Example: if the selected account is accounts[2], the spinner position is 3.
                var index = 1 // leave room at the top for the combined account.
                for (account in accounts) {
                    if (account != null && account.id == am.selectedAccount.id) {
                        selectedIndex = index
                        // selectedIndex is set before setSelection, so the listener call this may
                        // trigger sees an equal index and does not restart the activity.
                        mAccountSpinner!!.setSelection(index)
                        break
                    }
                    index++
                }
            }
        }
    }

    override fun onItemSelected(adapterView: AdapterView<*>, view: View?, i: Int, l: Long) {
        if (am.isLoggedIn) {
            // Acts only on a real change of spinner position, which avoids a restart loop from
            // programmatic selection.
            if (selectedIndex != i) {
                selectedIndex = i
                if (selectedIndex == 0) {
                    // The first spinner entry is the combined account.
                    isCombined = true
                    // The combined entry still leaves the first account as the selected account.
                    am.setSelectedAccount(accounts[0].id)
                } else {
                    isCombined = false
                    am.setSelectedAccount(accounts[i - 1].id)
                }
                // Restarts the activity rather than rebinding pages, because the set of tabs
                // depends on isCombined.
                openSelf(mDocumentTabId, true)
            }
        }
    }

    override fun onNothingSelected(adapterView: AdapterView<*>) {
        // ignore
    }

    /**
     * Returns the current mSelectedTabIndex for unknown segments. Tax and statements resolve to
     * wherever the documents tab is, or -1 if it is absent.
     */
    private fun getSelectedTab(segment: String): Int {
        when (segment.lowercase(Locale.US)) {
            BALANCES_SEGMENT -> mSelectedTabIndex = TAB_INDEX_BALANCES
            POSITIONS_SEGMENT -> mSelectedTabIndex = TAB_INDEX_POSITIONS
            TAX_SEGMENT, STATEMENTS_SEGMENT -> mSelectedTabIndex = tabList.indexOfFirst { it.tabTextStringId == R.string.tab_documents }
            OPEN_ORDERS_SEGMENT -> {
                // A deep link to open orders also presets the orders status filter before the
                // orders tab opens.
                AccountSettings.setOrderStatusFilter(1)
                mSelectedTabIndex = TAB_INDEX_ORDERS
            }
        }
        return mSelectedTabIndex
    }

    private fun createTabs() {
        val balanceBundle = Bundle()
        val positionsBundle = Bundle()
        val orderBundle = Bundle()
        val historyBundle = Bundle()
        val documentBundle = Bundle()
        balanceBundle.putBoolean("isCombined", isCombined)
        positionsBundle.putBoolean("isCombined", isCombined)
        val isZeroPosition = Base.getAccountManager().isZeroPosition
        val zeroPosFragment =
            if (isZeroPosition) ZeroPositionsFragment::class.java else PositionsTabsFragment::class.java
        orderBundle.putString("extraOrderId", intent.getStringExtra("extraOrderId"))
        orderBundle.putString(EXTRA_ORDER_DETAILS_ID, intent.getStringExtra(EXTRA_ORDER_DETAILS_ID))
        // Setup extra for documents, positions or balances tabs
        val documentAndPositionId = when {
            intent.hasExtra(EXTRA_DOCUMENT_TAB) -> intent.getStringExtra(EXTRA_DOCUMENT_TAB) ?: ""
            intent.hasExtra(EXTRA_POSITIONS_TAB) -> intent.getStringExtra(EXTRA_POSITIONS_TAB) ?: ""
            intent.hasExtra(EXTRA_BALANCES_TAB) -> intent.getStringExtra(EXTRA_BALANCES_TAB) ?: ""
            else -> (intent.data?.lastPathSegment) ?: ""
        }
        // Matching is by substring, and the document check comes first, so a value containing
        // "taxes" or "statements" always goes to the documents tab.
        if (documentAndPositionId.contains(TAX_SEGMENT) ||
            documentAndPositionId.contains(STATEMENTS_SEGMENT)
        ) {
            mDocumentTabId = documentAndPositionId
            documentBundle.putString("extraTab", documentAndPositionId)
        } else if (documentAndPositionId.contains(CUSTOM_POSITIONS) ||
            documentAndPositionId.contains(STANDARD_POSITIONS) ||
            documentAndPositionId.contains(ALLOCATIONS_POSITIONS) ||
            documentAndPositionId.contains(SECTORS_POSITIONS) ||
            documentAndPositionId.contains(TYPES_POSITIONS)
        ) {
            // This section handles the landing page to positions tabs
            positionsBundle.putString("extraTab", documentAndPositionId)
        } else if (documentAndPositionId.contains(DETAILS_SEGMENT)) {
            balanceBundle.putString("extraTab", documentAndPositionId)
        } else if (!positionsBundle.containsKey("extraTab")) {
            // Without a positions sub-tab request, the positions page opens on the sub-tab saved
            // in AccountSettings.
            positionsBundle.putString("extraTab", AccountSettings.getPositionsTabId())
        }
        positionsBundle.putString(
            "extraTagSource",
            PositionsContract.Source.Account.displayableName
        )

        tabList.clear()
        tabList.add(TabInfo(R.string.tab_balances, BalancesFragment::class.java, balanceBundle))
        // Balances and positions are always present. The positions page shows
        // ZeroPositionsFragment when the account manager reports zero positions.
        tabList.add(TabInfo(R.string.tab_positions, zeroPosFragment, positionsBundle))

        // Orders, history and documents appear only with the matching entitlement and never in
        // combined mode, which shifts the pager positions of later tabs.
        if (Base.getEntitlementsManager().canViewOrders() &&
            !isCombined
        ) {
            tabList.add(TabInfo(R.string.tab_orders, OrdersFragment::class.java, orderBundle))
        }
        if (Base.getEntitlementsManager().canViewHistory() &&
            !isCombined
        ) {
            tabList.add(TabInfo(R.string.tab_history, HistoryFragment::class.java, historyBundle))
        }
        if (Base.getEntitlementsManager().canViewStatements() &&
            !isCombined
        ) {
            tabList.add(
                TabInfo(
                    R.string.tab_documents, DocumentFragment::class.java, documentBundle
                )
            )
        }
        appActionBar.updateTabMode()
        // Runs after onCreate's setCurrentItem, so after 100 ms the action bar tab matching the
        // pager's current page is selected.
        mViewPager.postDelayed({
            val selectedTab: TabLayout.Tab? = appActionBar.tabLayout.getTabAt(mViewPager.currentItem)
            selectedTab?.select()
        }, 100L)
        mTabsAdapter = ViewPager2TabAdapter(this, tabList)
        mViewPager.adapter = mTabsAdapter
        // Every page change, including the first setCurrentItem, goes through handleTabSelected
        // for tracking and menu updates.
        mViewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                handleTabSelected(position)
            }
        })
        // Tab labels come from tabList by position, so tabs and pages stay in the same order.
        TabLayoutMediator(
            appActionBar.tabLayout,
            mViewPager,
            object : TabLayoutMediator.TabConfigurationStrategy {
                override fun onConfigureTab(tab: TabLayout.Tab, position: Int) {
                    tab.setText(tabList[position].tabTextStringId)
                }
            }).attach()
    }

    /**
     * Invalidating the menu makes onCreateActionMenu run again with the new gear flag.
     */
    fun showCustomColumnsGearMenu(show: Boolean) {
        showCustomColumnsGear = show
        invalidateOptionsMenu()
    }

    override fun onCreateActionMenu(menu: Menu, inflater: MenuInflater): Boolean {
        val result = super.onCreateActionMenu(menu, inflater)
        if (Base.getEntitlementsManager().canUsePriceAlerts()) {
            inflater.inflate(R.menu.action_alert_top, menu)
        }
        if (showCustomColumnsGear) {
            inflater.inflate(R.menu.action_gear_top, menu)
        }
        return result
    }

    override fun onActionItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_alert_top -> {
                // Clears the alert status before opening the alert center, then tracks the view
                // with the tag of the current tab.
                setAlertStatus(false)
                startActivity(AlertActivity.newViewIntent(this))
                Tracker.track(ViewState(getAlertCenterTag(), VendorType.ALL))
                true
            }
            R.id.action_pos_settings_top -> {
                startActivity(
                    CustomColumnPickerActivity.createIntent(
                        this, R.raw.columns_positions, POSITIONS_SEGMENT
                    )
                )
                true
            }
            else -> super.onActionItemSelected(item)
        }
    }

    /**
     * Request an update of Positions data.
     *
     *
     * If an account has been selected issue a single account update
     * else issue a combined positions update.
     */
    private fun refreshBalancesAndPositions() {
        val subscriptionManager = Base.getSubscriptionManager()
        // Refreshes only when streaming mode is non-zero. Combined mode passes null to refresh all
        // accounts; otherwise only the selected account id is refreshed.
        if (subscriptionManager.streamingMode != 0) {
            val accountManager = Base.getAccountManager()
            if (isCombined) {
                // refresh all selected accounts
                accountManager.refreshBalancesAndPositions(null)
            } else {
                // do not attempt refresh when there is no account selected
                if (am != null && am.selectedAccount != null &&
                    am.selectedAccount.id != null
                ) {
                    // refresh account position for selected account
                    accountManager.refreshBalancesAndPositions(am.selectedAccount.id)
                }
            }
        }
    }

    private fun openSelf(documentTabId: String?, isSelfOpened: Boolean) {
        // Putting EXTRA_CURRENT_TAB again overrides createIntent's history-to-orders remap, so the
        // new instance opens on the same pager position.
        val i = createIntent(this, mViewPager.currentItem, true, isCombined)
            .putExtra(EXTRA_CURRENT_TAB, mViewPager.currentItem)
        documentTabId?.let {
            // The document sub-tab is passed on only if the current page is the documents tab.
            if (tabList[mViewPager.currentItem].tabTextStringId == R.string.tab_documents) {
                i.putExtra(EXTRA_DOCUMENT_TAB, it)
            }
        }
        if (isSelfOpened) {
            i.putExtra(EXTRA_IS_SELF_OPENED, true)
        }
        startActivity(i)
        finish()
        // Together with NO_ANIMATION, a zero transition makes the restart look like an in-place
        // account switch.
        overridePendingTransition(0, 0)
    }

    private fun handleTabSelected(position: Int) {
        invalidateOptionsMenu()
        mSelectedTabIndex = position
        // The action bar shadow is shown only on the positions tab.
        appActionBar.setDisplayShadow(position == TAB_INDEX_POSITIONS)
        // After a self-restart, the first page selection is not tracked and the shared flag is
        // cleared, so later tab changes are tracked again.
        if (!isSelfOpened) {
            Tracker.track(ViewState("android:phone:accounts:" + when (mSelectedTabIndex) {
                    TAB_INDEX_BALANCES -> "balances"
                    TAB_INDEX_POSITIONS -> "positions"
                    TAB_INDEX_ORDERS -> "orders"
                    TAB_INDEX_HISTORY -> "history"
                    TAB_INDEX_DOCUMENTS -> "documents"
                    else -> ""
                }, VendorType.ALL)
            )
        } else {
            isSelfOpened = false
        }
    }

    /**
     * Called by DocumentFragment so that openSelf can restore the same document sub-tab after an
     * account switch.
     */
    override fun onDocumentTabSelected(tabId: String) {
        mDocumentTabId = tabId
    }
}
