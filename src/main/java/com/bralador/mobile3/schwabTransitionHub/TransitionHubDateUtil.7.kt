package com.bralador.mobile3.schwabTransitionHub

import kotlin.jvm.JvmStatic

object TransitionHubDateUtil {
    @JvmStatic
    fun currentCd1Millis(): Long {
        // The tranche comes from DebugTrancheOverride. Any value other than "T0" to "T9" gives 0
        // instead of a date.
        return when (DebugTrancheOverride.returnDebugTranche().selectedTranche) {
            "T0" -> cd1DateT0()
            "T1" -> cd1DateT1()
            "T2" -> cd1DateT2()
            "T3" -> cd1DateT3()
            "T4" -> cd1DateT4()
            "T5" -> cd1DateT5()
            "T6" -> cd1DateT6()
            "T7" -> cd1DateT7()
            "T8" -> cd1DateT8()
            "T9" -> cd1DateT9()
            else -> 0
        }
    }

    @JvmStatic
    fun currentTdateMillis(): Long {
        // Uses the same tranche lookup as currentCd1Millis, so an unknown tranche also gives 0
        // here.
        return when (DebugTrancheOverride.returnDebugTranche().selectedTranche) {
            "T0" -> tDateT0()
            "T1" -> tDateT1()
            "T2" -> tDateT2()
            "T3" -> tDateT3()
            "T4" -> tDateT4()
            "T5" -> tDateT5()
            "T6" -> tDateT6()
            "T7" -> tDateT7()
            "T8" -> tDateT8()
            "T9" -> tDateT9()
            else -> 0
        }
    }

    // Cycles of the current tranche's transition hub 1 date; 90 when none is set.
    @JvmStatic
    fun getStartBoundForTransitionHub1(): Int {
        // Each tranche is matched with ==, so if two tranches hold equal content the
        // lower-numbered one wins. If the JSON isn't loaded, every tranche reads as null, so a
        // null currentTranche() matches the T0 branch, whose null cycles then become 90 through
        // the elvis below.
        return when {
            currentTranche() == CmsTransitionHubSerializer.TransitionHubNewJsonObject.transitionHubNewJson?._tranches?._T0 -> CmsTransitionHubSerializer.TransitionHubNewJsonObject.transitionHubNewJson?._tranches?._T0?._relativeDates?._transitionHub1?._cycles
            currentTranche() == CmsTransitionHubSerializer.TransitionHubNewJsonObject.transitionHubNewJson?._tranches?._T1 -> CmsTransitionHubSerializer.TransitionHubNewJsonObject.transitionHubNewJson?._tranches?._T1?._relativeDates?._transitionHub1?._cycles
            currentTranche() == CmsTransitionHubSerializer.TransitionHubNewJsonObject.transitionHubNewJson?._tranches?._T2 -> CmsTransitionHubSerializer.TransitionHubNewJsonObject.transitionHubNewJson?._tranches?._T2?._relativeDates?._transitionHub1?._cycles
            currentTranche() == CmsTransitionHubSerializer.TransitionHubNewJsonObject.transitionHubNewJson?._tranches?._T3 -> CmsTransitionHubSerializer.TransitionHubNewJsonObject.transitionHubNewJson?._tranches?._T3?._relativeDates?._transitionHub1?._cycles
            currentTranche() == CmsTransitionHubSerializer.TransitionHubNewJsonObject.transitionHubNewJson?._tranches?._T4 -> CmsTransitionHubSerializer.TransitionHubNewJsonObject.transitionHubNewJson?._tranches?._T4?._relativeDates?._transitionHub1?._cycles
            currentTranche() == CmsTransitionHubSerializer.TransitionHubNewJsonObject.transitionHubNewJson?._tranches?._T5 -> CmsTransitionHubSerializer.TransitionHubNewJsonObject.transitionHubNewJson?._tranches?._T5?._relativeDates?._transitionHub1?._cycles
            currentTranche() == CmsTransitionHubSerializer.TransitionHubNewJsonObject.transitionHubNewJson?._tranches?._T6 -> CmsTransitionHubSerializer.TransitionHubNewJsonObject.transitionHubNewJson?._tranches?._T6?._relativeDates?._transitionHub1?._cycles
            currentTranche() == CmsTransitionHubSerializer.TransitionHubNewJsonObject.transitionHubNewJson?._tranches?._T7 -> CmsTransitionHubSerializer.TransitionHubNewJsonObject.transitionHubNewJson?._tranches?._T7?._relativeDates?._transitionHub1?._cycles
            currentTranche() == CmsTransitionHubSerializer.TransitionHubNewJsonObject.transitionHubNewJson?._tranches?._T8 -> CmsTransitionHubSerializer.TransitionHubNewJsonObject.transitionHubNewJson?._tranches?._T8?._relativeDates?._transitionHub1?._cycles
            currentTranche() == CmsTransitionHubSerializer.TransitionHubNewJsonObject.transitionHubNewJson?._tranches?._T9 -> CmsTransitionHubSerializer.TransitionHubNewJsonObject.transitionHubNewJson?._tranches?._T9?._relativeDates?._transitionHub1?._cycles
            else -> 90
        } ?: 90
    }

    /**
     * Joins the tranche's root cd1 date with its time of day into one string for the New York
     * calendar parser. A missing field is not skipped: both the template and the + turn null into
     * the text "null" inside that string.
     */
    private fun cd1DateT8(): Long =
        ISO8601.iso8601GregorianCalendarNY(
            "${CmsTransitionHubSerializer.TransitionHubNewJsonObject.transitionHubNewJson?._tranches?._T8?._rootDates?._cd1}" +
                    CmsTransitionHubSerializer.TransitionHubNewJsonObject.transitionHubNewJson?._tranches?._T8?._relativeDates?._cd1Date?._timeOfDay
        ).timeInMillis

    /**
     * Same string assembly as cd1DateT8, but reading tranche T9.
     */
    private fun cd1DateT9(): Long =
        ISO8601.iso8601GregorianCalendarNY(
            "${CmsTransitionHubSerializer.TransitionHubNewJsonObject.transitionHubNewJson?._tranches?._T9?._rootDates?._cd1}" +
                    CmsTransitionHubSerializer.TransitionHubNewJsonObject.transitionHubNewJson?._tranches?._T9?._relativeDates?._cd1Date?._timeOfDay
        ).timeInMillis

}
