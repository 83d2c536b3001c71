/*
 * Shows research quotes as RecyclerView rows, one row per quote in list order. Each row inflates
 * the pre-market item layout. The view holder then fills it with the quote's icon, name, last
 * value, change and percent change. It marks both change fields activated when the percent change
 * is above zero.
 */
package com.bralador.mobile3.home.research

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bralador.mobile.api.model.ResearchOverviewDO
import com.bralador.mobile.util.Format
import com.bralador.mobile3.R

class PreMarketDataAdapter(private val quotes: List<ResearchOverviewDO.ResearchQuoteDO>) : RecyclerView.Adapter<PreMarketDataAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_research_pre_market_tab_data, parent, false)
        return ViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return quotes.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val quote = quotes[position]
        holder.bindView(quote)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bindView(quote: ResearchOverviewDO.ResearchQuoteDO) {
            // Without an image the icon is cleared and removed from the layout
            val imageId = quote.imageId
            val icon = itemView.findViewById<ImageView>(R.id.item_research_pre_market_tab_data_icon)
            if (imageId != null) {
                icon.setImageResource(imageId!!)
                icon.visibility = View.VISIBLE
            } else {
                icon.setImageResource(0)
                icon.visibility = View.GONE
            }

            itemView.findViewById<TextView>(R.id.item_research_pre_market_tab_data_text).text = quote.Name
            itemView.findViewById<TextView>(R.id.item_research_pre_market_tab_data_value).text = Format.formatNumber(quote.Last)
            val changeText = itemView.findViewById<TextView>(R.id.item_research_pre_market_tab_data_change)
            changeText.text = Format.formatChange(quote.Change, quote.Last, true)
            // Both change fields take their activated state from ChangePct, not Change, so a row
            // with ChangePct 0 shows neither activated even if Change is nonzero.
            changeText.isActivated = isPositive(quote.ChangePct)
            val percentText = itemView.findViewById<TextView>(R.id.item_research_pre_market_tab_data_percent)
            // The percent is shown without its sign, so -1.25 and 1.25 format alike and the
            // direction is carried only by the activated state.
            percentText.text = Format.formatChangePct(Math.abs(quote.ChangePct), false)
            percentText.isActivated = isPositive(quote.ChangePct)
        }

        /**
         * Strictly greater than zero: 0.0 and any negative value return false.
         */
        private fun isPositive(change: Double): Boolean {
            return change > 0
        }
    }
}
