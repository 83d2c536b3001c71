/*
 * Runs the network steps of a mutual fund trade on coroutines and reports each result by posting
 * an event through Base.postEvent instead of returning it. Each private suspend helper makes one
 * blocking digsApi call and resumes with its result, so the work happens on the thread of the
 * calling coroutine. The public methods launch on Dispatchers.IO under the shared Job and await
 * those helpers. A null from the API stands for a failed call and is carried inside the posted
 * event.
 */
package com.bralador.mobile3.mutualfunds.interactor

import com.bralador.mobile.Base
import com.bralador.mobile.api.ApiFactory
import com.bralador.mobile.api.impl.AbsRestApi
import com.bralador.mobile.api.model.AccountInfoDO
import com.bralador.mobile3.interactor.CoroutineLogging
import com.bralador.mobile3.interactor.Interactor
import com.bralador.mobile3.mutualfunds.models.MutualFundDetails
import com.bralador.mobile3.mutualfunds.models.MutualFundTradeRequest
import com.bralador.mobile3.mutualfunds.models.OrderDetails
import com.bralador.mobile3.mutualfunds.models.PreviewOrderResponse
import com.bralador.mobile3.presenter.MutualFundsTradeReviewContract
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.resume
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

abstract class MutualFundInteractor : AbsRestApi(), Interactor {
    /**
     * Every coroutine launched by the public methods is a child of this Job, so cancelling it
     * cancels them. Because the getter below reads it on each access, a newly assigned Job applies
     * only to later launches.
     */
    var job = Job()

    /**
     * Adds the logging handler so that exceptions escaping launched coroutines go to it.
     */
    override val coroutineContext: CoroutineContext
        get() = job + CoroutineLogging.loggingExceptionHandler

    /**
     * The blocking call runs inside the block before resume, so this does not give up its thread
     * while waiting; the IO dispatcher of the callers carries that cost.
     */
    private suspend fun getAccountInfoList() = suspendCancellableCoroutine<List<AccountInfoDO>?> { continuation ->
        continuation.resume(ApiFactory.getInstance().digsApi.fetchAllLinkedAccountInfoNoThread())
    }

    /**
     * The BUY default is what fetchSymbolDetailsData relies on, since it passes no instruction.
     */
    private suspend fun getSymbolDetails(
        symbol: String,
        accountId: String,
        transactionType: MutualFundTradeRequest.Instruction = MutualFundTradeRequest.Instruction.BUY
    ) = suspendCancellableCoroutine<MutualFundDetails?> { continuation ->
        continuation.resume(ApiFactory.getInstance().digsApi.getSymbolDetails(symbol, accountId, transactionType))
    }

    private suspend fun getPreviewOrder(request: MutualFundTradeRequest, accountId: String) =
        suspendCancellableCoroutine<PreviewOrderResponse?> { continuation ->
            continuation.resume(ApiFactory.getInstance().digsApi.getPreviewOrder(request, accountId))
        }

    private suspend fun submitOrder(request: MutualFundTradeRequest, accountId: String) =
        suspendCancellableCoroutine<HashMap<String, String>?> { continuation ->
            continuation.resume(ApiFactory.getInstance().digsApi.submitOrder(request, accountId))
        }

    private suspend fun getOrderDetails(locationUrl: String) = suspendCancellableCoroutine<OrderDetails?> { continuation ->
        continuation.resume(ApiFactory.getInstance().digsApi.getOrderDetails(locationUrl))
    }

    fun fetchMutualFundData(
        isAccountInfoAvailable: Boolean,
        symbol: String,
        accountId: String,
        transactionType: MutualFundTradeRequest.Instruction,
        request: MutualFundTradeRequest
    ) = launch(Dispatchers.IO) {
        // All three requests start before anything is awaited, so they overlap. The preview is
        // requested even when the fund lookup later makes it unused.
        val deferredAccountInfo = async { getAccountInfoList() }
        val deferredSymbolDetails = async { getSymbolDetails(symbol, accountId, transactionType) }
        val deferredPreviewOrder = async { getPreviewOrder(request, accountId) }

        // Account info is awaited only when the caller reports it missing; otherwise its result is
        // dropped.
        if (!isAccountInfoAvailable) {
            Base.getAccountManager().updateOwnerType(deferredAccountInfo.await())
        }

        val symbolDetails = deferredSymbolDetails.await()
        val iraAccount = Base.getAccountManager().selectedAccount.isIRAAccount
        // Only non-null details with no fund found end early with a null preview. Null details
        // fall through, and the preview is still awaited and posted alongside them.
        if (symbolDetails != null && !symbolDetails.isFundFound()) {
            Base.postEvent(MutualFundData(symbolDetails, null, iraAccount))
            return@launch
        }
        val previewOrderResponse = deferredPreviewOrder.await()

        Base.postEvent(MutualFundData(symbolDetails, previewOrderResponse, iraAccount))
    }

    fun updatePreviewOrder(
        accountId: String,
        request: MutualFundTradeRequest
    ) = launch(Dispatchers.IO) {
        // The launch posts a PreviewOrderEvent even when the preview comes back null, leaving the
        // receiver to treat null as failure.
        val deferredPreviewOrder = async { getPreviewOrder(request, accountId) }
        Base.postEvent(PreviewOrderEvent(deferredPreviewOrder.await()))
    }

    fun fetchSymbolDetailsData(symbol: String, accountId: String) = launch(Dispatchers.IO) {
        val symbolDetailsApi = async { getSymbolDetails(symbol, accountId) }
        Base.postEvent(SymbolDetailsEvent(symbolDetailsApi.await()))
    }

    fun placeOrder(request: MutualFundTradeRequest, accountId: String) =
        launch(Dispatchers.IO) {
            val deferredSubmitOrderApi = async { submitOrder(request, accountId) }
            val submitOrderApi = deferredSubmitOrderApi.await()
            // A null map means the submit call failed, which is reported as NetworkError with
            // orderPlaced left false.
            if (submitOrderApi == null) {
                Base.postEvent(
                    OrderDetailsEvent(
                        orderDetailsResponse = null,
                        error = MutualFundsTradeReviewContract.ErrorState.NetworkError
                    )
                )
                return@launch
            }
            // The order is located through the Location entry of the submit response. A missing
            // entry is treated like a failed submit.
            val location = submitOrderApi.get("Location")
            if (location == null) {
                Base.postEvent(
                    OrderDetailsEvent(
                        orderDetailsResponse = null,
                        error = MutualFundsTradeReviewContract.ErrorState.NetworkError
                    )
                )
                return@launch
            }

            val deferredOrderDetails = async { getOrderDetails(location) }
            val orderDetailsResponse = deferredOrderDetails.await()
            if (orderDetailsResponse == null) {
                // Here the order was submitted, so orderPlaced is true and no error is set, even
                // though the details are null.
                Base.postEvent(OrderDetailsEvent(true, orderDetailsResponse = null))
            } else {
                Base.postEvent(OrderDetailsEvent(true, orderDetailsResponse = orderDetailsResponse))
            }
        }

    /**
     * The preview and IRA flag are nullable because the early fund-not-found event carries no
     * preview.
     */
    data class MutualFundData(
        val symbolDetails: MutualFundDetails?,
        var previewOrderResponse: PreviewOrderResponse?,
        var isIRAAccount: Boolean?
    )

    data class PreviewOrderEvent(
        val previewOrderResponse: PreviewOrderResponse?
    )

    data class SymbolDetailsEvent(
        val symbolDetails: MutualFundDetails?
    )

    /**
     * @property orderPlaced to differentiate submitOrder call success and failure. If submitOrder is
     * successful then getOrderDetails is called, and orderPlaced stays true even if orderDetails is null.
     */
    data class OrderDetailsEvent(
        val orderPlaced: Boolean = false,
        val orderDetailsResponse: OrderDetails?,
        val error: MutualFundsTradeReviewContract.ErrorState? = null
    )
}
