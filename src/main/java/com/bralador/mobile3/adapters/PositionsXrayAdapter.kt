/*
 * Feeds a table of X-ray entries, drawing each cell with the renderer the ColumnFactory gives for
 * its column. Assigning entryData refreshes the table, and sorting works by reassigning it, either
 * to a sorted copy or back to the presenter's entries. Row taps, sort changes and selection
 * lookups are reported back to the presenter, which owns the default order and the selected entry.
 */
package com.bralador.mobile3.adapters

import android.view.View
import android.view.ViewGroup

import com.bralador.mobile.api.model.xray.XrayDisplayEntry
import com.bralador.mobile.tdacommon.table.AbstractTableAdapter
import com.bralador.mobile.util.DirectionalComparator
import com.bralador.mobile3.R
import com.bralador.mobile3.customColumns.ColumnFactory
import com.bralador.mobile3.presenter.accounts.PositionsXrayPresenter

open class PositionsXrayAdapter(val positionsXrayPresenter: PositionsXrayPresenter?) :
  AbstractTableAdapter() {

  var columnFactory: ColumnFactory? = null

  var entryData: List<XrayDisplayEntry>? = null
    set(value) {
      field = value
      notifyDataSetChanged()
    }

  var selectedEntry: XrayDisplayEntry? = null

  fun noData(): Boolean = entryData?.isEmpty() ?: true

  override fun getRowCount(): Int {
    val onDashboard = positionsXrayPresenter?.isDashboardModule ?: false
    val maxEntrySize = entryData?.size ?: 0
    val maxDashboardEntryRecords = positionsXrayPresenter?.maxEntries ?: maxEntrySize
    // On the dashboard the row count is capped by the presenter's maxEntries, e.g. 5 of 8 entries;
    // elsewhere, or with no presenter, all 8 rows show.
    return Math.min(if (onDashboard) maxDashboardEntryRecords else maxEntrySize, maxEntrySize)
  }

  override fun getItem(rowIndex: Int): XrayDisplayEntry? = entryData?.get(rowIndex)

  override fun getCellView(
    horzItem: Any?,
    rowIndex: Int,
    columnIndex: Int,
    convertView: View?,
    container: ViewGroup
  ): View? {
    horzItem?.let {
      val item: XrayDisplayEntry = it as XrayDisplayEntry

      columnFactory?.getCellRenderer(columnIndex)?.let {
        // Each cell is tagged with its column name; a missing item or renderer yields null
        // instead.
        return it.getCellView(item, convertView, container)!!.apply {
          setTag(R.id.table_column_name, columnFactory?.getCellName(columnIndex))
        }
      }
    }
    return null
  }

  fun handleRowClick(rowIndex: Int) {
    val entry = getItem(rowIndex)
    // Tapping the entry that is already selected passes null, which clears the selection.
    positionsXrayPresenter?.onEntryTapped(if (entry == selectedEntry) null else entry)
  }

  fun handleSort(columnIndex: Int, direction: Int): String? {
    return columnFactory?.getCellRenderer(columnIndex)?.let { renderer ->

      // 0 restores the presenter's order, 2 sorts ascending, anything else descending
      if (direction == 0) {
        resetToDefault()
      } else {
        sort(renderer as DirectionalComparator<XrayDisplayEntry>, direction == 2)
      }
      // The selection is sent again after reordering, and the returned label is null when the
      // column has no renderer.
      positionsXrayPresenter?.onEntrySelected(selectedEntry)
      renderer.column?.label
    }
  }

  fun sort(comparator: DirectionalComparator<XrayDisplayEntry>, isAscending: Boolean) {
    comparator.setDirection(isAscending)
    entryData = entryData?.sortedWith(comparator)
  }

  private fun resetToDefault() {
    entryData = this.positionsXrayPresenter?.entries
  }

  fun findSelectedEntry(entry: XrayDisplayEntry?): Int? {
    selectedEntry = entry
    // Returns -1 when the entry is not in the list, and null when there is no data.
    return entryData?.indexOf(entry)
  }
}
