/*
 * Streams live quotes for three market indices, or for their futures, into the view; the market
 * session decides which set. attachView joins the event bus and requests the dashboard market
 * session. The response records the session, changes the level-1 subscriptions, picks the layout,
 * and starts a countdown that ticks once per second until the session's validDuration. When the
 * countdown reaches zero, the timer is dropped and the session is requested again, so the cycle
 * repeats. dropView removes every subscription and stops the timer.
 */
package com.bralador.mobile3.presenter.dashboard

import com.google.common.eventbus.Subscribe
import com.bralador.mobile.Base
import com.bralador.mobile.SubscriptionManager
import com.bralador.mobile.api.impl.XplatApiImpl
import com.bralador.mobile.events.MarketSessionResponseEvent
import com.bralador.mobile.events.QuoteUpdateEvent
import com.bralador.mobile.model.Quote
import com.bralador.mobile.util.Format
import com.bralador.mobile3.base.BasePresenter
import com.bralador.mobile3.base.Contract
import com.bralador.mobile3.presenter.UtilHelper
import com.bralador.mobile3.presenter.dashboard.IndicesFragmentContract.FUTURES
import com.bralador.mobile3.presenter.dashboard.IndicesFragmentContract.INDICES
import com.bralador.mobile3.util.Utils
import com.bralador.xplat.core.AssetType
import com.bralador.xplat.core.MarketSessionType
import java.util.Calendar
import java.util.TimeZone
import java.util.Timer
import java.util.TimerTask

open class IndicesFragmentPresenter @JvmOverloads constructor(val subscriptionManager: SubscriptionManager = Base.getSubscriptionManager()) : BasePresenter<IndicesFragmentContract.View>(), IndicesFragmentContract.Presenter {
    /**
     * Starts as REGULAR_MARKET, so quotes are matched against index symbols until the first
     * session response arrives; the timer thread also reads it.
     */
    var activeMarketSession: MarketSessionType = MarketSessionType.REGULAR_MARKET
    /**
     * Passed unchanged to every market session request, both here and when the countdown expires.
     */
    var sessionTypes = arrayListOf(MarketSessionType.REGULAR_MARKET , MarketSessionType.FUTURES, MarketSessionType.CLOSE_MARKET)
    override fun attachView(view: Contract.View) {
        super.attachView(view)
        // Registering before the request lets the @Subscribe methods below receive the session
        // response and the quote events.
        subscriptionManager.subscribe(this)
        XplatApiImpl().getDashboardMarketSession(AssetType.EQUITY, sessionTypes)
    }

    override fun dropView() {
        super.dropView()
        // Removes both the index and the futures level-1 subscriptions before leaving the bus.
        unsubscribeSymbols()
        subscriptionManager.unsubscribe(this)
        // Cancelling stops further ticks from updating the view or requesting the session again
        // after the view is dropped.
        if (timer != null) {
            timer?.cancel()
            timer = null
        }
    }

    var timer: Timer? = null

    @Subscribe
    fun onMarketSession(event: MarketSessionResponseEvent) {
        val session: MarketSessionType
        val response = event.response
        // A null or failed response changes nothing and starts no timer; marketSession is asserted
        // non-null, so a response with no error but no session throws.
        if (response != null && response.error == null) {
            session = response.marketSession!!.session
            handleMarketStateUpdate(session)
            handleCountdownTimer(response.marketSession!!.validDuration)
        }
    }

    @Subscribe
    fun onQuoteUpdate(event: QuoteUpdateEvent) {
        val quote = event.quote
        handleQuote(quote)
    }

    /**
     * Formats the quote once and routes it by ticker; a ticker outside the active set is ignored.
     * For example, in FUTURES a quote for the Dow index symbol updates nothing.
     */
    fun handleQuote(quote: Quote) {

        val last = Utils.formatNumber(quote.last)
        val change = UtilHelper.combineChangePercentWithSign(quote.last, quote.change, quote.changePercent)
        val changeP = Format.formatChangePct(quote.changePercent, false)
        if (activeMarketSession == MarketSessionType.FUTURES) {
            if (quote.ticker == FUTURES.DOW_JONES.symbol) {
                view?.updateDowJonesValues(last, change, changeP, quote.change)
            } else if (quote.ticker == FUTURES.SP500.symbol) {
                view?.updateSP500Values(last, change, changeP, quote.change)
            } else if (quote.ticker == FUTURES.NASDAQ.symbol) {
                view?.updateNasdaqValues(last, change, changeP, quote.change)
            }
        } else {
            if (quote.ticker == INDICES.DOW_JONES.symbol) {
                view?.updateDowJonesValues(last, change, changeP, quote.change)
            } else if (quote.ticker == INDICES.SP500.symbol) {
                view?.updateSP500Values(last, change, changeP, quote.change)
            } else if (quote.ticker == INDICES.NASDAQ.symbol) {
                view?.updateNasdaqValues(last, change, changeP, quote.change)
            }
        }
    }

    private fun unsubscribeSymbols() {
        for (future in FUTURES.values()) {
            subscriptionManager.removeLevel1(this, future.symbol)
        }
        for (index in INDICES.values()) {
            subscriptionManager.removeLevel1(this, index.symbol)
        }
        subscriptionManager.getStreamingData()
    }

    fun handleMarketStateUpdate(sessionType: MarketSessionType) {
        activeMarketSession = sessionType

        // In FUTURES the index subscriptions are left in place, and handleQuote ignores their
        // quotes.
        if (activeMarketSession == MarketSessionType.FUTURES) {
            for (future in FUTURES.values()) {
                subscriptionManager.addLevel1(this, future.symbol)
            }
        } else {
            // Every other session clears all subscriptions, including futures, and then adds the
            // index symbols again.
            unsubscribeSymbols()
            for (index in INDICES.values()) {
                subscriptionManager.addLevel1(this, index.symbol)
            }
        }
        subscriptionManager.getStreamingData()
        populateUI(sessionType)
    }

    private fun populateUI(sessionType: MarketSessionType) {
        // Any session type not listed gets the regular layout.
        when (sessionType) {
            MarketSessionType.REGULAR_MARKET -> view?.populateRegularMarketSession()
            MarketSessionType.FUTURES -> view?.populateFutureMarketSession()
            MarketSessionType.CLOSE_MARKET -> view?.populateCloserMarketSession()
            else -> view?.populateRegularMarketSession()
        }
    }

    /**
     * Synchronizing on the presenter ensures only one timer is created. While a timer exists, a
     * new validDuration is ignored until that timer expires.
     */
    private fun handleCountdownTimer(validDuration: Long) {
        synchronized(this) {
            if (timer == null) {
                timer = Timer()
                // Runs with no delay and then every 1000 ms. For example, if validDuration is 5000
                // ms ahead, the ticks show about 5000, 4000, 3000, 2000 and 1000 ms left, and the
                // next tick reaches zero.
                timer!!.scheduleAtFixedRate(object : TimerTask() {
                    override fun run() {
                        val timeRemaining = getTimeRemaining(validDuration)
                        updateCountDownValue(timeRemaining)
                        // At expiry the task cancels its own timer, clears it, and requests the
                        // session again; that response starts a fresh timer through
                        // onMarketSession.
                        if (timeRemaining <= 0) {
                            timer?.cancel()
                            timer = null
                            XplatApiImpl().getDashboardMarketSession(AssetType.EQUITY, sessionTypes)
                        }
                    }
                }, 0, 1000)
            }
        }
    }

    /**
     * validDuration is an absolute time in epoch milliseconds. For example, 1,000,000 minus a
     * current time of 997,500 leaves 2500 ms.
     */
    fun getTimeRemaining(validDuration: Long): Long {
        val calendar = Calendar.getInstance()
        calendar.timeZone = TimeZone.getTimeZone("America/New_York")
        val timeRemaining = validDuration - calendar.timeInMillis
        return timeRemaining
    }

    fun updateCountDownValue(timeRemaining: Long) {
        // Nothing is sent for a closed market or when no time is left, so the view keeps its last
        // countdown text.
        if (timeRemaining > 0 && activeMarketSession != MarketSessionType.CLOSE_MARKET) {
            val time = UtilHelper.getHourMinuteSecond(timeRemaining)
            view?.updateCountDownTimer(time)
        }
    }

}
