/*
 * Test adapter that fills a table with placeholder cells, for exercising the table view. The
 * constructor lays out the columns through the base class's column model, the row methods choose
 * which rows use the full-width custom view, and the cell and footer methods build text views.
 * Clicking any custom row flips the shared static row count between 15 and 20 and notifies
 * observers, so the table redraws with the new length.
 */
package com.bralador.mobile.tdacommon.table.test;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.bralador.mobile.tdacommon.table.AbstractTableAdapter;
import com.bralador.mobile.tdacommon.table.TableColumn;
import com.bralador.mobile.tdacommon.table.TableColumnModel;
import com.bralador.mobile.tdacommon.table.TableView;

public class TestTableAdapter extends AbstractTableAdapter {

    /**
     * Static, so every adapter instance reads the same count and the click handler's toggle is
     * seen by all of them.
     */
    public static int rowCount = 15;

    private Context context;

    public TestTableAdapter(Context context, boolean defineLeftColumns) {
        this.context = context;

        TableColumnModel model = getColumnModel();

        // LEFT COLUMNS
        // Add a bunch of left-hand columns
        // Enable these by setting the boolean to true when instantiating the TTA
        if (defineLeftColumns) {
        	// Counts down from -1 to -8, giving eight left columns labelled H_-1 through H_-8.
        	for (int i = -1; i >= -8; i--) {
	        	model.addColumn(createColumn("H_" + i, TableView.SECTION.LEFT, .25f, true, 0xFF999999, 0));
        	}
        }
        
        // FIXED COLUMN
        TableColumn fixed = createColumn("H_0", TableView.SECTION.FIXED, .20f, true, 0xFF999999, 0);
        fixed.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        // Added between the left and right columns, so the model receives them in left, fixed,
        // right order.
        model.addColumn(fixed);

        // RIGHT COLUMNS
        for (int i = 1; i <= 8; i++) {
            model.addColumn(createColumn("H_" + i, TableView.SECTION.RIGHT, .25f, true, 0xFF999999, 0));
        }
        
    }

    public static TableColumn createColumn(String label, TableView.SECTION section, float pctWidth, boolean sort, int bgColor, int textAppearance) {
        TableColumn column = new TableColumn();
        column.label = label;
        column.section = section;
        column.pctWidth = pctWidth;
        column.sortable = sort;
        column.headerBackgroundColor = bgColor;
        column.headerTextAppearanceResId = textAppearance;
        return column;
    }

    /**
     * Every row has a null item, so custom rows show the "Test row..." text and cells show only
     * their coordinates.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public int getRowCount() {
        return TestTableAdapter.rowCount;
    }

    @Override
    public int getRowType(Object item, int position) {
        // Rows 0 and 10 become type 1 and use the custom row view; the rest take the base class
        // type.
        if (position == 0 || position == 10) {
            return 1;
        }

        return super.getRowType(item, position);
    }

    @Override
    public int getRowTypeCount() {
        // Must count every row type returned above: type 1 plus the base class's types.
        return 2;
    }

    @Override
    public View getCustomRowView(Object item, int row, View cellView, ViewGroup parent, int rowType, boolean isExpanded) {
        // A recycled view is reused and assumed to be the TextView built here.
        if (cellView == null) {
            cellView = new TextView(parent.getContext());
            ((TextView) cellView).setPadding(20, 20, 20, 20);
            cellView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        }

        String content = item == null ? "Test row..." : (String) item;
        ((TextView) cellView).setText(content);
        // A new listener is registered on each bind, replacing the previous one.
        InstrumentationCallbacks.setOnClickListenerCalled(cellView, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                System.out.println("#### other row clicked");
                // Any value other than 15 resets to 15, so clicks alternate 15, 20, 15, and so on.
                TestTableAdapter.rowCount = TestTableAdapter.rowCount == 15 ? 20 : 15;
                notifyDataSetChanged();
            }
        });
        return cellView;
    }

    @Override
    public View getCellView(Object item, int row, int col, View cellView, ViewGroup parent) {
        // Reuses the recycled view only when it is a TextView; anything else is replaced by a new
        // one.
        TextView text = (cellView != null && cellView instanceof TextView) ? (TextView) cellView : new TextView(context);
        if (cellView != text) cellView = text;

        TableColumn column = getTableColumn(col);

        // Shows the row and column indices, e.g. row 2, column 3 gives "[2:3]".
        text.setText("[" + row + ":" + col + "]");
        text.setGravity(column.gravity);
        float density = context.getResources().getDisplayMetrics().density;
        // Sizes are in density-independent units: at density 2.0 the width is 280 px and the
        // height 60 px; padding stays in raw pixels.
        text.setWidth((int) (density * 140));
        text.setHeight((int) (density * 30));
        text.setPadding(10, 5, 10, 5);

        return cellView;
    }

    @Override
    public View getFooterView(Object item, int col, View footerView, ViewGroup parent) {
        // Uses the parent's context rather than the one passed to the constructor.
        Context context = parent.getContext();

        TextView text = (footerView != null && footerView instanceof TextView) ? (TextView) footerView : new TextView(context);
        if (footerView != text) footerView = text;

        TableColumn column = getTableColumn(col);

        text.setText("[F:" + col + "]");
        text.setGravity(column.gravity);
        float density = context.getResources().getDisplayMetrics().density;
        text.setWidth((int) (density * 140));
        // Footers are 40 units tall against 30 for body cells.
        text.setHeight((int) (density * 40));
        text.setPadding(10, 5, 10, 5);

        return footerView;
    }

}
