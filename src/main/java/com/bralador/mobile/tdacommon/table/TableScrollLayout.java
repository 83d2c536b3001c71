/*
 * Lays out a row of cells side by side inside a SidewaysScrollView. Once a visible column count is
 * set, it ignores the incoming width spec and divides the width stored by setParentSize evenly, so
 * that that many cells fill the viewport and any further cells extend it for scrolling. Height
 * always comes from the stored parent height: header cells are stretched to it and other cells are
 * centred within it.
 */
package com.bralador.mobile.tdacommon.table;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class TableScrollLayout extends LinearLayout {

    private int mVisibleColumnCount = 0;
    private int mParentWidth = 0;
    private int mParentHeight = 0;
    private boolean mIsHeader = false;

    public TableScrollLayout(Context context) {
        this(context, null);
    }

    public TableScrollLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TableScrollLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(LinearLayout.HORIZONTAL);
    }

    /**
     * Header layouts give each cell the full height; other layouts let cells size their own height
     * and centre them.
     */
    public void setIsHeader(boolean isHeader) {
        mIsHeader = isHeader;
    }

    /**
     * Must be called before each measure; both measure branches use these values in place of the
     * parent's spec.
     */
    void setParentSize(int width, int height) {
        mParentWidth = width;
        mParentHeight = height;
    }

    public int getVisibleColumnCount() {
        return mVisibleColumnCount;
    }

    public void setVisibleColumnCount(int visibleColumns) {
        mVisibleColumnCount = visibleColumns;
    }

    /**
     * With parent width 900, three visible columns and five cells, each cell is 300 wide and the
     * layout is 1500, so it scrolls. With width 1000 and three cells, each cell is 333 and the
     * layout keeps 1000, since 999 falls short of it.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = mParentHeight;
        int childCount = getChildCount();

        if(mVisibleColumnCount > 0 && childCount > 0) {
            widthMeasureSpec = mParentWidth;
            int cellCount = Math.min(mVisibleColumnCount, childCount);
            int childWidth = widthMeasureSpec / cellCount;
            int scrollLayoutWidth = childWidth * childCount;

            // if the embedded view is less than the view width, make sure it is at least the view width
            if(scrollLayoutWidth < widthMeasureSpec) {
                // the layout has less children than visible places, fill screen width with child width
                childWidth = widthMeasureSpec / childCount;
            }
            else {
                // this layout has more children than there is place, so size to the visible number of views
                widthMeasureSpec = scrollLayoutWidth;
            }

            // Non-header cells get an unspecified height so they report their natural height for
            // centring in onLayout.
            int childHeightMode = mIsHeader ? MeasureSpec.EXACTLY : MeasureSpec.UNSPECIFIED;
            int childHeightSize = mIsHeader ? height : 0;
            int childWidthMode = MeasureSpec.EXACTLY;
            int childWidthSize = childWidth;

            int childWidthSpec = MeasureSpec.makeMeasureSpec(childWidthSize, childWidthMode);
            int childHeightSpec = MeasureSpec.makeMeasureSpec(childHeightSize, childHeightMode);

            for(int i=0; i < childCount; i++) {
                View child = getChildAt(i);
                child.measure(childWidthSpec, childHeightSpec);
            }

            setMeasuredDimension(widthMeasureSpec, height);
        }
        else {
            // Without a visible count or without cells, the default LinearLayout measure runs with
            // the stored height made exact.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Places cells side by side at their measured widths; non-header cells are centred in the
     * layout's height and header cells fill it.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int viewHeight = this.getMeasuredHeight();
        int x = 0;
        int y = 0;

        for(int i=0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int width = child.getMeasuredWidth();

            int height = viewHeight;
            if(!mIsHeader) {
                height = child.getMeasuredHeight();
                y = (viewHeight / 2) - (height / 2);
            }

            child.layout(x, y, (x + width), (y + height));
            x += width;
        }
    }

}
