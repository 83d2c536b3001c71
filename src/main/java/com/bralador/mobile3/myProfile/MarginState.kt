/*
 * Enumerates the four margin statuses: eligible, ineligible, approved and unknown.
 */
package com.bralador.mobile3.myProfile

enum class MarginState {
    ELIGIBLE,
    INELIGIBLE,
    APPROVED,
    UNKNOWN
}
