/*
 * Test adapter that shows a fixed three-level tree of labelled String items beside placeholder
 * cells. The tree is built once into a static root that every instance shares, so the expansion
 * state and rows added by addTestRow survive when a new adapter is created. Row type is taken from
 * the label text, and the cell and footer views repeat the coordinate placeholders used by the
 * flat test table.
 */
package com.bralador.mobile.tdacommon.table.test;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.bralador.mobile.tdacommon.table.AbstractTreeTableAdapter;
import com.bralador.mobile.tdacommon.table.TableColumn;
import com.bralador.mobile.tdacommon.table.TreeNode;

public class TestTreeAdapter extends AbstractTreeTableAdapter {

    // shared across adapter instances so the test tree keeps its structure
    private static TreeNode staticRoot = null;
    /**
     * Always the same object as the static root once the constructor has run.
     */
    private TreeNode root;
    private Context context;

    public TestTreeAdapter(Context context, boolean defineLeftColumns) {
        this.context = context;
        // Only the first instance builds the tree; later ones reuse it as left by earlier ones.
        if (staticRoot == null) { // hack for testing to keep the same structure every time
            TreeNode _root = new TreeNode(null);
            // Each call returns the new child, so this chain gives Parent 1 then Child 1-1 then
            // Grandchild 1-1-1.
            _root.addChildItem("Parent 1").addChildItem("Child 1-1").addChildItem("Grandchild 1-1-1");
            _root.addChildItem("Parent 2").addChildItem("Child 2-1").addChildItem("Grandchild 2-1-1");
            TreeNode p3 = _root.addChildItem("Parent 3");
            p3.addChildItem("Child 3-1");
            p3.addChildItem("Child 3-2");
            p3.addChildItem("Child 3-3");
            // Passes clear as false, so only Parent 3 opens; its three children are leaves.
            p3.setExpanded(true);
            staticRoot = _root;
        }
        root = staticRoot;
        // Hands the shared root to the base class.
        setRoot(root);

    }

    @Override
    public TreeNode getRoot() {
        return root;
    }

    @Override
    public int getRowType(Object item, int position) {
        // Items are the String labels given to the tree nodes.
        String text = (String) item;
        // Any label starting with "Parent" is type 1; children and grandchildren are type 0.
        if (text.startsWith("Parent")) {
            return 1;
        }
        return 0;
    }

    @Override
    public int getRowTypeCount() {
        return 2;
    }

    public void addTestRow() {
        // Appends to the shared root, so each call adds another collapsed Parent 4 with its own
        // child and grandchild.
        TreeNode p4 = root.addChildItem("Parent 4");
        p4.addChildItem("Child 4-1").addChildItem("grandchild 4-1-1");
        // Tells observers that the row list has changed so the table redraws.
        notifyDataSetChanged();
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
        return cellView;
    }

    @Override
    public View getCellView(Object item, int row, int col, View cellView, ViewGroup parent) {
        TextView text = (cellView != null && cellView instanceof TextView) ? (TextView) cellView : new TextView(context);
        if (cellView != text) {
            cellView = text;
        }

        TableColumn column = getTableColumn(col);

        // Cells show only their coordinates, e.g. "[0:1]"; the tree item is not used.
        text.setText("[" + row + ":" + col + "]");
        text.setGravity(column.gravity);
        float density = context.getResources().getDisplayMetrics().density;
        text.setWidth((int) (density * 140));
        text.setHeight((int) (density * 30));
        text.setPadding(10, 5, 10, 5);

        return cellView;
    }

    @Override
    public View getFooterView(Object item, int col, View footerView, ViewGroup parent) {
        // Uses the parent's context instead of the stored constructor context.
        Context context = parent.getContext();

        TextView text = (footerView != null && footerView instanceof TextView) ? (TextView) footerView : new TextView(context);
        if (footerView != text) {
            footerView = text;
        }

        TableColumn column = getTableColumn(col);

        text.setText("[F:" + col + "]");
        text.setGravity(column.gravity);
        float density = context.getResources().getDisplayMetrics().density;
        text.setWidth((int) (density * 140));
        text.setHeight((int) (density * 40));
        text.setPadding(10, 5, 10, 5);

        return footerView;
    }
}
