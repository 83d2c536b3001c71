/*
 * Base for tracking events: holds the target vendors plus creation and validation times, which
 * subclasses print through timestampsString.
 */
package com.bralador.mobile.tdacommon.analytics.events

import com.bralador.mobile.tdacommon.analytics.VendorType

abstract class TrackingEvent(val vendors: List<VendorType>) {
    var created: Long = System.currentTimeMillis()
        internal set

    /**
     * -1 means not yet validated; timestampsString then leaves out the elapsed part.
     */
    var validated: Long = -1L
        internal set

    abstract fun toString(disabledVendor: List<VendorType>): String

    /**
     * Example: created=1000 and validated=1250 print "created=1000, validated=250ms"; validated=-1
     * prints only created.
     */
    protected val timestampsString: String
        get() = when (validated) {
            -1L -> "created=$created"
            else -> "created=$created, validated=${validated - created}ms"
        }
}
