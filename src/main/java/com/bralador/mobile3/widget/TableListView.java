/*
 * Lists table rows whose first column stays fixed while the remaining columns scroll sideways
 * together by whole pages. When the adapter's data changes, the next measure pass measures every
 * row's cells, lets the key row fit the column widths into pages, and stores the result in one
 * size object. getView then hands that object and the current offset to each row. PageScroller
 * moves the shared horizontal offset with an eased animation on the view's handler, and setOffsetX
 * pushes each new offset to the visible rows.
 */
package com.bralador.mobile3.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

public class TableListView extends ListView {
	private static final String TAG = TableListView.class.getSimpleName();
	
	/**
	 * Per-column widths, the width left for scrolling columns beside the first one (pageWidth),
	 * and the tallest cell height.
	 */
	public static class RowColSize {
		public int[] colWidths;
		public int pageWidth;
		public int rowHeight;
		
		public RowColSize(int colCount) {
			colWidths = new int[colCount];
			pageWidth = 0;
			rowHeight = 0;
		}	
	}
	
	public interface TableRow {
		RowColSize getRowMinimumSize(int maxWidth);
		RowColSize getPageFittedSize(RowColSize bestSize);
		void setRowColSize(RowColSize size);
		void setColValues(Object[] colValues);
		void setOffsetX(int offsetX);
	}
	
	/**
	 * Inner class so getView can hand each row the list's current shared size and offset; rows are
	 * all reported disabled, so none can be clicked or selected.
	 */
	public abstract class TableAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return getRowCount();
		}

		public abstract int getRowCount();
		public abstract int getColCount();
		public abstract View getRowView(int row, View convertView, TableListView parentView);

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			return false;
		}

		@Override
		public long getItemId(int position) {
			return (long)position;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = getRowView(position, convertView, TableListView.this);
			
			if(view != null) {
				// A row view that does not implement TableRow fails here with a
				// ClassCastException.
				TableRow row = (TableRow)view;
				row.setRowColSize(mActualSize);
				row.setOffsetX(mOffsetX);
			}
			
			return view;
		}
	}
	
	private TableAdapter mAdapter;
	/**
	 * mKeyRow picks the row whose pageWidth and page fitting are used; mOffsetMax is the largest
	 * allowed horizontal offset.
	 */
	private int mKeyRow = 0, mOffsetX, mOffsetMax;
	private DataSetObserver mObserver;
	private RowColSize mActualSize;
	private boolean mDataChanged;
	private PageScroller mPageScroller;
	
	public TableListView(Context context) {
		this(context, null);
	}

	public TableListView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.listViewStyle);
	}

	public TableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mDataChanged = true;
	}
	
	private TableRow getTableRowView(TableAdapter adapter, int row, View convertView) {
		View view = null;
		
		// Passing the previous row as convertView lets an adapter reuse a single view while every
		// row is measured.
		if ((view = adapter.getRowView(row, convertView, this)) != null) {
			if (!(view instanceof TableRow)) {
				throw new IllegalArgumentException("getRowView() must return an instance of TableRow");
			} 
			return (TableRow)view;
		}
		
		return null;
	}
	
	private void setOffsetX(int offsetX) {
		if (offsetX != mOffsetX) {
			mOffsetX = offsetX;
			
			int count = getChildCount();
			
			if (count > 0) {
				// The clamp is applied only when rows are shown, e.g. with mOffsetMax 300 a
				// request for 450 becomes 300 and -20 becomes 0.
				mOffsetX = Math.min(mOffsetMax, Math.max(0, offsetX));
				
				for (int i = 0; i < count; i++) {
					View childView = getChildAt(i);
					((TableRow)childView).setOffsetX(mOffsetX);
				}
				
				requestLayout();
			}
		}
	}
	
	// Measures every row to find the widest cell per column, then fits the columns into pages
	private void updateColumnWidths(int parentWidth) {
		if (mAdapter != null && mAdapter.getCount() != 0) {
			int rows = mAdapter.getRowCount();
			int cols = mAdapter.getColCount();
			TableRow lastRow = null;
			RowColSize bestSize = new RowColSize(cols);
			
			for (int row = 0; row < rows; row++) {
				TableRow newRow = null;
				
				if ((newRow = getTableRowView(mAdapter, row, (View)lastRow)) != null) {
					RowColSize rowSize = newRow.getRowMinimumSize(parentWidth);
					
					if (rowSize.colWidths.length != cols) {
						throw new IllegalStateException("getRowMinimumSize() must return same column count as table");
					} 
					
					for (int col = 0; col < cols; col++) {
						if (rowSize.colWidths[col] > bestSize.colWidths[col]) {
							bestSize.colWidths[col] = rowSize.colWidths[col];
						}
					}
					
					if (row == mKeyRow) {
						bestSize.pageWidth = rowSize.pageWidth;
					}
					
					if (rowSize.rowHeight > bestSize.rowHeight) {
						bestSize.rowHeight = rowSize.rowHeight;
					}
					
					lastRow = newRow;
				}
			}
			
			lastRow = getTableRowView(mAdapter, mKeyRow, (View)lastRow);
			mActualSize = lastRow.getPageFittedSize(bestSize);
			
			int offsetMax = 0;
			
			// The scroll limit is the width of the scrolling columns less one page.
			for (int col = 1; col < cols; col++) {
				offsetMax += mActualSize.colWidths[col];
			}
			
			// E.g. scrolling columns 120, 100 and 80 wide sum to 300; with pageWidth 200 the
			// offset may reach 100.
			mOffsetMax = Math.max(0, offsetMax - mActualSize.pageWidth);
		}
	}
	
	private class PageScroller implements Runnable {
		private final Handler mHandler = getHandler();
		private final Interpolator mInterpolator = new AccelerateDecelerateInterpolator();
		private long mStartTime, mDuration;
		private int mOffsetStart, mOffsetEnd, mOffsetCurr;
		private boolean mRunning;
		
		public PageScroller() {
		}
		
		@Override
		public void run() {
			if (mOffsetCurr != mOffsetEnd) {					
				final long currentTime = AnimationUtils.currentAnimationTimeMillis();
				// Elapsed time as a 0–1 fraction of the duration, clamped so late frames land
				// exactly on the end.
				final float normalizedTime = Math.max(Math.min((float)(currentTime - mStartTime) / mDuration, 1.0f), 0.0f);
				
				// E.g. from 0 to 200 at half the duration the ease curve gives 0.5, so the offset
				// is 100; at 1.0 it equals mOffsetEnd and the next run stops.
				mOffsetCurr = (int)(mOffsetStart + (mOffsetEnd - mOffsetStart) * mInterpolator.getInterpolation(normalizedTime));
				setOffsetX(mOffsetCurr);
				
				// Reposts itself roughly once per 16 ms frame until the end offset is reached.
				mHandler.postDelayed(this, 16/*ms*/);
			} else {
				mRunning = false;
			}
		
		}
		
		public void update(int deltaOffset, int deltaDuration) {
			if (mRunning) {
				// A call during a running scroll extends it, e.g. two next-page taps of 200 px and
				// 250 ms give 400 px over 500 ms from the original start.
				mOffsetEnd += deltaOffset;
				mDuration += deltaDuration;
			}
			
			if (!mRunning) {
				mRunning = true;
				mStartTime = AnimationUtils.currentAnimationTimeMillis();
				mOffsetStart = mOffsetX;
				mOffsetCurr = mOffsetStart;
				mOffsetEnd = mOffsetX + deltaOffset;
				mDuration = deltaDuration;
				mHandler.post(this);
			}
		}
	}
	
	/**
	 * Only flags the change; column widths are recomputed lazily at the next measure pass.
	 */
	private class TableSetObserver extends DataSetObserver {
		@Override
		public void onChanged() {
			mDataChanged = true;
		}
		
		@Override
		public void onInvalidated() {
			mDataChanged = true;
		}
	}
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Page fitting needs a width bound, so an unbounded width is rejected.
		if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			throw new IllegalArgumentException("Bad MeasureSpec");
		} else {
			if (mDataChanged) {
				mDataChanged = false;
				// Recomputed before the superclass measures children, so rows built during that
				// pass receive the new size through getView.
				updateColumnWidths(MeasureSpec.getSize(widthMeasureSpec));
			}
		}
		
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	@Override
	public TableAdapter getAdapter() {
	  return (TableAdapter)super.getAdapter();
	}
	
	@Override
	public void setAdapter(ListAdapter adapter) {
		if (adapter != null && !(adapter instanceof TableAdapter)) {
			throw new IllegalArgumentException("adapter must implement TableAdapter");
		}
		
		// The observer is created once and moved from the old adapter to the new one.
		if (mObserver == null) {
			mObserver = new TableSetObserver();
		} else if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		
		mAdapter = (TableAdapter)adapter;
		
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		
		mDataChanged = true;
		super.setAdapter(adapter);
	}
	
	public void setKeyRow(int keyRow) {
		mKeyRow = keyRow;
		
		if (mAdapter != null) {
			// Notifying the observer forces column widths to be refitted around the new key row at
			// the next measure.
			mAdapter.notifyDataSetChanged();
		}
	}
	
	public void showNextPage() {	
		// Needs a fitted size and at least one visible row; otherwise paging does nothing.
		if (mActualSize != null && getChildCount() > 0) {
			updateScroller(mActualSize.pageWidth, 250/*ms*/);
		}
	}
	
	public void showPrevPage() {
		if (mActualSize != null && getChildCount() > 0) {
			updateScroller(-mActualSize.pageWidth, 250/*ms*/);
		}
	}
	
	private void updateScroller(int deltaOffset, int deltaDuration) {
		if (mPageScroller == null) {
			mPageScroller = new PageScroller();
		}
		
		mPageScroller.update(deltaOffset, deltaDuration);
	}
}
