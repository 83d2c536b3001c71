/*
 * Suspends to fetch portfolio data for holdings; a null result is allowed.
 */
package com.bralador.mobile.api

import com.bralador.mobile.api.model.xray.PortfolioResponseDO
import com.bralador.mobile.api.model.xray.XrayHolding

interface XrayApi {

    suspend fun getXrayData(holdings: List<XrayHolding>): PortfolioResponseDO?
}
