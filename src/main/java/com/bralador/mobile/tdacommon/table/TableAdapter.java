/*
 * Contract between the table view and its data: row types and count, cell and footer views,
 * enabled flags, the column model, and one observer that the notify methods signal. Header and
 * footer use negative type values, while cells and the default scrollable row type use 0.
 */
package com.bralador.mobile.tdacommon.table;

import android.view.View;
import android.view.ViewGroup;

public interface TableAdapter {

    static final int TYPE_HEADER = -1;
    static final int TYPE_FOOTER = -2;
    static final int TYPE_CELL = 0;
    /**
     * Shares the value 0 with TYPE_CELL but is returned by getRowType, not used as a cell type.
     */
    static final int ROW_TYPE_SCROLLABLE = 0;

    public int getRowType(Object item, int position);
    public int getRowTypeCount();

    public TableColumnModel getColumnModel();

    /**
     * convertView may be a view to reuse; parent is the containing group.
     */
    public View getCellView(Object item, int row, int column, View convertView, ViewGroup parent);

    public int getCellItemType(int column);

    public boolean isCellEnabled(int row, int column);

    public void applyRowTags(int row, View view);

    public View getCustomRowView(Object item, int position, View convertView, ViewGroup parent, int rowType, boolean isSplit);

    /**
     * AbstractTableAdapter treats a missing model, zero columns or zero rows as empty.
     */
    public boolean isEmpty();
    
    public boolean isSplitColumns();

    public View getFooterView(Object footer, int column, View convertView, ViewGroup parent);

    public boolean isFooterCellEnabled(int column);

    public boolean isRowEnabled(int row);

    public Object getItem(int position);
    
    public int getRowCount();
    
    public void registerDataSetObserver(TableDataSetObserver observer);
    
    public void unregisterDataSetObserver(TableDataSetObserver observer);
    
    public void notifyColumnsChanged();
    
    public void notifyDataSetChanged();
    
    public void notifyDataSetInvalidated();
    
    
}
