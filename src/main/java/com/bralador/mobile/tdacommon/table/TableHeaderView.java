/*
 * Header row of a table: it builds header cells that carry a tinted sort indicator, passes clicks
 * and long clicks to the owning TableView with each cell's column index, and keeps an ArrowOverlay
 * child that draws scroll-hint arrows over the row. The overlay is removed before the superclass
 * rebuilds or clears the children and added again afterwards, so it sits after the cells.
 * setTableView must run first to attach the table and build the row. After that, setSort moves the
 * indicator when the sort column changes. onLayout places the overlay over the scrolling part of
 * the row.
 */
package com.bralador.mobile.tdacommon.table;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bralador.mobile.tdacommon.R;

public class TableHeaderView extends TableRowView {

	private View arrowOverlay;
	private boolean showScrollHintArrows = true;
	private boolean alwaysShowScrollHintArrows = true;
	
	/**
	 * Comes from the sortDrawable attribute and defaults to table_sort_indicator; a value of 0
	 * leaves header cells without an indicator.
	 */
	private int mSortIndicatorResId;

	public TableHeaderView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		// The TypedArray must be recycled once the id is read, which the next lines do.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TableHeaderView, 0, 0);
		mSortIndicatorResId = a.getResourceId(R.styleable.TableHeaderView_sortDrawable, R.drawable.table_sort_indicator);
		a.recycle();
		
	}

	public TableHeaderView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	@Override
	protected void init(Context context, boolean fixedColumns) {
		
		// Toggling showScrollHintArrows only takes effect here, so a change needs another init
		// call; an existing overlay is reused rather than recreated.
		if (showScrollHintArrows) {
			if (arrowOverlay != null) {
				//if the overlay view has already been created then it needs to be removed before calling init again.
				removeView(arrowOverlay);
			} else {
				arrowOverlay = new ArrowOverlay(context);
				arrowOverlay.setTag("ignoreLayout");
			}
		} else if (arrowOverlay != null) {
			removeView(arrowOverlay);
			arrowOverlay = null;
		}
		
		super.init(context, fixedColumns);

		float density = getResources().getDisplayMetrics().density;
		// 25 dp as pixels, e.g. density 2.0 gives a 50 px minimum height.
		setMinimumHeight((int)(density*25));
		
		if (arrowOverlay != null)
			addView(arrowOverlay); //be sure to add the overlay back to the layout after super.init is called.
	}

	/**
	 * The table is attached before init because addCell reads getTableView() for the current sort
	 * column while cells are created.
	 */
	public void setTableView(TableView tableView, boolean fixedColumns, int scrollableColumnCount) {
		setTableView(tableView);
		
		init(getContext(), fixedColumns);
		
		setVisibleColumnsPerSide(scrollableColumnCount);
		// -1 is outside the range of data row indices.
		setRowIndex(-1);
	}
	
	@Override
	protected TableScrollLayout createScrollLayout(Context context) {
		TableScrollLayout scrollLayout = super.createScrollLayout(context);
		scrollLayout.setIsHeader(true);
		return scrollLayout;
	}
	
	public boolean isShowScrollHintArrows() {
		return showScrollHintArrows;
	}

	public void setShowScrollHintArrows(boolean showScrollHintArrows) {
		// Read only in init, so the setting applies at the next init or setTableView call.
		this.showScrollHintArrows = showScrollHintArrows;
	}	
	
	public boolean isAlwaysShowScrollHintArrows() {
		return alwaysShowScrollHintArrows;
	}

	public void setAlwaysShowScrollHintArrows(boolean alwaysShowScrollHintArrows) {
		// Read on every overlay draw; an invalidate call is needed to show the change.
		this.alwaysShowScrollHintArrows = alwaysShowScrollHintArrows;
	}	
	
	/**
	 * Resets the previous column's indicator to level 0, then gives the new column the
	 * sortDirection level; -1 means there was no previous sort column. Passing false keeps each
	 * cell's existing drawable and changes only its level.
	 */
	void setSort(int columnIndex, int sortDirection, int previousColumnIndex) {
		if (previousColumnIndex != -1) {
			View previousCell = getCellView(previousColumnIndex);
			updateSortDrawable(previousCell, 0, false);
		}

		View cell = getCellView(columnIndex);
		updateSortDrawable(cell, sortDirection, false);
	}
	
	@Override
	public void clearCells() {
		super.clearCells();
		// The overlay is re-added so it again follows the cells in the child list.
		if (arrowOverlay != null) addView(arrowOverlay); //be sure to add the overlay back to the layout after super.clearCells() is called.
	}
	
	@Override
	public void addCell(View cell, int columnIndex, TableView.SECTION section) {
		// The overlay is moved only around fixed-section cells, keeping it after them.
		if (arrowOverlay != null && section == TableView.SECTION.FIXED) removeView(arrowOverlay);
		super.addCell(cell, columnIndex, section);
		
		// Only the table's current sort column gets the real direction, e.g. with sort column 2,
		// cell 2 gets getSortDirection() and every other cell gets 0.
		int sortDirection = (columnIndex == getTableView().getSortColumnIndex()) ? getTableView().getSortDirection() : 0;

		updateSortDrawable(cell, sortDirection, true);
		if (arrowOverlay != null && section == TableView.SECTION.FIXED) addView(arrowOverlay); //be sure to add the overlay back to the layout after super.addCell is called.
	}
	
	@Override
	public void invalidate() {
		// The overlay is its own child view, and its arrows depend on scroll state, so it is
		// redrawn too.
		super.invalidate();
		if (arrowOverlay != null)
			arrowOverlay.invalidate();
	}
	
	/**
	 * Cells that are not TextViews are skipped. When showIds is true, a new indicator is loaded,
	 * tinted and put in the right-hand slot (index 2 of left, top, right, bottom), replacing
	 * whatever was there. When mSortIndicatorResId is 0, that slot is cleared. The drawable's
	 * level is then set to sortDirection, which picks the indicator image.
	 */
	private void updateSortDrawable(View cell, int sortDirection, boolean showIds) {
		if (cell == null || !(cell instanceof TextView))
			return;

		TextView textView = (TextView) cell;
		Drawable[] drawables = textView.getCompoundDrawables();
		float density = getResources().getDisplayMetrics().density;

		if (showIds) {
			Drawable sort = null;
			if (mSortIndicatorResId != 0) {
				sort = getResources().getDrawable(mSortIndicatorResId);
				sort.setTint(ContextCompat.getColor(getContext(), R.color.tableArrowColor));
			}
			if (sort != null) {
				sort.setBounds(0, 0, sort.getIntrinsicWidth(), sort.getIntrinsicHeight());
			}			
			drawables[2] = sort;
		}

		if (drawables[2] != null) {
			drawables[2].setLevel(sortDirection);
		}

		textView.setCompoundDrawablesWithIntrinsicBounds(drawables[0], drawables[1], drawables[2], drawables[3]);
		// 2 dp gap between text and indicator.
		textView.setCompoundDrawablePadding((int) (density*2));
	}
	
	@Override
	protected boolean isAnimateRowClick() {
		return false;
	}
	
	@Override
	protected boolean isDividerVisible() {
		return false;
	}

	@Override
	public void onClick(View view) {
		TableView tableView = getTableView();
		if (tableView != null) {
			// If the cell has no table_column_index tag, a null index is passed on.
			Integer cellIndex = (Integer) view.getTag(R.id.table_column_index);
			tableView.onHeaderClick(view, cellIndex);
		}
	}
	
	@Override
	public boolean onLongClick(View view) {
		TableView tableView = getTableView();
		if (tableView != null) {
			Integer cellIndex = (Integer) view.getTag(R.id.table_column_index);
			// Returns false without a table, so the long click is not consumed.
			return tableView.onHeaderLongClick(view, cellIndex);
		}
		return false;
	}
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		
		if (arrowOverlay != null) {
			// In split view the overlay spans the whole row; otherwise it starts at the right
			// scroll area and ends at the right edge.
			int left = (isSplitView()) ? 0:getRightScrollLocation();
			arrowOverlay.layout(left, 0, getWidth(), getHeight());
		}
	}
	
	/**
	 * Draws a triangle at each edge pointing outward, each on an 8 dp background strip.
	 */
	private class ArrowOverlay extends View {

		private Path arrowPath;
		private Paint arrowBackgroundPaint;
		private Paint arrowPaint;
		
		public ArrowOverlay(Context context) {
			super(context);
	
			arrowPath = new Path();
			arrowBackgroundPaint = new Paint();
			arrowPaint = new Paint();
	
			arrowPaint.setColor(ContextCompat.getColor(context, R.color.tableArrowColor));
			arrowBackgroundPaint.setStyle(Paint.Style.FILL);
		}
	
		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			
			// When alwaysShowScrollHintArrows is true, both arrows are drawn whatever the scroll
			// position.
			boolean showLeft = alwaysShowScrollHintArrows || canScrollLeft();
			boolean showRight = alwaysShowScrollHintArrows || canScrollRight();
	
			if (!showLeft && !showRight) return; //nothing to show.
			
			float density = getContext().getResources().getDisplayMetrics().density;
			// At density 2 and height 50: offset 2, strip 16, icon 10×16, centerY 25. The left tip
			// is at (2,25) and its base runs along x=12 from y=17 to 33.
			int leftOffset = pixels(1, density);
			int backWidth = pixels(8, density);
			float iconWidth = pixels(5, density);
			float iconHeight = pixels(8, density);
			int centerY = getHeight() / 2;
	
			arrowBackgroundPaint.setColor(ContextCompat.getColor(getContext(), R.color.transparent));
	
			if (showLeft) {
				canvas.drawRect(0, 0, backWidth, getHeight(), arrowBackgroundPaint);
				arrowPath.reset();
				arrowPath.moveTo(leftOffset, centerY);
				arrowPath.lineTo((int) (leftOffset + iconWidth), (int) (centerY - iconHeight / 2));
				arrowPath.lineTo((int) (leftOffset + iconWidth), (int) ((int) (centerY - iconHeight / 2) + iconHeight));
				arrowPath.close();
				canvas.drawPath(arrowPath, arrowPaint);
			}
	
			if (showRight) {
				canvas.drawRect(getWidth() - backWidth, 0, getWidth(), getHeight(), arrowBackgroundPaint);
				arrowPath.reset();
				// Mirror of the left arrow, with the tip at width-leftOffset.
				arrowPath.moveTo(getWidth() - leftOffset, centerY);
				arrowPath.lineTo((int) (getWidth() - leftOffset - iconWidth), (int) (centerY - iconHeight / 2));
				arrowPath.lineTo((int) (getWidth() - leftOffset - iconWidth), (int) ((int) (centerY - iconHeight / 2) + iconHeight));
				arrowPath.close();
				canvas.drawPath(arrowPath, arrowPaint);
			}
		}
		
		/**
		 * Converts dp to pixels, rounding to the nearest int.
		 */
		private int pixels(float scale, float density) {
			return Math.round(scale * density);
		}
	}
}
