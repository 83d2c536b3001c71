/*
 * Reads debug override settings from the settings manager: the tranche, the customer entitlement
 * and two dates. isActiveTranche treats the override as active only for a known tranche value and
 * a logged-in account. returnDebugTranche bundles the four settings into DebugTrancheData, whose
 * equality and hash compare the entitlement array by content.
 */
package com.bralador.mobile3.schwabTransitionHub

import com.bralador.mobile.Base
import java.time.LocalDateTime
import kotlin.jvm.JvmStatic

object DebugTrancheOverride {
    @JvmStatic
    fun isActiveTranche(): Boolean {
        val selectedTranche: String = Base.getSettingsManager().trancheOverrideFilteredToKnownAcl
        // Filters out the Null, and None values from the Debug Tab
        val isTranche0 = selectedTranche == "T0"
        val isTranche1 = selectedTranche == "T1"
        val isTranche2 = selectedTranche == "T2"
        val isTranche3 = selectedTranche == "T3"
        val isTranche4 = selectedTranche == "T4"
        val isTranche5 = selectedTranche == "T5"
        val isTranche6 = selectedTranche == "T6"
        val isTranche7 = selectedTranche == "T7"
        val isTranche8 = selectedTranche == "T8"
        val isTranche9 = selectedTranche == "T9"
        // Login is checked only after a tranche matches, so T3 while logged out still returns
        // false, and an unknown value returns false without calling the account manager.
        return if (isTranche0 || isTranche1 || isTranche2 || isTranche3 || isTranche4 || isTranche5 || isTranche6 || isTranche7 || isTranche8 || isTranche9) Base.getAccountManager().isLoggedIn else false
    }

    @JvmStatic
    fun returnDebugTranche(): DebugTrancheData {
        val selectDebugTranche = Base.getSettingsManager().trancheOverrideFilteredToKnownAcl
        val selectDebugCusAcl = Base.getSettingsManager().customerEntitlementOverride
        val selectedDate: LocalDateTime = Base.getSettingsManager().trancheDateOverrideLocalDateTime
        val snoozeDate: LocalDateTime = Base.getSettingsManager().snoozeDateOverrideLocalDateTime
        return DebugTrancheData(selectDebugTranche, selectDebugCusAcl, selectedDate, snoozeDate)
    }

    data class DebugTrancheData(
        val selectedTranche: String?,
        val selectedCusAcl: Array<String>?,
        val selectedDate: LocalDateTime,
        val snoozeDate: LocalDateTime
    ) {
        // Compares the entitlement array by content rather than by reference
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false

            other as DebugTrancheData

            if (selectedTranche != other.selectedTranche) return false
            // Two null arrays are equal, a null array against a non-null one is not, and two
            // arrays are equal when their elements match in order.
            if (selectedCusAcl != null) {
                if (other.selectedCusAcl == null) return false
                if (!selectedCusAcl.contentEquals(other.selectedCusAcl)) return false
            } else if (other.selectedCusAcl != null) return false
            if (selectedDate != other.selectedDate) return false
            if (snoozeDate != other.snoozeDate) return false

            return true
        }

        override fun hashCode(): Int {
            // Follows equals: arrays with equal content hash alike, and a null tranche or null
            // array adds 0.
            var result = selectedTranche?.hashCode() ?: 0
            result = 31 * result + (selectedCusAcl?.contentHashCode() ?: 0)
            result = 31 * result + selectedDate.hashCode()
            result = 31 * result + snoozeDate.hashCode()
            return result
        }
    }
}
