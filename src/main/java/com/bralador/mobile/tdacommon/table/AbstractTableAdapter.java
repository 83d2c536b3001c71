/*
 * Base TableAdapter with defaults: one scrollable row type, no custom row or footer views, cells
 * disabled, rows and footer cells enabled, no split columns. It holds a column model, created
 * empty, and at most one data-set observer. The notify methods forward to that observer and do
 * nothing when none is registered. Subclasses supply getCellView, getItem and getRowCount.
 */
package com.bralador.mobile.tdacommon.table;

import android.view.View;
import android.view.ViewGroup;

public abstract class AbstractTableAdapter implements TableAdapter {

    /**
     * Only one observer is held; registering another replaces the previous one.
     */
    private TableDataSetObserver mDataSetObservable;
    protected TableColumnModel mColumnModel = new TableColumnModel();

    public TableColumnModel getColumnModel() {
        return mColumnModel;
    }

    public void setColumnModel(TableColumnModel columnModel) {
        mColumnModel = columnModel;
    }

    /**
     * Yields null when there is no column model; an out-of-range index still throws from the list.
     */
    protected TableColumn getTableColumn(int column) {
        return (mColumnModel != null) ? mColumnModel.getColumn(column) : null;
    }

    public boolean isEmpty() {
        // Columns are checked before rows, so getRowCount is not called when there is no model or
        // the model has no columns.
        return mColumnModel == null || mColumnModel.getColumnCount() == 0 || getRowCount() == 0;
    }


    public int getCellItemType(int column) {
        // Unlike getTableColumn, this needs a non-null column model.
        return getColumnModel().getColumn(column).itemType;
    }


    public void applyRowTags(int row, View view) {
        // Default: do nothing.
    }


    public View getCustomRowView(Object item, int position, View convertView, ViewGroup parent,
        int rowType, boolean isSplit) {
        // Default: do nothing.
        return null;
    }


    public boolean isCellEnabled(int row, int column) {
        return false;
    }


    public boolean isFooterCellEnabled(int column) {
        return true;
    }


    public boolean isRowEnabled(int row) {
        return true;
    }


    public boolean isSplitColumns() {
        return false;
    }


    public View getFooterView(Object footer, int column, View convertView, ViewGroup parent) {
        return null;
    }

    public int getRowType(Object row, int position) {
        return ROW_TYPE_SCROLLABLE;
    }

    public int getRowTypeCount() {
        return 1;
    }

    public void registerDataSetObserver(TableDataSetObserver observer) {
        mDataSetObservable = observer;
    }


    public void unregisterDataSetObserver(TableDataSetObserver observer) {
        // Clears only when the same instance is passed, so an earlier observer cannot unregister a
        // newer one.
        if (mDataSetObservable == observer) mDataSetObservable = null;
    }

    public void notifyColumnsChanged() {
        if (mDataSetObservable != null) {
            mDataSetObservable.notifyColumnsChanged();
        }
    }

    public void notifyDataSetChanged() {
        if (mDataSetObservable != null) {
            mDataSetObservable.notifyDataSetChanged();
        }
    }

    public void notifyDataSetInvalidated() {
        if (mDataSetObservable != null) {
            mDataSetObservable.notifyDataSetInvalidated();
        }
    }
}
