/*
 * Footer row of the table: a TableRowView that uses the footer row index and hides its divider.
 * Its click handlers forward the clicked cell's column index, read from the view tag, to the table
 * view.
 */
package com.bralador.mobile.tdacommon.table;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.bralador.mobile.tdacommon.R;

public class TableFooterView extends TableRowView {

	public TableFooterView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TableFooterView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * The table view is set first, then init, pinned columns and the footer row index.
	 */
	public void setTableView(TableView tableView, boolean fullWidth,
							 int numPinnedColumns) {
		setTableView(tableView);
		this.init(getContext(), fullWidth);
		this.setVisibleColumnsPerSide(numPinnedColumns);
		this.setRowIndex(TableAdapter.TYPE_FOOTER);
	}

	@Override
	protected boolean isDividerVisible() {
		return false;
	}

	public void onClick(View v) {
		TableView tableView = getTableView();
		if (tableView != null) {
			// The view's column-index tag must hold an Integer; a missing tag throws when it is
			// unboxed.
			tableView.onFooterClick(v, (Integer) v.getTag(R.id.table_column_index));
		}
	}

	public boolean onLongClick(View v) {
		TableView tableView = getTableView();
		if (tableView != null) {
			return tableView.onFooterLongClick(v, (Integer) v.getTag(R.id.table_column_index));
		}
		// Without a table view, the long click is not consumed.
		return false;
	}
}
