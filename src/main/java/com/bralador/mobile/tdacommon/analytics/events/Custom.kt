package com.bralador.mobile.tdacommon.analytics.events

import com.bralador.mobile.tdacommon.analytics.VendorType

/**
 * Generic "custom" event identified by a command and an action, for events that don't fit
 * the other event types.
 */
class Custom(
    val command: String,
    val action: String,
    vendors: List<VendorType>,
    val attributes: Map<String, String>? = null
) : TrackingEvent(vendors) {
    /**
     * One-vendor form, wrapped in a one-element vendor list.
     */
    constructor(
        command: String,
        action: String,
        vendor: VendorType,
        attributes: Map<String, String>? = null
    ) : this(command, action, listOf(vendor), attributes)

    /**
     * The command is printed under the label eventId, not command.
     */
    override fun toString(disabledVendor: List<VendorType>) =
        "Custom[$timestampsString, eventId=$command, action=$action, attributes=$attributes,  vendors=$vendors, disabled=$disabledVendor]"
}
