/*
 * Replaces RadioGroup's own tracking with a recursive one. Each RadioButton found under the group
 * is given an id if it lacks one, plus a shared listener, at the end of inflation and whenever a
 * child is added. A tap on any such button goes through check, which sets every button in the tree
 * by id and then notifies the listener kept here. mCheckedId is the answer to
 * getCheckedRadioButtonId.
 */
package com.bralador.mobile3.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

/**
 * A RadioGroup whose buttons may sit in rows (nested layouts) inside it: checking any of its
 * buttons, however deep, unchecks the others and reports the checked id to the listener.
 */
public class MultiLineRadioGroup extends RadioGroup {

    private OnCheckedChangeListener mListener;
    private int mCheckedId = View.NO_ID;
    /**
     * Set while check rewrites the buttons, so the setChecked calls it makes do not re-enter
     * check.
     */
    private boolean mProtectFromCheckedChange;

    private final CompoundButton.OnCheckedChangeListener mChildListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Unchecking is ignored; only a newly checked button selects.
            if (mProtectFromCheckedChange || !isChecked) {
                return;
            }
            check(buttonView.getId());
        }
    };

    public MultiLineRadioGroup(Context context) {
        super(context);
    }

    public MultiLineRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        // The listener is kept here instead of being passed to RadioGroup, so only check calls it.
        mListener = listener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        hookButtons(this);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        hookButtons(child);
    }

    private void hookButtons(View view) {
        if (view instanceof RadioButton) {
            // Generated ids keep buttons apart, since check matches them by id.
            if (view.getId() == View.NO_ID) {
                view.setId(View.generateViewId());
            }
            ((RadioButton) view).setOnCheckedChangeListener(mChildListener);
            if (((RadioButton) view).isChecked()) {
                // If the layout checks several buttons, the last one visited becomes mCheckedId.
                mCheckedId = view.getId();
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                hookButtons(group.getChildAt(i));
            }
        }
    }

    @Override
    public void check(int id) {
        // Checking the current id again does nothing and sends no event. NO_ID always runs, so
        // clearCheck unchecks every button and notifies the listener.
        if (id == mCheckedId && id != View.NO_ID) {
            return;
        }
        mProtectFromCheckedChange = true;
        setAllUnchecked(this, id);
        mProtectFromCheckedChange = false;
        mCheckedId = id;
        if (mListener != null) {
            mListener.onCheckedChanged(this, id);
        }
    }

    private void setAllUnchecked(View view, int checkedId) {
        if (view instanceof RadioButton) {
            ((RadioButton) view).setChecked(view.getId() == checkedId);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                setAllUnchecked(group.getChildAt(i), checkedId);
            }
        }
    }

    @Override
    public int getCheckedRadioButtonId() {
        return mCheckedId;
    }

    @Override
    public void clearCheck() {
        check(View.NO_ID);
    }
}
