/*
 * Tracks that a screen section was viewed, for one or more vendors.
 */
package com.bralador.mobile.tdacommon.analytics.events

import com.bralador.mobile.tdacommon.analytics.VendorType

class ViewState(
    val section: String,
    vendors: List<VendorType>
) : TrackingEvent(vendors) {
    /**
     * Single-vendor form: wraps the vendor in a one-element list.
     */
    constructor(
        section: String,
        vendor : VendorType
    ) : this(section, listOf(vendor))

    override fun toString(disabledVendor: List<VendorType>) =
        "ViewState[$timestampsString, section=$section, vendors=$vendors, disabled=$disabledVendor]"
}
