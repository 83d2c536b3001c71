/*
 * Success passes 0 and null to DataEvent and sets response; error passes -1 and the message,
 * leaving response unset so reading it throws.
 */
package com.bralador.mobile.events

import com.bralador.xplat.core.DailyMarketUpdateResponse

class DailyMarketUpdateEvent : DataEvent {
    lateinit var response: DailyMarketUpdateResponse

    constructor(dailyMarketUpdateResponse: DailyMarketUpdateResponse) : super(0, null) {
        this.response = dailyMarketUpdateResponse
    }

    constructor(error: String) : super(-1, error) {}
}
