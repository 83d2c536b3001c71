/*
 * Carries a quote or an ErrorResponse; either may be null.
 */
package com.bralador.mobile.events

import com.bralador.mobile.model.Quote
import com.bralador.xplat.core.ErrorResponse

class RealTimeMDSQuoteUpdateEvent(val quote: Quote?, val error: ErrorResponse?)
