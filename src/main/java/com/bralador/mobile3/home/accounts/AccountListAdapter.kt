/*
 * Turns a list of AccountModel into rows and forwards row clicks to an optional presenter. When
 * the presenter is null, clicks do nothing. Each row shows the model's text, balance and change,
 * with the change tinted by its colour resource.
 */
package com.bralador.mobile3.home.accounts

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bralador.mobile3.R
import kotlinx.android.synthetic.main.item_account_row.view.*
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.textColor

class AccountListAdapter(private val accountListPresenter: AccountListContract.Presenter?) : RecyclerView.Adapter<AccountListAdapter.ViewHolder>() {
    /**
     * Every assignment rebinds all rows through notifyDataSetChanged, even when the same list is
     * assigned again.
     */
    var accounts: List<AccountModel> = listOf()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_account_row, parent, false)
        return ViewHolder(itemView)
    }

    override fun getItemCount() = accounts.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindView(accounts[position])
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindView(accountModel: AccountModel) {
            // The listener is set again on each bind, so a recycled row reports the model it shows
            // now.
            itemView.onClick {
                accountListPresenter?.onAccountClicked(accountModel)
            }

            itemView.item_account_row_display_text.text = accountModel.displayText
            itemView.item_account_row_balance.text = accountModel.balance
            itemView.item_account_row_gainloss.text = accountModel.change
            // changeColor is a colour resource id, which is resolved against the row's context.
            itemView.item_account_row_gainloss.textColor = ContextCompat.getColor(itemView.context, accountModel.changeColor)
        }
    }
}
