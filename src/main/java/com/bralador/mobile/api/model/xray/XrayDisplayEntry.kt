/*
 * Wraps a PortfolioEntryDO for display and implements Quoteable over it. When hasSymbol is true, a
 * Symbol is built once from the entry's shortName, and every Quoteable method forwards to it.
 * Otherwise the type checks return false, getSymbol returns empty, and the account, quote and bond
 * getters return null. Display fields are copied from the entry at construction, with missing
 * numbers stored as NaN.
 */
package com.bralador.mobile.api.model.xray

import com.bralador.mobile.model.BondInfoWrapper
import com.bralador.mobile.model.LoginSession
import com.bralador.mobile.model.Quote
import com.bralador.mobile.model.Quoteable
import com.bralador.mobile.model.Symbol

class XrayDisplayEntry(val portfolioEntryDO: PortfolioEntryDO, val hasSymbol: Boolean) : Quoteable {

    /**
     * This is built only when hasSymbol is true, but createSymbol may still return null, and each
     * getter below handles that.
     */
    val symbolDelegate: Symbol? = if (hasSymbol) Symbol.createSymbol(portfolioEntryDO.shortName) else null
    // Options show the split display ticker parts in the order 0, 2, 1
    val name: String = if (hasSymbol && symbolDelegate != null && symbolDelegate.isOption()) {
        symbolDelegate.getSplitDisplayTicker(null, true).let { "${it?.get(0)} ${it?.get(2)} ${it?.get(1)}" }
    } else {
        // This is used for entries without a symbol, for non-options and for a null delegate, and
        // gives empty text when shortName is null.
        portfolioEntryDO.shortName ?: ""
    }
    val color: String? = portfolioEntryDO.color
    /**
     * A missing percentage, or a missing value inside it, gives NaN rather than 0, so it never
     * compares equal to a real zero share.
     */
    val percentageValue: Double = portfolioEntryDO.percentage?.value ?: Double.NaN
    val percentageString: String? = portfolioEntryDO.percentage?.formattedValue
    val amountValue: Double = portfolioEntryDO.amount?.value ?: Double.NaN
    val amountString: String? = portfolioEntryDO.amount?.formattedValue

    override fun getSymbol(): String {
        // Empty when hasSymbol is false, when createSymbol gave null, or when the Symbol has no
        // symbol text.
        return if (hasSymbol && symbolDelegate != null) {
            symbolDelegate.symbol ?: ""
        } else {
            ""
        }
    }

    override fun isOption(): Boolean {
        // Elvis binds tighter than &&, so this reads as hasSymbol && (delegate?.isOption() ?:
        // false), and a null delegate gives false. The other type checks and hasQuote follow the
        // same pattern.
        return hasSymbol && symbolDelegate?.isOption() ?: false
    }

    override fun isStock(): Boolean {
        return hasSymbol && symbolDelegate?.isStock() ?: false
    }

    override fun isBond(): Boolean {
        return hasSymbol && symbolDelegate?.isBond() ?: false
    }

    override fun isFund(): Boolean {
        return hasSymbol && symbolDelegate?.isFund() ?: false
    }

    override fun isFuture(): Boolean {
        return hasSymbol && symbolDelegate?.isFuture() ?: false
    }

    override fun getAccount(): LoginSession.Account? {
        // Here and in the quote and bond getters, a false hasSymbol gives null, and so does a null
        // delegate.
        return if (hasSymbol) {
            symbolDelegate?.account
        } else {
            null
        }
    }

    override fun hasQuote(): Boolean {
        return hasSymbol && symbolDelegate?.hasQuote() ?: false
    }

    override fun getQuote(): Quote? {
        return if (hasSymbol) {
            symbolDelegate?.quote
        } else {
            null
        }
    }

    override fun getStockQuote(): Quote.Stock? {
        return if (hasSymbol) {
            symbolDelegate?.stockQuote
        } else {
            null
        }
    }

    override fun getOptionQuote(): Quote.Option? {
        return if (hasSymbol) {
            symbolDelegate?.optionQuote
        } else {
            null
        }
    }

    override fun getBondInfo(): BondInfoWrapper? {
        return if (hasSymbol) {
            symbolDelegate?.bondInfo
        } else {
            null
        }
    }
}
