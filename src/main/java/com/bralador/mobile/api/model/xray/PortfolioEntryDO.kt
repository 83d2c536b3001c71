/*
 * One breakdown entry, with display names, a color string, a percentage and an amount.
 */
package com.bralador.mobile.api.model.xray

import com.bralador.mobile.model.DataModel

@DataModel
data class PortfolioEntryDO(val name: String?, val shortName: String?, val color: String?,val percentage: PortfolioValueDO?,
                            val amount: PortfolioValueDO?)
