/*
 * Data class whose mutable response can be replaced after construction.
 */
package com.bralador.mobile.events

import com.bralador.xplat.core.EventCountResponse

data class TodaysCalendarCountEvent(var response: EventCountResponse)
