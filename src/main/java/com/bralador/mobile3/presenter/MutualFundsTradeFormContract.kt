/*
 * Declares the presenter and view contract for the mutual fund trade form. The presenter receives
 * user actions such as amount entry, buy or sell choice, reinvestment choice, sell option, ticker
 * search, account change and review. It also exposes the current trade request and fund data. The
 * view offers show, hide, populate and navigation calls that the presenter drives in response.
 * Shared enums and companion constants describe fund tags, sell modes, ticker search failures and
 * dropdown positions.
 */
package com.bralador.mobile3.presenter

import com.bralador.mobile.model.BuyingPowerItem
import com.bralador.mobile3.base.Contract
import com.bralador.mobile3.mutualfunds.interactor.MutualFundInteractor
import com.bralador.mobile3.mutualfunds.models.FundInformation
import com.bralador.mobile3.mutualfunds.models.MutualFundTradeRequest

interface MutualFundsTradeFormContract : Contract {

    /**
     * Tags passed as a list to populateFundTags, so a fund can show several of them or none.
     */
    enum class FundTag {
        NO_LOAD, NO_TRANSACTION_FEE, PREMIER_LIST
    }

    /**
     * Two sell modes that mirror the two sell builders in MutualFundTradeRequestUtil: closing
     * sells ALL_SHARES, while reducing sells a dollar amount as a tax-lot sell.
     */
    enum class SellOption {
        CLOSE_POSITION, REDUCE_POSITION
    }

    /**
     * Reasons a searched ticker cannot be traded; each one reaches the view through
     * setTickerSearchError together with the ticker that was entered.
     */
    enum class SearchTickerError {
        CLOSED_TO_INVESTORS, CLOSED_TO_NEW_INVESTORS, NOT_OFFERED
    }

    interface Presenter : Contract.Presenter<Contract.View> {
        /**
         * Both properties are nullable, so callers must handle the case where no request or no
         * fund data is available.
         */
        val mutualFundRequest: MutualFundTradeRequest?
        val mutualFundsData: MutualFundInteractor.MutualFundData?

        fun onAmountTextChanged(enteredAmount: String)

        fun onBuySelected()
        fun onSellSelected()

        /**
         * The two amount fields have separate done handlers, and the view has matching setters,
         * setFormattedAmount and setFormattedReducedPositionAmount.
         */
        fun onDonePressedOnAmount(amount: String)
        fun onDonePressedOnReducePositionAmount(amount: String)

        fun onDripInfoClicked()
        fun onDripOptionSelected(option: MutualFundTradeRequest.DivcapGains)

        fun onBuyingPowerInfoClicked()

        fun onSearchClicked()

        fun onFundInfoClicked()

        fun onTaxLotMethodInfoClicked()

        fun onSellOptionSelected(option: SellOption)

        fun onHeaderInfoClicked()

        fun onAccountChanged()

        fun onReviewButtonClicked()

        fun reportAnalyticsOnBackPressed()
    }

    interface View : Contract.View {
        fun attachListeners()
        fun clearAmountFields()
        fun clearTicketSearchError()
        fun closeFragment()
        fun detachListeners()

        fun disableActionSelection()
        fun enableActionSelection()

        fun disableTaxLotSelection()
        fun disableReviewButton()
        fun enableReviewButton()

        fun goToFundInfo(fundInfo: FundInformation)
        fun goToReviewOrder()
        fun goToSearchSymbol()

        fun hideBuyUI()
        fun showBuyUI()

        fun hideDripMessage()
        fun showDripMessage(message: Int)

        fun hideDripSelectionUI()
        fun showDripSelectionUI()

        fun hideLoadingState()
        fun hidePreviewOrderLoadingState()

        fun hidePreviewOrderError()

        fun hideReducePositionUI()
        fun showReducePositionUI()

        fun hideSellUI()
        fun showSellUI()

        fun openBuyingPowerDefinitions()
        fun openHeaderDefinitions()
        fun openDripDefinitions()
        fun openTaxLotMethodDefinitions()

        fun populateBuyingPower(buyingPowerItems: List<BuyingPowerItem>)
        fun populateFooter(commissionValue: String, estimatedTotal: String)
        fun populateFundTags(tags: List<FundTag>)
        fun populateQuoteInfo(ticker: String, price: String, priceChange: String, changeColor: Int, info: String, timeStamp: String)
        fun populateTaxLotMethods(taxLotMethods: List<Int>)

        fun setBuyAmountRuleText(ruleText: Int)
        fun setBuyAmountRuleValue(ruleValue: String)

        fun setFormattedAmount(amount: String)
        fun setFormattedReducedPositionAmount(amount: String)

        /**
         * Takes a dropdown position; the companion defines DROPDOWN_INDEX_BUY as 0 and
         * DROPDOWN_INDEX_SELL as 1.
         */
        fun setInstruction(instructionIndex: Int)
        fun setMarketValue(marketValue: String, shareCount: String)

        fun setSelectedDripOption(option: MutualFundTradeRequest.DivcapGains)
        fun setSelectedSellOption(option: SellOption)

        fun setTickerSearchError(error: SearchTickerError, ticker: String)

        fun showPreviewOrderErrorState(errorMessage: String)
        fun showPreviewOrderLoadingState()

        fun showTradingUnavailableState()
    }

    companion object {
        /**
         * These lowercase text fragments match the CLOSED_TO_NEW_INVESTORS and CLOSED_TO_INVESTORS
         * search errors by name.
         */
        const val SYMBOL_CLOSED_TO_NEW_INVESTORS_TEXT = "closed to new"
        const val SYMBOL_CLOSED_TO_INVESTORS_TEXT = "no"
        /**
         * Positions in the buy/sell dropdown, with buy first and sell second.
         */
        const val DROPDOWN_INDEX_BUY = 0
        const val DROPDOWN_INDEX_SELL = 1
    }
}
