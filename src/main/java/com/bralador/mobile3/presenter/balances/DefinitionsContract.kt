package com.bralador.mobile3.presenter.balances

import com.bralador.mobile3.base.Contract
import com.bralador.xplat.core.ItemDefinition

/**
 *  A generic interface for displaying a list of term definitions.
 *  The view can display the definitions in a two column table or a simple list.
 */
interface DefinitionsContract : Contract {

    /**
     * There are two rendering modes, matching the two View methods below.
     */
    enum class DefinitionViewType {LIST, TWO_COLUMN_TABLE}

    /**
     * Each constant names one screen or section whose term definitions are shown, grouped by
     * single cash, single margin and combined accounts, trade tickets, transfers and other
     * screens.
     */
    enum class DefinitionViewsLayout {
        SINGLE_CASH_ACCOUNT, SINGLE_CASH_SUMMARY,
        SINGLE_CASH_DETAIL_CASH, SINGLE_CASH_DETAIL_POSITIONS,
        SINGLE_CASH_DETAIL_BUYING_POWER, SINGLE_MARGIN_CASH_ACCOUNT, SINGLE_MARGIN_CASH_SUMMARY,
        SINGLE_MARGIN_DETAIL_CASH, SINGLE_MARGIN_DETAIL_POSITIONS,
        SINGLE_MARGIN_DETAIL_MARGIN, SINGLE_MARGIN_DETAIL_BUYING_POWER,
        COMBINED_ACCOUNT, COMBINED_SUMMARY,
        COMBINED_DETAIL_CASH, COMBINED_DETAIL_POSITIONS,
        COMBINED_DETAIL_BUYING_POWER, COMBINED_DETAIL_MARGIN, TRADE_TICKET_MUTUAL_FUND_DRIP,
        TRADE_TICKET_MUTUAL_FUND_HEADER, TRADE_TICKET_QUOTE, TRADE_TICKET_QUOTE_LETTER_INDEX,
        TRADE_TICKET_STOCK_EDIT_CASH_ACCOUNT, TRADE_TICKET_STOCK_REVIEW_CASH_ACCOUNT,
        TRADE_TICKET_OPTION_EDIT_CASH_ACCOUNT, TRADE_TICKET_OPTION_REVIEW_CASH_ACCOUNT,
        TRADE_TICKET_STOCK_EDIT_MARGIN_ACCOUNT, TRADE_TICKET_STOCK_REVIEW_MARGIN_ACCOUNT,
        TRADE_TICKET_OPTION_EDIT_MARGIN_ACCOUNT, TRADE_TICKET_OPTION_REVIEW_MARGIN_ACCOUNT,
        TRADE_TICKET_REVIEW_PINK_SHEET_OTC, TRADE_TICKET_TAX_LOT_METHOD,
        TRANSFER_FUNDS_CASH_ACCOUNT, TRANSFER_FUNDS_MARGIN_ACCOUNT, TRADE_TICKET_MUTUAL_FUND_BREAKPOINT_MESSAGE,
        CHECK_DEPOSIT_STATUS, QUOTE_DETAILS_SMART_TEXT, BRACKET_ALERT, XRAY_SECTORS, XRAY_TYPES
    }


    /**
     * Presenter adds no methods of its own and is bound to the base Contract.View rather than to
     * View.
     */
    interface Presenter : Contract.Presenter<Contract.View>

    /**
     * A view implements both display methods so either layout can be requested for the same list
     * of ItemDefinition.
     */
    interface View: Contract.View {
        /**
         * Used to display a list of definitions in the view
         * @param definitionList
         */
        fun displayDefinitions(definitionList: List<ItemDefinition>)

        /**
         * Used to display a two columns table of definitions
         * @param definitionList is the definitions
         */
        fun displayTwoColumnTable(definitionList: List<ItemDefinition>)
    }
}
