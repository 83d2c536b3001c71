/*
 * Success passes 0 and null to DataEvent and sets response; error passes -1 and the message,
 * leaving response unset so reading it throws.
 */
package com.bralador.mobile.events

import com.bralador.xplat.core.TransactionHistoryResponse

class TransactionHistoryResponseEvent : DataEvent {
    lateinit var response: TransactionHistoryResponse

    constructor(transactionHistoryResponse: TransactionHistoryResponse) : super(0, null) {
        this.response = transactionHistoryResponse
    }

    constructor(error: String) : super(-1, error) {}
}
