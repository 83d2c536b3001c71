/*
 * A holding whose cusip and symbol default to empty strings; value has no default and must be
 * given.
 */
package com.bralador.mobile.api.model.xray

import com.bralador.mobile.model.DataModel

@DataModel
data class XrayHolding(
    val cusip: String = "",
    val symbol: String = "",
    val value: Double)
