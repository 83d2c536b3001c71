/* Replacement for ru.tinkoff ScrollingPagerIndicator (not served): a row of dots under a ViewPager2, one a page,
 * the current page's dot drawn in the selected colour; with more pages than visibleDotCount only a window
 * of visibleDotCount dots around the current page is drawn. */
package ru.tinkoff.scrollingpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

public class ScrollingPagerIndicator extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mVisibleDotCount = 5;
    private int mDotCount;
    private int mCurrent;
    private int mDotColor = Color.LTGRAY;
    private int mSelectedDotColor = Color.DKGRAY;
    private ViewPager2 mPager;
    private ViewPager2.OnPageChangeCallback mPageCallback;
    private RecyclerView.AdapterDataObserver mDataObserver;
    private RecyclerView.Adapter<?> mObservedAdapter;

    public ScrollingPagerIndicator(Context context) {
        super(context);
    }

    public ScrollingPagerIndicator(Context context, AttributeSet attrs) {
        // Constructors here ignore the AttributeSet, so colours and dot counts set in layout XML
        // have no effect and only the setters change them; the library's view reads its spi_
        // attributes from it.
        super(context, attrs);
    }

    public ScrollingPagerIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setVisibleDotCount(int visibleDotCount) {
        // Any count of one or more is accepted here, even numbers included; the library throws
        // IllegalArgumentException for an even visible dot count.
        mVisibleDotCount = Math.max(1, visibleDotCount);
        requestLayout();
        invalidate();
    }

    public int getVisibleDotCount() {
        return mVisibleDotCount;
    }

    public void setDotCount(int count) {
        mDotCount = count;
        if (mCurrent >= count) {
            mCurrent = Math.max(0, count - 1);
        }
        requestLayout();
        invalidate();
    }

    public int getDotCount() {
        return mDotCount;
    }

    public void setCurrentPosition(int position) {
        mCurrent = position;
        invalidate();
    }

    public void setDotColor(int color) {
        mDotColor = color;
        invalidate();
    }

    public void setSelectedDotColor(int color) {
        mSelectedDotColor = color;
        invalidate();
    }

    /** Follows the pager: one dot a page of its adapter, the dot of the current page selected. */
    public void attachToPager(ViewPager2 pager) {
        detachFromPager();
        mPager = pager;
        // Dots move here only when a page is selected, so they jump once the swipe settles; the
        // library also follows onPageScrolled offsets and slides the dots during the swipe.
        mPageCallback = new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                setCurrentPosition(position);
            }
        };
        pager.registerOnPageChangeCallback(mPageCallback);
        mObservedAdapter = pager.getAdapter();
        if (mObservedAdapter != null) {
            mDataObserver = new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    setDotCount(mObservedAdapter.getItemCount());
                }

                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    onChanged();
                }

                @Override
                public void onItemRangeRemoved(int positionStart, int itemCount) {
                    onChanged();
                }
            };
            mObservedAdapter.registerAdapterDataObserver(mDataObserver);
        }
        setDotCount(mObservedAdapter == null ? 0 : mObservedAdapter.getItemCount());
        setCurrentPosition(pager.getCurrentItem());
    }

    public void detachFromPager() {
        if (mPager != null && mPageCallback != null) {
            mPager.unregisterOnPageChangeCallback(mPageCallback);
        }
        if (mObservedAdapter != null && mDataObserver != null) {
            mObservedAdapter.unregisterAdapterDataObserver(mDataObserver);
        }
        mPager = null;
        mPageCallback = null;
        mObservedAdapter = null;
        mDataObserver = null;
    }

    private float dotSize() {
        return 6f * getResources().getDisplayMetrics().density;
    }

    private float spacing() {
        return 8f * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int shown = Math.min(mDotCount, mVisibleDotCount);
        int width = (int) (shown * dotSize() + Math.max(0, shown - 1) * spacing()) + getPaddingLeft() + getPaddingRight();
        int height = (int) dotSize() + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mDotCount <= 1) {
            return;
        }
        int shown = Math.min(mDotCount, mVisibleDotCount);
        // the window of dots drawn keeps the current page inside it
        int first = Math.max(0, Math.min(mCurrent - shown / 2, mDotCount - shown));
        float size = dotSize();
        float total = shown * size + (shown - 1) * spacing();
        float x = (getWidth() - total) / 2f + size / 2f;
        float y = getHeight() / 2f;
        for (int i = first; i < first + shown; i++) {
            mPaint.setColor(i == mCurrent ? mSelectedDotColor : mDotColor);
            // the dots at the edge of a cut window are drawn smaller, showing that more pages follow
            boolean edge = (i == first && first > 0) || (i == first + shown - 1 && first + shown < mDotCount);
            canvas.drawCircle(x, y, edge ? size / 3f : size / 2f, mPaint);
            x += size + spacing();
        }
    }
}
