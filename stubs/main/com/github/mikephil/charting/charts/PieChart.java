/* Replacement for MPAndroidChart's PieChart (not served): a View that draws the slices of a PieData as a
 * ring (a hole of holeRadius percent in the middle), a text in the centre, enlarges the highlighted
 * slice, and reports taps on slices to an OnChartValueSelectedListener. */
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

/**
 * Unlike MPAndroidChart's PieChart, which draws the legend, the description, entry labels and
 * values, this one draws none of them: the Legend and Description kept here only hold their
 * settings, and drawValues is never read.
 */
public class PieChart extends View {

    private final Legend mLegend = new Legend();
    private final Description mDescription = new Description();
    private final Paint mSlicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mHolePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint mCenterTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();

    private PieData mData;
    private CharSequence mCenterText = "";
    private float mHoleRadius = 50f;
    /**
     * Stored but never drawn; MPAndroidChart draws a translucent ring of this radius around the
     * hole.
     */
    private float mTransparentCircleRadius = 55f;
    /**
     * Stored only: dragging never turns this pie, unlike MPAndroidChart, which rotates it when
     * rotation is enabled.
     */
    private boolean mRotationEnabled = true;
    private boolean mTouchEnabled = true;
    private float mPhase = 1f;
    private Highlight[] mHighlights;
    private OnChartValueSelectedListener mListener;

    public PieChart(Context context) {
        super(context);
        init();
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PieChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /** Sets up the paints; subclasses add their styling after calling super. */
    protected void init() {
        mSlicePaint.setStyle(Paint.Style.FILL);
        mHolePaint.setStyle(Paint.Style.FILL);
        mHolePaint.setColor(Color.WHITE);
        mCenterTextPaint.setColor(Color.BLACK);
        mCenterTextPaint.setTextSize(12f * getResources().getDisplayMetrics().density);
    }

    public Legend getLegend() {
        return mLegend;
    }

    public Description getDescription() {
        return mDescription;
    }

    public void setData(PieData data) {
        mData = data;
        mHighlights = null;
        invalidate();
    }

    public PieData getData() {
        return mData;
    }

    public void setCenterText(CharSequence text) {
        mCenterText = text == null ? "" : text;
        invalidate();
    }

    public CharSequence getCenterText() {
        return mCenterText;
    }

    public void setCenterTextTypeface(Typeface typeface) {
        mCenterTextPaint.setTypeface(typeface);
    }

    public void setCenterTextColor(int color) {
        mCenterTextPaint.setColor(color);
    }

    public void setCenterTextSizePixels(float size) {
        mCenterTextPaint.setTextSize(size);
    }

    public void setHoleColor(int color) {
        mHolePaint.setColor(color);
    }

    public float getHoleRadius() {
        return mHoleRadius;
    }

    /** Radius of the hole in percent of the pie's radius. */
    public void setHoleRadius(float percent) {
        mHoleRadius = percent;
    }

    public float getTransparentCircleRadius() {
        return mTransparentCircleRadius;
    }

    public void setTransparentCircleRadius(float percent) {
        mTransparentCircleRadius = percent;
    }

    public boolean isRotationEnabled() {
        return mRotationEnabled;
    }

    public void setRotationEnabled(boolean enabled) {
        mRotationEnabled = enabled;
    }

    public void setTouchEnabled(boolean enabled) {
        mTouchEnabled = enabled;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        mListener = listener;
    }

    /** Draws the slices growing from nothing to their full sweep over the given time (ms). */
    public void animateXY(int durationMillisX, int durationMillisY) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        // Both durations share one phase that runs for the longer of the two, where MPAndroidChart
        // animates the X and Y phases separately.
        animator.setDuration(Math.max(durationMillisX, durationMillisY));
        animator.addUpdateListener(a -> {
            mPhase = (Float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    public void highlightValues(Highlight[] highs) {
        mHighlights = highs;
        invalidate();
    }

    public void highlightValue(Highlight high) {
        highlightValue(high, false);
    }

    public void highlightValue(float x, int dataSetIndex, boolean callListener) {
        // MPAndroidChart also clears the highlight for a data set index out of range; here
        // dataSetIndex is not checked and only the slice index is.
        if (mData == null || x < 0 || x >= mData.getDataSet().getEntryCount()) {
            highlightValue(null, callListener);
        } else {
            highlightValue(new Highlight(x, dataSetIndex), callListener);
        }
    }

    public void highlightValue(Highlight high, boolean callListener) {
        mHighlights = high == null ? null : new Highlight[]{high};
        invalidate();
        if (callListener && mListener != null) {
            if (high == null) {
                mListener.onNothingSelected();
            } else {
                mListener.onValueSelected(mData.getDataSet().getEntryForIndex((int) high.getX()), high);
            }
        }
    }

    private boolean isHighlighted(int index) {
        if (mHighlights == null) {
            return false;
        }
        for (Highlight h : mHighlights) {
            if (h != null && (int) h.getX() == index) {
                return true;
            }
        }
        return false;
    }

    private float radius() {
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        // a highlighted slice is drawn 8% larger, so keep room for it
        return Math.min(w, h) / 2f / 1.08f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float r = radius();
        if (r <= 0) {
            return;
        }
        PieDataSet set = mData == null ? null : mData.getDataSet();
        float sum = set == null ? 0f : set.getYValueSum();
        float holeR = r * mHoleRadius / 100f;
        // Without data nothing but the hole and the centre text is drawn; MPAndroidChart shows its
        // no-data message instead.
        if (set != null && sum > 0f) {
            float space = set.getSliceSpace() * getResources().getDisplayMetrics().density;
            float angle = 270f;
            for (int i = 0; i < set.getEntryCount(); i++) {
                float sweep = Math.abs(set.getEntryForIndex(i).getY()) / sum * 360f * mPhase;
                if (sweep > 0f) {
                    float sliceR = isHighlighted(i) ? r * 1.08f : r;
                    // each slice is a piece of a ring from the hole to the outer edge, so the hole
                    // stays empty (its colour, or the background when the hole is transparent)
                    float mid = (sliceR + holeR) / 2f;
                    mRect.set(cx - mid, cy - mid, cx + mid, cy + mid);
                    float gap = set.getEntryCount() > 1 ? (float) Math.toDegrees(space / mid) : 0f;
                    mSlicePaint.setStyle(Paint.Style.STROKE);
                    mSlicePaint.setStrokeWidth(sliceR - holeR);
                    mSlicePaint.setColor(set.getColor(i));
                    canvas.drawArc(mRect, angle + gap / 2f, Math.max(sweep - gap, 0.5f), false, mSlicePaint);
                }
                angle += sweep;
            }
        }
        if (holeR > 0f && Color.alpha(mHolePaint.getColor()) != 0) {
            canvas.drawCircle(cx, cy, holeR, mHolePaint);
        }
        if (mCenterText.length() > 0) {
            int width = (int) Math.max((holeR > 0f ? holeR : r) * 2f * 0.9f, 1f);
            StaticLayout layout = StaticLayout.Builder.obtain(mCenterText, 0, mCenterText.length(), mCenterTextPaint, width)
                    .setAlignment(Layout.Alignment.ALIGN_CENTER).build();
            canvas.save();
            canvas.translate(cx - width / 2f, cy - layout.getHeight() / 2f);
            layout.draw(canvas);
            canvas.restore();
        }
    }

    /** The index of the slice under a point, or -1 when the point is off the ring. */
    public int getIndexForPoint(float x, float y) {
        PieDataSet set = mData == null ? null : mData.getDataSet();
        if (set == null || set.getYValueSum() <= 0f) {
            return -1;
        }
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        double distance = Math.hypot(x - cx, y - cy);
        float r = radius();
        if (distance > r * 1.08f || distance < r * mHoleRadius / 100f) {
            return -1;
        }
        // angle measured clockwise from the top, where the first slice starts
        double angle = (Math.toDegrees(Math.atan2(y - cy, x - cx)) + 90.0 + 360.0) % 360.0;
        float sum = set.getYValueSum();
        float start = 0f;
        for (int i = 0; i < set.getEntryCount(); i++) {
            float sweep = Math.abs(set.getEntryForIndex(i).getY()) / sum * 360f;
            if (angle >= start && angle < start + sweep) {
                return i;
            }
            start += sweep;
        }
        return -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mTouchEnabled || mData == null) {
            return super.onTouchEvent(event);
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            int index = getIndexForPoint(event.getX(), event.getY());
            if (index < 0 || isHighlighted(index)) {
                // a tap off the pie or on the selected slice clears the selection
                highlightValue(null, true);
            } else {
                highlightValue(index, 0, true);
            }
            performClick();
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
