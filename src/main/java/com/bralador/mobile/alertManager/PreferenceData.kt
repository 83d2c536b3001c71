/*
 * Pairs a key with alert types; containsAny is false when either list is empty.
 */
package com.bralador.mobile.alertManager

import com.bralador.xplat.core.AlertType

data class PreferenceData(val key: String, val alertTypes: List<AlertType>) {

    fun containsAny(alertTypes: List<AlertType>): Boolean {
        return this.alertTypes.any { it in alertTypes }
    }
}
