/*
 * Gson model pairing messages and events; setSharedData merges each field separately against
 * shared features.
 */
package com.bralador.mobile3.schwabTransitionHub

import com.google.gson.annotations.SerializedName

data class THFeatures(
        @SerializedName(value = "messages")
        var _messages: Messages?,
        @SerializedName(value = "events")
        var _events: THEvents?
)
