package com.bralador.mobile.model

/**
 * Gives access to a wrapped Quoteable.
 */
interface QuoteableWrapper {
	/**
	 * Nullable, so callers must handle a wrapper without a Quoteable.
	 */
	val quoteable: Quoteable?
}
