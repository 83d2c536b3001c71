/*
 * Stateless companion functions that format price changes, countdowns and masked strings, and map
 * between balance-history ranges, strings, chart periods and sort directions.
 */
package com.bralador.mobile3.presenter

import com.bralador.mobile.util.Format
import com.bralador.xplat.core.BalanceHistoryRange
import java.util.concurrent.TimeUnit

@Suppress("UNUSED")
class UtilHelper {
    companion object {
        /**
         * The percent goes through abs, so -2.5 is formatted as 2.5, and a null percent stays
         * null.
         */
        fun combineAndFormatChange(lastPrice: Double?, change: Double?, changePercent: Double?): String {
            return Format.formatChange(change, lastPrice, true) + " (" +
                    Format.formatChangePct(changePercent?.let { Math.abs(changePercent) }, false) + ')'
        }

        fun combineChangePercentWithSign(lastPrice: Double, change: Double, changePercent: Double): String {
            return Format.formatChange(change, lastPrice, false) + " (" + Format.formatChangePct(changePercent, false) + ')'
        }

        fun combineChangePercentWithSignAndDollar(change: Double, changePercent: Double): String {
            return Format.formatCurrency(change) + " (" + Format.formatChangePct(changePercent, true) + ')'
        }

        /**
         * 3,723,000 ms gives 1 hour, 62 % 60 = 2 minutes and 3723 % 60 = 3 seconds, so "1:02:03".
         * Hours are not wrapped, so 25 hours prints as "25:00:00".
         */
        fun getHourMinuteSecond(timeRemaining: Long): String {
            return String.format(
                    "%d:%02d:%02d",
                    TimeUnit.MILLISECONDS.toHours(timeRemaining),
                    TimeUnit.MILLISECONDS.toMinutes(timeRemaining) % TimeUnit.HOURS.toMinutes(1),
                    TimeUnit.MILLISECONDS.toSeconds(timeRemaining) % TimeUnit.MINUTES.toSeconds(1)
            )
        }

        /**
         * Zero counts as not positive.
         */
        fun isChangePositive(changePercent: Double): Boolean {
            return changePercent > 0
        }

        /**
         * Keeps the last four characters and replaces every earlier one with a bullet, so
         * "12345678" becomes "••••5678". Strings of four or fewer characters come back unchanged.
         * A null or empty input returns an empty string.
         */
        fun maskString(str: String?): String {
            if (str.isNullOrEmpty()) return ""
            val len = str.length
            if (len < 4) {
                return str
            }
            val hidden = StringBuilder(str)
            val maxIndex = len - 4
            for (i in 0 until maxIndex) {
                hidden.setCharAt(i, '•')
            }
            return hidden.toString()
        }

        /**
         * YTD and ONE_YEAR share 6, and ALL and any other range fall through to 7.
         */
        fun getChartPeriod(range: BalanceHistoryRange): Int {
            return when(range) {
                BalanceHistoryRange.ONE_WEEK -> 2
                BalanceHistoryRange.ONE_MONTH -> 3
                BalanceHistoryRange.THREE_MONTH -> 4
                BalanceHistoryRange.SIX_MONTH -> 5
                BalanceHistoryRange.YTD, BalanceHistoryRange.ONE_YEAR -> 6
                else -> 7
            }
        }

        /**
         * Matches enum names exactly and is case-sensitive, so "one_week" or "5Y" defaults to
         * ONE_WEEK.
         */
        fun getRangeFromString(rangeString: String): BalanceHistoryRange {
            return when(rangeString) {
                "SIX_MONTH" -> BalanceHistoryRange.SIX_MONTH
                "ONE_WEEK" -> BalanceHistoryRange.ONE_WEEK
                "ONE_YEAR" -> BalanceHistoryRange.ONE_YEAR
                "THREE_MONTH" -> BalanceHistoryRange.THREE_MONTH
                "ALL" -> BalanceHistoryRange.ALL
                "YTD" -> BalanceHistoryRange.YTD
                "ONE_MONTH" -> BalanceHistoryRange.ONE_MONTH
                else -> BalanceHistoryRange.ONE_WEEK
            }
        }

        /**
         * Only 1 and 2 map to "dsc" and "asc"; every other value gives "none".
         */
        fun getDirectionString(direction: Int): String {
            return when(direction) {
                1 -> "dsc"
                2 -> "asc"
                else -> "none"
            }
        }
    }

}
