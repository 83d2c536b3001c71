/*
 * Wraps the cash movement fragment's companion shouldShow call in an overridable method.
 */
package com.bralador.mobile3.presenter

import com.bralador.mobile3.cafe.CashMovementPreferenceFragment

open class LoginPrefStaticDelegate {
    open fun shouldShowCashMovementStep(): Boolean {
        return CashMovementPreferenceFragment.Companion.shouldShow()
    }
}
