/*
 * Callbacks through which an adapter tells its registered observer that columns changed, data
 * changed, or data became invalid.
 */
package com.bralador.mobile.tdacommon.table;

public interface TableDataSetObserver {

    public void notifyColumnsChanged();

    public void notifyDataSetChanged();

    public void notifyDataSetInvalidated();

}
