/*
 * Shows a dashboard card with three market indices and the current market session.
 * IndicesFragmentPresenter drives it through the IndicesFragmentContract.View methods. onAttach
 * stores the host context, which the session, state and timer methods read, so none of them may
 * run before attachment. The three session methods restyle one shared rounded background. The
 * index methods write the values and their color to both the detail and condensed views.
 * showIndicesState switches between those layouts, and tapping the card tracks an analytics action
 * and posts a tab change.
 */
package com.bralador.mobile3.dashboard

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.bralador.mobile.Base
import com.bralador.mobile.events.ChangeTabEvent
import com.bralador.mobile.tdacommon.analytics.Tracker
import com.bralador.mobile.tdacommon.analytics.VendorType
import com.bralador.mobile.tdacommon.analytics.events.Action
import com.bralador.mobile3.R
import com.bralador.mobile3.base.NewBaseContentFragment
import com.bralador.mobile3.presenter.dashboard.IndicesFragmentContract
import com.bralador.mobile3.presenter.dashboard.IndicesFragmentPresenter
import com.bralador.mobile3.util.ColorUtils
import com.bralador.mobile3.util.DarkModeUtils
import kotlinx.android.synthetic.main.fragment_dashboard_indices.*

class IndicesFragment : NewBaseContentFragment<IndicesFragmentPresenter>(), IndicesFragmentContract.View,
    IndicesFragmentContract.ScrollListener {

    // Shared by all three session styles; each populate call recolors it before assigning it, so
    // the label takes the color of the session set last.
    private val gradientDrawable = GradientDrawable().apply { cornerRadius = 10f }
    // Starts as EXPANDED, so a first showIndicesState(EXPANDED) returns early without touching any
    // view.
    private var currentState: IndicesFragmentContract.IndicesState = IndicesFragmentContract.IndicesState.EXPANDED
    // Reading this before onAttach throws UninitializedPropertyAccessException.
    private lateinit var hostContext: Context

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_dashboard_indices, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The whole root view is the click target, so a tap anywhere on the card tracks the action
        // and then posts the tab change.
        view.setOnClickListener {
            Tracker.track(
                Action("general:mobile dash:market indices:deeplink", VendorType.ANALYTICS)
            )
            Base.postEvent(ChangeTabEvent(2))
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        hostContext = context
    }

    override fun initPresenter() {
        presenter = IndicesFragmentPresenter()
    }

    override fun getEmptyText(): String {
        return "Loading Indices"
    }

    override fun getLoadingText(): String {
        return "dashboard"
    }

    override fun updateViewLoginState(state: Boolean) {
        // no-op
    }

    override fun onUnload() {
        // no-op
    }

    override fun isContentEmpty(): Boolean {
        return false
    }

    override fun updateViewMessageCount() {
        //no-op
    }

    override fun displayErrorState() {
    }

    override fun displayLoadingState() {
    }

    override fun populateRegularMarketSession() {
        // The regular session uses zero padding and the primary caption style, while the futures
        // and closed sessions use 20 by 2 pixel padding and knockout text on the colored
        // background.
        gradientDrawable.setColor(hostContext.getColor(R.color.toolbarSecondaryBarBackground))
        market_session_label.text = getString(R.string.markets_open)
        market_session_label.setPadding(0, 0, 0, 0)
        market_session_label.setTextAppearance(R.style.CaptionText_Primary)
        market_session_label.background = gradientDrawable

        market_countdown_label.text = getString(R.string.to_close)

        market_countdown_timer.visibility = View.VISIBLE
    }

    override fun populateFutureMarketSession() {
        gradientDrawable.setColor(hostContext.getColor(R.color.color_futures))
        market_session_label.text = getString(R.string.futures)
        market_session_label.setPadding(20, 2, 20, 2)
        market_session_label.setTextAppearance(R.style.CaptionText_Knockout)
        market_session_label.background = gradientDrawable

        market_countdown_label.text = getString(R.string.to_open)

        market_countdown_timer.visibility = View.VISIBLE
    }

    override fun populateCloserMarketSession() {
        gradientDrawable.setColor(hostContext.getColor(R.color.color_market_closed))
        market_session_label.text = getString(R.string.market_close)
        market_session_label.setPadding(20, 2, 20, 2)
        market_session_label.setTextAppearance(R.style.CaptionText_Knockout)
        market_session_label.background = gradientDrawable

        // When closed, the countdown text is cleared and the timer hidden; the other two session
        // methods make the timer visible again.
        market_countdown_label.text = ""

        market_countdown_timer.visibility = View.GONE
    }

    // The full change goes to the detail view and the percent goes to the condensed view, so
    // whichever layout is showing stays current.
    override fun updateDowJonesValues(last: String, changeString: String, changePercent: String, change: Double) {
        dow_last_value.text = last
        dow_change_value.text = changeString

        // The color is resolved once from the change value and applied to both the absolute and
        // percent views, so they always match.
        val color = resources.getColor(ColorUtils.getTextChangeColor(change), null)
        dow_change_value.setTextColor(color)

        dow_condense_change_value.text = changePercent
        dow_condense_change_value.setTextColor(color)
    }

    override fun updateNasdaqValues(last: String, changeString: String, changePercent: String, change: Double) {
        nasdaq_last_value.text = last
        nasdaq_change_value.text = changeString

        val color = resources.getColor(ColorUtils.getTextChangeColor(change), null)
        nasdaq_change_value.setTextColor(color)

        nasdaq_condense_change_value.text = changePercent
        nasdaq_condense_change_value.setTextColor(color)
    }

    override fun updateSP500Values(last: String, changeString: String, changePercent: String, change: Double) {
        sp500_last_value.text = last
        sp500_change_value.text = changeString

        val color = resources.getColor(ColorUtils.getTextChangeColor(change), null)
        sp500_change_value.setTextColor(color)

        sp500_condense_change_value.text = changePercent
        sp500_condense_change_value.setTextColor(color)
    }

    override fun showIndicesState(state: IndicesFragmentContract.IndicesState) {
        // Repeating the current state is a no-op, and a state that is neither CONDENSED nor
        // EXPANDED leaves the views unchanged.
        if (state == currentState) {
            return
        } else if (state == IndicesFragmentContract.IndicesState.CONDENSED) {
            // Safe calls skip the update when the fragment has no view, since the synthetic
            // properties are then null.
            condense_view?.visibility = View.VISIBLE
            detail_view?.visibility = View.GONE
            // The divider is shown when condensed only in dark mode, but is always shown when
            // expanded.
            indices_divider?.visibility = if (DarkModeUtils.isDarkModeEnabled(hostContext)) View.VISIBLE else View.GONE
            currentState = IndicesFragmentContract.IndicesState.CONDENSED
        } else if (state == IndicesFragmentContract.IndicesState.EXPANDED) {
            condense_view?.visibility = View.GONE
            detail_view?.visibility = View.VISIBLE
            indices_divider?.visibility = View.VISIBLE
            currentState = IndicesFragmentContract.IndicesState.EXPANDED
        }
    }

    // The timer may call this off the main thread, so the text is posted with runOnUiThread; the
    // cast throws ClassCastException if the host is not an AppCompatActivity.
    override fun updateCountDownTimer(time: String) {
        (hostContext as AppCompatActivity).runOnUiThread {
            // the timer's tick may run after the fragment's view is gone
            view?.findViewById<TextView>(R.id.market_countdown_timer)?.text = time
        }
    }
}
