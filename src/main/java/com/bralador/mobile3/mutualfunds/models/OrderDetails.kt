/*
 * Holds the details of one mutual fund order as an immutable data class: the id, price, status and
 * tax lot method are always present, while the description and the order-shape fields may be null.
 * The order-shape fields reuse the duration, leg, strategy, type and session types nested in
 * MutualFundTradeRequest.
 */
package com.bralador.mobile3.mutualfunds.models

import com.bralador.mobile.model.DataModel
import com.bralador.xplat.core.TaxLotMethod

/**
 * As a data class, equals, hashCode, toString and copy cover every constructor property, the
 * nullable ones included.
 */
@DataModel
data class OrderDetails(
    val orderId: Long,
    val price: Double,
    val status: Status,
    val statusDescription: String?,
    val taxLotMethod: TaxLotMethod,

    // Optional
    val cancelable: Boolean?,
    val duration: MutualFundTradeRequest.Duration?,
    val orderLegCollection: List<MutualFundTradeRequest.OrderLegCollection>?,
    val complexOrderStrategyType: MutualFundTradeRequest.ComplexOrderStrategyType?,
    val orderStrategyType: MutualFundTradeRequest.OrderStrategyType?,
    val orderType: MutualFundTradeRequest.OrderType?,
    val session: MutualFundTradeRequest.Session?
) {
    enum class Status {
        AWAITING_PARENT_ORDER,
        AWAITING_CONDITION,
        AWAITING_STOP_CONDITION,
        AWAITING_MANUAL_REVIEW,
        ACCEPTED,
        AWAITING_UR_OUT,
        PENDING_ACTIVATION,
        QUEUED,
        WORKING,
        REJECTED,
        PENDING_CANCEL,
        CANCELED,
        PENDING_REPLACE,
        REPLACED,
        FILLED,
        EXPIRED,
        NEW,
        AWAITING_RELEASE_TIME,
        PENDING_ACKNOWLEDGEMENT,
        PENDING_RECALL,

        UNKNOWN
    }
}
