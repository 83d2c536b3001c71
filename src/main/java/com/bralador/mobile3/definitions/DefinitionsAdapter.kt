/*
 * Renders a fixed list of definition items in a RecyclerView, using one of two row layouts chosen
 * by the view type passed to the constructor. getItemViewType maps that type to a layout resource,
 * and onCreateViewHolder inflates it directly. ViewHolder.bindView then switches on the same type
 * to fill that layout's TextViews, parsing item text as HTML with clickable links. Both switches
 * must stay in step, because each branch looks up only the view ids that exist in its matching
 * layout.
 */
package com.bralador.mobile3.definitions

import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.text.HtmlCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.bralador.mobile3.R
import com.bralador.mobile3.presenter.balances.DefinitionsContract
import com.bralador.mobile3.presenter.balances.DefinitionsContract.DefinitionViewType.LIST
import com.bralador.mobile3.presenter.balances.DefinitionsContract.DefinitionViewType.TWO_COLUMN_TABLE
import com.bralador.xplat.core.ItemDefinition

class DefinitionsAdapter(private val definitions: List<ItemDefinition>,
                         private val definitionViewType: DefinitionsContract.DefinitionViewType) :
        RecyclerView.Adapter<DefinitionsAdapter.ViewHolder>() {

    /**
     * Inner so bindView can read the adapter's definitionViewType. Every lookup uses a safe call,
     * so a view id missing from the inflated layout is skipped rather than throwing.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindView(item: ItemDefinition) {
            when (definitionViewType) {
                LIST -> {
                    // Only list rows hide the title. An empty title collapses the title view so it
                    // leaves no blank line.
                    itemView.findViewById<TextView>(R.id.item_definition_title)?.isVisible = item.title.isNotEmpty()
                    itemView.findViewById<TextView>(R.id.item_definition_title)?.text = item.title
                    itemView.findViewById<TextView>(R.id.item_definition_description)?.text = HtmlCompat.fromHtml(
                        item.definition,
                        HtmlCompat.FROM_HTML_MODE_LEGACY,
                    )
                    // LinkMovementMethod is what makes links from the parsed HTML respond to taps;
                    // without it they render but do nothing.
                    itemView.findViewById<TextView>(R.id.item_definition_description)?.movementMethod = LinkMovementMethod
                        .getInstance()
                }

                // Unlike the list branch, the title fills the value column, is parsed as HTML too,
                // and is never hidden when empty.
                TWO_COLUMN_TABLE -> {
                    itemView.findViewById<TextView>(R.id.item_letter_index_definition_description)?.text = HtmlCompat.fromHtml(
                        item.definition,
                        HtmlCompat.FROM_HTML_MODE_LEGACY,
                    )
                    itemView.findViewById<TextView>(R.id.item_letter_index_definition_description)?.movementMethod = LinkMovementMethod.getInstance()
                    itemView.findViewById<TextView>(R.id.item_letter_index_definition_value)?.text = HtmlCompat.fromHtml(
                        item.title,
                        HtmlCompat.FROM_HTML_MODE_LEGACY,
                    )
                    itemView.findViewById<TextView>(R.id.item_letter_index_definition_value)?.movementMethod = LinkMovementMethod.getInstance()
                }
            }

        }
    }

    /**
     * The layout resource id doubles as the view type. It is the same for every position, so all
     * rows share one layout and one pool of holders.
     */
    override fun getItemViewType(position: Int) = when (definitionViewType) {
        LIST -> R.layout.item_definition
        TWO_COLUMN_TABLE -> R.layout.item_two_column_definition
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // attachToRoot is false because the RecyclerView attaches the row itself. The parent is
        // passed only so the layout's params resolve.
        val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return definitions.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Positions run from 0 to definitions.size - 1, as bounded by getItemCount.
        holder.bindView(definitions[position])
    }
}
