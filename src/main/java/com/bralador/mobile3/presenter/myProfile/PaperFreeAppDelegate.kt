/*
 * Wraps the clock, the account manager and the transition-hub date and tranche helpers in open
 * methods, so a subclass can replace any of them with fixed values. Each date method formats a
 * millisecond time with getFormattedDateForInitEvent. The nullable ones skip formatting and return
 * null when their helper gives no time.
 */
package com.bralador.mobile3.presenter.myProfile

import com.bralador.mobile.Base
import com.bralador.mobile3.schwabTransitionHub.DebugTrancheOverride
import com.bralador.mobile3.schwabTransitionHub.TransitionHubDateUtil

open class PaperFreeAppDelegate {

    open fun currentTimeMs(): Long = System.currentTimeMillis()

    open fun refreshAcl() = Base.getAccountManager().refreshAcl()

    /**
     * Returns null when no account is selected.
     */
    open fun selectedAccountId(): String? = Base.getAccountManager().selectedAccount?.id

    open fun currentEntitlementOverride(): String? = DebugTrancheOverride.returnDebugTranche().selectedTranche

    open fun currentAccountUpdatesLastDateOverride(): String? = TransitionHubDateUtil.threeFridayBeforeCd1Millis()?.let { TransitionHubDateUtil.getFormattedDateForInitEvent(it) }

    /**
     * Unlike the nullable date overrides, this one and the T7 and end-date methods always format a
     * value.
     */
    open fun currentT10DateOverride(): String = TransitionHubDateUtil.getFormattedDateForInitEvent(TransitionHubDateUtil.tenDaysBeforeTMillis())

    open fun currentT7DateOverride(): String = TransitionHubDateUtil.getFormattedDateForInitEvent(TransitionHubDateUtil.sevenDaysBeforeTMillis())

    open fun currentCutoffDateOverride(): String? = TransitionHubDateUtil.fridayBeforeCd1Millis()?.let { TransitionHubDateUtil.getFormattedDateForInitEvent(it) }

    open fun currentSundayBeforeCD1DateOverride(): String? = TransitionHubDateUtil.sundayBeforeCd1Millis()?.let { TransitionHubDateUtil.getFormattedDateForInitEvent(it) }

    open fun currentEndDateOverride(): String = TransitionHubDateUtil.getFormattedDateForInitEvent(TransitionHubDateUtil.currentCd1Millis())
}
