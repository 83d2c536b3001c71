/*
 * Base row view for the table list, holding one child view per column in mColViews, which
 * subclasses fill along with mCols. The list first asks every row for its minimum cell sizes, then
 * asks one row to group the scrolling columns into pages and stretch each group to fill a page. It
 * then hands the resulting size and a horizontal offset back to each row. Layout runs only after a
 * size or offset change has set mUpdateLayout, because requestLayout is disabled and such changes
 * use forceLayout instead.
 */
package com.bralador.mobile3.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public abstract class TableRowView extends ViewGroup implements TableListView.TableRow {
	protected View[] mColViews;
	protected TableListView.RowColSize mSize;
	protected int mCols;
	private int mOffsetX, mWidthSum;
	private boolean mUpdateLayout = false;
	
	public TableRowView(Context context) {
		super(context);
		mCols = 0;
		mColViews = new View[0];
	}
	
	// Scales the widths of the given cells so that together they fill one page
	private void measureCells(int startCell, int endCell, int setWidth, TableListView.RowColSize resultSize, TableListView.RowColSize bestSize) {
		for (int j = startCell; j < endCell; j++) {
			// E.g. pageWidth 200 and a group of widths 60 and 40 (setWidth 100) become 120 and 80;
			// results are truncated.
			resultSize.colWidths[j] = (int)(((float)bestSize.pageWidth) * bestSize.colWidths[j] / setWidth);
		}
	}
	
	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (mUpdateLayout) {
			mUpdateLayout = false;
			
			int dx = 0;		
			int h = b - t;
			
			for (int col = 0; col < mCols; col++) {
				View child = mColViews[col];
				
				if (child != null && child.getVisibility() != GONE) {
					int dw = mSize.colWidths[col];
					
					child.layout(dx, 0, dx + dw, h);
					
					dx += dw;
					
					// The first column stays fixed, the others scroll by the offset
					if (col == 0) {
						// After the first column, later columns shift left by the offset, e.g.
						// widths 80, 120, 100 at offset 50 place columns at 0–80, 30–150 and
						// 150–250.
						dx -= mOffsetX;
					}
				}
			}
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			throw new IllegalArgumentException("Bad MeasureSpec");
		}
		
		if (mSize != null) {
			// The measured width is the sum of all column widths, wider than the screen whenever
			// columns span several pages.
			setMeasuredDimension(mWidthSum, mSize.rowHeight);
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
	
	@Override
	public TableListView.RowColSize getPageFittedSize(TableListView.RowColSize bestSize) {
		TableListView.RowColSize size = new TableListView.RowColSize(mCols);
		size.pageWidth = bestSize.pageWidth;
		size.rowHeight = bestSize.rowHeight;
		
		size.colWidths[0] = bestSize.colWidths[0];
		
		int setStart = 1, setWidth = 0;
		
		for (int col = 1; col < mCols; col++) {
			// Greedy grouping: a column that would overflow the current page closes the group,
			// e.g. pageWidth 200 with widths 120, 100, 50 yields groups [120] → 200 and [100, 50]
			// → 133 and 66.
			if (bestSize.colWidths[col] + setWidth > bestSize.pageWidth) {
				measureCells(setStart, col, setWidth, size, bestSize);
				setStart = col;
				setWidth = 0;
			}
			
			setWidth += bestSize.colWidths[col];
		}
		
		if (mCols - setStart > 0) {
			measureCells(setStart, mCols, setWidth, size, bestSize);
		}
		
		return size;
	}
	
	@Override
	public TableListView.RowColSize getRowMinimumSize(int maxWidth) {
		TableListView.RowColSize size = new TableListView.RowColSize(mCols);
		int widthMeasureSpec = MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.AT_MOST);
		int heightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		
		for (int col = 0; col < mCols; col++) {
			final View child = mColViews[col];
			
			if (child != null && child.getVisibility() != GONE) {
				child.measure(widthMeasureSpec, heightMeasureSpec);
				
				size.colWidths[col] = child.getMeasuredWidth();
				int h = child.getMeasuredHeight();
				
				if (h > size.rowHeight) {
					size.rowHeight = h;
				}
				
				if (col == 0) {
					// The first column may use the full width; every later column is limited to
					// what remains, e.g. maxWidth 400 and a 100 px first column leave a 300 px
					// page.
					size.pageWidth = maxWidth - size.colWidths[0];
					widthMeasureSpec = MeasureSpec.makeMeasureSpec(size.pageWidth, MeasureSpec.AT_MOST);
				}
			}
		}
		
		int minHeight = getSuggestedMinimumHeight();
		
		if (minHeight > size.rowHeight) {
			size.rowHeight = minHeight;
		}
		
		return size;
	}
	
	@Override
	public void requestLayout() {
	}
	
	@Override
	public void setColValues(Object[] colValues) {
		// colValues must have at least mCols entries; values that are not character sequences are
		// shown through toString, and only TextView columns receive text.
		for (int col = 0; col < mCols; col++) {
			CharSequence sequence;
			
			if (colValues[col] instanceof CharSequence) {
				sequence = (CharSequence)colValues[col];
			} else {
				sequence = colValues[col].toString();
			}
			
			if(mColViews[col] instanceof TextView) {
				((TextView)mColViews[col]).setText(sequence);
			}
		}
	}
	
	@Override
	public void setOffsetX(int offsetX) {
		if (mOffsetX != offsetX) {
			mOffsetX = offsetX;
			mUpdateLayout = true;
			forceLayout();
		}
	}
	
	@Override
	public void setRowColSize(TableListView.RowColSize size) {
		if (size.colWidths.length != mCols) {
			throw new IllegalStateException("setRowColMeasurement() must specify the same column count as created with.");
		}
		
		// Keeps a reference to the size object, which the list's adapter passes to every row.
		mSize = size;
		
		int changeCount = 0;
		int widthSum = 0;
		int rowHeight = mSize.rowHeight;
		
		for (int col = 0; col < mCols; col++) {
			int colWidth = mSize.colWidths[col];
			View child = mColViews[col];
			
			// Children are re-measured at exact cell sizes only when their measured size differs,
			// avoiding needless layout.
			if (child.getMeasuredWidth() != colWidth || child.getMeasuredHeight() != rowHeight) {
				mColViews[col].measure(MeasureSpec.makeMeasureSpec(colWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(rowHeight, MeasureSpec.EXACTLY));
				changeCount++;
			}
			
			widthSum += colWidth;
		}
		
		mWidthSum = widthSum;
		
		if (changeCount > 0) {
			mUpdateLayout = true;
			forceLayout();
		}
	}
}
