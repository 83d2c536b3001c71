/*
 * Data class with a read-only response, giving value equality and copy().
 */
package com.bralador.mobile.events

import com.bralador.xplat.core.ConferenceResponse

data class CalendarConferencesResponseEvent(val response: ConferenceResponse)
