/*
 * Keeps a ViewAnimator inside every row on one shared page and slides them together. The
 * animator's view id comes from a required styleable attribute. setAdapter wraps the adapter so
 * each bound row jumps to mPage without animation. next, prev and slideTo animate all visible rows
 * and read the resulting page back into mPage.
 */
package com.bralador.mobile3.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ViewAnimator;

import com.bralador.mobile3.R;
import com.bralador.mobile3.adapters.WrapperAdapter;

public class SlideableListView extends ListView {
    private Animation mInLeftAnimation;
    private Animation mOutRightAnimation;
    private Animation mInRightAnimation;
    private Animation mOutLeftAnimation;

    /**
     * Resource id of the ViewAnimator inside each row, read from the SlideableListView attribute.
     */
    private int mViewFlipper;
    /**
     * Page shared by all rows; starts at 0.
     */
    private int mPage;

    private static final int NO_VIEW_FLIPPER = -1;

    public SlideableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public SlideableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) throws Error {
        mInLeftAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_in_left);
        mOutRightAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_out_right);
        mInRightAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_in_right);
        mOutLeftAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_out_left);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SlideableListView, 0, 0);
        mViewFlipper = a.getResourceId(0, NO_VIEW_FLIPPER);
        // Without the attribute, inflation throws an Error, except in the layout editor's edit
        // mode.
        if (mViewFlipper == NO_VIEW_FLIPPER && !isInEditMode()) {
            throw new Error();
        }
        a.recycle();
    }

    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(new WrapperAdapter(adapter) {
            public int getViewTypeCount() {
                return super.getViewTypeCount();
            }

            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                ViewAnimator va = (ViewAnimator) v.findViewById(mViewFlipper);
                if (va == null) {
                    return v;
                }
                // A newly created row gets the default slide animations.
                if (convertView == null || convertView != v) {
                    va.setInAnimation(mInLeftAnimation);
                    va.setOutAnimation(mOutRightAnimation);
                }

                // A row showing another page jumps straight to mPage with its animations cleared,
                // so binding never plays a slide.
                if (va.getDisplayedChild() != mPage) {
                    va.setInAnimation(null);
                    va.setOutAnimation(null);
                    va.setDisplayedChild(mPage);
                }

                return v;
            }
        });
    }

    public void next() {
        slideTo(mPage + 1, mInLeftAnimation, mOutRightAnimation);
    }


    public void prev() {
        slideTo(mPage - 1, mInRightAnimation, mOutLeftAnimation);
    }

    public void slideTo(int page, Animation inAnimation, Animation outAnimation) {
        // This is the visible count minus one, so the loop visits children 0 through groupCount
        // inclusive.
        int groupCount = getLastVisiblePosition() - getFirstVisiblePosition();
        View relativeLayout;

        for (int i = 0; i <= groupCount; i++) {
            relativeLayout = getChildAt(i);
            ViewAnimator va = (ViewAnimator) relativeLayout.findViewById(mViewFlipper);
            if (va != null) {
                va.setInAnimation(inAnimation);
                va.setOutAnimation(outAnimation);

                // ViewAnimator wraps indexes that are out of range, so the page is read back: with
                // three pages, next() from page 2 shows page 0.
                va.setDisplayedChild(page);
                // mPage ends up with the value from the last visible row that has an animator.
                mPage = va.getDisplayedChild();
            }
        }
    }
}
