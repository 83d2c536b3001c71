/*
 * Converts xplat core values into what the app uses. Market session strings become
 * MarketSessionType constants. Tax-lot methods become string resource ids for display.
 */
package com.bralador.mobile.util

import com.google.common.base.Strings
import com.bralador.mobile.api.R
import com.bralador.xplat.core.MarketSessionType
import com.bralador.xplat.core.TaxLotMethod

object XplatUtils {

    fun getMarketSession(session: String): MarketSessionType {
        return when {
            // A null or empty session counts as the regular market.
            Strings.isNullOrEmpty(session) -> MarketSessionType.REGULAR_MARKET
            // Matching ignores case, so "PREMARKET" also gives PRE_MARKET. Any other unrecognised
            // text, such as "Extended", falls through to AFTER_MARKET.
            session.equals("Premarket", ignoreCase = true) ->
                MarketSessionType.PRE_MARKET
            session.equals("Regularmarket", ignoreCase = true) ->
                MarketSessionType.REGULAR_MARKET
            session.equals("Postmarket", ignoreCase = true) ->
                MarketSessionType.POST_MARKET
            else -> MarketSessionType.AFTER_MARKET
        }
    }

    fun getTaxLotMethodDisplay(taxLotMethod: TaxLotMethod): Int {
        // Any tax-lot method not listed here shows the FIFO label.
        return when (taxLotMethod) {
            TaxLotMethod.FIFO -> R.string.fifo
            TaxLotMethod.LIFO -> R.string.lifo
            TaxLotMethod.HIGH_COST -> R.string.high_cost
            TaxLotMethod.LOW_COST -> R.string.low_cost
            TaxLotMethod.LOSS_HARVESTER -> R.string.loss_harvester
            TaxLotMethod.AVERAGE_COST -> R.string.average_cost
            else -> R.string.fifo
        }
    }
}
