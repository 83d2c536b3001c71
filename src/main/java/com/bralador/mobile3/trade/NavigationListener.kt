/*
 * Declares the callback through which trade screens ask their host to open one of the listed
 * destinations, optionally with an order id.
 */
package com.bralador.mobile3.trade

interface NavigationListener {
    enum class TradeNavigation {
        MUTUAL_FUND,
        OPTIONS,
        STOCK,
        SEARCH_SYMBOL,
        TRADE_REVIEW,
        MUTUAL_FUND_TRADE_REVIEW,
        DRIP_DEFINITIONS,
        TAX_LOT_METHOD_DEFINITIONS,
        BUYING_POWER_DEFINITIONS,
        ORDER_LIST,
        MUTUAL_FUND_HEADER_DEFINITIONS
    }

    fun goToFragment(destination: TradeNavigation, orderId: String? = null)
}
