/*
 * Drives the review screen for a mutual fund order before it is submitted, handling both buys and
 * sells. attachView requests money-market rules and fills the screen from the first order leg. The
 * rules arrive later through onMoneyMarketRules, which adds a redemption disclaimer. Placing an
 * order calls interactor.initJob, which authenticates the user and then submits the trade. The
 * result comes back to onOrderDetailsReceived. populateUI must run before isBuyOrder is read,
 * because orderLeg is lateinit.
 */
package com.bralador.mobile3.presenter

import com.google.common.eventbus.Subscribe
import com.bralador.mobile.Base
import com.bralador.mobile.SubscriptionManager
import com.bralador.mobile.api.ApiFactory
import com.bralador.mobile.util.Format
import com.bralador.mobile.util.XplatUtils
import com.bralador.mobile3.R
import com.bralador.mobile3.base.BasePresenter
import com.bralador.mobile3.base.Contract
import com.bralador.mobile3.mutualfunds.interactor.MutualFundInteractor
import com.bralador.mobile3.mutualfunds.models.MutualFundTradeRequest
import com.bralador.mobile3.mutualfunds.models.OrderDetails
import com.bralador.mobile3.trade.TradeAuthenticatorUtil
import com.bralador.xplat.core.AssetSubType
import com.bralador.xplat.core.MoneyMarketDefinitionsResponse
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import java.util.Locale

open class MutualFundsTradeReviewPresenter(
    var tradeRequest: MutualFundTradeRequest
) : BasePresenter<MutualFundsTradeReviewContract.View>(), MutualFundsTradeReviewContract.Presenter {

    var mutualFundStaticDelegate = MutualFundStaticDelegate()

    /**
     * Places the order for the selected account once the user has been authenticated.
     */
    var interactor: MutualFundInteractor = object : MutualFundInteractor() {
        // A finished or cancelled job is replaced with a fresh Job so that the order can be placed
        // again after a cancel or an earlier attempt. The selected account is force-unwrapped, so
        // placing an order with no selected account throws.
        private val submitTrade: () -> Unit = {
            if (job.isCompleted || job.isCancelled) {
                job = Job()
            }
            placeOrder(tradeRequest, Base.getAccountManager().selectedAccount!!.id)
        }

        override fun initJob() {
            // Authentication wraps submitTrade, so the order is placed only through this path. The
            // view's loading callbacks are passed as nullable values, and the last two callbacks
            // are empty lambdas.
            TradeAuthenticatorUtil.authenticateBeforeTrade(submitTrade, view?.showPlaceOrderLoadingState,
                    view?.hidePlaceOrderLoadingState, {}, {})
        }

        override fun cancelJob() {
            coroutineContext.cancel()
            // The loading state is hidden only when the job had not completed, so a finished
            // order's screen state is left alone.
            if (!job.isCompleted) {
                view?.hidePlaceOrderLoadingState?.invoke()
            }
        }
    }

    /**
     * Set in populateUI from the order instruction, for example BUY becomes "Buy".
     */
    private lateinit var instructionHeader: String
    lateinit var orderLeg: MutualFundTradeRequest.OrderLegCollection
    var subscriptionManager: SubscriptionManager? = null
    /**
     * Stays null until onMoneyMarketRules receives a response without an error. While it is null,
     * no redemption disclaimer is shown.
     */
    var moneyMarketRules: HashMap<String, String>? = null

    companion object {
        const val BUY_PLACE_ORDER_TAG = "android:phone:trade:mutualfunds:review:buy_place_order"
        const val BUY_BACK_BUTTON_TAG = "android:phone:trade:mutualfunds:review:buy_back"
        const val SELL_PLACE_ORDER_TAG = "android:phone:trade:mutualfunds:review:sell_place_order"
        const val SELL_BACK_BUTTON_TAG = "android:phone:trade:mutualfunds:review:sell_back"
        const val BUYING_POWER_TAG = "android:phone:trade:mutualfunds:review:buying_power_more_info"
        const val BREAKPOINT_TAG = "android:phone:trade:mutualfunds:review:breakpoint_more_info"
        private const val ANALYTICS_PREFIX = "android:phone:trade:mutualfunds:review:"
        const val NO_LOAD_FUND_SYMBOLS = "no_load_funds_symbols"
        const val NO_LOAD_FUND_DISCLAIMER = "no_load_fund_disclaimer"
        const val THIRD_PARTY_MONEY_MARKET_FUNDS_SYMBOLS = "third_party_money_market_funds_symbols"
        const val MONEY_MARKET_DISCLAIMER = "money-market-disclaimer"
    }

    override fun attachView(view: Contract.View) {
        // super.attachView runs first so that the view exists before populateUI calls into it. The
        // rules response is handled asynchronously in onMoneyMarketRules.
        super.attachView(view)
        ApiFactory.getInstance().contentServerApi.getMoneyMarketRules()
        populateUI()
    }

    override fun dropView() {
        // The job is cancelled before super.dropView so that the view is still attached when
        // cancelJob hides the loading state.
        interactor.cancelJob()

        super.dropView()
    }

    /**
     * Use to populate the UI with all necessary data.
     */
    fun populateUI() {
        // Only the first leg is reviewed. An empty orderLegCollection throws here.
        orderLeg = tradeRequest.orderLegCollection[0]
        instructionHeader = orderLeg.instruction.toString().lowercase().capitalize()
        if (isBuyOrder) {
            buyOrderReview()
        } else {
            sellOrderReview()
        }
        view?.populateAccount(tradeRequest.accountName)
        view?.populateButtonFooter(tradeRequest.commissions, tradeRequest.estimatedTotal)
        populateDisclaimer()
    }

    private fun populateDisclaimer() {
        // The conditional disclaimers come first, in a fixed order. The receipt, cancel and
        // estimate messages are always appended last. At most one of the RMM, GMM and IMM entries
        // applies, since assetSubType holds a single value.
        val disclaimers = mutableListOf<Int>()
        if (tradeRequest.showBreakpointMessage) {
            disclaimers.add(R.string.breakpoint_message)
        }

        if (tradeRequest.showShortTermRedemptionFee) {
            disclaimers.add(R.string.short_term_redemption_message)
        }

        if (tradeRequest.showBackendLoadMessage) {
            disclaimers.add(R.string.backend_fund_message)
        }

        if (tradeRequest.assetSubType == AssetSubType.RMM) {
            disclaimers.add(R.string.trade_mutual_fund_review_rmm_disclaimer)
        }

        if (tradeRequest.assetSubType == AssetSubType.GMM) {
            disclaimers.add(R.string.trade_mutual_fund_review_gmm_disclaimer)
        }

        if (tradeRequest.assetSubType == AssetSubType.IMM) {
            disclaimers.add(R.string.trade_mutual_fund_review_imm_disclaimer)
        }

        disclaimers.add(R.string.fund_receipt_message)
        disclaimers.add(R.string.fund_cancel_message)
        disclaimers.add(R.string.fund_estimate_message)
        view?.populateDisclaimers(disclaimers)
    }

    private fun populateRedemptionDisclaimer() {
        val orderLegCollection = tradeRequest.orderLegCollection
        val ticker = orderLegCollection[0].instrument?.symbol?.uppercase(Locale.ROOT)
        var disclaimer: String? = null
        // Each rule value is a comma-separated symbol list, matched exactly against the uppercased
        // ticker. For example, the rule "ABCXX,DEFXX" matches the ticker "defxx".
        val noLoadFundsArray = moneyMarketRules?.get(NO_LOAD_FUND_SYMBOLS)?.split(",")
        val listOfNoLoadFundSymbols = noLoadFundsArray?.contains(ticker)
        val listOfThirdPartyMoneyMarketFundsArray =
                moneyMarketRules?.get(THIRD_PARTY_MONEY_MARKET_FUNDS_SYMBOLS)?.split(",")
        val listOfThirdPartyMoneyMarketFunds =
                listOfThirdPartyMoneyMarketFundsArray?.contains(ticker)

        // A third-party money market match takes precedence over a no-load match. If neither
        // matches, or the matching disclaimer text is missing, nothing is shown.
        if (listOfThirdPartyMoneyMarketFunds == true) {
            disclaimer = moneyMarketRules?.get(MONEY_MARKET_DISCLAIMER)
        } else if (listOfNoLoadFundSymbols == true) {
            disclaimer = moneyMarketRules?.get(NO_LOAD_FUND_DISCLAIMER)
        }

        if (disclaimer != null) {
            view?.populateRedemptionDisclaimer(disclaimer)
        }
    }

    /**
     * Use to populate a buy order review
     */
    private fun buyOrderReview() {
        view?.showBuyUI()
        view?.hideSellUI()
        // For buys, quantity is a dollar amount, so it is formatted as currency rather than
        // shares.
        view?.populateHeader(instructionHeader, Format.formatCurrency(orderLeg.quantity), orderLeg.instrument!!.symbol!!.uppercase())

        val initialShares = Format.formatQuantity(tradeRequest.positionQuantity)
        // Estimated shares equal the current position plus dollars divided by NAV, for example 10
        // + 500 / 25 = 30. A NAV of zero or less yields a blank value instead of dividing.
        val finalShares = if (tradeRequest.navLastPrice > 0) {
            Format.formatQuantity(tradeRequest.positionQuantity +  orderLeg.quantity / tradeRequest.navLastPrice)
        } else {
            ""
        }
        val initialMarketValue = Format.formatCurrency(tradeRequest.marketValue)
        // Market value grows by the dollar amount invested, for example 1,000 + 500 = 1,500.
        val finalMarketValue = Format.formatCurrency(tradeRequest.marketValue + orderLeg.quantity)
        view?.populateEstimatedTradeResults(orderLeg.instrument?.symbol ?: "", initialShares, finalShares, initialMarketValue,
                finalMarketValue)
        view?.populateBuyingPower(mutualFundStaticDelegate.getBuyingPowerTotals())
    }

    /**
     * Use to populate a sell order review
     */
    private fun sellOrderReview() {
        view?.showSellUI()
        view?.hideBuyUI()

        val allShares =
                orderLeg.quantityType == MutualFundTradeRequest.QuantityType.ALL_SHARES
        // An all-shares sell reports the whole position's market value as the amount sold.
        // Otherwise the entered dollar amount is used.
        val sold = if (allShares) {
            tradeRequest.marketValue
        } else {
            orderLeg.quantity
        }

        view?.populateHeader(instructionHeader, Format.formatCurrency(sold), orderLeg.instrument!!.symbol!!.uppercase())
        // A sell review requires taxLotMethod, and a null value throws here.
        view?.populateTaxLotMethod(XplatUtils.getTaxLotMethodDisplay(tradeRequest.taxLotMethod!!))

        val initialShares = Format.formatQuantity(tradeRequest.positionQuantity)
        val finalShares = if (allShares) {
            "0"
        } else if (tradeRequest.navLastPrice > 0) {
            // Remaining shares equal the position minus dollars divided by NAV, for example 30 −
            // 250 / 25 = 20.
            Format.formatQuantity(tradeRequest.positionQuantity.toDouble() -  orderLeg.quantity / tradeRequest.navLastPrice)
        } else {
            ""
        }
        val initialMarketValue = Format.formatCurrency(tradeRequest.marketValue)
        // An all-shares sell ends at zero. A partial sell subtracts the dollar amount, for example
        // 1,500 − 250 = 1,250.
        val finalMarketValue = Format.formatCurrency(if (allShares) {
            0.0
        } else {
            tradeRequest.marketValue - orderLeg.quantity
        })
        view?.populateEstimatedTradeResults(orderLeg.instrument?.symbol.orEmpty(), initialShares, finalShares, initialMarketValue,
                finalMarketValue)
    }

    override fun onBuyingPowerInfoClicked() {
        view?.reportAnalyticsLinkClick(BUYING_POWER_TAG)
        view?.openBuyingPowerDefinitions()
    }

    override fun onPlaceOrderClicked() {
        // The analytics tag is chosen by order side before authentication and submission begin.
        if (isBuyOrder) {
            view?.reportAnalyticsLinkClick(BUY_PLACE_ORDER_TAG)
        } else {
            view?.reportAnalyticsLinkClick(SELL_PLACE_ORDER_TAG)
        }

        interactor.initJob()
    }

    /**
     * Navigates or shows an error based on the result of placing the order
     */
    @Subscribe
    fun onOrderDetailsReceived(event: MutualFundInteractor.OrderDetailsEvent) {
        if (event.orderPlaced) {
            val result = event.orderDetailsResponse
            // A non-rejected response navigates to the order list with the order id. A rejected
            // one hides the loading state and shows its description. A placed order with no
            // response opens the order list without an id.
            if (result != null && result.status != OrderDetails.Status.REJECTED) {
                view?.goToOrderList(result.orderId.toString())
            } else if (result != null && result.status == OrderDetails.Status.REJECTED){
                view?.hidePlaceOrderLoadingState?.invoke()
                view?.displayOrderRejected(result.statusDescription ?: "")
            } else {
                view?.goToOrderList()
            }
        } else {
            // A failed placement hides the loading state and shows the event's error, falling back
            // to General when the event carries none.
            view?.hidePlaceOrderLoadingState?.invoke()
            view?.displayPlaceOrderError(event.error
                    ?: MutualFundsTradeReviewContract.ErrorState.General)
        }
    }

    @Subscribe
    fun onMoneyMarketRules(response: MoneyMarketDefinitionsResponse) {
        // An error response leaves moneyMarketRules unchanged and adds no redemption disclaimer.
        if (response.error == null) {
            moneyMarketRules = response.moneyMarketValues
            populateRedemptionDisclaimer()
        }
    }

    /**
     * orderLeg is read directly, so this throws if accessed before populateUI has assigned it.
     */
    val isBuyOrder: Boolean
        get() = orderLeg.instruction == MutualFundTradeRequest.Instruction.BUY

    override fun reportAnalyticsOnBackPressed() {
        // The back-button analytics tag follows the same buy/sell split as the place-order tag.
        if (isBuyOrder) {
            view?.reportAnalyticsLinkClick(BUY_BACK_BUTTON_TAG)
        } else {
            view?.reportAnalyticsLinkClick(SELL_BACK_BUTTON_TAG)
        }
    }

}
