/*
 * Keeps calendar-screen state in companion-object fields (filter conditions, section expand
 * states, selected watchlist id and selected date), so every delegate instance and static caller
 * shares one copy until reset() restores the defaults. Each instance holds watchlistArray: the
 * manager's lists with an "All events" entry put first, so index 0 always means no symbol filter.
 * Lookups match the shared watchlistId against each entry's localId. The symbol context menu is a
 * round trip: createContextDialog stores the symbol as the dialog title, and handleMenuClick reads
 * it back, but acts only if the dialog was shown with TAG_CALENDAR_SYMBOL.
 */
package com.bralador.mobile3.calendar

import android.content.Context
import com.bralador.mobile.Base
import com.bralador.mobile.WatchListManager
import com.bralador.mobile.model.LocalWatchlist
import com.bralador.mobile.model.TradeRequest
import com.bralador.mobile.model.Watchlist
import com.bralador.mobile3.R
import com.bralador.mobile3.activities.AlertActivity
import com.bralador.mobile3.activities.SecurityDetailActivity
import com.bralador.mobile3.activities.TradeActivity
import com.bralador.mobile3.dialog.ListDialogFragment
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

class CalendarEventDelegate(val watchlistManager: WatchListManager = Base.getWatchListManager()) {

    companion object {
        const val ALL = "All"
        /**
         * Filter conditions start as ALL and go back to ALL only through reset().
         */
        var earningCondition = ALL
        var dividendsCondition = ALL
        var ratingsCondition = ALL
        var conferenceCondition = ALL

        const val TAG_CALENDAR_SYMBOL = "tagCalendarSymbol"
        const val ANALYTICS_TAG_PAGE_LOAD = "android:phone:calendar:events"
        const val ANALYTICS_EARNINGS = "earnings"
        const val ANALYTICS_RATINGS = "ratings"
        const val ANALYTICS_IPOS = "ipos"
        const val ANALYTICS_SPLITS = "splits"
        const val ANALYTICS_CONFERENCE = "conferences"
        const val ANALYTICS_DIVIDENDS = "dividends"
        const val ANALYTICS_ECONOMIC = "economic"

        const val ANALYTICS_SWITCH_WATCHLIST = ":switch watch list"

        /**
         * These start true, but reset() replaces them with the stored preferences, which also
         * default to true.
         */
        var earningsExpandState = true
        var dividendExpandState = true
        var ratingsExpandState = true
        var conferenceExpandState = true

        /**
         * Chooses an entry of watchlistArray by localId; an id that matches no entry gives null
         * symbols and position 0.
         */
        var watchlistId = ""
        var isUpcomingEventsExpanded = false
        var isUpcomingPositionEventsExpanded = false

        /**
         * Formats without zero padding and with a two-digit year.
         */
        val sdf = SimpleDateFormat("M/d/yy")
        /**
         * Starts as the current time when the class loads; reset() sets it to the current time
         * again.
         */
        var selectedDate: Date? = Calendar.getInstance().time

        // Range runs from two weeks before the first of the selected month to two weeks after the selected date.
        fun getStartEndDates(selectedDate: Date?): kotlin.Pair<Calendar, Calendar> {
            // Both calendars keep the current time when selectedDate is null. For a selected 20th,
            // start is the 1st minus 14 days and end is the 20th plus 14 days; the time of day is
            // kept.
            val startCal = Calendar.getInstance()
            val endCal = Calendar.getInstance()
            if (selectedDate != null) {
                startCal.time = selectedDate
                endCal.time = selectedDate
            }
            startCal.set(Calendar.DAY_OF_MONTH, 1)
            startCal.add(Calendar.WEEK_OF_MONTH, -2)
            endCal.add(Calendar.WEEK_OF_MONTH, 2)
            return kotlin.Pair(startCal, endCal)
        }

        fun reset() {
            selectedDate = Calendar.getInstance().time
            watchlistId = ""
            isUpcomingEventsExpanded = false
            isUpcomingPositionEventsExpanded = false
            earningCondition = ALL
            dividendsCondition = ALL
            ratingsCondition = ALL
            conferenceCondition = ALL
            // Expand states come from stored settings and default to true when nothing is saved.
            earningsExpandState = Base.getSettingsManager().getBooleanSetting(R.string.pref_earnings_state, true, false)
            dividendExpandState = Base.getSettingsManager().getBooleanSetting(R.string.pref_dividends_state, true, false)
            ratingsExpandState = Base.getSettingsManager().getBooleanSetting(R.string.pref_ratings_state, true, false)
            conferenceExpandState = Base.getSettingsManager().getBooleanSetting(R.string.pref_conference_state, true, false)
        }

        fun createContextDialog(symbol: String): ListDialogFragment {
            // The title carries the symbol that handleMenuClick later reads back.
            val dialog = ListDialogFragment().apply {
                title = symbol
                setOrientationLock(true)
                setItemsFromMenu(R.menu.context_calendar_events)
                setOnClickDismiss(true)
                setButtonDismiss(1, R.string.dialog_cancel, true)
            }
            return dialog
        }

        fun handleMenuClick(context: Context, listDialog: ListDialogFragment, id: Long) {
            // The dialog is dismissed first, whatever the tag or the chosen item.
            listDialog.dismiss()
            val symbol = listDialog.title.toString()
            // Dialogs with another tag, and ids not listed here, do nothing.
            if (TAG_CALENDAR_SYMBOL == listDialog.tag) {
                when (id.toInt()) {
                    R.id.context_details -> {
                        context.startActivity(SecurityDetailActivity.createIntent(context, symbol))
                    }
                    R.id.context_create_alert -> {
                        context.startActivity(AlertActivity.newCreateIntent(context, symbol, 69))
                    }
                    R.id.context_trade -> {
                        context.startActivity(TradeActivity.createIntent(context, TradeRequest(symbol)))
                    }
                }
            }
        }
    }

    /**
     * Built once at construction; it stays as it is until refreshWatchlists() runs.
     */
    var watchlistArray = addNoSymbolWatchlist()

    fun getWatchlistSymbols(): String? {
        // Takes the first entry with a matching localId; if none matches, the result is null.
        val watchlist = watchlistArray.firstOrNull { it.localId == CalendarEventDelegate.watchlistId }
        return watchlist?.let { joinWatchlistSymbols(it) }
    }

    fun isPositionWatchlist(): Boolean {
        val watchlist = watchlistArray.firstOrNull { it.localId == CalendarEventDelegate.watchlistId }
        return watchlist is LocalWatchlist.PositionWatchlist
    }

    fun joinWatchlistSymbols(watchlist: Watchlist): String {
        // Throws NullPointerException if the watchlist has no symbols list.
        val symbols = watchlist.symbols!!
        return symbols.joinToString(",")
    }

    /**
     * indexOfFirst returns -1 when no entry matches, and max clamps that to 0, so an unknown id
     * maps to the "All events" entry.
     */
    fun getWatchlistPosition() =
            Math.max(0, watchlistArray.indexOfFirst { watchlist ->
                CalendarEventDelegate.watchlistId == watchlist.localId
            })

    // Prepends a symbol-less "All events" entry to the user's watchlists.
    fun addNoSymbolWatchlist(): List<Watchlist> {
        val allEventsWatchlist = Watchlist.createWatchlist("All events")
        // Inserting at index 0 needs the returned list to be mutable; it keeps "All events" at
        // position 0.
        val allWatchlists = watchlistManager.allListsCopy
        allWatchlists.add(0, allEventsWatchlist)
        return allWatchlists
    }

    fun watchlistHaveNoSymbols(watchlistSymbols: String?): Boolean {
        // Position 0 never counts as empty; any other selection is empty when its joined symbols
        // are null or "".
        return getWatchlistPosition() != 0 && watchlistSymbols.isNullOrEmpty()
    }

    fun refreshWatchlists() {
        // Call this after watchlists change, because the lookups and the position read this array.
        watchlistArray = addNoSymbolWatchlist()
    }
}
