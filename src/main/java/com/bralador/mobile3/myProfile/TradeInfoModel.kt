/*
 * Holds three trading-permission strings; isBlank is true only when each one is empty or
 * whitespace.
 */
package com.bralador.mobile3.myProfile

data class TradeInfoModel(val optionTradeLevel: String,
                          val futuresApproved: String,
                          val forexApproved: String) {
    fun isBlank() = optionTradeLevel.isBlank() && futuresApproved.isBlank() && forexApproved.isBlank()
}
