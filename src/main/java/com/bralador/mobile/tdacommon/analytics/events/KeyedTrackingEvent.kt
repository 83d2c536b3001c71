/*
 * Pairs a tracking event with a string key; both are read-only.
 */
package com.bralador.mobile.tdacommon.analytics.events

class KeyedTrackingEvent(val key: String, val event: TrackingEvent)
