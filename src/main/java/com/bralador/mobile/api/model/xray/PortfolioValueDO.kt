/*
 * Pairs a numeric value with its preformatted text, and either may be null.
 */
package com.bralador.mobile.api.model.xray

import com.bralador.mobile.model.DataModel

@DataModel
data class PortfolioValueDO(val value: Double?, val formattedValue: String?)
