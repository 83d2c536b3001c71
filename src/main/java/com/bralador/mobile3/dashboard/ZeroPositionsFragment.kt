/*
 * Shows the dashboard panel for an account with no positions and passes its three button taps to a
 * ZeroPositionsPresenter. It implements the ZeroPositionsContract view methods that launch the
 * trade, education and cost basis screens and show or hide the trade button. The layout is
 * inflated in onCreateView, and onViewCreated then wires the click handlers and builds an
 * analytics prefix from the "extraTagSource" argument. Tags sent through sendAnalyticsTag are
 * appended to that prefix, so they are dropped until the view exists.
 */
package com.bralador.mobile3.dashboard

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bralador.mobile.tdacommon.analytics.Tracker
import com.bralador.mobile.tdacommon.analytics.VendorType
import com.bralador.mobile.tdacommon.analytics.events.Action
import com.bralador.mobile3.R
import com.bralador.mobile3.activities.EducationVideoActivity
import com.bralador.mobile3.activities.TradeActivity
import com.bralador.mobile3.base.NewBaseContentFragment
import com.bralador.mobile3.presenter.dashboard.ZeroPositionsContract
import com.bralador.mobile3.presenter.dashboard.ZeroPositionsPresenter
import com.bralador.mobile3.tdax.TDAXWebviewActivity
import kotlinx.android.synthetic.main.fragment_zero_positions.*
import org.jetbrains.anko.sdk27.coroutines.onClick

/**
 * Dashboard view shown when there are no positions, offering trade, education and cost basis actions.
 */
class ZeroPositionsFragment : NewBaseContentFragment<ZeroPositionsPresenter>(), ZeroPositionsContract.View {

    /**
     * Prefix for every analytics tag, assigned in onViewCreated; sendAnalyticsTag reads it only
     * after that.
     */
    private lateinit var analyticsTagBaseGeneral: String

    override fun getLoadingText(): String = "No Positions"
    override fun getEmptyText(): String = "No Positions"
    override fun isContentEmpty(): Boolean = false

    override fun updateViewLoginState(state: Boolean) {

    }

    override fun updateViewMessageCount() {

    }

    override fun displayLoadingState() {

    }

    override fun displayErrorState() {

    }

    override fun onUnload() {

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Example: an extraTagSource of "home" gives "general:home:pos:", and a missing argument
        // or a null arguments bundle gives "general:unknown:pos:".
        analyticsTagBaseGeneral = "general:" + (arguments?.getString("extraTagSource") ?: "unknown") + ":pos:"
        trade_button.onClick {
            // The safe call ignores a tap while presenter is null.
            presenter?.tradeButtonClicked()
        }

        learn_trade_button.onClick {
            presenter?.learnTradeButtonClicked()
        }

        see_cost_basis.onClick {
            presenter?.seeCostBasisButtonClicked()
        }
    }

    override fun initPresenter() {
        presenter = ZeroPositionsPresenter()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = inflater.inflate(R.layout.fragment_zero_positions, container, false)

    override fun showTradeButton() {
        trade_button.visibility = View.VISIBLE
    }

    override fun hideTradeButton() {
        // GONE, unlike INVISIBLE, also frees the button's space in the layout.
        trade_button.visibility = View.GONE
    }

    override fun startTradeActivity() {
        startActivity(TradeActivity.createIntent(activity, null))
    }

    override fun startEducationActivity() {
        startActivity(EducationVideoActivity.createIntent(context))
    }

    override fun startTDAXWebActivity() {
        startActivity(TDAXWebviewActivity.newIntent(context, "costbasis"))
    }

    override fun sendAnalyticsTag(tag: String) {
        // The tag base is only set once the view has been created
        if (this::analyticsTagBaseGeneral.isInitialized) {
            // Example: tag "trade" with prefix "general:home:pos:" tracks "general:home:pos:trade"
            // for the ANALYTICS vendor.
            Tracker.track(Action(analyticsTagBaseGeneral + tag, VendorType.ANALYTICS))
        }
    }
}
