/*
 * Data class with a reassignable EventCountResponse; equality uses its current value.
 */
package com.bralador.mobile.events

import com.bralador.xplat.core.EventCountResponse

data class CalendarPositionForNextQuarterEvent(var response: EventCountResponse)
