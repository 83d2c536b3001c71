/*
 * Declares the screen contract for contact-us. The view side covers navigation, the screen-share
 * display states, phone and social launches, and analytics reporting. The presenter side receives
 * the user's actions.
 */
package com.bralador.mobile3.presenter.dashboard

import com.bralador.mobile.SocialManager
import com.bralador.mobile3.base.Contract

interface ContactUsContract : Contract {

    interface View : Contract.View {
        fun closeView()
        fun showShareScreenTextView()
        fun hideShareScreenView()
        fun showHideShareScreenTextView()
        /**
         * Shows the join code returned for a screen-share session.
         */
        fun showShareScreenCodeView(joinCode: String)
        fun showScreenShareErrorView()
        fun openBranchLocator()
        fun openFaq()
        fun startScreenShareSession()
        fun openCall(phoneNumber: String)
        fun openSocial(socialType: SocialManager.Service)
        fun reportFaqAnalytics()
        fun reportBranchAnalytics()
        fun reportClickstreamAndOmnitureAnalytics(tag: String)
        fun reportSocialAnalytics(event: String)
    }

    /**
     * Typed over the base Contract.View rather than this contract's View.
     */
    interface Presenter : Contract.Presenter<Contract.View> {
        /**
         * The nullable Unit returns let an implementation be a single safe call on a nullable
         * view.
         */
        fun onBackButtonClicked(): Unit?
        fun onAcceptTermsForScreenShare(): Unit?
        fun onCancelShareScreenClicked(): Unit?
        fun onShareScreenSessionError(): Unit?
        fun onBranchLocatorClicked(): Unit?
        fun onPhoneNumberClicked(phoneNumber: String): Unit?
        fun onSocialMediaClicked(socialType: SocialManager.Service)
    }
}
