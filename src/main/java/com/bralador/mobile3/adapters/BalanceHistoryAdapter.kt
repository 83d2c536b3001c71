/*
 * Shows balance history entries in a RecyclerView, one item_balance_history row per entry, filling
 * a date and an amount text view. The list is fixed at construction, because no method here
 * replaces it or reports changes.
 */
package com.bralador.mobile3.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bralador.mobile.util.Format
import com.bralador.mobile3.R
import com.bralador.xplat.core.BalanceHistoryItem

class BalanceHistoryAdapter(private val data:List<BalanceHistoryItem>) : RecyclerView.Adapter<BalanceHistoryAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BalanceHistoryAdapter.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_balance_history, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindView(data[position])
    }

    inner class ViewHolder(itemView: View) :RecyclerView.ViewHolder(itemView) {

        fun bindView(balanceHistoryItem: BalanceHistoryItem){
            // Both views are looked up on every bind. The date comes from the item's timestamp in
            // standard short-date form, and the amount is formatted as currency.
            itemView.findViewById<TextView>(R.id.item_balance_history_date).text=Format.formatStandardShortDate(balanceHistoryItem.getTimestamp())
            itemView.findViewById<TextView>(R.id.item_balance_history_amount).text=Format.formatCurrency(balanceHistoryItem.value)
        }

    }
}
