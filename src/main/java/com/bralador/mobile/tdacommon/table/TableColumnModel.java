/*
 * Ordered list of columns with add, remove and lookup by position, plus building header views.
 * getHeaderView reuses convertView only if it is a TextView, and applyHeaderText sets its style,
 * background, text and gravity. It then converts the dp paddings to pixels using the screen
 * density. An out-of-range position throws IndexOutOfBoundsException from the list.
 */
package com.bralador.mobile.tdacommon.table;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.common.collect.Lists;

import java.util.List;

public class TableColumnModel {

    private List<TableColumn> columns = Lists.newArrayList();

    public void addColumn(TableColumn column) {
        addColumn(column, columns.size());
    }

    public void addColumn(TableColumn column, int position) throws IndexOutOfBoundsException {
        // Position may be 0 to the current count; later columns shift one place right.
        columns.add(position, column);
    }

    public TableColumn removeColumn(int position) throws IndexOutOfBoundsException {
        return columns.remove(position);
    }

    public boolean removeColumn(TableColumn column) {
        // Removes the first matching column, by identity unless TableColumn defines equals;
        // returns false if none.
        return columns.remove(column);
    }

    public void clear() {
        columns.clear();
    }

    public int getColumnCount() {
        return columns.size();
    }

    public TableColumn getColumn(int position) throws IndexOutOfBoundsException {
        return columns.get(position);
    }

    public int getColumnHeaderType(int position) throws IndexOutOfBoundsException {
        return getColumn(position).headerType;
    }

    public TableView.SECTION getColumnSection(int position) throws IndexOutOfBoundsException {
        return getColumn(position).section;
    }

    public boolean isColumnSortable(int position) throws IndexOutOfBoundsException {
        return getColumn(position).sortable;
    }

    public View getHeaderView(int column, View convertView, ViewGroup parent) {
        Context context = parent.getContext();
        TextView headerView;
        TableColumn tableColumn = getColumn(column);
        // Any view that is not a TextView, including null, gets a new TextView.
        if (convertView == null || !(convertView instanceof TextView)) {
            headerView = new TextView(context);

        } else {
            headerView = (TextView) convertView;
        }

        applyHeaderText(column, headerView, parent);

        // Set the view padding.
        float dipsPerPixel = parent.getResources().getDisplayMetrics().density;
        int verticalPaddingPixels = (int) (tableColumn.verticalPaddingDp * dipsPerPixel);
        headerView.setPadding((int) (tableColumn.leftPaddingDp * dipsPerPixel),
            verticalPaddingPixels, (int) (tableColumn.rightPaddingDp * dipsPerPixel),
            verticalPaddingPixels);

        return headerView;
    }

    protected void applyHeaderText(int column, TextView headerView, ViewGroup parent) {
        TableColumn tableColumn = getColumn(column);
        // Values left unset (0, -1 or null) are skipped, so a reused view keeps its earlier
        // appearance, background and text.
        if (tableColumn.headerTextAppearanceResId > 0) {
            headerView.setTextAppearance(parent.getContext(), tableColumn.headerTextAppearanceResId);
        }
        if (tableColumn.headerBackgroundColor != -1) {
            headerView.setBackgroundColor(tableColumn.headerBackgroundColor);
        }
        // A label resource wins over the plain label string.
        if (tableColumn.labelResId > 0) {
            headerView.setText(tableColumn.labelResId);
        } else if (tableColumn.label != null){
            headerView.setText(tableColumn.label);
        }
        headerView.setGravity(tableColumn.gravity);
    }
}
