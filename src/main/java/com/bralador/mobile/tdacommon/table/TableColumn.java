/*
 * Mutable per-column settings read by the column model and adapters: header and cell types,
 * gravity, dp paddings, sort flag, header styling, label, width hints and section.
 */
package com.bralador.mobile.tdacommon.table;

import android.view.Gravity;

public class TableColumn {

    public int headerType = TableAdapter.TYPE_HEADER;
    public int itemType = TableAdapter.TYPE_CELL;
    public int gravity = Gravity.CENTER;
    public int verticalPaddingDp = 4;
    public int leftPaddingDp = 4;
    public int rightPaddingDp = 6;
    public boolean sortable;
    /**
     * -1 leaves the header background unchanged.
     */
    public int headerBackgroundColor = -1;
    public int minWidthInDp;
    public String label;
    /**
     * A value above 0 takes precedence over label.
     */
    public int labelResId;
    public int headerTextAppearanceResId;
    public TableView.SECTION section;
    public float pctWidth;
}
