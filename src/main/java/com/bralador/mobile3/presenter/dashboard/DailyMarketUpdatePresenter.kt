/*
 * Requests daily market news through `XplatApiImpl` when a view attaches while the user is logged
 * in, and again on login. The answer arrives separately as a `DailyMarketUpdateEvent`, and its
 * handler shows the first story or the empty view. The expanded state is kept in the settings
 * manager.
 */
package com.bralador.mobile3.presenter.dashboard

import com.google.common.eventbus.Subscribe
import com.bralador.mobile.Base
import com.bralador.mobile.api.impl.XplatApiImpl
import com.bralador.mobile.events.DailyMarketUpdateEvent
import com.bralador.mobile.events.LoginEvent
import com.bralador.mobile.util.TDALog
import com.bralador.mobile3.R
import com.bralador.mobile3.base.BasePresenter
import com.bralador.mobile3.base.Contract

/**
 * Presenter for daily market update module
 */
open class DailyMarketUpdatePresenter : BasePresenter<DailyMarketUpdateContract.View>(),
        DailyMarketUpdateContract.Presenter {

    @Suppress("PrivatePropertyName")
    private val TAG = DailyMarketUpdatePresenter::class.java.simpleName

    override fun attachView(view: Contract.View) {
        super.attachView(view)
        // Skips the request when logged out; the `onLogin` path requests it once the user signs
        // in.
        if (Base.getAccountManager().isLoggedIn) {
            val xplatApi = XplatApiImpl()
            xplatApi.getDailyMarketUpdateNews()
        }
    }

    /**
     * Requests without checking the login state, because the login event already implies it.
     */
    override fun onLogin(event: LoginEvent) {
        super.onLogin(event)
        //This call will run if user logs in after the dashboard is visible.
        val xplatApi = XplatApiImpl()
        xplatApi.getDailyMarketUpdateNews()

    }

    @Subscribe
    fun onDailyMarketUpdate(event: DailyMarketUpdateEvent) {
        // Both an error response and an empty story list end in the same empty-news view.
        if (event.isError) {
            //Error
            TDALog.d(TAG, "Daily market update error: " + event.error)
            view?.showEmptyNewsView()
        } else {
            val stories = event.response.stories
            // Only the first story is shown; with three stories, index 0 is displayed and the rest
            // are ignored.
            if (!stories.isEmpty()) {
                val story = event.response.stories[0]
                view?.populateDailyMarketNews(story)
            } else {
                view?.showEmptyNewsView()
            }
        }
    }

    /**
     * `isExpanded` is the state before the click. For example, true sets the view to collapsed
     * (false) and sends "minimize module".
     */
    override fun onExpandCollapseClicked(isExpanded: Boolean) {
        view?.setExpandCollapseState(!isExpanded)

        if (isExpanded) {
            // It was previously expanded so we collapsed it
            view?.sendAnalyticsTag("minimize module")
        } else {
            // It was previously collapsed so we expanded it
            view?.sendAnalyticsTag("maximize module")
        }
    }

    /**
     * Maps the state to a short label: true gives "max", false gives "min".
     */
    override fun getModuleStateTag(isExpanded: Boolean): String {
        return if (isExpanded)
            "max"
         else "min"
    }

    /**
     * The default of true makes the module start expanded when nothing has been stored yet.
     */
    override fun getExpanded(): Boolean =
        Base.getSettingsManager().getBooleanSetting(R.string.pref_dashboard_daily_market_update, true, false)

    override fun putExpanded(isExpanded: Boolean) {
        Base.getSettingsManager().putBooleanSetting(R.string.pref_dashboard_daily_market_update, isExpanded, false)
    }
}
