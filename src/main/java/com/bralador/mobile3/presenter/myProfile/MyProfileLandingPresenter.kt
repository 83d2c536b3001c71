/*
 * Drives the profile landing page: row clicks go up to an optional parent presenter and are
 * reported to analytics, while margin-apply logic lives in a delegate created on attach. The
 * margin-apply overrides route to the view, either to redraw the row or to send prefixed
 * analytics, or to the parent, to open the margin screen. attachView must run before the margin
 * getters return delegate values; until then they fall back to 0 and null.
 */
package com.bralador.mobile3.presenter.myProfile

import android.content.Context

import com.bralador.mobile.AccountManager
import com.bralador.mobile.Base
import com.bralador.mobile3.base.BasePresenter
import com.bralador.mobile3.base.Contract

/**
 * The presenter for the landing page for all elements of account profile.
 */
open class MyProfileLandingPresenter() : BasePresenter<MyProfileLandingContract.View>(),
                                    MyProfileLandingContract.Presenter, MarginApplyPresenter {
    companion object {
        private const val ANALYTICS_PREFIX = "android:phone:more:my profile:"
        private const val ANALYTICS_TAG_ACCOUNT_INFORMATION = ANALYTICS_PREFIX + "account information"
        private const val ANALYTICS_TAG_BENEFICIARIES = ANALYTICS_PREFIX + "beneficiaries management_form"
        private const val ANALYTICS_TAG_SCREEN_LOAD = ANALYTICS_PREFIX + "my profile_landing_page"
    }

    private lateinit var am: AccountManager

    var parentPresenter: MyProfileContract.Presenter? = null
    var marginApplyPresenterDelegate : MarginApplyPresenterDelegate? = null

    override fun attachView(view: Contract.View) {
        super.attachView(view)
        am = Base.getAccountManager()
        // A fresh delegate is built on every attach and replaces any earlier one; it receives this
        // presenter so it can use the overrides below.
        marginApplyPresenterDelegate = MarginApplyPresenterDelegate(this)
        marginApplyPresenterDelegate?.initialize()
        // Uses the passed view because the screen-load page view is reported right after
        // attaching.
        view.reportAnalyticsPageView(ANALYTICS_TAG_SCREEN_LOAD)
    }

    override fun dropView() {
        super.dropView()
        // The delegate is cleaned up after the base drop, but the reference is kept, so the
        // getters still delegate afterwards.
        marginApplyPresenterDelegate?.cleanUp()
    }

    //do user action, no UI updates.
    override fun onAccountInfoClicked() {
        // parentPresenter stays null unless the owner sets it; in that case only the analytics
        // page view is sent.
        parentPresenter?.onAccountInfoClicked()
        view?.reportAnalyticsPageView(ANALYTICS_TAG_ACCOUNT_INFORMATION)
    }

    override fun onBeneficiariesClicked() {
        parentPresenter?.onBeneficiariesClicked()
        view?.reportAnalyticsPageView(ANALYTICS_TAG_BENEFICIARIES)
    }

    /**
     * No analytics here; any reporting for this click is left to the delegate through
     * reportAnalyticsPageView.
     */
    override fun onMarginApplyClicked() {
        marginApplyPresenterDelegate?.onMarginApplyClicked()
    }

    //MarginApplyPresenter override stuff goes here
    override fun getMarginChevronVisibility(): Int = marginApplyPresenterDelegate?.getMarginChevronVisibility() ?: 0
    override fun getMarginApplySubtitle(context: Context): String? = marginApplyPresenterDelegate?.getMarginApplySubtitle(context)

    override fun populateMarginApplyUI() {
        view?.updateMarginApplyArea()
    }

    /**
     * Example: a tagSuffix of "x" is reported as "android:phone:more:my profile:x".
     */
    override fun reportAnalyticsPageView(tagSuffix: String) {
        view?.reportAnalyticsPageView(ANALYTICS_PREFIX + tagSuffix)
    }

    /**
     * Opening the margin screen is the parent's job; with no parent set, nothing opens.
     */
    override fun showMarginApplyFragment() {
        parentPresenter?.onMarginApplyClicked()
    }
}
