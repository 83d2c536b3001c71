/*
 * Defines the base for analytics vendors: each one is tagged with a VendorType, is set up once
 * with a Context, and then receives events through send. canHandleEvent accepts an event only when
 * the vendor is enabled and the event lists this vendor's type.
 */
package com.bralador.mobile.tdacommon.analytics.vendor

import android.content.Context

import com.bralador.mobile.tdacommon.analytics.VendorType
import com.bralador.mobile.tdacommon.analytics.events.TrackingEvent
import com.bralador.mobile.util.Util
import com.bralador.xplat.core.IdentityType
import com.bralador.xplat.core.XplatCoreLib

private val isDev = Util.TEST_BUILD

abstract class AnalyticsVendor(val type: VendorType) {

    var enabled = true

    abstract fun configure(context: Context)

    internal abstract fun send(event: TrackingEvent)

    fun canHandleEvent(event: TrackingEvent): Boolean {
        return enabled && event.vendors.contains(type)
    }

    fun containsVendorType(event: TrackingEvent): Boolean {
        return event.vendors.contains(type)
    }

    companion object {
        internal fun isDev() = isDev

        /**
         * Maps the core unlock method to a short code; a missing settings API, missing auth
         * settings or any other method all give "userpwd".
         */
        internal fun loginAttributes(): MutableMap<String, String> = mutableMapOf(
            "authentication" to when (XplatCoreLib.getXplatCore().settingsApi?.authSettings?.unlockValidationMethod) {
                IdentityType.BIOMETRIC -> "bio"
                IdentityType.PASSWORD -> "pwd"
                IdentityType.PIN -> "pin"
                else -> "userpwd"
            }
        )

    }

}
