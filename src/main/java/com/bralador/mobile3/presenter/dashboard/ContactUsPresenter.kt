/*
 * Handles the contact-us screen: each click reports an analytics tag through the view and then
 * asks the view to open FAQ, branch locator, a phone call or a social page. It also drives the
 * screen-share flow, where the view switches among a join-code view, a text view and an error
 * view. The switching happens in Guava `@Subscribe` handlers for session started, ended and error
 * events, so they run only while the presenter is registered on an event bus. Interface callbacks
 * delegate to open `handle*` methods so subclasses can replace that behaviour. Every view call
 * goes through the nullable `view`, so nothing happens while no view is attached.
 */
package com.bralador.mobile3.presenter.dashboard

import com.google.common.eventbus.Subscribe
import com.bralador.mobile.SocialManager
import com.bralador.mobile.event.LorbeLioEndSessionEvent
import com.bralador.mobile.event.LorbeLioSessionErrorEvent
import com.bralador.mobile.event.LorbeLioSessionEvent
import com.bralador.mobile3.base.BasePresenter
import com.bralador.mobile3.cobrowse.FloatingScreenShareActionButton
import com.bralador.mobile3.cobrowse.LorbeLioSession
import lorbelio.io.screenshare.androidsdk.RcrsvSession
import lorbelio.io.screenshare.androidsdk.RealtimeSession

/**
 * Presenter for the contact us screen
 */
open class ContactUsPresenter : BasePresenter<ContactUsContract.View>(), ContactUsContract.Presenter {

    companion object {
        const val ANALYTICS_TAG_FAQ = "android:overview:faqs"
        const val ANALYTICS_TAG_LINK_CLICK = "general:mobile dash:cu:phone"
        private const val ANALYTICS_TAG_TWITTER = "twitter"
        private const val ANALYTICS_TAG_FACEBOOK = "facebook"
        private const val ANALYTICS_TAG_BASE = "android:overview:social:follow:"
        const val ANALYTICS_TAG_SHARE_SCREEN = "general:cobrowse:share screen"
        const val ANALYTICS_TAG_SHARE_SCREEN_OK = "general:cobrowse:terms:ok"
        const val ANALYTICS_TAG_SHARE_SCREEN_CANCEL = "general:cobrowse:terms:cancel"
        const val ANALYTICS_TAG_CODE_CANCEL = "general:cobrowse:code:cancel"
    }

    /**
     * Evaluates to null when no view is attached.
     */
    override fun onBackButtonClicked() = view?.closeView()

    fun onFaqClicked() {
        view?.let {
            it.reportFaqAnalytics()
            it.openFaq()
        }
    }

    override fun onBranchLocatorClicked() {
        handleBranchLocatorClicked()
    }

    override fun onPhoneNumberClicked(phoneNumber: String) = view?.openCall(phoneNumber)

    /**
     * Only TWITTER and FACEBOOK get a suffix, so for any other service the reported tag is the
     * base prefix alone; `openSocial` still receives the original service.
     */
    override fun onSocialMediaClicked(socialType: SocialManager.Service) {
        var serviceStr = ""
        when (socialType) {
            SocialManager.Service.TWITTER -> serviceStr = ANALYTICS_TAG_TWITTER
            SocialManager.Service.FACEBOOK -> serviceStr = ANALYTICS_TAG_FACEBOOK
            else -> {
            }
        }

        view?.let {
            it.reportSocialAnalytics(ANALYTICS_TAG_BASE + serviceStr)
            it.openSocial(socialType)
        }
    }

    override fun onCancelShareScreenClicked() {
        handleCancelShareScreenClicked()
    }

    override fun onShareScreenSessionError() {
        handleShareScreenSessionError()
    }

    override fun onAcceptTermsForScreenShare() {
        handleAcceptTermsForScreenShare()
    }

    @Subscribe
    fun onLorbeLioSessionStarted(event: LorbeLioSessionEvent) {
        // The started check wins: once sharing has begun the code view is hidden even if the event
        // carries a join code. Otherwise the code is shown only when non-empty, and an empty code
        // leaves the view unchanged.
        if (LorbeLioSession.screenShareSessionStarted()) {
            view?.hideShareScreenView()
        } else if (event.joinCode.isNotEmpty()) {
            view?.showShareScreenCodeView(event.joinCode)
        }
    }

    @Subscribe
    fun onLorbeLioSessionEnded(event: LorbeLioEndSessionEvent) {
        // Clears the shared static flag on `FloatingScreenShareActionButton` before the text view
        // is restored.
        FloatingScreenShareActionButton.screenHidden = false
        view?.showShareScreenTextView()
    }

    @Subscribe
    fun onLorbeLioSessionError(event: LorbeLioSessionErrorEvent) {
        view?.showScreenShareErrorView()
    }

    open fun handleBranchLocatorClicked() {
        view?.let {
            it.reportBranchAnalytics()
            it.openBranchLocator()
        }
    }

    /**
     * Ending the `RealtimeSession` singleton does not depend on the view, so the session ends even
     * with no view attached; only the analytics report needs one.
     */
    open fun handleCancelShareScreenClicked() {
        view?.reportClickstreamAndOmnitureAnalytics(ANALYTICS_TAG_CODE_CANCEL)
        RealtimeSession.getSessionObject().endSession()
    }

    /**
     * Both the analytics report and the session start are skipped when no view is attached.
     */
    open fun handleAcceptTermsForScreenShare() {
        view?.let {
            it.reportClickstreamAndOmnitureAnalytics(ANALYTICS_TAG_SHARE_SCREEN_OK)
            it.startScreenShareSession()
        }
    }

    open fun handleShareScreenSessionError() {
        view?.showShareScreenTextView()
    }

    /**
     * Only ever shows the code view and never hides it. It needs all three conditions:
     * `RcrsvSession` is in a session, its screen is not being shared, and `RealtimeSession` has a
     * non-empty join code.
     */
    fun showHideJoinCodeView() {
        if (RcrsvSession.getSessionObject().inSession() &&
                !RcrsvSession.getSessionObject().isScreenBeingShared &&
                RealtimeSession.getSessionObject().joinCode.isNotEmpty()) {
            view?.showShareScreenCodeView(RealtimeSession.getSessionObject().joinCode)
        }
    }
}
