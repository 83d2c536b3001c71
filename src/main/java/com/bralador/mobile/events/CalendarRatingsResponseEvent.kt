/*
 * Data class holding a read-only CalendarRatingsResponse, compared by value.
 */
package com.bralador.mobile.events

import com.bralador.xplat.core.CalendarRatingsResponse

data class CalendarRatingsResponseEvent(val response: CalendarRatingsResponse)
