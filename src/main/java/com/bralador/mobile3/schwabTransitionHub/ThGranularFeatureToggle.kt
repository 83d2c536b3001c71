/*
 * Groups twenty required Boolean flags into one immutable value, so the full set of toggles is
 * passed and compared as a single object.
 */
package com.bralador.mobile3.schwabTransitionHub

/**
 * No parameter has a default, so every flag must be given at construction; as a data class,
 * equality covers all twenty flags, and copy changes one flag while keeping the rest.
 */
data class ThGranularFeatureToggle(
    val alertsEnabled: Boolean,
    val balanceHistoryEnabled: Boolean,
    val clweEnabled: Boolean,
    val manageBeneficiariesEnabled: Boolean,
    val marginApplicationEnabled: Boolean,
    val paperTradeConfirmationsEnabled: Boolean,
    val pushNotificationsEnabled: Boolean,
    val transitionHub_1Enabled: Boolean,
    val transitionHub_2_SEEnabled: Boolean,
    val transitionHub_3_SEEnabled: Boolean,
    val transitionHub_3_SE_warningChangesEnabled: Boolean,
    val transitionHub_2_CPEnabled: Boolean,
    val transitionHub_3_CPEnabled: Boolean,
    val transitionHub_3_CP_warningChangesEnabled: Boolean,
    val transitionHub_2_CSEnabled: Boolean,
    val transitionHub_3_CSEnabled: Boolean,
    val transitionHub_3_CS_warningChangesEnabled: Boolean,
    val contactCardEnabled: Boolean,
    val watchlistEnabled: Boolean,
    val ordersEnabled: Boolean,
)
