/*
 * Feeds a spinner that lists Watchlist entries, using one layout for the closed spinner and
 * another for its drop-down rows. Both views read the entry's name through getItem. That name is
 * null for positions at or past the end of the list, which getLocalItemViewType marks as
 * TYPE_LOADING. setData swaps in a new list. updateEventCount rewrites the first entry's name in
 * place, so the list must already hold at least one entry.
 */
package com.bralador.mobile3.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.bralador.mobile.model.Watchlist
import com.bralador.mobile3.R

open class CalendarWatchlistAdapter : BaseAdapter() {
    companion object {
        @JvmField
        val NO_SYMBOL = "All events"
        const val TYPE_NORMAL = 0
        const val TYPE_LOADING = 1
    }

    /**
     * Replaced wholesale by setData. It is never copied, so the Watchlist objects are shared with
     * the caller.
     */
    private var data: List<Watchlist> = ArrayList()


    /**
     * Reuses convertView when given and inflates the spinner layout otherwise. A null item, at a
     * loading position, leaves the name text null.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var view = convertView
        if (view == null) {
            view = LayoutInflater.from(parent.context).inflate(R.layout.item_calendar_spinner, parent, false)
        }
        val item = getItem(position)
        val symbolView = view.findViewById<TextView>(R.id.text_name)
        symbolView.text = item?.name

        val nameView = view.findViewById<TextView>(R.id.text_name)
        nameView.setTextAppearance(R.style.Body1Text_Primary)

        return view
    }

    fun setData(data: List<Watchlist>) {
        this.data = data
        notifyDataSetChanged()
    }

    override fun getItem(position: Int): Watchlist? {
        // With 3 entries, position 2 returns data[2] and position 3 returns null.
        return if (getLocalItemViewType(position) == TYPE_NORMAL) data[position] else null
    }

    override fun getItemId(position: Int): Long {
        // Uses the entry's hash code as its id, and 0 for loading positions.
        return if (getLocalItemViewType(position) == TYPE_NORMAL) data[position].hashCode().toLong() else 0
    }

    override fun getCount(): Int {
        return data.size
    }

    /**
     * Renames the first entry in place; for example, a count of 12 gives "All events (12)" and a
     * null count gives "All events (null)". On an empty list data[0] throws.
     */
    fun updateEventCount(count: Long?) {
        data[0].name = "All events ($count)"
        notifyDataSetChanged()
    }

    fun getLocalItemViewType(position: Int): Int {
        // Positions below data.size are TYPE_NORMAL and any later position is TYPE_LOADING.
        return if (position < data.size) TYPE_NORMAL else TYPE_LOADING
    }

    /**
     * Inflates the drop-down layout when no view is reused. Text and style are set only when that
     * layout's root view is a TextView.
     */
    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        var view = convertView
        if (view == null) {
            view = LayoutInflater.from(parent.context).inflate(R.layout.dialog_item_select, parent, false)
        }
        val item = getItem(position)
        if (view is TextView) {
            view.text = item?.name
            view.setTextAppearance(R.style.Body1Text_Primary)
        }
        return view
    }
}
