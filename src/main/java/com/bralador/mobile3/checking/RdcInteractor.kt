/*
 * Submits an Rdc agreement on a background thread and reports the result as an AgreementStatus
 * event through Base.postEvent, not as a return value. Work runs under a replaceable Job combined
 * with a logging exception handler.
 */
package com.bralador.mobile3.checking

import com.bralador.mobile.Base
import com.bralador.mobile.api.ApiFactory
import com.bralador.mobile3.interactor.CoroutineLogging
import com.bralador.mobile3.interactor.Interactor

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.resume

open class RdcInteractor : Interactor {

    /**
     * Each outcome is a singleton, so subscribers can match on identity.
     */
    sealed class AgreementStatus {
        object Success : AgreementStatus()
        object Failure : AgreementStatus()
    }

    private var myJob = Job()

    override fun initJob() {
        myJob = Job()
    }

    /**
     * After cancelling, launches fail at once until initJob installs a fresh Job.
     */
    override fun cancelJob() {
        myJob.cancel()
    }

    override val coroutineContext: CoroutineContext
        get() = myJob + CoroutineLogging.loggingExceptionHandler

    fun submitRdcAgreement(accountId: String, userId: String, content: String) = launch(Dispatchers.IO) {
        val agreementResult = async { submitAgreement(accountId, userId, content) }.await()

        if(agreementResult) {
            Base.postEvent(AgreementStatus.Success)
        } else {
            Base.postEvent(AgreementStatus.Failure)
        }
    }

    /**
     * The blocking API call runs on the caller's IO thread, and its Boolean resumes the
     * continuation immediately.
     */
    private suspend fun submitAgreement(accountId: String, userId: String, content: String): Boolean =
            suspendCancellableCoroutine { continuation ->
                continuation.resume(ApiFactory.getInstance().digsApi.submitRdcAgreement(accountId, userId, content))
            }
}
