/*
 * Wraps balance and position lookups in open methods and turns a mutual fund quote into display
 * data. The fund information takes its description, expense ratio, management fee and prospectus
 * link from the quote, and its tags as strings from getMutualFundTags. That method checks three
 * quote fields in a fixed order, so a fund matching all three yields NO_LOAD, NO_TRANSACTION_FEE
 * and PREMIER_LIST, and a fund matching none yields an empty list.
 */
package com.bralador.mobile3.presenter

import com.bralador.mobile.model.ApismBalances
import com.bralador.mobile.model.ApismPositions
import com.bralador.mobile.model.BuyingPowerItem
import com.bralador.mobile.model.Quote
import com.bralador.mobile3.mutualfunds.models.FundInformation
import com.bralador.mobile3.mutualfunds.models.MutualFundDetails
import com.bralador.mobile3.presenter.MutualFundsTradeFormContract.FundTag

open class MutualFundStaticDelegate {

    open fun getBuyingPowerTotals(): List<BuyingPowerItem> {
        return ApismBalances.getBuyingPowerTotals(false, false, false)
    }

    open fun getApismPositions(accountId: String?): ApismPositions {
        return ApismPositions(accountId)
    }

    fun getMutualFundInformationAndFees(symbol: String, quote: Quote.MutualFund, symbolDetails: MutualFundDetails): FundInformation {
        val tags = getMutualFundTags(quote).map { it.toString() }
        val description = quote.actualDescription
        val expenseRatio = quote.grossExpenseRatio
        val managementFee = quote.managementFee
        val prospectusLink = quote.prospectusLink
        return FundInformation(symbol, tags, description, expenseRatio, managementFee, prospectusLink, symbolDetails)
    }

    fun getMutualFundTags(quote: Quote.MutualFund): ArrayList<FundTag> {
        val tags = ArrayList<FundTag>()
        // The comparison ignores case, so "NoLoad" matches, and a null load indicator never
        // matches.
        if ("noload".equals(quote.loadIndicator, true)) {
            tags.add(FundTag.NO_LOAD)
        }
        if (quote.ntfFlag) {
            tags.add(FundTag.NO_TRANSACTION_FEE)
        }
        if (quote.premierListIndicator) {
            tags.add(FundTag.PREMIER_LIST)
        }
        return tags
    }
}
