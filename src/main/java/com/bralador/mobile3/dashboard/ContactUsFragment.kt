/*
 * Presents a contact-us tile on the dashboard that opens ContactUsActivity when tapped, recording
 * a phone analytics action first. The click listener is passed for the inflated root view, so the
 * whole tile is the tap target. A ContactUsPresenter is created in initPresenter. The contract's
 * view callbacks and the base-class hooks are implemented as no-ops, fixed strings or a constant
 * false.
 */
package com.bralador.mobile3.dashboard

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks
import com.bralador.mobile.SocialManager
import com.bralador.mobile.tdacommon.analytics.Tracker
import com.bralador.mobile.tdacommon.analytics.VendorType
import com.bralador.mobile.tdacommon.analytics.events.Action
import com.bralador.mobile3.R
import com.bralador.mobile3.activities.ContactUsActivity
import com.bralador.mobile3.base.NewBaseContentFragment
import com.bralador.mobile3.presenter.dashboard.ContactUsContract
import com.bralador.mobile3.presenter.dashboard.ContactUsPresenter

class ContactUsFragment : NewBaseContentFragment<ContactUsPresenter>(), ContactUsContract.View {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =

            inflater.inflate(R.layout.dashboard_contact_us, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The view argument is the root returned by onCreateView rather than a child, so no id
        // lookup is needed to find the tap target.
        InstrumentationCallbacks.setOnClickListenerCalled(view, object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Tracking happens before startActivity, so the action is recorded even if the
                // launch then fails.
                Tracker.track(Action("general:mobile dash:cu:phone", VendorType.ANALYTICS))

                val intent = Intent(activity, ContactUsActivity::class.java)
                startActivity(intent)
            }

        })

    }
    override fun initPresenter() {
        this.presenter = ContactUsPresenter()
    }

    override fun displayErrorState() {}
    override fun displayLoadingState() {}
    /**
     * Unlike the other dashboard tiles, these texts are literal strings rather than string
     * resources, so they are not localized.
     */
    override fun getEmptyText(): String = "Dashboard"
    override fun getLoadingText(): String = "Loading dashboard"
    override fun isContentEmpty() = false
    override fun onUnload() {}
    override fun updateViewLoginState(isUserLoggedIn: Boolean) {}
    override fun updateViewMessageCount() {}

    // The tile holds no share-screen, branch, FAQ or social views: the presenter's calls (from the
    // screen-share session events) change nothing on it.
    override fun closeView() {}
    override fun showShareScreenTextView() {}
    override fun hideShareScreenView() {}
    override fun showHideShareScreenTextView() {}
    override fun showShareScreenCodeView(joinCode: String) {}
    override fun showScreenShareErrorView() {}
    override fun openBranchLocator() {}
    override fun openFaq() {}
    override fun startScreenShareSession() {}
    override fun openCall(phoneNumber: String) {}
    override fun openSocial(socialType: SocialManager.Service) {}
    override fun reportFaqAnalytics() {}
    override fun reportBranchAnalytics() {}
    override fun reportClickstreamAndOmnitureAnalytics(tag: String) {}
    override fun reportSocialAnalytics(event: String) {}
}
