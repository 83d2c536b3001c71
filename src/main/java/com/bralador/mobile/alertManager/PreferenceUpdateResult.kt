package com.bralador.mobile.alertManager

/**
 * Encapsulates the result of an attempt to update a preference
 *
 * @param success   True if the change was successfully affected
 * @param message   User-friendly message describing the result.
 */
data class PreferenceUpdateResult(val success: Boolean, val message: String)
