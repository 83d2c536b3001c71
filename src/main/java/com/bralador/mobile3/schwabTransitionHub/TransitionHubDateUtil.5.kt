package com.bralador.mobile3.schwabTransitionHub

import java.util.GregorianCalendar

// Private helpers that read a tranche's relative dates and root date from the transition hub
// JSON and turn them into a time in milliseconds.
object TransitionHubDateUtil {

    /**
     * Will return the Millisecond for the T9 tranche associated rootDate CD1.
     */
    private fun fridayBeforeCd1DateMillisT9(): Long? {
        // The JSON object is read on every call and nothing is cached here, so the result follows
        // whatever transitionHubNewJson holds at that moment. If it is unset, or has no tranches
        // or no T9, the tranche is null and so is every value read from it.
        val tranche = CmsTransitionHubSerializer.TransitionHubNewJsonObject.transitionHubNewJson?.get_tranches()?.get_T9()
        // Only this getter picks the relative date. The sundayBefore and threeFridaysBefore
        // lookups take the same tranche and root date and differ only here.
        val relativeDate = tranche?.get_relativeDates()?.get_fridayBefore()
        // The root date is read from the tranche, not from the relative date, so it can be
        // non-null while relativeDate is null.
        val rootDate = tranche?.get_rootDates()?.get_cd1()
        // consolidatedDate is called even when every argument is null, and it decides what a
        // missing field means. The arguments are positional: period before, cycles, time of day,
        // then root date. Every function below uses this same order.
        val calendar = consolidatedDate(relativeDate?.get_periodBefore(), relativeDate?.get_cycles(), relativeDate?.get_timeOfDay(), rootDate)
        // The safe call turns a null calendar into a null result, so callers get null rather than
        // an exception when the date cannot be built.
        return calendar?.timeInMillis
    }

    /**
     * Will return the Millisecond for the T0 tranche associated rootDate CD1.
     */
    private fun sundayBeforeCd1DateMillisT0(): Long? {
        // Same steps as the T9 Friday lookup, here with the T0 tranche and its sundayBefore entry.
        val tranche = CmsTransitionHubSerializer.TransitionHubNewJsonObject.transitionHubNewJson?.get_tranches()?.get_T0()
        val relativeDate = tranche?.get_relativeDates()?.get_sundayBefore()
        val rootDate = tranche?.get_rootDates()?.get_cd1()
        val calendar = consolidatedDate(relativeDate?.get_periodBefore(), relativeDate?.get_cycles(), relativeDate?.get_timeOfDay(), rootDate)
        return calendar?.timeInMillis
    }

    /**
     * Will return the Millisecond for the T1 tranche associated rootDate CD1.
     */
    private fun sundayBeforeCd1DateMillisT1(): Long? {
        val tranche = CmsTransitionHubSerializer.TransitionHubNewJsonObject.transitionHubNewJson?.get_tranches()?.get_T1()
        val relativeDate = tranche?.get_relativeDates()?.get_sundayBefore()
        val rootDate = tranche?.get_rootDates()?.get_cd1()
        val calendar = consolidatedDate(relativeDate?.get_periodBefore(), relativeDate?.get_cycles(), relativeDate?.get_timeOfDay(), rootDate)
        return calendar?.timeInMillis
    }

    /**
     * Will return the Millisecond for the T5 tranche associated rootDate CD1.
     */
    private fun sundayBeforeCd1DateMillisT5(): Long? {
        val tranche = CmsTransitionHubSerializer.TransitionHubNewJsonObject.transitionHubNewJson?.get_tranches()?.get_T5()
        val relativeDate = tranche?.get_relativeDates()?.get_sundayBefore()
        val rootDate = tranche?.get_rootDates()?.get_cd1()
        val calendar = consolidatedDate(relativeDate?.get_periodBefore(), relativeDate?.get_cycles(), relativeDate?.get_timeOfDay(), rootDate)
        return calendar?.timeInMillis
    }

    /**
     * Will return the Millisecond for the T6 tranche associated rootDate CD1.
     */
    private fun sundayBeforeCd1DateMillisT6(): Long? {
        val tranche = CmsTransitionHubSerializer.TransitionHubNewJsonObject.transitionHubNewJson?.get_tranches()?.get_T6()
        val relativeDate = tranche?.get_relativeDates()?.get_sundayBefore()
        val rootDate = tranche?.get_rootDates()?.get_cd1()
        val calendar = consolidatedDate(relativeDate?.get_periodBefore(), relativeDate?.get_cycles(), relativeDate?.get_timeOfDay(), rootDate)
        return calendar?.timeInMillis
    }

    /**
     * Will return the Millisecond for the T7 tranche associated rootDate CD1.
     */
    private fun sundayBeforeCd1DateMillisT7(): Long? {
        val tranche = CmsTransitionHubSerializer.TransitionHubNewJsonObject.transitionHubNewJson?.get_tranches()?.get_T7()
        val relativeDate = tranche?.get_relativeDates()?.get_sundayBefore()
        val rootDate = tranche?.get_rootDates()?.get_cd1()
        val calendar = consolidatedDate(relativeDate?.get_periodBefore(), relativeDate?.get_cycles(), relativeDate?.get_timeOfDay(), rootDate)
        return calendar?.timeInMillis
    }

    /**
     * Will return the Millisecond for the T8 tranche associated rootDate CD1.
     */
    private fun sundayBeforeCd1DateMillisT8(): Long? {
        val tranche = CmsTransitionHubSerializer.TransitionHubNewJsonObject.transitionHubNewJson?.get_tranches()?.get_T8()
        val relativeDate = tranche?.get_relativeDates()?.get_sundayBefore()
        val rootDate = tranche?.get_rootDates()?.get_cd1()
        val calendar = consolidatedDate(relativeDate?.get_periodBefore(), relativeDate?.get_cycles(), relativeDate?.get_timeOfDay(), rootDate)
        return calendar?.timeInMillis
    }

    /**
     * Will return the Millisecond for the T9 tranche associated rootDate CD1.
     */
    private fun sundayBeforeCd1DateMillisT9(): Long? {
        // T9 is read again rather than shared with fridayBeforeCd1DateMillisT9, so the two results
        // can come from different JSON if it changes between calls.
        val tranche = CmsTransitionHubSerializer.TransitionHubNewJsonObject.transitionHubNewJson?.get_tranches()?.get_T9()
        val relativeDate = tranche?.get_relativeDates()?.get_sundayBefore()
        val rootDate = tranche?.get_rootDates()?.get_cd1()
        val calendar = consolidatedDate(relativeDate?.get_periodBefore(), relativeDate?.get_cycles(), relativeDate?.get_timeOfDay(), rootDate)
        return calendar?.timeInMillis
    }

    /**
     * Will return the Millisecond for the T0 tranche associated rootDate CD1.
     */
    private fun threeFridayBeforeCd1DateMillisT0(): Long? {
        // The getter is get_threeFridaysBefore. The T0 tranche still supplies its own cd1 root
        // date, as in the Sunday lookup.
        val tranche = CmsTransitionHubSerializer.TransitionHubNewJsonObject.transitionHubNewJson?.get_tranches()?.get_T0()
        val relativeDate = tranche?.get_relativeDates()?.get_threeFridaysBefore()
        val rootDate = tranche?.get_rootDates()?.get_cd1()
        val calendar = consolidatedDate(relativeDate?.get_periodBefore(), relativeDate?.get_cycles(), relativeDate?.get_timeOfDay(), rootDate)
        return calendar?.timeInMillis
    }

    /**
     * Will return the Millisecond for the T1 tranche associated rootDate CD1.
     */
    private fun threeFridayBeforeCd1DateMillisT1(): Long? {
        val tranche = CmsTransitionHubSerializer.TransitionHubNewJsonObject.transitionHubNewJson?.get_tranches()?.get_T1()
        val relativeDate = tranche?.get_relativeDates()?.get_threeFridaysBefore()
        val rootDate = tranche?.get_rootDates()?.get_cd1()
        val calendar = consolidatedDate(relativeDate?.get_periodBefore(), relativeDate?.get_cycles(), relativeDate?.get_timeOfDay(), rootDate)
        return calendar?.timeInMillis
    }

    /**
     * Will return the Millisecond for the T2 tranche associated rootDate CD1.
     */
    private fun fridayBeforeCd1DateMillisT2(): Long? {
        // T2, T3 and T4 each have Friday, Sunday and three-Fridays lookups. Each one walks the
        // JSON from the top on its own, so a missing entry affects only that one result.
        val tranche = CmsTransitionHubSerializer.TransitionHubNewJsonObject.transitionHubNewJson?.get_tranches()?.get_T2()
        val relativeDate = tranche?.get_relativeDates()?.get_fridayBefore()
        val rootDate = tranche?.get_rootDates()?.get_cd1()
        val calendar = consolidatedDate(relativeDate?.get_periodBefore(), relativeDate?.get_cycles(), relativeDate?.get_timeOfDay(), rootDate)
        return calendar?.timeInMillis
    }

    /**
     * Will return the Millisecond for the T2 tranche associated rootDate CD1.
     */
    private fun sundayBeforeCd1DateMillisT2(): Long? {
        // Reads T2's sundayBefore. A null here does not stop the Friday or three-Fridays T2
        // lookups from returning a value.
        val tranche = CmsTransitionHubSerializer.TransitionHubNewJsonObject.transitionHubNewJson?.get_tranches()?.get_T2()
        val relativeDate = tranche?.get_relativeDates()?.get_sundayBefore()
        val rootDate = tranche?.get_rootDates()?.get_cd1()
        val calendar = consolidatedDate(relativeDate?.get_periodBefore(), relativeDate?.get_cycles(), relativeDate?.get_timeOfDay(), rootDate)
        return calendar?.timeInMillis
    }

    /**
     * Will return the Millisecond for the T2 tranche associated rootDate CD1.
     */
    private fun threeFridayBeforeCd1DateMillisT2(): Long? {
        // Reads T2's threeFridaysBefore. Like the other T2 functions, it goes through
        // consolidatedDate with the tranche's cd1 root date.
        val tranche = CmsTransitionHubSerializer.TransitionHubNewJsonObject.transitionHubNewJson?.get_tranches()?.get_T2()
        val relativeDate = tranche?.get_relativeDates()?.get_threeFridaysBefore()
        val rootDate = tranche?.get_rootDates()?.get_cd1()
        val calendar = consolidatedDate(relativeDate?.get_periodBefore(), relativeDate?.get_cycles(), relativeDate?.get_timeOfDay(), rootDate)
        return calendar?.timeInMillis
    }

    /**
     * Will return the Millisecond for the T3 tranche associated rootDate CD1.
     */
    private fun fridayBeforeCd1DateMillisT3(): Long? {
        val tranche = CmsTransitionHubSerializer.TransitionHubNewJsonObject.transitionHubNewJson?.get_tranches()?.get_T3()
        val relativeDate = tranche?.get_relativeDates()?.get_fridayBefore()
        val rootDate = tranche?.get_rootDates()?.get_cd1()
        val calendar = consolidatedDate(relativeDate?.get_periodBefore(), relativeDate?.get_cycles(), relativeDate?.get_timeOfDay(), rootDate)
        return calendar?.timeInMillis
    }

    /**
     * Will return the Millisecond for the T3 tranche associated rootDate CD1.
     */
    private fun sundayBeforeCd1DateMillisT3(): Long? {
        val tranche = CmsTransitionHubSerializer.TransitionHubNewJsonObject.transitionHubNewJson?.get_tranches()?.get_T3()
        val relativeDate = tranche?.get_relativeDates()?.get_sundayBefore()
        val rootDate = tranche?.get_rootDates()?.get_cd1()
        val calendar = consolidatedDate(relativeDate?.get_periodBefore(), relativeDate?.get_cycles(), relativeDate?.get_timeOfDay(), rootDate)
        return calendar?.timeInMillis
    }

    /**
     * Will return the Millisecond for the T3 tranche associated rootDate CD1.
     */
    private fun threeFridayBeforeCd1DateMillisT3(): Long? {
        val tranche = CmsTransitionHubSerializer.TransitionHubNewJsonObject.transitionHubNewJson?.get_tranches()?.get_T3()
        val relativeDate = tranche?.get_relativeDates()?.get_threeFridaysBefore()
        val rootDate = tranche?.get_rootDates()?.get_cd1()
        val calendar = consolidatedDate(relativeDate?.get_periodBefore(), relativeDate?.get_cycles(), relativeDate?.get_timeOfDay(), rootDate)
        return calendar?.timeInMillis
    }

    /**
     * Will return the Millisecond for the T4 tranche associated rootDate CD1.
     */
    private fun fridayBeforeCd1DateMillisT4(): Long? {
        val tranche = CmsTransitionHubSerializer.TransitionHubNewJsonObject.transitionHubNewJson?.get_tranches()?.get_T4()
        val relativeDate = tranche?.get_relativeDates()?.get_fridayBefore()
        val rootDate = tranche?.get_rootDates()?.get_cd1()
        val calendar = consolidatedDate(relativeDate?.get_periodBefore(), relativeDate?.get_cycles(), relativeDate?.get_timeOfDay(), rootDate)
        return calendar?.timeInMillis
    }

    /**
     * Will return the Millisecond for the T4 tranche associated rootDate CD1.
     */
    private fun sundayBeforeCd1DateMillisT4(): Long? {
        val tranche = CmsTransitionHubSerializer.TransitionHubNewJsonObject.transitionHubNewJson?.get_tranches()?.get_T4()
        val relativeDate = tranche?.get_relativeDates()?.get_sundayBefore()
        val rootDate = tranche?.get_rootDates()?.get_cd1()
        val calendar = consolidatedDate(relativeDate?.get_periodBefore(), relativeDate?.get_cycles(), relativeDate?.get_timeOfDay(), rootDate)
        return calendar?.timeInMillis
    }

    /**
     * Will return the Millisecond for the T4 tranche associated rootDate CD1.
     */
    private fun threeFridayBeforeCd1DateMillisT4(): Long? {
        val tranche = CmsTransitionHubSerializer.TransitionHubNewJsonObject.transitionHubNewJson?.get_tranches()?.get_T4()
        val relativeDate = tranche?.get_relativeDates()?.get_threeFridaysBefore()
        val rootDate = tranche?.get_rootDates()?.get_cd1()
        val calendar = consolidatedDate(relativeDate?.get_periodBefore(), relativeDate?.get_cycles(), relativeDate?.get_timeOfDay(), rootDate)
        return calendar?.timeInMillis
    }

    /**
     * Will return the Millisecond for the T5 tranche associated rootDate CD1.
     */
    private fun threeFridayBeforeCd1DateMillisT5(): Long? {
        // T5 has Sunday and three-Fridays lookups but no Friday lookup in this object.
        val tranche = CmsTransitionHubSerializer.TransitionHubNewJsonObject.transitionHubNewJson?.get_tranches()?.get_T5()
        val relativeDate = tranche?.get_relativeDates()?.get_threeFridaysBefore()
        val rootDate = tranche?.get_rootDates()?.get_cd1()
        val calendar = consolidatedDate(relativeDate?.get_periodBefore(), relativeDate?.get_cycles(), relativeDate?.get_timeOfDay(), rootDate)
        return calendar?.timeInMillis
    }
}
