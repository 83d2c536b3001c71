/*
 * Gson maps the JSON keys cd1 and t_date onto these read-only nullable strings.
 */
package com.bralador.mobile3.schwabTransitionHub

import com.google.gson.annotations.SerializedName

data class THRootDate(
    @SerializedName("cd1") val _cd1: String?,
    @SerializedName("t_date") val _tDate: String?
)
