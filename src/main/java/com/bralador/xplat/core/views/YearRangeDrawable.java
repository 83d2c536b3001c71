/*
 * Draws a horizontal bar of ten equal blocks, filling the block where the last value falls between
 * the low and high values with the foreground colour and the rest with the background colour.
 * setValues stores the three values and resets a cached block index, which draw recomputes lazily
 * through getFgIndex on the next pass. The first and last blocks get rounded outer corners.
 */
package com.bralador.xplat.core.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

import androidx.core.content.ContextCompat;

import com.bralador.xplat.core.R;

public class YearRangeDrawable extends Drawable {

    private static final int BLOCK_COUNT = 10;

    private final int mPadding;
    private final Paint mBgPaint;
    private final Paint mFgPaint;
    private final Context mContext;

    private int minimumWidth;
    /**
     * -2 means the index must be recomputed on the next draw; -1 means no block is highlighted.
     */
    private double mIndex    = -2;
    private double mLast     = Double.NaN;
    private double mLow      = Double.NaN;
    private double mHigh     = Double.NaN;

    public YearRangeDrawable(final Context context) {

        mContext = context;
        // One density-independent pixel of gap between blocks.
        mPadding = toPixels(mContext, 1);

        mBgPaint = new Paint();
        mBgPaint.setColor(ContextCompat.getColor(context, R.color.yearRangeBackground));
        mBgPaint.setStyle(Paint.Style.FILL);

        mFgPaint = new Paint();
        mFgPaint.setColor(ContextCompat.getColor(context, R.color.yearRangeForeground));
        mFgPaint.setStyle(Paint.Style.FILL);
    }

    public void setValues(final double low, final double last, final double high) {

        // Equal values skip invalidation, but NaN never compares equal, so passing NaN always
        // triggers a redraw.
        if (low != mLow || last != mLast || high != mHigh) {

            mLow = low;
            mLast = last;
            mHigh = high;
            mIndex = -2;

            invalidateSelf();
        }
    }

    @SuppressWarnings("unused")
    @Override
    public int getMinimumHeight() {

        return (30);
    }

    @Override
    public int getIntrinsicHeight() {

        return (getMinimumHeight());
    }

    @Override
    public void draw(final Canvas canvas) {

        final Rect bounds = getBounds();
        final int width = bounds.width();
        final int height = bounds.height();
        final int totalPadding = (BLOCK_COUNT - 1) * mPadding;

        // Splits the width left after the gaps into ten whole-pixel blocks and centres the
        // leftover pixels: width 200 and a 2 px gap give totalPadding 18, blockWidth floor(182 /
        // 10) = 18, spillover 200 - 198 = 2 and a left offset of 1.
        final int blockWidth = (int) Math.floor((width - totalPadding) / (double) BLOCK_COUNT);
        final int spillover = width - (blockWidth * BLOCK_COUNT + totalPadding);
        final int r = 12;

        final int left;

        if (spillover > 0) {
            left = spillover / 2;
        } else {
            left = 0;
        }

        if (mIndex == -2) {
            mIndex = getFgIndex();
        }

        Paint p = mBgPaint;
        RectF blockBox;
        int x = left;

        canvas.save();
        // Block coordinates are computed from 0, so the canvas is shifted to the bounds' origin
        // and restored after the loop.
        canvas.translate(bounds.left, bounds.top);

        for (int i = 0; i < BLOCK_COUNT; i++) {

            // When mIndex is -1 no block matches and all are drawn in the background colour.
            p = i == mIndex ? mFgPaint : mBgPaint;

            if (i == 0) {

                final float right = x + blockWidth;
                final float bottom = height;

                // The plain rectangle starting 10 px in covers the right-hand rounded corners, so
                // only the outer left corners of the first block appear rounded; the last block
                // mirrors this on its right side.
                blockBox = new RectF(x + 10, 0, right, bottom);
                canvas.drawRect(blockBox, p);
                blockBox = new RectF(x, 0, right, bottom);
                canvas.drawRoundRect(blockBox, r, r, p);
            }
            else if (i == BLOCK_COUNT - 1) {

                final float left2 = x;
                final int right = x + blockWidth;
                final float bottom = height;

                blockBox = new RectF(left2, 0, right - 10, bottom);
                canvas.drawRect(blockBox, p);
                blockBox = new RectF(left2, 0, right, bottom);
                canvas.drawRoundRect(blockBox, r, r, p);
            }
            else {

                blockBox = new RectF(x, 0, x + blockWidth, height);
                canvas.drawRect(blockBox, p);
            }

            x += blockWidth + mPadding;
        }

        canvas.restore();
    }

    private int getFgIndex() {

        int i;

        // Returns -1 when any value is unset, clamps to the first block at or below low and to the
        // last at or above high, and otherwise buckets into ten equal steps: low 10, high 20, last
        // 13.5 gives step 1 and block 3, since 13 <= 13.5 < 14.
        if (Double.isNaN(mLow) || Double.isNaN(mLast) || Double.isNaN(mHigh)) {

            return (-1);
        }

        if (mLast <= mLow) {

            return (0);
        }

        if (mLast >= mHigh) {

            return (BLOCK_COUNT - 1);
        }

        if (mLast >= mLow && mLast <= mHigh) {

            final double rng = mHigh - mLow;
            final double incr = rng / BLOCK_COUNT;
            double v = mLow;

            for (i = 0; i < BLOCK_COUNT; i++) {

                if (mLast >= v && mLast < v + incr) {

                    return (i);
                }

                v += incr;
            }
        }

        return (-1);
    }

    @Override
    public void setAlpha(final int alpha) {

        mBgPaint.setAlpha(alpha);
        mFgPaint.setAlpha(alpha);

        invalidateSelf();
    }

    @Override
    public void setColorFilter(final ColorFilter cf) {

        mBgPaint.setColorFilter(cf);
        mFgPaint.setColorFilter(cf);

        invalidateSelf();
    }

    @SuppressWarnings("unused")
    @Override
    public int getOpacity() {

        // Reported as translucent because the gaps between blocks and the rounded corners are left
        // unpainted.
        return PixelFormat.TRANSLUCENT;
    }

    public static int toPixels(final Context context, final int dipValue) {

        final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Rounds to the nearest pixel: 1 dp at density 1.5 gives 2 px.
        final int retVal = Math.round(dipValue * metrics.density);

        return retVal;
    }
}
