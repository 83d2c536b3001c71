/*
 * Draws a donut-shaped chart of portfolio positions, one arc per position colored by its price
 * change, baked into an offscreen bitmap that onDraw copies to the screen. setPositions sorts the
 * positions by current value, turns the first ten into fractions of the total and folds any
 * further positions into one extra segment. Baking needs the view's size, so setPositions and
 * onSizeChanged coordinate through two flags: whichever runs second builds the bitmap.
 */
package com.bralador.mobile3.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.View;

import com.bralador.mobile.model.Balances;
import com.bralador.mobile.model.Quote;
import com.bralador.mobile3.util.ColorUtils;
import com.bralador.mobile3.util.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DonutView extends View {
	/**
	 * mSetupPriorToSize records that positions arrived before the first size change; mSized
	 * records that a size is known and baking can happen at once.
	 */
	private boolean mSetupPriorToSize = false, mSized = false;
	private Paint mPaint;
	private Bitmap mChart;
	private List<Balances.Position> mPositionsArray;
	/**
	 * One fraction of the total value per segment, in the same order as mPositionsArray, so
	 * segment index i reads its color from position i.
	 */
	private List<Double> mSegmentPercents;
	private double lastSegmentChangePercent;
	
	public DonutView(Context context) {
		super(context);

		mPaint = new Paint();
	}

	public DonutView(Context context, AttributeSet attrs) {
		super(context, attrs);

		mPaint = new Paint();
	}
	
	public DonutView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		mPaint = new Paint();
	}
	
	public void setPositions(List<Balances.Position> newPositionsArray) {
		mSegmentPercents = new ArrayList<Double>();
		double totalValue = 0;
		mPositionsArray = new ArrayList<>(newPositionsArray);
		
		// Ascending order: the smallest values come first, so the ten own segments are the ten
		// smallest positions and the combined segment holds the largest ones.
		Collections.sort(mPositionsArray, new Comparator<Balances.Position>() {
			@Override
			public int compare(Balances.Position position1, Balances.Position position2) {
				return position1.getCurrentValue() > position2.getCurrentValue() ? 1 : position1.getCurrentValue() < position2.getCurrentValue() ? -1 : 0;
			}
		});
		
		for (Balances.Position currentPosition : newPositionsArray) {
			totalValue += currentPosition.getCurrentValue();
		}
		
		// The first 10 positions get their own segment, the rest are combined into one
		int positionCount = 0;
		double lastPosition = 0, lastPositionChange = 0;
		for(Balances.Position currentPosition : mPositionsArray) {
			if(positionCount < 10) {
				double percent = currentPosition.getCurrentValue() / totalValue;
				
				// A position with zero or negative value gets an empty segment.
				if(percent > 0) {
					mSegmentPercents.add(percent);
				} else {
					mSegmentPercents.add(0d);
				}
			}
			else {
				lastPosition += currentPosition.getCurrentValue();
				
				if (currentPosition.hasQuote()) {
					lastPositionChange += currentPosition.getQuote().getChangePercent();
				}
			}
			
			positionCount++;
		}
		
		if(lastPosition > 0) {
			double percent = lastPosition / totalValue;
			mSegmentPercents.add(percent);
			// The summed change is divided by the count of every combined position, including
			// those without a quote, e.g. 13 positions give a divisor of 3.
			lastSegmentChangePercent = lastPositionChange / (mPositionsArray.size() - 10);
		}
		
		if (mSized) {
			bakeDonut();
		} else {
			mSetupPriorToSize = true;
		}
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		
		// Rebakes on a later resize only if a chart already exists and the new size is non-zero,
		// since the bitmap is sized to the view.
		if(mSetupPriorToSize || (mChart != null && w > 0 && h > 0)) {
			bakeDonut();
			mSetupPriorToSize = false;
		}
		
		mSized = true;
	}
	
	private void bakeDonut() {
		Bitmap bmp = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
		Canvas can = new Canvas(bmp);
		RectF oval = new RectF(0, 0, getWidth(), getHeight());
		RectF donutHole = new RectF(oval);
		// The hole is inset by 30% of each half-dimension, e.g. a 200 px wide view loses 30 px per
		// side, leaving a 140 px hole.
		donutHole.inset((getWidth() / 2) * 0.3f, (getHeight() / 2) * 0.3f);
		Path path = new Path();
		path.addOval(donutHole, Path.Direction.CW);
		// Clipping out the hole before drawing lets filled pie wedges appear as ring segments.
		can.clipPath(path, Region.Op.DIFFERENCE);
		
		float start_angle = 0;
	
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		
		int segmentCount = mSegmentPercents.size();
		for(int currentIndex = 0; currentIndex < segmentCount; currentIndex++) {
			can.save();
			
			float currentValue = mSegmentPercents.get(currentIndex).floatValue();
			// A fraction maps to degrees, e.g. 0.25 gives a 90° arc; angles start at 3 o'clock and
			// run clockwise.
			float theta = currentValue * 360;
			float end_angle = start_angle + theta;
			
			// Zero-size segments and positions without a quote are skipped but still advance
			// start_angle, leaving an empty gap.
			if (start_angle != end_angle && mPositionsArray.get(currentIndex).hasQuote()) {
				float sweepAngle = (end_angle - start_angle);
				Quote quoteInfo = mPositionsArray.get(currentIndex).getQuote();
				int color = ColorUtils.INSTANCE.getChangeIndicatorColor(getContext(), quoteInfo.getChangePercent());
				
				// The combined segment after the first ten takes its color from the averaged
				// change of the combined positions.
				if(currentIndex == 10) {
					color = ColorUtils.INSTANCE.getChangeIndicatorColor(getContext(), lastSegmentChangePercent);
				}
				
				paint.setColor(color);
				paint.setStrokeWidth(10);
				
				can.drawArc(oval, start_angle, sweepAngle, true, paint);
			}
			
			start_angle = end_angle;
			can.restore();
		}
		
		mChart = bmp;
		postInvalidate();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		if(mChart != null) {
			canvas.drawBitmap(mChart, 0, 0, mPaint);
		} else {
			// Until a chart has been baked, fills with this color value instead of a bitmap.
			canvas.drawColor(0xffffff);
		}
	}
}
