/*
 * Shows a dashboard tile whose customize button opens CustomColumnPickerActivity for the
 * dashboard's module list, logging a customize-page action before the launch. The presenter comes
 * from initPresenter, and the remaining base-class hooks are empty or return fixed values.
 */
package com.bralador.mobile3.dashboard

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks
import com.bralador.mobile.tdacommon.analytics.Tracker
import com.bralador.mobile.tdacommon.analytics.VendorType
import com.bralador.mobile.tdacommon.analytics.events.Action
import com.bralador.mobile3.R
import com.bralador.mobile3.activities.CustomColumnPickerActivity
import com.bralador.mobile3.base.NewBaseContentFragment
import com.bralador.mobile3.presenter.dashboard.CustomizeModulesContract
import com.bralador.mobile3.presenter.dashboard.CustomizeModulesPresenter

class CustomizeModulesFragment : NewBaseContentFragment<CustomizeModulesPresenter>(), CustomizeModulesContract.View {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState:
    Bundle?): View = inflater.inflate(R.layout.dashboard_customize_modules, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // requireView() here is the same view passed in as the parameter, and the
        // dashboard_customize_modules layout must contain customize_modules_button for this lookup
        // to find it.
        InstrumentationCallbacks.setOnClickListenerCalled(requireView().findViewById(R.id
                .customize_modules_button), object : View.OnClickListener {
            override fun onClick(v: View?) {
                Tracker.track(Action("general:mobile dash:customize page", VendorType
                        .ANALYTICS))
                // createIntent receives the host activity together with the raw dashboard_modules
                // resource and the literal key dashboard.
                val intent = CustomColumnPickerActivity.createIntent(activity, R.raw
                        .dashboard_modules, "dashboard")
                startActivity(intent)
            }

        })
    }

    override fun initPresenter() {
        this.presenter = CustomizeModulesPresenter()
    }

    /**
     * Error and loading states leave the tile unchanged.
     */
    override fun displayErrorState() {
    }

    override fun displayLoadingState() {
    }

    override fun getEmptyText(): String = getString(R.string.empty)
    override fun getLoadingText(): String = getString(R.string.loading_dashboard)
    /**
     * Content is always reported as present, since the tile is a static button.
     */
    override fun isContentEmpty() = false
    override fun onUnload() {}
    override fun updateViewLoginState(isUserLoggedIn: Boolean) {}
    override fun updateViewMessageCount() {}
}
