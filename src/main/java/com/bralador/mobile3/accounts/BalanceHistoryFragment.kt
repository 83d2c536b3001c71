/*
 * Shows an account's balance history as a chart, with an optional market-index comparison,
 * time-range radio buttons and a collapsible data table, and forwards every user action to
 * BalanceHistoryPresenter. The presenter answers through the contract callbacks: populate,
 * populateIndexChart, setSelectedTimeFrame, setSelectedIndexSymbol and the error methods. Those
 * callbacks change view visibility and redraw the BalanceHistoryChartView. onViewCreated must run
 * before any index callback, because it fills the lateinit indicesToggleButtons list that the
 * click handler and the selection callbacks share. The range listener is attached in onResume, and
 * the chart view's onResume and onPause calls follow the fragment's own lifecycle.
 */
package com.bralador.mobile3.accounts

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.ToggleButton
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bralador.mobile.remoteConfig.MyFirebaseRemoteConfig
import com.bralador.mobile.tdachart.ui.BalanceHistoryChartView
import com.bralador.mobile.tdacommon.analytics.Tracker
import com.bralador.mobile.tdacommon.analytics.VendorType
import com.bralador.mobile.tdacommon.analytics.events.Action
import com.bralador.mobile.tdacommon.analytics.events.Tag
import com.bralador.mobile3.R
import com.bralador.mobile3.activities.BalanceHistoryDefinitionActivity
import com.bralador.mobile3.activities.TransferActivity
import com.bralador.mobile3.adapters.BalanceHistoryAdapter
import com.bralador.mobile3.base.NewBaseContentFragment
import com.bralador.mobile3.checking.DepositCheckActivity
import com.bralador.mobile3.dialog.MaterialAlertDialogFragment
import com.bralador.mobile3.presenter.UtilHelper
import com.bralador.mobile3.presenter.balances.BalanceHistoryContract
import com.bralador.mobile3.presenter.balances.BalanceHistoryPresenter
import com.bralador.mobile3.presenter.dashboard.BalancesFragmentContract
import com.bralador.mobile3.widget.MultiLineRadioGroup
import com.bralador.xplat.core.BalanceHistoryItem
import com.bralador.xplat.core.BalanceHistoryRange

/**
 * Fragment responsible for drawing balances view related to balance history.
 */
class BalanceHistoryFragment : NewBaseContentFragment<BalanceHistoryPresenter>(), BalanceHistoryContract.View {

    /**
     * Adapter to displaying data info in a table mode
     */
    private lateinit var balanceHistoryAdapter: BalanceHistoryAdapter
    /**
     * List of ToggleButton Views that represent whether each of the indices is currently being shown.
     */
    private lateinit var indicesToggleButtons: List<ToggleButton>

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_balance_history, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // arguments!! throws if the fragment was created without a Bundle. A Bundle that lacks the
        // "isCombined" key yields false, the default of Bundle.getBoolean.
        getPresenter()!!.isCombined = arguments!!.getBoolean("isCombined")

        requireView().findViewById<Button>(R.id.bank_transfer).setOnClickListener { getPresenter()!!.transferFunds() }
        requireView().findViewById<Button>(R.id.mobile_check).setOnClickListener { getPresenter()!!.depositCheck() }
        requireView().findViewById<View>(R.id.balance_history_header).setOnClickListener {
            val tableView = requireView().findViewById<RecyclerView>(R.id.balance_history_data_table)
            // The table's current visibility decides the request. If it is GONE, the presenter is
            // asked to show the table; if it is VISIBLE or INVISIBLE, it is asked to hide it.
            val shouldShowData = tableView.visibility == View.GONE
            getPresenter()!!.showHideTable(shouldShowData)
        }
        requireView().findViewById<ImageView>(R.id.balance_history_info).setOnClickListener {
            // The null check on context skips the launch when the fragment is detached. If there
            // is no presenter, the definitions screen receives an empty string.
            context?.let {safeContext ->
                safeContext.startActivity(BalanceHistoryDefinitionActivity.createIntent(safeContext, getPresenter()?.getBalanceHistoryDefinitions() ?: ""))
            }
        }

        // Buttons are always looked up by view id, never by position, so the order of this list
        // has no effect on behavior.
        indicesToggleButtons = listOf(
                requireView().findViewById(R.id.dow_toggle_button), // Dow Jones
                requireView().findViewById(R.id.sp500_toggle_button), // S&P
                requireView().findViewById(R.id.nasdaq_toggle_button))// Nasdaq
        indicesToggleButtons.forEach { indexButton ->
            indexButton.setOnClickListener { indexButtonOnClick(it) }
        }

        // The remote-config flag is checked once when the view is created, before the first
        // analytics tag is sent.
        showHideChartComparisonView()
        sendAnalyticsTag("accounts:balances:history")
    }

    override fun showHideChartComparisonView() {
        // When the flag is off, the presenter is also told to drop any comparison series, so no
        // comparison stays on the chart with its legend hidden.
        if (MyFirebaseRemoteConfig.showChartComparison()) {
            requireView().findViewById<View>(R.id.chart_legend_layout).visibility = View.VISIBLE
        } else {
            requireView().findViewById<View>(R.id.chart_legend_layout).visibility = View.GONE
            getPresenter()?.removeComparisonChart()
        }
    }

    /**
     * Handles click on any of the market index toggle buttons. Changing the chart to show that index as a comparison.
     */
    private fun indexButtonOnClick(toggleView: View) {
        getPresenter()?.hasPreferenceForChartIndex()
        // Clearing every other toggle makes the three buttons behave as a single-choice group that
        // can also be fully off. A ToggleButton flips its own checked state before the click
        // listener runs, so the clicked button already shows its new state here.
        indicesToggleButtons.filter { it.id != toggleView.id }.forEach {
            it.isChecked = false
        }
        val selectedIndexButton = toggleView as ToggleButton
        val selectedIndexButtonIsChecked = selectedIndexButton.isChecked
        // Example: tapping an already-checked Nasdaq button unchecks it, so an empty symbol is
        // requested. Tapping an unchecked S&P button requests the S&P symbol.
        getPresenter()?.getDataForSelectedIndexSymbol(if (selectedIndexButtonIsChecked) getSymbolForSelectedIndex(selectedIndexButton.id) else "")
    }

    override fun openChartDisclaimerDialog() {
        val disclaimerText = getPresenter()?.getBalanceHistoryIndexDisclaimer() ?: ""
        val ok = getString(R.string.dialog_ok)
        // The dialog has an empty title, only an OK button, and this fragment as its callback
        // target. If there is no presenter, the disclaimer text is empty.
        val disclaimerFragment = MaterialAlertDialogFragment.newInstance(
                "",
                disclaimerText,
                ok,
                null,
                null,
                this)
        // Using the child fragment manager ties the dialog's lifetime to this fragment, not to the
        // host activity.
        val fragmentManager = childFragmentManager
        disclaimerFragment.show(fragmentManager, "chart_comparison_disclaimer")
    }

    /**
     * Maps a toggle button id to an index symbol and reports the click as a side effect. An
     * unknown id produces an empty symbol, and the tag then ends in a bare colon.
     */
    private fun getSymbolForSelectedIndex(checkedId: Int): String {
        val symbol = when (checkedId) {
            R.id.nasdaq_toggle_button -> BalanceHistoryContract.INDICES.NASDAQ.symbol // Nasdaq
            R.id.sp500_toggle_button -> BalanceHistoryContract.INDICES.SP500.symbol // S&P
            R.id.dow_toggle_button -> BalanceHistoryContract.INDICES.DOW_JONES.symbol // Dow Jones
            else -> ""
        }
        reportAnalyticsLinkClick("accounts:balances:chartcomparison:$symbol")
        return symbol
    }

    override fun onResume() {
        super.onResume()

        // The listener is attached again on every resume, replacing the previous one.
        setOnRadioButtonChangeListener()
        // Any crosshair left from before the pause is cleared, then the chart view gets its own
        // resume call, paired with onPause below.
        requireView().findViewById<BalanceHistoryChartView>(R.id.balance_history_chart).clearCrossHair()
        requireView().findViewById<BalanceHistoryChartView>(R.id.balance_history_chart).onResume()
    }

    override fun onPause() {
        super.onPause()
        requireView().findViewById<BalanceHistoryChartView>(R.id.balance_history_chart).onPause()
    }

    /**
     * The error and comparison-error views are hidden before drawing.
     */
    override fun populate(data: ArrayList<BalanceHistoryItem>, range: BalanceHistoryRange) {
        // A successful load hides the general and comparison error views and shows the chart area
        // and the legend again. showComparisonErrorView does the reverse for the legend.
        requireView().findViewById<LinearLayout>(R.id.error_group).visibility = View.GONE
        requireView().findViewById<ConstraintLayout>(R.id.balance_history_chart_area).visibility = View.VISIBLE
        requireView().findViewById<CardView>(R.id.comparison_error_view_container).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.comparison_legend_layout).visibility = View.VISIBLE
        // The chart receives the list in the order the presenter delivered it. The in-place
        // reverse that follows changes the caller's list, and the table then shows the items in
        // the opposite order.
        drawChart(data, range)

        data.reverse()
        // A new adapter and layout manager are created on every load instead of updating the old
        // adapter.
        balanceHistoryAdapter = BalanceHistoryAdapter(data)
        requireView().findViewById<RecyclerView>(R.id.balance_history_data_table).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.balance_history_data_table).adapter = balanceHistoryAdapter

        // After a reload, the table's expanded or collapsed state is restored from the presenter
        // instead of the view.
        showOrHideHistoryData(getPresenter()!!.isTableExpanded())
    }

    override fun showOrHideHistoryData(showData: Boolean) {
        if (showData) {
            // context!! throws if this is called while the fragment is detached. The chevron
            // points down when the table is expanded and right when it is collapsed.
            requireView().findViewById<ImageView>(R.id.balance_history_toggle).setImageDrawable(ContextCompat.getDrawable(context!!, R.drawable.ic_chevron_circle_down))
            requireView().findViewById<RecyclerView>(R.id.balance_history_data_table).visibility = View.VISIBLE
        } else {
            requireView().findViewById<ImageView>(R.id.balance_history_toggle).setImageDrawable(ContextCompat.getDrawable(context!!, R.drawable.ic_chevron_circle_right))
            requireView().findViewById<RecyclerView>(R.id.balance_history_data_table).visibility = View.GONE
        }
        // Showing or hiding the table changes the layout, so the crosshair is cleared whichever
        // way the table goes.
        requireView().findViewById<BalanceHistoryChartView>(R.id.balance_history_chart).clearCrossHair()
    }

    override fun populateIndexChart(symbol: String) {
        // An empty symbol means no index is selected, so the comparison series is removed. Any
        // other symbol is drawn as the comparison.
        if (symbol.isEmpty())
        requireView().findViewById<BalanceHistoryChartView>(R.id.balance_history_chart).removeComparisonChart()
        else {
            requireView().findViewById<BalanceHistoryChartView>(R.id.balance_history_chart).drawComparisonChart(symbol)
        }
    }

    override fun getEmptyText(): String = getString(R.string.empty)

    override fun getLoadingText(): String = getString(R.string.balances_loading)

    override fun initPresenter() {
        setPresenter(BalanceHistoryPresenter(false))
    }

    /**
     * Hides the chart area and shows the error group. populate undoes this on the next successful
     * load.
     */
    override fun displayErrorState() {
        requireView().findViewById<LinearLayout>(R.id.error_group).visibility = View.VISIBLE
        requireView().findViewById<ConstraintLayout>(R.id.balance_history_chart_area).visibility = View.GONE
    }

    override fun displayLoadingState() {}

    override fun setSelectedTimeFrame(range: BalanceHistoryRange) {
        // Checks the radio button that matches a range the presenter chose. Any other enum value
        // changes nothing.
        when (range) {
            BalanceHistoryRange.ONE_MONTH -> requireView().findViewById<RadioButton>(R.id.btn_chart_1m).isChecked = true
            BalanceHistoryRange.THREE_MONTH -> requireView().findViewById<RadioButton>(R.id.btn_chart_3m).isChecked = true
            BalanceHistoryRange.SIX_MONTH -> requireView().findViewById<RadioButton>(R.id.btn_chart_6m).isChecked = true
            BalanceHistoryRange.ONE_YEAR -> requireView().findViewById<RadioButton>(R.id.btn_chart_1y).isChecked = true
            BalanceHistoryRange.YTD -> requireView().findViewById<RadioButton>(R.id.btn_chart_ytd).isChecked = true
            BalanceHistoryRange.ALL -> requireView().findViewById<RadioButton>(R.id.btn_chart_all).isChecked = true
            else -> Unit // do nothing
        }
    }

    override fun setSelectedIndexSymbol(symbol: String) {
        // Symbols are resolved through BalancesFragmentContract.INDICES here, while clicks use
        // BalanceHistoryContract.INDICES. An unknown symbol maps to 0, which matches no resource
        // id, so every button ends up unchecked.
        indicesToggleButtons.forEach { indexButton ->
            indexButton.isChecked = indexButton.id == getSelectedIndexFromSymbol(symbol)
        }
    }

    /**
     * Unchecks every index toggle button.
     */
    override fun uncheckAllIndices() {
        indicesToggleButtons.forEach { indexButton ->
            indexButton.isChecked = false
        }
    }

    override fun showComparisonErrorView() {
        requireView().findViewById<CardView>(R.id.comparison_error_view_container).visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.comparison_legend_layout).visibility = View.GONE
    }

    /**
     * Returns true unconditionally, whatever has been loaded.
     */
    override fun isContentEmpty(): Boolean = true

    override fun onUnload() = Unit

    override fun updateViewLoginState(state: Boolean) = Unit

    override fun updateViewMessageCount() = Unit

    private fun setOnRadioButtonChangeListener() {
        // The safe call leaves the range buttons without a listener if the layout lacks
        // chart_periods.
        requireView().findViewById<MultiLineRadioGroup>(R.id.chart_periods)?.setOnCheckedChangeListener { _, checkedId -> onRadioButtonClicked(checkedId) }
    }

    private fun getSelectedIndexFromSymbol(symbol: String): Int {
        return when (symbol) {
            BalancesFragmentContract.INDICES.DOW_JONES.symbol -> R.id.dow_toggle_button
            BalancesFragmentContract.INDICES.SP500.symbol -> R.id.sp500_toggle_button
            BalancesFragmentContract.INDICES.NASDAQ.symbol -> R.id.nasdaq_toggle_button
            else -> 0
        }
    }

    private fun onRadioButtonClicked(checkedId: Int) {
        // Example: btn_chart_ytd gives YTD, and the tag "accounts:balances:history:YTD" is sent.
        // Any id outside the six buttons falls back to SIX_MONTH.
        val chartRange = when (checkedId) {
            R.id.btn_chart_1m -> BalanceHistoryRange.ONE_MONTH
            R.id.btn_chart_3m -> BalanceHistoryRange.THREE_MONTH
            R.id.btn_chart_6m -> BalanceHistoryRange.SIX_MONTH
            R.id.btn_chart_ytd -> BalanceHistoryRange.YTD
            R.id.btn_chart_1y -> BalanceHistoryRange.ONE_YEAR
            R.id.btn_chart_all -> BalanceHistoryRange.ALL
            else -> BalanceHistoryRange.SIX_MONTH
        }
        sendAnalyticsTag("accounts:balances:history:${chartRange.name}")
        // The chart's progress indicator is shown before the presenter is asked for the new range.
        requireView().findViewById<BalanceHistoryChartView>(R.id.balance_history_chart).showProgress()
        getPresenter()!!.getDataForSelectedTimeFrame(chartRange)
    }

    private fun drawChart(data: ArrayList<BalanceHistoryItem>, range: BalanceHistoryRange) {
        // UtilHelper converts the range into the period value that the chart view needs for its
        // axis.
        requireView().findViewById<BalanceHistoryChartView>(R.id.balance_history_chart).drawChart(data, UtilHelper.getChartPeriod(range))
    }

    override fun openDepositCheckActivity() {
        startActivity(Intent(context, DepositCheckActivity::class.java))
    }

    override fun openTransferActivity() {
        startActivity(Intent(context, TransferActivity::class.java))
    }

    override fun sendAnalyticsTag(tag: String) {
        // Plain screen and range tags go only to the ANALYTICS vendor.
        Tracker.track(Action(tag, VendorType.ANALYTICS))
    }

    override fun reportAnalyticsLinkClick(tag: String) {
        // A link click is tracked twice: once as a Tag with code 4 and once as a CLICKSTREAM
        // Action with the same string.
        Tracker.track(Tag(4, tag))
        Tracker.track(Action(tag, VendorType.CLICKSTREAM))
    }
}
