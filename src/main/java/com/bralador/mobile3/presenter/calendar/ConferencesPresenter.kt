/*
 * Runs the conferences calendar screen: attaching syncs the selected date from
 * CalendarEventDelegate's shared fields, then requests event counts for a range and the conference
 * list for that day. Each XplatApiImpl call returns nothing here; its reply arrives later as a bus
 * event handled by one of the @Subscribe methods, which push marked dates, conference items or
 * per-condition counts into the view. The selected date and condition live both here and in
 * CalendarEventDelegate's shared fields, and setDate reads the shared date back on every attach.
 */
package com.bralador.mobile3.presenter.calendar

import com.google.common.eventbus.Subscribe
import com.bralador.mobile.api.impl.XplatApiImpl
import com.bralador.mobile.events.CalendarConferencesResponseEvent
import com.bralador.mobile.events.CalendarEventCountForDateResponseEvent
import com.bralador.mobile.events.CalendarEventCountResponseEvent
import com.bralador.mobile.util.Util
import com.bralador.mobile3.base.BasePresenter
import com.bralador.mobile3.base.Contract
import com.bralador.mobile3.calendar.CalendarEventDelegate
import com.bralador.mobile3.calendar.ConditionModel
import com.bralador.xplat.core.ConferenceCondition
import com.bralador.xplat.core.EventCounts
import java.util.Calendar
import java.util.Date

class ConferencesPresenter(val delegate: CalendarEventDelegate = CalendarEventDelegate()) :
        BasePresenter<ConferencesContract.View>(), ConferencesContract.Presenter<ConferencesContract.View> {

    /**
     * Starts as the current time, but setDate overwrites it with the shared date before any
     * request uses it.
     */
    private var selectedDate = Calendar.getInstance().time

    /**
     * super.attachView must run first so this.view is set before the calls below. setDate must
     * also run before the loads, because both read selectedDate.
     */
    override fun attachView(view: Contract.View) {
        super.attachView(view)
        this.view?.updateColumns()
        this.view?.showProgressBar()
        setDate()
        loadEventCounts()
        // Start and end are the same date, so this asks for a single day's conferences, filtered
        // by the shared condition string mapped to an enum.
        XplatApiImpl().getConferencesData(null, selectedDate, selectedDate, getConditionToEnum(CalendarEventDelegate.conferenceCondition))
        // Uses the parameter rather than the nullable this.view, so the page view is reported even
        // without the safe call.
        view.reportAnalyticsPageView("android:phone:calendar:eventsconferences")
    }

    override fun loadEventCountsForDate(start: Calendar, end: Calendar) {
        XplatApiImpl().getEventsCount(null, start.time, end.time)
    }

    /**
     * The field is assigned before loadEventCountForSelectedDate, because that reply is matched
     * against this.selectedDate. Assigning the shared field too means the next attach of either
     * calendar presenter starts from this date.
     */
    override fun loadConferencesDataForSelectedDate(selectedDate: Date) {
        this.selectedDate = selectedDate
        CalendarEventDelegate.selectedDate = selectedDate
        XplatApiImpl().getConferencesData(null, selectedDate, selectedDate, getConditionToEnum(CalendarEventDelegate.conferenceCondition))
        loadEventCountForSelectedDate()
    }

    /**
     * Only the condition changes, and the list is reloaded for the current selectedDate. The
     * analytics tag lowercases the raw condition, so "R&D" becomes "...:conferences:r&d".
     */
    override fun loadConferenceDataForSelectedCondition(condition: String) {
        CalendarEventDelegate.conferenceCondition = condition
        XplatApiImpl().getConferencesData(null, selectedDate, selectedDate, getConditionToEnum(CalendarEventDelegate.conferenceCondition))
        view?.reportAnalyticsLinkClick("android:phone:calendar:events:conferences:${condition.lowercase()}")
    }

    private fun loadEventCounts() {
        // getStartEndDates returns a pair of Calendars built from selectedDate; their times become
        // the count request's range.
        val (startDate, endDate) = CalendarEventDelegate.getStartEndDates(selectedDate)
        loadEventCountsForDate(startDate, endDate)
    }

    private fun loadEventCountForSelectedDate() {
        // The reply arrives in onCalendarEventCountForSelectedDateResponse.
        XplatApiImpl().getEventsCountForSelectedDate( null, selectedDate)
    }

    /**
     * Reading the shared date lets a date picked in another calendar presenter carry over to this
     * screen.
     */
    private fun setDate() {
        selectedDate = CalendarEventDelegate.selectedDate
        val calendar = Calendar.getInstance()
        calendar.time = selectedDate
        view?.setSelectedDate(calendar)
    }

    @Subscribe
    fun onCalendarEventCountResponse(event: CalendarEventCountResponseEvent) {
        // Error replies and a null counts list produce no view call. Otherwise only dates whose
        // conferencesTotalCount is above zero are sent for marking, so a date with 0 conferences
        // is left out.
        event.response?.takeIf { it.error == null }?.let { eventCountResponse ->
            eventCountResponse.counts?.filter { it.conferencesTotalCount > 0L }?.map { it.eventDate }?.let { view?.updateEventCounts(it) }
        }
    }

    @Subscribe
    fun onCalendarConferencesResponse(event: CalendarConferencesResponseEvent) {

        // A null response is ignored. A reply with no error must carry a conference, because the
        // !! throws otherwise.
        event.response?.let { conferencesResponse ->
            if (conferencesResponse.error == null) {
                view?.setConferencesData(conferencesResponse.conference!!.items)
            } else {
                view?.clearConferencesData()
            }
        }

    }

    @Subscribe
    fun onCalendarEventCountForSelectedDateResponse(event: CalendarEventCountForDateResponseEvent) {
        // Takes the first count entry on the same day as selectedDate. When there is no match, or
        // the reply has an error, the view gets the plain conference_conditions list without
        // counts.
        event.response?.let { dateEventCountResponse ->
            if (dateEventCountResponse.error == null) {
                dateEventCountResponse.counts?.firstOrNull { Util.isSameDate(it.eventDate, selectedDate) }?.let {
                    view?.setConditionCount(createConditionCountList(it))
                } ?: run { view?.setConditionCount(ConferencesContract.conference_conditions) }
            } else {
                view?.setConditionCount(ConferencesContract.conference_conditions)
            }
        }
    }

    // Unknown conditions fall back to ALL
    private fun getConditionToEnum(condition : String): ConferenceCondition {
        // Matching is exact and case-sensitive, so "summit" or "all " also fall through to ALL.
        return when(condition){
            "Company Travel" -> ConferenceCondition.COMPANY_TRAVEL
            "Business Update" -> ConferenceCondition.BUSINESS_UPDATE
            "Summit" -> ConferenceCondition.SUMMIT
            "Conference" -> ConferenceCondition.CONFERENCE
            "Seminar" -> ConferenceCondition.SEMINAR
            "All" -> ConferenceCondition.ALL
            "R&D" -> ConferenceCondition.R_AND_D
            "Forum" -> ConferenceCondition.FORUM
            "Trade" -> ConferenceCondition.TRADE
            "Workshop" -> ConferenceCondition.WORKSHOP
            "Analyst" -> ConferenceCondition.ANALYST
            else -> ConferenceCondition.ALL
        }
    }

    /**
     * Builds one ConditionModel per entry of conference_conditions in the same order, and puts the
     * count in the label. For example, displayText "Summit" with conferencesSummitCount 3 gives
     * "Summit (3)".
     */
    private fun createConditionCountList(eventCounts: EventCounts): ArrayList<ConditionModel> {
        val conferenceConditionList = arrayListOf<ConditionModel>()
        var index = 0
        ConferencesContract.conference_conditions.forEach {
            when (it.value) {
                "Company Travel" -> conferenceConditionList.add(index, ConditionModel(it.displayText, "${it.displayText} (${eventCounts.conferencesCompanyTravelCount})"))
                "Business Update" -> conferenceConditionList.add(index, ConditionModel(it.displayText, "${it.displayText} (${eventCounts.conferencesBusinessCount})"))
                "Summit" -> conferenceConditionList.add(index, ConditionModel(it.displayText, "${it.displayText} (${eventCounts.conferencesSummitCount})"))
                "Conference" -> conferenceConditionList.add(index, ConditionModel(it.displayText, "${it.displayText} (${eventCounts.conferencesConferencesCount})"))
                "Seminar" -> conferenceConditionList.add(index, ConditionModel(it.displayText, "${it.displayText} (${eventCounts.conferencesSeminarCount})"))
                "All" -> conferenceConditionList.add(index, ConditionModel(it.displayText, "${it.displayText} (${eventCounts.conferencesTotalCount})"))
                "R&D" -> conferenceConditionList.add(index, ConditionModel(it.displayText, "${it.displayText} (${eventCounts.conferencesRAndDCount})"))
                "Forum" -> conferenceConditionList.add(index, ConditionModel(it.displayText, "${it.displayText} (${eventCounts.conferencesForumCount})"))
                "Trade" -> conferenceConditionList.add(index, ConditionModel(it.displayText, "${it.displayText} (${eventCounts.conferencesTradeCount})"))
                "Workshop" -> conferenceConditionList.add(index, ConditionModel(it.displayText, "${it.displayText} (${eventCounts.conferencesWorkshopCount})"))
                "Analyst" -> conferenceConditionList.add(index, ConditionModel(it.displayText, "${it.displayText} (${eventCounts.conferencesAnalystCount})"))
            }
            // index follows the position in conference_conditions, so while every value matches a
            // branch, each add appends at the end.
            index++
        }
        return conferenceConditionList
    }

}
