/*
 * Lists the analytics vendor kinds; ANALYTICS leaves out LOCALYTICS, while ALL holds all three.
 */
package com.bralador.mobile.tdacommon.analytics

enum class VendorType {
    CLICKSTREAM,
    OMNITURE,
    LOCALYTICS;

    companion object {
        @JvmField
        val ANALYTICS = listOf(
            CLICKSTREAM,
            OMNITURE
        )
        @JvmField
        val ALL = listOf(
            CLICKSTREAM,
            OMNITURE,
            LOCALYTICS
        )
    }
}
