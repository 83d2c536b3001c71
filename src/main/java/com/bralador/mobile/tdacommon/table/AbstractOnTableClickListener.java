package com.bralador.mobile.tdacommon.table;

/**
 * No-op defaults, so subclasses override only the table events they need.
 */
public abstract class AbstractOnTableClickListener implements TableView.OnTableClickListener {


    public void onRowClick(int rowType, int rowIndex) {
        // Default does nothing.
    }


    /**
     * Returning false reports the long click as not handled. The cell, header and footer variants
     * below behave the same way.
     */
    public boolean onRowLongClick(int rowType, int rowIndex) {
        // Never intercept by default.
        return false;
    }


    public void onCellClick(int rowIndex, int columnIndex) {
        // Default does nothing.
    }


    public boolean onCellLongClick(int rowIndex, int columnIndex) {
        // Never intercept by default.
        return false;
    }


    public void onHeaderClick(int columnIndex) {
        // Default does nothing.
    }


    public boolean onHeaderLongClick(int columnIndex) {
        // Never intercept by default.
        return false;
    }


    public void onFooterClick(int columnIndex) {
        // Default does nothing.
    }


    public boolean onFooterLongClick(int columnIndex) {
        // Never intercept by default.
        return false;
    }

}
