/*
 * Flattens alert groups, nested by symbol and then by alert type, into one list of inactive alerts
 * ordered newest first, and shows each alert as a row of timestamp, symbol and description.
 * setData rebuilds the list from scratch and then notifies observers. The size, item, id and view
 * methods all read that same list, so they reflect only the most recent setData call.
 */
package com.bralador.mobile3.adapters

import android.content.Context
import android.view.View
import android.view.ViewGroup

import com.bralador.mobile.tdacommon.ViewHolder
import com.bralador.mobile.util.Format
import com.bralador.mobile3.R
import com.bralador.mobile3.alerts.AlertDetailsModel
import com.bralador.xplat.core.NewsEventsAlert
import com.bralador.xplat.core.NewsEventsAlertsForSymbol
import com.bralador.xplat.core.NewsEventsAlertsForType

class InactiveAlertsAdapter(context: Context, shouldShowQuoteDisclaimer: Boolean) : BaseAlertsListAdapter<NewsEventsAlert>(context, shouldShowQuoteDisclaimer) {

    private val alertIds = intArrayOf(R.id.alert_timestamp, R.id.alert_symbol, R.id.alert_description)

    private val alertsList = ArrayList<NewsEventsAlert>()

    override fun getDataSize(): Int {
        return alertsList.size
    }

    /**
     * A null argument leaves the list empty. Alerts are copied in group order and are not
     * de-duplicated, so an alert in two groups appears twice.
     */
    fun setData(alertsList: List<NewsEventsAlertsForSymbol>?) {
        with(this.alertsList) {
            clear()
            alertsList?.forEach { symbolAlerts ->
                symbolAlerts.newsEventsAlerts.forEach { alertType: NewsEventsAlertsForType ->
                    this.addAll(alertType.newsEventsAlerts)
                }
            }
            // A list of 0 or 1 items is already ordered. Otherwise, alerts updated at 9:00 and
            // 10:00 end up as 10:00 first, then 9:00.
            if (size > 1) {
                sortByDescending { it.lastUpdatedDateTime }
            }
        }
        notifyDataSetChanged()
    }

    override fun getDataItem(position: Int): NewsEventsAlert {
        return alertsList[position]
    }

    override fun getDataItemId(position: Int): Long {
        // The row id is the alert's own alertId rather than its position.
        return getDataItem(position).alertId
    }

    override fun getDataItemView(position: Int, convertView: View?, parent: ViewGroup): View {
        // A recycled convertView is reused as is, so every field below must be set again for each
        // row.
        val view = convertView ?: inflater.inflate(R.layout.item_event_alert_inactive, parent, false)
        val alert = getDataItem(position)

        // The three ids in alertIds must exist in the inflated layout, because each setter below
        // addresses one of them.
        val viewHolder = ViewHolder.resolveViewHolder(view, *alertIds)

        viewHolder.setTextViewText(R.id.alert_timestamp, Format.formatTimeStampWithAMPM(alert.lastUpdatedDateTime, Format.DF_DATE_MINUTE_AMPM_ET))
        viewHolder.setTextViewText(R.id.alert_symbol, alert.displayableSymbol)
        viewHolder.setTextViewText(R.id.alert_description, AlertDetailsModel.getAlertDescription(alert, true, AlertDetailsModel.DescType.LIST))

        return view
    }
}
