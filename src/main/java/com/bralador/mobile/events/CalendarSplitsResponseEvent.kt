/*
 * Immutable value wrapping a SplitsResponse; data class gives value equality.
 */
package com.bralador.mobile.events

import com.bralador.xplat.core.SplitsResponse

data class CalendarSplitsResponseEvent(val response: SplitsResponse)
