/*
 * Presents one portfolio x-ray breakdown (allocations, sectors or types), picked from the
 * constructor string, as a chart plus a sortable table, and relays taps, sorting and disclaimer
 * toggles to the view with analytics tags. attachView must run first: it assigns the lateinit
 * collaborators and starts a fresh main-thread coroutine scope, and dropView cancels that scope.
 * Data flows from XrayDataManager through loadXrayData into entries, the list that both pie-slice
 * and table selection index into. A non-blank remote-config message replaces the data entirely,
 * and it is checked again whenever a FirebaseDataUpdateEvent arrives. Selected index and
 * disclaimer state survive recreation through the Bundle.
 */
package com.bralador.mobile3.presenter.accounts

import android.content.Context
import android.os.Bundle

import com.google.common.eventbus.Subscribe
import com.bralador.mobile.AccountManager
import com.bralador.mobile.Base
import com.bralador.mobile.XrayDataManager
import com.bralador.mobile.api.model.xray.XrayDisplayEntry
import com.bralador.mobile.event.FirebaseDataUpdateEvent
import com.bralador.mobile.remoteConfig.MyFirebaseRemoteConfig
import com.bralador.mobile.tdacommon.table.TableView
import com.bralador.mobile3.R
import com.bralador.mobile3.accounts.XrayAllocationsColumnFactory
import com.bralador.mobile3.accounts.XraySectorsColumnFactory
import com.bralador.mobile3.accounts.XrayTypesColumnFactory
import com.bralador.mobile3.adapters.PositionsXrayAdapter
import com.bralador.mobile3.base.BasePresenter
import com.bralador.mobile3.base.Contract
import com.bralador.mobile3.customColumns.ColumnFactory
import com.bralador.mobile3.presenter.balances.DefinitionsContract

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * dataType "sectors" or "types" picks those modes; any other value, null included, gives
 * Allocations. maxEntries is the count a dashboard module may show before the all-positions link
 * appears.
 */
class PositionsXrayPresenter(private val dataType: String?,
                             val isDashboardModule: Boolean,
                             val maxEntries: Int = 20) :
        BasePresenter<PositionsXrayContract.View>(),
        PositionsXrayContract.Presenter {

    /**
     * These four and mgr are assigned only in attachView, so calling loading, chart toggling,
     * sorting or isCombinedAccount before it throws UninitializedPropertyAccessException.
     */
    lateinit var xrayDelegate: PositionsXrayDelegate
    lateinit var accountManager: AccountManager
    lateinit var mainDispatcher: CoroutineDispatcher
    lateinit var coroutineScope: CoroutineScope
    lateinit var mgr: XrayDataManager
    /**
     * Stays null until a load finishes, and becomes null again if the manager returns no data for
     * the chosen breakdown.
     */
    var entries: List<XrayDisplayEntry>? = null
    /**
     * -1 means nothing is selected; any other value is an index into entries.
     */
    var selectedIndex = -1
    var isDisclaimerExpanded: Boolean = false
    /**
     * These values are fixed once in init and never change for the presenter's lifetime.
     */
    val xrayDataType: XrayDataType
    val columnFactoryType: String
    val definitionsLayout: String?
    val definitionsLabelId: Int?
    val positionsLinkResId: Int
    val columnsResourceId: Int
    enum class XrayDataType {
        Allocations,
        Sectors,
        Types
    }

    override fun attachView(view: Contract.View) {
        super.attachView(view)

        // Each attach builds a new scope, because dropView cancels the previous one's context.
        mainDispatcher = Dispatchers.Main
        coroutineScope = CoroutineScope(mainDispatcher)
        mgr = Base.getXrayDataManager()
        accountManager = Base.getAccountManager()
        xrayDelegate = PositionsXrayDelegate()

        this.view?.initColumnFactory()

        showHideButtons()
        setDisclaimerText()
        // This runs last, so buttons and disclaimer state are already set before any chart or
        // message is shown.
        showXrayDataOrMessage()
    }

    init {
        // For example "types" yields Types, the netAssetAllocation breakdown and
        // R.raw.columns_xray_types; null yields Allocations with no definitions layout or label,
        // so onDefinitionsClick then does nothing.
        when (dataType) {
            "sectors" -> {
                xrayDataType = XrayDataType.Sectors
                columnFactoryType = "sectors"
                definitionsLayout = DefinitionsContract.DefinitionViewsLayout.XRAY_SECTORS.toString()
                definitionsLabelId = R.string.xray_sectors_definitions_label
                positionsLinkResId = R.string.position_sector_count
                columnsResourceId = R.raw.columns_xray_sectors
            }
            "types" -> {
                xrayDataType = XrayDataType.Types
                columnFactoryType = "types"
                definitionsLayout = DefinitionsContract.DefinitionViewsLayout.XRAY_TYPES.toString()
                definitionsLabelId = R.string.xray_types_definitions_label
                positionsLinkResId = R.string.position_type_count
                columnsResourceId = R.raw.columns_xray_types
            }
            else -> {
                xrayDataType = XrayDataType.Allocations
                columnFactoryType = "allocations"
                definitionsLayout = null
                definitionsLabelId = null
                positionsLinkResId = R.string.position_allocation_count
                columnsResourceId = R.raw.columns_xray_allocations
            }
        }
    }

    override fun getColumnFactory(context: Context, tableView: TableView?): ColumnFactory {
        // The factory class follows xrayDataType, and the column resource and type string chosen
        // in init tell it which columns to load.
        val factory = when (xrayDataType) {
            XrayDataType.Allocations -> XrayAllocationsColumnFactory(context)
            XrayDataType.Sectors -> XraySectorsColumnFactory(context)
            XrayDataType.Types -> XrayTypesColumnFactory(context)
        }

        //get the columns for the given table type
        factory.updateColumns("", columnsResourceId, columnFactoryType, tableView, false, true)

        return factory
    }

    /**
     * Guava EventBus calls this when a FirebaseDataUpdateEvent is posted, so a newly cleared
     * remote message brings the data back and a newly set one replaces it.
     */
    @Subscribe
    fun onFirebaseDataUpdateEvent(event: FirebaseDataUpdateEvent) {
        showXrayDataOrMessage()
    }

    private fun showXrayDataOrMessage() {
        // The !! throws NullPointerException if the remote config has no xray section. A null or
        // blank message shows the chart and loads data; otherwise only the message is shown and
        // nothing loads.
        val msg = MyFirebaseRemoteConfig.xray()!!.message
        if (msg.isNullOrBlank()) {
            showHideChart()
            loadXrayData()
        } else {
            showMessage(msg)
        }
    }

    override fun dropView() {
        super.dropView()
        // Cancelling stops any load still running, so it cannot update a view that has been
        // dropped.
        coroutineScope.coroutineContext.cancel()
    }

    override fun onShowHideChartClick() {
        // The stored flag defaults to true, so the first tap on a fresh install stores false and
        // hides the chart.
        xrayDelegate.putBooleanSetting("showHideXrayGraph", !isChartVisible())
        showHideChart()
        val action = if (isChartVisible()) "show graph" else "hide graph"
        // Tags look like "sectors:hide graph"; a null dataType is written into the template as
        // "null".
        view?.sendAnalyticsTag("$dataType:$action")
    }

    private fun isChartVisible() : Boolean {
        return xrayDelegate.getBooleanSetting("showHideXrayGraph", true)
    }

    private fun showHideChart() {
        if (isChartVisible()) {
            view?.showChart()
        } else {
            view?.hideChart()
        }
    }

    private fun showHideButtons() {
        view?.showHideButtons(isDashboardModule)
    }

    /**
     * The returned Job lets callers wait for or cancel the load. It runs on the main dispatcher,
     * so the view calls inside it happen on the UI thread.
     */
    fun loadXrayData(): Job {
        return coroutineScope.launch {
            view?.displayLoadingState()

            val data = mgr.getXrayData()

            // Only Allocations builds its entries with the true flag; Sectors and Types both pass
            // false.
            val list = when(xrayDataType) {
                XrayDataType.Allocations ->
                    data?.positions?.portfolioBreakdowns?.map { entry -> XrayDisplayEntry(entry, true) }
                XrayDataType.Sectors ->
                    data?.sectors?.portfolioBreakdowns?.map { entry -> XrayDisplayEntry(entry, false) }
                XrayDataType.Types ->
                    data?.netAssetAllocation?.portfolioBreakdowns?.map { entry -> XrayDisplayEntry(entry, false) }
            }

            entries = list
            // Missing data counts as 0. With the default maxEntries of 20, a dashboard module with
            // 25 entries shows the link with count 25; 20 entries, or any count in a non-dashboard
            // module, hides it.
            val numEntries = entries?.size ?: 0
            if (isDashboardModule && numEntries > maxEntries) {
                view?.showAllPositionsLink(positionsLinkResId, numEntries)
            } else {
                view?.hideAllPositionsLink()
            }

            // This comes after entries is reassigned so the view reads the new list.
            view?.refreshData()
        }
    }

    fun setDisclaimerText() {
        // Only the dashboard module shows the disclaimer as expandable; elsewhere this does
        // nothing.
        if (isDashboardModule) {
            if (isDisclaimerExpanded)  {
                view?.expandDisclaimer()
            } else {
                view?.collapseDisclaimer(1)
            }
        }
    }

    fun showMessage(msg: String) {
        view?.showMessage(msg)
    }

    override fun onCostBasisClick() {
        view?.startTDAXWebActivity("costbasis")
    }

    override fun onDripClick() {
        view?.startTDAXWebActivity("drip")
    }

    /**
     * The tap handlers add an analytics tag to the plain selection logic, and the Selected
     * variants can be called without sending one.
     */
    override fun onPieSliceTapped(entryIndex: Int) {
        onPieSliceSelected(entryIndex)
        view?.sendAnalyticsTag("$dataType:tap chart")
    }

    override fun onPieSliceSelected(entryIndex: Int) {
        selectedIndex = entryIndex
        var entry: XrayDisplayEntry? = null
        // entryIndex must be -1 or a valid index into entries; -1 clears the selection by passing
        // null to the view.
        if (-1 != entryIndex) {
            entry = entries?.get(entryIndex)
        }
        view?.displaySelectedEntry(entry)
    }

    override fun onEntryTapped(entry: XrayDisplayEntry?) {
        onEntrySelected(entry)
        view?.sendAnalyticsTag("$dataType:tap table")
    }

    override fun onEntrySelected(entry: XrayDisplayEntry?) {
        // An entry missing from the list, a null entry or null entries all give -1, which clears
        // the selection.
        val position = entries?.indexOf(entry) ?: -1
        onPieSliceSelected(position)
    }

    override fun onDefinitionsClick() {
        // Only the sectors and types modes set both values, so Allocations never shows
        // definitions.
        if (definitionsLayout != null && definitionsLabelId != null) {
            view?.showDefinitions(definitionsLayout, definitionsLabelId)
            view?.sendAnalyticsTag("$dataType:view definition")
        }
    }

    override fun onPositionsLinkClicked() {
        view?.startAccountDetailActivity()
        view?.sendAnalyticsTag("$dataType:view more positions")
    }

    override fun onRowClicked(adapter: PositionsXrayAdapter?, rowIndex: Int) {
        adapter?.handleRowClick(rowIndex)
    }

    override fun onSortClicked(adapter: PositionsXrayAdapter?, index: Int, direction: Int) {
        val columnLabel = adapter?.handleSort(index, direction)
        // The sort is stored under the mode's column type, so each breakdown keeps its own sort.
        xrayDelegate.setColumnSort(columnFactoryType, index, direction)
        sendSortAnalytics(columnLabel, direction)
    }

    private fun sendSortAnalytics(columnLabel: String?, direction: Int) {
        // No tag is sent if the adapter is null or returns no label. Otherwise it reads like
        // "types:Value:asc".
        columnLabel?.let {
            val action = "$columnLabel:${getDirectionString(direction)}"
            view?.sendSortAnalyticsTag("$dataType:$action")
        }
    }

    override val isCombinedAccount: Boolean get() {
        return accountManager.isCombinedAccounts()
    }

    override fun toggleDisclaimer() {
        // The view is updated every time, but analytics are sent only for the dashboard module,
        // the only place the disclaimer is shown.
        isDisclaimerExpanded = !isDisclaimerExpanded
        setDisclaimerText()

        if (isDashboardModule) {
            val action = if (isDisclaimerExpanded) "expand disclaimer" else "collapse disclaimer"
            view?.sendAnalyticsTag("$dataType:$action")
        }
    }

    override fun saveState(outState: Bundle) {
        outState.putInt(PositionsXrayContract.SavedStateKeys.SELECTED_ITEM_INDEX.getKey(), selectedIndex)
        outState.putBoolean(PositionsXrayContract.SavedStateKeys.IS_DISCLAIMER_EXPANDED.getKey(), isDisclaimerExpanded)
    }

    override fun restoreState(savedInstanceState: Bundle?) {
        savedInstanceState?.let {
            // Keys missing from the bundle leave the current values unchanged.
            if (it.containsKey(PositionsXrayContract.SavedStateKeys.SELECTED_ITEM_INDEX.getKey())) {
                selectedIndex = it.getInt(PositionsXrayContract.SavedStateKeys.SELECTED_ITEM_INDEX.getKey())
            }
            if (it.containsKey(PositionsXrayContract.SavedStateKeys.IS_DISCLAIMER_EXPANDED.getKey())) {
                isDisclaimerExpanded = it.getBoolean(PositionsXrayContract.SavedStateKeys.IS_DISCLAIMER_EXPANDED.getKey())
            }
        }
    }

    private fun getDirectionString(direction: Int): String {
        // Direction 1 maps to "dsc", 2 to "asc", and any other value to "none".
        return when (direction) {
            1 -> "dsc"
            2 -> "asc"
            else -> "none"
        }
    }
}
