/*
 * Shows the dashboard's balances module: the account total and net change, a collapsible
 * balance-history chart with time-frame radio buttons, and three mutually exclusive market-index
 * toggles that overlay a comparison line on the chart. The fragment only forwards taps to the
 * presenter and renders what the presenter calls back through the view contract, such as
 * populateAccountBalanceDetails, drawChart, setSelectedIndexSymbol and populateIndexChart. The
 * shared state is isChartVisible, which is restored from the saved bundle in onViewCreated, saved
 * again in onSaveInstanceState, and decides whether history data is fetched. indicesToggleButtons
 * is only assigned at the end of onViewCreated, so presenter callbacks that touch the toggles must
 * come after that.
 */
package com.bralador.mobile3.dashboard

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import android.widget.ToggleButton
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import com.bralador.mobile.remoteConfig.MyFirebaseRemoteConfig
import com.bralador.mobile.tdachart.ui.BalanceHistoryChartView
import com.bralador.mobile.tdacommon.analytics.Tracker
import com.bralador.mobile.tdacommon.analytics.VendorType
import com.bralador.mobile.tdacommon.analytics.events.Action
import com.bralador.mobile.tdacommon.analytics.events.Tag
import com.bralador.mobile.tdacommon.analytics.vendor.Clickstream
import com.bralador.mobile3.R
import com.bralador.mobile3.activities.AccountDetailActivity
import com.bralador.mobile3.activities.BalanceHistoryDefinitionActivity
import com.bralador.mobile3.activities.TransferActivity
import com.bralador.mobile3.base.NewBaseContentFragment
import com.bralador.mobile3.checking.DepositCheckActivity
import com.bralador.mobile3.dialog.MaterialAlertDialogFragment
import com.bralador.mobile3.presenter.UtilHelper
import com.bralador.mobile3.presenter.dashboard.BalancesFragmentContract
import com.bralador.mobile3.presenter.dashboard.BalancesFragmentPresenter
import com.bralador.mobile3.widget.MultiLineRadioGroup
import com.bralador.mobile3.widget.SizeableTextView
import com.bralador.xplat.core.BalanceHistoryItem
import com.bralador.xplat.core.BalanceHistoryRange
import com.bralador.xplat.core.ClickstreamTrackingEvents

/**
 * The presenter is created in initPresenter, and nearly every method reaches it through presenter
 * or presenter!!, so the !! calls throw if they run before it exists.
 */
class DashboardBalancesFragment : NewBaseContentFragment<BalancesFragmentPresenter>(),
                                  BalancesFragmentContract.View,
                                  BalancesFragmentContract.ScrollListener {
    override fun addAllDashboardModules() {}

    override fun displayLoadingState() {}

    override fun isContentEmpty(): Boolean = false

    override fun onUnload() {}

    override fun removeAllModules() {}

    override fun updateViewMessageCount() {}

    /**
     * True while the history chart section is expanded. It is flipped by the show/hide label,
     * cleared on logout, and persisted under CHART_VISIBILE so that a recreated fragment keeps the
     * same state.
     */
    private var isChartVisible = false

    /**
     * lateinit, so iterating it before onViewCreated has assigned it throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var indicesToggleButtons: List<ToggleButton>

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_dashboard_balance, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val titleLabel = requireView().findViewById<SizeableTextView>(R.id.dashboard_title_label)
        titleLabel.text = getString(R.string.tab_balances)

        //Get visibility of chart
        isChartVisible = savedInstanceState?.getBoolean(CHART_VISIBILE) ?: false
        //Show/Hide chart
        showHideChart()

        requireView().findViewById<ImageView>(R.id.dashboard_toggle_icon)
            .setOnClickListener {
                // Passes the current expanded flag, not the wanted one, so the presenter works out
                // the new state from it.
                presenter?.onExpandCollapseClicked(presenter!!.getExpanded())
            }

        requireView().findViewById<LinearLayout>(R.id.navigation_layout)
            .setOnClickListener {
                presenter?.onBalancesClicked()
            }

        requireView().findViewById<TextView>(R.id.show_hide_chart).setOnClickListener {
            // The flag is flipped before the presenter is notified, so any view method the
            // presenter calls back, such as sendBalanceHistoryChartAnalytics, reads the new value.
            isChartVisible = !isChartVisible
            presenter?.onBalanceHistoryChartClicked()
        }

        // Each checked change is mapped to a history range in onRadioButtonClicked.
        requireView().findViewById<MultiLineRadioGroup>(R.id.chart_periods)?.setOnCheckedChangeListener { _, checkedId ->
            onRadioButtonClicked(checkedId)
        }

        requireView().findViewById<ImageView>(R.id.balance_history_info)
            .setOnClickListener {
                // If the presenter is null, an empty string is passed as the definitions text.
                context?.let {
                    it.startActivity(
                        BalanceHistoryDefinitionActivity.createIntent(
                            context!!,
                            presenter?.getBalanceHistoryDefinitions() ?: ""
                        )
                    )
                }
            }

            // Tracks the tap before it starts the deposit screen; context!! throws if the fragment
            // is no longer attached.
            requireView().findViewById<Button>(R.id.check_deposit).setOnClickListener {
                Tracker.track(
                    Action(
                    "general:mobile dash:bal:deposit check",
                    VendorType.ANALYTICS
                ))
                startActivity(
                    DepositCheckActivity.createIntent(
                        this@DashboardBalancesFragment.context!!
                    )
                )
            }

        requireView().findViewById<Button>(R.id.transfer_funds).setOnClickListener {
            Tracker.track(
                Action("general:mobile dash:bal:transfer funds", VendorType.ANALYTICS)
            )
            startActivity(TransferActivity.createIntent(context))
        }

        // Sends one personalization tag for the module's current expanded or collapsed state each
        // time the view is created.
        sendAnalyticsTagWithEvent(presenter!!.getModuleStateTag(presenter!!.getExpanded()))

        // Any touch on the root view clears the chart crosshair, and returning true consumes the
        // event.
        view.setOnTouchListener { _, _ ->
            clearCrossHair()
            return@setOnTouchListener true
        }

        // Built after the rest of the view is wired; setSelectedIndexSymbol and uncheckAllIndices
        // depend on this list.
        indicesToggleButtons = listOf(
            requireView().findViewById<ToggleButton>(R.id.dow_toggle_button),
            requireView().findViewById<ToggleButton>(R.id.sp500_toggle_button),
            requireView().findViewById<ToggleButton>(R.id.nasdaq_toggle_button)
        )

        indicesToggleButtons.forEach { button ->
            button.setOnClickListener { indexButtonOnClick(it) }
        }
    }

    /**
     * A ToggleButton has already flipped its checked state when its click listener runs, so
     * isChecked is the new state. For example, tapping the second toggle while the first is
     * checked unchecks the first and sends the second's symbol; tapping the second again sends an
     * empty string, which clears the comparison.
     */
    private fun indexButtonOnClick(toggleView: View) {
        presenter?.hasPreferenceForChartIndex()
        indicesToggleButtons.forEach { button ->
            if (button.id != toggleView.id) {
                button.isChecked = false
            }
        }
        val button = toggleView as ToggleButton
        val isSelected = button.isChecked
        presenter?.getDataForSelectedIndexSymbol(
            if (isSelected) {
                getSymbolForSelectedIndex(button.id)
            }
            else {
                ""
            }
        )
    }

    /**
     * The dialog has an empty title and only an OK button, and is attached to the child fragment
     * manager under CHART_DISCLAIMER_TAG.
     */
    override fun openChartDisclaimerDialog() {
        MaterialAlertDialogFragment.newInstance(
            "",
            presenter?.getBalanceHistoryIndexDisclaimer() ?: "",
            getString(R.string.dialog_ok), null,
            null,
            (this as MaterialAlertDialogFragment.MaterialAlertDialogListener)
        )
            .show(childFragmentManager, CHART_DISCLAIMER_TAG)
    }

    /**
     * Besides mapping the id, this reports a chart-comparison link click on every call, so it is
     * only called when a toggle becomes checked. An id that matches no toggle yields an empty
     * symbol and a tag that ends in the colon.
     */
    private fun getSymbolForSelectedIndex(checkedId: Int): String {
        var indexSymbol = ""
        when (checkedId) {
            R.id.dow_toggle_button -> {
                indexSymbol = BalancesFragmentContract.INDICES.DOW_JONES.symbol
            }
            R.id.sp500_toggle_button -> {
                indexSymbol = BalancesFragmentContract.INDICES.SP500.symbol
            }
            R.id.nasdaq_toggle_button -> {
                indexSymbol = BalancesFragmentContract.INDICES.NASDAQ.symbol
            }
        }
        //Track chart comparison link based on the index selected
        reportAnalyticsLinkClick("dashboard:balances:chartcomparison:" + indexSymbol)
        return indexSymbol
    }

    /**
     * The inverse of getSymbolForSelectedIndex. An unknown or empty symbol gives 0, which matches
     * no toggle id, so setSelectedIndexSymbol then unchecks all three.
     */
    private fun getSelectedIndexFromSymbol(symbol: String): Int {
        return when (symbol) {
            BalancesFragmentContract.INDICES.DOW_JONES.symbol -> R.id.dow_toggle_button
            BalancesFragmentContract.INDICES.SP500.symbol -> R.id.sp500_toggle_button
            BalancesFragmentContract.INDICES.NASDAQ.symbol -> R.id.nasdaq_toggle_button
            else -> 0
        }
    }

    override fun populateIndexChart(symbol: String) {
        // An empty symbol means no index is selected, so the overlay is removed instead of drawn.
        if (symbol.isEmpty()) {
            requireView().findViewById<BalanceHistoryChartView>(R.id.balance_history_chart)
                .removeComparisonChart()
        }
        else {
            requireView().findViewById<BalanceHistoryChartView>(R.id.balance_history_chart)
                .drawComparisonChart(symbol)
        }
    }

    /**
     * Checks at most one toggle and unchecks all the others, which keeps the same mutual exclusion
     * as indexButtonOnClick.
     */
    override fun setSelectedIndexSymbol(symbol: String) {
        indicesToggleButtons.forEach { button ->
            if (button.id == getSelectedIndexFromSymbol(symbol)) {
                button.isChecked = true
            }
            else {
                button.isChecked = false
            }
        }
    }

    override fun uncheckAllIndices() {
        indicesToggleButtons.forEach { button ->
            button.isChecked = false
        }
    }

    override fun showHideChartComparisonView() {
        // The remote flag is read again on each resume; when it is off, any comparison already
        // drawn is also removed through the presenter, not just hidden.
        if (MyFirebaseRemoteConfig.showChartComparison()) {
            requireView().findViewById<View>(R.id.chart_legend_layout).visibility = View.VISIBLE
        }
        else {
            requireView().findViewById<View>(R.id.chart_legend_layout).visibility = View.GONE
            presenter?.removeComparisonChart()
        }
    }

    override fun onResume() {
        super.onResume()
        // Will show or hide the chart comparison view based on the remote config during onResume
        showHideChartComparisonView()
        requireView().findViewById<BalanceHistoryChartView>(R.id.balance_history_chart).onResume()
        // The expanded state is applied again on each resume from the presenter's stored value.
        updateExpandCollapseState(presenter!!.getExpanded())
    }

    override fun onPause() {
        super.onPause()
        // Pauses the chart view together with the fragment, matching the onResume call.
        requireView().findViewById<BalanceHistoryChartView>(R.id.balance_history_chart).onPause()
    }

    override fun displayErrorState() {
        // The error message and the balances content are shown one at a time.
        requireView().findViewById<TextView>(R.id.balances_error_message).visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.balances_view).visibility = View.GONE
    }

    override fun displayChartErrorState() {
        requireView().findViewById<TextView>(R.id.balances_history_error_message).visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.balance_history).visibility = View.GONE
    }

    override fun updateViewLoginState(state: Boolean) {
        // Only a logged-out state (false) does anything: the chart is collapsed and the flag
        // cleared so it stays hidden. A true value is ignored.
        if (!state) {
            isChartVisible = false
            hideChart()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The key matches the one read in onViewCreated.
        outState.putBoolean(CHART_VISIBILE, isChartVisible)
    }

    override fun initPresenter() {
        presenter = BalancesFragmentPresenter()
    }

    override fun getEmptyText(): String = getString(R.string.empty)

    override fun getLoadingText(): String = getString(R.string.balances_loading)

    override fun setExpandCollapseState(isExpanded: Boolean) {
        updateExpandCollapseState(isExpanded)
        // Updates the UI first and then stores the flag in the presenter, whose getExpanded value
        // is reused by onResume and populateAccountBalanceDetails.
        presenter!!.putExpanded(isExpanded)
    }

    override fun populateAccountBalanceDetails(
        total: String?, netChange: String?, changeColor: Int
    ) {
        requireView().findViewById<TextView>(R.id.balances_error_message).visibility = View.GONE
        // The balances content is only revealed while the module is expanded, so data that arrives
        // while collapsed does not expand it.
        if (presenter!!.getExpanded()) requireView().findViewById<LinearLayout>(R.id.balances_view).visibility =
            View.VISIBLE

        requireView().findViewById<TextView>(R.id.account_value).text = total
        requireView().findViewById<TextView>(R.id.net_change).text = netChange
        // changeColor is a color resource id that is resolved through ContextCompat, not a color
        // value.
        requireView().findViewById<TextView>(R.id.net_change).setTextColor(
            ContextCompat.getColor(
                context!!, changeColor
            )
        )
    }

    /**
     * Hiding for a zero balance leaves isChartVisible as it is, so when a balance returns,
     * showHideChart brings back the earlier chart state and fetches data if it was open.
     */
    override fun showZeroBalanceView(noBalance: Boolean) {
        if (noBalance) {
            requireView().findViewById<LinearLayout>(R.id.no_balance_layout).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.show_hide_chart).visibility = View.GONE
            hideChart()
        }
        else {
            requireView().findViewById<LinearLayout>(R.id.no_balance_layout).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.show_hide_chart).visibility = View.VISIBLE
            showHideChart()
        }
    }

    override fun openAccountDetails(accountId: String?, isCombinedAccounts: Boolean) {
        // activity!! throws if the fragment is detached; the account id argument is not forwarded.
        startActivity(
            AccountDetailActivity.createIntent(
                activity!!,
                0,
                false,
                isCombinedAccounts
            )
        )
    }

    /**
     * The same prefixed string goes to two trackers, as a clickstream Action and as a Tag. For
     * example, "history:ONE_YEAR" becomes "general:mobile dash:bal:history:ONE_YEAR".
     */
    override fun sendAnalyticsTag(tag: String) {
        Tracker.track(
            Action(
                "general:mobile dash:bal:" + tag,
                VendorType.CLICKSTREAM
            )
        )

        Tracker.track(Tag(4, "general:mobile dash:bal:" + tag))
    }

    /**
     * Uses the "personalization:" prefix and sends it both as a clickstream personalization event
     * and as an Action for the other vendor type.
     */
    override fun sendAnalyticsTagWithEvent(tag: String) {
        Tracker.track(
            Clickstream.event(
                ClickstreamTrackingEvents.PERSONALIZATION,
                "personalization:mobile dash:bal:" + tag
            )
        )

        Tracker.track(
            Action(
                "personalization:mobile dash:bal:" + tag,
                VendorType.OMNITURE
            )
        )
    }

    override fun sendBalanceHistoryChartAnalytics() {
        // Reports the state after the toggle, so it must run after isChartVisible has been
        // flipped.
        if (isChartVisible) {
            Tracker.track(
                Action(
                    "dashboard:balance history:chart:expand",
                    VendorType.ANALYTICS
                )
            )
        }
        else {
            Tracker.track(
                Action(
                    "dashboard:balance history:chart:collapse",
                    VendorType.ANALYTICS
                )
            )
        }
    }

    override fun reportAnalyticsLinkClick(tag: String) {
        // Unlike sendAnalyticsTag, the tag is sent without any prefix.
        Tracker.track(
            Tag(4, tag)
        )
        Tracker.track(
            Action(tag, VendorType.CLICKSTREAM)
        )
    }

    private fun updateExpandCollapseState(isExpanded: Boolean) {
        if (isExpanded) {
            requireView().findViewById<LinearLayout>(R.id.balances_toggle_view).visibility = View.VISIBLE
            // While expanded, presenter.hasBalanceError picks whether the balances content or the
            // error message is shown, never both.
            requireView().findViewById<LinearLayout>(R.id.balances_view).visibility = if (presenter!!.hasBalanceError) View.GONE else View.VISIBLE
            requireView().findViewById<TextView>(R.id.balances_error_message).visibility = if (presenter!!.hasBalanceError) View.VISIBLE else View.GONE
            requireView().findViewById<ImageView>(R.id.dashboard_toggle_icon)
                .setImageResource(R.drawable.ic_chevron_circle_down)
        } else {
            // Collapsing hides the whole toggle area and the error message, but leaves
            // balances_view's own visibility untouched.
            requireView().findViewById<LinearLayout>(R.id.balances_toggle_view).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.balances_error_message).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.dashboard_toggle_icon)
                .setImageResource(R.drawable.ic_chevron_circle_right)
        }
    }

    /**
     * Every call with the chart visible asks for history data again through getChartDataIfVisible,
     * including calls made from showZeroBalanceView.
     */
    override fun showHideChart() {
        if (isChartVisible) {
            requireView().findViewById<TextView>(R.id.show_hide_chart).text =
                getString(R.string.hide_chart)
            requireView().findViewById<TextView>(R.id.show_hide_chart).setCompoundDrawablesWithIntrinsicBounds(
                resources.getDrawable(R.drawable.ic_hide_icon),
                null, null, null
            )
            requireView().findViewById<LinearLayout>(R.id.balance_history).visibility = View.VISIBLE
        }
        else {
            hideChart()
        }
        getChartDataIfVisible()
    }

    /**
     * Changes only the UI and never isChartVisible; callers that need the flag cleared set it
     * themselves, as updateViewLoginState does.
     */
    private fun hideChart() {
        requireView().findViewById<TextView>(R.id.show_hide_chart).text =
            getString(R.string.show_chart)
        requireView().findViewById<TextView>(R.id.show_hide_chart).setCompoundDrawablesWithIntrinsicBounds(
            resources.getDrawable(R.drawable.ic_show_icon), null, null, null
        )
        requireView().findViewById<LinearLayout>(R.id.balance_history).visibility = View.GONE
    }

    override fun getChartDataIfVisible() {
        if (isChartVisible) presenter!!.getHistoryData()
    }

    /**
     * A successful draw clears every balance and comparison error view and shows the legend. The
     * range is converted to the chart's own period type by UtilHelper.getChartPeriod.
     */
    override fun drawChart(
        data: ArrayList<BalanceHistoryItem>, range: BalanceHistoryRange
    ) {
        requireView().findViewById<LinearLayout>(R.id.balance_history).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.balances_history_error_message).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.balances_error_message).visibility = View.GONE
        requireView().findViewById<CardView>(R.id.comparison_error_view_container).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.comparison_legend_layout).visibility = View.VISIBLE
        requireView().findViewById<BalanceHistoryChartView>(R.id.balance_history_chart)
            .drawChart(data, UtilHelper.getChartPeriod(range))
    }

    private fun onRadioButtonClicked(checkedId: Int) {
        // An id that matches none of the buttons falls back to six months.
        var timeFrame = BalanceHistoryRange.SIX_MONTH
        when (checkedId) {
            R.id.btn_chart_1m -> timeFrame = BalanceHistoryRange.ONE_MONTH
            R.id.btn_chart_3m -> timeFrame = BalanceHistoryRange.THREE_MONTH
            R.id.btn_chart_6m -> timeFrame = BalanceHistoryRange.SIX_MONTH
            R.id.btn_chart_1y -> timeFrame = BalanceHistoryRange.ONE_YEAR
            R.id.btn_chart_ytd -> timeFrame = BalanceHistoryRange.YTD
            R.id.btn_chart_all -> timeFrame = BalanceHistoryRange.ALL
        }
        // The analytics tag is sent even while the chart is hidden. Tapping the one-year button
        // sends "history:ONE_YEAR".
        sendAnalyticsTag("history:${timeFrame.name}")
        if (isChartVisible) {
            // Choosing the time frame that is already saved does not reload, and the progress
            // indicator is shown before the new data is requested.
            if (timeFrame != presenter?.getSelectedTimeFrameFromSettings()) {
                requireView().findViewById<BalanceHistoryChartView>(R.id.balance_history_chart)
                    .showProgress()
                presenter!!.getDataForSelectedTimeFrame(timeFrame)
            }
        }
    }

    /**
     * Any range without a button here throws NotImplementedError.
     */
    override fun setSelectedTimeFrame(range: BalanceHistoryRange) {
        when (range) {
            BalanceHistoryRange.ONE_MONTH -> requireView().findViewById<RadioButton>(R.id.btn_chart_1m).isChecked =
                true

            BalanceHistoryRange.THREE_MONTH -> requireView().findViewById<RadioButton>(R.id.btn_chart_3m).isChecked =
            true
            BalanceHistoryRange.SIX_MONTH -> requireView().findViewById<RadioButton>(R.id.btn_chart_6m).isChecked =
            true
            BalanceHistoryRange.ONE_YEAR -> requireView().findViewById<RadioButton>(R.id.btn_chart_1y).isChecked =
            true
            BalanceHistoryRange.YTD -> requireView().findViewById<RadioButton>(R.id.btn_chart_ytd).isChecked =
            true
            BalanceHistoryRange.ALL -> requireView().findViewById<RadioButton>(R.id.btn_chart_all).isChecked =
            true
            else -> throw NotImplementedError()
        }
    }

    /**
     * Also called from the root view's touch listener, so any touch outside the chart clears the
     * crosshair.
     */
    override fun clearCrossHair() {
        requireView().findViewById<BalanceHistoryChartView>(R.id.balance_history_chart)
            .clearCrossHair()
    }

    override fun showComparisonErrorView() {
        // Swaps the legend for the comparison error card; drawChart swaps them back.
        requireView().findViewById<CardView>(R.id.comparison_error_view_container).visibility =
            View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.comparison_legend_layout).visibility =
            View.GONE
    }

    companion object {
        /**
         * Bundle key for isChartVisible; the spelling must stay the same in both the save and the
         * restore path.
         */
        private const val CHART_VISIBILE = "chart_visible"
        private const val CHART_DISCLAIMER_TAG = "chart_comparison_disclaimer"
    }
}
