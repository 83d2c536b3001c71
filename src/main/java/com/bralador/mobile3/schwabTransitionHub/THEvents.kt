/*
 * Gson model for a tranche's events, holding the nullable snoozeCLWE entry.
 */
package com.bralador.mobile3.schwabTransitionHub

import com.google.gson.annotations.SerializedName

data class THEvents(
        @SerializedName(value = "snoozeCLWE")
        var _snoozeCLWE: THSnoozeCLWE?
)
