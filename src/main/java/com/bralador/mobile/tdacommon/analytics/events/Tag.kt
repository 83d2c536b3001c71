/*
 * A tracking event that carries one value for a numbered evar and always targets only the OMNITURE
 * vendor.
 */
package com.bralador.mobile.tdacommon.analytics.events

import com.bralador.mobile.tdacommon.analytics.VendorType

class Tag(
    val evar: Int,
    val value: String
) : TrackingEvent(listOf(VendorType.OMNITURE)) {
    override fun toString(disabledVendor: List<VendorType>) =
        "Tag[$timestampsString, evar=$evar, value=$value,  vendors=$vendors, disabled=$disabledVendor]"
}
