package com.bralador.mobile.remoteConfig.model

import com.google.gson.annotations.SerializedName
import com.bralador.mobile.model.DataModel

/** Contains the configuration for the xrays feature */
@DataModel
class XrayConfigDO {
    /** If xrays are enabled or disabled */
    @SerializedName(value = "enabled")
    val enabled = true

    /** The message for the xrays feature */
    @SerializedName(value = "message")
    val message = ""

    /** The xrays timeout in seconds, as configured */
    @SerializedName(value = "timeout_seconds")
    private val timeoutSecondsRaw = 60

    /** If [timeoutSecondsRaw] < 1 this returns [DEFAULT_TIMEOUT], otherwise it returns [timeoutSecondsRaw] */
    val timeoutSeconds: Int
        get() = if (timeoutSecondsRaw < 1) DEFAULT_TIMEOUT else timeoutSecondsRaw

    companion object {
        const val DEFAULT_ENABLED = true
        /**
         * Fallback used by timeoutSeconds whenever the configured timeout_seconds is below 1, so a
         * value of 0 or -5 becomes 60 seconds; any value of 1 or more passes through unchanged.
         */
        const val DEFAULT_TIMEOUT = 60
        const val DEFAULT_MESSAGE = ""
    }

}
