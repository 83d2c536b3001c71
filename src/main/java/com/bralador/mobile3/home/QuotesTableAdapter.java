/*
 * Supplies rows and cells for a table of symbols. Each row is a Symbol from the held list, and
 * each cell is drawn by the renderer that the column factory returns for that column index.
 * setData replaces the list and signals a column change, while sort reorders the held list in
 * place and signals a data change. Cells are tagged with their column name and rows with their
 * symbol.
 */
package com.bralador.mobile3.home;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.google.common.collect.Lists;
import com.bralador.mobile.model.Symbol;
import com.bralador.mobile.tdacommon.table.AbstractTableAdapter;
import com.bralador.mobile.util.DirectionalComparator;
import com.bralador.mobile3.R;
import com.bralador.mobile3.customColumns.CellRenderer;
import com.bralador.mobile3.util.DarkModeUtils;

import java.util.Collections;
import java.util.List;

public class QuotesTableAdapter extends AbstractTableAdapter {
    private WatchListColumnFactory mFactory = null;
    private Context mContext = null;
    private List<Symbol> mSymbolsList = Lists.newArrayList();

    public QuotesTableAdapter(WatchListColumnFactory factory, Context context) {
        super();

        mFactory = factory;
        mContext = context;
    }

    @Override
    public int getRowCount() {
        return mSymbolsList.size();
    }

    @Override
    public Symbol getItem(int row) {
        return mSymbolsList.get(row);
    }

    /**
     * Returns null when the factory has no renderer for the column. In dark mode, column 0 gets
     * the header background and the other columns the data background. Otherwise the background
     * resource is set to 0, which removes it.
     */
    @Override
    public View getCellView(Object item, int row, int col, View convertView, ViewGroup parent) {
        Symbol data = (Symbol) item;
        CellRenderer renderer = mFactory.getCellRenderer(col);

        View view = null;

        if (renderer != null) {
            view = renderer.getCellView(data, convertView, parent);
            view.setTag(R.id.table_column_name, mFactory.getCellName(col));

            view.setBackgroundResource(DarkModeUtils.isDarkModeEnabled(view.getContext()) ? (col == 0 ? R.color.tableHeaderColumnBackground : R.color.tableDataBackground) : 0);
        }

        return view;
    }

    @Override
    public void applyRowTags(int position, View view) {
        Symbol data = getItem(position);
        String name = data.getSymbol();
        view.setTag(R.id.table_row_name, name);
    }

    public void clearData() {
        setData(null);
    }

    /**
     * A null list is replaced by an empty one, so getRowCount and getItem never work on null. A
     * non-null list is kept as given, not copied.
     */
    public void setData(List<Symbol> symbolsList) {
        mSymbolsList = symbolsList != null ? symbolsList : Lists.newArrayList();
        notifyColumnsChanged();
    }

    /**
     * Sorts the list that was passed to setData itself, so the caller's list is reordered as well.
     */
    public void sort(DirectionalComparator<Symbol> comparator, boolean ascending) {
        comparator.setDirection(ascending);
        Collections.sort(mSymbolsList, comparator);
        notifyDataSetChanged();
    }
}
