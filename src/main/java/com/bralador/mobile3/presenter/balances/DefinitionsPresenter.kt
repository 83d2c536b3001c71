/*
 * Presenter that fetches balances definitions when a view attaches and turns them into the list of
 * items that one configured screen layout needs. Attaching shows a loading state and fires the
 * request. The response comes back later as an event-bus event handled by onDefinitionsReceived.
 * That handler either reports an error or resolves the layout name to a list of ids, looks each id
 * up in the response's definitions map, and passes the result to the view. The configured view
 * type decides whether the view gets a plain list or a two-column table. Both configuration
 * strings are parsed only when the response arrives, so they can still be changed until then.
 */
package com.bralador.mobile3.presenter.balances

import com.google.common.eventbus.Subscribe
import com.bralador.mobile.api.ApiFactory
import com.bralador.mobile3.base.BasePresenter
import com.bralador.xplat.core.BalancesDefinitions
import com.bralador.xplat.core.BalancesDefinitionsResponse
import com.bralador.xplat.core.ItemDefinition

open class DefinitionsPresenter : BasePresenter<DefinitionsContract.View>, DefinitionsContract.Presenter {

    /**
     * Must equal the name of a DefinitionViewsLayout constant when a response is handled. Enum
     * valueOf matches case-sensitively and throws IllegalArgumentException for any other string.
     */
    var definitionViewLayout: String
    /**
     * Must equal the name of a DefinitionViewType constant when a response is handled, for example
     * LIST or TWO_COLUMN_TABLE. Any other string makes valueOf throw.
     */
    var definitionViewType: String


    /**
     * Both values are only stored here. Nothing checks them until displayDefinitions parses them,
     * so a bad name fails at response time, not at construction.
     */
    constructor(
        definitionViewLayout: String = "",
        definitionViewType: String = ""
    ) : super() {
        this.definitionViewLayout = definitionViewLayout
        this.definitionViewType = definitionViewType
    }

    override fun attachView(view: com.bralador.mobile3.base.Contract.View) {
        super.attachView(view)
        // The non-null assertion relies on super.attachView having set view; if it did not, this
        // throws a NullPointerException before the request is sent. The loading state is set
        // before the request, so it comes before any response handling.
        this.view!!.displayLoadingState()

        // The response arrives through the event bus in onDefinitionsReceived
        ApiFactory.getInstance().contentServerApi.getBalancesDefinitions()
    }

    /**
     * Guava EventBus calls this method for each posted BalancesDefinitionsResponse, on a
     * subscriber registered with the bus. A null error counts as success even when
     * balancesDefinitions is itself null; that case ends up showing an empty list.
     */
    @Subscribe
    fun onDefinitionsReceived(balancesDefinitionsResponse: BalancesDefinitionsResponse) {
        if (balancesDefinitionsResponse.error == null) {
            displayDefinitions(balancesDefinitionsResponse.balancesDefinitions);
        } else {
            // The safe call means an error arriving after the view is gone is dropped silently.
            view?.displayErrorState();
        }
    }

    private fun displayDefinitions(definitions: BalancesDefinitions?) {
        // Example: a definitionViewLayout of "COMBINED_SUMMARY" parses to COMBINED_SUMMARY.
        // getItemDefinitionsList then reads viewsLayout.combinedSummary for it.
        val definitionViewsLayout = DefinitionsContract.DefinitionViewsLayout.valueOf(definitionViewLayout)
        val definitionViewType = DefinitionsContract.DefinitionViewType.valueOf(definitionViewType)

        val definitionsList = getItemDefinitionsList(definitionViewsLayout, definitions)
        // Both branches receive the same list; only the view method differs. Because this is an
        // exhaustive when over the enum, a new DefinitionViewType constant needs a branch here.
        when (definitionViewType) {
            DefinitionsContract.DefinitionViewType.LIST -> {
                view?.displayDefinitions(definitionsList)
            }
            DefinitionsContract.DefinitionViewType.TWO_COLUMN_TABLE -> {
                view?.displayTwoColumnTable(definitionsList)
            }
        }
    }

    /**
     * Public, so it can be called directly with an already parsed layout. A null
     * balancesDefinitions returns an empty list instead of failing.
     */
    fun getItemDefinitionsList(definitionViewLayout: DefinitionsContract.DefinitionViewsLayout, balancesDefinitions: BalancesDefinitions?): List<ItemDefinition> {

        if (balancesDefinitions == null)
            return emptyList()

        // Each layout constant selects exactly one field of viewsLayout. Because the when is used
        // as an expression, Kotlin requires it to be exhaustive, so adding a constant to
        // DefinitionViewsLayout fails to compile until a branch is added here. The ids are then
        // looked up in order. For example, if combinedSummary holds ids a, b, c and the
        // definitions map has only a and c, the result is the definitions for a then c. An id
        // listed twice yields its definition twice.
        val definitionsUid = when (definitionViewLayout) {
            DefinitionsContract.DefinitionViewsLayout.SINGLE_CASH_SUMMARY -> balancesDefinitions.viewsLayout.singleCashSummary
            DefinitionsContract.DefinitionViewsLayout.SINGLE_CASH_DETAIL_CASH -> balancesDefinitions.viewsLayout.singleCashDetailCash
            DefinitionsContract.DefinitionViewsLayout.SINGLE_CASH_DETAIL_POSITIONS -> balancesDefinitions.viewsLayout.singleCashDetailPositions
            DefinitionsContract.DefinitionViewsLayout.SINGLE_CASH_DETAIL_BUYING_POWER -> balancesDefinitions.viewsLayout.singleCashDetailBuyingPower
            DefinitionsContract.DefinitionViewsLayout.SINGLE_MARGIN_CASH_SUMMARY -> balancesDefinitions.viewsLayout.singleMarginCashSummary
            DefinitionsContract.DefinitionViewsLayout.SINGLE_MARGIN_DETAIL_CASH -> balancesDefinitions.viewsLayout.singleMarginDetailCash
            DefinitionsContract.DefinitionViewsLayout.SINGLE_MARGIN_DETAIL_POSITIONS -> balancesDefinitions.viewsLayout.singleMarginDetailPositions
            DefinitionsContract.DefinitionViewsLayout.SINGLE_MARGIN_DETAIL_MARGIN -> balancesDefinitions.viewsLayout.singleMarginDetailMargin
            DefinitionsContract.DefinitionViewsLayout.SINGLE_MARGIN_DETAIL_BUYING_POWER -> balancesDefinitions.viewsLayout.singleMarginDetailBuyingPower
            DefinitionsContract.DefinitionViewsLayout.COMBINED_SUMMARY -> balancesDefinitions.viewsLayout.combinedSummary
            DefinitionsContract.DefinitionViewsLayout.COMBINED_DETAIL_CASH -> balancesDefinitions.viewsLayout.combinedDetailCash
            DefinitionsContract.DefinitionViewsLayout.COMBINED_DETAIL_POSITIONS -> balancesDefinitions.viewsLayout.combinedDetailPositions
            DefinitionsContract.DefinitionViewsLayout.COMBINED_DETAIL_BUYING_POWER -> balancesDefinitions.viewsLayout.combinedDetailBuyingPower
            DefinitionsContract.DefinitionViewsLayout.COMBINED_DETAIL_MARGIN -> balancesDefinitions.viewsLayout.combinedDetailMargin
            DefinitionsContract.DefinitionViewsLayout.TRADE_TICKET_MUTUAL_FUND_DRIP -> balancesDefinitions.viewsLayout.tradeTicketMutualFundDrip
            DefinitionsContract.DefinitionViewsLayout.TRADE_TICKET_MUTUAL_FUND_HEADER -> balancesDefinitions.viewsLayout.tradeTicketMutualFundHeader
            DefinitionsContract.DefinitionViewsLayout.TRADE_TICKET_QUOTE -> balancesDefinitions.viewsLayout.tradeTicketQuote
            DefinitionsContract.DefinitionViewsLayout.TRADE_TICKET_QUOTE_LETTER_INDEX -> balancesDefinitions.viewsLayout.tradeTicketQuoteLetterIndex
            DefinitionsContract.DefinitionViewsLayout.TRADE_TICKET_STOCK_EDIT_CASH_ACCOUNT -> balancesDefinitions.viewsLayout.tradeTicketStockEditCashAccount
            DefinitionsContract.DefinitionViewsLayout.TRADE_TICKET_OPTION_EDIT_CASH_ACCOUNT -> balancesDefinitions.viewsLayout.tradeTicketOptionEditCashAccount
            DefinitionsContract.DefinitionViewsLayout.TRADE_TICKET_STOCK_REVIEW_CASH_ACCOUNT-> balancesDefinitions.viewsLayout.tradeTicketStockReviewCashAccount
            DefinitionsContract.DefinitionViewsLayout.TRADE_TICKET_OPTION_REVIEW_CASH_ACCOUNT -> balancesDefinitions.viewsLayout.tradeTicketOptionReviewCashAccount
            DefinitionsContract.DefinitionViewsLayout.TRADE_TICKET_STOCK_EDIT_MARGIN_ACCOUNT -> balancesDefinitions.viewsLayout.tradeTicketStockEditMarginAccount
            DefinitionsContract.DefinitionViewsLayout.TRADE_TICKET_OPTION_EDIT_MARGIN_ACCOUNT -> balancesDefinitions.viewsLayout.tradeTicketOptionEditMarginAccount
            DefinitionsContract.DefinitionViewsLayout.TRADE_TICKET_STOCK_REVIEW_MARGIN_ACCOUNT -> balancesDefinitions.viewsLayout.tradeTicketStockReviewMarginAccount
            DefinitionsContract.DefinitionViewsLayout.TRADE_TICKET_OPTION_REVIEW_MARGIN_ACCOUNT -> balancesDefinitions.viewsLayout.tradeTicketOptionReviewMarginAccount
            DefinitionsContract.DefinitionViewsLayout.TRADE_TICKET_TAX_LOT_METHOD -> balancesDefinitions.viewsLayout.tradeTicketTaxLotMethod
            DefinitionsContract.DefinitionViewsLayout.TRANSFER_FUNDS_CASH_ACCOUNT -> balancesDefinitions.viewsLayout.transferFundsCashAccount
            DefinitionsContract.DefinitionViewsLayout.TRANSFER_FUNDS_MARGIN_ACCOUNT -> balancesDefinitions.viewsLayout.transferFundsMarginAccount
            DefinitionsContract.DefinitionViewsLayout.SINGLE_CASH_ACCOUNT -> balancesDefinitions.viewsLayout.singleCashAccount
            DefinitionsContract.DefinitionViewsLayout.SINGLE_MARGIN_CASH_ACCOUNT -> balancesDefinitions.viewsLayout.singleMarginCashAccount
            DefinitionsContract.DefinitionViewsLayout.COMBINED_ACCOUNT -> balancesDefinitions.viewsLayout.combinedAccount
            DefinitionsContract.DefinitionViewsLayout.TRADE_TICKET_REVIEW_PINK_SHEET_OTC -> balancesDefinitions.viewsLayout.tradeTicketReviewPinkSheetOtc
            DefinitionsContract.DefinitionViewsLayout.TRADE_TICKET_MUTUAL_FUND_BREAKPOINT_MESSAGE -> balancesDefinitions.viewsLayout.tradeTicketMutualFundBreakpointMessage
            DefinitionsContract.DefinitionViewsLayout.CHECK_DEPOSIT_STATUS -> balancesDefinitions.viewsLayout.checkDepositStatus
            DefinitionsContract.DefinitionViewsLayout.QUOTE_DETAILS_SMART_TEXT -> balancesDefinitions.viewsLayout.quoteDetailsSmartText
            DefinitionsContract.DefinitionViewsLayout.BRACKET_ALERT -> balancesDefinitions.viewsLayout.bracketAlert
            DefinitionsContract.DefinitionViewsLayout.XRAY_SECTORS -> balancesDefinitions.viewsLayout.xraySectors
            DefinitionsContract.DefinitionViewsLayout.XRAY_TYPES -> balancesDefinitions.viewsLayout.xrayTypes
        }

        // Ids without a matching definition are skipped
        return definitionsUid.mapNotNull { uid -> balancesDefinitions.definitions[uid] }
    }
}
