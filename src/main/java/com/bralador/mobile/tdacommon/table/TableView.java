/*
 * Shows a table as a vertical list of rows whose cells can also scroll sideways, with an optional
 * header and footer row found by resource id in the parent view. setTableAdapter wraps the given
 * TableAdapter in an inner BaseAdapter, either a flat pass-through or a flattened tree of expanded
 * nodes, and hands it to ListView. Row, header and footer cells are built through the adapter and
 * its column model, reusing cell views from a shared ViewRecycler, and each bound row joins one
 * SidewaysScrollSynchronizer so every row shares one horizontal offset. That synchronizer reports
 * scroll changes, overscroll and scroll end back here, which drive edge glows, column snapping and
 * selection resets. Clicks from rows, header and footer come back through package-level callbacks
 * that apply enabled checks, sort cycling or tree expand/collapse before calling the listeners.
 */
package com.bralador.mobile.tdacommon.table;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.MaskFilter;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EdgeEffect;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.core.view.MotionEventCompat;
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.bralador.mobile.tdacommon.R;
import com.bralador.mobile.tdacommon.SidewaysScrollListener;
import com.bralador.mobile.tdacommon.SidewaysScrollSynchronizer;
import com.bralador.mobile.tdacommon.SidewaysScrollView;
import com.bralador.mobile.tdacommon.UiUtils;
import com.bralador.mobile.tdacommon.ViewRecycler;
import com.bralador.mobile.util.MessageBus;

import java.util.ArrayList;
import java.util.List;

public class TableView extends ListView {

    /**
     * Callbacks for taps on header, footer and body cells; for body taps the row callback and the
     * cell callback can both fire for one tap, each gated by its own enabled check.
     */
    public interface OnTableClickListener {
        void onHeaderClick(int col);
        boolean onHeaderLongClick(int col);
        void onFooterClick(int col);
        boolean onFooterLongClick(int col);
        void onRowClick(int row, int col);
        boolean onRowLongClick(int row, int col);
        void onCellClick(int row, int col);
        boolean onCellLongClick(int row, int col);
    }

    /**
     * Receives the new sort state only when it changes through a header tap; setSort updates the
     * header without calling this listener.
     */
    public interface OnTableSortListener {
        int SORT_NEUTRAL = 0;
        int SORT_DESCENDING = 1;
        int SORT_ASCENDING = 2;

        void onSortChanged(int column, int direction);
    }

    /**
     * Notified after a tree node's expanded state has been toggled by a tap, with the node that
     * changed.
     */
    public interface OnTreeNodeExpandedListener {
        void treeNodeExpanded(TreeNode item);
        void treeNodeCollapsed(TreeNode item);
    }

    /**
     * Section a column belongs to, passed to each row's addCell; in tree mode a tap on a FIXED
     * column toggles the node instead of reaching the click listener.
     */
    public enum SECTION {
        FIXED,
        LEFT,
        RIGHT
    }

    ////////////////////////////
    private int mHeaderId;
    /**
     * Resource ids of the header and footer views, looked up in the parent view on attach; 0 means
     * none.
     */
    private int mFooterId;

    private TableHeaderView mTableHeader;
    private TableFooterView mTableFooter;

    /**
     * Number of columns shown on each side; new rows and the header and footer get it, and
     * animateScrollHint divides the width by it.
     */
    private int mVisibleColumnsPerSide = 0;
    /**
     * Whether the table scrolls as two sides; taken from the adapter in setTableAdapter, and a
     * change re-installs the header and footer.
     */
    private boolean mSplitScrollView = false;

    /**
     * Shared pool of cell views keyed by cell type, filled when rows are scrapped and drained when
     * rows, header or footer are built.
     */
    private ViewRecycler mViewRecycler;
    private EdgeEffect mEdgeEffectLeft;
    private EdgeEffect mEdgeEffectRight;

    /**
     * When true, the end of a sideways scroll animates to the nearest column position.
     */
    private boolean mSnapScrollView = false;

    private TableAdapter mTableAdapter;
    private BaseAdapter mRowAdapter;

    private OnTableClickListener mTableClickListener;
    private OnTableSortListener mSortListener;
    private OnTreeNodeExpandedListener mOnTreeNodeExpandedListener;

    /**
     * Created here so it exists before init() registers the scroll delegate; every bound row, the
     * header and the footer are added to it.
     */
    private SidewaysScrollSynchronizer mScrollSynchronizer = new SidewaysScrollSynchronizer();

    /**
     * When false, a third tap on the sorted column returns to descending instead of neutral.
     */
    private boolean mAllowNeutralSort = true;
    private int mSortDirection = OnTableSortListener.SORT_NEUTRAL;
    /**
     * -1 means no column is sorted yet.
     */
    private int mSortColumnIndex = -1;

    private SidewaysScrollListener sidewaysScrollListener = null;

    private boolean showVerticalDivider = true;
    private boolean showHorizontalDivider = true;
    private boolean animateRowClick = true;
    /**
     * Drawable resource applied as the background of every standard row on each bind; 0 leaves the
     * background alone.
     */
    private int rowSelector;

    /**
     * Applied to each standard row on every bind, so changing it needs a rebind of visible rows.
     */
    private int mRowDividerHeightDp = 1;

    /**
     * When true, onMeasure lets the list grow to its full content height instead of the height
     * offered by the parent.
     */
    private boolean isFixedHeight = false;

    /////////////////////////
    // Constructors
    ////

    public TableView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Runs after ListView's constructor and after this class's field initializers, so the
        // synchronizer and scroll delegate already exist here.
        init(context, attrs);
    }

    public TableView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    @SuppressWarnings("unused")
    public void setIsFixedHeight(boolean fixed) {
        isFixedHeight = fixed;
    }

    private void init(Context context, AttributeSet attrs) {
        // Keeps onDraw running for this ViewGroup, which the scroll-hint oval relies on.
        this.setWillNotDraw(false);
        // ListView's own dividers are turned off because each row draws its own divider, using
        // mRowDividerHeightDp.
        this.setDivider(null);
        this.setDividerHeight(0);
        this.setChoiceMode(CHOICE_MODE_SINGLE);

        mViewRecycler = new ViewRecycler();
        mEdgeEffectLeft = new EdgeEffect(context);
        mEdgeEffectRight = new EdgeEffect(context);

        // All sideways scroll events from rows, header and footer pass through the delegate first,
        // then reach any outside listener.
        mScrollSynchronizer.setScrollViewListener(sidewaysScrollListenerDelegate);

        // Reads the TableView styleable; missing attributes fall back to the defaults given in
        // each call, such as 0 ids and both dividers shown.
        TypedArray attrArray = context.obtainStyledAttributes(attrs, R.styleable.TableView, 0, 0);

        mHeaderId = attrArray.getResourceId(R.styleable.TableView_headerComponent, 0);
        mFooterId = attrArray.getResourceId(R.styleable.TableView_footerComponent, 0);
        mVisibleColumnsPerSide = attrArray.getInteger(R.styleable.TableView_visibleColumnsPerSide, 0);
        mSnapScrollView = attrArray.getBoolean(R.styleable.TableView_snapScrolling, false);

        showHorizontalDivider = attrArray.getBoolean(R.styleable.TableView_showHorizontalDivider, true);
        showVerticalDivider = attrArray.getBoolean(R.styleable.TableView_showVerticalDivider, true);
        animateRowClick = attrArray.getBoolean(R.styleable.TableView_animateRowClick, true);
        rowSelector = attrArray.getResourceId(R.styleable.TableView_rowSelector, 0);

        // The TypedArray must be recycled once read; nothing from it is used after this.
        attrArray.recycle();
    }

    /////////////////////////
    // View Lifecycle
    ////
    public TableHeaderView getTableHeader() {
        return mTableHeader;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The header and footer are looked up only once a parent exists, so this lookup waits
        // until attachment.
        installAttachedComponent();
    }

    @Override
    public void setVisibility(final int visibility) {
        super.setVisibility(visibility);
        if (visibility == View.VISIBLE) {
            // Header and footer rebuilding is posted as a later message on MessageBus's handler
            // instead of run inside setVisibility.
            MessageBus.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    initializeTableHeader();
                    initializeTableFooter();
                }
            });
        }
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The AT_MOST spec with a very large size makes ListView measure all rows and take their
        // total height; shifting MAX_VALUE right keeps the size clear of the mode bits at the top
        // of a MeasureSpec.
        if (isFixedHeight) {
            int expandSpec = MeasureSpec.makeMeasureSpec(
                    Integer.MAX_VALUE >> 3, MeasureSpec.AT_MOST);
            super.onMeasure(widthMeasureSpec, expandSpec);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    private void installAttachedComponent() {
        // Drops the current header and footer from scroll sync and returns the header's cells to
        // the recycler before looking them up again, so re-installing does not register them
        // twice.
        mScrollSynchronizer.removeView(mTableHeader);
        mScrollSynchronizer.removeView(mTableFooter);
        this.recycleRow(mTableHeader);

        // Get header component working
        View parent = (View) this.getParent();

        // The header must be a TableHeaderView somewhere under the parent; any other view or a
        // missing id leaves mTableHeader unchanged.
        int id = mHeaderId;
        if (id != 0 && parent != null) {
            View header = parent.findViewById(id);

            if (header instanceof TableHeaderView) {
                mTableHeader = (TableHeaderView) header;
                // Passes the current split mode and column count, which is why setSplitView
                // re-runs this method when the mode changes.
                mTableHeader.setTableView(this, mSplitScrollView, mVisibleColumnsPerSide);
                mScrollSynchronizer.addView(mTableHeader);
                // Without an adapter there is no column model yet; setTableAdapter fills the
                // header later.
                if (mTableAdapter != null) {
                    initializeTableHeader();
                }
            }
        }

        // Get footer component working
        id = mFooterId;
        if (id != 0 && parent != null) {
            View footer = parent.findViewById(id);

            if (footer instanceof TableFooterView) {
                mTableFooter = (TableFooterView) footer;
                mTableFooter.setTableView(this, mSplitScrollView, mVisibleColumnsPerSide);
                mScrollSynchronizer.addView(mTableFooter);
                if (mTableAdapter != null) {
                    initializeTableFooter();
                }
            }
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The row adapter is built internally from a TableAdapter, so the plain ListView entry
        // point is refused.
        throw new UnsupportedOperationException("Use setTableAdapter instead.");
    }

    /**
     * Gets the active TableAdapter contained in this view
     */
    public TableAdapter getTableAdapter() {
        return mTableAdapter;
    }

    /**
     * Sets the active TableAdapter contained in this view
     */
    public void setTableAdapter(TableAdapter adapter) {
        // The observer is moved from the old adapter to the new one so only the active adapter can
        // trigger refreshes.
        if (mTableAdapter != null) {
            mTableAdapter.unregisterDataSetObserver(mTableDataSetObserver);
        }

        // Figure out if for split columns, while the outgoing adapter still owns the header cells
        if (adapter != null) {
            // A null adapter keeps the previous split mode.
            this.setSplitView((adapter.isSplitColumns()));
        }

        // Always clear out the recycled cell views when swapping tables
        mViewRecycler.clear();

        mTableAdapter = adapter;

        // Tree adapters get a flattened-tree row adapter; any other TableAdapter gets the
        // pass-through one.
        mRowAdapter = null;
        if (mTableAdapter != null) {
            if (mTableAdapter instanceof TreeTableAdapter) {
                mRowAdapter = new TreeRowAdapter((TreeTableAdapter) mTableAdapter);
            } else {
                mRowAdapter = new TableRowAdapter();
            }
            mTableAdapter.registerDataSetObserver(mTableDataSetObserver);
        }
        // Scrapped rows go back through the row adapter's onMovedToScrapHeap, which returns their
        // cells to the recycler; the listener is null when no adapter is set.
        this.setRecyclerListener((RecyclerListener) mRowAdapter);

        // The header and footer are rebuilt from the new column model before ListView starts
        // requesting rows.
        initializeTableHeader();
        initializeTableFooter();

        super.setAdapter(mRowAdapter);
    }

    public void setRowDividerHeightDp(int height) {
        mRowDividerHeightDp = height;
        if (mRowAdapter != null) {
            // Visible rows are rebound, and each bind applies the new divider height.
            mRowAdapter.notifyDataSetChanged();
        }
    }

    private void setSplitView(boolean splitColumns) {
        // Re-installs only on an actual change, so the header and footer are not torn down for
        // every adapter swap.
        if (mSplitScrollView != splitColumns) {
            mSplitScrollView = splitColumns;
            installAttachedComponent();
        }
    }

    public Object getItem(int rowIndex) {
        // Negative indexes, such as those ListView uses for no position, give null rather than
        // reaching the adapter.
        if (rowIndex < 0) {
            return null;
        }
        // In tree mode the row adapter holds TreeNodes, so the wrapped item is unwrapped;
        // otherwise the adapter's item is returned as is.
        return (mTableAdapter instanceof TreeTableAdapter)
                ? ((TreeRowAdapter)mRowAdapter).getItem(rowIndex).getItem()
                : mRowAdapter.getItem(rowIndex);
    }

    public List<Object> getItemPath(int rowIndex) {
        if (rowIndex < 0) {
            return null;
        }
        // For a tree row the list runs from top level down to the row, for example root, A, B
        // becomes [A, B]; for a flat table it holds just the row's item.
        List<Object> items = new ArrayList<>();
        if (mTableAdapter instanceof TreeTableAdapter) {
            TreeNode node = ((TreeRowAdapter) mRowAdapter).getItem(rowIndex);
            items.add(node.getItem());
            // Walks up the parent chain inserting each ancestor at the front, so the order ends up
            // outermost first.
            while (node.getParent() != null) {
                node = node.getParent();
                items.add(0, node.getItem());
            }
            // The first entry is the root node, which never appears as a row because flattening
            // starts from its children.
            items.remove(0); // remove the root placeholder
        } else {
            items.add(mRowAdapter.getItem(rowIndex));
        }
        return items;
    }

    public void setOnTableClickListener(OnTableClickListener listener) {
        mTableClickListener = listener;
    }

    public void setOnTreeNodeExpandedListener(OnTreeNodeExpandedListener listener) {
        mOnTreeNodeExpandedListener = listener;
    }

    private TableColumnModel getColumnModel() {
        return mTableAdapter == null ? null : mTableAdapter.getColumnModel();
    }


    /** Adds the cells with a specified rowType to a row */
    protected void addCellsToRow(TableAdapter adapter, TableRowView row, Object rowItem, int rowIndex) {
        // A null row is ignored; with a null adapter the row's cells are still cleared, which is
        // how the footer is emptied when no adapter is set.
        if (row == null) {
            return;
        }
        row.clearCells();

        if (adapter != null) {
            int numColumns = adapter.getColumnModel().getColumnCount();
            if (numColumns > 0) {
                for (int i = 0; i < numColumns; i++) {
                    View cellView;
                    // A row index of -2 marks the footer row
                    if (rowIndex == -2) {
                        // Footer cells all share recycler type -2, separate from the per-column
                        // body cell types.
                        cellView = adapter.getFooterView(rowItem, i, mViewRecycler.popCell(-2), row);
                    } else {
                        // The recycled view popped for this column's cell type is offered to the
                        // adapter to reuse or replace.
                        cellView = adapter.getCellView(rowItem, rowIndex, i, mViewRecycler.popCell(adapter.getCellItemType(i)), row);
                    }
                    // Each cell is added under its column index and the section from the column
                    // model, which places it on the fixed or scrolling side.
                    row.addCell(cellView, i, adapter.getColumnModel().getColumnSection(i));
                }
            }
        }
    }

    /*package*/ void onCellClick(View view, int rowIndex, int col) {
        // In tree mode a tap on a FIXED column only toggles the node and skips the click listener.
        if (mTableAdapter instanceof TreeTableAdapter) {
            TableColumnModel columnModel = getColumnModel();
            if (columnModel != null && columnModel.getColumnSection(col) == SECTION.FIXED) {
                TreeRowAdapter adapter = (TreeRowAdapter) mRowAdapter;
                handleNodeExpandCollapse(adapter, adapter.getItem(rowIndex));
                return;
            }
        }

        // Row and cell callbacks are checked separately, so one tap can fire both, one, or
        // neither.
        if (mTableAdapter.isRowEnabled(rowIndex)) {
            if (mTableClickListener != null) {
                mTableClickListener.onRowClick(rowIndex, col);
            }
        }
        if (mTableAdapter.isCellEnabled(rowIndex, col)) {
            if (mTableClickListener != null) {
                mTableClickListener.onCellClick(rowIndex, col);
            }
        }
    }

    /*package*/ boolean onCellLongClick(View view, int rowIndex, int col) {
        boolean retValue = false;
        // If both callbacks run, the cell callback's result replaces the row callback's as the
        // returned value.
        if (mTableAdapter.isRowEnabled(rowIndex)) {
            if (mTableClickListener != null) {
                retValue = mTableClickListener.onRowLongClick(rowIndex, col);
            }
        }

        if (mTableAdapter.isCellEnabled(rowIndex, col)) {
            if (mTableClickListener != null) {
                retValue = mTableClickListener.onCellLongClick(rowIndex, col);
            }
        }

        return retValue;
    }


    /////////////////////////
    // Column Headers
    ////

    /** Refreshes the header cells and column properties. */
    private void initializeTableHeader() {
        // Clears the header first so rebuilding does not add a second set of cells; with no column
        // model the header stays empty.
        if (mTableHeader != null) {
            mTableHeader.clearCells();

            TableColumnModel columnModel = getColumnModel();

            if (columnModel != null) {
                mTableHeader.setColumnModel(columnModel);

                // A negative column count is treated as zero.
                int numColumns = Math.max(0, columnModel.getColumnCount());

                if (numColumns > 0) {
                    for (int i = 0; i < numColumns; i++) {
                        TableColumn col = columnModel.getColumn(i);
                        final int cellItemType = columnModel.getColumnHeaderType(i);
                        // Header cells are recycled under the column's header type, which is the
                        // same key recycleRow uses when it returns header cells.
                        final View cellView = columnModel.getHeaderView(i, mViewRecycler.popCell(cellItemType), mTableHeader);
                        mTableHeader.addCell(cellView, i, col.section);
                    }
                }
            }
        }
    }

    public boolean isHeaderVisible() {
        return mTableHeader != null && mTableHeader.getVisibility() == View.VISIBLE;
    }

    public void setHeaderVisible(boolean header) {
        if (mTableHeader != null) {
            mTableHeader.setVisibility(header ? View.VISIBLE : View.GONE);
        }
    }

    public boolean isAllowNeutralSort() {
        return mAllowNeutralSort;
    }

    public void setAllowNeutralSort(boolean allow) {
        // Switching neutral sorting off forces column 0 descending in the fields only; the header
        // and sort listener see it at the next setSort or header tap.
        if (mAllowNeutralSort != allow) {
            mAllowNeutralSort = allow;
            if (!mAllowNeutralSort) {
                mSortColumnIndex = 0;
                mSortDirection = OnTableSortListener.SORT_DESCENDING;
            }
        }
    }

    public void setOnTableSortListener(OnTableSortListener listener) {
        mSortListener = listener;
    }

    public int getSortColumnIndex() {
        return mSortColumnIndex;
    }

    public int getSortDirection() {
        return mSortDirection;
    }

    public void setSort(int column, int direction) {
        setSortImpl(column, direction, false);
    }

    private void setSortImpl(int column, int direction, boolean fireEvent) {
        // Holds the previous sort column index, handed to the header along with the new column and
        // direction.
        int previousSortDirection = mSortColumnIndex;

        mSortColumnIndex = column;
        mSortDirection = direction;

        if (mTableHeader != null) {
            mTableHeader.setSort(mSortColumnIndex, mSortDirection, previousSortDirection);
        }

        // Only header taps pass fireEvent as true, so programmatic setSort does not call the sort
        // listener.
        if (fireEvent && mSortListener != null) {
            mSortListener.onSortChanged(mSortColumnIndex, mSortDirection);
        }
    }

    /*package*/ void onHeaderClick(View view, int col) {
        // The click listener hears every header tap, including in tree mode and on columns that
        // cannot be sorted.
        if (mTableClickListener != null) {
            mTableClickListener.onHeaderClick(col);
        }

        // When in tree mode, headers do not get into a sort state.
        if (mTableAdapter instanceof TreeTableAdapter) {
            return;
        }

        if (mTableAdapter.getColumnModel().isColumnSortable(col)) {
            // Cycle neutral -> desc -> asc
            int newSortDirection;
            // A different column always starts at descending; the same column steps up, for
            // example descending 1 to ascending 2, and past ascending back to neutral 0 or, with
            // neutral sorting off, to descending 1.
            if (mSortColumnIndex != col) {
                newSortDirection = OnTableSortListener.SORT_DESCENDING;
            } else {
                newSortDirection = mSortDirection + 1;
                if (newSortDirection > OnTableSortListener.SORT_ASCENDING) {
                    newSortDirection = mAllowNeutralSort ? 0 : OnTableSortListener.SORT_DESCENDING;
                }
            }

            setSortImpl(col, newSortDirection, true);

        }
    }

    /*package*/ boolean onHeaderLongClick(View view, int col) {
        return mTableClickListener != null && mTableClickListener.onHeaderLongClick(col);
    }


    /////////////////////////
    // Column Footers
    ////

    /** Gets the footer cells and sets their values. */
    private void initializeTableFooter() {
        if (mTableFooter != null) {
            // The column model is null when no adapter is set, and the -2 row index makes
            // addCellsToRow build footer cells instead of body cells.
            mTableFooter.setColumnModel(getColumnModel());
            addCellsToRow(mTableAdapter, mTableFooter,null, -2);
        }
    }


    public boolean isFooterVisible() {
        return mTableFooter != null && mTableFooter.getVisibility() == View.VISIBLE;
    }


    public void setFooterVisible(boolean footer) {
        if (mTableFooter != null) {
            mTableFooter.setVisibility((footer) ? View.VISIBLE : View.GONE);
        }
    }


    /*package*/ void onFooterClick(View view, int col) {
        if (mTableClickListener != null) {
            // Footer taps reach the listener only for footer cells the adapter reports as enabled.
            if (mTableAdapter.isFooterCellEnabled(col)) {
                mTableClickListener.onFooterClick(col);
            }
        }
    }


    /*package*/ boolean onFooterLongClick(View view, int col) {
        // The listener is called only when a listener exists and the footer cell is enabled;
        // otherwise the long tap is reported as not handled.
        return mTableClickListener != null && mTableAdapter.isFooterCellEnabled(col) &&
               mTableClickListener.onFooterLongClick(col);
    }


    /////////////////////////
    // Scroll Events
    ////

    public void setOnSidewaysScrollListener(SidewaysScrollListener listener) {
        this.sidewaysScrollListener = listener;
    }


    public boolean isSnapScrollView() {
        return mSnapScrollView;
    }


    public void setSnapScrollView(boolean snap) {
        mSnapScrollView = snap;
    }


    protected void snapToNearestColumn() {
        // Does nothing when snapping is off or no rows are laid out.
        if (!mSnapScrollView || getChildCount() <= 0) {
            return;
        }

        TableRowView row = null;
        // Uses the first laid-out child that is a standard row; custom row views cannot supply
        // snap positions.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof TableRowView) {
                row = (TableRowView) child;
                break;
            }
        }
        if (row != null) {
            int currentScrollX = mScrollSynchronizer.getScrollX();
            int targetScrollX = row.getNearestSnapPosition(0.6f);

            // Animates the synchronizer's scrollX property over 100 ms, which relies on its
            // getScrollX and setScrollX, so every synced row moves together.
            ObjectAnimator animator = ObjectAnimator.ofInt(mScrollSynchronizer, "scrollX",
                    currentScrollX, targetScrollX);
            animator.setDuration(100);
            animator.start();
        }
    }

    protected void resetSelections() {
        // Only standard rows are reset; custom row views keep their backgrounds.
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof TableRowView) {
                TableHelper.resetBackground(getChildAt(i));
            }
        }
    }


    /////////////////////////
    // Edge Effects
    ////

    @Override
    public void draw(Canvas canvas) {
        // Edge effects are drawn after the content so they sit on top of the rows.
        super.draw(canvas);

        // Draw the edge effects over the content
        drawEdgeEffects(canvas);
    }

    /**
     * Draw any EdgeEffects that need drawing
     * @param canvas The Canvas to be drawn into
     */
    private void drawEdgeEffects(Canvas canvas) {
        boolean invalidate = false;

        if (!mEdgeEffectLeft.isFinished()) {
            // The canvas is turned so the edge effect's top edge lies along the view's left side;
            // the width and height passed to setSize are swapped to match.
            final int restoreCount = canvas.save();
            canvas.translate(0, getHeight());
            canvas.rotate(-90, 0, 0);
            mEdgeEffectLeft.setSize(getHeight(), getWidth());
            invalidate |= mEdgeEffectLeft.draw(canvas);
            canvas.restoreToCount(restoreCount);
        }
        if (!mEdgeEffectRight.isFinished()) {
            final int restoreCount = canvas.save();
            // Mirrors the left case: moving to the right edge and turning 90 degrees puts the
            // effect along the right side.
            canvas.translate(getWidth(), 0);
            canvas.rotate(90, 0, 0);
            mEdgeEffectRight.setSize(getHeight(), getWidth());
            invalidate |= mEdgeEffectRight.draw(canvas);
            canvas.restoreToCount(restoreCount);
        }

        // EdgeEffect.draw returns true while its animation still has frames, so the view keeps
        // redrawing until both glows finish.
        if (invalidate) {
            invalidate();
        }
    }


    /**
     * A START hit pulls the left glow and releases the right; an END hit does the opposite; any
     * other side releases both. The pull is a fraction of the width, for example 50 px on a 1000
     * px view pulls 0.05.
     */
    private void computeScrollEdgeEffects(float deltaX, int sideHit) {
        // Based on the side being hit, decide which EdgeEffect to use and then pull the edge.
        //
        // On side hit, clear the other side's edge effect so things animate
        // properly without "leftovers"
        if (sideHit == Gravity.START) {
            mEdgeEffectLeft.onPull(deltaX / getWidth());
            if (!mEdgeEffectRight.isFinished()) {
                mEdgeEffectRight.onRelease();
            }
        } else {
            mEdgeEffectLeft.onRelease();
        }
        if (sideHit == Gravity.END) {
            mEdgeEffectRight.onPull(deltaX / getWidth());
            if (!mEdgeEffectLeft.isFinished()) {
                mEdgeEffectLeft.onRelease();
            }
        } else {
            mEdgeEffectRight.onRelease();
        }

        invalidate();
    }


    @Override
    @SuppressWarnings("deprecation")
    public boolean onTouchEvent(MotionEvent ev) {
        boolean retValue = super.onTouchEvent(ev);

        // Observe MotionEvent events and release edge effects on DOWN, UP and CANCEL
        // This effectively clears any existing edge effects
        final int action = MotionEventCompat.getActionMasked(ev);
        // ACTION_DOWN falls through on purpose, so a new touch both claims the gesture from the
        // scrollable parent and releases any glow left from before.
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Stops the nearest scrollable parent from intercepting this gesture, so the
                // parent does not steal it from the list.
                ViewGroup parent = UiUtils.getScrollableParent(this);
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(true);
                }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                releaseEdgeEffects();
                break;
        }

        return retValue;
    }

    /**
     * Releases any active edge effects. Typically called on DOWN, UP or CANCEL events
     */
    private void releaseEdgeEffects() {
        mEdgeEffectLeft.onRelease();
        mEdgeEffectRight.onRelease();
    }

    /**
     * Assigned as a field initializer, so it exists before init() hands it to the synchronizer.
     */
    private final SidewaysScrollListener sidewaysScrollListenerDelegate = new SidewaysScrollListener() {

        @Override
        public void onScrollChanged(SidewaysScrollView view, int l, int t, int oldl, int oldt) {
            // The header is redrawn on every sideways scroll step before the outside listener is
            // told.
            if (mTableHeader != null) {
                mTableHeader.invalidate();
            }

            if (sidewaysScrollListener != null) {
                sidewaysScrollListener.onScrollChanged(view, l, t, oldl, oldt);
            }
        }

        @Override
        public void onOverScroll(SidewaysScrollView view, int delta, int side) {
            // The overscroll distance is enlarged by a quarter and never goes below 0.2; for
            // example 40 becomes 50, while 0 or a negative value becomes 0.2.
            float edgeDelta = Math.max(0.2f, delta * 1.25f);

            computeScrollEdgeEffects(edgeDelta, side);

            if (sidewaysScrollListener != null) {
                sidewaysScrollListener.onOverScroll(view, delta, side);
            }
        }

        @Override
        public void onScrollFinished(SidewaysScrollView view) {
            // Snapping runs before selections are reset and before the outside listener is told
            // the scroll is done.
            snapToNearestColumn();
            resetSelections();

            // Notify the listener that scrolling is done
            if (sidewaysScrollListener != null) {
                sidewaysScrollListener.onScrollFinished(view);
            }
        }
    };


    /////////////////////////
    // Scroll Notifications
    ////
    private boolean drawAnimX = false;
    private int animX = -1;
    private Paint animPaint;
    private RectF animRect;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The oval is drawn only while the hint animation is running with drawing on, and animX is
        // -1 at other times.
        if (drawAnimX && animX >= 0) {
            float scale = this.getResources().getDisplayMetrics().density;
            // The oval sits near 90 percent of the width and moves left by animX; it is 35 dp wide
            // and 25 dp tall, and its top lines up with the second child or 20 dp when there is no
            // second child.
            float xOffset = getWidth() * 0.90f;
            animRect.left = xOffset - (35 * scale) - animX;
            animRect.right = xOffset - animX;
            animRect.top = getChildCount() > 1 ? getChildAt(1).getTop() : (20 * scale);
            animRect.bottom = animRect.top + (25 * scale);
            canvas.drawOval(animRect, animPaint);
        }
    }


    /**
     * Animates the columns left to indicate that the table can be scrolled.
     */
    public void animateScrollHint() {
        // Requires mVisibleColumnsPerSide above zero because the width is divided by the column
        // count; for example a 1080 px view with 2 columns per side in split mode gives 4 columns
        // and a 270 px hint scroll.
        int columns = mVisibleColumnsPerSide * (mSplitScrollView ? 2 : 1);

        ValueAnimator anim = ValueAnimator.ofInt(0, getWidth() / columns);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setAnimationX((Integer) animation.getAnimatedValue());
            }
        });
        // After a 400 ms delay the scroll eases out over 800 ms, then one reversed repeat brings
        // it back to 0.
        anim.setStartDelay(400);
        anim.setDuration(800);
        anim.setInterpolator(new LinearOutSlowInInterpolator());
        anim.setRepeatMode(ValueAnimator.REVERSE);
        anim.setRepeatCount(1);

        // The blurred oval setup only runs when drawAnimX is set; otherwise the hint is just the
        // scroll movement.
        if (drawAnimX) {
            setWillNotDraw(false);  // get drawing
            animPaint = new Paint();
            animPaint.setColor(0xFF666666);

            MaskFilter filter = new BlurMaskFilter(10.0f, BlurMaskFilter.Blur.NORMAL);
            animPaint.setMaskFilter(filter);
            // BlurMaskFilter needs a software layer, so the view switches to software rendering
            // while the hint runs.
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);   // required to use blur
            animRect = new RectF();

            animX = 0;
            invalidate();

            anim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    // When the hint ends the oval state is cleared and the view redraws without
                    // the oval.
                    setWillNotDraw(true);
                    animX = -1;
                    animPaint = null;
                    animRect = null;
                    invalidate();
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }
            });
        }

        anim.start();
    }



    /**
     * For animations only, sets the scroll position and triggers a draw.
     * @param pos The X position relative to the scrolling view to set
     */
    @SuppressWarnings("unused")
    private void setAnimationX(int pos) {
        // Moves every synced row, plus the header and footer, to the animated offset.
        mScrollSynchronizer.setScrollX(pos);
        if (drawAnimX) {
            animX = pos;
            invalidate();
        }
    }

    /////////////////////////
    // Row Views
    ////

    private class TableRowAdapter extends BaseAdapter implements RecyclerListener {


        TableRowAdapter() {
        }


        /**
         * Rebuilds the footer after each data change because the footer cells are built from the
         * whole table rather than being rows of the list.
         */
        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            initializeTableFooter();
        }

        @Override
        public void notifyDataSetInvalidated() {
            super.notifyDataSetInvalidated();
            initializeTableFooter();
        }

        @Override
        public boolean isEmpty() {
            return mTableAdapter.isEmpty();
        }

        @Override
        public int getCount() {
            return mTableAdapter.getRowCount();
        }

        @Override
        public int getViewTypeCount() {
            return mTableAdapter.getRowTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            // Row type 0 means a standard TableRowView; any other type is a custom view supplied
            // by the adapter.
            return mTableAdapter.getRowType(getItem(position), position);
        }

        @Override
        public long getItemId(int position) {
            // The id is the position, so ids do not stay with items when rows move.
            return position;
        }

        @Override
        public Object getItem(int position) {
            return mTableAdapter.getItem(position);
        }


        @Override
        public boolean areAllItemsEnabled() {
            return true;
        }

        @Override
        public boolean isEnabled(int position) {
            // Lets the adapter disable individual rows even though areAllItemsEnabled reports
            // true.
            return mTableAdapter.isRowEnabled(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final int itemType = getItemViewType(position);
            View rowView;
            final Object item = getItem(position);
            if (itemType == 0) {
                rowView = getTableRowView(item, position, convertView, false);
            } else {
                rowView = mTableAdapter.getCustomRowView(item, position, convertView, parent, itemType, false);
                if (rowView != null) {
                    // Custom rows are tagged with their position under table_row_index so code
                    // holding only the view can find its row.
                    rowView.setTag(R.id.table_row_index, position);
                }
            }
            return rowView;
        }

        @Override
        public void onMovedToScrapHeap(View view) {
            // A scrapped row gives its cells back to the recycler and leaves the scroll
            // synchronizer.
            recycleRow(view);
        }
    }

    private class TreeRowAdapter extends BaseAdapter implements RecyclerListener {
        private TreeTableAdapter sourceAdapter;
        /**
         * Flattened list of the visible nodes; rebuilt from the tree on every data notification.
         */
        private List<TreeNode> nodes = new ArrayList<>();

        public TreeRowAdapter(TreeTableAdapter treeAdapter) {
            this.sourceAdapter = treeAdapter;
            // Built at once so the counts are correct before ListView first asks for them.
            buildFlatList(true);
        }

        private void buildFlatList(boolean notifyChange) {
            // Starts from the root's children, so the root itself never appears as a row.
            nodes = addChildNodes(new ArrayList<TreeNode>(), sourceAdapter.getRoot());
            if (notifyChange) {
                notifyDataSetChanged();
            }
        }

        /**
         * Depth-first, parent before children, descending only into expanded nodes; for example A
         * expanded with A1 and A2, then B collapsed, gives [A, A1, A2, B].
         */
        private List<TreeNode> addChildNodes(List<TreeNode> retVal, TreeNode node) {
            if (node != null) {
                for (TreeNode child : node) {
                    retVal.add(child);
                    if (child.isExpanded()) {
                        // Recursive call to add expanded children
                        addChildNodes(retVal, child);
                    }
                }
            }
            return retVal;
        }

        /**
         * The flat list is rebuilt before the superclass notifies ListView, so the count and
         * positions ListView reads afterwards already match the tree.
         */
        @Override
        public void notifyDataSetChanged() {
            // Update the nodes
            buildFlatList(false);

            super.notifyDataSetChanged();

            // BaseAdapter's behavior is to do nothing to column headers and footers when
            // the underlying data changes.
            initializeTableFooter();
        }


        @Override
        public void notifyDataSetInvalidated() {
            // Update the nodes
            buildFlatList(false);

            super.notifyDataSetInvalidated();

            // BaseAdapter's behavior is to do nothing to column headers and footers when
            // the underlying data changes.
            initializeTableFooter();
        }

        @Override
        public boolean isEmpty() {
            return nodes.isEmpty();
        }

        @Override
        public int getCount() {
            // Counts only visible nodes, so collapsing a node drops its descendants from the
            // count.
            return nodes.size();
        }

        @Override
        public int getViewTypeCount() {
            return TableView.this.mTableAdapter.getRowTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            Object item = getItem(position).getItem();
            return TableView.this.mTableAdapter.getRowType(item, position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public TreeNode getItem(int position) {
            // Returns the TreeNode, not the wrapped item; TableView.getItem unwraps it.
            return nodes.get(position);
        }


        @Override
        public boolean areAllItemsEnabled() {
            return true;
        }

        @Override
        public boolean isEnabled(int position) {
            // TreeNodes are always enabled
            return true;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Positions are in the flattened list, so they shift whenever a node above is expanded
            // or collapsed.
            final TreeNode node = nodes.get(position);
            final int itemType = getItemViewType(position);
            View rowView;
            if (itemType == 0) {
                // Standard rows get no click listener here; expanding them is handled by taps on
                // FIXED columns in onCellClick.
                rowView = getTableRowView(node.getItem(), position, convertView, node.isExpanded());
            } else {
                rowView = mTableAdapter.getCustomRowView(node.getItem(), position, convertView, parent, itemType, node.isExpanded());
                // Custom rows for leaf nodes get a null click listener; other nodes get one that
                // toggles expansion, replacing whatever listener a reused view carried.
                if (node.isLeaf()) {
                    InstrumentationCallbacks.setOnClickListenerCalled(rowView, null);
                } else {
                    InstrumentationCallbacks.setOnClickListenerCalled(rowView, createExpandCollapseListener(this, node));
                }
            }
            return rowView;
        }

        @Override
        public void onMovedToScrapHeap(View view) {
            recycleRow(view);
        }
    }

    /**
     * Gets the tagged view associated with a treerow with at the specified position.
     *
     * Note that the position passed into this method is the flattened position across the
     * entire tree that is being displayed, not the TreeNode index.
     *
     * @param item tree node item
     * @param position position in the list
     * @param convertView view to use
     * @return The tagged view
     */
    private View getTableRowView(Object item, int position, View convertView, boolean isNodeExpanded) {

        TableRowView rowView;
        // A convertView is reused only if it is a TableRowView. New rows take the split mode and
        // column count current at creation; the divider height is applied on every bind.
        if (convertView != null && convertView instanceof TableRowView) {
            // A reused row keeps the split mode it was created with; the column model, index,
            // dividers and cells below are set again on every bind.
            rowView = (TableRowView) convertView;
        } else {
            rowView = new TableRowView(getContext(), mSplitScrollView);
            rowView.setTableView(this);
            rowView.setVisibleColumnsPerSide(mVisibleColumnsPerSide);
        }
        // Applied on every bind so setRowDividerHeightDp reaches reused rows too.
        rowView.setDividerHeight(mRowDividerHeightDp);

        if (rowSelector != 0) {
            rowView.setBackgroundResource(rowSelector);
        }

        final TableColumnModel colModel = getColumnModel();
        rowView.setColumnModel(colModel);

        // The row's index is how its cells report taps back through onCellClick with the right
        // position.
        rowView.setRowIndex(position);
        rowView.showHorizontalDivider = showHorizontalDivider;
        rowView.showVerticalDivider = showVerticalDivider;
        rowView.setAnimateRowClick(animateRowClick);

        // Fills the row with fresh cells for this item, reusing recycled cell views where
        // available.
        addCellsToRow(mTableAdapter, rowView, item, position);

        // The adapter gets a chance to tag the finished row after its cells are in place.
        mTableAdapter.applyRowTags(position, rowView);

        // Each bind adds the row to the synchronizer; recycleRow removes it when the row is
        // scrapped.
        mScrollSynchronizer.addView(rowView);

        return rowView;
    }

    private void recycleRow(View rowView) {
        if (rowView == null) {
            return;
        }

        // If this is a row
        if (rowView instanceof TableRowView) {
            // Cells go back to the recycler only while an adapter is set, since their types come
            // from the current column model.
            final TableAdapter adapter = mTableAdapter;

            if (adapter != null) {
                TableColumnModel columnModel = adapter.getColumnModel();
                TableRowView tableRow = (TableRowView) rowView;
                // Header cells are pushed under header types and body cells under cell item types,
                // matching the keys used when each was popped.
                if (tableRow instanceof TableHeaderView) {
                    for (int i = 0; i < columnModel.getColumnCount(); i++) {
                        mViewRecycler.pushCell(columnModel.getColumnHeaderType(i), tableRow.getCellView(i));
                    }
                } else {
                    for (int i = 0; i < columnModel.getColumnCount(); i++) {
                        mViewRecycler.pushCell(adapter.getCellItemType(i), tableRow.getCellView(i));
                    }
                }
                // Clear out the cells so that we're not duplicating the event listeners on recycle
                tableRow.clearCells();
            }
        }

        // Remove from the scroll synchronizer so we don't get events from views that are no
        // longer on the screen
        if (rowView instanceof SidewaysScrollView.SidewaysScrollViewHolder) {
            // Views that are not scroll holders or sideways scroll views are left alone.
            mScrollSynchronizer.removeView((SidewaysScrollView.SidewaysScrollViewHolder) rowView);
        } else if (rowView instanceof SidewaysScrollView) {
            mScrollSynchronizer.removeView((SidewaysScrollView) rowView);
        }

    }

    /**
     * Captures the adapter and node at bind time, so a tap toggles the node the row was last bound
     * to.
     */
    private View.OnClickListener createExpandCollapseListener(final TreeRowAdapter adapter, final TreeNode node) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleNodeExpandCollapse(adapter, node);
            }
        };
    }

    private void handleNodeExpandCollapse(TreeRowAdapter adapter, TreeNode node) {
        // Expand/collapse the node
        if (mTableAdapter instanceof TreeTableAdapter) {
            TreeTableAdapter treeTableAdapter = (TreeTableAdapter) mTableAdapter;
            // Flips the node's state as reported by the tree adapter, then fires the event with
            // the node's state after the change.
            treeTableAdapter.setNodeExpanded(node, !treeTableAdapter.isNodeExpanded(node));
            fireTreeNodeEvent(node, node.isExpanded());
        }
    }

    /**
     * Expanded nodes go to treeNodeExpanded and collapsed ones to treeNodeCollapsed; nothing is
     * sent without a listener.
     */
    private void fireTreeNodeEvent(TreeNode node, boolean expanded) {
        if (mOnTreeNodeExpandedListener != null) {
            if (expanded) {
                mOnTreeNodeExpandedListener.treeNodeExpanded(node);
            } else {
                mOnTreeNodeExpandedListener.treeNodeCollapsed(node);
            }
        }
    }

    /**
     * Registered only while an adapter is set, which is also when mRowAdapter exists, so every
     * forward below has a target.
     */
    private TableDataSetObserver mTableDataSetObserver = new TableDataSetObserver() {
        @Override
        public void notifyDataSetChanged() {
            mRowAdapter.notifyDataSetChanged();
        }

        @Override
        public void notifyDataSetInvalidated() {
            mRowAdapter.notifyDataSetInvalidated();
        }

        @Override
        public void notifyColumnsChanged() {
            // A column change rebuilds the header first, then rebinds the rows against the new
            // column model.
            initializeTableHeader();
            mRowAdapter.notifyDataSetChanged();
        }
    };
}
