/*
 * Shows search rows in a RecyclerView and picks one of three layouts from each row's type. Header
 * and error rows show plain text and do not take taps. Result rows show a symbol and a name, and
 * pass taps to onResultClicked. Assigning results replaces the whole list and redraws it.
 * getItemViewType passes the type to onCreateViewHolder, and bindView reads it back through
 * itemViewType.
 */
package com.bralador.mobile3.trade

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bralador.mobile3.R

import org.jetbrains.anko.sdk27.coroutines.onClick

class SearchAdapter(val onResultClicked: (SearchResult) -> Unit) : RecyclerView.Adapter<SearchAdapter.ViewHolder>() {
    var results: List<SearchResult> = listOf()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val layoutResId = when (viewType) {
            SearchResult.TYPE_HEADER -> R.layout.item_search_result_header
            SearchResult.TYPE_ERROR -> R.layout.item_search_result_error
            SearchResult.TYPE_RESULT -> R.layout.item_search_result_row
            else -> throw IllegalArgumentException("Bad search row type")
        }
        return ViewHolder(LayoutInflater.from(parent.context).inflate(layoutResId, parent, false))
    }

    override fun getItemCount(): Int = results.size

    override fun getItemViewType(position: Int): Int {
        // A null type becomes -1, and onCreateViewHolder rejects -1 by throwing
        // IllegalArgumentException.
        return results[position].type ?: -1
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindView(results[position])
    }

    fun clearData() {
        results = emptyList()
        notifyDataSetChanged()
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bindView(searchResult: SearchResult) {
            // Branches on the same type that chose the layout, so the header and error layouts
            // must have a TextView as their root.
            when (itemViewType) {
                SearchResult.TYPE_HEADER, SearchResult.TYPE_ERROR -> {
                    (itemView as TextView).text = searchResult.text
                    itemView.setOnClickListener(null)
                }
                SearchResult.TYPE_RESULT -> {
                    itemView.findViewById<View>(R.id.quote_change_indicator).visibility = View.GONE
                    itemView.findViewById<TextView>(R.id.quote_symbol).text = searchResult.result?.symbol
                    itemView.findViewById<TextView>(R.id.quote_description).text = searchResult.result?.name
                    // The click hands back the SearchResult bound here, and binding again replaces
                    // it.
                    itemView.onClick { onResultClicked(searchResult) }
                }
            }
        }
    }
}
