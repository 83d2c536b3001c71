/*
 * Plain class with a reassignable EventCountResponse, so equality is by identity.
 */
package com.bralador.mobile.events

import com.bralador.xplat.core.EventCountResponse

class CalendarEventCountForAllSymbolsResponseEvent(var response: EventCountResponse)
