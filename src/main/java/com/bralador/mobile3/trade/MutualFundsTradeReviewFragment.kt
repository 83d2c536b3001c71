/*
 * Shows a mutual fund trade request for review before the order is placed, acting as the view side
 * of the MutualFundsTradeReviewContract presenter. getInstance packs the request into the fragment
 * arguments, and initPresenter reads it back to build the presenter. The presenter then calls the
 * populate, show and hide methods to fill the screen, and it receives the place-order and
 * buying-power-info clicks. Two MotionLayout sections can collapse: the estimated-results state is
 * kept and saved by this fragment, while the buying-power state lives on the host TradeActivity.
 * The host must implement NavigationListener and also be a TradeActivity, because several members
 * cast it.
 */
package com.bralador.mobile3.trade

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.core.os.bundleOf
import androidx.core.widget.ContentLoadingProgressBar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bralador.mobile.api.ApiFactory
import com.bralador.mobile.model.BuyingPowerItem
import com.bralador.mobile.tdacommon.analytics.Tracker
import com.bralador.mobile.tdacommon.analytics.VendorType
import com.bralador.mobile.tdacommon.analytics.events.Action
import com.bralador.mobile3.R
import com.bralador.mobile3.activities.TradeActivity
import com.bralador.mobile3.activities.WebViewActivity
import com.bralador.mobile3.adapters.BuyingPowerAdapter
import com.bralador.mobile3.base.NewBaseFragment
import com.bralador.mobile3.dialog.MessageDialogFragment
import com.bralador.mobile3.mutualfunds.models.MutualFundTradeRequest
import com.bralador.mobile3.presenter.MutualFundsTradeReviewContract
import com.bralador.mobile3.presenter.MutualFundsTradeReviewPresenter
import com.bralador.xplat.core.XplatCoreLib

import org.jetbrains.anko.sdk27.coroutines.onClick

class MutualFundsTradeReviewFragment : NewBaseFragment<MutualFundsTradeReviewContract.Presenter>(), MutualFundsTradeReviewContract.View {

    companion object {
        /**
         * Argument key for the Parcelable trade request, written by getInstance and read by
         * initPresenter.
         */
        private const val BUNDLE_KEY_TRADE_REQUEST = "tradeRequest"
        /**
         * Saved-state key for whether the estimated trade results section is expanded.
         */
        private const val BUNDLE_KEY_TRADE_RESULTS_STATE = "tradeResultsIsExpanded"
        /**
         * Prefix for analytics action names; the crypto disclosure click tracks it followed by
         * "cryptofunds".
         */
        const val CRYPTO_PREFIX = "android:phone:trade:equity:review:"
        /**
         * A mutable companion value, so every instance in the process shares it; it is read only
         * in onViewCreated, so changing it later does not alter an already created view.
         */
        var TICKER = "default_value"
        /**
         * The request is stored as a Parcelable, which is the only way initPresenter can recover
         * it.
         */
        fun getInstance(tradeRequest: MutualFundTradeRequest) = MutualFundsTradeReviewFragment().apply {
            arguments = bundleOf(BUNDLE_KEY_TRADE_REQUEST to tradeRequest)
        }
    }

    /**
     * Set in onAttach; any use before attachment throws UninitializedPropertyAccessException, and
     * the TradeActivity casts throw ClassCastException for any other host.
     */
    private lateinit var navigationListener: NavigationListener

    /**
     * True maps to the MotionLayout start state. The transition listener keeps it in sync, and
     * onSaveInstanceState persists it.
     */
    private var isEstimatedTotalExpanded: Boolean = true

    /**
     * Locks the place-order button, shows the progress bar and flags the activity as submitting;
     * hidePlaceOrderLoadingState reverses all three, so the presenter must pair the calls.
     * requireView throws if either runs after the view is destroyed.
     */
    override val showPlaceOrderLoadingState: () -> Unit = {
        (navigationListener as TradeActivity).setSubmitting(true)
        requireView().findViewById<Button>(R.id.fragment_mutual_funds_trade_review_place_order_button)?.isEnabled = false
        requireView().findViewById<ContentLoadingProgressBar>(R.id.fragment_mutual_funds_trade_form_place_order_progress)?.show()
    }
    override val hidePlaceOrderLoadingState: () -> Unit = {
        (navigationListener as TradeActivity).setSubmitting(false)
        requireView().findViewById<Button>(R.id.fragment_mutual_funds_trade_review_place_order_button)?.isEnabled = true
        requireView().findViewById<ContentLoadingProgressBar>(R.id.fragment_mutual_funds_trade_form_place_order_progress)?.hide()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Throws ClassCastException here if the host activity does not implement
        // NavigationListener.
        navigationListener = context as NavigationListener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Defaults to expanded on a first launch; if a saved bundle exists without the key,
        // getBoolean gives false instead.
        isEstimatedTotalExpanded = savedInstanceState?.getBoolean(BUNDLE_KEY_TRADE_RESULTS_STATE) ?: true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_mutual_funds_trade_review, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Records the state after each finished user transition, so a later recreation restores
        // what the user last chose.
        requireView().findViewById<MotionLayout>(R.id.layout_estimated_trade_results_container)
            .setTransitionListener(object : MotionLayout.TransitionListener {
                override fun onTransitionCompleted(motionLayout: MotionLayout?, currentId: Int) {
                    // Reaching the start constraint set means expanded, and any other end id means
                    // collapsed.
                    isEstimatedTotalExpanded = currentId == R.id.motion_estimated_trade_results_start
                }

                override fun onTransitionTrigger(motionLayout: MotionLayout?, triggerId: Int, positive: Boolean, progress: Float) {

                }

                override fun onTransitionStarted(motionLayout: MotionLayout?, startId: Int, endId: Int) {

                }

                override fun onTransitionChange(motionLayout: MotionLayout?, startId: Int, endId: Int, progress: Float) {

                }
            })

        // Moves the section to the remembered state after the listener is attached, so the flag
        // agrees with the layout.
        if (isEstimatedTotalExpanded)
            requireView().findViewById<MotionLayout>(R.id.layout_estimated_trade_results_container).transitionToStart()
        else requireView().findViewById<MotionLayout>(R.id.layout_estimated_trade_results_container).transitionToEnd()

        // The buying-power state is written to TradeActivity instead of this fragment, so it
        // outlives the fragment and is not saved in its bundle.
        requireView().findViewById<MotionLayout>(R.id.layout_buying_power_container).setTransitionListener(object : MotionLayout.TransitionListener {
            override fun onTransitionCompleted(motionLayout: MotionLayout?, currentId: Int) {
                (navigationListener as TradeActivity).isBuyingPowerExpanded = currentId == R.id.motion_buying_power_start
            }

            override fun onTransitionTrigger(motionLayout: MotionLayout?, triggerId: Int, positive: Boolean, progress: Float) {
            }

            override fun onTransitionStarted(motionLayout: MotionLayout?, startId: Int, endId: Int) {
            }

            override fun onTransitionChange(motionLayout: MotionLayout?, startId: Int, endId: Int, progress: Float) {
            }
        })

        // Reads the state back from the activity to restore the section.
        if (isBuyingPowerExpandedInTradeFlow())
            requireView().findViewById<MotionLayout>(R.id.layout_buying_power_container).transitionToStart()
        else requireView().findViewById<MotionLayout>(R.id.layout_buying_power_container).transitionToEnd()

        // The click is ignored if initPresenter could not create a presenter.
        requireView().findViewById<ImageView>(R.id.layout_buying_power_info).onClick { presenter?.onBuyingPowerInfoClicked() }
        requireView().findViewById<RecyclerView>(R.id.layout_buying_power_list).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.fragment_mutual_funds_trade_review_disclaimer_list).layoutManager = LinearLayoutManager(context)

        // Masking isolates the night bits of uiMode; UI_MODE_NIGHT_UNDEFINED matches neither
        // branch and leaves the layout background as inflated.
        val currentNightMode = requireContext().resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
        when (currentNightMode) {
            Configuration.UI_MODE_NIGHT_NO -> {}//do nothing
            Configuration.UI_MODE_NIGHT_YES -> requireView().findViewById<LinearLayout>(R.id.crypto_details_disclosure_layout).setBackgroundColor(Color.parseColor("#152B39"))
        }

        // Tracks the click first, then opens a WebViewActivity at the content-server URL built
        // from the disclosure string resource.
        requireView().findViewById<LinearLayout>(R.id.crypto_details_disclosure_layout).onClick {
            Tracker.track(Action(CRYPTO_PREFIX + "cryptofunds", VendorType.CLICKSTREAM))
            val url = ApiFactory.getInstance().contentServerApi.getContentServerUrlData(getString(R.string.url_crypto_disclosure))
            startActivity(Intent(context, WebViewActivity::class.java).apply {
                putExtra("extraKey", url)
                putExtra("showTitle", true)
            })
        }
        // The presenter decides what placing the order does; the loading-state lambdas and error
        // methods report back here.
        requireView().findViewById<Button>(R.id.fragment_mutual_funds_trade_review_place_order_button).onClick { presenter?.onPlaceOrderClicked() }

        // Uses the shared TICKER; if it matches no linked fund, the disclosure keeps the
        // visibility set in the layout XML.
        if (isCryptoFund(TICKER)) { // show the crypto disclosure only for crypto-linked funds
            requireView().findViewById<LinearLayout>(R.id.crypto_details_disclosure_layout).visibility = View.VISIBLE
        }

    }

    private fun isBuyingPowerExpandedInTradeFlow(): Boolean = (navigationListener as TradeActivity).isBuyingPowerExpanded

    /**
     * Without arguments or a stored request, presenter stays unset and every presenter?. call
     * becomes a no-op.
     */
    override fun initPresenter() {
        arguments
            ?.getParcelable<MutualFundTradeRequest>(BUNDLE_KEY_TRADE_REQUEST)
            ?.let { MutualFundsTradeReviewPresenter(it) }
            ?.also { presenter = it }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Only the estimated-results state is saved; the buying-power state comes from the
        // activity.
        outState.putBoolean(BUNDLE_KEY_TRADE_RESULTS_STATE, isEstimatedTotalExpanded)
    }

    override fun hideBuyUI() {
        // The section and its spacing view are hidden together, so no gap is left behind.
        requireView().findViewById<MotionLayout>(R.id.layout_buying_power_container)?.setGone()
        requireView().findViewById<View>(R.id.fragment_mutual_funds_trade_review_buying_power_padding)?.setGone()
    }

    override fun showBuyUI() {
        requireView().findViewById<MotionLayout>(R.id.layout_buying_power_container)?.setVisible()
        requireView().findViewById<View>(R.id.fragment_mutual_funds_trade_review_buying_power_padding)?.setVisible()
    }

    override fun showSellUI() {
        // The tax lot method row appears only for sells.
        requireView().findViewById<TextView>(R.id.fragment_mutual_funds_trade_review_tax_lot_method)?.setVisible()
    }

    override fun hideSellUI() {
        requireView().findViewById<TextView>(R.id.fragment_mutual_funds_trade_review_tax_lot_method)?.setGone()
    }

    override fun populateAccount(accountName: String) {
        requireView().findViewById<TextView>(R.id.fragment_mutual_funds_trade_review_account)?.text = accountName
    }

    override fun populateBuyingPower(buyingPowerItems: List<BuyingPowerItem>) {
        // Each call replaces the adapter, so the list shows only the latest items.
        requireView().findViewById<RecyclerView>(R.id.layout_buying_power_list)?.adapter = BuyingPowerAdapter(buyingPowerItems)
    }

    override fun populateEstimatedTradeResults(
        symbol: String,
        quantityBefore: String,
        quantityAfter: String,
        marketValueBefore: String,
        marketValueAfter: String) {
        requireView().findViewById<TextView>(R.id.fragment_mutual_funds_trade_review_trade_results_data_symbol)?.text = symbol
        requireView().findViewById<TextView>(R.id.fragment_mutual_funds_trade_review_trade_results_data_quantity_before)?.text = quantityBefore
        requireView().findViewById<TextView>(R.id.fragment_mutual_funds_trade_review_trade_results_data_quantity_after)?.text = quantityAfter
        requireView().findViewById<TextView>(R.id.fragment_mutual_funds_trade_review_trade_results_data_value_before)?.text = marketValueBefore
        requireView().findViewById<TextView>(R.id.fragment_mutual_funds_trade_review_trade_results_data_value_after)?.text = marketValueAfter
    }

    override fun populateHeader(instruction: String, amount: String, symbol: String) {
        // The format string receives its three arguments in the order instruction, amount, symbol.
        requireView().findViewById<TextView>(R.id.fragment_mutual_funds_trade_review_fund_header)?.text = getString(R.string.trade_mutual_fund_review_fund_header, instruction, amount, symbol)
    }

    override fun populateDisclaimers(disclaimers: List<Int>) {
        requireView().findViewById<RecyclerView>(R.id.fragment_mutual_funds_trade_review_disclaimer_list)?.adapter = MutualFundReviewDisclaimerAdapter(disclaimers)
    }

    /**
     * The redemption text stays at its layout visibility until this call sets the text and makes
     * it visible.
     */
    override fun populateRedemptionDisclaimer(text: String) {
        requireView().findViewById<TextView>(R.id.fragment_mutual_funds_redemption).text = text
        requireView().findViewById<TextView>(R.id.fragment_mutual_funds_redemption).visibility = View.VISIBLE
    }

    override fun populateButtonFooter(commissions: String, estimatedTotal: String) {
        requireView().findViewById<TextView>(R.id.fragment_mutual_funds_trade_review_commissions_value)?.text = commissions
        requireView().findViewById<TextView>(R.id.fragment_mutual_funds_trade_review_total_value)?.text = estimatedTotal
    }

    override fun populateTaxLotMethod(taxLotMethod: Int) {
        // taxLotMethod is a string resource id; an id with no matching resource makes getString
        // throw Resources.NotFoundException.
        requireView().findViewById<TextView>(R.id.fragment_mutual_funds_trade_review_tax_lot_method).text = getString(taxLotMethod)
    }

    override fun openBuyingPowerDefinitions() {
        navigationListener.goToFragment(NavigationListener.TradeNavigation.BUYING_POWER_DEFINITIONS)
    }

    override fun displayOrderRejected(errorMessage: String) {
        // Blank covers both empty and whitespace-only messages; for example, "  " is replaced by
        // the fallback text.
        val message = when {
            errorMessage.isBlank() -> getString(R.string.reject_fallback_error_message)
            else -> errorMessage
        }
        displayErrorMessageDialog(message)
    }

    override fun displayPlaceOrderError(errorState: MutualFundsTradeReviewContract.ErrorState) {
        // NetworkError and General both resolve to the same fallback message at present.
        val errorMessage = when (errorState) {
            MutualFundsTradeReviewContract.ErrorState.NetworkError -> getString(R.string.reject_fallback_error_message)
            MutualFundsTradeReviewContract.ErrorState.General -> getString(R.string.reject_fallback_error_message)
        }
        displayErrorMessageDialog(errorMessage)
    }

    /**
     * This and the following empty overrides satisfy the contract but have no effect on this
     * screen.
     */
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

    override fun goToOrderList(orderId: String?) {
        (navigationListener as TradeActivity).goToFragment(NavigationListener.TradeNavigation.ORDER_LIST, orderId)
    }

    private fun displayErrorMessageDialog(errorMessage: String) {
        // The dialog is owned by the child fragment manager, so it is tied to this fragment's
        // lifecycle.
        MessageDialogFragment.newInstance(getString(R.string.error_submitting_trade), errorMessage).apply {
            setButtonDismiss(2, R.string.dialog_ok, true)
            setCanceledOnTouchOutside(true)
            show(childFragmentManager, "submitErrorEvent")
        }
    }

    // Combines the ETF list and the mutual fund list, then looks for the symbol among both
    private fun isCryptoFund(symbol: String): Boolean =
        XplatCoreLib.getXplatCore().accountsApi!!.cryptoInfo!!.run {
            // The !! operators above throw NullPointerException if accountsApi or cryptoInfo is
            // null. For example, ETFs [X] plus funds [Y] gives [X, Y], so "Y" matches; two empty
            // lists always give false.
            val linkedFunds = futureLinkedETFs + futureLinkedMFs
            linkedFunds.any { item ->
                item.symbol == symbol
            }
        }
}
