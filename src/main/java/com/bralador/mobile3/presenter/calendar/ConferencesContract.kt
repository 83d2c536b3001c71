/*
 * Defines the conferences screen's view and presenter pair. The presenter loads event dates for a
 * range, conferences for one date, or conferences for one condition, and pushes results, condition
 * counts and a selected date back to the view. The companion holds the condition strings and the
 * list of condition models built from them.
 */
package com.bralador.mobile3.presenter.calendar

import com.bralador.mobile3.base.Contract
import com.bralador.mobile3.calendar.ConditionModel
import com.bralador.xplat.core.ConferenceItem
import java.util.Calendar
import java.util.Date

interface ConferencesContract : Contract {

    interface View: Contract.View {
        fun showProgressBar()
        fun hideProgressBar()
        fun updateColumns()
        fun clearConferencesData()
        fun setConferencesData(conferenceItemList: ArrayList<ConferenceItem>)
        fun setConditionCount(conditionList: ArrayList<ConditionModel>)
        fun updateEventCounts(eventDateList: List<Date>)
        fun setSelectedDate(selectedDate: Calendar)
    }

    interface Presenter<V: Contract.View> : Contract.Presenter<Contract.View> {
        fun loadEventCountsForDate(start: Calendar, end: Calendar)
        fun loadConferencesDataForSelectedDate(selectedDate: Date)
        fun loadConferenceDataForSelectedCondition(condition: String)
    }
    companion object {
        /**
         * Eleven entries, with All first and the rest in alphabetical order. In each entry both
         * arguments carry the same text, some through constants and some as literals. The
         * constants below can be used here before their declaration because const values are
         * compile-time constants inlined where they are used.
         */
        val conference_conditions = arrayListOf(ConditionModel(  ALL, ALL),
                                                ConditionModel(  ANALYST,ANALYST),
                ConditionModel(ConferencesContract.BUSINESS_UPDATE,"Business Update"),
                                                ConditionModel(  COMPANY_TRAVEL,"Company Travel"),
                                                ConditionModel(  CONFERENCE,"Conference"),
                                                ConditionModel(  FORUM,FORUM),
                                                ConditionModel(  R_AND_D,"R&D"),
                                                ConditionModel(  SEMINAR,SEMINAR),
                                                ConditionModel(  SUMMIT,SUMMIT),
                                                ConditionModel(  TRADE,TRADE),
                                                ConditionModel(  WORKSHOP,WORKSHOP))

        const val SEMINAR = "Seminar"
        const val CONFERENCE =  "Conference"
        const val TRADE= "Trade"
        const val COMPANY_TRAVEL = "Company Travel"
        const val R_AND_D = "R&D"
        const val FORUM= "Forum"
        const val ANALYST = "Analyst"
        const val BUSINESS_UPDATE = "Business Update"
        const val WORKSHOP = "Workshop"

        /**
         * Matches the first entry of the condition list.
         */
        const val ALL = "All"
        const val SUMMIT = "Summit"
    }

}
