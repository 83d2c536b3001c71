/*
 * Lists news headlines in a RecyclerView, one row per document in the given NewsDocumentsDO.
 * onCreateViewHolder inflates the row layout, and onBindViewHolder passes each headline and the
 * click callback to ViewHolder.bindView. bindView fills in the mentions, the date and source, and
 * the headline text. The mentions text is rebuilt on every bind: it reads the current account's
 * positions through Base's account manager and keeps only the headline's tickers that appear among
 * their underlying symbols.
 */
package com.bralador.mobile3.adapters

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bralador.mobile.Base
import com.bralador.mobile.api.MarkitApi
import com.bralador.mobile.api.model.NewsDocumentsDO
import com.bralador.mobile.api.model.NewsDocumentsDO.NewsHeadlineDO
import com.bralador.mobile.model.ApismPositions
import com.bralador.mobile.model.CombinedPositions
import com.bralador.mobile3.R
import com.bralador.mobile3.util.Utils

class PositionsNewsAdapter(
  private val data: NewsDocumentsDO,
  private val clickListener: (NewsHeadlineDO) -> Unit
) : RecyclerView.Adapter<PositionsNewsAdapter.ViewHolder>() {

  class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private fun getPositionsSymbolsFromNewsHeadline(headline: NewsHeadlineDO): String {
      return try {
        // Combined accounts supply every position's underlying symbol; otherwise only the selected
        // account's positions are used, and a null account or positions list gives an empty list,
        // so nothing matches.
        val positionsSymbols =
          if (Base.getAccountManager().isCombinedAccounts) {
            CombinedPositions().positionsList.symbols.map {
              it.underlyingSymbol
            }
          } else {
            val selectedAccount = Base.getAccountManager().selectedAccount
            ApismPositions(selectedAccount?.id).getPositionsList(selectedAccount)?.symbols?.map {
              it.underlyingSymbol
            } ?: mutableListOf()
          }

        // Only the tickers the user holds, truncated with "..." when there are too many
        headline.Ticker.filter { it in positionsSymbols }
          .let {
            // Example: 12 matching tickers exceed the limit of 10, so subList(0, 9) joins the
            // first 9 and appends "..."; 10 or fewer matches are all joined.
            if (it.count() > MAX_NUMBER_OF_SYMBOLS) {
              "${it.subList(0, MAX_NUMBER_OF_SYMBOLS - 1).joinToString(", ")}..."
            } else {
              it.joinToString(", ")
            }
          }
      } catch (ex: Exception) {
        Log.e(PositionsNewsAdapter::class.toString(), "Unable to get positions symbols: ${ex.message}", ex)
        ""
      }
    }
    fun bindView(headline: NewsHeadlineDO, clickListener: (NewsHeadlineDO) -> Unit) {
      itemView.findViewById<TextView>(R.id.positions_news_mentions).text = getPositionsSymbolsFromNewsHeadline(headline)
      itemView.findViewById<TextView>(R.id.positions_news_datetime).text =
        "${Utils.formatDashboardNewsDate(headline.documentDate)} ${MarkitApi.getNewsSourceLabel(headline.SourceId)}"
      itemView.findViewById<TextView>(R.id.positions_news_headline).text = headline.shortHeadline
      // The listener is set again on each bind, so a recycled row reports its current headline.
      itemView.setOnClickListener { clickListener(headline) }
    }
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
    val view =
      LayoutInflater.from(parent.context).inflate(R.layout.dashboard_positions_news_item, parent, false)
    return ViewHolder(view)
  }

  override fun getItemCount(): Int {
    return data.Documents.size
  }

  override fun onBindViewHolder(holder: ViewHolder, position: Int) {
    holder.bindView(data.Documents[position], clickListener)
  }

  private companion object {
    private const val MAX_NUMBER_OF_SYMBOLS = 10
  }
}
