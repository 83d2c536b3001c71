/*
 * Shows an account's balance list through a BalancePresenter, switching between the list and an
 * error message. The presenter is built in initPresenter from the isCombined field. onViewCreated
 * then reads the "isCombined" argument, copies it into the presenter, gives the RecyclerView its
 * layout manager and wires the refresh button. The presenter reports back through populate,
 * displayErrorState and the open* navigation methods. The list's scroll position is saved in
 * onSaveInstanceState, read back in onViewStateRestored and applied in onResume.
 */
package com.bralador.mobile3.accounts

import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bralador.mobile.model.ApismBalancesViewObject
import com.bralador.mobile3.R
import com.bralador.mobile3.activities.DefinitionActivity
import com.bralador.mobile3.activities.TransferActivity
import com.bralador.mobile3.adapters.BalanceAdapter
import com.bralador.mobile3.base.NewBaseContentFragment
import com.bralador.mobile3.checking.DepositCheckActivity
import com.bralador.mobile3.presenter.BalanceContract
import com.bralador.mobile3.presenter.BalancePresenter
import com.bralador.mobile3.presenter.balances.DefinitionsContract

import org.jetbrains.anko.sdk27.coroutines.onClick

class BalanceSummaryFragment : NewBaseContentFragment<BalancePresenter>(), BalanceContract.View {

    /**
     * Holds the layout manager's saved scroll state. It is written on save and restore and
     * re-applied on every onResume, because it is never cleared after use.
     */
    private var mListState: Parcelable? = null

    /**
     * Starts false and is set from the "isCombined" argument in onViewCreated. The same value then
     * goes to the presenter and to each refresh request.
     */
    private var isCombined: Boolean = false


    // inflate layout
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_balance_summary, container, false)
    }

    /**
     * Performs any desired operations upon view creation:
     * passes the combined flag to the presenter and sets up
     * the balance list and the refresh button.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // set isCombined based on arguments
        isCombined = arguments!!.getBoolean("isCombined")

        //update state of presenter
        val mPresenter = presenter as BalancePresenter

        // Copies the argument value into the presenter, so the presenter's own state agrees with
        // the flag the refresh button sends.
        mPresenter.isCombined = isCombined

        //recycler view list
        val layoutManager = LinearLayoutManager(context)
        // The layout manager is attached once here, and populate only swaps the adapter. The
        // manager, and any scroll state restored into it, therefore survives a reload.
        val summaryList = requireView().findViewById<RecyclerView>(R.id.fragment_summary_cash)
        summaryList.layoutManager = layoutManager

        // get refresh button
        val refreshButton = requireView().findViewById<ImageView>(R.id.balance_refresh_button_id)
        // Each tap asks the presenter to reload, passing the flag read from the field at tap time.
        refreshButton.onClick {
            (presenter as BalancePresenter).onRefreshClicked(isCombined)
        }


    }

    // Shows the balance list of the account
    override fun populate(balanceData: List<ApismBalancesViewObject.BalanceData>?, hasMargin: Boolean, isCombined: Boolean) {
        // populate and displayErrorState toggle the same three views in opposite ways. Success
        // hides the error text and shows both the list and the refresh button.
        val errorMessage = requireView().findViewById<TextView>(R.id.balances_error_message)
        errorMessage.visibility = View.GONE

        val summaryList = requireView().findViewById<RecyclerView>(R.id.fragment_summary_cash)
        summaryList.visibility = View.VISIBLE

        val refreshButton = requireView().findViewById<ImageView>(R.id.balance_refresh_button_id)
        refreshButton.visibility = View.VISIBLE

        //recycler view list
        if (summaryList != null) {
            // Each populate call builds a new adapter and replaces the previous rows. The
            // presenter is passed in so the rows can call back into it.
            summaryList.adapter = BalanceAdapter(balanceData!!, context, presenter)
        }
    }


    override fun isContentEmpty(): Boolean {
        return true
    }


    override fun getEmptyText(): String {
        return getString(R.string.empty)
    }


    override fun getLoadingText(): String {
        return getString(R.string.balances_loading)
    }

    override fun initPresenter() {
        // Uses whatever value the isCombined field holds when this runs. onViewCreated later
        // overwrites the presenter's flag from the arguments.
        presenter = BalancePresenter(isCombined)
    }

    override fun updateViewLoginState(state: Boolean) {
        // no-op
    }

    override fun updateViewMessageCount() {
        // no-op
    }

    /**
     * In the error state the refresh button is hidden along with the list, so only the message
     * stays visible.
     */
    override fun displayErrorState() {
        val errorMessage = requireView().findViewById<TextView>(R.id.balances_error_message)
        errorMessage.visibility = View.VISIBLE

        val summaryList = requireView().findViewById<RecyclerView>(R.id.fragment_summary_cash)
        summaryList.visibility = View.GONE

        val refreshButton = requireView().findViewById<ImageView>(R.id.balance_refresh_button_id)
        refreshButton.visibility = View.GONE
    }

    override fun displayLoadingState() {
        // no-op
    }

    override fun openDepositCheckActivity() {
        startActivity(Intent(context, DepositCheckActivity::class.java))
    }

    override fun openTransferActivity() {
        startActivity(Intent(context, TransferActivity::class.java))
    }

    override fun openDefinitionsScreen(viewLayout: String) {
        // Opens the definitions screen for the given layout name, always in the LIST view type.
        startActivity(DefinitionActivity.createIntent(context!!, viewLayout, DefinitionsContract.DefinitionViewType.LIST.toString()))
    }

    override fun onUnload() {
        //no-op
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Uses the nullable view, because state can be saved after the fragment's view is gone.
        val summaryList = view?.findViewById<RecyclerView>(R.id.fragment_summary_cash)
        // Saves the list's scroll position under "list_state". It is null when no layout manager
        // is set. Without a view, the last known position is saved.
        if (summaryList != null) {
            mListState = summaryList.layoutManager?.onSaveInstanceState()
        }
        outState.putParcelable("list_state", mListState)
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        if (savedInstanceState != null) {
            // On first creation there is no saved bundle, so the field keeps its current value.
            mListState = savedInstanceState.getParcelable<Parcelable>("list_state")
        }
    }

    override fun onResume() {
        super.onResume()
        // Only acts when a saved state exists. A layout manager missing at this point makes the
        // restore a no-op.
        mListState?.let {
            val summaryList = requireView().findViewById<RecyclerView>(R.id.fragment_summary_cash)
            summaryList.layoutManager?.onRestoreInstanceState(it)
        }

    }
}
