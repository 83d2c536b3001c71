/*
 * Shows each entry of a date-to-text map as one clickable row, in the map's iteration order. It
 * reports the row's date as epoch milliseconds through the supplied callback.
 */
package com.bralador.mobile3.presenter.calendar

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bralador.mobile3.R
import kotlinx.android.synthetic.main.item_upcoming_position_view.view.*
import java.util.Date
import java.util.LinkedHashMap

class CalendarUpcomingPositionDataAdapter(private val map: LinkedHashMap<Date, String>, private val clickListener: (Long) -> Unit) : RecyclerView.Adapter<CalendarUpcomingPositionDataAdapter.ViewHolder>() {


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_upcoming_position_view, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int = map.size

    /**
     * Each bind copies the keys to an array to find the key at this position, so position 1 of
     * keys [d0, d1] binds d1 and its text. The value is nullable because a map lookup returns
     * String?.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) = holder.bindView(map.keys.toTypedArray().get(position), map.get(map.keys.toTypedArray().get(position)), clickListener)

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bindView(key: Date, value: String?, clickListener: (Long) -> Unit) {
            itemView.position_text.text = value
            itemView.position_text.tag = key.time
            itemView.position_text.setOnClickListener { clickListener.invoke(key.time) }
        }

    }

}
