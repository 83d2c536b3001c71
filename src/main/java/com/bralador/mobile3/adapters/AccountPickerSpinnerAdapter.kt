/*
 * Supplies spinner rows for a list of accounts. When combined accounts are enabled and there is
 * more than one account, a combined entry comes first. getCount and getItem use the same offset
 * rule, so every position maps to one row. getView and getDropDownView both build rows through
 * populateView, which reuses the recycled view or inflates a new one.
 */
package com.bralador.mobile3.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import androidx.annotation.LayoutRes
import com.bralador.mobile.model.LoginSession
import com.bralador.mobile3.R

open class AccountPickerSpinnerAdapter(accounts: List<LoginSession.Account>, private var context: Context,
                                       private val showCombinedAccounts: Boolean) : BaseAdapter() {
  private var selectedItemPos: Int = 0
  private var accounts = accounts
  /**
   * Holds the id of the account most recently returned by getItem, or empty after the combined
   * entry.
   */
  private var accountNum: String = ""

  fun updateData(mAccounts: List<LoginSession.Account>) {
    accounts = mAccounts

    // Notifying makes the spinner recount, because the number of accounts decides whether the
    // combined entry appears.
    notifyDataSetChanged()
  }

  private fun handleCombinedAccounts(): Boolean {
    // With a single account, the combined entry is left out and getCount equals the list size.
    return showCombinedAccounts && accounts.size > 1
  }

  override fun getItem(position: Int): String {
    // With combined accounts shown, position 0 is the combined entry and the accounts follow it.
    return if (handleCombinedAccounts()) {
      if (position == 0) {
        accountNum = ""
        context.getString(R.string.combined_accounts)
      } else {
        accountNum = accounts[position - 1].id
        accounts[position - 1].displayName
      }
    } else {
      accountNum = accounts[position].id
      accounts[position].displayName
    }
  }

  override fun getCount(): Int {
    // Example: three accounts with the combined entry give a count of 4, and position 2 maps to
    // accounts[1].
    return if (handleCombinedAccounts()) accounts.size + 1 else accounts.size
  }

  override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
    selectedItemPos = position
    return populateView(getLayout(), getItem(position), null, convertView, parent, position)
  }

  override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
    // Kotlin evaluates arguments left to right, so getItem sets accountNum for this position
    // before accountNum is read.
    return populateView(getDropdownLayout(), getItem(position), accountNum, convertView, parent, position)
  }

  private fun populateView(@LayoutRes layout: Int,
                           accountName: String,
                           accountNum: String?,
                           cachedView: View?,
                           container: ViewGroup, position: Int): View {
    var view = cachedView

    if (null == view) {
      // Passing attachToRoot as false lets the spinner attach the row itself.
      view = LayoutInflater.from(container.context).inflate(layout, container, false)
    }

    // A layout whose root is a TextView is filled directly; any other layout must contain an
    // account_name TextView.
    if (view is TextView) {
      view.setText(accountName)
      view.setTextAppearance(R.style.Body1Text_Primary)
    } else {
      val accountNameTextView = view!!.findViewById<TextView>(R.id.account_name)
      accountNameTextView.setText(accountName)
    }

    return view!!
  }

  @LayoutRes
  protected fun getDropdownLayout(): Int {
    return R.layout.item_account_transfer_spinner
  }

  override fun getItemId(position: Int): Long {
    return position.toLong()
  }

  @LayoutRes
  protected fun getLayout(): Int {
    return R.layout.actionbar_spinner_item
  }
}
