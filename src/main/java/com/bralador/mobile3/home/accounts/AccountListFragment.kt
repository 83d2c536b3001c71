/*
 * Runs the account list screen. It inflates the layout, passes each header and shortcut tap to the
 * presenter, and draws whatever the presenter sends back through the view contract. The presenter
 * is set in initPresenter and fetched with getPresenter() each time it is used. Login state
 * decides which containers are visible. The multi-account and single-account modes each attach a
 * new messages child fragment under one fixed tag, and the logged-out path removes it. Account
 * rows come from a RecyclerView adapter that populateAccountList fills.
 */
package com.bralador.mobile3.home.accounts

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bralador.mobile3.R
import com.bralador.mobile3.activities.AccountDetailActivity
import com.bralador.mobile3.activities.DefinitionActivity
import com.bralador.mobile3.base.NewBaseFragment
import com.bralador.mobile3.base.PresenterActivity
import com.bralador.mobile3.dashboard.MessagesFragment
import com.bralador.mobile3.presenter.balances.DefinitionsContract
import com.bralador.mobile3.presenter.dashboard.MessagesContract

import org.jetbrains.anko.sdk27.coroutines.onClick

class AccountListFragment : NewBaseFragment<AccountListContract.Presenter>(), AccountListContract.View {

    /**
     * Assigned in onViewCreated, so calling populateAccountList before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var adapter: AccountListAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_account_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Each handler calls getPresenter() when tapped, not when registered, so it uses whichever
        // presenter is set at that moment; if that is null, the tap does nothing.
        requireView().findViewById<ConstraintLayout>(R.id.layout_account_list_header_container).onClick {
            getPresenter()?.onAccountHeaderClicked()
        }
        requireView().findViewById<ImageView>(R.id.layout_account_list_header_info_icon).onClick {
            getPresenter()?.onDefinitionsClicked()
        }
        requireView().findViewById<TextView>(R.id.layout_account_list_balances).onClick {
            getPresenter()?.onBalancesClicked()
        }
        requireView().findViewById<TextView>(R.id.layout_account_list_documents).onClick {
            getPresenter()?.onDocumentsClicked()
        }
        requireView().findViewById<TextView>(R.id.layout_account_list_history).onClick {
            getPresenter()?.onHistoryClicked()
        }
        requireView().findViewById<TextView>(R.id.layout_account_list_orders).onClick {
            getPresenter()?.onOrdersClicked()
        }
        requireView().findViewById<TextView>(R.id.layout_account_list_positions).onClick {
            getPresenter()?.onPositionsClicked()
        }
        // The adapter receives the presenter returned at this point, so it is not looked up again
        // per row tap.
        adapter = AccountListAdapter(getPresenter())
        requireView().findViewById<RecyclerView>(R.id.layout_account_multi_list).apply {
            layoutManager = LinearLayoutManager(this@AccountListFragment.context)
            // The qualified name is needed because, inside apply, a bare adapter would mean the
            // RecyclerView's own property.
            adapter = this@AccountListFragment.adapter
        }
    }

    override fun initPresenter() {
        setPresenter(AccountListPresenter())
    }

    /**
     * When true, the logout panel is hidden and the header shown. When false, the messages
     * fragment is removed and both account containers and the header are hidden, so no earlier
     * account data stays on screen. The action bar shadow follows the same flag, and the safe cast
     * skips this for activities that are not a PresenterActivity.
     */
    override fun updateViewLoginState(state: Boolean) {
        if (state) {
            requireView().findViewById<LinearLayout>(R.id.fragment_account_list_logout_container).visibility = View.GONE
            requireView().findViewById<ConstraintLayout>(R.id.layout_account_list_header_container).visibility = View.VISIBLE
        } else {
            requireView().findViewById<LinearLayout>(R.id.fragment_account_list_logout_container).visibility = View.VISIBLE
            removeMessagesUI()
            hideMultiAccountUI()
            hideSingleAccountUI()
            requireView().findViewById<ConstraintLayout>(R.id.layout_account_list_header_container).visibility = View.GONE
        }
        (activity as? PresenterActivity<*>)?.appActionBar?.setDisplayShadow(state)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, after the base class's onResume.
        invalidateOptionsMenu()
    }

    override fun updateViewMessageCount() {
    }

    override fun onUnload() {
    }

    override fun displayErrorState() {
    }

    override fun displayLoadingState() {
    }

    /**
     * Differs from openCombinedAccountDetailsFlow only in the tab index it passes and the last
     * flag, which is true there and false here.
     */
    override fun openAccountDetailsFlow(tabIndex: Int) {
        startActivity(AccountDetailActivity.createIntent(requireActivity(), tabIndex, false, false))
    }

    override fun openDefinitionsFlow(viewsLayout: DefinitionsContract.DefinitionViewsLayout) {
        // The layout and the LIST view type are both passed as their toString() text, so the
        // started activity receives strings, not enum values.
        startActivity(DefinitionActivity.createIntent(requireActivity(), viewsLayout.toString(), DefinitionsContract.DefinitionViewType.LIST.toString()))
    }

    override fun openCombinedAccountDetailsFlow() {
        startActivity(AccountDetailActivity.createIntent(requireActivity(), 0, false, true))
    }

    override fun populateHeader(accountUIModel: AccountUIModel) {
        // Only isMultiAccount picks the header text; the count line below formats accountList.size
        // as a string, so three accounts give "3" as the format argument.
        requireView().findViewById<TextView>(R.id.layout_account_list_header_text).text = if (accountUIModel.isMultiAccount) {
            getString(R.string.account_list_header_text_multi)
        } else {
            getString(R.string.account_list_header_text_single)
        }
        requireView().findViewById<TextView>(R.id.layout_account_list_header_balance).text = accountUIModel.headerBalance
        requireView().findViewById<TextView>(R.id.layout_account_list_header_change_value).text = accountUIModel.headerChangeValue
        // headerChangeColor is treated as a color resource id and resolved through ContextCompat,
        // not used as a raw ARGB value.
        requireView().findViewById<TextView>(R.id.layout_account_list_header_change_value).setTextColor(ContextCompat.getColor(requireContext(), accountUIModel.headerChangeColor))
        requireView().findViewById<TextView>(R.id.layout_account_list_multi_header).text = getString(R.string.account_list_header_count, accountUIModel.accountList.size.toString())
    }

    override fun populateAccountList(accounts: List<AccountModel>) {
        // Assigning replaces the whole list at once.
        adapter.accounts = accounts
    }

    override fun showMultiAccountUI() {
        // Both show methods call replace on the same container, so switching modes swaps the
        // messages fragment instead of stacking a second one.
        showMessagesUI(MessagesFragment.createFixedAccountInstance(MessagesContract.Source.Account))
        requireView().findViewById<LinearLayout>(R.id.layout_account_list_multi_container).visibility = View.VISIBLE
        requireView().findViewById<ImageView>(R.id.layout_account_list_header_icon).visibility = View.VISIBLE
    }

    /**
     * The hide methods leave the messages fragment attached; only the logged-out branch of
     * updateViewLoginState removes it.
     */
    override fun hideMultiAccountUI() {
        requireView().findViewById<LinearLayout>(R.id.layout_account_list_multi_container).visibility = View.GONE
        requireView().findViewById<ImageView>(R.id.layout_account_list_header_icon).visibility = View.GONE
    }

    override fun showSingleAccountUI(accountId: String) {
        showMessagesUI(MessagesFragment.createFixedAccountInstance(MessagesContract.Source.Account))
        requireView().findViewById<LinearLayout>(R.id.layout_account_list_single_container).visibility = View.VISIBLE
    }

    override fun hideSingleAccountUI() {
        requireView().findViewById<LinearLayout>(R.id.layout_account_list_single_container).visibility = View.GONE
    }

    /**
     * The fixed tag is what lets removeMessagesUI find this fragment later. commit() is
     * asynchronous, so the fragment attaches after this call returns.
     */
    private fun showMessagesUI(fragment: MessagesFragment) = childFragmentManager.beginTransaction()
        .replace(R.id.layout_account_list_calls_container, fragment, "MessagesFragment")
        .commit()

    /**
     * Returns the fragment that was removed, or null if none was attached; in that case nothing is
     * committed.
     */
    private fun removeMessagesUI(): Fragment? {
        val fragment = childFragmentManager.findFragmentByTag("MessagesFragment")
        if (fragment != null) {
            childFragmentManager.beginTransaction().remove(fragment).commit()
        }
        return fragment
    }
}
