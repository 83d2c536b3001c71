/*
 * Ten nullable THTranche slots that Gson fills from the JSON keys "T0" through "T9". Each key maps
 * to the field with the same digit, and a key absent from the JSON leaves its slot null.
 */
package com.bralador.mobile3.schwabTransitionHub

import com.google.gson.annotations.SerializedName

data class Tranches(
    @SerializedName("T0")
    var _T0: THTranche?,
    @SerializedName("T1")
    var _T1: THTranche?,
    @SerializedName("T2")
    var _T2: THTranche?,
    @SerializedName("T3")
    var _T3: THTranche?,
    @SerializedName("T4")
    var _T4: THTranche?,
    @SerializedName("T5")
    var _T5: THTranche?,
    @SerializedName("T6")
    var _T6: THTranche?,
    @SerializedName("T7")
    var _T7: THTranche?,
    @SerializedName("T8")
    var _T8: THTranche?,
    @SerializedName("T9")
    var _T9: THTranche?
)
