/*
 * Builds content-server URLs and asks the cross-platform core for balance definitions and
 * money-market rules. Neither request method returns data: each registers a callback that passes
 * the async response to Base.postEvent, so callers must listen for those response types.
 */
package com.bralador.mobile.api.impl

import com.bralador.mobile.Base
import com.bralador.mobile.CoreSettings
import com.bralador.mobile.api.ContentServerApi
import com.bralador.mobile.util.TDALog
import com.bralador.xplat.core.BalancesDefinitionsCallback
import com.bralador.xplat.core.BalancesDefinitionsResponse
import com.bralador.xplat.core.MoneyMarketDefinitionsCallback
import com.bralador.xplat.core.MoneyMarketDefinitionsResponse
import com.bralador.xplat.core.XplatCoreLib

/**
 * @see ContentServerApi
 */
internal class ContentServerApiImpl : com.bralador.mobile.api.impl.AbsRestApi(), com.bralador.mobile.api.ContentServerApi {

    override fun getContentServerUrlData(path: String?): String? {
        var api: com.bralador.mobile.api.Api = com.bralador.mobile.api.Api.MARKETING()
        if (CoreSettings.isDebugStagingInApp()) {
            // In staging debug mode the alternate API is used if one exists; a null alt keeps the
            // marketing API.
            api = api.alt ?: api
        }
        // The path is appended with no separator, so it should start with a slash; a null path
        // appends the text "null".
        return api.url.toString() + path
    }

    override fun getBalancesDefinitions() {
        val xplatCore = XplatCoreLib.getXplatCore()

        val balanceDefinitionsCB = object : BalancesDefinitionsCallback() {
            override fun callback(response: BalancesDefinitionsResponse?) {
                TDALog.d(com.bralador.mobile.api.CheckingApi.TAG, "balances' definitions : $response")
                Base.postEvent(response)
            }
        }
        // If the core or its content API is null, no request is made and no event is posted.
        xplatCore?.contentServerApi?.getBalancesDefinitions(0, balanceDefinitionsCB)
    }

    override fun getMoneyMarketRules() {
        val xplatCore = XplatCoreLib.getXplatCore()

        val moneyMarketRulesCB = object : MoneyMarketDefinitionsCallback() {
            override fun callback(response: MoneyMarketDefinitionsResponse?) {
                Base.postEvent(response)
            }
        }
        xplatCore?.contentServerApi?.getMoneyMarketRules(moneyMarketRulesCB)
    }
}
