/*
 * A horizontal strip of equal-width, upper-cased title labels with one highlighted entry.
 * setTitles first changes the child count to match the names, reusing labels from a recycle stack
 * or creating new ones, and moves surplus labels onto that stack. It then restyles every child and
 * sets a one-dp gap before each title except the first.
 */
package com.bralador.mobile3.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;

import com.bralador.mobile3.R;

import java.util.EmptyStackException;
import java.util.Stack;

public class RatingTitlesView extends LinearLayout {

    /**
     * Labels removed by setTitles wait here so a later call that needs more titles can reuse them
     * instead of building new ones.
     */
    private Stack<TextView> mRecycle = new Stack<TextView>();
    private int mDividerWidth;

    public RatingTitlesView(Context context) {
        this(context, null);
    }

    public RatingTitlesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);

        // Converts one density-independent pixel to pixels for the gap between titles, for example
        // 2 px at density 2.
        mDividerWidth = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 1.0f, context.getResources().getDisplayMetrics());
    }

    /** Shows the given names upper-cased, highlighting the one at activeIndex */
    public void setTitles(String[] names, int activeIndex) {
        int count = getChildCount();
        int titleCount = names.length;

        // First fix the number of title views we have
        if (count != titleCount) {
            // fill is the surplus of children over names: 5 children and 3 names gives 2 to
            // remove, while 1 child and 3 names gives -2, so two are added.
            int fill = count - titleCount;
            if (fill < 0) {
                // Add views
                for (; fill < 0; fill++) {
                    TextView titleView;
                    try {
                        titleView = mRecycle.pop();
                    }
                    catch (EmptyStackException ignore) {
                        // We've got to make a new one
                        titleView = newRatingTitle();
                    }
                    // Width 0 with weight 1 makes every title take an equal share of the strip.
                    addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
                }
            } else {
                // Remove views
                for (; fill > 0; fill--) {
                    // Removal always takes the front child; it doesn't matter which labels go,
                    // because all remaining ones are restyled below.
                    mRecycle.push((TextView) getChildAt(0));
                    removeViewAt(0);
                }
            }
        }

        for (int i = 0; i < titleCount; i++) {
            TextView nameView = (TextView) getChildAt(i);
            nameView.setText(names[i].toUpperCase());
            // An activeIndex outside 0 to names.length-1 leaves every title unselected.
            boolean isSelected = (i == activeIndex);
            nameView.setBackgroundResource(isSelected ? R.color.ratingsSelected : R.color.ratingUnselected);
            TextViewCompat.setTextAppearance(nameView, isSelected ? R.style.SubCaptionText_Primary : R.style.SubCaptionText_Secondary);

            MarginLayoutParams lp = (MarginLayoutParams) nameView.getLayoutParams();
            // The first title gets no margin, so gaps appear only between titles.
            lp.leftMargin = (i == 0 ? 0 : mDividerWidth);
        }

        // Needed because the margins were changed on existing layout params rather than set
        // through setLayoutParams.
        requestLayout();
    }

    private TextView newRatingTitle() {
        TextView titleView = new TextView(getContext());
        titleView.setGravity(Gravity.CENTER);
        return titleView;
    }
}
