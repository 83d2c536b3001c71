/*
 * Shows a spinner of accounts on the dashboard and hands the user's choice to an
 * AccountPickerPresenter created in initPresenter. Once the view exists, setAccountSpinner builds
 * the adapter and the selection listener. Each selection is applied to the presenter 250 ms later
 * through the selected item view and is tracked as a switch-accounts action. The presenter drives
 * the widget back through setSelectedAccount and updateBalances. Both of those use the lateinit
 * fields, so they must not run before onViewCreated.
 */
package com.bralador.mobile3.dashboard

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.Spinner

import com.bralador.mobile.tdacommon.analytics.Tracker
import com.bralador.mobile.tdacommon.analytics.VendorType
import com.bralador.mobile.tdacommon.analytics.events.Action
import com.bralador.mobile3.R
import com.bralador.mobile3.adapters.DashboardAccountSpinnerAdapter
import com.bralador.mobile3.base.NewBaseContentFragment
import com.bralador.mobile3.presenter.dashboard.AccountPickerContract
import com.bralador.mobile3.presenter.dashboard.AccountPickerPresenter

class AccountPickerFragment : NewBaseContentFragment<AccountPickerPresenter>(), AccountPickerContract.View {

    /**
     * Both fields are assigned only in setAccountSpinner, and reading either one earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var accountAdapter: DashboardAccountSpinnerAdapter
    private lateinit var accountSpinner: Spinner

    companion object {
        private const val DELAY_250_MILLIS: Long = 250

        /** Builds the picker for a host screen; its flag and analytics tag travel in the arguments. */
        @JvmStatic
        fun newInstance(showCombined: Boolean, analyticsTag: String) = AccountPickerFragment().apply {
            arguments = Bundle().apply {
                putBoolean("showCombined", showCombined)
                putString("analyticsTag", analyticsTag)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            inflater.inflate(R.layout.dashboard_account_picker, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setAccountSpinner()
    }

    override fun getEmptyText(): String = getString(R.string.accounts_empty)
    override fun getLoadingText(): String = getString(R.string.accounts_loading)

    override fun updateViewMessageCount() {}
    override fun updateViewLoginState(isUserLoggedIn: Boolean) {}
    override fun initPresenter() {
        this.presenter = AccountPickerPresenter()
    }

    override fun isContentEmpty() = false
    override fun displayErrorState() {}
    override fun displayLoadingState() {}
    override fun onUnload() {}

    private fun setAccountSpinner() {
        // requireView succeeds here because this runs from onViewCreated; calling it before the
        // view exists would throw IllegalStateException.
        this.accountSpinner = requireView().findViewById(R.id.dashboard_account_spinner)
        val spinnerDefaultTitle = getString(R.string.combined_accounts)

        // The combined-accounts string is passed to the adapter as its default title.
        this.accountAdapter = DashboardAccountSpinnerAdapter(spinnerDefaultTitle)
        accountSpinner.adapter = accountAdapter

        accountSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            // A Spinner also reports its first selection after layout and any change made through
            // setSelectedAccount, so those paths reach applyAccountToManager and the tracker too.
            // If view is null, nothing is applied, but the event is still tracked.
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Apply the chosen account to the presenter after a short delay
                view?.postDelayed(object : Runnable {
                    override fun run() {
                        // This runs on the main thread through the view's handler, and a presenter
                        // that is null at that moment skips the update.
                        presenter?.applyAccountToManager(position)
                    }
                }, DELAY_250_MILLIS)

                Tracker.track(Action("general:mobile dash:ap:switch accounts", VendorType.ANALYTICS))
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
    }

    override fun setSelectedAccount(position: Int) {
        accountSpinner.setSelection(position)
    }

    /**
     * This only delegates to the adapter and leaves the spinner's current selection as it is.
     */
    override fun updateBalances() {
        this.accountAdapter.updateData()
    }
}
