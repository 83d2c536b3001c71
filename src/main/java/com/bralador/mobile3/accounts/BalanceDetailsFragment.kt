/*
 * Shows balances in a RecyclerView, driven by a BalancePresenter that this fragment creates and
 * that calls back through the BalanceContract.View methods. The combined flag comes from the
 * fragment arguments and is pushed into the presenter before the layout is inflated. populate and
 * displayErrorState switch the same three views in opposite directions, so either the list and
 * refresh button or the error message is visible. The list's scroll state is captured in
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

class BalanceDetailsFragment : NewBaseContentFragment<BalancePresenter>(), BalanceContract.View {

    /**
     * Copy of the "isCombined" argument; stays false until onCreateView reads it.
     */
    private var isCombined: Boolean = false
    /**
     * Layout-manager state carried from save or restore to onResume; it is kept after being
     * applied, so every later resume reapplies it.
     */
    private var mListState: Parcelable? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // A missing "isCombined" key yields false, but null arguments throw because of the !!.
        isCombined = arguments!!.getBoolean("isCombined")
        // The presenter must already exist here, since !! throws on null; this overwrites whatever
        // flag initPresenter gave its constructor.
        presenter!!.isCombined = isCombined
        return inflater.inflate(R.layout.fragment_balance_detail, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val rv = requireView().findViewById<RecyclerView>(R.id.fragment_detail_cash)
        rv.layoutManager = LinearLayoutManager(context)
        val refreshButton = requireView().findViewById<ImageView>(R.id.balance_refresh_button_id)
        // Passes the flag read in onCreateView, so each click refreshes the same kind of view.
        refreshButton.onClick {
            presenter!!.onRefreshClicked(isCombined)
        }
    }

    override fun displayLoadingState() {
    }

    override fun isContentEmpty(): Boolean {
        return true
    }

    override fun onUnload() {
    }

    /**
     * Undoes displayErrorState, then installs a fresh BalanceAdapter; balanceData must be non-null
     * because of the !!, and hasMargin and isCombined are not read.
     */
    override fun populate(balanceData: List<ApismBalancesViewObject.BalanceData>?, hasMargin: Boolean, isCombined: Boolean) {
       requireView().findViewById<TextView>(R.id.balances_error_message).visibility = View.GONE
        requireView().findViewById<RecyclerView>(R.id.fragment_detail_cash).visibility = View.VISIBLE
        requireView().findViewById<ImageView>(R.id.balance_refresh_button_id).visibility = View.VISIBLE

        val rv = requireView().findViewById<RecyclerView?>(R.id.fragment_detail_cash)
        rv?.let { it.adapter = BalanceAdapter(balanceData!!, context, presenter) }
    }

    override fun getEmptyText(): String {
        return getString(R.string.empty)
    }

    override fun getLoadingText(): String {
        return getString(R.string.balances_loading)
    }

    override fun updateViewLoginState(state: Boolean) {
    }

    override fun updateViewMessageCount() {
    }

    override fun initPresenter() {
        // Uses the field as it stands, which is false unless onCreateView has already run.
        presenter = BalancePresenter(isCombined)
    }

    override fun displayErrorState() {
        requireView().findViewById<TextView>(R.id.balances_error_message).visibility = View.VISIBLE
        requireView().findViewById<RecyclerView>(R.id.fragment_detail_cash).visibility = View.GONE
        requireView().findViewById<ImageView>(R.id.balance_refresh_button_id).visibility = View.GONE
    }

    override fun openDepositCheckActivity() {
        startActivity(Intent(context, DepositCheckActivity::class.java))
    }

    override fun openTransferActivity() {
        startActivity(Intent(context, TransferActivity::class.java))
    }

    override fun openDefinitionsScreen(viewLayout: String) {
        startActivity(DefinitionActivity.createIntent(context!!, viewLayout, DefinitionsContract.DefinitionViewType.LIST.toString()))
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Captures only while a view exists; otherwise the state from an earlier save or restore
        // is written again.
        view?.let { mListState = it.findViewById<RecyclerView>(R.id.fragment_detail_cash).layoutManager?.onSaveInstanceState() }
        outState.putParcelable("list_state", mListState)
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        savedInstanceState?.let {
            // Yields null when no "list_state" was saved, so onResume then skips restoring.
            mListState =  savedInstanceState.getParcelable("list_state")
        }
    }

    override fun onResume() {
        super.onResume()
        // Reapplies the captured scroll state to the list's layout manager on each resume.
        mListState?.let {
            requireView().findViewById<RecyclerView>(R.id.fragment_detail_cash).layoutManager?.onRestoreInstanceState(mListState)
        }

    }
}
