/*
 * Shows an account's positions breakdown as a sortable table beside a pie chart, with a presenter
 * holding the entries, the selection and the show/hide state. refreshData pushes the presenter's
 * entries into both the adapter and the chart. Row clicks and pie slice taps go back to the
 * presenter, which answers through displaySelectedEntry so that table and chart stay highlighted
 * together. The chart listener is attached only between onResume and onPause. A disclaimer
 * switches between a truncated form with a bold link-coloured suffix and the full text. Analytics
 * tags share a prefix that is built in onCreateView.
 */
package com.bralador.mobile3.accounts

import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import androidx.cardview.widget.CardView

import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import com.bralador.mobile.api.model.xray.XrayDisplayEntry
import com.bralador.mobile.tdacommon.analytics.Tracker
import com.bralador.mobile.tdacommon.analytics.UserFiguredOutSidewaysScrollingHelper
import com.bralador.mobile.tdacommon.analytics.VendorType
import com.bralador.mobile.tdacommon.analytics.events.Action
import com.bralador.mobile.tdacommon.analytics.events.KeyedTrackingEvent
import com.bralador.mobile.tdacommon.table.AbstractOnTableClickListener
import com.bralador.mobile.tdacommon.table.TableView
import com.bralador.mobile3.R
import com.bralador.mobile3.activities.AccountDetailActivity
import com.bralador.mobile3.activities.DefinitionActivity
import com.bralador.mobile3.adapters.PositionsXrayAdapter
import com.bralador.mobile3.base.NewBaseContentFragment
import com.bralador.mobile3.presenter.accounts.PositionsXrayContract
import com.bralador.mobile3.presenter.accounts.PositionsXrayPresenter
import com.bralador.mobile3.presenter.balances.DefinitionsContract
import com.bralador.mobile3.tdax.TDAXWebviewActivity

import org.jetbrains.anko.sdk27.coroutines.onClick

/**
 * Acts as the presenter's view and as the pie chart's selection listener; every presenter call is
 * null-safe, so a missing presenter turns clicks into no-ops.
 */
class PositionsXrayFragment : NewBaseContentFragment<PositionsXrayPresenter>(), PositionsXrayContract.View, OnChartValueSelectedListener {

    companion object {
        /**
         * Argument key read in initPresenter; its string is handed unchanged to the presenter to
         * choose which breakdown to load.
         */
        const val EXTRA_XRAY_DATA_TYPE = "ExtraXrayDataType"
    }

    private var mPositionsAdapter: PositionsXrayAdapter? = null
    private var mTableView: TableView? = null
    private var mXrayChart: PositionsXrayChart? = null
    /**
     * Assigned in onAttach, which runs before onCreateView, where the sideways-scroll helper first
     * needs it.
     */
    private lateinit var myContext: Context
    private var disclaimer: TextView? = null
    /**
     * Set only in onCreateView; the analytics senders check isInitialized, so tags sent earlier
     * are dropped rather than throwing.
     */
    private lateinit var analyticsTagBaseGeneral: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs after super.onCreate, so the presenter is restored before any view is built; a null
        // bundle is passed through as is.
        presenter?.restoreState(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The base class view is what gets returned, while the layout inflated below is handed to
        // setContentView instead.
        val view = super.onCreateView(inflater, container, savedInstanceState)
        val rootTag = arguments?.getString("extraTagSource") ?: "unknown"
        // With extraTagSource "home" the prefix is "general:home:pos:", so a later tag "sort" is
        // tracked as "general:home:pos:sort"; missing arguments give "general:unknown:pos:".
        analyticsTagBaseGeneral = "general:" + rootTag + ":pos:"
        val root = inflater.inflate(R.layout.fragment_positions_xray, container, false)

        /* Setup positions adapter */
        mPositionsAdapter = PositionsXrayAdapter(presenter)

        /* Setup table view */
        mTableView = root.findViewById(R.id.table_view)
        // The helper is the receiver of run, so this@run registers the helper itself as the
        // table's sideways-scroll listener.
        UserFiguredOutSidewaysScrollingHelper(myContext, mTableView, "xray").run {
            mTableView?.apply {
                setTableAdapter(mPositionsAdapter)
                setOnTableClickListener(createOnTableClickListener())
                setOnTableSortListener(createOnTableSortListener())
                setOnSidewaysScrollListener(this@run)
                setIsFixedHeight(true)
            }
        }

        /* Show the definitions link if the presenter provides a label */
        presenter?.definitionsLabelId?.also {
            // A non-null label id shows the definitions row with that text and routes its click to
            // the presenter; a null id leaves the row GONE through the elvis branch.
            root.findViewById<LinearLayout>(R.id.fragment_xray_definitions_container).apply {
                visibility = View.VISIBLE
            }
            root.findViewById<TextView>(R.id.fragment_xray_definitions_label).apply {
                text = getString(it)
            }
            root.findViewById<TextView>(R.id.fragment_xray_definitions_label).onClick {
                presenter?.onDefinitionsClick()
            }
        } ?: root.findViewById<LinearLayout>(R.id.fragment_xray_definitions_container).apply {
            visibility = View.GONE
        }

        root.findViewById<Button>(R.id.cost_basis).onClick {
            presenter?.onCostBasisClick()
        }
        root.findViewById<Button>(R.id.drip).onClick {
            presenter?.onDripClick()
        }
        mXrayChart = root.findViewById(R.id.fragment_xray_chart)
        root.findViewById<TextView>(R.id.fragment_xray_show_hide_chart).onClick {
            presenter?.onShowHideChartClick()
        }
        disclaimer = root.findViewById(R.id.fragment_xray_disclaimer_text)
        disclaimer?.onClick {
            presenter?.toggleDisclaimer()
        }

        // Places the inflated layout inside the base class content area, which setContentShown
        // later toggles against the loading state.
        setContentView(root)
        return view
    }

    override fun onAttach(context: Context) {
        // Stored before super.onAttach so the context is already available to anything the base
        // class triggers during attach.
        myContext = context
        super.onAttach(context)
    }

    override fun onResume() {
        super.onResume()
        /* add listener for pie chart selects */
        mXrayChart?.setOnChartValueSelectedListener(this)
    }

    override fun onPause() {
        super.onPause()
        /* remove listener for pie chart selects */
        mXrayChart?.setOnChartValueSelectedListener(null)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The presenter writes its own state after the fragment's, and onCreate reads it back
        // through restoreState.
        presenter?.saveState(outState)
    }

    override fun displayErrorState() {

    }

    override fun getEmptyText(): String {
        return getString(R.string.xray_error)
    }

    override fun onUnload() {

    }

    override fun updateViewLoginState(state: Boolean) {

    }

    override fun updateViewMessageCount() {

    }

    override fun showChart() {
        // Switches the toggle label and icon to the hide form and makes the chart visible;
        // hideChart is the exact mirror.
        requireView().findViewById<TextView>(R.id.fragment_xray_show_hide_chart).run {
            text = getString(R.string.xray_hide_chart)
        }
        requireView().findViewById<TextView>(R.id.fragment_xray_show_hide_chart).run {
            setCompoundDrawablesWithIntrinsicBounds(resources.getDrawable(R.drawable.ic_hide_icon), null, null, null)
        }
        requireView().findViewById<PositionsXrayChart>(R.id.fragment_xray_chart).run {
            visibility = View.VISIBLE
        }
    }

    override fun hideChart() {
        requireView().findViewById<TextView>(R.id.fragment_xray_show_hide_chart).run {
            text = getString(R.string.xray_show_chart)
        }
        requireView().findViewById<TextView>(R.id.fragment_xray_show_hide_chart).run {
            setCompoundDrawablesWithIntrinsicBounds(resources.getDrawable(R.drawable.ic_show_icon), null, null, null)
        }
        requireView().findViewById<PositionsXrayChart>(R.id.fragment_xray_chart).run {
            visibility = View.GONE
        }
    }

    override fun showHideButtons(shouldHide: Boolean) {
        requireView().findViewById<LinearLayout>(R.id.button_panel).run {
            visibility = if (shouldHide) View.GONE else View.VISIBLE
        }
    }

    override fun showDefinitions(layoutId: String, titleResId: Int) {
        startActivity(
                DefinitionActivity.createIntent(myContext, layoutId,
                        DefinitionsContract.DefinitionViewType.LIST.toString(), getString(titleResId))
        )
    }

    override fun showAllPositionsLink(positionsLinkResId: Int, count: Int) {
        requireView().findViewById<LinearLayout>(R.id.position_link).run {
            visibility = View.VISIBLE
        }
        requireView().findViewById<TextView>(R.id.position_count).run {
            // The count is passed as a string format argument, so 12 fills the resource's
            // placeholder as "12".
            text = getString(positionsLinkResId, count.toString())
        }
        // A click listener is set each time the link is shown; repeated calls replace it rather
        // than stacking.
        requireView().findViewById<LinearLayout>(R.id.position_link).onClick {
            presenter?.onPositionsLinkClicked()
        }
    }

    override fun hideAllPositionsLink() {
        requireView().findViewById<LinearLayout>(R.id.position_link).run {
            visibility = View.GONE
        }
    }

    override fun getLoadingText(): String {
        return getString(R.string.positions_loading)
    }

    override fun initPresenter() {
        // Both arguments fall back when absent: the dashboard flag to false and the data type to
        // null.
        val fromDashboardModule = arguments?.getBoolean("dashboardModule") ?: false
        val xrayInitializationType: String? = arguments?.getString(EXTRA_XRAY_DATA_TYPE)
        setPresenter(PositionsXrayPresenter(xrayInitializationType, fromDashboardModule))
    }

    override fun initColumnFactory() {
        // Needs both the adapter and the table from onCreateView; if either the presenter or the
        // adapter is null, nothing is set.
        mPositionsAdapter?.columnFactory = presenter?.getColumnFactory(myContext, mTableView)
    }

    override fun refreshData() {
        // Any earlier message from showMessage is hidden before the data area is shown again.
        requireView().findViewById<CardView>(R.id.fragment_xray_message_area).apply {
            visibility = View.GONE
        }
        requireView().findViewById<LinearLayout>(R.id.fragment_xray_data_area).apply {
            visibility = View.VISIBLE
        }

        mPositionsAdapter?.entryData = presenter?.entries

        // maintain sort column/direction if necessary
        mTableView?.apply {
            // A sort direction of 0 means no column is sorted; otherwise the existing column and
            // direction are reapplied to the new entries so a refresh keeps the user's order.
            if (sortDirection != 0) {
                mPositionsAdapter?.handleSort(sortColumnIndex, sortDirection)
            }
        }
        mTableView?.tableHeader?.setAlwaysShowScrollHintArrows(false)

        mXrayChart?.entryData = presenter?.entries

        // Reapplies the presenter's stored selection, or -1 when there is none, so the chart and
        // table highlight survive new data.
        presenter?.onPieSliceSelected(presenter?.selectedIndex ?: -1)
        setContentShown(true)
    }

    override fun isContentEmpty(): Boolean {
        // Elvis binds tighter than &&, so this is (no data, or no adapter) and data area visible;
        // while a message is shown, the content is never reported empty.
        return mPositionsAdapter?.noData() ?: true
                && requireView().findViewById<LinearLayout>(R.id.fragment_xray_data_area).visibility == View.VISIBLE
    }

    override fun displayLoadingState() {
        setContentShown(false)
    }

    override fun showMessage(msg: String) {
        // Swaps the data area for the message card and ends the loading state, so the message
        // shows at once.
        requireView().findViewById<TextView>(R.id.fragment_xray_message).apply {
            text = msg
        }
        requireView().findViewById<CardView>(R.id.fragment_xray_message_area).apply {
            visibility = View.VISIBLE
        }
        requireView().findViewById<LinearLayout>(R.id.fragment_xray_data_area).apply {
            visibility = View.GONE
        }
        setContentShown(true)
    }

    override fun startTDAXWebActivity(extraMode: String) {
        startActivity(TDAXWebviewActivity.newIntent(myContext, extraMode))
    }

    override fun startAccountDetailActivity() {
        // The combined-account flag falls back to false when no presenter exists.
        startActivity(
                AccountDetailActivity.createIntent(
                        myContext,
                        1,
                        false,
                        presenter?.isCombinedAccount ?: false)
        )
    }

    /**
     * Highlights the entry on the chart, then moves the table's checked row: the old row is
     * cleared first and the new index is checked only when it is not negative, so a negative
     * result leaves no row checked.
     */
    override fun displaySelectedEntry(entry: XrayDisplayEntry?) {
        mXrayChart?.highlightEntry(entry)

        val oldIndex = mTableView?.checkedItemPosition
        val newIndex = mPositionsAdapter?.findSelectedEntry(entry)
        oldIndex?.also {
            mTableView?.setItemChecked(it, false)
        }
        newIndex?.also {
            mTableView?.setItemChecked(it, it >= 0)
        }
    }

    override fun onNothingSelected() {
        presenter?.onPieSliceTapped(-1)
    }

    override fun onValueSelected(e: Entry?, h: Highlight?) {
        // The highlight's x becomes the slice index (2.0f gives 2); a missing highlight sends -1,
        // the same value onNothingSelected sends.
        presenter?.onPieSliceTapped(h?.x?.toInt() ?: -1)
    }

    override fun collapseDisclaimer(numLines: Int) {
        disclaimer?.apply {
            shrinkText(this, numLines)
        }
    }

    override fun expandDisclaimer() {
        disclaimer?.apply {
            expandText(this)
        }
    }

    override fun sendAnalyticsTag(tag: String) {
        if (this::analyticsTagBaseGeneral.isInitialized) {
            val analyticsTag = "$analyticsTagBaseGeneral$tag"
            // Sent at most once per app restart for each tag, whereas sort tags below are tracked
            // on every call.
            Tracker.trackOncePerAppRestart(KeyedTrackingEvent(analyticsTag, Action(analyticsTag, VendorType.CLICKSTREAM)))
        }
    }

    override fun sendSortAnalyticsTag(tag: String) {
        if (this::analyticsTagBaseGeneral.isInitialized) {
            val analyticsTag = "$analyticsTagBaseGeneral$tag"
            Tracker.track(Action(analyticsTag, VendorType.CLICKSTREAM))
        }
    }

    /**
     * The suffix starts where the main text ends: "Abc" plus " more" gives bold link-coloured
     * spans over offsets 3 to 8, and INCLUSIVE_EXCLUSIVE lets the style extend to text inserted at
     * the suffix start.
     */
    private fun buildDisclaimerText(mainText: String, suffixText: String) : Spannable{
        val disclaimerText = SpannableStringBuilder()
        val indexOfSuffix = mainText.length
        disclaimerText.append(mainText).append(suffixText)
        disclaimerText.setSpan(StyleSpan(Typeface.BOLD), indexOfSuffix, indexOfSuffix+suffixText.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        disclaimerText.setSpan(ForegroundColorSpan(resources.getColor(R.color.textLink, null)), indexOfSuffix, indexOfSuffix+suffixText.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return disclaimerText
    }


    private fun shrinkText(textView: TextView, numLines: Int) {
        // Posted so that the TextView has been laid out and textView.layout holds the line breaks
        // measured for the current text.
        textView.post {
            // Line indexes are zero-based, so for numLines 3 this is the offset just past the last
            // visible character of the third line.
            val moreEnd = textView.layout.getLineVisibleEnd(numLines - 1)
            val moreString = " ${myContext.getString(R.string.action_more)}"
            val extraSpace = moreString.length
            // Drops as many characters as the suffix holds so that it fits in the same space: a
            // visible end of 120 with " more" (5 characters) keeps the first 115.
            val mainString = textView.text.subSequence(0, moreEnd - extraSpace).toString()
            val disclaimerText = buildDisclaimerText(mainString, moreString)
            textView.text = disclaimerText
        }
    }

    private fun expandText(textView: TextView) {
        textView.post {
            val lessString = " ${myContext.getString(R.string.action_less)}"
            // Rebuilt from the full disclaimer resource rather than the current text, because
            // shrinkText has already cut that text short.
            val disclaimerText = buildDisclaimerText(myContext.getString(R.string.xray_disclaimer), lessString)
            textView.text = disclaimerText
        }
    }

    private fun createOnTableSortListener(): TableView.OnTableSortListener {
        return object : TableView.OnTableSortListener {
            override fun onSortChanged(columnIndex: Int, sortDirection: Int) {
                // Passes the adapter along with the column and direction, so the presenter itself
                // applies the sort and sends the sort tag.
                presenter?.onSortClicked(mPositionsAdapter, columnIndex, sortDirection)
            }
        }
    }

    private fun createOnTableClickListener(): AbstractOnTableClickListener {
        return object : AbstractOnTableClickListener() {
            override fun onRowClick(rowIndex: Int, columnIndex: Int) {
                // Only the row index is forwarded; the presenter resolves the entry through the
                // adapter and answers through displaySelectedEntry.
                presenter?.onRowClicked(mPositionsAdapter, rowIndex)
            }
        }
    }
}
