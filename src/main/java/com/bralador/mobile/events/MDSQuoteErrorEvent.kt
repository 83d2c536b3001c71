package com.bralador.mobile.events

/**
 * The symbols whose quotes failed, or null when the failed request does not name them.
 */
class MDSQuoteErrorEvent(val symbols: List<String>? = null)
