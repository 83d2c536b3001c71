/*
 * Holds the set of warning messages read from JSON by Gson, one THWarningMessageV1 per named
 * screen or feature key. Every property is a nullable var, so a key that is missing from the
 * payload leaves its entry null, and callers must check each entry before use.
 */
package com.bralador.mobile3.schwabTransitionHub

import com.google.gson.annotations.SerializedName

data class Messages(
    @SerializedName("alerts")
    var _alerts	: THWarningMessageV1?,
    @SerializedName("balanceHistory")
    var _balanceHistory	: THWarningMessageV1?,
    @SerializedName("clwe")
    var _clwe : THWarningMessageV1?,
    @SerializedName("manageBeneficiaries")
    var _manageBeneficiaries : THWarningMessageV1?,
    @SerializedName("marginApplication")
    var _marginApplication	: THWarningMessageV1?,
    @SerializedName("paperTradeConfirmations")
    var _paperTradeConfirmations : THWarningMessageV1?,
    @SerializedName("pushNotifications")
    var _pushNotifications : THWarningMessageV1?,
    @SerializedName("transitionHub_1")
    var _transitionHub_1 : THWarningMessageV1?,
    @SerializedName("transitionHub_2_CS")
    var _transitionHub_2_CS	: THWarningMessageV1?,
    @SerializedName("transitionHub_2_CP")
    var _transitionHub_2_CP : THWarningMessageV1?,
    @SerializedName("transitionHub_2_SE")
    var _transitionHub_2_SE	: THWarningMessageV1?,
    @SerializedName("transitionHub_3_CS")
    var _transitionHub_3_CS : THWarningMessageV1?,
    @SerializedName("transitionHub_3_CP")
    var _transitionHub_3_CP : THWarningMessageV1?,
    @SerializedName("transitionHub_3_SE")
    var _transitionHub_3_SE : THWarningMessageV1?,
    @SerializedName("contactCard")
    var _contactCard	: THWarningMessageV1?,
    @SerializedName("watchlist")
    var _watchlist	: THWarningMessageV1?,
    @SerializedName("orders")
    var _orders	: THWarningMessageV1?
)
