/*
 * Drives a mutual fund buy/sell trade ticket: it loads fund data, listens for live quotes and
 * preview-order results, and keeps the view and a MutualFundTradeRequest in step with what the
 * user enters. attachView starts level-1 quotes for the symbol and starts the interactor, which
 * either reuses cached MutualFundData or fetches it. Results arrive through the @Subscribe
 * handlers, which fill the shared fields (quote, symbolDetails, position, previewOrderResponse)
 * and repaint the header, footer and review button. User actions change instruction, quantityType,
 * amount and divCapGains, and each one recomputes the footer and the review button. Review builds
 * a request from those fields and asks for a preview; a preview with no rejects leads to the
 * review-order screen, and the form flags stored in the request let restoreFormState rebuild the
 * ticket later.
 */
package com.bralador.mobile3.presenter

import com.google.common.eventbus.Subscribe
import com.bralador.mobile.AccountManager
import com.bralador.mobile.Base
import com.bralador.mobile.SubscriptionManager
import com.bralador.mobile.api.ApiFactory
import com.bralador.mobile.events.MDSQuoteErrorEvent
import com.bralador.mobile.events.QuoteUpdateEvent
import com.bralador.mobile.model.ApismPositions
import com.bralador.mobile.model.LoginSession
import com.bralador.mobile.model.Quote
import com.bralador.mobile.util.Format
import com.bralador.mobile.util.XplatUtils
import com.bralador.mobile3.R
import com.bralador.mobile3.base.BasePresenter
import com.bralador.mobile3.base.Contract
import com.bralador.mobile3.mutualfunds.interactor.MutualFundInteractor
import com.bralador.mobile3.mutualfunds.models.FundInformation
import com.bralador.mobile3.mutualfunds.models.MutualFundDetails
import com.bralador.mobile3.mutualfunds.models.MutualFundTradeRequest
import com.bralador.mobile3.mutualfunds.models.PreviewOrderResponse
import com.bralador.mobile3.presenter.MutualFundsTradeFormContract.SearchTickerError
import com.bralador.mobile3.presenter.MutualFundsTradeFormContract.SellOption
import com.bralador.mobile3.util.ColorUtils
import com.bralador.xplat.core.AssetSubType
import com.bralador.xplat.core.TaxLotMethod
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import java.util.Date

/**
 * If symbol is empty, attachView closes the fragment. If request is null, init builds a
 * placeholder buy request. If mutualFundData is non-null, initJob skips the fetch and repopulates
 * from it.
 */
class MutualFundsTradeFormPresenter(
        private var symbol: String = "",
        var request: MutualFundTradeRequest? = null,
        var mutualFundData: MutualFundInteractor.MutualFundData? = null) : BasePresenter<MutualFundsTradeFormContract.View>(),
        MutualFundsTradeFormContract.Presenter {

    /**
     * Set only by onQuote. The header fills its quote part only once both this and mutualFundData
     * are present, whichever arrives first.
     */
    var quote: Quote.MutualFund? = null
    /**
     * Stays empty until initCurrentLoginAccount finds a logged-in account. It is used for the
     * position lookup, the fetch and the preview call.
     */
    var accountId = ""
    var instruction = MutualFundTradeRequest.Instruction.BUY
    var mutualFundStaticDelegate = MutualFundStaticDelegate()
    var symbolDetails: MutualFundDetails? = null
    var subscriptionManager: SubscriptionManager? = null
    var apismPositions: ApismPositions? = null
    var accountManager: AccountManager? = null
    var fundInformation: FundInformation? = null
    var previewOrderResponse: PreviewOrderResponse? = null
    var isIraAccount = false
    var hasExistingPosition = false
    var isAdvancedSegment = false
    /**
     * Its meaning follows quantityType: dollars for a buy or a reduce-position sell.
     * calculateEstimatedTotal ignores it for an ALL_SHARES sell.
     */
    var amount = 0.0
    var divCapGains = MutualFundTradeRequest.DivcapGains.REINVEST
    var quantityType = MutualFundTradeRequest.QuantityType.DOLLARS
    var position: ApismPositions.ApismPosition? = null
    var taxLotMethod = TaxLotMethod.FIFO
    var selectedAccount: LoginSession.Account? = null
    /**
     * Decides what a side switch resets. onBuySelected clears the amount only when coming from
     * sell, and onSellSelected applies the sell defaults only when this is false.
     */
    var hasUserPreviouslySelectedSell = false
    var hasUserInputAmount = false
    var showShortTermRedemptionFee = false
    var showBreakpointMessage = false
    var showBackendLoadMessage = false
    /**
     * Copied from the quote's last price in populateHeader so it can be carried into the built
     * request.
     */
    var navLastPrice = 0.0
    /**
     * When true, populateEntireForm reapplies the stored preview result. clearPreviewOrderError
     * resets it.
     */
    private var hasUserPreviouslySelectedReview = false

    /**
     * The account is read first because the fetch needs accountId and whether the selected account
     * has an ownerType. Cached data goes straight to onMutualFundData with no new Job. The fetch
     * path dereferences request, which relies on init or onAccountChanged having created the
     * placeholder request.
     */
    var interactor: MutualFundInteractor = object : MutualFundInteractor() {
        override fun initJob() {
            view?.displayLoadingState()

            initCurrentLoginAccount()

            val data = mutualFundData

            if (data == null) {
                job = Job()
                fetchMutualFundData(selectedAccount?.ownerType != null, symbol, accountId, instruction, request!!)
            } else {
                onMutualFundData(data)
            }
        }

        // Called from dropView so that fetch and preview work stops with the view.
        override fun cancelJob() {
            coroutineContext.cancel()
        }
    }

    init {
        if (request == null) {
            // mock up a request for ui population only
            createDummyMutualFundTradeRequest()
        }
    }

    companion object {

        private const val ANALYTICS_PREFIX = "android:phone:trade:mutualfunds:"
        const val ACTION_TAG = ANALYTICS_PREFIX + "action"
        const val INDICATOR_TAG = ANALYTICS_PREFIX + "indicators"
        const val BUYING_POWER_MORE_INFO_TAG = ANALYTICS_PREFIX + "buying_power_more_info"
        const val DIVIDEND_MORE_INFO_TAG = ANALYTICS_PREFIX + "dividend_more_info"
        const val TAX_LOT_MORE_INFO_TAG = ANALYTICS_PREFIX + "tax_lot_more_info"
        const val REINVEST_TAG = ANALYTICS_PREFIX + "reinvest"
        const val DEPOSIT_TAG = ANALYTICS_PREFIX + "deposit"
        const val SELL_REVIEW_ORDER_TAG = ANALYTICS_PREFIX + "sell_review_order"
        const val BUY_REVIEW_ORDER_TAG = ANALYTICS_PREFIX + "buy_review_order"
        const val CLOSE_POSITION_TAG = ANALYTICS_PREFIX + "close_position"
        const val FUND_INFO_TAG = ANALYTICS_PREFIX + "fundinfo"
        const val REDUCE_POSITION_TAG = ANALYTICS_PREFIX + "reduce_position"
        const val SELL_BACK_BUTTON_TAG = ANALYTICS_PREFIX + "sell_back"
        const val BUY_BACK_BUTTON_TAG = ANALYTICS_PREFIX + "buy_back"
        const val NO_LOAD_INDICATOR_VALUE = "noload"

        /**
         * Money paid out is shown negative; for example, a buy of 1000 with a commission of 5
         * shows an estimated total of formatCurrency(-1005).
         */
        private const val NEGATIVE_DIRECTION = -1

        /**
         * Entering sell for the first time selects close position, which sells all shares.
         */
        private val DEFAULT_SELL_OPTION = SellOption.CLOSE_POSITION
        private val DEFAULT_SELL_QUANTITY_TYPE = MutualFundTradeRequest.QuantityType.ALL_SHARES
    }


    /**
     * super.attachView runs first so that this.view is set before use. The subscription comes
     * before initJob, so quotes and fund data can arrive in either order, which populateHeader
     * handles. The close on an empty symbol does not stop the steps that follow.
     */
    override fun attachView(view: Contract.View) {
        super.attachView(view)
        if (symbol == "") {
            this.view?.closeFragment()
        }
        subscribeSymbol()
        interactor.initJob()
        this.view?.attachListeners()
        ApiFactory.getInstance().contentServerApi.getMoneyMarketRules()
    }

    /**
     * When logged out, this returns early and selectedAccount and accountId keep their earlier
     * values. Later code that uses selectedAccount!! depends on an account having been set.
     */
    private fun initCurrentLoginAccount() {
        accountManager = Base.getAccountManager()
        if(!accountManager!!.isLoggedIn) return
        selectedAccount = accountManager!!.selectedAccount
        accountId = accountManager!!.selectedAccount.id
    }

    /**
     * Listeners are detached through view before super.dropView runs; then the interactor job is
     * cancelled and the quote subscription removed.
     */
    override fun dropView() {
        view?.detachListeners()

        super.dropView()
        interactor.cancelJob()

        unsubscribeSymbol()
    }

    private fun subscribeSymbol() {
        subscriptionManager = Base.getSubscriptionManager()
        subscriptionManager?.subscribe(this)
        subscriptionManager?.addLevel1Immediately(this, symbol)
    }

    private fun unsubscribeSymbol() {
        subscriptionManager?.unsubscribe(this)
        subscriptionManager?.removeLevel1Immediately(this, symbol)
    }

    /**
     * Called both after fund data loads and on every quote update. The checks run in order: a fund
     * not offered shows NOT_OFFERED, missing details show the unavailable state, and only with a
     * quote does it fill the price, tags and fee flags.
     */
    fun populateHeader() {
        // Continue waiting on mutual fund data
        if (mutualFundData == null) return;

        if (symbolDetails != null && !symbolDetails!!.isFundFound()) {
            view?.setTickerSearchError(SearchTickerError.NOT_OFFERED, symbol)
            view?.hideLoadingState()
            return
        }

        // If there is an error fetching symbol details, show the unavailable state
        if (symbolDetails == null) {
            showTradingApiUnavailable()
            return
        }

        val localQuote = quote
        if (localQuote != null) {

            view?.hideLoadingState()

            // A fund closed to all investors takes priority over one closed only to new investors;
            // otherwise any earlier ticker error is cleared.
            if (isFundClosedToInvestors()) {
                view?.setTickerSearchError(SearchTickerError.CLOSED_TO_INVESTORS, symbol)
            } else if (isFundClosedToNewInvestors()) {
                view?.setTickerSearchError(SearchTickerError.CLOSED_TO_NEW_INVESTORS, symbol)
            } else {
                view?.clearTicketSearchError()
            }

            // The display is the trade time followed by the trade date, joined by a space.
            val dateTime = Format.formatTimeStampWithAMPM(Date(localQuote.tradeTimestamp), Format.DF_TIME_SEC_AMPM) +
                    " " + Format.formatTimeStampWithAMPM(Date(localQuote.tradeTimestamp), Format.DF_DATE)

            view?.apply {
                // A plus sign is added only for a positive change. The percentage uses the
                // absolute value, so the sign shows only on the change and through the color.
                populateQuoteInfo(localQuote.ticker,
                        Format.formatCurrency(localQuote.last, localQuote.last),
                        String.format("%s%s%s", if (localQuote.change > 0) "+" else "",
                                Format.formatNumber(localQuote.change),
                                " (" + Format.formatPercentage(Math.abs(localQuote.changePercent.toDouble())) + ")"),
                        ColorUtils.getTextChangeColor(localQuote.change),
                                localQuote.actualDescription,
                                dateTime)
            }

            view?.populateFundTags(mutualFundStaticDelegate.getMutualFundTags(localQuote))

            //Fund Overview available
            if (localQuote.isFundOverviewAvailable && symbolDetails != null && symbolDetails!!.isFundFound()) {
                fundInformation = mutualFundStaticDelegate.getMutualFundInformationAndFees(symbol, localQuote, symbolDetails!!)
            }

            navLastPrice = localQuote.last
            // The fee notice needs the NTF flag, a non-money-market fund and a non-SDBA account;
            // selectedAccount!! requires a logged-in account.
            showShortTermRedemptionFee = localQuote.getNTFFlag() && !localQuote.isMoneyMarketFund && !selectedAccount!!.isSdba
            showBackendLoadMessage = symbolDetails?.mutualFundImposedFees?.csdcChargePercentage ?: 0.0 > 0

        }
    }

    /**
     * Picks one of four minimum-purchase labels from the IRA and existing-position flags.
     */
    val ruleText: Int
        get() {
            // determine the rule text to display based on position / account type
            return if (isIraAccount && hasExistingPosition) {
                R.string.subsequent_ira_minimum_purchase
            } else if (isIraAccount && !hasExistingPosition) {
                R.string.initial_ira_minimum_purchase
            } else if (hasExistingPosition) {
                R.string.subsequent_minimum_purchase
            } else {
                R.string.initial_minimum_purchase
            }
        }

    /**
     * Makes the same four-way choice as ruleText, but returns the matching amount, or "--" until
     * symbolDetails is loaded.
     */
    val amountValueRuleText: String
        get() {
            if (symbolDetails != null) {
                return if (isIraAccount && hasExistingPosition) {
                    Format.formatCurrency(symbolDetails!!.mutualFundInformation.iraSubsequentAmount)
                } else if (isIraAccount && !hasExistingPosition) {
                    Format.formatCurrency(symbolDetails!!.mutualFundInformation.iraInitialMinimumAmount)
                } else if (hasExistingPosition) {
                    Format.formatCurrency(symbolDetails!!.mutualFundInformation.subsequentAmount)
                } else {
                    Format.formatCurrency(symbolDetails!!.mutualFundInformation.initialMinimumAmount)
                }
            }
            return "--"
        }

    /**
     * Normalizes the typed text by parsing it, formatting it and stripping grouping commas; for
     * example, a formatted "1,234.50" becomes "1234.50". A zero result empties the field rather
     * than showing zero.
     */
    override fun onDonePressedOnAmount(amount: String) {
        val formattedNumber = Format.formatNumber(Format.parseDouble(amount))
        var newFormattedAmount = formattedNumber.replace(",", "")
        //0.00 is not a real amount
        if (newFormattedAmount == "0.00") {
            newFormattedAmount = ""
        }
        view?.setFormattedAmount(newFormattedAmount)
    }

    /**
     * Applies the same normalization as onDonePressedOnAmount, but to the reduce-position field.
     */
    override fun onDonePressedOnReducePositionAmount(amount: String) {
        val formattedNumber = Format.formatNumber(Format.parseDouble(amount))
        var newFormattedAmount = formattedNumber.replace(",", "")
        // 0.00 is not a real amount
        if (newFormattedAmount == "0.00") {
            newFormattedAmount = ""
        }
        view?.setFormattedReducedPositionAmount(newFormattedAmount)
    }

    override fun onSearchClicked() {
        // Dropping the request means a newly searched symbol does not inherit this ticket's saved
        // state.
        request = null
        view?.goToSearchSymbol()
    }

    /**
     * A buy always trades in dollars. A typed amount is written back only if the user entered one.
     * The breakpoint message is shown when the fund has a sales load percentage above zero.
     * Clearing the sell flag makes the next sell start from its defaults.
     */
    override fun onBuySelected() {
        view?.reportAnalyticsLinkClick(ACTION_TAG)

        if (hasUserPreviouslySelectedSell) {
            clearAmount()
            clearPreviewOrderError()
        }

        instruction = MutualFundTradeRequest.Instruction.BUY

        quantityType = MutualFundTradeRequest.QuantityType.DOLLARS
        view?.showBuyUI()
        view?.hideSellUI()
        if (hasUserInputAmount) {
            view?.setFormattedAmount(Format.formatNumber(amount).replace(",", ""))
        }
        view?.setBuyAmountRuleText(ruleText)
        view?.setBuyAmountRuleValue(amountValueRuleText)


        populateDripSection(divCapGains)
        view?.populateBuyingPower(mutualFundStaticDelegate.getBuyingPowerTotals())
        if(symbolDetails != null) {
            showBreakpointMessage = symbolDetails!!.mutualFundImposedFees.salesPercentage > 0
        }
        hasUserPreviouslySelectedSell = false
        updateReviewButtonState()

    }

    /**
     * On a first entry to sell, the form switches to ALL_SHARES, clears the amount and any preview
     * error. When the flag is already set, as restoreFormState does for a saved sell, the saved
     * quantityType is kept and mapped to its option. The tax lot method is fixed to the account's
     * method: one choice, with selection disabled.
     */
    override fun onSellSelected() {
        view?.reportAnalyticsLinkClick(ACTION_TAG)
        if(hasUserPreviouslySelectedSell == false) {
            quantityType = DEFAULT_SELL_QUANTITY_TYPE
            clearAmount()
            clearPreviewOrderError()
        }

        instruction = MutualFundTradeRequest.Instruction.SELL

        view?.hideBuyUI()
        view?.showSellUI()
        when (quantityType) {
            MutualFundTradeRequest.QuantityType.ALL_SHARES -> {
                view?.setSelectedSellOption(DEFAULT_SELL_OPTION)

            }
            MutualFundTradeRequest.QuantityType.DOLLARS -> {
                view?.setSelectedSellOption(SellOption.REDUCE_POSITION)
            }
            else -> {}
        }
        view?.setMarketValue(Format.formatCurrency(position?.marketValue?:0.0),
                     Format.formatQuantity(position?.quantity?:0.0))

        // selectedAccount!! throws if no account was loaded.
        taxLotMethod = (selectedAccount!!).mutualFundTaxLotMethod
        view?.populateTaxLotMethods(listOf(XplatUtils.getTaxLotMethodDisplay(taxLotMethod)))
        view?.disableTaxLotSelection()

        if (hasUserInputAmount) {
            view?.setFormattedReducedPositionAmount(Format.formatNumber(amount).replace(",", ""))
        }
        hasUserPreviouslySelectedSell = true
        // The breakpoint message applies only to buys, so it is turned off here.
        showBreakpointMessage = false
        updateReviewButtonState()
        populateCommission()
    }

    /**
     * Only a standard-segment user without a position may choose a dividend option; the other
     * three cases get a fixed message instead.
     */
    fun populateDripSection(option: MutualFundTradeRequest.DivcapGains) {
        if (isAdvancedSegment && hasExistingPosition) {
            view?.showDripMessage(R.string.mutual_fund_drip_adv_seg_subsequent_purchase)
            view?.hideDripSelectionUI()
        } else if (isAdvancedSegment) {
            view?.showDripMessage(R.string.mutual_fund_drip_adv_seg_initial_purchase)
            view?.hideDripSelectionUI()
        } else if (hasExistingPosition) {
            view?.showDripMessage(R.string.mutual_fund_drip_subsequent_purchase)
            view?.hideDripSelectionUI()
        } else {
            view?.showDripSelectionUI()
            view?.setSelectedDripOption(option)
            view?.hideDripMessage()
        }

    }

    override fun onDripInfoClicked() {
        view?.reportAnalyticsLinkClick(DIVIDEND_MORE_INFO_TAG)
        view?.openDripDefinitions()
    }

    override fun onTaxLotMethodInfoClicked() {
        view?.reportAnalyticsLinkClick(TAX_LOT_MORE_INFO_TAG)
        view?.openTaxLotMethodDefinitions()
    }

    /**
     * The chosen option is kept in divCapGains and goes into the next built request.
     */
    override fun onDripOptionSelected(option: MutualFundTradeRequest.DivcapGains) {
        when (option) {
            MutualFundTradeRequest.DivcapGains.REINVEST -> view?.reportAnalyticsLinkClick(REINVEST_TAG)
            MutualFundTradeRequest.DivcapGains.PAYOUT -> view?.reportAnalyticsLinkClick(DEPOSIT_TAG)
            else -> {
                //NO-OP
            }
        }
        view?.setSelectedDripOption(option)
        divCapGains = option
    }

    override fun onFundInfoClicked() {
        view?.reportAnalyticsLinkClick(FUND_INFO_TAG)
        fundInformation?.let {
            view?.goToFundInfo(it)
        }
    }

    override fun onHeaderInfoClicked() {
        view?.reportAnalyticsLinkClick(INDICATOR_TAG)
        view?.openHeaderDefinitions()
    }

    override fun onBuyingPowerInfoClicked() {
        view?.reportAnalyticsLinkClick(BUYING_POWER_MORE_INFO_TAG)
        view?.openBuyingPowerDefinitions()
    }

    /**
     * The amount is written back in normalized form to the field of the active side before the
     * preview starts. A completed or cancelled Job cannot start new child coroutines, so a fresh
     * one is set first. createMutualFundTradeRequest()!! requires that a request exists.
     */
    override fun onReviewButtonClicked() {

        when (instruction) {
            MutualFundTradeRequest.Instruction.BUY -> view?.reportAnalyticsLinkClick(BUY_REVIEW_ORDER_TAG)
            MutualFundTradeRequest.Instruction.SELL -> view?.reportAnalyticsLinkClick(SELL_REVIEW_ORDER_TAG)
            else -> {}
        }
        hasUserPreviouslySelectedReview = true
        if(instruction == MutualFundTradeRequest.Instruction.BUY){
            view?.setFormattedAmount(Format.formatNumber(amount).replace(",", ""))
        } else {
            view?.setFormattedReducedPositionAmount(Format.formatNumber(amount).replace(",", ""))
        }
        view?.showPreviewOrderLoadingState()

        if(interactor.job.isCompleted || interactor.job.isCancelled) {
            interactor.job = Job()
        }
        interactor.updatePreviewOrder(accountId, createMutualFundTradeRequest()!!)
    }

    /**
     * Close position clears any typed amount and sells ALL_SHARES. Reduce position switches to a
     * dollar amount. Both refresh the footer and the review button.
     */
    override fun onSellOptionSelected(option: SellOption) {
        when (option) {
            SellOption.CLOSE_POSITION -> {
                view?.reportAnalyticsLinkClick(CLOSE_POSITION_TAG)
                clearAmount()
                quantityType = MutualFundTradeRequest.QuantityType.ALL_SHARES
                view?.hideReducePositionUI()
            }
            SellOption.REDUCE_POSITION -> {
                view?.reportAnalyticsLinkClick(REDUCE_POSITION_TAG)
                quantityType = MutualFundTradeRequest.QuantityType.DOLLARS
                view?.showReducePositionUI()
            }
            else -> {}
        }

        populateCommission()
        updateReviewButtonState()
    }

    /**
     * Empty text counts as zero and as no user input, which keeps the review button disabled for
     * buys and dollar sells.
     */
    override fun onAmountTextChanged(enteredAmount: String) {
        amount = if (enteredAmount.isNotEmpty()) Format.parseDouble(enteredAmount) else 0.0
        hasUserInputAmount = enteredAmount.isNotEmpty()
        updateReviewButtonState()
        populateCommission()
    }

    /**
     * The data is stored first so that populateHeader does not return early. hasExistingPosition
     * must be known before the action selection and the saved-state restore. The restore runs
     * onBuySelected or onSellSelected, and the footer and any earlier preview result are then
     * reapplied.
     */
    fun populateEntireForm(mutualFundData: MutualFundInteractor.MutualFundData){

        this.mutualFundData = mutualFundData
        symbolDetails = mutualFundData.symbolDetails
        isIraAccount = mutualFundData.isIRAAccount ?: false
        isAdvancedSegment = selectedAccount?.isOrange ?: false
        previewOrderResponse = mutualFundData.previewOrderResponse
        hasExistingPosition = getExistingPosition()

        view?.hidePreviewOrderError()
        populateHeader()
        populateActionSelection()

        request?.let { restoreFormState(it) }
        populateCommission()
        if(hasUserPreviouslySelectedReview) {
            updatePreviewOrderUI(previewOrderResponse)
        }
    }

    /**
     * With no preview, the commission shows as "--" and the total uses zero. Otherwise the
     * commission is shown negative; for example, a commission of 4.95 shows as
     * formatCurrency(-4.95).
     */
    fun populateCommission(){
        if(previewOrderResponse == null) {
            view?.populateFooter("--", calculateEstimatedTotal(0.0))
        } else {
            val commission = previewOrderResponse!!.getCommission()
            val commissionMultiplier = NEGATIVE_DIRECTION * commission
            view?.populateFooter(Format.formatCurrency(commissionMultiplier), calculateEstimatedTotal(commission))
        }
    }

    /**
     * Also called directly by initJob when cached data exists.
     */
    @Subscribe
    fun onMutualFundData(mutualFundData: MutualFundInteractor.MutualFundData){
        populateEntireForm(mutualFundData)
    }

    /**
     * Reads only the first order leg and throws if the leg list is empty. The flags are restored
     * before onBuySelected or onSellSelected runs, so those methods see the saved state.
     * setInstruction uses 0 for buy and 1 for sell.
     */
    private fun restoreFormState(myRequest: MutualFundTradeRequest) {
        val firstOrderLeg = myRequest.orderLegCollection[0]

        quantityType = firstOrderLeg.quantityType

        hasUserPreviouslySelectedReview = myRequest.hasUserPreviouslySelectedReview
        hasUserPreviouslySelectedSell = myRequest.hasUserPreviouslySelectedSell

        hasUserInputAmount = myRequest.hasUserInputAmount

        if(hasUserInputAmount){
            amount = firstOrderLeg.quantity
        } else {
            clearAmount()
        }

        if (firstOrderLeg.instruction == MutualFundTradeRequest.Instruction.BUY) {
            divCapGains = firstOrderLeg.divcapGains ?: MutualFundTradeRequest.DivcapGains.REINVEST
            view?.setInstruction(0)
            onBuySelected()
        } else {
            view?.setInstruction(1)
            onSellSelected()
        }
    }

    /**
     * Buy: -(amount + commission), for example -(1000 + 5) = -1005. Dollar sell: amount -
     * commission, for example 500 - 5 = 495. Sell all: marketValue - commission, using 0 when
     * there is no position. Any other combination falls back to the plain amount.
     */
    private fun calculateEstimatedTotal(commission: Double): String {
        when (instruction) {

            MutualFundTradeRequest.Instruction.BUY -> return Format.formatCurrency(NEGATIVE_DIRECTION * (amount + commission))

            MutualFundTradeRequest.Instruction.SELL -> when (quantityType) {
                MutualFundTradeRequest.QuantityType.DOLLARS -> return Format.formatCurrency(amount - commission)

                MutualFundTradeRequest.QuantityType.ALL_SHARES -> {
                    return Format.formatCurrency((position?.marketValue ?: 0.0) - commission)
                }
                else -> {}
            }
            else -> {}
        }
        return Format.formatCurrency(amount)
    }

    /**
     * As a side effect, this caches apismPositions and the matching position. A fund counts as
     * held only on an exact symbol match.
     */
    private fun getExistingPosition(): Boolean {
        apismPositions = mutualFundStaticDelegate.getApismPositions(accountId)
        position = apismPositions?.fundPositions?.find {
            it?.symbol?.contentEquals(symbol) ?: false
        }
        return position != null
    }

    fun populateActionSelection(){
        if(hasExistingPosition) {
            view?.enableActionSelection()
        } else {
            view?.disableActionSelection()
        }
    }

    /**
     * Quotes for other tickers are ignored. A quote without Markit details triggers a detail load
     * but is still used at once. The cast throws if the quote is not a mutual fund quote.
     */
    @Subscribe
    fun onQuote(event: QuoteUpdateEvent) {
        if (event.quote.ticker == symbol) {
            //Ensures quote has MarkIt details
            if (!event.quote.hasMarkitLookup()) {
                subscriptionManager?.loadQuoteDetails(event.quote)
            }

            quote = event.quote as Quote.MutualFund
            populateHeader()
        }
    }

    @Subscribe
    fun onQuoteNotFound(event: MDSQuoteErrorEvent) {
        // An error that names only other symbols leaves this form as it is.
        if (event.symbols?.contains(symbol) != false) {
            // A null symbols list makes the comparison not false, so the form also goes
            // unavailable in that case.
            showTradingApiUnavailable()
        }
    }

    /**
     * Clearing mutualFundData makes later populateHeader calls return early until initJob loads
     * data again.
     */
    private fun showTradingApiUnavailable() {
        view?.showTradingUnavailableState()
        symbol = ""
        request = null
        mutualFundData = null
    }

    private fun createDummyMutualFundTradeRequest() {
        request = MutualFundTradeRequestUtil.createBuyTradeRequest(symbol)
    }

    /**
     * Only a request that already exists is rebuilt from the current fields; otherwise this
     * returns null. The form flags stored here are what restoreFormState reads back.
     */
    private fun createMutualFundTradeRequest(): MutualFundTradeRequest? {

        if (request != null) {
            request = MutualFundTradeRequest(
                    orderLegCollection = listOf(MutualFundTradeRequest.OrderLegCollection(
                            instruction = instruction,
                            instrument = MutualFundTradeRequest.Instrument(symbol = symbol),
                            quantity = amount,
                            quantityType = quantityType,
                            divcapGains = divCapGains)),
                    taxLotMethod = taxLotMethod,
                    assetSubType = (quote?.assetSubType ?: AssetSubType.NONE),
                    marketValue = (position?.marketValue ?: 0.00),
                    accountName = (selectedAccount?.displayName ?: ""),
                    positionQuantity = position?.quantity ?: 0.00,
                    navLastPrice = navLastPrice,
                    showShortTermRedemptionFee = showShortTermRedemptionFee,
                    showBreakpointMessage = showBreakpointMessage,
                    showBackendLoadMessage = showBackendLoadMessage,
                    hasUserPreviouslySelectedReview = hasUserPreviouslySelectedReview,
                    hasUserPreviouslySelectedSell = hasUserPreviouslySelectedSell,
                    hasUserInputAmount = hasUserInputAmount,
                    commissions = Format.formatCurrency(NEGATIVE_DIRECTION * (previewOrderResponse?.getCommission() ?: 0.0)),
                    estimatedTotal = calculateEstimatedTotal(previewOrderResponse?.getCommission() ?: 0.0))
        }
        return request
    }

    /**
     * Each read rebuilds the request from the current form state.
     */
    override val mutualFundRequest: MutualFundTradeRequest?
        get() = createMutualFundTradeRequest()

    override val mutualFundsData: MutualFundInteractor.MutualFundData?
        get() = mutualFundData

    /**
     * Reloads only when the account manager's selection differs from the cached account. A
     * placeholder request is created because initJob's fetch dereferences request.
     */
    override fun onAccountChanged(){
        if((accountManager?.selectedAccount?.id) != selectedAccount?.id){
            mutualFundData = null
            createDummyMutualFundTradeRequest()
            interactor.initJob()
        }
    }

    /**
     * Reports the back tag for the side that is currently active.
     */
    override fun reportAnalyticsOnBackPressed(){
        when (instruction) {
            MutualFundTradeRequest.Instruction.BUY -> {
                view?.reportAnalyticsLinkClick(BUY_BACK_BUTTON_TAG)
                null
            }
            MutualFundTradeRequest.Instruction.SELL -> {
                view?.reportAnalyticsLinkClick(SELL_BACK_BUTTON_TAG)
                null
                }
            else -> null
        } ?: return
    }

    /**
     * Enabled only with an amount (a sell of all shares counts even at zero), loaded fund details,
     * a fund not closed to investors, and, for a fund closed to new investors, an existing
     * position. For example, close position with amount 0 on an open fund is enabled.
     */
    fun updateReviewButtonState() {
        val fundSymbolFound = symbolDetails != null
        val hasAmount = (amount != 0.0) || (instruction == MutualFundTradeRequest.Instruction.SELL && quantityType == MutualFundTradeRequest.QuantityType.ALL_SHARES)

        if (hasAmount && fundSymbolFound && !isFundClosedToInvestors() && !(!hasExistingPosition && isFundClosedToNewInvestors())) {
            view?.enableReviewButton()
        } else {
            view?.disableReviewButton()
        }
    }

    /**
     * A null response shows the unavailable state. The response is also stored in mutualFundData
     * so that a later repopulation reapplies it. With no rejects, the request is rebuilt before
     * going to review so that it holds the current commission and total.
     */
    @Subscribe
    fun onPreviewOrderResponse(previewOrderEvent: MutualFundInteractor.PreviewOrderEvent): Unit? {

        if(previewOrderEvent.previewOrderResponse == null ){
            return updatePreviewOrderUI(null)
        }
        //Adds preview order to mutual fund data to update in case user input data and returns back
        mutualFundData?.previewOrderResponse = previewOrderEvent.previewOrderResponse
        previewOrderResponse = previewOrderEvent.previewOrderResponse

        if(previewOrderEvent.previewOrderResponse.orderValidationResult?.rejects.isNullOrEmpty()) {
            view?.hidePreviewOrderError()

            createMutualFundTradeRequest()
            return view?.goToReviewOrder()
        } else {
            return updatePreviewOrderUI(previewOrderEvent.previewOrderResponse)
        }
    }

    /**
     * Rejects are joined by a blank line, and a reject without a message adds an empty entry.
     */
    private fun updatePreviewOrderUI(previewOrderResponse: PreviewOrderResponse?) = when {

        previewOrderResponse == null -> {
            view?.showTradingUnavailableState()
        }

        previewOrderResponse.orderValidationResult?.rejects.isNullOrEmpty() -> {
            view?.hidePreviewOrderLoadingState()
        }

        else -> {
          view?.showPreviewOrderErrorState(previewOrderResponse.orderValidationResult?.rejects?.joinToString(separator = "\n\n"){data -> data?.activityMessage ?: ""} ?: "Unknown error")
        }
    }

    /**
     * Compared ignoring case. When details are missing, the nullable receiver makes equals return
     * false, so the fund counts as open.
     */
    private fun isFundClosedToInvestors(): Boolean {
        return symbolDetails?.mutualFundInformation?.openForInvestment.equals("no", true)
    }

    private fun isFundClosedToNewInvestors(): Boolean {
        return symbolDetails?.mutualFundInformation?.openForInvestment.equals("closed to new", true)
    }

    private fun getFormattedReuqestAmount(): String {
        val formattedNumber = Format.formatNumber(Format.parseDouble(request!!.orderLegCollection.get(0).quantity.toString()))
        return formattedNumber.replace(",", "")
    }

    /**
     * Resets both the stored value and the input flag, so the review button and the footer treat
     * the amount as not entered.
     */
    private fun clearAmount() {
        amount = 0.0
        hasUserInputAmount = false
        view?.clearAmountFields()
    }

    /**
     * Also drops the flag that would reapply an old preview result on the next repopulation.
     */
    private fun clearPreviewOrderError() {
        hasUserPreviouslySelectedReview = false
        view?.hidePreviewOrderError()
    }

}
