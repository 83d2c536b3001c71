/*
 * Shows news headlines in a RecyclerView, with one row for each entry of data.Documents in list
 * order. onCreateViewHolder inflates the row and gives the holder the parent context for Glide.
 * onBindViewHolder passes the headline and the adapter's click callback to bindView. The data is
 * fixed when the adapter is built.
 */
package com.bralador.mobile3.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bralador.mobile.api.MarkitApi
import com.bralador.mobile.api.model.NewsDocumentsDO
import com.bralador.mobile3.R
import com.bralador.mobile3.util.Utils
import kotlinx.android.synthetic.main.dashboard_market_news_item.view.*

class DashboardNewsAdapter(
        private val data: NewsDocumentsDO,
        val clickListener: (NewsDocumentsDO.NewsHeadlineDO) -> Unit
): RecyclerView.Adapter<DashboardNewsAdapter.ViewHolder>() {

    override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.dashboard_market_news_item, parent, false)
        return ViewHolder(view, parent.context)
    }

    override fun getItemCount(): Int {
        return data.Documents.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val newsHeadlineDO = data.Documents[position]
        holder.bindView(newsHeadlineDO, clickListener)
    }

    class ViewHolder(itemView: View, val context: Context) : RecyclerView.ViewHolder(itemView) {

        fun bindView(headline: NewsDocumentsDO.NewsHeadlineDO, clickListener: (NewsDocumentsDO.NewsHeadlineDO) -> Unit) {
            // Both branches set both visibilities, because a recycled holder may still show the
            // previous row's image state.
            if (headline.Image != null) {
                // The image URL is built by MarkitApi.getImageUrl and loaded by Glide into the
                // network image view.
                Glide.with(context)
                        .load(MarkitApi.getImageUrl(headline.Image))
                        .into(itemView.news_image_net)
                itemView.news_image_net.visibility = View.VISIBLE
                itemView.news_image_default.visibility = View.GONE
            } else {
                itemView.news_image_default.visibility = View.VISIBLE
                itemView.news_image_net.visibility = View.GONE
            }
            itemView.news_datetime.text = Utils.formatDashboardNewsDate(headline.documentDate)
            itemView.news_headline.text = headline.shortHeadline

            // Each bind replaces the row's listener, so a recycled row reports its current
            // headline.
            itemView.setOnClickListener {
                clickListener(headline)
            }
        }

    }

}
