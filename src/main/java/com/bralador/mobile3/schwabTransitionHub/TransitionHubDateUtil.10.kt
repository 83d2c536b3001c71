package com.bralador.mobile3.schwabTransitionHub

import java.text.SimpleDateFormat
import java.util.GregorianCalendar
import java.util.Locale
import kotlin.jvm.JvmStatic

object TransitionHubDateUtil {

    /**
     * Each customDateN passes the same four fields of its own _customDateN entry to
     * consolidatedDate: _periodBefore, _cycles, _timeOfDay, then _root. New entries must keep that
     * order.
     */
    private fun customDate2(): GregorianCalendar? {
        // If currentTranche(), _relativeDates or _customDate2 is null, all four arguments arrive
        // as null. currentTranche() is called once per argument, not cached.
        return consolidatedDate(
            currentTranche()?._relativeDates?._customDate2?._periodBefore,
            currentTranche()?._relativeDates?._customDate2?._cycles,
            currentTranche()?._relativeDates?._customDate2?._timeOfDay,
            currentTranche()?._relativeDates?._customDate2?._root
        )
    }

    /**
     * A new SimpleDateFormat is built on every call because SimpleDateFormat is not thread-safe,
     * so one instance must not be shared by callers of these static getters. Locale.US keeps the
     * AM/PM marker in English on any device locale.
     */
    @JvmStatic
    fun getCustomDate3(): String? {
        val trancheEffectiveDate = customDate3()?.let {
            // The month and day come out zero-padded to two digits and the year as four digits,
            // followed by the time and the marker.
            SimpleDateFormat("MM/dd/yyyy, HH:mm:ss aa", Locale.US).format(it.time)
        }
        return trancheEffectiveDate
    }

    private fun customDate3(): GregorianCalendar? {
        return consolidatedDate(
            currentTranche()?._relativeDates?._customDate3?._periodBefore,
            currentTranche()?._relativeDates?._customDate3?._cycles,
            currentTranche()?._relativeDates?._customDate3?._timeOfDay,
            currentTranche()?._relativeDates?._customDate3?._root
        )
    }

    @JvmStatic
    fun getCustomDate4(): String? {
        val trancheEffectiveDate = customDate4()?.let {
            SimpleDateFormat("MM/dd/yyyy, HH:mm:ss aa", Locale.US).format(it.time)
        }
        return trancheEffectiveDate
    }

    private fun customDate4(): GregorianCalendar? {
        return consolidatedDate(
            currentTranche()?._relativeDates?._customDate4?._periodBefore,
            currentTranche()?._relativeDates?._customDate4?._cycles,
            currentTranche()?._relativeDates?._customDate4?._timeOfDay,
            currentTranche()?._relativeDates?._customDate4?._root
        )
    }

    @JvmStatic
    fun getCustomDate5(): String? {
        val trancheEffectiveDate = customDate5()?.let {
            SimpleDateFormat("MM/dd/yyyy, HH:mm:ss aa", Locale.US).format(it.time)
        }
        return trancheEffectiveDate
    }

    private fun customDate5(): GregorianCalendar? {
        return consolidatedDate(
            currentTranche()?._relativeDates?._customDate5?._periodBefore,
            currentTranche()?._relativeDates?._customDate5?._cycles,
            currentTranche()?._relativeDates?._customDate5?._timeOfDay,
            currentTranche()?._relativeDates?._customDate5?._root
        )
    }

    @JvmStatic
    fun getCustomDate6(): String? {
        val trancheEffectiveDate = customDate6()?.let {
            SimpleDateFormat("MM/dd/yyyy, HH:mm:ss aa", Locale.US).format(it.time)
        }
        return trancheEffectiveDate
    }

    private fun customDate6(): GregorianCalendar? {
        return consolidatedDate(
            currentTranche()?._relativeDates?._customDate6?._periodBefore,
            currentTranche()?._relativeDates?._customDate6?._cycles,
            currentTranche()?._relativeDates?._customDate6?._timeOfDay,
            currentTranche()?._relativeDates?._customDate6?._root
        )
    }

    @JvmStatic
    fun getCustomDate7(): String? {
        val trancheEffectiveDate = customDate7()?.let {
            SimpleDateFormat("MM/dd/yyyy, HH:mm:ss aa", Locale.US).format(it.time)
        }
        return trancheEffectiveDate
    }

    private fun customDate7(): GregorianCalendar? {
        return consolidatedDate(
            currentTranche()?._relativeDates?._customDate7?._periodBefore,
            currentTranche()?._relativeDates?._customDate7?._cycles,
            currentTranche()?._relativeDates?._customDate7?._timeOfDay,
            currentTranche()?._relativeDates?._customDate7?._root
        )
    }

    @JvmStatic
    fun getCustomDate8(): String? {
        val trancheEffectiveDate = customDate8()?.let {
            SimpleDateFormat("MM/dd/yyyy, HH:mm:ss aa", Locale.US).format(it.time)
        }
        return trancheEffectiveDate
    }

    private fun customDate8(): GregorianCalendar? {
        return consolidatedDate(
            currentTranche()?._relativeDates?._customDate8?._periodBefore,
            currentTranche()?._relativeDates?._customDate8?._cycles,
            currentTranche()?._relativeDates?._customDate8?._timeOfDay,
            currentTranche()?._relativeDates?._customDate8?._root
        )
    }

    @JvmStatic
    fun getCustomDate9(): String? {
        val trancheEffectiveDate = customDate9()?.let {
            SimpleDateFormat("MM/dd/yyyy, HH:mm:ss aa", Locale.US).format(it.time)
        }
        return trancheEffectiveDate
    }

    private fun customDate9(): GregorianCalendar? {
        return consolidatedDate(
            currentTranche()?._relativeDates?._customDate9?._periodBefore,
            currentTranche()?._relativeDates?._customDate9?._cycles,
            currentTranche()?._relativeDates?._customDate9?._timeOfDay,
            currentTranche()?._relativeDates?._customDate9?._root
        )
    }

    enum class THPeriod {
        PRE_TH,
        TH_1,
        TH_2,
        TH_3
    }

    enum class THLastDatesCategory {
        BALANCE_HISTORY,
        ALERTS,
        PUSH_NOTIFICATION,
        WATCH_LIST,
        MARGIN_APPLICATION,
        MANAGE_BENEFICIARIES,
        ORDERS,
        CONTACT_CARD
    }

    enum class TimePeriod {
        sundays,
        threeFridays,
        fridays,
        thursdays,
        days,
        weeks,
        years
    }
}
