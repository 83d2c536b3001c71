/*
 * Wraps the rdcApi calls of XplatCore behind a lazily created singleton. Each public method builds
 * a one-off callback and hands it to rdcApi with the request data. When the callback fires, it
 * logs the response and posts it through Base.postEvent. Terms, history and status replies are
 * wrapped in the nested event classes, so subscribers get the request's account or status URL
 * along with the response, while RDC info and deposit replies are posted raw. Methods return at
 * once, and results reach callers only as posted events.
 */
package com.bralador.mobile.api

import com.bralador.mobile.Base
import com.bralador.mobile.CashManager
import com.bralador.mobile.model.LoginSession
import com.bralador.mobile.util.TDALog
import com.bralador.xplat.core.CallbackAcceptTerms
import com.bralador.xplat.core.CallbackGetCheckHistory
import com.bralador.xplat.core.CallbackGetCheckStatus
import com.bralador.xplat.core.CallbackGetRdcInfo
import com.bralador.xplat.core.CallbackSubmitDeposit
import com.bralador.xplat.core.CheckDepositResponse
import com.bralador.xplat.core.CheckHistoryResponse
import com.bralador.xplat.core.GetCheckStatusResponse
import com.bralador.xplat.core.RdcInfoResponse
import com.bralador.xplat.core.TermsAndConditionsResponse
import com.bralador.xplat.core.XplatCore
import com.bralador.xplat.core.XplatCoreLib

class CheckingApi private constructor() {

    /**
     * Fetched once per instance. If it or its rdcApi is null, every call below is skipped silently
     * and no event is posted.
     */
    private val api: XplatCore? = XplatCoreLib.getXplatCore()

    companion object {
        val TAG: String = CheckingApi::class.java.simpleName

        // Reading this creates a CheckingApi on first use and again after destroy clears it, so a
        // read never yields null despite the nullable type.
        var instance: CheckingApi? = null
            get() {
                if (field == null) {
                    field = CheckingApi()
                }
                return field
            }
    }

    /**
     * This only clears the shared reference. The next read of instance builds a new object with a
     * freshly fetched core.
     */
    fun destroy() {
        instance = null
    }

    fun getRdcInfo() {
        val rdcInfoCallback = object : CallbackGetRdcInfo() {
            override fun callback(response: RdcInfoResponse) {
                TDALog.d(TAG, "RDC info: $response")
                Base.postEvent(response)
            }
        }
        // Passes CashManager's serial id, as getCheckHistory and getDepositStatus also do.
        api?.rdcApi?.getRdcInfo("", CashManager.getSerialId(), rdcInfoCallback)
    }

    fun acceptTerms(account: LoginSession.Account) {
        val rdcAcceptTerms = object : CallbackAcceptTerms() {
            override fun callback(response: TermsAndConditionsResponse) {
                TDALog.d(TAG, "AcceptTerms response: $response")
                Base.postEvent(TermsAndConditionsEvent(account, response))
            }
        }
        api?.rdcApi?.acceptTerms(account.id, rdcAcceptTerms)
    }

    fun getCheckHistory(account: LoginSession.Account) {
        val checkHistoryCallback = object : CallbackGetCheckHistory() {
            override fun callback(response: CheckHistoryResponse) {
                TDALog.d(TAG, "GetCheckHistory response: $response")
                Base.postEvent(CheckHistoryEvent(account, response))
            }
        }
        api?.rdcApi?.getCheckHistory(account.id, CashManager.getSerialId(), checkHistoryCallback)
    }

    fun submitDeposit(accountId: String, deposit: String, frontImage: String, backImage: String) {
        val submitDepositCallback = object : CallbackSubmitDeposit() {
            override fun callback(response: CheckDepositResponse) {
                TDALog.d(TAG, "SubmitDeposit response: $response")
                Base.postEvent(response)
            }
        }
        api?.rdcApi?.submitDeposit(accountId, deposit, frontImage, backImage, submitDepositCallback)
    }

    fun getDepositStatus(statusUrl: String) {
        val checkStatusCallback = object : CallbackGetCheckStatus() {
            override fun callback(response: GetCheckStatusResponse) {
                TDALog.d(TAG, "GetDepositStatus response: $response")
                // The status URL is echoed back so subscribers can match this status to the
                // request that asked for it.
                Base.postEvent(CheckStatusEvent(statusUrl, response))
            }
        }
        api?.rdcApi?.getDepositStatus(statusUrl, CashManager.getSerialId(), checkStatusCallback)
    }

    class TermsAndConditionsEvent(val account: LoginSession.Account, val termsAndConditionsResponse: TermsAndConditionsResponse)
    class CheckHistoryEvent(val account: LoginSession.Account, val checkHistoryResponse: CheckHistoryResponse)
    class CheckStatusEvent(val statusUrl: String, val checkStatusResponse: GetCheckStatusResponse)
}
