/*
 * Describes a tracked user action, with an optional attribute map, attribute list and section,
 * sent to the listed vendors.
 */
package com.bralador.mobile.tdacommon.analytics.events

import com.bralador.mobile.tdacommon.analytics.VendorType

class Action @JvmOverloads constructor(
    val action: String,
    vendors: List<VendorType>,
    val attributes: Map<String, String>? = null,
    val section: String? = null,
    val attributesList : ArrayList<String>? = null
) : TrackingEvent(vendors) {
    /**
     * Single-vendor form: wraps vendorType in a one-element list and delegates to the primary
     * constructor.
     */
    @JvmOverloads
    constructor(
        action: String,
        vendorType: VendorType,
        attributes: Map<String, String>? = null,
        section: String? = null,
        attributesList: ArrayList<String>? = null
    ) : this(action, listOf(vendorType), attributes, section ,attributesList)

    /**
     * The disabledVendor list is only printed here; it does not filter the vendors list.
     */
    override fun toString(disabledVendor: List<VendorType>) =
        "Action[$timestampsString, action=$action,attributes=$attributes, attributesList=$attributesList, section=$section, vendors=$vendors, disabled=$disabledVendor]"
}
