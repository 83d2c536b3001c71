/*
 * Models the response to previewing an order as a tree of nested classes: an optional order
 * strategy with its legs, instruments and balance, the commission and fee data, and optional
 * validation rejects. The only computed value is getCommission, which reads just the
 * trueCommission branch of commissionAndFee, so the separate commission branch never changes that
 * total. Because commissionAndFee and its trueCommission are non-null, getCommission needs null
 * handling only from the leg list down.
 */
package com.bralador.mobile3.mutualfunds.models

import com.bralador.mobile.model.DataModel

@DataModel
open class PreviewOrderResponse(
    val orderId: Int?,
    val orderStrategy: OrderStrategy?,
    val commissionAndFee: CommissionAndFee,
    var orderValidationResult: OrderValidationResult?
) {

    /**
     * A null rejects list and an empty one are both possible, so readers must treat both as having
     * no rejects.
     */
    @DataModel
    class OrderValidationResult(val rejects: List<OrderValidationDetails>?)

    @DataModel
    class OrderValidationDetails(val originalSeverity: String?, val activityMessage: String?)

    @DataModel
    class ClearingInstrumentQualifier(val clearingEntity: String?, var marginable: Boolean?)

    @DataModel
    class Commission(val commissionLegs: List<CommissionLeg>?)

    /**
     * Both branches use the CommissionLeg shape, but only trueCommission is non-null and only it
     * feeds getCommission.
     */
    @DataModel
    class CommissionAndFee(val commission: Commission?, val trueCommission: TrueCommission)

    @DataModel
    class CommissionLeg(val commissionValues: List<CommissionValue>?)

    @DataModel
    class CommissionValue(val value: Double?, val type: String?)

    /**
     * getCommission adds only values 0 and 1 of the first leg here, so values 4.95, 0.5 and 1.0
     * still total 5.45, and any later legs are ignored.
     */
    @DataModel
    class TrueCommission(val commissionLegs: List<CommissionLeg>?)

    /**
     * closingPrice is the only nullable field here; the strings and the qualifier list are
     * non-null.
     */
    @DataModel
    class Instrument(
        var closingPrice: Double?,
        var cusip: String,
        var description: String,
        var symbol: String,
        var clearingInstrumentQualifiers: List<ClearingInstrumentQualifier>,
        var fundFamilyName: String,
        var fundFamilySymbol: String,
        var fundGroup: String,
        var type: String,
        var exchangeCutoffTime: String,
        var purchaseCutoffTime: String,
        var redemptionCutoffTime: String,
        var assetType: String
    )

    /**
     * Every balance figure is nullable, so each one needs its own null check before use.
     */
    @DataModel
    class OrderBalance(
        var orderValue: Double?,
        var projectedAvailableFund: Double?,
        var projectedBuyingPower: Double?,
        var projectedCommission: Double?
    )

    /**
     * The instrument and the strings are non-null, while prices, quantity, legId and exchange are
     * nullable.
     */
    @DataModel
    class OrderLeg(
        var askPrice: Double?,
        var bidPrice: Double?,
        var instruction: String,
        var instrument: Instrument,
        var lastPrice: Double?,
        var legId: Int?,
        var markPrice: Double?,
        var positionEffect: String,
        var projectedCommission: Double?,
        var quantity: Double?,
        var capitalGainsUse: String,
        var commissionHandling: String,
        var dividendUse: String,
        var exchange: Boolean?,
        var mutualFundTransactionType: String,
        var marginsComponentType: String,
        var assetType: String
    )

    /**
     * orderBalance and orderLegs are non-null, while the quantities, values, version and flags are
     * nullable.
     */
    @DataModel
    class OrderStrategy(
        var accountNumber: String,
        var advancedOrderType: String,
        var enteredTime: String,
        var orderBalance: OrderBalance,
        var orderStrategyType: String,
        var orderVersion: Int?,
        var session: String,
        var source: String,
        var status: String,
        var tag: String,
        var userCdDomainId: String,
        var allOrNone: Boolean?,
        var customerDirected: Boolean?,
        var discretionary: Boolean?,
        var duration: String,
        var filledQuantity: Double?,
        var marketDeliveryType: String,
        var notHeld: Boolean?,
        var orderChainFilledQuantity: Double?,
        var orderLegs: List<OrderLeg>,
        var orderType: String,
        var orderValue: Double?,
        var quantity: Double?,
        var remainingQuantity: Double?,
        var sellNonMarginableFirst: Boolean?,
        var solicited: Boolean?,
        var strategy: String,
        var amountIndicator: String,
        var amount: Double?
    )

    // Sum of the first two commission values of the first true-commission leg.
    fun getCommission(): Double {
        // Safe calls cover a null leg list, a null value list or a null value, each of which
        // counts as 0.0. A leg list that is present but empty, or a missing value, also counts
        // as 0.0. Example: values 4.95 and 0.5 give 5.45.
        return (commissionAndFee.trueCommission.commissionLegs?.getOrNull(0)?.commissionValues
            ?.getOrNull(0)?.value ?: 0.0) +
            (commissionAndFee.trueCommission.commissionLegs?.getOrNull(0)?.commissionValues
                ?.getOrNull(1)?.value ?: 0.0)
    }

}
