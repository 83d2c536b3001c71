/*
 * Plain class with a reassignable EarningsResponse, so equality is by identity.
 */
package com.bralador.mobile.events

import com.bralador.xplat.core.EarningsResponse

class CalendarEarningsResponseEvent(var response: EarningsResponse)
