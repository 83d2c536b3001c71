/*
 * One portfolio category with its titles, a total amount and the entries that break it down.
 */
package com.bralador.mobile.api.model.xray

import com.bralador.mobile.model.DataModel

@DataModel
data class PortfolioCategoryDO(val categoryTitle: String?, val entryTitle: String?,
                               val totalAmount: PortfolioValueDO?, val portfolioBreakdowns: List<PortfolioEntryDO>?)
