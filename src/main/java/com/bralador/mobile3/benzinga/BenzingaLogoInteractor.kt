/*
 * Loads the logo and smart text for a stock symbol on the IO dispatcher and posts each result
 * through Base.postEvent. Each request is skipped, leaving its value null, when its remote-config
 * flag is off. Every coroutine runs as a child of job, so cancelling job stops all pending
 * fetches, and createNewJob must be called afterwards before further fetches will run.
 */
package com.bralador.mobile3.benzinga

import com.bralador.mobile.Base
import com.bralador.mobile.api.ApiFactory
import com.bralador.mobile.api.impl.AbsRestApi
import com.bralador.mobile.event.BenzingaLogoEvent
import com.bralador.mobile.model.benzingalogos.LogoUrl
import com.bralador.mobile.model.benzingalogos.SmartTextDO
import com.bralador.mobile.remoteConfig.MyFirebaseRemoteConfig
import com.bralador.mobile3.interactor.CoroutineLogging
import com.bralador.mobile3.interactor.Interactor
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.resume
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

abstract class BenzingaLogoInteractor : AbsRestApi(), Interactor {

    var job: Job = Job()
    var hasStarted: AtomicBoolean = AtomicBoolean(false)

    /**
     * The getter reads job on every access, so a job swapped in by createNewJob applies to later
     * launches, and uncaught failures reach the logging handler.
     */
    override val coroutineContext: CoroutineContext
        get() = job + CoroutineLogging.loggingExceptionHandler

    fun createNewJob() {
        job = Job()
    }

    data class BenzingaDataEvent(
        val symbol: String,
        val smartTextData: SmartTextDO?,
        val logoUrl: LogoUrl?,
    )

    /**
     * The API call runs on the calling IO thread before resume, so this suspends only for the
     * length of that call.
     */
    private suspend fun getLogo(symbol: String): LogoUrl? = suspendCancellableCoroutine { continuation ->
        continuation.resume(ApiFactory.getInstance().digsApi.getLogo(symbol))
    }

    /**
     * The event is still posted when the flag is off, carrying a null logo.
     */
    fun fetchLogoForSymbol(symbol: String): Job = launch(Dispatchers.IO) {
        Base.postEvent(
            BenzingaLogoEvent(
                async { if (MyFirebaseRemoteConfig.useBenzingaLogo()) getLogo(symbol) else null }.await(),
                symbol
            )
        )
    }

    private suspend fun getSmartText(symbol: String): SmartTextDO? = suspendCancellableCoroutine { continuation ->
        continuation.resume(ApiFactory.getInstance().digsApi.getSmartTextForOneSymbol(symbol))
    }

    /**
     * logoUrl is always null here, so listeners must not treat it as a missing logo.
     */
    fun fetchSmartTextForSymbol(symbol: String): Job = launch(Dispatchers.IO) {
        Base.postEvent(
            BenzingaDataEvent(
                symbol = symbol,
                smartTextData = async { if (MyFirebaseRemoteConfig.useSmartText()) getSmartText(symbol) else null }.await(),
                logoUrl = null
            )
        )
    }

    fun fetchBenzingaData(symbol: String): Job = launch(Dispatchers.IO) {
        // Both requests are started before either is awaited so they run concurrently.
        val deferredSmartTextResponse = async { if (MyFirebaseRemoteConfig.useSmartText()) getSmartText(symbol) else null }
        val deferredLogoResponse = async { if (MyFirebaseRemoteConfig.useBenzingaLogo()) getLogo(symbol) else null }
        // Posts only after both awaits finish, so one event carries both results.
        Base.postEvent(
            BenzingaDataEvent(
                symbol = symbol,
                smartTextData = deferredSmartTextResponse.await(),
                logoUrl = deferredLogoResponse.await()
            )
        )
    }
}
