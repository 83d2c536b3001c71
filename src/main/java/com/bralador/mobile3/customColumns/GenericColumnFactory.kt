/*
 * Maps column names to registered CalendarCellRenderers and builds a table's column model from a
 * list of names. Subclasses register renderers with addCellRenderer, and setFixedColumns sets
 * names that always come first. updateColumns picks the column string and calls setColumns to fill
 * the parallel name and renderer arrays. It then adds each renderer's column to the table and
 * notifies the adapter. getCellName and getCellRenderer index those arrays, so setColumns must
 * have run before they are called.
 */
package com.bralador.mobile3.customColumns

import android.content.Context
import androidx.core.content.ContextCompat
import com.google.common.collect.Maps
import com.bralador.mobile.tdacommon.table.TableColumn
import com.bralador.mobile.tdacommon.table.TableColumnModel
import com.bralador.mobile.tdacommon.table.TableView
import com.bralador.mobile3.R
import com.bralador.mobile3.home.CustomColumnPickerFragment
import com.bralador.mobile3.util.CustomColumnTO
import com.bralador.mobile3.util.DarkModeUtils

open class GenericColumnFactory(private val mContext: Context) {

    /**
     * Keyed by column name and filled only through addCellRenderer; registering the same name
     * again replaces the earlier renderer.
     */
    private val rendererMap: HashMap<String, CalendarCellRenderer?> = Maps.newHashMap<String, CalendarCellRenderer?>()
    private var fixedColumnNames: Array<String> = arrayOf()

    /**
     * Both lateinit arrays are filled by setColumns; reading them before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var columnNames: Array<String>
    private lateinit var cellRenderers: Array<CalendarCellRenderer?>

    open fun getSetFixedHeaderBackground(): Boolean = true

    protected fun addCellRenderer(name: String, renderer: CalendarCellRenderer) {
        rendererMap[name] = renderer
    }

    fun setFixedColumns(vararg fixedColumns: String) {
        fixedColumnNames = fixedColumns.toList().toTypedArray()
    }

    /**
     * Fixed names fill the first slots and the given names follow, so fixed ["a"] with names
     * ["b","c"] yields a, b, c. Names with no registered renderer get a null renderer slot.
     */
    fun setColumns(names: List<String>) {
        columnNames = Array(fixedColumnNames.size + names.size) { "" }
        cellRenderers = arrayOfNulls<CalendarCellRenderer>(columnNames.size)
        var i = 0
        for (n in fixedColumnNames) {
            columnNames[i] = n
            cellRenderers[i] = rendererMap[n]
            i++
        }

        for (n in names) {
            columnNames[i] = n
            cellRenderers[i] = rendererMap[n]
            i++
        }
    }

    fun getCellName(index: Int): String {
        return columnNames[index]
    }

    fun getCellRenderer(index: Int): CalendarCellRenderer? {
        return cellRenderers[index]
    }

    private fun addColumns(model: TableColumnModel) {
        // Clearing first means repeated calls replace the columns instead of appending to them.
        model.clear()
        var i = 0
        for (cn in columnNames) {
            // Empty names add no column but still advance i, so header positions stay in step with
            // the slots in columnNames.
            if (!cn.equals("", ignoreCase = true)) {
                // A renderer without a column is skipped and does not advance the position
                val column = rendererMap[cn]!!.column ?: continue
                // Non-empty names must be registered in rendererMap, or the !! lookup above
                // throws.
                setHeaderStyle(column, cn, i)
                model.addColumn(column)
            }
            i++
        }
    }

    // The default column is parsed from resources file. If the file is not found it will fall back on the default column string passed in.
    fun updateColumns(columns: String, columnsResId: Int, type: String, table: TableView, isTableSortable: Boolean) {
        var defaultColumns = columns;
        val defaultCP = CustomColumnPickerFragment.readJsonFile(columnsResId);
        if (defaultCP != null) {
            defaultColumns = defaultCP.defaultColumns;
        }
        // Names are parsed from whichever string was chosen, then checked against the registered
        // renderers before the arrays are built.
        val names = CustomColumnTO.getColumnList(defaultColumns)
        setColumns(validateColumns(names, type, defaultColumns))

        addColumns(table.tableAdapter.columnModel)
        // The column model is rebuilt first, then the adapter is told, so it picks up the new set
        // of columns.
        table.tableAdapter.notifyColumnsChanged()
    }

    /**
     * Returns names unchanged when every one has a registered renderer; the first unknown name
     * makes it return the list parsed from defaultColumns instead.
     */
    private fun validateColumns(names: List<String>, type: String, defaultColumns: String): List<String> {
        for (name in names) {
            if (!rendererMap.containsKey(name)) {
                return CustomColumnTO.getColumnList(defaultColumns)
            }
        }
        return names
    }

    private fun setHeaderStyle(column: TableColumn, cn: String, position: Int) {
        val resources = mContext.resources
        // The label is looked up by resource name "label_hdr_" followed by the column name. If no
        // such string exists, getIdentifier returns 0 and getString throws
        // Resources.NotFoundException.
        column.label = (resources.getString(resources.getIdentifier("label_hdr_$cn", "string", mContext.packageName)))

        // In dark mode, only position 0, and only when getSetFixedHeaderBackground is true, gets
        // the header background; the rest use the data background. In light mode every header gets
        // the header background.
        column.headerBackgroundColor = if (DarkModeUtils.isDarkModeEnabled(mContext)) {
            if (position == 0 && getSetFixedHeaderBackground()) ContextCompat.getColor(mContext, R.color.tableHeaderColumnBackground) else ContextCompat.getColor(
                    mContext,
                    R.color.tableDataBackground
            )
        } else
            ContextCompat.getColor(mContext, R.color.tableHeaderColumnBackground)

        column.headerTextAppearanceResId = R.style.CaptionText_Primary
    }
}
