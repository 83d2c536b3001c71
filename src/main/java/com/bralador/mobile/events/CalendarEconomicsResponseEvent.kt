/*
 * Data class holding a read-only EconomicsResponse, compared by value.
 */
package com.bralador.mobile.events

import com.bralador.xplat.core.EconomicsResponse

data class CalendarEconomicsResponseEvent(val response: EconomicsResponse)
