package com.bralador.mobile.tdacommon.analytics.gateway

import android.app.Application
import android.content.Context
import com.bralador.mobile.tdacommon.analytics.events.TrackingEvent

/**
 * An [AnalyticsGateway] translates [TrackingEvent]s to [Sink] objects and [Source] objects back
 * to [TrackingEvent]s, and sends events on to registered callbacks.
 */
abstract class AnalyticsGateway<Sink, Source> {
    interface Callback {
        fun receive(event: TrackingEvent)
    }

    /**
     * Duplicates are kept, so a callback added twice receives each event twice.
     */
    private var callbacks: MutableList<Callback> =
        mutableListOf<Callback>()

    fun addCallback(callback: Callback) =
        callbacks.add(callback)

    /**
     * Removes only the first matching entry and returns false if none was registered.
     */
    fun removeCallback(callback: Callback) =
        callbacks.remove(callback)

    /**
     * Callbacks run in registration order on the caller's thread. The live list is iterated, so
     * callbacks must not add or remove callbacks from inside receive.
     */
    protected fun sendToCallbacks(event: TrackingEvent) {
        callbacks.forEach { callback -> callback.receive(event) }
    }

    /**
     * Configures the gateway before it is initialized.
     * @param context The Android context
     */
    abstract fun configure(context: Context)

    /**
     * Initializes the gateway.
     * @param application The android application
     */
    abstract fun initialize(application: Application)


    /**
     * Sends a single tracking event to the gateway
     * @param event The tracking event to be sent
     */
    abstract fun send(event: TrackingEvent)

    /**
     * Converts from a [TrackingEvent] to a single [Sink] object.
     * @param event The event to be translated
     */
    abstract fun toSink(event: TrackingEvent): Sink

    /**
     * Converts a [Source] object into a [TrackingEvent].
     * @param event The event to be translated
     */
    abstract fun toSource(event: Source): TrackingEvent
}
