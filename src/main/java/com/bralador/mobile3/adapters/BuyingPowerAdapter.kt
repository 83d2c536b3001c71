/*
 * Lists buying-power entries in a RecyclerView. Each row's label is the string resource named by
 * the item's displayTextIdName, or that raw name when no such resource exists. Round-trip rows
 * show their amount as a plain integer, and all other rows show it as currency. updateItems swaps
 * in a whole new list and redraws every row.
 */
package com.bralador.mobile3.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bralador.mobile.model.BuyingPowerItem
import com.bralador.mobile.util.Format
import com.bralador.mobile3.R

class BuyingPowerAdapter(private var data: List<BuyingPowerItem>) : RecyclerView.Adapter<BuyingPowerAdapter.ViewHolder>() {
    /**
     * Compared with displayTextIdName, which also serves as the label's string resource name.
     */
    val ROUND_TRIP = "round_trips"
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BuyingPowerAdapter.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_buying_power, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindView(data[position])
    }

    fun updateItems(items: List<BuyingPowerItem>) {
        data = items
        // The entire list is rebound, because no per-item change information is produced.
        notifyDataSetChanged()
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bindView(buyingPowerItem: BuyingPowerItem) {
            itemView.findViewById<TextView>(R.id.item_buying_power_text).text = getStringFromName(itemView, buyingPowerItem.displayTextIdName)
            // Display Amount is special here: if it is round trip then we need to format it as
            // int, which doesn't have currency sign
            if (buyingPowerItem.displayTextIdName.equals(ROUND_TRIP)) {
                itemView.findViewById<TextView>(R.id.item_buying_power_amount).text = Format.formatInt(buyingPowerItem.amount)
            } else {
                itemView.findViewById<TextView>(R.id.item_buying_power_amount).text = Format.formatCurrency(buyingPowerItem.amount)
            }

        }
    }

    /**
     * getIdentifier returns 0 when no string resource has this name, and getString(0) then throws
     * Resources.NotFoundException. The empty catch turns that into the fallback, so an unknown
     * name "foo" is displayed as "foo".
     */
    private fun getStringFromName(view: View, name: String): String {
        var string = name
        try {
            string = view.context.getString(view.context.resources.getIdentifier(name, "string", view.context.packageName))
        } catch (ex: Exception) {
        }
        return string
    }
}
