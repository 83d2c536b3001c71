package com.bralador.mobile3.schwabTransitionHub

import com.bralador.mobile.Base
import com.bralador.mobile.remoteConfig.MyFirebaseRemoteConfig
import com.bralador.mobile3.schwabTransitionHub.CmsTransitionHubSerializer.TransitionHubNewJsonObject
import java.text.SimpleDateFormat
import java.time.Instant
import java.time.ZoneId
import java.util.EnumSet
import java.util.GregorianCalendar
import java.util.Locale
import kotlin.jvm.JvmStatic

object TransitionHubDateUtil {

    enum class THPeriod {
        PRE_TH,
        TH_1,
        TH_2,
        TH_3
    }

    // Transition hub 3 cycles of the current tranche; 7 when the tranche has none configured
    @JvmStatic
    fun getStartBoundForTransitionHub3(): Int {
        var startBound: Int? = 7
        // The first tranche equal to currentTranche() wins. If currentTranche() is null and a
        // tranche slot is also null, that branch matches and yields null, which the return turns
        // into 7.
        if (currentTranche() == TransitionHubNewJsonObject.transitionHubNewJson?._tranches?._T0) {
            startBound = TransitionHubNewJsonObject.transitionHubNewJson?._tranches?._T0?._relativeDates?._transitionHub3?._cycles
        } else if (currentTranche() == TransitionHubNewJsonObject.transitionHubNewJson?._tranches?._T1) {
            startBound = TransitionHubNewJsonObject.transitionHubNewJson?._tranches?._T1?._relativeDates?._transitionHub3?._cycles
        } else if (currentTranche() == TransitionHubNewJsonObject.transitionHubNewJson?._tranches?._T2) {
            startBound = TransitionHubNewJsonObject.transitionHubNewJson?._tranches?._T2?._relativeDates?._transitionHub3?._cycles
        } else if (currentTranche() == TransitionHubNewJsonObject.transitionHubNewJson?._tranches?._T3) {
            startBound = TransitionHubNewJsonObject.transitionHubNewJson?._tranches?._T3?._relativeDates?._transitionHub3?._cycles
        } else if (currentTranche() == TransitionHubNewJsonObject.transitionHubNewJson?._tranches?._T4) {
            startBound = TransitionHubNewJsonObject.transitionHubNewJson?._tranches?._T4?._relativeDates?._transitionHub3?._cycles
        } else if (currentTranche() == TransitionHubNewJsonObject.transitionHubNewJson?._tranches?._T5) {
            startBound = TransitionHubNewJsonObject.transitionHubNewJson?._tranches?._T5?._relativeDates?._transitionHub3?._cycles
        } else if (currentTranche() == TransitionHubNewJsonObject.transitionHubNewJson?._tranches?._T6) {
            startBound = TransitionHubNewJsonObject.transitionHubNewJson?._tranches?._T6?._relativeDates?._transitionHub3?._cycles
        } else if (currentTranche() == TransitionHubNewJsonObject.transitionHubNewJson?._tranches?._T7) {
            startBound = TransitionHubNewJsonObject.transitionHubNewJson?._tranches?._T7?._relativeDates?._transitionHub3?._cycles
        } else if (currentTranche() == TransitionHubNewJsonObject.transitionHubNewJson?._tranches?._T8) {
            startBound = TransitionHubNewJsonObject.transitionHubNewJson?._tranches?._T8?._relativeDates?._transitionHub3?._cycles
        } else if (currentTranche() == TransitionHubNewJsonObject.transitionHubNewJson?._tranches?._T9) {
            startBound = TransitionHubNewJsonObject.transitionHubNewJson?._tranches?._T9?._relativeDates?._transitionHub3?._cycles
        }
        // This also covers a matched tranche that has no _cycles configured.
        return startBound ?: 7
    }

    @JvmStatic
    fun showTransitionHubModule(): Boolean {
        // The day is taken in the device's default time zone, so the day difference can shift when
        // the device zone changes.
        val tdate = Instant.ofEpochMilli(currentTdateMillis()).atZone(ZoneId.systemDefault()).toLocalDate()
        val compareDate = DebugTrancheOverride.returnDebugTranche().selectedDate.toLocalDate()
        val daysDiff = intDayDifLocalDateTime(tdate, compareDate)
        var accountIsSelectedAccount = false
        var selectedAccount = Base.getAccountManager().selectedAccount
        if (selectedAccount == null) {
            selectedAccount = Base.getAccountManager().primaryAccount
        }
        // With no selected account, the primary stands in, so the module shows only for the
        // primary account or when nothing is selected.
        if (selectedAccount == Base.getAccountManager().primaryAccount) {
            accountIsSelectedAccount = true
        }

        // Every condition must hold. Remote config can switch the module off regardless of tranche
        // or dates.
        return DebugTrancheOverride.isActiveTranche() && withinAnyTHPeriod() && (daysDiff >= 0) && accountIsSelectedAccount && MyFirebaseRemoteConfig.enabledDashboardMessages()
    }

    @JvmStatic
    fun isThSpecificRoute(): Boolean {
        val cusAcl = DebugTrancheOverride.returnDebugTranche().selectedCusAcl
        // A null ACL counts as holding none of the codes.
        val aclSE = cusAcl?.contains("SE") ?: false
        val aclCS = cusAcl?.contains("CS") ?: false
        val aclCP = cusAcl?.contains("CP") ?: false
        if (aclSE || aclCS || aclCP) {
            // Only TH_2 and TH_3 count here. PRE_TH and TH_1 never qualify.
            val thPeriods = EnumSet.of(THPeriod.TH_2, THPeriod.TH_3)
            return withinTHPeriodSet(thPeriods)
        }
        return false
    }

    /**
     * Locale.US fixes the AM/PM text regardless of device language. HH is the 24-hour field, so
     * 1:05 pm renders as 13:05:00 PM.
     */
    @JvmStatic
    fun getStartDateForTransitionCenter(): String? =
            getGregorianCalendarTransitionHub1()?.let{ SimpleDateFormat("MM/dd/yyyy, HH:mm:ss aa", Locale.US).format(it.time)}

    @JvmStatic
    fun getCredentialCreationDateForTransitionCenter(): String? =
            getGregorianCalendarTransitionHub2()?.let{ SimpleDateFormat("MM/dd/yyyy, HH:mm:ss aa", Locale.US).format(it.time)}

    @JvmStatic
    fun toBiometricIntercept(): Boolean {
        // A missing setting reads as off.
        val biometricOn = Base.getSettingsManager().getBooleanSetting("BIOMETRIC_INTERCEPT_KEY_FOR_ANDROID", false, false)
        var biometricInterceptAllowed = false

        val overridens = Base.getSettingsManager().customerEntitlementOverride
        val mutableListOfOverrides = overridens.toMutableList()
        val isSe = mutableListOfOverrides.contains("SE")
        val isCS = mutableListOfOverrides.contains("CS")
        val isCP = mutableListOfOverrides.contains("CP")
        val isAM = mutableListOfOverrides.contains("AM")
        val isAP = mutableListOfOverrides.contains("AP")
        val isMI = mutableListOfOverrides.contains("MI")

        // Any CS, CP, AM, AP or MI override blocks the intercept outright, and SE is still
        // required below.
        if (!isCS && !isCP && !isAM && !isAP && !isMI) {
            val isActiveTranche = DebugTrancheOverride.isActiveTranche()
            // This is called before the SE and tranche checks, so its update runs whenever no
            // blocking override is present, even if SE is absent.
            val isSnoozeActive = getAndUpdateSnoozeCLWEActiveOnLogin()
            if (isSe && isActiveTranche && !isSnoozeActive && !isCurrentTimeBeforeBiometricInterceptStartDate() && MyFirebaseRemoteConfig.enabledBiometricIntercept()) {
                // The !! throws if granularFeatureToggle is null, but it is reached only after
                // every earlier condition has passed.
                if (TransitionHubNewJsonObject.granularFeatureToggle!!.clweEnabled && biometricOn) {
                    biometricInterceptAllowed = true
                }
            }
        }
        return biometricInterceptAllowed
    }

    @JvmStatic
    fun getTradeAuthCheckReorderLastDate(): String? =
            tradeAuthCheckReorderLastDate()?.let{ SimpleDateFormat("MM/dd/yyyy, HH:mm:ss aa", Locale.US).format(it.time)}

    private fun tradeAuthCheckReorderLastDate(): GregorianCalendar? {
        // Each field is null when there is no current tranche or the date is not configured.
        // consolidatedDate receives them as they are.
        val periodBefore = currentTranche()?._relativeDates?._tradeAuthCheckReorderLastDate?._periodBefore
        val cycles = currentTranche()?._relativeDates?._tradeAuthCheckReorderLastDate?._cycles
        val timeOfDay = currentTranche()?._relativeDates?._tradeAuthCheckReorderLastDate?._timeOfDay
        val rootDate = currentTranche()?._relativeDates?._tradeAuthCheckReorderLastDate?._root
        return consolidatedDate(periodBefore, cycles, timeOfDay, rootDate)
    }

    @JvmStatic
    fun getCustomDate1(): String? =
            customDate1()?.let{ SimpleDateFormat("MM/dd/yyyy, HH:mm:ss aa", Locale.US).format(it.time)}

    private fun customDate1(): GregorianCalendar? {
        val periodBefore = currentTranche()?._relativeDates?._customDate1?._periodBefore
        val cycles = currentTranche()?._relativeDates?._customDate1?._cycles
        val timeOfDay = currentTranche()?._relativeDates?._customDate1?._timeOfDay
        val rootDate = currentTranche()?._relativeDates?._customDate1?._root
        return consolidatedDate(periodBefore, cycles, timeOfDay, rootDate)
    }

    @JvmStatic
    fun getCustomDate2(): String? =
            customDate2()?.let{ SimpleDateFormat("MM/dd/yyyy, HH:mm:ss aa", Locale.US).format(it.time)}

}
