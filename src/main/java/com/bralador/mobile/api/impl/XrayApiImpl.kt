/*
 * Posts a portfolio's holdings to the X-ray query endpoint on the core's "xray" service URL and
 * parses the reply into a PortfolioResponseDO.
 */
package com.bralador.mobile.api.impl

import com.bralador.mobile.api.Api
import com.bralador.mobile.api.ApiError
import com.bralador.mobile.api.XrayApi
import com.bralador.mobile.api.model.xray.PortfolioResponseDO
import com.bralador.mobile.api.model.xray.XrayHolding
import com.bralador.mobile.api.util.Method
import com.bralador.xplat.core.XplatCoreLib

/**
 * @see com.bralador.mobile.api.XrayApi
 */
internal open class XrayApiImpl : AbsRestApi(), XrayApi {

    companion object {
        /**
         * Path appended to the xray service base URL.
         */
        const val XRAY_PATH = "/guidance/v1/xray/query"
    }

    /**
     * This call is synchronous. perform it async or on a background thread.
     */
    override suspend fun getXrayData(holdings: List<XrayHolding>): PortfolioResponseDO? {
        // Any ApiError is caught and returned as null; other exceptions propagate to the caller.
        return try {
            request(
                Api.custom(XplatCoreLib.getXplatCore().getServiceUrl("xray")),
                XRAY_PATH,
                Method.POST,
                null,
                mapOf(Pair("holdings", holdings)),
                PortfolioResponseDO::class.java)
        } catch (e: ApiError) {
            null
        }
    }
}
