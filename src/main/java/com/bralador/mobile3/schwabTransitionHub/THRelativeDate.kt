/*
 * Gson maps the JSON keys periodBefore, cycles, timeOfDay and root onto these nullable, mutable
 * properties.
 */
package com.bralador.mobile3.schwabTransitionHub

import com.google.gson.annotations.SerializedName

data class THRelativeDate(
    @SerializedName("periodBefore") var _periodBefore: String?,
    @SerializedName("cycles") var _cycles: Int?,
    @SerializedName("timeOfDay") var _timeOfDay: String?,
    @SerializedName("root") var _root: String?,
)
