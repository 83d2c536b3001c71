/*
 * Tracks the selected account's margin state and turns it into UI values for a host presenter.
 * initialize must run first, because it sets the lateinit manager and API, subscribes to the event
 * bus and requests account info; cleanUp unsubscribes. Account-info events update marginState and
 * ask the parent to repopulate, and account switches trigger a new request. The subtitle, chevron
 * and click handlers all read marginState.
 */
package com.bralador.mobile3.presenter.myProfile

import android.content.Context
import android.view.View

import com.google.common.eventbus.Subscribe
import com.bralador.mobile.AccountManager
import com.bralador.mobile.Base
import com.bralador.mobile.api.ApiFactory
import com.bralador.mobile.api.DigsApi
import com.bralador.mobile.api.model.AccountInfoDO
import com.bralador.mobile.events.AccountChangeEvent
import com.bralador.mobile.events.AccountInfoEvent
import com.bralador.mobile3.R
import com.bralador.mobile3.myProfile.MarginState

open class MarginApplyPresenterDelegate(val parentPresenter: MarginApplyPresenter) {
    private lateinit var accountManager: AccountManager
    private lateinit var digsApi: DigsApi

    /**
     * Stays UNKNOWN until an event carries non-null account info.
     */
    var marginState: MarginState = MarginState.UNKNOWN

    fun initialize() {
        accountManager = Base.getAccountManager()
        digsApi = ApiFactory.getInstance().digsApi
        Base.subscribe(this)
        fetchAccountInfo()
    }

    fun cleanUp() {
        Base.unsubscribe(this)
    }

    private fun fetchAccountInfo() {
        if (accountManager.isLoggedIn) {
            digsApi.getAccountInfo()
        }
    }

    @Subscribe
    fun processAccountChange(event: AccountChangeEvent) {
        // A fresh request is made only when a previous account existed.
        if (event.oldAccount != null) {
            fetchAccountInfo()
        }
    }

    @Subscribe
    fun processEventData(event: AccountInfoEvent) {
        val userPrincipal = event.accountInfoDO
        // A null DO keeps the previous state, yet the parent UI is still repopulated.
        userPrincipal?.let {
            determineMarginState(userPrincipal)
        }
        parentPresenter.populateMarginApplyUI()
    }

    private fun determineMarginState(userPrincipal: AccountInfoDO) {
        // Green or orange accounts are APPROVED if margin is already approved and ELIGIBLE
        // otherwise; every other account is INELIGIBLE.
        if (userPrincipal.isGreen || userPrincipal.isOrange) {
            marginState = if (userPrincipal.marginApproved) {
                MarginState.APPROVED
            } else {
                MarginState.ELIGIBLE
            }
        } else {
            marginState = MarginState.INELIGIBLE
        }
    }

    fun getMarginApplySubtitle(context: Context?): String? {
        // A null context yields a null subtitle.
        return context?.getString(when (marginState) {
            MarginState.INELIGIBLE -> R.string.my_profile_margin_ineligible_subtitle
            MarginState.ELIGIBLE -> R.string.my_profile_margin_apply_subtitle
            MarginState.APPROVED -> R.string.my_profile_margin_approved_subtitle
            MarginState.UNKNOWN -> R.string.my_profile_margin_unknown_subtitle
        })
    }

    fun getMarginChevronVisibility(): Int {
        return if (marginState == MarginState.INELIGIBLE) View.GONE else View.VISIBLE
    }

    fun onMarginApplyClicked() {
        // Ineligible accounts do nothing; the rest report analytics and open the margin form
        when (marginState) {
            MarginState.INELIGIBLE -> return
            MarginState.ELIGIBLE -> parentPresenter.reportAnalyticsPageView(ANALYTICS_TAG_MARGIN_TRADING_APPLY)
            MarginState.APPROVED -> parentPresenter.reportAnalyticsPageView(ANALYTICS_TAG_MARGIN_TRADING_ENABLED)
            // UNKNOWN logs no specific tag but still falls through to the form page view and opens
            // the form.
            MarginState.UNKNOWN -> {
            }
        }
        parentPresenter.reportAnalyticsPageView(ANALYTICS_TAG_MARGIN_TRADING_FORM)
        parentPresenter.showMarginApplyFragment()
    }

    companion object {
        const val ANALYTICS_TAG_MARGIN_TRADING_FORM = "margin trading_form"
        const val ANALYTICS_TAG_MARGIN_TRADING_APPLY = "margin trading_apply_form"
        const val ANALYTICS_TAG_MARGIN_TRADING_ENABLED = "margin trading_enabled_form"
    }
}
