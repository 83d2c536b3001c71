/*
 * Lays out one table row as a horizontal strip: an optional left SidewaysScrollView (split rows
 * only), any fixed cells, then a right SidewaysScrollView, in that child order. Cells enter
 * through addCell, which tags each with its column index and sends it to a scroll layout or the
 * fixed list. Clicks on cells go to the owning TableView along with the row index. Measuring gives
 * fixed cells widths from the TableColumnModel's percentages and minimum widths and hands the rest
 * to the scroll sections, where TableScrollLayout splits it among its cells. Rows after the first
 * reserve and draw a horizontal divider along their top edge.
 */
package com.bralador.mobile.tdacommon.table;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.common.collect.Lists;
import com.bralador.mobile.tdacommon.R;
import com.bralador.mobile.tdacommon.SidewaysScrollView;
import com.bralador.mobile.tdacommon.UiUtils;
import com.bralador.mobile.util.Format;

import java.util.Collections;
import java.util.List;

public class TableRowView extends LinearLayout implements SidewaysScrollView.SidewaysScrollViewHolder,
        View.OnClickListener, View.OnLongClickListener {

    /**
     * Tag value for children that onLayout skips; the check there compares references, so a child
     * must carry this very String object, not an equal copy.
     */
    protected static final String IGNORE_LAYOUT = "ignoreLayout";

    private int mRowIndex;
    /**
     * Cells that sit directly in this row rather than inside a scroll layout, in the order they
     * were added; the measure passes build width arrays indexed in this same order, and
     * applyMeasurements relies on that.
     */
    private List<View> mFixedColumnsList = Lists.newArrayList();

    private SidewaysScrollView mScrollViewLeft;
    private TableScrollLayout mScrollLayoutLeft;
    private SidewaysScrollView mScrollViewRight;
    private TableScrollLayout mScrollLayoutRight;

    /**
     * Display density, set in init; used to turn each column's minWidthInDp into pixels.
     */
    private float density;

    private TableView mTableView;
    private TableColumnModel mColumnModel;

    /**
     * Height in pixels of the top divider, set through setDividerHeight; rows after the first grow
     * by this much and shift their children down by it.
     */
    private int mHorizontalDividerHeight;
    private Paint mDividerPaint;

    /**
     * Read on every draw: turning off the horizontal divider skips all drawing in onDraw, and
     * turning off the vertical one switches off the LinearLayout dividers between cells.
     */
    public boolean showHorizontalDivider = true;
    public boolean showVerticalDivider = true;

    /**
     * When true, onInterceptTouchEvent takes its result from TableHelper.
     */
    private boolean animateRowClick = true;

    public TableRowView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public TableRowView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Builds a ready row; the other two constructors skip init and initDividers, so they leave the
     * scroll views, density and dividers unset.
     */
    public TableRowView (Context context, boolean isSplitView) {
        this(context, null, 0);
        init(context, isSplitView);
        initDividers(context);
    }

    /**
     * Starts from an empty row, then adds the left scroll view for split rows and always adds the
     * right one last, so fixed cells added later can be inserted just before it.
     */
    protected void init(Context context, boolean isSplitView) {
        this.removeAllViews();
        this.setWillNotDraw(false); // allow onDraw method to be called

        this.setOrientation(LinearLayout.HORIZONTAL);

        // Keeps focus on the row itself so that cells cannot take it.
        this.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);

        // The color set at the end of init replaces this transition background; the later call is
        // the one that stays.
        this.setBackgroundResource(R.drawable.table_row_transition);

        density = getResources().getDisplayMetrics().density;

        if (isSplitView) {
            mScrollLayoutLeft = createScrollLayout(context);
            mScrollViewLeft = createScrollView(context, mScrollLayoutLeft);
            this.addView(mScrollViewLeft);
        }
        else {
            mScrollLayoutLeft = null;
            mScrollViewLeft = null;
        }

        mScrollLayoutRight = createScrollLayout(context);
        mScrollViewRight = createScrollView(context, mScrollLayoutRight);
        this.addView(mScrollViewRight);

        this.setBackgroundResource(R.color.tableDataBackground);
    }

    /**
     * Uses the theme's list divider as the LinearLayout divider drawn between adjacent children,
     * which in this horizontal row are the vertical lines between cells.
     */
    private void initDividers(Context context) {
        int[] themeAttrs = {android.R.attr.listDivider};
        TypedArray a = context.obtainStyledAttributes(themeAttrs);
        Drawable dividerDrawable = a.getDrawable(0);
        // The TypedArray is recycled once the drawable has been read.
        a.recycle();

        this.setDividerDrawable(dividerDrawable);
        this.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
    }

    /**
     * Only split rows create a left scroll view, so its presence marks the mode.
     */
    protected boolean isSplitView() {
        return mScrollViewLeft != null;
    }

    /**
     * Horizontal offset of the right scroll view inside this row, which equals the combined width
     * of everything placed before it.
     */
    protected int getRightScrollLocation() {
        return mScrollViewRight.getLeft();
    }

    /**
     * Only the right side is checked; any offset above zero means content is hidden on the left.
     */
    protected boolean canScrollLeft() {
        boolean result = false;

        if (mScrollViewRight != null) {
            result = (mScrollViewRight.getScrollX() > 0);
        }

        return result;
    }

    /**
     * The furthest scroll is content width minus viewport width, e.g. 600 px of cells in a 400 px
     * viewport gives 200; the row counts as able to scroll right whenever its offset differs from
     * that value.
     */
    protected boolean canScrollRight() {
        boolean result = false;

        if (mScrollViewRight != null && mScrollViewRight.getChildAt(0) != null) {
            int viewWidth = mScrollViewRight.getChildAt(0).getMeasuredWidth();
            int maxScrollX = viewWidth - mScrollViewRight.getMeasuredWidth();
            result = mScrollViewRight.getScrollX() != maxScrollX;
        }

        return result;
    }

    protected TableScrollLayout createScrollLayout(Context context) {
        TableScrollLayout scrollLayout = new TableScrollLayout(context);
        scrollLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        return scrollLayout;
    }

    /**
     * Overscroll glow and scrollbars are off, and fillViewport stretches the scroll layout to the
     * viewport when it is narrower.
     */
    protected SidewaysScrollView createScrollView(Context context, TableScrollLayout scrollLayout) {
        SidewaysScrollView scrollView = new SidewaysScrollView(context);

        scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        scrollView.setHorizontalScrollBarEnabled(false);
        scrollView.setVerticalScrollBarEnabled(false);
        scrollView.setFillViewport(true);
        scrollView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        scrollView.addView(scrollLayout);

        return scrollView;
    }

    public TableView getTableView() {
        return mTableView;
    }

    /**
     * Takes the height in dp, clamps negatives to zero and stores pixels, e.g. 2 dp at density 1.5
     * becomes 3 px; the cast drops any fraction.
     */
    public void setDividerHeight(int dividerHeight) {
        float density = getContext().getResources().getDisplayMetrics().density;
        dividerHeight = Math.max(0, dividerHeight);
        mHorizontalDividerHeight = (int) (dividerHeight * density);
    }

    /**
     * Owning table that receives cell clicks; until it is set, clicks are ignored and long clicks
     * return false.
     */
    void setTableView(TableView tableView) {
        mTableView = tableView;
    }

    /**
     * Must be set before a row with fixed cells is measured, since both measure passes look up
     * each fixed cell's column here.
     */
    void setColumnModel(TableColumnModel columnModel) {
        mColumnModel = columnModel;
    }

    /**
     * Both sides get the same count; onMeasureScrolling reads only the right side's value when
     * rounding widths.
     */
    public void setVisibleColumnsPerSide(int columnCount) {
        if (mScrollLayoutLeft != null) {
            mScrollLayoutLeft.setVisibleColumnCount(columnCount);
        }

        if (mScrollLayoutRight != null) {
            mScrollLayoutRight.setVisibleColumnCount(columnCount);
        }
    }

    /**
     * Scrolls the inner scroll views rather than the row itself, keeping both sides at the same
     * offset.
     */
    @Override
    public void setScrollX(int x) {
        if(mScrollViewLeft != null) {
            mScrollViewLeft.setScrollX(x);
        }

        if (mScrollViewRight != null) {
            mScrollViewRight.setScrollX(x);
        }
    }

    public int getRowIndex() {
        return mRowIndex;
    }

    /**
     * The row and its scroll layouts all carry the index as a tag, so code holding any of them can
     * tell which row it belongs to; index 0 also hides the top divider.
     */
    public void setRowIndex(int rowIndex) {
        mRowIndex = rowIndex;
        this.setTag(R.id.table_row_index, rowIndex);

        if (mScrollLayoutLeft != null) {
            mScrollLayoutLeft.setTag(R.id.table_row_index, rowIndex);
        }

        mScrollLayoutRight.setTag(R.id.table_row_index, rowIndex);
    }

    protected boolean isAnimateRowClick() {
        return animateRowClick;
    }

    protected void setAnimateRowClick(boolean animate) {
        animateRowClick = animate;
    }

    protected boolean isDividerVisible() {
        // dividers should only show for rows after the first
        return mRowIndex != 0;
    }

    /**
     * Snaps using the left side in split rows and the right side otherwise; with no scroll view it
     * returns 0.
     */
    public int getNearestSnapPosition(float scrollTolerance) {
        int result = 0;

        if(mScrollViewLeft != null) {
            int leftColumnsWidth = getNearestSnapPositionImpl(mScrollViewLeft, mScrollLayoutLeft, scrollTolerance);
            result = leftColumnsWidth;
        }
        else if(mScrollViewRight != null) {
            int rightColumnsWidth = getNearestSnapPositionImpl(mScrollViewRight, mScrollLayoutRight, scrollTolerance);
            result = rightColumnsWidth;
        }

        return result;
    }

    /**
     * Finds the cell under the current offset and snaps to its start if the offset lies within the
     * first scrollTolerance fraction of its width, else to its end. For a cell at 200 with width
     * 100 and tolerance 0.5, offset 240 snaps to 200 and offset 260 snaps to 300. An offset past
     * every cell yields 0.
     */
    private int getNearestSnapPositionImpl(SidewaysScrollView scrollView, LinearLayout scrollLayout, float scrollTolerance) {
        int result = 0;
        int scrollX = scrollView.getScrollX();

        if(scrollLayout != null) {
            for(int i=0; i<scrollLayout.getChildCount(); i++) {
                View child = scrollLayout.getChildAt(i);
                int startPoint = (int) child.getX();
                int midPoint = (int) (child.getWidth() * scrollTolerance) + startPoint;
                int endPoint = startPoint + child.getWidth();

                if (scrollX >= startPoint && scrollX < midPoint) {
                    result = startPoint;
                    break;
                }
                else if (scrollX >= midPoint && scrollX < endPoint) {
                    result = endPoint;
                    break;
                }
            }
        }

        return result;
    }

    /**
     * Cells in on-screen order: left scroll cells, then fixed cells, then right scroll cells.
     */
    public List<View> getAllCells() {
        List<View> allCells = Lists.newArrayList();

        addAllCells(mScrollLayoutLeft, allCells);
        allCells.addAll(mFixedColumnsList);
        addAllCells(mScrollLayoutRight, allCells);

        return allCells;
    }

    private void addAllCells(TableScrollLayout layout, List<View> allCells) {
        if(layout != null) {
            for(int i=0; i<layout.getChildCount(); i++) {
                View child = layout.getChildAt(i);
                allCells.add(child);
            }
        }
    }

    /**
     * Fixed cells always count as visible; scrolling cells are filtered by the current offset.
     */
    public List<View> getVisibleCells() {
        List<View> allVisibleCells = Lists.newArrayList();

        addVisibleCells(mScrollViewLeft, mScrollLayoutLeft, allVisibleCells);
        allVisibleCells.addAll(mFixedColumnsList);
        addVisibleCells(mScrollViewRight, mScrollLayoutRight, allVisibleCells);

        return allVisibleCells;
    }

    /**
     * A cell counts when its left or right edge falls strictly inside the span from scrollX to
     * scrollX plus viewport width, e.g. with offset 0 and width 300, a cell from 0 to 100
     * qualifies by its right edge at 100.
     */
    private void addVisibleCells(SidewaysScrollView scrollView, TableScrollLayout scrollLayout, List<View> allVisibleCells) {
        if(scrollView != null && scrollLayout != null) {
            int scrollX = scrollView.getScrollX();
            int scrollWidth = scrollView.getWidth();
            int scrollableView = scrollX + scrollWidth;

            for(int i=0; i<scrollLayout.getChildCount(); i++) {
                View child = scrollLayout.getChildAt(i);
                int startPoint = child.getLeft();
                int endPoint = child.getRight();

                if(startPoint > scrollX && startPoint < scrollableView) {
                    allVisibleCells.add(child);
                }
                else if(endPoint > scrollX && endPoint < scrollableView) {
                    allVisibleCells.add(child);
                }
            }
        }
    }

    /**
     * Null views are ignored. The column index tag set here is what clicks, lookups and measuring
     * read back, and this row becomes the cell's click and long-click listener.
     */
    public void addCell(View view, int columnIndex, TableView.SECTION section) {
        if (view != null) {
            view.setTag(R.id.table_column_index, columnIndex);
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);

            // A LEFT cell in a non-split row, and a cell of any other section, falls through to
            // the fixed cells.
            if (section == TableView.SECTION.LEFT && mScrollLayoutLeft != null) {
                mScrollLayoutLeft.addView(view);
            }
            else if (section == TableView.SECTION.RIGHT && mScrollLayoutRight != null) {
                mScrollLayoutRight.addView(view);
            }
            else {
                mFixedColumnsList.add(view);
                // Inserting at the last index puts the cell just before the right scroll view,
                // which init added last, so fixed cells stay between the two scroll sections in
                // the order they were added.
                addView(view, getChildCount() - 1);
            }
        }
    }

    /**
     * Searches the row's direct children first, which finds fixed cells because the scroll views
     * carry no column tag, then the left and right scroll layouts; a negative index or an unknown
     * column gives null.
     */
    public View getCellView(int columnIndex) {
        View result = null;

        if (columnIndex >= 0 ) {
            result = getCellViewImpl(TableRowView.this, columnIndex);

            if(result == null) {
                result = getCellViewImpl(mScrollLayoutLeft, columnIndex);
            }

            if(result == null){
                result = getCellViewImpl(mScrollLayoutRight, columnIndex);
            }
        }

        return result;
    }

    /**
     * Returns the first child whose column tag equals columnIndex; untagged children are skipped.
     */
    private View getCellViewImpl(ViewGroup container, int columnIndex) {
        View result = null;

        if(container != null) {
            for(int i=0; i<container.getChildCount(); i++) {
                View cellView = container.getChildAt(i);

                if (cellView != null) {
                    Integer colIndex = (Integer) cellView.getTag(R.id.table_column_index);

                    if (colIndex != null && colIndex == columnIndex) {
                        result = cellView;
                        break;
                    }
                }
            }
        }

        return result;
    }

    public void resetScroll() {
        if (mScrollLayoutLeft != null) {
            mScrollViewLeft.setScrollX(0);
        }

        if (mScrollLayoutRight != null) {
            mScrollViewRight.setScrollX(0);
        }
    }

    /**
     * Removing all children also drops the scroll views, so they are re-added left then right to
     * restore the order that addCell depends on.
     */
    public void clearCells() {
        mFixedColumnsList.clear();
        removeAllViews();

        if (mScrollLayoutLeft != null) {
            mScrollLayoutLeft.removeAllViews();
            addView(mScrollViewLeft);
        }

        if (mScrollLayoutRight != null) {
            mScrollLayoutRight.removeAllViews();
            addView(mScrollViewRight);
        }
    }

    /// SidewaysScrollViewHolder implementation

    @Override
    public int getScrollableViewCount() {
        return getScrollableViews().size();
    }

    @Override
    public List<SidewaysScrollView> getScrollableViews() {
        List<SidewaysScrollView> scrollViews = Lists.newArrayList();

        if (mScrollViewLeft != null) {
            scrollViews.add(mScrollViewLeft);
        }

        if (mScrollViewRight != null) {
            scrollViews.add(mScrollViewRight);
        }

        return Collections.unmodifiableList(scrollViews);
    }

    /// Event handlers

    @Override
    public void onClick(View view) {
        // Forwards the click with this row's index and the column index that addCell tagged on the
        // cell.
        TableView table = getTableView();

        if (table != null) {
            Integer columnIndex = (Integer) view.getTag(R.id.table_column_index);

            table.onCellClick(view, mRowIndex, columnIndex);
        }
    }

    @Override
    public boolean onLongClick(View view) {
        TableView table = getTableView();

        if (table != null) {
            Integer columnIndex = (Integer) view.getTag(R.id.table_column_index);

            // The table's answer is returned as whether the long click was consumed.
            return table.onCellLongClick(view, mRowIndex, columnIndex);
        }

        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Asks the nearest scrollable ancestor not to intercept this gesture, so that a touch
        // starting on the row is not taken over by it.
        ViewGroup scrollable = UiUtils.getScrollableParent(this);
        if (scrollable != null) {
            scrollable.requestDisallowInterceptTouchEvent(true);
        }
        boolean result = super.onInterceptTouchEvent(event);

        // With row-click animation on, TableHelper's result replaces the default decision.
        if(isAnimateRowClick()) {
            result = TableHelper.handleInterceptTouchEvent(this, event);
        }

        return result;
    }

    /// Layout

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // Every cell is first measured at its natural size, but only the tallest height is used;
        // the row height becomes the larger of that and the minimum height.
        int[] maxChildSize = getMaxChildSize();
        int windowWidth = MeasureSpec.getSize(widthSpec);
        int windowHeight = getMinimumHeight();
        windowHeight = Math.max(windowHeight, maxChildSize[1]);
        // The row height is fixed from here on, so every child is measured against this exact
        // height.
        heightSpec = MeasureSpec.makeMeasureSpec(windowHeight, MeasureSpec.EXACTLY);

        // The scrolling path runs when either scroll layout holds at least one cell; otherwise all
        // the width goes to the fixed cells.
        boolean isScrolling = (mScrollLayoutLeft != null && mScrollLayoutLeft.getChildCount() > 0);
        boolean isRightScrolling = (mScrollLayoutRight != null && mScrollLayoutRight.getChildCount() > 0);
        isScrolling = isScrolling || isRightScrolling;

        int width = isScrolling ? onMeasureScrolling(windowWidth, heightSpec) : onMeasureNonScrolling(windowWidth, heightSpec);
        int height = windowHeight;

        // The divider is added on top of the content height, so the cells keep their full height
        // beneath the divider strip.
        if (isDividerVisible()) {
            height += mHorizontalDividerHeight;
        }

        setMeasuredDimension(width, height);
    }

    /**
     * Each fixed cell gets its column's percentage of the window or its minimum width in pixels,
     * whichever is larger. The rest goes to the scroll sections and is halved for split rows. That
     * share is cut to a multiple of the right side's visible column count, and the pixels cut from
     * every side go to the fixed cells. With width 1000, one fixed cell at 0.2, three visible
     * columns and a split row: fixed 200, each side 400 trimmed to 399, and the 2 spare pixels
     * make the fixed cell 202.
     */
    protected int onMeasureScrolling(int windowWidth, int heightSpec) {
        float[] fixedCellWidthsPct = new float[mFixedColumnsList.size()];
        int[] fixedCellWidthsAbs = new int[mFixedColumnsList.size()];
        int x = 0;
        int columnIndex;
        int fixedCellsWidth = 0;

        // get the view cell widths for the fixed columns
        for (View fixedCell : mFixedColumnsList) {
            // Unboxing needs the column tag that addCell sets.
            columnIndex = (Integer) fixedCell.getTag(R.id.table_column_index);
            TableColumn column = mColumnModel.getColumn(columnIndex);

            fixedCellWidthsPct[x] = column.pctWidth;

            int absLeftColumnsSize = (int) (windowWidth * fixedCellWidthsPct[x]);
            int absFixedMinWidth = (int) (density * column.minWidthInDp);

            fixedCellWidthsAbs[x] = Math.max(absFixedMinWidth, absLeftColumnsSize);
            fixedCellsWidth += fixedCellWidthsAbs[x];
            x++;
        }

        // set remaining window width
        int remainingWindowWidth = windowWidth - fixedCellsWidth;

        int sideCount = 1;
        if (mScrollViewLeft != null) {
            remainingWindowWidth = remainingWindowWidth / 2;
            sideCount = 2;
        }

        // fix the remaining extra width
        int visibleColumns = 0;
        if (mScrollLayoutRight != null) {
            visibleColumns = mScrollLayoutRight.getVisibleColumnCount();
        }

        if (visibleColumns > 0) {
            // Pixels on one side that would not divide evenly among the visible columns.
            int remainingEdgeSpacing = remainingWindowWidth % visibleColumns;

            if (remainingEdgeSpacing > 0) { // there will be some extra space
                // count the extra space of every scrolling side
                remainingEdgeSpacing *= sideCount;

                // remove the extra space that doesn't evenly divide onto the cells
                // drawing dividers over holes causes display glitches
                remainingWindowWidth = (remainingWindowWidth / visibleColumns) * visibleColumns;

                // give the extra space to the fixed cells
                distributeRemainder(remainingEdgeSpacing, fixedCellWidthsAbs);
            }
        }

        applyMeasurements(remainingWindowWidth, fixedCellWidthsAbs, heightSpec);

        return windowWidth;
    }

    /**
     * Used when neither scroll layout has cells. Percentages are scaled by their total so that
     * they fill the window, e.g. 0.2 and 0.3 at width 1000 give 400 and 600, and minimum widths
     * can raise a cell above its share. Pixels lost to truncation are spread back over the cells;
     * a negative remainder, from minimums that exceed the window, is left as is.
     */
    protected int onMeasureNonScrolling(int windowWidth, int heightSpec) {
        float[] fixedCellWidthsPct = new float[mFixedColumnsList.size()];
        int[] fixedCellMinWidths = new int[mFixedColumnsList.size()];
        int[] fixedCellWidthsAbs = new int[mFixedColumnsList.size()];
        int fixedCellsWidth = 0;
        int columnIndex;
        int x = 0;
        float totalWidthPct = 0;

        // get the view cell widths for the fixed columns
        for (View fixedCell : mFixedColumnsList) {
            columnIndex = (Integer) fixedCell.getTag(R.id.table_column_index);
            TableColumn column = mColumnModel.getColumn(columnIndex);
            fixedCellWidthsPct[x] = column.pctWidth;
            fixedCellMinWidths[x] = column.minWidthInDp;
            totalWidthPct += fixedCellWidthsPct[x++];
        }

        // scale each pct width against the total and apply the minimum widths
        for (x = 0; x < fixedCellWidthsPct.length; x++) {
            float fixedCellWidth = fixedCellWidthsPct[x] / totalWidthPct;

            int absLeftColumnsSize = (int) (windowWidth * fixedCellWidth);
            int absFixedMinWidth = (int) (density * fixedCellMinWidths[x]);

            fixedCellWidthsAbs[x] = Math.max(absFixedMinWidth, absLeftColumnsSize);
            fixedCellsWidth += fixedCellWidthsAbs[x];
        }

        int remainderWidth = windowWidth - fixedCellsWidth;

        distributeRemainder(remainderWidth, fixedCellWidthsAbs);

        // Zero width for the scroll sections, which hold no cells on this path.
        applyMeasurements(0, fixedCellWidthsAbs, heightSpec);

        return windowWidth;
    }

    /**
     * Returns the widest and the tallest size found across all sections, measuring each cell with
     * no constraints.
     */
    private int[] getMaxChildSize() {
        int width = 0;
        int height = 0;
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        View child;

        if (mScrollLayoutLeft != null) {
            TableScrollLayout leftScrollLayout = mScrollLayoutLeft;

            for (int i = 0; i < leftScrollLayout.getChildCount(); ++i) {
                child = leftScrollLayout.getChildAt(i);
                child.measure(unspecified, unspecified);
                width = Math.max(width, child.getMeasuredWidth());
                height = Math.max(height, child.getMeasuredHeight());
            }
        }

        if(mFixedColumnsList != null) {
            for(int i = 0; i < mFixedColumnsList.size(); i++) {
                child = mFixedColumnsList.get(i);
                // A cell tagged with a width fraction is capped at that fraction of the screen
                // width, taken from the system display metrics rather than from this row's width.
                if(child.getTag(R.id.table_column_width) != null) {
                    float width_pct = Format.parseFloat(child.getTag(R.id.table_column_width).toString());
                    width_pct *= Resources.getSystem().getDisplayMetrics().widthPixels;
                    child.measure(MeasureSpec.makeMeasureSpec(Math.round(width_pct), MeasureSpec.AT_MOST), unspecified);
                }
                else {
                    child.measure(unspecified, unspecified);
                }
                width = Math.max(width, child.getMeasuredWidth());
                height = Math.max(height, child.getMeasuredHeight());
            }
        }

        if (mScrollLayoutRight != null) {
            TableScrollLayout rightScrollLayout = mScrollLayoutRight;

            for (int i = 0; i < rightScrollLayout.getChildCount(); ++i) {
                child = rightScrollLayout.getChildAt(i);
                child.measure(unspecified, unspecified);
                width = Math.max(width, child.getMeasuredWidth());
                height = Math.max(height, child.getMeasuredHeight());
            }
        }

        return new int[] { width, height };
    }

    /**
     * Adds one pixel to each cell in turn until the remainder is used up, e.g. 5 pixels over 3
     * cells gives +2, +2, +1. A zero or negative remainder, or an empty array, leaves the widths
     * unchanged.
     */
    protected void distributeRemainder(int remainderWidth, int[] fixedCellWidths) {
        if (fixedCellWidths.length > 0) {
            int x = 0;

            while (remainderWidth > 0) {
                ++fixedCellWidths[x++];
                --remainderWidth;

                if (x == fixedCellWidths.length) {
                    x = 0;
                }
            }
        }
    }

    /**
     * TableScrollLayout sizes itself from its stored parent size, so setParentSize has to run
     * before each scroll view is measured. Fixed cells are measured exactly to their computed
     * widths, matched by position in mFixedColumnsList.
     */
    protected void applyMeasurements(int scrollerWidth, int[] fixedCellWidths, int heightSpec) {
        int height = MeasureSpec.getSize(heightSpec);
        int scrollerWidthSpec = MeasureSpec.makeMeasureSpec(scrollerWidth, MeasureSpec.EXACTLY);

        if (mScrollViewLeft != null) {
            mScrollLayoutLeft.setParentSize(scrollerWidth, height);
            mScrollViewLeft.measure(scrollerWidthSpec, heightSpec);
        }

        int x = 0;
        for (View fixedCell : mFixedColumnsList) {
            fixedCell.measure(MeasureSpec.makeMeasureSpec(fixedCellWidths[x++], MeasureSpec.EXACTLY), heightSpec);
        }

        if (mScrollViewRight != null) {
            mScrollLayoutRight.setParentSize(scrollerWidth, height);
            mScrollViewRight.measure(scrollerWidthSpec, heightSpec);
        }
    }

    /**
     * Places children left to right at their measured widths, all starting below the divider strip
     * in rows after the first. Children tagged IGNORE_LAYOUT are not placed and take no horizontal
     * space.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int x = 0;
        int y = 0;

        if (isDividerVisible()) {
            y += mHorizontalDividerHeight;
        }

        for (int i = 0; i < getChildCount(); ++i) {
            View child = getChildAt(i);

            if(child.getTag() == IGNORE_LAYOUT) {
                continue;
            }

            int width = child.getMeasuredWidth();
            int height = getMeasuredHeight();

            if (isDividerVisible()) {
                height -= mHorizontalDividerHeight;
            }

            // The right edge is pulled in by the divider height, leaving a gap of that many pixels
            // at the end of each child.
            child.layout(x, y, x + width - mHorizontalDividerHeight, y + height);
            x += width;
        }
    }

    /**
     * Returning early skips LinearLayout's own divider drawing as well as the top strip.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if(!showHorizontalDivider) {
            return; //don't draw anything if we're supposed to hide dividers
        }

        if(!showVerticalDivider) {
            this.setShowDividers(LinearLayout.SHOW_DIVIDER_NONE);
        }

        super.onDraw(canvas);

        if (isDividerVisible() && mHorizontalDividerHeight > 0) {
            // The paint is created on first use and reused on later draws.
            if(mDividerPaint == null) {
                mDividerPaint = new Paint();
                mDividerPaint.setColor(this.getContext().getResources().getColor(R.color.tableDivider));
                mDividerPaint.setStyle(Paint.Style.FILL);
            }

            int width = this.getWidth();
            // Drawn across the full width at the top, in the strip that onLayout leaves free.
            canvas.drawRect(0, 0, width, mHorizontalDividerHeight, mDividerPaint);
        }
    }

}
