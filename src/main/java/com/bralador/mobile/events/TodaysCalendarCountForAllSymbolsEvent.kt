/*
 * Holds a replaceable EventCountResponse; without data class, equality is by identity.
 */
package com.bralador.mobile.events

import com.bralador.xplat.core.EventCountResponse

class TodaysCalendarCountForAllSymbolsEvent(var response: EventCountResponse)
