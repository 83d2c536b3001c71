/*
 * Data class with a reassignable EventCountResponse; equality and hashCode track reassignment.
 */
package com.bralador.mobile.events

import com.bralador.xplat.core.EventCountResponse

data class CalendarEventCountResponseEvent(var response: EventCountResponse)
