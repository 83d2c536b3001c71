package com.bralador.mobile

import com.bralador.mobile.api.ApiFactory
import com.bralador.mobile.api.model.xray.PortfolioResponseDO
import com.bralador.mobile.api.model.xray.XrayHolding
import com.bralador.mobile.model.ApismPositions
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Gets the portfolio x-ray (allocations, sectors, asset types) of the positions of the selected
 * account, or of all accounts when the combined account is selected, from the XrayApi.
 */
class XrayDataManager {

    /**
     * Runs the x-ray call off the main thread. Null when the call fails.
     */
    suspend fun getXrayData(): PortfolioResponseDO? = withContext(Dispatchers.IO) {
        val accountManager = Base.getAccountManager()
        val accountId = if (accountManager.isCombinedAccounts()) null else accountManager.getSelectedAccount()?.id
        val holdings = ApismPositions(accountId).positionList.map {
            XrayHolding(it.cusip ?: "", it.symbol ?: "", it.marketValue ?: 0.0)
        }
        ApiFactory.getInstance().xrayApi.getXrayData(holdings)
    }
}
