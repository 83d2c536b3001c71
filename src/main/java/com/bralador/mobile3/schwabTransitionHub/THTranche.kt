/*
 * Groups a tranche's root dates, relative dates and features, each read by Gson from its matching
 * JSON key.
 */
package com.bralador.mobile3.schwabTransitionHub

import com.google.gson.annotations.SerializedName

data class THTranche(
    @SerializedName("rootDates") var _rootDates: THRootDate,
    @SerializedName("relativeDates") var _relativeDates: RelativeDates?,
    @SerializedName("features") var _features: THFeatures?,
)
