/*
 * Feeds a spinner from a list of ConditionModel entries. The closed spinner shows a fixed prompt
 * label and the selected entry's displayText, while drop-down rows show only displayText. setItems
 * replaces the list and redraws. getItemIndex maps a stored condition value back to a position so
 * the saved selection can be restored.
 */
package com.bralador.mobile3.calendar

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.bralador.mobile3.R

class ConditionDropDownAdapter : BaseAdapter() {

    private var conditionList: List<ConditionModel> = ArrayList()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // Reuses convertView and inflates a new view only when there is none to recycle.
        val view = convertView
                ?: LayoutInflater.from(parent.context)
                .inflate(R.layout.item_calendar_spinner, parent, false)
        val conditionModel = getItem(position)
        // The prompt label is the same for every position.
        view.findViewById<TextView>(R.id.prompt_text).text = parent.resources.getString(com.bralador.mobile3.R.string.calendar_condition)
        view.findViewById<TextView>(R.id.text_name).text = conditionModel?.displayText
        view.findViewById<TextView>(R.id.text_name).setTextAppearance(com.bralador.mobile3.R.style.Body1Text_Primary)
        return view
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = convertView
                ?: LayoutInflater.from(parent.context).inflate(R.layout.dialog_item_select, parent, false)
        val conditionModel = getItem(position)
        // Only a TextView root gets text; any other view is returned unchanged.
        if (view is TextView) {
            view.text = conditionModel?.displayText
            view.setTextAppearance(com.bralador.mobile3.R.style.Body1Text_Primary)
        }
        return view
    }

    /**
     * A position outside the list throws IndexOutOfBoundsException.
     */
    override fun getItem(position: Int): ConditionModel {
        return conditionList[position]
    }

    /**
     * Linear scan that returns the first match. With no match it returns 0: for values [All, X],
     * "Y" gives 0, so the first item is selected.
     */
    fun getItemIndex(value: String): Int {
        var index = 0
        val iterator = conditionList.iterator()
        while (iterator.hasNext()) {
            if (iterator.next().value == value) {
                return index
            }
            index++
        }
        return 0
    }

    /**
     * The id is just the position.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getCount(): Int {
        return conditionList.size
    }

    fun setItems(conditionList: List<ConditionModel>) {
        // The given list is kept as is, and notifyDataSetChanged makes the spinner redraw from it.
        this.conditionList = conditionList
        notifyDataSetChanged()
    }

}
