/*
 * Portfolio response holding three nullable categories: net asset allocation, sectors and
 * positions.
 */
package com.bralador.mobile.api.model.xray

import com.bralador.mobile.model.DataModel

@DataModel
data class PortfolioResponseDO(val netAssetAllocation: PortfolioCategoryDO?,
                               val sectors: PortfolioCategoryDO?,
                               val positions: PortfolioCategoryDO?)
