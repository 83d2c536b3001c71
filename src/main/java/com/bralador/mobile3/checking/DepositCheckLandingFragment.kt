/*
 * Shows the landing screen of the deposit flow. It inflates the layout, sends taps on the
 * new-deposit and pending rows to its presenter, and sets the host's title and action bar flags.
 * The button container is hidden while the user is logged out. Its presenter is linked to the host
 * DepositCheckActivity's presenter, so it must be hosted there.
 */
package com.bralador.mobile3.checking

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import com.appdynamics.eumagent.runtime.InstrumentationCallbacks
import com.bralador.mobile3.R
import com.bralador.mobile3.base.NewBaseFragment
import com.bralador.mobile3.base.PresenterActivity
import com.bralador.mobile3.presenter.checking.DepositCheckLandingContract
import com.bralador.mobile3.presenter.checking.DepositCheckLandingPresenter

/**
 * Initial Deposit Check Fragment intended to interact with [DepositCheckActivity].
 */
internal class DepositCheckLandingFragment :
    NewBaseFragment<DepositCheckLandingContract.Presenter>(),
    DepositCheckLandingContract.View {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_deposit_check_landing, container, false)
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        // The click handlers use presenter?., so a tap that arrives before a presenter is set is
        // ignored.
        InstrumentationCallbacks.setOnClickListenerCalled(
            requireView().findViewById<ConstraintLayout>(R.id.fragment_deposit_check_landing_new_deposit)
        ) {
            presenter?.onNewDepositClicked()
        }

        InstrumentationCallbacks.setOnClickListenerCalled(
            requireView().findViewById<ConstraintLayout>(R.id.fragment_deposit_check_landing_pending_recent)
        ) {
            presenter?.onPendingDepositClicked()
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Because activity has the static type FragmentActivity, this call uses the platform
        // setTitle, not DepositCheckActivity's setTitle(String). The !! throws if the fragment is
        // detached.
        activity!!.setTitle(getString(R.string.checking_deposit_check))
        (activity!! as PresenterActivity<*>).appActionBar.addDisplayFlags(1)
        (activity!! as PresenterActivity<*>).appActionBar.removeDisplayFlags(1024)
    }

    override fun updateViewLoginState(loggedIn: Boolean) {
        // requireView throws if this runs before onCreateView or after the view is destroyed.
        val buttonContainer = requireView()
            .findViewById<LinearLayout>(R.id.fragment_deposit_check_landing_button_container)
        buttonContainer.visibility = if (loggedIn) View.VISIBLE else View.GONE
    }

    override fun displayErrorState() {
    }

    override fun displayLoadingState() {
    }

    override fun updateViewMessageCount() {
    }

    override fun onUnload() {
    }

    override fun initPresenter() {
        // The cast throws ClassCastException under any other host, and parentPresenter is null if
        // the activity has not set its presenter yet.
        val parentPresenter = (activity as DepositCheckActivity).presenter
        val presenter = DepositCheckLandingPresenter()
        presenter.parentPresenter = parentPresenter
        this.presenter = presenter
    }
}
