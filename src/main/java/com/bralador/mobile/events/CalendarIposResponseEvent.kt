/*
 * Data class holding a read-only IposResponse, compared by value.
 */
package com.bralador.mobile.events

import com.bralador.xplat.core.IposResponse

data class CalendarIposResponseEvent(val response: IposResponse)
