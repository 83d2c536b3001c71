/*
 * Supplies the rows of an account spinner, reading the account manager's list live on every call.
 * With two or more accounts, a synthetic combined entry named by combinedBalancesString sits at
 * position 0 and real accounts shift down by one; with zero or one account the list is shown as
 * is. getView draws the closed label and records the selected position, which getDropDownView uses
 * to highlight that row. Each dropdown row shows the masked id plus total value and net change
 * from ApismBalances, so updateData only has to notify observers.
 */
package com.bralador.mobile3.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.bralador.mobile.Base
import com.bralador.mobile.api.model.LoginDO
import com.bralador.mobile.model.ApismBalances
import com.bralador.mobile.model.LoginSession
import com.bralador.mobile3.R
import com.bralador.mobile3.presenter.UtilHelper
import com.bralador.mobile3.widget.SizeableTextView

class DashboardAccountSpinnerAdapter(private val combinedBalancesString: String): BaseAdapter() {
    private val am = Base.getAccountManager()
    /**
     * Written by getView and read by getDropDownView; starts at 0, the combined row when there is
     * one.
     */
    private var selectedItemPos = 0
    /**
     * Only displayName is set; getDropDownView recognises this row by comparing names with
     * combinedBalancesString.
     */
    private val dummyCombinedAccount: LoginSession.Account = createDummyAccount(combinedBalancesString)

    private fun createDummyAccount(displayName: String): LoginSession.Account {
        val dummyAccount = LoginDO.AccountDO()
        dummyAccount.displayName = displayName
        return LoginSession.Account(dummyAccount)
    }

    fun updateData() {
        notifyDataSetChanged()
    }

    /**
     * Every row reports id 0, so callers must rely on positions.
     */
    override fun getItemId(position: Int): Long {
        return 0
    }

    /**
     * With three accounts, position 0 gives the combined entry and position 2 gives
     * am.accounts[1]; with one account the single row is am.accounts[0]; with none the result is
     * null.
     */
    override fun getItem(position: Int): LoginSession.Account? {
        val accountCount = am.accounts.size
        return when {
            accountCount == 0 -> null
            accountCount == 1 -> am.accounts[0]
            position == 0 -> dummyCombinedAccount
            else -> am.accounts[position - 1]
        }
    }

    /**
     * Matches getItem's shifting: three accounts give four rows, one gives one, and zero gives
     * zero.
     */
    override fun getCount(): Int {
        return if (am.accounts.size > 1) {
            am.accounts.size + 1
        } else {
            am.accounts.size
        }
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var baseView = convertView
        // The position selected in the closed spinner is remembered so getDropDownView can
        // highlight that row.
        selectedItemPos = (parent as? AdapterView<*>)?.selectedItemPosition ?: position
        // A recycled convertView is reused; otherwise a fresh row is inflated without attaching it
        // to the parent.
        if (baseView == null) {
            val layoutInflater = LayoutInflater.from(parent.context)
            baseView = layoutInflater.inflate(R.layout.dashboard_actionbar_spinner_item, parent, false)
        }

        // A null item, as with no accounts, shows an empty label.
        val accountName = getItem(position)?.displayName ?: ""
        baseView!!.findViewById<TextView>(R.id.spinner_acct_name).text = accountName

        // The text appearance is applied on every bind, so recycled views get it too.
        baseView.findViewById<TextView>(R.id.spinner_acct_name).setTextAppearance(R.style.Body1Text_Primary)

        return baseView
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        var baseView = convertView
        if (baseView == null) {
            val layoutInflater = LayoutInflater.from(parent.context)
            baseView = layoutInflater.inflate(R.layout.popup_account_balance, parent, false)
        }

        val account = getItem(position)
        val accountName = account?.displayName ?: ""
        val accountId = account?.id

        baseView!!.findViewById<SizeableTextView>(R.id.account_name).text = accountName

        // A null or empty id hides the number view, and any other id is shown only after
        // UtilHelper.maskString.
        if (accountId.isNullOrEmpty()) {
            baseView.findViewById<SizeableTextView>(R.id.account_num).visibility = View.GONE
        } else {
            baseView.findViewById<SizeableTextView>(R.id.account_num).text = UtilHelper.maskString(accountId)
            baseView.findViewById<SizeableTextView>(R.id.account_num).visibility = View.VISIBLE
        }

        // The check is by name, so any row whose displayName equals combinedBalancesString takes
        // the combined path.
        val isCombinedAccount = accountName == combinedBalancesString

        // When no account view is found, the value and change are blank and the change colour
        // falls back to textPrimary.
        val accountView = ApismBalances.getAccountView(accountId, isCombinedAccount)
        val totalValue = accountView?.accountValue?.value ?: ""
        val netChange = accountView?.accountValue?.change ?: ""
        val valueChangeColorResource = accountView?.accountValue?.colorChange ?: R.color.textPrimary

        baseView.findViewById<SizeableTextView>(R.id.total_value).text = totalValue
        baseView.findViewById<SizeableTextView>(R.id.net_change).text = netChange
        baseView.findViewById<SizeableTextView>(R.id.net_change).setTextColor(
                ContextCompat.getColor(parent.context, valueChangeColorResource)
        )

        // Both colours are set explicitly, so a recycled row never keeps another row's highlight.
        baseView.setBackgroundColor(parent.resources.getColor(
                if (position == selectedItemPos) R.color.accountPickerSelectedBackground
                else R.color.accountPickerBackground, null))

        return baseView
    }

}
