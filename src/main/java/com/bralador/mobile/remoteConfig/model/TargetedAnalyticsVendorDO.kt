/*
 * Holds three Boolean vendor flags as an immutable data class, with generated equality and copy
 * methods.
 */
package com.bralador.mobile.remoteConfig.model

import com.bralador.mobile.model.DataModel

@DataModel
data class TargetedAnalyticsVendorDO(
    val omniture: Boolean,
    val clickstream: Boolean,
    val localytics: Boolean,
) {
    fun allVendorsDisabled(): Boolean {
        return omniture && clickstream && localytics
    }
}
