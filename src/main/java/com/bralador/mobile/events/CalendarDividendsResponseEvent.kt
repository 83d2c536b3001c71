/*
 * Data class holding a read-only DividendResponse, compared by value.
 */
package com.bralador.mobile.events

import com.bralador.xplat.core.DividendResponse

data class CalendarDividendsResponseEvent(val response: DividendResponse)
