package com.bralador.mobile.events

/**
 * Carries no fields, so receivers learn nothing beyond its type.
 */
class MDSQuoteErrorEvent
