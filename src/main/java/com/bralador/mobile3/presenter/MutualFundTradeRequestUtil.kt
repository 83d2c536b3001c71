/*
 * Builds single-leg mutual fund trade requests for one symbol and switches the app's selected
 * account. Each of the three builders creates a request with a quantity of 1.0 and dividends and
 * capital gains set to REINVEST. They differ only in instruction, quantity type and the tax-lot
 * flag. updateCurrentAccount stores the new account in the account manager first and then
 * broadcasts the change as an event.
 */
package com.bralador.mobile3.presenter

import com.bralador.mobile.Base
import com.bralador.mobile.events.AccountChangeEvent
import com.bralador.mobile.model.LoginSession
import com.bralador.mobile3.mutualfunds.models.MutualFundTradeRequest

/**
 * Helper to construct mutual fund trade requests and to update the selected account
 */
object MutualFundTradeRequestUtil {

    /**
     * Buy request with one BUY leg counted in DOLLARS; the symbol is set both on the instrument
     * and on the request itself.
     */
    @JvmStatic
    fun createBuyTradeRequest(symbol: String): MutualFundTradeRequest {
        return MutualFundTradeRequest(
            orderLegCollection = listOf(
                MutualFundTradeRequest.OrderLegCollection(
                    instruction = MutualFundTradeRequest.Instruction.BUY,
                    instrument = MutualFundTradeRequest.Instrument(symbol = symbol),
                    quantity = 1.0,
                    quantityType = MutualFundTradeRequest.QuantityType.DOLLARS,
                    divcapGains = MutualFundTradeRequest.DivcapGains.REINVEST
                )
            ),
            symbol = symbol
        )
    }

    /**
     * Reduce-position sell, which sells a DOLLARS quantity and is the only builder here that sets
     * isTaxLotSell to true.
     */
    @JvmStatic
    fun createSellReducedTradeRequest(symbol: String): MutualFundTradeRequest {
        return MutualFundTradeRequest(
            orderLegCollection = listOf(
                MutualFundTradeRequest.OrderLegCollection(
                    instruction = MutualFundTradeRequest.Instruction.SELL,
                    instrument = MutualFundTradeRequest.Instrument(symbol = symbol),
                    quantity = 1.0,
                    quantityType = MutualFundTradeRequest.QuantityType.DOLLARS,
                    divcapGains = MutualFundTradeRequest.DivcapGains.REINVEST
                )
            ),
            isTaxLotSell = true,
            symbol = symbol
        )
    }

    /**
     * Close-position sell, which uses the ALL_SHARES quantity type and does not pass isTaxLotSell,
     * so that field keeps its constructor default.
     */
    @JvmStatic
    fun createSellClosedTradeRequest(symbol: String): MutualFundTradeRequest {
        return MutualFundTradeRequest(
            orderLegCollection = listOf(
                MutualFundTradeRequest.OrderLegCollection(
                    instruction = MutualFundTradeRequest.Instruction.SELL,
                    instrument = MutualFundTradeRequest.Instrument(symbol = symbol),
                    quantity = 1.0,
                    quantityType = MutualFundTradeRequest.QuantityType.ALL_SHARES,
                    divcapGains = MutualFundTradeRequest.DivcapGains.REINVEST
                )
            ),
            symbol = symbol
        )
    }

    /**
     * The account is assigned before the event is posted, so a handler that reads selectedAccount
     * when the AccountChangeEvent arrives sees the new account; the second event argument is
     * always null here.
     */
    @JvmStatic
    fun updateCurrentAccount(account: LoginSession.Account) {
        Base.getAccountManager().selectedAccount = account
        Base.postEvent(AccountChangeEvent(account, null))
    }
}
