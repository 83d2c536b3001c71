/*
 * Shows a list of balance records in a RecyclerView, where each record names its own layout
 * resource. getItemViewType turns a record's layout name into a layout resource id,
 * onCreateViewHolder inflates that id directly, and ViewHolder.bindView switches on the same id to
 * decide which views to fill. Labels go through balanceDataFieldName, which shows a string
 * resource named after the record when one exists. Combined rows build their child rows into a
 * collapsible container that toggles on tap. Header info icons and the buttons row pass clicks to
 * the presenter, and view types resolve only while context is non-null.
 */
package com.bralador.mobile3.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bralador.mobile.model.ApismBalancesViewObject.BalanceData
import com.bralador.mobile3.R
import com.bralador.mobile3.presenter.BalanceContract

/**
 * The list is only read by index here. When presenter is null, every click handler in this adapter
 * does nothing.
 */
class BalanceAdapter(private val data: List<BalanceData>,
                     val context: Context?,
                     val presenter: BalanceContract.Presenter?) : RecyclerView.Adapter<BalanceAdapter.ViewHolder>() {

    /**
     * Keys sent to presenter.onButtonClicked so it can tell which button in the buttons row was
     * tapped.
     */
    companion object {
        const val MOBILE_CHECK_KEY = "mobile_check"
        const val BANK_TRANSFER_KEY = "bank_transfer"
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BalanceAdapter.ViewHolder {
        // viewType is already a layout resource id from getItemViewType, so it goes straight to
        // inflate. getIdentifier returns 0 for a layout name with no matching resource, and
        // inflating id 0 throws.
        val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)

        return ViewHolder(view)
    }

    override fun getItemCount() = data.count()

    /**
     * For example, a record whose layoutId is "balance_row" yields R.layout.balance_row. Records
     * that share a layout name share a view type, so RecyclerView may reuse each other's holders.
     */
    override fun getItemViewType(position: Int): Int {
        val item = data[position]
        val id = item.layoutId

        return balanceDataLayoutName(id)
    }


    override fun onBindViewHolder(holder: ViewHolder, position: Int) = holder.bindView(data[position])


    // View types are the layout resource ids looked up by the item's layout name
    private fun balanceDataLayoutName(name: String) = context!!.resources.getIdentifier(name, "layout", context.packageName)



    /**
     * The resource id is looked up by name and the text is fetched through the adapter's context.
     * With no string of that name, getIdentifier gives 0 and getString throws. A null adapter
     * context makes the !! throw too. In each case the catch returns the raw name, so
     * "cash_balance" with no matching string shows as "cash_balance".
     */
    fun balanceDataFieldName(itemView: View, name: String?): String? {
        try {

            return context!!.getString(itemView.context.resources.getIdentifier(name, "string", context.packageName))

        } catch (e: Exception) {
            return name
        }
    }

    /**
     * Declared inner so bindView can reach the adapter's presenter, constants and both lookup
     * helpers.
     */
    inner class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {

        /**
         * The record is used with !! in every branch except the buttons row, so it must be
         * non-null for those layouts. A view type not listed in the when is left unbound and keeps
         * whatever its views already show.
         */
        fun bindView(balanceDataRecord: BalanceData?) {
            itemView.apply {
                // Uses the view's own non-null context for colors and drawables instead of the
                // adapter's nullable one.
                val context = itemView.context
                when (itemViewType) {
                    R.layout.balance_header_with_info_icon -> {
                        itemView.findViewById<TextView>(R.id.label_text).text = balanceDataFieldName(itemView, balanceDataRecord!!.name)

                        // The raw record name is passed to onDefinitionsClicked, not the resolved
                        // display label.
                        itemView.findViewById<LinearLayout>(R.id.info_icon).setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View?) {
                                presenter?.apply {
                                    onDefinitionsClicked(balanceDataRecord.name)
                                }
                            }
                        })
                    }

                    R.layout.balance_group_header -> {
                        itemView.findViewById<TextView>(R.id.label).text = balanceDataFieldName(itemView, balanceDataRecord!!.name)
                    }

                    R.layout.balance_no_data,
                    R.layout.balance_header -> {
                        itemView.findViewById<TextView>(R.id.label_text).text = balanceDataFieldName(itemView, balanceDataRecord!!.name)
                    }

                    R.layout.balance_combined_row_change_with_margin -> {
                        itemView.findViewById<TextView>(R.id.label).text = balanceDataFieldName(itemView, balanceDataRecord!!.name)
                        itemView.findViewById<TextView>(R.id.value).text = balanceDataRecord.value
                        itemView.findViewById<TextView>(R.id.change).text = balanceDataRecord.change
                        // colorChange is used as a color resource id, so it must name a defined
                        // color or getColor throws.
                        itemView.findViewById<TextView>(R.id.change).setTextColor(ContextCompat.getColor(context, balanceDataRecord.colorChange))
                    }

                    R.layout.balance_group_header_with_change,
                    R.layout.balance_row_change_with_margin,
                    R.layout.balance_row_change -> {
                        itemView.findViewById<TextView>(R.id.label).text = balanceDataFieldName(itemView, balanceDataRecord!!.name)
                        itemView.findViewById<TextView>(R.id.value).text = balanceDataRecord.value
                        itemView.findViewById<TextView>(R.id.change).text = balanceDataRecord.change
                        itemView.findViewById<TextView>(R.id.change).setTextColor(ContextCompat.getColor(context, balanceDataRecord.colorChange))
                    }

                    R.layout.balance_row_background,
                    R.layout.balance_combined_row_with_margin,
                    R.layout.balance_row,
                    R.layout.balance_row_with_margin -> {
                        itemView.findViewById<TextView>(R.id.text_label).text = balanceDataFieldName(itemView, balanceDataRecord!!.name)
                        itemView.findViewById<TextView>(R.id.text_value).text = balanceDataRecord.value
                    }

                    R.layout.balance_combined_row -> {
                        // Inside apply, the unqualified findViewById calls resolve against
                        // itemView.
                        val childrenLayout = findViewById<LinearLayout>(R.id.children)

                        itemView.findViewById<TextView>(R.id.text_label).text = balanceDataFieldName(itemView, balanceDataRecord!!.name)
                        itemView.findViewById<TextView>(R.id.text_value).text = balanceDataRecord.value

                        val parentLayout = findViewById<LinearLayout>(R.id.combined_row)

                        // Holders are recycled, so this reset runs on every bind. Without it,
                        // child rows from an earlier record would pile up and an expanded state
                        // would carry over. Each bind starts collapsed.
                        childrenLayout.removeAllViews()
                        parentLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.collapsedRowItemBackground))
                        parentLayout.findViewById<ImageView>(R.id.expand).setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_chevron_circle_right))
                        parentLayout.findViewById<TextView>(R.id.text_label).setTextAppearance(R.style.Body1Text_Secondary)
                        childrenLayout.visibility = View.GONE

                        // The expanded state lives only in the views and is read back from the
                        // container's visibility. Rebinding after a scroll collapses the row
                        // again.
                        parentLayout.setOnClickListener {
                            if (childrenLayout.visibility == View.GONE) {
                                parentLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.expandedRowItemBackground))
                                parentLayout.findViewById<ImageView>(R.id.expand).setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_chevron_circle_down))
                                parentLayout.findViewById<TextView>(R.id.text_label).setTextAppearance(R.style.Body1SubHeadText_Secondary)
                                childrenLayout.visibility = View.VISIBLE
                            } else {
                                parentLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.collapsedRowItemBackground))
                                parentLayout.findViewById<ImageView>(R.id.expand).setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_chevron_circle_right))
                                parentLayout.findViewById<TextView>(R.id.text_label).setTextAppearance(R.style.Body1Text_Secondary)
                                childrenLayout.visibility = View.GONE
                            }
                        }

                        // children must be non-null for this layout. Each child names its own
                        // layout, resolved the same way as top-level records.
                        balanceDataRecord.children!!.forEach {
                            val layoutName = balanceDataLayoutName(it.layoutId)
                            // this is itemView from apply, cast to LinearLayout, so the root of
                            // this layout must be a LinearLayout or the cast throws. With
                            // attachToRoot false it only supplies layout parameters, and addView
                            // below does the attaching.
                            val row = LayoutInflater.from(context).inflate(layoutName, this as LinearLayout, false)

                            row.findViewById<TextView>(R.id.text_label).text = balanceDataFieldName(row, it.name)
                            row.findViewById<TextView>(R.id.text_value).text = it.value
                            row.findViewById<TextView>(R.id.change).setTextColor(ContextCompat.getColor(context, it.colorChange))
                            childrenLayout.addView(row)

                        }
                    }

                    R.layout.balance_combined_row_change -> {
                        val childrenLayout = findViewById<LinearLayout>(R.id.children)

                        val parentLayout = findViewById<LinearLayout>(R.id.combined_row)

                        // Here the listener is set before the reset block, unlike
                        // balance_combined_row. The order does not matter because the listener
                        // reads visibility only when tapped. Expanding switches the label to
                        // Body1Text_Primary, and collapsing goes back to Body1Text_Secondary.
                        parentLayout.setOnClickListener {
                            if (childrenLayout.visibility == View.GONE) {
                                parentLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.expandedRowItemBackground))
                                parentLayout.findViewById<ImageView>(R.id.expand).setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_chevron_circle_down))
                                parentLayout.findViewById<TextView>(R.id.label).setTextAppearance(R.style.Body1Text_Primary)
                                childrenLayout.visibility = View.VISIBLE
                            } else {
                                parentLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.collapsedRowItemBackground))
                                parentLayout.findViewById<ImageView>(R.id.expand).setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_chevron_circle_right))
                                childrenLayout.visibility = View.GONE
                                parentLayout.findViewById<TextView>(R.id.label).setTextAppearance(R.style.Body1Text_Secondary)
                            }
                        }

                        itemView.findViewById<TextView>(R.id.label).text = balanceDataFieldName(itemView, balanceDataRecord!!.name)
                        itemView.findViewById<TextView>(R.id.value).text = balanceDataRecord.value
                        itemView.findViewById<TextView>(R.id.change).text = balanceDataRecord.change

                        itemView.findViewById<TextView>(R.id.change).setTextColor(ContextCompat.getColor(context, balanceDataRecord.colorChange))


                        // This resets the row for the same recycling reason as in
                        // balance_combined_row, so each bind shows a collapsed row with no old
                        // children.
                        childrenLayout.removeAllViews()
                        parentLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.collapsedRowItemBackground))
                        parentLayout.findViewById<ImageView>(R.id.expand).setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_chevron_circle_right))
                        parentLayout.findViewById<TextView>(R.id.label).setTextAppearance(R.style.Body1Text_Secondary)
                        childrenLayout.visibility = View.GONE

                        balanceDataRecord.children!!.forEach {

                            // The inflated child layouts must contain label, value and change
                            // views, because the lines below look up those ids.
                            val layoutName = balanceDataLayoutName(it.layoutId)

                            val row = LayoutInflater.from(context).inflate(layoutName, this as LinearLayout, false)


                            row.findViewById<TextView>(R.id.label).text = balanceDataFieldName(row, it.name)
                            row.findViewById<TextView>(R.id.value).text = it.value
                            row.findViewById<TextView>(R.id.change).text = it.change
                            row.findViewById<TextView>(R.id.change).setTextColor(ContextCompat.getColor(context, it.colorChange))
                            childrenLayout.addView(row)

                        }
                    }

                    // This layout uses its own view ids, so it is handled apart from the other
                    // rows even though it fills the same kind of data.
                    R.layout.balance_account_value -> {

                        itemView.findViewById<TextView>(R.id.account_value_label).text = balanceDataFieldName(itemView, balanceDataRecord!!.name)
                        itemView.findViewById<TextView>(R.id.account_value).text = balanceDataRecord.value
                        itemView.findViewById<TextView>(R.id.net_change).text = balanceDataRecord.change
                        itemView.findViewById<TextView>(R.id.net_change).setTextColor(ContextCompat.getColor(context, balanceDataRecord.colorChange))
                    }

                    // This layout never reads the record. Each button sends its fixed key, and
                    // taps do nothing while presenter is null.
                    R.layout.balance_buttons_row -> {
                        itemView.findViewById<Button>(R.id.mobile_check).setOnClickListener {
                            presenter?.apply {
                                onButtonClicked(MOBILE_CHECK_KEY)
                            }
                        }

                        itemView.findViewById<Button>(R.id.bank_transfer).setOnClickListener {
                            presenter?.apply {
                                onButtonClicked(BANK_TRANSFER_KEY)
                            }
                        }
                    }
                }
            }
        }

    }
}
