/*
 * Lays out a horizontal stack of ChartView children: a main chart on top and lower panes below,
 * each given a fifth of the height. onMeasure widens the view to barCount * stepX plus a right
 * gutter, or stretches stepX when that total is narrower than the space offered. It writes the
 * fitted step back into TDAChartConfig, using the day-financial step or the normal step. onLayout
 * then reads each lower pane's top margin as padding and places every child using the bounds from
 * getLayoutBounds.
 */
package com.bralador.mobile.tdachart.ui;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class ChartLayout extends ViewGroup {

	private float stepX = TDAChartConfig.INSTANCE.getMinimumHAxisStep();
	private int barCount = 0;
	public float gutterRight = 50;
	private boolean isDayFinancialChartView;
	
    public ChartLayout(Context context) {
        super(context);
    }

    public ChartLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChartLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public float getStepX() {
        return stepX;
    }
    
    public void setRightGutter(float g) {
        this.gutterRight = g;
    }

    public void setDayFinancialChartView(boolean isDay) {
        isDayFinancialChartView = isDay;
    }

    public void setStepX(float stepX) {
        // Each setter passes the other stored value through so that both fields change together
        // and a new layout pass is requested.
        setStepAndBarCount(stepX, barCount);
    }

    public void setBarCount(int barCount) {
        setStepAndBarCount(stepX, barCount);
    }

    public void setStepAndBarCount(float stepX, int barCount) {
        this.stepX = stepX;
        this.barCount = barCount;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // onMeasure takes its step from TDAChartConfig rather than from the stepX field.
        float stepXTemp = isDayFinancialChartView ? TDAChartConfig.INSTANCE.getDayFinancialChartStepX() : TDAChartConfig.INSTANCE.getStepX();
        ChartLayoutInfo chartLayoutInfo = getChartLayoutInfo(width, height, displayMetrics.density, stepXTemp, barCount);
        if (isDayFinancialChartView) {
            TDAChartConfig.INSTANCE.setDayFinancialChartStepX(chartLayoutInfo.stepX);
        } else {
            TDAChartConfig.INSTANCE.setStepX(chartLayoutInfo.stepX);
        }
        setMeasuredDimension(chartLayoutInfo.width, chartLayoutInfo.height);
    }

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int childCount = getChildCount();
		if (childCount == 0) {
			return;
		}
		// Every child is cast to ChartView. Only children after the first supply paddings, so
		// paddings[i] belongs to child i + 1.
		float chartBottomPadding = DrawingUtil.getChartBottomPaddingPx();
		int[] paddings = new int[childCount - 1];
		if (paddings.length > 0) {
			for (int i = 0; i < paddings.length; i++) {
				paddings[i] = getPadding((ChartView) getChildAt(i + 1));
			}
		}
		Rect[] bounds = getLayoutBounds(childCount, paddings, getMeasuredWidth(), getMeasuredHeight(), (int) chartBottomPadding);

		for (int i = 0; i < childCount; i++) {
			ChartView cv = (ChartView) getChildAt(i);
			// Only the bottom pane gets the bottom gutter, matching the extra bottomOffset height
			// that getLayoutBounds gives it.
			cv.gutterBottom = (i == childCount - 1) ? chartBottomPadding : 0;
			cv.layout(bounds[i].left, bounds[i].top, bounds[i].right, bounds[i].bottom);
		}
	}

    public ChartLayoutInfo getChartLayoutInfo(int width, int height, float density, float stepX, int barCount) {
		if (stepX == 0f) {
			stepX = TDAChartConfig.INSTANCE.getMinimumHAxisStep();
		}
        // gutterRight is scaled by display density into pixels.
        int gr = (int) (gutterRight * density);
        ChartLayoutInfo info = new ChartLayoutInfo();
        if (barCount > 0) {
            int w = (int) (barCount * stepX + gr);
            // Example: 100 bars, step 5 and a gutter of 100 px give w = 600. If the width offered
            // is 800, the step becomes 700 / 100 = 7. If it is 400, the width grows to 600
            // instead.
            if (w < width) {
                stepX = (width - gr) / (float) barCount;
            } else {
                width = w;
            }
        }
        info.width = width;
        info.height = height;
        info.stepX = stepX;
        return info;
    }
	
	public static Rect[] getLayoutBounds(int count, int[] paddings, int width, int height, int bottomOffset) {
		int h;
		int totalHeight = height;
		int blockHeight = totalHeight / 5;
		int y;
		// Each lower pane takes a fifth from the first child, so the first child's height shrinks
		// as the count grows.
		int cv0Height = totalHeight - (count - 1) * blockHeight;
		
		if (count > 1) {
			// extra for scale height
			cv0Height -= bottomOffset;
		}
		
		Rect[] bounds = new Rect[count];
		bounds[0] = DrawingUtil.rect(0, 0, width, cv0Height);
		
		y = cv0Height;
		
		for (int i = 0; i < count - 1; i++) {
			// Example: height 1000, 3 children, bottomOffset 40 and paddings 10 and 10 give a
			// block of 200 and a first height of 560. Pane 1 starts at 570 with height 190; pane 2
			// starts at 770 with height 230, ending at 1000.
			h = blockHeight - paddings[i];
			if (i == count - 2) {
				h += bottomOffset;
			}
			bounds[i + 1] = DrawingUtil.rect(0, y + paddings[i], width, h);
			// y advances by the full block, so the padding shifts each pane's top without moving
			// the next one.
			y += blockHeight;
		}
		return bounds;
	}

    private int getPadding(ChartView cv) {
        if (cv.getLayoutParams() instanceof ChartLayout.LayoutParams) {
            return ((ChartLayout.LayoutParams) cv.getLayoutParams()).topMargin;
        }
        return 0;
    }

    /**
     * Of these margins, only topMargin is read by this layout, in getPadding.
     */
    public static class LayoutParams extends LinearLayout.LayoutParams {
        public LayoutParams(int l, int t, int r, int b) {
            super(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            setMargins(l, t, r, b);
        }
    }

    public static class ChartLayoutInfo {
        public int width;
        public int height;
        public float stepX;
    }
}
