/*
 * Shows the confirmation screen after a check deposit. The account name, amount and title arrive
 * as fragment arguments from newInstance and are written into the layout's text views. Two
 * paragraphs are built from string resources formatted with the link color and rendered as HTML.
 * Taps on those paragraphs and on the Done button are forwarded to the presenter. The presenter is
 * linked to the hosting DepositCheckActivity's presenter as its parent, and the action bar title
 * is set once the activity exists.
 */
package com.bralador.mobile3.checking

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat

import com.bralador.mobile3.R
import com.bralador.mobile3.actionbar.ActionBarActivity
import com.bralador.mobile3.base.NewBaseFragment
import com.bralador.mobile3.presenter.checking.DepositCheckSuccessContract
import com.bralador.mobile3.presenter.checking.DepositCheckSuccessPresenter

import org.jetbrains.anko.sdk27.coroutines.onClick

class DepositCheckSuccessFragment : NewBaseFragment<DepositCheckSuccessContract.Presenter>(), DepositCheckSuccessContract.View {

    /**
     * These keys must match between newInstance, which writes the arguments bundle, and
     * onViewCreated and updateToolbar, which read it.
     */
    companion object {
        val TAG: String = DepositCheckSuccessFragment::class.java.simpleName
        private const val ACCOUNT_ID = "Account"
        private const val AMOUNT_ID = "Amount"
        private const val TITLE_ID = "Title"

        /**
         * The account name and amount may be null, and a null value simply leaves the matching
         * text view empty.
         */
        fun newInstance(accountName: String?, depositAmount: String?, title: String): DepositCheckSuccessFragment =
                DepositCheckSuccessFragment().apply {
                    arguments = Bundle().apply {
                        putString(ACCOUNT_ID, accountName)
                        putString(AMOUNT_ID, depositAmount)
                        putString(TITLE_ID, title)
                    }
                }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_deposit_check_success, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Masking with 0x00ffffff drops the alpha byte so the value fits an HTML color. For
        // example, 0xFF1A73E8 becomes "#1a73e8".
        val htmlColor = "#" + Integer.toHexString(ContextCompat.getColor(requireContext(), R.color.textLink) and 0x00ffffff)

        // The resource string takes the color as a format argument and is parsed as HTML, so its
        // links show in the link color.
        getString(R.string.deposit_check_success_pending_deposit, htmlColor).let {
            requireView().findViewById<TextView>(R.id.fragment_deposit_check_success_info).apply {
                text = HtmlCompat.fromHtml(it, HtmlCompat.FROM_HTML_MODE_LEGACY)
            }
        }

        requireView().findViewById<TextView>(R.id.fragment_deposit_check_success_account_value).text = arguments?.getString(ACCOUNT_ID)
        requireView().findViewById<TextView>(R.id.fragment_deposit_check_success_amount_value).text = arguments?.getString(AMOUNT_ID)

        // The safe call means a tap does nothing if the presenter has not been set.
        requireView().findViewById<TextView>(R.id.fragment_deposit_check_success_info).onClick {
            presenter?.onPendingChecksClicked()
        }

        getString(R.string.deposit_check_success_next_steps_info1, htmlColor).let {
            requireView().findViewById<TextView>(R.id.fragment_deposit_check_success_info2).apply {
                text = HtmlCompat.fromHtml(it, HtmlCompat.FROM_HTML_MODE_LEGACY)
            }
        }

        requireView().findViewById<TextView>(R.id.fragment_deposit_check_success_info3).text = getString(R.string.deposit_check_success_next_steps_info2)

        requireView().findViewById<TextView>(R.id.fragment_deposit_check_success_info4).text = getString(R.string.deposit_check_success_next_steps_info3)

        requireView().findViewById<TextView>(R.id.fragment_deposit_check_success_info2).onClick {
            presenter?.onAccountHistoryClicked()
        }

        requireView().findViewById<Button>(R.id.fragment_deposit_check_success_done).onClick {
            presenter?.onDoneButtonClicked()
        }
    }

    /**
     * The host must be a DepositCheckActivity, otherwise the cast throws. The parent presenter is
     * taken from it.
     */
    override fun initPresenter() {
        presenter = (DepositCheckSuccessPresenter().apply {
            val activity = this@DepositCheckSuccessFragment.activity as DepositCheckActivity
            parentPresenter = activity.presenter
        })
    }

    /**
     * The toolbar is updated here because the host activity is only guaranteed to be attached by
     * this point.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        updateToolbar()
    }

    private fun updateToolbar() {
        activity.let {
            (it as ActionBarActivity).apply {
                appActionBar.addDisplayFlags(1024)
                appActionBar.removeDisplayFlags(1)
                // The title is changed only when a title argument exists, otherwise the action bar
                // keeps its current title.
                arguments?.getString(TITLE_ID)?.let { title ->
                    setTitle(title)
                }
            }

        }
    }

    // DepositCheckSuccessContract.View
    override fun displayErrorState() {}

    /**
     * These contract callbacks have no effect on this screen.
     */
    override fun displayLoadingState() {}

    override fun updateViewLoginState(isLoggedIn: Boolean) {}

    override fun updateViewMessageCount() {}

    override fun onUnload() {}
}
