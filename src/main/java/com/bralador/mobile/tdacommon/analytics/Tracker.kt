/*
 * Routes tracking events from app code to analytics vendors. trackEvent drops an Action that
 * repeats the last Action within 1000 units of created, leaves an AppDynamics breadcrumb and fires
 * marketing triggers for ViewState events. Then, when enabled, it queues the event for one
 * background worker. That worker passes the event to every vendor that can handle it, or, when
 * bypassGateway is false, to the Tealium gateway, whose callback sends events back to the same
 * vendor loop. initialize must run before configure, because configure uses the lateinit gateway.
 */
package com.bralador.mobile.tdacommon.analytics

import android.app.Application
import android.content.Context
import com.appdynamics.eumagent.runtime.Instrumentation
import com.bralador.mobile.Base
import com.bralador.mobile.CoreSettings
import com.bralador.mobile.tdacommon.analytics.events.Action
import com.bralador.mobile.tdacommon.analytics.events.KeyedTrackingEvent
import com.bralador.mobile.tdacommon.analytics.events.TrackingEvent
import com.bralador.mobile.tdacommon.analytics.events.ViewState
import com.bralador.mobile.tdacommon.analytics.gateway.AnalyticsGateway
import com.bralador.mobile.tdacommon.analytics.gateway.TealiumGateway
import com.bralador.mobile.tdacommon.analytics.vendor.AnalyticsVendor
import com.bralador.mobile.tdacommon.analytics.vendor.Clickstream
import com.bralador.mobile.tdacommon.analytics.vendor.Localytics
import com.bralador.mobile.tdacommon.analytics.vendor.MarketingVendor
import com.bralador.mobile.tdacommon.analytics.vendor.Omniture
import com.bralador.mobile.util.TDALog
import com.bralador.mobile.util.Util
import com.bralador.xplat.core.TaggingCallback
import com.bralador.xplat.core.XplatCoreLib
import java.util.LinkedList
import kotlin.math.abs

class Tracker {

    companion object {
        private const val TAG = "Tracker"
        private const val MAX_HISTORY = 200

        /**
         * Lives in the companion object, so it is shared by every Tracker. It holds only the last
         * Action that was accepted, and the duplicate check reads it.
         */
        private var lastEvent : TrackingEvent? = null

        @JvmStatic
        val instance : Tracker = Tracker()

        @JvmStatic
        fun setXplatTaggingListener() {
            // Each page-view tag from the cross-platform core becomes a ViewState for all vendor
            // types, prefixed with "android:phone:".
            XplatCoreLib.addTaggingListener(object: TaggingCallback() {
                override fun reportPageView(tag: String) {
                    instance.trackEvent(ViewState("android:phone:$tag", VendorType.ALL))
                }
            })
        }

        @JvmStatic
        fun track(event: TrackingEvent) {
            instance.trackEvent(event)
        }

        /**
         * Kept in memory only, so it empties when the process restarts.
         */
        private val sessionTracked = mutableSetOf<String>()

        @JvmStatic
        fun trackOncePerAppRestart(keyedEvent: KeyedTrackingEvent) {
            // Once a key is recorded, later calls with that key are ignored, even if they carry a
            // different event.
            if (!sessionTracked.contains(keyedEvent.key)) {
                sessionTracked.add(keyedEvent.key)
                track(keyedEvent.event)
            }
        }
    }

    /**
     * Uses the default 5-second idle timeout. sendToGateway runs on this worker thread, so vendor
     * sends happen off the caller's thread, one event at a time.
     */
    private val trackingEventProcessor = BlockingQueueProcessor<TrackingEvent>("TrackingEventThread",{sendToGateway(it)})

    private val vendors: List<AnalyticsVendor> = listOf(
        Clickstream(),
        Omniture(),
        Localytics()
    )

    private lateinit var analyticsGateway: AnalyticsGateway<*, *>

    /**
     * When false, events still produce breadcrumbs and marketing triggers, but they are not queued
     * for vendors.
     */
    var enabled = true
    var bypassGateway = true

    /**
     * Each entry stores the disabledVendorsList that was current when the event was tracked.
     */
    var history: LinkedList<Pair<TrackingEvent, List<VendorType>>> = LinkedList()
    var disabledVendorsList: List<VendorType> = listOf()

    fun initialize(application: Application) {
        analyticsGateway = TealiumGateway().also { it.initialize(application) }
    }

    fun configure(context: Context) {
        analyticsGateway.also {
            it.configure(context)
            // Events coming back from the gateway go through the same vendor loop as the bypass
            // path.
            it.addCallback(object : AnalyticsGateway.Callback {
                override fun receive(event: TrackingEvent) {
                    sendToAnalyticsVendors(event)
                }
            })
        }
        for (vendor in vendors) {
            vendor.configure(context)
        }
    }

    fun setEnabled(vendorType: VendorType, enabled: Boolean) {
        for (vendor in vendors) {
            // Sets the flag on every vendor of this type, not just the first one found.
            if (vendor.type === vendorType) {
                vendor.enabled = enabled
            }
        }
    }

    fun setEnabled(vendorTypes: List<VendorType>, enabled: Boolean) {
        for (vendorType in vendorTypes) {
            setEnabled(vendorType, enabled)
        }
    }

    fun trackEvent(event: TrackingEvent) {
        try {
            // Runs before setLastEvent, so a suppressed duplicate never replaces lastEvent.
            // Example: Actions at 0, 600 and 1200 are all compared to the one at 0; the one at 600
            // is dropped and the one at 1200 is sent.
            if (matchesLastActionEventAndRapid(event)) return

            if (event is Action) {
                setLastEvent(event)
            }

            // These run on the caller's thread whether or not tracking is enabled.
            sendToInstrumentation(event)
            sendMarketingTrigger(event)

            if (enabled) {
                // addSync can throw InterruptedException, which the outer catch logs.
                trackingEventProcessor.addSync(event)

                if (Util.TEST_BUILD) {
                    try {
                        addToHistory(event)
                        if (CoreSettings.isToastForAnalyticsOn()) {
                            Base.toastShort("Analytics: $event")
                        }
                    } catch (t: Throwable) {
                        TDALog.e(TAG, "Error tracking event for test build", t)
                    }
                }
            }
        } catch (t: Throwable) {
            TDALog.e(TAG, "Error tracking event", t)
        }
    }

    private fun setLastEvent(event: TrackingEvent) {
        Tracker.lastEvent = event
    }

    /**
     * The attribute collections are compared by their string forms, and abs makes the order of the
     * two created values irrelevant.
     */
    private fun matchesLastActionEventAndRapid(thisEvent: TrackingEvent): Boolean {
        //check if we shouldn't fire this event, since it is probably repeated
        return (lastEvent!=null && lastEvent is Action && thisEvent is Action && thisEvent.action == (lastEvent as Action).action && thisEvent.section == (lastEvent as Action).section && thisEvent.attributesList.toString() == (lastEvent as Action).attributesList.toString() && thisEvent.attributes.toString() == (lastEvent as Action).attributes.toString()) && (abs(thisEvent.created - (lastEvent as Action).created) < 1000)
    }

    private fun sendToGateway(event: TrackingEvent) {
        // bypassGateway is read on the worker when the event is sent, not when it is queued.
        if (bypassGateway) {
            TDALog.d(TAG, "send event bypass gateway: $event")
            sendToAnalyticsVendors(event) // skip analyticsGateway
        } else {
            TDALog.d(TAG, "send event to gateway: $event")
            analyticsGateway.send(event)
        }
    }

    private fun sendToAnalyticsVendors(event: TrackingEvent) {
        TDALog.d(TAG, "  -> $event")
        for (vendor in vendors) {
            // Each vendor decides for itself, so an event can reach none, one or several vendors.
            if (vendor.canHandleEvent(event)) {
                vendor.send(event)
            }
        }
    }

    private fun sendToInstrumentation(event: TrackingEvent) {
        try {
            if (event is ViewState) {
                // ViewState events record their section and Action events record their action;
                // other event types leave no breadcrumb.
                Instrumentation.leaveBreadcrumb(event.section)
            } else if (event is Action) {
                Instrumentation.leaveBreadcrumb(event.action)
            }
        } catch (t: Throwable) {
            //fail silently
        }
    }

    private fun sendMarketingTrigger(event: TrackingEvent) {
        //check for ViewState and that Marketing includes vendorType
        try {
            if (event is ViewState) {
                for (vendor in vendors) {
                    // Errors are caught and ignored, so a failed marketing trigger never stops the
                    // event from being queued.
                    if (vendor is MarketingVendor && vendor.containsVendorType(event)) {
                        (vendor as MarketingVendor).sendMarketingTrigger(event)
                    }
                }
            }
        } catch (t: Throwable) {
            //fail silently
        }
    }

    private fun addToHistory(event: TrackingEvent) {
        // The oldest entry is removed first: the 201st add pops the first entry, which keeps the
        // list at 200.
        history.add(Pair(event, disabledVendorsList))
        if (history.size > MAX_HISTORY) {
            history.pop()
        }
    }
}
