/*
 * Declares the presenter and view contract for the screen that reviews a mutual fund order before
 * it is placed. The presenter handles place-order, buying-power info and back-press analytics. The
 * view renders the order header, account, estimated before and after holdings, disclaimers and
 * footer. It also reports outcomes by going to the order list, showing a rejection message or
 * showing an ErrorState.
 */
package com.bralador.mobile3.presenter

import com.bralador.mobile.model.BuyingPowerItem
import com.bralador.mobile3.base.Contract

interface MutualFundsTradeReviewContract : Contract {

    interface Presenter : Contract.Presenter<Contract.View> {
        fun onBuyingPowerInfoClicked()
        fun onPlaceOrderClicked()
        fun reportAnalyticsOnBackPressed()
    }

    interface View : Contract.View {
        /**
         * Loading toggles are exposed as function-typed properties, so callers get a lambda to
         * invoke rather than calling a method.
         */
        val hidePlaceOrderLoadingState: () -> Unit
        val showPlaceOrderLoadingState: () -> Unit

        /**
         * orderId defaults to null, so the view can open the order list without an order id.
         */
        fun goToOrderList(orderId: String? = null)
        fun displayOrderRejected(errorMessage: String)
        fun displayPlaceOrderError(errorState: ErrorState)

        fun hideBuyUI()
        fun showBuyUI()

        fun hideSellUI()
        fun showSellUI()

        fun openBuyingPowerDefinitions()

        fun populateAccount(accountName: String)
        fun populateButtonFooter(commissions: String, estimatedTotal: String)
        fun populateBuyingPower(buyingPowerItems: List<BuyingPowerItem>)
        fun populateDisclaimers(disclaimers: List<Int>)
        fun populateHeader(instruction: String, amount: String, symbol: String)
        fun populateRedemptionDisclaimer(text: String)
        fun populateTaxLotMethod(taxLotMethod: Int)

        fun populateEstimatedTradeResults(
            symbol: String,
            quantityBefore: String,
            quantityAfter: String,
            marketValueBefore: String,
            marketValueAfter: String
        )
    }

    /**
     * Sealed with two singleton cases, so a when over ErrorState can cover NetworkError and
     * General exhaustively without an else branch.
     */
    sealed class ErrorState {
        object NetworkError : ErrorState()
        object General : ErrorState()
    }
}
