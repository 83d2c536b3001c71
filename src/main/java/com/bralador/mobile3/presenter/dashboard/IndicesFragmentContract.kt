/*
 * Defines the contract between the market indices dashboard presenter and its view. The view
 * receives formatted values for three indices, a countdown string, and one of three session
 * layouts. The contract also holds the streaming ticker symbols for each session, an expanded or
 * condensed state for scroll listeners, and an analytics tag.
 */
package com.bralador.mobile3.presenter.dashboard

import com.bralador.mobile3.base.Contract

interface IndicesFragmentContract : Contract {

    interface Presenter : Contract.Presenter<Contract.View>

    interface View : Contract.View {

        fun updateDowJonesValues(last: String, changeString: String, changePct: String, changeVal: Double)

        fun updateNasdaqValues(last: String, changeString: String, changePct: String, changeVal: Double)

        fun updateSP500Values(last: String, changeString: String, changePct: String, changeVal: Double)

        fun updateCountDownTimer(timeLeft: String)

        fun populateCloserMarketSession()

        fun populateRegularMarketSession()

        fun populateFutureMarketSession()

    }

    interface ScrollListener {
        fun showIndicesState(state: IndicesState)
    }

    sealed class IndicesState {
        object EXPANDED : IndicesState()
        object CONDENSED : IndicesState()
    }

    companion object {
        const val ANALYTICS_TAG_INDICES_CLICK = "general:mobile dash:market indices:deeplink"
        val indicesCondensedHeight = 110
    }

    /**
     * These symbols are streamed in every session except FUTURES, and each incoming quote ticker
     * is compared with them.
     */
    enum class INDICES(val symbol: String) {
        DOW_JONES("\$DJI"),
        NASDAQ("\$COMPX"),
        SP500("\$SPX.X")
    }

    /**
     * These symbols are streamed and matched only while the active session is FUTURES.
     */
    enum class FUTURES(val symbol: String) {
        DOW_JONES("/YM"),
        NASDAQ("/NQ"),
        SP500("/ES")
    }
}
